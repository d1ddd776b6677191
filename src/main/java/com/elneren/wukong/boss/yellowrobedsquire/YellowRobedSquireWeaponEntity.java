/*
 * Runs a boss's thrown weapons as one entity whose synced kind chooses between a spear that flies
 * straight and a sword that arcs onto a marked spot. The static spear and sword methods fill in
 * owner, start point, damage and target before adding the entity to the level. Each server update
 * then moves it, checks the travelled segment for the owner's foes through strikeAlong and hurt,
 * and hands over to stick to plant it. The shared struck set limits each foe to one hit per
 * weapon. On the client it only draws dust around the sword's target.
 */
package com.elneren.wukong.boss.yellowrobedsquire;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The squire's thrown weapons, one generic entity with a {@link #kind}:
 *
 * <ul>
 *   <li>{@link #SPEAR} — a quick thrown spear: fast, straight, gravity-free; damages the foes it
 *       crosses and plants where it hits a solid block (or after flying too long).</li>
 *   <li>{@link #SWORD} — a longsword in flight: arcs up high then dives down onto the marked
 *       spot, damaging anyone beneath, and stays planted.</li>
 * </ul>
 *
 * Once planted, the weapon stays for a short while and then crumbles away.
 */
public class YellowRobedSquireWeaponEntity extends Entity {

    /**
     * Values of the synced kind; the default set up in m_8097_ is SPEAR.
     */
    public static final int SPEAR = 0;
    public static final int SWORD = 1;

    /**
     * Values of the synced state; stick is the only place that switches to STUCK, and that change
     * is never undone.
     */
    public static final int FLYING = 0;
    public static final int STUCK = 1;

    /**
     * Distance a spear moves per update, so its 40-update flight limit covers at most 40 × 1.6 =
     * 64 blocks.
     */
    private static final double SPEAR_SPEED = 1.6;
    /**
     * Number of updates from launch to landing; swordPoint scales its counter by this.
     */
    private static final int SWORD_FLIGHT = 20;
    /**
     * A planted weapon crumbles on the first update where stateTicks exceeds 30, which is the 31st
     * update after stick resets the counter.
     */
    private static final int STUCK_TICKS = 30;

    /**
     * Kind, state and target are synced values, so the client-side clientTick can read them; the
     * other fields below exist only on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(YellowRobedSquireWeaponEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(YellowRobedSquireWeaponEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_TARGET =
            SynchedEntityData.m_135353_(YellowRobedSquireWeaponEntity.class, EntityDataSerializers.f_268676_);

    /**
     * Set only by the factories; m_8119_ ends the weapon when this is null or fails the liveness
     * check.
     */
    @Nullable private YellowRobedSquireEntity owner;
    /**
     * Launch point; the sword's arc is recomputed from it on every update.
     */
    private Vec3 from = Vec3.f_82478_;
    /**
     * Per-update spear step, which is already scaled by SPEAR_SPEED; the sword never uses it.
     */
    private Vec3 velocity = Vec3.f_82478_;
    private float damage;
    /**
     * Counts updates within the current state and is reset to 0 by stick, so flight timing and
     * planted lifetime each count from their own start.
     */
    private int stateTicks;
    /**
     * UUIDs already hit by this weapon, shared by the flight sweep and the landing burst, so no
     * foe is hit twice.
     */
    private final Set<UUID> struck = new HashSet<>();

    public YellowRobedSquireWeaponEntity(EntityType<? extends YellowRobedSquireWeaponEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Launches a quick spear from {@code from} toward {@code aim}. */
    public static void spear(ServerLevel level, YellowRobedSquireEntity owner, Vec3 from, Vec3 aim, float damage) {
        // The entity may fail to be created, in which case nothing is launched.
        YellowRobedSquireWeaponEntity s = YellowRobedSquireRegistry.WEAPON.get().m_20615_(level);
        if (s == null) {
            return;
        }
        s.owner = owner;
        s.from = from;
        Vec3 toAim = aim.m_82546_(from);
        // If aim nearly coincides with from, the direction falls back to the owner's facing;
        // either way the unit direction is scaled to 1.6.
        s.velocity = (toAim.m_82556_() < 1.0e-4 ? owner.facing() : toAim.m_82541_()).m_82490_(SPEAR_SPEED);
        s.damage = damage;
        s.f_19804_.m_135381_(DATA_KIND, SPEAR);
        s.f_19804_.m_135381_(DATA_TARGET, aim.m_252839_());
        s.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        s.pointAlong(s.velocity);
        level.m_7967_(s);
    }

    /** Launches a falling longsword from {@code from} toward the marked {@code spot}. */
    public static void sword(ServerLevel level, YellowRobedSquireEntity owner, Vec3 from, Vec3 spot, float damage) {
        YellowRobedSquireWeaponEntity s = YellowRobedSquireRegistry.WEAPON.get().m_20615_(level);
        if (s == null) {
            return;
        }
        s.owner = owner;
        s.from = from;
        s.damage = damage;
        s.f_19804_.m_135381_(DATA_KIND, SWORD);
        s.f_19804_.m_135381_(DATA_TARGET, spot.m_252839_());
        s.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        // The sword starts pointing straight up, matching its first eight updates in m_8119_.
        s.pointAlong(new Vec3(0.0, 1.0, 0.0));
        level.m_7967_(s);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public int state() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    public Vec3 target() {
        // Stored as a float vector in synced data, so the target comes back with float precision.
        return new Vec3(this.f_19804_.m_135370_(DATA_TARGET));
    }

    /**
     * Compares identity, not equality.
     */
    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    /** Orients the entity's model to fly along {@code dir} (spears point forward). */
    private void pointAlong(Vec3 dir) {
        // A near-zero direction leaves the current rotation unchanged rather than normalizing it.
        if (dir.m_82556_() < 1.0e-6) {
            return;
        }
        Vec3 d = dir.m_82541_();
        // Yaw comes from the horizontal components with a quarter turn taken off; pitch compares
        // the vertical part with the horizontal length and is negated, so a rising direction gives
        // a negative pitch.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * Mth.f_144834_) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * Mth.f_144834_);
        this.m_146922_(yaw);
        this.m_146926_(pitch);
    }

    /** The sword's deterministic flight position at tick {@code t}: a parabolic arc from launch to target. */
    private Vec3 swordPoint(double t) {
        // Example: launch and target 20 apart, t = 10, so f = 0.5 and apex = 7 + 20 × 0.15 = 10.
        // The lift is 10 × 4 × 0.5 × 0.5 = 10, the peak. At f = 0 or 1 the lift is 0, so the arc
        // starts at from and ends exactly on the target.
        double f = Mth.m_14008_(t / SWORD_FLIGHT, 0.0, 1.0);
        Vec3 to = target();
        Vec3 flat = from.m_165921_(to, f);
        double apex = 7.0 + from.m_82554_(to) * 0.15;
        return flat.m_82520_(0.0, apex * 4.0 * f * (1.0 - f), 0.0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            clientTick();
            return;
        }
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        // Counted before the state check, so both the planted lifetime and the flight timing see
        // the already-increased value.
        stateTicks++;
        if (state() == STUCK) {
            if (stateTicks > STUCK_TICKS) {
                this.owner.crumble(level, this.m_20182_().m_82520_(0.0, 0.8, 0.0));
                this.m_146870_();
            }
            return;
        }
        if (kind() == SPEAR) {
            Vec3 a = this.m_20182_();
            // The spear sweeps the whole step before moving, so foes between a and b are hit even
            // when the step ends in a block.
            Vec3 b = a.m_82549_(this.velocity);
            strikeAlong(level, a, b);
            if (!this.m_6084_()) {
                return; // removed while striking
            }
            BlockPos at = BlockPos.m_274446_(b);
            // Checks only the block holding the end point, so whether a block counts as open is
            // decided at b alone.
            boolean open = level.m_8055_(at).m_60812_(level, at).m_83281_();
            if (open && stateTicks <= 40) {
                this.m_6034_(b.f_82479_, b.f_82480_, b.f_82481_);
                pointAlong(this.velocity);
                level.m_8767_(YellowRobedSquireEntity.GOLD_DUST, a.f_82479_, a.f_82480_, a.f_82481_, 2, 0.05, 0.05, 0.05, 0.0);
            } else {
                // Hit a solid block or flew too long: stop short and plant.
                Vec3 stop = a.m_82549_(this.velocity.m_82490_(0.6));
                this.m_6034_(stop.f_82479_, stop.f_82480_, stop.f_82481_);
                stick(level, false);
            }
        } else {
            // Positions come from swordPoint rather than velocity, so the sword's path depends
            // only on from, target and the counter.
            Vec3 a = swordPoint(stateTicks - 1);
            Vec3 b = swordPoint(stateTicks);
            this.m_6034_(b.f_82479_, b.f_82480_, b.f_82481_);
            // Points straight up for the first eight updates, then along the segment just flown,
            // which turns downward once the arc passes its peak.
            pointAlong(stateTicks < 9.0 ? new Vec3(0.0, 1.0, 0.0) : b.m_82546_(a));
            if (stateTicks > 10) { // diving — damages anyone it falls through
                strikeAlong(level, a, b);
            }
            level.m_8767_(YellowRobedSquireEntity.GOLD_DUST, b.f_82479_, b.f_82480_, b.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
            // At 20 the position equals the target, since swordPoint clamps f to 1.
            if (stateTicks >= SWORD_FLIGHT) {
                /* Landed tip-down. */
                this.m_146926_(80.0F);
                stick(level, true);
            }
        }
    }

    /** Plants the weapon in place; the sword's landing also sends a golden burst and hits nearby foes. */
    private void stick(ServerLevel level, boolean burst) {
        this.f_19804_.m_135381_(DATA_STATE, STUCK);
        // Restarts the counter so the 30-update planted lifetime is measured from the landing.
        this.stateTicks = 0;
        Vec3 at = this.m_20182_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 30, 0.4, 0.2, 0.4, 0.2);
        this.m_5496_(SoundEvents.f_12331_, 1.6F, 0.7F);
        if (burst) {
            this.owner.sand(level, at, 2.0);
            DivineLightEntity.burst(level, at.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0),
                    3.0, 0xFFC23D, 0.25F, 10);
            level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            // The box (2.8 across, 2.0 up and down) only gathers candidates; the next test uses
            // horizontal distance from the landing point, so height inside the box does not
            // matter.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82377_(2.8, 2.0, 2.8), this.owner::isFoe)) {
                // Example: a foe 0.6 wide passes when its horizontal squared distance is below
                // 5.29 + 0.6 = 5.89, which is about 2.43 blocks.
                if (e.m_20275_(at.f_82479_, e.m_20186_(), at.f_82481_) < 2.3 * 2.3 + e.m_20205_() && this.struck.add(e.m_20148_())) {
                    // Knockback points away from the landing point.
                    hurt(e, this.damage, e.m_20182_().m_82546_(at));
                }
            }
            this.m_5496_(SoundEvents.f_11913_, 1.2F, 1.1F);
        }
    }

    /** Damages foes along one flight sub-segment (swept with a little forgiveness). */
    private void strikeAlong(ServerLevel level, Vec3 a, Vec3 b) {
        // The query box is the segment's bounds grown by 1; each candidate's own box, grown by
        // 0.4, must be crossed by the segment or contain its end point.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(a, b).m_82400_(1.0), this.owner::isFoe)) {
            if ((e.m_20191_().m_82400_(0.4).m_82371_(a, b).isPresent() || e.m_20191_().m_82400_(0.4).m_82390_(b))
                    && this.struck.add(e.m_20148_())) {
                // The flight direction is passed as the away vector, so knockback pushes foes
                // along the weapon's path.
                hurt(e, this.damage, b.m_82546_(a));
                level.m_8767_(ParticleTypes.f_123797_,
                        e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 10, 0.3, 0.3, 0.3, 0.2);
            }
        }
    }

    private void hurt(LivingEntity victim, float amount, Vec3 away) {
        if (victim.f_19802_ > 10
                && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this.owner) {
            victim.f_19802_ = 0; // lets this hit land through i-frames left by the owner's earlier hit
        }
        // Knockback is applied only when the damage call reports success.
        if (victim.m_6469_(this.owner.blowSource(), amount)) {
            Vec3 flat = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            // A straight-down blow, or a foe exactly on the landing point, has no horizontal part,
            // so no knockback is given.
            if (flat.m_82556_() > 1.0e-4) {
                flat = flat.m_82541_();
                victim.m_147240_(0.7, -flat.f_82479_, -flat.f_82481_);
            }
        }
    }

    private void clientTick() {
        // Only a flying sword draws anything on the client; spears and planted weapons draw
        // nothing here.
        if (kind() == SWORD && state() == FLYING) {
            Vec3 spot = target(); // golden ring around the landing spot
            for (int i = 0; i < 5; i++) {
                // Each update draws five dust motes at random angles on a radius-2 circle, 0.1
                // above the target.
                double a = this.f_19796_.m_188500_() * Mth.f_144832_;
                this.m_9236_().m_7106_(YellowRobedSquireEntity.GOLD_DUST,
                        spot.f_82479_ + Math.cos(a) * 2.0, spot.f_82480_ + 0.1, spot.f_82481_ + Math.sin(a) * 2.0,
                        0.0, 0.02, 0.0);
            }
        }
    }

    @Override
    protected void m_8097_() {
        // Starts as a flying spear with a zero target until a factory overwrites these.
        this.f_19804_.m_135372_(DATA_KIND, SPEAR);
        this.f_19804_.m_135372_(DATA_STATE, FLYING);
        this.f_19804_.m_135372_(DATA_TARGET, new Vector3f());
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // Returns the entity's box grown by 4 in every direction.
        return this.m_20191_().m_82400_(4.0);
    }

    /**
     * Reads and writes nothing, so owner, from, velocity, damage and struck exist only in memory.
     */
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
