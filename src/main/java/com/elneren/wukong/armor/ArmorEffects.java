/*
 * Keeps a registry that maps bonus ids to implementations, a set of ids declared pending, and
 * factory methods that build ArmorEffect objects on top of Basic. A Pending placeholder looks up
 * the registry on every call, so implementing or unimplementing an id changes the placeholder's
 * behaviour at once, without rebuilding it. Attribute recipes go through apply and remove, which
 * key each modifier on a UUID derived from the effect id. All gives each part its own State inside
 * the parent State's extra slot, and Timed runs a buff until an expiry tick stored in State.until.
 * The stateful recipes rely on start, hooks, tick and stop all receiving the same State object for
 * one wearer and effect.
 */
package com.elneren.wukong.armor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Maps bonus names onto {@link ArmorEffect}s that do the work: a registry of implementations and
 * pending placeholders, plus the generic recipes below.
 */
public final class ArmorEffects {

    /**
     * The systems pending bonuses are waiting on, named once so a run of bonus definitions stays one string.
     */
    public static final class Systems {
        /**
         * These strings are what pendingSystem reports once they are passed to pending; pending
         * accepts any string, so nothing limits a system to this list.
         */
        public static final String SPELLS = "spells";
        public static final String FOCUS = "focus";
        public static final String MIGHT = "might";
        public static final String MANA = "mana";
        public static final String STAMINA = "stamina";
        public static final String GOURD = "gourd";
        public static final String MEDICINE = "medicine";
        public static final String TRANSFORMATIONS = "transformations";
        public static final String SPIRITS = "spirits";
        public static final String DODGE = "dodge";
        public static final String COMBOS = "combos";
        public static final String WILL = "will";
        public static final String QI = "qi";
        public static final String DECOY = "decoy";
        public static final String UPGRADES = "upgrades";
        public static final String VESSELS = "vessels";

        /** Every system. */
        public static final List<String> ALL = List.of(SPELLS, FOCUS, MIGHT, MANA, STAMINA, GOURD,
                MEDICINE, TRANSFORMATIONS, SPIRITS, DODGE, COMBOS, WILL, QI, DECOY, UPGRADES, VESSELS);

        /**
         * A private constructor, so this holder of constants is never instantiated.
         */
        private Systems() {
        }
    }

    /**
     * A private constructor, because everything here is static.
     */
    private ArmorEffects() {
    }

    // --- registry -----------------------------------------------------------------------------

    private static final Map<String, ArmorEffect> IMPLEMENTATIONS = new ConcurrentHashMap<>();
    /**
     * Nothing here removes from PENDING, so a declared id stays listed after it is implemented.
     * Both collections are concurrent, so iterating them in orphans does not throw if another
     * thread registers an id at the same time.
     */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

    /** Implement a bonus, returning any previous implementation. */
    @Nullable
    public static ArmorEffect implement(String id, ArmorEffect effect) {
        // Map.put returns the earlier implementation, or null if the id is new. A Pending with
        // this id uses the new implementation on its next call.
        return IMPLEMENTATIONS.put(id, effect);
    }

    /**
     * Implemented bonuses that nothing declares pending, sorted.
     */
    public static List<String> orphans() {
        // Builds a fresh list on each call. For example, implemented {"a","b"} with pending {"b"}
        // yields ["a"]; sorting fixes the order because the map's key order is unspecified.
        List<String> orphans = new ArrayList<>();
        for (String id : IMPLEMENTATIONS.keySet()) {
            if (!PENDING.contains(id)) {
                orphans.add(id);
            }
        }
        Collections.sort(orphans);
        return orphans;
    }

    /**
     * After removal, any Pending with this id does nothing again and its pendingSystem becomes
     * non-null. Modifiers that the implementation already applied to wearers are not taken off
     * here.
     */
    public static void unimplement(String id) {
        IMPLEMENTATIONS.remove(id);
    }

    /**
     * The behaviour, behind any pending placeholder.
     */
    @Nullable
    public static ArmorEffect behaviour(ArmorEffect effect) {
        // Unwraps a Pending to its registered implementation, which is null while none is
        // registered. Any other effect is returned unchanged, including an All that contains
        // pending parts.
        return effect instanceof Pending p ? p.impl() : effect;
    }

