package com.elneren.wukong.client.gourd;

import com.elneren.wukong.gourd.Gourd;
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
 * Pours the wine: the gourd is lifted to the lips, tipped back while the wine
 * is swallowed, and lowered again. In third person this is an arm pose that
 * raises the drinking arm and tilts the head back; in first person a hand
 * transform that raises, tilts and gently bobs the held gourd.
 */
public final class GourdItemClient implements IClientItemExtensions {

    public static final GourdItemClient INSTANCE = new GourdItemClient();

    /** The lift ends at this fraction of the use and the lowering begins here. */
    private static final float LIFTED = 0.22f;
    /**
     * Phases: lift below 0.22, tipped between 0.22 and 0.86, lowering above 0.86.
     */
    private static final float LOWERING = 0.86f;

    /** Final first-person offset of the held gourd, applied last in the hand transform. */
    private static final float FP_X = 0.070625f;
    private static final float FP_Y = 0.20f;
    /**
     * Applied after the rotations and scale, so it moves along the tipped, shrunk axes.
     */
    private static final float FP_Z = 0.070625f;

    /** Third-person drinking pose: the arm rises to the mouth and the head tips back. */
    private static final HumanoidModel.ArmPose DRINK = HumanoidModel.ArmPose.create("WUKONG_GOURD_DRINK", false,
            (model, entity, arm) -> {
                // The pose callback gets no partial tick, so it is read from the client.
                float sip = progress(entity, Minecraft.m_91087_().m_91296_());
                float raise = raise(sip);
                // Scaling by raise fades the tip out while lowering.
                float tip = tip(sip) * raise;
                ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
                float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
                // Lerps from the current angle: raise 0 leaves vanilla's pose and full tip reaches
                // −2.2 rad.
                part.f_104203_ = Mth.m_14179_(raise, part.f_104203_, -2f - 0.2f * tip);
                part.f_104204_ = Mth.m_14179_(raise, part.f_104204_, -0.75f * side);
                part.f_104205_ = Mth.m_14179_(raise, part.f_104205_, 0f);
                model.f_102808_.f_104203_ = Mth.m_14179_(raise, model.f_102808_.f_104203_, -0.3f - 0.15f * tip);
                // Copies the head part, so it must come after the head angle is set.
                model.f_102809_.m_104315_(model.f_102808_);
            });

    private GourdItemClient() {}

    private static float progress(LivingEntity entity, float partialTick) {
        ItemStack using = entity.m_21211_();
        // A use duration of zero is treated as 1 so the division never fails.
        int length = Math.max(1, using.m_41779_());
        // E.g. length 32, 8 ticks remaining and partial 0.5 give 24.5/32 ≈ 0.77.
        float done = length - entity.m_21212_() + partialTick;
        return Mth.m_14036_(done / length, 0f, 1f);
    }

    /** Ease over the lift and over the lowering: a held bottle never pops. */
    private static float raise(float sip) {
        // Continuous at both bounds: ease(1) = 1 meets the flat middle, and sip 0.11 gives 0.5.
        return sip < LIFTED ? ease(sip / LIFTED)
                : sip > LOWERING ? 1f - ease((sip - LOWERING) / (1f - LOWERING)) : 1f;
    }

    /** How far the gourd tips back: nothing through the lift, the whole swing
     *  between lift and lowering. */
    private static float tip(float sip) {
        // E.g. sip 0.54 gives 0.32/0.64 = 0.5; the clamp holds 1 through the lowering.
        return sip < LIFTED ? 0f : Mth.m_14036_((sip - LIFTED) / (LOWERING - LIFTED), 0f, 1f);
    }

    private static float ease(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        // Smoothstep 3t² − 2t³, with zero slope at both ends.
        return t * t * (3f - 2f * t);
    }

    private static boolean drinking(LivingEntity entity, @Nullable InteractionHand hand) {
        // A null hand matches either hand.
        return entity.m_6117_()
                && (hand == null || entity.m_7655_() == hand)
                && entity.m_21212_() > 0
                && Gourd.of(entity.m_21211_()) != null;
    }

    @Override
    @Nullable
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return drinking(entity, hand) ? DRINK : null;
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
            ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) {
        // The arm matching the value returned here is the main hand; the other arm is the off
        // hand.
        InteractionHand hand = arm == player.m_5737_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // Returning false leaves vanilla's hand transform in place.
        if (!drinking(player, hand)
                || (player.m_21120_(hand) != player.m_21211_() && Gourd.of(player.m_21120_(hand)) == null)) {
            return false;
        }
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float sip = progress(player, partialTick);
        float raise = raise(sip);
        float tip = tip(sip) * raise;
        // Moves from the resting hand position toward the centre (0.56 to 0.12 sideways); depth
        // stays at −0.72.
        float x = Mth.m_14179_(raise, side * 0.56f, side * 0.12f);
        float y = Mth.m_14179_(raise, -0.52f + equipProcess * -0.6f, -0.17f);
        float z = Mth.m_14179_(raise, -0.72f, -0.72f);
        poseStack.m_252880_(x, y, z);
        // A light bob while swallowing.
        if (sip > LIFTED && sip < LOWERING) {
            float ticks = player.m_21212_() - partialTick + 1f;
            // |cos(πt/4)| × 0.02 bobs at most 0.02 units, with a peak every 4 ticks.
            poseStack.m_252880_(0f, Mth.m_14154_(Mth.m_14089_(ticks / 4f * 3.1415927f)) * 0.02f, 0f);
        }
        // Rolls up to 62° when lifted and up to 105° at full tip.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * raise * (62f + 43f * tip)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(raise * 15f));
        float size = Mth.m_14179_(raise, 1f, 0.8f);
        poseStack.m_85841_(size, size, size);
        poseStack.m_252880_(-side * FP_X, -FP_Y, -FP_Z);
        return true;
    }
}
