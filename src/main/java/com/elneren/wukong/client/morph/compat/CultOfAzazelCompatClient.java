package com.elneren.wukong.client.morph.compat;

import com.benji.netherman.config.AzazelConfig;
import com.benji.netherman.entity.AzazelEntity;
import com.benji.netherman.entity.AzazelHumanEntity;
import com.benji.netherman.entity.BelieverEntity;
import com.benji.netherman.entity.GhastlyEntity;
import com.benji.netherman.entity.GildedGolemEntity;
import com.benji.netherman.entity.GuardianEntity;
import com.benji.netherman.entity.ManipulatorEntity;
import com.benji.netherman.entity.StatueEntity;
import com.benji.netherman.entity.TraderEntity;
import com.benji.netherman.entity.WelcomerEntity;
import com.elneren.wukong.morph.MorphTools;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;

/**
 * Cult of Azazel (netherman) — client-side animation for our morphs.
 *
 * <p>Drives the creatures' animation states from the morphed player's look flags, its powers and
 * its attacks, playing each animation for its known length and returning to neutral after.
 */
final class CultOfAzazelCompatClient implements CreatureCompatClient {

    private static final String MOD = "netherman";

    /** The netherman creatures this compat handles. */
    private static final Set<String> CREATURES = Set.of(
            "azazel", "azazel_human", "manipulator", "guardian", "bell_guardian", "gilded_golem",
            "statue_bossunit", "ghastly", "believer", "statue_entity", "welcomer", "totemus_puzzle", "trader",
            "doctor", "blacksmith", "believer_villager", "villager_prisoner", "piglin_prisoner");

    /** The manipulator's cast, started by look bit 0. */
    private static final String GUARD_CAST = "azazel_guard_cast";
    private static final int GUARD_CAST_TICKS = 35;
    private static final byte CAST_DUST = 60;   // netherman's entity event for the cast

    /** Entity states the human form's and guardian's animations play. */
    private static final int NEUTRAL = 0, HUMAN_IDLE = 5, HUMAN_WALK = 10, HUMAN_GUARD_WALK = 11,
            GUARD_WALK = 2, GUARD_BLOW = 3, GUARD_LAST_BLOW = 4, GUARD_SPEC = 5, GUARD_GREETING = 7;

    /** The guardian's greeting, repeating in rounds of 120 ticks. */
    private static final String GUARD_GREET = "azazel_guard_greet";
    private static final int GREET_ROUND = 120;

    /** The guardian's entity event fired on its shake frame. */
    private static final byte GUARD_RING = 100;

    /** The manipulator's states. */
    private static final int MANIPULATOR_RUN = 2, MANIPULATOR_ATTACK = 3, MANIPULATOR_ATTACK_LOOP = 4;

    /** The manipulate cast plays the attack state, then the attack loop from tick 35. */
    private static final String MANIPULATE = "azazel_manipulate";
    private static final int MANIPULATE_LOOP_FROM = 35;

    /** Ticks per guardian blow round, and the length of the last blow. */
    private static final int ROUND = 11, LAST_BLOW = 15;

    /** The shake entity event. */
    private static final byte SHAKE = 101;
    private static final Clip STUN = new Clip(14, 90);
    private static final Clip DODGE = new Clip(40, 40);
    /** The human form's phase change cutscene. */
    private static final Clip PHASE = new Clip(70, 180);
    /** The cutscene tick from which phase two shows. */
    private static final int PHASE_TWO_AT = 60;
    private static final String PHASE_SHOW = "azazel_human_phase";
    /** The jump show, ended early when the jump's look bit clears. */
    private static final String JUMP = "azazel_human_jump";

    /** The prison power, whose length comes from netherman's config. */
    private static final String PRISON = "azazel_prison";
    /** The human form's attacks; the stomp shakes on tick 15. */
    private static final Clip STOMP = new Clip(20, 38, 15);
    private static final Clip SCYTHE = new Clip(21, 60);
    private static final Clip SPEAR = new Clip(30, 24);

