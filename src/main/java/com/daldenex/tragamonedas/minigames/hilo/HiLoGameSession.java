/*
 * Runs one player's Hi-Lo round on the server. start takes the stake from the player's credits and
 * deals from a freshly shuffled 52-card deck. guessHigher and guessLower draw the next card and
 * either compound the multiplier or end the round as BUST, and cashOut pays stake times multiplier
 * back as credits. Every action returns without effect unless the state fits, and each change ends
 * with syncToClient packing the public fields into one packet.
 */
package com.daldenex.tragamonedas.minigames.hilo;

import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncHiLoState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Sesión de juego Hi-Lo por jugador. Los multiplicadores de cada acierto se aplican directamente.
 */
public class HiLoGameSession {

    /**
     * These values match the ordinals of State, which syncToClient sends, so reordering the enum
     * changes the numbers the client receives.
     */
    public static final int STATE_IDLE       = 0;
    public static final int STATE_ACTIVE     = 1;
    public static final int STATE_WON_CASHOUT = 2;
    public static final int STATE_BUST       = 3;

    public enum State { IDLE, ACTIVE, WON_CASHOUT, BUST }

    public State        state             = State.IDLE;
    public double       betAmount         = 0.0;
    /**
     * Reset to 1.0 by start and only raised, since every multiplier a guess applies is at least
     * 1.01.
     */
    public double       currentMultiplier = 1.0;
    public Card         currentCard       = null;
    /**
     * Holds the cards that were replaced, oldest first; addHistory caps it at eight entries.
     */
    public final List<Card> history       = new ArrayList<>();

    public boolean skipUsed      = false;
    public double  lastWinAmount = 0.0;

    private final List<Card> deck   = new ArrayList<>();
    private final Random     random = new Random();

    // =========================================================================
    //  Ciclo de vida
    // =========================================================================

