/*
 * Drives the terminal's card tables through a Host that replays player commands (clicks at screen
 * coordinates, ticks, logins, logouts and restarts) and returns the shown screen as text. The
 * helpers deposit emeralds and open a game card, poll until given text appears, parse the credit
 * line, and reach the server's block entity so a test can stack a deck or replace dealt hands and
 * fix the payout. Each test starts its own Host. The expected credits are worked from 10 credits
 * per emerald and from the house edge each game takes out of profit.
 */
package com.daldenex.tragamonedas;

import static org.junit.jupiter.api.Assertions.*;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.minigames.blackjack.BlackjackLogic;
import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;
import com.daldenex.tragamonedas.minigames.texasholdem.TexasHoldemSession;
import com.daldenex.tragamonedas.minigames.threecard.ThreeCardSession;
import host.Host;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The card tables on the terminal at 0 64 0 (screen at leftPos 112, topPos 15). */
class CardTablesTest {
    /**
     * Screen coordinates of the four game cards on page 3 of the terminal menu, passed to open as
     * its card command.
     */
    private static final String BLACKJACK = "click 320 55", TEXAS = "click 250 55", THREE_CARD = "click 250 85", HILO = "click 320 85";

    private static String run(Host h, String... cmds) {
        StringBuilder out = new StringBuilder();
        // The output of each command is appended, so the text of a later show comes after
        // everything before it.
        for (String c : cmds) out.append(h.exec(c));
        return out.toString();
    }

    /** As player, deposits the emeralds and opens the game card on page 3. */
    private static String open(Host h, String player, int emeralds, String card) {
        // Deposits with quickmove 28, the first hotbar slot, then clicks (345, 150) twice to page
        // forward before clicking the card; 20 emeralds become 200 credits.
        return run(h, "as " + player, "hold minecraft:emerald " + emeralds, "use 0 64 0", "tick", "quickmove 28", "tick",
                "click 345 150", "tick", "click 345 150", "tick", card, "tick", "show");
    }

    /** Ticks until the current player's screen shows text. */
    private static String until(Host h, String text) {
        // Polls up to 200 times, 5 ticks each, so 1000 ticks in all, before failing.
        for (int i = 0; i < 200; i++) {
            String shown = run(h, "tick 5", "show");
            if (shown.contains(text)) return shown;
        }
        // fail always throws; the return only gives the method its String type.
        return fail("never showed " + text);
    }

    private static double credits(String shown) {
        // Reads the first number after the credits label; a missing label fails the test and shows
        // the whole screen.
        Matcher m = Pattern.compile("Créditos: ([0-9.]+)").matcher(shown);
        assertTrue(m.find(), shown);
        return Double.parseDouble(m.group(1));
    }

    private static CasinoTerminalBlockEntity terminal(Host h) {
        // Returns the server-side block entity, whose session fields the tests overwrite directly.
        return (CasinoTerminalBlockEntity) h.server().m_129783_().m_7702_(new BlockPos(0, 64, 0));
    }

    /** Three cards of different suits. */
    private static List<Card> hand(Rank a, Rank b, Rank c) {
        // Mixed suits keep flushes out of the three-card hands.
        return List.of(new Card(Suit.HEARTS, a), new Card(Suit.SPADES, b), new Card(Suit.CLUBS, c));
    }

    /** Bets 10 at the blackjack table with the next cards drawn in this order, plays the actions, returns the credits at payout. */
    private static double blackjackRound(Host h, String[] actions, Rank... draws) {
        until(h, "Button \"BET\"");
        List<Card> deck = BlackjackLogic.generateDeck();
        // Draws are appended in reverse so that draws[0] ends up last. The rounds below trace
        // cards leaving from the end: player, player, dealer, dealer, then hits.
        for (int i = draws.length - 1; i >= 0; i--) deck.add(new Card(Suit.CLUBS, draws[i]));
        // Set before BET is clicked, so the round dealt next uses this deck.
        terminal(h).blackjackSession.deck = deck;
        // BET at (300, 212) stakes 10. Each action then waits for YOUR TURN, and the credits are
        // read once PAYING OUT is shown.
        run(h, "click 300 212", "tick");
        for (String a : actions) {
            until(h, "YOUR TURN");
            run(h, a, "tick");
        }
        return credits(until(h, "PAYING OUT"));
    }

