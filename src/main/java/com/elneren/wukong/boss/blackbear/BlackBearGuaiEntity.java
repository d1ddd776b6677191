/*
 * Runs one boss enemy on top of ChapterBossEntity, whose hooks this class fills in: checkPhases
 * starts scripted actions (an intro roar after spawn, the fire burst at the 0.5 threshold, a
 * five-dash wind at 0.25 once burning), chooseMove draws a weighted random move from the gap to
 * the target and whether the target is behind, whileActing runs each tick of the current action
 * with its tick counter t, and finishAction chains multi-stage actions or starts a rest. The wind
 * flourish goes WIND_GATHER, then WIND_TELL and WIND_DASH alternating until windDashesLeft runs
 * out, then one ending; immobilizing him mid-flourish breaks it. Once FIRE_BURST switches the form
 * to BURNING, swipes, slams and hits add fire, and poise decides when heavy damage staggers him.
 */
package com.elneren.wukong.boss.blackbear;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.relic.Relic;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Black Bear Guai: a bear-form brawler with wind-dash flourishes that turns to a
 * burning form at half health.
 */
public class BlackBearGuaiEntity extends ChapterBossEntity {

    /**
     * Public size constants; no method shown here reads them.
     */
    public static final float WIDTH = 2.4F;
    public static final float HEIGHT = 3.9F;

    // forms
    public static final int BEAR = 0, BURNING = 1;

    // ---- actions ------------------------------------------------------------
    public static final int ROAR = 1;
    /**
     * Action ids run from 1 upward; 0 means no action, which startMove and canStagger both test
     * for.
     */
    public static final int DOUBLE_SWIPE = 2;
    public static final int ROARING_STOMP = 3;
    public static final int GROUND_SLAM = 4;
    public static final int PAW_SMASH = 5;
    public static final int SIDE_DRIVER = 6;
    /**
     * The RISE, LAND, HANG, AIR and similar stages are never picked by chooseMove; finishAction
     * starts each one when the stage before it ends.
     */
    public static final int SIDE_DRIVER_RISE = 7;
    public static final int ELBOW_DROP = 8;
    public static final int ELBOW_RISE = 9;
    /**
     * Back slam chain: CROUCH, LEAP, HANG, CRASH, LAND, RISE, each started from finishAction,
     * except that CRASH usually ends early through backSlamImpact.
     */
    public static final int BACK_SLAM_CROUCH = 10;
    public static final int BACK_SLAM_LEAP = 11;
    public static final int BACK_SLAM_HANG = 12;
    public static final int BACK_SLAM_CRASH = 13;
    public static final int BACK_SLAM_LAND = 14;
    public static final int BACK_SLAM_RISE = 15;
    /**
     * Jump stomp chain: CROUCH, AIR, LAND, linked in finishAction.
     */
    public static final int JUMP_STOMP_CROUCH = 16;
    public static final int JUMP_STOMP_AIR = 17;
    public static final int JUMP_STOMP_LAND = 18;
    public static final int FIVE_HIT = 19;
    public static final int PUGILIST = 20;
    /**
     * Wind chain: GATHER, then TELL and DASH taking turns once per dash, then one of POUNCE (with
     * POUNCE_RISE), DESCENT or LUNGE; BROKEN replaces the rest when the flourish is broken.
     */
    public static final int WIND_GATHER = 21;
    public static final int WIND_TELL = 22;
    public static final int WIND_DASH = 23;
    public static final int WIND_POUNCE = 24;
    public static final int WIND_POUNCE_RISE = 25;
    public static final int WIND_DESCENT = 26;
    public static final int WIND_LUNGE = 27;
    public static final int WIND_BROKEN = 28;
    public static final int FIRE_BURST = 29;
    public static final int FIRES_FURY = 30;
    public static final int TRIPPING_SWIPES = 31;
    public static final int FIRE_LUNGE = 32;
    public static final int STAGGER = 33;
    /**
     * One past the highest id, STAGGER at 33.
     */
    public static final int ACTION_COUNT = 34;

    /**
     * Non-fire opening moves; FIRE_MOVES lists the three burning-only moves that startMove also
     * accepts.
     */
    public static final int[] MOVES = {
        ROAR, DOUBLE_SWIPE, ROARING_STOMP, GROUND_SLAM, PAW_SMASH, SIDE_DRIVER,
        ELBOW_DROP, BACK_SLAM_CROUCH, JUMP_STOMP_CROUCH, FIVE_HIT, PUGILIST, WIND_GATHER,
    };
    /**
     * These three are added to the pool only when burning() is true.
     */
    public static final int[] FIRE_MOVES = {FIRES_FURY, TRIPPING_SWIPES, FIRE_LUNGE};

    // ---- timings (ticks) ----------------------------------------------------
    public static final int ROAR_TICKS = 44;
    public static final int DOUBLE_SWIPE_TICKS = 38;
    public static final int ROARING_STOMP_TICKS = 60;
    public static final int GROUND_SLAM_TICKS = 44;
    public static final int PAW_SMASH_TICKS = 66;
    public static final int SIDE_DRIVER_TICKS = 46;
    public static final int SIDE_RISE_TICKS = 30;
    public static final int ELBOW_DROP_TICKS = 42;
    public static final int ELBOW_RISE_TICKS = 26;
    /**
     * BACK_LEAP_TICKS - 1 is the arc length handed to beginArc, so the 11-tick arc ends inside the
     * 12-tick leap stage.
     */
    public static final int BACK_CROUCH_TICKS = 12, BACK_LEAP_TICKS = 12, BACK_HANG_TICKS = 6,
                    BACK_CRASH_TICKS = 14, BACK_LAND_TICKS = 30, BACK_RISE_TICKS = 28;
    /**
     * JUMP_AIR_TICKS - 1 sets the jump arc length, and finishAction snaps to that arc's last tick
     * before the landing slam.
     */
    public static final int JUMP_CROUCH_TICKS = 10, JUMP_AIR_TICKS = 16, JUMP_LAND_TICKS = 26;
    public static final int FIVE_HIT_TICKS = 86;
    public static final int PUGILIST_TICKS = 74;
    /**
     * WIND_DASH_TICKS also sets the dash's travel fraction in windDash; WIND_TELL_DELAYED_TICKS
     * replaces WIND_TELL_TICKS only for the final dash of a delayed combo.
     */
    public static final int WIND_GATHER_TICKS = 18, WIND_TELL_TICKS = 8, WIND_TELL_DELAYED_TICKS = 20, WIND_DASH_TICKS = 12;
    public static final int WIND_POUNCE_TICKS = 40, POUNCE_RISE_TICKS = 28, WIND_DESCENT_TICKS = 64, WIND_LUNGE_TICKS = 36;
    public static final int WIND_BROKEN_TICKS = 56;
    public static final int FIRE_BURST_TICKS = 84;
    public static final int FIRES_FURY_TICKS = 64;
    public static final int TRIPPING_TICKS = 66;
    public static final int FIRE_LUNGE_TICKS = 52;
    public static final int STAGGER_TICKS = 24;
    /**
     * Tick inside FIRE_BURST at which the form flips to BURNING; ticks 19 to 23 show the flare-up
     * before it.
     */
    public static final int FIRE_BURST_IGNITES = 24;

    // ---- colours ------------------------------------------------------------
    private static final int PALE = 0xD8E2EA;
    private static final int FLAME = 0xFF7A1E;
    private static final int EMBER = 0xFFB01E;
    private static final int BLUE_FLASH = 0x8CC8FF;

    /**
     * Counts the dashes still to come; windDash's finish decrements it, and knockOutOfWind zeroes
     * it.
     */
    private int windDashesLeft;
    /**
     * Set by beginWind when burning with more than one dash; the last dash then gets the longer
     * tell, flame colour, higher power and a closing fire burst.
     */
    private boolean windDelayedLast;
    /**
     * Ending picked by beginWind or forced by startWind; windEnd still overrides it by form.
     */
    private int windEnding = WIND_POUNCE;
    /**
     * windFrom and windTo are the dash endpoints interpolated in windDash; runOff is the sideways
     * run-away direction used during WIND_GATHER.
     */
    private Vec3 windFrom = Vec3.f_82478_, windTo = Vec3.f_82478_, runOff = Vec3.f_82478_;
    /**
     * Ticks down once per tickCooldowns call; chooseMove offers WIND_GATHER only at 0, beginWind
     * resets it, and it is the one field here saved to NBT.
     */
    private int windCooldown = 120;
    /**
     * Start yaw of the elbow drop twist; twistTo is the yaw he ends facing.
     */
    private float twistFrom;
    private float twistTo;
    /**
     * Last move started; chooseMove drops it from the pool so no move repeats back to back. -1
     * excludes nothing.
     */
    private int lastMove = -1;
    /**
     * Moves since the last long rest; breather resets it at 3.
     */
    private int movesSinceBreather;

