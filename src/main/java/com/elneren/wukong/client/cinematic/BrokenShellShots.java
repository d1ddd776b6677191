package com.elneren.wukong.client.cinematic;

import com.elneren.wukong.boss.brokenshell.BrokenShellCutscene;
import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.boss.brokenshell.BrokenShellIntroFx;
import com.elneren.wukong.client.boss.brokenshell.BrokenShellIntroArt;
import com.elneren.wukong.client.boss.brokenshell.BrokenShellRenderer;
import com.mojang.blaze3d.shaders.FogShape;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Camera work for the Broken Shell intro.
 *
 * <p>Poses are sampled from keyframe splines over the boss's breakout age. While
 * the cinematic plays, this also sets the lens, thickens the fog around the
 * filmed boss and keeps the camera's eye height from easing when the view entity
 * changes.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "wukong")
public final class BrokenShellShots {

    private BrokenShellShots() {
    }

    // ── Timeline ──────────────────────────────────────────────────────────

    /** Ticks over which the shot hands back to the player's own view. */
    static final int BLEND_TICKS = 20;

    /** When that hand-back begins. */
    static final int BLEND_FROM = 778;

    // ── Light & titles ────────────────────────────────────────────────────

    static final int FLASH_TICKS = 8;

    static final int CATCH_FLASH_TICKS = 6;

    static final int BARS_SLIDE = 12;
    static final int BARS_SLIDE_OUT = 15;
    static final int TITLE_FADE_IN = 20;
    static final int TITLE_FADE_OUT = 10;

    // ── The lens ──────────────────────────────────────────────────────────

    /** The default lens. */
    public static final float FOV = 50f;

    // ── Keyframes (one column per entry of T) ─────────────────────────────