    @Test
    void blackjackHitStandDealerPlaysPaysAndThePlayerStaysSeatedUntilStandingUp() {
        Host h = new Host();
        h.start();
        assertTrue(open(h, "Steve", 20, BLACKJACK).contains("Button \"Sit 1\""));
        run(h, "click 150 150", "tick");
        // 5+6, hit an 8 -> 19, stand; the dealer stands on 10+7. A win pays 1:1 less the 1.5% edge.
        String shown = until(h, "Button \"BET\"");
        assertTrue(shown.contains("[ YOU ]"), shown);
        // 200 - 10 stake, then the stake back plus 10 * 0.985 = 209.85. Hit is (170, 212) and
        // stand is (230, 212).
        assertEquals(209.85, blackjackRound(h, new String[] {"click 170 212", "click 230 212"}, Rank.FIVE, Rank.SIX, Rank.TEN, Rank.SEVEN, Rank.EIGHT), 0.051);
        shown = run(h, "show");
        assertTrue(shown.contains("DEALER: 17") && shown.contains("19 (STAND)"), shown);
        // The next round keeps the seat: the betting row comes back without sitting again.
        shown = until(h, "Button \"BET\"");
        assertTrue(shown.contains("[ YOU ]") && !shown.contains("Sit 1"), shown);
        shown = run(h, "click 300 212", "tick", "show");
        // The second BET takes 10: 209.85 - 10 = 199.85.
        assertEquals(199.85, credits(shown), 0.051);
        // Standing up at (240, 236) before any card is dealt refunds the 10.
        shown = run(h, "click 240 236", "tick", "show");
        assertTrue(shown.contains("Button \"Sit 1\"") && !shown.contains("[ YOU ]"), "stood up: " + shown);
        assertEquals(209.85, credits(shown), 0.051, "a stake nothing was dealt on comes back");
    }

    @Test
    void blackjackPaysNaturalsDoublesAndPushesButNotBustsOrTwentyOneAgainstANatural() {
        Host h = new Host();
        h.start();
        open(h, "Steve", 20, BLACKJACK);
        run(h, "click 150 150", "tick");
        // Balances through the rounds below: a natural gives 200 + 15 * 0.985 = 214.775. A double
        // at (290, 212) stakes 20 and wins 19.7, giving 234.475. A push keeps the balance. A bust
        // loses 10, giving 224.475. A dealer bust wins 9.85, giving 234.325. A 21 against a
        // natural loses 10, giving 224.325.
        String[] none = {}, stand = {"click 230 212"};
        // A natural pays 3:2 on the profit: 10 + 15 * 0.985.
        assertEquals(214.775, blackjackRound(h, none, Rank.ACE, Rank.KING, Rank.NINE, Rank.EIGHT), 0.051);
        // Double on 11 draws one card and stakes 20: 21 beats 17.
        assertEquals(234.475, blackjackRound(h, new String[] {"click 290 212"}, Rank.FIVE, Rank.SIX, Rank.TEN, Rank.SEVEN, Rank.TEN), 0.051);
        // 18 against 18 gives the stake back.
        assertEquals(234.475, blackjackRound(h, stand, Rank.TEN, Rank.EIGHT, Rank.TEN, Rank.EIGHT), 0.051);
        // A bust loses even when the dealer busts after it.
        assertEquals(224.475, blackjackRound(h, new String[] {"click 170 212"}, Rank.TEN, Rank.SIX, Rank.TEN, Rank.SIX, Rank.NINE, Rank.TEN), 0.051);
        // Standing on 17 wins when the dealer draws past 21.
        assertEquals(234.325, blackjackRound(h, stand, Rank.TEN, Rank.SEVEN, Rank.TEN, Rank.SIX, Rank.TEN), 0.051);
        // 5+6, hit a 10 -> 21, stand; the dealer holds A+K: the stake of 10 is lost.
        assertEquals(224.325, blackjackRound(h, new String[] {"click 170 212", "click 230 212"}, Rank.FIVE, Rank.SIX, Rank.ACE, Rank.KING, Rank.TEN), 0.051);
    }

