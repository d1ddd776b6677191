/*
 * Renders a RedLoongLightning at its moving head position, picking one of three looks from its
 * kind value: kind 1 is a pulsing orb, kind 2 is a field of orbs over a ring, and any other kind
 * is a falling bolt that becomes a crackling ring once landed. One phase value drives where(),
 * fuse and landed(), so position and animation agree within a frame. A seeded random source shapes
 * the bolts, and all geometry goes into a single vertex consumer through LightningArt, using a
 * matrix taken after the head offset is applied.
 */
package com.elneren.wukong.client.boss.redloong;

import com.elneren.wukong.boss.redloong.RedLoongLightning;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the boss's lightning entities: a charging focus, a field of orbs
 * with a ground ring, and a falling bolt that turns into a crackling ring
 * once it has landed.
 */
public class RedLoongLightningRenderer extends EntityRenderer<RedLoongLightning> {

    public RedLoongLightningRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(RedLoongLightning light, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource source, int packedLight) {
        // Tick count plus partial tick, e.g. tick 10 at partial 0.5 gives 10.5; every timing value
        // below is read from this one number.
        float phase = light.f_19797_ + partialTick;
        Vec3 head = light.where(phase);

        // Everything is drawn relative to the lerped entity position.
        Vec3 pos = light.m_20318_(partialTick);

        // The seed mixes entity id, tick count and (long)(partialTick * 2), which is 0 or 1, so
        // each entity's bolts keep their shape for half a tick and then jump to a new pattern.
        RandomSource rng = RandomSource.m_216335_(
                (long) light.m_19879_() * 13 + light.f_19797_ * 5L
                        + (long) (partialTick * 2));
        VertexConsumer vc = source.m_6299_(RenderType.m_110502_());

        poseStack.m_85836_();
        // Offsets by head minus pos, so every shape below is drawn around the head point rather
        // than the entity position.
        poseStack.m_85837_(
                head.f_82479_ - pos.f_82479_, head.f_82480_ - pos.f_82480_, head.f_82481_ - pos.f_82481_);
        // Captured once after the offset; orb reads the pose again because it adds its own
        // rotation on top.
        Matrix4f m = poseStack.m_85850_().m_252922_();

        float skyRadius = light.radius();
        // Goes negative once phase passes the fuse, e.g. fuse 40 at phase 36 leaves 4, which
        // already sets urgency to 1 in kind 2.
        float fuseRemaining = light.fuse() - phase;
        boolean landed = light.landed(phase);

        switch (light.kind()) {
            case 1:
                // Pulsing orb with short bolts around it, and a bolt reaching
                // back toward where it came from.
                orb(poseStack, vc, 0.75F + 0.1F * Mth.m_14031_(phase * 1.3F), 1f);
                // Four short bolts in random directions, each 0.9 to 1.5 long.
                for (int i = 0; i < 4; i++) {
                    Vec3 out = new Vec3(rng.m_188583_(), rng.m_188583_(),
                            rng.m_188583_()).m_82541_();
                    LightningArt.drawBolt(m, vc, rng, Vec3.f_82478_,
                            out.m_82490_(0.9 + rng.m_188500_() * 0.6),
                            0.05f, 0.9f);
                }
                // The tail is capped at 3, so a source 5 blocks away gets a 3-long bolt pointing
                // at it, and a source at the head gets none.
                Vec3 tail = light.from().m_82546_(head);
                if (tail.m_82556_() > 1.0e-3) {
                    LightningArt.drawBolt(m, vc, rng, Vec3.f_82478_,
                            tail.m_82541_().m_82490_(Math.min(3.0,
                                    tail.m_82553_())),
                            0.08f, 0.6f);
                }
                break;
            case 2:
                // Grows in over the first ticks, then holds and flickers.
                // Burns brighter in the last few ticks of the fuse.
                float grow = Mth.m_14036_(phase / 4.0F, 0f, 1f);
                float urgency = fuseRemaining < 6 ? 1f : 0.6f;
                for (int i = 0; i < 4; i++) {
                    // Four orbs a quarter turn apart, circling at 0.1 radians per tick, 0.35 of
                    // the radius out.
                    double a = Math.PI * i * 0.5 + phase * 0.1;
                    // Paired with the call after the orb so each orb's offset does not carry over
                    // into the next one.
                    poseStack.m_85836_();
                    poseStack.m_85837_(Math.cos(a) * skyRadius * 0.35,
                            0.4 + 0.2 * Math.sin(phase * 0.4 + i),
                            Math.sin(a) * skyRadius * 0.35);
                    orb(poseStack, vc, (0.5F + 0.15F * Mth.m_14031_(phase + i))
                            * grow, 0.7f * urgency);
                    poseStack.m_85849_();
                }
                // Uses m, not the orb offsets, so the ring stays centred on the head with its
                // radius scaled by grow.
                LightningArt.ring(m, vc, rng, Vec3.f_82478_,
                        skyRadius * grow, 0.06f, 0.4f * urgency);
                for (int i = 0; i < 2; i++) {
                    double a = rng.m_188500_() * Math.PI * 2;
                    // Two bolts from 0.5 above the centre down to random points at 0.8 of the
                    // radius.
                    LightningArt.drawBolt(m, vc, rng, new Vec3(0, 0.5, 0),
                            new Vec3(Math.cos(a) * skyRadius * 0.8, 0.05,
                                    Math.sin(a) * skyRadius * 0.8),
                            0.04f, 0.8f * urgency);
                }
                break;
            default:
                // Falling: core plus a jagged tail back toward the source.
                if (!landed) {
                    orb(poseStack, vc, 0.4f, 1f);
                    Vec3 trail = light.from().m_82546_(head);
                    if (trail.m_82556_() > 1.0e-3) {
                        LightningArt.drawBolt(m, vc, rng, Vec3.f_82478_,
                                trail.m_82541_().m_82490_(Math.min(2.0,
                                        trail.m_82553_())),
                                0.06f, 0.8f);
                    }
                    // Leaves before the landed drawing; this branch also covers every kind other
                    // than 1 and 2.
                    break;
                }
                // Landed: grows brighter and crackles more as the fuse runs out.
                float flicker = Mth.m_14036_(1f - fuseRemaining / 16f, 0.25f, 1f);
                orb(poseStack, vc, 0.25f + 0.35f * flicker, 0.9f);
                LightningArt.ring(m, vc, rng, Vec3.f_82478_,
                        skyRadius * (0.9f + 0.1f * Mth.m_14031_(phase * 1.5f)),
                        0.07f, 0.35f + 0.5f * flicker);
                // At flicker 0.5 this gives 1 + 1 = 2 arcs; at flicker 1 it gives 4.
                int arcs = 1 + (int) (flicker * 3);
                for (int i = 0; i < arcs; i++) {
                    double a = rng.m_188500_() * Math.PI * 2;
                    double rr = skyRadius * (0.5 + rng.m_188500_() * 0.5);
                    LightningArt.drawBolt(m, vc, rng, new Vec3(0, 0.3, 0),
                            new Vec3(Math.cos(a) * rr, 0.05,
                                    Math.sin(a) * rr),
                            0.04f, 0.5f + 0.5f * flicker);
                }
                break;
        }

        // Undoes the head offset so the pose passed to the parent call is the one received.
        poseStack.m_85849_();
        super.m_7392_(light, yaw, partialTick, poseStack, source, packedLight);
    }

    /** Camera-facing bloom so it reads as a light source from any angle. */
    private void orb(PoseStack poseStack, VertexConsumer vc, float size,
            float alpha) {
        poseStack.m_85836_();
        // glow draws in its local XY plane, so this rotation turns the fan toward the viewer; two
        // layers follow, a wide faint blue one and a smaller brighter white one.
        poseStack.m_252781_(f_114476_.m_253208_());
        LightningArt.glow(poseStack.m_85850_().m_252922_(), vc, size * 1.8f,
                LightningArt.BLUE, 0.35f * alpha);
        LightningArt.glow(poseStack.m_85850_().m_252922_(), vc, size * 0.7f,
                LightningArt.WHITE, 0.85f * alpha);
        poseStack.m_85849_();
    }

    @Override
    public boolean m_5523_(RedLoongLightning light, Frustum frustum,
            double x, double y, double z) {
        // Returns true whatever the frustum says, so bolts reaching far from the entity are not
        // dropped when the entity itself is out of view.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(RedLoongLightning light) {
        return TextureAtlas.f_118259_;
    }
}
