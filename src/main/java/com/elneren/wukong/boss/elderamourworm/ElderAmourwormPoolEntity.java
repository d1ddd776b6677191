/*
 * Keeps a poison pool tied to one worm. spread either merges a new splash into a nearby live pool
 * of the same worm or spawns a fresh one. Each server tick then checks the owner and the end tick,
 * drops pus particles and poisons foes standing inside. Radius and end tick are synced data, so
 * both sides read the same size, and amount scales that size by age for the growing and drying
 * phases. The owner is cached as a reference and looked up again by UUID once the cached one is
 * removed.
 */
package com.elneren.wukong.boss.elderamourworm;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A pool left on the ground by the worm. It poisons the worm's foes standing in it
 * until it dries up or the worm is gone.
 */
public class ElderAmourwormPoolEntity extends Entity
{

    /**
     * Radius in blocks before amount scaling; each merge in spread widens it, up to 3.2.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(ElderAmourwormPoolEntity.class, EntityDataSerializers.f_135029_);
    /**
     * The tick count at which the pool ends, compared directly with the entity's own tick counter
     * rather than counted down.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(ElderAmourwormPoolEntity.class, EntityDataSerializers.f_135028_);

    /** Share of the worm's attack damage dealt by the pool. */
    public static final float STRENGTH = 0.12f;

    /** Ticks over which the pool dries up at the end of its life. */
    public static final int DRY_TICKS = 30;

    /**
     * Cached owner, refilled from ownerId by owner() when null or removed.
     */
    @Nullable
    private ElderAmourwormEntity owner;
    /**
     * UUID of the owning worm; ownedBy compares against it, and only spread sets it.
     */
    @Nullable
    private UUID ownerId;

    public ElderAmourwormPoolEntity(EntityType<? extends ElderAmourwormPoolEntity> type, Level level)
    {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Refreshes and widens a nearby pool of the same worm, or starts a new pool here if
     * there isn't one already.
     */
    public static ElderAmourwormPoolEntity spread(ServerLevel level, ElderAmourwormEntity worm, Vec3 at, float radius, int life)
    {
        // Looks for a live pool of this worm inside a box around the splash point, grown by radius
        // + 2 sideways and 1 up and down; the first one close enough is reused.
        for (ElderAmourwormPoolEntity pool : level.m_6443_(ElderAmourwormPoolEntity.class,
            new AABB(at, at).m_82377_(radius + 2.0, 1.0, radius + 2.0),
            pool -> pool.ownedBy(worm) && pool.m_6084_()))
        {
            // Merge distance is 75% of the larger radius: a pool of 2.0 and a splash of 1.5 give
            // 1.5. Centres up to 1.5 blocks apart horizontally, measured at the pool's own height,
            // and within 0.6 vertically, merge.
            double reach = Math.max(pool.radius(), radius) * 0.75;
            if (pool.m_20275_(at.f_82479_, pool.m_20186_(), at.f_82481_) < reach * reach && Math.abs(pool.m_20186_() - at.f_82480_) < 0.6)
            {
                // Extends the end to now plus the new life unless the old end is later: a pool at
                // tick 150 with end 200 and life 100 gets end 250.
                pool.f_19804_.m_135381_(DATA_LIFE, Math.max(pool.life(), pool.f_19797_ + life));
                // Each merge adds 0.15 to the larger radius, with 3.2 as the ceiling.
                pool.f_19804_.m_135381_(DATA_RADIUS, Math.min(3.2f, Math.max(pool.radius(), radius) + 0.15f));
                return pool;
            }
        }
        // Reached when no pool is close enough; POOL.get() needs the registry to have run.
        ElderAmourwormPoolEntity pool = new ElderAmourwormPoolEntity(ElderAmourwormRegistry.POOL.get(), level);
        // Placed 0.01 above the given point, with a random yaw between 0 and 360.
        pool.m_7678_(at.f_82479_, at.f_82480_ + 0.01, at.f_82481_, level.f_46441_.m_188501_() * 360, 0);
        pool.owner = worm;
        pool.ownerId = worm.m_20148_();
        // Overrides the defaults of 1.5 and 200 set up for the synced data.
        pool.f_19804_.m_135381_(DATA_RADIUS, radius);
        pool.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(pool);
        return pool;
    }

    @Override
    protected void m_8097_()
    {
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5f);
        this.f_19804_.m_135372_(DATA_LIFE, 200);
    }

