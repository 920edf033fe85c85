/*
 * Drives the slot machine block through Host commands and checks the text that `show` returns. An
 * admin holding the master key fills the prizes, the coin sample and the settings on the admin
 * screen. A player without the key then spins, and each test reads inventory entries, chat
 * messages and widgets from the dump. `configured()` must run before any player step, because it
 * ends with the key put away and only the 5 emeralds in hotbar slot 3.
 */
package com.daldenex.tragamonedas;

import static org.junit.jupiter.api.Assertions.*;

import host.Host;
import org.junit.jupiter.api.Test;

/**
 * The slot machine block at 2 64 0. Admin screen (leftPos 130, topPos 17): prize slots
 * 0..11, coin slot 12, hotbar slots 40..48; weight box of prize 0 at 140 70, coin quantity at
 * 270 58, win % at 270 80, duration arrows at 240/280 135, SAVE 240 105, VAULT 300 105.
 */
class SlotMachineJobsTest {

    /**
     * Joins the output of every command in order, so an assertion can search all replies of a step
     * and not only the last one.
     */
    private static String run(Host h, String... cmds) {
        StringBuilder out = new StringBuilder();
        for (String c : cmds) out.append(h.exec(c));
        return out.toString();
    }

    /** Replaces the text of the edit box at x y (at most four characters) with the given one. */
    private static void typeInto(Host h, String xy, String text) {
        // The four key 259 presses erase at most four characters, so an existing value longer than
        // that would keep its leading characters in front of the typed text.
        run(h, "click " + xy, "key 259", "key 259", "key 259", "key 259", "type " + text);
    }

    /**
     * The admin puts 5 diamonds (hotbar 1) and 3 apples (hotbar 2) in the prizes, one emerald of
     * hotbar 3 as the coin sample, weights 300/100, coin quantity 2, the given win %, duration 2 s,
     * and saves by Escape. The player then holds nothing but 5 emeralds.
     */
    private static Host configured(String winPercent) {
        Host h = new Host();
        h.start();
        // quickmove 41 and 42 send the diamond and apple stacks to the prize slots. clickslot 43
        // picks up all 6 emeralds, and clickslot 12 leaves one of them as the coin sample. The
        // last clickslot 43 puts the other 5 back, which the check below relies on.
        run(h, "hold minebet:master_key", "give minecraft:diamond 5", "give minecraft:apple 3", "give minecraft:emerald 6",
                "use 2 64 0", "tick", "quickmove 41", "quickmove 42", "clickslot 43", "clickslot 12", "clickslot 43"); // no tick: the client's menu changes at once
        // Prize 0 gets weight 300; no weight is typed for the apple prize.
        typeInto(h, "140 70", "300");
        typeInto(h, "270 58", "2");
        typeInto(h, "270 80", winPercent);
        // 240 135 is one of the duration arrows. close is the Escape that saves the settings.
        // Holding air afterwards makes the later use commands spin as a player instead of opening
        // the admin screen.
        run(h, "click 240 135", "close", "tick", "hold minecraft:air");
        String inv = h.exec("show");
        // The leading space and trailing newline stop a longer slot index or count from matching.
        assertTrue(inv.contains(" 3:5xminecraft:emerald\n"), inv);
        return h;
    }

    @Test
    void playerPaysTheCoinsWinsAfterTheDurationAndTheAdminTakesTheVault() {
        Host h = configured("100");
        // At a 2 s duration the result is due on tick 40. After 39 ticks the coin quantity of 2 is
        // already gone (5 - 2 = 3) but no result may be shown yet.
        String shown = run(h, "use 2 64 0", "tick 39", "show");
        assertTrue(shown.contains(" 3:3xminecraft:emerald\n"), "two coins paid: " + shown);
        assertFalse(shown.contains("JACKPOT"), "not before 2 s: " + shown);
        // This use falls inside the running spin, and the extra tick is the 40th.
        shown = run(h, "use 2 64 0", "tick", "show");
        assertTrue(shown.contains("JACKPOT"), shown);
        assertTrue(shown.contains("3:3xminecraft:emerald"), "no second charge while spinning: " + shown);
        assertTrue(shown.contains("minecraft:diamond") || shown.contains("minecraft:apple"), shown);

        // A second paid spin takes 2 more coins (3 - 2 = 1). The next use must then refuse, since
        // 1 coin is below the quantity of 2.
        run(h, "use 2 64 0", "tick 40");
        shown = run(h, "use 2 64 0", "tick 40", "show");
        assertTrue(shown.contains("3:1xminecraft:emerald"), "one coin is not enough: " + shown);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of JACKPOT occurrences in this output.
        assertEquals(1, shown.split("JACKPOT", -1).length - 1, "only the paid spin ran: " + shown);

        // The vault holds the 2 + 2 coins from the two paid spins, and taking them brings the
        // player's 1 back to 5.
        shown = run(h, "hold minebet:master_key", "use 2 64 0", "tick", "click 300 105", "tick", "show");
        assertTrue(shown.contains("3:5xminecraft:emerald"), "the 4 collected coins: " + shown);
    }

