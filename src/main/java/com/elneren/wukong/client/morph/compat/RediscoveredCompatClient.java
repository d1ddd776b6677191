/*
 * Drives the animations and held items of Rediscovered creatures worn by a Wukong player on the
 * client. beforeTick copies bits of the player's look value into the creature each tick.
 * startPower begins an animation or hands the creature an item, afterTick advances the timed
 * animations while a power is recorded in showing, and endPower undoes what startPower did. The
 * maps showing and charging and the set lentBow carry state between these calls, keyed weakly by
 * creature. The zombie pigman's converting flag is looked up once by reflection and cached in two
 * static fields.
 */
package com.elneren.wukong.client.morph.compat;

import com.legacy.rediscovered.entity.AbstractSteveEntity;
import com.legacy.rediscovered.entity.RanaEntity;
import com.legacy.rediscovered.entity.ZombiePigmanEntity;
import com.legacy.rediscovered.entity.dragon.RedDragonBossEntity;
import com.legacy.rediscovered.entity.dragon.RedDragonOffspringEntity;
import com.legacy.rediscovered.entity.pigman.GuardPigmanEntity;
import com.legacy.rediscovered.entity.pigman.PigmanEntity;
import com.legacy.rediscovered.entity.pigman.RangedPigmanEntity;
import com.legacy.rediscovered.registry.RediscoveredEffects;
import com.elneren.wukong.morph.Morph;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shows the powers of Rediscovered creatures through their own animations,
 * and gives the powers that use items those items.
 */
final class RediscoveredCompatClient implements CreatureCompatClient {
    private static final String BOLT = "rd_bolt_ball";
    private static final String CLOUDS = "rd_thunder_clouds";
    private static final String WIND = "rd_wind";
    private static final String BURN = "rd_burn_ground";
    private static final String BARTER = "rd_barter";
    private static final String PURPLE_ARROW = "rd_purple_arrow";
    private static final String AURA = "rd_golden_aura";

    private static final int AURA_LENGTH = 32;
    /** The dragon boss's pylon shield flag in the look. */
    private static final int SHIELDED = 1;
    /** The pigman's converting flag in the look. */
    private static final int ZOMBIFYING = 1;
    /**
     * The pylon time written while the look's shield bit is set; beforeTick writes 0 otherwise.
     */
    private static final int PYLON_TIME = 20;
    /** When the forward movement is this close to 0, the creature stands still. */
    private static final double STILL = 0.003D;
    /**
     * The lengths are what powerLength returns for each name; the TOP values are apex tick counts
     * after which afterTick stops the matching dragon animation.
     */
    private static final int BOLT_LENGTH = 70;
    /** When the charge of the bolt becomes the shot. */
    private static final int BOLT_SHOT_TOP = 20;
    private static final int CLOUDS_LENGTH = 60;
    /** When the casting of the clouds ends. */
    private static final int CLOUDS_TOP = 40;
    private static final int WIND_LENGTH = 182;
    /** When the blowing of the wind ends. */
    private static final int WIND_TOP = 160;
    private static final int BURN_LENGTH = 10;
    private static final int BARTER_LENGTH = 1490;
    private static final int PURPLE_ARROW_LENGTH = 40;
    /**
     * The number of player ticks a ranged pigman holds its crossbow charge before afterTick ends
     * it.
     */
    private static final int CROSSBOW_CHARGE = 25;
    /**
     * Like SHIELDED and ZOMBIFYING, this is bit 0 of the look, which beforeTick reads differently
     * for each creature type.
     */
    private static final int CURING = 1;

    // The flags of the dragon offspring in the look:
    private static final int OFFSPRING_TIRED = 1;
    /**
     * For example, a look of 22 (binary 10110) gives tired false, flying true and stamina 22 >>> 2
     * = 5.
     */
    private static final int OFFSPRING_FLYING = 2;
    /** The stamina is kept in the bits above the flags. */
    private static final int OFFSPRING_STAMINA_SHIFT = 2;

