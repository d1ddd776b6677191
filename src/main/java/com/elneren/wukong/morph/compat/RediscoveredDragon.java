/*
 * Gives a morphed player a dragon's three ranged moves (bolt, clouds, wind) and a body that hurts
 * and flings what it touches. use() checks a request against the shared Moves busy state and a
 * per-player rest record, then passes it to bolt, clouds or wind. Each of these schedules a
 * per-tick callback through moves.go, and its finish callback calls over() to stamp the rest
 * record. body() runs every tick: it keeps a 16-slot ring of heights to estimate pitch and saves
 * the head position in HEADS, which shoot() reads. Per-player state lives in weak maps that
 * forget() clears, and the arrow punch helpers are a separate store-and-restore pair.
 */
package com.elneren.wukong.morph.compat;

import com.legacy.rediscovered.client.RediscoveredSounds;
import com.legacy.rediscovered.entity.dragon.BoltBallEntity;
import com.legacy.rediscovered.entity.dragon.ThunderCloudEntity;
import com.legacy.rediscovered.network.PacketHandler;
import com.legacy.rediscovered.network.s_to_c.AddClientMotionPacket;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 龙形变身: 雷球、雷云、风三式, 以及龙身的噬咬、翼扫与头击。
 * 三式放完后须歇过一段时间, 且不可连放同一式。*/
final class RediscoveredDragon {
    private RediscoveredDragon() {}

    static final String BOLT = "rd_bolt_ball", CLOUDS = "rd_thunder_clouds", WIND = "rd_wind";
    /**
     * use() refuses any id not in this list before it checks anything else.
     */
    static final List<String> POWERS = List.of(BOLT, CLOUDS, WIND);

    // === 招式参数 ===
    static final float VOLUME = 6.0F, WIND_VOLUME = 8.0F;

    /**
     * The bolt lower bound is exclusive and the upper bound is inclusive: a target at 20.0 is
     * refused, and targets at 20.1 and 40.0 are accepted.
     */
    static final double BOLT_MIN_RANGE = 20.0, BOLT_MAX_RANGE = 40.0;
    /**
     * These are ages within the bolt move: the ball leaves at age 51 of a 71-tick move. BOLT_REST
     * is the wait before a bolt may follow whatever move ended last.
     */
    static final int BOLT_FIRE = 51, BOLT_BUSY = 71, BOLT_REST = 90;
    static final double BOLT_SPEED = 1.0;
    static final int BOLT_BLAST = 200;

    /**
     * Unlike the bolt, both ends of this range are inclusive.
     */
    static final double CLOUD_MIN_RANGE = 50.0, CLOUD_MAX_RANGE = 60.0;
    static final int CLOUD_SPAWN = 21, CLOUD_BUSY = 60, CLOUD_REST = 110;
    static final double CLOUD_HEIGHT = 10.0;                       // 高于玩家
    static final int CLOUD_COUNT = 16;
    /**
     * Cloud i waits 30 + 3*i, so the first of the 16 strikes at 30 and the last at 75.
     */
    static final int CLOUD_FIRST_DELAY = 30, CLOUD_STEP_DELAY = 3;
    static final int CLOUD_DESPAWN = 30;
    static final int CLOUD_STRIKE = 10;
    /**
     * This is the length of the second, watching segment that starts once the clouds exist.
     */
    static final int CLOUD_WATCH = 87;

    /**
     * Gusts run from age 21 until the 181-tick move ends, and WIND_REST is the wait before wind
     * may follow another move.
     */
    static final int WIND_UP = 21, WIND_BUSY = 181, WIND_REST = 65;
    static final int WIND_SOUND_EVERY = 40;                        // 吹风声每 40 刻重播一次
    static final double WIND_REACH = 35.0;
    static final double WIND_PUSH = 0.2, WIND_PUSH_UNSEEN = 0.04;  // 看不见的目标推力较弱
    static final int WIND_SKY_LIGHT = 10;                          // 天光低于此值的实体不受风

