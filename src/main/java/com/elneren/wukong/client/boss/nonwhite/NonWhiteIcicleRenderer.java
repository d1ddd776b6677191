/*
 * Draws an icicle entity as a baked cluster of five crystal parts. The height follows the entity's
 * age: it grows and overshoots, settles, and then sinks and fades. Each frame draws the cluster
 * twice, once with the base texture and once with a glow render type whose tint fades as the
 * icicle dissolves. The frustum check starts reporting it just before its age turns non-negative.
 */
package com.elneren.wukong.client.boss.nonwhite;

import com.elneren.wukong.boss.nonwhite.NonWhiteIcicleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 冰晶簇：從地面長出、短暫過衝後回彈，最後下沉消散。
 */
public class NonWhiteIcicleRenderer extends EntityRenderer<NonWhiteIcicleEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "non_white_icicle"), "main");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/non_white/icicle.png");
    private static final RenderType GLOW = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/non_white/icicle_glow.png"));

    /** 多根水晶組成的整簇 model。 */
    private final ModelPart cluster;

    public NonWhiteIcicleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.cluster = context.m_174023_(LAYER);
        this.f_114477_ = 0.4F;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // c0 is the tallest, central crystal. The others are offset by a few units and tilted
        // outward by their pitch and roll.
        crystal(root, "c0", 0.0F, 0.0F, 0.0F, 0.0F, 0.04F, 4.0F, 18.0F);
        crystal(root, "c1", 2.6F, 0.6F, 0.0F, 0.0F, -0.42F, 3.0F, 11.0F);
        crystal(root, "c2", -2.4F, -1.2F, 0.4F, 0.0F, 0.46F, 3.0F, 12.0F);
        crystal(root, "c3", 0.3F, 2.6F, 0.48F, 0.7F, 0.0F, 2.0F, 9.0F);
        crystal(root, "c4", -0.5F, -2.8F, -0.5F, -0.4F, 0.1F, 2.0F, 8.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** 單根水晶：從 y=1 往上的柱身，頂端加一個轉 45° 的收窄尖端。 */
    private static void crystal(PartDefinition root, String name, float x, float z,
                                float pitch, float yaw, float roll, float thick, float tall) {
        // half centres the box on the pivot in x and z. The shaft runs from −tall up to 0, with
        // its pivot at y=1.
        float half = thick / 2.0F;
        PartDefinition shaft = root.m_171599_(name, CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171488_(-half, -tall, -half, thick, tall, thick, CubeDeformation.f_171458_),
                PartPose.m_171423_(x, 1.0F, z, pitch, yaw, roll));
        // The point is a child placed at −tall, so it sits on the shaft's end. It is 1.4×thick
        // long and narrowed by 0.2×thick on each side in x and z, and it samples from texture
        // offset 20,0.
        shaft.m_171599_(name + "_point", CubeListBuilder.m_171558_()
                .m_171514_(20, 0)
                .m_171488_(-half, -thick * 1.4F, -half, thick, thick * 1.4F, thick,
                        new CubeDeformation(-thick * 0.2F, 0, -thick * 0.2F)),
                PartPose.m_171423_(0, -tall, 0, 0, 0.785F, 0));
    }

    @Override
    public void m_7392_(NonWhiteIcicleEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float age = entity.age(partialTick);
        // With a negative age nothing is drawn and super is never called.
        if (age < 0.0F) return;
        // 2.5 tick 內長到 1.15 倍，再於 1.5 tick 內回到原高
        float rise = age < 2.5F ? (age / 2.5F) * 1.15F
                : age < 4.0F ? 1.15F - ((age - 2.5F) / 1.5F) * 0.15F : 1.0F;
        // 18 tick 後 6 tick 內下沉消散
        float dissolve = Mth.m_14036_((age - 18.0F) / 6.0F, 0.0F, 1.0F);
        float scale = entity.getSize() * 1.3F;

        poseStack.m_85836_();
        // The sink is applied before the rotation and scale, so it is 1.6×scale blocks at full
        // dissolve and does not depend on rise.
        poseStack.m_252880_(0, -dissolve * 1.6F * scale, 0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_()));
        // Height is also cut by up to 40% as it dissolves. For example, dissolve 0.5 multiplies it
        // by 0.8.
        poseStack.m_85841_(scale, scale * rise * (1.0F - dissolve * 0.4F), scale);
        // Flips x and y, so the crystal boxes built toward negative model y point upward.
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_252880_(0, -0.0625F, 0);
        cluster.m_104306_(poseStack, buffers.m_6299_(RenderType.m_110473_(TEXTURE)),
                light, OverlayTexture.f_118083_, 1f, 1f, 1f, 0.88f);
        // At dissolve 0 the glow tint is (0.27, 0.3825, 0.45), and it falls linearly to black at
        // dissolve 1.
        float enable = 0.45F * (1.0F - dissolve);
        cluster.m_104306_(poseStack, buffers.m_6299_(GLOW), 15728640, OverlayTexture.f_118083_,
                enable * 0.6F, enable * 0.85F, enable, 1f);
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(NonWhiteIcicleEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(NonWhiteIcicleEntity entity, Frustum frustum, double cx, double cy, double cz) {
        // An age of −1 or more, checked with partial tick 0, is allowed through, so culling work
        // starts a tick before the icicle appears.
        return entity.age(0.0F) >= -1.0F && super.m_5523_(entity, frustum, cx, cy, cz);
    }
}
