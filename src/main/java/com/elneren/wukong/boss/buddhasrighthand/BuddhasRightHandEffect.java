/*
 * Spawns and runs the short-lived attack effects of a boss ability. Every static spawner goes
 * through make, which creates the entity, places it, and sets the synced kind and size plus the
 * owner and damage. The caller then adds any per-kind state and puts the effect into the level. On
 * each server tick the effect first checks its owner, then a switch on the synced kind hands
 * control to one tick method. Orbs, rocks and butterflies damage only entities that pass the
 * owner's isFoe, through its blowSource; pools apply effects instead. Every lifetime is measured
 * against the entity's own tick counter, and the synced fields and partial-tick helpers expose
 * each kind's state to client code.
 */
package com.elneren.wukong.boss.buddhasrighthand;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The ability's conjured effects — orb, rock, pool, butterfly and mist are
 * one entity type discriminated by {@link #kind()}.
 * <p>
 * All collision, damage and particle work runs server-side. The owner is kept
 * by UUID and resolved through the server level when the reference is missing;
 * an effect whose owner is gone (or long dead) discards itself.
 */
public class BuddhasRightHandEffect extends Entity {
    /** Energy orb — flies in a straight line, one hit per flight. */
    public static final int ORB = 0;
    /** Rock — hovers, then falls to the ground below. */
    public static final int ROCK = 1;
    /** Poison pool — lingers on the floor, poisons and slows. */
    public static final int POOL = 2;
    /** A single butterfly — homes until it hits. */
    public static final int BUTTERFLY = 3;
    /** Poison mist. */
    public static final int MIST = 4;

    /** Ticks a rock hovers before falling. */
    public static final int ROCK_WARN = 16;

    /** Pool lifetime. */
    public static final int POOL_LIFE = 170;
    /** Mist lifetime. */
    public static final int MIST_LIFE = 70;
    /** Butterfly lifetime before it pops on its own. */
    public static final int BUTTERFLY_LIFE = 150;
    /** Orb fizzles out after this long if it reached nothing. */
    public static final int ORB_LIFE = 40;

    /** Shared poison-green dust shade for pools, mist and butterflies. */
    public static final DustParticleOptions POISON_DUST =
        new DustParticleOptions(new Vector3f(0.45F, 0.85F, 0.18F), 1.2F);

    /**
     * Four values synced to clients: kind, size, rock ground height and the butterfly's popped
     * flag. Each one is given its default in m_8097_.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
        SynchedEntityData.m_135353_(BuddhasRightHandEffect.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
        SynchedEntityData.m_135353_(BuddhasRightHandEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GROUND =
        SynchedEntityData.m_135353_(BuddhasRightHandEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_DONE =
        SynchedEntityData.m_135353_(BuddhasRightHandEffect.class, EntityDataSerializers.f_135035_);

    /**
     * The owner's UUID, kept so the owner can be looked up again when the cached reference below
     * is null.
     */
    @Nullable
    private UUID ownerId;
    /**
     * Cached owner. It is filled by make, or lazily by owner(), and is never cleared afterwards.
     */
    @Nullable
    private ChapterBossEntity owner;
    /**
     * The butterfly's preferred target. When it is null, or no longer resolves to a living entity,
     * tickButterfly falls back to the boss's m_5448_().
     */
    @Nullable
    private UUID targetId;
    /**
     * Damage per hit. Pools and mist are created with 0, and their tick code never uses this
     * field.
     */
    private float damage;
    /** tickCount at which a butterfly popped, for the removal delay. */
    private int doneAt = -1;

    public BuddhasRightHandEffect(EntityType<? extends BuddhasRightHandEffect> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /* -------------------- spawning -------------------- */

    @Nullable
    private static BuddhasRightHandEffect make(
        ServerLevel level, ChapterBossEntity owner, int kind, Vec3 at, float size, float damage
    ) {
        // Shared factory. It returns null when the registered type cannot create an entity, and
        // every public spawner checks for that. The owner must not be null, since it is
        // dereferenced below.
        BuddhasRightHandEffect effect =
            BuddhasRightHandRegistry.EFFECT.get().m_20615_(level);
        if (effect == null) {
            return null;
        }
        // Places the effect at the given point. The rotation is taken from owner.m_146908_(), with
        // 0 as the second angle.
        effect.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
            owner.m_146908_(), 0.0F);
        // Kind and size are written to synced data rather than plain fields so the values reach
        // clients.
        effect.f_19804_.m_135381_(DATA_KIND, kind);
        effect.f_19804_.m_135381_(DATA_SIZE, size);
        effect.owner = owner;
        effect.ownerId = owner.m_20148_();
        effect.damage = damage;
        return effect;
    }

    /** Launches an energy orb from {@code from} toward {@code to}. */
    public static void orb(ServerLevel level, ChapterBossEntity owner,
        Vec3 from, Vec3 to, double speed, float damage) {
        BuddhasRightHandEffect orb = BuddhasRightHandEffect.make(
            level, owner, BuddhasRightHandEffect.ORB, from, 0.45F, damage);
        if (orb != null) {
            Vec3 dir = to.m_82546_(from);
            // If the target is under 0.01 blocks away (squared length below 1.0E-4), the direction
            // cannot be normalized, so the owner's m_20154_() vector is used instead. The velocity
            // is applied in whole each tick, so speed is in blocks per tick.
            dir = dir.m_82556_() < 1.0E-4
                ? owner.m_20154_() : dir.m_82541_();
            orb.m_20256_(dir.m_82490_(speed));
            level.m_7967_(orb);
        }
    }

    /**
     * Spawns a rock just under {@code ceiling} above {@code spot}, which hovers
     * and then falls to the ground found below. Null when no ground is found or
     * the drop would be shorter than two blocks.
     */
    @Nullable
    public static BuddhasRightHandEffect rock(ServerLevel level,
        ChapterBossEntity owner, Vec3 spot, double ceiling, float size, float damage) {
        // The search starts at whichever is higher: two blocks above the spot or half a block
        // below the ceiling. It looks down at most 40 blocks.
        Vec3 ground = BuddhasRightHandEffect.groundBelow(level,
            new Vec3(spot.f_82479_, Math.max(spot.f_82480_ + 2.0, ceiling - 0.5), spot.f_82481_), 40);
        // Example: ceiling 70 with ground found at 68.5 gives a gap of 1.5, which is under 2, so
        // no rock is made.
        if (ground == null || ceiling - ground.f_82480_ < 2.0) {
            return null;
        }
        BuddhasRightHandEffect rock = BuddhasRightHandEffect.make(
            level, owner, BuddhasRightHandEffect.ROCK, new Vec3(spot.f_82479_, ceiling - size * 0.5, spot.f_82481_), size, damage);
        if (rock != null) {
            // The ground height is stored as a synced float so tickRock knows where to stop and
            // the m_6921_ box can reach down to it.
            rock.f_19804_.m_135381_(DATA_GROUND, (float) ground.f_82480_);
            // Random facing from 0 to 360 degrees, drawn from the owner's random source.
            rock.m_146922_(owner.m_217043_().m_188501_() * 360.0F);
            level.m_7967_(rock);
        }
        return rock;
    }

    /** Leaves a toxic pool on the floor under {@code at}. */
    public static void pool(ServerLevel level, ChapterBossEntity owner,
        Vec3 at, float radius) {
        // Anchor to the actual floor.
        Vec3 ground = BuddhasRightHandEffect.groundBelow(
            level, at.m_82520_(0.0, 1.5, 0.0), 6);
        // When there is no solid floor within six blocks of the start point (1.5 above at), no
        // pool is made.
        if (ground == null) {
            return;
        }
        // The pool sits 0.02 above the floor top, and its size is used as the radius.
        BuddhasRightHandEffect pool = BuddhasRightHandEffect.make(
            level, owner, BuddhasRightHandEffect.POOL,
            ground.m_82520_(0.0, 0.02, 0.0), radius, 0.0F);
        if (pool != null) {
            pool.m_146922_(owner.m_217043_().m_188501_() * 360.0F);
            level.m_7967_(pool);
        }
    }

    /** Looses a butterfly that homes onto {@code target} (may be null). */
    public static void butterfly(ServerLevel level, ChapterBossEntity owner,
        Vec3 from, Vec3 drift, @Nullable LivingEntity target, float damage) {
        BuddhasRightHandEffect butterfly = BuddhasRightHandEffect.make(
            level, owner, BuddhasRightHandEffect.BUTTERFLY, from, 0.5F, damage);
        if (butterfly != null) {
            butterfly.m_20256_(drift);
            // A null target leaves targetId null, so homing falls back to the boss's current
            // m_5448_().
            butterfly.targetId = target == null ? null : target.m_20148_();
            level.m_7967_(butterfly);
        }
    }

    /** Raises a poison mist at {@code at}. */
    public static void mist(ServerLevel level, ChapterBossEntity owner,
        Vec3 at, float radius) {
        BuddhasRightHandEffect mist = BuddhasRightHandEffect.make(
            level, owner, BuddhasRightHandEffect.MIST, at, radius, 0.0F);
        if (mist != null) {
            level.m_7967_(mist);
        }
    }

    /* -------------------- synced state -------------------- */

    public int kind() {
        // The synced getters can be read on both sides. Their defaults come from m_8097_.
        return (Integer) this.f_19804_.m_135370_(DATA_KIND);
    }

    public float size() {
        return (Float) this.f_19804_.m_135370_(DATA_SIZE);
    }

    public float groundY() {
        return (Float) this.f_19804_.m_135370_(DATA_GROUND);
    }

    public boolean isDone() {
        return (Boolean) this.f_19804_.m_135370_(DATA_DONE);
    }

    /** True when {@code entity} is this effect's owner. */
    public boolean ownedBy(@Nullable Entity entity) {
        // Compares by UUID, so it works even when the cached owner reference is missing. A null
        // ownerId never matches.
        return entity != null && entity.m_20148_().equals(this.ownerId);
    }

    /** A rock past its warning ticks, now falling. */
    public boolean falling() {
        // Tick 16 onward counts as falling. rockSpin uses this to decide whether to rotate.
        return kind() == ROCK && this.f_19797_ >= ROCK_WARN;
    }

    @Nullable
    private ChapterBossEntity owner() {
        // Resolves the owner lazily, and only on the server. If the UUID maps to something that is
        // not a ChapterBossEntity, the result stays null.
        if (this.owner == null && this.ownerId != null
            && this.m_9236_() instanceof ServerLevel level
            && level.m_8791_(this.ownerId) instanceof ChapterBossEntity boss) {
            this.owner = boss;
        }
        return this.owner;
    }

    /* -------------------- ticking -------------------- */

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies stop here, so all movement, collision and damage happen only on the
        // server.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ChapterBossEntity boss = this.owner();
        // Discards when the owner cannot be resolved, or when it is not alive and its f_20919_ has
        // passed 10.
        if (boss == null || !boss.m_6084_() && boss.f_20919_ > 10) {
            this.m_146870_();
            return;
        }
        // Any kind value not listed, including MIST, falls through to the default branch.
        switch (this.kind()) {
            case ORB -> this.tickOrb(level, boss);
            case ROCK -> this.tickRock(level, boss);
            case POOL -> this.tickPool(level, boss);
            case BUTTERFLY -> this.tickButterfly(level, boss);
            default -> {
                if (this.f_19797_ >= MIST_LIFE) {
                    this.m_146870_();
                } else if (this.f_19797_ % 3 == 0) {
                    // The mist spreads over its first 14 ticks. With size 3, tick 7 gives r = 3 ×
                    // 0.5 = 1.5, so particles spread 0.75 horizontally; from tick 14 the spread
                    // stays at 1.5.
                    double r = this.size() * Math.min(1.0, this.f_19797_ / 14.0);
                    level.m_8767_(POISON_DUST, this.m_20185_(), this.m_20186_() + 0.6,
                        this.m_20189_(), 6, r * 0.5, 0.5, r * 0.5, 0.0);
                }
            }
        }
    }

    /** Straight-line flight: one hit on whatever breaks the segment, then done. */
    private void tickOrb(ServerLevel level, ChapterBossEntity boss) {
        // Each tick the orb sweeps the segment from its position to position plus velocity, and
        // hit testing uses that whole segment.
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(this.m_20184_());
        // Blocks stop it where they stand.
        BlockHitResult wall = level.m_45547_(new ClipContext(
            from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // When a block is hit, the segment is cut short at the hit point, so entities behind the
        // wall are not tested.
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? to : wall.m_82450_();
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        // Candidates are foes inside the segment's box widened by 0.6. Each candidate's own box is
        // widened by 0.35 and clipped against the segment.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
            new AABB(from, end).m_82400_(0.6),
            boss::isFoe)) {
            Optional<Vec3> clip = victim.m_20191_().m_82400_(0.35).m_82371_(from, end);
            // The smallest squared distance from the start wins, so only the nearest foe along the
            // path is hit.
            if (clip.isPresent() && clip.get().m_82557_(from) < best) {
                best = clip.get().m_82557_(from);
                hit = victim;
            }
        }
        if (hit != null) {
            // Knockback happens only when the damage call returns true. The burst and discard
            // below happen either way.
            if (hit.m_6469_(boss.blowSource(), this.damage)) {
                // Knock back along the flight direction.
                Vec3 push = new Vec3(this.m_20184_().f_82479_, 0.0, this.m_20184_().f_82481_);
                if (push.m_82556_() > 1.0E-4) {
                    push = push.m_82541_();
                    hit.m_147240_(0.8, -push.f_82479_, -push.f_82481_);
                }
            }
            // The burst is placed at 60% of the victim's height above its position.
            this.burstOrb(level, hit.m_20182_().m_82520_(0.0,
                hit.m_20206_() * 0.6, 0.0));
            this.m_146870_();
            return;
        }
        if (wall.m_6662_() != HitResult.Type.MISS) {
            this.burstOrb(level, end);
            this.m_146870_();
            return;
        }
        // At this point end equals to, because a wall hit has already returned.
        if (this.f_19797_ > ORB_LIFE) {
            this.burstOrb(level, end);
            this.m_146870_();
            return;
        }
        // The orb moves only when nothing was hit and it has not expired, and it leaves one trail
        // particle per tick.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(),
            this.m_20189_(), 1, 0.03, 0.03, 0.03, 0.0);
    }

    /**
     * Shared by every way an orb ends: victim hit, wall hit or timeout.
     */
    private void burstOrb(ServerLevel level, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123815_, at.f_82479_, at.f_82480_,
            at.f_82481_, 18, 0.15, 0.15, 0.15, 0.18);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_,
            at.f_82481_, 10, 0.1, 0.1, 0.1, 0.12);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_,
            at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144242_, SoundSource.HOSTILE, 2.0F, 1.4F);
        level.m_6263_(null, at.f_82479_, at.f_82480_,
            at.f_82481_, SoundEvents.f_11928_, SoundSource.HOSTILE, 1.2F, 1.2F);
    }

    /** Hovers for {@link #ROCK_WARN} ticks, then falls with growing speed. */
    private void tickRock(ServerLevel level, ChapterBossEntity boss) {
        double ground = this.groundY();
        // Warning phase. Dust falls from the rock's underside every other tick, and the sound
        // plays only on the tick the counter reads 1.
        if (this.f_19797_ < ROCK_WARN) {
            if (this.f_19797_ % 2 == 0) {
                BlockState stone = Blocks.f_152496_.m_49966_();
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_,
                    stone), this.m_20185_(), this.m_20186_() - this.size() * 0.5,
                    this.m_20189_(), 3, 0.3, 0.0, 0.3, 0.0);
            }
            if (this.f_19797_ == 1) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144126_, SoundSource.HOSTILE, 0.6F, 0.5F);
            }
            return;
        }
        // Fall speed grows by 0.12 per tick and is capped at 1.6. Tick 16 gives 0.25, tick 20
        // gives 0.73, tick 27 gives 1.57, and tick 28 onward gives 1.6.
        double speed = Math.min(1.6, 0.25 + (this.f_19797_ - ROCK_WARN) * 0.12);
        double y = this.m_20186_() - speed;
        // The rock snaps to the ground height before shattering, so the victim band and particles
        // are measured from the floor rather than from below it.
        if (y <= ground) {
            this.m_6034_(this.m_20185_(), ground, this.m_20189_());
            this.shatter(level, boss);
            this.m_146870_();
            return;
        }
        this.m_6034_(this.m_20185_(), y, this.m_20189_());
    }

    private void shatter(ServerLevel level, ChapterBossEntity boss) {
        // Example: a size-2 rock shatters with radius 1.9.
        double radius = 0.9 + this.size() * 0.5;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
            this.m_20191_().m_82377_(radius + 0.5, 2.5, radius + 0.5),
            boss::isFoe)) {
            // The distance test uses the victim's own y, so it is horizontal only, and it is
            // widened by half the victim's width. The vertical band runs from 1.5 below to 2.5
            // above the rock.
            if (victim.m_20275_(this.m_20185_(), victim.m_20186_(),
                this.m_20189_()) <= (radius + victim.m_20205_() * 0.5)
                * (radius + victim.m_20205_() * 0.5)
                && victim.m_20186_() < this.m_20186_() + 2.5 && victim.m_20186_() > this.m_20186_() - 1.5) {
                if (victim.f_19802_ > 0) {
                    victim.f_19802_ = 0;
                }
                if (victim.m_6469_(boss.blowSource(), this.damage)) {
                    // Small hop, no fling.
                    victim.m_20256_(victim.m_20184_().m_82520_(0.0, 0.2, 0.0));
                    victim.f_19864_ = true;
                }
            }
        }
        BlockState stone = Blocks.f_152550_.m_49966_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, stone), this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 30, 0.5, 0.3, 0.5, 0.15);
        level.m_8767_(new BlockParticleOption(
            ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
            this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 16, 0.4, 0.3, 0.4, 0.12);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(),
            this.m_20186_() + 0.3, this.m_20189_(), 6, 0.5, 0.1, 0.5, 0.03);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(),
            this.m_20189_(), SoundEvents.f_12442_, SoundSource.HOSTILE, 1.8F, 0.6F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144135_, SoundSource.HOSTILE, 1.2F, 0.5F);
    }

    /**
     * The pool's lifetime is 170 ticks. Particles are sent every 6 ticks, and victims are checked
     * every 10.
     */
    private void tickPool(ServerLevel level, ChapterBossEntity boss) {
        if (this.f_19797_ >= POOL_LIFE) {
            this.m_146870_();
            return;
        }
        float radius = this.size();
        if (this.f_19797_ % 6 == 0) {
            level.m_8767_(POISON_DUST, this.m_20185_(), this.m_20186_() + 0.15,
                this.m_20189_(), 2, radius * 0.4, 0.05, radius * 0.4, 0.0);
            // On those particle ticks, an extra particle appears at a random point within the
            // radius, with a one-in-three chance.
            if (this.f_19796_.m_188503_(3) == 0) {
                level.m_8767_(ParticleTypes.f_123772_, this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * radius,
                    this.m_20186_() + 0.1, this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * radius, 1, 0.0, 0.02, 0.0, 0.0);
            }
        }
        if (this.f_19797_ % 10 != 0) {
            return;
        }
        // The configured poison length is read on each effect tick, so config changes take effect
        // while a pool is active.
        int poison = BuddhasRightHandConfig.poisonTicks();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
            this.m_20191_().m_82377_(radius + 0.5, 1.5, radius + 0.5),
            boss::isFoe)) {
            // Like the rock test, this is a horizontal distance check, widened by 40% of the
            // victim's width. The vertical band is narrower: 1.0 below to 1.2 above the pool.
            if (victim.m_20275_(this.m_20185_(), victim.m_20186_(),
                this.m_20189_()) <= (radius + victim.m_20205_() * 0.4)
                * (radius + victim.m_20205_() * 0.4)
                && victim.m_20186_() < this.m_20186_() + 1.2 && victim.m_20186_() > this.m_20186_() - 1.0) {
                if (poison > 0) {
                    // The pool's version is shorter than the configured length but never below 40
                    // ticks. Configured 100 gives 50, and configured 60 gives 40. A value of 0 or
                    // less skips it.
                    victim.m_147207_(new MobEffectInstance(
                        MobEffects.f_19614_,
                        Math.max(40, poison / 2), 0), boss);
                }
                // This 30-tick slow is renewed every 10 ticks, so it lasts while the victim stays
                // in the pool.
                victim.m_147207_(new MobEffectInstance(
                    MobEffects.f_19597_, 30, 0), boss);
            }
        }
    }

    /** Homes onto its target, bites, pops; pops empty after a long drift. */
    private void tickButterfly(ServerLevel level, ChapterBossEntity boss) {
        // A popped butterfly stays for more than 6 ticks, so it is discarded at doneAt + 7.
        // Meanwhile clients can still see its done state.
        if (this.isDone()) {
            if (this.f_19797_ - this.doneAt > 6) {
                this.m_146870_();
            }
            return;
        }
        // After 150 ticks the butterfly pops silently and deals no damage.
        if (this.f_19797_ > BUTTERFLY_LIFE) {
            this.pop(level, false);
            return;
        }
        // The stored target is used only while it resolves to a living entity that is still alive.
        LivingEntity target = this.targetId != null
            && level.m_8791_(this.targetId) instanceof LivingEntity living
            && living.m_6084_() ? living : boss.m_5448_();
        Vec3 v = this.m_20184_();
        // For the first 8 ticks, or with no target, the butterfly just drifts and loses 10% of its
        // speed each tick.
        if (this.f_19797_ > 8 && target != null) {
            Vec3 aim = target.m_20182_()
                .m_82520_(0.0, target.m_20206_() * 0.55, 0.0)
                .m_82546_(this.m_20182_());
            double distance = aim.m_82553_();
            if (distance > 1.0E-3) {
                // The desired velocity is 0.27 blocks per tick, aimed at 55% of the target's
                // height. Each tick the current velocity moves 12% of the way toward it, which
                // gives a curving approach.
                Vec3 want = aim.m_82490_(0.27 / distance);
                v = v.m_165921_(want, 0.12);
            }
        } else {
            v = v.m_82490_(0.9);
        }
        // The vertical bob is ±0.06. It is phase-shifted by entity id so several butterflies do
        // not move in step.
        double flutter = Math.sin((this.f_19797_ + this.m_19879_() * 7) * 0.9) * 0.06;
        // The sideways sway runs perpendicular to the horizontal heading with amplitude 0.03. It
        // is skipped when the heading has no horizontal component.
        Vec3 side = new Vec3(-v.f_82481_, 0.0, v.f_82479_);
        if (side.m_82556_() > 1.0E-6) {
            side = side.m_82541_().m_82490_(Math.cos((this.f_19797_
                + this.m_19879_() * 3) * 0.35) * 0.03);
        }
        // Only the steered velocity is stored. Flutter and sway are added to the position only, so
        // they never build up in the velocity.
        this.m_20256_(v);
        Vec3 to = this.m_20182_().m_82549_(v)
            .m_82520_(0.0, flutter, 0.0).m_82549_(side);
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (this.f_19797_ % 3 == 0) {
            level.m_8767_(POISON_DUST, this.m_20185_(), this.m_20186_(),
                this.m_20189_(), 1, 0.05, 0.05, 0.05, 0.0);
        }
        // Contact means a foe within 0.35 of the butterfly's box. Only the first foe returned is
        // handled.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
            this.m_20191_().m_82400_(0.35),
            boss::isFoe)) {
            // Poison at amplifier 1, for the full configured length, is applied only if the damage
            // call returned true. The pop below happens either way.
            if (victim.m_6469_(boss.blowSource(), this.damage)) {
                int poison = BuddhasRightHandConfig.poisonTicks();
                if (poison > 0) {
                    victim.m_147207_(new MobEffectInstance(
                        MobEffects.f_19614_, poison, 1), boss);
                }
            }
            this.pop(level, true);
            return;
        }
    }

    /**
     * Marks the butterfly done without discarding it. The synced flag reaches clients, and doneAt
     * starts the removal delay in tickButterfly.
     */
    private void pop(ServerLevel level, boolean loud) {
        this.f_19804_.m_135381_(DATA_DONE, true);
        this.doneAt = this.f_19797_;
        // Stopped so the popped butterfly stays in place while its delay runs.
        this.m_20256_(Vec3.f_82478_);
        level.m_8767_(POISON_DUST, this.m_20185_(), this.m_20186_(),
            this.m_20189_(), 14, 0.25, 0.25, 0.25, 0.02);
        level.m_8767_(ParticleTypes.f_123753_, this.m_20185_(),
            this.m_20186_(), this.m_20189_(), 6, 0.2, 0.2, 0.2, 0.05);
        if (loud) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(),
                this.m_20189_(), SoundEvents.f_12470_, SoundSource.HOSTILE, 1.0F, 1.4F);
        }
    }

    /* -------------------- interaction -------------------- */

    @Override
    public boolean m_6087_() {
        // Only a live butterfly can be hit.
        return this.kind() == BUTTERFLY && !this.isDone() && !this.m_213877_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only a live butterfly on the server can be damaged, and only by a source m_6673_ does
        // not reject.
        if (this.kind() != BUTTERFLY || this.isDone() || !(this.m_9236_()
            instanceof ServerLevel level) || this.m_6673_(source)) {
            return false;
        }
        // Hits caused by the boss's own side are refused, so its attacks cannot pop its
        // butterflies.
        if (source.m_7639_() != null && ChapterBossEntity.isBossSide(source.m_7639_())) {
            return false;
        }
        // Any accepted hit pops the butterfly at once, whatever the amount.
        this.pop(level, true);
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compared against 9216, so the argument is treated as a squared distance of 96 blocks.
        return distance < 96.0 * 96.0;
    }

    @Override
    public AABB m_6921_() {
        return switch (this.kind()) {
            // The rock's box reaches from half a block under the ground up to two blocks above the
            // rock, covering the whole drop path.
            case ROCK -> new AABB(this.m_20185_() - 2.0, this.groundY() - 0.5,
                this.m_20189_() - 2.0, this.m_20185_() + 2.0, this.m_20186_()
                + 2.0, this.m_20189_() + 2.0);
            // Pool and mist boxes grow with their radius. Orbs and butterflies get a fixed 1-block
            // margin.
            case POOL, MIST -> this.m_20191_().m_82377_(this.size() + 1.0, 3.0, this.size() + 1.0);
            default -> this.m_20191_().m_82400_(1.0);
        };
    }

    /* -------------------- helpers -------------------- */

    /**
     * Top of the first solid floor at or below {@code from}, within {@code depth} blocks.
     * Shared by the rock (where it shatters) and the pool (sit on the floor).
     */
    @Nullable
    public static Vec3 groundBelow(Level level, Vec3 from, int depth) {
        // Starts at the block holding the start point and walks down one block at a time.
        BlockPos.MutableBlockPos pos = BlockPos.m_274446_(from).m_122032_();
        // The walk stops after depth blocks or at level.m_141937_(), whichever comes first.
        for (int i = 0; i < depth && pos.m_123342_() > level.m_141937_(); i++) {
            BlockState state = level.m_8055_(pos);
            // Blocks with an empty collision shape are passed through. Partial shapes use their
            // real top, so a slab at y 63 gives 63.5.
            if (!state.m_60812_(level, pos).m_83281_()) {
                double top = pos.m_123342_() + state.m_60812_(level, pos)
                    .m_83297_(Direction.Axis.Y);
                // A surface above the start point is skipped, because the start is inside that
                // block. Example: from y 64.3, a full block at 64 has its top at 65 and is
                // skipped, and the block at 63 then returns 64.
                if (top <= from.f_82480_ + 0.01) {
                    return new Vec3(from.f_82479_, top, from.f_82481_);
                }
            }
            pos.m_122184_(0, -1, 0);
        }
        // Null when nothing solid was found within range.
        return null;
    }

    /* -------------------- entity plumbing -------------------- */

    @Override
    protected void m_8097_() {
        // Defaults until a spawner sets them: kind 0 is ORB, size 1, ground 0 and not done.
        this.f_19804_.m_135372_(DATA_KIND, 0);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_GROUND, 0.0F);
        this.f_19804_.m_135372_(DATA_DONE, false);
    }

    /**
     * Both tag hooks are empty, so ownerId is not restored. An effect rebuilt from saved data has
     * no owner and is discarded on its first server tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /** Partial-tick effect age. */
    public float age(float partialTick) {
        // Adds the partial tick to the tick count for smooth time between ticks. Tick 10 at 0.25
        // gives 10.25.
        return this.f_19797_ + partialTick;
    }

    /** Spin in degrees for a falling rock. */
    public float rockSpin(float partialTick) {
        // The rock spins 23 degrees per tick after the warning phase. Tick 18 at partial 0.5 gives
        // 2.5 × 23 = 57.5 degrees, and before tick 16 the result is 0.
        return this.falling() ? (this.f_19797_ - ROCK_WARN + partialTick) * 23.0F : 0.0F;
    }

    /**
     * Clamps to the 0 to 1 range, so 1.3 becomes 1 and −0.2 becomes 0.
     */
    static float clamp01(float f) {
        return Mth.m_14036_(f, 0.0F, 1.0F);
    }
}
