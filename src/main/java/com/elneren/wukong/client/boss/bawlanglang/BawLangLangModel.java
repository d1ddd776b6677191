/*
 * Builds a boss entity's model from the bone list in BawLangLangShapes and poses it each frame.
 * createLayer turns that list into a mesh, and the constructor looks up the same bone names to
 * fill a name-to-part map. The per-frame method first runs m_233569_ on every part under root. It
 * then lets BossAnimator apply a clip and adds tongue, crawl, head-look, throat and skirt offsets
 * on top. translateTo and pointOn use the pose the parts currently hold to carry a point from a
 * bone's space through its chain of parents.
 */
package com.elneren.wukong.client.boss.bawlanglang;

import com.elneren.wukong.boss.bawlanglang.BawLangLangEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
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

import org.joml.Vector3f;

public class BawLangLangModel extends HierarchicalModel<BawLangLangEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "baw_lang_lang"), "main");

    private final ModelPart root;
    /**
     * Name-to-part lookup filled once in the constructor; part, translateTo and the per-frame code
     * all read from it.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole, body, chest, head, jaw;
    private final ModelPart skirt, tassel;

    public BawLangLangModel(ModelPart root) {
        this.root = root;
        for (BawLangLangShapes.Bone b : BawLangLangShapes.bones()) {
            // Relies on bones() listing each parent before its children; otherwise
            // parts.get(b.parent) would be null here.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        this.whole = part("whole");
        this.body = part("body");
        this.chest = part("chest");
        this.head = part("head");
        this.jaw = part("jaw");
        this.skirt = part("skirt");
        this.tassel = part("tassel");
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (BawLangLangShapes.Bone b : BawLangLangShapes.bones()) {
            // Same parent-first order as the constructor, with defs playing the role of parts.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (BawLangLangShapes.Box box : b.boxes) {
                // A grow of 0 reuses the shared CubeDeformation constant instead of building a new
                // one.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0f ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are stored in degrees and multiplied by pi/180 here; for example, 90
            // becomes about 1.5708.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BawLangLangEntity frog, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part under root goes through m_233569_ before the clip and the += offsets below,
        // so all later steps add onto what this leaves.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // For example, ageInTicks 120.35 with f_19797_ 120 gives pt 0.35.
        float pt = ageInTicks - frog.f_19797_;
        BossAnimator.animate(this, frog, pt, BawLangLangAnimations::clip, 4f);

        int action = frog.getAction();
        float age = frog.actionAge(pt);
        float[] tg = BawLangLangEntity.tongue(action, age);
        // Only tg[0] is read. With tg[0] = 10, the head gains 3 degrees and the chest 1.4 degrees,
        // and the head's other field loses 0.5 degrees, all converted to radians.
        if (tg != null) {
            head.f_104204_ += tg[0] * 0.3f * 0.017453292F;
            chest.f_104204_ += tg[0] * 0.14f * 0.017453292F;
            head.f_104205_ -= tg[0] * 0.05f * 0.017453292F;
        }

        if (action == 0 && frog.f_20919_ == 0) {
            m_267799_(BawLangLangAnimations.CRAWL, limbSwing, limbSwingAmount, 1.6f, 2.0f);
            // load ramps from 0 to 1 over the first 6 units of action age. At age 3, a netHeadYaw
            // of 50 is clamped to 35 and applied at half strength, which gives 17.5 degrees.
            float load = Mth.m_14036_(age / 6f, 0f, 1f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * load;
            // Pitch is clamped to plus or minus 20 degrees and halved, on top of the load factor.
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292F * 0.5f * load;
        }

        // Damp the animated throat scaling per axis
        ModelPart throat = part("throat");
        // An animated value of 1.4 in each field becomes 1.2, 1.24 and 1.3 respectively, while a
        // value of 1 stays 1.
        throat.f_233553_ = 1f + (throat.f_233553_ - 1f) * 0.5f;
        throat.f_233555_ = 1f + (throat.f_233555_ - 1f) * 0.6f;
        throat.f_233554_ = 1f + (throat.f_233554_ - 1f) * 0.75f;

        // Skirt and tassel counter the body lean so they keep hanging down
        float heave = body.f_104203_ + whole.f_104203_;
        // A heave equal to 0.5235988 gives zero sway, leaving only the sine wobble. A heave of 2.0
        // gives 1.476, clamped to 1.3, so the skirt gets -1.105 and the tassel -1.17 before
        // wobble.
        float sway = Mth.m_14036_(heave - 0.5235988f, -1.3f, 1.3f);
        skirt.f_104203_ += -sway * 0.85f + Mth.m_14031_(ageInTicks * 0.08f) * 0.05f;
        tassel.f_104203_ += -sway * 0.9f + Mth.m_14031_(ageInTicks * 0.11f + 1f) * 0.08f;
        tassel.f_104205_ += Mth.m_14031_(ageInTicks * 0.07f) * 0.06f;
    }

    /**
     * Static cache keyed by bone name and shared by all instances; every access goes through the
     * synchronized block in chain.
     */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    // Bone names from the top of the hierarchy down to the given bone, cached per bone
    private static String[] chain(String bone) {
        synchronized (CHAINS) {
            return CHAINS.computeIfAbsent(bone, b -> {
                Map<String, String> parents = new HashMap<>();
                List<BawLangLangShapes.Bone> bones = BawLangLangShapes.bones();
                for (BawLangLangShapes.Bone bn : bones) {
                    parents.put(bn.name, bn.parent);
                }
                ArrayDeque<String> names = new ArrayDeque<>();
                // Walks parent links until a bone with a null parent, adding each name to the
                // front; for c under b under a, the array is a, b, c.
                for (String n = b; n != null; n = parents.get(n)) {
                    names.addFirst(n);
                }
                return names.toArray(new String[0]);
            });
        }
    }

    public void translateTo(String bone, PoseStack poseStack) {
        // The root's own transform goes first, then each bone on the chain from the top down, so
        // the stack ends in the given bone's space as currently posed.
        root.m_104299_(poseStack);
        for (String n : chain(bone)) {
            parts.get(n).m_104299_(poseStack);
        }
    }

    public Vector3f pointOn(String bone, float x, float y, float z) {
        PoseStack stack = new PoseStack();
        translateTo(bone, stack);
        // Inputs are in sixteenths, so (8, 0, 0) becomes (0.5, 0, 0) before being carried through
        // the matrix that translateTo built.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }
}
