package com.elneren.wukong.client.boss.sonofstones;

import com.elneren.wukong.boss.sonofstones.SonOfStonesActions;
import com.elneren.wukong.boss.sonofstones.SonOfStonesEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the Son of Stones scaled up, with a full-bright pass for its veins and
 * crystals and a procedural seal dome during action 11.
 */
public class SonOfStonesRenderer extends MobRenderer<SonOfStonesEntity, SonOfStonesModel> {

    public static final float SCALE = 2.4F;
    public static final ResourceLocation TEXTURE = tex("son_of_stones");

    /**
     * Both glow types come from the same factory call, differing only in texture.
     */
    private static final RenderType VEINS = RenderType.m_110488_(tex("glow"));
    private static final RenderType CRYSTALS = RenderType.m_110488_(tex("glow_crystals"));

    public SonOfStonesRenderer(EntityRendererProvider.Context context) {
        // SCALE serves as the shadow radius and also as the model scale below.
        super(context, new SonOfStonesModel(context.m_174023_(SonOfStonesModel.LAYER)), SCALE);
        m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/son_of_stones/" + name + ".png");
    }

    @Override public ResourceLocation m_5478_(SonOfStonesEntity son) { return TEXTURE; }

    @Override
    protected void m_7546_(SonOfStonesEntity son, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    /** No death tilt; the model crumbles instead. */
    @Override
    protected float m_6441_(SonOfStonesEntity son) { return 0.0F; }

    @Override
    public void m_7392_(SonOfStonesEntity son, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // While dying, the model gets the crumble time and the death and hurt
        // timers are zeroed for this render only, so the vanilla death effects
        // are skipped.
        int deadness = son.f_20919_;
        int hurt = son.f_20916_;
        // Adding partialTick keeps crumble moving smoothly between ticks. While alive it is
        // exactly 0, which every brightness check relies on.
        m_7200_().crumble = deadness > 0 ? deadness + partialTick : 0.0F;
        if (deadness > 0) {
            son.f_20919_ = 0;
            son.f_20916_ = 0;
        }
        // The finally block restores the real timers even if the render throws. Otherwise the
        // entity would keep zeroed death and hurt timers.
        try {
            super.m_7392_(son, yaw, partialTick, pose, buffers, packedLight);
        } finally {
            son.f_20919_ = deadness;
            son.f_20916_ = hurt;
        }
        // This tests the saved deadness rather than the field, so the dome stops as soon as dying
        // starts.
        if (son.getAction() == 11 && deadness == 0) {
            dome(son, partialTick, pose, buffers);
        }
    }

    /** Brightness of the emissive veins for the current action, fading out while crumbling. */
    static float veins(SonOfStonesEntity son, float partialTick, float ticks, float crumble) {
        // Vein glow falls from 0.7 to 0 once crumble reaches 11.2.
        if (crumble > 0.0F) return Math.max(0.0F, 0.7F - crumble / 16.0F);
        float age = son.actionAge(partialTick);
        float pulse = 0.85F + 0.15F * Mth.m_14031_(ticks * 0.15F);
        float vein = switch (son.getAction()) {
            case 1 -> 0.12F + 0.05F * Mth.m_14031_(ticks * 0.04F);
            case 2, 3 ->
                    0.15F + 0.55F * Mth.m_14036_(age / 10.0F, 0.0F, 1.0F)
                            * Mth.m_14036_((SonOfStonesActions.LENGTH[2] - age) / 10.0F, 0.0F, 1.0F);
            // The ramp reaches 1 at age 23.8 (0.15 + 23.8 / 28) before the pulse is applied.
            case 4 -> Mth.m_14036_(0.15F + age / 28.0F, 0.0F, 1.0F) * pulse;
            case 7, 8 ->
                    Math.min(1.0F, 0.75F + 0.25F * Mth.m_14036_(age / 20.0F, 0.0F, 1.0F)) * pulse;
            // The base reaches 1 at age 30. The flicker then dims it by up to 20%.
            case 11 -> Math.min(1.0F, 0.75F + age / 120.0F)
                    * (0.8F + 0.2F * flicker(ticks));
            // Full until age 20, then fading: 0.5 at age 33 and 0 from age 46.
            case 12 -> age < 20.0F ? 1.0F : Math.max(0.0F, 1.0F - (age - 18.0F - 2.0F) / 26.0F);
            case 13, 14 -> 0.0F;
            // Dark until age 8, then full by age 38 before the pulse is applied.
            case 15 -> Mth.m_14036_((age - 8.0F) / 30.0F, 0.0F, 1.0F) * pulse;
            default -> 0.75F * pulse;
        };
        return vein;
    }

    /** Brightness of the emissive crystals for the current action, fading out while crumbling. */
    static float crystals(SonOfStonesEntity son, float partialTick, float ticks, float crumble) {
        // Crystals outlast the veins while crumbling: 0.9 falls to 0 at crumble 21.6.
        if (crumble > 0.0F) return Math.max(0.0F, 0.9F - crumble / 24.0F);
        float age = son.actionAge(partialTick);
        return switch (son.getAction()) {
            case 11 -> 0.85F + 0.15F * flicker(ticks);
            case 12 -> age < 21.0F ? 1.0F : 0.7F;
            case 13, 14 ->
                    0.3F + 0.08F * Mth.m_14031_(ticks * 0.06F);
            case 1 -> 0.55F + 0.1F * Mth.m_14031_(ticks * 0.05F);
            default -> 0.75F + 0.08F * Mth.m_14031_(ticks * 0.1F);
        };
    }

    /** A random value in [0, 1) that changes once per whole tick. */
    private static float flicker(float ticks) {
        // The seed comes only from the whole tick, so every frame within one tick gets the same
        // value.
        int t = (int) ticks;
        return RandomSource.m_216335_(t * 341873128712L).m_188501_();
    }

    /** The veins and the crystals, each drawn in a full-bright pass so they glow in shadow. */
    private static class GlowLayer extends RenderLayer<SonOfStonesEntity, SonOfStonesModel> {
        GlowLayer(RenderLayerParent<SonOfStonesEntity, SonOfStonesModel> parent) { super(parent); }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, SonOfStonesEntity son,
                            float limbSwing, float limbSwingAmount, float partialTick, float ticks,
                            float yaw, float pitch) {
            float crumble = m_117386_().crumble;
            float crystal = crystals(son, partialTick, ticks, crumble);
            // Near-zero passes are skipped rather than drawn invisibly.
            if (crystal > 0.01F) {
                m_117386_().m_7695_(pose, buffers.m_6299_(CRYSTALS),
                        15728880, OverlayTexture.f_118083_, crystal, crystal, crystal, 1.0F);
            }
            float vein = veins(son, partialTick, ticks, crumble);
            if (vein > 0.01F) {
                m_117386_().m_7695_(pose, buffers.m_6299_(VEINS),
                        15728880, OverlayTexture.f_118083_, vein, vein, vein, 1.0F);
            }
        }
    }

