/*
 * Draws a giant axe entity each frame by asking it for its pose at the current fractional age,
 * then moving, turning and scaling the baked model to that pose at full brightness. While the axe
 * sweeps, or during its first ten ticks, it also samples earlier poses and draws two fading
 * streaks behind the edge and head points.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.GiantAxeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Draws the giant axe model at its animated pose, with a fading trail while it moves. */
public class GiantAxeRenderer extends EntityRenderer<GiantAxeEntity> {

    public static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("wukong", "entity/giant_axe");

    private static final int TRAIL_STEPS = 10;
    /**
     * The trail reaches back at most 10 × 0.45 = 4.5 ticks.
     */
    private static final float TRAIL_STEP_TICKS = 0.45f;

    public GiantAxeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(GiantAxeEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buf, int light) {
        float age = entity.f_19797_ + partialTicks;
        // Nothing is drawn once the animation time passes the life, e.g. life 30 and age 30.2.
        if (age >= entity.getLife()) {
            return;
        }
        GiantAxeEntity.Pose pose = entity.pose(age);
        BakedModel model = Minecraft.m_91087_().m_91304_().getModel(MODEL);

        poseStack.m_85836_();
        poseStack.m_85837_(pose.hand().f_82479_, pose.hand().f_82480_, pose.hand().f_82481_);

        // Model X follows the blade direction, Y the haft and Z their cross product,
        // so the model turns with both the handle direction and the chopping angle.
        Vec3 b = pose.blade();
        Vec3 h = pose.haft();
        // setFromNormalized needs three unit, perpendicular columns; the blade and haft directions
        // from the pose are perpendicular, and their normalized cross product completes the set.
        Vec3 e = b.m_82537_(h).m_82541_();
        Matrix3f basis = new Matrix3f(
                (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_,
                (float) h.f_82479_, (float) h.f_82480_, (float) h.f_82481_,
                (float) e.f_82479_, (float) e.f_82480_, (float) e.f_82481_);
        poseStack.m_252781_(new Quaternionf().setFromNormalized(basis));
        poseStack.m_85841_(GiantAxeEntity.SCALE, GiantAxeEntity.SCALE, GiantAxeEntity.SCALE);
        // Applied after scaling, so this offset is multiplied by SCALE in world units.
        poseStack.m_85837_(-0.5, 0.5, -0.5);

        Minecraft.m_91087_().m_91289_().m_110937_()
                .m_111067_(poseStack.m_85850_(), buf.m_6299_(Sheets.m_110790_()), null, model,
                        1f, 1f, 1f, 0xF000F0, OverlayTexture.f_118083_);
        poseStack.m_85849_();

        // Trail while sweeping, and during the first ticks of a slam.
        if (entity.getMode() == GiantAxeEntity.SWING || age < TRAIL_STEPS) {
            // Taken after the pop, so trail points use the entity-origin frame, matching the
            // pose's entity-relative points.
            Matrix4f mat = poseStack.m_85850_().m_252922_();
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            for (int i = 0; i < TRAIL_STEPS; i++) {
                float t0 = age - i * TRAIL_STEP_TICKS;
                float t1 = age - (i + 1) * TRAIL_STEP_TICKS;
                // Stops before sampling earlier than spawn; at age 2.0 only four segments are
                // drawn, since the fifth would end at -0.25.
                if (t1 < 0) {
                    break;
                }
                GiantAxeEntity.Pose p0 = entity.pose(t0);
                GiantAxeEntity.Pose p1 = entity.pose(t1);
                // Alpha falls linearly with age, from 1.0 to 0.9 on the newest segment and 0.1 to
                // 0 on the oldest.
                float a0 = 1f - i / (float) TRAIL_STEPS;
                float a1 = 1f - (i + 1) / (float) TRAIL_STEPS;
                SwordArt.streak(mat, vc, p0.edge(), p1.edge(), 1.6f, 0xD8E6FF, 0.28f * a0, 0.28f * a1);
                SwordArt.streak(mat, vc, p0.head(), p1.head(), 3.2f, 0xB8CCF0, 0.16f * a0, 0.16f * a1);
            }
        }
    }

    @Override
    public ResourceLocation m_5478_(GiantAxeEntity entity) {
        // The model's quads use the block atlas, so that atlas is the texture.
        return TextureAtlas.f_118259_;
    }
}
