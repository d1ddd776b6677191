/*
 * Renders a ground shockwave entity as rings of tilted block models that copy the block under the
 * wave. render finds the current radius and fade, picks the block state, and calls ring for an
 * outer ring, plus a lower inner ring once the radius passes 1.6. ring spaces the blocks by
 * circumference. It takes each block's jitter, height and tilt from hash, seeded by the entity id,
 * so the layout holds still from frame to frame.
 */
package com.elneren.wukong.client.boss.shigandang;

import com.elneren.wukong.boss.shigandang.ShigandangQuakeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 震环：沿当前半径在地面上摆一圈倾斜的方块，方块外观取自脚下的地面；
 * 半径接近最大范围时逐渐淡出。
 */
public class ShigandangQuakeRenderer extends EntityRenderer<ShigandangQuakeEntity> {

    private static final float SPACING = 1.05f; // 平均方块间距（格）

    public ShigandangQuakeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A shadow radius of zero means no entity shadow is drawn under the ring.
        this.f_114477_ = 0f;
    }

    @Override
    public boolean m_5523_(ShigandangQuakeEntity entity, net.minecraft.client.renderer.culling.Frustum frustum,
                           double camX, double camY, double camZ) {
        return true; // 震环远大于实体包围盒，始终渲染
    }

    @Override
    public void m_7392_(ShigandangQuakeEntity wave, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        float r = wave.radius(partial);
        float max = wave.reach();
        // For example, with reach 10: any r up to 10 gives fade 1, r = 11 gives 0.33, and from r =
        // 11.5 on nothing is drawn.
        float fade = Mth.m_14036_((max + 1.5f - r) / 1.5f, 0f, 1f); // 超过最大范围后 1.5 格内淡出
        if (fade <= 0f) return;

        // Samples the block containing the point half a block below the entity's position.
        net.minecraft.core.BlockPos under = net.minecraft.core.BlockPos.m_274561_(
                wave.m_20185_(), wave.m_20186_() - 0.5, wave.m_20189_());
        net.minecraft.world.level.block.state.BlockState state = wave.m_9236_().m_8055_(under);
        // 脚下是空气或非普通模型方块时改用默认方块
        if (state.m_60795_() || state.m_60799_() != net.minecraft.world.level.block.RenderShape.MODEL) {
            state = net.minecraft.world.level.block.Blocks.f_50546_.m_49966_();
        }
        net.minecraft.client.renderer.block.BlockRenderDispatcher dispatcher =
                net.minecraft.client.Minecraft.m_91087_().m_91289_();
        // The drawn radius stops at reach while r keeps growing and drives the fade. The inner
        // ring sits 1.1 blocks further in, at 0.55 of the height.
        ring(wave, pose, buffers, light, dispatcher, state, Math.min(r, max), 1.0f * fade, 0);
        if (r > 1.6f) // 半径足够大时再画一圈较矮的内圈
            ring(wave, pose, buffers, light, dispatcher, state, Math.min(r, max) - 1.1f, 0.55f * fade, 1);
        super.m_7392_(wave, yaw, partial, pose, buffers, light);
    }

    /** 画一圈倾斜的地块；layer 只改变随机种子 */
    private void ring(ShigandangQuakeEntity wave, PoseStack pose, MultiBufferSource buffers,
                      int light, net.minecraft.client.renderer.block.BlockRenderDispatcher dispatcher,
                      net.minecraft.world.level.block.state.BlockState state,
                      float ring, float ringFade, int layer) {
        // The block count follows the circumference: a ring of 5 gives ceil(31.42 / 1.05) = 30.
        // The count is clamped to 6..80, so beyond a radius of about 13.4 the blocks spread
        // further apart.
        int n = Mth.m_14045_(Mth.m_14167_(ring * 6.2831855F / SPACING), 6, 80);
        for (int i = 0; i < n; i++) {
            float fh = hash(wave.m_19879_(), i, layer);
            // Each block stays in its own angular slot, offset by up to half a slot.
            float az = (i + fh * 0.5f) * 6.2831855F / n;
            // hh ranges over 0.7..1.3 times ringFade. It sets both how high the block sits and how
            // tall it is scaled.
            float hh = ringFade * (0.7f + 0.6f * hash(wave.m_19879_() + 7, i, layer));
            pose.m_85836_();
            pose.m_252880_(Mth.m_14089_(az) * ring, -0.35f + 0.4f * hh,
                    Mth.m_14031_(az) * ring);
            // 朝向圆心，再向后倾斜并随机侧偏
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252961_(-az + 1.5707964F));
            pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-(25f + 30f * fh)));
            pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_((fh - 0.5f) * 20f));
            // The unit block is scaled, then shifted by -0.5 on each axis so its centre sits on
            // the pivot that the rotations turned around.
            pose.m_85841_(0.99749994F, 0.55f * hh + 0.1f, 0.5f);
            pose.m_252880_(-0.5f, -0.5f, -0.5f);
            dispatcher.m_110912_(state, pose, buffers, light, OverlayTexture.f_118083_);
            pose.m_85849_();
        }
    }

    /** 由三个整数得到 [0, 1] 内稳定的伪随机值 */
    private static float hash(int seed, int i, int layer) {
        // Deterministic, so the same id, index and layer give the same value every frame and
        // blocks do not flicker.
        int h = seed * 73856093 ^ i * 19349663 ^ layer * 83492791;
        h = (h ^ (h >>> 13)) * 1274126177;
        // Keeps 16 bits of the mixed value and divides by 65535, so the result lies in [0, 1].
        return ((h >>> 8) & 0xffff) / 65535f;
    }

    @Override
    public ResourceLocation m_5478_(ShigandangQuakeEntity wave) {
        // Block models are textured from the block atlas, so this renderer reports the atlas
        // location.
        return net.minecraft.client.renderer.texture.TextureAtlas.f_118259_;
    }
}
