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

    public static final int SPEAR = 0;
    public static final int SWORD = 1;

    public static final int FLYING = 0;
    public static final int STUCK = 1;

    private static final double SPEAR_SPEED = 1.6;
    private static final int SWORD_FLIGHT = 20;
    private static final int STUCK_TICKS = 30;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.defineId(YellowRobedSquireWeaponEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(YellowRobedSquireWeaponEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> DATA_TARGET =
            SynchedEntityData.defineId(YellowRobedSquireWeaponEntity.class, EntityDataSerializers.VECTOR3);

    @Nullable private YellowRobedSquireEntity owner;
    private Vec3 from = Vec3.ZERO;
    private Vec3 velocity = Vec3.ZERO;
    private float damage;
    private int stateTicks;
    private final Set<UUID> struck = new HashSet<>();

    public YellowRobedSquireWeaponEntity(EntityType<? extends YellowRobedSquireWeaponEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
        this.setNoGravity(true);
    }

    /** Launches a quick spear from {@code from} toward {@code aim}. */
    public static void spear(ServerLevel level, YellowRobedSquireEntity owner, Vec3 from, Vec3 aim, float damage) {
        YellowRobedSquireWeaponEntity s = YellowRobedSquireRegistry.WEAPON.get().create(level);
        if (s == null) {
            return;
        }
        s.owner = owner;
        s.from = from;
        Vec3 toAim = aim.subtract(from);
        // A launch point within 0.01 blocks of the aim gives no usable direction to normalize, so
        // the owner's facing is used instead.
        s.velocity = (toAim.lengthSqr() < 1.0e-4 ? owner.facing() : toAim.normalize()).scale(SPEAR_SPEED);
        s.damage = damage;
        s.entityData.set(DATA_KIND, SPEAR);
        s.entityData.set(DATA_TARGET, aim.toVector3f());
        s.moveTo(from.x, from.y, from.z, 0.0F, 0.0F);
        s.pointAlong(s.velocity);
        level.addFreshEntity(s);
    }

    /** Launches a falling longsword from {@code from} toward the marked {@code spot}. */
    public static void sword(ServerLevel level, YellowRobedSquireEntity owner, Vec3 from, Vec3 spot, float damage) {
        YellowRobedSquireWeaponEntity s = YellowRobedSquireRegistry.WEAPON.get().create(level);
        if (s == null) {
            return;
        }
        s.owner = owner;
        s.from = from;
        s.damage = damage;
        s.entityData.set(DATA_KIND, SWORD);
        s.entityData.set(DATA_TARGET, spot.toVector3f());
        s.moveTo(from.x, from.y, from.z, 0.0F, 0.0F);
        // Starts pointing straight up (pitch -90).
        s.pointAlong(new Vec3(0.0, 1.0, 0.0));
        level.addFreshEntity(s);
    }

    public int kind() {
        return this.entityData.get(DATA_KIND);
    }

    public int state() {
        return this.entityData.get(DATA_STATE);
    }

    public Vec3 target() {
        return new Vec3(this.entityData.get(DATA_TARGET));
    }

    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    /** Orients the entity's model to fly along {@code dir} (spears point forward). */
    private void pointAlong(Vec3 dir) {
        // A zero direction leaves the current rotation as it is.
        if (dir.lengthSqr() < 1.0e-6) {
            return;
        }
        Vec3 d = dir.normalize();
        // The -90 makes a +z direction yaw 0; for example (0, 0, 1) gives 90 - 90 = 0. Upward
        // motion gives negative pitch.
        float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
        this.setYRot(yaw);
        this.setXRot(pitch);
    }

    /** The sword's deterministic flight position at tick {@code t}: a parabolic arc from launch to target. */
    private Vec3 swordPoint(double t) {
        // Clamped so any tick past the flight length stays on the target.
        double f = Mth.clamp(t / SWORD_FLIGHT, 0.0, 1.0);
        Vec3 to = target();
        Vec3 flat = from.lerp(to, f);
        // Apex grows with range: a target 20 blocks away gives 7 + 3 = 10 blocks of height at the
        // arc's middle.
        double apex = 7.0 + from.distanceTo(to) * 0.15;
        // 4f(1-f) is 0 at both ends and 1 at f = 0.5, so the sword leaves from launch, lands
        // exactly on the target and peaks halfway.
        return flat.add(0.0, apex * 4.0 * f * (1.0 - f), 0.0);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) {
            clientTick();
            return;
        }
        // The owner is only set by spear() and sword() and is never saved, so an owner-less server
        // copy is dropped here; the code below dereferences the owner without checking.
        if (this.owner == null || !this.owner.isAlive()) {
            this.discard();
            return;
        }
        // Counts up before the state checks; stick() resets it to 0, so a planted weapon crumbles
        // on its 31st tick after planting.
        stateTicks++;
        if (state() == STUCK) {
            if (stateTicks > STUCK_TICKS) {
                this.owner.crumble(level, this.position().add(0.0, 0.8, 0.0));
                this.discard();
            }
            return;
        }
        if (kind() == SPEAR) {
            Vec3 a = this.position();
            Vec3 b = a.add(this.velocity);
            strikeAlong(level, a, b);
            if (!this.isAlive()) {
                return; // removed while striking
            }
            BlockPos at = BlockPos.containing(b);
            boolean open = level.getBlockState(at).getCollisionShape(level, at).isEmpty();
            // Spears fly at most 40 ticks, about 64 blocks at 1.6 per tick. The block tested is
            // the one at the next position, before moving into it.
            if (open && stateTicks <= 40) {
                this.setPos(b.x, b.y, b.z);
                pointAlong(this.velocity);
                level.sendParticles(YellowRobedSquireEntity.GOLD_DUST, a.x, a.y, a.z, 2, 0.05, 0.05, 0.05, 0.0);
            } else {
                // Hit a solid block or flew too long: stop short and plant.
                Vec3 stop = a.add(this.velocity.scale(0.6));
                this.setPos(stop.x, stop.y, stop.z);
                stick(level, false);
            }
        } else {
            // The previous tick's point, so the strike sweeps the segment actually flown this
            // tick.
            Vec3 a = swordPoint(stateTicks - 1);
            Vec3 b = swordPoint(stateTicks);
            this.setPos(b.x, b.y, b.z);
            // Points straight up for the first 8 ticks, then along its motion.
            pointAlong(stateTicks < 9.0 ? new Vec3(0.0, 1.0, 0.0) : b.subtract(a));
            // From tick 11, past the arc's middle, the sword is on its way down.
            if (stateTicks > 10) { // diving — damages anyone it falls through
                strikeAlong(level, a, b);
            }
            level.sendParticles(YellowRobedSquireEntity.GOLD_DUST, b.x, b.y, b.z, 2, 0.1, 0.1, 0.1, 0.0);
            if (stateTicks >= SWORD_FLIGHT) {
                /* Landed tip-down. */
                this.setXRot(80.0F);
                stick(level, true);
            }
        }
    }

    /** Plants the weapon in place; the sword's landing also sends a golden burst and hits nearby foes. */
    private void stick(ServerLevel level, boolean burst) {
        // Synced so the client stops drawing the landing ring.
        this.entityData.set(DATA_STATE, STUCK);
        this.stateTicks = 0;
        Vec3 at = this.position();
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SAND.defaultBlockState()),
                at.x, at.y + 0.2, at.z, 30, 0.4, 0.2, 0.4, 0.2);
        this.playSound(SoundEvents.SAND_BREAK, 1.6F, 0.7F);
        if (burst) {
            this.owner.sand(level, at, 2.0);
            DivineLightEntity.burst(level, at.add(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0),
                    3.0, 0xFFC23D, 0.25F, 10);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 0.5, at.z, 1, 0.0, 0.0, 0.0, 0.0);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(2.8, 2.0, 2.8), this.owner::isFoe)) {
                // Distance is horizontal only. The short-circuit adds a foe to struck only when in
                // range, and a foe already hit in flight is not hit again by the landing.
                if (e.distanceToSqr(at.x, e.getY(), at.z) < 2.3 * 2.3 + e.getBbWidth() && this.struck.add(e.getUUID())) {
                    hurt(e, this.damage, e.position().subtract(at));
                }
            }
            this.playSound(SoundEvents.GENERIC_EXPLODE, 1.2F, 1.1F);
        }
    }

    /** Damages foes along one flight sub-segment (swept with a little forgiveness). */
    private void strikeAlong(ServerLevel level, Vec3 a, Vec3 b) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(a, b).inflate(1.0), this.owner::isFoe)) {
            // Boxes are widened by 0.4 for forgiveness; a foe whose box holds the end point also
            // counts.
            if ((e.getBoundingBox().inflate(0.4).clip(a, b).isPresent() || e.getBoundingBox().inflate(0.4).contains(b))
                    && this.struck.add(e.getUUID())) {
                hurt(e, this.damage, b.subtract(a));
                level.sendParticles(ParticleTypes.CRIT,
                        e.getX(), e.getY() + 1.0, e.getZ(), 10, 0.3, 0.3, 0.3, 0.2);
            }
        }
    }

    private void hurt(LivingEntity victim, float amount, Vec3 away) {
        if (victim.invulnerableTime > 10
                && victim.getLastDamageSource() != null
                && victim.getLastDamageSource().getEntity() == this.owner) {
            victim.invulnerableTime = 0; // lets this hit land through i-frames left by the owner's earlier hit
        }
        if (victim.hurt(this.owner.blowSource(), amount)) {
            Vec3 flat = new Vec3(away.x, 0.0, away.z);
            // A foe straight below or at the exact centre has no horizontal direction, so it is
            // hurt without knockback.
            if (flat.lengthSqr() > 1.0e-4) {
                flat = flat.normalize();
                // knockback pushes away from the given x/z, so negating sends the victim along the
                // flight or away from the landing point.
                victim.knockback(0.7, -flat.x, -flat.z);
            }
        }
    }

    private void clientTick() {
        if (kind() == SWORD && state() == FLYING) {
            // The client never has an owner and only draws this ring, 2 blocks in radius.
            Vec3 spot = target(); // golden ring around the landing spot
            for (int i = 0; i < 5; i++) {
                double a = this.random.nextDouble() * Mth.TWO_PI;
                this.level().addParticle(YellowRobedSquireEntity.GOLD_DUST,
                        spot.x + Math.cos(a) * 2.0, spot.y + 0.1, spot.z + Math.sin(a) * 2.0,
                        0.0, 0.02, 0.0);
            }
        }
    }

    @Override
    protected void defineSynchedData() {
        this.entityData.define(DATA_KIND, SPEAR);
        this.entityData.define(DATA_STATE, FLYING);
        this.entityData.define(DATA_TARGET, new Vector3f());
    }

    @Override
    public boolean shouldBeSaved() {
        // Never persisted; its owner link lives only in memory.
        return false;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        return this.getBoundingBox().inflate(4.0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }
}
