package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorWear;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.gourd.Gourd;
import com.elneren.wukong.gourd.GourdStats;
import com.elneren.wukong.gourd.Sips;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellCategory;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.weapon.StaffState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.RegistryObject;

/**
 * A7 - standalone pieces: the ginseng cape raises max stamina on sips, the see-no-evil mask widens
 * the deflect reach, the vajra armguard caps mysticism cooldowns, the turtle skull adds Looting,
 * the locust mask strengthens jump attacks and the venomous armguard poisons on crits.
 */
public final class GroupA7 {

    public static final String GINSENG_CAPE = "ginseng_cape";
    public static final String GINSENG_CAPE_CHILL = "ginseng_cape.chill";
    public static final String SEE_NO_EVIL = "see_no_evil";
    public static final String VAJRA_ARMGUARD = "vajra_armguard";
    public static final String TURTLE_SKULL = "skull_of_turtle_treasure";
    public static final String LOCUST_MASK = "locust_antennae_mask";
    public static final String VENOMOUS_ARMGUARD = "venomous_armguard";
    public static final String VENOMOUS_CRIT = "venomous_armguard.crit";

    /** Extra max stamina per sip while wearing the cape. */
    public static final int CAPE_STAMINA = 40;
    /**
     * This is the duration passed with CAPE_STAMINA to GourdStats.maxStamina on each sip.
     */
    public static final int CAPE_SECONDS = 15;

    /** Bonus deflect reach for the see-no-evil mask. */
    public static final double DEFLECT_REACH = 1.5;

    /** Fraction shaved off mysticism cooldowns while the vajra armguard is worn. */
    public static final double VAJRA_CUT = 0.1;

    /** Looting levels the turtle skull adds to the wearer's own kills. */
    public static final int SKULL_LOOTING = 1;

    /** Jump attacks with the locust mask land this much harder. */
    public static final double LOCUST_JUMP = 1.15;

    /** Multiplier for a leaping swing with the locust mask on. */
    public static final float LOCUST_JUMP_HEAVY = 1.2F;

    /** Extra crit chance from the venomous armguard. */
    public static final double VENOM_CRIT = 0.03;

    /** Poison ticks a crit with the venomous armguard inflicts. */
    public static final int VENOM_TICKS = 120;

    /**
     * The cape carries both a chill resistance and the flag that sipLanded checks.
     */
    public static final RegistryObject<Item> GINSENG_CAPE_ITEM = ArmorRegistry.add(ArmorPiece
            .of("ginseng_cape", GameSlot.BODY, GameRarity.EPIC, 48).group("A7").chinese("山珍蓑衣")
            .sound(ArmorPiece.Sound.CLOTH)
            .effect(
                    ArmorEffects.resist(GINSENG_CAPE_CHILL, Element.CHILL, 8.0),
                    ArmorEffects.flag(GINSENG_CAPE)));

    public static final RegistryObject<Item> SEE_NO_EVIL_ITEM = ArmorRegistry.add(ArmorPiece
            .of("see_no_evil", GameSlot.HEAD, GameRarity.EPIC, 25).group("A7").chinese("闭眼禅")
            .sound(ArmorPiece.Sound.CLOTH).effect(ArmorEffects.flag(SEE_NO_EVIL)));

    public static final RegistryObject<Item> VAJRA_ARMGUARD_ITEM = ArmorRegistry.add(ArmorPiece
            .of("vajra_armguard", GameSlot.ARMS, GameRarity.EPIC, 20).group("A7").chinese("金刚护臂")
            .sound(ArmorPiece.Sound.LEATHER)
            .effect(mysticismCooldowns(VAJRA_ARMGUARD)));

    public static final RegistryObject<Item> TURTLE_SKULL_ITEM = ArmorRegistry.add(ArmorPiece
            .of("skull_of_turtle_treasure", GameSlot.HEAD, GameRarity.EPIC, 30).group("A7")
            .chinese("鳖宝头骨").sound(ArmorPiece.Sound.IRON).effect(ArmorEffects.flag(TURTLE_SKULL)));

    public static final RegistryObject<Item> LOCUST_MASK_ITEM = ArmorRegistry.add(ArmorPiece
            .of("locust_antennae_mask", GameSlot.HEAD, GameRarity.EPIC, 24).group("A7").chinese("长须头面")
            .sound(ArmorPiece.Sound.IRON).effect(jumpAttacks(LOCUST_MASK)));

    public static final RegistryObject<Item> VENOMOUS_ARMGUARD_ITEM = ArmorRegistry.add(ArmorPiece
            .of("venomous_armguard", GameSlot.ARMS, GameRarity.LEGENDARY, 30).group("A7")
            .chinese("下毒手").sound(ArmorPiece.Sound.CHAIN)
            .effect(
                    ArmorEffects.critChance(VENOMOUS_CRIT, VENOM_CRIT),
                    ArmorEffects.inflictOnCrit(VENOMOUS_ARMGUARD, MobEffects.f_19614_, VENOM_TICKS, 0)));

