/*
 * Runs the ice pieces that the frog boss spawns: one entity class that acts as a spike, frost
 * patch, thrown rock, victim shell or expanding ring, chosen by a synced mode. Static factories
 * build a piece through create, add the mode's own data, then add it to the level. Each server
 * tick discards the piece once its owner is gone or its life has passed, and otherwise hands off
 * to one per-mode tick method. Those methods find foes through the owner's isFoe filter and damage
 * them through owner.iceHit. A per-piece hit set, and for spikes an optional shared group set,
 * keeps a victim from being hit twice.
 */
package com.elneren.wukong.boss.langliguhhlang;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A piece of ice spawned by Lang Li Guhh Lang. The mode decides how it behaves:
 * <ul>
 *   <li>{@code SPIKE} - erupts from the ground after a delay, stands, then crumbles.</li>
 *   <li>{@code PATCH} - lies on the ground and adds frost to foes standing on it.</li>
 *   <li>{@code ROCK} - a shard thrown in an arc that shatters on impact.</li>
 *   <li>{@code SHELL} - encases a frozen victim and follows it.</li>
 *   <li>{@code WAVE} - a ring expanding outward that hits foes at its front.</li>
 * </ul>
 */
public class LangLiGuhhLangIceEntity extends Entity {

	// ---- modes ----
	public static final int SPIKE = 0;
	public static final int PATCH = 1;
	public static final int ROCK = 2;
	public static final int SHELL = 3;
	public static final int WAVE = 4;

	/** Ticks a spike takes to rise once it erupts. */
	public static final int SPIKE_RISE = 3;
	/** Ticks a spike stands before collapsing. */
	public static final int SPIKE_STAND = 18;
	/** Ticks a spike takes to crumble. */
	public static final int SPIKE_CRUMBLE = 10;

	/** Blocks per tick the wave front walks outward. */
	public static final double WAVE_SPEED = 0.5;

