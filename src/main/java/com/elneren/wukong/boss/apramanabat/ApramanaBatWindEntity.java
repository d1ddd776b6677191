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
     * Synced style values, read on the client through style(). CROSS also sweeps wider than GUST.
     */
    public static final int CROSS = 0;
    public static final int GUST = 1;

    /** Ticks it survives: ~1.7 s. */
    public static final int LIFE = 34;

    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.defineId(ApramanaBatWindEntity.class, EntityDataSerializers.INT);

    private Vec3 velocity = Vec3.ZERO;
    private float damage;
    private int chill;
    /**
     * UUIDs already struck, so each foe is hurt at most once over the wind's whole life, even if
     * it stays in the sweep for several ticks.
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
        ApramanaBatWindEntity wind = ApramanaBatRegistry.WIND.get().create(level);
        if (wind == null) {
            return null;
        }

        Vec3 dir = at.subtract(from);
        // A line shorter than 0.01 blocks cannot be normalized safely, so the bat's facing is used
        // instead.
        if (dir.lengthSqr() < 1.0E-4D) {
            dir = bat.facing();
        }
        dir = dir.normalize();

        wind.setOwner(bat);
        wind.entityData.set(DATA_STYLE, style);
        wind.velocity = dir.scale(speed);
        wind.damage = damage;
        wind.chill = chill;

        // Facing its own line.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        // The clamp keeps asin inside its domain when rounding pushes dir.y just past ±1. Straight
        // up (0,1,0) gives pitch -90.
        float pitch = (float) -Math.toDegrees(Math.asin(Mth.clamp(dir.y, -1.0D, 1.0D)));
        // The position is the feet, so the box is lowered by half its height to centre it on the
        // line.
        wind.moveTo(from.x, from.y - wind.getBbHeight() * 0.5D, from.z, yaw, pitch);
        wind.setDeltaMovement(wind.velocity);
        level.addFreshEntity(wind);
        return wind;
    }

    public int style() {
        return entityData.get(DATA_STYLE);
    }

    @Override
    protected void defineSynchedData() {
        super.defineSynchedData();
        entityData.define(DATA_STYLE, CROSS);
    }

    @Override
    public void tick() {
        super.tick();
        // The client only moves by the synced delta movement. Hits, walls and expiry are decided
        // on the server.
        if (!(level() instanceof ServerLevel serverLevel)) {
            Vec3 motion = this.getDeltaMovement();
            this.setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        ApramanaBatEntity bat = owner();
        if (bat == null || tickCount > LIFE) {
            breakUp(serverLevel, false);
            return;
        }

        // Sweep this tick's flight for whatever stands in it, and die against
        // anything solid. Clip before the line.
        Vec3 from = this.position();
        Vec3 aim = from.add(0.0D, this.getBbHeight() * 0.5D, 0.0D); // body height, not the feet
        Vec3 to = aim.add(velocity);
        // The ray runs from body height along one tick of velocity, and a wall shortens it to the
        // point of impact.
        HitResult blocked = serverLevel.clip(new ClipContext(aim, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean walled = blocked.getType() != HitResult.Type.MISS;
        Vec3 reach = walled ? blocked.getLocation() : to;
        this.setPos(reach.x, reach.y - this.getBbHeight() * 0.5D, reach.z);
        this.setDeltaMovement(velocity);

        // A wider sweep for the cross than for a gust.
        double widen = style() == CROSS ? 1.2D : 0.8D;
        // The box spans this tick's whole path, widened on every side. A cross with widen 1.2
        // grows each axis by 2.4.
        AABB line = new AABB(aim, reach).inflate(widen);
        for (LivingEntity hurt : serverLevel.getEntitiesOfClass(LivingEntity.class, line, bat::isFoe)) {
            if (!hit.add(hurt.getUUID())) {
                continue;
            }
            // Knockback, chill and particles follow only when the damage actually landed.
            if (hurt.hurt(bat.blowSource(), damage)) {
                Vec3 thrust = new Vec3(velocity.x, 0.0D, velocity.z);
                // Near-vertical flight has no horizontal push to normalize, so knockback is
                // skipped.
                if (thrust.lengthSqr() > 1.0E-4D) {
                    thrust = thrust.normalize();
                    // Knockback pushes away from the given direction, so the negation drives foes
                    // along the flight.
                    hurt.knockback(0.45D, -thrust.x, -thrust.z);
                }
                ApramanaBatChill.chill(bat, hurt, chill);
                serverLevel.sendParticles(ParticleTypes.f_175821_,
                        hurt.getX(), hurt.getY(0.6D), hurt.getZ(), 14, 0.3D, 0.4D, 0.3D, 0.05D);
            }
        }

        if (tickCount % 2 == 0) {
            serverLevel.sendParticles(ParticleTypes.f_175821_,
                    reach.x, reach.y, reach.z, 3, widen * 0.5D, widen * 0.5D, widen * 0.5D, 0.01D);
        }

        // It breaks up only after the sweep, so foes in the final stretch before the wall are
        // still struck.
        if (walled) {
            breakUp(serverLevel, true);
        }
    }

    private void breakUp(ServerLevel level, boolean struck) {
        Vec3 at = this.position().add(0.0D, this.getBbHeight() * 0.5D, 0.0D);
        level.sendParticles(ParticleTypes.f_175821_, at.x, at.y, at.z, 18, 0.5D, 0.5D, 0.5D, 0.08D);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 6, 0.4D, 0.4D, 0.4D, 0.03D);
        // Only a wall hit plays a sound. Expiry and a lost owner break up silently.
        if (struck) {
            this.playSound(SoundEvents.f_144200_, 1.2F, 0.8F);
        }
        this.discard();
    }
}
