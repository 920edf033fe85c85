/*
 * Drives the mod end to end through a scripted Host. Each scenario starts a fresh host, opens the
 * terminal block or the held BlockBoy, deposits emerald stacks as credits, then clicks fixed
 * screen coordinates and advances ticks. It reads results back from the "show" text. Credits are
 * parsed from the screen, or read on the server when the player is offline. Random outcomes are
 * handled by retrying a round until the wanted branch happens, and most scenarios run twice, once
 * per access mode.
 */
package com.daldenex.tragamonedas.game;

import static org.junit.jupiter.api.Assertions.*;

import com.daldenex.tragamonedas.game.horse.HorseRaceServerEngine;
import com.daldenex.tragamonedas.minigames.plinko.PlinkoMultipliers;
import com.daldenex.tragamonedas.minigames.plinko.PlinkoRisk;
import host.Host;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Mines, Creeper Crash, Chicken Road, Plinko, roulette and the horse race, played through the
 * example host on the terminal at 0 64 0 and on a BlockBoy (the global tables). Screen at
 * leftPos 112, topPos 15; the default house edge is 4% (roulette 2.7%).
 */
class TerminalGamesHostTest {

    /**
     * Replaced by every open call. act, idle and serverCredits all use the host from the most
     * recent open, so a scenario must call open first.
     */
    private Host h;

    /** Opens the terminal or the BlockBoy with the coins of the given emerald stacks, then clicks. */
    private String open(boolean portable, int stacks, String... clicks) {
        // A new host per call keeps credits, rounds and bets from carrying over between scenarios.
        h = new Host();
        h.start();
        h.exec("hold minebet:blockboy");
        for (int i = 0; i < stacks; i++) h.exec("give minecraft:emerald 64");
        // The terminal block is used at 0 64 0, while the portable mode uses the held BlockBoy
        // item.
        h.exec(portable ? "useitem" : "use 0 64 0");
        h.exec("tick");
        // Each emerald stack is shift-moved, from slot 29 onward, into the open screen so it turns
        // into credits.
        for (int i = 0; i < stacks; i++) h.exec("quickmove " + (29 + i));
        h.exec("tick");
        // A tick after each click lets the server process it before the next click lands.
        for (String c : clicks) { h.exec("click " + c); h.exec("tick"); }
        return h.exec("show");
    }

    /** Runs the commands and returns what the screen shows then. */
    private String act(String... cmds) {
        // act never ticks by itself, so callers add "tick" wherever server state must move on
        // before the screen is read.
        for (String c : cmds) h.exec(c);
        return h.exec("show");
    }

    private static double credits(String screen) {
        // Only the first "Créditos:" value counts. If the screen has none, the assertion fails and
        // prints the whole screen.
        Matcher m = Pattern.compile("Créditos: ([0-9.]+)").matcher(screen);
        assertTrue(m.find(), screen);
        return Double.parseDouble(m.group(1));
    }

    /** The first player's credits on the server, for a player who has been logged out. */
    private double serverCredits() {
        // The player list's first entry is the only player in these scenarios until a second one
        // logs in. Used after logout, when no screen shows credits.
        return com.daldenex.tragamonedas.capability.PlayerCredits.get(h.server().m_6846_().m_11314_().get(0));
    }

