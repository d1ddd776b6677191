/*
 * Draws the Red Boy boss and layers procedural fire over the model. Once he is transformed and
 * past the first 22 ticks of action 30, drawing passes to a separate Yaksha King renderer. Each
 * frame, the draw override builds a fresh FireArt and adds a spear trail by re-posing the shared
 * model at earlier moments of the current action's clip. It then lets the parent draw the body,
 * adds flames, rings, discs, a stone and columns anchored to bones, and flushes the FireArt with
 * the current pose matrix. Effect points come from frame(), which rebuilds the model transform
 * relative to the feet, so FireArt geometry is in feet-relative coordinates.
 */
package com.elneren.wukong.client.boss.redboy;

import com.elneren.wukong.boss.redboy.RedBoyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders Red Boy with a glow layer, fire trails behind spear strikes and the fire
 * effects of his special actions. Once transformed, the Yaksha King renderer takes over.
 */
public class RedBoyRenderer extends MobRenderer<RedBoyEntity, RedBoyModel> {

    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/red_boy/red_boy.png");
    static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/red_boy/red_boy_glow.png");
    /**
     * Built once from the glow texture and returned by the eyes layer added in the constructor.
     */
    private static final RenderType GLOW_TYPE = RenderType.m_110488_(GLOW);
    /**
     * A scratch vector handed to the keyframe sampler for every trail sample; being static, it is
     * shared by all instances of this renderer.
     */
    private static final org.joml.Vector3f CACHE = new org.joml.Vector3f();

    /** Spear trail windows per action, in ticks of the action's age. */
    private static final float[][] TRAILS = new float[63][];
    static {
        // The table is indexed directly by action id, so ids must lie in 0..62, and a null entry
        // means the action has no trail. For example, action 6 draws from age 17 and keeps fading
        // until age 24.
        TRAILS[2] = new float[]{4f, 9f};
        TRAILS[3] = new float[]{2f, 7f};
        TRAILS[4] = new float[]{3f, 10f};
        TRAILS[5] = new float[]{6f, 11f};
        TRAILS[6] = new float[]{17f, 21f};
        TRAILS[8] = new float[]{3f, 6f};
        TRAILS[10] = new float[]{8f, 11f};
        TRAILS[16] = new float[]{0f, 3f};
    }

    // Draws the boss once it has become the Yaksha King.
    private final YakshaKingRenderer yaksha;

    public RedBoyRenderer(EntityRendererProvider.Context context) {
        // The shadow radius is 0.45; the model is baked from its layer definition in the context.
        super(context, new RedBoyModel(context.m_174023_(RedBoyModel.LAYER)), 0.45f);
        m_115326_(new EyesLayer<>(this) {
            @Override
            public RenderType m_5708_() {
                return GLOW_TYPE;
            }
        });
        // Built from the same context, so both renderers exist for the whole life of this one.
        this.yaksha = new YakshaKingRenderer(context);
    }

    /** Red Boy's body is drawn before the transformation and during its first 22 ticks. */
    static boolean showsRedBoy(RedBoyEntity boss, float partialTick) {
        // For a transformed boss in action 30, age 21.9 still shows Red Boy, while age 22 hands
        // off to the Yaksha renderer.
        return !boss.isYaksha() || (boss.getAction() == 30
                && boss.actionAge(partialTick) < 22f);
    }

