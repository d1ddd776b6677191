/*
 * Runs a boss that spawns asleep, wakes when its target comes close, and then fights through a
 * chain of numbered actions. checkPhases handles waking, chooseMove picks a move by weighted
 * random draw and begin starts its opening action. whileActing then drives each action tick by
 * tick, and finishAction chains it to the next action or to a rest via breather. Fields such as
 * lastMove, the cooldowns, poise, the combo and summon flags, the leap and charge vectors and
 * spikeStruck carry state between these calls. Damage taken builds poise, and enough poise
 * staggers the boss.
 */
package com.elneren.wukong.boss.stonevanguard;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 巨石将军 Boss：生成时沉睡，玩家靠近后苏醒，按距离与朝向加权选招。
 */
public class StoneVanguardEntity extends ChapterBossEntity {

	public static final float WIDTH = 3.2f;
	public static final float HEIGHT = 5.0f;
	/**
	 * Checked in checkPhases with a strict less-than, so a target exactly 12 away does not wake
	 * the boss.
	 */
	public static final double WAKE_DISTANCE = 12.0;

	/** begin() 能发动的全部招式。 */
	public static final int[] MOVES = {2, 5, 6, 7, 12, 14, 16, 18, 20, 21, 24};

	/**
	 * Packed RGB colours that are handed to DivineLightEntity for the dust and gold light effects.
	 */
	public static final int DUST = 0xE6D2A6;
	public static final int GOLD = 0xFFB01E;

	/**
	 * Starts at -1 so the first pick filters nothing. chooseMove drops any candidate equal to it,
	 * so a randomly chosen move never repeats back to back, but startMove can still repeat one.
	 */
	private int lastMove = -1;
	/**
	 * Counts moves begun since the last long rest. breather resets it once it reaches 3.
	 */
	private int movesSinceBreather;
	/**
	 * Adds up damage taken and loses 0.4 per cooldown tick, so a full 80 drains in 200 ticks.
	 * Reaching 80 can trigger a stagger.
	 */
	private float poise;
	/**
	 * A summon is only offered while this is 0. It starts at 160 and is set to 420 each time move
	 * 20 begins.
	 */
	private int summonCooldown = 160;
	/**
	 * Gold spikes only get weight in chooseMove while this is 0. Only the combo path that ends in
	 * spikes sets it to 200.
	 */
	private int goldCooldown = 60;
	/** 连击收尾是否接金光石刺（14），否则接跃斩（13）。 */
	private boolean comboSpikes;
	/** 召唤后接的砸地收招结束时是否解散岩怪护卫。 */
	private boolean summonFinale;
	/**
	 * Set to 1–3 when move 18 begins, and lowered by one each time a throw (action 19) finishes.
	 */
	private int throwsLeft;
	private Vec3 leapTarget = Vec3.f_82478_;
	private Vec3 chargeDirection = Vec3.f_82478_;
	/**
	 * Distance still to cover in the current charge. chargeRun uses up at most 0.7 of it per tick.
	 */
	private double chargeLeft;
	/**
	 * Start and end yaw in degrees for the backhand swing, fixed when move 24 begins and blended
	 * in backhand.
	 */
	private float backhandFrom;
	private float backhandTo;
	/** 一次石刺施放里已被击中的目标（每个目标只中一次）。 */
	private final Set<UUID> spikeStruck = new HashSet<>();
	/** 指定的连击收尾：1 = 石刺，2 = 跃斩，0 = 随机。 */
	private int forcedComboEnding;

