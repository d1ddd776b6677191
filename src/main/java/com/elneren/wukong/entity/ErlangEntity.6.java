package com.elneren.wukong.entity;
import com.elneren.wukong.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ErlangEntity extends Monster {

    static final DustParticleOptions GOLD_SPARK = new DustParticleOptions(new Vector3f(1f, 0.78f, 0.22f), 1.4f);

    int actionTicks;
    int stageTime;

    private int combo;

    private int moveCooldown = 20;

    private Vec3 arcFrom = Vec3.f_82478_, arcTo = Vec3.f_82478_;
    private double arcHeight;
    private int arcTicks;

    Vec3 dashDirection = Vec3.f_82478_;

    @Nullable
    Vec3 aim;

    private int parries;

    private int guardLeft;
    private int guardCooldown;

    private final List<Wave> waves = new ArrayList<>();

    private void comboNext(@Nullable LivingEntity target, int next, int early) {
        combo--;
        // combo is decremented first, so a combo of 1 ends the chain here. The chain goes on only
        // while the target passes the m_6084_ check and is within 6.1.
        if (combo > 0 && target != null && target.m_6084_() && m_20270_(target) <= 6.1) {
            start(next, early);
        } else {
            backhopOr(target, 20);
        }
    }

    void backhopOr(@Nullable LivingEntity target, int rest) {
        if (target == null || f_19796_.m_188503_(3) == 0) {
            rest(rest);
            return;
        }
        Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
        // If the two positions share the same horizontal spot, the away vector is near zero and
        // cannot be normalised, so the reverse of facing is used.
        away = away.m_82556_() < 0.0001 ? facing().m_82490_(-1) : away.m_82541_();
        boolean bladeDraw = f_19796_.m_188503_(3) == 0;
        // Both ends are raised by 0.6 before openTowards and the result is lowered by the same
        // 0.6, so the arc target stays at foot height.
        Vec3 to = openTowards(m_20182_().m_82520_(0, 0.6, 0),
                m_20182_().m_82549_(away.m_82490_(bladeDraw ? 4.5 : 4.0)).m_82520_(0, 0.6, 0)).m_82492_(0, 0.6, 0);
        beginArc(to, bladeDraw ? 2.0 : 0.9, bladeDraw ? 15 : 11);
        start(bladeDraw ? 4 : 3, bladeDraw ? 16 : 12);
        inkSmoke((ServerLevel) m_9236_());
        // This only ever raises moveCooldown. A rest of 20 makes it at least 10.
        moveCooldown = Math.max(moveCooldown, rest / 2);
    }

    private void guard(int cooldown) {
        parries = 0;
        guardLeft = 0;
        start(47, cooldown);
        guardCooldown = 140;
    }

    public boolean isGuarding() {
        int action = getAction();
        // Action 105 counts as guarding only once stageTime reaches 10.
        return action == 47 || action == 48
                || (action == 105 && stageTime >= 10)
                || action == 108;
    }

    private void kick(ServerLevel level, int t, int at, float power, double push, double lift) {
        if (t == at) {
            strike(2.8, 70, power, push, lift);
            Vec3 foot = m_20182_().m_82520_(0, 1.2, 0).m_82549_(facing().m_82490_(1.1));
            goldStar(level, foot, facing(), 1.0);
            m_5496_(SoundEvents.f_12314_, 1.5f, 0.9f);
        }
    }

    private void strafe(LivingEntity target) {
        Vec3 from = m_20182_().m_82546_(target.m_20182_());
        double spin = (f_19796_.m_188499_() ? 1 : -1) * (0.5 + f_19796_.m_188500_() * 0.4);
        // The new spot is 4 to 7 from the target. A foe 10 away gives 7. The spin has a random
        // sign and a size between 0.5 and 0.9.
        Vec3 to = target.m_20182_().m_82549_(from.m_82524_((float) spin).m_82541_().m_82490_(Mth.m_14008_(from.m_82553_(), 4.0, 7.0)));
        aim = to;
        start(2, 22 + f_19796_.m_188503_(14));
    }

    private void strafeTick(@Nullable LivingEntity target, int t) {
        faceFoe(target);
        // The move order is re-sent every 10th tick, or sooner when the m_26571_ check passes.
        if (aim != null && (t % 10 == 0 || m_21573_().m_26571_())) {
            m_21573_().m_26519_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 0.9);
        }
        if (t % 6 == 0) {
            m_5496_(SoundEvents.f_12317_, 0.4f, 1.8f);
        }
    }

    private void flicksTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Hop back first, then loose three waves at the foe.
        if (t == 0) {
            Vec3 back = m_20182_().m_82546_(dashDirection.m_82490_(3.0));
            beginArc(openTowards(m_20182_().m_82520_(0, 0.5, 0), back.m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0), 1.0, 8);
        }
        if (t < 8) followArc(t); else still();
        faceFoe(target);
        // Three waves leave at ticks 12, 17 and 21. Only the last is tilted the other way.
        if (t == 12 || t == 17 || t == 21) {
            // With no target the wave flies along the facing direction.
            Vec3 toFoe = target != null
                    ? target.m_20182_().m_82520_(0, 1, 0).m_82546_(m_20182_().m_82520_(0, 1.2, 0))
                    : facing();
            waves.add(new Wave(m_20182_().m_82520_(0, 1.2, 0).m_82549_(facing().m_82490_(0.8)), toFoe.m_82541_(), (t == 21) ? -1 : 1));
            m_5496_(SoundEvents.f_12317_, 1.5f, 1.4f);
        }
    }

    private static final class Wave {
        Vec3 at;
        final Vec3 direction;
        final int tilt;
        /**
         * Each wave lives for at most 14 steps of 0.9, so it reaches about 12.6 blocks.
         */
        int left = 14;
        final Set<UUID> hit = new HashSet<>();

        Wave(Vec3 at, Vec3 direction, int tilt) {
            this.at = at;
            this.direction = direction;
            this.tilt = tilt;
        }
    }

    private void tickWaves(ServerLevel level) {
        // This is computed once per tick for all waves, at 55% of the attribute value.
        float harm = (float) m_21133_(Attributes.f_22281_) * 0.55f;
        for (Wave wave : waves) {
            Vec3 next = wave.at.m_82549_(wave.direction.m_82490_(0.9));
            BlockHitResult wall = level.m_45547_(new ClipContext(wave.at, next, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            // A wave that meets a block ends here with no damage this tick. Its left of 0 gets it
            // removed below.
            if (wall.m_6662_() != HitResult.Type.MISS) {
                wave.left = 0;
                continue;
            }
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(wave.at, next).m_82400_(1.0), this::isFoe)) {
                // The box query is a wide pre-filter. The real test is the segment against the
                // victim's box grown by 0.6. Set.add returns false for a victim already hit, so
                // each wave hurts a foe at most once.
                if (victim.m_20191_().m_82400_(0.6).m_82371_(wave.at, next).isPresent()
                        && wave.hit.add(victim.m_20148_())) {
                    hurtFoe(victim, harm, wave.direction, 0.5, 0.0);
                }
            }

            // Draw the wave as a crescent tilted to one side.
            Vec3 across = wave.direction.m_82537_(new Vec3(0, 1, 0));
            // A straight up or down direction makes the cross product zero, so a fixed axis stands
            // in.
            across = across.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : across.m_82541_();
            // Tilt is +1 or -1 and leans the crescent 0.35 to one side before normalising.
            Vec3 tiltUp = new Vec3(0, 1, 0).m_82549_(across.m_82490_(0.35 * wave.tilt)).m_82541_();
            DivineLightEntity.arc(level, next.m_82546_(wave.direction.m_82490_(0.6)), wave.direction.m_82537_(tiltUp),
                    tiltUp.m_82490_(-1), Math.PI, 0.9, 0.35f, 0xE4F0FF, 3);
            wave.at = next;
            wave.left--;
        }
        // Finished waves are dropped after the loop, not inside it. Removing from the list during
        // the for-each would throw ConcurrentModificationException.
        waves.removeIf(wave -> wave.left <= 0);
    }

    private void lightningDashTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 5) {
            faceFoe(target);
            still();
            aimDash(target);
            if (t == 2) {
                for (int i = 0; i < 4; i++) {
                    Vec3 spot = m_20182_().m_82549_(randomFlat().m_82490_(1.5 + f_19796_.m_188500_() * 2.0));
                    DivineLightEntity.bolt(level, spot.m_82520_(0, 6, 0), spot, 0xFFF4C8, 0.25f, 6);
                }
                m_5496_(SoundEvents.f_12089_, 1.5f, 1.6f);
            }
        } else if (t < 12) {
            Vec3 before = m_20182_();
            m_20334_(dashDirection.f_82479_ * fast(1.0), m_20184_().f_82480_, dashDirection.f_82481_ * fast(1.0));
            DivineLightEntity.bolt(level, before.m_82520_(0, 0.5, 0),
                    before.m_82549_(dashDirection.m_82490_(fast(1.0))).m_82520_(0, 0.5, 0), 0xFFF4C8, 0.14f, 6);
            strikeLine(level, before.m_82520_(0, 1, 0), before.m_82549_(dashDirection.m_82490_(fast(1.0))).m_82520_(0, 1, 0), 1.0, 1.0f, 1.0);
            if ((target != null && m_20270_(target) < 1.6) || f_19862_) stageTime = 12;
        } else {
            still();
        }
    }

    private void domainTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        still();
        Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.5));
        if (t == 2) {
            DivineLightEntity.ring(level, at.m_82520_(0, 2, 0).m_82546_(facing().m_82490_(0.6)), facing(), 3.0,
                    0xFFB01E, 0.16f, 26);
            DivineLightEntity.beam(level, at.m_82520_(0, 2.5, 0), at.m_82520_(0, 14, 0), 0xFFEDB0, 0.12f, 24);
            DivineLightEntity.dome(level, m_20182_(), 4.0, 0xE8F0FF, 24);
            m_5496_(SoundEvents.f_11736_, 2.0f, 1.3f);
        }
        if (t > 4 && t % 3 == 0) {
            Vec3 spot = m_20182_().m_82549_(randomFlat().m_82490_(5.0 + f_19796_.m_188500_() * 4.0));
            DivineLightEntity.beam(level, spot, spot.m_82520_(0, 2.5 + f_19796_.m_188500_() * 2, 0), 0xE4F0FF, 0.06f, 8);
        }

        level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_ + 2.3, at.f_82481_, 2, 0.1, 0.2, 0.1, 0.0);
    }

    private void flyingKickTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        Vec3 before = m_20182_();
        followArc(t);
        strikeLine(level, before.m_82520_(0, 1, 0), m_20182_().m_82520_(0, 1, 0), 1.0, 0.6f, 0.4);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1, m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
        if (target != null && m_20270_(target) < 1.8) actionTicks = 1;
    }

    private void pogoTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        // The hop restarts every 6 ticks, but the arc lasts 5. For hop 0..5, f is 0.2, 0.4, 0.6,
        // 0.8, 1, 1, so the sixth tick holds at the landing point.
        int hop = t % 6;
        if (hop == 0) {
            aimDash(target);
            // Long hops while the foe is far, short ones once close.
            beginArc(m_20182_().m_82549_(dashDirection.m_82490_(target != null && m_20270_(target) > 3 ? 1.8 : 0.4)), 1.0, 5);
            groundCrack(level, m_20182_(), 0.4);
            m_5496_(SoundEvents.f_12515_, 1.0f, 1.3f);
        }
        followArc(hop);
    }

    private void diveTick(ServerLevel level, int t) {
        followArc(t);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1, m_20189_(), 2, 0.2, 0.4, 0.2, 0.0);
        if (t > 1 && m_20096_()) actionTicks = 1;
    }

    private void skyPlungeTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 0) {
            aimDash(target);
            beginArc(m_20182_().m_82549_(dashDirection.m_82490_(2.5)).m_82520_(0, 6, 0), 0.5, 9);
            m_5496_(SoundEvents.f_11893_, 1.5f, 1.3f);
        }
        // Returning here keeps the rise and the drop from both running on one tick.
        if (t < 9) {
            followArc(t);
            return;
        }

        if (t == 9) {
            hover();
            // The drop is a straight 6-block fall over 5 ticks with no lift. followArc(t - 9)
            // restarts its count at 0.
            beginArc(m_20182_().m_82492_(0, 6, 0), 0, 5);
        }
        followArc(t - 9);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1, m_20189_(), 2, 0.2, 0.4, 0.2, 0.0);
        // The landing check waits until after tick 10, so the first drop tick is not taken as a
        // landing.
        if (t > 10 && m_20096_()) actionTicks = 1;
    }

    void diveAt(@Nullable LivingEntity target, double speed, double standoff) {
        // With no target the dive aims 4 straight down.
        Vec3 spot = target != null
                ? target.m_20182_().m_82549_(dashDirection.m_82490_(standoff))
                : m_20182_().m_82492_(0, 4, 0);
        // Steps equal distance over speed, rounded up and clamped to 3..16. A distance of 10 at
        // speed 1.5 gives ceil(6.67) = 7, and a distance of 1 still gives 3.
        int ticks = Mth.m_14045_((int) Math.ceil(spot.m_82554_(m_20182_()) / speed), 3, 16);
        beginArc(spot, 0, ticks);
    }

    private void diveImpact(boolean sky) {
        m_20242_(false);
        ServerLevel level = (ServerLevel) m_9236_();
        Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.8));
        strikeAround(at, 2.8, 1.15f, 1.2, 0.4);
        if (sky) {
            // 1.5707964 is a quarter turn, so the two beams cross each other on either side of the
            // impact.
            Vec3 side = facing().m_82524_(1.5707964f);
            DivineLightEntity.beam(level, at.m_82549_(side.m_82490_(2.0)).m_82520_(0, 2.4, 0), at.m_82546_(side.m_82490_(2.0)).m_82520_(0, 0.1, 0),
                    0xE4F0FF, 0.25f, 8);
            DivineLightEntity.beam(level, at.m_82546_(side.m_82490_(2.0)).m_82520_(0, 2.4, 0), at.m_82549_(side.m_82490_(2.0)).m_82520_(0, 0.1, 0),
                    0xE4F0FF, 0.25f, 8);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.6, 0), new Vec3(0, 1, 0), 3.0, 0xE4F0FF, 0.3f, 12);
        } else {
            DivineLightEntity.dome(level, at, 2.6, 0xF2F6FF, 14);
        }
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 6, 0.5, 0.2, 0.5, 0.0);
        snowBurst(level, at, 2.4);
        ShockwaveEntity.ring(level, this, at, 6.0, shockwaveDamage() * 0.75f);
        m_5496_(SoundEvents.f_11913_, 1.8f, 1.0f);
        m_5496_(SoundEvents.f_12515_, 2.0f, 0.6f);
    }

    private void goldenBurst(ServerLevel level, double radius) {
        Vec3 chest = m_20182_().m_82520_(0, 1.2, 0);
        goldStar(level, chest.m_82549_(facing().m_82490_(0.5)), facing(), 2.6);
        DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), radius, 0xFFEDB0, 0.4f, 10);
        DivineLightEntity.dome(level, m_20182_(), radius, 0xFFE8B0, 10);
        level.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(GOLD_SPARK, chest.f_82479_, chest.f_82480_, chest.f_82481_, 40, 1.2, 0.8, 1.2, 0.0);
        strikeAround(m_20182_(), radius, 0.7f, 1.6, 0.4);
        m_5496_(SoundEvents.f_11913_, 1.2f, 1.6f);
        m_5496_(SoundEvents.f_276532_, 2.0f, 1.0f);
    }

    private void callXiaotian(ServerLevel level) {
        // Only one hound at a time.
        if (!level.m_6443_(XiaotianEntity.class, m_20191_().m_82400_(32), LivingEntity::m_6084_).isEmpty()) {
            return;
        }
        XiaotianEntity hound = (XiaotianEntity) ModEntities.XIAOTIAN.get().m_20615_(level);
        // m_20615_ may return null, in which case nothing is spawned.
        if (hound == null) return;
        hound.m_7678_(m_20185_() + 1.5, m_20186_(), m_20189_(), m_146908_(), 0);
        hound.m_6710_(m_5448_());
        level.m_7967_(hound);
        level.m_8767_(ParticleTypes.f_123755_, hound.m_20185_(), hound.m_20227_(0.5), hound.m_20189_(), 20, 0.4, 0.4, 0.4, 0.02);
        hound.m_5496_(SoundEvents.f_12620_, 3.0f, 0.8f);
    }

    @Nullable
    private XiaotianEntity hound() {
        // This scans 24 blocks while callXiaotian checks 32. A hound between 24 and 32 blocks away
        // blocks a new summon but gets no orders from the hound helpers.
        List<XiaotianEntity> hounds = m_9236_().m_6443_(XiaotianEntity.class, m_20191_().m_82400_(24), LivingEntity::m_6084_);
        return hounds.isEmpty() ? null : hounds.get(0);
    }

    private void houndPounces(@Nullable LivingEntity target) {
        XiaotianEntity hound = hound();
        if (hound != null && target != null) hound.pounceAt(target, false);
    }

    private void houndDivesAt(@Nullable LivingEntity target) {
        XiaotianEntity hound = hound();
        if (hound != null && target != null) hound.pounceAt(target, true);
    }

    private void houndRunsWith(@Nullable LivingEntity target) {
        XiaotianEntity hound = hound();
        if (hound != null && target != null) hound.chargeAt(target);
    }

    Vec3 facing() {
        return Vec3.m_82498_(0, m_146908_());
    }

    void beginArc(Vec3 to, double lift, int ticks) {
        arcFrom = m_20182_();
        arcTo = to;
        arcHeight = lift;
        // This keeps the divisor in followArc at least 1. A ticks of 0 or less gives a one-step
        // arc that lands at once.
        arcTicks = Math.max(1, ticks);
        m_20242_(true);
        m_21573_().m_26573_();
    }

    // Moves along a parabola from arcFrom to arcTo that peaks arcHeight above the line; true once it lands.
    boolean followArc(int t) {
        // f runs from 1/arcTicks up to 1 and is capped there, so any step at or past the last one
        // lands on arcTo. With arcTicks 4, the steps t = 0..3 give f = 0.25, 0.5, 0.75, 1.0.
        double f = Math.min(1.0, (t + 1) / (double) arcTicks);
        // 4 * f * (1 - f) is 0 at both ends and 1 at f = 0.5, so the peak sits exactly arcHeight
        // above the line. With arcHeight 2 and f 0.25 it adds 2 * 0.75 = 1.5.
        Vec3 point = arcFrom.m_165921_(arcTo, f).m_82520_(0, arcHeight * 4 * f * (1 - f), 0);
        m_20256_(point.m_82546_(m_20182_()));
        f_19812_ = true;
        if (f >= 1.0) {
            m_20242_(false);
            return true;
        }
        return false;
    }

    void followArcOrHover(int t) {
        // On the last step followArc clears the flag with m_20242_(false). Setting it back to true
        // keeps the body up, and later ticks go to hover.
        if (t < arcTicks - 1) followArc(t);
        else if (t == arcTicks - 1) {
            followArc(t);
            m_20242_(true);
        } else hover();
    }

    void hover() {
        m_21573_().m_26573_();
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
    }

    void still() {
        m_21573_().m_26573_();
        m_20256_(m_20184_().m_82542_(0, 1, 0));
    }

    private void stepForward(double scale) {
        m_21573_().m_26573_();
        Vec3 facing = facing();
        m_20334_(facing.f_82479_ * fast(scale), m_20184_().f_82480_, facing.f_82481_ * fast(scale));
    }

    void faceFoe(@Nullable LivingEntity target) {
        if (target != null) faceTowards(target.m_20182_());
    }

    void aimDash(@Nullable LivingEntity target) {
        if (target != null) {
            Vec3 flat = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // A target directly on top leaves the previous dashDirection in place.
            if (flat.m_82556_() > 0.0001) dashDirection = flat.m_82541_();
        }
        // If dashDirection is still near zero it falls back to facing, so it never stays zero.
        if (dashDirection.m_82556_() < 0.0001) dashDirection = facing();
    }
}
