/*
 * A boss mob that spawns disguised as a herb, mostly sunk into the ground, and wakes when a player
 * interacts with it or hits it. Each move is a timed action: chooseMove makes a random pick
 * weighted by distance, startMove starts the move, whileActing plays it frame by frame using the
 * trigger-frame constants, and finishAction either chains the next step or rests. The strings link
 * leap smash, jab, swing and cap throw through stringStep and stringFull. A synced cap-out flag
 * blocks the cap moves while the cap is thrown, and tickCooldowns recalls the cap if no matching
 * cap entity is found for long enough. The herb state survives saving through the "Herb" tag and
 * herbPending, which the living tick turns back into the herb action on the server.
 */
package com.elneren.wukong.boss.lingzhiguai;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 灵芝怪 Boss。
 *
 * <p>开场伪装成一株灵芝（化身态），被玩家查看或攻击时破土而出。
 *
 * <p>帽子在头上时可以掼帽、打出含掼帽收尾的完整连打；帽子抛出期间这些招式不可用，
 * 帽子长时间找不到时自行收回。
 */
public class LingzhiGuaiEntity extends ChapterBossEntity {
	/**
	 * WIDTH is also the width of the herb-form box, so waking changes only the height of the
	 * footprint.
	 */
	public static final float WIDTH = 0.9f;
	public static final float HEIGHT = 2.3f;

	// — 动作编号 —
	public static final int HERB = 1;
	public static final int EMERGE = 2;
	public static final int TRIPLE = 3;
	public static final int UPPERCUT = 4;
	public static final int LEAP_SMASH = 5;
	public static final int DRAG_LEAP = 6;
	public static final int TURN_LEAP = 7;
	public static final int CAP_THROW = 8;
	public static final int JAB = 9;
	public static final int SWING = 10;
	public static final int STAGGER = 11;
	public static final int SPRAY_STANCE = 12;
	public static final int SPRAY = 13;
	public static final int MACE_SWING = 14;
	public static final int MACE_SWEEP = 15;
	/**
	 * Every real action ID must stay below ACTION_COUNT, because start is always given
	 * LENGTH[action]; action 0 means idle and keeps length 0.
	 */
	public static final int ACTION_COUNT = 16;
	/** 连招入口（非独立动作，仅用于选招） */
	public static final int STRING = 100;
	/**
	 * The string entries are only move IDs: startMove maps them to LEAP_SMASH or MACE_SWING and
	 * sets flags. They must never index LENGTH directly, because 100 and up lies outside the
	 * array.
	 */
	public static final int STRING_THREE = 101;
	public static final int SWING_SWEEP = 102;

	/**
	 * Duration in ticks of each action, passed to start. For example, LEAP_SMASH runs 50 ticks, of
	 * which 24 lead up to the landing.
	 */
	public static final int[] LENGTH = new int[ACTION_COUNT];

	static {
		LENGTH[HERB] = 100;
		LENGTH[EMERGE] = 40;
		LENGTH[TRIPLE] = 66;
		LENGTH[UPPERCUT] = 40;
		LENGTH[LEAP_SMASH] = 50;
		LENGTH[DRAG_LEAP] = 66;
		LENGTH[TURN_LEAP] = 50;
		LENGTH[CAP_THROW] = 56;
		LENGTH[JAB] = 22;
		LENGTH[SWING] = 26;
		LENGTH[STAGGER] = 22;
		LENGTH[SPRAY_STANCE] = 34;
		LENGTH[SPRAY] = 30;
		LENGTH[MACE_SWING] = 32;
		LENGTH[MACE_SWEEP] = 24;
	}

	/** 可供选用的招式（含连招入口） */
	public static final int[] MOVES = {TRIPLE, UPPERCUT, LEAP_SMASH, DRAG_LEAP, TURN_LEAP, CAP_THROW, MACE_SWING,
			SWING_SWEEP, SPRAY_STANCE, STRING_THREE, STRING};

	// — 各动作内的触发帧 —
	// 变身
	public static final int EMERGE_RISE = 8;
	/**
	 * Trigger frames are values of t in whileActing. EMERGE hits on tick 12 of its 40, and faceFoe
	 * stops tracking from that tick.
	 */
	public static final int EMERGE_HIT = 12;
	// 喷毒架势
	public static final int HOP_BACK = 8;
	public static final int SPRAY_AT = 3;
	// 大棍连招
	public static final int MSWING_AT = 13;
	public static final int MSWING_CHAIN = 17;
	public static final int SWEEP_AT = 7;
	// 三连戳
	public static final int TRIPLE_ONE = 14;
	public static final int TRIPLE_TWO = 30;
	public static final int TRIPLE_THRUST = 46;
	// 掀拳
	public static final int UPPERCUT_AT = 14;
	// 跳砸
	public static final int LEAP_OFF = 10;
	/**
	 * The leap smash takes off at tick 10 and lands at 24, so the arc is flown over 14 ticks.
	 */
	public static final int LEAP_LAND = 24;
	// 拍人
	public static final int DRAG_END = 30;
	/**
	 * The drag dash runs until tick 30 and then becomes a leap that lands at 42, a 12-tick arc.
	 */
	public static final int DRAG_LAND = 42;
	// 翻身
	public static final int TURN_OFF = 10;
	public static final int TURN_LAND = 22;
	// 帽击
	public static final int PLUCK_AT = 17;
	/**
	 * The cap flag goes up at tick 17 and the cap entity spawns at 21. tickCooldowns skips
	 * CAP_THROW so that this gap is not counted as a lost cap.
	 */
	public static final int THROW_AT = 21;
	// 帽子连打
	public static final int JAB_AT = 8;
	public static final int SWING_AT = 10;

	private static final double HINT_RANGE = 8;
	/** 化身下沉的像素数（16 像素 = 1 格） */
	public static final float HERB_SINK_PX = 23f;
	/**
	 * The int handed to every DivineLightEntity.arc call this class makes.
	 */
	private static final int TRAIL = 0xE6C4A8;
	/** 红褐孢子 */
	public static final DustParticleOptions SPORE_RED = new DustParticleOptions(new Vector3f(0.86f, 0.16f, 0.10f), 1.3f);
	/**
	 * A larger, darker dust than SPORE_RED, used for the spray front and for bursts on struck
	 * victims.
	 */
	private static final DustParticleOptions JUICE = new DustParticleOptions(new Vector3f(0.72f, 0.07f, 0.05f), 2.4f);
	/** 喷毒扇形：射程与半开角 */
	private static final double SPRAY_REACH = 4.5;
	/**
	 * Victims more than 60 degrees off the facing are spared. The particle fan only reaches ±48
	 * degrees (3 × 60 × 0.8 / 3).
	 */
	private static final double SPRAY_HALF_ANGLE = 60;
	/**
	 * A synced boolean, registered false in the data-definition override, so both sides read the
	 * same cap state through isCapOut.
	 */
	private static final EntityDataAccessor<Boolean> DATA_CAP_OUT =
			SynchedEntityData.m_135353_(LingzhiGuaiEntity.class, EntityDataSerializers.f_135035_);

