/*
 * Moves a level qi wave in a straight line and strikes each foe its swept band crosses, once per
 * foe. fire() spawns it with a horizontal velocity and its owner's entity id. Each server tick
 * looks the owner up by that id, raycasts the step for walls, hits foes in a box swept over the
 * step, then moves on or fades. Clients only advance the position and draw a spray across the
 * wave's width, and strength() gives renderers a fade curve tied to LIFE.
 */
package com.elneren.wukong.boss.daoistmi;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The qi wave Daoist Mi fires: it flies flat in a straight line, strikes each foe in its path once,
 * and fades when it hits a wall, when its owner is gone, or once its life is over.
 */
public class DaoistMiQiEntity extends Entity {

    /**
     * Blocks moved per tick; with LIFE this gives a reach of roughly 20 × 0.85 = 17 blocks.
     */
    public static final double SPEED = 0.85;
    public static final int LIFE = 20;
    public static final double WIDTH = 2.6; // full sideways width the wave covers around its path

    /**
     * Network id of the owning boss, -1 until fire() sets it; the tick looks it up through the
     * level each time instead of holding a reference, and it is not saved.
     */
    private int ownerId = -1;
    /**
     * UUIDs already struck by this wave; Set.add returning false is what stops a second hit on the
     * same foe on a later tick.
     */
    private final Set<UUID> struck = new HashSet<>();

    public DaoistMiQiEntity(EntityType<? extends DaoistMiQiEntity> type, Level level) {
        super(type, level);
        // Collision physics and gravity are off, so the tick does the wave's motion and wall
        // checks by hand.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static DaoistMiQiEntity fire(ServerLevel level, DaoistMiEntity owner, Vec3 origin, Vec3 dir) {
        DaoistMiQiEntity qi = DaoistMiRegistry.QI.get().m_20615_(level);
        if (qi == null) {
            return null;
        }
        // Drops the vertical part so the wave always travels level; the yaw then faces it along
        // that path, e.g. dir (0, y, 1) gives atan2(1, 0) = 90° and a yaw of 0.
        Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
        qi.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_,
                (float) (Math.atan2(flat.f_82481_, flat.f_82479_) * (180 / Math.PI)) - 90f, 0f);
        qi.ownerId = owner.m_19879_();
        qi.m_20256_(flat.m_82490_(SPEED));
        level.m_7967_(qi);
        return qi;
    }

    boolean ownedBy(DaoistMiEntity boss) {
        return ownerId == boss.m_19879_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 vel = m_20184_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(vel);

        // On the client the wave moves ahead by the same step and, after its first tick, scatters
        // two particles at random offsets across the WIDTH band, drifting slightly against the
        // velocity.
        if (m_9236_().f_46443_) {
            m_146884_(to);
            if (f_19797_ > 1) {
                Vec3 across = new Vec3(-vel.f_82481_, 0, vel.f_82479_).m_82541_();
                for (int i = 0; i < 2; i++) {
                    double side = (f_19796_.m_188500_() - 0.5) * (WIDTH);
                    m_9236_().m_7106_(ParticleTypes.f_123810_, from.f_82479_ + across.f_82479_ * side,
                            from.f_82480_ + f_19796_.m_188500_() * 0.3, from.f_82481_ + across.f_82481_ * side,
                            -vel.f_82479_ * 0.05, 0.01, -vel.f_82481_ * 0.05);
                }
            }
            return;
        }

        ServerLevel level = (ServerLevel) m_9236_();
        // The owner must still exist, be a DaoistMiEntity and be alive; otherwise, or once past
        // LIFE ticks, the wave fades where it is.
        Entity owner = ownerId >= 0 ? level.m_6815_(ownerId) : null;
        DaoistMiEntity boss = owner instanceof DaoistMiEntity o && o.m_6084_() ? o : null;
        if (boss == null || f_19797_ > LIFE) {
            fade(level, from);
            return;
        }
        BlockHitResult wall = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // A wall hit cuts this tick's sweep short at the impact point, so foes past the wall are
        // not struck.
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? to : wall.m_82450_();
        // Example: moving +x at 0.85 from the origin, across is (0, 0, 1.3); the two
        // corner-to-corner boxes join to x 0..0.85, z -1.3..1.3, the inflate gives x -0.3..1.15, z
        // -1.6..1.6, and y spans from 0.4 below to 1.2 above the wave.
        Vec3 across = new Vec3(-vel.f_82481_, 0, vel.f_82479_).m_82541_().m_82490_(WIDTH / 2);
        AABB swept = new AABB(from.m_82549_(across), end.m_82546_(across))
                .m_82367_(new AABB(from.m_82546_(across), end.m_82549_(across)))
                .m_82377_(0.3, 0, 0.3).m_82363_(0, 1.6, 0).m_82386_(0, -0.4, 0);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, swept, boss::isFoe)) {
            if (struck.add(victim.m_20148_())) {
                boss.qiHits(victim, vel);
            }
        }
        // Foes in the shortened sweep are hit first, then the wave fades where it met the wall.
        if (wall.m_6662_() != HitResult.Type.MISS) {
            fade(level, end);
            return;
        }
        m_146884_(to);
    }

    /**
     * Burst of two particle kinds at the given point, then removal; used both for wall impact and
     * for expiry or a lost owner.
     */
    private void fade(ServerLevel level, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 12, 0.6, 0.2, 0.6, 0.05);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 6, 0.5, 0.1, 0.5, 0.02);
        m_146870_();
    }

    /** 0→1→0 strength over its life, for rendering: fades in over two ticks and out near its end. */
    public float strength(float partialTick) {
        // Example: lived 1 gives 0.5, lived 10 clamps to 1, lived 18 gives (20 − 18) / 5 = 0.4,
        // and from 20 on it is 0; the fade-out starts at 15.
        float lived = f_19797_ + partialTick;
        if (lived < 2) {
            return lived / 2;
        }
        return Math.max(0, Math.min(1, (LIFE - lived) / 5f));
    }

    /**
     * Returns false so the wave is never written to disk, which is why the save hooks are empty.
     */
    @Override
    public boolean m_142391_() {
        return false;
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
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
