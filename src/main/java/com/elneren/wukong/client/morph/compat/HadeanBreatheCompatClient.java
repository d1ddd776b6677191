/*
 * Mirrors a transformed player's state onto a copy of a Hadean Breathe creature or the example
 * mob. Each power maps, by creature kind, to an animation, a skill id or both: startPower plays
 * and starts them, and endPower undoes only what it recognises. The two ghast powers only toggle a
 * charging flag. beforeTick compares the player's look bits with last tick's value and turns the
 * changes into phase changes, reactions, block hits and sword stages, while afterTick stops blows
 * and shown animations whose end tick has passed. All per-creature state sits in weak-keyed maps,
 * so an entry goes away with its entity.
 */
package com.elneren.wukong.client.morph.compat;

import com.elneren.wukong.morph.MorphTools;
import com.elneren.wukong.morph.compat.HadeanBreatheLook;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

import vzling.hadean.breathe.entity.mob.boss.HadeanEnforcerEntity;
import vzling.hadean.breathe.entity.mob.boss.HadeanSmasherEntity;
import vzling.hadean.breathe.entity.mob.monster.ArmoredBeastEntity;
import vzling.hadean.breathe.entity.mob.monster.FlameGuardianEntity;
import vzling.hadean.breathe.entity.mob.monster.HadeanGhastEntity;
import vzling.hadean.breathe.entity.mob.monster.MiniHadeanGhastEntity;
import vzling.hadean.breathe.init.ModItem;
import vzling.lib.animation.VzlingAnimatable;
import vzling.lib.animation.VzlingAnimation;
import vzling.lib.entity.mob.AbstractSkillEntity;
import vzling.lib.entity.mob.boss.ExampleMobEntity;

/**
 * Drives a transformed player's copy of a Hadean Breathe creature: the wukong powers start and stop the creature's
 * animations and skills, the player's look picks phases, reactions and stages, and timed animations are stopped once
 * their window runs out.
 */
final class HadeanBreatheCompatClient implements CreatureCompatClient {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Pairs an animation with the absolute creature tick at which it is stopped, computed as the
     * current tick plus a length.
     */
    private record Timed(VzlingAnimation animation, int until) {}

    /**
     * Power ids shared by powerLength, animation and skill; each switch matches on these
     * constants, so changing one string changes every mapping that uses it.
     */
    private static final String FIST = "hb_enforcer_fist", SHORT_KICK = "hb_enforcer_short_kick",
            KICK = "hb_enforcer_kick", UPPERCUT = "hb_enforcer_uppercut", BARRAGE = "hb_enforcer_barrage",
            SPIN = "hb_enforcer_spin", SWEEP = "hb_enforcer_sweep", SKULLS = "hb_enforcer_skulls",
            SHOOT = "hb_enforcer_shoot", SPRINT = "hb_enforcer_sprint", JUMP = "hb_enforcer_jump",
            SLASH = "hb_enforcer_slash", DOUBLE_SWEEP = "hb_enforcer_double_sweep",
            CHARGE = "hb_enforcer_charge", SPRINT_TWO = "hb_enforcer_sprint2", SUMMON = "hb_enforcer_summon",
            SMASHER_FIST = "hb_smasher_fist", SMASHER_SHIELD = "hb_smasher_shield",
            SMASHER_SPRINT = "hb_smasher_sprint", SMASHER_EARTHQUAKE = "hb_smasher_earthquake",
            SMASHER_SUMMON = "hb_smasher_summon", SMASHER_JUMP = "hb_smasher_jump",
            BEAST_CLAP = "hb_beast_clap", BEAST_ROAR = "hb_beast_roar", BEAST_STEP = "hb_beast_step",
            BEAST_SPRINT = "hb_beast_sprint", BEAST_SHOOT = "hb_beast_shoot",
            MINI_FIREBALL = "hb_mini_ghast_fireball", GHAST_BARRAGE = "hb_ghast_barrage",
            GUARD_HEAVY = "hb_guard_heavy", GUARD_SWEEP = "hb_guard_sweep", GUARD_STEP = "hb_guard_step",
            EXAMPLE_SWORD = "vz_example_sword";

