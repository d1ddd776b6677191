/*
 * Runs a one-shot helper of the boss that takes one of two scripted paths and then removes itself.
 * leaper and kicker make it on the server, fill the owner, the foe, the mode and the trigger tick,
 * face it toward the foe and spawn it with an appear effect. Each server tick counts life and
 * stateTime and vanishes it if the owner is gone or dead or 200 ticks have passed. A kicker holds
 * still, faces its foe and shows the KICK state. A leaper goes from WAIT to LEAP to SMASH: an
 * arced flight, a frontal hit on the owner's foes, then it vanishes. setState pushes every state
 * change through synced data so that clients can time animations with stateAge.
 */
package com.elneren.wukong.boss.brokenshell;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A stand-in of the Great Sage that acts once, then vanishes into golden hair.
 *
 * <p>Two casts: a leaper waits, then leaps in an arc to just short of a foe and smashes the ground
 * before it, and a kicker appears at a spot near a foe, faces it and plays its kick before it goes.</p>
 */
public class BrokenShellCloneEntity extends PathfinderMob {

	/**
	 * Modes are kept only in the server-side mode field, not in synced data.
	 */
	public static final int LEAPER = 0;
	public static final int KICKER = 1;

	/**
	 * States shared with clients through DATA_STATE; only kickers use KICK, and only leapers use
	 * LEAP and SMASH.
	 */
	public static final int WAIT = 0;
	public static final int LEAP = 1;
	public static final int SMASH = 2;
	public static final int KICK = 3;

	/**
	 * The leap lasts 12 ticks from takeoff to landing.
	 */
	private static final int LEAP_TICKS = 12;
	private static final DustParticleOptions HAIR = new DustParticleOptions(new Vector3f(0.95f, 0.82f, 0.45f), 0.7f);

	private static final EntityDataAccessor<Integer> DATA_STATE =
			SynchedEntityData.m_135353_(BrokenShellCloneEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Bumped on every setState, so even a change back to the same state reaches clients and resets
	 * stateStart.
	 */
	private static final EntityDataAccessor<Integer> DATA_SERIAL =
			SynchedEntityData.m_135353_(BrokenShellCloneEntity.class, EntityDataSerializers.f_135028_);

	private @Nullable BrokenShellEntity owner;
	private @Nullable LivingEntity foe;
	private int mode = LEAPER;
	/**
	 * Value of life at which the clone acts: the leap for a leaper, the kick for a kicker.
	 */
	private int delay;
	/**
	 * Set only by leaper; a kicker never uses it, and the kicker path here deals no damage.
	 */
	private float damage;
	/**
	 * Server-side ticks in the current state, reset to 0 by setState and raised before the switch,
	 * so the first tick of a state reads 1.
	 */
	private int stateTime;
	private int life;
	private Vec3 leapFrom = Vec3.f_82478_;
	private Vec3 leapTo = Vec3.f_82478_;
	/**
	 * Tick count at the last serial change, used by stateAge on both sides.
	 */
	private int stateStart;

	public BrokenShellCloneEntity(EntityType<? extends BrokenShellCloneEntity> type, Level level) {
		super(type, level);
		this.m_21530_();
		this.f_19811_ = true;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 10.0)
				.m_22268_(Attributes.f_22279_, 0.0)
				.m_22268_(Attributes.f_22278_, 1.0);
	}

