/*
 * A boss throws this stone projectile. toss works out a launch velocity toward a target point and
 * spawns the stone. The hit filter lets the stone pass through pillars, other stones and the
 * thrower. When it strikes a son of its own thrower, that son reacts and takes no damage. Other
 * living targets are damaged only when the thrower is a KingOfFlowingSandsEntity that counts them
 * as foes. Every server-side hit ends with a dust-and-sound burst, and then the stone is removed.
 */
package com.elneren.wukong.boss.kingofflowingsands;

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
 * 流沙国王抛出的石块。
 * 击中投掷者的儿子时触发其专属反应，击中敌对生物时造成伤害并击退。
 */
public class KingOfFlowingSandsStoneEntity extends ThrowableProjectile {

    /** 命中伤害。 */
    private float damage = 5.25F;

    public KingOfFlowingSandsStoneEntity(EntityType<? extends KingOfFlowingSandsStoneEntity> type, Level level) {
        super(type, level);
    }

    /** 从 from 沿抛物线把石块抛向 to。 */
    public static KingOfFlowingSandsStoneEntity toss(ServerLevel level, LivingEntity thrower,
                                                     Vec3 from, Vec3 to, float damage) {
        KingOfFlowingSandsStoneEntity stone = new KingOfFlowingSandsStoneEntity(KingOfFlowingSandsRegistry.STONE.get(), level);
        stone.m_5602_(thrower);
        stone.damage = damage;
        stone.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        // 速度按射程提高，但向上抛以求自然弧——水平速度恒定，垂直抛物线
        Vec3 horiz = new Vec3(to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
        double dist = horiz.m_82553_();
        // Horizontal speed grows with range. At 20 blocks it is 0.85 + 0.24 = 1.09 per tick, which
        // gives about 18.3 ticks of flight. The 4-tick floor keeps very short throws from getting
        // a tiny flight time and a huge vertical speed.
        double horizSpeed = 0.85 + dist * 0.012;
        double flightTicks = Math.max(4, dist / horizSpeed);
        double gravity = 0.03; // 抛物线重力
        // This solves dy = vy·t − g·t²/2 for the planned flight time. A level throw over 20 blocks
        // gives 0.015 × 18.3 ≈ 0.275 upward.
        double vy = (to.f_82480_ - from.f_82480_ + 0.5 * gravity * flightTicks * flightTicks) / flightTicks;
        // The horizontal part is 4% faster than horizSpeed. When the target is straight above or
        // below (horizontal distance under 0.001), only the vertical speed is used.
        Vec3 vel = dist < 1.0E-3 ? Vec3.f_82478_ : horiz.m_82541_().m_82490_(horizSpeed * 1.04);
        stone.m_20256_(vel.m_82520_(0, vy, 0));
        stone.m_146926_(stone.f_19796_.m_188501_() * 360);
        stone.m_146922_(stone.f_19796_.m_188501_() * 360);
        level.m_7967_(stone);
        return stone;
    }

    @Override
    protected void m_8097_() {
    }

    /** 不击中石柱、其他石块和投掷者本身。 */
    @Override
    protected boolean m_5603_(Entity target) {
        if (target instanceof KingOfFlowingSandsPillarEntity) return false;
        if (target instanceof KingOfFlowingSandsStoneEntity) return false;
        if (target == this.m_19749_()) return false;
        return super.m_5603_(target);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        Entity thrower = this.m_19749_();
        if (result.m_82443_() instanceof KingOfFlowingSandsSonEntity son) {
            // A son of a different thrower gets no reaction and no damage, though the burst still
            // plays.
            if (thrower != null && son.isSonOf(thrower.m_20148_())) {
                son.hitByFathersStone();
            }
        } else if (result.m_82443_() instanceof LivingEntity living) {
            if (thrower instanceof KingOfFlowingSandsEntity boss && boss.isFoe(living)) {
                // Knockback follows only when this damage call reports success.
                if (living.m_6469_(this.m_269291_().m_269390_(this, boss), this.damage)) {
                    // 沿石块水平飞行方向击退
                    Vec3 push = this.m_20184_().m_82542_(1, 0, 1);
                    // A stone falling almost straight down has no usable horizontal direction
                    // (squared length ≤ 1e-4), so knockback is skipped.
                    if (push.m_82556_() > 1.0E-4) {
                        push = push.m_82541_();
                        living.m_147240_(0.3, -push.f_82479_, -push.f_82481_);
                    }
                }
            }
        }
        burst(level);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (this.m_9236_() instanceof ServerLevel level) burst(level);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // super hands the hit to the entity or block handler first, so the burst plays before the
        // stone is removed on the server.
        if (!this.m_9236_().f_46443_) this.m_146870_();
    }

    private void burst(ServerLevel level) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, 0.15, 0.15, 0.15, 0.1);
        level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.1, 0.1, 0.1, 0.01);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12446_, this.m_5720_(), 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.3F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // 超时或投掷者不存在时移除
        if (!this.m_9236_().f_46443_ && (this.f_19797_ > 120 || (this.m_19749_() == null && this.f_19797_ > 2))) {
            // A stone lives at most 120 ticks. One with no thrower is removed after 2 ticks.
            this.m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