    @Override
    public void m_7392_(RedBoyEntity boss, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        if (!showsRedBoy(boss, partialTick)) {
            yaksha.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, light);
            return;
        }
        int action = boss.getAction();
        float age = boss.actionAge(partialTick);
        // Action 19 hides the model after its first 4 ticks.
        if (action == 19 && age > 4f) {
            return;
        }
        // The trail is sampled before the parent draw because it resets and re-poses the shared
        // model's bones. The effects come after, so they read the bones in the pose the body was
        // just drawn with.
        FireArt art = new FireArt();
        trail(boss, partialTick, art);
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, light);
        effects(boss, partialTick, art);
        // All fire geometry collected for this frame is emitted at once with the pose matrix
        // current at this point.
        art.flush(buffers, poseStack.m_85850_().m_252922_());
    }

    /** During the transformation Red Boy grows by up to 35% over 22 ticks. */
    static float changeScale(RedBoyEntity boss, float partialTick) {
        if (boss.getAction() == 30) {
            // Age 11 gives t = 0.5 and a scale of 1.175; any age from 22 on clamps to the full
            // 1.35.
            float t = Mth.m_14036_(boss.actionAge(partialTick) / 22f, 0f, 1f);
            return 1f + 0.35f * t;
        }
        return 1f;
    }

    @Override
    protected void m_7546_(RedBoyEntity boss, PoseStack poseStack, float partialTick) {
        // Scale the whole model about the feet.
        float scale = changeScale(boss, partialTick);
        // frame() applies the same factor, so effect points stay aligned with the grown body.
        poseStack.m_85841_(scale, scale, scale);
    }

    @Override
    public ResourceLocation m_5478_(RedBoyEntity boss) {
        return TEXTURE;
    }

    // ---- frames ----

    /** The frame the model renders in, relative to the entity's feet. */
    static PoseStack frame(RedBoyEntity boss, float partialTick, float scale) {
        PoseStack pose = new PoseStack();
        // The body yaw is interpolated between its previous and current values by partialTick.
        float yaw = net.minecraft.util.Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        // Rotation, mirroring of x and y, scaling and the 1.501 drop follow the usual
        // living-entity model setup, minus the world position. Points therefore come out relative
        // to the feet.
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180f - yaw));
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_85841_(scale, scale, scale);
        pose.m_252880_(0f, -1.501f, 0f);
        return pose;
    }

    static net.minecraft.world.phys.Vec3 vec(org.joml.Vector3f v) {
        return new net.minecraft.world.phys.Vec3(v.x(), v.y(), v.z());
    }

    static net.minecraft.world.phys.Vec3 point(PoseStack pose, float x, float y, float z) {
        return vec(RedBoyModel.at(pose, x, y, z));
    }

    static net.minecraft.world.phys.Vec3 axis(PoseStack pose, float x, float y, float z) {
        // transformDirection ignores the translation part, so only rotation and scale affect the
        // result.
        org.joml.Matrix4f m = pose.m_85850_().m_252922_();
        org.joml.Vector3f world = m.transformDirection(new org.joml.Vector3f(x, y, z));
        // A near-zero direction falls back to straight up rather than normalizing a zero vector
        // into NaN.
        return world.lengthSquared() < 1e-8f
                ? new net.minecraft.world.phys.Vec3(0, 1, 0)
                : vec(world.normalize());
    }

    // ---- the blade arc ----

    private void trail(RedBoyEntity boss, float partialTick, FireArt art) {
        int action = boss.getAction();
        // An action id outside 0..62 would throw here before any window check.
        float[] window = TRAILS[action];
        float age = boss.actionAge(partialTick);
        // The upper bound is the window end plus 3 ticks so that the fading tail stays visible
        // after the stroke. For action 2, trails show for ages 4 through 12.
        if (window == null || age < window[0] || age > window[1] + 3f) {
            return;
        }
        net.minecraft.client.animation.AnimationDefinition definition = RedBoyClips.clip(action);
        if (definition == null) {
            return;
        }
        float scale = changeScale(boss, partialTick);
        // Sample the spear backwards from now, 0.4 ticks apart.
        int samples = 12;
        net.minecraft.world.phys.Vec3[] grip = new net.minecraft.world.phys.Vec3[samples];
        net.minecraft.world.phys.Vec3[] tip = new net.minecraft.world.phys.Vec3[samples];
        float[] fade = new float[samples];
        int count = 0;
        // The loop stops once a sample falls more than 0.4 ticks before the window opens. For
        // action 2 at age 4.5, the samples are 4.5, 4.1 and 3.7, and 3.3 stops it, so count is 3.
        for (int i = 0; i < samples; i++) {
            float t = age - i * 0.4f;
            if (t < window[0] - 0.4f) {
                break;
            }
            // Reset the bones and pose the model at this earlier moment of the clip.
            ((RedBoyModel) this.f_115290_).m_142109_().m_171331_()
                    .forEach(net.minecraft.client.model.geom.ModelPart::m_233569_);
            // Multiplying the tick age by 50 gives elapsed milliseconds at 20 ticks per second.
            net.minecraft.client.animation.KeyframeAnimations.m_232319_(this.f_115290_, definition,
                    (long) (t * 50f), 1f, CACHE);
            PoseStack pose = frame(boss, partialTick, scale);
            ((RedBoyModel) this.f_115290_).toSpear(pose);
            // The grip and tip are taken 11 and 26.5 model units along the spear bone.
            grip[i] = point(pose, 0f, 11f, 0f);
            tip[i] = point(pose, 0f, 26.5f, 0f);
            // Samples past the end of the window fade out over 3 ticks.
            fade[i] = t > window[1]
                    ? Math.max(0f, 1f - (t - window[1]) / 3f)
                    : 1f;
            count++;
        }
        // Alpha falls linearly from the newest sample to zero at the oldest, times its fade. With
        // count 3, segment 0 runs from 1 to 0.5 and segment 1 from 0.5 to 0. With count 1 the loop
        // does not run, so count - 1 is never zero here.
        for (int i = 0; i + 1 < count; i++) {
            float a = (1f - i / (float) (count - 1)) * fade[i];
            float b = (1f - (i + 1) / (float) (count - 1)) * fade[i + 1];
            // The blade band, a fading fringe past the tip, and a faint wide glow.
            art.coreQuad(grip[i], tip[i], tip[i + 1], grip[i + 1],
                    0xD8300C, 0xFF8A1C, 0xFF8A1C, 0xD8300C,
                    .30f * a, .88f * a, .88f * b, .30f * b);
            // Each tip is pushed 0.18 further along its own grip-to-tip direction to form the
            // outer edge of the fringe.
            net.minecraft.world.phys.Vec3 t0 = tip[i].m_82549_(tip[i].m_82546_(grip[i]).m_82541_().m_82490_(0.18));
            net.minecraft.world.phys.Vec3 t1 = tip[i + 1].m_82549_(tip[i + 1].m_82546_(grip[i + 1]).m_82541_().m_82490_(0.18));
            // The fringe's outer corners have zero alpha, so it fades out away from the blade.
            art.coreQuad(tip[i], t0, t1, tip[i + 1],
                    0xD8300C, 0xD8300C, 0xD8300C, 0xD8300C,
                    .80f * a, 0f, 0f, .80f * b);
            // The glow spans from grip to the extended tip, covering the blade and fringe at low
            // alpha.
            art.glowQuad(grip[i], t0, t1, grip[i + 1],
                    0xFF6A12, 0xFF6A12, 0xFF6A12, 0xFF6A12,
                    .04f * a, .12f * a, .12f * b, .04f * b);
        }
    }

    // ---- everything else ----

    private void effects(RedBoyEntity boss, float partialTick, FireArt art) {
        int action = boss.getAction();
        float age = boss.actionAge(partialTick);
        // The tick count plus partialTick gives a smoothly advancing time for flicker and
        // rotation.
        float time = boss.f_19797_ + partialTick;
        float scale = changeScale(boss, partialTick);

        // Flames at the six ribbon tips.
        for (int i = 0; i < 6; i++) {
            PoseStack pose = frame(boss, partialTick, scale);
            ((RedBoyModel) f_115290_).toRibbonTip(pose, i);
            net.minecraft.world.phys.Vec3 tip = point(pose, 0f, 0f, 0f);
            // Each tip passes its own offset i * 2.3, so the six flames do not share one value;
            // each is lowered 0.08.
            art.flame(tip.m_82492_(0, .08, 0), 0.42, 0.20, time, i * 2.3f, 1f);
        }
        // Spear flames are drawn only while the spear part is visible in the current pose.
        boolean spearShown = ((RedBoyModel) f_115290_).spear.f_104207_;
        if (spearShown) {
            PoseStack pose = frame(boss, partialTick, scale);
            ((RedBoyModel) f_115290_).toSpear(pose);
            net.minecraft.world.phys.Vec3 hilt = point(pose, 0f, 18f, 0f);
            net.minecraft.world.phys.Vec3 top = point(pose, 0f, 25f, 0f);
            // The hot cases roughly double the flame sizes and widen the halo from 0.22 to 0.50.
            boolean hot = (action == 1 && age > 29f)
                    || (action == 16 && age < 8f)
                    || action == 24;
            art.flame(hilt.m_82492_(0, .05, 0), hot ? 0.90 : 0.42, hot ? 0.36 : 0.20, time, 9f, 1f);
            art.flame(top.m_82492_(0, .05, 0), hot ? 0.60 : 0.28, 0.14, time, 4f, 0.9f);
            art.halo(top, hot ? 0.50 : 0.22, 0xFF6A12, 0.5f);
        }

        // Rings and discs of fire gathered at the right hand for charged actions.
        PoseStack hand = frame(boss, partialTick, scale);
        ((RedBoyModel) f_115290_).toRightHand(hand);
        // Applied after moving to the right hand, so this 1/16 offset is in the hand's local
        // frame.
        hand.m_252880_(0f, 0.0625f, 0f);
        net.minecraft.world.phys.Vec3 palm = point(hand, 0f, 0f, 0f);
        if ((action == 9 && age >= 4f)
                || (action == 10 && age < 9f)) {
            // Action 9 at age 7 gives 0.5; action 10 stays at 1 until age 6, then reaches 0.5 at
            // 7.5 and 0 at 9.
            float grow = action == 9
                    ? Mth.m_14036_((age - 4f) / 6f, 0f, 1f)
                    : 1f - Mth.m_14036_((age - 6f) / 3f, 0f, 1f);
            net.minecraft.world.phys.Vec3 upward = axis(hand, 0, 1, 0);
            net.minecraft.world.phys.Vec3 rightward = axis(hand, 0, 0, 1);
            art.ring(palm, upward, rightward, 1.05, 0.09, time, -time * 1.1f, grow, 8);
            art.disc(palm, upward, rightward, 1.05, -time * 1.1f, grow * 0.7f);
        }
        if ((action == 15 && age >= 4f)
                || (action == 11 && age >= 3f)
                || (action == 16 && age < 2f)
                || (action == 12 && age < 4f)) {
            // The ramp runs over ages 3 to 9, so action 15, which starts at age 4, begins at 1/6.
            float grow = Mth.m_14036_((age - 3f) / 6f, 0f, 1f);
            if (action == 16 || action == 12) {
                grow = 1f;
            }
            net.minecraft.world.phys.Vec3 normal = axis(hand, 1, 0, 0);
            net.minecraft.world.phys.Vec3 sideways = axis(hand, 0, 0, 1);
            art.disc(palm, normal, sideways, 1.10, time * 1.3f, grow);
            art.ring(palm, normal, sideways, 1.10, 0.06, time, time * 1.3f, grow * 0.8f, 6);
        }
        // A growing flame at the left hand's fingers.
        if (action == 17) {
            PoseStack finger = frame(boss, partialTick, scale);
            ((RedBoyModel) f_115290_).toLeftHand(finger);
            net.minecraft.world.phys.Vec3 fingertip = point(finger, 0f, 2.5f, -0.5f);
            // The flame grows by 0.02 per tick, reaching 0.45 at age 10.
            art.flame(fingertip, 0.25 + 0.02 * age, 0.12, time, 3f, 1f);
        }
        // A glowing stone held at the left hand's fingers.
        if (action == 28
                || (action == 29 && age < 8f)) {
            PoseStack finger = frame(boss, partialTick, scale);
            ((RedBoyModel) f_115290_).toLeftHand(finger);
            net.minecraft.world.phys.Vec3 seed = point(finger, 0f, 3.0f, -0.6f);
            // The stone grows to full size over the first 8 ticks of action 28 and stays full in
            // action 29.
            float grow = action == 28
                    ? Mth.m_14036_(age / 8f, 0f, 1f) : 1f;
            stone(art, seed, time, grow);
        }
        // Transformation: a fire column that grows over 22 ticks.
        if (action == 30) {
            // At age 11, p is 0.5, giving the column 0.7 and a height of 1.6.
            float p = Mth.m_14036_(age / 22f, 0f, 1f);
            column(art, boss, time, 0.4f + 0.6f * p, 0.8 + 1.6 * p);
        }
        if ((action == 24 && age > 4f)
                || action == 25
                || (action == 26 && age < 4f)) {
            engulfed(boss, partialTick, art, time, scale);
        }
        // A fire column that rises over action 19 and fades during action 20.
        if (action == 19 || action == 20 && age < 5f) {
            float p = action == 19 ? age / 4f : 1f - age / 5f;
            column(art, boss, time, Mth.m_14036_(p, 0f, 1f), 1.2);
        }
    }

    /** A small glowing octahedron with halos and rotating rays. */
    static void stone(FireArt art, net.minecraft.world.phys.Vec3 at, float time, float grow) {
        // The top apex sits 1.3 r above the center, and the bottom apex 1.1 r below.
        double r = 0.13, y = r * 1.3;
        net.minecraft.world.phys.Vec3[] corner = {
                new net.minecraft.world.phys.Vec3(r, 0, 0), new net.minecraft.world.phys.Vec3(-r, 0, 0),
                new net.minecraft.world.phys.Vec3(0, 0, r), new net.minecraft.world.phys.Vec3(0, 0, -r)};
        net.minecraft.world.phys.Vec3 top = at.m_82520_(0, y, 0);
        net.minecraft.world.phys.Vec3 bottom = at.m_82492_(0, r * 1.1, 0);
        // Each pair joins two adjacent equator corners, giving four upper and four lower
        // triangles.
        int[][] faces = {{0, 2}, {2, 1}, {1, 3}, {3, 0}};
        for (int[] f : faces) {
            net.minecraft.world.phys.Vec3 a = at.m_82549_(corner[f[0]]);
            net.minecraft.world.phys.Vec3 b = at.m_82549_(corner[f[1]]);
            // Repeating a vertex collapses each quad into a triangle.
            art.coreQuad(top, top, b, a, 0xFFF8D0, 0xFFF8D0, 0xFFC840, 0xFFC840, .95f, .95f, .95f, .95f);
            art.coreQuad(a, b, bottom, bottom, 0xFFD860, 0xFFD860, 0xD89018, 0xD89018, .95f, .95f, .95f, .95f);
        }
        // The pulse factor swings between 0.6 and 1.0.
        float p = 0.8f + 0.2f * net.minecraft.util.Mth.m_14031_(time * 0.5f);
        art.halo(at, 0.45 * grow * p, 0xFFD050, 0.55f * grow);
        art.halo(at, 0.9 * grow, 0xFFA020, 0.25f * grow);
        // Four rays rotating around it.
        for (int i = 0; i < 4; i++) {
            // Each ray is a quarter turn apart and bobs vertically at 1.3 times the angle rate;
            // normalizing keeps its length at 0.6 times grow.
            double ang = time * 0.08 + i * Math.PI / 2;
            net.minecraft.world.phys.Vec3 mote = new net.minecraft.world.phys.Vec3(
                    Math.cos(ang), 0.6 * Math.sin(ang * 1.3), Math.sin(ang)).m_82541_();
            art.streak(at, at.m_82549_(mote.m_82490_(0.6 * grow)), 0.06, 0xFFE080, 0.6f * grow, 0f, false);
        }
    }

    /** A ring of flames around the boss, an inner ring higher up, and a ground glow. */
    static void column(FireArt art, RedBoyEntity boss, float time, float p, double height) {
        // The outer radius is 0.6 times the value from m_20205_ plus 0.15.
        double base = boss.m_20205_() * 0.6 + 0.15;
        for (int i = 0; i < 12; i++) {
            double ang = i * (float) (Math.PI * 2) / 12.0 + time * 0.05;
            net.minecraft.world.phys.Vec3 ground = new net.minecraft.world.phys.Vec3(
                    Math.cos(ang) * base, 0, Math.sin(ang) * base);
            // Each outer flame's height varies between 0.4 and 1.0 of the given height.
            art.flame(ground, height * (0.7 + 0.3 * Math.sin(i * 2.7 + time * 0.2)),
                    0.45, time, i * 1.9f, p);
        }
        for (int i = 0; i < 5; i++) {
            double ang = i * (float) (Math.PI * 2) / 5.0 - time * 0.07;
            // Inner flames sit at 0.4 of the outer radius, raised to 0.35 of the value from
            // m_20206_, and circle the other way.
            net.minecraft.world.phys.Vec3 inward = new net.minecraft.world.phys.Vec3(
                    Math.cos(ang) * base * 0.4, boss.m_20206_() * 0.35, Math.sin(ang) * base * 0.4);
            art.flame(inward, height * 0.8, 0.50, time, i * 3.1f + 5f, p * 0.9f);
        }
        // The zero vector is the feet in this feet-relative space.
        art.groundGlow(net.minecraft.world.phys.Vec3.f_82478_, base * 2.4, 0xFF6A12, 0.4f * p);
    }

    /** Flames on the chest, head, both hands and hips. */
    private void engulfed(RedBoyEntity boss, float partialTick, FireArt art, float time, float scale) {
        net.minecraft.world.phys.Vec3[] mouth = new net.minecraft.world.phys.Vec3[5];
        PoseStack pose = frame(boss, partialTick, scale);
        ((RedBoyModel) f_115290_).toChest(pose);
        mouth[0] = point(pose, 0f, -3f, 0f);
        pose = frame(boss, partialTick, scale);
        ((RedBoyModel) f_115290_).toHead(pose);
        mouth[1] = point(pose, 0f, -4f, 0f);
        pose = frame(boss, partialTick, scale);
        ((RedBoyModel) f_115290_).toRightHand(pose);
        mouth[2] = point(pose, 0f, 0f, 0f);
        pose = frame(boss, partialTick, scale);
        ((RedBoyModel) f_115290_).toLeftHand(pose);
        mouth[3] = point(pose, 0f, 0f, 0f);
        // The hips point is reached by applying the root transform first, then the hips part's own
        // transform.
        pose = frame(boss, partialTick, scale);
        ((RedBoyModel) f_115290_).m_142109_().m_104299_(pose);
        ((RedBoyModel) f_115290_).hips.m_104299_(pose);
        mouth[4] = point(pose, 0f, 2f, 0f);
        for (int i = 0; i < mouth.length; i++) {
            // All five flames are lowered 0.25 and share a size, each with an offset of i * 2.2.
            art.flame(mouth[i].m_82492_(0, 0.25, 0), 0.7, 0.45, time, i * 2.2f, 0.9f);
        }
    }
}