    // === 龙身 ===
    static final float BITE_DAMAGE = 10.0F, WING_DAMAGE = 5.0F, HEAD_DAMAGE = 10.0F;
    /**
     * The wing push is divided by the squared horizontal distance, so nearer entities are thrown
     * harder.
     */
    static final double WING_FLING = 4.0;
    static final double WING_LIFT = 0.2;
    static final float HEAD_REACH = 6.5F;

    /** 发动三式之一; 忙碌、未歇或连放同一式时不发动。*/
    static int use(String power, ServerPlayer player, RediscoveredCompat.Moves moves) {
        // Returns 0 when nothing starts. Otherwise it returns the tick figure from the chosen
        // move.
        if (!POWERS.contains(power)) return 0;
        if (moves.busy(player)) {
            MorphTools.hint(player, "rd_busy");
            return 0;
        }
        // rested() sends its own message, so no hint is needed here.
        if (!rested(player, power)) return 0;
        return switch (power) {
            case BOLT -> bolt(player, moves);
            case CLOUDS -> clouds(player, moves);
            case WIND -> wind(player, moves);
            default -> 0;
        };
    }

    /** 上一式结束后, 放此式前须歇的刻数。*/
    static int restOf(String power) {
        // An unknown id needs no rest.
        return switch (power) {
            case BOLT -> BOLT_REST;
            case CLOUDS -> CLOUD_REST;
            case WIND -> WIND_REST;
            default -> 0;
        };
    }

    /**
     * Holds one record per player: the last power that finished and the clock value at that
     * moment. Weak keys keep a dropped player object from pinning its entry.
     */
    private static final Map<ServerPlayer, Rest> RESTS = new WeakHashMap<>();

    private record Rest(String last, long endedAt) {}

