/*
 * Draws the Green-Capped boss in one of three ways, chosen each frame from entity state. It shows
 * a fire wheel, nothing at all, or the normal mob model with an optional band of fire for the
 * beam. Wheel drawing lives in the static drawWheel, which takes its model as an argument and
 * needs no renderer instance. It lays flame around the pose origin and can draw the ring model
 * inside it. Fire shapes collect in a fresh GreenCappedFire and are sent by flush against the
 * current pose matrix.
 */
package com.elneren.wukong.client.boss.greencapped;

import com.elneren.wukong.boss.greencapped.GreenCappedEntity;
import com.elneren.wukong.boss.greencapped.GreenCappedRingEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The Green-Capped Martialist. Hidden while he is gone; while he is a wheel of fire only the
 * burning wheel is drawn; while he fires the beam, a band of fire runs from his hands to its end.
 */
public class GreenCappedRenderer extends MobRenderer<GreenCappedEntity, GreenCappedModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/green_capped_martialist/green_capped_martialist.png");

    /**
     * Built from the ring layer once in the constructor and used only while the boss is a wheel.
     */
    private final GreenCappedRingModel wheel;

    public GreenCappedRenderer(EntityRendererProvider.Context context) {
        super(context, new GreenCappedModel(context.m_174023_(GreenCappedModel.LAYER)), 0.6F);
        this.wheel = new GreenCappedRingModel(context.m_174023_(GreenCappedRingModel.LAYER));
    }

    @Override
    public ResourceLocation m_5478_(GreenCappedEntity boss) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(GreenCappedEntity boss, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float age = boss.f_19797_ + partialTick;
        // The wheel test comes before the GONE test, so a wheel is drawn whatever the action.
        if (boss.isWheel()) {
            float spin = Mth.m_14179_(partialTick, boss.wheelSpinO, boss.wheelSpin);
            float yaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
            drawWheel(wheel, poseStack, buffers, yaw, spin, GreenCappedRingEntity.WHEEL_RADIUS, age, 1.0F, false);
            // Returning here skips super, so neither the mob model nor anything super draws
            // appears.
            return;
        }
        if (boss.getAction() == GreenCappedEntity.GONE) {
            return;
        }
        // Drawn first so the beam's fire lies over the model.
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, light);
        // The beam needs both the BEAM_FIRE action and f_20919_ at zero.
        if (boss.getAction() == GreenCappedEntity.BEAM_FIRE && boss.f_20919_ == 0) {
            // The beam's ends are in the world; the pose stack sits at the boss's render position.
            Vec3 at = boss.m_20318_(partialTick);
            // Subtracting the render position turns the world ends into offsets from the pose
            // origin.
            Vec3 from = boss.beamOrigin().m_82546_(at);
            Vec3 to = boss.beamEnd().m_82546_(at);
            float flicker = 0.85F + 0.15F * Mth.m_14031_(age * 1.7F);
            GreenCappedFire fire = new GreenCappedFire();
            // The band width is 0.7 times flicker, so it pulses as age advances.
            fire.band(from, to, 0.7 * flicker, GreenCappedFire.RED, GreenCappedFire.HOT, 0.9F);
            fire.streak(from, to, 1.3, GreenCappedFire.GLOW, 0.5F, 0.2F, true);
            fire.halo(from, 0.5, GreenCappedFire.HOT, 0.9F);
            fire.flush(buffers, poseStack.m_85850_().m_252922_());
        }
    }

    /**
     * A wheel of fire standing on the ground at the pose's origin, rolling along {@code yaw}:
     * a ring of flame {@code radius} blocks across turned by {@code spin} radians, with the
     * hooked ring itself inside it when {@code drawRing}. {@code strength} scales the fire.
     */
    static void drawWheel(GreenCappedRingModel model, PoseStack poseStack, MultiBufferSource buffers,
                          float yaw, float spin, float radius, float age, float strength, boolean drawRing) {
        float rad = yaw * ((float) Math.PI / 180F);
        Vec3 forward = new Vec3(-Mth.m_14031_(rad), 0, Mth.m_14089_(rad));
        Vec3 up = new Vec3(0, 1, 0);
        // The centre is raised by one radius so the bottom of the wheel meets the ground at the
        // origin.
        Vec3 center = new Vec3(0, radius, 0);
        GreenCappedFire fire = new GreenCappedFire();
        // Flame thickness grows with size: a radius of 2 gives 0.06 + 0.08 = 0.14.
        fire.ring(center, up, forward, radius, 0.06 + 0.04 * radius, age, spin, strength, 8, 0.45 * radius * strength);
        // The glow spreads to 0.8 of the radius and its alpha scales with strength.
        fire.groundGlow(Vec3.f_82478_, radius * 0.8, GreenCappedFire.ORANGE, 0.4F * strength);
        fire.flush(buffers, poseStack.m_85850_().m_252922_());

        if (drawRing) {
            // The push and the pop at the end keep these transforms from reaching later draws.
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, radius, 0.0F);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252961_(spin));
            // The model ring is RING_R pixels across; models are drawn upside down.
            float scale = radius * 16.0F / GreenCappedModel.RING_R;
            poseStack.m_85841_(-scale, -scale, scale);
            model.m_7695_(poseStack, buffers.m_6299_(model.m_103119_(TEXTURE)), 15728880, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
            poseStack.m_85849_();
        }
    }
}
