/*
 * Runs one 8-ball pool table on the server: it holds the balls, mode, turn, bet and message state,
 * moves them forward each tick, and sends a full snapshot to clients after each change. Client
 * input arrives through handleAction, applyShot, placeCueBall and setAimAngle. A shot gives the
 * cue ball a velocity and switches to BALLS_ROLLING; serverTick then steps PoolPhysicsEngine while
 * its callbacks record first contact and pocketed balls, and when motion ends evaluateShotTurn
 * applies the rules to keep the turn, pass it, grant ball in hand or call endGame. In PvP, stakes
 * are taken from PlayerCredits when a room is created or joined, and endGame pays the pot, after
 * house edge, to the winner. The VS_AI opponent plays player 2's turns from serverTick using
 * PoolAIEngine.
 */
package com.daldenex.tragamonedas.minigames.pool;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ClientboundPoolSyncPacket;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.ServerboundPoolActionPacket;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * One table session, bound either to a terminal block entity or to a player using a portable
 * terminal; that owner decides which level and position syncAll and getLevel use.
 */
public class PoolGameSession {

    /**
     * Clients receive the ordinal, and ACTION_SET_MODE picks a mode by index, so the declaration
     * order is part of the protocol.
     */
    public enum GameMode {
        PRACTICE,
        VS_AI,
        PVP
    }

    /**
     * The ordinal is sent in every sync packet, so reordering these constants changes what clients
     * decode.
     */
    public enum GameState {
        IDLE,         // Waiting to start game (showing mode selector)
        WAITING_PVP,  // Room created, waiting for Player 2
        AIMING,       // Player aims shot and charges power
        BALLS_ROLLING,// Physics simulation running
        BALL_IN_HAND, // Cue ball potted or foul committed, player drags ball
        GAME_OVER     // Win/Loss screen displayed
    }

    /**
     * Replaced wholesale by createRack on each reset; the cue ball is the entry with id 0.
     */
    public List<PoolBallData> balls = new ArrayList<>();
    public GameMode gameMode = GameMode.PRACTICE;
    public GameState state = GameState.IDLE;
    public int aiDifficulty = 1; // 0=Easy, 1=Medium, 2=Hard
    /**
     * Flips on a foul or a shot with no legal pot, and selects which UUID and group apply to the
     * current shot.
     */
    public int activePlayer = 1; // 1 or 2

    // Players System
    public UUID player1UUID = null;
    public String player1Name = "";
    public UUID player2UUID = null;
    public String player2Name = "";
    /**
     * Each player's stake; pot holds the total, which is twice the stake once an opponent joins
     * and is zeroed when endGame pays it.
     */
    public double betAmount = 0.0;
    public double pot = 0.0;

    // Assigned player groups: 0=Open, 1=Solid, 2=Stripe
    public int player1Group = 0;
    public int player2Group = 0;

    public String foulMessage = "";
    /**
     * 600 ticks at 20 ticks per second is 30 seconds; it counts down only outside PRACTICE, in
     * AIMING and BALL_IN_HAND.
     */
    public int shotTimer = 600; // 30 seconds in ticks
    /**
     * Radians, read by cos and sin in applyShotInternal.
     */
    public float currentAimAngle = 0.0f;
    /**
     * Fraction of maximum shot speed, in the same 0.05 to 1 range applyShotInternal clamps to.
     */
    public float currentPower = 0.5f;

    // Internal AI timer to model "thinking" and visually show ghost guidelines
    private int aiThinkTimer = 0;
    /**
     * Null means the AI has not planned yet; non-null means it is counting down aiThinkTimer
     * before shooting.
     */
    private PoolAIEngine.AIShotDecision pendingAiShot = null;

    // Shot History/Tracking for rules
    private PoolBallData firstBallContact = null;
    private boolean anyCushionHit = false;
    /**
     * Balls pocketed during the current shot, in pocket order; cleared when the next shot starts.
     */
    private final List<PoolBallData> pottedThisShot = new ArrayList<>();

