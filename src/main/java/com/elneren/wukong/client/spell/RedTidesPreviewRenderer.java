/*
 * Renders a preview of the red-tides form. The Guangzhi model is drawn through the mob renderer at
 * 1.5 scale, with an Eyes layer on top and eight small fire sheets along the blade, four per side.
 * Blade points come from rebuilding the model's transform in a separate PoseStack and passing the
 * model's bladePoint results through it, so the flames turn with the body yaw. fierce() enlarges
 * them.
 */
package com.elneren.wukong.client.spell;

import com.elneren.wukong.boss.guangzhi.GuangzhiEntity;
import com.elneren.wukong.client.boss.guangzhi.GuangzhiModel;
import com.elneren.wukong.client.boss.guangzhi.GuangzhiRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 赤潮形态的预览：画出广智模型，刀刃两侧沿刃轴各点一排火焰，
 * 再叠一层闪烁的眼部发光。
 */
public class RedTidesPreviewRenderer extends MobRenderer<GuangzhiEntity, GuangzhiModel> {

    /** 眼部发光纹理。 */
    private static final RenderType EYES = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/guangzhi/guangzhi_glow.png"));

    /** 火焰沿刃轴的位置。 */
    private static final float[] FLAMES_ALONG = {7.8f, 10.3f, 12.7f, 14.7f};

    /**
     * Fixed packed light for the flame vertices; the packedLight passed to render() is not used
     * for them.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public RedTidesPreviewRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0, so no shadow is cast.
        super(context, new GuangzhiModel(context.m_174023_(GuangzhiModel.LAYER)), 0f);
        m_115326_(new Eyes(this));
    }

    @Override
    public ResourceLocation m_5478_(GuangzhiEntity boss) {
        return GuangzhiRenderer.TEXTURE;
    }

    @Override
    protected void m_7546_(GuangzhiEntity boss, PoseStack poseStack, float partialTick) {
        // The same 1.5 factor reappears in the blade transform, which keeps the flames on the
        // scaled blade.
        poseStack.m_85841_(1.5f, 1.5f, 1.5f);
    }

    @Override
    public void m_7392_(GuangzhiEntity boss, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight); // 广智本身

        // 火焰要长在刀轴上：重建模型的渲染变换（转身、缩放翻转、下移），把刃上的点换到实体空间
        float bodyYaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        // A fresh stack, separate from poseStack, so the resulting points are offsets relative to
        // the caller's pose. They are then applied as translations on poseStack.
        PoseStack bone = new PoseStack();
        bone.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        bone.m_85841_(-1.5f, -1.5f, 1.5f);
        bone.m_252880_(0f, -1.501f, 0f);
        Matrix4f pose = bone.m_85850_().m_252922_();

        float t = boss.f_19797_ + partialTick;
        float scale = boss.fierce() ? 1.3f : 1f; // 疾态火焰更大
        VertexConsumer fire = buffers.m_6299_(Sheets.m_110790_());
        // The texture frame advances every two ticks.
        int frame = (int) (t / 2f);

        // Side 0 passes edge = true and side 1 passes edge = false to bladePoint, giving the two
        // rows.
        for (int side = 0; side < 2; side++) {
            boolean edge = side == 0;
            for (int i = 0; i < FLAMES_ALONG.length; i++) {
                Vector3f at = pose.transformPosition(f_115290_.bladePoint(edge, FLAMES_ALONG[i]));
                float sway = 0.8f + 0.25f * Mth.m_14031_(t * 0.9f + i * 1.9f + side * 2.7f);
                // For example, with i = 3 in fierce form, w = 0.24 × 1.3 ≈ 0.31 and h = 0.40 × 1.3
                // × sway.
                float w = (0.36f - i * 0.04f) * scale, h = (0.58f - i * 0.06f) * scale * sway; // 越往后越小
                poseStack.m_85836_();
                // Lowering the sheet by 0.3h sinks its base below the blade point, so the flame
                // seems to grow out of the edge.
                poseStack.m_252880_(at.x, at.y - h * 0.3f, at.z);
                // Offsetting gt by i and side × 3 gives neighbouring flames, and the two sides,
                // different sprite and mirror picks.
                sheet(poseStack.m_85850_(), fire, w, h, frame + i + side * 3);
                poseStack.m_85849_();
            }
        }
    }

    /** 一片朝上烧的纵向火面，正反两面都画。 */
    private static void sheet(PoseStack.Pose pose, VertexConsumer consumer, float width, float height, int gt) {
        // For example, gt = 6 has bit 0 clear, so it takes the first sprite, and bit 1 set, so it
        // is mirrored.
        TextureAtlasSprite sprite = (gt & 1) == 0 ? ModelBakery.f_119219_.m_119204_() : ModelBakery.f_119220_.m_119204_();
        boolean mirror = (gt & 2) != 0;          // 两张纹理加左右镜像，凑出四种火舌
        float u0 = mirror ? sprite.m_118410_() : sprite.m_118409_();
        float u1 = mirror ? sprite.m_118409_() : sprite.m_118410_();
        float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        float half = width * 0.5f;
        // Corners lie in the sheet's own xy plane with z = 0, so the sheet keeps poseStack's
        // orientation rather than turning toward the camera.
        float[][] quad = {{-half, 0f, u0, v1}, {half, 0f, u1, v1}, {half, height, u1, v0}, {-half, height, u0, v0}};
        for (int i = 0; i < 4; i++) vertex(consumer, m, n, quad[i]);
        for (int i = 3; i >= 0; i--) vertex(consumer, m, n, quad[i]); // 背面
    }

    private static void vertex(VertexConsumer consumer, Matrix4f m, Matrix3f n, float[] v) {
        consumer.m_252986_(m, v[0], v[1], 0f).m_6122_(255, 255, 255, 255).m_7421_(v[2], v[3])
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0f, 1f, 0f).m_5752_();
    }

    /** 眼部发光层，亮度随时间忽明忽暗。 */
    private static class Eyes extends RenderLayer<GuangzhiEntity, GuangzhiModel> {
        Eyes(RenderLayerParent<GuangzhiEntity, GuangzhiModel> parent) { super(parent); }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, GuangzhiEntity boss,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // pulse stays within 0.6 to 1.0. Multiplying two waves of different speeds keeps the
            // flicker from looking regular.
            float pulse = 0.8f + 0.2f * Mth.m_14031_(ageInTicks * 0.9f) * Mth.m_14031_(ageInTicks * 0.37f + 1f);
            // pulse fills the three arguments before alpha 1f, so all channels dim together.
            m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES), 0xF00000,
                    OverlayTexture.f_118083_, pulse, pulse, pulse, 1f);
        }
    }
}