    /**
     * The single plain attack per creature and its end tick; a new blow overwrites the entry, and
     * endBlow removes the entry and stops its animation.
     */
    private final Map<LivingEntity, Timed> blows = new WeakHashMap<>();
    /**
     * Any number of timed animations per creature; afterTick expires each one on its own, and
     * stopAll stops them all at once.
     */
    private final Map<LivingEntity, List<Timed>> shown = new WeakHashMap<>();
    /**
     * The power currently running; while a creature has an entry here, attack records no blow and
     * plays nothing.
     */
    private final Map<LivingEntity, String> powers = new WeakHashMap<>();
    /**
     * The tick a ghast charge began; only the Mini Hadean Ghast branch of afterTick reads it.
     */
    private final Map<LivingEntity, Integer> charges = new WeakHashMap<>();
    /** The face the creature showed last tick, to catch a stage change or a phase handover. */
    private final Map<LivingEntity, Integer> looks = new WeakHashMap<>();

    /** {@code Entity.unsetRemoved}, looked up once, to keep the Mini Hadean Ghast copy from being discarded. */
    private static @Nullable Method unsetRemoved;
    /**
     * Static, so shared by every instance: unsetRemovedLooked makes the reflective lookup run once
     * even if it failed, and keptOnce limits the debug log to the first kept creature.
     */
    private static boolean unsetRemovedLooked, keptOnce;

    static CreatureCompatClient create() {
        return new HadeanBreatheCompatClient();
    }

    @Override
    public boolean knows(LivingEntity creature) {
        return creature instanceof HadeanEnforcerEntity || creature instanceof HadeanSmasherEntity
                || creature instanceof ArmoredBeastEntity || creature instanceof FlameGuardianEntity
                || creature instanceof HadeanGhastEntity || creature instanceof MiniHadeanGhastEntity
                || creature instanceof ExampleMobEntity;
    }

    @Override
    public int powerLength(String power) {
        // Matching first attacks use the same numbers as their blow lengths in attack (fist 40,
        // smasher fist 35, clap 35, heavy 45, sword 25); any other string falls to 12.
        return switch (power) {
            case FIST -> 40;
            case SHORT_KICK -> 30;
            case KICK -> 45;
            case UPPERCUT -> 60;
            case BARRAGE -> 110;
            case SPIN -> 145;
            case SWEEP, SLASH, JUMP -> 50;
            case SKULLS -> 35;
            case SHOOT -> 75;
            case SPRINT -> 70;
            case DOUBLE_SWEEP -> 40;
            case CHARGE -> 130;
            case SPRINT_TWO -> 95;
            case SUMMON -> 720;
            case SMASHER_FIST -> 35;
            case SMASHER_SHIELD -> 25;
            case SMASHER_SPRINT, SMASHER_JUMP -> 85;
            case SMASHER_EARTHQUAKE -> 30;
            case SMASHER_SUMMON -> 40;
            case BEAST_CLAP -> 35;
            case BEAST_ROAR -> 55;
            case BEAST_STEP -> 25;
            case BEAST_SPRINT -> 65;
            case BEAST_SHOOT -> 70;
            case MINI_FIREBALL -> 21;
            case GHAST_BARRAGE -> 60;
            case GUARD_HEAVY -> 45;
            case GUARD_SWEEP -> 45;
            case GUARD_STEP -> 35;
            case EXAMPLE_SWORD -> 25;
            default -> 12;
        };
    }

    @Override
    public void startPower(LivingEntity creature, String power, Player player) {
        // Ghast powers skip the animation and skill mapping and return before endBlow, so a
        // running blow is left alone.
        if (power.equals(MINI_FIREBALL) || power.equals(GHAST_BARRAGE)) {
            // The ghasts' powers are charges: remember when the charge began and show it.
            charges.put(creature, creature.f_19797_);
            showCharging(creature, power.equals(GHAST_BARRAGE));
            return;
        }
        VzlingAnimation move = animation(creature, power);
        int skill = skill(creature, power);
        // A power this creature has no mapping for records nothing and stops nothing.
        if (move == null && skill < 0) return;
        // The blow is ended before the power is recorded; otherwise its animation would keep
        // playing under the power until its own end tick.
        endBlow(creature);
        powers.put(creature, power);
        // The enforcer's KICK gives skill 1 plus kickAnimation; smasher powers have a skill id but
        // no animation in this mapping, so for the smasher only the skill starts.
        if (skill >= 0 && creature instanceof AbstractSkillEntity upstream) {
            useSkill(upstream, skill);
        }
        if (move != null) play(creature, move);
    }

