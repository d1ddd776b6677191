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
 * Yellow Wind Sage's great trident: a long shaft, a band, and three prongs splaying
 * around a central point (fleur-de-lis). Root part is the whole weapon. 128x128.
 */
public class TridentModel extends Model {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "yellow_wind_sage_trident"), "main");
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/yellow_wind_sage/trident.png");
    /**
     * Drawn on the same geometry as TEXTURE, so it needs the same 128x128 UV layout.
     */
    public static final ResourceLocation SAND_TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/yellow_wind_sage/sand_trident.png");
    /** Trident-root Y of the blade tip (the centre prong reaches highest). */
    public static final float HEAD_REACH = 70.0F;
    /** Root Y of the butt spike's end, the lowest point on the weapon. */
    public static final float BUTT_REACH = 27.0F;

    private final ModelPart root;

    public TridentModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // HEAD_REACH and BUTT_REACH are read off these boxes. The diamond tip's top is at y -70,
        // and the butt spike ends at 22 + 5 = 27. If either box moves, update the constants.
        PartDefinition weapon = root.m_171599_("trident", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-1.25F, -46.0F, -1.25F, 2.5F, 64.0F, 2.5F) // shaft
                        .m_171514_(96, 0).m_171481_(-1.75F, -42.0F, -1.75F, 3.5F, 2.0F, 3.5F) // upper binding
                        .m_171514_(0, 68).m_171481_(-1.75F, -14.0F, -1.75F, 3.5F, 1.5F, 3.5F) // mid binding
                        .m_171514_(17, 68).m_171481_(-1.75F, 8.0F, -1.75F, 3.5F, 1.5F, 3.5F) // lower binding
                        .m_171514_(31, 0).m_171481_(-2.25F, -50.0F, -2.25F, 4.5F, 4.0F, 4.5F) // cross band
                        .m_171514_(34, 68).m_171481_(-1.75F, -51.5F, -1.75F, 3.5F, 1.5F, 3.5F) // cross-band trim
                        .m_171514_(69, 68).m_171481_(-6.5F, -53.5F, -1.0F, 13.0F, 2.0F, 2.0F) // crossguard bar
                        .m_171514_(13, 0).m_171481_(-1.0F, -65.0F, -1.0F, 2.0F, 12.0F, 2.0F) // centre prong
                        .m_171514_(78, 0).m_171481_(-1.0F, -70.0F, -1.0F, 2.0F, 5.0F, 2.0F) // centre diamond tip
                        .m_171514_(52, 0).m_171481_(-1.75F, 18.0F, -1.75F, 3.5F, 4.0F, 3.5F) // lower shaft band
                        .m_171514_(87, 0).m_171481_(-1.0F, 22.0F, -1.0F, 2.0F, 5.0F, 2.0F) // butt spike
                        .m_171514_(100, 68).m_171481_(1.0F, 24.0F, -0.75F, 3.0F, 1.5F, 1.5F) // butt collar
                        .m_171514_(60, 68).m_171481_(3.0F, 21.5F, -0.75F, 1.5F, 3.0F, 1.5F), // butt knob bead
                PartPose.f_171404_);

        // two side prongs, mirrored, splaying off the crossguard
        for (int s = -1; s <= 1; s += 2) {
            // Negative x is named r. Each side needs its own part names, or the second prong would
            // replace the first.
            String side = s < 0 ? "r" : "l";
            // The stub pivots at x ±6, y -52.5, the centre of each end of the crossguard bar (x
            // -6.5..6.5, y -53.5..-51.5). It leans s*0.45 rad (about 26°) in z.
            PartDefinition prong = weapon.m_171599_("prong_" + side, CubeListBuilder.m_171558_()
                            .m_171514_(69, 0).m_171481_(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F), // guard stub
                    PartPose.m_171423_(s * 6.0F, -52.5F, 0.0F, 0.0F, 0.0F, s * 0.45F));
            // The spear pivots 0.5 below the stub's top, so the joint overlaps. Its -s*0.55 rad
            // turn against the stub's s*0.45 leaves a net 0.10 rad lean the other way.
            prong.m_171599_("prong_tip_" + side, CubeListBuilder.m_171558_()
                            .m_171514_(22, 0).m_171481_(-1.0F, -9.0F, -1.0F, 2.0F, 9.0F, 2.0F) // outer spear
                            .m_171514_(51, 68).m_171481_(-1.0F, -13.0F, -1.0F, 2.0F, 4.0F, 2.0F), // diamond head
                    PartPose.m_171423_(0.0F, -5.5F, 0.0F, 0.0F, 0.0F, -s * 0.55F));
        }

        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vertex, int light, int overlay,
            float red, float green, float blue, float alpha) {
        root.m_104306_(pose, vertex, light, overlay, red, green, blue, alpha);
    }
}