    private static long count(String screen, String text) {
        // Counts lines that contain the text, not occurrences, so two matches on one line count
        // once.
        return screen.lines().filter(l -> l.contains(text)).count();
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void minesFlipCashOutAndBustOnARandomPick(boolean portable) {
        // "250 85" opens Mines on the default three mines.
        String s = open(portable, 1, "250 85");
        double c0;
        do { // 3 mines: the first tile is a gem 22 times in 25
            c0 = credits(act());
            // The bet is 10, followed by one tile pick. On a bust the round is replayed, and c0 is
            // re-read each time so the bet always comes from the latest balance.
            s = act("click 300 235", "tick 2", "click 216 70", "tick 2");
        } while (s.contains("BUSTED!"));
        // One safe pick shows 10 × 1.09 = 10.9 as the cash-out value, and the stake is already
        // deducted.
        assertTrue(s.contains("CASH OUT") && s.contains("+$10.9"), s);
        assertEquals(c0 - 10, credits(s), 1e-9);
        s = act("click 300 235", "tick 2");
        assertTrue(s.contains("WON!"), s);
        // Cashing out credits 10 × 1.09 × 0.96 ≈ 10.46. The 0.051 tolerance absorbs rounding to
        // the cent.
        assertEquals(c0 - 10 + 10 * 1.09 * 0.96, credits(s), 0.051);

        c0 = credits(s);
        s = act("click 175 93", "click 300 235", "tick 2"); // 20 mines
        assertTrue(s.contains("MINES: 20 | GEMS: 5") && s.contains("PICK A TILE"), s);
        // With 20 mines, five random picks are tried, each round stopping as soon as the screen
        // shows a bust.
        for (int i = 0; i < 5 && !s.contains("BUSTED!"); i++) s = act("click 200 245", "tick 2");
        assertTrue(s.contains("BUSTED!"), s);
        // A bust shows all 20 mines as TNT.
        assertEquals(20, count(s, "minecraft:tnt"));
        assertEquals(c0 - 10, credits(s), 1e-9);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void crashManualAndAutoCashOutAndCrash(boolean portable) {
        // "320 85" opens Creeper Crash. Each try bets 10, waits out the countdown, then cashes out
        // at the first chance.
        String s = open(portable, 1, "320 85");
        double c0;
        do { // launch after the 2 s countdown, then cash out at once (unless it crashed at 1.00)
            c0 = credits(s);
            s = act("click 310 230", "tick 2");
            assertTrue(s.contains("LAUNCH IN"), s);
            for (int i = 0; i < 60 && !s.contains("CASH OUT") && !s.contains("CRASHED"); i++) s = act("tick");
            if (s.contains("CASH OUT")) s = act("click 310 230", "tick");
            // If the round crashed instead, 45 ticks let it reset before the next try.
            if (!s.contains("CASHED OUT")) s = act("tick 45");
        } while (!s.contains("CASHED OUT"));
        Matcher won = Pattern.compile("\\+\\$([0-9.]+)").matcher(s);
        assertTrue(won.find(), s);
        // The smallest possible win is 10 × 1.00 × 0.96 = 9.6.
        assertTrue(Double.parseDouble(won.group(1)) >= 9.6, s);
        assertEquals(c0 - 10 + Double.parseDouble(won.group(1)), credits(s), 0.051);

        idle();
        // Clicking 140 244 focuses the auto-cash-out field. Key 259 is backspace, and then the
        // target 1.05 is typed.
        act("click 140 244", "key 259", "type 1.05");
        do { // auto cash out at 1.05 pays 10 * 1.05 * 0.96
            c0 = credits(act());
            s = act("click 310 230");
            for (int i = 0; i < 100 && !s.contains("CASHED OUT") && !s.contains("CRASHED"); i++) s = act("tick");
            if (!s.contains("CASHED OUT")) s = act("tick 45");
        } while (!s.contains("CASHED OUT"));
        // An auto cash out at 1.05 pays 10 × 1.05 × 0.96 = 10.08, shown as +$10.1.
        assertTrue(s.contains("+$10.1"), s);
        assertEquals(c0 - 10 + 10.08, credits(s), 0.1); // c0 is shown rounded

        idle();
        // Four backspaces clear "1.05" before typing 0. The round must then run until it crashes,
        // paying nothing.
        s = act("click 140 244", "key 259", "key 259", "key 259", "key 259", "type 0");
        c0 = credits(s);
        s = act("click 310 230");
        for (int i = 0; i < 120 && !s.contains("CRASHED"); i++) s = act("tick 20");
        // The crash line shows the crash point with two decimals, as in "@1.23x".
        assertTrue(s.contains("CRASHED") && s.matches("(?s).*@[0-9]+\\.[0-9]{2}x.*"), s);
        assertEquals(c0 - 10, credits(s), 1e-9);
    }

    @org.junit.jupiter.api.Test
    void autoCashOutPaysItsTargetWhenOneTickPassesTargetAndCrashPoint() {
        // The crash game is opened on the terminal, and the auto-cash-out field is focused.
        double c0 = credits(open(false, 1, "320 85", "140 244"));
        act("key 259", "type 4.81", "click 310 230", "tick"); // 10 with auto cash out at 4.81
        // The engine is reached through the player's open menu, so its crash point can be set
        // while the round is still in countdown.
        var engine = ((com.daldenex.tragamonedas.screen.CasinoTerminalMenu) h.server().m_6846_().m_11314_().get(0).f_36096_).getCrashEngine();
        assertEquals(com.daldenex.tragamonedas.game.crash.CreeperCrashServerEngine.State.COUNTDOWN, engine.getState());
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128347_("crashPoint", 4.82); // the flight steps from 4.80 to 4.83 in one tick
        engine.loadNbt(tag);
        String s = act("tick 400");
        // Even though the jump from 4.80 to 4.83 passes both the target and the crash point, the
        // payout is 10 × 4.81 × 0.96 = 46.176.
        assertEquals(c0 - 10 + 10 * 4.81 * 0.96, credits(s), 0.051);
    }

    /** Waits out a crash round still flying after a cash out. */
    private void idle() {
        // Gives up after 120 × 20 = 2400 ticks.
        for (int i = 0; i < 120 && !act("tick 20").contains("PLACE YOUR BET"); i++) { }
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void chickenStepCashOutAndBust(boolean portable) {
        // "250 115" opens Chicken Road.
        open(portable, 1, "250 115");
        String s = act("click 196 228"); // medium: two traps in four lanes
        double c0;
        do {
            c0 = credits(s);
            // The bet is 10, then one step onto the lane at 150 85. A crash replays the round.
            s = act("click 300 235", "tick 2", "click 150 85", "tick 2");
        } while (s.contains("CRASHED"));
        // With two traps in four lanes, one step gives 4/2 × 0.96 = 1.92, shown as +$19.2 on a 10
        // bet.
        assertTrue(s.contains("MEDIUM (2 TRAPS)") && s.contains("CASH OUT") && s.contains("+$19.2"), s);
        assertEquals(c0 - 10, credits(s), 1e-9);
        s = act("click 300 235", "tick 2");
        // Cashing out applies the 4% edge again: 19.2 × 0.96 = 18.432, shown as +$18.4.
        assertTrue(s.contains("WON!") && s.contains("+$18.4"), s);
        assertEquals(c0 - 10 + 10 * 1.92 * 0.96, credits(s), 0.051);

        c0 = credits(s);
        s = act("click 240 228", "click 300 235", "tick 2"); // hard: three traps in four lanes
        assertTrue(s.contains("HARD (3 TRAPS)") && s.contains("STEP 1"), s);
        // Up to six steps are made, each one column further right at x = 156 + 35·step. With three
        // traps in four lanes, each step survives one time in four.
        for (int step = 0; step < 6 && !s.contains("CRASHED"); step++) s = act("click " + (156 + 35 * step) + " 85", "tick 2");
        assertTrue(s.contains("CRASHED"), s);
        assertEquals(17, count(s, "minecraft:tnt")); // every trap but the one stepped on
        assertEquals(c0 - 10, credits(s), 1e-9);
    }

    /** Drops 1, 5 and 10 balls of 12.5 (12 after the edge) at each row count and risk. */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void plinkoDropsPayEachBallItsBucket(boolean portable) {
        // Three stacks supply enough credits for all 3 × 3 × (1 + 5 + 10) balls.
        open(portable, 3, "320 115");
        // Clicking 170 213 focuses the bet field, three backspaces clear it, and 12.5 is typed.
        // 12.5 less 4% is exactly 12.
        String s = act("click 170 213", "key 259", "key 259", "key 259", "type 12.5");
        int[] rows = {8, 12, 16};
        for (int r = 0; r < 3; r++) {
            for (PlinkoRisk risk : PlinkoRisk.values()) {
                // The row-count buttons sit at x = 140 + 18r. The risk buttons sit at y = 99 + 16
                // × ordinal.
                act("click " + (140 + 18 * r) + " 70", "click 150 " + (99 + 16 * risk.ordinal()));
                double[] table = PlinkoMultipliers.getTable(rows[r], risk);
                for (int balls : new int[] {1, 5, 10}) {
                    double c0 = credits(act("tick"));
                    // The buttons at 270, 296 and 325 drop 1, 5 and 10 balls.
                    act("click " + (balls == 1 ? 270 : balls == 5 ? 296 : 325) + " 213");
                    double paid = 0;
                    long shown = 0;
                    // A ball counts as landed when the number of "+$" lines grows. Its win is
                    // taken from the first "+$" amount on screen. The loop gives up after 400
                    // ticks.
                    for (int seen = 0, t = 0; seen < balls && t < 400; t++) { // one ball lands per new "+$"
                        s = act("tick");
                        long now = count(s, "+$");
                        if (now > shown) {
                            Matcher m = Pattern.compile("\\+\\$([0-9.]+)").matcher(s);
                            assertTrue(m.find());
                            double win = Double.parseDouble(m.group(1));
                            // Each win must equal 12 times some bucket of the chosen table.
                            assertTrue(Arrays.stream(table).anyMatch(x -> Math.abs(12 * x - win) < 1e-6), win + " " + rows[r] + risk);
                            paid += win;
                            seen++;
                        }
                        shown = now;
                    }
                    s = act("tick 30");
                    // After 30 more ticks, the balance must equal the stakes taken minus the wins
                    // paid.
                    assertEquals(c0 - 12.5 * balls + paid, credits(s), 0.051, rows[r] + " " + risk + " x" + balls);
                }
            }
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void rouletteBetsClearCountdownSpinAndPayout(boolean portable) {
        // "345 150" then "250 55" open roulette.
        String s = open(portable, 1, "345 150", "250 55");
        double c0 = credits(s);
        s = act("click 290 90", "click 280 143", "tick 2"); // 10 on 17, 10 on red
        // The first bet starts the spin countdown.
        assertTrue(s.contains("GIRANDO EN: "), s);
        assertEquals(c0 - 20, credits(s), 1e-9);
        s = act("click 340 214", "tick 2"); // LIMPIAR refunds both
        assertTrue(s.contains("ESPERANDO APUESTAS"), s);
        assertEquals(c0, credits(s), 1e-9);

        s = act("click 280 143", "click 300 143", "click 228 80", "tick 2"); // red, black and 0
        assertEquals(c0 - 30, credits(s), 1e-9);
        assertTrue(act("tick 200").contains("BOLA RODANDO..."));
        s = act("tick 120");
        Matcher m = Pattern.compile("GANADOR: ([0-9]+) \\((ROJO|NEGRO|VERDE)\\)").matcher(s);
        assertTrue(m.find(), s);
        int n = Integer.parseInt(m.group(1));
        assertEquals(n == 0, m.group(2).equals("VERDE"));
        // On 0, only the straight bet wins: 360 × 0.973 = 350.28. Otherwise, exactly one of red
        // and black wins: 20 × 0.973 = 19.46. 0.973 is the 2.7% edge.
        assertEquals(c0 - 30 + 0.973 * (n == 0 ? 360 : 20), credits(s), 0.051);
        assertTrue(act("tick 60").contains("ESPERANDO APUESTAS"));

        // A winner who logs out before the spin ends is paid at the next login.
        act("click 280 143", "click 300 143", "click 228 80", "tick 2");
        // Read after the 30 is staked, so the difference counts only the payout.
        double c1 = serverCredits();
        act("logout", "tick 320", "as Steve", "tick");
        double paid = serverCredits() - c1;
        // The payout must match one of the two cases above.
        assertTrue(Math.abs(paid - 0.973 * 20) < 0.051 || Math.abs(paid - 0.973 * 360) < 0.051, "paid " + paid);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void horseBetsClearStartNowAndPayout(boolean portable) {
        // "345 150" then "320 55" open the horse race.
        String s = open(portable, 1, "345 150", "320 55");
        double c0 = credits(s);
        s = act("click 150 200", "click 197 200", "tick 2");
        // The first bet starts a 12-second countdown.
        assertTrue(s.contains("STARTING IN: 12s"), s);
        assertEquals(c0 - 20, credits(s), 1e-9);
        s = act("click 285 247", "tick 2"); // CLEAR
        assertTrue(s.contains("WAITING FOR BETS"), s);
        assertEquals(c0, credits(s), 1e-9);

        for (int i = 0; i < 5; i++) h.exec("click " + (150 + 47 * i) + " 200");
        // Ten is placed on each of the five horses at x = 150 + 47i, then the race is started at
        // once.
        s = act("tick 2", "click 352 247", "tick 2"); // 10 on every horse, then start now
        assertTrue(s.contains("LIVE RACE"), s);
        assertEquals(c0 - 50, credits(s), 1e-9);
        s = act("tick 460");
        Matcher m = Pattern.compile("#([1-5]) .*won! Payout: §e\\+([0-9.]+) credits").matcher(s);
        assertTrue(m.find(), s);
        // The gross payout is floored to one decimal. For odds 3.456, 10 × 3.456 × 10 = 345.6
        // floors to 345, which gives 34.5. The 4% edge then comes off.
        double gross = Math.floor(10 * HorseRaceServerEngine.HORSES[Integer.parseInt(m.group(1)) - 1].odds() * 10) / 10;
        assertEquals(gross * 0.96, Double.parseDouble(m.group(2)), 0.051);
        assertEquals(c0 - 50 + gross * 0.96, credits(s), 0.051);

        // A winner who logs out during the race is paid at the next login.
        act("tick 100");
        for (int i = 0; i < 5; i++) h.exec("click " + (150 + 47 * i) + " 200");
        assertTrue(act("tick 2", "click 352 247", "tick 2").contains("LIVE RACE"));
        double c1 = serverCredits();
        act("logout", "tick 460", "as Steve", "tick");
        double paid = serverCredits() - c1;
        // It is not known which horse wins, so the payout only has to match one horse's floored
        // payout less 4%.
        assertTrue(java.util.Arrays.stream(HorseRaceServerEngine.HORSES).anyMatch(horse -> Math.abs(Math.floor(10 * horse.odds() * 10) / 10 * 0.96 - paid) < 0.051), "paid " + paid);
    }

    @org.junit.jupiter.api.Test
    void horseBetsSurviveARestartAndBreakingTheTerminalRefundsOpenBets() {
        // Steve bets 10 on each of two horses from the terminal.
        String s = open(false, 1, "345 150", "320 55");
        double c0 = credits(s);
        s = act("click 150 200", "click 197 200", "tick 2");
        assertEquals(c0 - 20, credits(s), 1e-9);
        // Horse bets are restored after the host restarts, with the credits still down by 20.
        s = act("close", "restart", "use 0 64 0", "tick", "click 345 150", "tick", "click 320 55", "tick 20");
        assertTrue(s.contains("STARTING IN: ") && credits(s) == c0 - 20, s);
        s = act("close", "use 0 64 0", "tick", "click 250 85", "tick", "click 300 235", "tick 2"); // Steve: 10 on mines
        assertEquals(c0 - 30, credits(s), 1e-9);
        // A second player joins with 64 emeralds held and deposits them.
        s = act("as Alex", "hold minecraft:emerald 64", "use 0 64 0", "tick", "quickmove 28", "tick", "click 250 115", "tick");
        double a0 = credits(s);
        s = act("click 300 235", "tick 2"); // Alex: 10 on chicken road
        assertEquals(a0 - 10, credits(s), 1e-9);
        // Breaking the terminal closes Steve's screen and refunds his horse bets.
        s = act("break 0 64 0", "tick", "as Steve");
        assertTrue(s.contains("screen: none") && s.contains("Horse race bets refunded"), s);
        var players = h.server().m_6846_().m_11314_();
        // Both players end exactly where they began, so the open Mines and Chicken Road stakes
        // come back too.
        assertEquals(c0, com.daldenex.tragamonedas.capability.PlayerCredits.get(players.get(0)), 1e-9);
        assertEquals(a0, com.daldenex.tragamonedas.capability.PlayerCredits.get(players.get(1)), 1e-9);
    }
}
