package com.elneren.wukong.client.cinematic;

import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.boss.brokenshell.BrokenShellRegistry;
import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * "The Broken Shell" — breakout cinematic. While a nearby boss is breaking out,
 * the view is put on a camera entity that follows a scripted path (see
 * {@link BrokenShellShots}), the player's input is held, and the HUD is replaced
 * by letterbox bars, a title card and flashes.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class BrokenShellCinematic {
    private static final Logger LOG = LogUtils.getLogger();

    /** How close the player needs to be to catch the start. */
    public static final double START_RANGE = 48.0D;
    /** Length of the breakout, in breakout-age ticks. */
    private static final int LENGTH = 800;
    /** Ticks with no age change before the cinematic gives up as stuck. */
    private static final int STALL_TICKS = 40;

    private static final int TITLE_RGB = 0xF2E3B0;
    /** Title gold, as 0x00RRGGBB. */
    private static final int TITLE_GOLD = 0xF3D38A;
    /**
     * Shadow colour just under each title glyph, as 0x00RRGGBB.
     */
    private static final int TITLE_DEEP = 0xB07A2E;
    /** Near-black for the ring around the title letters. */
    private static final int TITLE_EDGE = 0x140A04;

    /** Dev switch. Off turns the cinematic out entirely. */
    private static boolean enabled = true;

    /** The entity the view is set to while the cinematic plays. */
    @Nullable
    private static Entity cineCam;
    /**
     * The level cineCam was built in; the camera is reused only while this matches.
     */
    @Nullable
    private static ClientLevel camLevel;

    /**
     * Non-null exactly while the cinematic plays; every handler keys off it.
     */
    @Nullable
    private static Session session;
    /**
     * A breakout the cinematic gave up on, by boss id and breakout age, so that
     * one is not started again while the next breakout still plays.
     */
    private static int stalledId = -1;
    private static float stalledAge;
    /** A cancelled pause screen paused the sounds; they must be resumed. */
    private static boolean soundsHeld;

    /** State of a running cinematic. */
    private static final class Session {
        final BrokenShellEntity boss;
        final ClientLevel level;
        /** Boss yaw, captured when the cinematic starts. */
        final float frontYaw;
        /** Hotbar slot held when the cinematic started. Scroll is blocked, so it cannot move. */
        final int heldSlot;
        /** Rotation to hold while the cinematic runs. */
        final float yaw;
        /**
         * Held together with yaw.
         */
        final float pitch;
        /**
         * Restored by stop; start forces first person.
         */
        final CameraType camera;
        /**
         * Restored by stop; kept false while the session runs.
         */
        final boolean hideGui;
        /**
         * Camera pose applied last tick; null until the first update.
         */
        @Nullable
        BrokenShellShots.Pose prev;
        /** {@link BrokenShellEntity#breakoutAge} last tick, to tell a frozen clock from a running one. */
        float lastAge = -1.0F;
        /**
         * Ticks in a row with an unchanged age.
         */
        int stalled;

        Session(BrokenShellEntity boss, ClientLevel level, LocalPlayer player, Options options) {
            this.boss = boss;
            this.level = level;
            this.frontYaw = boss.m_146908_();
            this.heldSlot = player.m_150109_().f_35977_;
            this.yaw = player.m_146908_();
            this.pitch = player.m_146909_();
            this.camera = options.m_92176_();
            this.hideGui = options.f_92062_;
        }
    }

    private BrokenShellCinematic() {}

    /** Dev toggle. Turning it off cancels a running cinematic immediately. */
    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stop(Minecraft.m_91087_(), "switched off");
        }
    }

    public static boolean playing() {
        return session != null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase == TickEvent.Phase.START) {
            // Drain key presses before this tick reads them.
            holdKeys(mc);
            return;
        }
        tick(mc);
        // Again after the tick, which may have started a session.
        holdKeys(mc);
    }

    /**
     * Order per tick: end a session that no longer holds, return the view, drop a stale camera,
     * resume held sounds, then look for a new breakout. A session stopped here can be replaced by
     * another boss's breakout later in this same tick.
     */
    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;

        if (session != null) {
            Session s = session;
            // A level change ends the session too, since the camera entity belongs to the level it
            // was built in.
            if (player == null || level == null || s.level != level || !player.m_6084_() || !enabled) {
                stop(mc, player == null || level == null
                        ? "left the world"
                        : "dimension change, death or switched off");
            } else if (s.boss.m_213877_() || !s.boss.m_6084_()
                    || s.boss.getAction() != 1
                    || s.boss.breakoutAge(0.0F) >= LENGTH) {
                // These are the same tests breakingOutNear uses to start, so a session ends as
                // soon as its boss no longer qualifies.
                stop(mc, "the breakout is over");
            } else if (stalled(s)) {
                // The breakout's clock has stopped moving. Rather than leave the
                // player frozen, give up on this breakout.
                stalledId = s.boss.m_19879_();
                stalledAge = s.boss.breakoutAge(0.0F);
                stop(mc, "the breakout's clock stopped");
            } else {
                // The player's rotation is put back to its value at start every tick; the camera
                // entity carries the shot's angles.
                player.m_146922_(s.yaw);
                player.m_146926_(s.pitch);
                holdStill(player);
                update(mc, player, s, s.boss.breakoutAge(0.0F));
                sendPosition(player);
            }
        }

        // No session, but the view is still on the cinematic camera: give it
        // back to the player.
        if (session == null && player != null && cineCam != null && mc.m_91288_() == cineCam) {
            mc.m_91118_(player);
        }

        // A camera built for another level is dropped once the view has left it.
        if (session == null && camLevel != null && camLevel != level
                && (cineCam == null || mc.m_91288_() != cineCam)) {
            forgetCamera();
        }

        // Without a session the sounds resume once no pause screen is showing; during a session
        // the resume waits on mc.m_91302_().
        if (soundsHeld && (session == null
                ? !(mc.f_91080_ instanceof PauseScreen)
                : mc.m_91302_())) {
            // Cleared before resuming, so one cancelled pause leads to one resume.
            soundsHeld = false;
            mc.m_91106_().m_120407_();
        }

        if (session == null && enabled && player != null && level != null && player.m_6084_()) {
            BrokenShellEntity boss = breakingOutNear(level, player);
            if (boss != null) {
                start(mc, player, level, boss);
            }
        }
    }

    /**
     * True when the breakout's clock has not moved for {@link #STALL_TICKS}
     * ticks in a row.
     */
    private static boolean stalled(Session s) {
        // Compared exactly, and any change, even backwards, restarts the count. If the age is the
        // same on the 40 checks after the one that stored it, the 40th returns true.
        float age = s.boss.breakoutAge(0.0F);
        if (age != s.lastAge) {
            s.lastAge = age;
            s.stalled = 0;
            return false;
        }
        return ++s.stalled >= STALL_TICKS;
    }

    private static void holdStill(LocalPlayer player) {
        player.f_20900_ = 0.0F;
        player.f_20902_ = 0.0F;
        player.m_6862_(false);
        player.m_20334_(0.0D, player.m_20184_().f_82480_, 0.0D);
    }

    /** The player is not the camera entity while this runs, so send its position and rotation here. */
    private static void sendPosition(LocalPlayer player) {
        if (!player.m_20159_()) {
            player.f_108617_.m_104955_(new ServerboundMovePlayerPacket.PosRot(
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    player.m_146908_(), player.m_146909_(), player.m_20096_()));
        }
    }

    /** Drop the camera entity; it only belongs to the level it was built for. */
    private static void forgetCamera() {
        cineCam = null;
        camLevel = null;
    }

    @Nullable
    private static BrokenShellEntity breakingOutNear(ClientLevel level, LocalPlayer player) {
        BrokenShellEntity nearest = null;
        // Starting the best distance at START_RANGE drops bosses that are inside the search box
        // but farther than 48 by distance. With <=, a later boss at an equal distance wins.
        double nearestDistance = START_RANGE;
        for (BrokenShellEntity boss : level.m_45976_(BrokenShellEntity.class,
                player.m_20191_().m_82400_(START_RANGE))) {
            if (!boss.m_6084_() || boss.getAction() != 1
                    || boss.breakoutAge(0.0F) >= LENGTH) {
                continue;
            }
            // Not this one again. Keyed on age as well as id so a second breakout
            // from the same boss is a different cinematic, not a suppressed one.
            if (boss.m_19879_() == stalledId && boss.breakoutAge(0.0F) == stalledAge) {
                continue;
            }
            double distance = boss.m_20270_(player);
            if (distance <= nearestDistance) {
                nearest = boss;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static void start(Minecraft mc, LocalPlayer player, ClientLevel level, BrokenShellEntity boss) {
        // With no camera entity nothing has changed yet; no session starts and the next tick tries
        // again.
        Entity camera = camera(level);
        if (camera == null) {
            return;
        }

        // Close a container through the player, close any other screen, and
        // leave system screens alone.
        if (mc.f_91080_ instanceof AbstractContainerScreen<?> && !systemScreen(mc.f_91080_)) {
            player.m_6915_();
        } else if (mc.f_91080_ != null && !systemScreen(mc.f_91080_)) {
            mc.m_91152_(null);
        }

        // The session is built before the options are changed, so it captures the player's own
        // camera type and GUI setting for stop to restore.
        Session s = new Session(boss, level, player, mc.f_91066_);
        session = s;
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        mc.f_91066_.f_92062_ = false;

        mc.m_91118_(camera);
        holdStill(player);
        // The first update has no previous pose, so the camera's previous and current poses are
        // equal and it does not sweep in from wherever the entity was.
        update(mc, player, s, boss.breakoutAge(0.0F));
        LOG.debug("Broken Shell breakout: cinematic begins at {} ticks", boss.breakoutAge(0.0F));
    }

    private static void stop(Minecraft mc, String why) {
        Session s = session;
        if (s == null) {
            return;
        }
        // Cleared first, so every handler stops acting at once and a second stop returns early.
        session = null;
        mc.f_91066_.m_92157_(s.camera);
        mc.f_91066_.f_92062_ = s.hideGui;
        // Give the view back to the player.
        if (mc.f_91074_ != null && cineCam != null && mc.m_91288_() == cineCam) {
            mc.m_91118_(mc.f_91074_);
        }
        // Without a world, or with a camera from another level, drop the camera now.
        if (mc.f_91074_ == null || mc.f_91073_ == null || camLevel != mc.f_91073_) {
            forgetCamera();
        }
        LOG.debug("Broken Shell breakout: cinematic ends ({})", why);
    }

    @Nullable
    private static Entity camera(ClientLevel level) {
        // One camera is reused while the level matches; a null result is handled by start.
        if (cineCam == null || camLevel != level) {
            // A fresh camera entity for this level.
            cineCam = EntityType.f_147036_.m_20615_(level);
            camLevel = level;
        }
        return cineCam;
    }

    private static void update(Minecraft mc, LocalPlayer player, Session s, float age) {
        // Shots are placed relative to the boss's feet.
        Vec3 feet = s.boss.m_20182_();
        BrokenShellShots.Pose pose = BrokenShellShots.at(age, feet.f_82479_, feet.f_82480_, feet.f_82481_, s.frontYaw);
        // Over the last ticks, blend toward the player's own view.
        if (age >= LENGTH - 22) {
            BrokenShellShots.Pose mine = view(player, s.camera);
            pose = mix(pose, mine, BrokenShellShots.blend(age));
        }

        // Move the entity by hand so its previous pose interpolates to the current
        // one; yaw is unwrapped against the previous pose so it never spins round.
        float yaw = s.prev == null ? pose.yaw()
                : s.prev.yaw() + Mth.m_14177_(pose.yaw() - s.prev.yaw());
        pose = new BrokenShellShots.Pose(pose.x(), pose.y(), pose.z(), yaw, pose.pitch(), pose.roll());

        BrokenShellShots.Pose from = s.prev == null ? pose : s.prev;
        Entity cam = cineCam;
        // Without a camera the pose is not stored, so prev keeps the last pose actually applied.
        if (cam == null) {
            return;
        }
        cam.f_19854_ = from.x();
        cam.f_19855_ = from.y();
        cam.f_19856_ = from.z();
        cam.m_6034_(pose.x(), pose.y(), pose.z());
        // Each previous value is written before the current one, so the view interpolates from
        // last tick's pose.
        cam.f_19859_ = from.yaw();
        cam.m_146922_(pose.yaw());
        cam.f_19860_ = from.pitch();
        cam.m_146926_(pose.pitch());
        s.prev = pose;
    }

    /**
     * The player's own view as the blend target: the eye position, moved 4 back or 4 forward along
     * the look for the two third-person types.
     */
    private static BrokenShellShots.Pose view(LocalPlayer player, CameraType type) {
        float yaw = player.m_146908_();
        float pitch = player.m_146909_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        if (type == CameraType.THIRD_PERSON_BACK) {
            eye = eye.m_82546_(look.m_82490_(4.0D));
        } else if (type == CameraType.THIRD_PERSON_FRONT) {
            eye = eye.m_82549_(look.m_82490_(4.0D));
            // A front-facing view looks back at the player.
            yaw += 180.0F;
            pitch = -pitch;
        }
        return new BrokenShellShots.Pose(eye.f_82479_, eye.f_82480_, eye.f_82481_, yaw, pitch, 0.0F);
    }

    /**
     * At t 0 this gives a, at t 1 b's position, pitch and roll; yaw moves by the wrapped
     * difference, as in update.
     */
    private static BrokenShellShots.Pose mix(BrokenShellShots.Pose a, BrokenShellShots.Pose b, float t) {
        return new BrokenShellShots.Pose(
                Mth.m_14139_(t, a.x(), b.x()),
                Mth.m_14139_(t, a.y(), b.y()),
                Mth.m_14139_(t, a.z(), b.z()),
                a.yaw() + t * Mth.m_14177_(b.yaw() - a.yaw()),
                Mth.m_14179_(t, a.pitch(), b.pitch()),
                Mth.m_14179_(t, a.roll(), b.roll()));
    }

    /**
     * While the cinematic runs: drain buffered key presses, keep the hotbar slot
     * held at the start and keep the GUI shown.
     */
    private static void holdKeys(Minecraft mc) {
        Session s = session;
        if (s == null || mc.f_91074_ == null) {
            return;
        }
        for (KeyMapping key : mc.f_91066_.f_92059_) {
            // Drain every buffered press, not just one.
            while (key.m_90859_()) {
                // Discarded.
            }
        }
        // Forced back on every call, so any slot change that slipped through is undone within the
        // tick.
        mc.f_91074_.m_150109_().f_35977_ = s.heldSlot;
        // Kept false on both phases, so the GUI stays shown and the overlay handler keeps drawing
        // the bars and title.
        mc.f_91066_.f_92062_ = false;
    }

    /** Clear all movement input of the local player while the cinematic runs. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (session == null || event.getEntity() != Minecraft.m_91087_().f_91074_) {
            return;
        }
        Input input = event.getInput();
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
    }

    /** Swing and use are cancelled, without swinging the hand. */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (session != null) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /** Swallow mouse presses; releases still go through. */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Only action 0 passes, so a button held down before the session began can still be
        // released.
        if (session != null && event.getAction() != 0) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (session != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Death, loading and disconnect screens still open, as does any screen while the player is
        // absent or dead.
        if (session != null && event.getNewScreen() != null && !systemScreen(event.getNewScreen())) {
            event.setCanceled(true);
            // The pause has already paused the sounds; the tick resumes them.
            if (event.getNewScreen() instanceof PauseScreen) {
                soundsHeld = true;
            }
        }
    }

    private static boolean systemScreen(Screen screen) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Every screen counts as a system screen when there is no player or the player is dead.
        return player == null || !player.m_6084_()
                || screen instanceof DeathScreen
                || screen instanceof ReceivingLevelScreen
                || screen instanceof DisconnectedScreen;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Session s = session;
        Entity cam = cineCam;
        Camera camera = event.getCamera();
        if (s == null || cam == null || camera.m_90592_() != cam) {
            return;
        }
        // Yaw and pitch interpolate between the previous and current rotation that update gave the
        // camera.
        float partialTick = (float) event.getPartialTick();
        float age = s.boss.breakoutAge(partialTick);
        // Shake and roll follow this frame's partial-tick age.
        float[] shake = BrokenShellShots.shake(age);
        event.setYaw(Mth.m_14179_(partialTick, cam.f_19859_, cam.m_146908_()) + shake[0]);
        event.setPitch(Mth.m_14179_(partialTick, cam.f_19860_, cam.m_146909_()) + shake[1]);
        event.setRoll(BrokenShellShots.roll(age) + shake[2]);
    }

    /** Hide the player's own body. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (session != null && event.getEntity() == Minecraft.m_91087_().f_91074_) {
            event.setCanceled(true);
        }
    }

    /** Hide the held item. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (session != null) {
            event.setCanceled(true);
        }
    }

    // Every vanilla overlay is hidden; the hotbar's turn draws the cinematic's
    // bars, title card and flash instead.
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        Session s = session;
        if (s == null) {
            return;
        }
        if (event.getOverlay() == VanillaGuiOverlay.HOTBAR.type()) {
            draw(event.getGuiGraphics(), event.getWindow(), s.boss.breakoutAge(event.getPartialTick()));
        }
        // Cancelled after the hotbar's turn has drawn, so no vanilla overlay shows while a session
        // runs.
        event.setCanceled(true);
    }

    private static void draw(GuiGraphics graphics, Window window, float age) {
        int width = window.m_85445_();
        int height = window.m_85446_();

        float bars = BrokenShellShots.bars(age);
        // With bars at 1 and a GUI height of 240, each bar is round(28.8) = 29 high.
        int bar = Math.round(height * 0.12F * bars);
        if (bar > 0) {
            graphics.m_280509_(0, 0, width, bar, 0xFF000000);
            graphics.m_280509_(0, height - bar, width, height, 0xFF000000);
        }

        float title = BrokenShellShots.title(age);
        if (title > 0.02F) {
            titleCard(graphics, window, width, height, title, age);
        }

        float flash = BrokenShellShots.flash(age);
        if (flash > 0.0F) {
            // A flash of 0.5 gives alpha round(127.5) = 128 in the top byte, ORed with
            // flashColor's value.
            graphics.m_280509_(0, 0, width, height, (Math.round(flash * 255.0F) << 24) | BrokenShellShots.flashColor(age));
        }
    }

    /**
     * The boss name as a title card: a "…'S" prefix, if the name has one, on a
     * smaller line above the rest, with a scrim behind and gold rules around it.
     */
    private static void titleCard(GuiGraphics graphics, Window window, int width, int height, float title, float age) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        // The localized name; an "'S " inside it splits it across two lines.
        String name = BrokenShellRegistry.BOSS.get().m_20676_().getString().toUpperCase(Locale.ROOT);
        // split > 0 needs at least one character before the "'S ". For "AB'S CD": split 2, hash
        // "AB'S" (up to split + 2), main "CD" (from split + 3).
        int split = name.indexOf("'S ");
        String hash = split > 0 ? name.substring(0, split + 2) : "";
        String main = split > 0 ? name.substring(split + 3) : name;

        // Text size in real pixels, stepped up with the window height.
        double gui = window.m_85449_();
        // A window height of 1080 gives round(7.2) = 7 pixels for the big line and round(4.2) = 4
        // for the small one; never below 3 and 2.
        int bigPixels = Math.max(3, (int) Math.round(window.m_85442_() / 150.0D));
        int smallPixels = Math.max(2, Math.round(bigPixels * 0.6F));
        float bigScale = (float) (bigPixels / gui);
        float smallScale = (float) (smallPixels / gui);
        // Eases in over 30 ticks from age 490, smoothed so it does not step.
        float in = Mth.m_14036_((age - 490.0F) / 30.0F, 0.0F, 1.0F);
        in = in * in * (3.0F - 2.0F * in);
        // Letter spacing widens as the card eases in.
        float spread = 1.0F + 1.0F * in;
        float wideMain = spacedWidth(font, main, spread) * bigScale;
        // The prefix line is spaced 1.3 times wider than the main line.
        float wideHash = hash.isEmpty() ? 0.0F : spacedWidth(font, hash, spread * 1.30F) * smallScale;
        float wide = Math.max(wideMain, wideHash);

        // Centred at three quarters across, but kept fully on screen.
        float cx = Math.min(width * 0.75F, width - wide / 2.0F - 10.0F);
        float mainY = height * 0.42F;
        float hashY = mainY - smallScale * 9.0F - bigScale * 2.5F;
        float top = hash.isEmpty() ? mainY : hashY;
        float base = mainY + bigScale * 8.0F;

        // A dark scrim behind the text: vertical slices that fade toward both
        // ends, each a gradient fading out above and below the text's middle.
        float top0 = top - bigScale * 3.0F;
        float bot0 = base + bigScale * 3.0F;
        float mid = (top0 + bot0) / 2.0F;
        float half = (bot0 - top0) / 2.0F + bigScale * 6.0F;
        float wideScrim = wide + bigScale * 28.0F;
        int rows = 48;
        for (int i = 0; i < rows; i++) {
            // t runs from -1 to 1 across the slices; the squared falloff peaks at the middle and
            // drops to nearly 0 at both ends.
            float t = (i + 0.5F) / rows * 2.0F - 1.0F;
            float falloff = 1.0F - t * t;
            // At title 1 no slice's alpha exceeds 128.
            int alpha = Math.round(title * 0.50F * falloff * falloff * 255.0F);
            if (alpha <= 0) {
                continue;
            }
            int x0 = Math.round(cx - wideScrim / 2.0F + wideScrim * i / rows);
            int x1 = Math.round(cx - wideScrim / 2.0F + wideScrim * (i + 1) / rows);
            graphics.m_280024_(x0, Math.round(mid - half), x1, Math.round(mid), 0x000000, alpha << 24);
            graphics.m_280024_(x0, Math.round(mid), x1, Math.round(mid + half), alpha << 24, 0x000000);
        }

        // Gold rules above and below the text, drawn in screen pixels. They reach
        // out from the centre as the card eases in and fade toward their ends.
        float reach = (wide / 2.0F + bigScale * 5.0F) * (0.25F + 0.75F * in);
        int alpha = Math.round(title * 0.90F * 255.0F);
        graphics.m_280168_().m_85836_();
        // Coordinates under this scale are screen pixels, so GUI positions are multiplied by gui
        // below.
        graphics.m_280168_().m_85841_((float) (1.0D / gui), (float) (1.0D / gui), 1.0F);
        float sx = (float) (cx * gui);
        int yTop = Math.round((float) (top0 * gui));
        int yBot = Math.round((float) (bot0 * gui));
        float r = (float) (reach * gui);
        // Rule thickness is a third of bigPixels, at least 1 pixel.
        int line = Math.max(1, bigPixels / 3);
        int steps = 40;
        for (int i = 0; i < steps; i++) {
            float a = (float) i / steps;
            float b = (float) (i + 1) / steps;
            // Quadratic fade toward the ends.
            int segmentAlpha = Math.round(alpha * (1.0F - a) * (1.0F - a));
            if (segmentAlpha < 6) {
                continue;
            }
            for (int side = -1; side <= 1; side += 2) {
                int ax = Math.round(sx + side * r * a);
                int bx = Math.round(sx + side * r * b);
                // The upper rule is drawn at three quarters of the lower rule's alpha.
                graphics.m_280509_(Math.min(ax, bx), yTop, Math.max(ax, bx), yTop + line, (Math.round(segmentAlpha * 0.75F) << 24) | TITLE_GOLD);
                graphics.m_280509_(Math.min(ax, bx), yBot, Math.max(ax, bx), yBot + line, (segmentAlpha << 24) | TITLE_GOLD);
            }
        }
        // A pixel diamond on the centre of the lower rule.
        int d = Math.max(4, bigPixels + 1);
        int diamondY = yBot + line / 2;
        for (int row = -d; row <= d; row++) {
            int w = d - Math.abs(row);
            graphics.m_280509_(Math.round(sx) - w, diamondY + row, Math.round(sx) + w + 1, diamondY + row + 1, (alpha << 24) | TITLE_GOLD);
        }
        graphics.m_280168_().m_85849_();

        // Skip the text while it is nearly transparent.
        int a = Math.round(title * 255.0F);
        if (a < 8) {
            return;
        }

        if (!hash.isEmpty()) {
            spacedLine(graphics, font, hash, cx - wideHash / 2.0F, hashY, smallScale, spread * 1.30F, a);
        }
        spacedLine(graphics, font, main, cx - wideMain / 2.0F, mainY, bigScale, spread, a);
    }

    /**
     * Width of {@code text} advanced one glyph at a time with {@code spread}
     * between glyphs — the same accumulation the draws use, since Font has no
     * letter-spacing.
     */
    private static float spacedWidth(Font font, String text, float spread) {
        // Starting at -spread leaves no spacing after the last glyph: "AB" is width(A) + spread +
        // width(B).
        float x = -spread;
        for (int i = 0; i < text.length(); i++) {
            x += font.m_92895_(String.valueOf(text.charAt(i))) + spread;
        }
        return x;
    }

    /**
     * Draw {@code text} glyph by glyph, advancing by width plus {@code spread}.
     * Each glyph gets a dark 8-neighbour ring, a deep shadow just below and a
     * gold face.
     */
    private static void spacedLine(GuiGraphics graphics, Font font, String text, float x0, float y0, float scale, float spread, int a) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x0, y0, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        float d = 0.50F;
        // The ring's alpha never drops below 4.
        int glow = Math.max(4, Math.round(a * 0.30F)) << 24 | TITLE_EDGE;
        int deep = a << 24 | TITLE_DEEP;
        int gold = a << 24 | TITLE_GOLD;
        float x = 0.0F;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx == 0 && dy == 0) {
                        continue;
                    }
                    // Each ring copy sits 0.8 units (0.5 times 1.6) off the glyph, before the
                    // line's scale.
                    graphics.drawString(font, ch, x + dx * d * 1.6F, dy * d * 1.6F, glow, false);
                }
            }
            // A thin shadow under the face, then the face itself.
            graphics.drawString(font, ch, x, d, deep, false);
            graphics.drawString(font, ch, x, 0.0F, gold, false);
            x += font.m_92895_(ch) + spread;
        }
        graphics.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // The camera is dropped even if stop kept it, and the stalled id is reset, so an id from
        // this connection cannot hold back a breakout in the next.
        stop(Minecraft.m_91087_(), "logged out");
        forgetCamera();
        stalledId = -1;
    }
}