    @Override
    public void endPower(LivingEntity creature, String power) {
        if (power.equals(MINI_FIREBALL) || power.equals(GHAST_BARRAGE)) {
            // Clears the start tick, so afterTick stops updating the flag, and lowers the charging
            // flag for either ghast kind.
            charges.remove(creature);
            showCharging(creature, false);
            return;
        }
        VzlingAnimation move = animation(creature, power);
        int skill = skill(creature, power);
        // Only powers this mapping knows are forgotten, and only if they are still the recorded one.
        if (move != null || skill >= 0) powers.remove(creature, power);
        if (move != null) stop(creature, move);
        // The skill ends only while its type still equals this power's id, so ending an old power
        // can't cut a newer skill, such as a dodge started from the look.
        if (skill >= 0 && creature instanceof AbstractSkillEntity upstream && upstream.getSkillType() == skill) {
            endSkill(upstream);
        }
    }

    @Override
    public boolean attack(LivingEntity creature) {
        // Each known kind returns true even when a running power suppresses the blow; ghasts fall
        // through to false.
        if (creature instanceof HadeanEnforcerEntity enforcer) return blow(creature, enforcer.fistAnimation, 40);
        if (creature instanceof HadeanSmasherEntity smasher) return blow(creature, smasher.fistAnimation, 35);
        if (creature instanceof ArmoredBeastEntity beast) return blow(creature, beast.clapAnimation, 35);
        if (creature instanceof FlameGuardianEntity guardian) return blow(creature, guardian.heavyAttackAnimation, 45);
        if (creature instanceof ExampleMobEntity das) return blow(creature, das.swordSlashAnimation, 25);
        return false;
    }

    @Override
    public void beforeTick(LivingEntity creature, Player player) {
        int look = MorphTools.look(player);
        // A null previous value means this creature is seen for the first time.
        Integer before = looks.put(creature, look);
        // On the first tick old is 0, so every set bit reads as newly set; the first flag keeps
        // toggle bits from firing on that default.
        int old = before == null ? 0 : before;
        boolean first = before == null;
        if (creature instanceof HadeanEnforcerEntity enforcer) lookEnforcer(enforcer, look, old, first);
        else if (creature instanceof HadeanSmasherEntity smasher) {
            // Bit 0x4000 toggles each time a blocked hit lands.
            if (!first && ((look ^ old) & 0x4000) != 0) {
                show(creature, smasher.blockHurtAnimation, 7);
            }
        } else if (creature instanceof ExampleMobEntity das) lookExample(das, look, old, first);
        // Advances the skill tick once per beforeTick while a skill runs; useSkill and endSkill
        // reset it to 0.
        if (creature instanceof AbstractSkillEntity upstream && upstream.isUsingSkill()) {
            upstream.setSkillTick(upstream.getSkillTick() + 1);
        }
    }