    /** Each power's state and length in ticks. */
    private static final Map<String, Clip> POWERS = Map.ofEntries(
            Map.entry("azazel_wind", new Clip(1, 60)),
            Map.entry("azazel_wheel", new Clip(3, 90)),
            Map.entry("azazel_arrows", new Clip(4, 120)),
            Map.entry("azazel_pull", new Clip(11, 60)),
            Map.entry("azazel_launch", new Clip(12, 80)),
            Map.entry("azazel_defence", new Clip(2, 100)),
            Map.entry("azazel_fangs", new Clip(4, 120)),
            Map.entry("azazel_lasers", new Clip(4, 120)),
            Map.entry("azazel_midas", new Clip(13, 120)),
            Map.entry("azazel_prison", new Clip(14, 200)),
            Map.entry("azazel_pray", new Clip(5, 180)),
            Map.entry("azazel_human_stomp", STOMP),
            Map.entry("azazel_human_scythe", SCYTHE),
            Map.entry("azazel_human_spear", SPEAR),
            Map.entry("azazel_human_pull", new Clip(31, 40)),
            Map.entry("azazel_human_smoke", new Clip(32, 120)),
            Map.entry("azazel_human_push", new Clip(30, 24)),
            Map.entry("azazel_human_splash", new Clip(50, 60)),
            Map.entry("azazel_human_spikes", new Clip(51, 50)),
            Map.entry("azazel_human_orbit", new Clip(52, 50)),
            Map.entry("azazel_human_burst", new Clip(53, 50)),
            Map.entry("azazel_human_defence", new Clip(22, 100)),
            Map.entry("azazel_human_charge", new Clip(12, 60)),
            Map.entry("azazel_human_jump", new Clip(13, 43)),
            Map.entry("azazel_human_quake", new Clip(60, 38, 15)),
            Map.entry("azazel_summon_wither", new Clip(3, 35)),
            Map.entry("azazel_convert", new Clip(3, 35)),
            Map.entry("azazel_manipulate", new Clip(3, 75)),
            Map.entry("azazel_guard_slam", new Clip(5, 40, 10)),
            Map.entry("azazel_guard_greet", new Clip(7, 340)),
            Map.entry("azazel_trader_trade", new Clip(0, 160)),
            Map.entry("azazel_ghastly_beam", new Clip(0, 100))
    );

    /** One clip: the state it plays and how long to hold it.
     *  shake = the age the shake event fires on, or -1 for none. */
    private record Clip(int state, int length, int shake) {
        Clip(int state, int length) {
            this(state, length, -1);
        }
    }

    /**
     * A playing animation. {@code rounds} > 0 marks the guardian's blows: the blow state for
     * {@code ROUND} ticks per round, then the last blow; 0 plays the plain state for the whole length.
     * {@code shake} is the age the shake event fires on, or -1 for none.
     */
    private static final class Show {
        final String power;   // "" = a show not started by a power (stun, dodge, attacks)
        final int state, length, rounds, shake;
        int age;

        Show(String power, int state, int length, int rounds) {
            this(power, state, length, rounds, -1);
        }

        Show(String power, int state, int length, int rounds, int shake) {
            this.power = power;
            this.state = state;
            this.length = length;
            this.rounds = rounds;
            this.shake = shake;
        }

        Show(String power, Clip clip) {
            this(power, clip.state(), clip.length(), 0, clip.shake());
        }
    }

    /** Entries are weak: the entity IS the key, and the map must never hold one alive. */
    private final Map<LivingEntity, Show> shows = new WeakHashMap<>();
    /**
     * The last look seen for each creature, needed to find which bits changed between ticks.
     */
    private final Map<LivingEntity, Integer> looks = new WeakHashMap<>();

    static CreatureCompatClient create() {
        return new CultOfAzazelCompatClient();
    }

    @Override
    public boolean knows(LivingEntity creature) {
        ResourceLocation id = EntityType.m_20613_(creature.m_6095_());
        // Both the namespace and the path must match, so another mod's "guardian" isn't handled
        // here.
        return MOD.equals(id.m_135827_()) && CREATURES.contains(id.m_135815_());
    }

    @Override
    public int powerLength(String powerId) {
        // the prison lasts as long as netherman's config says
        if (PRISON.equals(powerId)) {
            return prisonTicks();
        }
        Clip clip = POWERS.get(powerId);
        // An unknown power reports 12 ticks, and startPower plays nothing for it.
        return clip != null ? clip.length() : 12;
    }

