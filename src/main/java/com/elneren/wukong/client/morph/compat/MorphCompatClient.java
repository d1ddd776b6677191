/*
 * Routes the client-side morph calls for a transformed player to the compat handler of whichever
 * loaded creature mod knows the creature. init builds the KNOWN list once, in the fixed order
 * below. Each public method then looks the creature up through of and runs the handler's call
 * inside safely. When a handler throws, safely adds the creature's entity type to BROKEN. After
 * that, of returns null for that type, so every public method answers as it would for an unknown
 * creature. init must run before the other methods, or no creature is known.
 */
package com.elneren.wukong.client.morph.compat;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Shows what a creature can do when Wukong clothes a player in it.
 */
public final class MorphCompatClient {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Holds the handlers in the order init added them; of returns the first one that knows a
     * creature, so an earlier mod wins when two mods claim it.
     */
    private static final List<CreatureCompatClient> KNOWN = new ArrayList<>();
    /** Creature types whose shows have failed, so nothing will show for them again. */
    private static final Set<EntityType<?>> BROKEN = new HashSet<>();

    /**
     * The supplier for a mod that is not in the mod list is never created or called.
     */
    public static void init() {
        ModList mods = ModList.get();
        if (mods.isLoaded("alexscaves")) {
            add("Alex's Caves (Magnetic, Primordial and Toxic Caves)", AlexsCaves1CompatClient::create);
            add("Alex's Caves (Abyssal Chasm, Forlorn Hollows and Candy Cavity)", AlexsCaves2CompatClient::create);
        }
        if (mods.isLoaded("iceandfire")) {
            add("Ice and Fire", IceAndFireCompatClient::create);
        }
        if (mods.isLoaded("benstitans")) {
            add("Ben's Titans", BensTitansCompatClient::create);
        }
        if (mods.isLoaded("terramity")) {
            add("Terramity (bosses and main creatures)", TerramityCompatClient::create);
        }
        if (mods.isLoaded("irons_spellbooks")) {
            add("Iron's Spells 'n Spellbooks", IronsSpellsCompatClient::create);
        }
        if (mods.isLoaded("dog")) {
            add("DoG (the Devourer of Gods)", DevourerOfGodsCompatClient::create);
        }
        if (mods.isLoaded("netherman")) {
            add("Cult of Azazel", CultOfAzazelCompatClient::create);
        }
        if (mods.isLoaded("hadean_breathe")) {
            add("Hadean Breathe", HadeanBreatheCompatClient::create);
        }
        if (mods.isLoaded("traveloptics")) {
            add("T.O Magic 'n Extras (Travel Optics)", TravelOpticsCompatClient::create);
        }
        if (mods.isLoaded("rediscovered")) {
            add("Rediscovered", RediscoveredCompatClient::create);
        }
    }

    /** A mod's creatures stay out when their shows cannot be loaded. */
    private static void add(String mod, Supplier<CreatureCompatClient> compat) {
        try {
            // A class that cannot be loaded or linked surfaces here as a LinkageError, and a
            // failing constructor as a RuntimeException; in either case the mod is only logged and
            // left out.
            KNOWN.add(compat.get());
        } catch (RuntimeException | LinkageError e) {
            LOG.warn("Wukong: can't show the creatures of {}", mod, e);
        }
    }

    @Nullable
    private static CreatureCompatClient of(LivingEntity creature) {
        // This check comes before the search, so a type that failed once is never handed to any
        // handler again, even one that still knows it.
        if (BROKEN.contains(creature.m_6095_())) {
            return null;
        }
        for (CreatureCompatClient compat : KNOWN) {
            if (compat.knows(creature)) {
                return compat;
            }
        }
        return null;
    }

    /** @return the length of the power, or -1 if it is not a known creature's */
    public static int powerLength(LivingEntity creature, String power) {
        CreatureCompatClient compat = of(creature);
        // A known creature always gets the handler's own answer, even for a power name the handler
        // doesn't recognise; the Rediscovered handler answers 12 in that case.
        return compat == null ? -1 : compat.powerLength(power);
    }

    /** @return whether it is a known creature's power */
    public static boolean startPower(LivingEntity creature, String power, Player player) {
        CreatureCompatClient compat = of(creature);
        if (compat == null) {
            return false;
        }
        // This returns true even when the show throws, because the power still belongs to a known
        // creature; the failure only shuts the type out of later calls.
        safely(creature, () -> compat.startPower(creature, power, player));
        return true;
    }

    /** @return whether it is a known creature's power */
    public static boolean endPower(LivingEntity creature, String power) {
        CreatureCompatClient compat = of(creature);
        if (compat == null) {
            return false;
        }
        safely(creature, () -> compat.endPower(creature, power));
        return true;
    }

    /** @return whether a known creature showed the attack */
    public static boolean attack(LivingEntity creature) {
        CreatureCompatClient compat = of(creature);
        if (compat == null) {
            return false;
        }
        // The result goes in a one-element array because the lambda cannot assign a local; if the
        // show throws, the value stays false and the attack counts as not shown.
        boolean[] shown = { false };
        safely(creature, () -> shown[0] = compat.attack(creature));
        return shown[0];
    }

    public static void beforeTick(LivingEntity creature, Player player) {
        CreatureCompatClient compat = of(creature);
        if (compat != null) {
            safely(creature, () -> compat.beforeTick(creature, player));
        }
    }

    public static void afterTick(LivingEntity creature, Player player) {
        CreatureCompatClient compat = of(creature);
        if (compat != null) {
            safely(creature, () -> compat.afterTick(creature, player));
        }
    }

    /** @see CreatureCompatClient#drawnSize */
    public static double drawnSize(LivingEntity creature) {
        CreatureCompatClient compat = of(creature);
        if (compat == null) {
            return 0.0D;
        }
        double[] size = { 0.0D };
        safely(creature, () -> size[0] = compat.drawnSize(creature));
        return size[0];
    }

    /**
     * Runs a show. When it fails, the failure is logged and the creature's
     * shows stay out from then on, so its player's animations don't break.
     */
    private static void safely(LivingEntity creature, Runnable show) {
        try {
            show.run();
        } catch (RuntimeException | LinkageError e) {
            LOG.warn("Wukong: a transformed player's {} can't show its own moves",
                    EntityType.m_20613_(creature.m_6095_()), e);
            // From here on, powerLength gives -1 for this type, startPower, endPower and attack
            // give false, and drawnSize gives 0.0.
            BROKEN.add(creature.m_6095_());
        }
    }

    private MorphCompatClient() {}
}
