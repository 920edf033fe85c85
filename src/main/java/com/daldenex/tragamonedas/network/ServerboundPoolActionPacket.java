/*
 * Sends a pool game action to the server as a position, an action code, and one int and one double
 * argument. The buffer constructor reads the fields in the order encode writes them. handle finds
 * the PoolGameSession through the sender's open terminal menu, or else through the terminal block
 * entity at pos when the sender is within reach. It then forwards the code and both arguments to
 * handleAction; unknown codes are not filtered here.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundPoolActionPacket(BlockPos pos, int actionId, int intParam, double doubleParam) {
    
    /**
     * These are pool codes 1 to 7, and they differ from the Connect 4 packet's numbers for similar
     * actions. For example, reset is 6 here but 7 there, so the two sets cannot be swapped.
     */
    public static final int ACTION_SET_MODE = 1;
    public static final int ACTION_SET_DIFFICULTY = 2;
    public static final int ACTION_CREATE_PVP = 3;
    public static final int ACTION_JOIN_PVP = 4;
    public static final int ACTION_CANCEL_PVP = 5;
    public static final int ACTION_RESET = 6;
    public static final int ACTION_RESIGN = 7;

    public ServerboundPoolActionPacket(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : net.minecraft.core.BlockPos.f_121853_);
        buf.writeInt(actionId);
        buf.writeInt(intParam);
        buf.writeDouble(doubleParam);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                com.daldenex.tragamonedas.minigames.pool.PoolGameSession session = null;
                
                // When a terminal menu is open, its session is used whatever pos says.
                if (player.f_36096_ instanceof com.daldenex.tragamonedas.screen.CasinoTerminalMenu terminalMenu) {
                    session = terminalMenu.getPoolSession();
                } else if (CasinoTerminalMenu.isWithinReach(player, pos) && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity ctbe) {
                    session = ctbe.poolSession;
                }
                
                if (session != null) {
                    session.handleAction(player, actionId, intParam, doubleParam);
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
