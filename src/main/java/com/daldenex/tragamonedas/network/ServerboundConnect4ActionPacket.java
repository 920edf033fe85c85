/*
 * Sends a Connect 4 action from a client to the server as one generic record: a position, an
 * action code, and an int, a double and a string argument whose meaning depends on the code.
 * handle does not check the code and passes every argument unchanged to
 * Connect4Session.handleAction. The session is taken from the terminal menu the sender has open.
 * Failing that, it comes from the terminal block entity at pos when the sender is within reach.
 * With neither, the packet does nothing.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.minigames.connect4.Connect4Session;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet generico para las acciones de Conecta 4 desde el cliente al servidor.
 */
public record ServerboundConnect4ActionPacket(BlockPos pos, int actionId, int intParam, double doubleParam, String strParam) {
    
    /**
     * These codes travel in actionId and are forwarded as is, so client and session must agree on
     * each number, and each number must stay unique.
     */
    public static final int ACTION_CREATE_PVP = 1;
    public static final int ACTION_JOIN_PVP = 2;
    public static final int ACTION_CANCEL_PVP = 3;
    public static final int ACTION_DROP = 4;
    public static final int ACTION_RESIGN = 5;
    public static final int ACTION_SET_MODE = 6;
    public static final int ACTION_RESET = 7;

    public ServerboundConnect4ActionPacket(FriendlyByteBuf buf) {
        // Read order matches encode: pos, actionId, intParam, doubleParam, then strParam.
        this(buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readDouble(), buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(actionId);
        buf.writeInt(intParam);
        buf.writeDouble(doubleParam);
        // A null string is sent as empty, so the server always receives a non-null strParam.
        buf.m_130070_(strParam != null ? strParam : "");
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                Connect4Session session = null;
                
                // An open terminal menu takes priority, and pos is then not used to find the
                // session.
                if (player.f_36096_ instanceof CasinoTerminalMenu terminalMenu) {
                    session = terminalMenu.getConnect4Session();
                } else if (CasinoTerminalMenu.isWithinReach(player, pos()) && player.m_9236_().m_7702_(pos()) instanceof CasinoTerminalBlockEntity terminalBE) {
                    session = terminalBE.connect4Session;
                }

                if (session != null) {
                    session.handleAction(player, actionId(), intParam(), doubleParam(), strParam());
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
