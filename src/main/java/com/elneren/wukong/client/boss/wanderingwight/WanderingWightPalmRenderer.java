package com.elneren.wukong.client.boss.wanderingwight;

import com.elneren.wukong.boss.wanderingwight.WanderingWightPalmEntity;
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The palm projectile, rendered as a camera-facing hand card in four layers:
 * a wide glow, a halo, the translucent hand itself and a bright shine on top.
 * Scales in over the first 3 ticks and fades out between ticks 13 and 17 of
 * {@link WanderingWightPalmEntity#age()}.
 */
public class WanderingWightPalmRenderer extends EntityRenderer<WanderingWightPalmEntity> {

    private static final ResourceLocation PALM =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/wandering_wight/palm.png");
    private static final ResourceLocation PALM_ADD =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/wandering_wight/palm_add.png");
    private static final ResourceLocation GLOW_ADD =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/wandering_wight/glow_add.png");

    public WanderingWightPalmRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(WanderingWightPalmEntity palm, float yaw, float partial,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        // Adds the partial tick so scale and fade move smoothly between ticks.
        float age = palm.age() + partial;
        // The floor of 0.3 keeps the card visible at spawn: age 0 gives 1.08 wide, age 1.5 gives
        // 1.8, and full 3.6 from age 3.
        float grow = Mth.m_14036_(age / 3f, 0.3f, 1f);          // opens over 3 t
        // Full until age 13, half at 15, gone at 17 and after.
        float fade = Mth.m_14036_((17f - age) / 4f, 0f, 1f);    // closes over last 4 t
        float size = 3.6f * grow;                               // hand-scale, ~3.6 wide

        pose.m_85836_();
        // Face the camera, turning about the card's centre.
        pose.m_252880_(0f, size * 0.5f, 0f);
        pose.m_252781_(this.f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252436_.m_252977_(180f));
        pose.m_252880_(0f, -size * 0.5f, 0f);

        // Flicker stays between 0.84 and 1.0 and applies only to the glow and shine.
        float flick = 0.92f + 0.08f * Mth.m_14031_(age * 2.3f);

        // 1) Wide outer glow, pushed slightly behind the hand.
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110488_(GLOW_ADD));
        // Layers 1, 2 and 4 fade by scaling their colour with alpha fixed at 0xFF; only the body
        // layer fades through alpha.
        hand(pose, glow, size * 1.9f, size * 0.5f, 0.30f,
                (int) (200 * fade * flick), (int) (130 * fade * flick), (int) (30 * fade * flick), 0xFF);

        // 2) Warm halo just past the hand.
        VertexConsumer mid = buffers.m_6299_(RenderType.m_110488_(PALM_ADD));
        hand(pose, mid, size * 1.3f, size * 0.5f, 0.6f, (int) (180 * fade), (int) (110 * fade), (int) (20 * fade), 0xFF);

        // 3) The hand body, translucent.
        VertexConsumer body = buffers.m_6299_(RenderType.m_234338_(PALM));
        // The body keeps full colour and fades only through alpha, topping out at 220 so it never
        // draws fully opaque.
        hand(pose, body, size, size * 0.5f, 0f, 255, 240, 190, (int) (220 * fade));

        // 4) Bright shine just in front of the hand.
        VertexConsumer core = buffers.m_6299_(RenderType.m_110488_(PALM_ADD));
        hand(pose, core, size, size * 0.5f, -0.03f, (int) (255 * fade * flick), (int) (215 * fade * flick), (int) (120 * fade * flick), 0xFF);

        // Pop must balance the push above so the super call sees the pose unchanged.
        pose.m_85849_();
        super.m_7392_(palm, yaw, partial, pose, buffers, light);
    }

    /** A double-sided square card at full brightness (front + back faces). */
    private static void hand(PoseStack pose, VertexConsumer buf, float size, float yMid, float zOff,
                             int r, int g, int b, int a) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f n = last.m_252943_();
        float h = size * 0.5f;
        float y0 = yMid - h, y1 = yMid + h;
        // Every vertex uses this fixed packed light, so the card ignores the light value passed to
        // m_7392_.
        int full = 0x00F000F0;
        // Front face
        vertex(buf, m, n, h, y0, -zOff, 0f, 1f, r, g, b, a, full, -1f);
        vertex(buf, m, n, -h, y0, -zOff, 1f, 1f, r, g, b, a, full, -1f);
        vertex(buf, m, n, -h, y1, -zOff, 1f, 0f, r, g, b, a, full, -1f);
        vertex(buf, m, n, h, y1, -zOff, 0f, 0f, r, g, b, a, full, -1f);
        // Back face, reverse winding
        vertex(buf, m, n, -h, y0, -zOff, 1f, 1f, r, g, b, a, full, 1f);
        vertex(buf, m, n, h, y0, -zOff, 0f, 1f, r, g, b, a, full, 1f);
        vertex(buf, m, n, h, y1, -zOff, 0f, 0f, r, g, b, a, full, 1f);
        vertex(buf, m, n, -h, y1, -zOff, 1f, 0f, r, g, b, a, full, 1f);
    }

    /** One vertex of the card, with its normal along z. */
    private static void vertex(VertexConsumer buf, Matrix4f m, Matrix3f n, float x, float y, float z,
                               float u, float v, int r, int g, int b, int a, int light, float normalZ) {
        buf.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0f, 0f, normalZ)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(WanderingWightPalmEntity palm) {
        return PALM;
    }
}
