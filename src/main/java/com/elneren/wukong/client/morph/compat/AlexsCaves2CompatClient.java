/*
 * Gives each Alex's Caves creature the animations, held items and state flags that match its morph
 * powers, its attacks and the look integer read from the driving player. Per-creature bookkeeping
 * lives in weak-keyed maps, so an entry goes away once its creature is no longer reachable
 * elsewhere. startPower records the power and resets its tick count. afterTick advances that count
 * and uses it to put away shown items, and endPower drops the record and restores the usual hold.
 * beforeTick stores the owner and pushes look flags onto the creature. attack picks a swing from
 * the look's blow value, and afterTick also calls attack whenever the look's strike count changes.
 */
package com.elneren.wukong.client.morph.compat;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LanternfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TripodfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphTools;
import com.elneren.wukong.morph.compat.AlexsCaves2Looks;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

/**
 * Client side of Alex's Caves compat: plays each creature's animations for
 * morph powers and attacks, and mirrors the player's state and look onto the
 * creature every tick.
 */
final class AlexsCaves2CompatClient implements CreatureCompatClient {
    /**
     * Used only by chargeHorn, which logs at debug level just before it rethrows.
     */
    private static final Logger LOG = LogUtils.getLogger();

    // Which player is driving each creature.
    private final Map<LivingEntity, Player> owners = new WeakHashMap<>();
    // The power currently playing, and for how many ticks it has played.
    private final Map<LivingEntity, String> showing = new WeakHashMap<>();
    /**
     * Set to 0 by startPower and raised by one in each afterTick, but only while showing holds a
     * power for the creature.
     */
    private final Map<LivingEntity, Integer> showingFor = new WeakHashMap<>();
    // The strike count last seen, so a change can be swung for.
    private final Map<LivingEntity, Integer> strikesShown = new WeakHashMap<>();
    // Ticks left of a short after-blow effect (caniac spin, gum worm bite).
    private final Map<LivingEntity, Integer> brief = new WeakHashMap<>();
    // The look from the previous tick, to spot changes.
    private final Map<LivingEntity, Integer> lastLook = new WeakHashMap<>();

    // Private charge fields of CandicornEntity, looked up once by reflection.
    @Nullable
    private Field chargeProgress;
    /**
     * Looked up together with chargeProgress, and only the null check on chargeProgress guards the
     * pair.
     */
    @Nullable
    private Field prevChargeProgress;

    /**
     * Every call returns a new instance with its own empty maps and uncached fields.
     */
    static CreatureCompatClient create() {
        return new AlexsCaves2CompatClient();
    }

    /**
     * Matches by instanceof, so subclasses of any listed type count too.
     */
    @Override
    public boolean knows(LivingEntity creature) {
        return creature instanceof LanternfishEntity
            || creature instanceof SeaPigEntity
            || creature instanceof HullbreakerEntity
            || creature instanceof GossamerWormEntity
            || creature instanceof TripodfishEntity
            || creature instanceof DeepOneBaseEntity
            || creature instanceof MineGuardianEntity
            || creature instanceof GloomothEntity
            || creature instanceof UnderzealotEntity
            || creature instanceof WatcherEntity
            || creature instanceof CorrodentEntity
            || creature instanceof VesperEntity
            || creature instanceof ForsakenEntity
            || creature instanceof SweetishFishEntity
            || creature instanceof CaniacEntity
            || creature instanceof GumbeeperEntity
            || creature instanceof CandicornEntity
            || creature instanceof CaramelCubeEntity
            || creature instanceof GumWormEntity
            || creature instanceof GummyBearEntity
            || creature instanceof LicowitchEntity
            || creature instanceof GingerbreadManEntity;
    }

