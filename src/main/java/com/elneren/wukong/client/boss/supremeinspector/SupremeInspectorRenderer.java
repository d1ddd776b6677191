/*
 * Renders the boss with SupremeInspectorModel, passing SCALE on all three axes to the pose before
 * drawing, then adds two layers. GlowLayer draws the palm light at hand_head and draws the model
 * again into the WHIP or WINGS buffers when the entity reports those states; WheelLayer draws fire
 * wheels at a foot or hand during actions that call for one. Both layers move into a part's space
 * through transformTo, bracketed so the pose is restored, and draw with the SupremeInspectorGlow
 * helpers.
 */
package com.elneren.wukong.client.boss.supremeinspector;

import com.elneren.wukong.boss.supremeinspector.SupremeInspectorEntity;
import com.elneren.wukong.boss.supremeinspector.SupremeInspectorMoves;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

public class SupremeInspectorRenderer extends MobRenderer<SupremeInspectorEntity, SupremeInspectorModel> {
    public static final float SCALE = 1.3f;

    /**
     * tex("whip") resolves to wukong:textures/entity/supreme_inspector/whip.png, and every texture
     * here lives under that folder.
     */
    private static final ResourceLocation TEXTURE = tex("inspector");

    // 发光层用的渲染类型：鞭子、翅膀（金色）与翅膀红核。
    private static final RenderType WHIP = RenderType.m_110488_(tex("whip"));
    private static final RenderType WINGS = RenderType.m_110488_(tex("wings"));
    /**
     * WINGS and WINGS_RED share the wings texture but come from different render type factories,
     * so the red wing state draws the model twice over the same image.
     */
    private static final RenderType WINGS_RED = RenderType.m_234338_(tex("wings"));

