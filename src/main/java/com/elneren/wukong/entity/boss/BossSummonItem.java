package com.elneren.wukong.entity.boss;

import com.elneren.wukong.entity.ErlangEntity;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A chapter boss summoning item. Using it summons the boss in front of the
 * player, facing them; the item is consumed only on a real summon.
 */
public class BossSummonItem extends Item {

    /** Radius in which a live boss of the same type refuses another summon. */
    private static final double ONE_AT_A_TIME = 96.0;
    /** Farthest distance in front of the player the boss is placed. */
    private static final double SUMMON_DISTANCE = 7.0;

    private final Supplier<? extends EntityType<? extends ChapterBossEntity>> boss;

    public BossSummonItem(Supplier<? extends EntityType<? extends ChapterBossEntity>> boss, Properties properties) {
        super(properties);
        this.boss = boss;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // On the client nothing is summoned; the outcome is decided on the server.
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer sp) {
            Mob boss = summon(sp, this.boss.get());
            if (boss == null) {
                return InteractionResultHolder.m_19100_(stack);
            }
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1); // a real summon spends the item; a refused one costs nothing
            }
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    // --- Summoning is shared with the shrine interaction ---

    /** Usage checks, then a real summon. null = refused, nothing spent. */
    @Nullable
    public static Mob summon(ServerPlayer player, EntityType<? extends Mob> type) {
        ServerLevel level = player.m_284548_();
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            player.m_5661_(Component.m_237115_("message.wukong.boss.peaceful")
                    .m_130940_(ChatFormatting.GRAY), true);
            return null;
        }
        // One live boss of this type nearby at a time; Erlang's stand-in doesn't count.
        if (!level.m_142425_(type, player.m_20191_().m_82400_(ONE_AT_A_TIME),
                boss -> boss.m_6084_()
                        && !(boss instanceof ErlangEntity erlang && erlang.isStandIn())).isEmpty()) {
            player.m_5661_(Component.m_237110_("message.wukong.boss.already_here",
                    type.m_20676_()).m_130940_(ChatFormatting.GRAY), true);
            return null;
        }
        Vec3 spot = findSpot(level, player, type);
        // Yaw plus 180 makes the boss face the player.
        Mob summoned = spot == null ? null : call(level, type, spot, player.m_146908_() + 180.0F, player);
        if (summoned == null) {
            player.m_5661_(Component.m_237115_("message.wukong.boss.no_room")
                    .m_130940_(ChatFormatting.GRAY), true);
            return null;
        }
        return summoned;
    }

    /**
     * Summons at a given spot without the one-at-a-time and placement checks.
     * Returns null on peaceful or when the entity could not be created.
     */
    @Nullable
    public static Mob wake(ServerLevel level, EntityType<? extends Mob> type, Vec3 spot, float yRot, ServerPlayer target) {
        // Used where the spot is already chosen. Only the peaceful check still applies, and no
        // message is sent.
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            return null;
        }
        return call(level, type, spot, yRot, target);
    }

    /**
     * Creates, places and spawns the boss, then announces it to nearby players.
     */
    @Nullable
    private static Mob call(ServerLevel level, EntityType<? extends Mob> type, Vec3 spot,
                            float yRot, ServerPlayer target) {
        Mob boss = type.m_20615_(level);
        if (boss == null) {
            return null;
        }
        boss.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, yRot, 0.0F);
        boss.m_5616_(yRot);
        boss.m_5618_(yRot);
        boss.m_6518_(level, level.m_6436_(BlockPos.m_274446_(spot)),
                MobSpawnType.MOB_SUMMONED, null, null);
        // The target is set before the boss is added to the level.
        boss.m_6710_(target);

        level.m_7967_(boss);
        level.m_8767_(ParticleTypes.f_123755_, spot.f_82479_, spot.f_82480_ + 1.0, spot.f_82481_, 40, 0.6, 1.0, 0.6, 0.02);
        level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11700_,
                SoundSource.HOSTILE, 2.0F, 0.6F);
        Component arrives = Component.m_237110_("message.wukong.boss.arrives", type.m_20676_())
                .m_130940_(ChatFormatting.GOLD);
        for (ServerPlayer witness : level.m_6907_()) {
            // Squared distance: players within 64 blocks of the spot see the arrival message.
            if (witness.m_20238_(spot) < 64.0 * 64.0) {
                witness.m_5661_(arrives, false);
            }
        }
        // The trigger fires only for the target player, not for every witness.
        CriteriaTriggers.f_10580_.m_68256_(target, boss);
        return boss;
    }

    /** A clear spot on solid ground in front of the player, or null if none is close enough. */
    @Nullable
    private static Vec3 findSpot(ServerLevel level, Player player, EntityType<?> type) {
        Vec3 eye = player.m_146892_();
        Vec3 horizontal = new Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_);
        // When the player looks straight up or down, the look has no horizontal part, so the yaw
        // gives the direction.
        horizontal = horizontal.m_82556_() < 1.0e-4 ? Vec3.m_82498_(0.0F, player.m_146908_())
                : horizontal.m_82541_();

        // Never spawn through walls: cap the distance at what the gaze can reach.
        HitResult wall = level.m_45547_(new ClipContext(eye, eye.m_82549_(horizontal.m_82490_(SUMMON_DISTANCE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Example: a wall hit 4.5 away gives 3.5. With no hit, the clip ends 7 away, giving min(7,
        // 6) = 6, so a free view reaches 6, not 7. Walls under 3 away are raised to 2.
        double reach = Math.min(SUMMON_DISTANCE, wall.m_82450_().m_82554_(eye) - 1.0);
        reach = Math.max(2.0, reach);

        // Tries from farthest inward in 1-block steps: a reach of 6 tries 6, 5, 4, 3, 2; a reach
        // of 3.5 tries 3.5 and 2.5.
        for (double dist = reach; dist >= 2.0; dist -= 1.0) {
            Vec3 column = player.m_20182_().m_82549_(horizontal.m_82490_(dist));
            // Settle onto the ground: a little up, down to a little below feet.
            for (int dy = 3; dy >= -6; dy--) {
                BlockPos feet = BlockPos.m_274561_(column.f_82479_, player.m_20186_() + dy, column.f_82481_);
                if (!level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) {
                    continue;
                }
                // Y is the block's bottom; x and z keep the column's fractional position.
                Vec3 spot = new Vec3(column.f_82479_, feet.m_123342_(), column.f_82481_);
                if (level.m_45772_(type.m_20585_(spot.f_82479_, spot.f_82480_, spot.f_82481_))) {
                    return spot;
                }
            }
        }
        return null;
    }

    // --- Tooltip ---

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The tooltip key follows the item's registry path.
        tooltip.add(Component.m_237115_("tooltip.wukong." + ForgeRegistries.ITEMS.getKey(this).m_135815_())
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("tooltip.wukong.boss_summon.warning", boss.get().m_20676_())
                .m_130940_(ChatFormatting.RED));
    }
}