    private static final float[] T = { 0f, 80f, 96f, 118f, 140f, 160f, 200f, 238f, 290f, 328f,
            350f, 400f, 412f, 420f, 432f, 446f, 474f, 494f, 548f, 556f, 584f, 596f, 620f,
            644f, 664f, 700f, 722f, 752f, 778f, 800f };
    /**
     * The ANGLE values are in degrees. At 0 the camera sits straight ahead of the boss along his
     * facing, and at 90 it sits to his right.
     */
    private static final float[] ANGLE = { 35f, 32f, 30f, 28f, 28f, 30f, 18f, 10f, 45f, 120f, 100f,
            104f, 62f, 40f, 40f, 30f, 34f, -30f, -36f, -36f, 15f, 15f, 0f, -18f, -38f,
            -75f, -75f, -40f, -8f, 0f };
    private static final float[] DIST = { 9f, 6.2f, 3.4f, 2.6f, 5.6f, 5.2f, 5f, 5.2f, 5.6f, 4.8f, 9f, 8.6f, 3f,
            2.4f, 2.3f, 1.9f, 1.8f, 2.8f, 2.7f, 2.75f, 7f, 7f, 6.9f, 6.8f, 6.8f, 6.6f, 7f, 8f, 9.4f, 9.8f };
    private static final float[] HEIGHT = { 0.5f, 0.6f, 1.5f, 1.7f, 1.1f, 0.6f, 0.5f, 0.4f, 0.3f, 1f, 1.6f, 1.7f, 1f,
            1f, 1.05f, 0.75f, 0.95f, 2.1f, 2.1f, 2.1f, 0.8f, 0.75f, 0.6f, 0.7f, 1.2f, 1.3f, 1.4f, 1.6f, 1.8f, 1.8f };
    /** How much of the boss's rise the camera height follows. */
    private static final float[] LIFT = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.6f, 1f, 1f, 1f,
            1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
    private static final float[] AHEAD = { 0f, 0f, 0.05f, 0.1f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0.5f, 0.5f,
            0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.15f, 0.15f, 0.15f, 0.2f, 0.2f, 0.25f, 0.3f, 0.4f, 0.3f, 0.2f, 0.2f,
            0.2f, 0.2f };
    private static final float[] SIDE = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.1f, 0.3f, 0.3f, 0.45f,
            0.45f, 0.45f, 0.7f, 0.95f, 0f, 0f, 0f, 0f, 0f, 0.05f, 0.1f, 0.1f, 0.1f, 0.1f, 0f, 0f, 0f };
    private static final float[] LOOK = { 1.7f, 1.6f, 2f, 2.1f, 1.6f, 1.7f, 1.75f, 1.7f, 1.6f, 2f, 2f, 2f, 1.85f,
            1.85f, 1.85f, 2.15f, 2.65f, 2.35f, 2.35f, 2.35f, 1.5f, 1.45f, 1.4f, 1.45f, 1.75f, 1.6f, 1.5f, 2.3f, 1.5f,
            1.5f };
    private static final float[] ROLL = { 0f, 0f, 0f, 0f, 0f, -2f, -3f, -2f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, -6f, -8f, 2f, 2f, 2f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 0f,
            0f };
    /** How far the aim point is pulled towards the flying staff. */
    private static final float[] TRACK = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 0.55f, 0.4f,
            0.15f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
    /** How far the lens follows the staff framing instead of {@code LENS}. */
    private static final float[] ZOOM = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.8f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
    private static final float[] LENS = { 50f, 50f, 44f, 44f, 50f, 50f, 50f, 50f, 50f, 50f, 30f,
            40f, 50f, 50f, 50f, 26f, 28f, 50f, 50f, 50f, 48f, 48f, 48f, 50f, 50f, 50f,
            50f, 50f, 50f, 50f };
    /** How far the camera moves onto the close shot of the staff. */
    private static final float[] STAFFCAM = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };

    // ── Staff shots ───────────────────────────────────────────────────────

    private static final double CLOSE_OFF_RIGHT = -1.2;
    private static final double CLOSE_OFF_FORWARD = 1.0;
    private static final double CLOSE_OFF_UP = -0.8;
    private static final float CLOSE_TOP = 0.84f;
    private static final float CLOSE_LOW = 0.8f;
    /** Fraction of the frame the staff spans at the start of its flight... */
    private static final float STAFF_FRAME = 0.3f;
    /** ...and at its end. */
    private static final float STAFF_FRAME_NEAR = 0.5f;
    private static final double STAFF_LENGTH = 4.455000078678131;
    /** Ticks ahead at which the flying staff is sampled for aiming. */
    private static final float TRACK_LEAD = 3f;

    /** The {@code getAction()} value of a boss playing its intro. */
    private static final int INTRO_ACTION = 1;

    /** Letterbox bars: slide in, then out. */
    static float bars(float age) {
        // The bars are fully in from 482. From 770 they slide out, and they are gone at 785.
        float in = clamp01((age - 470f) / BARS_SLIDE);
        float out = clamp01(1f - (age - 770f) / BARS_SLIDE_OUT);
        return Math.min(in, out);
    }

    /** Title opacity; fades out well before the bars leave. */
    static float title(float age) {
        // The title fades in over 490 to 510 and out over 540 to 550, long before the bars start
        // leaving at 770.
        float in = clamp01((age - 490f) / TITLE_FADE_IN);
        float out = clamp01(
                1f - (age - 540f) / TITLE_FADE_OUT);
        return Math.min(in, out);
    }

    static float blend(float age) {
        // Smoothstep over BLEND_FROM to BLEND_FROM + BLEND_TICKS. For example, age 783 gives s =
        // 0.25 and 0.25² * 2.5 ≈ 0.156, and age 788 gives 0.5.
        float s = clamp01((age - BLEND_FROM) / BLEND_TICKS);
        return s * s * (3f - 2f * s);
    }

    // ── Fov ───────────────────────────────────────────────────────────────

    /**
     * The shot's lens while a boss is being filmed, handed back to the
     * configured fov by {@link #blend}.
     */
    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        // When the event reports a fov other than the configured one, it is left as it is.
        if (!event.usedConfiguredFov()) return;
        BrokenShellEntity boss = filmedBoss(event.getCamera());
        if (boss == null) return;
        float age = boss.breakoutAge((float) event.getPartialTick());

        event.setFOV(fov(age, lens(age, event.getCamera().m_90583_(), boss), (float) event.getFOV()));
    }

    /** Keyed to {@code blend}, so the lens hands back together with the camera. */
    public static float fov(float age, float lens, float own) {
        // At blend 0 this is the shot's lens and at 1 the player's own. The hand-back ends at age
        // 798.
        return Mth.m_14179_(blend(age), lens, own);
    }

    // ── The camera ────────────────────────────────────────────────────────

    /**
     * The camera pose at {@code age}.
     *
     * <p>The camera orbits the boss's feet, facing {@code yaw}, at the keyframed
     * {@code angle}, {@code dist} and {@code height}, and aims at a point above
     * him. {@code TRACK} pulls the aim towards the flying staff, and
     * {@code STAFFCAM} moves the whole shot onto the close view of the staff.
     */
    static Pose at(float age, double px, double py, double pz, float yaw) {
        double rise = BrokenShellCutscene.rise(age);

        float angle = spline(ANGLE, age);
        float dist = spline(DIST, age);
        // LIFT scales the boss's rise into the camera height, so at 1 the camera climbs with him
        // and at 0 it stays put.
        float height = spline(HEIGHT, age) + spline(LIFT, age) * (float) rise;
        float fwd = spline(AHEAD, age);
        float strafe = spline(SIDE, age);
        float look = spline(LOOK, age);

        Vec3 forward = Vec3.m_82498_(0f, yaw);
        Vec3 right = Vec3.m_82498_(0f, yaw + 90f);

        double a = Math.toRadians(angle);
        Vec3 feet = new Vec3(px, py, pz);
        Vec3 camera = feet
                .m_82549_(forward.m_82490_(Math.cos(a) * dist))
                .m_82549_(right.m_82490_(Math.sin(a) * dist))
                .m_82520_(0, height, 0);
        Vec3 amid = feet
                .m_82549_(forward.m_82490_(fwd))
                .m_82549_(right.m_82490_(strafe))
                .m_82520_(0, rise + look, 0);

        float track = spline(TRACK, age);
        if (track > 0) {
            // Turn the aim towards where the staff will be a few ticks from now,
            // keeping the distance to the aim point.
            Vec3 staff = staffAt(px, py, pz, age + TRACK_LEAD);
            if (staff != null) {
                Vec3 toBoss = amid.m_82546_(camera);
                Vec3 toStaff = staff.m_82546_(camera);
                // Both directions must be longer than zero before they are normalised. When either
                // is degenerate, or the mix cancels out, the untracked aim is kept.
                if (toBoss.m_82556_() > 1.0e-6 && toStaff.m_82556_() > 1.0e-6) {
                    Vec3 nudged = toBoss.m_82541_().m_165921_(toStaff.m_82541_(), track);
                    if (nudged.m_82556_() > 1.0e-6)
                        amid = camera.m_82549_(nudged.m_82541_().m_82490_(toBoss.m_82553_()));
                }
            }
        }

        // The close staff shot overrides both the orbit and the tow above.
        float pinned = spline(STAFFCAM, age);
        if (pinned > 0) {
            Vec3[] cam = closeOnStaff(px, py, pz, age, forward);
            if (cam != null) {
                // At pinned 1 the close shot fully replaces both the orbit position and the
                // tracked aim.
                camera = camera.m_165921_(cam[0], pinned);
                amid = amid.m_165921_(cam[1], pinned);
            }
        }

        return looking(camera, amid, spline(ROLL, age));
    }

    /** Camera and aim for the close shot (see {@link #STAFFCAM}). {@code null} when there is no staff to find. */
    @Nullable
    private static Vec3[] closeOnStaff(
            double px, double py, double pz, float age, Vec3 forward) {
        BrokenShellEntity boss = bossAt(px, py, pz);
        if (boss == null) return null;
        Vec3[] ends = BrokenShellIntroArt.staffEndsAt(boss, age);
        if (ends == null) return null;

        // Top and bottom use the same test, so when both ends sit at equal height ends[0] becomes
        // the top and ends[1] the bottom, never the same end twice.
        Vec3 top = ends[0].f_82480_ >= ends[1].f_82480_ ? ends[0] : ends[1];
        Vec3 bottom = ends[0].f_82480_ >= ends[1].f_82480_ ? ends[1] : ends[0];

        Vec3 up = top.m_82546_(bottom);
        // A staff shorter than 0.001 blocks has no usable direction, so the close shot is dropped.
        if (up.m_82556_() < 1.0e-6) return null;
        up.m_82541_();

        // Follow the band's reach along the staff, kept between CLOSE_LOW and CLOSE_TOP.
        float reach = Mth.m_14036_(BrokenShellRenderer.introBandReach(age), CLOSE_LOW, CLOSE_TOP);
        Vec3 aim = bottom.m_82549_(up.m_82490_(reach));

        // Right is rebuilt from forward's heading with the same +90 degree yaw convention as in
        // at().
        Vec3 right = Vec3.m_82498_(0f, (float) Math.toDegrees(Math.atan2(-forward.f_82479_, forward.f_82481_)) + 90f);
        Vec3 cam = aim.m_82549_(right.m_82490_(CLOSE_OFF_RIGHT))
                .m_82549_(forward.m_82490_(CLOSE_OFF_FORWARD))
                .m_82520_(0, CLOSE_OFF_UP, 0);

        return new Vec3[] { cam, aim };
    }

    /** The boss this shot is filming, located by position — see {@link #staffAt}. */
    @Nullable
    private static BrokenShellEntity bossAt(double px, double py, double pz) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        // This returns the first intro boss inside a 0.75-block box around the given feet, not the
        // nearest one. The boss is looked up again on every call.
        for (BrokenShellEntity boss : mc.f_91073_.m_6443_(BrokenShellEntity.class,
                new AABB(px, py, pz, px, py, pz).m_82400_(0.75),
                e -> e.getAction() == INTRO_ACTION))
            return boss;
        return null;
    }

    /** The flying staff, for the shots that have to find it — see {@link #TRACK}. */
    @Nullable
    private static Vec3 staffAt(double px, double py, double pz, float age) {
        BrokenShellEntity boss = bossAt(px, py, pz);
        if (boss == null) return null;
        return BrokenShellIntroArt.flyingStaffMiddle(boss, age);
    }

    /**
     * The lens at {@code age}.
     *
     * <p>Where {@code ZOOM} is set, the keyframed lens is mixed with one that
     * keeps the flying staff at a set fraction of the frame, measured from where
     * the staff actually is. Without a staff the keyframed lens is used as is.
     */
    static float lens(float age, Vec3 camera, @Nullable BrokenShellEntity boss) {
        float base = spline(LENS, age);
        float track = spline(ZOOM, age);
        if (track <= 0 || boss == null) return base;

        Vec3 staff = BrokenShellIntroArt.flyingStaffMiddle(boss, age);
        if (staff == null) return base;

        // The 0.5 floor stops a near-zero distance from pushing the angle towards 180 degrees.
        double distance = Math.max(0.5, camera.m_82554_(staff));

        // The width of view at the staff in which it spans the wanted fraction.
        double width = 2.0 * distance * (STAFF_FRAME
                + (STAFF_FRAME_NEAR - STAFF_FRAME) * BrokenShellIntroFx.flightProgress(age));
        float fov = (float) Math.toDegrees(
                2.0 * Math.atan(STAFF_LENGTH / width));

        // The result stays between FOV_MIN and the keyframed lens, so the framing can only narrow
        // the lens, never widen it. At 40 blocks and base 30, the 21 degrees above is kept.
        fov = Mth.m_14036_(fov, FOV_MIN, base);
        return Mth.m_14179_(track, base, fov);
    }

    /** The narrowest lens the staff framing may use. */
    private static final float FOV_MIN = 14f;

    static float roll(float age) {
        return spline(ROLL, age);
    }

    /** The pose, aimed at {@code target} rather than wherever the boss happens to face. */
    static Pose looking(Vec3 camera, Vec3 target, float roll) {
        Vec3 d = target.m_82546_(camera);
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        // Pitch is negative when the target is above the camera, and yaw is 0 when the target lies
        // straight along +z.
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
        return new Pose(camera.f_82479_, camera.f_82480_, camera.f_82481_, yaw, pitch, roll);
    }

    // ── Shake ─────────────────────────────────────────────────────────────

    static float[] shake(float age) {
        // Every term is zero or above, so amp is never negative. soft ramps in over 80 to 90 and
        // out over 230 to 240. For example, five ticks into the catch burst the 428 term adds 3.0
        // * 0.25 = 0.75.
        float amp = 0.22f * soft(age, 80f, 240f)
                + 2.2f * burst(age, BrokenShellCutscene.Beat.BURST.start, 25)
                + 3.0f * burst(age, 428, 10)
                + 1.2f * burst(age, 660, 12);
        if (amp <= 0) return new float[] { 0, 0, 0 };

        float dYaw = amp * (sin(age * 1.9f) + 0.6f * sin(age * 3.7f + 1.3f));
        float dPitch = amp * (cos(age * 2.3f + 0.4f) + 0.5f * sin(age * 4.1f));
        float dRoll = amp * 0.4f * sin(age * 2.9f);
        return new float[] { dYaw, dPitch, dRoll };
    }

    // ── Flash & colour ────────────────────────────────────────────────────

    /** A full flash at the burst, and a faint one at the catch. */
    static float flash(float age) {
        float main = 0f;
        // The burst flash falls linearly from 1 at age 152 to 0 at 160. The catch flash peaks at
        // 0.2 and runs from 428 to 434.
        if (age >= 152f && age < 152f + FLASH_TICKS)
            main = 1f - (age - 152f) / (float) FLASH_TICKS;

        float minor = 0f;
        if (age >= 428f && age < 428f + CATCH_FLASH_TICKS)
            minor = 0.2f * (1f - (age - 428f) / (float) CATCH_FLASH_TICKS);

        return Math.max(main, minor);
    }

    static int flashColor(float age) {
        // Warm for the catch, white for the burst.
        return age >= 428f ? 0xFFE2A6 : 0xFFFFFF;
    }

    // ── Fog ───────────────────────────────────────────────────────────────

    /** Fog distances looking level. */
    private static final float HAZE_NEAR = 44f;
    private static final float HAZE_FAR = 88f;

    /** Fog distances looking up. */
    private static final float HAZE_NEAR_UP = 14f;
    private static final float HAZE_FAR_UP = 34f;

    /** Degrees above the horizon where looking up starts to count. */
    private static final float HAZE_UP_LO = 5f;

    /** Degrees above the horizon where it counts fully. */
    private static final float HAZE_UP_HI = 45f;

    /** 0 looking level or down, 1 looking well up, eased in between. */
    private static float lookingUp(Camera camera) {
        // The pitch is negated because looking up gives a negative pitch, as in looking(). For
        // example, pitch -25 gives u = (25 - 5) / 40 = 0.5, which eases to 0.5.
        float u = clamp01((-camera.m_90589_() - HAZE_UP_LO) / (HAZE_UP_HI - HAZE_UP_LO));
        return u * u * (3f - 2f * u);
    }

    /**
     * The boss this shot is filming: the nearest one playing its intro within
     * 96 blocks of the camera entity, while the cinematic plays and the view is
     * not the player's own.
     */
    @Nullable
    private static BrokenShellEntity filmedBoss(Camera camera) {
        if (!BrokenShellCinematic.playing()) return null;

        Minecraft mc = Minecraft.m_91087_();
        Entity lens = camera.m_90592_();
        // A null world, a null view entity or the player's own view means nothing is being filmed.
        if (mc.f_91073_ == null || lens == null || lens == mc.f_91074_) return null;

        BrokenShellEntity boss = null;
        // best starts at 96 squared, so the comparison is against squared distances, and a
        // candidate at a corner of the box past 96 blocks is skipped. On a tie the first candidate
        // found is kept.
        double best = 96.0 * 96.0;
        for (BrokenShellEntity candidate : mc.f_91073_.m_6443_(
                BrokenShellEntity.class, new AABB(lens.m_20183_()).m_82400_(
                        96.0),
                e -> e.getAction() == INTRO_ACTION)) {
            double d = candidate.m_20280_(lens);
            if (d < best) {
                best = d;
                boss = candidate;
            }
        }
        return boss;
    }

    /** How strongly the shot's fog applies: full until the hand-back, then fading with it. */
    private static float haze(Camera camera, float partialTick) {
        // Whenever the camera's fog type is anything but NONE, the shot's fog is not applied.
        if (camera.m_167685_() != FogType.NONE) return 0f;
        BrokenShellEntity boss = filmedBoss(camera);
        if (boss == null) return 0f;
        return 1f - blend(boss.breakoutAge(partialTick));
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        if (event.getType() != FogType.NONE) return;
        float k = haze(event.getCamera(), (float) event.getPartialTick());
        if (k <= 0) return;

        if (event.getMode() == FogRenderer.FogMode.FOG_SKY) {
            // At full strength the sky fog pulls in to near 0 and far 1.
            event.setNearPlaneDistance(Mth.m_14179_(k, event.getNearPlaneDistance(), 0f));
            event.setFarPlaneDistance(Mth.m_14179_(k, event.getFarPlaneDistance(), 1f));
        } else {
            // Closer fog when looking up than looking level.
            float up = lookingUp(event.getCamera());
            float nearUp = Mth.m_14179_(up, HAZE_NEAR, HAZE_NEAR_UP);
            float farUp = Mth.m_14179_(up, HAZE_FAR, HAZE_FAR_UP);

            // Only ever brings the fog closer, never pushes it out.
            event.setNearPlaneDistance(Mth.m_14179_(k, event.getNearPlaneDistance(),
                    Math.min(nearUp, event.getNearPlaneDistance())));
            event.setFarPlaneDistance(Mth.m_14179_(k, event.getFarPlaneDistance(),
                    Math.min(farUp, event.getFarPlaneDistance())));
            event.setFogShape(FogShape.SPHERE);
        }
        // The event is cancelled so the distances and shape set here take effect.
        event.setCanceled(true);
    }

    /**
     * Tints the fog towards the sky colour, more so when looking up, so the
     * fogged scenery fades into the sky.
     */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float partialTick = (float) event.getPartialTick();
        float k = haze(event.getCamera(), partialTick);
        Minecraft mc = Minecraft.m_91087_();
        if (k <= 0 || mc.f_91073_ == null) return;

        Vec3 sky = mc.f_91073_.m_171660_(event.getCamera().m_90583_(), partialTick);

        // The pull towards the sky colour ranges from 0.42 looking level to 0.75 looking well up,
        // and k then scales the whole tint.
        float blend = 0.42f + 0.33f * lookingUp(event.getCamera());

        float r = Mth.m_14179_(blend, event.getRed(), (float) sky.f_82479_);
        float g = Mth.m_14179_(blend, event.getGreen(), (float) sky.f_82480_);
        float b = Mth.m_14179_(blend, event.getBlue(), (float) sky.f_82481_);

        event.setRed(Mth.m_14179_(k, event.getRed(), r));
        event.setGreen(Mth.m_14179_(k, event.getGreen(), g));
        event.setBlue(Mth.m_14179_(k, event.getBlue(), b));
    }

    // ── The eye ───────────────────────────────────────────────────────────

    /**
     * {@code null} — not throw — if a mapping ever stops matching; the eye
     * height is then simply left alone.
     */
    private static final Field EYE_HEIGHT = cameraField("f_90562_");
    private static final Field EYE_HEIGHT_OLD = cameraField("f_90563_");

    @Nullable
    private static Field cameraField(String srg) {
        try {
            return ObfuscationReflectionHelper.findField(Camera.class, srg);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * When the view switches to or from an entity of that type, snaps the
     * camera's eye height to the new view entity instead of letting it ease over.
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // This runs only at the start of the frame, before the camera is set up for it.
        if (event.phase != TickEvent.Phase.START) return;
        if (EYE_HEIGHT == null || EYE_HEIGHT_OLD == null) return;

        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        Entity player = mc.m_91288_();
        Entity filmed = camera.m_90592_();
        // This applies on every frame in which the view entity differs from the player and either
        // of them has that type, not only on the frame of the switch.
        if (player == null || filmed == null || player == filmed) return;

        if (filmed.m_6095_() != EntityType.f_147036_
                && player.m_6095_() != EntityType.f_147036_) return;

        try {
            float eye = player.m_20192_();
            // Writing the same height to both fields leaves nothing for the camera to ease
            // between. The height always comes from the entity held in player.
            EYE_HEIGHT.setFloat(camera, eye);
            EYE_HEIGHT_OLD.setFloat(camera, eye);
        } catch (IllegalAccessException ignored) {
            // Leave the eye height as it is.
        }
    }

    // ── Maths ─────────────────────────────────────────────────────────────

    /**
     * Cubic Hermite through the keyframes at the ages in {@code T}; flat at a
     * key whose value repeats a neighbour's.
     */
    private static float spline(float[] v, float age) {
        // Every keyframe array must have exactly as many entries as T, and T must rise strictly:
        // an equal pair gives h = 0 and a division by zero. Because ages at or past T[last] return
        // early, the scan below always stops with i + 1 no greater than last.
        int last = T.length - 1;
        if (age <= T[0]) return v[0];
        if (age >= T[last]) return v[last];

        int i = 0;
        while (age >= T[i + 1]) i++;

        float h = T[i + 1] - T[i];
        float s = (age - T[i]) / h;
        float m0 = slope(v, i);
        float m1 = slope(v, i + 1);

        float s2 = s * s;
        float s3 = s2 * s;
        // Cubic Hermite form: at s = 0 this gives v[i] and at s = 1 it gives v[i + 1]. For
        // example, DIST at age 40 has h = 80 and s = 0.5, with m0 = 0 and m1 = (3.4 - 9) / 96 ≈
        // -0.058. That gives 4.5 + 3.1 + 0.125 * 80 * 0.058 ≈ 8.18.
        return (2f * s3 - 3f * s2 + 1f) * v[i]
                + (s3 - 2f * s2 + s) * h * m0
                + (-2f * s3 + 3f * s2) * v[i + 1]
                + (s3 - s2) * h * m1;
    }

    private static float slope(float[] v, int i) {
        int last = T.length - 1;
        if (i == 0 || i == last) return 0f;
        // A zero tangent where a value repeats a neighbour makes that key hold still instead of
        // overshooting. Other interior keys take the slope between their two neighbours.
        if (v[i] == v[i - 1] || v[i] == v[i + 1]) return 0f;
        return (v[i + 1] - v[i - 1]) / (T[i + 1] - T[i - 1]);
    }

    private static float burst(float age, int start, int duration) {
        float s = (age - start) / (float) duration;
        if (s < 0 || s >= 1) return 0f;
        // This starts at 1 and decays quadratically: halfway through it gives 0.25, and from the
        // end onward it gives 0.
        return (1f - s) * (1f - s);
    }

    private static float soft(float age, float in, float out) {
        return Math.min(clamp01((age - in) / 10f), clamp01((out - age) / 10f));
    }

    private static float clamp01(float v) {
        return Mth.m_14036_(v, 0f, 1f);
    }

    private static float sin(float v) {
        return (float) Math.sin(v);
    }

    private static float cos(float v) {
        return (float) Math.cos(v);
    }

    /** A camera position and rotation. */
    record Pose(double x, double y, double z, float yaw, float pitch, float roll) {
    }
}
