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
     * Stored value is the gauge before decay. last is the game tick of the latest build. Decay is
     * worked out only when the gauge is read.
     */
    private static final class Gauge {
        float value;
        long last;
    }

    /**
     * Weak keys, so an entry never keeps a dead or unloaded entity alive.
     */
    private static final Map<LivingEntity, Gauge> GAUGES = new WeakHashMap<>();
    /** 每个被灵虻毒倒的目标各自的过期 tick。 */
    private static final Map<LivingEntity, Long> VENOMED = new WeakHashMap<>();

    private InsectVenom() {}

    /** 目标当前是否中毒。 */
    public static boolean isPoisoned(LivingEntity entity) {
        return entity.hasEffect(MobEffects.POISON);
    }

    /** 一次连击为蜘蛛之力点数 {@code points} 贡献的气槽。 */
    public static float spiderBuild(int points) {
        // Points are clamped into the table. 7 gives 90, and -1 gives 5.
        return SPIDER_BUILD[Math.max(0, Math.min(SPIDER_BUILD.length - 1, points))];
    }

    /** 目标当前的毒素气槽,已按衰减结算;从没蓄过的目标为 0。 */
    public static float gauge(LivingEntity foe) {
        Gauge gauge = GAUGES.get(foe);
        return gauge == null ? 0f : faded(gauge, foe.level().getGameTime());
    }

    private static float faded(Gauge gauge, long now) {
        // Example: last=1000, now=1150. Then idle=50 and the gauge drops by 25, never below 0.
        long idle = now - gauge.last - HOLD_TICKS;
        return idle <= 0 ? gauge.value : Math.max(0f, gauge.value - idle * FADE_PER_TICK);
    }

    /**
     * 往目标的气槽里压入一次连击。返回这一下有没有毒倒它。
     */
    public static boolean build(ServerPlayer player, LivingEntity foe, float amount) {
        // Targets that poison cannot affect never build up a gauge at all.
        if (!foe.isAlive() || !foe.canBeAffected(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, 0))) {
            return false;
        }
        long now = foe.level().getGameTime();
        Gauge gauge = GAUGES.computeIfAbsent(foe, f -> new Gauge());
        // The pause is settled before this hit is added. The total may pass FULL (90+90=180); the
        // excess is dropped below.
        gauge.value = faded(gauge, now) + amount;
        gauge.last = now;
        // 累气也要看得见:按本次蓄力量冒毒尘。
        ServerLevel level = player.serverLevel();
        double y = foe.getY(0.6);
        // Count grows with the hit: amount 30 gives 9 motes, 90 gives 19.
        level.sendParticles(InsectEffect.VENOM_DUST, foe.getX(), y, foe.getZ(),
                4 + (int) (amount / 6f), foe.getBbWidth() * 0.4, 0.4, foe.getBbWidth() * 0.4, 0);
        if (gauge.value < FULL) {
            return false;
        }
        // Reset happens before poisoning, so the gauge empties even if addEffect is refused.
        gauge.value = 0f;
        return poison(player, foe);
    }

    static boolean poison(ServerPlayer player, LivingEntity foe) {
        if (!foe.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, 0), player)) {
            return false;
        }
        // Expiry is now+120. venomed() still counts the tick equal to it.
        VENOMED.put(foe, foe.level().getGameTime() + POISON_TICKS);
        ServerLevel level = player.serverLevel();
        double y = foe.getY(0.55);
        // 毒倒时的粒子与音效。
        level.sendParticles(ParticleTypes.ITEM_SLIME, foe.getX(), y, foe.getZ(),
                18, foe.getBbWidth() * 0.5, 0.5, foe.getBbWidth() * 0.5, 0.05);
        level.sendParticles(InsectEffect.VENOM_DUST, foe.getX(), y, foe.getZ(),
                30, foe.getBbWidth() * 0.6, 0.7, foe.getBbWidth() * 0.6, 0);
        // Count 0 makes one particle whose offsets are sent as its motion values, scaled by the
        // last argument.
        level.sendParticles(ParticleTypes.ENTITY_EFFECT, foe.getX(), y, foe.getZ(),
                0, 0.31, 0.58, 0.13, 1);
        level.playSound(null, foe.getX(), y, foe.getZ(),
                SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.PLAYERS, 0.9f, 0.7f);
        level.playSound(null, foe.getX(), y, foe.getZ(),
                SoundEvents.SPIDER_AMBIENT, SoundSource.PLAYERS, 0.6f, 1.4f);
        return true;
    }

    /** 这条中毒是灵虻打的,且尚未过期。 */
    public static boolean venomed(LivingEntity foe) {
        Long until = VENOMED.get(foe);
        // Poison from any other source also shows the effect, so the expiry entry is what ties it
        // to this weapon.
        return until != null && until >= foe.level().getGameTime() && foe.hasEffect(MobEffects.POISON);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity foe = event.getEntity();
        // Handles only the server side, only the plain poison tick, and only targets this weapon
        // poisoned.
        if (foe.level().isClientSide || !isPoisonTick(event.getSource(), event.getAmount()) || !venomed(foe)) {
            return;
        }
        event.setCanceled(true);
        // 攻击被取消后手动扣掉毒伤,跳过受击流程。
        if (foe.getHealth() > 1f && !foe.isInvulnerableTo(event.getSource())) {
            foe.setHealth(foe.getHealth() - event.getAmount());
        }
    }

    /**
     * 只认原版中毒那一跳:1 点 {@code MAGIC} 伤害,且没有来源实体与直接实体。
     */
    static boolean isPoisonTick(DamageSource source, float amount) {
        // Exact float match: a poison tick of any other size is not recognised.
        return amount == 1f
                && source.is(DamageTypes.MAGIC) && source.getEntity() == null && source.getDirectEntity() == null;
    }

    public static void clearForTests() {
        GAUGES.clear();
        VENOMED.clear();
    }
}
