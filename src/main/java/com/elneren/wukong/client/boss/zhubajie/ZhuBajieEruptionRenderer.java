/*
 * Draws an eruption in two stages timed by the entity's tick age and delay. Up to delay+2 ticks it
 * shows a warning: a dark ground disc and green glow ring growing toward the entity's radius, with
 * four tar bubbles swelling and shrinking. After that, unless kind is 1, a wobbling tar column
 * rises and sinks over 14 ticks while the disc and ring spread and fade. disc and ring are its own
 * flat-quad helpers. The blob, tarLump and vertex calls come from ZhuBajieArt.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieEruptionEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** Warning marker growing on the ground, then a tar column rising and
 *  sinking back. */
public class ZhuBajieEruptionRenderer extends EntityRenderer<ZhuBajieEruptionEntity> {

    public ZhuBajieEruptionRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ZhuBajieEruptionEntity entity) {
        return ZhuBajieArt.TAR;
    }

    @Override
    public boolean m_5523_(ZhuBajieEruptionEntity entity, Frustum frustum,
                            double x, double y, double z) {
        // Visibility comes only from the entity's own value passed to the frustum; the x, y, z
        // arguments are ignored.
        return frustum.m_113029_(entity.m_6921_());
    }

    @Override
    public void m_7392_(ZhuBajieEruptionEntity entity, float yaw, float partialTick,
                         PoseStack pose, MultiBufferSource buffers, int light) {
        // Partial tick smooths motion between game ticks.
        float age = entity.f_19797_ + partialTick;
        int delay = entity.delay();
        float r = entity.radius();

        // The warning lasts 2 ticks past delay, so the impact stage starts at t = 2/14 ≈ 0.14
        // rather than 0.
        if (age < delay + 2.0f) {
            // WARNING: a tar-colored ground circle growing toward full radius,
            // a pulsing glow ring, and rolling bubbles.
            float grow = Mth.m_14036_(age / Math.max(4.0f, delay * 0.6f), 0f, 1f);
            Matrix4f m = pose.m_85850_().m_252922_();
            VertexConsumer tint = buffers.m_6299_(ZhuBajieArt.TINT);
            disc(tint, m, r * grow, 0.06f, 0x0C0C0E, 0.85f);
            VertexConsumer glow = buffers.m_6299_(ZhuBajieArt.GLOW);
            // pulse swings between 0 and 1, so the ring alpha runs from 0.25 to 0.55, scaled by
            // grow.
            float pulse = 0.5f + 0.5f * Mth.m_14031_(age * 0.9f);
            ring(glow, m, r * grow * 0.75f, r * grow, 0.08f, 0x3CC02C,
                    (0.25f + 0.3f * pulse) * grow);
            for (int i = 0; i < 4; i++) {
                // Adding the entity id offsets the bubble angles so neighbouring eruptions don't
                // look alike; radii step from 0.3 to 0.75 of the grown radius.
                float a = i * 1.7f + entity.m_19879_();
                // Each bubble cycles every 1/0.15 ≈ 6.7 ticks, offset by 0.3 per index.
                float phase = (age * 0.15f + i * 0.3f) % 1f;
                float br = r * grow * (0.3f + 0.15f * i);
                // The per-bubble translation sits between the paired pose-stack calls, so each
                // bubble starts from the entity origin.
                pose.m_85836_();
                pose.m_252880_(Mth.m_14089_(a) * br, 0.02f, Mth.m_14031_(a) * br);
                // Size rises from 0 to 0.18·grow at mid-cycle and back to 0; tiny bubbles are
                // skipped.
                float s = 0.18f * Mth.m_14031_(phase * 3.1415927F) * grow;
                if (s > 0.01f) {
                    ZhuBajieArt.blob(pose.m_85850_(),
                            buffers.m_6299_(RenderType.m_110458_(ZhuBajieArt.TAR)),
                            s, s, s, age, 0.5f, light, i);
                }
                pose.m_85849_();
            }
            return;
        }

        // IMPACT: the column erupts and sinks back; kind 1 draws nothing
        // after the warning.
        if (entity.kind() == 1) {
            return;
        }
        // The column lasts 14 ticks after delay; from t = 1 onward nothing is drawn.
        float rise = 14.0f;
        float t = (age - delay) / rise;
        if (t >= 1.0f) {
            return;
        }
        // A quarter of the time rising, three quarters sinking: t = 0.25 gives phase 1 and peak
        // height 3.4, and t = 0.625 gives phase 0.5 and height ≈ 2.40.
        float phase = t < 0.25f ? t / 0.25f : 1f - (t - 0.25f) / 0.75f;
        float h = 3.4f * Mth.m_14031_(phase * 1.5707964F);
        // Width grows from 0.55r to 0.8r over the column's life.
        float w = r * (0.55f + 0.25f * t);
        if (h > 0.05f) {
            pose.m_85836_();
            // Lifting by half the height and using h/2+0.1 as the vertical radius puts the lump's
            // base near the ground.
            pose.m_252880_(0f, h * 0.5f, 0f);
            // age·2 makes the wobble run twice as fast as for the bubbles, and the entity id seeds
            // its phase.
            ZhuBajieArt.tarLump(pose.m_85850_(), buffers,
                    w, h * 0.5f + 0.1f, w, age * 2f, 1.0f, light, entity.m_19879_());
            pose.m_85849_();
        }
        Matrix4f m = pose.m_85850_().m_252922_();
        // The disc spreads to 1.6r while its alpha falls from 0.8 to 0 as t reaches 1.
        disc(buffers.m_6299_(ZhuBajieArt.TINT), m, r * (1f + t * 0.6f), 0.06f,
                0x0C0C0E, 0.8f * (1f - t));
        // The ring's outer edge spreads from r to 2r and fades with the same (1−t).
        ring(buffers.m_6299_(ZhuBajieArt.GLOW), m, r * 0.4f, r * (1f + t), 0.1f,
                0x3CC02C, 0.4f * (1f - t));
    }

    private static void disc(VertexConsumer buf, Matrix4f m, float r, float y,
                             int rgb, float alpha) {
        // Twenty wedges, each a quad with the center twice; the rim is a little more transparent
        // (85%) than the center.
        int n = 20;
        for (int i = 0; i < n; i++) {
            float a0 = 6.2831855F * i / n;
            float a1 = 6.2831855F * (i + 1) / n;
            ZhuBajieArt.vertex(buf, m, 0f, y, 0f, rgb, alpha);
            ZhuBajieArt.vertex(buf, m, Mth.m_14089_(a0) * r, y,
                    Mth.m_14031_(a0) * r, rgb, alpha * 0.85f);
            ZhuBajieArt.vertex(buf, m, Mth.m_14089_(a1) * r, y,
                    Mth.m_14031_(a1) * r, rgb, alpha * 0.85f);
            ZhuBajieArt.vertex(buf, m, 0f, y, 0f, rgb, alpha);
        }
    }

    private static void ring(VertexConsumer buf, Matrix4f m, float r0, float r1,
                             float y, int rgb, float alpha) {
        // Twenty-four segments; each quad is transparent at the inner radius and at full alpha at
        // the outer one, so the band brightens outward.
        int n = 24;
        for (int i = 0; i < n; i++) {
            float a0 = 6.2831855F * i / n;
            float a1 = 6.2831855F * (i + 1) / n;
            ZhuBajieArt.vertex(buf, m, Mth.m_14089_(a0) * r0, y,
                    Mth.m_14031_(a0) * r0, rgb, 0f);
            ZhuBajieArt.vertex(buf, m, Mth.m_14089_(a0) * r1, y,
                    Mth.m_14031_(a0) * r1, rgb, alpha);
            ZhuBajieArt.vertex(buf, m, Mth.m_14089_(a1) * r1, y,
                    Mth.m_14031_(a1) * r1, rgb, alpha);
            ZhuBajieArt.vertex(buf, m, Mth.m_14089_(a1) * r0, y,
                    Mth.m_14031_(a1) * r0, rgb, 0f);
        }
    }
}
