package com.elneren.wukong.client.boss.apramanabat;

import com.elneren.wukong.boss.apramanabat.ApramanaBatIceEntity;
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

/** Ice crystal cluster: a ring of leaning four-sided prisms tapering to a
 *  needle tip, textured with vanilla ice and grown in over the first ticks. */
public class ApramanaBatIceRenderer extends EntityRenderer<ApramanaBatIceEntity> {

    private static final ResourceLocation ICE = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/block/ice.png");
    private static final RenderType TYPE = RenderType.m_110473_(ICE);

    // Per-crystal: azimuth, lean degrees, height factor, width factor.
    private static final float[][] CRYSTALS = {
            {0f, 18f, 1.55f, 0.42f}, {50f, 26f, 1.05f, 0.32f},
            {95f, 15f, 1.7f, 0.45f}, {140f, 30f, 0.9f, 0.3f},
            {185f, 20f, 1.45f, 0.4f}, {230f, 28f, 1.0f, 0.3f},
            {275f, 14f, 1.75f, 0.46f}, {320f, 24f, 1.15f, 0.34f},
            {20f, 40f, 0.7f, 0.28f}, {200f, 42f, 0.75f, 0.28f},
    };

    public ApramanaBatIceRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(ApramanaBatIceEntity entity, float yaw, float partialTick,
                      PoseStack pose, MultiBufferSource buffer, int light) {
        final float age = entity.f_19797_ + partialTick;
        // The cluster grows in over the first 3 ticks with smoothstep. Example: age 1.5 gives grow
        // 0.5 and g 0.5.
        final float grow = Mth.m_14036_(age / 3f, 0f, 1f);
        final float g = grow * grow * (3f - 2f * grow);
        // Nothing is drawn until the growth is visible.
        if (g <= 0.01f) {
            return;
        }
        // Size is floored at 0.5, so a zero or tiny size still draws a cluster.
        final float size = Math.max(0.5f, entity.size());
        final VertexConsumer vc = buffer.m_6299_(TYPE);
        // The packed light is floored as one int, not per channel.
        final int brightLight = Math.max(light, 0x00A000A0);
        for (float[] c : CRYSTALS) {
            // Push and pop per crystal, so rotations and offsets never carry over to the next
            // crystal.
            pose.m_85836_();
            // Turn to the crystal's azimuth, step out to a ring of radius size*0.42, then lean
            // about the local X axis.
            pose.m_252781_(Axis.f_252436_.m_252977_(c[0]));
            pose.m_85837_(0D, 0D, size * 0.42D);
            pose.m_252781_(Axis.f_252529_.m_252977_(c[1]));
            // Only height follows the growth factor; width is full from the first visible frame.
            final float h = c[2] * size * g;
            final float w = c[3] * size;
            prism(pose, vc, w, h, brightLight);
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
    }

    /** Four-sided prism: each face runs from the base edge to a narrower
     *  shoulder, then tapers to a needle tip. */
    private static void prism(PoseStack pose, VertexConsumer vc, float w, float h, int light) {
        final Matrix4f mat = pose.m_85850_().m_252922_();
        final Matrix3f nrm = pose.m_85850_().m_252943_();
        final float hw = w * 0.5f;
        // Faces narrow to 85% of the base at 78% of the height, then meet at the tip.
        final float shoulder = h * 0.78f;
        // Base square corners; each face is a quad (base edge -> shoulder ->
        // top needle), outward per face for correct lighting.
        final float[][] base = {{-hw, -hw}, {hw, -hw}, {hw, hw}, {-hw, hw}};
        for (int f = 0; f < 4; f++) {
            final float[] a = base[f];
            final float[] b = base[(f + 1) % 4];
            float nx = (a[0] + b[0]) * 0.5f;
            float nz = (a[1] + b[1]) * 0.5f;
            // The edge midpoints lie hw from the centre, so len is nonzero while w is positive.
            final float len = Mth.m_14116_(nx * nx + nz * nz);
            nx /= len;
            nz /= len;
            // Face A: base edge to shoulder ring.
            v(vc, mat, nrm, a[0], 0f, a[1], 0f, 1f, nx, nz, light, 0.72f);
            v(vc, mat, nrm, b[0], 0f, b[1], 1f, 1f, nx, nz, light, 0.72f);
            v(vc, mat, nrm, b[0] * 0.85f, shoulder, b[1] * 0.85f, 1f, 0.2f, nx, nz, light, 0.82f);
            v(vc, mat, nrm, a[0] * 0.85f, shoulder, a[1] * 0.85f, 0f, 0.2f, nx, nz, light, 0.82f);
            // Face B: shoulder ring to the needle tip.
            v(vc, mat, nrm, a[0] * 0.85f, shoulder, a[1] * 0.85f, 0f, 0.2f, nx, nz, light, 0.85f);
            v(vc, mat, nrm, b[0] * 0.85f, shoulder, b[1] * 0.85f, 1f, 0.2f, nx, nz, light, 0.85f);
            v(vc, mat, nrm, 0f, h, 0f, 0.5f, 0f, nx, nz, light, 0.92f);
            // Degenerate duplicate keeps the quad count at four vertices.
            v(vc, mat, nrm, 0f, h, 0f, 0.5f, 0f, nx, nz, light, 0.92f);
        }
    }

    private static void v(VertexConsumer vc, Matrix4f mat, Matrix3f nrm, float x, float y, float z,
                          float u, float vT, float nx, float ny, int light, float alpha) {
        // The last normal argument is used as z; the normal's y is fixed at 0.3 for every vertex.
        vc.m_252986_(mat, x, y, z).m_85950_(0.82f, 0.93f, 1f, alpha)
                .m_7421_(u, vT).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(nrm, nx, 0.3f, ny).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(ApramanaBatIceEntity entity) {
        return ICE;
    }
}