    /**
     * The enforcer's face: bit 0x200 is phase two, bit 0x400 the phase change, the reaction a dodge or a block,
     * bit 0x4000 a blocked hit and bit 0x8000 the end of the summon.
     */
    private void lookEnforcer(HadeanEnforcerEntity enforcer, int look, int old, boolean first) {
        boolean two = (look & 0x200) != 0;
        // The phase follows bit 0x200 every tick, but the held item is only replaced when the
        // phase actually changes: the EMBER stack in phase two, the empty stack in phase one.
        if (enforcer.getPhase() != (two ? 2 : 1)) {
            enforcer.setPhase(two ? 2 : 1);
            enforcer.m_21008_(InteractionHand.MAIN_HAND,
                    two ? ModItem.EMBER.get().m_7968_() : ItemStack.f_41583_);
        }
        // Fires on a rising edge of 0x400, or on the first tick if it is already set; for example
        // old 0x200 and look 0x600 trigger stopAll and a 160-tick phase animation, and the bit
        // staying set does not retrigger.
        if ((look & 0x400) != 0 && (first || (old & 0x400) == 0)) {
            stopAll(enforcer);
            show(enforcer, enforcer.phaseAnimation, 160);
        }
        int reaction = HadeanBreatheLook.reaction(look);
        // Acts when the reaction differs from last tick's, or on the first tick if it is non-zero.
        if (reaction != HadeanBreatheLook.reaction(old) || first && reaction != 0) {
            if (reaction != 0) {
                endBlow(enforcer);
                VzlingAnimation move = switch (reaction) {
                    case 1 -> enforcer.backDodgeAnimation;
                    case 2 -> enforcer.leftDodgeAnimation;
                    case 3 -> enforcer.rightDodgeAnimation;
                    // Covers reaction 4 and any other non-zero value; in phase two the sword block
                    // replaces the plain block.
                    default -> two ? enforcer.swordBlockAnimation : enforcer.blockAnimation;
                };
                // Reaction 4 is the block (skill 7), the others are dodges (skill 6).
                show(enforcer, move, reaction == 4 ? 35 : 20);
                useSkill(enforcer, reaction == 4 ? 7 : 6);
            } else if (enforcer.getSkillType() == 6 || enforcer.getSkillType() == 7) {
                // A reaction falling back to 0 ends the skill only while it is still dodge 6 or
                // block 7, so a power started since then keeps its skill.
                endSkill(enforcer);
            }
        }
        // The XOR catches the bit flipping either way, so each blocked hit plays the 7-tick
        // reaction once.
        if (!first && ((look ^ old) & 0x4000) != 0) {
            show(enforcer, enforcer.blockHurtAnimation, 7);
        }
        // A flip of 0x8000 stops the summon, forgets SUMMON only if it is still the recorded
        // power, ends skill 17 if open and shows the 115-tick stop animation.
        if (!first && ((look ^ old) & 0x8000) != 0) {
            stop(enforcer, enforcer.summonAnimation);
            powers.remove(enforcer, SUMMON);
            if (enforcer.getSkillType() == 17) endSkill(enforcer);
            show(enforcer, enforcer.stopAnimation, 115);
        }
    }

    /**
     * The Example Mob's face: bit 0x200 is phase two, bit 0x400 the turning, which puts a potion in its hand in phase
     * one, and the stage picks the sword move that follows the slash.
     */
    private void lookExample(ExampleMobEntity das, int look, int old, boolean first) {
        boolean two = (look & 0x200) != 0;
        boolean turning = (look & 0x400) != 0;
        ItemStack drawn = das.m_21205_();
        // The turning item is held exactly while turning in phase one, and the other item
        // otherwise; comparing with the current stack avoids replacing it every tick.
        if ((turning && !two) != drawn.m_150930_(Items.f_42589_)) {
            das.m_21008_(InteractionHand.MAIN_HAND,
                    (turning && !two ? Items.f_42589_ : Items.f_42388_).m_7968_());
        }
        // Same rising-edge rule as the enforcer's phase change, with a 65-tick phase animation.
        if (turning && (first || (old & 0x400) == 0)) {
            stopAll(das);
            show(das, das.phaseAnimation, 65);
        }
        int stage = HadeanBreatheLook.stage(look);
        // Only stage changes after the first tick act: stage 1 swaps the slash for a 25-tick
        // sweep, and stage 2 swaps the sweep for a 35-tick spike. Other stages leave shown
        // animations to expire on their own.
        if (!first && stage != HadeanBreatheLook.stage(old)) {
            if (stage == 1) {
                stop(das, das.swordSlashAnimation);
                show(das, das.swordSweepAnimation, 25);
            } else if (stage == 2) {
                stop(das, das.swordSweepAnimation);
                show(das, das.swordSpikeAnimation, 35);
            }
        }
    }

    @Override
    public void afterTick(LivingEntity creature, Player player) {
        // The Mini Hadean Ghast discards itself on its own tick; the copy is kept.
        if (creature instanceof MiniHadeanGhastEntity && creature.m_213877_()) keep(creature);
        Timed blow = blows.get(creature);
        // Expiry is inclusive: a fist blow started at tick 100 with length 40 stops in the
        // afterTick of tick 140.
        if (blow != null && creature.f_19797_ >= blow.until()) endBlow(creature);

        List<Timed> held = shown.get(creature);
        // Stops and drops each expired entry and keeps the rest; the list stays in the map even
        // when it is empty.
        if (held != null) held.removeIf(t -> {
            if (creature.f_19797_ >= t.until()) {
                stop(creature, t.animation());
                return true;
            }
            return false;
        });

        Integer start = charges.get(creature);
        if (start != null && creature instanceof MiniHadeanGhastEntity) {
            // The charging flag stays false for the first 10 ticks, then becomes true: with a
            // start of 50, tick 61 gives 11 > 10.
            showCharging(creature, creature.f_19797_ - start > 10);
        }
    }

