/*
 * Runs the Yellow Wind Sage's storms as one entity type with three styles, held in the synced
 * DATA_STYLE value and set by the static factories wall, tornado and whirl, which all build
 * through create and add the storm to the level. Every tick on the server, a whirl only counts
 * down to WHIRL_LIFE. A wall or tornado is removed as soon as its owner is null or fails m_6084_.
 * Otherwise the tick goes to tickWall or tickTornado. The tornado's throwing and spared maps hand
 * victims back and forth: a caught foe is lifted for THROW_TICKS, then left alone for 90 ticks.
 */
package com.elneren.wukong.boss.yellowwind;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Yellow Wind Sage's storms. A wall pulls foes outside its slowly shrinking radius
 * back in. A tornado creeps toward its target, lifts the foes it catches in a spiral
 * and then lets them go. A whirl is a short-lived effect.
 */
public class YellowWindStormEntity extends Entity {
	public static final int WALL = 0;
	public static final int TORNADO = 1;
	public static final int WHIRL = 2;

	/** Ticks a whirl lasts. */
	public static final int WHIRL_LIFE = 18;
	/**
	 * A wall takes this many ticks to shrink to two thirds of startRadius; after that its radius
	 * stays put.
	 */
	private static final int SHRINK_TICKS = 1600;

	/**
	 * Ticks a tornado holds one victim before releasing it.
	 */
	private static final int THROW_TICKS = 26;

	private static final EntityDataAccessor<Integer> DATA_STYLE =
			SynchedEntityData.m_135353_(YellowWindStormEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> DATA_RADIUS =
			SynchedEntityData.m_135353_(YellowWindStormEntity.class, EntityDataSerializers.f_135029_);

	/**
	 * Only wall and tornado set the owner, and nothing saves it. A wall or tornado built any other
	 * way is removed on its first server tick.
	 */
	@Nullable
	private YellowWindSageEntity owner;
	@Nullable
	private UUID targetId;
	/**
	 * Only wall sets this; tickWall derives the live radius from it each tick.
	 */
	private double startRadius;
	/** thrown victims to how long they have been lifted */
	private final Map<UUID, Integer> throwing = new HashMap<>();
	/** released victims to the ticks until they can be caught again */
	private final Map<UUID, Integer> spared = new HashMap<>();

	public YellowWindStormEntity(EntityType<? extends YellowWindStormEntity> type, Level level) {
		super(type, level);
		f_19794_ = true;
		f_19811_ = true;
		m_20242_(true);
	}

	public static YellowWindStormEntity wall(ServerLevel level, YellowWindSageEntity owner, Vec3 center, double radius) {
		YellowWindStormEntity storm = create(level, WALL, center, (float) radius);
		storm.owner = owner;
		storm.startRadius = radius;
		level.m_7967_(storm);
		return storm;
	}

	public static YellowWindStormEntity tornado(ServerLevel level, YellowWindSageEntity owner, Vec3 at,
			@Nullable LivingEntity target) {
		// Drops the tornado onto the height SandTridentEntity.ground finds; when that returns
		// null, the height passed in is kept.
		Double ground = SandTridentEntity.ground(level, at.f_82479_, at.f_82481_, at.f_82480_);
		YellowWindStormEntity storm = create(level, TORNADO,
				new Vec3(at.f_82479_, ground != null ? ground : at.f_82480_, at.f_82481_), 1.6F);
		storm.owner = owner;
		storm.targetId = target == null ? null : target.m_20148_();
		level.m_7967_(storm);
		return storm;
	}

	public static void whirl(ServerLevel level, Vec3 center, double radius) {
		level.m_7967_(create(level, WHIRL, center, (float) radius));
	}

	/**
	 * The style and radius go into synced data before the level receives the storm.
	 */
	private static YellowWindStormEntity create(ServerLevel level, int style, Vec3 at, float radius) {
		YellowWindStormEntity storm = YellowWindRegistry.STORM.get().m_20615_(level);
		storm.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
		storm.f_19804_.m_135381_(DATA_STYLE, style);
		storm.f_19804_.m_135381_(DATA_RADIUS, radius);
		return storm;
	}

	public int style() {
		return f_19804_.m_135370_(DATA_STYLE);
	}

	public float radius() {
		return f_19804_.m_135370_(DATA_RADIUS);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!(m_9236_() instanceof ServerLevel level)) {
			return;
		}
		int style = style();
		if (style == WHIRL) {
			if (f_19797_ >= WHIRL_LIFE) {
				m_146870_();
			}
			return;
		}
		// This check comes after the whirl branch, so whirls, which have no owner, survive it.
		if (owner == null || !owner.m_6084_()) {
			m_146870_();
			return;
		}
		if (style == WALL) {
			tickWall(level);
		} else {
			tickTornado(level);
		}
	}

