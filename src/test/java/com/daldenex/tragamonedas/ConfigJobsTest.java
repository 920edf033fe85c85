/*
 * Tests the admin config screens by driving a Host with clicks, key presses and typed text, then
 * reading the shown screen. It covers terminal currencies, the game-rule tab, the global tables
 * opened with the Master BlockBoy, and the server's check on SaveCoinPacket. Settings are read
 * again after a restart to show that they persist. After each test the client's copy of the global
 * tables is resynced from a fresh world.
 */
package com.daldenex.tragamonedas;

import static org.junit.jupiter.api.Assertions.*;

import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketChangeTerminalState;
import com.daldenex.tragamonedas.network.SaveCoinPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;
import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The config screens of a terminal (master key) and of the global tables (Master BlockBoy). */
class ConfigJobsTest {
    private static final BlockPos TERMINAL = new BlockPos(0, 64, 0);

    private static String run(Host h, String... cmds) {
        StringBuilder out = new StringBuilder();
        for (String c : cmds) out.append(h.exec(c));
        return out.toString();
    }

    /** Replaces the text of the edit box at x y. */
    private static void type(Host h, int x, int y, String text) {
        // Eight backspaces (GLFW key 259) empty the box before typing, so the new text is not
        // appended to the old.
        run(h, "click " + x + " " + y, "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "type " + text);
    }

    /** Puts one coal from hotbar slot 1 in the sample slot and saves it as a coin worth value. */
    private static void saveCoal(Host h, String value, boolean asDefault) {
        // Three coal go to hotbar slot 1, and quickmove 29 puts one of them in the sample slot.
        run(h, "give minecraft:coal 3", "quickmove 29", "tick");
        type(h, 150, 92, value);
        // (150, 112) toggles the default flag before saving.
        if (asDefault) h.exec("click 150 112");
        // SAVE COIN sits at (150, 138).
        run(h, "click 150 138", "tick");
    }

    /** On the rules tab, switches row 0..2 of page 1 off and saves min, max and edge. */
    private static void disableRule(Host h, int row, String min, String max, String edge) {
        // Rows are 29 pixels apart on the rules tab: y 80, 109 and 138.
        int y = 80 + 29 * row;
        // (300, 40) opens the rules tab; x 140 toggles the row's switch.
        run(h, "click 300 40", "tick", "click 140 " + y);
        type(h, 180, y, min);
        type(h, 220, y, max);
        type(h, 260, y, edge);
        // The save button is at x 300 on the same row.
        run(h, "click 300 " + y, "tick");
    }

    @AfterEach
    void resetClientGlobalTables() {
        // The client's copy of the global tables outlives a world: resync it from a fresh one.
        Host fresh = new Host();
        fresh.start();
        run(fresh, "hold minebet:master_blockboy", "useitem", "tick");
        // Confirms that the reset reached the client: the Minesweeper rule is on again.
        assertTrue(GlobalCasinoData.getClient().getGameRule(GameType.MINESWEEPER).isEnabled());
    }

    @Test
    void terminalCurrenciesAddUpdatePageDelete() {
        Host h = new Host();
        h.start();
        run(h, "hold minebet:master_key", "use 0 64 0", "tick");
        // Six default coins at four a page make two pages.
        assertTrue(h.exec("show").contains("1/2"), "six default coins, four a page");
        saveCoal(h, "7.5", true);
        // (345, 147) turns to page 2; a value of 7.5 is shown rounded as 8 cr.
        String shown = run(h, "click 345 147", "tick", "show");
        assertTrue(shown.contains("2/2") && shown.contains("[1 minecraft:coal]") && shown.contains("Coal: 8 cr") && shown.contains("[DEF]"), shown);
        run(h, "click 260 105", "tick"); // selects the coal row: its value goes to the box
        type(h, 150, 92, "12");
        // 2 coal at 12 each: 24.
        shown = run(h, "click 150 138", "tick", "close", "tick", "hold minecraft:coal 2", "use 0 64 0", "tick", "quickmove 28", "tick", "show");
        assertTrue(shown.contains("$ 24.00"), "coal is now a coin worth 12: " + shown);
        shown = run(h, "close", "restart", "hold minebet:master_key", "use 0 64 0", "tick", "click 345 147", "tick", "show");
        assertTrue(shown.contains("Coal: 12 cr") && shown.contains("[DEF]"), "kept across restart: " + shown);
        // (341, 105) deletes the coal row.
        shown = run(h, "click 341 105", "tick", "show");
        assertFalse(shown.contains("[1 minecraft:coal]"), shown);
        // (300, 147) goes back to page 1, where the emerald row is.
        assertFalse(run(h, "click 300 147", "tick", "show").contains("[DEF]"), "the flag moved to coal left the emerald");
    }

    @Test
    void defaultCashoutFlagIsShownAgainAfterAResize() {
        Host h = new Host();
        h.start();
        run(h, "hold minebet:master_key", "use 0 64 0", "tick", "click 150 112", "tick");
        Screen screen = Minecraft.m_91087_().f_91080_;
        // Calls init again, as a resize does.
        screen.m_6575_(Minecraft.m_91087_(), screen.f_96543_, screen.f_96544_); // a window resize runs init again
        assertTrue(run(h, "tick", "show").contains("Button \"Default: YES\""), "the button shows the flag SAVE COIN sends");
    }

    @Test
    void terminalGameRuleDisablesItsCardOnly() {
        Host h = new Host();
        h.start();
        run(h, "hold minebet:master_key", "use 0 64 0", "tick");
        // Row 0 is the classic slots: min 2, max 300, edge 3.
        disableRule(h, 0, "2", "300", "3");
        // Opens the main menu with coal in hand and clicks the slots card.
        String shown = run(h, "close", "hold minecraft:coal", "use 0 64 0", "tick", "click 250 55", "tick", "show");
        assertTrue(shown.contains("\"Tragamonedas Clásica\" 223 43 63 28 inactive") && shown.contains("DESACTIVADO"), shown);
        assertFalse(shown.contains("SPIN"), "the disabled card opens nothing");
        // A client that asks anyway is refused, and its copy of the terminal's rules stays right.
        ModNetwork.sendToServer(new PacketChangeTerminalState(TERMINAL, CasinoTerminalMenu.TerminalState.SLOTS_5X3.ordinal()));
        shown = run(h, "tick", "show");
        assertTrue(shown.contains("\"Tragamonedas Clásica\" 223 43 63 28 inactive"), shown);
        // The only player's server-side menu is still on the main menu.
        assertEquals(CasinoTerminalMenu.TerminalState.MAIN_MENU, ((CasinoTerminalMenu) h.server().m_6846_().m_11314_().get(0).f_36096_).getTerminalState());
        shown = run(h, "close", "hold minebet:blockboy", "useitem", "tick", "show");
        // The trailing newline marks the button as active.
        assertTrue(shown.contains("\"Tragamonedas Clásica\" 223 43 63 28\n"), "the global tables keep the game: " + shown);
        shown = run(h, "close", "restart", "hold minebet:master_key", "use 0 64 0", "tick", "click 300 40", "tick", "show");
        // After the restart the rule row shows OFF and the saved numbers at y 74.
        assertTrue(shown.contains("Button \"OFF\" 130 74") && shown.contains("EditBox \"2.0\" 164 74") && shown.contains("EditBox \"300.0\" 204 74")
                && shown.contains("EditBox \"3.0\" 250 74") && shown.contains("(DISABLED)"), shown);
    }

    @Test
    void globalTablesThroughTheMasterBlockBoy() {
        Host h = new Host();
        h.start();
        // Steve keeps the global config open while Alex edits the terminal's currencies.
        run(h, "hold minebet:master_blockboy", "useitem", "tick", "as Alex", "hold minebet:master_key", "use 0 64 0", "tick");
        saveCoal(h, "7.5", false);
        // Steve's global screen does not pick up the terminal's currency list.
        assertFalse(run(h, "as Steve", "show").contains("Iron Ingot"), "a terminal's sync stays off the global screen");
        // As Steve, this saves coal at 3 into the global tables.
        saveCoal(h, "3", false);
        // Row 1 is Minesweeper (Buscaminas): min 1, max 1000, edge 4.
        disableRule(h, 1, "1", "1000", "4");
        String shown = run(h, "close", "hold minebet:blockboy", "useitem", "tick", "quickmove 29", "tick", "show");
        // The Buscaminas card is inactive in the global menu, and 3 coal at 3 make 9.00.
        assertTrue(shown.contains("\"Buscaminas\" 223 75 63 28 inactive") && shown.contains("$ 9.00"), "three coal worth 3: " + shown);
        shown = run(h, "close", "hold minecraft:coal", "use 0 64 0", "tick", "show");
        assertTrue(shown.contains("\"Buscaminas\" 223 75 63 28\n"), "the placed terminal keeps its own rules: " + shown);
        shown = run(h, "close", "restart", "hold minebet:master_blockboy", "useitem", "tick", "click 345 147", "tick", "show");
        assertTrue(shown.contains("[1 minecraft:coal]") && shown.contains("Coal: 3 cr"), "kept across restart: " + shown);
        assertTrue(run(h, "click 300 40", "tick", "show").contains("Button \"OFF\" 130 103"));
        // Wipes the client's rules, so Bob's login has to send them again.
        GlobalCasinoData.getClient().getGameRules().clear(); // a stale copy: a player who logs in gets the tables
        run(h, "as Bob");
        assertFalse(GlobalCasinoData.getClient().getGameRule(GameType.MINESWEEPER).isEnabled());
    }

    @Test
    void saveCoinPacketAddsAndRemovesATerminalCoin() {
        Host h = new Host();
        h.start();
        run(h, "hold minecraft:coal 4", "use 0 64 0", "tick");
        // The config screen is not open, so this coin is not stored.
        ModNetwork.sendToServer(new SaveCoinPacket(TERMINAL, "minecraft:coal", 4.0));
        // The coal is shown as an item line with no credit value.
        assertTrue(run(h, "quickmove 28", "tick", "show").contains("xminecraft:coal"), "only the config screen saves coins");
        run(h, "close", "hold minebet:master_key", "use 0 64 0", "tick");
        ModNetwork.sendToServer(new SaveCoinPacket(TERMINAL, "minecraft:coal", 4.0));
        // With the config screen open it is accepted: 4 coal at 4 = 16.00.
        assertTrue(run(h, "close", "hold minecraft:coal 4", "use 0 64 0", "tick", "quickmove 28", "tick", "show").contains("$ 16.00"));
        run(h, "close", "hold minebet:master_key", "use 0 64 0", "tick");
        // A value of 0 removes the coal coin; the next packet names an item id that does not
        // exist.
        ModNetwork.sendToServer(new SaveCoinPacket(TERMINAL, "minecraft:coal", 0));
        ModNetwork.sendToServer(new SaveCoinPacket(TERMINAL, "minecraft:no_such_item", 9.0));
        String shown = run(h, "close", "hold minecraft:coal 2", "use 0 64 0", "tick", "quickmove 28", "tick", "show");
        // The earlier 16 stays, and the new coal is not credited.
        assertTrue(shown.contains("$ 16.00") && shown.contains("xminecraft:coal"), "coal is no coin any more: " + shown);
    }
}
