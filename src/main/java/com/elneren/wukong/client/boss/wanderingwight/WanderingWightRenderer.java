/*
 * Draws the Wandering Wight through MobRenderer with its model at double size, then adds two extra
 * passes. GoldLayer redraws the model with the gold texture at a brightness that breathes over
 * time and rises with WanderingWightEntity.palmGlow. After the base render, m_7392_ adds two
 * camera-facing quads at f_115290_.rightHandPoint while that same palmGlow value is above 0.02.
 * Both passes read the entity's action and actionAge, so the gold and the palm light rise
 * together, and both stop once f_20919_ is nonzero.
 */
package com.elneren.wukong.client.boss.wanderingwight;

import com.elneren.wukong.boss.wanderingwight.WanderingWightEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The Wandering Wight. Renders with the generated model at twice its natural size and
 * lays an orange glow over his palm while he gathers one.
 */
public class WanderingWightRenderer extends MobRenderer<WanderingWightEntity, WanderingWightModel> {
    /**
     * The single base texture; m_5478_ returns it whatever the entity's state.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/wandering_wight/wandering_wight.png");
    /**
     * Built once and reused by GoldLayer on every frame, unlike the palm light, whose type is
     * built from GLOW_ADD inside palmGlow on each call.
     */
    private static final RenderType GOLD = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/wandering_wight/gold.png"));

    /** Render scale — doubles every bone. */
    public static final float SCALE = 2.0F;