    @Test
    void blackjackWinOfAPlayerWhoLogsOutOfABlockBoyTableIsPaidAtTheNextLogin() {
        Host h = new Host();
        h.start();
        // The BlockBoy opens the global tables; the emeralds given beside it are deposited from
        // hotbar slot 1 with quickmove 29.
        run(h, "hold minebet:blockboy", "give minecraft:emerald 20", "useitem", "tick", "quickmove 29", "tick",
                "click 345 150", "tick", "click 345 150", "tick", BLACKJACK, "tick", "click 150 150", "tick");
        until(h, "Button \"BET\"");
        List<Card> deck = BlackjackLogic.generateDeck();
        // Appended in order, so KING leaves first: the player gets K+Q and the dealer 10+7.
        for (Rank r : new Rank[] {Rank.SEVEN, Rank.TEN, Rank.QUEEN, Rank.KING}) deck.add(new Card(Suit.CLUBS, r));
        // The global session is held in GlobalCasinoData, not in a block entity.
        GlobalCasinoData.get(h.server().m_129783_()).getGlobalBlackjackSession().deck = deck;
        // 1000 ticks away let the turn time out and the hand settle while the player is logged
        // out.
        run(h, "click 300 212", "logout", "tick 1000", "as Steve");
        // K+Q stands when the turn runs out and beats 10+7: the stake back plus 10 less the 1.5% edge.
        assertEquals(209.85, PlayerCredits.get(Minecraft.m_91087_().f_91074_), 0.051);
    }

    /** Steve sits at seat 1 and Alex at seat 2, each buying in for 100 of their 200 credits. */
    private static Host holdemTable() {
        // The table is set up through the screens only, with no server fields touched, so every
        // Hold'em test starts with this seating and stack.
        Host h = new Host();
        h.start();
        open(h, "Steve", 20, TEXAS);
        // Steve takes the seat at (240, 177).
        run(h, "click 240 177", "tick");
        open(h, "Alex", 20, TEXAS);
        // Alex's seat at (158, 149); buying in for 100 leaves 100 credits.
        assertEquals(100.0, credits(run(h, "click 158 149", "tick", "show")));
        return h;
    }

    @Test
    void holdemBlindsCheckCallRaiseFoldAndLeavingReturnsTheChips() {
        Host h = holdemTable();
        // Steve is the small blind (5), Alex the big blind (10); Steve acts first.
        run(h, "as Steve");
        // The trailing newline matches an active button, since inactive ones end in the word
        // inactive. Blinds of 5 + 10 make the pot 15.
        String shown = until(h, "Button \"CALL ($5)\" 172 211 52 16\n");
        assertTrue(shown.contains("POT: $15.0"), shown);
        run(h, "click 190 219", "tick");
        run(h, "as Alex");
        until(h, "Button \"CHECK\" 172 211 52 16\n");
        run(h, "click 190 219", "tick");
        // On the flop Steve bets 10, Alex raises to 20, Steve folds.
        run(h, "as Steve");
        until(h, "Button \"BET\" 268 211 44 16\n");
        run(h, "click 290 219", "tick");
        run(h, "as Alex");
        until(h, "Button \"RAISE\" 268 211 44 16\n");
        run(h, "click 290 219", "tick");
        run(h, "as Steve");
        until(h, "Button \"FOLD\" 128 211 40 16\n");
        shown = run(h, "click 140 219", "tick", "show");
        // The pot is 15 + Steve's 5 call + 10 bet + Alex's 20 raise = 50. Alex has 100 - 30 + 50 =
        // 120 and Steve 100 - 20 = 80.
        assertTrue(shown.contains("Everyone Folded") && shown.contains("+$50") && shown.contains("Alex ($120)"), shown);
        shown = run(h, "click 240 240", "tick", "show");
        // Leaving at (240, 240) turns the 80 chips into credits on top of the 100 left: 180.
        assertEquals(180.0, credits(shown), "80 chips back");
        shown = run(h, "as Alex", "click 240 240", "tick", "show");
        assertEquals(220.0, credits(shown), "120 chips back");
    }

