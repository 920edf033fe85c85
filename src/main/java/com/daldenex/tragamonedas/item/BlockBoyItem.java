/*
 * Item that, when used, plays a sound and opens a CasinoTerminalMenu for the player. It passes
 * null as the menu's third argument and writes BlockPos.f_121853_ into the opening buffer, so no
 * placed block is needed.
 */
package com.daldenex.tragamonedas.item;

import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class BlockBoyItem extends Item {

    public BlockBoyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);

        // The sound and the screen are issued only when m_5776_ is false and the player is a
        // ServerPlayer, because NetworkHooks.openScreen needs a ServerPlayer.
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            // Play a sound when the BlockBoy is opened
            level.m_6263_(null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12170_.get(),
                SoundSource.PLAYERS,
                1f, 1.8f);
            
            // Forge builds the menu on the server through this lambda and sends the buffer written
            // by the last argument to the client; the client's menu factory has to read that same
            // BlockPos back.
            NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                (containerId, playerInventory, p) -> new CasinoTerminalMenu(containerId, playerInventory, null),
                Component.m_237113_("BlockBoy")
            ), buf -> buf.m_130064_(BlockPos.f_121853_));
        }

        // The stack is returned unchanged, and the flag passed alongside it is the m_5776_ value,
        // so the two sides report different results.
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }
}
