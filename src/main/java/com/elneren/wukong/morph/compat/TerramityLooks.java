package com.elneren.wukong.morph.compat;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Mobs spawned to show a transformed player's moves. Each is marked as a stand-in, made
 * invulnerable and persistent, and held every tick for as long as a move keeps it; one that no
 * move has kept for a couple of ticks is removed.
 */
final class TerramityLooks {

    private static final String SUMMONER = "wukong.summoner";

    /**
     * Weak keys, so tracking alone never keeps a mob reachable. hold() also drops removed ones.
     */
    private static final Map<Entity, Look> LOOKS = new WeakHashMap<>();

    /** @param finish  whether to spawn the mob fully at {@code at}'s block, rather than only
     *                 creating it and placing it at {@code at} */
    @Nullable
    static Mob spawn(ServerPlayer player, EntityType<?> type, Vec3 at, boolean finish, boolean still, Consumer<Entity> hold) {
        ServerLevel level = player.m_284548_();
        Entity entity = finish
                ? type.m_262451_(level, null, null, BlockPos.m_274446_(at), MobSpawnType.MOB_SUMMONED, false, false)
                : type.m_20615_(level);
        // Only a Mob is kept. Any other entity the type creates is removed at once, so nothing
        // untracked is left behind.
        if (!(entity instanceof Mob mob)) {
            if (entity != null) entity.m_146870_();
            return null;
        }
        // Without finish the mob is only created, so it is placed here at the exact point rather
        // than at the block.
        if (!finish) mob.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        TerramityStandIns.mark(mob);
        mob.getPersistentData().m_128362_(SUMMONER, player.m_20148_());
        // Invulnerable and persistent, so it lasts exactly as long as a move keeps it.
        mob.m_20331_(true);
        mob.m_21530_();
        if (still) mob.m_21557_(true);
        // The hold runs once before the mob joins the level, so it enters already in its held
        // state.
        hold.accept(mob);
        // A look spawned at tick 100 is due at 102. hold() ends it only past due, so with no keep
        // it is removed on tick 103.
        LOOKS.put(mob, new Look(hold, level.m_46467_() + 2L));
        level.m_7967_(mob);
        return mob;
    }

    /** Keeps {@code look} alive for a move that still uses it. */
    static void keep(@Nullable Entity look) {
        Look held = look == null ? null : LOOKS.get(look);
        // Untracked or null looks are ignored. Each keep moves the deadline to two ticks past the
        // current tick.
        if (held != null) held.due = look.m_9236_().m_46467_() + 2L;
    }

    /** Moves {@code look} to {@code at} and holds it there. */
    static void move(@Nullable Entity look, Vec3 at) {
        if (look == null || look.m_213877_()) return;
        look.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Zeroing the velocity stops it drifting away from the held point between moves.
        look.m_20256_(Vec3.f_82478_);
        keep(look);
    }

    /** Stops tracking {@code look} and removes it at once. */
    static void end(@Nullable Entity look) {
        if (look == null) return;
        LOOKS.remove(look);
        look.m_146870_();
    }

    /** Stops tracking {@code look} and hands it to {@code ending} to finish on its own. */
    static void letEnd(@Nullable Entity look, Consumer<Entity> ending) {
        if (look == null || look.m_213877_()) return;
        LOOKS.remove(look);
        ending.accept(look);
    }

    /** Whether {@code look} is one a move spawned and is still tracked. */
    static boolean isLook(Entity look) {
        return LOOKS.containsKey(look);
    }

    /**
     * Whether a {@code width}-wide, {@code height}-tall box standing at {@code at} would touch or
     * come close to a non-spectator player.
     */
    static boolean touchesAPlayer(ServerLevel level, Vec3 at, double width, double height) {
        AABB box = new AABB(at.f_82479_ - width / 2.0, at.f_82480_, at.f_82481_ - width / 2.0,
                at.f_82479_ + width / 2.0, at.f_82480_ + height, at.f_82481_ + width / 2.0);
        // Each player's box grows 2 sideways and 1.5 up and down. A 0.7-wide box at x=0 spans
        // -0.35 to 0.35, so it counts if a player's edge is within 2 of that.
        return level.m_6907_().stream().anyMatch(p -> !p.m_5833_()
                && p.m_20191_().m_82377_(2.0, 1.5, 2.0).m_82381_(box));
    }

    /** Runs every live look's hold for the tick, ending the ones no move has kept. */
    static void hold() {
        // Iterates a copy because end() and remove() change the map inside the loop.
        for (Map.Entry<Entity, Look> each : new ArrayList<>(LOOKS.entrySet())) {
            Entity look = each.getKey();
            if (look == null || look.m_213877_()) {
                LOOKS.remove(look);
                continue;
            }
            // Strictly greater, so a look is still held on its due tick.
            if (look.m_9236_().m_46467_() > each.getValue().due) {
                end(look);
                continue;
            }
            each.getValue().hold.accept(look);
        }
    }

    private static final class Look {
        final Consumer<Entity> hold;
        long due;

        Look(Consumer<Entity> hold, long due) {
            this.hold = hold;
            this.due = due;
        }
    }

    private TerramityLooks() {}
}