	public StoneVanguardEntity(EntityType<? extends StoneVanguardEntity> type, Level level) {
		super(type, level, BossEvent.BossBarColor.WHITE);
		m_274367_(1.5f);
		this.f_21364_ = 220;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, 500.0D)
				.m_22268_(Attributes.f_22281_, 17.0D)
				.m_22268_(Attributes.f_22284_, 10.0D)
				.m_22268_(Attributes.f_22285_, 2.0D)
				.m_22268_(Attributes.f_22278_, 1.0D)
				.m_22268_(Attributes.f_22277_, 64.0D)
				.m_22268_(Attributes.f_22279_, 0.22D)
				.m_22268_(Attributes.f_22282_, 1.0D);
	}

	/**
	 * Health and damage come from StoneVanguardConfig instead of fixed numbers.
	 */
	@Override
	protected double configuredHealth() {
		return StoneVanguardConfig.health();
	}

	@Override
	protected double configuredDamage() {
		return StoneVanguardConfig.damage();
	}

	/**
	 * Form 1 means asleep. It is set on spawn and by becomeDormant, and cleared on tick 0 of the
	 * intro.
	 */
	public boolean isDormant() {
		return getForm() == 1;
	}

	/** 开场动作中与沉睡时不可被触碰。 */
	@Override
	protected boolean isUntouchableAction(int action) {
		return action == 1 || isDormant();
	}

	/** 对 f_19614_ 效果免疫。 */
	@Override
	public boolean m_7301_(MobEffectInstance effect) {
		return effect.m_19544_() != MobEffects.f_19614_ && super.m_7301_(effect);
	}

	@Override
	protected double keepDistance() {
		return 4.4;
	}

	@Override
	protected double runSpeed() {
		return 1.3;
	}

	/** 沉睡时头不转动。 */
	@Override
	public int m_8085_() {
		return isDormant() ? 0 : 35;
	}

	@Override
	public boolean m_6094_() {
		return !isDormant() && super.m_6094_();
	}

	/** 金光强度（0~1）：蓄力（14）时渐亮，砸下（15）后保持 30 tick，再用 10 tick 熄灭。 */
	public float glow(float partialTick) {
		// Worked example: in action 14 at t = 12.5, smooth(7.5 / 15) = 0.5. The glow is 0 before t
		// = 5 and full from t = 20. In action 15 at t = 35 it gives 1 − smooth(0.5) = 0.5.
		float t = actionAge(partialTick);
		return switch (getAction()) {
			case 14 -> smooth((t - 5.0f) / 15.0f);
			case 15 -> t < 30.0f ? 1.0f
					: (1.0f - smooth((t - 30.0f) / 10.0f));
			default -> 0.0f;
		};
	}

	/** 是否手持巨岩（挖出后到掷出前），供渲染用。 */
	public boolean holdsBoulder(float partialTick) {
		// Matches dig, which pulls the rock out at tick 14, and action 19, which throws it at tick
		// 9.
		float t = actionAge(partialTick);
		return (getAction() == 18 && t >= 13.0f)
				|| (getAction() == 19 && t < 9.0f);
	}

	private static float smooth(float t) {
		// Clamping first keeps out-of-range inputs flat. Example: 0.25 gives 0.0625 × 2.5 =
		// 0.15625, and 0.5 maps to 0.5.
		t = Mth.m_14036_(t, 0.0f, 1.0f);
		return t * t * (3.0f - 2.0f * t);
	}

	@Override
	@Nullable
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
	                              @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
		// Set before super runs, so every spawn through this path starts asleep.
		setForm(1);
		return super.m_6518_(level, difficulty, reason, data, tag);
	}

	// ——— 骨架钩子 ———

	public void becomeDormant() {
		setForm(1);
		rest(0);
	}

	@Override
	protected void tickCooldowns() {
		// Called once per tick. Each value floors at 0 so it cannot go negative.
		poise = Math.max(0.0f, poise - 0.4f);
		summonCooldown = Math.max(0, summonCooldown - 1);
		goldCooldown = Math.max(0, goldCooldown - 1);
	}

	@Override
	protected void m_8024_() {
		super.m_8024_();
		if (isDormant()) {
			// 沉睡时原地不动
			m_21573_().m_26573_();
			m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0D);
			m_20256_(m_20184_().m_82542_(0.0, 1.0, 0.0));
		}
	}

	@Override
	protected boolean checkPhases(ServerLevel level, LivingEntity target) {
		// Returns true on every sleeping tick, whether or not it woke this tick, and false once
		// awake.
		if (isDormant()) {
			if (m_20270_(target) < WAKE_DISTANCE) {
				faceFoe(target);
				// Intro is action 1. When it finishes, finishAction starts the leap opener (move
				// 2).
				start(1, 70);
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
		// Gap between the two bodies: the distance minus half the sum of both m_20205_ values.
		// Example: distance 6.0 with values 3.2 and 0.6 gives 6.0 − 1.9 = 4.1, which falls in the
		// 3.5–9 band.
		double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
		// More than 110° off the facing direction counts as behind. Only in the closest band does
		// this switch the pool to the backhand and the high jump.
		boolean behind = angleTo(target) > 110.0;

		// 候选 = {招式, 权重}，过滤上一招与冷却未到位者，按权重抽取
		List<int[]> options = new ArrayList<>();
		if (gap < 3.0 && behind) {
			add(options, 24, 4);
			add(options, 7, 2);
		} else if (gap < 3.5) {
			add(options, 5, 3);
			add(options, 12, 3);
			add(options, 14, goldCooldown == 0 ? 2 : 0);
			add(options, 16, 2);
			add(options, 7, 1);
			add(options, 6, 1);
		} else if (gap < 9.0) {
			add(options, 6, 3);
			add(options, 2, 2);
			add(options, 12, gap < 5.5 ? 2 : 0);
			add(options, 21, 2);
			add(options, 16, 2);
			add(options, 14, goldCooldown == 0 ? 1 : 0);
			add(options, 20, summonCooldown == 0 ? 2 : 0);
			// In the mid band with a gap over 5, one draw in three empties the pool, so chooseMove
			// returns false and no move starts this round.
			if (gap > 5.0 && this.f_19796_.m_188503_(3) == 0) {
				options.clear(); // 本轮不出招
			}
		} else {
			add(options, 18, 3);
			add(options, 20, summonCooldown == 0 ? 3 : 0);
			add(options, 2, gap < 14.0 ? 2 : 0);
			add(options, 21, gap < 14.0 ? 2 : 0);
			add(options, 7, gap < 12.0 ? 1 : 0);
		}

		// Removes the previous move and any candidate whose weight was zeroed by a cooldown or
		// range check.
		options.removeIf(o -> o[0] == lastMove || o[1] <= 0);
		int total = 0;
		for (int[] o : options) {
			total += o[1];
		}
		if (total == 0) {
			return false;
		}
		// Worked example: with {24:4, 7:2} the total is 6. A roll of 0–3 goes negative on the
		// first entry and picks 24, and a roll of 4–5 picks 7.
		int roll = this.f_19796_.m_188503_(total);
		for (int[] option : options) {
			roll -= option[1];
			if (roll < 0) {
				// startMove can still refuse, for example if an action is already running, and
				// chooseMove then reports false.
				return startMove(option[0]);
			}
		}
		return false;
	}

	private static void add(List<int[]> options, int move, int weight) {
		options.add(new int[]{move, weight});
	}

	private double angleTo(LivingEntity target) {
		// Uses only the horizontal offset. A target almost on top of the boss returns 0°, so it
		// counts as in front.
		Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
		if (to.m_82556_() < 1.0e-4) {
			return 0.0;
		}
		// The clamp keeps rounding error from pushing the dot product outside acos's domain, which
		// would give NaN.
		return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
	}

	/** 空闲且醒着时发动指定招式。 */
	public boolean startMove(int move) {
		// Only starts from idle (action 0), while awake, and on the server level.
		if (getAction() != 0 || isDormant() || !(m_9236_() instanceof ServerLevel)) {
			return false;
		}
		return begin(move);
	}

	/** 指定连击收尾后发动连击（true = 石刺，false = 跃斩）。 */
	public boolean startCombo(boolean withSpikes) {
		// begin reads and clears this in its move-12 case. It is reset here when the combo cannot
		// start, so the choice does not carry over into a later random combo.
		forcedComboEnding = withSpikes ? 1 : 2;
		boolean began = startMove(12);
		if (!began) {
			forcedComboEnding = 0;
		}
		return began;
	}

	private boolean begin(int move) {
		LivingEntity target = m_5448_();
		lastMove = move;
		movesSinceBreather++;
		switch (move) {
			case 2 -> start(2, 16);
			case 5 -> start(5, 34);
			case 6 -> start(6, 40);
			case 7 -> start(7, 22);
			case 12 -> {
				// A forced ending wins. Otherwise spikes need the gold cooldown at 0 plus a coin
				// flip.
				comboSpikes = forcedComboEnding != 0 ? forcedComboEnding == 1
						: goldCooldown == 0 && this.f_19796_.m_188499_();
				forcedComboEnding = 0;
				start(12, 64);
			}
			case 14 -> start(14, 28);
			case 16 -> start(16, 26);
			case 18 -> {
				int roll = this.f_19796_.m_188503_(20);
				// A roll of 0–11 gives one throw (60%), 12–16 gives two (25%), and 17–19 gives
				// three (15%).
				throwsLeft = roll < 12 ? 1 : (roll < 17 ? 2 : 3);
				start(18, 24);
			}
			case 20 -> {
				// Set when the summon begins rather than when it ends, so a staggered summon still
				// uses the full cooldown.
				summonCooldown = 420;
				start(20, 60);
			}
			case 21 -> start(21, 18);
			case 24 -> {
				backhandFrom = m_146908_();
				// atan2 of the z and x offsets, turned to degrees minus 90, gives the yaw that
				// faces the target. With no target the swing turns the boss around 180°.
				backhandTo = target == null ? backhandFrom + 180.0f
						: (float) (Mth.m_14136_(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_()) * (180.0 / Math.PI)) - 90.0f;
				start(24, 34);
				// Returns early and skips faceFoe, so the body keeps backhandFrom until backhand
				// blends the yaw.
				return true;
			}
			default -> {
				return false;
			}
		}
		faceFoe(target);
		return true;
	}

	public void holdMoves(int ticks) {
		// Only ever lengthens the move cooldown and never shortens it.
		moveCooldown = Math.max(moveCooldown, ticks);
	}

	// ——— 动作执行 ———

	@Override
	protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
		// Actions chain through finishAction. 2→3→4 is the leap slam, 7→8→9→10→11 the high jump,
		// 12→13 or 12→14→15 the combo, 16→17 the stomp, 18→19 a loop while throws remain, 20→2 the
		// summon, and 21→22→23 the charge. Action 25 is the stagger and falls to the default
		// branch.
		switch (action) {
			case 1 -> intro(level, target, t);
			case 2 -> {
				still();
				faceFoe(target);
				if (t == 4) {
					m_5496_(SoundEvents.f_12363_, 1.6f, 0.55f);
				}
			}
			case 3 -> {
				followArc(t);
				if (t % 2 == 0) {
					level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 1.0, m_20189_(),
							3, 0.8, 0.6, 0.8, 0.01);
				}
			}
			case 5 -> {
				still();
				if (t < 10) {
					faceFoe(target);
				}
				if (t == 4) {
					m_5496_(SoundEvents.f_12357_, 1.6f, 0.6f);
				}
				if (t == 14) {
					slam(level, fist(true, 2.6), 2.8, 1.0f, 0.3, 0.0);
				}
			}
			case 6 -> {
				// Action 6 faces the target for ticks 0–11, lunges during ticks 12–20, hits at
				// tick 18, then holds still.
				if (t < 12) {
					still();
					faceFoe(target);
				} else if (t <= 20) {
					lunge(target, 0.42);
				} else {
					still();
				}
				if (t == 18) {
					strike(5.0, 45.0, 1.1f, 0.9, 0.2);
					Vec3 fist = bodyPoint(-0.8, 1.6, 3.6);
					level.m_8767_(ParticleTypes.f_123796_, fist.f_82479_, fist.f_82480_, fist.f_82481_,
							14, 0.4, 0.4, 0.4, 0.08);
					level.m_8767_(ParticleTypes.f_123766_, fist.f_82479_, fist.f_82480_, fist.f_82481_,
							1, 0.0, 0.0, 0.0, 0.0);
					m_5496_(SoundEvents.f_12316_, 2.0f, 0.5f);
					m_5496_(SoundEvents.f_12057_, 2.0f, 0.6f);
				}
			}
			case 7 -> {
				still();
				faceFoe(target);
				if (t % 4 == 0) {
					groundCrack(level, m_20182_(), 1.6);
				}
				if (t == 6) {
					m_5496_(SoundEvents.f_12363_, 2.0f, 0.5f);
				}
			}
			case 8 -> followArcOrHover(t);
			case 9 -> {
				hover();
				if (t % 2 == 0) {
					level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(),
							3, 1.0, 0.4, 1.0, 0.01);
				}
			}
			case 10 -> {
				m_20242_(false);
				m_20334_(0.0, -1.5, 0.0);
				this.f_19812_ = true;
				// Action 10 pushes down at 1.5 every tick. Landing on any tick after 0 triggers
				// the impact early, and finishAction 10 triggers it anyway if the action runs out
				// in the air.
				if (t > 0 && m_20096_()) {
					jumpImpact(level);
				}
			}
			case 12 -> combo(level, target, t);
			case 13 -> comboLeap(level, target, t);
			case 14 -> goldRaise(level, target, t);
			case 15 -> goldSlam(level, target, t);
			case 16 -> {
				still();
				if (t < 12) {
					faceFoe(target);
				}
				if (t == 6) {
					m_5496_(SoundEvents.f_12363_, 2.2f, 0.45f);
				}
				if (t % 5 == 0) {
					groundCrack(level, m_20182_(), 2.0);
				}
			}
			case 22 -> chargeRun(level, t);
			case 23 -> {
				if (t < 8) {
					// Glide after the charge: f falls from 1 toward 1/8 over ticks 0–7. Example:
					// at t = 4 the speed is 0.22 × 0.5 = 0.11 along the charge direction.
					double f = 1.0 - t / 8.0;
					m_20334_(chargeDirection.f_82479_ * 0.22 * f, m_20184_().f_82480_, chargeDirection.f_82481_ * 0.22 * f);
					dustBurst(level, bodyPoint(0.0, 0.0, 1.6), 1.0);
				} else {
					still();
				}
			}
			case 17 -> {
				still();
				if (t == 2) {
					stompImpact(level);
				}
			}
			case 18 -> dig(level, target, t);
			case 19 -> {
				still();
				if (t <= 9) {
					faceFoe(target);
				}
				if (t == 9) {
					throwBoulder(level, target);
				}
			}
			case 20 -> summon(level, target, t);
			case 21 -> {
				still();
				faceFoe(target);
				if (t == 4) {
					m_5496_(SoundEvents.f_12363_, 2.2f, 0.6f);
				}
				if (t % 3 == 0) {
					dustBurst(level, bodyPoint(0.0, 0.0, -1.6), 1.0);
				}
			}
			case 24 -> backhand(level, target, t);
			default -> still();
		}
	}

	@Override
	protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
		switch (action) {
			case 1 -> begin(2);
			case 2 -> {
				// Aims for a spot near the target and arcs between points one block up, so the arc
				// starts above the ground.
				leapTarget = landingNear(target, 2.6);
				m_5496_(SoundEvents.f_12361_, 2.5f, 0.5f);
				dustBurst(level, m_20182_(), 2.0);
				start(3, 14);
				beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), leapTarget.m_82520_(0.0, 1.0, 0.0))
						.m_82492_(0.0, 1.0, 0.0), 4.0, 13);
				faceTowards(leapTarget);
			}
			case 3 -> {
				// Snaps to the last arc point before the slam, so the impact lands where the arc
				// ends.
				followArc(arcTicks() - 1);
				m_20242_(false);
				slam(level, fist(true, 2.4), 3.2, 1.2f, 0.5, 5.0);
				m_5496_(SoundEvents.f_12037_, 2.5f, 0.5f);
				start(4, 28);
			}
			case 4 -> {
				// Action 4 also follows the intro's leap, but the flag is only true after a
				// summon, so guards are dismissed only at the end of the summon sequence.
				if (summonFinale) {
					summonFinale = false;
					dismissRockGuai(level);
				}
				breather();
			}
			case 7 -> {
				// Without a target it aims 6 ahead. The arc climbs toward 8 above the landing
				// point, then action 9 hovers and action 10 drops.
				leapTarget = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(6.0));
				m_5496_(SoundEvents.f_12361_, 2.5f, 0.5f);
				m_5496_(SoundEvents.f_11913_, 1.0f, 0.5f);
				dustBurst(level, m_20182_(), 2.6);
				start(8, 12);
				beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), leapTarget.m_82520_(0.0, 8.0, 0.0)),
						1.5, 11);
			}
			case 8 -> start(9, 6);
			case 9 -> {
				start(10, 14);
				m_20242_(false);
				m_20334_(0.0, -1.5, 0.0);
			}
			case 10 -> jumpImpact(level);
			case 12 -> {
				if (comboSpikes) {
					// The only place that starts the gold cooldown.
					goldCooldown = 200;
					start(14, 28);
				} else {
					start(13, 34);
				}
			}
			case 14 -> {
				// Clearing here lets each gold slam hit every target once with its spikes.
				spikeStruck.clear();
				start(15, 46);
			}
			case 16 -> start(17, 32);
			case 18 -> start(19, 18);
			case 19 -> {
				throwsLeft--;
				// Loops back to digging while throws remain and the target is still alive.
				// Otherwise it rests.
				if (throwsLeft > 0 && target != null && target.m_6084_()) {
					start(18, 24);
				} else {
					breather();
				}
			}
			case 20 -> {
				summonFinale = true;
				for (int i = 0; i < 2; i++) {
					// Calls two more guards with leap delays 14 and 16, on top of those called
					// during the pounds, then opens with the leap slam.
					callRockGuai(level, target, 14 + i * 2);
				}
				begin(2);
			}
			case 21 -> {
				aimDash(target);
				double distance = target == null ? 8.0 : Math.sqrt(m_20280_(target));
				chargeDirection = dashDirection;
				// Charge length is the distance plus 2.5, clamped to 5–14. Example: a target 4
				// away gives 6.5, one 20 away gives 14, and no target gives 10.5.
				chargeLeft = Mth.m_14008_(distance + 2.5, 5.0, 14.0);
				faceTowards(m_20182_().m_82549_(chargeDirection));
				m_5496_(SoundEvents.f_12361_, 2.5f, 0.5f);
				start(22, 22);
			}
			case 22 -> start(23, 24);
			default -> breather();
		}
	}

	private void breather() {
		// Every third move since the last long rest ends with a 34-tick rest. Other moves rest a
		// random 12–22 ticks.
		if (movesSinceBreather >= 3) {
			movesSinceBreather = 0;
			rest(34);
			return;
		}
		rest(12 + this.f_19796_.m_188503_(11));
	}

	// ——— 各招式的逐 tick 细节 ———

	private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		if (t == 0) {
			// Clearing the form on tick 0 wakes the boss. isUntouchableAction still shields it for
			// the rest of action 1.
			setForm(0);
		}
		if (t < 30) {
			faceFoe(target);
			if (t % 3 == 0) {
				Vec3 at = m_20182_().m_82549_(randomFlat().m_82490_(1.0 + this.f_19796_.m_188500_() * 1.4));
				groundCrack(level, at, 1.2);
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
						m_20185_(), m_20186_() + 1.5 + t * 0.05, m_20189_(), 14, 1.2, 0.8, 1.2, 0.15);
				m_5496_(SoundEvents.f_11993_, 1.6f, 0.5f + this.f_19796_.m_188501_() * 0.2f);
			}
			if (t == 6 || t == 18) {
				m_5496_(SoundEvents.f_12442_, 2.0f, 0.45f);
				m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
			}
		}
		if (t == 30) {
			dustBurst(level, m_20182_(), 3.0);
			m_5496_(SoundEvents.f_12009_, 2.0f, 0.5f);
		}
		if (t == 42) {
			m_5496_(SoundEvents.f_12363_, 3.0f, 0.45f);
			m_5496_(SoundEvents.f_12058_, 2.0f, 0.5f);
		}
		// 42 % 4 is 2, so the rings fall on ticks 44, 48, 52 and 56. Their radii are 3.1, 4.3, 5.5
		// and 6.7.
		if (t >= 42 && t <= 56 && t % 4 == 0) {
			// 足下向外扩散的粒子圈
			double radius = 2.5 + (t - 42) * 0.3;
			for (int i = 0; i < 18; i++) {
				// Eighteen particles spaced 20° apart around the boss.
				double a = i * ((float) Math.PI * 2.0f) / 18.0;
				level.m_8767_(ParticleTypes.f_123796_, m_20185_() + Math.cos(a) * radius, m_20186_() + 0.2, m_20189_() + Math.sin(a) * radius,
						1, 0.1, 0.05, 0.1, 0.04);
			}
		}
	}

	private void jumpImpact(ServerLevel level) {
		m_20242_(false);
		m_20256_(Vec3.f_82478_);
		// Strikes 1.2 ahead with radius 4 and sends a shockwave ring of radius 7, then enters
		// recovery action 11.
		slam(level, m_20182_().m_82549_(facing().m_82490_(1.2)), 4.0, 1.5f, 0.6, 7.0);
		dustBurst(level, m_20182_(), 4.0);
		m_5496_(SoundEvents.f_12037_, 3.0f, 0.45f);
		m_5496_(SoundEvents.f_11913_, 2.0f, 0.5f);
		start(11, 34);
	}

	private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t < 8) {
			faceFoe(target);
		}
		boolean stepping = false;
		// Before each time in COMBO_HITS, ticks hit−7 through hit−2 are stepping ticks, and the
		// boss re-faces the target at hit−7. Even-indexed hits use the right fist and odd ones the
		// left.
		for (int i = 0; i < StoneVanguardActions.COMBO_HITS.length; i++) {
			int hit = StoneVanguardActions.COMBO_HITS[i];
			if (t >= hit - 7 && t < hit - 1) {
				stepping = true;
				if (t == hit - 7) {
					faceFoe(target);
				}
			}
			if (t == hit) {
				slam(level, fist(i % 2 == 0, 2.5), 2.6, 0.8f, 0.2, 0.0);
			}
		}
		// Steps forward only while the body gap is over 1.2 or there is no target, so it does not
		// push into the target.
		if (stepping && (target == null || m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5 > 1.2)) {
			stepForward(0.13);
		} else {
			still();
		}
	}

	private void comboLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t < 7) {
			still();
			faceFoe(target);
			return;
		}
		if (t == 7) {
			Vec3 landing = landingNear(target, 2.4);
			// 水平跳距超过 5 格时把落点夹回 5 格
			Vec3 hop = landing.m_82546_(m_20182_());
			// Worked example: a horizontal hop of 8 toward the landing becomes 5 in the same
			// direction, keeping the original height difference.
			if (hop.m_165924_() > 5.0) {
				Vec3 direction = new Vec3(hop.f_82479_, 0.0, hop.f_82481_).m_82541_();
				landing = m_20182_().m_82549_(direction.m_82490_(5.0))
						.m_82520_(0.0, hop.f_82480_, 0.0);
			}
			m_5496_(SoundEvents.f_12361_, 2.0f, 0.6f);
			beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), landing.m_82520_(0.0, 1.0, 0.0))
					.m_82492_(0.0, 1.0, 0.0), 2.0, 11);
		}
		if (t < 18) {
			// Ticks 7–17 follow arc steps 0–10. Tick 18 lands and slams.
			followArc(t - 7);
			return;
		}
		still();
		if (t == 18) {
			m_20242_(false);
			slam(level, bodyPoint(0.0, 0.0, 2.4), 3.4, 1.2f, 0.5, 5.0);
			m_5496_(SoundEvents.f_12037_, 2.5f, 0.55f);
		}
	}

	private void goldRaise(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		if (t < 16) {
			faceFoe(target);
		}
		if (t == 6) {
			m_5496_(SoundEvents.f_12363_, 3.0f, 0.5f);
		}
		if (t == 10) {
			m_5496_(SoundEvents.f_11739_, 2.0f, 0.6f);
		}
		if (t >= 8 && t % 2 == 0) {
			// Sparks climb with time: at t = 8 they sit 5.0 up, and at t = 26 they sit 5.9 up.
			goldSparks(level, 4.6 + t * 0.05, 3);
		}
	}

	private void goldSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		if (t == 3) {
			// 砸地：范围冲击 + 金光爆发与星芒 + 环形石刺
			Vec3 at = bodyPoint(0.0, 0.0, 2.6);
			slam(level, at, 3.4, 1.0f, 0.4, 0.0);
			DivineLightEntity.burst(level, groundOr(at).m_82520_(0.0, 0.2, 0.0),
					new Vec3(0.0, 1.0, 0.0), 4.0, GOLD, 0.45f, 10);
			DivineLightEntity.star(level, at.m_82520_(0.0, 0.8, 0.0),
					facing(), 3.0, GOLD, 8);
			m_5496_(SoundEvents.f_11913_, 2.0f, 0.6f);
			m_5496_(SoundEvents.f_11668_, 1.2f, 0.5f);
			raiseSpikes(level, target);
		}
		if (t == 7) {
			// 目标脚下再补几根石刺
			spikesUnder(level, target);
		}
		if (t > 3 && t < 30 && t % 2 == 0) {
			// 金色火花从落点向外扩散
			goldSparks(level, 0.6, 2);
			// Sparks spread outward from the impact point. Example: t = 4 gives radius 1.45 and t
			// = 28 gives 12.25.
			double radius = 1.0 + (t - 3) * 0.45;
			for (int i = 0; i < 4; i++) {
				double a = this.f_19796_.m_188500_() * ((float) Math.PI * 2.0f);
				Vec3 p = bodyPoint(0.0, 0.0, 2.6).m_82520_(Math.cos(a) * radius, 0.1, Math.sin(a) * radius);
				level.m_8767_(GOLD_SPARK, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1, 0.02, 0.1, 0.0);
			}
		}
		if (t == 30) {
			groundCrack(level, bodyPoint(0.0, 0.0, 2.6), 2.0);
			m_5496_(SoundEvents.f_12442_, 2.0f, 0.5f);
		}
	}

	private void raiseSpikes(ServerLevel level, @Nullable LivingEntity target) {
		int base = 9;
		int count = 28;
		for (int i = 0; i < count; i++) {
			// 在 2.3~8.2 格的环上随机铺开，半径越大传入的时刻越晚
			double a = (i + this.f_19796_.m_188500_() * 0.8) * ((float) Math.PI * 2.0f) / count;
			double r = 2.3 + this.f_19796_.m_188500_() * 5.9;
			Vec3 spot = groundAt(m_20182_().m_82520_(Math.cos(a) * r, 0.0, Math.sin(a) * r));
			// Spots with no ground in groundAt's search window get no spike.
			if (spot != null) {
				StoneSpikeEntity.raise(level, this, spot, base + (int) (r * 0.9),
						1.5f + this.f_19796_.m_188501_() * 1.3f);
			}
		}
	}

	private void spikesUnder(ServerLevel level, @Nullable LivingEntity target) {
		// Nothing is raised with no target or one farther than 14 away.
		if (target == null || target.m_20270_(this) > 14.0) {
			return;
		}
		int base = 7;
		for (int i = 0; i < 4; i++) {
			// The first spike goes right under the target. The other three land 0.7–1.5 away and
			// use times 8, 9 and 10.
			Vec3 off = i == 0 ? Vec3.f_82478_ : randomFlat().m_82490_(0.7 + this.f_19796_.m_188500_() * 0.8);
			Vec3 spot = groundAt(target.m_20182_().m_82549_(off));
			if (spot != null) {
				StoneSpikeEntity.raise(level, this, spot, base + i, 1.8f + this.f_19796_.m_188501_() * 0.9f);
			}
		}
	}

	/** 石刺升起时的判定：刺身范围内的敌人每次施放只受一次伤害。 */
	void spikeRises(StoneSpikeEntity spike) {
		if (!m_6084_()) {
			return;
		}
		// Spike hits deal 1.1 times the damage attribute.
		float damage = (float) m_21133_(Attributes.f_22281_) * 1.1f;
		double reach = 0.55 + spike.width() * 0.5;
		// Coarse box search first: the spike's position widened by reach + 1 on each side, raised
		// by its height + 0.5, and lowered by 0.6.
		AABB box = new AABB(spike.m_20182_(), spike.m_20182_())
				.m_82377_(reach + 1.0, 0.0, reach + 1.0)
				.m_82363_(0.0, spike.height() + 0.5, 0.0)
				.m_82386_(0.0, -0.6, 0.0);
		for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class, box, this::isFoe)) {
			// Exact test: horizontal distance from the spike axis minus the victim's half m_20205_
			// must be within reach, and the victim's vertical span must overlap the spike. Adding
			// the UUID last means only real hits are recorded, and a repeat add returns false.
			double flat = Math.sqrt(victim.m_20275_(spike.m_20185_(), victim.m_20186_(), spike.m_20189_())) - victim.m_20205_() * 0.5;
			if (flat <= reach && victim.m_20186_() < spike.m_20186_() + spike.height()
					&& victim.m_20186_() + victim.m_20206_() > spike.m_20186_() - 0.5
					&& spikeStruck.add(victim.m_20148_())) {
				hurtFoe(victim, damage, victim.m_20182_().m_82546_(spike.m_20182_()), 0.3, 0.75);
			}
		}
	}

	private void stompImpact(ServerLevel level) {
		Vec3 at = bodyPoint(1.4, 0.0, 1.4);
		slam(level, at, 3.6, 1.2f, 0.5, 0.0);
		Vec3 ground = groundOr(m_20182_());
		// A ring of radius 14 that carries 0.7 times the damage attribute.
		ShockwaveEntity.ring(level, this, ground, 14.0,
				(float) m_21133_(Attributes.f_22281_) * 0.7f);
		// 地面上的尘色光效
		DivineLightEntity.burst(level, ground.m_82520_(0.0, 0.25, 0.0), new Vec3(0.0, 1.0, 0.0),
				9.0, DUST, 0.5f, 12);
		DivineLightEntity.dome(level, ground, 4.5, DUST, 10);
		dustBurst(level, m_20182_(), 4.5);
		m_5496_(SoundEvents.f_12037_, 3.0f, 0.4f);
		m_5496_(SoundEvents.f_11913_, 2.5f, 0.45f);
	}

	private void dig(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		faceFoe(target);
		// The dig spot sits 2.2 to the side and just ahead, which is where the boulder is pulled
		// out.
		Vec3 spot = bodyPoint(-2.2, 0.0, 0.4);
		if (t == 8) {
			groundCrack(level, spot, 1.8);
			dustBurst(level, spot, 1.4);
			m_5496_(SoundEvents.f_12442_, 2.0f, 0.5f);
			m_5496_(SoundEvents.f_12357_, 1.5f, 0.6f);
		}
		if (t > 8 && t <= 14) {
			groundCrack(level, spot, 0.8);
			if (t % 2 == 0) {
				m_5496_(SoundEvents.f_11993_, 1.4f, 0.5f);
			}
		}
		if (t == 14) {
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(spot)),
					spot.f_82479_, spot.f_82480_ + 0.6, spot.f_82481_, 40, 0.6, 0.4, 0.6, 0.25);
			m_5496_(SoundEvents.f_12442_, 2.0f, 0.6f);
		}
	}

	private void throwBoulder(ServerLevel level, @Nullable LivingEntity target) {
		Vec3 from = bodyPoint(-0.6, 2.4, 2.4);
		// Leads the target by six times its horizontal velocity and ignores vertical motion.
		// Without a target it aims 12 ahead.
		Vec3 to = target != null ? target.m_20182_().m_82549_(target.m_20184_().m_82542_(6.0, 0.0, 6.0))
				: m_20182_().m_82549_(facing().m_82490_(12.0));
		StoneBoulderEntity.hurl(level, this, from, to);
		m_5496_(SoundEvents.f_12357_, 2.0f, 0.5f);
		m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
	}

	/** 巨岩落地的范围冲击（本体存活时才生效）。 */
	void rockBurst(Vec3 at, double radius, float strength) {
		// Only does damage while the boss is alive, so a rock landing after death does nothing.
		if (m_6084_()) {
			strikeAround(at, radius, strength, 0.6, 0.35);
		}
	}

	private void summon(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		faceFoe(target);
		for (int i = 0; i < StoneVanguardActions.SUMMON_POUNDS.length; i++) {
			if (t == StoneVanguardActions.SUMMON_POUNDS[i]) {
				// On each tick listed in SUMMON_POUNDS, a fist slam alternates hands and one guard
				// is called with leap delay 10.
				slam(level, fist(i % 2 == 0, 2.5), 2.2, 0.6f, 0.2, 0.0);
				callRockGuai(level, target, 10);
			}
		}
	}

	private void callRockGuai(ServerLevel level, @Nullable LivingEntity target, int leapIn) {
		Vec3 center = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(6.0));
		// Makes up to six tries. Each aims from the target back toward the boss, turns up to ±0.7π
		// at random, and steps 2.8–4.4 out. A try succeeds only if it finds ground and m_45772_
		// accepts a small 0.8×1×0.8 box there. If every try fails, no guard is called.
		for (int tries = 0; tries < 6; tries++) {
			Vec3 toward = m_20182_().m_82546_(center);
			Vec3 dir = toward.m_165925_() < 1.0e-4 ? randomFlat() : new Vec3(toward.f_82479_, 0.0, toward.f_82481_).m_82541_();
			dir = dir.m_82524_((float) ((this.f_19796_.m_188500_() - 0.5) * 3.141592653589793 * 1.4));
			Vec3 spot = groundAt(center.m_82549_(dir.m_82490_(2.8 + this.f_19796_.m_188500_() * 1.6)));
			if (spot != null && level.m_45772_(new AABB(spot, spot).m_82377_(0.4, 0.0, 0.4).m_82363_(0.0, 1.0, 0.0))) {
				RockGuaiEntity.call(level, this, spot, leapIn);
				return;
			}
		}
	}

	private void dismissRockGuai(ServerLevel level) {
		for (RockGuaiEntity guai : level.m_6443_(RockGuaiEntity.class,
				m_20191_().m_82400_(48.0), g -> g.ownedBy(this))) {
			guai.crumble();
		}
	}

	private void chargeRun(ServerLevel level, int t) {
		Vec3 before = m_20182_();
		// Example: chargeLeft 6.5 runs nine ticks at 0.7, leaving 0.2, then one tick at 0.2, which
		// brings it to 0 and ends the charge.
		double speed = Math.min(0.7, chargeLeft);
		m_20334_(chargeDirection.f_82479_ * speed, m_20184_().f_82480_, chargeDirection.f_82481_ * speed);
		this.f_19812_ = true;
		faceTowards(m_20182_().m_82549_(chargeDirection));
		chargeLeft -= speed;

		Vec3 front = before.m_82549_(chargeDirection.m_82490_(1.8));
		// The hit line runs from where the boss stood this tick to 1.8 plus this tick's step
		// ahead, at height 1.2, so fast movement leaves no gaps.
		strikeLine(before.m_82520_(0.0, 1.2, 0.0), front.m_82549_(chargeDirection.m_82490_(speed)).m_82520_(0.0, 1.2, 0.0), 3.2,
				1.2f, 1.4);
		if (t % 2 == 0) {
			dustBurst(level, before, 0.9);
		}
		if (t % 3 == 0) {
			m_5496_(SoundEvents.f_12010_, 2.0f, 0.5f);
			m_5496_(SoundEvents.f_12361_, 1.5f, 0.6f);
		}
		// The f_19862_ exit is ignored for the first three ticks, and when it fires the boss also
		// cracks the ground ahead.
		if (chargeLeft <= 0.05 || (t > 2 && this.f_19862_)) {
			if (this.f_19862_) {
				groundCrack(level, m_20182_().m_82549_(chargeDirection.m_82490_(2.0)), 2.0);
				m_5496_(SoundEvents.f_12442_, 2.0f, 0.5f);
			}
			start(23, 24);
		}
	}

	private void backhand(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		if (t >= 9 && t <= 18) {
			float f = smooth((t - 9) / 9.0f);
			// The yaw is blended over ticks 9–18 with smooth, using m_14177_ of the difference
			// between the two angles.
			float yaw = backhandFrom + Mth.m_14177_(backhandTo - backhandFrom) * f;
			m_146922_(yaw);
			this.f_20883_ = yaw;
			this.f_20885_ = yaw;
		}
		if (t == 14) {
			float damage = (float) m_21133_(Attributes.f_22281_);
			Vec3 was = Vec3.m_82498_(0.0f, backhandFrom);
			for (LivingEntity victim : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(6.5, 2.0, 6.5), this::isFoe)) {
				Vec3 to = victim.m_20182_().m_82546_(m_20182_());
				Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
				// Skips targets more than 5.4 beyond their half m_20205_, and skips any that stand
				// directly on the centre, where the direction is undefined.
				if (flat.m_82553_() - victim.m_20205_() * 0.5 > 5.4 || flat.m_82556_() < 1.0e-4) {
					continue;
				}
				// 只打偏离起始朝向 50° 以外的目标
				double angle = Math.toDegrees(Math.acos(Mth.m_14008_(was.m_82526_(flat.m_82541_()), -1.0, 1.0)));
				if (angle <= 50.0) {
					continue;
				}
				hurtFoe(victim, damage, flat, 1.0, 0.3);
			}
			// 身后 200° 的弧形光效
			Vec3 center = m_20182_().m_82520_(0.0, 2.2, 0.0);
			// Reverses the start facing and turns it −100°, so the 200° arc is centred behind the
			// boss's original heading.
			Vec3 start = was.m_82548_().m_82524_((float) Math.toRadians(-100.0));
			DivineLightEntity.arc(level, center, new Vec3(0.0, 1.0, 0.0), start,
					Math.toRadians(200.0), 4.6, 0.6f,
					DUST, 9);
			m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
			m_5496_(SoundEvents.f_12357_, 1.8f, 0.6f);
		}
	}

	private void lunge(@Nullable LivingEntity target, double speed) {
		// Stops lunging once the body gap drops below 1.6.
		if (target != null && m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5 < 1.6) {
			still();
			return;
		}
		stepForward(speed);
	}

	// ——— 几何 / 工具 ———

	private Vec3 fist(boolean right, double forward) {
		// Negative side offsets mean the right hand and positive ones the left.
		return bodyPoint(right ? -1.6 : 1.6, 0.0, forward);
	}

	private void slam(ServerLevel level, Vec3 at, double radius, float strength, double lift, double ringRadius) {
		// Snaps the point to the ground first, so the strike, dust and crack all sit at floor
		// level. A ring is only sent when ringRadius is positive.
		Vec3 spot = groundOr(at);
		strikeAround(spot, radius, strength, 0.6, lift);
		dustBurst(level, spot, radius * 0.8);
		groundCrack(level, spot, radius);
		m_5496_(SoundEvents.f_11913_, 1.4f, 0.55f);
		m_5496_(SoundEvents.f_12057_, 2.0f, 0.5f);
		if (ringRadius > 0.0) {
			ShockwaveEntity.ring(level, this, spot, ringRadius,
					(float) m_21133_(Attributes.f_22281_) * 0.5f);
		}
	}

	private void goldSparks(ServerLevel level, double up, int count) {
		for (int side = -1; side <= 1; side += 2) {
			Vec3 at = bodyPoint(side * 1.9, up, 1.2);
			level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.35, 0.6, 0.35, 0.0);
			level.m_8767_(ParticleTypes.f_175828_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.3, 0.5, 0.3, 0.2);
		}
	}

	/** 取某点下方的落脚地面，找不到时原样返回该点。 */
	private Vec3 groundOr(Vec3 at) {
		Vec3 ground = groundAt(at);
		return ground == null ? at : ground;
	}

	/** 在自身高度上 3 格到下 4 格之间找该点的落脚地面（下实上空），找不到返回 null。 */
	@Nullable
	Vec3 groundAt(Vec3 at) {
		// Scans from 3 above to 4 below the boss's own height, not the point's. It returns the
		// highest cell with an empty collision shape standing on a block whose shape is not empty,
		// at that cell's integer y.
		BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
		for (int dy = 3; dy >= -4; dy--) {
			BlockPos feet = base.m_6630_(dy);
			BlockState below = m_9236_().m_8055_(feet.m_7495_());
			if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
					&& m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
				return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
			}
		}
		return null;
	}

	private BlockState groundBlock(Vec3 at) {
		BlockState state = m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
		// Samples the block half a unit below the point. When that is air, the debris uses the
		// default state of Blocks.f_50062_.
		return state.m_60795_() ? Blocks.f_50062_.m_49966_() : state;
	}

	// ——— 受击 ———

	@Override
	protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
		// 目标身上是自己刚造成的无敌帧时清零，多段攻击才能连续命中
		if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
			victim.f_19802_ = 0;
		}
		return super.hurtFoe(victim, damage, away, push, lift);
	}

	@Override
	protected void reactToBlow(DamageSource source, float amount) {
		poise += amount;
		// Example: hits of 30, 30 and 25 add up to 85, which staggers the boss if its action
		// allows. If it does not, poise keeps its value and drains, so a later hit in an allowed
		// action can still stagger.
		if (poise < 80.0f || !canStagger(getAction()) || !(m_9236_() instanceof ServerLevel level)) {
			return;
		}
		poise = 0.0f;
		// Breaking a summon dismisses the guards already called. The summon's finish never runs,
		// so summonFinale stays unset.
		if (getAction() == 20) {
			dismissRockGuai(level);
		}
		m_5496_(SoundEvents.f_12058_, 2.5f, 0.4f);
		// The stagger is action 25. whileActing holds the boss still through it, and finishAction
		// ends it with breather.
		start(25, 30);
	}

	private static boolean canStagger(int action) {
		return switch (action) {
			// Idle and the wind-up-heavy moves can be broken. Leaps, charges and other mid-air
			// actions cannot.
			case 0, 5, 6, 12, 18, 20, 24 -> true;
			default -> false;
		};
	}

	// ——— 清场 / 死亡 / 音效 ———

	@Override
	protected void cleanUp(ServerLevel level) {
		// Removes every spike, boulder and guard that this boss owns within 64 blocks.
		AABB area = new AABB(m_20183_()).m_82400_(64.0);
		for (StoneSpikeEntity spike : level.m_6443_(StoneSpikeEntity.class, area, s -> s.ownedBy(this))) {
			spike.m_146870_();
		}
		for (StoneBoulderEntity boulder : level.m_6443_(StoneBoulderEntity.class, area, b -> b.ownedBy(this))) {
			boulder.m_146870_();
		}
		for (RockGuaiEntity guai : level.m_6443_(RockGuaiEntity.class, area, g -> g.ownedBy(this))) {
			guai.m_146870_();
		}
	}

	@Override
	public void m_6667_(DamageSource source) {
		super.m_6667_(source);
		if (!(m_9236_() instanceof ServerLevel level)) {
			return;
		}
		// 死亡时碎石崩散
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
				m_20185_(), m_20186_() + 2.0, m_20189_(), 120, 1.4, 1.6, 1.4, 0.2);
		dustBurst(level, m_20182_(), 4.0);
		m_5496_(SoundEvents.f_12442_, 2.5f, 0.4f);
	}

	@Nullable
	@Override
	protected SoundEvent m_7515_() {
		// Makes no ambient sound while asleep.
		return isDormant() ? null : SoundEvents.f_12356_;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return SoundEvents.f_12058_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return SoundEvents.f_12059_;
	}

	@Override
	public float m_6100_() {
		return 0.45f + this.f_19796_.m_188501_() * 0.1f;
	}

	@Override
	protected float m_6121_() {
		return 2.2f;
	}

	@Override
	protected void m_7355_(BlockPos pos, BlockState state) {
		m_5496_(SoundEvents.f_12010_, 1.4f, 0.55f);
	}

	@Override
	public int m_8100_() {
		return 240;
	}
}
