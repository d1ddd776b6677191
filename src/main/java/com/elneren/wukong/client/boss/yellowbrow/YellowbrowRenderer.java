/*
 * Draws the Yellowbrow boss: the base model with its texture, scaled up by goldness, then two
 * layers on top. One layer repaints the model with a gold texture whose opacity equals goldness
 * and whose light is raised. The other layer reads the current action and its age to choose
 * lightning arcs around the mace head, a blade spear, and swirling ribbons above the sack. All of
 * this geometry goes through ThunderDraw into one shared consumer, and each pass is wrapped in its
 * own pose push and pop. A hidden entity returns before the superclass call, so nothing is drawn
 * for it.
 */
package com.elneren.wukong.client.boss.yellowbrow;

import com.elneren.wukong.boss.yellowbrow.YellowbrowEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Grows and glows gold as {@code goldness} rises, crackles with lightning during certain actions,
 * and renders nothing while the entity is hidden.
 */
public class YellowbrowRenderer extends MobRenderer<YellowbrowEntity, YellowbrowModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yellowbrow/yellowbrow.png");
    private static final ResourceLocation GOLD =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yellowbrow/yellowbrow_gold.png");

    public YellowbrowRenderer(EntityRendererProvider.Context ctx) {
        // The 1.4F is the shadow radius passed to MobRenderer.
        super(ctx, new YellowbrowModel(ctx.m_174023_(YellowbrowModel.LAYER)), 1.4F);
        m_115326_(new GoldLayer(this));
        m_115326_(new LightningLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(YellowbrowEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(YellowbrowEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        if (entity.isHidden()) {
            return;
        }
        super.m_7392_(entity, yaw, partial, pose, buffer, light);
    }

    @Override
    protected void m_7546_(YellowbrowEntity entity, PoseStack pose, float partial) {
        // Uniform growth of up to 12% per unit of goldness: a goldness of 0.5 gives 1.06, and 0
        // leaves the model at its normal size.
        float grown = 1.0F + 0.12F * entity.goldness();
        pose.m_85841_(grown, grown, grown);
    }

    /** Translucent gold overlay, brightened a little and faded in with {@code goldness}. */
    private static final class GoldLayer extends RenderLayer<YellowbrowEntity, YellowbrowModel> {

        GoldLayer(RenderLayerParent<YellowbrowEntity, YellowbrowModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, YellowbrowEntity entity,
                           float limbSwing, float limbSwingAmount, float partial, float age, float headYaw, float headPitch) {
            float gold = entity.goldness();
            // Skipping near-zero goldness avoids drawing an invisible overlay.
            if (gold <= 0.01F) {
                return;
            }
            // Raises the first light component by 6, capped at 15, and keeps the second, so the
            // gold looks brighter than its surroundings; for example, 12 becomes 15.
            int emissive = LightTexture.m_109885_(Math.min(15, LightTexture.m_109883_(light) + 6), LightTexture.m_109894_(light));
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(GOLD));
            // Colour stays white so the texture shows unchanged, and goldness is used directly as
            // alpha.
            m_117386_().m_7695_(pose, consumer, emissive, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, gold);
        }
    }

    /**
     * Per-action lightning around the mace head and the sack. Arc count, reach and strength scale with
     * intensity.
     */
    private static final class LightningLayer extends RenderLayer<YellowbrowEntity, YellowbrowModel> {

        LightningLayer(RenderLayerParent<YellowbrowEntity, YellowbrowModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, YellowbrowEntity entity,
                           float limbSwing, float limbSwingAmount, float partial, float age, float headYaw, float headPitch) {
            int action = entity.getAction();
            float t = entity.actionAge(partial);
            float intensity = crackle(entity, action, t);
            float bladeLen = blade(action, t);
            // The seed includes the entity's f_19797_ value, so arc shapes change whenever that
            // value changes and stay the same between those changes.
            long seed = entity.m_19879_() * 7919L + entity.f_19797_;

            VertexConsumer consumer = null;
            // The buffer is fetched and the pose pushed only when an arc or the blade will be
            // drawn; the pop below keeps the mace-head transform from reaching the sack pass.
            if (intensity > 0.0F || bladeLen > 0.0F) {
                consumer = buffer.m_6299_(RenderType.m_110502_());
                pose.m_85836_();
                // Everything below is drawn relative to the mace head.
                m_117386_().translateToMaceHead(pose);
                Matrix4f mat = pose.m_85850_().m_252922_();
                Vector3f centre = new Vector3f();

                // Crackle forks: more arcs, further reach, thicker as intensity climbs.
                int arcs = 1 + Math.round(intensity * 4.0F);
                // Arc count is 1 + round(4 × intensity): intensity 0.6 gives 3 arcs. The intensity
                // guard means a blade with no crackle draws no arcs.
                for (int i = 0; i < arcs && intensity > 0.0F; i++) {
                    long s = seed * 31L + i;
                    // The seed modulo 360 is used as degrees and converted to radians for the arc
                    // direction.
                    float a = (s % 360L) * 0.017453292F;
                    float reach = 0.5F + 0.9F * intensity;
                    // Arc tips drop in a cycle of -0.3, -0.6 and -0.9 as i increases.
                    Vector3f tip = new Vector3f(Mth.m_14089_(a) * reach, -0.3F - 0.3F * (i % 3), Mth.m_14031_(a) * reach);
                    ThunderDraw.bolt(consumer, mat, centre, tip, s, 0.05F + 0.04F * intensity, 0.18F, 0.6F + 0.4F * intensity);
                }

                // The blade: a downward spear of lightning ribbon plus jagged veins.
                if (bladeLen > 0.0F) {
                    float len = 3.6F * bladeLen;
                    Vector3f tip = new Vector3f(0.0F, -len, 0.0F);
                    // A wide, faint blue ribbon is drawn first, then a narrow, near-white core
                    // over it.
                    ThunderDraw.ribbon(consumer, mat, new Vector3f(0.0F, 0.2F, 0.0F), tip, 0.9F * bladeLen, 0x6E8CFF, 0.35F);
                    ThunderDraw.ribbon(consumer, mat, new Vector3f(0.0F, 0.2F, 0.0F), tip, 0.28F, 0xEEF4FF, 0.95F);
                    for (int i = 0; i < 3; i++) {
                        // Each of the three veins uses a different seed, so they fork differently
                        // along the same line.
                        ThunderDraw.bolt(consumer, mat, new Vector3f(0.0F, 0.0F, 0.0F), tip, seed * 13L + i, 0.07F, 0.35F, 0.9F);
                    }
                }
                pose.m_85849_();
            }

            // Ribbons swirling into the sack.
            if (action == 17 && t > 18.0F && t < 58.0F) {
                // Reuses the consumer fetched above when one exists.
                if (consumer == null) {
                    consumer = buffer.m_6299_(RenderType.m_110502_());
                }
                pose.m_85836_();
                m_117386_().translateToSack(pose);
                pose.m_252880_(0.0F, 0.85F * 1.25F, 0.0F);
                Matrix4f mat = pose.m_85850_().m_252922_();
                for (int i = 0; i < 6; i++) {
                    // Six ribbons, spaced 2π/6 apart, turn by 0.45 radians per unit of action age.
                    float ang = t * 0.45F + i * 6.2831855F / 6.0F;
                    Vector3f tip = new Vector3f(Mth.m_14089_(ang) * 0.75F, 0.55F, Mth.m_14031_(ang) * 0.75F);
                    // Each base sits 1.4 radians ahead on a small radius, so the ribbons curve
                    // inward like a swirl.
                    Vector3f base = new Vector3f(Mth.m_14089_(ang + 1.4F) * 0.12F, -0.05F, Mth.m_14031_(ang + 1.4F) * 0.12F);
                    ThunderDraw.ribbon(consumer, mat, tip, base, 0.10F, 0xFFF2C0, 0.45F);
                }
                pose.m_85849_();
            }
        }

        /** Crackle intensity (0-1) around the mace head for the given action and action age. */
        private static float crackle(YellowbrowEntity e, int action, float t) {
            // Cases that depend on age read t. For example, action 10 at t = 30 gives 0.5 + 12/50
            // = 0.74, and action 13 ramps linearly to 1 at t = 54.
            return switch (action) {
                case 0 -> e.isFlail() ? 0.2F : 0F;
                case 1 -> t > 24F ? 0.6F : 0F;
                case 2 -> t > 6F && t < 26F ? 0.4F + t / 40F : 0F;
                case 7 -> t < 31F ? 0.8F : 0F;
                case 8 -> t < 34F ? 0.7F : 0F;
                case 9 -> t > 19F && t < 38F ? 0.6F : 0F;
                case 10 -> t > 18F && t < 43F ? 0.5F + (t - 18F) / 50F : 0F;
                case 11, 16 -> t > 8F && t < 90F ? 1.0F : 0F;
                case 13 -> t > 14F && t < 89F ? Math.min(1F, (t - 14F) / 40F) : 0F;
                case 14 -> 0.45F;
                case 15, 23 -> 0.7F;
                case 22 -> t < 35F ? 0.8F : 0F;
                case 27 -> t > 4F && t < 23F ? 0.6F : 0F;
                case 29 -> t > 36F && t < 59F ? 1.0F : 0F;
                default -> 0F;
            };
        }

        /**
         * The blade only exists during action 21 — raised (10-34), held (34-48), then sheathing (48-56).
         * Returns the 0–1 length of the lightning spear.
         */
        private static float blade(int action, float t) {
            // Outside action 21 and ages 10 to 56, the result is zero.
            if (action != 21 || t < 10F || t > 56F) {
                return 0F;
            }
            if (t < 34F) {
                // Grows linearly: t = 22 gives 12/24 = 0.5.
                return (t - 10F) / 24F;
            }
            // Shrinks over 8 units: t = 52 gives 1 − 4/8 = 0.5, and t = 56 gives 0.
            return t < 48F ? 1.0F : 1.0F - (t - 48F) / 8F;
        }
    }
}
