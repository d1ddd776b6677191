/*
 * Implements three morph moves for creatures from Rediscovered. Each public entry method checks
 * its conditions and starts a timed move through RediscoveredCompat.Moves. It returns a number of
 * ticks, or 0 when nothing happened, and reports a blocked cast through MorphTools.hint with a key
 * that names the reason. Each started move passes a callback that receives the move's age and does
 * the timed work: putting the fire out, playing the barter sound, or firing the shot. The two
 * shooting helpers share the off-hand ammo rules held in trialItem, ammo and spend.
 */
package com.elneren.wukong.morph.compat;

import com.legacy.rediscovered.block.BaseFakeFireBlock;
import com.legacy.rediscovered.registry.RediscoveredItems;
import com.elneren.wukong.morph.MorphTools;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Moves for Rediscovered's creatures:
 * <ul>
 *   <li>Steve: {@code rd_burn_ground}, sets fire under the target and puts it
 *   out once the target burns or the move ends.</li>
 *   <li>Rana: {@code rd_barter}, spends one currency item and drops loot from
 *   the {@code rediscovered:gameplay/rana_trading} table.</li>
 *   <li>Ranged Pigman: {@code rd_purple_arrow} and {@code rd_call_guards}.
 *   With a crossbow the shot is loaded and fired from the crossbow, otherwise
 *   from a bow; ammo comes from the off-hand when it holds arrows (or a
 *   firework for the crossbow), else a free purple arrow is shot.</li>
 * </ul>
 */
final class RediscoveredCreatures {

    /**
     * Move ids, used both in the per-creature power lists and as the name passed to moves.go.
     */
    static final String BURN = "rd_burn_ground";
    static final String BARTER = "rd_barter";
    static final String PURPLE_ARROW = "rd_purple_arrow";
    static final List<String> STEVE_POWERS = List.of(BURN);
    static final List<String> RANA_POWERS = List.of(BARTER);
    static final List<String> RANGED_PIGMAN_POWERS = List.of(PURPLE_ARROW, "rd_call_guards");

    /** The target must stand farther than the minimum and closer than the maximum. */
    static final double BURN_MIN_RANGE = 2.0D;
    static final double BURN_MAX_RANGE = 5.0D;
    /** No burn when other entities are this close around the target. */
    static final double BURN_CROWD = 1.5D;
    /** Ticks the fire stays before it is put out. */
    static final int BURN_LENGTH = 10;
    /**
     * Ticks added after the fire's length in burn's return value, so a successful burn returns 10
     * + 100 = 110.
     */
    static final int BURN_REST = 100;
    /** Length of the barter move; a sound plays on its last tick. */
    static final int BARTER_REST = 1490;
    /**
     * Barter spends an inventory item only if it carries this tag.
     */
    static final TagKey<Item> CURRENCY = TagKey.m_203882_(Registries.f_256913_,
            new ResourceLocation("rediscovered", "rana_currency"));
    static final ResourceLocation RANA_TRADING =
            new ResourceLocation("rediscovered", "gameplay/rana_trading");

    /**
     * Bow target search range, ticks until release, and ticks added after release in the return
     * value, so a bow shot returns 20 + 20 = 40.
     */
    static final double BOW_RANGE = 15.0D;
    static final int BOW_DRAW = 20;
    static final int BOW_REST = 20;
    /** Crossbow: loading sounds at 5 and 13, fully loaded at 25, then held 15
     *  ticks until it shoots. */
    static final double CROSSBOW_RANGE = 8.0D;
    static final int CROSSBOW_CHARGE = 25;
    static final int CROSSBOW_HOLD = 15;
    static final int CROSSBOW_LOADING_START = 5;
    static final int CROSSBOW_LOADING_MIDDLE = 13;
    /**
     * Passed as the speed by both shooting helpers when they aim.
     */
    static final float ARROW_SPEED = 1.6F;