    /**
     * The repeat test comes before the time test, so the same power is refused whatever the time
     * until another power finishes or forget() removes the record. A refused request leaves the
     * record unchanged.
     */
    private static boolean rested(ServerPlayer player, String power) {
        Rest rest = RESTS.get(player);
        if (rest == null) return true;
        if (power.equals(rest.last)) {
            MorphTools.hint(player, "rd_no_repeat");
            return false;
        }
        // Example: wind ended at 1000 and a bolt is asked for at 1050, so wait = 1000 + 90 - 1050
        // = 40, shown as (40 + 19) / 20 = 2, which rounds the ticks up to whole seconds.
        long wait = rest.endedAt + restOf(power) - player.m_9236_().m_46467_();
        if (wait > 0) {
            player.m_5661_(Component.m_237110_("message.wukong.morph.power_cooldown",
                    new Object[] {MorphPowers.powerName(power, player), (wait + 19) / 20})
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        return true;
    }

    /** 招式结束时记下此式与时刻。*/
    private static void over(ServerPlayer player, String power) {
        // Overwrites the previous record. It runs from each move's finish callback, so the rest
        // counts from the end of the move, not its start.
        RESTS.put(player, new Rest(power, player.m_9236_().m_46467_()));
    }

    // === 噬咬 ===

    /** 可伤则造成噬咬伤害。*/
    static boolean bite(ServerPlayer player, LivingEntity target) {
        // Returns true even when canHit refuses and no damage is done.
        if (MorphTools.canHit(player, target)) MorphTools.hurt(player, target, BITE_DAMAGE);
        return true;
    }

    // === 龙身 ===

    private static final Map<ServerPlayer, double[]> HEIGHTS = new WeakHashMap<>();
    /**
     * Holds the ring cursor into the player's height array in HEIGHTS.
     */
    private static final Map<ServerPlayer, Integer> HEIGHT_AT = new WeakHashMap<>();
    /**
     * Holds the latest head position; shoot() falls back to a point in front of the player when no
     * entry exists.
     */
    private static final Map<ServerPlayer, Vec3> HEADS = new WeakHashMap<>();

    /**
     * Must run once per tick, because the ring's five- and ten-slot offsets are read as ticks.
     */
    static void body(ServerPlayer player) {
        // 逐刻记录高度, 用五刻前与十刻前的高度差估算俯仰
        double[] heights = HEIGHTS.computeIfAbsent(player, ignored -> {
            double[] fresh = new double[16];
            Arrays.fill(fresh, player.m_20186_());          // 初次以当前高度填满, 免首刻假俯仰
            return fresh;
        });
        // Because + binds tighter than &, this is (old + 1) & 15, which wraps 15 to 0. The first
        // call lands on slot 1.
        int at = HEIGHT_AT.getOrDefault(player, 0) + 1 & 15;
        HEIGHT_AT.put(player, at);
        heights[at] = player.m_20186_();
        // Negative indices wrap through the mask: at = 3 gives 3 - 5 = -2, and -2 & 15 = 14.
        double now = heights[at], five = heights[at - 5 & 15], ten = heights[at - 10 & 15];
        // Each block of height change across those five ticks gives ten degrees. For example, five
        // = 70 and ten = 71 gives -10 degrees, then converted to radians.
        float pitch = ((float) (five - ten) * 10.0F) * ((float) Math.PI / 180F);
        float fore = Mth.m_14089_(pitch), dip = Mth.m_14031_(pitch);
        float yaw = (player.m_146908_() + 180.0F) * ((float) Math.PI / 180F);
        float facingX = Mth.m_14031_(yaw), facingZ = Mth.m_14089_(yaw);
        float neckF = (float) (five - now);                 // 五刻前相对本刻的高度差
        Vec3 at0 = player.m_20182_();
        // The head sits 6.5 along the facing, shortened by pitch, and raised by the recent height
        // change plus the pitch dip.
        Vec3 head = at0.m_82520_(facingX * 6.5F * fore, neckF + dip * 6.5F, -facingZ * 6.5F * fore);
        HEADS.put(player, head);

        // HEADS is updated before this return, so shoot() still gets a current head while the
        // player is hurt.
        if (player.f_20916_ != 0) return;                   // 受击期间身体不判伤

        ServerLevel level = player.m_284548_();
        // The push origin sits half a block forward of the player position.
        Vec3 core = at0.m_82520_(0.5F * facingX, 0.0, 0.5F * -facingZ);
        // The two wings are 4.5 to either side of the facing line, each 4 wide, 2 tall and
        // starting 2 above the feet.
        for (AABB wing : new AABB[] {
                part(at0.m_82520_(4.5F * facingZ, 2.0, 4.5F * facingX), 4.0, 2.0),
                part(at0.m_82520_(-4.5F * facingZ, 2.0, -4.5F * facingX), 4.0, 2.0)}) {
            // The search box is widened 4 horizontally and 2 vertically, then lowered 2, so it
            // reaches below the wing as well.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    wing.m_82377_(4.0, 2.0, 4.0).m_82386_(0.0, -2.0, 0.0),
                    candidate -> touchable(player, candidate))) {
                double dx = e.m_20185_() - core.f_82479_, dz = e.m_20189_() - core.f_82481_;
                // The 0.1 floor avoids dividing by zero when an entity stands on the origin.
                double distSq = Math.max(dx * dx + dz * dz, 0.1);
                // Example: an entity 2 blocks straight out has distSq 4, so its sideways push is 2
                // / 4 * 4 = 2 and its lift is 0.2.
                e.m_5997_((dx / distSq) * WING_FLING, WING_LIFT, (dz / distSq) * WING_FLING);
                e.f_19864_ = true;
                if (e.m_21213_() < e.f_19797_ - 2)          // 近两刻内未被生物伤过才再伤
                    MorphTools.hurt(player, e, WING_DAMAGE);
            }
        }
        // One box covers the head and a 3-wide box covers the neck at 5.5. An entity inside both
        // is passed to hurt once for each box.
        for (AABB part : new AABB[] {
                part(head, 1.0, 1.0),
                part(at0.m_82520_(facingX * 5.5F * fore, neckF + dip * 5.5F, -facingZ * 5.5F * fore), 3.0, 3.0)}) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class, part.m_82400_(1.0),
                    candidate -> touchable(player, candidate)))
                MorphTools.hurt(player, e, HEAD_DAMAGE);
        }
    }

    private static boolean touchable(ServerPlayer player, LivingEntity e) {
        // 可伤之物, 但不碰创造与旁观模式的玩家
        return MorphTools.canHit(player, e) && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    /**
     * The box is centred on center only horizontally: its floor is at center's y. For example,
     * width 4 and height 2 at (0,64,0) spans x -2..2, y 64..66, z -2..2.
     */
    private static AABB part(Vec3 center, double width, double height) {
        return new AABB(center.f_82479_ - width / 2, center.f_82480_, center.f_82481_ - width / 2,
                center.f_82479_ + width / 2, center.f_82480_ + height, center.f_82481_ + width / 2);
    }

    /**
     * Clearing RESTS here also lifts the no-repeat rule for that player.
     */
    static void forget(ServerPlayer player) {
        HEIGHTS.remove(player);
        HEIGHT_AT.remove(player);
        HEADS.remove(player);
        RESTS.remove(player);
    }

    // === 箭的 punch 暂存 ===

    private static final Map<AbstractArrow, Integer> PUNCH = new HashMap<>();

    /** 记下箭原有的 punch 并清零。*/
    static void steady(AbstractArrow arrow) {
        // Only arrows with positive punch are stored. putIfAbsent keeps the first saved value if
        // the same arrow comes through again.
        int punch = arrow.m_150123_();
        if (punch > 0) {
            PUNCH.putIfAbsent(arrow, punch);
            arrow.m_36735_(0);
        }
    }

    /** 恢复此箭原有的 punch。*/
    static void rearm(AbstractArrow arrow) {
        // Arrows never stored give null here and are left as they are.
        Integer punch = PUNCH.remove(arrow);
        if (punch != null) arrow.m_36735_(punch);
    }

    /** 恢复所有暂存且未移除之箭的 punch, 然后清空。*/
    static void rearm() {
        if (PUNCH.isEmpty()) return;
        // The map is strongly keyed, so this bulk restore plus clear is what empties it of arrows
        // that were never passed to rearm(arrow).
        PUNCH.forEach((arrow, punch) -> {
            if (!arrow.m_213877_()) arrow.m_36735_(punch);
        });
        PUNCH.clear();
    }

    /**
     * Each move callback returns false as soon as its target fails this check.
     */
    private static boolean there(LivingEntity target) {
        return target.m_6084_() && !target.m_213877_();
    }

    // === 雷球 ===

    /** 蓄力后从龙头向目标射出雷球; 目标须在距离范围内。*/
    private static int bolt(ServerPlayer player, RediscoveredCompat.Moves moves) {
        LivingEntity target = MorphTools.target(player, BOLT_MAX_RANGE);
        if (target == null) return 0;
        double range = target.m_20270_(player);
        if (range <= BOLT_MIN_RANGE || range > BOLT_MAX_RANGE) {
            MorphTools.hint(player, "rd_bolt_range");
            return 0;
        }
        MorphTools.sound(player, RediscoveredSounds.ENTITY_RED_DRAGON_BOLT_BALL_CHARGE, VOLUME, 1.0F);
        moves.go(player, BOLT, true, BOLT_BUSY, age -> {
            if (!there(target)) return false;
            // The callback fires the ball only at age 51. The ball aims at the target's position
            // at that tick, with no lead.
            if (age == BOLT_FIRE) shoot(player, target);
            return true;
        }, () -> over(player, BOLT));
        return BOLT_FIRE + 110;
    }

    private static void shoot(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        Vec3 head = HEADS.get(player);
        // When body() has not run yet, the head is taken as 6.5 ahead along the flat forward
        // vector.
        if (head == null) head = player.m_20182_().m_82549_(forward(player).m_82490_(6.5));
        MorphTools.sound(player, RediscoveredSounds.ENTITY_RED_DRAGON_BOLT_BALL_SHOOT, VOLUME, 1.0F);
        BoltBallEntity ball = new BoltBallEntity(level, player, null);
        ball.timeUntilBlast = BOLT_BLAST;
        ball.m_146884_(head);
        // Speed is the unit direction from head to target times BOLT_SPEED.
        ball.m_20256_(target.m_20182_().m_82546_(head).m_82541_().m_82490_(BOLT_SPEED));
        level.m_7967_(ball);
    }

    // === 雷云 ===

    /** 蓄力后朝目标方向排一列雷云; 目标须在距离范围内。*/
    private static int clouds(ServerPlayer player, RediscoveredCompat.Moves moves) {
        LivingEntity target = MorphTools.target(player, CLOUD_MAX_RANGE);
        if (target == null) return 0;
        double range = target.m_20270_(player);
        if (range < CLOUD_MIN_RANGE || range > CLOUD_MAX_RANGE) {
            MorphTools.hint(player, "rd_clouds_range");
            return 0;
        }
        moves.go(player, CLOUDS, true, CLOUD_BUSY, age -> {
            if (!there(target)) return false;
            if (age == CLOUD_SPAWN) {
                // The list may hold fewer clouds than CLOUD_COUNT, because blocked cells are
                // skipped.
                List<ThunderCloudEntity> clouds = formClouds(player, target);
                // 云成后另起一段, 盯着云直到都消失
                moves.go(player, CLOUDS, false, CLOUD_WATCH, ignored -> watch(player, clouds), null);
            }
            return true;
        }, () -> over(player, CLOUDS));
        return CLOUD_BUSY + CLOUD_REST;
    }

    /** 从施法者朝目标方向, 在其上方一格格放雷云, 越远越晚落雷。*/
    private static List<ThunderCloudEntity> formClouds(ServerPlayer caster, LivingEntity target) {
        ServerLevel level = caster.m_284548_();
        float rotation = (float) Mth.m_14136_(target.m_20189_() - caster.m_20189_(),
                target.m_20185_() - caster.m_20185_());
        // All clouds share one height: the caster's height plus 10, not the target's.
        double y = caster.m_20186_() + CLOUD_HEIGHT;
        List<ThunderCloudEntity> clouds = new ArrayList<>();
        for (int i = 0; i < CLOUD_COUNT; i++) {
            // The spots lie 5.25 apart along the bearing, from 10 + 5.25 * 1.5 = 17.875 at i = 0
            // to 10 + 5.25 * 16.5 = 96.625 at i = 15.
            double radius = 10.0 + 5.25 * (i + 1.5);
            double x = caster.m_20185_() + Mth.m_14089_(rotation) * radius;
            double z = caster.m_20189_() + Mth.m_14031_(rotation) * radius;
            BlockPos cell = BlockPos.m_274561_(x, y, z);
            // Cells failing this check get no cloud, so list positions need not match i.
            if (level.m_45772_(new AABB(cell))) {
                // x and z stay exact, while y snaps to the cell's block height.
                ThunderCloudEntity cloud = new ThunderCloudEntity(level, x, cell.m_123342_(), z);
                cloud.setDelay(CLOUD_FIRST_DELAY + CLOUD_STEP_DELAY * i);
                cloud.setDespawnDelay(CLOUD_DESPAWN);
                cloud.setOwner(caster);
                level.m_7967_(cloud);
                clouds.add(cloud);
            }
        }
        return clouds;
    }

    /** 落雷时把云下的目标记为被施法者所伤; 云都消失后返回 false。*/
    private static boolean watch(ServerPlayer caster, List<ThunderCloudEntity> clouds) {
        ServerLevel level = caster.m_284548_();
        boolean alive = false;
        for (ThunderCloudEntity cloud : clouds) {
            // Removed clouds neither keep the watch alive nor strike.
            if (cloud.m_213877_()) continue;
            alive = true;
            // Victims are marked only while a cloud is at delay 1 or still has strike time at
            // delay 0.
            if (!(cloud.getDelay() == 1 || cloud.getDelay() == 0 && cloud.getStrikeTime() > 0)) continue;
            double reach = cloud.getStrikeDistance();
            // The column reaches the strike distance below the cloud and is widened 2 blocks
            // horizontally.
            AABB column = AABB.m_82333_(cloud.m_20182_()).m_82377_(2.0, reach, 2.0).m_82386_(-0.5, -reach, -0.5);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, column,
                    e -> MorphTools.canHit(caster, e))) victim.m_6598_(caster);
        }
        return alive;
    }

    // === 风 ===

    /** 蓄力后持续朝前吹风, 推开前方实体。*/
    private static int wind(ServerPlayer player, RediscoveredCompat.Moves moves) {
        MorphTools.sound(player, RediscoveredSounds.ENTITY_RED_DRAGON_PREPARE_WIND_BLOW, VOLUME, 1.0F);
        // A one-element array lets the tick callback keep a mutable gust count.
        int[] gusts = {0};
        moves.go(player, WIND, true, WIND_BUSY, age -> {
            if (age >= WIND_UP) {
                // The count starts at the first gust, so the blow sound plays then and on every
                // 40th gust after it.
                if (gusts[0] % WIND_SOUND_EVERY == 0)
                    MorphTools.sound(player, RediscoveredSounds.ENTITY_RED_DRAGON_WIND_BLOW, WIND_VOLUME, 1.0F);
                // forward is recomputed each tick, so the player steers the wind by turning.
                gust(player, forward(player));
                gusts[0]++;
            }
            return true;
        }, () -> over(player, WIND));
        return WIND_BUSY + WIND_REST;
    }

    private static void gust(ServerPlayer player, Vec3 forward) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82549_(forward.m_82490_(WIND_REACH));
        // The zone is built around a point WIND_REACH ahead and widened by WIND_REACH, so it
        // reaches back toward the player.
        AABB zone = AABB.m_82333_(center).m_82386_(-0.5, -0.5, -0.5).m_82400_(WIND_REACH);
        for (Entity e : level.m_45933_(player, zone)) {
            // Only living entities go through canHit; other entities fall through to the later
            // checks.
            if (e instanceof LivingEntity living && !MorphTools.canHit(player, living)) continue;
            if (level.m_45517_(LightLayer.SKY, e.m_20183_()) < WIND_SKY_LIGHT
                    || e.m_5833_()) continue;
            if (e instanceof Player p && p.m_7500_()) continue; // 创造模式玩家不受风
            // The attribute is clamped to 0..1 before use. For example, 0.4 leaves 60% of the
            // push, and 1.0 or more cancels it.
            double resist = e instanceof LivingEntity living
                    ? 1.0 - Mth.m_14008_(living.m_21133_(Attributes.f_22278_), 0.0, 1.0) : 1.0;
            Vec3 push = forward.m_82490_((player.m_142582_(e) ? WIND_PUSH : WIND_PUSH_UNSEEN) * resist);
            e.m_20260_(false);
            // Server players get the push as a client motion packet. Other entities have it added
            // to their velocity here.
            if (e instanceof ServerPlayer sp) {
                PacketHandler.sendToClient(new AddClientMotionPacket(push.f_82479_, push.f_82480_, push.f_82481_), sp);
            } else {
                e.m_20256_(e.m_20184_().m_82549_(push));
                e.f_19864_ = true;
            }
        }
    }

    private static Vec3 forward(ServerPlayer player) {
        float yaw = player.m_146908_() * (float) (Math.PI / 180.0);
        // The y component is zero, so the wind never pushes up or down.
        return new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
    }
}