    private final CasinoTerminalBlockEntity blockEntity;
    /**
     * Used only when there is no block entity, to find the level and the position placed in sync
     * packets.
     */
    private final Player portablePlayer;

    public PoolGameSession(CasinoTerminalBlockEntity blockEntity) {
        this(blockEntity, null);
    }

    public PoolGameSession(CasinoTerminalBlockEntity blockEntity, Player player) {
        this.blockEntity = blockEntity;
        this.portablePlayer = player;
        this.balls = PoolPhysicsEngine.createRack();
        this.state = GameState.IDLE;
    }

    /**
     * Re-racks and clears turn, groups, aim and AI state, but leaves mode, players, bet and pot
     * alone. Callers set state to AIMING or WAITING_PVP first, because an IDLE state is kept as
     * IDLE.
     */
    public void resetGame() {
        this.balls = PoolPhysicsEngine.createRack();
        if (state != GameState.IDLE) {
            this.state = (gameMode == GameMode.PVP && player2UUID == null) ? GameState.WAITING_PVP : GameState.AIMING;
        }
        this.activePlayer = 1;
        this.player1Group = 0;
        this.player2Group = 0;
        // Reads the state just chosen, so only an open PvP room gets text; a bet of 25.0 formats
        // as "$25" through "%.0f".
        this.foulMessage = (state != GameState.IDLE && gameMode == GameMode.PVP && player2UUID == null) ? "Room created ($" + String.format(Locale.US, "%.0f", betAmount) + "). Waiting for opponent..." : "";
        this.shotTimer = 600;
        this.currentAimAngle = 0.0f;
        this.currentPower = 0.5f;
        this.pendingAiShot = null;
        this.aiThinkTimer = 0;
        syncAll();
    }

    /**
     * The level argument is not used; all work happens in serverTick.
     */
    public void tick(Level level) {
        serverTick();
    }

    /**
     * Counts physics steps of the current roll; reset when a shot starts and when the roll ends.
     */
    private int rollingTicks = 0;