    private static void showCharging(LivingEntity creature, boolean long_) {
        if (creature instanceof MiniHadeanGhastEntity mini) mini.setCharging(long_);
        else if (creature instanceof HadeanGhastEntity big) big.setCharging(long_);
    }

    /** Undoes the creature's removal through {@code Entity.unsetRemoved} and revives its capabilities. */
    private static void keep(LivingEntity creature) {
        // The flag is set before the attempt, so a failed lookup is never retried.
        if (!unsetRemovedLooked) {
            unsetRemovedLooked = true;
            try {
                unsetRemoved = ObfuscationReflectionHelper.findMethod(Entity.class, "m_146912_");
            } catch (RuntimeException missing) {
                LOG.warn("Wukong: a transformed player's Mini Hadean Ghast can't be kept from going at its 300th tick", missing);
            }
        }
        // Null after a failed lookup or a failed call, which makes keep do nothing from then on.
        if (unsetRemoved == null) return;
        try {
            unsetRemoved.invoke(creature);
            // Capabilities are revived after the removal is undone, so the kept copy has them
            // again.
            creature.reviveCaps();
            if (!keptOnce) {
                keptOnce = true;
                LOG.debug("Wukong: kept a transformed player's Mini Hadean Ghast (its own tick discarded it at tick {})",
                        creature.f_19797_);
            }
        } catch (ReflectiveOperationException broke) {
            LOG.warn("Wukong: a transformed player's Mini Hadean Ghast can't be kept from going at its 300th tick", broke);
            // Dropping the method stops later calls from retrying a call that has already failed.
            unsetRemoved = null;
        }
    }

    /**
     * The smasher and the ghasts have no entry here, so their powers always give null.
     */
    private static @Nullable VzlingAnimation animation(LivingEntity creature, String power) {
        if (creature instanceof HadeanEnforcerEntity enforcer) return switch (power) {
            case FIST -> enforcer.fistAnimation;
            case SHORT_KICK -> enforcer.shortKickAnimation;
            case KICK -> enforcer.kickAnimation;
            case UPPERCUT -> enforcer.uppercutAnimation;
            case BARRAGE -> enforcer.barrageAnimation;
            case SPIN -> enforcer.spinAnimation;
            case SWEEP -> enforcer.sweepAnimation;
            case SKULLS -> enforcer.skullShootAnimation;
            case SHOOT -> enforcer.shootAnimation;
            case SPRINT -> enforcer.sprintAnimation;
            case JUMP -> enforcer.jumpAnimation;
            case SLASH -> enforcer.slashAnimation;
            case DOUBLE_SWEEP -> enforcer.doubleSweepAnimation;
            case CHARGE -> enforcer.chargeAnimation;
            case SPRINT_TWO -> enforcer.sprintPhase2Animation;
            case SUMMON -> enforcer.summonAnimation;
            default -> null;
        };
        if (creature instanceof ArmoredBeastEntity beast) return switch (power) {
            case BEAST_CLAP -> beast.clapAnimation;
            case BEAST_ROAR -> beast.roarAnimation;
            case BEAST_STEP -> beast.stepAnimation;
            case BEAST_SPRINT -> beast.sprintAnimation;
            case BEAST_SHOOT -> beast.shootAnimation;
            default -> null;
        };
        if (creature instanceof FlameGuardianEntity guardian) return switch (power) {
            case GUARD_HEAVY -> guardian.heavyAttackAnimation;
            case GUARD_SWEEP -> guardian.sweepAnimation;
            case GUARD_STEP -> guardian.stepAnimation;
            default -> null;
        };
        if (creature instanceof ExampleMobEntity && power.equals(EXAMPLE_SWORD)) {
            return ((ExampleMobEntity) creature).swordSlashAnimation;
        }
        return null;
    }

