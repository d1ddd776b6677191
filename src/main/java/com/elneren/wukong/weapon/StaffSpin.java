/*
 * Runs the spin attack each server tick while the spin key is held with a StaffWeaponItem and no
 * use, pending strike or cooldown blocks it. Every spinning tick it may deflect nearby
 * projectiles, then strikes living targets on a fixed interval. Hits and deflections feed focus
 * via Focus.gain, and the staff's StaffEffect can widen the radius, scale damage and react to
 * hits, deflections and spin ticks. spinTicks in StaffState carries the spin progress between
 * ticks.
 */
package com.elneren.wukong.weapon;

import com.elneren.wukong.armor.groups.GroupA7;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.relic.RelicEffects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

/**
 * 旋绕 —— 按住旋绕键时绕身攻击。
 *
 * <p>{@link #deflect} 每 tick 把进圈的飞行物反向弹回；{@link #strike} 按间隔对圈内目标结算伤害与入足。</p>
 */
public final class StaffSpin {

    /** 旋绕每 4 tick 结算一次伤害。 */
    public static final int HIT_INTERVAL = 4;

    /** 每次命中的入足值。 */
    public static final float FOCUS_PER_HIT = 3f;

    /** 每反弹一发飞行物的入足值。 */
    public static final float FOCUS_PER_DEFLECT = 10f;

    /** 每 tick：旋绕中反弹 + 按间隔结算伤害/入足。 */
    static void tick(ServerPlayer player, StaffState state) {
        StaffWeaponItem staff = StaffCombat.held(player);
        // RuyiJinguBangItem gives a null staff here, so it cannot spin. Each further check is a
        // guard on the player, the held item or the staff's cooldown.
        boolean spinning = state.spinKey && staff != null
                && player.m_6084_() && !player.m_5833_()
                && !player.m_6117_() && state.pending == null
                && !player.m_36335_().m_41519_(staff); // 使用物品、天崩在途或冷却中不转
        if (!spinning) {
            // Resetting to 0 makes the next spin strike on its first tick.
            state.spinTicks = 0;
            return;
        }
        state.spinTicks++;
        ServerLevel level = player.m_284548_();
        // 配置关闭反弹时只结算伤害
        if (WeaponConfig.spinDeflects()) deflect(level, player, staff);
        // 伤害按 HIT_INTERVAL 结算
        if ((state.spinTicks - 1) % HIT_INTERVAL == 0) {
            strike(level, player, staff, state);
        }
        // Called every spinning tick with the already incremented count, starting at 1.
        staff.effect().onSpin(player, state.spinTicks);
    }

