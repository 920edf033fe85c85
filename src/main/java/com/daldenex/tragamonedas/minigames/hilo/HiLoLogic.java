package com.daldenex.tragamonedas.minigames.hilo;

import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Lógica matemática pura de Hi-Lo con RTP del 96%.
 */
public class HiLoLogic {

    public static final double RTP = 0.96; // 96% de Retorno al Jugador

    /**
     * Obtiene el valor numérico de Hi-Lo de una carta según su jerarquía.
     * El As es el rango más bajo (1), y el Rey es el más alto (13).
     */
    public static int getRankValue(Rank rank) {
        // Ace is the lowest rank (1) and King the highest (13). The session's higher and lower
        // checks depend on this order.
        return switch (rank) {
            case ACE   -> 1;
            case TWO   -> 2;
            case THREE -> 3;
            case FOUR  -> 4;
            case FIVE  -> 5;
            case SIX   -> 6;
            case SEVEN -> 7;
            case EIGHT -> 8;
            case NINE  -> 9;
            case TEN   -> 10;
            case JACK  -> 11;
            case QUEEN -> 12;
            case KING  -> 13;
        };
    }

    /**
     * Obtiene el valor de una carta usando la escala de Hi-Lo.
     */
    public static int getCardValue(Card card) {
        return getRankValue(card.rank());
    }

    /**
     * Calcula el multiplicador de acierto al elegir Más Alta (Higher).
     * Cartas con un rango de valor estrictamente mayor.
     * @param currentRankValue Valor de la carta actual (1-13)
     * @return Multiplicador con 96% RTP o 0.0 si no existen cartas de mayor valor
     */
    public static double getHigherMultiplier(int currentRankValue) {
        // This counts the ranks strictly above the current one. For example, a 10 gives 3, so 3/12
        // = 0.25 and 0.96 / 0.25 = 3.84.
        int higherCardsCount = 13 - currentRankValue;
        if (higherCardsCount <= 0) return 0.0; // No se puede pedir "Mayor" si la carta es un Rey

        // Probabilidad: higherCardsCount / 12
        double probability = higherCardsCount / 12.0;
        double mult = RTP / probability;

        // Redondear hacia abajo a 2 decimales, mínimo 1.01x
        return Math.max(1.01, Math.floor(mult * 100.0) / 100.0);
    }

    /**
     * Calcula el multiplicador de acierto al elegir Más Baja (Lower).
     * Cartas con un rango de valor estrictamente menor.
     * @param currentRankValue Valor de la carta actual (1-13)
     * @return Multiplicador con 96% RTP o 0.0 si no existen cartas de menor valor
     */
    public static double getLowerMultiplier(int currentRankValue) {
        // This counts the ranks strictly below the current one. For example, a 4 gives 3/12, which
        // pays 3.84.
        int lowerCardsCount = currentRankValue - 1;
        if (lowerCardsCount <= 0) return 0.0; // No se puede pedir "Menor" si la carta es un As

        // Probabilidad: lowerCardsCount / 12
        double probability = lowerCardsCount / 12.0;
        double mult = RTP / probability;

        // Redondear hacia abajo a 2 decimales, mínimo 1.01x
        return Math.max(1.01, Math.floor(mult * 100.0) / 100.0);
    }

    /**
     * Genera un mazo estándar de 52 cartas.
     */
    public static List<Card> generateDeck() {
        // This builds one card per suit and rank combination.
        List<Card> deck = new ArrayList<>(52);
        for (Suit suit : Suit.values()) {
            for (Rank rank : Rank.values()) {
                deck.add(new Card(suit, rank));
            }
        }
        return deck;
    }

    public static void shuffleDeck(List<Card> deck, Random random) {
        // The list is shuffled in place using the Random it is given.
        Collections.shuffle(deck, random);
    }
}
