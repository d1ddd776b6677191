/*
 * Draws the poison projectile in one of two ways, chosen by getKind(). Kind 1 is a camera-facing
 * pair of textured quads that spins and pulses. Any other kind is the baked dart mesh, turned to
 * the entity's interpolated yaw and pitch and spun around its flight axis. Both paths draw a body
 * pass and a glow pass inside their own pushed pose, then pop it before calling super. quad() and
 * vertex() emit the billboard's four vertices directly.
 */
package com.elneren.wukong.client.boss.nonwhite;

import com.elneren.wukong.boss.nonwhite.NonWhiteProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 毒 dart 用 mesh 繪製，gob 用面向鏡頭的貼圖 quad 繪製；依 kind 切換。
 */
public class NonWhiteProjectileRenderer extends EntityRenderer<NonWhiteProjectileEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "non_white_poison"), "main");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/non_white/poison.png");
    private static final RenderType GLOW = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/non_white/poison_glow.png"));
    /** gob 貼圖，同時用於本體與發光層。 */
    private static final ResourceLocation GOB_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/non_white/gob.png");
    /**
     * The same gob texture is used with two render types: the plain body and the glow layer.
     */
    private static final RenderType GOB = RenderType.m_110473_(GOB_TEXTURE);
    private static final RenderType GOB_GLOW = RenderType.m_110488_(GOB_TEXTURE);

    private final ModelPart dart;
    private final ModelPart glob;

    public NonWhiteProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Both parts are looked up by the names used in createLayer().
        ModelPart root = context.m_174023_(LAYER);
        this.dart = root.m_171324_("dart");
        this.glob = root.m_171324_("glob");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // A thin 1×1×8 shaft along z, a flat 3×1×2 fin at the −z end, and a 1×1×3 piece from z 4
        // to 7. The negative deformations shrink each box.
        mesh.m_171576_().m_171599_("dart", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171488_(-0.5F, -0.5F, -4.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(-0.15F))
                .m_171514_(0, 9)
                .m_171488_(-1.5F, -0.5F, -4.5F, 3.0F, 1.0F, 2.0F, new CubeDeformation(-0.3F, -0.35F, 0.0F))
                .m_171514_(10, 9)
                .m_171488_(-0.5F, -0.5F, 4.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.25F)),
                PartPose.f_171404_);
        // Two 4×4×4 cubes on the same centre; the second is inflated by 0.6 and samples a
        // different texture region.
        mesh.m_171576_().m_171599_("glob", CubeListBuilder.m_171558_()
                .m_171514_(0, 14)
                .m_171488_(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F, CubeDeformation.f_171458_)
                .m_171514_(16, 14)
                .m_171488_(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.6F)),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_7392_(NonWhiteProjectileEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Adding partialTick to the tick count makes the spin and pulse move smoothly between
        // ticks.
        float age = entity.f_19797_ + partialTick;
        if (entity.getKind() == 1) {
            poseStack.m_85836_();
            // 轉向鏡頭，使 quad 始終正對玩家
            poseStack.m_252781_(this.f_114476_.m_253208_());
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            // pulse ranges from 0.86 to 1.14. The width is multiplied by it and the height divided
            // by it, so each quad's area stays constant while its shape breathes.
            float pulse = 1.0F + 0.14F * Mth.m_14031_(age * 1.9F);   // 寬高反向脈動
            poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 18.0F)); // 自轉 18°/tick
            // 先畫較大的綠色發光層，再畫本體
            quad(poseStack, buffers.m_6299_(GOB_GLOW), 0.42F * pulse, 0.42F / pulse,
                    0.25F, 0.75F, 0.2F, 0xF000F0);
            quad(poseStack, buffers.m_6299_(GOB), 0.26F * pulse, 0.26F / pulse,
                    1.0F, 1.0F, 1.0F, 0xF000F0);
            poseStack.m_85849_();
            super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
            // Returns here so the dart drawing below runs only for the other kinds.
            return;
        }
        poseStack.m_85836_();
        // Yaw and pitch are blended from the previous tick's values to the current ones by
        // partialTick. The pitch is negated before it is applied.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick,
                entity.f_19859_, entity.m_146908_())));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-Mth.m_14179_(partialTick,
                entity.f_19860_, entity.m_146909_())));
        // 40° per tick, with the rotation applied after yaw and pitch, so it spins around the
        // dart's own z axis.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 40.0F)); // 沿飛行軸旋轉
        poseStack.m_85841_(1.2F, 1.2F, 1.2F);
        dart.m_104306_(poseStack, buffers.m_6299_(RenderType.m_110473_(TEXTURE)),
                light, OverlayTexture.f_118083_, 1f, 1f, 1f, 0.95f);
        // The second pass draws the same mesh with the glow render type and a green tint.
        dart.m_104306_(poseStack, buffers.m_6299_(GLOW), 15728640, OverlayTexture.f_118083_,
                0.4F, 1.0F, 0.3F, 1.0F);
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    /** 以原點為中心、法線朝 +Z 的平面四邊形，貼整張貼圖。 */
    private static void quad(PoseStack poseStack, VertexConsumer buffer, float w, float h,
                             float r, float g, float b, int light) {
        // Positions are transformed by the pose matrix and normals by the normal matrix of the
        // current stack entry.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Corners go counterclockwise when seen from +Z. v=1 is at −h, so the top of the texture
        // lands at +h.
        vertex(buffer, pose, normal, -w, -h, 0, 1, r, g, b, light);
        vertex(buffer, pose, normal, w, -h, 1, 1, r, g, b, light);
        vertex(buffer, pose, normal, w, h, 1, 0, r, g, b, light);
        vertex(buffer, pose, normal, -w, h, 0, 0, r, g, b, light);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, Matrix3f normal,
                               float x, float y, float u, float v,
                               float r, float g, float b, int light) {
        // The chained calls write position, colour with alpha fixed at 1, uv, overlay, light and
        // normal in that order, then finish the vertex.
        buffer.m_252986_(pose, x, y, 0).m_85950_(r, g, b, 1f).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(normal, 0, 0, 1).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(NonWhiteProjectileEntity entity) {
        return TEXTURE;
    }
}
