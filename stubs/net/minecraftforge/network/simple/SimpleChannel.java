// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A message channel between the integrated server and its clients in one JVM. Every message is
 * encoded to bytes and decoded again on the other side; deliveries wait in one queue, in order,
 * until the host pumps it, as packets wait for the next pass of the game's main loop.
 */
public class SimpleChannel {
    private static final Deque<Runnable> QUEUE = new ArrayDeque<>();
    private final Map<Class<?>, Registration<?>> registrations = new HashMap<>();

    private record Registration<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(this, type); }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;
        MessageBuilder(SimpleChannel channel, Class<M> type) { this.channel = channel; this.type = type; }
        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }
        public void add() { channel.registrations.put(type, new Registration<>(encoder, decoder, consumer)); }
    }

    @SuppressWarnings("unchecked")
    private <M> Runnable wire(M msg, Function<M, NetworkEvent.Context> context) {
        Registration<M> reg = (Registration<M>) registrations.get(msg.getClass());
        if (reg == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        reg.encoder().accept(msg, buf);
        return () -> {
            M decoded = reg.decoder().apply(buf);
            NetworkEvent.Context ctx = context.apply(decoded);
            reg.consumer().accept(decoded, () -> ctx);
        };
    }

    /** From the current client to its player on the server. */
    public void sendToServer(Object msg) {
        UUID id = Minecraft.m_91087_().f_91074_.m_20148_();
        Runnable delivery = wire(msg, m -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return new NetworkEvent.Context(server == null ? null : server.m_6846_().m_11259_(id));
        });
        QUEUE.add(() -> { if (ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(id) != null) delivery.run(); });
    }

    public void send(PacketDistributor.PacketTarget target, Object msg) {
        for (ServerPlayer sp : target.players()) {
            Runnable delivery = wire(msg, m -> new NetworkEvent.Context(null));
            toClient(sp.m_20148_(), mc -> delivery.run());
        }
    }

    /** Runs an action on the client of the given player, as that client. */
    public static void toClient(UUID player, Consumer<Minecraft> action) {
        QUEUE.add(() -> {
            Minecraft mc = Minecraft.forPlayer(player);
            if (mc != null) mc.runAs(() -> action.accept(mc));
        });
    }
    /** Runs an action on the server side, after what is queued before it. */
    public static void toServer(Runnable action) { QUEUE.add(action); }
    public static void toAllClients(Consumer<Minecraft> action) {
        for (Minecraft mc : Minecraft.clients()) toClient(mc.f_91074_.m_20148_(), action);
    }
    /** Delivers everything queued, including what the deliveries queue in turn. */
    public static void pump() {
        for (int n = 0; !QUEUE.isEmpty() && n < 100000; n++) QUEUE.poll().run();
    }
    public static void clear() { QUEUE.clear(); }
}