    /** Every bonus declared pending. */
    public static Set<String> pendingIds() {
        // This is a read-only view backed by the live set, so later pending calls show through it.
        return Collections.unmodifiableSet(PENDING);
    }

    /**
     * True once implement has run for the id, whether or not anything declared it pending.
     */
    public static boolean isImplemented(String id) {
        return IMPLEMENTATIONS.containsKey(id);
    }

    // --- recipes ------------------------------------------------------------------------------

    /** Declare a bonus pending, waiting on {@code system}, and return the stand-in that reports it. */
    public static ArmorEffect pending(String id, String system) {
        // Recording the id here keeps orphans from listing it. Calling this twice with the same id
        // leaves the set unchanged but returns a second placeholder.
        PENDING.add(id);
        return new Pending(id, system);
    }

    /** A bonus that exists only so its piece has something to show. */
    public static ArmorEffect flag(String id) {
        // Every hook stays the interface default, so this effect only supplies its id-based text.
        return new Basic(id);
    }

    /** A bonus made of several of these, still reported as one. */
    public static ArmorEffect all(String id, ArmorEffect... parts) {
        // List.of copies the varargs and throws NullPointerException on a null part. The parts
        // later run in the given order.
        return new All(id, List.of(parts));
    }

    /** A flat or percentage stat bonus while worn. */
    public static ArmorEffect attribute(String id, Attribute attribute, double amount, AttributeModifier.Operation op) {
        // Both start and stop use the modifier keyed on id, so two attribute effects with the same
        // id overwrite each other's modifier.
        return new Basic(id) {
            @Override
            public void start(LivingEntity wearer, State state) {
                apply(wearer, id, attribute, amount, op);
            }

            @Override
            public void stop(LivingEntity wearer, State state) {
                remove(wearer, id, attribute);
            }
        };
    }

    /**
     * A stat bonus that only applies while a condition holds, re-tested every tick. For things like
     * "faster while you are on the ground" that cannot simply be present with the piece.
     */
    public static ArmorEffect attributeWhen(String id, Attribute attribute, double amount,
                                            AttributeModifier.Operation op, Predicate<LivingEntity> when) {
        return new Basic(id) {
            @Override
            public void tick(LivingEntity wearer, State state) {
                // stacks serves as a 0/1 flag that records whether the modifier is on. The
                // predicate runs on every tick, but the attribute changes only when the result
                // flips. With results false, false, true, the first two ticks return early and the
                // third applies the modifier and sets the flag to 1.
                boolean active = when.test(wearer);
                if (active == (state.stacks == 1)) {
                    return;
                }
                state.stacks = active ? 1 : 0;
                if (active) {
                    apply(wearer, id, attribute, amount, op);
                } else {
                    remove(wearer, id, attribute);
                }
            }

            @Override
            public void stop(LivingEntity wearer, State state) {
                // stop removes the modifier without checking the flag.
                remove(wearer, id, attribute);
            }
        };
    }

    /** A stat bonus that applies only while sprinting. */
    public static ArmorEffect whileSprinting(String id, Attribute attribute, double amount, AttributeModifier.Operation op) {
        // Delegates with the wearer's m_20142_ check as the condition.
        return attributeWhen(id, attribute, amount, op, LivingEntity::m_20142_);
    }

    /** A stat bonus that builds while sprinting and drops off after a grace period once stopped. */
    public static ArmorEffect sprintStacks(String id, Attribute attribute, double perStack,
                                           AttributeModifier.Operation op, int max, int ticksPerStack, int decayTicks) {
        // Matches the full overload with spentOnHit false, so hits leave the stacks alone.
        return sprintStacks(id, attribute, perStack, op, max, ticksPerStack, decayTicks, false);
    }

