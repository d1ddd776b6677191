package com.elneren.wukong.boss.scorpionlord;

import com.elneren.wukong.entity.DivineLightEntity;

import javax.annotation.Nullable;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Scorpionlord's ground venom, in three kinds: a bomb bursts after a short fuse, a pool
 * soaks the ground around it every half second until it bursts, and a line is the smallest patch.
 * At the burst the owner deals the damage.
 *
 * <p>Lifecycle is server-owned; the renderer reads the synced kind, radius and life.
 */
public class ScorpionlordPoison extends Entity {

    public static final int BOMB = 0;
    public static final int POOL = 1;
    public static final int LINE = 2;

    public static final float LINE_RADIUS = 0.9f;
    /**
     * Also the base life of a LINE, which has no life constant of its own.
     */
    public static final int BOMB_FUSE = 30;
    /** Ticks a pool lasts before it bursts. */
    public static final int POOL_LIFE = 80;
    public static final float BOMB_RADIUS = 1.2f;
    public static final float POOL_RADIUS = 5f;

    public static final DustParticleOptions VENOM =
        new DustParticleOptions(new Vector3f(0.62f, 0.86f, 0.2f), 1.4f);
    public static final DustParticleOptions DARK_VENOM =
        new DustParticleOptions(new Vector3f(0.3f, 0.5f, 0.08f), 1.8f);

