package com.elneren.wukong.boss.flintchief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 A delayed burst of the Flint Chief's lava: a warning on the ground, then a hit on every foe
 inside its radius, then a short burn.

 {@code ERUPTION} bursts from the ground after its delay and goes out when its owner dies.

 {@code DEBRIS} stays hidden for its wait, glows, falls from above and bursts where it lands.
 */
public class FlintChiefEruption extends Entity {
    public static final int ERUPTION = 0;
    public static final int DEBRIS = 1;

    /**
     * Only these four values are synced for the renderer; owner, damage and fireSeconds exist only
     * on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(FlintChiefEruption.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(FlintChiefEruption.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(FlintChiefEruption.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_WAIT =
            SynchedEntityData.m_135353_(FlintChiefEruption.class, EntityDataSerializers.f_135028_);

    /** Live lava after the burst, and the frames the flame takes to gutter. */
    public static final int BURN_TICKS = 10;
    public static final int FADE_TICKS = 8;

    /** Ticks a debris drop shows between the end of its wait and its burst. */
    public static final int DEBRIS_GLOW = 12;

    /** The ticks a debris drop takes to fall before its burst. */
    public static final int FALL_TICKS = 8;
    /** How far above the impact point a debris drop starts its fall. */
    public static final double FALL_HEIGHT = 7.0;

    /**
     * Never written by the empty tag methods at the bottom, so an instance not made by spawn() has
     * a null owner and ends on its first server tick.
     */
    @Nullable
    private ChapterBossEntity owner;
    private float damage;
    private int fireSeconds;

