// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHooks {
    /**
     * openScreen: the server builds the menu and makes it the player's container menu; the client
     * builds its copy through the menu type from the written buffer and opens the bound screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        MenuType<?> type = menu.m_6772_();
        net.minecraft.network.chat.Component title = provider.m_5446_();
        SimpleChannel.toClient(player.m_20148_(), mc -> {
            AbstractContainerMenu copy = type.create(id, mc.f_91074_.m_150109_(), buf);
            mc.f_91074_.f_36096_ = copy;
            MenuScreens.open(type, mc, copy, title);
        });
        menu.slotListener = (slot, stack) -> SimpleChannel.toClient(player.m_20148_(), mc -> {
            if (mc.f_91074_.f_36096_.f_38840_ == id) mc.f_91074_.f_36096_.m_182406_(slot, stack);
        });
        menu.dataListener = (index, value) -> SimpleChannel.toClient(player.m_20148_(), mc -> {
            if (mc.f_91074_.f_36096_.f_38840_ == id) mc.f_91074_.f_36096_.setData(index[0], index[1], value);
        });
        player.f_36096_ = menu;
    }
}
