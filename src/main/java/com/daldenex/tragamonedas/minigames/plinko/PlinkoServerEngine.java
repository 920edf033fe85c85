package com.daldenex.tragamonedas.minigames.plinko;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketPlinkoSpawn;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Motor de Plinko del lado del servidor.
 * Genera las bolas en el servidor antes de enviarlas al jugador.
 */
public class PlinkoServerEngine {

    /**
     * This counter is shared by every player and every call. Ids are unique while the counter
     * lives in memory.
     */
    private static final AtomicLong BALL_ID_GEN = new AtomicLong(1L);

    /**
     * Procesa el lanzamiento de bolas en una mesa y envía el resultado al jugador.
     */
    public static void dropBalls(ServerPlayer player, BlockPos pos, int ballCount, double betPerBall, int rows, PlinkoRisk risk) {
        // Each ball costs at least 5. A null player or a count of zero or less returns without
        // charging anything.
        if (player == null || ballCount <= 0 || betPerBall < 5.0) {
            return;
        }

        // Forcing rows to 8, 12 or 16 keeps the path length matched to a table of rows+1 slots.
        if (rows != 8 && rows != 12 && rows != 16) {
            rows = 8; // fallback seguro
        }
        if (risk == null) {
            risk = PlinkoRisk.MEDIUM;
        }

        // For example, 10 balls at 5 each cost 50.
        double totalBet = betPerBall * ballCount;
        double currentCredits = PlayerCredits.get(player);

        // ── Verificar crédito suficiente ──────────────────────────────────────
        if (currentCredits < totalBet) {
            return;
        }

        // Deducir apuesta total
        double creditsAfterBet = currentCredits - totalBet;
        double totalPayout = 0.0;

        List<PlinkoBallData> balls = new ArrayList<>();
        ThreadLocalRandom rand = ThreadLocalRandom.current();

        // Obtener Terminal BlockEntity si pos existe para el house edge local
        CasinoTerminalBlockEntity be = null;
        // The terminal's own house edge is used only when pos holds a CasinoTerminalBlockEntity. A
        // null pos, or one equal to BlockPos.f_121853_, falls back to the global data.
        if (pos != null && !pos.equals(BlockPos.f_121853_) && player.m_9236_().m_7702_(pos) instanceof CasinoTerminalBlockEntity casino) {
            be = casino;
        }

        // ── Generar cada bola de forma lógica ─────────────────────────────────
        for (int b = 0; b < ballCount; b++) {
            long ballId = BALL_ID_GEN.getAndIncrement();
            List<Boolean> path = new ArrayList<>(rows);
            // The slot equals the number of right bounces, from 0 to rows. With 8 rows, 5 rights
            // lands in slot 5.
            int slot = 0;

            // Cada rebote es una decisión de 50/50 (izquierda o derecha)
            for (int r = 0; r < rows; r++) {
                boolean goRight = rand.nextBoolean();
                path.add(goRight);
                if (goRight) {
                    slot++;
                }
            }

            double multiplier = PlinkoMultipliers.getMultiplier(rows, risk, slot);
            
            // Aplicar house edge de la terminal o, si no hay, el global
            double grossPayout = betPerBall * multiplier;
            double payout;
            if (be != null) {
                // The house edge is applied per ball, to that ball's gross payout.
                payout = be.applyHouseEdge(GameType.PLINKO, grossPayout);
            } else {
                payout = GlobalCasinoData.get(player.m_9236_()).applyHouseEdge(GameType.PLINKO, grossPayout);
            }

            totalPayout += payout;
            balls.add(new PlinkoBallData(ballId, path, slot, multiplier, betPerBall, payout));
        }

        // ── Otorgar Créditos de vuelta al premio total ────────────────────────
        double finalCredits = creditsAfterBet + totalPayout;
        PlayerCredits.set(player, finalCredits);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(finalCredits));

        // ── Enviar lista de bolas calculadas al jugador para animar ───────────
        ModNetwork.sendToPlayer(player, new PacketPlinkoSpawn(pos, balls, finalCredits));
    }
}