    // ===== Seal Dome (procedural field) =====================================
    //
    // A translucent hemisphere, a glowing ring where it meets the ground, and
    // lightning bolts from around the boss down to the rim.

    private static final float DOME_RADIUS = 5.0F;

    private static void dome(SonOfStonesEntity son, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        float age = son.actionAge(partialTick);
        // Nothing is drawn for the first 14 ticks. Bloom then rises from 0 to 1 over ticks 14 to
        // 24.
        if (age < 14.0F) return;
        float bloom = Mth.m_14036_((age - 14.0F) / 10.0F, 0.0F, 1.0F);
        // The radius grows from 2 to 5 with bloom, for example 3.5 at age 19, times a 2% wobble
        // term.
        float radius = DOME_RADIUS * (0.4F + 0.6F * bloom) * (1.0F + 0.02F * Mth.m_14031_(age * 0.9F));
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        final int color = 0x5CFFD6;

        // Latitude bands of the dome, upper hemisphere only.
        int bands = 7;
        int seg = 28;
        for (int band = 0; band < bands; band++) {
            // Seven bands cover 0 to π/2, so the dome stops at the top instead of closing into a
            // sphere.
            double t0 = Math.PI * 0.5 * band / bands;
            double t1 = Math.PI * 0.5 * (band + 1) / bands;
            // Alpha falls from 0.20 at the rim to 0.08 at the top, scaled by bloom.
            float alpha0 = (0.20F - 0.12F * band / bands) * bloom;
            float alpha1 = (0.20F - 0.12F * (band + 1) / bands) * bloom;
            for (int i = 0; i < seg; i++) {
                double p0 = Math.PI * 2.0 * i / seg;
                double p1 = Math.PI * 2.0 * (i + 1) / seg;
                Vec3 a = sphere(radius, t0, p0);
                Vec3 b = sphere(radius, t0, p1);
                Vec3 c = sphere(radius, t1, p1);
                Vec3 d = sphere(radius, t1, p0);
                // Two-sided, so it reads from inside as well as outside.
                quad(m, glow, a, b, c, d, color, alpha0, alpha0, alpha1, alpha1);
            }
        }

        // The ground ring: bright at the rim, fading toward the inside.
        int ring = seg * 2;
        for (int i = 0; i < ring; i++) {
            double p0 = Math.PI * 2.0 * i / ring;
            double p1 = Math.PI * 2.0 * (i + 1) / ring;
            Vec3 outer0 = new Vec3(Math.cos(p0) * radius, 0.08, Math.sin(p0) * radius);
            Vec3 outer1 = new Vec3(Math.cos(p1) * radius, 0.08, Math.sin(p1) * radius);
            // The inner edge sits at 90% of the radius, giving a 0.5-wide ring at full size with
            // alpha 0 inside.
            Vec3 inner0 = outer0.m_82490_(0.9);
            Vec3 inner1 = outer1.m_82490_(0.9);
            quad(m, glow, inner0, outer0, outer1, inner1, 0xB8FFF0, 0.0F, 0.7F * bloom, 0.7F * bloom, 0.0F);
        }

        // Lightning: seeded from the entity id and the action age, so the bolts
        // re-roll every two ticks.
        RandomSource random = RandomSource.m_216335_(son.m_19879_() * 7919L + (long) (age / 2.0F));
        int strikes = 5;
        for (int k = 0; k < strikes; k++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            // Bolt tops lie within ±1.5 horizontally and at heights 1 to 5. Ends land at 95% of
            // the radius.
            Vec3 top = new Vec3((random.m_188500_() - 0.5) * 3.0, 1.0 + random.m_188500_() * 4.0,
                    (random.m_188500_() - 0.5) * 3.0);
            Vec3 ground = new Vec3(Math.cos(angle) * radius * 0.95, 0.1, Math.sin(angle) * radius * 0.95);
            bolt(m, glow, random, top, ground, 0.12F, color);
        }
    }

