package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.RuyiPillarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The staff of the pillar skill, drawn between the pillar's base and top. In mode 0 (vault) it
 * runs from the base to just above the pillar and carries two glowing streaks along it.
 */
public class RuyiPillarRenderer extends EntityRenderer<RuyiPillarEntity> {

    private static final float THICKNESS = 2.0f;

    public RuyiPillarRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void m_7392_(RuyiPillarEntity pillar, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!pillar.isShown()) return;
        boolean vault = pillar.getMode() == 0;
        // Endpoints relative to the interpolated entity position.
        Vec3 here = pillar.m_20318_(partialTicks);
        Vec3 base = pillar.getBase().m_82546_(here);
        // In vault mode the top is always 0.9 above the entity position, whatever getTop holds.
        Vec3 top = vault ? new Vec3(0, 0.9, 0) : pillar.getTop().m_82546_(here);

        StaffArt.staff(poseStack, buffer, pillar.m_9236_(), pillar.m_19879_(), base, top, THICKNESS);

        if (vault) {
            // Read after StaffArt has popped its pose, so the streaks use the entity's own frame.
            Matrix4f m = poseStack.m_85850_().m_252922_();
            VertexConsumer glow = buffer.m_6299_(RenderType.m_110502_());
            // Wide outer streak, then a narrower, brighter inner one.
            SwordArt.streak(m, glow, base, top, 0.55f, (255 << 16) | (74 << 8) | 18, 0.45f, 0.20f);
            SwordArt.streak(m, glow, base, top, 0.20f, (255 << 16) | (192 << 8) | 64, 0.70f, 0.35f);
        }
    }

    @Override
    public ResourceLocation m_5478_(RuyiPillarEntity pillar) {
        return TextureAtlas.f_118259_;
    }
}
