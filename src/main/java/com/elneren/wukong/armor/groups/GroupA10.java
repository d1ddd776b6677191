package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.ArmorWear;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.armor.RockSolidDeflect;
import com.elneren.wukong.weapon.Focus;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * <b>Group A10 — 大力 / Bull King set</b> — a defensive set: extra armor after being struck, full
 * knockback resistance above half health, focus from blows taken on the mask, and elemental
 * resistance on the bracers and greaves.
 */
public final class GroupA10 {

    /**
     * Pieces join the set through this id. It must stay equal to the literal passed to ArmorSet.of
     * for BULL_KING_SET.
     */
    public static final String BULL_KING = "bull_king";

    /** Two-piece effect id (armor after a hit). */
    public static final String UNYIELDING_2 = "bull_king.2";
    /** Four-piece effect id (tenacity). */
    public static final String UNYIELDING_4 = "bull_king.4";

    // ── Set effects ──

    /** For {@link #DEFENSE_TICKS} ticks after being struck: +10% armor. */
    public static final double DEFENSE_BONUS = 0.10;
    /**
     * At 20 ticks per second this is 5 seconds.
     */
    public static final int DEFENSE_TICKS = 100;

    /** Share of max health above which the wearer counts as tenacious. */
    public static final float TENACITY_HEALTH = 0.5F;

    /**
     * While tenacious: full knockback resistance. {@link #RESISTANCE} is the bracers' and greaves'
     * resistance to each element.
     */
    public static final double TENACITY_KNOCKBACK = 1.0;
    /**
     * Each of the bracers and greaves applies this separately to chill and to burn.
     */
    public static final int RESISTANCE = 4;

    /**
     * The two-piece bonus hardens after a blow. The four-piece bonus gives tenacity, which also
     * drives noPerfectDodge and the larger mask focus.
     */
    public static final ArmorSet BULL_KING_SET = ArmorRegistry.addSet(ArmorSet.of("bull_king", "大力套装")
            .bonus(2, new DefenseAfterHit(UNYIELDING_2))
            .bonus(4, new Tenacity(UNYIELDING_4)));

    // ── 大力王面: the Focus source ──

    public static final String MASK = "bull_kings_mask";

    /** Focus granted per blow taken on the mask: 10, or 30 while tenacious with the four-piece bonus. */
    public static final float MASK_FOCUS = 10F;
    /**
     * Used instead of MASK_FOCUS only when tenacious() holds, which needs the four-piece bonus as
     * well as health.
     */
    public static final float MASK_FOCUS_TENACITY = 30F;

    /**
     * The mask's MaskFocus effect is the only Focus source in this set.
     */
    public static final RegistryObject<Item> BULL_KINGS_MASK = ArmorRegistry.add(ArmorPiece.of(
                    "bull_kings_mask", GameSlot.HEAD, GameRarity.MYTHICAL, 80)
            .group("A10").set(BULL_KING).chinese("大力王面")
            .sound(ArmorPiece.Sound.IRON)
            .effect(new MaskFocus(MASK)));

    public static final RegistryObject<Item> BULL_KINGS_SHAN_WEN_ARMOR = ArmorRegistry.add(ArmorPiece.of(
                    "bull_kings_shan_wen_armor", GameSlot.BODY, GameRarity.MYTHICAL, 160)
            .group("A10").set(BULL_KING).chinese("大力山文甲")
            .sound(ArmorPiece.Sound.HEAVY));

    public static final String BRACERS_CHILL = "bull_kings_bracers.chill";
    public static final String BRACERS_BURN = "bull_kings_bracers.burn";

    public static final RegistryObject<Item> BULL_KINGS_BRACERS = ArmorRegistry.add(ArmorPiece.of(
                    "bull_kings_bracers", GameSlot.ARMS, GameRarity.MYTHICAL, 64)
            .group("A10").set(BULL_KING).chinese("大力臂甲")
            .sound(ArmorPiece.Sound.IRON)
            .effect(ArmorEffects.resist(BRACERS_CHILL, Element.CHILL, RESISTANCE),
                    ArmorEffects.resist(BRACERS_BURN, Element.BURN, RESISTANCE)));

    public static final String GREAVES_CHILL = "bull_kings_greaves.chill";
    public static final String GREAVES_BURN = "bull_kings_greaves.burn";