    /**
     * Holds only static moves, so it has no instances.
     */
    private RediscoveredCreatures() {
    }

    /**
     * Places fire at the target's feet when it is in range, not already
     * burning, has ground to burn on and no one close around it. A blocked
     * cast says why.
     */
    static int burn(ServerPlayer player, RediscoveredCompat.Moves moves) {
        ServerLevel level = player.m_284548_();
        LivingEntity mark = MorphTools.target(player, BURN_MAX_RANGE);
        if (mark == null) {
            return 0;
        }
        // Both bounds are exclusive, so a target at exactly 2.0 or 5.0 blocks is refused with
        // rd_burn_range.
        double gap = mark.m_20270_(player);
        if (gap <= BURN_MIN_RANGE || gap >= BURN_MAX_RANGE) {
            MorphTools.hint(player, "rd_burn_range");
            return 0;
        }
        if (mark.m_6060_()) {
            MorphTools.hint(player, "rd_burn_alight");
            return 0;
        }
        // The fire goes into the block position of the target itself, and its state comes from the
        // Rediscovered fake-fire block for that spot. A null state and a failed check against the
        // face below both count as no ground.
        BlockPos cast = mark.m_20183_();
        BlockState fire = BaseFakeFireBlock.m_49245_(level, cast);
        if (fire == null || !BaseFireBlock.m_49255_(level, cast, Direction.DOWN)) {
            MorphTools.hint(player, "rd_burn_no_ground");
            return 0;
        }
        // Any other entity inside the target's box, grown by 1.5 on every side, blocks the cast
        // before anything is placed.
        if (!level.m_45933_(mark, mark.m_20191_().m_82400_(BURN_CROWD)).isEmpty()) {
            MorphTools.hint(player, "rd_burn_crowded");
            return 0;
        }

        level.m_5594_(null, cast, SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F,
                level.m_213780_().m_188501_() * 0.4F + 0.8F);
        level.m_7731_(cast, fire, 11);
        level.m_142346_(player, GameEvent.f_157797_, cast);

        // The callback returns false and leaves the block untouched once the target is dead or
        // removed, or once the block at cast is no longer a fire block.
        moves.go(player, BURN, false, BURN_LENGTH, age -> {
            if (!mark.m_6084_() || mark.m_213877_()
                    || !(level.m_8055_(cast).m_60734_() instanceof BaseFireBlock)) {
                return false;
            }
            // Otherwise the fire is removed with a hiss if the target has caught fire, or on the
            // last tick. With BURN_LENGTH 10 the last tick is age 9, where age + 1 reaches 10.
            if (mark.m_6060_() || age + 1 >= BURN_LENGTH) {
                level.m_46961_(cast, false);
                level.m_5594_(null, cast, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5F,
                        2.6F + (level.m_213780_().m_188501_() - level.m_213780_().m_188501_()) * 0.8F);
                return false;
            }
            return true;
        }, null);
        // Every blocked cast above returns 0; a placed fire returns 110.
        return BURN_LENGTH + BURN_REST;
    }

    /**
     * Spends one currency item from the inventory, drops loot from Rana's
     * trading table at the player and holds the move for {@link #BARTER_REST}.
     */
    static int barter(ServerPlayer player, RediscoveredCompat.Moves moves) {
        ServerLevel level = player.m_284548_();
        Inventory inventory = player.m_150109_();
        ItemStack currency = null;
        // The loop condition stops at the first tagged stack in slot order. An inventory without
        // one gets rd_no_currency and nothing is spent.
        for (int i = 0; i < inventory.m_6643_() && currency == null; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_204117_(CURRENCY)) {
                currency = stack;
            }
        }
        if (currency == null) {
            MorphTools.hint(player, "rd_no_currency");
            return 0;
        }
        // Exactly one item is taken from that stack, and this happens before any loot is rolled.
        currency.m_41774_(1);

