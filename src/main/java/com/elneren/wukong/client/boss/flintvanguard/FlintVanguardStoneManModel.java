/*
 * Builds the stone man's model parts from the bone list of FlintVanguardStoneManShapes and
 * animates them each frame. createLayer and the constructor both walk bones() in list order and
 * look up each parent by name among the bones already seen, so a parent must come before its
 * children. Each animation frame resets every part to its built pose. It then adds a walk cycle
 * and an idle sway, and, while a slam runs, a boulder throw on top.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import com.elneren.wukong.boss.flintvanguard.FlintVanguardStoneMan;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class FlintVanguardStoneManModel extends HierarchicalModel<FlintVanguardStoneMan> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "flint_vanguard_stone_man"), "main");

    private final ModelPart root;
    /**
     * Parts by bone name, filled in the constructor; setupAnim fetches parts from here by name.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public FlintVanguardStoneManModel(ModelPart root) {
        this.root = root;
        for (FlintVanguardStoneManShapes.Bone bone : FlintVanguardStoneManShapes.bones()) {
            // A null parent means the root; any other parent name must already be in the map,
            // which holds because bones() lists parents first.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (FlintVanguardStoneManShapes.Bone bone : FlintVanguardStoneManShapes.bones()) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (FlintVanguardStoneManShapes.Box box : bone.boxes) {
                // Each box uses the texture place pack() gave it and its mirror flag, so a left
                // box reads the same pixels as its right twin.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d, CubeDeformation.f_171458_);
            }
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * Mth.f_14183_, bone.ry * Mth.f_14183_, bone.rz * Mth.f_14183_)));
        }
        return LayerDefinition.m_171565_(mesh, FlintVanguardStoneManShapes.TEX_W, FlintVanguardStoneManShapes.TEX_H);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(FlintVanguardStoneMan man, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part goes back to its built pose first, because the lines below add onto the
        // angles and would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        ModelPart body = parts.get("body");
        ModelPart boulder = parts.get("boulder");

        // Walk cycle: the legs swing in opposition, the trailing shin bends, the boulder rocks.
        float swing = Mth.m_14089_(limbSwing * 0.7F) * 1.1F * limbSwingAmount;
        parts.get("right_leg").f_104203_ += swing;
        parts.get("left_leg").f_104203_ -= swing;
        parts.get("right_shin").f_104203_ += Math.max(0.0F, -swing) * 0.8F;
        parts.get("left_shin").f_104203_ += Math.max(0.0F, swing) * 0.8F;
        boulder.f_104205_ = Mth.m_14089_(limbSwing * 0.7F) * 0.08F * limbSwingAmount;

        // Slow idle sway of the boulder; the body bobs with each step.
        float sway = Mth.m_14031_(ageInTicks * 0.08F) * 0.03F;
        boulder.f_104203_ += sway;
        // The absolute cosine makes the body bob twice per cycle, once for each step; a negative Y
        // offset raises it in model space.
        body.f_104201_ += Mth.m_14154_(Mth.m_14089_(limbSwing * 0.7F)) * -0.8F * limbSwingAmount;

        // Slam: the boulder is wound back, thrown forward, then eases back to rest.
        float partialTick = ageInTicks - man.f_19797_;
        float slam = man.slamAge(partialTick);
        // A negative slam age means no slam is running.
        if (slam >= 0.0F) {
            float hit = 12.0F;
            float lean;
            // Wind-up: over 12 ticks the boulder leans back to -0.75 along a smoothstep; at slam
            // age 6, f is 0.5 and the lean is -0.375.
            if (slam < hit) {
                float f = slam / hit;
                lean = -0.75F * f * f * (3.0F - 2.0F * f);
            } else if (slam < hit + 3.0F) {
                float f = (slam - hit) / 3.0F;
                lean = Mth.m_14179_(f, -0.75F, 0.95F);
            } else {
                // Recovery eases back to 0 over the 11 ticks from 15 to 26; past 26 the clamp
                // holds f at 1, so the lean stays 0.
                float f = Mth.m_14036_((slam - hit - 3.0F) / (26.0F - hit - 3.0F), 0.0F, 1.0F);
                lean = 0.95F * (1.0F - f * f * (3.0F - 2.0F * f));
            }
            boulder.f_104203_ += lean;
            // The body follows the lean in Y, by 1.5 times the lean while wound back and by 1.2
            // times it during the throw.
            body.f_104201_ += lean < 0.0F ? lean * 1.5F : lean * 1.2F;
        }
    }
}
