/*
 * Supplies the heavy-blow effect for the five insect staff kinds; each factory fixes the kind and
 * its heal tables. beforeHeavyBlow marks targets for FubanSpines before the blow lands.
 * Afterwards, onHeavy runs the kind-specific step, which is venom build-up for SPIDER_CELESTIAL
 * and spine bursts for FUBAN. It then heals the player by a table value for the points spent,
 * scaled by GAME_HEALTH, and draws a particle stream from the first struck entity. whileHeld only
 * emits venom dust, and only for SPIDER_CELESTIAL while the holder is poisoned.
 */
package com.elneren.wukong.weapon.insect;

import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.Stance;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * 虫系棍的重击效果：命中后按点数回血，被打者中毒且有毒乘表时按毒乘表回血；游戏治力乘 {@link #GAME_HEALTH} 即实际回血量。
 * 蛛天与扶搬另有专属效果。
 */
public class InsectEffect implements StaffEffect {

    /**
     * Converts a table's game heal value into health; for example, 20 becomes 2.0.
     */
    public static final float GAME_HEALTH = 0.1f;

    /** 几丁：每点游戏治力 5。 */
    public static final float[] CHITIN_HEAL = { 0, 5, 10, 15, 20 };
    /**
     * 幻视（被打者中毒）：每点游戏治力 20。
     */
    public static final float[] VISIONARY_POISONED_HEAL = { 0, 20, 40, 60, 80 };

    /** 吸血：每点游戏治力 10。 */
    public static final float[] LEECHING_HEAL = { 0, 10, 20, 30, 40 };
    /** 吸血（被打者中毒）：每点游戏治力约 32.5。 */
    public static final float[] LEECHING_POISONED_HEAL = { 0, 32, 65, 97, 130 };

    /**
     * Decides which kind-specific branches run in beforeHeavyBlow, onHeavy and whileHeld; CHITIN,
     * VISIONARY_CENTIPEDE and LEECHING_CENTIPEDE have no branch beyond healing.
     */
    public enum Kind {
        CHITIN,
        SPIDER_CELESTIAL,
        FUBAN,
        VISIONARY_CENTIPEDE,
        LEECHING_CENTIPEDE
    }

    private static final net.minecraft.core.particles.DustParticleOptions LIFE = new net.minecraft.core.particles.DustParticleOptions(
            new org.joml.Vector3f(1.0f, 0.16f, 0.16f), 1.4f);// 生命流的亮红。
    // 吸流芯：更细的暖白一线贴中轴。
    private static final net.minecraft.core.particles.DustParticleOptions STREAM_CORE = new net.minecraft.core.particles.DustParticleOptions(
            new org.joml.Vector3f(1.0f, 0.96f, 0.90f), 0.8f);
    // 毒乘时的生命流：毒绿。
    private static final net.minecraft.core.particles.DustParticleOptions VENOM_LIFE = new net.minecraft.core.particles.DustParticleOptions(
            new org.joml.Vector3f(0.55f, 0.95f, 0.25f), 1.0f);
    /**
     * Package-visible, unlike the other dusts; whileHeld uses it for the dust above a poisoned
     * SPIDER_CELESTIAL holder.
     */
    static final net.minecraft.core.particles.DustParticleOptions VENOM_DUST = new net.minecraft.core.particles.DustParticleOptions(
            new org.joml.Vector3f(0.35f, 0.80f, 0.15f), 0.8f);

    private final Kind kind;
    /**
     * Indexed by points, with index 0 for zero points; the factories pass the shared static arrays
     * directly rather than copies.
     */
    private final float[] heal;
    /**
     * When null, a poisoned foe changes nothing and heal is used.
     */
    @Nullable
    private final float[] poisonedHeal;

    protected InsectEffect(Kind kind, float[] heal, @Nullable float[] poisonedHeal) {
        this.kind = kind;
        this.heal = heal;
        this.poisonedHeal = poisonedHeal;
    }

    public static InsectEffect chitin() {
        return new InsectEffect(Kind.CHITIN, CHITIN_HEAL, null);
    }

    /**
     * SPIDER_CELESTIAL and FUBAN reuse the chitin table and have no poisoned table; they differ
     * from CHITIN only through the kind checks.
     */
    public static InsectEffect spiderCelestial() {
        return new InsectEffect(Kind.SPIDER_CELESTIAL, CHITIN_HEAL, null);
    }

    public static InsectEffect fuban() {
        return new InsectEffect(Kind.FUBAN, CHITIN_HEAL, null);
    }

    public static InsectEffect visionaryCentipede() {
        return new InsectEffect(Kind.VISIONARY_CENTIPEDE, CHITIN_HEAL, VISIONARY_POISONED_HEAL);
    }

    public static InsectEffect leechingCentipede() {
        return new InsectEffect(Kind.LEECHING_CENTIPEDE, LEECHING_HEAL, LEECHING_POISONED_HEAL);
    }

    public Kind kind() {
        return kind;
    }

    /** 按点数查表的游戏治力；{@code poisonedFoe} 且有毒乘表时用毒乘表。点数越界时取表的两端。 */
    public float gameHeal(int points, boolean poisonedFoe) {
        // The poisoned table is used only when the foe is poisoned and this kind has one.
        float[] h = poisonedFoe && poisonedHeal != null ? poisonedHeal : heal;
        // Points are clamped into the table, so 7 points on a five-entry table reads index 4, and
        // -1 reads index 0.
        return h[Math.max(0, Math.min(h.length - 1, points))];
    }

    public float heal(int points, boolean poisonedFoe) {
        // For example, LEECHING_CENTIPEDE with 2 points on a poisoned foe heals 65 × 0.1 = 6.5.
        return gameHeal(points, poisonedFoe) * GAME_HEALTH;
    }

    /** 扶搬：重击落下前标记目标，供 {@link FubanSpines#onHurt} 追加刺伤。 */
    @Override
    public void beforeHeavyBlow(ServerPlayer player, Stance stance, int points, LivingEntity target) {
        if (kind == Kind.FUBAN) {
            FubanSpines.mark(player, target, points);
        }
    }

    /**
     * 重击命中后：蛛天在自身中毒时给被打者积毒，扶搬刺爆周围敌人，然后回血（任一被打者中毒即按毒乘表）。
     */
    @Override
    public void onHeavy(ServerPlayer player, Stance stance, int points, Vec3 at, List<LivingEntity> hit) {
        if (hit.isEmpty()) {
            // 重击落空：清除刺标记，不回血。
            FubanSpines.forget(player);
            return;
        }
        boolean poisonedFoe = false;
        // One poisoned foe among those hit is enough to switch the whole heal to the poisoned
        // table.
        for (LivingEntity foe : hit) {
            poisonedFoe |= InsectVenom.isPoisoned(foe);
        }
        // Needs at least one point and a poisoned holder, and applies build-up to every struck
        // foe, whether or not that foe is poisoned.
        if (kind == Kind.SPIDER_CELESTIAL && points >= 1 && InsectVenom.isPoisoned(player)) {
            // 自身中毒时，按点数给每个被打者积累毒。
            for (LivingEntity foe : hit) {
                InsectVenom.build(player, foe, InsectVenom.spiderBuild(points));
            }
        }
        // burst runs before the heal and also clears the mark set in beforeHeavyBlow.
        if (kind == Kind.FUBAN) {
            // 刺伤被打者周围的敌人。
            FubanSpines.burst(player, points, hit);
        }
        float amount = heal(points, poisonedFoe);
        // Zero points read index 0 of every table, which is 0, so no heal or stream happens; the
        // player must also pass the m_6084_ check.
        if (amount > 0f && player.m_6084_()) {
            // 从第一个被打者吸回生命；按毒乘表回血时用毒绿色。
            mend(player, amount, hit.get(0), poisonedFoe && poisonedHeal != null);
        }
    }

    /** 回血，并画出从目标流向玩家的生命流粒子与音效。 */
    static void mend(ServerPlayer player, float amount, LivingEntity from, boolean venom) {
        player.m_5634_(amount);
        ServerLevel level = (ServerLevel) player.m_9236_();
        Vec3 playerBody = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
        Vec3 targetBody = from.m_20182_().m_82520_(0, from.m_20206_() * 0.6, 0);
        // 起点移到目标体表附近，避免从身体内部发出。
        Vec3 toward = playerBody.m_82546_(targetBody);
        // When the two bodies coincide the start is not shifted, which avoids normalizing a zero
        // vector; otherwise the start moves toward the player by half of m_20205_ minus 0.1, never
        // less than 0.
        if (toward.m_82556_() > 1e-6) {
            targetBody = targetBody
                    .m_82549_(toward.m_82541_().m_82490_(Math.max(0, from.m_20205_() / 2 - 0.1)));
        }
        // About six points per block, with at least 10; for example, 3.5 blocks gives 21 steps and
        // 22 points, because the loop includes both ends.
        int steps = Math.max(10, (int) (targetBody.m_82554_(playerBody) * 6));
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 p = targetBody.m_165921_(playerBody, t);
            level.m_8767_(venom ? VENOM_LIFE : LIFE, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.04, 0.04,
                    0.04, 0);
            // The core uses only every other point, so it stays sparser than the outer stream.
            if (i % 2 == 0) {
                level.m_8767_(STREAM_CORE, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        // The heart count is the healed amount rounded and clamped to 1..8; for example, 6.5 gives
        // 7 and 0.4 still gives 1.
        int hearts = Math.max(1, Math.min(8, Math.round(amount)));
        level.m_8767_(ParticleTypes.f_123750_, playerBody.f_82479_, playerBody.f_82480_ + 0.7,
                playerBody.f_82481_, hearts, 0.35, 0.25, 0.35, 0.02);
        if (venom) {
            level.m_8767_(ParticleTypes.f_123748_, playerBody.f_82479_, playerBody.f_82480_, playerBody.f_82481_,
                    6 + hearts, 0.4, 0.5, 0.4, 0);
        }
        // 吸回的音效，毒乘时音调更低。
        level.m_6263_(null, playerBody.f_82479_, playerBody.f_82480_, playerBody.f_82481_,
                net.minecraft.sounds.SoundEvents.f_11970_, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f,
                venom ? 0.8f : 1.2f);
    }

    /** 持有期：蛛天且自身中毒时，每 3 tick 在头顶上方冒毒尘。 */
    @Override
    public void whileHeld(ServerPlayer player) {
        // All three conditions must hold, and because 12 is a multiple of 3, the extra particle
        // below fires on every fourth dust tick.
        if (kind != Kind.SPIDER_CELESTIAL || player.f_19797_ % 3 != 0 || !InsectVenom.isPoisoned(player)) {
            return;
        }
        Vec3 u = head(player);
        player.m_284548_().m_8767_(VENOM_DUST, u.f_82479_, u.f_82480_, u.f_82481_, 2, 0.12, 0.2, 0.12, 0);
        // 每 12 tick 再稍低处冒一个粒子。
        if (player.f_19797_ % 12 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123753_, u.f_82479_, u.f_82480_ - 0.2, u.f_82481_, 1,
                    0.08, 0.1, 0.08, 0);
        }
    }

    /** 持棍手的大致位置：腰部前方，偏向主手一侧。 */
    static Vec3 hand(Player player) {
        Vec3 forward = net.minecraft.world.phys.Vec3.m_82498_(0, player.m_146908_());
        Vec3 right = net.minecraft.world.phys.Vec3.m_82498_(0, player.m_146908_() + 90);
        // For any main arm other than right, the point moves 0.35 to the opposite side.
        double side = player.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT ? 0.35 : -0.35;
        return player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0).m_82549_(forward.m_82490_(0.45))
                .m_82549_(right.m_82490_(side));
    }

    /** 持棍手上方身高 0.62 处。 */
    static Vec3 head(Player player) {
        // With hand at 0.55 of height, this point sits about 1.17 of height above the feet.
        return hand(player).m_82520_(0, player.m_20206_() * 0.62, 0);
    }
}
