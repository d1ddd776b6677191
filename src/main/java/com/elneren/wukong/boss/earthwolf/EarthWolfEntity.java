/*
 * Runs a boss mob as numbered, tick-timed actions layered on ChapterBossEntity. While idle,
 * checkPhases acts first (the opening run, then the rage shift) and chooseMove draws a weighted
 * move from a pool set by the gap to the target. whileActing plays the current action from its
 * tick counter t, and finishAction then starts a follow-up stage, rolls a combo link through
 * chainOr, or rests through breather. Shared fields carry combo depth, the last opener, moves
 * toward a long rest, poise, a leap target and the victim held in the jaws. reactToBlow turns
 * enough poise into a stagger or a knock-down.
 */
package com.elneren.wukong.boss.earthwolf;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The earth wolf chapter boss. Its moves are numbered actions run by
 * {@link ChapterBossEntity}'s action loop.
 */
public class EarthWolfEntity extends ChapterBossEntity {

    public static final float WIDTH = 2.6F;
    public static final float HEIGHT = 2.7F;

    // move indices
    public static final int SWIPE = 1;
    /**
     * Action 0 is not a move. startMove, reactToBlow and m_6094_ all read getAction() == 0 as
     * idle, so the indices start at 1 and must stay distinct.
     */
    public static final int BACKHAND = 2;
    public static final int RISE_RL = 3;
    public static final int FALLEN = 4;
    public static final int RISE_LR = 5;
    public static final int BLAST = 6;
    public static final int BITE_R = 7;
    public static final int BITE_L = 8;
    public static final int HB_TURN = 9;
    public static final int HB_CHARGE = 10;
    public static final int HB_TOSS = 11;
    public static final int LEAP_CLAW = 12;
    public static final int ROLL_RUN = 13;
    public static final int LEAP_ROLL = 14;
    public static final int ENRAGE = 15;
    public static final int POUNCE_CHARGE = 16;
    public static final int POUNCE = 17;
    public static final int GRAB_TOSS = 18;
    public static final int GRAB_MAUL = 19;
    public static final int POUNCE_MISS = 20;
    public static final int HEAD_ROAR = 21;
    public static final int STAGGER = 22;
    /**
     * One past STAGGER, the highest index.
     */
    public static final int ACTION_COUNT = 23;

    /** Moves that can be started directly. */
    public static final int[] MOVES = {
            SWIPE, BACKHAND, RISE_RL, RISE_LR, BITE_R, BITE_L, HB_TURN,
            LEAP_CLAW, ROLL_RUN, ENRAGE, POUNCE_CHARGE, HEAD_ROAR
    };

    // -- tick budgets -
    public static final int SWIPE_TICKS = 26;
    /**
     * Each budget is the length handed to start for its action. Every beat below must stay inside
     * it; for example, SWIPE_AT 13 falls within 26.
     */
    public static final int BACKHAND_TICKS = 26;
    public static final int RISE_RL_TICKS = 40;
    public static final int FALLEN_TICKS = 46;
    public static final int RISE_LR_TICKS = 34;
    public static final int BLAST_TICKS = 28;
    public static final int BITE_R_TICKS = 20;
    public static final int BITE_L_TICKS = 28;
    public static final int HB_TURN_TICKS = 22;
    public static final int HB_CHARGE_TICKS = 18;
    public static final int HB_TOSS_TICKS = 22;
    public static final int LEAP_CLAW_TICKS = 34;
    public static final int ROLL_RUN_TICKS = 24;
    public static final int LEAP_ROLL_TICKS = 44;
    public static final int ENRAGE_TICKS = 64;
    public static final int POUNCE_CHARGE_TICKS = 26;
    public static final int POUNCE_TICKS = 14;
    public static final int GRAB_TOSS_TICKS = 22;
    public static final int GRAB_MAUL_TICKS = 38;
    public static final int POUNCE_MISS_TICKS = 26;
    public static final int HEAD_ROAR_TICKS = 30;
    public static final int STAGGER_TICKS = 22;

    // -- beats --
    public static final int SWIPE_AT = 13;
    /**
     * Beats are values of t in whileActing where a hit or cue lands. Each must stay below its
     * move's budget; for example, RISE_FALL 32 needs RISE_RL_TICKS 40 to cover it.
     */
    public static final int BACKHAND_AT = 10;
    public static final int RISE_FIRST = 14;
    public static final int RISE_SECOND = 22;
    public static final int RISE_FALL = 32;
    /**
     * fallen fires one all-round hit at each of these ticks, seven apart, all before FALLEN_UP at
     * 36.
     */
    public static final int[] FLAILS = {4, 11, 18, 25, 32};
    public static final int FALLEN_UP = 36;
    public static final int BLAST_AT = 12;
    public static final int BITE_AT = 10;
    public static final int LEAP_CLAW_JUMP = 10;
    public static final int LEAP_CLAW_AT = 17;
    public static final int LEAP_ROLL_AT = 9;
    public static final int ROLL_END = 24;
    public static final int ROAR_AT = 28;
    public static final int TOSS_AT = 8;
    public static final int TOSS_LAND = 16;
    /**
     * maul bites at both ticks. Each comes after its eight-tick settle into the jaws and before
     * GRAB_MAUL_TICKS 38.
     */
    public static final int[] MAULS = {14, 24};
    public static final int HEAD_ROAR_AT = 10;

    /* ---- synced rage flag ---- */

    private static final EntityDataAccessor<Boolean> DATA_RAGE =
            SynchedEntityData.m_135353_(EarthWolfEntity.class, EntityDataSerializers.f_135035_);

    // -- particle kits --
    private static final int DUST = 0xE6D6B4;    // earth powder
    /**
     * Claw arcs use EMBER only while enraged, and the blast always uses it; roars and calm claws
     * use DUST.
     */
    private static final int EMBER = 0xFF7A1E;   // rage colour

    // -- per-fight state --
    private Vec3 leapTarget = Vec3.f_82478_;
    /**
     * chooseMove and breather reset this to 0. chainOr raises it per link and caps it at 2 calm or
     * 3 enraged; BITE_L and HB_TOSS link only in rage, also up to 3.
     */
    private int comboDepth;                 // follow-up links in the current chain
    /**
     * Set by startMove and by the rage shift. chooseMove removes this move from the pool so no
     * opener runs twice in a row; links started through begin leave it unchanged.
     */
    private int lastMove = -1;              // no opener twice running
    private int movesSinceBreather;         // three moves, then a long rest
    /**
     * Raised by each blow's amount in reactToBlow and lowered by 0.4 per tickCooldowns call, never
     * below 0. Reaching 50 calm or 60 enraged during an open action zeroes it and triggers a
     * stagger or knock-down.
     */
    private float poise;                    // damage taken, decays over time
    private boolean introPending;           // set on spawn, opens with the run
    /**
     * True only from knockDown until the following FALLEN ends; it decides whether FALLEN ends in
     * HEAD_ROAR.
     */
    private boolean knockedDown;            // fell out of the rage
    /**
     * Set by grab. Cleared by release, and by holding() once the victim is dead or removed.
     */
    @Nullable
    private LivingEntity held;              // the grabbed victim