    public float radius()
    {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life()
    {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    public boolean ownedBy(ElderAmourwormEntity worm)
    {
        // False whenever ownerId is null, since the worm's UUID never equals null.
        return worm.m_20148_().equals(this.ownerId);
    }

    /**
     * How much of the pool is there, 0–1. Scales up over the first few ticks and back down
     * over the last {@link #DRY_TICKS}.
     */
    public float amount(float partialTick)
    {
        // Grows linearly over 6 ticks and shrinks over the last DRY_TICKS before the end tick.
        // With life 200, age 3 gives 0.5 × 1 = 0.5, and age 185 gives 1 × (200 − 185) / 30 = 0.5.
        float age = this.f_19797_ + partialTick;
        float spread = Mth.m_14036_(age / 6f, 0.0f, 1.0f);
        float dry = Mth.m_14036_((this.life() - age) / DRY_TICKS, 0.0f, 1.0f);
        return spread * dry;
    }

    @Nullable
    private ElderAmourwormEntity owner()
    {
        // A cached worm is reused until it is marked removed; after that the UUID is resolved
        // through the server level and cached again. On a client level only an already cached
        // reference can be returned.
        if (this.owner != null && !this.owner.m_213877_())
        {
            return this.owner;
        }
        if (this.ownerId != null && this.m_9236_() instanceof ServerLevel level
            && level.m_8791_(this.ownerId) instanceof ElderAmourwormEntity worm)
        {
            this.owner = worm;
            return worm;
        }
        return null;
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // Everything below runs on the server only.
        if (!(this.m_9236_() instanceof ServerLevel level))
        {
            return;
        }
        ElderAmourwormEntity worm = this.owner();
        // Removes the pool when its worm is missing or dead or its tick counter passes the end
        // tick.
        if (worm == null || !worm.m_6084_() || this.f_19797_ > this.life())
        {
            this.m_146870_();
            return;
        }
        // Effective radius follows amount, so a 1.5 pool is 0.75 wide at age 3 and shrinks to 0 at
        // the end.
        float radius = this.radius() * this.amount(0);
        if (this.f_19797_ % 7 == 0)
        {
            // Every 7 ticks one pus particle appears at a random point within 80% of the radius.
            // Taking the square root of the random value spreads the points evenly over the disc.
            double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
            double r = Math.sqrt(this.f_19796_.m_188500_()) * radius * 0.8;
            level.m_8767_(ElderAmourwormGlobEntity.PUS,
                this.m_20185_() + Math.cos(angle) * r, this.m_20186_() + 0.1, this.m_20189_() + Math.sin(angle) * r,
                1, 0.05, 0.05, 0.05, 0.0);
        }
        // Foes are checked only every 10 ticks, and not while the radius is 0.3 or less. That
        // includes tick 0, where amount is 0.
        if (this.f_19797_ % 10 != 0 || radius <= 0.3f)
        {
            return;
        }
        // Only checks on multiples of 20 carry damage; the checks in between call poison with 0.
        // Damage is 12% of the worm's attack attribute, so 20 attack gives 2.4.
        boolean hurtNow = this.f_19797_ % 20 == 0;
        float damage = (float)worm.m_21133_(Attributes.f_22281_) * STRENGTH;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(radius, 1.0, radius), worm::isFoe))
        {
            // A victim counts if its centre is within the radius plus 30% of its width
            // horizontally: radius 1.5 and width 0.6 give 1.68.
            double reach = radius + victim.m_20205_() * 0.3;
            if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) > reach * reach)
            {
                continue;
            }
            // Its feet must also lie between 0.8 below and 1.0 above the pool's level.
            if (victim.m_20186_() < this.m_20186_() + 1.0 && victim.m_20186_() > this.m_20186_() - 0.8)
            {
                ElderAmourwormGlobEntity.poison(worm, victim, hurtNow ? damage : 0.0f, 0);
            }
        }
    }

    /**
     * Neither tag hook stores anything, so ownerId is not saved. A loaded pool finds no owner and
     * removes itself on its first server tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag)
    {
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
    }

    @Override
    public boolean m_142391_()
    {
        return false;
    }

    @Override
    public boolean m_6087_()
    {
        return false;
    }

    @Override
    public boolean m_6094_()
    {
        return false;
    }

    /**
     * Compared with 96 squared, so the pool is drawn up to 96 blocks away.
     */
    @Override
    public boolean m_6783_(double distance)
    {
        return distance < 96 * 96;
    }
}
