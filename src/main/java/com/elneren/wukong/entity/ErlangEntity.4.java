package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;

import javax.annotation.Nullable;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A hostile mob whose fight is split into numbered actions, each advanced one tick at a time by
 * whileActing. Most cases key their one-off effects to exact values of t, so changing an action's
 * timing means moving those checks too.
 */
public class ErlangEntity extends Monster {
    /**
     * Shared by every instance and readable across the package; the particles are drawn in a
     * colour given as RGB fractions in [0, 1].
     */
    static final DustParticleOptions GOLD_SPARK = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.22F), 1.4F);
    static final DustParticleOptions WHITE_SPARK = new DustParticleOptions(new Vector3f(0.92F, 0.96F, 1.0F), 1.2F);

    /**
     * Package-private so ErlangGreatMoves can change it too. Several cases below set it to 1 to
     * cut their action short.
     */
    int actionTicks;
    /**
     * Case 155 writes this together with its local t, so the stored stage agrees with the tick it
     * jumps to.
     */
    int stageTime;

    private int combo;

    private int arcTicks;

    /**
     * The dash and leap cases use only the x and z parts of this heading. They keep the current
     * vertical velocity, so gravity still applies during a dash.
     */
    Vec3 dashDirection = Vec3.f_82478_;

    private double leapSpeed;

    /**
     * Can be null. Every case that reads it checks for null first, and cases 72 and 109 only
     * refresh it while a target exists.
     */
    @Nullable Vec3 aim;

    // Runs one tick of the given action; the great moves are handled by ErlangGreatMoves.
    private void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Owned actions return here before the switch, so a matching case below is never reached
        // for them. Cases 74, 151, 152 and 162 call ErlangGreatMoves themselves, so they run only
        // when owns returns false for them.
        if (ErlangGreatMoves.owns(action)) {
            ErlangGreatMoves.tick(this, level, action, target, t);
            return;
        }
        switch (action) {
            case 1 -> {
                still();
                if (t == 6) {
                    m_5496_(SoundEvents.f_12518_, 1.5F, 1.2F);
                }
            }
            case 2 -> strafeTick(target, t);
            // These actions only replay an arc begun elsewhere while turning toward the foe.
            case 3, 4, 90, 113 -> {
                faceFoe(target);
                followArc(t);
            }
            case 5 -> still();

            case 10 -> combo(level, target, t, 5, 0.12, 4.3, 100.0, 0.7F, 0.4, 0.0, -1);
            case 11 -> {
                if (t == 0) {
                    // The arc is started once, at t == 0, and followed only for its seven ticks.
                    // After that, combo runs on its own.
                    beginArc(m_20182_().m_82549_(facing().m_82490_(1.6)), 0.7, 7);
                }
                if (t < 7) {
                    followArc(t);
                }
                combo(level, target, t, 6, 0.0, 4.3, 60.0, 0.75F, 0.5, 0.0, 1);
            }
            case 12 -> combo(level, target, t, 4, 0.1, 4.3, 70.0, 0.7F, 0.4, 0.15, 2);
            case 13 -> {
                if (t == 0) {
                    // Same pattern as case 11, with a ten-tick arc. The t < 10 guard keeps
                    // followArc from running past the arc's end.
                    beginArc(m_20182_().m_82549_(facing().m_82490_(1.0)), 1.2, 10);
                }
                if (t < 10) {
                    followArc(t);
                }
                combo(level, target, t, 6, 0.0, 4.3, 180.0, 0.7F, 0.5, 0.0, 3);
            }
            case 14 -> combo(level, target, t, 5, 0.08, 4.3, 180.0, 0.7F, 0.6, 0.0, 4);
            case 15 -> {
                combo(level, target, t, 8, 0.05, 4.6, 45.0, 1.1F, 1.2, 0.3, -1);
                if (t == 8) {
                    // Placed 2.6 ahead of the body. The shockwave deals half of shockwaveDamage,
                    // against the full amount in case 165.
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(2.6));
                    goldStar(level, at.m_82520_(0.0, 0.3, 0.0), facing(), 2.0);
                    groundCrack(level, at, 1.6);
                    ShockwaveEntity.ring(level, this, at, 5.0, shockwaveDamage() * 0.5F);
                    m_5496_(SoundEvents.f_11668_, 1.2F, 0.7F);
                }
            }
            case 16 -> combo(level, target, t, 6, 0.06, 4.3, 180.0, 0.75F, 0.6, 0.0, 4);
            case 17 -> combo(level, target, t, 6, 0.08, 4.5, 50.0, 1.0F, 1.0, 0.2, 2);
            case 18 -> {
                faceFoe(target);
                still();
                aimDash(target);
                if (t % 3 == 0) {
                    tipGlint(level);
                }
            }
            case 19 -> {
                if (t == 0) {
                    Vec3 land = landingNear(target, 1.2);
                    // The nine-tick arc ends on step 8, the same tick the strike lands.
                    beginArc(land, 1.6, 9);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.6F);
                }
                followArc(t);
                if (t == 8) {
                    strike(4.7, 180.0, 0.8F, 0.8, 0.2);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 0.25, 0.0), new Vec3(0.0, 1.0, 0.0),
                            facing().m_82524_(1.5707964F), 5.3407076597213745, 4.8999999999999995, 0.7F, 15003903, 12);
                    m_5496_(SoundEvents.f_12317_, 2.0F, 0.8F);
                }
            }
            case 20 -> combo(level, target, t, 3, 0.05, 4.3, 90.0, 0.7F, 0.5, 0.0, -1);
            case 21 -> combo(level, target, t, 4, 0.08, 4.3, 60.0, 0.9F, 0.9, 0.0, 2);
            case 22 -> {
                faceFoe(target);
                still();
                aimDash(target);
                if (t % 3 == 0) {
                    tipGlint(level);
                }
            }
            case 23 -> {
                followArc(t);
                if (t == 5) {
                    groundCrack(level, m_20182_().m_82549_(facing().m_82490_(0.6)), 0.6);
                    m_5496_(SoundEvents.f_12515_, 1.5F, 0.9F);
                }
            }
            case 24 -> {
                hover();
                if (t % 2 == 0) {
                    level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 3.2, m_20189_(), 2, 0.15, 0.2, 0.15, 0.0);
                }
            }
            case 25 -> {
                followArc(t);
                if (t == 4 && aim != null) {
                    strikeAround(aim, 2.3, 1.0F, 0.6, 0.5);
                    goldStar(level, aim.m_82520_(0.0, 0.4, 0.0), facing(), 2.4);
                    level.m_8767_(ParticleTypes.f_123756_, aim.f_82479_, aim.f_82480_ + 0.3, aim.f_82481_, 8, 0.6,
                            0.2, 0.6, 0.0);
                    groundCrack(level, aim, 1.4);
                    m_5496_(SoundEvents.f_11668_, 1.5F, 0.8F);
                    m_5496_(SoundEvents.f_11913_, 1.0F, 1.5F);
                }
            }
            // All of these actions stand still, and only action 54 adds a burst. Its t == 1 check
            // makes it fire once.
            case 26, 42, 46, 54, 76, 123, 134, 154 -> {
                still();
                if (action == 54 && t == 1) {
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0), 2.2,
                            13165823, 0.18F, 12);
                }
            }
            case 27 -> {
                followArc(t);
                if (t == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 2.5, m_20189_(), 12, 0.3, 0.2,
                            0.3, 0.05);
                }
            }
            case 28, 41, 153 -> diveTick(level, t);
            case 29 -> {
                faceFoe(target);
                still();
                if (t == 2) {
                    level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.5), m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                    goldStar(level, m_20182_().m_82520_(0.0, 0.9, 0.0).m_82549_(facing().m_82490_(0.5)), facing(), 1.0);
                }
            }
            case 30 -> {
                if (t == 0) {
                    beginArc(m_20182_().m_82549_(facing().m_82490_(0.8)), 1.0, 6);
                }
                followArc(t);
                kick(level, t, 3, 0.6F, 0.6, 0.4);
            }
            case 31 -> {
                if (t == 0) {
                    beginArc(landingPast(target, 2.2), 1.6, 8);
                }
                followArc(t);
                kick(level, t, 4, 0.6F, 0.4, 0.3);
            }
            case 32 -> {
                faceFoe(target);
                still();
                kick(level, t, 3, 0.7F, 1.4, 0.2);
            }
            case 33 -> {
                faceFoe(target);
                still();
                if (t == 3) {
                    m_5496_(SoundEvents.f_12317_, 1.2F, 1.3F);
                }
            }
            case 34 -> {
                faceFoe(target);
                still();
            }
            case 35 -> {
                followArc(t);
                // arcTicks / 2 uses integer division. For example, a seven-tick arc puts the flash
                // at step 3.
                if (t == arcTicks / 2) {
                    level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 2.2, m_20189_(), 1, 0.0, 0.0,
                            0.0, 0.0);
                    m_5496_(SoundEvents.f_144243_, 2.0F, 1.6F);
                }
                level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.5, m_20189_(), 2, 0.3, 0.3, 0.3,
                        0.0);
            }
            case 36 -> {
                hover();
                faceFoe(target);
            }
            case 37 -> {
                followArc(t);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(), 1, 0.2, 0.2, 0.2,
                        0.0);
            }
            case 38 -> {
                // Horizontal speed falls linearly to zero. The factor (1 - t/7) is 1 at t = 0,
                // about 0.57 at t = 3 and about 0.14 at t = 6, and from t = 7 the body simply
                // holds still.
                if (t < 7) {
                    // Slide that slows down over seven ticks.
                    m_20334_(dashDirection.f_82479_ * fast(0.45) * (1.0 - t / 7.0), m_20184_().f_82480_,
                            dashDirection.f_82481_ * fast(0.45) * (1.0 - t / 7.0));
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1, m_20189_(), 3, 0.3, 0.05, 0.3,
                            0.02);
                    strikeOnce(1.3, 0.6F, 0.8);
                } else {
                    still();
                }
            }
            // They share the aim-and-hold setup. Only action 55 also edges forward.
            case 39, 43, 55, 85, 88 -> {
                faceFoe(target);
                still();
                aimDash(target);
                if (action == 55) {
                    stepForward(0.25);
                }
            }
            case 40, 44, 56, 79, 89 -> {
                followArc(t);
                // Action 44 strikes once, on arc step 7.
                if (action == 44 && t == 7) {
                    strike(3.0, 180.0, 0.7F, 0.5, 0.0);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 1.1F);
                }
                // The t > 2 guard stops ground contact at takeoff from ending the action before
                // the jump has left the ground.
                if (action == 89 && m_20096_() && t > 2) {
                    actionTicks = 1;
                }
            }
            case 45 -> {
                faceFoe(target);
                still();
                if (t == 3) {
                    strike(4.3, 60.0, 1.0F, 1.0, 0.0);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.3, 0.0), facing().m_82524_(1.5707964F),
                            new Vec3(0.0, 1.0, 0.0), 3.141592653589793, 2.6, 0.6F, 15003903, 10);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.7F);
                }
            }
            case 47 -> {
                faceFoe(target);
                still();
            }
            case 48 -> {
                faceFoe(target);
                still();
            }
            case 49 -> {
                faceFoe(target);
                still();
                if (t == 5) {
                    // The gold star appears only when strike returns more than zero. The sound
                    // plays either way.
                    if (strike(3.6, 60.0, 0.9F, 2.0, 0.45) > 0) {
                        goldStar(level, m_20182_().m_82520_(0.0, 1.3, 0.0).m_82549_(facing().m_82490_(1.6)), facing(),
                                2.2);
                    }
                    m_5496_(SoundEvents.f_12514_, 1.5F, 0.7F);
                }
            }
            case 50 -> {
                faceFoe(target);
                // With no target this action neither moves nor ends early, so it runs for its full
                // length.
                if (target != null) {
                    aimDash(target);
                    m_20334_(dashDirection.f_82479_ * fast(0.42), m_20184_().f_82480_,
                            dashDirection.f_82481_ * fast(0.42));
                    // Closing inside 2.8 blocks cuts the approach short.
                    if (m_20270_(target) < 2.8) {
                        actionTicks = 1;
                    }
                }
            }
            case 51 -> combo(level, target, t, 3, 0.15, 4.3, 35.0, 1.0F, 1.1, 0.0, -1);
            case 52 -> {
                faceFoe(target);
                still();
                aimDash(target);
                if (t == 3) {
                    houndDivesAt(target);
                }
                // Rays are added only from fightPhase 3 on, six ticks after the dive command at t
                // == 3.
                if (t == 9 && fightPhase() >= 3) {
                    goldStar(level, m_20182_().m_82520_(0.0, 1.2, 0.0), facing(), 2.6);
                    // Twelve short rays around the body, 30 degrees apart.
                    for (int i = 0; i < 12; i++) {
                        Vec3 out = Vec3.m_82498_(0.0F, i * 30.0F);
                        Vec3 from = m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(out.m_82490_(0.8));
                        DivineLightEntity.beam(level, from, from.m_82549_(out.m_82490_(2.5)), 15003903, 0.04F, 4);
                    }
                }
            }
            case 53 -> {
                // Faces along the dash instead of toward the foe, so the body keeps its line even
                // if the foe sidesteps.
                faceTowards(m_20182_().m_82549_(dashDirection));
                // The position is taken before the velocity is set. The hit line then runs from
                // the old spot to one full dash step ahead of it, fast(1.6) along dashDirection.
                Vec3 before = m_20182_();
                m_20334_(dashDirection.f_82479_ * fast(1.6), m_20184_().f_82480_,
                        dashDirection.f_82481_ * fast(1.6));
                strikeLine(level, before.m_82520_(0.0, 1.0, 0.0),
                        before.m_82549_(dashDirection.m_82490_(fast(1.6))).m_82520_(0.0, 1.0, 0.0), 1.0, 1.25F, 1.5);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1, m_20189_(), 4, 0.4, 0.05, 0.4,
                        0.06);
                // The long guide beam, 10 blocks out, is drawn only on the first tick of the dash.
                if (t == 0) {
                    DivineLightEntity.beam(level, before.m_82520_(0.0, 1.1, 0.0),
                            before.m_82549_(dashDirection.m_82490_(10.0)).m_82520_(0.0, 1.1, 0.0), 15003903, 0.35F, 7);
                }
                // The dash ends as soon as f_19862_ is set.
                if (f_19862_) {
                    actionTicks = 1;
                }
            }
            case 57 -> {
                still();
                if (t == 2) {
                    strike(3.6, 180.0, 0.8F, 0.6, 0.0);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 1.0F);
                }
            }

            case 70 -> {
                faceFoe(target);
                still();
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12317_, 0.8F, 1.6F);
                }
            }
            case 71 -> {
                faceFoe(target);
                followArc(t);
                level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.0, m_20189_(), 2, 0.3, 0.4, 0.3,
                        0.01);
            }
            case 72 -> {
                hover();
                faceFoe(target);
                // The aim tracks the target, one block above its feet, only for the first 12
                // ticks. After that it is frozen, so the foe can step out of the line.
                if (target != null && t < 12) {
                    aim = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
                }
                if (aim != null && t % 3 == 0) {
                    Vec3 eye = thirdEye();
                    // Beam length is min(16, distance + 3), so it overshoots the aim by 3 blocks.
                    // For example, an aim 5 blocks from the eye gives 8, and one 20 blocks away is
                    // capped at 16.
                    DivineLightEntity.beam(level, eye,
                            eye.m_82549_(aim.m_82546_(eye).m_82541_().m_82490_(Math.min(16.0, eye.m_82554_(aim) + 3.0))),
                            15003903, 0.05F, 4);
                }
            }
            case 73 -> {
                // Captured before followArc moves the body, so strikeLine covers exactly the
                // ground crossed this tick.
                Vec3 before = m_20182_();
                followArc(t);
                strikeLine(level, before.m_82520_(0.0, 1.0, 0.0), m_20182_().m_82520_(0.0, 1.0, 0.0), 1.2, 1.1F, 1.2);
            }
            case 74 -> ErlangGreatMoves.starCastTick(this, level, target, t);
            case 75 -> {
                Vec3 before = m_20182_();
                followArc(t);
                strikeLine(level, before.m_82520_(0.0, 1.0, 0.0), m_20182_().m_82520_(0.0, 1.0, 0.0), 1.4, 1.2F, 1.0);
                level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.0, m_20189_(), 4, 0.2, 0.2, 0.2,
                        0.0);
            }
            case 77 -> {
                faceFoe(target);
                still();
            }
            case 78 -> {
                faceFoe(target);
                if (target != null) {
                    aimDash(target);
                    m_20334_(dashDirection.f_82479_ * fast(0.4), m_20184_().f_82480_,
                            dashDirection.f_82481_ * fast(0.4));
                    // Stops approaching once within 4.5 blocks. This threshold is wider than case
                    // 50's 2.8.
                    if (m_20270_(target) < 4.5) {
                        actionTicks = 1;
                    }
                }
            }
            case 80 -> {
                followArc(t);
                if (t == 6) {
                    strike(3.2, 180.0, 0.9F, 0.8, 0.35);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.9F);
                }
            }
            case 81 -> {
                faceFoe(target);
                still();
                if (t == 5) {
                    setSwordDrawn(true);
                    level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.8, m_20189_(), 6, 0.2, 0.3, 0.2,
                            0.02);
                    m_5496_(SoundEvents.f_11677_, 1.5F, 1.4F);
                }
            }
            case 82 -> combo(level, target, t, 7, 0.14, 3.8, 50.0, 1.0F, 0.8, 0.0, 2);
            case 83 -> {
                if (t == 0) {
                    beginArc(m_20182_().m_82549_(facing().m_82490_(1.2)), 1.4, 11);
                }
                followArc(t);
                if (t == 6) {
                    strike(4.3, 180.0, 0.85F, 0.8, 0.0);
                    DivineLightEntity.beam(level,
                            m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(facing().m_82524_(1.5707964F).m_82490_(2.2)),
                            m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(facing().m_82524_(-1.5707964F).m_82490_(2.2)),
                            16756766, 0.12F, 5);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.9F);
                }
            }
            case 84 -> {
                faceFoe(target);
                stepForward(0.06);
                // Three strikes, six ticks apart, while still creeping forward.
                if (t == 3 || t == 9 || t == 15) {
                    strike(4.3, 180.0, 0.6F, 0.5, 0.0);
                    m_5496_(SoundEvents.f_12317_, 1.2F, 1.2F);
                }
            }
            case 86 -> {
                faceFoe(target);
                stepForward(t < 4 ? 0.12 : 0.0);
                if (t == 3) {
                    strike(3.8, 45.0, 0.9F, 0.4, 0.0);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.3, 0.0).m_82549_(facing().m_82490_(0.8)),
                            facing().m_82524_(1.5707964F), new Vec3(0.0, 1.0, 0.0), 2.827433388230814, 2.0, 0.5F,
                            15003903, 9);
                    m_5496_(SoundEvents.f_12317_, 1.4F, 1.3F);
                }
                if (t == 8) {
                    strike(4.3, 100.0, 0.9F, 1.0, 0.0);
                    BladeFormationEntity.fan(level, m_20182_().m_82520_(0.0, 0.8, 0.0).m_82549_(facing().m_82490_(1.2)),
                            facing().m_82524_(1.5707964F), new Vec3(0.0, 1.0, 0.0).m_82549_(facing().m_82490_(0.3)),
                            0.2F, 0.0F, 1, 9, 2.4F, false);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.0, 0.0), new Vec3(0.0, 1.0, 0.0),
                            facing().m_82524_(1.4137167F), -2.827433388230814, 2.6, 0.5F, 15003903, 9);
                    m_5496_(SoundEvents.f_12317_, 1.4F, 0.8F);
                }
            }
            case 87 -> flicksTick(level, target, t);
            case 91 -> {
                faceFoe(target);
                // The step forward covers only ticks 7 to 9, around the strike at t == 8. Glints
                // fall on ticks 0, 3 and 6.
                stepForward(t >= 7 && t < 10 ? 0.3 : 0.0);
                if (t < 7 && t % 3 == 0) {
                    tipGlint(level);
                }
                if (t == 8) {
                    strike(5.1, 30.0, 1.15F, 1.2, 0.0);
                    Vec3 chest = m_20182_().m_82520_(0.0, 1.25, 0.0);
                    DivineLightEntity.beam(level, chest, chest.m_82549_(facing().m_82490_(5.5)), 16756766, 0.3F, 6);
                    m_5496_(SoundEvents.f_12520_, 1.5F, 0.8F);
                }
            }
            case 92 -> {
                faceFoe(target);
                still();
                if (t == 6) {
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(1.2));
                    strikeAround(at, 2.0, 1.0F, 0.3, 0.9);
                    DivineLightEntity.beam(level, at, at.m_82520_(0.0, 7.0, 0.0), 16756766, 0.35F, 10);
                    level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 20, 0.3, 1.5, 0.3, 0.0);
                    m_5496_(SoundEvents.f_12519_, 1.5F, 1.2F);
                }
            }

            case 103 -> lightningDashTick(level, target, t);
            case 105 -> {
                faceFoe(target);
                stepForward(t < 12 ? 0.08 : 0.0);
                if (t % 4 == 0 && t < 12) {
                    m_5496_(SoundEvents.f_12317_, 0.8F, 1.7F);
                }
            }
            case 106, 112 -> {
                still();
                if (t == 2) {
                    // Action 112 gives the larger burst, radius 3.2 against 2.8.
                    goldenBurst(level, action == 112 ? 3.2 : 2.8);
                }
            }
            case 107 -> {
                faceFoe(target);
                if (t == 0) {
                    Vec3 back = m_20182_().m_82546_(facing().m_82490_(1.8));
                    // Both ends are raised 0.5 before openTowards, and the result is lowered by
                    // the same 0.5. The arc target therefore returns to foot height.
                    beginArc(openTowards(m_20182_().m_82520_(0.0, 0.5, 0.0), back.m_82520_(0.0, 0.5, 0.0))
                            .m_82492_(0.0, 0.5, 0.0), 1.4, 14);
                }
                followArc(t);
                if (t == 4) {
                    tipGlint(level);
                }
            }
            case 108 -> {
                faceFoe(target);
                still();
                if (t == 0) {
                    DivineLightEntity.ring(level, m_20182_().m_82520_(0.0, 1.9, 0.0).m_82549_(facing().m_82490_(0.2)),
                            facing(), 1.2, 16772528, 0.06F, 14);
                }
            }
            case 109 -> {
                faceFoe(target);
                still();
                // The aim is taken only on ticks 0 to 2, at the foe's feet. The lance lands at t
                // == 4 on that older spot, which leaves a short gap to dodge.
                if (target != null && t < 3) {
                    aim = target.m_20182_();
                }
                if (t == 4 && aim != null) {
                    Vec3 eye = thirdEye();
                    // A new Vec3 built from aim, which the lance, burn and strike below all share.
                    Vec3 ground = new Vec3(aim.f_82479_, aim.f_82480_, aim.f_82481_);
                    DivineLightEntity.lance(level, eye, ground, 16756766, 0.9F, 12);
                    // Burn damage is 0.8 times the configured beam damage. For example, a setting
                    // of 10 gives 8.
                    burnAlong(level, eye, ground, 0.8, WukongConfig.ERLANG_BEAM_DAMAGE.get().floatValue() * 0.8F, 3);
                    strikeAround(ground, 1.5, 0.6F, 0.4, 0.0);
                    level.m_8767_(ParticleTypes.f_123747_, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_, 1,
                            0.0, 0.0, 0.0, 0.0);
                    level.m_8767_(GOLD_SPARK, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_, 24, 0.6, 0.3,
                            0.6, 0.0);
                    m_5496_(SoundEvents.f_215771_, 1.2F, 1.6F);
                }
            }
            case 110 -> {
                faceFoe(target);
                stepForward(0.16);
            }
            case 111 -> {
                followArc(t);
                if (t == 2) {
                    DivineLightEntity.ring(level, m_20182_().m_82520_(0.0, 1.6, 0.0), facing(), 2.2, 16756766,
                            0.12F, 12);
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0.0, 1.6, 0.0), facing(), 2.0, 16772528,
                            0.3F, 10);
                }
                // arcTicks - 1 is the final arc step, so the landing hit fires on the arc's last
                // tick.
                if (t == arcTicks - 1) {
                    strikeAround(m_20182_(), 2.6, 0.8F, 0.9, 0.2);
                    level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 0.5, m_20189_(), 20, 1.0, 0.3, 1.0, 0.0);
                    m_5496_(SoundEvents.f_11913_, 0.8F, 1.6F);
                }
            }
            case 114 -> {
                faceFoe(target);
                still();
                aimDash(target);
                if (t % 3 == 0) {
                    tipGlint(level);
                }
            }
            case 115 -> {
                faceTowards(m_20182_().m_82549_(dashDirection));
                // Horizontal speed applies only on ticks 0 to 3 and is zeroed after. The strike on
                // tick 3 lands on the last moving tick.
                m_20334_(t < 4 ? dashDirection.f_82479_ * fast(0.55) : 0.0, m_20184_().f_82480_,
                        t < 4 ? dashDirection.f_82481_ * fast(0.55) : 0.0);
                if (t == 3) {
                    strike(4.8999999999999995, 35.0, 1.0F, 0.6, 0.0);
                    m_5496_(SoundEvents.f_12520_, 1.5F, 1.0F);
                }
            }
            case 116 -> {
                still();
                if (t == 3) {
                    strike(4.3, 70.0, 0.9F, 1.6, 0.85);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.1, 0.0), facing().m_82524_(1.5707964F),
                            facing(), -1.8849555921538759, 2.8, 0.55F, 15003903, 9);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.8F);
                }
            }
            case 117 -> {
                if (t == 0) {
                    beginArc(landingNear(target, 1.4), 1.2, 7);
                }
                followArc(t);
                if (t == 7) {
                    strikeAround(m_20182_().m_82549_(facing().m_82490_(1.3)), 1.6, 0.8F, 0.3, 0.0);
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(1.3));
                    level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 5, 0.3, 0.1,
                            0.3, 0.0);
                    groundCrack(level, at, 0.6);
                    m_5496_(SoundEvents.f_12515_, 1.5F, 1.0F);
                }
            }
            case 118 -> {
                if (t == 0) {
                    beginArc(landingNear(target, 1.6), 2.2, 11);
                }
                followArc(t);
                if (t == 11) {
                    strike(4.3, 100.0, 0.8F, 0.6, 0.0);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 1.0F);
                }
            }
            case 119 -> {
                faceFoe(target);
                // A short hop every six ticks, longer when the foe is further away.
                if (t % 6 == 0) {
                    // Hop length is 1.3 when the foe is more than 2.5 blocks away and 0.3
                    // otherwise, including when there is no target.
                    aimDash(target);
                    beginArc(m_20182_()
                            .m_82549_(dashDirection.m_82490_(target != null && m_20270_(target) > 2.5 ? 1.3 : 0.3)),
                            0.6, 5);
                }
                // t % 6 restarts the five-step arc every six ticks, so the sixth tick of each
                // cycle falls past the arc's end. The strike lands on step 4 of every hop.
                followArc(t % 6);
                if (t % 6 == 4) {
                    strike(4.3, 30.0, 0.55F, 0.4, 0.0);
                    m_5496_(SoundEvents.f_12520_, 1.0F, 1.4F);
                }
            }
            case 120 -> {
                faceFoe(target);
                still();
                if (t == 4) {
                    strike(4.3, 60.0, 0.85F, 0.9, 0.3);
                    Vec3 side = facing().m_82524_(1.5707964F);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.2, 0.0), side, facing(), 5.654866933822632,
                            2.2, 0.55F, 15003903, 10);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 1.2F);
                }
            }
            case 121 -> domainTick(level, target, t);
            case 122 -> flyingKickTick(level, target, t);

            case 130 -> {
                faceFoe(target);
                still();
            }
            case 131 -> combo(level, target, t, 3, 0.15, 4.3, 50.0, 0.9F, 0.8, 0.0, 1);
            case 132 -> {
                if (t == 0) {
                    // The arc goes to a point 0.8 ahead and 2.6 up. The opening strike and arc
                    // effect fire on the same tick it begins.
                    beginArc(m_20182_().m_82549_(facing().m_82490_(0.8)).m_82520_(0.0, 2.6, 0.0), 0.0, 7);
                    strike(4.3, 60.0, 0.85F, 0.4, 0.7);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.6, 0.0), facing().m_82524_(1.5707964F),
                            new Vec3(0.0, -1.0, 0.0).m_82549_(facing().m_82490_(0.4)), -3.141592653589793, 3.0, 0.7F,
                            14742783, 10);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.9F);
                }
                followArcOrHover(t);
            }
            case 133 -> {
                faceFoe(target);
                // Navigation is stopped, and m_20242_(true) is set before the slow fixed sink of
                // fast(0.06) per tick. The action ends once m_20096_ reports contact.
                m_21573_().m_26573_();
                m_20242_(true);
                m_20334_(0.0, -fast(0.06), 0.0);
                if (m_20096_()) {
                    actionTicks = 1;
                }
            }
            case 135 -> {
                faceFoe(target);
                still();
                if (t == 6) {
                    Vec3 sword = m_20182_().m_82520_(0.0, 0.8, 0.0).m_82549_(facing().m_82490_(0.7))
                            .m_82549_(facing().m_82524_(1.5707964F).m_82490_(0.5));
                    level.m_8767_(ParticleTypes.f_123810_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 4, 0.05,
                            0.05, 0.05, 0.0);
                }
                if (t >= 12) {
                    Vec3 head = m_20182_().m_82520_(0.0, 2.2, 0.0).m_82546_(facing().m_82490_(1.2));
                    level.m_8767_(GOLD_SPARK, head.f_82479_, head.f_82480_, head.f_82481_, 4, 0.2, 0.2, 0.2, 0.0);
                }
            }
            case 136 -> {
                still();
                if (t == 2) {
                    strike(4.8999999999999995, 180.0, 1.0F, 1.4, 0.2);
                    Vec3 chest = m_20182_().m_82520_(0.0, 1.2, 0.0);
                    DivineLightEntity.arc(level, chest, new Vec3(0.0, 1.0, 0.0), facing(), 6.2831854820251465, 5.3,
                            1.0F, 15923455, 12);
                    DivineLightEntity.arc(level, chest, facing().m_82524_(1.5707964F), new Vec3(0.0, 1.0, 0.0),
                            6.2831854820251465, 3.2, 0.6F, 15923455, 12);
                    m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
                    m_5496_(SoundEvents.f_12519_, 1.5F, 1.4F);
                }
            }
            case 137 -> {
                faceFoe(target);
                if (t == 0) {
                    // As in case 107, the points are lifted 1.0 for openTowards and the result is
                    // lowered back. The target is 1.5 behind and 5 above.
                    Vec3 up = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                            m_20182_().m_82546_(facing().m_82490_(1.5)).m_82520_(0.0, 5.0, 0.0)).m_82492_(0.0, 1.0, 0.0);
                    beginArc(up, 1.0, 14);
                    m_5496_(SoundEvents.f_11893_, 1.5F, 1.4F);
                }
                followArcOrHover(t);
                // Light columns falling at random spots around the foe.
                if (t % 4 == 1 && target != null) {
                    for (int i = 0; i < 2; i++) {
                        Vec3 spot = target.m_20182_().m_82549_(randomFlat().m_82490_(1.0 + f_19796_.m_188500_() * 7.0));
                        DivineLightEntity.beam(level, spot.m_82520_(0.0, 24.0, 0.0), spot, 15003903, 0.08F, 5);
                    }
                }
            }
            case 138 -> {
                followArc(t);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(), 2, 0.4, 0.4, 0.4,
                        0.01);
                // The t > 1 guard keeps ground contact at takeoff from ending the action.
                if (t > 1 && m_20096_()) {
                    actionTicks = 1;
                }
            }

            case 151, 152 -> ErlangGreatMoves.needleRainTick(this, level, action, target, t);
            case 155 -> {
                if (t < 8) {
                    faceFoe(target);
                    aimDash(target);
                    m_20334_(dashDirection.f_82479_ * fast(0.5), m_20184_().f_82480_,
                            dashDirection.f_82481_ * fast(0.5));
                    level.m_8767_(WHITE_SPARK, m_20185_(), m_20186_() + 0.9, m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
                    // Close enough: skip ahead to the strike.
                    if (target != null && m_20270_(target) < 2.2) {
                        stageTime = 8;
                        t = 8;
                    }
                }
                if (t == 8) {
                    strike(2.6, 50.0, 0.85F, 1.4, 0.4);
                    goldStar(level, m_20182_().m_82520_(0.0, 1.2, 0.0).m_82549_(facing().m_82490_(1.0)), facing(), 1.6);
                    // The landing arc starts on the strike tick. From tick 9 on, followArc(t - 9)
                    // replays it from step 0.
                    beginArc(landingPast(target, 2.4), 1.8, 8);
                    m_5496_(SoundEvents.f_12514_, 1.5F, 1.2F);
                }
                if (t > 8) {
                    followArc(t - 9);
                }
            }
            case 156 -> skyPlungeTick(level, target, t);
            case 157 -> hover();
            case 158 -> pogoTick(level, target, t);
            case 159 -> {
                followArc(t);
                // Same last-step rule as case 111. The eruption fires once the arc is on its final
                // tick.
                if (t == arcTicks - 1) {
                    ErlangGreatMoves.slabEruption(this, level, m_20182_());
                }
            }
            case 160 -> {
                hover();
                faceFoe(target);
                // Rises for the first ten ticks only, then holds height with zero velocity.
                m_20334_(0.0, t < 10 ? fast(0.22) : 0.0, 0.0);
                level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 1.0, m_20189_(), 3, 0.5, 0.6, 0.5, 0.0);
            }
            case 161 -> {
                Vec3 before = m_20182_();
                followArc(t);
                // Fires only at mid-arc and only if an aim exists. strikeLine still runs every
                // tick along the path just flown.
                if (t == arcTicks / 2 && aim != null) {
                    Vec3 from = m_20182_().m_82520_(0.0, 0.8, 0.0);
                    Vec3 hit = aim.m_82520_(0.0, 0.2, 0.0);
                    // The lance continues 2 blocks past the hit point along the line from the
                    // body, so it reads as passing through the target.
                    DivineLightEntity.lance(level, from, hit.m_82549_(hit.m_82546_(from).m_82541_().m_82490_(2.0)),
                            16756766, 0.5F, 12);
                    DivineLightEntity.beam(level, hit, hit.m_82520_(0.0, 6.0, 0.0), 16756766, 0.12F, 16);
                    strikeAround(hit, 1.8, 1.0F, 0.8, 0.3);
                    level.m_8767_(ParticleTypes.f_123747_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 1, 0.0, 0.0,
                            0.0, 0.0);
                    m_5496_(SoundEvents.f_12521_, 1.0F, 1.4F);
                }
                strikeLine(level, before, m_20182_(), 0.8, 0.5F, 0.5);
            }
            case 162 -> ErlangGreatMoves.eyeGlideTick(this, level, target, t);
            case 163 -> {
                faceFoe(target);
                stepForward(t < 4 ? 0.35 : 0.0);
                if (t == 4) {
                    strike(4.8999999999999995, 70.0, 1.0F, 1.2, 0.0);
                    Vec3 head = m_20182_().m_82520_(0.0, 1.8, 0.0);
                    DivineLightEntity.beam(level, head.m_82549_(facing().m_82524_(1.5707964F).m_82490_(3.0)),
                            head.m_82549_(facing().m_82524_(-1.5707964F).m_82490_(3.0)), 16756766, 0.14F, 6);
                    goldStar(level, head.m_82549_(facing().m_82490_(1.0)), facing(), 1.8);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.9F);
                }
            }
            case 164 -> followArc(t);
            case 165 -> {
                still();
                if (t == 7) {
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.6));
                    level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 1, 0.0, 0.0,
                            0.0, 0.0);
                    DivineLightEntity.burst(level, at.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0), 6.0, 14216447,
                            0.5F, 14);
                    snowBurst(level, at, 2.5);
                    ShockwaveEntity.ring(level, this, at, 8.0, shockwaveDamage());
                    strikeAround(at, 2.2, 0.8F, 1.2, 0.3);
                    m_5496_(SoundEvents.f_11913_, 1.5F, 1.2F);
                }
            }

            case 180 -> beamChargeTick(level, target);
            case 181 -> beamFireTick(level);

            case 190 -> {
                m_21573_().m_26573_();
                level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 6, 1.0, 1.2, 1.0, 0.08);
                level.m_8767_(ParticleTypes.f_175828_, m_20185_(), m_20227_(0.5), m_20189_(), 4, 1.2, 1.2, 1.2, 0.0);
            }
            case 191 -> {
                level.m_8767_(ParticleTypes.f_175828_, m_20185_(), m_20227_(0.3), m_20189_(), 3, 0.6, 0.2, 0.6, 0.0);
                faceFoe(target);
                aimDash(target);
            }
            case 192 -> {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20227_(0.3), m_20189_(), 1, 0.2, 0.1, 0.2, 0.0);
                // Leap speed is applied only while airborne. The launch tick leaves the velocity
                // set elsewhere untouched.
                if (!m_20096_()) {
                    m_20334_(dashDirection.f_82479_ * leapSpeed, m_20184_().f_82480_,
                            dashDirection.f_82481_ * leapSpeed);
                }
                // The t > 4 guard keeps the takeoff tick, while still on the ground, from ending
                // the leap.
                if (m_20096_() && t > 4) {
                    actionTicks = 1;
                }
            }
            case 193 -> faceFoe(target);
            case 195 -> m_21573_().m_26573_();

            // Any action number not listed does nothing this tick.
            default -> {
            }
        }
    }
}
