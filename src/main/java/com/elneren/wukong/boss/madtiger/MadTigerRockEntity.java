package com.elneren.wukong.boss.madtiger;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A rock falling from the ceiling when Mad Tiger roars. Hovers for a while,
 *  falls, shatters at the ground and hurts what it finds there. Never persists. */
public class MadTigerRockEntity extends Entity {
	// Ticks the rock still hovers before it falls.
	private static final EntityDataAccessor<Integer> DATA_WAIT =
			SynchedEntityData.m_135353_(MadTigerRockEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Both values are synced because the client reads them: the wait gates the falling grit trail,
	 * and the size sets its height.
	 */
	private static final EntityDataAccessor<Float> DATA_SIZE =
			SynchedEntityData.m_135353_(MadTigerRockEntity.class, EntityDataSerializers.f_135029_);

	private static final BlockState GRIT = Blocks.f_50122_.m_49966_();
	private static final BlockState STONE = Blocks.f_50069_.m_49966_();

	/**
	 * -1 means no owner. The id is only looked up at shatter time, so an owner who has died or
	 * gone falls back to the ownerless rule.
	 */
	private int ownerId = -1;
	/**
	 * Set only by drop(), and never synced, because the client branch never reads it.
	 */
	private double groundY;

	public MadTigerRockEntity(EntityType<? extends MadTigerRockEntity> type, Level level) {
		super(type, level);
		m_20242_(true);
	}

	/** Server factory. With a living owner the rock hurts only his foes; without
	 *  one it hurts anything but a Mad Tiger. */
	@Nullable
	public static MadTigerRockEntity drop(ServerLevel level, @Nullable MadTigerEntity owner,
			Vec3 spot, int wait, float size) {
		// May return null, and callers must handle that.
		MadTigerRockEntity rock = MadTigerRegistry.ROCK.get().m_20615_(level);
		if (rock == null) {
			return null;
		}
		// Start ten blocks up, or just under the first ceiling found 3 to 12 blocks up.
		double top = spot.f_82480_ + 10.0;
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int y = 3; y <= 12; y++) {
			m.m_122169_(spot.f_82479_, spot.f_82480_ + y, spot.f_82481_);
			if (!level.m_8055_(m).m_60812_(level, m).m_83281_()) {
				// Example: with spot y 64, a ceiling block at y 70 and size 1, top = 70 - 1 - 0.05
				// = 68.95.
				top = m.m_123342_() - size - 0.05; // a ceiling: hover just under it
				break;
			}
		}
		rock.m_7678_(spot.f_82479_, top, spot.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
		rock.groundY = spot.f_82480_;
		rock.ownerId = owner == null ? -1 : owner.m_19879_();
		// A negative wait is clamped to 0, so the rock starts falling on its first tick.
		rock.f_19804_.m_135381_(DATA_WAIT, Math.max(0, wait));
		rock.f_19804_.m_135381_(DATA_SIZE, size);
		level.m_7967_(rock);
		return rock;
	}

	@Override
	protected void m_8097_() {
		// A rock not made by drop() starts with wait 0 and size 1, so it falls at once.
		this.f_19804_.m_135372_(DATA_WAIT, 0);
		this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
	}

	public int getWait() {
		return this.f_19804_.m_135370_(DATA_WAIT);
	}

	public float getSize() {
		return this.f_19804_.m_135370_(DATA_SIZE);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// This side only draws the trail. Every state change happens below, on the ServerLevel.
		if (this.m_9236_().f_46443_) {
			// Grit trails the rock once it falls.
			if (this.getWait() <= 0 && this.f_19796_.m_188503_(2) == 0) {
				this.m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123814_, GRIT),
						this.m_20185_(), this.m_20186_() + this.getSize() * 0.5, this.m_20189_(), 0.0, 0.0, 0.0);
			}
			return;
		}
		ServerLevel level = (ServerLevel) this.m_9236_();
		int wait = this.getWait();
		// The wait counts down one per tick, and the ground marker shows on even values.
		if (wait > 0) {
			this.f_19804_.m_135381_(DATA_WAIT, wait - 1);
			if (wait % 2 == 0) {
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, GRIT),
						this.m_20185_(), this.m_20186_() - 0.2, this.m_20189_(), 3, 0.35, 0.1, 0.35, 0.0);
				// A mark on the ground: this is where it is going.
				level.m_8767_(ParticleTypes.f_123790_, this.m_20185_(), this.groundY + 0.15, this.m_20189_(),
						4, 0.5, 0.05, 0.5, 0.01);
			}
			// This fires six ticks before the fall begins. A rock dropped with a wait under 6
			// gives no warning.
			if (wait == 6) { // a breath of warning before the stone goes
				level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
						SoundEvents.f_11993_, SoundSource.HOSTILE, 0.8F, 0.6F);
			}
			return;
		}
		// Fall faster each tick up to a cap, and shatter on landing.
		Vec3 v = this.m_20184_();
		// Speed grows by 0.1 per tick from rest, reaching the cap of 2 after 20 ticks. Horizontal
		// speed is zeroed so it drops straight down.
		this.m_20334_(0.0, Math.max(-2.0, v.f_82480_ - 0.1), 0.0);
		this.m_6478_(MoverType.SELF, this.m_20184_());
		// The groundY test shatters it at the marked height even if nothing else ends the fall.
		if (this.m_20096_() || this.f_19863_ || this.m_20186_() <= this.groundY + 0.02
				|| this.f_19797_ > 200) {
			this.shatter(level);
		}
	}

	private void shatter(ServerLevel level) {
		float size = this.getSize();
		// Example: size 1 gives radius 1.5, and size 2 gives 2.1. The search box reaches one block
		// past that radius.
		double radius = 0.9 + size * 0.6;
		Entity owner = this.ownerId >= 0 ? level.m_6815_(this.ownerId) : null;
		MadTigerEntity tiger = owner instanceof MadTigerEntity t && t.m_6084_() ? t : null;
		for (LivingEntity victim : level.m_45976_(LivingEntity.class,
				new AABB(this.m_20185_() - radius - 1, this.m_20186_() - 1, this.m_20189_() - radius - 1,
						this.m_20185_() + radius + 1, this.m_20186_() + 2.5, this.m_20189_() + radius + 1))) {
			// Half the victim's width is subtracted, so a wide victim is hit once its edge enters
			// the radius. For example, width 0.6 at a distance of 1.7 gives 1.4, which is a hit.
			double flat = Math.hypot(victim.m_20185_() - this.m_20185_(), victim.m_20189_() - this.m_20189_())
					- victim.m_20205_() * 0.5;
			if (flat > radius) {
				continue;
			}
			// With an owner the damage scales with size: size 2 deals 1.3 times the configured
			// damage. The ownerless hit is never scaled.
			if (tiger != null) {
				if (tiger.isFoe(victim)) {
					tiger.rockHits(victim, MadTigerConfig.rockDamage() * (0.7F + size * 0.3F));
				}
			} else if (!(victim instanceof MadTigerEntity)) {
				// No living owner: hurt anything but a Mad Tiger.
				victim.m_6469_(this.m_269291_().m_269564_(this), MadTigerConfig.rockDamage());
			}
		}
		// Dust and stone chips where it lands.
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, STONE),
				this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), (int) (30 * size), 0.5 * size, 0.3, 0.5 * size, 0.2);
		// Particle counts truncate, so size 0.5 gives 15 stone and 10 grit particles.
		level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, GRIT),
				this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), (int) (20 * size), 0.4 * size, 0.3, 0.4 * size, 0.15);
		level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
				6, 0.4, 0.2, 0.4, 0.04);
		level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12442_,
				SoundSource.HOSTILE, 1.6F, 0.6F);
		level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_,
				SoundSource.HOSTILE, 0.5F, 1.4F);
		this.m_146870_();
	}

	// Never saved with the world.
	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	/**
	 * There is nothing to read or write, because the rock is never saved.
	 */
	@Override
	protected void m_7378_(CompoundTag tag) {}

	@Override
	protected void m_7380_(CompoundTag tag) {}
}