    @Test
    void noLuckAtZeroPercentAndConfigKeptAcrossRestart() {
        Host h = configured("0");
        // At 0% the spin still charges its 2 coins (5 - 2 = 3).
        String shown = run(h, "use 2 64 0", "tick 40", "show");
        assertTrue(shown.contains("No luck this time"), shown);
        assertTrue(shown.contains(" 3:3xminecraft:emerald\n"), shown);

        // After the restart the admin screen must come back with the saved weight, coin quantity
        // and duration.
        shown = run(h, "restart", "hold minebet:master_key", "use 2 64 0", "tick", "show");
        assertTrue(shown.contains("EditBox \"300\""), shown);
        assertTrue(shown.contains("EditBox \"2\""), shown);
        assertTrue(shown.contains(" 2s\n"), "duration: " + shown);
        // Picking up the coin slot shows that the single emerald sample survived the restart.
        shown = run(h, "clickslot 12", "show");
        assertTrue(shown.contains("cursor:1xminecraft:emerald"), "coin sample kept: " + shown);
    }

    @Test
    void zeroPercentStaysZeroAndOnePrizeNeverPaysAcrossRestart() {
        Host h = new Host();
        h.start();
        // Sets up a single diamond prize with no coin sample, so the spins below cost nothing.
        run(h, "hold minebet:master_key", "give minecraft:diamond 1", "use 2 64 0", "tick", "quickmove 41", "tick");
        typeInto(h, "270 80", "0");
        run(h, "close", "tick");
        // The restart sits in the update clause, so the second round repeats every check on the
        // reloaded state.
        for (int round = 0; round < 2; round++, run(h, "restart")) {
            String shown = run(h, "hold minebet:master_key", "use 2 64 0", "tick", "show");
            assertTrue(shown.contains("EditBox \"0\""), "win % kept: " + shown);
            run(h, "close", "tick", "hold minecraft:air");
            for (int i = 0; i < 4; i++) run(h, "use 2 64 0", "tick 60");
            shown = h.exec("show");
            // Each of the four spins must report exactly one loss, and the diamond must never
            // reach the inventory.
            assertEquals(4, shown.split("No luck", -1).length - 1, shown);
            assertFalse(shown.contains("JACKPOT") || shown.contains("minecraft:diamond"), shown);
        }
    }

    @Test
    void previewSplitsTheWinChanceByWeight() {
        // The 40% win chance is split by weight: 40 × 300/400 = 30.00% for the diamond and 40 ×
        // 100/400 = 10.00% for the apple.
        Host h = configured("40");
        // Preview at leftPos 142, topPos 52: prize cards at 164 137 and 204 137, 32 px each.
        String shown = run(h, "use 2 64 0 sneak", "tick", "click 180 150", "tick", "show");
        // 180 150 lies inside the first 32 px card and 220 150 inside the second.
        assertTrue(shown.contains("screen: SlotMachinePreviewScreen"), shown);
        assertTrue(shown.contains(" Diamond\n") && shown.contains("Chance to win: 30.00%"), shown);
        shown = run(h, "click 220 150", "tick", "show");
        assertTrue(shown.contains(" Apple\n") && shown.contains("Chance to win: 10.00%"), shown);
        assertTrue(shown.contains(" 3:5xminecraft:emerald\n"), "sneaking does not spin: " + shown);
    }

    @Test
    void withoutACoinSampleSpinsAreFree() {
        // No admin ever set a coin sample here, so the apples must stay in slot 0.
        Host h = new Host();
        h.start();
        String shown = run(h, "give minecraft:apple 5", "use 2 64 0", "tick 60", "show");
        assertTrue(shown.contains("inventory: 0:5xminecraft:apple"), "nothing charged: " + shown);
        assertTrue(shown.contains("[Slot Machine]"), "the spin ran on the fallback prizes: " + shown);
    }
}
