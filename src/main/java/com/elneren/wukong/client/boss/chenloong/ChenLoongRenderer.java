/*
 * Draws the Chen Loong boss model at double size, then layers its effects on top: orbiting cloud
 * puffs at the left palm, glowing orbs with short arc bundles at the palm, ruyi tip and mouth, and
 * arcs hopping across the body. Each effect is drawn only when the matching entity value for the
 * current action age passes a threshold. Effect positions come from modelPoint, which replays the
 * model's own part transforms to find where a model-space point sits around the entity. A single
 * random source, seeded per frame, feeds every effect in a fixed call order, so reordering the
 * effects changes their shapes.
 */
package com.elneren.wukong.client.boss.chenloong;

import com.elneren.wukong.boss.chenloong.ChenLoongEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ChenLoongRenderer extends MobRenderer<ChenLoongEntity, ChenLoongModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/chen_loong/body.png");

    // The model is built at human scale and scaled up as a whole.
    private static final float SCALE = 2.0F;

    public ChenLoongRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ChenLoongModel(ctx.m_174023_(ChenLoongModel.LAYER)), 1.0F);
    }

    @Override
    public ResourceLocation m_5478_(ChenLoongEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(ChenLoongEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(ChenLoongEntity entity) {
        return 0.0F; // upright
    }

    @Override
    public void m_7392_(ChenLoongEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        if (entity.f_20919_ > 0) {
            return; // no effects while dying
        }
        float age = entity.actionAge(partialTick);
        // The seed combines the entity id, the tick counter and (long)(partialTick * 3), which is
        // 0, 1 or 2, so arc shapes hold steady within a third of a tick and then jump, giving a
        // flicker that does not vary with frame rate.
        RandomSource rng = RandomSource.m_216335_(entity.m_19879_() * 31L + entity.f_19797_ * 7L
                + (long) (partialTick * 3));

        // cloud held in the left palm
        float cloud = entity.cloudInHand(age);
        // Cloud values of 0.05 or below draw no puffs.
        if (cloud > 0.05F) {
            Vec3 palm = this.modelPoint(entity, partialTick, this.f_115290_::toLeftHand, 0, 2.0F, -1.5F);
            VertexConsumer cloudVc = bufferSource.m_6299_(ChenLoongArt.CLOUD);
            int puffs = 6;
            // Six puffs spaced 1.05 radians apart nearly close a full circle (6.3 rad); the radius
            // grows with cloud, so at cloud 1 they orbit 0.25 blocks out and bob 0.12 up and down.
            for (int i = 0; i < puffs; i++) {
                float ang = (entity.f_19797_ + partialTick) * 0.15F + i * 1.05F;
                poseStack.m_85836_();
                poseStack.m_85837_(palm.f_82479_ + Mth.m_14089_(ang) * 0.25F * cloud,
                        palm.f_82480_ + Mth.m_14031_(ang * 1.3F) * 0.12F,
                        palm.f_82481_ + Mth.m_14031_(ang) * 0.25F * cloud);
                poseStack.m_252781_(this.f_114476_.m_253208_());
                poseStack.m_252781_(Axis.f_252403_.m_252961_(ang));
                // Puff size runs from 0.2 toward 0.9 as cloud reaches 1.
                ChenLoongArt.puff(poseStack.m_85850_(), cloudVc, 0.2F + cloud * 0.7F, 0.85F, packedLight);
                poseStack.m_85849_();
            }
        }

        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());
        // Taken once after the model draw; bodyLightning draws straight in this frame, since
        // modelPoint results are already offsets from the entity.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // claw sparks at the left palm, at least as strong as the held cloud allows
        float clawCharge = Math.max(entity.clawCharge(age), cloud * 0.6F);
        // The floor keeps sparks alive while a cloud is held, but a faint cloud stays below the
        // threshold: cloud 0.1 gives 0.06, so no sparks.
        if (clawCharge > 0.1F) {
            this.glowAt(entity, partialTick, poseStack, vc, rng, this.f_115290_::toLeftHand, 0, 2.0F, -0.8F, clawCharge);
        }
        // glow at the top of the ruyi
        float ruyiCharge = entity.ruyiCharge(age);
        if (ruyiCharge > 0.1F) {
            this.glowAt(entity, partialTick, poseStack, vc, rng, this.f_115290_::toRuyiTop,
                    ChenLoongModel.RUYI_HEAD.x, ChenLoongModel.RUYI_HEAD.y, ChenLoongModel.RUYI_HEAD.z, ruyiCharge);
        }
        // glow at the mouth
        float mouthCharge = entity.mouthCharge(age);
        if (mouthCharge > 0.1F) {
            this.glowAt(entity, partialTick, poseStack, vc, rng, this.f_115290_::toHead,
                    ChenLoongModel.MOUTH.x, ChenLoongModel.MOUTH.y, ChenLoongModel.MOUTH.z, mouthCharge);
        }
        // lightning arcs across the body
        float bodyCharge = entity.bodyCharge(age);
        if (bodyCharge > 0.1F) {
            this.bodyLightning(entity, partialTick, matrix, vc, rng, bodyCharge);
        }
    }

    /** World-space point of a model-space location; orientation via the model's own part transforms. */
    private Vec3 modelPoint(ChenLoongEntity entity, float partialTick,
                            Consumer<PoseStack> partPath,
                            float mx, float my, float mz) {
        PoseStack stack = new PoseStack();
        float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        stack.m_85841_(-1.0F, -1.0F, 1.0F);
        stack.m_85841_(SCALE, SCALE, SCALE);
        stack.m_252880_(0.0F, -1.501F, 0.0F);
        partPath.accept(stack);
        Vector3f p = stack.m_85850_().m_252922_().transformPosition(new Vector3f(mx / 16F, my / 16F, mz / 16F));
        return new Vec3(p.x, p.y, p.z);
    }

    /** Bright core + lightning arcs reaching out around a model-space point. */
    private void glowAt(ChenLoongEntity entity, float partialTick, PoseStack poseStack, VertexConsumer vc,
                        RandomSource rng, Consumer<PoseStack> partPath,
                        float mx, float my, float mz, float amount) {
        Vec3 at = this.modelPoint(entity, partialTick, partPath, mx, my, mz);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // arc bundle
        int bolts = 1 + (int) (amount * 3);
        for (int i = 0; i < bolts; i++) {
            // A normalized vector of three Gaussian samples points in a uniformly random
            // direction.
            Vec3 dir = new Vec3(rng.m_188583_(), rng.m_188583_(), rng.m_188583_()).m_82541_();
            Vec3 tip = at.m_82549_(dir.m_82490_(0.5 + rng.m_188500_() * 0.7 * amount));
            // Each arc starts 0.15 out from the centre, leaving the core clear, and reaches 0.5
            // plus up to 0.7 * amount further.
            ChenLoongArt.drawBolt(matrix, vc, rng, at.m_82549_(dir.m_82490_(0.15)), tip, 0.045F, amount);
        }
        // billboarded glowing orb
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // A wide outer layer under a smaller inner one; at amount 1 their sizes are 1.1 and 0.45.
        ChenLoongArt.glow(poseStack.m_85850_().m_252922_(), vc, 0.2F + 0.9F * amount, 0xA88CFF, 0.5F * amount);
        ChenLoongArt.glow(poseStack.m_85850_().m_252922_(), vc, 0.1F + 0.35F * amount, 0xF4EEFF, 0.9F * amount);
        poseStack.m_85849_();
    }

    /** Random arcs hopping between the body's key points. */
    private void bodyLightning(ChenLoongEntity entity, float partialTick, Matrix4f matrix, VertexConsumer vc,
                               RandomSource rng, float amount) {
        Vec3 chest = this.modelPoint(entity, partialTick, this.f_115290_::toChestPoint, 0, -3.0F, 0);
        Vec3 head = this.modelPoint(entity, partialTick, this.f_115290_::toHead, 0, -2.0F, -3.0F);
        Vec3 laPalm = this.modelPoint(entity, partialTick, this.f_115290_::toLeftHand, 0, 1.0F, 0);
        Vec3 ruyi = this.modelPoint(entity, partialTick, this.f_115290_::toRuyiTop, 0, 6.0F, 0);
        Vec3 tail = new Vec3(0, 1.6, 0);
        Vec3[] pts = {chest, head, laPalm, ruyi, tail};
        // At amount 1 this draws 5 arcs, and at 0.2 only 1.
        int arcs = 1 + (int) (amount * 4);
        for (int i = 0; i < arcs; i++) {
            Vec3 a = pts[rng.m_188503_(pts.length)];
            Vec3 b = pts[rng.m_188503_(pts.length)];
            // Identity comparison is enough, because each array entry is a separate object;
            // picking the same index twice would give a zero-length arc, so its end is moved by a
            // Gaussian offset of about 0.8 blocks.
            if (a == b) {
                b = a.m_82520_(rng.m_188583_() * 0.8, rng.m_188583_() * 0.8, rng.m_188583_() * 0.8);
            }
            ChenLoongArt.drawBolt(matrix, vc, rng, a, b, 0.04F, amount * 0.85F);
        }
    }
}
