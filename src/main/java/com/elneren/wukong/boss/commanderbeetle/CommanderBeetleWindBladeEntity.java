/*
 * Runs the Commander's wind blades. send or loose creates and places a blade, and on each server
 * tick the blade then moves, strikes foes it passes and ends on a wall or when its life runs out.
 * A ground blade snaps onto the floor that groundAt finds one step ahead, so it can climb one
 * block or drop two. An air blade goes through flyThroughTheAir and clips its path against block
 * colliders. Hits are recorded by UUID in a struck set, which loose can share across a volley,
 * while age, yaw and kind are synced so the client can draw effects and advance air blades.
 */
package com.elneren.wukong.boss.commanderbeetle;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Commander's wind blade. Two kinds share it, told apart by {@link #DATA_AIR}: the
 * ground blade races low along the floor in its fixed {@link #direction}; the air blade
 * flies straight ahead through the air on a shorter clock.
 */
public class CommanderBeetleWindBladeEntity extends Entity {

    /** Ground blade life (~1.7s; walls end it sooner). */
    public static final int LIFE = 34;
    /**
     * Ground step per tick in blocks; over LIFE ticks a blade covers at most 34 × 0.55 = 18.7
     * blocks.
     */
    public static final double SPEED = 0.55;
    /**
     * How far the hit band reaches above the blade's path.
     */
    public static final double REACH_UP = 0.9;
    /**
     * Full sideways span of the hit band and of the client's dust spread.
     */
    public static final double WIDTH = 1.8;
    /** Air blade life, speed and width: a short, fast, narrow flight. */
    public static final int AIR_LIFE = 14;
    /**
     * Over AIR_LIFE ticks an air blade covers at most 14 × 0.9 = 12.6 blocks.
     */
    public static final double AIR_SPEED = 0.9;
    public static final double AIR_WIDTH = 1.1;

    /**
     * Counted up by the server each tick and synced, so clients see the same age.
     */
    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(CommanderBeetleWindBladeEntity.class, EntityDataSerializers.f_135028_);
    /** Written once at spawn; read back through {@link #flightYaw()}. */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(CommanderBeetleWindBladeEntity.class, EntityDataSerializers.f_135029_);
    /** Marks an air blade: the short clock and the straight flight. */
    private static final EntityDataAccessor<Boolean> DATA_AIR =
            SynchedEntityData.m_135353_(CommanderBeetleWindBladeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Set only by send and loose; the server tick removes a blade whose owner is null or dead.
     */
    @Nullable
    private CommanderBeetleEntity owner;
    /**
     * Horizontal and of unit length once send or loose has set it; it drives movement, the
     * sideways axis of the hit box and the strike direction.
     */
    private Vec3 direction = new Vec3(0.0, 0.0, 1.0);
    private float strength = 1.0F;
    /** Everyone this blade (or its volley) has already hit. */
    private Set<UUID> struck = new HashSet<>();

    /**
     * Sets the same three flags as the Cyan Loong bolt, which marks the first as no block
     * collision and the second as no frustum culling.
     */
    public CommanderBeetleWindBladeEntity(EntityType<? extends CommanderBeetleWindBladeEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        f_19811_ = true;
        m_20242_(true);
    }

    /** Spawns a ground blade; null if the entity could not be created. */
    @Nullable
    public static CommanderBeetleWindBladeEntity send(ServerLevel level, CommanderBeetleEntity owner, Vec3 origin,
                                                      Vec3 dir, float strength) {
        CommanderBeetleWindBladeEntity blade =
                CommanderBeetleRegistry.WIND_BLADE.get().m_20615_(level);
        if (blade == null) return null;
        // The vertical part is dropped. If what is left is nearly zero (squared length under
        // 0.0001, as for a dir straight down), the owner's facing is used; otherwise it is
        // normalised, so (3, 5, 4) becomes (0.6, 0, 0.8).
        Vec3 horizontal = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
        blade.direction = horizontal.m_82556_() < 1.0E-4 ? owner.facing() : horizontal.m_82541_();
        blade.owner = owner;
        blade.strength = strength;
        // Yaw in degrees from the flat direction: +Z gives 90 − 90 = 0, and +X gives 0 − 90 = −90.
        float yaw = (float) (Math.atan2(blade.direction.f_82481_, blade.direction.f_82479_)
                * (180.0 / Math.PI)) - 90.0F;
        // Set before the blade is added, so it is in place from the first tick.
        blade.f_19804_.m_135381_(DATA_YAW, yaw);
        blade.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, 0.0F);
        // Starting velocity only; each ground step replaces it with the real displacement.
        blade.m_20256_(blade.direction.m_82490_(SPEED));
        ChapterBossEntity.enlist(blade, owner);
        level.m_7967_(blade);
        // Launch sound at the origin; the tick repeats a quieter one every sixth tick.
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                SoundEvents.f_12317_, owner.m_5720_(), 2.0F, 0.5F);
        return blade;
    }

    /** Spawns an air blade sharing a volley's hit set; null if the entity could not be created. */
    @Nullable
    public static CommanderBeetleWindBladeEntity loose(ServerLevel level, CommanderBeetleEntity owner, Vec3 origin,
                                                       Vec3 dir, float strength, Set<UUID> struck) {
        CommanderBeetleWindBladeEntity blade =
                CommanderBeetleRegistry.WIND_BLADE.get().m_20615_(level);
        if (blade == null) return null;
        Vec3 horizontal = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
        blade.direction = horizontal.m_82556_() < 1.0E-4 ? owner.facing() : horizontal.m_82541_();
        blade.owner = owner;
        blade.strength = strength;
        // The set is assigned, not copied, so every blade of the volley adds to and checks the
        // same hits.
        blade.struck = struck;
        // Set before spawning, so isAir, life and the client branch treat it as an air blade from
        // the start.
        blade.f_19804_.m_135381_(DATA_AIR, true);
        float yaw = (float) (Math.atan2(blade.direction.f_82481_, blade.direction.f_82479_)
                * (180.0 / Math.PI)) - 90.0F;
        blade.f_19804_.m_135381_(DATA_YAW, yaw);
        blade.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, 0.0F);
        blade.m_20256_(blade.direction.m_82490_(AIR_SPEED));
        ChapterBossEntity.enlist(blade, owner);
        level.m_7967_(blade);
        return blade;
    }

    public boolean ownedBy(CommanderBeetleEntity boss) {
        return owner == boss;
    }

    public int age() {
        return this.f_19804_.m_135370_(DATA_AGE);
    }

    public boolean isAir() {
        return this.f_19804_.m_135370_(DATA_AIR);
    }

    /** Life in ticks for this kind of blade. */
    public int life() {
        // 34 ticks for a ground blade, 14 for an air blade.
        return isAir() ? AIR_LIFE : LIFE;
    }

    /** The synced spawn yaw. */
    public float flightYaw() {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    @Override
    protected void m_8097_() {
        // Defaults describe a ground blade at yaw 0; send and loose overwrite yaw, and loose
        // overwrites kind.
        this.f_19804_.m_135372_(DATA_AGE, 0);
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_AIR, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only shows effects and moves air blades; aging, hits and removal stay on the
        // server.
        if (this.m_9236_().f_46443_) {
            if (isAir()) {
                // Advance on the client too so the flight moves smoothly between server updates.
                this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
                if (this.f_19796_.m_188503_(3) == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123790_,
                            this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
                }
            } else if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * WIDTH, this.m_20186_() + 0.2,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * WIDTH,
                        -this.m_20184_().f_82479_ * 0.2, 0.04, -this.m_20184_().f_82481_ * 0.2);
            }
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // With no living owner to deal the strikes, the blade is removed before it ages or moves.
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        // Age lives in synced data, so the server reads it, adds one and writes it back.
        int age = this.age() + 1;
        this.f_19804_.m_135381_(DATA_AGE, age);
        if (isAir()) {
            flyThroughTheAir(level, age);
            return;
        }

        Vec3 pos = this.m_20182_();
        // The floor is probed one SPEED step ahead, and the blade snaps onto whatever spot
        // groundAt returns.
        Vec3 step = pos.m_82549_(direction.m_82490_(SPEED));
        Vec3 floor = groundAt(step);
        // With no standable spot, the blade stays put, still strikes this tick and is removed
        // further down.
        boolean blocked = floor == null;
        if (!blocked) {
            this.m_146884_(floor);
            // Velocity becomes the actual move, including any climb or drop.
            this.m_20256_(floor.m_82546_(pos));
        }

        // Direction turned a quarter turn in the horizontal plane and scaled to half of WIDTH: for
        // (0, 0, 1) this gives (0.9, 0, 0).
        Vec3 side = new Vec3(direction.f_82481_, 0.0, -direction.f_82479_).m_82490_(WIDTH * 0.5);
        // Runs from the old position shifted one way to the new position shifted the other way. In
        // that example it is 1.8 across and 0.55 along, then grows by REACH_UP and 0.3 per side.
        // When the blade is blocked, both ends share a point, so only the width remains.
        AABB band = new AABB(pos.m_82549_(side), this.m_20182_().m_82546_(side))
                .m_82363_(0.0, REACH_UP, 0.0).m_82377_(0.3, 0.0, 0.3);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, band, owner::isFoe)) {
            // Skipped without being recorded, so a foe more than 0.7 above can still be struck on
            // a later tick if it lands inside the band.
            if (target.m_20186_() - this.m_20186_() > 0.7) continue; // a clearing leaper is clear
            // add returns false for a UUID already present, so each foe is struck at most once per
            // blade, or once per volley when the set is shared.
            if (!struck.add(target.m_20148_())) continue;
            owner.effectStrike(target, strength, direction, 0.8, 0.25);
        }

        // Every second tick it throws dust of the block half a block below, or of a fixed block's
        // state when that spot is air.
        if (age % 2 == 0) {
            BlockState mat = level.m_8055_(BlockPos.m_274561_(this.m_20185_(),
                    this.m_20186_() - 0.5, this.m_20189_()));
            if (mat.m_60795_()) mat = Blocks.f_50493_.m_49966_();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, mat),
                    this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(), 8,
                    WIDTH * 0.3, 0.1, WIDTH * 0.3, 0.12);
        }
        // Every sixth tick it plays a quieter, slightly higher repeat of the launch sound.
        if (age % 6 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12317_, owner.m_5720_(), 0.8F, 0.6F);
        }
        // age reaches LIFE on the 34th server tick, so a blade on open ground takes 34 steps.
        if (blocked || age >= LIFE) {
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.5,
                    this.m_20189_(), 14, 0.6, 0.4, 0.6, 0.03);
            this.m_146870_();
        }
    }

    /**
     * The air blade's step: flies straight ahead until a wall or its life ends, hitting
     * each foe in its narrow sweep once.
     */
    private void flyThroughTheAir(ServerLevel level, int age) {
        Vec3 pos = this.m_20182_();
        Vec3 step = pos.m_82549_(direction.m_82490_(AIR_SPEED));
        // The ray runs from here to the next position against block collision shapes, with fluids
        // ignored.
        HitResult wall = level.m_45547_(new ClipContext(pos, step,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean walled = wall.m_6662_() != HitResult.Type.MISS;
        // A hit cuts the step short at the hit point.
        if (walled) step = wall.m_82450_();

        // Half of AIR_WIDTH, 0.55, to each side of the path.
        Vec3 side = new Vec3(direction.f_82481_, 0.0, -direction.f_82479_).m_82490_(AIR_WIDTH * 0.5);
        // The box spans the step, is 1.1 wide and is padded 0.2 sideways and 0.45 up and down.
        AABB cloud = new AABB(pos.m_82549_(side), step.m_82546_(side)).m_82377_(0.2, 0.45, 0.2);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, cloud, owner::isFoe)) {
            // The set is shared through loose, so a foe already struck by a sibling blade is
            // skipped.
            if (!struck.add(target.m_20148_())) continue;
            owner.effectStrike(target, strength, direction, 0.35, 0.05);
            level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                    1, 0.0, 0.0, 0.0, 0.0);
        }

        // Moves to the possibly clipped end and restores the full-speed velocity, which the client
        // adds to the position each tick.
        this.m_146884_(step);
        this.m_20256_(direction.m_82490_(AIR_SPEED));
        // A walled blade has just moved to the wall point, so its puff appears there; otherwise it
        // ends at age 14.
        if (walled || age >= AIR_LIFE) {
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    4, 0.2, 0.2, 0.2, 0.02);
            this.m_146870_();
        }
    }

    /** First standable spot from one block up to two down: solid below, open at the feet. */
    @Nullable
    private Vec3 groundAt(Vec3 probe) {
        // The 0.01 lift stops a probe lying just under a block top from being read as the block
        // below.
        BlockPos base = BlockPos.m_274561_(probe.f_82479_, probe.f_82480_ + 0.01, probe.f_82481_);
        // The highest candidate is tried first, so a one-block rise is climbed. With solid 63 and
        // probe y 64: at up = 1, block 64 is not solid, so it fails; at up = 0, 63 is solid and 64
        // is open, so y is 64.
        for (int up = 1; up >= -2; up--) {
            BlockPos top = base.m_6630_(up);
            // Needs a non-empty collision shape directly under the candidate.
            if (this.m_9236_().m_8055_(top.m_7495_()).m_60812_(this.m_9236_(), top.m_7495_()).m_83281_()) continue;
            BlockState state = this.m_9236_().m_8055_(top);
            // It also needs an empty shape at the candidate itself.
            if (!state.m_60812_(this.m_9236_(), top).m_83281_()) continue;
            // Keeps the probe's x and z, and y becomes the candidate block's bottom.
            return new Vec3(probe.f_82479_, top.m_123342_(), probe.f_82481_);
        }
        // No spot from one up to two down; the ground tick treats this as blocked.
        return null;
    }

    // --- Not saved, no physics ---------------------------------------------------------

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Nothing is read or written: owner, direction, strength and the hit set are never stored.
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

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Reports any damage as not taken.
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6783_(double dist) {
        // dist is compared with 128 squared, so the blade is drawn from up to 128 blocks away.
        return dist < 128 * 128;
    }

    @Override
    public Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }
}