    /**
     * Advances the session one tick, with separate handling for rolling, aiming and ball-in-hand
     * states; IDLE, WAITING_PVP and GAME_OVER do nothing.
     */
    public void serverTick() {
        if (state == GameState.BALLS_ROLLING) {
            rollingTicks++;
            // Step physics
            boolean moving = PoolPhysicsEngine.updatePhysics(balls, new PoolPhysicsEngine.CollisionListener() {
                @Override
                public void onBallCollision(PoolBallData b1, PoolBallData b2, float speed) {
                    // The null guard keeps only the earliest cue contact, and collisions between
                    // two object balls are ignored.
                    if (b1.id == 0 && firstBallContact == null) {
                        firstBallContact = b2;
                    } else if (b2.id == 0 && firstBallContact == null) {
                        firstBallContact = b1;
                    }
                }

                @Override
                public void onCushion(PoolBallData b) {
                    anyCushionHit = true;
                }

                @Override
                public void onPocket(PoolBallData b) {
                    pottedThisShot.add(b);
                }
            });

            // Sync at 20 updates per sec for visual rolling paths
            if (moving && rollingTicks < 120) { // Timeout of 6s to guarantee stop
                syncAll();
            } else {
                // Stop all remaining balls
                for (PoolBallData b : balls) {
                    b.vx = 0.0f;
                    b.vy = 0.0f;
                }
                rollingTicks = 0;
                evaluateShotTurn();
            }
        } else if (state == GameState.AIMING) {
            // AI shot design logic
            if (gameMode == GameMode.VS_AI && activePlayer == 2) {
                if (pendingAiShot == null) {
                    // Start thinking
                    pendingAiShot = PoolAIEngine.calculateBestShot(balls, player2Group, aiDifficulty);
                    aiThinkTimer = 20; // 1 sec to plan shot
                } else {
                    aiThinkTimer--;
                    // While thinking, show the planned aim angle and power on the cue
                    currentAimAngle = pendingAiShot.angle;
                    currentPower = pendingAiShot.power;
                    
                    if (aiThinkTimer <= 0) {
                        applyShotInternal(pendingAiShot.power);
                        pendingAiShot = null;
                    }
                }
                // Synced every AI tick so clients can watch the cue settle on the planned angle
                // and power.
                syncAll();
            } else {
                // Human aiming cooldown (30s timeout)
                if (gameMode != GameMode.PRACTICE && shotTimer > 0) {
                    shotTimer--;
                    if (shotTimer == 0) {
                        applyFoul("Foul: Shot timeout! Ball in hand.");
                    }
                }
            }
        } else if (state == GameState.BALL_IN_HAND) {
            // Drag placement timer or AI auto ball placement
            if (gameMode == GameMode.VS_AI && activePlayer == 2) {
                // AI auto places ball in hand at a fixed spot
                aiThinkTimer--;
                if (aiThinkTimer <= 0) {
                    PoolBallData cue = getCueBall();
                    // With no cue ball, the state stays BALL_IN_HAND and placement is retried on
                    // the next tick.
                    if (cue != null) {
                        // Place on baulk line near center
                        float placeX = 68.0f;
                        float placeY = 102.0f;
                        
                        // Find open spot along placeX
                        if (!PoolPhysicsEngine.isPlacementValid(placeX, placeY, balls)) {
                            for (float y = 50.0f; y <= 150.0f; y += 15.0f) {
                                if (PoolPhysicsEngine.isPlacementValid(68.0f, y, balls)) {
                                    placeY = y;
                                    break;
                                }
                            }
                        }
                        
                        cue.x = placeX;
                        cue.y = placeY;
                        cue.vx = 0;
                        cue.vy = 0;
                        cue.potted = false;
                        cue.scale = 1.0f;
                        
                        state = GameState.AIMING;
                        shotTimer = 600;
                        foulMessage = "";
                        syncAll();
                    }
                }
            } else {
                if (gameMode != GameMode.PRACTICE && shotTimer > 0) {
                    shotTimer--;
                    if (shotTimer == 0) {
                        applyFoul("Foul: Placement timeout! Ball in hand.");
                    }
                }
            }
        }
    }

