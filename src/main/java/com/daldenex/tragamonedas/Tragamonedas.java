/*
 * Wires the mod into Forge and keeps each player's credits. The constructor hands the deferred
 * registers to the mod bus, queues network setup for common setup, registers a common config, adds
 * renderer and screen listeners only on the client, and registers this instance on the Forge event
 * bus. Every Player gets a credits capability. The clone handler carries the balance over to the
 * new player object, and login adds pending winnings from GlobalCasinoData before sending credits
 * and terminal config to that client. At the end of each server tick, the overworld's casino data
 * and the RPSLobbyManager rooms tick.
 */
package com.daldenex.tragamonedas;

import com.daldenex.tragamonedas.capability.IPlayerCredits;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.capability.PlayerCreditsProvider;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.game.arcaneduel.RPSLobbyManager;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.S2CSyncTerminalConfigPacket;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.registry.ModBlockEntities;
import com.daldenex.tragamonedas.registry.ModBlocks;
import com.daldenex.tragamonedas.registry.ModCreativeTabs;
import com.daldenex.tragamonedas.registry.ModItems;
import com.daldenex.tragamonedas.registry.ModMenuTypes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point: fills the registers, the network and the config, binds the client's
 * renderers and screens, keeps each player's credits, and ticks the shared tables.
 */
@Mod(Tragamonedas.MOD_ID)
public class Tragamonedas {
    public static final String MOD_ID = "minebet";

    public Tragamonedas() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Blocks first: the items and block entity types fetch their blocks while registering.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenuTypes.MENU_TYPES.register(modBus);
        ModCreativeTabs.CREATIVE_TABS.register(modBus);

        // enqueueWork defers ModNetwork.register to the main thread after common setup's parallel
        // work, rather than running it on a worker thread.
        modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, event -> event.enqueueWork(ModNetwork::register));
        // COMMON, since the client's screens read these values too.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MineBetConfig.SPEC);

        // DistExecutor needs the lambda that returns a lambda: the inner runnable is built only on
        // the client, so TragamonedasClientSetup's client-only code is not loaded on a dedicated
        // server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            modBus.addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterRenderers.class, TragamonedasClientSetup::registerRenderers);
            modBus.addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class, TragamonedasClientSetup::registerScreens);
        });

        // The handlers below are instance methods, so the instance itself must be registered for
        // their @SubscribeEvent methods to receive game events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the capability, so other entities carry no credits.
        if (event.getObject() instanceof Player) {
            event.addCapability(new ResourceLocation(MOD_ID, "credits"), new PlayerCreditsProvider());
        }
    }

    /**
     * Credits survive death: the new player object takes the old one's balance.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Forge invalidates the dead player's capabilities, so they are revived to read the old
        // balance and invalidated again afterwards; if the lookup still finds nothing, the new
        // player gets 0.0. For example, a player who dies holding 250.0 respawns holding 250.0.
        event.getOriginal().reviveCaps();
        double credits = event.getOriginal().getCapability(PlayerCreditsProvider.PLAYER_CREDITS)
                .map(IPlayerCredits::getCredits).orElse(0.0);
        PlayerCredits.set(event.getEntity(), credits);
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only the server side acts. The balance is set before the sync packet so the client gets
        // the total: for example, 100 held plus 40 pending sets 140 and sends 140. The terminal
        // config packet is sent with null as its first argument.
        if (event.getEntity() instanceof ServerPlayer sp) {
            GlobalCasinoData global = GlobalCasinoData.get(sp.m_9236_());
            PlayerCredits.set(sp, PlayerCredits.get(sp) + global.takePendingWinnings(sp.m_20148_()));
            ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(PlayerCredits.get(sp)));
            ModNetwork.sendToPlayer(sp, new S2CSyncTerminalConfigPacket(null, global.getConfiguredCurrencies(), global.getGameRules()));
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both the START and the END phase, so the check makes the casino
        // data and the rooms advance once per server tick, always on the overworld.
        if (event.phase == TickEvent.Phase.END) {
            ServerLevel overworld = event.getServer().m_129783_();
            GlobalCasinoData.get(overworld).tick(overworld);
            RPSLobbyManager.tickRooms();
        }
    }
}
