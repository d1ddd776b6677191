package com.elneren.wukong.boss.bawliguhhbaw;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The frog's poison: one entity, four kinds, all tied to the boss that made them
 * and only hurting its foes. The entity is removed once its owner is gone.
 *
 * <ul>
 *   <li>POOL — a static field on the floor that poisons and slows foes standing in it.
 *   <li>GLOB — hangs above the floor for a moment, then falls; on impact it hurts and
 *       poisons foes around the landing spot and turns into a POOL.
 *   <li>SWAMP — a field that spreads from a small patch to its full radius and
 *       poisons and slows foes in it until its life runs out.
 *   <li>ORB — a straight projectile that bursts on the first foe it touches, on a
 *       wall, or when its flight time runs out.
 * </ul>
 */
public class BawLiGuhhBawPoison extends Entity {

    /**
     * Kinds are stored as synced ints. Any value not listed here falls to the default branch in
     * the tick and the render bounds, and so acts as a POOL.
     */
    public static final int POOL = 0, GLOB = 1, SWAMP = 2, ORB = 3;
    /** Ticks a pool lasts. */
    public static final int POOL_LIFE = 160;
    /** GLOB: the blob hangs this long after spawning (particles only), then drops. */
    public static final int GLOB_WARN = 14;
    /** GLOB: height above the floor the blob falls from. */
    public static final double GLOB_HEIGHT = 9.0;
    /** SWAMP: ticks to swell from the small impact blob to full radius (the spread). */
    public static final int SWAMP_SPREAD = 20;
    /** ORB: ticks an orb flies before it bursts. */
    public static final int ORB_LIFE = 40;

