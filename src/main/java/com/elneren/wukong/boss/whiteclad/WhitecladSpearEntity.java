package com.elneren.wukong.boss.whiteclad;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Whiteclad Noble's thrown spear. It flies to where it was aimed, strikes and plants
 * itself there, and when recalled flies back to his hand, hurting his foes along the way.
 * <p>
 * It is server-authoritative: no physics, no gravity, a handful of phases, and it is never
 * saved. Without a living owner it goes away.
 */
public class WhitecladSpearEntity extends Entity {

    /** It is in the air and it will stick where it landed. */
    public static final int FLYING = 0;
    /** It is planted where it landed. */
    public static final int STUCK = 1;
    /** It is flying back to his hand, and hurting as it goes. */
    public static final int RETURNING = 2;

    /** How long the flight takes to reach its mark (~0.35s). */
    private static final int FLIGHT_TICKS = 7;

    /**
     * Synced so the client knows when it is STUCK and can draw its particles. DATA_GLOW lets the
     * client show the serpent's throw.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(WhitecladSpearEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_GLOW =
            SynchedEntityData.m_135353_(WhitecladSpearEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Set only by thrown and only on the server. A spear made any other way has no owner and is
     * removed on its first server tick.
     */
    @Nullable
    private WhitecladNobleEntity owner;
    @Nullable
    private UUID ownerId;
    private Vec3 from = Vec3.f_82478_;
    private Vec3 to = Vec3.f_82478_;
    private float impactDamage;
    private float returnDamage;
    private int stateTicks;
    /**
     * Each victim is hit at most once per phase. recall clears it, so foes hit by the impact can
     * be hit again on the way back.
     */
    private final Set<UUID> struck = new HashSet<>();

