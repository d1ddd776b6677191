/*
 * Draws the boss model scaled up and lowered by its sunk depth, then layers water effects on top.
 * m_7392_ reads the current action and its age, hides or sinks the body accordingly, and calls
 * drawWater only when the beast is sunk past half a block, hidden, or in action 2. drawWater
 * gathers discs, foam strips and foam rings for the active action into one WaterWoodBeastArt
 * batch, then flushes it once with the current pose matrix. All effect positions are relative to
 * the entity origin, at a fixed water height.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The boss plus its water effects: foam rings, strips and discs built
 * each frame depending on the current action.
 */
public class WaterWoodBeastRenderer extends MobRenderer<WaterWoodBeastEntity, WaterWoodBeastModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/water_wood_beast/water_wood_beast.png");

    public static final float SCALE = 2.0f;

    public WaterWoodBeastRenderer(EntityRendererProvider.Context ctx) {
        // The 2.2 here is the same shadow radius that m_7392_ restores each frame while the body
        // is visible.
        super(ctx, new WaterWoodBeastModel(ctx.m_174023_(WaterWoodBeastModel.LAYER)), 2.2f);
    }

    @Override
    public ResourceLocation m_5478_(WaterWoodBeastEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(WaterWoodBeastEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(WaterWoodBeastEntity entity) {
        return 90.0f;
    }

    @Override
    public boolean m_5523_(WaterWoodBeastEntity entity, Frustum frustum,
                           double x, double y, double z) {
        return true; // bosses are huge for their bounding box
    }

    @Override
    public void m_7392_(WaterWoodBeastEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        int action = entity.getAction();
        float age = entity.actionAge(partialTick);

        // The body is drawn lowered by the sunk depth, or not at all while hidden
        float sink = WaterWoodBeastEntity.sunk(action, age);
        boolean hidden = WaterWoodBeastEntity.hidden(action, age);
        // The shadow radius is instance state shared by every render call, so it is set on every
        // frame rather than only when sinking starts. For example, sink 1.5 gives 0, and sink 0.8
        // gives back 2.2.
        this.f_114477_ = (hidden || sink > 1f) ? 0f : 2.2f; // no floating shadow once sunk
        if (!hidden) {
            // The push and pop confine the downward offset to the body, so the water effects below
            // stay at surface height.
            poseStack.m_85836_();
            poseStack.m_85837_(0, -sink, 0);
            super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
        }

        // For example, action 2 at sink 0 still draws its wake, while any other action at sink 0.3
        // that is not hidden draws nothing.
        if (sink > 0.5f || hidden || action == 2) {
            drawWater(entity, action, age, partialTick, poseStack, bufferSource, sink, hidden);
        }
    }

    private void drawWater(WaterWoodBeastEntity entity, int action, float age, float partialTick,
                           PoseStack poseStack, MultiBufferSource bufferSource, float sink, boolean hidden) {
        WaterWoodBeastArt net = new WaterWoodBeastArt();
        // This is the water surface height in entity-local space; every effect below is placed
        // from it.
        double wy = 0.362;
        float yawDeg = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        double yawRad = Math.toRadians(yawDeg + 90.0f);
        Vec3 center = new Vec3(0, wy, 0);
        float time = entity.f_19797_ + partialTick;

        if (hidden) {
            // Hidden: dark discs marking where the beast lies under the surface
            Vec3 fwd = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad));
            net.disc(center.m_82549_(fwd.m_82490_(0.6)), 3.4, 1.6, yawRad, 0x07140F, 0.4f);
            net.disc(center.m_82549_(fwd.m_82490_(3.3)), 1.3, 0.9, yawRad, 0x07140F, 0.32f);
        }
        // Wake for actions 2 and 10 while actually moving.
        Vec3 velocity = new Vec3(entity.m_20185_() - entity.f_19854_, 0, entity.m_20189_() - entity.f_19856_);
        if ((action == 2 || action == 10) && velocity.m_82556_() > 0.003) {
            Vec3 swimDir = velocity.m_82541_();
            Vec3 side = new Vec3(-swimDir.f_82481_, 0, swimDir.f_82479_);
            Vec3 nose = center.m_82549_(swimDir.m_82490_(action == 2 ? 4.0 : 1.8)).m_82520_(0, 0.03, 0);
            double length = 6.5;
            float waveHeight = action == 2 ? 0.8f : 0.5f;
            // Here t takes the values -1 and +1, giving two rails that start at the nose and end
            // 6.5 blocks back and 3.2 blocks out to either side.
            for (int t = -1; t <= 1; t += 2) {
                Vec3 rail = nose.m_82546_(swimDir.m_82490_(length)).m_82549_(side.m_82490_(t * 3.2));
                net.foamStrip(nose, rail, 0.7, waveHeight, 0.0f);
            }
            net.foamStrip(nose, nose.m_82546_(swimDir.m_82490_(4.0)), 1.3, waveHeight * 0.6f, 0.0f); // bow wave
            net.foamRing(nose, 0.4, 1.5, waveHeight * 0.7f, (int) (time * 0.5f), true);
        }
        if (action == 2) {
            // A foam ring around the body.
            net.foamRing(center, 2.2, 3.0, 0.5f, entity.m_19879_() + (int) (time / 3f), true);
        }
        if (action == 1) {
            // Six small foam rings bubbling up at scattered spots around the body.
            for (int i = 0; i < 6; i++) {
                // Each bubble's life runs from 0 to 1 every 20 ticks, offset by i/6. As life
                // rises, the ring widens and fades; at i=3 and time=10, life wraps to 0.
                double life = ((time * 0.05) + i / 6.0) % 1.0;
                // The angle and distance depend only on the entity id and i, so each bubble keeps
                // its spot from frame to frame.
                double ang = WaterWoodBeastArt.hash(entity.m_19879_(), i) * ((float) Math.PI * 2);
                double dist = 0.4 + 1.2 * WaterWoodBeastArt.hash(entity.m_19879_(), i + 9);
                Vec3 bubble = center.m_82520_(Math.cos(ang) * dist, 0.03, Math.sin(ang) * dist);
                net.foamRing(bubble, 0.05 + 0.5 * life, 0.15 + 0.55 * life, 0.55f * (float) (1 - life), i, false);
            }
        }
        if (action == 11) {
            // A pale disc growing under the spot, with three expanding rings.
            Vec3 spot = entity.spot().m_82546_(entity.m_20318_(partialTick)).m_82520_(0, wy + 0.03, 0);
            float grow = Mth.m_14036_(age / 8f, 0f, 1f);
            net.disc(spot, 2.4 * grow, 2.4 * grow, 0, 0xDDF0FA, 0.38f);
            for (int i = 0; i < 3; i++) {
                // Each radius sweeps 0 to 2.8 every 12.5 ticks. At time=5 and i=0 the radius is
                // 1.12, so alpha is 0.65 × 0.6 × grow.
                double radius = ((time * 0.08) + i / 3.0) % 1.0 * 2.8;
                net.foamRing(spot, radius * 0.75, radius, 0.65f * (float) (1 - radius / 2.8) * grow,
                        i * 17 + (int) time / 4, true);
            }
        }
        // Nothing was added when the beast is merely sunk during an action with no effects, so the
        // flush is skipped.
        if (net.isEmpty()) return;
        net.flush(bufferSource, poseStack.m_85850_().m_252922_());
    }

}
