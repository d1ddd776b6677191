package com.elneren.wukong.boss.secondprince;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A stone the King tosses in an arc. It passes through pillars, other stones and its thrower, hurts only the King's
 * foes, and makes the King's own son react instead of taking damage.
 */
public class SecondPrinceStoneEntity extends ThrowableProjectile {

    /** Damage this stone was handed when it was tossed. */
    private float damage = 4.0F;

    public SecondPrinceStoneEntity(EntityType<? extends SecondPrinceStoneEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Throws a stone from {@code from} so that it comes down near {@code at}; horizontal speed grows with distance and
     * the vertical speed is solved for the flight time under a fixed gravity.
     */
    public static SecondPrinceStoneEntity toss(ServerLevel level, LivingEntity king, Vec3 from, Vec3 at, float damage) {
        SecondPrinceStoneEntity stone = new SecondPrinceStoneEntity(SecondPrinceRegistry.STONE.get(), level);
        stone.m_5602_(king);
        stone.damage = damage;
        stone.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        // Worked example, landing at the same height: dist 10 gives speed 0.97 and about 10.3
        // ticks, so vy is about 0.155. For dist 2, ticks is floored at 4, giving vy 0.06.
        Vec3 flat = new Vec3(at.f_82479_ - from.f_82479_, 0.0D, at.f_82481_ - from.f_82481_);
        double dist = flat.m_82553_();
        double speed = 0.85D + dist * 0.012D;
        // The 4-tick floor keeps short throws from becoming flat, near-instant shots.
        double ticks = Math.max(4.0D, dist / speed);
        double gravity = 0.03D;
        double vy = ((at.f_82480_ - from.f_82480_) + 0.5D * gravity * ticks * ticks) / ticks;
        // A target straight below or above gets no horizontal speed, which avoids normalising a
        // zero vector. Horizontal speed is 4% above the speed used to time the flight.
        Vec3 velocity = dist < 0.001D ? Vec3.f_82478_ : flat.m_82541_().m_82490_(speed * 1.04D);
        stone.m_20256_(velocity.m_82520_(0.0D, vy, 0.0D));
        stone.m_146926_(stone.f_19796_.m_188501_() * 360.0F);          // random initial spin
        stone.m_146922_(stone.f_19796_.m_188501_() * 360.0F);
        level.m_7967_(stone);
        return stone;
    }

    @Override protected void m_8097_() {}

    /** Passes through pillars, other stones and its thrower. */
    @Override protected boolean m_5603_(Entity target) {
        // Without these exclusions, stones would burst on the arena pillars, on each other, or on
        // the King as they left his hand.
        if (target instanceof SecondPrincePillarEntity || target instanceof SecondPrinceStoneEntity
                || target == this.m_19749_()) return false;
        return super.m_5603_(target);
    }

    /** The thrower's son reacts to the stone; any other living target is hurt only if the King counts it a foe. */
    @Override protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (!(m_9236_() instanceof ServerLevel server)) return;
        Entity thrower = m_19749_();
        // The son is never damaged here, and he ignores the stone when there is no thrower or when
        // it is not his father's.
        if (result.m_82443_() instanceof SecondPrinceEntity son) {
            if (thrower != null && son.isSonOf(thrower.m_20148_())) son.hitByFathersStone();
        } else if (result.m_82443_() instanceof LivingEntity living
                && thrower instanceof SecondPrinceKingEntity father && father.isFoe(living)) {
            // Knockback is applied only when the hurt call succeeds. A stone falling nearly
            // straight down has no horizontal direction and gives no push.
            if (living.m_6469_(m_269291_().m_269390_(this, father), damage)) {
                Vec3 push = m_20184_().m_82542_(1.0D, 0.0D, 1.0D);
                if (push.m_82556_() > 1.0E-4D) {
                    push = push.m_82541_();
                    living.m_147240_(0.3D, -push.f_82479_, -push.f_82481_);
                }
            }
        }
        // This runs for every entity hit, including foes that took no damage and the son.
        burst(server);
    }

    @Override protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (m_9236_() instanceof ServerLevel server) burst(server);
    }

    /** Stones break on any hit. */
    @Override protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // The stone is removed on the server only.
        if (!m_9236_().f_46443_) m_146870_();
    }

    /** Impact effects: block particles, a small puff and a breaking sound. */
    private void burst(ServerLevel server) {
        server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                m_20185_(), m_20186_(), m_20189_(), 10, 0.15D, 0.15D, 0.15D, 0.1D);
        server.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_(), m_20189_(), 2, 0.1D, 0.1D, 0.1D, 0.01D);
        server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12446_, m_5720_(), 1.0F,
                0.9F + f_19796_.m_188501_() * 0.3F);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // Stones expire after 120 ticks, or right away once their thrower is gone.
        if (f_19797_ > 120 || (m_19749_() == null && f_19797_ > 2)) m_146870_();
    }

    public boolean m_142391_() { return false; }
}