    /** The synced flag, or null when it cannot be read. */
    @Nullable
    private static EntityDataAccessor<Boolean> convertingFlag;

    /**
     * Set once the reflective lookup fails, so convertingFlag never tries it again.
     */
    private static boolean convertingFlagMissing;

    /**
     * Maps each creature to the power it is showing, from startPower until endPower; afterTick
     * does nothing for a creature without an entry, and the weak keys let an entry go once its
     * creature is no longer referenced elsewhere.
     */
    private final Map<LivingEntity, String> showing = new WeakHashMap<>();
    /** The tick a ranged pigman started charging its crossbow. */
    private final Map<LivingEntity, Integer> charging = new WeakHashMap<>();
    /** The pigmen lent a bow for their archery, so the bow can be taken away again. */
    private final Set<LivingEntity> lentBow = Collections.newSetFromMap(new WeakHashMap<>());

    static CreatureCompatClient create() {
        return new RediscoveredCompatClient();
    }

    @Override
    public boolean knows(LivingEntity creature) {
        // Any one of these types is enough; which branch runs later depends on the instanceof
        // order inside each method.
        return creature instanceof RedDragonBossEntity
                || creature instanceof AbstractSteveEntity
                || creature instanceof RanaEntity
                || creature instanceof RangedPigmanEntity
                || creature instanceof ZombiePigmanEntity
                || creature instanceof RedDragonOffspringEntity
                || creature instanceof PigmanEntity
                || creature instanceof GuardPigmanEntity;
    }

    @Override
    public void beforeTick(LivingEntity creature, Player player) {
        int look = Morph.lookOf(player);
        if (creature instanceof ZombiePigmanEntity zombie) {
            setConverting(zombie, (look & CURING) != 0);
        } else if (creature instanceof RedDragonOffspringEntity dragon) {
            boolean flying = (look & OFFSPRING_FLYING) != 0;
            dragon.setTired((look & OFFSPRING_TIRED) != 0);
            dragon.setFlying(flying);
            dragon.setStamina(look >>> OFFSPRING_STAMINA_SHIFT);
            // The player's horizontal movement along the direction it faces:
            Vec3 moved = new Vec3(player.m_20185_() - player.f_19854_, 0.0D, player.m_20189_() - player.f_19856_);
            float yaw = player.m_146908_() * 0.017453292F;
            // Takes the dot product with the facing direction (-sin yaw, cos yaw). At yaw 0, a
            // step of 0.1 along +z gives ahead 0.1, and a step of 0.1 along -z gives -0.1, which
            // plays the reverse animation.
            double ahead = moved.f_82479_ * -Math.sin(yaw) + moved.f_82481_ * Math.cos(yaw);
            dragon.reverseAnim.play(ahead < -STILL);
            // Hover needs flying and no forward speed above STILL, so backing up while flying
            // plays both animations.
            dragon.hoverAnim.play(flying && ahead <= STILL);
        } else if (creature instanceof RedDragonBossEntity boss) {
            int pylon = (look & SHIELDED) != 0 ? PYLON_TIME : 0;
            // Written only when it differs, so an unchanged pylon time is not set again every
            // tick.
            if (boss.getPylonTime() != pylon) {
                boss.setPylonTime(pylon);
            }
        } else if (creature instanceof PigmanEntity pigman) {
            // Converting to a zombie:
            pigman.setConvertTime((look & ZOMBIFYING) != 0 ? 1 : 0);
        } else if (creature instanceof GuardPigmanEntity guard) {
            guard.setConvertTime((look & ZOMBIFYING) != 0 ? 1 : 0);
        }
    }

    private static void setConverting(ZombiePigmanEntity zombie, boolean converting) {
        EntityDataAccessor<Boolean> flag = convertingFlag();
        // Reads the synced value first and writes only on a change; when no flag was found, the
        // zombie pigman is left as it is.
        if (flag != null && zombie.m_20088_().m_135370_(flag) != converting) {
            zombie.m_20088_().m_135381_(flag, converting);
        }
    }

