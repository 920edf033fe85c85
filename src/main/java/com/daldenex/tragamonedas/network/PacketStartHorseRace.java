/*
 * Lets a client force the current horse race to start. The only payload is the terminal position.
 * The server resolves the HorseRaceServerEngine from the sender's open CasinoTerminalMenu, or
 * otherwise from the horseSession of the terminal at a non-null pos within reach. It then calls
 * forceStartRace with the sender.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.game.horse.HorseRaceServerEngine;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketStartHorseRace(BlockPos pos) {
    public PacketStartHorseRace(FriendlyByteBuf b) { this(b.m_130135_()); }
    public void encode(FriendlyByteBuf b) {
        // Always writes a position, using the default BlockPos constant in place of null, because
        // the decoding constructor always reads one.
        b.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_);
    }
    public void handle(Supplier<NetworkEvent.Context> c) {
        NetworkEvent.Context ctx = c.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp != null) {
                HorseRaceServerEngine engine = null;
                // The lookup order matches PacketPlaceHorseBet: the open menu first, then the
                // block entity at pos.
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    engine = menu.getHorseEngine();
                } else if (this.pos() != null && CasinoTerminalMenu.isWithinReach(sp, this.pos())) {
                    BlockEntity be = sp.m_9236_().m_7702_(this.pos());
                    if (be instanceof CasinoTerminalBlockEntity terminal) {
                        engine = terminal.horseSession;
                    }
                }
                if (engine != null) {
                    engine.forceStartRace(sp);
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