	private void tickWall(ServerLevel level) {
		// The radius shrinks linearly to two thirds of startRadius. With startRadius 12: at 800
		// ticks it is 12 × (1 − 0.5/3) = 10, and from 1600 ticks on it is 8.
		double radius = startRadius * (1.0 - Math.min(1.0, f_19797_ / (double) SHRINK_TICKS) / 3.0);
		// Synced every 10 ticks only, so radius() can lag up to 9 ticks behind the radius used
		// here.
		if (f_19797_ % 10 == 0) {
			f_19804_.m_135381_(DATA_RADIUS, (float) radius);
		}
		// The search box reaches 10 blocks past the radius sideways and 12 up and down. Foes
		// farther out are not pulled.
		AABB area = new AABB(m_20182_(), m_20182_()).m_82377_(radius + 10.0, 12.0, radius + 10.0);
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, area, owner::isFoe)) {
			Vec3 out = new Vec3(victim.m_20185_() - m_20185_(), 0.0, victim.m_20189_() - m_20189_());
			double dist = out.m_82553_();
			// Foes more than half a block inside the radius are left alone. The 0.001 floor keeps
			// the division below off a zero distance.
			if (dist < radius - 0.5 || dist < 0.001) {
				continue;
			}
			// A horizontal unit vector pointing from the victim toward the centre.
			Vec3 in = out.m_82490_(-1.0 / dist);
			// Each tick halves the victim's horizontal speed and adds 0.32 toward the centre;
			// vertical speed is kept.
			victim.m_20256_(victim.m_20184_()
					.m_82542_(0.5, 1.0, 0.5)
					.m_82549_(in.m_82490_(0.32)));
			victim.f_19864_ = true;
			// Adding the victim's m_19879_ spreads the hits over different ticks, while each
			// victim is still hit once every 20 ticks. For example, tick 37 with m_19879_ 3 gives
			// 40 and a hit.
			if ((f_19797_ + victim.m_19879_()) % 20 == 0) {
				victim.m_6469_(owner.blowSource(), 2.0F);
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
						victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 10, 0.4, 0.6, 0.4, 0.0);
			}
		}
		if (f_19797_ % 40 == 0) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11886_, SoundSource.HOSTILE, 0.6F, 0.4F);
		}
	}

	private void tickTornado(ServerLevel level) {
		// Chases the entity named by targetId while it is a living entity that passes m_6084_, and
		// otherwise falls back to the owner's m_5448_, which may be null.
		LivingEntity target = targetId != null && level.m_8791_(targetId) instanceof LivingEntity tracked
				&& tracked.m_6084_() ? tracked : owner.m_5448_();
		// The tornado stands still while it holds anyone, so victims spiral around a fixed centre.
		if (target != null && throwing.isEmpty()) {
			Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
			// It stops within 0.3 blocks of the target and moves 0.075 a tick toward it. Its
			// height closes 30% of the gap to the ground at each step, or stays the same when
			// ground returns null.
			if (to.m_82553_() > 0.3) {
				Vec3 step = to.m_82541_().m_82490_(0.075);
				Double ground = SandTridentEntity.ground(level, m_20185_() + step.f_82479_, m_20189_() + step.f_82481_,
						m_20186_());
				m_6034_(m_20185_() + step.f_82479_,
						ground != null ? Mth.m_14139_(0.3, m_20186_(), ground) : m_20186_(),
						m_20189_() + step.f_82481_);
			}
		}
		// Counts each release down. An entry reaching 0 is dropped, so the foe can be caught
		// again.
		spared.replaceAll((id, ticks) -> ticks - 1);
		spared.values().removeIf(ticks -> ticks <= 0);
		// The grip is 3.6 blocks wide, from 1 below the tornado to 4 above it.
		AABB grip = new AABB(m_20185_() - 1.8, m_20186_() - 1.0, m_20189_() - 1.8, m_20185_() + 1.8, m_20186_() + 4.0,
				m_20189_() + 1.8);
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, grip, owner::isFoe)) {
			// A foe is caught only once per throw and not while spared. The catch deals 0.3 times
			// the owner's Attributes.f_22281_ value a single time.
			if (!throwing.containsKey(victim.m_20148_()) && !spared.containsKey(victim.m_20148_())) {
				throwing.put(victim.m_20148_(), 0);
				victim.m_6469_(owner.blowSource(), (float) owner.m_21133_(Attributes.f_22281_) * 0.3F);
				level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11886_, SoundSource.HOSTILE, 1.6F, 1.2F);
			}
		}
		Iterator<Map.Entry<UUID, Integer>> it = throwing.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, Integer> entry = it.next();
			int thrownTicks = entry.getValue();
			Entity entity = level.m_8791_(entry.getKey());
			// Holding goes on while the id still resolves to a living entity that passes m_6084_
			// and fewer than THROW_TICKS have passed.
			if (entity instanceof LivingEntity victim && victim.m_6084_() && thrownTicks < THROW_TICKS) {
				double angle = thrownTicks * 0.7;
				// The victim turns 0.7 radians a tick on a 1.1-block circle. It rises over
				// WHIRL_LIFE ticks to 7 blocks: after 9 ticks it is 3.5 blocks up, plus the 0.5
				// base.
				double height = 7.0 * Math.min(1.0, thrownTicks / (double) WHIRL_LIFE);
				Vec3 hold = new Vec3(m_20185_() + Math.cos(angle) * 1.1, m_20186_() + 0.5 + height,
						m_20189_() + Math.sin(angle) * 1.1);
				// Velocity is set to 55% of the gap to the hold point, so the victim is steered
				// rather than teleported.
				victim.m_20256_(hold.m_82546_(victim.m_20182_()).m_82490_(0.55));
				victim.f_19864_ = true;
				victim.f_19789_ = Math.max(0.0F, victim.f_19789_ - 1.0F);
				entry.setValue(thrownTicks + 1);
			} else {
				// tornadoThrew is called only for victims that are still alive. Every released id,
				// even a vanished one, is spared for 90 ticks.
				if (entity instanceof LivingEntity living && living.m_6084_()) {
					owner.tornadoThrew(living);
				}
				spared.put(entry.getKey(), 90);
				it.remove();
			}
		}
		if (f_19797_ % 3 == 0) {
			BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123814_,
					Blocks.f_49992_.m_49966_());
			level.m_8767_(sand, m_20185_(), m_20186_() + 0.3, m_20189_(), 4, 1.5, 0.2, 1.5, 0.0);
			level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(), 2, 1.2, 0.1, 1.2, 0.02);
		}
		if (f_19797_ % 30 == 0) {
			level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11886_, SoundSource.HOSTILE, 0.8F, 0.6F);
		}
	}

	/**
	 * True only while the entity is being lifted, not while it is spared.
	 */
	public boolean isThrowing(Entity entity) {
		return throwing.containsKey(entity.m_20148_());
	}

	@Override
	protected void m_8097_() {
		f_19804_.m_135372_(DATA_STYLE, WHIRL);
		f_19804_.m_135372_(DATA_RADIUS, 1.0F);
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6783_(double distance) {
		// Compares the argument with 160 squared, which is 25600.
		return distance < 160.0 * 160.0;
	}
}
