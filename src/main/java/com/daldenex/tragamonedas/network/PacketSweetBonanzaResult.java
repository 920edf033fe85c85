/*
 * Carries a finished sweet-bonanza spin from server to client as a BonanzaResult and hands it to
 * ClientPacketHandler there. The stream starts with the total win, free spins won and total
 * multiplier, followed by a counted list of bomb multipliers. It then holds a counted list of
 * tumble steps. Each step has 30 grid symbols, 30 per-cell multipliers, the step win, a counted
 * list of winning indices and 30 drop distances. Nothing marks field boundaries, so the buffer
 * constructor must read in exactly the order encode writes.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.minigames.BonanzaResult;
import com.daldenex.tragamonedas.minigames.TumbleStep;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketSweetBonanzaResult {
    private final BonanzaResult result;

    public PacketSweetBonanzaResult(BonanzaResult result) {
        this.result = result;
    }

    public BonanzaResult getResult() {
        return result;
    }

    /**
     * Rebuilds the result by reading each count and then that many entries; an empty bomb or step
     * list arrives as a zero count.
     */
    public PacketSweetBonanzaResult(FriendlyByteBuf buf) {
        // 1. Metadata General
        double totalWin = buf.readDouble();
        int freeSpinsWon = buf.readInt();
        int totalMultiplier = buf.readInt();

        // 2. Leer Lista de Bombas Globales
        int bombCount = buf.readInt();
        List<Integer> bombs = new ArrayList<>();
        for (int i = 0; i < bombCount; i++) {
            bombs.add(buf.readInt());
        }

        // 3. Leer los Pasos de Avalancha (Tumbles)
        int stepCount = buf.readInt();
        List<TumbleStep> steps = new ArrayList<>();

        for (int s = 0; s < stepCount; s++) {
            // A. Grid (Símbolos)
            int[] grid = new int[30];
            // The 30-cell size is fixed in the code and never sent, so encode and this loop must
            // use the same number.
            for (int i = 0; i < 30; i++) grid[i] = buf.readInt();

            // B. Multiplicadores por celda
            int[] bombMults = new int[30];
            for (int i = 0; i < 30; i++) bombMults[i] = buf.readInt();

            // C. Datos del paso
            double stepWin = buf.readDouble();

            // Within a step, only the winning indices vary in length, so they alone carry a count.
            int winCount = buf.readInt();
            List<Integer> winIndices = new ArrayList<>();
            for(int i=0; i<winCount; i++) winIndices.add(buf.readInt());

            // D. Distancias de caída
            int[] dropDistances = new int[30];
            for (int i = 0; i < 30; i++) {
                dropDistances[i] = buf.readInt();
            }

            // Creamos el paso con TODOS los datos incluyendo dropDistances
            steps.add(new TumbleStep(grid, bombMults, stepWin, winIndices, dropDistances));
        }

        // The steps are read last but are passed as the first constructor argument, so the wire
        // order differs from the argument order.
        this.result = new BonanzaResult(steps, totalWin, freeSpinsWon, bombs, totalMultiplier);
    }

    public void encode(FriendlyByteBuf buf) {
        BonanzaResult res = this.result;

        // 1. Metadata
        buf.writeDouble(res.getTotalWin());
        buf.writeInt(res.getFreeSpinsWon());
        buf.writeInt(res.getTotalMultiplier());

        // 2. Bombas
        List<Integer> bombs = res.getBombMultipliers();
        // Each list is written with its size first, so the reader knows how many ints follow.
        buf.writeInt(bombs.size());
        for (int b : bombs) buf.writeInt(b);

        // 3. Pasos
        List<TumbleStep> steps = res.getTumbles();
        buf.writeInt(steps.size());

        for (TumbleStep s : steps) {
            // A. Grid
            for (int i = 0; i < 30; i++) buf.writeInt(s.getGrid()[i]);

            // B. Multis
            for (int i = 0; i < 30; i++) buf.writeInt(s.getBombMultipliers()[i]);

            // C. Step Data
            buf.writeDouble(s.getStepWin());

            // The index count goes after the step win and before the drop distances, which is
            // where the constructor reads it.
            buf.writeInt(s.getWinningIndices().size());
            for(int idx : s.getWinningIndices()) buf.writeInt(idx);

            // D. Escribimos las distancias de caída
            for (int i = 0; i < 30; i++) {
                buf.writeInt(s.getDropDistances()[i]);
            }
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the client handler only on the client side, so on a dedicated server
        // this does nothing.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handlePacketSweetBonanzaResult(this);
        }));
        ctx.get().setPacketHandled(true);
    }
}
