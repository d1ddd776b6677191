// Stand-in of Minecraft 1.20.1 (net.minecraft.client.Minecraft), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.joml.Matrix4f;

public class Minecraft {
    private static final Music GAME_MUSIC = new Music(Holder.m_205709_(SoundEvent.m_262824_(ResourceLocation.withDefaultNamespace("music.game"))),
            12000, 24000, false);
    private static Minecraft instance;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public MultiPlayerGameMode f_91072_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    public final Gui f_91065_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager(f_91066_);
    private final MusicManager musicManager;
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ModelManager modelManager = new ModelManager();
    private final TextureManager textureManager = new TextureManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final ItemInHandRenderer itemInHandRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockRenderDispatcher blockRenderDispatcher = new BlockRenderDispatcher(modelManager);
    private final ResourceManager resourceManager;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private boolean pause;
    private boolean useByKey;
    private float partialTick;
    private double mouseX;
    private double mouseY;
    private int frames;

    private Minecraft() {
        instance = this;
        this.resourceManager = ResourceManager.hostClasspath("assets");
        this.f_91065_ = new ForgeGui(this);
        this.musicManager = new MusicManager(this);
        this.itemInHandRenderer = new ItemInHandRenderer(this, itemRenderer);
        this.entityRenderDispatcher = new EntityRenderDispatcher(itemInHandRenderer);
        this.entityRenderDispatcher.m_114408_(f_91063_.m_109153_(), null);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * Client start: makes the client and fires, on the mod bus, FMLClientSetupEvent, RegisterKeyMappingsEvent,
     * EntityRenderersEvent (RegisterLayerDefinitions, RegisterRenderers, then AddLayers once the renderers are built),
     * RegisterGuiOverlaysEvent, RegisterParticleProvidersEvent and RegisterClientReloadListenersEvent, then runs the reload
     * listeners once as the first resource load does.
     */
    public static Minecraft hostRegister(IEventBus modBus, String modId) { // host
        Minecraft mc = instance != null ? instance : new Minecraft();
        modBus.post(new FMLClientSetupEvent());
        List<KeyMapping> keys = new ArrayList<>();
        modBus.post(new RegisterKeyMappingsEvent(keys));
        mc.f_91066_.hostAddKeys(keys);
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        layers.forEach((location, definition) -> mc.entityModels.hostAdd(location, definition.get()));
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(providers));
        EntityRendererProvider.Context context = mc.hostRendererContext();
        mc.entityRenderDispatcher.hostBuild(providers, context);
        modBus.post(new EntityRenderersEvent.AddLayers(mc.entityRenderDispatcher.hostRenderers(), mc.entityRenderDispatcher.hostSkins(), context));
        modBus.post(new RegisterGuiOverlaysEvent(((ForgeGui) mc.f_91065_).hostOverlays(), modId));
        modBus.post(new RegisterParticleProvidersEvent(mc.f_91061_));
        modBus.post(new RegisterClientReloadListenersEvent(mc.reloadListeners));
        mc.hostReload();
        return mc;
    }