    @Override
    public int powerLength(String power) {
        // Gives a length in ticks: a fixed count for the powers with no single matching animation,
        // otherwise the duration of the animation that startPower plays. For example
        // "ac_gumbeeper_gumball" gives 5, and "ac_deep_one_mage_waves" shares the attack duration
        // with the water bolt. Any unlisted name gives 1.
        return switch (power) {
            case "ac_candicorn_leap" -> 20;
            case "ac_gumbeeper_gumball" -> 5;
            case "ac_gumbeeper_burst" -> 20;
            case "ac_caniac_lunge" -> CaniacEntity.ANIMATION_LUNGE.getDuration();

            case "ac_licowitch_peppermint" -> LicowitchEntity.ANIMATION_SPELL_0.getDuration();
            case "ac_licowitch_hex" -> LicowitchEntity.ANIMATION_SPELL_1.getDuration();
            case "ac_licowitch_potion" -> LicowitchEntity.ANIMATION_SWING_RIGHT.getDuration();
            case "ac_deep_one_mage_spin" -> DeepOneMageEntity.ANIMATION_SPIN.getDuration();
            case "ac_deep_one_mage_water_bolt", "ac_deep_one_mage_waves" -> DeepOneMageEntity.ANIMATION_ATTACK.getDuration();

            case "ac_forsaken_sonic" -> ForsakenEntity.ANIMATION_SONIC_ATTACK.getDuration();
            case "ac_forsaken_sonic_blast" -> ForsakenEntity.ANIMATION_SONIC_BLAST.getDuration();
            case "ac_forsaken_leap" -> ForsakenEntity.ANIMATION_PREPARE_JUMP.getDuration();

            case "ac_gummy_bear_fish" -> GummyBearEntity.ANIMATION_FISH.getDuration();

            case "ac_gingerbread_man_steal" -> GingerbreadManEntity.ANIMATION_SWING_RIGHT.getDuration();
            case "ac_hullbreaker_bite" -> HullbreakerEntity.ANIMATION_BITE.getDuration();
            case "ac_hullbreaker_bash" -> HullbreakerEntity.ANIMATION_BASH.getDuration();
            case "ac_deep_one_barter" -> DeepOneEntity.ANIMATION_TRADE.getDuration();
            case "ac_deep_one_ink_bomb" -> DeepOneEntity.ANIMATION_THROW.getDuration();
            case "ac_deep_one_knight_trident" -> DeepOneKnightEntity.ANIMATION_THROW.getDuration();
            case "ac_mine_guardian_explode" -> 18;
            case "ac_underzealot_break_light" -> UnderzealotEntity.ANIMATION_BREAKTORCH.getDuration();

            case "ac_sea_pig_digest" -> 20;

            default -> 1;
        };
    }

