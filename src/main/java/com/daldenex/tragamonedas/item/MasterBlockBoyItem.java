/*
 * Using this item opens the global casino configuration menu. In the server branch it reads
 * GlobalCasinoData for the level and pushes its currencies and game rules to that player. Only
 * after that does it open CasinoTerminalConfigMenu, with no terminal block behind it.
 */
package com.daldenex.tragamonedas.item;

import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.S2CSyncTerminalConfigPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalConfigMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * The admin's BlockBoy: opens the configuration of the global tables (no block position). The
 * global currencies and rules are sent first, since the config screen reads them from its cache.
 */
public class MasterBlockBoyItem extends Item {

    public MasterBlockBoyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        // The pattern match both limits this to ServerPlayer and binds sp for the network calls
        // below.
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            GlobalCasinoData data = GlobalCasinoData.get(level);
            // A null position marks the global tables instead of a terminal block; the packet is
            // sent before openScreen.
            ModNetwork.sendToPlayer(sp, new S2CSyncTerminalConfigPacket(null, data.getConfiguredCurrencies(), data.getGameRules()));
            // The menu factory receives null as its position, while the extra open data still
            // writes BlockPos.f_121853_ so the buffer is never left without a position.
            NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                (containerId, playerInventory, p) -> new CasinoTerminalConfigMenu(containerId, playerInventory, null),
                Component.m_237113_("Master BlockBoy")
            ), buf -> buf.m_130064_(BlockPos.f_121853_));
        }
        // The result wraps the held stack and reuses the same level flag tested above.
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }
}
