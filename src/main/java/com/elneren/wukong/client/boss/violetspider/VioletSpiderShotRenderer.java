/*
 * Draws every violet-spider projectile from a kind number read off the shot or missile entity.
 * Kinds 3 and 4 are webs: crossed strips along the velocity plus a spinning silk billboard. Kind 5
 * draws nothing, and every other kind is a two-layer glob sized by kind.
 */
package com.elneren.wukong.client.boss.violetspider;

import com.elneren.wukong.boss.violetspider.VioletSpiderMissileEntity;
import com.elneren.wukong.boss.violetspider.VioletSpiderShotEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * One renderer for every violet-spider projectile: a glob for shots and
 * missiles, and a taut strand plus a spinning silk billboard for web
 * projectiles.
 */
public class VioletSpiderShotRenderer extends EntityRenderer<Entity> {

    private static final ResourceLocation GLOB = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/violet_spider/glob.png");
    private static final ResourceLocation SILK = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/violet_spider/silk.png");
    private static final ResourceLocation STRAND = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/violet_spider/strand.png");

    public VioletSpiderShotRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    private static int kindOf(Entity e) {
        if (e instanceof VioletSpiderShotEntity s) return s.kind();
        if (e instanceof VioletSpiderMissileEntity m) return m.kind();
        // 5 is a sentinel checked at the top of render, so any other entity type produces no
        // geometry.
        return 5;   // anything else: render nothing
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers,
                        int packedLight) {
        int kind = kindOf(entity);
        if (kind == 5) return;

        float age = entity.f_19797_ + partialTick;
        boolean web = kind == 3 || kind == 4;

        if (web) {
            // Long taut line along the velocity — silk is not a soft sphere.
            Vec3 v = entity.m_20184_();
            // A near-zero velocity gives no usable direction for the angles, so the strand is
            // skipped and only the billboard is drawn.
            if (v.m_82556_() > 1.0E-4) {
                poseStack.m_85836_();
                // Yaw comes from the x and z components and pitch from the vertical one against
                // v.m_165924_(); 180/π turns both from radians to degrees.
                float yawDeg = (float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * (180 / Math.PI));
                float pitchDeg = (float) (Mth.m_14136_(v.f_82480_, v.m_165924_()) * (180 / Math.PI));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(yawDeg + 180f));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(pitchDeg));
                VioletSpiderArt.strip(poseStack,
                        buffers.m_6299_(RenderType.m_110473_(STRAND)),
                        0.08f, 2.2f, 1f, 1f, 1f, 0.9f, packedLight);
                // The same strip drawn again after a 90° turn forms a cross, so the line still
                // shows when one strip is seen edge-on.
                poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                VioletSpiderArt.strip(poseStack,
                        buffers.m_6299_(RenderType.m_110473_(STRAND)),
                        0.08f, 2.2f, 1f, 1f, 1f, 0.9f, packedLight);
                poseStack.m_85849_();
            }
        }

        poseStack.m_85836_();
        // Lifts the billboard by half of m_20206_ before it is turned with the dispatcher's
        // m_253208_ rotation.
        poseStack.m_85837_(0, entity.m_20206_() * 0.5, 0);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
        // Spin grows with age: at age 10 a web is turned 250° and a glob 150°.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(age * (web ? 25f : 15f)));

        if (web) {
            VioletSpiderArt.billboard(poseStack,
                    buffers.m_6299_(RenderType.m_110473_(SILK)),
                    0.42f, 1f, 1f, 1f, 1f, packedLight);
        } else {
            // Kind 0 is the largest glob at 0.55, kind 1 is 0.36, and any other drawn kind is
            // 0.34.
            float size = kind == 0 ? 0.55f : kind == 1 ? 0.36f : 0.34f;
            float wobble = 1f + 0.12f * Mth.m_14031_(age * 1.7f);
            // x is scaled by the wobble and y by its inverse, so the glob squashes without
            // changing area: wobble 1.12 gives 1.12 by about 0.893.
            poseStack.m_85841_(wobble, 1f / wobble, 1f);
            // A larger tinted haze behind the full-bright core.
            VioletSpiderArt.billboard(poseStack,
                    buffers.m_6299_(RenderType.m_110488_(GLOB)),
                    size * 1.5f, 0.3f, 0.8f, 0.25f, 1f, 0xF000F0);
            VioletSpiderArt.billboard(poseStack,
                    buffers.m_6299_(RenderType.m_110473_(GLOB)),
                    size, 1f, 1f, 1f, 1f, 0xF000F0);
        }
        poseStack.m_85849_();
        // The base renderer runs after the pose is restored, so none of the lift, spin or squash
        // reaches it.
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return GLOB;
    }
}
