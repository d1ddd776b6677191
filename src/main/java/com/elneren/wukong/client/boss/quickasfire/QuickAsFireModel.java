/*
 * Builds the fire head's bone tree twice from one shape list. createLayer turns each entry into a
 * part definition with its cubes and rest pose, and the constructor walks the same list to fetch
 * the baked parts by name. Of those parts it keeps roller and skull for motion added each frame.
 * Each frame the animation setup resets every part to its rest pose, lets BossAnimator apply the
 * current action's clip, then adds spin or damped pitch on top. The tint fields persist between
 * calls and scale every colour passed to the draw method.
 */
package com.elneren.wukong.client.boss.quickasfire;

import com.elneren.wukong.boss.quickasfire.QuickAsFireEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

/**
 * Fire form model, built from {@link QuickAsFireShapes#fire()}: the great burning head. The
 * action clip drives the pose; on top of it the head rolls forward with the entity's spin and
 * nods with the look pitch. A tint darkens the whole head (the husk he leaves behind).
 */
public class QuickAsFireModel extends HierarchicalModel<QuickAsFireEntity> {

    /**
     * The husk renderer bakes its model from this same layer location.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "quick_as_fire"), "main");

    private final ModelPart root;
    private final ModelPart roller, skull;
    /**
     * The tint starts white, so drawing is unchanged until tint is called.
     */
    private float red = 1.0F, green = 1.0F, blue = 1.0F;

    public QuickAsFireModel(ModelPart root) {
        this.root = root;
        Map<String, ModelPart> parts = new HashMap<>();
        // QuickAsFireShapes.fire() lists parents before children.
        for (var b : QuickAsFireShapes.fire()) {
            // A child listed before its parent would get null here, and the next call would fail.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        // The shape list must contain bones named roller and skull; the pose code below
        // dereferences both.
        roller = parts.get("roller");
        skull = parts.get("skull");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (var b : QuickAsFireShapes.fire()) {
            // Bones without a parent hang from the mesh root.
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
        // The texture size comes from the shape list, so the UVs match the texture the shapes were
        // laid out for.
        return LayerDefinition.m_171565_(mesh, QuickAsFireShapes.TEX_W, QuickAsFireShapes.TEX_H);
    }

    /** Colour multiplied into everything drawn after it, until set again. */
    public void tint(float r, float g, float b) {
        this.red = r;
        this.green = g;
        this.blue = b;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                        float r, float g, float b, float a) {
        // The incoming colour is multiplied by the tint. For example, a tint of 0.42 turns an
        // incoming 1.0 red into 0.42.
        super.m_7695_(pose, buffer, light, overlay, r * red, g * green, b * blue, a);
    }

    @Override
    public void m_6973_(QuickAsFireEntity fire, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Back to the layer pose first, since everything below adds to it.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The whole tick count is subtracted from ageInTicks to recover the partial tick.
        float partial = ageInTicks - fire.f_19797_;
        BossAnimator.animate(this, fire, partial, QuickAsFireAnimations::forAction, 4f);
        // While f_20919_ is above zero, only the clip pose is applied; spin and pitch are skipped.
        if (fire.f_20919_ > 0) return;
        // headPitch is clamped to ±25°, halved and converted to radians before being added to the
        // skull. For example, 40° becomes 12.5°, about 0.218 radians.
        int action = fire.getAction();
        // Rolling and spinning moves turn the head face-down about its centre.
        if (action == 3 || action == 4 || action == 10) {
            // The spin, in radians, is added on top of whatever x rotation the clip gave the
            // roller.
            roller.f_104203_ += fire.spin(partial);
        } else {
            // Otherwise the face follows the look pitch, damped.
            skull.f_104203_ += Mth.m_14036_(headPitch, -25F, 25F) * 0.017453292F * 0.5F;
        }
    }
}
