/*
 * Runs a two-form boss on the server, with a few client-side effects. chooseMove draws a move at
 * random from a weighted pool chosen by form, distance and health, leaving out moves still on
 * cooldown. startMove turns the move number into a timed action, whileActing plays that action's
 * script once per tick, and finishAction either rests or starts a follow-up action, so many moves
 * are chains of several action numbers. The damage override holds health at one third of the
 * maximum until beginFormation starts the chain 27→28→29→30, which switches to form 1 and opens a
 * GoldenRealmEntity tracked by realmId. Delayed lightning and eye beams wait in pending until
 * tickPending fires them, and cleanUp releases the grabbed foe, swords, talismans and realm kept
 * in fields.
 */
package com.elneren.wukong.boss.hundredeyed;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 百眼道人首领：常规形态与金身形态两套招式，血量降到三分之一时进入金身。
 */
public class HundredEyedEntity extends ChapterBossEntity {

	/**
	 * Bits OR-ed into the inherited phasesDone, one per health threshold that checkPhases handles
	 * (0.60, 0.50 and GOLD_AT). beginFormation and showForm set all three at once. The damage
	 * override tests BIT_GOLD to decide whether health is still held at the golden line.
	 */
	private static final int BIT_BURROW = 1;
	private static final int BIT_RED = 2;
	private static final int BIT_GOLD = 4;
	/**
	 * Fraction of max health where the golden form begins. With 800 max health the line sits at
	 * about 266.67. checkPhases and the damage override's clamp both use it.
	 */
	private static final float GOLD_AT = 0.33333334F;

	/**
	 * Entity event id sent at tick 34 of formationOpen. On the client, m_7822_ answers it by
	 * recording clientFlashTime and clientFlashAt instead of passing it to the parent.
	 */
	public static final byte FLASH_EVENT = 71;
	/** 雷光 / 金色常用色。 */
	public static final int THUNDER = 16056240, GOLD = 16761405;
	/**
	 * Colour handed to DivineLightEntity for the burst and orb effects in flameBlast.
	 */
	private static final int FLAME = 16747050;

	/**
	 * Particle options built once and reused. RED_GLOW marks the hand during redGrab. GOLD_DUST
	 * serves the golden effects both on the server and in clientTick.
	 */
	private static final DustParticleOptions RED_GLOW =
			new DustParticleOptions(new Vector3f(1F, 0.12F, 0.10F), 1.6F);
	private static final DustParticleOptions GOLD_DUST =
			new DustParticleOptions(new Vector3f(1F, 0.8F, 0.25F), 1.5F);

	/**
	 * Static, so all instances in one client process share it, and volatile, so a write from
	 * m_7822_ is visible to other threads. The start value lies far in the past. Because it is
	 * half of Long.MIN_VALUE, subtracting it from a current game time still fits in a long.
	 */
	public static volatile long clientFlashTime = Long.MIN_VALUE / 2;
	public static volatile Vec3 clientFlashAt = Vec3.f_82478_;

	/** 各招冷却（tick）。 */
	private final int[] cooldowns = new int[54];

	/** 强制指定的下一招（-1 为无）。 */
	private int forcedNext = -1;

	/**
	 * startMove sets this for moves 18 and 21, which both open with action 18. When action 18
	 * ends, finishAction reads it to start either action 21 for 40 ticks or action 19 for 56
	 * ticks.
	 */
	private boolean grabPlan; // true：潜行后抓取（21）/ false：尾扫（19）

	/**
	 * The foe pinned by hold. Actions 22, 25 and 31 set it. releaseGrab clears it, and so does
	 * hold once the foe is no longer alive. m_8119_ releases it whenever the current action is not
	 * one that holds() lists.
	 */
	@Nullable
	private LivingEntity grabbed;
	/**
	 * A single point reused by several moves: the dig target of throwSword, under and emergeAt;
	 * the sigil centre in talismanLightning and talismanBurst; the landing point in
	 * lightningBolts; and the gather point for goldenGather and goldenSpread. goldenSpread and the
	 * action-50 finish never set it themselves and rely on goldenGather having done so at its tick
	 * 0.
	 */
	private Vec3 spot = Vec3.f_82478_;
	/**
	 * Set by throwSword. emerge discards it at tick 2 and cleanUp discards it too.
	 */
	@Nullable
	private FlyingSwordEntity thrownSword;
	/**
	 * halo holds the swords from flyingSwords and talismans holds the projectiles from
	 * talismanVolley. clearSwords discards every entry of both lists and empties them.
	 * talismanVolley also takes talismans off the front as it fires them.
	 */
	private final List<FlyingSwordEntity> halo = new ArrayList<>();
	private final List<HundredEyedProjectile> talismans = new ArrayList<>();
	/**
	 * The latest SigilEntity placed by talismanLightning, talismanBurst or goldenGather. The first
	 * two move it with follow while they track the target.
	 */
	@Nullable
	private SigilEntity sigil;
	/**
	 * realm() resolves this UUID each time it is needed instead of holding the entity. The id is
	 * written under the key Realm, so the link survives a save and reload.
	 */
	@Nullable
	private UUID realmId;

	/** 延迟结算（落雷 / 眼光）：到点执行。 */
	private final List<Pending> pending = new ArrayList<>();
	/**
	 * Ticks before tryParry may succeed again. A parry sets it to 160 and tickCooldowns lowers it
	 * by one per call.
	 */
	private int parryCooldown;

	/**
	 * One delayed hit. laser picks the eye-beam branch, which draws a lance and burns along
	 * from→to within radius. Otherwise it is lightning: a bolt from→to with area damage around to.
	 * due is a game time, and tickPending fires the entry on the first server tick at or after it.
	 */
	private record Pending(boolean laser, Vec3 from, Vec3 to, long due, double radius, float damage) {}

	/**
	 * The armor override runs only when level.f_46443_ is false. m_8119_ uses the same flag to
	 * send client copies to clientTick, so client copies keep the createAttributes base for that
	 * attribute.
	 */
	public HundredEyedEntity(EntityType<? extends HundredEyedEntity> type, Level level) {
		super(type, level, BossEvent.BossBarColor.YELLOW);
		if (!level.f_46443_) {
			this.m_21051_(Attributes.f_22284_).m_22100_(HundredEyedConfig.armor());
		}
		this.m_274367_(1.5F);
	}

	/**
	 * Registered base values. The constructor replaces the f_22284_ base with
	 * HundredEyedConfig.armor(), and configuredHealth and configuredDamage hand config values to
	 * the parent.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, 800.0D)
				.m_22268_(Attributes.f_22281_, 19.0D)
				.m_22268_(Attributes.f_22284_, 9.0D)
				.m_22268_(Attributes.f_22285_, 4.0D)
				.m_22268_(Attributes.f_22278_, 1.0D)
				.m_22268_(Attributes.f_22277_, 64.0D)
				.m_22268_(Attributes.f_22279_, 0.28D);
	}

	@Override
	public Relic relic() {
		return Relic.ENVIOUS_TONGUE;
	}

	@Override
	protected double configuredHealth() {
		return HundredEyedConfig.health();
	}

	@Override
	protected double configuredDamage() {
		return HundredEyedConfig.damage();
	}

	@Override
	protected double keepDistance() {
		return 4.5D;
	}

	@Override
	protected double runSpeed() {
		return 1.35D;
	}

	/**
	 * Form 1 is the golden form. formationFlash sets it at tick 0, and showForm can set it too.
	 */
	public boolean isGolden() {
		return getForm() == 1;
	}

	/**
	 * While the current action is hidden, the damage override refuses hits (except those tagged as
	 * bypassing), the three overrides at the end turn picking, pushing and collision off, and
	 * clientTick draws nothing.
	 */
	public boolean isHidden() {
		return HundredEyedActions.hidden(getAction());
	}

	/**
	 * Non-null only on a server level where the stored UUID still resolves to a GoldenRealmEntity
	 * that passes m_6084_. On the client, or once the realm is gone, it returns null.
	 * formationFlash and m_8119_ take null as the cue to open a new realm.
	 */
	@Nullable
	public GoldenRealmEntity realm() {
		if (realmId != null && m_9236_() instanceof ServerLevel sl
				&& sl.m_8791_(realmId) instanceof GoldenRealmEntity realm && realm.m_6084_()) {
			return realm;
		}
		return null;
	}

	@Nullable
	public LivingEntity grabbed() {
		return grabbed;
	}

	public int phasesPassed() {
		return phasesDone;
	}

	/**
	 * tryParry rejects a qualifying hit when its random float is at least this value, so larger
	 * values parry more often.
	 */
	public void setParryChance(float chance) {
		this.parryChance = chance;
	}

	private float parryChance = 0.5F;
	/**
	 * Step limit that faceTowards hands to Mth.m_14148_ together with the current and wanted yaw.
	 */
	private static final float TURN_RATE = 28F;

	/** 切换形态；金身时标记所有阶段已过。 */
	public void showForm(int form) {
		setForm(form);
		if (form == 1) {
			phasesDone |= BIT_BURROW | BIT_RED | BIT_GOLD;
		}
	}

	/**
	 * Returns false with no side effects while an action is running. Otherwise it stamps the
	 * cooldown before checking that the move is known. An unknown move gets cooldown 0 and returns
	 * false, and any value outside 0..53 throws on the array index. After a known move starts, the
	 * boss turns toward the current target.
	 */
	public boolean startMove(int move) {
		if (getAction() != 0) {
			return false;
		}
		LivingEntity target = m_5448_();
		cooldowns[move] = cooldownOf(move);
		switch (move) {
			case 2 -> start(2, 34);
			case 3 -> start(3, 30);
			case 4 -> start(4, 56);
			case 5 -> start(5, 60);
			case 6 -> start(6, 52);
			case 7 -> start(7, 54);
			case 8 -> start(8, 66);
			case 9 -> start(9, 64);
			case 10 -> start(10, 58);
			case 11 -> start(11, 64);
			case 12 -> start(12, 70);
			case 13 -> start(13, 80);
			case 14 -> start(14, 24);
			case 18 -> {
				grabPlan = false;
				start(18, 18);
			}
			// Same opening action and length as move 18. Only grabPlan differs, and it decides the
			// follow-up in finishAction.
			case 21 -> {
				grabPlan = true;
				start(18, 18);
			}
			case 25 -> start(25, 20);
			// The formation is started through beginFormation, not start, so the phase bits and
			// grab or sword cleanup happen even when the AI picks this move directly.
			case 27 -> beginFormation();
			case 31 -> start(31, 34);
			case 33 -> start(33, 54);
			case 34 -> start(34, 80);
			case 35 -> start(35, 24);
			case 38 -> start(38, 60);
			case 39 -> start(39, 16);
			case 42 -> start(42, 100);
			case 43 -> start(43, 10);
			case 45 -> start(45, 16);
			case 48 -> start(48, 16);
			case 52 -> start(52, 60);
			case 53 -> start(53, 50);
			default -> {
				return false;
			}
		}
		faceFoe(target);
		return true;
	}

	/**
	 * Cooldown in ticks, lowered by tickCooldowns. Moves with no entry, such as 27 and 43, get 0
	 * and can repeat at once.
	 */
	private static int cooldownOf(int move) {
		return switch (move) {
			case 2, 3 -> 30;
			case 4, 5, 33 -> 70;
			case 6, 7, 8, 9, 38, 53 -> 120;
			case 10, 12, 34, 35, 42 -> 160;
			case 11, 13, 14, 18, 21, 39, 45, 48, 52 -> 260;
			case 25, 31 -> 220;
			default -> 0;
		};
	}

	// ------------------------------------------------------------------ AI 择招

