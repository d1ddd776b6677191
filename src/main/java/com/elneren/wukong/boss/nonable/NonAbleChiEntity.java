package com.elneren.wukong.boss.nonable;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * Non-Able's chi projectile. It flies straight, leaving rings of divine light
 * along its path, and hands the first foe it crosses to
 * {@link NonAbleEntity#chiHits}. It bursts on a wall, on a hit, when its life
 * runs out or when its owner is gone.
 */
public class NonAbleChiEntity extends Entity {

    public static final double SPEED = 0.85;
    /** Ticks in the air before it bursts. */
    private static final int LIFE = 30;

    /** Entity id of the boss that fired it; the chi bursts once that boss is gone. */
    private int ownerId = -1;

    public NonAbleChiEntity(EntityType<? extends NonAbleChiEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // walls are checked by hand in the tick
        this.m_20242_(true);
    }

    /** Fire a chi from the boss. Server-side only. */
    public static void fire(ServerLevel level, NonAbleEntity owner, Vec3 from, Vec3 direction) {
        NonAbleChiEntity chi = NonAbleRegistry.CHI.get().m_20615_(level);
        if (chi == null) return;
        chi.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        // The boss is kept as an id and looked up every tick, so losing the boss is noticed
        // straight away.
        chi.ownerId = owner.m_19879_();
        // The direction is normalised before scaling, so the speed is SPEED whatever the input
        // length.
        chi.m_20256_(direction.m_82541_().m_82490_(SPEED));
        level.m_7967_(chi);
    }

    boolean ownedBy(NonAbleEntity boss) {
        return this.ownerId == boss.m_19879_();
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);

        // The client returns early, so hits, bursts and removal happen only on the server.
        if (this.m_9236_().f_46443_) {
            // The client only moves it on and leaves a trail of particles.
            this.m_146884_(to);
            this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    from.f_82479_, from.f_82480_, from.f_82481_,
                    -motion.f_82479_ * 0.1, 0.01, -motion.f_82481_ * 0.1);
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        from.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        from.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        from.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        0.0, 0.0, 0.0);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        Entity owner = this.ownerId >= 0 ? level.m_6815_(this.ownerId) : null;
        NonAbleEntity boss = owner instanceof NonAbleEntity b && b.m_6084_() ? b : null;
        // The chi bursts when its boss is missing or dead, or after LIFE. It moves on ticks 1 to
        // 30 at 0.85 per tick, giving about 25.5 blocks of range.
        if (boss == null || this.f_19797_ > LIFE) {
            burst(level, from);
            return;
        }

        // Every third tick: a ring of divine light around the path.
        if (this.f_19797_ % 3 == 0) {
            DivineLightEntity.ring(level, from, motion, 0.8, 0xF4F0E0, 0.12F, 6);
        }

        // The wall is clipped first, so the foe search ends at the wall and foes behind it are
        // safe.
        BlockHitResult wall = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? to : wall.m_82450_();

        // The nearest foe whose (widened) box this tick's path crosses takes the hit.
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        // The query box widened by 1.2 gathers candidates cheaply. The real test is each foe's box
        // widened by 0.5, and the nearest crossing point wins by squared distance.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(from, end).m_82400_(1.2), boss::isFoe)) {
            Optional<Vec3> clip = victim.m_20191_().m_82400_(0.5).m_82371_(from, end);
            if (clip.isPresent()) {
                double d = clip.get().m_82557_(from);
                if (d < nearest) {
                    nearest = d;
                    hit = victim;
                }
            }
        }
        if (hit != null) {
            // A foe crossed before the wall wins over the wall.
            boss.chiHits(hit, motion);
            // The burst is centred at the victim's mid-height.
            burst(level, hit.m_20182_().m_82520_(0.0, hit.m_20206_() * 0.5, 0.0));
        } else if (wall.m_6662_() != HitResult.Type.MISS) {
            burst(level, end);
        } else {
            // The chi moves only when nothing stopped it this tick.
            this.m_146884_(to);
        }
    }

    private void burst(ServerLevel level, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_,
                20, 0.3, 0.3, 0.3, 0.12);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_,
                10, 0.2, 0.2, 0.2, 0.1);
        // A last burst of divine light where it ends.
        DivineLightEntity.burst(level, at,
                this.m_20184_().m_82556_() > 1.0e-4 ? this.m_20184_() : new Vec3(0, 1, 0),
                1.8, 0xF4F0E0, 0.3F, 7);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5F, 1.6F);
        // Every burst removes the chi.
        this.m_146870_();
    }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