    @Test
    void holdemHoleCardsSurviveARestartMidHandAndStayHiddenFromClients() {
        Host h = holdemTable();
        run(h, "as Steve");
        until(h, "Button \"CALL ($5)\" 172 211 52 16\n");
        // The hole cards as the server holds them, joined into one string for comparison.
        String dealt = Arrays.stream(terminal(h).texasSession.seats).map(s -> s.holeCards.toString()).collect(Collectors.joining());
        run(h, "restart");
        assertEquals(dealt, Arrays.stream(terminal(h).texasSession.seats).map(s -> s.holeCards.toString()).collect(Collectors.joining()));
        // The client's copy of the same block entity.
        CasinoTerminalBlockEntity client = (CasinoTerminalBlockEntity) Minecraft.m_91087_().f_91073_.m_7702_(new BlockPos(0, 64, 0));
        assertFalse(client.texasSession.seats[0].holeCards.isEmpty());
        // The client holds cards for seat 0, but they differ from the server's.
        assertFalse(client.texasSession.seats[0].holeCards.toString().equals(terminal(h).texasSession.seats[0].holeCards.toString()), "face down");
    }

    @Test
    void holdemChipsOfAPlayerWhoLogsOutOfABlockBoyTableComeBackAtTheNextLogin() {
        Host h = new Host();
        h.start();
        for (String player : List.of("Steve", "Alex")) {
            run(h, "as " + player, "hold minebet:blockboy", "give minecraft:emerald 20", "useitem", "tick", "quickmove 29", "tick",
                    "click 345 150", "tick", "click 345 150", "tick", TEXAS, "tick");
        }
        run(h, "as Steve", "click 240 177", "tick");
        assertEquals(100.0, credits(run(h, "as Alex", "click 158 149", "tick", "show")));
        // Alex logs out while seated; a tick as Steve and a restart come before Alex logs back in
        // to 100 credits plus 100 chips.
        run(h, "logout", "as Steve", "tick", "restart", "as Alex"); // owed across a restart too
        assertEquals(200.0, PlayerCredits.get(Minecraft.m_91087_().f_91074_));
    }

    @Test
    void holdemPlayerSeatedDuringAHandWaitsForTheNextDeal() {
        Host h = holdemTable();
        run(h, "as Steve");
        until(h, "Button \"CALL ($5)\" 172 211 52 16\n");
        open(h, "Carol", 20, TEXAS);
        // Carol sits at (170, 73) during the hand; Steve calls and Alex checks, which moves play
        // to the flop.
        run(h, "click 170 73", "tick", "as Steve", "click 190 219", "tick", "as Alex");
        until(h, "Button \"CHECK\" 172 211 52 16\n");
        run(h, "click 190 219", "tick");
        String shown = run(h, "as Carol", "show");
        // Her FOLD button is drawn inactive on the flop.
        assertTrue(shown.contains("Button \"FOLD\" 128 211 40 16 inactive"), "Carol has no cards and no turn: " + shown);
    }

