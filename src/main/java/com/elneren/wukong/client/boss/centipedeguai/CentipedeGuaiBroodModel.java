/*
 * Poses the small brood model each frame from the brood entity's curl, rolled distance and age.
 * The constructor maps every bone from CentipedeGuaiShapes.brood() to its baked part by name, and
 * createLayer builds the geometry through the main model's shared builder. On each call, m_6973_
 * resets the parts, spins the ball, relaxes the six rings as curl drops, and patters the three
 * stubs on each side.
 */
package com.elneren.wukong.client.boss.centipedeguai;

import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiBroodEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class CentipedeGuaiBroodModel extends HierarchicalModel<CentipedeGuaiBroodEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "centipede_guai_brood"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public CentipedeGuaiBroodModel(ModelPart root) {
        this.root = root;
        for (CentipedeGuaiShapes.Bone bone : CentipedeGuaiShapes.brood()) {
            // Bones must be listed with each parent before its children; otherwise
            // parts.get(bone.parent) returns null and the lookup throws.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
    }

    public static LayerDefinition createLayer() {
        return CentipedeGuaiModel.layer(CentipedeGuaiShapes.brood(), 64, 32);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(CentipedeGuaiBroodEntity brood, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);

        // ageInTicks is the tick count plus the partial tick, so 120.25 with f_19797_ at 120 gives
        // 0.25 for the interpolated curl and roll.
        float partialTick = ageInTicks - brood.f_19797_;
        float curl = brood.curl(partialTick);

        //rolling: the ball spins with the distance rolled, scaled by how curled it is
        ModelPart ball = parts.get("ball");
        ball.f_104203_ = CentipedeGuaiBroodEntity.spin(brood.rolled(partialTick)) * curl;

        //uncurling: the rings lower, spread out and straighten
        for (int i = 0; i < 6; i++) {
            ModelPart ring = parts.get("ring" + i);
            // At curl 1 a ring keeps its rest pose; at curl 0 its y shrinks to 0.4 times, its z
            // stretches to 1.8 times and its x rotation goes to zero.
            ring.f_104201_ *= 0.4F + 0.6F * curl;
            ring.f_104202_ *= 1.0F + (1.0F - curl) * 0.8F;
            ring.f_104203_ *= curl;
        }

        //legs: a quick skittering patter out of unison
        for (int side = 0; side < 2; side++) {
            String s = side == 0 ? "right_" : "left_";
            float sign = side == 0 ? 1 : -1;
            for (int i = 0; i < 3; i++) {
                parts.get(s + "stub" + i).f_104205_ +=
                        sign * Mth.m_14031_(ageInTicks * 1.2F + i * 1.7F + side) * 0.35F;
            }
        }
    }
}
