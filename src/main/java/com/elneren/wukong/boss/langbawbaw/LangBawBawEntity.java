/*
 * Runs a boss that starts as a sleeping statue, wakes into a fight, can petrify into a stone form
 * and can shed that form again. checkPhases and chooseMove, overrides of the base class, pick a
 * combo. startMove expands the combo through steps into the plan queue, and begin starts each step
 * with its length from TICKS. whileActing then runs the per-tick logic by action and age, and
 * finishAction either chains a forced follow-up or pulls the next step, ending the combo in a
 * breather. The form moves STATUE to NORMAL through WAKE, NORMAL to STONE through PETRIFY, and
 * STONE back to NORMAL through SHED, which the finale or enough heavy staff blows counted in
 * m_6469_ bring on. The static tongue, sweepAt and stoneAmount functions work from action and age
 * alone, while grabbing, holding and spitting a foe share the swallowed field and the synced
 * DATA_CAUGHT_AT distance.
 */
package com.elneren.wukong.boss.langbawbaw;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.GiantRuyiEntity;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.item.RockSolid;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Lang Baw Baw, the toad boss that sleeps as a statue and can turn to stone. */
public class LangBawBawEntity extends ChapterBossEntity {
	public static final float WIDTH = 2.6F;
	public static final float HEIGHT = 2.8F;

	// Forms.
	public static final int NORMAL = 0, STONE = 1, STATUE = 2;

	// No action.
	public static final int NONE = 0;

	// Waking from the statue.
	public static final int WAKE = 1;

	// Normal moves.
	public static final int TONGUE_SWEEP = 2, TONGUE_FLICK = 3, TONGUE_STAB = 4, GRAB = 5, MOUTHFUL = 6, SPIT = 7;
	public static final int SWIPE_R = 8, SWIPE_L = 9;
	public static final int HOP_SWIPE_R = 10, HOP_SWIPE_L = 11;
	public static final int CROUCH = 12, LEAP = 13, POUNCE = 14, SPLAT = 15;
	public static final int FIST_AIR = 16, FIST_LAND = 17;
	public static final int SLAM_AIR = 18, SLAM_LAND = 19;
	public static final int CLAP_AIR = 20, CLAP_LAND = 21;
	public static final int ROAR = 22, BACK_HOP = 23;
	public static final int BELLY_BUMP = 24, BACK_KICK = 25, PETRIFY = 26;

	// Stone moves.
	public static final int HOP_PUSH = 27, PUSH = 28, SLAB_HEAVE = 29, BARRAGE = 30;

	// Forced.
	public static final int SHED = 31, STAGGER = 32, TURN_HOP = 33, LEAP_LAND = 34;

	/**
	 * Sizes TICKS and bounds the default case of steps, so every plain action id must stay below
	 * it. ROAR_ARRAY (40) and the M_ combo ids (64 and up) lie above it, so they never collide
	 * with an action.
	 */
	public static final int ACTION_COUNT = 35;

	// A roar step that raises the stone array instead of stunning.
	public static final int ROAR_ARRAY = 40;

	// The combos.
	public static final int M_TONGUE_SWEEP = 64, M_TONGUE_FLICK = 65, M_TONGUE_STAB = 66, M_GRAB = 67;
	public static final int M_SWIPE = 68, M_SWIPE_COMBO = 69, M_HOP_SWIPES = 70;
	public static final int M_LEAP_ROAR = 71, M_JUMP_FIST = 72, M_BACK_POUNCE = 73;
	public static final int M_BELLY_BUMP = 74, M_BACK_KICK = 75, M_PETRIFY = 76;
	public static final int M_ROCK_PUSH = 77, M_POUNCE_CLAP = 78, M_SLAB = 79, M_ARRAY = 80;
	public static final int M_BARRAGE = 81, M_KICK_ROCKS = 82, M_JUMP_STRIKE = 83;
	public static final int M_FINALE = 84, M_LEAP_PUSH = 85;

	/**
	 * The twelve normal-form combos. M_PETRIFY is in neither list; checkPhases starts it.
	 */
	public static final int[] NORMAL_MOVES = {
			M_TONGUE_SWEEP, M_TONGUE_FLICK, M_TONGUE_STAB, M_GRAB,
			M_SWIPE, M_SWIPE_COMBO, M_HOP_SWIPES, M_LEAP_ROAR,
			M_JUMP_FIST, M_BACK_POUNCE, M_BELLY_BUMP, M_BACK_KICK
	};
	/**
	 * The nine stone-form combos. M_FINALE is among them, but checkPhases starts it when the stone
	 * time runs out.
	 */
	public static final int[] STONE_MOVES = {
			M_ROCK_PUSH, M_LEAP_PUSH, M_POUNCE_CLAP, M_SLAB,
			M_ARRAY, M_BARRAGE, M_KICK_ROCKS, M_JUMP_STRIKE, M_FINALE
	};

	/**
	 * Length of each action in ticks, indexed by action id. Every id from 1 to 34 gets a length
	 * below; only NONE stays 0.
	 */
	public static final int[] TICKS = new int[ACTION_COUNT];

	static {
		// WAKE runs 66 ticks: the optional leap spans ticks 5 to 19, the roar sounds at 31 and the
		// shell bursts at 35. The rest is recovery before finishAction sets the normal form.
		TICKS[WAKE] = 66;
		TICKS[TONGUE_SWEEP] = 64;
		TICKS[TONGUE_FLICK] = 40;
		TICKS[TONGUE_STAB] = 34;
		TICKS[GRAB] = 40;
		TICKS[MOUTHFUL] = 46;
		TICKS[SPIT] = 24;
		TICKS[SWIPE_R] = 24;
		TICKS[SWIPE_L] = 24;
		TICKS[HOP_SWIPE_R] = 22;
		TICKS[HOP_SWIPE_L] = 22;
		TICKS[CROUCH] = 12;
		TICKS[LEAP] = 16;
		// LEAP_LAND has no case in whileActing, so it falls to the default and stands still for
		// its 16 ticks after the leap has landed.
		TICKS[LEAP_LAND] = 16;
		TICKS[POUNCE] = 16;
		TICKS[SPLAT] = 22;
		TICKS[FIST_AIR] = 18;
		TICKS[FIST_LAND] = 26;
		TICKS[SLAM_AIR] = 14;
		TICKS[SLAM_LAND] = 26;
		TICKS[CLAP_AIR] = 14;
		TICKS[CLAP_LAND] = 22;
		TICKS[ROAR] = 40;
		TICKS[BACK_HOP] = 16;
		TICKS[BELLY_BUMP] = 36;
		TICKS[BACK_KICK] = 40;
		TICKS[PETRIFY] = 40;
		TICKS[HOP_PUSH] = 22;
		TICKS[PUSH] = 22;
		TICKS[SLAB_HEAVE] = 36;
		TICKS[BARRAGE] = 40;
		TICKS[SHED] = 34;
		TICKS[STAGGER] = 30;
		TICKS[TURN_HOP] = 14;
	}

	// Wake
	public static final int WAKE_LEAP = 5, WAKE_LAND = 19, WAKE_ROAR = 31, WAKE_BURST = 35;

	// Tongue.
	public static final int SWEEP_OUT = 16;
	/** Start and end tick of each lash. */
	public static final int[][] SWEEPS = {{18, 27}, {31, 41}, {45, 54}};
	/**
	 * The sweep's last lash ends at 54 and the tongue is in by 60, four ticks before the 64-tick
	 * action ends; sweepTongue returns null past this age.
	 */
	public static final int SWEEP_IN = 60;
	/**
	 * A single lash from tick 16 to 26 makes the flick; FLICK_IN brings the tongue back by tick 34
	 * of the 40-tick action.
	 */
	public static final int[][] FLICK = {{16, 26}};
	public static final int FLICK_IN = 34;
	/** Tongue length at full stretch. */
	public static final double SWEEP_REACH = 8.0;
	/**
	 * Stab timing: the tongue leaves at 14, is fully out at 17, stays out until 20 and is back by
	 * 25. stabTick only hits through tick 20.
	 */
	public static final int STAB_SHOOT = 14, STAB_OUT = 17, STAB_HOLD = 20, STAB_BACK = 25;
	/**
	 * Grab timing has the same shape, later and longer: out at 18, held to 21, back in by 27.
	 * grabTick only catches through tick 21 (GRAB_OUT + 3), after its 8-tick hop back.
	 */
	public static final int GRAB_SHOOT = 14, GRAB_OUT = 18, GRAB_HOLD = 21, GRAB_BACK = 27;
	/**
	 * straightTongue uses its own 9.0 as full length, the same figure.
	 */
	public static final double STAB_REACH = 9.0;
	/**
	 * Ticks over which a caught body is drawn from where it was caught into the mouth, both in
	 * mouthfulTick and in the tongue pose from tongueNow.
	 */
	public static final int PULL_TICKS = 5;
	/**
	 * Ticks of MOUTHFUL at which a chew deals damage: three chews, twelve ticks apart, all inside
	 * the 46-tick hold.
	 */
	public static final int[] CHEWS = {14, 26, 38};
	/**
	 * Tick of SPIT at which the held body is released and thrown. It also enters the effect
	 * lengths in gulp and the matching limits in release.
	 */
	public static final int SPIT_AT = 7;

	// Swipe.
	public static final int SWIPE_AT = 10, HOP_SWIPE_AT = 10;

	// Roar, belly bump and back kick.
	public static final int ROAR_AT = 14, BUMP_FROM = 12, BUMP_UNTIL = 24;
	/**
	 * BACK_KICK fires at ticks 12 and 24. kick clears struck each time, so a foe can take both
	 * kicks.
	 */
	public static final int[] KICKS = {12, 24};

	// Stone.
	public static final int PETRIFY_FROM = 8, PETRIFY_TO = 30, PUSH_AT = 9, HOP_PUSH_AT = 10, SLAB_TEAR = 12;
	/**
	 * Barrage boulders rise from tick 6, one every other tick, eight in all, so the last one rises
	 * at tick 20, the same as BARRAGE_THROW.
	 */
	public static final int BARRAGE_RISE = 6, BARRAGE_THROW = 20, BARRAGE_ROCKS = 8;

	/**
	 * Tick of SHED at which the shell bursts; stoneAmount fades the stone look over ticks 7 to 10,
	 * around it.
	 */
	public static final int SHED_AT = 8;

	/**
	 * Horizontal wake radius. checkPhases adds half the target's m_20205_ and also needs a height
	 * difference under 6.
	 */
	public static final double WAKE_DISTANCE = 14.0;

	/** Mouth height above the feet. */
	public static final double MOUTH_UP = 2.25;

	/** Mouth distance in front of the body. */
	public static final double MOUTH_FORWARD = 2.4;

	/**
	 * Colour handed to every DivineLightEntity ring this boss draws, for the fist landing and the
	 * roar.
	 */
	private static final int ROAR_COLOR = 0xd8c8a8;

	/**
	 * Steps still to run in the current combo, as action ids or ROAR_ARRAY. startMove fills it and
	 * next takes from its head. becomeStatue, breather, gulp, the end of SHED and breakArmour
	 * empty it, so no leftover step runs after those.
	 */
	private final ArrayDeque<Integer> plan = new ArrayDeque<>();
	/** Whether the wake leaps toward the foe. */
	private boolean wakeLeap;
	/**
	 * Ticks of ember particles left. shellBurst sets it to 50 and emberTick counts it down each
	 * server tick.
	 */
	private int embers;

	/** The last combo drawn, so it is not drawn twice in a row. */
	private int lastMove = -1;
	/**
	 * Combos started since the last long rest; breather resets it after the third and gives the
	 * 36-tick rest.
	 */
	private int movesSinceBreather;

	/** Ticks since he woke; petrifying waits on this. */
	private int fightTicks;

	/** The stone form left, in ticks. */
	private int stoneLeft;

	/** Ticks before petrifying again after shedding. */
	private int stoneCooldown;

	/** Whether he has ever been stone this fight. */
	private boolean everStone;

	/**
	 * Heavy staff blows landed in stone form. The end of PETRIFY, becomeStone and the end of SHED
	 * reset it, and reaching LangBawBawConfig.heavyBlowsToBreak calls breakArmour.
	 */
	private int cracks;
	/**
	 * Set by breakArmour so that the end of SHED starts STAGGER instead of a breather; it is
	 * cleared there.
	 */
	private boolean broken;

	/**
	 * Set in begin for every step: true only when the step was ROAR_ARRAY, so roarTick raises the
	 * stone array instead of the stunning roar.
	 */
	private boolean arrayRoar;

