package com.elneren.wukong.client.weapon;

import com.elneren.wukong.weapon.Stance;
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
 * Client hooks for the staff: a custom third-person {@link #getArmPose arm pose} and a
 * first-person {@link #applyForgeHandTransform hand transform} while a heavy hit, a charge
 * or a spin is running. Each move maps to a {@link Stance}.
 */
public final class StaffClientExtensions implements IClientItemExtensions {

	/**
	 * Single shared instance; the private constructor keeps it the only one.
	 */
	public static final StaffClientExtensions INSTANCE = new StaffClientExtensions();

	/** Spin speed of the staff, in degrees per tick. */
	private static final float SPIN_DEGREES_PER_TICK = 45.0F;

	/**
	 * The true flag marks the pose as two-handed. The lambda runs each frame while getArmPose
	 * returns POSE.
	 */
	private static final HumanoidModel.ArmPose POSE =
			HumanoidModel.ArmPose.create("WUKONG_STAFF_MOVE", true, (model, entity, arm) -> {
				float partial = Minecraft.m_91087_().m_91296_();
				boolean right = entity.m_5737_() == HumanoidArm.RIGHT;
				ModelPart main = right ? model.f_102811_ : model.f_102812_;
				ModelPart off = right ? model.f_102812_ : model.f_102811_;
				// Mirrors the sideways and roll angles so a left-handed holder gets the same pose
				// reflected.
				float side = right ? 1.0F : -1.0F;

				// Priority is heavy hit, then charge, then spin. A heavy hit can still be playing
				// while a new charge or spin flag is set, so this order decides which pose wins.
				StaffClient.Look heavy = StaffClient.heavy(entity, partial);
				if (heavy != null) {
					heavyPose(model, entity, heavy, main, off, side, partial);
					return;
				}
				if (StaffClient.isCharging(entity)) {
					chargePose(model, entity, main, off, side, partial);
					return;
				}
				if (StaffClient.isSpinning(entity)) {
					// Converts degrees to radians. For example, a spin age of 2 ticks gives 90°,
					// about 1.571, negated.
					main.f_104203_ = -StaffClient.spinAge(entity, partial) * SPIN_DEGREES_PER_TICK * 0.017453292F;
					main.f_104204_ = 0.0F;
					main.f_104205_ = side * 0.2F;
				}
			});

	/**
	 * Charging windups: smash raises both arms overhead, pillar crouches with the arms
	 * braced, thrust draws the main arm back along its z offset.
	 */
	private static void chargePose(HumanoidModel<?> model, LivingEntity entity,
								   ModelPart main, ModelPart off, float side, float partial) {
		// Charge fraction reaches 1 after 12 ticks of use. For example, 6 ticks gives 0.5.
		float charged = Mth.m_14036_((entity.m_21252_() + partial) / 12.0F, 0F, 1F);
		switch (StaffClient.stance(entity)) {
			case SMASH -> {
				// Wind-up: both arms overhead, the main arm skewed across the back.
				main.f_104203_ = Mth.m_14179_(charged, -2.5F, -3.05F);
				main.f_104204_ = side * -0.25F;
				main.f_104205_ = side * 0.18F;
				off.f_104203_ = Mth.m_14179_(charged, -2.3F, -2.8F);
				off.f_104204_ = side * 0.45F;
				off.f_104205_ = side * -0.1F;
			}
			case PILLAR -> {
				// The crouch completes faster than the charge itself.
				float drop = Mth.m_14036_((entity.m_21252_() + partial) / 5F, 0F, 1F);
				main.f_104203_ = -0.95F;
				main.f_104204_ = side * 0.42F;
				main.f_104205_ = side * -0.12F;
				off.f_104203_ = -0.95F;
				off.f_104204_ = side * -0.42F;
				off.f_104205_ = side * 0.12F;
				tuckLegs(model, drop);
			}
			case THRUST -> {
				// The main arm is pulled back along z as the charge builds.
				main.f_104203_ = -0.55F;
				main.f_104204_ = side * 0.2F;
				main.f_104205_ = 0F;
				main.f_104202_ = Mth.m_14179_(charged, 0F, 2.5F);
				off.f_104203_ = -0.85F;
				off.f_104204_ = side * 0.5F;
				off.f_104205_ = 0F;
			}
			default -> {
			}
		}
	}

	/** Folds the legs up and forward; {@code amount} 0 leaves them straight, 1 fully tucked. */
	private static void tuckLegs(HumanoidModel<?> model, float amount) {
		// Both legs fold forward by the same amount, while their sideways and roll angles are
		// mirrored.
		model.f_102813_.f_104203_ = -1.3F * amount;
		model.f_102814_.f_104203_ = -1.3F * amount;
		model.f_102813_.f_104204_ = -0.3F * amount;
		model.f_102814_.f_104204_ = 0.3F * amount;
		model.f_102813_.f_104205_ = -0.08F * amount;
		model.f_102814_.f_104205_ = 0.08F * amount;
	}

	/**
	 * Heavy-hit poses:
	 * <ul>
	 *   <li>Smash – starts overhead, then drives down in front of the body.</li>
	 *   <li>Pillar – arms lift and settle while the legs unfold.</li>
	 *   <li>Thrust – the main arm shoves forward along z, then returns.</li>
	 * </ul>
	 */
	private static void heavyPose(HumanoidModel<?> model, LivingEntity entity, StaffClient.Look look,
								  ModelPart main, ModelPart off, float side, float partial) {
		float age = StaffClient.heavyAge(entity, look, partial);
		switch (StaffClient.heavyStance(look)) {
			case SMASH -> {
				// Stays 0 for the first tick, then reaches 1 at age 4. At age 2.5 it is 0.5, and
				// smoothstep leaves 0.5 unchanged.
				float t = Mth.m_14036_((age - 1F) / 3F, 0F, 1F);
				t = t * t * (3F - 2F * t); // smoothstep
				main.f_104203_ = Mth.m_14179_(t, -3.05F, -0.45F);
				main.f_104204_ = side * Mth.m_14179_(t, -0.25F, -0.05F);
				main.f_104205_ = 0F;
				off.f_104203_ = Mth.m_14179_(t, -2.8F, -0.55F);
				off.f_104204_ = side * Mth.m_14179_(t, 0.45F, 0.35F);
				off.f_104205_ = 0F;
			}
			case PILLAR -> {
				// plant covers ages 0 to 1.5 and settle covers 1.5 to 4.5. The arms go from -1.7
				// up to -2.8, then ease to -1.0. At age 3 they are at -1.9.
				float plant = Mth.m_14036_(age / 1.5F, 0F, 1F);
				float settle = Mth.m_14036_((age - 1.5F) / 3F, 0F, 1F);
				float arms = Mth.m_14179_(settle, Mth.m_14179_(plant, -1.7F, -2.8F), -1.0F);
				main.f_104203_ = arms;
				main.f_104204_ = side * 0.1F;
				main.f_104205_ = 0F;
				off.f_104203_ = arms + 0.15F;
				off.f_104204_ = side * -0.1F;
				off.f_104205_ = 0F;
				// Legs unfold over the first four ticks.
				tuckLegs(model, 1F - Mth.m_14036_(age / 4F, 0F, 1F));
			}
			case THRUST -> {
				// The drive lasts 1.5 ticks and the retreat runs from age 6 to 10. The z offset
				// moves from 2.5 to -2.0, then scales back to 0.
				float drive = Mth.m_14036_(age / 1.5F, 0F, 1F);
				float retreat = Mth.m_14036_((age - 6F) / 4F, 0F, 1F);
				main.f_104203_ = Mth.m_14179_(retreat, -1.5707964F, -0.6F);
				main.f_104204_ = side * Mth.m_14179_(drive, 0.35F, 0.05F);
				main.f_104205_ = 0F;
				main.f_104202_ = Mth.m_14179_(drive, 2.5F, -2.0F) * (1F - retreat);
				off.f_104203_ = Mth.m_14179_(retreat, -1.2F, -0.3F);
				off.f_104204_ = side * 0.5F;
				off.f_104205_ = 0F;
			}
			default -> {
			}
		}
	}

	private StaffClientExtensions() {
	}

	@Nullable
	@Override
	public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
		// The off hand gets null, which leaves its default pose.
		if (hand != InteractionHand.MAIN_HAND) {
			return null;
		}
		float partial = Minecraft.m_91087_().m_91296_();
		boolean moving = StaffClient.heavy(entity, partial) != null
				|| StaffClient.isCharging(entity) || StaffClient.isSpinning(entity);
		return moving ? POSE : null;
	}

	@Override
	public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
										   ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
		// Reference comparison against the exact stack instance; an equal copy does not match.
		if (player.m_21205_() != stack) {
			return false;
		}

		int side = arm == HumanoidArm.RIGHT ? 1 : -1;
		StaffClient.Look heavy = StaffClient.heavy(player, partialTick);
		boolean charging = StaffClient.isCharging(player);
		boolean spinning = StaffClient.isSpinning(player);
		// Returning false leaves the default first-person transform in place.
		if (heavy == null && !charging && !spinning) {
			return false;
		}

		// Shared carrying frame for every move.
		poseStack.m_252880_(side * 0.56F, -0.52F, -0.72F);
		if (heavy != null) {
			// Smash: eased drive down, then a fade back to the carrying frame.
			float age = StaffClient.heavyAge(player, heavy, partialTick);
			if (StaffClient.heavyStance(heavy) == Stance.SMASH) {
				float impact = Mth.m_14036_((age - 1F) / 3F, 0F, 1F);
				impact = impact * impact * (3F - 2F * impact);
				// Fades out between ages 7 and 11. At age 9, half of the drive offset remains.
				float release = Mth.m_14036_((age - 7F) / 4F, 0F, 1F);
				poseStack.m_252880_(
						side * Mth.m_14179_(impact, 0.02F, -0.20F),
						Mth.m_14179_(impact, 0.38F, -0.10F) * (1F - release),
						Mth.m_14179_(impact, 0F, -0.30F) * (1F - release)
				);
				poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(impact, -10F, -80F) * (1F - release)));
				poseStack.m_252781_(Axis.f_252403_.m_252977_(side * Mth.m_14179_(impact, 42F, 25F) * (1F - release)));
			}
			// Heavy stances other than smash keep only the carrying frame but still claim the
			// transform.
			return true;
		}

		if (charging) {
			float progress = Mth.m_14036_((player.m_21252_() + partialTick) / 12.0F, 0F, 1F);
			switch (StaffClient.stance(player)) {
				case SMASH -> {
					// Lifted and tilted as the charge builds; judders once fully charged.
					poseStack.m_252880_(side * 0.02F, 0.30F + 0.08F * progress, 0.0F);
					poseStack.m_252781_(Axis.f_252529_.m_252977_(-10F));
					poseStack.m_252781_(Axis.f_252403_.m_252977_(side * Mth.m_14179_(progress, 30F, 42F)));
					// Only a full charge judders, with a sine of amplitude 0.6°.
					float judder = progress >= 1F
							? Mth.m_14031_((player.f_19797_ + partialTick) * 2.1F) * 0.6F
							: 0F;
					poseStack.m_252781_(Axis.f_252436_.m_252977_(judder));
				}
				case THRUST -> {
					// Drawn back toward the player as the charge builds.
					float z = 0.05F + 0.20F * progress;
					poseStack.m_252880_(side * -0.25F, 0.22F, z);
					poseStack.m_252781_(Axis.f_252529_.m_252977_(-45F));
					poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 20F));
				}
				default -> {
				}
			}
			return true;
		}

		// Same rate as the third-person spin. At 2 ticks the roll is 90°.
		poseStack.m_252781_(Axis.f_252403_.m_252977_(side * StaffClient.spinAge(player, partialTick) * SPIN_DEGREES_PER_TICK));
		return true;
	}
}
