/*
 * Sets up the mod's single Forge SimpleChannel and gives the rest of the code small helpers that
 * send messages through it. register() binds each message class to a numeric id, to its encode
 * method, to its FriendlyByteBuf constructor as the decoder and to its handle method, so it has to
 * run before any message is sent or received. Client and server both build the channel from the
 * same PROTOCOL_VERSION and the same registration order, and the two sides can only talk when both
 * of these match. The send helpers only pick a PacketDistributor target and hand the message to
 * INSTANCE.
 */
package com.daldenex.tragamonedas.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Every member is static, and every helper below sends through the one channel object in INSTANCE,
 * created when the class is first loaded.
 */
public class ModNetwork {
    /**
     * Each side advertises this string during the handshake. Both acceptance checks below compare
     * it with equals, so a client and a server built with different values (say "1" and "2")
     * refuse each other. Changing it is the way to keep old and new builds apart after a packet
     * layout or the id order in register() changes.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel is named minebet:main, and both sides must use this exact namespace and path.
     * The second argument supplies this side's version, the third decides which server versions a
     * client accepts, and the fourth decides which client versions a server accepts. Both checks
     * use exact string equality, so a peer that reports any other value is rejected, including the
     * marker Forge passes when the peer has no such channel.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("minebet", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Must run on both the client and the server before any traffic, because decoding an incoming
     * message needs the id-to-class mapping built here.
     */
    public static void register() {
        // Ids come from this counter in call order, so each line's position is its wire id: the
        // first registration gets 0 and the sixty-fourth gets 63. Inserting, removing or
        // reordering a line shifts the id of every line after it, so both sides must be built from
        // the same list.
        int id = 0;
        // Each registration uses the class's encode as the encoder and its FriendlyByteBuf
        // constructor as the decoder, so encode must write fields in exactly the order that
        // constructor reads them. consumerMainThread makes Forge call handle on the main game
        // thread instead of the network thread, so handlers can work with world and player state.
        INSTANCE.messageBuilder(C2SAddUpdateCurrencyPacket.class, id++).encoder(C2SAddUpdateCurrencyPacket::encode).decoder(C2SAddUpdateCurrencyPacket::new).consumerMainThread(C2SAddUpdateCurrencyPacket::handle).add();
        // The list is sorted alphabetically by simple class name. Adding a new class in its
        // alphabetical place therefore changes the ids of every class that sorts after it.
        INSTANCE.messageBuilder(C2SDeleteCurrencyPacket.class, id++).encoder(C2SDeleteCurrencyPacket::encode).decoder(C2SDeleteCurrencyPacket::new).consumerMainThread(C2SDeleteCurrencyPacket::handle).add();
        INSTANCE.messageBuilder(C2SUpdateGameRulePacket.class, id++).encoder(C2SUpdateGameRulePacket::encode).decoder(C2SUpdateGameRulePacket::new).consumerMainThread(C2SUpdateGameRulePacket::handle).add();
        INSTANCE.messageBuilder(ClientboundConnect4SyncPacket.class, id++).encoder(ClientboundConnect4SyncPacket::encode).decoder(ClientboundConnect4SyncPacket::new).consumerMainThread(ClientboundConnect4SyncPacket::handle).add();
        INSTANCE.messageBuilder(ClientboundPoolSyncPacket.class, id++).encoder(ClientboundPoolSyncPacket::encode).decoder(ClientboundPoolSyncPacket::new).consumerMainThread(ClientboundPoolSyncPacket::handle).add();
        // PacketArcaneDuelAction is the sixth registration and travels as id 5;
        // PacketBlackjackAction on the next line gets id 6.
        INSTANCE.messageBuilder(PacketArcaneDuelAction.class, id++).encoder(PacketArcaneDuelAction::encode).decoder(PacketArcaneDuelAction::new).consumerMainThread(PacketArcaneDuelAction::handle).add();
        INSTANCE.messageBuilder(PacketBlackjackAction.class, id++).encoder(PacketBlackjackAction::encode).decoder(PacketBlackjackAction::new).consumerMainThread(PacketBlackjackAction::handle).add();
        INSTANCE.messageBuilder(PacketBlackjackBet.class, id++).encoder(PacketBlackjackBet::encode).decoder(PacketBlackjackBet::new).consumerMainThread(PacketBlackjackBet::handle).add();
        INSTANCE.messageBuilder(PacketBlackjackJoinSeat.class, id++).encoder(PacketBlackjackJoinSeat::encode).decoder(PacketBlackjackJoinSeat::new).consumerMainThread(PacketBlackjackJoinSeat::handle).add();
        INSTANCE.messageBuilder(PacketCashOutCrash.class, id++).encoder(PacketCashOutCrash::encode).decoder(PacketCashOutCrash::new).consumerMainThread(PacketCashOutCrash::handle).add();
        INSTANCE.messageBuilder(PacketChangeTerminalState.class, id++).encoder(PacketChangeTerminalState::encode).decoder(PacketChangeTerminalState::new).consumerMainThread(PacketChangeTerminalState::handle).add();
        INSTANCE.messageBuilder(PacketChessAction.class, id++).encoder(PacketChessAction::encode).decoder(PacketChessAction::new).consumerMainThread(PacketChessAction::handle).add();
        INSTANCE.messageBuilder(PacketChessMove.class, id++).encoder(PacketChessMove::encode).decoder(PacketChessMove::new).consumerMainThread(PacketChessMove::handle).add();
        INSTANCE.messageBuilder(PacketChessSync.class, id++).encoder(PacketChessSync::encode).decoder(PacketChessSync::new).consumerMainThread(PacketChessSync::handle).add();
        INSTANCE.messageBuilder(PacketClaimSlotsWin.class, id++).encoder(PacketClaimSlotsWin::encode).decoder(PacketClaimSlotsWin::new).consumerMainThread(PacketClaimSlotsWin::handle).add();
        INSTANCE.messageBuilder(PacketClearRouletteBets.class, id++).encoder(PacketClearRouletteBets::encode).decoder(PacketClearRouletteBets::new).consumerMainThread(PacketClearRouletteBets::handle).add();
        INSTANCE.messageBuilder(PacketFlipMinesTile.class, id++).encoder(PacketFlipMinesTile::encode).decoder(PacketFlipMinesTile::new).consumerMainThread(PacketFlipMinesTile::handle).add();
        INSTANCE.messageBuilder(PacketHiLoAction.class, id++).encoder(PacketHiLoAction::encode).decoder(PacketHiLoAction::new).consumerMainThread(PacketHiLoAction::handle).add();
        INSTANCE.messageBuilder(PacketPlaceHorseBet.class, id++).encoder(PacketPlaceHorseBet::encode).decoder(PacketPlaceHorseBet::new).consumerMainThread(PacketPlaceHorseBet::handle).add();
        INSTANCE.messageBuilder(PacketPlaceRouletteBet.class, id++).encoder(PacketPlaceRouletteBet::encode).decoder(PacketPlaceRouletteBet::new).consumerMainThread(PacketPlaceRouletteBet::handle).add();
        INSTANCE.messageBuilder(PacketPlinkoDrop.class, id++).encoder(PacketPlinkoDrop::encode).decoder(PacketPlinkoDrop::new).consumerMainThread(PacketPlinkoDrop::handle).add();
        INSTANCE.messageBuilder(PacketPlinkoSpawn.class, id++).encoder(PacketPlinkoSpawn::encode).decoder(PacketPlinkoSpawn::new).consumerMainThread(PacketPlinkoSpawn::handle).add();
        INSTANCE.messageBuilder(PacketPvPInteraction.class, id++).encoder(PacketPvPInteraction::encode).decoder(PacketPvPInteraction::new).consumerMainThread(PacketPvPInteraction::handle).add();
        INSTANCE.messageBuilder(PacketStartChicken.class, id++).encoder(PacketStartChicken::encode).decoder(PacketStartChicken::new).consumerMainThread(PacketStartChicken::handle).add();
        INSTANCE.messageBuilder(PacketStartCrash.class, id++).encoder(PacketStartCrash::encode).decoder(PacketStartCrash::new).consumerMainThread(PacketStartCrash::handle).add();
        INSTANCE.messageBuilder(PacketStartHorseRace.class, id++).encoder(PacketStartHorseRace::encode).decoder(PacketStartHorseRace::new).consumerMainThread(PacketStartHorseRace::handle).add();
        INSTANCE.messageBuilder(PacketStartHorseRaceAnimation.class, id++).encoder(PacketStartHorseRaceAnimation::encode).decoder(PacketStartHorseRaceAnimation::new).consumerMainThread(PacketStartHorseRaceAnimation::handle).add();
        INSTANCE.messageBuilder(PacketStartMinesGame.class, id++).encoder(PacketStartMinesGame::encode).decoder(PacketStartMinesGame::new).consumerMainThread(PacketStartMinesGame::handle).add();
        INSTANCE.messageBuilder(PacketStartSlots5x3.class, id++).encoder(PacketStartSlots5x3::encode).decoder(PacketStartSlots5x3::new).consumerMainThread(PacketStartSlots5x3::handle).add();
        INSTANCE.messageBuilder(PacketStartSweetBonanza.class, id++).encoder(PacketStartSweetBonanza::encode).decoder(PacketStartSweetBonanza::new).consumerMainThread(PacketStartSweetBonanza::handle).add();
        INSTANCE.messageBuilder(PacketStepChicken.class, id++).encoder(PacketStepChicken::encode).decoder(PacketStepChicken::new).consumerMainThread(PacketStepChicken::handle).add();
        INSTANCE.messageBuilder(PacketSweetBonanzaResult.class, id++).encoder(PacketSweetBonanzaResult::encode).decoder(PacketSweetBonanzaResult::new).consumerMainThread(PacketSweetBonanzaResult::handle).add();
        INSTANCE.messageBuilder(PacketSyncArcaneDuelState.class, id++).encoder(PacketSyncArcaneDuelState::encode).decoder(PacketSyncArcaneDuelState::new).consumerMainThread(PacketSyncArcaneDuelState::handle).add();
        INSTANCE.messageBuilder(PacketSyncBlackjackState.class, id++).encoder(PacketSyncBlackjackState::encode).decoder(PacketSyncBlackjackState::new).consumerMainThread(PacketSyncBlackjackState::handle).add();
        INSTANCE.messageBuilder(PacketSyncChickenState.class, id++).encoder(PacketSyncChickenState::encode).decoder(PacketSyncChickenState::new).consumerMainThread(PacketSyncChickenState::handle).add();
        INSTANCE.messageBuilder(PacketSyncCrashState.class, id++).encoder(PacketSyncCrashState::encode).decoder(PacketSyncCrashState::new).consumerMainThread(PacketSyncCrashState::handle).add();
        INSTANCE.messageBuilder(PacketSyncHiLoState.class, id++).encoder(PacketSyncHiLoState::encode).decoder(PacketSyncHiLoState::new).consumerMainThread(PacketSyncHiLoState::handle).add();
        INSTANCE.messageBuilder(PacketSyncHorseRaceState.class, id++).encoder(PacketSyncHorseRaceState::encode).decoder(PacketSyncHorseRaceState::new).consumerMainThread(PacketSyncHorseRaceState::handle).add();
        INSTANCE.messageBuilder(PacketSyncMinesState.class, id++).encoder(PacketSyncMinesState::encode).decoder(PacketSyncMinesState::new).consumerMainThread(PacketSyncMinesState::handle).add();
        INSTANCE.messageBuilder(PacketSyncPvPState.class, id++).encoder(PacketSyncPvPState::encode).decoder(PacketSyncPvPState::new).consumerMainThread(PacketSyncPvPState::handle).add();
        INSTANCE.messageBuilder(PacketSyncRouletteState.class, id++).encoder(PacketSyncRouletteState::encode).decoder(PacketSyncRouletteState::new).consumerMainThread(PacketSyncRouletteState::handle).add();
        INSTANCE.messageBuilder(PacketSyncSlots5x3State.class, id++).encoder(PacketSyncSlots5x3State::encode).decoder(PacketSyncSlots5x3State::new).consumerMainThread(PacketSyncSlots5x3State::handle).add();
        INSTANCE.messageBuilder(PacketSyncTexasHoleCards.class, id++).encoder(PacketSyncTexasHoleCards::encode).decoder(PacketSyncTexasHoleCards::new).consumerMainThread(PacketSyncTexasHoleCards::handle).add();
        INSTANCE.messageBuilder(PacketSyncTexasState.class, id++).encoder(PacketSyncTexasState::encode).decoder(PacketSyncTexasState::new).consumerMainThread(PacketSyncTexasState::handle).add();
        INSTANCE.messageBuilder(PacketSyncThreeCardState.class, id++).encoder(PacketSyncThreeCardState::encode).decoder(PacketSyncThreeCardState::new).consumerMainThread(PacketSyncThreeCardState::handle).add();
        INSTANCE.messageBuilder(PacketTakeMinesWin.class, id++).encoder(PacketTakeMinesWin::encode).decoder(PacketTakeMinesWin::new).consumerMainThread(PacketTakeMinesWin::handle).add();
        INSTANCE.messageBuilder(PacketTakeWinChicken.class, id++).encoder(PacketTakeWinChicken::encode).decoder(PacketTakeWinChicken::new).consumerMainThread(PacketTakeWinChicken::handle).add();
        INSTANCE.messageBuilder(PacketTexasAction.class, id++).encoder(PacketTexasAction::encode).decoder(PacketTexasAction::new).consumerMainThread(PacketTexasAction::handle).add();
        INSTANCE.messageBuilder(PacketTexasJoinSeat.class, id++).encoder(PacketTexasJoinSeat::encode).decoder(PacketTexasJoinSeat::new).consumerMainThread(PacketTexasJoinSeat::handle).add();
        INSTANCE.messageBuilder(PacketThreeCardAction.class, id++).encoder(PacketThreeCardAction::encode).decoder(PacketThreeCardAction::new).consumerMainThread(PacketThreeCardAction::handle).add();
        INSTANCE.messageBuilder(PacketThreeCardBet.class, id++).encoder(PacketThreeCardBet::encode).decoder(PacketThreeCardBet::new).consumerMainThread(PacketThreeCardBet::handle).add();
        INSTANCE.messageBuilder(PacketThreeCardJoinSeat.class, id++).encoder(PacketThreeCardJoinSeat::encode).decoder(PacketThreeCardJoinSeat::new).consumerMainThread(PacketThreeCardJoinSeat::handle).add();
        INSTANCE.messageBuilder(S2CSyncTerminalConfigPacket.class, id++).encoder(S2CSyncTerminalConfigPacket::encode).decoder(S2CSyncTerminalConfigPacket::new).consumerMainThread(S2CSyncTerminalConfigPacket::handle).add();
        INSTANCE.messageBuilder(SaveCoinPacket.class, id++).encoder(SaveCoinPacket::encode).decoder(SaveCoinPacket::new).consumerMainThread(SaveCoinPacket::handle).add();
        INSTANCE.messageBuilder(ServerboundConnect4ActionPacket.class, id++).encoder(ServerboundConnect4ActionPacket::encode).decoder(ServerboundConnect4ActionPacket::new).consumerMainThread(ServerboundConnect4ActionPacket::handle).add();
        INSTANCE.messageBuilder(ServerboundPoolActionPacket.class, id++).encoder(ServerboundPoolActionPacket::encode).decoder(ServerboundPoolActionPacket::new).consumerMainThread(ServerboundPoolActionPacket::handle).add();
        INSTANCE.messageBuilder(ServerboundPoolAimPacket.class, id++).encoder(ServerboundPoolAimPacket::encode).decoder(ServerboundPoolAimPacket::new).consumerMainThread(ServerboundPoolAimPacket::handle).add();
        INSTANCE.messageBuilder(ServerboundPoolPlaceBallPacket.class, id++).encoder(ServerboundPoolPlaceBallPacket::encode).decoder(ServerboundPoolPlaceBallPacket::new).consumerMainThread(ServerboundPoolPlaceBallPacket::handle).add();
        INSTANCE.messageBuilder(ServerboundPoolResetPacket.class, id++).encoder(ServerboundPoolResetPacket::encode).decoder(ServerboundPoolResetPacket::new).consumerMainThread(ServerboundPoolResetPacket::handle).add();
        INSTANCE.messageBuilder(ServerboundPoolShotPacket.class, id++).encoder(ServerboundPoolShotPacket::encode).decoder(ServerboundPoolShotPacket::new).consumerMainThread(ServerboundPoolShotPacket::handle).add();
        INSTANCE.messageBuilder(SlotMachineConfigPacket.class, id++).encoder(SlotMachineConfigPacket::encode).decoder(SlotMachineConfigPacket::new).consumerMainThread(SlotMachineConfigPacket::handle).add();
        INSTANCE.messageBuilder(SlotMachineWithdrawPacket.class, id++).encoder(SlotMachineWithdrawPacket::encode).decoder(SlotMachineWithdrawPacket::new).consumerMainThread(SlotMachineWithdrawPacket::handle).add();
        INSTANCE.messageBuilder(SyncCreditsPacket.class, id++).encoder(SyncCreditsPacket::encode).decoder(SyncCreditsPacket::new).consumerMainThread(SyncCreditsPacket::handle).add();
        // This is the last of the sixty-four registrations and takes id 63. A line appended after
        // it would take 64 and leave every existing id unchanged.
        INSTANCE.messageBuilder(TerminalCashOutPacket.class, id++).encoder(TerminalCashOutPacket::encode).decoder(TerminalCashOutPacket::new).consumerMainThread(TerminalCashOutPacket::handle).add();
    }

    /**
     * Sends from the client to the server; it belongs on the logical client, since
     * SimpleChannel.sendToServer goes out over the client's own connection.
     */
    public static void sendToServer(Object msg) {
        INSTANCE.sendToServer(msg);
    }

    /**
     * Delivers to a single player's connection. A null player is skipped silently, so the caller
     * gets neither an error nor a delivery.
     */
    public static void sendToPlayer(ServerPlayer player, Object msg) {
        if (player != null) {
            // PLAYER.with takes a supplier, so the player is captured in a lambda instead of being
            // passed directly.
            INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), msg);
        }
    }

    /**
     * Delivers to every player whose client is tracking the given chunk; a null chunk sends
     * nothing.
     */
    public static void sendToTrackingChunk(LevelChunk chunk, Object msg) {
        if (chunk != null) {
            INSTANCE.send(PacketDistributor.TRACKING_CHUNK.with(() -> chunk), msg);
        }
    }

    /**
     * Broadcasts to every player connected to the server. noArg() is used because the ALL target
     * takes no parameter.
     */
    public static void sendToAll(Object msg) {
        INSTANCE.send(PacketDistributor.ALL.noArg(), msg);
    }
}
