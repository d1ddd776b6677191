/*
 * Runs a boss fight as a chain of timed actions. chooseMove picks a weighted move by the gap to
 * the target, and startMove turns it into an action id. whileActing then drives that action tick
 * by tick, and finishAction either chains the next action or ends in a breather. The leaf moves go
 * hide, then HIDDEN, then relocate, then comeOut, and they share the followUp field. The grab ties
 * the victim to the boss through heldId and the passenger hooks. reactToBlow builds poise toward a
 * stagger, and the tick hook clears leftover hidden or held state whenever an action ends early.
 */
package com.elneren.wukong.boss.yintiger;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Yin Tiger boss: blade cleaves and combos, a charged flurry, vanishing into the leaves
 * with a follow-up move, and a grab that lifts, slams and stabs the victim.
 */
public class YinTigerEntity extends ChapterBossEntity {

    /**
     * Body size constants; the boss's own width from m_20205_ also enters the reach gaps computed
     * in chooseMove and grab.
     */
    public static final float WIDTH = 1.3f, HEIGHT = 3.0f;

    /**
     * Action ids run from 1 to 20, because 0 is the idle value that startMove checks through
     * getAction() != 0. Each id indexes LENGTH.
     */
    public static final int CLEAVE_RAISE = 1, CLEAVE_SLAM = 2, COMBO = 3, FLIP = 4,
            FLIP_LAND = 5, BACKSTEP = 6, LEAF_HIDE = 7, HIDDEN = 8, APPEAR_SWING = 9,
            DOUBLE_RUSH = 10, PLUNGE_HANG = 11, PLUNGE_FALL = 12, PLUNGE_LAND = 13,
            GRAB_REACH = 14, GRAB_LIFT = 15, GRAB_SLAM = 16, GRAB_STAB = 17,
            GRAB_MISS = 18, CHARGED = 19, STAGGER = 20;
    /**
     * One more than the highest action id, so LENGTH can be indexed by every id; LENGTH[0] stays
     * 0.
     */
    public static final int ACTION_COUNT = 21;

    /** Leaf-attack followups. */
    public static final int LEAF_SWING = 100, LEAF_DOUBLE = 101, LEAF_PLUNGE = 102, LEAF_GRAB = 103;

    /**
     * Duration in ticks of each action, passed to start(); the leaf ids from 100 up are never used
     * as indices here, because startMove handles each of them before its default branch.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[CLEAVE_RAISE] = 24; LENGTH[CLEAVE_SLAM] = 26; LENGTH[COMBO] = 62;
        LENGTH[FLIP] = 14; LENGTH[FLIP_LAND] = 22; LENGTH[BACKSTEP] = 10;
        LENGTH[LEAF_HIDE] = 14; LENGTH[HIDDEN] = 18; LENGTH[APPEAR_SWING] = 24;
        LENGTH[DOUBLE_RUSH] = 34; LENGTH[PLUNGE_HANG] = 10; LENGTH[PLUNGE_FALL] = 4;
        LENGTH[PLUNGE_LAND] = 26; LENGTH[GRAB_REACH] = 12; LENGTH[GRAB_LIFT] = 16;
        LENGTH[GRAB_SLAM] = 12; LENGTH[GRAB_STAB] = 26; LENGTH[GRAB_MISS] = 16;
        LENGTH[CHARGED] = 64; LENGTH[STAGGER] = 34;
    }

    /**
     * Only the second cleave uses this; finishAction starts CLEAVE_RAISE with 16 instead of
     * LENGTH's 24.
     */
    public static final int CLEAVE_RERAISE = 16;   // length of the second, shorter raise
    /**
     * Within CLEAVE_SLAM, the blade lands at tick 3 and the marked spot explodes at tick 13, ten
     * ticks later.
     */
    public static final int SLAM_HIT = 3, SLAM_BLAST = 13;
    // Hit ticks of the five-beat combo.
    public static final int[] COMBO_HITS = {10, 21, 32, 42, 53};
    /**
     * Each flurry hit also opens a step-in window from two ticks before it; for hit 14 that is
     * ticks 12 to 14.
     */
    public static final int[] FLURRY_HITS = {7, 14, 21};   // quick swings of the charged move
    public static final int CHARGED_SLASH = 44;            // tick of the final charged slash
    public static final int CHARGE_FROM = 24;              // the charge-up starts here
    /**
     * GRAB_REACH steps forward on ticks 0 to 5 and tries the grab on tick 6.
     */
    public static final int GRAB_AT = 6;                   // tick the grab closes
    /**
     * Lists the seven entry moves; the four leaf values are not action ids, and startMove converts
     * them into a hide or a backstep.
     */
    public static final int[] MOVES = {CLEAVE_RAISE, COMBO, CHARGED, LEAF_SWING, LEAF_DOUBLE, LEAF_PLUNGE, LEAF_GRAB};

    /**
     * Packed colour values handed to DivineLightEntity for the light arcs, beams and bursts.
     */
    public static final int WIND = 0xE8F2FF, FIRE = 0xFF8A1C, HOT = 0xFFE08A;

    /**
     * Dust particle shared by the cleave raise, the smouldering slam spot and the charge-up.
     */
    private static final DustParticleOptions EMBER =
            new DustParticleOptions(new Vector3f(1.0f, 0.4f, 0.1f), 1.2f);

    /**
     * The move started last; chooseMove drops it from the pool so no move comes twice in a row. It
     * starts at -1 so nothing is excluded the first time.
     */
    private int lastMove = -1;
    /**
     * Damage taken builds up here and drains by 0.4 per tickCooldowns call; reaching 70 staggers
     * the boss.
     */
    private float poise;
    /**
     * Counts moves since the last long rest; startMove raises it and breather resets it at 3.
     */
    private int movesSinceBreather;
    /**
     * Counts finished slams in the current cleave move; startMove resets it to 0 so the second
     * raise does not.
     */
    private int cleaves;
    /** What the next appearance from the leaves does. */
    private int followUp;
    /**
     * Flips between 1 and -1 on each default relocation; it picks the first spot tried and the
     * side APPEAR_SWING sweeps from.
     */
    private int sideSign = 1;
    /**
     * Ticks until LEAF_GRAB may enter the chooseMove pool again; startMove sets it to 400.
     */
    private int grabCooldown;
    /**
     * Set by a stagger; the next chooseMove call answers with a leaf move, skipping the range
     * pools and grabCooldown.
     */
    private boolean grabNext;
    /**
     * Mirrors the visibility set by hide(); the tick hook uses it to unhide the boss after any
     * action other than HIDDEN.
     */
    private boolean hidden;
    /**
     * True only while release() runs, so holds() reports false during the detach.
     */
    private boolean releasing;
    /**
     * Makes the greeting line fire once per entity; it is not written to NBT, so it can fire again
     * after a reload.
     */
    private boolean greeted;
    /**
     * UUID of the grabbed victim; held() resolves it back to a live entity and returns null unless
     * that entity's m_20202_() is this boss.
     */
    @Nullable private UUID heldId;
    /**
     * Points saved at one tick and used later: blastAt from the slam hit for the blast ten ticks
     * on, stabAt from slamDown for the stab and crack.
     */
    private Vec3 blastAt = Vec3.f_82478_, stabAt = Vec3.f_82478_;

