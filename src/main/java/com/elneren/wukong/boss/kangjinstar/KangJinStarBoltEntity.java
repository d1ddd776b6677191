package com.elneren.wukong.boss.kangjinstar;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A lightning mark that strikes once when its age reaches the fuse, then stays LINGER more ticks
 * before removal. Owner and strength are never saved, so a reloaded mark has no owner and is
 * discarded on its first server tick.
 */
public class KangJinStarBoltEntity extends Entity {

    public static final int SKY = 0;
    public static final int ERUPT = 1;
    public static final int LINGER = 8;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.defineId(KangJinStarBoltEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.defineId(KangJinStarBoltEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(KangJinStarBoltEntity.class, EntityDataSerializers.FLOAT);

    @Nullable private KangJinStarEntity owner;
    private float strength;

    public KangJinStarBoltEntity(EntityType<? extends KangJinStarBoltEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.blocksBuilding = true;
        this.setNoGravity(true);
    }

    // ── Authoring ─────────────────────────────────────────────────────────────

    public static KangJinStarBoltEntity mark(KangJinStarEntity owner, int kind, Vec3 at, int fuse, double radius, float strength) {
        KangJinStarBoltEntity bolt = new KangJinStarBoltEntity(KangJinStarRegistry.BOLT.get(), owner.level());
        bolt.owner = owner;
        bolt.strength = strength;
        bolt.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        bolt.entityData.set(DATA_KIND, kind);
        // The strike test below compares tickCount for equality, so the fuse is kept at 1 or more.
        bolt.entityData.set(DATA_FUSE, Math.max(1, fuse));
        bolt.entityData.set(DATA_RADIUS, (float) radius);
        owner.level().addFreshEntity(bolt);
        return bolt;
    }

    public int kind() { return this.entityData.get(DATA_KIND); }
    public int fuse() { return this.entityData.get(DATA_FUSE); }
    public float radius() { return this.entityData.get(DATA_RADIUS); }

    /** Whether this mark was placed by the given boss. */
    public boolean ownedBy(KangJinStarEntity boss) {
        return this.owner == boss;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            clientTick();
            return;
        }
        if (owner == null || !owner.isAlive()) {
            discard();
            return;
        }
        // Equality rather than >= makes the strike fire exactly once, even though the mark lives
        // on for LINGER more ticks.
        if (tickCount == fuse()) {
            ServerLevel level = (ServerLevel) this.level();
            Vec3 at = position();
            owner.zap(at, radius(), strength, 0.5, kind() == ERUPT ? 0.45 : 0.2);
            // Any kind other than SKY, including ERUPT, takes the eruption branch.
            if (kind() == SKY) owner.thunderFlash(level, at, radius(), 1, radius() > 2.5F);
            else owner.eruption(level, at, radius());
            level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE,
                    1.2F, 1.1F + random.nextFloat() * 0.3F);
            // The thunder layer plays on about one strike in three, and always for marks wider
            // than 2.5.
            if (random.nextInt(3) == 0 || radius() > 2.5F)
                level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE,
                        0.6F, 1.4F + random.nextFloat() * 0.3F);
        }
        // With the default fuse of 14, the mark strikes at tick 14 and is removed at tick 22.
        if (tickCount >= fuse() + LINGER) discard();
    }

    private void clientTick() {
        // Sparks around the mark ring until it strikes; every tick in the last few ticks
        if (tickCount >= fuse() || random.nextInt(tickCount > fuse() - 6 ? 1 : 3) != 0) return;
        double a = random.nextDouble() * Math.PI * 2;
        // Sparks land between 40% and 100% of the radius from the centre.
        double d = radius() * (0.4 + random.nextDouble() * 0.6);
        level().addParticle(ParticleTypes.ELECTRIC_SPARK, getX() + Math.cos(a) * d, getY() + 0.1,
                getZ() + Math.sin(a) * d, 0, 0.04, 0);
    }

    @Override
    protected void defineSynchedData() {
        this.entityData.define(DATA_KIND, SKY);
        this.entityData.define(DATA_FUSE, 14);
        this.entityData.define(DATA_RADIUS, 1.5F);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean couldAcceptPassenger() { return false; }
    /**
     * The small hitbox is widened by the radius, so a 1.5 mark culls at 4.75 blocks sideways and
     * 20 up and down.
     */
    @Override public AABB getBoundingBoxForCulling() { return getBoundingBox().inflate(radius() * 2.5 + 1, 20, radius() * 2.5 + 1); }
    /**
     * 16384 is 128 squared, a render distance of 128 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 16384; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