    public BlackBearGuaiEntity(EntityType<? extends BlackBearGuaiEntity> type, Level level) {
        // The white boss bar colour is passed to ChapterBossEntity.
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.m_274367_(1.5F);
        this.f_21364_ = 250;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The f_22281_ value set here is read back by slam and fireBurst through m_21133_ as the
        // base for shockwave damage: at 16.0 a slam shockwave gets 16 × 0.5 = 8 and the ignition
        // ring 16 × 0.6 = 9.6, unless the attribute is changed elsewhere.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0)
                .m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22284_, 9.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    public Relic relic() {
        return Relic.CRAVING_EYES;
    }

    @Override
    protected double configuredHealth() {
        return BlackBearConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return BlackBearConfig.damage();
    }

    public boolean burning() { return getForm() == BURNING; }

    public boolean isWind() {
        // Only the hover tell and the dash count; WIND_GATHER is checked separately where it
        // matters, as in m_147207_.
        int a = getAction();
        return a == WIND_TELL || a == WIND_DASH;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Covers the fire burst transformation and the airborne part of the wind flourish.
        return action == FIRE_BURST || action == WIND_TELL || action == WIND_DASH;
    }

    @Override
    public boolean m_5825_() {
        // True whenever burning, whatever the super call would return.
        return burning() || super.m_5825_();
    }

    @Override protected double keepDistance() { return 3.6; }
    @Override protected double runSpeed() { return 1.45; }

    @Override
    protected void tickCooldowns() {
        // Clamped at 0 so chooseMove's equality test against 0 works.
        windCooldown = Math.max(0, windCooldown - 1);
        // Poise drains 0.5 per tick, so 70 built-up poise fades away in 140 ticks unless more
        // damage arrives.
        poise = Math.max(0.0F, poise - 0.5F);
    }

    // ---- phases: intro roar, half-HP fire -----------------------------------

    private boolean introPending;

    @Override
    @Nullable
    public SpawnGroupData m_6518_(net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty, net.minecraft.world.entity.MobSpawnType reason,
            @Nullable SpawnGroupData data, @Nullable net.minecraft.nbt.CompoundTag tag) {
        // Flags the intro so the first checkPhases call starts the roar; the flag isn't saved, so
        // an entity loaded from NBT skips the roar.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Checked in order: the intro first, then the fire transformation, then the burning wind;
        // each branch starts an action and returns true, and false lets normal move choice run.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(ROAR, ROAR_TICKS);
            return true;
        }
        // The index argument differs between the two thresholds (1 and 2), and the burning()
        // guards keep each branch to its own form.
        if (!burning() && crossed(0.5F, 1)) {
            faceFoe(target);
            start(FIRE_BURST, FIRE_BURST_TICKS);
            return true;
        }
        if (burning() && crossed(0.25F, 2)) {
            tellNearby("message.wukong.black_bear_guai.fiery_wind", ChatFormatting.RED);
            // Five dashes while burning makes windDelayedLast true and the ending a lunge.
            beginWind(level, target, 5);
            return true;
        }
        return false;
    }

    // ---- move selection -----------------------------------------------------

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // range is the distance minus half the sum of both m_20205_ values; with values 2.4 and
        // 0.6 and a distance of 6.0 it is 6.0 - 1.5 = 4.5, which lands in the mid band below 9.0.
        double range = dist - (m_20205_() + target.m_20205_()) * 0.5;
        // rear is true when the target is more than 110 degrees off his facing.
        boolean rear = angleTo(target) > 110.0;
        var pool = new ArrayList<int[]>();

        // Bands are checked in order: close and behind, close in front (under 3.2), mid (under
        // 9.0), then far; a target behind at 3.0 to 3.2 gets the front pool.
        if (range < 3.0 && rear) {
            add(pool, ELBOW_DROP, 4);
            add(pool, SIDE_DRIVER, 3);
            add(pool, BACK_SLAM_CROUCH, 1);
        } else if (range < 3.2) {
            add(pool, DOUBLE_SWIPE, 3);
            add(pool, ROARING_STOMP, 3);
            add(pool, GROUND_SLAM, 2);
            add(pool, PAW_SMASH, 2);
            add(pool, PUGILIST, 2);
            add(pool, FIVE_HIT, 2);
            add(pool, SIDE_DRIVER, 1);
            if (burning()) {
                add(pool, TRIPPING_SWIPES, 3);
                add(pool, FIRES_FURY, 2);
            }
        } else if (range < 9.0) {
            add(pool, BACK_SLAM_CROUCH, 1);
            add(pool, JUMP_STOMP_CROUCH, 2);
            // Zero weights are allowed here and removed in the filter below, so FIVE_HIT only
            // counts when range is under 5.5.
            add(pool, FIVE_HIT, range < 5.5 ? 2 : 0);
            if (windCooldown == 0) {
                add(pool, WIND_GATHER, burning() ? 3 : 2);
            }
            if (burning()) {
                add(pool, FIRE_LUNGE, 3);
                add(pool, FIRES_FURY, range < 5.0 ? 2 : 0);
            }
            // Beyond mid range, sometimes pick nothing and keep closing in.
            if (range > 5.0 && f_19796_.m_188503_(3) == 0) pool.clear();
        } else {
            if (windCooldown == 0) add(pool, WIND_GATHER, 5);
            add(pool, JUMP_STOMP_CROUCH, range < 12.0 ? 1 : 0);
            add(pool, BACK_SLAM_CROUCH, range < 12.0 ? 1 : 0);
        }

