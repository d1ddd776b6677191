/*
 * Draws the Monk boss at half scale with its own texture. While the entity reports being a ghost,
 * the body switches to a ghost texture. A ShineLayer redraws the model with a white flash whose
 * strength comes from shine. shine reads the ghost flag, the tick count and the current action
 * with its age, so the flash follows the entity's action state frame by frame.
 */
package com.elneren.wukong.client.boss.nonvoid;

import com.elneren.wukong.boss.nonvoid.NonVoidEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class NonVoidRenderer extends MobRenderer<NonVoidEntity, NonVoidModel> {
    /**
     * Texture for the normal body; the ghost texture feeds both the ghost body type and the flash
     * overlay.
     */
    public static final ResourceLocation TEXTURE = tex("non_void");
    public static final ResourceLocation GHOST = tex("ghost");

    public NonVoidRenderer(EntityRendererProvider.Context context) {
        super(context, new NonVoidModel(context.m_174023_(NonVoidModel.LAYER)), 0.6F);
        this.m_115326_(new ShineLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/non_void/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(NonVoidEntity monk) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(NonVoidEntity monk, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(0.5F, 0.5F, 0.5F);
    }

    // Body render type while the monk is a ghost.
    static final RenderType GHOST_BODY = RenderType.m_110473_(GHOST);
    // Overlay used by the attack flash.
    static final RenderType SHINE = RenderType.m_110488_(GHOST);

    @Override
    @Nullable
    protected RenderType m_7225_(NonVoidEntity monk, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The ghost body type is used only when the body would be drawn at all; an invisible monk
        // keeps the default handling from super.
        if (monk.isGhost() && bodyVisible) return GHOST_BODY;
        return super.m_7225_(monk, bodyVisible, translucent, glowing);
    }

    /**
     * Strength of this frame's white flash: a steady flicker while the monk
     * is a ghost, otherwise a per-action curve over the action's age.
     */
    static float shine(NonVoidEntity monk, float pt) {
        // Ghost flicker swings between 0.12 and 0.28, so it always clears the 0.01 draw threshold
        // and never switches off.
        if (monk.isGhost()) return 0.2f + 0.08f * Mth.m_14031_((monk.f_19797_ + pt) * 0.8f);
        float age = monk.actionAge(pt);
        // Action ids map to flash curves; any other action gives no flash. For example, action 4
        // at age 3 gives clamp(3/6) * 0.42 = 0.21, and the flash ends at age 14.
        float w = switch (monk.getAction()) {
            case 4 -> age < 14 ? Mth.m_14036_(age / 6f, 0f, 1f) * 0.42f : 0f;
            case 6 -> age < 4 ? 0.35f : 0f;
            case 7 -> age < 10 ? Mth.m_14036_(age / 4f, 0f, 1f) * 0.35f : 0f;
            // With age 2 this gives 0.4 - 0.14 = 0.26; the flash reaches zero after about 5.7
            // ticks.
            case 11 -> Math.max(0f, 0.4f - age * 0.07f);     // already decaying on arrival
            case 14 -> Mth.m_14036_(age / 30f, 0f, 1f) * 0.25f;
            default -> 0f;
        };
        return w;
    }

    private static class ShineLayer extends RenderLayer<NonVoidEntity, NonVoidModel> {
        ShineLayer(RenderLayerParent<NonVoidEntity, NonVoidModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, NonVoidEntity monk, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // f_20919_ above zero skips the layer entirely, including the ghost flicker.
            if (monk.f_20919_ > 0) return; // no flash while dying
            float s = shine(monk, partialTick);
            // Flashes this weak are not drawn, which skips a full second model pass for no visible
            // effect.
            if (s > 0.01f) {
                // Redraws the whole model with the additive-style SHINE type, using s as an equal
                // grey tint, so the strength maps directly to brightness.
                this.m_117386_().m_7695_(poseStack, buffers.m_6299_(SHINE), 15728640,
                        OverlayTexture.f_118083_, s, s, s, 1.0F);
            }
        }
    }
}
