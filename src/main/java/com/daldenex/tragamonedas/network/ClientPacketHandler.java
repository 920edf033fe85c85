/*
 * Client-side dispatch for server-to-client packets: each packet's handling calls one static
 * method here, and that method hands the data to whatever game logic or menu is currently open.
 * Most handlers check either the current screen for a casino terminal screen or the local player's
 * open menu for a terminal menu. They ignore the packet when neither matches, so state that
 * arrives while the terminal is closed is dropped. A few write to static client stores, a
 * client-side block entity or the player's credits instead. The config sync keeps three copies of
 * the tables in step: the config screen's static caches, the client's global data and the terminal
 * block entity.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.client.gui.CasinoTerminalScreen;
import com.daldenex.tragamonedas.client.gui.PlinkoClientLogic;
import com.daldenex.tragamonedas.client.gui.TexasHoldemClientLogic;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Marked client-only so the class and its client imports load only on the client; the Connect4 and
 * pool packets reach it through DistExecutor.unsafeRunWhenOn with Dist.CLIENT.
 */
@OnlyIn(Dist.CLIENT)
public class ClientPacketHandler {

    /**
     * Forwards only when the open screen is a terminal screen; that screen's Connect4 logic object
     * receives the board state.
     */
    public static void handleClientboundConnect4SyncPacket(ClientboundConnect4SyncPacket pkt) {
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.connect4Logic.handleSync(pkt);
        }
    }

    public static void handleClientboundPoolSyncPacket(ClientboundPoolSyncPacket pkt) {
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen cts) {
            cts.poolLogic.handleSync(pkt);
        }
    }

    public static void handlePacketChessSync(PacketChessSync pkt) {
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.chessLogic.handleSync(pkt);
        }
    }

    /**
     * Unlike most handlers this one does not check the open screen: the balls and updated credits
     * go to a static entry point together with the terminal position.
     */
    public static void handlePacketPlinkoSpawn(PacketPlinkoSpawn pkt) {
        PlinkoClientLogic.receiveSpawnedBalls(pkt.pos(), pkt.balls(), pkt.updatedCredits());
    }

    /**
     * Menu-based handlers like this one store state on the player's open terminal menu, reached
     * through the local player, and skip the packet when there is no local player or the open menu
     * is another kind.
     */
    public static void handlePacketStartHorseRaceAnimation(PacketStartHorseRaceAnimation pkt) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player != null && player.f_36096_ instanceof CasinoTerminalMenu menu) {
            menu.setClientHorseRaceAnimation(pkt);
        }
    }

    public static void handlePacketSweetBonanzaResult(PacketSweetBonanzaResult pkt) {
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.sweetBonanzaLogic.handleResult(pkt.getResult());
        }
    }

    /**
     * Writes the state both to the open terminal menu and to the screen's duel logic; the two
     * checks are independent, so either can happen without the other.
     */
    public static void handlePacketSyncArcaneDuelState(PacketSyncArcaneDuelState pkt) {
        net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.f_36096_ instanceof CasinoTerminalMenu menu) {
            menu.setClientArcaneDuelState(pkt);
        }

        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.arcaneDuelLogic.handleServerState(pkt);
        }
    }

    public static void handlePacketSyncBlackjackState(PacketSyncBlackjackState pkt) {
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.blackjackLogic.handleSyncState(pkt);
        }
    }

    public static void handlePacketSyncChickenState(PacketSyncChickenState pkt) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player != null && player.f_36096_ instanceof CasinoTerminalMenu menu) {
            menu.setClientChickenState(pkt);
        }
    }

    public static void handlePacketSyncCrashState(PacketSyncCrashState pkt) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player != null && player.f_36096_ instanceof CasinoTerminalMenu menu) {
            menu.setClientCrashState(pkt);
        }
    }

    public static void handlePacketSyncHiLoState(PacketSyncHiLoState pkt) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        // Besides the menu check, this handler also requires the player's level to be client-side.
        if (player != null && player.m_9236_().m_5776_() && player.f_36096_ instanceof CasinoTerminalMenu menu) {
            menu.setClientHiLoState(pkt);
        }
    }

    public static void handlePacketSyncHorseRaceState(PacketSyncHorseRaceState pkt) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player != null && player.f_36096_ instanceof CasinoTerminalMenu menu) {
            menu.setClientHorseRaceState(pkt);
        }
    }

    public static void handlePacketSyncMinesState(PacketSyncMinesState pkt) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player != null && player.f_36096_ instanceof CasinoTerminalMenu menu) {
            menu.setClientMinesState(pkt);
        }
    }

    /**
     * Looks up the block entity at the packet's position in the client level and copies every PvP
     * field into it, so this state needs no open screen or menu; a position without a terminal is
     * ignored.
     */
    public static void handlePacketSyncPvPState(PacketSyncPvPState pkt) {
        net.minecraft.world.entity.player.Player player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_9236_() != null) {
            if (player.m_9236_().m_7702_(pkt.pos()) instanceof CasinoTerminalBlockEntity be) {
                be.updatePvPStateFromClient(
                        pkt.gameType(),
                        pkt.state(),
                        pkt.p1UUID(),
                        pkt.p2UUID(),
                        pkt.betAmount(),
                        pkt.p1Wins(),
                        pkt.p2Wins(),
                        pkt.firstPickerUUID(),
                        pkt.p1Choice(),
                        pkt.p2Choice(),
                        pkt.animationTimer()
                );
            }
        }
    }

    public static void handlePacketSyncRouletteState(PacketSyncRouletteState pkt) {
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.rouletteLogic.handleSyncState(pkt);
        }
    }

    public static void handlePacketSyncSlots5x3State(PacketSyncSlots5x3State pkt) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player != null && player.f_36096_ instanceof CasinoTerminalMenu menu) {
            menu.setClientSlots5x3State(pkt);
        }

        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.slotsLogic.handleServerResult(pkt);
        }
    }

    /**
     * Hole cards go to the static client store first, and then to the open screen's Texas logic
     * when there is one.
     */
    public static void handlePacketSyncTexasHoleCards(PacketSyncTexasHoleCards pkt) {
        TexasHoldemClientLogic.receivePrivateHoleCards(pkt.pos(), pkt.cards());
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen cts) {
            cts.texasLogic.handleSyncHoleCards(pkt);
        }
    }

    public static void handlePacketSyncTexasState(PacketSyncTexasState pkt) {
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.texasLogic.handleSyncState(pkt);
        }
    }

    public static void handlePacketSyncThreeCardState(PacketSyncThreeCardState pkt) {
        if (Minecraft.m_91087_().f_91080_ instanceof CasinoTerminalScreen screen) {
            screen.threeCardLogic.handleSyncState(pkt);
        }
    }

    public static void handleS2CSyncTerminalConfigPacket(S2CSyncTerminalConfigPacket pkt) {
        // The config screen's static caches are replaced in every case, including for a terminal's
        // own tables.
        com.daldenex.tragamonedas.client.gui.CasinoTerminalConfigScreen.cachedGlobalCurrencies.clear();
        com.daldenex.tragamonedas.client.gui.CasinoTerminalConfigScreen.cachedGlobalCurrencies.addAll(pkt.currencies());
        com.daldenex.tragamonedas.client.gui.CasinoTerminalConfigScreen.cachedGlobalRules.clear();
        com.daldenex.tragamonedas.client.gui.CasinoTerminalConfigScreen.cachedGlobalRules.putAll(pkt.rules());

        com.daldenex.tragamonedas.config.GlobalCasinoData clientGlobal = com.daldenex.tragamonedas.config.GlobalCasinoData.getClient();
        // The global tables come with no position or the origin; a terminal's own tables are not the global ones.
        net.minecraft.core.BlockPos tablesPos = pkt.pos() == null || pkt.pos().equals(net.minecraft.core.BlockPos.f_121853_) ? null : pkt.pos();
        // Only global tables overwrite the client's global data, so a terminal's tables never end
        // up in it.
        if (tablesPos == null) {
            clientGlobal.getConfiguredCurrencies().clear();
            clientGlobal.getConfiguredCurrencies().addAll(pkt.currencies());
            clientGlobal.getGameRules().clear();
            clientGlobal.getGameRules().putAll(pkt.rules());
        }

        // Any non-null position, the origin included, is looked up in the loaded client level, and
        // a terminal found there has its lists replaced by the packet's.
        if (net.minecraft.client.Minecraft.m_91087_().f_91073_ != null && pkt.pos() != null) {
            net.minecraft.world.level.block.entity.BlockEntity blockEntity = net.minecraft.client.Minecraft.m_91087_().f_91073_.m_7702_(pkt.pos());
            if (blockEntity instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
                be.getConfiguredCurrencies().clear();
                be.getConfiguredCurrencies().addAll(pkt.currencies());
                be.getGameRules().clear();
                be.getGameRules().putAll(pkt.rules());
            }
        }

        // tablesPos is null for global tables, so a config screen whose menu reports a null
        // position matches a global sync, and one whose position equals the packet's terminal
        // matches a terminal sync.
        if (net.minecraft.client.Minecraft.m_91087_().f_91080_ instanceof com.daldenex.tragamonedas.client.gui.CasinoTerminalConfigScreen screen
                && java.util.Objects.equals(screen.m_6262_().getBlockPos(), tablesPos)) { // only the screen of the same tables
            screen.handleConfigSync(pkt.currencies(), pkt.rules());
        }
    }

    /**
     * Sets the local player's credit balance to the value the server sent; with no local player
     * the value is dropped.
     */
    public static void handleSyncCreditsPacket(SyncCreditsPacket pkt) {
        net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            com.daldenex.tragamonedas.capability.PlayerCredits.set(player, pkt.credits());
        }
    }
}
