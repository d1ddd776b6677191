package com.elneren.wukong.client;

import com.elneren.wukong.entity.ShootingSwordsEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Client-side spear animation while a ShootingSwordsEntity is attached to the
 * holder. The phase is taken from the entity's age: a sweep, a thrust, a hold
 * and a final twirl. Third person bends the arms through a custom arm pose;
 * first person moves the item through the hand transform.
 */
public final class SpearClientExtensions implements IClientItemExtensions {

    /**
     * Single shared instance; the constructor is private, so all registrations use this object.
     */
    public static final SpearClientExtensions INSTANCE = new SpearClientExtensions();

    private SpearClientExtensions() {}

    /**
     * Durations add up to the 56-tick clock in phase(): boundaries at 6, 10, 36 and 56 ticks.
     */
    private enum Phase {
        SWEEP,   // 6 ticks
        THRUST,  // 4 ticks
        HOLD,    // 26 ticks
        TWIRL    // 20 ticks
    }
    /**
     * Over the 20-tick twirl this gives 900°, two and a half turns.
     */
    private static final float TWIRL_DEGREES_PER_TICK = 45f;

    /** Third-person arm pose, driven by the same phase clock as the hand transform. */
    private static final HumanoidModel.ArmPose POSE = HumanoidModel.ArmPose.create(
            "WUKONG_SHOOTING_SWORDS", false, (model, living, arm) -> {
        ShootingSwordsEntity marker = ShootingSwordsEntity.of(living);
        if (marker == null) return;
        // The partial tick is added so the pose moves smoothly between ticks.
        float anim = marker.f_19797_ + Minecraft.m_91087_().m_91296_();
        Phase phase = phase(anim);
        if (phase == null) return;
        ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
        // The left arm mirrors the right arm's yaw.
        float sign = arm == HumanoidArm.RIGHT ? 1f : -1f;
        switch (phase) {
            case SWEEP -> {
                // Arm swings from raised (~-155°) down to out front (~-70°).
                float p = Mth.m_14036_(anim / 6f, 0f, 1f);
                part.f_104203_ = Mth.m_14179_(p, -2.7f, -1.2f);
                part.f_104204_ = sign * Mth.m_14179_(p, 0.9f, -0.8f);
                part.f_104205_ = 0f;
            }
            case THRUST -> {
                // Arm pushes forward and back once over the phase.
                float p = Mth.m_14036_((anim - 6f) / 4f, 0f, 1f);
                part.f_104203_ = -1.65f;
                part.f_104204_ = sign * -0.1f;
                part.f_104205_ = 0f;
                // sin(p·π) is 0 at both ends and 1 at p = 0.5, so this offset peaks at -3
                // mid-thrust and returns to 0.
                part.f_104202_ = -3f * Mth.m_14031_(p * (float) Math.PI);
            }
            case HOLD -> {
                part.f_104203_ = -1.4f;
                part.f_104204_ = 0f;
                part.f_104205_ = 0f;
            }
            case TWIRL -> {
                // Arm rotates continuously, in step with the item spin.
                part.f_104203_ = -(anim - 36f) * TWIRL_DEGREES_PER_TICK * 0.017453292F;
                part.f_104204_ = 0f;
                part.f_104205_ = sign * 0.2f;
            }
        }
    });

    /**
     * The spear phase at a given point on the 56-tick animation clock, or
     * null once the animation is over.
     */
    @Nullable
    private static Phase phase(float anim) {
        // Checks run in ascending order, so each test only needs the upper bound.
        if (anim < 6f) {
            return Phase.SWEEP;
        }
        if (anim < 10f) {
            return Phase.THRUST;
        }
        if (anim < 36f) {
            return Phase.HOLD;
        }
        if (anim < 56f) {
            return Phase.TWIRL;
        }
        // Past 56 ticks no pose or hand transform is applied and the defaults take over.
        return null;
    }

    @Nullable
    private static Phase phaseOf(LivingEntity living, ItemStack stack, float partialTick) {
        ShootingSwordsEntity marker = ShootingSwordsEntity.of(living);
        // Identity comparison: only the exact main-hand stack instance animates, not an equal
        // copy.
        if (marker == null || living.m_21205_() != stack) return null;
        return phase(marker.f_19797_ + partialTick);
    }

    @Nullable
    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand,
                                            ItemStack itemStack) {
        // Only the main hand gets the custom pose; null leaves the default pose.
        return hand == InteractionHand.MAIN_HAND
                && phaseOf(entity, itemStack, Minecraft.m_91087_().m_91296_()) != null
                ? POSE : null;
    }

    /**
     * First-person item transform for the local player. Returns false when no
     * animation is running so the default transform applies.
     */
    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack itemStack, float partialTick,
                                           float equipProcess, float swingProcess) {
        Phase phase = phaseOf(player, itemStack, partialTick);
        // The marker is fetched again to read its age; phaseOf has already checked it.
        ShootingSwordsEntity marker = ShootingSwordsEntity.of(player);
        if (phase == null || marker == null) return false;
        float anim = marker.f_19797_ + partialTick;
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // Base placement of the held item.
        poseStack.m_252880_(0.56F * side, -0.52F, -0.72F);
        switch (phase) {
            case SWEEP -> {
                // Sideways sweep across the view.
                float p = Mth.m_14036_(anim / 6f, 0f, 1f);
                poseStack.m_252880_(side * Mth.m_14179_(p, 0.25f, -0.4f), Mth.m_14179_(p, 0.2f, -0.05f), 0f);
                // Yaw runs from 60°·side at p = 0 to -70°·side at p = 1.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(60f * side - 130f * side * p));
                // Pitch goes from -20° to -60°, close to the -62° of the thrust and the -60° of
                // the hold.
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-20f - 40f * p));
            }
            case THRUST -> {
                // Forward push and back.
                float p = Mth.m_14036_((anim - 6f) / 4f, 0f, 1f);
                float push = Mth.m_14031_(p * (float) Math.PI);
                poseStack.m_252880_(-0.25f * side, -0.05f, -0.35f * push);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-62f));
            }
            case HOLD -> {
                poseStack.m_252880_(-0.2f * side, 0.05f, -0.1f);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-60f));
            }
            case TWIRL -> {
                // Continuous spin around the view axis.
                poseStack.m_252781_(Axis.f_252403_.m_252977_(
                        side * (anim - 36f) * TWIRL_DEGREES_PER_TICK));
            }
        }
        return true;
    }
}
