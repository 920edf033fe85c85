// The example host: plays Minecraft's part for the mod in text mode (see README).
package host;

import com.daldenex.tragamonedas.Tragamonedas;
import com.daldenex.tragamonedas.registry.ModBlocks;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mod as Forge would, runs an integrated server with one overworld and a logged-in
 * player, places a casino terminal at 0 64 0 and a slot machine at 2 64 0, then turns typed
 * commands into that player's input and prints what the screen shows.
 */
public class Host {
    /**
     * start() checks and sets this, so the mod is constructed and its registration and setup
     * events are posted only once per JVM, while each later start() still builds a fresh server.
     */
    private static boolean modLoaded;
    /**
     * Replaced by start() and restart(); every server-side lookup goes through whatever this holds
     * now.
     */
    private MinecraftServer server;
    /**
     * Names to UUIDs in login order. Entries stay after logout, and the insertion order is the
     * order in which restart() logs players back in.
     */
    private final Map<String, UUID> players = new LinkedHashMap<>();
    /**
     * Tags saved by logout(), keyed by player name. "as" and restart() remove an entry when they
     * use it, so each saved tag is loaded only once.
     */
    private final Map<String, CompoundTag> loggedOut = new HashMap<>();
    /**
     * Name of the player whose input the commands drive; sp() and mc() resolve through it.
     */
    private String current;
    /**
     * Last pointer position, set by click and drag. tick() renders every open screen at this
     * point, so hover state follows the last pointer command.
     */
    private int mouseX, mouseY;
    /**
     * Text drawn in each player's last rendered frame, keyed by UUID. show() prints it, so it is
     * only as new as the last tick that had that player's screen open.
     */
    private final Map<UUID, List<GuiGraphics.Drawn>> lastFrame = new HashMap<>();