    /**
     * Builds the boss with a yellow boss bar; the fight state below starts at its field defaults.
     */
    public YinTigerEntity(EntityType<? extends YinTigerEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.m_274367_(1.0f);
        this.f_21364_ = 150;
    }

    /**
     * Base attribute set for registration; configuredHealth and configuredDamage supply the
     * config-driven values for the base class.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 450.0)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22284_, 9.0)
                .m_22268_(Attributes.f_22285_, 3.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22282_, 0.8);
    }

    @Override protected double configuredHealth() { return YinTigerConfig.health(); }
    @Override protected double configuredDamage() { return YinTigerConfig.damage(); }

    @Override protected double keepDistance() { return 3.2; }
    @Override protected double runSpeed() { return 1.35; }

    // =========================================================================
    // GOVERNOR
    // =========================================================================

    @Override
    protected void tickCooldowns() {
        // Drains poise at 0.4 per call, so a full 70 takes 175 calls to empty if no further damage
        // lands.
        poise = Math.max(0, poise - 0.4f);
        grabCooldown = Math.max(0, grabCooldown - 1);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // Gap between the two bodies' edges rather than between centres: with widths 1.3 and 0.6,
        // a centre distance of 4.45 gives a reach of 3.5.
        double reach = dist - (m_20205_() + target.m_20205_()) * 0.5;

        // After a stagger it answers with a leaf move, usually the grab.
        if (grabNext) {
            // Cleared before startMove runs, so the stagger answer is tried once whether or not
            // the move starts.
            grabNext = false;
            // One result in four of m_188503_(4) gives LEAF_SWING and the rest give LEAF_GRAB,
            // which ignores grabCooldown here.
            return startMove(f_19796_.m_188503_(4) == 0 ? LEAF_SWING : LEAF_GRAB);
        }

        // Each entry pairs a move with its weight; the bands below are close (under 3.5), mid
        // (under 9) and far.
        List<int[]> pool = new ArrayList<>();
        // At close range the weights total 11 with the grab available, or 10 while it cools down.
        if (reach < 3.5) {
            add(pool, COMBO, 3);
            add(pool, CHARGED, 3);
            add(pool, CLEAVE_RAISE, 2);
            add(pool, LEAF_SWING, 1);
            add(pool, LEAF_DOUBLE, 1);
            if (grabCooldown == 0) add(pool, LEAF_GRAB, 1);
        } else if (reach < 9.0) {
            // Mid range leans on the cleave and the leaf moves, including the plunge, which never
            // appears in the close pool.
            add(pool, CLEAVE_RAISE, 3);
            add(pool, LEAF_SWING, 2);
            add(pool, LEAF_DOUBLE, 2);
            add(pool, LEAF_PLUNGE, 2);
            if (grabCooldown == 0) add(pool, LEAF_GRAB, 1);
            // Sometimes it holds off at mid range.
            if (f_19796_.m_188503_(3) == 0) pool.clear();
        } else {
            // At far range only leaf moves are offered, since they reposition the boss next to the
            // target.
            add(pool, LEAF_DOUBLE, 2);
            add(pool, LEAF_PLUNGE, 2);
            add(pool, LEAF_SWING, 1);
        }

        // Dropping lastMove stops repeats; if the pool was cleared or held only the last move,
        // total stays 0.
        pool.removeIf(m -> m[0] == lastMove || m[1] <= 0);
        int total = 0;
        for (int[] m : pool) total += m[1];
        // This covers the cleared mid-range pool, so the boss simply does not start a move on this
        // call.
        if (total == 0) return false;            // nothing to pick

        // Weighted pick: each weight is subtracted in turn and the first entry that drives the
        // roll below zero wins. With close-range weights 3,3,2,1,1,1, a roll of 7 passes COMBO
        // (4), CHARGED (1) and stops at CLEAVE_RAISE (-1).
        int roll = f_19796_.m_188503_(total);
        for (int[] m : pool) {
            roll -= m[1];
            if (roll < 0) return startMove(m[0]);
        }
        return false;
    }

    private static void add(List<int[]> pool, int move, int weight) { pool.add(new int[]{move, weight}); }

    public boolean startMove(int act) {
        // Refuses while any action runs (id not 0) or off the server level; lastMove and the
        // counters are left untouched then.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = act;
        // Counted before the move plays, so breather sees the move that just finished included.
        movesSinceBreather++;
        faceFoe(target);

        switch (act) {
            case CLEAVE_RAISE -> {
                // Starts the two-cleave cycle; finishAction counts slams into this field.
                cleaves = 0;
                start(CLEAVE_RAISE, LENGTH[CLEAVE_RAISE]);
                m_5496_(SoundEvents.f_12363_, 0.8f, 1.3f);
            }
            // These three vanish right away; followUp is what comeOut later reads to pick the
            // reappearing action.
            case LEAF_SWING, LEAF_DOUBLE, LEAF_PLUNGE -> {
                followUp = act;
                leafHide();
            }
            case LEAF_GRAB -> {
                // Hop back first; the leaves and the grab follow.
                followUp = LEAF_GRAB;
                // Set here so the grab stays out of the pools for 400 tickCooldowns calls,
                // measured from the backstep.
                grabCooldown = 400;
                start(BACKSTEP, LENGTH[BACKSTEP]);
                // Aims 3 blocks behind along facing(), at half a block up, clipped by openTowards
                // and lowered back to feet height.
                Vec3 there = openTowards(m_20182_().m_82520_(0, 0.5, 0),
                        m_20182_().m_82520_(0, 0.5, 0).m_82546_(facing().m_82490_(3.0))).m_82492_(0, 0.5, 0);
                // The backstep arc is 8 ticks long inside a 10-tick BACKSTEP, so whileActing holds
                // still for the last two ticks.
                beginArc(there, 0.8, 8);
            }
            // COMBO and CHARGED come here and are both action ids, so LENGTH[act] is in range.
            default -> start(act, LENGTH[act]);
        }
        return true;
    }

    /** Vanish into a whirl of leaves. */
    private void leafHide() {
        start(LEAF_HIDE, LENGTH[LEAF_HIDE]);
        // Spawns 70 leaves at the current spot; comeOut spawns 55 more at the place it reappears.
        if (m_9236_() instanceof ServerLevel sl) YinTigerLeavesEntity.whirl(sl, m_20182_(), 70);
        // The grab's vanish plays no extra sounds, unlike the three other leaf moves.
        if (followUp != LEAF_GRAB) {
            m_5496_(SoundEvents.f_144073_, 2.0f, 0.7f);
            m_5496_(SoundEvents.f_12230_, 1.6f, 0.6f);
        }
    }

    /**
     * Writes the base class's moveCooldown directly, replacing any value already set.
     */
    public void holdMoves(int ticks) { moveCooldown = ticks; }

