/*
 * Carries a Plinko drop request from client to server and hands it to
 * PlinkoServerEngine.dropBalls. On the wire come the position, ball count, bet per ball, row count
 * and risk ordinal, in that order. handle defers the work with enqueueWork, checks the sender and
 * the risk range, and resolves the target position first.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.minigames.plinko.PlinkoRisk;
import com.daldenex.tragamonedas.minigames.plinko.PlinkoServerEngine;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: drop ballCount Plinko balls of betPerBall each on a board of the given rows
 * and risk (its ordinal).
 */
public record PacketPlinkoDrop(BlockPos pos, int ballCount, double betPerBall, int rows, int risk) {

    public PacketPlinkoDrop(FriendlyByteBuf buf) {
        // Reads must follow encode's write order exactly; one mismatch shifts every later value.
        this(buf.m_130135_(), buf.readInt(), buf.readDouble(), buf.readInt(), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        // A null position goes out as BlockPos.f_121853_, which handle turns back into null.
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_);
        buf.writeInt(this.ballCount());
        buf.writeDouble(this.betPerBall());
        buf.writeInt(this.rows());
        buf.writeInt(this.risk());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // An out-of-range risk, such as 3 with three levels, makes the packet do nothing
            // instead of failing on the array index.
            if (sp != null && this.risk() >= 0 && this.risk() < PlinkoRisk.values().length) {
                // The open menu's position wins; a portable terminal has none (null).
                BlockPos target = sp.f_36096_ instanceof CasinoTerminalMenu menu ? menu.getBlockPos()
                        : BlockPos.f_121853_.equals(this.pos()) ? null : this.pos();
                PlinkoServerEngine.dropBalls(sp, target, this.ballCount(), this.betPerBall(), this.rows(), PlinkoRisk.values()[this.risk()]);
            }
        });
        // Marked handled at once; the queued work runs later.
        ctx.setPacketHandled(true);
    }
}