    public FlintChiefEruption(EntityType<? extends FlintChiefEruption> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /* ----- spawn helpers ----- */

    @Nullable
    public static FlintChiefEruption erupt(ServerLevel level, ChapterBossEntity owner,
                                           Vec3 at, int delay, float radius, float damage, int fireSeconds) {
        return spawn(level, owner, at, delay, radius, damage, fireSeconds, ERUPTION);
    }

    @Nullable
    public static FlintChiefEruption debris(ServerLevel level, ChapterBossEntity owner,
                                            Vec3 at, int wait, float damage) {
        // Debris bursts DEBRIS_GLOW ticks after its wait, with a fixed radius of 1.5 and 3 seconds
        // of fire. For example, wait 20 gives a delay of 32: hidden for ticks 0–19, glowing for
        // 20–31, bursting at 32. A negative wait counts as 0, giving a delay of 12.
        FlintChiefEruption e = spawn(level, owner, at,
                Math.max(0, wait) + DEBRIS_GLOW, 1.5f, damage, 3, DEBRIS);
        // Clamped the same way as the delay, so warning() spans exactly DEBRIS_GLOW ticks.
        if (e != null) e.f_19804_.m_135381_(DATA_WAIT, Math.max(0, wait));
        return e;
    }

    @Nullable
    private static FlintChiefEruption spawn(ServerLevel level, ChapterBossEntity owner,
                                            Vec3 at, int delay, float radius, float damage, int fire, int style) {
        FlintChiefEruption e = FlintChiefRegistry.ERUPTION.get().m_20615_(level);
        if (e == null) return null;
        e.owner = owner;
        e.damage = damage;
        e.fireSeconds = fire;
        // At least 1, because the burst fires only on a server tick where the age equals the
        // delay.
        e.f_19804_.m_135381_(DATA_DELAY, Math.max(1, delay));
        e.f_19804_.m_135381_(DATA_STYLE, style);
        e.f_19804_.m_135381_(DATA_RADIUS, radius);
        // The 0.01 lift keeps the mark just above the surface; the angle is random, from 0 to 360.
        e.m_7678_(at.f_82479_, at.f_82480_ + 0.01, at.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        level.m_7967_(e);
        return e;
    }

    /* ----- synced state, read by the renderer ----- */

    public int delay() {
        return this.f_19804_.m_135370_(DATA_DELAY);
    }

    public int style() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    /** The hidden frames before a debris drop shows; zero for an eruption. */
    public int waitTicks() {
        return this.f_19804_.m_135370_(DATA_WAIT);
    }

    /** Whether a debris drop has shown yet; an eruption has always shown. */
    public boolean showing(float partialTick) {
        // An eruption's wait is 0, so this is always true for it.
        return this.f_19797_ + partialTick >= waitTicks();
    }

    public boolean ownedBy(ChapterBossEntity boss) {
        return this.owner == boss;
    }

    /** 0→1 from the end of the wait to the burst. */
    public float warning(float pt) {
        int wait = waitTicks();
        // For example, with wait 20 and delay 32, an age of 26 gives (26 − 20) / 12 = 0.5. The
        // max(1, …) guards against delay equal to wait.
        return Mth.m_14036_((this.f_19797_ + pt - wait) / (float) Math.max(1, delay() - wait), 0f, 1f);
    }

    /** How much lava is still burning, 0→1, for the fade at the end. */
    public float flame(float pt) {
        // Rises over the first 2 ticks (BURN_TICKS × 0.2), holds full until tick 10, then fades to
        // 0 by tick 18 after the burst. That is the same age at which the server tick ends the
        // entity.
        float over = this.f_19797_ + pt - delay();
        if (over <= 0f) return 0f;
        if (over < BURN_TICKS * 0.2f) return over / (BURN_TICKS * 0.2f); // flares to full at the strike
        if (over < BURN_TICKS) return 1f;
        return Math.max(0f, 1f - (over - BURN_TICKS) / FADE_TICKS);
    }

    /** Height of the falling drop above the mark, for the renderer: -1 before the fall starts,
        then down from FALL_HEIGHT to 0 at the burst. */
    public double fallHeight(float pt) {
        float age = this.f_19797_ + pt;
        // For example, with delay 32 the fall starts at age 24. At age 28, u is 0.5 and the height
        // is 7 × (1 − 0.25) = 5.25; at age 32 it is 0.
        float start = delay() - FALL_TICKS;
        if (age < start) return -1.0; // not falling yet
        float u = Math.min(1f, (age - start) / (float) FALL_TICKS);
        float eased = 1f - u * u; // accelerating down, the way a falling thing does
        return FALL_HEIGHT * eased;
    }

    /* ----- entity plumbing ----- */

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_DELAY, 10);
        this.f_19804_.m_135372_(DATA_STYLE, ERUPTION);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.2f);
        this.f_19804_.m_135372_(DATA_WAIT, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int delay = delay();
        float radius = radius();

        // The client only shows particles. The hit and the end of life are decided on the server
        // below.
        if (this.m_9236_().f_46443_) {
            if (this.f_19797_ < waitTicks()) return; // still hidden
            if (this.f_19797_ < delay) {
                if (this.f_19796_.m_188503_(3) == 0) {
                    double a = this.f_19796_.m_188500_() * Math.PI * 2;
                    double r = this.f_19796_.m_188500_() * radius * 0.7;
                    this.m_9236_().m_7106_(ParticleTypes.f_175834_,
                            this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.05,
                            this.m_20189_() + Math.sin(a) * r, 0, 0.03, 0);
                }
                if (style() == DEBRIS && fallHeight(0f) >= 0.0) {
                    // Flame and smoke on the drop while it falls.
                    double h = fallHeight(0f);
                    this.m_9236_().m_7106_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + h + 0.5, this.m_20189_(),
                            0, 0.05, 0);
                    this.m_9236_().m_7106_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + h + 0.8, this.m_20189_(),
                            0, 0.05, 0);
                }
            } else if (this.f_19797_ < delay + BURN_TICKS) {
                for (int i = 0; i < 2; i++) {
                    double a = this.f_19796_.m_188500_() * Math.PI * 2;
                    double r = this.f_19796_.m_188500_() * radius * 0.6;
                    this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                            this.m_20185_() + Math.cos(a) * r, this.m_20186_() + this.f_19796_.m_188500_() * 1.5,
                            this.m_20189_() + Math.sin(a) * r, 0, 0.08, 0);
                }
            }
            return;
        }

        // Ends once the owner is null, once the burn and fade are over, or, for an eruption only,
        // once its owner has died. Debris keeps falling after its owner is gone.
        if (this.owner == null || this.f_19797_ > delay + BURN_TICKS + FADE_TICKS
                || (style() == ERUPTION && !this.owner.m_6084_())) {
            this.m_146870_();
            return;
        }
        // Hits exactly once, on the single tick where the age equals the delay.
        if (this.f_19797_ == delay) burst((ServerLevel) this.m_9236_(), radius);
    }

    private void burst(ServerLevel level, float radius) {
        // A coarse box: 0.5 beyond the radius sideways, and from 0.5 below to 3 above. The round
        // test on the next lines trims it.
        AABB area = new AABB(
                this.m_20185_() - radius - 0.5, this.m_20186_() - 0.5, this.m_20189_() - radius - 0.5,
                this.m_20185_() + radius + 0.5, this.m_20186_() + 3.0, this.m_20189_() + radius + 0.5);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, this.owner::isFoe)) {
            // The reach grows with the victim's size. The distance test passes the victim's own
            // height coordinate, so only the horizontal gap counts; the comparison is squared.
            double reach = radius + entity.m_20205_() * 0.5;
            if (entity.m_20275_(this.m_20185_(), entity.m_20186_(), this.m_20189_()) > reach * reach) continue;
            // Clears the hurt pause only when the last blow came from this owner, so the burst
            // still lands right after the owner's own hit.
            if (entity.f_19802_ > 10 && entity.m_21225_() != null
                    && entity.m_21225_().m_7639_() == this.owner) entity.f_19802_ = 0;
            // Burning and the push happen only when the hit went through and fireSeconds is above
            // 0.
            if (entity.m_6469_(this.m_269291_().m_269333_(this.owner), this.damage) && this.fireSeconds > 0) {
                entity.m_20254_(this.fireSeconds);
                // Push the victim away from the centre of the burst.
                Vec3 away = entity.m_20182_().m_82546_(this.m_20182_());
                // Skips the push for a victim at the exact centre, where there is no direction to
                // push.
                if (away.m_165925_() > 1.0E-4) {
                    away = away.m_82541_();
                    entity.m_147240_(0.3, -away.f_82479_, -away.f_82481_);
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                4, radius * 0.3, 0.2, radius * 0.3, 0);
        level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                24, radius * 0.4, 0.8, radius * 0.4, 0.06);
        if (style() == DEBRIS) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50730_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 24, 0.5, 0.3, 0.5, 0.2);
            level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                    1, 0, 0, 0, 0);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11726_, SoundSource.HOSTILE, 1.8f, 0.6f);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9f, 1.1f);
        } else {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11874_, SoundSource.HOSTILE, 1.2f, 0.6f + this.f_19796_.m_188501_() * 0.2f);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12032_, SoundSource.HOSTILE, 1.4f, 0.6f);
        }
    }

    @Override
    public boolean m_6783_(double dist) {
        // Compared squared: visible out to 96 blocks.
        return dist < 96 * 96;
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
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
