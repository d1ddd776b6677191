/*
 * Mirrors a transformed player's attacks, power uses and hand swings onto the creature that stands
 * in for him, one tick at a time. powerUsed and attacked only record pending events in a
 * per-player Moves record keyed by UUID. tick consumes those events, starts the creature's
 * matching pose, flag, spell or entity event, ages it, and ends it once its tick budget runs out,
 * then copies the swing and a few equipment and mob flags. Every start and end goes through
 * safely, so a creature type whose move throws is shut out of later moves. MorphCompatClient is
 * asked first for attacks, power starts, power ends and power lengths, and the built-in handling
 * runs only when it declines.
 */
package com.elneren.wukong.client.morph;

import com.elneren.wukong.client.morph.compat.MorphCompatClient;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphGear;
import com.elneren.wukong.morph.MorphPowers;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * Mirrors a transformed player's attacks, power uses and hand swings onto the
 * creature that stands in for him, using the creature's own poses, flags and
 * entity events.
 */
final class MorphMoves {

    private static final Logger LOG = LogUtils.getLogger();

    /** Ticks a hand swing lasts. */
    private static final int SWING_TICKS = 6;
    /** Ticks an attack is held before it is ended. */
    private static final int ATTACK_TICKS = 10;

    /**
     * Per-player move state, created on first use by moves, powerUsed or attacked and dropped only
     * by forget or forgetAll.
     */
    private static final Map<UUID, Moves> MOVES = new HashMap<>();
    /** Creature types whose moves threw once; never shown again. */
    private static final Set<EntityType<?>> NO_EVENTS = new HashSet<>();
    /** Cached per creature type: whether it fights. */
    private static final Map<EntityType<?>, Boolean> FIGHTS = new HashMap<>();

    /** The move state of one player. */
    private static final class Moves {
        boolean attackPending;
        /**
         * Each age is -1 while nothing runs, 0 on the tick its move starts, and counts up by one
         * per tick until its limit.
         */
        int swingAge = -1;
        int attackAge = -1;
        int powerAge = -1;
        int powerLength;
        boolean powerPending;
        /**
         * Index into the list from MorphPowers.powers that tick reads when powerPending is
         * consumed.
         */
        int pendingSlot;
        /**
         * Name of the running or last power; the empty string stands for none and falls to the
         * default branches of every switch here.
         */
        String power = "";
    }

    /**
     * Creates the record on demand, so tick always has state even for a player who has not
     * attacked or used a power yet.
     */
    private static Moves moves(Player player) {
        return MOVES.computeIfAbsent(player.m_20148_(), id -> new Moves());
    }

    /**
     * Drops one player's state; a later event or tick starts again from a fresh record with all
     * ages at -1.
     */
    static void forget(UUID player) {
        MOVES.remove(player);
    }

    static void forgetAll() {
        MOVES.clear();
    }

    /** A power was used; mirror it on the creature next tick. */
    static void powerUsed(UUID player, int slot) {
        // Only records the slot; the power's name is looked up from the slot in tick, against the
        // creature current at that point.
        Moves moves = MOVES.computeIfAbsent(player, id -> new Moves());
        moves.powerPending = true;
        moves.pendingSlot = slot;
    }

    /** An attack was made; mirror it on the creature next tick. */
    static void attacked(UUID player) {
        // A second attack before the next tick sets the same flag again, so both count as one.
        MOVES.computeIfAbsent(player, id -> new Moves()).attackPending = true;
    }

