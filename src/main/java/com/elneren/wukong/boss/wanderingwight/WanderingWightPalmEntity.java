/*
 * Spawns and drives a rolling ball that a Wandering Wight sends along a flattened horizontal line
 * at a fixed speed. send sets its direction, owner and strength and adds it to the level. On each
 * server tick it probes ahead for blocks, moves on if the way is clear, and has the owner's
 * palmStrike hit each foe in the box it sweeps once. After LIFE ticks, or on reaching a wall, it
 * bursts into light and removes itself. The client side only draws trail particles, and the tick
 * count is kept in synced entity data.
 */
package com.elneren.wukong.boss.wanderingwight;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Wandering Wight's Palm of the Tathagata: a ball of golden light rolling out ahead of it in
 * a straight line, striking each foe in its path once, until it meets a wall or spends itself.
 */
public class WanderingWightPalmEntity extends Entity {

    /**
     * With SPEED at 1.15 a full unblocked run covers about 16 × 1.15 = 18.4 blocks.
     */
    public static final int LIFE = 16;      // ticks before it spends itself
    public static final double SPEED = 1.15D; // blocks/tick
    /**
     * Half of SIZE (1.8 blocks) sets the swathe's reach to each side, and SIZE is also its height.
     */
    public static final float SIZE = 3.6F;   // width and height of its sweep

    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(WanderingWightPalmEntity.class, EntityDataSerializers.f_135028_);

    @Nullable private WanderingWightEntity owner;
    private Vec3 direction = new Vec3(0, 0, 1);
    private float strength = 1.6F;
    /**
     * UUIDs of victims already hit. palmStrike runs only when add returns true, so a foe that
     * stays in the swathe for several ticks is struck just once.
     */
    private final Set<UUID> struck = new HashSet<>();

    public WanderingWightPalmEntity(EntityType<? extends WanderingWightPalmEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static WanderingWightPalmEntity send(ServerLevel level, WanderingWightEntity owner,
                                                Vec3 from, Vec3 direction, float strength) {
        WanderingWightPalmEntity ball = WanderingWightRegistry.PALM.get().m_20615_(level);
        // If the type creates no entity, null is returned, so callers must allow for a null palm.
        if (ball == null) return null;
        Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        // A direction with almost no horizontal part (squared length under 1.0E-4, such as
        // straight up) falls back to the owner's facing. Otherwise it is normalised, so that SPEED
        // is in blocks per tick.
        ball.direction = flat.m_82556_() < 1.0E-4D ? owner.facing() : flat.m_82541_();
        ball.owner = owner;
        ball.strength = strength;
        // Yaw comes from the direction: heading (0,0,1) gives atan2(1,0) = 90°, and 90 − 90 = yaw
        // 0, which faces +Z.
        float yaw = (float) (Math.atan2(ball.direction.f_82481_, ball.direction.f_82479_) * 180.0D / Math.PI) - 90.0F;
        ball.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, 0.0F);
        ball.m_20256_(ball.direction.m_82490_(SPEED));
        ChapterBossEntity.enlist(ball, owner);
        level.m_7967_(ball);
        return ball;
    }

    /** True when this palm belongs to the given Wight. */
    public boolean ownedBy(WanderingWightEntity wight) {
        return owner == wight;
    }

