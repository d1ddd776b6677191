/*
 * Describes the frog boss's skeleton as plain data and lays out its texture. build fills an
 * insertion-ordered map with bones, using pair for mirrored right_/left_ limbs, and gives every
 * box a share key. pack then groups boxes by that key, shelf-packs one place per group and writes
 * the same u and v into every box of the group. bones() runs both steps once under a lock and
 * hands every caller the same list, so every box reached through it already carries its texture
 * place.
 */
package com.elneren.wukong.client.boss.greencapped;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The hooked ring on its own, for the thrown ring: the same segments and hooks as the ring in the
 * Martialist's hand ({@link GreenCappedModel#ring}), centred on the part origin, on the same
 * texture.
 */
public class GreenCappedRingModel extends Model {

    /**
     * Key for this layer; the constructor's root is drawn as a whole, so it must hold the single
     * "ring" part built by createLayer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "green_capped_ring"), "main");

    private final ModelPart root;

    public GreenCappedRingModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition ring = mesh.m_171576_().m_171599_("ring", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // A centre height of 0 puts the ring's centre on the part origin.
        GreenCappedModel.ring(ring, 0.0F);
        // The boss's texture, 128 by 128.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
                        float r, float g, float b, float a) {
        // Draws the whole part tree in the current pose with the given light, overlay and colour;
        // nothing is moved here, so the caller places and turns the ring.
        root.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }
}
