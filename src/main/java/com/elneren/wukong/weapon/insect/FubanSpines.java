/*
 * Runs the Fuban staff's heavy-blow spines in two stages that share static state. Before the blow,
 * mark stores the player's targets for the current tick in MARKS. When the player's own direct hit
 * lands in that same tick, onHurt adds the precomputed spine damage once per marked occurrence.
 * After the blow, burst clears the mark and damages and knocks back other enemies within
 * SPINE_RADIUS of any struck entity's center. It then queues bursts in BURSTS, which runDue plays
 * when they fall due, either right away or from onServerTick; clearForTests resets MARKS, BURSTS
 * and shown when the server stops.
 */
package com.elneren.wukong.weapon.insect;

import com.elneren.wukong.item.RuyiJinguBangItem;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * 扶搬棍重击的毒刺：{@link #onHurt} 给被标记的被打者追加刺伤；{@link #burst} 再刺伤被打者周围的其他敌人，
 * 并按点数排队播放刺爆特效。
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class FubanSpines {

    // ---- 调参 / tuning ----

    /** 刺伤害 = 点数 × 攻击力 × multiplier。 */
    public static final float SPINE_MULTIPLIER = 1.0F;

    /** 刺的射程：只伤身体表面距某个刺爆中心不超过此距离的敌人。 */
    public static final double SPINE_RADIUS = 3.0;

    /** 相邻两阵刺爆特效的间隔（tick）。 */
    public static final int BURST_GAP = 2;

    /** 每阵刺爆画出的针状射线数。 */
    public static final int SPINES = 12;

    /** 刺爆绿辉的颜色（{@code #C8F0B4}）。 */
    public static final int FLASH_GREEN = 0xC8F0B4;

    // ---- 形态 ----

    // 绿辉本身走 DivineLightEntity.burst；这里只剩针状的颗粒。
    static final DustParticleOptions NEEDLE = new DustParticleOptions(new Vector3f(0.85F, 0.35F, 0.23F), 0.7F);
    /**
     * Lighter and smaller than NEEDLE, and used only for the sixth, outermost point of each ray in
     * show; NEEDLE colors the other five points.
     */
    static final DustParticleOptions NEEDLE_TIP = new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.6F),
            0.5F);

    /** 排队待播放的一阵刺爆特效。 */
    private record Burst(ServerLevel level, Vec3 at, long when, int index) {
    }

    /** 已播放的刺爆特效数（供测试读取）。 */
    private static int shown;

    /** 同一 tick 内重击标记的目标及每个目标要追加的刺伤。 */
    private record Mark(java.util.List<LivingEntity> targets, long tick, float spines) {
    }

    /**
     * Keys are held weakly, so an entry does not by itself keep a player object reachable; each
     * player has at most one Mark, which mark replaces when called in a later tick.
     */
    private static final java.util.Map<Player, Mark> MARKS = new java.util.WeakHashMap<>();

    /** 待播放的刺爆特效队列。 */
    private static final java.util.List<Burst> BURSTS = new java.util.ArrayList<>();

    private FubanSpines() {
    }

    /** 按点数计算的刺伤害。 */
    public static float spines(Player player, int points) {
        // Negative points count as zero; for example, 3 points with an attack of 8 gives 3 × 1.0 ×
        // 8 = 24.
        return Math.max(0, points) * SPINE_MULTIPLIER * attack(player);
    }

    /** 手持扶搬棍时取攻击力属性，否则取该棍的基础伤害。 */
    private static float attack(Player player) {
        // When the item matches the registered Fuban staff entry, the player's attack attribute
        // value is used, so its modifiers count; otherwise the staff's hitDamage is the fallback.
        return player.m_21205_().m_41720_() == InsectStaves.ADEPT_SPINE_SHOOTING_FUBAN_STAFF.get()
                ? (float) player.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_)
                : InsectStaves.ADEPT_SPINE_SHOOTING_FUBAN_STAFF.get().hitDamage();
    }

    /** 记下本 tick 重击将命中的目标；点数不足时清除标记。 */
    static void mark(ServerPlayer player, net.minecraft.world.entity.LivingEntity target, int points) {
        // Zero or negative points leave no mark at all, so a mark left earlier in the same tick
        // cannot add damage.
        if (points < 1) {
            MARKS.remove(player);
            return;
        }
        long now = player.m_9236_().m_46467_();
        Mark mark = MARKS.get(player);
        // A mark from an earlier tick is thrown away and a new one started, so the first call
        // within a tick fixes the spine damage; later calls in that tick only append targets, and
        // all of them share that damage.
        if (mark == null || mark.tick() != now) {
            mark = new Mark(new java.util.ArrayList<>(), now, spines(player, points));
            MARKS.put(player, mark);
        }
        // Duplicates are kept, and onHurt removes one occurrence per hit, so a target marked twice
        // can get the bonus on two hurts in that tick.
        mark.targets().add(target);
    }

    /**
     * Drops the mark without spawning spines; InsectEffect calls it when the heavy blow hits
     * nothing.
     */
    static void forget(ServerPlayer player) {
        MARKS.remove(player);
    }

    /** 玩家亲手造成的伤害落在本 tick 被标记的目标上时，追加刺伤（每个标记只加一次）。 */
    @SubscribeEvent
    public static void onHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // The two source checks require the same ServerPlayer as both the responsible and the
        // direct entity; any other damage passes through unchanged.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player) {
            return;
        }
        Mark mark = MARKS.get(player);
        // The mark must come from the current tick, and removing the entity from the list both
        // tests membership and consumes it, so a second hurt on the same entity in that tick gets
        // no spines unless it was marked twice.
        if (mark == null || mark.tick() != player.m_9236_().m_46467_()
                || !mark.targets().remove(event.getEntity())) {
            return;
        }
        event.setAmount(event.getAmount() + mark.spines());
    }

    /**
     * 重击后的刺爆：刺伤并击退每个被打者周围射程内的其他敌人，然后排队播放刺爆特效。
     */
    static void burst(ServerPlayer player, int points, List<LivingEntity> hit) {
        // The mark is cleared before the early return, so hurt events later in this tick get no
        // bonus even when no spines burst.
        MARKS.remove(player);
        if (points < 1 || hit.isEmpty()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        float damage = spines(player, points);
        // 刺爆中心：每个被打者的腰部。
        java.util.List<net.minecraft.world.phys.Vec3> centers = new java.util.ArrayList<>();
        for (LivingEntity struck : hit) {
            centers.add(centerOf(struck));
        }
        // 收集各中心射程内、未被直接击中且可攻击的敌人。
        java.util.Set<LivingEntity> victims = new java.util.LinkedHashSet<>();
        for (net.minecraft.world.phys.Vec3 center : centers) {
            // The box is padded 1.5 beyond SPINE_RADIUS and only serves as a coarse filter;
            // nearest applies the exact range test against every center.
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(center, center).m_82400_(SPINE_RADIUS
                    + 1.5);
            for (LivingEntity foe : level.m_6443_(LivingEntity.class, box,
                    e -> !hit.contains(e) && RuyiJinguBangItem.canStrike(player, e))) {
                // 被打者的追加伤害由 onHurt 处理，这里只取射程内的其他敌人。
                if (nearest(foe, centers) != null) {
                    // The set keeps one entry for a foe found near several centers, so each foe is
                    // damaged once, in the order it was first found.
                    victims.add(foe);
                }
            }
        }
        for (LivingEntity foe : victims) {
            net.minecraft.world.phys.Vec3 from = nearest(foe, centers);
            // Knockback and the follow-up call run only when the damage call returns true.
            if (from != null && foe.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                // 从最近的刺爆中心水平向外轻推。
                net.minecraft.world.phys.Vec3 to = centerOf(foe).m_82546_(from);
                // A horizontal offset that is nearly zero becomes a zero vector instead of being
                // normalized, so a foe straight above or below a center gets no push direction.
                net.minecraft.world.phys.Vec3 away = new net.minecraft.world.phys.Vec3(to.f_82479_, 0.0, to.f_82481_)
                        .m_82556_() < 1e-4
                                ? net.minecraft.world.phys.Vec3.f_82478_ : new net.minecraft.world.phys.Vec3(to.f_82479_,
                                        0.0, to.f_82481_).m_82541_();
                foe.m_147240_(0.3, -away.f_82479_, -away.f_82481_);
                player.m_21335_(foe);
            }
        }
        // 每个中心按点数排队若干阵刺爆，间隔 BURST_GAP tick；已到期的立即播放。
        long now = level.m_46467_();
        // Each center gets one burst per point, scheduled at now, now+2, now+4 and so on; for
        // example, 3 points and 2 struck entities queue 6 bursts, and the two with index 0 are due
        // at once.
        for (net.minecraft.world.phys.Vec3 center : centers) {
            for (int k = 0; k < points; k++) {
            BURSTS.add(new Burst(level, center, now + k * (long) BURST_GAP, k));
            }
        }
        // Passing now plays the index-0 bursts in this same tick instead of waiting for the
        // end-of-tick handler.
        runDue(now);
    }

    /** 刺爆中心：脚底往上身高的 0.55 处。 */
    static net.minecraft.world.phys.Vec3 centerOf(LivingEntity foe) {
        // For example, an entity 2.0 tall has its center 1.1 above its position.
        return foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.55, 0);
    }

    /** 离该敌人身体表面最近且在射程内的刺爆中心；都不在射程内时为 null。 */
    @javax.annotation.Nullable
    static net.minecraft.world.phys.Vec3 nearest(LivingEntity foe, List<net.minecraft.world.phys.Vec3> centers) {
        // Measures from 0.5 of height, not the 0.55 that centerOf uses, and subtracts half of
        // m_20205_; for example, a center 3.4 away from a foe whose m_20205_ is 0.6 gives 3.1,
        // which is out of range.
        net.minecraft.world.phys.Vec3 body = foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.5, 0);
        net.minecraft.world.phys.Vec3 best = null;
        double bd = Double.MAX_VALUE;
        for (net.minecraft.world.phys.Vec3 c : centers) {
            double d = body.m_82546_(c).m_82553_() - foe.m_20205_() / 2.0;
            // Only a strictly smaller distance replaces best, so on a tie the earlier center in
            // the list wins.
            if (d <= SPINE_RADIUS && d < bd) {
                bd = d;
                best = c;
            }
        }
        return best;
    }

    /**
     * 每个服务器 tick 结束时播放到期的刺爆；队列为空时什么也不做。
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, and the empty check skips the scan whenever nothing is queued.
        if (event.phase != TickEvent.Phase.END || BURSTS.isEmpty()) {
            return;
        }
        // -1 makes each burst compare against its own level's time, because queued bursts store
        // their level individually.
        runDue(-1L);
    }

    /** 播放到期的刺爆；{@code now} 为负时各阵用自己所在世界的时间。 */
    private static void runDue(long now) {
        List<Burst> due = new java.util.ArrayList<>();
        // Due entries are collected and removed in one pass, and show runs only after removeIf has
        // finished iterating the list.
        BURSTS.removeIf(queued -> {
            long time = now >= 0L ? now : queued.level().m_46467_();
            // A burst is due once its scheduled time is at or before the current time, so a late
            // tick plays it instead of skipping it.
            if (queued.when() <= time) {
                due.add(queued);
                return true;
            }
            return false;
        });
        // 先移出队列再播放。
        for (Burst b : due) {
            show(b.level(), b.at(), b.index());
        }
    }

    /**
     * 播放一阵刺爆特效：绿辉光柱、中心粒子、一圈针状射线和音效。
     */
    static void show(ServerLevel level, net.minecraft.world.phys.Vec3 at, int index) {
        // Counts every burst played, whether the call comes from burst or from onServerTick;
        // burstsShown reads this count.
        shown++;
        net.minecraft.util.RandomSource random = level.m_213780_();
        // 竖直向上的绿辉，阵次越靠后越大。
        net.minecraft.world.phys.Vec3 up = new net.minecraft.world.phys.Vec3(0, 1, 0);
        // The fourth argument grows by 0.12 per index, giving 0.90 at index 0 and 1.14 at index 2.
        com.elneren.wukong.entity.DivineLightEntity.burst(level, at, up, 0.90 + 0.12 * index, FLASH_GREEN, 0.06f, 5);
        // 中心处爆开一簇粒子。
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.10, at.f_82481_, 6, 0.12, 0.12, 0.12,
                0.08);
        // 针状射线：随机起始角，均匀绕一圈，每根方向略有抖动，仰角与长度随机。
        float turn = random.m_188501_() * (float) (Math.PI * 2);
        for (int i = 0; i < SPINES; i++) {
            // Rays are spaced 2π/12 apart, starting from a random angle, with each one shifted by
            // a random jitter scaled by 0.4 around zero.
            double yaw = turn + i * (float) (Math.PI * 2) / SPINES + (random.m_188500_() - 0.5) * 0.4;
            double rise = 0.10 + random.m_188500_() * 0.9; // 各根高低参差。
            // The rise is added before normalizing, so a larger rise tilts the ray upward instead
            // of lengthening it.
            net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(Math.cos(yaw), rise, Math.sin(yaw))
                    .m_82541_();
            // Length is 1.4 plus up to 1.2 times the random value.
            double len = 1.4 + random.m_188500_() * 1.2;
            // 沿射线六个点，末点用尖端色。
            for (int k = 1; k <= 6; k++) {
                // Points sit at len × k / 6, so k = 6 falls exactly at the tip.
                net.minecraft.world.phys.Vec3 p = at.m_82549_(dir.m_82490_(len * k / 6.0));
                level.m_8767_(k == 6 ? NEEDLE_TIP : NEEDLE, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        // 收尾粒子与两声音效；第一声的音高随阵次升高。
        level.m_8767_(ParticleTypes.f_123748_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.3, 0.3, 0.3, 0);
        // Pitch is 1.5 plus 0.1 per index, so index 3 plays at 1.8.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, net.minecraft.sounds.SoundEvents.f_12514_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.5f + 0.1f * index);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, net.minecraft.sounds.SoundEvents.f_11687_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // MARKS, BURSTS and shown are static, so clearing them on stop keeps them from carrying
        // over into a later server in the same process.
        clearForTests();
    }

    /** 测试探针：待播放的刺爆数。 */
    public static int burstsWaiting() {
        return BURSTS.size();
    }

    /** 测试探针：已播放的刺爆数。 */
    public static int burstsShown() {
        return shown;
    }

    /**
     * Resets all static state; besides tests, onServerStopped also calls it.
     */
    public static void clearForTests() {
        MARKS.clear();
        BURSTS.clear();
        shown = 0;
    }
}
