/*
 * Draws a boss wave entity as translucent, vertex-built geometry that changes with the wave's
 * state each frame. The draw method reads the wave's age, style, element and completion flag. It
 * picks colours, an alpha and one of two layers, then hands a single pose matrix to either the
 * ring builder or the front builder. The only state kept between frames is the completion map,
 * which drives a four-tick fade-out after the wave reports done.
 */
package com.elneren.wukong.client.boss.stonemonkey;

import com.elneren.wukong.boss.stonemonkey.StoneMonkeyWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** Draws the wave: a ring for the shockwave style, a curved front for the
 *  traveling wall. */
public class StoneMonkeyWaveRenderer extends EntityRenderer<StoneMonkeyWaveEntity> {

    private static final int SEGMENTS = 40;
    private static final float HEIGHT = 1.5F;

    /** Client-side fade tracking: entity -> age when the wave was first seen done. */
    private final Map<StoneMonkeyWaveEntity, Float> doneAt = new WeakHashMap<>();

    public StoneMonkeyWaveRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Zero radius means the wave casts no shadow.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(StoneMonkeyWaveEntity wave, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        float age = wave.age() + partialTicks;
        float fade = 1.0F;
        if (wave.done()) {
            // The first frame that sees the wave done stores its age, and later frames fade from
            // that age. For example, seen done at 100: age 102 gives fade 0.5, and age 104 or
            // later gives 0.
            Float start = doneAt.get(wave);
            if (start == null) {
                start = age;
                doneAt.put(wave, start);
            }
            fade = Mth.m_14036_(1.0F - (age - start) / 4.0F, 0.0F, 1.0F);
        }
        int element = wave.element();
        // Element 0 is earth-toned and drawn on the tint layer at 0.55 alpha; elements 1 and 2 use
        // brighter colours on the glow layer at 0.75.
        boolean glow = element != 0;
        int core = switch (element) {
            case 1 -> 0xFF6A1A;
            case 2 -> 0x9ADCFF;
            default -> 0xB89A70;
        };
        int tip = switch (element) {
            case 1 -> 0xFFD24A;
            case 2 -> 0xFFFFFF;
            default -> 0xE0CCA8;
        };
        float baseAlpha = glow ? 0.75F : 0.55F;
        VertexConsumer vc = buffers.m_6299_(glow ? StoneMonkeyArt.GLOW : StoneMonkeyArt.TINT);

        // The rotation applied for the front is undone before the base class draws, so that
        // drawing sees the unrotated pose.
        poseStack.m_85836_();
        if (wave.style() == 0) {
            float radius = wave.radius(age);
            // Young rings are short: radius 0.3 gives pulse 0.3 and height 0.45. Any radius of 1.5
            // or more reaches the full 1.5.
            float pulse = Mth.m_14036_(radius / 1.5F, 0.3F, 1.0F);
            ring(poseStack.m_85850_().m_252922_(), vc, radius, HEIGHT * pulse, core, tip, baseAlpha * fade);
        } else {
            // The front is modelled along local X and bulges toward +Z, so turning by the negative
            // flight yaw points that bulge along the wave's travel.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-wave.flightYaw()));
            front(poseStack.m_85850_().m_252922_(), vc, wave.half(), core, tip, baseAlpha * fade);
        }
        poseStack.m_85849_();
        super.m_7392_(wave, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    private static void ring(Matrix4f mat, VertexConsumer vc, float radius, float height,
                             int core, int tip, float baseAlpha) {
        float band = 1.6F;
        // The floor band reaches 1.6 inward but stops at the centre: radius 1.0 gives inner 0, so
        // the floor becomes a solid disc.
        float inner = Math.max(0.0F, radius - band);
        for (int i = 0; i < SEGMENTS; i++) {
            // Forty slices of 2π/40 (9°) each, and each slice emits two faces of four vertices.
            float a0 = 6.2831855F * i / SEGMENTS;
            float a1 = 6.2831855F * (i + 1) / SEGMENTS;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            float d = radius + 0.35F; // outer edge leans outward
            // Rising face.
            StoneMonkeyArt.vertex(vc, mat, c0 * radius, 0.0F, s0 * radius, tip, baseAlpha);
            StoneMonkeyArt.vertex(vc, mat, c1 * radius, 0.0F, s1 * radius, tip, baseAlpha);
            // Top vertices have zero alpha and ground vertices full alpha, so the face fades out
            // as it rises.
            StoneMonkeyArt.vertex(vc, mat, c1 * d, height, s1 * d, core, 0.0F);
            StoneMonkeyArt.vertex(vc, mat, c0 * d, height, s0 * d, core, 0.0F);
            // A faint floor trailing just behind the front.
            StoneMonkeyArt.vertex(vc, mat, c0 * inner, 0.05F, s0 * inner, core, 0.0F);
            StoneMonkeyArt.vertex(vc, mat, c1 * inner, 0.05F, s1 * inner, core, 0.0F);
            StoneMonkeyArt.vertex(vc, mat, c1 * radius, 0.05F, s1 * radius, core, baseAlpha * 0.8F);
            StoneMonkeyArt.vertex(vc, mat, c0 * radius, 0.05F, s0 * radius, core, baseAlpha * 0.8F);
        }
    }

    private static void front(Matrix4f mat, VertexConsumer vc, float half,
                              int core, int tip, float baseAlpha) {
        // Roughly eight slices per block of half-width, with a floor of 12. Half 1.0 gives 12, and
        // half 3.0 gives 24.
        int steps = Math.max(12, (int) (half * 8.0F));
        // Wider fronts stand taller.
        float amp = half > 2.0F ? 1.5F : 1.0F;
        for (int i = 0; i < steps; i++) {
            // u runs from -1 to 1 across the front. The centre (u = 0) is tallest and pushed
            // furthest forward: with amp 1, height is 1.5 and z is 0.6. The ends (u = ±1) drop to
            // height 0.825 and z = 0.
            float u0 = -1.0F + 2.0F * i / steps;
            float u1 = -1.0F + 2.0F * (i + 1) / steps;
            float x0 = u0 * half, x1 = u1 * half;
            // Parabolic rise toward the middle of the front.
            float h0 = HEIGHT * amp * (0.55F + 0.45F * (1.0F - u0 * u0));
            float h1 = HEIGHT * amp * (0.55F + 0.45F * (1.0F - u1 * u1));
            float z0 = 0.6F * (1.0F - u0 * u0), z1 = 0.6F * (1.0F - u1 * u1);
            float trail = 3.0F; // floor trails behind the leading face
            StoneMonkeyArt.vertex(vc, mat, x0, 0.0F, z0, tip, baseAlpha);
            StoneMonkeyArt.vertex(vc, mat, x1, 0.0F, z1, tip, baseAlpha);
            StoneMonkeyArt.vertex(vc, mat, x1, h1, z1 + 0.3F, core, 0.0F);
            StoneMonkeyArt.vertex(vc, mat, x0, h0, z0 + 0.3F, core, 0.0F);
            // The trailing floor is 3 blocks behind and narrowed to 80% width, and it fades to
            // zero alpha there.
            StoneMonkeyArt.vertex(vc, mat, x0 * 0.8F, 0.05F, z0 - trail, core, 0.0F);
            StoneMonkeyArt.vertex(vc, mat, x1 * 0.8F, 0.05F, z1 - trail, core, 0.0F);
            StoneMonkeyArt.vertex(vc, mat, x1, 0.05F, z1, core, baseAlpha * 0.8F);
            StoneMonkeyArt.vertex(vc, mat, x0, 0.05F, z0, core, baseAlpha * 0.8F);
        }
    }

    @Override
    public ResourceLocation m_5478_(StoneMonkeyWaveEntity wave) {
        return StoneMonkeyRenderer.TEXTURE;
    }
}
