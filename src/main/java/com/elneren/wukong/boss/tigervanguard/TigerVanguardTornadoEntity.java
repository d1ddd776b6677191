/*
 * Raises a moving hazard at a point; it homes in on a target, strikes each foe once as it passes,
 * and expires after `LIFE` ticks. `raise` spawns it on the server with a heading toward the target
 * (or along the owner's facing) and enlists it with the owner. Each server tick then advances the
 * synced age, steers by at most `TURN` until the first hit, moves with hand-applied gravity, and
 * hands contacts to the owner's `effectStrike`. Clients only read the synced age to draw a
 * spinning particle funnel. It is removed as soon as its owner is missing or dead.
 */
package com.elneren.wukong.boss.tigervanguard;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TigerVanguardTornadoEntity extends Entity {

    /**
     * `LIFE` is measured in values of the synced age. `HEIGHT` also bounds the client funnel's
     * particle heights, while `RADIUS` is used only for hits.
     */
    public static final int LIFE = 90;
    public static final float RADIUS = 1.3f;
    public static final float HEIGHT = 4.6f;

    private static final double SPEED = 0.24;
    // most the heading may swing toward the target per tick
    private static final double TURN = Math.toRadians(5);
    /**
     * Kept in synced data rather than a plain field because the client needs the age for the
     * funnel's spin angle; only the server writes it.
     */
    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(TigerVanguardTornadoEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private TigerVanguardEntity owner;

    @Nullable
    private LivingEntity target;

    /**
     * Overwritten in `raise`; the +Z default only survives if an instance is created some other
     * way.
     */
    private Vec3 heading = new Vec3(0.0, 0.0, 1.0);

    /**
     * Set by the first hit; from then on steering stops and the tornado holds its last heading for
     * the rest of its life.
     */
    private boolean caught;

    /**
     * UUIDs of everyone already struck. `add` returning false is what keeps a victim standing
     * inside the funnel from being hit on every tick.
     */
    private final Set<UUID> struck = new HashSet<>();

    public TigerVanguardTornadoEntity(EntityType<? extends TigerVanguardTornadoEntity> type, Level level) {
        super(type, level);
        f_19811_ = true;
        m_20242_(false);
        m_274367_(1.1f);
    }

    @Nullable
    public static TigerVanguardTornadoEntity raise(ServerLevel level, TigerVanguardEntity owner, Vec3 at,
                                                   @Nullable LivingEntity target) {
        TigerVanguardTornadoEntity tornado = TigerVanguardRegistry.TORNADO.get().m_20615_(level);
        if (tornado == null) {
            return null;
        }
        tornado.owner = owner;
        tornado.target = target;
        // With no target, it follows the owner's facing. With a target, it uses the horizontal
        // vector from the spawn point to the target, falling back to the facing when that length
        // squared is under 1e-4, so normalising never divides by nearly zero.
        Vec3 way = target == null ? owner.facing()
                : new Vec3(target.m_20185_() - at.f_82479_, 0.0, target.m_20189_() - at.f_82481_);
        tornado.heading = way.m_82556_() < 1.0E-4 ? owner.facing() : way.m_82541_();
        tornado.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0f, 0.0f);
        ChapterBossEntity.enlist(tornado, owner);
        level.m_7967_(tornado);
        return tornado;
    }

    public int age() {
        return f_19804_.m_135370_(DATA_AGE);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_AGE, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // spinning funnel of fine blood, drawn on the client only
            float spin = age() * 0.5f;
            for (int i = 0; i < 4; i++) {
                double h = f_19796_.m_188500_() * HEIGHT;
                double r = 0.4 + h * 0.25;
                double a = spin + f_19796_.m_188500_() * Math.PI * 2.0;
                m_9236_().m_7106_(TigerVanguardEntity.BLOOD_FINE,
                        m_20185_() + Math.cos(a) * r, m_20186_() + h, m_20189_() + Math.sin(a) * r,
                        -Math.sin(a) * 0.2, 0.05, Math.cos(a) * 0.2);
            }
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        // Checked before the age advances, so an orphaned tornado disappears without moving or
        // striking again.
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        // The age is incremented and written back before use, so the first server tick sees 1 and
        // clients follow the same count.
        int age = age() + 1;
        f_19804_.m_135381_(DATA_AGE, age);
        // follows the target until it has caught someone
        if (!caught && target != null && target.m_6084_()) {
            Vec3 want = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
            if (want.m_82556_() > 0.001) {
                // Both angles use atan2(z, x), matching the cos/sin rebuild below.
                double have = Math.atan2(heading.f_82481_, heading.f_82479_);
                double need = Math.atan2(want.f_82481_, want.f_82479_);
                // The difference is wrapped to -180..180 degrees, then clamped to ±5, so it turns
                // the short way. For example, a heading at 0° and a target at 350° gives 350,
                // which wraps to -10 and is clamped to -5.
                double turn = Mth.m_14008_(Mth.m_14175_(Math.toDegrees(need - have)),
                        -Math.toDegrees(TURN), Math.toDegrees(TURN));
                double now = have + Math.toRadians(turn);
                heading = new Vec3(Math.cos(now), 0.0, Math.sin(now));
            }
        }
        // Speed ramps up from 40% of `SPEED`: at age 1 it is 0.24 × (0.4 + 1/15) ≈ 0.112, and it
        // reaches the full 0.24 from age 9 on (0.4 + 9/15 = 1.0).
        double speed = SPEED * Math.min(1.0, 0.4 + age / 15.0);
        // Horizontal speed is set fresh from the heading each tick, while the vertical speed keeps
        // dropping by 0.08, so gravity is applied by hand here.
        m_20334_(heading.f_82479_ * speed, m_20184_().f_82480_ - 0.08, heading.f_82481_ * speed);
        m_6478_(MoverType.SELF, m_20184_());
        if (m_20096_()) {
            // On the ground the vertical speed is zeroed, so the downward pull does not build up
            // while it slides along.
            m_20256_(m_20184_().m_82542_(1.0, 0.0, 1.0));
        }

        // The box reaches 0.5 below the base and `HEIGHT` above it. The query below inflates it by
        // 0.3 and filters out non-foes with `owner.isFoe`.
        AABB box = new AABB(
                m_20185_() - RADIUS, m_20186_() - 0.5, m_20189_() - RADIUS,
                m_20185_() + RADIUS, m_20186_() + HEIGHT, m_20189_() + RADIUS);
        for (LivingEntity victim
                : level.m_6443_(LivingEntity.class, box.m_82400_(0.3), owner::isFoe)) {
            // Distance is measured at the victim's own Y, so only horizontal distance counts and
            // the real hit shape is a cylinder. For example, a victim 0.6 wide is hit within 1.3 +
            // 0.3 = 1.6 blocks of the centre.
            if (victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_())
                    <= (RADIUS + victim.m_20205_() * 0.5) * (RADIUS + victim.m_20205_() * 0.5)
                    && struck.add(victim.m_20148_())) {
                // The push direction runs from the tornado's position to the victim's; the other
                // three numbers are passed through to `effectStrike` unchanged.
                owner.effectStrike(victim, victim.m_20182_().m_82546_(m_20182_()), 1.1f, 0.4, 0.75);
                caught = true;
            }
        }
        // The sound plays at ages 8, 16, 24 and so on, so 11 times over a full life.
        if (age % 8 == 0) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12277_,
                    m_5720_(), 0.8f, 0.5f);
        }
        // Expiry comes after the hit pass, so the tick at age 90 can still strike before the final
        // particle burst and removal.
        if (age >= LIFE) {
            level.m_8767_(TigerVanguardEntity.BLOOD, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 1.0, 1.0, 1.0, 0.0);
            m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The threshold is a squared distance, so this renders out to 128 blocks.
        return distance < 128.0 * 128.0;
    }

    @Override
    public MovementEmission m_142319_() {
        return MovementEmission.NONE;
    }
}
