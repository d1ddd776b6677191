/*
 * Poses the student each frame by playing a keyframe clip picked from the entity's action and
 * form, then adding walk, head and cloth motion on top. When the action changes, the new clip
 * cross-fades in over a few ticks while the previous clip fades out. Playback state lives in a
 * weak map keyed by entity, so an entry can be dropped once nothing else holds that entity. Named
 * parts and chains are filled at construction from the shared student shape set.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleStudentEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * 学徒模型：按动作序号切换动画片段，并在切换时做短暂的交叉混合。
 */
public class CommanderBeetleStudentModel extends HierarchicalModel<CommanderBeetleStudentEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "commander_beetle_student"), "main");
    /**
     * One scratch vector handed to every keyframe sample, so sampling allocates no vector per
     * call.
     */
    private static final Vector3f CACHE = new Vector3f();
    /**
     * Cross-fade length in ticks, the same unit as age.
     */
    private static final float BLEND = 4f;

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final Map<String, List<ModelPart>> chains = new HashMap<>();
    private final Map<CommanderBeetleStudentEntity, State> states = new WeakHashMap<>();

    /**
     * serial at Integer.MIN_VALUE means no clip has started yet; start and fromStart are the ages
     * at which each clip's time zero lies, and changed is the age of the last switch.
     */
    private static final class State {
        int serial = Integer.MIN_VALUE;
        int form = -1;
        AnimationDefinition clip;
        float start;
        AnimationDefinition from;
        float fromStart;
        float changed;
    }

    public CommanderBeetleStudentModel(ModelPart root) {
        this.root = root;
        CommanderBeetleModel.fill(root, CommanderBeetleShapes.student(), parts, chains);
    }

    public static LayerDefinition createLayer() {
        return CommanderBeetleModel.layer(CommanderBeetleShapes.student(), 128, 96);
    }

    public ModelPart part(String name) { return parts.get(name); }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(CommanderBeetleStudentEntity e, float walk, float walkAmt, float age,
                        float yaw, float pitch) {
        // Each part goes back to its default pose first, because every step below adds to the
        // rotations and would otherwise build up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        float pt = age - e.f_19797_;
        int action = e.getAction();
        int form = e.getForm();

        State s = states.computeIfAbsent(e, k -> new State());
        AnimationDefinition clip = CommanderBeetleAnimations.studentClip(action, form);
        // A new clip starts on a new action serial, or during action 1 whenever the form changes,
        // even if the serial is unchanged.
        if (e.getActionSerial() != s.serial || (action == 1 && form != s.form)) {
            // On the first switch there is no earlier clip, so nothing fades out.
            if (s.serial != Integer.MIN_VALUE) {
                s.from = s.clip;
                s.fromStart = s.start;
            }
            s.serial = e.getActionSerial();
            s.form = form;
            s.clip = clip;
            // The start is set back by the entity's action age so a clip joined mid-action stays
            // in step; at age 100 with action age 6, start is 94 and the clip is sampled at 300
            // ms.
            s.start = age - (action == 1 ? 0f : e.actionAge(pt));
            s.changed = age;
        }
        // Smoothstep over BLEND ticks: one tick in gives raw 0.25, eased to 0.15625; two ticks
        // gives 0.5.
        float b = Mth.m_14036_((age - s.changed) / BLEND, 0f, 1f);
        b = b * b * (3f - 2f * b);
        if (s.from != null && b < 1f) {
            // Clip time is in milliseconds, 50 per tick.
            KeyframeAnimations.m_232319_(this, s.from, (long) ((age - s.fromStart) * 50f), 1f - b, CACHE);
        }
        if (clip != null) {
            KeyframeAnimations.m_232319_(this, clip, (long) ((age - s.start) * 50f),
                    s.from == null || b >= 1f ? 1f : b, CACHE);
        }

        // Walk cycle and head turn apply only in action 0; yaw is clamped to ±40 degrees and
        // turned into radians.
        if (action == 0) {
            m_267799_(CommanderBeetleAnimations.STUDENT_WALK, walk, walkAmt, 2f, 2.5f);
            part("head").f_104204_ += Mth.m_14036_(yaw, -40f, 40f) * ((float) Math.PI / 180f);
        }

        // Each sleeve hang subtracts the summed pitch of body, arm and forearm so it keeps
        // hanging, and takes 80% of the arm roll back out; side.length() gives "right_" 6 and
        // "left_" 5 as sway phases, so the two sleeves sway out of step.
        for (String side : new String[]{"right_", "left_"}) {
            ModelPart upper = part(side + "arm"), fore = part(side + "forearm");
            ModelPart hang = part(side + "sleeve_hang");
            float net = part("body").f_104203_ + upper.f_104203_ + fore.f_104203_;
            hang.f_104203_ -= net - Mth.m_14031_(age * 0.12f + side.length()) * 0.05f;
            hang.f_104205_ -= (upper.f_104205_ + fore.f_104205_) * 0.8f;
        }
        // Walk amount is clamped to 0..1, so walking tilts the sash end at most 0.3 rad back under
        // its idle sway.
        part("sash_end").f_104203_ += Mth.m_14031_(age * 0.11f) * 0.06f
                - Mth.m_14036_(walkAmt, 0f, 1f) * 0.3f;
        part("tassel").f_104203_ += Mth.m_14031_(age * 0.15f) * 0.15f;
        part("skirt_back").f_104203_ += Mth.m_14036_(walkAmt, 0f, 1f) * 0.25f;
    }
}
