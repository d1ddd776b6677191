/*
 * Builds the sprout's model from the bone list that OldGinsengShapes.sprout() builds and packs
 * once, so the part map and the layer from createLayer come from the same bones. Each frame it
 * applies the current action's keyframe clip, adds walking and head yaw only for action 0, and
 * sways the beard, back hair and leaves.
 */
package com.elneren.wukong.client.boss.oldginseng;

import com.elneren.wukong.boss.oldginseng.OldGinsengSproutEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public class OldGinsengSproutModel extends HierarchicalModel<OldGinsengSproutEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "old_ginseng_guai_ginsengling"), "main");

    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;
    /**
     * Keyed by full bone name, so sided parts are found as right_arm or left_arm, and part("arm")
     * returns null.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public OldGinsengSproutModel(ModelPart root) {
        this.root = root;
        OldGinsengModel.fill(root, OldGinsengShapes.sprout(), parts);
    }

    public static LayerDefinition createLayer() {
        return OldGinsengModel.layer(OldGinsengShapes.sprout(), OldGinsengShapes.SPROUT_TEX_W, OldGinsengShapes.SPROUT_TEX_H);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(OldGinsengSproutEntity sprout, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs over every descendant part before the clip and the += offsets below.
        root.m_171331_().forEach(ModelPart::m_233569_);
        float partialTick = ageInTicks - sprout.f_19797_;
        float age = sprout.actionAge(partialTick);

        AnimationDefinition clip = OldGinsengAnimations.sproutClip(sprout.getAction());
        if (clip != null) {
            // The age is multiplied by 50 and truncated, e.g. 14.5 gives 725.
            KeyframeAnimations.m_232319_(this, clip, (long) (age * 50.0F),
                    1.0F, CACHE);
        }
        if (sprout.getAction() == 0) {
            // Walking and head turning only without a running action
            m_267799_(OldGinsengAnimations.SPROUT_RUN, limbSwing, limbSwingAmount, 2.0F, 2.5F);
            part("head").f_104204_ += Mth.m_14036_(netHeadYaw, -40F, 40F) * 0.017453292F;
        }
        part("beard").f_104203_ += Mth.m_14031_(ageInTicks * 0.12F) * 0.08F;
        part("hair_back").f_104203_ += Mth.m_14031_(ageInTicks * 0.1F + 1F) * 0.08F;
        // The three sways use rates 0.12, 0.1 and 0.07 on ageInTicks, and the hair's +1 phase
        // keeps it out of step with the beard.
        part("leaves").f_104204_ += Mth.m_14031_(ageInTicks * 0.07F) * 0.1F;
    }
}
