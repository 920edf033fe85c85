/*
 * Tests the casino terminal as a player meets it: credits from deposited coins and their cash-out,
 * card pages and the language toggle, BlockBoys, persistence across restart and death, two-player
 * duels and the creative tab. Duels are driven by sending a PacketPvPInteraction straight from the
 * client, delivering it with an empty command, and reading the duel state from the client copy of
 * the block entity. In these tests the state reads 1 while a duel waits for a rival, 2 once the
 * bot has taken the seat, and 0 when there is no duel or it has ended.
 */
package com.daldenex.tragamonedas;

import static org.junit.jupiter.api.Assertions.*;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketPvPInteraction;
import com.daldenex.tragamonedas.registry.ModCreativeTabs;
import host.Host;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The casino terminal as a player uses it (terminal screen at leftPos 112, topPos 15). */
class TerminalJobsTest {
    /**
     * Every duel packet and block-entity lookup targets the terminal at this position.
     */
    private static final BlockPos TERMINAL = new BlockPos(0, 64, 0);

    private static String run(Host h, String... cmds) {
        StringBuilder out = new StringBuilder();
        for (String c : cmds) out.append(h.exec(c));
        return out.toString();
    }

    /** Opens the terminal and deposits the emeralds held in hotbar slot 0 (10 credits each). */
    private static Host withCredits(String player, int emeralds) {
        Host h = new Host();
        h.start();
        return deposit(h, player, emeralds);
    }

    private static Host deposit(Host h, String player, int emeralds) {
        // as switches the acting player, so the same Host can hold several accounts.
        run(h, "as " + player, "hold minecraft:emerald " + emeralds, "use 0 64 0", "tick", "quickmove 28", "tick");
        return h;
    }

    /**
     * As these tests use them, action 0 opens a duel with the bet, 1 joins, 2 plays a move with
     * the choice, and 3 cancels.
     */
    private static void duel(Host h, int game, int action, double bet, int choice) {
        ModNetwork.sendToServer(new PacketPvPInteraction(TERMINAL, game, action, bet, choice));
        h.exec(""); // delivers it
    }

    /**
     * Reads the state from the client level, so it reflects only what the server has already
     * synced.
     */
    private static CasinoTerminalBlockEntity.PvPState clientDuel(int game) {
        return ((CasinoTerminalBlockEntity) Minecraft.m_91087_().f_91073_.m_7702_(TERMINAL)).getPvPState(game);
    }

    @Test
    void coinsGiveCreditsAndCashOutGivesCoinsBack() {
        Host h = withCredits("Steve", 10);
        String shown = h.exec("show");
        // 10 emeralds at 10 credits each give $ 100.00.
        assertTrue(shown.contains("$ 100.00"), shown);
        assertTrue(shown.contains("inventory:\n"), "the coins went into the slot: " + shown);
        // Cashing out returns the 100 credits as the same 10 emeralds.
        shown = run(h, "click 140 115", "tick", "show");
        assertTrue(shown.contains("$ 0.00"), shown);
        assertTrue(shown.contains("0:10xminecraft:emerald"), shown);
    }

    @Test
    void cardsPagesAndLanguage() {
        Host h = withCredits("Steve", 1);
        // The terminal starts in Spanish, so page 2 of 3 shows Spanish labels.
        String shown = run(h, "click 345 150", "tick", "show");
        assertTrue(shown.contains("PÁG 2/3") && shown.contains("\"Ruleta\""), shown);
        // 340 25 toggles the language; the toggle button then reads EN.
        shown = run(h, "click 340 25", "tick", "show");
        assertTrue(shown.contains("PAGE 2/3") && shown.contains("ARCADE TERMINAL") && shown.contains("Button \"EN\""), shown);
        // Toggles the language back and returns to the first page, where 250 55 is the Classic
        // Slots card.
        run(h, "click 340 25", "click 230 150", "tick");
        shown = run(h, "click 250 55", "tick", "show");
        assertTrue(shown.contains("SlotChipButton \"MIN\"") && shown.contains("Button \"SPIN\""), "classic slots module: " + shown);
        assertFalse(shown.contains("GameCardWidget"), shown);
    }

    @Test
    void everyBlockBoyOpensAPortableTerminalOnTheGlobalTables() {
        for (String colour : List.of("", "_red", "_green", "_yellow", "_blue")) {
            Host h = new Host();
            h.start();
            // gold is worth 2 on the global tables and 5 on the placed terminal
            String shown = run(h, "hold minebet:blockboy" + colour, "give minecraft:gold_ingot 3", "useitem", "tick", "quickmove 29", "tick", "show");
            // 3 gold ingots at 2 each on the global tables give $ 6.00 on every BlockBoy colour.
            assertTrue(shown.contains("screen: CasinoTerminalScreen") && shown.contains("$ 6.00"), colour + ": " + shown);
        }
    }

