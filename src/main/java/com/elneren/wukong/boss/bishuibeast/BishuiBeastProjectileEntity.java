/*
 * Implements a lobbed projectile whose launch velocity is computed so it arrives near a target
 * after a chosen number of ticks. Clients only step position and gravity. The server, each tick,
 * clips the segment to the next position against blocks, checks foes along the clipped segment,
 * then checks the arena edge, and on the first hit hands off to burst, which spawns a blast and
 * discards the projectile. Without a hit the server moves the projectile and lowers its vertical
 * speed by GRAVITY.
 */
package com.elneren.wukong.boss.bishuibeast;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 金瞳双生兽（碧水兽）的抛物线投射物：受重力飞行，撞到敌人、方块或场地边界时生成爆炸体
 * （{@link BishuiBeastBlastEntity}）。
 *
 * 命中判定全在服务端，客户端只按同样的运动模型跟着移动。
 */
public class BishuiBeastProjectileEntity extends BishuiBeastEffectEntity {

    /** 弹体每tick的重力加速度。 */
    public static final double GRAVITY = 0.05;

    /**
     * Server-only value passed on to the blast in burst.
     */
    private float strength;

    public BishuiBeastProjectileEntity(EntityType<? extends BishuiBeastProjectileEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static BishuiBeastProjectileEntity throwAt(ServerLevel level, BishuiBeastEntity owner, int element,
                                                      Vec3 from, Vec3 target, int flight, float strength) {
        BishuiBeastProjectileEntity proj = new BishuiBeastProjectileEntity(BishuiBeastRegistry.PROJECTILE.get(), level);
        proj.setOwner(owner);
        proj.setElement(element);
        proj.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        // Flight is floored at 4 ticks, which also keeps the division away from zero. Example:
        // with flight 20 and a target 10 blocks ahead on level ground, the velocity is 0.5
        // horizontal and 0.05 × 20 × 0.5 = 0.5 vertical. Stepping this for 20 ticks leaves it
        // about 0.05 × 20 / 2 = 0.5 above the target height.
        double f = Math.max(4, flight);
        Vec3 d = target.m_82546_(from);
        // 起速 = 位移/f + 重力补偿：约f个tick后落到target附近
        proj.m_20334_(d.f_82479_ / f, d.f_82480_ / f + GRAVITY * f * 0.5, d.f_82481_ / f);
        proj.strength = strength;
        level.m_7967_(proj);
        return proj;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = this.m_20184_();
        Vec3 pos = this.m_20182_();
        Vec3 next = pos.m_82549_(v);
        // Clients move first, then apply gravity, with no collision checks. Hits and removal
        // happen only on the server.
        if (this.m_9236_().f_46443_) {
            this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            this.m_20334_(v.f_82479_, v.f_82480_ - GRAVITY, v.f_82481_);
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The projectile is removed after 120 ticks even if it is still in the air.
        BishuiBeastEntity owner = this.owner();
        // 失去BOSS或飞行超时则消失
        if (owner == null || this.f_19797_ > 120) {
            this.m_146870_();
            return;
        }
        // 先检测这一段路径上的敌人
        BlockHitResult block = level.m_45547_(new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Blocks are clipped against collision shapes with fluids ignored. Cutting the segment at
        // the block hit stops foes behind a wall from being struck.
        Vec3 reach = block.m_6662_() == HitResult.Type.MISS ? next : block.m_82450_();
        // The search box is widened by 0.7, and each foe's box is grown by 0.5 before the segment
        // test. A near miss therefore still counts as a hit.
        for (LivingEntity living : this.foesIn(owner, new AABB(pos, reach).m_82400_(0.7))) {
            if (living.m_20191_().m_82400_(0.5).m_82371_(pos, reach).isPresent()) {
                // Foes are tested before the block, so a foe standing in front of the block hit
                // takes priority. The blast is placed at 40% of the foe's height.
                this.burst(level, owner, living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.4, 0.0));
                return;
            }
        }
        if (block.m_6662_() != HitResult.Type.MISS) {
            this.burst(level, owner, block.m_82450_());
            return;
        }
        // 碰到场地边界也起爆
        if (owner.arena().pointReaches(owner, reach, 0.6, this.element())) {
            this.burst(level, owner, reach);
            return;
        }
        // Only a flight with no hit reaches here. Horizontal speed is scaled by 0.995 each tick on
        // the server, while the vertical speed loses GRAVITY.
        this.m_6034_(reach.f_82479_, reach.f_82480_, reach.f_82481_);
        this.m_20334_(v.f_82479_ * 0.995, v.f_82480_ - GRAVITY, v.f_82481_ * 0.995);
        // 拖尾粒子：冰性与火性各不相同
        if (this.isIce()) {
            level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.15, 0.15, 0.15, 0.01);
        } else {
            level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.2, 0.2, 0.2, 0.01);
            level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /** 命中结算：在命中点生成爆炸体，然后消失。 */
    private void burst(ServerLevel level, BishuiBeastEntity owner, Vec3 at) {
        // The blast inherits this projectile's element and strength. The projectile is discarded
        // right after spawning it, so it can burst only once.
        BishuiBeastBlastEntity.spawn(level, owner, this.element(), at, 2.2, 0, this.strength, 0.35, 1.6);
        this.m_146870_();
    }

    @Override
    public AABB m_6921_() {
        // Grows the bounding box by 2 blocks on each side for culling.
        return this.m_20191_().m_82400_(2.0);
    }
}
