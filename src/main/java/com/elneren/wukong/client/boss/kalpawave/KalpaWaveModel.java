/*
 * Builds the boss's part tree from the KalpaWaveShapes bone list in two places: createLayer turns
 * it into a layer definition, and the constructor binds the baked parts by name and sorts them
 * into ribbon, whisker and wing-tip groups. Both walks look up a bone's parent in a map they are
 * still filling, so the list must name each parent before its children. On each frame the
 * animation method first resets every part. It then plays either the death clip or the action
 * clips with a walk cycle, and sway finally adds procedural motion on top. The static CACHE vector
 * is scratch space shared by all instances.
 */
package com.elneren.wukong.client.boss.kalpawave;

import com.elneren.wukong.boss.kalpawave.KalpaWaveEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.animation.KeyframeAnimations;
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

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class KalpaWaveModel extends HierarchicalModel<KalpaWaveEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "captain_kalpa_wave"), "main");

    /**
     * Overwritten by every keyframe sample and Euler extraction, so its contents only mean
     * something right after the call that filled it.
     */
    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole;
    public final ModelPart ornament;

    /**
     * ribbons holds every bone whose name starts with ribbon_. ribbonRoots holds only those whose
     * whole name is ribbon_ plus digits, so "ribbon_2" counts but "ribbon_2_a" does not. The chain
     * is else-if, so a ribbon_ bone never joins whiskers or wingTips.
     */
    private final List<ModelPart> ribbons = new ArrayList<>();
    private final List<ModelPart> ribbonRoots = new ArrayList<>();
    private final List<ModelPart> whiskers = new ArrayList<>();
    private final List<ModelPart> wingTips = new ArrayList<>();
    private final ModelPart apron;
    private final ModelPart apronLow;
    private final ModelPart apronBack;

    public KalpaWaveModel(ModelPart root) {
        this.root = root;
        for (KalpaWaveShapes.Bone bone : KalpaWaveShapes.bones()) {
            // A null parent marks a top-level bone. Any other parent must already be in the map,
            // or get returns null and the next line throws.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            ModelPart part = parent.m_171324_(bone.name);
            parts.put(bone.name, part);
            if (bone.name.startsWith("ribbon_")) {
                ribbons.add(part);
                if (bone.name.matches("ribbon_\\d+")) {
                    ribbonRoots.add(part);
                }
            } else if (bone.name.contains("whisker")) {
                whiskers.add(part);
            } else if (bone.name.endsWith("_tip")) {
                wingTips.add(part);
            }
        }
        // A bone missing from the list leaves its field null, and sway uses apron, apronLow and
        // apronBack without a check.
        this.whole = part("whole");
        this.ornament = part("ornament");
        this.apron = part("apron");
        this.apronLow = part("apron_low");
        this.apronBack = part("apron_back");
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    /**
     * Walks the same bone list as the constructor, so part names and nesting match. Rotations are
     * stored in degrees and multiplied by pi/180; for example, 90 becomes about 1.5708 rad. A grow
     * of 0 uses the shared default deformation instead of allocating one.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (KalpaWaveShapes.Bone bone : KalpaWaveShapes.bones()) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (KalpaWaveShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        // Box u/v offsets address a 256 by 128 texture.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(KalpaWaveEntity boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Later steps add to rotations with +=. Without this reset, the offsets would pile up from
        // frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        float partialTick = ageInTicks - boss.f_19797_;
        // A positive death counter replaces all action animation. The clip time is in
        // milliseconds, so 10.5 ticks becomes 525 ms.
        if (boss.f_20919_ > 0) {
            KeyframeAnimations.m_232319_(this, KalpaWaveAnimations.DEATH,
                    (long) ((boss.f_20919_ + partialTick) * 50F), 1F, CACHE);
        } else {
            BossAnimator.animate(this, boss, partialTick,
                    KalpaWaveAnimations::forAction, 5F);
            // The walk cycle and ornament head-follow apply only in action 0.
            if (boss.getAction() == 0) {
                m_267799_(KalpaWaveAnimations.WALK, limbSwing, limbSwingAmount, 1.6F, 2.5F);
                // Blend the head yaw into the ornament over the first ticks of the action.
                float blend = Mth.m_14036_(boss.actionAge(partialTick) / 6F, 0F, 1F);
                // Yaw is clamped to ±25 degrees, converted to radians and halved, then scaled by
                // blend, which reaches 1 after 6 ticks. For example, netHeadYaw 40 at blend 0.5
                // gives 25 × 0.01745 × 0.5 × 0.5 ≈ 0.109 rad.
                ornament.f_104204_ += Mth.m_14036_(netHeadYaw, -25F, 25F)
                        * 0.017453292F * 0.5F * blend;
            }
        }

        // Runs in both branches, so the procedural motion continues during death.
        sway(ageInTicks, limbSwingAmount);
    }

    private void sway(float age, float moving) {
        // Clamping to 0..1 lets each amplitude below scale from its idle value to its
        // full-movement value.
        float move = Mth.m_14036_(moving, 0F, 1F);

        for (int i = 0; i < ribbons.size(); i++) {
            ModelPart ribbon = ribbons.get(i);
            // The index mod 3 picks a frequency of 0.10, 0.115 or 0.13, and i × 1.3 offsets the
            // phase, so neighbouring ribbons don't swing in step. The z amplitude ranges from 0.06
            // idle to 0.16 at full movement.
            float phase = age * (0.10F + (i % 3) * 0.015F) + i * 1.3F;
            ribbon.f_104205_ += Mth.m_14031_(phase) * (0.06F + move * 0.10F);
            ribbon.f_104203_ += Mth.m_14031_(phase * 0.8F + 0.5F) * (0.04F + move * 0.08F);
        }

        // Partly counter the body pitch on the ribbon roots so they keep hanging down.
        float tilt = (whole.f_104203_ + ornament.f_104203_) * 0.75F;
        // Skips the quaternion work when the pitch is negligible.
        if (Math.abs(tilt) > 0.001F) {
            Quaternionf undo = new Quaternionf().rotationX(-tilt);
            for (ModelPart ribbon : ribbonRoots) {
                // undo × R applies the ribbon's own ZYX rotation first and the counter-pitch after
                // it. The result is read back into x, y and z, replacing the angles set by the
                // sway loop above, so that loop must run first.
                Quaternionf q = new Quaternionf(undo).mul(new Quaternionf()
                        .rotationZYX(ribbon.f_104205_, ribbon.f_104204_, ribbon.f_104203_));
                q.getEulerAnglesZYX(CACHE);
                ribbon.f_104203_ = CACHE.x;
                ribbon.f_104204_ = CACHE.y;
                ribbon.f_104205_ = CACHE.z;
            }
        }

        // Aprons follow the body pitch, with a slow sway and extra swing while moving.
        float hang = Mth.m_14036_(whole.f_104203_, -0.8F, 1.2F);
        // Expanded, the apron pitch gains -0.8 × hang + 0.03·sin(slow) + 0.12·move·sin(fast). At a
        // body pitch of 0.5 while idle, that is about -0.4 ± 0.03.
        apron.f_104203_ -= hang * 0.8F - Mth.m_14031_(age * 0.08F) * 0.03F
                - move * 0.12F * Mth.m_14031_(age * 0.4F);
        apronLow.f_104203_ += Mth.m_14031_(age * 0.08F + 0.7F) * 0.05F;
        // The back apron counters only half the clamped pitch.
        apronBack.f_104203_ -= hang * 0.5F - Mth.m_14031_(age * 0.07F + 1.0F) * 0.03F;

        for (int i = 0; i < wingTips.size(); i++) {
            // Each wing tip rolls ±0.04 rad, offset by 1.7 rad of phase per index.
            wingTips.get(i).f_104205_ += Mth.m_14031_(age * 0.06F + i * 1.7F) * 0.04F;
        }

        for (int i = 0; i < whiskers.size(); i++) {
            ModelPart whisker = whiskers.get(i);
            // An offset of 2.1 rad per whisker keeps them out of step. Roll swings ±0.12 and pitch
            // swings ±0.08 at 0.7 times the rate.
            float phase = age * 0.09F + i * 2.1F;
            whisker.f_104205_ += Mth.m_14031_(phase) * 0.12F;
            whisker.f_104203_ += Mth.m_14031_(phase * 0.7F) * 0.08F;
        }
    }
}