    @Test
    void creditsKeptAcrossRestartAndDeath() {
        Host h = withCredits("Steve", 3);
        // The 3 emeralds (30 credits) must survive a restart and then a death.
        String shown = run(h, "close", "restart", "use 0 64 0", "tick", "show");
        assertTrue(shown.contains("$ 30.00"), shown);
        shown = run(h, "close", "die", "use 0 64 0", "tick", "show");
        assertTrue(shown.contains("$ 30.00") && shown.contains("died and respawned"), shown);
    }

    @Test
    void coinFlipBetweenTwoPlayersPaysThePotLessTheEdge() {
        Host h = withCredits("Steve", 10);
        deposit(h, "Alex", 10);
        run(h, "as Steve");
        // Steve opens a coin flip for 40 and Alex joins it.
        duel(h, 0, 0, 40, 0);
        run(h, "as Alex");
        duel(h, 0, 1, 0, 0);
        run(h, "as Steve");
        // Three rounds with 60 ticks each finish the best of three.
        for (int round = 0; round < 3; round++) { duel(h, 0, 2, 0, 0); h.exec("tick 60"); }
        // State 0 means the duel is closed.
        assertEquals(0, clientDuel(0).state, "best of three is over");
        String steve = h.exec("show");
        String alex = run(h, "as Alex", "show");
        // 2 x 40 less the 4% edge of the duel rule goes to the winner
        assertTrue(steve.contains("$ 136.80") && alex.contains("$ 60.00") || steve.contains("$ 60.00") && alex.contains("$ 136.80"), steve + alex);
    }

    @Test
    void rockPaperScissorsBotJoinsAfter300Ticks() {
        Host h = withCredits("Steve", 10);
        duel(h, 1, 0, 40, 0);
        // The stake leaves the balance on the next tick: 100 - 40 = 60.
        assertTrue(run(h, "tick", "show").contains("$ 60.00"));
        // The tick above plus 298 makes 299, so the duel must still be waiting; the next tick is
        // the 300th.
        h.exec("tick 298");
        assertEquals(1, clientDuel(1).state, "still waiting for a rival");
        h.exec("tick");
        assertEquals(2, clientDuel(1).state, "the house bot took the seat");
        // Cycles through choices 0, 1, 2 so repeated ties cannot stall the duel, for at most 40
        // rounds.
        for (int i = 0; i < 40 && clientDuel(1).state != 0; i++) { duel(h, 1, 2, 0, i % 3); h.exec("tick 62"); }
        assertEquals(0, clientDuel(1).state);
        String shown = h.exec("show");
        // Either the stake was lost (60.00) or the 80 pot less 4% was won: 60 + 76.80 = 136.80.
        assertTrue(shown.contains("$ 60.00") || shown.contains("$ 136.80"), shown);
    }

    @Test
    void duelJoinRulesAndCancelRefund() {
        Host h = withCredits("Steve", 2);
        // 2 emeralds give only 20 credits, so a 50 bet is refused.
        duel(h, 0, 0, 50, 0);
        assertEquals(0, clientDuel(0).state, "a bet above the credits is ignored");
        duel(h, 0, 0, 0.5, 0);
        assertEquals(0, clientDuel(0).state, "a bet under 1 is ignored");
        duel(h, 0, 0, 15, 0);
        duel(h, 0, 1, 0, 0);
        // The join from the creator is ignored, leaving the duel waiting.
        assertEquals(1, clientDuel(0).state, "the host cannot join its own duel");
        // The 15 stake is taken on the next tick: 20 - 15 = 5.
        assertTrue(run(h, "tick", "show").contains("$ 5.00"));
        duel(h, 0, 3, 0, 0);
        assertEquals(0, clientDuel(0).state);
        assertTrue(run(h, "tick", "show").contains("$ 20.00"), "cancel refunds the bet");
    }

    @Test
    void duelStakeKeptAcrossRestartAndRefundedWhenTheTerminalBreaks() {
        Host h = withCredits("Steve", 2);
        duel(h, 0, 0, 15, 0);
        run(h, "close", "restart", "use 0 64 0", "tick");
        duel(h, 0, 3, 0, 0);
        // The stake of 15 was held across the restart and the cancel returns it, back to 20.
        assertTrue(run(h, "tick", "show").contains("$ 20.00"), "the waiting duel outlived the restart, so cancel refunds it");
        duel(h, 1, 0, 15, 0);
        // The BlockBoy reads the same account after the terminal is gone.
        String shown = run(h, "close", "break 0 64 0", "hold minebet:blockboy", "useitem", "tick", "show");
        assertTrue(shown.contains("$ 20.00"), "breaking the terminal refunds the stake: " + shown);
    }

    @Test
    void creativeTabListsTheNineItems() {
        new Host().start();
        // The assertion compares the full list in tab order, so adding or reordering an item
        // breaks it.
        assertEquals("[minebet:slot_machine, minebet:casino_terminal, minebet:master_key, minebet:blockboy, minebet:blockboy_red, "
                + "minebet:blockboy_green, minebet:blockboy_yellow, minebet:blockboy_blue, minebet:master_blockboy]",
                ModCreativeTabs.SLOT_MACHINE_TAB.get().m_260957_().stream().map(s -> s.m_41720_().toString()).toList().toString());
    }
}