	/**
	 * The move ID picked last, which may be a string entry such as 100. chooseMove drops it from
	 * the next draw; the value -1 drops nothing.
	 */
	private int lastMove = -1;
	/**
	 * Counts moves begun through startMove; chained follow-ups do not count. breather resets it at
	 * 3.
	 */
	private int movesSinceBreather;
	/**
	 * Damage taken that counts toward a stagger. It drains 0.5 per cooldown tick, so a full 40
	 * takes 80 ticks to clear.
	 */
	private float poise;
	/** 大棍连打进行到第几棍（0 = 非连打） */
	private int stringStep;
	private boolean stringFull; // 连打结束后接掼帽
	/** 猛挥之后接回扫 */
	private boolean sweepAfter;
	/** 跳跃落点：起跳前一帧锁定 */
	private Vec3 leapTo = Vec3.f_82478_;
	/**
	 * Marks that becomeHerb still has to run. It is set at spawn and by loading a true "Herb" tag,
	 * and cleared by becomeHerb.
	 */
	private boolean herbPending;
	/** 上一拍的动作编号——化身切换时据此刷新体型 */
	private int lastSeenAction = -1;
	/**
	 * Consecutive cooldown ticks in which the cap was out but no cap entity was found. setCapOut
	 * resets it.
	 */
	private int capLost;

	public LingzhiGuaiEntity(EntityType<? extends LingzhiGuaiEntity> type, Level level) {
		super(type, level, BossEvent.BossBarColor.RED);
		m_274367_(1.0f);
		f_21364_ = 120;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_().m_22268_(Attributes.f_22276_, 450)
				.m_22268_(Attributes.f_22281_, 19).m_22268_(Attributes.f_22284_, 6)
				.m_22268_(Attributes.f_22285_, 1).m_22268_(Attributes.f_22278_, 0.85)
				.m_22268_(Attributes.f_22277_, 64).m_22268_(Attributes.f_22279_, 0.27)
				.m_22268_(Attributes.f_22282_, 0.8);
	}

	@Override
	protected double configuredHealth() {
		return LingzhiGuaiConfig.health();
	}

	@Override
	protected double configuredDamage() {
		return LingzhiGuaiConfig.damage();
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(DATA_CAP_OUT, false);
	}

	public boolean isCapOut() {
		return f_19804_.m_135370_(DATA_CAP_OUT);
	}

	/**
	 * Resetting capLost here gives each throw and each recall a fresh count.
	 */
	void setCapOut(boolean out) {
		f_19804_.m_135381_(DATA_CAP_OUT, out);
		capLost = 0;
	}

	/** 化身态（变身前） */
	public boolean isHerb() {
		return getAction() == HERB;
	}

	@Override
	protected double keepDistance() {
		return 2.4;
	}

	@Override
	protected double runSpeed() {
		return 1.35;
	}

	// ===== 化身（变身前） =====

	/** 化身全程与破土的前 EMERGE_RISE 帧不可触碰 */
	@Override
	protected boolean isUntouchableAction(int action) {
		return action == HERB || action == EMERGE && stageTime < 8;
	}

