package com.elneren.wukong.gourd;

import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

public final class GourdStats {

    public static final double GAME_ATTACK = 50.0D;
    /**
     * This fixed id is passed with the attack modifier in attackUp, so every GourdEffect built
     * there uses the same id.
     */
    public static final String ATTACK_UP_UUID = "b0e1f6a2-3c51-4b8e-9d2a-6f1c0e7a4d31";

    /** Hook that grants mana; a no-op until replaced. */
    public static BiConsumer<ServerPlayer, Integer> MANA = (p, a) -> {};
    /** Hook that grants focus; a no-op until replaced. */
    public static BiConsumer<ServerPlayer, Integer> FOCUS = (p, a) -> {};

    /** {@code attack_up} — the player's combat Attack, for {@code seconds}. */
    public static void attack(ServerPlayer p, int amount, int seconds) {
        // The arguments are reordered to match give, which takes seconds before the amplifier
        // amount.
        give(p, GourdRegistry.ATTACK_UP.get(), seconds, amount);
    }

    /** {@code damage_up} — the player's outgoing damage multiplier (percent), for {@code seconds}. */
    public static void damageBonus(ServerPlayer p, int percent, int seconds) {
        give(p, GourdRegistry.DAMAGE_UP.get(), seconds, percent);
    }

    /** {@code chill_immunity}, for {@code seconds}. */
    public static void chillImmunity(ServerPlayer p, int seconds) {
        // Amount 1 maps to amplifier 0. Immunity is only checked for presence, so its strength is
        // never read.
        give(p, GourdRegistry.CHILL_IMMUNITY.get(), seconds, 1);
    }

    /** {@code tireless} — the max-stamina rise, for {@code seconds}. */
    public static void maxStamina(ServerPlayer p, int delta, int seconds) {
        give(p, GourdRegistry.TIRELESS.get(), seconds, 1);
    }

    /** Resistance to burning, for {@code seconds}. */
    public static void burnResistance(ServerPlayer p, int pct, int seconds) {
        p.m_7292_(new MobEffectInstance(MobEffects.f_19607_, seconds * 20, 0, false, true, true));
    }

    private static void give(ServerPlayer p, MobEffect eff, int seconds, int amp) {
        // Durations are in ticks at 20 per second, so 30 seconds gives 600. The amplifier is
        // zero-based, so amount 15 is stored as 14, and any amount of 1 or less becomes 0.
        p.m_7292_(new MobEffectInstance(eff, seconds * 20, Math.max(0, amp - 1), false, true, true));
    }

    /** True while the entity carries {@code wukong:chill_immunity}. */
    public static boolean isChillImmune(LivingEntity entity) {
        return entity.m_21023_(GourdRegistry.CHILL_IMMUNITY.get());
    }

    /** Outgoing-damage multiplier bonus from {@code damage_up} (e.g. 15 → 0.15). 0 if not active. */
    public static float damageBonusOf(LivingEntity attacker) {
        MobEffectInstance mei = attacker.m_21124_(GourdRegistry.DAMAGE_UP.get());
        // This undoes the minus one in give. Amplifier 14 reads back as 15, giving 0.15. An effect
        // granted with a percent of 0 or less still reads as 0.01.
        return mei == null ? 0f : (mei.m_19564_() + 1) / 100f;
    }

    static float exhaustionOf(Player p) {
        return p.m_36324_().m_150380_();
    }

    /** Lowers the exhaustion level to {@code toLevel}; never raises it. */
    static void restoreExhaustion(Player p, float toLevel) {
        FoodData food = p.m_36324_();
        // This guard stops the call from raising exhaustion when the level is already at or below
        // the target.
        if (food.m_150380_() > toLevel) {
            food.m_150378_(toLevel);
        }
    }

    /** A beneficial effect used by the gourds. */
    public static final class GourdEffect extends MobEffect {
        public GourdEffect(int color) {
            super(MobEffectCategory.BENEFICIAL, color);
        }

        static GourdEffect attackUp() {
            GourdEffect e = new GourdEffect(0xD8452C);
            e.m_19472_(Attributes.f_22281_,
                    ATTACK_UP_UUID, 0.02D, AttributeModifier.Operation.MULTIPLY_TOTAL);
            return e;
        }
    }

    private GourdStats() {}
}
