/*
 * Renders the acolyte with one fixed base texture and adds a glow layer that draws the same model
 * twice more in other textures. The eyes pass runs on every frame. The edge pass gets its
 * brightness from edgeGlow, which reads the entity's current action number and that action's age
 * at the partial tick. The layer skips both passes when its dying check trips.
 */
package com.elneren.wukong.client.boss.tigersacolyte;

import com.elneren.wukong.boss.tigersacolyte.TigersAcolyteEntity;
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

/**
 * The acolyte's body. Draws the model with its texture and attaches the glow layer.
 */
public class TigersAcolyteRenderer extends MobRenderer<TigersAcolyteEntity, TigersAcolyteModel> {

    /**
     * Every path is built by tex, so all three textures sit in the same folder under the wukong
     * namespace.
     */
    public static final ResourceLocation TEXTURE = tex("tigers_acolyte");
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    private static final RenderType EDGE = RenderType.m_110488_(tex("edge"));

    public TigersAcolyteRenderer(EntityRendererProvider.Context ctx) {
        // The 0.8 is the shadow radius that MobRenderer takes as its last argument.
        super(ctx, new TigersAcolyteModel(ctx.m_174023_(TigersAcolyteModel.LAYER)), 0.8f);
        this.m_115326_(new GlowLayer(this));
    }

    /**
     * For example, tex("eyes") gives wukong:textures/entity/tigers_acolyte/eyes.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/tigers_acolyte/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(TigersAcolyteEntity e) {
        // Every acolyte gets the same base texture whatever its state, so only the glow layer
        // changes with the action.
        return TEXTURE;
    }

    /** Strength, 0..1, of the edge glow for the acolyte's current action. */
    static float edgeGlow(TigersAcolyteEntity e, float pt) {
        int action = e.getAction();
        float age = e.actionAge(pt);
        // (age - 6) / 8 is 0 at age 6 and 1 at age 14, and it is held within 0..1. Age 10 gives
        // 0.5, which is then scaled by a second factor driven by age * 1.3.
        if (action == 11) {
            return Mth.m_14036_((age - 6f) / 8f, 0f, 1f) * (0.85f + 0.15f * Mth.m_14031_(age * 1.3f));
        }
        if (action == 12) return 1f;
        // The glow fades from 1 at age 0 to 0 at age 10, so age 5 gives 0.5.
        if (action == 13)
            return Mth.m_14036_(1f - age / 10f, 0f, 1f);
        // Any other action gives 0, which falls under the layer's 0.01 cutoff, so the edge pass is
        // skipped.
        return 0f;
    }

    /** Draws the model again in the emissive eyes texture, and in the edge texture while
     *  {@link #edgeGlow} is up. Skipped once the acolyte is dying. */
    private static class GlowLayer extends RenderLayer<TigersAcolyteEntity, TigersAcolyteModel> {

        GlowLayer(RenderLayerParent<TigersAcolyteEntity, TigersAcolyteModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack stack, MultiBufferSource buffers, int light,
                            TigersAcolyteEntity e, float limbSwing, float limbSwingAmount,
                            float pt, float ageInTicks, float netHeadYaw, float headPitch) {
            if (e.f_20919_ > 0) return;

            TigersAcolyteModel model = m_117386_();
            // The eyes pass uses a fixed 0.85 tint and does not depend on the action.
            model.m_7695_(stack, buffers.m_6299_(EYES), 15728640,
                    OverlayTexture.f_118083_, 0.85f, 0.85f, 0.85f, 1f);

            // f also serves as the RGB tint, so the edge texture scales with glow strength: f =
            // 0.5 draws it at half brightness.
            float f = edgeGlow(e, pt);
            if (f > 0.01f) {
                model.m_7695_(stack, buffers.m_6299_(EDGE), 15728640,
                        OverlayTexture.f_118083_, f, f, f, 1f);
            }
        }
    }
}
