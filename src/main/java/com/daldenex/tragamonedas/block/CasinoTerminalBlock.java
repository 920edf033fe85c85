/*
 * Defines the casino terminal block, with one property, BlockStateProperties.f_61374_, that
 * defaults to NORTH. The block creates a CasinoTerminalBlockEntity and gives the world that
 * entity's static tick for the matching type only. On the server, a right-click opens either the
 * configuration menu (when the master key is in hand) or the play menu through NetworkHooks,
 * writing the block position into the open buffer. When the block is replaced by a different
 * block, the block entity refunds what it holds.
 */
package com.daldenex.tragamonedas.block;

import com.daldenex.tragamonedas.item.LlaveMaestraItem;
import com.daldenex.tragamonedas.registry.ModBlockEntities;
import com.daldenex.tragamonedas.screen.CasinoTerminalConfigMenu;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The casino terminal. Right-click opens its games; with the master key in hand it opens the
 * terminal's configuration instead.
 */
public class CasinoTerminalBlock extends Block implements EntityBlock {

    public CasinoTerminalBlock(Properties properties) {
        super(properties);
        // Setting a default here gives the property a defined value even for states created
        // without a placement context.
        this.m_49959_(this.m_49966_().m_61124_(BlockStateProperties.f_61374_, net.minecraft.core.Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The property must be declared here, or the default in the constructor and the value set
        // at placement would refer to a property the state does not have.
        builder.m_61104_(BlockStateProperties.f_61374_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The screen faces the player who places it.
        return this.m_49966_().m_61124_(BlockStateProperties.f_61374_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CasinoTerminalBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The level is not checked, so the ticker is handed out on both client and server; any
        // other block entity type gets null, meaning no ticking. The double cast is needed because
        // the method reference is typed to the concrete entity class.
        return type == ModBlockEntities.CASINO_TERMINAL_BE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<CasinoTerminalBlockEntity>) CasinoTerminalBlockEntity::tick
                : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Menus are opened only on the server, and only for a ServerPlayer; the client side just
        // computes the return value below.
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            if (player.m_21120_(hand).m_41720_() instanceof LlaveMaestraItem) {
                // The position written into the buffer travels with the open request, so the
                // client builds its menu for this same terminal.
                NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                        (id, inv, p) -> new CasinoTerminalConfigMenu(id, inv, pos),
                        Component.m_237113_("Terminal Config")), buf -> buf.m_130064_(pos));
            } else {
                NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                        (id, inv, p) -> new CasinoTerminalMenu(id, inv, pos),
                        Component.m_237113_("Casino Terminal")), buf -> buf.m_130064_(pos));
            }
        }
        // Both sides derive the result from the same client-side check that guards the menu
        // opening above.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Bets and winnings still held by the table go back to their players when it is broken.
        if (state.m_60734_() != newState.m_60734_() && level.m_7702_(pos) instanceof CasinoTerminalBlockEntity be) {
            // The state comparison means a change that keeps the same block, such as a new facing,
            // refunds nothing. The super call comes after the refund, so the block entity is still
            // present while it refunds.
            be.refundAllPendingBetsAndWinnings(level);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