    @Override
    public void startPower(LivingEntity creature, String power, Player player) {
        // Recorded before the switch, so afterTick counts ticks even for powers that change no
        // animation, such as "ac_candicorn_leap".
        showing.put(creature, power);
        showingFor.put(creature, 0);

        // The look integer feeds itemOf for the barter and digest powers.
        int look = MorphTools.look(player);

        switch (power) {
            case "ac_deep_one_barter" -> {
                if (creature instanceof DeepOneBaseEntity deepOne) {
                    // The trade animation comes from the creature itself rather than from a shared
                    // constant.
                    animate(creature, deepOne.getTradingAnimation());
                    // Shows the traded item in its hand.
                    hold(creature, itemOf(look));
                }
            }
            case "ac_deep_one_ink_bomb" -> {
                // A DeepOneKnightEntity uses its own throw and any other creature uses the
                // DeepOneEntity one. Creatures that are not IAnimatedEntity are left alone by
                // animate.
                Animation animation = creature instanceof DeepOneKnightEntity
                    ? DeepOneKnightEntity.ANIMATION_THROW
                    : DeepOneEntity.ANIMATION_THROW;
                animate(creature, animation);
                // afterTick swaps the bomb back to usualHold once the power has run more than 10
                // ticks.
                hold(creature, new ItemStack(ACItemRegistry.INK_BOMB.get()));
            }
            // No item is set here, and afterTick empties the hand after 8 ticks.
            case "ac_deep_one_knight_trident" ->
                animate(creature, DeepOneKnightEntity.ANIMATION_THROW);
            case "ac_deep_one_mage_spin" ->
                animate(creature, DeepOneMageEntity.ANIMATION_SPIN);
            case "ac_deep_one_mage_water_bolt", "ac_deep_one_mage_waves" ->
                animate(creature, DeepOneMageEntity.ANIMATION_ATTACK);
            case "ac_forsaken_leap" ->
                animate(creature, ForsakenEntity.ANIMATION_PREPARE_JUMP);
            case "ac_forsaken_sonic" ->
                animate(creature, ForsakenEntity.ANIMATION_SONIC_ATTACK);
            case "ac_forsaken_sonic_blast" ->
                animate(creature, ForsakenEntity.ANIMATION_SONIC_BLAST);
            case "ac_gingerbread_man_steal" -> {
                if (creature instanceof GingerbreadManEntity gingerbread) {
                    // The same animation attack uses for this creature.
                    animate(creature, gingerbread.getAnimationForHand(false));
                }
            }
            case "ac_gummy_bear_fish" ->
                animate(creature, GummyBearEntity.ANIMATION_FISH);
            case "ac_hullbreaker_bash" -> {
                if (creature instanceof HullbreakerEntity hullbreaker) {
                    animate(creature, HullbreakerEntity.ANIMATION_BASH);
                    // endPower sets the interest level back to 0 for both hullbreaker powers.
                    hullbreaker.setInterestLevel(6);
                }
            }
            case "ac_hullbreaker_bite" -> {
                if (creature instanceof HullbreakerEntity hullbreaker) {
                    animate(creature, HullbreakerEntity.ANIMATION_BITE);
                    hullbreaker.setInterestLevel(6);
                }
            }
            case "ac_licowitch_hex" -> {
                animate(creature, LicowitchEntity.ANIMATION_SPELL_1);
                hold(creature, new ItemStack(ACItemRegistry.SUGAR_STAFF.get()));
            }
            case "ac_licowitch_peppermint" -> {
                animate(creature, LicowitchEntity.ANIMATION_SPELL_0);
                hold(creature, new ItemStack(ACItemRegistry.SUGAR_STAFF.get()));
            }
            case "ac_licowitch_potion" -> {
                // Swings with the player's main arm.
                Animation animation = player.m_5737_() == HumanoidArm.LEFT
                    ? LicowitchEntity.ANIMATION_SWING_LEFT
                    : LicowitchEntity.ANIMATION_SWING_RIGHT;
                animate(creature, animation);
                // afterTick empties the hand once this power has run more than 6 ticks.
                hold(creature, LicowitchEntity.hungerPotion.m_41777_());
            }
            // Only the matching type is flagged, and endPower clears the flag. A guardian is still
            // defused near the end by neverBlowUp.
            case "ac_mine_guardian_explode", "ac_gumbeeper_burst" -> {
                if (creature instanceof MineGuardianEntity guardian) guardian.setExploding(true);
                else if (creature instanceof GumbeeperEntity gumbeeper) gumbeeper.setExploding(true);
            }

            case "ac_caniac_lunge" ->
                animate(creature, CaniacEntity.ANIMATION_LUNGE);
            // Shows the item picked by the look number with no animation. endPower restores
            // usualHold, which is empty for every creature except the knight.
            case "ac_sea_pig_digest" -> hold(creature, itemOf(look));
            case "ac_underzealot_break_light" ->
                animate(creature, UnderzealotEntity.ANIMATION_BREAKTORCH);

            case "ac_gumbeeper_gumball" -> {
                // afterTick sets the flag again each tick while this power is showing.
                if (creature instanceof GumbeeperEntity gumbeeper) gumbeeper.setShooting(true);
            }
            // Unlisted powers, including the candicorn leap, only get recorded in showing.
            // beforeTick acts on the leap.
            default -> {}
        }
    }

    @Override
    public void endPower(LivingEntity creature, String power) {
        // Cleared before the switch, so the licowitch stop-eating check in beforeTick treats the
        // creature as idle from now on.
        showing.remove(creature);
        showingFor.remove(creature);

        switch (power) {
            // The knight gets its usual item back, and every other creature is left with an empty
            // hand.
            case "ac_sea_pig_digest", "ac_deep_one_ink_bomb", "ac_deep_one_barter",
                "ac_deep_one_knight_trident", "ac_licowitch_peppermint", "ac_licowitch_hex",
                "ac_licowitch_potion" -> hold(creature, usualHold(creature));
            case "ac_hullbreaker_bash", "ac_hullbreaker_bite" -> {
                if (creature instanceof HullbreakerEntity hullbreaker) hullbreaker.setInterestLevel(0);
            }
            // Ends the exploding state that startPower set for either creature type.
            case "ac_mine_guardian_explode", "ac_gumbeeper_burst" -> {
                if (creature instanceof MineGuardianEntity guardian) guardian.setExploding(false);
                else if (creature instanceof GumbeeperEntity gumbeeper) gumbeeper.setExploding(false);
            }
            default -> {}
        }
    }

