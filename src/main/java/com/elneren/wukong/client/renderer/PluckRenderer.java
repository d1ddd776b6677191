package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.HairCloneEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-side arm animation for plucking a hair and blowing it into clones: the hand goes up to the
 * head, tugs the strand off, lifts it to the lips and pushes out with the breath, then drops to rest.
 *
 * <p>Shares its helpers with {@link StaffSwitchRenderer}. The animation runs while the player owns a
 * nearby {@link HairCloneEntity} that is still arriving, for at most {@link #CAST_TICKS} ticks. In third
 * person the main arm gets a custom arm pose; in first person the off-hand render is replaced by a
 * drawn arm.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class PluckRenderer {

    /** 24 ticks ≈ 1.2s: the gather, the tug, the exhale and the recovery. */
    private static final int CAST_TICKS = 24;

    // ---- timeline: gather at the head → tug off the strand → lift to the lips → exhale → rest ----
    private static final int AT_HEAD = 6;    // reach the head
    /**
     * The phase boundaries must stay strictly increasing and below CAST_TICKS; each phase divides
     * by the gap to the previous boundary, so equal values would divide by zero.
     */
    private static final int PLUCKED = 9;    // a quick tug out and back as the strand parts
    private static final int AT_MOUTH = 13;  // lift to the lips
    private static final int BLOWN = 17;     // push out into the exhale
    private static final int HELD = 20;      // push held
    // PUSH→rest takes the remaining CAST_TICKS - HELD ticks.

    // ---- third-person arm rotations (x, y, z) in radians; y and z are mirrored for the left arm ----
    private static final float[] HEAD = {-3.3F, 0.0F, 0.15F};     // gather: hand up at the head
    private static final float[] TUG = {-3.15F, 0.0F, 0.05F};     // the tug's crest
    private static final float[] MOUTH = {-2.18F, -0.78F, 0.0F};  // lifted to the lips
    private static final float[] PUSH = {-1.95F, -0.65F, 0.0F};   // breath out

    // ---- first-person fist positions and arm directions, mirrored by side via StaffSwitchRenderer.mirror ----
    private static final Vector3f BELOW = new Vector3f(0.7F, -0.85F, -0.8F);
    private static final Vector3f HEAD_FIST = new Vector3f(0.42F, 0.62F, -0.55F);
    private static final Vector3f TUG_FIST = new Vector3f(0.4F, 0.72F, -0.5F);
    /**
     * HEAD_ARM and MOUTH_ARM are normalized at load so that nlerp and drawArm receive unit
     * directions.
     */
    private static final Vector3f HEAD_ARM = new Vector3f(0.12F, -0.75F, 0.65F).normalize();
    private static final Vector3f MOUTH_FIST = new Vector3f(0.1F, -0.2F, -0.62F);
    private static final Vector3f PUSH_FIST = new Vector3f(0.12F, -0.17F, -0.78F);
    private static final Vector3f MOUTH_ARM = new Vector3f(0.35F, -0.55F, 0.76F).normalize();

    private static final HumanoidModel.ArmPose PLUCK_POSE = HumanoidModel.ArmPose.create("WUKONG_PLUCK_OF_MANY", false, (model, entity, arm) -> {
        ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
        // Rest keeps the arm's current x rotation and zeroes y and z, so the pose blends out of
        // and back into whatever x the model already set.
        float[] rest = { part.f_104203_, 0.0F, 0.0F };
        float age = entity instanceof net.minecraft.world.entity.player.Player p
                ? castAge(p, Minecraft.m_91087_().m_91296_()) : -1.0F;
        float[] pose = age < 0 ? rest : armPose(age, rest);
        // The left arm negates y and z, as the rotation table's header states.
        float mirror = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        part.f_104203_ = pose[0];
        part.f_104204_ = pose[1] * mirror;
        part.f_104205_ = pose[2] * mirror;
    });

    /** Age in ticks (plus partial tick) of the oldest arriving hair clone the player owns within 8 blocks,
     *  or -1 when there is none or the cast is over. Drives both the third-person pose and the
     *  first-person arm. */
    static float castAge(net.minecraft.world.entity.player.Player player, float partialTick) {
        float age = -1.0F;
        for (HairCloneEntity c : player.m_9236_().m_6443_(HairCloneEntity.class,
                player.m_20191_().m_82400_(8.0),
                c -> c.isArriving() && c.isOwnedBy(player))) {
            // With several clones arriving, the oldest one sets the age. Adding partialTick keeps
            // the motion smooth between ticks.
            age = Math.max(age, c.f_19797_ + partialTick);
        }
        // Age starts at -1, so no matching clone and an age of 24 or more both give -1.
        return age < CAST_TICKS ? age : -1.0F;
    }

    /** The third-person arm track: up to the head, a sine-shaped tug out and back, over to the lips, the
     *  push, the hold, then back to rest. */
    private static float[] armPose(float t, float[] rest) {
        // For example, t = 3 gives 3 / 6 = 0.5 before easing.
        if (t < AT_HEAD) return StaffSwitchRenderer.lerp(rest, HEAD, StaffSwitchRenderer.ease(t / AT_HEAD));
        if (t < PLUCKED) {
            float s = (t - AT_HEAD) / (float) (PLUCKED - AT_HEAD);
            // sin(s·π) runs 0 → 1 → 0 over ticks 6 to 9. The arm reaches TUG at t = 7.5 and is
            // back at HEAD when the tug ends.
            return StaffSwitchRenderer.lerp(HEAD, TUG, Mth.m_14031_(s * 3.1415927F));
        }
        // This phase starts from HEAD, not TUG, because the tug has already returned there.
        if (t < AT_MOUTH) return StaffSwitchRenderer.lerp(HEAD, MOUTH, StaffSwitchRenderer.ease((t - PLUCKED) / (float) (AT_MOUTH - PLUCKED)));
        if (t < BLOWN) return StaffSwitchRenderer.lerp(MOUTH, PUSH, StaffSwitchRenderer.ease((t - AT_MOUTH) / (float) (BLOWN - AT_MOUTH)));
        // The shared PUSH array is returned as is. Callers only read it and must never write into
        // it.
        if (t < HELD) return PUSH;
        // For example, t = 22 gives (22 − 20) / 4 = 0.5 before easing.
        return StaffSwitchRenderer.lerp(PUSH, rest, StaffSwitchRenderer.ease((t - HELD) / (float) (CAST_TICKS - HELD)));
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        var player = event.getEntity();
        // With no cast under way the model's arm poses are left untouched.
        if (castAge(player, event.getPartialTick()) < 0) return;
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().m_7200_();
        // The pose goes on the arm matching the player's main arm.
        if (player.m_5737_() == HumanoidArm.RIGHT) model.f_102815_ = PLUCK_POSE;
        else model.f_102816_ = PLUCK_POSE;
    }

    /** First person: replaces the off-hand render with an arm drawn by {@link StaffSwitchRenderer#drawArm}
     *  following the same timeline, so the pluck reads for the caster too. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Only the off-hand render is replaced. The main hand still renders as usual.
        if (event.getHand() != InteractionHand.OFF_HAND || player == null) return;
        float t = castAge(player, event.getPartialTick());
        if (t < 0) return;
        // Cancelling stops the usual off-hand render from also being drawn under the custom arm.
        event.setCanceled(true);

        // Side is -1 for a right-handed player and +1 for a left-handed one. The same sign feeds
        // mirror, bareWay and drawArm, so everything flips together.
        float side = player.m_5737_() == HumanoidArm.RIGHT ? -1.0F : 1.0F;
        Vector3f bareWay = StaffSwitchRenderer.bareWay(side);
        Vector3f fist;
        Vector3f way;
        if (t < AT_HEAD) {
            float e = StaffSwitchRenderer.ease(t / AT_HEAD);
            fist = StaffSwitchRenderer.mirror(StaffSwitchRenderer.lerp(BELOW, HEAD_FIST, e), side);
            way = StaffSwitchRenderer.nlerp(bareWay, StaffSwitchRenderer.mirror(HEAD_ARM, side), e);
        } else if (t < PLUCKED) {
            // This is the same sine tug as in third person: the fist goes out to TUG_FIST and back
            // to HEAD_FIST while the arm direction holds.
            float tug = Mth.m_14031_((t - AT_HEAD) / (float) (PLUCKED - AT_HEAD) * 3.1415927F);
            fist = StaffSwitchRenderer.mirror(StaffSwitchRenderer.lerp(HEAD_FIST, TUG_FIST, tug), side);
            way = StaffSwitchRenderer.mirror(HEAD_ARM, side);
        } else if (t < AT_MOUTH) {
            float e = StaffSwitchRenderer.ease((t - PLUCKED) / (float) (AT_MOUTH - PLUCKED));
            fist = StaffSwitchRenderer.mirror(StaffSwitchRenderer.lerp(HEAD_FIST, MOUTH_FIST, e), side);
            way = StaffSwitchRenderer.mirror(StaffSwitchRenderer.nlerp(HEAD_ARM, MOUTH_ARM, e), side);
        } else if (t < BLOWN) {
            float e = StaffSwitchRenderer.ease((t - AT_MOUTH) / (float) (BLOWN - AT_MOUTH));
            fist = StaffSwitchRenderer.mirror(StaffSwitchRenderer.lerp(MOUTH_FIST, PUSH_FIST, e), side);
            way = StaffSwitchRenderer.mirror(MOUTH_ARM, side);
        } else if (t < HELD) {
            fist = StaffSwitchRenderer.mirror(PUSH_FIST, side);
            way = StaffSwitchRenderer.mirror(MOUTH_ARM, side);
        } else {
            float e = StaffSwitchRenderer.ease((t - HELD) / (float) (CAST_TICKS - HELD));
            fist = StaffSwitchRenderer.mirror(StaffSwitchRenderer.lerp(PUSH_FIST, BELOW, e), side);
            // The arm ends on bareWay, the direction it started from, so nothing jumps when the
            // usual render returns at tick 24.
            way = StaffSwitchRenderer.nlerp(StaffSwitchRenderer.mirror(MOUTH_ARM, side), bareWay, e);
        }
        StaffSwitchRenderer.drawArm(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                player, side, fist, way);
    }

    private PluckRenderer() {}
}
