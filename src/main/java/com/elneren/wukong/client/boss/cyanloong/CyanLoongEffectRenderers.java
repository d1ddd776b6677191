package com.elneren.wukong.client.boss.cyanloong;

import com.elneren.wukong.boss.cyanloong.CyanLoongBolt;
import com.elneren.wukong.boss.cyanloong.CyanLoongWave;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renderers for the Azure Loong's strike effects: the lightning bolt with its ground mark,
 * and the crescent shockwave. Nothing here uses textures; everything is drawn procedurally
 * into the lightning buffer each frame.
 */
public final class CyanLoongEffectRenderers {
    private CyanLoongEffectRenderers() {}

    /** Incoming lightning: crackles around the falling head, then a glowing ground mark. */
    public static class BoltRenderer extends EntityRenderer<CyanLoongBolt> {
        public BoltRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(CyanLoongBolt e, float entityYaw, float partialTicks, PoseStack pose,
                            MultiBufferSource bufferSource, int packedLight) {
            float age = e.f_19797_ + partialTicks;
            // partialTicks is below 1, so its doubled cast is 0 or 1. The pattern stays fixed
            // within each half-tick and changes about twice per tick. The id term keeps different
            // bolts from matching.
            RandomSource r = RandomSource.m_216335_(e.m_19879_() * 13L + e.f_19797_ * 5L + (long) (partialTicks * 2));
            VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());
            // This is the interpolated entity position. Points are made relative to it because the
            // pose is already at the entity.
            Vec3 renderPos = new Vec3(
                Mth.m_14139_(partialTicks, e.f_19854_, e.m_20185_()),
                Mth.m_14139_(partialTicks, e.f_19855_, e.m_20186_()),
                Mth.m_14139_(partialTicks, e.f_19856_, e.m_20189_()));

            // Paired with the pop at the end. The inner pushes for each glow are also balanced, so
            // the caller's pose comes back unchanged.
            pose.m_85836_();
            Matrix4f m = pose.m_85850_().m_252922_();
            // Kind 0 still falling: only the head is drawn, with no ground mark yet.
            if (e.kind() == 0 && !e.landed(age)) {
                // Falling: crackles around the descending head.
                Vec3 top = e.where(age).m_82546_(renderPos);
                for (int i = 0; i < 3; i++) {
                    Vec3 stray = new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_();
                    CyanLoongArt.drawBolt(m, vc, r, top, top.m_82549_(stray.m_82490_(0.5 + r.m_188500_() * 0.5)), 0.05f, 0.9f);
                }
                // A camera-facing glow marks the head.
                pose.m_85836_();
                pose.m_85837_(top.f_82479_, top.f_82480_, top.f_82481_);
                // The glow lies in its local XY plane, so this rotation is what turns it toward
                // the viewer.
                pose.m_252781_(this.f_114476_.m_253208_());
                Matrix4f glowM = pose.m_85850_().m_252922_();
                CyanLoongArt.glow(glowM, vc, 1.0F, CyanLoongArt.BLUE, 0.6f);
                CyanLoongArt.glow(glowM, vc, 0.45F, CyanLoongArt.WHITE, 1.0f);
                pose.m_85849_();
            } else {
                Vec3 ground = e.to().m_82546_(renderPos);
                // Before fuse, the ramp runs travel→fuse; after it, fuse→second. With travel 10,
                // fuse 30 and age 20, progress is 0.5.
                int landedAt = age <= e.fuse() ? e.fuse() : e.second();
                int fadeFrom = age <= e.fuse() ? e.travel() : e.fuse();
                // An empty or reversed window yields 1 outright instead of dividing by zero or a
                // negative span.
                float progress = landedAt <= fadeFrom ? 1.0f : Mth.m_14036_((age - fadeFrom) / (float) (landedAt - fadeFrom), 0, 1);
                float swell = e.radius();

                // The standing mark rides every bolt type: pool + live ring.
                CyanLoongArt.pool(m, vc, ground, swell, CyanLoongArt.BLUE, 0.15f + 0.35f * progress);
                // The ring grows from 85% to 100% of the radius as progress completes.
                CyanLoongArt.ring(m, vc, r, ground, swell * (0.85 + 0.15 * progress), 0.08f, 0.35f + 0.65f * progress);

                if (e.kind() == 0) {
                    // Two crackles leap from a glowing core above the mark.
                    Vec3 inside = ground.m_82520_(0, 0.4, 0);
                    for (int i = 0; i < 2; i++) {
                        Vec3 flash = new Vec3(r.m_188583_(), Math.abs(r.m_188583_()), r.m_188583_()).m_82541_();
                        CyanLoongArt.drawBolt(m, vc, r, inside, inside.m_82549_(flash.m_82490_(0.6 + r.m_188500_() * swell * 0.6)), 0.05f, 0.8f);
                    }
                    pose.m_85836_();
                    pose.m_85837_(inside.f_82479_, inside.f_82480_, inside.f_82481_);
                    pose.m_252781_(this.f_114476_.m_253208_());
                    Matrix4f core = pose.m_85850_().m_252922_();
                    CyanLoongArt.glow(core, vc, 0.9F, CyanLoongArt.BLUE, 0.5f);
                    CyanLoongArt.glow(core, vc, 0.35F, CyanLoongArt.WHITE, 0.8f);
                    pose.m_85849_();
                } else if (progress > 0.6f) {
                    // Other kinds: a chance bolt from above, likelier as progress nears the end.
                    float whip = (progress - 0.6f) / 0.4f;
                    Vec3 origin = ground.m_82520_(r.m_188583_() * 0.3, 4.0 + r.m_188500_() * 3.0, r.m_188583_() * 0.3);
                    if (r.m_188501_() < whip) {
                        CyanLoongArt.drawBolt(m, vc, r, origin, ground.m_82520_(0, 1.5 + r.m_188500_() * 2.0, 0), 0.05f, 0.5f * whip);
                    }
                }
            }
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(CyanLoongBolt e) {
            return TextureAtlas.f_118259_; // unused: everything here is drawn
        }
    }

