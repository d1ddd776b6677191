package com.elneren.wukong.boss.goreeyedaoist;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A patch of the Gore-Eye Daoist's blood on the ground: it scalds foes standing in it, and he can
 * drain it back into himself or make it burst. It grows to full size over five ticks, lives for
 * {@value #LIFE} ticks and shrinks away at the end.
 * <p>
 * The shown radius is derived from synced state on both server and client, so the damage ring and
 * the visible blood match.
 */
public class GoreEyeDaoistPoolEntity extends Entity {
    public static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.55f, 0.02f, 0.04f), 1.2f);

    /** An orange ember speck. */
    public static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(1.0f, 0.35f, 0.08f), 0.7f);

    public static final int LYING = 0;
    public static final int DRAINING = 1;

    public static final int LIFE = 200;

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(GoreEyeDaoistPoolEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(GoreEyeDaoistPoolEntity.class, EntityDataSerializers.f_135028_);
    /**
     * An entity id, because the client has no owner reference. -1 means none.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(GoreEyeDaoistPoolEntity.class, EntityDataSerializers.f_135028_);
    /** How long the current draw takes — synced so the client shrinks the pool over the same span. */
    private static final EntityDataAccessor<Integer> DATA_DRAIN_TICKS =
            SynchedEntityData.m_135353_(GoreEyeDaoistPoolEntity.class, EntityDataSerializers.f_135028_);

    @Nullable private GoreEyeDaoistEntity owner;
    /**
     * Counts down only while the pool is lying. A draining pool does not age out.
     */
    private int life = LIFE;
    private int drained;
    /** Client-side: the tick the draining state arrived. */
    private int drainStart = -1;

    public GoreEyeDaoistPoolEntity(EntityType<? extends GoreEyeDaoistPoolEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Spills a pool of {@code radius} on the ground at {@code at}; null if there is no ground there. */
    @Nullable
    public static GoreEyeDaoistPoolEntity spill(ServerLevel level, GoreEyeDaoistEntity owner, Vec3 at, float radius) {
        // A spot with no ground gives no pool, and the caller gets null.
        Vec3 ground = owner.groundAt(at);
        if (ground == null) return null;

        GoreEyeDaoistPoolEntity pool = GoreEyeDaoistRegistry.POOL.get().m_20615_(level);
        if (pool == null) return null;
        pool.owner = owner;
        pool.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        pool.f_19804_.m_135381_(DATA_RADIUS, radius);
        pool.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, owner.m_217043_().m_188501_() * 360, 0.0F);
        level.m_7967_(pool);
        owner.addPool(pool);

        level.m_8767_(BLOOD, ground.f_82479_, ground.f_82480_ + 0.2, ground.f_82481_, 14, radius * 0.4, 0.1, radius * 0.4, 0.0);
        return pool;
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int state() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    /** Whether this pool belongs to {@code boss}. */
    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    /** The radius to draw, derived from synced state the same way on server and client. */
    public float shownRadius(float partialTick) {
        float age = this.f_19797_ + partialTick;
        // Starts at 15% of the radius and reaches full size at tick 5. For example, a 1.7 pool is
        // 0.255 at spawn.
        float r = radius() * Mth.m_14036_(age / 5.0f, 0.15f, 1.0f);   // it fans out when it settles
        if (state() == DRAINING) {
            int ticks = Math.max(1, this.f_19804_.m_135370_(DATA_DRAIN_TICKS));
            // The client counts from the tick the draining state arrived; the server from its own counter.
            float since = this.m_9236_().f_46443_
                    ? (this.drainStart < 0 ? 0.0f : (this.f_19797_ - this.drainStart) + partialTick)
                    : this.drained;
            r *= Mth.m_14036_(1.0f - since / ticks, 0.0f, 1.0f);
        } else if (!this.m_9236_().f_46443_) {
            // Full size until life drops below 20, then linear: at life 10 it shows half the
            // radius.
            r *= Mth.m_14036_(this.life / 20.0f, 0.0f, 1.0f);         // thins to nothing at the end
        } else {
            r *= Mth.m_14036_((LIFE - age) / 20.0f, 0.0f, 1.0f);      // the client fades on its own clock, matching
        }
        return r;
    }

    /** Starts drawing the pool back to its owner over {@code ticks} ticks. */
    public void drain(int ticks) {
        // Repeat calls while draining do not restart or lengthen the draw.
        if (state() != DRAINING) {
            // The duration is set before the state, so the pool never reads as DRAINING while
            // still holding the default 40.
            this.f_19804_.m_135381_(DATA_DRAIN_TICKS, Math.max(1, ticks));
            this.f_19804_.m_135381_(DATA_STATE, DRAINING);
            this.drained = 0;
        }
    }

    /** Bursts the pool through its owner's {@code poolBurst} and removes it. */
    public void burst() {
        // The owner effect and sound need the server and an owner. The pool is removed in every
        // case.
        if (this.m_9236_() instanceof ServerLevel level && this.owner != null) {
            float r = radius();
            this.owner.poolBurst(level, this.m_20182_(), r + 0.8);
            this.m_5496_(SoundEvents.f_11964_, 1.2f, 0.6f);
        }
        this.m_146870_();
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Marks where the client's shrink count starts.
        if (DATA_STATE.equals(key) && state() == DRAINING) this.drainStart = this.f_19797_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // This check comes before the owner check because owner is only set on the server.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            clientTick();
            return;
        }
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        if (state() == DRAINING) {
            // Draining: no scalding, and the owner absorbs it when the draw is done.
            if (++this.drained >= this.f_19804_.m_135370_(DATA_DRAIN_TICKS)) {
                this.owner.absorb(this);
                this.m_146870_();
            }
            return;
        }

        if (--this.life <= 0) {
            this.m_146870_();
            return;
        }

        // Scalds whatever stands in it every half second.
        if (this.f_19797_ > 3 && this.f_19797_ % 10 == 0) {
            scald(level);
        }
    }

    private void scald(ServerLevel level) {
        // Uses the shown radius, so the damage ring grows, fades and shrinks with the visible
        // blood. Pools under 0.3 do nothing.
        float r = shownRadius(0.0f);
        if (r < 0.3f || this.owner == null) return;
        // Example: 14 × 0.12 = 1.68 per scald at the default attack.
        float damage = (float) this.owner.m_21133_(Attributes.f_22281_) * 0.12f;

        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r + 0.5, 1.2, r + 0.5),
                this.owner::isFoe)) {
            // A horizontal distance only, since the victim's own height is passed as y.
            double flat = Math.sqrt(victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()));
            double above = victim.m_20186_() - this.m_20186_();
            // Counts victims whose edge reaches the radius and whose feet are between 0.6 below
            // and 0.9 above the pool.
            if (flat > r + victim.m_20205_() * 0.4 || above <= -0.6 || above >= 0.9) continue;
            if (victim.m_6469_(this.owner.blowSource(), damage)) {
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), this.owner);
                victim.m_20254_(2);
                level.m_8767_(EMBER, victim.m_20185_(), victim.m_20186_() + 0.3, victim.m_20189_(), 6, 0.3, 0.2, 0.3, 0.02);
            }
        }
    }

    private void clientTick() {
        float r = shownRadius(0.0f);
        if (r < 0.2f) return;

        // At most one bubbling speck per tick, more likely on larger pools.
        if (this.f_19796_.m_188501_() < 0.35f * r) {
            double a = this.f_19796_.m_188500_() * 6.2831854820251465;
            // The square root spreads specks evenly over the disc's area rather than bunching them
            // at the centre.
            double d = Math.sqrt(this.f_19796_.m_188500_()) * r * 0.85;
            this.m_9236_().m_7106_(this.f_19796_.m_188503_(5) == 0 ? ParticleTypes.f_175834_ : EMBER,
                    this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.08, this.m_20189_() + Math.sin(a) * d,
                    0.0, 0.02 + this.f_19796_.m_188500_() * 0.03, 0.0);
        }

        // While draining, blood streams up from the pool towards the boss.
        if (state() == DRAINING) {
            // Found by synced id. If the boss is not loaded on this client, no stream is drawn.
            Entity boss = this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER));
            if (boss != null) {
                Vec3 to = boss.m_20182_().m_82520_(0, boss.m_20206_() * 0.7, 0);
                for (int i = 0; i < 3; i++) {
                    double a = this.f_19796_.m_188500_() * 6.2831854820251465;
                    double d = Math.sqrt(this.f_19796_.m_188500_()) * r;
                    Vec3 from = new Vec3(this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.1, this.m_20189_() + Math.sin(a) * d);
                    Vec3 v = to.m_82546_(from).m_82490_(0.09 + this.f_19796_.m_188500_() * 0.05);
                    this.m_9236_().m_7106_(BLOOD, from.f_82479_, from.f_82480_, from.f_82481_, v.f_82479_, v.f_82480_ + 0.05, v.f_82481_);
                }
            }
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5f);
        this.f_19804_.m_135372_(DATA_STATE, LYING);
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_DRAIN_TICKS, 40);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // Widened to the radius plus half a block, so a pool whose centre is off-screen is still
        // drawn.
        return this.m_20191_().m_82377_(radius() + 0.5, 0.5, radius() + 0.5);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