    private static Vec3 sphere(double r, double theta, double phi) {
        double flat = Math.cos(theta) * r;
        return new Vec3(Math.cos(phi) * flat, Math.sin(theta) * r, Math.sin(phi) * flat);
    }

    /** A jagged bolt: randomly jittered segments, each drawn as a wide faint stroke in the color under a narrow pale core. */
    static void bolt(Matrix4f m, VertexConsumer consumer, RandomSource random, Vec3 from, Vec3 to, float thickness, int color) {
        Vec3 span = to.m_82546_(from);
        double length = span.m_82553_();
        if (length < 1.0E-3) return;
        // There are at least 3 segments of about 0.8 each. A length of 5 gives ceil(6.25) = 7.
        int steps = Math.max(3, (int) Math.ceil(length / 0.8));
        Vec3 last = from;
        for (int i = 1; i <= steps; i++) {
            double f = (double) i / steps;
            Vec3 next = from.m_82549_(span.m_82490_(f));
            // The final point is not jittered, so the bolt ends exactly on its target. Middle
            // points move up to ±0.35 per axis.
            if (i < steps) {
                next = next.m_82520_((random.m_188500_() - 0.5) * 0.7,
                        (random.m_188500_() - 0.5) * 0.7,
                        (random.m_188500_() - 0.5) * 0.7);
            }
            stroke(m, consumer, last, next, thickness * 2.2F, color, 0.35F);
            stroke(m, consumer, last, next, thickness, 0xE8FFF8, 0.9F);
            last = next;
        }
    }

    /** A line segment drawn as two crossed ribbons of the given width. */
    static void stroke(Matrix4f m, VertexConsumer consumer, Vec3 a, Vec3 b, float width, int color, float alpha) {
        Vec3 axis = b.m_82546_(a);
        // Near-zero segments are skipped so the normalize below never divides by almost nothing.
        if (axis.m_82556_() < 1.0E-6) return;
        Vec3 dir = axis.m_82541_();
        // When the direction is nearly vertical the helper switches to x, since crossing nearly
        // parallel vectors would give a near-zero basis.
        Vec3 helper = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 across = dir.m_82537_(helper).m_82541_();
        Vec3 depth = dir.m_82537_(across).m_82541_();
        // Two crossed planes, so the bolt has volume from every angle.
        for (Vec3 side : new Vec3[]{across, depth}) {
            Vec3 off = side.m_82490_(width * 0.5);
            quad(m, consumer, a.m_82546_(off), a.m_82549_(off), b.m_82549_(off), b.m_82546_(off), color, alpha, alpha, alpha, alpha);
        }
    }

    /** Emits one quad both ways: the camera may see it from either side. */
    static void quad(Matrix4f m, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float aa, float ab, float ac, float ad) {
        // Only the low 24 bits are read as red, green and blue. Alpha comes from the separate
        // per-corner values.
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        // The second four points repeat the first in reverse order, flipping the winding so the
        // back face is drawn too.
        Vec3[] pts = {a, b, c, d, d, c, b, a};
        float[] alphas = {aa, ab, ac, ad, ad, ac, ab, aa};
        for (int i = 0; i < pts.length; i++) {
            consumer.m_252986_(m, (float) pts[i].f_82479_, (float) pts[i].f_82480_, (float) pts[i].f_82481_)
                    .m_85950_(red, green, blue, alphas[i]).m_5752_();
        }
    }

    @Override
    public boolean m_5523_(SonOfStonesEntity son, Frustum frustum, double x, double y, double z) {
        // Never culled during the dome, which reaches well beyond the hitbox.
        return isCharging(son) || super.m_5523_(son, frustum, x, y, z);
    }

    /** Whether the boss is in the dome action (11). */
    static boolean isCharging(SonOfStonesEntity son) {
        return son.getAction() == 11;
    }
}
