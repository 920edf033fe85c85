/*
 * Defines the slot machine block, using the same facing property, placement and ticker scheme as
 * the terminal, here for SlotMachineBlockEntity. Use is split by side. On the client it only opens
 * the prize preview, for a sneaking player without the master key. On the server it opens the
 * admin menu for key holders; for any other player who is not sneaking, it charges a coin and
 * starts a spin when the machine is not already spinning.
 */
package com.daldenex.tragamonedas.block;

import com.daldenex.tragamonedas.client.ClientAccess;
import com.daldenex.tragamonedas.item.LlaveMaestraItem;
import com.daldenex.tragamonedas.registry.ModBlockEntities;
import com.daldenex.tragamonedas.screen.SlotMachineMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * The slot machine. The master key opens its admin menu; sneaking shows the prize preview; any
 * other right-click pays the coin and pulls the lever.
 */
public class SlotMachineBlock extends Block implements EntityBlock {

    public SlotMachineBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_().m_61124_(BlockStateProperties.f_61374_, net.minecraft.core.Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61374_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(BlockStateProperties.f_61374_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SlotMachineBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return type == ModBlockEntities.SLOT_MACHINE_BE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<SlotMachineBlockEntity>) SlotMachineBlockEntity::tick
                : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without a slot machine block entity at pos, the click passes on and nothing else runs on
        // either side.
        if (!(level.m_7702_(pos) instanceof SlotMachineBlockEntity be)) return InteractionResult.PASS;
        boolean admin = player.m_21120_(hand).m_41720_() instanceof LlaveMaestraItem;
        // On the client every click with the entity present returns SUCCESS, whether or not the
        // preview opened.
        if (level.m_5776_()) {
            if (!admin && player.m_6144_()) {
                // DistExecutor keeps the call into ClientAccess from running, and its client-only
                // code from loading, on a server.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.openPreviewScreen(level, pos));
            }
            return InteractionResult.SUCCESS;
        }
        // Key holders always get the admin menu, even while sneaking or mid-spin, and are never
        // charged a coin.
        if (admin && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                    (id, inv, p) -> new SlotMachineMenu(id, inv, be),
                    Component.m_237113_("Slot Machine")), buf -> buf.m_130064_(pos));
        } else if (!player.m_6144_() && !be.isSpinning() && be.chargeCoin(player)) {
            // This branch runs only after the client-side return above, so the level here is the
            // server's.
            be.activate((ServerLevel) level, player);
        }
        // Every server-side path ends in CONSUME, including the one where nothing was charged or
        // opened.
        return InteractionResult.CONSUME;
    }
}
