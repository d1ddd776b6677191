/*
 * Runs a two-form boss on the tick-based action machine of ChapterBossEntity. checkPhases starts a
 * one-time intro after spawning and a one-time switch to the serpent form. When idle, chooseMove
 * picks a weighted random move from the edge-to-edge gap to the target, and startMove begins it.
 * whileActing then drives each action by its elapsed tick t. finishAction chains the follow-up
 * stages (rise → line → land, inhale → spray, charge → burst, teleport out → in) or calls
 * breather. Fields carry data between stages, and poise built up from blows can stagger him out of
 * a few interruptible actions.
 */
package com.elneren.wukong.boss.guangmou;

import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class GuangmouEntity extends ChapterBossEntity {
    public static final float WIDTH = 0.9F;
    public static final float HEIGHT = 2.7F;

    // Forms.
    public static final int CALM = 0;
    /**
     * Form ids compared against getForm(). The switch to SERPENT happens in checkPhases, and
     * nothing in this class switches back.
     */
    public static final int SERPENT = 1;

    // Actions.
    public static final int INTRO = 1;
    /**
     * Action ids start at 1 because 0 means idle everywhere here: startMove refuses unless
     * getAction() is 0, and canStagger treats 0 as interruptible.
     */
    public static final int ORB_FLURRY = 2;
    public static final int ORB_FRONT = 3;
    public static final int SPELL_RISE = 4;
    public static final int SPELL_LINE = 5;
    public static final int SPELL_LAND = 6;
    public static final int POISON_INHALE = 7;
    public static final int POISON_SPRAY = 8;
    public static final int SPIN_CHARGE = 9;
    public static final int SPIN_BURST = 10;
    public static final int WIND_BALL = 11;
    public static final int TORNADO = 12;
    public static final int SNAKE_DANCE = 13;
    public static final int TELEPORT_OUT = 14;
    public static final int TELEPORT_IN = 15;
    public static final int STAGGER = 16;
    /**
     * One past the largest id, STAGGER (16).
     */
    public static final int ACTION_COUNT = 17;
    /**
     * Only the first stage of each chained move is listed. SPELL_LINE, SPELL_LAND, POISON_SPRAY,
     * SPIN_BURST and TELEPORT_IN are only reached through finishAction, and SNAKE_DANCE through
     * beginSnakeDance.
     */
    public static final int[] MOVES = {ORB_FLURRY, ORB_FRONT, SPELL_RISE, POISON_INHALE,
            SPIN_CHARGE, WIND_BALL, TORNADO, TELEPORT_OUT};

    /**
     * Durations passed to start() with their action id. The t seen by whileActing counts up inside
     * them, so trigger ticks such as WIND_BALL's throw at 15 must stay below the duration (30).
     */
    public static final int INTRO_TICKS = 26;
    public static final int ORB_FLURRY_TICKS = 40;
    public static final int ORB_FRONT_TICKS = 28;
    public static final int SPELL_RISE_TICKS = 12;
    public static final int SPELL_LINE_TICKS = 30;
    public static final int SPELL_LAND_TICKS = 12;
    public static final int POISON_INHALE_TICKS = 16;
    public static final int POISON_SPRAY_TICKS = 22;
    public static final int SPIN_CHARGE_TICKS = 18;
    public static final int SPIN_BURST_TICKS = 16;
    public static final int WIND_BALL_TICKS = 30;
    public static final int TORNADO_TICKS = 26;
    public static final int SNAKE_DANCE_TICKS = 46;
    public static final int TELEPORT_TICKS = 10;
    public static final int STAGGER_TICKS = 20;

    /** The tick the snakes actually burst out of the ground. */
    public static final int SNAKES_ERUPT = 36;
    /** Orbs in a flurry. */
    public static final int ORBS = 6;
    /** Tick the first flurry orb launches. */
    public static final int ORB_LAUNCH = 18;

    /**
     * Green dust used by the spray. The darker variant below also feeds the inhale and the snake
     * dance's ground stir.
     */
    private static final DustParticleOptions POISON =
            new DustParticleOptions(new Vector3f(0.36F, 0.78F, 0.22F), 2.4F);
    private static final DustParticleOptions POISON_DARK =
            new DustParticleOptions(new Vector3f(0.18F, 0.42F, 0.12F), 2.0F);

    /**
     * Action to start once TELEPORT_IN finishes. 0 means none, which leads to a breather. It is
     * read and reset to 0 in finishAction.
     */
    private int afterTeleport = 0;
    /**
     * Chosen when the teleport begins, so the arrival point stays fixed through the whole
     * TELEPORT_OUT stage.
     */
    private Vec3 teleportTo = Vec3.f_82478_;
    /**
     * Set to 500 by beginSnakeDance and lowered by one per tick. chooseMove only offers
     * SNAKE_DANCE once it reaches 0.
     */
    private int snakeCooldown;
    /**
     * Reset when a dance starts, and set if he is immobilized before SNAKES_ERUPT, which stops the
     * eruption.
     */
    private boolean snakesCancelled;
    /**
     * Excluded from the next weighted pick so no move repeats back to back. The initial -1 matches
     * no move, so nothing is excluded at first.
     */
    private int lastMove = -1;
    /**
     * Counts moves begun through startMove. breather resets it once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * Damage taken since the last stagger. It drains 0.6 per tick in tickCooldowns.
     */
    private float poise;
    /**
     * Raised when spawn finalization runs and consumed by the next checkPhases call, which plays
     * the intro.
     */
    private boolean introPending;

    // Origin and direction of the bolt line, fixed when the rise ends.
    private Vec3 spellFrom = Vec3.f_82478_;
    /**
     * Always a normalized horizontal vector, or facing() when there is no target or the flat
     * offset to it is near zero.
     */
    private Vec3 spellDir = Vec3.f_82478_;

    public GuangmouEntity(EntityType<? extends GuangmouEntity> type, Level level) {
        // The boss bar colour is fixed green for both forms.
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.1F);
        f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 250.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.26);
    }

    @Override
    protected double configuredHealth() {
        return GuangmouConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return GuangmouConfig.damage();
    }

    public boolean serpent() {
        return getForm() == SERPENT;
    }

    /**
     * True through both teleport stages, including the end of TELEPORT_IN after he becomes
     * hittable again.
     */
    public boolean isMist() {
        int action = getAction();
        return action == TELEPORT_OUT || action == TELEPORT_IN;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // stageTime counts ticks into the current action. Of TELEPORT_IN's 10 ticks, he stays
        // untouchable for the first 6.
        return action == INTRO || action == TELEPORT_OUT
                || (action == TELEPORT_IN && stageTime < 6);
    }

    @Override
    protected double keepDistance() {
        return 7.0;
    }

    @Override
    protected double walkSpeed() {
        return 0.9;
    }

    @Override
    protected double runSpeed() {
        return 1.15;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Only marks the intro as due. The intro itself starts from checkPhases, which has a
        // target to face.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // Too close while idle, he backs away from the target instead of closing in.
    @Override
    protected void approach(LivingEntity target, double distance) {
        // Applies only while idle and closer than 3. It sends him 4 blocks straight away from the
        // target, flattened to the horizontal. Example: him at x 0, target at x 1 gives away (-1,
        // 0, 0) and a destination at x -4.
        if (distance < 3.0 && getAction() == 0) {
            Vec3 away = m_20182_().m_82546_(target.m_20182_());
            away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            // Skips the zero-length case, where normalizing would have no direction. The method
            // still returns below, so he stays put instead of closing in.
            if (away.m_82556_() > 1.0e-4) {
                m_21573_().m_26519_(m_20185_() + away.m_82541_().f_82479_ * 4.0, m_20186_(),
                        m_20189_() + away.m_82541_().f_82481_ * 4.0, 0.9);
            }
            return;
        }
        super.approach(target, distance);
    }

    @Override
    protected void tickCooldowns() {
        // Both values floor at zero. At 0.6 per tick, a full 40 poise drains in about 67 ticks.
        snakeCooldown = Math.max(0, snakeCooldown - 1);
        poise = Math.max(0.0F, poise - 0.6F);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Returning true after starting an action tells the caller a phase took over this tick.
        // The intro is checked first so it always comes before the form switch.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // The serpent() guard makes this switch fire only once. The dance it starts sets the
        // 500-tick snake cooldown right away.
        if (!serpent() && crossed(0.5F, SERPENT)) {
            setForm(SERPENT);
            faceFoe(target);
            beginSnakeDance();
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Edge-to-edge gap. Example: distance 5 with widths 0.9 and 0.6 gives 5 − 0.75 = 4.25.
        // That falls in the middle band, so ORB_FRONT gets weight 2 and POISON_INHALE gets 1.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> options = new ArrayList<>();

        // Snakes need room for a full set of four under the cap, floored at 4. With maxSnakes 8,
        // three live snakes give 3+4=7≤8 and pass, while five give 9>8 and fail. With maxSnakes 2
        // the floor makes it 4, so the dance is offered only when none are alive, and the
        // eruption's room check then caps it at 2.
        boolean snakes = serpent() && snakeCooldown == 0
                && countSnakes(level) + 4 <= Math.max(4, GuangmouConfig.maxSnakes())
                && GuangmouConfig.maxSnakes() > 0;

        if (gap < 3.5) {
            // Up close: poison, spin, or get out.
            add(options, POISON_INHALE, 3);
            add(options, SPIN_CHARGE, 3);
            add(options, ORB_FRONT, 1);
            add(options, TELEPORT_OUT, 2);
        } else if (gap < 9.0) {
            add(options, ORB_FLURRY, 3);
            add(options, ORB_FRONT, gap < 6 ? 2 : 0);
            add(options, SPELL_RISE, 2);
            add(options, WIND_BALL, 2);
            add(options, TORNADO, 1);
            add(options, POISON_INHALE, gap < 4.5 ? 1 : 0);
        } else {
            // Far off: ranged spells, or a blink towards the target.
            add(options, ORB_FLURRY, 3);
            add(options, WIND_BALL, 2);
            add(options, TORNADO, 3);
            add(options, SPELL_RISE, gap < 13 ? 1 : 0);
            add(options, TELEPORT_OUT, 1);
        }
        if (snakes) {
            add(options, SNAKE_DANCE, 3);
        }

        // Drops the previous move and any zero weights, so a band can end up with nothing left.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        // No weight left means no move this time, and the caller gets false.
        if (total == 0) {
            return false;
        }
        // Weighted pick: the roll is subtracted through the weights in turn. Example: weights 3,
        // 2, 2 and a roll of 4 give 4−3=1, then 1−2=−1, so the second option starts.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        // Each option is a pair of {move id, weight}.
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Refuses while busy or when not on the server. The public caller gets false in those
        // cases.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // Bookkeeping happens before the switch. Teleports and dances count toward the next
        // breather too.
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target);
        switch (move) {
            case ORB_FLURRY -> start(ORB_FLURRY, ORB_FLURRY_TICKS);
            case ORB_FRONT -> start(ORB_FRONT, ORB_FRONT_TICKS);
            case SPELL_RISE -> {
                start(SPELL_RISE, SPELL_RISE_TICKS);
                // The arc endpoint comes from openTowards, between 1 and 2.8 blocks above his
                // position, shifted back down by one. SPELL_RISE then follows it each tick through
                // followArcOrHover.
                beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                        m_20182_().m_82520_(0.0, 2.8, 0.0)).m_82492_(0.0, 1.0, 0.0), 0.2, 10);
            }
            case POISON_INHALE -> start(POISON_INHALE, POISON_INHALE_TICKS);
            case SPIN_CHARGE -> start(SPIN_CHARGE, SPIN_CHARGE_TICKS);
            case WIND_BALL -> start(WIND_BALL, WIND_BALL_TICKS);
            case TORNADO -> start(TORNADO, TORNADO_TICKS);
            case SNAKE_DANCE -> beginSnakeDance();
            case TELEPORT_OUT -> {
                // Within 6 blocks he blinks AWAY and follows up with ORB_FLURRY or WIND_BALL at
                // random. Otherwise he blinks NEAR with no follow-up (0). With no target,
                // teleportSpot keeps him where he is.
                boolean near = target != null && m_20270_(target) < 6.0;
                beginTeleport(target, near ? Spot.AWAY : Spot.NEAR,
                        near ? (f_19796_.m_188499_() ? ORB_FLURRY : WIND_BALL) : 0);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Vanishes and reappears behind the target, then starts action {@code then}. */
    public boolean startTeleportBehind(int then) {
        // Unlike startMove, this skips the server check and does not touch lastMove or the
        // breather count.
        if (getAction() != 0) {
            return false;
        }
        beginTeleport(m_5448_(), Spot.BEHIND, then);
        return true;
    }

    public void holdMoves(int ticks) {
        // Can only lengthen an existing move cooldown, never shorten it.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /** Rest between moves; every third move he rests longer. */
    private void breather() {
        // Every third started move earns a fixed long rest. Otherwise the rest is a base of 10
        // ticks (serpent) or 14 (calm) plus a random amount, so the serpent form attacks more
        // often.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(serpent() ? 26 : 32);
        } else {
            rest(serpent() ? 10 + f_19796_.m_188503_(10) : 14 + f_19796_.m_188503_(12));
        }
    }

    // ---- Per-tick behaviour ----

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case INTRO -> {
                // He holds still and keeps facing the target for the whole intro. The sounds play
                // once, at t 4.
                still();
                faceFoe(target);
                if (t == 4) {
                    m_5496_(SoundEvents.f_11713_, 2.0F, 0.6F);
                    m_5496_(SoundEvents.f_12054_, 1.0F, 0.8F);
                }
            }
            case ORB_FLURRY -> orbFlurry(level, target, t);
            case ORB_FRONT -> {
                still();
                // He stops turning two ticks before the fan releases at t 12, so the direction is
                // locked when it fires.
                if (t < 10) {
                    faceFoe(target);
                }
                if (t == 12) {
                    Vec3 from = bodyPoint(0, 1.6, 0.8);
                    // A fan of three orbs.
                    for (int i = -1; i <= 1; i++) {
                        // Three orbs rotated by −14, 0 and +14 degrees, each tipped slightly
                        // downward.
                        GuangmouSpellEntity.straightOrb(level, this, from,
                                facing().m_82524_((float) Math.toRadians(14.0 * i))
                                        .m_82520_(0.0, -0.05, 0.0), 11.0, 0.6F);
                    }
                    m_5496_(SoundEvents.f_215678_, 1.6F, 0.7F);
                    m_5496_(SoundEvents.f_12317_, 1.2F, 1.4F);
                }
            }
            case SPELL_RISE -> {
                followArcOrHover(t);
                faceFoe(target);
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                            2, 0.4, 0.1, 0.4, 0.01);
                }
            }
            case SPELL_LINE -> spellLine(level, target, t);
            case SPELL_LAND -> {
                // Lets him fall, capping downward speed at 0.35 and zeroing horizontal motion so
                // he lands straight down.
                m_20242_(false);
                m_20334_(0.0, Math.max(-0.35, m_20184_().f_82480_), 0.0);
            }
            case POISON_INHALE -> {
                still();
                faceFoe(target);
                if (t == 1) {
                    m_5496_(SoundEvents.f_11894_, 0.5F, 1.8F);
                    m_5496_(SoundEvents.f_12320_, 2.0F, 0.5F);
                }
                // The mouth gathers green while he breathes in.
                Vec3 mouth = bodyPoint(0, 2.4, 0.4);
                // With a particle count of 0, the offset arguments act as a velocity. Each speck
                // starts up to about 2 blocks out and moves 0.18 of the way back to the mouth.
                for (int i = 0; i < 2; i++) {
                    Vec3 from = mouth.m_82549_(randomDirection(-0.3).m_82490_(2.0));
                    Vec3 in = mouth.m_82546_(from).m_82490_(0.18);
                    level.m_8767_(POISON_DARK, from.f_82479_, from.f_82480_, from.f_82481_, 0,
                            in.f_82479_, in.f_82480_, in.f_82481_, 1.0);
                }
            }
            case POISON_SPRAY -> poisonSpray(level, target, t);
            case SPIN_CHARGE -> {
                still();
                faceFoe(target);
                if (t % 3 == 0) {
                    // Particles are drawn in from a ring around him.
                    for (int i = 0; i < 4; i++) {
                        // Four points 90 degrees apart on a radius-3 ring that turns 0.5 radians
                        // per tick. Each is given an inward velocity.
                        double angle = t * 0.5 + i * ((float) Math.PI / 2.0F);
                        level.m_8767_(ParticleTypes.f_123796_,
                                m_20185_() + Math.cos(angle) * 3.0, m_20186_() + 0.3
                                        + f_19796_.m_188500_() * 2.0,
                                m_20189_() + Math.sin(angle) * 3.0,
                                0, -Math.cos(angle) * 0.3, 0.0, -Math.sin(angle) * 0.3, 1.0);
                    }
                }
                if (t == 2) {
                    m_5496_(SoundEvents.f_11886_, 0.8F, 1.4F);
                }
            }
            case SPIN_BURST -> {
                still();
                if (t == 3) {
                    windBurst(level);
                }
            }
            case WIND_BALL -> {
                still();
                // Aims for the first 12 ticks. The gathering particles between t 4 and 14 slide
                // the side offset from 1.4 to −1.4 ((14−4)×0.28 = 2.8) before the throw at t 15.
                if (t < 12) {
                    faceFoe(target);
                }
                if (t == 1) {
                    say("message.wukong.guangmou.storm");
                }
                // Wind gathers at his side before the throw.
                if (t >= 4 && t <= 14 && t % 2 == 0) {
                    Vec3 low = bodyPoint(1.4 - (t - 4) * 0.28, 0.4, 1.2);
                    level.m_8767_(ParticleTypes.f_123796_, low.f_82479_, low.f_82480_, low.f_82481_,
                            2, 0.2, 0.05, 0.2, 0.02);
                }
                if (t == 15) {
                    GuangmouSpellEntity.wind(level, this,
                            bodyPoint(0, 1.1, 1.4), target, 0.8F);
                    m_5496_(SoundEvents.f_12230_, 2.0F, 0.5F);
                    m_5496_(SoundEvents.f_11886_, 0.8F, 1.0F);
                }
            }
            case TORNADO -> {
                still();
                if (t < 12) {
                    faceFoe(target);
                }
                if (t == 12) {
                    // Aims at the target's feet, or 8 blocks ahead with no target. It falls back
                    // to the raw point when groundAt finds no floor.
                    Vec3 at = target == null
                            ? m_20182_().m_82549_(facing().m_82490_(8.0)) : target.m_20182_();
                    Vec3 ground = groundAt(at);
                    GuangmouSpellEntity.tornado(level, this, ground == null ? at : ground, 0.7F);
                    m_5496_(SoundEvents.f_12230_, 1.6F, 0.7F);
                }
            }
            case SNAKE_DANCE -> snakeDance(level, target, t);
            case TELEPORT_OUT -> {
                still();
                level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.3, m_20189_(),
                        6, 0.4, 0.8, 0.4, 0.02);
                level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                        4, 0.4, 0.7, 0.4, 0.01);
            }
            case TELEPORT_IN -> {
                still();
                // Mist only for the first 5 ticks of the arrival.
                if (t < 5) {
                    level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.3, m_20189_(),
                            5, 0.4, 0.8, 0.4, 0.02);
                }
                faceFoe(target);
            }
            case STAGGER -> {
                // Backs off slightly for the first 6 of 20 ticks, then stands.
                if (t < 6) {
                    stepForward(-0.07);
                } else {
                    still();
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> {
                // Chains straight into a flurry. Recording it in lastMove keeps the next pick from
                // repeating it, but it does not count toward the breather because it bypasses
                // startMove.
                lastMove = ORB_FLURRY;
                start(ORB_FLURRY, ORB_FLURRY_TICKS);
            }
            case ORB_FLURRY -> {
                // Sometimes blink behind the target and follow up at close range.
                if (target != null && f_19796_.m_188501_() < 0.45F) {
                    beginTeleport(target, Spot.BEHIND, f_19796_.m_188499_()
                            ? POISON_INHALE : SPIN_CHARGE);
                } else {
                    breather();
                }
            }
            case SPELL_RISE -> {
                hover();
                // Origin and horizontal direction are fixed here, so the bolt line keeps its
                // course even if the target moves during SPELL_LINE.
                spellFrom = m_20182_();
                Vec3 to = target == null ? facing() :
                        new Vec3(target.m_20185_() - m_20185_(), 0.0,
                                target.m_20189_() - m_20189_());
                spellDir = to.m_82556_() < 1.0e-4 ? facing() : to.m_82541_();
                start(SPELL_LINE, SPELL_LINE_TICKS);
            }
            case SPELL_LINE -> {
                m_20242_(false);
                start(SPELL_LAND, SPELL_LAND_TICKS);
            }
            case POISON_INHALE -> {
                // Cleared before each spray so every foe can be poisoned once per spray.
                sprayed.clear();
                start(POISON_SPRAY, POISON_SPRAY_TICKS);
            }
            case SPIN_CHARGE -> start(SPIN_BURST, SPIN_BURST_TICKS);
            case TELEPORT_OUT -> {
                // May be his current position if teleportSpot found no valid spot.
                Vec3 to = teleportTo;
                m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                faceFoe(target);
                level.m_8767_(ParticleTypes.f_123765_, to.f_82479_, to.f_82480_ + 1.3, to.f_82481_,
                        30, 0.5, 0.9, 0.5, 0.05);
                m_5496_(SoundEvents.f_11852_, 1.2F, 0.6F);
                start(TELEPORT_IN, TELEPORT_TICKS);
            }
            case TELEPORT_IN -> {
                // The follow-up is consumed even when unused. A missing or dead target, or an
                // unlisted action, falls back to a breather.
                int then = afterTeleport;
                afterTeleport = 0;
                if (then != 0 && target != null && target.m_6084_()) {
                    faceFoe(target);
                    switch (then) {
                        case ORB_FLURRY -> start(ORB_FLURRY, ORB_FLURRY_TICKS);
                        case POISON_INHALE -> start(POISON_INHALE, POISON_INHALE_TICKS);
                        case SPIN_CHARGE -> start(SPIN_CHARGE, SPIN_CHARGE_TICKS);
                        case WIND_BALL -> start(WIND_BALL, WIND_BALL_TICKS);
                        default -> breather();
                    }
                } else {
                    breather();
                }
            }
            // Every other action, including the ends of the chains (land, spray, burst), the
            // stagger and the dance, ends in a rest.
            default -> breather();
        }
    }

    // ---- Orb flurry ----

    /** Where flurry orb {@code i} hangs before it fires, in an arc above him. */
    public Vec3 orbSpot(int i) {
        // Indices are centred on 2.5. Orb 0 gets spread −1.375 and height 3.3−0.625 = 2.675. Orb 2
        // gets spread −0.275 and height 3.175. The outer orbs sit lower and wider, forming the
        // arc.
        double spread = (i - (ORBS - 1) / 2.0) * 0.55;
        double height = 3.3 - Math.abs(i - (ORBS - 1) / 2.0) * 0.25;
        return bodyPoint(-spread * 1.6, height, -0.3);
    }

    private void orbFlurry(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // Orbs spawn at t 4, 6, …, 14. The hold is 18+3i−(4+2i) = 14+i ticks, so orb 0 launches at
        // t 18 and orb 5 at 33, both inside the 40-tick flurry.
        if (t >= 4 && t < 4 + ORBS * 2 && (t - 4) % 2 == 0) {
            int i = (t - 4) / 2;
            // Orb i launches at tick ORB_LAUNCH + 3 * i.
            int hold = ORB_LAUNCH + i * 3 - t;
            GuangmouSpellEntity.homingOrb(level, this, orbSpot(i), hold, target, 0.55F);
            m_5496_(SoundEvents.f_144243_, 1.4F, 0.6F + i * 0.1F);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_12049_, 1.4F, 0.8F);
        }
    }

    // ---- Spell line ----

    private void spellLine(ServerLevel level, @Nullable LivingEntity target, int t) {
        hover();
        if (target != null && t < 4) {
            faceFoe(target);
        }
        // Bolts fall at t 3, 7, …, 23, giving n 0 to 5. They land 2.2, 4.2, … 12.2 blocks along
        // spellDir, with the floor searched from 2 below the hover origin. A spot with no floor
        // skips its bolt, but the sound still plays.
        if (t >= 3 && t <= 23 && (t - 3) % 4 == 0) {
            int n = (t - 3) / 4;
            Vec3 at = spellFrom.m_82549_(spellDir.m_82490_(2.2 + n * 2.0));
            Vec3 ground = groundAt(new Vec3(at.f_82479_, spellFrom.f_82480_ - 2.0, at.f_82481_));
            if (ground != null) {
                GuangmouSpellEntity.bolt(level, this, ground, 0.7F);
            }
            m_5496_(SoundEvents.f_12049_, 0.8F, 1.4F + n * 0.05F);
        }
    }

    // ---- Poison spray ----

    /** Foes already poisoned by the current spray, so the effect lands only once each. */
    private final Set<UUID> sprayed = new HashSet<>();

    private void poisonSpray(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 6 && target != null) {
            faceFoe(target);
        }
        if (t == 0) {
            m_5496_(SoundEvents.f_11937_, 1.6F, 0.5F);
            m_5496_(SoundEvents.f_12098_, 2.0F, 0.5F);
        }
        // The last 6 ticks (t 16 and later) are a silent wind-down with no particles and no
        // damage.
        if (t >= POISON_SPRAY_TICKS - 6) {
            return;
        }
        // A cone of green straight from the mouth, settling towards the floor.
        Vec3 mouth = bodyPoint(0, 2.3, 0.5);
        for (int i = 0; i < 6; i++) {
            // Particles spread about ±0.8 radians sideways, tilt downward and reach 1 to 5 blocks.
            Vec3 dir = facing().m_82524_((float) ((f_19796_.m_188500_() - 0.5) * 1.6))
                    .m_82520_(0.0, -0.25 - f_19796_.m_188500_() * 0.2, 0.0).m_82541_();
            double reach = 1.0 + f_19796_.m_188500_() * 4.0;
            Vec3 p = mouth.m_82549_(dir.m_82490_(reach));
            level.m_8767_(f_19796_.m_188499_() ? POISON : POISON_DARK,
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.25, 0.25, 0.25, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123763_,
                mouth.f_82479_ + facing().f_82479_ * 1.5, mouth.f_82480_ - 0.4,
                mouth.f_82481_ + facing().f_82481_ * 1.5,
                4, 0.5, 0.3, 0.5, 0.05);

        // Damage pulses land only at t 0, 5, 10 and 15, which is four hits at most.
        if (t % 5 != 0) {
            return;
        }
        // Each pulse deals 0.3 of the boss's damage attribute.
        float damage = (float) m_21133_(Attributes.f_22281_) * 0.3F;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(5.5, 2.0, 5.5), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            // The box is a coarse pre-filter. This keeps foes whose near edge is within 5.2 blocks
            // horizontally.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > 5.2) {
                continue;
            }
            // Only foes within 50 degrees of his facing are caught.
            if (flat.m_82556_() > 0.5 && Math.toDegrees(Math.acos(Mth.m_14008_(
                    facing().m_82526_(flat.m_82541_()), -1.0, 1.0))) > 50.0) {
                continue;
            }
            // Short-circuiting means only foes actually hurt are recorded. sprayed.add then
            // returns false for repeat hits, so the 120-tick effect is applied once per spray.
            if (hurtFoe(victim, damage, flat, 0.05, 0.0) && sprayed.add(victim.m_20148_())) {
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 120, 1), this);
            }
        }
    }

    // ---- Spin → wind burst ----

    private void windBurst(ServerLevel level) {
        strikeAround(m_20182_(), 4.2, 0.5F, 1.8, 0.35);
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0,
                m_20189_(), 50, 2.0, 0.6, 2.0, 0.25);
        level.m_8767_(ParticleTypes.f_123766_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                6, 2.0, 0.4, 2.0, 0.0);
        // 24 particles 15 degrees apart, each launched outward along its own radius.
        for (int i = 0; i < 24; i++) {
            double angle = i * ((float) Math.PI * 2.0F) / 24.0;
            level.m_8767_(ParticleTypes.f_123796_,
                    m_20185_() + Math.cos(angle) * 1.0, m_20186_() + 0.3,
                    m_20189_() + Math.sin(angle) * 1.0,
                    0, Math.cos(angle), 0.05, Math.sin(angle), 0.6);
        }
        groundCrack(level, m_20182_(), 2.0);
        m_5496_(SoundEvents.f_12230_, 2.2F, 0.5F);
        m_5496_(SoundEvents.f_11886_, 1.0F, 2.0F);
    }

    // ---- Snake dance (serpent only) ----

    private void beginSnakeDance() {
        // Sets the cooldown before starting, so both the form-switch dance and a chosen dance lock
        // out the next one for 500 ticks.
        snakesCancelled = false;
        snakeCooldown = 500;
        start(SNAKE_DANCE, SNAKE_DANCE_TICKS);
    }

    private void snakeDance(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 8) {
            say("message.wukong.guangmou.snakes");
            m_5496_(SoundEvents.f_12053_, 1.4F, 0.6F);
        }
        // The ground stirs until the snakes erupt.
        if (t % 6 == 0 && t < SNAKES_ERUPT) {
            m_5496_(SoundEvents.f_11713_, 1.2F, 0.6F + f_19796_.m_188501_() * 0.3F);
            level.m_8767_(POISON_DARK, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    6, 1.6, 0.1, 1.6, 0.0);
        }
        // Warning marks appear at t 26. snakeSpots is recomputed at the eruption, so if the target
        // or his facing changes, the snakes can come up away from these marks.
        if (t == SNAKES_ERUPT - 10 && target != null) {
            for (Vec3 spot : snakeSpots(target)) {
                level.m_8767_(ParticleTypes.f_123765_, spot.f_82479_, spot.f_82480_ + 0.1, spot.f_82481_,
                        8, 0.3, 0.05, 0.3, 0.01);
            }
        }
        if (t == SNAKES_ERUPT && !snakesCancelled && target != null
                && GuangmouConfig.maxSnakes() > 0) {
            // Room caps the batch under maxSnakes. Example: a cap of 6 with 4 alive leaves room 2,
            // so only the first two spots erupt.
            int room = GuangmouConfig.maxSnakes() - countSnakes(level);
            for (Vec3 spot : snakeSpots(target)) {
                if (room-- <= 0) {
                    break;
                }
                Vec3 to = target.m_20182_().m_82546_(spot);
                // atan2 of the spot-to-target offset, converted to degrees and shifted by −90,
                // points each snake at the target.
                float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180 / Math.PI)) - 90.0F;
                GuangmouSnakeEntity.erupt(level, this, spot, yaw);
            }
        }
    }

    /** Where the snakes break the ground: the four corners of a square around the target. */
    private List<Vec3> snakeSpots(LivingEntity target) {
        List<Vec3> spots = new ArrayList<>();
        Vec3 forward = facing();
        // side is forward turned a quarter turn in the horizontal plane. The ±3.2 combinations
        // give four corners, each about 4.5 blocks diagonally from the target.
        Vec3 side = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        for (int i = 0; i < 4; i++) {
            Vec3 offset = forward.m_82490_(i < 2 ? 3.2 : -3.2)
                    .m_82549_(side.m_82490_(i % 2 == 0 ? 3.2 : -3.2));
            Vec3 at = target.m_20182_().m_82549_(offset);
            Vec3 ground = groundAt(at);
            // Corners with no floor in groundAt's window are dropped, so fewer than four spots can
            // come back.
            if (ground != null) {
                spots.add(ground);
            }
        }
        return spots;
    }

    private int countSnakes(ServerLevel level) {
        // Counts only living snakes he owns within 48 blocks. Ones farther away do not count
        // against the cap.
        return level.m_6443_(GuangmouSnakeEntity.class, m_20191_().m_82400_(48.0),
                snake -> snake.ownedBy(this) && snake.m_6084_()).size();
    }

    // ---- Teleporting ----

    /** Where his teleport puts him: behind the target, well away from it, or near it. */
    enum Spot { BEHIND, AWAY, NEAR }

    private void beginTeleport(@Nullable LivingEntity target, Spot spot, int then) {
        // Both the follow-up and the destination are stored before TELEPORT_OUT starts, and
        // finishAction reads them when each stage ends.
        afterTeleport = then;
        teleportTo = teleportSpot(target, spot);
        m_5496_(SoundEvents.f_11852_, 1.0F, 0.5F);
        m_5496_(SoundEvents.f_12052_, 1.4F, 0.8F);
        start(TELEPORT_OUT, TELEPORT_TICKS);
    }

    private Vec3 teleportSpot(@Nullable LivingEntity target, Spot spot) {
        // With no target he teleports onto his own position.
        if (target == null) {
            return m_20182_();
        }
        // Up to 16 tries. A spot needs a floor and room for his body. If none passes, he stays
        // where he is.
        for (int attempt = 0; attempt < 16; attempt++) {
            Vec3 at = switch (spot) {
                case BEHIND -> {
                    // 2.6 blocks behind the target's yaw. The jitter radius grows with each try,
                    // from 0 on the first to 2.5 on the last.
                    Vec3 look = Vec3.m_82498_(0.0F, target.m_146908_());
                    yield target.m_20182_().m_82546_(look.m_82490_(2.6))
                            .m_82549_(randomFlat().m_82490_(0.5 * attempt / 3.0));
                }
                case AWAY -> {
                    // Tries 0 to 3 keep the direction from the target to him, turned by up to ±1
                    // radian, and later tries use random directions. Distance is 8 to 11 blocks
                    // for tries 0 to 5, then 6 to 7.
                    Vec3 away = m_20182_().m_82546_(target.m_20182_());
                    away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
                    Vec3 dir = away.m_82556_() < 1.0e-4 || attempt >= 4
                            ? randomFlat() : away.m_82541_()
                            .m_82524_((float) ((f_19796_.m_188500_() - 0.5) * 2.0));
                    yield target.m_20182_().m_82549_(dir.m_82490_(
                            attempt < 6 ? 8.0 + f_19796_.m_188500_() * 3.0
                                    : 6.0 + f_19796_.m_188500_()));
                }
                // NEAR: a random flat direction 6 to 8 blocks from the target.
                default -> target.m_20182_()
                        .m_82549_(randomFlat().m_82490_(6.0 + f_19796_.m_188500_() * 2.0));
            };
            Vec3 ground = groundAt(at);
            // The spot is accepted only if the level's m_45756_ check passes for his bounding box
            // moved to the ground point.
            if (ground != null && m_9236_().m_45756_(this, m_6095_()
                    .m_20585_(ground.f_82479_, ground.f_82480_, ground.f_82481_))) {
                return ground;
            }
        }
        return m_20182_();
    }

    // ---- Spell damage ----

    /** Damage dealt by his spell entities, scaled from his attack damage. */
    public boolean spellHit(LivingEntity victim, float strength, Vec3 away, double push,
                            double lift) {
        // Scales the same damage attribute by strength and routes it through hurtFoe, as the spray
        // does.
        return hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * strength,
                away, push, lift);
    }

    @Nullable
    private Vec3 groundAt(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Scans from 3 blocks above the point down to 5 below. It returns the first block whose
        // own collision shape is empty while the block beneath is not, using the block's bottom y
        // and the original x and z. It returns null if the 9-block window has no such pair.
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos feet = base.m_6630_(dy);
            if (!m_9236_().m_8055_(feet.m_7495_()).m_60812_(m_9236_(), feet.m_7495_())
                    .m_83281_() && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    // ---- Staggers ----

    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Acts only when the effect was actually applied.
        boolean bound = super.m_147207_(effect, source);
        // Immobilizing him before the snakes erupt cancels them.
        if (bound && effect.m_19544_() == ModEffects.IMMOBILIZED.get()
                && getAction() == SNAKE_DANCE && stageTime < SNAKES_ERUPT) {
            snakesCancelled = true;
            tellNearby("message.wukong.guangmou.dance_broken", ChatFormatting.GOLD);
        }
        return bound;
    }

    public boolean snakesCancelled() {
        return snakesCancelled;
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // The threshold is 40 when calm and 50 as the serpent. Example: three 15-damage blows in
        // the calm form reach 45 and stagger him if his current action allows it. Otherwise poise
        // keeps building and is checked again on the next blow.
        poise += amount;
        if (poise >= (serpent() ? 50 : 40) && canStagger(getAction())) {
            poise = 0;
            m_5496_(SoundEvents.f_11866_, 2.0F, 0.6F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    private static boolean canStagger(int action) {
        return switch (action) {
            // Idle and the single-stage wind-ups can be interrupted. Teleports, the dance,
            // flurries, spell stages, sprays and bursts cannot.
            case 0, ORB_FRONT, POISON_INHALE, SPIN_CHARGE, WIND_BALL, TORNADO -> true;
            default -> false;
        };
    }

    // ---- Cleanup ----

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes every spell and snake he owns within 64 blocks of his block position.
        AABB area = new AABB(m_20183_()).m_82400_(64.0);
        for (GuangmouSpellEntity spell : level.m_6443_(GuangmouSpellEntity.class, area,
                spell -> spell.ownedBy(this))) {
            spell.m_146870_();
        }
        for (GuangmouSnakeEntity snake : level.m_6443_(GuangmouSnakeEntity.class, area,
                snake -> snake.ownedBy(this))) {
            snake.m_146870_();
        }
    }

    // ---- Sounds ----

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11861_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11866_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11864_;
    }

    @Override
    public float m_6100_() {
        // Pitch varies between 0.7 and 0.8.
        return 0.7F + f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    // ---- Serialization ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the snake cooldown is written here. Poise, lastMove and the other fields of this
        // class start from their defaults after loading.
        tag.m_128405_("SnakeCooldown", snakeCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        snakeCooldown = tag.m_128451_("SnakeCooldown");
    }
}
