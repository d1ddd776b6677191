package com.elneren.wukong.client.boss.lotusvision;

import com.elneren.wukong.boss.lotusvision.LotusVisionEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renderer for {@link LotusVisionEntity}.
 *
 * <p>On top of vanilla mob rendering:
 *
 * <ul>
 *   <li>The pose stack is scaled by {@link #SCALE}.
 *   <li>Two emissive passes (glow and staff textures) are drawn over the
 *       body, with a slow pulse that brightens as the staff charges.
 * </ul>
 *
 * <p>Arcane circles are drawn per action: one big circle, four small
 * circles around it, and a camera-facing circle at the staff tip.
 */
public class LotusVisionRenderer extends MobRenderer<LotusVisionEntity, LotusVisionModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/captain_lotus_vision/body.png");

    private static final RenderType GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "textures/entity/captain_lotus_vision/glow.png"));

    /** Emissive pass for the staff texture. */
    private static final RenderType STAFF = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "textures/entity/captain_lotus_vision/glow_staff.png"));

    /**
     * Shared by the scale hook and modelPoint; both must use this one value or the staff circle
     * drifts off the staff.
     */
    public static final float SCALE = 1.4F;

    /** Radii of the big circle and of the four small circles. */
    static final double BIG_RADIUS = 3.0;
    static final double SMALL_RADIUS = 0.85;

    public LotusVisionRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new LotusVisionModel(ctx.m_174023_(LotusVisionModel.LAYER)), 0.7F);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(LotusVisionEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(LotusVisionEntity entity, PoseStack pose, float partialTick) {
        // Uniform scale of the whole model; modelPoint applies the same SCALE so the staff-tip
        // circle stays on the rendered staff.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(LotusVisionEntity entity, float entityYaw, float partialTick,
                     PoseStack pose, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
        // No circles while dying or invisible.
        if (entity.f_20919_ > 0 || entity.m_20145_()) return;

        // Adding partialTick keeps the spin smooth between ticks.
        float clock = entity.f_19797_ + partialTick;
        float staff = staffCharge(entity, partialTick);
        float big = bigCircle(entity, partialTick);
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        // Axes relative to his body yaw.
        Vec3 left = Vec3.m_82498_(0.0F, bodyYaw - 90.0F);
        Vec3 forward = Vec3.m_82498_(0.0F, bodyYaw);
        Vec3 normal = new Vec3(0, 1, 0);

        // The staff tip position, only needed while the staff is lit.
        Vec3 staffTip = staff > 0.05F
                ? modelPoint(entity, partialTick, "staff_top", 0F, -3F, 0F)
                : Vec3.f_82478_;

        Matrix4f pMat = pose.m_85850_().m_252922_();
        // Two passes: a base pass and a glow pass.
        for (int pass = 0; pass < 2; pass++) {
            boolean glow = pass == 1;
            // Each pass fetches its own buffer.
            var verts = buffers.m_6299_(glow ? RenderType.m_110502_()
                    : RenderType.m_269166_());

            // ---- the big arcane circle ----
            if (big > 0.02F) {
                // Above and slightly behind him.
                Vec3 at = local(left, forward, 0.0, 3.0, -0.8);
                drawCircle(pMat, verts, at, left, normal, BIG_RADIUS * big, clock * 0.02,
                        glow, 0.9F * Math.min(1F, big * 1.5F), 0.13F);
                if (!glow) {
                    // The filled disc is drawn only in the base pass.
                    ArcaneArt.disc(pMat, verts, at, left, normal, BIG_RADIUS * big,
                            4854416, 0.16F * big, 0.04F * big);
                }

                // ---- the four small circles around the big one ----
                for (int i = 0; i < 4; i++) {
                    float small = smallCircle(entity, partialTick, i);
                    if (small > 0.02F) {
                        // Even indices sit on his left, odd on his right. Indices 0 and 1 sit at
                        // height 4.4, and 2 and 3 at 1.9.
                        Vec3 smallAt = local(left, forward,
                                i % 2 == 0 ? 2.4 : -2.4,
                                3.0 + (i < 2 ? 1.4 : -1.1), -0.6);
                        drawCircle(pMat, verts, smallAt, left, normal, SMALL_RADIUS * Math.min(1F, small * 1.4F),
                                -clock * 0.05 - i, glow, small, 0.07F);
                    }
                }
            }

            // ---- the circle at the staff tip ----
            if (staff > 0.05F) {
                // Push and pop must pair, so the next pass and the caller see an unchanged stack.
                // pMat is read before the push.
                pose.m_85836_();
                pose.m_85837_(staffTip.f_82479_, staffTip.f_82480_, staffTip.f_82481_);
                // Always facing the camera (the disc lies in the XY plane).
                pose.m_252781_(this.f_114476_.m_253208_());
                Matrix4f cMat = pose.m_85850_().m_252922_();
                Vec3 ax0 = new Vec3(1, 0, 0), ax1 = new Vec3(0, 1, 0);
                // Radius goes from 0.45 unlit to 0.75 at full charge.
                double r = 0.45 + 0.3 * staff;
                drawCircle(cMat, verts, Vec3.f_82478_, ax0, ax1, r, clock * 0.12, glow, staff, 0.05F);
                if (glow) {
                    ArcaneArt.glow(cMat, verts, (float) r * 1.4F, 10636287, 0.45F * staff);
                    ArcaneArt.glow(cMat, verts, (float) r * 0.5F, 15916799, 0.8F * staff);
                } else {
                    ArcaneArt.disc(cMat, verts, Vec3.f_82478_, ax0, ax1, r * 0.7,
                            4854416, 0.35F * staff, 0F);
                }
                pose.m_85849_();
            }
        }
    }

    /** Draws one arcane circle, with the right palette for its pass. */
    private static void drawCircle(Matrix4f pMat, com.mojang.blaze3d.vertex.VertexConsumer verts,
                                   Vec3 c, Vec3 x, Vec3 y, double r, double spin, boolean glow,
                                   float alpha, float width) {
        if (glow) {
            // Wide faint halo first, then a thin bright core over it.
            ArcaneArt.runeCircle(pMat, verts, c, x, y, r, spin, width * 2.2F, 10636287, 0.35F * alpha);
            ArcaneArt.runeCircle(pMat, verts, c, x, y, r, spin, width * 0.45F, 15916799, 0.85F * alpha);
        } else {
            ArcaneArt.runeCircle(pMat, verts, c, x, y, r, spin, width, 4854416, 0.7F * alpha);
        }
    }

    /** A point offset sideways, upwards and forwards relative to his body. */
    private static Vec3 local(Vec3 left, Vec3 forward, double side, double up, double ahead) {
        // The height is added along world Y, not a body axis.
        return left.m_82490_(side).m_82520_(0, up, 0).m_82549_(forward.m_82490_(ahead));
    }

    /**
     * Where a point on a model bone sits right now, relative to the entity,
     * using the same rotation, flip, scale and offset the living renderer applies.
     */
    Vec3 modelPoint(LotusVisionEntity entity, float partialTick, String bone,
                    float mx, float my, float mz) {
        // Fresh stack, so the point is relative to the entity origin, not the camera; the steps
        // below must keep the living renderer's order.
        PoseStack pose = new PoseStack();
        // Must be interpolated the same way as in the main render, or the tip lags the body by up
        // to one tick of turning.
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_85841_(SCALE, SCALE, SCALE);
        // Applied after scaling, so this offset is in scaled model units.
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        org.joml.Vector3f at = pose.m_85850_().m_252922_()
                .transformPosition(f_115290_.pointOn(bone, mx, my, mz));
        return new Vec3(at.x, at.y, at.z);
    }

    /** 0..1 — how much the staff tip is lit for the current action. */
    static float staffCharge(LotusVisionEntity e, float partialTick) {
        float t = e.actionAge(partialTick);
        return switch (e.getAction()) {
            case 1 -> window(t, 10, 16, 20, 24);
            case 2 -> Mth.m_14036_(t / 14F, 0, 1);
            // Flashes to 1 at the start of each 12-tick cycle and decays to 0.75 within 3 ticks.
            // After tick 30 it fades to 0 over 4 ticks.
            case 3 -> t < 30F ? 0.75F + 0.25F * pulse(t % 12F)
                    : Math.max(0F, 1F - (t - 30F) / 4F);
            case 4 -> Mth.m_14036_(t / 12F, 0, 1);
            case 5 -> 0.8F;
            case 6 -> blink(t);
            case 7 -> Math.max(0F, 1F - t / 8F);
            case 8, 11 -> Mth.m_14036_(t / 8F, 0, 1);
            case 14, 22 -> 1F;
            default -> 0F;
        };
    }

    /** Full brightness briefly at four fixed moments, dim otherwise. */
    static float blink(float t) {
        // Bright during [0,2), [6,8), [11,13) and [15,17).
        for (float c : new float[]{0F, 6F, 11F, 15F}) {
            if (t >= c && t < c + 2F) return 1F;
        }
        return 0.35F;
    }

    private static float pulse(float t) {
        return t < 3F ? 1F - t / 3F : 0F;
    }

    /** 0..1 — the big circle for the current action. */
    static float bigCircle(LotusVisionEntity e, float partialTick) {
        float t = e.actionAge(partialTick);
        return switch (e.getAction()) {
            // Stays closed for 4 ticks, then opens fully by tick 16; t=10 gives 0.5.
            case 13, 20 ->
                    Mth.m_14036_((t - 4F) / 12F, 0, 1);
            case 14, 15, 16, 17, 18, 21, 22 -> 1F;
            // Shrinks away over 14 ticks.
            case 19, 23 ->
                    Math.max(0F, 1F - t / 14F);
            default -> 0F;
        };
    }

    /** 0..1 — one of the four small circles. */
    static float smallCircle(LotusVisionEntity e, float partialTick, int index) {
        float t = e.actionAge(partialTick);
        return switch (e.getAction()) {
            // Each circle opens in turn, 16 ticks apart, then flares.
            case 15 -> {
                // Circle index i starts i*16 ticks in: at 0, 16, 32 and 48.
                float d = t - index * 16F;
                if (d < 0F) yield 0F;
                float charge = Mth.m_14036_(d / 6F, 0, 1);
                // At d=3 this is 0.6*0.5 = 0.3. It is full from 8 up to 14, then settles at 0.6
                // for as long as the action lasts.
                yield d >= 8F && d < 14F ? 1F : 0.6F * charge;
            }
            case 16 ->
                    t < 16F ? 0.6F + 0.4F * t / 16F : Math.max(0.3F, 1F - (t - 16F) / 10F);
            default -> 0F;
        };
    }

    /** Ramps up from in0 to in1, holds until out0, ramps down to out1. */
    static float window(float t, float in0, float in1, float out0, float out1) {
        // Zero at both ends. Equal in0 and in1 never divide by zero because t < in1 cannot hold
        // then. For (10, 16, 20, 24), t=13 gives 0.5 and t=22 gives 0.5.
        if (t <= in0 || t >= out1) return 0F;
        if (t < in1) return (t - in0) / (in1 - in0);
        if (t <= out0) return 1F;
        return 1F - (t - out0) / (out1 - out0);
    }

    // ===========================================================
    // Glowmask pass
    // ===========================================================

    /** Re-draws the model with the glow and staff textures emissively. */
    private static class GlowLayer
            extends RenderLayer<LotusVisionEntity, LotusVisionModel> {

        GlowLayer(RenderLayerParent<LotusVisionEntity, LotusVisionModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight,
                         LotusVisionEntity entity, float limbSwing, float limbSwingAmount,
                         float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Fades out over the first 20 ticks of the death animation.
            float dying = entity.f_20919_ > 0 ? Math.max(0F, 1F - entity.f_20919_ / 20F) : 1F;
            if (dying <= 0F || entity.m_20145_()) return;

            LotusVisionModel model = m_117386_();
            float charge = staffCharge(entity, partialTick);
            // The sine adds ±0.1. At zero charge the pulse spans 0.5 to 0.7, and at full charge
            // 0.8 to 1.0. The red and green factors give the tint.
            float pulse = (0.6F + 0.1F * Mth.m_14031_(ageInTicks * 0.2F) + 0.3F * charge) * dying;

            // Full-bright glow pass for the body, tinted by the pulse.
            model.m_7695_(pose,
                    buffers.m_6299_(GLOW),
                    0xF000F0,
                    OverlayTexture.f_118083_,
                    pulse * 0.85F,
                    pulse * 0.55F,
                    pulse,
                    1F);
            // The staff never goes fully dark; charging brightens it.
            float staffLight = (0.3F + 0.7F * charge) * dying;
            model.m_7695_(pose,
                    buffers.m_6299_(STAFF),
                    0xF000F0,
                    OverlayTexture.f_118083_,
                    staffLight, staffLight, staffLight, 1F);
        }
    }
}
