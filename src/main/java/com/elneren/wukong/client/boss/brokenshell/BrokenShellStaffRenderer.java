/*
 * Draws a thrown boss staff in one of two looks, chosen by the staff's mode. In mode 0 it spins
 * flat with motion-blur copies. Once the staff is seen getting closer to the nearest boss, it is
 * bent along an arc toward that boss's hand and trails a glowing ribbon and sparks. In any other
 * mode it points along its flight direction with glow streaks. The per-staff history lives in a
 * weak map updated once per game tick. The latest returning trail is also shared per boss id so
 * other code can fetch it through arrival().
 */
package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.boss.brokenshell.BrokenShellStaffEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BrokenShellStaffRenderer extends EntityRenderer<BrokenShellStaffEntity> {

    /**
     * The single boss model instance; its staff part is drawn on its own. liftFrame also poses it
     * to locate the catch grip, so that call must finish before the staff is drawn with it.
     */
    private final BrokenShellModel<BrokenShellStaffEntity> model;

    public BrokenShellStaffRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The model is baked from BrokenShellModel.LAYER through the renderer context.
        this.model = new BrokenShellModel<>(ctx.m_174023_(BrokenShellModel.LAYER));
    }

    @Override
    public void m_7392_(BrokenShellStaffEntity staff, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Ticks since the staff appeared, including the fraction of the current frame, so every
        // animation here runs smoothly between ticks.
        float flight = staff.f_19797_ + partialTicks;

        // Base half-length of the blur and glow shapes; in mode 0 it is scaled by swell, for
        // example 1.65 × 1.25 ≈ 2.06 once fully swollen and 1.65 × 1.6 = 2.64 at the catch.
        float radius = 1.6500001f;
        if (staff.getMode() == 0) {
            // Spinning staff: swells in over the first ticks, and grows further while returning to the boss.
            float swell = 1 + 0.25f * Glow.smooth(0, 6, flight);
            Trail trail = TRAILS.computeIfAbsent(staff, s -> new Trail());
            Vec3 lift = Vec3.f_82478_;
            Lift aim = null;
            float touch = 0;
            // While returning, the staff is pulled off its real path toward the boss's hand.
            if (trail.returning) {
                aim = liftFrame(trail, partialTicks);
                Vec3 tip = new Vec3(
                        Mth.m_14139_(partialTicks, staff.f_19854_, staff.m_20185_()),
                        Mth.m_14139_(partialTicks, staff.f_19855_, staff.m_20186_()),
                        Mth.m_14139_(partialTicks, staff.f_19856_, staff.m_20189_()));
                lift = liftAt(aim, trail, tip);
                // Because span is infinite, the start distance is not capped: with turnFrom 10 the
                // top is 10, so touch is 0.5 at distance 6.35 from the aim point.
                touch = returnProgress(staff, trail, partialTicks, ARC_TO, Double.POSITIVE_INFINITY);
                swell += (1.6f - swell) * Glow.smooth(0, 1, touch);
            }
            radius *= swell;
            // Updates the shared history and draws the ribbon before the pose is pushed, so the
            // ribbon is placed relative to the staff's own origin.
            returnTrail(staff, trail, poseStack, buffer, partialTicks, lift, aim);

            // 48 degrees per tick, one full turn every 7.5 ticks.
            float ringAngle = flight * 48f;
            poseStack.m_85836_();
            poseStack.m_85837_(lift.f_82479_, lift.f_82480_, lift.f_82481_);
            Matrix4f m = poseStack.m_85850_().m_252922_();
            float lens = Glow.lens(Vec3.f_82478_, Glow.eye(m), 1.8, 4.0);
            // Once returning, the spin axis tilts toward the camera over four ticks.
            float facing = trail.returning ? Mth.m_14036_((trail.backTicks + partialTicks) / 4f, 0, 1) : 0;
            if (facing > 0) {
                Vec3 toCamera = Glow.eye(m).m_82490_(-1);
                // Guards against normalizing a zero vector when the camera sits on the staff; the
                // same check on the blended axis below covers up and camera direction cancelling
                // out.
                if (toCamera.m_82556_() > 1.0e-6) {
                    Vec3 axis = new Vec3(0, 1, 0).m_82490_(1 - facing).m_82549_(toCamera.m_82541_().m_82490_(facing));
                    if (axis.m_82556_() > 1.0e-6) {
                        axis = axis.m_82541_();
                        poseStack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 1, 0),
                                new Vector3f((float) axis.f_82479_, (float) axis.f_82480_, (float) axis.f_82481_)));
                    }
                }
            }
            poseStack.m_252781_(Axis.f_252436_.m_252977_(ringAngle));
            // The matrix is read again after the tilt and spin, so the blur copies share the
            // staff's orientation.
            m = poseStack.m_85850_().m_252922_();
            Vec3 eye = Glow.eye(m);
            VertexConsumer glow = buffer.m_6299_(Glow.CORE);
            // Fades the blur as the catch nears: at touch 1 the alpha drops to a quarter, 0.06
            // times lens.
            float alpha = 0.24f * lens * (1 - 0.75f * touch);
            // Motion blur: fading copies of the staff trailing behind its spin.
            for (int i = 1; i <= 3; i++) {
                // Copies lag by 12, 24 and 36 degrees, with alpha divided by 1, 2 and 3.
                double a = Math.toRadians(-i * 12.0);
                Vec3 tip = new Vec3(Math.cos(a) * radius, 0, Math.sin(a) * radius);
                Glow.ribbon(m, glow, eye, tip.m_82490_(-1), tip, 0.18f, 0.18f, 0xEE9A1C, alpha / i, alpha / i);
            }

            // Lay the staff model flat so it spins with the blur.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
            poseStack.m_85841_(1.2f, 1.2f, 1.2f);
            model.renderStaffAlone(poseStack, buffer.m_6299_(RenderType.m_110458_(BrokenShellRenderer.TEXTURE)),
                    packedLight, OverlayTexture.f_118083_, swell, 1, 1, 1, 1);
            poseStack.m_85849_();
        } else {
            // Degrees are turned into radians with π/180.
            float yaw = Mth.m_14189_(partialTicks, staff.f_19859_, staff.m_146908_()) * 0.017453292f;
            float pitch = Mth.m_14179_(partialTicks, staff.f_19860_, staff.m_146909_()) * 0.017453292f;
            Vector3f flyDir = new Vector3f(
                    Mth.m_14031_(yaw) * Mth.m_14089_(pitch),
                    Mth.m_14031_(pitch),
                    Mth.m_14089_(yaw) * Mth.m_14089_(pitch));

            poseStack.m_85836_();
            // Turns the model's -Y axis onto the flight direction, so -radius is the leading end
            // and +radius the trailing end.
            poseStack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, -1, 0), flyDir));
            // A stuck staff stops spinning around its own length.
            if (!staff.isStuck()) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(flight * 25f));
            }

            Matrix4f m = poseStack.m_85850_().m_252922_();
            VertexConsumer glow = buffer.m_6299_(Glow.GLOW);
            // A stuck staff glows at 0.25 instead of 0.6, and the extra tail streak and spin are
            // dropped.
            float dim = staff.isStuck() ? 0.25f : 0.6f;
            Glow.streak(m, glow, new Vec3(0, radius, 0), new Vec3(0, -radius, 0), 0.3f, 0xFFC23D, 0.1f, dim);
            if (!staff.isStuck()) {
                Glow.streak(m, glow, new Vec3(0, radius + 2, 0), new Vec3(0, radius, 0), 0.25f, 0xFFF0C0, 0.0f, 0.35f);
            }
            // The star sits at the leading end, on the flight direction.
            Glow.star(m, glow, new Vec3(0, -radius, 0), 0.35f, 0xFFF0C0, dim);

            poseStack.m_85841_(1.2f, 1.2f, 1.2f);
            model.renderStaffAlone(poseStack, buffer.m_6299_(RenderType.m_110458_(BrokenShellRenderer.TEXTURE)),
                    packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
            poseStack.m_85849_();
        }

        super.m_7392_(staff, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Keyed weakly by the staff entity, so a staff's history lives only as long as the entity
     * object does.
     */
    private static final Map<BrokenShellStaffEntity, Trail> TRAILS = new WeakHashMap<>();
    /**
     * Recorded positions kept per staff. Each is one tick old, so the ribbon covers up to eight
     * ticks of flight.
     */
    private static final int TRAIL_POINTS = 9;

    // Per-staff history of recent positions, and whether the staff was returning at each one.
    private static final class Trail {
        /**
         * Positions with the return lift added, newest first; these feed the sparks and the
         * recorded arrival.
         */
        final Deque<Vec3> points = new ArrayDeque<>();
        /**
         * Positions without lift, newest first; the ribbon spine is rebuilt from these each frame.
         */
        final Deque<Vec3> real = new ArrayDeque<>();
        /**
         * Returning flag at each recorded point; the three deques always grow and shrink together.
         */
        final Deque<Boolean> back = new ArrayDeque<>();
        /**
         * -1 so the very first frame always records a point.
         */
        int lastTick = -1;
        // distance to the owner last tick; a drop means the staff has started coming back
        double lastDistance = -1;
        boolean returning;
        int backTicks; // ticks since the return began
        WeakReference<BrokenShellEntity> owner = new WeakReference<>(null);
        // Distance to the boss's aim point when the return began (the larger of this and the previous tick's).
        double turnFrom = -1;
        /**
         * Aimed distance from the previous tick, kept so turnFrom can take the larger of the two.
         */
        double lastAimed = -1;

        @Nullable
        BrokenShellEntity owner() {
            return owner.get();
        }
    }

    // The latest returning trail per boss id, with the game tick it was recorded at.
    record Arrival(Vec3[] points, long tick) {}
    /**
     * Keyed by boss id, so a later returning staff of the same boss replaces the earlier record.
     */
    private static final Map<Integer, Arrival> ARRIVALS = new HashMap<>();
    /**
     * Largest sideways bow of the return arc, in blocks.
     */
    private static final double ARC = 1.4;
    private static final double ARC_TO = 2.7;
    /**
     * Aimed distance at which the lift toward the hand is complete.
     */
    private static final double CAUGHT_WITHIN = 1.3;
    /**
     * Widest stretch of approach over which progress runs; longer returns are capped to it.
     */
    private static final double NEAR = 3;
    // Subdivisions per trail segment.
    private static final int TRAIL_STEPS = 4;
    // Arrivals older than this many ticks are discarded.
    private static final long ARRIVAL_KEPT = 16;

    // The boss's recorded arrival trail, or null once it is older than ARRIVAL_KEPT ticks.
    static Arrival arrival(BrokenShellEntity boss) {
        Arrival a = ARRIVALS.get(boss.m_19879_());
        if (a == null) {
            return null;
        }
        // The absolute difference also discards entries when world time runs backwards, and
        // removes them on read.
        if (Math.abs(boss.m_9236_().m_46467_() - a.tick()) > ARRIVAL_KEPT) {
            ARRIVALS.remove(boss.m_19879_());
            return null;
        }
        return a;
    }

    /**
     * Drops every staff history and arrival at once.
     */
    static void forgetAll() {
        TRAILS.clear();
        ARRIVALS.clear();
    }

    // aimed = the boss's aim point, toHand = offset from it to the staff grip in the catch pose,
    // bowWay = the direction the return arc bows toward.
    private record Lift(Vec3 aimed, Vec3 toHand, Vec3 bowWay) {}

    @Nullable
    private Lift liftFrame(Trail trail, float partialTicks) {
        // Returns null when the owner is unknown or removed; liftAt then adds no offset.
        BrokenShellEntity owner = trail.owner();
        if (owner == null || owner.m_213877_()) {
            return null;
        }
        float ageTicks = owner.f_19797_ + partialTicks;
        // Pose the model in clip 57 to find where the staff sits in the hand.
        model.poseClip(57, 0, ageTicks, true);
        Vec3[] ends = model.staffEnds();
        // Grip is the midpoint of the two staff ends in the posed model.
        Vec3 grip = ends[0].m_82549_(ends[1]).m_82490_(0.5);
        float yaw = Mth.m_14189_(partialTicks, owner.f_20884_, owner.f_20883_);
        Vec3 feet = new Vec3(
                Mth.m_14139_(partialTicks, owner.f_19854_, owner.m_20185_()),
                Mth.m_14139_(partialTicks, owner.f_19855_, owner.m_20186_()),
                Mth.m_14139_(partialTicks, owner.f_19856_, owner.m_20189_()));
        Vec3 hand = BrokenShellIntroArt.toWorld(grip, feet, yaw, 0.0f);
        Vec3 aimed = feet.m_82520_(0, 1.6, 0);
        // The arc bows toward the boss's right and slightly upward.
        Vec3 right = Vec3.m_82498_(0, yaw + 90);
        // toHand is the world offset from the aim point, 1.6 above the boss's feet, to the grip.
        return new Lift(aimed, hand.m_82546_(aimed), right.m_82520_(0, 0.5, 0).m_82541_());
    }

    private static Vec3 liftAt(@Nullable Lift lift, Trail trail, Vec3 p) {
        // No lift until a return has begun, because turnFrom stays -1 before then.
        if (lift == null || trail.turnFrom < 0) {
            return Vec3.f_82478_;
        }
        double d = p.m_82554_(lift.aimed());
        // For example, with turnFrom 5 the top is min(max(5, 1.8), 4.3) = 4.3, so at distance 2.8
        // this gives 0.5, and smoothstep keeps it at 0.5.
        float m = progress(trail, d, CAUGHT_WITHIN, NEAR);
        m = m * m * (3 - 2 * m); // smoothstep
        // The sideways bow peaks halfway through the approach and is gone at both ends.
        float x = progress(trail, d, ARC_TO, NEAR);
        float apex = Mth.m_14031_(x * 3.1415927f);
        return lift.toHand().m_82490_(m)
                .m_82549_(lift.bowWay().m_82490_(ARC * apex * apex));
    }

    private static float returnProgress(BrokenShellStaffEntity staff, Trail trail, float partialTicks, double end,
                                        double span) {
        BrokenShellEntity owner = trail.owner();
        if (owner == null || owner.m_213877_() || trail.turnFrom < 0) {
            return 0;
        }
        // Uses the live positions at partialTicks, not the per-tick recorded distance.
        return progress(trail, aimedDistance(staff, owner, partialTicks), end, span);
    }

    // 0 at the distance where the return began (clamped to [catchReach + 0.5, catchReach + nearMax]), 1 at catchReach.
    private static float progress(Trail trail, double d, double catchReach, double nearMax) {
        double from = trail.turnFrom;
        // The start distance is kept at least 0.5 above the catch reach, so the divisor is never
        // below 0.5. A return that begins close in still ramps up instead of jumping to 1.
        double top = Math.min(Math.max(from, catchReach + 0.5), catchReach + nearMax);
        return Mth.m_14036_((float) ((top - d) / (top - catchReach)), 0, 1);
    }

    private static double aimedDistance(BrokenShellStaffEntity staff, BrokenShellEntity owner, float partialTicks) {
        Vec3 aimed = new Vec3(
                Mth.m_14139_(partialTicks, owner.f_19854_, owner.m_20185_()),
                Mth.m_14139_(partialTicks, owner.f_19855_, owner.m_20186_()) + 1.6,
                Mth.m_14139_(partialTicks, owner.f_19856_, owner.m_20189_()));
        Vec3 at = new Vec3(
                Mth.m_14139_(partialTicks, staff.f_19854_, staff.m_20185_()),
                Mth.m_14139_(partialTicks, staff.f_19855_, staff.m_20186_()),
                Mth.m_14139_(partialTicks, staff.f_19856_, staff.m_20189_()));
        return at.m_82554_(aimed);
    }

    private static void returnTrail(BrokenShellStaffEntity staff, Trail trail, PoseStack poseStack,
                                    MultiBufferSource buffer, float partialTicks, Vec3 lift, @Nullable Lift aim) {
        // All history updates run once per game tick; other frames of the same tick only draw.
        if (staff.f_19797_ != trail.lastTick) {
            trail.lastTick = staff.f_19797_;
            BrokenShellEntity owner = null;
            // The owner is taken to be the closest boss within a box grown by 64 around the staff,
            // chosen again every tick.
            for (BrokenShellEntity b : staff.m_9236_().m_45976_(BrokenShellEntity.class, staff.m_20191_().m_82400_(64.0))) {
                if (owner == null || b.m_20280_(staff) < owner.m_20280_(staff)) {
                    owner = b;
                }
            }
            trail.owner = new WeakReference<>(owner);
            if (owner != null) {
                double distance = owner.m_20270_(staff);
                // The return starts on the first tick the staff gets noticeably closer to the boss.
                double aimedD = staff.m_20182_().m_82554_(owner.m_20182_().m_82520_(0, 1.6, 0));
                // A drop of more than 0.02 between ticks starts the return. It is never cleared
                // afterwards, so the staff stays returning for the rest of its life.
                if (trail.lastDistance >= 0 && distance < trail.lastDistance - 0.02 && !trail.returning) {
                    trail.returning = true;
                    trail.turnFrom = Math.max(aimedD, trail.lastAimed);
                }
                trail.lastDistance = distance;
                trail.lastAimed = aimedD;
            }

            if (trail.returning) {
                trail.backTicks++;
            }
            // The stored point includes the lift passed in, which is the one computed for this
            // frame.
            trail.points.addFirst(staff.m_20182_().m_82549_(lift));
            trail.real.addFirst(staff.m_20182_());
            trail.back.addFirst(trail.returning);
            // Trims all three deques together to keep their indices aligned.
            while (trail.points.size() > TRAIL_POINTS) {
                trail.points.removeLast();
                trail.real.removeLast();
                trail.back.removeLast();
            }
            // Record the returning trail for the boss, dropping stale entries.
            if (trail.returning && owner != null) {
                long now = staff.m_9236_().m_46467_();
                // Stale entries of any boss are swept on every write, so the map stays small.
                ARRIVALS.values().removeIf(a -> Math.abs(now - a.tick()) > ARRIVAL_KEPT);
                ARRIVALS.put(owner.m_19879_(), new Arrival(trail.points.toArray(new Vec3[0]), now));
            }
        }
        // A ribbon needs at least two points, and is drawn only while returning.
        if (!trail.returning || trail.points.size() < 2) {
            return;
        }

        Vec3 s = new Vec3(
                Mth.m_14139_(partialTicks, staff.f_19854_, staff.m_20185_()),
                Mth.m_14139_(partialTicks, staff.f_19855_, staff.m_20186_()),
                Mth.m_14139_(partialTicks, staff.f_19856_, staff.m_20189_()));
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Vec3 eye = Glow.eye(mat);
        Vec3[] pts = trail.points.toArray(new Vec3[0]);
        Vec3[] real = trail.real.toArray(new Vec3[0]);
        Boolean[] back = trail.back.toArray(new Boolean[0]);

        // Build the ribbon spine from the real positions, subdividing each segment and lifting
        // the points of segments flown entirely while returning. Points are relative to the staff.
        int pieces = real.length - 1;
        // One head point, one tip point, and four points per recorded segment; nine recorded
        // points give 2 + 8 × 4 = 34.
        int n = 2 + pieces * TRAIL_STEPS;
        Vec3[] cum = new Vec3[n];
        float[] v = new float[n]; // position along the trail, in recorded points
        // The head point is the staff's own lifted position, so the ribbon joins the drawn staff.
        cum[0] = lift;
        Vec3 tipReal = s.m_165921_(real[1], 0.3);
        cum[1] = tipReal.m_82549_(liftAt(aim, trail, tipReal)).m_82546_(s);
        v[1] = 1;
        Vec3 prev = tipReal;
        boolean prevBack = back[0];
        int k = 2;
        for (int i = 1; i < real.length; i++) {
            // Only segments whose both ends were returning get the lift, so the outbound part of
            // the path stays where it was flown.
            boolean oneBow = prevBack && back[i];
            for (int step = 1; step <= TRAIL_STEPS; step++) {
                float f = step / (float) TRAIL_STEPS;
                Vec3 p = prev.m_165921_(real[i], f);
                cum[k] = (oneBow ? p.m_82549_(liftAt(aim, trail, p)) : p).m_82546_(s);
                v[k] = i + f;
                k++;
            }
            prev = real[i];
            prevBack = back[i];
        }

        // Three strips over one spine: body, bright inner thread and halo, fading toward the tail.
        float[] band = new float[n];
        float[] front = new float[n];
        float[] dust = new float[n];
        float[] glint = new float[n];
        float[] ghostW = new float[n];
        float[] ghost = new float[n];
        for (int i = 0; i < n; i++) {
            // Full strength up to 0.7 points along the trail, then a linear fade; at v = 9 it is 1
            // − 8.3 / 9 ≈ 0.08.
            float g = 1 - Math.max(0, v[i] - 0.7f) / 9f;
            // The falloff uses distances 1.7 and 3.6, and each point of the ribbon gets its own
            // value.
            float arcRest = Glow.lens(cum[i], eye, 1.7, 3.6);
            float lit = i == 0 ? 0 : 1; // the head point stays dark
            band[i] = 0.34f * (0.45f + 0.55f * g) * (0.4f + 0.6f * lit);
            front[i] = 0.85f * (float) Math.pow(g, 1.4) * arcRest * lit;
            dust[i] = 0.08f * (0.4f + 0.6f * g);
            glint[i] = 0.95f * g * g * arcRest * lit;
            ghostW[i] = 0.9f * (0.5f + 0.5f * g) * (0.3f + 0.7f * lit);
            ghost[i] = 0.16f * g * arcRest * lit;
        }
        // The first float array of each strip call is the width, the second the alpha.
        Glow.strip(mat, buffer.m_6299_(Glow.CORE), eye, cum, band, front, 0xF0A020);
        Glow.strip(mat, buffer.m_6299_(Glow.CORE), eye, cum, dust, glint, 0xFFE6A0);
        Glow.strip(mat, buffer.m_6299_(Glow.GLOW), eye, cum, ghostW, ghost, 0xFFB030);

        // Sparks shed along the trail, seeded per tick so they stay stable between frames.
        VertexConsumer add = buffer.m_6299_(Glow.GLOW);
        for (int i = 1; i < pts.length; i++) {
            // Point i is i ticks old, so f is its age in ticks and grows smoothly within a tick.
            float f = (i - 1) + partialTicks;
            for (int e = 0; e < 2; e++) {
                // The seed uses the tick the point was recorded at, so each spark keeps its
                // direction as its point ages along the trail.
                Random r = new Random((staff.f_19797_ - i) * 7919L + e * 31L + staff.m_19879_());
                Vec3 dir = new Vec3(r.nextGaussian(), r.nextGaussian() * 0.6 + 0.4, r.nextGaussian()).m_82541_()
                        .m_82490_(0.03 + r.nextDouble() * 0.04);
                Vec3 head = pts[i].m_82546_(s).m_82549_(dir.m_82490_(f));
                // Adds a slight fall that grows with the square of the age, 0.004 × f².
                head = head.m_82520_(0, -0.004 * f * f, 0);
                Vec3 tail = head.m_82546_(dir.m_82490_(1.5));
                // Alpha drops with age: a spark on point 8 at f = 8 is at 0.18 of full, times the
                // distance falloff.
                BrokenShellSparks.spark(mat, add, eye, tail, head, 0.03f, 0.9f * (1 - f / 10f) * Glow.lens(head, eye, 4.0, 7.0));
            }
        }
    }

    @Override
    public ResourceLocation m_5478_(BrokenShellStaffEntity entity) {
        // The staff uses the same texture sheet as the boss.
        return BrokenShellRenderer.TEXTURE;
    }
}
