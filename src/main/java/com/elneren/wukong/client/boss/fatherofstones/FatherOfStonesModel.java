/*
 * Holds the boss's body model: a part tree built from FatherOfStonesShapes bones, and the
 * per-frame posing that drives it. m_6973_ either plays the death clip with a shrink, or calls
 * animate to cross-fade from the previous action's clip into the current one. For action 0 it then
 * layers the walk clip and head tracking on top. Cross-fade memory lives in a static weak map
 * keyed by boss, so every model instance shares it. applyChain lets render layers place
 * attachments on any bone by replaying the transforms from the root down to it.
 */
package com.elneren.wukong.client.boss.fatherofstones;

import com.elneren.wukong.boss.fatherofstones.FatherOfStonesEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.animation.AnimationDefinition;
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
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public class FatherOfStonesModel extends HierarchicalModel<FatherOfStonesEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "father_of_stones"), "main");

    /** Cross-fade length between action clips, in ticks. */
    private static final float BLEND_TICKS = 5.0F;

    /** Scratch vector reused by every keyframe sampling call. */
    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    /** Kept as a field so face tracking needs no lookup. */
    public final ModelPart head;

    /** Per-boss animation state, used to cross-fade from the previous action's clip. */
    private static final Map<FatherOfStonesEntity, State> STATES = new WeakHashMap<>();

    private static final class State {
        /**
         * MIN_VALUE marks a state that has not yet seen any action, so the first action never
         * creates a from clip. A -1 in fromAction means there is no clip to fade from.
         */
        int serial = Integer.MIN_VALUE;
        int action = -1;
        boolean berserk;
        float age;

        int fromAction = -1;
        boolean fromBerserk;
        float fromAge;
    }

    public FatherOfStonesModel(ModelPart root) {
        this.root = root;
        // bones() must list each parent before its children, or parts.get returns null for the
        // parent.
        for (FatherOfStonesShapes.Bone bone : FatherOfStonesShapes.bones()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        this.head = part("head");
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        List<FatherOfStonesShapes.Bone> bones = FatherOfStonesShapes.bones();
        for (FatherOfStonesShapes.Bone bone : bones) {
            // Uses the same parent-first order as the constructor, and the part names made here
            // are the ones the constructor looks up.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (FatherOfStonesShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0F ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, PartPose.m_171423_(
                    bone.px, bone.py, bone.pz,
                    bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        // The texture sheet is 256 by 256 pixels, and box u and v offsets address this sheet.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Set by m_6973_ and read by m_7695_, so it reflects the last setup call before drawing.
     */
    private boolean dying;

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        // A dying boss is drawn without the hurt overlay.
        root.m_104306_(poseStack, buffer, light, dying ? OverlayTexture.f_118083_ : overlay,
                red, green, blue, alpha);
    }

    @Override
    public void m_6973_(FatherOfStonesEntity boss, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks minus boss.f_19797_ leaves the fraction of a tick since the last tick.
        float partialTick = ageInTicks - boss.f_19797_;
        dying = boss.f_20919_ > 0;

        if (boss.f_20919_ > 0) {
            // Play the death clip, then shrink the whole figure between death ticks 10 and 20.
            float t = boss.f_20919_ + partialTick;
            // Time goes to the clip in milliseconds at 50 ms per tick, matching the seconds the
            // clips were built with.
            KeyframeAnimations.m_232319_(this, FatherOfStonesAnimations.DEATH,
                    (long) (t * 50F), 1F, CACHE);
            float f = Mth.m_14036_((t - 10F) / 10F, 0F, 1F);
            // Quadratic ease: death tick 15 gives f 0.5 and a scale of 1 - 0.75 × 0.25 = 0.8125.
            // From tick 20 on, the scale stays at 0.25 and the pivot at 24 × 0.75 = 18.
            float s = 1F - 0.75F * f * f;
            root.f_233553_ = s;
            root.f_233554_ = s;
            root.f_233555_ = s;
            // Moving the pivot down keeps the feet on the ground while the figure shrinks.
            root.f_104201_ = 24F * (1F - s);
            // Returning here skips the cross-fade, the walk clip and head tracking.
            return;
        }

        // Runs for every action, so for action 0 the walk clip is applied after the action clip.
        animate(boss, partialTick);

        int action = boss.getAction();
        if (action == 0) {
            // The choice of walk clip follows bonesBroken, while the 2.4 or 1.8 argument follows
            // isBerserk.
            m_267799_(boss.bonesBroken() ? FatherOfStonesAnimations.WALK_BERSERK
                    : FatherOfStonesAnimations.WALK_CRADLING, limbSwing, limbSwingAmount,
                    boss.isBerserk() ? 2.4F : 1.8F, 2.6F);
            // Face tracking on top of the walk, faded in over the first 6 ticks of the action.
            float head = Mth.m_14036_(boss.actionAge(partialTick) / 6.0F, 0F, 1F);
            // The += adds to whatever rotation the clips gave the head. Yaw is capped at ±30
            // degrees, and pitch at ±20 then scaled by 0.6, both times the fade weight, so 3 ticks
            // into the action the turn is half strength.
            this.head.f_104204_ += Mth.m_14036_(netHeadYaw, -30F, 30F) * 0.017453292F * head;
            this.head.f_104203_ += Mth.m_14036_(headPitch, -20F, 20F) * 0.017453292F * 0.6F * head;
        }
    }

    private void animate(FatherOfStonesEntity boss, float partialTick) {
        State state = STATES.computeIfAbsent(boss, b -> new State());
        int serial = boss.getActionSerial();
        int action = boss.getAction();
        boolean berserk = boss.bonesBroken();
        // A new serial marks a new action even when the action number repeats, so the outgoing
        // clip is recorded at the age it had reached.
        if (serial != state.serial) {
            if (state.serial != Integer.MIN_VALUE) {
                state.fromAction = state.action;
                // fromAge is not advanced afterwards, so the outgoing clip holds its last pose
                // while it fades.
                state.fromAge = state.age;
                state.fromBerserk = state.berserk;
            }
            state.serial = serial;
            state.action = action;
        }
        state.berserk = berserk; // the previous clip keeps the form it was recorded with
        // Scaled by the action's playback pace.
        float age = boss.actionAge(partialTick) * boss.pace(action);
        state.age = age;

        // Smoothstep blend weight of the new clip
        float f = Mth.m_14036_(age / BLEND_TICKS, 0F, 1F);
        // At age 2.5 ticks f is 0.5 and stays 0.5. At age 1 tick f is 0.2 and becomes 0.104. From
        // age 5 on it is 1.
        f = f * f * (3F - 2F * f);

        // Once the blend reaches 1 the old clip is skipped entirely.
        AnimationDefinition from = f < 1F && state.fromAction >= 0
                ? FatherOfStonesAnimations.clip(state.fromAction, state.fromBerserk) : null;
        if (from != null) {
            KeyframeAnimations.m_232319_(this, from, (long) (state.fromAge * 50F), 1F - f, CACHE);
        }
        AnimationDefinition current = FatherOfStonesAnimations.clip(action, berserk);
        if (current != null) {
            // With no old clip, the new one plays at full weight straight away instead of fading
            // in.
            KeyframeAnimations.m_232319_(this, current, (long) (age * 50F), from != null ? f : 1F, CACHE);
        }
    }

    /**
     * Applies the root and every part from the top of the hierarchy down to {@code bone} to the stack.
     */
    public void applyChain(PoseStack stack, String bone) {
        // The root's own transform comes first, then each part from the top down.
        root.m_104299_(stack);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(stack);
        }
    }

    /**
     * Cache of root-to-bone name paths, filled the first time each bone name is asked for.
     */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    private static String[] chain(String bone) {
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (FatherOfStonesShapes.Bone shape : FatherOfStonesShapes.bones()) {
                parents.put(shape.name, shape.parent);
            }
            ArrayDeque<String> names = new ArrayDeque<>();
            // Walks up the parent links until it reaches a bone with no parent, pushing each name
            // to the front so the array runs from the topmost bone down to the requested one.
            for (String name = b; name != null; name = parents.get(name)) {
                names.addFirst(name);
            }
            return names.toArray(new String[0]);
        });
    }
}
