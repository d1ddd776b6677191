package com.elneren.wukong.client.boss.yellowrobedsquire;

import com.elneren.wukong.boss.yellowrobedsquire.YellowRobedSquireWeaponEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Draws a boss weapon entity (spear or sword) with its model, shaded to match the boss. */
public class YellowRobedSquireWeaponRenderer extends EntityRenderer<YellowRobedSquireWeaponEntity> {

    // Tip distances along the weapon's +Y axis in model-local units.
    private static final float SPEAR_TIP = 35.0F;
    /**
     * Divided by 16 when applied, so the spear tip sits 35 / 16 = 2.1875 blocks out and the sword
     * tip 1.625.
     */
    private static final float SWORD_TIP = 26.0F;

    private final ModelPart spear;
    private final ModelPart sword;

    public YellowRobedSquireWeaponRenderer(EntityRendererProvider.Context context) {
        super(context);
        ModelPart root = context.m_174023_(YellowRobedSquireModel.WEAPON_LAYER);
        this.spear = root.m_171324_("spear");
        this.sword = root.m_171324_("sword");
    }

    @Override
    public boolean m_5523_(YellowRobedSquireWeaponEntity weapon, Frustum frustum, double camX, double camY, double camZ) {
        // Never frustum-culled: the model reaches well beyond its tip offset, so the entity box is
        // not a reliable bound.
        return true;
    }

    @Override
    public void m_7392_(YellowRobedSquireWeaponEntity weapon, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        // Kind 0 is the spear, anything else the sword.
        boolean isSpear = weapon.kind() == 0;
        ModelPart part = isSpear ? this.spear : this.sword;

        // Yaw uses the wrap-aware lerp, so crossing ±180 does not spin the model the long way.
        // Pitch uses a plain lerp.
        float yaw = Mth.m_14189_(partialTick, weapon.f_19859_, weapon.m_146908_());
        float pitch = Mth.m_14179_(partialTick, weapon.f_19860_, weapon.m_146909_());

        // Every transform below is undone by the pop before super, so the base entity rendering
        // sees an unrotated stack.
        poseStack.m_85836_();
        // Align the model with the entity's facing.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        if (weapon.state() == 1) {
            // A quick quiver that dies off over the first ticks of this state.
            float settle = Mth.m_14036_(1.0F - (weapon.f_19797_ % 1000) / 12.0F, 0.0F, 1.0F);
            // Oscillation of at most ±2 degrees, scaled down by settle.
            float quiver = Mth.m_14031_((weapon.f_19797_ + partialTick) * 2.5F) * 2.0F * settle;
            poseStack.m_252781_(Axis.f_252529_.m_252977_(quiver));
        }
        // Tilt the model's +Y (blade) axis forward and shift it by the tip distance.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        // The division by 16 turns model pixels into blocks.
        poseStack.m_85837_(0.0, (isSpear ? SPEAR_TIP : SWORD_TIP) / 16.0, 0.0);
        float gap = 1.0F;
        poseStack.m_85841_(gap, gap, gap);

        // Render at full light so the weapon is not dimmed by the surroundings; the glow pass
        // is drawn on top of the base texture.
        int bright = LightTexture.m_109885_(15, 15);
        part.m_104301_(poseStack,
                buffers.m_6299_(RenderType.m_110458_(YellowRobedSquireRenderer.TEXTURE)),
                bright, OverlayTexture.f_118083_);
        // The glow tint is a fixed 0.8, unlike the pulsing shine on the squire itself.
        part.m_104306_(poseStack,
                buffers.m_6299_(YellowRobedSquireRenderer.SHINE),
                15728640, OverlayTexture.f_118083_, 0.8F, 0.8F, 0.8F, 1.0F);

        poseStack.m_85849_();
        // Called after the pop, so anything super draws uses the entity's own untransformed pose.
        super.m_7392_(weapon, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(YellowRobedSquireWeaponEntity weapon) {
        return YellowRobedSquireRenderer.TEXTURE;
    }
}
