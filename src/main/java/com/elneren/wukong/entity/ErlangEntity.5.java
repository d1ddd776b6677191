package com.elneren.wukong.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

/**
 * Erlang boss entity: action follow-ups and the swing crescent effect.
 */
public class ErlangEntity extends Monster {

    // cooldowns and the lion-form melee chain
    private int combo;
    private int beamCooldown = 100;
    private int lionRoarCooldown = 60;
    private int meleeCooldown;
    private int dashCooldown = 40;

    // --- action plumbing ---
    /**
     * world direction the dash/leap was launched along
     */
    Vec3 dashDirection = Vec3.f_82478_;
    /**
     * current dive / leap / perch destination
     */
    @Nullable
    Vec3 aim;
    /**
     * entities already hit by the current move
     */
    final Set<UUID> struck = new HashSet<>();
    private int parries;
    private int guardLeft;
    final ErlangGreatMoves.State great = new ErlangGreatMoves.State();

    // =====================================================================
    // ACTION EXECUTION
    // =====================================================================

    /**
     * Chooses what follows an action once it ends: the next step of a chain,
     * a rest, or a hand-off to the Great Moves.
     */
    private void finishAction(int action, @Nullable LivingEntity target) {
        // Great Moves ids are checked before the switch, so that class picks the follow-up for
        // every id it owns, even one that also has a case below.
        if (ErlangGreatMoves.owns(action)) {
            ErlangGreatMoves.next(this, action, target);
            return;
        }
        switch (action) {
            case 1:
                rest(10);
                break;
            case 2, 5:
                rest(4);
                break;
            case 3, 4, 90:
                rest(8);
                break;

            // --- blade combo chain ---
            case 10:
                comboNext(target, 11, 11);
                break;
            case 11:
                comboNext(target, 12, 9);
                break;
            case 12:
                comboNext(target, 13, 12);
                break;
            case 13:
                comboNext(target, 14, 10);
                break;
            case 14:
                comboNext(target, 15, 16);
                break;
            // These chain ends share the back-hop-or-rest exit with 20 ticks.
            case 15, 17, 21, 86:
                backhopOr(target, 20);
                break;
            case 16:
                start(17, 13);
                break;
            case 18:
                start(19, 10);
                break;
            case 19:
                start(20, 8);
                break;
            case 20:
                start(21, 10);
                break;
            case 22: {
                // Without a target, it aims 4 blocks ahead along the dash.
                Vec3 spot = target != null ? landingNear(target, 1.3)
                        : m_20182_().m_82549_(dashDirection.m_82490_(4.0));
                beginArc(spot, 0.6, 7);
                start(23, 8);
                m_5496_(SoundEvents.f_12517_, 1.5F, 1.2F);
                break;
            }
            case 23:
                hover();
                // Without a target, the dive point is 1.3 blocks ahead along the dash.
                aim = target != null ? target.m_20182_() : m_20182_().m_82549_(dashDirection.m_82490_(1.3));
                start(24, 10);
                break;
            case 24: {
                // two in five: rise straight up for the dive instead of passing through
                if (f_19796_.m_188503_(5) < 2) {
                    // An arc height of 0 makes this a straight rise of 4 blocks. Step 27 dives
                    // from there.
                    beginArc(m_20182_().m_82520_(0.0, 4.0, 0.0), 0.0, 11);
                    start(27, 12);
                    m_5496_(SoundEvents.f_11893_, 1.5F, 1.4F);
                    break;
                }
                // Fallback order is the target, then the stored aim, then its own spot. The point
                // is pushed 1.6 further along the dash so the arc carries past it.
                Vec3 past = (target != null ? target.m_20182_() : aim != null ? aim : m_20182_())
                        .m_82549_(dashDirection.m_82490_(1.6));
                beginArc(past, 1.4, 7);
                start(25, 8);
                break;
            }
            case 25:
                start(26, 9);
                break;
            // This is a shared ending: every id listed here rests 20 ticks.
            case 26, 42, 46, 54, 57, 76, 92, 120, 123, 154, 165:
                rest(20);
                break;
            case 27:
                diveAt(target, 1.4, 0.0);
                start(28, 18);
                m_5496_(SoundEvents.f_12232_, 2.0F, 1.0F);
                break;
            case 28:
                diveImpact(true);
                // Returns to 26, which ends in the 20-tick rest.
                start(26, 10);
                break;
            case 29:
                start(30, 7);
                break;
            case 30:
                start(31, 9);
                break;
            case 31:
                start(32, 7);
                break;
            case 32:
                backhopOr(target, 20);
                break;
            case 33:
                start(34, 10);
                break;
            case 34: {
                Vec3 perch = findPerch(target);
                // aim is stored even when no perch is found. Case 35 reads it to hold 16 ticks on
                // a perch or only 5 in the air.
                aim = perch;
                Vec3 to = perch != null ? perch
                        : m_20182_().m_82549_(dashDirection.m_82490_(1.5)).m_82520_(0.0, 5.0, 0.0);
                // Flight time is 1.5 ticks per block, clamped to 12..24. Example: 4 blocks gives
                // 6, raised to 12; 10 blocks gives 15; 20 blocks gives 30, capped at 24. The next
                // step waits one tick longer than the arc.
                int ticks = Mth.m_14045_((int) (to.m_82554_(m_20182_()) * 1.5), 12, 24);
                beginArc(to, perch != null ? 2.0 : 0.0, ticks);
                start(35, ticks + 1);
                snowBurst((ServerLevel) m_9236_(), m_20182_(), 1.2);
                m_5496_(SoundEvents.f_11893_, 2.0F, 1.2F);
                break;
            }
            case 35:
                start(36, aim != null ? 16 : 5);
                break;
            case 36: {
                Vec3 land = target != null ? landingNear(target, 2.0)
                        : m_20182_().m_82549_(dashDirection.m_82490_(6.0)).m_82492_(0.0, 5.0, 0.0);
                // Landing time is 1.1 ticks per block, clamped to 10..20. Example: 12 blocks gives
                // 13 ticks.
                int ticks = Mth.m_14045_((int) (land.m_82554_(m_20182_()) * 1.1), 10, 20);
                beginArc(land, 1.0, ticks);
                start(37, ticks + 1);
                houndPounces(target);
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.9F);
                break;
            }
            case 37: {
                m_20242_(false);
                ServerLevel level = (ServerLevel) m_9236_();
                snowBurst(level, m_20182_(), 3.0);
                strikeAround(m_20182_(), 3.0, 1.0F, 1.2, 0.4);
                ShockwaveEntity.ring(level, this, m_20182_(), 6.0, shockwaveDamage() * 0.75F);
                m_5496_(SoundEvents.f_11913_, 2.0F, 0.9F);
                // The hit set is emptied after the landing strike, so the next move can hit the
                // same entities again.
                struck.clear();
                if (target != null) {
                    aimDash(target);
                }
                start(38, 14);
                break;
            }
            case 38:
                rest(20);
                break;
            case 39: {
                Vec3 over = target != null
                        ? target.m_20182_().m_82549_(dashDirection.m_82490_(-1.2)).m_82520_(0.0, 4.5, 0.0)
                        : m_20182_().m_82520_(0.0, 4.5, 0.0);
                beginArc(over, 0.6, 11);
                start(40, 12);
                houndPounces(target);
                m_5496_(SoundEvents.f_11893_, 1.5F, 1.3F);
                break;
            }
            case 40:
                diveAt(target, 1.2, -1.2);
                start(41, 12);
                break;
            case 41:
                diveImpact(false);
                start(42, 10);
                break;
            case 43:
                beginArc(landingPast(target, 1.6), 2.2, 13);
                start(44, 14);
                houndPounces(target);
                m_5496_(SoundEvents.f_12317_, 1.5F, 0.7F);
                break;
            case 44:
                start(45, 10);
                break;
            case 45:
                start(46, 14);
                break;

            // --- guard / parry flow ---
            case 47:
                // The counter follows only if at least one parry was recorded; otherwise the guard
                // ends in a rest.
                if (parries > 0) {
                    start(49, 12);
                    break;
                }
                rest(10);
                break;
            case 48:
                // guardLeft is passed to start() before it is cleared. Zeroing it makes the next
                // end of 48 fall through to the counter instead of reopening the guard.
                if (guardLeft > 0) {
                    start(47, guardLeft);
                    guardLeft = 0;
                    break;
                }
                // From phase 4 on, the guard ends in 163 instead of the 49 counter.
                start(fightPhase() >= 4 ? 163 : 49, 12);
                break;
            case 49:
                backhopOr(target, 15);
                break;
            case 50:
                start(51, 10);
                break;
            case 51:
                backhopOr(target, 20);
                break;
            case 52:
                struck.clear();
                start(53, 9);
                m_5496_(SoundEvents.f_12519_, 2.0F, 0.9F);
                break;
            case 53:
                // Vertical motion is kept, while horizontal motion is cut to 15%.
                m_20256_(m_20184_().m_82542_(0.15, 1.0, 0.15));
                start(54, 12);
                break;
            case 55:
                beginArc(landingPast(target, 2.2), 2.0, 13);
                start(56, 14);
                break;
            case 56:
                start(57, 9);
                break;
            case 70: {
                // This point is 4.5 blocks back against the dash direction and 1.2 blocks up.
                Vec3 back = m_20182_().m_82546_(dashDirection.m_82490_(4.5)).m_82520_(0.0, 1.2, 0.0);
                beginArc(back, 1.2, 15);
                start(71, 16);
                m_9236_()
                        .m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11893_,
                        SoundSource.HOSTILE, 1.5F, 1.5F);
                break;
            }
            case 71:
                hover();
                start(72, 16);
                ErlangGreatMoves.say(this, "message.wukong.erlang.line.nine_skies");
                break;
            case 72: {
                // Without an aim, the point is 8 blocks ahead along facing.
                Vec3 to = aim != null ? aim.m_82520_(0.0, 1.2, 0.0) : m_20182_().m_82549_(facing().m_82490_(8.0));
                Vec3 burst = m_20182_().m_82520_(0.0, 1.1, 0.0);
                DivineLightEntity.burst((ServerLevel) m_9236_(), burst, to.m_82546_(burst), 4.5, 15003903, 0.45F,
                        12);
                DivineLightEntity.ring((ServerLevel) m_9236_(), burst, to.m_82546_(burst), 1.6, 16756766, 0.1F, 10);
                DivineLightEntity.lance((ServerLevel) m_9236_(), burst,
                        to.m_82549_(to.m_82546_(burst).m_82541_().m_82490_(3.0)), 16756766, 0.5F, 10);
                beginArc(to, 0.0, 4);
                // The hit set is cleared before the dash so targets struck earlier can be hit by
                // it.
                struck.clear();
                start(73, 5);
                m_5496_(SoundEvents.f_12519_, 2.0F, 1.3F);
                break;
            }
            case 73:
                hover();
                // Hovers for 44 ticks before the descent.
                start(74, 44);
                break;
            case 74: {
                Vec3 land = target != null ? landingPast(target, 3.5)
                        : m_20182_().m_82549_(dashDirection.m_82490_(5.0)).m_82492_(0.0, 3.0, 0.0);
                Vec3 sky = m_20182_().m_82520_(0.0, 1.0, 0.0);
                beginArc(land, 0.0, 8);
                struck.clear();
                start(75, 9);
                // The beam runs 20 blocks from above the boss, pointing away from the landing
                // spot.
                DivineLightEntity.beam((ServerLevel) m_9236_(), sky,
                        sky.m_82549_(sky.m_82546_(land).m_82541_().m_82490_(20.0)), 15003903, 0.08F, 30);
                m_5496_(SoundEvents.f_12519_, 2.0F, 1.6F);
                break;
            }
            case 75:
                m_20242_(false);
                setSwordDrawn(false);
                snowBurst((ServerLevel) m_9236_(), m_20182_(), 1.5);
                start(76, 14);
                break;
            case 77:
                start(78, 12);
                break;
            case 78:
                beginArc(target != null ? target.m_20182_().m_82546_(dashDirection.m_82490_(0.8))
                        : m_20182_().m_82549_(dashDirection.m_82490_(2.5)), 1.6, 9);
                start(79, 10);
                break;
            case 79:
                beginArc(landingPast(target, 2.4), 1.8, 11);
                start(80, 12);
                break;
            case 80:
                start(81, 16);
                break;
            case 81, 82, 83, 84:
                backhopOr(target, 16);
                break;
            case 85:
                start(86, 13);
                break;
            case 87:
                rest(18);
                break;
            case 88:
                beginArc(landingNear(target, 1.8), 1.5, 11);
                start(89, 14);
                m_5496_(SoundEvents.f_11893_, 1.2F, 1.4F);
                break;
            case 89: {
                m_20242_(false);
                ServerLevel level = (ServerLevel) m_9236_();
                Vec3 at = m_20182_().m_82549_(facing().m_82490_(1.8));
                strikeAround(at, 2.4, 1.1F, 1.0, 0.3);
                snowBurst(level, at, 2.2);
                ShockwaveEntity.ring(level, this, at, 6.0, shockwaveDamage() * 0.75F);
                m_5496_(SoundEvents.f_11913_, 1.5F, 1.0F);
                beginArc(m_20182_().m_82546_(facing().m_82490_(4.0)), 1.8, 13);
                start(90, 14);
                break;
            }
            case 91:
                rest(18);
                break;
            case 103:
                // Both flags are cleared before the hand-off, so the sky rise follows only the one
                // dash that asked for it.
                great.beamsDash = false;
                if (great.skyAfterDash) {
                    great.skyAfterDash = false;
                    ErlangGreatMoves.skyRise(this);
                    break;
                }
                rest(16);
                break;
            case 105:
                // With no parries, half the time this ends in a rest. Any parry always leads on to
                // 106.
                if (parries <= 0 && !f_19796_.m_188499_()) {
                    rest(12);
                    break;
                }
                start(106, 10);
                break;
            case 106:
                rest(14);
                break;
            case 107:
                hover();
                m_20242_(false);
                start(108, 12);
                break;
            case 108:
                start(109, 14);
                break;
            case 109:
                start(110, 20);
                break;
            case 110:
                beginArc(m_20182_().m_82549_(facing().m_82490_(2.0)), 1.2, 12);
                start(111, 13);
                break;
            case 111:
                rest(16);
                break;
            case 112:
                beginArc(landingPast(target, 3.0), 2.2, 15);
                start(113, 16);
                break;
            case 113:
                rest(12);
                break;
            case 114:
                struck.clear();
                start(115, 8);
                break;
            case 115:
                start(116, 11);
                break;
            case 116:
                backhopOr(target, 18);
                break;
            case 117:
                start(118, 13);
                break;
            case 118:
                start(119, 18);
                break;
            case 119:
                start(120, 9);
                break;
            case 121:
                aimDash(target);
                // aimDash runs before the following lines read dashDirection. aim is always
                // non-null before line 434 uses it.
                aim = target != null ? target.m_20182_() : m_20182_().m_82549_(dashDirection.m_82490_(6.0));
                // The arc stops 0.8 short of the aim point and 0.6 above it.
                beginArc(aim.m_82546_(dashDirection.m_82490_(0.8)).m_82520_(0.0, 0.6, 0.0), 1.0, 10);
                struck.clear();
                start(122, 12);
                m_5496_(SoundEvents.f_12519_, 2.0F, 1.1F);
                break;
            case 122:
                m_20242_(false);
                ErlangGreatMoves.goldenLightningBlast(this, (ServerLevel) m_9236_(),
                        m_20182_().m_82549_(facing().m_82490_(0.8)));
                start(123, 10);
                break;
            case 130:
                start(131, 9);
                break;
            case 131:
                start(132, 8);
                break;
            case 132:
                start(133, 22);
                break;
            case 133:
                m_20242_(false);
                start(134, 8);
                break;
            case 134:
                backhopOr(target, 16);
                break;
            case 135:
                start(136, 12);
                break;
            case 136:
                backhopOr(target, 18);
                break;
            case 137:
                diveAt(target, 1.3, -0.6);
                start(138, 16);
                m_5496_(SoundEvents.f_12232_, 2.0F, 1.2F);
                break;
            case 138: {
                m_20242_(false);
                ServerLevel level = (ServerLevel) m_9236_();
                Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.8));
                snowBurst(level, at, 3.0);
                DivineLightEntity.dome(level, at, 4.5, 16054527, 14);
                strikeAround(at, 3.0, 1.1F, 1.2, 0.4);
                ShockwaveEntity.ring(level, this, at, 6.0, shockwaveDamage() * 0.75F);
                m_5496_(SoundEvents.f_11913_, 1.8F, 1.0F);
                // This jumps to 154, the shared 20-tick rest.
                start(154, 12);
                break;
            }
            case 151, 152:
                ErlangGreatMoves.needleRainNext(this, action, target);
                break;
            case 153:
                ErlangGreatMoves.domeImpact(this, (ServerLevel) m_9236_(), m_20182_());
                start(154, 12);
                break;
            case 155:
                rest(16);
                break;
            case 156:
                m_20242_(false);
                groundCrack((ServerLevel) m_9236_(), m_20182_(), 1.0);
                m_5496_(SoundEvents.f_12515_, 2.0F, 0.8F);
                start(157, 11);
                break;
            case 157:
                start(158, 19);
                break;
            case 158:
                beginArc(target != null ? target.m_20182_().m_82546_(dashDirection.m_82490_(1.0))
                        : m_20182_().m_82549_(dashDirection.m_82490_(2.0)), 1.6, 10);
                start(159, 11);
                break;
            case 159:
                m_20242_(false);
                start(160, 16);
                break;
            case 160: {
                aim = target != null ? target.m_20182_() : m_20182_().m_82549_(dashDirection.m_82490_(4.0));
                Vec3 past = aim.m_82549_(dashDirection.m_82490_(5.0)).m_82520_(0.0, 2.0, 0.0);
                beginArc(past, 0.5, 12);
                start(161, 13);
                break;
            }
            case 161:
                ErlangGreatMoves.beginEyeGlide(this, target);
                break;
            case 162:
                m_20242_(false);
                rest(20);
                break;
            case 163:
                beginArc(landingPast(target, 2.0), 1.8, 11);
                start(164, 12);
                break;
            case 164:
                rest(14);
                break;
            case 180:
                fireBeam();
                start(181, 16);
                break;
            case 181:
                rest(10);
                // When awakened, a coin flip either clears the cooldown so a beam can follow at
                // once, or sets it to 120 ticks. Otherwise it is 180. The random draw happens only
                // when awakened, because && short-circuits.
                beamCooldown = isAwakened() && f_19796_.m_188499_() ? 0 : isAwakened() ? 120 : 180;
                break;

            // --- lion form ---
            case 190:
                setAction(0);
                becomeLion();
                break;
            case 191:
                // The leap reads m_5448_() rather than the target argument.
                leapAt(m_5448_());
                start(192, 40);
                break;
            case 192:
                setAction(0);
                // The smash happens only if m_20096_() holds when the 40-tick window ends. The
                // dash cooldown is set either way.
                if (m_20096_()) {
                    smash(6.0, 2.5, 1.0F);
                }
                dashCooldown = 70;
                break;
            case 193:
                glaiveSwing(target);
                start(194, 5);
                break;
            case 194:
                // The count drops before it is tested, so a combo of N gives N swings while the
                // foe stays within 6 blocks. Example: combo 3 swings at 2, 1, then stops at 0. A
                // combo of 0 or less still gives the one swing already made.
                if (--combo > 0 && target != null && m_20270_(target) <= 6.0) {
                    start(193, 6);
                    break;
                }
                setAction(0);
                meleeCooldown = 25;
                break;
            case 195:
                setAction(0);
                // Unlike the other cases, this one checks the level type instead of casting, and
                // skips the ring and particle when the check fails.
                if (m_9236_() instanceof ServerLevel level) {
                    ShockwaveEntity.ring(level, this, m_20182_(), 10.0, shockwaveDamage() * 0.75F);
                    // One particle is spawned at m_20227_(1.0) with no spread.
                    level.m_8767_(ParticleTypes.f_235902_, m_20185_(), m_20227_(1.0), m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                }
                lionRoarCooldown = 160;
                break;

            // Any id not listed, including 0, rests 10 ticks.
            default:
                rest(10);
                break;
        }
    }

    /**
     * Shared swing: face the foe and step forward until the hit tick, then strike
     * on tick {@code t == hitAt} and draw a light crescent along the swing.
     */
    private void combo(ServerLevel level, @Nullable LivingEntity target, int t, int hitAt,
                       double lunge, double range, double halfAngle, float dmg, double kb, double up, int crescent) {
        // The boss turns only before the hit tick. It steps forward through the hit tick itself,
        // since t < hitAt + 1 means t <= hitAt, and stands still afterwards.
        if (t < hitAt) faceFoe(target);
        if (t < hitAt + 1) stepForward(lunge);
        else still();
        // The strike lands only when t equals hitAt exactly, so a tick that skips hitAt deals no
        // hit.
        if (t == hitAt) {
            strike(range, halfAngle, dmg, kb, up);
            // The pitch falls in [0.8, 1.2).
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.8F + f_19796_.m_188501_() * 0.4F);
            crescent(level, crescent);
        }
    }

    /**
     * Draws the light crescent of a swing; a negative style draws none.
     */
    private void crescent(ServerLevel level, int k) {
        if (k < 0) return;
        Vec3 f = facing();
        Vec3 right = f.m_82524_(-1.5707964F);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // Crescents start 1.2 blocks above the feet; style 3 and higher styles change this.
        Vec3 base = m_20182_().m_82520_(0.0, 1.2, 0.0);
        switch (k) {
            case 0 -> DivineLightEntity.arc(level, base,
                    f.m_82549_(right.m_82490_(0.4)),
                    right.m_82490_(-1.0).m_82520_(0.0, -0.6, 0.0), 3.455751918948773, 2.8, 0.6F, 0xE4F0FF, 9);
            // Styles 1 and 2 mirror each other. They start on opposite sides of the same side
            // vector and use sweeps of +0.95π and -0.95π.
            case 1 -> DivineLightEntity.arc(level, base.m_82549_(right.m_82490_(-0.4)),
                    right, up.m_82549_(f.m_82490_(0.3)), 2.9845130209103035, 2.9, 0.7F, 0xE4F0FF, 9);
            case 2 -> DivineLightEntity.arc(level, base.m_82549_(right.m_82490_(0.4)),
                    right.m_82490_(-1.0), up.m_82490_(-1.0).m_82549_(f.m_82490_(0.2)), -2.9845130209103035, 2.9, 0.7F,
                    0xE4F0FF, 9);
            // 5.0265... is 1.6π.
            case 3 -> DivineLightEntity.arc(level, base.m_82520_(0.0, 0.3, 0.0),
                    up, right, 5.026548385620117, 3.6999999999999997, 0.6F, 0xE4F0FF, 10);
            // Every style from 4 up, and not just 4, draws this low sweep at 0.45 height with
            // -1.6π.
            default -> DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 0.45, 0.0),
                    up, right.m_82490_(-1.0), -5.026548385620117, 3.9, 0.55F, 0xE4F0FF, 10);
        }
    }
}
