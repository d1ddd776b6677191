/*
 * A fire entity with two styles kept in synced data. A PATCH shows flames and, unless harmless,
 * hurts foes within its radius on every tenth update. A BLAST shows a burst of flame for its first
 * six updates only. patch and blast both go through spawn, which places the fire with a random
 * yaw, records the owner, and writes style, radius and life before adding it to the level. Each
 * update ends the fire once f_19797_ passes its life, or when the owner is absent or fails its
 * check. The damage source, the damage amount and the foe test come from the owner and the config.
 */
package com.elneren.wukong.boss.guangzhi;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Guangzhi's fire: either a lingering patch of burning ground ({@link #PATCH})
 * or a short burst of flame ({@link #BLAST}). It goes out when its life runs
 * out or its owner is gone.
 */
public class GuangzhiFireEntity extends Entity {
    public static final int PATCH = 0;
    public static final int BLAST = 1;

    /**
     * Style, radius and life live in synced entity data rather than plain fields, so m_8097_
     * registers defaults and spawn overwrites them.
     */
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(GuangzhiFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(GuangzhiFireEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(GuangzhiFireEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private GuangzhiEntity owner;
    private UUID ownerId;
    private boolean harmless;
    /**
     * Victims hurt in the current pulse. It is cleared before each pulse, so a foe standing in the
     * fire is hurt once per pulse.
     */
    private final Set<UUID> burnt = new HashSet<>();

    public GuangzhiFireEntity(EntityType<? extends GuangzhiFireEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Lingering fire on the ground. A {@code harmless} patch only shows its
     * flames and never burns anyone.
     */
    public static GuangzhiFireEntity patch(ServerLevel level, GuangzhiEntity owner,
                                           Vec3 at, float radius, int life, boolean harmless) {
        GuangzhiFireEntity fire = spawn(level, owner, PATCH, at, radius, life);
        // harmless is set after spawn has already added the fire to the level, and before its next
        // update.
        fire.harmless = harmless;
        return fire;
    }

    /** A short burst of flame; always harmless. */
    public static GuangzhiFireEntity blast(ServerLevel level, GuangzhiEntity owner, Vec3 at, float radius) {
        // A blast lives 16 updates but shows flames only while f_19797_ is under 6.
        GuangzhiFireEntity fire = spawn(level, owner, BLAST, at, radius, 16);
        fire.harmless = true;
        return fire;
    }

    private static GuangzhiFireEntity spawn(ServerLevel level, GuangzhiEntity owner, int style,
                                            Vec3 at, float radius, int life) {
        GuangzhiFireEntity fire = new GuangzhiFireEntity(GuangzhiRegistry.FIRE.get(), level);
        fire.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        fire.owner = owner;
        fire.ownerId = owner.m_20148_();
        fire.f_19804_.m_135381_(DATA_STYLE, style);
        fire.f_19804_.m_135381_(DATA_RADIUS, radius);
        fire.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(fire);
        return fire;
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until spawn writes the real values: a patch of radius 1 lasting 40.
        this.f_19804_.m_135372_(DATA_STYLE, PATCH);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 40);
    }

    public int getStyle() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int getLife() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    public boolean ownedBy(GuangzhiEntity boss) {
        // Compares stored UUIDs, so any reference to the same boss matches. A fire not made
        // through spawn has a null ownerId and always returns false.
        return boss.m_20148_().equals(ownerId);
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
    public boolean m_6783_(double distance) {
        return distance < 96 * 96;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The lifetime is whatever spawn wrote into synced data, for example 16 for every blast.
        if (owner == null || !owner.m_6084_() || f_19797_ > getLife()) {
            m_146870_();
            return;
        }
        float radius = getRadius();
        if (getStyle() == BLAST) {
            // Flames only during the first few ticks.
            if (f_19797_ < 6) {
                level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                        10, radius * 0.4, 0.5, radius * 0.4, 0.08);
            }
            return;
        }
        if (f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    1, radius * 0.5, 0.1, radius * 0.5, 0.01);
        }
        if (f_19797_ % 8 == 0) {
            level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.6, m_20189_(),
                    1, radius * 0.4, 0.2, radius * 0.4, 0.01);
        }
        // Pulses fall when f_19797_ is a multiple of ten, and only for patches not marked
        // harmless.
        if (!harmless && f_19797_ % 10 == 0) {
            burnt.clear();
            burn(level, radius);
        }
    }

    /** Hurts each foe within the radius once and sets it alight when the hit lands. */
    private void burn(ServerLevel level, float radius) {
        // The box spans 0.5 below to 1.2 above the fire. It is grown by a further 0.5 on all sides
        // for the candidate query.
        AABB box = new AABB(
                m_20185_() - radius, m_20186_() - 0.5, m_20189_() - radius,
                m_20185_() + radius, m_20186_() + 1.2, m_20189_() + radius);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, box.m_82400_(0.5), owner::isFoe)) {
            // This is a horizontal reach test: the victim's own Y is used, so only XZ distance
            // counts, and half the victim's width is added. For example, radius 2 and width 0.6
            // give reach 2.3, compared squared against 5.29.
            double reach = radius + victim.m_20205_() * 0.5;
            if (victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()) > reach * reach) {
                continue;
            }
            // add returns false for a UUID already hit in this pulse, which skips duplicates.
            if (!burnt.add(victim.m_20148_())) {
                continue;
            }
            // m_20254_(3) is called only when m_6469_ reports that the damage landed.
            if (victim.m_6469_(owner.blowSource(), GuangzhiConfig.fireDamage())) {
                victim.m_20254_(3);
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