    // Handle networked actions from clients
    public void handleAction(Player player, int actionId, int intParam, double doubleParam) {
        // Dispatches one client action by id; unknown ids do nothing.
        if (actionId == ServerboundPoolActionPacket.ACTION_SET_MODE) { // Game Start (Menu mode references)
            // While a PvP room or match is live, only its two players may switch modes; IDLE and
            // GAME_OVER tables are open to anyone.
            if (gameMode == GameMode.PVP && (state == GameState.WAITING_PVP || state == GameState.AIMING || state == GameState.BALLS_ROLLING || state == GameState.BALL_IN_HAND) && !isParticipant(player)) {
                return;
            }
            // Clamps the index into range: 7 picks PVP (the last mode) and -1 picks PRACTICE.
            this.gameMode = GameMode.values()[Math.max(0, Math.min(GameMode.values().length - 1, intParam))];
            // Choosing PVP here sets no players or bet, so resetGame moves to WAITING_PVP when no
            // second player is recorded.
            if (gameMode == GameMode.PRACTICE) {
                this.player1UUID = player.m_20148_();
                this.player1Name = player.m_7755_().getString();
                this.player2UUID = null;
                this.player2Name = "Practice";
                this.betAmount = 0.0;
                this.pot = 0.0;
            } else if (gameMode == GameMode.VS_AI) {
                this.player1UUID = player.m_20148_();
                this.player1Name = player.m_7755_().getString();
                this.player2UUID = null;
                this.player2Name = "Bot (" + (aiDifficulty == PoolAIEngine.DIFFICULTY_EASY ? "Easy" : (aiDifficulty == PoolAIEngine.DIFFICULTY_MEDIUM ? "Med" : "Hard")) + ")";
                this.betAmount = 0.0;
                this.pot = 0.0;
            }
            // State must leave IDLE before resetGame, otherwise resetGame would keep the mode
            // selector shown.
            this.state = GameState.AIMING;
            resetGame();
        } else if (actionId == ServerboundPoolActionPacket.ACTION_SET_DIFFICULTY) { // Select AI Difficulty
            // Clamps to the engine's easy..hard constants; the bot name is rebuilt so clients see
            // the new level.
            this.aiDifficulty = Math.max(PoolAIEngine.DIFFICULTY_EASY, Math.min(PoolAIEngine.DIFFICULTY_HARD, intParam));
            if (gameMode == GameMode.VS_AI) {
                this.player2Name = "Bot (" + (aiDifficulty == PoolAIEngine.DIFFICULTY_EASY ? "Easy" : (aiDifficulty == PoolAIEngine.DIFFICULTY_MEDIUM ? "Med" : "Hard")) + ")";
            }
            syncAll();
        } else if (actionId == ServerboundPoolActionPacket.ACTION_CREATE_PVP) { // Create PvP Room
            // Blocks a new room only while a PvP room or match is live; a practice or AI game can
            // be replaced by one.
            if (gameMode == GameMode.PVP && state != GameState.IDLE && state != GameState.GAME_OVER) {
                return;
            }
            // The minimum stake is 10, so a request for 3 creates a 10-credit room.
            double bet = Math.max(10.0, doubleParam);
            double userCredits = PlayerCredits.get(player);
            // With too few credits nothing changes and nothing is synced.
            if (userCredits >= bet) {
                PlayerCredits.set(player, userCredits - bet);
                if (player instanceof ServerPlayer sp) {
                    ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(userCredits - bet));
                }
                this.gameMode = GameMode.PVP;
                this.player1UUID = player.m_20148_();
                this.player1Name = player.m_7755_().getString();
                this.player2UUID = null;
                this.player2Name = "Waiting Opponent...";
                this.betAmount = bet;
                this.pot = bet;
                this.state = GameState.WAITING_PVP;
                // WAITING_PVP set just before is kept by resetGame, since player2UUID is null.
                resetGame();
            }
        } else if (actionId == ServerboundPoolActionPacket.ACTION_JOIN_PVP) { // Join PvP Room
            // Joining requires an open PvP room with no second player, and the creator cannot join
            // their own room.
            if (gameMode == GameMode.PVP && state == GameState.WAITING_PVP && player2UUID == null && !player.m_20148_().equals(player1UUID)) {
                double userCredits = PlayerCredits.get(player);
                if (userCredits >= betAmount) {
                    PlayerCredits.set(player, userCredits - betAmount);
                    if (player instanceof ServerPlayer sp) {
                        ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(userCredits - betAmount));
                    }
                    this.player2UUID = player.m_20148_();
                    this.player2Name = player.m_7755_().getString();
                    // Both stakes are now held; a 25-credit room makes a pot of 50.
                    this.pot = betAmount * 2.0;
                    this.state = GameState.AIMING;
                    // No re-rack here; the rack made when the room was created is used for the
                    // break.
                    this.activePlayer = 1; // P1 breaks
                    this.foulMessage = "PvP Match Started! " + player1Name + " breaks.";
                    syncAll();
                }
            }
        } else if (actionId == ServerboundPoolActionPacket.ACTION_CANCEL_PVP) { // Cancel Room (Creator refunds)
            // Only the creator may cancel, and only before an opponent joins; the stake is
            // returned in full.
            if (gameMode == GameMode.PVP && state == GameState.WAITING_PVP && player.m_20148_().equals(player1UUID)) {
                double userCredits = PlayerCredits.get(player);
                PlayerCredits.set(player, userCredits + betAmount);
                if (player instanceof ServerPlayer sp) {
                    ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(userCredits + betAmount));
                }
                this.gameMode = GameMode.PRACTICE;
                this.player1UUID = null;
                this.player1Name = "";
                this.player2UUID = null;
                this.player2Name = "";
                this.betAmount = 0.0;
                this.pot = 0.0;
                this.state = GameState.IDLE;
                this.balls = PoolPhysicsEngine.createRack();
                this.foulMessage = "";
                syncAll();
            }
        } else if (actionId == ServerboundPoolActionPacket.ACTION_RESET) { // Reset Button / Exit
            // Same guard as mode selection: bystanders cannot reset a live PvP table.
            if (gameMode == GameMode.PVP && (state == GameState.WAITING_PVP || state == GameState.AIMING || state == GameState.BALLS_ROLLING || state == GameState.BALL_IN_HAND) && !isParticipant(player)) {
                return;
            }
            // In the waiting room only the creator can pass the participant check, since no second
            // UUID is set.
            if (gameMode == GameMode.PVP && state == GameState.WAITING_PVP && player.m_20148_().equals(player1UUID)) {
                // refund if standing in waiting lobby
                double userCredits = PlayerCredits.get(player);
                PlayerCredits.set(player, userCredits + betAmount);
                if (player instanceof ServerPlayer sp) {
                    ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(userCredits + betAmount));
                }
            } else if (gameMode == GameMode.PVP && (state == GameState.AIMING || state == GameState.BALLS_ROLLING || state == GameState.BALL_IN_HAND)) {
                // Loser resigns/resets mid match -> opponent wins!
                int winner = player.m_20148_().equals(player1UUID) ? 2 : 1;
                endGame(winner, player.m_7755_().getString() + " resigned/reset!");
            }
            
            // Fully clear back to Practice Idle screen
            this.gameMode = GameMode.PRACTICE;
            this.player1UUID = null;
            this.player1Name = "";
            this.player2UUID = null;
            this.player2Name = "";
            this.betAmount = 0.0;
            this.pot = 0.0;
            this.state = GameState.IDLE;
            this.balls = PoolPhysicsEngine.createRack();
            this.foulMessage = "";
            this.pendingAiShot = null;
            this.aiThinkTimer = 0;
            syncAll();
        } else if (actionId == ServerboundPoolActionPacket.ACTION_RESIGN) { // Forfeit
            // Outside PvP anyone may resign, and endGame pays nothing because no pot is kept in
            // those modes.
            if (gameMode == GameMode.PVP && !isParticipant(player)) {
                return;
            }
            // Resigning from a waiting room becomes a cancel, so the creator is refunded instead
            // of a game ending.
            if (gameMode == GameMode.PVP && state == GameState.WAITING_PVP) {
                handleAction(player, ServerboundPoolActionPacket.ACTION_CANCEL_PVP, intParam, doubleParam);
                return;
            }
            int winner = player.m_20148_().equals(player1UUID) ? 2 : 1;
            endGame(winner, player.m_7755_().getString() + " resigned!");
        }
    }

    /**
     * Compares the caller's UUID with both slots; an empty slot never matches.
     */
    public boolean isParticipant(Player player) {
        UUID id = player.m_20148_();
        return id.equals(player1UUID) || id.equals(player2UUID);
    }

    /**
     * Entry point for a human shot; it is also accepted in BALL_IN_HAND, striking the cue ball
     * from wherever it lies without placing it.
     */
    public void applyShot(Player player, float power) {
        if (state != GameState.AIMING && state != GameState.BALL_IN_HAND) return;
        
        // Ensure it's this player's turn in PVP
        if (gameMode == GameMode.PVP) {
            // In PvP only the UUID in the active slot may shoot.
            UUID activeUUID = activePlayer == 1 ? player1UUID : player2UUID;
            if (activeUUID != null && !player.m_20148_().equals(activeUUID)) {
                return;
            }
        } else if (gameMode == GameMode.VS_AI && activePlayer != 1) {
            return;
        }
        applyShotInternal(power);
    }

    /**
     * Turns the aim angle and power into cue-ball velocity. With power 0.5 and angle 0 the result
     * is vx = 6.75 and vy = 0; power 2 is clamped to 1, giving speed 13.5.
     */
    private void applyShotInternal(float power) {
        PoolBallData cue = getCueBall();
        // A pocketed cue ball cannot be struck until placement or a foul restores it.
        if (cue == null || cue.potted) return;
        
        power = Math.max(0.05f, Math.min(1.0f, power));
        // Max speed velocity vector
        float maxSpeed = 13.5f;
        cue.vx = (float) Math.cos(currentAimAngle) * (power * maxSpeed);
        cue.vy = (float) Math.sin(currentAimAngle) * (power * maxSpeed);
        
        // Trackers are cleared before rolling starts so evaluateShotTurn sees only this shot's
        // contacts and pockets.
        rollingTicks = 0;
        state = GameState.BALLS_ROLLING;
        
        // Reset interaction rules trackers
        firstBallContact = null;
        anyCushionHit = false;
        pottedThisShot.clear();
        foulMessage = "";
        syncAll();
    }

    /**
     * Moves the cue ball during ball in hand under the same turn checks as applyShot; an invalid
     * position is ignored silently and the state stays BALL_IN_HAND.
     */
    public void placeCueBall(Player player, float x, float y) {
        if (state != GameState.BALL_IN_HAND) return;
        
        // Ensure it's this player's turn in PVP
        if (gameMode == GameMode.PVP) {
            UUID activeUUID = activePlayer == 1 ? player1UUID : player2UUID;
            if (activeUUID != null && !player.m_20148_().equals(activeUUID)) {
                return;
            }
        } else if (gameMode == GameMode.VS_AI && activePlayer != 1) {
            return;
        }
        if (PoolPhysicsEngine.isPlacementValid(x, y, balls)) {
            PoolBallData cue = getCueBall();
            if (cue != null) {
                cue.x = x;
                cue.y = y;
                cue.vx = 0;
                cue.vy = 0;
                cue.potted = false;
                cue.scale = 1.0f;
                
                state = GameState.AIMING;
                shotTimer = 600;
                foulMessage = "";
                syncAll();
            }
        }
    }

    /**
     * No turn check or sync; the stored angle is used by the next shot and reaches clients with
     * the next syncAll.
     */
    public void setAimAngle(float angle) {
        this.currentAimAngle = angle;
    }

    /**
     * Runs once when a roll ends and turns the shot's recorded contacts and pockets into a rule
     * outcome, leaving the session in AIMING, BALL_IN_HAND or GAME_OVER.
     */
    private void evaluateShotTurn() {
        PoolBallData cue = getCueBall();
        // A missing cue ball is handled as a scratch.
        boolean scratch = (cue == null || cue.potted);
        boolean pottedEight = false;
        boolean pottedLegal = false;
        boolean foul = false;
        String foulReason = "";

        // Practice has no fouls or turns: a scratch only returns the cue ball to the head spot and
        // the same player aims again.
        if (gameMode == GameMode.PRACTICE) {
            if (scratch) {
                if (cue != null) {
                    cue.x = 68.0f;
                    cue.y = 102.0f;
                    cue.vx = 0;
                    cue.vy = 0;
                    cue.potted = false;
                    cue.scale = 1.0f;
                }
                foulMessage = "Scratch! Cue ball replaced at head spot.";
            } else {
                foulMessage = "";
            }
            state = GameState.AIMING;
            syncAll();
            return;
        }

        // Locate if 8-ball was potted
        for (PoolBallData p : pottedThisShot) {
            if (p.isEight()) {
                pottedEight = true;
            }
        }

        int myGroup = (activePlayer == 1) ? player1Group : player2Group;
        int oppGroup = (myGroup == 1) ? 2 : (myGroup == 2) ? 1 : 0;

        // Evaluate standard rules
        if (scratch) {
            foul = true;
            foulReason = "Foul: Cue ball pocketed (Scratch)!";
        } else if (firstBallContact == null) {
            foul = true;
            foulReason = "Foul: No ball contacted!";
        } else if (myGroup != 0) {
            // Check if player has cleared their group
            boolean cleanedGroup = isGroupCleared(myGroup);
            // Once the shooter's own group is gone, the 8-ball becomes the required first contact.
            if (cleanedGroup) {
                // Must hit 8-ball first
                if (!firstBallContact.isEight()) {
                    foul = true;
                    foulReason = "Foul: Must hit the 8-Ball first!";
                }
            } else {
                // Must hit own group first
                if (firstBallContact.getGroup() != myGroup) {
                    foul = true;
                    foulReason = "Foul: Hit opponent's ball first!";
                }
            }
        }

        // Handle 8-Ball potting logic
        if (pottedEight) {
            boolean cleanedGroup = (myGroup != 0) && isGroupCleared(myGroup);
            if (!foul && cleanedGroup) {
                endGame(activePlayer, "Player " + activePlayer + " wins by pocketing 8-Ball!");
            } else {
                // Loser committed foul or potted early
                int winner = (activePlayer == 1) ? 2 : 1;
                endGame(winner, "Player " + activePlayer + " loses! 8-Ball pocketed on foul/early.");
            }
            return;
        }

        // Determine what group was potted for group assignments
        if (myGroup == 0 && !foul) {
            // Assign groups to player on his first potted legal Solid or Stripe
            for (PoolBallData p : pottedThisShot) {
                if (p.isSolid()) {
                    assignGroups(activePlayer, 1);
                    myGroup = 1;
                    pottedLegal = true;
                    break;
                } else if (p.isStripe()) {
                    assignGroups(activePlayer, 2);
                    myGroup = 2;
                    pottedLegal = true;
                    break;
                }
            }
        } else if (!foul && myGroup != 0) {
            // Did he pot one of his group?
            for (PoolBallData p : pottedThisShot) {
                if (p.getGroup() == myGroup) {
                    pottedLegal = true;
                }
            }
        }

        // Resolve Player Turn assignment
        if (foul) {
            applyFoul(foulReason);
        } else if (pottedLegal) {
            // Keep turn active
            state = GameState.AIMING;
            shotTimer = 600;
            foulMessage = "Legal pot! Shoot again.";
            syncAll();
        } else {
            // Pass to other player
            activePlayer = (activePlayer == 1) ? 2 : 1;
            state = GameState.AIMING;
            shotTimer = 600;
            foulMessage = "";
            syncAll();
        }
    }

    /**
     * Hands the turn and ball in hand to the other player. The cue ball is moved to the head spot
     * only if it was pocketed; otherwise it stays where it stopped, and the new player may move it
     * or shoot from there.
     */
    private void applyFoul(String reason) {
        activePlayer = (activePlayer == 1) ? 2 : 1;
        state = GameState.BALL_IN_HAND;
        shotTimer = 600;
        foulMessage = reason;
        
        PoolBallData cue = getCueBall();
        if (cue != null && cue.potted) {
            cue.x = 68.0f;
            cue.y = 102.0f;
            cue.vx = 0;
            cue.vy = 0;
            cue.potted = false;
            cue.scale = 1.0f;
        }
        syncAll();
    }

    /**
     * The opponent gets the other group: choosing 1 (solids) gives the other player 2 (stripes).
     */
    private void assignGroups(int player, int group) {
        if (player == 1) {
            player1Group = group;
            player2Group = (group == 1) ? 2 : 1;
        } else {
            player2Group = group;
            player1Group = (group == 1) ? 2 : 1;
        }
    }

    /**
     * True when no unpotted ball reports that group.
     */
    public boolean isGroupCleared(int group) {
        for (PoolBallData b : balls) {
            if (b.getGroup() == group && !b.potted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the block entity's level first, then the portable player's, then one from the running
     * server, and returns null if none is found.
     */
    private Level getLevel() {
        if (blockEntity != null && blockEntity.m_58904_() != null) return blockEntity.m_58904_();
        if (portablePlayer != null && portablePlayer.m_9236_() != null) return portablePlayer.m_9236_();
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv != null) return srv.m_129783_();
        return null;
    }

    /**
     * Moves to GAME_OVER and, in PvP with a positive pot on a server level, pays the winner if
     * they are online. The pot is zeroed after that step, whether or not a payment was made, so it
     * cannot be paid twice.
     */
    private void endGame(int winner, String msg) {
        this.state = GameState.GAME_OVER;
        this.foulMessage = msg;
        
        Level lvl = getLevel();
        if (gameMode == GameMode.PVP && pot > 0 && lvl instanceof ServerLevel sLevel) {
            // Winner 1 maps to player1UUID and any other value to player2UUID.
            UUID winnerUUID = (winner == 1) ? player1UUID : player2UUID;
            if (winnerUUID != null) {
                ServerPlayer sPlayer = sLevel.m_7654_().m_6846_().m_11259_(winnerUUID);
                if (sPlayer != null) {
                    // A block-based table applies its own house edge; a portable one uses the
                    // world-wide casino data.
                    double prize = (blockEntity != null) ? blockEntity.applyHouseEdge(GameType.POOL_8BALL, pot) : GlobalCasinoData.get(sLevel).applyHouseEdge(GameType.POOL_8BALL, pot);
                    double current = PlayerCredits.get(sPlayer);
                    PlayerCredits.set(sPlayer, current + prize);
                    ModNetwork.sendToPlayer(sPlayer, new SyncCreditsPacket(current + prize));
                }
            }
            pot = 0.0;
        }
        syncAll();
    }

    /**
     * Linear search for id 0; returns null if no such ball is in the list.
     */
    public PoolBallData getCueBall() {
        for (PoolBallData b : balls) {
            if (b.id == 0) return b;
        }
        return null;
    }

    /**
     * Builds one snapshot packet holding every field clients render, so a sync replaces the whole
     * client state at once.
     */
    public void syncAll() {
        Level lvl = (blockEntity != null) ? blockEntity.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null) {
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null) lvl = srv.m_129783_();
        }
        // Block tables report their block position, portable ones the player's position, and with
        // neither a fixed default position is used.
        BlockPos pos = (blockEntity != null) ? blockEntity.m_58899_() : (portablePlayer != null ? portablePlayer.m_20183_() : BlockPos.f_121853_);
        ClientboundPoolSyncPacket packet = new ClientboundPoolSyncPacket(
                pos,
                balls,
                activePlayer,
                gameMode.ordinal(),
                aiDifficulty,
                state.ordinal(),
                player1Group,
                player2Group,
                player1Name,
                player2Name,
                pot,
                foulMessage,
                shotTimer,
                currentAimAngle,
                currentPower
        );

        // A block table sends to players tracking the chunk at its position. Otherwise the packet
        // goes to every online player whose open menu is a CasinoTerminalMenu with no block
        // position.
        if (blockEntity != null && lvl instanceof ServerLevel sl) {
            ModNetwork.sendToTrackingChunk(sl.m_6325_(sl.m_46745_(pos).m_7697_().f_45578_, sl.m_46745_(pos).m_7697_().f_45579_), packet);
        } else {
            // Broadcast to all players with this portable terminal menu open
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null) {
                for (ServerPlayer sp : srv.m_6846_().m_11314_()) {
                    if (sp.f_36096_ instanceof CasinoTerminalMenu menu && menu.getBlockPos() == null) {
                        ModNetwork.sendToPlayer(sp, packet);
                    }
                }
            }
        }
    }
}