    /**
     * Both calls register listeners, so this should run once, or each sip and Looting event is
     * handled twice.
     */
    public static void define() {
        Sips.listen(GroupA7::sipLanded);
        MinecraftForge.EVENT_BUS.addListener(GroupA7::onLooting);
    }

    // --- GINSENG CAPE: sips raise max stamina for a while ---

    private static void sipLanded(ServerPlayer player, Gourd gourd) {
        // The cape carries a flag effect under GINSENG_CAPE, and this check looks it up by that
        // id.
        if (ArmorWear.has(player, GINSENG_CAPE)) {
            GourdStats.maxStamina(player, CAPE_STAMINA, CAPE_SECONDS);
        }
    }

    // --- SEE NO EVIL: a wider deflect reach ---

    /** Extra deflect reach, 0 without the mask. */
    public static double deflectReach(Player player) {
        return ArmorWear.has(player, SEE_NO_EVIL) ? DEFLECT_REACH : 0;
    }

    // --- VAJRA: capped mysticism cooldowns ---

    static ArmorEffect mysticismCooldowns(String id) {
        return new ArmorEffects.Basic(id) {
            @Override
            public void tick(LivingEntity wearer, ArmorEffect.State state) {
                // The cap applies on any side. A sync goes out only when something was cut, and
                // only from a ServerPlayer with f_8906_ set, so idle ticks send nothing.
                if (wearer instanceof Player player && capMysticism(player)
                        && player instanceof ServerPlayer sp
                        && sp.f_8906_ != null) {
                    SpellSync.send(sp);
                }
            }
        };
    }

    /** Caps every mysticism cooldown at 90% of its full length from now; true if any was cut. */
    public static boolean capMysticism(Player player) {
        long now = player.m_9236_().m_46467_();
        boolean any = false;
        for (GameSpells spell : GameSpells.values()) {
            if (spell.category() != SpellCategory.MYSTICISM) continue;
            // Example: a 600 tick cooldown gives a cap of now + 540. This runs every tick while
            // worn, so a fresh cooldown is clipped once on its first tick. After that, readyAt
            // stays below the moving cap.
            long cap = now + Math.round(spell.cooldownTicks() * (1 - VAJRA_CUT));
            // This only lowers a cooldown, never extends one. A cooldown already under the cap is
            // untouched.
            if (SpellData.readyAt(player, spell) > cap) {
                SpellData.setReadyAt(player, spell, cap);
                any = true;
            }
        }
        return any;
    }

    // --- TURTLE SKULL: extra Looting on the wearer's kills ---

    private static void onLooting(LootingLevelEvent event) {
        // Only kills credited to a living entity on the server side gain Looting. A null damage
        // source leaves the level unchanged.
        if (event.getDamageSource() != null
                && event.getDamageSource().m_7639_() instanceof LivingEntity killer
                && !killer.m_9236_().f_46443_ && ArmorWear.has(killer, TURTLE_SKULL)) {
            event.setLootingLevel(event.getLootingLevel() + SKULL_LOOTING);
        }
    }

    // --- LOCUST MASK: harder jump attacks ---

    static ArmorEffect jumpAttacks(String id) {
        return new ArmorEffects.Basic(id) {
            @Override
            public void criticalHit(Player wearer,
                    CriticalHitEvent event,
                    ArmorEffect.State state) {
                boolean jump = event.isVanillaCritical()
                        && event.getResult() != Event.Result.DENY;
                // Any crit through this hook overwrites the mark. A crit that is not a jump resets
                // both fields to -1, so an older mark cannot be reused.
                state.until = jump ? wearer.m_9236_().m_46467_() : -1;
                state.value = jump ? event.getTarget().m_19879_() : -1;
            }

            @Override
            public void dealtDamage(LivingEntity wearer, LivingEntity target,
                    LivingHurtEvent event, ArmorEffect.State state) {
                // The bonus needs the damage on the same game tick as the crit and against the
                // same entity id. Example: 10 damage becomes 11.5.
                if (wearer instanceof Player && state.until == wearer.m_9236_().m_46467_()
                        && target.m_19879_() == (int) state.value) {
                    event.setAmount((float) (event.getAmount() * LOCUST_JUMP));
                    // Resetting until stops a second hit in the same tick from also being boosted.
                    state.until = -1;
                }
            }
        };
    }

    /** Multiplier for a leaping swing with the mask on, 1 otherwise. */
    public static float jumpHeavy(Player player) {
        // A pending safe drop counts as airborne as well as a real fall.
        return !player.m_20096_()
                && (player.f_19789_ > 0 || StaffState.of(player).safeDrop())
                && ArmorWear.has(player, LOCUST_MASK) ? LOCUST_JUMP_HEAVY : 1;
    }

    private GroupA7() {}
}
