/*
 * Builds, once at class load, the fixed ordered list of sixteen main-menu game cards and hands it
 * out read-only. Each entry pairs a GameType with the TerminalState of the same name, adds Spanish
 * and English texts and gives a banner file name. A new card therefore needs matching constants in
 * both enums and a PNG in the banners folder. Callers receive cards in insertion order, so
 * reordering the additions reorders the list they see. Descriptions are literal text: figures such
 * as the 5x5 grid, the 6 lanes or the 3:2 payout are not read from any game setting and must be
 * edited here if those rules change.
 */
package com.daldenex.tragamonedas.client.gui.cards;

import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Centralized dynamic registry of game entries for the Main Menu.
 * Add a new GameCardDefinition to CARDS to dynamically render it.
 */
public class GameCardRegistry {
    /**
     * The list is changed only inside the static initializer below, which runs once before any
     * call to getAllCards. Nothing else in the class adds or removes entries, so the list keeps
     * sixteen items for the life of the class. Two definitions for the same GameType are not
     * rejected, and both would be returned.
     */
    private static final List<GameCardDefinition> CARDS = new ArrayList<>();

    static {
        // 1. Classic Slots
        CARDS.add(new GameCardDefinition(
                GameType.SLOTS_5X3,
                CasinoTerminalMenu.TerminalState.SLOTS_5X3,
                "Tragamonedas Clásica", "Classic Slots",
                "5 rodillos, líneas de pago y giros gratis x2",
                "5 reels, multiple paylines & 2x free spins bonus",
                "classic_slots.png"));

        // 2. Sweet Bonanza
        CARDS.add(new GameCardDefinition(
                GameType.SWEET_BONANZA,
                CasinoTerminalMenu.TerminalState.SWEET_BONANZA,
                "Sweet Bonanza", "Sweet Bonanza",
                "Cascada de caramelos y bombas multiplicadoras",
                "Candy tumble cascades & explosive multiplier bombs",
                "sweet_bonanza.png"));

        // 3. Minesweeper
        CARDS.add(new GameCardDefinition(
                GameType.MINESWEEPER,
                CasinoTerminalMenu.TerminalState.MINESWEEPER,
                "Buscaminas", "Minesweeper",
                "Busca diamantes y esquiva dinamitas en 5x5",
                "Uncover diamonds & avoid TNT mines on a 5x5 grid",
                "minesweeper.png"));

        // 4. Crash
        CARDS.add(new GameCardDefinition(
                GameType.CRASH,
                CasinoTerminalMenu.TerminalState.CRASH,
                "Creeper Crash", "Creeper Crash",
                "Multiplicador en cohete. ¡Cobra antes del crash!",
                "Rocket multiplier climbs. Cash out before the crash!",
                "creeper_crash.png"));

        // 5. Chicken Road
        CARDS.add(new GameCardDefinition(
                GameType.CHICKEN,
                CasinoTerminalMenu.TerminalState.CHICKEN,
                "Chicken Road", "Chicken Road",
                "Cruza 6 carriles esquivando hornos trampa",
                "Cross 6 lanes dodging hidden furnace traps",
                "chicken_road.png"));

        // 6. Plinko
        CARDS.add(new GameCardDefinition(
                GameType.PLINKO,
                CasinoTerminalMenu.TerminalState.PLINKO,
                "Plinko", "Plinko",
                "Rebotes en pirámide con 3 niveles de riesgo",
                "Peg pyramid ball drops with 3 selectable risk levels",
                "plinko.png"));

        // 7. Roulette
        CARDS.add(new GameCardDefinition(
                GameType.ROULETTE,
                CasinoTerminalMenu.TerminalState.ROULETTE,
                "Ruleta", "Roulette",
                "Apuestas a números, colores y docenas con giro real",
                "Bet on numbers, colors & dozens with 3D wheel spin",
                "roulette.png"));

        // 8. Horse Racing
        CARDS.add(new GameCardDefinition(
                GameType.HORSES,
                CasinoTerminalMenu.TerminalState.HORSES,
                "Carrera de Caballos", "Horse Racing",
                "Carrera de 5 caballos con cuotas y estadísticas",
                "5-horse tournament race with live odds & statistics",
                "horse_racing.png"));

        // 9. Chess
        CARDS.add(new GameCardDefinition(
                GameType.CHESS,
                CasinoTerminalMenu.TerminalState.CHESS,
                "Ajedrez Real", "Royal Chess",
                "Ajedrez clásico con reloj, bot y salas PvP",
                "Classic chess with timers, Smart AI & PvP duel rooms",
                "royal_chess.png"));

        // 10. Pool 8-Ball
        CARDS.add(new GameCardDefinition(
                GameType.POOL_8BALL,
                CasinoTerminalMenu.TerminalState.POOL_8BALL,
                "Billar Bola 8", "8-Ball Pool",
                "Billar clásico con física de bandas y duelos",
                "Classic 8-ball pool with cushion physics & duels",
                "pool_8ball.png"));

        // 11. Connect Four
        CARDS.add(new GameCardDefinition(
                GameType.CONNECT_FOUR,
                CasinoTerminalMenu.TerminalState.CONNECT_FOUR,
                "Conecta 4", "Connect 4",
                "Alinea 4 fichas con gravedad contra bot o rival",
                "Connect 4 chips in a row against Smart Bot or rival",
                "connect4.png"));

        // 12. Arcane Duel
        CARDS.add(new GameCardDefinition(
                GameType.PVP_RPS,
                CasinoTerminalMenu.TerminalState.PVP_RPS,
                "Duelo Arcano", "Arcane Duel",
                "Torre de 15 magos, Piedra Papel Tijera y Cara o Cruz",
                "15-floor Wizard Tower & Rock-Paper-Scissors duels",
                "arcane_duel.png"));

        // 13. Texas Hold'em
        CARDS.add(new GameCardDefinition(
                GameType.TEXAS_HOLDEM,
                CasinoTerminalMenu.TerminalState.TEXAS_HOLDEM,
                "Póker Texas", "Texas Hold'em",
                "Mesa de póker multijugador con Flop, Turn y River",
                "Multiplayer poker table with Flop, Turn & River",
                "texas_holdem.png"));

        // 14. Blackjack
        CARDS.add(new GameCardDefinition(
                GameType.BLACKJACK,
                CasinoTerminalMenu.TerminalState.BLACKJACK,
                "Blackjack 21", "Blackjack 21",
                "Alcanza 21 contra el crupier con pago 3:2",
                "Hit 21 against the dealer with 3:2 blackjack payout",
                "blackjack.png"));

        // 15. 3 Card Poker
        CARDS.add(new GameCardDefinition(
                GameType.THREE_CARD_POKER,
                CasinoTerminalMenu.TerminalState.THREE_CARD_POKER,
                "Póker 3 Cartas", "3 Card Poker",
                "Duelo rápido de 3 cartas y bonificación Pair Plus",
                "Fast 3-card poker duel & Pair Plus side bet bonus",
                "poker_3card.png"));

        // 16. Hi-Lo
        CARDS.add(new GameCardDefinition(
                GameType.HILO,
                CasinoTerminalMenu.TerminalState.HILO,
                "Mayor o Menor", "Hi-Lo",
                "Adivina la siguiente carta y acumula multiplicador",
                "Guess higher or lower & build progressive multiplier",
                "hilo.png"));
    }

    /**
     * Returns a read-only view of CARDS rather than a copy, so callers see the same sixteen
     * definitions in order, and add, remove or set on the result throw
     * UnsupportedOperationException. Each call makes a new wrapper, but the definitions inside are
     * shared and have no setters.
     */
    public static List<GameCardDefinition> getAllCards() {
        return Collections.unmodifiableList(CARDS);
    }
}
