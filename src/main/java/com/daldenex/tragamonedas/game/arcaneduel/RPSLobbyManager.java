/*
 * Runs two-player spell duels with the wagers held back. createRoom takes the host's bet, and
 * joinRoom takes the same amount from a guest and starts the countdown. From there, submitChoice
 * or the countdown in tickRooms leads to resolveRoom, which pays out and removes the room. Rooms
 * live in a static concurrent map keyed by a four-digit code, and every method here changes their
 * public fields in place. After each change the duel's players get a state or result packet, and
 * players in no room get the refreshed open list through broadcastOpenRooms. tickRooms must be
 * called again and again, since each call takes one tick off the timer.
 */
package com.daldenex.tragamonedas.game.arcaneduel;

import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncArcaneDuelState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class RPSLobbyManager {
    /**
     * Holds the state of one duel. A choice of -1 means no pick yet, guest stays null while the
     * room is open, and resolved marks that the payout has been made.
     */
    public static class Room {
        public final String code;
        public ServerPlayer host;
        public ServerPlayer guest;
        public double bet;
        public int hostChoice = -1;
        public int guestChoice = -1;
        public int timerTicks = 200; // 10 sec to choose
        public boolean resolved = false;

        public Room(String code, ServerPlayer host, double bet) {
            this.code = code;
            this.host = host;
            this.bet = bet;
        }
    }

    /**
     * Keyed by room code, and createRoom keeps codes unique by checking this map. Because it is a
     * ConcurrentHashMap, tickRooms can go on iterating while resolveRoom removes entries.
     */
    private static final Map<String, Room> ROOMS = new ConcurrentHashMap<>();
    private static final Random RAND = new Random();

    public static void tickRooms() {
        for (Room r : ROOMS.values()) {
            // Only rooms with a guest count down, so an open room waits until it is joined or
            // cancelled.
            if (r.guest != null && !r.resolved) {
                r.timerTicks--;
                // Starting from 200, state is sent at 180, 160, … 20, about once a second. Tick 0
                // is skipped because the result from resolveRoom follows at once.
                if (r.timerTicks % 20 == 0 && r.timerTicks > 0) {
                    syncRoomState(r, 2);
                }

                if (r.timerTicks <= 0) {
                    resolveRoom(r);
                }
            }
        }
    }

    /**
     * Compares the UUIDs from m_20148_ rather than the objects. Waiting rooms count too, so a host
     * still waiting for a rival is treated as busy.
     */
    public static boolean isPlayerInActiveRoom(ServerPlayer player) {
        if (player == null) return false;
        UUID u = player.m_20148_();
        for (Room r : ROOMS.values()) {
            if (r.host != null && r.host.m_20148_().equals(u)) return true;
            if (r.guest != null && r.guest.m_20148_().equals(u)) return true;
        }
        return false;
    }

    /**
     * Builds entries as code:name:bet joined by semicolons, e.g. "0427:<name>:150" for a bet of
     * 150.0, with the bet formatted to a whole number in the US locale. Only rooms without a guest
     * are listed.
     */
    public static String getOpenRoomsSerialized() {
        StringBuilder sb = new StringBuilder();
        for (Room r : ROOMS.values()) {
            if (r.guest == null && !r.resolved && r.host != null) {
                if (sb.length() > 0) sb.append(";");
                sb.append(r.code).append(":").append(r.host.m_6302_()).append(":").append(String.format(Locale.US, "%.0f", r.bet));
            }
        }
        return sb.toString();
    }

    public static Room createRoom(ServerPlayer host, double bet) {
        double credits = PlayerCredits.get(host);
        // Returns null with no charge when the bet is zero, negative or above the host's credits.
        if (credits < bet || bet <= 0.0) return null;

        // Deduct wager
        PlayerCredits.set(host, credits - bet);
        ModNetwork.sendToPlayer(host, new SyncCreditsPacket(credits - bet));

        String code;
        do {
            // Draws a code from 0000 to 9999 and draws again if that code is taken.
            code = String.format("%04d", RAND.nextInt(10000));
        } while (ROOMS.containsKey(code));

        Room r = new Room(code, host, bet);
        // The room is stored before the broadcast so isPlayerInActiveRoom already counts the host.
        // The host then gets the waiting state from syncRoomState and not the idle list.
        ROOMS.put(code, r);

        syncRoomState(r, 1);
        // Broadcast public rooms list to ALL idle players
        broadcastOpenRooms(host.f_8924_);
        return r;
    }

    public static void cancelRoom(ServerPlayer player, String code) {
        Room r = ROOMS.get(code);
        // Only the host can cancel, and only before a guest joins. Once the guest has paid, the
        // room can only end through resolveRoom.
        if (r != null && r.host.m_20148_().equals(player.m_20148_()) && r.guest == null) {
            ROOMS.remove(code);
            double current = PlayerCredits.get(player);
            // The full bet is returned, since nothing was taken from it.
            PlayerCredits.set(player, current + r.bet);
            ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current + r.bet));
            // Reset screen to Idle
            PacketSyncArcaneDuelState pkt = new PacketSyncArcaneDuelState(
                    1, 0, 0, "", r.bet, 1.96, 0.0, "", "", 0, -1, -1, 0, 0.0,
                    RPSTowerServerEngine.getUnlockedTier(player.m_20148_()),
                    getOpenRoomsSerialized()
            );
            ModNetwork.sendToPlayer(player, pkt);
            broadcastOpenRooms(player.f_8924_);
        }
    }

    public static Room joinRoom(ServerPlayer guest, String code) {
        Room r = ROOMS.get(code);
        // Rejects a missing room, a full room and a host trying to join their own room. Each of
        // these returns null with no charge.
        if (r != null && r.guest == null && !r.host.m_20148_().equals(guest.m_20148_())) {
            double credits = PlayerCredits.get(guest);
            if (credits < r.bet) return null;

            PlayerCredits.set(guest, credits - r.bet);
            ModNetwork.sendToPlayer(guest, new SyncCreditsPacket(credits - r.bet));

            r.guest = guest;
            // Restarts the countdown when the duel begins, so both players get 200 ticks from this
            // point.
            r.timerTicks = 200;
            syncRoomState(r, 2);
            // Broadcast updated public list
            broadcastOpenRooms(guest.f_8924_);
            return r;
        }
        return null;
    }

    /**
     * A pick can be changed until the room resolves. The value is not range-checked here;
     * ArcaneSpell.fromId later turns anything outside 0–2 into GOLEM.
     */
    public static void submitChoice(ServerPlayer player, String code, int choice) {
        Room r = ROOMS.get(code);
        if (r == null || r.resolved) return;

        // The host is checked first, and a caller who is neither player changes nothing.
        if (r.host.m_20148_().equals(player.m_20148_())) {
            r.hostChoice = choice;
            syncRoomState(r, 2);
        } else if (r.guest != null && r.guest.m_20148_().equals(player.m_20148_())) {
            r.guestChoice = choice;
            syncRoomState(r, 2);
        }

        // If both selected, resolve immediately!
        if (r.hostChoice != -1 && r.guestChoice != -1) {
            resolveRoom(r);
        }
    }

    public static void resolveRoom(Room r) {
        if (r.resolved) return;
        // Set before any payout, so a later call from tickRooms or submitChoice returns early and
        // nothing is paid twice.
        r.resolved = true;

        // Auto-assign random if no choice was made
        ArcaneSpell hSpell = ArcaneSpell.fromId(r.hostChoice == -1 ? RAND.nextInt(3) : r.hostChoice);
        ArcaneSpell gSpell = ArcaneSpell.fromId(r.guestChoice == -1 ? RAND.nextInt(3) : r.guestChoice);

        // The result is from the host's side: WIN pays the host and LOSE pays the guest.
        ArcaneSpell.Result res = hSpell.clash(gSpell);
        double winner = 0.0;
        int winPlayer = 0; // 1 = Host, 2 = Guest, 0 = Tie
        double totalPot = r.bet * 2.0;
        // The winner gets 96% of both stakes: a bet of 100 makes a pot of 200 and a payout of 192.
        double winPot = totalPot * 0.96;

        if (res == ArcaneSpell.Result.WIN) {
            winPlayer = 1;
            winner = winPot;
            double current = PlayerCredits.get(r.host);
            PlayerCredits.set(r.host, current + winner);
            ModNetwork.sendToPlayer(r.host, new SyncCreditsPacket(current + winner));
        } else if (res == ArcaneSpell.Result.LOSE) {
            winPlayer = 2;
            winner = winPot;
            double current = PlayerCredits.get(r.guest);
            PlayerCredits.set(r.guest, current + winner);
            ModNetwork.sendToPlayer(r.guest, new SyncCreditsPacket(current + winner));
        } else {
            winPlayer = 0; // Tie
            winner = 0.0;
            // On a tie each player gets their own bet back in full, with nothing taken.
            double hC = PlayerCredits.get(r.host);
            PlayerCredits.set(r.host, hC + r.bet);
            ModNetwork.sendToPlayer(r.host, new SyncCreditsPacket(hC + r.bet));
            double gC = PlayerCredits.get(r.guest);
            PlayerCredits.set(r.guest, gC + r.bet);
            ModNetwork.sendToPlayer(r.guest, new SyncCreditsPacket(gC + r.bet));
        }

        // Sync results
        String open = getOpenRoomsSerialized();
        // Spell ids and the rival's name are given from the receiver's side, so the host's packet
        // lists the host's spell first.
        PacketSyncArcaneDuelState hostPkt = new PacketSyncArcaneDuelState(
                1, 5, 0, "", r.bet, 1.96, winPot, r.code, r.guest.m_6302_(), 0, hSpell.getId(), gSpell.getId(), winPlayer, winPlayer == 1 ? winPot : 0.0,
                RPSTowerServerEngine.getUnlockedTier(r.host.m_20148_()), open
        );
        ModNetwork.sendToPlayer(r.host, hostPkt);

        // winPlayer is swapped for the guest (2 becomes 1 and 1 becomes 2), so in both packets 1
        // means the receiver won. The payout field holds winPot only for a receiver who won.
        PacketSyncArcaneDuelState guestPkt = new PacketSyncArcaneDuelState(
                1, 5, 0, "", r.bet, 1.96, winPot, r.code, r.host.m_6302_(), 0, gSpell.getId(), hSpell.getId(), winPlayer == 0 ? 0 : (winPlayer == 2 ? 1 : 2), winPlayer == 2 ? winPot : 0.0,
                RPSTowerServerEngine.getUnlockedTier(r.guest.m_20148_()), open
        );
        ModNetwork.sendToPlayer(r.guest, guestPkt);

        // Removed before the broadcast, so the room is gone from the list and host and guest count
        // as idle again.
        ROOMS.remove(r.code);
        // Broadcast updated open rooms to IDLE users only!
        if (r.host != null && r.host.f_8924_ != null) {
            broadcastOpenRooms(r.host.f_8924_);
        }
    }

    /**
     * Each packet carries the receiver's own pick but only a marker for the rival's: 99 once the
     * rival has chosen and -1 before. Actual picks are only sent by resolveRoom. The seconds field
     * is timerTicks / 20, so 199 ticks shows as 9.
     */
    public static void syncRoomState(Room r, int subState) {
        // 1 = waiting for a rival, 2 = duel in progress
        String open = getOpenRoomsSerialized();
        if (r.host != null) {
            String guestName = r.guest != null ? r.guest.m_6302_() : "Waiting for rival...";
            PacketSyncArcaneDuelState pkt = new PacketSyncArcaneDuelState(
                    1, subState, 0, "", r.bet, 1.96, r.bet * 2.0, r.code, guestName, r.timerTicks / 20, r.hostChoice, r.guestChoice != -1 ? 99 : -1, 0, 0.0,
                    RPSTowerServerEngine.getUnlockedTier(r.host.m_20148_()), open
            );
            ModNetwork.sendToPlayer(r.host, pkt);
        }
        if (r.guest != null) {
            PacketSyncArcaneDuelState pkt = new PacketSyncArcaneDuelState(
                    1, subState, 0, "", r.bet, 1.96, r.bet * 2.0, r.code, r.host.m_6302_(), r.timerTicks / 20, r.guestChoice, r.hostChoice != -1 ? 99 : -1, 0, 0.0,
                    RPSTowerServerEngine.getUnlockedTier(r.guest.m_20148_()), open
            );
            ModNetwork.sendToPlayer(r.guest, pkt);
        }
    }

    /**
     * Builds the open list once and sends an idle packet with bet 0 and no choices to every online
     * player who is not in a room.
     */
    public static void broadcastOpenRooms(MinecraftServer server) {
        if (server == null) return;
        String open = getOpenRoomsSerialized();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (!isPlayerInActiveRoom(p)) {
                PacketSyncArcaneDuelState pkt = new PacketSyncArcaneDuelState(
                        1, 0, 0, "", 0.0, 1.96, 0.0, "", "", 0, -1, -1, 0, 0.0,
                        RPSTowerServerEngine.getUnlockedTier(p.m_20148_()), open
                );
                ModNetwork.sendToPlayer(p, pkt);
            }
        }
    }
}