    /**
     * The same build-up; with {@code spentOnHit}, dealing damage spends all stacks built so far.
     */
    public static ArmorEffect sprintStacks(String id, Attribute attribute, double perStack,
                                           AttributeModifier.Operation op, int max, int ticksPerStack, int decayTicks,
                                           boolean spentOnHit) {
        return new Basic(id) {
            @Override
            public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event, State state) {
                if (!spentOnHit) {
                    return;
                }
                // Resetting ticks also throws away partial progress. The next stack therefore
                // needs ticksPerStack sprinting ticks counted from the last hit.
                state.ticks = 0;
                if (state.stacks > 0) {
                    state.stacks = 0;
                    remove(wearer, id, attribute);
                }
            }

            @Override
            public void tick(LivingEntity wearer, State state) {
                // now is the level's tick counter, read through m_9236_().m_46467_(). until moves
                // to now + decayTicks on every sprinting tick, so the grace period counts from the
                // last sprinting tick.
                long now = wearer.m_9236_().m_46467_();
                if (wearer.m_20142_()) {
                    state.until = now + decayTicks;
                    state.ticks++;
                    // With ticksPerStack 20, max 3 and perStack 0.05, the stacks apply 0.05 after
                    // 20 ticks, 0.10 after 40 and 0.15 after 60. Each one replaces the previous
                    // modifier because the UUID stays the same. After that, ticks keeps resetting
                    // but nothing more is added.
                    if (state.ticks >= ticksPerStack) {
                        state.ticks = 0;
                        if (state.stacks < max) {
                            state.stacks++;
                            apply(wearer, id, attribute, perStack * state.stacks, op);
                        }
                    }
                } else {
                    // Partial progress is discarded, and all stacks drop together once now passes
                    // until. With decayTicks 40 and the last sprint at tick 1000, until is 1040
                    // and removal happens at tick 1041.
                    state.ticks = 0;
                    if (state.stacks > 0 && now > state.until) {
                        state.stacks = 0;
                        remove(wearer, id, attribute);
                    }
                }
            }

            @Override
            public void stop(LivingEntity wearer, State state) {
                // Clearing stacks lets a later start rebuild from zero with the same State.
                state.stacks = 0;
                remove(wearer, id, attribute);
            }
        };
    }

    /**
     * A potion effect the piece keeps on its wearer.
     */
    public static ArmorEffect potion(String id, MobEffect effect, int amplifier) {
        // The condition is always true, so the effect keeps being refreshed for as long as the
        // piece is worn.
        return potionWhen(id, effect, amplifier, wearer -> true);
    }

    /**
     * A potion effect the piece keeps on its wearer while a condition holds, re-checked every ten ticks.
     */
    public static ArmorEffect potionWhen(String id, MobEffect effect, int amplifier, Predicate<LivingEntity> when) {
        // f_19611_ (night vision) is kept up with a longer duration than other effects.
        int duration = effect == MobEffects.f_19611_ ? 260 : 60;
        return new Basic(id) {
            @Override
            public void tick(LivingEntity wearer, State state) {
                // The wearer's f_19797_ must be a multiple of 10, so the condition and the refresh
                // run on one tick in ten.
                if (wearer.f_19797_ % 10 != 0) {
                    return;
                }
                if (when.test(wearer)) {
                    MobEffectInstance now = wearer.m_21124_(effect);
                    // Re-applies when the effect is missing, when its amplifier is lower, or when
                    // the instance has the m_19571_ flag and its m_19557_ value is below duration
                    // - 20. That threshold is 40 for a duration of 60 and 240 for 260, which
                    // leaves slack beyond the ten-tick gap between checks. An unflagged instance
                    // with a high enough amplifier is left as it is.
                    if (now == null || now.m_19564_() < amplifier
                            || (now.m_19571_() && now.m_19557_() < duration - 20)) {
                        wearer.m_7292_(new MobEffectInstance(effect, duration, amplifier, true, false, true));
                    }
                    // The flag records that the condition held at least once, so the else branch
                    // removes the effect only after that.
                    state.stacks = 1;
                } else if (state.stacks == 1) {
                    // Only an ambient instance no longer than ours is removed, so a real potion stays.
                    state.stacks = 0;
                    removeOwn(wearer, effect, duration);
                }
            }

            @Override
            public void stop(LivingEntity wearer, State state) {
                // stop uses the same filter, so an unflagged instance, or one whose m_19557_
                // exceeds duration, survives taking the piece off.
                removeOwn(wearer, effect, duration);
            }
        };
    }

    /** Reduce damage taken that matches an element. */
    public static ArmorEffect resist(String id, Element element, double percent) {
        return new Basic(id) {
            @Override
            public void tookDamage(LivingEntity wearer, LivingHurtEvent event, State state) {
                if (element.matches(event.getSource(), wearer)) {
                    // The scaling of percent is defined by Element.reduction. Several resist
                    // effects multiply rather than add, because each one rescales the amount the
                    // previous one already reduced.
                    double reduced = event.getAmount() * (1 - Element.reduction(percent));
                    event.setAmount((float) reduced);
                }
            }
        };
    }

    /** A chance for any attack to critical. */
    public static ArmorEffect critChance(String id, double chance) {
        return new Basic(id) {
            @Override
            public void criticalHit(Player wearer, CriticalHitEvent event, State state) {
                // vanilla is true if an earlier handler already allowed the critical, or if the
                // result is undecided and the hit is a vanilla critical. Only when it is false and
                // the result is not DENY does a draw from the wearer's m_217043_().m_188500_() get
                // compared with chance.
                boolean vanilla = event.getResult() == Event.Result.ALLOW
                        || (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
                if (!vanilla && event.getResult() != Event.Result.DENY
                        && wearer.m_217043_().m_188500_() < chance) {
                    event.setResult(Event.Result.ALLOW);
                    // A forced critical gets a modifier of at least 1.5, and max keeps any higher
                    // modifier set earlier.
                    event.setDamageModifier(Math.max(event.getDamageModifier(), 1.5F));
                }
            }
        };
    }

    /** Inflict a potion on whatever the wearer lands a critical hit on. */
    public static ArmorEffect inflictOnCrit(String id, MobEffect effect, int duration, int amplifier) {
        return new Basic(id) {
            @Override
            public void landedCritical(Player wearer, Entity target, State state) {
                // Targets that are not living entities get nothing. There is no chance roll, and
                // the wearer is passed as the source of the effect.
                if (target instanceof LivingEntity living) {
                    living.m_147207_(new MobEffectInstance(effect, duration, amplifier), wearer);
                }
            }
        };
    }

    /** A chance to inflict a potion on whatever you strike. */
    public static ArmorEffect inflictOnHit(String id, MobEffect effect, int duration, int amplifier, double chance) {
        return new Basic(id) {
            @Override
            public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event, State state) {
                // One draw happens per dealtDamage call, so a single hit never rolls twice.
                if (wearer.m_217043_().m_188500_() < chance) {
                    target.m_147207_(new MobEffectInstance(effect, duration, amplifier), wearer);
                }
            }
        };
    }

    /** A buff that begins with a kill. */
    public static ArmorEffect afterKill(String id, Attribute attribute, double amount,
                                        AttributeModifier.Operation op, int ticks) {
        // Each kill calls trigger, which pushes the expiry back; tick and stop come from Timed.
        return new Timed(id, attribute, amount, op, ticks) {
            @Override
            public void killed(LivingEntity wearer, LivingEntity victim, State state) {
                trigger(wearer, state);
            }
        };
    }

    /** A buff that begins with a wound. */
    public static ArmorEffect afterHurt(String id, Attribute attribute, double amount,
                                        AttributeModifier.Operation op, int ticks) {
        // Any damage taken triggers the buff, whatever its source or amount.
        return new Timed(id, attribute, amount, op, ticks) {
            @Override
            public void tookDamage(LivingEntity wearer, LivingHurtEvent event, State state) {
                trigger(wearer, state);
            }
        };
    }

    /** Scale outgoing damage while a condition on the wearer and target holds. */
    public static ArmorEffect damageDealt(String id, double multiplier,
                                          BiPredicate<LivingEntity, LivingEntity> when) {
        return new Basic(id) {
            @Override
            public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event, State state) {
                // The multiplier applies to the event's current amount, which earlier effects may
                // already have changed. For example, 1.2 turns 10 into 12, and two such effects
                // compound to 14.4.
                if (when.test(wearer, target)) {
                    event.setAmount((float) (event.getAmount() * multiplier));
                }
            }
        };
    }

    /** Scale incoming damage from sources matching a condition. */
    public static ArmorEffect damageTaken(String id, double multiplier,
                                          BiPredicate<LivingEntity, DamageSource> when) {
        return new Basic(id) {
            @Override
            public void tookDamage(LivingEntity wearer, LivingHurtEvent event, State state) {
                // Works like damageDealt, except the predicate sees the damage source; a
                // multiplier below 1 reduces the damage.
                if (when.test(wearer, event.getSource())) {
                    event.setAmount((float) (event.getAmount() * multiplier));
                }
            }
        };
    }

    // --- attribute plumbing -------------------------------------------------------------------

    /** A stable id per effect, so stacks replace one another instead of adding up. */
    public static UUID modifierId(String effect) {
        // nameUUIDFromBytes builds a name-based UUID, so the same effect id always maps to the
        // same UUID across runs. That is what lets apply replace a modifier and remove find it.
        return UUID.nameUUIDFromBytes(("wukong:armor_effect/" + effect).getBytes(StandardCharsets.UTF_8));
    }

    public static void apply(LivingEntity wearer, String effect, Attribute attribute, double amount,
                             AttributeModifier.Operation op) {
        // If the wearer has no instance of the attribute, nothing is applied and there is no
        // error.
        AttributeInstance instance = wearer.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        UUID uuid = modifierId(effect);
        // Removing first means each call leaves a single modifier from this effect, holding the
        // latest amount.
        instance.m_22120_(uuid);
        instance.m_22118_(new AttributeModifier(uuid, "Wukong armour: " + effect, amount, op));
    }

    public static void remove(LivingEntity wearer, String effect, Attribute attribute) {
        AttributeInstance instance = wearer.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(modifierId(effect));
            // For f_22276_, once the modifier is gone, the value from m_21223_ is lowered to the
            // value from m_21233_ if it exceeds it.
            if (attribute == Attributes.f_22276_ && wearer.m_21223_() > wearer.m_21233_()) {
                wearer.m_21153_(wearer.m_21233_());
            }
        }
    }

    private static void removeOwn(LivingEntity wearer, MobEffect effect, int duration) {
        MobEffectInstance now = wearer.m_21124_(effect);
        // Removes the effect only when the current instance has the m_19571_ flag and its m_19557_
        // value is no more than duration.
        if (now != null && now.m_19571_() && now.m_19557_() <= duration) {
            wearer.m_21195_(effect);
        }
    }

    // --- the effects themselves ---------------------------------------------------------------

    /**
     * A named effect that does nothing by itself; the recipes above extend it.
     */
    public static class Basic implements ArmorEffect {
        /**
         * id drives the translation keys in ArmorEffect, the modifier UUID in modifierId, and
         * toString.
         */
        private final String id;

        public Basic(String id) {
            this.id = id;
        }

        @Override
        public String id() {
            return id;
        }

        @Override
        public String toString() {
            return "ArmorEffect[" + id + "]";
        }
    }

    /**
     * Keeps no reference to the implementation, so each hook reads the registry on its own call.
     * The placeholder's own State is handed straight to the implementation.
     */
    private static final class Pending extends Basic {
        private final String system;

        Pending(String id, String system) {
            super(id);
            this.system = system;
        }

        @Nullable
        private ArmorEffect impl() {
            return IMPLEMENTATIONS.get(id());
        }

        @Override
        @Nullable
        public String pendingSystem() {
            // Returns null as soon as an implementation is registered, which clears the pending
            // mark without rebuilding anything.
            return impl() != null ? null : system;
        }

        @Override
        public void start(LivingEntity wearer, State state) {
            // While nothing is registered, this hook and the ones below do nothing.
            ArmorEffect impl = impl();
            if (impl != null) {
                impl.start(wearer, state);
            }
        }

        @Override
        public void stop(LivingEntity wearer, State state) {
            ArmorEffect impl = impl();
            if (impl != null) {
                impl.stop(wearer, state);
            }
        }

        @Override
        public void tick(LivingEntity wearer, State state) {
            ArmorEffect impl = impl();
            if (impl != null) {
                impl.tick(wearer, state);
            }
        }

        @Override
        public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event, State state) {
            ArmorEffect impl = impl();
            if (impl != null) {
                impl.dealtDamage(wearer, target, event, state);
            }
        }

        @Override
        public void tookDamage(LivingEntity wearer, LivingHurtEvent event, State state) {
            ArmorEffect impl = impl();
            if (impl != null) {
                impl.tookDamage(wearer, event, state);
            }
        }

        @Override
        public void killed(LivingEntity wearer, LivingEntity victim, State state) {
            ArmorEffect impl = impl();
            if (impl != null) {
                impl.killed(wearer, victim, state);
            }
        }

        @Override
        public void criticalHit(Player wearer, CriticalHitEvent event, State state) {
            ArmorEffect impl = impl();
            if (impl != null) {
                impl.criticalHit(wearer, event, state);
            }
        }

        @Override
        public void landedCritical(Player wearer, Entity target, State state) {
            ArmorEffect impl = impl();
            if (impl != null) {
                impl.landedCritical(wearer, target, state);
            }
        }
    }

    private static final class All extends Basic {
        /**
         * Each part keeps its own id, so attribute parts get separate modifier UUIDs only if their
         * ids differ.
         */
        private final List<ArmorEffect> parts;

        All(String id, List<ArmorEffect> parts) {
            super(id);
            this.parts = parts;
        }

        // Each part gets its own state, kept in the parent's extra slot.
        private static State of(State state, int i, int n) {
            // The array of n States is created the first time any hook runs and reused after that.
            // For three parts, the first start creates three fresh States and returns states[0].
            // Any non-array value already in extra is overwritten.
            if (state.extra instanceof State[] states) {
                return states[i];
            }
            State[] created = new State[n];
            for (int k = 0; k < n; k++) {
                created[k] = new State();
            }
            state.extra = created;
            return created[i];
        }

        @Override
        public void start(LivingEntity wearer, State state) {
            // Every hook runs the parts in list order, so for damage hooks later parts see amounts
            // already changed by earlier ones.
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).start(wearer, of(state, i, parts.size()));
            }
        }

        @Override
        public void stop(LivingEntity wearer, State state) {
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).stop(wearer, of(state, i, parts.size()));
            }
        }

        @Override
        public void tick(LivingEntity wearer, State state) {
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).tick(wearer, of(state, i, parts.size()));
            }
        }

        @Override
        public void dealtDamage(LivingEntity w, LivingEntity t, LivingHurtEvent e, State state) {
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).dealtDamage(w, t, e, of(state, i, parts.size()));
            }
        }

        @Override
        public void tookDamage(LivingEntity w, LivingHurtEvent e, State state) {
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).tookDamage(w, e, of(state, i, parts.size()));
            }
        }

        @Override
        public void killed(LivingEntity w, LivingEntity v, State state) {
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).killed(w, v, of(state, i, parts.size()));
            }
        }

        @Override
        public void criticalHit(Player w, CriticalHitEvent e, State state) {
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).criticalHit(w, e, of(state, i, parts.size()));
            }
        }

        @Override
        public void landedCritical(Player w, Entity t, State state) {
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).landedCritical(w, t, of(state, i, parts.size()));
            }
        }
    }

    private abstract static class Timed extends Basic {
        /**
         * stacks is a 0/1 flag for whether the buff is on, and until is the tick after which it
         * ends.
         */
        private final Attribute attribute;
        private final double amount;
        private final AttributeModifier.Operation op;
        private final int ticks;

        Timed(String id, Attribute attribute, double amount, AttributeModifier.Operation op, int ticks) {
            super(id);
            this.attribute = attribute;
            this.amount = amount;
            this.op = op;
            this.ticks = ticks;
        }

        void trigger(LivingEntity wearer, State state) {
            // Each trigger pushes the expiry back, but only the first one applies the modifier, so
            // repeated triggers extend the buff rather than stack it. With ticks 100, kills at
            // ticks 500 and 550 set until to 650.
            state.until = wearer.m_9236_().m_46467_() + ticks;
            if (state.stacks == 0) {
                state.stacks = 1;
                apply(wearer, id(), attribute, amount, op);
            }
        }

        @Override
        public void tick(LivingEntity wearer, State state) {
            // The comparison is strict, so with until at 650 the buff comes off on tick 651.
            if (state.stacks == 1 && wearer.m_9236_().m_46467_() > state.until) {
                state.stacks = 0;
                remove(wearer, id(), attribute);
            }
        }

        @Override
        public void stop(LivingEntity wearer, State state) {
            // Clearing stacks means the next trigger applies the modifier again.
            state.stacks = 0;
            remove(wearer, id(), attribute);
        }
    }
}
