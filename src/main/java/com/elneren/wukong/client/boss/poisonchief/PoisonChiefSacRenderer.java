/*
 * Renders a poison sac entity as an eight-unit cube with five smaller nubs, built by createLayer
 * and fetched through LAYER in the constructor. Each frame, render derives a pulse and a scale
 * from the entity's age, ripeness and size. A sac that has not landed tumbles about two axes. A
 * landed sac keeps a fixed per-entity heading, pulses harder as it ripens and is squashed to 90%
 * height. The model is drawn twice: once with the entity's light, then as a tinted full-bright
 * pass.
 */
package com.elneren.wukong.client.boss.poisonchief;

import com.elneren.wukong.boss.poisonchief.PoisonChiefSacEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class PoisonChiefSacRenderer extends EntityRenderer<PoisonChiefSacEntity> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("wukong", "poison_chief_sac"), "main");
	private static final ResourceLocation TEXTURE = ResourceLocation
			.fromNamespaceAndPath("wukong", "textures/entity/poison_chief/sac.png");
	private static final RenderType GLOW = RenderType.m_110488_(TEXTURE);

	private final ModelPart sac;

	public PoisonChiefSacRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.sac = context.m_174023_(LAYER).m_171324_("sac");
		this.f_114477_ = 0.3F;
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		// The main cube's unfolded region is 2*(8+8) by 8+8, so 32 by 16 texels at (0,0). The nubs
		// sit in the remaining 64 by 32 texture space, each poking past a face of the cube.
		root.m_171599_("sac", CubeListBuilder.m_171558_()
				.m_171514_(0, 0).m_171481_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F)
				.m_171514_(32, 0).m_171481_(-2.0F, -5.5F, -2.0F, 4.0F, 2.0F, 4.0F)
				.m_171514_(48, 0).m_171481_(3.2F, -2.0F, -1.5F, 2.0F, 3.0F, 3.0F)
				.m_171514_(32, 16).m_171481_(-5.2F, -1.0F, -1.5F, 2.0F, 3.0F, 3.0F)
				.m_171514_(44, 16).m_171481_(-1.5F, -1.5F, 3.2F, 3.0F, 3.0F, 2.0F)
				.m_171514_(54, 16).m_171481_(-1.5F, -1.0F, -5.2F, 3.0F, 3.0F, 2.0F),
				PartPose.f_171404_);
		return LayerDefinition.m_171565_(mesh, 64, 32);
	}

	@Override
	public void m_7392_(PoisonChiefSacEntity entity, float yaw, float partialTick, PoseStack poseStack,
			MultiBufferSource buffers, int light) {
		float time = entity.f_19797_ + partialTick;
		float ripe = entity.ripeness(partialTick);
		float size = entity.size();
		float pulse = 1f;
		if (entity.landed()) {
			// A landed sac pulses faster, harder and swells as it ripens.
			float speed = 0.5f + ripe * 1.6f;
			// The pulse amplitude grows from 0.06 to 0.2 with ripeness. At ripeness 0.5, speed is
			// 1.3, the amplitude is 0.13 and size grows by a factor of 1.125.
			pulse = 1f + (0.06f + 0.14f * ripe) * Mth.m_14031_(time * speed);
			size *= 1f + 0.25f * ripe;
		}
		poseStack.m_85836_();
		// The translate happens before the scale, so the lift is in unscaled units and is
		// multiplied by size by hand.
		poseStack.m_85837_(0, 0.28 * size, 0);
		if (!entity.landed()) {
			// The second term shifts each entity's spin phase by its m_19879_ value, so nearby
			// sacs do not turn in step.
			poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 17f + entity.m_19879_() * 37f));
			poseStack.m_252781_(Axis.f_252529_.m_252977_(time * 23f));
		} else {
			poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_19879_() * 37f));
		}
		// With size 1 and pulse 1, the model is drawn at 1.1 times its built size.
		float s = size * pulse * 1.1f;
		poseStack.m_85841_(s, s * (entity.landed() ? 0.9f : 1f), s);
		this.sac.m_104306_(poseStack, buffers.m_6299_(RenderType.m_110458_(TEXTURE)), light,
				OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
		// Full-bright overlay that brightens with ripeness and flickers slightly.
		float glow = 0.45f + 0.35f * ripe + 0.15f * Mth.m_14031_(time * 0.8f);
		this.sac.m_104306_(poseStack, buffers.m_6299_(GLOW), 0xF000F0, OverlayTexture.f_118083_,
				glow, glow, glow, 1f);
		// The pose is restored before the superclass render, so that drawing is not rotated or
		// scaled with the sac.
		poseStack.m_85849_();
		super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
	}

	@Override
	public ResourceLocation m_5478_(PoisonChiefSacEntity entity) {
		return TEXTURE;
	}
}
