/*
 * Plays Classic Slots and Sweet Bonanza on the terminal and on a BlockBoy through the Host,
 * checking that the bet is charged when a spin starts and the win is credited when it ends. Each
 * test first calls `open()`, which builds the Host and stores it in the shared field `h` that
 * every other helper uses. Because the animations run on wall-clock time, the helpers alternate
 * ticks with 15 ms sleeps under fixed deadlines. Some tests also take the live screen object to
 * click and render it directly, or to read and set client game state.
 */
package com.daldenex.tragamonedas;

import static org.junit.jupiter.api.Assertions.*;

import com.daldenex.tragamonedas.client.gui.CasinoTerminalScreen;
import com.daldenex.tragamonedas.client.gui.sweetbonanza.SweetBonanzaClientLogic;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;
import host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

/**
 * Classic Slots and Sweet Bonanza on the terminal at 0 64 0 and on a BlockBoy (screen at
 * leftPos 112, topPos 15). The reels and tumbles are timed in real milliseconds, so the helpers
 * tick and sleep until the screen settles.
 */
class SlotsJobsTest {
    // Classic Slots: chips MIN +10 +50 2X MAX, AUTO, TURBO, paytable, SPIN/STOP.
    private static final String MIN = "180 214", PLUS10 = "199 214", TWO_X = "237 214", AUTO = "160 235", TURBO = "230 235", PAYTABLE = "280 225", SPIN = "320 225";
    // Sweet Bonanza: "-", "+", "2X", TURBO, AUTO, SPIN.
    private static final String SB_MINUS = "130 240", SB_PLUS = "150 240", SB_2X = "170 240", SB_TURBO = "230 240", SB_AUTO = "270 240", SB_SPIN = "320 225";

    /**
     * Set by open() and used by every helper, so each test works on the Host that its own open()
     * created.
     */
    private Host h;

    /** Opens the terminal (or a BlockBoy) with stacks of 64 emeralds deposited, then the game card. */
    private String open(boolean portable, int stacks, String card) {
        h = new Host();
        h.start();
        // When portable, useitem opens the held BlockBoy as the terminal.
        h.exec("hold minebet:blockboy");
        for (int i = 0; i < stacks; i++) h.exec("give minecraft:emerald 64");
        h.exec(portable ? "useitem" : "use 0 64 0");
        h.exec("tick");
        // Moves each emerald stack from the hotbar into the deposit slot; one stack of 64 is read
        // back as 640 credits, and two as 1280.
        for (int i = 0; i < stacks; i++) h.exec("quickmove " + (29 + i));
        return click(card);
    }

    private String click(String... xy) {
        // Each click gets its own tick, so the next click acts on the screen the previous one
        // produced.
        for (String c : xy) { h.exec("click " + c); h.exec("tick"); }
        return h.exec("show");
    }

