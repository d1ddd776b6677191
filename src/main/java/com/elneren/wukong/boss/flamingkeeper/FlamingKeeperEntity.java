/*
 * Drives a multi-stage boss fight in which the keeper trades single attacks, hovers while summoned
 * soldiers fight, calls up a Ma Tianba helper, then hides while a Yin-Yang fish fights, and
 * finally leaves and dies. Health gates checked in turningPoint move a stage counter forward. A
 * per-tick action id, with lengths taken from LENGTH, decides what whileActing runs, and
 * finishAction chains one action into the next. The server tick restarts each stage's idle action,
 * redraws a lost arena and clears grab circles or symbols that outlive their action. Stage, arena
 * centre, surviving soldier ids, fish health and the fought player are saved, while the "called"
 * and "raised" flags start over after a load.
 */
package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.joml.Vector3f;

/**
 * Boss of the Flaming Mountains chapter. He fights on his own at first,
 * then raises soldiers, fights again, calls Ma Tianba, and finally hides
 * while the Yin-Yang Fish fights, leaving once it has fallen.
 */
public class FlamingKeeperEntity extends ChapterBossEntity {
	public static final float WIDTH = 0.7F;
	public static final float HEIGHT = 2.0F;

	// Stage is what part of the fight he is in; action is what he is
	// doing this tick.
	public static final int STAGE_KEEPER = 0;
	/**
	 * Stages only ever move upward: turningPoint, the DESCEND finish, releaseFish and takeLeave
	 * each set a higher value, and several checks rely on ordered comparisons such as stage <
	 * STAGE_MA.
	 */
	public static final int STAGE_SOLDIERS = 1;
	public static final int STAGE_KEEPER2 = 2;
	public static final int STAGE_MA = 3;
	public static final int STAGE_FISH = 4;
	public static final int STAGE_DONE = 5;

	// Phase gates as fractions of max health.
	public static final float SOLDIERS_AT = 0.5F;
	/**
	 * With a max health of 336 the gates sit at 168 for the soldiers and 33.6 for Ma. The health
	 * override below floors health at the Ma gate until stage STAGE_MA is reached.
	 */
	public static final float MA_AT = 0.1F;
	public static final int SOLDIERS = 8;

	// ---- what he does -----------------------------------------------
	public static final int INTRO = 1;
	public static final int GRAB_VANISH = 2;
	public static final int GRAB_CAST = 3;
	public static final int GRAB_LIFT = 4;
	public static final int GRAB_SLAM = 5;
	public static final int GRAB_MISS = 6;
	public static final int BURST_SCATTER = 7;
	public static final int BURST_REFORM = 8;
	public static final int SPREAD_RISE = 9;
	public static final int SPREAD_FIRE = 10;
	public static final int SPREAD_LAND = 11;
	public static final int ORBS_GATHER = 12;
	public static final int ORBS_WAVE = 13;
	public static final int LIGHT_CAST = 14;
	public static final int LIGHT_FALL = 15;
	public static final int SUMMON_RISE = 16;
	public static final int SUMMON_CAST = 17;
	public static final int HOVER_GUARD = 18;
	public static final int DESCEND = 19;
	public static final int MA_RISE = 20;
	public static final int MA_CALL = 21;
	public static final int MA_HOVER = 22;
	public static final int FISH_CALL = 23;
	public static final int HIDDEN = 24;
	public static final int EXIT = 25;
	public static final int SPIN_TURN = 26;
	public static final int SPIN_BLAST = 27;
	public static final int ACTION_COUNT = 28;

	/**
	 * Used as the length of open-ended actions (HOVER_GUARD, MA_HOVER, HIDDEN). These end only
	 * when the code calls start with another action, never by running out, and the value also
	 * serves as a symbol lifetime in keepSymbol.
	 */
	public static final int FOREVER = 1_000_000;

	/**
	 * Action lengths in ticks, indexed by action.
	 */
	public static final int[] LENGTH = new int[ACTION_COUNT];
	/**
	 * These are the openers that chooseMove weighs. Each one chains through finishAction, for
	 * example GRAB_VANISH to GRAB_CAST to GRAB_LIFT to GRAB_SLAM, or GRAB_MISS when the grab
	 * fails.
	 */
	public static final int[] MOVES =
			{GRAB_VANISH, BURST_SCATTER, SPREAD_RISE, ORBS_GATHER, LIGHT_CAST, SPIN_TURN};

	static {
		// Every action id used by start must have a length here. Ids left unset, 0 among them,
		// stay at zero.
		LENGTH[INTRO] = 60;
		LENGTH[GRAB_VANISH] = 8;
		LENGTH[GRAB_CAST] = 22;
		LENGTH[GRAB_LIFT] = 30;
		LENGTH[GRAB_SLAM] = 16;
		LENGTH[GRAB_MISS] = 26;
		LENGTH[BURST_SCATTER] = 10;
		LENGTH[BURST_REFORM] = 18;
		LENGTH[SPREAD_RISE] = 24;
		LENGTH[SPREAD_FIRE] = 16;
		LENGTH[SPREAD_LAND] = 16;
		LENGTH[ORBS_GATHER] = 22;
		LENGTH[ORBS_WAVE] = 24;
		LENGTH[LIGHT_CAST] = 20;
		LENGTH[LIGHT_FALL] = 26;
		LENGTH[SUMMON_RISE] = 30;
		LENGTH[SUMMON_CAST] = 30;
		LENGTH[HOVER_GUARD] = FOREVER;
		LENGTH[DESCEND] = 30;
		LENGTH[MA_RISE] = 30;
		LENGTH[MA_CALL] = 30;
		LENGTH[MA_HOVER] = FOREVER;
		LENGTH[FISH_CALL] = 70;
		LENGTH[HIDDEN] = FOREVER;
		LENGTH[EXIT] = 60;
		LENGTH[SPIN_TURN] = 14;
		LENGTH[SPIN_BLAST] = 22;
	}

	/**
	 * Grid spacing of the light orbs.
	 */
	public static final double LIGHT_SPACING = 3.4;

	/**
	 * Extra delay, in ticks, for the second checkerboard wave of light orbs.
	 */
	public static final int LIGHT_WAVE_GAP = 9;

	/**
	 * Pale blue dust at size 1.6, shared by the grab flash, the hand glow and the circle's
	 * break-up burst.
	 */
	private static final DustParticleOptions BLUE_WHITE =
			new DustParticleOptions(new Vector3f(0.75F, 0.86F, 1.0F), 1.6F);

	// -------- fight state --------
	private int stage = STAGE_KEEPER;
	/**
	 * Set once by unfoldRealm and then kept, so a redrawn arena reuses the same spot and angle. It
	 * is saved and loaded only when non-null.
	 */
	@Nullable
	private Vec3 center;
	/**
	 * The yaw at the moment of unfolding plus 90 degrees, handed to the arena so that it keeps the
	 * same orientation each time it is redrawn.
	 */
	private float arenaAngle;
	@Nullable
	private FlamingKeeperArena arena;

	/**
	 * Filled only by raiseSoldiers and by loading. soldiersLeft is refreshed from the live count
	 * every 10 ticks in HOVER_GUARD and is saved, so a reload raises only the survivors.
	 */
	private final List<UUID> soldierIds = new ArrayList<>();
	private int soldiersLeft = SOLDIERS;
	private boolean soldiersRaised;

	@Nullable
	private UUID maId;
	private boolean maCalled;
	private boolean maFallen;

	@Nullable
	private UUID fishId;
	private boolean fishReleased;
	private boolean fishFallen;
	/**
	 * -1 until hidden() first samples the fish. It is passed on to YinYangFishEntity.release
	 * whenever the fish has to be let out again.
	 */
	private float fishHealth = -1F;

	/**
	 * The player he is fighting, remembered by uuid.
	 */
	@Nullable
	private UUID foughtPlayer;

	// -------- one-move memory --------
	@Nullable
	private FlamingKeeperEffect circle;
	@Nullable
	private FlamingKeeperEffect symbol;
	/**
	 * Set on spawn so that the next idle server tick starts INTRO. While it is set, chooseMove
	 * picks nothing.
	 */
	private boolean introPending;
	/**
	 * Zeroes the weight of the previous opener in chooseMove, so the same move never comes twice
	 * in a row.
	 */
	private int lastMove = -1;
	private boolean opened;
	/**
	 * Counts down in tickCooldowns; while it is above zero, moveCooldown is held at 2 or more.
	 */
	private int holdMoves;
	/**
	 * Ticks until the next bolt volley in MA_HOVER. It starts at 120 and is reset to 110–159 after
	 * each volley.
	 */
	private int nextHoverBolts = 120;
	/**
	 * Shared by the Ma and fish absence checks through missingFor. It is zeroed whenever the
	 * watched ally is seen alive.
	 */
	private int missingTicks;
	/**
	 * True only while the damage call is running for a source tagged to bypass invulnerability.
	 * The health override reads it to skip the Ma-gate floor.
	 */
	private boolean bypassing;

	/**
	 * Tick offsets inside their actions, such as BLAST_AT in SPIN_BLAST, CIRCLE_AT in GRAB_CAST
	 * and FISH_AT in FISH_CALL, plus sizes: HOVER is the height above the water for the summon and
	 * Ma hovering, and CIRCLE_RADIUS is the grab circle's radius.
	 */
	public static final int BLAST_AT = 2;
	public static final double BLAST_RADIUS = 3.5;
	public static final int CIRCLE_AT = 2;
	public static final int FAN_AT = 5;
	public static final int ORBS_AT = 3;
	public static final int SOLDIERS_RISE_AT = 24;
	public static final int MA_AT_TICK = 10;
	public static final int FISH_AT = 50;
	public static final int FADE_FROM = 58;
	public static final double HOVER = 6.0;
	public static final float CIRCLE_RADIUS = 1.8F;

