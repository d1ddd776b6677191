/*
 * Tracks a per-target venom gauge that combo hits fill and that drains after a pause, and poisons
 * the target once the gauge reaches full. build reads the decayed gauge, adds the hit, and hands
 * off to poison at the threshold; poison applies the effect and records an expiry tick in VENOMED.
 * onAttack then uses venomed and isPoisonTick to catch the later poison damage ticks on the server
 * and take health off by hand. Both maps are static and weak-keyed, so they are shared by every
 * level and lose entries for entities that are no longer referenced.
 */
package com.elneren.wukong.weapon.insect;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 灵虻的毒素。
 *
 * <p>连击只累积<b>毒素气槽</b>,不直接给伤害;气槽满才把目标真正毒倒。
 * 持续输出时气槽不衰减,一旦断手超过 {@link #HOLD_TICKS} 就按
 * {@link #FADE_PER_TICK} 开始回落。
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class InsectVenom {

    /** 气槽满值——满了才毒倒。 */
    public static final float FULL = 100f;
    /** 每次连击给多少气槽,按"蜘蛛之力"点数查表。 */
    public static final float[] SPIDER_BUILD = {5f, 10f, 20f, 30f, 90f};
    /** 断手 100 tick 后气槽才开始回落。 */
    public static final int HOLD_TICKS = 100;
    /** 每 tick 的回落量。 */
    public static final float FADE_PER_TICK = 0.5f;
    /** 毒倒后的中毒时长。 */
    public static final int POISON_TICKS = 120;

    /**
     * value is the gauge as of tick last; readers go through faded rather than reading value
     * directly.
     */
    private static final class Gauge {
        float value;
        long last;
    }

    /**
     * Keyed by entity with weak keys, so a target that is no longer referenced drops its gauge
     * without explicit removal.
     */
    private static final Map<LivingEntity, Gauge> GAUGES = new WeakHashMap<>();
    /** 每个被灵虻毒倒的目标各自的过期 tick。 */
    private static final Map<LivingEntity, Long> VENOMED = new WeakHashMap<>();

    private InsectVenom() {}

    /** 目标当前是否中毒。 */
    public static boolean isPoisoned(LivingEntity entity) {
        return entity.m_21023_(MobEffects.f_19614_);
    }

    /** 一次连击为蜘蛛之力点数 {@code points} 贡献的气槽。 */
    public static float spiderBuild(int points) {
        // Out-of-range points are clamped to the table ends: 7 points reads index 4 (90), and -1
        // reads index 0 (5).
        return SPIDER_BUILD[Math.max(0, Math.min(SPIDER_BUILD.length - 1, points))];
    }

    /** 目标当前的毒素气槽,已按衰减结算;从没蓄过的目标为 0。 */
    public static float gauge(LivingEntity foe) {
        Gauge gauge = GAUGES.get(foe);
        return gauge == null ? 0f : faded(gauge, foe.m_9236_().m_46467_());
    }

    private static float faded(Gauge gauge, long now) {
        // Decay starts only after HOLD_TICKS of no hits: with last 1000, now 1160 and value 50,
        // idle is 60 and the result is 50 - 30 = 20; it never goes below 0.
        long idle = now - gauge.last - HOLD_TICKS;
        return idle <= 0 ? gauge.value : Math.max(0f, gauge.value - idle * FADE_PER_TICK);
    }

    /**
     * 往目标的气槽里压入一次连击。返回这一下有没有毒倒它。
     */
    public static boolean build(ServerPlayer player, LivingEntity foe, float amount) {
        // Dead targets and targets that would refuse the poison effect gain no gauge at all, so no
        // dust is shown for them.
        if (!foe.m_6084_() || !foe.m_7301_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 0))) {
            return false;
        }
        long now = foe.m_9236_().m_46467_();
        Gauge gauge = GAUGES.computeIfAbsent(foe, f -> new Gauge());
        // Decay is settled before the hit is added, and last is moved to now, which restarts the
        // hold window.
        gauge.value = faded(gauge, now) + amount;
        gauge.last = now;
        // 累气也要看得见:按本次蓄力量冒毒尘。
        ServerLevel level = player.m_284548_();
        double y = foe.m_20227_(0.6);
        // The particle count grows with the hit: an amount of 30 gives 4 + 5 = 9 particles.
        level.m_8767_(InsectEffect.VENOM_DUST, foe.m_20185_(), y, foe.m_20189_(),
                4 + (int) (amount / 6f), foe.m_20205_() * 0.4, 0.4, foe.m_20205_() * 0.4, 0);
        if (gauge.value < FULL) {
            return false;
        }
        // The gauge empties before poison is tried, so it restarts from zero even if the effect is
        // then refused; any overshoot past FULL is discarded.
        gauge.value = 0f;
        return poison(player, foe);
    }

    static boolean poison(ServerPlayer player, LivingEntity foe) {
        if (!foe.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 0), player)) {
            return false;
        }
        // The expiry is now plus POISON_TICKS; a repeat poisoning overwrites the earlier entry.
        VENOMED.put(foe, foe.m_9236_().m_46467_() + POISON_TICKS);
        ServerLevel level = player.m_284548_();
        double y = foe.m_20227_(0.55);
        // 毒倒时的粒子与音效。
        level.m_8767_(ParticleTypes.f_123753_, foe.m_20185_(), y, foe.m_20189_(),
                18, foe.m_20205_() * 0.5, 0.5, foe.m_20205_() * 0.5, 0.05);
        level.m_8767_(InsectEffect.VENOM_DUST, foe.m_20185_(), y, foe.m_20189_(),
                30, foe.m_20205_() * 0.6, 0.7, foe.m_20205_() * 0.6, 0);
        level.m_8767_(ParticleTypes.f_123811_, foe.m_20185_(), y, foe.m_20189_(),
                0, 0.31, 0.58, 0.13, 1);
        level.m_6263_(null, foe.m_20185_(), y, foe.m_20189_(),
                SoundEvents.f_12323_, SoundSource.PLAYERS, 0.9f, 0.7f);
        level.m_6263_(null, foe.m_20185_(), y, foe.m_20189_(),
                SoundEvents.f_12432_, SoundSource.PLAYERS, 0.6f, 1.4f);
        return true;
    }

    /** 这条中毒是灵虻打的,且尚未过期。 */
    public static boolean venomed(LivingEntity foe) {
        Long until = VENOMED.get(foe);
        // Needs both an unexpired record and the effect still present, so poison from another
        // source after expiry, or a cleared effect, does not count.
        return until != null && until >= foe.m_9236_().m_46467_() && foe.m_21023_(MobEffects.f_19614_);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity foe = event.getEntity();
        // Only server-side poison ticks on targets this class poisoned are taken over; every other
        // attack passes through untouched.
        if (foe.m_9236_().f_46443_ || !isPoisonTick(event.getSource(), event.getAmount()) || !venomed(foe)) {
            return;
        }
        event.setCanceled(true);
        // 攻击被取消后手动扣掉毒伤,跳过受击流程。
        if (foe.m_21223_() > 1f && !foe.m_6673_(event.getSource())) {
            foe.m_21153_(foe.m_21223_() - event.getAmount());
        }
    }

    /**
     * 只认原版中毒那一跳:1 点 {@code MAGIC} 伤害,且没有来源实体与直接实体。
     */
    static boolean isPoisonTick(DamageSource source, float amount) {
        // The amount must be exactly 1, so a poison tick already scaled to any other value is not
        // matched.
        return amount == 1f
                && source.m_276093_(DamageTypes.f_268515_) && source.m_7639_() == null && source.m_7640_() == null;
    }

    /**
     * Empties both maps so gauges and expiries start fresh.
     */
    public static void clearForTests() {
        GAUGES.clear();
        VENOMED.clear();
    }
}
