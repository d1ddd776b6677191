/*
 * Draws every projectile of the boss in one renderer. m_7392_ switches on proj.kind() and hands
 * the pose and buffers to one of three private drawing methods. Kind 0 gets a textured paper quad
 * with an aura and bolts, kinds 1 and 2 get a layered glowing ball with arcs, and every other kind
 * gets a two-layer crescent. GlowArt builds the glow, bolt and crescent shapes, while this class
 * places and sizes them. The talisman and ball paths draw their bolt shapes from one RandomSource
 * seeded per frame from the projectile.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.elneren.wukong.boss.hundredeyed.HundredEyedProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * All of the boss' projectiles: the talisman (kind 0), the large and small
 * lightning balls (kinds 1 and 2) and the crescents (any other kind, upright
 * for kind 4).
 */
public class HundredEyedProjectileRenderer extends EntityRenderer<HundredEyedProjectile> {

    private static final ResourceLocation TALISMAN = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/hundred_eyed_daoist_master/talisman.png");

    private static final int THUNDER = 0xF4FFB0;

    public HundredEyedProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(HundredEyedProjectile proj, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource bufferSource, int packedLight) {
        float t = proj.f_19797_ + partialTick;
        // The seed is m_19879_() times 7919 plus f_19797_ / 2. partialTick is not part of it, so
        // frames that share the same f_19797_ replay the same random draws and the same bolt
        // shapes.
        RandomSource rnd = RandomSource.m_216335_(proj.m_19879_() * 7919L + proj.f_19797_ / 2);

        pose.m_85836_();

        switch (proj.kind()) {
            case 0 -> talisman(proj, t, partialTick, pose, bufferSource, rnd);
            case 1 -> ball(pose, bufferSource, rnd, 0.9f, t);
            case 2 -> ball(pose, bufferSource, rnd, 0.45f, t);
            // Kind 4 is the only upright crescent; kind 3 and any other value outside 0 to 2 take
            // the flat path.
            default -> crescent(proj, partialTick, pose, bufferSource, proj.kind() == 4);
        }

        pose.m_85849_();
        super.m_7392_(proj, yaw, partialTick, pose, bufferSource, packedLight);
    }

