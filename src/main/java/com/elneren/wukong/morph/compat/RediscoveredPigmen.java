/*
 * Implements the powers and per-tick passives of pigman morph forms, using Rediscovered's
 * entities, tags, effects and sounds. Power methods return a rest in ticks, or 0 after showing a
 * hint when nothing happened. Curing and zombification keep their state in the player's persistent
 * NBT. zombify stores the pigman kind under CONVERSION_TYPE, cure copies it into CURE_TYPE and
 * starts CURE_LEFT, and cureTick, run each tick, counts CURE_LEFT down until the player becomes
 * the cured kind. pigmanTick counts ZOMBIFY_TIME while conversion conditions hold, and aura needs
 * that count to be running; forget drops all four keys.
 */
package com.elneren.wukong.morph.compat;

import com.legacy.rediscovered.client.RediscoveredSounds;
import com.legacy.rediscovered.data.RediscoveredTags;
import com.legacy.rediscovered.entity.pigman.GuardPigmanEntity;
import com.legacy.rediscovered.entity.util.IPigman;
import com.legacy.rediscovered.registry.RediscoveredAttributes;
import com.legacy.rediscovered.registry.RediscoveredEffects;
import com.legacy.rediscovered.registry.RediscoveredEntityTypes;
import com.elneren.wukong.morph.MorphTools;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;

/** Powers and passives for the pigman forms of Minecraft Rediscovered: rallies, guard
 *  alerts, zombie pigman curing, zombification and the golden aura. */
@SuppressWarnings({ "null", "unchecked" })
final class RediscoveredPigmen {
    static final String HORDE = "rd_horde";
    static final String CURE = "rd_cure";
    static final String CALL_GUARDS = "rd_call_guards";
    static final String ALERT_GUARDS = "rd_alert_guards";
    // Power id lists for each form group: the zombie pigman gets the horde and the cure, guards
    // get the call, and PIGMAN_POWERS pairs the alert with the aura.
    static final List<String> ZOMBIE_PIGMAN_POWERS = List.of(HORDE, CURE);
    static final List<String> GUARD_POWERS = List.of(CALL_GUARDS);

    static final String AURA = "rd_golden_aura";
    static final List<String> PIGMAN_POWERS = List.of(ALERT_GUARDS, AURA);

    // Rest in ticks that horde and callGuards return after a successful rally.
    static final int CALL_REST = 100;
    // Half-height of the rally box; ALERT_ZOMBIE_RANGE limits the zombie pick and
    // ALERT_GUARD_RANGE limits the guard search.
    static final double ALERT_VERTICAL = 10.0;
    static final double ALERT_ZOMBIE_RANGE = 8.0;
    static final double ALERT_GUARD_RANGE = 20.0;
    static final int ALERT_REST = 20;

    // The cure lasts CURE_MIN plus a random value below CURE_SPREAD, so 3600 to 5999 ticks.
    static final int CURE_MIN = 3600;
    static final int CURE_SPREAD = 2400;
    static final int CURE_NAUSEA = 200;
    // CURING is both the per-tick cure step and the look id shown while curing; cureTick also
    // writes it to CURE_LEFT so that a failed conversion retries on the next tick.
    static final int CURING = 1;
    static final String CURE_LEFT = "wukong.rdCureLeft";
    static final String CURE_TYPE = "wukong.rdCureType";

    // pigmanTick converts once ZOMBIFY_TIME exceeds this, which is on the 301st qualifying tick in
    // a row.
    static final int CONVERSION_TIME = 300;
    static final int ZOMBIFYING = 1;
    static final String ZOMBIFY_TIME = "wukong.rdZombifyTime";
    static final String CONVERSION_TYPE = "wukong.rdConversionType";
    static final float ZOMBIFY_VOLUME = 2.0F;
    // A guard form has a one-in-900 chance per tick to heal; AURA_DRINK is the drink length in
    // ticks.
    static final int GUARD_HEAL_CHANCE = 900;
    static final int AURA_DRINK = 32;

    private RediscoveredPigmen() {}

    // ------- kind powers -------

