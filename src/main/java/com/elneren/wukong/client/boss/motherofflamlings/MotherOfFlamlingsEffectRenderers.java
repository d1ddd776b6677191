/*
 * Draws the fireball and scorch-spot entities as textured quads built in code. quad sends four
 * vertices, given in local space, through the current pose matrices. billboard pushes the pose
 * stack, turns toward the camera, applies a roll, draws a square centred on the origin and pops.
 * The fireball renderer stacks three spinning billboards at half the entity's height. The spot
 * renderer lays a flat scorch quad and then a slowly turning glow quad just above it, in a
 * different render type.
 */
package com.elneren.wukong.client.boss.motherofflamlings;

import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsFireballEntity;
import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsSpotEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

// 法灵之母招式的实体外观——由代码生成的贴图四边形渲染，不建模型。
public final class MotherOfFlamlingsEffectRenderers {

    static final ResourceLocation FIREBALL = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/mother_of_flamlings/fireball.png");
    static final ResourceLocation SPOT = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/mother_of_flamlings/spot.png");

    // 四个角依次对应 UV (0,1)、(1,1)、(1,0)、(0,0)。
    static void quad(VertexConsumer vc, PoseStack.Pose pose,
                     Vec3 bl, Vec3 br, Vec3 tr, Vec3 tl,
                     int light, int rgb, int alpha) {
        // Both matrices are read once, so all four corners share one transform. The normal is a
        // fixed local (0, 1, 0) for every vertex.
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        vertex(vc, matrix, normal, bl, 0.0F, 1.0F, light, rgb, alpha);
        vertex(vc, matrix, normal, br, 1.0F, 1.0F, light, rgb, alpha);
        vertex(vc, matrix, normal, tr, 1.0F, 0.0F, light, rgb, alpha);
        vertex(vc, matrix, normal, tl, 0.0F, 0.0F, light, rgb, alpha);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, Vec3 p,
                               float u, float v, int light, int rgb, int alpha) {
        // rgb is one grey level written to all three colour channels, so 0xFF keeps the texture
        // colour and smaller values darken it.
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(rgb, rgb, rgb, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    // 摄像机正对的广告牌四边形。
    static void billboard(Quaternionf camera, PoseStack poseStack, VertexConsumer vc,
                          float size, float roll, int light, int rgb, int alpha) {
        // The push/pop pair keeps the camera and roll rotations local, so each fireball layer
        // starts from the same base pose.
        poseStack.m_85836_();
        poseStack.m_252781_(camera);
        // Roll is applied after the camera rotation, so it turns the quad relative to its
        // camera-facing orientation.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        // h is half the side, so size 2.0 puts the corners at plus or minus 1.0.
        double h = size * 0.5D;
        quad(vc, poseStack.m_85850_(),
                new Vec3(-h, -h, 0.0D), new Vec3(h, -h, 0.0D),
                new Vec3(h, h, 0.0D), new Vec3(-h, h, 0.0D),
                light, rgb, alpha);
        poseStack.m_85849_();
    }

    public static class FireballRenderer extends EntityRenderer<MotherOfFlamlingsFireballEntity> {
        public FireballRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(MotherOfFlamlingsFireballEntity ball, float yaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            // Adding partialTick lets spin and flicker advance smoothly between ticks.
            float age = ball.f_19797_ + partialTick;
            float size = ball.size();
            Quaternionf camera = this.f_114476_.m_253208_();
            poseStack.m_85836_();
            // The layers are centred at half the entity's height, not at its feet.
            poseStack.m_85837_(0.0D, ball.m_20206_() * 0.5D, 0.0D);

            var fire = buffers.m_6299_(RenderType.m_234338_(FIREBALL));
            // 每个火球由三层广告牌叠成：外层宽大半透明，中层实心，里层反向旋转。
            billboard(camera, poseStack, fire, size * 1.8F * (1.0F + 0.06F * Mth.m_14031_(age * 1.3F)),
                    age * 9.0F, 0xF000F0, 0xFF, 0x6E); // outer: soft envelope flame
            billboard(camera, poseStack, fire, size * 1.15F, -age * 14.0F,
                    0xF000F0, 0xFF, 0xFF);             // middle: solid tongues
            billboard(camera, poseStack, fire, size * 0.85F, age * 21.0F,
                    0xF000F0, 0xFF, 0xE6);             // core: white-hot, counter-spinning
            poseStack.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(MotherOfFlamlingsFireballEntity ball) {
            return FIREBALL;
        }
    }

    public static class SpotRenderer extends EntityRenderer<MotherOfFlamlingsSpotEntity> {
        public SpotRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(MotherOfFlamlingsSpotEntity spot, float yaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            float amount = spot.amount(partialTick);
            // Below 0.01 nothing is drawn and the pose stack is never pushed.
            if (amount <= 0.01F) {
                return;
            }
            float age = spot.f_19797_ + partialTick;
            // 焦黑烫印：半径随 amount 展开；沸斑脉动更快。
            double r = spot.radius() * (0.4D + 0.6D * Math.min(1.0F, amount * 1.4F));
            int alpha = (int) (255.0F * Mth.m_14036_(amount * 1.3F, 0.0F, 1.0F));
            // A boiling spot feeds age into the pulse at 0.5 per tick instead of 0.15, about 3.3
            // times faster. The pulse then scales the scorch grey.
            float pulse = 0.85F + 0.15F * Mth.m_14031_(age * (spot.isBoiling() ? 0.5F : 0.15F));
            int grey = (int) (255.0F * pulse);
            poseStack.m_85836_();
            // The scorch sits 0.03 above the entity and the glow a further 0.02, so the two quads
            // lie at separate heights.
            poseStack.m_85837_(0.0D, 0.03D, 0.0D);
            // The scorch turns by spot.m_146908_(). The glow adds its own age * 0.6 turn on top of
            // that.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(spot.m_146908_()));

            // 焦黑底（半透明）
            quad(buffers.m_6299_(RenderType.m_234338_(SPOT)), poseStack.m_85850_(),
                    new Vec3(-r, 0.0D, r), new Vec3(r, 0.0D, r),
                    new Vec3(r, 0.0D, -r), new Vec3(-r, 0.0D, -r), 0xF000F0, grey, alpha);
            // 余热（发光层，沸斑更亮）
            poseStack.m_85837_(0.0D, 0.02D, 0.0D);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 0.6F));
            double g = r * 0.9D;
            // Heat is used as the grey level at full alpha, so glow brightness, not opacity,
            // follows amount. For example, boiling with pulse 1 and amount 0.5 gives 60.
            int heat = (int) ((spot.isBoiling() ? 120 : 60) * pulse * amount);
            quad(buffers.m_6299_(RenderType.m_110488_(SPOT)), poseStack.m_85850_(),
                    new Vec3(-g, 0.0D, g), new Vec3(g, 0.0D, g),
                    new Vec3(g, 0.0D, -g), new Vec3(-g, 0.0D, -g), 0xF000F0, heat, 0xFF);
            // This single pop also undoes the glow layer's extra lift and turn.
            poseStack.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(MotherOfFlamlingsSpotEntity spot) {
            return SPOT;
        }
    }

    private MotherOfFlamlingsEffectRenderers() {
    }
}