    @Override
    public boolean attack(LivingEntity creature) {
        // owners is filled by beforeTick, so before the first tick the blow is 0 and the first
        // animation of each pair plays.
        Player player = owners.get(creature);
        int blow = player == null ? 0 : AlexsCaves2Looks.blow(MorphTools.look(player));

        if (creature instanceof HullbreakerEntity) {
            animate(creature, HullbreakerEntity.ANIMATION_BITE);
        } else if (creature instanceof DeepOneKnightEntity) {
            animate(creature, blow == 0
                ? DeepOneKnightEntity.ANIMATION_SCRATCH
                : DeepOneKnightEntity.ANIMATION_BITE);
        } else if (creature instanceof DeepOneEntity) {
            animate(creature, blow == 0
                ? DeepOneEntity.ANIMATION_SCRATCH
                : DeepOneEntity.ANIMATION_BITE);
        } else if (creature instanceof UnderzealotEntity) {
            animate(creature, blow == 0
                ? UnderzealotEntity.ANIMATION_ATTACK_0
                : UnderzealotEntity.ANIMATION_ATTACK_1);
        } else if (creature instanceof WatcherEntity) {
            animate(creature, blow == 0
                ? WatcherEntity.ANIMATION_ATTACK_0
                : WatcherEntity.ANIMATION_ATTACK_1);
        } else if (creature instanceof CorrodentEntity) {
            animate(creature, CorrodentEntity.ANIMATION_BITE);
        } else if (creature instanceof VesperEntity) {
            animate(creature, VesperEntity.ANIMATION_BITE);
        } else if (creature instanceof ForsakenEntity) {
            // Blow 1, 2 and 3 pick the left slash, right slash and ground smash. For example, blow
            // 2 gives the right slash, and 0 or any other value gives the bite.
            Animation animation = switch (blow) {
                case 1 -> ForsakenEntity.ANIMATION_LEFT_SLASH;
                case 2 -> ForsakenEntity.ANIMATION_RIGHT_SLASH;
                case 3 -> ForsakenEntity.ANIMATION_GROUND_SMASH;
                default -> ForsakenEntity.ANIMATION_BITE;
            };
            animate(creature, animation);
        } else if (creature instanceof CandicornEntity) {
            animate(creature, CandicornEntity.ANIMATION_STAB);
        } else if (creature instanceof GummyBearEntity) {
            animate(creature, blow == 0
                ? GummyBearEntity.ANIMATION_MAUL
                : GummyBearEntity.ANIMATION_SWIPE);
        } else if (creature instanceof GingerbreadManEntity gingerbread) {
            // The same animation as the "ac_gingerbread_man_steal" power.
            animate(creature, gingerbread.getAnimationForHand(false));
        } else if (creature instanceof CaniacEntity) {
            // Keeps the arm spinning for a few ticks after the blow.
            brief.put(creature, 12);
        } else if (creature instanceof GumWormEntity) {
            // beforeTick keeps biting on while this counter is above zero.
            brief.put(creature, 10);
        }
        // Always reports true, whatever the creature type, including types with no branch here.
        return true;
    }

