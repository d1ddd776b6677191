/*
 * Builds and poses Zhu Bajie's models from ZhuBajieShapes data. create() turns a shape's bone list
 * into a layer definition, and the constructor walks the same list to index the baked parts by
 * bone name, so each bone's parent must come earlier in that list. Each frame the setup method
 * first runs a per-part call over every part, then picks the branch for this model's shape or for
 * a rhino clone. That branch applies a BossAnimator clip and adds procedural sway, flips and
 * gallop on top with +=. pointOn() replays the posed transforms from root to a bone to place
 * anchor points, using parent chains cached per bone.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieEntity;
import com.elneren.wukong.boss.zhubajie.ZhuBajieRhinoEntity;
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
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

/**
 * Zhu Bajie's model, one class for all of his shapes. It is a tree of
 * {@link ModelPart}s built from a {@link ZhuBajieShapes} shape, posed by
 * {@link BossAnimator} clips with procedural motion layered on top.
 */
public class ZhuBajieModel<E extends Entity> extends HierarchicalModel<E> {

    /**
     * One layer per shape, named by layer(): "boar" becomes wukong:zhu_bajie_boar with layer name
     * "main".
     */
    public static final ModelLayerLocation HUMAN_LAYER = layer("human");

    public static final ModelLayerLocation BOAR_LAYER = layer("boar");

    public static final ModelLayerLocation CATFISH_LAYER = layer("catfish");

    public static final ModelLayerLocation RHINO_LAYER = layer("rhino");

    private final ModelPart root;

    private final ZhuBajieShapes.Shape shape;

    /**
     * Bone name to baked part, filled once in the constructor; part() returns null for names the
     * shape lacks.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    /**
     * Cache for chain(): bone name to the bone names from the top bone down to it.
     */
    private final Map<String, String[]> chains = new HashMap<>();

    public ZhuBajieModel(ModelPart root, ZhuBajieShapes.Shape shape) {

        this.root = root;

        this.shape = shape;

        for (ZhuBajieShapes.Bone bone : shape.bones) {

            // Top-level bones hang from the root. Any other bone's parent must already be in
            // parts, which holds only when shape.bones lists parents before children.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);

            parts.put(bone.name, parent.m_171324_(bone.name));

        }

    }

