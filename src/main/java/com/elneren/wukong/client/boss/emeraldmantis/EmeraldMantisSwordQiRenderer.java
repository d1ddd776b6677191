/*
 * Draws a sword-qi entity as three stacked, vertex-colored crescent blades turned to the entity's
 * yaw. The render method works out a fade-out and a grow-in factor from the entity's age. It then
 * calls crescent once per layer, which cuts a 150-degree arc into slices and hands each slice's
 * faces to quad. Two faint, wide layers go to one buffer and a denser, narrower core goes to a
 * second buffer. No texture coordinates are emitted, so every face is a flat color with alpha.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisSwordQiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class EmeraldMantisSwordQiRenderer extends EntityRenderer<EmeraldMantisSwordQiEntity> {

    /**
     * Colors are packed 0xRRGGBB and unpacked to 0..1 floats in crescent: GLOW gives red 1.0,
     * green 42/255 ≈ 0.16 and blue 36/255 ≈ 0.14.
     */
    private static final int GLOW = 0xFF2A24;
    private static final int CORE = 0xB00C10;
    private static final int EDGE = 0xFFC8B8;

    public EmeraldMantisSwordQiRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(EmeraldMantisSwordQiEntity qi, float yaw, float partialTick, PoseStack poseStack,
                           MultiBufferSource buffers, int light) {
        float age = qi.age(partialTick);
        // Opacity stays full until age 0.75, then drops linearly over the last quarter: age 0.875
        // gives (1 - 0.875) / 0.25 = 0.5.
        float fade = age < 0.75F ? 1.0F : (1.0F - age) / 0.25F;
        // The radius scales up over the first 3 ticks and then holds: at 1.5 ticks grow is 0.5,
        // and from 3 ticks on it stays 1.
        float grow = Math.min(1.0F, (qi.f_19797_ + partialTick) / 3.0F);

        poseStack.m_85836_();
        // Negating the yaw turns the shape about the vertical axis. The push above and the pop at
        // the end keep this rotation off later draws.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-qi.m_146908_()));

        Matrix4f m = poseStack.m_85850_().m_252922_();

        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        // Both halo layers share the first buffer at alpha 0.45 and 0.50, while the core below
        // gets 0.85, all scaled by the same fade.
        crescent(m, glow, 1.5F * grow, 0.55F, 1.5F, GLOW, 0.45F * fade);
        crescent(m, glow, 1.35F * grow, 0.30F, 1.25F, EDGE, 0.50F * fade);

        VertexConsumer core = buffers.m_6299_(RenderType.m_269166_());
        crescent(m, core, 1.4F * grow, 0.18F, 1.1F, CORE, 0.85F * fade);

        poseStack.m_85849_();
    }

    private static void crescent(Matrix4f m, VertexConsumer consumer,
                                 float radius, float thick, float height, int color, float alpha) {
        float red = (color >> 16 & 255) / 255.0F;
        float green = (color >> 8 & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        // 150 degrees in 14 slices is about 10.7 degrees per slice.
        int segments = 14;
        double span = Math.toRadians(150.0D);
        for (int i = 0; i < segments; i++) {
            double fa = i / (double) segments;
            double fb = (i + 1) / (double) segments;
            double a = -span / 2.0D + span * fa;
            double b = -span / 2.0D + span * fb;
            // Thickness and height follow sin(pi * fraction). Both tips therefore have zero
            // thickness and 0.35 of full height, and the middle reaches full thickness and full
            // height.
            float ta = (float) (thick * Math.sin(Math.PI * fa));
            float tb = (float) (thick * Math.sin(Math.PI * fb));
            float ha = (float) (height * (0.35D + 0.65D * Math.sin(Math.PI * fa)));
            float hb = (float) (height * (0.35D + 0.65D * Math.sin(Math.PI * fb)));

            float ax = (float) (Math.sin(a) * radius);
            // Shifting z back by 0.6 radius moves the arc's center behind the origin. The middle
            // of the blade then sits 0.4 radius ahead, and the tips sit at cos(75°) - 0.6 ≈ -0.34
            // radius.
            float az = (float) (Math.cos(a) * radius - radius * 0.6D);
            float bx = (float) (Math.sin(b) * radius);
            float bz = (float) (Math.cos(b) * radius - radius * 0.6D);
            float aix = (float) (Math.sin(a) * (radius - ta));
            float aiz = (float) (Math.cos(a) * (radius - ta) - radius * 0.6D);
            float bix = (float) (Math.sin(b) * (radius - tb));
            float biz = (float) (Math.cos(b) * (radius - tb) - radius * 0.6D);

            // Each slice gets three faces: the outer wall from y 0.05 up to the slice height, a
            // top face sloping from the inner edge at 0.8 height to the outer top, and the inner
            // wall. The two inner faces are dimmed to 0.8 and 0.7 of the alpha.
            quad(m, consumer, ax, 0.05F, az, bx, 0.05F, bz, bx, hb, bz, ax, ha, az, red, green, blue, alpha);
            quad(m, consumer, aix, ha * 0.8F, aiz, bix, hb * 0.8F, biz, bx, hb, bz, ax, ha, az, red, green, blue,
                    alpha * 0.8F);
            quad(m, consumer, aix, 0.05F, aiz, bix, 0.05F, biz, bix, hb * 0.8F, biz, aix, ha * 0.8F, aiz, red, green,
                    blue, alpha * 0.7F);
        }
    }

    private static void quad(Matrix4f m, VertexConsumer consumer,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float r, float g, float b, float a) {
        // The four corners are sent a second time in reverse order, which gives the face both
        // windings so it is drawn from either side.
        float[][] corners = {{x1, y1, z1}, {x2, y2, z2}, {x3, y3, z3}, {x4, y4, z4}, {x4, y4, z4}, {x3, y3, z3},
                {x2, y2, z2}, {x1, y1, z1}};
        for (float[] c : corners) {
            consumer.m_252986_(m, c[0], c[1], c[2]).m_85950_(r, g, b, a).m_5752_();
        }
    }

    @Override
    public ResourceLocation m_5478_(EmeraldMantisSwordQiEntity qi) {
        return TextureAtlas.f_118259_;
    }
}