    public WanderingWightRenderer(EntityRendererProvider.Context ctx) {
        // The trailing 2.0F is MobRenderer's shadow radius; the model is baked from
        // WanderingWightModel.LAYER through the context.
        super(ctx, new WanderingWightModel(ctx.m_174023_(WanderingWightModel.LAYER)), 2.0F);
        // GoldLayer gets this renderer as its parent, so it draws the same model in the same pose
        // as the base pass.
        this.m_115326_(new GoldLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(WanderingWightEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(WanderingWightEntity entity, PoseStack poseStack, float partialTicks) {
        // SCALE on all three axes; palmGlow uses the same constant when it rebuilds this
        // transform, so changing SCALE keeps the palm light on the hand.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(WanderingWightEntity entity, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // The base model and its layers are drawn first. The palm light is added after super
        // returns, when poseStack is back at the entity's origin, which is the frame palmPoint is
        // expressed in.
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, packedLight);
        float glow = WanderingWightEntity.palmGlow(entity.getAction(), entity.actionAge(partialTicks));
        // Below 0.02 the quad colors would reach at most 5 of 255, so they are skipped. A nonzero
        // f_20919_ also skips them, matching GoldLayer's check.
        if (glow > 0.02F && entity.f_20919_ == 0) {
            palmGlow(entity, partialTicks, glow, poseStack, buffers);
        }
    }

    /** A soft, billboarded orange light over the palm, waxing as the charge winds up. */
    private void palmGlow(WanderingWightEntity entity, float partialTicks, float palm,
                          PoseStack poseStack, MultiBufferSource buffers) {
        // Back out the entity transform exactly as the model received it, so the light
        // lands on the model vertex it should instead of being guessed here.
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        // A fresh stack, separate from the one being drawn into, so only the model-to-entity
        // transform is rebuilt: the body-yaw turn, then the flip and scale, then the vertical
        // offset.
        PoseStack rest = new PoseStack();
        rest.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        rest.m_85841_(-SCALE, -SCALE, SCALE);
        rest.m_252880_(0.0F, -1.501F, 0.0F);
        // Worked through: a model point (1,0,0) becomes (1,-1.501,0) after the offset, then
        // (-2,3.002,0) after the flip and SCALE, and is then turned by the body yaw.
        Vector3f palmPoint = rest.m_85850_().m_252922_().transformPosition(
                this.f_115290_.rightHandPoint(0.0F, 2.0F, -1.0F));

        // Fractional ticks keep the flicker and the core's spin moving smoothly between ticks.
        float age = entity.f_19797_ + partialTicks;
        // A candle does not hold still.
        float flicker = 0.9F + 0.1F * Mth.m_14031_(age * 1.7F);

        // The render type is looked up from GLOW_ADD on every call rather than held in a field
        // like GOLD.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110488_(GLOW_ADD));
        poseStack.m_85836_();
        // This translation lands on the palm. The push above and the pop at the end keep these
        // moves out of anything drawn later from the same stack.
        poseStack.m_252880_(palmPoint.x, palmPoint.y, palmPoint.z);
        // Face the camera, so the light never thins to a sheet turned edge on.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // The half turn and the 0.8 push come after the camera rotation, so both act in the
        // camera-facing frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_252880_(0.0F, 0.0F, 0.8F);
        // Outer halo, then a smaller, brighter spinning core.
        float size = (2.0F + 2.6F * palm) * flicker;
        // Size grows with both charge and flicker: with flicker at 1.0, palm 1 gives a halo of
        // side 4.6 and palm 0.5 gives 3.3. Color is also scaled by palm, so a weak charge is
        // smaller and darker, while alpha stays 255.
        quad(poseStack.m_85850_(), consumer, size,
                (int) (255 * palm), (int) (170 * palm), (int) (50 * palm), 255);
        // The spin turns only the core, because it is applied after the halo's vertices have been
        // emitted; age * 6.0F advances by six each tick.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 6.0F));
        // The core is half the halo's side and paler: at palm 1 its color is (255,240,190) against
        // the halo's (255,170,50).
        quad(poseStack.m_85850_(), consumer, size * 0.5F,
                (int) (255 * palm), (int) (240 * palm), (int) (190 * palm), 255);
        poseStack.m_85849_();
    }

    static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/wandering_wight/glow.png");
    private static final ResourceLocation GLOW_ADD = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/wandering_wight/glow_add.png");

    /**
     * Emits one square of side size, centred on the pose origin in its x-y plane, with corners in
     * the order (-,-), (+,-), (+,+), (-,+). Texture v is 1 on the two lower corners and 0 on the
     * upper ones. Every corner gets the same color, the normal (0,0,1) through the pose's normal
     * matrix, and the same fixed light.
     */
    static void quad(PoseStack.Pose pose, VertexConsumer consumer, float size,
                     int r, int g, int b, int a) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        float half = size * 0.5F;
        // Fixed packed light for all four corners; the caller's packedLight never reaches these
        // quads.
        int light = 0xF000F0;
        consumer.m_252986_(matrix, -half, -half, 0).m_6122_(r, g, b, a)
                .m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(normal, 0, 0, 1).m_5752_();
        consumer.m_252986_(matrix, half, -half, 0).m_6122_(r, g, b, a)
                .m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(normal, 0, 0, 1).m_5752_();
        consumer.m_252986_(matrix, half, half, 0).m_6122_(r, g, b, a)
                .m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(normal, 0, 0, 1).m_5752_();
        consumer.m_252986_(matrix, -half, half, 0).m_6122_(r, g, b, a)
                .m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(normal, 0, 0, 1).m_5752_();
    }

    /** Lets the gold breathe: always a faint warm glow, brighter as a charge winds up. */
    private static class GoldLayer extends RenderLayer<WanderingWightEntity, WanderingWightModel> {
        GoldLayer(RenderLayerParent<WanderingWightEntity, WanderingWightModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                            WanderingWightEntity entity, float limbSwing, float limbSwingAmount,
                            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            // No shine while dying.
            if (entity.f_20919_ > 0) {
                return;
            }
            float breathing = 0.45F + 0.1F * Mth.m_14031_(ageInTicks * 0.05F);
            float gathering = 0.45F
                    * WanderingWightEntity.palmGlow(entity.getAction(), entity.actionAge(partialTicks));
            // Breathing is 0.45 plus a tenth of Mth.m_14031_(ageInTicks * 0.05F), and gathering
            // adds 0.45 per unit of palmGlow. With palmGlow 1 and that term at 0, r is 0.9.
            float r = breathing + gathering;
            // Uses the fixed light 0xF00000 instead of packedLight, and r for all three color
            // channels with alpha 1, so the layer's brightness follows r alone.
            this.m_117386_().m_7695_(poseStack, buffers.m_6299_(GOLD), 0xF00000,
                    OverlayTexture.f_118083_, r, r, r, 1.0F);
        }
    }
}
