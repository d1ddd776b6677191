package com.elneren.wukong.boss.blackwind;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The yaoguai's breath of black wind: a sweeping fan let out in a long arc.
 * <p>
 * Its position never moves; only the heading turns, from the start yaw through
 * {@code sweep} degrees over the life of the breath. The entity carries only the
 * geometry of the fan.
 */
public class BlackWindBreathEntity extends BlackWindEffectEntity {

    /** Ticks before the sweep begins. */
    public static final int RAMP = 2;
    /** Ticks the sweep runs once it has begun. */
    public static final int SWEEP_TICKS = 24;
    /** Total ticks a breath lives. */
    public static final int LIFE = RAMP + SWEEP_TICKS + 6;
    /** The full reach of the fan, in blocks. */
    public static final double RANGE = 7.0;

    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(BlackWindBreathEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SWEEP =
            SynchedEntityData.m_135353_(BlackWindBreathEntity.class, EntityDataSerializers.f_135029_);

    public BlackWindBreathEntity(EntityType<? extends BlackWindBreathEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Lets out a breath at {@code mouth}, starting at {@code fromYaw}.
     *
     * @param sweep total degrees of the arc, signed
     */
    public static BlackWindBreathEntity breathe(ServerLevel level, BlackWindKingEntity king,
                                                Vec3 mouth, float fromYaw, float sweep) {
        BlackWindBreathEntity breath = BlackWindRegistry.BREATH.get().m_20615_(level);
        if (breath == null) return null;
        breath.setOwner(king);
        breath.f_19804_.m_135381_(DATA_YAW, fromYaw);
        breath.f_19804_.m_135381_(DATA_SWEEP, sweep);
        breath.m_7678_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, fromYaw, 0.0F);
        level.m_7967_(breath);
        return breath;
    }

    /** The heading of the fan at {@code age}: eased from the start across the sweep. */
    public float yawAt(float age) {
        // At age 14, (14 - 2) / 24 = 0.5, and smoothstep of 0.5 is 0.5, so the fan is half through
        // the sweep.
        float t = Mth.m_14036_((age - RAMP) / SWEEP_TICKS, 0.0F, 1.0F);
        t = t * t * (3.0F - 2.0F * t); // smoothstep: slow start, fast middle, slow end
        // Sweep is signed, so a negative value turns the other way. The result is not wrapped to
        // -180..180.
        return f_19804_.m_135370_(DATA_YAW) + f_19804_.m_135370_(DATA_SWEEP) * t;
    }

    /** The reach of the fan at {@code age}: ramping out from the mouth. */
    public double reach(float age) {
        // Full reach after 5 ticks; age 2.5 gives 3.5 blocks.
        float t = Mth.m_14036_(age / 5.0F, 0.0F, 1.0F);
        return RANGE * t;
    }

    /** Fades out over the last six ticks of its life. */
    public float strength(float age) {
        // With LIFE = 32, strength is full up to age 26 and then falls linearly to 0. Age 29 gives
        // 0.5.
        return Mth.m_14036_((LIFE - age) / 6.0F, 0.0F, 1.0F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_YAW, 0.0F);
        // These defaults hold only until breathe() sets the real values.
        f_19804_.m_135372_(DATA_SWEEP, 100.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The breath only expires here. All geometry is derived from age by whoever reads it.
        expire(LIFE);
    }
}
