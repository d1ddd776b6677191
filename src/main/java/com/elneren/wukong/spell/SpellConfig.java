package com.elneren.wukong.spell;

import net.minecraftforge.common.ForgeConfigSpec;

/** The spells and transformations: goals, tuning and the ring's read. */
public final class SpellConfig {

    /** Registers every spell and transformation setting. */
    public static void define(ForgeConfigSpec.Builder b) {
        // The settings nest as spells > cloudStep, spellBinder, lifeSavingStrand and
        // transformations. Every push needs its pop before the ring keys at the end, or those keys
        // land inside the wrong section.
        b.comment(
                "Spells and transformations, as in Black Myth: Wukong: four slots (Mysticism, Alteration, Strand, Transformation),",
                "one spell set in each, cast with Left Alt + 1, 2, 3, 4 (change the keys in Controls). Set them in Set Spells (key N, or",
                "the button at a Keeper's Shrine). New spells and transformations are learned by defeating their boss, as in the game.",
                "Cooldowns are in seconds.").push("spells");
        // These fields stay null until define runs, so nothing may read them before the spec is
        // built.
        LEGACY_KEYS = b.comment(
                "The old direct keys still cast Immobilize (Y), Rock Solid (O), A Pluck of Many (R) and Ring of Fire (I)",
                "without setting them in a slot. Off: only the spell set in a slot can be cast, as in the game.")
                .define("legacyKeys", false);
        UNLOCK_BY_BOSSES = b.comment(
                "Defeating a boss teaches its spell or transformation (as in the game). Peaches of Immortality still",
                "teach the Great Sage's old powers either way.").define("unlockByBosses", true);
        ALL_UNLOCKED = b.comment("Every spell and transformation known from the start (for creative play).")
                .define("allUnlocked", false);
        SET_ANYWHERE = b.comment("Set Spells opens anywhere with its key (N). Off: only at a Keeper's Shrine, as in the game.")
                .define("setAnywhere", true);

        b.comment(
                "Cloud Step (Alteration): you burst into mist and leave a decoy behind that your foes attack; unseen and faster, you",
                "come back out with an Unveiling Strike.").push("cloudStep");
        // Cooldowns are in seconds. At 20 ticks a second, the default 35 gives 700 ticks.
        CLOUD_STEP_COOLDOWN = b.defineInRange("cooldown", 35.0, 0, 3600);
        CLOUD_STEP_DURATION = b.comment("How long you stay mist (and the decoy stands).")
                .defineInRange("duration", 10.0, 1, 120);
        CLOUD_STEP_SPEED = b.comment("How much faster you move as mist (0.4 = 40% faster).")
                .defineInRange("speedBonus", 0.4, 0, 5);
        // The floor of 1 means the strike can never hit softer than a normal blow.
        UNVEILING_STRIKE = b.comment("The Unveiling Strike (your first blow out of the mist) hits this many times as hard.")
                .defineInRange("unveilingStrikeMultiplier", 3.0, 1, 20);
        b.pop();

        b.comment(
                "Spell Binder (Mysticism): you slap the seal on your palm against your chest and glow gold. Your blows hit far harder,",
                "but your spells (the Thunder Pillar too), transformations and the 72 Transformations are sealed until it ends (it ends when",
                "you die, sleep in a bed or rest at a Keeper's Shrine). Relic perks keep working.").push("spellBinder");
        BINDER_COOLDOWN = b.defineInRange("cooldown", 90.0, 0, 36000);
        // The default 3600 s is 72000 ticks. The floor of 10 keeps it from ending the moment it
        // starts.
        BINDER_DURATION = b.comment("How long it lasts (the game: an hour).")
                .defineInRange("duration", 3600.0, 10, 360000);
        BINDER_BONUS = b.comment("Extra damage while it lasts (0.5 = your blows hit 50% harder).")
                .defineInRange("damageBonus", 0.5, 0, 20);
        b.pop();

        b.comment(
                "Life-Saving Strand (Strand, passive): set in the Strand slot, a hair duplicate takes your death once; you rise again",
                "with full health and your foes are thrown back.").push("lifeSavingStrand");
        STRAND_COOLDOWN = b.defineInRange("cooldown", 600.0, 0, 36000);
        STRAND_PUSH_RADIUS = b.comment("How far round you foes are thrown back.")
                .defineInRange("pushRadius", 6.0, 0, 32);
        b.pop();

        b.comment(
                "The transformations (key 4 when Might is full; key 4 again to turn back). The form has its own health (your own",
                "health never changes while transformed) and its Might drains as you fight; Might refills over the form's recovery time.")
                .push("transformations");
        // The floor of 0.1 keeps this above zero, which matters because Might drains this many
        // times slower.
        MIGHT_DURATION = b.comment("Might drains this many times slower (2 = transformations last twice as long).")
                .defineInRange("mightDurationMultiplier", 1.0, 0.1, 100);
        // Unlike the duration multiplier, this one may be 0.
        MIGHT_COOLDOWN = b.comment("Might refills over this many times the game's time (0.5 = twice as fast).")
                .defineInRange("mightCooldownMultiplier", 1.0, 0, 100);
        FORM_DAMAGE = b.comment("A form's blows, as a multiple of the staff's damage (staff.damage) times each move's own strength.")
                .defineInRange("formDamageMultiplier", 1.0, 0, 100);
        FORM_HEALTH = b.comment("A form's health, as a multiple of your max health times the form's own bonus (Red Tides: +20%).")
                .defineInRange("formHealthMultiplier", 1.0, 0.1, 100);
        b.pop();
        // Two pops: the first closes transformations, the second closes spells. The ring keys
        // below therefore sit at the top level.
        b.pop();

        // The ring's read.
        RING_BURNS_FOES = b.comment(
                        "The ring's line burns foes who touch or cross it (the mod's own fire; the game's ring only protects you).")
                .define("ringOfFire.burnsFoes", true);
        // The dotted path puts this in a top-level ringOfFire section, beside burnsFoes.
        RING_EMPOWERS_BLOWS = b.comment(
                        "Your blows struck from inside your own ring hit harder (ringOfFire.power) and set foes alight (the",
                        "mod's own; the game's ring never hurts or burns foes: turn this and burnsFoes off for the game's ring).")
                .define("ringOfFire.empowersBlows", true);
        // Capped at 1, where 1 means no damage taken inside the ring and 0 means no protection.
        RING_PROTECTION = b.comment(
                        "Inside your own ring you take this much less damage (0.3 = 30% less), as in the game.")
                .defineInRange("ringOfFire.protection", 0.3, 0, 1);
        // Health per second. The default 0.1 heals 3 health over 30 s.
        RING_HEALING = b.comment(
                        "Inside your own ring you heal this much health each second. The game's ring itself only speeds your",
                        "recovery a little (its health regeneration is the Consolidation talent): a small top-up by default.")
                .defineInRange("ringOfFire.healingPerSecond", 0.1, 0, 100);
    }

