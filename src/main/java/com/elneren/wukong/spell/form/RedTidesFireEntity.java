package com.elneren.wukong.spell.form;

import com.elneren.wukong.spell.SpellsRegistry;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Red Tides fire entity. {@code STYLE} picks the shape: {@link #PATCH} (a lingering fire
 * patch that periodically burns foes of its owner) or {@link #BLAST} (a short particle
 * burst). Spawn one with {@link #patch} / {@link #blast}; it removes itself once its life
 * is over or its owner is gone.
 */
public class RedTidesFireEntity extends Entity {
	/** Lingering fire patch on the ground. */
	public static final int PATCH = 0;
	/** Short blast burst. */
	public static final int BLAST = 1;
	/** Damage dealt by each patch pulse. */
	public static final float BURN = 2.0F;

	/**
	 * Style, radius and life live in synced entity data so both sides read the same values.
	 * Defaults are set in m_8097_ and overwritten by spawn.
	 */
	private static final EntityDataAccessor<Integer> DATA_STYLE =
			SynchedEntityData.m_135353_(RedTidesFireEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> DATA_RADIUS =
			SynchedEntityData.m_135353_(RedTidesFireEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_LIFE =
			SynchedEntityData.m_135353_(RedTidesFireEntity.class, EntityDataSerializers.f_135028_);

	@Nullable
	private UUID owner;

	public RedTidesFireEntity(EntityType<? extends RedTidesFireEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.f_19811_ = true;
		this.m_20242_(true);
	}

	/** A fire patch laid on the ground for {@code life} ticks. */
	public static RedTidesFireEntity patch(ServerPlayer owner, Vec3 at, float radius, int life) {
		return spawn(owner, PATCH, at, radius, life);
	}

	/** Spawn the blast fire at {@code at}. It removes itself once its 16-tick life is over. */
	public static RedTidesFireEntity blast(ServerPlayer owner, Vec3 at, float radius) {
		return spawn(owner, BLAST, at, radius, 16);
	}

	private static RedTidesFireEntity spawn(ServerPlayer owner, int style, Vec3 at, float radius, int life) {
		ServerLevel level = owner.m_284548_();
		RedTidesFireEntity fire = new RedTidesFireEntity(SpellsRegistry.RED_TIDES_FIRE.get(), level);
		fire.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
		// Only the owner's UUID is stored, and the player is looked up again on every run, so an
		// owner who leaves the level ends the fire.
		fire.owner = owner.m_20148_();
		fire.f_19804_.m_135381_(DATA_STYLE, style);
		fire.f_19804_.m_135381_(DATA_RADIUS, radius);
		// All three values are set before the entity is added to the level.
		fire.f_19804_.m_135381_(DATA_LIFE, life);
		level.m_7967_(fire);
		return fire;
	}

	public int getStyle() {
		return (Integer) this.f_19804_.m_135370_(DATA_STYLE);
	}

	public float getRadius() {
		return (Float) this.f_19804_.m_135370_(DATA_RADIUS);
	}

	public int getLife() {
		// The floor of 1 means a zero or negative life still ends the fire after the counter
		// passes 1.
		return Math.max(1, (Integer) this.f_19804_.m_135370_(DATA_LIFE));
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All behaviour, including removal, is server-side; the client only keeps the synced data.
		if (!(this.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		ServerPlayer player = this.owner != null && level.m_46003_(this.owner) instanceof ServerPlayer p
				? p : null;
		// The fire ends once f_19797_ exceeds the life, or when the owner is missing or in another
		// level.
		if (player == null || player.m_9236_() != level || f_19797_ > getLife()) {
			this.m_146870_();
			return;
		}
		float radius = getRadius();
		if (getStyle() == BLAST) {
			// The blast only bursts particles during its first few ticks.
			if (f_19797_ < 6) {
				level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.4, m_20189_(),
						8, radius * 0.4, 0.5, radius * 0.4, 0.08);
			}
			return;
		}
		// Ambient particles above the patch.
		if (f_19797_ % 5 == 0) {
			level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(),
					1, radius * 0.5, 0.1, radius * 0.5, 0.01);
		}
		// Every 10 ticks, burn the owner's foes standing within the patch radius.
		if (f_19797_ % 10 == 0) {
			// The box only narrows the candidates; the exact reach test is below.
			AABB box = new AABB(m_20185_() - radius, m_20186_() - 0.5, m_20189_() - radius,
					m_20185_() + radius, m_20186_() + 1.2, m_20189_() + radius);
			for (LivingEntity target : level.m_6443_(LivingEntity.class, box.m_82400_(0.5),
					t -> com.elneren.wukong.spell.form.FormHits.foe(player, t))) {
				// Reach grows by half the target's m_20205_ size, e.g. radius 2 and 0.6 give 2.3,
				// so wide targets count once their edge enters.
				double effective = radius + (double) target.m_20205_() * 0.5;
				// Passing the target's own height as the middle coordinate leaves vertical offset
				// out of the test. The bound is squared to match.
				if (target.m_20275_(m_20185_(), target.m_20186_(), m_20189_()) > effective * effective) {
					continue;
				}
				// Clear hurt immunity so each pulse lands.
				target.f_19802_ = 0;
				if (target.m_6469_(level.m_269111_().m_269387_(), BURN)) {
					// Scorch is applied only when the burn actually landed.
					com.elneren.wukong.spell.form.FormHits.scorch(player, target, 0.5F);
				}
			}
		}
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(DATA_STYLE, PATCH);
		this.f_19804_.m_135372_(DATA_RADIUS, 1.0F);
		this.f_19804_.m_135372_(DATA_LIFE, 40);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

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

	@Override
	public boolean m_6783_(double distance) {
		// The argument is compared against 96 squared, so the cutoff is 96 blocks.
		return distance < 96.0 * 96.0;
	}
}
