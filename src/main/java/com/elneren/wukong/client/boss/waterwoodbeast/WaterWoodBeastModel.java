/*
 * Builds the beast's part tree from the bone list twice: first as a layer definition with boxes
 * and rest poses, then in the constructor, which binds the baked parts by name. Both walks look up
 * a bone's parent by name in a map filled by earlier bones, so the list must name parents before
 * their children. Each frame, the animation step resets every part to rest and applies keyframed
 * clips through BossAnimator. When the beast is idle and alive it then adds the walk cycle and a
 * clamped head look, and after that it always adds procedural sway, all as offsets on the reset
 * pose.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import java.util.HashMap;
import java.util.List;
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

/** Hierarchical model whose parts are generated from {@link WaterWoodBeastShapes}. */
public class WaterWoodBeastModel extends HierarchicalModel<WaterWoodBeastEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "water_wood_beast"), "main");

    private final ModelPart root;
    /**
     * Baked parts keyed by bone name, filled in bone-list order.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart neck;
    public final ModelPart head;
    private final ModelPart tail;
    private final ModelPart[] fronds;
    private final ModelPart[] grass;
    private final ModelPart[] vines;

    public WaterWoodBeastModel(ModelPart root) {
        this.root = root;
        for (WaterWoodBeastShapes.Bone bone : WaterWoodBeastShapes.bones()) {
            // Bones with no parent hang off the root; any other parent must already be in the map,
            // or the child lookup fails on null.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        this.neck = parts.get("neck");
        this.head = parts.get("head");
        this.tail = parts.get("tail");
        // Groups are gathered by name prefix from a HashMap, so their order follows the map's
        // iteration and not the bone list; in sway, that order decides each part's phase offset.
        this.fronds = parts.entrySet().stream()
                .filter(e -> e.getKey().startsWith("frond")).map(Map.Entry::getValue).toArray(ModelPart[]::new);
        this.grass = parts.entrySet().stream()
                .filter(e -> e.getKey().startsWith("mane")).map(Map.Entry::getValue).toArray(ModelPart[]::new);
        this.vines = parts.entrySet().stream()
                .filter(e -> e.getKey().startsWith("vine")).map(Map.Entry::getValue).toArray(ModelPart[]::new);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        List<WaterWoodBeastShapes.Bone> bones = WaterWoodBeastShapes.bones();
        for (WaterWoodBeastShapes.Bone bone : bones) {
            // The same parent-first walk as the constructor, over part definitions instead of
            // baked parts.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (WaterWoodBeastShapes.Box box : bone.boxes) {
                // A grow of zero uses the shared no-deformation value; any other value inflates
                // the box by that amount.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0.0F ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are stored in degrees and converted to radians here; 90 degrees
            // becomes about 1.571.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        // Box u and v offsets are measured in this 256 by 256 texture space.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(WaterWoodBeastEntity beast, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is reset first because the steps below add to the rotations; without it the
        // offsets would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Fraction of the current tick: ageInTicks 100.4 with a tick count of 100 gives 0.4.
        float partialTick = ageInTicks - beast.f_19797_;
        BossAnimator.animate(this, beast, partialTick, WaterWoodBeastAnimations::clip, 5.0F);
        // Walk cycle and head look only while no action runs and the beast is not dying.
        if (beast.getAction() == 0 && beast.f_20919_ == 0) {
            // Ease the head look in over the first ticks of the action.
            float blend = Mth.m_14036_(beast.actionAge(partialTick) / 6.0F, 0.0F, 1.0F);
            m_267799_(WaterWoodBeastAnimations.WALK, limbSwing, limbSwingAmount, 1.4F, 2.0F);
            // Yaw is clamped to plus or minus 30 degrees and split, 40 percent to the neck and 50
            // to the head; at netHeadYaw 50 and full blend, the neck turns about 0.209 rad and the
            // head about 0.262.
            float yaw = Mth.m_14036_(netHeadYaw, -30.0F, 30.0F) * 0.017453292F * blend;
            neck.f_104204_ += yaw * 0.4F;
            head.f_104204_ += yaw * 0.5F;
            // Pitch is clamped to plus or minus 20 degrees, and only 40 percent of it reaches the
            // head, so at most 8 degrees.
            head.f_104203_ += Mth.m_14036_(headPitch, -20.0F, 20.0F) * 0.017453292F * 0.4F * blend;
        }
        // Procedural sway for fronds, mane, vines and tail on top of the animation.
        sway(ageInTicks, limbSwingAmount);
    }

    private void sway(float age, float moving) {
        // The limb swing amount, clamped to 0..1, scales how much walking adds to each sway.
        float walk = Mth.m_14036_(moving, 0.0F, 1.0F);
        for (int i = 0; i < fronds.length; i++) {
            // Each frond gets its own rate and phase offset so neighbours do not move in step;
            // walking at full swing doubles the pitch amplitude.
            float phase = age * (0.07F + i * 0.01F) + i * 1.9F;
            fronds[i].f_104203_ += Mth.m_14031_(phase) * 0.05F * (1.0F + walk);
            fronds[i].f_104205_ += Mth.m_14031_(phase * 0.8F + 0.7F) * 0.04F;
        }
        for (int i = 0; i < grass.length; i++) {
            // Mane parts cycle through three rates by index, and walking adds a steady pitch
            // offset of up to 0.08 rad.
            float phase = age * (0.11F + (i % 3) * 0.02F) + i * 1.3F;
            grass[i].f_104203_ += Mth.m_14031_(phase) * 0.06F + walk * 0.08F;
        }
        for (int i = 0; i < vines.length; i++) {
            float phase = age * 0.09F + i * 2.1F;
            // Vines get the largest sway, with a walking pitch offset of up to 0.15 rad and a
            // slower roll.
            vines[i].f_104203_ += Mth.m_14031_(phase) * 0.12F + walk * 0.15F;
            vines[i].f_104205_ += Mth.m_14031_(phase * 0.7F) * 0.06F;
        }
        // Tail yaw swings by up to 0.25 rad, whether or not the beast is walking.
        tail.f_104204_ += Mth.m_14031_(age * 0.15F) * 0.25F;
    }
}