    public WhitecladSpearEntity(EntityType<? extends WhitecladSpearEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Sends it. {@code impactDamage} is dealt where it lands, {@code returnDamage} on the way back. */
    public static WhitecladSpearEntity thrown(ServerLevel level, WhitecladNobleEntity owner,
                                              Vec3 from, Vec3 target, float impactDamage, float returnDamage) {
        WhitecladSpearEntity spear =
                WhitecladRegistry.SPEAR.get().m_20615_(level);
        spear.owner = owner;
        spear.ownerId = owner.m_20148_();
        spear.from = from;
        // With no ground found it aims at the raw target point.
        Vec3 ground = owner.groundAt(target);
        spear.to = ground != null ? ground : target;
        spear.impactDamage = impactDamage;
        spear.returnDamage = returnDamage;
        // Set before the spear is added to the level, so the first sync already carries it.
        spear.f_19804_.m_135381_(DATA_GLOW, owner.isSerpent());
        spear.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        spear.pointAlong(spear.to.m_82546_(from));
        level.m_7967_(spear);
        return spear;
    }

    public int state() {
        return f_19804_.m_135370_(DATA_STATE);
    }

    public boolean glows() {
        return f_19804_.m_135370_(DATA_GLOW);
    }

    public boolean ownedBy(WhitecladNobleEntity boss) {
        return boss.m_20148_().equals(ownerId);
    }

    /** Calls it back to his hand; does nothing if it is already returning. */
    public void recall() {
        // Repeated recalls are ignored, so the 30-tick return limit keeps counting from the first
        // one.
        if (state() == RETURNING) {
            return;
        }
        f_19804_.m_135381_(DATA_STATE, RETURNING);
        stateTicks = 0;
        struck.clear();
        this.from = m_20182_();
        m_5496_(SoundEvents.f_12516_, 1.6F, 0.9F);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                    30, 0.5, 0.2, 0.5, 0.2);
        }
    }

    private void pointAlong(Vec3 dir) {
        // A near-zero direction keeps the last facing instead of pointing along nothing.
        if (dir.m_82556_() < 1.0E-6) {
            return;
        }
        Vec3 unit = dir.m_82541_();
        // Yaw is atan2(z, x) in degrees, minus 90. For example, travel along +z gives atan2(1, 0)
        // = 90, so yaw is 0. Pitch is negative when the spear points upward: straight up gives
        // -90.
        float yRot = (float) (Mth.m_14136_(unit.f_82481_, unit.f_82479_) * (180.0F / (float) Math.PI)) - 90.0F;
        float xRot = (float) -(Mth.m_14136_(unit.f_82480_, Math.sqrt(unit.f_82479_ * unit.f_82479_ + unit.f_82481_ * unit.f_82481_))
                * (180.0F / (float) Math.PI));
        m_146922_(yRot);
        m_146926_(xRot);
        // The previous rotation is set equal to the new one, so the first frame does not sweep in
        // from 0.
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only draws the planted spear's particles, about one tick in three. All
        // movement and damage happen on the server.
        if (!(m_9236_() instanceof ServerLevel level)) {
            if (state() == STUCK && f_19796_.m_188503_(3) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123803_,
                        m_20185_() + f_19796_.m_188583_() * 0.2, m_20186_() + 0.8 + f_19796_.m_188500_(),
                        m_20189_(), 0.0, 0.0, 0.0);
            }
            return;
        }
        if (owner == null || !owner.m_6084_()) {
            // No living owner: the spear goes.
            m_146870_();
            return;
        }
        stateTicks++;
        switch (state()) {
            case FLYING -> {
                // t rises by 1/7 each tick and is capped at 1. Tick 1 puts it about 0.14 of the
                // way along; tick 7 lands it.
                float t = Math.min(1.0F, stateTicks / (float) FLIGHT_TICKS);
                Vec3 here = from.m_165921_(to, t);
                m_6034_(here.f_82479_, here.f_82480_, here.f_82481_);
                // It points along the whole flight line, not along each tick's step.
                pointAlong(to.m_82546_(from));
                level.m_8767_(ParticleTypes.f_123769_, here.f_82479_, here.f_82480_, here.f_82481_, 4, 0.1, 0.1, 0.1, 0.02);
                if (t >= 1.0F) {
                    land(level);
                }
            }
            case STUCK -> {
                // 200 ticks is about 10 seconds at 20 ticks a second.
                if (stateTicks > 200) {
                    // Left planted too long: it goes back to him.
                    owner.catchSpear();
                    m_146870_();
                }
            }
            default -> { // RETURNING
                Vec3 handPos = owner.handPoint();
                Vec3 prev = m_20182_();
                Vec3 toHand = handPos.m_82546_(prev);
                double speed = 1.6; // blocks a tick
                // Either it is within one step of the hand, or it has been out for more than 30
                // ticks (at most 48 blocks at 1.6 a tick). The final strike sweeps whatever
                // distance is left.
                if (toHand.m_82553_() <= speed || stateTicks > 30) {
                    // Close enough, or out too long: it reaches his hand.
                    strikeAlong(level, prev, handPos, returnDamage);
                    owner.catchSpear();
                    m_146870_();
                    return;
                }
                // toHand is longer than speed here, so normalising it is never degenerate.
                Vec3 here = prev.m_82549_(toHand.m_82541_().m_82490_(speed));
                m_6034_(here.f_82479_, here.f_82480_, here.f_82481_);
                pointAlong(toHand.m_82548_());
                strikeAlong(level, prev, here, returnDamage);
                level.m_8767_(ParticleTypes.f_123769_, here.f_82479_, here.f_82480_, here.f_82481_, 6, 0.15, 0.15, 0.15, 0.05);
            }
        }
    }

    private void land(ServerLevel level) {
        f_19804_.m_135381_(DATA_STATE, STUCK);
        stateTicks = 0;
        // Pitch is raised to at least 58 degrees but never lowered.
        m_146926_(Math.max(m_146909_(), 58.0F)); // standing upright enough to read as planted
        f_19860_ = m_146909_();
        // Foes within 2.2 blocks sideways and 2 blocks up or down of the mark are hurt once each.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(to, to).m_82377_(2.2, 2.0, 2.2), owner::isFoe)) {
            if (struck.add(victim.m_20148_())) {
                hurt(victim, impactDamage, victim.m_20182_().m_82546_(to));
            }
        }
        // The impact throws water up where it hits.
        WhitecladWaterEntity.ring(level, owner, to, 2.8F, 0.0F, 10);
        level.m_8767_(ParticleTypes.f_123769_, to.f_82479_, to.f_82480_ + 0.3, to.f_82481_, 60, 0.8, 0.3, 0.8, 0.3);
        level.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + 0.3, to.f_82481_, 10, 0.6, 0.2, 0.6, 0.03);
        m_5496_(SoundEvents.f_12515_, 1.6F, 0.8F);
        m_5496_(SoundEvents.f_11917_, 1.4F, 0.9F);
    }

    /** Hurts anything along the swept segment of this tick. */
    private void strikeAlong(ServerLevel level, Vec3 a, Vec3 b, float damage) {
        // A broad box around the segment comes first, then a precise test. The end-point check
        // catches a segment that finishes inside a victim's box, because a clip alone can miss it.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(a, b).m_82400_(1.0), owner::isFoe)) {
            if ((victim.m_20191_().m_82400_(0.45).m_82371_(a, b).isPresent()
                    || victim.m_20191_().m_82400_(0.45).m_82390_(b))
                    && struck.add(victim.m_20148_())) {
                hurt(victim, damage, b.m_82546_(a));
            }
        }
    }

    private void hurt(LivingEntity victim, float damage, Vec3 away) {
        // This reset applies only when the owner caused the last damage, so the spear's own hits
        // are not blocked by his.
        if (victim.f_19802_ > 10
                && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == owner) {
            victim.f_19802_ = 0;
        }
        if (victim.m_6469_(owner.blowSource(), damage)) {
            // Knockback is horizontal only and is skipped when the victim stands almost exactly on
            // the point.
            Vec3 knock = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            if (knock.m_82556_() > 1.0E-4) {
                knock = knock.m_82541_();
                victim.m_147240_(0.5, -knock.f_82479_, -knock.f_82481_);
            }
        }
    }

    @Override
    protected void m_8097_() {
        // Every spear starts FLYING and not glowing; thrown sets the glow afterwards.
        f_19804_.m_135372_(DATA_STATE, FLYING);
        f_19804_.m_135372_(DATA_GLOW, false);
    }

    // --- A projectile, not a creature ---

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        return m_20191_().m_82400_(4.0);
    }

    /**
     * Nothing is read or written. A spear restored some other way has no owner and is removed on
     * its first server tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