    public EarthWolfEntity(EntityType<? extends EarthWolfEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.m_274367_(1.2F);   // step height
        this.f_21364_ = 130;    // experience reward
    }

    /**
     * f_22281_ set here is the attribute that blast, pounce, toss and maul scale their damage
     * from.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 270.0)
                .m_22268_(Attributes.f_22281_, 13.0)
                .m_22268_(Attributes.f_22284_, 7.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected double configuredHealth() {
        return EarthWolfConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return EarthWolfConfig.damage();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // DATA_RAGE must be defined here, starting false, before isEnraged or setEnraged can read
        // or write it.
        this.f_19804_.m_135372_(DATA_RAGE, false);
    }

    public boolean isEnraged() {
        // Walk and run speed, the haze and the claw colour all follow this one synced flag.
        return this.f_19804_.m_135370_(DATA_RAGE);
    }

    private void setEnraged(boolean rage) {
        this.f_19804_.m_135381_(DATA_RAGE, rage);
    }

    /* ---- movement tuning between moves ---- */

    @Override
    protected double keepDistance() {
        return 3.2;
    }

    @Override
    protected double walkSpeed() {
        // Rage raises walk from 1.0 to 1.25 and run from 1.45 to 1.7.
        return isEnraged() ? 1.25 : 1.0;
    }

    @Override
    protected double runSpeed() {
        return isEnraged() ? 1.7 : 1.45;
    }

    /* ---- spawn ---- */

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Makes the fight open with ROLL_RUN; checkPhases consumes the flag on its next call.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /* ========================================================================
     * State
     * ======================================================================== */

    @Override
    protected void tickCooldowns() {
        // At 0.4 per call, a poise of 50 takes 125 calls to drain fully.
        poise = Math.max(0.0F, poise - 0.4F);
        // faint haze around him while enraged
        if (isEnraged() && m_9236_() instanceof ServerLevel sl
                && this.f_19797_ % 4 == 0) {
            // The haze spawns only on the server, and only when f_19797_ is a multiple of 4.
            sl.m_8767_(ParticleTypes.f_175834_, m_20185_(), m_20186_() + 1.6,
                    m_20189_(), 1, 0.9, 0.6, 1.2, 0.01);
        }
    }

    private boolean pastTurningPoint() {
        // Bit 0b001 of phasesDone is also set by forceRage(true). chooseMove reads it to offer
        // ENRAGE again once he has dropped out of rage.
        return (phasesDone & 0b001) != 0;
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro takes priority and runs only once. Because it goes through startMove, it sets
        // lastMove and counts toward movesSinceBreather.
        if (introPending) {
            introPending = false;
            return startMove(ROLL_RUN);   // opens with the run-up
        }
        // the rage shift, once at the configured health threshold
        if (crossed((float) EarthWolfConfig.rageAt(), 1)) {
            // Setting lastMove to ENRAGE keeps chooseMove from drawing ENRAGE right after. begin
            // is used instead of startMove, so there is no idle check and the breather count is
            // untouched.
            lastMove = ENRAGE;
            comboDepth = 0;
            return begin(ENRAGE);
        }
        return false;
    }