	@Override
	protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
		// A forced move bypasses the pool and its own cooldown. It is consumed even if startMove
		// then refuses it. finishAction sets 31 after the formation roar so that the golden grab
		// comes first.
		if (forcedNext >= 0) {
			int m = forcedNext;
			forcedNext = -1;
			return startMove(m);
		}
		// hp is the health fraction. wounded turns on at 60% health and stays on in the golden
		// form. In the normal form it unlocks moves 18, 21 and 14. For example, 480 of 800 health
		// gives 0.6, which is already wounded.
		float hp = m_21223_() / m_21233_();
		boolean wounded = hp <= 0.6F || isGolden();
		// Entries are {move, weight}. add leaves out moves still cooling down, so a weight only
		// matters relative to the other ready moves.
		List<int[]> pool = new ArrayList<>();
		if (!isGolden()) {
			// Normal-form bands: under 6.5 blocks is melee, 6.5 to under 13 is mid range, and
			// anything farther is long range. Move 25 joins the melee pool only at or below half
			// health.
			if (dist < 6.5D) {
				add(pool, 2, 10);
				add(pool, 3, 10);
				add(pool, 4, 9);
				add(pool, 5, 8);
				add(pool, 6, 6);
				add(pool, 9, 6);
				add(pool, 8, 6);
				add(pool, 11, 4);
				if (hp <= 0.5F) {
					add(pool, 25, 6);
				}
				if (wounded) {
					add(pool, 18, 4);
				}
			} else if (dist < 13D) {
				if (dist < 8D) {
					add(pool, 6, 4);
				}
				add(pool, 10, 7);
				add(pool, 12, 7);
				add(pool, 8, 5);
				add(pool, 13, 5);
				add(pool, 7, 6);
				add(pool, 9, 3);
				if (wounded) {
					add(pool, 21, 5);
					add(pool, 14, 5);
				}
			} else {
				add(pool, 7, 6);
				add(pool, 13, 6);
				add(pool, 12, 4);
				if (wounded) {
					add(pool, 14, 6);
					add(pool, 21, 5);
				}
			}
		} else {
			// Golden-form bands: under 6.5, 6.5 to under 14, and beyond. The golden form uses the
			// 30-53 moves plus a few from the normal form.
			if (dist < 6.5D) {
				add(pool, 33, 8);
				add(pool, 34, 7);
				add(pool, 42, 8);
				add(pool, 52, 6);
				add(pool, 38, 5);
				add(pool, 6, 4);
				add(pool, 18, 4);
				add(pool, 31, 4);
			} else if (dist < 14D) {
				add(pool, 35, 6);
				add(pool, 39, 6);
				add(pool, 45, 6);
				add(pool, 48, 5);
				add(pool, 53, 6);
				add(pool, 38, 6);
				add(pool, 7, 4);
				add(pool, 21, 4);
				add(pool, 42, 4);
			} else {
				add(pool, 53, 6);
				add(pool, 45, 6);
				add(pool, 39, 5);
				add(pool, 48, 5);
				add(pool, 35, 5);
				add(pool, 21, 4);
			}
		}
		// Weighted draw. With ready entries (2,10), (3,10) and (4,9), total is 29. If pick is 15,
		// subtracting 10 leaves 5 and subtracting 10 more leaves -5, so move 3 starts. Each move's
		// chance is its weight divided by total.
		int total = 0;
		for (int[] e : pool) {
			total += e[1];
		}
		// An empty pool (every candidate cooling down) makes total 0, which would be an illegal
		// bound for the draw, so the method returns false instead.
		if (total == 0) {
			return false;
		}
		int pick = f_19796_.m_188503_(total);
		for (int[] e : pool) {
			pick -= e[1];
			if (pick < 0) {
				return startMove(e[0]);
			}
		}
		return false;
	}

	/**
	 * Moves whose cooldown is still positive are skipped, which is how cooldownOf gates the AI.
	 */
	private void add(List<int[]> pool, int move, int weight) {
		if (cooldowns[move] <= 0) {
			pool.add(new int[]{move, weight});
		}
	}

	@Override
	protected void tickCooldowns() {
		// Every positive entry drops by one per call. Zero entries stay at zero, so a move is
		// ready once its value reaches 0.
		for (int i = 0; i < cooldowns.length; i++) {
			if (cooldowns[i] > 0) {
				cooldowns[i]--;
			}
		}
		if (parryCooldown > 0) {
			parryCooldown--;
		}
	}

	// ------------------------------------------------------------------- 阶段切换

	@Override
	protected boolean checkPhases(ServerLevel level, LivingEntity target) {
		// Thresholds are checked from highest to lowest on each call. Only the golden crossing
		// starts an action, and it is the only path that returns true. The !isGolden guard stops
		// the formation from starting again once golden.
		if (crossed(0.60F, BIT_BURROW)) {
			say("message.wukong.hundred_eyed_daoist_master.destiny");
		}
		crossed(0.50F, BIT_RED);
		if (!isGolden() && crossed(GOLD_AT, BIT_GOLD)) {
			beginFormation();
			return true;
		}
		return false;
	}

	/**
	 * The bits are set first, which turns off the damage override's clamp (it needs BIT_GOLD
	 * clear). Next it frees any grabbed foe and discards swords and talismans left from earlier
	 * moves, and only then starts the 40-tick action 27. finishAction then carries the chain
	 * through 28, 29 and 30.
	 */
	private void beginFormation() {
		phasesDone |= BIT_BURROW | BIT_RED | BIT_GOLD;
		releaseGrab(0, 0);
		clearSwords();
		start(27, 40);
	}

	// ------------------------------------------------------------------------ 时间线

	@Override
	protected boolean isUntouchableAction(int action) {
		// The intro, the four formation beats, and every action that HundredEyedActions marks
		// hidden or vanishing.
		return action == 1
				|| action == 27
				|| action == 28
				|| action == 29
				|| action == 30
				|| HundredEyedActions.hidden(action)
				|| HundredEyedActions.vanishing(action);
	}

	@Override
	protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity t, int tick) {
		// Called once per tick of the current action. Scripts trigger on exact tick values, some
		// as early as 0 (emerge, burst), so an event keyed to a tick at or past the action's
		// length never fires. faceFoe is limited to early windows so each blow commits to a
		// direction before it lands.
		switch (action) {
			case 1 -> intro(level, tick);
			case 2 -> {
				if (tick <= 10) {
					faceFoe(t);
				}
				if (tick == 12) {
					swish(0.6f);
				}
				if (tick == 15) {
					chop(level, 1.1f);
				}
			}
			case 3 -> {
				if (tick <= 8) {
					faceFoe(t);
				}
				if (tick == 11) {
					swish(0.7f);
				}
				if (tick == 13) {
					sweep(level, true, 1f);
				}
			}
			case 4 -> {
				// Three slashes. Before each one the boss turns to the foe, and in the ticks
				// around each hit it steps forward so it can follow a foe that backs off.
				if (tick <= 8 || (tick >= 17 && tick <= 20) || (tick >= 30 && tick <= 33)) {
					faceFoe(t);
				}
				if ((tick >= 10 && tick <= 13) || (tick >= 22 && tick <= 25) || (tick >= 38 && tick <= 40)) {
					stepForward(0.12D);
				}
				if (tick == 10 || tick == 22) {
					swish(0.75f);
				}
				if (tick == 12) {
					sweep(level, true, 0.8f);
				}
				if (tick == 24) {
					sweep(level, false, 0.8f);
				}
				if (tick == 37) {
					swish(0.55f);
				}
				if (tick == 40) {
					chop(level, 1.2f);
				}
			}
			case 5 -> legStomp(level, t, tick);
			case 6 -> poisonVomit(level, t, tick);
			case 7 -> talismanVolley(level, t, tick);
			case 8 -> electricSweep(level, t, tick);
			case 9 -> swordBoltCombo(level, t, tick);
			case 10 -> talismanLightning(level, t, tick);
			case 11 -> talismanBlast(level, tick);
			case 12 -> bladeBeam(level, t, tick);
			case 13 -> flyingSwords(level, t, tick);
			case 14 -> {
				if (tick <= 12) {
					faceFoe(t);
				}
				if (tick == 14) {
					throwSword(level, t);
				}
			}
			// Action 15 follows a sword throw and action 18 opens moves 18 and 21. They share this
			// sinking effect, with dust from tick 8 on.
			case 15, 18 -> {
				still();
				if (tick == 6) {
					level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144206_, SoundSource.HOSTILE, 2f, 0.5f);
				}
				if (tick >= 8) {
					dustBurst(level, bodyPoint(0, 0, 1), 1.6D);
				}
			}
			case 16 -> under(level, tick);
			case 17 -> emerge(level, t, tick);
			case 19 -> tailSweep(level, tick);
			case 20 -> {
				still();
				if (tick == 4) {
					dustBurst(level, m_20182_(), 2.5D);
					level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144206_, SoundSource.HOSTILE, 2f, 0.7f);
				}
			}
			case 21 -> stalk(level, t, tick);
			case 22 -> burst(level, tick);
			case 23 -> burstHold(level, tick);
			case 24 -> still();
			case 25 -> redGrab(level, t, tick);
			case 26 -> redHold(level, tick);
			case 27 -> formationOpen(level, tick);
			case 28 -> formationFlash(level, tick);
			case 29 -> formationSwallow(level, tick);
			case 30 -> formationRoar(level, tick);
			case 31 -> goldenGrab(level, t, tick);
			case 32 -> goldenHold(level, tick);
			case 33 -> windRaise(level, t, tick);
			case 34 -> groundSlam(level, t, tick);
			// Opening of the golden vanish chain 35→36→37. A thunder orb charges at the hand while
			// the boss keeps turning until tick 20.
			case 35 -> {
				still();
				if (tick <= 20) {
					faceFoe(t);
				}
				if (tick == 1) {
					DivineLightEntity.orb(level, bodyPoint(0, 3.4D, 1.8D), 0.7D, THUNDER, 23);
					level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 1.5f, 1.6f);
				}
				sparks(level, bodyPoint(0, 3.4D, 1.8D), 3, 0.4D);
			}
			case 36 -> vanishStage(level, t, tick, true);
			case 37 -> electricBallThrow(level, t, tick);
			case 38 -> talismanBurst(level, t, tick);
			case 39 -> vanishStage(level, t, tick, false);
			case 40 -> lightningBolts(level, t, tick);
			case 41 -> {
				still();
				if (tick == 3) {
					slamDown(level, 1.4f, 7D, 0.6f);
				}
			}
			case 42 -> empoweredCombo(level, t, tick);
			case 43 -> still();
			case 44 -> counter(level, t, tick);
			case 45 -> {
				if (tick == 1) {
					say("message.wukong.hundred_eyed_daoist_master.gift");
				}
				vanishStage(level, t, tick, false);
			}
			case 46 -> eyeBeams(level, t, tick);
			// Two appear beats. Action 47 follows the eye beams and only flashes. Action 51
			// follows goldenSpread and sets off a golden blast of radius 4.5 where the boss
			// reappeared.
			case 47, 51 -> {
				still();
				if (tick == 1) {
					if (action == 51) {
						goldenBlast(level, m_20182_(), 4.5D, 1.3f);
					} else {
						reappearFlash(level);
					}
				}
			}
			case 48 -> vanishStage(level, t, tick, false);
			case 49 -> goldenGather(level, t, tick);
			case 50 -> goldenSpread(level, tick);
			case 52 -> areaExplosion(level, tick);
			case 53 -> lightningBoltsThrow(level, t, tick);
			default -> still();
		}
	}

	@Override
	protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity t) {
		// Decides what follows each action. A case either calls rest and ends the chain, or starts
		// the next action; for example move 14 runs 14 → 15 → 16 → emergeAt → 17 → rest.
		switch (action) {
			case 1 -> rest(20);
			case 2 -> rest(14);
			case 3 -> rest(12);
			case 4 -> rest(18);
			case 5, 6, 8, 10 -> rest(16);
			case 7 -> rest(14);
			// Moves 9 and 12 clear as well as 13, so any halo swords or talismans still listed are
			// discarded before resting.
			case 9, 12, 13 -> {
				clearSwords();
				rest(18);
			}
			case 11 -> rest(20);
			case 14 -> start(15, 16);
			case 15 -> start(16, 40);
			// emergeAt starts action 17 itself, so no rest happens here.
			case 16 -> emergeAt(level, t);
			case 17 -> rest(20);
			// Both branches begin from the same shared windup. The grab path gets a 40-tick stalk
			// and the tail path a 56-tick sweep.
			case 18 -> start(grabPlan ? 21 : 19, grabPlan ? 40 : 56);
			case 19 -> start(20, 24);
			case 20 -> rest(18);
			case 21 -> start(22, 12);
			// The hold stage only runs when burst actually caught someone. Otherwise action 24
			// stands still for 20 ticks.
			case 22 -> {
				if (grabbed != null) {
					start(23, 36);
				} else {
					start(24, 20);
				}
			}
			case 23 -> {
				releaseGrab(0, 0);
				rest(16);
			}
			case 24 -> rest(16);
			case 25 -> {
				if (grabbed != null) {
					start(26, 30);
				} else {
					rest(16);
				}
			}
			case 26 -> {
				releaseGrab(0, 0);
				rest(18);
			}
			case 27 -> start(28, 30);
			case 28 -> start(29, 44);
			case 29 -> start(30, 24);
			// Forcing 31 makes the first golden-form choice the golden grab, ahead of any pool
			// draw.
			case 30 -> {
				forcedNext = 31;
				rest(10);
			}
			case 31 -> {
				if (grabbed != null) {
					start(32, 40);
				} else {
					rest(18);
				}
			}
			case 32 -> {
				releaseGrab(0, 0);
				rest(20);
			}
			case 33 -> rest(18);
			case 34 -> rest(14);
			case 35 -> start(36, 20);
			case 36 -> start(37, 36);
			case 37 -> rest(18);
			case 38 -> rest(16);
			// Golden vanish chain: 39 vanishes, 40 calls down lightning and reappears at tick 64,
			// and 41 slams on landing.
			case 39 -> start(40, 66);
			case 40 -> start(41, 34);
			case 41 -> rest(18);
			case 42 -> rest(22);
			case 43 -> start(44, 50);
			case 44 -> rest(18);
			case 45 -> start(46, 80);
			// Before the reappear beat, the boss jumps beside the target only if it is more than 9
			// blocks away (6 plus the margin of 3 in appearNear).
			case 46 -> {
				appearNear(level, t, 6D);
				start(47, 24);
			}
			case 47 -> rest(16);
			case 48 -> start(49, 40);
			case 49 -> start(50, 30);
			// spot still holds the gather point from goldenGather, so the boss lands where the
			// spreading ring began.
			case 50 -> {
				reappearAt(spot);
				faceFoe(t);
				start(51, 30);
			}
			case 51 -> rest(16);
			case 52 -> rest(22);
			case 53 -> rest(16);
			default -> rest(10);
		}
	}

	/**
	 * Spawn setup hook. After the parent finishes, the 50-tick intro action 1 starts, so a freshly
	 * spawned boss opens with it.
	 */
	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty,
	                              MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
		SpawnGroupData result = super.m_6518_(world, difficulty, reason, data, tag);
		start(1, 50);
		return result;
	}

	// =========================================================================
	// 各招
	// =========================================================================

	/** 登场演出。 */
	private void intro(ServerLevel level, int tick) {
		still();
		if (tick == 2) {
			dustBurst(level, m_20182_(), 3D);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 2f, 0.6f);
		}
		if (tick == 8) {
			say("message.wukong.hundred_eyed_daoist_master.intro");
		}
		if (tick == 24) {
			swish(0.5f);
			arc(level, bodyPoint(0, 3.4D, 0.6D), new Vec3(0, 1, 0), right(), Math.PI, 4D, 0.4f, 15003903);
		}
	}

	/** 竖劈：前方窄扇形重击 + 地裂。 */
	private void chop(ServerLevel level, float m) {
		// hitFront takes reach, half-angle in degrees, damage multiplier, push and lift. A
		// 35-degree half-angle makes this blow narrow next to sweep's 100.
		hitFront(5.5D, 35D, m, 0.6D, 0.2D);
		Vec3 at = bodyPoint(0, 0, 4.6D);
		groundCrack(level, at, 1.4D);
		dustBurst(level, at, 1.2D);
		arc(level, bodyPoint(0, 3.6D, 0.4D), right(), new Vec3(0, 1, 0), Math.PI * 0.75D, 4.4D, 0.35f, 15003903);
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 0.6f, 0.6f);
	}

	/** 横扫。 */
	private void sweep(ServerLevel level, boolean rightToLeft, float m) {
		hitFront(5.5D, 100D, m, 1.0D, 0.1D);
		// rightToLeft flips both the start vector and the arc's axis, so one path draws both
		// directions.
		Vec3 start = rightToLeft ? right() : right().m_82548_();
		arc(level, bodyPoint(0, 3.1D, 0.4D), new Vec3(0, rightToLeft ? 1 : -1, 0), start, Math.PI, 4.6D, 0.4f, 15003903);
	}

	/** 双脚踩踏两次，再前方重击。 */
	private void legStomp(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// Stomps land at ticks 14 and 26, each cracking the ground under both feet 2.6 blocks to
		// either side. The heavy blow at tick 42 comes after a second turn window from tick 17 to
		// 21.
		if (tick <= 6 || (tick >= 17 && tick <= 21)) {
			faceFoe(t);
		}
		if (tick == 14 || tick == 26) {
			hitFront(4.2D, 70D, 0.9F, 0.5D, 0.35D);
			for (double side : new double[]{-2.6D, 2.6D}) {
				Vec3 foot = bodyPoint(side, 0, 2.4D);
				groundCrack(level, foot, 1.2D);
				dustBurst(level, foot, 1.0D);
			}
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12361_, SoundSource.HOSTILE, 2f, 0.5f);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5f, 1.6f);
		}
		if (tick == 38) {
			swish(0.5f);
		}
		if (tick == 42) {
			hitFront(4.8D, 30D, 1.2F, 0.3D, 0.1D);
			Vec3 at = bodyPoint(0, 0, 4.0D);
			groundCrack(level, at, 1.6D);
			dustBurst(level, at, 1.4D);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12515_, SoundSource.HOSTILE, 1.5f, 0.5f);
		}
	}

	/** 毒雾：扇状喷毒，命中上毒 + 落毒池。 */
	private void poisonVomit(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// The boss stays in place while spraying. The damage override halves incoming damage
		// during action 6.
		still();
		if (tick <= 16) {
			faceFoe(t);
		}
		if (tick == 14) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 1.4f, 1.4f);
		}
		if (tick >= 20 && tick <= 38) {
			Vec3 mouth = bodyPoint(0, 4.2D, 1.4D);
			// One random draw f feeds both the sideways spread and the placing call, so the two
			// vary together and the stream widens into a cone.
			for (int i = 0; i < 10; i++) {
				double f = f_19796_.m_188500_();
				double spread = f * 2.4D;
				Vec3 p = mouth.m_165921_(bodyPoint(f_19796_.m_188583_() * spread, 0.2D, 7.0D), f);
				level.m_8767_(i % 3 == 0 ? PoisonPoolEntity.DARK_GREEN : PoisonPoolEntity.GREEN,
						p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.15D, 0.15D, 0.15D, 0);
			}
			level.m_8767_(ParticleTypes.f_123753_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 3, 0.2D, 0.2D, 0.2D, 0.15D);
			if (tick % 4 == 0) {
				level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, SoundEvents.f_12098_, SoundSource.HOSTILE, 1.6f, 0.4f);
			}
			// (tick - 20) % 6 == 0 gives pulses at ticks 20, 26, 32 and 38, so each foe in the
			// 7.5-block, 30-degree cone can be hit four times.
			if ((tick - 20) % 6 == 0) {
				for (LivingEntity foe : inCone(7.5D, 30D)) {
					foe.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 100, 1), this);
					hurtFoe(foe, dmg(0.35F), foe.m_20182_().m_82546_(m_20182_()), 0.3D, 0D);
				}
			}
		}
		if (tick == 30) {
			// The pool is placed 5.5 blocks ahead, snapped to the floor by ground, at tick 30,
			// mid-spray.
			PoisonPoolEntity.spill(level, this, ground(bodyPoint(0, 0, 5.5D)), 2.4F, 140, dmg(0.12F));
		}
	}

	/** 两侧排出六张飞符，随后依次射向目标。 */
	private void talismanVolley(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		faceFoe(t);
		// Ticks 8 to 18 on even values give i = 0..5. side alternates sign and grows every second
		// talisman: +1.4, -1.4, +2.3, -2.3, +3.2, -3.2, while height goes 4.0, 4.0, 4.45, 4.45,
		// 4.9, 4.9.
		if (tick >= 8 && tick <= 18 && tick % 2 == 0) {
			int i = (tick - 8) / 2;
			double side = (i % 2 == 0 ? 1 : -1) * (1.4D + (i / 2) * 0.9D);
			Vec3 at = bodyPoint(side, 4.0D + (i / 2) * 0.45D, 0.6D);
			talismans.add(HundredEyedProjectile.make(level, this, 0, at, dmg(0.55F), 1.2D));
			level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2D, 0.2D, 0.2D, 0.1D);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11862_, SoundSource.HOSTILE, 0.8f, 1.4f);
		}
		// From tick 22, one talisman leaves the front of the list every 4 ticks (22, 26, ... 42),
		// which empties all six within the 54-tick action.
		if (tick >= 22 && (tick - 22) % 4 == 0 && !talismans.isEmpty()) {
			HundredEyedProjectile fly = talismans.remove(0);
			// A dead talisman is still removed, so it uses up its slot without firing.
			if (fly.m_6084_()) {
				Vec3 aim = t != null ? t.m_20182_().m_82520_(0, t.m_20206_() * 0.5D, 0)
						: fly.m_20182_().m_82549_(facing().m_82490_(10));
				fly.fire(aim.m_82546_(fly.m_20182_()).m_82541_().m_82490_(0.85D), t, 14);
				level.m_6263_(null, fly.m_20185_(), fly.m_20186_(), fly.m_20189_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 0.7f, 1.6f);
			}
		}
	}

	/** 带电横扫两次，最后放出地面游雷。 */
	private void electricSweep(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// Two swings, at ticks 18 and 30, with turn windows before each. The crawler goes out at
		// tick 38.
		if (tick <= 14 || (tick >= 33 && tick <= 37)) {
			faceFoe(t);
		}
		if (tick >= 4 && tick <= 16) {
			swordSparks(level, 3);
			if (tick == 4) {
				level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 1.2f, 1.8f);
			}
		}
		if (tick == 18 || tick == 30) {
			// The first swing runs right to left and the second the other way, which mirrors both
			// the arc and the bolt fan.
			boolean rightToLeft = tick == 18;
			hitFront(6.0D, 120D, 0.9F, 0.8D, 0.1D);
			Vec3 start = rightToLeft ? right() : right().m_82548_();
			Vec3 center = bodyPoint(0, 3.1D, 0.4D);
			arc(level, center, new Vec3(0, rightToLeft ? 1 : -1, 0), start, Math.PI * 0.9D, 5D, 0.35f, THUNDER);
			// Three bolts at 0.2, 0.5 and 0.8 of a half turn from the start vector, drawn from 3
			// to 5.5 blocks out and dropping 2 blocks.
			for (int i = 0; i < 3; i++) {
				double a = (0.2D + i * 0.3D) * Math.PI;
				Vec3 dir = rotateAbout(start, rightToLeft ? a : -a);
				DivineLightEntity.bolt(level, center.m_82549_(dir.m_82490_(3.0D)),
						center.m_82549_(dir.m_82490_(5.5D)).m_82520_(0, -2, 0), THUNDER, 0.18f, 6);
			}
			swish(0.8f);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 0.8f, 1.6f);
		}
		// The crawler starts on the floor 3 blocks ahead and is aimed along the offset to the
		// target, or straight ahead when there is no target.
		if (tick == 38) {
			Vec3 heading = t != null ? t.m_20182_().m_82546_(m_20182_()) : facing();
			LightningCrawlerEntity.send(level, this, ground(bodyPoint(0, 0, 3.0D)), heading, t,
					0.55D, 15, 34, dmg(0.8F));
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 0.5f, 1.8f);
		}
	}

	/** 横扫 → 手掌放电 → 剑尖聚雷 → 前方一道长雷。 */
	private void swordBoltCombo(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// Four stages: sweep at tick 12, palm discharge at 22, a charge at the sword tip from 26
		// to 42, and the long bolt at 44.
		if (tick <= 8 || (tick >= 26 && tick <= 40)) {
			faceFoe(t);
		}
		if (tick == 10) {
			swish(0.7f);
		}
		if (tick == 12) {
			sweep(level, true, 0.9F);
		}
		if (tick >= 16 && tick <= 22) {
			Vec3 hand = bodyPoint(1.8D, 3.4D, 1.4D);
			level.m_8767_(ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.2D, 0.2D, 0.2D, 0.2D);
		}
		if (tick == 22) {
			hitFront(4.5D, 70D, 0.8F, 0.6D, 0.1D);
			Vec3 hand = bodyPoint(0.5D, 3.2D, 2.4D);
			// (i - 1.5) * 0.4 gives -0.6, -0.2, 0.2 and 0.6 radians, a fan of four bolts centred
			// on facing.
			for (int i = 0; i < 4; i++) {
				DivineLightEntity.bolt(level, hand, hand.m_82549_(rotateAbout(facing(), (i - 1.5D) * 0.4D).m_82490_(3.5D))
						.m_82520_(0, -1.5D, 0), THUNDER, 0.15f, 6);
			}
			level.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 0.8f, 1.7f);
		}
		if (tick >= 26 && tick <= 42) {
			Vec3 tip = bodyPoint(-0.8D, 6.6D, 0.6D);
			sparks(level, tip, 3, 0.3D);
			if (tick == 34) {
				DivineLightEntity.star(level, tip, facing(), 2D, THUNDER, 10);
				level.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_11736_, SoundSource.HOSTILE, 1f, 1.8f);
			}
		}
		// A 14-block bolt that starts in front of the body and ends 2 blocks lower, with damage
		// applied along the line to a width of 1.6.
		if (tick == 44) {
			Vec3 from = bodyPoint(0, 3.3D, 4.4D);
			Vec3 to = from.m_82549_(facing().m_82490_(14)).m_82520_(0, -2, 0);
			DivineLightEntity.bolt(level, from, to, THUNDER, 0.7f, 10);
			DivineLightEntity.bolt(level, from, to, 15003903, 0.35f, 8);
			// strikeLine gets the raw multiplier, so boost() is applied here, just as hitFront and
			// hitAround do for strike and strikeAround.
			strikeLine(from, to, 1.6D, (float) (1.4D * boost()), 0.8D);
			level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 0.8f, 1.5f);
		}
	}

	/** 符印跟随目标，随后落雷。 */
	private void talismanLightning(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		if (tick <= 30) {
			faceFoe(t);
		}
		if (tick == 6) {
			// With no target the sigil goes 8 blocks ahead. Otherwise it starts on the target.
			spot = t != null ? t.m_20182_() : bodyPoint(0, 0, 8);
			sigil = SigilEntity.mark(level, this, spot, 3.5F, THUNDER, 40);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11867_, SoundSource.HOSTILE, 1.2f, 1.2f);
		}
		// The sigil tracks the target only through tick 26. It then stays put until the strike at
		// tick 34, giving the target 7 ticks to leave.
		if (tick > 6 && tick <= 26 && t != null && sigil != null) {
			spot = t.m_20182_();
			sigil.follow(spot);
		}
		if (tick >= 6 && tick < 34 && tick % 3 == 0) {
			level.m_8767_(ParticleTypes.f_175830_, spot.f_82479_, spot.f_82480_ + 0.3D, spot.f_82481_, 6, 1.5D, 0.1D, 1.5D, 0.05D);
		}
		if (tick == 34) {
			for (int i = 0; i < 5; i++) {
				// Five points evenly spaced on a circle of radius 2.2 around spot, each getting a
				// bolt from 16 blocks up with random sideways jitter, plus a taller central bolt.
				double a = i * 6.2831855F / 5.0F;
				Vec3 p = spot.m_82520_(Math.cos(a) * 2.2D, 0, Math.sin(a) * 2.2D);
				DivineLightEntity.bolt(level, p.m_82520_(f_19796_.m_188583_(), 16D, f_19796_.m_188583_()), p, THUNDER, 0.35f, 10);
			}
			DivineLightEntity.bolt(level, spot.m_82520_(0, 18D, 0), spot, THUNDER, 0.9f, 12);
			DivineLightEntity.burst(level, spot.m_82520_(0, 0.2D, 0), new Vec3(0, 1, 0), 4D, THUNDER, 0.5f, 12);
			// The consumer runs only for foes that blast reports as hurt, so blocked hits get no
			// effect.
			blast(spot, 3.5D, 1.5F, 0.6D, 0.3D, foe -> foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 0), HundredEyedEntity.this));
			groundCrack(level, spot, 2.0D);
			level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 2f, 1f);
			level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 0.8f, 1.3f);
		}
	}

	/** 周身蓄力，随后环形雷爆。 */
	private void talismanBlast(ServerLevel level, int tick) {
		still();
		if (tick == 12) {
			DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.3D, 0), new Vec3(0, 1, 0), 6.5D, THUNDER, 0.25f, 24);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 1.5f, 0.8f);
		}
		if (tick >= 10 && tick <= 34) {
			// The debris particle copies the block under the boss, with a fixed particle as
			// fallback when that state passes m_60795_.
			BlockState ground = level.m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.5D, m_20189_()));
			ParticleOptions clod = ground.m_60795_() ? ParticleTypes.f_123783_
					: new BlockParticleOption(ParticleTypes.f_123794_, ground);
			for (int i = 0; i < 6; i++) {
				double a = f_19796_.m_188500_() * 6.2831854820251465D;
				double r = 1.5D + f_19796_.m_188500_() * 5D;
				// The height range grows with (tick - 10) * 0.12, so debris climbs as the charge
				// builds, reaching up to about 2.9 blocks at tick 34.
				level.m_8767_(clod, m_20185_() + Math.cos(a) * r,
						m_20186_() + 0.2D + f_19796_.m_188500_() * (tick - 10) * 0.12D,
						m_20189_() + Math.sin(a) * r, 0, 0, 1, 0, 0.25D);
			}
			swordSparks(level, 2);
		}
		// The release hits everything within 6.5 blocks at multiplier 1.6, and ten bolts radiate 7
		// blocks out at slightly jittered angles.
		if (tick == 36) {
			hitAround(m_20182_(), 6.5D, 1.6F, 1.5D, 0.4D);
			DivineLightEntity.dome(level, m_20182_(), 6.5D, THUNDER, 14);
			DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3D, 0), new Vec3(0, 1, 0), 7D, THUNDER, 0.6f, 14);
			for (int i = 0; i < 10; i++) {
				double a = i * 6.2831855F / 10.0F + f_19796_.m_188500_() * 0.3D;
				DivineLightEntity.bolt(level, m_20182_().m_82520_(0, 0.4D, 0), m_20182_().m_82520_(Math.cos(a) * 7D, 0.2D, Math.sin(a) * 7D),
						THUNDER, 0.25f, 10);
			}
			groundCrack(level, m_20182_(), 3.0D);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5f, 1.2f);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 2f, 0.8f);
		}
	}

	/** 两道剑气，随后一道长光束。 */
	private void bladeBeam(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		if (tick <= 12 || (tick >= 30 && tick <= 44)) {
			faceFoe(t);
		}
		if (tick >= 2 && tick <= 12) {
			swordSparks(level, 2);
		}
		// Two blade projectiles, kind 3 at tick 16 and kind 4 at tick 28. Each is fired at the
		// target's position one block up, or 12 blocks ahead when there is no target.
		if (tick == 16 || tick == 28) {
			int kind = tick == 16 ? 3 : 4;
			Vec3 aim = t != null ? t.m_20182_().m_82520_(0, 1, 0) : bodyPoint(0, 1, 12);
			Vec3 from = bodyPoint(0, 2.6D, 2.6D);
			HundredEyedProjectile qi = HundredEyedProjectile.make(level, this, kind, from, dmg(0.9F), 0D);
			qi.fire(aim.m_82546_(from).m_82541_().m_82490_(1.0D), null, 0);
			swish(0.8f);
		}
		if (tick >= 32 && tick <= 45) {
			sparks(level, bodyPoint(0, 3.5D, 4.6D), 2, 0.2D);
		}
		// The beam points at the target's mid-height but is always stretched to 18 blocks past its
		// start. openTowards then gets the chance to change the end point before drawing and
		// damage.
		if (tick == 46) {
			Vec3 from = bodyPoint(0, 3.4D, 4.6D);
			Vec3 aim = t != null ? t.m_20182_().m_82520_(0, t.m_20206_() * 0.5D, 0) : from.m_82549_(facing().m_82490_(18));
			Vec3 to = from.m_82549_(aim.m_82546_(from).m_82541_().m_82490_(18));
			to = openTowards(from, to);
			DivineLightEntity.lance(level, from, to, 16772528, 1.1f, 14);
			burnAlong(from, to, 0.6D, dmg(1.3F), 0);
			level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11738_, SoundSource.HOSTILE, 1.5f, 1.8f);
			level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 1f, 1.6f);
		}
	}

	/** 排出六把飞剑，随后逐把俯冲目标。 */
	private void flyingSwords(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		faceFoe(t);
		// Even ticks 6 to 16 create swords with indices 0 to 5 of 6 and record them in halo so
		// they can dive later and be cleaned up.
		if (tick >= 6 && tick <= 16 && tick % 2 == 0) {
			int i = (tick - 6) / 2;
			FlyingSwordEntity sword = FlyingSwordEntity.halo(level, this, i, 6, dmg(0.7F));
			halo.add(sword);
			level.m_8767_(ParticleTypes.f_123810_, sword.m_20185_(), sword.m_20186_(), sword.m_20189_(), 8, 0.2D, 0.4D, 0.2D, 0.05D);
			level.m_6263_(null, sword.m_20185_(), sword.m_20186_(), sword.m_20189_(), SoundEvents.f_11862_, SoundSource.HOSTILE, 0.7f, 1.8f);
		}
		// From tick 26, every 6 ticks, the first live sword still in mode 0 dives at the target.
		// The return ensures at most one sword leaves per interval.
		if (tick >= 26 && (tick - 26) % 6 == 0 && t != null) {
			for (FlyingSwordEntity sword : halo) {
				if (sword.m_6084_() && sword.mode() == 0) {
					sword.dive(t);
					return;
				}
			}
		}
	}

	/** 掷剑标记落点，随后钻地赶去。 */
	private void throwSword(ServerLevel level, @Nullable LivingEntity t) {
		// The landing point is jittered around the target, then snapped to the floor by ground and
		// stored in spot for the dig that follows.
		Vec3 landing = t != null ? t.m_20182_().m_82520_(f_19796_.m_188583_() * 0.8D, 0, f_19796_.m_188583_() * 0.8D)
				: bodyPoint(0, 0, 9);
		landing = ground(landing);
		thrownSword = FlyingSwordEntity.thrown(level, this, bodyPoint(-1.2D, 4.6D, 0.8D), landing, 14, dmg(0.8F));
		spot = landing;
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12520_, SoundSource.HOSTILE, 1.6f, 0.6f);
	}

	/** 地下移动到落点；到达或超时即结束。 */
	private void under(ServerLevel level, int tick) {
		// Only the horizontal offset to spot counts, since the Y component is forced to 0.
		Vec3 d = new Vec3(spot.f_82479_ - m_20185_(), 0, spot.f_82481_ - m_20189_());
		// Once within 1.2 blocks or at tick 38, actionTicks becomes 1, the value vanishStage
		// treats as the last tick, so the dig ends and finishAction calls emergeAt.
		if (d.m_82553_() < 1.2D || tick >= 38) {
			actionTicks = 1;
			return;
		}
		// Speed is capped at 0.5 per tick and shrinks to the remaining distance near the end, so
		// the boss does not overshoot spot. Vertical velocity is kept.
		Vec3 step = d.m_82541_().m_82490_(Math.min(0.5D, d.m_82553_()));
		m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
		if (tick % 2 == 0) {
			groundCrack(level, m_20182_(), 0.7D);
			level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.2D, m_20189_(), 3, 0.5D, 0.1D, 0.5D, 0.01D);
		}
		if (tick % 8 == 0) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144206_, SoundSource.HOSTILE, 1.2f, 0.6f);
		}
	}

	/** 离落点仍远时直接移到落点，然后钻出。 */
	private void emergeAt(ServerLevel level, @Nullable LivingEntity t) {
		// If the dig fell short by more than the limit checked here (measured at the boss's own Y,
		// so only horizontal offset counts), the boss is moved to spot, provided reappearAt's
		// collision test passes.
		if (m_20182_().m_82531_(spot.f_82479_, m_20186_(), spot.f_82481_) > 4D) {
			reappearAt(spot);
		}
		faceFoe(t);
		start(17, 36);
	}

	/** 破土而出 + 回身横斩。 */
	private void emerge(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// Tick 0 is the breakout: a 3.5-radius hit with strong lift (0.8) before the turning
		// slash.
		still();
		if (tick == 0) {
			hitAround(m_20182_(), 3.5D, 1.3F, 0.6D, 0.8D);
			dustBurst(level, m_20182_(), 3.5D);
			groundCrack(level, m_20182_(), 2.5D);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1f, 0.8f);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144206_, SoundSource.HOSTILE, 2f, 0.5f);
		}
		// The marker sword is discarded two ticks after emerging and the field is cleared, so
		// cleanUp does not touch it again.
		if (tick == 2 && thrownSword != null) {
			thrownSword.m_146870_();
			thrownSword = null;
		}
		if (tick <= 8) {
			faceFoe(t);
		}
		if (tick == 10) {
			swish(0.6f);
		}
		if (tick == 12) {
			// A 180-degree half-angle makes this turning slash hit all around within 5 blocks.
			hitFront(5.0D, 180D, 1.0F, 1D, 0.2D);
			arc(level, bodyPoint(0, 3.1D, 0), new Vec3(0, 1, 0), right().m_82548_(), Math.PI * 1.6D, 4.8D, 0.4f, 15003903);
		}
	}

	/** 尾扫一周 + 沿途毒池。 */
	private void tailSweep(ServerLevel level, int tick) {
		still();
		if (tick >= 10 && tick <= 34) {
			// The tail angle starts a quarter turn from the yaw and sweeps a full circle as tick
			// goes from 10 to 34. At tick 22 it is half a turn past the start. The tail point
			// stays 4.6 blocks from the centre.
			double angle = m_146908_() * 0.017453292F + Math.PI * 0.5D + (tick - 10) / 24D * 6.2831854820251465D;
			Vec3 tail = m_20182_().m_82520_(Math.cos(angle) * 4.6D, 0, Math.sin(angle) * 4.6D);
			// struck.add fails for a foe already recorded, so each foe takes the tail hit at most
			// once per action unless struck is cleared.
			for (LivingEntity foe : level.m_6443_(LivingEntity.class, new AABB(tail, tail).m_82377_(2.4D, 2.5D, 2.4D), this::isFoe)) {
				if (struck.add(foe.m_20148_())) {
					hurtFoe(foe, dmg(1.0F), foe.m_20182_().m_82546_(m_20182_()), 1.2D, 0.3D);
				}
			}
			groundCrack(level, tail, 0.9D);
			level.m_8767_(PoisonPoolEntity.GREEN, tail.f_82479_, tail.f_82480_ + 1, tail.f_82481_, 6, 0.6D, 0.8D, 0.6D, 0);
			if (tick == 10) {
				level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12357_, SoundSource.HOSTILE, 1.5f, 0.5f);
			}
			// Four poison pools, at ticks 14, 20, 26 and 32, dropped where the tail is at those
			// moments.
			if (tick == 14 || tick == 20 || tick == 26 || tick == 32) {
				PoisonPoolEntity.spill(level, this, ground(tail), 2.2F, 120, dmg(0.12F));
				level.m_8767_(ParticleTypes.f_123753_, tail.f_82479_, tail.f_82480_ + 2, tail.f_82481_, 12, 0.5D, 0.6D, 0.5D, 0.2D);
				level.m_6263_(null, tail.f_82479_, tail.f_82480_, tail.f_82481_, SoundEvents.f_12098_, SoundSource.HOSTILE, 1.4f, 0.5f);
			}
		}
	}

	/** 地下潜行贴近目标。 */
	private void stalk(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// For the first 30 ticks the boss creeps toward the target at up to 0.45 per tick and
		// stops within 0.4 blocks. After that, or without a target, it holds still.
		if (tick < 30 && t != null) {
			Vec3 d = new Vec3(t.m_20185_() - m_20185_(), 0, t.m_20189_() - m_20189_());
			if (d.m_82553_() > 0.4D) {
				Vec3 step = d.m_82541_().m_82490_(Math.min(0.45D, d.m_82553_()));
				m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
			}
		} else {
			still();
		}
		if (tick % 2 == 0) {
			level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.3D, m_20189_(), 4, 0.6D, 0.1D, 0.6D, 0.01D);
			groundCrack(level, m_20182_(), 0.6D);
		}
		if (tick >= 24 && tick % 2 == 0) {
			level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.4D, m_20189_(), 8, 0.8D, 0.2D, 0.8D, 0.2D);
		}
		// A thunder strike on the boss's own spot at tick 28 signals the burst that follows as
		// action 22.
		if (tick == 28) {
			DivineLightEntity.bolt(level, m_20182_().m_82520_(0, 9D, 0), m_20182_(), THUNDER, 0.3f, 6);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 1f, 1.8f);
		}
	}

	/** 钻出震地，抓住近旁的敌人。 */
	private void burst(ServerLevel level, int tick) {
		still();
		if (tick == 0) {
			hitAround(m_20182_(), 2.2D, 0.6F, 0.3D, 0.9D);
			dustBurst(level, m_20182_(), 3D);
			groundCrack(level, m_20182_(), 2D);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 0.9f);
		}
		// The grab takes the nearest foe within 3.4 blocks horizontally. A foe that
		// FormLogic.grabImmune reports as immune leaves grabbed null, so finishAction picks the
		// empty-handed action 24.
		if (tick == 4) {
			grabbed = nearestFoe(m_20182_(), 3.4D);
			grabbed = FormLogic.grabImmune(grabbed) ? null : grabbed;
		}
		// From the grab onward, hold repositions the foe every tick. hold may clear grabbed if the
		// foe dies.
		if (tick >= 4 && grabbed != null) {
			hold(grabbed, bodyPoint(1.6D, 3.6D, 2D));
		}
	}

	/** 抓住后重击，再抛出。 */
	private void burstHold(ServerLevel level, int tick) {
		still();
		// grabbed is tested again after hold because hold sets it to null when the foe is no
		// longer alive.
		if (grabbed == null) {
			return;
		}
		hold(grabbed, bodyPoint(1.6D, 3.6D, 2D));
		if (grabbed == null) {
			return;
		}
		if (tick == 10) {
			say("message.wukong.hundred_eyed_daoist_master.pierce");
		}
		// f_19802_ is zeroed before the blow, as blastDamage also does, and the damage uses
		// blowSource.
		if (tick == 12) {
			grabbed.f_19802_ = 0;
			grabbed.m_6469_(blowSource(), dmg(1.6F));
			level.m_8767_(ParticleTypes.f_123797_, grabbed.m_20185_(), grabbed.m_20227_(0.5D), grabbed.m_20189_(), 20, 0.3D, 0.4D, 0.3D, 0.3D);
			level.m_6263_(null, grabbed.m_20185_(), grabbed.m_20186_(), grabbed.m_20189_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.5f, 0.6f);
		}
		// The foe is let go at tick 28, pushed 2.0 forward and lifted 0.6. finishAction for 23
		// calls releaseGrab again, which is harmless once grabbed is null.
		if (tick == 28) {
			releaseGrab(2.0D, 0.6D);
		}
	}

	/** 红光蓄手，前冲抓取。 */
	private void redGrab(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// The boss charges for 12 ticks, lunges at 0.35 per tick during ticks 12 to 14, and tries
		// the grab at tick 14.
		if (tick <= 10) {
			faceFoe(t);
		}
		Vec3 hand = bodyPoint(1.8D, 3.2D, 1.2D);
		if (tick == 0) {
			DivineLightEntity.orb(level, hand, 0.6D, 16719406, 14);
			level.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_11867_, SoundSource.HOSTILE, 1.2f, 0.6f);
		}
		if (tick <= 12) {
			level.m_8767_(RED_GLOW, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.25D, 0.25D, 0.25D, 0);
		}
		if (tick >= 12 && tick <= 14) {
			stepForward(0.35D);
		} else {
			still();
		}
		if (tick == 14) {
			// A foe must be within 2.8 blocks horizontally of the point 3 blocks ahead, closer
			// than 6 to the boss, and not grab-immune.
			LivingEntity foe = nearestFoe(bodyPoint(0, 0, 3.0D), 2.8D);
			if (foe != null && foe.m_20270_(this) < 6D && !FormLogic.grabImmune(foe)) {
				grabbed = foe;
				level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12316_, SoundSource.HOSTILE, 1.5f, 0.6f);
			}
		}
		if (tick > 14 && grabbed != null) {
			hold(grabbed, bodyPoint(1.4D, 3.0D, 2.4D));
		}
	}

	/** 举起被抓者，雷爆后抛出。 */
	private void redHold(ServerLevel level, int tick) {
		still();
		if (grabbed == null) {
			return;
		}
		// The lift eases over 12 ticks. At tick 6, f = 0.5 puts the foe at height 4.2 and 1.9
		// ahead. From tick 12 on it stays at 5.4 high and 1.4 ahead.
		double f = Math.min(1D, tick / 12D);
		hold(grabbed, bodyPoint(1.3D, 3.0D + 2.4D * f, 2.4D - 1.0D * f));
		if (grabbed == null) {
			return;
		}
		if (tick == 12) {
			say("message.wukong.hundred_eyed_daoist_master.burst");
		}
		if (tick == 16) {
			Vec3 at = grabbed.m_20182_().m_82520_(0, grabbed.m_20206_() * 0.5D, 0);
			DivineLightEntity.burst(level, at, facing(), 2.2D, THUNDER, 0.4f, 10);
			for (int i = 0; i < 5; i++) {
				DivineLightEntity.bolt(level, at, at.m_82520_(f_19796_.m_188583_() * 2, f_19796_.m_188583_() * 2, f_19796_.m_188583_() * 2),
						THUNDER, 0.15f, 8);
			}
			grabbed.f_19802_ = 0;
			grabbed.m_6469_(blowSource(), dmg(1.2F));
			level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.5D, 0.5D, 0.5D, 0.4D);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 1.5f, 1.3f);
		}
		// Thrown clear at tick 22, 1.8 forward and 0.5 up. finishAction for 26 then releases again
		// with no effect.
		if (tick == 22) {
			releaseGrab(1.8D, 0.5D);
		}
	}

	// ------------------------------------------------------ 形态转场（金身）

	/** 开眼：胸前金尘聚集，结束时发送闪光事件。 */
	private void formationOpen(ServerLevel level, int tick) {
		// First formation beat. The boss stays still while gold dust gathers at the head, growing
		// denser over time.
		still();
		if (tick == 4) {
			say("message.wukong.hundred_eyed_daoist_master.open_eyes");
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 2f, 0.5f);
		}
		if (tick == 18) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 2f, 0.6f);
		}
		Vec3 head = bodyPoint(0, 3.6D, 0.8D);
		// n = 2 + tick / 6 with integer division: 2 particles at tick 0, 5 at tick 18, 7 at tick
		// 30. Halved for the second particle type after tick 20.
		int n = 2 + tick / 6;
		level.m_8767_(GOLD_DUST, head.f_82479_, head.f_82480_, head.f_82481_, n, 1.0D, 1.2D, 1.0D, 0);
		if (tick > 20) {
			level.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_, n / 2, 0.8D, 0.8D, 0.8D, 0.15D);
		}
		// Sent at tick 34 so the client flash in m_7822_ lines up with the end of this 40-tick
		// action, just before formationFlash switches form.
		if (tick == 34) {
			level.m_7605_(this, FLASH_EVENT);
		}
	}

	/** 化为金身，展开金域，周围敌人减速。 */
	private void formationFlash(ServerLevel level, int tick) {
		still();
		Vec3 head = bodyPoint(0, 3.6D, 0.8D);
		// The form switches at tick 0. Foes within 26 blocks of the bounding box get a short
		// strong effect from this boss.
		if (tick == 0) {
			setForm(1);
			DivineLightEntity.star(level, head, facing(), 12D, 16772528, 24);
			DivineLightEntity.dome(level, m_20182_(), 10D, 16772528, 20);
			DivineLightEntity.burst(level, head, new Vec3(0, 1, 0), 14D, GOLD, 0.8f, 22);
			DivineLightEntity.burst(level, head, facing(), 10D, GOLD, 0.6f, 18);
			for (LivingEntity foe : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(26D), this::isFoe)) {
				foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 3), this);
			}
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12513_, SoundSource.HOSTILE, 1.6f, 0.6f);
		}
		// The realm opens at tick 6 only if none is already live. m_8119_ skips its own reopen
		// during action 28 so the two do not both open one.
		if (tick == 6) {
			GoldenRealmEntity realm = realm();
			if (realm == null) {
				realm = GoldenRealmEntity.open(level, this);
				realmId = realm.m_20148_();
			}
			for (int i = 0; i < 24; i++) {
				level.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_, 0,
						f_19796_.m_188583_() * 0.3D, 0.6D + f_19796_.m_188500_() * 0.6D,
						f_19796_.m_188583_() * 0.3D, 1D);
			}
		}
		if (tick == 10) {
			say("message.wukong.hundred_eyed_daoist_master.dao_watch");
		}
	}

	/**
	 * Mostly a pause: a small golden burst at tick 30 and a spoken line at tick 34 are its only
	 * events besides standing still.
	 */
	private void formationSwallow(ServerLevel level, int tick) {
		still();
		if (tick == 30) {
			Vec3 chest = bodyPoint(0, 4.0D, 0.9D);
			DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 3D, GOLD, 0.4f, 12);
			level.m_8767_(GOLD_DUST, chest.f_82479_, chest.f_82480_, chest.f_82481_, 30, 0.6D, 0.6D, 0.6D, 0);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11911_, SoundSource.HOSTILE, 2f, 0.4f);
		}
		if (tick == 34) {
			say("message.wukong.hundred_eyed_daoist_master.indifferent");
		}
	}

	/** 怒吼：击退周围敌人。 */
	private void formationRoar(ServerLevel level, int tick) {
		still();
		if (tick == 6) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 2.5f, 0.7f);
			DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.4D, 0), new Vec3(0, 1, 0), 9D, GOLD, 0.6f, 16);
			// Only foes within 8 blocks of the bounding box are pushed, with strength 1.6 along
			// their flat offset from the boss.
			for (LivingEntity foe : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(8D), this::isFoe)) {
				Vec3 push = foe.m_20182_().m_82546_(m_20182_());
				Vec3 flat = new Vec3(push.f_82479_, 0, push.f_82481_);
				// A foe standing at the boss's exact X/Z has a near-zero offset that cannot be
				// normalised, so it is skipped.
				if (flat.m_82556_() > 1.0E-4D) {
					flat = flat.m_82541_();
					foe.m_147240_(1.6D, -flat.f_82479_, -flat.f_82481_);
					foe.f_19864_ = true;
				}
			}
		}
	}

	/** 金身抓取：蓄势后前冲抓人。 */
	private void goldenGrab(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// A line at tick 2, 22 ticks of aiming, a lunge at 0.45 per tick through tick 30, and the
		// catch at tick 29 near the lunge's end.
		if (tick == 2) {
			say("message.wukong.hundred_eyed_daoist_master.living_on_blades");
		}
		if (tick <= 22) {
			faceFoe(t);
			still();
		} else if (tick <= 30) {
			stepForward(0.45D);
		} else {
			still();
		}
		if (tick == 24) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12357_, SoundSource.HOSTILE, 1.5f, 0.6f);
		}
		if (tick == 29) {
			// The catch looks 3.2 blocks ahead within 3.0 blocks. Unlike redGrab, there is no
			// separate distance check against the boss.
			LivingEntity foe = nearestFoe(bodyPoint(0, 0, 3.2D), 3.0D);
			if (foe != null && !FormLogic.grabImmune(foe)) {
				grabbed = foe;
			}
		}
		if (tick >= 29 && grabbed != null) {
			hold(grabbed, bodyPoint(0, 3.4D, 2.6D));
		}
	}

	/** 举高后砸向地面。 */
	private void goldenHold(ServerLevel level, int tick) {
		still();
		if (grabbed == null) {
			return;
		}
		if (tick < 22) {
			// The lift eases over 14 ticks. At tick 7, f = 0.5 puts the foe 4.5 high and 2.2
			// ahead. At tick 22 it is slammed to the floor 3.4 ahead.
			double f = Math.min(1D, tick / 14D);
			hold(grabbed, bodyPoint(0, 3.4D + 2.2D * f, 2.6D - 0.8D * f));
			if (grabbed == null) {
				return;
			}
			if (tick % 4 == 0) {
				level.m_8767_(GOLD_DUST, grabbed.m_20185_(), grabbed.m_20227_(0.5D), grabbed.m_20189_(), 6, 0.4D, 0.4D, 0.4D, 0);
			}
		}
		if (tick == 22) {
			// hold moves the foe to the ground point first, so the damage and crack land where the
			// foe now is, and the release that follows is a small 0.6 push and 0.2 lift.
			Vec3 at = ground(bodyPoint(0, 0, 3.4D));
			hold(grabbed, at.m_82520_(0, 0.1D, 0));
			if (grabbed != null) {
				grabbed.f_19802_ = 0;
				grabbed.m_6469_(blowSource(), dmg(1.6F));
			}
			groundCrack(level, at, 2D);
			dustBurst(level, at, 2D);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1f, 0.9f);
			releaseGrab(0.6D, 0.2D);
		}
	}

	/** 前方旋风把敌人卷起，随后重击。 */
	private void windRaise(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		if (tick <= 14) {
			faceFoe(t);
		}
		if (tick == 16) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11893_, SoundSource.HOSTILE, 2f, 0.6f);
		}
		if (tick >= 18 && tick <= 28) {
			Vec3 base = bodyPoint(0, 0, 3.8D);
			// Eight particles per tick on a spiral that turns 0.9 radians per tick. Radius grows
			// with height (0.6 + h * 0.25), so the column flares toward the top.
			for (int i = 0; i < 8; i++) {
				double a = tick * 0.9D + i * 6.2831855F / 8.0F;
				double h = f_19796_.m_188500_() * 6D;
				double r = 0.6D + h * 0.25D;
				level.m_8767_(ParticleTypes.f_123796_, base.f_82479_ + Math.cos(a) * r, base.f_82480_ + h, base.f_82481_ + Math.sin(a) * r,
						0, -Math.sin(a) * 0.3D, 0.4D, Math.cos(a) * 0.3D, 1D);
			}
			BlockState ground = level.m_8055_(BlockPos.m_274561_(base.f_82479_, base.f_82480_ - 0.5D, base.f_82481_));
			if (!ground.m_60795_()) {
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), base.f_82479_, base.f_82480_ + 0.5D,
						base.f_82481_, 10, 1.2D, 0.3D, 1.2D, 0.4D);
			}
			// Hits foes in a strip 0.5 to 6.8 blocks ahead, with half-width 2 plus half the foe's
			// width. The strong lift of 1.25 launches them, and struck limits it to once per foe.
			for (LivingEntity foe : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(7D, 3D, 7D), this::isFoe)) {
				Vec3 rel = foe.m_20182_().m_82546_(m_20182_());
				double ahead = rel.m_82526_(facing());
				double side = Math.abs(rel.m_82526_(right()));
				if (ahead > 0.5D && ahead < 6.8D && side < 2.0D + foe.m_20205_() * 0.5D && struck.add(foe.m_20148_())) {
					hurtFoe(foe, dmg(0.9F), rel, 0.2D, 1.25D);
				}
			}
		}
		// struck is emptied before the closing blow so that foes already hit by the wind are not
		// left out of any check that reads struck afterwards.
		if (tick == 36) {
			struck.clear();
			hitFront(5D, 50D, 1.1F, 0.6D, 0.1D);
			Vec3 at = bodyPoint(0, 0, 3.6D);
			groundCrack(level, at, 1.8D);
			dustBurst(level, at, 1.6D);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 1.2f);
		}
	}

	/** 身后尾砸 → 举石蓄力 → 前方重砸 + 冲击环。 */
	private void groundSlam(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// Three stages: a tail hit 4 blocks behind at tick 16, lifting a rock from tick 27 to 49,
		// and the front slam with a shockwave ring at tick 50.
		still();
		if (tick <= 4 || (tick >= 22 && tick <= 44)) {
			faceFoe(t);
		}
		if (tick == 16) {
			Vec3 tail = bodyPoint(0, 0, -4.0D);
			hitAround(tail, 4.5D, 1.1F, 1.0D, 0.3D);
			groundCrack(level, tail, 2.0D);
			dustBurst(level, tail, 2.0D);
			level.m_6263_(null, tail.f_82479_, tail.f_82480_, tail.f_82481_, SoundEvents.f_12361_, SoundSource.HOSTILE, 2f, 0.4f);
			level.m_6263_(null, tail.f_82479_, tail.f_82480_, tail.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.7f, 1f);
		}
		if (tick == 24) {
			Vec3 at = bodyPoint(0, 0, 2.0D);
			groundCrack(level, at, 2.4D);
			dustBurst(level, at, 1.8D);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144206_, SoundSource.HOSTILE, 2f, 0.4f);
		}
		if (tick > 26 && tick < 50 && tick % 2 == 0) {
			Vec3 rock = bodyPoint(0, 6.4D, 0.8D);
			BlockState earth = level.m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.5D, m_20189_()));
			if (!earth.m_60795_()) {
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, earth), rock.f_82479_, rock.f_82480_ - 1, rock.f_82481_,
						3, 0.8D, 0.2D, 0.8D, 0);
			}
			level.m_8767_(GOLD_DUST, rock.f_82479_, rock.f_82480_, rock.f_82481_, 2, 0.8D, 0.6D, 0.8D, 0);
		}
		// The finisher hits within 5 blocks of the point 3.6 ahead and sends a ShockwaveEntity
		// ring out to radius 8.
		if (tick == 50) {
			Vec3 at = bodyPoint(0, 0, 3.6D);
			hitAround(at, 5D, 1.5F, 1D, 0.3D);
			ShockwaveEntity.ring(level, this, at, 8D, dmg(0.7F));
			groundCrack(level, at, 3.0D);
			dustBurst(level, at, 3.0D);
			BlockState earth = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
			if (!earth.m_60795_()) {
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, earth), at.f_82479_, at.f_82480_ + 1, at.f_82481_, 80, 2D, 1D, 2D, 0.4D);
			}
			DivineLightEntity.burst(level, at.m_82520_(0, 0.3D, 0), new Vec3(0, 1, 0), 5D, GOLD, 0.5f, 12);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6f, 0.7f);
		}
	}

	/** 隐身阶段；moveAside 时在最后一刻移到目标身侧。 */
	private void vanishStage(ServerLevel level, @Nullable LivingEntity t, int tick, boolean moveAside) {
		// The boss keeps still and keeps facing the target while vanished. The dust and sound
		// burst marks the moment at tick 8.
		still();
		faceFoe(t);
		if (tick == 8) {
			Vec3 c = m_20182_().m_82520_(0, 2.4D, 0);
			level.m_8767_(GOLD_DUST, c.f_82479_, c.f_82480_, c.f_82481_, 40, 1.2D, 1.8D, 1.2D, 0);
			level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 16, 1D, 1.6D, 1D, 0.08D);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12052_, SoundSource.HOSTILE, 1.6f, 0.6f);
		}
		// Only action 36 passes moveAside, so only the 35→36→37 chain relocates here, on the tick
		// when actionTicks is 1.
		if (moveAside && actionTicks == 1 && t != null) {
			appearBeside(level, t);
		}
	}

	/** 现身后掷出电球。 */
	private void electricBallThrow(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		if (tick == 0) {
			reappearFlash(level);
			say("message.wukong.hundred_eyed_daoist_master.stillness");
		}
		if (tick <= 10) {
			faceFoe(t);
		}
		if (tick < 12) {
			sparks(level, bodyPoint(-1.4D, 5.6D, 0.4D), 3, 0.4D);
		}
		if (tick == 12) {
			Vec3 from = bodyPoint(-1D, 4.6D, 1.6D);
			Vec3 aim = t != null ? t.m_20182_().m_82520_(0, 0.6D, 0) : bodyPoint(0, 0.5D, 10);
			// Kind 1 projectile with damage multiplier 1.4. It is launched at 0.75 speed toward
			// the target's feet plus 0.6 blocks, or 10 blocks ahead without a target.
			HundredEyedProjectile ball = HundredEyedProjectile.make(level, this, 1, from, dmg(1.4F), 3.5D);
			ball.fire(aim.m_82546_(from).m_82541_().m_82490_(0.75D), t, 6);
			level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11705_, SoundSource.HOSTILE, 1.4f, 0.6f);
		}
	}

	/** 近身重击，再在目标头顶布符炸开。 */
	private void talismanBurst(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// A close blow at tick 20, then a sigil 3.2 blocks above the target that tracks it from
		// tick 23 to 40, stays fixed from 41 to 43, and detonates at tick 44.
		still();
		if (tick <= 18) {
			faceFoe(t);
		}
		if (tick < 18) {
			sparks(level, bodyPoint(0, 3.5D, 1.9D), 2, 0.4D);
			level.m_8767_(GOLD_DUST, m_20185_(), m_20186_() + 3.5D, m_20189_(), 2, 1.0D, 0.6D, 1.0D, 0);
		}
		if (tick == 20) {
			hitFront(4.0D, 80D, 0.8F, 0.6D, 0.2D);
			Vec3 at = bodyPoint(0, 0, 2.8D);
			groundCrack(level, at, 1.6D);
			DivineLightEntity.burst(level, at.m_82520_(0, 0.2D, 0), new Vec3(0, 1, 0), 4D, GOLD, 0.4f, 10);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.7f, 1.4f);
		}
		if (tick == 22) {
			spot = t != null ? t.m_20182_() : bodyPoint(0, 0, 8);
			sigil = SigilEntity.mark(level, this, spot.m_82520_(0, 3.2D, 0), 2.6F, 16763210, 26);
			level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11868_, SoundSource.HOSTILE, 1.2f, 1.4f);
		}
		if (tick > 22 && tick <= 40 && t != null && sigil != null) {
			spot = t.m_20182_();
			sigil.follow(spot.m_82520_(0, 3.2D, 0));
		}
		// The blast is centred on the ground point spot, not the air point, with radius 2.8 and no
		// extra effect.
		if (tick == 44) {
			Vec3 air = spot.m_82520_(0, 3.2D, 0);
			DivineLightEntity.star(level, air, new Vec3(0, 1, 0), 4D, GOLD, 12);
			DivineLightEntity.burst(level, air, new Vec3(0, 1, 0), 3.5D, GOLD, 0.5f, 12);
			DivineLightEntity.burst(level, air, facing(), 3D, 16772528, 0.4f, 10);
			for (int i = 0; i < 4; i++) {
				DivineLightEntity.bolt(level, air, spot.m_82520_(f_19796_.m_188583_() * 1.5D, 0, f_19796_.m_188583_() * 1.5D),
						THUNDER, 0.2f, 8);
			}
			blast(spot, 2.8D, 1.3F, 0.6D, 0.3D, null);
			level.m_6263_(null, air.f_82479_, air.f_82480_, air.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.5f);
		}
	}

	/** 隐身中连续落雷，再在目标处聚光现身。 */
	private void lightningBolts(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		// Ticks 0, 10, 20, 30 and 40 each queue two strikes: one on the target and one 2 to 5
		// blocks off in a random flat direction. Each lands 10 ticks after it is queued.
		if (tick <= 40 && tick % 10 == 0) {
			Vec3 at = t != null ? t.m_20182_() : m_20182_().m_82549_(randomFlat().m_82490_(5));
			strikeLater(level, at, 2.2D, 1.0F);
			Vec3 near = at.m_82549_(randomFlat().m_82490_(2.0D + f_19796_.m_188500_() * 3D));
			strikeLater(level, ground(near), 2.2D, 1.0F);
		}
		// The landing point is fixed at tick 50, so moving after that does not shift the
		// reappearance.
		if (tick == 50) {
			spot = t != null ? t.m_20182_() : m_20182_();
		}
		if (tick >= 50 && tick <= 64) {
			// 三道光束盘旋收拢到落点。
			double k = (tick - 50) / 14D;
			// k runs from 0 to 1 over ticks 50 to 64. At tick 57, k = 0.5 gives radius 3.5 and
			// height 4. The three beams spiral inward and down onto spot.
			for (int i = 0; i < 3; i++) {
				double a = tick * 0.7D + i * 6.2831855F / 3.0F;
				double r = 6D * (1D - k) + 0.5D;
				Vec3 from = spot.m_82520_(Math.cos(a) * r, 6D * (1D - k) + 1D, Math.sin(a) * r);
				DivineLightEntity.beam(level, from, spot.m_82520_(0, 0.5D, 0), GOLD, 0.08f, 6);
			}
			level.m_8767_(GOLD_DUST, spot.f_82479_, spot.f_82480_ + 0.5D, spot.f_82481_, 3, 0.4D, 0.2D, 0.4D, 0);
		}
		// The boss reappears at tick 64, the last tick of the 66-tick action before finishAction
		// moves it to the slam.
		if (tick == 64) {
			reappearAt(spot);
			faceFoe(t);
		}
	}

	/** 落地重砸 + 冲击环。 */
	private void slamDown(ServerLevel level, float m, double ring, float ringM) {
		// A 4.5-radius hit around the boss plus a shockwave ring. ring and ringM set the ring's
		// radius and its damage multiplier separately from m.
		hitAround(m_20182_(), 4.5D, m, 1.0D, 0.4D);
		ShockwaveEntity.ring(level, this, m_20182_(), ring, dmg(ringM));
		dustBurst(level, m_20182_(), 3D);
		groundCrack(level, m_20182_(), 3D);
		DivineLightEntity.dome(level, m_20182_(), 4.5D, GOLD, 12);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 0.8f);
	}

	/** 两道地雷斩 → 周身雷爆 → 喷火。 */
	private void empoweredCombo(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// During the first 8 ticks the boss closes in at 0.6 per tick if the target is more than 5
		// blocks away. Otherwise, and after tick 8, it holds still.
		if (tick <= 8) {
			faceFoe(t);
			if (t != null && m_20270_(t) > 5D) {
				stepForward(0.6D);
			} else {
				still();
			}
		} else {
			still();
		}
		if ((tick >= 16 && tick <= 24) || (tick >= 52 && tick <= 60)) {
			faceFoe(t);
		}
		// Two ground slashes, at tick 14 tilted +0.25 radians and at tick 28 tilted -0.25. Each
		// runs 9 blocks from a floor point 2 ahead.
		if (tick == 14 || tick == 28) {
			hitFront(5.0D, 70D, 1.0F, 0.7D, 0.1D);
			double tilt = tick == 14 ? 0.25D : -0.25D;
			Vec3 dir = rotateAbout(facing(), tilt);
			Vec3 from = ground(bodyPoint(0, 0, 2.0D));
			Vec3 to = from.m_82549_(dir.m_82490_(9));
			// i / 4 places the bolts at 0, 1/4, 1/2, 3/4 and the full length of the slash line.
			for (int i = 0; i < 5; i++) {
				Vec3 p = from.m_165921_(to, i / 4D);
				DivineLightEntity.bolt(level, p.m_82520_(0, 2.5D + f_19796_.m_188500_(), 0), p, THUNDER, 0.25f, 8);
			}
			DivineLightEntity.bolt(level, from.m_82520_(0, 0.2D, 0), to.m_82520_(0, 0.2D, 0), THUNDER, 0.3f, 10);
			strikeLine(from.m_82520_(0, 0.5D, 0), to.m_82520_(0, 0.5D, 0), 1.5D, (float) (0.7D * boost()), 0.4D);
			swish(0.9f);
			level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 1f, 1.5f);
		}
		// struck is emptied after the two slashes so that later parts of the combo start without
		// those entries.
		if (tick == 30) {
			struck.clear();
		}
		if (tick >= 38 && tick <= 52) {
			sparks(level, m_20182_().m_82520_(0, 3D, 0), 6, 2.5D);
		}
		// The body burst at tick 46 hits within 5.5 blocks, and eight bolts fan out to the same
		// radius.
		if (tick == 46) {
			hitAround(m_20182_(), 5.5D, 1.0F, 1.2D, 0.3D);
			DivineLightEntity.burst(level, m_20182_().m_82520_(0, 3D, 0), new Vec3(0, 1, 0), 5.5D, THUNDER, 0.4f, 10);
			for (int i = 0; i < 8; i++) {
				double a = i * 6.2831855F / 8.0F;
				DivineLightEntity.bolt(level, m_20182_().m_82520_(0, 3D, 0), m_20182_().m_82520_(Math.cos(a) * 5.5D, 0.3D, Math.sin(a) * 5.5D),
						THUNDER, 0.2f, 8);
			}
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 1.4f, 1.1f);
		}
		if (tick >= 54 && tick < 64) {
			Vec3 hands = bodyPoint(0, 3.6D, 1.6D);
			level.m_8767_(ParticleTypes.f_123744_, hands.f_82479_, hands.f_82480_, hands.f_82481_, 6, 0.3D, 0.3D, 0.3D, 0.02D);
			if (tick == 54) {
				level.m_6263_(null, hands.f_82479_, hands.f_82480_, hands.f_82481_, SoundEvents.f_11701_, SoundSource.HOSTILE, 1.6f, 0.5f);
			}
		}
		// The fire blast at tick 64 reaches 8 blocks with a 45-degree half-angle and multiplier
		// 1.8, and sets 5 seconds of fire.
		if (tick == 64) {
			flameBlast(level, 8D, 45D, 1.8F, 5);
		}
	}

	/** 扇形喷火，命中者着火。 */
	private void flameBlast(ServerLevel level, double reach, double halfAngle, float m, int fireSeconds) {
		// The 60 particles are purely visual. Damage comes from the inCone query with the same
		// reach and half-angle.
		Vec3 hands = bodyPoint(0, 3.4D, 2.2D);
		for (int i = 0; i < 60; i++) {
			double f = f_19796_.m_188500_();
			double a = (f_19796_.m_188500_() - 0.5D) * 2D * Math.toRadians(halfAngle);
			Vec3 dir = rotateAbout(facing(), a);
			Vec3 p = hands.m_165921_(m_20182_().m_82549_(dir.m_82490_(reach)).m_82520_(0, 0.6D, 0), f);
			level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.2D, 0.2D, 0.2D, 0.02D);
		}
		level.m_8767_(ParticleTypes.f_123756_, hands.f_82479_, hands.f_82480_, hands.f_82481_, 6, 0.5D, 0.3D, 0.5D, 0);
		for (int i = 1; i <= 3; i++) {
			Vec3 p = hands.m_165921_(m_20182_().m_82549_(facing().m_82490_(reach * 0.9D)).m_82520_(0, 0.8D, 0), i / 3D);
			DivineLightEntity.burst(level, p, facing(), 1.2D + i * 1D, FLAME, 0.5f, 10);
		}
		DivineLightEntity.orb(level, hands, 1.4D, FLAME, 8);
		// Fire is applied only to foes that hurtFoe reports as hurt.
		for (LivingEntity foe : inCone(reach, halfAngle)) {
			if (hurtFoe(foe, dmg(m), foe.m_20182_().m_82546_(m_20182_()), 1.2D, 0.3D)) {
				foe.m_20254_(fireSeconds);
			}
		}
		level.m_6263_(null, hands.f_82479_, hands.f_82480_, hands.f_82481_, SoundEvents.f_11705_, SoundSource.HOSTILE, 2f, 0.5f);
		level.m_6263_(null, hands.f_82479_, hands.f_82480_, hands.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.3f);
	}

	/** 格挡后的反击：身侧雷爆，再喷火。 */
	private void counter(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// Runs after a parry (action 43 leads here): a thunder ring beside the boss at tick 12,
		// then a fire spray from tick 22 to 40.
		still();
		if (tick <= 10 || (tick >= 18 && tick <= 24)) {
			faceFoe(t);
		}
		if (tick <= 10) {
			sparks(level, bodyPoint(-1.4D, 5.6D, 0.4D), 3, 0.3D);
		}
		if (tick == 12) {
			Vec3 at = bodyPoint(-0.6D, 0D, 2.2D);
			hitAround(at, 3.5D, 0.9F, 0.8D, 0.3D);
			for (int i = 0; i < 6; i++) {
				double a = i * 6.2831855F / 6.0F;
				DivineLightEntity.bolt(level, at.m_82520_(0, 0.3D, 0), at.m_82520_(Math.cos(a) * 3.5D, 0.2D, Math.sin(a) * 3.5D),
						THUNDER, 0.2f, 8);
			}
			groundCrack(level, at, 1.4D);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 1.2f, 1.4f);
		}
		if (tick >= 22 && tick <= 40) {
			Vec3 mouth = bodyPoint(0, 4.3D, 1.4D);
			for (int i = 0; i < 12; i++) {
				double f = f_19796_.m_188500_();
				Vec3 dir = rotateAbout(facing(), (f_19796_.m_188500_() - 0.5D) * 1.1D);
				Vec3 p = mouth.m_165921_(m_20182_().m_82549_(dir.m_82490_(7D)).m_82520_(0, 0.4D, 0), f);
				level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.15D, 0.15D, 0.15D, 0.01D);
			}
			if (tick % 3 == 0) {
				level.m_8767_(ParticleTypes.f_123755_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 2, 0.3D, 0.3D, 0.3D, 0.02D);
			}
			if (tick == 22) {
				level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, SoundEvents.f_11705_, SoundSource.HOSTILE, 1.8f, 0.4f);
			}
			// Pulses at ticks 22, 26, 30, 34 and 38. Zeroing f_19802_ before each lets every pulse
			// land on a foe that was just hit.
			if ((tick - 22) % 4 == 0) {
				for (LivingEntity foe : inCone(7D, 35D)) {
					foe.f_19802_ = 0;
					if (hurtFoe(foe, dmg(0.45F), foe.m_20182_().m_82546_(m_20182_()), 0.3D, 0D)) {
						foe.m_20254_(3);
					}
				}
			}
		}
	}

	/** 金域各眼依次射出预瞄光束，稍后结算。 */
	private void eyeBeams(ServerLevel level, @Nullable LivingEntity t, int tick) {
		// Ticks 4, 16, 28, 40, 52 and 64 give shots 0 to 5. Each shot shows a thin warning beam,
		// and the real lance follows 10 ticks later through pending.
		still();
		if (tick >= 4 && tick <= 64 && (tick - 4) % 12 == 0) {
			int shot = (tick - 4) / 12;
			// The aim leads the target by 4 ticks of its current velocity, or falls 6 blocks away
			// in a random flat direction when there is no target.
			Vec3 aim = t != null ? t.m_20182_().m_82549_(t.m_20184_().m_82490_(4)).m_82520_(0, 0.3D, 0)
					: m_20182_().m_82549_(randomFlat().m_82490_(6));
			Vec3 eye = eyeSource(aim, shot);
			// The end point sits 12% past the aim point, measured from the eye, so the lance
			// carries on beyond the target.
			Vec3 end = eye.m_82549_(aim.m_82546_(eye).m_82490_(1.12D));
			DivineLightEntity.beam(level, eye, end, 16772528, 0.05f, 11);
			// The queued entry holds a copy of the warning beam's ends, so the lance strikes where
			// the warning was drawn even if the target moves.
			pending.add(new Pending(true, eye, end, level.m_46467_() + 10L, 0.7D, dmg(1.0F)));
			level.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_, SoundEvents.f_11739_, SoundSource.HOSTILE, 1f, 2f);
		}
	}

	/**
	 * With no live realm, eyes sit on a circle of radius 9, 16 blocks above the boss. Each seed
	 * steps 2.4 radians around it; seed 0 is at angle 0 and seed 1 at 2.4.
	 */
	private Vec3 eyeSource(Vec3 aim, int seed) {
		GoldenRealmEntity realm = realm();
		if (realm != null) {
			return realm.eyeFor(aim, seed);
		}
		// 没有金域时，取头顶一圈上的点。
		double a = seed * 2.4D;
		return m_20182_().m_82520_(Math.cos(a) * 9D, 16D, Math.sin(a) * 9D);
	}

	/** 各眼光束汇聚到一点蓄球。 */
	private void goldenGather(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		if (tick == 0) {
			spot = t != null ? t.m_20182_() : m_20182_();
			sigil = SigilEntity.mark(level, this, spot, 2.2F, 16763210, 40);
			level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11736_, SoundSource.HOSTILE, 2f, 1.2f);
		}
		if (tick % 3 == 0) {
			// One beam every 3 ticks, each from a different eye seed (tick / 3 + 11), so
			// successive beams converge from changing points.
			Vec3 eye = eyeSource(spot, tick / 3 + 11);
			DivineLightEntity.beam(level, eye, spot.m_82520_(0, 0.6D, 0), GOLD, 0.22f, 10);
		}
		if (tick % 8 == 0) {
			// Every 8 ticks an orb is drawn whose size grows with tick: 0.5 at tick 0 and 1.22 at
			// tick 24.
			DivineLightEntity.orb(level, spot.m_82520_(0, 0.8D, 0), 0.5D + tick * 0.03D, GOLD, 9);
		}
		level.m_8767_(GOLD_DUST, spot.f_82479_, spot.f_82480_ + 0.8D, spot.f_82481_, 4, 0.5D, 0.5D, 0.5D, 0);
	}

	/** 从汇聚点向外扩散的伤害环。 */
	private void goldenSpread(ServerLevel level, int tick) {
		still();
		// The ring radius grows 0.32 per tick: 0.6 at tick 0, 5.4 at tick 15, about 9.9 at tick
		// 29.
		double r = 0.6D + tick * 0.32D;
		if (tick == 0) {
			DivineLightEntity.burst(level, spot.m_82520_(0, 0.3D, 0), new Vec3(0, 1, 0), 10D, GOLD, 0.7f, 30);
			DivineLightEntity.dome(level, spot, 3D, 16772528, 14);
			level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2f, 1.4f);
		}
		// 只命中位于环带上的敌人。
		for (LivingEntity foe : level.m_6443_(LivingEntity.class, new AABB(spot, spot).m_82377_(r + 1.5D, 3D, r + 1.5D), this::isFoe)) {
			double d = Math.sqrt(foe.m_20275_(spot.f_82479_, foe.m_20186_(), spot.f_82481_));
			double dy = foe.m_20186_() - spot.f_82480_;
			// Hits only foes whose horizontal distance from spot is within 0.9 plus half their
			// width of the current radius, and within -1.5 to 2.5 in height. struck limits it to
			// once per foe.
			if (Math.abs(d - r) < 0.9D + foe.m_20205_() * 0.5D && dy > -1.5D && dy < 2.5D && struck.add(foe.m_20148_())) {
				hurtFoe(foe, dmg(1.2F), foe.m_20182_().m_82546_(spot), 1.0D, 0.3D);
			}
		}
		// The particle count scales with radius, so spacing along the ring stays similar. At
		// radius 5 it draws 30 points.
		int points = (int) (r * 6D);
		for (int i = 0; i < points; i++) {
			double a = i * 6.2831855F / points;
			level.m_8767_(GOLD_DUST, spot.f_82479_ + Math.cos(a) * r, spot.f_82480_ + 0.3D, spot.f_82481_ + Math.sin(a) * r, 1, 0.1D, 0.1D, 0.1D, 0);
		}
	}

	/**
	 * Used by action 51 at the reappear point. The dome and burst sizes follow radius, so they
	 * match the hit area.
	 */
	private void goldenBlast(ServerLevel level, Vec3 at, double radius, float m) {
		hitAround(at, radius, m, 1D, 0.3D);
		DivineLightEntity.star(level, at.m_82520_(0, 2.5D, 0), facing(), 6D, GOLD, 14);
		DivineLightEntity.dome(level, at, radius, GOLD, 12);
		DivineLightEntity.burst(level, at.m_82520_(0, 0.3D, 0), new Vec3(0, 1, 0), radius + 1D, GOLD, 0.5f, 12);
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 1.1f);
	}

	/** 金光向身体汇聚，随后大范围爆发。 */
	private void areaExplosion(ServerLevel level, int tick) {
		// Gold gathers from a ring of radius 8 toward a point 3 blocks above the boss until tick
		// 35, and the explosion hits within 8 blocks at tick 38.
		still();
		if (tick == 6) {
			DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.3D, 0), new Vec3(0, 1, 0), 8D, GOLD, 0.3f, 32);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 2f, 0.5f);
		}
		if (tick < 36) {
			// Each particle is launched at 0.06 of its offset from the gathering point, so far
			// particles travel faster and all converge together.
			for (int i = 0; i < 6; i++) {
				double a = f_19796_.m_188500_() * 6.2831854820251465D;
				double r = 8D;
				Vec3 from = m_20182_().m_82520_(Math.cos(a) * r, 0.5D + f_19796_.m_188500_() * 4D, Math.sin(a) * r);
				Vec3 in = m_20182_().m_82520_(0, 3D, 0).m_82546_(from).m_82490_(0.06D);
				level.m_8767_(GOLD_DUST, from.f_82479_, from.f_82480_, from.f_82481_, 0, in.f_82479_, in.f_82480_, in.f_82481_, 1D);
				level.m_8767_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_, from.f_82481_, 0, in.f_82479_, in.f_82480_, in.f_82481_, 1D);
			}
		}
		if (tick == 38) {
			hitAround(m_20182_(), 8D, 1.7F, 2D, 0.6D);
			DivineLightEntity.dome(level, m_20182_(), 8D, GOLD, 16);
			DivineLightEntity.dome(level, m_20182_(), 5D, 16772528, 12);
			DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.4D, 0), new Vec3(0, 1, 0), 9D, GOLD, 0.8f, 16);
			DivineLightEntity.star(level, m_20182_().m_82520_(0, 3D, 0), facing(), 10D, GOLD, 14);
			for (int i = 0; i < 12; i++) {
				double a = i * 6.2831855F / 12.0F;
				DivineLightEntity.bolt(level, m_20182_().m_82520_(0, 3D, 0), m_20182_().m_82520_(Math.cos(a) * 8D, 0.2D, Math.sin(a) * 8D),
						THUNDER, 0.25f, 10);
			}
			groundCrack(level, m_20182_(), 4.0D);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2f, 0.6f);
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 0.8f, 1f);
		}
	}

	/** 左右手交替掷出三颗雷弹。 */
	private void lightningBoltsThrow(ServerLevel level, @Nullable LivingEntity t, int tick) {
		still();
		faceFoe(t);
		if (tick == 16 || tick == 24 || tick == 32) {
			// Hands alternate by tick: x offset -1.4 at ticks 16 and 32 and +1.4 at tick 24. The
			// three shots are kind 2, fired at 1.15 speed.
			boolean right = tick != 24;
			Vec3 from = bodyPoint(right ? -1.4D : 1.4D, 4.4D, 1.4D);
			Vec3 aim = t != null ? t.m_20182_().m_82520_(0, t.m_20206_() * 0.5D, 0) : bodyPoint(0, 1, 12);
			HundredEyedProjectile spark = HundredEyedProjectile.make(level, this, 2, from, dmg(0.8F), 1.6D);
			spark.fire(aim.m_82546_(from).m_82541_().m_82490_(1.15D), t, 4);
			level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 0.8f, 1.9f);
		}
	}

	/**
	 * The ground sigil lasts 12 ticks, and the strike is due 10 ticks later, so the marker is
	 * still shown when the bolt drops from 18 blocks up.
	 */
	private void strikeLater(ServerLevel level, Vec3 at, double radius, float m) {
		SigilEntity.mark(level, this, at, (float) radius, THUNDER, 12);
		pending.add(new Pending(false, at.m_82520_(0, 18D, 0), at, level.m_46467_() + 10L, radius, dmg(m)));
	}

	/**
	 * Called once per server tick from m_8119_. Entries fire in insertion order.
	 */
	private void tickPending(ServerLevel level) {
		Iterator<Pending> it = pending.iterator();
		while (it.hasNext()) {
			Pending p = it.next();
			// Entries not yet due stay in the list and are checked again next tick.
			if (level.m_46467_() < p.due) {
				continue;
			}
			// The entry is removed through the iterator before it fires, so removal during the
			// loop is allowed and an entry cannot fire twice.
			it.remove();
			if (p.laser) {
				DivineLightEntity.lance(level, p.from, p.to, 16756766, 0.9f, 12);
				burnAlong(p.from, p.to, p.radius, p.damage, 0);
				DivineLightEntity.burst(level, p.to.m_82520_(0, 0.2D, 0), new Vec3(0, 1, 0), 2D, GOLD, 0.4f, 10);
				groundCrack(level, p.to, 1.0D);
				level.m_6263_(null, p.to.f_82479_, p.to.f_82480_, p.to.f_82481_, SoundEvents.f_11738_, SoundSource.HOSTILE, 1.4f, 1.8f);
			} else {
				DivineLightEntity.bolt(level, p.from, p.to, THUNDER, 0.6f, 10);
				DivineLightEntity.burst(level, p.to.m_82520_(0, 0.2D, 0), new Vec3(0, 1, 0), p.radius + 0.5D, THUNDER, 0.4f, 10);
				blastDamage(p.to, p.radius, p.damage);
				groundCrack(level, p.to, 1.2D);
				level.m_6263_(null, p.to.f_82479_, p.to.f_82480_, p.to.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 1.5f, 1.2f);
			}
		}
	}

	// ------------------------------------------------------------------ 追踪/伤害工具

	@Override
	protected void faceTowards(Vec3 at) {
		// Returns early when at is almost at the boss's own X/Z. The comparison uses at's own Y,
		// so only the horizontal offset counts, and no heading can be derived from a zero offset.
		if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4D) {
			return;
		}
		// want is the heading toward at. The yaw is moved toward it with TURN_RATE as the step
		// limit, and the same value goes to f_20883_ and f_20885_ so all three match.
		float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.2957763671875D) - 90F;
		float yaw = Mth.m_14148_(m_146908_(), want, TURN_RATE);
		m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1, at.f_82481_, 60F, 60F);
		m_146922_(yaw);
		f_20883_ = yaw;
		f_20885_ = yaw;
	}

	/**
	 * In the golden form this is HundredEyedConfig.goldenFormBonus(); otherwise 1.
	 */
	private double boost() {
		return isGolden() ? HundredEyedConfig.goldenFormBonus() : 1.0D;
	}

	/**
	 * Damage comes from the current f_22281_ attribute times the multiplier times boost(). With
	 * that attribute at 19 in the normal form, dmg(0.55F) gives 10.45.
	 */
	private float dmg(float m) {
		return (float) (this.m_21133_(Attributes.f_22281_) * m * boost());
	}

	/**
	 * Only the multiplier is scaled here; strike receives it along with reach, half-angle, push
	 * and lift.
	 */
	private void hitFront(double reach, double halfAngle, float m, double push, double lift) {
		strike(reach, halfAngle, (float) (m * boost()), push, lift);
	}

	private void hitAround(Vec3 center, double radius, float m, double push, double lift) {
		strikeAround(center, radius, (float) (m * boost()), push, lift);
	}

	/**
	 * Candidates come from a box widened by 0.5 and 3 high, then a round test on horizontal
	 * distance against radius plus half the foe's width. With radius 3.5 and width 0.6, the limit
	 * is 3.8. Damage is worked out once for all targets.
	 */
	private void blast(Vec3 center, double radius, float m, double push, double lift,
	                   @Nullable Consumer<LivingEntity> extra) {
		float damage = dmg(m);
		for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
				new AABB(center, center).m_82377_(radius + 0.5D, 3D, radius + 0.5D),
				v -> isFoe(v) && v.m_20275_(center.f_82479_, v.m_20186_(), center.f_82481_) <= (radius + v.m_20205_() * 0.5D) * (radius + v.m_20205_() * 0.5D))) {
			if (hurtFoe(foe, damage, foe.m_20182_().m_82546_(center), push, lift) && extra != null) {
				extra.accept(foe);
			}
		}
	}

	/** 范围伤害，先清空受击无敌时间。 */
	private void blastDamage(Vec3 center, double radius, float damage) {
		// Same round area test as blast, but the damage is already final and push and lift are
		// fixed at 0.5 and 0.3.
		for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
				new AABB(center, center).m_82377_(radius + 0.5D, 3D, radius + 0.5D),
				v -> isFoe(v) && v.m_20275_(center.f_82479_, v.m_20186_(), center.f_82481_) <= (radius + v.m_20205_() * 0.5D) * (radius + v.m_20205_() * 0.5D))) {
			foe.f_19802_ = 0;
			hurtFoe(foe, damage, foe.m_20182_().m_82546_(center), 0.5D, 0.3D);
		}
	}

	/** 面前扇形内的敌。 */
	private List<LivingEntity> inCone(double reach, double halfAngle) {
		// Returns the foes in a flat cone in front of the boss; height limits are 5 above and 3
		// below its feet.
		List<LivingEntity> found = new ArrayList<>();
		Vec3 facing = facing();
		for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
				m_20191_().m_82377_(reach + 1D, 3D, reach + 1D), this::isFoe)) {
			Vec3 d = new Vec3(foe.m_20185_() - m_20185_(), 0, foe.m_20189_() - m_20189_());
			double dist = d.m_82553_();
			// The reach test subtracts half the foe's width, so a wide foe whose edge is within
			// reach still counts.
			if (dist - foe.m_20205_() * 0.5D > reach || foe.m_20186_() - m_20186_() > 5D || foe.m_20186_() - m_20186_() < -3D) {
				continue;
			}
			// Foes within 1 block skip the angle test, since a tiny offset gives an unreliable
			// direction, so anyone underfoot is always included.
			if (dist > 1D) {
				// The dot product is bounded to -1..1 before Math.acos, because rounding could
				// push it just outside and produce NaN.
				double cos = Mth.m_14008_(facing.m_82526_(d.m_82541_()), -1D, 1D);
				if (Math.toDegrees(Math.acos(cos)) > halfAngle) {
					continue;
				}
			}
			found.add(foe);
		}
		return found;
	}

	@Nullable
	private LivingEntity nearestFoe(Vec3 around, double reach) {
		// Distance is horizontal only, because the foe's own Y is used. Returns null when no foe
		// lies within reach, and the first foe found wins a tie.
		LivingEntity best = null;
		double bestD = Double.MAX_VALUE;
		for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
				new AABB(around, around).m_82377_(reach + 1D, 4D, reach + 1D), this::isFoe)) {
			double d = foe.m_20275_(around.f_82479_, foe.m_20186_(), around.f_82481_);
			if (d <= reach * reach && d < bestD) {
				bestD = d;
				best = foe;
			}
		}
		return best;
	}

	/** 将被抓者钉在一点（中心对齐）。 */
	private void hold(LivingEntity foe, Vec3 at) {
		// A foe that is no longer alive ends the grab here by clearing grabbed. Callers check
		// grabbed again after calling.
		if (!foe.m_6084_()) {
			grabbed = null;
			return;
		}
		// Half the foe's height is subtracted so that the foe's centre, not its feet, sits on at.
		// Its velocity is zeroed every tick so it cannot drift.
		Vec3 pos = at.m_82492_(0, foe.m_20206_() * 0.5D, 0);
		foe.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		foe.m_20256_(Vec3.f_82478_);
		foe.f_19789_ = 0;
		foe.f_19864_ = true;
	}

	/** 松手：可选向前推、向上抬。 */
	private void releaseGrab(double push, double lift) {
		// A dead or missing foe gets no push or lift, but grabbed is cleared in every case, so
		// calling this twice is harmless.
		if (grabbed != null && grabbed.m_6084_()) {
			Vec3 f = facing();
			if (push > 0) {
				grabbed.m_147240_(push, -f.f_82479_, -f.f_82481_);
			}
			grabbed.m_20256_(grabbed.m_20184_().m_82520_(0, lift, 0));
			grabbed.f_19864_ = true;
		}
		grabbed = null;
	}

	/**
	 * Discards every tracked sword and talisman and empties both lists, so later cleanup does not
	 * see stale entries.
	 */
	private void clearSwords() {
		halo.forEach(Entity::m_146870_);
		halo.clear();
		talismans.forEach(Entity::m_146870_);
		talismans.clear();
	}

	/** 移到目标斜侧约 7 格处（位置有空间才移动）。 */
	private void appearBeside(ServerLevel level, LivingEntity t) {
		// The boss lands 7 blocks from the target at a 45-degree diagonal off the line between
		// them, on a random side. If the boss is due east of the target, it lands near (4.95,
		// ±4.95) from the target.
		Vec3 out = new Vec3(m_20185_() - t.m_20185_(), 0, m_20189_() - t.m_20189_());
		// When the boss stands on the target there is no offset to follow, so a random flat
		// direction is used.
		Vec3 dir = out.m_82556_() < 1.0E-3D ? randomFlat() : out.m_82541_();
		Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(f_19796_.m_188499_() ? 1 : -1);
		Vec3 at = t.m_20182_().m_82549_(dir.m_82549_(side).m_82541_().m_82490_(7D));
		at = openTowards(t.m_20182_().m_82520_(0, 1, 0), at.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
		at = ground(at);
		// The move happens only if the bounding box, shifted to the new point, passes the level's
		// collision test. Otherwise the boss stays where it is but still turns to the target.
		if (level.m_45756_(this, m_20191_().m_82383_(at.m_82546_(m_20182_())))) {
			m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
		}
		faceFoe(t);
	}

	/**
	 * Same collision-guarded move as appearBeside, but straight to the grounded point with no
	 * openTowards step.
	 */
	private void reappearAt(Vec3 at) {
		Vec3 landing = ground(at);
		if (m_9236_().m_45756_(this, m_20191_().m_82383_(landing.m_82546_(m_20182_())))) {
			m_6027_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
		}
	}

	private void appearNear(ServerLevel level, @Nullable LivingEntity t, double distance) {
		// The boss relocates only when it is more than distance + 3 from the target. It turns
		// toward the target either way.
		if (t != null && m_20270_(t) > distance + 3D) {
			appearBeside(level, t);
		}
		faceFoe(t);
	}

	private void reappearFlash(ServerLevel level) {
		Vec3 c = m_20182_().m_82520_(0, 2.4D, 0);
		DivineLightEntity.burst(level, c, new Vec3(0, 1, 0), 3.5D, GOLD, 0.4f, 10);
		level.m_8767_(GOLD_DUST, c.f_82479_, c.f_82480_, c.f_82481_, 30, 1.2D, 1.8D, 1.2D, 0);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12052_, SoundSource.HOSTILE, 1.6f, 0.8f);
	}

	/** 将落点压到实地：从上方两格起向下找最多八格。 */
	private Vec3 ground(Vec3 at) {
		// Walks down from two blocks above at, through up to eight cells, and returns the first
		// cell whose block below passes the solidity test, keeping X and Z. At y 64.3 the search
		// starts at cell 66; if the block at 63 is the first solid one, it returns y 64. If
		// nothing is found, at comes back unchanged.
		BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 2D, at.f_82481_);
		for (int i = 0; i < 8; i++) {
			BlockPos below = pos.m_7495_();
			if (!m_9236_().m_8055_(below).m_60812_(m_9236_(), below).m_83281_()) {
				return new Vec3(at.f_82479_, pos.m_123342_(), at.f_82481_);
			}
			pos = below;
		}
		return at;
	}

	private Vec3 right() {
		// A direction built from the yaw plus 90; sweep and arc use it as the side vector.
		return Vec3.m_82498_(0, m_146908_() + 90);
	}

	private static Vec3 rotateAbout(Vec3 v, double angle) {
		return v.m_82524_((float) angle);
	}

	private void arc(ServerLevel level, Vec3 center, Vec3 normal, Vec3 start, double span, double radius,
	                 float width, int color) {
		// Every arc from this helper lasts 7 ticks.
		DivineLightEntity.arc(level, center, normal, start, span, radius, width, color, 7);
	}

	private void swish(float pitch) {
		m_5496_(SoundEvents.f_12317_, 1.8f, pitch);
	}

	private void sparks(ServerLevel level, Vec3 at, int count, double spread) {
		level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, count, spread, spread, spread, 0.15D);
	}

	/** 沿手中剑身散出电火花。 */
	private void swordSparks(ServerLevel level, int count) {
		// Sparks fall at random points between the hand and a tip 2 blocks up and 0.6 forward.
		Vec3 hand = bodyPoint(-1.0D, 3.6D, 1.6D);
		Vec3 tip = hand.m_82520_(0, 2.0D, 0.6D);
		for (int i = 0; i < count; i++) {
			Vec3 p = hand.m_165921_(tip, f_19796_.m_188500_());
			level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1D, 0.1D, 0.1D, 0.1D);
		}
	}

	// ------------------------------------------------------------------ 受伤处理

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Sources tagged f_268738_ skip every rule here: they hit while hidden, are never clamped
		// or halved, and cannot be parried.
		boolean immune = source.m_269533_(DamageTypeTags.f_268738_);
		if (!immune && isHidden()) {
			return false;
		}
		// 进入金身前，血量止于三分之一。
		boolean oneLifeLine = !m_9236_().f_46443_ && !immune
				&& !isGolden() && (phasesDone & BIT_GOLD) == 0;
		// The clamp runs only on the server, for non-bypassing sources, and only while neither the
		// golden form nor BIT_GOLD is set.
		float goldenLine = m_21233_() * GOLD_AT;
		boolean clamped = false;
		if (!m_9236_().f_46443_ && !immune) {
			// A hit that would reach the line is cut so health lands on it. At 300 of 800, a
			// 50-point hit becomes about 33.33. Already at or below the line, the amount becomes 0
			// until the formation starts.
			if (oneLifeLine && amount >= m_21223_() - goldenLine) {
				amount = Math.max(0F, m_21223_() - goldenLine);
				clamped = true;
			}
			// 喷毒时受伤减半。
			if (getAction() == 6) {
				amount *= 0.5F;
			}
			// The parry is tried after the clamp and halving but before the parent sees the hit. A
			// parried hit deals nothing and returns false.
			if (tryParry(source)) {
				return false;
			}
		}
		boolean hurt = super.m_6469_(source, amount);
		// After the parent applies its own reductions, health is set exactly to the line, so a
		// clamped hit always ends on it.
		if (clamped && hurt && m_6084_()) {
			m_21153_(goldenLine);
		}
		return hurt;
	}

	/** 金身空闲时，按概率格挡正面的近身攻击并转入反击。 */
	private boolean tryParry(DamageSource source) {
		// Parries only in the golden form while idle and off cooldown, against a living foe within
		// 6.5 blocks. That foe must be both entities the source reports, which leaves out
		// projectiles.
		if (!isGolden() || getAction() != 0 || parryCooldown > 0
				|| !(source.m_7639_() instanceof LivingEntity attacker) || source.m_7640_() != attacker
				|| !isFoe(attacker) || attacker.m_20270_(this) > 6.5D) {
			return false;
		}
		Vec3 to = new Vec3(attacker.m_20185_() - m_20185_(), 0, attacker.m_20189_() - m_20189_());
		// The attacker must be in front: a dot product of at least 0.4 with facing, roughly within
		// 66 degrees of straight ahead.
		if (to.m_82556_() < 1.0E-3D || facing().m_82526_(to.m_82541_()) < 0.4D) {
			return false;
		}
		// parryChance is compared against a random float, and a value at or above the chance lets
		// the hit through.
		if (f_19796_.m_188501_() >= parryChance) {
			return false;
		}
		// startMove(43) works because the idle check already passed. Action 43 lasts 10 ticks and
		// then leads to the counter, action 44.
		parryCooldown = 160;
		m_6710_(attacker);
		startMove(43);
		if (m_9236_() instanceof ServerLevel level) {
			Vec3 at = bodyPoint(1.2D, 3.6D, 1.6D);
			level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.3D, 0.3D, 0.3D, 0.4D);
			DivineLightEntity.star(level, at, facing(), 1.6D, GOLD, 8);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12346_, SoundSource.HOSTILE, 1.5f, 0.6f);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 0.5f, 1.6f);
		}
		return true;
	}

	@Override
	public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
		if (isGolden() && effect.m_19544_() == ModEffects.IMMOBILIZED.get()) {
			return false; // 金身不受定身
		}
		return super.m_147207_(effect, source);
	}

	// 隐身时不可被选中、推动或碰撞
	@Override
	public boolean m_6087_() {
		return !isHidden() && super.m_6087_();
	}

	@Override
	public boolean m_271807_() {
		return !isHidden() && super.m_271807_();
	}

	@Override
	public boolean m_6094_() {
		return !isHidden() && super.m_6094_();
	}

	// ------------------------------------------------------------------- 每 tick

	@Override
	public void m_8119_() {
		// The parent tick runs first. Client copies then only draw effects, while the server fires
		// due pending hits and tidies up the grab and the realm.
		super.m_8119_();
		if (m_9236_().f_46443_) {
			clientTick();
			return;
		}
		ServerLevel level = (ServerLevel) m_9236_();
		tickPending(level);
		// If an action ends or is interrupted while a foe is still held, it is let go here, so no
		// non-grab action keeps anyone pinned.
		if (grabbed != null && !holds(getAction())) {
			releaseGrab(0, 0);
		}
		// 金身时金域消失则每 40 tick 重开一次
		if (isGolden() && f_19797_ % 40 == 0 && realm() == null && getAction() != 28) {
			// The check runs every 40 ticks and skips action 28, which opens the realm itself at
			// its tick 6.
			realmId = GoldenRealmEntity.open(level, this).m_20148_();
		}
	}

	/**
	 * Grab actions: 22, 25 and 31 catch a foe, and 23, 26 and 32 carry it.
	 */
	private static boolean holds(int action) {
		return action == 22 || action == 23
				|| action == 25 || action == 26
				|| action == 31 || action == 32;
	}

	/**
	 * Particles appear only while visible: gold dust on about half of the golden-form ticks, and
	 * rising particles during formation actions 27 and 28.
	 */
	private void clientTick() {
		if (isHidden()) {
			return;
		}
		if (isGolden() && f_19796_.m_188503_(2) == 0) {
			Vec3 p = bodyPoint(f_19796_.m_188583_() * 0.8D, 2.6D + f_19796_.m_188500_() * 2D, f_19796_.m_188583_() * 0.6D);
			m_9236_().m_7106_(GOLD_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.02D, 0);
		}
		if (getAction() == 27 || getAction() == 28) {
			Vec3 p = bodyPoint(f_19796_.m_188583_(), 3.0D + f_19796_.m_188500_() * 2D, f_19796_.m_188583_());
			m_9236_().m_7106_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, f_19796_.m_188583_() * 0.05D, 0.1D, f_19796_.m_188583_() * 0.05D);
		}
	}

	@Override
	public void m_7822_(byte id) {
		// The flash event is fully handled here and not passed to the parent. Other ids go to the
		// parent.
		if (id == FLASH_EVENT) {
			clientFlashTime = m_9236_().m_46467_();
			clientFlashAt = m_20182_();
			return;
		}
		super.m_7822_(id);
	}

	@Override
	protected void cleanUp(ServerLevel level) {
		// Releases the grab, then discards swords, talismans, the thrown sword and the realm, and
		// drops queued hits so none fire later.
		releaseGrab(0, 0);
		clearSwords();
		pending.clear();
		if (thrownSword != null) {
			thrownSword.m_146870_();
			thrownSword = null;
		}
		GoldenRealmEntity realm = realm();
		if (realm != null) {
			realm.m_146870_();
		}
		// Removes HundredEyedEffect entities owned by this boss within 64 blocks of its bounding
		// box.
		for (HundredEyedEffect effect : level.m_6443_(HundredEyedEffect.class, m_20191_().m_82400_(64D),
				e -> e.owner() == this)) {
			effect.m_146870_();
		}
	}

	@Override
	protected SoundEvent m_7515_() {
		return SoundEvents.f_12419_;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return SoundEvents.f_11866_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return SoundEvents.f_11864_;
	}

	@Override
	protected void m_7355_(BlockPos pos, BlockState state) {
		this.m_5496_(SoundEvents.f_12435_, 0.6f, 0.6f);
	}

	@Override
	public float m_6100_() {
		return 0.55F;
	}

	@Override
	protected float m_6121_() {
		return 1.6F;
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		// realmId is written only when set. Loading reads it back under the same key, or sets it
		// to null when the key is absent.
		super.m_7380_(tag);
		if (realmId != null) {
			tag.m_128362_("Realm", realmId);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// A missing Realm key sets realmId to null, so a boss saved before opening a realm loads
		// with no realm link.
		realmId = tag.m_128403_("Realm") ? tag.m_128342_("Realm") : null;
	}
}
