package com.elneren.wukong.client.weapon.stone;

import com.elneren.wukong.client.weapon.StaffClientExtensions;
import com.elneren.wukong.weapon.stone.StoneWeaponItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Hand postures for the stone weapons.
 * <p>
 * Defers to {@link StaffClientExtensions} first; otherwise, for spears, draws the main-hand swing
 * as a forward thrust.
 */
public final class SpearClientExtensions implements IClientItemExtensions {
    /**
     * The stone weapon this posture belongs to; its spear() flag picks the thrust.
     */
    private final StoneWeaponItem item;

    private SpearClientExtensions(StoneWeaponItem item) {
        this.item = item;
    }

    /**
     * Returns a new instance on every call.
     */
    public static SpearClientExtensions of(StoneWeaponItem item) {
        return new SpearClientExtensions(item);
    }

    /**
     * Same arm pose as the staff.
     */
    @Override
    @Nullable
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        // Spears and other stone weapons share the staff's arm pose exactly.
        return StaffClientExtensions.INSTANCE.getArmPose(entity, hand, stack);
    }

    /**
     * When {@link StaffClientExtensions} does not handle it and a spear in the main hand is swinging,
     * draw the swing as a thrust: hand out ahead and low.
     */
    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
        // The staff's transform wins; if it applies, the thrust is never added.
        if (StaffClientExtensions.INSTANCE.applyForgeHandTransform(
                poseStack, player, arm, stack, partialTick, equipProcess, swingProcess)) {
            return true;
        }
        // The stack is compared by identity, so only the very stack in the main hand gets the
        // thrust.
        if (!item.spear() || swingProcess <= 0.0F || player.m_21205_() != stack) {
            return false;
        }

        // Mirrors the x offsets and the inward turn for the left arm.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // 0 at the start and end of the swing, 1 at the midpoint.
        float stab = Mth.m_14031_(swingProcess * 3.1415927F); // up and back down over the swing
        // Rises from 0 to 1 over swing 0–0.25, holds, then falls back over 0.75–1; e.g. 0.4 at
        // swing 0.9.
        float reach = Mth.m_14036_(swingProcess * 4.0F, 0.0F, 1.0F) * (1.0F - Mth.m_14036_((swingProcess - 0.75F) * 4.0F, 0.0F, 1.0F));

        // Standard handheld base, then rotate the whole strike into a level forward thrust.
        poseStack.m_252880_(side * 0.56F, -0.52F + equipProcess * -0.6F, -0.72F);
        poseStack.m_252880_(side * -0.12F * reach, 0.08F * reach, -0.55F * stab);       // punch forward
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-62.0F * reach));                   // pitch level
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 12.0F * reach));             // angle inward
        // Returning true reports the hand transform as handled, so the default one is not applied
        // as well.
        return true;
    }
}
