/*
 * Keeps a per-player charge count that rises by one on each charging tick; when it reaches
 * DRAW_TICKS the player shocks themself for SELF_SHOCK_TICKS, and the tick handler lowers the
 * count once charging stops. While shocked() holds, light, heavy and spin attacks add thunder and
 * feed a build-up stored on each target. That build-up lapses after FOE_WINDOW ticks without a new
 * hit, and on reaching FOE_SHOCK_AT it resets and yields a 500-tick shock. Charging, hits and
 * ticks share state only through entity persistent data under the key strings below.
 */
package com.elneren.wukong.weapon.scale;

import com.elneren.wukong.armor.groups.GroupA5;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.CloudStep;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.weapon.StaffCombat;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.StaffState;
import com.elneren.wukong.weapon.Stance;
import com.elneren.wukong.weapon.WeaponConfig;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 蓄力满额后自招「静电」（带自伤代价）；静电期间轻击、重击、旋转附加雷击，
 * 并为对手累积雷蓄，满额即令对手也陷入静电。
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class StormflashEffect implements StaffEffect {

    /** 蓄满所需的蓄力刻数。 */
    public static final int DRAW_TICKS = 60;
    /** 自招静电时长（刻）。 */
    public static final int SELF_SHOCK_TICKS = 1000;
    /** 静电态下连击各段的雷击倍率。 */
    public static final float[] LIGHT = {0.30f, 0.30f, 0.60f, 0.70f, 1.0f};
    /** 静电态旋转伤害加成。 */
    public static final float SPIN = 0.10f;
    /** 对手雷蓄满此值即引爆静电。 */
    public static final float FOE_SHOCK_AT = 3.0f;
    /** 雷蓄的持续窗口（刻），超时未续则清零。 */
    public static final int FOE_WINDOW = 300;

    /**
     * DRAWN holds the charge count, from 0 to DRAW_TICKS. DRAWN_AT holds the game time of the last
     * charging tick, which tick() compares with the current time to decide whether to lower the
     * count.
     */
    public static final String DRAWN = "wukong.w3.stormflashDrawn";
    public static final String DRAWN_AT = "wukong.w3.stormflashDrawnAt";
    /**
     * Marks the current shock as one caused by a full charge, so tick() shows the self-shock
     * visuals and the end or mist messages only in that case.
     */
    public static final String SELF = "wukong.w3.stormflashSelf";
    /** 对手身上累积的雷蓄。 */
    public static final String BUILD = "wukong.w3.thunderBuild";
    /**
     * Game time of the target's last build-up hit; a gap longer than FOE_WINDOW makes the next hit
     * start again from zero.
     */
    public static final String BUILD_AT = "wukong.w3.thunderBuildAt";

    /** 静电态重击附加的雷击倍率。 */
    public static float heavyThunder(Stance stance, int points) {
        // Example: PILLAR with 3 points gives 0.3 and with 4 points gives 1.0; any other stance
        // already gives 1.0 at 3 points.
        return switch (stance) {
            case PILLAR -> points >= 4 ? 1.0f : 0.3f;   // 支柱满 4 点 +100%，否则 +30%
            default -> points >= 3 ? 1.0f : 0.3f;       // 其他架势满 3 点 +100%，否则 +30%
        };
    }

    /** 静电判定：本身静电或 {@link GroupA5} 任一静电计时未到期。 */
    public static boolean shocked(Player player) {
        // The player's own shock is checked first; each GroupA5 key holds an expiry game time, and
        // any one lying strictly after now counts as shocked.
        if (ScaleShock.isShocked(player)) return true;
        long now = player.m_9236_().m_46467_();
        for (String key : GroupA5.SHOCK_TIMERS) {
            if (player.getPersistentData().m_128454_(key) > now) return true;
        }
        return false;
    }

    public static int drawn(Player player) {
        return player.getPersistentData().m_128451_(DRAWN);
    }

    @Override
    public void onCharging(ServerPlayer player, Stance stance, int holdTicks, float multiplier) {
        ServerLevel level = player.m_284548_();
        // Returning here leaves DRAWN_AT unchanged, so tick() keeps lowering the count while the
        // player is shocked.
        if (shocked(player)) return;   // 静电中不再蓄力

        CompoundTag tag = player.getPersistentData();
        // 每刻蓄力 +1，封顶 DRAW_TICKS；停蓄后由 tick 逐刻衰减。
        int drawn = Math.min(DRAW_TICKS, tag.m_128451_(DRAWN) + 1);
        // Example: a stored 59 becomes min(60, 60) = 60, which triggers the self-shock below.
        tag.m_128405_(DRAWN, drawn);
        // tick() lowers the count only when more than one tick has passed since this stamp, so
        // steady charging holds the count.
        tag.m_128356_(DRAWN_AT, level.m_46467_());

        // A thunder-immune player leaves selfShock without a reset, so the count stays at 60 and
        // this branch repeats on each charging tick.
        if (drawn >= DRAW_TICKS) {
            // 蓄满即自招静电
            selfShock(player);
            return;
        }

        Vec3 tip = ScaleShock.hand(player);
        // 蓄力越久，四周引向手中的电弧越多
        if (drawn >= 8 && drawn % 3 == 0) {
            // Arcs appear at counts 9, 12, 15 and so on. Each starts at a random angle, 2.6 blocks
            // out and 1 to 3.5 blocks up, and ends 0.6 above the hand; the width grows with the
            // count, for example 0.04 + 0.0008 × 30 = 0.064.
            double ang = level.f_46441_.m_188500_() * 6.2831855F;
            Vec3 from = player.m_20182_().m_82520_(Math.cos(ang) * 2.6,
                    1.0 + level.f_46441_.m_188500_() * 2.5, Math.sin(ang) * 2.6);
            DivineLightEntity.bolt(level, from, tip.m_82520_(0, 0.6, 0), 0xBFE4FF,
                    0.04f + 0.0008f * drawn, 3);
        }
        // Integer division sets the particle count: 1 for counts 0–14, up to 4 for counts 45–59.
        level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(),
                player.m_20227_(0.3d), player.m_20189_(), 1 + drawn / 15, 0.45d, 0.30d, 0.45d, 0.05d);
        if (drawn % 20 == 0) {
            // Volume rises from 0.4 at count 20 to 0.5 at count 40; count 60 never gets here
            // because a full charge returns above.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12521_, SoundSource.PLAYERS,
                    0.3f + 0.1f * drawn / 20f, 1.6f);
        }
        // 每 5 刻刷新一次蓄势条
        if (drawn % 5 == 0) {
            player.m_5661_(
                    Component.m_237110_("message.wukong.stormflash.gathering", new Object[]{gauge(drawn)}), true);
        }
    }

    /** 10 格蓄势条。 */
    static String gauge(int drawn) {
        // Example: a count of 33 gives 10 × 33 / 60 = 5.5, which rounds to 6, so the bar is
        // "[||||||....]"; 0 gives an empty bar and 60 a full one.
        int filled = Math.round(10f * drawn / DRAW_TICKS);
        return "[" + "|".repeat(filled) + ".".repeat(10 - filled) + "]";
    }

    /** 蓄满后的自伤代价：清空蓄力，本人静电 SELF_SHOCK_TICKS 刻。 */
    public static void selfShock(ServerPlayer player) {
        // An immune player gets no reset, no SELF flag and no effects.
        if (FormLogic.thunderImmune(player)) return;   // 雷免疫时不受自招的雷
        ServerLevel level = player.m_284548_();
        CompoundTag tag = player.getPersistentData();
        // The count is cleared so the next charge starts from zero; SELF tells tick() that this
        // shock came from a full charge.
        tag.m_128405_(DRAWN, 0);
        tag.m_128379_(SELF, true);
        ScaleShock.shock(player, SELF_SHOCK_TICKS);

        Vec3 feet = player.m_20182_().m_82520_(0, 0.1, 0);
        Vec3 head = player.m_146892_();
        // 自头顶劈下的雷柱 + 脚下电光爆环
        DivineLightEntity.bolt(level, head.m_82520_(0, 8, 0), head.m_82520_(0, 2.2, 0), 0xF2F8FF, 0.15f, 10);
        DivineLightEntity.burst(level, feet, new Vec3(0, 1, 0), 2.6d, 0xBFE4FF, 0.14f, 10);
        level.m_8767_(ParticleTypes.f_175830_, feet.f_82479_, feet.f_82480_, feet.f_82481_, 40,
                0.6d, 0.05d, 0.6d, 0.30d);
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_12090_,
                SoundSource.PLAYERS, 0.9f, 1.3f);
        player.m_5661_(Component.m_237115_("message.wukong.stormflash.shocked"), true);
    }

    /**
     * 静电态轻击：按连击段倍率附加雷击伤害并落雷，同时为对手累积雷蓄，满则令其静电。
     */
    @Override
    public void onLightHit(ServerPlayer player, LivingEntity target, int step, float damage) {
        if (!shocked(player)) return;
        if (StaffState.of(player).comboStep() != step) return;   // 只认与当前连击段一致的命中
        // The step is clamped to 1..5 before indexing, so step 0 uses 0.30 and step 7 uses 1.0.
        // The flat thunder damage is the attribute value times t; for example, 8 at step 4 gives
        // 5.6.
        float t = LIGHT[Mth.m_14045_(step, 1, LIGHT.length) - 1];
        float base = (float) player.m_21133_(Attributes.f_22281_);
        // build runs first because its result picks the 500 or 0 passed to ScaleShock.bonus.
        boolean foeShocked = build(target, t);
        ScaleShock.bonus(player, target, 1.0f, base * t, foeShocked ? 500 : 0);
        ScaleShock.thunderOn(player.m_284548_(), player, target, t);
    }

    /**
     * 静电态重击：把架势倍率从 base 放大到 base + 雷击倍率。
     */
    @Override
    public float heavyMultiplier(Player player, Stance stance, int points) {
        if (!shocked(player)) return 1f;
        float base = stance.multiplier(points);
        // Returns a ratio, so the caller's base stance multiplier turns into base + thunder.
        // Example: base 2.0 with thunder 1.0 returns 1.5, and 2.0 × 1.5 = 3.0.
        return (base + heavyThunder(stance, points)) / base;
    }

    @Override
    public void onHeavy(ServerPlayer player, Stance stance, int points, Vec3 feet, List<LivingEntity> hit) {
        if (!shocked(player)) return;
        float t = heavyThunder(stance, points);
        // Every entity in the list takes thunder, but build-up is added only for those where
        // m_6084_() is true.
        for (LivingEntity e : hit) {
            ScaleShock.thunderOn(player.m_284548_(), player, e, t);
            if (e.m_6084_() && build(e, t)) ScaleShock.shock(e, 500);
        }
    }

    /** 静电态旋转伤害 +SPIN（按配置的旋转基础伤害折算成倍率）。 */
    @Override
    public float spinMultiplier(Player player) {
        float spin = WeaponConfig.spinDamage();
        // Turns the flat SPIN bonus into a ratio over the configured spin damage; a configured 0.5
        // gives 1 + 0.1 / 0.5 = 1.2. A value of zero or less leaves 1 and avoids dividing by it.
        return shocked(player) && spin > 0f ? 1f + SPIN / spin : 1f;
    }

    /**
     * 静电态旋转：每 4 刻绕身甩出三道电弧并散出电火花。
     */
    @Override
    public void onSpin(ServerPlayer player, int point) {
        if (!shocked(player)) return;
        // Fires on points 1, 5, 9 and so on.
        if ((point - 1) % 4 != 0) return;   // 每 4 刻一次
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5d, 0);
        double radius = WeaponConfig.spinRadius();
        for (int i = 0; i < 3; i++) {
            // The three arcs sit a third of a turn apart and rotate 0.9 radians per tick of age.
            // Each runs from 40% of the spin radius out to the full radius, 0.6 radians further
            // round, with a random height offset of up to ±0.3.
            double ang = player.f_19797_ * 0.9 + i * 6.2831855F / 3.0;
            Vec3 from = center.m_82520_(Math.cos(ang) * radius * 0.4, 0, Math.sin(ang) * radius * 0.4);
            Vec3 to = center.m_82520_(Math.cos(ang + 0.6) * radius, (level.f_46441_.m_188500_() - 0.5) * 0.6,
                    Math.sin(ang + 0.6) * radius);
            DivineLightEntity.bolt(level, from, to, 0xBFE4FF, 0.04f, 3);
        }
        level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_, center.f_82481_, 8,
                radius * 0.5d, 0.30d, radius * 0.5d, 0.1d);
    }

    /**
     * 静电态旋转命中：为对手累积少量雷蓄，满则令其静电。
     */
    @Override
    public void onSpinHit(ServerPlayer player, LivingEntity target) {
        // Each spin hit adds only 0.1, so thirty hits inside the window fill the build-up; the
        // 0.0001 tolerance in build absorbs float rounding in such sums.
        if (shocked(player) && build(target, 0.1f)) ScaleShock.shock(target, 500);
    }

    /** 静电期持械时手中的电光。 */
    @Override
    public void whileHeld(ServerPlayer player) {
        if (!shocked(player)) return;
        ServerLevel level = player.m_284548_();
        Vec3 tip = ScaleShock.hand(player);
        // Dust appears every 2 ticks and an arc every 4 ticks. The arc runs from 1.2 above to 0.6
        // below the hand, each end jittered by up to ±0.1.
        if (player.f_19797_ % 2 == 0) {
            level.m_8767_(ScaleShock.BLUE_DUST, tip.f_82479_, tip.f_82480_ - 0.2, tip.f_82481_,
                    1, 0.08d, 0.15d, 0.08d, 0.0);
        }
        if (player.f_19797_ % 4 == 0) {
            Vec3 from = tip.m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.2, 1.2,
                    (level.f_46441_.m_188500_() - 0.5) * 0.2);
            Vec3 to = tip.m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.2, -0.6,
                    (level.f_46441_.m_188500_() - 0.5) * 0.2);
            DivineLightEntity.bolt(level, from, to, 0xF2F8FF, 0.035f, 3);
        }
    }

    /** 累积雷蓄（雷免疫者不累积 / 满则清零并引爆）；返回是否引爆。 */
    public static boolean build(LivingEntity target, float amount) {
        if (FormLogic.thunderImmune(target)) return false;
        CompoundTag tag = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        // Example: stored 2.4, last hit 100 ticks ago, amount 0.7 gives 3.1, which is at least 3,
        // so it fires and stores 0. With the last hit 301 ticks ago it starts from 0 and stores
        // 0.7. The stamp is renewed on every call, including one that fires.
        float acc = (now - tag.m_128454_(BUILD_AT) > FOE_WINDOW ? 0f : tag.m_128457_(BUILD)) + amount;
        tag.m_128356_(BUILD_AT, now);
        boolean boom = acc >= FOE_SHOCK_AT - 0.0001f;
        tag.m_128350_(BUILD, boom ? 0f : acc);
        return boom;
    }

    public static float built(LivingEntity target) {
        // Reads the stored value without checking FOE_WINDOW, so it can return a build-up that
        // build would already treat as lapsed.
        return target.getPersistentData().m_128457_(BUILD);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only for server players, so the state changes happen on
        // the server alone.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            tick(player);
        }
    }

    /**
     * 每刻：停蓄后蓄力逐刻衰减；云步雾化时解除静电；自招静电期间显示电弧，结束时提示。
     */
    public static void tick(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        int drawn = tag.m_128451_(DRAWN);
        // Example: after charging to 40 and stopping, the first tick has a gap of 1 and keeps 40;
        // from the next tick the count drops by 1 each tick and reaches 0 after about 40 ticks.
        if (drawn > 0 && now - tag.m_128454_(DRAWN_AT) > 1) tag.m_128405_(DRAWN, drawn - 1);

        boolean shock = ScaleShock.isShocked(player);
        // Mist clears only the player's own shock; GroupA5 timers are untouched, so shocked() can
        // still be true afterwards.
        if (shock && CloudStep.isMist(player)) {
            // 雾化即解除本身静电
            ScaleShock.clearShock(player);
            shock = false;
            if (tag.m_128471_(SELF)) {
                tag.m_128473_(SELF);
                player.m_5661_(Component.m_237115_("message.wukong.stormflash.mist"), true);
            }
        }

        // Sparks appear every 2 ticks and a vertical arc every 12 ticks of the player's age, only
        // while the shock is self-inflicted.
        if (shock && tag.m_128471_(SELF)) {
            // 自招静电期间：身周电火花 + 零星电弧
            ServerLevel level = player.m_284548_();
            if (player.f_19797_ % 2 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20227_(0.3d),
                        player.m_20189_(), 2, 0.45d, 0.30d, 0.45d, 0.05d);
            }
            if (player.f_19797_ % 12 == 0) {
                Vec3 from = player.m_20182_().m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.8, 1.9,
                        (level.f_46441_.m_188500_() - 0.5) * 0.8);
                Vec3 to = player.m_20182_().m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.8, 0.3,
                        (level.f_46441_.m_188500_() - 0.5) * 0.8);
                DivineLightEntity.bolt(level, from, to, 0xBFE4FF, 0.04f, 3);
            }
        } else if (!shock && tag.m_128471_(SELF)) {
            // 自招静电到期
            tag.m_128473_(SELF);
            // Runs on the first tick on which the shock has ended while SELF is still set;
            // clearing SELF makes the message appear once.
            player.m_5661_(Component.m_237115_("message.wukong.stormflash.ended"), true);
        }
    }

    public static boolean holds(Player player) {
        // True when the player's current staff effect is this class.
        return StaffCombat.effectOf(player) instanceof StormflashEffect;
    }
}
