/*
 * draws the snow projectile as three scaled copies of one block state tumbling about a shared
 * centre. the render method raises the pose by 0.4 times the entity size and spins it about two
 * axes at rates tied to age. it then calls chunk three times, with sizes and offsets all
 * proportional to size. each chunk nests its own push and pop, turns by a fixed angle, scales, and
 * recentres the unit block before drawing it.
 */
package com.elneren.wukong.client.boss.macaquechief;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefSnowEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** three tumbling snow block chunks */
public class MacaqueChiefSnowRenderer extends EntityRenderer<MacaqueChiefSnowEntity> {

    private final BlockRenderDispatcher blocks;

    public MacaqueChiefSnowRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = context.m_234597_();
        // shadow radius of the snow entity.
        this.f_114477_ = 0.3F;
    }

    @Override
    public void m_7392_(MacaqueChiefSnowEntity snow, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // partialTick is added so the spin stays smooth between ticks; e.g. at age 10 the pose has
        // turned 230 and 170 degrees.
        float age = snow.f_19797_ + partialTick;
        float size = snow.size();
        BlockState state = Blocks.f_50127_.m_49966_();
        poseStack.m_85836_();
        poseStack.m_252880_(0, 0.4F * size, 0);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(age * 23.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 17.0F));
        // the largest chunk sits at the centre unturned; the two smaller ones are offset and
        // turned by 40 and 70 degrees.
        chunk(poseStack, buffers, packedLight, state, 0.7F * size, 0, 0, 0, 0.0F);
        chunk(poseStack, buffers, packedLight, state, 0.5F * size, 0.22F * size, 0.12F * size, -0.1F * size, 40.0F);
        chunk(poseStack, buffers, packedLight, state, 0.45F * size, -0.2F * size, -0.14F * size, 0.16F * size, 70.0F);
        // popped before the superclass render, so that render does not get the spin.
        poseStack.m_85849_();
        super.m_7392_(snow, yaw, partialTick, poseStack, buffers, packedLight);
    }

    private void chunk(PoseStack poseStack, MultiBufferSource buffers, int light, BlockState state,
                       float scale, float x, float y, float z, float turn) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(turn));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(turn * 0.7F));
        poseStack.m_85841_(scale, scale, scale);
        // the block model spans 0 to 1, so this half-block shift makes it turn and scale about its
        // centre, placing that centre at (x, y, z).
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        blocks.m_110912_(state, poseStack, buffers, light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(MacaqueChiefSnowEntity snow) {
        // the block atlas, where the block model's textures are drawn from.
        return TextureAtlas.f_118259_;
    }
}
