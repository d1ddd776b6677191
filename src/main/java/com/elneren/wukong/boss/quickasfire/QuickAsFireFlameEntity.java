/*
 * Ground fire that, on the server, burns foes inside its radius and disappears once its lifetime
 * passes or the boss head returned by livingHead is gone. When a wind entity calls drawInto, the
 * flame stops burning, waits DATA_DELAY ticks, then flies along a curved path to the wind's mouth
 * and calls absorbFlame on arrival. flight() drives both the server movement and the client trail
 * from the synced delay and flight lengths plus drawnAt. drawnAt is set by drawInto on the server
 * and by the DATA_DRAWER sync on the client.
 */
package com.elneren.wukong.boss.quickasfire;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 地面余火: 定时灼烧范围内的敌人; 被风心吸走后沿弧线飞向风口, 到达时被风心吸收。 */
public class QuickAsFireFlameEntity extends QuickAsFireEffectEntity {

    /**
     * Burn radius in blocks; it sizes the burn check, the particle scatter and the culling box,
     * and stays 1 until spawn writes the caller's value.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(QuickAsFireFlameEntity.class, EntityDataSerializers.f_135029_);
    /** 存在时长(tick); 未被吸走时超时即消失。 */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(QuickAsFireFlameEntity.class, EntityDataSerializers.f_135028_);
    /** 吸它的风心 entityId, -1 = 未被吸走。 */
    private static final EntityDataAccessor<Integer> DATA_DRAWER =
            SynchedEntityData.m_135353_(QuickAsFireFlameEntity.class, EntityDataSerializers.f_135028_);
    /** 被吸走后开始飞行前的等待 tick 数。 */
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(QuickAsFireFlameEntity.class, EntityDataSerializers.f_135028_);
    /** 飞向风口所用的 tick 数。 */
    private static final EntityDataAccessor<Integer> DATA_FLIGHT =
            SynchedEntityData.m_135353_(QuickAsFireFlameEntity.class, EntityDataSerializers.f_135028_);

    /** 每次灼烧传给 hit 的伤害值。 */
    private static final float BURN = 0.12f;

    /**
     * Start point of the flight, captured on the first tick with progress above zero; the flying
     * flag keeps it fixed while the position changes every tick.
     */
    private Vec3 flightFrom = Vec3.f_82478_;
    private boolean flying;
    /** 被吸走时的 tickCount, -1 = 尚未被吸走; 客户端在 DATA_DRAWER 同步时记下。 */
    private int drawnAt = -1;
    /** 飞行残影位置 (x, y, z, tick), 只在客户端填充, 最多 14 个。 */
    public final Deque<double[]> trail = new ArrayDeque<>();

    public QuickAsFireFlameEntity(EntityType<? extends QuickAsFireFlameEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true; // noPhysics
    }

    /**
     * Snaps the flame's height to the ground that groundUnder finds (searched with 5), and returns
     * null without spawning when none is found; the yaw is random and radius and life are written
     * before the entity joins the level.
     */
    @Nullable
    public static QuickAsFireFlameEntity spawn(ServerLevel level, ChapterBossEntity owner, Vec3 at,
                                               double radius, int life) {
        Double ground = groundUnder(level, at, 5);
        if (ground == null) {
            return null;
        }
        QuickAsFireFlameEntity flame = new QuickAsFireFlameEntity(QuickAsFireRegistry.FLAME.get(), level);
        flame.setOwner(owner);
        flame.m_7678_(at.f_82479_, ground, at.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        flame.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        flame.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(flame);
        return flame;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_RADIUS, 1f);
        this.f_19804_.m_135372_(DATA_LIFE, 200);
        this.f_19804_.m_135372_(DATA_DRAWER, -1);
        this.f_19804_.m_135372_(DATA_DELAY, 0);
        this.f_19804_.m_135372_(DATA_FLIGHT, 20);
    }

