package com.elneren.wukong.client.boss.motherofstones;

import com.elneren.wukong.boss.motherofstones.MotherOfStonesShardEntity;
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
 * The Mother of Stones' shards: small spinning crystals, white or blue, drawn by hand.
 */
public class MotherOfStonesShardRenderer extends EntityRenderer<MotherOfStonesShardEntity> {

  private static final ResourceLocation WHITE = MotherOfStonesRenderer.tex("shard_white");
  private static final ResourceLocation BLUE = MotherOfStonesRenderer.tex("shard_blue");

  public MotherOfStonesShardRenderer(EntityRendererProvider.Context context) {
    super(context);
  }

  @Override
  public void m_7392_(MotherOfStonesShardEntity shard, float entityYaw, float partialTick, PoseStack poseStack,
                      MultiBufferSource buffers, int packedLight) {
    poseStack.m_85836_();
    poseStack.m_252781_(Axis.f_252436_.m_252977_(
        Mth.m_14179_(partialTick, shard.f_19859_, shard.m_146908_())));
    poseStack.m_252781_(Axis.f_252529_.m_252977_(
        -Mth.m_14179_(partialTick, shard.f_19860_, shard.m_146909_())));
    // Spin around the flight axis.
    poseStack.m_252781_(Axis.f_252403_.m_252977_((shard.f_19797_ + partialTick) * 25.0F));

    ResourceLocation texture = m_5478_(shard);
    // Two passes at full brightness, the second one slightly darker.
    crystal(poseStack, buffers.m_6299_(RenderType.m_110458_(texture)), 15728880, 1.0F);
    // Same geometry and texture again, with vertex grey 204 instead of 255.
    crystal(poseStack, buffers.m_6299_(RenderType.m_110488_(texture)), 15728880, 0.8F);

    poseStack.m_85849_();
    super.m_7392_(shard, entityYaw, partialTick, poseStack, buffers, packedLight);
  }

  /**
   * A crystal: four faces from a square waist to a long front point, and a short back point behind the waist.
   */
  private static void crystal(PoseStack poseStack, VertexConsumer consumer, int light, float bright) {
    Matrix4f m = poseStack.m_85850_().m_252922_();
    Matrix3f n = poseStack.m_85850_().m_252943_();
    // The waist is four points round the axis: (±r, 0) and (0, ±r).
    float[][] waist = {{0.1F, 0}, {0, 0.1F}, {-0.1F, 0}, {0, -0.1F}};
    float front = 0.42F;
    float back = -0.22F;
    // The waist sits at z = 0.06. The front point reaches 0.42 and the back point -0.22 along the
    // axis.
    float mid = 0.06F;
    // A bright of 1.0 gives 255, and 0.8 gives 204.
    int c = (int) (255 * bright);     // grey level of the vertex colour
    // Eight vertices per side, so 32 per call.
    for (int i = 0; i < 4; i++) {
      // a and b are neighbouring waist points. At i = 3 the pair wraps back to the first.
      float[] a = waist[i], b = waist[(i + 1) % 4];
      // The waist edge runs along v = 1 from u = 0 to 1. The front tip maps to (0.5, 0) and the
      // back tip to (0.5, 0.5).
      vertex(consumer, m, n, a[0], a[1], mid, 0, 1, c, light);
      vertex(consumer, m, n, b[0], b[1], mid, 1, 1, c, light);
      // The tip is given twice, so the four-vertex face closes as a triangle.
      vertex(consumer, m, n, 0, 0, front, 0.5F, 0, c, light);
      vertex(consumer, m, n, 0, 0, front, 0.5F, 0, c, light);
      // The same face in opposite winding, closed towards the back point.
      vertex(consumer, m, n, b[0], b[1], mid, 1, 1, c, light);
      vertex(consumer, m, n, a[0], a[1], mid, 0, 1, c, light);
      vertex(consumer, m, n, 0, 0, back, 0.5F, 0.5F, c, light);
      vertex(consumer, m, n, 0, 0, back, 0.5F, 0.5F, c, light);
    }
  }

  private static void vertex(VertexConsumer consumer, Matrix4f m, Matrix3f n,
                             float x, float y, float z, float u, float v, int c, int light) {
    consumer.m_252986_(m, x, y, z).m_6122_(c, c, c, 255).m_7421_(u, v)
        .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
  }

  @Override
  public ResourceLocation m_5478_(MotherOfStonesShardEntity shard) {
    return shard.isBlue() ? BLUE : WHITE;
  }
}
