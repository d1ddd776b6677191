/*
 * Draws the boss at three times model size, adds a full-bright glow layer, and draws a spinning
 * flare at the chest once its heat passes 0.4. Each frame, the visibility check hides the entity
 * while under during action 6. The render pass sets the shadow to zero while under or in action 5,
 * then calls the parent. Afterwards coreFlare rebuilds the body transform by hand to find the
 * chest point and draws two billboards there.
 */
package com.elneren.wukong.client.boss.motherofflamlings;

import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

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

import org.joml.Vector3f;

public class MotherOfFlamlingsRenderer
        extends MobRenderer<MotherOfFlamlingsEntity, MotherOfFlamlingsModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/mother_of_flamlings/mother_of_flamlings.png");

    /** Additive emissive layer for the glow texture. */
    private static final RenderType GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "textures/entity/mother_of_flamlings/mother_of_flamlings_glow.png"));

    /** Fireball texture used for the billboarded core flare. */
    private static final RenderType FLARE = RenderType.m_234338_(
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "textures/entity/mother_of_flamlings/fireball.png"));

    /** Body build scale. */
    public static final float SCALE = 3.0F;

    public MotherOfFlamlingsRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MotherOfFlamlingsModel(
                ctx.m_174023_(MotherOfFlamlingsModel.LAYER)), 1.6F);
        // Registered once here, so the glow pass runs on every body draw and reuses the parent
        // model in its current pose.
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(MotherOfFlamlingsEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(MotherOfFlamlingsEntity entity, PoseStack pose, float partialTicks) {
        // coreFlare repeats SCALE when it rebuilds the body frame, so the two stay in step if this
        // changes.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected void m_7523_(MotherOfFlamlingsEntity entity, PoseStack pose, float ageInTicks,
                           float rotationYaw, float partialTicks) {
        // coreFlare applies the same 180-minus-yaw turn to its own copy of the body frame, so the
        // two formulas must change together.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
    }

    // No sideways death flip.
    @Override
    protected float m_6441_(MotherOfFlamlingsEntity entity) {
        return 0.0F;
    }

    @Override
    public boolean m_5523_(MotherOfFlamlingsEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Not rendered at all while buried during action 6.
        if (entity.isUnder() && entity.getAction() == 6) {
            return false;
        }
        return super.m_5523_(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void m_7392_(MotherOfFlamlingsEntity entity, float entityYaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        int action = entity.getAction();
        // No shadow while buried or during action 5.
        this.f_114477_ = (entity.isUnder() || action == 5)
                ? 0.0F : 1.6F;
        // The shadow radius is written before every parent call because one renderer instance
        // draws every such entity, so a zero left by a buried one would otherwise stick; 1.6
        // matches the constructor value.
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffer, packedLight);

        // Core flare once hot enough, unless dying or buried.
        float heat = entity.heat(partialTicks);
        // f_20919_ must be exactly zero, so the flare vanishes at once when that counter starts,
        // while GlowLayer fades out gradually.
        if (heat > 0.4F && entity.f_20919_ == 0 && !entity.isUnder()) {
            coreFlare(entity, partialTicks, heat, pose, buffer);
        }
    }

    private void coreFlare(MotherOfFlamlingsEntity entity, float partialTicks, float heat,
                           PoseStack pose, MultiBufferSource buffer) {
        float bodyYaw = Mth.m_14189_(partialTicks,
                entity.f_20884_, entity.f_20883_);
        // Rebuild the body frame from the interpolated body yaw to locate the chest.
        PoseStack model = new PoseStack();
        // Starts from a fresh stack, so the result is an offset from the entity origin that is
        // later added onto the live pose.
        model.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // The flip, the SCALE and the -1.501 shift together place the chest chain in the same
        // frame as the drawn model.
        model.m_85841_(-1.0F, -1.0F, 1.0F);
        model.m_85841_(MotherOfFlamlingsRenderer.SCALE, MotherOfFlamlingsRenderer.SCALE,
                MotherOfFlamlingsRenderer.SCALE);
        model.m_252880_(0.0F, -1.501F, 0.0F);
        // Applies the chest bone chain, so the flare follows the animated chest.
        this.f_115290_.applyChain(model, "chest");
        model.m_252880_(0.0F, -0.1875F, -0.3F); // offset from the chest pivot
        // Transforming the origin keeps only the chest position and drops rotation, so the
        // billboard can still face the camera.
        Vector3f at = model.m_85850_().m_252922_().transformPosition(new Vector3f());

        float age = entity.f_19797_ + partialTicks;
        // Heat is remapped from 0.4..1.0 to 0..1. At heat 0.7 that gives 0.5, so the base size is
        // 0.5 + 0.8 × 0.5 = 0.9, then multiplied by 1 + 0.08 times an age-driven term.
        float size = (0.5F + 0.8F * (heat - 0.4F) / 0.6F)
                * (1.0F + 0.08F * Mth.m_14031_(age * 0.9F));
        // Uses the same remap, clamped: heat 0.7 gives alpha 115, and the outer layer then uses
        // 115 / 2 = 57 after integer division.
        int alpha = (int) (230.0F * Mth.m_14036_((heat - 0.4F) / 0.6F, 0.0F, 1.0F));
        // Pushed so the chest offset does not leak into the pose the caller keeps using.
        pose.m_85836_();
        pose.m_252880_(at.x, at.y, at.z);
        // two layers spinning in opposite directions
        MotherOfFlamlingsEffectRenderers.billboard(this.f_114476_.m_253208_(), pose,
                buffer.m_6299_(FLARE), size, age * 12.0F, 15728880, 255, alpha / 2);
        // The inner layer is 0.6 of the size, spins the other way at 18 per tick, and uses full
        // alpha, so it reads brighter than the outer layer.
        MotherOfFlamlingsEffectRenderers.billboard(this.f_114476_.m_253208_(), pose,
                buffer.m_6299_(FLARE), size * 0.6F, -age * 18.0F, 15728880, 255, alpha);
        pose.m_85849_();
    }

    /** Full-bright glow layer: brightness follows heat with a flicker and
     *  fades out during death. */
    private static class GlowLayer extends RenderLayer<MotherOfFlamlingsEntity, MotherOfFlamlingsModel> {

        GlowLayer(RenderLayerParent<MotherOfFlamlingsEntity, MotherOfFlamlingsModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight,
                            MotherOfFlamlingsEntity entity, float limbSwing, float limbSwingAmount,
                            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            float flicker = 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 0.6F)
                    * Mth.m_14031_(ageInTicks * 0.21F + 2.0F);
            // Heat scales brightness from 70% of the flicker value at heat 0 up to the full
            // flicker value at heat 1.
            float f = (0.7F + 0.3F * entity.heat(partialTicks)) * flicker;
            if (entity.f_20919_ > 0) {
                // At f_20919_ 10 the brightness halves; from 20 on the factor is 0, and the check
                // below then skips the draw.
                f *= Mth.m_14036_(1.0F - entity.f_20919_ / 20.0F, 0.0F, 1.0F);
            }
            if (f <= 0.01F) {
                return;
            }
            // The same value goes to all three colour channels with alpha 1, so the glow texture
            // dims evenly.
            this.m_117386_().m_7695_(pose, buffer.m_6299_(GLOW), 15728880,
                    OverlayTexture.f_118083_, f, f, f, 1.0F);
        }
    }
}