    public EntityRendererProvider.Context hostRendererContext() { // host
        return new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, blockRenderDispatcher, itemInHandRenderer,
                resourceManager, entityModels, f_91062_);
    }

    /** A client resource reload: the sound list is read again, then every registered reload listener runs over the resource manager. */
    public void hostReload() { // host
        soundManager.hostReload(resourceManager);
        for (PreparableReloadListener listener : reloadListeners) listener.hostReload(resourceManager);
    }

    /** The player joins: a LocalPlayer tied to the server player, in a ClientLevel mirroring its level. */
    public static Minecraft hostStart(ServerPlayer serverPlayer) { // host
        Minecraft mc = instance != null ? instance : new Minecraft();
        // A joining player starts with no screen, whatever the last player left open.
        mc.m_91152_(null);
        mc.connection = new ClientPacketListener(mc);
        mc.f_91072_ = new MultiPlayerGameMode(mc, mc.connection);
        mc.hostJoin(serverPlayer);
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(mc.clientCommands));
        return mc;
    }

    /**
     * (Re)binds the client to a server player: a ClientLevel mirroring its level and a LocalPlayer tied to it. Done at the
     * start, when the player changes dimension and when a respawned server player replaces it.
     */
    public void hostJoin(ServerPlayer serverPlayer) { // host
        if (f_91074_ != null && f_91074_.hostServerPlayer() == serverPlayer && f_91073_.hostServerLevel() == serverPlayer.m_284548_()) return;
        if (f_91073_ != null) f_91073_.hostClose();
        f_91073_ = new ClientLevel(this, serverPlayer.m_284548_());
        f_91074_ = new LocalPlayer(this, f_91073_, connection, serverPlayer);
        f_91073_.hostAddPlayer(f_91074_, serverPlayer);
        cameraEntity = f_91074_;
        f_91073_.hostSync();
    }

    /** The player leaves: ClientPlayerNetworkEvent.LoggingOut, then the level, player and screen are dropped. */
    public void hostStop() { // host
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        if (f_91073_ != null) f_91073_.hostClose();
        soundManager.m_120405_();
        f_91080_ = null;
        f_91073_ = null;
        f_91074_ = null;
        f_91072_ = null;
        connection = null;
        cameraEntity = null;
    }

    /** Runs a client command (as typed in chat without the slash); returns the command's result. */
    public int hostClientCommand(String command, CommandSourceStack source) throws CommandSyntaxException { // host
        return clientCommands.execute(command, source);
    }

    /** One client tick, as Minecraft.tick does. */
    public void hostTick() { // host
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // Any pausing screen pauses here, whereas Minecraft pauses only in singleplayer when the
        // world is not opened to LAN.
        pause = f_91080_ != null && f_91080_.m_7043_();
        f_91065_.m_93066_();
        if (f_91074_ != null && f_91074_.hostServerPlayer().m_284548_() != f_91073_.hostServerLevel()
                && !f_91074_.hostServerPlayer().m_213877_()) {
            hostJoin(f_91074_.hostServerPlayer());
        }
        if (f_91073_ != null && f_91074_ != null) {
            if (f_91080_ == null) handleKeybinds();
            if (!pause) {
                f_91063_.m_109153_().m_90565_();
                itemInHandRenderer.m_109311_();
                f_91073_.hostSync();
                connection.hostReceive(f_91074_.hostServerPlayer());
                f_91074_.hostInput();
                f_91061_.m_107388_();
            }
            musicManager.m_120183_();
        }
        soundManager.m_120389_(pause);
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Only the two interaction keys are read here; Minecraft's keybind pass also handles hotbar
     * slots, inventory, drop, chat and the other game keys.
     */
    private void handleKeybinds() {
        if (useByKey && f_91074_.m_6117_()) {
            // An item the use key started is let go when the key is.
            if (!f_91066_.f_92095_.m_90857_()) f_91072_.m_105277_(f_91074_);
            while (f_91066_.f_92095_.m_90859_()) {
            }
        } else {
            useByKey = false;
            while (f_91066_.f_92095_.m_90859_()) interaction(1, f_91066_.f_92095_);
        }
        while (f_91066_.f_92096_.m_90859_()) interaction(0, f_91066_.f_92096_);
    }

    private void interaction(int button, KeyMapping key) {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button, key, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shouldSwingHand()) f_91074_.m_6674_(hand);
                return;
            }
            if (button == 0) {
                // An attack only swings the hand in this stub; Minecraft also hits the targeted
                // entity or starts breaking the targeted block.
                f_91074_.m_6674_(hand);
                return;
            }
            useByKey = true;
            if (f_91072_.m_233721_(f_91074_, hand).m_19077_()) return;
        }
    }

    /** A mouse button: InputEvent.MouseButton.Pre (cancellable), then the screen or the key mappings on that button. */
    public void hostMouseButton(int button, boolean press) { // host
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, press ? 1 : 0, 0))) return;
        if (f_91080_ != null) {
            // Releases never reach a screen here, unlike Minecraft, which passes them on as mouse
            // releases.
            if (press) f_91080_.m_6375_(mouseX, mouseY, button);
        } else if (press) {
            KeyMapping.hostClick(InputConstants.Type.MOUSE.m_84895_(button));
        } else {
            KeyMapping.hostSet(InputConstants.Type.MOUSE.m_84895_(button), false);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, press ? 1 : 0, 0));
    }

    public void hostScroll(double delta) { // host
        if (f_91080_ != null) {
            f_91080_.m_6050_(mouseX, mouseY, delta);
            return;
        }
        // With no screen, scrolling only posts this event here; Minecraft then also changes the
        // selected hotbar slot unless a handler cancels it.
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, false, false, false, mouseX, mouseY));
    }

    public void hostMouseMove(double x, double y) { // host: GUI coordinates
        mouseX = x;
        mouseY = y;
    }

    /** One frame: camera and viewport events, level stages with every client entity rendered, hands, HUD and screen. */
    public GuiGraphics hostRender(float partialTick) { // host
        this.partialTick = pause ? this.partialTick : partialTick;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        if (f_91073_ != null && f_91074_ != null && cameraEntity != null) renderLevel(partialTick, buffers);
        GuiGraphics graphics = new GuiGraphics(this, buffers);
        if (f_91073_ != null && f_91074_ != null && !f_91066_.f_92062_) ((ForgeGui) f_91065_).m_280421_(graphics, partialTick);
        if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
        graphics.m_280262_();
        frames++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        return graphics;
    }

    private void renderLevel(float partialTick, MultiBufferSource.BufferSource buffers) {
        Camera camera = f_91063_.m_109153_();
        CameraType type = f_91066_.m_92176_();
        camera.m_90575_(f_91073_, cameraEntity, !type.m_90612_(), type.m_90613_(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(f_91063_, camera, partialTick,
                camera.m_90590_(), camera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        // The event starts from the FOV option alone, unlike Minecraft, which first applies the
        // player's FOV modifier and the underwater change.
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(f_91063_, camera, partialTick, f_91066_.m_231837_().m_231551_(), true);
        MinecraftForge.EVENT_BUS.post(fov);
        // The far plane is fixed at 256 blocks here, as are the fog distances below, whereas
        // Minecraft derives them from the render distance.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov.getFOV()),
                (float) window.m_85441_() / window.m_85442_(), 0.05F, 256.0F);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
        Vec3 sky = f_91073_.m_171660_(camera.m_90583_(), partialTick);
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, (float) sky.f_82479_, (float) sky.f_82480_,
                (float) sky.f_82481_));
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_SKY, camera.m_167685_(), camera, partialTick,
                0.0F, 256.0F, FogShape.SPHERE));
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, camera.m_167685_(), camera, partialTick,
                192.0F, 256.0F, FogShape.CYLINDER));
        PoseStack poseStack = new PoseStack();
        poseStack.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
        Frustum frustum = new Frustum(poseStack.m_85850_().m_252922_(), projection);
        Vec3 cam = camera.m_90583_();
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        entityRenderDispatcher.m_114408_(camera, null);
        int tick = f_91074_.f_19797_;
        // Only these stages fire here and no sky, terrain or weather is drawn between them; Forge
        // also fires the mipped cutout, block entity and tripwire stages.
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, projection, tick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, projection, tick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, poseStack, projection, tick, partialTick, camera, frustum);
        for (Entity entity : f_91073_.m_104735_()) {
            // The camera entity is skipped unless the camera is detached; Minecraft also draws it
            // while it sleeps.
            if (entity == cameraEntity && !camera.m_90594_()) continue;
            if (!entityRenderDispatcher.m_114397_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            double x = entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partialTick - cam.f_82479_;
            double y = entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partialTick - cam.f_82480_;
            double z = entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partialTick - cam.f_82481_;
            float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
            entityRenderDispatcher.m_114384_(entity, x, y, z, yaw, partialTick, poseStack, buffers,
                    LevelRenderer.m_109541_(f_91073_, entity.m_20183_()));
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, projection, tick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, projection, tick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, projection, tick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, projection, tick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, projection, tick, partialTick, camera, frustum);
        // Hands draw here even with the HUD hidden, while sleeping or in spectator mode, all of
        // which Minecraft skips.
        if (type.m_90612_() && cameraEntity == f_91074_) {
            itemInHandRenderer.m_109314_(partialTick, new PoseStack(), buffers, f_91074_,
                    LevelRenderer.m_109541_(f_91073_, f_91074_.m_20183_()));
        }
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f projection, int tick, float partialTick,
                       Camera camera, Frustum frustum) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, f_91060_, poseStack, projection, tick, partialTick, camera, frustum));
        renderBuffers.m_110104_().m_109911_();
    }

    public void m_91152_(Screen screen) {
        // A null screen simply closes here, unlike Minecraft, which opens the title screen when no
        // level is loaded and the death screen for a dying player.
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            for (KeyMapping key : KeyMapping.hostAll()) key.m_7249_(false);
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    public Entity m_91288_() {
        return cameraEntity;
    }

    public void m_91118_(Entity entity) {
        cameraEntity = entity;
    }

    public boolean m_91104_() {
        return pause;
    }

    public float m_91296_() {
        return partialTick;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public Music m_91107_() {
        // The same game music plays in every situation here, whereas Minecraft picks menu,
        // creative, underwater, End or biome music.
        return GAME_MUSIC;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderDispatcher;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return modelManager.m_119428_(atlas)::m_118316_;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public Overlay m_91265_() {
        // No overlay is ever reported in this stub, unlike Minecraft, which returns the current
        // one, such as the resource loading overlay.
        return null;
    }

    public boolean m_91302_() {
        return true;
    }

    public static boolean m_91085_() {
        return false;
    }

    /** An item's tooltip as the game builds it: name, the item's hover text, then ItemTooltipEvent. */
    public List<Component> hostTooltip(ItemStack stack) { // host
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        // Enchantments, attribute modifiers, lore and the other lines Minecraft adds after the
        // hover text are left out here.
        stack.m_41720_().m_7373_(stack, f_91073_, lines, TooltipFlag.f_256752_);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, f_91074_, lines, TooltipFlag.f_256752_));
        return lines;
    }

    public int hostFrames() { // host
        return frames;
    }
}