    /* ========================================================================
     * Choosing — weighted by the gap to the target
     * ======================================================================== */

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double gap3d) {
        // Edge-to-edge gap: the centre distance minus half the summed widths. For example, 5.0
        // with widths 2.6 and 0.6 gives 5.0 - 1.6 = 3.4, which lands in the point-blank pool.
        double gap = gap3d - (m_20205_() + target.m_20205_()) * 0.5;
        boolean enraged = isEnraged();
        // turned is true only when he is calm yet past the turning point, for example after a
        // knock-down, which makes ENRAGE selectable again.
        boolean turned = !enraged && pastTurningPoint();
        // Zero weights are added freely and dropped below, so each band reads as a table.
        List<int[]> pool = new ArrayList<>();     // {move, weight}
        if (gap < 3.5) {
            // jaws and claws at point blank
            add(pool, SWIPE, 3);
            add(pool, BACKHAND, 2);
            add(pool, BITE_R, 2);
            add(pool, BITE_L, 1);
            add(pool, RISE_LR, 2);
            add(pool, RISE_RL, 1);
            add(pool, HEAD_ROAR, enraged ? 1 : 0);
            add(pool, POUNCE_CHARGE, enraged && gap > 1.5 ? 1 : 0);  // jaw-grab
            add(pool, ENRAGE, turned ? 1 : 0);
        } else if (gap < 9.0) {
            // the leap claw and the turn-dash close the gap
            add(pool, BITE_R, 3);
            add(pool, LEAP_CLAW, 3);
            add(pool, HB_TURN, 2);
            add(pool, BITE_L, 1);
            add(pool, POUNCE_CHARGE, enraged ? 3 : 0);
            add(pool, ENRAGE, turned ? 2 : 0);
            // Between 6 and 9 blocks, a 1-in-4 roll empties the pool; total is then 0 and
            // chooseMove returns false without starting anything.
            if (gap > 6.0 && this.f_19796_.m_188503_(4) == 0) pool.clear();
        } else {
            add(pool, ROLL_RUN, gap < 20.0 ? 3 : 0);
            add(pool, HB_TURN, gap < 14.0 ? 2 : 0);
            add(pool, LEAP_CLAW, gap < 11.0 ? 1 : 0);
            add(pool, POUNCE_CHARGE, enraged && gap < 12.0 ? 2 : 0);
            add(pool, ENRAGE, turned ? 2 : 0);
        }
        // Drops the previous opener and every zero weight before summing.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        int total = 0;
        for (int[] e : pool) total += e[1];
        if (total == 0) return false;
        // Weighted draw: a roll in [0, total) is reduced by each weight until it goes negative.
        // For example, calm at point blank with lastMove SWIPE leaves BACKHAND 2, BITE_R 2, BITE_L
        // 1, RISE_LR 2, RISE_RL 1, total 8; a roll of 3 drops to 1, then -1, and picks BITE_R.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) {
                comboDepth = 0;
                return startMove(e[0]);
            }
        }
        // Not reached when total > 0, since subtracting every weight from a roll below total
        // always ends below zero.
        return false;
    }

    private static void add(List<int[]> pool, int move, int weight) {
        pool.add(new int[]{move, weight});
    }

    /* ---- starting moves ---- */

    /** Starts a move when idle on the server. */
    public boolean startMove(int move) {
        // Refuses while any action runs or off the server. This is the only place lastMove and
        // movesSinceBreather are updated.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        this.lastMove = move;
        ++movesSinceBreather;
        return begin(move);
    }

    /**
     * Handles only the twelve moves listed in MOVES. Staged actions such as FALLEN, POUNCE or
     * GRAB_TOSS return false here and are reached only through start.
     */
    private boolean begin(int move) {
        LivingEntity target = m_5448_();
        switch (move) {
            case SWIPE -> start(SWIPE, SWIPE_TICKS);
            case BACKHAND -> start(BACKHAND, BACKHAND_TICKS);
            case RISE_RL -> start(RISE_RL, RISE_RL_TICKS);
            case RISE_LR -> start(RISE_LR, RISE_LR_TICKS);
            case BITE_R -> start(BITE_R, BITE_R_TICKS);
            case BITE_L -> start(BITE_L, BITE_L_TICKS);
            case HB_TURN -> start(HB_TURN, HB_TURN_TICKS);
            case LEAP_CLAW -> start(LEAP_CLAW, LEAP_CLAW_TICKS);
            case ROLL_RUN -> start(ROLL_RUN, ROLL_RUN_TICKS);
            case ENRAGE -> start(ENRAGE, ENRAGE_TICKS);
            case POUNCE_CHARGE -> start(POUNCE_CHARGE, POUNCE_CHARGE_TICKS);
            case HEAD_ROAR -> start(HEAD_ROAR, HEAD_ROAR_TICKS);
            default -> { return false; }
        }
        // Runs only after a case has started a move, turning him to the target once.
        faceFoe(target);
        return true;
    }

    /** Maybe links into one of the follow-ups, otherwise rests. The rage
     *  raises both the odds and the chain depth. */
    private void chainOr(int chance, int... follow) {
        LivingEntity target = m_5448_();
        // For example, SWIPE's 40% becomes 60% while enraged, and the depth cap rises from 2 to 3.
        int c = isEnraged() ? chance + 20 : chance;
        if (comboDepth < (isEnraged() ? 3 : 2) && target != null
                && target.m_6084_() && follow.length > 0
                && this.f_19796_.m_188503_(100) < c) {
            ++comboDepth;
            m_20242_(false);
            // Picks one follow-up uniformly. If begin refuses it, control falls through to
            // breather, so a rest still follows.
            if (begin(follow[this.f_19796_.m_188503_(follow.length)])) return;
        }
        breather();
    }

    public void holdMoves(int ticks) {
        // Only lengthens moveCooldown; a longer existing value is kept.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    public void forceRage(boolean rage) {
        // Sets the turning-point bit when enraging, but leaves it set when rage is cleared.
        if (rage) this.phasesDone |= 0b001;
        setEnraged(rage);
    }

    private void breather() {
        comboDepth = 0;
        // Halves the rest in rage: the long 32 becomes 16, and the short 12 to 21 becomes 6 to 10
        // by integer division.
        int base = isEnraged() ? 2 : 1;      // the rage presses him faster
        // Once three moves have started through startMove, the next breather is the long one and
        // the count restarts.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(32 / base);                 // a long pause
        } else {
            rest((12 + this.f_19796_.m_188503_(10)) / base);
        }
    }

    /* ========================================================================
     * Movement helpers
     * ======================================================================== */

    private float yawTo(Vec3 point) {
        return (float) (Mth.m_14136_(point.f_82481_ - m_20189_(),
                point.f_82479_ - m_20185_()) * (180.0 / Math.PI)) - 90.0F;
    }

    private void arcTo(Vec3 dest, double apex, int ticks) {
        // openTowards gets both points raised by one block, and its result is lowered again, so
        // the arc's end stays at foot level.
        beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                dest.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), apex, ticks);
    }

    /** A hop mixing a sideways and a backward part. */
    private void hop(double side, double back, double distance, int ticks) {
        // The hop direction mixes right scaled by side with backward scaled by back; for example,
        // side -0.3 and back 1.0 give mostly backward with a slight lean to the left.
        Vec3 fwd = facing();
        Vec3 right = Vec3.m_82498_(0.0F, m_146908_() + 90.0F);
        Vec3 dest = right.m_82490_(side).m_82549_(fwd.m_82490_(-back));
        // A near-zero mix cannot be normalised, so it falls back to a fixed direction taken from
        // facing.
        dest = dest.m_82556_() < 1.0E-4 ? fwd.m_82548_() : dest.m_82541_();
        // Every hop uses apex 0.9. Callers then follow it with followArc at indices 0 to ticks -
        // 1.
        arcTo(m_20182_().m_82549_(dest.m_82490_(distance)), 0.9, ticks);
    }

    /* ========================================================================
     * The movesets
     * ======================================================================== */

    @Override
    protected void whileActing(ServerLevel level, int action,
                               @Nullable LivingEntity target, int t) {
        // t counts ticks within the current action. Single-tick events test with == so they fire
        // once.
        switch (action) {
            case SWIPE -> {
                if (t < BACKHAND_AT) faceFoe(target);
                if (t == 2) growl(0.8F);
                // Ticks 11 to 14 each step 0.18, carrying him into the paw at SWIPE_AT 13; every
                // other tick holds still.
                if (t >= 11 && t <= 14) stepForward(0.18);  // chasing the paw
                else still();
                if (t == SWIPE_AT) claw(level, 4.4, 80, 1.0F, false);
            }
            case BACKHAND -> {
                // a backhand claw, then a hop back
                if (t < 7) faceFoe(target);
                if (t == BACKHAND_AT) {
                    claw(level, 4.2, 85, 0.9F, true);
                    // The eight-tick hop starts on the hit tick, and ticks 11 to 18 follow it at
                    // indices 0 to 7.
                    hop(-0.3, 1.0, 2.4, 8);
                }
                if (t > BACKHAND_AT && t <= BACKHAND_AT + 8) {
                    followArc(t - BACKHAND_AT - 1);
                } else still();
            }
            case RISE_RL, RISE_LR -> rising(level, action, target, t);
            case FALLEN -> fallen(level, t);
            case BLAST -> blast(level, target, t);
            case BITE_R, BITE_L -> bite(level, action, target, t);
            case HB_TURN -> {
                // HB_TURN only winds up. The dash starts in finishAction once aimDash has set the
                // direction.
                still();
                faceFoe(target);                // wheel for the dash
                if (t == 4) growl(0.7F);
                if (t % 4 == 0 && t > 8) level.m_8767_(ParticleTypes.f_123796_,
                        m_20185_(), m_20186_() + 0.2, m_20189_(), 3,
                        0.8, 0.1, 0.8, 0.02);
            }
            case HB_CHARGE -> charge(level, t);
            case HB_TOSS -> {
                // the dash finish: a hit that lifts
                if (t < 4) stepForward(0.25 - t * 0.06); else still();
                if (t == 3) {
                    strike(3.6, 70, 0.6F, 0.8, 0.75);
                    m_5496_(SoundEvents.f_12357_, 2.0F, 0.7F);
                    dustBurst(level, bodyPoint(0, 0, 2.4), 1.4);
                }
            }
            case LEAP_CLAW -> leapClaw(level, target, t);
            case ROLL_RUN -> run(level, target, t);
            case LEAP_ROLL -> leapRoll(level, target, t);
            case ENRAGE -> enrage(level, target, t);
            case POUNCE_CHARGE -> {
                still();
                // Tracking stops at tick 20 of the 26-tick wind-up.
                if (t < 20) faceFoe(target);
                if (t == 2) {
                    m_5496_(SoundEvents.f_12619_, 3.0F, 0.4F);
                    m_5496_(SoundEvents.f_11874_, 1.2F, 0.5F);
                }
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(),
                            m_20186_() + 1.0, m_20189_(), 4, 1.0, 0.7, 1.3, 0.02);
                    level.m_8767_(ParticleTypes.f_123762_, m_20185_(),
                            m_20186_() + 1.4, m_20189_(), 2, 1.0, 0.5, 1.2, 0.02);
                }
            }
            case POUNCE -> pounce(level, target, t);
            case GRAB_TOSS -> toss(level, t);
            case GRAB_MAUL -> maul(level, t);
            case POUNCE_MISS -> {
                still();                        // recovering from the missed pounce
                if (t == 4) growl(0.9F);
                // Turns back toward the target only after tick 14.
                if (t > 14) faceFoe(target);
            }
            case HEAD_ROAR -> {
                still();
                if (t < HEAD_ROAR_AT) faceFoe(target);
                if (t == HEAD_ROAR_AT) {
                    // the first roar hits and enrages him
                    roar(level, 5.0, 0.4F, 1.2);
                    // HEAD_ROAR re-enrages him without touching phasesDone, unlike forceRage.
                    if (!isEnraged()) setEnraged(true);
                }
                // Zero damage means roar skips strikeAround, so this cry is only a cue.
                if (t == HEAD_ROAR_AT + 6) roar(level, 6.0, 0F, 0);   // the second cry
            }
            case STAGGER -> {
                // Backs off 0.08 per tick for the first five ticks.
                if (t < 5) stepForward(-0.08); else still();
            }
            default -> still();
        }
    }

    private void growl(float pitch) {
        // Pitch scales both sounds; growl(1.0F) plays them at 0.5 and 0.8.
        m_5496_(SoundEvents.f_12619_, 2.5F, 0.5F * pitch);
        m_5496_(SoundEvents.f_12356_, 1.5F, 0.8F * pitch);
    }

    @Override
    protected void finishAction(ServerLevel level, int action,
                                @Nullable LivingEntity target) {
        // Every case ends by starting another action, linking through chainOr or begin, or resting
        // through breather.
        switch (action) {
            case SWIPE -> chainOr(40, BACKHAND, BITE_R, RISE_LR);
            case BACKHAND -> {
                m_20242_(false);
                chainOr(30, LEAP_CLAW, BITE_L);
            }
            case RISE_RL -> {
                // RISE_RL always ends on the ground. Clearing knockedDown first means this fall
                // never leads to the roaring rise.
                knockedDown = false;
                start(FALLEN, FALLEN_TICKS);
            }
            case RISE_LR -> {
                // 45% of RISE_LR endings go into BLAST; the rest roll a 20% link, or 40% while
                // enraged.
                if (this.f_19796_.m_188503_(100) < 45) start(BLAST, BLAST_TICKS);
                else chainOr(20, SWIPE, BITE_R);
            }
            // BITE_R never ends a chain: it always runs into BITE_L.
            case BITE_R -> start(BITE_L, BITE_L_TICKS);
            case BITE_L -> {
                m_20242_(false);
                // Only in rage does BITE_L link on, up to depth 3, picking SWIPE or RISE_RL
                // evenly.
                if (isEnraged() && comboDepth < 3) {
                    ++comboDepth;
                    begin(this.f_19796_.m_188499_() ? SWIPE : RISE_RL);
                } else breather();
            }
            case LEAP_CLAW -> {
                m_20242_(false);
                breather();
            }
            case FALLEN -> {
                // After a knock-down below half health he rises into HEAD_ROAR, whose first roar
                // re-enrages him. For example, 120 of 270 qualifies and 140 does not.
                if (knockedDown && m_21223_() < m_21233_() * 0.5F) {
                    knockedDown = false;            // knocked down below half health: he gets up roaring
                    start(HEAD_ROAR, HEAD_ROAR_TICKS);
                } else {
                    knockedDown = false;
                    breather();
                }
            }
            case BLAST -> breather();
            case HB_TURN -> {
                // aimDash runs before HB_CHARGE starts; charge falls back to facing if
                // dashDirection is near zero.
                aimDash(target);
                start(HB_CHARGE, HB_CHARGE_TICKS);
                m_5496_(SoundEvents.f_12363_, 1.5F, 1.2F);
            }
            case HB_CHARGE -> start(HB_TOSS, HB_TOSS_TICKS);
            case HB_TOSS -> {
                if (isEnraged() && comboDepth < 3
                        && this.f_19796_.m_188503_(100) < 50) {
                    ++comboDepth;
                    begin(POUNCE_CHARGE);
                } else breather();
            }
            case ROLL_RUN -> {
                // the run ends in a leap toward the target, at most 8 blocks
                leapTarget = landingNear(target, 1.4);
                Vec3 d = leapTarget.m_82546_(m_20182_());
                if (d.m_165924_() > 8.0) {
                    leapTarget = m_20182_().m_82549_(d.m_82542_(1, 0, 1).m_82541_().m_82490_(8));
                }
                faceFoe(target);
                // The 10-tick arc matches leapRoll following it at t 0 to 9, with the claw at
                // LEAP_ROLL_AT 9.
                start(LEAP_ROLL, LEAP_ROLL_TICKS);
                arcTo(leapTarget, 2.6, LEAP_ROLL_AT + 1);
                m_5496_(SoundEvents.f_12363_, 2.0F, 1.3F);
            }
            case LEAP_ROLL -> {
                m_20242_(false);
                breather();
            }
            case POUNCE_CHARGE -> {
                leapTarget = landingNear(target, 2.2);
                Vec3 d = leapTarget.m_82546_(m_20182_());
                if (d.m_165924_() > 10.0) {     // at most 10 blocks
                    leapTarget = m_20182_().m_82549_(d.m_82542_(1, 0, 1).m_82541_().m_82490_(10));
                }
                start(POUNCE, POUNCE_TICKS);
                // A 13-tick arc inside POUNCE's 14-tick budget. If no grab happens, land() puts
                // him on the arc's last index.
                arcTo(leapTarget, 2.0, POUNCE_TICKS - 1);
                m_5496_(SoundEvents.f_12363_, 2.5F, 1.1F);
            }
            case POUNCE -> {
                // Reaching the end of POUNCE means nothing was grabbed, because grab starts
                // GRAB_TOSS in its place.
                land(level);
                start(POUNCE_MISS, POUNCE_MISS_TICKS);   // the pounce ended without a grab
            }
            case GRAB_TOSS -> start(GRAB_MAUL, GRAB_MAUL_TICKS);
            case GRAB_MAUL -> {
                release(true);                  // throws the victim clear
                breather();
            }
            default -> breather();
        }
    }

    private void land(ServerLevel level) {
        // Puts him on the final arc index before zeroing his motion, so the landing is at the
        // planned spot.
        followArc(arcTicks() - 1);
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_12037_, 2.0F, 0.7F);
        dustBurst(level, m_20182_(), 1.4);
    }

    /* ---- the rear-up: one claw, then the other; RISE_RL ends in a
            stomp, RISE_LR in a step ---- */

    private void rising(ServerLevel level, int action,
                        @Nullable LivingEntity target, int t) {
        // Tracks until tick 11, holds through the first claw on 12 to 15, then tracks again on 16
        // to 19 before the second.
        if (t < 12 || (t > RISE_FIRST + 1 && t < 20))
            faceFoe(target);
        if (t == 4) m_5496_(SoundEvents.f_12285_, 2.5F, 0.6F);
        // A single 0.2 step on the tick before each claw, 13 and 21.
        if (t == RISE_FIRST - 1 || t == RISE_SECOND - 1) stepForward(0.2);
        else still();
        // RISE_RL claws right then left; RISE_LR does the reverse.
        boolean rightFirst = action == RISE_RL;
        if (t == RISE_FIRST) claw(level, 4.4, 75, 1.0F, rightFirst);
        if (t == RISE_SECOND) claw(level, 4.4, 75, 1.0F, !rightFirst);
        // Only the RL version stomps at 32; finishAction then drops it into FALLEN.
        if (action == RISE_RL && t == RISE_FALL) {
            m_5496_(SoundEvents.f_12037_, 2.5F, 0.6F);
            dustBurst(level, m_20182_(), 2.0);
        }
        if (action == RISE_LR && t == 30) {
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
            dustBurst(level, bodyPoint(0, 0, 1.6), 1.2);
        }
    }

    /* ---- down on the ground: flailing hits around him, then he gets up ---- */

    private void fallen(ServerLevel level, int t) {
        still();
        // Each flail tick hits everything within 3.0 of a point half a block up, at half strength.
        for (int f : FLAILS) {
            if (t == f) {
                // struck is emptied first, so entries from the previous flail do not carry into
                // this one.
                struck.clear();
                strikeAround(m_20182_().m_82520_(0, 0.5, 0), 3.0, 0.5F, 0.8, 0.2);
                m_5496_(SoundEvents.f_12357_, 1.5F, 1.0F);
                level.m_8767_(ParticleTypes.f_123766_, m_20185_(), m_20186_() + 1.0,
                        m_20189_(), 2, 1.2, 0.3, 1.2, 0);
                dustBurst(level, m_20182_(), 1.2);
            }
        }
        // The getting-up cue at 36 leaves 10 of the 46 FALLEN ticks before finishAction.
        if (t == FALLEN_UP) {
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
        }
    }

    /* ---- the blast: a burning burst all around him ---- */

    private void blast(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < BLAST_AT) {
            faceFoe(target);
            if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123744_, m_20185_(),
                    m_20186_() + 1.2, m_20189_(), 3, 0.8, 0.6, 0.8, 0.01);
        }
        if (t == 2) m_5496_(SoundEvents.f_11705_, 1.5F, 0.5F);
        if (t == BLAST_AT) {
            // 0.8 of the attack attribute, before the rage factor that hurtFoe applies.
            float amount = (float) m_21133_(Attributes.f_22281_) * 0.8F;
            Vec3 mouth = m_20182_().m_82520_(0, 0.6, 0);
            // The box reaches 4.5 out. The check below keeps only foes within 5 blocks
            // horizontally, since the distance uses each foe's own height.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(4.5, 2.0, 4.5),
                    e -> isFoe(e))) {
                if (e.m_20275_(mouth.f_82479_, e.m_20186_(), mouth.f_82481_) <= 25.0
                        && hurtFoe(e, amount, e.m_20182_().m_82546_(mouth), 1.3, 0.3)) {
                    // Only foes that hurtFoe reports as hit get m_20254_(3).
                    e.m_20254_(3);
                }
            }
            DivineLightEntity.burst(level, mouth, new Vec3(0, 1, 0), 5.0, EMBER, 0.5F, 9);
            DivineLightEntity.dome(level, m_20182_(), 3.5, EMBER, 8);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.8,
                    m_20189_(), 60, 1.6, 0.6, 1.6, 0.2);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.8,
                    m_20189_(), 20, 1.6, 0.6, 1.6, 0.05);
            m_5496_(SoundEvents.f_11913_, 1.6F, 0.7F);
            m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
            groundCrack(level, m_20182_(), 2.5);
        }
    }

    /* ---- the bites: a lunging snap; BITE_L hops back after it ---- */

    private void bite(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Tracks until tick 7, then commits to the lunge.
        if (t < BITE_AT - 2) faceFoe(target);
        if (t == 2) m_5496_(SoundEvents.f_12619_, 2.0F, 0.6F);
        // Lunge steps of 0.5 on ticks 7 to 11 around the snap at 10. BITE_L then hops back on 14
        // and follows that arc on 15 to 22 at indices 0 to 7.
        if (t >= BITE_AT - 3 && t <= BITE_AT + 1) stepForward(0.5);
        else if (action == BITE_L && t == BITE_AT + 4) hop(0, 1.0, 2.4, 8);
        else if (action == BITE_L && t > BITE_AT + 4 && t <= BITE_AT + 12) {
            followArc(t - BITE_AT - 5);
        } else still();
        if (t == BITE_AT) {
            // strike returns a count; the extra sound plays only when it is above zero.
            if (strike(4.4, 45, 1.0F, 0.5, 0.1) > 0) {
                m_5496_(SoundEvents.f_12316_, 1.5F, 0.6F);
            }
            // the snap is heard even on a miss
            m_5496_(SoundEvents.f_12357_, 2.0F, 1.0F);
            Vec3 maw = bodyPoint(0, 1.0, 3.4);
            level.m_8767_(ParticleTypes.f_123766_, maw.f_82479_, maw.f_82480_,
                    maw.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /* ---- the dash along the aimed direction ---- */

    private void charge(ServerLevel level, int t) {
        // A near-zero dashDirection falls back to facing, so the dash always has a heading.
        Vec3 dir = dashDirection.m_82556_() < 1.0E-4 ? facing() : dashDirection;
        faceTowards(m_20182_().m_82549_(dir));
        // Speed is 0.4, 0.5 and 0.6 on ticks 0 to 2, peaks at 0.7 on tick 3, then drops 0.035 per
        // tick to the 0.25 floor from tick 16.
        double speed = t < 3 ? 0.4 + t * 0.1 : Math.max(0.25, 0.7 - (t - 3) * 0.035);
        // f_19862_ zeroes the speed only after tick 3; the first ticks ignore it.
        if (this.f_19862_ && t > 3) speed = 0.0;
        // stop once the target is well behind him
        LivingEntity target = m_5448_();
        if (target != null && t > 4
                && new Vec3(target.m_20185_() - m_20185_(), 0,
                target.m_20189_() - m_20189_()).m_82526_(dir) < -1.5) {
            // The same actionTicks = 1 that run uses to end early. It applies only after tick 4,
            // once the target sits more than 1.5 back along dir.
            this.actionTicks = 1;
        }
        // before is taken prior to moving, so the strike line runs from the old spot to speed +
        // 1.6 ahead of it.
        Vec3 before = m_20182_();
        m_20334_(dir.f_82479_ * speed, m_20184_().f_82480_, dir.f_82481_ * speed);
        this.f_19812_ = true;
        // hits everything along his path
        strikeLine(before.m_82520_(0, 0.9, 0),
                before.m_82549_(dir.m_82490_(speed + 1.6)).m_82520_(0, 0.9, 0),
                2.4, 1.3F, 1.5);
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2,
                    m_20189_(), 3, 0.8, 0.1, 0.8, 0.04);
            groundCrack(level, m_20182_(), 0.8);
        }
        if (t == 2) m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
    }

    /* ---- side hop, leap with a claw, then hop away ---- */

    private void leapClaw(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Side hop at tick 2 (6 ticks, followed on 3 to 8), jump at 10 (8 ticks, followed on 11 to
        // 18, claw at 17), hop away at 22 (8 ticks, followed on 23 to 30). All other ticks stand
        // still.
        if (t < 10) faceFoe(target);
        if (t == 2) {
            hop(1.0, 0.6, 1.6, 6);
            growl(1.0F);
        }
        if (t > 2 && t <= 8) {
            followArc(t - 3);
        } else if (t == LEAP_CLAW_JUMP) {
            Vec3 dest = landingNear(target, 1.6);
            Vec3 d = dest.m_82546_(m_20182_());
            // Caps the jump at 7 blocks horizontally along the same heading.
            if (d.m_165924_() > 7.0) dest = m_20182_().m_82549_(d.m_82542_(1, 0, 1).m_82541_().m_82490_(7));
            arcTo(dest, 1.8, 8);
            m_5496_(SoundEvents.f_12363_, 1.2F, 1.5F);
        } else if (t > LEAP_CLAW_JUMP && t <= LEAP_CLAW_AT + 1) {
            followArc(t - LEAP_CLAW_JUMP - 1);
            if (t == LEAP_CLAW_AT + 1) dustBurst(level, m_20182_(), 1.0);
        } else if (t == 22) {
            // hop away after landing
            hop(-1.0, 0.8, 2.4, 8);
        } else if (t > 22 && t <= 30) {
            // t - 23 maps ticks 23 to 30 onto arc indices 0 to 7.
            followArc(t - LEAP_CLAW_JUMP - 13);
        } else {
            m_20242_(false);
            still();
        }
        if (t == LEAP_CLAW_AT) claw(level, 4.2, 70, 1.0F, true);
    }

    /* ---- the run-up toward the target ---- */

    private void run(ServerLevel level, @Nullable LivingEntity target, int t) {
        // With no target, the run ends at once.
        if (target == null) { this.actionTicks = 1; return; }
        faceFoe(target);
        // The same edge gap as chooseMove. Under 6.5 the run stops, and finishAction turns it into
        // the leap.
        double gap = m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
        // a close target ends the run
        if (gap < 6.5) { this.actionTicks = 1; still(); return; }
        Vec3 dir = new Vec3(target.m_20185_() - m_20185_(), 0,
                target.m_20189_() - m_20189_()).m_82541_();
        // Speed is 0.25 at tick 0 and rises 0.05 a tick to the 0.55 cap from tick 6.
        double speed = Math.min(0.55, 0.25 + t * 0.05);   // speeds up over time
        m_20334_(dir.f_82479_ * speed, m_20184_().f_82480_, dir.f_82481_ * speed);
        this.f_19812_ = true;
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_12361_, 1.5F, 0.8F);   // footstep
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1,
                    m_20189_(), 2, 0.6, 0.05, 0.6, 0.02);
        }
    }

    /* ---- leap, land, then roll forward ---- */

    private void leapRoll(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 9 follow the arc set in finishAction; ticks 10 to 23 roll forward.
        if (t < LEAP_ROLL_AT + 1) {
            followArc(t);
        } else if (t < ROLL_END) {
            m_20242_(false);
            // The roll step is 0.35 at tick 10 and falls to 0.025 at tick 23.
            stepForward(Math.max(0, 0.35 - (t - 10) * 0.025));  // the roll bleeds speed
        } else still();
        if (t == LEAP_ROLL_AT) claw(level, 4.0, 80, 1.2F, false);
        if (t == 10) {
            m_5496_(SoundEvents.f_12037_, 2.5F, 0.6F);
            dustBurst(level, m_20182_(), 2.0);
        }
        // A second, all-round hit partway through the roll, at tick 14.
        if (t == 14) strikeAround(m_20182_(), 2.4, 0.6F, 0.8, 0.2);
        if (t > 10 && t < ROLL_END && t % 3 == 0) {
            dustBurst(level, m_20182_(), 1.0);
        }
    }

    /* ---- the rage shift: leap back, roar, then roar again in pulses ---- */

    private void enrage(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Only on tick 0. The leap needs a target; without one he stays put and still roars.
        if (t == 0 && target != null) {
            // spring back away from the target, facing away while airborne
            Vec3 away = new Vec3(m_20185_() - target.m_20185_(), 0,
                    m_20189_() - target.m_20189_());
            // Falls back to a direction taken from facing when he stands on the target's spot.
            away = away.m_82556_() < 1.0E-4 ? facing().m_82548_() : away.m_82541_();
            // Four blocks back over 12 ticks, followed on t 0 to 11.
            arcTo(m_20182_().m_82549_(away.m_82490_(4.0)), 0.6, 12);
            m_5496_(SoundEvents.f_12619_, 3.0F, 0.4F);
        }
        if (t < 12) {
            followArc(t);
            if (target != null && t < 8) {
                // Faces his own position plus his offset from the target, for the first 8 ticks.
                faceTowards(m_20182_().m_82549_(m_20182_().m_82546_(target.m_20182_())));
            }
        } else {
            m_20242_(false);
            still();
            if (t < 26) faceFoe(target);
        }
        if (t == 22) m_5496_(SoundEvents.f_12356_, 3.0F, 0.6F);
        // Rage begins at ROAR_AT, the same tick as the first pulse below.
        if (t == ROAR_AT) {
            setEnraged(true);
            tellNearby("message.wukong.earth_wolf.rage", ChatFormatting.RED);
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.7F);
            m_5496_(SoundEvents.f_12620_, 3.0F, 0.5F);
        }
        // repeated roars, each a little wider
        if (t >= 28 && t <= 46 && (t - 28) % 6 == 0) {
            struck.clear();
            roar(level, 5.5 + (t - 28) * 0.15, 0.35F, 1.0);
        }
    }

    /* ---- a roar: light bursts, dust, and a hit if damage is given ---- */

    private void roar(ServerLevel level, double radius, float damage, double knockback) {
        // Bursts, dust and crack all scale with radius; strikeAround runs only for positive
        // damage.
        Vec3 throat = bodyPoint(0, 2.2, 2.6);
        DivineLightEntity.burst(level, throat, facing(), radius * 0.45, DUST, 0.25F, 8);
        DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                radius, DUST, 0.3F, 9);
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3,
                m_20189_(), 40, radius * 0.5, 0.2, radius * 0.5, 0.15);
        groundCrack(level, m_20182_(), radius * 0.4);
        if (damage > 0) strikeAround(m_20182_(), radius, damage, knockback, 0.2);
        m_5496_(SoundEvents.f_12363_, 2.0F, 0.8F);
    }

    /* ---- the pounce: the jaws grab the first foe they reach ---- */

    private void pounce(ServerLevel level, @Nullable LivingEntity target, int t) {
        followArc(t);
        if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123744_, m_20185_(),
                m_20186_() + 1.0, m_20189_(), 3, 0.8, 0.5, 0.8, 0.02);
        // Grabbing is allowed from tick 5 and only while nothing is held; foes that
        // FormLogic.grabImmune accepts are skipped.
        if (t >= 5 && held == null) {
            Vec3 maw = bodyPoint(0, 1.0, 3.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(maw, maw).m_82377_(1.6, 1.4, 1.6),
                    e -> isFoe(e) && !FormLogic.grabImmune(e))) {
                // Half the attack attribute with no knockback. The first foe hurtFoe accepts is
                // grabbed and the scan stops.
                if (hurtFoe(e, (float) m_21133_(Attributes.f_22281_) * 0.5F, facing(), 0, 0)) {
                    grab(level, e);
                    return;
                }
            }
        }
    }

    /* ========================================================================
     * The bite grip
     * ======================================================================== */

    private void grab(ServerLevel level, LivingEntity e) {
        held = e;
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        dustBurst(level, m_20182_(), 1.2);
        // start(GRAB_TOSS) replaces POUNCE as the running action.
        start(GRAB_TOSS, GRAB_TOSS_TICKS);
        m_5496_(SoundEvents.f_12357_, 2.5F, 0.6F);
        tellNearby("message.wukong.earth_wolf.grab", ChatFormatting.RED);
        // Snaps the victim to the jaws at once.
        hold(e, jaws(e));
    }

    private Vec3 jaws(LivingEntity e) {
        // Held lower for taller victims: a 1.8-tall victim sits 1.0 - 0.54 = 0.46 up and 3.2
        // forward.
        return bodyPoint(0, 1.0 - e.m_20206_() * 0.3, 3.2);
    }

    private Vec3 tossPoint(LivingEntity e, float prog) {
        Vec3 up = jaws(e);
        Vec3 aloft = bodyPoint(0, 2.4F, 0.8);
        // The bump 12.8 * p * (1 - p) is 0 at both ends and peaks at 3.2 when p is 0.5.
        return up.m_165921_(aloft, prog).m_82520_(0, 12.8 * prog * (1 - prog), 0);
    }

    private void hold(LivingEntity e, Vec3 at) {
        // Called every tick of the grip; zeroing motion and f_19789_ each time keeps them from
        // building up between ticks.
        e.m_20256_(Vec3.f_82478_);
        e.f_19789_ = 0.0F;          // no fall damage from being carried
        if (e instanceof ServerPlayer sp) sp.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        else e.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    private boolean holding() {
        // Clears held as a side effect, so later code sees null once the victim is gone.
        if (held == null || !held.m_6084_() || held.m_213877_()) { held = null; return false; }
        return true;
    }

    /* ---- the toss: hold, lift overhead, then the hit ---- */

    private void toss(ServerLevel level, int t) {
        still();
        // Losing the victim mid-toss turns the action into POUNCE_MISS.
        if (!holding()) { start(POUNCE_MISS, POUNCE_MISS_TICKS); return; }
        if (t < TOSS_AT) {
            hold(held, jaws(held));
            if (t == 3) m_5496_(SoundEvents.f_12619_, 2.5F, 0.5F);
        } else if (t < TOSS_LAND) {
            // Progress runs 0, 0.125 and on up to 0.875 over ticks 8 to 15; tick 12 is at 0.5, the
            // top of the lift.
            hold(held, tossPoint(held, (t - TOSS_AT) / (float) (TOSS_LAND - TOSS_AT)));
            if (t == TOSS_AT) m_5496_(SoundEvents.f_12357_, 2.0F, 0.8F);
        } else {
            hold(held, tossPoint(held, 1.0F));
            if (t == TOSS_LAND) {
                held.f_19802_ = 0;  // skip the hurt cooldown
                hurtFoe(held, (float) m_21133_(Attributes.f_22281_) * 1.0F, Vec3.f_82478_, 0, 0);
                // Re-pinned after the hit, so the victim stays at the aloft point.
                hold(held, tossPoint(held, 1.0F));
                m_5496_(SoundEvents.f_12313_, 2.0F, 0.6F);
                Vec3 at = tossPoint(held, 1.0F);
                level.m_8767_(ParticleTypes.f_123797_, at.f_82479_,
                        at.f_82480_ + 0.5, at.f_82481_, 20, 0.4, 0.4, 0.4, 0.3);
            }
        }
    }

    private void maul(ServerLevel level, int t) {
        still();
        // Without a victim the maul just runs out its ticks; release in finishAction tolerates
        // null.
        if (!holding()) return;
        if (t < 8) {
            // Ticks 0 to 7 blend from the aloft point back to the jaws.
            hold(held, tossPoint(held, 1.0F).m_165921_(jaws(held), t / 8.0));  // settle into the maw
        } else {
            hold(held, jaws(held));
        }
        for (int m : MAULS) {
            if (t == m) {
                // As in the toss, f_19802_ is cleared before each bite; each bite deals 0.75 of
                // the attack attribute.
                held.f_19802_ = 0;
                hurtFoe(held, (float) m_21133_(Attributes.f_22281_) * 0.75F,
                        Vec3.f_82478_, 0, 0);
                hold(held, jaws(held));
                m_5496_(SoundEvents.f_12357_, 2.5F, 0.9F);
                m_5496_(SoundEvents.f_12619_, 2.0F, 0.6F);
                Vec3 at = jaws(held);
                level.m_8767_(ParticleTypes.f_123797_, at.f_82479_,
                        at.f_82480_ + 0.6, at.f_82481_, 14, 0.4, 0.3, 0.4, 0.3);
            }
        }
    }

    /** Lets go of the held victim in front of him; a hard release throws
     *  them clear. */
    private void release(boolean groundImpact) {
        LivingEntity e = held;
        // held is cleared before the alive check, so even a dead victim leaves the grip.
        held = null;
        if (e == null || !e.m_6084_()) return;
        Vec3 right = Vec3.m_82498_(0.0F, m_146908_() + 90.0F);
        // Just past his front edge: half his width plus 0.9 forward, and 0.4 up.
        Vec3 out = m_20182_().m_82549_(facing().m_82490_(m_20205_() * 0.5 + 0.9))
                .m_82520_(0, 0.4, 0);
        hold(e, out);
        if (groundImpact) {
            // A hard release adds knockback along the negated sum of forward and right, then 0.35
            // upward.
            e.m_147240_(1.4, -(facing().f_82479_ + right.f_82479_) * 0.7,
                    -(facing().f_82481_ + right.f_82481_) * 0.7);
            e.m_20256_(e.m_20184_().m_82520_(0, 0.35, 0));
            e.f_19864_ = true;
            m_5496_(SoundEvents.f_12314_, 2.0F, 0.6F);
        }
    }

    @Nullable
    public LivingEntity held() {
        return held;
    }

    /* ---- a claw strike with its drawn arc ---- */

    private void claw(ServerLevel level, double reach, double arcDeg,
                      float damage, boolean rightPaw) {
        // strike deals the damage; the rest only draws the arc and plays sounds.
        strike(reach, arcDeg, damage, 0.7, 0.15);
        Vec3 fwd = facing();
        // left is forward turned a quarter in the horizontal plane; right is its negation.
        Vec3 left = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
        Vec3 right = left.m_82548_();
        double half = Math.toRadians(arcDeg);
        Vec3 centre = m_20182_().m_82520_(0, 1.2, 0).m_82549_(fwd.m_82490_(0.6));
        // The drawn sweep starts arcDeg off centre on the paw's side and spans 2 * arcDeg; for
        // example, 80 starts 80 degrees out and sweeps 160.
        Vec3 dir = fwd.m_82490_(Math.cos(half))
                .m_82549_((rightPaw ? right : left).m_82490_(Math.sin(half)));
        // The normal's sign flips the sweep's turning sense between paws.
        Vec3 normal = new Vec3(0, rightPaw ? 1 : -1, 0);
        DivineLightEntity.arc(level, centre, normal, dir, 2 * half, reach * 0.85,
                0.45F, isEnraged() ? EMBER : DUST, 8);
        Vec3 at = centre.m_82549_(fwd.m_82490_(reach * 0.7));
        level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_,
                1, 0, 0, 0, 0);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12357_, 1.5F, 1.1F);
    }

    /* ========================================================================
     * Damage
     * ======================================================================== */

    @Override
    protected boolean hurtFoe(LivingEntity target, float amount, Vec3 awayDir,
                              double horizontal, double vertical) {
        // his own follow-up hits skip the hurt cooldown left by his earlier hit
        if (target.f_19802_ > 10 && target.m_21225_() != null
                && target.m_21225_().m_7639_() == this) {
            // Only when more than 10 remains and the target's last attacker is this boss.
            target.f_19802_ = 0;
        }
        // Applies EarthWolfConfig.rageDamage only while enraged; for example, a factor of 1.5
        // turns a 13 hit into 19.5.
        return super.hurtFoe(target, isEnraged() ? amount
                * (float) EarthWolfConfig.rageDamage() : amount, awayDir,
                horizontal, vertical);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // configured factor for fire damage
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            // Scales any source carrying this fire tag by the configured factor.
            amount *= (float) EarthWolfConfig.fireDamageTaken();
        }
        // takes extra damage while down
        if (getAction() == FALLEN && source.m_7639_() != null) amount *= 1.3F;
        // While FALLEN, blows with an attacker are raised by 1.3 after the fire factor; for
        // example, 10 becomes 13.
        return super.m_6469_(source, amount);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // poise collects raw amounts. The open-action lists differ by state: BITE_R, RISE_LR and
        // HEAD_ROAR count only while enraged.
        poise += amount;
        int act = getAction();
        if (isEnraged()) {
            // enough damage in an open moment knocks him out of the rage
            if (poise >= 60 && (act == 0 || act == SWIPE || act == BACKHAND || act == BITE_R
                    || act == BITE_L || act == RISE_LR || act == HEAD_ROAR
                    || act == POUNCE_MISS || act == HB_TURN)) {
                poise = 0;
                knockDown();
            }
        } else if (poise >= 50 && (act == 0 || act == SWIPE || act == BACKHAND || act == BITE_L
                || act == HB_TURN || act == POUNCE_MISS)) {
            poise = 0;
            // Any victim is dropped without a throw before STAGGER replaces the action.
            release(false);
            m_5496_(SoundEvents.f_12362_, 2.0F, 0.8F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    /** Drops him out of the rage and onto the ground. */
    public void knockDown() {
        // The victim is freed and rage cleared before knockedDown is set and FALLEN starts, so
        // FALLEN's finish can choose the roaring rise.
        release(false);
        m_20242_(false);
        setEnraged(false);
        knockedDown = true;
        m_5496_(SoundEvents.f_12362_, 2.5F, 0.6F);
        tellNearby("message.wukong.earth_wolf.knocked_down", ChatFormatting.GOLD);
        start(FALLEN, FALLEN_TICKS);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Any held victim is let go without a throw.
        release(false);
    }

    /* ========================================================================
     * Save data
     * ======================================================================== */

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // introPending is saved, so a boss stored before its first choice still opens with the
        // run.
        tag.m_128379_("IntroPending", introPending);
        tag.m_128379_("Enraged", isEnraged());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        introPending = tag.m_128471_("IntroPending");
        // Rage is restored through setEnraged into the synced data.
        setEnraged(tag.m_128471_("Enraged"));
    }

    /* ========================================================================
     * Sound and feel
     * ======================================================================== */

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12619_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        // Pitch between 0.6 and 0.7.
        return 0.6F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 0.8F, 0.9F);
    }

    @Override
    public int m_8100_() {
        return 140;
    }

    @Override
    public boolean m_6094_() {
        // Returns false whenever an action is running, whatever the base class says.
        return getAction() == 0 && super.m_6094_();
    }

    /** Players don't push him. */
    @Override
    protected void m_7324_(Entity entity) {
        if (!(entity instanceof Player)) super.m_7324_(entity);
    }
}