    /**
     * On the client, drawnAt is set once, on the first sync of a non-negative drawer id, so
     * progress counts from that tick.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_DRAWER.equals(key) && f_19804_.m_135370_(DATA_DRAWER) >= 0 && drawnAt < 0) {
            drawnAt = f_19797_; // 被吸这一拍起算, 以后 flight 进度都从这推
        }
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    /** 存在时长, 至少 1。 */
    public int life() {
        return Math.max(1, f_19804_.m_135370_(DATA_LIFE));
    }

    public boolean isDrawn() {
        return f_19804_.m_135370_(DATA_DRAWER) >= 0;
    }

    /** 飞行进度 0 → 1, 等待期内为 0。 */
    public float flight(float partialTick) {
        if (!isDrawn() || drawnAt < 0) {
            return 0f;
        }
        float flied = f_19797_ + partialTick - drawnAt - f_19804_.m_135370_(DATA_DELAY);
        return Mth.m_14036_(flied / (float) Math.max(1, f_19804_.m_135370_(DATA_FLIGHT)), 0f, 1f);
    }

    /** 被风心吸走: 等待 delay tick 后用 flightTicks tick 飞到风口; 已被吸走则忽略。 */
    public void drawInto(QuickAsFireWindEntity wind, int delay, int flightTicks) {
        if (isDrawn()) {
            return;
        }
        // Delay is floored at 0 and flight at 4 ticks; the drawer id is written last, and isDrawn
        // turning true makes any later call return early.
        f_19804_.m_135381_(DATA_DELAY, Math.max(0, delay));
        f_19804_.m_135381_(DATA_FLIGHT, Math.max(4, flightTicks));
        f_19804_.m_135381_(DATA_DRAWER, wind.m_19879_());
        drawnAt = f_19797_;
    }

    @Nullable
    private QuickAsFireWindEntity drawer() {
        // Looks the drawer up by entity id each call; a missing, dead or non-wind entity yields
        // null.
        return m_9236_().m_6815_(f_19804_.m_135370_(DATA_DRAWER)) instanceof QuickAsFireWindEntity wind && wind.m_6084_()
                ? wind : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only records the trail, newest at the front, once progress is above zero, so
        // nothing is recorded during the wait; the server does everything below.
        if (m_9236_().f_46443_) {
            // 客户端: 飞行中记录残影位置
            if (isDrawn() && flight(0f) > 0f) {
                trail.addFirst(new double[]{m_20185_(), m_20186_(), m_20189_(), f_19797_});
                while (trail.size() > 14) {
                    trail.removeLast();
                }
            }
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        ChapterBossEntity head = livingHead();
        // A drawn flame ignores its lifetime and lives until it reaches the mouth or its wind is
        // gone.
        if (head == null || (f_19797_ > life() && !isDrawn())) {
            m_146870_();
            return;
        }
        if (isDrawn()) {
            flyIn(level); // 吸动中不烧人
            return;
        }

        double r = radius();
        // Foes are taken from a box grown by r + 0.5 sideways and 1.5 up and down, then must sit
        // within -0.8 to 1.4 blocks of height and within r plus half their width horizontally,
        // measured at their own y so only x and z count; e.g. r 2 and width 0.6 give a limit of
        // 2.3, squared 5.29.
        if (f_19797_ % 10 == 5) { // 每 10 tick 灼烧一次范围内的敌人
            for (LivingEntity e : foesIn(head, m_20191_().m_82377_(r + 0.5, 1.5, r + 0.5))) {
                double dy = e.m_20186_() - m_20186_();
                if (dy > -0.8 && dy < 1.4
                        && e.m_20275_(m_20185_(), e.m_20186_(), m_20189_()) <= (r + e.m_20205_() * 0.5) * (r + e.m_20205_() * 0.5)) {
                    hit(head, e, BURN, Vec3.f_82478_, 0, 0, 3);
                }
            }
        }
        // 地面火粒子, 随机落在半径内
        if (f_19797_ % 4 == 0) {
            double a = f_19796_.m_188500_() * Math.PI * 2;
            // The square root of a uniform draw spreads points evenly over the disc's area instead
            // of bunching them at the centre.
            double rr = Math.sqrt(f_19796_.m_188500_()) * r;
            level.m_8767_(ParticleTypes.f_123744_, m_20185_() + Math.cos(a) * rr, m_20186_() + 0.15,
                    m_20189_() + Math.sin(a) * rr, 1, 0.05, 0.05, 0.05, 0.02);
            if (f_19796_.m_188503_(3) == 0) {
                level.m_8767_(ParticleTypes.f_123762_, m_20185_() + Math.cos(a) * rr, m_20186_() + 1.0,
                        m_20189_() + Math.sin(a) * rr, 1, 0.1, 0.1, 0.1, 0.01);
            }
        }
        // On average one of every three 40-tick chances plays the sound.
        if (f_19797_ % 40 == 7 && f_19796_.m_188503_(3) == 0) { // 偶发的低音量火焰声
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11936_, SoundSource.HOSTILE,
                    0.5f, 0.8f + f_19796_.m_188501_() * 0.4f);
        }
    }