    /** 旋绕命中结算：伤害 + 击退 + 入足，并播放环绕粒子与音效。 */
    static void strike(ServerLevel level, ServerPlayer player, StaffWeaponItem staff, StaffState state) {
        double radius = WeaponConfig.spinRadius() + staff.effect().spinExtraRadius(player);
        // Targets are measured from half the player's height, not from the feet.
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        ItemStack hand = player.m_21205_();
        // Base damage is the attribute value × spinDamage × stance multiplier × spin multiplier.
        // The enchantment bonus is added per target afterwards and is not scaled.
        float base = (float) player.m_21133_(Attributes.f_22281_)
                * WeaponConfig.spinDamage() * staff.effect().stanceMultiplier(player, state.stance)
                * staff.effect().spinMultiplier(player);

        int hits = 0;
        // The box is grown by the radius, then the squared-distance check trims it to a sphere
        // around the centre.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius),
                e -> RuyiJinguBangItem.canStrike(player, e) && e.m_20238_(center) <= radius * radius)) {
            float dmg = base + EnchantmentHelper.m_44833_(hand, target.m_6336_());
            // Each target rolls separately, and a crit multiplies the whole value, enchantment
            // bonus included.
            if (StaffCombat.rollCrit(player, staff)) {
                dmg *= WeaponConfig.critDamage();
                level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.2);
            }
            var dt = player.m_269291_().m_269075_(player); // 按玩家攻击计伤
            // Knockback, combat tracking, the hit count and onSpinHit happen only when m_6469_
            // reports the damage applied.
            if (target.m_6469_(dt, dmg)) {
                // 向外击退
                Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
                // The horizontal offset from the player, negated, is passed as direction with
                // strength 0.5.
                target.m_147240_(0.5, -away.f_82479_, -away.f_82481_);
                player.m_21335_(target);
                hits++;
                staff.effect().onSpinHit(player, target);
            }
        }
        if (hits > 0) {
            // Three targets hit gives 3 × 3 = 9 focus in one call.
            Focus.gain(player, FOCUS_PER_HIT * hits);
        }

        // 四道环绕粒子
        float spin = player.f_19797_ * 0.9f;
        for (int i = 0; i < 4; i++) {
            // Four particles spaced a quarter turn apart, rotated by the tick count × 0.9 so the
            // ring appears to turn.
            float angle = spin + i * 1.5707964f;
            level.m_8767_(ParticleTypes.f_123766_, center.f_82479_ + Mth.m_14089_(angle) * 1.5, center.f_82480_,
                    center.f_82481_ + Mth.m_14031_(angle) * 1.5, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.7f, 1.4f);
    }

    /** 把圈内他人的飞行物以原速（至少 0.6）反向弹开，归属改为自己；返回反弹数量。 */
    public static int deflect(ServerLevel level, ServerPlayer player, StaffWeaponItem staff) {
        // The deflect radius is half a block wider than the strike radius, plus any GroupA7 reach.
        double radius = WeaponConfig.spinRadius() + 0.5 + GroupA7.deflectReach(player);
        int count = 0;
        // Skips the player's own projectiles and excluded types. It also skips projectiles slower
        // than 0.1 per tick, or that moved less than 0.01 since their previous position.
        for (Projectile projectile : level.m_6443_(Projectile.class, player.m_20191_().m_82400_(radius),
                p -> p.m_19749_() != player && isDeflectable(p)
                        && p.m_20184_().m_82556_() > 0.01
                        && p.m_20182_().m_82531_(p.f_19854_, p.f_19855_, p.f_19856_) > 0.0001)) {
            // The direction runs from the player's eye position to the projectile, normalised, so
            // it points away from the player.
            Vec3 away = projectile.m_20182_().m_82546_(player.m_146892_()).m_82541_();
            // Speed is kept but floored at 0.6. A 0.3 arrow leaves at 0.6, a 1.5 fireball at 1.5.
            double speed = Math.max(0.6, projectile.m_20184_().m_82553_());
            projectile.m_20256_(away.m_82490_(speed));
            if (projectile instanceof AbstractHurtingProjectile fireball) {
                // These fields are set to a tenth of the new direction so the fireball keeps
                // heading outward.
                fireball.f_36813_ = away.f_82479_ * 0.1;
                fireball.f_36814_ = away.f_82480_ * 0.1;
                fireball.f_36815_ = away.f_82481_ * 0.1;
            }
            if (projectile instanceof AbstractArrow arrow) {
                // 改归属时保留原拾取规则
                AbstractArrow.Pickup pickup = arrow.f_36705_;
                arrow.m_5602_(player);
                arrow.f_36705_ = pickup;
            } else {
                projectile.m_5602_(player);
            }
            projectile.f_19812_ = true;
            level.m_8767_(ParticleTypes.f_123797_, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                    6, 0.1, 0.1, 0.1, 0.2);
            level.m_6263_(null, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8f, 1.4f);
            staff.effect().onDeflect(player, projectile);
            count++;
        }
        if (count > 0) {
            // Two deflections in one tick give 20 focus, and RelicEffects.perfectDodge runs once
            // per tick that deflects anything.
            Focus.gain(player, FOCUS_PER_DEFLECT * count);
            RelicEffects.perfectDodge(player);
        }
        return count;
    }

    /** 鱼钩、末影珍珠、三叉戟、烟花火箭与附魔瓶不可反弹。 */
    static boolean isDeflectable(Projectile projectile) {
        // Returns true for every projectile type except these five.
        return !(projectile instanceof FishingHook)
                && !(projectile instanceof ThrownEnderpearl)
                && !(projectile instanceof ThrownTrident)
                && !(projectile instanceof FireworkRocketEntity)
                && !(projectile instanceof ThrownExperienceBottle);
    }

    private StaffSpin() {
    }
}