    /** The creature's own skill id for a power, or -1. */
    private static int skill(LivingEntity creature, String power) {
        // Ids 6 and 7 belong to no power; lookEnforcer uses them for dodges and blocks.
        if (creature instanceof HadeanEnforcerEntity) return switch (power) {
            case FIST -> 0;
            case KICK -> 1;
            case UPPERCUT -> 2;
            case SPRINT -> 3;
            case BARRAGE -> 4;
            case SHOOT -> 5;
            case SKULLS -> 8;
            case SHORT_KICK -> 9;
            case SWEEP -> 10;
            case SPRINT_TWO -> 11;
            case SLASH -> 12;
            case DOUBLE_SWEEP -> 13;
            case CHARGE -> 14;
            case SPIN -> 15;
            case JUMP -> 16;
            case SUMMON -> 17;
            default -> -1;
        };
        if (creature instanceof HadeanSmasherEntity) return switch (power) {
            case SMASHER_FIST -> 0;
            case SMASHER_SHIELD -> 1;
            case SMASHER_SPRINT -> 2;
            case SMASHER_EARTHQUAKE -> 3;
            case SMASHER_SUMMON -> 4;
            case SMASHER_JUMP -> 5;
            default -> -1;
        };
        return -1;
    }

    /** Restarts the skill: the using flag goes down first so the new skill starts fresh. */
    private static void useSkill(AbstractSkillEntity skill, int id) {
        skill.setUsingSkill(false);
        skill.setSkillType(id);
        skill.setSkillTick(0);
        skill.setUsingSkill(true);
    }

    /** Ends an open skill; the smasher's skill animations are stopped with it. */
    private static void endSkill(AbstractSkillEntity skill) {
        skill.setUsingSkill(false);
        skill.setSkillTick(0);
        if (skill instanceof HadeanSmasherEntity smasher) {
            // Stops every smasher skill animation, since the skill being ended may have played any
            // of them.
            for (VzlingAnimation move : List.of(smasher.fistAnimation, smasher.shieldAttackAnimation,
                    smasher.sprintAnimation, smasher.earthquakeAnimation, smasher.summonAnimation, smasher.jumpAnimation)) {
                stop(smasher, move);
            }
        }
    }

    private boolean blow(LivingEntity creature, VzlingAnimation move, int ticks) {
        // A running power keeps its animation; the blow is not played over it.
        if (!powers.containsKey(creature)) {
            // The end tick is absolute: at tick 200 a 35-tick smasher fist ends at 235.
            blows.put(creature, new Timed(move, creature.f_19797_ + ticks));
            play(creature, move);
        }
        // Returns true whether the blow played or was suppressed by a running power.
        return true;
    }

    private void endBlow(LivingEntity creature) {
        Timed was = blows.remove(creature);
        if (was != null) stop(creature, was.animation());
    }

    private void show(LivingEntity creature, VzlingAnimation move, int ticks) {
        // Entries are appended without a duplicate check, so the same animation can be listed
        // twice and is stopped at each expiry.
        shown.computeIfAbsent(creature, e -> new ArrayList<>())
                .add(new Timed(move, creature.f_19797_ + ticks));
        play(creature, move);
    }

    /** The stage or phase hand-over: every blow, power, shown animation and skill ends at once. */
    private void stopAll(LivingEntity creature) {
        endBlow(creature);
        // Removing the power before stopping it keeps a later endPower from finding it still
        // recorded.
        String power = powers.remove(creature);
        if (power != null) {
            VzlingAnimation move = animation(creature, power);
            if (move != null) stop(creature, move);
        }
        List<Timed> held = shown.remove(creature);
        if (held != null) held.forEach(t -> stop(creature, t.animation()));
        // Every skill entity has its skill ended here, whatever type was open.
        if (creature instanceof AbstractSkillEntity skill) endSkill(skill);
    }

    private static void play(LivingEntity creature, VzlingAnimation move) {
        // Creatures that are not VzlingAnimatable are silently skipped, here and in stop.
        if (creature instanceof VzlingAnimatable animatable) animatable.playAnimation(move);
    }

    private static void stop(LivingEntity creature, VzlingAnimation move) {
        if (creature instanceof VzlingAnimatable animatable) animatable.stopAnimation(move);
    }

}
