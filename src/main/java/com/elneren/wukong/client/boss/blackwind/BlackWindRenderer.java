/*
 * Renders the Black Wind King boss as a scaled mob model that can dissolve into a swirl of wind
 * puffs, halos and streaks, depending on the current action number and its age. Each frame,
 * solid() and windAmount() turn the action into two 0..1 weights. The body weight is written into
 * the model's fade field, which the render-type override reads later in the same frame. A separate
 * path takes over once f_20919_ is positive and draws the body and wind by hand. WindArt collects
 * the effect shapes and flush() writes them out at the end of each effect method.
 */
package com.elneren.wukong.client.boss.blackwind;

import com.elneren.wukong.boss.blackwind.BlackWindKingEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BlackWindRenderer extends MobRenderer<BlackWindKingEntity, BlackWindModel> {
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/black_wind_king/black_wind_king.png");
    /**
     * Uniform model scale, reused by toEntity and renderDefeated so that effect positions line up
     * with the drawn body.
     */
    public static final float SCALE = 1.45F;
    private static final float SHADOW = 1.1F;

    public BlackWindRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BlackWindModel(ctx.m_174023_(BlackWindModel.LAYER)), SHADOW);
    }

    @Override
    public ResourceLocation m_5478_(BlackWindKingEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BlackWindKingEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(BlackWindKingEntity entity) {
        return 0.0F;
    }

    @Override
    public void m_7392_(BlackWindKingEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Once f_20919_ is positive, the normal mob render, shadow update and action effects are
        // all skipped in favour of the defeated sequence.
        if (entity.f_20919_ > 0) {
            renderDefeated(entity, partialTick, poseStack, buffer, packedLight);
            return;
        }
        float solid = solid(entity, partialTick);
        // The fade must be set before super renders, because m_7225_ reads it during that call to
        // pick the translucent render type.
        this.f_115290_.fade = solid;
        // The shadow shrinks with the body, so a fully dissolved boss casts none.
        this.f_114477_ = SHADOW * solid;
        // Below 0.02 the body is not drawn at all, though the loose wind may still be.
        if (solid > 0.02F) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            // The spear band needs a mostly visible body, either the awakened state or one of the
            // listed actions.
            if (solid > 0.3F && (entity.awakened() || entity.getAction() == 14 || entity.getAction() == 15
                    || entity.getAction() == 32 || entity.getAction() == 3)) {
                spearWind(entity, partialTick, poseStack, buffer, packedLight, solid);
            }
        }
        float wind = windAmount(entity, partialTick);
        if (wind > 0.02F) {
            renderWind(entity, partialTick, poseStack, buffer, packedLight, wind);
        }
    }

    @Override
    @Nullable
    protected RenderType m_7225_(BlackWindKingEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Any fade under 0.999 switches to a translucent render type on the texture so the model's
        // fade can show through; at full fade the parent's choice stands.
        if (bodyVisible && this.f_115290_.fade < 0.999F) {
            return RenderType.m_110473_(TEXTURE);
        }
        return super.m_7225_(entity, bodyVisible, translucent, glowing);
    }

    /** 1 = solid body, 0 = dissolved to wind. */
    static float solid(BlackWindKingEntity b, float pt) {
        float age = b.actionAge(pt);
        return switch (b.getAction()) {
            // Example for action 26: at age 4 or earlier the body is 1, at age 6 it is 1 -
            // smooth(0.5) = 0.5, and from age 8 on it is 0.
            case 26 -> 1 - smooth((age - 4) / 4);
            case 22 -> smooth((age - 1) / 3);
            case 19, 20, 21, 27 -> 0;
            case 28, 30 -> smooth(age / 3f);
            case 18 -> 1 - smooth((age - 10) / 12);
            default -> 1;
        };
    }

    /** How much loose wind surrounds him for the current action, 0..1. */
    static float windAmount(BlackWindKingEntity b, float pt) {
        float age = b.actionAge(pt);
        return switch (b.getAction()) {
            case 19, 20, 21 -> 1;
            case 22 -> 1 - smooth(age / 5f);
            // This rises over ages 3..6 and falls over ages 9..14, so at age 7 it is 1 and at age
            // 4.5 it is 0.5.
            case 26 -> smooth((age - 3) / 3) * (1 - smooth((age - 9) / 5));
            case 28, 30 -> 0.8f * (1 - smooth(age / 6f));
            case 18 -> smooth((age - 6) / 12);
            default -> 0;
        };
    }

    /**
     * Smoothstep: t is clamped to 0..1 and then eased, so inputs outside the range give exactly 0
     * or 1, and smooth(0.5) = 0.25 * 2 = 0.5.
     */
    static float smooth(float t) {
        t = Mth.m_14036_(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    private void renderWind(BlackWindKingEntity b, float pt, PoseStack ps, MultiBufferSource buffer, int light, float amt) {
        // Whole ticks plus the partial tick, so spin stays smooth between ticks.
        float age = b.f_19797_ + pt;
        float actAge = b.actionAge(pt);
        int action = b.getAction();
        boolean burst = action == 19 || action == 20 || action == 21 || action == 22;
        boolean swirl = action == 26 || action == 28 || action == 30;

        WindArt art = new WindArt();
        VertexConsumer puffs = buffer.m_6299_(WindArt.PUFF);
        // Position change since the previous tick; the trail direction is derived from it only
        // when it is longer than 0.05, and otherwise stays zero.
        Vec3 vel = new Vec3(b.m_20185_() - b.f_19854_, b.m_20186_() - b.f_19855_, b.m_20189_() - b.f_19856_);
        double speed = vel.m_82553_();
        Vec3 trail = speed > 0.05 ? vel.m_82541_().m_82548_() : Vec3.f_82478_;

        // Puffs circling his body; a denser column around the core for the orb actions.
        int puffCount = burst ? 22 : 16;
        double reach = burst ? 1.5 : 1.4;
        for (int i = 0; i < puffCount; i++) {
            // Each puff spins at one of three rates, and its starting angle is i times about the
            // golden angle, which spreads the phases evenly.
            float orbit = age * (0.32f + 0.06f * (i % 3)) + i * 2.399f;
            // The (i*37)%11 term gives each puff a fixed spread; for i = 1 it is 0.45 + 0.85 *
            // 4/11 ≈ 0.76. Outside burst actions the ring widens as amt drops, up to 1.8 times at
            // amt 0.
            double radial = (0.45 + 0.85 * ((i * 37) % 11) / 11.0) * (burst ? 0.9 : 1 + (1 - amt) * 0.8);
            // Burst puffs sit in a band from reach - 0.9 to about reach + 0.76. Other puffs spread
            // from 0.3 to about 2.7.
            double h = burst ? reach - 0.9 + ((i * 53) % 13) / 13.0 * 1.8
                    : 0.3 + ((i * 53) % 13) / 13.0 * 2.6;
            if (action == 18) {
                // Puffs drift upward as the action goes on.
                h += actAge * 0.05 * ((i % 4) * 0.3);
            }
            if (swirl) {
                radial *= 1 + (1 - amt) * 1.2;      // spreads wider as the wind thins
            }
            Vec3 at = new Vec3(Mth.m_14089_(orbit) * radial, h, Mth.m_14031_(orbit) * radial);
            if (burst && speed > 0.05) {
                // While moving, burst puffs stretch out along the trail by up to min(3, speed *
                // 1.6), scaled by a per-puff fraction from (i*29)%9.
                at = at.m_82549_(trail.m_82490_(((i * 29) % 9) / 9.0 * Math.min(3, speed * 1.6)));
            }
            float size = (float) ((1.2 + 0.9 * ((i * 13) % 7) / 7.0) * (0.45 + 0.55 * amt)) * (swirl ? 1.1f : 1f);
            art.puff(ps, puffs, at, size, orbit * 0.6f, 0.92f * amt, light);
        }

        if (burst) {
            // Glowing core + rotating streak bands.
            Vec3 core = new Vec3(0, reach, 0);
            // The pulse swings between 0.7 and 1.0, scaling both halo radii.
            float pulse = 0.85f + 0.15f * Mth.m_14031_(age * 1.9f);
            art.halo(core, 0.9 * pulse, 0x8CC8FF, 0.3f * amt);                  // core glow
            art.halo(core, 0.35 * pulse, 0xDFF0FF, 0.4f * amt);                 // hard light
            for (int i = 0; i < 6; i++) {
                // Six bands are spaced a sixth of a turn apart, each covering 0.9 rad of arc and
                // stacked 0.22 higher than the last.
                double a0 = age * 0.55 + i * 6.2831855F / 6.0;
                double a1 = a0 + 0.9;
                double rr = 1.0 + 0.2 * Math.sin(i * 1.3);
                double h = reach - 0.6 + i * 0.22;
                Vec3 p0 = new Vec3(Math.cos(a0) * rr, h, Math.sin(a0) * rr);
                Vec3 p1 = new Vec3(Math.cos(a1) * rr, h + 0.15, Math.sin(a1) * rr);
                art.streak(p0, p1, 0.08, 0xE8EEF4, 0, 0.55f * amt, true);
            }
            if (action == 19) {
                // A triangular flash that peaks at 1 when actAge is 7 and is positive only for
                // actAge between 4 and 10.
                float flash = 1f - Math.abs(actAge - 7) / 3f;
                if (flash > 0) {
                    art.halo(core, 2.2 * flash + 0.6, 0x8CC8FF, 0.9f * flash);
                    for (int i = 0; i < 10; i++) {
                        double a = i * 2.39 + age;
                        // The hash is seeded by the entity id and the index, so spark spread is
                        // steady from frame to frame for one entity but differs between entities.
                        double d = 0.8 + 1.4 * flash * WindArt.hash(b.m_19879_(), i);
                        Vec3 at = core.m_82520_(Math.cos(a) * d, (WindArt.hash(b.m_19879_(), i + 40) - 0.5) * 2 * flash, Math.sin(a) * d);
                        art.spark(at, 0.35 * flash, 0xDFF0FF, flash);
                    }
                }
            }
        }
        // Nothing from this method is written out until flush, which draws under the current pose
        // matrix.
        art.flush(buffer, ps.m_85850_().m_252922_());
    }

    /** A grey-white wind band that swirls around the spear from butt to tip. */
    private void spearWind(BlackWindKingEntity b, float pt, PoseStack ps, MultiBufferSource buffer, int light, float solid) {
        Matrix4f toEntity = toEntity(b, pt);
        float age = b.f_19797_ + pt;
        // Action 14 ramps up over 12 ticks and action 32 ramps up over ages 6..20. Any other
        // qualifying state uses full strength.
        float charge = b.getAction() == 14
                ? smooth(b.actionAge(pt) / 12f)
                : b.getAction() == 32 ? smooth((b.actionAge(pt) - 6) / 14f) : 1f;
        if (b.getAction() == 3) {
            charge = 0.7f;
        }
        // The strength is tied to body visibility, so the band fades with the body.
        charge *= solid;
        WindArt art = new WindArt();
        VertexConsumer puffs = buffer.m_6299_(WindArt.PUFF);
        // Follow the shaft from the butt (model z 20) to the tip (model z 32).
        Vec3 butt = point(toEntity, this.f_115290_.spearPoint(20.0F));
        Vec3 tip = point(toEntity, this.f_115290_.spearPoint(32.0F));
        Vec3 axis = tip.m_82546_(butt);
        Vec3 side = axis.m_82537_(new Vec3(0, 1, 0));
        // When the shaft is nearly vertical its side vector collapses, so the x axis stands in to
        // keep side and other valid directions.
        side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 other = axis.m_82541_().m_82537_(side);
        for (int i = 0; i < 7; i++) {
            // Seven puffs are placed at the centres of seven equal slices of the shaft, from t =
            // 1/14 to 13/14.
            double t = (i + 0.5) / 7;                       // along the shaft
            double orbit = age * 0.6 + i * 2.1;
            double rad = 0.18 + 0.12 * Math.sin(age * 0.3 + i);
            Vec3 at = butt.m_82549_(axis.m_82490_(t))
                    .m_82549_(side.m_82490_(Math.cos(orbit) * rad))
                    .m_82549_(other.m_82490_(Math.sin(orbit) * rad));
            art.puff(ps, puffs, at, (float) (0.55 + 0.25 * WindArt.hash(b.m_19879_(), i)),
                    (float) orbit, 0.8f * charge, light);
        }
        // Streaks circling along the shaft.
        for (int i = 0; i < 3; i++) {
            double a0 = age * 0.8 + i * 2.09;
            // Each streak spans a quarter of the shaft, starting at 0.15, 0.45 and 0.75, so the
            // last one ends exactly at the tip.
            double t0 = 0.15 + 0.3 * i;
            Vec3 p0 = butt.m_82549_(axis.m_82490_(t0)).m_82549_(side.m_82490_(Math.cos(a0) * 0.3))
                    .m_82549_(other.m_82490_(Math.sin(a0) * 0.3));
            Vec3 p1 = butt.m_82549_(axis.m_82490_(t0 + 0.25)).m_82549_(side.m_82490_(Math.cos(a0 + 1.2) * 0.3))
                    .m_82549_(other.m_82490_(Math.sin(a0 + 1.2) * 0.3));
            art.streak(p0, p1, 0.05, 0xE8EEF4, 0, 0.6f * charge, true);
        }
        art.flush(buffer, ps.m_85850_().m_252922_());
    }

    /** The pose matrix that maps model-space into entity space (the same transform the model renders under). */
    private static Matrix4f toEntity(BlackWindKingEntity b, float pt) {
        // The body yaw is interpolated between f_20884_ and f_20883_ by pt.
        float yaw = Mth.m_14189_(pt, b.f_20884_, b.f_20883_);
        PoseStack s = new PoseStack();
        s.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
        // The flip and scale must stay in step with the sequence in renderDefeated, or the spear
        // effects would drift off the drawn spear.
        s.m_85841_(-SCALE, -SCALE, SCALE);
        s.m_252880_(0, -1.501f, 0);
        return s.m_85850_().m_252922_();
    }

    private static Vec3 point(Matrix4f m, Vector3f p) {
        Vector3f w = m.transformPosition(new Vector3f(p));
        return new Vec3(w.x, w.y, w.z);
    }

    private void renderDefeated(BlackWindKingEntity b, float pt, PoseStack ps, MultiBufferSource buffer, int light) {
        // The counter plus pt drives the whole sequence. The body holds until t = 16 and fades out
        // by t = 36.
        float t = b.f_20919_ + pt;
        float fade = 1 - smooth((t - 16) / 20);
        float age = b.f_19797_ + pt;
        if (fade > 0.02F) {
            this.f_115290_.fade = fade;
            // The push is paired with the pop below, so these transforms do not leak into the wind
            // pass.
            ps.m_85836_();
            float bodyRot = Mth.m_14189_(pt, b.f_20884_, b.f_20883_);
            ps.m_252781_(Axis.f_252436_.m_252977_(180 - bodyRot));
            ps.m_85841_(-1, -1, 1);
            // The fixed-size flip is followed by the same scale hook the normal render applies,
            // which gives the same net transform as toEntity.
            this.m_7546_(b, ps, pt);
            ps.m_252880_(0, -1.501f, 0);
            this.f_115290_.m_6973_(b, 0, 0, age, 0, 0);
            // The tint darkens from t = 10 to t = 30 and reaches half brightness; blue is kept
            // slightly above red and green.
            float shade = 1 - 0.5F * smooth((t - 10) / 20);
            this.f_115290_.m_7695_(ps, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), light,
                    OverlayTexture.f_118083_, shade * 0.95F, shade * 0.95F, shade, 1);
            ps.m_85849_();
        }
        // Wind starts at t = 12 and is full by t = 22. After t = 20 the bloom pushes puffs outward
        // and upward, and their alpha fades out over t = 34..40.
        float windIn = smooth((t - 12) / 10);
        if (windIn > 0.02F) {
            WindArt art = new WindArt();
            VertexConsumer puffs = buffer.m_6299_(WindArt.PUFF);
            float bloom = Math.max(0, t - 20);
            for (int i = 0; i < 20; i++) {
                float orbit = age * (0.3f + 0.05f * (i % 3)) + i * 2.399f;
                double rad = (0.5 + 0.9 * ((i * 37) % 11) / 11.0) + bloom * 0.05;
                double h = 0.2 + ((i * 53) % 13) / 13.0 * 2.6 + bloom * (0.08 + 0.04 * (i % 4));
                Vec3 at = new Vec3(Mth.m_14089_(orbit) * rad, h, Mth.m_14031_(orbit) * rad);
                float a = 0.9f * windIn * (1 - smooth((t - 34) / 6));
                art.puff(ps, puffs, at, (float) (1.2 + 0.8 * ((i * 13) % 7) / 7.0), orbit * 0.6f, a, light);
            }
        }
    }
}