    static ResourceLocation tex(String layer) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/supreme_inspector/" + layer + ".png");
    }

    public SupremeInspectorRenderer(EntityRendererProvider.Context context) {
        super(context, new SupremeInspectorModel(context.m_174023_(SupremeInspectorModel.LAYER)), 1f);
        m_115326_(new GlowLayer(this));      // 掌心光点、鞭子与翅膀发光
        m_115326_(new WheelLayer(this));     // 火轮
    }

    @Override
    public ResourceLocation m_5478_(SupremeInspectorEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(SupremeInspectorEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(SupremeInspectorEntity entity) {
        return 90f;
    }

    /**
     * 发光层：
     * 1) 掌心光点：三平面叠加的加性光晕 + 白核；
     * 2) 鞭子发光时整模型按鞭子贴图满亮叠画；
     * 3) 翅膀金色或红色发光。
     * 死亡时整体淡出。
     */
    private static class GlowLayer extends RenderLayer<SupremeInspectorEntity, SupremeInspectorModel> {
        GlowLayer(RenderLayerParent<SupremeInspectorEntity, SupremeInspectorModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, SupremeInspectorEntity boss,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // 死亡后 20 tick 内淡出。
            float alpha = boss.f_20919_ > 0 ? Math.max(0f, 1f - boss.f_20919_ / 20f) : 1f;
            // At f_20919_ of 5 alpha is 0.75; from 20 on it reaches 0 and the layer draws nothing.
            if (alpha <= 0f) return;
            SupremeInspectorModel model = m_117386_();
            palmLight(pose, buffers, boss, ageInTicks, alpha);
            if (boss.whipsGlow()) {
                // 鞭子闪烁发光。
                float b = (0.75f + 0.25f * Mth.m_14031_(ageInTicks * 1.7f) * Mth.m_14031_(ageInTicks * 0.63f)) * alpha;
                model.m_7695_(pose, buffers.m_6299_(WHIP), 15728880, OverlayTexture.f_118083_, b, b, b, 1f);
            }
            // Gold is checked first, so when both wingsGold and wingsRed hold, only gold is drawn.
            if (boss.wingsGold()) {
                // 金色翅膀：随动作时长渐亮。
                float w = Mth.m_14036_(boss.actionAge(partialTick) / 6f, 0f, 1f) * alpha;
                // Brightness ramps over 6 ticks of action age, so at 3 ticks the color is (0.475,
                // 0.35, 0.11).
                model.m_7695_(pose, buffers.m_6299_(WINGS), 15728880, OverlayTexture.f_118083_,
                        0.95f * w, 0.7f * w, 0.22f * w, 1f);
            } else if (boss.wingsRed()) {
                // 红色翅膀：红核常亮，外层橙红轻微脉冲。
                float p = 0.85f + 0.10f * Mth.m_14031_(ageInTicks * 0.5f);
                model.m_7695_(pose, buffers.m_6299_(WINGS_RED), 15728880, OverlayTexture.f_118083_,
                        0.72f, 0.07f, 0.03f, 0.88f * alpha);
                model.m_7695_(pose, buffers.m_6299_(WINGS), 15728880, OverlayTexture.f_118083_,
                        0.95f * p * alpha, 0.30f * p * alpha, 0.05f * p * alpha, 1f);
            }
        }

        /** 掌心光点：白核 + 冷色外晕，三个正交平面各画一层。 */
        private void palmLight(PoseStack pose, MultiBufferSource buffers, SupremeInspectorEntity boss, float age, float alpha) {
            // The matching calls at the start and end keep the hand_head transform from leaking
            // into the whip and wing draws that follow on the same pose.
            pose.m_85836_();
            m_117386_().transformTo(pose, "hand_head");
            Matrix4f mat = pose.m_85850_().m_252922_();
            // 光点中心在掌面略偏 -Z 处。
            Vec3 c = new Vec3(0, -0.15, -0.109375);
            // 二阶段脉冲加快、光晕变大。
            float p2 = boss.isPhaseTwo() ? 1f : 0f;
            // k runs 0.6 to 1.0 times alpha, and phase two raises the pulse speed from 0.25 to
            // 0.45; r0 is 0.16 or 0.21, then scaled by 0.9 + 0.1k, giving 0.21 at full pulse in
            // phase two.
            float k = (0.8f + 0.2f * Mth.m_14031_(age * (0.25f + 0.20f * p2))) * alpha;
            double r0 = 0.16 + 0.05 * p2;
            r0 *= 0.9 + 0.1 * k;
            VertexConsumer glow = buffers.m_6299_(SupremeInspectorGlow.GLOW);
            // 外晕：跨三个正交平面，从各个角度看都是圆。
            Vec3[][] masks = {{new Vec3(1, 0, 0), new Vec3(0, 1, 0)},
                    {new Vec3(0, 0, 1), new Vec3(0, 1, 0)},
                    {new Vec3(1, 0, 0), new Vec3(0, 0, 1)}};
            for (Vec3[] m : masks) {
                disc(mat, glow, c, m[0], m[1], r0, 0xD8E6FF, 0.55f * k);   // 冷晕（加性）
                disc(mat, glow, c, m[0], m[1], r0 * 0.45, 0xffffff, 0.80f * k);
            }
            // 核：白色加性中心。
            VertexConsumer core = buffers.m_6299_(SupremeInspectorGlow.CORE);
            // The core discs keep a fixed 0.035 radius and ignore the pulse, so only the death
            // fade changes them.
            for (Vec3[] m : masks) {
                disc(mat, core, c, m[0], m[1], 0.035, 0xffffff, 0.95f * alpha);
            }
            pose.m_85849_();
        }

        /** u–v 平面上的圆：中心 alpha a、外缘 alpha 0（加性扇）。 */
        private static void disc(Matrix4f mat, VertexConsumer out, Vec3 c, Vec3 u, Vec3 v,
                                 double r, int rgb, float a) {
            // Twelve 30° wedges; each quad puts two corners on the center, so it draws as a
            // triangle with alpha a at the center fading to 0 at the rim.
            int n = 12;
            for (int i = 0; i < n; i++) {
                double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
                Vec3 p0 = c.m_82549_(u.m_82490_(Math.cos(a0) * r)).m_82549_(v.m_82490_(Math.sin(a0) * r));
                Vec3 p1 = c.m_82549_(u.m_82490_(Math.cos(a1) * r)).m_82549_(v.m_82490_(Math.sin(a1) * r));
                SupremeInspectorGlow.quad(mat, out, c, c, p1, p0, rgb, a, a, 0f, 0f);
            }
        }
    }

    /**
     * 火轮层：动作需要时，在右脚（side 1）或左手处画旋转的火轮；死亡时不画。
     */
    private static class WheelLayer extends RenderLayer<SupremeInspectorEntity, SupremeInspectorModel> {
        WheelLayer(RenderLayerParent<SupremeInspectorEntity, SupremeInspectorModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, SupremeInspectorEntity boss,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            if (boss.f_20919_ > 0) return;
            float age = boss.actionAge(partialTick);
            int side = SupremeInspectorMoves.wheelAt(boss.getAction(), age);
            // wheelAt gives 0 for no wheel, 1 for the right foot, and any other value for the left
            // hand.
            if (side == 0) return;
            // 动作 25 的火轮在第 20 tick 起用 4 tick 长大。
            float swell = boss.getAction() == 25 ? Mth.m_14036_((age - 20f) / 4f, 0f, 1f) : 1f;
            pose.m_85836_();
            m_117386_().transformTo(pose, side == 1 ? "right_foot" : "left_hand");
            Matrix4f mat = pose.m_85850_().m_252922_();
            // 左手：掌前竖立在 x–y 平面；右脚：脚下在 y–z 平面。
            Vec3 c = side == 1 ? new Vec3(0, 0.06, -0.02) : new Vec3(0, 0.14, -0.10);
            Vec3 u = side == 1 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 v = side == 1 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            // For action 25 swell is 0 before tick 20, 0.5 at 22 and 1 from 24; it scales both the
            // radius, up to 0.55, and the wheel's alpha, so the wheel grows in from nothing.
            double r = 0.55 * swell;
            float spin = ageInTicks * 0.5f;
            // 外层火焰辉光。
            VertexConsumer fire = buffers.m_6299_(SupremeInspectorGlow.GLOW);
            // The wheel is drawn in two calls with identical arguments, one per buffer, so the
            // glow rim and flame tongues line up with the core.
            SupremeInspectorGlow.fireWheel(mat, fire, null, c, u, v, r, spin, ageInTicks, swell);
            // 内核轮缘与火舌。
            VertexConsumer ammo = buffers.m_6299_(SupremeInspectorGlow.CORE);
            SupremeInspectorGlow.fireWheel(mat, null, ammo, c, u, v, r, spin, ageInTicks, swell);
            pose.m_85849_();
        }
    }
}