    private static final EntityDataAccessor<Integer> DATA_KIND =
        SynchedEntityData.m_135353_(ScorpionlordPoison.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
        SynchedEntityData.m_135353_(ScorpionlordPoison.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
        SynchedEntityData.m_135353_(ScorpionlordPoison.class, EntityDataSerializers.f_135028_);

    @Nullable private ScorpionlordEntity owner;
    /** Group id handed to the owner when this bursts. */
    private int group;

    public ScorpionlordPoison(EntityType<? extends ScorpionlordPoison> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Server-side: lay poison of the given kind on the ground below {@code at}. */
    @Nullable
    static ScorpionlordPoison spill(ServerLevel level, ScorpionlordEntity owner, Vec3 at, int kind) {
        return spill(level, owner, at, kind, 0);
    }

    /** Server-side: lay poison of the given kind on the ground below {@code at}, its life
     *  lengthened by {@code laterTicks}. */
    @Nullable
    static ScorpionlordPoison spill(ServerLevel level, ScorpionlordEntity owner, Vec3 at, int kind,
                                    int laterTicks) {
        Vec3 ground = owner.groundAt(at);
        ScorpionlordPoison poison = ScorpionlordRegistry.POISON.get().m_20615_(level);
        // Returns null when groundAt finds no ground or no entity is made, so callers must cope
        // with null.
        if (ground == null || poison == null) {
            return null;
        }
        poison.owner = owner;
        poison.f_19804_.m_135381_(DATA_KIND, kind);
        // Any kind other than POOL or LINE gets the bomb radius.
        poison.f_19804_.m_135381_(DATA_RADIUS,
            kind == POOL ? POOL_RADIUS : kind == LINE ? LINE_RADIUS : BOMB_RADIUS);
        // Life is the base plus laterTicks, with negatives ignored. A pool with laterTicks 20
        // lasts 100 ticks, and a bomb or line given -5 still lasts 30.
        poison.f_19804_.m_135381_(DATA_LIFE, (kind == POOL ? POOL_LIFE : BOMB_FUSE) + Math.max(0, laterTicks));
        poison.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_,
            owner.m_217043_().m_188501_() * 360f, 0f);
        level.m_7967_(poison);
        owner.addPoison(poison);

        // The splash.
        level.m_8767_(VENOM, ground.f_82479_, ground.f_82480_ + 0.2, ground.f_82481_,
            kind == POOL ? 40 : 14, poison.radius() * 0.4, 0.15, poison.radius() * 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123753_, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_,
            kind == POOL ? 20 : 8, poison.radius() * 0.3, 0.2, poison.radius() * 0.3, 0.1);
        return poison;
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    /** Tags this poison with a group, passed on to the owner when it bursts. */
    void group(int g) {
        this.group = g;
    }

    /** Render seam: how much of its radius the poison shows right now; a pool swells in more
     *  slowly. */
    public float shownRadius(float partialTick) {
        float age = this.f_19797_ + partialTick;
        float grow = kind() == POOL ? 10f : 3f;
        // Starts at a fifth of the radius. A pool is full grown after 8 ticks (0.2 + 8/10), a bomb
        // or line after 2.4.
        return radius() * Mth.m_14036_(0.2f + age / grow, 0.2f, 1f);
    }

    /** Render seam: 0 fresh → 1 about to burst. */
    public float ripeness(float partialTick) {
        // life() is at least 30 on every path shown, so this never divides by zero.
        return Mth.m_14036_((this.f_19797_ + partialTick) / (float) life(), 0f, 1f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            clientTick();
            return;
        }
        // The owner is set only in spill and nothing is saved, so a poison read back from disk has
        // no owner and is removed on its first server tick. The same happens once its owner fails
        // these checks.
        if (this.owner == null || !this.owner.m_6084_() || this.owner.m_213877_()) {
            this.m_146870_();
            return;
        }
        // Soaks every 10 ticks, starting at tick 10, with tick 0 excluded. The pool is full grown
        // by then, so every soak uses the full radius. At tick 80 the last soak and the burst
        // share a tick.
        if (kind() == POOL && this.f_19797_ > 4 && this.f_19797_ % 10 == 0) {
            this.owner.poisonSoak(level, this.m_20182_(), shownRadius(0f));
        }
        if (this.f_19797_ >= life()) {
            burst(level);
        }
    }

    /** The burst: the owner deals the damage, then particles, a light burst and sound, and the
     *  poison is removed. */
    public void burst(ServerLevel level) {
        // The burst reaches past the laid radius: a pool's 5 becomes 6.25, a line's reach is 1.6
        // and a bomb's is 2.2.
        double r = kind() == POOL ? radius() * 1.25
            : kind() == LINE ? 1.6 : 2.2;
        // burst is public and can run without an owner, in which case only the effects play.
        if (this.owner != null) {
            this.owner.poisonBurst(level, this.m_20182_(), r,
                kind() == POOL ? 0.8f : kind() == LINE ? 0.35f : 0.45f, this.group);
        }
        level.m_8767_(VENOM, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
            kind() == POOL ? 90 : 30, r * 0.45, 0.6, r * 0.45, 0.08);
        level.m_8767_(DARK_VENOM, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
            kind() == POOL ? 40 : 14, r * 0.35, 0.3, r * 0.35, 0.05);
        level.m_8767_(ParticleTypes.f_123753_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
            kind() == POOL ? 40 : 14, r * 0.3, 0.4, r * 0.3, 0.25);
        DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.25, 0), new Vec3(0, 1, 0), r, 0x9CF25A,
            0.5f, 12);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            SoundEvents.f_12291_, SoundSource.HOSTILE, 1.6f, 0.6f);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            SoundEvents.f_12388_, SoundSource.HOSTILE, 1.8f, 0.5f);
        this.m_146870_();
    }

    private void clientTick() {
        float r = shownRadius(0f);
        float ripe = ripeness(0f);
        // A glint over the puddle, thicker as it grows and ripens.
        if (this.f_19796_.m_188501_() < 0.25f + r * 0.12f + ripe * 0.4f) {
            // A random angle in radians and the square root of a uniform value spread the glints
            // evenly over the disc, within 85% of its radius.
            double a = this.f_19796_.m_188500_() * 6.2831854820251465;
            double d = Math.sqrt(this.f_19796_.m_188500_()) * r * 0.85;
            this.m_9236_().m_7106_(this.f_19796_.m_188503_(3) == 0 ? ParticleTypes.f_123772_ : VENOM,
                this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.1, this.m_20189_() + Math.sin(a) * d,
                0, 0.03 + ripe * 0.05, 0);
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, BOMB);
        this.f_19804_.m_135372_(DATA_RADIUS, BOMB_RADIUS);
        this.f_19804_.m_135372_(DATA_LIFE, BOMB_FUSE);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // Widened by the radius plus 0.5 on each side, so a pool's box grows by 5.5 each way to
        // cover the whole puddle.
        return this.m_20191_().m_82377_(radius() + 0.5, 0.5, radius() + 0.5);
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
    public boolean m_6094_() {
        return false;
    }
}