    static int horde(ServerPlayer player, LivingEntity pigman) {
        // The foe from MorphTools comes first; otherwise whatever the player aims at within 32
        // blocks is used.
        LivingEntity foe = MorphTools.foe(player);
        if (foe == null) foe = MorphTools.target(player, 32.0);
        if (foe == null) return 0;
        // The range is an attribute value of the form, and only zombified piglins inside that box
        // are rallied.
        if (!rally(player, ZombifiedPiglin.class, pigman.m_21133_(Attributes.f_22277_),
                foe)) {
            MorphTools.hint(player, "rd_no_horde");
            return 0;
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                RediscoveredSounds.ENTITY_ZOMBIE_PIGMAN_ANGRY, SoundSource.PLAYERS,
                2.0F, 1.8F);
        return CALL_REST;
    }

    /** Sets idle mobs of the same class as the current form on the foe. */
    static int callGuards(ServerPlayer player, LivingEntity pigman) {
        LivingEntity foe = MorphTools.foe(player);
        if (foe == null) foe = MorphTools.target(player, 32.0);
        if (foe == null) return 0;
        // Uses the body's runtime class, so only mobs of that class or its subclasses answer the
        // call.
        if (!rally(player, ((Object) pigman).getClass().asSubclass(Mob.class),
                pigman.m_21133_(Attributes.f_22277_), foe)) {
            MorphTools.hint(player, "rd_no_guards");
            return 0;
        }
        return CALL_REST;
    }

    private static <T extends Mob> boolean rally(ServerPlayer player, Class<T> kind,
            double range, LivingEntity foe) {
        // The box is centered on the player and reaches range blocks each way horizontally and
        // ALERT_VERTICAL blocks up and down; for example, range 16 gives a box of 32 by 20 by 32.
        AABB area = AABB.m_82333_(player.m_20182_()).m_82377_(range, ALERT_VERTICAL, range);
        // The predicate skips the foe itself, skips mobs for which m_5448_ is non-null, and
        // applies its other checks; each remaining ally is given the foe, and the result says
        // whether any were found.
        List<T> allies = player.m_9236_().m_6443_(kind, area,
                ally -> ally != foe && ally.m_6084_() && !ally.m_5833_()
                        && ally.m_5448_() == null && !ally.m_7307_(foe));
        for (T ally : allies) ally.m_6710_(foe);
        return !allies.isEmpty();
    }

    /** Points the nearest pigman village guard at the zombie in sight. */
    static int alertGuards(ServerPlayer player) {
        LivingEntity zombie = MorphTools.target(player, ALERT_ZOMBIE_RANGE);
        if (zombie == null) return 0;
        // ZombifiedPiglin is a subclass of Zombie, so it has to be excluded explicitly.
        if (!(zombie instanceof Zombie) || zombie instanceof ZombifiedPiglin) {
            MorphTools.hint(player, "rd_not_zombie");
            return 0;
        }
        // Guards are matched by the pigman village guard tag within ALERT_GUARD_RANGE, and the one
        // nearest the player in the inflated box is picked.
        TargetingConditions guards = TargetingConditions.m_148353_().m_148355_()
                .m_26883_(ALERT_GUARD_RANGE).m_26893_()
                .m_26888_(t -> t.m_6095_().m_204039_(
                        RediscoveredTags.Entities.PIGMAN_VILLAGE_GUARDS));
        Mob guard = player.m_9236_().m_45963_(Mob.class, guards, player,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_20191_().m_82400_(ALERT_GUARD_RANGE));
        if (guard == null) {
            MorphTools.hint(player, "rd_no_village_guards");
            return 0;
        }
        guard.m_6710_(zombie);
        return ALERT_REST;
    }

    // ------- curing -------

