// Stand-in of another mod (io.redspace.ironsspellbooks.api.registry.SpellRegistry), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.spells.blood.RayOfSiphoningSpell;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;
import io.redspace.ironsspellbooks.spells.fire.BurningDashSpell;
import io.redspace.ironsspellbooks.spells.fire.FireArrowSpell;
import io.redspace.ironsspellbooks.spells.fire.FireballSpell;
import io.redspace.ironsspellbooks.spells.ice.SnowballSpell;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY = ResourceKey.m_135788_(IronsSpellbooks.id("spells"));
    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SPELL_REGISTRY_KEY, IronsSpellbooks.MODID);

    public static final RegistryObject<AbstractSpell> ACID_ORB_SPELL = SPELLS.register("acid_orb", () -> new Registered("acid_orb", SchoolRegistry.NATURE, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> ACUPUNCTURE_SPELL = SPELLS.register("acupuncture", () -> new Registered("acupuncture", SchoolRegistry.BLOOD, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> ASCENSION_SPELL = SPELLS.register("ascension", () -> new Registered("ascension", SchoolRegistry.LIGHTNING, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> BALL_LIGHTNING_SPELL = SPELLS.register("ball_lightning", () -> new Registered("ball_lightning", SchoolRegistry.LIGHTNING, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> BLAZE_STORM_SPELL = SPELLS.register("blaze_storm", () -> new Registered("blaze_storm", SchoolRegistry.FIRE, CastType.CONTINUOUS, 1, 10, 80));
    public static final RegistryObject<AbstractSpell> BLESSING_OF_LIFE_SPELL = SPELLS.register("blessing_of_life", () -> new Registered("blessing_of_life", SchoolRegistry.HOLY, CastType.LONG, 1, 10, 30));
    public static final RegistryObject<AbstractSpell> BLIGHT_SPELL = SPELLS.register("blight", () -> new Registered("blight", SchoolRegistry.NATURE, CastType.LONG, 1, 10, 40));
    public static final RegistryObject<AbstractSpell> BLOOD_NEEDLES_SPELL = SPELLS.register("blood_needles", () -> new Registered("blood_needles", SchoolRegistry.BLOOD, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> BLOOD_SLASH_SPELL = SPELLS.register("blood_slash", () -> new Registered("blood_slash", SchoolRegistry.BLOOD, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> BLOOD_STEP_SPELL = SPELLS.register("blood_step", () -> new Registered("blood_step", SchoolRegistry.BLOOD, CastType.INSTANT, 1, 5, 0));
    public static final RegistryObject<AbstractSpell> BURNING_DASH_SPELL = SPELLS.register("burning_dash", BurningDashSpell::new);
    public static final RegistryObject<AbstractSpell> CONE_OF_COLD_SPELL = SPELLS.register("cone_of_cold", () -> new Registered("cone_of_cold", SchoolRegistry.ICE, CastType.CONTINUOUS, 1, 10, 100));
    public static final RegistryObject<AbstractSpell> COUNTERSPELL_SPELL = SPELLS.register("counterspell", () -> new Registered("counterspell", SchoolRegistry.ENDER, CastType.INSTANT, 1, 1, 0));
    public static final RegistryObject<AbstractSpell> DEVOUR_SPELL = SPELLS.register("devour", () -> new Registered("devour", SchoolRegistry.BLOOD, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> ECHOING_STRIKES_SPELL = SPELLS.register("echoing_strikes", () -> new Registered("echoing_strikes", SchoolRegistry.ENDER, CastType.INSTANT, 1, 5, 0));
    public static final RegistryObject<AbstractSpell> FANG_STRIKE_SPELL = SPELLS.register("fang_strike", () -> new Registered("fang_strike", SchoolRegistry.EVOCATION, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> FANG_SWIRL_SPELL = SPELLS.register("fang_swirl", () -> new Registered("fang_swirl", SchoolRegistry.EVOCATION, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> FANG_WARD_SPELL = SPELLS.register("fang_ward", () -> new Registered("fang_ward", SchoolRegistry.EVOCATION, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> FIREBALL_SPELL = SPELLS.register("fireball", FireballSpell::new);
    public static final RegistryObject<AbstractSpell> FIREBOLT_SPELL = SPELLS.register("firebolt", () -> new Registered("firebolt", SchoolRegistry.FIRE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> FIRECRACKER_SPELL = SPELLS.register("firecracker", () -> new Registered("firecracker", SchoolRegistry.FIRE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> FIREFLY_SWARM_SPELL = SPELLS.register("firefly_swarm", () -> new Registered("firefly_swarm", SchoolRegistry.NATURE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> FIRE_ARROW_SPELL = SPELLS.register("fire_arrow", FireArrowSpell::new);
    public static final RegistryObject<AbstractSpell> FIRE_BREATH_SPELL = SPELLS.register("fire_breath", () -> new Registered("fire_breath", SchoolRegistry.FIRE, CastType.CONTINUOUS, 1, 10, 100));
    public static final RegistryObject<AbstractSpell> FORTIFY_SPELL = SPELLS.register("fortify", () -> new Registered("fortify", SchoolRegistry.HOLY, CastType.LONG, 1, 10, 40));
    public static final RegistryObject<AbstractSpell> FROST_STEP_SPELL = SPELLS.register("frost_step", () -> new Registered("frost_step", SchoolRegistry.ICE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> GUIDING_BOLT_SPELL = SPELLS.register("guiding_bolt", () -> new Registered("guiding_bolt", SchoolRegistry.HOLY, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> GUST_SPELL = SPELLS.register("gust", () -> new Registered("gust", SchoolRegistry.EVOCATION, CastType.LONG, 1, 10, 15));
    public static final RegistryObject<AbstractSpell> HEAL_SPELL = SPELLS.register("heal", () -> new Registered("heal", SchoolRegistry.HOLY, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> HEALING_CIRCLE_SPELL = SPELLS.register("healing_circle", () -> new Registered("healing_circle", SchoolRegistry.HOLY, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> ICE_BLOCK_SPELL = SPELLS.register("ice_block", () -> new Registered("ice_block", SchoolRegistry.ICE, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> ICE_SPIKES_SPELL = SPELLS.register("ice_spikes", () -> new Registered("ice_spikes", SchoolRegistry.ICE, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> ICICLE_SPELL = SPELLS.register("icicle", () -> new Registered("icicle", SchoolRegistry.ICE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> INVISIBILITY_SPELL = SPELLS.register("invisibility", () -> new Registered("invisibility", SchoolRegistry.EVOCATION, CastType.LONG, 1, 10, 40));
    public static final RegistryObject<AbstractSpell> MAGIC_ARROW_SPELL = SPELLS.register("magic_arrow", () -> new Registered("magic_arrow", SchoolRegistry.ENDER, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> MAGIC_MISSILE_SPELL = SPELLS.register("magic_missile", () -> new Registered("magic_missile", SchoolRegistry.ENDER, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> MAGMA_BOMB_SPELL = SPELLS.register("magma_bomb", () -> new Registered("magma_bomb", SchoolRegistry.FIRE, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> OAKSKIN_SPELL = SPELLS.register("oakskin", () -> new Registered("oakskin", SchoolRegistry.NATURE, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> POISON_ARROW_SPELL = SPELLS.register("poison_arrow", () -> new Registered("poison_arrow", SchoolRegistry.NATURE, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> POISON_BREATH_SPELL = SPELLS.register("poison_breath", () -> new Registered("poison_breath", SchoolRegistry.NATURE, CastType.CONTINUOUS, 1, 10, 100));
    public static final RegistryObject<AbstractSpell> RAISE_DEAD_SPELL = SPELLS.register("raise_dead", () -> new Registered("raise_dead", SchoolRegistry.BLOOD, CastType.LONG, 1, 6, 30));
    public static final RegistryObject<AbstractSpell> RAISE_HELL_SPELL = SPELLS.register("raise_hell", () -> new Registered("raise_hell", SchoolRegistry.FIRE, CastType.LONG, 1, 5, 40));
    public static final RegistryObject<AbstractSpell> RAY_OF_SIPHONING_SPELL = SPELLS.register("ray_of_siphoning", RayOfSiphoningSpell::new);
    public static final RegistryObject<AbstractSpell> ROOT_SPELL = SPELLS.register("root", () -> new Registered("root", SchoolRegistry.NATURE, CastType.LONG, 1, 5, 20));
    public static final RegistryObject<AbstractSpell> SACRIFICE_SPELL = SPELLS.register("sacrifice", () -> new Registered("sacrifice", SchoolRegistry.BLOOD, CastType.INSTANT, 1, 5, 0));
    public static final RegistryObject<AbstractSpell> SCORCH_SPELL = SPELLS.register("scorch", () -> new Registered("scorch", SchoolRegistry.FIRE, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> SHIELD_SPELL = SPELLS.register("shield", () -> new Registered("shield", SchoolRegistry.EVOCATION, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> SHOCKWAVE_SPELL = SPELLS.register("shockwave", () -> new Registered("shockwave", SchoolRegistry.LIGHTNING, CastType.LONG, 1, 10, 15));
    public static final RegistryObject<AbstractSpell> SNOWBALL_SPELL = SPELLS.register("snowball", SnowballSpell::new);
    public static final RegistryObject<AbstractSpell> STOMP_SPELL = SPELLS.register("stomp", () -> new Registered("stomp", SchoolRegistry.NATURE, CastType.LONG, 1, 10, 15));
    public static final RegistryObject<AbstractSpell> SUMMON_POLAR_BEAR_SPELL = SPELLS.register("summon_polar_bear", () -> new Registered("summon_polar_bear", SchoolRegistry.ICE, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> SUMMON_VEX_SPELL = SPELLS.register("summon_vex", () -> new Registered("summon_vex", SchoolRegistry.EVOCATION, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> WISP_SPELL = SPELLS.register("wisp", () -> new Registered("wisp", SchoolRegistry.HOLY, CastType.LONG, 1, 10, 20));
    public static final RegistryObject<AbstractSpell> WITHER_SKULL_SPELL = SPELLS.register("wither_skull", () -> new Registered("wither_skull", SchoolRegistry.BLOOD, CastType.INSTANT, 1, 10, 0));
    public static final RegistryObject<AbstractSpell> TELEPORT_SPELL = SPELLS.register("teleport", TeleportSpell::new);

    public static void register(IEventBus bus) {
        SPELLS.register(bus);
    }

    /** A spell of the mod that the Wukong mod casts by its registry entry only. */
    public static class Registered extends AbstractSpell {
        /**
         * Every spell built through this passes the same fixed 5.0F and 1.0F to the base
         * constructor and overrides nothing, so it has no effect of its own; in the real mod each
         * spell has its own class with its own values and behaviour.
         */
        public Registered(String id, RegistryObject<SchoolType> school, CastType type, int minLevel, int maxLevel, int castTime) {
            super(id, school, type, minLevel, maxLevel, castTime, 5.0F, 1.0F);
        }
    }
}
