/*
 * Draws a wave entity as a flat, tinted crescent with no model. Each frame the renderer works out
 * a grow-in scale and a late fade from the entity's age plus the partial tick, orients the pose,
 * and then emits two crescent layers whose colors depend on the wave's style. crescent builds an
 * 18-quad strip along an arc, point places each outer and inner edge vertex, and vertex writes one
 * vertex with constant light into the buffer.
 */
package com.elneren.wukong.client.boss.tigervanguard;

import com.elneren.wukong.boss.tigervanguard.TigerVanguardWaveEntity;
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

public class TigerVanguardWaveRenderer extends EntityRenderer<TigerVanguardWaveEntity> {
   private static final ResourceLocation WAVE = TigerVanguardRenderer.tex("wave");
   private static final int SEGMENTS = 18;

   public TigerVanguardWaveRenderer(EntityRendererProvider.Context ctx) {
      super(ctx);
      this.f_114477_ = 0.0F;
   }

   public void m_7392_(TigerVanguardWaveEntity wave, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
      // The scale starts at 0.45 and reaches 1 by age 3. The fade stays at 1 until age 16 and then
      // falls linearly, so age 18.5 gives 0.5 and age 21 gives 0.
      float age = (float)wave.age() + pt;
      float grow = Mth.m_14036_(age / 3.0F, 0.45F, 1.0F);
      float fade = Mth.m_14036_((float)(21 - age) / 5.0F, 0.0F, 1.0F);
      // With size 2 and full growth this gives 4.2 * 2 * 0.5 = 4.2.
      float radius = 4.2F * wave.size() * 0.5F * grow;
      boolean pale = wave.style() == 1;
      pose.m_85836_();
      pose.m_252880_(0.0F, 0.25F, 0.0F);
      // Two rotations orient the crescent: first by the negated m_146908_ value, then by the
      // wave's tilt.
      pose.m_252781_(Axis.f_252436_.m_252977_(-wave.m_146908_()));
      pose.m_252781_(Axis.f_252403_.m_252977_(wave.tilt()));
      // Style 1 draws a near-white layer that fades through alpha, plus a slightly larger layer
      // set 0.12 back that fades by scaling its color while alpha stays 255. Any other style draws
      // a dark red layer and a brighter, slightly smaller one 0.05 ahead.
      if (pale) {
         crescent(pose, buffer.m_6299_(RenderType.m_110473_(WAVE)), radius, 0.0F, 255, 238, 238, (int)(210.0F * fade));
         crescent(pose, buffer.m_6299_(RenderType.m_110488_(WAVE)), radius * 1.06F, -0.12F, (int)(170.0F * fade), (int)(120.0F * fade), (int)(130.0F * fade), 255);
      } else {
         crescent(pose, buffer.m_6299_(RenderType.m_110473_(WAVE)), radius, 0.0F, 112, 4, 10, (int)(245.0F * fade));
         crescent(pose, buffer.m_6299_(RenderType.m_110473_(WAVE)), radius * 0.985F, 0.05F, 200, 22, 28, (int)(120.0F * fade));
      }

      pose.m_85849_();
      super.m_7392_(wave, yaw, pt, pose, buffer, light);
   }

   private static void crescent(PoseStack pose, VertexConsumer vc, float radius, float ahead, int r, int g, int b, int a) {
      PoseStack.Pose e = pose.m_85850_();
      Matrix4f pm = e.m_252922_();
      Matrix3f nm = e.m_252943_();
      // Full-bright packed lightmap value
      int light = 15728880;
      int n = 18;
      // The arc spans plus or minus 72 degrees, which is 0.8 of a right angle on each side. At the
      // middle, the inner edge sits half a radius in from the outer edge.
      float span = 1.5707964F * 0.8F;
      float thick = radius * 0.5F;
      float bow = radius * 0.45F;

      // Each step emits one quad. The outer edge is at v=0 and the inner edge at v=1, with u
      // running from 0 to 1 along the arc.
      for(int i = 0; i < n; ++i) {
         float t0 = (float)i / (float)n;
         float t1 = (float)(i + 1) / (float)n;
         float[] o0 = point(t0, span, radius, bow, ahead, 0.0F);
         float[] o1 = point(t1, span, radius, bow, ahead, 0.0F);
         float[] n0 = point(t0, span, radius, bow, ahead, thick);
         float[] n1 = point(t1, span, radius, bow, ahead, thick);
         vertex(vc, pm, nm, o0, t0, 0.0F, r, g, b, a, light);
         vertex(vc, pm, nm, o1, t1, 0.0F, r, g, b, a, light);
         vertex(vc, pm, nm, n1, t1, 1.0F, r, g, b, a, light);
         vertex(vc, pm, nm, n0, t0, 1.0F, r, g, b, a, light);
      }

   }

   // Point on the crescent arc; "in" pulls the inner edge inward, tapering toward the tips.
   private static float[] point(float t, float span, float radius, float bow, float ahead, float in) {
      // At t=0.5 the angle is 0, so the cosine is 1 and sink equals in, the full thickness. At t=0
      // or t=1 the cosine equals cos(span), so sink is 0 and the two edges meet at the tips.
      float ang = (t * 2.0F - 1.0F) * span;
      float ca = Mth.m_14089_(ang);
      float sink = in * (float)Math.sqrt((double)Math.max(0.0F, (ca - Mth.m_14089_(span)) / (1.0F - Mth.m_14089_(span))));
      float rr = radius - sink;
      float x = Mth.m_14031_(ang) * rr;
      float y = ca * rr * 0.8F;
      // The middle bows forward by bow, while the inner edge is pulled back by 0.6 of its sink.
      float z = ahead + bow * ca - sink * 0.6F;
      return new float[]{x, y, z};
   }

   private static void vertex(VertexConsumer vc, Matrix4f pm, Matrix3f nm, float[] p, float u, float v, int r, int g, int b, int a, int light) {
      // Every vertex gets a +Z normal passed with the matrix nm, because the crescent lies flat in
      // its local plane.
      vc.m_252986_(pm, p[0], p[1], p[2]).m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nm, 0.0F, 0.0F, 1.0F).m_5752_();
   }

   public ResourceLocation m_5478_(TigerVanguardWaveEntity e) {
      return WAVE;
   }
}
