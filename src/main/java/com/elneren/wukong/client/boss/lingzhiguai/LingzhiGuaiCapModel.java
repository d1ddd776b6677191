package com.elneren.wukong.client.boss.lingzhiguai;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * The detached cap mesh with its six strips. Shared by the cap projectile, the
 * sprout caps and the growth caps.
 */
public class LingzhiGuaiCapModel extends HierarchicalModel<Entity> {
    /**
     * Same namespace and path as the boss layer but a different layer name, so both can be
     * registered side by side.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "nine_capped_lingzhi_guai"), "cap");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public LingzhiGuaiCapModel(ModelPart root) {
        this.root = root;
        // The cap bone list must contain "strip0" to "strip5"; strips() looks them up by name and
        // would get null otherwise.
        LingzhiGuaiModel.fill(root, LingzhiGuaiShapes.cap(), parts);
    }

    public static LayerDefinition createLayer() {
        return LingzhiGuaiModel.layer(LingzhiGuaiShapes.cap(), true);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Reset the six strips, set their visibility and fling them backwards by the
     * given amount with a slight wobble over time.
     */
    public void strips(boolean visible, float fling, float age) {
        // Example: fling 1 gives a base of -1.2 plus a wobble of at most 0.1 either way; fling 0
        // gives exactly 0 whatever the age. Adding i shifts each strip's phase.
        for (int i = 0; i < 6; i++) {
            ModelPart strip = parts.get("strip" + i);
            strip.m_233569_();
            strip.f_104207_ = visible;
            strip.f_104203_ = -fling * 1.2F + (float) Math.sin(age * 0.6F + i) * 0.1F * fling;
        }
    }

    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // The renderers pose this model themselves; nothing to add here.
    }
}