    /**
     * Runs once per tick for a creature and its player: consumes the pending attack, then the
     * pending power, then ages both, then swing, held weapon and flags, in that order.
     */
    static void tick(LivingEntity creature, Player player) {
        Moves moves = moves(player);

        // The flag is cleared at once so each recorded attack is handled on exactly one tick.
        boolean attack = moves.attackPending;
        moves.attackPending = false;

        // Whether the creature fights depends on its type, not on the player.
        boolean fights = fights(creature);
        // A pending attack that is not a close strike is dropped here without starting anything;
        // attackAge then keeps counting only if an earlier attack is still running.
        if (attack && strikesUpClose(creature)) {
            if (moves.attackAge >= 0) {
                // The attack in flight ends before the next begins.
                safely(creature, () -> endAttack(creature));
            }

            moves.attackAge = 0;
            moves.swingAge = 0;
            safely(creature, () -> startAttack(creature));
        } else if (moves.attackAge >= 0 && ++moves.attackAge >= ATTACK_TICKS) {
            moves.attackAge = -1;
            safely(creature, () -> endAttack(creature));
        }

        // A power start takes this branch, so the age of a fresh power is not incremented on its
        // first tick.
        if (moves.powerPending) {
            moves.powerPending = false;
            if (moves.powerAge >= 0) {
                // The old power ends before the new one starts.
                String before = moves.power;
                safely(creature, () -> endPower(creature, before));
            }
            // The name is resolved from the player's current form; a slot at or past the list's
            // size yields the empty name, which gets the default length of 12 and starts nothing
            // built-in.
            List<String> powers = MorphPowers.powers(creature, Morph.form(player));
            String power = moves.pendingSlot < powers.size() ? powers.get(moves.pendingSlot) : "";
            moves.power = power;
            moves.powerAge = 0;
            // A length given by the compat layer wins over the built-in one.
            int known = MorphCompatClient.powerLength(creature, power);
            // For example, a compat length of 0 is kept and ends the power on the next tick, while
            // -1 falls back to the table, 84 ticks for warden_roar.
            moves.powerLength = known >= 0 ? known : powerLength(power);
            safely(creature, () -> startPower(creature, power, player));
        } else if (moves.powerAge >= 0 && ++moves.powerAge >= moves.powerLength) {
            moves.powerAge = -1;
            String power = moves.power;
            safely(creature, () -> endPower(creature, power));
        }

        // The wither's counter follows the ticks left of the power.
        if (moves.powerAge >= 0 && "wither_blast".equals(moves.power) && creature instanceof WitherBoss wither) {
            // This runs after startPower, so with the built-in 40 ticks it writes 40 on the start
            // tick and counts down to 1 at age 39; the floor of 1 keeps the value positive while
            // the power runs.
            wither.m_31510_(Math.max(1, moves.powerLength - moves.powerAge));
        }

        // A long jump ends as soon as the player is back on the ground.
        if (moves.powerAge > 2 && "long_jump".equals(moves.power) && player.m_20096_()) {
            moves.powerAge = -1;
            safely(creature, () -> endPower(creature, "long_jump"));
        }

        // Runs every tick, also with no attack, so that a started swing is carried through to its
        // end.
        swing(creature, moves);

        // What the player is drawing, not what he holds.
        var using = player.m_6117_() ? player.m_21211_() : ItemStack.f_41583_;
        boolean shooting = using.m_41720_() instanceof ProjectileWeaponItem;

        // A ranged form weapon in the player's hand is copied into the creature's hand.
        ItemStack held = player.m_21205_();
        // Only form gear that is a projectile weapon is copied, and only when it differs from the
        // creature's main hand, so an equal stack is not copied again each tick.
        if (MorphGear.isFormGear(held) && held.m_41720_() instanceof ProjectileWeaponItem
                && !ItemStack.m_41728_(held, creature.m_21205_())) {
            creature.m_8061_(EquipmentSlot.MAINHAND, held.m_41777_());
        }
        if (creature instanceof Pillager pillager) {
            // The flag stays on for as long as the player draws a crossbow or any power of his
            // runs, and goes off on the first tick neither holds.
            pillager.m_6136_(using.m_41720_() instanceof CrossbowItem || moves.powerAge >= 0);
        }

        if (creature instanceof Mob mob) {
            // Set on every tick, so the flag stays on only while the creature fights and an
            // attack, a power or the drawing of a projectile weapon is under way.
            mob.m_21561_(fights && (moves.attackAge >= 0 || moves.powerAge >= 0 || shooting));
        }
    }

