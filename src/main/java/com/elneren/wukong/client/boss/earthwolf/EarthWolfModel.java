/*
 * Builds the earth wolf's part hierarchy from the EarthWolfShapes bone list and poses it each
 * frame. createLayer turns each bone's boxes and rest pose into a mesh. The constructor walks the
 * same list to collect the baked parts by name, so both rely on bones() listing every parent
 * before its children. m_6973_ first returns all parts to rest and lets BossAnimator apply the
 * action clip. It then adds the walk cycle, head look, action-14 roll and tail sway on top.
 * pointOn replays the transforms from the root down to a bone to find a model-space point.
 */
package com.elneren.wukong.client.boss.earthwolf;

import com.elneren.wukong.boss.earthwolf.EarthWolfEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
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

import org.joml.Vector3f;

/** Data-driven model built from {@link EarthWolfShapes}. */
public class EarthWolfModel extends HierarchicalModel<EarthWolfEntity> {

    /**
     * The same key is used when registering the layer definition and when the renderer fetches the
     * baked root, so it identifies this mesh on both sides.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "earth_wolf"), "main");

    private final ModelPart root;
    /**
     * Maps every bone name from EarthWolfShapes to its baked part, filled in bones() order by the
     * constructor.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    // Named handles for parts animated directly here. The rest are reachable via part(name).
    public final ModelPart whole;
    public final ModelPart neck;
    public final ModelPart head;
    /**
     * The three tail segments, ordered base to tip; the index sets each segment's phase lag and
     * amplitude in m_6973_.
     */
    private final ModelPart[] tail;

    public EarthWolfModel(ModelPart root) {
        this.root = root;
        for (EarthWolfShapes.Bone b : EarthWolfShapes.bones()) {
            // A bone whose parent is not yet in parts would throw here, which is why parents must
            // be listed before children.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        this.whole = part("whole");
        this.neck = part("neck");
        this.head = part("head");
        this.tail = new ModelPart[] { part("tail1"), part("tail2"), part("tail3") };
    }

    /** Look up any part by its blueprint name. */
    public ModelPart part(String name) { return parts.get(name); }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> built = new HashMap<>();

        for (EarthWolfShapes.Bone b : EarthWolfShapes.bones()) {
            // Parentless bones hang off the mesh root; the others attach to a definition built
            // earlier in this same loop.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : built.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (EarthWolfShapes.Box bx : b.boxes) {
                cubes.m_171514_(bx.u, bx.v).m_171555_(bx.mirror)
                        .m_171488_(bx.x, bx.y, bx.z, bx.w, bx.h, bx.d,
                                bx.grow == 0F ? CubeDeformation.f_171458_ : new CubeDeformation(bx.grow));
            }
            built.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        // The 256 by 128 texture size must match the UV offsets the shapes use.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(EarthWolfEntity wolf, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every pose below is added with +=, so all parts are reset first; otherwise the offsets
        // would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // The gap between ageInTicks and the wolf's f_19797_ is passed on as the partial tick.
        float partial = ageInTicks - wolf.f_19797_;
        float age = wolf.actionAge(partial);
        int action = wolf.getAction();

        // Runs before the additive steps below, so the walk, look, roll and tail offsets land on
        // top of the clip's pose.
        BossAnimator.animate(this, wolf, partial, EarthWolfAnimations::clip, 4f);

        if (action == 0 && wolf.f_20919_ == 0) {
            // walk cycle plus a clamped head/neck look, faded in over the first ticks of the action
            float ramp = Mth.m_14036_(age / 6f, 0f, 1f);
            m_267799_(EarthWolfAnimations.WALK, limbSwing, limbSwingAmount, 1.4f, 2.5f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * 0.6f * ramp;
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * 0.3f * ramp;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.5f * ramp;
        }

        // action 14: a full smoothstepped roll around the z axis with a hop, between ticks 10 and 24
        if (action == 14 && age > 10 && age < 24) {
            // Worked example: at age 17, t = 0.5 and stays 0.5 after smoothstep, giving a half
            // turn (π) and the hop's full 3-pixel lift, since sin(π/2) = 1.
            float t = (age - 10) / 14f;
            t = t * t * (3 - 2 * t);
            whole.f_104205_ += t * 6.2831855F;
            whole.f_104201_ -= Mth.m_14031_(t * 3.1415927F) * 3f;
        }

        // tail sway — drifts around its rest pose (a wag), lowered while moving
        float moving = Mth.m_14036_(limbSwingAmount, 0f, 1f);
        for (int i = 0; i < tail.length; i++) {
            // Each segment lags the one before by 0.8 radians of phase, and the amplitude grows
            // toward the tip: 0.12, 0.18, then 0.24 radians.
            tail[i].f_104204_ += Mth.m_14031_(ageInTicks * 0.1f - i * 0.8f) * (0.12f + 0.06f * i);
            // Full limb swing lowers every segment by 0.12 radians, on top of a small 0.05 pitch
            // wobble.
            tail[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.07f - i * 0.6f) * 0.05f - moving * 0.12f;
        }
    }

    /** Cached bone chains, from the topmost ancestor down to each bone. */
    private static final java.util.Map<String, String[]> CHAINS = new java.util.HashMap<>();

    /**
     * Builds a child-to-parent map, then walks up from the part, pushing each name onto the front,
     * so the result runs top ancestor first. An unknown name yields a one-element chain.
     */
    private static String[] chain(String part) {
        return CHAINS.computeIfAbsent(part, p -> {
            java.util.Map<String, String> up = new java.util.HashMap<>();
            for (EarthWolfShapes.Bone b : EarthWolfShapes.bones()) up.put(b.name, b.parent);
            var names = new java.util.ArrayDeque<String>();
            for (String n = p; n != null; n = up.get(n)) names.addFirst(n);
            return names.toArray(new String[0]);
        });
    }

    /** Model-space point for a part-local offset given in pixels. */
    public Vector3f pointOn(String part, float x, float y, float z) {
        // The root's transform is applied first, then each bone from the top ancestor down, which
        // is the same order the parts are nested in when drawn.
        PoseStack matrices = new PoseStack();
        root.m_104299_(matrices);
        for (String n : chain(part)) parts.get(n).m_104299_(matrices);
        // Offsets are in pixels and divided by 16, so (16, 0, 0) is one model unit along the
        // part's local x axis.
        return matrices.m_85850_().m_252922_()
                .transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }
}