    public void start(ServerPlayer player, double bet) {
        // A running round cannot be restarted, which would overwrite a stake already taken; after
        // BUST or WON_CASHOUT a new start is allowed.
        if (state == State.ACTIVE) return;
        double currentCredits = PlayerCredits.get(player);
        // The stake must be positive and may equal the whole balance, e.g. 50 credits allow a bet
        // of 50 but not 50.01.
        if (bet <= 0 || bet > currentCredits) return;

        // The stake is taken before any card is dealt, so a bust needs no further charge and
        // cashOut pays back stake and winnings together.
        PlayerCredits.set(player, currentCredits - bet);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - bet));

        betAmount         = bet;
        currentMultiplier = 1.0;
        history.clear();
        skipUsed          = false;
        lastWinAmount     = 0.0;

        deck.clear();
        deck.addAll(HiLoLogic.generateDeck());
        HiLoLogic.shuffleDeck(deck, random);

        currentCard = drawCard();
        state       = State.ACTIVE;

        // Sonido de inicio de apuesta
        if (player.m_9236_() != null) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        syncToClient(player);
    }

    public void guessHigher(ServerPlayer player) {
        if (state != State.ACTIVE || currentCard == null) return;
        int currentVal = HiLoLogic.getCardValue(currentCard);
        double mult = HiLoLogic.getHigherMultiplier(currentVal);
        // On a King the higher multiplier is 0.0, so the call returns before drawing and the round
        // stays ACTIVE.
        if (mult <= 0.0) return; // Adivinar arriba de un 13

        Card nextCard = drawCard();
        int nextVal = HiLoLogic.getCardValue(nextCard);
        addHistory(currentCard);
        currentCard = nextCard;

        // Only a strictly higher card wins, so a tie loses: from a 7 the multiplier is 0.96 /
        // (6/12) = 1.92, and a following 7 gives BUST.
        if (nextVal > currentVal) {
            // Multipliers compound and are rounded to 2 decimals at each step. For example, 1.01 ×
            // 1.92 = 1.9392 gives 1.94, and 1.0 × 2.30 gives 2.30 as shown.
            currentMultiplier = Math.round(currentMultiplier * mult * 100.0) / 100.0;
            // Multiplicador aumentado - sonido de acierto
            if (player.m_9236_() != null) {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.2F);
            }
        } else {
            // The stake was already taken at start, so a bust only ends the round;
            // currentMultiplier keeps its value and is still sent by syncToClient.
            state = State.BUST;
            // Fallo - sonido de derrota
            if (player.m_9236_() != null) {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 1.2F);
            }
        }
        syncToClient(player);
    }

    public void guessLower(ServerPlayer player) {
        if (state != State.ACTIVE || currentCard == null) return;
        int currentVal = HiLoLogic.getCardValue(currentCard);
        double mult = HiLoLogic.getLowerMultiplier(currentVal);
        // On an Ace the lower multiplier is 0.0, so the call returns before drawing.
        if (mult <= 0.0) return; // Adivinar abajo de un 1

        Card nextCard = drawCard();
        int nextVal = HiLoLogic.getCardValue(nextCard);
        addHistory(currentCard);
        currentCard = nextCard;

        // A tie also loses here; from a 4 the multiplier is 0.96 / (3/12) = 3.84 and only values 1
        // to 3 win.
        if (nextVal < currentVal) {
            currentMultiplier = Math.round(currentMultiplier * mult * 100.0) / 100.0;
            // Multiplicador aumentado - sonido de acierto
            if (player.m_9236_() != null) {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.2F);
            }
        } else {
            state = State.BUST;
            // Fallo - sonido de derrota
            if (player.m_9236_() != null) {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 1.2F);
            }
        }
        syncToClient(player);
    }

    public void cashOut(ServerPlayer player) {
        // The multiplier passes 1.0 only after a correct guess, so a round cannot be cashed out
        // before its first win.
        if (state != State.ACTIVE || currentMultiplier <= 1.0) return;
        // The payout is rounded to cents. For example, a bet of 10 at 1.93 pays 19.3.
        double totalWin = Math.round(betAmount * currentMultiplier * 100.0) / 100.0;
        double currentCredits = PlayerCredits.get(player);

        PlayerCredits.set(player, currentCredits + totalWin);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits + totalWin));

        lastWinAmount = totalWin;
        state = State.WON_CASHOUT;
        // Sonido de cobro
        if (player.m_9236_() != null) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        syncToClient(player);
    }

    public void skip(ServerPlayer player) {
        if (state != State.ACTIVE || skipUsed) return;
        skipUsed = true;
        
        // Saltar: genera una nueva carta sin cambiar el multiplicador actual
        currentCard = drawCard();
        
        // Sonido de interacción
        if (player.m_9236_() != null) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11713_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        syncToClient(player);
    }

    /** Reembolso de seguridad: devuelve la apuesta si la sesión termina de forma inesperada. */
    public void emergencyRefund(ServerPlayer player) {
        // Only a running round with a stake is refunded, and only the stake, not the accumulated
        // multiplier; setting IDLE makes a second call do nothing.
        if (state != State.ACTIVE || betAmount <= 0) return;
        double currentCredits = PlayerCredits.get(player);
        PlayerCredits.set(player, currentCredits + betAmount);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits + betAmount));
        state = State.IDLE;
    }

    // =========================================================================
    //  Auxiliares
    // =========================================================================

    private Card drawCard() {
        // A round can run past 52 draws; the deck is then rebuilt as a full shuffled 52 cards, so
        // cards already seen can appear again.
        if (deck.isEmpty()) {
            deck.addAll(HiLoLogic.generateDeck());
            HiLoLogic.shuffleDeck(deck, random);
        }
        return deck.remove(deck.size() - 1);
    }

    private void addHistory(Card card) {
        history.add(card);
        // Keeps only the eight most recently replaced cards by dropping the oldest.
        if (history.size() > 8) history.remove(0);
    }

    public void syncToClient(ServerPlayer player) {
        double higherMult = 0.0;
        double lowerMult  = 0.0;
        // Outside ACTIVE both multipliers are sent as 0.0, and in ACTIVE a King or Ace sends 0.0
        // for the impossible direction.
        if (currentCard != null && state == State.ACTIVE) {
            int val = HiLoLogic.getCardValue(currentCard);
            higherMult = HiLoLogic.getHigherMultiplier(val);
            lowerMult  = HiLoLogic.getLowerMultiplier(val);
        }

        // A missing card is sent as -1 for suit and rank, the two history arrays are parallel with
        // the same index meaning the same card, and the skip flag is sent as still available.
        PacketSyncHiLoState packet = new PacketSyncHiLoState(
                state.ordinal(), betAmount, currentMultiplier, higherMult, lowerMult,
                currentCard != null ? currentCard.suit().ordinal() : -1,
                currentCard != null ? currentCard.rank().ordinal() : -1,
                encodeHistorySuits(), encodeHistoryRanks(),
                !skipUsed, lastWinAmount);
        ModNetwork.sendToPlayer(player, packet);
    }

    private int[] encodeHistorySuits() {
        int[] suits = new int[history.size()];
        for (int i = 0; i < history.size(); i++) suits[i] = history.get(i).suit().ordinal();
        return suits;
    }

    private int[] encodeHistoryRanks() {
        int[] ranks = new int[history.size()];
        for (int i = 0; i < history.size(); i++) ranks[i] = history.get(i).rank().ordinal();
        return ranks;
    }
}
