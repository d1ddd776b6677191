package com.elneren.wukong.client.boss.yellowwind;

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
 * Lingji Bodhisattva's head with its bodhi (bo-leaf) crown.
 * Single root part {@code head} for the standalone effect entity. 256x128.
 */
public class LingjiHeadModel extends Model {

    /**
     * Key under which createLayer is registered; a renderer can only bake this head once it is
     * registered.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "yellow_wind_sage_lingji_head"), "main");
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/yellow_wind_sage/lingji_head.png");

    private final ModelPart root;

    public LingjiHeadModel(ModelPart root) {
        // A texture supplied by a renderer is turned into a render type by this function.
        super(RenderType::m_110458_);
        this.root = root;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The head part has an identity pose, so its cubes sit in model coordinates. The crown
        // pivots at y -23 with a -0.12 rad (about 6.9°) x tilt. Its base box then spans y -27 to
        // -23, overlapping the cap (y -24.5 to -20.5) by 1.5.
        PartDefinition root = mesh.m_171576_();

        // single root part; the crown hangs off it as a child
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-10.0F, -22.0F, -10.0F, 20.0F, 22.0F, 20.0F) // cloak-hat
                        .m_171514_(85, 43).m_171481_(-10.5F, -9.0F, -9.0F, 21.0F, 8.0F, 17.0F) // chin
                        .m_171514_(74, 69).m_171481_(-11.5F, -16.0F, -3.0F, 1.5F, 9.0F, 5.0F) // brow L
                        .m_171514_(89, 69).m_171481_(10.0F, -16.0F, -3.0F, 1.5F, 9.0F, 5.0F) // brow R
                        .m_171514_(0, 43).m_171481_(-10.5F, -24.5F, -10.5F, 21.0F, 4.0F, 21.0F) // cap
                        .m_171514_(81, 0).m_171481_(-10.5F, -22.0F, 2.0F, 21.0F, 18.0F, 9.0F) // semi-bob
                        .m_171514_(0, 69).m_171481_(-9.0F, -12.0F, 9.5F, 18.0F, 16.0F, 2.0F) // back curtain
                        .m_171514_(41, 69).m_171481_(-4.0F, -30.0F, -1.0F, 8.0F, 6.0F, 8.0F) // bun
                        .m_171514_(131, 88).m_171481_(-2.0F, 0.0F, -10.2F, 4.0F, 2.0F, 2.0F), // bindi
                PartPose.f_171404_);

        // bodhi crown: a tiered bo-leaf tower with wisps and earrings, tilted slightly back
        head.m_171599_("crown", CubeListBuilder.m_171558_()
                        .m_171514_(142, 0).m_171481_(-11.0F, -4.0F, -11.0F, 22.0F, 4.0F, 22.0F) // crown base (wider than the head)
                        .m_171514_(167, 69).m_171481_(-10.0F, -11.0F, -12.0F, 20.0F, 7.0F, 2.0F) // tier 1
                        .m_171514_(212, 69).m_171481_(-8.0F, -17.0F, -12.0F, 16.0F, 6.0F, 2.0F) // tier 2
                        .m_171514_(0, 88).m_171481_(-6.0F, -22.0F, -11.5F, 12.0F, 5.0F, 2.0F) // tier 3
                        .m_171514_(29, 88).m_171481_(-3.5F, -26.0F, -11.0F, 7.0F, 4.0F, 2.0F) // tier 4
                        .m_171514_(87, 88).m_171481_(-1.5F, -29.0F, -10.5F, 3.0F, 3.0F, 2.0F) // apex point
                        .m_171514_(162, 43).m_171481_(-12.0F, -14.0F, -9.0F, 2.0F, 10.0F, 13.0F) // cloak drape L
                        .m_171514_(193, 43).m_171481_(10.0F, -14.0F, -9.0F, 2.0F, 10.0F, 13.0F) // cloak drape R
                        .m_171514_(104, 69).m_171481_(-8.0F, -12.0F, 9.0F, 16.0F, 8.0F, 2.0F) // tail ribbons where the crown meets the back of the hair
                        .m_171514_(48, 88).m_171481_(-8.5F, -10.0F, -13.0F, 5.0F, 5.0F, 1.0F) // wind/water wisp L
                        .m_171514_(61, 88).m_171481_(-2.5F, -10.0F, -13.0F, 5.0F, 5.0F, 1.0F) // wisp centre
                        .m_171514_(74, 88).m_171481_(3.5F, -10.0F, -13.0F, 5.0F, 5.0F, 1.0F) // wisp R
                        .m_171514_(98, 88).m_171481_(-5.0F, -16.0F, -13.0F, 4.0F, 4.0F, 1.0F) // upper wisp L
                        .m_171514_(109, 88).m_171481_(1.0F, -16.0F, -13.0F, 4.0F, 4.0F, 1.0F) // upper wisp R
                        .m_171514_(120, 88).m_171481_(-2.0F, -21.5F, -12.5F, 4.0F, 4.0F, 1.0F) // tier-4 white water wisp
                        .m_171514_(141, 69).m_171481_(-13.0F, -12.0F, -6.0F, 1.0F, 5.0F, 5.0F) // earring L
                        .m_171514_(154, 69).m_171481_(12.0F, -12.0F, -6.0F, 1.0F, 5.0F, 5.0F), // earring R
                PartPose.m_171423_(0.0F, -23.0F, 0.0F, -0.12F, 0.0F, 0.0F));

        // 256x128 must match the texture file. UV origins are spaced so boxes share no texels; a
        // box takes 2*(w+d) by d+h. The cloak-hat at (0,0) takes 80x42, ending just above row 43,
        // and tier 2 at u 212 ends at 248.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vertex, int light, int overlay,
            float red, float green, float blue, float alpha) {
        // Draws the head and its crown child in one call, with the same light, overlay and colour.
        root.m_104306_(pose, vertex, light, overlay, red, green, blue, alpha);
    }
}