    /** 飞向风口; 风心不在则消失, 到达时被风心吸收。 */
    private void flyIn(ServerLevel level) {
        QuickAsFireWindEntity wind = drawer();
        if (wind == null) {
            m_146870_(); // 风心没了就散
            return;
        }
        // Progress stays 0 through the delay, so the flame waits in place before it moves.
        float f = flight(0f);
        if (f <= 0f) {
            // 等待期: 原地冒火
            if (f_19797_ % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                        1, 0.2, 0.05, 0.2, 0.01);
            }
            return;
        }
        if (!flying) {
            flying = true;
            flightFrom = m_20182_();
        }
        Vec3 mouth = wind.mouth();
        // 水平按 f^1.5、高度按 f^3 插值: 先贴地拖行, 后段才升起。
        double e = Math.pow(f, 1.5);
        double x = Mth.m_14139_(e, flightFrom.f_82479_, mouth.f_82479_);
        double z = Mth.m_14139_(e, flightFrom.f_82481_, mouth.f_82481_);
        double y = flightFrom.f_82480_ + (mouth.f_82480_ - flightFrom.f_82480_) * f * f * f;
        // 垂直于水平路径的正弦侧摆, 两端归零(落点不偏)。
        Vec3 pull = new Vec3(mouth.f_82479_ - flightFrom.f_82479_, 0, mouth.f_82481_ - flightFrom.f_82481_);
        // Skips the sway when the mouth is almost straight above the start, where the horizontal
        // direction cannot be normalized.
        if (pull.m_82556_() > 1e-4) {
            // The sway runs perpendicular to the horizontal path, follows sin(f·π), which is 0 at
            // both ends, and is 0.12 times the path length capped at 2; e.g. a 10-block path peaks
            // at 1.2 blocks mid-flight.
            Vec3 side = new Vec3(-pull.f_82481_, 0, pull.f_82479_).m_82541_()
                    .m_82490_(Math.sin(f * Math.PI) * Math.min(2.0, pull.m_82553_() * 0.12)
                            * ((m_19879_() & 1) == 0 ? 1 : -1)); // 按 id 奇偶决定摆向
            x += side.f_82479_;
            z += side.f_82481_;
        }
        m_6034_(x, y, z);

        if (f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, x, y + 0.2, z, 2, 0.1, 0.1, 0.1, 0.01);
        }

        // Progress reaches 1 exactly when flied ≥ the flight length, so the flame arrives delay +
        // flight ticks after drawnAt.
        if (f >= 1f) {
            wind.absorbFlame(); // 到达风口, 交给风心吸收
            m_146870_();
        }
    }

    @Override
    public AABB m_6921_() {
        // The box is grown by radius + 1 sideways and 2 up and down, so it covers the burn area
        // around the entity's own small box.
        return m_20191_().m_82377_(radius() + 1, 2, radius() + 1);
    }
}
