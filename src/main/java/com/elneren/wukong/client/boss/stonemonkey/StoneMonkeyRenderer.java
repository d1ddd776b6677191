/*
 * Draws the Stone Monkey with its model scaled up 1.6 times. It switches to a stone texture while
 * dying, or during part of action 10. A layer redraws the same posed model with a glow texture.
 * That glow is tinted by the mob's element, pulses for the non-zero elements, and fades and then
 * flashes white during death.
 */
package com.elneren.wukong.client.boss.stonemonkey;

import com.elneren.wukong.boss.stonemonkey.StoneMonkeyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class StoneMonkeyRenderer extends MobRenderer<StoneMonkeyEntity, StoneMonkeyModel> {

    public static final ResourceLocation TEXTURE = tex("stone_monkey");
    /** Stone skin, used while petrified. */
    public static final ResourceLocation STONE = tex("stone_monkey_stone");
    private static final RenderType GLOW = RenderType.m_110488_(tex("stone_monkey_glow"));

    /** Render scale of the model. */
    public static final float SCALE = 1.6f;

    public StoneMonkeyRenderer(EntityRendererProvider.Context ctx) {
        // The third argument, 1.1, is the shadow radius.
        super(ctx, new StoneMonkeyModel(ctx.m_174023_(StoneMonkeyModel.LAYER)), 1.1f);
        m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/stone_monkey/" + name + ".png");
    }

    /**
     * Returns stone once the death timer passes 6, or while action 10's age is in [10, 30). That
     * age is read with a partial tick of 0, so an age of 29.9 gives stone and 30 gives the normal
     * texture.
     */
    @Override
    public ResourceLocation m_5478_(StoneMonkeyEntity mob) {
        // Stone skin while dying and during the shell window of action 10.
        if (mob.f_20919_ > 6) return STONE;
        float age = mob.actionAge(0);
        boolean grip = mob.getAction() == 10
                && age >= 10.0f && age < 30.0f;
        return grip ? STONE : TEXTURE;
    }

    @Override
    protected void m_7546_(StoneMonkeyEntity mob, PoseStack pose, float partial) {
        // This scale goes on the pose stack before the model and its layers draw, so the glow
        // scales too.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(StoneMonkeyEntity mob) {
        return 0;
    }

    /** Glow overlay tinted by the boss's element. */
    private static class GlowLayer extends RenderLayer<StoneMonkeyEntity, StoneMonkeyModel> {

        GlowLayer(RenderLayerParent<StoneMonkeyEntity, StoneMonkeyModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                StoneMonkeyEntity mob, float limbA, float limbB, float partial, float age,
                float yaw, float pitch) {
            // Each element has a base tint, and any element other than 1 or 2 falls to the default
            // warm tint.
            final float r, g, b;
            switch (mob.element()) {
                case 1 -> { r = 1.0f; g = 0.45f; b = 0.12f; }
                case 2 -> { r = 0.55f; g = 0.85f; b = 1.0f; }
                default -> { r = 0.95f; g = 0.72f; b = 0.3f; }
            }
            // The flicker swings between 0.5 and 1.0, so the non-zero elements pulse between 0.45
            // and 0.9.
            float flicker = 0.75f + 0.25f * Mth.m_14031_(age * 0.25f);
            // Element 0 glows steadily and dimmer; the others pulse.
            float base = mob.element() == 0 ? 0.55f : 0.9f * flicker;
            float cr = r, cg = g, cb = b, a = base;

            // While dying the glow fades out, then flashes white from tick 56 on.
            if (mob.f_20919_ > 0) {
                // dims drops from 1 at death tick 0 to 0 at tick 30, while flash stays 0 until
                // tick 56 and reaches 1 at 64. At tick 60 dims is 0 and flash is 0.5, which gives
                // a colour of (0.5, 0.41, 0.15) with a = 0.5.
                float dims = Mth.m_14036_(1f - mob.f_20919_ / 30f, 0, 1);
                float flash = Mth.m_14036_((mob.f_20919_ - 56) / 8f, 0, 1);
                cr = r * dims + 1f * flash;
                cg = g * dims + 0.82f * flash;
                cb = b * dims + 0.30f * flash;
                // Because a never falls below flash, the flash still shows after the glow has
                // faded. The colour is later multiplied by a, and alpha stays at 1.
                a = Math.max(a * dims, flash);
            }

            ((StoneMonkeyModel) m_117386_()).m_7695_(pose, buffers.m_6299_(GLOW), 15728640,
                    OverlayTexture.f_118083_, cr * a, cg * a, cb * a, 1f);
        }
    }
}