    /**
     * The crescent shockwave: a curved sheet fanning out from its origin. The geometry lives in
     * {@link CyanLoongArt#crescentWall}; this just supplies the frame's origin, heading, reach,
     * and a fresh random for the crackles so the wall shimmers instead of sitting inert.
     */
    public static class WaveRenderer extends EntityRenderer<CyanLoongWave> {
        public WaveRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(CyanLoongWave e, float entityYaw, float partialTicks, PoseStack pose,
                            MultiBufferSource bufferSource, int packedLight) {
            float age = e.f_19797_ + partialTicks;
            // Different multipliers from the bolt's seed, so a bolt and a wave with the same id
            // and tick do not share a pattern.
            RandomSource r = RandomSource.m_216335_(e.m_19879_() * 17L + e.f_19797_ * 3L + (long) (partialTicks * 2));
            VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());
            Vec3 renderPos = new Vec3(
                Mth.m_14139_(partialTicks, e.f_19854_, e.m_20185_()),
                Mth.m_14139_(partialTicks, e.f_19855_, e.m_20186_()),
                Mth.m_14139_(partialTicks, e.f_19856_, e.m_20189_()));
            Vec3 toWorld = e.origin().m_82546_(renderPos);
            float alpha = e.strengthAt(age);
            // A nearly faded wave emits nothing.
            if (alpha <= 0.01F) return;
            Matrix4f m = pose.m_85850_().m_252922_();
            double reach = e.reach(age);

            // Main wall, then a fainter, lower echo trailing just behind it.
            CyanLoongArt.crescentWall(m, vc, r, toWorld, reach, e.yaw(), 52.0F, 2.6, alpha);
            // The echo trails 0.9 behind but never drops below radius 0.5. Its spread and height
            // are 92% and 60% of the main wall's (47.84/52, 1.56/2.6).
            CyanLoongArt.crescentWall(m, vc, r, toWorld, Math.max(0.5, reach - 0.9), e.yaw(), 47.84F, 1.56, alpha * 0.35f);
        }

        @Override
        public ResourceLocation m_5478_(CyanLoongWave e) {
            return TextureAtlas.f_118259_;
        }
    }
}
