/*
 * Drives the client-side staff spin from the entity's item-use state. isSpinning requires the
 * entity to be using this exact stack for at least six ticks, and that single check decides both
 * whether third-person models get the custom arm pose and whether the first-person transform
 * replaces the default one. Both turn at 45 degrees per tick, the arm counting from the sixth use
 * tick and the hand from the first.
 */
package com.elneren.wukong.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Client side of the staff spin: an arm pose and a first-person transform
 * once the staff has been in use for six ticks.
 */
public final class RuyiClientExtensions implements IClientItemExtensions {

    public static final RuyiClientExtensions INSTANCE = new RuyiClientExtensions();

    private static final float SPIN_DEGREES_PER_TICK = 45.0F;

    private static final HumanoidModel.ArmPose SPIN_POSE = HumanoidModel.ArmPose.create(
            "WUKONG_STAFF_SPIN", false, (model, entity, arm) -> {
                ModelPart armPart = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
                // Subtracting six starts the arm at zero when the spin begins. For example, 8 use
                // ticks with a partial tick of 0.5 gives 2.5, so the pitch is -112.5 degrees,
                // converted to radians below.
                float elapsed = entity.m_21252_() - 6
                        + Minecraft.m_91087_().m_91296_();
                armPart.f_104203_ = -elapsed * SPIN_DEGREES_PER_TICK * 0.017453292F;
                armPart.f_104204_ = 0.0F;
                // A slight outward roll, mirrored for the left arm.
                armPart.f_104205_ = arm == HumanoidArm.RIGHT ? 0.2F : -0.2F;
            });

    private RuyiClientExtensions() {
    }

    private static boolean isSpinning(LivingEntity entity, ItemStack stack) {
        // The stack is compared by reference, so an equal copy of the held stack does not count as
        // spinning.
        return entity.m_6117_()
                && entity.m_21211_() == stack
                && entity.m_21252_() >= 6;
    }

    @Nullable
    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return isSpinning(entity, stack) ? SPIN_POSE : null;
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
        if (!isSpinning(player, stack)) {
            // False leaves the default first-person transform in place.
            return false;
        }
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // Hold the staff out in front and spin it about the view axis.
        poseStack.m_252880_(side * 0.56F, -0.52F, -0.72F);
        // This angle counts from the start of use, so at tick 6 the staff is already turned 270
        // degrees.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side
                * (player.m_21252_() + partialTick) * SPIN_DEGREES_PER_TICK));
        return true;
    }
}