	public FlamingKeeperEntity(EntityType<? extends FlamingKeeperEntity> type, Level level) {
		super(type, level, BossEvent.BossBarColor.WHITE);
		this.f_21364_ = 400;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, 336.0D)
				.m_22268_(Attributes.f_22281_, 21.0D)
				.m_22268_(Attributes.f_22284_, 6.0D)
				.m_22268_(Attributes.f_22285_, 1.0D)
				.m_22268_(Attributes.f_22278_, 1.0D)
				.m_22268_(Attributes.f_22277_, 64.0D)
				.m_22268_(Attributes.f_22279_, 0.28D);
	}

	@Override
	protected double configuredHealth() {
		return FlamingKeeperConfig.health();
	}

	@Override
	protected double configuredDamage() {
		return FlamingKeeperConfig.damage();
	}

	// -------- spawning ---------------------------------------------

	@Nullable
	@Override
	public SpawnGroupData m_6518_(
			ServerLevelAccessor level,
			DifficultyInstance difficulty,
			MobSpawnType reason,
			@Nullable SpawnGroupData data,
			@Nullable CompoundTag tag
	) {
		// Spawning through this path is what queues the intro. An entity created some other way
		// starts without it unless the flag is set elsewhere.
		introPending = true;
		return super.m_6518_(level, difficulty, reason, data, tag);
	}

	// -------- queries ----------------------------------------------

	public int stage() {
		return stage;
	}

	@Nullable
	public FlamingKeeperArena arena() {
		// A dead or removed arena reads as absent, which makes the tick redraw it.
		return arena != null && arena.m_6084_() ? arena : null;
	}

	public boolean holdsTheRealm() {
		// False once the fight is done and during the entrance and exit actions. The arena
		// presumably reads this to know whether it is still held.
		return stage < STAGE_DONE && getAction() != EXIT && getAction() != INTRO;
	}

	public boolean isHidden() {
		return getAction() == HIDDEN;
	}

	@Override
	protected boolean isUntouchableAction(int action) {
		return switch (action) {
			// Being untouchable lets reactToBlow skip phase checks during these actions. GRAB_LIFT
			// is not in the list but is skipped there too.
			case INTRO, GRAB_VANISH, BURST_SCATTER, SUMMON_RISE, SUMMON_CAST, HOVER_GUARD, MA_RISE, MA_CALL, MA_HOVER, FISH_CALL, HIDDEN, EXIT ->
					true;
			default -> false;
		};
	}

	@Override
	protected boolean dropsRelicNow() {
		return stage == STAGE_DONE;
	}

	@Override
	protected double keepDistance() {
		return 6.0;
	}

	@Override
	protected double walkSpeed() {
		return 0.85;
	}

	@Override
	protected double runSpeed() {
		return 1.15;
	}

	@Nullable
	public UUID maId() {
		return maId;
	}

	@Nullable
	public UUID fishId() {
		return fishId;
	}

	public List<UUID> soldierIds() {
		return soldierIds;
	}

	@Nullable
	public FlamingKeeperEffect circle() {
		return circle != null && circle.m_6084_() ? circle : null;
	}

	public void skipIntro() {
		// Clears the pending flag first so the tick will not start INTRO afterwards, then drops a
		// running intro back to idle and unfolds the arena without shifting it toward the foe.
		introPending = false;
		if (getAction() == INTRO) {
			setAction(0);
		}
		if (m_9236_() instanceof ServerLevel level && arena() == null) {
			unfoldRealm(level, false);
		}
	}

	public void holdMoves(int ticks) {
		// Sets the countdown and raises moveCooldown at once; tickCooldowns then keeps the
		// cooldown at 2 or more for as long as the countdown runs.
		holdMoves = ticks;
		moveCooldown = Math.max(moveCooldown, ticks);
	}

	public boolean startMove(int move) {
		// Succeeds only when he is idle and alive. It goes through begin, so it also updates
		// lastMove and marks the fight as opened.
		if (getAction() == 0 && m_6084_()) {
			begin(move);
			return true;
		}
		return false;
	}

	// -------- the arena he draws around the fight ------------------

	private void unfoldRealm(ServerLevel level, boolean overTheFoe) {
		// The centre is computed only on the first unfold; later calls just rebuild the arena
		// around the saved centre.
		if (center == null) {
			Vec3 centre = m_20182_();
			// Optionally shift the centre a little toward a nearby foe.
			LivingEntity foe = m_5448_();
			// The foe must be within 30 blocks (squared distance 900). The shift is 40% of the
			// horizontal gap capped at 3, so a foe 5 blocks off moves the centre 2 blocks, and one
			// 10 blocks off moves it 3.
			if (overTheFoe && foe != null && foe.m_20280_(this) < 900) {
				Vec3 toFoe = new Vec3(foe.m_20185_() - m_20185_(), 0, foe.m_20189_() - m_20189_());
				if (toFoe.m_82556_() > 0.0001) {
					centre = centre.m_82549_(
							toFoe.m_82541_().m_82490_(Math.min(3.0, toFoe.m_82553_() * 0.4)));
				}
			}
			// Only x and z come from the shifted point; the height is always his own.
			center = new Vec3(centre.f_82479_, m_20186_(), centre.f_82481_);
			arenaAngle = m_146908_() + 90F;
		}

		// The arena field is replaced with the new one. The taiji is shown again when redrawing
		// during the fish stage, and a player target is held at once.
		arena = FlamingKeeperArena.unfold(level, center, arenaAngle, this);
		if (stage >= STAGE_FISH) {
			arena.showTaiji();
		}
		if (m_5448_() instanceof Player foe) {
			arena.hold(foe);
		}
	}

	public Vec3 realmCenter() {
		return center != null ? center : m_20182_();
	}

	/**
	 * The water level of the realm, or the centre's height without one.
	 */
	private double waterY() {
		FlamingKeeperArena realm = arena();
		return realm != null ? realm.waterY() : realmCenter().f_82480_;
	}

	/**
	 * Keep a point inside the realm and on the water.
	 */
	private Vec3 inside(Vec3 point, double margin) {
		FlamingKeeperArena realm = arena();
		// Without an arena the point is not clamped, but its height is still set to waterY.
		Vec3 clamped = realm != null ? realm.clampInside(point, margin) : point;
		return new Vec3(clamped.f_82479_, waterY(), clamped.f_82481_);
	}

	// -------- stages -----------------------------------------------

	@Override
	protected boolean checkPhases(ServerLevel level, LivingEntity foe) {
		return turningPoint();
	}

	/**
	 * Enter the next stage if his health has dropped past its gate.
	 */
	private boolean turningPoint() {
		// Checked in stage order; each gate fires only from its own stage, so a single big hit can
		// move him forward by at most one stage per call.
		if (stage == STAGE_KEEPER && m_21223_() <= m_21233_() * SOLDIERS_AT) {
			enterSoldiers();
			return true;
		}
		// The extra 0.5 lets the gate trip even though the health override pins health at max
		// times MA_AT. With max 336, health floors at 33.6 and the gate is 34.1.
		if (stage == STAGE_KEEPER2 && m_21223_() <= m_21233_() * MA_AT + 0.5F) {
			enterMa();
			return true;
		}
		return false;
	}

	private void enterSoldiers() {
		stage = STAGE_SOLDIERS;
		// Bit 1 marks the soldier phase done in the base class, and enterMa sets bit 2.
		this.phasesDone |= 1;
		endGrab();
		dropSymbol();
		soldierIds.clear();
		soldiersLeft = SOLDIERS;
		soldiersRaised = false;
		say("message.wukong.keeper_of_flaming_mountains.soldiers");
		tellNearby("message.wukong.keeper_of_flaming_mountains.soldiers_hint", ChatFormatting.GRAY);
		// The grab circle and the symbol are torn down before rising, so no half-finished move
		// survives the stage change.
		rise(SUMMON_RISE);
	}

	private void enterMa() {
		stage = STAGE_MA;
		this.phasesDone |= 2;
		endGrab();
		dropSymbol();
		maFallen = false;
		maCalled = false;
		tellNearby("message.wukong.keeper_of_flaming_mountains.ma_tianba", ChatFormatting.GRAY);
		rise(MA_RISE);
	}

	private void rise(int action) {
		// The arc targets the hover point above the water at the realm centre and lasts the action
		// length minus 4 ticks. For SUMMON_RISE and MA_RISE that is 26 of 30 ticks, so he arrives
		// before the action ends.
		start(action, LENGTH[action]);
		Vec3 o = realmCenter().m_82520_(0, HOVER, 0);
		beginArc(new Vec3(o.f_82479_, waterY() + HOVER, o.f_82481_), 1.5, LENGTH[action] - 4);
		m_5496_(SoundEvents.f_12054_, 1.6F, 0.7F);
	}

	void maFallen() {
		maFallen = true;
	}

	void fishFallen() {
		fishFallen = true;
	}

	/**
	 * Ids whose entity is gone, in another level or dead are not counted.
	 */
	private int soldiersAlive(ServerLevel level) {
		int alive = 0;

		for (UUID id : soldierIds) {
			if (level.m_8791_(id) instanceof FlamingKeeperSoldier soldier && soldier.m_6084_()) {
				alive++;
			}
		}
		return alive;
	}

	@Nullable
	private MaTianbaEntity ma(ServerLevel level) {
		return maId != null
				&& level.m_8791_(maId) instanceof MaTianbaEntity ma ? ma : null;
	}

	@Nullable
	private YinYangFishEntity fish(ServerLevel level) {
		return fishId != null
				&& level.m_8791_(fishId) instanceof YinYangFishEntity fish ? fish : null;
	}

	// -------- turns ------------------------------------------------

	@Override
	protected void tickCooldowns() {
		// Runs every tick the base class calls it; it only acts while a holdMoves countdown is
		// running.
		if (holdMoves > 0) {
			holdMoves--;
			moveCooldown = Math.max(moveCooldown, 2);
		}
	}

	@Override
	protected boolean chooseMove(ServerLevel level, LivingEntity foe, double distance) {
		if (introPending) {
			return false;
		}

		// The fight always opens with a grab.
		if (!opened) {
			// The first move after the intro is always a grab, because lastMove is still -1 and
			// opened is false.
			begin(GRAB_VANISH);
			return true;
		}

		// Weighted pick; the light orbs only come from the second keeper stage on.
		boolean glowing = stage >= STAGE_KEEPER2;
		// Weights depend on distance. Under 4 blocks the spin and the blast are favoured and the
		// fan is off; between 4 and 5 the spin keeps weight 1; the light orbs only count from
		// STAGE_KEEPER2.
		int toGrab = 2;
		int toBlast = distance < 4 ? 2 : 1;
		int toFan = distance < 4 ? 0 : 2;
		int toOrbs = distance < 4 ? 1 : 2;
		int toLight = glowing ? 2 : 0;
		int toSpin = distance < 4 ? 3 : distance < 5 ? 1 : 0;

		// The array is built fresh on each call, so zeroing the last move's weight below affects
		// only this pick.
		int[][] options = {
				{GRAB_VANISH, toGrab},
				{BURST_SCATTER, toBlast},
				{SPREAD_RISE, toFan},
				{ORBS_GATHER, toOrbs},
				{LIGHT_CAST, toLight},
				{SPIN_TURN, toSpin}
		};

		int total = 0;

		for (int[] option : options) {
			if (option[0] == lastMove) {
				option[1] = 0;
			}
			total += option[1];
		}

		if (total <= 0) {
			return false;
		}

		// Rolls in [0, total) and subtracts weights in order. For example, at distance 3 in stage
		// 0 after a grab the weights are 0, 2, 0, 1, 0, 3, total 6: rolls 0–1 give the blast, 2
		// gives the dark orbs and 3–5 give the spin.
		int roll = f_19796_.m_188503_(total);

		for (int[] option : options) {
			roll -= option[1];
			if (roll < 0) {
				begin(option[0]);
				return true;
			}
		}

		return false;
	}

	private void begin(int move) {
		// Records the move for the no-repeat rule and faces the foe before start. Only the first
		// step of each move gets its opening effect here; later steps are chained by finishAction.
		lastMove = move;
		opened = true;
		faceFoe(m_5448_());
		start(move, LENGTH[move]);

		switch (move) {
			case GRAB_VANISH, BURST_SCATTER -> {
				flash((ServerLevel) m_9236_(), m_20182_().m_82520_(0, 1.1, 0));
				m_5496_(SoundEvents.f_12052_, 1.4F, 0.9F);
			}
			case SPREAD_RISE -> {
				beginArc(m_20182_().m_82520_(0, 2.2, 0), 0.4, 14);
				m_5496_(SoundEvents.f_12053_, 1.4F, 0.8F);
			}
			case ORBS_GATHER -> m_5496_(SoundEvents.f_11867_, 1.4F, 0.6F);
			case LIGHT_CAST -> m_5496_(SoundEvents.f_11868_, 1.4F, 1.0F);
			case SPIN_TURN -> m_5496_(SoundEvents.f_12053_, 1.4F, 0.6F);
			default -> {
			}
		}
	}

	/**
	 * Backs away from a foe that comes too close.
	 */
	@Override
	protected void approach(LivingEntity foe, double distance) {
		// Under 4 blocks he retreats 4 blocks directly away from the foe, clamped inside the arena
		// with a margin of 2. When the two stand exactly together he backs off along his own
		// facing instead.
		if (distance < 4) {
			Vec3 away = m_20182_().m_82546_(foe.m_20182_()).m_82542_(1, 0, 1);
			if (away.m_82556_() < 0.0001) {
				away = facing().m_82490_(-1);
			}

			Vec3 escape = inside(m_20182_().m_82549_(away.m_82541_().m_82490_(4)), 2);
			m_21573_().m_26519_(escape.f_82479_, escape.f_82480_, escape.f_82481_, walkSpeed());
			return;
		}

		super.approach(foe, distance);
	}

	// -------- tick by tick -----------------------------------------

	@Override
	protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity foe, int tick) {
		switch (action) {
			case INTRO -> intro(level, tick);
			case GRAB_VANISH -> hover();
			case GRAB_CAST -> {
				still();
				faceFoe(foe);

				if (tick == 0) {
					flash(level, m_20182_().m_82520_(0, 1.1, 0));
				}

				// The circle is placed on the water under the foe's position at tick 2 with a
				// lifetime of 200. Whether it catches is decided only when GRAB_CAST finishes, so
				// the foe has the rest of the 22 ticks to step out.
				if (tick == CIRCLE_AT && foe != null) {
					Vec3 at = new Vec3(foe.m_20185_(), waterY(), foe.m_20189_());
					circle = FlamingKeeperEffect.circle(level, this, at, CIRCLE_RADIUS, 200);
					m_5496_(SoundEvents.f_12049_, 1.6F, 0.8F);
				}

				if (tick == 9) {
					Vec3 hand = bodyPoint(-0.45, 1.6, 0.5);
					level.m_8767_(BLUE_WHITE, hand.f_82479_, hand.f_82480_, hand.f_82481_, 20, 0.2, 0.2, 0.2, 0);
					level.m_8767_(ParticleTypes.f_123810_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 8, 0.1, 0.1,
							0.1, 0.04);
					DivineLightEntity.star(level, hand, facing(), 1.0, 0xC8E0FF, 6);
				}
			}
			case GRAB_LIFT -> {
				still();
				faceFoe(foe);
			}
			case GRAB_SLAM -> {
				still();

				if (tick == 2) {
					slam(level);
				}
			}
			// These follow-through actions share one branch. SPREAD_LAND follows its landing arc
			// while the others stand still, GRAB_MISS does not turn to the foe, and only
			// BURST_REFORM and ORBS_GATHER add effects.
			case GRAB_MISS, BURST_REFORM, SPREAD_LAND, ORBS_GATHER, LIGHT_FALL -> {
				if (action == SPREAD_LAND) {
					followArc(tick);
				} else {
					still();
				}
				if (action != GRAB_MISS) {
					faceFoe(foe);
				}
				if (action == BURST_REFORM && tick == 0) {
					flash(level, m_20182_().m_82520_(0, 1.1, 0));
				}
				if (action == ORBS_GATHER && tick % 2 == 0) {
					Vec3 w = bodyPoint(-0.2, 1.25, 0.35);
					level.m_8767_(FlamingKeeperEffect.INK, w.f_82479_, w.f_82480_, w.f_82481_, 4, 0.12, 0.12, 0.12, 0);
					level.m_8767_(ParticleTypes.f_123765_, w.f_82479_, w.f_82480_, w.f_82481_, 1, 0.05, 0.05, 0.05,
							0.01);
				}
			}
			case BURST_SCATTER -> {
				hover();

				if (tick == 0) {
					scatter(level, foe);
				}
			}
			case SPREAD_RISE -> {
				followArcOrHover(tick);
				faceFoe(foe);

				if (tick == 2) {
					dropSymbol();
					symbol = FlamingKeeperEffect.symbol(level, this,
							m_20182_().m_82520_(0, 1.3, 0),
							facing(), 1.9F, 60);
				}
			}
			case SPREAD_FIRE -> {
				hover();
				faceFoe(foe);

				if (tick == FAN_AT) {
					fan(level, foe);
				}
			}
			case ORBS_WAVE -> {
				still();
				faceFoe(foe);

				if (tick == ORBS_AT) {
					darkOrbs(level, foe);
				}
			}
			case LIGHT_CAST -> {
				still();
				faceFoe(foe);
				if (tick == 2) {
					lightOrbs(level, foe);
				}
				if (tick % 2 == 0) {
					Vec3 w = bodyPoint(-0.4, 2.0, 0.2);
					level.m_8767_(ParticleTypes.f_123810_, w.f_82479_, w.f_82480_, w.f_82481_, 2, 0.1, 0.1, 0.1, 0.02);
				}
			}
			case SUMMON_RISE, MA_RISE -> {
				followArcOrHover(tick);
				faceFoe(foe);
			}
			case SUMMON_CAST -> {
				hover();
				faceFoe(foe);
				if (tick == 4) {
					sendForthSoldiers(level, foe);
				}
				if (tick == SOLDIERS_RISE_AT) {
					raiseSoldiers(level, foe);
				}
			}
			case HOVER_GUARD -> {
				hover();
				faceFoe(foe);
				keepSymbol(level, foe);

				if (tick % 10 == 0) {
					// The check runs every 10 ticks, so the fallback raise happens at tick 30 of
					// HOVER_GUARD if SUMMON_CAST never raised the soldiers, for example after a
					// reload.
					if (!soldiersRaised && tick > 20) {
						raiseSoldiers(level, foe);
					}

					// Refreshing the saved count here is what limits the next raise to the
					// survivors.
					soldiersLeft = soldiersAlive(level);

					// The descent begins only after a raise has happened and every raised soldier
					// is gone; the stage becomes STAGE_KEEPER2 when DESCEND finishes.
					if (soldiersRaised && soldiersLeft == 0) {
						dropSymbol();
						start(DESCEND, LENGTH[DESCEND]);
						Vec3 c = inside(realmCenter(), 1);
						beginArc(c, 0.5, LENGTH[DESCEND] - 4);
						tellNearby("message.wukong.keeper_of_flaming_mountains.descends", ChatFormatting.GRAY);
					}
				}
			}
			case DESCEND -> {
				followArcOrHover(tick);
				faceFoe(foe);
			}
			case MA_CALL -> {
				hover();
				faceFoe(foe);

				Vec3 at = maSpot(foe);
				// During the first 10 ticks, every second tick sends ink up at the spot chosen for
				// Ma, rising 0.15 per tick; Ma himself appears at tick 10.
				if (tick < MA_AT_TICK && tick % 2 == 0) {
					level.m_8767_(FlamingKeeperEffect.INK, at.f_82479_, at.f_82480_ + 0.5 + tick * 0.15, at.f_82481_,
							20, 0.5, 0.6, 0.5, 0);
					level.m_8767_(ParticleTypes.f_123765_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 6, 0.6, 0.3,
							0.6, 0.03);
				}
				if (tick == MA_AT_TICK) {
					callMa(level, foe, at);
				}
			}
			case MA_HOVER -> maHover(level, foe, tick);
			case FISH_CALL -> fishCall(level, foe, tick);
			case HIDDEN -> hidden(level, foe, tick);
			case EXIT -> exit(level, tick);
			case SPIN_TURN -> {
				still();

				if (foe != null) {
					// The yaw toward the foe uses Minecraft's convention of atan2(dz, dx) in
					// degrees minus 90. smoothStep then adds up to 180 degrees over the first 8
					// ticks, so he is fully turned away from tick 7 until the blast.
					float deg = (float) (Mth.m_14136_(foe.m_20189_() - m_20189_(), foe.m_20185_() - m_20185_())
							* (180.0 / Math.PI)) - 90F;
					// Eased half turn away from the foe.
					float yaw = deg + 180F * smoothStep(Math.min(1F, (tick + 1) / 8F));
					m_146922_(yaw);
					f_20883_ = yaw;
					f_20885_ = yaw;
				}

				if (tick % 2 == 0) {
					for (int i = 0; i < 6; i++) {
						double ang = f_19796_.m_188500_() * Math.PI * 2;
						// The ink ring shrinks as the spin goes on: radius 2.6 at tick 0 and 1.04
						// at tick 13.
						double r = 2.6 - tick * 0.12;
						level.m_8767_(FlamingKeeperEffect.INK, m_20185_() + Math.cos(ang) * r,
								m_20186_() + 0.3 + f_19796_.m_188500_() * 1.4, m_20189_() + Math.sin(ang) * r, 1, 0.05,
								0.05, 0.05, 0);
					}
				}
			}
			case SPIN_BLAST -> {
				still();

				if (tick == BLAST_AT) {
					blast(level);
				}
			}
			default -> {
			}
		}
	}

	// -------- the moves --------------------------------------------

	private void intro(ServerLevel level, int tick) {
		still();
		faceFoe(m_5448_());

		// Tick 0 unfolds the arena shifted toward the foe if none exists yet, so the realm is in
		// place before the ink spreads over it.
		if (tick == 0) {
			if (arena() == null) {
				unfoldRealm(level, true);
			}

			level.m_8767_(FlamingKeeperEffect.INK, m_20185_(), m_20186_() + 0.2, m_20189_(), 60, 2, 0.1, 2, 0);
			m_5496_(SoundEvents.f_12053_, 2.0F, 0.6F);
		}

		// Ink and milk spread outward over the water.
		if (tick < 40 && tick % 3 == 0) {
			Vec3 centre = realmCenter();
			// The ring of ink and milk grows linearly to 18 blocks over 40 ticks, for example 0.45
			// at tick 0 and 9.45 at tick 20, with puffs every third tick.
			double reach = 18.0 * (tick + 1) / 40.0;

			for (int i = 0; i < 12; i++) {
				double ang = f_19796_.m_188500_() * Math.PI * 2;
				level.m_8767_(f_19796_.m_188499_() ? FlamingKeeperEffect.INK : FlamingKeeperEffect.MILK,
						centre.f_82479_ + Math.cos(ang) * reach, waterY() + 0.2, centre.f_82481_
								+ Math.sin(ang) * reach,
						2, 0.3, 0.05, 0.3, 0);
			}
		}

		if (tick == 12) {
			say("message.wukong.keeper_of_flaming_mountains.intro");
		}
	}

	@Override
	protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity foe) {
		switch (action) {
			// After the intro he rests 12 ticks; the first chooseMove after that opens with the
			// grab.
			case INTRO -> rest(12);
			case GRAB_VANISH -> {
				// With no foe he does not move and goes straight into GRAB_CAST from where he
				// vanished.
				if (foe != null) {
					// Reappear a little way from the foe, on his own side.
					Vec3 flat = new Vec3(m_20185_() - foe.m_20185_(), 0, m_20189_() - foe.m_20189_());
					Vec3 dir = flat.m_82556_() < 0.0001
							? foe.m_20154_().m_82542_(1, 0, 1)
							: flat.m_82541_();
					if (dir.m_82556_() < 0.0001) {
						dir = new Vec3(1, 0, 0);
					}

					// He lands 2.6 blocks from the foe on the side he came from. If he stood on
					// the foe, the foe's flattened look direction is used, and +x if that is zero
					// too.
					blink(level, inside(foe.m_20182_().m_82549_(dir.m_82541_().m_82490_(2.6)), 1.5));
					faceFoe(foe);
				}

				start(GRAB_CAST, LENGTH[GRAB_CAST]);
			}
			case GRAB_CAST -> {
				FlamingKeeperEffect circle = circle();

				// The catch needs a live circle, a foe that isFoe accepts and that is not
				// grab-immune, a position inside the circle, and a successful catchOn, all checked
				// in that order.
				if (circle != null && foe != null && isFoe(foe) && !FormLogic.grabImmune(foe) && standsIn(circle, foe) && circle.catchOn(foe)) {
					// The circle lifts to 4 over 24 ticks, 6 short of GRAB_LIFT's 30, so the foe
					// is up before the slam starts.
					circle.liftTo(4.0, LENGTH[GRAB_LIFT] - 6);
					start(GRAB_LIFT, LENGTH[GRAB_LIFT]);
					m_5496_(SoundEvents.f_11862_, 1.6F, 0.6F);
				} else {
					if (circle != null) {
						level.m_8767_(BLUE_WHITE, circle.m_20185_(), circle.m_20186_() + 0.2, circle.m_20189_(), 24,
								1.0, 0.1, 1.0, 0);
						circle.m_146870_();
					}

					this.circle = null;
					start(GRAB_MISS, LENGTH[GRAB_MISS]);
				}
			}
			case GRAB_LIFT -> start(GRAB_SLAM, LENGTH[GRAB_SLAM]);
			case GRAB_SLAM, GRAB_MISS -> {
				endGrab();
				// Both the slam and the miss end with a 30–43 tick rest after the circle is
				// cleared.
				rest(30 + f_19796_.m_188503_(14));
			}
			case BURST_SCATTER -> {
				if (foe != null) {
					Vec3 flat = new Vec3(m_20185_() - foe.m_20185_(), 0, m_20189_() - foe.m_20189_());
					// Picks a random perpendicular side of the foe, then adds 0.6 of the direction
					// back toward himself before normalising, so he lands 7 to 9 blocks from the
					// foe, off to one side.
					Vec3 side = flat.m_82556_() < 0.0001
							? randomFlat()
							: new Vec3(-flat.f_82481_, 0, flat.f_82479_).m_82541_().m_82490_(f_19796_.m_188499_() ? 1 : -1);
					// Mostly to one side of the foe, leaning toward his own side.
					Vec3 dir = side.m_82549_(
									flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_().m_82490_(0.6))
									.m_82541_();
					blink(level, inside(foe.m_20182_().m_82549_(dir.m_82490_(7 + f_19796_.m_188500_() * 2)), 2));
				}

				start(BURST_REFORM, LENGTH[BURST_REFORM]);
			}
			case SPREAD_RISE -> start(SPREAD_FIRE, LENGTH[SPREAD_FIRE]);
			case SPREAD_FIRE -> {
				dropSymbol();
				// The landing target is directly below him on the water; the arc takes 14 of
				// SPREAD_LAND's 16 ticks.
				Vec3 at = new Vec3(m_20185_(), waterY(), m_20189_());
				beginArc(at, 0.2, LENGTH[SPREAD_LAND] - 2);
				start(SPREAD_LAND, LENGTH[SPREAD_LAND]);
			}
			case ORBS_GATHER -> start(ORBS_WAVE, LENGTH[ORBS_WAVE]);
			case LIGHT_CAST -> start(LIGHT_FALL, LENGTH[LIGHT_FALL]);
			case SUMMON_RISE -> start(SUMMON_CAST, LENGTH[SUMMON_CAST]);
			case SUMMON_CAST -> start(HOVER_GUARD, LENGTH[HOVER_GUARD]);
			case DESCEND -> {
				// Only the finished descent moves him into the second keeper stage. He stops
				// floating and rests 60 ticks.
				stage = STAGE_KEEPER2;
				m_20242_(false);
				rest(60);
			}
			case MA_RISE -> start(MA_CALL, LENGTH[MA_CALL]);
			case MA_CALL -> start(MA_HOVER, LENGTH[MA_HOVER]);
			case FISH_CALL -> {
				// After the fish call he stays hidden until hidden() sees the fish fall.
				start(HIDDEN, LENGTH[HIDDEN]);
				bossEvent.m_8321_(false);
			}
			case EXIT -> takeLeave(level);
			case SPIN_TURN -> start(SPIN_BLAST, LENGTH[SPIN_BLAST]);
			case SPIN_BLAST -> rest(28 + f_19796_.m_188503_(16));
			default -> rest(28 + f_19796_.m_188503_(16));
		}
	}

	/**
	 * Whether the entity stands within the circle's radius and near its height.
	 */
	private static boolean standsIn(FlamingKeeperEffect circle, LivingEntity entity) {
		double dx = entity.m_20185_() - circle.m_20185_();
		double dz = entity.m_20189_() - circle.m_20189_();
		// The reach adds half the entity's width to the circle's size. With a size of 1.8 and a
		// width of 0.6 that is 2.1 blocks, and the feet must also be within 1.6 blocks of the
		// circle's height.
		double reach = circle.size() + entity.m_20205_() * 0.5;
		return dx * dx + dz * dz <= reach * reach && Math.abs(entity.m_20186_() - circle.m_20186_()) < 1.6;
	}

	private void slam(ServerLevel level) {
		FlamingKeeperEffect circle = circle();
		if (circle == null) {
			return;
		}

		// The held entity is read before release, because after release the circle may no longer
		// report it.
		LivingEntity held = circle.held();
		Vec3 at = new Vec3(circle.m_20185_(), waterY(), circle.m_20189_());
		circle.release();
		circle.m_146870_();
		this.circle = null;

		if (held != null) {
			// Drop the held foe straight onto the water under the circle.
			held.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
			held.f_19789_ = 0;
			held.f_19802_ = 0;
			// The slam deals 1.4 times the attack damage attribute. The arena build-up is applied
			// only when the hit lands, while the short effect is applied either way.
			if (hurtFoe(held, (float) m_21133_(Attributes.f_22281_) * 1.4F, Vec3.f_82478_, 0, 0)) {
				FlamingKeeperArena.build(level, held, 1, 40.0F);
			}
			held.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 24, 4, false, false));
		}

		level.m_8767_(FlamingKeeperEffect.INK, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 60, 1.2, 0.3, 1.2, 0);
		level.m_8767_(FlamingKeeperEffect.MILK, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 30, 1.2, 0.3, 1.2, 0);
		level.m_8767_(FlamingKeeperEffect.SPLASH, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 60, 1.0, 0.1, 1.0, 0.4);
		FlamingKeeperEffect.ripple(level, at, 3.4F, false, 16);
		FlamingKeeperEffect.ripple(level, at, 2.2F, true, 12);
		m_5496_(SoundEvents.f_11668_, 0.9F, 0.5F);
		m_5496_(SoundEvents.f_11913_, 0.7F, 1.3F);
		m_5496_(SoundEvents.f_11917_, 1.4F, 0.7F);
	}

	private void endGrab() {
		FlamingKeeperEffect circle = circle();
		if (circle != null) {
			circle.release();
			circle.m_146870_();
		}
		this.circle = null;
	}

	/**
	 * Hits every foe within the blast radius around him.
	 */
	private void blast(ServerLevel level) {
		Vec3 centre = m_20182_();
		float damage = (float) m_21133_(Attributes.f_22281_);

		// The search box reaches 4 blocks out and 2 up and down; the filter then keeps foes within
		// 3.5 blocks plus half their width, measured flat at the target's own height. A width of
		// 0.6 gives 3.8.
		for (LivingEntity target : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(4.0, 2, 4.0), target -> isFoe(target) && target.m_20275_(centre.f_82479_, target.m_20186_(), centre.f_82481_) <= (BLAST_RADIUS + target.m_20205_() * 0.5) * (BLAST_RADIUS + target.m_20205_() * 0.5))) 
		{
			if (hurtFoe(target, damage, target.m_20182_().m_82546_(centre), 0.9, 0.3)) {
				FlamingKeeperArena.build(level, target, 1, 40.0F);
			}
		}

		for (int i = 0; i < 24; i++) {
			// Twenty-four particles are spaced 15 degrees apart with zero count, so each one takes
			// the cos/sin values as its velocity and sprays outward in a ring.
			double ang = i * Math.PI * 2 / 24;
			level.m_8767_(ParticleTypes.f_123765_, centre.f_82479_ + Math.cos(ang) * 0.6,
					centre.f_82480_ + 0.8, centre.f_82481_ + Math.sin(ang) * 0.6, 0, Math.cos(ang),
					0.05, Math.sin(ang), 0.5);
		}

		level.m_8767_(FlamingKeeperEffect.INK, centre.f_82479_, centre.f_82480_ + 1.0, centre.f_82481_, 90, 1.6, 0.8,
				1.6, 0);
		level.m_8767_(FlamingKeeperEffect.SPLASH, centre.f_82479_, centre.f_82480_ + 0.1, centre.f_82481_, 50, 2.0, 0.1,
				2.0, 0.3);
		FlamingKeeperEffect.ripple(level, new Vec3(centre.f_82479_, waterY(), centre.f_82481_),
				4.5F, false, 14);
		FlamingKeeperEffect.ripple(level, new Vec3(centre.f_82479_, waterY(), centre.f_82481_),
				(float) BLAST_RADIUS * 0.6F, false, 10);
		m_5496_(SoundEvents.f_11913_, 1.2F, 0.8F);
		m_5496_(SoundEvents.f_12441_, 1.6F, 0.5F);
	}

	private static float smoothStep(float f) {
		// The input is clamped to [0, 1] and eased as 3f² − 2f³; for example, 0.5 maps to 0.5 and
		// 0.25 to about 0.156.
		f = Mth.m_14036_(f, 0.0F, 1.0F);
		return f * f * (3.0F - 2.0F * f);
	}

	/**
	 * Eight homing bolts thrown out all around him.
	 */
	private void scatter(ServerLevel level, @Nullable LivingEntity foe) {
		Vec3 mouth = m_20182_().m_82520_(0, 1.2, 0);
		float damage = (float) m_21133_(Attributes.f_22281_) * 0.45F;

		for (int i = 0; i < 8; i++) {
			// The eight bolts sit 45 degrees apart, each with up to 0.3 rad of random offset and a
			// slight upward lean of 0.1 to 0.3.
			double ang = i * Math.PI * 2 / 8 + f_19796_.m_188500_() * 0.3;
			Vec3 dir = new Vec3(Math.cos(ang), 0.1 + f_19796_.m_188500_() * 0.2, Math.sin(ang));
			FlamingKeeperShot.bolt(level, this, foe, mouth, dir, true, 0.5, true, 12 + f_19796_.m_188503_(6), 0.14,
					damage, 120);
		}

		level.m_8767_(ParticleTypes.f_123810_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 30, 0.3, 0.6, 0.3, 0.15);
		m_5496_(SoundEvents.f_276532_, 1.6F, 1.2F);
	}

	/**
	 * Seven bolts in a fan toward the foe.
	 */
	private void fan(ServerLevel level, @Nullable LivingEntity foe) {
		Vec3 mouth = m_20182_().m_82520_(0, 1.4, 0);
		Vec3 toward =
				foe == null ? facing() : foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.5, 0).m_82546_(mouth);
		// Pitch is negated so that a foe above the mouth gives an upward direction under
		// Minecraft's rotation convention. The aim point is the middle of the foe's height.
		float pitch = (float) -Math.toDegrees(Math.atan2(toward.f_82480_,
				Math.sqrt(toward.f_82479_ * toward.f_82479_ + toward.f_82481_ * toward.f_82481_)));
		float yaw = (float) (Mth.m_14136_(toward.f_82481_, toward.f_82479_) * (180.0 / Math.PI)) - 90F;
		float damage = (float) m_21133_(Attributes.f_22281_) * 0.6F;

		for (int i = 0; i < 7; i++) {
			// The seven bolts spread from −36 to +36 degrees in 12 degree steps around the aimed
			// yaw, and every other bolt gets the true flag.
			float off = -36F + i * 12F;
			Vec3 dir = Vec3.m_82498_(pitch, yaw + off);
			FlamingKeeperShot.bolt(level, this, foe, mouth.m_82549_(dir.m_82490_(0.6)), dir, i % 2 == 0, 0.85,
					false, 0, 0, damage, 40);
		}

		m_5496_(SoundEvents.f_11862_, 1.6F, 1.2F);
		m_5496_(SoundEvents.f_12317_, 1.2F, 0.7F);
	}

	/**
	 * Six dark orbs scattered around wherever the target stands now.
	 */
	private void darkOrbs(ServerLevel level, @Nullable LivingEntity foe) {
		Vec3 where = foe != null ? foe.m_20182_() : m_20182_().m_82549_(facing().m_82490_(6));
		float acid = (float) m_21133_(Attributes.f_22281_);

		for (int i = 0; i < 6; i++) {
			// The first orb lands 0.3–0.9 blocks from the target, the second 1.5–2.5 blocks, and
			// the other four 3.5–7 blocks, each clamped inside the arena.
			double reach = i == 0 ? 0.3 + f_19796_.m_188500_() * 0.6
					: i == 1 ? 1.5 + f_19796_.m_188500_() : 3.5 + f_19796_.m_188500_() * 3.5;
			Vec3 at = inside(where.m_82549_(randomFlat().m_82490_(reach)), 1);
			FlamingKeeperShot.darkOrb(level, this, foe, at, acid * 0.7F, acid * 0.5F, 140 + f_19796_.m_188503_(30));
		}

		m_5496_(SoundEvents.f_11862_, 1.6F, 0.6F);
		m_5496_(SoundEvents.f_11917_, 1.2F, 0.6F);
	}

	/**
	 * A jittered grid of light orbs over the realm, falling in two
	 * checkerboard waves, plus one aimed at the foe.
	 */
	private void lightOrbs(ServerLevel level, @Nullable LivingEntity foe) {
		Vec3 where = foe != null ? foe.m_20182_() : m_20182_().m_82549_(facing().m_82490_(6));
		float acid = (float) m_21133_(Attributes.f_22281_) * 0.9F;
		Vec3 from = realmCenter();
		double reach = 15.5;

		// With a reach of 15.5 and a spacing of 3.4 the grid runs from −5 to 5 on each axis, 121
		// cells before the circle and random skips.
		int grid = (int) Math.ceil(reach / LIGHT_SPACING);
		// One random shift in [0, 3.4), less half a spacing, moves the whole grid along x by −1.7
		// to +1.7 each cast, and each cell adds its own ±0.7 jitter.
		double shift = f_19796_.m_188500_() * LIGHT_SPACING;

		int windows = 0;
		for (int xi = -grid; xi <= grid; xi++) {
			for (int zi = -grid; zi <= grid; zi++) {
				double x = xi * LIGHT_SPACING + shift - LIGHT_SPACING * 0.5 + (f_19796_.m_188500_() - 0.5) * 1.4;
				double z = zi * LIGHT_SPACING + (f_19796_.m_188500_() - 0.5) * 1.4;
				// Skip cells outside the circle and about a third at random.
				if (x * x + z * z > reach * reach || f_19796_.m_188501_() < 0.32f) {
					continue;
				}
				Vec3 orb = new Vec3(from.f_82479_ + x, where.f_82480_, from.f_82481_ + z);
				// Leave room around the aimed orb.
				if (orb.m_82531_(where.f_82479_, where.f_82480_, where.f_82481_) < 4.0) {
					continue;
				}
				// Parity of xi + zi (addition binds tighter than &) splits the cells into a
				// checkerboard. Second-wave cells get 9 more ticks, so delays are 28–30 or 37–39.
				boolean second = (xi + zi & 1) == 1;
				FlamingKeeperEffect.lightOrb(level, this, inside(orb, 1),
						28 + (second ? LIGHT_WAVE_GAP : 0) + f_19796_.m_188503_(3), acid);
				windows++;
			}
		}

		// The aimed orb always falls at 28 ticks, with the first wave.
		FlamingKeeperEffect.lightOrb(level, this, inside(where, 1), 28, acid);

		m_5496_(SoundEvents.f_276532_, 1.6F, 0.8F);
		if (windows > 0) {
			m_5496_(SoundEvents.f_11736_, 1.2F, 1.6F);
		}
	}

	private void keepSymbol(ServerLevel level, @Nullable LivingEntity foe) {
		// A missing or dead symbol is recreated with FOREVER lifetime at 2.1 size; the tick drops
		// it once the action no longer uses a symbol.
		if (symbol == null || !symbol.m_6084_()) {
			symbol = FlamingKeeperEffect.symbol(level, this, m_20182_().m_82520_(0, 1.3, 0), facing(), 2.1F, FOREVER);
		}
	}

	private void dropSymbol() {
		if (symbol != null) {
			symbol.m_146870_();
			symbol = null;
		}
	}

	/**
	 * Soldier positions around the realm centre, alternating between an
	 * inner and an outer ring.
	 */
	private List<Vec3> soldierSpots(@Nullable LivingEntity foe) {
		Vec3 centre = realmCenter();
		double facing = foe == null ? 0 : Math.atan2(foe.m_20189_() - centre.f_82481_, foe.m_20185_() - centre.f_82479_);
		List<Vec3> spots = new ArrayList<>();

		for (int i = 0; i < SOLDIERS; i++) {
			// The angles begin π/8 past the direction from the centre to the foe and step 45
			// degrees, so no spot lies straight on the foe's bearing.
			double ang = facing + Math.PI / 8 + i * Math.PI * 2 / SOLDIERS;
			// Even indices take the 7-block ring and odd ones the 15-block ring; raiseSoldiers
			// uses the same parity for the soldier's type argument.
			double reach = i % 2 == 0 ? 7.0 : 15.0;
			spots.add(inside(centre.m_82520_(Math.cos(ang) * reach, 0, Math.sin(ang) * reach), 2));
		}

		return spots;
	}

	// -- the soldiers ---------------------------------------------------

	private void sendForthSoldiers(ServerLevel level, @Nullable LivingEntity foe) {
		Vec3 mouth = m_20182_().m_82520_(0, 1.2, 0);
		List<Vec3> spots = soldierSpots(foe);

		for (int i = 0; i < spots.size(); i++) {
			Vec3 at = spots.get(i).m_82520_(0, 0.3, 0);
			// The bolt speed scales with distance over 18, so a 15-block spot gets about 0.83. The
			// damage is zero and the bolt is made harmless; these bolts only show where soldiers
			// will rise.
			FlamingKeeperShot bolt = FlamingKeeperShot.bolt(level, this, null, mouth, at.m_82546_(mouth), i % 2 == 0,
					at.m_82554_(mouth) / 18.0, false, 0, 0, 0, 18);
			bolt.makeHarmless();
		}

		m_5496_(SoundEvents.f_11868_, 2.0F, 0.6F);
	}

	private void raiseSoldiers(ServerLevel level, @Nullable LivingEntity foe) {
		this.soldiersRaised = true;
		soldierIds.clear();

		LivingEntity aimAt = foe != null ? foe : this;
		List<Vec3> spots = soldierSpots(foe);
		// The count is bounded to 0..8. The ids list was cleared just above, so it holds only this
		// raise.
		int count = Math.min(SOLDIERS, Math.max(0, soldiersLeft));

		for (int i = 0; i < count; i++) {
			FlamingKeeperSoldier soldier = FlamingKeeperSoldier.raise(level, this, i % 2 == 0 ? 0 : 1, spots.get(i),
					aimAt);
			soldierIds.add(soldier.m_20148_());
		}

		m_5496_(SoundEvents.f_11862_, 2.0F, 0.5F);
	}

	// -- Ma Tianba and the fish -----------------------------------------

	/**
	 * Where Ma comes up: beside the foe, on the side toward the realm centre.
	 */
	private Vec3 maSpot(@Nullable LivingEntity foe) {
		Vec3 centre = realmCenter();

		if (foe == null) {
			return inside(centre, 2);
		}

		// Ma comes up 5.5 blocks from the foe toward the centre, or in a random flat direction
		// when the foe stands on the centre.
		Vec3 away = new Vec3(centre.f_82479_ - foe.m_20185_(), 0, centre.f_82481_ - foe.m_20189_());
		Vec3 dir = away.m_82556_() < 0.01 ? randomFlat() : away.m_82541_();
		return inside(foe.m_20182_().m_82549_(dir.m_82490_(5.5)), 2);
	}

	private void callMa(ServerLevel level, @Nullable LivingEntity foe, Vec3 at) {
		MaTianbaEntity ma = MaTianbaEntity.callUp(level, this, at, foe);
		this.maId = ma.m_20148_();
		this.maCalled = true;
		level.m_8767_(FlamingKeeperEffect.SPLASH, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 50, 0.8, 0.1, 0.8, 0.3);
		FlamingKeeperEffect.ripple(level, at, 4.0F, false, 18);
	}

	private void maHover(ServerLevel level, @Nullable LivingEntity foe, int tick) {
		hover();
		faceFoe(foe);
		keepSymbol(level, foe);

		MaTianbaEntity ma = ma(level);
		// Ma's fall is reported through maFallen(); the hover then arcs to half height over 20
		// ticks, which fishCall follows for its first 20 ticks.
		if (maFallen) {
			dropSymbol();
			start(FISH_CALL, LENGTH[FISH_CALL]);
			Vec3 up = realmCenter().m_82520_(0, HOVER * 0.5, 0);
			beginArc(new Vec3(up.f_82479_, waterY() + HOVER * 0.5, up.f_82481_), 0.3, 20);
			return;
		}

		// Call Ma again if he has been missing for a while.
		if (ma != null && ma.m_6084_()) {
			// The absence counter resets only while Ma is seen alive. After 40 absent ticks
			// maCalled drops, and the check below calls a new Ma on the same tick.
			missingTicks = 0;
		} else if (maCalled && missingFor(40)) {
			maCalled = false;
		}
		// Calling waits until tick 11, so it never doubles with MA_CALL's own call at tick 10 if
		// MA_HOVER starts fresh.
		if (!maCalled && tick > MA_AT_TICK) {
			callMa(level, foe, maSpot(foe));
		}

		// The countdown runs only while Ma has not fallen; each volley sends three homing bolts
		// upward with delays of 8, 11 and 14.
		if (--nextHoverBolts <= 0 && foe != null) {
			nextHoverBolts = 110 + f_19796_.m_188503_(50);
			Vec3 hand = bodyPoint(-0.4, 1.5, 0.4);
			float damage = (float) m_21133_(Attributes.f_22281_) * 0.45F;

			for (int i = 0; i < 3; i++) {
				Vec3 dir = new Vec3((f_19796_.m_188500_() - 0.5) * 1.2, 0.5, (f_19796_.m_188500_() - 0.5) * 1.2);
				FlamingKeeperShot.bolt(level, this, foe, hand, dir.m_82549_(facing().m_82490_(0.4)), true, 0.5, true,
						8 + i * 3, 0.14, damage, 120);
			}

			m_5496_(SoundEvents.f_11862_, 1.6F, 1.1F);
		}
	}

	/**
	 * Counts up a missing tick; true once the count reaches the limit, which resets it.
	 */
	private boolean missingFor(int ticks) {
		missingTicks++;
		if (missingTicks >= ticks) {
			missingTicks = 0;
			return true;
		}
		return false;
	}

	private void fishCall(ServerLevel level, @Nullable LivingEntity foe, int tick) {
		// FISH_CALL's timeline: speech at 0, hand drips on even ticks 8–42, splashes every third
		// tick 34–48, fish at 50, fade at 58, and at 70 the move to HIDDEN.
		if (tick < 20) {
			followArcOrHover(tick);
		} else {
			hover();
		}
		faceFoe(foe);

		if (tick == 0) {
			say("message.wukong.keeper_of_flaming_mountains.fish");
		}

		if (tick >= 8 && tick < 44 && tick % 2 == 0) {
			Vec3 hand = bodyPoint(-0.45, 1.45, 0.55);
			level.m_8767_(FlamingKeeperEffect.INK, hand.f_82479_, hand.f_82480_, hand.f_82481_, 6, 0.05, 0.05, 0.05, 0);
			level.m_8767_(ParticleTypes.f_123765_, hand.f_82479_, hand.f_82480_ - 0.2, hand.f_82481_, 2, 0.04, 0.1,
					0.04, 0);
			level.m_8767_(FlamingKeeperEffect.DRIP, hand.f_82479_, hand.f_82480_ - 0.3, hand.f_82481_, 2, 0.05, 0.05,
					0.05, 0);
		}

		Vec3 c = inside(realmCenter(), 1);

		if (tick >= 34 && tick < 50 && tick % 3 == 0) {
			level.m_8767_(FlamingKeeperEffect.SPLASH, c.f_82479_, c.f_82480_ + 0.1, c.f_82481_, 30, 1.5, 0.1, 1.5, 0.3);
			level.m_8767_(FlamingKeeperEffect.INK, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 20, 2, 0.2, 2, 0);
			m_5496_(SoundEvents.f_11774_, 2.0F, 0.6F);
		}

		// Passing −1 here is a fresh release; a re-release from hidden() passes the last sampled
		// health instead.
		if (tick == FISH_AT) {
			releaseFish(level, foe, c, -1F);
		}

		if (tick == FADE_FROM) {
			level.m_8767_(FlamingKeeperEffect.MILK, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 0.4, 0.8, 0.4, 0);
			level.m_8767_(FlamingKeeperEffect.INK, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 0.4, 0.8, 0.4, 0);
		}
	}

	private void releaseFish(ServerLevel level, @Nullable LivingEntity foe, Vec3 at, float health) {
		stage = STAGE_FISH;
		FlamingKeeperArena arena = arena();
		if (arena != null) {
			arena.showTaiji();
		}

		YinYangFishEntity fish = YinYangFishEntity.release(level, this, at, foe, health);
		this.fishId = fish.m_20148_();
		this.fishReleased = true;
		fishFallen = false;
	}

	/**
	 * He waits high above the realm while the fish fights, and comes down
	 * to leave once it has fallen.
	 */
	private void hidden(ServerLevel level, @Nullable LivingEntity foe, int tick) {
		Vec3 up = realmCenter().m_82520_(0, 14.0, 0);
		// He is pinned 14 blocks above the water at the centre every tick, and the tick turns
		// floating on while hidden.
		m_6034_(up.f_82479_, waterY() + 14.0, up.f_82481_);
		hover();

		YinYangFishEntity fish = fish(level);

		// A fish counts as present only while alive with its f_20919_ count still zero. Its health
		// is sampled every 20 ticks for any later re-release.
		if (fish != null && fish.m_6084_() && fish.f_20919_ == 0) {
			if (tick % 20 == 0) {
				this.fishHealth = fish.m_21223_();
			}
			missingTicks = 0;
		}

		if (fishFallen) {
			start(EXIT, LENGTH[EXIT]);
			// He reappears 4 blocks from the foe toward the centre, clamped inside; the finite
			// check falls back to the centre itself.
			Vec3 at = inside(foe == null ? realmCenter()
					: foe.m_20182_().m_82549_(realmCenter().m_82546_(foe.m_20182_()).m_82542_(1, 0, 1).m_82541_()
							.m_82490_(4)), 2);
			if (!Double.isFinite(at.f_82479_)) {
				at = inside(realmCenter(), 2);
			}
			m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
			faceFoe(foe);
			m_20242_(false);
			return;
		}

		// Re-release the fish if it has gone missing, keeping its last health.
		if ((fish == null || !fish.m_6084_()) && fishReleased && missingFor(40)) {
			// After 40 absent ticks the fish is let out again at the centre with its last sampled
			// health. After a load, where fishReleased is false, it is released at tick 11 of
			// HIDDEN.
			releaseFish(level, foe, inside(realmCenter(), 1), fishHealth);
		} else if (!fishReleased && tick > 10) {
			releaseFish(level, foe, inside(realmCenter(), 1), fishHealth);
		}
	}

	private void exit(ServerLevel level, int tick) {
		still();
		faceFoe(m_5448_());

		if (tick == 0) {
			level.m_8767_(FlamingKeeperEffect.MILK, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 0.4, 0.8, 0.4, 0);
			m_5496_(SoundEvents.f_12052_, 1.4F, 0.7F);
		}

		if (tick == 12) {
			say("message.wukong.keeper_of_flaming_mountains.leave");
		}

		if (tick >= 40 && tick % 2 == 0) {
			level.m_8767_(FlamingKeeperEffect.INK, m_20185_(), m_20186_() + 1.0, m_20189_(), 12, 0.35, 0.8, 0.35, 0);
			level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.0, m_20189_(), 4, 0.3, 0.6, 0.3, 0.03);
		}

	}

	private void takeLeave(ServerLevel level) {
		// Stage goes to done before health is set to zero, so the health override's Ma-gate floor
		// no longer applies and dropsRelicNow becomes true.
		stage = STAGE_DONE;

		FlamingKeeperArena arena = arena();
		if (arena != null) {
			arena.fadeAway();
		}

		// Credit the kill to the player he fought.
		Player foe = foughtPlayer == null ? null : level.m_46003_(foughtPlayer);
		if (foe != null) {
			m_6598_(foe);
		}

		// The bar progress and health are zeroed, then the death path runs with a source from the
		// level's damage sources.
		bossEvent.m_142711_(0);
		m_21153_(0);
		m_6667_(m_269291_().m_269425_());
	}

	// -------- damage -----------------------------------------------

	/**
	 * While hidden only damage that bypasses invulnerability reaches him.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// The hidden check runs only on the server; client-side calls fall through to the base
		// class.
		if (!m_9236_().f_46443_
				&& !source.m_269533_(DamageTypeTags.f_268738_)
				&& isHidden()) {
			return false;
		}

		boolean was = bypassing;
		// The previous flag is saved and restored in finally, so a nested or throwing damage call
		// cannot leave the flag set.
		bypassing = source.m_269533_(DamageTypeTags.f_268738_);

		try {
			return super.m_6469_(source, amount);
		} finally {
			bypassing = was;
		}
	}

	/**
	 * Before the Ma stage his health cannot be pushed below the Ma gate.
	 */
	@Override
	public void m_21153_(float health) {
		// Only decreases on the server, outside bypassing damage and before STAGE_MA, are limited.
		// Health floors at max times MA_AT; if it is already lower, for example 20, the min keeps
		// it at 20.
		if (!m_9236_().f_46443_ && !bypassing && stage < STAGE_MA && health < m_21223_()) {
			health = Math.max(health, Math.min(m_21223_(), m_21233_() * MA_AT));
		}
		super.m_21153_(health);
	}

	// -------- defense ----------------------------------------------

	@Override
	protected void reactToBlow(DamageSource source, float amount) {
		int action = getAction();

		// Ignoring blows during untouchable actions and the lift keeps a stage change from cutting
		// a running summon, call or grab in half.
		if (isUntouchableAction(action) || action == GRAB_LIFT) {
			return;
		}
		turningPoint();
	}

	// -------- alive ------------------------------------------------

	@Override
	public void m_8119_() {
		// The base tick runs first; the rest is server-only and skipped once he is dead.
		super.m_8119_();
		if (m_9236_().f_46443_) {
			return;
		}

		ServerLevel level = (ServerLevel) m_9236_();

		if (m_21224_()) {
			return;
		}

		// The intro is started only from idle; INTRO is untouchable and keeps the arena's hold on
		// him off through holdsTheRealm.
		if (introPending && getAction() == 0) {
			introPending = false;
			start(INTRO, LENGTH[INTRO]);
		}

		if (m_5448_() instanceof Player foe && foe.m_6084_()) {
			foughtPlayer = foe.m_20148_();

			FlamingKeeperArena arena = arena();
			if (arena != null) {
				arena.hold(foe);
			}
		}

		// Redraw the realm if it is gone while the fight is still on.
		if (arena() == null && stage < STAGE_DONE && getAction() != INTRO && f_19797_ > 5) {
			// Redrawing waits until the entity is older than 5 ticks and skips the intro, which
			// unfolds its own realm on tick 0.
			unfoldRealm(level, false);
		}

		// These restart each stage's long action whenever he is idle, for example after a reload
		// or an interrupted action.
		if (stage == STAGE_SOLDIERS && getAction() == 0) {
			rise(SUMMON_RISE);
		}
		if (stage == STAGE_MA && getAction() == 0) {
			start(MA_HOVER, LENGTH[MA_HOVER]);
		}
		if (stage == STAGE_FISH && getAction() == 0) {
			start(HIDDEN, LENGTH[HIDDEN]);
			bossEvent.m_8321_(false);
		}

		// The grab circle belongs only to the cast, lift and slam, and the symbol only to the
		// spread and the two hovers; anything left over outside them is torn down.
		if (getAction() != GRAB_CAST && getAction() != GRAB_LIFT && getAction() != GRAB_SLAM && circle != null) {
			endGrab();
		}
		if (getAction() != SPREAD_RISE && getAction() != SPREAD_FIRE && getAction() != HOVER_GUARD && getAction() != MA_HOVER && symbol != null) {
			dropSymbol();
		}

		if (isHidden() && !m_20068_()) {
			m_20242_(true);
		}
	}

	private void flash(ServerLevel level, Vec3 at) {
		level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.3, 0.6, 0.3, 0.08);
		level.m_8767_(FlamingKeeperEffect.MILK, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.35, 0.7, 0.35, 0);
		level.m_8767_(BLUE_WHITE, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.3, 0.6, 0.3, 0);
	}

	/**
	 * Flashes at both ends of the teleport, 1.1 blocks above the feet.
	 */
	private void blink(ServerLevel level, Vec3 to) {
		flash(level, m_20182_().m_82520_(0, 1.1, 0));
		m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		flash(level, to.m_82520_(0, 1.1, 0));
		m_5496_(SoundEvents.f_11852_, 1.0F, 1.3F);
	}

	@Override
	public boolean m_6087_() {
		// Hiding also turns these two checks off, alongside the damage rule above.
		return !isHidden() && super.m_6087_();
	}

	@Override
	public boolean m_6094_() {
		return !isHidden() && super.m_6094_();
	}

	@Override
	protected void cleanUp(ServerLevel level) {
		endGrab();
		dropSymbol();

		// Soldiers are discarded by saved id, Ma by id, and effects and shots by owner within 48
		// blocks across and 32 up or down.
		for (UUID id : soldierIds) {
			if (level.m_8791_(id) instanceof FlamingKeeperSoldier soldier) {
				soldier.m_146870_();
			}
		}

		MaTianbaEntity ma = ma(level);
		if (ma != null) {
			ma.m_146870_();
		}

		YinYangFishEntity fish = fish(level);
		// The fish is discarded only while its f_20919_ count is zero, so a fish already in that
		// count runs its own course.
		if (fish != null && fish.f_20919_ == 0) {
			fish.m_146870_();
		}

		for (FlamingKeeperEffect effect : level.m_6443_(FlamingKeeperEffect.class, m_20191_().m_82377_(48, 32, 48),
				candidate -> candidate.owner() == this)) {
			effect.m_146870_();
		}

		for (FlamingKeeperShot shot : level.m_6443_(FlamingKeeperShot.class, m_20191_().m_82377_(48, 32, 48),
				candidate -> candidate.m_19749_() == this)) {
			shot.m_146870_();
		}

		FlamingKeeperArena arena = arena();
		if (arena != null) {
			arena.fadeAway();
		}

	}

	// -------- voice ------------------------------------------------

	protected SoundEvent m_7515_() {
		return null;
	}

	protected SoundEvent m_7975_(DamageSource source) {
		return SoundEvents.f_11866_;
	}

	protected SoundEvent m_5592_() {
		return SoundEvents.f_11864_;
	}

	@Override
	public float m_6100_() {
		return 1.1F;
	}

	@Override
	protected void m_6153_() {
		this.f_20919_++;

		// While the count runs, ink and milk puff at mid-height every second tick; at 20 the
		// server removes him.
		if (m_9236_() instanceof ServerLevel level && f_20919_ % 2 == 0) {
			level.m_8767_(FlamingKeeperEffect.INK, m_20185_(), m_20227_(0.5), m_20189_(), 10, 0.3, 0.7, 0.3, 0);
			level.m_8767_(FlamingKeeperEffect.MILK, m_20185_(), m_20227_(0.5), m_20189_(), 6, 0.3, 0.7, 0.3, 0);
		}

		if (this.f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
			m_142687_(Entity.RemovalReason.KILLED);
		}
	}

	// -------- persistence ------------------------------------------

	@Override
	public void m_7380_(CompoundTag tag) {
		// Only some fields are written; action memory, lastMove, the flags and the Ma and fish ids
		// are not.
		super.m_7380_(tag);
		tag.m_128405_("Stage", stage);
		if (center != null) {
			tag.m_128347_("CenterX", center.f_82479_);
			tag.m_128347_("CenterY", center.f_82480_);
			tag.m_128347_("CenterZ", center.f_82481_);
		}
		tag.m_128350_("ArenaAngle", arenaAngle);
		tag.m_128405_("SoldiersLeft", soldiersLeft);
		tag.m_128350_("FishHealth", fishHealth);
		tag.m_128379_("MaFallen", maFallen);
		if (foughtPlayer != null) {
			tag.m_128362_("Fought", foughtPlayer);
		}

		ListTag soldiers = new ListTag();
		for (UUID id : soldierIds) {
			soldiers.add(NbtUtils.m_129226_(id));
		}
		tag.m_128365_("Soldiers", soldiers);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		stage = tag.m_128451_("Stage");
		if (tag.m_128441_("CenterX")) {
			center = new Vec3(tag.m_128459_("CenterX"), tag.m_128459_("CenterY"), tag.m_128459_("CenterZ"));
		}

		arenaAngle = tag.m_128457_("ArenaAngle");
		// Missing keys fall back to 8 soldiers and −1 fish health, the same values as a fresh
		// keeper.
		soldiersLeft = tag.m_128441_("SoldiersLeft") ? tag.m_128451_("SoldiersLeft") : SOLDIERS;
		fishHealth = tag.m_128441_("FishHealth") ? tag.m_128457_("FishHealth") : -1F;
		maFallen = tag.m_128471_("MaFallen");
		if (tag.m_128403_("Fought")) {
			foughtPlayer = tag.m_128342_("Fought");
		}

		soldierIds.clear();
		// 11 is the int-array tag type that uuids are stored as.
		for (Tag id : tag.m_128437_("Soldiers", 11)) {
			soldierIds.add(NbtUtils.m_129233_(id));
		}

		// Transient flags start over after loading.
		soldiersRaised = false;
		// With the flags cleared, the stage's actions call or raise again: soldiers from the saved
		// count, Ma after 40 absent ticks, the fish at tick 11 of HIDDEN.
		maCalled = false;
		fishReleased = false;

		// The fish stage keeps the bar hidden after loading, as FISH_CALL's finish does.
		if (stage == STAGE_FISH) {
			bossEvent.m_8321_(false);
		}
	}

	/**
	 * Whether the entity is one of his soldiers, Ma Tianba or the fish.
	 */
	public boolean commands(Entity pawn) {
		// Matches by uuid against the Ma and fish ids and the current soldier list.
		return pawn.m_20148_().equals(maId)
				|| pawn.m_20148_().equals(fishId)
				|| soldierIds.contains(pawn.m_20148_());
	}

	// -------- death ------------------------------------------------

	/**
	 * When a player dies, every keeper fighting that player either turns
	 * to another player nearby or leaves.
	 */
	public static void onDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof Player foe)
				|| !(foe.m_9236_() instanceof ServerLevel level)) {
			return;
		}

		// Only keepers within 64 blocks of the dead player, alive, not done and recorded as
		// fighting that player react.
		for (FlamingKeeperEntity keeper : level.m_6443_(FlamingKeeperEntity.class, foe.m_20191_().m_82400_(64.0), candidate -> candidate.m_6084_() && candidate.stage < FlamingKeeperEntity.STAGE_DONE && foe.m_20148_()
				.equals(candidate.foughtPlayer))) {
			keeper.foeFell(level, foe);
		}
	}

	private void foeFell(ServerLevel level, Player lost) {
		Vec3 from = realmCenter();
		// Candidates must be within 26 blocks across and 24 up or down of the realm centre, alive,
		// and pass the two other player checks.
		List<Player> others = level.m_6443_(Player.class, new AABB(from, from).m_82377_(26.0, 24, 26.0), target -> target != lost && target.m_6084_() && !target.m_7500_() && !target.m_5833_());

		if (!others.isEmpty()) {
			// The first player in the returned list becomes both the target and the fought player.
			m_6710_(others.get(0));
			foughtPlayer = others.get(0).m_20148_();
			return;
		}

		// Nobody left to fight: he gloats and vanishes.
		say("message.wukong.keeper_of_flaming_mountains.gloat");
		level.m_8767_(FlamingKeeperEffect.INK, m_20185_(), m_20186_() + 1.0, m_20189_(), 40, 0.4, 0.9, 0.4, 0);
		m_146870_();
	}
}
