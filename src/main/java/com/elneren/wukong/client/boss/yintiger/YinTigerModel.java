package com.elneren.wukong.client.boss.yintiger;

import com.elneren.wukong.boss.yintiger.YinTigerEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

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

/**
 * The Yin Tiger: a robed tiger swordsman. Every joint rests at its {@link YinTigerPose#REST}
 * tilt, which the clips key their deltas against.
 */
public class YinTigerModel extends HierarchicalModel<YinTigerEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "yin_tiger"), "main");

    private static final int TEX_W = 128, TEX_H = 144;

    private final ModelPart root;
    public final ModelPart whole, body, chest, head, jaw;
    public final ModelPart rightArm, rightForearm, rightHand, sword;

    public YinTigerModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.sword = rightHand.m_171324_("sword");
    }

    // ---- layer ------------------------------------------------------------

    /** Shelf-packs each box's unwrap into the texture in build order. */
    private static final class Uv {
        int u, v, row;

        CubeListBuilder box(CubeListBuilder cubes, float x, float y, float z, int w, int h, int d) {
            int tw = 2 * (w + d), th = d + h;
            if (u + tw > TEX_W) {
                u = 0;
                v += row;
                row = 0;
            }
            cubes.m_171514_(u, v).m_171481_(x, y, z, w, h, d);
            u += tw;
            row = Math.max(row, th);
            return cubes;
        }
    }

    /** A part at a pivot, resting at its REST tilt (degrees). */
    private static PartDefinition part(PartDefinition parent, String name, CubeListBuilder cubes,
                                       float x, float y, float z) {
        float[] r = YinTigerPose.rest(name);
        return parent.m_171599_(name, cubes, PartPose.m_171423_(x, y, z,
                r[0] * 0.017453292F, r[1] * 0.017453292F, r[2] * 0.017453292F));
    }

    private static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Uv uv = new Uv();
        PartDefinition whole = part(mesh.m_171576_(), "whole", cubes(), 0, 0, 0);

        // Belly and hips, with the robe's four tassets and the loose rope ends.
        PartDefinition body = part(whole, "body", uv.box(cubes(), -6, -10, -4, 12, 10, 8), 0, 0, 0);
        part(body, "tasset_front", uv.box(cubes(), -5, 0, -0.5f, 10, 11, 1), 0, -1, -4.5f);
        part(body, "tasset_back", uv.box(cubes(), -5, 0, -0.5f, 10, 11, 1), 0, -1, 4.5f);
        part(body, "tasset_left", uv.box(cubes(), -0.5f, 0, -3.5f, 1, 10, 7), 6.5f, -1, 0);
        part(body, "tasset_right", uv.box(cubes(), -0.5f, 0, -3.5f, 1, 10, 7), -6.5f, -1, 0);
        part(body, "rope_ends", uv.box(uv.box(cubes(), -2, 0, -0.5f, 1, 8, 1), 1, 0, -0.5f, 1, 7, 1),
                2, -4, -4.6f);
        PartDefinition tail = part(body, "tail", uv.box(cubes(), -1.5f, 0, -1.5f, 3, 9, 3), 0, -2, 4);
        PartDefinition tail2 = part(tail, "tail2", uv.box(cubes(), -1, 0, -1, 2, 8, 2), 0, 8.5f, 0);
        part(tail2, "tail3", uv.box(cubes(), -1, 0, -1, 2, 7, 2), 0, 7.5f, 0);

        // Chest, with the hood hanging behind the head.
        PartDefinition chest = part(body, "chest", uv.box(cubes(), -8, -13, -5, 16, 13, 10), 0, -10, 0);
        part(chest, "hood", uv.box(cubes(), -6, -2, 0, 12, 6, 4), 0, -13, 3);

        // Head: skull, muzzle and ears; the jaw hinges under the muzzle.
        CubeListBuilder skull = cubes();
        uv.box(skull, -5, -9, -6, 10, 9, 9);
        uv.box(skull, -3, -5, -10, 6, 4, 4);
        uv.box(skull, -5, -11, -2, 2, 2, 1);
        uv.box(skull, 3, -11, -2, 2, 2, 1);
        PartDefinition head = part(chest, "head", skull, 0, -13, -1);
        part(head, "jaw", uv.box(cubes(), -3, 0, -9, 6, 2, 6), 0, -1, -1);

        // Sword arm: pauldron with its fringe, forearm, hand and the blade. The blade runs along
        // -y in the sword's space from 5 to 46 pixels, its edge on -z.
        PartDefinition rArm = part(chest, "right_arm", uv.box(cubes(), -3, -2, -3, 5, 12, 6), -9, -10, 0);
        PartDefinition pauldron = part(rArm, "pauldron", uv.box(cubes(), -4, -3, -4, 7, 5, 8), 0, -1, 0);
        part(pauldron, "fringe", uv.box(cubes(), -4, 0, -4, 7, 3, 8), 0, 2, 0);
        PartDefinition rFore = part(rArm, "right_forearm", uv.box(cubes(), -2.5f, 0, -2.5f, 5, 11, 5), -0.5f, 10, 0);
        PartDefinition rHand = part(rFore, "right_hand", uv.box(cubes(), -2, 0, -2, 4, 4, 4), 0, 11, 0);
        CubeListBuilder blade = cubes();
        uv.box(blade, -1, -4, -1, 2, 10, 2);
        uv.box(blade, -1.5f, -5, -3, 3, 1, 5);
        uv.box(blade, -0.5f, -46, -5, 1, 41, 5);
        part(rHand, "sword", blade, 0, 2, 0);

        // Free arm.
        PartDefinition lArm = part(chest, "left_arm", uv.box(cubes(), -2, -2, -3, 5, 12, 6), 9, -10, 0);
        PartDefinition lFore = part(lArm, "left_forearm", uv.box(cubes(), -2.5f, 0, -2.5f, 5, 11, 5), 0.5f, 10, 0);
        part(lFore, "left_hand", uv.box(cubes(), -2, 0, -2, 4, 4, 4), 0, 11, 0);

        // Legs.
        for (int side = -1; side <= 1; side += 2) {
            String s = side < 0 ? "right_" : "left_";
            PartDefinition thigh = part(whole, s + "thigh", uv.box(cubes(), -3, 0, -3, 6, 12, 6), side * 3.5f, 0, 0);
            PartDefinition shin = part(thigh, s + "shin", uv.box(cubes(), -2.5f, 0, -2.5f, 5, 11, 5), 0, 12, 0);
            part(shin, s + "foot", uv.box(cubes(), -2.5f, -1, -6, 5, 3, 8), 0, 11, 0);
        }
        return LayerDefinition.m_171565_(mesh, TEX_W, TEX_H);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(YinTigerEntity tiger, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Back to rest first, since the steps below add to the animated angles.
        root.m_171331_().forEach(ModelPart::m_233569_);
        float partial = ageInTicks - tiger.f_19797_;
        BossAnimator.animate(this, tiger, partial, YinTigerAnimations::forAction, 3f);
        int action = tiger.getAction();
        float age = tiger.actionAge(partial);
        // Idle and alive: walk cycle, and the head follows the look, faded in over 6 ticks.
        if (action == 0 && tiger.f_20919_ == 0) {
            m_267799_(YinTigerAnimations.WALK, limbSwing, limbSwingAmount, 1.8f, 2.5f);
            float fade = Mth.m_14036_(age / 6.0f, 0f, 1f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292F * fade;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.6f * fade;
        }
        if (action == YinTigerEntity.FLIP) {
            // One full forward somersault over the leap, eased at both ends.
            float t = Mth.m_14036_(age / YinTigerEntity.LENGTH[YinTigerEntity.FLIP], 0f, 1f);
            whole.f_104203_ += (float) (Math.PI * 2) * t * t * (3f - 2f * t);
        }
    }

    /** Moves {@code poseStack} from model space into the sword's space, through the arm chain. */
    public void toSword(PoseStack poseStack) {
        root.m_104299_(poseStack);
        whole.m_104299_(poseStack);
        body.m_104299_(poseStack);
        chest.m_104299_(poseStack);
        rightArm.m_104299_(poseStack);
        rightForearm.m_104299_(poseStack);
        rightHand.m_104299_(poseStack);
        sword.m_104299_(poseStack);
    }
}
