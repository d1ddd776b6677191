/*
 * Draws the boss with its base texture at 1.65 scale, hides it while underground, and lays it over
 * 90° when it dies. A glow layer then redraws the same posed model with eye, claw and tail
 * textures. The eyes are drawn every frame, while the claw and tail are drawn only when the
 * intensity looked up in ScorpionlordMoves, for the current action and its progress, is above
 * 0.01. All glow fades out over the first 20 ticks of death.
 */
package com.elneren.wukong.client.boss.scorpionlord;

import com.elneren.wukong.boss.scorpionlord.ScorpionlordEntity;
import com.elneren.wukong.boss.scorpionlord.ScorpionlordMoves;
import com.mojang.blaze3d.vertex.PoseStack;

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

/**
 * 蝎尾狮王渲染：基础贴图 + 分层发光。
 *
 * <h3>光效分层（每层为独立贴图，复用同一份模型叠渲染）</h3>
 * <ol>
 *   <li>{@link #EYES} 眼睛：常驻微亮，缓慢呼吸</li>
 *   <li>{@link #CLAW_GLOW} 钳：强度由当前动作决定，带闪烁</li>
 *   <li>{@link #TAIL_GLOW} 尾：强度由当前动作决定，带闪烁</li>
 * </ol>
 *
 * @see ScorpionlordModel
 */
public class ScorpionlordRenderer extends MobRenderer<ScorpionlordEntity, ScorpionlordModel> {

    /** 渲染缩放 */
    public static final float SCALE = 1.65f;

    private static final ResourceLocation TEXTURE = tex("scorpionlord");
    /** 自发光层 RenderType */
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    private static final RenderType CLAW_GLOW = RenderType.m_110488_(tex("claw_glow"));
    private static final RenderType TAIL_GLOW = RenderType.m_110488_(tex("tail_glow"));

    public ScorpionlordRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius, 2.0.
        super(ctx, new ScorpionlordModel(ctx.m_174023_(ScorpionlordModel.LAYER)), 2.0f);
        m_115326_(new GlowLayer(this));
    }

    /**
     * Also used by the poison renderer; maps a name to a PNG in the mod's scorpionlord entity
     * texture folder.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/scorpionlord/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(ScorpionlordEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(ScorpionlordEntity entity, Frustum frustum, double x, double y, double z) {
        // 潜入地下时不渲染
        if (entity.isUnderground()) {
            return false;
        }
        return super.m_5523_(entity, frustum, x, y, z);
    }

    /** 按 {@link #SCALE} 整体缩放 */
    @Override
    protected void m_7546_(ScorpionlordEntity entity, PoseStack poseStack, float partialTickTime) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(ScorpionlordEntity entity) {
        // 死亡倒地的翻转角度
        return 90f;
    }

    /**
     * 光效层：每张贴图一个 RenderType 与强度公式，同一份模型几何以全亮再渲一遍。
     */
    private static class GlowLayer extends RenderLayer<ScorpionlordEntity, ScorpionlordModel> {

        GlowLayer(RenderLayerParent<ScorpionlordEntity, ScorpionlordModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light,
                ScorpionlordEntity entity, float limbSwing, float limbSwingAmount, float partialTick,
                float ageInTicks, float netHeadYaw, float headPitch) {
            // 死亡过程中在 20 tick 内渐隐
            float fade = entity.f_20919_ > 0
                    ? Math.max(0f, 1f - entity.f_20919_ / 20.0f)
                    : 1f;
            // 眼睛：轻微呼吸
            float eyesPulse = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.3f);
            float eyes = eyesPulse * fade;
            this.m_117386_().m_7695_(poseStack,
                    buffer.m_6299_(EYES), 15728880, OverlayTexture.f_118083_, eyes, eyes, eyes, 1f);

            // 钳与尾的亮度按当前动作与动作进度查 ScorpionlordMoves
            int action = entity.getAction();
            float actionAge = entity.actionAge(partialTick);
            float clawBright = ScorpionlordMoves.clawGlow(action, actionAge) * fade;
            // Below 0.01 the claw pass is skipped entirely, so actions without claw glow cost no
            // extra draw.
            if (clawBright > 0.01f) {
                // 叠加闪烁
                float flicker = clawBright * (0.88f + 0.12f * Mth.m_14031_(ageInTicks * 1.3f));
                this.m_117386_().m_7695_(poseStack,
                        buffer.m_6299_(CLAW_GLOW), 15728880,
                        OverlayTexture.f_118083_, flicker, flicker, flicker, 1f);
            }
            float tailBright = ScorpionlordMoves.tailGlow(action, actionAge) * fade;
            if (tailBright > 0.01f) {
                // Tail flicker is slower and deeper, running from 70% to 100% at 0.9 rad per tick.
                float flicker = tailBright * (0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.9f));
                this.m_117386_().m_7695_(poseStack,
                        buffer.m_6299_(TAIL_GLOW), 15728880,
                        OverlayTexture.f_118083_, flicker, flicker, flicker, 1f);
            }
        }
    }
}
