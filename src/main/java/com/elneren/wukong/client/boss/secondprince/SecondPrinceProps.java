/*
 * Builds the client-side model layers for three props of the second prince: a tall stacked pillar,
 * a small stone projectile and a thrown mace. Each public layer location pairs with one builder
 * method here, and SecondPrinceThrownRenderers looks up STONE and MACE to take the named part it
 * draws. The mace builder reuses SecondPrinceModel's cube list, so the thrown mace matches the
 * boss's own and uses its 256x256 texture.
 */
package com.elneren.wukong.client.boss.secondprince;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** 二王子的道具模型：石柱、石弹、投掷狼牙棒。 */
public final class SecondPrinceProps {
    public static final ModelLayerLocation PILLAR = layer("second_prince_of_flowing_sands_pillar");
    public static final ModelLayerLocation STONE = layer("second_prince_of_flowing_sands_stone");
    public static final ModelLayerLocation MACE = layer("second_prince_of_flowing_sands_mace");

    /**
     * All three layers share the "wukong" namespace and the "main" layer name; only the path
     * differs.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", name), "main");
    }

    /** 128x128 纹理布局 */
    public static LayerDefinition pillar() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation d = CubeDeformation.f_171458_;
        // Three boxes stacked top-down in model space: a 24-wide slab at y 18..24, a 20-wide step
        // at 14..18 and a 16-wide shaft at -5..14.
        root.m_171599_("base", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-12, 18, -12, 24, 6, 24, d)
                .m_171514_(0, 30).m_171488_(-10, 14, -10, 20, 4, 20, d)
                .m_171514_(0, 54).m_171488_(-8, -5, -8, 16, 19, 16, d), PartPose.f_171404_);
        // Shifting this part by -5 on y joins it to the base: the lowest segment spans -19..0,
        // which becomes -24..-5 and meets the shaft top at -5. The three 19-high segments
        // alternate texture offsets, the middle one reusing the base shaft's, and two narrower
        // caps end the column at y -72.
        root.m_171599_("upper", CubeListBuilder.m_171558_()
                .m_171514_(64, 54).m_171488_(-8, -19, -8, 16, 19, 16, d)
                .m_171514_(0, 54).m_171488_(-8, -38, -8, 16, 19, 16, d)
                .m_171514_(64, 54).m_171488_(-8, -57, -8, 16, 19, 16, d)
                .m_171514_(0, 89).m_171488_(-9, -63, -9, 18, 6, 18, d)
                .m_171514_(72, 89).m_171488_(-7, -67, -7, 14, 4, 14, d), PartPose.m_171419_(0, -5, 0));
        // Left at the zero pose, these four small boxes lie between y -9 and -5, around the seam
        // of shaft and upper segment; the last two share one texture region.
        root.m_171599_("jagged", CubeListBuilder.m_171558_()
                .m_171514_(0, 113).m_171488_(-8, -8, -8, 10, 3, 8, d)
                .m_171514_(36, 113).m_171488_(-1, -9, -4, 6, 4, 7, d)
                .m_171514_(62, 113).m_171488_(2.5f, -7, 2, 4, 2, 5, d)
                .m_171514_(62, 113).m_171488_(-7.5f, -7, 1.5f, 4, 2, 5, d), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** 32x32 纹理布局 */
    public static LayerDefinition stone() {
        MeshDefinition mesh = new MeshDefinition();
        CubeDeformation d = CubeDeformation.f_171458_;
        mesh.m_171576_().m_171599_("rock", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-2, -2, -2, 4, 4, 4, d)
                .m_171514_(0, 8).m_171488_(-1.5f, -3, -1, 3, 1, 3, d)
                .m_171514_(12, 8).m_171488_(-3, -1, -1.5f, 1, 3, 2, d)
                .m_171514_(0, 8).m_171488_(-1, 1.5f, -1.5f, 3, 1, 3, d), PartPose.f_171404_);
        // This 32x32 size must match the stone texture the Stone renderer binds.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /** 256x256 纹理布局：狼牙棒（与本体共用模型与贴图） */
    public static LayerDefinition mace() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("mace", SecondPrinceModel.maceCubes(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    private SecondPrinceProps() {
    }
}
