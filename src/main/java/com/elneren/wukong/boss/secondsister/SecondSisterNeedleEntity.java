package com.elneren.wukong.boss.secondsister;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A green needle from the Second Sister's spray: flies straight, turning to follow its
 * motion, and on contact has the Second Sister deal the blow. No gravity, no physics;
 * it vanishes when its owner is gone or its short life runs out.
 */
public class SecondSisterNeedleEntity extends Entity {

    public static final DustParticleOptions VENOM = new DustParticleOptions(new Vector3f(0.45F, 1.0F, 0.25F), 0.7F);

    /**
     * Lifetime in ticks. On the first server tick where tickCount exceeds this, the needle is
     * discarded, so its reach is roughly speed times this many blocks.
     */
    private static final int LIFE = 13;

    /**
     * -1 means no owner. Such a needle is discarded on its first server tick.
     */
    private int ownerId = -1;

    public SecondSisterNeedleEntity(EntityType<? extends SecondSisterNeedleEntity> type, Level level) {
        super(type, level);
        // With noPhysics the engine neither moves nor collides it. tick() moves it by hand with
        // setPos and does its own hit tests.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData() {}

    /** Fire a needle from the Second Sister in the direction {@code toward}. */
    public static void shoot(ServerLevel level, SecondSisterEntity owner, Vec3 from, Vec3 toward, double speed) {
        SecondSisterNeedleEntity needle = SecondSisterRegistry.NEEDLE.get().create(level);
        // If the type can't create an instance, nothing is fired.
        if (needle == null) return;
        // Normalizing makes speed the distance in blocks per tick, whatever the length of toward.
        Vec3 dir = toward.normalize().scale(speed);
        needle.moveTo(from.x, from.y, from.z, 0.0F, 0.0F);
        needle.ownerId = owner.getId();
        needle.setDeltaMovement(dir);
        // Facing is set before the spawn so the needle never appears with a zero rotation.
        needle.turnTo(dir);
        level.addFreshEntity(needle);
    }

    boolean ownedBy(SecondSisterEntity owner) {
        // This compares entity ids only, so it is meaningful only within one level.
        return ownerId == owner.getId();
    }

    /** Face the needle along its motion (shaft along the motion vector). */
    private void turnTo(Vec3 motion) {
        double horiz = motion.horizontalDistance();
        // The yaw is atan2(x, z) in degrees and the pitch is positive when rising. For example,
        // motion (0, 0, 1) gives yaw 0 and pitch 0.
        setYRot((float) (Mth.atan2(motion.x, motion.z) * (180.0 / Math.PI)));
        setXRot((float) (Mth.atan2(motion.y, horiz) * (180.0 / Math.PI)));
        // Matching the previous rotation stops the renderer from interpolating a swing between
        // frames.
        yRotO = getYRot();
        xRotO = getXRot();
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        Vec3 pos = position();
        Vec3 next = pos.add(motion);

        // The client only advances the needle and draws its trail. Hits and discards are decided
        // on the server.
        if (level().isClientSide) {
            setPos(next);
            turnTo(motion);
            level().addParticle(VENOM, pos.x, pos.y, pos.z, 0.0, 0.0, 0.0);
            return;
        }

        ServerLevel level = (ServerLevel) level();
        // The owner is looked up by id every tick. A missing or dead owner discards the needle.
        Entity raw = ownerId >= 0 ? level.getEntity(ownerId) : null;
        SecondSisterEntity owner = raw instanceof SecondSisterEntity o && o.isAlive() ? o : null;
        if (owner == null || tickCount > LIFE) { discard(); return; }

        // Block check first — a living target behind a wall must not be hittable. The
        // clip end also caps the hit search.
        BlockHitResult block = level.clip(new ClipContext(pos, next, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // If a block is hit, the search segment ends at the contact point, so entities beyond it
        // are ignored.
        Vec3 end = block.getType() == HitResult.Type.MISS ? next : block.getLocation();

        // The nearest living foe whose box the flight crosses this tick.
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        // The query box is padded by 1.0 so entities whose boxes only reach into the segment are
        // still found. Only the owner's foes are considered.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos, end).inflate(1.0),
                owner::isFoe)) {
            // Each target's box is widened by 0.25 per side before the segment test.
            Optional<Vec3> clip = e.getBoundingBox().inflate(0.25).clip(pos, end);
            if (clip.isPresent()) {
                // Squared distance is enough here because the values are only compared.
                double d = clip.get().distanceToSqr(pos);
                if (d < nearest) {
                    nearest = d;
                    hit = e;
                }
            }
        }
        if (hit != null) {
            // The owner deals the damage, with the needle's motion passed along.
            owner.needleHits(hit, motion);
            // The burst shows at 60% of the target's height, not at the contact point.
            snap(level, hit.position().add(0.0, hit.getBbHeight() * 0.6, 0.0));
            return;
        }
        if (block.getType() != HitResult.Type.MISS) {
            snap(level, end);
            return;
        }
        // The needle moves only when nothing was hit, since snap() discards it.
        setPos(next);
        turnTo(motion);
    }

    /** Shatter on contact: a little spray and the needle's hit sound. */
    private void snap(ServerLevel level, Vec3 at) {
        level.sendParticles(VENOM, at.x, at.y, at.z, 10, 0.25, 0.25, 0.25, 0.0);
        level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 3, 0.15, 0.15, 0.15, 0.05);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ARROW_HIT, SoundSource.HOSTILE, 0.8F, 1.6F);
        discard();
    }

    @Override
    public boolean shouldBeSaved() {
        // The needle is never written to disk. ownerId is a runtime id, so the save hooks below
        // stay empty.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
