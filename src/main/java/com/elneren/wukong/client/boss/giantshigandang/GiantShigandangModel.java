/*
 * Builds and poses the boss model. createLayer turns the bone list from GiantShigandangShapes into
 * a mesh with a 512×512 texture, and the constructor walks the same list to look up each baked
 * part by name. Both do a map lookup for each parent, so every bone's parent must come before it
 * in the list. On each frame m_6973_ resets all parts. It then either holds one pose while
 * dormant, or applies the action clip, a weighted near variant and a head turn toward the local
 * player. Last, it adds sink and hides broken crystals.
 */
package com.elneren.wukong.client.boss.giantshigandang;

import com.elneren.wukong.boss.giantshigandang.GiantShigandangEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

/**
 * The Giant Shigandang model. Its bones and boxes come from {@link GiantShigandangShapes} and are animated with
 * the clips from {@link GiantShigandangAnimations}; broken crystals are hidden.
 */
public class GiantShigandangModel extends HierarchicalModel<GiantShigandangEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "giant_shigandang"), "main");

    /**
     * Scratch vector shared by every instance and passed to each keyframe call.
     */
    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;
    /**
     * Bone name to baked part; filled in bone-list order in the constructor.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final ModelPart body;
    private final ModelPart head;
    /**
     * Index i matches CRYSTALS[i] and the index passed to isCrystalBroken.
     */
    private final ModelPart[] crystals = new ModelPart[GiantShigandangShapes.CRYSTALS.length];

    /** Vertical offset added to the body after animation. */
    float sink;

    public GiantShigandangModel(ModelPart root) {
        this.root = root;
        for (GiantShigandangShapes.Bone bone : GiantShigandangShapes.bones()) {
            // A parent missing from the map here would fail, which is why parents must come first.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        this.body = parts.get("body");
        this.head = parts.get("head");
        for (int i = 0; i < crystals.length; i++) {
            crystals[i] = parts.get(GiantShigandangShapes.CRYSTALS[i]);
        }
    }

    /** The part with the given bone name. */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (GiantShigandangShapes.Bone bone : GiantShigandangShapes.bones()) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (GiantShigandangShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v)
                        .m_171555_(box.mirror)
                        .m_171481_(box.x, box.y, box.z, box.w, box.h, box.d);
            }
            // Each bone's rest pose is stored in degrees in the shapes and converted to radians,
            // e.g. 90 becomes about 1.5708.
            PartDefinition def = parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F));
            defs.put(bone.name, def);
        }
        return LayerDefinition.m_171565_(mesh, 512, 512);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(GiantShigandangEntity boss, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Runs before any animation; the head and body offsets below are added with +=, so they
        // rely on this pass on every frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Recovers the fraction of the current tick, e.g. ageInTicks 120.4 at tick count 120 gives
        // 0.4.
        float partialTick = ageInTicks - boss.f_19797_;
        if (boss.isDormant()) {
            // while dormant, hold the first frame of clip 1
            KeyframeAnimations.m_232319_(this, GiantShigandangAnimations.clip(1),
                    0L, 1.0F, CACHE);
        } else {
            BossAnimator.animate(this, boss, partialTick, GiantShigandangAnimations::clip, 3.0F);
            // blend in the action's near variant, weighted by slamNear()
            float near = boss.slamNear();
            if (near > 0) {
                AnimationDefinition nearClip = GiantShigandangAnimations.nearClip(boss.getAction());
                if (nearClip != null) {
                    // Action age in ticks times 50 gives milliseconds, matching clip times built
                    // as ticks / 20 seconds; age 10 is 500 ms.
                    KeyframeAnimations.m_232319_(this, nearClip,
                            (long) (boss.actionAge(partialTick) * 50.0F), near, CACHE);
                }
            }
            // during action 0 while alive, turn the head toward the local player, easing in over 10 ticks
            if (boss.getAction() == 0 && boss.f_20919_ == 0) {
                float blend = Mth.m_14036_(boss.actionAge(partialTick) / 10.0F,
                        0.0F, 1.0F);
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    double dx = player.m_20185_() - boss.m_20185_();
                    double dz = player.m_20189_() - boss.m_20189_();
                    // The direction to the player in degrees (57.2957… per radian), shifted by -90
                    // to match the body's yaw.
                    float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232) - 90.0F;
                    float off = Mth.m_14177_(yaw - Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_));
                    // The offset is limited to ±28 degrees, then scaled by 0.6 and the blend, so
                    // the head turns at most 16.8 degrees (about 0.293 rad).
                    head.f_104204_ += Mth.m_14036_(off, -28.0F, 28.0F) * 0.017453292F * 0.6F * blend;
                }
            }
        }
        // Added after all animation, so clips cannot overwrite the offset.
        body.f_104201_ += sink;
        // hide broken crystals
        for (int i = 0; i < crystals.length; i++) {
            // Visibility is set every frame, so a crystal shows again if isCrystalBroken later
            // reports it whole.
            crystals[i].f_104207_ = !boss.isCrystalBroken(i);
        }
    }
}