    public static final RegistryObject<Item> BULL_KINGS_GREAVES = ArmorRegistry.add(ArmorPiece.of(
                    "bull_kings_greaves", GameSlot.LEGS, GameRarity.MYTHICAL, 96)
            .group("A10").set(BULL_KING).chinese("大力胫甲")
            .sound(ArmorPiece.Sound.IRON)
            .effect(ArmorEffects.resist(GREAVES_CHILL, Element.CHILL, RESISTANCE),
                    ArmorEffects.resist(GREAVES_BURN, Element.BURN, RESISTANCE)));

    /**
     * Empty on purpose. Calling it forces class initialization, which registers everything
     * declared above.
     */
    public static void define() {
    }

    // ── Procs ──

    /** The blow came from an entity other than the wearer. */
    public static boolean struck(LivingEntity wearer, DamageSource source) {
        // A blow counts when it has an m_7639_ entity other than the wearer. m_7640_ is checked
        // only when m_7639_ is null. A blow with neither entity never counts, and neither does one
        // whose entity is the wearer.
        return (source.m_7639_() != null && source.m_7639_() != wearer)
                || (source.m_7639_() == null
                && source.m_7640_() != null
                && source.m_7640_() != wearer);
    }

    /** Above half health while wearing the four-piece bonus. */
    public static boolean tenacious(LivingEntity entity) {
        // The health test is strict. With 40 max health, 20 is not enough and 20.5 is.
        return entity.m_21223_() > entity.m_21233_() * TENACITY_HEALTH
                && ArmorWear.has(entity, UNYIELDING_4);
    }

    /** Wearers of the four-piece bonus get no perfect dodge. */
    public static boolean noPerfectDodge(Player player) {
        // True whenever the four-piece bonus is worn, regardless of health.
        return ArmorWear.has(player, UNYIELDING_4);
    }

    /** Silver sparks shown when a blow lands on a tenacious wearer. */
    private static final DustParticleOptions SILVER =
            new DustParticleOptions(new Vector3f(0.82f, 0.86f, 0.90f), 1.1f);

    /** Gold motes shown when the mask grants focus. */
    private static final DustParticleOptions FOCUS_GOLD =
            new DustParticleOptions(new Vector3f(0.98f, 0.80f, 0.35f), 0.9f);

    /** The mask: focus for every blow taken, whether it hurts or is deflected by Rock Solid. */
    public static final class MaskFocus extends ArmorEffects.Basic implements RockSolidDeflect.Blow {

        MaskFocus(String id) {
            super(id);
        }

        @Override
        public void tookDamage(LivingEntity wearer, LivingHurtEvent event, ArmorEffect.State state) {
            // Zero-damage hurt events are ignored here. Deflected blows arrive through
            // rockSolidBlow instead, which has no amount check.
            if (event.getAmount() > 0F && struck(wearer, event.getSource())) {
                give(wearer, state);
            }
        }

        @Override
        public void rockSolidBlow(Player wearer, DamageSource source,
                                  ArmorEffect.State state) {
            if (struck(wearer, source)) {
                give(wearer, state);
            }
        }

        private static void give(LivingEntity wearer, ArmorEffect.State state) {
            // stacks count every blow; particles only when focus actually rose
            if (wearer instanceof ServerPlayer player) {
                // Counts every blow taken by a server player, even when Focus is already full.
                state.stacks++;
                float before = Focus.get(player);
                float now = Focus.gain(player, tenacious(player) ? MASK_FOCUS_TENACITY : MASK_FOCUS);
                // Focus.gain may add nothing (for example at a cap), so particles appear only if
                // the value actually rose.
                if (now > before && player.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(FOCUS_GOLD, player.m_20185_(), player.m_20227_(1.05), player.m_20189_(),
                            5, 0.3, 0.15, 0.3, 0.0);
                }
            }
        }
    }

    /**
     * After being struck, +10% armor for {@link #DEFENSE_TICKS} ticks; every new blow restarts the
     * timer. The modifier is applied on the next tick and removed once the timer runs out.
     */
    public static final class DefenseAfterHit extends ArmorEffects.Basic implements RockSolidDeflect.Blow {

        DefenseAfterHit(String id) {
            super(id);
        }

        @Override
        public void tookDamage(LivingEntity wearer, LivingHurtEvent event, ArmorEffect.State state) {
            if (event.getAmount() > 0F && struck(wearer, event.getSource())) {
                harden(wearer, state);
            }
        }

