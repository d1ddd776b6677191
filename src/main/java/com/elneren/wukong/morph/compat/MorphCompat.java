/*
 * Finds, for a given living entity, the creature module from another mod that handles it and
 * passes the call on, so the rest of the morph code needs no knowledge of other mods. init() must
 * run first: it checks the Forge ModList for each supported mod id and registers that mod's module
 * through add(), and until then KNOWN is empty. Lookups go through of(), which asks the testFirst
 * module and then KNOWN in registration order. When nothing matches, callers get a neutral answer
 * such as null, 0, false or the unchanged form. reset() and isCreature() instead ask every
 * registered module.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * The creatures of other loaded mods, when a player turns into one of them: each creature is
 * handed to the first module that knows it, and one module's trouble is logged without
 * stopping the others.
 */
public final class MorphCompat {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * The order of registration in init() is the lookup order in of(), so with Alex's Caves
     * loaded, its first module is asked before its second.
     */
    private static final List<CreatureCompat> KNOWN = new ArrayList<>();

    /**
     * Static and shared by every lookup; null means no module is asked ahead of KNOWN.
     */
    private static @Nullable CreatureCompat testFirst;

    public static void init() {
        ModList mods = ModList.get();
        if (mods.isLoaded("alexscaves")) {
            add("Alex's Caves (Magnetic, Primordial and Toxic Caves)", AlexsCaves1Compat::create);
            add("Alex's Caves (Abyssal Chasm, Forlorn Hollows and Candy Cavity)", AlexsCaves2Compat::create);
        }
        if (mods.isLoaded("iceandfire")) {
            add("Ice and Fire", IceAndFireCompat::create);
        }
        if (mods.isLoaded("benstitans")) {
            add("Ben's Titans", BensTitansCompat::create);
        }
        if (mods.isLoaded("terramity")) {
            add("Terramity (bosses and main creatures)", TerramityCompat::create);
        }
        if (mods.isLoaded("irons_spellbooks")) {
            add("Iron's Spells 'n Spellbooks", IronsSpellsCompat::create);
        }
        if (mods.isLoaded("dog")) {
            add("DoG (the Devourer of Gods)", DevourerOfGodsCompat::create);
        }
        if (mods.isLoaded("netherman")) {
            add("Cult of Azazel", CultOfAzazelCompat::create);
        }
        if (mods.isLoaded("hadean_breathe")) {
            add("Hadean Breathe", HadeanBreatheCompat::create);
        }
        if (mods.isLoaded("traveloptics")) {
            add("T.O Magic 'n Extras (Travel Optics)", TravelOpticsCompat::create);
        }
        if (mods.isLoaded(RediscoveredCompat.MOD)) {
            add("Rediscovered", RediscoveredCompat::create);
        }
    }

    /**
     * Building a module can throw a RuntimeException, or a LinkageError when the other mod's
     * classes fail to link. Both are caught and logged, the failed module is simply left out of
     * KNOWN, and later add() calls still go on.
     */
    private static void add(String mod, Supplier<CreatureCompat> compat) {
        try {
            KNOWN.add(compat.get());
            LOG.info("Wukong: the 72 Transformations know the creatures of {}", mod);
        } catch (RuntimeException | LinkageError e) {
            LOG.warn("Wukong: can't get to know the creatures of {}", mod, e);
        }
    }

    /**
     * A module asked before all the known ones.
     */
    public static void testFirst(@Nullable CreatureCompat compat) {
        // Replaces any earlier choice; passing null goes back to asking only KNOWN.
        testFirst = compat;
    }

    /**
     * The first module whose knows() answers true wins. A KNOWN module that throws is logged and
     * passed over, so the search goes on to the next one.
     */
    private static @Nullable CreatureCompat of(LivingEntity entity) {
        CreatureCompat first = testFirst;
        if (first != null && first.knows(entity)) {
            return first;
        }
        for (CreatureCompat compat : KNOWN) {
            try {
                if (compat.knows(entity)) {
                    return compat;
                }
            } catch (RuntimeException | LinkageError e) {
                // one module's trouble must not keep the others from being asked
                LOG.warn("Wukong: trouble with a creature of another mod", e);
            }
        }
        return null;
    }

    /**
     * Null means that no module knows the entity, which differs from a module answering with an
     * empty list.
     */
    public static @Nullable List<String> powers(LivingEntity entity) {
        CreatureCompat compat = of(entity);
        return compat == null ? null : compat.powers(entity);
    }

    /**
     * Uses the same lookup as above, but the module also receives the transformed player.
     */
    public static @Nullable List<String> powers(LivingEntity entity, ServerPlayer wukong) {
        CreatureCompat compat = of(entity);
        return compat == null ? null : compat.powers(entity, wukong);
    }

    public static int use(String power, ServerPlayer wukong, LivingEntity creature) {
        CreatureCompat compat = of(creature);
        // Gives 0 when no module knows the creature; otherwise the module's own number comes back
        // unchanged.
        return compat == null ? 0 : compat.use(power, wukong, creature);
    }

    public static boolean strike(ServerPlayer wukong, LivingEntity creature, LivingEntity target) {
        CreatureCompat compat = of(creature);
        if (compat == null) {
            return false;
        }
        // Only a RuntimeException from the module's strike is caught here; it is logged with the
        // creature's type id and counted as no strike.
        try {
            return compat.strike(wukong, creature, target);
        } catch (RuntimeException e) {
            LOG.warn("Wukong: a transformed player's {} can't strike its own way",
                    EntityType.m_20613_(creature.m_6095_()), e);
            return false;
        }
    }

    public static void tick(ServerPlayer wukong, LivingEntity creature) {
        CreatureCompat compat = of(creature);
        if (compat != null) {
            try {
                compat.tick(wukong, creature);
            } catch (RuntimeException e) {
                LOG.warn("Wukong: a transformed player's {} can't do its own things",
                        EntityType.m_20613_(creature.m_6095_()), e);
            }
        }
    }

    public static void reset(ServerPlayer wukong) {
        // Every module is asked, not only the one for the player's current form, since only the
        // player is given. A failing module is logged and the rest still reset.
        for (CreatureCompat compat : KNOWN) {
            try {
                compat.reset(wukong);
            } catch (RuntimeException e) {
                LOG.warn("Wukong: trouble turning back from a creature of another mod", e);
            }
        }
    }

    public static void prepare(LivingEntity entity) {
        CreatureCompat compat = of(entity);
        if (compat != null) {
            try {
                compat.prepare(entity);
            } catch (RuntimeException e) {
                LOG.warn("Wukong: can't make a grown {}", EntityType.m_20613_(entity.m_6095_()), e);
            }
        }
    }

    /**
     * Whether a player may turn into "type": every known module must agree, since one
     * dissenting module is all it takes to turn the transformation away.
     */
    public static boolean isCreature(EntityType<?> type) {
        // With KNOWN empty, whether before init() or with no supported mod loaded, the answer is
        // true for every type.
        for (CreatureCompat compat : KNOWN) {
            if (!compat.isCreature(type)) {
                return false;
            }
        }
        return true;
    }

    public static boolean sparedBySun(LivingEntity entity) {
        CreatureCompat compat = of(entity);
        // Gives false when no module knows the entity.
        return compat != null && compat.sparedBySun(entity);
    }

    public static MorphForm adjust(MorphForm form, LivingEntity entity) {
        CreatureCompat compat = of(entity);
        // The module's result is returned as it comes, and RediscoveredCompat.adjust, for one, can
        // give null.
        return compat == null ? form : compat.adjust(form, entity);
    }

    private MorphCompat() {
    }
}