    @Override
    public void startPower(LivingEntity creature, String powerId, Player caster) {
        Clip clip = POWERS.get(powerId);
        if (clip != null) {
            // The prison takes its length from config and has no shake frame. The other powers use
            // their clip as listed.
            begin(creature, PRISON.equals(powerId)
                    ? new Show(powerId, clip.state(), prisonTicks(), 0)
                    : new Show(powerId, clip));
        }
        // the manipulator's powers show its cast event
        if (creature instanceof ManipulatorEntity && clip != null) {
            creature.m_7822_(CAST_DUST);
        }
    }

    /** netherman's configured prison length, or 200 ticks when the config can't be read. */
    private static int prisonTicks() {
        // Any runtime failure reading the config falls back to 200, the same length as the
        // prison's entry in POWERS.
        try {
            return AzazelConfig.PRISON_DURATION.get();
        } catch (RuntimeException absent) {
            return 200;
        }
    }

    @Override
    public void endPower(LivingEntity creature, String powerId) {
        Show show = shows.get(creature);
        // Only ends the show this power started, so a stun or attack begun since then isn't cut
        // short.
        if (show != null && show.power.equals(powerId)) {
            end(creature);
        }
    }

    @Override
    public boolean attack(LivingEntity creature) {
        // The golem sends its event on every attack and starts no show, so nothing stops it
        // repeating.
        if (creature instanceof GildedGolemEntity) {   // the golem's attack event
            creature.m_7822_((byte) 4);
            return true;
        }
        if (creature instanceof AzazelHumanEntity) {
            // A playing show isn't interrupted by an attack.
            if (!shows.containsKey(creature)) {
                // roll is 0 to 99.
                int roll = creature.m_217043_().m_188503_(100);
                // 40% stomp, 40% scythe, 10% spear, 10% nothing.
                Clip blow = roll < 40 ? STOMP
                        : roll < 80 ? SCYTHE
                        : roll < 90 ? SPEAR : null;
                if (blow != null) {
                    begin(creature, new Show("", blow));
                }
            }
            // Returns true even for the 10% roll that plays no blow, and while a show is already
            // playing.
            return true;   // the human form claims every attack, even when no blow plays
        }
        if (!(creature instanceof GuardianEntity)) {
            return false;
        }
        // Three to five rounds of blows, then the last blow.
        if (!shows.containsKey(creature)) {
            // The random value is 0 to 2, so 3 to 5 rounds, and a length of 48 to 70 ticks.
            int rounds = 3 + creature.m_217043_().m_188503_(3);
            begin(creature, new Show("", GUARD_BLOW, ROUND * rounds + LAST_BLOW, rounds));
        }
        return true;
    }