    private static ModelLayerLocation layer(String id) {

        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath(

                "wukong", "zhu_bajie_" + id), "main");

    }

    /** Builds the layer definition for a shape: one piece per bone. */
    public static LayerDefinition create(ZhuBajieShapes.Shape shape) {

        MeshDefinition mesh = new MeshDefinition();

        Map<String, PartDefinition> defs = new HashMap<>();

        // Same parent-before-child order as the constructor; defs plays the role that parts plays
        // there.
        for (ZhuBajieShapes.Bone bone : shape.bones) {

            PartDefinition parent = bone.parent == null

                    ? mesh.m_171576_() : defs.get(bone.parent);

            CubeListBuilder cubes = CubeListBuilder.m_171558_();

            for (ZhuBajieShapes.Box box : bone.boxes) {

                // A box with grow 0 uses the library's shared deformation constant; any other
                // value builds an inflated cube.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)

                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,

                                box.grow == 0F ? CubeDeformation.f_171458_

                                        : new CubeDeformation(box.grow));

            }

            // Bone rotations are stored in degrees and multiplied by the degree-to-radian factor
            // here, so a bone with rx 90 bakes about 1.571.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,

                    PartPose.m_171423_(bone.px, bone.py, bone.pz,

                            bone.rx * 0.017453292F, bone.ry * 0.017453292F,

                            bone.rz * 0.017453292F)));

        }

        return LayerDefinition.m_171565_(mesh, shape.texW, shape.texH);

    }

    /** A piece by bone name. */
    public ModelPart part(String name) {

        return parts.get(name);

    }

    @Override
    public ModelPart m_142109_() {

        return root;

    }

    @Override
    public void m_6973_(E entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {

        // All later steps add to the parts' current values with +=, and cloth() reads pitches
        // back. This pass over every part comes first so each frame starts from the same pose.
        root.m_171331_().forEach(ModelPart::m_233569_);

        if (entity instanceof ZhuBajieEntity boss) {

            // The fraction of a tick since the last tick, passed to the clips and action timers.
            float partial = ageInTicks - boss.f_19797_;

            // Shapes are matched by identity against the ZhuBajieShapes constants. Any shape other
            // than the first three is posed as the rhino.
            if (shape == ZhuBajieShapes.HUMAN) {

                human(boss, partial, limbSwing, limbSwingAmount,

                        ageInTicks, netHeadYaw, headPitch);

            } else if (shape == ZhuBajieShapes.BOAR) {

                boar(boss, partial, limbSwing, limbSwingAmount,

                        ageInTicks, netHeadYaw, headPitch);

            } else if (shape == ZhuBajieShapes.CATFISH) {

                catfish(boss, partial, ageInTicks);

            } else {

                // The rhino shape: its clip plus a gallop driven by horizontal speed.
                BossAnimator.animate(this, boss, partial,

                        ZhuBajieMudClips::rhinoClip, 4F);

                // Horizontal distance between the two position readings, without y, so falling or
                // jumping does not drive the gallop.
                float step = (float) Math.sqrt(

                        Mth.m_144952_(boss.m_20185_() - boss.f_19854_)

                                + Mth.m_144952_(boss.m_20189_() - boss.f_19856_));

                gallop(step, ageInTicks, 1F);

            }

        } else if (entity instanceof ZhuBajieRhinoEntity clone) {

            // The rhino clone: rises out of the ground, dips its head with
            // speed and gallops.
            float partial = ageInTicks - clone.f_19797_;

            float step = (float) Math.sqrt(

                    Mth.m_144952_(clone.m_20185_() - clone.f_19854_)

                            + Mth.m_144952_(clone.m_20189_() - clone.f_19856_));

            ModelPart rhino = part("rhino");

            // Sinks the clone by 22 model units while it has not risen: risen 0 gives 22, 0.5
            // gives 11, 1 gives none.
            rhino.f_104201_ += (1F - clone.risen(partial)) * 22F;

            // Dips the head up to 0.279 radians, reached at step 0.5: step 0.25 gives half of
            // that.
            part("rhino_head").f_104203_ +=

                    0.27925268F * Mth.m_14036_(step / 0.5F, 0F, 1F);

            gallop(step, ageInTicks, 1F);

        }

    }

    // ---- The human ---------------------------------------------------------

    private void human(ZhuBajieEntity boss, float partial, float limbSwing,

                       float limbSwingAmount, float ageInTicks,

                       float netHeadYaw, float headPitch) {

        // Clip first, so the head tracking and flips below add on top of the clip pose.
        BossAnimator.animate(this, boss, partial, ZhuBajieHumanClips::clip, 4F);

        float age = boss.actionAge(partial);

        int action = boss.getAction();

        ModelPart whole = part("whole");

        ModelPart head = part("head");

        if (action == 0 && boss.f_20919_ == 0) {

            // Idle and alive: walk cycle and head tracking, faded in over the
            // first ticks of the action.
            float track = Mth.m_14036_(age / 6F, 0F, 1F);

            // Head yaw is clamped to ±45 and pitch to ±25 (then scaled by 0.6). Both are
            // multiplied by track, which ramps from age 0 to 6: at age 3 tracking is half
            // strength.
            m_267799_(ZhuBajieHumanClips.WALK, limbSwing, limbSwingAmount, 2F, 2.5F);

            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45F, 45F)

                    * 0.017453292F * track;

            head.f_104203_ += Mth.m_14036_(headPitch, -25F, 25F)

                    * 0.017453292F * 0.6F * track;

        }

        whole.f_104204_ += ZhuBajieHumanClips.bodySpin(action, age);

        whole.f_104203_ += ZhuBajieHumanClips.flipX(action, age);

        whole.f_104205_ += ZhuBajieHumanClips.flipZ(action, age);

        part("rake").f_104203_ += ZhuBajieHumanClips.rakeTwirl(action, age);

        // Exactly one of the two rake parts is visible at a time, so the rake appears either in
        // hand or planted in the ground.
        boolean planted = ZhuBajieHumanClips.rakePlanted(action, age);

        part("rake").f_104207_ = !planted;

        part("rake_ground").f_104207_ = planted;

        // Runs last because it reads the belly, whole and chest pitch after the clip and the flips
        // have set them.
        cloth(ageInTicks, limbSwingAmount);

    }

    /**
     * Everything hanging from the body: one summed lean bends the
     * loincloth, skirts and scarf tail together, a slow stir keeps them
     * moving, and walking adds a sway.
     */
    private void cloth(float ageInTicks, float limbSwingAmount) {

        ModelPart whole = part("whole");

        ModelPart belly = part("belly");

        // The body's own lean: belly and whole pitch plus a fraction of the chest.
        float lean = belly.f_104203_ + whole.f_104203_

                + part("chest").f_104203_ * 0.3F;

        // A slow stir keeps the cloth moving even at rest.
        float stir = Mth.m_14031_(ageInTicks * 0.09F) * 0.040F

                + Mth.m_14031_(ageInTicks * 0.23F) * 0.015F;

        // At most 0.25, reached at full limb swing.
        float gust = Mth.m_14036_(limbSwingAmount, 0F, 1F) * 0.25F;

        // Clamped to -1..1.2 so a deep flip does not fold the cloth through the body; with lean
        // 1.5, drag is 1.2 and the loincloth loses 1.08 before stir and gust.
        float drag = Mth.m_14036_(lean, -1F, 1.2F);

        part("loincloth").f_104203_ -= drag * 0.9F - stir - gust * 0.6F;

        // The back skirt takes at most 0.5 of the drag before scaling, so a forward lean swings it
        // less than the front pieces.
        part("skirt_back").f_104203_

                -= Math.min(drag, 0.5F) * 0.7F - gust * 0.4F - stir;

        part("right_skirt_front").f_104203_ -= drag * 0.8F - stir - gust * 0.5F;

        part("left_skirt_front").f_104203_

                -= drag * 0.8F - stir * 0.8F - gust * 0.5F;

        // The two side skirts roll by the same amount in opposite directions, keeping them
        // mirrored.
        part("right_skirt_side").f_104205_ += stir * 0.6F + gust * 0.2F;

        part("left_skirt_side").f_104205_ -= stir * 0.6F + gust * 0.2F;

        part("scarf_tail").f_104203_ -= drag * 0.7F - stir;

        part("scarf_tail").f_104205_ += Mth.m_14031_(ageInTicks * 0.13F) * 0.060F;

        part("right_ear").f_104205_ += Mth.m_14031_(ageInTicks * 0.07F) * 0.040F;

        part("left_ear").f_104205_ -= Mth.m_14031_(ageInTicks * 0.07F + 1F) * 0.040F;

        part("tuft_crown").f_104203_ += Mth.m_14031_(ageInTicks * 0.11F) * 0.050F;

        part("tuft_crown_back").f_104203_ += Mth.m_14031_(ageInTicks * 0.11F + 0.8F) * 0.050F;

    }

    // ---- The boar ----------------------------------------------------------

    private void boar(ZhuBajieEntity boss, float partial, float limbSwing,

                      float limbSwingAmount, float ageInTicks,

                      float netHeadYaw, float headPitch) {

        // The clip is chosen per action and per the boss's variant.
        BossAnimator.animate(this, boss, partial,

                act -> ZhuBajieBoarClips.clip(act, boss.variant()), 4F);

        float age = boss.actionAge(partial);

        int action = boss.getAction();

        if (action == 0 && boss.f_20919_ == 0) {

            // Idle and alive: walk cycle, head and neck follow the look
            // direction, faded in over the first ticks of the action.
            float track = Mth.m_14036_(age / 6F, 0F, 1F);

            m_267799_(ZhuBajieBoarClips.WALK, limbSwing, limbSwingAmount, 1.6F, 2.5F);

            // Head and neck share the clamped ±35 yaw, 0.6 and 0.3 of it, so the two together turn
            // 0.9 of the look.
            part("head").f_104204_ += Mth.m_14036_(netHeadYaw, -35F, 35F)

                    * 0.017453292F * 0.6F * track;

            part("neck").f_104204_ += Mth.m_14036_(netHeadYaw, -35F, 35F)

                    * 0.017453292F * 0.3F * track;

            part("head").f_104203_ += Mth.m_14036_(headPitch, -20F, 20F)

                    * 0.017453292F * 0.5F * track;

        }

        part("whole").f_104205_ += ZhuBajieBoarClips.rollZ(action, age, boss.variant());

        // The coat: every tassel sways on its own phase, and a running boar
        // streams the whole fringe.
        float run = Mth.m_14036_(limbSwingAmount, 0F, 1F);

        String[] rows = {"crown", "mane_neck", "mane_chest",

                "mane_belly", "mane_rump"};

        // Each row has an _a and a _b tassel. The phase falls by 0.6 per row, so the sway runs
        // from crown to rump; running adds a steady 0.15 lift to every tassel.
        for (int i = 0; i < rows.length; i++) {

            float phase = ageInTicks * 0.12F - i * 0.6F;

            part(rows[i] + "_a").f_104203_ +=

                    Mth.m_14031_(phase) * 0.050F + run * 0.15F;

            part(rows[i] + "_b").f_104203_ +=

                    Mth.m_14031_(phase + 0.9F) * 0.050F + run * 0.15F;

        }

        String[] fringe = {"right_flank", "left_flank", "right_side",

                "left_side", "right_haunch", "left_haunch", "bib",

                "right_cheek", "left_cheek"};

        for (int i = 0; i < fringe.length; i++) {

            // Frequencies cycle through 0.13, 0.145, 0.16 and 0.175 by i % 4, and the 1.3 offset
            // per index keeps neighbouring pieces out of step.
            float phase = ageInTicks * (0.13F + (i % 4) * 0.015F) + i * 1.3F;

            // Running both widens the swing (0.04 up to 0.12) and adds a 0.12 lift.
            part(fringe[i]).f_104203_

                    += Mth.m_14031_(phase) * (0.040F + run * 0.08F) + run * 0.12F;

        }

        part("tail").f_104205_ += Mth.m_14031_(ageInTicks * 0.30F) * 0.25F;

        part("right_ear").f_104203_ += Mth.m_14031_(ageInTicks * 0.05F) * 0.05F;

        part("left_ear").f_104203_ += Mth.m_14031_(ageInTicks * 0.05F + 2F) * 0.05F;

    }

    // ---- The catfish -------------------------------------------------------

    private void catfish(ZhuBajieEntity boss, float partial, float ageInTicks) {

        BossAnimator.animate(this, boss, partial, ZhuBajieMudClips::fishClip, 4F);

        float age = boss.actionAge(partial);

        int action = boss.getAction();

        // Strong undulation also swims faster.
        float u = ZhuBajieMudClips.undulation(action, age);

        // An undulation above 0.5 switches to the faster rate of 0.55 from 0.22.
        float speedFactor = u > 0.5F ? 0.55F : 0.22F;

        String[] segs = {"fish_body1", "fish_body2", "fish_body3", "fish_tail", "fish_tailfin"};

        for (int i = 0; i < segs.length; i++) {

            // The phase lags 0.9 per segment toward the tail, so the wave travels backwards.
            // Amplitude grows per segment: 0.2·u on the first body segment up to 0.6·u on the tail
            // fin.
            float phase = ageInTicks * speedFactor - i * 0.9F;

            part(segs[i]).f_104204_

                    += Mth.m_14031_(phase) * (0.10F + 0.05F * i) * u * 2F;

        }

        // Counter-sway the head against the body.
        part("fish_head").f_104204_ -=

                Mth.m_14031_(ageInTicks * speedFactor + 0.9F) * 0.08F * u;

        // The barbels work like waving feelers
        for (String side : new String[]{"right_", "left_"}) {

            // s mirrors the yaw and the fin roll between sides. The barbel2 pitch is left
            // unmirrored, so both sides nod together.
            float s = side.equals("right_") ? 1F : -1F;

            part(side + "barbel").f_104204_ += Mth.m_14031_(ageInTicks * 0.15F) * 0.15F * s;

            part(side + "barbel2").f_104204_ += Mth.m_14031_(ageInTicks * 0.15F - 0.7F) * 0.20F * s;

            part(side + "barbel3").f_104204_ += Mth.m_14031_(ageInTicks * 0.15F - 1.4F) * 0.25F * s;

            part(side + "barbel2").f_104203_ += Mth.m_14031_(ageInTicks * 0.11F) * 0.100F;

            part(side + "fin").f_104205_ += Mth.m_14031_(ageInTicks * 0.2F) * 0.15F * s;

        }

        part("fish").f_104205_ += ZhuBajieMudClips.fishRoll(action, age);

    }

    /** The rhino's gallop: leg swings from the gallop cycle and a speed-scaled body bob. */
    private void gallop(float step, float ageInTicks, float fade) {

        // Leg order in the array: right fore, left fore, right hind, left hind. Every caller
        // passes fade 1.
        float[] legs = ZhuBajieMudClips.gallop(step, ageInTicks);

        part("right_rhino_fore").f_104203_ += legs[0] * fade;

        part("left_rhino_fore").f_104203_ += legs[1] * fade;

        part("right_rhino_hind").f_104203_ += legs[2] * fade;

        part("left_rhino_hind").f_104203_ += legs[3] * fade;

        // Subtracting from y raises the body in model space, where y grows downward. The bob
        // reaches its full 1.2 at step 0.8 or more and adds to any rise offset already on the
        // part.
        part("rhino").f_104201_ -=

                Math.abs(Mth.m_14031_(ageInTicks * 0.9F))

                        * Mth.m_14036_(step / 0.8F, 0F, 1F) * 1.2F;

    }

    // ---- Anchors -----------------------------------------------------------

    /** A point given in box coordinates, carried through a bone's live pose. */
    public Vector3f pointOn(String bone, float x, float y, float z) {

        // A fresh stack, so the result is in model space, relative to the root, and holds the
        // poses as last set by the setup method.
        PoseStack pose = new PoseStack();

        root.m_104299_(pose);

        for (String name : chain(bone)) {

            parts.get(name).m_104299_(pose);

        }

        // Box coordinates are in sixteenths: (8, 0, 0) becomes 0.5 before the transform.
        return pose.m_85850_().m_252922_()

                .transformPosition(new Vector3f(x / 16F, y / 16F, z / 16F));

    }

    private String[] chain(String bone) {

        // Built once per bone name from the shape's parent links, then reused on every later call.
        return chains.computeIfAbsent(bone, key -> {

            Map<String, String> parents = new HashMap<>();

            for (ZhuBajieShapes.Bone b : shape.bones) parents.put(b.name, b.parent);

            ArrayDeque<String> up = new ArrayDeque<>();

            // Walks up through the parents and adds each name at the front, so the array runs from
            // the top bone down to the requested one, the order the transforms must be applied in.
            for (String n = key; n != null; n = parents.get(n)) up.addFirst(n);

            return up.toArray(new String[0]);

        });

    }

}
