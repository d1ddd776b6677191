/*
 * Builds and poses the gold armored rhino's model from the bone list in GoldArmoredRhinoShapes,
 * which supplies both the mesh layout (createLayer) and the name-to-part table (constructor). Each
 * frame, m_6973_ first passes every part under root through m_233569_, then applies the
 * BossAnimator clip, then the walk cycle and head look, then horn visibility and scale, and
 * finally additive sway on tail, hair and ears, in that order. pointOn reuses the same bone
 * hierarchy to turn a point on a bone into a model-space position.
 */
package com.elneren.wukong.client.boss.goldarmoredrhino;

import com.elneren.wukong.boss.goldarmoredrhino.GoldArmoredRhinoEntity;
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

/**
 * Hierarchical model over {@link GoldArmoredRhinoShapes}. The {@code neck} and {@code head}
 * are exposed individually.
 */
public class GoldArmoredRhinoModel extends HierarchicalModel<GoldArmoredRhinoEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "gold_armored_rhino"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart neck;
    public final ModelPart head;
    private final ModelPart[] horn;
    private final ModelPart stump;
    private final ModelPart[] tail;
    private final ModelPart[] hair;
    private final ModelPart[] ears;

    public GoldArmoredRhinoModel(ModelPart root) {
        this.root = root;
        for (GoldArmoredRhinoShapes.Bone bone : GoldArmoredRhinoShapes.bones()) {
            // Parents must precede their children in bones(); otherwise parts.get returns null and
            // the call below throws.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        neck = part("neck");
        head = part("head");
        horn = new ModelPart[GoldArmoredRhinoShapes.HORN.length];
        // Only horn[0] is later shown, hidden or scaled by hornState; the other HORN entries are
        // fetched but left alone.
        for (int i = 0; i < horn.length; i++) horn[i] = part(GoldArmoredRhinoShapes.HORN[i]);
        stump = part("stump");
        tail = new ModelPart[]{part("tail1"), part("tail2"), part("tail_tuft")};
        hair = new ModelPart[]{part("mane"), part("right_mane_side"), part("left_mane_side"),
                part("throat"), part("right_beard"), part("left_beard"), part("forelock")};
        ears = new ModelPart[]{part("right_ear"), part("left_ear")};
    }

    /** Any part by name. */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    /** Builds the mesh. The texture is 256×256, so all UVs are in that space. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (GoldArmoredRhinoShapes.Bone bone : GoldArmoredRhinoShapes.bones()) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (GoldArmoredRhinoShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Every bone is stored in defs so later bones can name it as their parent, which again
            // needs parents listed first; rotations are given in degrees and turned into radians
            // here.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(GoldArmoredRhinoEntity rhino, float limbSwing, float limbSwingAmount,
                   float ageInTicks, float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The remainder of ageInTicks beyond rhino.f_19797_ is handed to the animator and
        // actionAge as the partial tick.
        float partialTick = ageInTicks - rhino.f_19797_;
        BossAnimator.animate(this, rhino, partialTick, GoldArmoredRhinoAnimations::clipFor, 4);

        int action = rhino.getAction();
        // Walk cycle and head look only while idle/walking and not dying.
        if (action == 0 && rhino.f_20919_ == 0) {
            // Blend ramps from 0 to 1 over the first six ticks of action 0; at actionAge 3 it is
            // 0.5, so the head look comes in gradually.
            float blend = Mth.m_14036_(rhino.actionAge(partialTick) / 6.0F, 0, 1);
            m_267799_(GoldArmoredRhinoAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.4f);
            // Yaw is capped at ±30°, so a netHeadYaw of 50 becomes about 0.524 rad and at full
            // blend adds about 0.288 to the head and 0.157 to the neck.
            float yaw = Mth.m_14036_(netHeadYaw, -30, 30) * 0.017453292F;
            head.f_104204_ += yaw * 0.55f * blend;
            neck.f_104204_ += yaw * 0.30f * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -20, 20) * 0.017453292F * 0.4f * blend;
        }

        hornState(rhino, action, partialTick);
        sway(ageInTicks, limbSwingAmount, action);
    }

    /** Shows the horn or the broken stump; during action 24 the horn grows back in. */
    private void hornState(GoldArmoredRhinoEntity rhino, int action, float partialTick) {
        boolean broken = rhino.isHornBroken();
        float grow = 1;
        if (action == 24) {
            float age = rhino.actionAge(partialTick);
            // The horn grows back over ticks 32–44 of the action, smoothstepped.
            grow = Mth.m_14036_((age - 32) / 12f, 0, 1);
            // Until age 32, grow stays 0, so the horn is treated as still broken.
            broken = grow <= 0;
            if (!broken) grow = grow * grow * (3 - 2 * grow);
        }
        horn[0].f_104207_ = !broken;
        // While the horn is still growing, the stump and the horn are both visible.
        stump.f_104207_ = broken || grow < 1;
        // A broken horn keeps scale 1, since it is hidden anyway.
        float s = broken ? 1 : 0.15f + 0.85f * grow;
        horn[0].f_233553_ = s;
        horn[0].f_233554_ = s;
        horn[0].f_233555_ = s;
    }

    /** Secondary motion: tail, hair and ears swaying on top of the animation. */
    private void sway(float age, float moving, int action) {
        boolean charging = action == 14 || action == 12;
        // During actions 12 and 14, run is fixed at 1, which doubles tail amplitude and gives hair
        // its full lift.
        float run = charging ? 1 : Mth.m_14036_(moving, 0, 1);
        for (int i = 0; i < tail.length; i++) {
            float phase = age * 0.12f - i * 0.8f;
            // Each tail segment lags the one before by 0.8 rad and swings wider; for the tuft at
            // run 1, the amplitude is (0.12 + 0.12) × 2 = 0.48.
            tail[i].f_104205_ += Mth.m_14031_(phase) * (0.12f + 0.06f * i) * (1 + run);
            tail[i].f_104203_ += Mth.m_14031_(age * 0.07f - i * 0.5f) * 0.05f;
        }
        for (int i = 0; i < hair.length; i++) {
            ModelPart lock = hair[i];
            // The i % 3 term gives three slightly different speeds, and the 1.37 × i offset keeps
            // neighbouring locks out of step.
            float phase = age * (0.11f + (i % 3) * 0.015f) + i * 1.37f;
            lock.f_104203_ += Mth.m_14031_(phase) * (0.04f + run * 0.08f) + run * 0.10f;
            lock.f_104205_ += Mth.m_14031_(phase * 0.8f + 1.1f) * 0.03f;
        }
        for (int i = 0; i < ears.length; i++) {
            // Each ear flicks once per 90 ticks, and the 37-tick offset staggers the two ears.
            float cycle = (age + i * 37) % 90;
            // The flick is a half sine over the first 6 ticks of the cycle, peaking at 0.35 at
            // tick 3.
            float flick = cycle < 6 ? Mth.m_14031_(cycle / 6 * 3.1415927F) * 0.35f : 0;
            ears[i].f_104203_ -= flick;
            // The roll has opposite signs, so both ears tilt outward.
            ears[i].f_104205_ += (i == 0 ? -1 : 1) * flick * 0.4f;
        }
    }

    /**
     * Model-space position of a point given in the coordinates of a bone, in model units
     * (16 per block).
     */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        PoseStack stack = new PoseStack();
        root.m_104299_(stack);
        // Transforms are applied root-most first, so the bone name must be one from bones(); an
        // unknown name yields a null part here.
        for (String name : chain(bone)) parts.get(name).m_104299_(stack);
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }

    /** Bone chains from the root down to each bone, memoised per bone name. */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    private static String[] chain(String bone) {
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (GoldArmoredRhinoShapes.Bone shape : GoldArmoredRhinoShapes.bones()) {
                parents.put(shape.name, shape.parent);
            }
            ArrayDeque<String> names = new ArrayDeque<>();
            // Walking up the parent links and adding each name at the front leaves the array
            // ordered from the top-level bone down to the requested one.
            for (String name = b; name != null; name = parents.get(name)) names.addFirst(name);
            return names.toArray(new String[0]);
        });
    }
}