    @Test
    void holdemAllInIsCalledAndGoesToShowdown() {
        Host h = holdemTable();
        run(h, "as Steve");
        until(h, "Button \"ALL-IN\" 316 211 40 16\n");
        // Steve shoves his 100 (95 on top of the blind): the pot is 100 + 10 = 110 and Alex owes
        // 90.
        run(h, "click 336 219", "tick");
        run(h, "as Alex");
        String shown = until(h, "Button \"CALL ($90)\" 172 211 52 16\n");
        assertTrue(shown.contains("POT: $110.0") && !shown.contains("Everyone Folded"), "the all-in seat stays in the hand: " + shown);
        run(h, "click 190 219", "tick");
        shown = until(h, "SHOWDOWN");
        // After the call both stacks of 100 are in: 200.
        assertTrue(shown.contains("POT: $200.0") && !shown.contains("Everyone Folded"), shown);
        assertTrue(Pattern.compile("-High|Pair of|Two Pair|Three of a Kind|Straight|Flush|Full House|Four of a Kind").matcher(shown).find(), shown);
        // The 200 pot goes out less the 4% edge, whoever wins it.
        double left = credits(run(h, "as Steve", "click 240 240", "tick", "show"))
                + credits(run(h, "as Alex", "click 240 240", "tick", "show"));
        // Each kept 100 credits, and 200 * 0.96 = 192 goes out of the pot.
        assertEquals(200 + 192, left, 1.0);
    }

    @Test
    void holdemBigBlindAllInFromPostingIsStillCalledHeadsUp() {
        Host h = holdemTable();
        // Alex, the big blind, has only 10 chips left: posting the blind puts him all-in.
        for (TexasHoldemSession.Seat s : terminal(h).texasSession.seats) if ("Alex".equals(s.playerName)) s.chips = 10;
        run(h, "as Steve");
        String shown = until(h, "Button \"CALL ($5)\" 172 211 52 16\n");
        // Posting 10 leaves Alex at $0; Steve's call of 5 makes 20, and the board runs out with no
        // more betting.
        assertTrue(shown.contains("Alex ($0)"), shown);
        run(h, "click 190 219", "tick");
        shown = until(h, "SHOWDOWN");
        assertTrue(shown.contains("POT: $20.0"), shown);
    }

    @Test
    void holdemSmallBlindAllInFromPostingKeepsTheBlindSeats() {
        Host h = holdemTable();
        open(h, "Carol", 20, TEXAS);
        // Carol takes the third seat, which shifts the dealer and the blinds for the next hand.
        run(h, "click 170 73", "tick");
        // Alex deals, Carol has only 5 chips and is all-in as small blind, Steve posts 10: Alex acts first.
        for (TexasHoldemSession.Seat s : terminal(h).texasSession.seats) if ("Carol".equals(s.playerName)) s.chips = 5;
        run(h, "as Alex");
        until(h, "Button \"CALL ($10)\" 172 211 52 16\n");
        String shown = run(h, "as Steve", "show");
        // Steve, the big blind, sees CHECK but inactive while Alex acts.
        assertTrue(shown.contains("Button \"CHECK\" 172 211 52 16 inactive"), "the big blind owes nothing: " + shown);
    }

    @Test
    void holdemChipsBetByAPlayerWhoStandsUpArePaidAtShowdown() {
        Host h = holdemTable();
        open(h, "Carol", 20, TEXAS);
        run(h, "click 170 73", "tick");
        // Alex deals, Carol posts 5, Steve posts 10 and stands up while Alex acts.
        run(h, "as Alex");
        until(h, "Button \"CALL ($10)\" 172 211 52 16\n");
        // Steve stands up with 90 chips left after posting 10: 100 + 90 = 190 credits.
        double steve = credits(run(h, "as Steve", "click 240 240", "tick", "show"));
        // Alex shoves 100 at (336, 219); Carol has posted 5 and owes 95.
        run(h, "as Alex", "click 336 219", "tick", "as Carol");
        until(h, "Button \"CALL ($95)\" 172 211 52 16\n");
        run(h, "click 190 219", "tick");
        String shown = until(h, "SHOWDOWN");
        // 10 + 100 + 100 = 210, Steve's blind still included.
        assertTrue(shown.contains("POT: $210.0"), shown);
        // All 210 go out less the 4% edge, Steve's 10 included.
        double left = credits(run(h, "click 240 240", "tick", "show")) + credits(run(h, "as Alex", "click 240 240", "tick", "show"));
        assertEquals(190.0, steve);
        // Carol and Alex kept 100 each, plus 210 * 0.96 = 201.6.
        assertEquals(200 + 201.6, left, 0.051);
    }

