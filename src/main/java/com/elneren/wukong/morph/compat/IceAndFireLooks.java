/*
 * Sets up and keeps the looks of Ice and Fire creature bodies. prepare randomizes a freshly made
 * body once, from the body's own random source. dress overwrites the same traits from a number
 * folded out of a player's UUID, so one player's body of a given kind always gets the same
 * variant, colour, gender or caste. Both methods dispatch through one instanceof chain, so a body
 * matches only its first fitting branch. pixieColor and jungle expose two of those per-player
 * picks to other code, and HIDDEN and HOLDING are look bits that IceAndFireMyrmex sets and clears.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexthe666.iceandfire.entity.EntityAmphithere;
import com.github.alexthe666.iceandfire.entity.EntityCockatrice;
import com.github.alexthe666.iceandfire.entity.EntityCyclops;
import com.github.alexthe666.iceandfire.entity.EntityDeathWorm;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.EntityDreadBeast;
import com.github.alexthe666.iceandfire.entity.EntityDreadGhoul;
import com.github.alexthe666.iceandfire.entity.EntityDreadKnight;
import com.github.alexthe666.iceandfire.entity.EntityDreadLich;
import com.github.alexthe666.iceandfire.entity.EntityDreadThrall;
import com.github.alexthe666.iceandfire.entity.EntityGhost;
import com.github.alexthe666.iceandfire.entity.EntityHippocampus;
import com.github.alexthe666.iceandfire.entity.EntityHippogryph;
import com.github.alexthe666.iceandfire.entity.EntityHydra;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexBase;
import com.github.alexthe666.iceandfire.entity.EntityPixie;
import com.github.alexthe666.iceandfire.entity.EntitySeaSerpent;
import com.github.alexthe666.iceandfire.entity.EntitySiren;
import com.github.alexthe666.iceandfire.entity.EntityTroll;
import com.github.alexthe666.iceandfire.enums.EnumTroll;
import com.github.alexthe666.iceandfire.item.IafItemRegistry;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Per-player looks for Ice and Fire bodies. */
public final class IceAndFireLooks {

    /**
     * prepare passes this to growDragon for every new dragon body, before the body's m_21153_ and
     * m_6210_ calls.
     */
    public static final int DRAGON_DAYS = 126; // Fully grown.
    /**
     * Same number prepare writes as the sea serpent's "Scale" tag.
     */
    public static final float SEA_SERPENT_SCALE = 3.5F;
    /**
     * Same number prepare passes to setDeathWormScale.
     */
    public static final float DEATH_WORM_SIZE = 0.425F;
    public static final int SINGING = 2;
    public static final int EPIC_ROAR = 4;
    /**
     * Look bit (value 2) that IceAndFireMyrmex ORs into the MorphTools look value while a sentinel
     * hides and masks out when cover breaks.
     */
    public static final int HIDDEN = 2;
    /**
     * Look bit (value 4) set while a sentinel holds a grabbed target; the hold task's end callback
     * masks it out again.
     */
    public static final int HOLDING = 4;

    private IceAndFireLooks() {
    }