    @Override
    public void beforeTick(LivingEntity creature, Player player) {
        // Refreshed every tick, so attack always reads the latest owner's look.
        owners.put(creature, player);

        int look = MorphTools.look(player);
        // Defaults to 0 on the first tick, so a licowitch flag that is already set then counts as
        // newly set.
        int before = lastLook.getOrDefault(creature, 0);
        lastLook.put(creature, look);
        // Read before the branches and counted down at the end. A caniac given 12 by attack sees
        // the values 12 down to 1 across 12 ticks before reaching 0.
        int briefLeft = brief.getOrDefault(creature, 0);

        if (creature instanceof DeepOneBaseEntity deepOne && !(creature instanceof DeepOneMageEntity)) {
            // Swims only when m_20069_ is true and m_20096_ is false.
            deepOne.setDeepOneSwimming(player.m_20069_() && !player.m_20096_());
        } else if (creature instanceof MineGuardianEntity guardian) {
            // Also called in afterTick, so the check runs on both sides of the creature's own
            // tick.
            neverBlowUp(guardian);
            guardian.setScanning(AlexsCaves2Looks.is(look, 0x100));
            // Forced open on every tick.
            guardian.setEyeClosed(false);
        } else if (creature instanceof UnderzealotEntity zealot) {
            zealot.setBuried(AlexsCaves2Looks.is(look, 0x100));
        } else if (creature instanceof WatcherEntity watcher) {
            watcher.setShadeMode(AlexsCaves2Looks.is(look, 0x100));
            watcher.setRunning(player.m_20142_());
        } else if (creature instanceof VesperEntity vesper) {
            boolean hanging = AlexsCaves2Looks.is(look, 0x100);
            vesper.setHanging(hanging);
            vesper.setFlying(!hanging && !player.m_20096_() && !player.m_20069_());
        } else if (creature instanceof GloomothEntity gloomoth) {
            gloomoth.setFlying(!player.m_20096_() && !player.m_20069_());
        } else if (creature instanceof ForsakenEntity forsaken) {
            forsaken.setLeaping(AlexsCaves2Looks.is(look, 0x100));
            forsaken.setRunning(player.m_20142_());
            // Reset to 0 every tick unless flag 0x200 is set, which gives 30.
            forsaken.setDarknessTime(AlexsCaves2Looks.is(look, 0x200) ? 30 : 0);
        } else if (creature instanceof TripodfishEntity tripodfish) {
            // Stands only when both checks hold and m_165925_ of m_20184_ is below 0.0001.
            tripodfish.setStanding(player.m_20069_() && player.m_20096_()
                && player.m_20184_().m_165925_() < 0.0001D);
        } else if (creature instanceof SweetishFishEntity fish) {
            // Same player, same colour, since colourOf depends only on m_20148_.
            fish.setGummyColor(colourOf(player));
        } else if (creature instanceof CaniacEntity caniac) {
            // The arm spins up while flagged or just after a blow, never mid-lunge.
            boolean lunging = caniac.getAnimation() == CaniacEntity.ANIMATION_LUNGE;
            boolean spinning = !lunging && (AlexsCaves2Looks.is(look, 0x100) || briefLeft > 0);
            // Speed rises by 5 per tick up to 30 (0, 5, 10 … 30 after six ticks) and drops
            // straight to 0 when spinning stops.
            caniac.setArmSpinSpeed(spinning ? Math.min(30.0F, caniac.getArmSpinSpeed() + 5.0F) : 0.0F);
            caniac.setRunning(player.m_20142_());
        } else if (creature instanceof GumbeeperEntity gumbeeper) {
            // Six gumballs minus the look number, clamped at zero. For example, number 2 gives 4
            // and number 8 gives 0.
            gumbeeper.setGumballsLeft(Math.max(0, 6 - AlexsCaves2Looks.number(look)));
            gumbeeper.setCharged(AlexsCaves2Looks.is(look, 0x100));
        } else if (creature instanceof CandicornEntity candicorn) {
            // The variant is picked by AlexsCaves2Looks.variety from m_20148_ with a range of 5.
            candicorn.setVariant(AlexsCaves2Looks.variety(player.m_20148_(), 5));
            candicorn.setRunning(player.m_20142_() || AlexsCaves2Looks.is(look, 0x100));
            candicorn.setChargeYaw(player.m_146908_());
            // Leaping while the leap power plays and the player is airborne.
            if ("ac_candicorn_leap".equals(showing.get(creature)) && !player.m_20096_()) {
                // Only ever set to true here.
                candicorn.setLeaping(true);
            }
        } else if (creature instanceof CaramelCubeEntity cube) {
            // Only ever set to true, and nothing here clears it.
            if (!player.m_20096_()) cube.setHasJumped(true);
        } else if (creature instanceof GumWormEntity worm) {
            worm.setTargetDigPitch(player.m_146909_());
            worm.setLeaping(AlexsCaves2Looks.is(look, 0x100));
            worm.setBiting(AlexsCaves2Looks.is(look, 0x200) || briefLeft > 0);
        } else if (creature instanceof GummyBearEntity bear) {
            bear.setGummyColor(colourOf(player));
            dance(creature, player);
            // The eat animation starts only when it isn't already playing, so it isn't restarted
            // every tick.
            if (AlexsCaves2Looks.is(look, 0x100) && bear.getAnimation() != GummyBearEntity.ANIMATION_EAT) {
                animate(creature, GummyBearEntity.ANIMATION_EAT);
            }
        } else if (creature instanceof LicowitchEntity) {
            // Comparing with the previous tick's look reacts only to the moment the flag changes.
            if (AlexsCaves2Looks.is(look, 0x100) && !AlexsCaves2Looks.is(before, 0x100)) {
                // Starts eating a candy cane when the flag is newly set.
                animate(creature, LicowitchEntity.ANIMATION_EAT);
                hold(creature, new ItemStack(ACBlockRegistry.CANDY_CANE.get()));
            } else if (!AlexsCaves2Looks.is(look, 0x100) && AlexsCaves2Looks.is(before, 0x100)
                && showing.get(creature) == null) {
                // Stops eating when the flag clears and no power is playing.
                animate(creature, IAnimatedEntity.NO_ANIMATION);
                // Uses the same empty stack that usualHold returns for creatures other than the
                // knight.
                hold(creature, ItemStack.f_41583_);
            }
        } else if (creature instanceof GingerbreadManEntity gingerbread) {
            gingerbread.setVariant(AlexsCaves2Looks.variety(player.m_20148_(), 9));
            // Each of the four LOST_LIMBS entries is tested against the look and drives one limb,
            // chosen by its pair of booleans.
            gingerbread.setLostLimb(true, true,
                AlexsCaves2Looks.is(look, AlexsCaves2Looks.LOST_LIMBS[0]));
            gingerbread.setLostLimb(false, true,
                AlexsCaves2Looks.is(look, AlexsCaves2Looks.LOST_LIMBS[1]));
            gingerbread.setLostLimb(true, false,
                AlexsCaves2Looks.is(look, AlexsCaves2Looks.LOST_LIMBS[2]));
            gingerbread.setLostLimb(false, false,
                AlexsCaves2Looks.is(look, AlexsCaves2Looks.LOST_LIMBS[3]));
            dance(creature, player);
        }

        // Stops at zero, because the decrement only runs while the counter is positive.
        if (briefLeft > 0) brief.put(creature, briefLeft - 1);
    }

