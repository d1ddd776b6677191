/*
 * Draws the First Prince boss with a FirstPrinceModel baked from its registered layer, one texture
 * for every state, and a uniform scale applied before the model renders. An eyes layer then draws
 * the same posed model a second time with its own render type, so it follows every animation
 * without any setup of its own.
 */
package com.elneren.wukong.client.boss.firstprince;

import com.elneren.wukong.boss.firstprince.FirstPrinceEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class FirstPrinceRenderer extends MobRenderer<FirstPrinceEntity, FirstPrinceModel> {

	public static final ResourceLocation TEXTURE = tex("first_prince");
	private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
	/** Render scale applied to the model. */
	public static final float SCALE = 1.3F;

	public FirstPrinceRenderer(EntityRendererProvider.Context context) {
		// The last argument is the shadow radius passed to MobRenderer.
		super(context, new FirstPrinceModel(context.m_174023_(FirstPrinceModel.LAYER)), 2.0F);
		this.m_115326_(new EyesLayer(this));
	}

	/**
	 * For example, tex("eyes") gives
	 * wukong:textures/entity/first_prince_of_flowing_sands/eyes.png.
	 */
	static ResourceLocation tex(String name) {
		return ResourceLocation.fromNamespaceAndPath("wukong",
				"textures/entity/first_prince_of_flowing_sands/" + name + ".png");
	}

	@Override
	protected void m_7546_(FirstPrinceEntity entity, PoseStack poseStack, float partialTick) {
		// Scaling all three axes by 1.3 keeps the model's proportions and draws it 1.3 times its
		// modeled size.
		poseStack.m_85841_(SCALE, SCALE, SCALE);
	}

	@Override
	public ResourceLocation m_5478_(FirstPrinceEntity entity) {
		return TEXTURE;
	}

	/** Glowing eyes, hidden once the death animation starts. */
	private static class EyesLayer extends RenderLayer<FirstPrinceEntity, FirstPrinceModel> {

		EyesLayer(RenderLayerParent<FirstPrinceEntity, FirstPrinceModel> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, FirstPrinceEntity entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
				float netHeadYaw, float headPitch) {
			// This is the same counter that the model checks to be zero before it runs the idle
			// walk and head tracking.
			if (entity.f_20919_ > 0) {
				return;
			}
			// The 0.55 color factors dim the eye texture to 55 percent of each channel, at full
			// alpha.
			this.m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES), 15728640, OverlayTexture.f_118083_,
					0.55F, 0.55F, 0.55F, 1.0F);
		}
	}
}
