package com.elneren.wukong.boss.zhubajie;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The tar pit of Zhu Bajie's second fight: a pool of up to {@link #RADIUS} blocks around where it was spread,
 * shown with particles only. If enabled in the config, it slows his foes standing in it. It grows out over
 * {@link #SPREAD_TICKS} ticks ({@link #spread} eases from 0 to 1) and can recede again the same way before it goes.
 */
public class ZhuBajieMudEntity extends Entity {
    /**
     * Full radius; radius() scales it by spread().
     */
    public static final double RADIUS = 16.0;
    public static final int SPREAD_TICKS = 40;
    /**
     * The owner's numeric id, synced, with -1 until spread() sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(ZhuBajieMudEntity.class, EntityDataSerializers.f_135028_);
    /** 0 = fully out, >0 = spreading out since this world tick, <0 = receding since |this| */
    private static final EntityDataAccessor<Integer> DATA_BORN =
            SynchedEntityData.m_135353_(ZhuBajieMudEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private UUID ownerId;
    private int ownerless;

    public ZhuBajieMudEntity(EntityType<? extends ZhuBajieMudEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    @Nullable
    public static ZhuBajieMudEntity spread(ServerLevel level, ZhuBajieEntity owner, Vec3 center, boolean spread) {
        ZhuBajieMudEntity mud = ZhuBajieRegistry.MUD.get().m_20615_(level);
        if (mud == null) {
            return null;
        }
        mud.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0, 0);
        mud.ownerId = owner.m_20148_();
        mud.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        // Stores the world time cast to int. At world time 0 the value reads as fully out, so the
        // pit starts full size.
        mud.f_19804_.m_135381_(DATA_BORN, spread ? (int) level.m_46467_() : 0);
        level.m_7967_(mud);
        return mud;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_BORN, 0);
    }

    /** Whether {@code e} is the boss that spread this pit. */
    public boolean ownedBy(Entity e) {
        return e.m_20148_().equals(ownerId);
    }

    /** Spread-out factor of the surface [0,1]; eases up while spreading, down while receding. */
    public float spread(float partialTick) {
        int born = this.f_19804_.m_135370_(DATA_BORN);
        if (born == 0) {
            return 1.0F;
        }
        if (born < 0) {
            // While receding, born holds minus the start time, so this is now minus start.
            // Example: start 1000 and now 1020 give f = 0.5 and a spread of 0.75.
            float age = this.m_9236_().m_46467_() + born + partialTick;
            float f = Mth.m_14036_(age / SPREAD_TICKS, 0.0F, 1.0F);
            return 1.0F - f * f;
        }
        float age = this.m_9236_().m_46467_() - born + partialTick;
        float f = Mth.m_14036_(age / SPREAD_TICKS, 0.0F, 1.0F);
        // Ease-out while spreading: at age 20, f = 0.5 gives 0.75; at age 40 it is full.
        return 1.0F - (1.0F - f) * (1.0F - f);
    }

    /** Animate the receding of the pit from now on. */
    public void recede() {
        // Starts receding only once; a second call keeps the first start. A pit caught mid-spread
        // jumps to full size, then shrinks. Math.max(1, ...) keeps the stored value negative even
        // at world time 0.
        if (this.f_19804_.m_135370_(DATA_BORN) >= 0) {
            this.f_19804_.m_135381_(DATA_BORN, -(int) Math.max(1L, this.m_9236_().m_46467_()));
        }
    }

    /** Is this pit in the middle of receding. */
    public boolean receding() {
        return this.f_19804_.m_135370_(DATA_BORN) < 0;
    }

    /** Current radius of the pit ({@link #spread} times the full radius). */
    public double radius(float partialTick) {
        return RADIUS * spread(partialTick);
    }

    /** Is this horizontal position (with a small height tolerance) inside the pit. */
    public boolean covers(Vec3 at) {
        // Uses partialTick 0. Compares the squared horizontal distance with r², and allows 2.5
        // blocks above or below.
        double r = radius(0);
        return Math.abs(at.f_82480_ - this.m_20186_()) < 2.5 && at.m_82531_(this.m_20185_(), at.f_82480_, this.m_20189_()) < r * r;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = this.m_9236_();
        if (level instanceof ServerLevel sl) {
            ZhuBajieEntity owner = ownerId != null && sl.m_8791_(ownerId) instanceof ZhuBajieEntity b
                    && b.m_6084_() ? b : null;
            // Without a living owner for more than 20 ticks, the pit goes.
            if (owner == null) {
                // The count resets whenever the owner is seen, so the pit goes on the 21st tick in
                // a row without one.
                if (++ownerless > 20) {
                    this.m_146870_();
                }
                return;
            }
            ownerless = 0;
            // A receding pit is removed SPREAD_TICKS after recede() was called.
            if (receding() && spread(0) <= 0.0F) {
                this.m_146870_();
                return;
            }
            // Runs every 5 ticks with a 12-tick effect at amplifier 1. A foe standing in the pit
            // never runs out, and one who leaves keeps it at most 12 more ticks.
            if (this.f_19797_ % 5 == 0 && ZhuBajieConfig.mudSlows()) {
                double r = radius(0);
                for (LivingEntity foe : sl.m_6443_(LivingEntity.class,
                        new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r, 3, r), owner::isFoe)) {
                    if (covers(foe.m_20182_())) {
                        // Short, so it ends soon after leaving the mud.
                        foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 12, 1, true, false, true), owner);
                    }
                }
            }
            if (this.f_19797_ % 7 == 0) {
                // The square root gives an even spread over the pit's area.
                double r = radius(0) * Math.sqrt(this.f_19796_.m_188500_());
                double a = this.f_19796_.m_188500_() * 6.2831854820251465;
                sl.m_8767_(ParticleTypes.f_123762_, this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.15,
                        this.m_20189_() + Math.sin(a) * r, 1, 0.1, 0.0, 0.1, 0.0);
            }
        } else if (this.f_19796_.m_188503_(3) == 0) {
            double r = radius(0) * Math.sqrt(this.f_19796_.m_188500_());
            double a = this.f_19796_.m_188500_() * 6.2831854820251465;
            this.m_9236_().m_7106_(ZhuBajieEntity.TAR_SHEEN,
                    this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.1, this.m_20189_() + Math.sin(a) * r,
                    0, 0.02, 0);
        }
    }

    @Override
    public AABB m_6921_() {
        // Uses the full RADIUS whatever the current spread.
        return this.m_20191_().m_82377_(RADIUS + 1.0, 2.0, RADIUS + 1.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 25600.0;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
