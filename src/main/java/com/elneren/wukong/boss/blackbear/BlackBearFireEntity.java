package com.elneren.wukong.boss.blackbear;

import java.util.HashSet;
import java.util.Set;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Black Bear Guai's fire attacks</b>, both server-tick owned.
 *
 * <p><b>Pillars</b> ({@link #PILLAR}): after a charge delay marked by embers on the ground ring,
 * the column erupts up to 4.8 blocks, hangs, and collapses. It burns and launches foes while it
 * stands high, each victim at most once.</p>
 *
 * <p><b>Burning patches</b> ({@link #PATCH}): ground circles that smoke, flicker and burn foes
 * standing in them every half second until their life runs out.</p>
 */
public class BlackBearFireEntity extends Entity {

    public static final int PILLAR = 0;
    public static final int PATCH = 1;
    /** Ticks the rise→hang→collapse swing takes of a pillar's life. */
    public static final int ERUPT_TICKS = 16;
    /** Peak pillar height (blocks). */
    public static final float PILLAR_HEIGHT = 4.8f;

    /**
     * Style, radius, delay and life are synced data, so both sides read the same values from
     * columnHeight and the getters.
     */
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(BlackBearFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(BlackBearFireEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(BlackBearFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(BlackBearFireEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private BlackBearGuaiEntity owner;
    private UUID ownerId;

    /** Per-victim tracker: a standing mob burns once for the whole eruption, not every tick. */
    private final Set<UUID> burnt = new HashSet<>();

    public BlackBearFireEntity(EntityType<? extends BlackBearFireEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static BlackBearFireEntity pillar(ServerLevel level, BlackBearGuaiEntity owner,
                                             Vec3 at, float radius, int chargeTicks) {
        // Life spans the charge, the eruption, and 6 spare ticks. For example, a charge of 20
        // gives a life of 42, so the fire is discarded at age 43 (23 ticks after eruption).
        // columnHeight has already reached 0 at 19 ticks after eruption.
        return spawn(level, owner, PILLAR, at, radius, chargeTicks, chargeTicks + ERUPT_TICKS + 6);
    }

    public static BlackBearFireEntity patch(ServerLevel level, BlackBearGuaiEntity owner,
                                            Vec3 at, float radius, int lifeTicks) {
        return spawn(level, owner, PATCH, at, radius, 0, lifeTicks);
    }

    private static BlackBearFireEntity spawn(ServerLevel level, BlackBearGuaiEntity owner, int style,
                                             Vec3 at, float radius, int delay, int life) {
        BlackBearFireEntity fire = new BlackBearFireEntity(BlackBearRegistry.FIRE.get(), level);
        fire.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        fire.owner = owner;
        fire.ownerId = owner.m_20148_();
        fire.f_19804_.m_135381_(DATA_STYLE, style);
        fire.f_19804_.m_135381_(DATA_RADIUS, radius);
        // A negative charge is clamped, so the pillar erupts on its first tick.
        fire.f_19804_.m_135381_(DATA_DELAY, Math.max(0, delay));
        fire.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(fire);
        return fire;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_STYLE, PILLAR);
        f_19804_.m_135372_(DATA_RADIUS, 1.5f);
        f_19804_.m_135372_(DATA_DELAY, 0);
        f_19804_.m_135372_(DATA_LIFE, 40);
    }

    public int getStyle() {
        return f_19804_.m_135370_(DATA_STYLE);
    }

    public float getRadius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    public int getDelay() {
        return f_19804_.m_135370_(DATA_DELAY);
    }

    public int getLife() {
        return f_19804_.m_135370_(DATA_LIFE);
    }

    public boolean ownedBy(BlackBearGuaiEntity bear) {
        return bear.m_20148_().equals(ownerId);
    }

    /**
     * The column's current height as a fraction 0..1 of its peak: 0 before the delay, a fast
     * rise, a hang, then a collapse.
     */
    public float columnHeight(float age) {
        // Age is a float, so it can fall between ticks. Worked values with delay 10: age 12 gives
        // 0.5 (rising), ages 14 to 21 give 1, age 25 gives 0.5, and age 29 or later gives 0.
        float since = age - getDelay();
        if (since < 0f) return 0f;
        if (since < 4f) return since / 4f;
        if (since < 11f) return 1f;
        return Mth.m_14036_((19f - since) / 8f, 0f, 1f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below is server-only; the client just runs the base tick.
        if (!(m_9236_() instanceof ServerLevel server)) return;
        // The owner is set only in spawn, and nothing is read back from the tag. A fire rebuilt
        // from a save therefore has no owner and is removed on its first server tick. This check
        // also guarantees that owner is non-null inside burn.
        if (owner == null || !owner.m_6084_() || f_19797_ > getLife()) {
            m_146870_();
            return;
        }
        float radius = getRadius();
        if (getStyle() == PILLAR) {
            int since = f_19797_ - getDelay();
            if (since < 0) {
                // Charging: embers flicker on the ring.
                if (f_19797_ % 2 == 0) {
                    // Picks a random point on the ring of the current radius.
                    double angle = f_19796_.m_188500_() * (float) (Math.PI * 2);
                    server.m_8767_(ParticleTypes.f_175834_,
                            m_20185_() + Math.cos(angle) * radius, m_20186_() + 0.1, m_20189_() + Math.sin(angle) * radius,
                            1, 0.05, 0.02, 0.05, 0.01);
                }
                return;
            }
            // The age rises by one per tick, so this burst plays on exactly one tick.
            if (since == 0) {
                // The eruption: sounds and a burst at the base.
                server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11874_,
                        SoundSource.HOSTILE, 1.6f, 0.6f + f_19796_.m_188501_() * 0.2f);
                server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11705_,
                        SoundSource.HOSTILE, 1.2f, 0.5f);
                server.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                        2, radius * 0.4, 0.2, radius * 0.4, 0.0);
            }
            // Burning covers the first 12 ticks after eruption, while columnHeight is still 1. It
            // stops as the collapse begins.
            if (since < 12) {
                // While it stands high: flames up the column, and it burns.
                server.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.5 + f_19796_.m_188500_() * 3.0, m_20189_(),
                        5, radius * 0.35, 0.6, radius * 0.35, 0.06);
                if (since % 3 == 0) {
                    server.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + PILLAR_HEIGHT, m_20189_(),
                            2, 0.4, 0.3, 0.4, 0.02);
                }
                // Pillars never clear the set, so each victim is hit at most once per pillar, even
                // if the hit was blocked.
                burn(server, radius, PILLAR_HEIGHT, BlackBearConfig.fireDamage(), 5, 0.55, true);
            }
        } else {
            // Burning patch: smoke and slow flame, rearming the burn every half second.
            if (f_19797_ % 4 == 0) {
                server.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                        1, radius * 0.5, 0.1, radius * 0.5, 0.01);
            }
            if (f_19797_ % 9 == 0) {
                server.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.6, m_20189_(),
                        1, radius * 0.4, 0.2, radius * 0.4, 0.01);
            }
            if (f_19797_ % 10 == 0) {
                // Clearing every 10 ticks lets a standing victim be hit again each half second, at
                // half the pillar damage.
                burnt.clear();
                burn(server, radius, 1.0, BlackBearConfig.fireDamage() * 0.5f, 3, 0.0, false);
            }
        }
    }

    /** Burn + launch every living foe inside the column of the given height. */
    private void burn(ServerLevel server, float radius, double height, float damage,
                      int fireSeconds, double lift, boolean once) {
        AABB volume = new AABB(m_20185_() - radius, m_20186_() - 0.5, m_20189_() - radius,
                m_20185_() + radius, m_20186_() + height, m_20189_() + radius);
        // Inflating the box by 0.5 catches mobs whose edges only touch it. Only the owner's foes
        // are returned.
        for (LivingEntity mob : server.m_6443_(LivingEntity.class, volume.m_82400_(0.5), owner::isFoe)) {
            // Horizontal test against the column (the AABB is a box; the fire is a pillar).
            double horizontal = radius + mob.m_20205_() * 0.5;
            // The mob's own Y is used so that only horizontal distance counts. Example: radius 1.5
            // and a mob width of 0.6 give a reach of 1.8, compared squared against 3.24.
            if (mob.m_20275_(m_20185_(), mob.m_20186_(), m_20189_()) > horizontal * horizontal) continue;
            // add returns false for a victim already hit, which skips it.
            if (!burnt.add(mob.m_20148_())) continue;
            // Fire and lift apply only when the damage lands.
            if (mob.m_6469_(owner.blowSource(), damage)) {
                mob.m_20254_(fireSeconds);
                if (lift > 0) {
                    mob.m_20256_(mob.m_20184_().m_82520_(0, lift, 0));
                    mob.f_19864_ = true;
                }
            } else if (!once) {
                // Blocked / i-framed: let the next patch tick try again.
                burnt.remove(mob.m_20148_());
            }
        }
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
        // The distance arrives squared, so this is a 96-block limit.
        return distance < 96.0 * 96.0;
    }

    /**
     * Nothing is saved or loaded; a reloaded fire is removed through the owner check.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
