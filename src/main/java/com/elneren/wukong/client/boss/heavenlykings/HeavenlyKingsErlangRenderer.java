/*
 * Draws the boss model scaled by SCALE, adds a flame trail and a glow pass, and draws nothing at
 * all while drawnForm() is 0. m_7392_ zeroes f_20916_ around the superclass call, then draws
 * flames when the model field f_115290_ reports flameShown(). flames takes 17 points from that
 * model's flamePoint, maps them into entity space through toEntity, and emits flickering streaks
 * through HeavenlyKingsGlow into its GLOW type. GlowLayer draws the same model again with the
 * erlang_glow texture at a fixed light value. Its brightness stays at 0.9 while m_6084_() is true
 * and falls with actionAge otherwise.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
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
import org.joml.Vector3f;

/**
 * Draws Erlang scaled up from the carved model, with an emissive glow layer and, while the model shows
 * it, a flickering flame trail. Nothing is drawn while his drawn form is 0.
 */
public class HeavenlyKingsErlangRenderer extends MobRenderer<HeavenlyKingsEntity, HeavenlyKingsErlangModel> {

    /** Scale applied on top of the carved model size. */
    public static final float SCALE = 3.2f;

    public static final ResourceLocation TEXTURE = HeavenlyKingsMonkeyRenderer.tex("erlang");
    private static final RenderType GLOW = RenderType.m_110488_(HeavenlyKingsMonkeyRenderer.tex("erlang_glow"));

    public HeavenlyKingsErlangRenderer(EntityRendererProvider.Context ctx) {
        // 2.4f is the MobRenderer shadow radius argument. The new GlowLayer is handed to m_115326_
        // once, here in the constructor.
        super(ctx, new HeavenlyKingsErlangModel(ctx.m_174023_(HeavenlyKingsErlangModel.LAYER)), 2.4f);
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(HeavenlyKingsEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(HeavenlyKingsEntity entity, PoseStack pose, float partialTick) {
        // All three axes use the same SCALE, so one unit of the carved model becomes 3.2 units.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    // no death flip and no name tag
    @Override
    protected float m_6441_(HeavenlyKingsEntity entity) {
        return 0.0f;
    }

    @Override
    protected boolean m_6512_(HeavenlyKingsEntity entity) {
        return false;
    }

    @Override
    public void m_7392_(HeavenlyKingsEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Returning before the superclass call skips the model, its layers and the flames
        // together.
        if (entity.drawnForm() == 0) return;

        // hide the hurt time while rendering so no red hurt tint is drawn
        int saved = entity.f_20916_;
        entity.f_20916_ = 0;
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        // The saved value goes back right after drawing, so anything outside the renderer that
        // reads f_20916_ sees it unchanged.
        entity.f_20916_ = saved;

        // flames reads the pose it is given after the superclass call has returned.
        if (this.f_115290_.flameShown()) flames(entity, partialTick, pose, buffers);
    }

    /**
     * Builds its own PoseStack, apart from the caller's, from a yaw blended by partialTick between
     * f_20884_ and f_20883_. The translate is applied to points first, so a model point at y =
     * 1.501 lands on the origin. A point at y = 0 goes to -1.501, then to 4.8032 after the -3.2
     * scale on y. A yaw of 30 gives a 150 degree rotation.
     */
    private static Matrix4f toEntity(HeavenlyKingsEntity entity, float partialTick) {
        float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        pose.m_85841_(-SCALE, -SCALE, SCALE);
        // maps model-space points back into entity space
        pose.m_252880_(0.0f, -1.501f, 0.0f);
        return pose.m_85850_().m_252922_();
    }

    private void flames(HeavenlyKingsEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        Matrix4f toWorld = toEntity(entity, partialTick);
        Matrix4f normals = pose.m_85850_().m_252922_();
        // t counts whole ticks plus partialTick, so the flicker moves smoothly between ticks.
        float t = entity.f_19797_ + partialTick;

        VertexConsumer out = buffers.m_6299_(HeavenlyKingsGlow.GLOW);
        Vector3f last = null;
        // 17 samples from i = 0 to 16, with hang running from 0 to 45.6 in steps of 2.85.
        for (int i = 0; i <= 16; i++) {
            float hang = i * 2.85f;
            Vector3f carved = toWorld.transformPosition(this.f_115290_.flamePoint(hang));
            Vec3 base = new Vec3(carved.x(), carved.y(), carved.z());

            // flicker stays within 0.05 to 1.05, so length stays within 0.94 to 1.74. For example,
            // at t = 0 and i = 0, flicker is 0.55 and length is 1.34.
            double flicker = 0.55 + 0.3 * Math.sin(t * 0.9 + i * 1.9) + 0.2 * Math.sin(t * 2.3 + i * 0.7);
            double length = 0.9 + 0.8 * flicker;
            Vec3 drift = new Vec3(Math.sin(t * 0.5 + i) * 0.2, length, Math.cos(t * 0.43 + i) * 0.2);

            // The outer red streak starts 0.3 below the point and fades from alpha 0.6 to 0. The
            // orange one starts 0.1 below and is narrower.
            HeavenlyKingsGlow.streak(normals, out, base.m_82492_(0, 0.3, 0), base.m_82549_(drift), (float) (0.9 + 0.25 * flicker), 0xD0201A, 0.6f, 0.0f);
            HeavenlyKingsGlow.streak(normals, out, base.m_82492_(0, 0.1, 0), base.m_82549_(drift.m_82490_(0.6)),  (float) (0.55 + 0.1 * flicker), 0xFF6A20, 0.6f, 0.0f);

            // The first sample has no earlier point, so the trail gets 16 linking segments, each
            // drawn as a wide streak and a thin one.
            if (last != null) {
                Vec3 lastBase = new Vec3(last.x(), last.y(), last.z());
                HeavenlyKingsGlow.streak(normals, out, lastBase, base, 0.7f, 0xFF4A1A, 0.65f, 0.65f);
                HeavenlyKingsGlow.streak(normals, out, lastBase, base, 0.25f, 0xFFD060, 0.5f, 0.5f);
            }
            // The mapped point is kept, not the drifted one, so the links follow the model's flame
            // line.
            last = carved;
        }
    }

    private static class GlowLayer extends RenderLayer<HeavenlyKingsEntity, HeavenlyKingsErlangModel> {
        GlowLayer(RenderLayerParent<HeavenlyKingsEntity, HeavenlyKingsErlangModel> parent) { super(parent); }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, HeavenlyKingsEntity entity,
                            float limbSwing, float limbSwingAmount, float partialTick,
                            float ageInTicks, float netHeadYaw, float headPitch) {
            if (entity.drawnForm() == 0) return;

            // full glow while alive, fading out over the action after death
            float lit = entity.m_6084_() ? 0.9f
                    : Math.max(0.0f, 0.9f - entity.actionAge(partialTick) / 50.0f);
            // The light passed in is always 15728640, whatever packedLight is. lit sets red, green
            // and blue. For example, an actionAge of 20 gives 0.5, and from 45 on it is clamped to
            // 0.
            this.m_117386_().m_7695_(pose, buffers.m_6299_(HeavenlyKingsErlangRenderer.GLOW),
                    15728640, OverlayTexture.f_118083_, lit, lit, lit, 1.0f);
        }
    }
}