    /** Rest between moves; a longer rest after every third move. */
    private void breather() {
        // Since startMove counts every move, the long 36-tick rest comes after each third move.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(36);
        } else {
            // Short rests start at 16 ticks plus the value of f_19796_.m_188503_(14).
            rest(16 + f_19796_.m_188503_(14));
        }
    }

    /**
     * Only the HIDDEN action is reported as untouchable; LEAF_HIDE and the reappearing actions can
     * still be hit.
     */
    @Override protected boolean isUntouchableAction(int act) { return act == HIDDEN; }

    // =========================================================================
    // THE MOVES
    // =========================================================================

    @Override
    protected void whileActing(ServerLevel level, int act, @Nullable LivingEntity target, int t) {
        // Called each tick of the running action with t as its tick count; finishAction runs when
        // the action's length runs out.
        switch (act) {
            case CLEAVE_RAISE -> {
                // The blade goes up; smoke and embers gather at its tip.
                still();
                faceFoe(target);
                // Smoke and embers collect every second tick from tick 6 at a point high above the
                // body, drawn from bodyPoint.
                if (t == 6) m_5496_(SoundEvents.f_11874_, 1.6f, 0.6f);
                if (t >= 6 && t % 2 == 0) {
                    Vec3 blade = bodyPoint(-0.3, 5.0, -0.4);
                    level.m_8767_(ParticleTypes.f_123744_, blade.f_82479_, blade.f_82480_, blade.f_82481_, 3, 0.2, 0.8, 0.2, 0.02);
                    level.m_8767_(EMBER, blade.f_82479_, blade.f_82480_ - 1.0, blade.f_82481_, 2, 0.2, 0.6, 0.2, 0);
                }
            }
            case CLEAVE_SLAM -> cleaveSlam(level, t);
            case COMBO -> combo(level, target, t);

            // Keeps following the arc set up when the combo finished; finishAction snaps the boss
            // to the arc's end.
            case FLIP -> {
                followArc(t);
                if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(), 2, 0.3, 0.3, 0.3, 0.01);
            }
            case FLIP_LAND, GRAB_MISS, STAGGER -> {
                still();
                // A stagger slides the boss back by 0.15 per tick for its first six ticks.
                if (act == STAGGER && t < 6) stepForward(-0.15);
            }
            case BACKSTEP -> {
                // Follows the backstep arc only while it lasts, which is 8 ticks for the grab's
                // hop.
                if (t < arcTicks()) followArc(t); else still();
                faceFoe(target);
            }
            case LEAF_HIDE -> {
                still();
                if (t % 3 == 0) level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.4, m_20189_(), 2, 0.6, 0.8, 0.6, 0.02);
            }
            case HIDDEN -> {
                // The plunge waits in the air; everything else waits on the ground.
                if (followUp == LEAF_PLUNGE) hover(); else still();
                // Relocation happens at tick 10 of 18, while the boss is hidden; if the target is
                // null the boss reappears where it vanished.
                if (t == 10 && target != null) relocate(level, target);
            }
            case APPEAR_SWING -> {
                // Turning stops after tick 6, so a target that moves during the step-in and the
                // tick 8 swing can slip to the side.
                if (t < 7) faceFoe(target);
                if (t >= 6 && t < 9) stepForward(0.2); else still();
                // sideSign was just flipped by relocate, so it sets both where the boss appeared
                // and which side the swing comes from.
                if (t == 8) swing(level, 4.2, 70, 1.1f, sideSign > 0, 1.5, false);
            }
            case DOUBLE_RUSH -> {
                // Rush in, then two chops while sliding to a stop.
                if (t < 9) {
                    // The rush covers ticks 0 to 8 at 0.45 per tick, which is about 4 blocks.
                    faceFoe(target);
                    stepForward(0.45);
                    if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(), 3, 0.3, 0.05, 0.3, 0.02);
                } else if (t < 21) {
                    stepForward(0.08);
                } else {
                    still();
                }
                // Both chops are heavy, landing at the start and near the end of the 0.08-per-tick
                // slide.
                if (t == 10 || t == 20) chop(level, 4.4, 35, 1.2f, true);
            }
            case PLUNGE_HANG -> {
                hover();
                if (target != null) {
                    faceFoe(target);
                    Vec3 drift = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    // Moves toward the target's feet by at most 0.25 per tick, and only while more
                    // than 0.2 away; at 1.0 away it moves 0.25, at 0.22 away the whole 0.22.
                    if (drift.m_82553_() > 0.2) {
                        Vec3 c = drift.m_82541_().m_82490_(Math.min(0.25, drift.m_82553_()));
                        m_6034_(m_20185_() + c.f_82479_, m_20186_(), m_20189_() + c.f_82481_);
                    }
                }
                // The star and sound at tick 2 warn of the drop that follows when this 10-tick
                // hang ends.
                if (t == 2) {
                    DivineLightEntity.star(level, m_20182_().m_82520_(0, 1.5, 0), facing(), 2.2, HOT, 7);
                    m_5496_(SoundEvents.f_11874_, 1.8f, 0.5f);
                }
            }
            case PLUNGE_FALL -> {
                followArc(t);
                Vec3 p = m_20182_();
                // A fiery beam 4 blocks tall follows the falling body on each of the fall's ticks.
                DivineLightEntity.beam(level, p.m_82520_(0, 4, 0), p, FIRE, 0.25f, 5);
            }
            case PLUNGE_LAND -> still();

            case GRAB_REACH -> {
                // Steps in at 0.18 per tick for ticks 0 to 5, about a block, before the grab
                // closes.
                if (t < GRAB_AT) { faceFoe(target); stepForward(0.18); } else still();
                if (t == GRAB_AT) grab(level);
            }
            case GRAB_LIFT -> {
                still();
                // Setting actionTicks to 1 cuts the lift short when no live passenger is held.
                if (held() == null) actionTicks = 1;     // lost the lift — into the recovery
                // The victim hears the line through say(), and a player victim also gets it as a
                // red message from m_5661_.
                if (t == 2) {
                    say("message.wukong.yin_tiger.caught");
                    if (held() instanceof ServerPlayer sp)
                        sp.m_5661_(Component.m_237115_("message.wukong.yin_tiger.caught")
                                .m_130940_(ChatFormatting.RED), true);
                }
                if (t == 4) m_5496_(SoundEvents.f_12363_, 2.0f, 0.7f);
            }
            case GRAB_SLAM -> {
                still();
                // Tick 4 matches the passenger height in m_19956_, which reaches 0 on that slam
                // tick (2.4 - 4 × 0.6).
                if (t == 4) slamDown(level);
            }
            case GRAB_STAB -> {
                still();
                // The stab lands at tick 10 at stabAt, where slamDown put the victim; a second
                // crack follows at tick 18.
                if (t == 10) stab(level);
                if (t == 18) { groundCrack(level, stabAt, 0.6); m_5496_(SoundEvents.f_12599_, 1.0f, 0.6f); }
            }

            case CHARGED -> charged(level, target, t);
            default -> still();
        }
    }

    /**
     * Chains actions: each finished action either starts the next stage or ends in breather, which
     * sets the rest before the next chooseMove.
     */
    @Override
    protected void finishAction(ServerLevel level, int act, @Nullable LivingEntity target) {
        switch (act) {
            case CLEAVE_RAISE -> {
                faceFoe(target);
                start(CLEAVE_SLAM, LENGTH[CLEAVE_SLAM]);
            }
            case CLEAVE_SLAM -> {
                // Two cleaves; the second comes from a shorter raise.
                cleaves++;
                // The first slam restarts the raise with the shorter 16 ticks; the second slam
                // ends the move.
                if (cleaves < 2) {
                    faceFoe(target);
                    start(CLEAVE_RAISE, CLEAVE_RERAISE);
                } else {
                    breather();
                }
            }
            case COMBO -> {
                // Leap to land near the target.
                Vec3 landing = landingNear(target, 1.6);
                // Uses the ground below the landing point when groundAt finds one, else the point
                // as given.
                Vec3 gnd = groundAt(landing);
                if (gnd == null) gnd = landing;
                // Clips the path at one block up so the leap does not end inside a wall, then
                // lowers the result back to feet height.
                Vec3 land = openTowards(m_20182_().m_82520_(0, 1, 0), gnd.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                faceFoe(target);
                start(FLIP, LENGTH[FLIP]);
                // The arc is 13 ticks against a 14-tick FLIP, so the last tick of followArc in
                // whileActing already sits at the end.
                beginArc(land, 3.0, LENGTH[FLIP] - 1);
                m_5496_(SoundEvents.f_12317_, 1.6f, 0.5f);
            }
            case FLIP -> {
                // Snaps to the arc's final point before landing, so the shockwave is placed where
                // the flip was meant to end.
                followArc(arcTicks() - 1);
                m_20242_(false);
                // A plain shockwave 2.2 ahead of the body, radius 2.6, power 1.3.
                land(level, bodyPoint(0, 0, 2.2), 2.6, 1.3f, false);
                start(FLIP_LAND, LENGTH[FLIP_LAND]);
            }
            case FLIP_LAND -> breather();
            // The grab's backstep leads straight into the same vanish the other leaf moves start
            // with.
            case BACKSTEP -> leafHide();
            case LEAF_HIDE -> {
                // Hidden only once the 14-tick leaf whirl ends, so the boss stays visible and can
                // be staggered while hiding.
                hide(true);
                start(HIDDEN, LENGTH[HIDDEN]);
            }
            // comeOut reads followUp, which relocate may have changed from LEAF_PLUNGE to
            // LEAF_SWING.
            case HIDDEN -> comeOut(level, target);
            case APPEAR_SWING -> breather();
            case DOUBLE_RUSH -> breather();
            case PLUNGE_HANG -> {
                Vec3 at = target != null ? target.m_20182_() : m_20182_();
                Vec3 start = groundAt(at);
                // With no ground found, the drop aims at the lower of the target's height and the
                // boss's own, so it never aims above itself.
                if (start == null) start = new Vec3(at.f_82479_, Math.min(at.f_82480_, m_20186_()), at.f_82481_);
                start(PLUNGE_FALL, LENGTH[PLUNGE_FALL]);
                // An arc of height 0 over 3 ticks makes the fall a straight dive to the clipped
                // point.
                beginArc(openTowards(m_20182_().m_82520_(0, 0.5, 0), start.m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0),
                        0, LENGTH[PLUNGE_FALL] - 1);
                m_5496_(SoundEvents.f_12314_, 1.8f, 0.5f);
            }
            case PLUNGE_FALL -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                // Plunge landing: a fire blast 0.9 ahead with radius 3.2 and power 1.5, which also
                // sets foes alight.
                land(level, bodyPoint(0, 0, 0.9), 3.2, 1.5f, true);
                start(PLUNGE_LAND, LENGTH[PLUNGE_LAND]);
            }
            case PLUNGE_LAND -> breather();
            // The lift moves on to the slam even when the lift was cut short; slamDown then finds
            // no victim and only marks the ground.
            case GRAB_LIFT -> start(GRAB_SLAM, LENGTH[GRAB_SLAM]);
            case GRAB_SLAM -> start(GRAB_STAB, LENGTH[GRAB_STAB]);
            case GRAB_STAB -> breather();
            case GRAB_MISS -> breather();
            // Stagger also ends in breather, so the grabNext answer waits for the rest to pass.
            case CHARGED, STAGGER -> breather();
            default -> breather();
        }
    }

    // --- the impacts ----------------------------------------------------------

    /** The blade hits the ground in front, then the spot burns and blows up a moment later. */
    private void cleaveSlam(ServerLevel level, int t) {
        still();
        // On the hit tick the blade strikes along a 4.6-block line from chest height, then the
        // blast spot is fixed 3.4 ahead on the ground.
        if (t == SLAM_HIT) {
            Vec3 f = facing();
            Vec3 reachFrom = m_20182_().m_82520_(0, 1.0, 0);
            strikeLine(reachFrom, reachFrom.m_82549_(f.m_82490_(4.6)), 1.6, 1.4f, 0.6);
            Vec3 gnd = bodyPoint(0, 0, 3.4);
            Vec3 ground = groundAt(gnd);
            blastAt = ground != null ? ground : gnd;
            groundCrack(level, blastAt, 1.0);
            dustBurst(level, blastAt, 1.0);
            DivineLightEntity.beam(level, blastAt.m_82520_(0, 3, 0), blastAt, FIRE, 0.18f, 5);
            m_5496_(SoundEvents.f_11668_, 1.0f, 0.5f);
            m_5496_(SoundEvents.f_12316_, 1.6f, 0.6f);
        }
        // Ticks 4 to 12 smoulder at blastAt, with a ring drawn at tick 5, before the blast at tick
        // 13.
        if (t > SLAM_HIT && t < SLAM_BLAST) {
            level.m_8767_(ParticleTypes.f_123744_, blastAt.f_82479_, blastAt.f_82480_ + 0.1, blastAt.f_82481_, 3, 0.6, 0.05, 0.6, 0.01);
            level.m_8767_(EMBER, blastAt.f_82479_, blastAt.f_82480_ + 0.2, blastAt.f_82481_, 2, 0.7, 0.1, 0.7, 0);
            if (t == SLAM_HIT + 2) DivineLightEntity.ring(level, blastAt.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 2.4, FIRE, 0.12f, 10);
        }
        if (t == SLAM_BLAST) blast(level, blastAt, 2.6, 1.2f);
    }

    private void blast(ServerLevel level, Vec3 at, double r, float power) {
        // Damage comes first, then the fire pass covers the same circle so a foe hit by the blast
        // also burns.
        strikeAround(at, r, power, 0.9, 0.5);
        // The box reaches r + 0.5 sideways and 2 up and down; the check inside keeps only foes
        // whose horizontal distance is at most r. For r 2.6, a foe at 2.8 is in the box but not
        // set alight.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(r + 0.5, 2, r + 0.5), this::isFoe)) {
            if (e.m_20275_(at.f_82479_, e.m_20186_(), at.f_82481_) <= r * r) e.m_20254_(3);
        }
        DivineLightEntity.burst(level, at.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), r + 0.6, FIRE, 0.4f, 10);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 3, r * 0.4, 0.3, r * 0.4, 0);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 50, r * 0.4, 0.5, r * 0.4, 0.12);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 8, r * 0.3, 0.2, r * 0.3, 0);
        groundCrack(level, at, r * 0.8);
        m_5496_(SoundEvents.f_11913_, 1.8f, 0.8f);
        m_5496_(SoundEvents.f_11705_, 1.4f, 0.5f);
    }

    /**
     * The five-beat combo: two chops, a sweep from the right, a short lunging strike, and a
     * sweep back from the left.
     */
    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turn toward the target while drawing back, step in on each hit.
        boolean rising = false, settling = false;
        // Around each hit it turns during ticks hit-7 to hit-3 and steps during hit-2 to hit; for
        // hit 10 that is ticks 3 to 7, then 8 to 10.
        for (int hit : COMBO_HITS) {
            if (t >= hit - 7 && t < hit - 2) rising = true;
            if (t >= hit - 2 && t <= hit) settling = true;
        }
        if (rising) faceFoe(target);
        // The fourth beat (ticks 40 to 42) steps 0.35 per tick for the lunge; the others step
        // 0.16, and it stands still between beats.
        if (settling) stepForward(t >= COMBO_HITS[3] - 2 && t <= COMBO_HITS[3] ? 0.35 : 0.16); else still();
        if (t == COMBO_HITS[0] || t == COMBO_HITS[1]) {
            chop(level, 4.2, 40, 1.0f, false);
        } else if (t == COMBO_HITS[2]) {
            swing(level, 4.4, 85, 1.0f, true, 1.4, false);
        } else if (t == COMBO_HITS[3]) {
            // The lunge is a short 2.4-reach thrust with a narrow 50-degree cone instead of a
            // swing.
            strike(2.4, 50, 0.7f, 1.4, 0.2);
            Vec3 leap = bodyPoint(0.4, 1.8, 1.2);
            level.m_8767_(ParticleTypes.f_123796_, leap.f_82479_, leap.f_82480_, leap.f_82481_, 6, 0.3, 0.3, 0.3, 0.05);
            m_5496_(SoundEvents.f_12314_, 1.8f, 0.6f);
        } else if (t == COMBO_HITS[4]) {
            swing(level, 4.3, 70, 1.0f, false, 1.8, false);
        }
    }

    /**
     * Three quick alternating swings, a charge-up with smoke and embers at the blade, then
     * one wide charged slash.
     */
    private void charged(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Step-in windows are ticks 5 to 7, 12 to 14 and 19 to 21, matching the three flurry hits.
        boolean settling = false;
        for (int hit : FLURRY_HITS) {
            if (t >= hit - 2 && t <= hit) settling = true;
        }
        // Turns freely through the flurry and up to the charge-up, then once more at ticks 41 and
        // 42 just before the slash.
        if (t < CHARGE_FROM || (t >= CHARGED_SLASH - 3 && t < CHARGED_SLASH - 1)) {
            faceFoe(target);
        }
        // The last lunge, ticks 42 to 44, moves 0.30 per tick into the slash.
        if (settling) stepForward(0.14); else if (t >= CHARGED_SLASH - 2 && t <= CHARGED_SLASH) stepForward(0.30);
        else still();
        for (int i = 0; i < FLURRY_HITS.length; i++) {
            // Even indices sweep from the right: hits at ticks 7 and 21 come from the right, 14
            // from the left, at heights 1.4, 1.5 and 1.6.
            if (t == FLURRY_HITS[i]) swing(level, 4.0, 65, 0.8f, i % 2 == 0, 1.4 + i * 0.1, false);
        }
        // From tick 24 to 43 smoke and embers build on every second tick, with the sounds at tick
        // 26.
        if (t >= CHARGE_FROM && t < CHARGED_SLASH) {
            if (t % 2 == 0) {
                Vec3 hand = bodyPoint(1.2, 1.4, -0.8);
                level.m_8767_(ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 3, 0.5, 0.3, 0.5, 0.02);
                level.m_8767_(EMBER, hand.f_82479_, hand.f_82480_, hand.f_82481_, 3, 0.6, 0.3, 0.6, 0);
            }
            if (t == CHARGE_FROM + 2) {
                m_5496_(SoundEvents.f_11874_, 1.6f, 0.5f);
                m_5496_(SoundEvents.f_12363_, 0.7f, 1.4f);
            }
        }
        if (t == CHARGED_SLASH) {
            // The only heavy swing: reach 4.8, a 100-degree cone and damage 1.6, which also draws
            // the fiery inner arc.
            swing(level, 4.8, 100, 1.6f, true, 1.3, true);
            Vec3 blade = bodyPoint(0, 1.2, 2.6);
            level.m_8767_(ParticleTypes.f_123756_, blade.f_82479_, blade.f_82480_, blade.f_82481_, 6, 1.0, 0.4, 1.0, 0);
            m_5496_(SoundEvents.f_11913_, 0.8f, 1.3f);
        }
    }

    /** One horizontal sweeping cut, drawn as a light arc; a charged cut adds a fiery inner arc. */
    private void swing(ServerLevel level, double reach, double degrees, float damage, boolean fromRight, double height, boolean heavy) {
        // The fourth argument is 1.0 for a heavy swing and 0.6 otherwise; the visuals below do not
        // change the hit.
        strike(reach, degrees, damage, heavy ? 1.0 : 0.6, 0.1);
        Vec3 f = facing();
        // The arc lies in the body's own plane.
        Vec3 across = new Vec3(f.f_82481_, 0, -f.f_82479_);
        // Both the arc's start and its length, 2 × half radians, are derived from this angle.
        double half = Math.toRadians(degrees);
        // Turns the start edge off facing toward the side the cut comes from; at 90 degrees the
        // cosine term vanishes and the edge points straight sideways.
        Vec3 edge = f.m_82490_(Math.cos(half)).m_82549_(
                (fromRight ? across.m_82548_() : across).m_82490_(Math.sin(half)));
        // The arc's plane normal is mostly vertical, with its sign flipped by side so it sweeps
        // the other way, and a 0.15 sideways tilt.
        Vec3 plane = new Vec3(0, fromRight ? 1 : -1, 0).m_82549_(across.m_82490_(fromRight ? 0.15 : -0.15));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, height, 0), plane, edge,
                2.0 * half, reach * 0.92, heavy ? 0.9f : 0.7f, WIND, 8);
        if (heavy) DivineLightEntity.arc(level, m_20182_().m_82520_(0, height + 0.1, 0), plane, edge,
                2.0 * half, reach * 0.85, 0.5f, FIRE, 9);
        m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
        m_5496_(SoundEvents.f_12520_, 1.0f, 0.5f);
    }

    /** A downward chop that cracks the ground where it lands. */
    private void chop(ServerLevel level, double reach, double degrees, float damage, boolean heavy) {
        strike(reach, degrees, damage, 0.5, 0.15);
        Vec3 f = facing();
        // across is horizontal and at right angles to facing, so the chop's arc stands upright in
        // the plane the body faces along.
        Vec3 across = new Vec3(f.f_82481_, 0, -f.f_82479_);   // in the body's own plane, never world-up
        // Starts the arc mostly overhead, tilted back by 0.3 of facing, and sweeps it 150 degrees
        // forward and down.
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.6, 0), across,
                new Vec3(0, 1, 0).m_82549_(f.m_82490_(-0.3)), Math.toRadians(150),
                reach * 0.85, 0.7f, WIND, 7);
        // The crack sits at 80 percent of the reach; with a reach of 4.2 that is 3.36 ahead.
        Vec3 gnd = bodyPoint(0, 0, reach * 0.8);
        groundCrack(level, gnd, heavy ? 1.0 : 0.6);
        m_5496_(SoundEvents.f_12316_, 1.8f, 0.6f);
        if (heavy) m_5496_(SoundEvents.f_11668_, 0.6f, 0.6f);
    }

    /** Land on the ground below {@code at}: a fiery blast, or a plain shockwave. */
    private void land(ServerLevel level, Vec3 at, double r, float power, boolean fire) {
        Vec3 gnd = groundAt(at);
        // Falls back to the given point when groundAt finds no standing spot within its range.
        Vec3 impact = gnd != null ? gnd : at;
        if (fire) {
            blast(level, impact, r, power);
        } else {
            strikeAround(impact, r, power, 0.8, 0.35);
            dustBurst(level, impact, 1.8);
            groundCrack(level, impact, 1.4);
            // Only the plain landing adds the ShockwaveEntity ring; the fiery one relies on
            // blast's own effects.
            ShockwaveEntity.ring(level, this, impact, 3.0, 0f);
            m_5496_(SoundEvents.f_11668_, 1.0f, 0.5f);
            m_5496_(SoundEvents.f_11913_, 0.6f, 1.2f);
        }
    }

    // --- leaves ---------------------------------------------------------------

    private void hide(boolean hide) {
        // Keeps the field and m_6842_ together so the tick hook can undo the hide wherever an
        // action ends.
        hidden = hide;
        m_6842_(hide);
    }

    /** Pick where to reappear around the target, measured from the way the target faces. */
    private void relocate(ServerLevel level, LivingEntity target) {
        // Flat direction built from the target's m_146908_, with the vertical part zeroed.
        Vec3 facing = Vec3.m_82498_(0, target.m_146908_()).m_82542_(1, 0, 1);
        Vec3 toYou = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
        // If the target's direction is too short, it uses the way from the target to the boss, and
        // failing that a vector built from the boss's facing().
        Vec3 ahead = facing.m_82556_() < 1.0E-4
                ? (toYou.m_82556_() < 1.0E-4 ? facing().m_82548_() : toYou.m_82541_())
                : facing.m_82541_();
        // At right angles to ahead in the horizontal plane, used for the left and right spots.
        Vec3 side = new Vec3(ahead.f_82481_, 0, -ahead.f_82479_);

        List<Vec3> spots = new ArrayList<>();
        switch (followUp) {
            case LEAF_DOUBLE -> {
                // Rush distance, turned off the line to the tiger by 30 to 70 degrees.
                Vec3 toMe = toYou.m_82556_() < 1.0E-4 ? ahead : toYou.m_82541_();
                // The turn gets a sign from m_188499_ and a size of 30 plus m_188503_(40) degrees;
                // the rotation keeps toMe's length, so the spot stays 5 blocks away.
                double turn = Math.toRadians((f_19796_.m_188499_() ? 1 : -1) * (30 + f_19796_.m_188503_(40)));
                Vec3 off = new Vec3(
                        toMe.f_82479_ * Math.cos(turn) - toMe.f_82481_ * Math.sin(turn), 0,
                        toMe.f_82479_ * Math.sin(turn) + toMe.f_82481_ * Math.cos(turn));
                // Spots are tried in order: the turned one at 5 blocks, then the straight line at
                // 5, then at 3.5.
                spots.add(target.m_20182_().m_82549_(off.m_82490_(5.0)));
                spots.add(target.m_20182_().m_82549_(toMe.m_82490_(5.0)));
                spots.add(target.m_20182_().m_82549_(toMe.m_82490_(3.5)));
            }
            case LEAF_PLUNGE -> {
                // Hang high above the target if there is room.
                Vec3 above = target.m_20182_().m_82520_(0, 7, 0);
                // Clips a climb of up to 7 blocks from the target's chest; it is accepted only
                // with at least 5 blocks of height and the shifted box passing m_45756_.
                Vec3 top = openTowards(target.m_20182_().m_82520_(0, 1, 0), above);
                if (top.f_82480_ - target.m_20186_() >= 5.0
                        && level.m_45756_(this, m_20191_().m_82383_(top.m_82546_(m_20182_())))) {
                    // Positions the boss overhead and calls m_20242_(true) so it can hang there;
                    // the tick hook allows this only for the listed aerial actions.
                    m_6021_(top.f_82479_, top.f_82480_, top.f_82481_);
                    m_20242_(true);
                    return;
                }
                // Changing followUp also makes comeOut start APPEAR_SWING, and the recursive call
                // lands in the default branch, so it recurses once.
                followUp = LEAF_SWING;   // no room overhead: fall back to the swing
                relocate(level, target);
                return;
            }
            case LEAF_GRAB -> {
                // Right next to the target, in front first.
                spots.add(target.m_20182_().m_82549_(ahead.m_82490_(2.3)));
                // The grab tries in front of the target, then each side, then behind, all 2.3
                // blocks away.
                spots.add(target.m_20182_().m_82549_(side.m_82490_(2.3)));
                spots.add(target.m_20182_().m_82549_(side.m_82490_(-2.3)));
                spots.add(target.m_20182_().m_82549_(ahead.m_82490_(-2.3)));
            }
            default -> {
                // The side alternates each time.
                sideSign = -sideSign;
                // The two side spots come first, with the side given by sideSign, then behind and
                // in front at 2.8 blocks.
                spots.add(target.m_20182_().m_82549_(side.m_82490_(2.8 * sideSign)));
                spots.add(target.m_20182_().m_82549_(side.m_82490_(-2.8 * sideSign)));
                spots.add(target.m_20182_().m_82549_(ahead.m_82490_(-2.8)));
                spots.add(target.m_20182_().m_82549_(ahead.m_82490_(2.8)));
            }
        }
        // Each spot is dropped to the ground and its box tested with m_45756_; the first that
        // passes is used. If none passes, the boss stays where it hid.
        for (Vec3 s : spots) {
            Vec3 gnd = groundAt(s);
            if (gnd == null) continue;
            if (!level.m_45756_(this, m_20191_().m_82383_(gnd.m_82546_(m_20182_())))) continue;
            m_6021_(gnd.f_82479_, gnd.f_82480_, gnd.f_82481_);
            faceFoe(target);
            return;
        }
    }

    /** Step out of the leaves into the follow-up move. */
    private void comeOut(ServerLevel level, @Nullable LivingEntity target) {
        hide(false);
        faceFoe(target);
        // The plunge starts in the air at the spot relocate chose, and hover() is called here
        // before its first tick.
        if (followUp == LEAF_PLUNGE) {
            start(PLUNGE_HANG, LENGTH[PLUNGE_HANG]);
            hover();
            YinTigerLeavesEntity.whirl(level, m_20182_(), 55);
            m_5496_(SoundEvents.f_12230_, 1.6f, 0.6f);
            return;
        }
        YinTigerLeavesEntity.whirl(level, m_20182_(), 55);
        switch (followUp) {
            // Any followUp other than the double rush or the grab, including a plunge changed to
            // LEAF_SWING, reappears with the swing.
            case LEAF_DOUBLE -> { start(DOUBLE_RUSH, LENGTH[DOUBLE_RUSH]); m_5496_(SoundEvents.f_12363_, 0.8f, 1.2f); }
            case LEAF_GRAB -> start(GRAB_REACH, LENGTH[GRAB_REACH]);
            default -> { start(APPEAR_SWING, LENGTH[APPEAR_SWING]); m_5496_(SoundEvents.f_144073_, 1.6f, 0.8f); }
        }
    }

    // --- the grab -------------------------------------------------------------

    public @Nullable LivingEntity held() {
        // Resolves the UUID on each call, so a victim that is no longer alive, no longer riding
        // this boss, or missing yields null.
        if (heldId == null || !(m_9236_() instanceof ServerLevel sl)) return null;
        Entity e = sl.m_8791_(heldId);
        return e instanceof LivingEntity le && le.m_6084_() && le.m_20202_() == this ? le : null;
    }

    /**
     * Matches by UUID without looking the entity up, and is false while release() runs or once the
     * boss's m_6084_ check fails.
     */
    public boolean holds(Entity e) { return !releasing && heldId != null && e.m_20148_().equals(heldId) && m_6084_(); }

    private void grab(ServerLevel level) {
        Vec3 f = facing();
        LivingEntity victim = null;
        // Starting the best distance at 9 means any candidate that passes the reach-2 limit can
        // win.
        double best = 9;
        // The search box is the boss's box grown by 3 sideways and 1.5 up and down; reach is
        // measured edge to edge as in chooseMove.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(3, 1.5, 3), this::isFoe)) {
            Vec3 rel = e.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(rel.f_82479_, 0, rel.f_82481_);
            double reach = flat.m_82553_() - (m_20205_() + e.m_20205_()) * 0.5;
            // Skips foes that are too far, already in a riding relation, taller than 3 blocks, or
            // marked immune by FormLogic.grabImmune.
            if (reach > 2.0 || e.m_20159_() || e.m_20160_()
                    || e.m_20206_() > 3.0f || FormLogic.grabImmune(e)) continue;
            // Foes more than half a block away horizontally must also score at least 0.3 when
            // facing() is dotted with their direction.
            if (flat.m_82556_() > 0.25 && f.m_82526_(flat.m_82541_()) < 0.3) continue;   // the snap takes what is in front
            // Takes the nearest edge gap, so with candidates at 1.2 and 0.4 the one at 0.4 is
            // grabbed.
            if (reach < best) { best = reach; victim = e; }
        }
        m_5496_(SoundEvents.f_12317_, 1.4f, 0.5f);
        // A miss plays its own 16-tick recovery, and grabCooldown stays set from startMove.
        if (victim == null) { start(GRAB_MISS, LENGTH[GRAB_MISS]); return; }
        heldId = victim.m_20148_();
        releasing = false;
        // Makes the victim ride the boss; the riding hooks below then hold it in front of the
        // body.
        victim.m_7998_(this, true);
        victim.f_19864_ = true;          // flag the motion change
        m_5496_(SoundEvents.f_12314_, 1.6f, 0.6f);
        start(GRAB_LIFT, LENGTH[GRAB_LIFT]);
    }

    private void slamDown(ServerLevel level) {
        LivingEntity victim = held();
        Vec3 forward = bodyPoint(0, 0, 1.8);
        Vec3 ground = groundAt(forward);
        // The point is fixed here so the stab at GRAB_STAB tick 10 hits where the victim was put
        // down.
        stabAt = ground != null ? ground : forward;
        // Detaches the victim before moving it, so the riding hooks no longer place it.
        release();
        if (victim != null) {
            victim.m_6021_(stabAt.f_82479_, stabAt.f_82480_, stabAt.f_82481_);
            // Clears f_19802_ so the slam's damage is not blocked by an earlier hit.
            if (victim.f_19802_ > 0) victim.f_19802_ = 0;
            // The slam deals 1.2 times the boss's own f_22281_ attribute value, with no knockback.
            hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 1.2f, Vec3.f_82478_, 0, 0);
            // Both effects last 30 ticks, long enough to cover the stab at GRAB_STAB tick 10.
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 5, false, false));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 128, false, false));   // can't jump out
        }
        dustBurst(level, stabAt, 1.4);
        groundCrack(level, stabAt, 1.2);
        m_5496_(SoundEvents.f_11668_, 0.9f, 0.5f);
        m_5496_(SoundEvents.f_11913_, 0.6f, 1.3f);
    }

    private void stab(ServerLevel level) {
        // The stab deals 2.2 times the boss's f_22281_ value, the largest multiplier in this
        // class.
        float power = (float) m_21133_(Attributes.f_22281_) * 2.2f;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(stabAt, stabAt).m_82377_(2, 2, 2), this::isFoe)) {
            // 3.24 is a radius of 1.8 squared, measured horizontally at each foe's own height
            // within the 2-block box.
            if (e.m_20275_(stabAt.f_82479_, e.m_20186_(), stabAt.f_82481_) <= 3.24) {
                // Clears f_19802_ on each foe in range before the damage, so a victim hit by the
                // slam moments earlier still takes it.
                e.f_19802_ = 0;
                hurtFoe(e, power, Vec3.f_82478_, 0, 0);
            }
        }
        DivineLightEntity.beam(level, stabAt.m_82520_(0, 3, 0), stabAt, WIND, 0.2f, 5);
        DivineLightEntity.burst(level, stabAt.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 2.2, WIND, 0.25f, 8);
        level.m_8767_(ParticleTypes.f_123797_, stabAt.f_82479_, stabAt.f_82480_ + 0.5, stabAt.f_82481_, 16, 0.4, 0.4, 0.4, 0.3);
        dustBurst(level, stabAt, 1.2);
        m_5496_(SoundEvents.f_12313_, 1.8f, 0.6f);
        m_5496_(SoundEvents.f_11668_, 1.0f, 0.6f);
    }

    private void release() {
        // The flag covers the whole detach, so holds() reads false while the passenger is let go.
        releasing = true;
        LivingEntity e = held();
        // Lets the held entity dismount first, then m_20153_ clears the boss's own passengers.
        if (e != null) e.m_8127_();
        m_20153_();
        heldId = null;
        releasing = false;
    }

    /** Holds the passenger in front of the body: raised during the lift, lowered during the slam. */
    @Override
    protected void m_19956_(Entity e, Entity.MoveFunction set) {
        // Returns early for entities that fail the m_20363_ check, leaving their placement alone.
        if (!m_20363_(e)) return;
        float lift = 1.4f;
        // During the lift the height rises from 1.4 to 2.4 over the first 10 ticks; at tick 5 it
        // is 1.9.
        if (getAction() == GRAB_LIFT) lift = 1.4f + Math.min(1f, stageOrAge() / 10f) * 1.0f;
        else if (getAction() == GRAB_SLAM) lift = Math.max(0f, 2.4f - stageOrAge() * 0.6f);
        // The point sits 1.3 ahead and 0.2 to the side of the body, at the computed height.
        Vec3 at = bodyPoint(-0.2, lift, 1.3);
        set.m_20372_(e, at.f_82479_, at.f_82480_, at.f_82481_);
    }
    /**
     * When m_9236_().f_46443_ is set it uses actionAge(0); otherwise it uses the base class's
     * stageTime.
     */
    private float stageOrAge() { return m_9236_().f_46443_ ? actionAge(0) : stageTime; }

    @Override public boolean shouldRiderSit() { return false; }
    @Override public @Nullable LivingEntity m_6688_() { return null; }

    // --- riding ---------------------------------------------------------------

    protected boolean m_7310_(Entity e) {    // canAddPassenger
        // Takes one passenger at a time, and only a LivingEntity.
        return m_20197_().isEmpty() && e instanceof LivingEntity;
    }

    // --- damage taken ---------------------------------------------------------

    @Override
    protected boolean hurtFoe(LivingEntity e, float dmg, Vec3 kb, double side, double up) {
        // Its own follow-up hits skip the rest of the invulnerability it caused.
        if (e.f_19802_ > 10 && e.m_21225_() != null
                && e.m_21225_().m_7639_() == this) e.f_19802_ = 0;
        // The invulnerability reset above runs before the base hit, so follow-up hits in a chain
        // can land.
        boolean hit = super.hurtFoe(e, dmg, kb, side, up);
        // Red sparks appear only when the base class reports the hit landed, placed at 60 percent
        // of the victim's height.
        if (hit) ((ServerLevel) m_9236_()).m_8767_(RED_SPARK, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 8, 0.25, 0.3, 0.25, 0);
        return hit;
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Read before any change, so canStagger judges the action that was running when the blow
        // landed.
        int act = getAction();
        // Immobilized: shake it off, drop anything held and escape into the leaves.
        if (m_21023_(ModEffects.IMMOBILIZED.get())) {
            // Removing the effect and dropping any victim frees the boss at once; it then vanishes
            // without a stagger or poise gain.
            m_21195_(ModEffects.IMMOBILIZED.get());
            release();
            m_20242_(false);
            followUp = f_19796_.m_188499_() ? LEAF_SWING : LEAF_DOUBLE;
            // Recording the escape move as lastMove keeps chooseMove from picking the same leaf
            // move right after.
            lastMove = followUp;
            leafHide();
            return;
        }
        // Poise keeps piling up during actions that cannot stagger, so the next blow in a
        // staggerable action can trigger it.
        poise += amount;
        // Either one blow at the configured size or a total of 70 will do it; with poise at 60, a
        // 15-point hit brings it to 75.
        if (amount >= YinTigerConfig.staggerBlow() || poise >= 70) {
            if (canStagger(act)) {
                poise = 0;
                // Drops any victim and calls m_20242_(false), so a stagger in the air or mid-grab
                // still ends cleanly.
                release();
                m_20242_(false);
                grabNext = true;                 // the next move after a stagger is a leaf move
                m_5496_(SoundEvents.f_12362_, 1.4f, 0.7f);
                // Starting STAGGER directly replaces the current action without passing through
                // finishAction.
                start(STAGGER, LENGTH[STAGGER]);
            }
        }
    }

    private boolean canStagger(int act) {
        // Idle (0) counts as staggerable; the hanging, falling, hidden and grab-lift or slam
        // stages do not.
        return switch (act) {
            case 0, COMBO, FLIP_LAND, BACKSTEP, LEAF_HIDE,
                 APPEAR_SWING, DOUBLE_RUSH, PLUNGE_LAND, GRAB_STAB, GRAB_MISS -> true;
            // CHARGED is staggerable only before tick 24, which is during the three-swing flurry,
            // never the charge-up or the slash.
            case CHARGED -> stageTime < CHARGE_FROM;   // only before the charge-up
            default -> false;
        };
    }

    // =========================================================================
    // TICK / GROUND / STATE
    // =========================================================================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The rest of the tick runs only when m_9236_().f_46443_ is not set.
        if (m_9236_().f_46443_) return;
        int act = getAction();
        if (hidden && act != HIDDEN) hide(false);                 // the interruption paths funnel here
        // Any action other than the lift and slam drops the victim, so a stagger or cut-short grab
        // frees it here.
        if (heldId != null && act != GRAB_LIFT && act != GRAB_SLAM) release();

        // Greets a player target once, when near.
        LivingEntity t = m_5448_();
        // Checked each tick until it fires: the target must be a Player, pass m_6084_, and be
        // closer than 24.
        if (!greeted && t instanceof Player && t.m_6084_() && m_20270_(t) < 24) {
            greeted = true;
            say("message.wukong.yin_tiger.new_blade");
        }

        // These five actions hover or follow an arc; for every other action the flag read by
        // m_20068_ is cleared.
        if (act != HIDDEN && act != PLUNGE_HANG && act != PLUNGE_FALL && act != FLIP
                && act != BACKSTEP && m_20068_()) m_20242_(false);
    }

    /** The first standing spot below {@code at}, searched from three blocks above to eight below. */
    @Nullable Vec3 groundAt(Vec3 at) {
        // Searches from the higher of the point and the boss's feet, so a point below the boss is
        // scanned from the boss's height.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, Math.max(at.f_82480_, m_20186_()), at.f_82481_);
        // Twelve heights, from 3 above the base down to 8 below; at a base of y 64 that is 67 down
        // to 56.
        for (int dy = 3; dy >= -8; dy--) {
            BlockPos p = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(p.m_7495_());
            // Takes the first height where the block beneath fails the m_83281_ test on its
            // m_60812_ shape and the block itself passes it.
            if (!below.m_60812_(m_9236_(), p.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()) {
                // Keeps the original x and z and uses the block's whole y, so the result sits on
                // the block's top surface.
                return new Vec3(at.f_82479_, p.m_123342_(), at.f_82481_);
            }
        }
        // No match anywhere in the twelve heights; every caller then falls back to its original
        // point.
        return null;
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Releases any victim and unhides the boss, the two states that could otherwise outlive
        // the fight.
        release();
        hide(false);
    }

    // --- NBT & sounds ---------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        // Adds nothing of its own to the tag; poise, followUp, heldId and the other fight fields
        // are not saved.
        super.m_7380_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Since hidden is not saved, this call keeps a reloaded boss from staying invisible.
        m_6842_(false);
    }

    protected SoundEvent m_7515_() { return SoundEvents.f_12280_; }
    protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12283_; }
    protected SoundEvent m_5592_() { return SoundEvents.f_12282_; }
    /**
     * The result is 0.55 plus 0.08 times the value of f_19796_.m_188501_().
     */
    @Override public float m_6100_() { return 0.55f + f_19796_.m_188501_() * 0.08f; }
    @Override public int m_8100_() { return 320; }
}
