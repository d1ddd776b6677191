package com.elneren.wukong.client.boss.blackloong;

import com.elneren.wukong.boss.blackloong.BlackLoongOrb;
import com.elneren.wukong.boss.blackloong.BlackLoongRing;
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

/** Renderers for the Black Loong's invisible combat entities (ring, orb). */
final class BlackLoongEffectRenderers {

    private BlackLoongEffectRenderers() {
    }

    /** Lightning ring at the entity's current radius. Great rings get a thicker
     *  fence plus a thinner inner one. */
    static final class RingRenderer extends EntityRenderer<BlackLoongRing> {
        RingRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(BlackLoongRing ring, float yaw, float partialTick, PoseStack pose,
                            MultiBufferSource buffers, int packedLight) {
            // Including partialTick makes the radius and the fades move smoothly between ticks.
            float age = ring.f_19797_ + partialTick;
            double radius = ring.radiusAt(age);
            float max = ring.maxRadius();
            // With max 10, lift is 0 at radius 10.5, 0.6 at radius 9 and 1 from radius 8 inward,
            // multiplied by the 2-tick fade-in.
            if (radius > max + 0.5) return; // past the end of the radius animation
            // fade out over the last 2.5 blocks before the maximum radius
            float lift = (float) Mth.m_14008_((max + 0.5 - radius) / 2.5, 0.0, 1.0)
                    * Mth.m_14036_(age / 2.0f, 0.0f, 1.0f); // fade in over the first 2 ticks
            // The seed mixes the entity id, the tick and the half tick, so the lightning reshapes
            // twice per tick at any frame rate and no two rings match.
            RandomSource r = RandomSource.m_216335_(
                    ring.m_19879_() * 17L + ring.f_19797_ * 3L + (long) (partialTick * 2));
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
            Matrix4f m = pose.m_85850_().m_252922_();
            float w = ring.great() ? 0.34f : 0.22f; // great rings are thicker
            // Drawn around the pose origin, which is the entity position.
            BlackLoongArt.ring(m, vc, r, Vec3.f_82478_, radius, w, lift);
            if (ring.great()) { // inner secondary fence
                // The 0.3 floor keeps the inner fence a visible ring while the outer one is still
                // small; it continues drawing from the same r.
                BlackLoongArt.ring(m, vc, r, Vec3.f_82478_, Math.max(0.3, radius - 0.6), w * 0.6f,
                        lift * 0.6f);
            }
        }

        @Override
        public ResourceLocation m_5478_(BlackLoongRing ring) {
            return TextureAtlas.f_118259_; // buffer-only draw; no texture needed
        }
    }

    /** Lightning orb: forks grow in over the first ticks, a trailing bolt points away from its direction. */
    static final class OrbRenderer extends EntityRenderer<BlackLoongOrb> {
        OrbRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(BlackLoongOrb orb, float yaw, float partialTick, PoseStack pose,
                            MultiBufferSource buffers, int packedLight) {
            float tick = orb.f_19797_ + partialTick;
            // Same seeding scheme as the ring, so the forks reshape twice per tick.
            RandomSource r = RandomSource.m_216335_(
                    orb.m_19879_() * 13L + orb.f_19797_ * 5L + (long) (partialTick * 2));
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());

            // The pulse stays within 0.7..1.0.
            float pulse = 0.85f + 0.15f * Mth.m_14031_(tick * 1.7f);
            // Starts at 20% size at tick 0 and reaches full size at tick 3.
            float grow = Mth.m_14036_(tick / 3.0f, 0.2f, 1.0f); // grows in over the first 3 ticks
            // The pop at the end undoes both the 0.7 lift and the camera rotation applied below.
            pose.m_85836_();
            pose.m_85837_(0.0, 0.7, 0.0);
            Matrix4f m = pose.m_85850_().m_252922_();

            // random forks radiating from the core
            for (int i = 0; i < 5; i++) {
                // Normalising three Gaussian samples gives a uniformly random direction; each fork
                // starts 0.2 out and reaches 0.7–1.3 × grow.
                Vec3 dir = new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_();
                BlackLoongArt.drawBolt(m, vc, r, dir.m_82490_(0.2),
                        dir.m_82490_((0.7 + r.m_188500_() * 0.6) * grow), 0.05f, 0.9f);
            }
            // trailing bolt pointing opposite to the orb's direction
            Vec3 aim = orb.direction().m_82490_(-1);
            BlackLoongArt.drawBolt(m, vc, r, new Vec3(0, -0.55, 0),
                    aim.m_82490_(1.6).m_82520_(0.0, -0.6, 0.0), 0.05f, 0.7f);
            // core glow, rotated to face the camera
            pose.m_252781_(f_114476_.m_253208_());
            BlackLoongArt.glow(pose.m_85850_().m_252922_(), vc, 1.3f * grow * pulse,
                    BlackLoongArt.BLUE, 0.6f);
            BlackLoongArt.glow(pose.m_85850_().m_252922_(), vc, 0.7f * grow * pulse,
                    BlackLoongArt.WHITE, 0.95f);
            // The innermost core ignores the pulse, so the centre never dims.
            BlackLoongArt.glow(pose.m_85850_().m_252922_(), vc, 0.35f * grow, BlackLoongArt.WHITE, 1.0f);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(BlackLoongOrb orb) {
            return TextureAtlas.f_118259_;
        }
    }
}