	// The mouthful.
	@Nullable
	private LivingEntity swallowed;
	/**
	 * Where the caught body stood when gulped; mouthfulTick draws it from here to heldAt over
	 * PULL_TICKS.
	 */
	private Vec3 caughtFrom = Vec3.f_82478_;

	/**
	 * Distance from the mouth to the caught body, kept as synced entity data so tongueNow can reel
	 * the tongue in. 0 means nothing is held.
	 */
	private static final EntityDataAccessor<Float> DATA_CAUGHT_AT =
			SynchedEntityData.m_135353_(LangBawBawEntity.class, EntityDataSerializers.f_135029_);

	/**
	 * A new set is made for each volley of spikes (the stone slam, the array and the push) and
	 * passed to every spike of that volley. The spikes of one volley share it, while earlier
	 * volleys keep their own.
	 */
	private Set<UUID> rockStruck = new HashSet<>();

	/**
	 * Belly bump direction, fixed one tick before the charge and held for the whole charge.
	 */
	private Vec3 chargeDirection = Vec3.f_82478_;

	public LangBawBawEntity(EntityType<? extends LangBawBawEntity> type, Level level) {
		super(type, level, BossEvent.BossBarColor.RED);
		this.m_274367_(1.2F);

		// Experience dropped on death.
		this.f_21364_ = 160;
	}

	/**
	 * Base attributes; health and damage also come from LangBawBawConfig through configuredHealth
	 * and configuredDamage.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, 710.0)
				.m_22268_(Attributes.f_22281_, 22.0)
				.m_22268_(Attributes.f_22284_, 8.0)
				.m_22268_(Attributes.f_22285_, 2.0)
				.m_22268_(Attributes.f_22278_, 0.9)
				.m_22268_(Attributes.f_22277_, 64.0)
				.m_22268_(Attributes.f_22279_, 0.25)
				.m_22268_(Attributes.f_22282_, 1.0);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// The caught distance starts at 0, the value every reader treats as nothing held.
		this.f_19804_.m_135372_(DATA_CAUGHT_AT, 0.0F);
	}

	@Override
	protected double configuredHealth() {
		return LangBawBawConfig.health();
	}

	@Override
	protected double configuredDamage() {
		return LangBawBawConfig.damage();
	}

	/**
	 * Also sets where approach starts turning him: within 4.2, which is keepDistance plus 1.
	 */
	@Override
	protected double keepDistance() {
		return 3.2;
	}

	@Override
	protected double walkSpeed() {
		return 0.8;
	}

	@Override
	protected double runSpeed() {
		return 1.15;
	}

	/** Asleep as a statue, and not yet waking. */
	public boolean isStatue() {
		return getForm() == STATUE && getAction() != WAKE;
	}

	public boolean isStone() {
		return getForm() == STONE;
	}

	/** How stone he looks for a form and action at an age, between 0 and 1. */
	public static float stoneAmount(int form, int action, float age) {
		// Petrify ramps the stone in over ticks 8 to 30 through smoothstep: at age 19 the ramp is
		// 11 / 22 = 0.5, and smooth(0.5) is 0.5.
		if (action == PETRIFY) return smooth(LangBawBawEntity.ramp(age, PETRIFY_FROM, PETRIFY_TO));
		// Shedding drops the stone look linearly over ticks 7 to 10, so at 8.5 it is 0.5, around
		// SHED_AT.
		if (action == SHED) return 1.0F - LangBawBawEntity.ramp(age, 7.0F, 10.0F);
		// Waking, the shell falls away around the burst.
		if (action == WAKE) return 1.0F - LangBawBawEntity.ramp(age, WAKE_ROAR + 3, WAKE_BURST + 2);
		// Otherwise the stone and statue forms are fully stone.
		return (form == STONE || form == STATUE) ? 1.0F : 0.0F;
	}

	@Override
	protected boolean isUntouchableAction(int action) {
		// isStatue reads the current state rather than the action passed in, so while he is a
		// statue every action counts as untouchable.
		return action == WAKE || action == PETRIFY || isStatue();
	}

	// Sleeping in his tomb.