    @Test
    void threeCardAnteAndPairPlusPlayedAgainstAQualifyingDealer() {
        Host h = new Host();
        h.start();
        open(h, "Steve", 20, THREE_CARD);
        // Sits, clicks the Pair Plus box, clears it with three backspaces (GLFW key 259) and types
        // 5.
        run(h, "click 150 143", "tick", "click 266 215", "key 259", "key 259", "key 259", "type 5");
        // The ante of 10 and Pair Plus of 5 leave 185.
        assertEquals(185.0, credits(run(h, "click 310 215", "tick", "show")));
        until(h, "Button \"PLAY ($10.0)\" 144 207 88 16\n");
        ThreeCardSession tc = terminal(h).threeCardSession;
        // The hands are replaced on the server after the deal and before PLAY decides the round.
        tc.seats[0].cards.clear();
        tc.seats[0].cards.addAll(hand(Rank.KING, Rank.KING, Rank.TWO));
        tc.dealerCards.clear();
        tc.dealerCards.addAll(hand(Rank.QUEEN, Rank.NINE, Rank.FIVE));
        String shown = run(h, "click 180 215", "tick", "show");
        // Pair Plus 5 + 5, ante and play win 1:1 (40); the 25 profit less the 3.5% edge.
        assertTrue(shown.contains("Qualifies: Queen-High"), shown);
        // PLAY takes 10 more, leaving 175. Stakes of 10 + 10 + 5 come back and the 25 profit pays
        // 25 * 0.965 = 24.125.
        assertEquals(175 + 25 + 24.125, credits(shown), 0.051);

        // The same hand played by a player who logs out before the showdown is paid at the next login.
        until(h, "Button \"BET\" 292 207 44 16\n");
        // Adds back the 15 that BET just took, so before is the balance ahead of the round.
        double before = credits(run(h, "click 310 215", "tick", "show")) + 15;
        until(h, "Button \"PLAY ($10.0)\" 144 207 88 16\n");
        tc.seats[0].cards.clear();
        tc.seats[0].cards.addAll(hand(Rank.KING, Rank.KING, Rank.TWO));
        tc.dealerCards.clear();
        tc.dealerCards.addAll(hand(Rank.QUEEN, Rank.NINE, Rank.FIVE));
        // Logs out right after PLAY; the payout is credited at the next login.
        run(h, "click 180 215", "logout", "tick", "as Steve", "tick");
        assertEquals(before + 24.125, PlayerCredits.get(Minecraft.m_91087_().f_91074_), 0.051);
    }

    @Test
    void threeCardBetClickedTwiceStakesTheAnteOnce() {
        Host h = new Host();
        h.start();
        open(h, "Steve", 20, THREE_CARD);
        run(h, "click 150 143", "tick");
        // Both BET clicks come before the tick.
        String shown = run(h, "click 310 215", "click 310 215", "tick", "show");
        assertEquals(190.0, credits(shown), shown);
        assertEquals(10.0, terminal(h).threeCardSession.seats[0].anteBet);
    }