    /** The venom green dust particle. */
    public static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.55f, 0.90f, 0.15f), 1.3f);

    private static final EntityDataAccessor<Integer> DATA_KIND
            = SynchedEntityData.m_135353_(BawLiGuhhBawPoison.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE
            = SynchedEntityData.m_135353_(BawLiGuhhBawPoison.class, EntityDataSerializers.f_135029_);
    /** SWAMP only: lifetime in ticks. */
    private static final EntityDataAccessor<Integer> DATA_LIFE
            = SynchedEntityData.m_135353_(BawLiGuhhBawPoison.class, EntityDataSerializers.f_135028_);

    /**
     * Kept so the owner can be looked up again from the level when the cached reference below is
     * empty.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private ChapterBossEntity owner;
    /**
     * Only GLOB and ORB use this; pools and swamps are made with 0.
     */
    private float damage;
    /**
     * Not synced or saved. It is reset on each side whenever DATA_KIND changes, so each kind's
     * clock starts at its own change.
     */
    private int kindStart;

    public BawLiGuhhBawPoison(EntityType<? extends BawLiGuhhBawPoison> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    // ------------------------------------------------------------------------
    // Spawning
    // ------------------------------------------------------------------------

    /**
     * A poison pool on the floor at or just below {@code at}; {@code radius} is the
     * area it poisons. Nothing spawns if no floor is found.
     */
    public static void pool(ServerLevel level, ChapterBossEntity owner, Vec3 at, float radius) {
        // The search starts 1.5 above at and covers 6 blocks. For at.y = 64.0 it starts at 65.5
        // and checks blocks 65 down to 60.
        Vec3 ground = groundBelow(level, at.m_82520_(0, 1.5, 0), 6);
        if (ground == null) {
            return;
        }
        BawLiGuhhBawPoison pool = make(level, owner, POOL, ground.m_82520_(0, 0.02, 0), radius, 0f);
        if (pool != null) {
            pool.m_146922_(owner.m_217043_().m_188501_() * 360f);
            level.m_7967_(pool);
        }
    }

    /**
     * The lob: a glob on the floor under {@code at} that hangs {@link #GLOB_HEIGHT}
     * above it, then falls. Nothing spawns if no floor is found.
     */
    public static void glob(ServerLevel level, ChapterBossEntity owner, Vec3 at, float damage) {
        Vec3 ground = groundBelow(level, at.m_82520_(0, 2.0, 0), 8);
        if (ground == null) {
            return;
        }
        // The glob is placed on the floor itself and never moves. The hang and fall exist only in
        // globHeight, so the impact spot is the spawn spot.
        BawLiGuhhBawPoison glob = make(level, owner, GLOB, ground, 1.3f, damage);
        if (glob != null) {
            level.m_7967_(glob);
        }
    }

    /**
     * A swamp lasting {@code life} ticks that grows from a small patch out to
     * {@code radius} (see {@link #swampRadius}). Without a floor below it is placed
     * at {@code at}.
     */
    @Nullable
    public static BawLiGuhhBawPoison swamp(ServerLevel level, ChapterBossEntity owner, Vec3 at,
            float radius, int life) {
        Vec3 ground = groundBelow(level, at.m_82520_(0, 2.0, 0), 8);
        // Unlike pool and glob, a swamp still spawns without a floor.
        if (ground == null) {
            ground = at;
        }
        BawLiGuhhBawPoison swamp = make(level, owner, SWAMP, ground.m_82520_(0, 0.02, 0), radius, 0f);
        if (swamp == null) {
            return null;
        }
        // Set before the entity joins the level. Without this, life stays at the POOL_LIFE default
        // of 160.
        swamp.f_19804_.m_135381_(DATA_LIFE, life);
        swamp.m_146922_(owner.m_217043_().m_188501_() * 360f);
        level.m_7967_(swamp);
        return swamp;
    }

    /**
     * The projectile: launched along {@code to - from} at {@code speed} blocks/tick,
     * or along the owner's facing if the two points coincide.
     */
    public static void orb(ServerLevel level, ChapterBossEntity owner, Vec3 from, Vec3 to,
            double speed, float damage) {
        BawLiGuhhBawPoison orb = make(level, owner, ORB, from, 0.4f, damage);
        if (orb != null) {
            Vec3 dir = to.m_82546_(from);
            // A squared length under 1e-4 (a length under 0.01) is too short to normalize safely,
            // so the owner's facing is used instead.
            dir = dir.m_82556_() < 1.0E-4 ? owner.facing() : dir.m_82541_();
            orb.m_20256_(dir.m_82490_(speed));
            level.m_7967_(orb);
        }
    }

    @Nullable
    private static BawLiGuhhBawPoison make(ServerLevel level, ChapterBossEntity owner,
            int kind, Vec3 at, float size, float damage) {
        BawLiGuhhBawPoison poison = BawLiGuhhBawRegistry.POISON.get().m_20615_(level);
        // A failed creation returns null, and every caller then spawns nothing.
        if (poison == null) {
            return null;
        }
        poison.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        poison.f_19804_.m_135381_(DATA_KIND, kind);
        poison.f_19804_.m_135381_(DATA_SIZE, size);
        poison.owner = owner;
        poison.ownerId = owner.m_20148_();
        poison.damage = damage;
        return poison;
    }

    // ------------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------------

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public int life() {
        return kind() == SWAMP ? this.f_19804_.m_135370_(DATA_LIFE) : POOL_LIFE;
    }

    /** Ticks since the current kind began (0 at spawn, interpolated). */
    public float kindAge(float partialTick) {
        return this.f_19797_ - kindStart + partialTick;
    }

    /**
     * The swamp's current radius: grows from a small patch to {@link #size()}
     * over {@link #SWAMP_SPREAD} ticks with an ease-out, then holds. Damage
     * reads this same value server-side, so the visible edge IS the edge it hurts at.
     */
    public float swampRadius(float partialTick) {
        float f = Math.min(1f, kindAge(partialTick) / SWAMP_SPREAD);
        // Ease-out from 35% to 100% of size. For size 6 the radius is 2.1 at spawn and 5.025 at
        // tick 10 (f 0.5, 1 - 0.25 = 0.75), then holds at 6 from tick 20 on.
        return size() * (0.35f + 0.65f * (1f - (1f - f) * (1f - f)));
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_KIND.equals(key)) {
            // Restart the kind clock whenever the kind changes (e.g. a glob becoming a pool).
            this.kindStart = this.f_19797_;
        }
    }

    public boolean ownedBy(@Nullable Entity entity) {
        // False for null and whenever ownerId is null.
        return entity != null && entity.m_20148_().equals(this.ownerId);
    }

    /** The glob's height above the floor: {@link #GLOB_HEIGHT} while hanging, then falling faster and faster. */
    public double globHeight(float partialTick) {
        float t = kindAge(partialTick) - GLOB_WARN;
        if (t < 0f) {
            return GLOB_HEIGHT;
        }
        // The fall starts at age GLOB_WARN. At t = 7 it has fallen 7.98 and at t = 8 it has fallen
        // 10.08, which is past 9. So it lands 8 ticks after the hang, at age 22.
        double fallen = 0.12 * t * t + 0.30 * t;
        return Math.max(0.0, GLOB_HEIGHT - fallen);
    }

    @Nullable
    private ChapterBossEntity owner() {
        // Server only: on the client the cached owner stays null, and the tick returns before
        // reaching here.
        if (this.owner == null && this.ownerId != null
                && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.ownerId) instanceof ChapterBossEntity boss) {
            this.owner = boss;
        }
        return this.owner;
    }

    // ------------------------------------------------------------------------
    // Tick
    // ------------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ChapterBossEntity boss = owner();
        // && binds tighter than ||. The owner counts as gone only when it is missing, or when
        // !m_6084_() and f_20919_ > 10 both hold.
        if (boss == null || !boss.m_6084_() && boss.f_20919_ > 10) {
            m_146870_();
            return;
        }
        switch (kind()) {
            case GLOB -> tickGlob(level, boss);
            case SWAMP -> tickSwamp(level, boss);
            case ORB -> tickOrb(level, boss);
            default -> tickPool(level, boss);
        }
    }

    private void tickGlob(ServerLevel level, ChapterBossEntity boss) {
        if (kindAge(0f) < GLOB_WARN) {
            // The hang: a slow drip of green below, so the eye finds it.
            if (this.f_19797_ % 3 == 0) {
                level.m_8767_(GREEN, m_20185_(), m_20186_() + 0.1, m_20189_(),
                        3, 0.5, 0.0, 0.5, 0.0);
            }
            return;
        }
        if (globHeight(0f) > 0.0) {
            if (this.f_19797_ % 2 == 0) {
                level.m_8767_(GREEN, m_20185_(), m_20186_() + globHeight(0f), m_20189_(),
                        2, 0.1, 0.1, 0.1, 0.0);
            }
            return;
        }
        // Impact: damage and poison foes around the landing spot.
        int poison = BawLiGuhhBawConfig.poisonTicks();
        // With the 1.3 glob size the reach is 1.6 plus half the victim's m_20205_(). The box query
        // pads 0.5 more so no one in reach is missed.
        double radius = size() + 0.3;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(radius + 0.5, 2.5, radius + 0.5), boss::isFoe)) {
            // The victim's own Y is passed in, so only the horizontal offset is compared against
            // the squared reach. Height is bounded separately: from 1.0 below to 2.5 above.
            if (victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_())
                    <= (radius + victim.m_20205_() * 0.5) * (radius + victim.m_20205_() * 0.5)
                    && victim.m_20186_() < m_20186_() + 2.5 && victim.m_20186_() > m_20186_() - 1.0) {
                if (victim.f_19802_ > 0) {
                    victim.f_19802_ = 0; // ignore the hurt cooldown so the splash always lands
                }
                // Poison only follows a hit that actually landed.
                if (victim.m_6469_(boss.blowSource(), damage) && poison > 0) {
                    victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, poison, 0), boss);
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123753_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                18, 0.5, 0.3, 0.5, 0.2);
        level.m_8767_(GREEN, m_20185_(), m_20186_() + 0.3, m_20189_(),
                20, 0.7, 0.3, 0.7, 0.05);
        level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                20, 0.6, 0.1, 0.6, 0.2);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12388_, SoundSource.HOSTILE, 1.4f, 0.6f);
        // Become the pool this blob leaves behind.
        this.f_19804_.m_135381_(DATA_SIZE, 1.4f);
        this.f_19804_.m_135381_(DATA_KIND, POOL);
    }

    private void tickPool(ServerLevel level, ChapterBossEntity boss) {
        // Counted on the kind clock, so a pool left by a glob lasts 160 ticks from its impact, not
        // from the glob's spawn.
        if (kindAge(0f) >= POOL_LIFE) {
            m_146870_();
            return;
        }
        float radius = size();
        if (this.f_19797_ % 6 == 0) {
            level.m_8767_(GREEN, m_20185_(), m_20186_() + 0.15, m_20189_(),
                    2, radius * 0.4, 0.05, radius * 0.4, 0.0);
            if (this.f_19796_.m_188503_(3) == 0) {
                level.m_8767_(ParticleTypes.f_123772_,
                        m_20185_() + (this.f_19796_.m_188500_() - 0.5) * radius,
                        m_20186_() + 0.1,
                        m_20189_() + (this.f_19796_.m_188500_() - 0.5) * radius,
                        1, 0.0, 0.02, 0.0, 0.0);
            }
        }
        // Every 10 ticks, twice a second. This matches the short effect durations in poisonWithin.
        if (this.f_19797_ % 10 == 0) {
            poisonWithin(level, boss, radius);
        }
    }

    private void tickSwamp(ServerLevel level, ChapterBossEntity boss) {
        if (kindAge(0f) >= life()) {
            m_146870_();
            return;
        }
        // Particles and damage both use the current, still-growing radius.
        float r = swampRadius(0f);
        if (this.f_19797_ % 3 == 0) {
            // Motes scattered over the disc, denser near the middle.
            int n = 2 + (int) (r * 0.8f);
            for (int i = 0; i < n; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                // The square root of a uniform draw spreads motes evenly over the disc's area
                // rather than bunching them at its center.
                double d = Math.sqrt(this.f_19796_.m_188500_()) * r;
                double x = m_20185_() + Math.cos(a) * d;
                double z = m_20189_() + Math.sin(a) * d;
                level.m_8767_(this.f_19796_.m_188503_(3) == 0 ? ParticleTypes.f_123772_ : GREEN,
                        x, m_20186_() + 0.12, z, 1, 0.05, 0.04, 0.05, 0.0);
            }
        }
        if (this.f_19797_ % 10 == 0) {
            poisonWithin(level, boss, r);
        }
    }

    private void poisonWithin(ServerLevel level, ChapterBossEntity boss, float radius) {
        int poison = BawLiGuhhBawConfig.poisonTicks();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(radius + 0.5, 1.5, radius + 0.5), boss::isFoe)) {
            // The reach is narrower than the glob splash (0.4 of m_20205_ instead of 0.5), and the
            // height band is 1.2 above to 1.0 below.
            if (victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_())
                    <= (radius + victim.m_20205_() * 0.4) * (radius + victim.m_20205_() * 0.4)
                    && victim.m_20186_() < m_20186_() + 1.2 && victim.m_20186_() > m_20186_() - 1.0) {
                // Re-applied every half second at a short duration, so the
                // effects fade soon after leaving the field.
                if (poison > 0) {
                    // Half the configured length, never under 40 ticks. The default 100 gives 50,
                    // and 20 gives 40. Both outlast the 10-tick gap between applications.
                    victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_,
                            Math.max(40, poison / 2), 0), boss);
                }
                // Applied even when the configured poison is 0.
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 0), boss);
            }
        }
    }

    private void tickOrb(ServerLevel level, ChapterBossEntity boss) {
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        // Ray from the current position to the next one, against block colliders only; fluids do
        // not stop it.
        BlockHitResult wall = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The segment is cut at the wall, so no foe behind the wall can be picked.
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? to : wall.m_82450_();
        // Nearest foe the segment touches this tick.
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        // Each foe's box is grown by 0.35 and clipped against the segment. The nearest entry point
        // by squared distance wins, so one orb hits at most one foe.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(from, end).m_82400_(0.6), boss::isFoe)) {
            Optional<Vec3> clip = victim.m_20191_().m_82400_(0.35).m_82371_(from, end);
            if (clip.isPresent() && clip.get().m_82557_(from) < best) {
                best = clip.get().m_82557_(from);
                hit = victim;
            }
        }
        // A foe touched this tick takes priority over a wall hit or the end of the orb's life.
        if (hit != null) {
            if (hit.m_6469_(boss.blowSource(), this.damage)) {
                Vec3 push = new Vec3(m_20184_().f_82479_, 0, m_20184_().f_82481_);
                // Knockback follows only a hit that landed, along the horizontal flight direction.
                // A near-vertical flight gives none.
                if (push.m_82556_() > 1.0E-4) {
                    push = push.m_82541_();
                    hit.m_147240_(0.8, -push.f_82479_, -push.f_82481_);
                }
            }
            burstOrb(level, hit.m_20182_().m_82520_(0, hit.m_20206_() * 0.6, 0));
            m_146870_();
            return;
        }
        // Checked only after the foe and wall tests, and with >, so the orb bursts at age 41 at
        // the latest. At speed 0.5 that is about 20 blocks.
        if (wall.m_6662_() != HitResult.Type.MISS || kindAge(0f) > ORB_LIFE) {
            burstOrb(level, end);
            m_146870_();
            return;
        }
        // The position is set directly each tick and the velocity is never changed, so the orb
        // flies in a straight line at constant speed.
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(),
                1, 0.03, 0.03, 0.03, 0.0);
    }

    private void burstOrb(ServerLevel level, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123815_, at.f_82479_, at.f_82480_, at.f_82481_, 18, 0.15, 0.15, 0.15, 0.18);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.10, 0.10, 0.10, 0.12);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144242_,
                SoundSource.HOSTILE, 2f, 1.4f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11928_,
                SoundSource.HOSTILE, 1.2f, 1.2f);
    }

    /**
     * Top face of the first block with a collision shape at or below {@code from}
     * whose top is not above it, searched {@code depth} blocks down. Returns null
     * when no such floor is found.
     */
    @Nullable
    static Vec3 groundBelow(Level level, Vec3 from, int depth) {
        BlockPos.MutableBlockPos pos = BlockPos.m_274446_(from).m_122032_();
        // Counts the start block, and stops above the level's minimum height even if depth
        // remains.
        for (int i = 0; i < depth && pos.m_123342_() > level.m_141937_(); i++) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60812_(level, pos).m_83281_()) {
                double top = pos.m_123342_() + state.m_60812_(level, pos).m_83297_(Direction.Axis.Y);
                // Skips shapes that rise above the start point. Starting at y = 65.5, a slab at
                // block 65 (top 65.5) is accepted, but a full block there (top 66) is passed over.
                if (top <= from.f_82480_ + 0.01) {
                    return new Vec3(from.f_82479_, top, from.f_82481_);
                }
            }
            pos.m_122184_(0, -1, 0);
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Entity plumbing
    // ------------------------------------------------------------------------

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /** Generous bounds so a wide puddle isn't culled at the edge of sight. */
    @Override
    public AABB m_6921_() {
        return switch (kind()) {
            // 10 blocks vertically so the hanging glob, up to GLOB_HEIGHT 9 above the entity,
            // still falls inside the bounds.
            case GLOB -> m_20191_().m_82377_(size() + 1.0, 10, size() + 1.0);
            case SWAMP -> m_20191_().m_82377_(size() + 1.5, 2.0, size() + 1.5);
            case ORB -> m_20191_().m_82400_(3.0);
            default -> m_20191_().m_82377_(size() + 1.0, 1.0, size() + 1.0);
        };
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, POOL);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0f);
        // A life default of POOL_LIFE, so a swamp whose life is never set lasts 160 ticks.
        this.f_19804_.m_135372_(DATA_LIFE, POOL_LIFE);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Nothing is saved; the entity is not persisted.
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