    /** Needs weakness and a carrot in hand; starts the cure timer. */
    static int cure(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A cure already running blocks a second one.
        if (data.m_128451_(CURE_LEFT) > 0) {
            MorphTools.hint(player, "rd_curing");
            return 0;
        }
        // The main hand is checked before the off hand, so when both hands hold the item it is
        // taken from the main hand.
        InteractionHand hand = player.m_21205_().m_150930_(Items.f_42677_)
                ? InteractionHand.MAIN_HAND
                : player.m_21206_().m_150930_(Items.f_42677_)
                ? InteractionHand.OFF_HAND : null;
        if (hand == null) {
            MorphTools.hint(player, "rd_cure_carrot");
            return 0;
        }
        if (!player.m_21023_(MobEffects.f_19613_)) {
            MorphTools.hint(player, "rd_cure_weakness");
            return 0;
        }
        ServerLevel level = player.m_284548_();
        int time = CURE_MIN + level.m_213780_().m_188503_(CURE_SPREAD);
        // The item is used up unless the player's abilities flag f_35937_ is set.
        if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
        player.m_21195_(MobEffects.f_19613_);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, time,
                Math.min(level.m_46791_().m_19028_() - 1, 0)));
        // CURE_TYPE copies the kind that zombify saved; a missing CONVERSION_TYPE reads as 0.
        data.m_128405_(CURE_LEFT, time);
        data.m_128344_(CURE_TYPE, data.m_128445_(CONVERSION_TYPE));
        MorphTools.setLook(player, CURING);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                RediscoveredSounds.ENTITY_ZOMBIE_PIGMAN_CURE, SoundSource.PLAYERS,
                1.0F + level.m_213780_().m_188501_(), level.m_213780_().m_188501_() * 0.7F + 0.3F);
        return time;
    }

    /** Counts the cure down; an unassigned kind is picked from the held item. When done,
     *  the player becomes the cured kind, or retries next tick if that fails. */
    static void cureTick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int left = data.m_128451_(CURE_LEFT);
        // Nothing to do when no cure is running; a missing key reads as 0.
        if (left <= 0) return;
        ServerLevel level = player.m_284548_();
        IPigman.Type type = IPigman.Type.get(data.m_128445_(CURE_TYPE));
        // While the kind is unassigned, the first kind that accepts the main-hand item is stored
        // and announced with its select sound; if none accepts it, the kind stays unassigned and
        // is checked again next tick.
        if (type == IPigman.Type.UNASSIGNED) {
            ItemStack held = player.m_21205_();
            for (IPigman.Type kind : IPigman.Type.values()) {
                if (!kind.isValidHandEquip(held)) continue;
                data.m_128344_(CURE_TYPE, (byte) kind.ordinal());
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        kind.getZombieTypeSelectSound(), SoundSource.PLAYERS, 2.0F, 1.0F);
                type = kind;
                break;
            }
        }
        // Puts the curing look back on if something else replaced it.
        if (MorphTools.look(player) != CURING) MorphTools.setLook(player, CURING);
        // Usually subtracts 1, but a block scan can take more; for example, 3 left minus a step of
        // 4 ends the cure.
        left -= kitchenWork(player);
        if (left > 0) {
            data.m_128405_(CURE_LEFT, left);
            return;
        }
        // The keys are cleared before the change and restored if it fails.
        data.m_128473_(CURE_LEFT);
        data.m_128473_(CURE_TYPE);
        EntityType<?> result = type.getTypeResult();
        if (MorphTools.become(player, result)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, CURE_NAUSEA, 0));
            level.m_5594_(null, player.m_20183_(),
                    RediscoveredSounds.ENTITY_ZOMBIE_PIGMAN_FINISH_CURE,
                    SoundSource.PLAYERS, 1.5F, 1.0F);
        } else {
            // Storing 1 in CURE_LEFT makes the next tick subtract at least 1 and try again with
            // the same kind.
            data.m_128405_(CURE_LEFT, CURING);
            data.m_128344_(CURE_TYPE, (byte) type.ordinal());
        }
    }

    /** Cure progress for one tick; now and then nearby curing blocks and beds add extra. */
    private static int kitchenWork(ServerPlayer player) {
        int progress = CURING;
        // The block scan runs on about 1% of ticks.
        if (player.m_217043_().m_188501_()
                < 1.0F / 100) {
            // Scans an 8 by 8 by 8 cube from x0-4 to x0+3 on each axis and stops after 14 matches;
            // each match adds 1 with a 30% chance, so one tick yields at most 15.
            int found = 0;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int x0 = (int) player.m_20185_();
            int y0 = (int) player.m_20186_();
            int z0 = (int) player.m_20189_();
            for (int x = x0 - 4; x < x0 + 4 && found < 14; x++) {
                for (int y = y0 - 4; y < y0 + 4 && found < 14; y++) {
                    for (int z = z0 - 4; z < z0 + 4 && found < 14; z++) {
                        Block block = player.m_9236_().m_8055_(pos.m_122178_(x, y, z))
                                .m_60734_();
                        // Matches one specific block or any bed.
                        if (block == Blocks.f_50183_ || block instanceof BedBlock) {
                            if (player.m_217043_().m_188501_() < 0.3F) progress++;
                            found++;
                        }
                    }
                }
            }
        }
        return progress;
    }

    // ------- passives -------

    /** Guard pigmen occasionally heal; pigmen that should convert count up a timer and
     *  turn into a zombie pigman once it passes the conversion time. */
    static void pigmanTick(ServerPlayer player, LivingEntity pigman) {
        CompoundTag data = player.getPersistentData();
        // The heal needs a guard form, a 1 in GUARD_HEAL_CHANCE roll and f_20919_ at zero.
        if (pigman instanceof GuardPigmanEntity
                && player.m_217043_().m_188503_(GUARD_HEAL_CHANCE) == 0
                && player.f_20919_ == 0) {
            player.m_5634_(1.0F);
        }
        // The counter grows by one on each qualifying tick; as soon as the conditions fail it
        // drops to 0 and its key is removed.
        int time = shouldConvert(player, pigman) ? data.m_128451_(ZOMBIFY_TIME) + 1 : 0;
        if (time > 0) {
            data.m_128405_(ZOMBIFY_TIME, time);
        } else {
            data.m_128473_(ZOMBIFY_TIME);
        }
        // The zombifying look shows only while the counter is running.
        int look = time > 0 ? ZOMBIFYING : 0;
        if (MorphTools.look(player) != look) MorphTools.setLook(player, look);
        // Forge's conversion check can veto the change, and its callback writes the given timer
        // back into ZOMBIFY_TIME, so counting resumes from that value.
        if (time > CONVERSION_TIME
                && ForgeEventFactory.canLivingConvert(player, RediscoveredEntityTypes.ZOMBIE_PIGMAN,
                t -> data.m_128405_(ZOMBIFY_TIME, t))) {
            zombify(player, pigman);
        }
    }

    static boolean shouldConvert(ServerPlayer player, LivingEntity pigman) {
        // Only IPigman forms that are not immune, by their own flag or by conversionImmune, can
        // convert.
        if (!(pigman instanceof IPigman piggy) || piggy.isImmuneToZombification()
                || conversionImmune(player, pigman)) return false;
        // Conversion is driven by a flag of the dimension type or by an active Crimson Veil
        // effect.
        return player.m_9236_().m_6042_().f_63857_()
                || player.m_21023_((MobEffect) RediscoveredEffects.CRIMSON_VEIL.get());
    }

    /** Active Crimson Veil or undead damage scaling attributes protect the matching
     *  tagged forms from conversion. */
    static boolean conversionImmune(ServerPlayer player, LivingEntity pigman) {
        return (pigman.m_6095_().m_204039_(RediscoveredTags.Entities.CRIMSON_VEIL_AFFECTED)
                && RediscoveredAttributes.hasActiveAttribute(player,
                        RediscoveredAttributes.CRIMSON_VEIL_DAMAGE_SCALING_RAW))
                || (pigman.m_6095_().m_204039_(RediscoveredTags.Entities.GOLDEN_AURA_APPLICABLE)
                && RediscoveredAttributes.hasActiveAttribute(player,
                        RediscoveredAttributes.UNDEAD_DAMAGE_SCALING_RAW));
    }

    /** Turns the player into a zombie pigman, remembering the pigman kind for a later
     *  cure, and restores full health. */
    static boolean zombify(ServerPlayer player, LivingEntity pigman) {
        // The kind is read from the current body before become replaces it; a body that is not an
        // IPigman stores 0.
        byte kind = pigman instanceof IPigman piggy
                ? (byte) piggy.getPigmanType().ordinal() : (byte) 0;
        if (!MorphTools.become(player, RediscoveredEntityTypes.ZOMBIE_PIGMAN)) return false;
        // Stored only after a successful change, for cure to copy later.
        player.getPersistentData().m_128344_(CONVERSION_TYPE, kind);
        player.m_21153_(player.m_21233_());
        // The sound is skipped when m_20067_ returns true.
        if (!player.m_20067_()) {
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    RediscoveredSounds.ENTITY_PIGMAN_ZOMBIFY, SoundSource.HOSTILE,
                    ZOMBIFY_VOLUME, 1.0F);
        }
        return true;
    }

    /** A pigman slain by a zombie on normal (half the time) or hard turns into a
     *  zombie pigman. */
    static boolean slainByZombie(ServerPlayer player, LivingEntity pigman, DamageSource source) {
        // Only an IPigman form whose killer is a Zombie qualifies.
        if (!(pigman instanceof IPigman) || !(source.m_7639_() instanceof Zombie)) return false;
        Difficulty difficulty = player.m_9236_().m_46791_();
        if (difficulty != Difficulty.NORMAL && difficulty != Difficulty.HARD) return false;
        // The Forge check runs before the normal-difficulty coin flip; a veto ends the attempt,
        // and its timer callback does nothing.
        if (!ForgeEventFactory.canLivingConvert(player, RediscoveredEntityTypes.ZOMBIE_PIGMAN,
                t -> {})) return false;
        // On normal difficulty a true random boolean cancels the conversion, which gives the half
        // chance.
        if (difficulty != Difficulty.HARD && player.m_9236_().m_213780_().m_188499_()) return false;
        return zombify(player, pigman);
    }

    /** Drinks the golden aura potion while turning; its effects apply at the end of the
     *  drink. */
    static int aura(ServerPlayer player, RediscoveredCompat.Moves moves) {
        if (moves.busy(player)) {
            MorphTools.hint(player, "rd_busy");
            return 0;
        }
        if (player.getPersistentData().m_128451_(RediscoveredPigmen.ZOMBIFY_TIME) <= 0) {
            MorphTools.hint(player, "rd_aura_not_turning");
            return 0;
        }
        if (player.m_21023_((MobEffect) RediscoveredEffects.GOLDEN_AURA.get())) {
            MorphTools.hint(player, "rd_aura_already");
            return 0;
        }
        // Runs a move that lasts AURA_DRINK ticks; the callback acts only when age equals 31 and
        // returns true on every call.
        moves.go(player, RediscoveredPigmen.AURA, true, RediscoveredPigmen.AURA_DRINK,
                age -> {
                    if (age == RediscoveredPigmen.AURA_DRINK - 1) {
                        for (MobEffectInstance effect
                                : ((Potion) RediscoveredEffects.GOLDEN_AURA_POTION.get())
                                .m_43488_()) {
                            // When the effect type reports m_8093_, the type applies itself to the
                            // player at the potion's amplifier; otherwise a copy of the potion's
                            // instance is added.
                            if (effect.m_19544_().m_8093_()) {
                                effect.m_19544_().m_19461_(player, player, player,
                                        effect.m_19564_(), 1.0);
                            } else {
                                player.m_7292_(new MobEffectInstance(effect));
                            }
                        }
                        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
                                player.m_20189_(), RediscoveredSounds.ENTITY_PIGMAN_IDLE,
                                SoundSource.PLAYERS, 1.0F,
                                player.m_217043_().m_188501_() * 0.2F + 0.9F);
                    }
                    return true;
                }, null);
        // The drink length is returned as the rest.
        return RediscoveredPigmen.AURA_DRINK;
    }

    // ------- lifecycle -------

    static void forget(ServerPlayer player) {
        // Ends any cure or conversion count in progress by removing its keys.
        player.getPersistentData().m_128473_(CURE_LEFT);
        player.getPersistentData().m_128473_(CURE_TYPE);
        player.getPersistentData().m_128473_(ZOMBIFY_TIME);
        player.getPersistentData().m_128473_(CONVERSION_TYPE);
    }
}
