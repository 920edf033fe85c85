/*
 * Carries one arcane-duel request from a player. On the main thread it routes the request by
 * actionType, either to the tower engine of the sender's open CasinoTerminalMenu or to
 * RPSLobbyManager.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.game.arcaneduel.RPSLobbyManager;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record PacketArcaneDuelAction(BlockPos pos, int actionType, double betAmount, int spellChoice, String roomCode) {
    public PacketArcaneDuelAction(FriendlyByteBuf buf) {
        // Reads the fields in the same order encode writes them: pos, actionType, betAmount,
        // spellChoice, roomCode.
        this(buf.m_130135_(), buf.readInt(), buf.readDouble(), buf.readInt(), buf.m_130277_());
    }
    public void encode(FriendlyByteBuf buf) {
        // A null pos is written as BlockPos.f_121853_, so the reader always finds a value in this
        // slot.
        buf.m_130064_(pos() != null ? pos() : BlockPos.f_121853_);
        buf.writeInt(actionType());
        buf.writeDouble(betAmount());
        buf.writeInt(spellChoice());
        buf.m_130070_(roomCode());
    }
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // Every action, including the lobby codes 10 to 13, is ignored unless the sender's
                // f_36096_ is a CasinoTerminalMenu.
                if (player.f_36096_ instanceof CasinoTerminalMenu menu) {
                    // Codes 0 to 3 drive the tower, and 10 to 13 drive the lobby through
                    // betAmount, roomCode or spellChoice. Any other code matches no case and does
                    // nothing.
                    switch (actionType()) {
                        case 0 -> menu.getTowerEngine().startTower(player, betAmount());
                        case 1 -> menu.getTowerEngine().playSpell(player, spellChoice());
                        case 2 -> menu.getTowerEngine().nextFloor(player);
                        case 3 -> menu.getTowerEngine().cashOut(player);
                        case 10 -> RPSLobbyManager.createRoom(player, betAmount());
                        case 11 -> RPSLobbyManager.joinRoom(player, roomCode());
                        case 12 -> RPSLobbyManager.submitChoice(player, roomCode(), spellChoice());
                        case 13 -> RPSLobbyManager.cancelRoom(player, roomCode());
                    }
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
