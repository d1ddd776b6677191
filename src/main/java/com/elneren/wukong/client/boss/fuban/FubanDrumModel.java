/*
 * Builds the drum prop's geometry as a layer definition and draws it. createLayer lays out every
 * piece under one root in a single pass: fourteen slats turned about the barrel axis, two heads
 * each made of three crossed bands, a ring of studs at each rim, and a stand of crossed legs,
 * cradle bars and a joining beam. An instance keeps the root part it is given and hands each
 * render call straight to it with the caller's pose, buffer, light, overlay and colour.
 */
package com.elneren.wukong.client.boss.fuban;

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
 * The drum as a standalone model: a slatted barrel with two heads and rim studs,
 * resting on an A-frame stand.
 */
public class FubanDrumModel extends Model {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "fuban_drum"), "main");
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/fuban/drum.png");

    public static final int SLATS = 14;
    public static final int STUDS = 16;

    private final ModelPart root;

    public FubanDrumModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The barrel, built from slats spaced evenly around the axis.
        for (int i = 0; i < SLATS; i++) {
            // Each slat gets the same boxes, so this angle alone places it: the step is 6.2831855
            // / 14 ≈ 0.449 rad (about 25.7°), and slat 7 lands at π, opposite slat 0; studs use
            // the same rule with 16 steps of 22.5°.
            float angle = i * 6.2831855F / SLATS;
            root.m_171599_("slat" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-4F, -17F, -11F, 8F, 2F, 22F)
                            .m_171514_(0, 24).m_171481_(-4F, -18F, -6F, 8F, 1F, 12F),
                    PartPose.m_171430_(0F, 0F, angle));
        }
        // Two drum heads, each made of three rotated bands, plus the studs around each rim.
        for (int side = 0; side < 2; side++) {
            // The heads span z −11.5..−10.5 and 10.5..11.5, each overlapping by half a pixel the
            // slat ends, which run from z −11 to 11.
            float z = side == 0 ? -11.5F : 10.5F;
            for (int stripe = 0; stripe < 3; stripe++) {
                // The bands are turned 0°, 60° and 120°, so three 32×17 rectangles overlap into a
                // roughly round face; side and stripe in the name keep all six names distinct.
                root.m_171599_("head" + side + "_" + stripe, CubeListBuilder.m_171558_()
                                .m_171514_(0, 40).m_171481_(-16F, -8.5F, z, 32F, 17F, 1F),
                        PartPose.m_171430_(0F, 0F, stripe * (float) Math.PI / 3));
            }
            for (int k = 0; k < STUDS; k++) { // nail heads ringing the rim
                float a = k * 6.2831855F / STUDS;
                root.m_171599_("stud" + side + "_" + k, CubeListBuilder.m_171558_()
                                .m_171514_(80, 0).m_171481_(-1F, -17.8F, side == 0 ? -10.5F : 8.5F, 2F, 2F, 2F),
                        PartPose.m_171430_(0F, 0F, a));
            }
        }

        // The stand: two crossed legs and a cradle bar on each side, joined by a beam.
        for (int side = 0; side < 2; side++) {
            // The stand sides at z −13..−11 and 11..13 sit just outside the heads, and the beam's
            // z range of −13 to 13 reaches both.
            float z = side == 0 ? -13F : 11F;
            // The two legs of a side share one box and differ only in the ±0.42 rad (about 24°)
            // tilt that crosses them into an A-frame.
            root.m_171599_("leg_a" + side, CubeListBuilder.m_171558_()
                            .m_171514_(96, 0).m_171481_(-1F, -2F, z, 2F, 31F, 2F),
                    PartPose.m_171423_(0F, 0F, 0F, 0F, 0F, 0.42F));
            root.m_171599_("leg_b" + side, CubeListBuilder.m_171558_()
                            .m_171514_(96, 0).m_171481_(-1F, -2F, z, 2F, 31F, 2F),
                    PartPose.m_171423_(0F, 0F, 0F, 0F, 0F, -0.42F));
            root.m_171599_("cradle" + side, CubeListBuilder.m_171558_()
                            .m_171514_(0, 64).m_171481_(-15F, 17F, z, 30F, 2F, 2F),
                    PartPose.f_171404_);
        }
        root.m_171599_("beam", CubeListBuilder.m_171558_()
                        .m_171514_(0, 70).m_171481_(-1.5F, 24F, -13F, 3F, 2F, 26F),
                PartPose.f_171404_);

        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
            float r, float g, float b, float a) {
        root.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }
}
