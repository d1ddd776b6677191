/*
 * Poses the flamling model each frame from the baked flamling clips and cross-fades when the
 * entity starts a new action. The constructor and createLayer walk the same bone list from
 * MotherOfFlamlingsShapes, attaching each bone under its named parent, so parents must come first.
 * Per-entity blend state lives in a static weak map keyed by entity. That map is shared by every
 * model instance and lets entries go once the entity is no longer referenced. While the entity is
 * dying, the death clip replaces all other posing. Otherwise the previous and current clips are
 * applied with complementary weights, and action 0 adds the look direction to the head.
 */
package com.elneren.wukong.client.boss.motherofflamlings;

import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsFlamlingEntity;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public class MotherOfFlamlingsFlamlingModel extends HierarchicalModel<MotherOfFlamlingsFlamlingEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "mother_of_flamlings_flamling"), "main");

    /**
     * A single scratch vector reused by every animation call in this class.
     */
    private static final Vector3f CACHE = new Vector3f();
    // 动作切换时的混合时长；切换由 entity 身份 + actionSerial 检测，不靠时间相等。
    private static final float BLEND_TICKS = 4.0F;
    private static final Map<MotherOfFlamlingsFlamlingEntity, State> STATES = new WeakHashMap<>();

    private final ModelPart root;
    private final ModelPart head;

    private static final class State {
        /**
         * MIN_VALUE marks a state that has not seen a serial yet, so the first serial read does
         * not set up a fade from action -1.
         */
        int serial = Integer.MIN_VALUE;
        int action = -1;
        float age;
        int fromAction = -1;
        float fromAge;
    }

    public MotherOfFlamlingsFlamlingModel(ModelPart root) {
        this.root = root;
        Map<String, ModelPart> parts = new HashMap<>();
        for (MotherOfFlamlingsShapes.Bone bone : MotherOfFlamlingsShapes.flamling()) {
            // Parents are looked up among parts already created, so flamling() must list each
            // parent before its children.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        // The bone named head is the only part driven by hand, and only during action 0.
        this.head = parts.get("head");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        List<MotherOfFlamlingsShapes.Bone> bones = MotherOfFlamlingsShapes.flamling();
        for (MotherOfFlamlingsShapes.Bone bone : bones) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (MotherOfFlamlingsShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d, CubeDeformation.f_171458_);
            }
            // Bone angles are given in degrees and converted to radians here, so 90 becomes about
            // 1.5708.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, PartPose.m_171423_(
                    bone.px, bone.py, bone.pz,
                    bone.rx * ((float) Math.PI / 180.0F),
                    bone.ry * ((float) Math.PI / 180.0F),
                    bone.rz * ((float) Math.PI / 180.0F))));
        }
        // The boxes' texture offsets are laid out on a 128 by 64 sheet.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(MotherOfFlamlingsFlamlingEntity flamling, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is reset first, because the weighted clips and the head turn below add onto
        // the current pose.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks minus the whole tick count leaves the fractional partial tick.
        float partialTick = ageInTicks - flamling.f_19797_;

        if (flamling.f_20919_ > 0) {
            // 死亡：按 deathTime 播放溃散动画（动作 5）。
            KeyframeAnimations.m_232319_(this, MotherOfFlamlingsAnimations.flamling(5),
                    (long) ((flamling.f_20919_ + partialTick) * 50.0F), 1.0F, CACHE);
            return;
        }

        State state = STATES.computeIfAbsent(flamling, key -> new State());
        int serial = flamling.getActionSerial();
        // A new move is detected by a serial change rather than an action change, so repeating the
        // same action still starts a blend.
        if (serial != state.serial) {
            if (state.serial != Integer.MIN_VALUE) {
                // The outgoing action is frozen at its last age and replayed there while it fades
                // out.
                state.fromAction = state.action;
                state.fromAge = state.age;
            }
            state.serial = serial;
            state.action = flamling.getAction();
        }
        float age = flamling.actionAge(partialTick);
        state.age = age;

        // Action 1 switches instantly. Other actions ramp over 4 ticks of action age, smoothed as
        // 3b² - 2b³. For example, age 1 gives b 0.25 and weight 0.15625, and age 2 gives 0.5.
        float blend = state.action == 1 ? 1.0F : Mth.m_14036_(age / BLEND_TICKS, 0.0F, 1.0F);
        blend = blend * blend * (3.0F - 2.0F * blend);
        // With no previous action, the current clip gets full weight even mid-ramp, so a first
        // action does not fade in from an unposed model.
        AnimationDefinition from = blend < 1.0F && state.fromAction >= 0
                ? MotherOfFlamlingsAnimations.flamling(state.fromAction) : null;
        if (from != null) {
            KeyframeAnimations.m_232319_(this, from, (long) (state.fromAge * 50.0F), 1.0F - blend, CACHE);
        }
        AnimationDefinition current = MotherOfFlamlingsAnimations.flamling(state.action);
        if (current != null) {
            KeyframeAnimations.m_232319_(this, current, (long) (age * 50.0F), from != null ? blend : 1.0F, CACHE);
        }

        if (state.action == 0) { // 动作 0：头部小幅跟随视线转动
            // Look yaw is clamped to ±30 degrees; pitch is clamped to ±20 and halved, giving at
            // most 10. Both are converted to radians and added onto the animated head.
            this.head.f_104204_ += Mth.m_14036_(netHeadYaw, -30.0F, 30.0F) * ((float) Math.PI / 180.0F);
            this.head.f_104203_ += Mth.m_14036_(headPitch, -20.0F, 20.0F) * ((float) Math.PI / 180.0F) * 0.5F;
        }
    }
}