	@Nullable
	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
			MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
		// Every finalised spawn starts as a sleeping statue, before the base class finishes the
		// spawn.
		becomeStatue();
		return super.m_6518_(level, difficulty, reason, data, tag);
	}

	public void becomeStatue() {
		// Any held body is let go first, then the queued combo is dropped, so nothing resumes on
		// waking.
		release(false);
		plan.clear();
		setForm(STATUE);
		bossEvent.m_8321_(false);
		if (getAction() != NONE) setAction(NONE);
		this.m_20242_(false);
	}

	public boolean wake(@Nullable LivingEntity foe) {
		// Fails on the client and when he is already awake or waking. WAKE counts as not a statue,
		// so a second call during the wake returns false.
		if (!isStatue() || !(m_9236_() instanceof ServerLevel)) return false;
		if (foe != null) faceTowards(foe.m_20182_());
		bossEvent.m_8321_(true);
		plan.clear();
		// Starting WAKE makes isStatue false at once while the form stays STATUE; finishAction for
		// WAKE switches the form to NORMAL.
		start(WAKE, TICKS[WAKE]);
		return true;
	}

	@Override
	public int m_8085_() {
		return isStatue() ? 0 : 35;
	}

	@Override
	public boolean m_6094_() {
		// True only when awake, between actions and allowed by the base class.
		return !isStatue() && getAction() == NONE && super.m_6094_();
	}

	/** Players do not push him. */
	@Override
	protected void m_7324_(Entity entity) {
		if (entity instanceof Player) return;
		super.m_7324_(entity);
	}

	@Override
	protected void m_8024_() {
		super.m_8024_();
		// Embers run on the server every tick, whatever the form.
		if (m_9236_() instanceof ServerLevel server) emberTick(server);
		if (isStatue()) {
			// As a statue he is held in place: navigation is stopped, the move control is aimed at
			// his own position, and only the vertical part of his motion is kept.
			m_21573_().m_26573_();
			m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0);
			m_20334_(0, m_20184_().f_82480_, 0);
		}
	}

	@Override
	protected BodyRotationControl m_7560_() {
		// Body and head always face his own yaw.
		return new BodyRotationControl(this) {
			@Override
			public void m_8121_() {
				// Body and head yaw are forced to the entity yaw each time, so turning happens
				// only by setting that yaw, as track and kickTick do.
				LangBawBawEntity.this.f_20883_ = LangBawBawEntity.this.m_146908_();
				LangBawBawEntity.this.f_20885_ = LangBawBawEntity.this.m_146908_();
			}
		};
	}

	// ---------------------------------------------------------------- rigs

	/**
	 * The tongue pose for an action at an age: {@code {yaw offset, pitch, length}},
	 * or null while the tongue is in.
	 */
	@Nullable
	public static float[] tongue(int action, float age) {
		// Sweep and flick share one shape with different lash tables; stab and grab share another
		// with different timings and pitch.
		if (action == TONGUE_SWEEP) return sweepTongue(age, SWEEPS, SWEEP_IN);
		if (action == TONGUE_FLICK) return sweepTongue(age, FLICK, FLICK_IN);
		if (action == TONGUE_STAB) return straightTongue(age, STAB_SHOOT, STAB_OUT, STAB_HOLD, STAB_BACK, -8.0F);
		if (action == GRAB) return straightTongue(age, GRAB_SHOOT, GRAB_OUT, GRAB_HOLD, GRAB_BACK, -10.0F);
		return null;
	}

	/** A sideways lash: out to one side, across for each burst, then back in. */
	@Nullable
	private static float[] sweepTongue(float age, int[][] sweeps, int in) {
		// Fixed pose values: the reach equals SWEEP_REACH, and the pitch is stored negative and
		// negated in tongueTip.
		float reach = 8.0F, pitch = -16.0F;
		// Null before SWEEP_OUT and after the in tick, so hit checks stop then.
		if (age < SWEEP_OUT || age > in) return null;

		float side = 85.0F;
		// Extending phase, out to the first side at 85 degrees: at age 17 in the sweep the length
		// is 8 * smooth(0.5) = 4.
		if (age < sweeps[0][0]) {
			return new float[]{side, pitch, reach * smooth((age - SWEEP_OUT) / (sweeps[0][0] - SWEEP_OUT))};
		}
		// Alternate sides through the bursts.
		for (int i = 0; i < sweeps.length; i++) {
			// Even lashes start on the +85 side and odd ones on -85, so each lash ends on the side
			// where the next one starts.
			float start = i % 2 == 0 ? side : -side;
			// The first lash whose end is still ahead decides the pose; before its start the
			// tongue waits on that lash's starting side.
			if (age < sweeps[i][1]) {
				if (age < sweeps[i][0]) return new float[]{start, pitch, reach};
				// Across a lash the yaw goes from start to -start. At age 22 in the sweep's first
				// lash, f = smooth(4 / 9), about 0.42, giving 85 - 170 * 0.42, about 14 degrees.
				float f = smooth((age - sweeps[i][0]) / (sweeps[i][1] - sweeps[i][0]));
				return new float[]{start - 2.0F * start * f, pitch, reach};
			}
		}
		// After the last lash the tongue sits where that lash ended: -85 for three lashes, and
		// also for the flick's one.
		float last = sweeps.length % 2 == 0 ? side : -side;
		// It then swings back to centre, lifts by 8 degrees and shortens to zero by the in tick.
		float f = smooth((age - sweeps[sweeps.length - 1][1]) / (in - sweeps[sweeps.length - 1][1]));
		return new float[]{last * (1.0F - f), pitch + 8.0F * f, reach * (1.0F - f)};
	}

	/** Straight out, a hold, then back. */
	@Nullable
	private static float[] straightTongue(float age, int shoot, int out, int hold, int back, float pitch) {
		float reach = 9.0F;
		// Outside shoot to back the tongue is in, and null is returned.
		if (age < shoot || age > back) return null;
		// Shooting out: halfway in time gives half the length, so for the stab at 15.5 the length
		// is 9 * smooth(0.5) = 4.5.
		if (age < out) return new float[]{0, pitch, reach * smooth((age - shoot) / (out - shoot))};
		if (age < hold) return new float[]{0, pitch, reach};
		// Pulling back: the pitch rises linearly by up to 6 degrees while the length eases to
		// zero.
		return new float[]{0, pitch + 6.0F * ramp(age, hold, back),
				reach * (1.0F - smooth((age - hold) / (back - hold)))};
	}

	/** The tongue for an action at an age, including reeling in a caught body. */
	@Nullable
	public float[] tongueNow(int action, float age) {
		if (action == MOUTHFUL) {
			// Reels in from where the catch was.
			float in = this.f_19804_.m_135370_(DATA_CAUGHT_AT);
			if (age >= PULL_TICKS || in <= 0.0F) return null;
			// Reels in straight ahead: with a 6-block catch, at age 2.5 the length is 6 * (1 -
			// smooth(0.5)) = 3.
			return new float[]{0.0F, -10.0F, in * (1.0F - smooth(age / PULL_TICKS))};
		}
		return tongue(action, age);
	}

	/** Which burst the tongue is in at this age, or -1 between bursts. */
	public static int sweepAt(int action, float age) {
		// Only the sweep and the flick have lashes; any other action gives -1.
		int[][] sweeps = action == TONGUE_SWEEP ? SWEEPS : action == TONGUE_FLICK ? FLICK : null;
		if (sweeps == null) return -1;
		for (int i = 0; i < sweeps.length; i++) {
			// Both ends count, so a lash's start and end ticks are inside it.
			if (age >= sweeps[i][0] && age <= sweeps[i][1]) return i;
		}
		return -1;
	}

	static float ramp(float age, float from, float to) {
		// Linear 0-to-1 progress between from and to, clamped: ramp(19, 8, 30) is 0.5, and any age
		// before 8 gives 0.
		return Mth.m_14036_((age - from) / (to - from), 0.0F, 1.0F);
	}

	/** Smoothstep on [0, 1]. */
	static float smooth(float f) {
		f = Mth.m_14036_(f, 0.0F, 1.0F);
		// Eases in and out: smooth(0.25) = 0.0625 * 2.5 = 0.15625, and smooth(0.5) = 0.5.
		return f * f * (3.0F - 2.0F * f);
	}

	/** Where the mouth is right now; the tongue starts here. */
	public Vec3 mouth() {
		return bodyPoint(0, MOUTH_UP, MOUTH_FORWARD);
	}

	/** The tip of the tongue for a pose. */
	private Vec3 tongueTip(Vec3 mouth, float[] tongue) {
		// The pose's stored pitch is negated, and its yaw offset is added to f_20883_, which the
		// body rotation control keeps equal to his yaw. The resulting direction is then scaled by
		// the length.
		return mouth.m_82549_(Vec3.m_82498_(-tongue[1], f_20883_ + tongue[0]).m_82490_(tongue[2]));
	}

	// ---------------------------------------------------------------- driving

	@Override
	protected void tickCooldowns() {
		// Fight time counts from the start of WAKE, since isStatue is already false then.
		if (!isStatue()) fightTicks++;
		// stoneCooldown counts down in every form, so the cooldown set on shedding runs out in the
		// normal form.
		stoneCooldown = Math.max(0, stoneCooldown - 1);
		// Stone time does not run during PETRIFY, so all of the stoneTicks set at its end is spent
		// in stone.
		if (isStone() && getAction() != PETRIFY) stoneLeft = Math.max(0, stoneLeft - 1);
	}

	@Override
	protected boolean checkPhases(ServerLevel level, LivingEntity target) {
		if (isStatue()) {
			// Wake when the target comes near.
			double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
			// Wakes on horizontal distance plus half the target's m_20205_, with a height gap
			// under 6: a target 0.6 wide wakes him inside 14.3.
			if (Math.sqrt(dx * dx + dz * dz) < WAKE_DISTANCE + target.m_20205_() * 0.5
					&& Math.abs(target.m_20186_() - m_20186_()) < 6.0) {
				wake(target);
			}
			// True on every statue tick, whether he woke or not.
			return true;
		}
		// No phase move starts while moveCooldown is above 0.
		if (moveCooldown > 0) return false;

		// Normal form checks petrify first. In stone, stoneLeft reaching 0 starts the finale,
		// which ends in SHED. startMove returns false while an action runs, so both wait for the
		// current action to end.
		if (!isStone() && readyToPetrify()) return startMove(M_PETRIFY);
		// Stone time ran out: finish with the finale.
		if (isStone() && stoneLeft <= 0) return startMove(M_FINALE);
		return false;
	}

	public boolean readyToPetrify() {
		// Reads as (health at or below stoneAt, enough fight time and no cooldown) or (never stone
		// and health at or below forceStoneAt). The second branch ignores fight time and cooldown,
		// so he turns stone at least once. With 710 max health and a stoneAt of 0.5, the first
		// branch needs health at or below 355.
		return m_21223_() <= m_21233_() * LangBawBawConfig.stoneAt()
				&& fightTicks >= LangBawBawConfig.stoneAfterTicks()
				&& stoneCooldown == 0
				// Forced once if he has never turned stone.
				|| !everStone && m_21223_() <= m_21233_() * LangBawBawConfig.forceStoneAt();
	}

	public boolean everStone() {
		return everStone;
	}

	@Override
	protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
		// Edge-to-edge gap: m_20270_ less half of both m_20205_ values, so a large target counts
		// as nearer.
		double gap = gapTo(target);
		// Behind means over 110 degrees from his facing, which raises the back kick's weight to 6.
		boolean behind = angleTo(target) > 110.0;

		List<int[]> options = new ArrayList<>();
		// Weighted options depend on form and gap band. In stone the near band also takes the
		// normal swipes, back kick and belly bump.
		if (isStone()) {
			if (gap < 3.0) {
				add(options, M_SWIPE, 2);
				add(options, M_SWIPE_COMBO, 2);
				add(options, M_BACK_KICK, behind ? 6 : 0);
				add(options, M_JUMP_STRIKE, 2);
				add(options, M_SLAB, 2);
				add(options, M_BARRAGE, 1);
				add(options, M_BELLY_BUMP, 1);
			} else if (gap < 9.0) {
				add(options, M_ROCK_PUSH, 3);
				add(options, M_LEAP_PUSH, 1);
				add(options, M_POUNCE_CLAP, 2);
				add(options, M_ARRAY, 2);
				add(options, M_KICK_ROCKS, 2);
				add(options, M_JUMP_STRIKE, 2);
				add(options, M_BARRAGE, 2);
				add(options, M_SLAB, 1);
			} else if (gap < 16.0) {
				add(options, M_ROCK_PUSH, 3);
				add(options, M_LEAP_PUSH, 2);
				add(options, M_BARRAGE, 3);
				add(options, M_ARRAY, 1);
			} else {
				// Past 16 blocks in stone, or 15 in normal form, no move is chosen.
				return false;
			}
		} else {
			if (gap < 3.0) {
				add(options, M_SWIPE, 3);
				add(options, M_SWIPE_COMBO, 3);
				add(options, M_HOP_SWIPES, 1);
				add(options, M_BACK_KICK, behind ? 6 : 1);
				add(options, M_BELLY_BUMP, 1);
				add(options, M_JUMP_FIST, 2);
				add(options, M_TONGUE_FLICK, 1);
				add(options, M_BACK_POUNCE, 2);
			} else if (gap < 8.0) {
				add(options, M_TONGUE_SWEEP, 3);
				add(options, M_TONGUE_STAB, 3);
				add(options, M_GRAB, 2);
				add(options, M_HOP_SWIPES, 2);
				add(options, M_BELLY_BUMP, 2);
				add(options, M_LEAP_ROAR, 2);
				add(options, M_JUMP_FIST, 2);
				add(options, M_TONGUE_FLICK, 2);
			} else if (gap < 15.0) {
				add(options, M_LEAP_ROAR, 3);
				add(options, M_JUMP_FIST, 1);
				add(options, M_TONGUE_STAB, gap < 9.5 ? 1 : 0);
			} else {
				return false;
			}
		}

		// No combo twice in a row.
		options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
		// Options equal to lastMove and zero weights were dropped above, so chooseMove never picks
		// the same combo twice in a row.
		int total = 0;
		for (int[] option : options) total += option[1];
		// When nothing is left, for example when the only positive option was the last move, no
		// move starts this time.
		if (total == 0) return false;

		// A roll below the weight total walks the list. At gap 5 in normal form after a tongue
		// sweep, the weights are 3, 2, 2, 2, 2, 2, 2 with a total of 15; a roll of 4 passes the
		// stab (4 - 3 = 1) and lands on the grab (1 - 2 < 0).
		int roll = f_19796_.m_188503_(total);
		for (int[] option : options) {
			roll -= option[1];
			if (roll < 0) return startMove(option[0]);
		}
		return false;
	}

	private static void add(List<int[]> options, int move, int weight) {
		options.add(new int[]{move, weight});
	}

	private double gapTo(LivingEntity target) {
		return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
	}

	private double angleTo(LivingEntity target) {
		// Flattened to the ground plane; a target straight above or below counts as dead ahead.
		Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
		if (to.m_82556_() < 1.0e-4) return 0.0;
		// acos of the dot product with the unit facing gives 0 to 180 degrees; the clamp keeps
		// rounding from leaving acos's domain.
		return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
	}

	/** True when the foe is standing on his left, in his frame. */
	private boolean onItsLeft(@Nullable LivingEntity target) {
		// With no target, the side is a coin flip.
		if (target == null) return f_19796_.m_188499_();
		Vec3 f = facing();
		Vec3 to = target.m_20182_().m_82546_(m_20182_());
		// The sign of the horizontal cross term of the offset and the facing decides the side.
		return to.f_82479_ * f.f_82481_ - to.f_82481_ * f.f_82479_ > 0.0;
	}

	// ---------------------------------------------------------------- combos

	/**
	 * The steps of a combo; swipes open on the side the foe stands on.
	 * Unknown moves that are plain actions run as themselves.
	 */
	private int[] steps(int move, @Nullable LivingEntity target) {
		// One side test serves every combo: the swipe combos and the finale open on the foe's
		// side, then swing the other way.
		boolean left = onItsLeft(target);
		int first = left ? SWIPE_L : SWIPE_R, second = left ? SWIPE_R : SWIPE_L;
		return switch (move) {
			case M_TONGUE_SWEEP -> new int[]{TONGUE_SWEEP};
			case M_TONGUE_FLICK -> new int[]{TONGUE_FLICK};
			case M_TONGUE_STAB -> new int[]{TONGUE_STAB};
			case M_GRAB -> new int[]{GRAB};

			case M_SWIPE -> new int[]{first};
			// Two swipes, then a crouch into a jumping slam.
			case M_SWIPE_COMBO -> new int[]{first, second, CROUCH, SLAM_AIR, SLAM_LAND};
			case M_HOP_SWIPES -> new int[]{left ? HOP_SWIPE_L : HOP_SWIPE_R,
					left ? HOP_SWIPE_R : HOP_SWIPE_L};

			case M_LEAP_ROAR -> new int[]{CROUCH, LEAP, LEAP_LAND, ROAR};
			case M_JUMP_FIST -> new int[]{CROUCH, FIST_AIR, FIST_LAND};
			// Hops back, pounces twice, then turns round with TURN_HOP.
			case M_BACK_POUNCE -> new int[]{BACK_HOP, CROUCH, POUNCE, SPLAT, CROUCH, POUNCE, SPLAT, TURN_HOP};

			case M_BELLY_BUMP -> new int[]{BELLY_BUMP};
			case M_BACK_KICK -> new int[]{BACK_KICK};
			// Petrify is followed by two stone hop-pushes; by then finishAction has set the stone
			// time.
			case M_PETRIFY -> new int[]{PETRIFY, HOP_PUSH, HOP_PUSH};

			case M_ROCK_PUSH -> new int[]{PUSH, PUSH, PUSH};
			case M_POUNCE_CLAP -> new int[]{CROUCH, POUNCE, SPLAT, CROUCH, CLAP_AIR, CLAP_LAND};
			case M_SLAB -> new int[]{BACK_HOP, SLAB_HEAVE};
			case M_ARRAY -> new int[]{CROUCH, POUNCE, SPLAT, ROAR_ARRAY};
			case M_BARRAGE -> new int[]{BACK_HOP, BARRAGE, ROAR};
			case M_KICK_ROCKS -> new int[]{CROUCH, POUNCE, SPLAT, CROUCH, POUNCE, SPLAT, BACK_KICK};
			case M_JUMP_STRIKE -> new int[]{CROUCH, SLAM_AIR, SLAM_LAND};
			// The finale ends stone form: swipes, a slam, the stone array, then SHED.
			case M_FINALE -> new int[]{first, second, CROUCH, SLAM_AIR, SLAM_LAND, ROAR_ARRAY, SHED};
			case M_LEAP_PUSH -> new int[]{CROUCH, LEAP, LEAP_LAND, CROUCH, LEAP, LEAP_LAND, PUSH};

			// Plain action ids 1 to 34 run alone. Anything else, including NONE and ROAR_ARRAY on
			// its own, gives no steps, so startMove fails.
			default -> move > NONE && move < ACTION_COUNT ? new int[]{move} : new int[0];
		};
	}

	// ---------------------------------------------------------------- moves

	public boolean startMove(int move) {
		// Refuses while acting, while a statue and on the client, so a move never cuts into
		// another action.
		if (getAction() != NONE || isStatue() || !(m_9236_() instanceof ServerLevel)) return false;
		LivingEntity target = m_5448_();

		int[] steps = steps(move, target);
		if (steps.length == 0) return false;

		// Every started combo counts, forced ones included, for the no-repeat rule and for the
		// breather count.
		lastMove = move;
		movesSinceBreather++;
		plan.clear();
		for (int step : steps) plan.add(step);
		// Faces the foe once here; airborne steps face it again when they begin.
		faceFoe(target);
		next(target);
		return true;
	}

	public void holdMoves(int ticks) {
		// Negative values become 0, which lets moves start at once.
		moveCooldown = Math.max(0, ticks);
	}

	public void setFightTicks(int ticks) {
		fightTicks = ticks;
	}

	public void setStoneLeft(int ticks) {
		stoneLeft = ticks;
	}

	public int stoneLeft() {
		return stoneLeft;
	}

	public int stoneCooldown() {
		return stoneCooldown;
	}

	public void readyStone() {
		stoneCooldown = 0;
	}

	public void becomeStone(int ticks) {
		// Enters stone without the PETRIFY action, setting the same state the end of PETRIFY would
		// set, with a chosen time.
		setForm(STONE);
		stoneLeft = ticks;
		cracks = 0;
		everStone = true;
	}

	private void breather() {
		plan.clear();
		// After the third combo since the last long rest he rests 36 ticks, and the count
		// restarts.
		if (movesSinceBreather >= 3) {
			movesSinceBreather = 0;
			rest(36); // 1.8 s
		} else {
			// Otherwise the rest is 14 plus m_188503_(11), which is 0 to 10, giving 14 to 24
			// ticks.
			rest(14 + f_19796_.m_188503_(11)); // 0.7-1.2 s
		}
	}

	private void next(@Nullable LivingEntity target) {
		// An empty plan ends the combo in a breather.
		Integer step = plan.poll();
		if (step == null) {
			breather();
			return;
		}
		begin(step, target);
	}

	private void begin(int step, @Nullable LivingEntity target) {
		// ROAR_ARRAY runs as ROAR; the flag remembers which roar it was and is reset on every
		// other step.
		int action = step == ROAR_ARRAY ? ROAR : step;
		arrayRoar = step == ROAR_ARRAY;

		switch (action) {
			case LEAP -> {
				faceFoe(target);
				// The leap parameters are how far short of the foe to land, the base apex height,
				// the longest allowed distance and the arc length. Each arc is one tick shorter
				// than its action, so finishAction can snap to its last point.
				beginLeap(target, 2.0, 3.0, 14.0, TICKS[LEAP] - 1);
			}
			case POUNCE -> {
				faceFoe(target);
				beginLeap(target, 0.6, 2.6, 10.0, TICKS[POUNCE] - 1);
			}
			case FIST_AIR -> {
				faceFoe(target);
				beginLeap(target, 1.4, 5.5, 9.0, TICKS[FIST_AIR] - 1);
			}
			case SLAM_AIR -> {
				faceFoe(target);
				beginLeap(target, 1.8, 3.0, 6.0, TICKS[SLAM_AIR] - 1);
			}
			case CLAP_AIR -> {
				faceFoe(target);
				beginLeap(target, 2.0, 3.2, 7.0, TICKS[CLAP_AIR] - 1);
			}
			case BACK_HOP -> {
				faceFoe(target);
				Vec3 back = facing().m_82548_();
				// Five blocks straight back, passed through openTowards one block up and lowered
				// again after.
				Vec3 to = openTowards(m_20182_().m_82520_(0, 1, 0),
						m_20182_().m_82549_(back.m_82490_(5.0)).m_82520_(0, 1, 0))
						.m_82492_(0, 1, 0);
				// The arc takes 13 ticks; whileActing lands him at tick 13 and keeps him still for
				// the last two.
				beginArc(to, 2.0, TICKS[BACK_HOP] - 3);
			}
			default -> {}
		}
		start(action, TICKS[action]);
	}

	private void beginLeap(@Nullable LivingEntity target, double shortOf, double apex,
			double max, int ticks) {
		// landingNear gives the point shortOf the foe.
		Vec3 to = landingNear(target, shortOf);

		// No leap goes further than max.
		Vec3 flat = to.m_82546_(m_20182_()).m_82542_(1, 0, 1);
		// A longer leap is cut to max along the same horizontal line, keeping the landing height.
		if (flat.m_82553_() > max) {
			to = m_20182_().m_82549_(flat.m_82541_().m_82490_(max))
					.m_82520_(0, to.f_82480_ - m_20186_(), 0);
		}
		// The apex grows by 0.08 per block of the horizontal distance before any cut: a 10-block
		// leap at base 3.0 peaks at 3.8, and a 20-block one cut to 14 still peaks at 4.6.
		beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
				apex + flat.m_82553_() * 0.08, ticks);
	}

	@Override
	protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
		switch (action) {
			case WAKE -> wakeTick(level, target, t);
			case TONGUE_SWEEP, TONGUE_FLICK -> sweepTick(level, target, action, t);
			case TONGUE_STAB -> stabTick(level, target, t);
			case GRAB -> grabTick(level, target, t);
			case MOUTHFUL -> mouthfulTick(level, t);
			case SPIT -> spitTick(level, t);
			case SWIPE_R, SWIPE_L -> swipeTick(level, target, action == SWIPE_R, SWIPE_AT, t, false);
			case HOP_SWIPE_R, HOP_SWIPE_L -> swipeTick(level, target, action == HOP_SWIPE_R, HOP_SWIPE_AT, t, true);
			case CROUCH -> {
				still();
				track(target, 12.0F);
				if (t == 1) m_5496_(SoundEvents.f_215690_, 2.0F, 0.45F);
				// During a crouch the ground cracks at ticks 0, 4 and 8.
				if (t % 4 == 0) groundCrack(level, m_20182_(), 1.0);
			}
			case LEAP, POUNCE, FIST_AIR, SLAM_AIR, CLAP_AIR -> {
				followArc(t);
				// Take-off sound and dust on the first tick of every airborne step; the landing
				// hit comes from finishAction through land.
				if (t == 0) {
					m_5496_(SoundEvents.f_215695_, 2.5F, 0.45F);
					dustBurst(level, m_20182_(), 1.2);
				}
			}
			case ROAR -> roarTick(level, target, t);
			case BACK_HOP -> {
				if (t == 0) {
					m_5496_(SoundEvents.f_215695_, 2.2F, 0.5F);
					dustBurst(level, m_20182_(), 1.0);
				}
				// Arc for ticks 0 to 12, landing hit at 13, standing still for 14 and 15.
				if (t < TICKS[BACK_HOP] - 3) followArc(t);
				else if (t == TICKS[BACK_HOP] - 3) {
					landed(level, 0.9);
				} else still();
			}
			case BELLY_BUMP -> bumpTick(level, target, t);
			case BACK_KICK -> kickTick(level, target, t);
			case PETRIFY -> petrifyTick(level, target, t);
			case HOP_PUSH -> hopPushTick(level, target, t);
			case PUSH -> pushTick(level, target, t);
			case SLAB_HEAVE -> slabTick(level, target, t);
			case BARRAGE -> barrageTick(level, target, t);
			case SHED -> shedTick(level, t);
			case STAGGER -> {
				// A stumble back.
				if (t < 6) stepForward(-0.06);
				else still();
			}
			case TURN_HOP -> {
				// A small hop at tick 2 while turning up to 25 degrees a tick, which is enough to
				// turn fully round within the 14 ticks.
				if (t == 2) {
					m_5496_(SoundEvents.f_215696_, 2.0F, 0.5F);
					m_20334_(0, 0.35, 0);
				}
				// Turn round to the foe.
				track(target, 25.0F);
			}
			default -> still();
		}
	}

	@Override
	protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
		switch (action) {
			case WAKE -> {
				// Waking gives the normal form, restarts the fight clock from now and rests
				// briefly before the first move; no plan step follows.
				setForm(NORMAL);
				fightTicks = 0;
				wakeLeap = false;
				this.m_20242_(false);
				rest(8);
				return;
			}
			case MOUTHFUL -> {
				// A mouthful always leads straight into the spit, with no plan step in between.
				start(SPIT, TICKS[SPIT]);
				return;
			}
			case SPIT -> {
				// Spitting ends the combo; gulp had already emptied the plan.
				release(false);
				breather();
				return;
			}
			case GRAB -> {
				// Goes straight to the next step; grabTick already settled him when he landed at
				// tick 8.
				next(target);
				return;
			}
			case PETRIFY -> {
				// Stone time, cracks and the ever-stone flag are set here, then the plan continues
				// with the two hop-pushes.
				stoneLeft = LangBawBawConfig.stoneTicks();
				cracks = 0;
				everStone = true;
			}
			case SHED -> {
				setForm(NORMAL);
				// The cooldown before petrifying again starts now; readyToPetrify needs it back at
				// 0.
				stoneCooldown = LangBawBawConfig.stoneAgainTicks();
				cracks = 0;
				plan.clear();
				// A broken shell makes him stagger. The end of STAGGER then runs next on an empty
				// plan, which gives the breather.
				if (broken) {
					broken = false;
					start(STAGGER, TICKS[STAGGER]);
				} else breather();
				return;
			}
			case LEAP, POUNCE, FIST_AIR, SLAM_AIR, CLAP_AIR -> {
				// Snaps to the arc's last point, stops all motion and applies the landing hit of
				// that airborne action.
				followArc(arcTicks() - 1);
				this.m_20242_(false);
				m_20256_(Vec3.f_82478_);
				land(level, action);
			}
			default -> { }
		}
		// Shared ending for the cases that fall through: m_20242_ with false, then the next step.
		this.m_20242_(false);
		next(target);
	}

	private void wakeTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t == WAKE_LEAP) {
			// The wake leap happens only if the target is over 3.5 blocks away at tick 5.
			wakeLeap = target != null && gapTo(target) > 3.5;
			if (wakeLeap) {
				faceFoe(target);
				// The arc lasts 14 ticks, from tick 5 to the landing at 19.
				beginLeap(target, 2.8, 3.0, 14.0, WAKE_LAND - WAKE_LEAP);
				m_5496_(SoundEvents.f_215695_, 2.5F, 0.4F);
				dustBurst(level, m_20182_(), 1.2);
			}
		}
		// Without a leap he stands and turns, faster before tick 5 than after.
		if (wakeLeap && t >= WAKE_LEAP && t < WAKE_LAND) followArc(t - WAKE_LEAP);
		else {
			still();
			track(target, t < WAKE_LEAP ? 15.0F : 10.0F);
		}
		if (t == WAKE_LAND) {
			if (wakeLeap) {
				wakeLeap = false;
				this.m_20242_(false);
				m_20256_(Vec3.f_82478_);
			}
			m_5496_(SoundEvents.f_12037_, 2.5F, 0.5F);
			dustBurst(level, m_20182_(), 1.8);
			groundCrack(level, m_20182_(), 1.6);
		}
		// Tick 2 (WAKE_LAND - 17) gives the first rumble.
		if (t == WAKE_LAND - 17) m_5496_(SoundEvents.f_12442_, 2.0F, 0.5F);
		// Stone chips fall every third tick between the landing and the roar: ticks 21, 24, 27 and
		// 30.
		if (t > WAKE_LAND && t < WAKE_ROAR && t % 3 == 0) {
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_50546_.m_49966_()),
					m_20185_(), m_20186_() + 1.5, m_20189_(), 8, 0.9, 0.8, 0.9, 0.05);
		}
		if (t == WAKE_ROAR) {
			m_5496_(SoundEvents.f_12363_, 2.5F, 0.6F);
			m_5496_(SoundEvents.f_215690_, 3.0F, 0.35F);
		}
		if (t == WAKE_BURST) {
			// The shell flies off.
			shellBurst(level);
			// The burst also hits foes within 3 blocks of him.
			strikeAround(m_20182_(), 3.0, 0.5F, 1.2, 0.35);
		}
	}

	/** The shell breaking off him in a burst of stone, followed by embers. */
	private void shellBurst(ServerLevel level) {
		m_5496_(SoundEvents.f_11913_, 2.2F, 0.6F);
		m_5496_(SoundEvents.f_12442_, 3.0F, 0.5F);
		Vec3 mid = m_20182_().m_82520_(0, 1.3, 0);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
				mid.f_82479_, mid.f_82480_, mid.f_82481_, 90, 1.0, 0.8, 1.0, 0.35);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
				mid.f_82479_, mid.f_82480_, mid.f_82481_, 50, 1.0, 0.8, 1.0, 0.3);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50546_.m_49966_()),
				mid.f_82479_, mid.f_82480_ - 0.4, mid.f_82481_, 80, 1.8, 0.7, 1.8, 0.2);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_50546_.m_49966_()),
				mid.f_82479_, mid.f_82480_ + 0.4, mid.f_82481_, 70, 2.2, 1.2, 2.2, 0.0);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_152537_.m_49966_()),
				mid.f_82479_, mid.f_82480_, mid.f_82481_, 50, 2.0, 1.0, 2.0, 0.0);
		level.m_8767_(ParticleTypes.f_123777_, mid.f_82479_, mid.f_82480_ - 0.5, mid.f_82481_,
				6, 1.4, 0.4, 1.4, 0.01);
		groundCrack(level, m_20182_(), 2.0);
		// Starts 50 ticks of embers, played by emberTick.
		embers = 50;
	}

	@Override
	protected void dustBurst(ServerLevel level, Vec3 at, double size) {
		// Stone: chunks and falling dust.
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_50546_.m_49966_()),
				at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, (int) (18 * size),
				size * 0.6, 0.3 * size, size * 0.6, 0.0);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50546_.m_49966_()),
				at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (14 * size),
				size * 0.5, 0.2 * size, size * 0.5, 0.15);
		// At size 1.2 the two chunk bursts above give 21 and 16 particles, this one max(1, 1) = 1
		// particle, and the crack below is 0.72.
		level.m_8767_(ParticleTypes.f_123777_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
				Math.max(1, (int) size), size * 0.4, 0.1, size * 0.4, 0.005);
		groundCrack(level, at, size * 0.6);
	}

	/** Dying embers, after the shell breaks. */
	private void emberTick(ServerLevel level) {
		// The count runs from 49 down to 0: three embers on each even value (25 times) and a
		// larger puff on each multiple of 7 (8 times).
		if (embers <= 0) return;
		embers--;
		if (embers % 2 == 0) {
			for (int i = 0; i < 3; i++) {
				Vec3 at = m_20182_().m_82520_((f_19796_.m_188500_() - 0.5) * m_20205_() * 0.9,
						0.3 + f_19796_.m_188500_() * m_20206_() * 0.8,
						(f_19796_.m_188500_() - 0.5) * m_20205_() * 0.9);
				level.m_8767_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_, at.f_82481_,
						1, 0.05, 0.05, 0.05, 0.005);
			}
		}
		if (embers % 7 == 0) {
			level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 1.2, m_20189_(),
					2, 0.7, 0.5, 0.7, 0.0);
		}
	}

	// ---------------------------------------------------------------- moves

	/**
	 * The tongue sweep and the tongue flick, which are one movement at two
	 * sizes.
	 *
	 * Hits are checked along the tongue, at three poses between last tick's
	 * and this one.
	 */
	private void sweepTick(ServerLevel level, @Nullable LivingEntity target, int action, int t) {
		still();
		// Aims until tick 11; after that the lash direction is fixed by the body yaw.
		if (t < SWEEP_OUT - 4) track(target, 6.0F);
		// Warning growl at tick 3.
		if (t == SWEEP_OUT - 13) m_5496_(SoundEvents.f_215690_, 2.5F, 0.45F);

		int[][] sweeps = action == TONGUE_SWEEP ? SWEEPS : FLICK;
		for (int[] sweep : sweeps) {
			if (t == sweep[0]) {
				// Each lash clears struck, so a foe can be hit by every lash but only once per
				// lash.
				struck.clear();
				m_5496_(SoundEvents.f_215697_, 3.0F, 0.4F);
				m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
			}
		}
		int sweep = sweepAt(action, t);
		float[] now = tongue(action, t), before;
		// Hits only count inside a lash, not while extending, waiting between lashes or
		// retracting.
		if (now == null || sweep < 0) return;

		Vec3 mouth = mouth();
		// The previous tick's pose lets the samples below cover the arc swept since then, so a
		// fast lash cannot skip past a foe.
		before = tongue(action, t - 1);
		Vec3 tip = tongueTip(mouth, now);
		groundCrack(level, new Vec3(tip.f_82479_, m_20186_(), tip.f_82481_), 0.4);

		float damage = (float) m_21133_(Attributes.f_22281_) * 0.8F;
		// Samples at a third, two thirds and the full way from the previous pose to this one; each
		// one checks the straight line from the mouth to that tip.
		for (int i = 1; i <= 3; i++) {
			float f = i / 3.0F;
			float[] mid = before == null ? now : new float[]{
					Mth.m_14179_(f, before[0], now[0]),
					Mth.m_14179_(f, before[1], now[1]),
					Mth.m_14179_(f, before[2], now[2])
			};
			Vec3 point = tongueTip(mouth, mid);
			for (LivingEntity victim : level.m_6443_(LivingEntity.class,
					new AABB(mouth, point).m_82400_(2.0), this::isFoe)) {
				AABB box = victim.m_20191_().m_82400_(0.6);
				// A foe counts if the line crosses its box grown by 0.6, or if the tip or the
				// mouth lies inside that box.
				boolean crossed = box.m_82371_(mouth, point).isPresent() || box.m_82390_(point) || box.m_82390_(mouth);
				if (!crossed || !struck.add(victim.m_20148_())) continue;
				// The push side follows the direction the yaw is moving: a falling yaw pushes
				// along the side vector (fwd.z, 0, -fwd.x), and a rising yaw pushes the other way.
				// On a lash's first tick the yaw has not moved yet, so dir is 0 and the push goes
				// the same way as for a rising yaw.
				float dir = before == null ? 1.0F : Math.signum(now[0] - before[0]);
				Vec3 fwd = facing();
				Vec3 left = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
				hurtFoe(victim, damage, dir < 0 ? left : left.m_82548_(), 0.9, 0.25);
			}
		}
	}

	private void stabTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		// Stops aiming at tick 12, two ticks before the tongue leaves.
		if (t < STAB_SHOOT - 2) track(target, 10.0F);
		if (t == STAB_SHOOT - 12) m_5496_(SoundEvents.f_215690_, 2.5F, 0.5F);
		if (t == STAB_SHOOT) {
			struck.clear();
			m_5496_(SoundEvents.f_215697_, 3.0F, 0.35F);
		}

		float[] now = tongue(TONGUE_STAB, t);
		// Hits only from the shot to the end of the hold at tick 20; struck, cleared at tick 14,
		// allows one hit per foe.
		if (now == null || t > STAB_HOLD) return;

		Vec3 mouth = mouth();
		Vec3 tip = tongueTip(mouth, now);
		float damage = (float) m_21133_(Attributes.f_22281_) * 1.0F;
		for (LivingEntity victim : level.m_6443_(LivingEntity.class,
				new AABB(mouth, tip).m_82400_(1.0), this::isFoe)) {
			AABB box = victim.m_20191_().m_82400_(0.5);
			// The straight line from the mouth to the tip must cross the foe's box grown by 0.5,
			// or the tip must lie inside that box.
			if (!box.m_82371_(mouth, tip).isPresent() && !box.m_82390_(tip)) continue;
			if (struck.add(victim.m_20148_())) {
				hurtFoe(victim, damage, victim.m_20182_().m_82546_(m_20182_()), 1.2, 0.3);
			}
		}
	}

	private void grabTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		// First a 2.5-block hop back, 1.0 high, lasting 8 ticks.
		if (t == 0) {
			faceFoe(target);
			// Hop back before the tongue shoots.
			Vec3 back = facing().m_82548_();
			Vec3 to = openTowards(m_20182_().m_82520_(0, 1, 0),
					m_20182_().m_82549_(back.m_82490_(2.5)).m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
			beginArc(to, 1.0, 8);
			m_5496_(SoundEvents.f_215695_, 2.0F, 0.55F);
		}
		// No tongue during the hop.
		if (t < 8) {
			followArc(t);
			return;
		}
		// Landing from the hop at tick 8.
		if (t == 8) {
			m_20242_(false);
			m_20256_(Vec3.f_82478_);
		}
		still();
		if (t < GRAB_SHOOT - 2) track(target, 12.0F);
		if (t == GRAB_SHOOT) {
			struck.clear();
			m_5496_(SoundEvents.f_215697_, 3.0F, 0.35F);
			m_5496_(SoundEvents.f_12317_, 1.5F, 0.5F);
		}
		// A sound as the tongue comes back, at tick 28.
		if (t == GRAB_BACK + 1) m_5496_(SoundEvents.f_215690_, 2.0F, 0.6F);

		float[] now = tongue(GRAB, t);
		// Catches are checked from the shot to GRAB_OUT + 3, tick 21.
		if (now == null || t > GRAB_OUT + 3) return;

		Vec3 mouth = mouth();
		Vec3 tip = tongueTip(mouth, now);

		// Everything in reach, nearest to the mouth first.
		List<LivingEntity> caught = new ArrayList<>(level.m_6443_(LivingEntity.class,
				new AABB(mouth, tip).m_82400_(1.0), this::isFoe));
		// Sorted by squared distance to the mouth, so the nearest body on the line is the one
		// swallowed.
		caught.sort(Comparator.comparingDouble(victim -> victim.m_20238_(mouth)));

		for (LivingEntity victim : caught) {
			AABB box = victim.m_20191_().m_82400_(0.5);
			if (!box.m_82371_(mouth, tip).isPresent() && !box.m_82390_(tip)) continue;

			// Only one body is held: once swallowed is set, later foes are struck instead, as are
			// foes too big or grab-immune.
			if (swallowed == null && canSwallow(victim) && !FormLogic.grabImmune(victim)) {
				// The catch distance, at least 1, is measured from the mouth to the middle of the
				// body; it sets how far the tongue reels in.
				gulp(level, victim, (float) Math.max(1.0,
						victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0).m_82554_(mouth)));
				return;
			}
			// Whoever cannot be swallowed is struck instead.
			if (struck.add(victim.m_20148_())) {
				hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.9F,
						victim.m_20182_().m_82546_(m_20182_()), 0.8, 0.2);
			}
		}
	}

	private boolean canSwallow(LivingEntity victim) {
		// A body can be swallowed only if it is at most 2.2 by m_20206_ and 1.0 by m_20205_, and
		// both m_20159_ and m_20160_ are false.
		return victim.m_20206_() <= 2.2F && victim.m_20205_() <= 1.0F && !victim.m_20159_() && !victim.m_20160_();
	}

	private void gulp(ServerLevel level, LivingEntity victim, float distance) {
		swallowed = victim;
		caughtFrom = victim.m_20182_();
		this.f_19804_.m_135381_(DATA_CAUGHT_AT, distance);

		// The grab's remaining steps are dropped; the mouthful and the spit follow on their own.
		plan.clear();
		start(MOUTHFUL, TICKS[MOUTHFUL]);
		m_5496_(SoundEvents.f_215692_, 3.0F, 0.4F);

		// Blind and hidden while held.
		int held = TICKS[MOUTHFUL] + SPIT_AT + 6;
		// Both effects cover the hold: 46 mouthful ticks, 7 spit ticks and 6 more make 59, with
		// the first effect 10 ticks longer at 69.
		victim.m_147207_(new MobEffectInstance(MobEffects.f_19610_, held + 10, 0, false, false), this);
		victim.m_147207_(new MobEffectInstance(MobEffects.f_19609_, held, 0, false, false), this);
		if (victim instanceof ServerPlayer player) {
			player.m_5661_(Component.m_237115_("message.wukong.lang_baw_baw.swallowed")
					.m_130940_(ChatFormatting.GOLD), true);
		}
	}

	/** Where a held body sits, just inside the mouth. */
	private Vec3 heldAt(LivingEntity victim) {
		// The height inside the mouth depends on the body: one whose m_20206_ is 1.8 sits at 2.25
		// - 0.9 - 0.2 = 1.15.
		return bodyPoint(0, MOUTH_UP - victim.m_20206_() * 0.5 - 0.2, 1.5);
	}

	/** Put a caught body at a point, stopped; players are teleported. */
	private void place(LivingEntity victim, Vec3 at) {
		// Velocity and f_19789_ are reset before every move.
		victim.m_20256_(Vec3.f_82478_);
		victim.f_19789_ = 0.0F;
		if (victim instanceof ServerPlayer player) {
			player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
		} else {
			victim.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
		}
	}

	private void mouthfulTick(ServerLevel level, int t) {
		still();
		LivingEntity victim = swallowed;
		// A body that has died, been removed or changed level ends the hold at once, with a
		// breather.
		if (victim == null || !victim.m_6084_() || victim.m_213877_() || victim.m_9236_() != level) {
			release(false);
			breather();
			return;
		}
		// Pulled in over the first few ticks, then held.
		place(victim, t < PULL_TICKS ? caughtFrom.m_165921_(heldAt(victim),
				smooth((t + 1) / (float) PULL_TICKS)) : heldAt(victim));

		// Chews fall at ticks 14, 26 and 38.
		for (int chew : CHEWS) {
			if (t == chew) {
				// f_19802_ is zeroed so each chew lands, at 0.35 times attack damage with no push
				// or lift.
				victim.f_19802_ = 0;
				hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.35F, facing(),
						0.0, 0.0);
				// The body is placed back in the mouth after each chew.
				place(victim, heldAt(victim));
				m_5496_(SoundEvents.f_11912_, 3.0F, 0.45F);
			}
		}
	}

	private void spitTick(ServerLevel level, int t) {
		still();
		LivingEntity victim = swallowed;
		// Held in the mouth up to tick 7, then spat.
		if (victim != null && t < SPIT_AT) place(victim, heldAt(victim));
		if (t == SPIT_AT) release(true);
	}

	/** Let go of a held body; spat out, it is hurt and thrown forward. */
	private void release(boolean spat) {
		LivingEntity victim = swallowed;
		// The field and the synced distance are cleared before any check, so even a removed body
		// leaves nothing held.
		swallowed = null;
		this.f_19804_.m_135381_(DATA_CAUGHT_AT, 0.0F);
		if (victim == null || victim.m_213877_()) return;

		// The limits match gulp, 69 and 59 ticks; an instance lasting longer than that came from
		// elsewhere and stays.
		clearOurs(victim, MobEffects.f_19610_, TICKS[MOUTHFUL] + SPIT_AT + 16);
		clearOurs(victim, MobEffects.f_19609_, TICKS[MOUTHFUL] + SPIT_AT + 6);

		// A dead body stays where it is; only a living one is moved out.
		if (!victim.m_6084_()) return;
		// Out in front of the mouth.
		Vec3 out = bodyPoint(0, Math.max(0.2, MOUTH_UP - victim.m_20206_() - 0.4), MOUTH_FORWARD + 0.6);
		// Placed 3.0 in front, at MOUTH_UP less its m_20206_ and 0.4 but no lower than 0.2: a body
		// 1.8 high goes to 0.2.
		place(victim, out);

		if (spat && m_9236_() instanceof ServerLevel level) {
			Vec3 ahead = facing();
			// The spit hits at 0.6 times attack damage, zeroing f_19802_ first so it lands, then
			// throws the body 0.65 forward and 0.4 up.
			victim.f_19802_ = 0;
			hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.6F, ahead, 0.0, 0.0);
			victim.m_20334_(ahead.f_82479_ * 0.65, 0.4, ahead.f_82481_ * 0.65);
			victim.f_19864_ = true;
			m_5496_(SoundEvents.f_215697_, 2.5F, 0.4F);
			Vec3 m = mouth();
			level.m_8767_(ParticleTypes.f_123769_, m.f_82479_, m.f_82480_, m.f_82481_,
					30, 0.4, 0.3, 0.4, 0.2);
		}
	}

	/** Only remove an effect short enough to be the one he gave. */
	private static void clearOurs(LivingEntity victim, MobEffect effect, int longest) {
		MobEffectInstance instance = victim.m_21124_(effect);
		// A missing effect is left alone, and one with more ticks left than longest is kept.
		if (instance != null && instance.m_19557_() <= longest) victim.m_21195_(effect);
	}

	@Nullable
	public LivingEntity swallowed() {
		return swallowed;
	}

	private void swipeTick(ServerLevel level, @Nullable LivingEntity target, boolean right,
			int at, int t, boolean hop) {
		// The hop variant leaps 2.5 blocks forward from tick 2 and lands on the strike tick.
		if (hop && t == 2) {
			faceFoe(target);
			Vec3 to = openTowards(m_20182_().m_82520_(0, 1, 0),
					m_20182_().m_82549_(facing().m_82490_(2.5)).m_82520_(0, 1, 0))
					.m_82492_(0, 1, 0);
			// An arc of 8 ticks: the strike tick of 10 less the 2 it starts at.
			beginArc(to, 1.2, at - 2);
			m_5496_(SoundEvents.f_215695_, 2.0F, 0.6F);
		}
		if (hop && t >= 2 && t < at) followArc(t - 2);
		else {
			// The landing and the blow fall on the same tick.
			if (hop && t == at) {
				this.m_20242_(false);
				m_20256_(Vec3.f_82478_);
			}
			still();
		}
		// No tracking just before the blow.
		if (!hop && t < at - 3) track(target, 8.0F);
		if (t == 1) m_5496_(SoundEvents.f_215690_, 2.0F, 0.55F);
		if (t == at - 2) m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
		if (t != at) return;

		Vec3 f = facing();
		Vec3 toLeft = new Vec3(f.f_82481_, 0, -f.f_82479_);
		// A right swipe throws toward the side vector (f.z, 0, -f.x) and a left swipe the other
		// way; both add half the facing.
		Vec3 throwTo = right ? toLeft : toLeft.m_82548_();
		float damage = (float) m_21133_(Attributes.f_22281_) * 0.9F;

		// One front arc: within reach, height and 75 degrees of his facing.
		for (LivingEntity victim : level.m_6443_(LivingEntity.class,
				this.m_20191_().m_82377_(5.0, 2.0, 5.0), this::isFoe)) {
			Vec3 to = victim.m_20182_().m_82546_(m_20182_());
			Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
			// Reach is 4.2 from his centre to the near edge of the foe.
			if (flat.m_82553_() - victim.m_20205_() * 0.5 > 4.2) continue;
			// Height window: up to half a block above his m_20206_, down to 2 below his feet.
			if (to.f_82480_ > m_20206_() + 0.5 || to.f_82480_ < -2.0) continue;
			// Foes within about 0.71 horizontally skip the angle test; the rest must be within 75
			// degrees of his facing.
			if (flat.m_82556_() > 0.5 && Math.toDegrees(Math.acos(Mth.m_14008_(
					f.m_82526_(flat.m_82541_()), -1.0, 1.0))) > 75.0) continue;
			// Each foe in the arc is hit once, at 0.9 times attack damage.
			hurtFoe(victim, damage, throwTo.m_82549_(f.m_82490_(0.5)), 1.0, 0.25);
		}
		m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);

		// Stone hands grind as well.
		if (isStone()) m_5496_(SoundEvents.f_12446_, 2.0F, 0.6F);

		// The crack is 2.2 ahead and 1.4 to the side of the swinging hand.
		groundCrack(level, bodyPoint(right ? -1.4 : 1.4, 0, 2.2), 0.6);
	}

	/** The landing hit for each airborne action. */
	private void land(ServerLevel level, int air) {
		switch (air) {
			// Each airborne step has its own landing; LEAP uses the plain hop landing at size 1.
			case LEAP -> landed(level, 1.0);

			case POUNCE -> {
				m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
				// The pounce hits within 3 of a point 0.8 ahead.
				strikeAround(m_20182_().m_82549_(facing().m_82490_(0.8)),
						3.0, 1.1F, 1.0, 0.35);
				dustBurst(level, m_20182_(), 2.0);
			}

			case FIST_AIR -> {
				m_5496_(SoundEvents.f_11913_, 1.6F, 0.7F);
				m_5496_(SoundEvents.f_12037_, 3.0F, 0.45F);
				Vec3 at = bodyPoint(0, 0, 1.8);
				// The fist hits within 3.2 of a point 1.8 ahead, the strongest landing at 1.3.
				strikeAround(at, 3.2, 1.3F, 1.2, 0.45);
				dustBurst(level, at, 2.4);
				// A shock ring out over the fists.
				DivineLightEntity.ring(level,
						at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0),
						3.0, ROAR_COLOR, 0.25F, 7);
			}

			case SLAM_AIR -> {
				m_5496_(SoundEvents.f_12037_, 3.0F, 0.55F);
				m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
				Vec3 at = bodyPoint(0, 0, 2.4);
				strikeAround(at, 2.6, 1.2F, 1.0, 0.35);
				dustBurst(level, at, 1.8);

				// Stone: a ring of seven spikes round him, and four tossed boulders.
				if (isStone()) {
					m_5496_(SoundEvents.f_12442_, 3.0F, 0.5F);
					this.rockStruck = new HashSet<>();
					for (int i = 0; i < 7; i++) {
						// Seven spikes, evenly spaced at 2 pi / 7 apart and each nudged by up to
						// 0.4 radians, at radius 2.8.
						double a = i * (float) Math.PI * 2.0F / 7 + f_19796_.m_188500_() * 0.4;
						Vec3 spot = this.m_20182_().m_82520_(Math.cos(a) * 2.8, 0, Math.sin(a) * 2.8);
						// A wait of 2 to 4 and a float of 1.4 to 2.2 for each spike, all sharing
						// this volley's rockStruck.
						LangBawBawRockEntity.spike(level, this, spot,
								2 + f_19796_.m_188503_(3),
								1.40F + f_19796_.m_188501_() * 0.8F,
								this.rockStruck);
					}
					for (int i = 0; i < 4; i++) {
						// Boulders start 1.5 out and half a block up, and go to points 3 to 6
						// blocks out in random directions, with waits of 12 to 17.
						Vec3 from = this.m_20182_().m_82549_(randomFlat().m_82490_(1.5))
								.m_82520_(0, 0.5, 0);
						Vec3 to = this.m_20182_().m_82549_(randomFlat()
								.m_82490_(3.0 + f_19796_.m_188500_() * 3.0));
						LangBawBawBoulderEntity
								.toss(level, this, from, to, 12 + f_19796_.m_188503_(6), 0.6F);
					}
				}
			}

			case CLAP_AIR -> {
				m_5496_(SoundEvents.f_12037_, 2.5F, 0.6F);
				m_5496_(SoundEvents.f_11668_, 1.0F, 0.6F);
				// The clap: a front cone.
				strike(3.6, 55.0, 1.1F, 1.0, 0.4);
				// A single particle at clap height, 2.4 ahead.
				Vec3 at = bodyPoint(0, 1.2, 2.4);
				level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_,
						1, 0, 0, 0, 0);
				dustBurst(level, m_20182_(), 1.6);
			}

			default -> { }
		}
	}

	/** Stop, hit around and throw up dust on landing from a hop. */
	private void landed(ServerLevel level, double size) {
		this.m_20242_(false);
		m_20256_(Vec3.f_82478_);
		m_5496_(SoundEvents.f_12037_, 2.5F, 0.6F);
		// Hits within 2.4 of him at 0.8 times attack; size only scales the dust.
		strikeAround(m_20182_(), 2.4, 0.8F, 0.8, 0.25);
		dustBurst(level, m_20182_(), 1.4 * size);
	}

	private void roarTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		// Aims until tick 9, growls at tick 3 and roars at tick 14.
		if (t < ROAR_AT - 4) track(target, 8.0F);
		if (t == ROAR_AT - 11) m_5496_(SoundEvents.f_215690_, 3.0F, 0.4F);
		if (t == ROAR_AT) {
			m_5496_(SoundEvents.f_12363_, 3.0F, 0.75F);
			m_5496_(SoundEvents.f_215693_, 3.0F, 0.35F);
			// The same roar tick runs either the stone array or the stunning roar, chosen by
			// arrayRoar.
			if (arrayRoar) stoneArray(level, target);
			else stunningRoar(level);
		}

		// Rings from the throat and the ground, one every four ticks.
		if (t >= ROAR_AT && t <= ROAR_AT + 12 && (t - ROAR_AT) % 4 == 0) {
			Vec3 throat = bodyPoint(0, 2.0, 1.8);
			// Throat rings grow 0.4 per tick and ground rings 0.5: at ticks 14, 18, 22 and 26 they
			// measure 1.2, 2.8, 4.4, 6.0 and 2, 4, 6, 8.
			double r = 1.2 + (t - ROAR_AT) * 0.4;
			DivineLightEntity.ring(level, throat, facing(),
					r, ROAR_COLOR, 0.18F, 8);
			DivineLightEntity.ring(level,
					m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 2.0 + (t - ROAR_AT) * 0.5,
					ROAR_COLOR, 0.20F, 7);
			level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(),
					24, 3.0, 0.1, 3.0, 0.08);
		}
	}

	/** Hurts foes near him and, if configured, slows and weakens them. */
	private void stunningRoar(ServerLevel level) {
		tellNearby("message.wukong.lang_baw_baw.roar", ChatFormatting.GOLD);
		int ticks = LangBawBawConfig.roarStunTicks();
		float damage = (float) m_21133_(Attributes.f_22281_) * 0.4F;
		for (LivingEntity victim : level.m_6443_(LivingEntity.class,
				this.m_20191_().m_82377_(7.0, 3.0, 7.0), this::isFoe)) {
			// The query box is square; this check keeps only foes within 7 plus their m_20205_.
			if (victim.m_20270_(this) > 7.0 + victim.m_20205_()) continue;
			hurtFoe(victim, damage, victim.m_20182_().m_82546_(m_20182_()), 0.6, 0.1);

			// A stun length of 0 from the config keeps the damage but adds no effects or
			// particles.
			if (ticks > 0) {
				victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6), this);
				victim.m_147207_(new MobEffectInstance(MobEffects.f_19599_, ticks, 2), this);
				victim.m_147207_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1), this);
				level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20188_() + 0.4,
						victim.m_20189_(), 12, 0.3, 0.2, 0.3, 0.1);
			}
		}
	}

	/** The roar in stone: a ring of spikes around him instead of the stun. */
	private void stoneArray(ServerLevel level, @Nullable LivingEntity target) {
		tellNearby("message.wukong.lang_baw_baw.stone_array", ChatFormatting.GOLD);
		this.rockStruck = new HashSet<>();
		// Twelve spikes 30 degrees apart, each nudged by up to 0.25 radians, at 3.2 to 6.6 blocks,
		// with waits of 6 to 13.
		int count = 12;
		for (int i = 0; i < count; i++) {
			double a = i * (float) Math.PI * 2.0F / count + f_19796_.m_188500_() * 0.25;
			double r = 3.2 + f_19796_.m_188500_() * 3.4;
			Vec3 spot = this.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
			LangBawBawRockEntity.spike(level, this, spot,
					6 + f_19796_.m_188503_(8), 3.0F + f_19796_.m_188501_() * 1.5F,
					this.rockStruck);
		}
		// A pair aimed where the foe stands and where it is heading.
		if (target != null) {
			// One spike under the foe with a wait of 10, and one with a wait of 13 where its
			// current motion times 8 would carry it, give or take 1.2.
			LangBawBawRockEntity.spike(level, this,
					target.m_20182_(), 10, 3.4F, this.rockStruck);
			LangBawBawRockEntity.spike(level, this,
					target.m_20182_().m_82549_(target.m_20184_().m_82490_(8.0))
							.m_82549_(randomFlat().m_82490_(1.2)),
					13, 3.0F, this.rockStruck);
		}
	}

	// ---------------------------------------------------------------- new moves

	private void bumpTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		// Wind-up on ticks 0 to 11, aiming at the foe.
		if (t < BUMP_FROM) {
			still();
			track(target, 8.0F);
			if (t == 2) m_5496_(SoundEvents.f_215690_, 2.5F, 0.4F);
			if (t == BUMP_FROM - 1) {
				// On the last wind-up tick the charge direction is fixed from aimDash's
				// dashDirection, and he is turned to face it.
				aimDash(target);
				chargeDirection = dashDirection;
				faceTowards(m_20182_().m_82549_(chargeDirection));
			}
			return;
		}
		if (t < BUMP_UNTIL) {
			// Belly down and ploughing forward.
			double speed = 0.55;
			// Ticks 12 to 23 move him 0.55 a tick horizontally along the fixed direction, keeping
			// his vertical motion.
			m_20334_(chargeDirection.f_82479_ * speed, m_20184_().f_82480_,
					chargeDirection.f_82481_ * speed);
			this.f_19812_ = true;
			if (t == BUMP_FROM) m_5496_(SoundEvents.f_12361_, 2.5F, 0.5F);

			// Hits a box centred 1.6 ahead, reaching 1.8 to each side and 1.6 up and down, at 1.1
			// times attack with a push of 1.5; a foe already in struck is skipped.
			Vec3 front = m_20182_().m_82549_(chargeDirection.m_82490_(1.6));
			for (LivingEntity victim : level.m_6443_(LivingEntity.class,
					new AABB(front, front).m_82377_(1.8, 1.6, 1.8), this::isFoe)) {
				if (!struck.add(victim.m_20148_())) continue;
				hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 1.1F,
						chargeDirection, 1.5, 0.4);
				m_5496_(SoundEvents.f_12314_, 2.0F, 0.5F);
			}
			if (t % 2 == 0) groundCrack(level, m_20182_(), 0.8);

			// Hitting a wall cuts the charge short.
			if (this.f_19862_ && t > BUMP_FROM + 2) actionTicks = Math.min(actionTicks, 6);
			return;
		}
		// After the charge the slide is multiplied by 0.6 a tick: 0.55 becomes 0.33, then about
		// 0.2.
		m_20256_(m_20184_().m_82542_(0.6, 1, 0.6));
	}

	private void kickTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();

		// Turn his back to the foe.
		if (t < 8 && target != null) {
			Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
			if (away.m_82556_() > 1.0e-4) {
				// The yaw facing away from the foe, in the same atan2-minus-90 form as yawTo.
				float want = (float) (Mth.m_14136_(away.f_82481_, away.f_82479_) * (180.0 / Math.PI)) - 90.0F;
				// Turned at most 30 degrees a tick, over ticks 0 to 7.
				float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -30.0F, 30.0F);
				this.m_146922_(yaw);
				this.f_20883_ = yaw;
				this.f_20885_ = yaw;
			}
		}

		if (t == 4) m_5496_(SoundEvents.f_215690_, 2.5F, 0.5F);

		// Kicks fall at ticks 12 and 24.
		for (int kick : KICKS) if (t == kick) kick(level, target);
	}

	private void kick(ServerLevel level, @Nullable LivingEntity target) {
		// Cleared for each kick, so both kicks can hit the same foe.
		struck.clear();
		Vec3 back = facing().m_82548_();
		m_5496_(SoundEvents.f_12314_, 2.5F, 0.5F);
		m_5496_(SoundEvents.f_12037_, 1.5F, 0.7F);

		// Everything behind him within reach is kicked away from him.
		float damage = (float) m_21133_(Attributes.f_22281_) * 1.0F;
		for (LivingEntity victim : level.m_6443_(LivingEntity.class,
				m_20191_().m_82377_(5.0, 2.0, 5.0), this::isFoe)) {
			Vec3 to = victim.m_20182_().m_82546_(m_20182_());
			Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
			// Reach is 4.0 from his centre to the near edge of the foe.
			if (flat.m_82553_() - victim.m_20205_() * 0.5 > 4.0) continue;
			// A foe exactly on his centre has no direction and is skipped.
			if (flat.m_82556_() < 1.0e-4) continue;
			// Only foes within 80 degrees of straight behind are hit; the push goes along the flat
			// offset, away from him.
			if (Math.toDegrees(Math.acos(Mth.m_14008_(back.m_82526_(flat.m_82541_()),
					-1.0, 1.0))) > 80.0) continue;
			hurtFoe(victim, damage, flat, 1.4, 0.35);
		}

		Vec3 heel = m_20182_().m_82549_(back.m_82490_(2.2));
		dustBurst(level, heel, 1.2);

		// Stone: the kick also throws boulders at the foe.
		if (isStone()) {
			m_5496_(SoundEvents.f_12442_, 2.5F, 0.5F);
			// With no target the boulders aim 8 blocks behind him.
			Vec3 aim = target != null ? target.m_20182_()
					: m_20182_().m_82549_(back.m_82490_(8.0));
			// One boulder goes straight at the aim point (wait 12, float 1.6), then three more
			// land 2 to 4 blocks off it (waits 10 to 15, float 0.6).
			LangBawBawBoulderEntity.toss(level, this,
					heel.m_82520_(0, 0.6, 0), aim, 12, 1.6F);
			for (int i = 0; i < 3; i++) {
				LangBawBawBoulderEntity.toss(level, this,
						heel.m_82549_(randomFlat().m_82490_(0.8)).m_82520_(0, 0.5, 0),
						aim.m_82549_(randomFlat().m_82490_(2.0 + f_19796_.m_188500_() * 2.0)),
						10 + f_19796_.m_188503_(6), 0.6F);
			}
		}
	}

	private void petrifyTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		track(target, 6.0F);
		// Stone form is set on tick 0, so isStone is true for the whole petrify while stoneAmount
		// is still ramping the look.
		if (t == PETRIFY_FROM - 8) {
			setForm(STONE);
			tellNearby("message.wukong.lang_baw_baw.petrify", ChatFormatting.GOLD);
			m_5496_(SoundEvents.f_215690_, 3.0F, 0.35F);
		}
		// Grinding and dust while the stone spreads over him.
		if (t >= PETRIFY_FROM && t <= PETRIFY_TO && t % 3 == 0) {
			// Grinding on ticks 9, 12 and so on up to 30, with the pitch rising 0.02 per tick,
			// from 0.52 to 0.94.
			m_5496_(SoundEvents.f_12447_, 2.0F, 0.5F + (t - PETRIFY_FROM) * 0.02F);
			level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(),
					10, 1.4, 0.8, 1.4, 0.02);
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
					m_20185_(), m_20186_() + 1.5, m_20189_(), 12, 1.0, 0.8, 1.0, 0.05);
		}
		// Fully stone.
		if (t == PETRIFY_TO) {
			m_5496_(SoundEvents.f_12363_, 2.5F, 0.6F);
			m_5496_(SoundEvents.f_12442_, 2.5F, 0.4F);
			dustBurst(level, m_20182_(), 2.6);
		}
	}

	private void hopPushTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		if (t == 0) {
			faceFoe(target);
			// The hop length is the gap less 0.8, kept between 0.5 and 4: a gap of 3 gives 2.2.
			double far = target == null ? 3.0 : Mth.m_14008_(gapTo(target) - 0.8, 0.5, 4.0);
			Vec3 to = openTowards(m_20182_().m_82520_(0, 1, 0),
					m_20182_().m_82549_(facing().m_82490_(far)).m_82520_(0, 1, 0))
					.m_82492_(0, 1, 0);
			// The arc runs to HOP_PUSH_AT, so the landing and the push both happen on tick 10.
			beginArc(to, 1.4, HOP_PUSH_AT);
			m_5496_(SoundEvents.f_215695_, 2.0F, 0.55F);
		}
		if (t < HOP_PUSH_AT) {
			followArc(t);
			return;
		}
		if (t == HOP_PUSH_AT) {
			this.m_20242_(false);
			m_20256_(Vec3.f_82478_);
			// On landing: a 50-degree cone with a reach of 3.5 and a push of 1.6.
			strike(3.5, 50.0, 1.0F, 1.6, 0.35);
			m_5496_(SoundEvents.f_12314_, 2.5F, 0.5F);
			m_5496_(SoundEvents.f_12446_, 2.0F, 0.6F);
			dustBurst(level, bodyPoint(0, 0, 2.4), 1.2);
		}
		still();
	}

	private void pushTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		// Aims until tick 6; the push lands on tick 9.
		if (t < PUSH_AT - 2) track(target, 10.0F);
		if (t == PUSH_AT - 7) m_5496_(SoundEvents.f_12446_, 2.0F, 0.5F);

		if (t != PUSH_AT) return;
		m_5496_(SoundEvents.f_12037_, 2.5F, 0.55F);
		m_5496_(SoundEvents.f_12442_, 2.5F, 0.5F);

		// Aimed flat at the target when there is one that is not straight above or below;
		// otherwise along his facing.
		Vec3 dir = facing();
		if (target != null) {
			Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
			if (to.m_82556_() > 1.0e-4) dir = to.m_82541_();
		}

		// A line of spikes running out toward the foe, each rising a tick after
		// the one before.
		this.rockStruck = new HashSet<>();
		// Spikes start 2.4 ahead and step 1.05 apart, so the twelfth is at 2.4 + 11 * 1.05 =
		// 13.95.
		Vec3 from = m_20182_().m_82549_(dir.m_82490_(2.4));
		for (int i = 0; i < 12; i++) {
			// Each spot drifts by up to 0.3 sideways along (dir.z, 0, -dir.x).
			Vec3 spot = from.m_82549_(dir.m_82490_(i * 1.05))
					.m_82549_(new Vec3(dir.f_82481_, 0, -dir.f_82479_)
							.m_82490_((f_19796_.m_188500_() - 0.5) * 0.6));
			// A wait of 1 + i makes the line rise outward, one tick per spike.
			LangBawBawRockEntity.spike(level, this, spot,
					1 + i, 1.60F + f_19796_.m_188501_() * 0.9F, this.rockStruck);
		}
		dustBurst(level, from, 1.2);
	}

	private void slabTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		// Aims until tick 9, cracks the ground at tick 4 and tears the slab at tick 12.
		if (t < SLAB_TEAR - 2) track(target, 8.0F);
		if (t == SLAB_TEAR - 8) {
			m_5496_(SoundEvents.f_12446_, 2.5F, 0.45F);
			groundCrack(level, bodyPoint(0, 0, 2.0), 1.4);
		}
		if (t == SLAB_TEAR) {
			m_5496_(SoundEvents.f_12442_, 3.0F, 0.4F);
			m_5496_(SoundEvents.f_144206_, 3.0F, 0.4F);
			// How far the slab goes, kept between 3 and 6.
			double far = target == null ? 4.5
					: Mth.m_14008_(target.m_20270_(this) - 1.0, 3.0, 6.0);
			// The reach is the target's distance less 1, clamped to 3 to 6, or 4.5 with no target:
			// a target 5 blocks away gives 4.
			LangBawBawRockEntity.slab(level, this,
					bodyPoint(0, 0, 2.0), m_146908_(), (float) far);
			dustBurst(level, bodyPoint(0, 0, 2.0), 1.8);
		}
	}

	private void barrageTick(ServerLevel level, @Nullable LivingEntity target, int t) {
		still();
		track(target, 6.0F);
		if (t == BARRAGE_RISE - 4) m_5496_(SoundEvents.f_215690_, 2.5F, 0.45F);

		// Eight boulders rise in an arc in front of him, one every other tick.
		int i = t - BARRAGE_RISE;
		// Only even offsets from 0 to 14 pass, that is ticks 6, 8 and so on up to 20.
		if (i < 0 || i >= BARRAGE_ROCKS * 2 || i % 2 != 0) return;
		int index = i / 2;
		// Spread around his yaw in 0.45-radian steps, centred between the middle two: index 0 sits
		// at -1.575 radians and index 7 at +1.575.
		double a = m_146908_() * 0.017453292F
				+ (index - (BARRAGE_ROCKS - 1) * 0.5) * 0.45;
		// Placed 2.6 out in his yaw frame (-sin, cos), nudged by up to 0.6.
		Vec3 spot = m_20182_().m_82520_(-Math.sin(a) * 2.6, 0, Math.cos(a) * 2.6)
				.m_82549_(randomFlat().m_82490_(0.6));
		// The wait is BARRAGE_THROW - t + index * 2 + 2, with t = 6 + 2 * index. That gives 16 for
		// index 0 at tick 6 and also 16 for index 7 at tick 20, so each boulder waits the same
		// after rising, and they follow in rising order, two ticks apart.
		LangBawBawBoulderEntity.barrage(level, this, spot, target,
				// Later boulders wait longer, so they arrive one after another.
				BARRAGE_THROW - t + index * 2 + 2,
				0.75F + f_19796_.m_188501_() * 0.5F);
		m_5496_(SoundEvents.f_12442_, 1.5F, 0.6F + f_19796_.m_188501_() * 0.2F);
	}

	private void shedTick(ServerLevel level, int t) {
		still();
		if (t == 2) m_5496_(SoundEvents.f_12446_, 2.5F, 0.5F);
		// Shell dust on ticks 0, 2, 4 and 6, before the burst at 8.
		if (t < 8 && t % 2 == 0) {
			// Shell dust while it cracks.
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
					m_20185_(), m_20186_() + 1.5, m_20189_(), 10, 1.0, 0.8, 1.0, 0.1);
		}
		if (t == SHED_AT) {
			tellNearby("message.wukong.lang_baw_baw.shed", ChatFormatting.GOLD);
			shellBurst(level);
		}
	}

	private float yawTo(Vec3 at) {
		// Yaw toward a point from atan2 of the horizontal offsets, less 90: a point due +z of him
		// gives atan2(1, 0) = 90 degrees, so yaw 0.
		return (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180.0 / Math.PI)) - 90.0F;
	}

	private void track(@Nullable LivingEntity target, float maxStep) {
		// Does nothing without a target, or when it stands straight above or below him.
		if (target == null || target.m_20182_().m_82531_(m_20185_(), target.m_20186_(), m_20189_()) < 1.0e-4) return;
		// Turns by the wrapped difference, clamped to maxStep: from yaw 170 toward -170 the
		// difference wraps to 20, and a step of 8 gives 178.
		float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(yawTo(target.m_20182_()) - m_146908_()),
				-maxStep, maxStep);
		this.m_146922_(yaw);
		this.f_20883_ = yaw;
		this.f_20885_ = yaw;
	}

	@Override
	protected void approach(LivingEntity target, double distance) {
		// Close in, within keepDistance + 1, he keeps turning toward the foe at up to 7 degrees a
		// tick.
		super.approach(target, distance);
		// Keep turning to the foe when close.
		if (distance <= keepDistance() + 1.0 && !isStatue()) track(target, 7.0F);
	}

	// ---------------------------------------------------------------- hurting

	/** Damage from his rocks, scaled from his attack damage. */
	public boolean rockHit(LivingEntity victim, float strength, Vec3 away, double push, double lift) {
		// Calls the base class hurtFoe directly, so rock hits skip the f_19802_ reset below;
		// strength scales his attack damage.
		return super.hurtFoe(victim,
				(float) m_21133_(Attributes.f_22281_) * strength, away, push, lift);
	}

	@Override
	protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
		// Let his blows land through hurt frames left by his own earlier hit.
		if (victim.f_19802_ > 10 && victim.m_21225_() != null
				&& victim.m_21225_().m_7639_() == this) {
			// Only when f_19802_ is above 10 and m_21225_ names this boss as its source entity;
			// hurt frames from another attacker are left alone.
			victim.f_19802_ = 0;
		}
		return super.hurtFoe(victim, damage, away, push, lift);
	}

	/** Immune to poison and wither. */
	@Override
	public boolean m_7301_(MobEffectInstance effect) {
		// Refuses these two effects; all others follow the base rule.
		if (effect.m_19544_() == MobEffects.f_19614_ || effect.m_19544_() == MobEffects.f_19615_) {
			return false;
		}
		return super.m_7301_(effect);
	}

	@Override
	public boolean m_142079_() {
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Sources in this tag skip the statue wake, the swallowed-body refusal and the stone
		// rules, though elemental scaling still applies to them.
		boolean bypass = source.m_269533_(DamageTypeTags.f_268738_);

		// Hitting the statue wakes him.
		if (!m_9236_().f_46443_ && isStatue()
				&& source.m_7639_() instanceof LivingEntity attacker && !bypass) {
			wake(attacker);
		}

		// The body held in his mouth cannot hurt him.
		if (swallowed != null && source.m_7639_() == swallowed && !bypass) return false;
		// Elemental damage is scaled by the config.
		if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268725_)
				|| source.m_269533_(DamageTypeTags.f_268419_)
				|| source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)
				|| source.m_276093_(DamageTypes.f_268493_)) amount *= (float) LangBawBawConfig.elements();

		// In stone, staff blows are reduced; heavy ones crack the shell.
		if (isStone() && !bypass && !isUntouchableAction(getAction())
				&& getAction() != SHED && !m_9236_().f_46443_ && isStaffBlow(source)) {
			// Only staff blows reach here, in stone and outside WAKE, PETRIFY and SHED; elemental
			// scaling has already been applied.
			boolean heavy = blowKind() == 1;
			// Heavy blows take 0.6 of their damage, so 20 becomes 12; light ones take the
			// configured fraction and show the glancing effect.
			if (heavy) amount *= 0.6F;
			else {
				amount *= (float) LangBawBawConfig.stoneDamageTaken();
				deflectEffect(source);
			}
			// The damage is applied first; a crack counts only if the blow landed and he is still
			// stone.
			boolean landed = super.m_6469_(source, amount);
			if (landed && heavy && isStone()) {
				cracks++;
				crackEffect();
				// The crack that reaches the configured count breaks the shell at once.
				if (cracks >= LangBawBawConfig.heavyBlowsToBreak()) breakArmour();
			}
			return landed;
		}

		// Blows that are not staff blows, and any hit outside stone form, take the scaled amount
		// unchanged.
		return super.m_6469_(source, amount);
	}

	/** A staff blow struck by a player in person, not morphed and not from Rock Solid. */
	private static boolean isStaffBlow(DamageSource source) {
		// The blow must be typed as the player's attack or recognised by GiantRuyiEntity.isBlow,
		// and dealt by the player in person rather than through another entity. It must also not
		// come from a morphed player or from Rock Solid.
		return (source.m_276093_(DamageTypes.f_268464_) || GiantRuyiEntity.isBlow(source))
				&& source.m_7639_() instanceof Player player
				&& source.m_7640_() == player
				&& !Morph.isMorphed(player)
				&& blowKind() != 2;
	}

	/**
	 * 1 for a heavy blow (the giant staff's impact or the pillar's vault smash),
	 * 2 for Rock Solid, 0 otherwise; found by walking the call stack.
	 */
	private static int blowKind() {
		String giant = GiantRuyiEntity.class.getName();
		String pillar = RuyiPillarEntity.class.getName();
		String rockSolid = RockSolid.class.getName();
		// Walks at most 48 frames from the caller outward, and the first frame of interest
		// decides, so the nearest caller wins when several appear.
		return java.lang.StackWalker.getInstance().walk(frames -> frames.limit(48)
				.mapToInt(frame -> {
					String type = frame.getClassName(), method = frame.getMethodName();
					// Heavy blows need both the class and the method name to match, while any
					// method of RockSolid counts as 2.
					if ((type.equals(giant) && method.equals("impact"))
							|| (type.equals(pillar) && method.equals("vaultSmash"))) return 1;
					return type.equals(rockSolid) ? 2 : 0;
				})
				.filter(kind -> kind != 0).findFirst().orElse(0));
	}

	public int cracks() {
		return cracks;
	}

	private static final int HEAVY_BLOW = 1, SPELL = 2;

	/** Sound and stone chips when a heavy blow cracks the shell. */
	private void crackEffect() {
		// The sound and particles run only on a server level.
		if (!(m_9236_() instanceof ServerLevel level)) return;
		m_5496_(SoundEvents.f_12442_, 2.5F, 0.6F);
		m_5496_(SoundEvents.f_11668_, 0.8F, 0.5F);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
				m_20185_(), m_20186_() + 1.4, m_20189_(), 30, 0.8, 0.6, 0.8, 0.2);
	}

	/** A light staff blow glancing off the shell, on the side it came from. */
	private void deflectEffect(DamageSource source) {
		if (!(m_9236_() instanceof ServerLevel level)) return;
		Vec3 at = m_20182_().m_82520_(0, 1.4, 0);
		// Toward the attacker.
		Vec3 from = source.m_7270_();
		// The chips move 1.2 toward the source position when the source has one and it is off his
		// centre.
		if (from != null) {
			Vec3 toward = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
			if (toward.m_82556_() > 1.0e-4) at = at.m_82549_(toward.m_82541_().m_82490_(1.2));
		}
		level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_,
				10, 0.2, 0.3, 0.2, 0.3);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
				at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2, 0.2, 0.2, 0.1);
		m_5496_(SoundEvents.f_11668_, 0.6F, 1.6F);
	}

	/** The armour breaks: he sheds the stone and then staggers. */
	private void breakArmour() {
		// The flag set here changes how the end of SHED continues.
		broken = true;
		plan.clear();
		this.m_20242_(false);
		// A held body is let go before shedding.
		release(false);
		tellNearby("message.wukong.lang_baw_baw.broken", ChatFormatting.GOLD);
		// SHED is started directly rather than through startMove, so startMove's idle check does
		// not hold it back.
		start(SHED, TICKS[SHED]);
	}

	@Override
	protected void cleanUp(ServerLevel level) {
		// A held body is let go before he goes.
		release(false);
		// His rocks and boulders go with him.
		AABB around = m_20191_().m_82400_(64.0);
		// Removes the rocks and boulders within 64 blocks whose ownedBy names him.
		for (LangBawBawRockEntity rock : level.m_6443_(
				LangBawBawRockEntity.class, around, r -> r.ownedBy(this))) {
			rock.m_146870_();
		}
		for (LangBawBawBoulderEntity boulder : level.m_6443_(
				LangBawBawBoulderEntity.class, around, b -> b.ownedBy(this))) {
			boulder.m_146870_();
		}
	}

	// ---------------------------------------------------------------- nbt

	@Override
	public void m_7380_(CompoundTag tag) {
		// Saves the fight clock and the stone timers, so the petrify thresholds resume where they
		// were.
		super.m_7380_(tag);
		tag.m_128405_("FightTicks", fightTicks);
		tag.m_128405_("StoneLeft", stoneLeft);
		tag.m_128405_("StoneCooldown", stoneCooldown);
		tag.m_128379_("EverStone", everStone);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Missing keys read as 0 or false, the same as for a fresh boss.
		fightTicks = tag.m_128451_("FightTicks");
		stoneLeft = tag.m_128451_("StoneLeft");
		stoneCooldown = tag.m_128451_("StoneCooldown");
		everStone = tag.m_128471_("EverStone");
		// A loaded statue keeps its boss bar hidden.
		if (getForm() == STATUE) bossEvent.m_8321_(false);
	}

	// ---------------------------------------------------------------- sounds

	@Nullable
	@Override
	protected SoundEvent m_7515_() {
		// No ambient sound while a statue.
		if (isStatue()) return null;
		return SoundEvents.f_215690_;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		// The hurt sound depends on the form.
		return isStone() ? SoundEvents.f_12446_ : SoundEvents.f_215693_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return SoundEvents.f_215691_;
	}

	@Override
	public float m_6100_() {
		return 0.4F + f_19796_.m_188501_() * 0.1F;
	}

	@Override
	protected float m_6121_() {
		return 2.5F;
	}

	@Override
	protected void m_7355_(BlockPos pos, BlockState state) {
		// The step sound depends on the form.
		m_5496_(isStone() ? SoundEvents.f_12450_ : SoundEvents.f_215696_, 1.6F, 0.45F);
	}

	@Override
	public int m_8100_() {
		return 160;
	}

	@Override
	public boolean m_6063_() {
		return false;
	}

	@Override
	public void m_8107_() {
		// On the server, a held body is let go whenever another action has replaced the mouthful
		// or the spit, so no body stays held outside them.
		super.m_8107_();
		// Let go of a held body if the mouthful was cut short.
		if (!m_9236_().f_46443_ && swallowed != null && getAction() != MOUTHFUL && getAction() != SPIT) {
			release(false);
		}
	}
}
