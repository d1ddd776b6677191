/*
 * Lets a player transformed into one of the netherman mod's creatures use that creature's powers,
 * and routes each power, strike, per-tick effect and reset to the CultOfAzazel* class that holds
 * the behaviour for that creature. Forge event listeners registered in create() step in on
 * attacks, blows, damage, death, arrow impacts and logout, and branch on the player's current
 * form. Two weak maps keyed by player hold shared state: powers that keep running over several
 * ticks, which tick() advances, and the reasons that currently hold the player still. reset clears
 * both maps and then asks each helper class to clear its own state.
 */
package com.elneren.wukong.morph.compat;

import com.benji.netherman.NetherExp;
import com.benji.netherman.entity.AzazelEntity;
import com.benji.netherman.entity.AzazelHumanEntity;
import com.benji.netherman.entity.BelieverEntity;
import com.benji.netherman.entity.BellGuardianEntity;
import com.benji.netherman.entity.BlacksmithEntity;
import com.benji.netherman.entity.DoctorEntity;
import com.benji.netherman.entity.GhastlyEntity;
import com.benji.netherman.entity.GildedGolemEntity;
import com.benji.netherman.entity.GuardianEntity;
import com.benji.netherman.entity.ManipulatorEntity;
import com.benji.netherman.entity.StatueBossunitEntity;
import com.benji.netherman.entity.StatueEntity;
import com.benji.netherman.entity.TraderEntity;
import com.benji.netherman.entity.WelcomerEntity;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.IntPredicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.slf4j.Logger;

/**
 * Morphs into the creatures of the netherman mod, recognised by namespace and path.
 *
 * The event plumbing and the state shared by the CultOfAzazel* classes live here;
 * the powers themselves are in the other CultOfAzazel* classes.
 */
final class CultOfAzazelCompat implements CreatureCompat {

    private static final Logger LOG = LogUtils.getLogger();
    private static final String MOD = "netherman";

    /**
     * Only these paths inside MOD count as creatures of this mod; any other entity type of MOD is
     * refused.
     */
    private static final Set<String> CREATURES = Set.of("azazel", "azazel_human",
            "manipulator", "guardian", "bell_guardian", "gilded_golem", "statue_bossunit",
            "ghastly", "believer", "statue_entity", "welcomer", "totemus_puzzle",
            "trader", "doctor", "blacksmith", "believer_villager", "villager_prisoner",
            "piglin_prisoner");

    /** A power that keeps running for some ticks after it was used. */
    private static final class Going {
        final String power;
        final int length;
        /**
         * Gets the age before the increment, so the first call sees 0, and returns false to end
         * the power early.
         */
        final IntPredicate step; // tick number -> still going?
        /**
         * Steps taken so far; runGoings drops the power once this reaches length.
         */
        int age;

        Going(String power, int length, IntPredicate step) {
            this.power = power;
            this.length = length;
            this.step = step;
        }
    }

    /**
     * Keyed weakly by player, so a player who is gone leaves no entry behind; each list holds at
     * most one Going per power name because go() stops the old one first.
     */
    private static final Map<ServerPlayer, List<Going>> GOING = new WeakHashMap<>();

    /**
     * Fixed id of the speed modifier, so rooted() can find and remove the same modifier it added.
     */
    private static final UUID ROOTED = UUID.fromString("0b6f3c1e-4d2a-4f7b-9a85-6e1d2c3b4a59");

    /**
     * Several reasons can hold a player at once; he stays rooted until the last one is released.
     * For example, with "a" and "b" both on, releasing "a" leaves him still because "b" remains.
     */
    private static final Map<ServerPlayer, Set<String>> ROOTS = new WeakHashMap<>();

