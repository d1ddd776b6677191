package com.elneren.wukong.client.boss.quickasfire;

import com.elneren.wukong.boss.quickasfire.QuickAsFireWindEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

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

/**
 * Wind form model, built from {@link QuickAsFireShapes#wind()}. The action clip
 * drives the pose; on top of it the head follows the look pitch, hangs counter
 * the head's tilt, and mane and beard locks flutter with the entity's speed.
 */
public class QuickAsFireWindModel extends HierarchicalModel<QuickAsFireWindEntity> {
    /**
     * Key for this model's layer; createLayer builds the layer it names.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "fast_as_wind"), "main");

    private final ModelPart root;
    private final ModelPart head, jaw, earL, earR;
    private final List<ModelPart> locks = new ArrayList<>();
    private final List<ModelPart> beard = new ArrayList<>();
    private final List<ModelPart> hangs = new ArrayList<>();
    private final List<ModelPart> beardHangs = new ArrayList<>();
    /**
     * Keyed weakly by entity, so entries go once the entity is otherwise unreachable. It is
     * static, so all model instances share the smoothed speeds.
     */
    private static final Map<QuickAsFireWindEntity, float[]> MOTION =
            new WeakHashMap<>();

    public QuickAsFireWindModel(ModelPart root) {
        this.root = root;
        Map<String, ModelPart> parts = new HashMap<>();
        // QuickAsFireShapes.wind() must list parents before children; otherwise parts.get returns
        // null and the child lookup throws.
        for (var b : QuickAsFireShapes.wind()) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            ModelPart part = parent.m_171324_(b.name);
            parts.put(b.name, part);
            // The "_hang" suffix is checked first, so a "mane_..._hang" bone is a hang, not a
            // flutter lock.
            if (b.name.endsWith("_hang")) (b.name.startsWith("beard") ? beardHangs : hangs).add(part);
            else if (b.name.startsWith("mane_")) locks.add(part);
            else if (b.name.startsWith("beard")) beard.add(part);
        }
        // setupAnim uses head, jaw and both ears every frame, so these bones must exist.
        head = parts.get("head");
        jaw = parts.get("jaw");
        earL = parts.get("ear_l");
        earR = parts.get("ear_r");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (var b : QuickAsFireShapes.wind()) {
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (var box : b.boxes) {
                cubes.m_171514_(box.u, box.v)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are stored in degrees.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        // Box u/v offsets must fit this 256x256 texture.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(QuickAsFireWindEntity wind, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Everything below adds to the current angles, so parts go back to their layer pose first.
        // Without this, offsets would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // Play the action clip first; the procedural offsets below add to it.
        float partial = ageInTicks - wind.f_19797_;
        BossAnimator.animate(this, wind, partial, QuickAsFireWindAnimations::forAction, 4f);

        int action = wind.getAction();
        float actionAge = wind.actionAge(partial);
        // Degrees to radians.
        float pitch = wind.m_5686_(partial) * 0.017453292F;
        boolean dying = wind.f_20919_ > 0;

        // Action-driven head offsets on top of the clip.
        if (!dying) switch (action) {
            // The clips for these actions set the head themselves, so no look pitch is added.
            case 11, 13, 14 -> { } // the clip alone drives the head
            case 10 -> head.f_104203_ += pitch;
            case 9 -> {
                // Smoothstep two full head rolls over the action's length.
                head.f_104203_ += pitch * 0.6F;
                // The clamp holds the roll at 4π once the action runs past its length, which looks
                // the same as no roll. At half length, p = 0.5 and the smoothstep gives 0.5, so
                // the head is one full turn in.
                float p = Mth.m_14036_(actionAge / QuickAsFireWindEntity.LENGTH[9], 0, 1);
                head.f_104205_ += (p * p * (3 - 2 * p)) * 6.2831855F * 2.0F;
            }
            default -> head.f_104203_ += pitch * 0.6F; // damped look pitch
        }
        // Actions 13 and 14 roll the head onto its side, reaching -72 degrees. The hangs then also
        // counter that roll.
        boolean pinwheel = action == 14 || action == 13;

        // Smoothed per-entity speed drives how far the locks stream back.
        float[] m = MOTION.computeIfAbsent(wind, k -> new float[2]);
        // Straight-line distance moved since the previous tick's position.
        double v = Math.sqrt(Math.pow(wind.m_20185_() - wind.f_19854_, 2)
                + Math.pow(wind.m_20186_() - wind.f_19855_, 2)
                + Math.pow(wind.m_20189_() - wind.f_19856_, 2));
        // Moves 10% of the way toward the latest speed on each call. It runs per rendered frame,
        // so the smoothing rate depends on frame rate.
        m[0] = Mth.m_14179_(0.1F, m[0], (float) v);
        // A smoothed speed of 0.25 gives 0.4. The 0.9 cap is reached from 0.5625 per tick upward.
        float stream = Mth.m_14036_(m[0] * 1.6F, 0, 0.9F);
        boolean gale = action == 5 || action == 6 || action == 7
                || action == 10 || action == 9 || action == 15;
        // Gusting phase rate gives a flutter period of about 11.4 ticks; otherwise about 70 ticks.
        float psi = gale ? 0.55F : 0.09F;
        float amp = gale ? 0.12F : 0.05F;

        // Hangs counter the head's tilt (and roll while on the side) so they keep hanging down.
        float tipX = head.f_104203_;
        float tipZ = pinwheel ? head.f_104205_ : 0F;
        // Assigned with =, so any clip rotation on hang bones is replaced. They counter 85% of the
        // head's tilt.
        for (ModelPart hg : hangs) { hg.f_104203_ = -tipX * .85F; hg.f_104205_ = -tipZ * .85F; }
        for (ModelPart hg : beardHangs) {
            // Beard hangs also counter the jaw's pitch, since the jaw swings them further.
            hg.f_104203_ = -(tipX + jaw.f_104203_) * .85F; hg.f_104205_ = -tipZ * .85F;
        }

        for (int i = 0; i < locks.size(); i++) {
            // Mane locks flutter, faster and wider while gusting, and stream back with speed.
            ModelPart lk = locks.get(i);
            // The per-lock phase offset keeps neighbouring locks out of step.
            float phase = ageInTicks * psi + i * 1.37F;
            // Gusting adds a fixed 0.25 rad sweep back; streaming adds up to 0.72 rad.
            lk.f_104203_ += Mth.m_14031_(phase) * amp + stream * 0.8F
                    + (gale ? 0.25F : 0F);
            lk.f_104205_ += Mth.m_14031_(phase * 0.7F + 0.8F) * amp * 0.6F;
        }

        for (int i = 0; i < beard.size(); i++) {
            ModelPart bl = beard.get(i);
            bl.f_104203_ += Mth.m_14031_(ageInTicks * psi * 1.2F + i * 2.1F) * amp * .8F
                    + stream * .6F;
            // A slow sway independent of gusting, at most 0.04 rad.
            bl.f_104205_ += Mth.m_14031_(ageInTicks * .06F + i) * .04F;
        }

        // Occasional ear twitch near the peaks of a slow sine.
        float twitch = Mth.m_14031_(ageInTicks * 0.13F) > 0.92F
                ? Mth.m_14031_(ageInTicks * 1.7F) * 0.15F : 0;
        // Opposite signs make the ears twitch as a mirrored pair.
        earL.f_104205_ += twitch;
        earR.f_104205_ -= twitch;
    }
}
