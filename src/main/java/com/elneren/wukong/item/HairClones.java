package com.elneren.wukong.item;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.registry.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hair clones, summoned while holding the Ruyi Jingu Bang.
 *
 * <ul>
 *   <li>Activating again while clones are out recalls them, once they have
 *       all settled.</li>
 *   <li>If no clone can be placed, nothing is spent.</li>
 *   <li>A config-set cooldown follows a successful summon, shown in the
 *       action bar.</li>
 * </ul>
 */
public final class HairClones {

    /** Translation key of the key mapping. */
    public static final String KEY_MAPPING = "key.wukong.hair_clones";

    /**
     * Persisted-data key (inside {@code PlayerPersisted}) holding the game
     * time at which clones can be summoned again.
     */
    public static final String READY_AT = "wukong.hairClonesReadyAt";

    /**
     * Each clone must reach at least 10 on this count before a recall is accepted.
     */
    private static final int RECALL_GRACE_TICKS = 10;
    /**
     * groundBelow checks at most 48 blocks below the player.
     */
    private static final int MAX_DROP = 48;

    /**
     * Tried from farthest to nearest, so clones prefer the 3.0 ring.
     */
    private static final double[] RADII = {3.0, 2.2, 1.4};
    /**
     * Clones fan out over ±140 degrees from the facing. With 3 clones: -140, 0, 140.
     */
    private static final float SPREAD = 140.0F;
    /**
     * At each radius: level with the player first, then one block up, then one down.
     */
    private static final int[] HEIGHTS = {0, 1, -1};