    @Test
    void threeCardFoldLosesTheAnteAndAnUnqualifiedDealerPaysTheAnteAndPushesThePlay() {
        Host h = new Host();
        h.start();
        open(h, "Steve", 20, THREE_CARD);
        run(h, "click 150 143", "tick");
        // Each row holds the action, the expected credits and the expected text. Fold at (290,
        // 215) loses the ante: 190. A Jack-high dealer does not qualify: 190 - 20 + 20 + 10 *
        // 0.965 = 199.65. A Queen-high dealer qualifies and beats Nine-high: 199.65 - 20 = 179.65.
        String[][] rounds = {{"click 290 215", "190.0", ""}, {"click 180 215", "199.65", "Not Qualified: Jack-High"}, {"click 180 215", "179.65", "Qualifies: Queen-High"}};
        List<List<Card>> players = List.of(hand(Rank.TWO, Rank.FIVE, Rank.NINE), hand(Rank.JACK, Rank.NINE, Rank.FOUR), hand(Rank.NINE, Rank.EIGHT, Rank.THREE));
        List<List<Card>> dealers = List.of(hand(Rank.ACE, Rank.KING, Rank.TEN), hand(Rank.JACK, Rank.EIGHT, Rank.THREE), hand(Rank.QUEEN, Rank.FIVE, Rank.TWO));
        for (int i = 0; i < rounds.length; i++) {
            until(h, "Button \"BET\" 292 207 44 16\n");
            run(h, "click 310 215", "tick");
            until(h, "Button \"PLAY ($10.0)\" 144 207 88 16\n");
            ThreeCardSession tc = terminal(h).threeCardSession;
            tc.seats[0].cards.clear();
            tc.seats[0].cards.addAll(players.get(i));
            tc.dealerCards.clear();
            tc.dealerCards.addAll(dealers.get(i));
            String shown = run(h, rounds[i][0], "tick", "show");
            assertEquals(Double.parseDouble(rounds[i][1]), credits(shown), 0.051, shown);
            assertTrue(shown.contains(rounds[i][2]), shown);
        }
    }

    @Test
    void hiLoPlaySkipGuessCashOutAndBust() {
        Host h = new Host();
        h.start();
        // 64 emeralds give 640 credits.
        open(h, "Steve", 64, HILO);
        // PLAY at (240, 237) takes 10.
        String shown = run(h, "click 240 237", "tick", "show");
        assertEquals(630.0, credits(shown), "the bet of 10 is taken");
        shown = run(h, "click 290 209", "tick", "show");
        // After one skip the counter reads 0 and the button goes inactive.
        assertTrue(shown.contains("Button \"SKIP (0)\" 248 201 88 16 inactive"), "one skip a round: " + shown);
        boolean cashed = false, bust = false;
        for (int round = 0; round < 150 && !(cashed && bust); round++) {
            if (round > 0) shown = run(h, "click 240 237", "tick", "show");
            // Reads the card value n out of "Card: name (n/13)".
            int value = Integer.parseInt(shown.replaceAll("(?s).*Card: \\S+ \\((\\d+)/13\\).*", "$1"));
            double before = credits(shown);
            // Guesses HIGH at 7 or below and LOW above, and reads that button's multiplier first.
            double mult = Double.parseDouble(shown.replaceAll("(?s).*Button \"" + (value <= 7 ? "HIGH" : "LOW") + " \\(([0-9.]+)x\\)\".*", "$1"));
            shown = run(h, value <= 7 ? "click 180 189" : "click 290 189", "tick", "show");
            if (shown.contains("BUST! Round Over")) {
                bust = true;
                assertEquals(before, credits(shown));
                assertTrue(shown.contains("Button \"PLAY\" 214 229 56 16\n"), shown);
                continue;
            }
            // A guess that survives shows the cash-out amount on the CASH button.
            double win = Double.parseDouble(shown.replaceAll("(?s).*Button \"CASH \\(\\$([0-9.]+)\\)\".*", "$1"));
            assertEquals(10 * mult, win, 1e-9, "the shown multiplier is applied: " + shown);
            shown = run(h, "click 180 209", "tick", "show");
            // CASH at (180, 209) adds the win; the tolerance covers the displayed rounding.
            assertEquals(before + win, credits(shown), 0.11, "shown rounded to 0.1");
            cashed |= mult == 1.15; // 1.15 * 100 is 114.99999999999999
        }
        // The loop ends once both outcomes have been seen, or after 150 rounds.
        assertTrue(cashed && bust, "saw a cash-out at 1.15x and a bust");
    }
}