    @Override
    public void afterTick(LivingEntity creature, Player player) {
        String power = showing.get(creature);
        // Read before the increment, so the first afterTick after startPower sees age 0 and stores
        // 1.
        int age = showingFor.getOrDefault(creature, 0);
        if (power != null) showingFor.put(creature, age + 1);

        int look = MorphTools.look(player);

        if (creature instanceof MineGuardianEntity guardian) {
            neverBlowUp(guardian);
        } else if (creature instanceof DeepOneMageEntity mage) {
            if (mage.getAnimation() == DeepOneMageEntity.ANIMATION_ATTACK
                && mage.getAnimationTick() < 16) {
                // Calls m_7822_ with 68 on every tick of the first 16 of the attack animation,
                // whether a power or anything else started it.
                mage.m_7822_((byte) 68);
            }
        } else if (creature instanceof DeepOneBaseEntity) {
            // Puts away what the gesture showed once it has played long enough.
            if ("ac_deep_one_ink_bomb".equals(power) && age > 10) {
                hold(creature, usualHold(creature));
            } else if ("ac_deep_one_knight_trident".equals(power) && age > 8) {
                hold(creature, ItemStack.f_41583_);
            }
        } else if (creature instanceof GumbeeperEntity gumbeeper) {
            // Keeps shooting while the gumball power plays.
            if ("ac_gumbeeper_gumball".equals(power)) gumbeeper.setShooting(true);
        } else if (creature instanceof CandicornEntity candicorn) {
            chargeHorn(candicorn, AlexsCaves2Looks.is(look, 0x100));
        } else if (creature instanceof GummyBearEntity bear) {
            // Both flags follow whatever animation is playing, every tick.
            bear.setStanding(bear.isStandingAnimation());
            bear.setSitting(bear.isSittingAnimation());
        } else if (creature instanceof LicowitchEntity witch) {
            // && binds tighter than ||, so the hand empties either when the potion power is past 6
            // ticks or when the eat animation has reached tick 90.
            if ("ac_licowitch_potion".equals(power) && age > 6
                || witch.getAnimation() == LicowitchEntity.ANIMATION_EAT
                    && witch.getAnimationTick() >= 90) {
                hold(creature, ItemStack.f_41583_);
            }
        }

        // A change of strike count is answered with an attack swing.
        int strikes = AlexsCaves2Looks.strikes(look);
        // put returns the previous count, so the first tick (null) never swings. A change such as
        // 3 to 4 swings once.
        Integer shown = strikesShown.put(creature, strikes);
        // The int comparison unboxes shown, so values are compared rather than references.
        if (shown != null && shown != strikes) {
            // The result of attack is ignored here.
            attack(creature);
        }
    }