        // Dropping lastMove can empty a pool, for example a far target with WIND_GATHER on
        // cooldown whose only weighted entry was the last move.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        int total = 0;
        for (int[] e : pool) total += e[1];
        if (total == 0) return false;
        // Weighted draw: with DOUBLE_SWIPE 3, ROARING_STOMP 3 and GROUND_SLAM 2 the total is 8; a
        // draw of 4 gives 4 - 3 = 1, then 1 - 3 = -2 < 0, so ROARING_STOMP starts.
        int pick = f_19796_.m_188503_(total);
        for (int[] e : pool) {
            pick -= e[1];
            if (pick < 0) return startMove(e[0]);
        }
        // Reached only if the loop never goes negative, which the draw being below total prevents.
        return false;
    }

    private static void add(java.util.List<int[]> pool, int move, int weight) {
        // Each entry is {move id, weight}.
        pool.add(new int[] {move, weight});
    }

    private double angleTo(LivingEntity target) {
        // Horizontal only: the y difference is dropped so height gaps do not change the angle.
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
        // A target standing on his position counts as straight ahead.
        if (to.m_82556_() < 1.0E-4) return 0.0;
        // Result is in degrees from 0 to 180; the clamp keeps rounding in the dot product from
        // pushing acos outside its domain.
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
    }

    public boolean startMove(int move) {
        // Refused while any action runs or off the server, so callers can use the boolean to tell
        // whether a move began.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel level)) return false;
        LivingEntity target = m_5448_();
        // Set before the switch so chooseMove's filter and breather's count see this move.
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            case ROAR -> start(ROAR, ROAR_TICKS);
            case DOUBLE_SWIPE -> start(DOUBLE_SWIPE, DOUBLE_SWIPE_TICKS);
            case ROARING_STOMP -> start(ROARING_STOMP, ROARING_STOMP_TICKS);
            case GROUND_SLAM -> start(GROUND_SLAM, GROUND_SLAM_TICKS);
            case PAW_SMASH -> start(PAW_SMASH, PAW_SMASH_TICKS);
            case SIDE_DRIVER -> start(SIDE_DRIVER, SIDE_DRIVER_TICKS);
            case ELBOW_DROP -> start(ELBOW_DROP, ELBOW_DROP_TICKS);
            case BACK_SLAM_CROUCH -> start(BACK_SLAM_CROUCH, BACK_CROUCH_TICKS);
            case JUMP_STOMP_CROUCH -> start(JUMP_STOMP_CROUCH, JUMP_CROUCH_TICKS);
            case FIVE_HIT -> start(FIVE_HIT, FIVE_HIT_TICKS);
            case PUGILIST -> start(PUGILIST, PUGILIST_TICKS);
            // WIND_GATHER opens a flourish of 4 dashes when burning, 1 otherwise.
            case WIND_GATHER -> beginWind(level, target, burning() ? 4 : 1);
            case FIRES_FURY -> start(FIRES_FURY, FIRES_FURY_TICKS);
            case TRIPPING_SWIPES -> start(TRIPPING_SWIPES, TRIPPING_TICKS);
            case FIRE_LUNGE -> start(FIRE_LUNGE, FIRE_LUNGE_TICKS);
            default -> { return false; }
        }
        // The elbow drop turns by its own twist and the wind gather faces along runOff, so neither
        // is snapped to the target here.
        if (move != ELBOW_DROP && move != WIND_GATHER) faceFoe(target);
        return true;
    }

    /** Force a wind flourish with the given number of dashes and ending. */
    public boolean startWind(int dashes, int ending) {
        // Same guards as startMove. windEnding is written after beginWind so it replaces the
        // random ending, though windEnd still forces a lunge while burning and turns a stored
        // lunge into a pounce otherwise.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel level)) return false;
        beginWind(level, m_5448_(), dashes);
        windEnding = ending;
        return true;
    }

    /** Hold off fresh offence for a while. */
    public void holdMoves(int ticks) {
        // Only lengthens an existing hold, never shortens one.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        // Every third gap is a full tense pause; the rest are short.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(burning() ? 28 : 36);
        } else {
            // A short random rest: base 14 (10 when burning) plus a draw from m_188503_.
            rest(burning() ? 10 + f_19796_.m_188503_(8) : 14 + f_19796_.m_188503_(10));
        }
    }

    // ---- acts ---------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick count within the current action; each case keys its hits, facing windows
        // and movement to exact t values, so changing a *_TICKS constant can cut off a hit
        // scheduled later than the new length.
        switch (action) {
            case ROAR -> roar(level, t);
            case DOUBLE_SWIPE -> {
                if (t < 10) faceFoe(target);
                // He shuffles forward during each wind-up window and stands still otherwise.
                if (t >= 10 && t <= 13 || t >= 18 && t <= 22) stepForward(0.16);
                else still();
                // swipe arguments are reach, half-arc in degrees, power, knockback, lift, then
                // side and overhead; the two hits come from opposite sides.
                if (t == 12) swipe(level, 4.6, 75, 0.9F, 0.6, 0.15, true, false);
                else if (t == 21) swipe(level, 4.6, 75, 0.9F, 0.6, 0.15, false, false);
            }
            case ROARING_STOMP -> {
                still();
                // Re-aims before the first swipe and again between the second swipe and the stomp.
                if (t < 12 || t >= 26 && t <= 38) faceFoe(target);
                if (t == 2) m_5496_(SoundEvents.f_12285_, 2.5F, 0.55F);
                else if (t == 15) swipe(level, 4.4, 80, 0.85F, 0.5, 0.1, false, false);
                else if (t == 24) swipe(level, 4.4, 80, 0.85F, 0.5, 0.1, true, false);
                else if (t == 42) { // the stomp — a tremor ring rolls out
                    Vec3 at = bodyPoint(0.9, 0.0, 1.7);
                    // The stomp lands 1.7 ahead and 0.9 to the side, with a 4.5 shockwave ring.
                    slam(level, at, 3.6, 1.1F, 0.4, 4.5);
                }
            }
            case GROUND_SLAM -> {
                still();
                if (t < 16) faceFoe(target);
                if (t == 6) {
                    m_5496_(SoundEvents.f_12285_, 2.0F, 0.5F);
                } else if (t == 20) { // the slam — a shockwave, plus three fire lines when burning
                    Vec3 at = bodyPoint(0.0, 0.0, 3.0);
                    slam(level, at, 3.2, 1.3F, 0.5, 5.5);
                    // Three fire lines at -28, 0 and +28 degrees, five spouts each 2.4 apart,
                    // rising 9, 12, 15, 18 and 21 ticks after the slam.
                    if (burning()) {
                        for (int b = -1; b <= 1; b++) {
                            fireSpouts(level, at, facing().m_82524_((float) Math.toRadians(28.0 * b)), 5, 2.4, 6);
                        }
                    }
                }
            }
            case PAW_SMASH -> {
                still();
                // Tracks the target before the first smash and again before the heavy smash at 44.
                if (t < 17 || t >= 30 && t <= 40) faceFoe(target);
                if (t == 8) {
                    dustBurst(level, bodyPoint(-0.9, 0.0, 0.6), 1.2);
                    m_5496_(SoundEvents.f_12284_, 2.0F, 0.6F);
                } else if (t == 19) { // the first smash
                    slam(level, bodyPoint(-1.0, 0.0, 2.6), 2.6, 1.0F, 0.3, 0.0);
                } else if (t == 28) { // backhand follow-up
                    swipe(level, 4.8, 100, 0.9F, 0.4, 0.7, true, false);
                } else if (t == 44) { // the heavy smash with a shockwave
                    slam(level, bodyPoint(0.0, 0.0, 3.0), 3.4, 1.3F, 0.5, 5.0);
                }
            }
            case SIDE_DRIVER -> sideDriver(level, target, t);
            case SIDE_DRIVER_RISE -> { still(); }
            case ELBOW_DROP -> elbowDrop(level, target, t);
            case ELBOW_RISE -> { still(); }
            case BACK_SLAM_CROUCH -> { still(); faceFoe(target); }
            // The leap arc set up in finishAction lasts 11 ticks of this 12-tick stage;
            // followArcOrHover covers the leftover tick.
            case BACK_SLAM_LEAP -> followArcOrHover(t);
            case BACK_SLAM_HANG -> {
                hover();
                // Particles every second tick while he hangs above the target.
                if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                        2, 0.6, 0.4, 0.6, 0.01);
            }
            case BACK_SLAM_CRASH -> {
                // Each crash tick forces a downward pull of -1.4.
                m_20242_(false);
                m_20334_(0.0, -1.4, 0.0);
                f_19812_ = true;
                // t > 0 skips the first tick, when he has only just left the hang; the impact
                // starts BACK_SLAM_LAND, which ends this crash.
                if (t > 0 && m_20096_()) backSlamImpact(level);
            }
            case BACK_SLAM_LAND -> still();
            case BACK_SLAM_RISE -> still();
            case JUMP_STOMP_CROUCH -> { still(); faceFoe(target); }
            case JUMP_STOMP_AIR -> followArc(t);
            case JUMP_STOMP_LAND -> still();
            case FIVE_HIT -> fiveHit(level, target, t);
            case PUGILIST -> pugilist(level, target, t);
            case WIND_GATHER -> windGather(level, t);
            case WIND_TELL -> windTell(level, target, t);
            case WIND_DASH -> windDash(level, t);
            case WIND_POUNCE -> {
                // The pounce arc from windEnd lasts 10 ticks, so followArc runs for t 0 to 9 and
                // the touchdown slam falls on t 10.
                if (t < 10) followArc(t); else still();
                if (t == 10) slam(level, m_20182_(), 3.2, 1.4F, 0.4, 0.0); // touchdown
            }
            case WIND_POUNCE_RISE -> still();
            case WIND_DESCENT -> windDescent(level, target, t);
            case WIND_LUNGE -> {
                // He rushes until t 9, stopping early if already within 1.4 of the target.
                if (t <= 9) lunge(target, 0.65); else still();
                if (t == 8) swipe(level, 5.0, 100, 1.2F, 0.8, 0.2, true, false);
            }
            case WIND_BROKEN -> still();
            case FIRE_BURST -> fireBurst(level, target, t);
            case FIRES_FURY -> {
                // Re-aims before each slam; the slams at 12 and 22 hit left and right of center
                // before the torching backhand.
                if (t < 10 || t >= 22 && t <= 33) faceFoe(target);
                if (t >= 34 && t <= 41) lunge(target, 0.6); else still();
                if (t == 12) slam(level, bodyPoint(1.2, 0.0, 2.6), 2.6, 1.0F, 0.3, 0.0);
                else if (t == 22) slam(level, bodyPoint(-1.2, 0.0, 2.6), 2.6, 1.0F, 0.3, 0.0);
                else if (t == 40) swipe(level, 5.0, 100, 1.1F, 0.7, 0.2, true, false); // torching backhand
            }
            case TRIPPING_SWIPES -> {
                if (t < 8 || t > 12 && t < 20) faceFoe(target);
                // Two forward steps at 0.22 each lead into the swipes at 36 and 46.
                if (t >= 30 && t <= 36 || t >= 40 && t <= 46) stepForward(0.22); else still();
                if (t == 10) slam(level, bodyPoint(0.9, 0.0, 1.4), 2.6, 0.8F, 0.3, 0.0);
                else if (t == 24) { // the stamp — and a fire line runs ahead of it
                    Vec3 root = bodyPoint(0.0, 0.0, 3.0);
                    slam(level, root, 3.0, 1.2F, 0.4, 0.0);
                    // The burning() test can only be true here, since TRIPPING_SWIPES enters the
                    // pool only when burning.
                    if (burning()) fireSpouts(level, root, facing(), 4, 2.4, 6);
                }
                else if (t == 36) swipe(level, 4.8, 80, 0.9F, 0.5, 0.1, false, false);
                else if (t == 46) swipe(level, 4.8, 80, 0.9F, 0.5, 0.1, true, false);
            }
            case FIRE_LUNGE -> {
                // Winds up facing the target, then closes steadily until t 28 with swipes at 18
                // and 27.
                if (t < 12) { faceFoe(target); still(); }
                else if (t <= 28) lunge(target, 0.42); // close and steady
                else still();
                if (t == 18) swipe(level, 4.8, 70, 1.0F, 0.5, 0.2, true, false);
                else if (t == 27) swipe(level, 4.8, 70, 1.0F, 0.5, 0.2, false, false);
            }
            case STAGGER -> {
                still();
                // Negative step speed moves him backwards for the first six ticks.
                if (t < 6) stepForward(-0.08); // staggers back off the blow
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when an action's timer expires: stages with a follow-up start it here; every other
        // action falls to breather.
        switch (action) {
            case SIDE_DRIVER -> start(SIDE_DRIVER_RISE, SIDE_RISE_TICKS);
            case ELBOW_DROP -> start(ELBOW_RISE, ELBOW_RISE_TICKS);
            case BACK_SLAM_CROUCH -> {
                // Without a target the leap aims 6 blocks ahead along facing().
                leapTarget = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(6.0));
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
                dustBurst(level, m_20182_(), 2.0);
                start(BACK_SLAM_LEAP, BACK_LEAP_TICKS);
                // Leap up to a point high above the target before the crash.
                beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                        leapTarget.m_82520_(0.0, 5.0, 0.0)), 1.5, BACK_LEAP_TICKS - 1);
            }
            case BACK_SLAM_LEAP -> start(BACK_SLAM_HANG, BACK_HANG_TICKS);
            case BACK_SLAM_HANG -> {
                // The downward push starts on the same call the crash begins, before the crash
                // ticks add their own.
                start(BACK_SLAM_CRASH, BACK_CRASH_TICKS);
                m_20242_(false);
                m_20334_(0.0, -1.2, 0.0);
            }
            // Reached only if the crash timer runs out without touching ground; backSlamImpact
            // then forces the landing.
            case BACK_SLAM_CRASH -> backSlamImpact(level); // safety net for the impact
            case BACK_SLAM_LAND -> start(BACK_SLAM_RISE, BACK_RISE_TICKS);
            case JUMP_STOMP_CROUCH -> {
                // landingNear is given 0.4 here, against 2.4 for the wind descent and 0.3 for the
                // pounce.
                Vec3 landing = landingNear(target, 0.4);
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
                dustBurst(level, m_20182_(), 1.6);
                start(JUMP_STOMP_AIR, JUMP_AIR_TICKS);
                // openTowards receives points raised one block, and the result is lowered one
                // block again before use as the arc end.
                beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                        landing.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0), 4.5, JUMP_AIR_TICKS - 1);
            }
            case JUMP_STOMP_AIR -> {
                // Snaps to the arc's last tick so the slam lands where the arc ends even if the
                // stage timing drifted.
                followArc(arcTicks() - 1);
                m_20242_(false);
                slam(level, m_20182_(), 3.4, 1.3F, 0.5, 5.5);
                m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
                start(JUMP_STOMP_LAND, JUMP_LAND_TICKS);
            }
            // The gather ends into the first tell.
            case WIND_GATHER -> windTellNext(level, target);
            // windDashStart resets windFrom to where he hovers at this moment; the dash then runs
            // toward the windTo fixed during the tell.
            case WIND_TELL -> { start(WIND_DASH, WIND_DASH_TICKS); windDashStart(level); }
            case WIND_DASH -> {
                // Counted down at the end of each dash; above 0 another tell follows, at 0 the
                // ending starts.
                windDashesLeft--;
                if (windDashesLeft > 0) windTellNext(level, target);
                else windEnd(level, target);
            }
            case WIND_POUNCE -> start(WIND_POUNCE_RISE, POUNCE_RISE_TICKS);
            // Covers every action without a chained stage, including ROAR, STAGGER, WIND_BROKEN,
            // WIND_LUNGE and all the RISE and LAND stages.
            default -> breather();
        }
    }

    // ---- acts in detail -----------------------------------------------------

    private void roar(ServerLevel level, int t) {
        still();
        // Two roar sounds at t 8, before the dust ring expands.
        if (t == 8) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.6F);
            m_5496_(SoundEvents.f_12285_, 3.0F, 0.5F);
        }
        if (t >= 10 && t <= 30 && t % 5 == 0) {
            // Rings at t 10, 15, 20, 25 and 30 give radii 2.0, 2.75, 3.5, 4.25 and 5.0.
            double frac = (t - 10) * 0.15;
            int points = 16;
            for (int i = 0; i < points; i++) {
                // Sixteen evenly spaced points around a full circle.
                double a = i * 6.2831855F / (double) points;
                level.m_8767_(ParticleTypes.f_123796_,
                        m_20185_() + Math.cos(a) * (2.0 + frac), m_20186_() + 0.2, m_20189_() + Math.sin(a) * (2.0 + frac),
                        1, 0.1, 0.05, 0.1, 0.04);
            }
        }
    }

    private void sideDriver(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Two swipes, then a short hop backwards that slams down behind him.
        if (t < 10) faceFoe(target);
        if (t == 12) swipe(level, 4.2, 70, 0.8F, 0.4, 0.3, false, false);
        else if (t == 22) swipe(level, 4.2, 70, 0.8F, 0.4, 0.3, true, false);
        else if (t == 24) {
            Vec3 ground = m_20182_();
            // A 12-tick arc to 1.6 blocks behind him at height 1.2, with the same one-block raise
            // and lower around openTowards.
            beginArc(openTowards(ground.m_82520_(0.0, 1.0, 0.0),
                    ground.m_82520_(0.0, 1.0, 0.0).m_82546_(facing().m_82490_(1.6)))
                    .m_82492_(0.0, 1.0, 0.0), 1.2, 12);
        }
        // Follows the hop for t 24 to 35; the slam at 36 hits 1.8 behind.
        if (t >= 24 && t < 36) followArc(t - 24); else still();
        if (t == 36) {
            m_20242_(false);
            slam(level, bodyPoint(0.0, 0.0, -1.8), 3.2, 1.2F, 0.4, 0.0);
        }
    }

    private void elbowDrop(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ten crouch ticks; the leap is set up only on t 10.
        if (t < 10) { still(); return; } // the crouch
        if (t == 10) {
            twistFrom = m_146908_();
            // With no target he lands 3 blocks behind himself.
            Vec3 landing = target != null ? landingNear(target, 0.6) : m_20182_().m_82546_(facing().m_82490_(3.0));
            Vec3 throwDir = landing.m_82546_(m_20182_());
            // The body turns during the jump so that he faces along the jump direction.
            twistTo = throwDir.m_165925_() < 1.0E-4 ? twistFrom + 180.0F
                    : (float) (Mth.m_14136_(throwDir.f_82481_, throwDir.f_82479_) * (180.0 / Math.PI)) - 90.0F;
            Vec3 ground = m_20182_();
            // A 16-tick arc, so followArc runs from t 10 to 25 before the landing at 26.
            beginArc(openTowards(ground.m_82520_(0.0, 1.0, 0.0),
                    landing.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0), 3.0, 16);
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.7F);
        }
        if (t < 26) {
            followArc(t - 10);
            // Smoothstep of the twist over 13 ticks: at t 16, s = 6/13 ≈ 0.46, and 3s² - 2s³ ≈
            // 0.44 of the turn; the turn is full by t 23.
            float spin = Mth.m_14036_((t - 10) / 13.0F, 0.0F, 1.0F);
            spin = spin * spin * (3.0F - 2.0F * spin);
            // The yaw difference goes through Mth.m_14177_ before scaling, and the body and head
            // fields are set to the same yaw.
            float yaw = twistFrom + Mth.m_14177_(twistTo - twistFrom) * spin;
            m_146922_(yaw);
            f_20883_ = yaw;
            f_20885_ = yaw;
            return;
        }
        still();
        // The elbow lands at 26, with the slam 0.8 ahead of his new facing.
        if (t == 26) { // the elbow lands
            m_20242_(false);
            slam(level, m_20182_().m_82549_(facing().m_82490_(0.8)), 3.0, 1.3F, 0.4, 0.0);
        }
    }

    private void backSlamImpact(ServerLevel level) {
        // Shared by the in-air check in BACK_SLAM_CRASH and the fallback in finishAction; starting
        // BACK_SLAM_LAND inside it ends the crash either way.
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        // The largest slam in the file: radius 3.8, power 1.5, shockwave 6.5.
        slam(level, m_20182_(), 3.8, 1.5F, 0.6, 6.5);
        dustBurst(level, m_20182_(), 4.0);
        m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
        start(BACK_SLAM_LAND, BACK_LAND_TICKS);
    }

    private void fiveHit(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Four overhead swipes while closing in, then a wide final scoop.
        if (t < 8 || t >= 22 && t < 30) faceFoe(target);
        // Rushes from t 30 to 38, then steps in from 40 to 46.
        if (t >= 30 && t <= 38) lunge(target, 0.45); else if (t >= 40 && t <= 46) stepForward(0.15); else still();
        // Four overhead swipes at 11, 19, 36 and 46 switch sides each time; the flat scoop at 60
        // has the widest half-arc, 110.
        switch (t) {
            case 11 -> swipe(level, 4.3, 70, 0.8F, 0.3, 0.1, true, true);
            case 19 -> swipe(level, 4.3, 70, 0.8F, 0.3, 0.1, false, true);
            case 36 -> swipe(level, 4.6, 70, 1.0F, 0.5, 0.2, true, true);
            case 46 -> swipe(level, 4.6, 70, 1.0F, 0.5, 0.2, false, true);
            case 60 -> swipe(level, 5.0, 110, 0.9F, 0.8, 0.1, true, false); // final scoop
            default -> { }
        }
    }

    /** Two narrow punches, then a low slam and a heavy slam, each with a shockwave. */
    private void pugilist(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Roots in place throughout; only facing changes in the listed windows.
        still();
        if (t < 7 || t >= 20 && t <= 33 || t >= 38 && t <= 54) faceFoe(target);
        if (t == 9 || t == 17) {
            // The punches call strike directly with a narrow 45-degree half-arc and no trail;
            // punchFlash marks the right fist at t 9 and the left at t 17.
            strike(4.4, 45, 0.75F, 0.5, 0.1);
            m_5496_(SoundEvents.f_12316_, 1.6F, 0.5F);
            m_5496_(SoundEvents.f_12357_, 1.0F, 0.9F);
            punchFlash(level, t == 9);
        } else if (t == 35) {
            // The low slam lands 0.9 to the side with a 4.0 shockwave; the heavy one at t 59 lands
            // 3 ahead with 5.5.
            slam(level, bodyPoint(-0.9, 0.0, 1.5), 3.0, 1.0F, 0.35, 4.0);
        } else if (t == 59) {
            slam(level, bodyPoint(0.0, 0.0, 3.0), 3.2, 1.3F, 0.5, 5.5);
        }
    }

    /** Step forward, but hold still once close enough to the target. */
    private void lunge(@Nullable LivingEntity target, double speed) {
        // The stop test uses the same hitbox-gap formula as chooseMove, with a 1.4 threshold.
        if (target != null && m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5 < 1.4)
            still();
        else stepForward(speed);
    }

    // ---- the divine wind ----------------------------------------------------

    private Vec3 leapTarget = Vec3.f_82478_;

    private void beginWind(ServerLevel level, @Nullable LivingEntity target, int dashes) {
        // At least one dash even for a count of 0 or less, though windDelayedLast reads the raw
        // count.
        windDashesLeft = Math.max(1, dashes);
        windDelayedLast = burning() && dashes > 1;
        // Ending: always the lunge when burning, otherwise mostly a pounce, else a descent.
        if (burning()) windEnding = WIND_LUNGE;
        else windEnding = f_19796_.m_188503_(5) < 3 ? WIND_POUNCE : WIND_DESCENT;
        // The cooldown starts when the flourish starts, not when it ends.
        windCooldown = burning() ? 170 : 260;

        // Run off at an angle away from the target before the dashes.
        Vec3 away = target == null ? facing().m_82548_()
                : new Vec3(m_20185_() - target.m_20185_(), 0.0, m_20189_() - target.m_20189_());
        if (away.m_82556_() < 1.0E-4) away = facing().m_82548_();
        // Turned 60 degrees left or right at random, so he runs off at an angle instead of
        // straight away.
        runOff = away.m_82541_().m_82524_((float) Math.toRadians(f_19796_.m_188499_() ? 60 : -60));
        start(WIND_GATHER, WIND_GATHER_TICKS);
    }

    private void windGather(ServerLevel level, int t) {
        // Runs off at 0.32 along runOff for ticks 4 to 13, otherwise stands.
        if (t >= 4 && t <= 13) {
            faceTowards(m_20182_().m_82549_(runOff));
            stepForward(0.32);
        } else still();
        // Wind particles from tick 9 to the end of the 18-tick gather.
        if (t >= 9) {
            level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.6, m_20189_(), 6, 0.9, 0.9, 0.9, 0.02);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.4, m_20189_(), 4, 0.8, 0.8, 0.8, 0.01);
        }
        if (t == 10) {
            // Both gather sounds play once, at t 10.
            m_5496_(SoundEvents.f_12230_, 2.0F, 0.4F);
            m_5496_(SoundEvents.f_11886_, 0.6F, 1.6F);
        }
    }

    /** Start the hovering tell before the next dash; the last dash of a delayed combo tells longer. */
    private void windTellNext(ServerLevel level, @Nullable LivingEntity target) {
        // Same test as delayedDash(); windDashesLeft is 1 only before the final dash.
        boolean delayed = windDelayedLast && windDashesLeft == 1;
        start(WIND_TELL, delayed ? WIND_TELL_DELAYED_TICKS : WIND_TELL_TICKS);
        // m_20242_(true) here pairs with the m_20242_(false) calls in windEnd and knockOutOfWind.
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
    }

    private boolean delayedDash() {
        return windDelayedLast && windDashesLeft == 1;
    }

    private void windTell(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The tell hovers and faces the target every tick.
        hover();
        faceFoe(target);
        int tell = delayedDash() ? WIND_TELL_DELAYED_TICKS : WIND_TELL_TICKS;
        swirl(level, 1.0);
        if (delayedDash() && t % 3 == 0) // fire gathering with the wind
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.5, m_20189_(), 8, 0.7, 0.7, 0.7, 0.04);
        // The marker flashes at 4 ticks before the tell ends: t 4 normally, t 16 for the delayed
        // dash.
        if (t == tell - 4) {
            // The marker flashes out from his body toward the target.
            Vec3 body = m_20182_().m_82520_(0.0, 1.5, 0.0);
            Vec3 toward = target == null ? facing() : target.m_20182_().m_82546_(body);
            DivineLightEntity.star(level, body, toward, 2.6,
                    delayedDash() ? FLAME : BLUE_FLASH, 6);
            m_5496_(SoundEvents.f_11928_, 2.5F, 1.5F);
            if (delayedDash()) m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
        }
        // Aim: through the target and on past them.
        if (target != null) {
            Vec3 toward = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
            if (toward.m_82556_() < 1.0E-4) toward = facing();
            else toward = toward.m_82541_();
            windFrom = m_20182_();
            double reach = 3.5; // how far past the target the dash carries
            // reach 3.5 puts the dash end 3.5 blocks beyond the target along the horizontal line
            // from him.
            Vec3 toPoint = target.m_20182_().m_82549_(toward.m_82490_(reach));
            // End at the target's own height.
            windTo = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                    new Vec3(toPoint.f_82479_, target.m_20186_() + 1.0, toPoint.f_82481_))
                    .m_82492_(0.0, 1.0, 0.0);
        } else {
            // Without a target the dash runs 10 blocks straight along his facing.
            windFrom = m_20182_();
            windTo = m_20182_().m_82549_(facing().m_82490_(10.0));
        }
    }

    private void windDashStart(ServerLevel level) {
        // Overwrites the windFrom written during the tell with his position at dash start.
        windFrom = m_20182_();
        m_5496_(SoundEvents.f_11886_, 1.2F, 2.0F);
        m_5496_(SoundEvents.f_12232_, 2.0F, 0.5F);
    }

    private void windDash(ServerLevel level, int t) {
        // Kept on every dash tick, matching the tell.
        m_20242_(true);
        // Travel fraction: t 0 gives 1/10, t 9 gives 1.0, and t 10 and 11 stay clamped at 1.0, so
        // he reaches windTo two ticks before the dash ends.
        float frac = Math.min(1.0F, (t + 1) / (float) (WIND_DASH_TICKS - 2));
        Vec3 next = windFrom.m_165921_(windTo, frac);
        Vec3 prev = m_20182_();
        // Velocity is the exact step from where he is to this tick's point, so ground or blocks
        // that stop him don't skew later ticks.
        m_20256_(next.m_82546_(prev));
        f_19812_ = true;

        // Faces along the dash; a zero-length dash keeps the current facing.
        Vec3 dir = new Vec3(windTo.f_82479_ - windFrom.f_82479_, 0.0, windTo.f_82481_ - windFrom.f_82481_);
        if (dir.m_82556_() > 1.0E-4) faceTowards(m_20182_().m_82549_(dir));
        // The whole stretch covered this tick hits, not just the end point.
        boolean hot = burning();
        // Power 1.1 for the delayed dash, 0.9 when burning, 0.8 otherwise.
        float power = delayedDash() ? 1.1F : hot ? 0.9F : 0.8F;
        strikeLine(prev.m_82520_(0.0, 1.2, 0.0), next.m_82520_(0.0, 1.2, 0.0), 2.4, power, 0.8);
        swirl(level, 0.6);
        level.m_8767_(ParticleTypes.f_123765_, prev.f_82479_, prev.f_82480_ + 1.3, prev.f_82481_,
                8, 0.6, 0.6, 0.6, 0.03);
        if (hot) level.m_8767_(ParticleTypes.f_123744_, prev.f_82479_, prev.f_82480_ + 1.3, prev.f_82481_,
                delayedDash() ? 14 : 6, 0.6, 0.6, 0.6, 0.05);
        // Tick 9 is the first tick at full travel, so the burst appears at the dash's end point.
        if (delayedDash() && t == WIND_DASH_TICKS - 3) {
            // The delayed dash ends in a fire burst under him.
            fireBurstAt(level, m_20182_(), 2.6);
        }
    }

    private void swirl(ServerLevel level, double radius) {
        // Four particles 90 degrees apart, the pattern angle advancing by 0.7 per unit of
        // f_19797_; height is randomised up to one block above the base 1.0.
        for (int i = 0; i < 4; i++) {
            double a = f_19797_ * 0.7 + i * 1.5707964F;
            level.m_8767_(ParticleTypes.f_123755_,
                    m_20185_() + Math.cos(a) * radius, m_20186_() + 1.0 + f_19796_.m_188500_(),
                    m_20189_() + Math.sin(a) * radius, 1, 0.1, 0.2, 0.1, 0.01);
        }
    }

    /** The ending: descent, lunge or pounce, telegraphed by a flash as it starts. */
    private void windEnd(ServerLevel level, @Nullable LivingEntity target) {
        // m_20242_(false) and a zeroed velocity come before the ending starts.
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        // A bloom to close the flourish — and the telegraph for what's coming.
        Vec3 at = m_20182_().m_82520_(0.0, 1.6, 0.0);
        faceFoe(target);
        // Burning always means a lunge; when not burning a stored lunge becomes a pounce, so a
        // lunge can't run in bear form.
        int ending = burning() ? WIND_LUNGE : (windEnding == WIND_LUNGE ? WIND_POUNCE : windEnding);
        // The flash colour tells which ending follows: FLAME for the lunge, BLUE_FLASH for the
        // others.
        DivineLightEntity.star(level, at, facing(), 3.2,
                ending == WIND_LUNGE ? FLAME : BLUE_FLASH, 7);
        DivineLightEntity.burst(level, at, new Vec3(0, 1, 0), 3.0,
                ending == WIND_LUNGE ? FLAME : BLUE_FLASH, 0.3F, 8);
        m_5496_(SoundEvents.f_11928_, 2.5F, 1.2F);
        level.m_8767_(ParticleTypes.f_123765_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 1.0, 1.0, 1.0, 0.15);

        switch (ending) {
            case WIND_DESCENT -> { // a jump that lands short of the target
                start(WIND_DESCENT, WIND_DESCENT_TICKS);
                // A 10-tick arc to a landing 2.4 from the target, short of it.
                beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                        landingNear(target, 2.4).m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0), 3.5, 10);
            }
            case WIND_LUNGE -> { // a fire burst, then a rushing swipe
                start(WIND_LUNGE, WIND_LUNGE_TICKS);
                // The fire burst plays under him as the lunge begins.
                fireBurstAt(level, m_20182_(), 2.0);
            }
            default -> { // a pounce onto the target
                start(WIND_POUNCE, WIND_POUNCE_TICKS);
                // A 10-tick arc to a landing 0.3 from the target.
                beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                        landingNear(target, 0.3).m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0), 2.5, 10);
            }
        }
    }

    private void windDescent(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The descent arc from windEnd is 10 ticks long, matching the t < 10 window.
        if (t < 10) { // still in the air
            followArc(t);
            return;
        }
        still();
        if (t == 10) {
            m_20242_(false);
            dustBurst(level, m_20182_(), 2.0);
            m_5496_(SoundEvents.f_12037_, 2.0F, 0.7F);
        }
        // Re-aims between landing and the first swipe, then again before the closing slam.
        if (t > 10 && t < 17 || t >= 30 && t <= 42) faceFoe(target);
        if (t == 19) swipe(level, 4.5, 75, 0.9F, 0.5, 0.1, false, false);
        else if (t == 29) swipe(level, 4.5, 75, 0.9F, 0.5, 0.1, true, false);
        else if (t == 45) slam(level, bodyPoint(0.0, 0.0, 3.0), 3.2, 1.3F, 0.5, 5.0); // the closing slam
    }

    // Immobilizing him during the wind flourish breaks it instead of applying the effect.
    @Override
    public boolean m_147207_(net.minecraft.world.effect.MobEffectInstance effect, @Nullable net.minecraft.world.entity.Entity source) {
        // Matches the immobilize effect during gather, tell or dash; returns true without calling
        // super, so the effect isn't passed to the base class.
        if (effect.m_19544_() == ModEffects.IMMOBILIZED.get() && (isWind() || getAction() == WIND_GATHER)
                && m_9236_() instanceof ServerLevel level) {
            knockOutOfWind(level);
            return true;
        }
        return super.m_147207_(effect, source);
    }

    private void knockOutOfWind(ServerLevel level) {
        // Zeroing the count is paired with starting WIND_BROKEN below, so no further dash or
        // ending runs.
        windDashesLeft = 0;
        m_20242_(false);
        // A small downward push of -0.3 as he drops out of the hover.
        m_20334_(0.0, -0.3, 0.0);
        Vec3 center = m_20182_().m_82520_(0.0, 1.6, 0.0);
        DivineLightEntity.burst(level, center, new Vec3(0, 1, 0), 3.5, 0xFFC23D, 0.35F, 10);
        level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 40, 1.2, 1.0, 1.2, 0.2);
        m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
        m_5496_(SoundEvents.f_12283_, 2.5F, 0.5F);
        tellNearby("message.wukong.black_bear_guai.wind_broken", ChatFormatting.GOLD);
        // WIND_BROKEN is a 56-tick stand-still; finishAction's default then starts a breather.
        start(WIND_BROKEN, WIND_BROKEN_TICKS);
    }

    // ---- fire acts ----------------------------------------------------------

    private void fireBurst(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Timeline: roar sounds at t 2, ground crack at 18, flare particles 19 to 23, ignition at
        // 24, fire patches at 30, pillar rings at 26, 36 and 46.
        still();
        if (t < 14) faceFoe(target);
        if (t == 2) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.55F);
            m_5496_(SoundEvents.f_12285_, 3.0F, 0.45F);
        } else if (t == 18) {
            dustBurst(level, bodyPoint(0.0, 0.0, 2.0), 3.0);
            groundCrack(level, bodyPoint(0.0, 0.0, 2.0), 3.0);
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.5F);
        } else if (t > 18 && t < FIRE_BURST_IGNITES) {
            // the fire catches — the ring flares up around him
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                    3, 1.5, 0.1, 1.5, 0.0);
        } else if (t == FIRE_BURST_IGNITES) {
            // The form switch comes first so later calls on this tick see burning() as true.
            setForm(BURNING);
            m_20095_();
            tellNearby("message.wukong.black_bear_guai.fire", ChatFormatting.RED);
            m_5496_(SoundEvents.f_11874_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_11705_, 3.0F, 0.4F);
            Vec3 center = m_20182_().m_82520_(0.0, 0.3, 0.0);
            // The ignition: a burst, a dome and a shockwave ring.
            DivineLightEntity.burst(level, center, new Vec3(0, 1, 0), 7.0, FLAME, 0.6F, 14);
            DivineLightEntity.dome(level, m_20182_(), 4.0, EMBER, 12);
            // The ignition ring's damage is 0.6 of the m_21133_ attribute value, against 0.5 in
            // slam.
            ShockwaveEntity.ring(level, this, m_20182_(), 7.0, (float) m_21133_(Attributes.f_22281_) * 0.6F);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.5, m_20189_(),
                    80, 1.4, 1.4, 1.4, 0.12);
        }

        // Three widening rings of fire pillars.
        if (t == 26) pillarRing(level, 4.0, 6, 0, 0);
        else if (t == 36) pillarRing(level, 7.5, 8, 0.4, 0);
        else if (t == 46) pillarRing(level, 11.0, 10, 0.2, 0);

        // Burning ground: scattered long-lived fire patches around him.
        if (t == 30 && BlackBearConfig.burningGround()) {
            // Nine patches at random angles, 4.5 to 13.5 blocks out; spots with no ground in
            // groundAt's range are skipped, so fewer may appear.
            for (int i = 0; i < 9; i++) {
                double a = f_19796_.m_188500_() * 6.2831854820251465;
                double d = 4.5 + f_19796_.m_188500_() * 9.0;
                Vec3 where = groundAt(m_20182_().m_82520_(Math.cos(a) * d, 0.0, Math.sin(a) * d));
                if (where == null) continue;
                // Patch size is 1.2 plus up to 0.8 more, and its duration 400 plus a random bonus.
                BlackBearFireEntity.patch(level, this, where, 1.2F + f_19796_.m_188501_() * 0.8F, 400 + f_19796_.m_188503_(120));
            }
        }
    }

    /** A ring of flame pillars around him at the given radius. */
    private void pillarRing(ServerLevel level, double radius, int count, double offset, int delay) {
        // Pillars are evenly spaced over a full circle from the offset angle; the delay argument
        // adds to a base of 6 plus a small random draw.
        for (int i = 0; i < count; i++) {
            double a = offset + i * 6.2831855F / count;
            Vec3 where = groundAt(m_20182_().m_82520_(Math.cos(a) * radius, 0.0, Math.sin(a) * radius));
            if (where != null) BlackBearFireEntity.pillar(level, this, where, 1.3F, 6 + delay + f_19796_.m_188503_(4));
        }
    }

    /** A line of fire columns running out from a point, each a little later than the last. */
    private void fireSpouts(ServerLevel level, Vec3 from, Vec3 toward, int count, double spacing, int firstDelay) {
        // The direction is flattened to the horizontal before normalising.
        Vec3 dir = new Vec3(toward.f_82479_, 0.0, toward.f_82481_).m_82541_();
        // Starts at i = 1, so the first spout is one spacing from the origin; with spacing 2.4 and
        // firstDelay 6, spout i stands 2.4·i out and rises after 6 + 3i ticks.
        for (int i = 1; i <= count; i++) {
            Vec3 at = groundAt(from.m_82549_(dir.m_82490_(i * spacing)));
            if (at == null) continue;
            BlackBearFireEntity.pillar(level, this, at, 1.1F, firstDelay + i * 3);
        }
    }

    /** An immediate fire pillar and burst at a point, plus a short fire patch if burning ground is on. */
    private void fireBurstAt(ServerLevel level, Vec3 at, double radius) {
        // Falls back to the raw point when groundAt finds nothing.
        Vec3 where = groundAt(at);
        if (where == null) where = at;
        // Pillar size is 0.6 × radius capped at 2.0: radius 2.6 gives 1.56, radius 3.8 gives 2.28
        // capped to 2.0.
        BlackBearFireEntity.pillar(level, this, where, (float) Math.min(2.0, radius * 0.6), 0);
        DivineLightEntity.burst(level, where.m_82520_(0.0, 0.2, 0.0), new Vec3(0, 1, 0), radius * 1.4, FLAME, 0.45F, 10);
        level.m_8767_(ParticleTypes.f_123744_, where.f_82479_, where.f_82480_ + 0.4, where.f_82481_,
                30, radius * 0.4, 0.3, radius * 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_123756_, where.f_82479_, where.f_82480_ + 0.3, where.f_82481_,
                2, radius * 0.3, 0.1, radius * 0.3, 0.0);
        // Capped so the patches don't pile up around him.
        if (BlackBearConfig.burningGround() && countPatches(level) < 22)
            BlackBearFireEntity.patch(level, this, where, (float) Math.min(1.8, radius * 0.55), 160);
    }

    private int countPatches(ServerLevel level) {
        // Counts owned fire entities within 48 of his bounding box, not only patches.
        return level.m_6443_(BlackBearFireEntity.class,
                m_20191_().m_82400_(48.0), f -> f.ownedBy(this)).size();
    }

    /** Find standing room at a point: scans from three blocks above his feet to four below. */
    @Nullable
    private Vec3 groundAt(Vec3 raw) {
        // The search starts from his own feet height, not the raw point's y, so a point given at
        // height 3 still lands on ground near his level.
        var base = BlockPos.m_274561_(raw.f_82479_, this.m_20186_(), raw.f_82481_);
        // Scans dy from 3 down to -4 and takes the highest match: the first spot whose block below
        // has a collision shape that m_83281_ reports non-empty and whose own block's shape it
        // reports empty.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_())
                return new Vec3(raw.f_82479_, feet.m_123342_(), raw.f_82481_);
        }
        return null;
    }

    // ---- attacks + vfx ------------------------------------------------------

    /** Sweep the front arc, paint the trail and play the swing sounds. */
    private void swipe(ServerLevel level, double reach, double halfArc, float power, double knockback, double lift,
            boolean fromRight, boolean overhead) {
        // The hit comes first, then the visuals and sounds; a third sound plays only when burning.
        strike(reach, halfArc, power, knockback, lift);
        trail(level, reach, halfArc, fromRight, overhead);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12357_, 1.4F, 0.75F);
        if (burning()) m_5496_(SoundEvents.f_11705_, 1.0F, 0.8F);
    }

    /** Swipe trails — a near-vertical 150° chop for overheads, a flat sweep across the half-arc otherwise. */
    private void trail(ServerLevel level, double reach, double halfArc, boolean fromRight, boolean overhead) {
        // left is fwd turned a quarter circle horizontally, (z, 0, -x), and right is its negation.
        Vec3 fwd = facing();
        Vec3 left = new Vec3(fwd.f_82481_, 0.0, -fwd.f_82479_);
        Vec3 right = left.m_82548_();
        int edge = burning() ? FLAME : PALE;
        float thick = burning() ? 0.75F : 0.55F;
        double ha = Math.toRadians(halfArc);
        // Burning switches the edge colour to FLAME and thickens the trail from 0.55 to 0.75.
        if (overhead) {
            // A steep near-vertical chop, starting on the named side.
            Vec3 side = fromRight ? right : left;
            Vec3 pivot = m_20182_().m_82520_(0.0, 2.0, 0.0)
                    .m_82549_(fwd.m_82490_(0.6)).m_82549_(side.m_82490_(0.7));
            // The chop's start vector is tilted 25 degrees back from vertical, and the arc sweeps
            // 150 degrees about the left axis.
            Vec3 tip = new Vec3(0, 1, 0).m_82490_(Math.cos(Math.toRadians(25)))
                    .m_82546_(fwd.m_82490_(Math.sin(Math.toRadians(25))));
            DivineLightEntity.arc(level, pivot, left, tip, Math.toRadians(150), reach * 0.75, thick, edge, 9);
            // The bloom particle sits 0.6 of the reach ahead and 0.6 below the pivot.
            Vec3 bloom = pivot.m_82549_(fwd.m_82490_(reach * 0.6)).m_82492_(0, 0.6, 0);
            level.m_8767_(ParticleTypes.f_123766_, bloom.f_82479_, bloom.f_82480_, bloom.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            if (burning()) {
                Vec3 below = pivot.m_82549_(fwd.m_82490_(reach * 0.7)).m_82492_(0, 1.6, 0);
                level.m_8767_(ParticleTypes.f_123744_, below.f_82479_, below.f_82480_, below.f_82481_,
                        16, 0.5, 0.3, 0.5, 0.05);
            }
            return;
        }
        Vec3 pivot = m_20182_().m_82520_(0.0, 1.8, 0.0).m_82549_(fwd.m_82490_(0.4));
        // The flat sweep starts half-arc degrees off forward on the named side and spans twice
        // that; the axis points up or down by side so the sweep turns toward the other side.
        Vec3 tip = fwd.m_82490_(Math.cos(ha)).m_82549_((fromRight ? right : left).m_82490_(Math.sin(ha)));
        Vec3 axisUp = new Vec3(0, fromRight ? 1 : -1, 0);
        DivineLightEntity.arc(level, pivot, axisUp, tip, ha * 2.0, reach * 0.85, thick, edge, 9);
        for (int i = 0; i < 3; i++) {
            // Three bloom particles at -0.6, 0 and +0.6 of the half-arc.
            Vec3 d = fwd.m_82524_((float) ((i - 1) * ha * 0.6));
            Vec3 p = pivot.m_82549_(d.m_82490_(reach * 0.7));
            level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        if (burning()) { // a streak of flame across the front arc
            for (int i = 0; i <= 6; i++) {
                // Seven flame points spread from -ha to +ha, mirrored for right-hand swipes.
                double off = -ha + (2.0 * ha) * i / 6.0;
                Vec3 d = fwd.m_82524_((float) (fromRight ? -off : off));
                Vec3 p = pivot.m_82549_(d.m_82490_(reach * 0.85));
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_,
                        3, 0.15, 0.15, 0.15, 0.02);
            }
        }
    }

    /** A quick fist flash at shoulder height for the pugilist's hits — alternating sides. */
    private void punchFlash(ServerLevel level, boolean rightFist) {
        Vec3 fwd = facing();
        // The side vector is the left perpendicular scaled by 0.8, negated for the right fist.
        Vec3 side = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_).m_82490_(rightFist ? -0.8 : 0.8);
        // The flash sits 3.4 ahead at height 2.0, near the reach of the 4.4 punch.
        Vec3 fist = m_20182_().m_82520_(0, 2.0, 0).m_82549_(fwd.m_82490_(3.4)).m_82549_(side);
        level.m_8767_(burning() ? ParticleTypes.f_123744_ : ParticleTypes.f_123796_,
                fist.f_82479_, fist.f_82480_, fist.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
    }

    /** A down-stomp: heavy single hit, dust + cracked ground, optional shockwave,
     *  and — when burning — a fire burst at the impact. */
    private void slam(ServerLevel level, Vec3 raw, double radius, float power,
            double knockback, double shockwaveRadius) {
        // Snaps the impact to ground first; if none is found it uses the raw point.
        var root = groundAt(raw);
        if (root == null) root = raw;
        // Every slam hits everything within radius at once, regardless of facing.
        strikeAround(root, radius, power, 0.6, knockback);
        dustBurst(level, root, radius * 0.8);
        groundCrack(level, root, radius);
        m_5496_(SoundEvents.f_11913_, 1.5F, 0.5F);
        m_5496_(SoundEvents.f_12599_, 1.5F, 0.5F);
        // Zero or less means no shockwave, as with the touchdown, the side driver and the first
        // paw smash.
        if (shockwaveRadius > 0.0) {
            ShockwaveEntity.ring(level, this, root, shockwaveRadius,
                    (float) m_21133_(Attributes.f_22281_) * 0.5F);
        }
        // While burning every slam also calls fireBurstAt, adding a pillar and, below the cap, a
        // patch.
        if (burning()) fireBurstAt(level, root, radius);
    }

    /**
     * Only clears f_19802_ above 10 and only when the target's m_21225_ source's m_7639_ is this
     * boss, so hits from other sources keep their protection.
     */
    @Override
    protected boolean hurtFoe(LivingEntity target, float amount, Vec3 source, double knockback, double liftBase) {
        // Cut short the invulnerability left by his own earlier hit so chained blows land.
        if (target.f_19802_ > 10 && target.m_21225_() != null
                && target.m_21225_().m_7639_() == this) target.f_19802_ = 0;
        boolean hit = super.hurtFoe(target, amount, source, knockback, liftBase);
        // Applies only to hits that super reports as landed.
        if (hit && burning()) target.m_20254_(4); // his blows set alight
        return hit;
    }

    // ---- stagger: enough damage knocks him out of certain moves

    private float poise;

    /**
     * Poise builds from every blow but only triggers a stagger during an action canStagger
     * accepts; it then resets to 0. Example: three 25-damage blows during DOUBLE_SWIPE reach 75 ≥
     * 70 and stagger him; the same blows during a wind dash keep the poise banked, minus decay.
     */
    @Override
    protected void reactToBlow(net.minecraft.world.damagesource.DamageSource source, float amount) {
        poise += amount;
        // The threshold is 70 in bear form and 90 when burning.
        if (poise >= (burning() ? 90.0F : 70.0F) && canStagger(getAction())) {
            poise = 0.0F;
            m_5496_(SoundEvents.f_12283_, 2.5F, 0.45F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    /** Only idling and the close-range ground moves can be staggered. */
    private static boolean canStagger(int action) {
        // Leaps, wind stages, transformations, rises and the stagger itself can't be interrupted.
        return switch (action) {
            case 0, DOUBLE_SWIPE, ROARING_STOMP, GROUND_SLAM, PAW_SMASH,
                 FIVE_HIT, PUGILIST, FIRES_FURY, TRIPPING_SWIPES -> true;
            default -> false;
        };
    }

    /**
     * Removes owned fire entities within 64 blocks of his block position.
     */
    @Override
    protected void cleanUp(ServerLevel level) {
        // Remove the fire entities he owns.
        for (BlackBearFireEntity fire : level.m_6443_(BlackBearFireEntity.class,
                new net.minecraft.world.phys.AABB(m_20183_()).m_82400_(64.0), f -> f.ownedBy(this))) {
            fire.m_146870_();
        }
    }

    // ---- client flames while burning

    @Override
    public void m_8119_() {
        // The guard on m_9236_().f_46443_ limits the flames to the client, and they are skipped
        // during the tell and dash.
        super.m_8119_();
        if (m_9236_().f_46443_ && burning() && !isWind() && m_6084_()) {
            for (int i = 0; i < 2; i++) {
                // Two particles per tick at ±1.6 to the side, at heights from 1.0 to 2.4, with
                // small jitter.
                double side = f_19796_.m_188499_() ? 1.6 : -1.6;
                Vec3 burst = bodyPoint(side, 1.0 + f_19796_.m_188500_() * 1.4, 0.6);
                m_9236_().m_7106_(f_19796_.m_188503_(3) == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_175834_,
                        burst.f_82479_ + f_19796_.m_188583_() * 0.2, burst.f_82480_, burst.f_82481_ + f_19796_.m_188583_() * 0.2,
                        0.0, 0.04, 0.0);
            }
        }
    }

    // ---- combat housekeeping ------------------------------------------------

    @Override protected net.minecraft.sounds.SoundEvent m_7515_() { return SoundEvents.f_12280_; }
    @Override protected net.minecraft.sounds.SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource s) { return SoundEvents.f_12283_; }
    @Override protected net.minecraft.sounds.SoundEvent m_5592_() { return SoundEvents.f_12282_; }
    /**
     * Pitch ranges from 0.5 to 0.6.
     */
    @Override public float m_6100_() { return 0.5F + f_19796_.m_188501_() * 0.1F; }
    @Override protected float m_6121_() { return 2.5F; }
    @Override protected void m_7355_(BlockPos pos, BlockState block) { m_5496_(SoundEvents.f_12284_, 1.2F, 0.6F); }
    /**
     * Returns a fixed 200.
     */
    @Override public int m_8100_() { return 200; }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        // Only windCooldown is saved; poise, lastMove and the wind fields start fresh after
        // loading.
        tag.m_128405_("WindCooldown", windCooldown);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the key reads back as 0, leaving the wind ready at once.
        windCooldown = tag.m_128451_("WindCooldown");
    }
}
