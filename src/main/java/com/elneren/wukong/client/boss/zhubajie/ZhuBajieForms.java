/*
 * Picks the body model for a Zhu Bajie entity's form and passes animation and drawing to it. It
 * bakes four ZhuBajieModel instances from their layers at construction. m_6973_ stores the model
 * for the entity's current form id, and m_7695_ draws with that stored model, so m_6973_ must run
 * first each frame. Form 4 maps to no model, and then nothing is drawn.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Form router: holds one model per form and delegates to the one matching
 * the entity's form id.
 */
public class ZhuBajieForms extends EntityModel<ZhuBajieEntity> {

    /**
     * Package-visible so other renderers in this package can reach a specific form directly.
     */
    final ZhuBajieModel<ZhuBajieEntity> human;
    final ZhuBajieModel<ZhuBajieEntity> boar;
    final ZhuBajieModel<ZhuBajieEntity> catfish;
    final ZhuBajieModel<ZhuBajieEntity> rhino;

    /**
     * Null until m_6973_ first runs, and again whenever the form is 4.
     */
    @Nullable
    private ZhuBajieModel<ZhuBajieEntity> current;

    public ZhuBajieForms(EntityRendererProvider.Context context) {
        human = new ZhuBajieModel<>(context.m_174023_(ZhuBajieModel.HUMAN_LAYER), ZhuBajieShapes.HUMAN);
        boar = new ZhuBajieModel<>(context.m_174023_(ZhuBajieModel.BOAR_LAYER), ZhuBajieShapes.BOAR);
        catfish = new ZhuBajieModel<>(context.m_174023_(ZhuBajieModel.CATFISH_LAYER), ZhuBajieShapes.CATFISH);
        rhino = new ZhuBajieModel<>(context.m_174023_(ZhuBajieModel.RHINO_LAYER), ZhuBajieShapes.RHINO);
    }

    /** The form model for an id code, or null for form 4. */
    @Nullable
    ZhuBajieModel<ZhuBajieEntity> forForm(int form) {
        // Any id other than 1–4, including 0 or a negative, falls back to the human model.
        return switch (form) {
            case 1 -> boar;
            case 2 -> catfish;
            case 3 -> rhino;
            case 4 -> null;
            default -> human;
        };
    }

    /** The model chosen for the current entity state (set in {@link #m_6973_}). */
    @Nullable
    ZhuBajieModel<ZhuBajieEntity> current() {
        return current;
    }

    @Override
    public void m_6973_(ZhuBajieEntity entity, float limbSwing, float limbSwingAmount,
                         float ageInTicks, float netHeadYaw, float headPitch) {
        current = forForm(entity.getForm());
        if (current != null) {
            current.m_6973_(entity, limbSwing, limbSwingAmount,
                    ageInTicks, netHeadYaw, headPitch);
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buf, int light, int overlay,
                         float r, float g, float b, float a) {
        // Draws nothing when no model was chosen, either for form 4 or before m_6973_ has run.
        if (current != null) {
            current.m_7695_(pose, buf, light, overlay, r, g, b, a);
        }
    }
}
