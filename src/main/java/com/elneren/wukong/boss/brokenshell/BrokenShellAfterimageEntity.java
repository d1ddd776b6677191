/*
 * Marks the spot the boss dodged from with a short-lived entity that copies his animation state
 * and then bursts. leave() builds it on the server, copies the boss's UUID, position, body yaw,
 * current action and a tick phase into it, spawns it and puffs sparks. Each server tick it trails
 * particles. After FUSE ticks it calls burst once, which hurts the boss's foes in range and plays
 * light, particles and sound, and then removes itself. If the live owner reference is null or
 * removed, it is removed without bursting.
 */
package com.elneren.wukong.boss.brokenshell;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Great Sage's perfect dodge, made seen: when he slips a blow he leaves a golden after-image
 * behind that holds the pose he dodged from. Once its fuse runs out it bursts in a flare that
 * damages and throws his foes nearby. It goes away with him.
 */
public class BrokenShellAfterimageEntity extends Entity {

	/** Ticks it lingers before bursting on its own. */
	public static final int FUSE = 26;
	/**
	 * Synced int holding the boss's getAction() value at the moment of the dodge, so the client
	 * copy can read it through getPoseClip.
	 */
	private static final EntityDataAccessor<Integer> DATA_POSE =
			SynchedEntityData.m_135353_(BrokenShellAfterimageEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Synced boss tick count modulo 80, so it always lies in 0..79; a boss at tick 205 gives 45.
	 */
	private static final EntityDataAccessor<Integer> DATA_POSE_AGE =
			SynchedEntityData.m_135353_(BrokenShellAfterimageEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * Live reference set only by leave. The save hooks below are empty, so after a reload this is
	 * null and the next server tick removes the image without a burst.
	 */
	@Nullable
	private BrokenShellEntity owner;
	/**
	 * Kept next to owner so isOwnedBy can compare identities by UUID.
	 */
	@Nullable
	private UUID ownerId;

	public BrokenShellAfterimageEntity(EntityType<? extends BrokenShellAfterimageEntity> type, Level level) {
		super(type, level);
		// No collision movement and no gravity, so the image stays exactly where it was placed.
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	/** Spawn one where the boss just dodged from, holding his current pose. */
	public static BrokenShellAfterimageEntity leave(ServerLevel level, BrokenShellEntity boss) {
		BrokenShellAfterimageEntity image =
				new BrokenShellAfterimageEntity(BrokenShellRegistry.AFTERIMAGE.get(), level);
		image.owner = boss;
		image.ownerId = boss.m_20148_();
		// Takes the boss's body yaw rather than his head yaw, with pitch 0.
		image.m_7678_(boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), boss.f_20883_, 0);
		image.f_19804_.m_135381_(DATA_POSE, boss.getAction());
		image.f_19804_.m_135381_(DATA_POSE_AGE, boss.f_19797_ % 80);
		level.m_7967_(image);
		level.m_8767_(ChapterBossEntity.GOLD_SPARK,
				boss.m_20185_(), boss.m_20227_(1.0), boss.m_20189_(), 16, 0.4, 0.9, 0.4, 0.0);
		return image;
	}

	public int getPoseClip() {
		return this.f_19804_.m_135370_(DATA_POSE);
	}

	public int getPoseAge() {
		return this.f_19804_.m_135370_(DATA_POSE_AGE);
	}

	public boolean isOwnedBy(BrokenShellEntity boss) {
		// Returns false while ownerId is null, because a UUID never equals null.
		return boss.m_20148_().equals(this.ownerId);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Only the server runs the fuse and the damage; the client copy renders from the synced
		// values.
		if (!(this.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		// With no live owner the image goes quietly, so a dead or unloaded boss never sets off a
		// burst.
		if (this.owner == null || this.owner.m_213877_()) {
			this.m_146870_();
			return;
		}
		// Particles every third tick, so over the 26-tick fuse there are 9 puffs, on ticks 0, 3,
		// and so on up to 24.
		if (this.f_19797_ % 3 == 0) {
			level.m_8767_(ParticleTypes.f_123744_,
					this.m_20185_(), this.m_20227_(0.6), this.m_20189_(), 2, 0.3, 0.7, 0.3, 0.01);
		}
		// Removal follows the burst in the same tick, so each image bursts at most once.
		if (this.f_19797_ >= FUSE) {
			burst(level);
			this.m_146870_();
		}
	}

	/** The flare: damages and throws foes near it, with light, particles and sound. */
	private void burst(ServerLevel level) {
		Vec3 center = this.m_20182_().m_82520_(0.0, 1.2, 0.0);
		double radius = 2.6;
		// Uses a share of the owner's attack attribute, so the config's damage scales it; the
		// default 26 gives 26 × 0.55 = 14.3. owner is non-null here because the tick returned
		// early otherwise.
		float damage = (float) this.owner.m_21133_(Attributes.f_22281_) * 0.55F;
		// The box reaches 3.1 blocks from the point 1.2 above the feet, and only entities passing
		// the owner's isFoe test are returned.
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius + 0.5),
				this.owner::isFoe)) {
			// Trims the box to a sphere: a squared distance above 3.1² = 9.61 is skipped, which
			// drops the box's corners.
			if (victim.m_20238_(center) > (radius + 0.5) * (radius + 0.5)) {
				continue;
			}
			// Knockback only follows a hit that landed, so an entity that took no damage is not
			// thrown.
			if (victim.m_6469_(this.owner.blowSource(), damage)) {
				// Measured from the image's feet rather than the raised centre, so the throw
				// points outward from where the image stands.
				Vec3 away = victim.m_20182_().m_82546_(this.m_20182_());
				// Skips normalising a near-zero vector when the victim stands on the image's own
				// spot.
				if (away.m_82556_() > 0.0001) {
					away = away.m_82541_();
					victim.m_147240_(0.8, -away.f_82479_, -away.f_82481_);
				}
			}
		}
		DivineLightEntity.burst(level, center, new Vec3(0, 1, 0), radius * 1.4, 0xFFC23D, 0.22f, 10);
		DivineLightEntity.burst(level, center, new Vec3(1, 0, 0), radius, 0xFFEDB0, 0.14f, 8);
		DivineLightEntity.orb(level, center, 1.2, 0xFFC23D, 7);
		level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
		level.m_8767_(ChapterBossEntity.GOLD_SPARK,
				center.f_82479_, center.f_82480_, center.f_82481_, 30, 0.8, 0.8, 0.8, 0.0);
		level.m_8767_(ParticleTypes.f_123756_,
				center.f_82479_, center.f_82480_, center.f_82481_, 6, 0.4, 0.4, 0.4, 0.0);
		level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
				SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9f, 1.5f);
		level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
				SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0f, 0.8f);
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	public boolean m_6094_() {
		return false;
	}

	public boolean m_142391_() {
		return false;
	}

	/**
	 * Both synced values start at 0 and stay so until leave overwrites them.
	 */
	protected void m_8097_() {
		this.f_19804_.m_135372_(DATA_POSE, 0);
		this.f_19804_.m_135372_(DATA_POSE_AGE, 0);
	}

	protected void m_7378_(CompoundTag tag) {
	}

	protected void m_7380_(CompoundTag tag) {
	}
}