	/**
	 * Every finalized spawn becomes a herb. becomeHerb runs after the base setup so that its
	 * action and hidden boss bar are the last thing applied.
	 */
	@Nullable
	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
			@Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
		herbPending = true;
		SpawnGroupData r = super.m_6518_(level, difficulty, reason, data, tag);
		becomeHerb(); // 生成即化身
		return r;
	}

	/** 进入化身态：隐藏血条、收回帽子、刷新体型 */
	public void becomeHerb() {
		herbPending = false;
		m_20242_(false);
		setCapOut(false);
		bossEvent.m_8321_(false);
		start(HERB, LENGTH[HERB]);
		// Refreshes the dimensions so the 0.5-tall herb box takes effect at once, not on the next
		// action change.
		m_6210_();
	}

	/** 破土变身。by 可为 null */
	public boolean examine(@Nullable Entity by) {
		// Waking is a no-op once awake or on the client, so repeated interactions or hits after
		// waking return false.
		if (!isHerb() || !(m_9236_() instanceof ServerLevel level)) return false;
		// 惊醒它的敌人直接成为目标
		if (by instanceof LivingEntity attacker && isFoe(attacker)) {
			m_6710_(attacker);
			faceTowards(attacker.m_20182_());
		}
		bossEvent.m_8321_(true);
		start(EMERGE, LENGTH[EMERGE]);
		m_6210_();
		earthBurst(level, m_20182_(), 1.6);
		m_5496_(SoundEvents.f_144206_, 2.5f, 0.7f);
		m_5496_(SoundEvents.f_12130_, 2.0f, 0.6f);
		tellNearby("message.wukong.nine_capped_lingzhi_guai.emerge", ChatFormatting.RED);
		return true;
	}

	@Override
	public InteractionResult m_6071_(Player player, InteractionHand hand) {
		if (isHerb()) {
			if (!m_9236_().f_46443_) examine(player);
			// 客户端返回 SUCCESS，服务端返回 CONSUME
			return InteractionResult.m_19078_(m_9236_().f_46443_);
		}
		return super.m_6071_(player, hand);
	}

	/** 化身只露出地面一小截 */
	@Override
	public EntityDimensions m_6972_(Pose pose) {
		// The herb box is 0.5 tall, matching the sunken body that only shows above ground.
		if (getAction() == HERB) return EntityDimensions.m_20395_(WIDTH, 0.5f);
		return super.m_6972_(pose);
	}

	/** 化身的下沉量（格）；破土时平滑升起 */
	public static float sunk(int action, float age) {
		// full is 1.4375 blocks. During EMERGE the sink eases out over 8 ticks; at age 4, t = 0.5,
		// the smoothstep is 0.5, leaving about 0.72 sunk.
		float full = HERB_SINK_PX / 16f;
		if (action == HERB) return full;
		if (action == EMERGE) {
			float t = Mth.m_14036_(age / 8f, 0f, 1f);
			return full * (1f - t * t * (3 - 2 * t)); // smoothstep
		}
		return 0f;
	}

	// ===== 冷却 =====

	@Override
	protected void tickCooldowns() {
		poise = Math.max(0f, poise - 0.5f);
		// 抛出的帽子找不到太久，自行收回
		if (isCapOut() && m_9236_() instanceof ServerLevel level && getAction() != CAP_THROW
				&& cap(level) == null) {
			capLost++;
			if (capLost > 30) {
				setCapOut(false);
				level.m_8767_(SPORE_RED, m_20185_(), m_20186_() + m_20206_(), m_20189_(), 20, 0.4, 0.2, 0.4, 0);
			}
		}
	}

	// ===== 选招 =====

	@Override
	protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
		// Surface-to-surface gap. For example, distance 4 with two 0.9-wide bodies gives a gap of
		// 3.1, which picks the close-range table; a gap of 16 or more gives no options at all.
		double gap = dist - (m_20205_() + target.m_20205_()) * 0.5;
		boolean capHome = !isCapOut();
		List<int[]> options = new ArrayList<>();
		if (gap < 3.2) {
			// 贴身：三连戳为主
			add(options, TRIPLE, 3);
			add(options, MACE_SWING, 1);
			add(options, SWING_SWEEP, 1);
			add(options, UPPERCUT, 2);
			add(options, SPRAY_STANCE, 1);
			add(options, TURN_LEAP, 1);
			if (capHome) add(options, CAP_THROW, 1);
			add(options, STRING_THREE, 1);
			if (capHome) add(options, STRING, 1);
		} else if (gap < 8) {
			// A weight of 0 at gap 4 or more is removed by the removeIf below, so the spray stance
			// is only offered in the near part of this band.
			add(options, SPRAY_STANCE, gap < 4 ? 1 : 0);
			add(options, DRAG_LEAP, 3);
			if (capHome) add(options, CAP_THROW, 3);
			add(options, STRING_THREE, 1);
			if (capHome) add(options, STRING, 1);
			add(options, LEAP_SMASH, 2);
			add(options, TURN_LEAP, 2);
		} else if (gap < 16) {
			// 远手：追击与掼帽
			add(options, DRAG_LEAP, 3);
			if (capHome) add(options, CAP_THROW, 3);
			add(options, LEAP_SMASH, 1);
		}
		// Dropping lastMove prevents repeats; if every option is removed, or the target is 16 or
		// more away, no move starts.
		options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
		int total = 0;
		for (int[] option : options) total += option[1];
		if (total == 0) return false;
		// Weighted draw. For weights 3, 1, 2 (total 6), pick 4 becomes 1 after the first option
		// and 0 after the second, then goes negative on the third, which wins.
		int pick = f_19796_.m_188503_(total);
		for (int[] option : options) {
			pick -= option[1];
			if (pick < 0) return startMove(option[0]);
		}
		return false;
	}

	private static void add(List<int[]> list, int move, int weight) {
		list.add(new int[]{move, weight});
	}

	/** 起一招（复读交给 chooseMove 过滤） */
	public boolean startMove(int move) {
		// Moves start only from idle on the server. STRING and CAP_THROW also need the cap on the
		// head, but STRING_THREE does not.
		if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
		if ((move == CAP_THROW || move == STRING) && isCapOut()) return false;
		LivingEntity target = m_5448_();
		lastMove = move;
		movesSinceBreather++;
		faceFoe(target);
		// Clearing stringStep here means a plain move cannot be mistaken for a string step when it
		// finishes.
		stringStep = 0;
		switch (move) {
			case TRIPLE, UPPERCUT, LEAP_SMASH, DRAG_LEAP, TURN_LEAP, CAP_THROW, JAB, SWING,
					SPRAY_STANCE ->
				start(move, LENGTH[move]);
			case MACE_SWING, SWING_SWEEP -> {
				sweepAfter = move == SWING_SWEEP;
				start(MACE_SWING, LENGTH[MACE_SWING]);
			}
			// 连打：跳砸起手，之后接戳棍、扫棍
			case STRING, STRING_THREE -> {
				stringStep = 1;
				stringFull = move == STRING;
				start(LEAP_SMASH, LENGTH[LEAP_SMASH]);
			}
			default -> {
				return false;
			}
		}
		return true;
	}

	/** 至少推迟下一招 ticks 刻 */
	public void holdMoves(int ticks) {
		// Only lengthens the cooldown; a shorter value leaves a longer pending wait in place.
		moveCooldown = Math.max(moveCooldown, ticks);
	}

	/** 动作落定后的换气：平时短歇，连出三招后长歇 */
	private void breather() {
		// A normal rest is 12 to 22 ticks (12 plus 0 to 10); every third started move earns a
		// 34-tick rest instead.
		if (movesSinceBreather >= 3) {
			movesSinceBreather = 0;
			rest(34);
		} else {
			rest(12 + f_19796_.m_188503_(11));
		}
	}

	// ===== 逐帧编排 =====

	@Override
	protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
		switch (action) {
			case HERB -> herb(level, t);
			case EMERGE -> emerge(level, target, t);
			case TRIPLE -> triple(level, target, t);
			case UPPERCUT -> uppercut(level, target, t);
			case LEAP_SMASH -> leap(level, target, t, LEAP_OFF, LEAP_LAND, 3.0, 1.2f);
			case DRAG_LEAP -> dragLeap(level, target, t);
			case TURN_LEAP -> turnLeap(level, target, t);
			case CAP_THROW -> capThrow(level, target, t);
			case JAB -> jab(level, target, t);
			case SWING -> swing(level, target, t);
			case STAGGER -> { // 硬直：先后退几步再站定
				// Backs off for 5 of the 22 stagger ticks, then stands.
				if (t < 5) stepForward(-0.12);
				else still();
			}
			case SPRAY_STANCE -> sprayStance(level, target, t);
			case SPRAY -> spray(level, t);
			case MACE_SWING -> maceSwing(level, target, t);
			case MACE_SWEEP -> maceSweep(level, target, t);
			default -> still();
		}
	}

	@Override
	protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
		switch (action) {
			// The herb action simply restarts each time it ends, so the boss stays a herb until
			// examine replaces the action.
			case HERB -> start(HERB, LENGTH[HERB]); // 化身态持续到被唤醒
			// 连打：跳砸之后接戳棍
			case LEAP_SMASH -> {
				// String order: leap smash (step 1), then jab (2), then swing (3), then a cap
				// throw only if stringFull and the cap is home. Any other finish of these actions
				// falls back to a rest.
				if (stringStep == 1) {
					stringStep = 2;
					faceFoe(target);
					start(JAB, LENGTH[JAB]);
				} else breather();
			}
			// Every cap throw, standalone or ending a string, is followed by a leap smash. Since
			// stringStep is already 0 then, that smash ends in a rest.
			case CAP_THROW -> { // 掼帽之后接跳砸
				faceFoe(target);
				start(LEAP_SMASH, LENGTH[LEAP_SMASH]);
			}
			case JAB -> {
				if (stringStep == 2) {
					stringStep = 3;
					faceFoe(target);
					start(SWING, LENGTH[SWING]);
				} else breather();
			}
			case SWING -> {
				// 完整连打且帽子在头上时以掼帽收尾
				if (stringStep == 3 && stringFull && !isCapOut()) {
					stringStep = 0;
					faceFoe(target);
					start(CAP_THROW, LENGTH[CAP_THROW]);
				} else {
					stringStep = 0;
					breather();
				}
			}
			// A stagger rests a flat 10 ticks and leaves movesSinceBreather untouched.
			case STAGGER -> rest(10);
			default -> breather();
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		int action = getAction();
		// Compares against the previous tick, so dimensions refresh on whichever side sees the
		// action enter or leave HERB.
		if (action != lastSeenAction) {
			if (action == HERB || lastSeenAction == HERB) m_6210_(); // 进出化身态时刷新体型
			lastSeenAction = action;
		}
	}

	// ===== 化身（变身前） =====

	/** 原地不动，偶尔冒点粒子，并提示附近的敌对玩家 */
	private void herb(ServerLevel level, int t) {
		still();
		bossEvent.m_8321_(false);
		// The herb action lasts 100 ticks and restarts, so t runs 0 to 99. Particles appear at 0,
		// 25, 50 and 75, and the hint at 0 and 60.
		if (t % 25 == 0) {
			level.m_8767_(ParticleTypes.f_123784_, m_20185_(), m_20186_() + 0.4, m_20189_(),
					4, 0.4, 0.2, 0.4, 0);
		}
		if (t % 60 == 0) {
			Component hint = Component.m_237115_("message.wukong.nine_capped_lingzhi_guai.herb")
					.m_130940_(ChatFormatting.GOLD);
			for (ServerPlayer player : level.m_6907_()) {
				// A squared distance under 64 means within 8 blocks; only foes get the hint.
				if (player.m_20280_(this) < 64 && isFoe(player)) player.m_5661_(hint, true);
			}
		}
	}

	// ===== 变身 =====

	/** 破土而出，随即横扫一记 */
	private void emerge(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		if (t < EMERGE_HIT) faceFoe(target);
		if (t < EMERGE_RISE && t % 2 == 0) earthBits(level, m_20182_(), 1.0);
		if (t == 2) m_5496_(SoundEvents.f_12043_, 1.6f, 0.6f);
		if (t == EMERGE_HIT) {
			strike(3.6, 120, 1.0f, 0.6, 0.15);
			sweepTrail(level, 3.4, 120, true);
			whoosh();
		}
	}

	// ===== 三连击 =====

	private void triple(ServerLevel level, @Nullable LivingEntity target, int t) {
		// Tracks the target only before tick 8, from 18 to 23 and from 34 to 41, so the facing is
		// locked in the few ticks before and just after each hit.
		if (t < TRIPLE_ONE - 6 || t >= TRIPLE_ONE + 4 && t < TRIPLE_TWO - 6
				|| t >= TRIPLE_TWO + 4 && t < TRIPLE_THRUST - 4) {
			faceFoe(target);
		}
		// Short steps on ticks 10–13 and 26–29 lead into the first two hits; ticks 41–46 lunge
		// farther into the thrust.
		if (t >= TRIPLE_ONE - 4 && t < TRIPLE_ONE || t >= TRIPLE_TWO - 4 && t < TRIPLE_TWO) {
			stepForward(0.12);
		} else if (t >= TRIPLE_THRUST - 5 && t < TRIPLE_THRUST + 1) {
			stepForward(0.3); // 末击前冲更远
		} else {
			still();
		}
		if (t == 3) {
			m_5496_(SoundEvents.f_12043_, 1.3f, 0.7f);
		}
		if (t == TRIPLE_ONE) {
			strike(3.8, 110, 1.0f, 0.5, 0.15);
			sweepTrail(level, 3.6, 110, true);
			sprout(level, groundAt(bodyPoint(1.4, 0, 2.2)), 1.6);
			whoosh();
		} else if (t == TRIPLE_TWO) {
			strike(3.8, 110, 1.0f, 0.5, 0.15);
			sweepTrail(level, 3.6, 110, false);
			// The second sprout lands at the mirrored side offset, matching the sweep that runs
			// the other way.
			sprout(level, groundAt(bodyPoint(-1.4, 0, 2.2)), 1.6);
			whoosh();
		} else if (t == TRIPLE_THRUST) {
			// 末击：向前直戳
			Vec3 base = m_20182_().m_82520_(0, 1.2, 0);
			// The thrust runs 4.2 blocks straight ahead from 1.2 above the feet; the particles
			// mark a point 3.6 along it.
			strikeLine(base, base.m_82549_(facing().m_82490_(4.2)), 1.4, 1.1f, 0.8);
			Vec3 tip = base.m_82549_(facing().m_82490_(3.6));
			level.m_8767_(ParticleTypes.f_123759_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
					8, 0.2, 0.2, 0.2, 0.05);
			m_5496_(SoundEvents.f_12316_, 1.6f, 0.6f);
		}
	}

	// ===== 掀拳 =====

	private void uppercut(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		if (t < UPPERCUT_AT - 3) faceFoe(target);
		if (t == 2) m_5496_(SoundEvents.f_12043_, 1.3f, 0.75f);
		if (t == UPPERCUT_AT) {
			strike(3.8, 70, 1.0f, 0.3, 0.5);
			Vec3 f = facing();
			// The facing turned a quarter around the vertical axis: (-z, 0, x).
			Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
			// 自前下方向上撩起的弧光
			DivineLightEntity.arc(level, m_20182_().m_82549_(f.m_82490_(0.4)).m_82520_(0, 1.3, 0), right,
					f.m_82490_(0.5).m_82520_(0, -1.0, 0), Math.toRadians(160), 3.0, 0.5f, TRAIL, 8);
			groundBits(level, groundAt(bodyPoint(0, 0, 1.6)), 0.8);
			whoosh();
		}
	}

	// ===== 跳砸 / 拍人 / 翻身 =====

	/**
	 * 跳砸、拍人落地与翻身共用的跳跃：起跳前蓄势并锁定落点，之后沿弧线飞行，落地时砸击。
	 *
	 * @param off  起跳帧
	 * @param land 落地帧
	 */
	private void leap(ServerLevel level, @Nullable LivingEntity target, int t, int off, int land, double apex, float strength) {
		if (t < off) {
			still(); // 蓄势
			// Tracking stops two ticks before take-off, so the landing spot locked at off − 1
			// follows the last tracked facing.
			if (t < off - 2) faceFoe(target);
			if (t == 1) m_5496_(SoundEvents.f_12043_, 1.4f, 0.8f);
			if (t == off - 1) {
				// 落点锁在目标附近；没有目标时落在身前
				Vec3 to = target == null ? m_20182_().m_82549_(facing().m_82490_(4.0))
						: landingNear(target, 1.6);
				// 水平跳距不超过 12 格
				Vec3 delta = to.m_82546_(m_20182_());
				if (delta.m_165924_() > 12) {
					to = m_20182_().m_82549_(new Vec3(delta.f_82479_, 0, delta.f_82481_).m_82541_().m_82490_(12));
				}
				// The landing is tested at 1.2 above the feet and shifted back down, so
				// openTowards works at body height and not at floor level.
				leapTo = openTowards(m_20182_().m_82520_(0, 1.2, 0), to.m_82520_(0, 1.2, 0))
						.m_82492_(0, 1.2, 0);
			}
			return;
		}
		if (t == off) {
			// The arc lasts land − off ticks: 14 for the smash and 12 each for the drag and turn
			// leaps. followArc is indexed from 0 at take-off.
			beginArc(leapTo, apex, land - off);
			dustBurst(level, m_20182_(), 0.8);
			m_5496_(SoundEvents.f_144167_, 1.2f, 0.7f);
		}
		if (t < land) {
			followArc(t - off);
			return;
		}
		// After landing the boss stands still for the rest of the action, for example 26 recovery
		// ticks for the smash.
		still();
		if (t == land) {
			m_20242_(false);
			Vec3 at = groundAt(bodyPoint(0, 0, 1.8));
			strikeAround(at, 3.0, strength, 0.6, 0.3);
			groundBits(level, at, 1.8);
			dustBurst(level, at, 1.4);
			sprout(level, at, 2.4);
			m_5496_(SoundEvents.f_11913_, 0.9f, 0.8f);
			m_5496_(SoundEvents.f_11668_, 0.8f, 0.6f);
		}
	}

	private void dragLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t < DRAG_END) {
			if (t >= 2) {
				// 拖着大棒冲向目标，贴近后停步
				if (target != null && t % 3 == 0) aimDash(target);
				faceTowards(m_20182_().m_82549_(dashDirection));
				boolean close = target != null && m_20270_(target)
						- (m_20205_() + target.m_20205_()) * 0.5 < 3.0;
				if (!close) {
					m_20334_(dashDirection.f_82479_ * 0.28, m_20184_().f_82480_, dashDirection.f_82481_ * 0.28);
					f_19812_ = true;
				} else still();

				// 身后拖过的地面扬尘、开裂、生菇
				Vec3 ground = groundAt(bodyPoint(-0.7, 0, -1.0));
				level.m_8767_(ParticleTypes.f_123797_, ground.f_82479_, ground.f_82480_ + 0.1, ground.f_82481_,
						2, 0.1, 0.05, 0.1, 0.1);
				groundCrack(level, ground, 0.3);
				// Sprouts appear at t = 2, 8, 14, 20 and 26 along the dragged path.
				if (t % 6 == 2) sprout(level, ground, 1.1);
				if (t % 4 == 0) m_5496_(SoundEvents.f_11998_, 0.6f, 0.5f);
			} else {
				still();
			}
			// leap is only reached once t is DRAG_END or later, so its own landing lock never
			// runs. The landing is locked here instead, with a 9-block cap.
			if (t == DRAG_END - 1) {
				Vec3 to = target == null ? m_20182_().m_82549_(facing().m_82490_(3.0))
						: landingNear(target, 1.6);
				// 水平跳距不超过 9 格
				Vec3 delta = to.m_82546_(m_20182_());
				if (delta.m_165924_() > 9) {
					to = m_20182_().m_82549_(new Vec3(delta.f_82479_, 0, delta.f_82481_).m_82541_().m_82490_(9));
				}
				leapTo = openTowards(m_20182_().m_82520_(0, 1.2, 0), to.m_82520_(0, 1.2, 0))
						.m_82492_(0, 1.2, 0);
			}
			return;
		}
		// With off equal to DRAG_END the wind-up branch of leap is skipped and the arc starts on
		// the first call.
		leap(level, target, t, DRAG_END, DRAG_LAND, 2.5, 1.2f); // 落地拍人
	}

	private void turnLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
		// The extra sound plays once, at tick 2.
		if (t < TURN_OFF && t >= 2 && t == 2) {
			m_5496_(SoundEvents.f_12317_, 1.4f, 0.7f);
		}
		leap(level, target, t, TURN_OFF, TURN_LAND, 3.2, 1.15f);
	}

	// ===== 帽击 =====

	private void capThrow(ServerLevel level, @Nullable LivingEntity target, int t) {
		// 先向后跃开一段
		if (t == 0) {
			// A backward hop of 2.5 blocks over 8 ticks with a 0.8 apex; the boss keeps facing the
			// target while airborne and lands at tick 8.
			Vec3 back = m_20182_().m_82546_(facing().m_82490_(2.5));
			Vec3 to = openTowards(m_20182_().m_82520_(0, 1.0, 0), back.m_82520_(0, 1.0, 0))
					.m_82492_(0, 1.0, 0);
			beginArc(to, 0.8, 8);
			m_5496_(SoundEvents.f_12043_, 1.4f, 0.9f);
			m_5496_(SoundEvents.f_144167_, 0.9f, 0.9f);
		}
		if (t < 8) {
			followArc(t);
			faceFoe(target);
			return;
		}
		if (t == 8) {
			m_20242_(false);
			dustBurst(level, m_20182_(), 0.6);
			m_5496_(SoundEvents.f_12131_, 1.4f, 0.7f);
		}
		still();
		if (t < THROW_AT) faceFoe(target);
		if (t == PLUCK_AT) {
			// 摘下帽子
			setCapOut(true);
			m_5496_(SoundEvents.f_12130_, 1.4f, 0.9f);
			level.m_8767_(SPORE_RED, m_20185_(), m_20186_() + m_20206_() + 0.1, m_20189_(), 12, 0.3, 0.1, 0.3, 0);
		}
		if (t == THROW_AT) {
			Vec3 from = bodyPoint(0.5, 1.5, 0.6);
			LingzhiGuaiCapEntity cap = LingzhiGuaiCapEntity.thrown(level, this, from, target);
			// If no cap entity could be made, the flag is dropped again so the cap moves do not
			// stay blocked.
			if (cap == null) setCapOut(false); // 没能掷出，帽子还在头上
			m_5496_(SoundEvents.f_12317_, 1.6f, 1.2f);
			m_5496_(SoundEvents.f_12520_, 1.2f, 0.6f);
		}
	}

	// ===== 魔棒 =====

	/** 戳棍：前冲一步向前直戳 */
	private void jab(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t < JAB_AT - 2) faceFoe(target);
		// Lunges on ticks 5–7 and strikes on tick 8 of 22; the reach is 4.0, slightly shorter than
		// the triple thrust.
		if (t >= JAB_AT - 3 && t < JAB_AT) stepForward(0.25);
		else still();
		if (t == JAB_AT) {
			Vec3 base = m_20182_().m_82520_(0, 1.2, 0);
			strikeLine(base, base.m_82549_(facing().m_82490_(4.0)), 1.3, 0.8f, 0.5);
			Vec3 tip = base.m_82549_(facing().m_82490_(3.4));
			level.m_8767_(ParticleTypes.f_123759_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
					6, 0.15, 0.15, 0.15, 0.04);
			m_5496_(SoundEvents.f_12314_, 1.5f, 0.7f);
		}
	}

	/** 扫棍：前冲一步横扫，落点生菇 */
	private void swing(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t < SWING_AT - 3) faceFoe(target);
		if (t >= SWING_AT - 3 && t < SWING_AT) stepForward(0.12);
		else still();
		if (t == SWING_AT) {
			strike(3.8, 110, 1.0f, 0.5, 0.15);
			sweepTrail(level, 3.6, 110, true);
			sprout(level, groundAt(bodyPoint(1.4, 0, 2.2)), 1.6);
			whoosh();
		}
	}

	// ===== 喷毒架势 =====

	/** 蓄势准备喷毒：口中滴酸；此时挨打会立即喷出 */
	private void sprayStance(ServerLevel level, @Nullable LivingEntity target, int t) {
		// The stance does nothing by itself and ends in a normal rest after 34 ticks. It only
		// sprays when reactToBlow switches it to SPRAY on a hit from a foe.
		still();
		faceFoe(target);
		if (t == 1) {
			m_5496_(SoundEvents.f_12043_, 1.3f, 0.5f);
			m_5496_(SoundEvents.f_11968_, 1.2f, 0.6f);
		}
		if (t >= 4 && t % 3 == 0) {
			for (int i = 0; i < 2; i++) { // 酸液自口边滴落
				double side = (f_19796_.m_188500_() - 0.5) * 1.2;
				double h = 1.75 + f_19796_.m_188500_() * 0.2;
				Vec3 drip = bodyPoint(side, h, 0.35 + f_19796_.m_188500_() * 0.3);
				level.m_8767_(ParticleTypes.f_123801_, drip.f_82479_, drip.f_82480_, drip.f_82481_, 1, 0.05, 0.0, 0.05, 0);
			}
			Vec3 mouth = bodyPoint(0, 1.6, 0.5);
			level.m_8767_(SPORE_RED, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 2, 0.15, 0.1, 0.15, 0);
		}
		// A quieter sound repeats on ticks 5, 15 and 25.
		if (t % 10 == 5) m_5496_(SoundEvents.f_11970_, 0.7f, 0.5f);
	}

	/** 向前方扇形喷酸：前沿逐帧推进，命中的敌人受伤并中毒 */
	private void spray(ServerLevel level, int t) {
		still();
		if (t == 0) m_5496_(SoundEvents.f_12046_, 1.4f, 0.5f);
		if (t == SPRAY_AT) {
			m_5496_(SoundEvents.f_11964_, 2.0f, 0.5f);
			m_5496_(SoundEvents.f_11937_, 1.0f, 0.6f);
		}
		if (t >= SPRAY_AT && t <= SPRAY_AT + 6) {
			// The front advances over 7 ticks: at t = 3 it is 1 + 3.5/6 ≈ 1.58, and at t = 9 it is
			// 1 + 7 × 3.5/6 ≈ 5.08 blocks.
			double front = 1.0 + (t - SPRAY_AT + 1) * 3.5 / 6.0;
			Vec3 from = bodyPoint(0, 1.5, 0.4);
			Vec3 f = facing();
			for (int k = -3; k <= 3; k++) {
				// Seven jets, 16 degrees apart, rotated from the facing in the horizontal plane.
				double angle = Math.toRadians(k * SPRAY_HALF_ANGLE * 0.8 / 3.0);
				Vec3 dir = new Vec3(f.f_82479_ * Math.cos(angle) - f.f_82481_ * Math.sin(angle), 0,
						f.f_82479_ * Math.sin(angle) + f.f_82481_ * Math.cos(angle));
				// The jets sink by 0.25 × front / 4.5, about 0.28 blocks at the full front.
				Vec3 at = from.m_82549_(dir.m_82490_(front)).m_82520_(0, -0.25 * front / SPRAY_REACH, 0);
				level.m_8767_(JUICE, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.25, 0.2, 0.25, 0);
				level.m_8767_(SPORE_RED, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.35, 0.3, 0.35, 0);
			}
			if (t % 2 == 1) {
				level.m_8767_(ParticleTypes.f_123801_, from.f_82479_ + f.f_82479_, from.f_82480_,
						from.f_82481_ + f.f_82481_, 4, 0.4, 0.1, 0.4, 0);
			}
			float damage = (float) m_21133_(Attributes.f_22281_) * 0.6f;
			for (LivingEntity victim : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(5.5, 2.0, 5.5),
					this::isFoe)) {
				Vec3 to = victim.m_20182_().m_82546_(m_20182_());
				Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
				// Half the victim's width is counted, so a body whose edge touches the front is
				// hit.
				if (flat.m_82553_() - victim.m_20205_() * 0.5 > front) continue;
				if (to.f_82480_ > m_20206_() + 1.0 || to.f_82480_ < -2.0) continue;
				// 不在扇形开角内的跳过（紧贴身边的不看角度）
				if (flat.m_82556_() > 0.5 && Math.toDegrees(
						Math.acos(Mth.m_14008_(f.m_82526_(flat.m_82541_()), -1.0, 1.0))) > SPRAY_HALF_ANGLE) {
					continue;
				}
				// struck.add fails for a UUID already recorded, which keeps one victim from being
				// hurt again on later spray ticks while that record stands. Poison is applied only
				// if hurtFoe reports the hit landed.
				if (!struck.add(victim.m_20148_()) || !hurtFoe(victim, damage, flat, 0.35, 0.05)) continue;
				LingzhiGuaiSproutEntity.poison(victim);
				level.m_8767_(JUICE, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
						victim.m_20189_(), 8, 0.3, 0.4, 0.3, 0);
			}
		}
	}

	// ===== 大棒猛挥 =====

	/** 猛挥：前冲一步向前下砸，可接回扫 */
	private void maceSwing(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t < MSWING_AT - 3) faceFoe(target);
		if (t >= MSWING_AT - 3 && t < MSWING_AT) stepForward(0.14);
		else still();
		if (t == 2) m_5496_(SoundEvents.f_12043_, 1.3f, 0.8f);
		if (t == MSWING_AT) {
			strike(3.8, 60, 1.1f, 0.45, 0.15);
			// 自右上方斜劈而下的弧光
			Vec3 f = facing();
			Vec3 side = new Vec3(-f.f_82481_, 0, f.f_82479_);
			Vec3 u = new Vec3(0, 1, 0);
			Vec3 leak = u.m_82490_(0.75).m_82549_(side.m_82490_(0.66)).m_82541_();
			Vec3 brow = u.m_82490_(0.66).m_82546_(side.m_82490_(0.75)).m_82541_();
			DivineLightEntity.arc(level, m_20182_().m_82549_(f.m_82490_(0.3)).m_82520_(0, 1.4, 0),
					brow, leak, Math.PI, 3, 0.5f, TRAIL, 8);
			Vec3 stomp = groundAt(bodyPoint(0.9, 0, 2.5));
			groundBits(level, stomp, 0.9);
			sprout(level, stomp, 1.6);
			whoosh();
			m_5496_(SoundEvents.f_11668_, 0.6f, 0.7f);
		}
		// On tick 17 of the 32-tick swing the action switches to the sweep. sweepAfter is cleared
		// first, so the chain fires once per SWING_SWEEP.
		if (t == MSWING_CHAIN && sweepAfter) {
			sweepAfter = false;
			faceFoe(target);
			start(MACE_SWEEP, LENGTH[MACE_SWEEP]); // 接回扫
		}
	}

	/** 回扫：反向横扫一记 */
	private void maceSweep(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t < SWEEP_AT - 3) faceFoe(target);
		if (t >= SWEEP_AT - 3 && t < SWEEP_AT) stepForward(0.12);
		else still();
		if (t == SWEEP_AT) {
			strike(3.8, 110, 0.9f, 0.5, 0.15);
			sweepTrail(level, 3.6, 110, false);
			whoosh();
		}
	}

	// ===== 帽子与生菇 =====

	@Nullable
	public LingzhiGuaiCapEntity cap(ServerLevel level) {
		// Returns the first alive cap within 48 blocks whose thrower is this boss, or null.
		for (LingzhiGuaiCapEntity cap : level.m_45976_(LingzhiGuaiCapEntity.class, m_20191_().m_82400_(48))) {
			if (cap.m_6084_() && cap.thrower() == this) return cap;
		}
		return null;
	}

	/** 帽子归头——重新戴上 */
	void catchCap() {
		// setCapOut also resets capLost, so a cap caught by hand is never recalled a second time
		// by the timer.
		setCapOut(false);
		if (m_9236_() instanceof ServerLevel level) {
			level.m_8767_(SPORE_RED, m_20185_(), m_20186_() + m_20206_() + 0.1, m_20189_(), 10, 0.3, 0.1, 0.3, 0);
		}
		m_5496_(SoundEvents.f_12132_, 1.4f, 0.8f);
	}

	/** 在落点生出一株灵芝 */
	void sprout(ServerLevel level, Vec3 at, double radius) {
		// If the sprout entity cannot be created, nothing is spawned and nothing is reported.
		LingzhiGuaiSproutEntity sprout = LingzhiGuaiRegistry.SPROUT.get().m_20615_(level);
		if (sprout == null) return;
		sprout.setup(this, at, (float) radius);
		level.m_7967_(sprout);
	}

	/** 按本体攻击力的倍数伤害敌人 */
	boolean sporeBlow(LivingEntity target, float mult, Vec3 dir, double push, double lift) {
		// Non-foes are refused outright; the damage is the current attack attribute times mult.
		if (!isFoe(target)) return false;
		return hurtFoe(target, (float) m_21133_(Attributes.f_22281_) * mult, dir, push, lift);
	}

	/** 横扫的弧光：从一侧 halfAngle 处起，扫过 2 × halfAngle */
	private void sweepTrail(ServerLevel level, double reach, double halfAngle, boolean fromRight) {
		Vec3 f = facing();
		// side is the facing turned the other way from the one in uppercut. The arc starts
		// halfAngle off the facing and sweeps 2 × halfAngle; the axis sign sets the direction. The
		// reach is drawn at 85%, for example 3.6 becomes 3.06.
		Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
		double half = Math.toRadians(halfAngle);
		Vec3 start = f.m_82490_(Math.cos(half))
				.m_82549_((fromRight ? side.m_82548_() : side).m_82490_(Math.sin(half)));
		DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1, 0), new Vec3(0, fromRight ? 1 : -1, 0),
				start, 2 * half, reach * 0.85, 0.5f, TRAIL, 8);
	}

	private void whoosh() {
		m_5496_(SoundEvents.f_12317_, 1.8f, 0.6f);
		m_5496_(SoundEvents.f_12599_, 0.7f, 1.2f);
	}

	private void earthBurst(ServerLevel level, Vec3 at, double scale) {
		earthBits(level, at, scale);
		dustBurst(level, at, scale);
		level.m_8767_(SPORE_RED, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
				(int) (24 * scale), scale * 0.5, 0.5, scale * 0.5, 0);
		level.m_8767_(ParticleTypes.f_123784_, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_,
				(int) (20 * scale), scale * 0.6, 0.6, scale * 0.6, 0);
	}

	private void earthBits(ServerLevel level, Vec3 at, double scale) {
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(at)),
				at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (24 * scale), scale * 0.5, 0.4, scale * 0.5, 0.15);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50699_.m_49966_()),
				at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (10 * scale), scale * 0.5, 0.4, scale * 0.5, 0.15);
	}

	/** 受击地面的裂痕与碎屑 */
	private void groundBits(ServerLevel level, Vec3 at, double scale) {
		groundCrack(level, at, scale);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(at)),
				at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (10 * scale), scale * 0.3, 0.3, scale * 0.3, 0.2);
	}

	/** 点下方的方块，碎屑取其本色；是空气时用备用方块 */
	private BlockState groundBlock(Vec3 at) {
		BlockState ground = m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
		// Reads the block half a block below the point; air would give no debris texture, so a
		// fixed block is used instead.
		return ground.m_60795_() ? Blocks.f_50546_.m_49966_() : ground;
	}

	/** 点处的站脚高度（自上 2 格向下扫到下 3 格，找不到时取本体脚下高度） */
	Vec3 groundAt(Vec3 at) {
		// The scan uses the boss's own foot level, not at.y. Going from 2 above to 3 below, it
		// returns the first cell that is empty and stands on a block with a collision shape. On
		// flat ground level with the boss, that is dy = 0.
		BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_() + 0.01, at.f_82481_);
		for (int dy = 2; dy >= -3; dy--) {
			BlockPos p = base.m_6630_(dy);
			if (!m_9236_().m_8055_(p.m_7495_()).m_60812_(m_9236_(), p.m_7495_()).m_83281_()
					&& m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()) {
				return new Vec3(at.f_82479_, p.m_123342_(), at.f_82481_);
			}
		}
		return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
	}

	// ===== 伤害 =====

	@Override
	protected boolean hurtFoe(LivingEntity target, float amount, Vec3 dir, double push, double lift) {
		// 上一击也来自本体时清掉无敌帧，让连段能接上
		if (target.f_19802_ > 10 && target.m_21225_() != null
				&& target.m_21225_().m_7639_() == this) {
			target.f_19802_ = 0;
		}
		return super.hurtFoe(target, amount, dir, push, lift);
	}

	// ===== 受击 =====

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// 化身挨玩家打即破土，不受这一下伤害
		if (isHerb() && !m_9236_().f_46443_ && source.m_7639_() instanceof Player player
				&& !source.m_269533_(DamageTypeTags.f_268738_)) {
			examine(player);
			return false;
		}
		// One damage tag is multiplied by 1.4, so 10 becomes 14. One damage type is halved while
		// the boss has the checked effect.
		if (source.m_269533_(DamageTypeTags.f_268745_)) amount *= 1.4f;
		else if (source.m_276093_(DamageTypes.f_268515_) && m_21023_(MobEffects.f_19614_)) amount *= 0.5f;
		return super.m_6469_(source, amount);
	}

	@Override
	protected void reactToBlow(DamageSource source, float amount) {
		int action = getAction();
		// Only a living foe as the causing entity counts; other sources skip both counters below
		// and just add poise.
		LivingEntity off = source.m_7639_() instanceof LivingEntity living && isFoe(living) ? living : null;
		if (action == SPRAY_STANCE && off != null) {
			faceTowards(off.m_20182_()); // 蓄势中被打：转向攻击者立即喷毒
			start(SPRAY, LENGTH[SPRAY]);
			return;
		}
		// The window runs up to and including EMERGE_HIT, so hitting it before its wake-up swing
		// lands cancels the swing.
		if (action == EMERGE && stageTime <= 12 && off != null) {
			// 破土出手前被打即硬直
			stagger();
			return;
		}
		// 累积的架势伤害够多时硬直
		poise += amount;
		if (poise >= 40 && canStagger(action)) stagger();
	}

	/**
	 * Clearing the string and sweep flags stops finishAction and maceSwing from resuming a combo
	 * after the stagger.
	 */
	private void stagger() {
		poise = 0;
		stringStep = 0;
		sweepAfter = false;
		m_20242_(false);
		m_5496_(SoundEvents.f_12046_, 1.6f, 0.6f);
		start(STAGGER, LENGTH[STAGGER]);
	}

	/**
	 * Only idle and the grounded melee actions can be staggered; leaps, the cap throw, the spray
	 * and the herb cannot.
	 */
	private static boolean canStagger(int action) {
		return action == 0 || action == TRIPLE || action == UPPERCUT || action == JAB || action == SWING
				|| action == MACE_SWING || action == MACE_SWEEP;
	}

	// ===== 收尾 =====

	@Override
	protected void cleanUp(ServerLevel level) {
		// 清掉本体留下的帽子、生菇与菌丛
		for (Entity e : level.m_6443_(Entity.class, m_20191_().m_82400_(64),
				e -> e instanceof LingzhiGuaiCapEntity cap && cap.thrower() == this
						|| e instanceof LingzhiGuaiSproutEntity sprout && sprout.isFrom(this)
						|| e instanceof LingzhiGuaiGrowthEntity growth && growth.isFrom(this))) {
			e.m_146870_();
		}
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// A pending herb is saved as a herb too, so reloading before becomeHerb runs keeps the
		// disguise.
		tag.m_128379_("Herb", isHerb() || herbPending);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Loading only marks the herb as pending; the living tick applies it once the entity is
		// ticking on the server.
		if (tag.m_128471_("Herb")) herbPending = true;
	}

	@Override
	public void m_8107_() {
		// Runs before the base living tick so the herb action is in place before any AI update.
		if (herbPending && !m_9236_().f_46443_) becomeHerb();
		super.m_8107_();
	}

	@Override
	public boolean m_6094_() {
		// 只有空闲时才能被推动
		return getAction() == 0 && super.m_6094_();
	}

	// ===== 推挤 =====

	@Override
	protected void m_7324_(Entity entity) {
		// The boss never pushes players, and as a herb it pushes nothing at all.
		if (entity instanceof Player) return;
		// 化身不推挤别的实体
		if (isHerb()) return;
		super.m_7324_(entity);
	}

	// ===== 音效 =====

	public boolean m_6063_() {
		return false;
	}

	@Nullable
	protected SoundEvent m_7515_() {
		// The herb is silent; once awake it uses a fixed ambient sound.
		return isHerb() ? null : SoundEvents.f_12043_;
	}

	protected SoundEvent m_7975_(DamageSource source) {
		// The herb's hurt sound only plays for hits that were not turned into a wake-up.
		return isHerb() ? SoundEvents.f_12133_ : SoundEvents.f_12046_;
	}

	protected SoundEvent m_5592_() {
		return SoundEvents.f_12045_;
	}

	@Override
	public float m_6100_() {
		// Voice pitch is 0.55 to 0.65.
		return 0.55f + f_19796_.m_188501_() * 0.1f;
	}

	@Override
	public int m_8100_() {
		return 200;
	}

	@Override
	protected void m_7355_(BlockPos pos, BlockState state) {
		m_5496_(SoundEvents.f_12131_, 0.9f, 0.8f);
	}
}