    /** Lays the hand's swing onto the creature's own swing fields. */
    private static void swing(LivingEntity creature, Moves moves) {
        // before is the previous tick's fraction, read before the age moves on; for example at age
        // 2 before is 2/6 and the new fraction is 3/6.
        float before = moves.swingAge > 0 ? moves.swingAge / (float) SWING_TICKS : 0;
        if (moves.swingAge >= 0) {
            moves.swingAge++;
        }
        if (moves.swingAge >= SWING_TICKS) {
            moves.swingAge = -1;
        }
        // When the age reaches SWING_TICKS of 6 it becomes -1, so all four fields fall back to
        // false and zero on the tick the swing ends.
        creature.f_20911_ = moves.swingAge >= 0;
        creature.f_20913_ = Math.max(0, moves.swingAge);
        creature.f_20920_ = before;
        creature.f_20921_ = moves.swingAge > 0 ? moves.swingAge / (float) SWING_TICKS : 0;
    }

    /** Whether an attack is shown as a close strike rather than as a ranged or special move. */
    static boolean strikesUpClose(LivingEntity creature) {
        // fights is cached per type, but the check of the held projectile weapon is made anew on
        // each call, so handing a creature a bow turns its attacks from close strikes into ranged
        // ones.
        return fights(creature)
                && !(creature instanceof EnderDragon)
                && !(creature instanceof Ghast)
                && !(creature instanceof Blaze)
                && !(creature instanceof Shulker)
                && !(creature instanceof Guardian)
                && !(creature instanceof WitherBoss)
                && !(creature instanceof Witch)
                && !(creature instanceof SnowGolem)
                && !(creature instanceof Creeper)
                && !(creature instanceof Goat)
                && !(creature instanceof SpellcasterIllager)
                && !(creature instanceof Llama)
                && !(creature.m_21205_().m_41720_() instanceof ProjectileWeaponItem);
    }

    /**
     * Whether the creature fights. Hostile, neutral and a few named animals do;
     * creatures from other mods do when they have an attack damage attribute.
     */
    static boolean fights(LivingEntity creature) {
        // The answer is computed from the first creature of a type seen and then reused for every
        // creature of that type until the process ends.
        return FIGHTS.computeIfAbsent(creature.m_6095_(), type -> {
            if (creature instanceof Enemy || creature instanceof NeutralMob
                    || creature instanceof Goat
                    || creature instanceof Panda
                    || creature instanceof Dolphin) {
                return true;
            }
            // A vanilla creature outside the interfaces and animals above never fights, even if it
            // has the attribute.
            if (isMinecrafts(creature)) {
                return false;
            }
            // Any other creature fights when its attributes include Attributes.f_22281_.
            return creature.m_21204_().m_22171_(Attributes.f_22281_);
        }).booleanValue();
    }

    /** How many ticks a power is shown for. */
    private static int powerLength(String power) {
        // Lengths are in ticks; every name not listed, the empty name included, gets 12.
        return switch (power) {
            case "warden_roar" -> 84;
            case "blast" -> 30;
            case "wither_blast" -> 40;
            case "shulker_bullet" -> 40;
            case "dance" -> 200;
            case "eat_grass" -> 40;
            case "blindness", "fangs", "fang_ring", "vexes", "mirror", "sneeze" -> 20;
            case "sonic_boom" -> 30;
            case "play_dead" -> 100;
            case "barter" -> 40;
            case "feed" -> 30;
            case "poppy" -> 100;
            case "drink_potion", "invisibility", "drink_milk" -> 32;
            case "roll" -> 32;
            case "long_jump" -> 100;
            case "sniff" -> 60;
            case "dig" -> 40;
            case "scent" -> 80;
            case "rear", "warn" -> 20;
            default -> 12;
        };
    }

