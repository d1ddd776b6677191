/*
 * Draws a blade entity along its pointing vector, and draws nothing when that vector is near zero
 * or the fade reaches 0. The fade combines the distance to the camera and, for a stuck blade, the
 * entity's stuck-fade progress. Steel or red flags choose the look and size. Two layers are each
 * drawn with the sword shape, and the trail streaks go into layer 0 only while the blade is not
 * stuck.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.HeavenlyBladeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Renders the flying blade along its pointing direction, with a trail while in flight. */
public class HeavenlyBladeRenderer extends EntityRenderer<HeavenlyBladeEntity> {
    private static final float SCALE = 1.0f;
    private static final float STEEL_SCALE = 1.15f;   // steel blades are drawn larger
    private static final double TRAIL = 4.0;

    public HeavenlyBladeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(HeavenlyBladeEntity blade, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Vec3 point = blade.getPointing();
        // A near-zero pointing vector has no usable direction to normalise.
        if (point.m_82556_() < 1.0E-4) return;
        Vec3 up = point.m_82541_();
        // fade out when close to the camera instead of clipping into it
        double gap = f_114476_.f_114358_.m_90583_().m_82554_(blade.m_20318_(pt));
        // Gap 1 or less gives 0 and 2.5 or more gives 1, so gap 1.75 gives 0.5.
        float fade = (float) Math.min(1.0, Math.max(0.0, (gap - 1.0) / 1.5));
        boolean stuck = blade.isStuck();
        if (stuck) {
            float w = blade.stuckFade(pt);
            // Progress below 0.6 leaves the fade alone, 0.8 halves it and 1.0 hides the blade.
            fade *= w < 0.6f ? 1.0f : 1.0f - (w - 0.6f) / 0.4f;   // stuck blade fades over the last 40%
        }
        if (fade <= 0.0f) return;

        boolean steel = blade.isSteel();
        SwordArt.Look look = steel ? SwordArt.STEEL : (blade.isRed() ? SwordArt.RED : SwordArt.WHITE);
        float scale = steel ? STEEL_SCALE : SCALE;
        // The mid point is half a blade length (1.95×scale) along up and the guard is a full
        // length behind it, so both sit 0.975×scale either side of the entity origin.
        Vec3 mid = up.m_82490_(1.95 * scale * 0.5);
        Vec3 guard = mid.m_82546_(up.m_82490_(1.95 * scale));

        Vec3 trailDir = up;
        // Turning the side vector by id × 0.7 varies the blade face between entities but keeps it
        // steady for each blade.
        Vec3 u = SwordArt.sides(trailDir)[0].m_82524_(blade.m_19879_() * 0.7f);
        Matrix4f mat = pose.m_85850_().m_252922_();
        for (int layer : new int[]{0, 1}) {
            VertexConsumer c = buffers.m_6299_(SwordArt.renderType(layer));
            if (layer == 0 && !stuck) {
                if (steel) {
                    // steel blades leave a short, thin pale trail
                    SwordArt.streak(mat, c, guard, guard.m_82546_(trailDir.m_82490_(TRAIL * 0.8)), 0.05f, 0xDDE6F2, 0.22f * fade, 0f);
                } else {
                    // Wide coloured trail 4 blocks long, with a thinner white core of 70% of that
                    // length drawn over it.
                    SwordArt.streak(mat, c, guard, guard.m_82546_(trailDir.m_82490_(TRAIL)), 0.22f, look.glow(), 0.35f * fade, 0f);
                    SwordArt.streak(mat, c, guard, guard.m_82546_(trailDir.m_82490_(TRAIL * 0.7)), 0.06f, 0xFFFFFF, 0.5f * fade, 0f);
                }
            }
            // The sword itself is drawn in both layers whether the blade is stuck or not.
            SwordArt.sword(mat, c, layer, mid, up, u, scale, look, fade);
        }
    }

    @Override public ResourceLocation m_5478_(HeavenlyBladeEntity blade) { return TextureAtlas.f_118259_; }
}