    @Override
    public void beforeTick(LivingEntity creature, Player caster) {
        int look = MorphTools.look(caster);
        if (creature instanceof AzazelEntity) {
            // always in its aggressive stance
            creature.m_20088_().m_135381_(AzazelEntity.IS_AGGRO, true);
            // Bit 6 wins when both bits are set.
            int phase = (look & 64) != 0 ? 2 : (look & 32) != 0 ? 1 : 0;   // bit 6 → 2, bit 5 → 1
            creature.m_20088_().m_135381_(AzazelEntity.PHASE_STATE, phase);
        }
        // Bits that turned on, turned off, or changed since the last tick.
        Integer before = looks.put(creature, look);
        // On the first tick seen for a creature, before is null and no bit counts as begun or
        // ended, so flags already set don't fire their events. For example, before 0101 and look
        // 0110 give begun 0010, ended 0001 and flipped 0011.
        int begun = before == null ? 0 : look & ~before;
        int ended = before == null ? 0 : before & ~look;
        int flipped = before == null ? 0 : before ^ look;
        if (creature instanceof AzazelHumanEntity) {
            // In one tick, a stun wins over the cutscene, and the cutscene wins over a dodge.
            if ((begun & (1 << 8)) != 0) {   // stunned
                creature.m_7822_(SHAKE);
                begin(creature, new Show("", STUN));
            } else if ((begun & (1 << 7)) != 0) {   // the phase change cutscene
                begin(creature, new Show("azazel_human_phase", PHASE));
            } else if ((flipped & (1 << 9)) != 0) {   // a dodge
                begin(creature, new Show("", DODGE));
            }
            // Checked apart from the chain above. Landing sends the shake every time, but only
            // ends the show if the show is still the jump.
            if ((ended & (1 << 10)) != 0) {   // the jump lands
                creature.m_7822_(SHAKE);
                Show jump = shows.get(creature);
                if (jump != null && JUMP.equals(jump.power)) {
                    end(creature);
                }
            }
        }
        if (creature instanceof ManipulatorEntity && (begun & 1) != 0) {   // bit 0: the manipulator's cast
            creature.m_7822_(CAST_DUST);
            begin(creature, new Show(GUARD_CAST, MANIPULATOR_ATTACK, GUARD_CAST_TICKS, 0));
        } else if (creature instanceof StatueEntity statue && (begun & (1 << 1)) != 0) {
            statue.triggerAnim("action_controller", "approach");   // bit 1: the statue's approach
        } else if (creature instanceof WelcomerEntity welcomer) {
            // bits 2-3: casting and welcoming
            welcomer.setCasting((look & (1 << 2)) != 0);
            welcomer.setWelcoming((look & (1 << 3)) != 0);
        } else if (creature instanceof GuardianEntity guardian) {
            // bit 4: buffed
            guardian.setBuffed((look & (1 << 4)) != 0);

            // bit 15 clearing ends the greeting
            Show greet = shows.get(creature);
            // Without bit 15 clearing, the greeting runs its full 340 ticks, which is just under
            // three rounds.
            if ((ended & (1 << 15)) != 0 && greet != null && GUARD_GREET.equals(greet.power)) {
                end(creature);
            }
        } else if (creature instanceof GildedGolemEntity) {   // bits 17-18: the golem's texture
            // Bit 18 wins over bit 17.
            creature.m_20088_().m_135381_(GildedGolemEntity.TEXTURE_STATE,
                    (look & (1 << 18)) != 0 ? 2
                            : (look & (1 << 17)) != 0 ? 1 : 0);
        } else if (creature instanceof TraderEntity) {   // bit 19 → trade state 1, bit 20 → 2
            // Bit 19 wins over bit 20.
            creature.m_20088_().m_135381_(TraderEntity.TRADE_STATE,
                    (look & (1 << 19)) != 0 ? 1 : (look & (1 << 20)) != 0 ? 2 : 0);
        } else if (creature instanceof GhastlyEntity) {   // bit 11: eating
            creature.m_20088_().m_135381_(GhastlyEntity.IS_EATING, (look & (1 << 11)) != 0);
        } else if (creature instanceof BelieverEntity) {
            creature.m_20088_().m_135381_(BelieverEntity.IS_PRAYING, (look & (1 << 12)) != 0);   // bit 12
            creature.m_20088_().m_135381_(BelieverEntity.IS_PROTECTED, (look & (1 << 21)) != 0);   // bit 21
        }
        // Outside the else chain, so the health phase is set on the same tick as a bit 0 cast.
        if (creature instanceof ManipulatorEntity manipulator) {   // bits 13-14: health phase
            manipulator.setHealthPhase((look & (1 << 14)) != 0 ? 2 : (look & (1 << 13)) != 0 ? 1 : 0);
        }

        Show show = shows.get(creature);
        // Age goes up before the test, so a show of length 40 plays on 39 ticks after begin and is
        // dropped on the tick it reaches 40. A shake at age 0, or at or past the length, never
        // fires.
        if (show != null && ++show.age >= show.length) {   // a show ends at its length
            shows.remove(creature);
            show = null;
        }
        // fire the shake event on the show's shake frame
        if (show != null && show.age == show.shake) {
            // The guardian gets its ring event on the shake frame; every other creature gets the
            // shake event.
            creature.m_7822_(creature instanceof GuardianEntity ? GUARD_RING : SHAKE);
        }
        if (creature instanceof GuardianEntity guardian) {   // the greeting's phase while it plays, else 0
            // Uses the age from this tick, after a show that just ended has been dropped, so that
            // tick already reads 0.
            guardian.setGreetingPhase(show != null && GUARD_GREET.equals(show.power)
                    ? greetingPhase(show.age) : 0);
        }
        if (creature instanceof AzazelHumanEntity) {
            // Phase two shows while bit 7 is set, but not before the cutscene reaches PHASE_TWO_AT.
            boolean glow = (look & (1 << 7)) != 0
                    && !(shows.containsKey(creature)
                            && PHASE_SHOW.equals(shows.get(creature).power)
                            && shows.get(creature).age < PHASE_TWO_AT);
            creature.m_20088_().m_135381_(AzazelHumanEntity.IS_PHASE_2, glow);
        }

        // Precedence: a playing show, then the guarded walk, then the manipulator's run, then
        // neutral.
        if (show != null) {
            setState(creature, stateOf(show));
        } else if (creature instanceof AzazelHumanEntity && (look & (1 << 22)) != 0) {
            // bit 22: the human form's guarded walk
            setState(creature, HUMAN_GUARD_WALK);
        } else if (creature instanceof ManipulatorEntity && (look & (1 << 16)) != 0) {
            // bit 16: the manipulator runs
            setState(creature, MANIPULATOR_RUN);
        } else {
            setState(creature, neutral(creature, moving(caster)));
        }
    }

