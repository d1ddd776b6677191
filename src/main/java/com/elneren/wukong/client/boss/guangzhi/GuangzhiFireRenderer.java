/*
 * Draws a ground fire entity in one of two looks chosen by getStyle(): style 1 is a short flare,
 * and every other style is a longer-lived patch of flames. Both looks share a time value t (ticks
 * plus partialTick), the radius and a per-entity seed, and then pass positions and sizes to
 * GuangzhiFireArt for drawing. The seed feeds hash(), so each flame keeps the same place from
 * frame to frame while t drives the growth and the fading.
 */
package com.elneren.wukong.client.boss.guangzhi;

import com.elneren.wukong.boss.guangzhi.GuangzhiFireEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Fire on the ground: tapering flame tongues that flicker, fading in as the
 * fire starts and fading out at the end of its life.
 */
public class GuangzhiFireRenderer extends EntityRenderer<GuangzhiFireEntity> {

    /**
     * UP is the direction passed to each flame; FLAT_A and FLAT_B are the x and z axes, which span
     * the horizontal plane for the glow and ring calls.
     */
    private static final Vector3f UP = new Vector3f(0, 1, 0);
    private static final Vector3f FLAT_A = new Vector3f(1, 0, 0);
    private static final Vector3f FLAT_B = new Vector3f(0, 0, 1);

    public GuangzhiFireRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(GuangzhiFireEntity fire, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        float t = fire.f_19797_ + partialTick;
        float r = fire.getRadius();
        // Multiplying the m_19879_ value by 31 spreads nearby values apart, so fires side by side
        // get different flame layouts.
        int seed = fire.m_19879_() * 31;

        VertexConsumer fillVc = buffer.m_6299_(Sheets.m_110790_());
        VertexConsumer glowVc = buffer.m_6299_(GuangzhiFireArt.GLOW);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        if (fire.getStyle() == 1) {
            // Style 1: a brief flare — glow, expanding ring and a burst of
            // tall flames.
            float flash = Mth.m_14036_(t / 3.0F, 0.0F, 1.0F) * Mth.m_14036_((16 - t) / 9.0F, 0.0F, 1.0F);
            // Because (16 - t) / 9 falls to zero at t = 16, nothing is drawn from then on, and the
            // early return skips all buffer work.
            if (flash <= 0.0F) {
                return;
            }
            GuangzhiFireArt.glow(pose, glowVc, new Vector3f(0, 0.06F, 0), FLAT_A, FLAT_B, r * 1.8F, 0xFF4A08,
                    0.8F * flash);
            GuangzhiFireArt.ring(pose, glowVc, new Vector3f(0, 0.08F, 0), FLAT_A, FLAT_B, r * (0.6F + t * 0.08F),
                    0.35F, 0xFF8A20, 0.7F * flash);
            // The flame count grows with the radius; for example, r = 1.5 gives 5 + 4 = 9 flames.
            int flames = 5 + (int) (r * 3.0F);
            for (int i = 0; i < flames; i++) {
                // Flames sit at even angle steps around the circle, and adding the seed turns the
                // whole pattern per entity.
                float ang = i * 6.2831855F / flames + seed;
                float d = r * (0.25F + 0.6F * hash(seed + i * 5));
                Vector3f base = new Vector3f(Mth.m_14089_(ang) * d, 0, Mth.m_14031_(ang) * d);
                float h = (1.2F + 1.4F * hash(seed + i * 3)) * flash * (0.6F + r * 0.25F);
                GuangzhiFireArt.flame(poseStack.m_85850_(), fillVc, base, UP, 0.9F, h, ang, 2, i + (int) (t / 2));
            }
            GuangzhiFireArt.flame(poseStack.m_85850_(), fillVc, new Vector3f(), UP,
                    r * 1.2F, (2.0F + r * 0.6F) * flash, seed, 3, (int) (t / 2));
            return;
        }

        float life = fire.getLife();
        // fade in over ~6 ticks, fade out over the last 20
        float intensity = Mth.m_14036_(t / 6.0F, 0.0F, 1.0F) * Mth.m_14036_((life - t) / 20.0F, 0.0F, 1.0F);
        // The fade-out uses life - t, so the fire disappears once t comes within 20 ticks of
        // getLife() or passes it.
        if (intensity <= 0.0F) {
            return;
        }

        // outer glow
        GuangzhiFireArt.glow(pose, glowVc, new Vector3f(0, 0.05F, 0), FLAT_A, FLAT_B, r * 1.2F, 0xFF3A08,
                0.6F * intensity);

        int flames = 3 + (int) (r * 3.0F);
        for (int i = 0; i < flames; i++) {
            float h1 = hash(seed + i * 7);
            float h2 = hash(seed + i * 13);
            float angle = h1 * 6.2831855F;
            // Taking the square root of a uniform value spreads the flame bases evenly over the
            // disc, instead of bunching them near the centre.
            float dist = (float) Math.sqrt(h2) * r;
            // Flicker swings between 0.35 and 1.05, and each flame has its own speed and phase
            // offset.
            float flicker = 0.7F + 0.35F * Mth.m_14031_(t * (0.7F + 0.2F * hash(seed + i)) + i * 2.1F);
            Vector3f base = new Vector3f(Mth.m_14089_(angle) * dist, 0, Mth.m_14031_(angle) * dist);
            float h = (0.55F + 0.5F * hash(seed + i * 3)) * flicker * intensity;
            GuangzhiFireArt.flame(poseStack.m_85850_(), fillVc, base, UP, 0.7F, h, angle, 2, i + (int) (t / 3));
        }
    }

    /**
     * Integer hash that returns a repeatable value for a given s; overflow in the multiply simply
     * wraps, as Java int arithmetic does. For example, hash(0) gives 1376312589 / 2147483647,
     * about 0.641.
     */
    private static float hash(int s) {
        s = (s << 13) ^ s;
        s = s * (s * s * 15731 + 789221) + 1376312589;
        // Masking off the sign bit keeps the result between 0 and 1.
        return (s & Integer.MAX_VALUE) / (float) Integer.MAX_VALUE;
    }

    @Override
    public ResourceLocation m_5478_(GuangzhiFireEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
