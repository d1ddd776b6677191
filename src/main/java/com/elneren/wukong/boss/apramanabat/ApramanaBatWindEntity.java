/*
 * Moves a server-side projectile in a straight line, sweeping each tick's path for foes of its
 * owning bat and stopping at the first solid block. shoot builds and spawns it with a fixed
 * velocity, style, damage and chill, and tick then clips the path, moves the entity, hurts each
 * foe at most once and breaks it up on a wall, a missing owner or an expired life. Only the style
 * is synced, so clients can read it, and clients just step by the synced motion.
 */
package com.elneren.wukong.boss.apramanabat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The wind the Apramana bat throws. It flies straight, hits each foe once,
 * chills whoever it hurts, and breaks up on anything solid, when its owner is
 * gone, or when its life runs out.
 */
public class ApramanaBatWindEntity extends ApramanaBatEffectEntity {

    /**
     * Values stored in DATA_STYLE; tick sweeps 1.2 wide for CROSS and 0.8 for any other value.
     */
    public static final int CROSS = 0;
    public static final int GUST = 1;

    /** Ticks it survives: ~1.7 s. */
    public static final int LIFE = 34;

    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(ApramanaBatWindEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Per-tick displacement, set once in shoot and reapplied every tick; it stays zero for an
     * entity not made through shoot, so such a wind would not move on the server.
     */
    private Vec3 velocity = Vec3.f_82478_;
    private float damage;
    private int chill;
    /**
     * A foe's UUID goes in before the hurt call, so even a foe whose hurt was refused is never
     * tried again by this wind.
     */
    private final Set<UUID> hit = new HashSet<>();

    public ApramanaBatWindEntity(EntityType<? extends ApramanaBatWindEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Throws one at the bat's chosen line. Returns it, or null when it could
     * not be spawned.
     */
    @Nullable
    public static ApramanaBatWindEntity shoot(ServerLevel level, ApramanaBatEntity bat, int style,
            Vec3 from, Vec3 at, double speed, float damage, int chill) {
        ApramanaBatWindEntity wind = ApramanaBatRegistry.WIND.get().m_20615_(level);
        if (wind == null) {
            return null;
        }

        Vec3 dir = at.m_82546_(from);
        // A target within 0.01 blocks of the start (squared length below 1.0E-4) gives no usable
        // line, so the bat's facing is used instead.
        if (dir.m_82556_() < 1.0E-4D) {
            dir = bat.facing();
        }
        dir = dir.m_82541_();

        wind.setOwner(bat);
        wind.f_19804_.m_135381_(DATA_STYLE, style);
        wind.velocity = dir.m_82490_(speed);
        wind.damage = damage;
        wind.chill = chill;

        // Facing its own line.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
        // The clamp keeps asin in its domain despite rounding in the normalised vector; a
        // straight-up dir (0, 1, 0) gives pitch -90.
        float pitch = (float) -Math.toDegrees(Math.asin(Mth.m_14008_(dir.f_82480_, -1.0D, 1.0D)));
        // from is taken as the body's centre, so the feet go half the height below it.
        wind.m_7678_(from.f_82479_, from.f_82480_ - wind.m_20206_() * 0.5D, from.f_82481_, yaw, pitch);
        wind.m_20256_(wind.velocity);
        level.m_7967_(wind);
        return wind;
    }

    public int style() {
        return f_19804_.m_135370_(DATA_STYLE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_STYLE, CROSS);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients run no hits and only advance by the synced motion so the visual follows the
        // server.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            Vec3 motion = this.m_20184_();
            this.m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
            return;
        }
        ApramanaBatEntity bat = owner();
        // The check is strictly greater, so a wind with its owner present breaks up on tick 35.
        if (bat == null || f_19797_ > LIFE) {
            breakUp(serverLevel, false);
            return;
        }

        // Sweep this tick's flight for whatever stands in it, and die against
        // anything solid. Clip before the line.
        Vec3 from = this.m_20182_();
        Vec3 aim = from.m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D); // body height, not the feet
        Vec3 to = aim.m_82549_(velocity);
        HitResult blocked = serverLevel.m_45547_(new ClipContext(aim, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean walled = blocked.m_6662_() != HitResult.Type.MISS;
        // On a wall hit the wind stops at the block face, so the hurt box below ends there too and
        // nothing behind the wall is reached.
        Vec3 reach = walled ? blocked.m_82450_() : to;
        this.m_6034_(reach.f_82479_, reach.f_82480_ - this.m_20206_() * 0.5D, reach.f_82481_);
        this.m_20256_(velocity);

        // A wider sweep for the cross than for a gust.
        double widen = style() == CROSS ? 1.2D : 0.8D;
        // The box spans this tick's segment grown by widen on every side; at speed 1 along x, a
        // cross covers 1 + 2 × 1.2 = 3.4 blocks along x.
        AABB line = new AABB(aim, reach).m_82400_(widen);
        for (LivingEntity hurt : serverLevel.m_6443_(LivingEntity.class, line, bat::isFoe)) {
            if (!hit.add(hurt.m_20148_())) {
                continue;
            }
            if (hurt.m_6469_(bat.blowSource(), damage)) {
                // Only the horizontal part of velocity sets the push, so a straight-down wind
                // knocks nothing back; knockback pushes opposite its x and z, hence the negation,
                // which drives foes along the flight.
                Vec3 thrust = new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_);
                if (thrust.m_82556_() > 1.0E-4D) {
                    thrust = thrust.m_82541_();
                    hurt.m_147240_(0.45D, -thrust.f_82479_, -thrust.f_82481_);
                }
                ApramanaBatChill.chill(bat, hurt, chill);
                serverLevel.m_8767_(ParticleTypes.f_175821_,
                        hurt.m_20185_(), hurt.m_20227_(0.6D), hurt.m_20189_(), 14, 0.3D, 0.4D, 0.3D, 0.05D);
            }
        }

        if (f_19797_ % 2 == 0) {
            serverLevel.m_8767_(ParticleTypes.f_175821_,
                    reach.f_82479_, reach.f_82480_, reach.f_82481_, 3, widen * 0.5D, widen * 0.5D, widen * 0.5D, 0.01D);
        }

        // Breaking up after the sweep lets the wind still hurt foes between it and the wall on its
        // last tick.
        if (walled) {
            breakUp(serverLevel, true);
        }
    }

    /**
     * struck is true only for a wall hit and adds the sound; expiry and a lost owner give
     * particles alone, and every path discards the entity.
     */
    private void breakUp(ServerLevel level, boolean struck) {
        Vec3 at = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, 18, 0.5D, 0.5D, 0.5D, 0.08D);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.4D, 0.4D, 0.4D, 0.03D);
        if (struck) {
            this.m_5496_(SoundEvents.f_144200_, 1.2F, 0.8F);
        }
        this.m_146870_();
    }
}
