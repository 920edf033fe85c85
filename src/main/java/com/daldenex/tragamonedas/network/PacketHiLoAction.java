/*
 * Maps a Hi-Lo command code from a client to a call on the sender's open CasinoTerminalMenu. The
 * packet carries no position, so it does nothing unless that menu is open.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record PacketHiLoAction(int action, double betAmount) {
    
    /**
     * These codes are the numbers sent over the wire, so the sending and handling sides must agree
     * on each value.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_GUESS_HIGHER = 1;
    public static final int ACTION_GUESS_LOWER = 2;
    public static final int ACTION_CASHOUT = 3;
    public static final int ACTION_SKIP = 4;
    
    public PacketHiLoAction(FriendlyByteBuf buf) {
        // Reads the action code and then the bet, as encode writes them.
        this(buf.readInt(), buf.readDouble());
    }
    
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(action());
        buf.writeDouble(betAmount());
    }
    
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            
            if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                // An unknown code matches no case and is ignored, and betAmount is used only by
                // ACTION_START.
                switch (action()) {
                    case ACTION_START -> menu.startHiLoGame(betAmount());
                    case ACTION_GUESS_HIGHER -> menu.guessHiLoHigher();
                    case ACTION_GUESS_LOWER -> menu.guessHiLoLower();
                    case ACTION_CASHOUT -> menu.cashOutHiLo();
                    case ACTION_SKIP -> menu.skipHiLoCard();
                }
            }
        });
        context.setPacketHandled(true);
    }
}