        // The loot is rolled from the table named by RANA_TRADING, with the player and a position
        // taken from the player as context.
        LootTable table = level.m_7654_().m_278653_().m_278676_(RANA_TRADING);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, player.m_146892_())
                .m_287286_(LootContextParams.f_81455_, player)
                .m_287235_(LootContextParamSets.f_81416_);
        // Every rolled stack is thrown from one block above the player's position.
        Vec3 at = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        for (ItemStack stack : table.m_287195_(params)) {
            BehaviorUtils.m_22613_(player, stack, at);
        }

        moves.go(player, BARTER, false, BARTER_REST, age -> {
            // With BARTER_REST at 1490 the sound plays at age 1489, the last tick named in the
            // field's comment. The callback never returns false, so only the move's length ends
            // it.
            if (age == BARTER_REST - 1) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11675_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            return true;
        }, null);
        return BARTER_REST;
    }

    /**
     * Shoots at the target with the creature's crossbow or, without one, a bow.
     */
    static int purpleArrow(ServerPlayer player, LivingEntity creature, RediscoveredCompat.Moves moves) {
        // This is the only move here that refuses to start while another move is running.
        if (moves.busy(player)) {
            MorphTools.hint(player, "rd_busy");
            return 0;
        }
        ServerLevel level = player.m_284548_();
        // The creature's held item, not the player's, decides between the crossbow path and the
        // bow path.
        if (creature.m_21205_().m_41720_() instanceof CrossbowItem) {
            LivingEntity mark = MorphTools.target(player, CROSSBOW_RANGE);
            if (mark == null) {
                return 0;
            }
            final LivingEntity target = mark;
            // The draw is 25 loading ticks plus 15 held, which gives 40. Because the callback
            // compares age + 1, the sounds play at ages 4, 12 and 24 and the shot at age 39.
            final int draw = CROSSBOW_CHARGE + CROSSBOW_HOLD;
            moves.go(player, PURPLE_ARROW, true, draw, age -> {
                // A dead or removed target returns false before any later sound or shot.
                if (!target.m_6084_() || target.m_213877_()) {
                    return false;
                }
                if (age + 1 == CROSSBOW_LOADING_START) {
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11843_, SoundSource.PLAYERS, 0.5F, 1.0F);
                } else if (age + 1 == CROSSBOW_LOADING_MIDDLE) {
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11842_, SoundSource.PLAYERS, 0.5F, 1.0F);
                } else if (age + 1 == CROSSBOW_CHARGE) {
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11841_, SoundSource.PLAYERS, 1.0F,
                            1.0F / (level.m_213780_().m_188501_() * 0.5F + 1.0F) + 0.2F);
                } else if (age + 1 == draw) {
                    shootCrossbow(player, target);
                }
                return true;
            }, null);
            // No rest is added here, so the crossbow returns 40, the same total as the bow's 20 +
            // 20.
            return draw;
        }

        // Without a crossbow the target search reaches 15 blocks instead of 8.
        LivingEntity mark = MorphTools.target(player, BOW_RANGE);
        if (mark == null) {
            return 0;
        }
        final LivingEntity target = mark;
        moves.go(player, PURPLE_ARROW, true, BOW_DRAW, age -> {
            if (!target.m_6084_() || target.m_213877_()) {
                return false;
            }
            // The shot comes at age 19, the last tick of the 20-tick draw.
            if (age + 1 == BOW_DRAW) {
                shootBow(player, target);
            }
            return true;
        }, null);
        return BOW_DRAW + BOW_REST;
    }

    /** Whether the off-hand holds usable ammo: arrows, or a firework for a crossbow. */
    private static boolean trialItem(ServerPlayer player, boolean crossbow) {
        ItemStack offHand = player.m_21206_();
        // && binds tighter than ||, so arrows count for both weapons, while a firework counts only
        // when crossbow is true.
        return offHand.m_204117_(ItemTags.f_13161_)
                || crossbow && offHand.m_150930_(Items.f_42688_);
    }

    /** The off-hand ammo when usable, otherwise a fresh purple arrow. */
    private static ItemStack ammo(ServerPlayer player, boolean crossbow) {
        return trialItem(player, crossbow) ? player.m_21206_()
                : RediscoveredItems.purple_arrow.m_7968_();
    }

    /** Uses up one off-hand item when the shot came from there, except in creative. */
    private static void spend(ServerPlayer player, boolean own) {
        // Creative players keep their off-hand ammo even when the shot used it.
        if (own && !player.m_150110_().f_35937_) {
            player.m_21206_().m_41774_(1);
        }
    }

    private static void shootBow(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        // own is read before the arrow is made, so spend later knows whether the ammo came from
        // the off-hand.
        boolean own = trialItem(player, false);
        ItemStack ammo = ammo(player, false);
        AbstractArrow arrow = ProjectileUtil.m_37300_(player, ammo, 1.0F);
        // Free purple arrows get CREATIVE_ONLY pickup, so shooting them does not turn them into
        // items for the player.
        if (!own) {
            arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        }

        double dx = target.m_20185_() - player.m_20185_();
        // The aim point is a third of the target's height above the bottom of its box, measured
        // from the arrow's own height.
        double dy = target.m_20191_().f_82289_ + (target.m_20206_() / 3.0F) - arrow.m_20186_();
        double dz = target.m_20189_() - player.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The aim is raised by a fifth of the horizontal distance, so a target 10 blocks away adds
        // 2.0 to dy. The spread is 14 minus four times the difficulty's id; for example, an id of
        // 2 gives 6.
        arrow.m_6686_(dx, dy + horizontal * 0.20000000298023224D, dz, ARROW_SPEED,
                (float) (14 - level.m_46791_().m_19028_() * 4));

        // The off-hand item is spent only after the arrow has been built from that stack.
        spend(player, own);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0F,
                1.0F / (player.m_217043_().m_188501_() * 0.4F + 0.8F));
        level.m_7967_(arrow);
    }

    private static void shootCrossbow(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        boolean own = trialItem(player, true);
        ItemStack ammo = ammo(player, true);
        Projectile projectile;
        // A firework reaches this branch only when it sits in the off-hand, since the fallback
        // ammo is a purple arrow.
        if (ammo.m_150930_(Items.f_42688_)) {
            projectile = new FireworkRocketEntity(level, ammo, player, player.m_20185_(),
                    player.m_20188_() - 0.15000000596046448D, player.m_20189_(), true);
        } else {
            // Ammo whose item is not an ArrowItem is built through the fallback item in
            // Items.f_42412_, with the ammo stack still passed in.
            ArrowItem arrowItem = ammo.m_41720_() instanceof ArrowItem item ? item
                    : (ArrowItem) Items.f_42412_;
            AbstractArrow arrow = arrowItem.m_6394_(level, ammo, player);
            arrow.m_36740_(SoundEvents.f_11840_);
            arrow.m_36793_(true);
            if (!own) {
                arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            }
            projectile = arrow;
        }

        double dx = target.m_20185_() - player.m_20185_();
        double dz = target.m_20189_() - player.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The same third-height aim and the same distance lift as in shootBow, here measured from
        // the projectile's height.
        double dy = target.m_20227_(0.3333333333333333D) - projectile.m_20186_()
                + horizontal * 0.20000000298023224D;
        // The speed and the difficulty-based spread apply the same way to fireworks and arrows.
        projectile.m_6686_(dx, dy, dz, ARROW_SPEED, (float) (14 - level.m_46791_().m_19028_() * 4));

        spend(player, own);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11847_, SoundSource.PLAYERS, 1.0F,
                1.0F / (player.m_217043_().m_188501_() * 0.4F + 0.8F));
        // The projectile enters the world only after it is aimed and the ammo is spent.
        level.m_7967_(projectile);
    }
}
