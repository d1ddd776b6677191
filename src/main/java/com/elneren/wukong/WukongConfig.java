/*
 * Declares every tunable setting of the mod as one Forge config spec, built once in a static
 * initializer and exposed as public static handles that game code reads with get(). The
 * initializer walks a single ForgeConfigSpec.Builder through named sections, each opened with push
 * and closed with pop. It passes that same builder to the per-boss config classes and to
 * GourdConfig, SpellConfig and WeaponConfig, so whatever they define joins the same spec. Only
 * after every section is closed does it call build to produce SPEC. Forge lets a handle be read
 * only once SPEC is loaded, which is why ticks, staffDamage and spearDamage exist around the raw
 * handles.
 */
package com.elneren.wukong;

import com.elneren.wukong.boss.apramanabat.ApramanaBatConfig;
import com.elneren.wukong.boss.bawlanglang.BawLangLangConfig;
import com.elneren.wukong.boss.bawliguhhbaw.BawLiGuhhBawConfig;
import com.elneren.wukong.boss.bawliguhhlang.BawLiGuhhLangConfig;
import com.elneren.wukong.boss.bishuibeast.BishuiBeastConfig;
import com.elneren.wukong.boss.blackbear.BlackBearConfig;
import com.elneren.wukong.boss.blackloong.BlackLoongConfig;
import com.elneren.wukong.boss.blackwind.BlackWindConfig;
import com.elneren.wukong.boss.brokenshell.BrokenShellConfig;
import com.elneren.wukong.boss.buddhasrighthand.BuddhasRightHandConfig;
import com.elneren.wukong.boss.bullguard.BullguardConfig;
import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiConfig;
import com.elneren.wukong.boss.chenloong.ChenLoongConfig;
import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerConfig;
import com.elneren.wukong.boss.cloudymist.CloudyMistConfig;
import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleConfig;
import com.elneren.wukong.boss.cyanloong.CyanLoongConfig;
import com.elneren.wukong.boss.daoistmi.DaoistMiConfig;
import com.elneren.wukong.boss.duskveil.DuskveilConfig;
import com.elneren.wukong.boss.earthwolf.EarthWolfConfig;
import com.elneren.wukong.boss.elderamourworm.ElderAmourwormConfig;
import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisConfig;
import com.elneren.wukong.boss.fatherofstones.FatherOfStonesConfig;
import com.elneren.wukong.boss.fengtail.FengTailConfig;
import com.elneren.wukong.boss.firstprince.FirstPrinceConfig;
import com.elneren.wukong.boss.fiveelementcarts.FiveElementCartConfig;
import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperConfig;
import com.elneren.wukong.boss.flintchief.FlintChiefConfig;
import com.elneren.wukong.boss.flintvanguard.FlintVanguardConfig;
import com.elneren.wukong.boss.fuban.FubanConfig;
import com.elneren.wukong.boss.fungiwoman.FungiwomanConfig;
import com.elneren.wukong.boss.giantshigandang.GiantShigandangConfig;
import com.elneren.wukong.boss.goldarmoredrhino.GoldArmoredRhinoConfig;
import com.elneren.wukong.boss.goreeyedaoist.GoreEyeDaoistConfig;
import com.elneren.wukong.boss.greencapped.GreenCappedConfig;
import com.elneren.wukong.boss.guangmou.GuangmouConfig;
import com.elneren.wukong.boss.guangzhi.GuangzhiConfig;
import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsConfig;
import com.elneren.wukong.boss.hundredeyed.HundredEyedConfig;
import com.elneren.wukong.boss.jiaoloong.JiaoLoongConfig;
import com.elneren.wukong.boss.jinchi.JinchiConfig;
import com.elneren.wukong.boss.kalpawave.KalpaWaveConfig;
import com.elneren.wukong.boss.kangjinloong.KangJinLoongConfig;
import com.elneren.wukong.boss.kangjinstar.KangJinStarConfig;
import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsConfig;
import com.elneren.wukong.boss.langbawbaw.LangBawBawConfig;
import com.elneren.wukong.boss.langliguhhbaw.LangLiGuhhBawConfig;
import com.elneren.wukong.boss.langliguhhlang.LangLiGuhhLangConfig;
import com.elneren.wukong.boss.lingxuzi.LingxuziConfig;
import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiConfig;
import com.elneren.wukong.boss.lotusvision.LotusVisionConfig;
import com.elneren.wukong.boss.macaquechief.MacaqueChiefConfig;
import com.elneren.wukong.boss.madtiger.MadTigerConfig;
import com.elneren.wukong.boss.maninstone.ManInStoneConfig;
import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaConfig;
import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsConfig;
import com.elneren.wukong.boss.motherofstones.MotherOfStonesConfig;
import com.elneren.wukong.boss.nonable.NonAbleConfig;
import com.elneren.wukong.boss.nonpure.NonPureConfig;
import com.elneren.wukong.boss.nonvoid.NonVoidConfig;
import com.elneren.wukong.boss.nonwhite.NonWhiteConfig;
import com.elneren.wukong.boss.oldginseng.OldGinsengConfig;
import com.elneren.wukong.boss.paleaxestalwart.PaleAxeStalwartConfig;
import com.elneren.wukong.boss.poisonchief.PoisonChiefConfig;
import com.elneren.wukong.boss.quickasfire.QuickAsFireConfig;
import com.elneren.wukong.boss.redboy.RedBoyConfig;
import com.elneren.wukong.boss.redloong.RedLoongConfig;
import com.elneren.wukong.boss.scorpionlord.ScorpionlordConfig;
import com.elneren.wukong.boss.secondprince.SecondPrinceConfig;
import com.elneren.wukong.boss.secondsister.SecondSisterConfig;
import com.elneren.wukong.boss.shigandang.ShigandangConfig;
import com.elneren.wukong.boss.sonofstones.SonOfStonesConfig;
import com.elneren.wukong.boss.stonemonkey.StoneMonkeyConfig;
import com.elneren.wukong.boss.stonevanguard.StoneVanguardConfig;
import com.elneren.wukong.boss.supremeinspector.SupremeInspectorConfig;
import com.elneren.wukong.boss.tigersacolyte.TigersAcolyteConfig;
import com.elneren.wukong.boss.tigervanguard.TigerVanguardConfig;
import com.elneren.wukong.boss.toptakesbottom.TopTakesBottomConfig;
import com.elneren.wukong.boss.venomdaoist.VenomDaoistConfig;
import com.elneren.wukong.boss.violetspider.VioletSpiderConfig;
import com.elneren.wukong.boss.voidillusion.VoidIllusionConfig;
import com.elneren.wukong.boss.wanderingwight.WanderingWightConfig;
import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastConfig;
import com.elneren.wukong.boss.whiteclad.WhitecladConfig;
import com.elneren.wukong.boss.wisevoice.WiseVoiceConfig;
import com.elneren.wukong.boss.yellowbrow.YellowbrowConfig;
import com.elneren.wukong.boss.yellowloong.YellowLoongConfig;
import com.elneren.wukong.boss.yellowrobedsquire.YellowRobedSquireConfig;
import com.elneren.wukong.boss.yellowwind.YellowWindConfig;
import com.elneren.wukong.boss.yintiger.YinTigerConfig;
import com.elneren.wukong.boss.zhubajie.ZhuBajieConfig;
import com.elneren.wukong.gourd.GourdConfig;
import com.elneren.wukong.spell.SpellConfig;
import com.elneren.wukong.weapon.WeaponConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All tunable numbers for Wukong powers. Cooldowns and durations are in seconds; convert
 * with {@link #ticks}.
 */
public final class WukongConfig {
    /**
     * Assigned last in the static block, after every section has been popped. It is the object
     * Forge fills from the config file, and its isLoaded state decides whether staffDamage and
     * spearDamage return the file's value or their fallback constant.
     */
    public static final ForgeConfigSpec SPEC;

    // The Ruyi Jingu Bang.
    public static final ForgeConfigSpec.DoubleValue STAFF_DAMAGE;

    /**
     * A distance in blocks, limited to 2 to 64, not a time. Passing it to ticks would multiply a
     * length by 20, so only the seconds-valued handles belong there.
     */
    public static final ForgeConfigSpec.DoubleValue EXTEND_RANGE;
    public static final ForgeConfigSpec.DoubleValue EXTEND_DAMAGE_MULTIPLIER;
    /**
     * Seconds: through ticks the default 1.5 becomes 30 ticks, and the allowed 0 gives 0 ticks, so
     * the cooldown can be set to nothing.
     */
    public static final ForgeConfigSpec.DoubleValue EXTEND_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue SPIN_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SPIN_RADIUS;
    public static final ForgeConfigSpec.BooleanValue SPIN_DEFLECTS_PROJECTILES;
    /**
     * A factor on the staff's hit, as its entry comment states. At defaults, 1.5 times the 20 of
     * STAFF_DAMAGE gives 30. The range starts at 0, so the landing blow can be set to do nothing.
     */
    public static final ForgeConfigSpec.DoubleValue GIANT_STAFF_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue GIANT_STAFF_FIRE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue GIANT_STAFF_COOLDOWN;

    // Thunder Pillar: the staff shoots you into the sky; you burst like a golden star and rain golden
    // strikes, then crash down and spring up in a rising strike.
    public static final ForgeConfigSpec.DoubleValue THUNDER_STRIKE_DAMAGE;
    /**
     * An IntValue count from 0 to 20, so zero strikes is a legal setting. Being a count rather
     * than seconds, it has no place in ticks.
     */
    public static final ForgeConfigSpec.IntValue THUNDER_STRIKES;
    // Ring of Fire.
    public static final ForgeConfigSpec.DoubleValue RING_RADIUS;
    /**
     * Seconds from 1 to 600: the default 20 becomes 400 ticks through ticks.
     */
    public static final ForgeConfigSpec.DoubleValue RING_DURATION;
    public static final ForgeConfigSpec.DoubleValue RING_DAMAGE;
    /**
     * Stored under the key damageMultiplierInside, not a name matching the field. Its lower bound
     * of 1.0 means the setting can raise blows inside the ring but never weaken them.
     */
    public static final ForgeConfigSpec.DoubleValue RING_POWER;
    public static final ForgeConfigSpec.DoubleValue RING_COOLDOWN;
    /**
     * Declared among the ring handles but defined in the thunderPillar section under the plain key
     * cooldown. The 45-second default is 900 ticks, and the 3600-second cap is 72000 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue THUNDER_COOLDOWN;

    // The 72 Transformations: take the shape of any creature, from Minecraft or any mod.
    public static final ForgeConfigSpec.BooleanValue MORPH_ENABLED;
    public static final ForgeConfigSpec.BooleanValue MORPH_NEEDS_STAFF;
    // The Peach of Immortality: many of the great powers are taught one at a time by eating peaches.
    public static final ForgeConfigSpec.BooleanValue POWERS_NEED_PEACHES;
    /**
     * Defined in the bosses section, not beside the peach and transformation entries it is
     * declared with here. The 2-second default is 40 ticks, and 0 is allowed.
     */
    public static final ForgeConfigSpec.DoubleValue BOSS_MAX_IMMOBILIZE;
    /**
     * Also defined in the bosses section, under the key pierceIndestructibleBody.
     */
    public static final ForgeConfigSpec.BooleanValue BOSSES_PIERCE_INDESTRUCTIBLE;
    public static final ForgeConfigSpec.BooleanValue MORPH_HEALTH;
    public static final ForgeConfigSpec.BooleanValue MORPH_ORIGINAL_SIZE;
    /**
     * Width and height have different lower bounds: width may go down to 0.6 blocks, height only
     * to 1.0. Both share the upper bound of 16.
     */
    public static final ForgeConfigSpec.DoubleValue MORPH_MAX_WIDTH;
    public static final ForgeConfigSpec.DoubleValue MORPH_MAX_HEIGHT;
    /**
     * Seconds from 1 to 600. Because the lower bound is 1 rather than 0, this cooldown can't be
     * switched off from the file; at minimum it is 20 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue MORPH_ERLANG_ULTIMATE_COOLDOWN;

    // Rock Solid: plant your staff and turn to stone; every blow is met with a blast back.
    public static final ForgeConfigSpec.DoubleValue ROCK_DURATION;
    /**
     * Stored under the key counterDamage in the rockSolid section.
     */
    public static final ForgeConfigSpec.DoubleValue ROCK_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ROCK_DAZE;
    public static final ForgeConfigSpec.DoubleValue ROCK_REACH;
    public static final ForgeConfigSpec.DoubleValue ROCK_COOLDOWN;

    /**
     * Blocks per tick, not seconds, so it is read directly. The default 1.0 is 20 blocks per
     * second and the 5.0 cap is 100 blocks per second.
     */
    public static final ForgeConfigSpec.DoubleValue CLOUD_SPEED;
    /**
     * Seconds, stored under the key summonCooldown. The default 2 is 40 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue CLOUD_COOLDOWN;

    // A Pluck of Many: pluck hairs and blow on them to birth clones of the Great Sage.
    public static final ForgeConfigSpec.IntValue CLONE_COUNT;

    /**
     * Seconds from 5 to 600: the default 30 becomes 600 ticks, and the floor keeps clones from
     * lasting under 100 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue CLONE_DURATION;
    public static final ForgeConfigSpec.DoubleValue CLONE_COOLDOWN;
    /**
     * Health points from 1 to 1024, default 20, with no description written to the file.
     */
    public static final ForgeConfigSpec.DoubleValue CLONE_HEALTH;
    public static final ForgeConfigSpec.DoubleValue CLONE_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue CLONES_FIGHT_PLAYERS;

    // Immobilize: bind the enemy you're looking at, frozen in place, until the spell wears off.
    public static final ForgeConfigSpec.DoubleValue IMMOBILIZE_DURATION;

    /**
     * Its upper bound is 600 seconds, lower than the 3600 allowed for the ring, rock, clone and
     * thunder cooldowns. The 50-second default is 1000 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue IMMOBILIZE_COOLDOWN;
    /**
     * Blocks from 4 to 64, read directly, not through ticks.
     */
    public static final ForgeConfigSpec.DoubleValue IMMOBILIZE_RANGE;
    public static final ForgeConfigSpec.BooleanValue IMMOBILIZE_PLAYERS;

    // Erlang, the Sacred Divinity.
    public static final ForgeConfigSpec.DoubleValue ERLANG_HEALTH;

    /**
     * Stored under the key attackDamage in the erlang section, from 1 to 1000.
     */
    public static final ForgeConfigSpec.DoubleValue ERLANG_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ERLANG_BEAM_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue ERLANG_SUMMONS_XIAOTIAN;
    public static final ForgeConfigSpec.BooleanValue ERLANG_PIERCES_INDESTRUCTIBLE;
    /**
     * Separate from BOSS_MAX_IMMOBILIZE though both default to 2 seconds (40 ticks), so Erlang and
     * the chapter bosses can be tuned apart.
     */
    public static final ForgeConfigSpec.DoubleValue ERLANG_MAX_IMMOBILIZE;
    public static final ForgeConfigSpec.DoubleValue ERLANG_SHOCKWAVE_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue ERLANG_LEONINE_FORM;
    public static final ForgeConfigSpec.BooleanValue ERLANG_GREAT_MOVES;
    /**
     * A speed factor from 0.5 to 3.0, not a duration, so it is read directly rather than converted
     * with ticks.
     */
    public static final ForgeConfigSpec.DoubleValue ERLANG_MOVE_SPEED;
    public static final ForgeConfigSpec.DoubleValue ERLANG_BLADE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ERLANG_GIANT_SPEAR_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ERLANG_RED_LIGHTNING_DAMAGE;

    // The Tri-Point Double-Edged Spear, Erlang's drop.
    public static final ForgeConfigSpec.DoubleValue SPEAR_DAMAGE;

    /**
     * Seconds; the default 3 becomes 60 ticks through ticks.
     */
    public static final ForgeConfigSpec.DoubleValue SPEAR_LUNGE_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue SPEAR_SWORD_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SPEAR_SWORDS_COOLDOWN;

    // Armor set bonuses.
    public static final ForgeConfigSpec.BooleanValue SET_STRENGTH;

    /**
     * Like SET_STRENGTH and SET_NO_FALL_DAMAGE, defined without a comment call, so the file
     * carries no hand-written description for it.
     */
    public static final ForgeConfigSpec.BooleanValue SET_SPEED;
    public static final ForgeConfigSpec.BooleanValue SET_JUMP;
    public static final ForgeConfigSpec.BooleanValue SET_FIRE_IMMUNITY;
    public static final ForgeConfigSpec.BooleanValue SET_NO_FALL_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue SET_GOLDEN_EYES;
    /**
     * An IntValue in blocks from 4 to 64, so it never needs rounding and is not a seconds value.
     */
    public static final ForgeConfigSpec.IntValue GOLDEN_EYES_RANGE;
    public static final ForgeConfigSpec.BooleanValue SET_INDESTRUCTIBLE;
    /**
     * An IntValue count of hearts from 0 to 50, default 10.
     */
    public static final ForgeConfigSpec.IntValue SET_EXTRA_HEARTS;
    public static final ForgeConfigSpec.BooleanValue SET_REGENERATION;

    static {
        // One builder serves the whole file. Every push below must be matched by a pop before
        // build, or the entries after it would sit inside the wrong section and their key paths
        // would change.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // A comment call just before push attaches to the section rather than to an entry. Each
        // string passed becomes its own comment line in the written file.
        b.comment(
                "The Peach of Immortality: each one eaten teaches one more of the Great Sage's powers, in turn (Immobilize, Rock Solid,",
                "A Pluck of Many, Ring of Fire, Thunder Pillar, the 72 Transformations).").push("peach");
        // Its full path is peach.powersNeedPeaches. define with a boolean default yields a
        // BooleanValue whose default is true.
        POWERS_NEED_PEACHES = b
                .comment("Turn this off to have all of the Great Sage's powers from the start, without eating any peach.")
                .define("powersNeedPeaches", true);
        // Closes peach. Without this pop, staff and every section after it would nest under peach
        // and every key path below would shift.
        b.pop();

        // Keys here are read as staff.<key>. Short keys such as damage and cooldownSeconds recur
        // in other sections without clashing, because the section is part of the path.
        b.comment("The Ruyi Jingu Bang. Cooldowns are in seconds.").push("staff");
        // The default 20.0 must stay equal to DEFAULT_STAFF_DAMAGE, which staffDamage returns
        // before the spec is loaded. Otherwise the game would use one value before loading and a
        // different one after.
        STAFF_DAMAGE = b
                .comment("Damage of a normal hit with the staff (a netherite sword does 8).")
                .defineInRange("damage", 20.0, 1.0, 1000.0);
        EXTEND_RANGE = b
                .comment("How far Ruyi Vault (tap right-click) carries you, in blocks (while riding the cloud,", "how far the staff shoots out instead).")
                .defineInRange("extendRange", 16.0, 2.0, 64.0);
        EXTEND_DAMAGE_MULTIPLIER = b
                .comment("Damage of Ruyi Vault's fiery smash, as a multiple of the staff's normal hit.")
                .defineInRange("extendDamageMultiplier", 1.2, 0.0, 100.0);
        // No comment call precedes this define, so the file shows only the key and its range.
        EXTEND_COOLDOWN = b.defineInRange("extendCooldown", 1.5, 0.0, 600.0);
        SPIN_DAMAGE = b
                .comment("Damage dealt to each nearby mob every few ticks while spinning (hold right-click).")
                .defineInRange("spinDamage", 10.0, 0.0, 1000.0);
        // Blocks from 1 to 16, default 3.
        SPIN_RADIUS = b.defineInRange("spinRadius", 3.0, 1.0, 16.0);
        SPIN_DEFLECTS_PROJECTILES = b
                .comment("Spinning the staff knocks arrows and fireballs back.")
                .define("spinDeflectsProjectiles", true);
        GIANT_STAFF_DAMAGE_MULTIPLIER = b
                .comment("Giant Staff Strike (spin for a second, then let go): damage where the giant staff lands,", "as a multiple of the staff's normal hit.")
                .defineInRange("giantStaffDamageMultiplier", 1.5, 0.0, 100.0);
        GIANT_STAFF_FIRE_DAMAGE = b
                .comment("Damage of the Giant Staff Strike's wave of golden fire.")
                .defineInRange("giantStaffFireDamage", 10.0, 0.0, 1000.0);
        // Seconds; the default 12 is 240 ticks through ticks.
        GIANT_STAFF_COOLDOWN = b.defineInRange("giantStaffCooldown", 12.0, 0.0, 600.0);
        b.pop();

        b.comment(
                "Thunder Pillar (press the Thunder Pillar key, U by default, while holding the staff): your staff shoots you",
                "high into the sky, you burst like a golden star and rain golden strikes on your foes, then crash down and",
                "spring up in a rising strike. The crash and the rising strike hit as hard as the staff (1.5 times and once).").push("thunderPillar");
        // The field is THUNDER_STRIKE_DAMAGE but the key is goldenStrikeDamage. The key is what
        // the file stores, so changing it leaves a value a user already set under the old key
        // unread.
        THUNDER_STRIKE_DAMAGE = b
                .comment("Damage of each streak of golden light you send down onto a foe from the sky.")
                .defineInRange("goldenStrikeDamage", 10.0, 0.0, 1000.0);
        THUNDER_STRIKES = b
                .comment("How many golden strikes you send down from the sky.")
                .defineInRange("goldenStrikes", 6, 0, 20);
        // The key is plain cooldown here, unlike the cooldownSeconds used by the ring, rock, clone
        // and immobilize sections.
        THUNDER_COOLDOWN = b.defineInRange("cooldown", 45.0, 0.0, 3600.0);
        b.pop();

        b.comment(
                "Ring of Fire (press the Ring of Fire key, I by default, while holding the staff): sweep a great circle of fire",
                "round about you. It burns whoever touches or crosses it; inside it your blows hit harder and set your foes alight.").push("ringOfFire");
        // Blocks from the centre, 2 to 24. A distance, read directly.
        RING_RADIUS = b
                .comment("How wide the ring is, in blocks from the middle.")
                .defineInRange("radius", 7.0, 2.0, 24.0);
        RING_DURATION = b
                .comment("How long it burns, in seconds.")
                .defineInRange("duration", 20.0, 1.0, 600.0);
        RING_DAMAGE = b
                .comment("Damage to whoever touches or crosses the ring (again every half second they stay on it).")
                .defineInRange("damage", 6.0, 0.0, 1000.0);
        // The range 1.0 to 10.0 is inclusive. At 1.0 blows inside the ring keep their normal
        // strength, so only the fire effect remains.
        RING_POWER = b
                .comment("Inside your own ring your blows hit this many times as hard (and set your foes alight).")
                .defineInRange("damageMultiplierInside", 1.5, 1.0, 10.0);
        // The 50-second default is 1000 ticks through ticks.
        RING_COOLDOWN = b
                .comment("Seconds until you can cast it again (50, as in Black Myth: Wukong).")
                .defineInRange("cooldownSeconds", 50.0, 0.0, 3600.0);
        b.pop();

        b.comment(
                "The 72 Transformations (press the Transform key, M by default): turn into any creature, from Minecraft or any mod.",
                "You take its size, health, speed and armor, fly/swim/climb/breathe water/shrug off fire as it does, strike as it does",
                "bare-handed, and use its power with the Creature Power key (K by default).").push("transformations");
        // The master switch for the section, defined with no description.
        MORPH_ENABLED = b.define("enabled", true);
        MORPH_NEEDS_STAFF = b
                .comment("Transforming needs the staff (Ruyi Jingu Bang) in hand.")
                .define("needsStaff", false);
        MORPH_HEALTH = b
                .comment("You take the creature's health (a chicken has 2 hearts, the Wither 150).")
                .define("creatureHealth", true);
        MORPH_ORIGINAL_SIZE = b
                .comment("You take the creature's own full size, however big it is (a cyclops, a tremorzilla, a titan...).",
                        "Turn this off to have creatures bigger than maxWidth/maxHeight made smaller to fit, keeping their shape.")
                .define("originalSize", true);
        MORPH_MAX_WIDTH = b
                .comment("With originalSize off: creatures bigger than this (in blocks) are made smaller to fit, keeping their shape.")
                .defineInRange("maxWidth", 3.0, 0.6, 16.0);
        // It has no comment of its own: the maxWidth comment just above covers both caps.
        MORPH_MAX_HEIGHT = b.defineInRange("maxHeight", 5.0, 1.0, 16.0);
        // The key spells out Seconds though the field does not. The default 40 becomes 800 ticks.
        MORPH_ERLANG_ULTIMATE_COOLDOWN = b
                .comment("Transformed into Erlang: how many seconds before each of his great moves (his ultimates: the Giant Spear",
                        "Strike, the Beams of the Third Eye, the Supreme Bladestorm, the Red Lightning Finisher) can be used again.")
                .defineInRange("erlangUltimateCooldownSeconds", 40.0, 1.0, 600.0);
        b.pop();

        b.comment(
                "Rock Solid (press the Rock Solid key, O by default, while holding the staff): you plant your staff across your",
                "body and turn to stone. Every blow bounces off you, and whoever strikes you is blasted back, hurt and dazed.").push("rockSolid");
        ROCK_DURATION = b
                .comment("How long you stay stone if nothing strikes you, in seconds (after a counter-blast the stone",
                        "crumbles away soon after).")
                .defineInRange("duration", 1.5, 0.5, 10.0);
        ROCK_DAMAGE = b
                .comment("Damage of the counter-blast to whoever strikes you.")
                .defineInRange("counterDamage", 20.0, 0.0, 1000.0);
        ROCK_DAZE = b
                .comment("How long whoever strikes you stays dazed, in seconds (bosses and players are only slowed).")
                .defineInRange("dazeSeconds", 3.0, 0.0, 30.0);
        // Blocks from 1 to 64, read directly.
        ROCK_REACH = b
                .comment("Whoever strikes you from up to this far away is blasted back, in blocks (arrows from farther",
                        "away just bounce off).")
                .defineInRange("counterReach", 8.0, 1.0, 64.0);
        ROCK_COOLDOWN = b
                .comment("Seconds until you can cast it again (15, as in Black Myth: Wukong).")
                .defineInRange("cooldownSeconds", 15.0, 0.0, 3600.0);
        b.pop();

        b.comment("The Somersault Cloud (sneak + right-click with the staff).").push("cloud");
        CLOUD_SPEED = b
                .comment("Flying speed in blocks per tick (1.0 = 20 blocks per second).")
                .defineInRange("speed", 1.0, 0.1, 5.0);
        // The field is CLOUD_COOLDOWN but the key is summonCooldown, and it has no description in
        // the file.
        CLOUD_COOLDOWN = b.defineInRange("summonCooldown", 2.0, 0.0, 600.0);
        b.pop();

        b.comment(
                "A Pluck of Many, the hair clones (press its key, R by default, while holding the staff): you pluck a few hairs and",
                "blow on them, and copies of you leap out of the gust.",
                "Clones fight whoever attacks you, whoever you attack, and mobs that come for you.").push("clones");
        // An IntValue from 1 to 8, stored as numberOfClones, so the count can't be set to zero.
        CLONE_COUNT = b
                .comment("How many clones appear.")
                .defineInRange("numberOfClones", 6, 1, 8);
        CLONE_DURATION = b
                .comment("How long clones last, in seconds.")
                .defineInRange("duration", 30.0, 5.0, 600.0);
        CLONE_COOLDOWN = b
                .comment("Seconds from summoning until you can summon again (120, as in Black Myth: Wukong).")
                .defineInRange("cooldownSeconds", 120.0, 0.0, 3600.0);
        // Health points from 1 to 1024, with no description in the file.
        CLONE_HEALTH = b.defineInRange("health", 20.0, 1.0, 1024.0);
        CLONE_DAMAGE = b
                .comment("Damage of each clone's staff hit.")
                .defineInRange("damage", 6.0, 0.0, 1000.0);
        CLONES_FIGHT_PLAYERS = b
                .comment("Clones fight players who attack you or whom you attack.",
                        "They never fight a player you couldn't hurt yourself (PvP off, same team).")
                .define("fightPlayers", true);
        b.pop();

        b.comment(
                "Immobilize (press the Immobilize key, Y by default, while holding the staff and looking at an enemy).",
                "Binds it in place: it can't move, attack or use anything until the spell wears off.").push("immobilize");
        // Seconds from 1 to 60, which is 20 to 1200 ticks; the default 5 is 100 ticks.
        IMMOBILIZE_DURATION = b
                .comment("How long the enemy stays bound, in seconds.")
                .defineInRange("duration", 5.0, 1.0, 60.0);
        IMMOBILIZE_COOLDOWN = b
                .comment("Seconds from casting until you can cast again (50, as in Black Myth: Wukong).")
                .defineInRange("cooldownSeconds", 50.0, 0.0, 600.0);
        IMMOBILIZE_RANGE = b
                .comment("How far away an enemy can be, in blocks.")
                .defineInRange("range", 24.0, 4.0, 64.0);
        IMMOBILIZE_PLAYERS = b
                .comment("Immobilize works on players too.",
                        "Never on a player you couldn't hurt yourself (PvP off, same team).")
                .define("bindPlayers", true);
        b.pop();

        b.comment("Erlang, the Sacred Divinity: the boss, summoned with the Jade Emperor's Decree.").push("erlang");
        // Health from 20 to 10000, a plain number read directly, not converted with ticks.
        ERLANG_HEALTH = b
                .comment("His health: 1050, as the Nightwarden's on hard mode (Travel Optics). Takes effect for Erlangs",
                        "summoned after a change.")
                .defineInRange("maxHealth", 1050.0, 20.0, 10000.0);
        ERLANG_DAMAGE = b
                .comment("Damage of his spear's blows: 27, as the Nightwarden's on hard mode (some blows, kicks and slams",
                        "do a little more or less than this).")
                .defineInRange("attackDamage", 27.0, 1.0, 1000.0);
        ERLANG_BEAM_DAMAGE = b
                .comment("Damage of his Heavenly Eye Beam (from his Third Eye; the beams he fires from on high do a",
                        "little less).")
                .defineInRange("beamDamage", 18.0, 0.0, 1000.0);
        ERLANG_SUMMONS_XIAOTIAN = b
                .comment("He comes with his celestial hound, Xiaotian, who joins his attacks.")
                .define("summonsXiaotian", true);
        ERLANG_PIERCES_INDESTRUCTIBLE = b
                .comment("Erlang captured the Great Sage once: his and Xiaotian's blows hurt even the",
                        "Indestructible Body of the full Great Sage armor. False: they can't hurt it either.")
                .define("piercesIndestructibleBody", true);
        ERLANG_MAX_IMMOBILIZE = b
                .comment("Immobilize binds him for at most this many seconds before he breaks free.")
                .defineInRange("maxImmobilizeSeconds", 2.0, 0.0, 60.0);
        ERLANG_SHOCKWAVE_DAMAGE = b
                .comment("Damage of the shockwave rings from his dives, slams and roars (jump over them!).")
                .defineInRange("shockwaveDamage", 12.0, 0.0, 1000.0);
        // Stored as leonineFormAtQuarterHealth with a default of false, so this form stays off
        // unless the file turns it on.
        ERLANG_LEONINE_FORM = b
                .comment("At 25% health he transforms into the Giant Leonine Form: a huge, stronger lion-headed giant.",
                        "Off by default: in the Sacred Divinity fight he stays as he is to the end.")
                .define("leonineFormAtQuarterHealth", false);
        ERLANG_GREAT_MOVES = b
                .comment("His great moves, first shown at 75%, 50%, 27% and 15% health and now and then after: the",
                        "Giant Spear Strike, the beams of his Third Eye from on high, the Supreme Bladestorm and the Red Lightning Finisher.")
                .define("greatMoves", true);
        // Bounded from 0.5 to 3.0, so the setting can at most halve or triple the pace.
        ERLANG_MOVE_SPEED = b
                .comment("How fast his moves play out (1 = their old pace). A little faster again once his power bursts out at 75%;",
                        "the big parts of his great moves speed up only half as much, so their warnings still give time to get away.")
                .defineInRange("moveSpeed", 1.4, 0.5, 3.0);
        ERLANG_GIANT_SPEAR_DAMAGE = b
                .comment("Damage of his giant spear where it strikes in his Giant Spear Strike (the lightning bursting",
                        "from it as it shatters does three quarters of this, the cracks of lightning across the ground less).")
                .defineInRange("giantSpearDamage", 24.0, 0.0, 1000.0);
        // The default of 3 is per sword of light, so total damage depends on how many swords land.
        ERLANG_BLADE_DAMAGE = b
                .comment("Damage of each sword of light in his Supreme Bladestorm.")
                .defineInRange("bladeDamage", 3.0, 0.0, 1000.0);
        ERLANG_RED_LIGHTNING_DAMAGE = b
                .comment("Damage of the Red Lightning Finisher's great red explosion (the beams and lines of light",
                        "after it do less).")
                .defineInRange("redLightningDamage", 16.0, 0.0, 1000.0);
        b.pop();

        // The two shared boss entries are defined first. Then each per-boss define(b) adds its
        // entries while this section is still open, and the single pop after the last call closes
        // it. Any new boss call must go before that pop.
        b.comment("The bosses of Black Myth: Wukong's chapters, each holding one of the six relics.").push("bosses");
        BOSS_MAX_IMMOBILIZE = b
                .comment("Immobilize binds a chapter boss for at most this many seconds before it breaks free.")
                .defineInRange("maxImmobilizeSeconds", 2.0, 0.0, 60.0);
        BOSSES_PIERCE_INDESTRUCTIBLE = b
                .comment("Their blows get through the Indestructible Body of the full Great Sage armor (as Erlang's do).")
                .define("pierceIndestructibleBody", true);
        // Each boss defines its own settings inside this section.
        BlackBearConfig.define(b);
        // Each of these calls receives the same builder, so each must leave it at the depth it
        // found it. A push left open inside one would hold every later boss, and the spear and
        // armor sections.
        YellowbrowConfig.define(b);
        BrokenShellConfig.define(b);
        StoneMonkeyConfig.define(b);
        HundredEyedConfig.define(b);
        YellowWindConfig.define(b);
        RedBoyConfig.define(b);
        LingxuziConfig.define(b);
        BlackWindConfig.define(b);
        JinchiConfig.define(b);
        RedLoongConfig.define(b);
        WhitecladConfig.define(b);
        BullguardConfig.define(b);
        BawLiGuhhLangConfig.define(b);
        WanderingWightConfig.define(b);
        GuangzhiConfig.define(b);
        GuangmouConfig.define(b);
        StoneVanguardConfig.define(b);
        BlackLoongConfig.define(b);
        LangLiGuhhBawConfig.define(b);
        EarthWolfConfig.define(b);
        TigerVanguardConfig.define(b);
        TigersAcolyteConfig.define(b);
        MadTigerConfig.define(b);
        GoreEyeDaoistConfig.define(b);
        YellowRobedSquireConfig.define(b);
        ShigandangConfig.define(b);
        MotherOfStonesConfig.define(b);
        FubanConfig.define(b);
        ManInStoneConfig.define(b);
        SecondPrinceConfig.define(b);
        KingOfFlowingSandsConfig.define(b);
        FirstPrinceConfig.define(b);
        KangJinStarConfig.define(b);
        MacaqueChiefConfig.define(b);
        ApramanaBatConfig.define(b);
        GreenCappedConfig.define(b);
        YinTigerConfig.define(b);
        LangLiGuhhLangConfig.define(b);
        OldGinsengConfig.define(b);
        NonPureConfig.define(b);
        NonVoidConfig.define(b);
        MonkFromTheSeaConfig.define(b);
        WiseVoiceConfig.define(b);
        LotusVisionConfig.define(b);
        KangJinLoongConfig.define(b);
        CyanLoongConfig.define(b);
        ChenLoongConfig.define(b);
        VoidIllusionConfig.define(b);
        KalpaWaveConfig.define(b);
        NonWhiteConfig.define(b);
        NonAbleConfig.define(b);
        SecondSisterConfig.define(b);
        VioletSpiderConfig.define(b);
        YellowLoongConfig.define(b);
        VenomDaoistConfig.define(b);
        DaoistMiConfig.define(b);
        ScorpionlordConfig.define(b);
        DuskveilConfig.define(b);
        ElderAmourwormConfig.define(b);
        CentipedeGuaiConfig.define(b);
        ZhuBajieConfig.define(b);
        CommanderBeetleConfig.define(b);
        FungiwomanConfig.define(b);
        BuddhasRightHandConfig.define(b);
        BawLiGuhhBawConfig.define(b);
        BishuiBeastConfig.define(b);
        BawLangLangConfig.define(b);
        TopTakesBottomConfig.define(b);
        FiveElementCartConfig.define(b);
        FlamingKeeperConfig.define(b);
        CloudyMistConfig.define(b);
        QuickAsFireConfig.define(b);
        FatherOfStonesConfig.define(b);
        MotherOfFlamlingsConfig.define(b);
        PaleAxeStalwartConfig.define(b);
        LingzhiGuaiConfig.define(b);
        FlintChiefConfig.define(b);
        FlintVanguardConfig.define(b);
        SupremeInspectorConfig.define(b);
        JiaoLoongConfig.define(b);
        PoisonChiefConfig.define(b);
        WaterWoodBeastConfig.define(b);
        SonOfStonesConfig.define(b);
        LangBawBawConfig.define(b);
        GiantShigandangConfig.define(b);
        GoldArmoredRhinoConfig.define(b);
        CloudtreadingDeerConfig.define(b);
        EmeraldMantisConfig.define(b);
        HeavenlyKingsConfig.define(b);
        FengTailConfig.define(b);
        // Closes bosses, returning the builder to the top level so spear is a sibling section, not
        // a child.
        b.pop();

        b.comment("The Tri-Point Double-Edged Spear, Erlang's weapon, which he drops when defeated.").push("spear");
        // The default 22.0 must stay equal to DEFAULT_SPEAR_DAMAGE, which spearDamage returns
        // before the spec is loaded.
        SPEAR_DAMAGE = b
                .comment("Damage of a normal hit (a netherite sword does 8).")
                .defineInRange("damage", 22.0, 1.0, 1000.0);
        // Seconds; the default 3 becomes 60 ticks, and 0 is allowed.
        SPEAR_LUNGE_COOLDOWN = b
                .comment("Seconds between Piercing Lunges (right-click).")
                .defineInRange("lungeCooldown", 3.0, 0.0, 600.0);
        SPEAR_SWORD_DAMAGE = b
                .comment("Shooting Swords (sneak + right-click): damage of each of its many swords.")
                .defineInRange("swordDamage", 2.0, 0.0, 1000.0);
        // Seconds; the default 12 becomes 240 ticks.
        SPEAR_SWORDS_COOLDOWN = b
                .comment("Seconds between Shooting Swords.")
                .defineInRange("swordsCooldown", 12.0, 0.0, 600.0);
        b.pop();

        b.comment("Full Great Sage armor set bonuses.").push("armor");
        SET_STRENGTH = b.define("strength", true);
        SET_SPEED = b.define("speed", true);
        // comment chained straight onto define on one line works the same as the multi-line form
        // above. The comment attaches to the very next entry.
        SET_JUMP = b.comment("Monkey King's leap: Jump Boost II.").define("jumpBoost", true);
        SET_FIRE_IMMUNITY = b.comment("Forged in Laozi's furnace: immune to fire and lava.").define("fireImmunity", true);
        SET_NO_FALL_DAMAGE = b.define("noFallDamage", true);
        SET_GOLDEN_EYES = b.comment("Fiery Golden Eyes: night vision, and nearby hostile mobs glow.").define("fieryGoldenEyes", true);
        GOLDEN_EYES_RANGE = b.defineInRange("fieryGoldenEyesRange", 24, 4, 64);
        // The two strings passed to comment become two comment lines above indestructibleBody in
        // the file.
        SET_INDESTRUCTIBLE = b.comment("Indestructible Body: with the full set on, hits still land on a player but never take any health,",
                "except falling into the void and /kill (just like in creative mode).").define("indestructibleBody", true);
        // An IntValue from 0 to 50, where 0 disables the bonus hearts.
        SET_EXTRA_HEARTS = b.comment("Golden Body: extra hearts with the full set on (0 = none).").defineInRange("goldenBodyHearts", 10, 0, 50);
        SET_REGENERATION = b.comment("Golden Body: Regeneration with the full set on.").define("regeneration", true);
        b.pop();

        // Called after the armor pop, so these three start at the top level of the file rather
        // than inside any section. Any section they push is their own, and each must pop it again
        // before build.
        GourdConfig.define(b);
        SpellConfig.define(b);
        WeaponConfig.define(b);
        // Must come last. Every static final handle above has to be assigned before the static
        // block ends or the class won't compile, and an entry defined after build would not be
        // part of SPEC.
        SPEC = b.build();
    }

    /**
     * Reads the handle's current value, so like any get() it needs SPEC loaded first. It
     * multiplies seconds by 20 ticks per second and rounds to nearest. For example, 1.5 gives 30,
     * 0.025 gives 0.5 which Math.round lifts to 1, and 0 gives 0. The long from Math.round is cast
     * to int, which is lossless for the seconds ranges here: the largest, 3600, is 72000. It
     * accepts any DoubleValue, so only seconds-valued handles give meaningful ticks.
     */
    public static int ticks(ForgeConfigSpec.DoubleValue seconds) {
        return (int) Math.round(seconds.get() * 20.0);
    }

    // Fallbacks used before the config file has been loaded.
    private static final double DEFAULT_STAFF_DAMAGE = 20.0;

    /**
     * Returns the configured staff damage, or 20.0 while SPEC is not loaded, because Forge refuses
     * get() on an unloaded spec. Code that may run before loading should call this rather than
     * STAFF_DAMAGE.get().
     */
    public static double staffDamage() {
        return SPEC.isLoaded() ? STAFF_DAMAGE.get() : DEFAULT_STAFF_DAMAGE;
    }

    /**
     * Mirrors the 22.0 default of the spear damage entry; the two must change together.
     */
    private static final double DEFAULT_SPEAR_DAMAGE = 22.0;

    /**
     * Same pattern as staffDamage: the file's spear damage once SPEC is loaded, otherwise the 22.0
     * fallback, so early callers never trip Forge's unloaded-spec check.
     */
    public static double spearDamage() {
        return SPEC.isLoaded() ? SPEAR_DAMAGE.get() : DEFAULT_SPEAR_DAMAGE;
    }

    /**
     * Private and empty: the class only holds static handles and helpers, so it is never
     * instantiated.
     */
    private WukongConfig() {
    }
}