        /** Blows deflected by Rock Solid count as well. */
        @Override
        public void rockSolidBlow(Player wearer, DamageSource source,
                                  ArmorEffect.State state) {
            if (struck(wearer, source)) {
                harden(wearer, state);
            }
        }

        private static void harden(LivingEntity wearer, ArmorEffect.State state) {
            // Flag for tick() to apply the modifier next tick.
            state.ticks = 1;
            // The +1 covers the tick on which the modifier is applied. A hit at time 1000 gives
            // until 1101: applied at 1001, removed at 1101, after 100 ticks.
            state.until = wearer.m_9236_().m_46467_() + 1 + DEFENSE_TICKS;
        }

        @Override
        public void tick(LivingEntity wearer, ArmorEffect.State state) {
            long now = wearer.m_9236_().m_46467_();
            // A second blow while the bonus is active only pushes 'until' forward. The stacks
            // check keeps the modifier from being applied twice.
            if (state.ticks == 1) {
                state.ticks = 0;
                if (state.stacks == 0) {
                    state.stacks = 1;
                    ArmorEffects.apply(wearer, id(), Attributes.f_22284_, DEFENSE_BONUS,
                            AttributeModifier.Operation.MULTIPLY_TOTAL);
                }
            }
            // Removal waits for stacks == 1, so a timer without an applied modifier removes
            // nothing.
            if (state.stacks == 1 && now >= state.until) {
                state.stacks = 0;
                ArmorEffects.remove(wearer, id(), Attributes.f_22284_);
            }
        }

        @Override
        public void stop(LivingEntity wearer, ArmorEffect.State state) {
            // Clears the pending flag too, so a blow just before unequipping cannot re-apply the
            // modifier on a later tick.
            state.stacks = 0;
            state.ticks = 0;
            ArmorEffects.remove(wearer, id(), Attributes.f_22284_);
        }
    }

    /**
     * Full knockback resistance while above half health, tracked by a stack flag so the attribute is
     * touched only on the tick the state changes.
     */
    public static final class Tenacity extends ArmorEffects.Basic {

        Tenacity(String id) {
            super(id);
        }

        @Override
        public void tick(LivingEntity wearer, ArmorEffect.State state) {
            // Same strict half-health test as tenacious(), without the four-piece check, since
            // this effect is the four-piece bonus itself.
            boolean on = wearer.m_21223_() > wearer.m_21233_() * TENACITY_HEALTH;
            // The attribute changes only when health crosses the threshold. stacks mirrors whether
            // the modifier is on.
            if (on != (state.stacks == 1)) {
                state.stacks = on ? 1 : 0;
                if (on) {
                    // ADDITION of 1.0 lifts knockback resistance to its full value.
                    ArmorEffects.apply(wearer, id(), Attributes.f_22278_, TENACITY_KNOCKBACK,
                            AttributeModifier.Operation.ADDITION);
                } else {
                    ArmorEffects.remove(wearer, id(), Attributes.f_22278_);
                }
            }
        }

        /** Silver sparks and a sound when a blow lands while tenacity holds. */
        @Override
        public void tookDamage(LivingEntity wearer, LivingHurtEvent event, ArmorEffect.State state) {
            // Unlike the other effects, there is no damage amount check, so zero-damage blows also
            // spark while tenacity holds.
            if (state.stacks == 1 && struck(wearer, event.getSource())
                    && wearer.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(SILVER, wearer.m_20185_(), wearer.m_20227_(0.55), wearer.m_20189_(),
                        10, 0.4, 0.30, 0.4, 0.0);
                level.m_6263_(null, wearer.m_20185_(), wearer.m_20186_(), wearer.m_20189_(),
                        SoundEvents.f_11679_, SoundSource.PLAYERS, 0.7f, 0.7f);
            }
        }

        @Override
        public void stop(LivingEntity wearer, ArmorEffect.State state) {
            // Resetting stacks makes the next tick() after re-equipping apply the modifier again
            // if health allows.
            state.stacks = 0;
            ArmorEffects.remove(wearer, id(), Attributes.f_22278_);
        }
    }

    /**
     * Holds only registry constants and nested effects, so it is never instantiated.
     */
    private GroupA10() {
    }
}
