/*
 * A lobbed projectile made by burst with an owner, a start point, a velocity and per-hit damage.
 * On each m_8119_ pass the server first tests the path for a hit filtered by m_5603_ and handles
 * it. Then each side moves the bomb by its velocity and applies drag and gravity; the client only
 * adds trail particles, and the server discards the bomb after LIFE. A hit goes through m_6532_,
 * whose super call reaches m_5790_ for entities; it then plays effects, may spill a lava pool for
 * a FlintVanguardEntity owner, and discards the bomb.
 */
package com.elneren.wukong.boss.flintvanguard;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A lobbed clump of molten stone on a falling arc that sets what it hits on fire.
 * When a Vanguard's bomb lands on a block from above, it leaves a lava pool there.
 */
public class FlintVanguardLavaBomb extends Projectile {
    private static final int LIFE = 100;
    /**
     * Each pass scales velocity by 0.99 and then subtracts GRAVITY from y, so (0.5, 0.2, 0)
     * becomes (0.495, 0.148, 0).
     */
    private static final double GRAVITY = 0.05;

    /**
     * Not saved, so it is 0 on a bomb loaded from disk.
     */
    private float damage;

    public FlintVanguardLavaBomb(EntityType<? extends FlintVanguardLavaBomb> type, Level level) {
        super(type, level);
    }

    public static FlintVanguardLavaBomb burst(ServerLevel level, LivingEntity owner,
                                               Vec3 from, Vec3 velocity, float damage) {
        FlintVanguardLavaBomb bomb = FlintVanguardRegistry.LAVA_BOMB.get().m_20615_(level);
        // Returns null when the type yields no entity; callers have to check.
        if (bomb == null) return null;
        bomb.m_5602_(owner);
        bomb.damage = damage;
        bomb.m_6027_(from.f_82479_, from.f_82480_, from.f_82481_);
        bomb.m_20256_(velocity);
        level.m_7967_(bomb);
        return bomb;
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Read once up front; both the move and the next velocity come from this value.
        Vec3 v = m_20184_();
        if (!m_9236_().f_46443_) {
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                m_6532_(hit);
                // m_6532_ ends by calling m_146870_ on a ServerLevel, so a bomb that hits stops
                // here without moving.
                if (m_213877_()) return;
            }
        }
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        m_20256_(v.m_82490_(0.99).m_82520_(0, -GRAVITY, 0));

        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                -v.f_82479_ * 0.1, 0.02, -v.f_82481_ * 0.1);
            if (f_19796_.m_188503_(3) == 0)
                m_9236_().m_7106_(ParticleTypes.f_123800_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            if (f_19796_.m_188503_(4) == 0)
                m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.3, m_20189_(), 0, 0.03, 0);
        } else if (f_19797_ > LIFE) {
            // The lifetime check runs only off the client, so a bomb that hits nothing is removed
            // once f_19797_ exceeds 100.
            m_146870_();
        }
    }

    private boolean bossOwned() {
        return m_19749_() instanceof ChapterBossEntity;
    }

    /** Hits living things other than its owner; a boss's bomb only hits the boss's foes. */
    @Override
    protected boolean m_5603_(Entity target) {
        Entity owner = m_19749_();
        // The super check runs first, and the owner is never a target.
        if (!super.m_5603_(target) || target == owner) return false;
        // A boss-owned bomb passes only living targets the boss's isFoe accepts; any other owner's
        // bomb passes every living target.
        return bossOwned() ? target instanceof LivingEntity living
            && ((ChapterBossEntity) owner).isFoe(living)
            : target instanceof LivingEntity;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Entity owner = m_19749_();
        // f_19802_ is cleared only when it is above 10 and the target's m_21225_ has this owner as
        // its m_7639_; values from other sources are left alone.
        if (target instanceof LivingEntity living
            && living.f_19802_ > 10
            && living.m_21225_() != null
            && living.m_21225_().m_7639_() == owner)
            living.f_19802_ = 0;
        // Fire is set with m_20254_(4) only when m_6469_ reports that the damage landed.
        if (target.m_6469_(m_269291_().m_269299_(this, owner instanceof LivingEntity l ? l : null), damage))
            target.m_20254_(4);
    }

    @Override
    protected void m_6532_(HitResult result) {
        // super runs first, so m_5790_ has already handled an entity hit before the effects and
        // removal below.
        super.m_6532_(result);
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        Vec3 at = result.m_82450_();
        sl.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 3, 0.25, 0.1, 0.25, 0);
        sl.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 12, 0.4, 0.15, 0.4, 0.04);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12032_, m_5720_(), 1.3F,
            0.7F + f_19796_.m_188501_() * 0.3F);
        // A pool needs a block hit, a Vanguard owner, and either the top face or a downward
        // velocity. Striking a wall while still rising leaves no pool; striking it while falling
        // does. The pool's size argument is a random value from 1 to 1.4.
        if (result.m_6662_() == HitResult.Type.BLOCK
            && m_19749_() instanceof FlintVanguardEntity vanguard
            && (((BlockHitResult) result).m_82434_() == Direction.UP || m_20184_().f_82480_ < 0))
            FlintVanguardLavaPool.spill(sl, vanguard, vanguard.groundOr(at), 1 + f_19796_.m_188501_() * 0.4F, 60);
        // Removed after any hit, whether block or entity.
        m_146870_();
    }

    @Override public boolean m_142391_() { return false; }

    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