    /** Randomizes a just-spawned body. */
    public static void prepare(LivingEntity creature) {
        RandomSource random = creature.m_217043_();

        // Each random bound here matches the modulus dress uses for the same body, so both methods
        // stay inside one range, e.g. dragon variants 0..3 from nextInt(4) here and floorMod(seed,
        // 4) there.
        if (creature instanceof EntityDragonBase dragon) {
            dragon.setGender(random.m_188499_());
            dragon.setVariant(random.m_188503_(4));
            dragon.growDragon(DRAGON_DAYS);
            dragon.m_21153_(dragon.m_21233_());
            dragon.m_6210_();

        } else if (creature instanceof EntityHippogryph hippogryph) {
            hippogryph.setVariant(random.m_188503_(7));

        } else if (creature instanceof EntityPixie pixie) {
            pixie.setColor(random.m_188503_(5));

        } else if (creature instanceof EntityCyclops cyclops) {
            cyclops.setVariant(random.m_188503_(4));

        } else if (creature instanceof EntitySiren siren) {
            siren.setHairColor(random.m_188503_(3));
            siren.setSingingPose(random.m_188503_(3));

        } else if (creature instanceof EntityHippocampus hippocampus) {
            hippocampus.setVariant(random.m_188503_(6));

        } else if (creature instanceof EntityDeathWorm worm) {
            worm.setVariant(random.m_188503_(3));
            worm.setDeathWormScale(0.425F);

        } else if (creature instanceof EntityCockatrice cockatrice) {
            cockatrice.setHen(random.m_188499_());

        } else if (creature instanceof EntityTroll troll) {
            // Picks evenly among all EnumTroll constants, then sets the weapon that belongs to
            // that kind so type and weapon agree.
            EnumTroll kind = EnumTroll.values()[random.m_188503_(EnumTroll.values().length)];
            troll.setTrollType(kind);
            troll.setWeaponType(EnumTroll.getWeaponForType(kind));

        } else if (creature instanceof EntityMyrmexBase myrmex) {
            myrmex.setJungleVariant(random.m_188499_());

        } else if (creature instanceof EntityAmphithere amphithere) {
            amphithere.setVariant(random.m_188503_(5));

        } else if (creature instanceof EntitySeaSerpent serpent) {
            // Scale, variant and age are set through the saved-data reader.
            CompoundTag tag = new CompoundTag();
            // The Variant bound of 7 matches dress's floorMod(seed, 7) for serpents, and Ancient
            // is written as false.
            tag.m_128350_("Scale", 3.5F);
            tag.m_128405_("Variant", random.m_188503_(7));
            tag.m_128379_("Ancient", false);
            serpent.m_7378_(tag);
            serpent.m_21153_(serpent.m_21233_());
            serpent.m_6210_();

        } else if (creature instanceof EntityHydra hydra) {
            hydra.setVariant(random.m_188503_(3));

        } else if (creature instanceof EntityDreadThrall thrall) {
            // Each of these slots goes through gear, the helper the lich and knight branches also
            // use.
            gear(thrall, EquipmentSlot.MAINHAND, new ItemStack(IafItemRegistry.DREAD_SWORD.get()));
            gear(thrall, EquipmentSlot.HEAD, new ItemStack(Items.f_42464_));
            gear(thrall, EquipmentSlot.CHEST, new ItemStack(Items.f_42465_));
            gear(thrall, EquipmentSlot.LEGS, new ItemStack(Items.f_42466_));
            gear(thrall, EquipmentSlot.FEET, new ItemStack(Items.f_42467_));
            // Bound 8 gives body armour variants 0..7, the range dress also uses.
            thrall.setBodyArmorVariant(random.m_188503_(8));

        } else if (creature instanceof EntityDreadGhoul ghoul) {
            ghoul.setVariant(random.m_188503_(3));

        } else if (creature instanceof EntityDreadBeast beast) {
            beast.setVariant(random.m_188503_(2));

        } else if (creature instanceof EntityDreadLich lich) {
            gear(lich, EquipmentSlot.MAINHAND, new ItemStack(IafItemRegistry.LICH_STAFF.get()));
            lich.setVariant(random.m_188503_(5));

        } else if (creature instanceof EntityDreadKnight knight) {
            gear(knight, EquipmentSlot.MAINHAND, new ItemStack(IafItemRegistry.DREAD_KNIGHT_SWORD.get()));
            gear(knight, EquipmentSlot.OFFHAND, EntityDreadKnight.SHIELD.m_41777_());
            knight.setArmorVariant(random.m_188503_(3));

        } else if (creature instanceof EntityGhost ghost) {
            ghost.setConfigurableAttributes();
            ghost.m_21153_(ghost.m_21233_());
            ghost.setColor(random.m_188503_(3));
        }
    }