	/** Leaper: appears at a spot, waits out its delay, then leaps at a foe and smashes. */
	@Nullable
	public static BrokenShellCloneEntity leaper(ServerLevel level, BrokenShellEntity owner, Vec3 spot,
			@Nullable LivingEntity foe, int delay, float damage) {
		// create can give null, and then the factory returns null, so callers must check.
		BrokenShellCloneEntity clone = BrokenShellRegistry.CLONE.get().m_20615_(level);
		if (clone == null) {
			return null;
		}
		clone.owner = owner;
		clone.foe = foe;
		clone.mode = LEAPER;
		clone.delay = delay;
		clone.damage = damage;
		// Faces the foe when there is one, otherwise the owner.
		Vec3 look = foe != null ? foe.m_20182_() : owner.m_20182_();
		// atan2 in degrees minus 90 gives the facing yaw; a target straight along +z gives
		// atan2(1, 0) = 90°, which becomes yaw 0.
		float yaw = (float) (Mth.m_14136_(look.f_82481_ - spot.f_82481_, look.f_82479_ - spot.f_82479_) * 57.29577951308232) - 90.0f;
		clone.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw, 0);
		clone.m_5616_(yaw);
		clone.m_5618_(yaw);
		// Enlisted with the owner before it joins the level.
		ChapterBossEntity.enlist(clone, owner);
		level.m_7967_(clone);
		clone.appear(level);
		return clone;
	}

	/** Kicker: appears at a spot, faces a foe and kicks once kickAt comes. */
	@Nullable
	public static BrokenShellCloneEntity kicker(ServerLevel level, BrokenShellEntity owner, Vec3 spot,
			LivingEntity foe, int kickAt) {
		BrokenShellCloneEntity clone = BrokenShellRegistry.CLONE.get().m_20615_(level);
		if (clone == null) {
			return null;
		}
		clone.owner = owner;
		clone.foe = foe;
		clone.mode = KICKER;
		clone.delay = kickAt;
		// A kicker floats with no gravity or collision movement, so it holds its spot for the
		// whole kick.
		clone.m_20242_(true);
		clone.f_19794_ = true;
		// foe is dereferenced here, so kicker needs a non-null foe, unlike leaper.
		float yaw = (float) (Mth.m_14136_(foe.m_20189_() - spot.f_82481_, foe.m_20185_() - spot.f_82479_) * 57.29577951308232)
				- 90.0f;
		clone.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw, 0);
		clone.m_5616_(yaw);
		clone.m_5618_(yaw);
		ChapterBossEntity.enlist(clone, owner);
		level.m_7967_(clone);
		clone.appear(level);
		return clone;
	}

	private void appear(ServerLevel level) {
		level.m_8767_(ParticleTypes.f_123796_,
				this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 14, 0.4, 0.7, 0.4, 0.03);
		level.m_8767_(ChapterBossEntity.GOLD_SPARK,
				this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 8, 0.4, 0.7, 0.4, 0.0);
		level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
				SoundEvents.f_12054_, this.m_5720_(), 0.7f, 1.4f);
	}

	public int getState() {
		return this.f_19804_.m_135370_(DATA_STATE);
	}

	/**
	 * Ticks since the last serial change plus the frame's partial tick, never below 0.
	 */
	public float stateAge(float partialTick) {
		return Math.max(0, this.f_19797_ - this.stateStart + partialTick);
	}

	/**
	 * State and serial are set before stateTime is cleared, and the serial change is what moves
	 * stateStart.
	 */
	private void setState(int state) {
		this.f_19804_.m_135381_(DATA_STATE, state);
		this.f_19804_.m_135381_(DATA_SERIAL, this.f_19804_.m_135370_(DATA_SERIAL) + 1);
		this.stateTime = 0;
	}

	@Override
	public void m_7350_(EntityDataAccessor<?> key) {
		super.m_7350_(key);
		// Only a serial change marks a new state start; writing DATA_STATE alone would not.
		if (DATA_SERIAL.equals(key)) {
			this.stateStart = this.f_19797_;
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!(this.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		// Both counters rise before any check, so life reads 1 on the first server tick.
		this.life++;
		this.stateTime++;
		// Any of these ends the clone at once, whatever its mode or state.
		if (this.owner == null || this.owner.m_213877_() || this.owner.m_21224_() || this.life > 200) {
			this.vanish();
			return;
		}
		if (this.mode == KICKER) {
			// Motion is zeroed every tick, so nothing pushes a kicker off its spot.
			this.m_20256_(Vec3.f_82478_);
			if (this.foe != null) {
				this.faceTo(this.foe.m_20182_());
			}
			// Set once: after the switch the state is no longer WAIT. It is tested before the
			// 34-tick end, so a kickAt of 34 sets KICK on the same tick the clone vanishes.
			if (this.getState() == WAIT && this.life >= this.delay) {
				this.setState(KICK);
			}
			// the kick plays out, then it is gone
			if (this.life >= 34) {
				this.vanish();
			}
			return;
		}
		switch (this.getState()) {
			case WAIT -> {
				if (this.foe != null) {
					this.faceTo(this.foe.m_20182_());
				}
				// Aims at a live foe, otherwise at a point 4 blocks ahead along the current yaw.
				if (this.life >= this.delay) {
					Vec3 aim = this.foe != null && this.foe.m_6084_() ? this.foe.m_20182_()
							: this.m_20182_().m_82549_(Vec3.m_82498_(0.0f, this.m_146908_()).m_82490_(4.0));
					// never land on the foe; stop a body's length short
					Vec3 flat = aim.m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
					// Horizontal distance minus one block, not below 0; a foe 5 blocks away gives
					// a reach of 4.
					double reach = Math.max(0.0, flat.m_82553_() - 1.0);
					this.leapFrom = this.m_20182_();
					// If the aim is straight above or below, the clone leaps in place; otherwise
					// it lands reach blocks along the flat direction at the aim's height.
					this.leapTo = flat.m_82556_() < 1.0E-4 ? this.m_20182_()
							: this.m_20182_().m_82549_(flat.m_82541_().m_82490_(reach))
									.m_82520_(0.0, aim.f_82480_ - this.m_20186_(), 0.0);
					// Gravity and collision are off in flight, because the position is set
					// directly each tick.
					this.m_20242_(true);
					this.f_19794_ = true;
					this.setState(LEAP);
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
							SoundEvents.f_12317_, this.m_5720_(), 1.0f, 0.7f);
				}
			}
			case LEAP -> {
				// Progress from 0 to 1, clamped: stateTime 6 gives 0.5 and stateTime 12 gives 1.
				double f = Math.min(1.0, this.stateTime / (double) LEAP_TICKS);
				// Straight-line blend plus a parabola 12·f·(1−f), which is 0 at both ends and
				// peaks at 3 blocks when f = 0.5.
				Vec3 at = this.leapFrom.m_165921_(this.leapTo, f).m_82520_(0.0, 12.0 * f * (1.0 - f), 0.0);
				this.m_146884_(at);
				this.m_20256_(Vec3.f_82478_);
				this.faceTo(this.leapTo);
				// On landing, gravity and collision come back and the smash fires in that same
				// tick.
				if (f >= 1.0) {
					this.m_20242_(false);
					this.f_19794_ = false;
					this.setState(SMASH);
					this.smash(level);
				}
			}
			case SMASH -> {
				// Keeps only vertical motion, so the clone can settle but not slide.
				this.m_20256_(this.m_20184_().m_82542_(0, 1, 0));
				// The clone lingers 10 ticks after the smash before vanishing.
				if (this.stateTime >= 10) {
					this.vanish();
				}
			}
			default -> {
			}
		}
	}

	private void smash(ServerLevel level) {
		// Unit direction of the clone's yaw; the hit centre sits 1.2 blocks in front of its feet.
		Vec3 ahead = Vec3.m_82498_(0.0f, this.m_146908_());
		Vec3 center = this.m_20182_().m_82549_(ahead.m_82490_(1.2));
		// The box spans 2.4 blocks horizontally and 2.0 vertically around that centre, and isFoe
		// filters it.
		for (LivingEntity victim : level.m_6443_(LivingEntity.class,
				new AABB(center, center).m_82377_(2.4, 2.0, 2.4), this.owner::isFoe)) {
			// A horizontal circle of radius 2.4, since 5.76 = 2.4², measured at the victim's own
			// height, so only the box limits height.
			if (victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_) > 5.76) {
				continue;
			}
			// A landed hit throws the victim along the clone's facing, away from it.
			if (victim.m_6469_(this.owner.blowSource(), this.damage)) {
				victim.m_147240_(0.5, -ahead.f_82479_, -ahead.f_82481_);
			}
		}
		level.m_8767_(ChapterBossEntity.GOLD_SPARK,
				center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 12, 0.6, 0.2, 0.6, 0.0);
		level.m_8767_(ParticleTypes.f_123796_,
				center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 8, 0.5, 0.1, 0.5, 0.03);
		level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
				SoundEvents.f_11668_, this.m_5720_(), 0.5f, 0.8f);
		level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
				SoundEvents.f_12316_, this.m_5720_(), 1.0f, 0.8f);
	}

	private void faceTo(Vec3 at) {
		double dx = at.f_82479_ - this.m_20185_();
		double dz = at.f_82481_ - this.m_20189_();
		// Skips targets closer than 0.01 blocks horizontally, where the angle would be unstable.
		if (dx * dx + dz * dz < 1.0E-4) {
			return;
		}
		float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232) - 90.0f;
		this.m_146922_(yaw);
		this.f_20883_ = yaw;
		this.f_20885_ = yaw;
	}

	/** The clone dissolves into its own golden hair. */
	public void vanish() {
		// Effects play only on the server and only once; removal still runs every time.
		if (this.m_9236_() instanceof ServerLevel level && !this.m_213877_()) {
			level.m_8767_(ParticleTypes.f_123759_,
					this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 14, 0.4, 0.8, 0.4, 0.02);
			level.m_8767_(ChapterBossEntity.GOLD_SPARK,
					this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 10, 0.4, 0.8, 0.4, 0.0);
			level.m_8767_(HAIR,
					this.m_20185_(), this.m_20227_(0.8), this.m_20189_(), 6, 0.3, 0.3, 0.3, 0.05);
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					SoundEvents.f_12052_, this.m_5720_(), 0.6f, 1.6f);
		}
		this.m_146870_();
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Client-side calls and blows from the boss's side are ignored; any other blow makes the
		// clone vanish, and it never takes damage since both paths return false.
		if (this.m_9236_().f_46443_ || ChapterBossEntity.isBossSide(source.m_7639_())) {
			return false;
		}
		this.vanish();
		return false;
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	protected void m_7324_(Entity entity) {
	}
	@Override
	protected void m_8099_() {
	}

	public boolean m_142535_(float distance, float multiplier, DamageSource source) {
		return false;
	}

	public boolean m_6785_(double distance) {
		return false;
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_STATE, 0);
		this.f_19804_.m_135372_(DATA_SERIAL, 0);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
	}
}
