/*
 * Draws each glyph entity as a textured square that faces the camera. Its opacity and size come
 * from the entity's age as a fraction of its lifetime, and the same texture is used for every
 * glyph.
 */
package com.elneren.wukong.client.spell;

import com.elneren.wukong.spell.SpellGlyphEntity;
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

/** Draws a cast glyph as a camera-facing billboard that pops open, holds, and fades. */
public class SpellGlyphRenderer extends EntityRenderer<SpellGlyphEntity> {
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/gui/spells/glyph_jin.png");

    public SpellGlyphRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(SpellGlyphEntity glyph, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        // Adding the partial tick keeps the fade and growth smooth between game ticks.
        float t = glyph.f_19797_ + partial;
        float life = t / glyph.getLife();
        // Once the lifetime has passed, nothing is drawn, even if the entity still exists.
        if (life >= 1) {
            return;
        }

        // Pop in over the first 12%, hold, fade over the final 55%. Scale grows over
        // the first 40% so the glyph "appears" rather than just turning on.
        float alpha = life < 0.12f ? life / 0.12f : 1f - Mth.m_14036_((life - 0.45f) / 0.55f, 0, 1);
        // Scale rises from 0.45 to 0.8, reaching full size at life 0.4. For example, at life 0.2
        // it is 0.45 + 0.35 × 0.5 = 0.625.
        float scale = 0.45f + 0.35f * Mth.m_14036_(life * 2.5f, 0, 1);

        pose.m_85836_();
        // Billboard: apply the camera's orientation so the quad faces the camera.
        pose.m_252781_(this.f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252436_.m_252977_(180f));
        pose.m_85841_(scale, scale, scale);

        VertexConsumer verts = buffer.m_6299_(RenderType.m_234338_(m_5478_(glyph)));
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        // Converts alpha to a 0–255 byte. At life 0.06 alpha is 0.5, so a is 127; the fade gives
        // 0.5 again at life 0.725.
        int a = (int) (255 * alpha);
        // Drawn full-bright, ignoring the world light.
        vertex(verts, mat, nrm, -0.5f, -0.5f, 0, 1, a);
        // The quad is one unit square centred on the origin. Its v coordinate runs from 1 at the
        // bottom to 0 at the top, so the image shows upright.
        vertex(verts, mat, nrm, 0.5f, -0.5f, 1, 1, a);
        vertex(verts, mat, nrm, 0.5f, 0.5f, 1, 0, a);
        vertex(verts, mat, nrm, -0.5f, 0.5f, 0, 0, a);

        pose.m_85849_();
        // The pose is popped before this call, so the base renderer works in the entity's own
        // untransformed space.
        super.m_7392_(glyph, yaw, partial, pose, buffer, packedLight);
    }

    private static void vertex(VertexConsumer verts, Matrix4f mat, Matrix3f nrm,
                               float x, float y, float u, float v, int alpha) {
        verts.m_252986_(mat, x, y, 0)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(nrm, 0, 1, 0)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SpellGlyphEntity glyph) {
        // Every glyph entity returns this texture.
        return TEX;
    }
}