    /** Deterministically dresses that body for one player. */
    public static void dress(LivingEntity creature, UUID player) {
        // seed is never negative, so every floorMod below equals a plain remainder: seed 5 gives
        // dragon variant 1, hippogryph 5, cyclops 1 and hippocampus 5.
        int seed = seed(player);

        if (creature instanceof EntityDragonBase dragon) {
            if (dragon.getVariant() != Math.floorMod(seed, 4)) {
                dragon.setVariant(Math.floorMod(seed, 4));
            }
            // Bit 8 picks the gender, apart from the low bits that pick the variant.
            boolean male = (seed & 0x100) == 0;
            if (dragon.isMale() != male) {
                dragon.setGender(male);
            }

        } else if (creature instanceof EntityHippogryph hippogryph) {
            if (hippogryph.getVariant() != Math.floorMod(seed, 7)) {
                hippogryph.setVariant(Math.floorMod(seed, 7));
            }

        } else if (creature instanceof EntityPixie pixie) {
            if (pixie.getColor() != pixieColor(player)) {
                pixie.setColor(pixieColor(player));
            }

        } else if (creature instanceof EntityCyclops cyclops) {
            if (cyclops.getVariant() != Math.floorMod(seed, 4)) {
                cyclops.setVariant(Math.floorMod(seed, 4));
            }

        } else if (creature instanceof EntitySiren siren) {
            // Pose is rewritten only together with a hair change, using bits from 4 upward so it
            // varies apart from hair: seed 5 gives hair 2 and pose 0, seed 80 gives hair 2 and
            // pose 2.
            if (siren.getHairColor() != Math.floorMod(seed, 3)) {
                siren.setHairColor(Math.floorMod(seed, 3));
                siren.setSingingPose(Math.floorMod(seed >> 4, 3));
            }

        } else if (creature instanceof EntityHippocampus hippocampus) {
            if (hippocampus.getVariant() != Math.floorMod(seed, 6)) {
                hippocampus.setVariant(Math.floorMod(seed, 6));
            }

        } else if (creature instanceof EntityDeathWorm worm) {
            if (worm.getVariant() != Math.floorMod(seed, 3)) {
                worm.setVariant(Math.floorMod(seed, 3));
            }

        } else if (creature instanceof EntityCockatrice cockatrice) {
            // Bit 0 also drives jungle, so for one player a hen cockatrice goes with a jungle
            // myrmex.
            boolean hen = (seed & 1) == 0;
            if (cockatrice.isHen() != hen) {
                cockatrice.setHen(hen);
            }

        } else if (creature instanceof EntityTroll troll) {
            // Type and weapon are set together only when the type differs, as prepare does.
            EnumTroll kind = EnumTroll.values()[Math.floorMod(seed, EnumTroll.values().length)];
            if (troll.getTrollType() != kind) {
                troll.setTrollType(kind);
                troll.setWeaponType(EnumTroll.getWeaponForType(kind));
            }

        } else if (creature instanceof EntityMyrmexBase myrmex) {
            boolean jungle = jungle(player);
            if (myrmex.isJungle() != jungle) {
                myrmex.setJungleVariant(jungle);
            }
        } else if (creature instanceof EntityAmphithere amphithere) {
            if (amphithere.getVariant() != Math.floorMod(seed, 5)) {
                amphithere.setVariant(Math.floorMod(seed, 5));
            }
        } else if (creature instanceof EntitySeaSerpent serpent) {
            if (serpent.getVariant() != Math.floorMod(seed, 7)) {
                serpent.setVariant(Math.floorMod(seed, 7));
            }
        } else if (creature instanceof EntityHydra hydra) {
            if (hydra.getVariant() != Math.floorMod(seed, 3)) {
                hydra.setVariant(Math.floorMod(seed, 3));
            }
        } else if (creature instanceof EntityDreadThrall thrall) {
            if (thrall.getBodyArmorVariant() != Math.floorMod(seed, 8)) {
                thrall.setBodyArmorVariant(Math.floorMod(seed, 8));
            }
        } else if (creature instanceof EntityDreadGhoul ghoul) {
            if (ghoul.getVariant() != Math.floorMod(seed, 3)) {
                ghoul.setVariant(Math.floorMod(seed, 3));
            }
        } else if (creature instanceof EntityDreadBeast beast) {
            if (beast.getVariant() != Math.floorMod(seed, 2)) {
                beast.setVariant(Math.floorMod(seed, 2));
            }
        } else if (creature instanceof EntityDreadLich lich) {
            if (lich.getVariant() != Math.floorMod(seed, 5)) {
                lich.setVariant(Math.floorMod(seed, 5));
            }
        } else if (creature instanceof EntityDreadKnight knight) {
            if (knight.getArmorVariant() != Math.floorMod(seed, 3)) {
                knight.setArmorVariant(Math.floorMod(seed, 3));
            }
        } else if (creature instanceof EntityGhost ghost && ghost.getColor() != Math.floorMod(seed, 3)) {
            ghost.setColor(Math.floorMod(seed, 3));
        }
    }

    /** Deterministic per player. */
    public static int pixieColor(UUID player) {
        return Math.floorMod(seed(player), 5);
    }

    /**
     * True when bit 0 of the seed is clear; dress and IceAndFireMyrmex's egg laying both use it,
     * so a player's eggs match their myrmex body.
     */
    public static boolean jungle(UUID player) {
        return (seed(player) & 1) == 0;
    }

    /**
     * Folds the 128-bit UUID into 31 bits: XOR the two halves, XOR the upper 32 bits onto the
     * lower, then clear the sign bit, so every result lies in 0..2^31-1. For most bits 0 and least
     * bits 5 the seed is 5.
     */
    private static int seed(UUID player) {
        long bits = player.getMostSignificantBits() ^ player.getLeastSignificantBits();
        return (int) (bits ^ (bits >>> 32)) & 0x7fff_ffff;
    }

    /**
     * Used by prepare for thralls, liches and knights. When the slot already holds a non-empty
     * stack, that stack's slot value is passed to creature.m_21204_() before the new stack goes
     * in, and the new stack's value is passed the same way afterwards; an empty old stack skips
     * the first step.
     */
    private static void gear(LivingEntity creature, EquipmentSlot slot, ItemStack stack) {
        ItemStack before = creature.m_6844_(slot);
        if (!before.m_41619_()) {
            creature.m_21204_().m_22161_(before.m_41638_(slot));
        }
        creature.m_8061_(slot, stack);
        creature.m_21204_().m_22178_(stack.m_41638_(slot));
    }
}