    /**
     * Holds only static settings and is never instantiated.
     */
    private SpellConfig() {
    }

    // ---- Values (times in seconds). ---------------------------------------------------

    /** Keep the old direct keys (Y / O / R / I) without setting the spell in a slot. */
    public static ForgeConfigSpec.BooleanValue LEGACY_KEYS;
    /** Learn spells and transformations by defeating their boss (as in the game). */
    public static ForgeConfigSpec.BooleanValue UNLOCK_BY_BOSSES;
    /** Every spell and transformation known from the start. */
    public static ForgeConfigSpec.BooleanValue ALL_UNLOCKED;
    /** Set Spells opens anywhere with its key (otherwise only at a Keeper's Shrine). */
    public static ForgeConfigSpec.BooleanValue SET_ANYWHERE;

    /** Cloud Step's cooldown. */
    public static ForgeConfigSpec.DoubleValue CLOUD_STEP_COOLDOWN;
    /** How long Cloud Step lasts. */
    public static ForgeConfigSpec.DoubleValue CLOUD_STEP_DURATION;
    /** How much faster you move as mist. */
    public static ForgeConfigSpec.DoubleValue CLOUD_STEP_SPEED;
    /** The Unveiling Strike's multiplier. */
    public static ForgeConfigSpec.DoubleValue UNVEILING_STRIKE;

    /** Spell Binder's cooldown. */
    public static ForgeConfigSpec.DoubleValue BINDER_COOLDOWN;
    /** How long Spell Binder lasts. */
    public static ForgeConfigSpec.DoubleValue BINDER_DURATION;
    /** Spell Binder's damage bonus. */
    public static ForgeConfigSpec.DoubleValue BINDER_BONUS;

    /** Life-Saving Strand's cooldown. */
    public static ForgeConfigSpec.DoubleValue STRAND_COOLDOWN;
    /** How far round you the Strand throws foes back. */
    public static ForgeConfigSpec.DoubleValue STRAND_PUSH_RADIUS;

    /** The Might-drain multiplier (higher: transformations last longer). */
    public static ForgeConfigSpec.DoubleValue MIGHT_DURATION;
    /** The Might-refill multiplier (higher: the refill takes longer). */
    public static ForgeConfigSpec.DoubleValue MIGHT_COOLDOWN;
    /** Transformed blows, as a multiple of the staff's damage. */
    public static ForgeConfigSpec.DoubleValue FORM_DAMAGE;
    /** Form health, as a multiple of your max health. */
    public static ForgeConfigSpec.DoubleValue FORM_HEALTH;

    /** The ring's line burns foes (mod flavour). */
    public static ForgeConfigSpec.BooleanValue RING_BURNS_FOES;
    /** Your blows from inside your ring hit harder, and set foes alight (mod flavour). */
    public static ForgeConfigSpec.BooleanValue RING_EMPOWERS_BLOWS;
    /** Damage taken inside your ring, less that much. */
    public static ForgeConfigSpec.DoubleValue RING_PROTECTION;
    /** Health healed inside your ring, each second. */
    public static ForgeConfigSpec.DoubleValue RING_HEALING;
}