    /** The greeting's phase, 1 to 4, within each round. */
    private static int greetingPhase(int age) {
        // Within each 120-tick round: ages 0 to 19 give phase 1, 20 to 79 give 2, 80 to 99 give 3,
        // and 100 to 119 give 4. For example, age 200 is 80 into its round, so phase 3.
        int at = age % GREET_ROUND;
        return at < 20 ? 1 : at < 80 ? 2 : at < 100 ? 3 : 4;
    }

    /** Start a show and restart its animation. */
    private void begin(LivingEntity creature, Show show) {
        // begin replaces any show already playing. The state is set before the reset so that the
        // reset restarts the new state's animation.
        shows.put(creature, show);
        setState(creature, stateOf(show));
        restart(creature);
    }

    /** Release and return to neutral. */
    private void end(LivingEntity creature) {
        shows.remove(creature);
        // Passes moving as false; the next tick sets the walk state again if the caster is moving.
        setState(creature, neutral(creature, false));
    }

    private static int stateOf(Show show) {
        // The manipulate show changes state partway, at age 35 of its 75 ticks. The rounds value
        // plays no part for it.
        if (MANIPULATE.equals(show.power)) {   // the attack, then its loop
            return show.age < MANIPULATE_LOOP_FROM ? MANIPULATOR_ATTACK : MANIPULATOR_ATTACK_LOOP;
        }
        if (show.rounds == 0) {
            return show.state;   // a one-shot stays in its clip until the show's age runs out
        }
        // For example, 4 rounds give GUARD_BLOW for 44 ticks and then GUARD_LAST_BLOW until 59,
        // since the length is 44 + 15.
        return show.age < ROUND * show.rounds ? GUARD_BLOW : GUARD_LAST_BLOW;
    }

    private static int neutral(LivingEntity creature, boolean moving) {
        if (creature instanceof AzazelHumanEntity) {
            return moving ? HUMAN_WALK : HUMAN_IDLE;
        }
        if (creature instanceof GuardianEntity) {
            return moving ? GUARD_WALK : NEUTRAL;
        }
        return NEUTRAL;
    }

    private static boolean moving(Player caster) {
        // 2.5e-3 is 0.05 squared; any smaller motion counts as standing still.
        return caster.m_20184_().m_165925_() > 2.5e-3;
    }

    private static void setState(LivingEntity creature, int state) {
        if (creature instanceof AzazelEntity) {
            creature.m_20088_().m_135381_(AzazelEntity.ATTACK_STATE, state);
        } else if (creature instanceof AzazelHumanEntity) {
            creature.m_20088_().m_135381_(AzazelHumanEntity.BOSS_STATE, state);
        } else if (creature instanceof ManipulatorEntity manipulator) {
            manipulator.setEntityState(state);
        } else if (creature instanceof GuardianEntity guardian) {
            guardian.setEntityState(state);
        }
    }

    /** Reset the main controller so the new state's animation starts from the beginning. */
    private static void restart(LivingEntity creature) {
        if (creature instanceof GeoEntity geo) {
            AnimatableManager<GeoAnimatable> manager = geo.getAnimatableInstanceCache().getManagerForId(creature.m_19879_());
            AnimationController<?> controller = manager.getAnimationControllers().get("controller");
            // With no controller named "controller", nothing is reset and the animation carries on
            // from where it was.
            if (controller != null) {
                controller.forceAnimationReset();
            }
        }
    }
}