	private static final EntityDataAccessor<Integer> DATA_MODE =
			SynchedEntityData.m_135353_(LangLiGuhhLangIceEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Network id of the boss, so clients can find the owner without its UUID.
	 */
	private static final EntityDataAccessor<Integer> DATA_OWNER =
			SynchedEntityData.m_135353_(LangLiGuhhLangIceEntity.class, EntityDataSerializers.f_135028_);
	/** Erupt delay (spike), flight time (rock), victim id (shell). */
	private static final EntityDataAccessor<Integer> DATA_TIME =
			SynchedEntityData.m_135353_(LangLiGuhhLangIceEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Tick count the piece may reach; once the tick counter passes it, the server tick discards
	 * the piece.
	 */
	private static final EntityDataAccessor<Integer> DATA_LIFE =
			SynchedEntityData.m_135353_(LangLiGuhhLangIceEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Meaning depends on mode: spike scale, patch radius, rock scale (always 1), victim width for
	 * a shell, and full range for a wave.
	 */
	private static final EntityDataAccessor<Float> DATA_SIZE =
			SynchedEntityData.m_135353_(LangLiGuhhLangIceEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * Victim height, synced for the shell.
	 */
	private static final EntityDataAccessor<Float> DATA_HEIGHT =
			SynchedEntityData.m_135353_(LangLiGuhhLangIceEntity.class, EntityDataSerializers.f_135029_);
	/** Tick the rock shattered at, or -1 before that. */
	private static final EntityDataAccessor<Integer> DATA_BURST =
			SynchedEntityData.m_135353_(LangLiGuhhLangIceEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * Owner UUID, used on the server to find the boss again when the cached reference is missing
	 * or removed.
	 */
	@Nullable
	private UUID ownerId;
	@Nullable
	private LangLiGuhhLangEntity ownerCache;

	/** The entity a shell holds; only set on the server. */
	@Nullable
	private LivingEntity held;

	/**
	 * Damage and frost passed to iceHit; a patch ignores strength and adds double frost every
	 * other tick.
	 */
	private float strength;
	private float frost;

	/** Rock flight path. */
	private Vec3 from = Vec3.f_82478_;
	private Vec3 to = Vec3.f_82478_;

	/** Entities this piece already hit. */
	private final Set<UUID> hit = new HashSet<>();

	/** Hit set shared with other pieces, so a victim is hit only once per group. */
	@Nullable
	private Set<UUID> group;

	/**
	 * Turns off physics and gravity, so a rock's position comes only from the arc computed in
	 * tickRock.
	 */
	public LangLiGuhhLangIceEntity(final EntityType<? extends LangLiGuhhLangIceEntity> type,
			final Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	// ==================== factories ====================

	@Nullable
	private static LangLiGuhhLangIceEntity create(final ServerLevel level, final LangLiGuhhLangEntity frog,
			final int mode, final Vec3 at, final int life, final float size, final float strength, final float frost) {
		// Returns null if the entity type cannot create an instance; no factory adds anything to
		// the level in that case.
		LangLiGuhhLangIceEntity ice = LangLiGuhhLangRegistry.ICE.get().m_20615_(level);
		if (ice == null) {
			return null;
		}
		ice.ownerId = frog.m_20148_();
		ice.ownerCache = frog;
		ice.f_19804_.m_135381_(DATA_OWNER, frog.m_19879_());
		ice.f_19804_.m_135381_(DATA_MODE, mode);
		ice.f_19804_.m_135381_(DATA_LIFE, life);
		ice.f_19804_.m_135381_(DATA_SIZE, size);
		ice.strength = strength;
		ice.frost = frost;
		// Places the piece with a random yaw from 0 to 360 degrees and zero pitch; create does not
		// add it to the level, so each factory can set its extra data first.
		ice.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, frog.m_217043_().m_188501_() * 360.0F, 0.0F);
		return ice;
	}

	/** A spike erupting from the ground after a delay. Null when no ground is found. */
	@Nullable
	public static LangLiGuhhLangIceEntity spike(final ServerLevel level, final LangLiGuhhLangEntity frog,
			final Vec3 at, final int delay, final float size, final float strength, final float frost) {
		Vec3 ground = groundAt(level, at);
		if (ground == null) {
			return null;
		}
		// Life spans delay, rise, stand and crumble; for a delay of 10 that is 10 + 3 + 18 + 10 =
		// 41 ticks.
		int life = delay + SPIKE_RISE + SPIKE_STAND + SPIKE_CRUMBLE;
		LangLiGuhhLangIceEntity ice = create(level, frog, SPIKE, ground, life, size, strength, frost);
		if (ice != null) {
			// The stored delay is at least 1 while life uses the raw delay, so with a delay of 0
			// the spike erupts at tick 1 and lives 31 ticks.
			ice.f_19804_.m_135381_(DATA_TIME, Math.max(1, delay));
			level.m_7967_(ice);
		}
		return ice;
	}

	/** A ground patch that adds frost to foes standing on it; it deals no damage. */
	@Nullable
	public static LangLiGuhhLangIceEntity patch(final ServerLevel level, final LangLiGuhhLangEntity frog,
			final Vec3 at, final float radius, final int life, final float frost) {
		Vec3 ground = groundAt(level, at);
		if (ground == null) {
			return null;
		}
		LangLiGuhhLangIceEntity ice = create(level, frog, PATCH, ground, life, radius, 0.0F, frost);
		if (ice != null) {
			level.m_7967_(ice);
		}
		return ice;
	}

	/** A shard thrown in an arc from one point to another. */
	@Nullable
	public static LangLiGuhhLangIceEntity rock(final ServerLevel level, final LangLiGuhhLangEntity frog,
			final Vec3 from, final Vec3 to, final int flight, final float strength, final float frost) {
		// Gives 14 ticks beyond the flight; a shatter at the end of a 20-tick flight sets the
		// burst tick to 20, and the piece is discarded at tick 27, before its life of 34 runs out.
		LangLiGuhhLangIceEntity ice = create(level, frog, ROCK, from, flight + 14, 1.0F, strength, frost);
		if (ice != null) {
			ice.from = from;
			ice.to = to;
			ice.f_19804_.m_135381_(DATA_TIME, Math.max(1, flight));
			level.m_7967_(ice);
		}
		return ice;
	}

	/** A shell around a frozen victim; it breaks when the victim thaws or dies. */
	@Nullable
	public static LangLiGuhhLangIceEntity shell(final ServerLevel level, final LangLiGuhhLangEntity frog,
			final LivingEntity victim, final int ticks) {
		// Sized to the victim's width; the victim's network id goes into DATA_TIME so clients can
		// resolve it through heldEntity.
		LangLiGuhhLangIceEntity ice = create(level, frog, SHELL, victim.m_20182_(), ticks, victim.m_20205_(), 0.0F, 0.0F);
		if (ice != null) {
			ice.held = victim;
			ice.f_19804_.m_135381_(DATA_TIME, victim.m_19879_());
			ice.f_19804_.m_135381_(DATA_HEIGHT, victim.m_20206_());
			level.m_7967_(ice);
		}
		return ice;
	}

	/** A ring expanding outward from a point up to the given range. */
	@Nullable
	public static LangLiGuhhLangIceEntity wave(final ServerLevel level, final LangLiGuhhLangEntity frog,
			final Vec3 at, final float range, final float strength, final float frost) {
		// Life is the ticks needed to reach the range plus 10; a range of 8 gives ceil(8 / 0.5) +
		// 10 = 26.
		int life = Mth.m_14165_(range / WAVE_SPEED) + 10;
		LangLiGuhhLangIceEntity ice = create(level, frog, WAVE, at, life, range, strength, frost);
		if (ice != null) {
			level.m_7967_(ice);
		}
		return ice;
	}

	/** Shares a hit set with other pieces. */
	public LangLiGuhhLangIceEntity inGroup(final Set<UUID> shared) {
		// Returns this so the call can be chained onto a factory; only tickSpike checks the shared
		// set.
		this.group = shared;
		return this;
	}

	// ==================== accessors ====================

	public int mode() {
		return this.f_19804_.m_135370_(DATA_MODE);
	}

	public int time() {
		return this.f_19804_.m_135370_(DATA_TIME);
	}

	public int life() {
		return this.f_19804_.m_135370_(DATA_LIFE);
	}

	public float size() {
		return this.f_19804_.m_135370_(DATA_SIZE);
	}

	public float heldHeight() {
		return this.f_19804_.m_135370_(DATA_HEIGHT);
	}

	public int burstAt() {
		return this.f_19804_.m_135370_(DATA_BURST);
	}

	/** Whether a spike has erupted. */
	public boolean erupted() {
		// Compares the tick counter with the erupt delay stored in DATA_TIME.
		return this.mode() == SPIKE && this.f_19797_ >= this.time();
	}

	/** The wave's current ring radius. */
	public double waveRadius(final float partialTick) {
		// Grows half a block per tick, capped at size; at tick 6 with no partial tick the radius
		// is 3.
		return Math.min(this.size(), (this.f_19797_ + partialTick) * WAVE_SPEED);
	}

	@Nullable
	public Entity heldEntity() {
		// The server uses the held reference; on clients held is null, so the victim is looked up
		// by the network id stored in DATA_TIME.
		return this.held != null ? this.held : this.m_9236_().m_6815_(this.time());
	}

	@Nullable
	public LangLiGuhhLangEntity owner() {
		// A cached owner is reused only while it has not been removed.
		if (this.ownerCache != null && !this.ownerCache.m_213877_()) {
			return this.ownerCache;
		}
		// The server resolves the UUID and caches a match; if none is found it returns null, and
		// the tick then discards the piece.
		if (this.m_9236_() instanceof ServerLevel server) {
			if (this.ownerId != null && server.m_8791_(this.ownerId) instanceof LangLiGuhhLangEntity frog) {
				this.ownerCache = frog;
				return frog;
			}
			return null;
		}
		// Clients have no UUID set, so they resolve the synced network id instead.
		return this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER)) instanceof LangLiGuhhLangEntity frog
				? frog : null;
	}

	public boolean ownedBy(final LangLiGuhhLangEntity frog) {
		// False when ownerId is null, because equals is called on the boss's UUID.
		return frog.m_20148_().equals(this.ownerId);
	}

	// ==================== entity hooks ====================

	@Override
	protected void m_8097_() {
		// Defaults before a factory overrides them; DATA_BURST starts at -1, which tickRock reads
		// as not yet shattered.
		this.f_19804_.m_135372_(DATA_MODE, SPIKE);
		this.f_19804_.m_135372_(DATA_OWNER, -1);
		this.f_19804_.m_135372_(DATA_TIME, 0);
		this.f_19804_.m_135372_(DATA_LIFE, 40);
		this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
		this.f_19804_.m_135372_(DATA_HEIGHT, 1.8F);
		this.f_19804_.m_135372_(DATA_BURST, -1);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All behavior below is server side; clients only run the base entity tick.
		if (!(this.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		LangLiGuhhLangEntity frog = this.owner();
		if (frog == null || this.f_19797_ > this.life()) {
			this.m_146870_();
			return;
		}
		// Any mode other than the first four, WAVE included, runs the wave logic.
		switch (this.mode()) {
			case SPIKE -> this.tickSpike(level, frog);
			case PATCH -> this.tickPatch(level, frog);
			case ROCK -> this.tickRock(level, frog);
			case SHELL -> this.tickShell(level);
			default -> this.tickWave(level, frog);
		}
	}

	// ==================== modes ====================

	private void tickSpike(final ServerLevel level, final LangLiGuhhLangEntity frog) {
		int burst = this.time();
		float size = this.size();

		// Before eruption the spike only shows ground frost every third tick and plays a warning
		// sound.
		if (this.f_19797_ < burst) {
			if (this.f_19797_ % 3 == 0) {
				level.m_8767_(ParticleTypes.f_175821_,
						this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(),
						2, 0.5 * size, 0.05, 0.5 * size, 0.01);
			}
			// The warning comes 6 ticks before eruption, or at tick 0 when the delay is 6 or less;
			// a delay of 10 plays it at tick 4.
			if (this.f_19797_ == Math.max(0, burst - 6)) {
				this.m_5496_(SoundEvents.f_144204_, 0.8F, 0.6F);
			}
			return;
		}

		// Damage happens only on the eruption tick; from then until the crumble tick the server
		// does nothing for this piece.
		if (this.f_19797_ == burst) {
			double r = 1.15 * size;
			// The search box reaches r + 0.5 sideways, 2.5 * size up, and starts 0.5 below the
			// spike, so short drops still count.
			AABB reach = new AABB(this.m_20182_(), this.m_20182_())
					.m_82377_(r + 0.5, 0.0, r + 0.5).m_82363_(0.0, 2.5 * size, 0.0).m_82386_(0.0, -0.5, 0.0);
			for (LivingEntity victim : level.m_6443_(LivingEntity.class, reach, frog::isFoe)) {
				// Uses the victim's own y, so only horizontal distance counts; with size 1 and a
				// victim 0.6 wide the limit is 1.15 + 0.3 = 1.45 blocks.
				if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) > (r + victim.m_20205_() * 0.5) * (r + victim.m_20205_() * 0.5)) {
					continue;
				}
				// The piece's own set is checked first; if the group already holds the victim, the
				// victim is skipped but stays in the piece's own set.
				if (!this.hit.add(victim.m_20148_()) || (this.group != null && !this.group.add(victim.m_20148_()))) {
					continue;
				}
				frog.iceHit(victim, this.strength, this.frost, victim.m_20182_().m_82546_(this.m_20182_()), 0.4, 0.55);
			}

			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
					this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(),
					(int) (24 * size), 0.5 * size, 0.6 * size, 0.5 * size, 0.2);
			level.m_8767_(ParticleTypes.f_175821_,
					this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
					(int) (16 * size), 0.6 * size, 0.8 * size, 0.6 * size, 0.06);
			level.m_8767_(ParticleTypes.f_123796_,
					this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
					(int) (6 * size), 0.5 * size, 0.2, 0.5 * size, 0.03);
			this.groundBits(level, this.m_20182_(), size);
			this.m_5496_(SoundEvents.f_11983_, 1.0F, 0.55F + this.f_19796_.m_188501_() * 0.2F);
			this.m_5496_(SoundEvents.f_144050_, 1.4F, 0.6F);
			return;
		}

		// Crumble effects play once, after the rise and stand; the piece then lives out the
		// crumble ticks until its life passes.
		if (this.f_19797_ == burst + SPIKE_RISE + SPIKE_STAND) {
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
					this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
					(int) (16 * size), 0.5 * size, 0.8 * size, 0.5 * size, 0.1);
			this.m_5496_(SoundEvents.f_11983_, 0.6F, 1.1F);
		}
	}

	private void tickPatch(final ServerLevel level, final LangLiGuhhLangEntity frog) {
		float r = this.size();
		if (this.f_19797_ % 4 == 0) {
			level.m_8767_(ParticleTypes.f_175821_,
					this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
					2, r * 0.5, 0.05, r * 0.5, 0.005);
		}
		// Odd ticks skip the frost, so adding 2 * frost every other tick averages frost per tick.
		if (this.f_19797_ % 2 != 0) {
			return;
		}
		// Every other tick, add frost to foes standing on the patch.
		AABB reach = new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r, 0.0, r).m_82363_(0.0, 1.5, 0.0).m_82386_(0.0, -0.3, 0.0);
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, reach, frog::isFoe)) {
			// A foe must stand within the radius horizontally and have its feet less than one
			// block above the patch; the box starts 0.3 below to catch slight sinking.
			if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) <= r * r && victim.m_20186_() - this.m_20186_() < 1.0) {
				LangLiGuhhLangFrost.add(frog, victim, this.frost * 2.0F);
			}
		}
	}

	private void tickRock(final ServerLevel level, final LangLiGuhhLangEntity frog) {
		// Once shattered, the rock only waits; it is discarded on the seventh tick after the burst
		// tick.
		if (this.burstAt() >= 0) {
			if (this.f_19797_ - this.burstAt() > 6) {
				this.m_146870_();
			}
			return;
		}

		int flight = Math.max(1, this.time());
		// Flight progress from 0 to 1, capped so the rock stops at the target.
		double f = Math.min(1.0, (double) this.f_19797_ / flight);
		// Arc height grows with distance; a 10-block throw gives 1.5 + 1.2 = 2.7 blocks.
		double apex = 1.5 + this.from.m_82554_(this.to) * 0.12;
		Vec3 before = this.m_20182_();
		// Linear path plus a parabola, 4 * f * (1 - f), which is 0 at both ends and 1 at f = 0.5,
		// so the rock tops out at apex height mid-flight.
		Vec3 at = this.from.m_165921_(this.to, f).m_82520_(0.0, apex * 4.0 * f * (1.0 - f), 0.0);
		this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
		// Sets motion to this tick's step, the change from the old position to the new one.
		this.m_20256_(at.m_82546_(before));

		if (this.f_19797_ % 2 == 0) {
			level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					2, 0.2, 0.2, 0.2, 0.02);
		}

		boolean struck = false;
		// Sweeps the box from the old to the new position, grown by 0.7, so fast rocks cannot skip
		// past a foe between ticks.
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(before, at).m_82400_(0.7), frog::isFoe)) {
			if (this.hit.add(victim.m_20148_())) {
				frog.iceHit(victim, this.strength, this.frost, at.m_82546_(before), 0.9, 0.3);
				struck = true;
			}
		}
		// Shatters on the first new hit or on landing, whichever comes first.
		if (struck || f >= 1.0) {
			this.shatter(level, frog);
		}
	}

	private void shatter(final ServerLevel level, final LangLiGuhhLangEntity frog) {
		Vec3 at = this.m_20182_();
		double r = 1.5;
		for (LivingEntity victim : level.m_6443_(LivingEntity.class,
				new AABB(at, at).m_82377_(r, 1.5, r), frog::isFoe)) {
			// Splash hits foes within 2 blocks in full 3D distance; foes the rock struck directly
			// are already in the hit set and are not hit again.
			if (victim.m_20238_(at) <= (r + 0.5) * (r + 0.5) && this.hit.add(victim.m_20148_())) {
				frog.iceHit(victim, this.strength, this.frost, victim.m_20182_().m_82546_(at), 0.7, 0.3);
			}
		}
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
				at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 40, 0.5, 0.4, 0.5, 0.25);
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
				at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 20, 0.4, 0.3, 0.4, 0.2);
		level.m_8767_(ParticleTypes.f_175821_,
				at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, 0.6, 0.4, 0.6, 0.08);
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_, this.m_5720_(), 1.4F, 0.6F);
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12442_, this.m_5720_(), 1.6F, 0.7F);
		// Recording the burst tick switches tickRock to its waiting branch on the next tick.
		this.f_19804_.m_135381_(DATA_BURST, this.f_19797_);
	}

	private void tickShell(final ServerLevel level) {
		LivingEntity victim = this.held;
		// The shell breaks when the victim is missing, dead or no longer frozen.
		if (victim == null || !victim.m_6084_() || !LangLiGuhhLangFrost.isFrozen(victim)) {
			this.m_146870_();
			return;
		}
		// Follows the victim by position only; its size and height were fixed at creation.
		this.m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
	}

	private void tickWave(final ServerLevel level, final LangLiGuhhLangEntity frog) {
		double radius = this.waveRadius(0.0F);
		if (radius >= this.size()) {
			return; // walked its full length; the life just runs out over it
		}
		// The hit band runs 0.9 blocks on each side of the ring; at radius 3 that is 2.1 to 3.9
		// blocks.
		double inner = Math.max(0.0, radius - 0.9);
		double outer = radius + 0.9;

		AABB reach = new AABB(this.m_20182_(), this.m_20182_()).m_82377_(outer, 3.0, outer);
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, reach, frog::isFoe)) {
			double d = Math.sqrt(victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()));
			// Vertical window from 1.5 blocks below to 1 block above the ring's base; the
			// horizontal distance uses the victim's own y.
			double above = victim.m_20186_() - this.m_20186_();
			if (d >= inner && d <= outer && above > -1.5 && above < 1.0 && this.hit.add(victim.m_20148_())) {
				frog.iceHit(victim, this.strength, this.frost, victim.m_20182_().m_82546_(this.m_20182_()), 0.8, 0.45);
			}
		}

		// About 0.9 effect points per block of circumference, at least 8; radius 3 gives
		// ceil(16.96) = 17.
		int points = Math.max(8, Mth.m_14165_(radius * 6.2831854820251465 * 0.9));
		for (int i = 0; i < points; i++) {
			// Jitters each angle by up to 0.2 radians so the ring does not look regular.
			double angle = i * 6.2831855F / points + this.f_19796_.m_188500_() * 0.2;
			double x = this.m_20185_() + Math.cos(angle) * radius;
			double z = this.m_20189_() + Math.sin(angle) * radius;
			if (this.f_19796_.m_188503_(3) == 0) {
				level.m_8767_(ParticleTypes.f_175821_, x, this.m_20186_() + 0.3, z, 1, 0.1, 0.1, 0.1, 0.03);
			}
			if (this.f_19796_.m_188503_(5) == 0) {
				level.m_8767_(ParticleTypes.f_123796_, x, this.m_20186_() + 0.2, z, 1, 0.1, 0.05, 0.1, 0.01);
			}
			if (this.f_19796_.m_188503_(4) == 0) {
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
						x, this.m_20186_() + 0.2, z, 1, 0.1, 0.1, 0.1, 0.12);
			}
		}
		if (this.f_19797_ % 6 == 0) {
			this.m_5496_(SoundEvents.f_144200_, 1.2F, 0.6F);
		}
	}

	private void groundBits(final ServerLevel level, final Vec3 at, final float size) {
		// Reads the block half a block below, the one the piece stands on, and skips the debris
		// effect when it is air.
		BlockPos below = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
		BlockState ground = level.m_8055_(below);
		if (!ground.m_60795_()) {
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
					at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, (int) (14 * size), 0.5 * size, 0.2, 0.5 * size, 0.15);
		}
	}

	/**
	 * Searches from two blocks above the given point down to four below for a spot
	 * with a solid block or fluid beneath and open space at the feet. Null when
	 * there is none.
	 */
	@Nullable
	public static Vec3 groundAt(final Level level, final Vec3 at) {
		// Adding 0.01 before flooring keeps a y just under a block boundary from landing one block
		// too low.
		BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.01, at.f_82481_);
		// Tries seven feet positions from top to bottom, so the highest match wins.
		for (int dy = 2; dy >= -4; dy--) {
			BlockPos feet = base.m_6630_(dy);
			// A fluid below counts as ground even when the block has no collision shape.
			boolean solidBelow = !level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_()
					|| !level.m_6425_(feet.m_7495_()).m_76178_();
			boolean open = level.m_8055_(feet).m_60812_(level, feet).m_83281_();
			if (solidBelow && open) {
				// Returns the bottom of the feet block, with x and z kept from the input.
				return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
			}
		}
		return null;
	}

	// ==================== plumbing ====================

	@Override
	public boolean m_142391_() {
		return false;
	}

	/**
	 * Both save hooks are empty, so none of the piece's own fields are written to saved data.
	 */
	@Override
	protected void m_7378_(final CompoundTag tag) {
	}

	@Override
	protected void m_7380_(final CompoundTag tag) {
	}

	/**
	 * Not pickable, not pushable, and drawn only when the squared distance is under 96 * 96,
	 * meaning within 96 blocks.
	 */
	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_6783_(final double distance) {
		return distance < 96.0 * 96.0;
	}

	@Override
	public void m_7334_(final Entity entity) {
		// Other entities do not push the ice.
	}
}