    /** Starts the creature's own version of a power. */
    private static void startPower(LivingEntity creature, String power, Player player) {
        // When the compat layer reports it handled the power, none of the built-in effects below
        // are applied.
        if (MorphCompatClient.startPower(creature, power, player)) {
            return;
        }
        // Each branch checks the creature's type itself, so a power name on a creature that cannot
        // show it does nothing.
        switch (power) {
            case "fireball" -> {
                if (creature instanceof Ghast ghast) {
                    ghast.m_32758_(true);
                }
            }
            case "barter" -> creature.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42417_));
            case "drink_potion" -> {
                if (creature instanceof Witch witch) {
                    witch.m_8061_(EquipmentSlot.MAINHAND,
                            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), MorphPowers.witchPotion(player)));
                    witch.m_34163_(true);
                }
            }
            case "invisibility" -> creature.m_8061_(EquipmentSlot.MAINHAND,
                    PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43605_));
            case "drink_milk" -> creature.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42455_));
            case "blast" -> {
                if (creature instanceof Creeper creeper) {
                    creeper.m_32283_(1);
                }
            }
            case "wither_blast" -> {
                if (creature instanceof WitherBoss wither) {
                    wither.m_31510_(40);
                }
            }
            case "ram" -> creature.m_7822_((byte) 58);
            // The pose is reset first so that the new one is applied again.
            case "warden_roar" -> {
                creature.m_20124_(Pose.STANDING);
                creature.m_20124_(Pose.ROARING);
            }
            case "long_jump" -> {
                creature.m_20124_(Pose.STANDING);
                creature.m_20124_(Pose.LONG_JUMPING);
            }
            case "tongue" -> creature.m_20124_(Pose.USING_TONGUE);
            case "feed" -> chew(creature);
            case "dash" -> { if (creature instanceof Camel camel) camel.m_246841_(true); }
            case "play_dead" -> { if (creature instanceof Axolotl axolotl) axolotl.m_149198_(true); }
            case "roll" -> { if (creature instanceof Panda panda) panda.m_29222_(true); }
            case "sniff" -> creature.m_20124_(Pose.SNIFFING);
            case "warn" -> { if (creature instanceof PolarBear bear) bear.m_29567_(true); }
            case "jump" -> {
                if (creature instanceof Slime slime) {
                    // Set directly on the slime's field rather than through an event.
                    slime.f_33581_ = 1.0F;
                } else if (creature instanceof Rabbit) {
                    creature.m_7822_((byte) 1);
                }
            }
            case "poppy" -> { if (creature instanceof IronGolem golem) golem.m_28885_(true); }
            case "dance" -> { if (creature instanceof Piglin piglin) piglin.m_34789_(true); }
            case "sneeze" -> { if (creature instanceof Panda panda) panda.m_29220_(true); }
            case "rear" -> { if (creature instanceof AbstractHorse horse) horse.m_30665_(true); }
            case "crossbow" -> { if (creature instanceof CrossbowAttackMob m) m.m_6136_(true); }
            case "sonic_boom" -> creature.m_7822_((byte) 62);
            case "eat_grass" -> creature.m_7822_((byte) 10);
            // Both fang powers show the same spell, and all four spell powers are cleared together
            // by NO_SPELL in endPower.
            case "fangs", "fang_ring" -> castSpell(creature, FANGS);
            case "vexes" -> castSpell(creature, SUMMON_VEX);
            case "mirror" -> castSpell(creature, DISAPPEAR);
            case "blindness" -> castSpell(creature, BLINDNESS);
            case "shulker_bullet" -> peek(creature, 100);
            case "duplicate" -> creature.m_7822_((byte) 18);
            case "scent" -> { if (creature instanceof Sniffer sniffer) sniffer.m_272034_(Sniffer.State.SCENTING); }
            case "dig" -> { if (creature instanceof Sniffer sniffer) sniffer.m_272034_(Sniffer.State.DIGGING); }
            // These three powers reuse the close-strike start, and endPower's default branch ends
            // them through endAttack.
            case "slam", "roar", "charge" -> startAttack(creature);
            default -> { }
        }
    }

    /**
     * Starts a horse's eating through its private flag setter and mouth
     * counter. Llamas and camels are left out.
     */
    private static void chew(LivingEntity creature) {
        // Non-horses return before any reflection is done, so lookups happen only for horses that
        // chew.
        if (!(creature instanceof AbstractHorse horse)) {
            return;
        }
        // Llama and camel extend AbstractHorse, so they pass the first test and must be turned
        // away here.
        if (creature instanceof Llama || creature instanceof Camel) {
            return;
        }
        try {
            // Both handles are looked up together on first use and kept in static fields for every
            // later horse.
            if (horseFlag == null) {
                horseFlag = ObfuscationReflectionHelper.findMethod(
                        AbstractHorse.class, "m_30597_",
                        new Class[]{ int.class, boolean.class });
                horseMouth = ObfuscationReflectionHelper.findField(
                        AbstractHorse.class, "f_30508_");
            }
            // The flag value 64 and mouth value 1 are written directly into the horse.
            horseFlag.invoke(horse, 64, true);
            horseMouth.setInt(horse, 1);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so that safely catches it, logs it and shuts this creature type
            // out of later moves.
            throw new IllegalStateException(e);
        }
    }

    /** Ends the creature's own version of a power. */
    private static void endPower(LivingEntity creature, String power) {
        // As in startPower, a compat layer that handles the end keeps the built-in reset from
        // running.
        if (MorphCompatClient.endPower(creature, power)) {
            return;
        }
        switch (power) {
            case "fireball" -> {
                if (creature instanceof Ghast ghast) {
                    ghast.m_32758_(false);
                }
            }
            case "blast" -> {
                if (creature instanceof Creeper creeper) {
                    creeper.m_32283_(-1);
                }
            }
            case "wither_blast" -> {
                if (creature instanceof WitherBoss wither) {
                    wither.m_31510_(0);
                }
            }
            // Resetting to STANDING also ends the poses set by the long jump, roar, sniff and
            // tongue starts.
            case "warden_roar", "long_jump", "sniff", "tongue" -> creature.m_20124_(Pose.STANDING);
            case "ram" -> creature.m_7822_((byte) 59);
            case "drink_potion", "invisibility", "drink_milk" -> {
                if (creature instanceof Witch witch) {
                    witch.m_34163_(false);
                }
                // The main hand is emptied for every creature, undoing the bottle or bucket
                // startPower put there.
                creature.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            }
            case "barter" -> creature.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
            case "crossbow" -> { if (creature instanceof CrossbowAttackMob m) m.m_6136_(false); }
            // One reset covers all spells, since each spell start writes into the same single
            // value.
            case "vexes", "fangs", "fang_ring", "mirror", "blindness" -> castSpell(creature, NO_SPELL);
            case "shulker_bullet" -> peek(creature, 0);
            case "rear" -> { if (creature instanceof AbstractHorse horse) horse.m_30665_(false); }
            case "poppy" -> { if (creature instanceof IronGolem golem) golem.m_28885_(false); }
            case "dash" -> { if (creature instanceof Camel camel) camel.m_246841_(false); }
            case "play_dead" -> { if (creature instanceof Axolotl axolotl) axolotl.m_149198_(false); }
            case "sneeze" -> { if (creature instanceof Panda panda) panda.m_29220_(false); }
            case "roll" -> { if (creature instanceof Panda panda) panda.m_29222_(false); }
            case "dance" -> { if (creature instanceof Piglin piglin) piglin.m_34789_(false); }
            case "scent" -> { if (creature instanceof Sniffer sniffer) sniffer.m_272034_(Sniffer.State.IDLING); }
            case "dig" -> { if (creature instanceof Sniffer sniffer) sniffer.m_272034_(Sniffer.State.IDLING); }
            case "feed", "duplicate" -> { }
            // Unlisted names, among them slam, roar, charge and the empty name, end as an attack.
            default -> endAttack(creature);
        }
    }

    /** Whether the creature is one of vanilla Minecraft's own. */
    private static boolean isMinecrafts(LivingEntity creature) {
        // A creature counts as vanilla when the m_135827_ part of its type id equals minecraft.
        var id = EntityType.m_20613_(creature.m_6095_());
        return "minecraft".equals(id.m_135827_());
    }

    private static void startAttack(LivingEntity creature) {
        // The hand is set before the compat layer is asked, so compat attacks also swing the main
        // hand.
        creature.f_20912_ = InteractionHand.MAIN_HAND;
        // The compat layer makes the attack when it knows how.
        if (MorphCompatClient.attack(creature)) {
            return;
        }
        // For vanilla creatures outside these five types the attack is shown only through the
        // polar bear and vex flags below, or not at all for other types.
        if (!(creature instanceof IronGolem) && !(creature instanceof Ravager)
                && !(creature instanceof Hoglin) && !(creature instanceof Zoglin)
                && !(creature instanceof Warden) && isMinecrafts(creature)) {
            if (creature instanceof PolarBear bear) {
                bear.m_29567_(true);
            } else if (creature instanceof Vex vex) {
                vex.m_34042_(true);
            }
        } else {
            // The listed vanilla types and every non-vanilla creature get entity event 4 instead.
            creature.m_7822_((byte) 4);
        }
    }

    private static void endAttack(LivingEntity creature) {
        // Only the two flags set by startAttack are undone; entity events need no ending.
        if (creature instanceof PolarBear bear) {
            bear.m_29567_(false);
        } else if (creature instanceof Vex vex) {
            vex.m_34042_(false);
        }
    }

    /**
     * Spell ids written into a spellcaster's data by castSpell; NO_SPELL clears the spell.
     */
    private static final byte NO_SPELL = 0;
    private static final byte SUMMON_VEX = 1;
    private static final byte FANGS = 2;
    private static final byte DISAPPEAR = 4;
    private static final byte BLINDNESS = 5;

    /**
     * Reflection handles for chew, null until the first horse chews.
     */
    @Nullable
    private static Method horseFlag;
    @Nullable
    private static Field horseMouth;

    /**
     * Data accessors read once from private static fields, then reused for every creature.
     */
    @Nullable
    private static EntityDataAccessor<Byte> spellCasting;
    @Nullable
    private static EntityDataAccessor<Byte> shulkerPeek;

    /**
     * Any creature that is not a SpellcasterIllager is skipped, so spell powers do nothing on
     * other forms.
     */
    private static void castSpell(LivingEntity creature, byte spell) {
        if (!(creature instanceof SpellcasterIllager caster)) {
            return;
        }
        // The accessor is a static field, so null is passed as the instance when it is read.
        if (spellCasting == null) {
            spellCasting = ObfuscationReflectionHelper.getPrivateValue(SpellcasterIllager.class, null, "f_33720_");
        }
        // The spell id is written into the caster's entity data through m_135381_.
        caster.m_20088_().m_135381_(spellCasting, spell);
    }

    private static void peek(LivingEntity creature, int peek) {
        if (!(creature instanceof Shulker shulker)) {
            return;
        }
        // Read once from the Shulker class the same way as the spell accessor.
        if (shulkerPeek == null) {
            shulkerPeek = ObfuscationReflectionHelper.getPrivateValue(Shulker.class, null, "f_33401_");
        }
        // startPower passes 100 and endPower 0; the int is cast to a byte before it is written.
        shulker.m_20088_().m_135381_(shulkerPeek, (byte) peek);
    }

    /**
     * Runs a move on the creature; a creature type whose move throws once is
     * logged and never shown moves again.
     */
    private static boolean shows(LivingEntity creature, BooleanSupplier move) {
        // A type once shut out stays so until the process ends.
        if (NO_EVENTS.contains(creature.m_6095_())) {
            return false;
        }
        try {
            return move.getAsBoolean();
        } catch (RuntimeException e) {
            LOG.warn("Wukong: a transformed player's {} can't show its attack", EntityType.m_20613_(creature.m_6095_()), e);
            // Only RuntimeExceptions are caught; the type is recorded after the warning so its
            // next move is skipped without running.
            NO_EVENTS.add(creature.m_6095_());
            return false;
        }
    }

    /**
     * Adapts a plain move to shows, yielding true when it ran and false when it was skipped or
     * threw.
     */
    private static boolean safely(LivingEntity creature, Runnable move) {
        return shows(creature, () -> {
            move.run();
            return true;
        });
    }

    private MorphMoves() {
    }
}