    public int age() {
        return f_19804_.m_135370_(DATA_AGE);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_AGE, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // The bright trail: white ribbons streaming off the sphere, plus gold at its core.
            Vec3 motion = m_20184_();
            for (int i = 0; i < 3; i++) {
                m_9236_().m_7106_(ParticleTypes.f_123810_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5D) * SIZE * 0.8D,
                        m_20186_() + f_19796_.m_188500_() * SIZE,
                        m_20189_() + (f_19796_.m_188500_() - 0.5D) * SIZE * 0.8D,
                        -motion.f_82479_ * 0.05D, 0.02D, -motion.f_82481_ * 0.05D);
            }
            m_9236_().m_7106_(ChapterBossEntity.GOLD_SPARK, m_20185_(), m_20186_() + 0.2D, m_20189_(), 0, 0, 0);
            return;
        }

        ServerLevel server = (ServerLevel) m_9236_();
        if (owner == null || !owner.m_6084_()) {
            m_146870_(); // no one left to own it
            return;
        }

        // Age is advanced and written to synced data before anything else, so the first server
        // tick sees 1 and the LIFE check ends the ball on its 16th tick.
        int age = age() + 1;
        f_19804_.m_135381_(DATA_AGE, age);
        Vec3 here = m_20182_();
        Vec3 next = here.m_82549_(direction.m_82490_(SPEED));

        // It is stopped by solid blocks: check from mid-height, a little beyond its next step,
        // before advancing.
        Vec3 probeFrom = here.m_82520_(0, SIZE * 0.5F, 0);
        // The probe starts 1.8 blocks up and runs SPEED + 0.5 = 1.65 blocks ahead. Blocks lower
        // than mid-height don't stop it, and a wall is found before the ball would move into it.
        ClipContext blocked = new ClipContext(probeFrom,
                probeFrom.m_82549_(direction.m_82490_(SPEED + 0.5D)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this);
        boolean hitWall = server.m_45547_(blocked).m_6662_() != HitResult.Type.MISS;
        // When blocked it stays put this tick, but it still strikes foes in the swathe ahead, then
        // bursts below.
        if (!hitWall) {
            m_146884_(next);
            m_20256_(direction.m_82490_(SPEED));
        }

        // Every foe in the swathe it rolls over is struck, once per palm.
        Vec3 side = new Vec3(direction.f_82481_, 0.0D, -direction.f_82479_).m_82490_(SIZE * 0.5D);
        // The corners here+side and next−side span the ball's width across its path and this
        // tick's step along it. Heading +Z, side is (1.8,0,0), so the box is 3.6 wide in X and
        // 1.15 long in Z. It is then raised SIZE upward and padded 0.4 on each horizontal side.
        AABB swathe = new AABB(here.m_82549_(side), next.m_82546_(side))
                .m_82363_(0.0D, SIZE, 0.0D)
                .m_82377_(0.4D, 0.0D, 0.4D);
        // Only entities for which the owner's isFoe returns true are gathered.
        for (LivingEntity victim : server.m_6443_(LivingEntity.class, swathe,
                owner::isFoe)) {
            if (struck.add(victim.m_20148_())) {
                owner.palmStrike(victim, direction, strength);
            }
        }

        // Server-sent sparks every second tick, on top of the trail the client draws itself each
        // tick.
        if (age % 2 == 0) {
            server.m_8767_(ChapterBossEntity.GOLD_SPARK, m_20185_(), m_20186_() + 0.3D, m_20189_(),
                    6, SIZE * 0.4D, 0.2D, SIZE * 0.4D, 0.02D);
        }

        // A wall hit ends the ball on the tick it is found, even when age is still below LIFE.
        if (hitWall || age >= LIFE) {
            burst(server);
            m_146870_();
        }
    }

    private void burst(ServerLevel server) {
        // The burst is centred 0.45 × SIZE = 1.62 blocks above its position, near the middle of
        // the ball.
        Vec3 chest = m_20182_().m_82520_(0, SIZE * 0.45D, 0);
        // A burst of light, a star and a shower of sparks where it spends itself.
        DivineLightEntity.burst(server, chest, direction, SIZE * 1.1D, 0xFFB01E, 0.4F, 10);
        DivineLightEntity.star(server, chest, direction, SIZE * 1.3D, 0xFFC23D, 8);
        server.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 30,
                1.0D, 1.0D, 1.0D, 0.15D);
        server.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                SoundEvents.f_11930_, m_5720_(), 1.6F, 0.6F);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Both save hooks are empty, so owner, direction, strength and struck exist only in memory.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance is squared: 16384 is 128², so it is drawn up to 128 blocks away.
        return distance < 16384.0D;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Every hit is ignored and reported as not taken.
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public MovementEmission m_142319_() {
        return MovementEmission.NONE;
    }
}
