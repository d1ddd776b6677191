/*
 * Drives a melee chapter boss as a state machine of numbered actions, each given a tick length
 * from LENGTH. chooseMove builds a weighted list of moves for the current gap to the target and
 * hands one to startMove. whileActing then runs every tick of the current action, and finishAction
 * chains multi-phase moves when one ends: the leap goes CROUCH, RISE, HANG, FALL, LAND; the thrust
 * goes AIM, LUNGE; the edge dash goes GATHER, DASH, FINISH; and the blade-and-claw combo runs
 * SWORD_COMBO, then CLAW_FLURRY. Fields such as leapTo, dashFrom, dashSpeed and intoClaws carry
 * data from one phase to the next. Accumulated damage in poise can knock most actions into
 * STAGGER.
 */
package com.elneren.wukong.boss.tigersacolyte;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 虎卫侍僧：持刀与虎爪交替出招的章节首领。
 */
public class TigersAcolyteEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.1F;
    public static final float HEIGHT = 2.5F;

    /**
     * Action ids start at 1 because startMove treats getAction() == 0 as idle. ACTION_COUNT is one
     * past the highest id, so it sizes LENGTH, and LENGTH[0] stays 0.
     */
    public static final int LEAP_CROUCH = 1;
    public static final int LEAP_RISE = 2;
    public static final int LEAP_HANG = 3;
    public static final int LEAP_FALL = 4;
    public static final int LEAP_LAND = 5;
    public static final int SWORD_COMBO = 6;
    public static final int SWORD_FOUR = 7;
    public static final int CLAW_FLURRY = 8;
    public static final int THRUST_AIM = 9;
    public static final int THRUST_LUNGE = 10;
    public static final int EDGE_GATHER = 11;
    public static final int EDGE_DASH = 12;
    public static final int EDGE_FINISH = 13;
    public static final int STAGGER = 14;
    public static final int ACTION_COUNT = 15;

    /** 刀招接虎爪连抓的组合招。 */
    public static final int BLADE_AND_CLAW = 100;

    /**
     * Filled by the static block below. Every phase started through start(...) takes its duration
     * from here, except THRUST_AIM, whose entry is only the upper bound of a random length.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    /** 三段剑风落刀帧（0-2为起手三段，3为回旋收势）。 */
    public static final int[] SWING_TICKS = {11, 27, 43, 63};
    /** 虎爪连抓的落爪帧；前四抓为偏锋，末尾一记重爪劈地。 */
    public static final int[] CLAW_TICKS = {9, 15, 21, 28, 40};
    /** THRUST_AIM的最短蓄势帧数。 */
    public static final int THRUST_FAST = 16;

    /** 全部可选招式。 */
    public static final int[] MOVES = {LEAP_CROUCH, SWORD_COMBO, SWORD_FOUR, BLADE_AND_CLAW, CLAW_FLURRY, THRUST_AIM, EDGE_GATHER};

    /** 刀光色、虎爪色与利刃色。 */
    public static final int STEEL = 0xDCE6EE;
    public static final int CLAW = 0xFFA640;
    public static final int EDGE = 0xFF5A30;

    /**
     * An orange dust particle of size 1.1, used for the ember trail during EDGE_GATHER and
     * EDGE_DASH.
     */
    private static final DustParticleOptions EMBER =
            new DustParticleOptions(new Vector3f(1.0F, 0.42F, 0.16F), 1.1F);

    static {
        LENGTH[LEAP_CROUCH] = 12;
        LENGTH[LEAP_RISE] = 12;
        LENGTH[LEAP_HANG] = 9;
        LENGTH[LEAP_FALL] = 4;
        LENGTH[LEAP_LAND] = 32;
        LENGTH[SWORD_COMBO] = 54;
        LENGTH[SWORD_FOUR] = 82;
        LENGTH[CLAW_FLURRY] = 58;
        LENGTH[THRUST_AIM] = 32;
        LENGTH[THRUST_LUNGE] = 28;
        LENGTH[EDGE_GATHER] = 22;
        LENGTH[EDGE_DASH] = 5;
        LENGTH[EDGE_FINISH] = 28;
        LENGTH[STAGGER] = 28;
    }

    /**
     * Holds the last id passed to startMove so that chooseMove can drop it from the options. At -1
     * nothing is excluded on the first pick.
     */
    private int lastMove = -1;
    /**
     * Counts startMove calls since the last long rest, and breather resets it once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * Damage taken builds up here through reactToBlow and drains by 0.35 in each tickCooldowns
     * call. Draining from the 46.0 stagger threshold to zero takes about 132 calls.
     */
    private float poise;
    /**
     * Only this flag is written to NBT, so a reloaded boss does not repeat its opening leap. Every
     * other field here returns to its default on load.
     */
    private boolean opened;
    /**
     * Not saved, so a reloaded entity can say its greeting line again.
     */
    private boolean greeted;
    /** 刀招结束后是否接虎爪连抓。 */
    private boolean intoClaws;

    // 跃身：目标落点
    private Vec3 leapTo = Vec3.f_82478_;
    // 利刃突进：起点与速度
    private Vec3 dashFrom = Vec3.f_82478_;
    /**
     * Horizontal distance per tick for EDGE_DASH. It is set in EDGE_GATHER's finish as the dash
     * distance divided by LENGTH[EDGE_DASH].
     */
    private double dashSpeed;

    public TigersAcolyteEntity(EntityType<? extends TigersAcolyteEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        m_274367_(1.0F);
        f_21364_ = 110;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 290.0)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22284_, 7.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22282_, 0.5);
    }

    @Override protected double configuredHealth() { return TigersAcolyteConfig.health(); }
    @Override protected double configuredDamage() { return TigersAcolyteConfig.damage(); }
    @Override protected double keepDistance() { return 2.6; }
    @Override protected double runSpeed() { return 1.45; }

    @Override
    protected void tickCooldowns() {
        // Clamped at zero, so a long quiet spell cannot leave negative poise that would soak up
        // later hits.
        poise = Math.max(0.0F, poise - 0.35F);
    }

    // ===================== 择招 =====================

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The gap is measured between body edges rather than centres; see gapTo.
        double gap = gapTo(target);

        // 开场：距离够远时先起跳
        if (!opened && gap > 4.0) {
            opened = true;
            return startMove(LEAP_CROUCH);
        }
        // This is set even when the gap is 4.0 or less. A boss that starts close therefore never
        // gets the opening leap.
        opened = true;

        List<int[]> options = new ArrayList<>();
        // Three bands: under 3.0 gives the full melee set, 3.0 up to 7.5 gives mid-range
        // approaches, and 7.5 or more gives only gap closers. For example, a gap of 4.15 yields
        // THRUST_AIM 3, EDGE_GATHER 3, LEAP_CROUCH 0 (because the gap is not above 5.0) and
        // SWORD_COMBO 1.
        if (gap < 3.0) {
            add(options, SWORD_COMBO, 2);
            add(options, SWORD_FOUR, 2);
            add(options, BLADE_AND_CLAW, 3);
            add(options, CLAW_FLURRY, 2);
            add(options, THRUST_AIM, 2);
            add(options, EDGE_GATHER, 1);
        } else if (gap < 7.5) {
            add(options, THRUST_AIM, 3);
            add(options, EDGE_GATHER, 3);
            add(options, LEAP_CROUCH, gap > 5.0 ? 2 : 0);
            if (gap < 4.5) add(options, SWORD_COMBO, 1);
            // 偶尔僵持静候
            if (f_19796_.m_188503_(4) == 0) options.clear();
        } else {
            add(options, LEAP_CROUCH, 4);
            add(options, EDGE_GATHER, gap < 10.0 ? 2 : 0);
        }

        // Zero-weight entries from the conditional adds are dropped here together with the repeat
        // of lastMove. With lastMove THRUST_AIM in the 4.15 example, EDGE_GATHER 3 and SWORD_COMBO
        // 1 remain.
        options.removeIf(o -> o[0] == lastMove || o[1] <= 0);
        int total = 0;
        for (int[] o : options) total += o[1];
        if (total == 0) return false;
        // A weighted pick: roll falls in [0, total) and each entry subtracts its weight until roll
        // goes negative. With total 4, rolls 0 to 2 give EDGE_GATHER and roll 3 gives SWORD_COMBO.
        int roll = f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) return startMove(o[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // This refuses while any action runs and off the server, so a combo cannot be cut into by
        // a second start. lastMove and the move count change only after this check passes.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target);
        switch (move) {
            case SWORD_COMBO, SWORD_FOUR -> {
                intoClaws = false;
                start(move, LENGTH[move]);
            }
            case BLADE_AND_CLAW -> {
                // 组合招：先出刀招，结束后接虎爪连抓
                intoClaws = true;
                start(SWORD_COMBO, LENGTH[SWORD_COMBO]);
            }
            // The aim length is random from THRUST_FAST up to LENGTH[THRUST_AIM]: 16 + nextInt(17)
            // gives 16 to 32 ticks, so the lunge timing cannot be learned.
            case THRUST_AIM -> start(move, THRUST_FAST
                    + f_19796_.m_188503_(LENGTH[THRUST_AIM] - THRUST_FAST + 1));
            default -> start(move, LENGTH[move]);
        }
        return true;
    }

    /**
     * Raises moveCooldown but never shortens a longer cooldown already set.
     */
    public void holdMoves(int ticks) {
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        // Every third counted move earns a fixed 34-tick rest. Other rests last 14 + nextInt(12),
        // which is 14 to 25 ticks.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(34);
        } else {
            rest(14 + f_19796_.m_188503_(12));
        }
    }

    // ===================== 招式 =====================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case LEAP_CROUCH -> {
                still();
                faceFoe(target);
                // At tick 6 of the 12-tick crouch, a sound cue and dust mark the spring.
                if (t == LENGTH[LEAP_CROUCH] / 2) {
                    m_5496_(SoundEvents.f_12615_, 1.4F, 0.5F);
                    dustBurst(level, m_20182_(), 0.8);
                }
            }
            case LEAP_RISE -> {
                followArc(t);
                faceFoe(target);
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                            2, 0.3, 0.2, 0.3, 0.01);
                }
            }
            case LEAP_HANG -> {
                // 停顿：悬于半空并向目标上方挪移
                hover();
                faceFoe(target);
                if (target != null) {
                    // Drift uses only the horizontal offset, at most 0.22 per tick, and stops
                    // inside 0.2 so the boss does not jitter over the target. Over the 9 hang
                    // ticks it can close about 2 blocks.
                    Vec3 flat = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    if (flat.m_82553_() > 0.2) {
                        Vec3 step = flat.m_82541_().m_82490_(Math.min(0.22, flat.m_82553_()));
                        m_6034_(m_20185_() + step.f_82479_, m_20186_(), m_20189_() + step.f_82481_);
                    }
                }
                if (t == 2) {
                    Vec3 side = m_20182_().m_82520_(0, m_20206_() + 1.6, 0);
                    DivineLightEntity.star(level, side, facing(), 1.2, STEEL, 6);
                    m_5496_(SoundEvents.f_12516_, 1.4F, 0.6F);
                }
            }
            case LEAP_FALL -> followArc(t);
            case LEAP_LAND -> {
                still();
                if (t == 15) {
                    // 0.9 forward of the body is where impale struck, so the crack lines up with
                    // the landing blow.
                    Vec3 foot = bodyPoint(0, 0, 0.9);
                    groundCrack(level, foot, 0.70);
                    m_5496_(SoundEvents.f_12599_, 0.9F, 1.3F);
                }
            }
            case SWORD_COMBO, SWORD_FOUR -> swordCombo(level, target, t, action == SWORD_FOUR);
            case CLAW_FLURRY -> clawFlurry(level, target, t);
            case THRUST_AIM -> {
                still();
                faceFoe(target);
                if (t == 4) m_5496_(SoundEvents.f_12615_, 1.2F, 0.6F);
                if (t == 10) {
                    // 刀尖闪光，预警突刺
                    Vec3 blade = bodyPoint(0.4, 1.9, -0.6);
                    DivineLightEntity.star(level, blade, facing(), 0.8, STEEL, 5);
                }
            }
            case THRUST_LUNGE -> {
                // The lunge moves and hits only in ticks 0 to 4 at 0.62 per tick, about 3.1
                // blocks. Each of those ticks re-checks a 3.8-long strike line from the chest, and
                // the remaining 23 ticks are recovery.
                if (t < 5) {
                    Vec3 cur = m_20182_();
                    m_20334_(dashDirection.f_82479_ * 0.62, m_20184_().f_82480_,
                            dashDirection.f_82481_ * 0.62);
                    this.f_19812_ = true;
                    Vec3 chest = cur.m_82520_(0, 1.6, 0);
                    strikeLine(chest, chest.m_82549_(dashDirection.m_82490_(3.8)), 1.4, 1.3F, 0.9);
                    if (t == 1) {
                        DivineLightEntity.beam(level, chest.m_82549_(dashDirection.m_82490_(0.8)),
                                chest.m_82549_(dashDirection.m_82490_(4.6)), STEEL, 0.07F, 5);
                        m_5496_(SoundEvents.f_12316_, 1.6F, 0.7F);
                        m_5496_(SoundEvents.f_12520_, 1.4F, 0.6F);
                    }
                } else still();
            }
            case EDGE_GATHER -> {
                still();
                // Tracking stops for the last 5 ticks, so the dash direction is locked in before
                // aimDash runs in the finish.
                if (t < LENGTH[EDGE_GATHER] - 5) faceFoe(target);
                if (t == 3) m_5496_(SoundEvents.f_12615_, 1.3F, 0.45F);
                // 22 - 9 = 13: the flash comes 9 ticks before the dash as a warning.
                if (t == LENGTH[EDGE_GATHER] - 9) {
                    Vec3 blade = bodyPoint(1.2, 0.9, -0.6);
                    DivineLightEntity.star(level, blade, facing(), 1.6, EDGE, 7);
                    m_5496_(SoundEvents.f_12517_, 1.3F, 1.4F);
                }
                if (t > 6 && t % 2 == 0) {
                    Vec3 blade = bodyPoint(1.0, 0.7, -0.8);
                    level.m_8767_(EMBER, blade.f_82479_, blade.f_82480_, blade.f_82481_,
                            2, 0.25, 0.15, 0.25, 0);
                }
            }
            case EDGE_DASH -> {
                Vec3 cur = m_20182_();
                // The vertical speed is clamped to at most 0, so the dash can fall but never rise.
                m_20334_(dashDirection.f_82479_ * dashSpeed, Math.min(0, m_20184_().f_82480_),
                        dashDirection.f_82481_ * dashSpeed);
                this.f_19812_ = true;
                Vec3 chest = cur.m_82520_(0, 1.2, 0);
                // The hit line runs from 0.5 behind the chest to dashSpeed + 1.6 ahead. That
                // overlaps the next tick's path so a fast dash leaves no gap a target could slip
                // through.
                strikeLine(chest.m_82546_(dashDirection.m_82490_(0.5)),
                        chest.m_82549_(dashDirection.m_82490_(dashSpeed + 1.6)), 1.8, 1.6F, 0.6);
                level.m_8767_(ParticleTypes.f_123796_, cur.f_82479_, cur.f_82480_ + 0.2, cur.f_82481_,
                        3, 0.2, 0.05, 0.2, 0.02);
                level.m_8767_(EMBER, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                        6, 0.4, 0.4, 0.4, 0);
                if (t == 0) {
                    m_5496_(SoundEvents.f_12317_, 2.0F, 1.3F);
                    m_5496_(SoundEvents.f_12518_, 1.4F, 1.2F);
                }
            }
            case EDGE_FINISH -> {
                still();
                if (t == 12) m_5496_(SoundEvents.f_11672_, 1.0F, 0.6F);
            }
            case STAGGER -> {
                // The first 6 ticks push backwards (negative step), and then the boss stands
                // still.
                if (t < 6) stepForward(-0.2);
                else still();
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case LEAP_CROUCH -> {
                // The landing is found near the target, then snapped to ground if any is found.
                // The +1.0 offset is applied before openTowards and taken off afterwards, so it
                // works on points one block above the feet. The apex sits 5.5 above the landing
                // point.
                Vec3 landing = landingNear(target, 1.0);
                Vec3 ground = groundAt(landing);
                leapTo = ground == null ? landing : ground;
                Vec3 up = openTowards(m_20182_().m_82520_(0, 1.0, 0), leapTo.m_82520_(0, 5.5, 0))
                        .m_82492_(0, 1.0, 0);
                start(LEAP_RISE, LENGTH[LEAP_RISE]);
                beginArc(up, 1.2, LENGTH[LEAP_RISE] - 1);
                dustBurst(level, m_20182_(), 1.2);
                m_5496_(SoundEvents.f_12317_, 1.4F, 0.5F);
            }
            case LEAP_RISE -> {
                // The arc is pinned to its final tick before the next phase starts, so a phase
                // that ends between ticks still leaves the boss at the arc's end.
                followArc(arcTicks() - 1);
                start(LEAP_HANG, LENGTH[LEAP_HANG]);
                hover();
            }
            case LEAP_HANG -> {
                Vec3 at = target != null ? target.m_20182_() : m_20182_();
                Vec3 ground = groundAt(at);
                // Without ground under the target, the fall aims at the target's x and z at the
                // lower of the two heights, so it does not climb to a target higher up.
                Vec3 spot = ground == null
                        ? new Vec3(at.f_82479_, Math.min(at.f_82480_, m_20186_()), at.f_82481_)
                        : ground;
                // 落点停在目标身前
                Vec3 flat = new Vec3(spot.f_82479_ - m_20185_(), 0, spot.f_82481_ - m_20189_());
                // Pulling back 0.6 toward the boss puts the impale point, 0.9 ahead, on the
                // target. A spot 0.6 or closer is left as it is.
                if (flat.m_82553_() > 0.6) {
                    spot = spot.m_82546_(flat.m_82541_().m_82490_(0.6));
                }
                start(LEAP_FALL, LENGTH[LEAP_FALL]);
                beginArc(openTowards(m_20182_().m_82520_(0, 0.5, 0), spot.m_82520_(0, 0.5, 0))
                        .m_82492_(0, 0.5, 0), 0.0, LENGTH[LEAP_FALL] - 1);
                m_5496_(SoundEvents.f_12314_, 1.6F, 0.5F);
            }
            case LEAP_FALL -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                impale(level);
                start(LEAP_LAND, LENGTH[LEAP_LAND]);
            }
            case SWORD_COMBO -> {
                // intoClaws is cleared before the flurry starts. CLAW_FLURRY's own finish then
                // goes to breather through the default branch, so the claw follow-up happens only
                // once.
                if (intoClaws) {
                    intoClaws = false;
                    faceFoe(target);
                    start(CLAW_FLURRY, LENGTH[CLAW_FLURRY]);
                } else {
                    breather();
                }
            }
            case THRUST_AIM -> {
                aimDash(target);
                faceTowards(m_20182_().m_82549_(dashDirection));
                start(THRUST_LUNGE, LENGTH[THRUST_LUNGE]);
            }
            case EDGE_GATHER -> {
                aimDash(target);
                faceTowards(m_20182_().m_82549_(dashDirection));
                dashFrom = m_20182_();
                // 突进距离：穿过目标，限制在4~9格
                double through = target == null ? 6.0 : Mth.m_14008_(m_20270_(target) + 2.2, 4.0, 9.0);
                dashSpeed = through / LENGTH[EDGE_DASH];
                start(EDGE_DASH, LENGTH[EDGE_DASH]);
            }
            case EDGE_DASH -> {
                // Horizontal speed is zeroed while vertical speed is kept, so the boss stops at
                // the end of the dash but can still fall.
                m_20334_(0, m_20184_().f_82480_, 0);
                // dashFrom was stored at the start of the dash, so the beams trace the actual path
                // travelled, which is shorter if a wall ended the dash early.
                Vec3 from = dashFrom.m_82520_(0, 1.2, 0);
                Vec3 to = m_20182_().m_82520_(0, 1.2, 0);
                DivineLightEntity.beam(level, from, to, STEEL, 0.1F, 7);
                DivineLightEntity.beam(level, from.m_82520_(0, 0.15, 0), to.m_82520_(0, 0.15, 0),
                        0xFF1E2E, 0.05F, 6);
                Vec3 f = facing();
                Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
                DivineLightEntity.arc(level, to.m_82546_(f.m_82490_(1.2)), new Vec3(0, 1, 0),
                        left.m_82490_(-1.0).m_82549_(f.m_82490_(-0.4)),
                        Math.toRadians(170), 2.6, 0.5F, EDGE, 8);
                m_5496_(SoundEvents.f_12313_, 1.6F, 0.8F);
                start(EDGE_FINISH, LENGTH[EDGE_FINISH]);
            }
            default -> breather();
        }
    }

    /** 三段斩击；four为真时追加第四段回旋斩。 */
    private void swordCombo(ServerLevel level, @Nullable LivingEntity target, int t, boolean four) {
        int swing = -1;
        // swing is -1 on every tick except the four exact strike ticks 11, 27, 43 and 63.
        for (int i = 0; i < SWING_TICKS.length; i++) if (t == SWING_TICKS[i]) swing = i;
        // 追踪：每段落刀前转向
        boolean track = false;
        // The tracking window is [ft-9, ft-2) and the stepping window is [ft-3, ft+1). For the
        // first swing at tick 11, the boss turns on ticks 2 to 8 and steps on ticks 8 to 11, so it
        // faces and steps together on tick 8.
        for (int ft : SWING_TICKS) if (t >= ft - 9 && t < ft - 2) track = true;
        if (track) faceFoe(target);
        // 步法：每段前贴近半步
        boolean step = false;
        for (int ft : SWING_TICKS) if (t >= ft - 3 && t < ft + 1) step = true;
        if (step) stepForward(0.16);
        else still();

        // SWORD_COMBO lasts 54 ticks and never reaches tick 63, so this guard only matters if the
        // lengths change; SWORD_FOUR runs 82 ticks.
        if (swing == 3 && !four) return;
        switch (swing) {
            case 0 -> swing(level, 3.7, 75, 1.0F, true, 1.6);    // 横斩斜劈
            case 1 -> swing(level, 3.7, 75, 1.0F, false, 1.4);   // 反手弧斩
            case 2 -> swing(level, 3.7, 75, 1.0F, true, 1.6);    // 顺势再劈
            case 3 -> {
                // 回旋斩：前方宽扇面
                strike(3.9, 50, 1.15F, 0.7, 0.1);
                Vec3 f = facing();
                Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
                Vec3 normal = left.m_82490_(0.7).m_82520_(0, 0.7, 0);
                DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.6, 0)
                                .m_82549_(f.m_82490_(0.3)),
                        normal, left.m_82490_(-0.6).m_82520_(0, 0.8, 0),
                        Math.toRadians(170), 3.2, 0.5F, STEEL, 8);
                m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
                m_5496_(SoundEvents.f_12316_, 1.4F, 0.7F);
                groundCrack(level, bodyPoint(0, 0, 2.6), 0.6);
            }
        }
    }

    /** 虎爪急：四记偏锋快爪（左右交替）+ 一记重爪劈地收势。 */
    private void clawFlurry(ServerLevel level, @Nullable LivingEntity target, int t) {
        int swipe = -1;
        for (int i = 0; i < CLAW_TICKS.length; i++) if (t == CLAW_TICKS[i]) swipe = i;
        // The boss turns only before the first claw (t < 6) and on ticks 31 to 36 before the heavy
        // claw. The four fast claws in between keep their heading.
        if (t < 6 || t > 30 && t < 37) faceFoe(target);
        // It steps 0.16 per tick through the fast claws (ticks 6 to 28) and 0.2 into the heavy
        // claw (ticks 37 to 40).
        if (t >= 6 && t < 29 || t >= 37 && t < 41) stepForward(t < 29 ? 0.16 : 0.2);
        else still();
        if (swipe < 0) return;

        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        if (swipe < 4) {
            // 偏锋快爪：交替左右，弧窄而快
            boolean fromLeft = swipe % 2 == 0;
            strike(3.2, 65, 0.55F, 0.2, 0.05);
            Vec3 start = f.m_82490_(0.4).m_82549_((fromLeft ? left : left.m_82548_()).m_82490_(0.9));
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.3 + swipe * 0.08, 0),
                    new Vec3(0.15, fromLeft ? -1.0 : 1.0, 0), start,
                    Math.toRadians(130), 2.4, 0.35F, CLAW, 6);
            m_5496_(SoundEvents.f_12317_, 1.4F, 1.5F + swipe * 0.05F);
        } else {
            // 重爪：向下劈地
            strike(3.3, 55, 0.75F, 0.4, 0.4);
            Vec3 normal = left.m_82548_();
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.2, 0)
                            .m_82549_(f.m_82490_(0.5)),
                    normal, f.m_82490_(0.3).m_82520_(0, -1.0, 0),
                    Math.toRadians(160), 2.6, 0.45F, CLAW, 8);
            groundCrack(level, bodyPoint(-0.5, 0, 1.6), 0.7);
            m_5496_(SoundEvents.f_12314_, 1.6F, 1.0F);
        }
        Vec3 front = bodyPoint(-0.4, 1.4, 1.6);
        level.m_8767_(ParticleTypes.f_123797_, front.f_82479_, front.f_82480_, front.f_82481_,
                6, 0.4, 0.3, 0.4, 0.2);
    }

    private void swing(ServerLevel level, double reach, double halfAngle, float dmg,
                       boolean rightToLeft, double planeY) {
        strike(reach, halfAngle, dmg, 0.45, 0.08);
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        // The arc starts halfAngle off the facing on one side and sweeps 2 * halfAngle. With
        // halfAngle 75 it starts at cos 75 ≈ 0.26 forward and sin 75 ≈ 0.97 sideways, sweeps 150
        // degrees, and draws at radius 0.9 * reach, about 3.33 for reach 3.7.
        double a = Math.toRadians(halfAngle);
        Vec3 start = f.m_82490_(Math.cos(a)).m_82549_((rightToLeft
                ? left.m_82548_() : left).m_82490_(Math.sin(a)));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, planeY, 0),
                new Vec3(0, rightToLeft ? 1 : -1, 0), start,
                2 * a, reach * 0.9, 0.6F, STEEL, 7);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.75F);
        m_5496_(SoundEvents.f_12615_, 0.6F, 0.7F);
    }

    /** 落刀：斩及地面，余波震地。 */
    private void impale(ServerLevel level) {
        Vec3 strike = bodyPoint(0, 0, 0.9);
        // The blow lands on ground below the strike point when groundAt finds some; otherwise it
        // lands at the point itself.
        Vec3 ground = groundAt(strike);
        Vec3 spot = ground != null ? ground : strike;
        strikeAround(spot, 2.3, 1.4F, 0.7, 0.35);
        dustBurst(level, spot, 1.8);
        groundCrack(level, spot, 1.6);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0),
                new Vec3(0, 1, 0), 2.6, STEEL, 0.25F, 8);
        DivineLightEntity.beam(level, spot.m_82520_(0, 2.4, 0), spot, STEEL, 0.12F, 5);
        m_5496_(SoundEvents.f_11668_, 0.9F, 0.6F);
        m_5496_(SoundEvents.f_12316_, 1.6F, 0.6F);
        m_5496_(SoundEvents.f_12599_, 1.2F, 0.7F);
    }

    // ===================== 工具 =====================

    private double gapTo(LivingEntity target) {
        // The centre distance minus half of both widths. At distance 5.0 with widths 1.1 and 0.6,
        // the gap is 5.0 - 0.85 = 4.15.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /** 在某点上下找可立足的地面，找不到返回null。 */
    @Nullable
    private Vec3 groundAt(Vec3 above) {
        // The scan height is the higher of the point and the boss's own feet, so a target below
        // still gets searched.
        BlockPos column = BlockPos.m_274561_(above.f_82479_,
                Math.max(above.f_82480_, m_20186_()), above.f_82481_);
        // The scan runs from 3 above down to 6 below the column and stops at the first cell that
        // stands on a solid block and is itself free. The returned y is that cell's floor, and x
        // and z stay as given.
        for (int i = 3; i >= -6; i--) {
            BlockPos pos = column.m_6630_(i);
            BlockState below = m_9236_().m_8055_(pos.m_7495_());
            if (!below.m_60812_(m_9236_(), pos.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()) {
                return new Vec3(above.f_82479_, pos.m_123342_(), above.f_82481_);
            }
        }
        return null;
    }

    // ===================== 受击/反击 =====================

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // 连击时清掉自己造成的无敌帧
        if (victim.f_19802_ > 10
                && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        boolean hit = super.hurtFoe(victim, damage, away, push, lift);
        if (hit && m_9236_() instanceof ServerLevel level) {
            level.m_8767_(RED_SPARK, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                    8, 0.25, 0.3, 0.25, 0);
        }
        return hit;
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        poise += amount;
        // Either one heavy blow of at least the configured staggerBlow or poise of at least 46
        // staggers the boss. Actions that canStagger rejects keep the poise, so it can trigger on
        // the next hit after them.
        if ((amount >= TigersAcolyteConfig.staggerBlow() || poise >= 46.0F) && canStagger(getAction())) {
            poise = 0.0F;
            m_20242_(false);
            // Clearing intoClaws stops a staggered SWORD_COMBO from chaining into the flurry
            // later.
            intoClaws = false;
            m_5496_(SoundEvents.f_12646_, 1.6F, 0.5F);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    private static boolean canStagger(int action) {
        // The airborne leap phases, EDGE_DASH and STAGGER itself are excluded, so poise cannot cut
        // a jump or dash in half and cannot chain-stagger.
        return switch (action) {
            case 0, LEAP_CROUCH, LEAP_LAND, SWORD_COMBO, SWORD_FOUR,
                    CLAW_FLURRY, THRUST_AIM, THRUST_LUNGE, EDGE_GATHER, EDGE_FINISH -> true;
            default -> false;
        };
    }

    // ===================== 情境台词 =====================

    @Override
    public void m_6667_(DamageSource source) {
        // The line is sent before super.m_6667_ runs, and only on the server.
        if (!m_9236_().f_46443_ && !this.m_213877_() && !this.f_20890_) {
            say("message.wukong.tigers_acolyte.karma");
        }
        super.m_6667_(source);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // 利刃突进撞墙时提前结束
        if (getAction() == EDGE_DASH && stageTime > 1 && this.f_19862_) {
            // Setting actionTicks to 1 ends the dash early; the stageTime > 1 guard keeps the
            // first ticks of the dash from ending at once.
            actionTicks = 1;
        }
        LivingEntity target = m_5448_();
        // The greeting is said once per loaded entity, and only to a living Player target within
        // 24 blocks.
        if (!greeted && target instanceof Player && target.m_6084_()
                && m_20270_(target) < 24.0) {
            greeted = true;
            say("message.wukong.tigers_acolyte.your_life");
        }
    }

    // ===================== 存档 =====================

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        nbt.m_128379_("Opened", opened);
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        opened = nbt.m_128471_("Opened");
    }

    // ===================== 声音 =====================

    protected SoundEvent m_7515_() { return SoundEvents.f_12615_; }
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12646_; }
    protected SoundEvent m_5592_() { return SoundEvents.f_12645_; }
    /**
     * Returns 0.5 plus up to 0.1 of random spread, so the boss's voice stays low.
     */
    @Override public float m_6100_() { return 0.5F + f_19796_.m_188501_() * 0.1F; }
    @Override public int m_8100_() { return 260; }
}