    @Nullable
    public static InteractionHand staffHand(Player player) {
        // Checked in the enum's order, so with a staff in both hands the first hand in that order
        // wins.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.m_21120_(hand).m_41720_() instanceof RuyiJinguBangItem) return hand;
        }
        return null;
    }

    /** Summons the clones, or recalls them if they are already out. */
    public static void activate(ServerPlayer player) {
        if (staffHand(player) == null || !player.m_6084_() || player.m_5833_()) return;
        // A bound player can neither summon nor recall.
        if (Immobilize.isBound(player)) return;

        ServerLevel level = player.m_284548_();
        List<? extends HairCloneEntity> clones = clonesOf(player);
        // This branch always returns, so nothing is summoned while any clone is out, settled or
        // not.
        if (!clones.isEmpty()) {
            // Recall only once every clone has landed and lived a few ticks;
            // otherwise the press does nothing.
            boolean settled = clones.stream()
                    .allMatch(clone -> !clone.isArriving() && clone.f_19797_ >= RECALL_GRACE_TICKS);
            if (settled) {
                clones.forEach(HairCloneEntity::vanish);
                player.m_5661_(Component.m_237115_("message.wukong.clones.recalled")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return;
        }

        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        int cooldown = WukongConfig.ticks(WukongConfig.CLONE_COOLDOWN);
        long readyAt = persisted.m_128454_(READY_AT);
        // Never wait longer than one full cooldown.
        long remaining = Math.min(readyAt - level.m_46467_(), cooldown);
        if (remaining > 0) {
            // Rounds ticks up to whole seconds. 21 shows 2, 20 shows 1, and 1 still shows 1.
            player.m_5661_(Component.m_237110_("message.wukong.clones.cooldown",
                            (remaining + 19) / 20)
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        // The cooldown starts only after at least one clone is in the world.
        int summoned = summon(level, player);
        if (summoned <= 0) {
            // No place for them to stand: nothing is spent.
            player.m_5661_(Component.m_237115_("message.wukong.clones.no_ground")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        persisted.m_128356_(READY_AT, level.m_46467_() + cooldown);
        // Written back so the new time is stored even if the read returned a tag that was not yet
        // attached.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        player.m_5661_(Component.m_237110_("message.wukong.clones.summoned",
                        Component.m_237117_(KEY_MAPPING))
                .m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * Spawns the clones in a fan around the player, each on a clear,
     * walkable spot in line of sight of the player. Returns the number
     * actually spawned.
     */
    public static int summon(ServerLevel level, Player player) {
        // A count of 0 skips the loop. That returns 0 and shows the no_ground message.
        int count = WukongConfig.CLONE_COUNT.get();
        int lifespan = WukongConfig.ticks(WukongConfig.CLONE_DURATION);
        double hp = WukongConfig.CLONE_HEALTH.get();
        double dmg = WukongConfig.CLONE_DAMAGE.get();
        float yaw = player.m_146908_();
        Vec3 forward = Vec3.m_82498_(0.0F, yaw);
        // The forward direction turned 90 degrees, used for the sideways launch offset.
        Vec3 right = Vec3.m_82498_(0.0F, yaw + 90.0F);
        double reach = 3.2;
        // The cloud the clones leap from, pulled back in front of any wall ahead.
        Vec3 center = player.m_20182_().m_82549_(forward.m_82490_(reach)).m_82520_(0.0, 0.3, 0.0);
        Vec3 eye = player.m_20182_().m_82520_(0.0, 0.8, 0.0);
        HitResult wall = level.m_45547_(new ClipContext(eye, center.m_82520_(0.0, 0.5, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            // Pulls the cloud 0.6 short of the hit, but never nearer than 0.6. A hit 2.0 away
            // gives 1.4, a hit 0.9 away gives 0.6.
            reach = Math.max(0.6, wall.m_82450_().m_82546_(eye).m_165924_() - 0.6);
            center = player.m_20182_().m_82549_(forward.m_82490_(reach)).m_82520_(0.0, 0.3, 0.0);
        }
        int planted = 0;
        for (int i = 0; i < count; i++) {
            HairCloneEntity clone = ModEntities.HAIR_CLONE.get().m_20615_(level);
            if (clone == null) continue;
            // Evenly spaced. With 5 clones: -140, -70, 0, 70, 140. A single clone faces straight
            // ahead.
            float angle = (count == 1) ? 0.0F : -SPREAD + (2 * SPREAD) * i / (count - 1);
            Vec3 ground = findSpot(level, clone, player, yaw + angle);
            // A clone without a spot is never added and is dropped.
            if (ground == null) continue;
            clone.setup(player, lifespan, hp, dmg);
            // Launch points fan out sideways from the cloud.
            Vec3 launch = center.m_82549_(right.m_82490_(angle / SPREAD * 1.2));
            // The value grows by 2 for each clone already placed (16, 18, 20…). Only the first
            // gets true.
            clone.leapIn(launch, ground, 16 + planted * 2, planted == 0);
            // Failed adds do not count, so they neither raise the stagger nor the result.
            if (level.m_7967_(clone)) {
                planted++;
                // Trigger the criterion for the first clone only.
                if (planted == 1 && player instanceof ServerPlayer sp) {
                    CriteriaTriggers.f_10580_.m_68256_(sp, clone);
                }
            }
        }
        return planted;
    }

    @Nullable
    private static Vec3 findSpot(ServerLevel level, HairCloneEntity clone, Player player, float angle) {
        // Degrees to radians (π / 180).
        float rad = angle * 0.017453292F;
        // -sin and cos put yaw 0 along +Z, matching Minecraft's yaw convention.
        double dx = -Mth.m_14031_(rad);
        double dz = Mth.m_14089_(rad);
        for (double radius : RADII) {
            for (int dy : HEIGHTS) {
                Vec3 feet = new Vec3(player.m_20185_() + dx * radius,
                        player.m_20186_() + dy,
                        player.m_20189_() + dz * radius);
                BlockPos at = BlockPos.m_274446_(feet);
                // WALKABLE rules out doors, fences, hazards and air.
                if (WalkNodeEvaluator.m_77604_(level, at.m_122032_()) != BlockPathTypes.WALKABLE) continue;
                if (!level.m_45756_(clone, clone.m_6972_(clone.m_20089_()).m_20393_(feet))) continue;
                if (!inSight(level, player, feet)) continue;
                return feet;
            }
        }
        // Clones that miss every ring spot may all share this one fallback spot.
        return groundBelow(level, clone, player);
    }

    /**
     * Fallback spot: the player's own position if they stand on walkable
     * ground, otherwise the first walkable block straight below them.
     */
    @Nullable
    private static Vec3 groundBelow(ServerLevel level, HairCloneEntity clone, Player player) {
        Vec3 origin = player.m_20182_();
        if (player.m_20096_() && !player.m_20069_() && !player.m_20077_()) {
            BlockPos current = BlockPos.m_274561_(origin.f_82479_,
                    origin.f_82480_ + 0.5, origin.f_82481_);
            if (WalkNodeEvaluator.m_77604_(level, current.m_122032_()) == BlockPathTypes.WALKABLE
                    && level.m_45756_(clone, clone.m_6972_(clone.m_20089_()).m_20393_(origin))) {
                return origin;
            }
        }
        BlockPos.MutableBlockPos cursor = player.m_20183_().m_122032_();
        // Stops after MAX_DROP blocks or at the level's minimum height, whichever comes first.
        for (int descended = 0; descended < MAX_DROP && cursor.m_123342_() > level.m_141937_(); descended++) {
            BlockPathTypes type = WalkNodeEvaluator.m_77604_(level, cursor.m_122032_());
            if (type == BlockPathTypes.WALKABLE) {
                // Stand on the block's top, only if the clone's body fits there.
                double floor = level.m_45573_(cursor);
                Vec3 feet = new Vec3(player.m_20185_(), cursor.m_123342_() + floor, player.m_20189_());
                if (Double.isFinite(floor)
                        && level.m_45756_(clone, clone.m_6972_(clone.m_20089_()).m_20393_(feet))) {
                    return feet;
                }
                // The first walkable block decides. If the body doesn't fit there, the search
                // ends.
                return null;
            }
            if (type != BlockPathTypes.OPEN) return null; // not open air: give up
            cursor.m_122173_(Direction.DOWN);
        }
        return null;
    }

    /** The spot must be visible from the player, not behind a wall. */
    private static boolean inSight(ServerLevel level, Player player, Vec3 feet) {
        // Half a block above the feet here, lower than the 0.8 used for the cloud ray.
        Vec3 eye = player.m_20182_().m_82520_(0.0, 0.5, 0.0);
        Vec3 where = feet.m_82520_(0.0, 0.5, 0.0);
        HitResult hit = level.m_45547_(new ClipContext(eye, where,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /** The player's own clones in the player's level. */
    public static List<? extends HairCloneEntity> clonesOf(ServerPlayer player) {
        // Only clones in the player's current level count, so clones left in another level neither
        // block a summon nor get recalled.
        return player.m_284548_().m_143280_(ModEntities.HAIR_CLONE.get(),
                clone -> clone.isOwnedBy(player));
    }

    private HairClones() {}
}