    /**
     * The listeners are static methods, so the event bus keeps calling them no matter what happens
     * to the returned instance; CultOfAzazelOwn registers its own part first.
     */
    static CreatureCompat create() {
        CultOfAzazelOwn.register();
        MinecraftForge.EVENT_BUS.addListener(CultOfAzazelCompat::onLoggedOut);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, CultOfAzazelCompat::onBlow);
        MinecraftForge.EVENT_BUS.addListener(CultOfAzazelCompat::onAttacked);
        MinecraftForge.EVENT_BUS.addListener(CultOfAzazelCompat::onImpact);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, CultOfAzazelCompat::onDamaged);
        MinecraftForge.EVENT_BUS.addListener(CultOfAzazelCompat::onDeath);
        MinecraftForge.EVENT_BUS.addListener(CultOfAzazelMore::onEffect);
        return new CultOfAzazelCompat();
    }

    // === CreatureCompat ===

    @Override
    public boolean knows(LivingEntity creature) {
        // True only when both parts of the type's id match: the first equals MOD and the second is
        // listed in CREATURES.
        ResourceLocation id = EntityType.m_20613_(creature.m_6095_());
        return MOD.equals(id.m_135827_()) && CREATURES.contains(id.m_135815_());
    }

    @Override
    public boolean isCreature(EntityType<?> type) {
        ResourceLocation id = EntityType.m_20613_(type);
        // Unlike knows, a type from any other namespace passes; within MOD, only listed paths do.
        // A MOD type whose path is not in CREATURES gives false.
        return !MOD.equals(id.m_135827_()) || CREATURES.contains(id.m_135815_());
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        // The list order sets each power's slot, which useOwn finds with indexOf. Known creatures
        // not matched here, such as the believer or the statue, get an empty list and act only
        // through tick and strike.
        if (creature instanceof AzazelEntity) return CultOfAzazelBosses.DIVINE_POWERS;
        if (creature instanceof AzazelHumanEntity) return CultOfAzazelBosses.HUMAN_POWERS;
        if (creature instanceof ManipulatorEntity)
            return List.of("azazel_summon_wither", "azazel_convert", "azazel_manipulate");
        if (creature instanceof GuardianEntity)
            return List.of("azazel_guard_slam", "azazel_guard_greet");
        if (creature instanceof BellGuardianEntity) return List.of("azazel_smash");
        if (creature instanceof StatueBossunitEntity) return List.of("azazel_beller_curse");
        if (creature instanceof GhastlyEntity)
            return List.of("azazel_ghastly_pollinate", "azazel_ghastly_nest", "azazel_ghastly_beam");
        if (creature instanceof DoctorEntity) return List.of("azazel_doctor_potion");
        if (creature instanceof TraderEntity) return List.of("azazel_trader_trade");
        if (creature instanceof BlacksmithEntity)
            return List.of("azazel_blacksmith_disassemble", "azazel_blacksmith_repair");
        return List.of();
    }

    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        // Both Azazel forms send every power name to CultOfAzazelBosses. The two ghastly powers go
        // to CultOfAzazelFolk, the named constants to CultOfAzazelMore, and any other name to
        // CultOfAzazelFoes.
        if (creature instanceof AzazelEntity || creature instanceof AzazelHumanEntity)
            return CultOfAzazelBosses.use(power, player, creature);
        if ("azazel_ghastly_pollinate".equals(power)) return CultOfAzazelFolk.pollinate(player);
        if ("azazel_ghastly_nest".equals(power)) return CultOfAzazelFolk.nest(player);
        return switch (power) {
            case CultOfAzazelMore.GREET -> CultOfAzazelMore.greet(player);
            case CultOfAzazelMore.BEAM -> CultOfAzazelMore.beam(player);
            case CultOfAzazelMore.POTION -> CultOfAzazelMore.potion(player);
            case CultOfAzazelMore.TRADE -> CultOfAzazelMore.trade(player);
            case CultOfAzazelMore.DISASSEMBLE -> CultOfAzazelMore.disassemble(player);
            case CultOfAzazelMore.REPAIR -> CultOfAzazelMore.repair(player);
            default -> CultOfAzazelFoes.use(power, player, creature);
        };
    }

    @Override
    public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        // Every other creature gives false.
        if (creature instanceof StatueEntity) return CultOfAzazelTown.strike(player, target);
        if (creature instanceof GuardianEntity) return CultOfAzazelFoes.strike(player, target);
        return false;
    }

    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        // Runs before the form check, so multi-tick powers keep stepping whatever the form. Only
        // the first matching branch of the chain below runs.
        runGoings(player);
        if (creature instanceof AzazelEntity) {
            CultOfAzazelChariot.tick(player);
            CultOfAzazelFolk.prayedTo(player);
            CultOfAzazelMore.wings(player);
        } else if (creature instanceof BelieverEntity) {
            CultOfAzazelFolk.believe(player);
            CultOfAzazelMore.believer(player);
        } else if (creature instanceof BellGuardianEntity) {
            CultOfAzazelMore.beast(player);
        } else if (creature instanceof TraderEntity) {
            CultOfAzazelMore.trader(player);
        } else if (creature instanceof DoctorEntity) {
            CultOfAzazelFolk.doctor(player);
        } else if (creature instanceof AzazelHumanEntity) {
            CultOfAzazelThrone.tick(player);
            // Walking steps are handed the throne's busy state, and are passed false while he is
            // guarded.
            CultOfAzazelMore.walkStep(player, CultOfAzazelThrone.busy(player) && !CultOfAzazelThrone.guarded(player));
        } else if (creature instanceof GildedGolemEntity) {
            CultOfAzazelFoes.suck(player);
        } else if (creature instanceof ManipulatorEntity) {
            CultOfAzazelFoes.tick(player);
            CultOfAzazelMore.manipulator(player);
        } else if (creature instanceof StatueEntity) {
            CultOfAzazelTown.watch(player);
        } else if (creature instanceof WelcomerEntity) {
            CultOfAzazelTown.welcome(player);
        } else if (creature instanceof GuardianEntity) {
            CultOfAzazelTown.buff(player);
        }
    }

    @Override
    public void reset(ServerPlayer player) {
        // Both maps are emptied before rooted(false), so the speed modifier is removed even when
        // root() reasons were still on.
        GOING.remove(player);
        ROOTS.remove(player);
        rooted(player, false);
        CultOfAzazelBosses.reset(player);
        CultOfAzazelFoes.reset(player);
        CultOfAzazelTown.reset(player);
        CultOfAzazelFolk.reset(player);
        CultOfAzazelMore.reset(player);
    }

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        // the ghastly flies
        return creature instanceof GhastlyEntity ? form.withFlight(true, 1.0F) : form;
    }

    // === powers that run over several ticks ===

    /** Starts {@code power} anew; it steps each tick until its step returns false or {@code length} ticks pass. */
    static void go(ServerPlayer player, String power, int length, IntPredicate step) {
        // Any running power with the same name is dropped, so calling this again restarts it with
        // age 0 rather than running two copies.
        stop(player, power);
        GOING.computeIfAbsent(player, p -> new ArrayList<>()).add(new Going(power, length, step));
    }

    static boolean going(ServerPlayer player, String power) {
        List<Going> going = GOING.get(player);
        return going != null && going.stream().anyMatch(one -> one.power.equals(power));
    }

    static void stop(ServerPlayer player, String power) {
        List<Going> going = GOING.get(player);
        if (going != null)
            going.removeIf(one -> one.power.equals(power));
    }

    private static void runGoings(ServerPlayer player) {
        List<Going> going = GOING.get(player);
        if (going == null || going.isEmpty()) return;
        // Iterates over a copy, so steps may call go or stop on this player without breaking the
        // loop. A power started from inside a step is missing from the copy and first steps on the
        // next tick.
        for (Going one : new ArrayList<>(going)) {
            if (!going.contains(one)) continue; // stopped from inside another of them
            boolean on;
            try {
                on = one.step.test(one.age++);
            } catch (RuntimeException e) {
                // a failing step ends its own power, not the player's tick
                on = false;
                LOG.warn("Wukong: a transformed player's {} lost its power", one.power, e);
            }
            // With length 3, ages 0, 1 and 2 are tested; after the third call age is 3 and the
            // power is removed, unless its step returned false sooner.
            if (!on || one.age >= one.length) going.remove(one);
        }
    }

    /** Holds the player still for as long as any reason {@code why} is on. */
    static void root(ServerPlayer player, String why, boolean on) {
        Set<String> roots = ROOTS.computeIfAbsent(player, p -> new HashSet<>());
        if (on) roots.add(why);
        else roots.remove(why);
        // Rooting is recomputed from the whole set, so the modifier stays until no reason is left.
        rooted(player, !roots.isEmpty());
    }

    private static void rooted(ServerPlayer player, boolean rooted) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        // The modifier's presence is checked first, so it is neither added twice nor removed when
        // absent.
        boolean on = speed.m_22111_(ROOTED) != null;
        // A MULTIPLY_TOTAL amount of -1.0 multiplies the total speed by (1 - 1), so a base of 0.1
        // becomes 0.
        if (rooted && !on)
            speed.m_22118_(new AttributeModifier(ROOTED,
                    "Wukong: Azazel holds still", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
        else if (!rooted && on)
            speed.m_22120_(ROOTED);
    }

    // === helpers ===

    /** Uses one of the creature's own powers by name; true if it went on cooldown. */
    static boolean useOwn(ServerPlayer player, List<String> powers, String power) {
        // Returns false without using the power if the name is not among the creature's powers or
        // its slot is not ready yet.
        int slot = powers.indexOf(power);
        if (slot < 0 || player.m_9236_().m_46467_() < MorphPowers.readyAt(player, slot))
            return false;
        MorphPowers.use(player, slot);
        // The result is compared against the time read from the same level after MorphPowers.use,
        // so true means the slot's ready time moved past now, i.e. a cooldown started.
        return player.m_9236_().m_46467_() < MorphPowers.readyAt(player, slot);
    }

    /** Living entities within reach that the player may hit. */
    static List<LivingEntity> foesIn(ServerPlayer player, double reach) {
        // Searched in a box built from the player's bounds and reach, keeping only the entities
        // MorphTools.canHit allows.
        return player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(reach), e -> MorphTools.canHit(player, e));
    }

    /** The chosen foe if there is one, the target in sight otherwise. */
    @Nullable
    static LivingEntity foeOrTarget(ServerPlayer player) {
        LivingEntity foe = MorphTools.foe(player);
        // Without a chosen foe, it falls back to MorphTools.target with a range of 30.0, which may
        // give null.
        return foe != null ? foe : MorphTools.target(player, 30.0);
    }

    // === events ===

    private static void onAttacked(LivingAttackEvent event) {
        // The boss defence is checked before the form, so it cancels the attack in any form; the
        // source is still passed to warded.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (CultOfAzazelBosses.defended(player)) {
            CultOfAzazelChariot.warded(player, event.getSource());
            event.setCanceled(true);
            return;
        }
        EntityType<?> form = Morph.formOf(player);
        if (form == NetherExp.AZAZEL.get()) {
            // When the ward fails, the hit goes through and struck records it.
            if (CultOfAzazelChariot.warded(player, event.getSource()))
                event.setCanceled(true);
            else
                CultOfAzazelChariot.struck(player, event.getSource());
        } else if (form == NetherExp.AZAZEL_HUMAN.get()) {
            // The human form also gets the damage amount, so the ward can depend on it.
            if (CultOfAzazelThrone.warded(player, event.getSource(), event.getAmount()))
                event.setCanceled(true);
        } else if (form == NetherExp.BELIEVER.get()) {
            if (CultOfAzazelMore.protectedNow(player))
                event.setCanceled(true);
        }
    }

    /** No melee blows from the human Azazel while the throne holds him. */
    private static void onBlow(AttackEntityEvent event) {
        // Registered at HIGH priority, so it cancels the blow before listeners at normal priority
        // see it.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (Morph.formOf(player) == NetherExp.AZAZEL_HUMAN.get() && CultOfAzazelThrone.held(player))
            event.setCanceled(true);
    }

    private static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the boss state is cleared on logout.
        if (event.getEntity() instanceof ServerPlayer player)
            CultOfAzazelBosses.reset(player);
    }

    private static void onDamaged(LivingDamageEvent event) {
        // Registered at LOWEST priority, so other listeners have already had their chance to
        // change the amount; only the Manipulator form reacts.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || Morph.formOf(player) != NetherExp.MANIPULATOR.get())
            return;
        CultOfAzazelFoes.hurt(player, event.getAmount());
        // The value passed is the m_21223_() reading less this hit's amount.
        CultOfAzazelMore.hurtBy(player, event.getSource(), player.m_21223_() - event.getAmount());
    }

    private static void onDeath(LivingDeathEvent event) {
        // A death already cancelled by an earlier listener is ignored, so nothing is reset for a
        // player who lived.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()) return;
        CultOfAzazelFoes.died(player);
        // The killer is passed only when the source's m_7639_() is a Player; otherwise null.
        if (Morph.formOf(player) == NetherExp.BELIEVER.get())
            CultOfAzazelFolk.believerDied(player, event.getSource().m_7639_() instanceof Player killer ? killer : null);
        else if (Morph.formOf(player) == NetherExp.BELIEVER_VILLAGER.get())
            CultOfAzazelMore.believerVillagerDied(player, event.getSource().m_7639_() instanceof Player killer ? killer : null);
        else if (Morph.formOf(player) == NetherExp.GUARDIAN.get())
            CultOfAzazelMore.guardDied(player);
        // Runs after any form-specific death handling, whatever the form.
        CultOfAzazelBosses.reset(player);
    }

    /** The player's own arrows do not hit himself or anyone he may not hit. */
    private static void onImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile.m_9236_().m_5776_()) return;
        // Only projectiles marked by CultOfAzazelBosses as the player's own arrows are considered.
        if (!CultOfAzazelBosses.isOwnArrow(projectile)) return;
        // Cancels only when the owner is a server player and an entity hit lands on a living
        // entity that is the owner himself or one canHit refuses; block hits and other owners pass
        // unchanged.
        if (projectile.m_19749_() instanceof ServerPlayer owner
                && event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.m_82443_() instanceof LivingEntity living
                && (living == owner || !MorphTools.canHit(owner, living)))
            event.setCanceled(true);
    }
}
