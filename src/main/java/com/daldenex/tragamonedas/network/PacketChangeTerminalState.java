/*
 * Switches the sender's open terminal menu to the screen named by a TerminalState ordinal. If that
 * screen maps to a GameType whose rule is disabled, the menu returns to MAIN_MENU and the client
 * is sent the current config. Otherwise the menu changes screen and the chosen game's session
 * pushes its current state. Rules come from the terminal block entity when the menu's position
 * points at one, and from GlobalCasinoData otherwise. The handler uses the menu's own position;
 * the pos field carried by the packet is not read here.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.config.GameRuleConfig;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.game.arcaneduel.RPSLobbyManager;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record PacketChangeTerminalState(BlockPos pos, int stateOrdinal) {

    public PacketChangeTerminalState(FriendlyByteBuf buf) {
        // Reads the position and the ordinal in the order that encode writes them.
        this(buf.m_130135_(), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(stateOrdinal());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                var values = CasinoTerminalMenu.TerminalState.values();
                // An ordinal from the client is used only within 0 to values.length - 1; any other
                // value leaves the menu unchanged.
                if (stateOrdinal() >= 0 && stateOrdinal() < values.length) {
                    var state = values[stateOrdinal()];
                    BlockPos targetPos = menu.getBlockPos();
                    var gt = GameType.fromTerminalState(state);
                    // A null GameType skips the rule check, and the state is applied directly.
                    if (gt != null) {
                        // terminal-specific rule when the terminal is known, global rule otherwise
                        GameRuleConfig rule;
                        CasinoTerminalBlockEntity terminal = null;
                        // A position equal to BlockPos.f_121853_, or one holding no terminal,
                        // falls back to the global rule.
                        if (targetPos != null && !targetPos.equals(BlockPos.f_121853_) && sp.m_9236_().m_7702_(targetPos) instanceof CasinoTerminalBlockEntity be) {
                            terminal = be;
                            rule = be.getGameRule(gt);
                        } else {
                            rule = GlobalCasinoData.get(sp.m_9236_()).getGameRule(gt);
                        }
                        // A null rule counts as enabled, so only an explicit disabled rule blocks
                        // the switch.
                        if (rule != null && !rule.isEnabled()) {
                            menu.updateSlotPositions(CasinoTerminalMenu.TerminalState.MAIN_MENU);
                            // a terminal resends its own tables, a portable one the global tables
                            if (terminal != null) terminal.syncConfigToClient();
                            else ModNetwork.sendToPlayer(sp, new S2CSyncTerminalConfigPacket(targetPos,
                                    GlobalCasinoData.get(sp.m_9236_()).getConfiguredCurrencies(),
                                    GlobalCasinoData.get(sp.m_9236_()).getGameRules()));
                            return;
                        }
                    }
                    // The menu switches state first, and only then does the matching session send
                    // its sync.
                    menu.updateSlotPositions(state);
                    // the player gets the game's current state, rooms and seats made before he came
                    switch (state) {
                        case CHESS -> menu.getChessSession().sync(sp.m_9236_());
                        case CONNECT_FOUR -> menu.getConnect4Session().syncAll();
                        case POOL_8BALL -> menu.getPoolSession().syncAll();
                        // PVP_RPS has no per-menu session here, so the open rooms are broadcast
                        // through RPSLobbyManager instead.
                        case PVP_RPS -> RPSLobbyManager.broadcastOpenRooms(sp.f_8924_);
                        case BLACKJACK -> menu.getBlackjackSession().syncState(sp.m_9236_());
                        case THREE_CARD_POKER -> menu.getThreeCardSession().syncState(sp.m_9236_());
                        case TEXAS_HOLDEM -> menu.getTexasSession().syncState(sp.m_9236_());
                        // Other states need no sync.
                        default -> { }
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}
