// Stand-in of the game's launcher and Forge's loader (the host), for building and running the mod without the real product.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingSwapItemsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketWire;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mod as Forge does and then runs the game around it.
 * <p>
 * Loading ({@link #load}): the mod id from META-INF/mods.toml on the classpath, the class annotated {@code @Mod} with that
 * id, constructed with an FMLJavaModLoadingContext; the {@code @Mod.EventBusSubscriber} classes of the mod (bus MOD/FORGE,
 * for this Dist) registered; RegisterEvent per registry in the game's order; EntityAttributeCreationEvent; the configs
 * loaded from {@code <configDir>/<file>.toml} (defaults when absent); FMLCommonSetupEvent, FMLClientSetupEvent (client),
 * FMLLoadCompleteEvent, each with its enqueued work run after it; BuildCreativeModeTabContentsEvent per creative tab.
 * On the client side the client start (Minecraft.hostRegister) fires FMLClientSetupEvent and the client registration events.
 * <p>
 * The game: {@link #startServer}, {@link #join} a named player (the first one on the client side is played by this
 * client), {@link #tick} (client messages reach the server, the server ticks, server messages reach the client, the
 * client ticks), keys and mouse, the player's actions (use, release, attack, interact, use on a block, break, swap hands,
 * commands), {@link #leave}, {@link #stop}. The other mods' stand-ins count as present for the ids in the system property
 * {@code wukong.host.mods} (comma-separated), read by ModList.
 */
public final class Host {
    /** A class annotated @Mod.EventBusSubscriber and what became of it. */
    public record Subscriber(Class<?> type, Mod.EventBusSubscriber.Bus bus, List<Dist> dists, boolean registered) {
    }

    private static Host current;

    private final Dist dist;
    private final Path configDir;
    private final IEventBus forgeModBus = new EventBus("forge-mod");
    private final List<Subscriber> subscribers = new ArrayList<>();
    private final Map<ResourceLocation, List<ResourceLocation>> registered = new LinkedHashMap<>();
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
    private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents = new LinkedHashMap<>();
    private final Map<String, List<String>> configDefaults = new LinkedHashMap<>();
    private String modId;
    private Path modRoot;
    private Class<?> modClass;
    private Object mod;
    private FMLJavaModLoadingContext context;
    private final List<FMLJavaModLoadingContext> guests = new ArrayList<>();
    private MinecraftServer server;
    private Minecraft minecraft;
    private ServerPlayer clientPlayer;

    private Host(Dist dist, Path configDir) {
        this.dist = dist;
        this.configDir = configDir;
    }

    /**
     * Loads the mod on the classpath for that side, reading configs from configDir (may be null: defaults only). A mod loads
     * once a program (its registers and channels are static): a second call gives the host loaded first.
     */
    public static synchronized Host load(Dist dist, Path configDir) {
        if (current != null) {
            if (current.dist != dist) throw new IllegalStateException("The mod is already loaded as " + current.dist);
            return current;
        }
        Host host = new Host(dist, configDir);
        FMLEnvironment.dist = dist;
        try {
            host.loadMod();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the classpath", e);
        }
        current = host;
        return host;
    }

    /** The loaded host (null before loading). */
    public static Host current() {
        return current;
    }

    private void loadMod() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<ModScan.ModFile> files = ModScan.modFiles(loader);
        // Only the first mods.toml found and its first mod id are loaded; Forge loads every mod
        // that every mods.toml on the mod path declares.
        if (files.isEmpty() || files.get(0).modIds().isEmpty()) throw new IllegalStateException("No META-INF/mods.toml with a mod on the classpath");
        ModScan.ModFile file = files.get(0);
        modId = file.modIds().get(0);
        modRoot = file.root();

        // The @Mod class: looked for next to mods.toml first, then on the whole classpath.
        List<Path> roots = new ArrayList<>();
        roots.add(modRoot);
        for (Path p : ModScan.classpathRoots()) if (!p.equals(modRoot)) roots.add(p);
        Path classRoot = null;
        for (Path root : roots) {
            for (String name : ModScan.classesMentioning(root, ModScan.MOD)) {
                Class<?> c = loadClass(loader, name);
                Mod m = c.getAnnotation(Mod.class);
                if (m != null && m.value().equals(modId)) {
                    modClass = c;
                    classRoot = root;
                }
            }
            if (modClass != null) break;
        }
        if (modClass == null) throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") on the classpath");
        ModList.get().addMod(modId, modRoot);

        bootstrap(loader);
        ForgeMod.register(forgeModBus);
        loadGuests(loader, roots);
        context = new FMLJavaModLoadingContext(modId);
        mod = construct(modClass, context);
        injectSubscribers(loader, classRoot);

        fireRegistries();
        post(new EntityAttributeCreationEvent(attributes));
        hostAttributes();
        loadConfigs(false);
        dispatch(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            // The client start fires FMLClientSetupEvent and the client registration events on the mod bus.
            minecraft = Minecraft.hostRegister(context.getModEventBus(), modId);
            ParallelDispatchEvent.runEnqueuedWork();
        }
        dispatch(new FMLLoadCompleteEvent());
        // Tabs are built once here, at load and on either side; the game builds them on the client
        // and rebuilds them when the player's features or permissions change.
        buildCreativeTabs();
    }

    /** The game's own content is in its registries before any mod loads, as the game's bootstrap puts it there. */
    private static void bootstrap(ClassLoader loader) {
        for (String name : List.of("net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items", "net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.entity.EntityType")) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load " + name, e);
            }
        }
    }

    /**
     * The other mods that ModList says are loaded and the classpath holds (the stand-ins of the mods morph/compat knows):
     * constructed before this mod, as Forge constructs a mod's dependencies first, each with its own context and bus.
     */
    private void loadGuests(ClassLoader loader, List<Path> roots) throws IOException {
        // The stand-ins of the other mods sit beside the Forge stand-in itself, whatever the classpath property says.
        List<Path> all = new ArrayList<>(roots);
        all.add(0, ModScan.rootOf(Mod.class));
        for (Path root : new java.util.LinkedHashSet<>(all)) {
            for (String name : ModScan.classesMentioning(root, ModScan.MOD)) {
                Class<?> c = loadClass(loader, name);
                Mod m = c.getAnnotation(Mod.class);
                if (m == null || m.value().equals(modId) || !ModList.get().isLoaded(m.value())) continue;
                FMLJavaModLoadingContext guest = new FMLJavaModLoadingContext(m.value());
                construct(c, guest);
                guests.add(guest);
            }
        }
    }

    private static Object construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            return modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        } catch (NoSuchMethodException e) {
            try {
                return modClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot construct " + modClass.getName(), ex);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    private static Class<?> loadClass(ClassLoader loader, String name) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new IllegalStateException("Cannot load " + name, e);
        }
    }

    private void injectSubscribers(ClassLoader loader, Path root) throws IOException {
        for (String name : ModScan.classesMentioning(root, ModScan.SUBSCRIBER)) {
            Class<?> c = loadClass(loader, name);
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null) continue;
            List<Dist> dists = Arrays.asList(s.value());
            boolean mine = s.modid().isEmpty() || s.modid().equals(modId);
            boolean here = dists.contains(dist);
            if (mine && here) {
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(c);
            }
            subscribers.add(new Subscriber(c, s.bus(), dists, mine && here));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fireRegistries() {
        for (ResourceKey<? extends Registry<?>> key : ForgeRegistries.registrationOrder()) {
            MappedRegistry<?> store = BuiltInRegistries.hostRegistry((ResourceKey) key);
            Set<ResourceLocation> before = new HashSet<>(store.m_6566_());
            RegisterEvent event = new RegisterEvent(key);
            forgeModBus.post(event);
            for (FMLJavaModLoadingContext guest : guests) guest.getModEventBus().post(event);
            context.getModEventBus().post(event);
            List<ResourceLocation> added = new ArrayList<>();
            for (ResourceLocation id : store.m_6566_()) if (!before.contains(id)) added.add(id);
            if (!added.isEmpty()) registered.put(key.m_135782_(), added);
        }
    }

    /** Gives the attribute sets made in EntityAttributeCreationEvent to the game: living entities are made with them. */
    private void hostAttributes() {
        LivingEntity.HOST_ATTRIBUTES.putAll(attributes);
    }

    private void loadConfigs(boolean server) {
        List<ModConfig> all = new ArrayList<>();
        for (FMLJavaModLoadingContext guest : guests) all.addAll(guest.getConfigs());
        all.addAll(context.getConfigs());
        for (ModConfig config : all) {
            boolean serverType = config.getType() == ModConfig.Type.SERVER;
            if (serverType != server) continue;
            if (config.getType() == ModConfig.Type.CLIENT && !dist.isClient()) continue;
            ForgeConfigSpec spec = config.getSpec();
            // SERVER configs are read from configDir as well; Forge reads them from the world's
            // serverconfig folder when the server starts.
            Path path = configDir == null ? null : configDir.resolve(config.getFileName());
            configDefaults.put(config.getFileName(), spec.load(path != null && Files.isRegularFile(path) ? path : null));
        }
    }

    /**
     * Listeners run one after another on this thread, bus by bus (Forge, guests, this mod), with
     * the enqueued work right after; Forge dispatches these events to mods in parallel on worker
     * threads.
     */
    private void dispatch(ParallelDispatchEvent event) {
        post(event);
        ParallelDispatchEvent.runEnqueuedWork();
    }

    private void post(Event event) {
        forgeModBus.post(event);
        for (FMLJavaModLoadingContext guest : guests) guest.getModEventBus().post(event);
        context.getModEventBus().post(event);
    }

    /**
     * Builds every creative tab as the game does: the game's own tabs (CreativeModeTabs) are registered if missing, each
     * tab's generator runs, then BuildCreativeModeTabContentsEvent adds to those entries; the result is the tab's contents.
     */
    private void buildCreativeTabs() {
        MappedRegistry<CreativeModeTab> tabs = BuiltInRegistries.hostRegistry(Registries.f_279569_);
        for (java.lang.reflect.Field f : CreativeModeTabs.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType() != ResourceKey.class) continue;
            try {
                f.setAccessible(true);
                ResourceLocation id = ((ResourceKey<?>) f.get(null)).m_135782_();
                // A game tab made here has a title and nothing else, so its contents are only what
                // BuildCreativeModeTabContentsEvent adds; the game's own tabs have icons and fill
                // themselves.
                if (!tabs.m_7804_(id)) {
                    tabs.register(id, CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup." + id.m_135815_())).m_257652_());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> e : tabs.m_6579_()) {
            CreativeModeTab tab = e.getValue();
            // The parameters carry only the permission flag, here false, so operator-only entries
            // stay out; the game's also carry the enabled feature flags and a registry lookup.
            tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
            List<ItemStack> entries = new ArrayList<>(tab.m_260957_());
            post(new BuildCreativeModeTabContentsEvent(tab, e.getKey(), entries));
            tab.m_260957_().clear();
            tab.m_260957_().addAll(entries);
            tabContents.put(e.getKey(), entries);
        }
    }

    // ---- the game ----

    /** Starts the server (the overworld and the datapack dimensions, AddReloadListenerEvent) and loads the SERVER configs. */
    public MinecraftServer startServer() {
        if (server != null) throw new IllegalStateException("The server is running");
        PacketWire.reset();
        server = new MinecraftServer();
        loadConfigs(true);
        return server;
    }

    /**
     * A player named name joins: the channel versions are checked as in the login handshake, the player is placed in the
     * overworld (PlayerLoggedInEvent). On the client side the first player to join is the one this client plays.
     */
    public ServerPlayer join(String name) {
        return join(name, NetworkRegistry.localVersions());
    }

    /** Joins with a client whose channels have these versions (a channel missing from the map: the client lacks it). */
    public ServerPlayer join(String name, Map<ResourceLocation, String> clientChannelVersions) {
        requireServer();
        List<ResourceLocation> refused = NetworkRegistry.refusedChannels(clientChannelVersions);
        // A mismatch throws here; Forge's login handshake disconnects the client with a message
        // instead.
        if (!refused.isEmpty()) throw new IllegalStateException("Connection refused: channel versions differ on " + refused);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), name);
        boolean plays = dist.isClient() && clientPlayer == null;
        PacketWire.connect(player);
        if (plays) {
            clientPlayer = player;
            PacketWire.setClientPlayer(player);
        }
        server.hostAddPlayer(player);
        if (plays) minecraft = Minecraft.hostStart(player);
        return player;
    }

    /** The player leaves (the client logs out first if it plays this player; then PlayerLoggedOutEvent). */
    public void leave(ServerPlayer player) {
        requireServer();
        if (player == clientPlayer) {
            minecraft.hostStop();
            clientPlayer = null;
        }
        server.hostRemovePlayer(player);
        PacketWire.disconnect(player);
    }

    /**
     * The player comes back after death, as the respawn screen's button asks the server: the server's PlayerList makes the
     * new player (PlayerPersisted carried over, PlayerRespawnEvent) and hands it the connection; if this client played the
     * old one, it now plays the new one. Returns the new player.
     */
    public ServerPlayer respawn(ServerPlayer player) {
        requireServer();
        ServerPlayer fresh = server.m_6846_().m_11236_(player, false);
        followConnection();
        return fresh;
    }

    /** The client plays whichever player its connection passed to (a respawn, also one the server made by itself). */
    private void followConnection() {
        ServerPlayer now = PacketWire.clientPlayer();
        if (clientPlayer == null || now == null || now == clientPlayer) return;
        clientPlayer = now;
        minecraft.hostJoin(now);
    }

    /** One game tick: the client's messages reach the server, the server ticks, the server's messages reach the client, the client ticks. */
    public void tick() {
        requireServer();
        followConnection();
        // Both sides step on the calling thread in this fixed order; in the game the server runs
        // on a thread of its own, so the interleaving is not fixed.
        PacketWire.pumpServer();
        server.hostTick();
        PacketWire.pumpClient();
        if (clientPlayer != null) minecraft.hostTick();
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** One frame on the client; the drawing it did. */
    public GuiGraphics render(float partialTick) {
        requireClient();
        return minecraft.hostRender(partialTick);
    }

    /** Holds a key down on the client (GLFW key code); the key mappings on it are pressed. */
    public void pressKey(int glfwKey) {
        requireClient();
        KeyMapping.hostPress(glfwKey);
    }

    public void releaseKey(int glfwKey) {
        requireClient();
        KeyMapping.hostRelease(glfwKey);
    }

    /** Presses a key for one tick. */
    public void tapKey(int glfwKey) {
        pressKey(glfwKey);
        tick();
        releaseKey(glfwKey);
    }

    /** A mouse button on the client (0 left, 1 right). */
    public void mouseButton(int button, boolean press) {
        requireClient();
        minecraft.hostMouseButton(button, press);
    }

    /** The player uses the held item, as the server handles the use-item packet: RightClickItem, the cooldown, then the item's use. */
    public InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        if (player.f_8941_.m_9290_() == GameType.SPECTATOR) return InteractionResult.PASS;
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(player.m_9236_(), player, hand);
        ItemStack out = result.m_19095_();
        // Only a replaced stack is put back in the hand; the game's handler also restores a
        // creative player's count and damage and clears an emptied stack from the hand.
        if (out != stack) player.m_21008_(hand, out);
        return result.m_19089_();
    }

    /** The player lets go of the item in use (a bow drawn, a staff charged ...). */
    public void releaseUsing(ServerPlayer player) {
        player.m_21253_();
    }

    /** The player swaps the items of its hands (the swap key, as the server handles it): LivingSwapItemsEvent.Hands first. */
    public boolean swapHands(ServerPlayer player) {
        // No spectator check is made; the game ignores the swap for a spectator before posting
        // this event.
        LivingSwapItemsEvent.Hands event = new LivingSwapItemsEvent.Hands(player);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        player.m_21008_(InteractionHand.OFF_HAND, event.getItemSwappedToOffHand());
        player.m_21008_(InteractionHand.MAIN_HAND, event.getItemSwappedToMainHand());
        return true;
    }

    /** The player attacks the entity (AttackEntityEvent, CriticalHitEvent, the hit). */
    public void attack(ServerPlayer player, Entity target) {
        player.m_5706_(target);
    }

    /** The player right-clicks the entity, as the server handles the interact packet: EntityInteractSpecific, EntityInteract, then the entity's interact. */
    public InteractionResult interact(ServerPlayer player, Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific specific = new PlayerInteractEvent.EntityInteractSpecific(player, hand, target,
                target.m_20182_().m_82546_(target.m_20182_()));
        if (MinecraftForge.EVENT_BUS.post(specific)) return specific.getCancellationResult();
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // This stops at the entity's interact; the game's Player.interactOn also offers a living
        // target to the held item when the entity's interact passes.
        return target.m_6096_(player, hand);
    }

    /** The player right-clicks the block's face: RightClickBlock, then the block's use, then a spawn egg's use. */
    public InteractionResult useOnBlock(ServerPlayer player, BlockPos pos, Direction face, InteractionHand hand) {
        // The hit point comes from the block position alone, whatever face is given; the game
        // takes the exact point from the client's packet.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResult result = player.m_9236_().m_8055_(pos).m_60664_(player.m_9236_(), player, hand, hit);
        ItemStack stack = player.m_21120_(hand);
        // Only a spawn egg gets an item use after the block passes; the game calls any held item's
        // useOn, and skips the block's use when a sneaking player holds an item.
        if (result == InteractionResult.PASS && stack.m_41720_() instanceof ForgeSpawnEggItem egg) {
            result = egg.hostUseOn(player.m_284548_(), player, stack, pos, face);
        }
        return result;
    }

    /** The player starts hitting the block (LeftClickBlock); unless cancelled, breaks it (BlockEvent.BreakEvent). */
    public boolean breakBlock(ServerPlayer player, BlockPos pos, Direction face) {
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        // The block breaks on this first hit whatever its hardness or the game mode, with no reach
        // check; in survival the game breaks it only after digging through its hardness.
        return player.f_8941_.m_9280_(pos);
    }

    /** Runs a command (without the slash) as the player; the command's result. */
    public int command(ServerPlayer player, String command) {
        requireServer();
        return server.hostCommand(player, command);
    }

    /** Runs a client command (without the slash) as this client's player. */
    public int clientCommand(String command) throws CommandSyntaxException {
        requireClient();
        return minecraft.hostClientCommand(command, new CommandSourceStack(server, clientPlayer.m_284548_(), clientPlayer, clientPlayer.m_20182_(), 0));
    }

    /** Stops the game: the client logs out, every player leaves, ServerStoppedEvent. */
    public void stop() {
        if (clientPlayer != null) {
            minecraft.hostStop();
            clientPlayer = null;
        }
        if (server != null) server.hostStop();
        server = null;
        PacketWire.reset();
    }

    private void requireServer() {
        if (server == null) throw new IllegalStateException("No server: call startServer() first");
    }

    private void requireClient() {
        if (clientPlayer == null) throw new IllegalStateException("No client player: load with Dist.CLIENT and join first");
    }

    public MinecraftServer server() {
        return server;
    }

    /** The client (on the client side, from loading on), or null. */
    public Minecraft minecraft() {
        return minecraft;
    }

    /** The player this client plays, or null. */
    public ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    public ServerLevel overworld() {
        requireServer();
        return server.m_129783_();
    }

    /** Every message sent over the network so far. */
    public List<PacketWire.Sent> packets() {
        return PacketWire.log();
    }

    // ---- what loaded ----

    public Dist dist() {
        return dist;
    }

    public String modId() {
        return modId;
    }

    public Class<?> modClass() {
        return modClass;
    }

    public Object modInstance() {
        return mod;
    }

    /** The mod's own event bus. */
    public IEventBus modBus() {
        return context.getModEventBus();
    }

    /** The classes annotated @Mod.EventBusSubscriber that were found, and whether each was registered on this side. */
    public List<Subscriber> subscribers() {
        return Collections.unmodifiableList(subscribers);
    }

    /** The listeners on the mod bus and on the Forge bus, one line each. */
    public List<String> listeners() {
        List<String> out = new ArrayList<>();
        for (String s : ((EventBus) context.getModEventBus()).listeners()) out.add("mod: " + s);
        for (String s : ((EventBus) MinecraftForge.EVENT_BUS).listeners()) out.add("forge: " + s);
        return out;
    }

    /** What the loading registered, by registry (e.g. minecraft:item -> [wukong:ruyi_jingu_bang, ...]), in order. */
    public Map<ResourceLocation, List<ResourceLocation>> registered() {
        return Collections.unmodifiableMap(registered);
    }

    /** The attribute sets made in EntityAttributeCreationEvent, by entity type. */
    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes() {
        return Collections.unmodifiableMap(attributes);
    }

    /** What BuildCreativeModeTabContentsEvent put in each creative tab. */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabContents() {
        return Collections.unmodifiableMap(tabContents);
    }

    /** The network channels made, by name. */
    public Map<ResourceLocation, SimpleChannel> channels() {
        return NetworkRegistry.channels();
    }

    /** The configs the mod registered. */
    public List<ModConfig> configs() {
        return context.getConfigs();
    }

    /** For each config file loaded: the value paths that took their default (missing from the file or out of bounds). */
    public Map<String, List<String>> configDefaults() {
        return Collections.unmodifiableMap(configDefaults);
    }

    public Path modRoot() {
        return modRoot;
    }
}