    /** Ticks in real time until the screen shows the text (at most 8 s). */
    private String waitFor(String text) throws InterruptedException {
        String shown = "";
        // The sleep sits in the update clause, so the screen is polled about every 15 ms until the
        // 8 s deadline.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(15)) {
            h.exec("tick");
            if ((shown = h.exec("show")).contains(text)) return shown;
        }
        // fail always throws; its generic return type only satisfies the String result.
        return fail("never showed " + text + ":\n" + shown);
    }

    private static List<Double> numbers(String shown, String regex) {
        List<Double> out = new ArrayList<>();
        // Adds group 1 of every match as a double in the order the values appear in the dump, so
        // callers pick values by position.
        for (Matcher m = Pattern.compile(regex).matcher(shown); m.find(); ) out.add(Double.parseDouble(m.group(1)));
        return out;
    }

    /**
     * get(0) throws when the label is missing, which fails the calling test.
     */
    private static double credits(String shown) { return numbers(shown, "Créditos: ([0-9.]+)").get(0); }
    private static double win(String shown) { return numbers(shown, "WIN: ([0-9.]+)").get(0); }

    /** Waits for the reels to settle (the spin button no longer reads STOP) and the win counter to finish climbing. */
    private String settleClassic() throws InterruptedException {
        // The deadline is checked inside the loop, so a reel that never stops fails the test
        // instead of hanging.
        for (long end = System.currentTimeMillis() + 8000; h.exec("show").contains("Button \"STOP\""); Thread.sleep(15)) {
            assertTrue(System.currentTimeMillis() < end, "the reels never stopped");
            h.exec("tick");
        }
        // Extra ticks let the win counter reach its final value before the dump is read.
        h.exec("tick 100");
        return h.exec("show");
    }

    @Test
    void classicSlotsBetChipsSpinAndClaimAWin() throws InterruptedException {
        String shown = open(false, 2, "250 55");
        // The regex demands a text widget whose whole content is $10, the starting bet.
        assertTrue(shown.contains("Créditos: 1280.0") && shown.matches("(?s).*text \\d+ \\d+ \\$10\n.*"), shown);
        // From $10, +10 makes 20 and 2X doubles it to 40.
        shown = click(PLUS10, TWO_X);
        assertTrue(shown.matches("(?s).*text \\d+ \\d+ \\$40\n.*"), shown);
        // MIN resets the bet to 10, which the spin loop below charges.
        shown = click(MIN, TURBO);
        assertTrue(shown.matches("(?s).*text \\d+ \\d+ \\$10\n.*") && shown.contains("TURBO: ON"), shown);

        double credits = 1280;
        for (int spin = 0; spin < 60; spin++) {
            double bet = shown.contains("(FS: ") ? 0 : 10; // a rare scatter hit makes the next spin free
            shown = click(SPIN);
            // While the reels turn, the MIN chip is drawn inactive, so the bet cannot change
            // mid-spin.
            assertTrue(shown.contains("Button \"STOP\"") && shown.contains("MIN\" 171 204 18 21 inactive"), shown);
            // The bet is subtracted as soon as SPIN is clicked, before any result.
            assertEquals(credits - bet, credits(shown), 1e-9, "the bet is paid at the spin: " + shown);
            shown = settleClassic();
            // After settling, the credits must equal the pre-spin value minus the bet plus the
            // displayed win.
            assertEquals(credits - bet + win(shown), credits(shown), 0.11, "the win is claimed and credited: " + shown);
            // The test ends on the first winning spin; after a loss the new balance becomes the
            // base for the next spin.
            if (win(shown) > 0) return;
            credits = credits(shown);
        }
        fail("no winning spin in 60");
    }

    @Test
    void classicSlotsStopBeforeTheResultStillShowsAndClaimsTheWin() throws InterruptedException {
        String shown = open(false, 2, "250 55");
        click(TURBO);
        // Uses the live screen so SPIN and STOP can be pressed within one frame without ticks in
        // between.
        CasinoTerminalScreen screen = (CasinoTerminalScreen) Minecraft.m_91087_().f_91080_;
        for (int spin = 0; spin < 60; spin++) {
            double credits = credits(shown), bet = shown.contains("(FS: ") ? 0 : 10;
            screen.m_6375_(320, 225, 0); // SPIN, then STOP at once; the stop bounce ends before the result arrives
            screen.m_6375_(320, 225, 0);
            // Waits in real time, then renders two frames so the screen advances its animation
            // while the result may still be in flight.
            Thread.sleep(250);
            for (int f = 0; f < 2; f++) screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
            shown = settleClassic();
            // The win stored in the menu's slot state is the reference that both the shown WIN and
            // the credit change must match.
            double won = screen.m_6262_().getClientSlots5x3State().winAmount();
            assertEquals(won, win(shown), 0.11, "the paid spin's win is shown: " + shown);
            assertEquals(credits - bet + won, credits(shown), 0.11, "and claimed: " + shown);
            if (won > 0) return;
        }
        fail("no winning spin in 60");
    }

    @Test
    void classicSlotsFreeSpinsAreNotChargedThenPaytableAndAuto() throws InterruptedException {
        open(false, 1, "250 55");
        click(TURBO);
        // Three scatters would call this on the server (ClassicSlotsServerTest covers the award).
        ((CasinoTerminalMenu) h.server().m_6846_().m_11314_().get(0).f_36096_).addSlotsFreeSpins(2, 10.0);
        // This spin consumes one of the two free spins granted just before, at a stored bet of 10.
        click(SPIN);
        String shown = settleClassic();
        assertTrue(shown.contains("Button \"FREE ("), shown);
        assertTrue(shown.contains("MIN\" 171 204 18 21 inactive"), "bet locked in free spins: " + shown);
        // 640 credits from the one stack, with nothing taken for the free spin.
        assertEquals(640 + win(shown), credits(shown), 0.11, "a free spin costs nothing: " + shown);
        // Keeps spinning while the button still offers free spins; each spin may only add its win.
        while (shown.contains("Button \"FREE (")) { // three scatters in a free spin add ten more
            double before = credits(shown);
            click(SPIN);
            shown = settleClassic();
            assertEquals(before + win(shown), credits(shown), 0.11, shown);
        }
        // The MIN widget line now ends right after its bounds, without inactive, so the bet is
        // editable again.
        assertTrue(shown.contains("MIN\" 171 204 18 21\n"), "free spins over: " + shown);

        shown = click(PAYTABLE);
        assertTrue(shown.contains("PAYTABLE & 20 PAYLINES") && shown.contains("SCATTER (Eye): 3+ awards 10 Free Spins!"), shown);
        assertFalse(shown.contains("Button \"SPIN\""), shown);
        // A click at 10 10 lies outside the paytable and closes it, bringing SPIN back.
        shown = click("10 10");
        assertFalse(shown.contains("PAYTABLE"), shown);
        assertTrue(shown.contains("Button \"SPIN\""), shown);

        assertTrue(click(AUTO).contains("AUTO: ON"));
        click(SPIN);
        settleClassic();
        // waitFor polls for up to 8 s until a new spin shows STOP.
        assertTrue(waitFor("Button \"STOP\"").contains("AUTO: ON"), "auto started the next spin by itself");
    }

    @Test
    void classicSlotsAutoSpinGoesOnAfterThePaytableClosed() throws InterruptedException {
        open(false, 1, "250 55");
        click(TURBO, AUTO, SPIN, PAYTABLE); // the paytable is open when the auto-spin cooldown runs out
        // About 1.5 s of ticking lets the auto-spin cooldown run out while the paytable still
        // covers the reels.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(15)) h.exec("tick");
        click("10 10");
        assertTrue(waitFor("Button \"STOP\"").contains("AUTO: ON"), "auto spins again");
    }

    /**
     * Reads the public Sweet Bonanza logic from whatever screen is open, so a terminal screen must
     * be showing.
     */
    private SweetBonanzaClientLogic bonanza() { return ((CasinoTerminalScreen) Minecraft.m_91087_().f_91080_).sweetBonanzaLogic; }

    /** Spins Sweet Bonanza once and waits for the tumbles to resolve; returns [credits, last win, bet, total win]. */
    private List<Double> spinBonanza() throws InterruptedException {
        click(SB_SPIN);
        // The state must leave IDLE at the click itself, which the wait loop below relies on.
        assertNotEquals(SweetBonanzaClientLogic.State.IDLE, bonanza().currentState);
        for (long end = System.currentTimeMillis() + 15000; bonanza().currentState != SweetBonanzaClientLogic.State.IDLE; Thread.sleep(15)) {
            assertTrue(System.currentTimeMillis() < end, "the tumbles never settled");
            h.exec("tick");
        }
        // One more tick so the credited balance reaches the dump before it is parsed.
        h.exec("tick");
        return numbers(h.exec("show"), "text \\d+ \\d+ \\$([0-9.]+)");
    }

    @Test
    void sweetBonanzaTumblesAreCreditedAndFreeSpinsCostNothing() throws InterruptedException {
        String shown = open(false, 2, "320 55");
        // Two stacks of 64 emeralds give $1280.0 of credit.
        assertTrue(shown.contains("* SWEET BONANZA *") && shown.contains("$1280.0"), shown);
        shown = click(SB_PLUS, SB_2X, SB_MINUS);
        // After +, 2X and - the bet reads $30.0.
        assertTrue(shown.matches("(?s).*text \\d+ \\d+ \\$30.0\n.*"), shown);
        // Two more - presses lower the bet to the 10 that the loop below charges per spin.
        click(SB_MINUS, SB_MINUS, SB_TURBO);
        assertTrue(h.exec("show").contains("TURBO: ON"));

        double credits = 1280;
        // The loop has no exit other than a win; the assertion caps it at 80 spins.
        for (int spin = 0; ; spin++) {
            assertTrue(spin < 80, "no tumble win in 80 spins");
            List<Double> v = spinBonanza();
            // Each spin: balance before, minus the 10 bet, plus this spin's last win.
            assertEquals(credits - 10 + v.get(1), v.get(0), 0.11, "bet paid, win credited: " + v);
            credits = v.get(0);
            if (v.get(1) > 0) break;
        }

        // A free spin the client claims but the server never awarded is charged.
        bonanza().freeSpinsRemaining = 1;
        List<Double> claimed = spinBonanza();
        // Only the client-side counter was raised, so the server still charges the 10.
        assertEquals(credits - 10 + claimed.get(1), claimed.get(0), 0.11, "charged: " + claimed);
        credits = claimed.get(0);
        // Four cakes award these on both sides, and the client then plays them on its own.
        ((CasinoTerminalMenu) h.server().m_6846_().m_11314_().get(0).f_36096_).setSweetBonanzaFreeSpins(2, 10);
        // The client counter is matched to the server award, so both sides agree on two free
        // spins.
        bonanza().freeSpinsRemaining = 2;
        h.exec("tick");
        // Clicking 2X during free spins must not change the bet; the chip shows inactive.
        shown = click(SB_2X);
        assertTrue(shown.contains("FREE SPINS") && shown.contains("2X\" 162 235 22 12 inactive"), "bet locked in free spins: " + shown);
        // Runs until both free spins are used and the reels are idle, for up to 60 s.
        for (long end = System.currentTimeMillis() + 60000; bonanza().freeSpinsRemaining > 0 || bonanza().currentState != SweetBonanzaClientLogic.State.IDLE; Thread.sleep(15)) {
            assertTrue(System.currentTimeMillis() < end, "the free spins never ended");
            h.exec("tick");
            // The first $ value is the balance, which must never drop below its level before the
            // free spins.
            assertTrue(numbers(h.exec("show"), "text \\d+ \\d+ \\$([0-9.]+)").get(0) >= credits, "free spins cost nothing");
        }
        // click() with no arguments only dumps the screen.
        assertFalse(click().contains("FREE SPINS"));

        click(SB_AUTO, SB_SPIN);
        int spins = 0;
        // A spin is counted whenever the state goes from IDLE to anything else between two ticks;
        // two such starts prove auto keeps going.
        for (long end = System.currentTimeMillis() + 15000; spins < 2 && System.currentTimeMillis() < end; Thread.sleep(15)) {
            SweetBonanzaClientLogic.State was = bonanza().currentState;
            h.exec("tick");
            if (was == SweetBonanzaClientLogic.State.IDLE && bonanza().currentState != was) spins++;
        }
        assertEquals(2, spins, "auto keeps spinning");
    }

    @Test
    void sweetBonanzaSlowReplyShowsItsOwnWinNotTheLastOne() throws InterruptedException {
        open(false, 2, "320 55");
        List<Double> v = spinBonanza();
        // Spins until one pays, so a stale win from the previous spin would be nonzero and
        // visible.
        for (int spin = 0; v.get(1) == 0; spin++, v = spinBonanza()) assertTrue(spin < 80, "no tumble win in 80 spins");
        CasinoTerminalScreen screen = (CasinoTerminalScreen) Minecraft.m_91087_().f_91080_;
        screen.m_6375_(320, 225, 0); // SPIN; the drop animation ends before the reply arrives
        // 400 ms lets the drop animation finish before the server reply has been processed.
        Thread.sleep(400);
        for (int f = 0; f < 2; f++) screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
        for (long end = System.currentTimeMillis() + 15000; bonanza().currentState != SweetBonanzaClientLogic.State.IDLE; Thread.sleep(15)) {
            assertTrue(System.currentTimeMillis() < end, "the tumbles never settled");
            h.exec("tick");
        }
        h.exec("tick");
        List<Double> w = numbers(h.exec("show"), "text \\d+ \\d+ \\$([0-9.]+)");
        // Worked out as the balance after the winning spin, minus its bet (v.get(2)), plus the win
        // this spin reports (w.get(1)); a stale win would break the sum.
        assertEquals(v.get(0) - v.get(2) + w.get(1), w.get(0), 0.11, "the win shown is this spin's: " + v + " " + w);
    }

    @Test
    void bothSlotsPlayOnABlockBoy() throws InterruptedException {
        String shown = open(true, 1, "250 55");
        // One stack on the BlockBoy gives 640 credits.
        assertTrue(shown.contains("Créditos: 640.0"), shown);
        click(TURBO, SPIN);
        shown = settleClassic();
        // 640 minus the 10 bet is 630, plus whatever the spin won.
        assertEquals(630 + win(shown), credits(shown), 0.11, shown);
        // Leaves Classic Slots so that the Sweet Bonanza card at 320 55 can be clicked.
        click("140 35");
        shown = click("320 55");
        assertTrue(shown.contains("* SWEET BONANZA *"), shown);
        // The first $ value on the Sweet Bonanza screen is the balance before its spin.
        double before = numbers(shown, "text \\d+ \\d+ \\$([0-9.]+)").get(0);
        List<Double> v = spinBonanza();
        assertEquals(before - 10 + v.get(1), v.get(0), 0.11, v.toString());
    }
}