    @Nullable
    private static EntityDataAccessor<Boolean> convertingFlag() {
        // CONVERTING is a static field, hence get(null); once either static is set, no further
        // lookup happens.
        if (convertingFlag == null && !convertingFlagMissing) {
            try {
                Field field = ZombiePigmanEntity.class.getDeclaredField("CONVERTING");
                field.setAccessible(true);
                convertingFlag = (EntityDataAccessor<Boolean>) field.get(null);
            } catch (ReflectiveOperationException | RuntimeException e) {
                convertingFlagMissing = true;
            }
        }
        return convertingFlag;
    }

    @Override
    public int powerLength(String power) {
        return switch (power) {
            case BOLT -> BOLT_LENGTH;
            case CLOUDS -> CLOUDS_LENGTH;
            case WIND -> WIND_LENGTH;
            case BURN -> BURN_LENGTH;
            case BARTER -> BARTER_LENGTH;
            case PURPLE_ARROW -> PURPLE_ARROW_LENGTH;
            case AURA -> AURA_LENGTH;
            // Any other power name gets 12 ticks.
            default -> 12;
        };
    }

    @Override
    public void startPower(LivingEntity creature, String power, Player player) {
        // Recorded before the switch, so a power with no case here, or a creature its case doesn't
        // fit, is still tracked until endPower.
        showing.put(creature, power);
        switch (power) {
            case BOLT -> {
                if (creature instanceof RedDragonBossEntity dragon) {
                    dragon.boltChargeAnim.play();
                }
            }
            case CLOUDS -> {
                if (creature instanceof RedDragonBossEntity dragon) {
                    dragon.cloudPrepAnim.play();
                }
            }
            case WIND -> {
                if (creature instanceof RedDragonBossEntity dragon) {
                    dragon.windBlowAnim.play();
                }
            }
            case BURN -> {
                if (creature instanceof AbstractSteveEntity) {
                    creature.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42409_));
                }
            }
            case BARTER -> {
                // The Rana holds a cyan rose in its off hand.
                if (creature instanceof RanaEntity) {
                    // cyanRose may return an empty stack, which leaves the off hand empty.
                    creature.m_8061_(EquipmentSlot.OFFHAND, cyanRose());
                }
            }
            case PURPLE_ARROW -> {
                if (creature instanceof RangedPigmanEntity pigman) {
                    startShot(pigman, player);
                }
            }
            case AURA -> {
                // The pigman drinks a potion of Golden Aura.
                if (creature instanceof PigmanEntity pigman) {
                    // The potion replaces whatever the main hand held, and that hand is then put
                    // to use; endPower empties the hand again.
                    pigman.m_8061_(EquipmentSlot.MAINHAND,
                            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), RediscoveredEffects.GOLDEN_AURA_POTION.get()));
                    pigman.m_6672_(InteractionHand.MAIN_HAND);
                }
            }
        }
    }

    @Override
    public void endPower(LivingEntity creature, String power) {
        // Removed up front, so afterTick stops touching this creature's animations.
        showing.remove(creature);
        switch (power) {
            case BOLT -> {
                if (creature instanceof RedDragonBossEntity dragon) {
                    // Both bolt animations are stopped, since afterTick may already have moved on
                    // from charge to shoot.
                    dragon.boltShootAnim.stop();
                    dragon.boltChargeAnim.stop();
                }
            }
            case CLOUDS -> {
                if (creature instanceof RedDragonBossEntity dragon) {
                    dragon.cloudPrepAnim.stop();
                }
            }
            case WIND -> {
                if (creature instanceof RedDragonBossEntity dragon) {
                    dragon.windBlowAnim.stop();
                }
            }
            case BURN, BARTER -> {
                // One case covers both powers: either creature type gets its off hand emptied,
                // whatever it held before startPower.
                if (creature instanceof AbstractSteveEntity || creature instanceof RanaEntity) {
                    creature.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
                }
            }
            case PURPLE_ARROW -> {
                if (creature instanceof RangedPigmanEntity pigman) {
                    endShot(pigman);
                }
            }
            case AURA -> {
                if (creature instanceof PigmanEntity pigman) {
                    pigman.m_5810_();
                    pigman.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                }
            }
        }
    }

    @Override
    public void afterTick(LivingEntity creature, Player player) {
        String power = showing.get(creature);
        if (power == null) {
            return;
        }
        if (creature instanceof RedDragonBossEntity dragon) {
            switch (power) {
                case BOLT -> {
                    // The charge leads into the shot at the charge apex; once the shot's apex
                    // count reaches BOLT_SHOT_TOP, both animations end.
                    if (dragon.boltChargeAnim.atApex()) {
                        dragon.boltShootAnim.play();
                    }
                    if (dragon.boltShootAnim.getApexTicks() >= BOLT_SHOT_TOP) {
                        dragon.boltShootAnim.stop();
                        dragon.boltChargeAnim.stop();
                    }
                }
                case CLOUDS -> {
                    if (dragon.cloudPrepAnim.getApexTicks() >= CLOUDS_TOP) {
                        dragon.cloudPrepAnim.stop();
                    }
                }
                case WIND -> {
                    // This comparison is strict, unlike the other two, so the wind stops only on
                    // the 161st apex tick.
                    if (dragon.windBlowAnim.getApexTicks() > WIND_TOP) {
                        dragon.windBlowAnim.stop();
                    }
                }
                default -> {
                }
            }
        } else if (creature instanceof RangedPigmanEntity pigman && power.equals(PURPLE_ARROW)) {
            // A crossbow takes time to load:
            Integer since = charging.get(pigman);
            // For example, if charging began at player tick 100, then at tick 125 (125 - 100 = 25)
            // the charge ends and the entry is dropped, so endShot skips repeating the same undo.
            if (since != null && player.f_19797_ - since >= CROSSBOW_CHARGE) {
                pigman.m_6136_(false);
                pigman.m_5810_();
                charging.remove(pigman);
            }
        }
    }

    private void startShot(RangedPigmanEntity pigman, Player player) {
        // A crossbow in either hand is used, with the main hand winning when both hold one; the
        // start tick goes into charging for afterTick.
        if (pigman.m_21205_().m_41720_() instanceof CrossbowItem || pigman.m_21206_().m_41720_() instanceof CrossbowItem) {
            InteractionHand hand = pigman.m_21205_().m_41720_() instanceof CrossbowItem ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            pigman.m_6136_(true);
            pigman.m_6672_(hand);
            charging.put(pigman, player.f_19797_);
        } else if (!(pigman.m_21205_().m_41720_() instanceof BowItem) && !(pigman.m_21206_().m_41720_() instanceof BowItem)) {
            if (pigman.m_21205_().m_41619_()) {
                pigman.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
                lentBow.add(pigman);
            }
        }
    }

    private void endShot(RangedPigmanEntity pigman) {
        // Undoes the charge only if startShot began one and afterTick has not already ended it.
        if (charging.remove(pigman) != null) {
            pigman.m_6136_(false);
            pigman.m_5810_();
        }
        // Only a lent bow is taken away; a bow the pigman held itself stays.
        if (lentBow.remove(pigman)) {
            pigman.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
    }

    /** The cyan rose, or an empty stack when it isn't registered. */
    private static ItemStack cyanRose() {
        Item rose = ForgeRegistries.ITEMS.getValue(new ResourceLocation("rediscovered", "cyan_rose"));
        // The registry gives air rather than null for an unregistered name, so both checks are
        // made.
        return rose == null || rose == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(rose);
    }
}