    private void talisman(HundredEyedProjectile proj, float t, float partialTick,
                          PoseStack pose, MultiBufferSource bufferSource, RandomSource rnd) {
        // Face the direction of travel while flying, flutter in place otherwise.
        pose.m_85836_();
        if (proj.flying()) {
            // Yaw blends f_19859_ with m_146908_() by partialTick, and pitch blends f_19860_ with
            // m_146909_() the same way.
            float yaw = Mth.m_14189_(partialTick, proj.f_19859_, proj.m_146908_());
            float pitch = Mth.m_14179_(partialTick, proj.f_19860_, proj.m_146909_());
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(-pitch - 90.0F));
            // The spin grows by 25 per unit of t, so at t = 4 the paper has turned 100 beyond its
            // facing.
            pose.m_252781_(Axis.f_252436_.m_252977_(t * 25.0F));
        } else {
            pose.m_252781_(this.f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(t * 0.3F) * 12.0F));
        }
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        // These are half extents, so the quad spans 0.6 wide by 1.2 tall, centred on the origin in
        // the z = 0 plane.
        float w = 0.30f;
        float h = 0.60f;
        VertexConsumer paper = bufferSource.m_6299_(RenderType.m_110458_(TALISMAN));
        // The corners run counter-clockwise from the bottom left, with v = 1 on the bottom edge so
        // the texture shows upright.
        vertex(paper, mat, nrm, -w, -h, 0f, 1f);
        vertex(paper, mat, nrm, w, -h, 1f, 1f);
        vertex(paper, mat, nrm, w, h, 1f, 0f);
        vertex(paper, mat, nrm, -w, h, 0f, 0f);
        pose.m_85849_();

        // A faint thunder aura plus a couple of small bolts around the paper.
        pose.m_85836_();
        pose.m_252781_(this.f_114476_.m_253208_());
        GlowArt.glow(pose.m_85850_().m_252922_(),
                bufferSource.m_6299_(RenderType.m_110502_()), 0.9f, THUNDER, 0.35f);
        pose.m_85849_();

        // The bolts use the matrix read after the aura block, so their endpoints lack the
        // f_114476_ rotation applied inside it.
        Matrix4f world = pose.m_85850_().m_252922_();
        for (int i = 0; i < 2; i++) {
            // Start points scatter around the paper by 0.2, 0.3 and 0.2 per axis, and each end is
            // offset from its start by draws scaled by 0.6.
            Vec3 a = new Vec3(rnd.m_188583_() * 0.2, rnd.m_188583_() * 0.3, rnd.m_188583_() * 0.2);
            Vec3 b = a.m_82520_(rnd.m_188583_() * 0.6, rnd.m_188583_() * 0.6, rnd.m_188583_() * 0.6);
            GlowArt.drawBolt(world, bufferSource.m_6299_(RenderType.m_110502_()), rnd, a, b, 0.03f, THUNDER, 0.8f);
        }
    }

    private void ball(PoseStack pose, MultiBufferSource bufferSource, RandomSource rnd, float size, float t) {
        pose.m_85836_();
        pose.m_252781_(this.f_114476_.m_253208_());
        Matrix4f mat = pose.m_85850_().m_252922_();
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());
        // The pulse scales only the two outer layers, while the white core stays at size * 0.6.
        // For kind 1 the outer radii are 1.98 and 1.08 times the pulse, and the core is 0.54.
        float pulse = 1f + 0.12f * Mth.m_14031_(t * 1.3f);
        GlowArt.glow(mat, vc, size * 2.2f * pulse, THUNDER, 0.3f);
        GlowArt.glow(mat, vc, size * 1.2f * pulse, THUNDER, 0.6f);
        GlowArt.glow(mat, vc, size * 0.6f, 0xFFFFFF, 0.95f);
        pose.m_85849_();

        // Arcs of lightning across and off the sphere.
        Matrix4f world = pose.m_85850_().m_252922_();
        // Kind 1 (size 0.9) gets six arcs and kind 2 (size 0.45) gets three.
        int arcs = size > 0.6f ? 6 : 3;
        for (int i = 0; i < arcs; i++) {
            Vec3 dir = new Vec3(rnd.m_188583_(), rnd.m_188583_(), rnd.m_188583_()).m_82541_();
            // Arcs start on a shell of radius size * 0.4 (0.36 for kind 1). They reach out by size
            // times 1.2 plus one more draw, in a direction drawn separately from the start.
            Vec3 a = dir.m_82490_(size * 0.4);
            Vec3 b = a.m_82549_(new Vec3(rnd.m_188583_(), rnd.m_188583_(), rnd.m_188583_())
                    .m_82541_().m_82490_(size * (1.2 + rnd.m_188500_())));
            // Bolt width grows with size: 0.067 for kind 1 and 0.0535 for kind 2.
            GlowArt.drawBolt(world, bufferSource.m_6299_(RenderType.m_110502_()), rnd, a, b,
                    0.04f + size * 0.03f, THUNDER, 0.9f);
        }
    }

    private void crescent(HundredEyedProjectile proj, float partialTick,
                          PoseStack pose, MultiBufferSource bufferSource, boolean upright) {
        // Orient the crescent to the projectile's travel direction.
        float yaw = Mth.m_14189_(partialTick, proj.f_19859_, proj.m_146908_());
        float pitch = Mth.m_14179_(partialTick, proj.f_19860_, proj.m_146909_());
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(-pitch));

        // The arc's center sits one radius away from the travel axis.
        double radius = 2.40;
        // half is a half-angle, so the arc runs from mid - half to mid + half, about 2.39 radians
        // in all, with mid set below.
        double half = 1.1938052083641213;
        if (!upright) {
            // The flat case turns the plane and shifts the centre up by the radius along local y.
            // The upright case turns about the other axis and shifts along negative x.
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            pose.m_252880_(0, (float) radius, 0);
        } else {
            pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            pose.m_252880_(-(float) radius, 0, 0);
        }
        double mid = upright ? 0.0 : -Math.PI / 2;
        Matrix4f mat = pose.m_85850_().m_252922_();
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());
        // Both passes share the radius and angle range and differ only in their last three
        // arguments. The narrower, paler pass is issued second.
        GlowArt.crescent(mat, vc, radius, mid - half, mid + half, 0.7f, 0xFFC94A, 0.45f);
        GlowArt.crescent(mat, vc, radius, mid - half, mid + half, 0.3f, 0xFFF4E0, 0.9f);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
                               float x, float y, float u, float v) {
        // Every corner is opaque white with the fixed light value 15728880, the
        // OverlayTexture.f_118083_ overlay and a +z normal, so the texture alone gives the colour.
        vc.m_252986_(mat, x, y, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(nrm, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(HundredEyedProjectile proj) {
        // This is returned for every kind, including the balls and crescents that never bind a
        // texture.
        return TALISMAN;
    }
}
