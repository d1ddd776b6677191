package com.elneren.wukong.boss.bishuibeast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A wide breath cone (flamethrower or icethrower) that is GROWN from the beast's mouth
 * until it reaches its length (or the wall), and follows the beast's aim. The model does
 * the growing and retracting from the synced length and ending flag ({@link #ending});
 * the area effects (sweeping hits, scorched ground) stop as soon as it starts to collapse.
 */
public class BishuiBeastBreathEntity extends BishuiBeastEffectEntity {
    /** Top length of the breath, in blocks. Also the block-ray reach. */
    public static final double REACH = 11.0D;
    /** Ticks to grow to full length at the start, and to collapse at the end. */
    private static final int GROW = 5;

    /**
     * Aim, length and the ending flag are synced so both sides build the same cone.
     */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(BishuiBeastBreathEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PITCH =
            SynchedEntityData.m_135353_(BishuiBeastBreathEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_LENGTH =
            SynchedEntityData.m_135353_(BishuiBeastBreathEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_ENDING =
            SynchedEntityData.m_135353_(BishuiBeastBreathEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Last hit tick per target UUID, giving each target its own 10-tick hit cooldown.
     */
    private final Map<UUID, Integer> lastHit = new HashMap<>();
    private float strength = 0.35f;
    /**
     * -1 means not ending. stop() sets it to GROW + 1.
     */
    private int fadeTicks = -1;

    // Previous-tick copies of the synced aim and length, for smooth render-time lerping.
    public float yawO;
    public float pitchO;
    public float lengthO;

    public BishuiBeastBreathEntity(EntityType<? extends BishuiBeastBreathEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static BishuiBeastBreathEntity start(ServerLevel level, BishuiBeastEntity owner, int element,
                                                Vec3 mouth, float yaw, float pitch, float strength) {
        BishuiBeastBreathEntity breath = new BishuiBeastBreathEntity(BishuiBeastRegistry.BREATH.get(), level);
        breath.setOwner(owner);
        breath.setElement(element);
        breath.strength = strength;
        breath.m_7678_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, yaw, pitch);
        breath.f_19804_.m_135381_(DATA_YAW, yaw);
        breath.f_19804_.m_135381_(DATA_PITCH, pitch);
        level.m_7967_(breath);
        return breath;
    }

    /** Re-aims the cone as the beast sweeps. */
    public void aim(Vec3 mouth, float yaw, float pitch) {
        // Only the position moves here. The cone's direction comes from the synced yaw and pitch,
        // not from the entity's rotation.
        this.m_6034_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
        this.f_19804_.m_135381_(DATA_YAW, yaw);
        this.f_19804_.m_135381_(DATA_PITCH, pitch);
    }

    /** Tell the cone to collapse back and vanish (idempotent). */
    public void stop() {
        // The guard keeps a repeated call from restarting the collapse countdown.
        if (this.fadeTicks < 0) {
            this.fadeTicks = GROW + 1;
            this.f_19804_.m_135381_(DATA_ENDING, true);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_YAW, 0f);
        this.f_19804_.m_135372_(DATA_PITCH, 0f);
        this.f_19804_.m_135372_(DATA_LENGTH, 0f);
        this.f_19804_.m_135372_(DATA_ENDING, false);
    }

    public float yaw() { return this.f_19804_.m_135370_(DATA_YAW); }

    public float pitch() { return this.f_19804_.m_135370_(DATA_PITCH); }

    /** How far along the cone currently stretches, synced to the renderer. */
    public float length() { return this.f_19804_.m_135370_(DATA_LENGTH); }

    /** True while the model plays the collapse; the effects stop immediately. */
    public boolean ending() { return this.f_19804_.m_135370_(DATA_ENDING); }

    public Vec3 direction() {
        // Built from the synced values, so server and client compute the same axis.
        return Vec3.m_82498_(pitch(), yaw());
    }

    /** Cone radius at a given distance from the mouth. */
    public static double widthAt(double distance) {
        // Linear spread: 0.5 at the mouth, 0.5 + 11 × 0.17 = 2.37 at full REACH.
        return 0.5 + distance * 0.17;
    }

    @Override
    public void m_8119_() {
        // Copied before anything else this tick, so they still hold last tick's values for
        // lerping.
        if (this.m_9236_().f_46443_) {
            yawO = yaw();
            pitchO = pitch();
            lengthO = length();
        }
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BishuiBeastEntity owner = owner();
        // Hard cap of 400 ticks, so a cone that is never stopped still goes away. It also ends as
        // soon as the owner dies.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > 400) {
            this.m_146870_();
            return;
        }
        // After stop() sets 6, the countdown reaches 0 and discards the cone on the sixth tick
        // after.
        if (this.fadeTicks >= 0 && --this.fadeTicks <= 0) {
            this.m_146870_();
            return;
        }

        Vec3 start = m_20182_();
        Vec3 dir = direction();
        // Growing over the first ticks, but never shoot through a wall: stop at the first block.
        double grown = REACH * Mth.m_14008_(this.f_19797_ / (double) GROW, 0.0, 1.0);
        BlockHitResult hit = level.m_45547_(new ClipContext(start, start.m_82549_(dir.m_82490_(grown)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // On a block hit, the length is cut to the distance to the hit point.
        double length = hit.m_6662_() == HitResult.Type.MISS ? grown : hit.m_82450_().m_82554_(start);
        this.f_19804_.m_135381_(DATA_LENGTH, (float) length);
        if (this.fadeTicks >= 0) {
            // Collapsing: purely cosmetic, nothing is swept and nothing is scorched.
            return;
        }
        Vec3 end = start.m_82549_(dir.m_82490_(length));

        // Inflated by the widest part of the cone plus 0.5, so targets whose body pokes into the
        // cone are gathered.
        AABB sweep = new AABB(start, end).m_82400_(widthAt(length) + 0.5);
        for (LivingEntity target : foesIn(owner, sweep)) {
            // Distance from the cone's axis, capped to its length (not the whole infinite line).
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            // The projection is clamped to [0, length], so targets behind the mouth or past the
            // tip are measured from those endpoints.
            double along = Mth.m_14008_(to.m_82546_(start).m_82526_(dir), 0.0, length);
            Vec3 point = start.m_82549_(dir.m_82490_(along));
            // Subtracting half the target's width lets a body that merely touches the cone edge
            // count as inside.
            double offset = point.m_82554_(to) - target.m_20205_() * 0.5;
            if (offset > widthAt(along)) {
                continue;
            }
            Integer last = this.lastHit.get(target.m_20148_());
            // Full hits land at most once every 10 ticks per target. Between hits, ice still adds
            // 7 frost each tick.
            if (last == null || this.f_19797_ - last >= 10) {
                this.lastHit.put(target.m_20148_(), this.f_19797_);
                owner.effectHit(target, this.strength, dir, 0.25, 0, element(), 4, 18f);
            } else if (isIce()) {
                BishuiBeastChill.add(owner, target, 7f); // keep the frost buildup coming
            }
        }

        owner.arena().breathReaches(owner, start, end, widthAt(length), element());
        // Ground is only left every fifth tick, and only when the ray stops on a block's top face,
        // so walls and ceilings get none.
        if (hit.m_6662_() == HitResult.Type.BLOCK && this.f_19797_ % 5 == 0 && hit.m_82434_() == Direction.UP) {
            BishuiBeastFloorEntity.spawn(level, owner, isIce() ? 1 : 0, hit.m_82450_(), 1.3, 70, 0.12f);
        }

        // Particles scattered through the cone.
        for (int i = 0; i < 4; i++) {
            // Each particle sits at a random point along the length, jittered by the cone's width
            // at that point.
            double t = this.f_19796_.m_188500_() * length;
            Vec3 at = start.m_82549_(dir.m_82490_(t)).m_82520_((this.f_19796_.m_188500_() - 0.5) * widthAt(t),
                    (this.f_19796_.m_188500_() - 0.5) * widthAt(t), (this.f_19796_.m_188500_() - 0.5) * widthAt(t));
            if (isIce()) {
                level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);
                if (this.f_19796_.m_188503_(3) == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);
                }
            } else {
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.03);
                if (this.f_19796_.m_188503_(3) == 0) {
                    level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 1, 0.2, 0.2, 0.2, 0.01);
                }
            }
        }
    }

    // Wide enough to keep the whole cone rendered.
    @Override
    public AABB m_6921_() {
        // 14 blocks is more than REACH (11) plus the widest cone (2.37), so the culling box always
        // covers the cone.
        return this.m_20191_().m_82400_(14.0);
    }
}
