// Stand-in of another mod (com.gametechbc.traveloptics.init.TravelopticsSpells), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.init;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class TravelopticsSpells {
    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "traveloptics");

    /**
     * Each spell is a generic SpellRegistry.Registered built from a name, a school, a cast type
     * and three numbers. None of the real mod's own spell classes or cast effects exist here.
     */
    public static final RegistryObject<AbstractSpell> ABYSSAL_BLAST_SPELL = SPELLS.register("abyssal_blast", () -> new SpellRegistry.Registered("abyssal_blast", SchoolRegistry.ELDRITCH, CastType.LONG, 1, 5, 40));
    public static final RegistryObject<AbstractSpell> AERIAL_COLLAPSE = SPELLS.register("aerial_collapse", () -> new SpellRegistry.Registered("aerial_collapse", SchoolRegistry.LIGHTNING, CastType.LONG, 1, 5, 30));
    public static final RegistryObject<AbstractSpell> AQUA_MISSILES_SPELL = SPELLS.register("aqua_missiles", () -> new SpellRegistry.Registered("aqua_missiles", SchoolRegistry.ICE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> ASHEN_BREATH = SPELLS.register("ashen_breath", () -> new SpellRegistry.Registered("ashen_breath", SchoolRegistry.FIRE, CastType.CONTINUOUS, 1, 10, 100));
    public static final RegistryObject<AbstractSpell> BLACKOUT_SPELL = SPELLS.register("blackout", () -> new SpellRegistry.Registered("blackout", SchoolRegistry.ELDRITCH, CastType.LONG, 1, 3, 40));
    public static final RegistryObject<AbstractSpell> BLOOD_HOWL_SPELL = SPELLS.register("blood_howl", () -> new SpellRegistry.Registered("blood_howl", SchoolRegistry.BLOOD, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> BUBBLE_SPRAY_SPELL = SPELLS.register("bubble_spray", () -> new SpellRegistry.Registered("bubble_spray", SchoolRegistry.ICE, CastType.CONTINUOUS, 1, 10, 80));
    public static final RegistryObject<AbstractSpell> CURSED_MINEFIELD_SPELL = SPELLS.register("cursed_minefield", () -> new SpellRegistry.Registered("cursed_minefield", SchoolRegistry.ELDRITCH, CastType.LONG, 1, 10, 30));
    public static final RegistryObject<AbstractSpell> CURSED_REVENANTS_SPELL = SPELLS.register("cursed_revenants", () -> new SpellRegistry.Registered("cursed_revenants", SchoolRegistry.BLOOD, CastType.LONG, 1, 5, 40));
    public static final RegistryObject<AbstractSpell> FLOOD_SLASH_SPELL = SPELLS.register("flood_slash", () -> new SpellRegistry.Registered("flood_slash", SchoolRegistry.ICE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> HALBERD_HORIZON = SPELLS.register("halberd_horizon", () -> new SpellRegistry.Registered("halberd_horizon", SchoolRegistry.LIGHTNING, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> HYDROSHOT_SPELL = SPELLS.register("hydroshot", () -> new SpellRegistry.Registered("hydroshot", SchoolRegistry.ICE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> METEOR_STORM = SPELLS.register("meteor_storm", () -> new SpellRegistry.Registered("meteor_storm", SchoolRegistry.FIRE, CastType.LONG, 1, 5, 60));
    public static final RegistryObject<AbstractSpell> NOCTURNAL_SWARM_SPELL = SPELLS.register("nocturnal_swarm", () -> new SpellRegistry.Registered("nocturnal_swarm", SchoolRegistry.ENDER, CastType.LONG, 1, 10, 30));
    public static final RegistryObject<AbstractSpell> ORBITAL_VOID_SPELL = SPELLS.register("orbital_void", () -> new SpellRegistry.Registered("orbital_void", SchoolRegistry.ENDER, CastType.LONG, 1, 3, 60));
    public static final RegistryObject<AbstractSpell> RAINFALL_SPELL = SPELLS.register("rainfall", () -> new SpellRegistry.Registered("rainfall", SchoolRegistry.ICE, CastType.LONG, 1, 10, 30));
    public static final RegistryObject<AbstractSpell> SPECTRAL_BLINK_SPELL = SPELLS.register("spectral_blink", () -> new SpellRegistry.Registered("spectral_blink", SchoolRegistry.ENDER, CastType.INSTANT, 1, 5, 0));
    public static final RegistryObject<AbstractSpell> STELE_CASCADE_SPELL = SPELLS.register("stele_cascade", () -> new SpellRegistry.Registered("stele_cascade", SchoolRegistry.ELDRITCH, CastType.LONG, 1, 10, 30));
    public static final RegistryObject<AbstractSpell> TIDAL_GRASP_SPELL = SPELLS.register("tidal_grasp", () -> new SpellRegistry.Registered("tidal_grasp", SchoolRegistry.ICE, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> TSUNAMI_SPELL = SPELLS.register("tsunami", () -> new SpellRegistry.Registered("tsunami", SchoolRegistry.ICE, CastType.LONG, 1, 5, 60));
    public static final RegistryObject<AbstractSpell> VORTEX_PUNCH_SPELL = SPELLS.register("vortex_punch", () -> new SpellRegistry.Registered("vortex_punch", SchoolRegistry.EVOCATION, CastType.INSTANT, 1, 10, 0));

    public static void register(IEventBus bus) {
        SPELLS.register(bus);
    }
}