    /**
     * Does nothing for creatures that aren't IAnimatedEntity.
     */
    private static void animate(LivingEntity creature, Animation animation) {
        if (creature instanceof IAnimatedEntity animated) {
            animated.setAnimation(animation);
            // Resetting the tick restarts the animation even when the same one is already playing.
            animated.setAnimationTick(0);
        }
    }

    /** Replaces the main-hand item only when it differs. */
    private static void hold(LivingEntity creature, ItemStack stack) {
        // hold is called every tick on some afterTick paths, so this check keeps the slot from
        // being set again and again with an equal stack.
        if (!ItemStack.m_41728_(creature.m_21205_(), stack)) {
            creature.m_8061_(EquipmentSlot.MAINHAND, stack);
        }
    }

    private static ItemStack usualHold(LivingEntity creature) {
        // A DeepOneKnightEntity gets a new stack of Items.f_42713_ on each call.
        return creature instanceof DeepOneKnightEntity ? new ItemStack(Items.f_42713_) : ItemStack.f_41583_;
    }

    private static ItemStack itemOf(int look) {
        // The look number is shifted down by one to form the registry id, so number 0 gives -1 and
        // an empty hand, and number 5 looks up id 4.
        int id = AlexsCaves2Looks.number(look) - 1;
        Item item = id < 0 ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7942_(id);
        // Items.f_41852_, whether chosen for a negative id or returned by the lookup, gives the
        // empty stack rather than a stack of it.
        return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
    }

    private static GummyColors colourOf(Player player) {
        GummyColors[] colours = GummyColors.values();
        // variety receives the number of colours as its range, and its result is used as the index
        // into them.
        return colours[AlexsCaves2Looks.variety(player.m_20148_(), colours.length)];
    }

    private static void neverBlowUp(MineGuardianEntity guardian) {
        // Exploding is switched off as soon as the progress reaches 0.9, while the explosion is
        // still under way.
        if (guardian.isExploding() && guardian.getExplodeProgress(1.0F) >= 0.9F) {
            // Defuses just before the blast.
            guardian.setExploding(false);
        }
    }

    /** Grows the candicorn's charge while charging is flagged. */
    private void chargeHorn(CandicornEntity candicorn, boolean charging) {
        // The fields are looked up and opened on the first call only. Later calls reuse them from
        // this instance.
        try {
            if (chargeProgress == null) {
                chargeProgress = CandicornEntity.class.getDeclaredField("chargeProgress");
                prevChargeProgress = CandicornEntity.class.getDeclaredField("prevChargeProgress");
                chargeProgress.setAccessible(true);
                prevChargeProgress.setAccessible(true);
            }
            // When not charging nothing is written, and the creature's own values stand.
            if (charging) {
                float before = prevChargeProgress.getFloat(candicorn);
                // Adds one to the previous tick's charge, capped at 5. For example, 3.5 becomes
                // 4.5 and 4.5 becomes 5.
                chargeProgress.setFloat(candicorn, Math.min(5.0F, before + 1.0F));
            }
        } catch (ReflectiveOperationException e) {
            LOG.debug("Wukong: a candicorn's horn can't grow", e);
            // Rethrowing makes a reflection failure abort the calling tick rather than pass
            // silently.
            throw new IllegalStateException(e);
        }
    }

    /** Once a second, dances if a jukebox is near the player. */
    private void dance(LivingEntity creature, Player player) {
        // Runs only on ticks where the player's f_19797_ is a multiple of 20.
        if (player.f_19797_ % 20 != 0) return;
        // Searches a radius of 15 around m_20182_. A null result turns dancing off and clears the
        // stored jukebox position.
        BlockPos jukebox = MorphPowers.jukeboxNear(player.m_9236_(), player.m_20182_(), 15.0D, false);
        if (creature instanceof GummyBearEntity bear) {
            bear.setJukeboxPos(jukebox);
            bear.setDancing(jukebox != null);
        } else if (creature instanceof GingerbreadManEntity gingerbread) {
            gingerbread.setJukeboxPos(jukebox);
            gingerbread.setDancing(jukebox != null);
        }
    }
}
