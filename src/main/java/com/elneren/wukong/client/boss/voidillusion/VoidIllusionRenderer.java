/*
 * Draws the void illusion corpse at 1.6 times size and squashes it while action 2 runs. After that
 * it draws a separate spirit sprite. The spirit flies out during action 1 or hovers at its home
 * point during action 0, and only while hasSpirit() is true. It is drawn after the body's pose is
 * restored, as two quads in one render type built by quad.
 */
package com.elneren.wukong.client.boss.voidillusion;

import com.elneren.wukong.boss.voidillusion.VoidIllusionEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class VoidIllusionRenderer
        extends MobRenderer<VoidIllusionEntity, VoidIllusionModel> {

    public static final ResourceLocation TEXTURE = tex("void_illusion");
    private static final RenderType SPIRIT = RenderType.m_110488_(tex("spirit"));
    public static final float SCALE = 1.6f;

    public VoidIllusionRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VoidIllusionModel(ctx.m_174023_(VoidIllusionModel.LAYER)), 0f);
    }

    static ResourceLocation tex(String n) {
        return ResourceLocation.fromNamespaceAndPath(
                "wukong", "textures/entity/captain_void_illusion/" + n + ".png");
    }

    @Override
    public ResourceLocation m_5478_(VoidIllusionEntity corpse) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(VoidIllusionEntity corpse, PoseStack poseStack,
                           float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(VoidIllusionEntity corpse) {
        return 0f;
    }

    @Override
    public void m_7392_(VoidIllusionEntity corpse, float entityYaw,
                        float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        float burst = corpse.getAction() == 2
                ? Mth.m_14036_(corpse.actionAge(partialTick) / 50f, 0f, 1f)
                : 0f;

        poseStack.m_85836_();
        if (burst > 0f) {
            // Squaring the progress makes the collapse start slowly: age 25 gives burst 0.5, p
            // 0.25, a drop of 0.275, height scale 0.8625 and width scale 1.02.
            float p = burst * burst;
            // The shell sinks and flattens as it crumbles.
            poseStack.m_85837_(0, -p * 1.10, 0);
            poseStack.m_85841_(1f + p * 0.08f, 1f - p * 0.55f,
                    1f + p * 0.08f);
        }

        super.m_7392_(corpse, entityYaw, partialTick, poseStack, buffers,
                packedLight);
        // Restoring the pose here keeps the squash off the spirit, which is placed from world
        // coordinates instead.
        poseStack.m_85849_();

        renderSpirit(corpse, partialTick, poseStack, buffers);
    }

    private void renderSpirit(VoidIllusionEntity corpse, float partialTick,
                              PoseStack poseStack, MultiBufferSource buffers) {
        int action = corpse.getAction();
        float age = corpse.actionAge(partialTick);
        float time = corpse.f_19797_ + partialTick;
        Vec3 center;
        float alpha;
        float scale;
        if (action == 1 && corpse.hasSpirit()) {
            // The emerging spirit is drawn only for the first 30 ticks of action 1.
            if (age >= 30f) return;
            Entity taker = corpse.taker();
            center = corpse.spiritAt(age, taker);
            // Alpha and scale grow with emerge over the first 8 ticks, e.g. age 4 gives emerge 0.5
            // and 0.875 for both.
            float emerge = Mth.m_14036_(age / 8f, 0f, 1f);
            alpha = 0.75f + 0.25f * emerge;
            scale = 0.70f + 0.35f * emerge;
        } else if (action == 0
                && corpse.hasSpirit() && corpse.f_20919_ == 0) {
            // The idle spirit bobs by 0.080 × Mth.m_14031_ of the tick time around spiritHome(),
            // and only while f_20919_ is 0.
            center = corpse.spiritHome().m_82520_(0,
                    Mth.m_14031_(time * 0.060f) * 0.080, 0);
            float flicker = 0.60f + 0.12f * Mth.m_14031_(time * 0.170f)
                    + 0.05f * Mth.m_14031_(time * 0.710f);
            alpha = flicker;
            scale = 0.70f;
        } else {
            return;
        }

        Vec3 model = corpse.m_20318_(partialTick);
        poseStack.m_85836_();
        // center is a world position; subtracting corpse.m_20318_(partialTick) makes it an offset
        // from where the pose stack starts for this entity.
        poseStack.m_85837_(center.f_82479_ - model.f_82479_,
                center.f_82480_ - model.f_82480_,
                center.f_82481_ - model.f_82481_);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));

        VertexConsumer buf = buffers.m_6299_(SPIRIT);
        // The large dim quad forms a haze at 35% of alpha; with scale 0.70 its half extents are
        // 1.82 units.
        quad(buf, poseStack, scale * 2.6f, scale * 2.6f, 0f, alpha * 0.35f);
        float flutter = 1f + 0.06f * Mth.m_14031_(time * 0.90f);
        // The core is lifted by 0.15 × scale and is 1.35 times as tall as wide, both sizes
        // breathing with flutter.
        poseStack.m_85837_(0, scale * 0.15f, 0);
        quad(buf, poseStack, scale * flutter, scale * 1.35f * flutter, 0f, alpha);
        poseStack.m_85849_();
    }

    private static void quad(VertexConsumer buf, PoseStack poseStack,
                             float hw, float hh, float z, float bright) {
        // hw and hh are half extents, so each quad spans 2hw by 2hh centred on the current pose
        // origin.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        int light = 0xF000F0;
        // Corners run counter-clockwise from bottom-left, with v = 1 on the lower edge, the fixed
        // light and a +z normal. bright fills the three repeated arguments and the fourth is 1, so
        // renderSpirit's alpha scales those three.
        buf.m_252986_(m, -hw, -hh, z).m_85950_(bright, bright, bright, 1f)
                .m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, 0f, 0f, 1f).m_5752_();
        buf.m_252986_(m, hw, -hh, z).m_85950_(bright, bright, bright, 1f)
                .m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, 0f, 0f, 1f).m_5752_();
        buf.m_252986_(m, hw, hh, z).m_85950_(bright, bright, bright, 1f)
                .m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, 0f, 0f, 1f).m_5752_();
        buf.m_252986_(m, -hw, hh, z).m_85950_(bright, bright, bright, 1f)
                .m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, 0f, 0f, 1f).m_5752_();
    }
}