    /**
     * Prints the start banner, then feeds each stdin line to exec until end of input or a line
     * that trims to "quit".
     */
    public static void main(String[] args) throws Exception {
        Host host = new Host();
        System.out.print(host.start());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) break;
            System.out.print(host.exec(line));
        }
    }

    /** Loads the mod once per JVM, then starts a fresh world with the player "Steve". */
    public String start() {
        if (!modLoaded) {
            new Tragamonedas();
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            // One RegisterEvent per registry, in ForgeRegistries.ORDER, lets the deferred
            // registers attached by the constructor fill in that order; the setup events come
            // after, so network setup and client hooks see registered content.
            ForgeRegistries.ORDER.forEach(registry -> modBus.post(new RegisterEvent(registry)));
            modBus.post(new FMLCommonSetupEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new FMLClientSetupEvent());
            modLoaded = true;
        }
        // Dropping queued channel messages and existing client instances keeps anything from a
        // previous world out of the new one.
        SimpleChannel.clear();
        Minecraft.disconnectAll();
        server = new MinecraftServer(new HashMap<>());
        // place() builds its placement context from sp(), so a current player must exist before
        // any block is placed.
        login("Steve", null);
        place(ModBlocks.CASINO_TERMINAL.get(), new BlockPos(0, 64, 0));
        place(ModBlocks.SLOT_MACHINE.get(), new BlockPos(2, 64, 0));
        // Delivers the messages queued during login and placement before the banner is returned.
        SimpleChannel.pump();
        return "minebet example: Steve at 1 64 3; casino terminal at 0 64 0, slot machine at 2 64 0\n";
    }

    /**
     * show() treats a null result as the current player being logged out.
     */
    private ServerPlayer sp() { return server.m_6846_().m_11259_(players.get(current)); }
    private Minecraft mc() { return Minecraft.forPlayer(players.get(current)); }
    public MinecraftServer server() { return server; }

    private void login(String name, CompoundTag saved) {
        // The UUID is derived from the name alone, so the same name always maps to the same id
        // across logins, logouts and restarts, and saved data lines up with it.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        ServerLevel level = server.m_129783_();
        ServerPlayer sp = new ServerPlayer(server, level, id, name);
        // Both the server and the client copy start at 1.5 64 3.5, the centre of the block 1 64 3
        // named in the banner.
        sp.m_6034_(1.5, 64, 3.5);
        // Saved inventory and capabilities are loaded before the player joins the server, so they
        // are in place when the logged-in event fires at the end.
        if (saved != null) load(sp, saved);
        server.m_6846_().add(sp);
        ClientLevel clientLevel = new ClientLevel();
        LocalPlayer local = new LocalPlayer(clientLevel, id, name);
        local.m_6034_(1.5, 64, 3.5);
        Minecraft mc = new Minecraft(clientLevel, local);
        // The client receives the world as it stands: blocks, then each block entity's update tag.
        for (BlockEntity be : new ArrayList<>(level.blockEntities().values())) {
            clientLevel.m_7731_(be.m_58899_(), level.m_8055_(be.m_58899_()), 3);
            BlockEntity copy = clientLevel.m_7702_(be.m_58899_());
            // No update tag is applied if the client level made no block entity at that position.
            if (copy != null) copy.handleUpdateTag(be.m_5995_());
        }
        // The slot listener is installed before the login event, so inventory changes made by
        // login handlers reach the client.
        syncInventory(sp);
        players.put(name, id);
        current = name;
        Minecraft.setCurrent(mc);
        // Posted last, after the player is on the server and its client is current, so the mod's
        // login handler can send packets to it.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
    }

    /** The player's own inventory reaches its client through the inventory menu, as in the game. */
    private static void syncInventory(ServerPlayer sp) {
        UUID id = sp.m_20148_();
        // The listener captures the UUID, so each slot change is routed to whichever client is
        // registered for that id when the message is delivered; respawn installs it again on the
        // new player object.
        sp.f_36095_.slotListener = (slot, stack) -> SimpleChannel.toClient(id, m -> m.f_91074_.f_36095_.m_182406_(slot, stack));
    }

    private void place(Block block, BlockPos pos) {
        ServerLevel level = server.m_129783_();
        // The block chooses its state as if the current player placed it at pos, with
        // Direction.NORTH passed in the context.
        BlockState state = block.m_5573_(new BlockPlaceContext(level, sp(), pos, Direction.NORTH));
        level.m_7731_(pos, state, 3);
    }

    private static CompoundTag save(ServerPlayer sp) {
        CompoundTag tag = new CompoundTag();
        // Only the inventory and capabilities are kept; position is not saved, and login puts the
        // player back at the start point.
        tag.m_128365_("Inventory", sp.m_150109_().save());
        tag.m_128365_("ForgeCaps", sp.serializeCaps());
        return tag;
    }
    private static void load(ServerPlayer sp, CompoundTag tag) {
        // The keys must match save(); 10 is NBT's compound tag type, which the inventory list is
        // read as.
        sp.m_150109_().load(tag.m_128437_("Inventory", 10));
        sp.deserializeCaps(tag.m_128469_("ForgeCaps"));
    }

    /** Runs one command line and returns what it prints. */
    public String exec(String line) {
        // An empty or blank line splits into one empty word, which the "" case ignores.
        String[] words = line.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        // Any RuntimeException, such as a missing argument or an unparsable number, is reported as
        // an error line; the final pump is skipped then.
        try {
            switch (words[0]) {
                case "" -> { }
                case "give", "hold" -> {
                    Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(words[1]));
                    if (item == null) { out.append("unknown item ").append(words[1]).append('\n'); break; }
                    // "give minebet:x 5" makes a stack of 5; without a count the stack holds 1.
                    ItemStack stack = new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1);
                    if (words[0].equals("hold")) {
                        // What the hand held moves to another slot of the inventory.
                        ItemStack before = sp().m_150109_().m_8020_(0);
                        // The server slot 0 takes the new stack, and the stack it held goes into
                        // the first empty slot from 1 upward; the loop stops once that stack is
                        // placed.
                        sp().m_150109_().m_6836_(0, stack);
                        for (int i = 1; i < sp().m_150109_().m_6643_() && !before.m_41619_(); i++) {
                            if (sp().m_150109_().m_8020_(i).m_41619_()) { sp().m_150109_().m_6836_(i, before); before = ItemStack.f_41583_; }
                        }
                        // The client's slot 0 is set directly with its own copy, so the client and
                        // server never share one ItemStack object.
                        mc().f_91074_.m_150109_().m_6836_(0, stack.m_41777_());
                    } else {
                        // give goes through the inventory's m_36054_ rather than a fixed slot, and
                        // only on the server; the client learns of it through the slot listener.
                        sp().m_150109_().m_36054_(stack);
                    }
                }
                case "use" -> {
                    BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    boolean sneak = words.length > 4 && words[4].equals("sneak");
                    // The client acts first, as in the game; the server call is queued and runs at
                    // the pump at the end of exec. "use 2 64 0 sneak" sneaks on both sides.
                    useOn(mc().f_91074_, mc().f_91073_, pos, sneak);
                    // The server player is captured now, so the queued call targets the player who
                    // was current when the line was typed.
                    ServerPlayer sp = sp();
                    SimpleChannel.toServer(() -> useOn(sp, sp.m_9236_(), pos, sneak));
                }
                case "useitem" -> {
                    LocalPlayer local = mc().f_91074_;
                    // The client's held item runs its use method inside runAs; the server does the
                    // same with its own copy when the queued call is delivered.
                    mc().runAs(() -> local.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(local.m_9236_(), local, InteractionHand.MAIN_HAND));
                    ServerPlayer sp = sp();
                    SimpleChannel.toServer(() -> sp.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(sp.m_9236_(), sp, InteractionHand.MAIN_HAND));
                }
                // Only the server level is changed directly; the client sees it only through
                // whatever that call sends.
                case "break" -> server.m_129783_().m_7471_(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), false);
                case "click" -> {
                    mouseX = Integer.parseInt(words[1]); mouseY = Integer.parseInt(words[2]);
                    int button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                    // Both of the screen's pointer methods, m_6375_ then m_6348_, get the same
                    // point and a button that defaults to 0.
                    onScreen(out, s -> { s.m_6375_(mouseX, mouseY, button); s.m_6348_(mouseX, mouseY, button); });
                }
                case "drag" -> {
                    int x1 = Integer.parseInt(words[1]), y1 = Integer.parseInt(words[2]), x2 = Integer.parseInt(words[3]), y2 = Integer.parseInt(words[4]);
                    mouseX = x2; mouseY = y2;
                    // "drag 10 20 50 20" presses at 10 20, drags to 50 20 with deltas 40 and 0 in
                    // one step, and releases there.
                    onScreen(out, s -> { s.m_6375_(x1, y1, 0); s.m_7979_(x2, y2, 0, x2 - x1, y2 - y1); s.m_6348_(x2, y2, 0); });
                }
                // The arguments are parsed inside the action, so with no screen open, bad numbers
                // give "no screen open" rather than an error.
                case "scroll" -> onScreen(out, s -> s.m_6050_(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Double.parseDouble(words[3])));
                case "type" -> {
                    // Everything after "type " in the trimmed line is sent, spaces included, one
                    // character at a time: "type a b" sends 'a', ' ', 'b'. "type" alone sends
                    // nothing.
                    String text = line.trim().length() > 4 ? line.trim().substring(5) : "";
                    onScreen(out, s -> { for (char c : text.toCharArray()) s.m_5534_(c, 0); });
                }
                case "key" -> onScreen(out, s -> s.m_7933_(Integer.parseInt(words[1]), 0, 0));
                // close sends the fixed key code 256 through the same method that key uses.
                case "close" -> onScreen(out, s -> s.m_7933_(256, 0, 0));
                case "quickmove", "clickslot" -> {
                    // As the game does, the client applies the click to its copy of the menu at once, and the server to its own.
                    int slot = Integer.parseInt(words[1]), button = words.length > 2 ? Integer.parseInt(words[2]) : 0;
                    LocalPlayer local = mc().f_91074_;
                    ServerPlayer sp = sp();
                    mc().runAs(() -> clickSlot(words[0], local, slot, button));
                    SimpleChannel.toServer(() -> clickSlot(words[0], sp, slot, button));
                }
                // Defaults to one tick; zero or a negative count runs none.
                case "tick" -> { for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick(); }
                case "show" -> show(out);
                // A logged-out name logs in with its saved tag, a known online name only switches
                // the current player and client, and a new name logs in fresh.
                case "as" -> {
                    if (loggedOut.containsKey(words[1])) login(words[1], loggedOut.remove(words[1]));
                    else if (players.containsKey(words[1])) { current = words[1]; Minecraft.setCurrent(mc()); }
                    else login(words[1], null);
                }
                case "logout" -> logout();
                case "die" -> respawn(true);
                case "restart" -> restart();
                default -> out.append("unknown command ").append(words[0]).append('\n');
            }
            // Messages queued by the command, such as the server side of use or clickslot, are
            // delivered before the output is returned; show prints the state from before this
            // pump.
            SimpleChannel.pump();
        } catch (RuntimeException e) {
            out.append("error: ").append(e).append('\n');
        }
        return out.toString();
    }

    private void useOn(Player player, Level level, BlockPos pos, boolean sneak) {
        // Sneaking is set only around the block's use call and always cleared afterwards, so it
        // never carries over to the next command.
        player.setShiftKeyDown(sneak);
        BlockState state = level.m_8055_(pos);
        Runnable use = () -> state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, new BlockHitResult(pos));
        // Client players run inside runAs so client code sees that client as current; server
        // players run directly. The block's result is discarded.
        if (player instanceof LocalPlayer) mc().runAs(use); else use.run();
        player.setShiftKeyDown(false);
    }

    /** Shift-click (repeated while the same item keeps moving) or a mouse click on a slot, as the game does them. */
    private static void clickSlot(String kind, Player player, int index, int button) {
        AbstractContainerMenu menu = player.f_36096_;
        // An index outside the menu's slot list is ignored on that side without any message.
        if (index < 0 || index >= menu.f_38839_.size()) return;
        if (kind.equals("clickslot")) { menu.clickPickup(index, button, player); return; }
        Slot slot = menu.m_38853_(index);
        // After each move, the loop tries again only if the slot still holds a stack matching what
        // just moved; an empty result, or a slot now holding something else, ends it.
        for (ItemStack moved = menu.m_7648_(player, index); !moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved); moved = menu.m_7648_(player, index)) { }
    }

    private void onScreen(StringBuilder out, java.util.function.Consumer<Screen> action) {
        Minecraft mc = mc();
        // Actions need an open screen on the current client; otherwise the command only reports
        // that none is open.
        if (mc.f_91080_ == null) { out.append("no screen open\n"); return; }
        Screen screen = mc.f_91080_;
        mc.runAs(() -> action.accept(screen));
    }

    private void tick() {
        // The server ticks first, and its messages are pumped before any client ticks, so clients
        // act on the newest server state.
        server.tick();
        SimpleChannel.pump();
        for (Minecraft mc : Minecraft.clients()) {
            mc.runAs(() -> {
                mc.f_91073_.tick();
                // The screen is checked again after its own tick, since that tick can close it.
                if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
                if (mc.f_91080_ != null) {
                    GuiGraphics g = new GuiGraphics();
                    // Renders at the last pointer position with a partial tick of 0 and keeps only
                    // this frame's drawn text.
                    mc.f_91080_.m_88315_(g, mouseX, mouseY, 0f);
                    lastFrame.put(mc.f_91074_.m_20148_(), g.drawn());
                }
            });
            // Pumping after each client handles that client's messages before the next one ticks.
            SimpleChannel.pump();
        }
    }

    private void show(StringBuilder out) {
        if (sp() == null) { out.append(current).append(" is logged out\n"); return; }
        Minecraft mc = mc();
        Screen screen = mc.f_91080_;
        out.append("screen: ").append(screen == null ? "none" : screen.getClass().getSimpleName()).append('\n');
        if (screen != null) {
            for (Renderable r : screen.renderables()) {
                // Only visible AbstractWidget instances (f_93624_ set) are listed; other
                // renderables are skipped.
                if (!(r instanceof AbstractWidget w) || !w.f_93624_) continue;
                // An EditBox shows its m_94155_ value; other widgets show their m_6035_ text, or
                // "" when that is null. A widget with f_93623_ false is marked inactive.
                String text = w instanceof EditBox e ? e.m_94155_() : w.m_6035_() == null ? "" : w.m_6035_().getString();
                out.append(String.format("  %s \"%s\" %d %d %d %d%s%n", w.getClass().getSimpleName(), text,
                        w.m_252754_(), w.m_252907_(), w.m_5711_(), w.m_93694_(), w.f_93623_ ? "" : " inactive"));
            }
            for (GuiGraphics.Drawn d : lastFrame.getOrDefault(mc.f_91074_.m_20148_(), List.of())) {
                out.append(String.format("  text %d %d %s%n", d.x(), d.y(), d.text()));
            }
        }
        StringBuilder inv = new StringBuilder();
        // The inventory is read from the server player, not the client. A slot 0 holding 5 of an
        // item prints " 0:5x" followed by the item.
        for (int i = 0; i < sp().m_150109_().m_6643_(); i++) {
            ItemStack s = sp().m_150109_().m_8020_(i);
            if (!s.m_41619_()) inv.append(' ').append(i).append(':').append(s.m_41613_()).append('x').append(s.m_41720_());
        }
        if (!sp().f_36096_.carried.m_41619_()) inv.append(" cursor:").append(sp().f_36096_.carried.m_41613_()).append('x').append(sp().f_36096_.carried.m_41720_());
        out.append("inventory:").append(inv).append('\n');
        for (String c : mc.chat) out.append("chat: ").append(c).append('\n');
        // Chat lines are printed once and then cleared, so each show prints only what arrived
        // since the last one.
        mc.chat.clear();
    }

    /** The player leaves the game, menu closed, until "as" logs them in again with what they had. */
    private void logout() {
        ServerPlayer sp = sp();
        // An open menu is closed and the channel pumped before saving, so whatever closing it
        // changes and sends is finished first. current keeps the logged-out name, which show then
        // reports.
        if (sp.f_36096_ != sp.f_36095_) sp.m_6915_();
        SimpleChannel.pump();
        loggedOut.put(current, save(sp));
        server.m_6846_().remove(sp);
    }

    /** The player dies and respawns as a new player object; Forge's Clone event copies data over. */
    private void respawn(boolean death) {
        ServerPlayer old = sp();
        if (old.f_36096_ != old.f_36095_) old.m_6915_();
        SimpleChannel.pump();
        // The new object keeps the same UUID and name, so sp(), mc() and the slot listener all
        // still find it; it starts back at the spawn point.
        ServerPlayer fresh = new ServerPlayer(server, server.m_129783_(), old.m_20148_(), current);
        fresh.m_6034_(1.5, 64, 3.5);
        old.setRemoved(true);
        server.m_6846_().remove(old);
        server.m_6846_().add(fresh);
        syncInventory(fresh);
        // The Clone event is posted after the new player is on the server, so the mod's handler
        // copies credits onto the object that stays. The client player object is not replaced.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, death));
        mc().chat.add("[" + current + " died and respawned]");
    }

    /** Saves players, block entities and saved data, and loads them into a fresh server. */
    private void restart() {
        for (UUID id : players.values()) {
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            // Open menus of online players are closed and pumped first, so their effects are in
            // the saved data.
            if (sp != null && sp.f_36096_ != sp.f_36095_) sp.m_6915_();
        }
        SimpleChannel.pump();
        Map<String, CompoundTag> playerData = new LinkedHashMap<>();
        // Logged-out players use their saved tag, which is removed from loggedOut; all others are
        // saved now. Every player, logged out or not, is logged in again below.
        players.forEach((name, id) -> playerData.put(name, loggedOut.containsKey(name) ? loggedOut.remove(name) : save(server.m_6846_().m_11259_(id))));
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        Map<BlockPos, CompoundTag> blockData = new LinkedHashMap<>();
        ServerLevel level = server.m_129783_();
        // Only positions holding a block entity are carried over, each with its block state and
        // saved tag.
        for (BlockEntity be : level.blockEntities().values()) {
            blocks.put(be.m_58899_(), level.m_8055_(be.m_58899_()));
            blockData.put(be.m_58899_(), be.m_187480_());
        }
        Map<String, CompoundTag> saved = level.m_8895_().save();
        SimpleChannel.clear();
        Minecraft.disconnectAll();
        players.clear();
        server = new MinecraftServer(saved);
        // Blocks are set before tags are loaded, so each position has a block entity for m_142466_
        // to load into.
        blocks.forEach((pos, state) -> server.m_129783_().m_7731_(pos, state, 3));
        blockData.forEach((pos, tag) -> server.m_129783_().m_7702_(pos).m_142466_(tag));
        // The first name is taken before the logins, since each login makes its player current;
        // players always has at least Steve.
        String first = playerData.keySet().iterator().next();
        playerData.forEach(this::login);
        current = first;
        Minecraft.setCurrent(mc());
        mc().chat.add("[world reloaded]");
    }
}
