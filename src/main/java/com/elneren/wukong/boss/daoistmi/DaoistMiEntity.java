/*
 * Runs a two-form chapter boss by overriding hooks of ChapterBossEntity: checkPhases starts the
 * intro or the transform, chooseMove picks a weighted attack from the gap to the target,
 * whileActing sends each action tick to its move method, and finishAction ends each action with a
 * rest, a strafe or a breather. The damage override holds the human form at 1 HP, and that is what
 * makes checkPhases or reactToBlow start TRANSFORM; at tick 55 of it the worm form takes over at
 * full health. The fields shared across calls hold the last move, the attacks since the last
 * breather, poise, the recent hit ticks for the corner counter, the poison clouds this boss owns
 * and the last cloud bite per victim. cleanUp removes this boss's clouds and Qi projectiles.
 */
package com.elneren.wukong.boss.daoistmi;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.RingOfFireEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Chapter boss that fights as a Daoist with a staff and, once brought down to
 * 1 HP, transforms into a poison worm at full health.
 */
public class DaoistMiEntity extends ChapterBossEntity {

    // ===================================================================
    // Bounds & size
    // ===================================================================

    public static final float WIDTH = 0.7F;
    public static final float HEIGHT = 2.0F;
    /**
     * Size used by the dimensions override whenever the form is WORM; the human form keeps the
     * size set by the entity type.
     */
    public static final float WORM_WIDTH = 0.9F;
    public static final float WORM_HEIGHT = 2.1F;

    // ===================================================================
    // Forms and action ids
    // ===================================================================

    public static final int HUMAN = 0;
    /**
     * Form ids are stored through setForm and read back with getForm; isWorm compares against
     * WORM.
     */
    public static final int WORM = 1;

    /**
     * Action ids share numbers with the forms: 0 (HUMAN) also serves as the neutral action, as the
     * setAction(HUMAN) calls and the check in startMove show, so the first real action starts at
     * 1.
     */
    public static final int INTRO = 1;

    // --- Human ---
    public static final int LEAP_SLASHES = 2;
    public static final int SLASH_KICK = 3;
    public static final int THRUST = 4;
    public static final int SPIN = 5;
    public static final int LOW_SWEEPS = 6;
    public static final int QI = 7;
    public static final int STRAFE = 8;
    public static final int STAGGER = 9;

    // --- Worm ---
    public static final int TRANSFORM = 10;
    public static final int BITE = 11;
    public static final int SPEW = 12;
    public static final int CHARGE = 13;
    public static final int STINGER = 14;

    /**
     * Size of LENGTH; every action id must stay below it.
     */
    public static final int ACTION_COUNT = 15;

    /**
     * Length in ticks of each action, handed to start(); slot 0, the neutral id, stays 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    public static final int[] HUMAN_MOVES = {LEAP_SLASHES, SLASH_KICK, THRUST, SPIN, LOW_SWEEPS, QI};
    public static final int[] WORM_MOVES = {BITE, SPEW, CHARGE, STINGER};

    static {
        // The intro's 56 ticks leave room for the three lines spoken at ticks 3, 18 and 36.
        LENGTH[INTRO] = 56;
        LENGTH[LEAP_SLASHES] = 40;
        LENGTH[SLASH_KICK] = 40;
        LENGTH[THRUST] = 28;
        LENGTH[SPIN] = 30;
        LENGTH[LOW_SWEEPS] = 36;
        LENGTH[QI] = 34;
        LENGTH[STRAFE] = 24;
        LENGTH[STAGGER] = 18;
        // 110 ticks reaches well past WORM_AT (55), so the geyser at 55 to 62 and the hisses up to
        // tick 78 play in worm form before the action ends.
        LENGTH[TRANSFORM] = 110;
        LENGTH[BITE] = 30;
        LENGTH[SPEW] = 40;
        // 44 ticks leaves ticks 31 to 43 after the burst, enough for the burst surge and its seven
        // follow-up surges (31 to 38).
        LENGTH[CHARGE] = 44;
        LENGTH[STINGER] = 44;
    }

    // ===================================================================
    // Cadence
    // ===================================================================

    /** A long rest after every three attacks. */
    private static final int BREATHER_EVERY = 3;
    /** Transform tick at which the swallow sounds play. */
    public static final int SWALLOW_AT = 34;
    /** Transform tick at which the worm form takes over. */
    public static final int WORM_AT = 55;
    /** Unfaded clouds allowed at once; the oldest past the cap fade early. */
    private static final int MAX_CLOUDS = 20;
    /** Colour of the worm's arcs. */
    public static final int POISON_GREEN = 0x8CE03A;
    /** Number of geyser surges. */
    static final int GUSH_TICKS = 8;

    // ===================================================================
    // State
    // ===================================================================

    /** Live poison clouds spilled by this boss. */
    private final List<DaoistMiPoisonEntity> clouds = new ArrayList<>();
    /** Last cloud bite per victim (entity id → game time). */
    private final Map<Integer, Long> cloudBites = new HashMap<>();
    /** Recent blow ticks, for the corner counter. */
    private final Deque<Integer> recentHits = new ArrayDeque<>();

    /**
     * -1 matches no move id, so the first choice excludes nothing; strafes do not update it.
     */
    private int lastMove = -1;
    /**
     * Counts attacks started through startMove; breather resets it once it reaches BREATHER_EVERY.
     */
    private int movesSinceBreather;
    /** Accumulated damage; enough of it breaks the stance. */
    private float poise;
    /** Play the intro on the next phase check. */
    private boolean introPending;

    /** Current strafe orbit direction. */
    private boolean strafeLeft;

    /** Last player mourned, so each defeat is spoken once. */
    @Nullable
    private Player mourned;

    public DaoistMiEntity(EntityType<? extends DaoistMiEntity> type, Level level) {
        // The boss bar is green in both forms.
        super(type, level, BossEvent.BossBarColor.GREEN);
        this.m_274367_(1.0F);
        // Experience dropped on death.
        this.f_21364_ = 110;
    }

    /**
     * Default attribute values on top of the monster set; configuredHealth and configuredDamage
     * below supply the values read from DaoistMiConfig.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 420.0)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    @Override
    protected double configuredHealth() { return DaoistMiConfig.health(); }

    @Override
    protected double configuredDamage() { return DaoistMiConfig.damage(); }

    /**
     * The form decides size, speeds, sounds, the move pool, whether damage is held at 1 HP and
     * whether the relic drops.
     */
    public boolean isWorm() { return getForm() == WORM; }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The worm box is 0.9 wide and 2.1 tall; the human form uses the size from the parent.
        return isWorm() ? EntityDimensions.m_20395_(WORM_WIDTH, WORM_HEIGHT)
                : super.m_6972_(pose);
    }

    @Override
    protected double keepDistance() { return isWorm() ? 2.4 : 2.6; }

    /**
     * The worm is slower at both paces: 0.8 walking and 1.05 running, against 1.1 and 1.5 for the
     * human.
     */
    @Override
    protected double walkSpeed() { return isWorm() ? 0.8 : 1.1; }

    @Override
    protected double runSpeed() { return isWorm() ? 1.05 : 1.5; }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Only the two scripted sequences, intro and transform, are untouchable actions.
        return action == INTRO || action == TRANSFORM;
    }

    /**
     * True only in worm form; the human body is held at 1 HP by the damage override, so in normal
     * play the relic comes from the worm.
     */
    @Override
    protected boolean dropsRelicNow() { return isWorm(); }

    // ===================================================================
    // Setup
    // ===================================================================

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Fresh spawns open with the intro.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** Skips the intro. */
    public void skipIntro() { this.introPending = false; }

    /** Switches straight into the worm form at full health. */
    public void becomeWorm() {
        // Resetting to the neutral action id drops any move in progress. Bit 1 of phasesDone is
        // set exactly as the transform does at tick 55, so both routes leave the same phase
        // record.
        this.setAction(HUMAN);
        this.setForm(WORM);
        this.phasesDone |= 1;
        this.m_21153_(this.m_21233_());
        this.m_6210_();
    }

    /** Puts him back in the human form at full health. */
    public void becomeHumanForFilm() {
        this.setAction(HUMAN);
        this.setForm(HUMAN);
        // Clears the same phasesDone bit that becomeWorm and the transform set, so the transform
        // can run again.
        this.phasesDone &= ~1;
        this.m_21153_(this.m_21233_());
        this.m_6210_();
    }

    /** Holds off choosing the next move for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Keeps the larger of the current and requested cooldown, so a short hold does not cut a
        // longer one: with 30 ticks left, holdMoves(10) keeps 30.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Lifts a move hold. */
    public void freeMoves() {
        // Resets to zero even if a longer hold was set.
        this.moveCooldown = 0;
    }

    /** Current stage time, for tests. */
    public int stageTimeForTests() { return this.stageTime; }

    @Override
    protected void tickCooldowns() {
        // Poise drops by 0.5 per call and not below zero, so 40 poise drains away in 80 calls.
        this.poise = Math.max(0.0F, this.poise - 0.5F);
        // The ring remark countdown stops at 0, which lets m_8119_ speak again.
        if (this.ringLineReady > 0) this.ringLineReady--;
        // reactToBlow appends ticks in order, so the oldest is at the front and the loop can stop
        // at the first entry 40 ticks old or newer.
        while (!this.recentHits.isEmpty() && this.f_19797_ - this.recentHits.peekFirst() > 40) {
            this.recentHits.pollFirst();
        }
    }

    // ===================================================================
    // Phases
    // ===================================================================

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro goes before the transform check and is consumed here, so the next check falls
        // through to the health test.
        if (this.introPending) {
            this.introPending = false;
            faceFoe(target);
            start(INTRO, LENGTH[INTRO]);
            return true;
        }
        // Health sits at exactly 1 once the damage override has caught a lethal blow; returning
        // true reports that an action was started.
        if (!isWorm() && this.m_21223_() <= 1.0F) {
            beginTransform();
            return true;
        }
        return false;
    }

    // ===================================================================
    // Move choice
    // ===================================================================

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Gap between the two boxes, not between centres: a distance of 4.0 with widths 0.7 and
        // 0.6 gives 4.0 - 0.65 = 3.35, which falls in the middle band.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> options = new ArrayList<>();

        // Human bands: under 3 favours leap slashes, 3 to 7 favours the thrust with Qi and strafe
        // mixed in, 7 to 16 is mostly Qi; 16 or more picks nothing.
        if (!isWorm()) {
            if (gap < 3.0) {
                add(options, LEAP_SLASHES, 3);
                add(options, SLASH_KICK, 2);
                add(options, SPIN, 2);
                add(options, LOW_SWEEPS, 2);
                add(options, THRUST, 1);
            } else if (gap < 7.0) {
                add(options, THRUST, 3);
                add(options, LEAP_SLASHES, 2);
                add(options, LOW_SWEEPS, 1);
                add(options, QI, 1);
                add(options, STRAFE, 1);
            } else if (gap < 16.0) {
                add(options, QI, 3);
                add(options, STRAFE, 1);
            } else {
                return false;
            }
        } else {
            // Worm bands: under 3 mixes stinger, bite and spew, 3 to 6.5 is an even mix with the
            // charge, 6.5 to 16 favours the charge; 16 or more picks nothing.
            if (gap < 3.0) {
                add(options, STINGER, 3);
                add(options, BITE, 3);
                add(options, SPEW, 2);
            } else if (gap < 6.5) {
                add(options, BITE, 2);
                add(options, CHARGE, 2);
                add(options, SPEW, 2);
            } else if (gap < 16.0) {
                add(options, CHARGE, 3);
                add(options, SPEW, 1);
            } else {
                return false;
            }
        }

        // Dropping the last move stops an attack from repeating back to back. In the far human
        // band after a Qi only STRAFE (weight 1) is left, because strafes never become lastMove.
        options.removeIf(option -> option[0] == this.lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) total += option[1];
        // Nothing left to choose after the filter means no move this time.
        if (total == 0) return false;
        // Weighted pick: roll lies in [0, total) and each option subtracts its weight until roll
        // goes negative. With close-band weights 3, 2, 2, 2, 1 (total 10) and nothing excluded, a
        // roll of 4 passes LEAP_SLASHES (4 - 3 = 1) and stops on SLASH_KICK (1 - 2 = -1).
        int roll = this.f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    /**
     * Each option is a pair: index 0 is the move id, index 1 its weight.
     */
    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /** Starts a move from the neutral stance or a strafe; the move must fit the current form. */
    public boolean startMove(int move) {
        // Moves start only from the neutral id or a strafe, and only on the server, so one attack
        // cannot cut into another.
        if ((getAction() != HUMAN && getAction() != STRAFE) || !(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        // STRAFE counts as a non-worm move, so in worm form it slips past the next check and the
        // one after rejects it; in human form it passes both.
        boolean wormMove = move == BITE || move == SPEW || move == CHARGE || move == STINGER;
        if (wormMove != isWorm() && move != STRAFE) return false;
        if (move == STRAFE && isWorm()) return false;
        LivingEntity target = this.m_5448_();
        // Only attacks update lastMove and the breather count, so a strafe neither blocks a repeat
        // nor brings the long rest closer.
        if (move != STRAFE) {
            this.lastMove = move;
            this.movesSinceBreather++;
        }
        faceFoe(target);
        aimDash(target);
        // Each strafe picks its orbit side at random.
        if (move == STRAFE) this.strafeLeft = this.f_19796_.m_188499_();
        start(move, LENGTH[move]);
        shout(move);
        return true;
    }

    /** Announces the named human moves to nearby players. */
    private void shout(int move) {
        // Only the six human attacks have a line; worm moves and strafe map to null and say
        // nothing.
        String key = switch (move) {
            case LEAP_SLASHES -> "wild_horse";
            case SLASH_KICK -> "pluck_stars";
            case THRUST -> "white_snake";
            case SPIN -> "python";
            case LOW_SWEEPS -> "grass";
            case QI -> "clouds";
            default -> null;
        };
        if (key != null) tellNearby("message.wukong.daoist_mi.shout." + key, ChatFormatting.GOLD);
    }

    /**
     * After every third counted attack the rest is 30 ticks (44 for the worm). Otherwise the human
     * strafes with 45% odds when he has a target, or else rests 10 to 21 ticks; the worm's short
     * rest is 24 to 35.
     */
    private void breather() {
        // The worm rests a little longer after each move.
        int quick = isWorm() ? 14 : 0;
        if (this.movesSinceBreather >= BREATHER_EVERY) {
            this.movesSinceBreather = 0;
            rest(30 + quick);
        } else if (!isWorm() && this.f_19796_.m_188501_() < 0.45F && this.m_5448_() != null) {
            // Sometimes circle the target instead of resting.
            this.setAction(HUMAN);
            startMove(STRAFE);
        } else {
            rest(10 + this.f_19796_.m_188503_(12) + quick);
        }
    }

    // ===================================================================
    // Actions
    // ===================================================================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the action tick passed in by the base; each move compares it against fixed frames.
        switch (action) {
            case INTRO -> intro(target, t);
            case LEAP_SLASHES -> leapSlashes(level, target, t);
            case SLASH_KICK -> slashKick(level, target, t);
            case THRUST -> thrust(level, target, t);
            case SPIN -> spin(level, target, t);
            case LOW_SWEEPS -> lowSweeps(level, target, t);
            case QI -> qi(level, target, t);
            case STRAFE -> strafe(target, t);
            case STAGGER -> {
                // A stagger slides back for its first five ticks through a negative step, then
                // stands still.
                if (t < 5) stepForward(-0.14); else still();
            }
            case TRANSFORM -> transform(level, target, t);
            case BITE -> bite(level, target, t);
            case SPEW -> spew(level, target, t);
            case CHARGE -> charge(level, target, t);
            case STINGER -> stinger(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // The scripted actions and strafes end in short fixed or random rests (a strafe rests 4 to
        // 9 ticks); each attack ends in breather, which chooses between a rest, a strafe and the
        // long break.
        switch (action) {
            case INTRO -> rest(8);
            case STRAFE -> rest(4 + this.f_19796_.m_188503_(6));
            case STAGGER -> rest(8);
            case TRANSFORM -> rest(10);
            default -> {
                // Restore gravity after airborne moves.
                this.m_20242_(false);
                breather();
            }
        }
    }

    // ---------- intro ----------

    private void intro(@Nullable LivingEntity target, int t) {
        // He stands facing the target for the whole intro, so players get the speech without being
        // attacked.
        still();
        faceFoe(target);
        if (t == 3) {
            say("message.wukong.daoist_mi.intro_1");
            this.m_5496_(SoundEvents.f_12509_, 1.2F, 0.8F);
        }
        if (t == 18) say("message.wukong.daoist_mi.intro_2");
        if (t == 36) {
            say("message.wukong.daoist_mi.intro_3");
            this.m_5496_(SoundEvents.f_11677_, 1.0F, 1.3F);
        }
    }

    // ---------- leap, two slashes and an overhead finisher ----------

    private void leapSlashes(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Frames: wind-up to tick 5, flight on 6 to 11, slashes at 12 and 18, overhead finisher at
        // 25.
        if (t < 6) {
            faceFoe(target);
            still();
        }
        // The landing spot is planned once, on the leap frame.
        if (t == 6) {
            // Without a target he lands two blocks ahead; otherwise near the target through
            // landingNear with a 1.4 spacing.
            Vec3 to = target == null ? this.m_20182_().m_82549_(facing().m_82490_(2.0))
                    : landingNear(target, 1.4);
            Vec3 flat = to.m_82546_(this.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // The flat leap is capped at 2.6 blocks while the target height is kept: a spot 4
            // blocks away becomes a spot 2.6 along the same heading.
            if (flat.m_82553_() > 2.6) {
                to = this.m_20182_().m_82549_(flat.m_82541_().m_82490_(2.6))
                        .m_82520_(0.0, to.f_82480_ - this.m_20186_(), 0.0);
            }
            // Keep the landing spot in open space along the way.
            to = openTowards(this.m_20182_().m_82520_(0.0, 1.0, 0.0),
                    to.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0);
            // beginArc gets the planned spot and six ticks; followArc then plays steps 0 to 5 on
            // ticks 6 to 11.
            beginArc(to, 0.8, 6);
            this.m_5496_(SoundEvents.f_144167_, 0.8F, 1.3F);
        }
        if (t >= 6 && t < 12) {
            followArc(t - 6);
            faceFoe(target);
        } else if (t >= 12) {
            if (t < 26) faceFoe(target);
            // Steps at 16, 17, 23 and 24 close in between blows, but only while the box gap is
            // over 0.8, so he does not walk into the target.
            boolean room = target == null || gapTo(target) > 0.8;
            if (room && (t == 16 || t == 17 || t == 23 || t == 24)) stepForward(0.18);
            else still();
        }
        // The two slashes mirror each other: tilt -40 from the right, then +40 from the left.
        if (t == 12) slash(level, 3.0, 70.0, 0.75F, -40.0, true, 1.3);
        if (t == 18) slash(level, 3.0, 70.0, 0.75F, 40.0, false, 1.3);
        if (t == 25) {
            // The finisher is a 40-degree sector of reach 3 at full strength, with more knockback
            // (0.5) than the slashes.
            strike(3.0, 40.0, 1.0F, 0.5, 0.1);
            Vec3 f = facing();
            // The arc's normal is the flat sideways vector, so it lies in the upright plane
            // through the facing; it starts from straight up leaned 0.2 back and spans 150
            // degrees.
            DivineLightEntity.arc(level,
                    this.m_20182_().m_82520_(0.0, 1.1, 0.0),
                    new Vec3(f.f_82481_, 0.0, -f.f_82479_),
                    new Vec3(0.0, 1.0, 0.0)
                            .m_82549_(f.m_82490_(-0.2)), Math.toRadians(150.0), 2.2, 0.3F,
                    0xE4F0FF, 6);
            groundCrack(level, bodyPoint(0.0, 0.0, 2.2), 0.6);
            this.m_5496_(SoundEvents.f_12316_, 1.4F, 1.1F);
        }
    }

    // ---------- two slashes and two kicks ----------

    private void slashKick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Each step comes one tick before a blow: steps at 8, 15 and 22, slashes at 9 and 16,
        // kicks at 23 and 28.
        if (t < 27) faceFoe(target);
        boolean room = target == null || gapTo(target) > 0.8;
        if (room && (t == 8 || t == 15 || t == 22)) stepForward(0.22);
        else still();
        if (t == 9) slash(level, 2.9, 60.0, 0.7F, -65.0, true, 1.0);
        if (t == 16) slash(level, 2.9, 55.0, 0.75F, 70.0, false, 1.4);
        if (t == 23 || t == 28) {
            boolean second = t == 28;
            // The second kick hits harder and launches: strength 0.5, knockback 1.3 and lift 0.25,
            // against 0.4, 0.2 and 0.05 for the first.
            strike(2.3, 45.0, second ? 0.5F : 0.4F, second ? 1.3 : 0.2, second ? 0.25 : 0.05);
            Vec3 at = bodyPoint(0.0, second ? 1.1 : 0.9, 1.2);
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2, 0.2, 0.2, 0.05);
            this.m_5496_(second ? SoundEvents.f_12314_ : SoundEvents.f_12318_, 1.4F, second ? 1.0F : 1.2F);
        }
    }

    // ---------- straight lunging thrust ----------

    private void thrust(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Wind-up aims and holds still.
        if (t < 10) {
            faceFoe(target);
            still();
        } else if (t < 16) {
            // Lunge ticks 10 to 15 move 0.34 each while the box gap is over 0.5, so the hit at 13
            // lands in the middle of the lunge.
            boolean room = target == null || gapTo(target) > 0.5;
            if (room) stepForward(0.34);
            else still();
        } else {
            still();
        }
        if (t == 3) this.m_5496_(SoundEvents.f_11677_, 0.8F, 1.4F);

        if (t == 13) {
            // The hitbox and the beam run along the same line.
            Vec3 from = this.m_20182_().m_82520_(0.0, 1.25, 0.0);
            // The line is 4.2 blocks long from chest height 1.25; the beam is drawn from 0.7 along
            // the same line to its end.
            Vec3 to = from.m_82549_(facing().m_82490_(4.2));
            strikeLine(from, to, 1.0, 1.0F, 0.5);
            DivineLightEntity.beam(level,
                    from.m_82549_(facing().m_82490_(0.7)), to, 0xE4F0FF, 0.08F, 5);
            level.m_8767_(ParticleTypes.f_123797_, to.f_82479_, to.f_82480_, to.f_82481_, 8, 0.15, 0.15, 0.15, 0.2);
            this.m_5496_(SoundEvents.f_12316_, 1.3F, 1.2F);
            this.m_5496_(SoundEvents.f_12520_, 1.0F, 1.3F);
        }
    }

    // ---------- full-circle spin ----------

    private void spin(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turning stops on ticks 9 to 18, so the facing is fixed around the hit at 13.
        if (t < 9 || t > 18) faceFoe(target);
        if (t == 2) this.m_5496_(SoundEvents.f_11677_, 0.9F, 1.1F);

        if (t == 13) {
            // strikeAround hits all round within 3 blocks; the matching arc is a full circle with
            // an upright normal, so it lies flat.
            strikeAround(this.m_20182_(), 3.0, 0.9F, 0.6, 0.15);
            Vec3 c = this.m_20182_().m_82520_(0.0, 0.9, 0.0);
            DivineLightEntity.arc(level, c,
                    new Vec3(0.0, 1.0, 0.0), facing(), 2.0 * Math.PI, 2.7, 0.35F, 0xE4F0FF, 8);
            level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 4, 1.3, 0.1, 1.3, 0.0);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.9F);
        }
    }

    // ---------- three low sweeps ----------

    private void lowSweeps(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        boolean room = target == null || gapTo(target) > 0.8;
        // Each step window covers three ticks and ends on a sweep: 8 to 10, 15 to 17 and 22 to 24.
        if (room && ((t >= 8 && t < 11) || (t >= 15 && t < 18) || (t >= 22 && t < 25))) stepForward(0.20);
        else still();

        // Sweep frames; the sector is the same for each, and i % 2 makes the first and third trail
        // come from the right and the second from the left.
        int[] marks = {10, 17, 24};
        for (int i = 0; i < marks.length; i++) {
            if (t == marks[i]) {
                strike(2.8, 65.0, 0.55F, 0.2, 0.0);
                slashTrail(level, 2.4, 65.0, 0.0, i % 2 == 0, 0.35);
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 4, 0.6, 0.0, 0.6, 0.02);
                this.m_5496_(SoundEvents.f_12317_, 1.3F, 1.2F);
            }
        }
    }

    // ---------- Qi projectile ----------

    private void qi(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He keeps turning up to tick 13, so the aim is fixed one tick before the shot at 14.
        if (t < 14) faceFoe(target);
        if (t == 4) this.m_5496_(SoundEvents.f_144243_, 1.6F, 1.4F);
        if (t >= 4 && t < 13 && t % 2 == 0) {
            Vec3 blade = bodyPoint(-0.4, 1.9, 0.3);
            level.m_8767_(ParticleTypes.f_123810_, blade.f_82479_, blade.f_82480_, blade.f_82481_,
                    2, 0.1, 0.25, 0.1, 0.01);
        }
        if (t == 14) {
            // Without a target the Qi flies where he faces.
            Vec3 dir = target == null ? facing()
                    : new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
            // A target straight above or below gives an almost zero flat vector, which cannot be
            // normalised; the facing is used instead.
            if (dir.m_82556_() < 1.0E-4) dir = facing();
            // The Qi spawns 0.6 up and 0.9 out along the flat direction.
            DaoistMiQiEntity.fire(level, this,
                    this.m_20182_().m_82520_(0.0, 0.6, 0.0).m_82549_(dir.m_82541_().m_82490_(0.9)), dir);
            slashTrail(level, 2.0, 80.0, 0.0, true, 1.0);
            this.m_5496_(SoundEvents.f_12317_, 1.8F, 1.3F);
            this.m_5496_(SoundEvents.f_12517_, 1.0F, 1.5F);
        }
    }

    // ---------- strafe ----------

    /**
     * Circles the target sideways while easing toward four blocks away; with no
     * target he just stands.
     */
    private void strafe(@Nullable LivingEntity target, int t) {
        if (target == null) {
            still();
            return;
        }
        faceFoe(target);
        Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
        if (to.m_82556_() < 1.0E-4) {
            still();
            return;
        }
        Vec3 dir = to.m_82541_();
        // side is at right angles to the line to the target, pointing one way or the other by
        // strafeLeft.
        Vec3 side = this.strafeLeft ? new Vec3(dir.f_82481_, 0.0, -dir.f_82479_)
                : new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        double distance = Math.sqrt(to.m_82556_());
        // Radial pull is (distance - 4) * 0.05 clamped to ±0.06: at 8 blocks +0.06 toward the
        // target, at 2 blocks -0.06 away, at 4 none; it is added to a 0.16 sideways speed.
        Vec3 move = side.m_82490_(0.16).m_82549_(dir.m_82490_(Mth.m_14008_((distance - 4.0) * 0.05, -0.06, 0.06)));
        this.m_21573_().m_26573_();
        // Horizontal motion is set directly on each tick; the vertical part is read back from the
        // current motion so falling goes on.
        this.m_20334_(move.f_82479_, this.m_20184_().f_82480_, move.f_82481_);
    }

    // ===================================================================
    // Form swap
    // ===================================================================

    private void beginTransform() {
        // The same gravity restore finishAction does, needed here because a blow can start the
        // transform while an airborne leap is running.
        this.m_20242_(false);
        LivingEntity target = this.m_5448_();
        faceFoe(target);
        start(TRANSFORM, LENGTH[TRANSFORM]);
    }

    /**
     * The transformation: speech, a gathering mist, then at tick 55 the worm
     * form at full health, a poison bloom that shoves nearby foes away and a
     * geyser of gas.
     */
    private void transform(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He turns toward the target again only after tick 80, once the worm has taken over.
        if (t > 80) faceFoe(target);
        if (t == 1) this.m_5496_(SoundEvents.f_12310_, 1.4F, 0.9F);
        if (t == 4) say("message.wukong.daoist_mi.transform_1");
        if (t == 20) say("message.wukong.daoist_mi.transform_2");

        // Tick 34 matches SWALLOW_AT.
        if (t == 34) {
            this.m_5496_(SoundEvents.f_11912_, 1.6F, 0.6F);
            this.m_5496_(SoundEvents.f_12534_, 1.2F, 0.6F);
        }
        // On 44, 48 and 52 a rising sound and head mist play; pitch 1.0 + (t - 40) * 0.02 gives
        // 1.08, 1.16 and 1.24.
        if (t > 40 && t < 55 && t % 4 == 0) {
            this.m_5496_(SoundEvents.f_215762_, 1.6F, 1.0F + (t - 40) * 0.02F);
            Vec3 head = this.m_20182_().m_82520_(0.0, 1.2, 0.0);
            level.m_8767_(DaoistMiPoisonEntity.MIST, head.f_82479_, head.f_82480_, head.f_82481_, 4, 0.3, 0.3, 0.3, 0.01);
        }

        // The worm takes over.
        if (t == 55) {
            // The same form switch as becomeWorm, plus the boss bar set to 1 so it shows the
            // refilled health.
            this.setForm(WORM);
            this.phasesDone |= 1;
            this.m_21153_(this.m_21233_()); // full health
            this.bossEvent.m_142711_(1.0F);
            this.m_6210_();
            Vec3 c = this.m_20182_().m_82520_(0.0, 1.2, 0.0);
            level.m_8767_(DaoistMiPoisonEntity.MIST, c.f_82479_, c.f_82480_, c.f_82481_, 80, 1.2, 0.8, 1.2, 0.05);
            level.m_8767_(DaoistMiPoisonEntity.DARK, c.f_82479_, c.f_82480_, c.f_82481_, 40, 1.0, 0.6, 1.0, 0.05);
            spillOnGround(level, this.m_20182_(), 2.6F, 500);
            this.m_5496_(SoundEvents.f_12389_, 2.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12421_, 2.0F, 0.4F);
            this.m_5496_(SoundEvents.f_11913_, 0.6F, 1.4F);
            tellNearby("message.wukong.daoist_mi.worm", ChatFormatting.GREEN);
            // Foes in the box grown 3 sideways and 1 vertically are shoved flat; the knockback
            // call gets the negated away direction.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(3.0, 1.0, 3.0), this::isFoe)) {
                Vec3 away = victim.m_20182_().m_82546_(this.m_20182_());
                Vec3 flat = new Vec3(away.f_82479_, 0.0, away.f_82481_);
                // A foe straight above or below has no flat direction and is skipped.
                if (flat.m_82556_() > 1.0E-4) {
                    flat = flat.m_82541_();
                    victim.m_147240_(1.0, -flat.f_82479_, -flat.f_82481_);
                    victim.f_19864_ = true;
                }
            }
        }

        // The green geyser, one surge per tick.
        if (t >= 55 && t < 63) gush(level, this.m_20182_(), 3.0, t - 55);

        // Low hisses at 60, 66, 72 and 78.
        if (t > 55 && t < 80 && t % 6 == 0) this.m_5496_(SoundEvents.f_12419_, 1.4F, 0.5F);
    }

    /** One surge of the green geyser, widening with each step. */
    private void gush(ServerLevel level, Vec3 base, double radius, int step) {
        // f runs 1/8 to 1 over steps 0 to 7. With radius 3 the ring grows from 3 × 0.34375 ≈ 1.03
        // to 3.0, its height from base + 0.5 to base + 1.9, and its particle count from 10 to 24;
        // callers keep step below 8.
        double f = (step + 1.0) / 8.0; // 8 surges in all
        double r = radius * (0.25 + 0.75 * f);
        double y = base.f_82480_ + 0.3 + f * 1.6;
        int ring = 10 + step * 2;
        for (int i = 0; i < ring; i++) {
            // Each particle gets an even angular slot plus up to 0.6 of a slot of jitter, and a
            // distance of 0.75 to 1.05 of r.
            double a = (i + this.f_19796_.m_188500_() * 0.6) / ring * Math.PI * 2.0;
            double d = r * (0.75 + this.f_19796_.m_188500_() * 0.3);
            double x = base.f_82479_ + Math.cos(a) * d;
            double z = base.f_82481_ + Math.sin(a) * d;
            // One particle in three (i % 3 == 0) uses the dark gas.
            level.m_8767_(i % 3 == 0 ? DaoistMiPoisonEntity.DARK_GAS : DaoistMiPoisonEntity.GAS,
                    x, y + this.f_19796_.m_188583_() * 0.3, z, 1, 0.15, 0.2, 0.15, 0.0);
        }
        // Each surge pushes a higher head of gas above the ring.
        level.m_8767_(DaoistMiPoisonEntity.GAS, base.f_82479_, base.f_82480_ + 0.6 + f, base.f_82481_,
                6, r * 0.4, 0.5, r * 0.4, 0.0);
        level.m_8767_(DaoistMiPoisonEntity.MIST, base.f_82479_, base.f_82480_ + 0.3, base.f_82481_,
                8, r * 0.5, 0.2, r * 0.5, 0.0);
    }

    // ===================================================================
    // Worm moves
    // ===================================================================

    /** Short lunge and a poisoning bite. */
    private void bite(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Wind-up to tick 9, lunge on 10 to 14 at 0.30 per tick while the gap is over 0.6, bite at
        // 13.
        if (t < 10) {
            faceFoe(target);
            still();
        } else if (t < 15) {
            boolean room = target == null || gapTo(target) > 0.6;
            if (room) stepForward(0.30);
            else still();
        } else {
            still();
        }
        if (t == 2) this.m_5496_(SoundEvents.f_12419_, 1.6F, 0.4F);
        if (t == 13) {
            // Factor 1.0 of the attribute value; only foes actually hurt by the bite are poisoned,
            // with 100 passed to poison.
            float damage = (float) this.m_21133_(Attributes.f_22281_) * 1.0F;
            Vec3 mouth = bodyPoint(0.0, 1.3, 2.0);
            for (LivingEntity victim : inFront(3.6, 35.0)) {
                if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(this.m_20182_()), 0.4, 0.1)) {
                    DaoistMiPoisonEntity.poison(victim, this, 100);
                }
            }
            level.m_8767_(DaoistMiPoisonEntity.MIST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 20, 0.4, 0.3, 0.4, 0.03);
            spillOnGround(level, bodyPoint(0.0, 0.0, 2.0), 1.3F, 450);
            this.m_5496_(SoundEvents.f_11865_, 1.3F, 0.7F);
            this.m_5496_(SoundEvents.f_12421_, 1.4F, 0.5F);
        }
    }

    /** Spews poison ahead and leaves poisoned ground. */
    private void spew(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 12) faceFoe(target);
        if (t == 3) this.m_5496_(SoundEvents.f_12419_, 1.6F, 0.4F);

        // Spray on every tick from 12 to 22 inclusive: six mist jets per tick, each yawed by a
        // random spread scaled by 16 degrees and tipped downward, two of them with extra
        // particles.
        if (t >= 12 && t <= 22) {
            Vec3 mouth = bodyPoint(0.0, 1.1, 1.0);
            Vec3 f = facing();
            for (int i = 0; i < 6; i++) {
                Vec3 dir = f.m_82524_((float) Math.toRadians(this.f_19796_.m_188583_() * 16.0))
                        .m_82520_(0.0, -0.25 - this.f_19796_.m_188500_() * 0.3, 0.0).m_82541_();
                level.m_8767_(DaoistMiPoisonEntity.MIST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 0,
                        dir.f_82479_, dir.f_82480_, dir.f_82481_, 0.6 + this.f_19796_.m_188500_() * 0.4);
                if (i < 2) {
                    level.m_8767_(ParticleTypes.f_123753_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 0,
                            dir.f_82479_, dir.f_82480_, dir.f_82481_, 0.5);
                }
            }
            if (t == 12) {
                this.m_5496_(SoundEvents.f_12098_, 1.6F, 0.5F);
                this.m_5496_(SoundEvents.f_11917_, 1.0F, 0.6F);
            }
        }
        if (t == 14) {
            // The spew deals half the attribute value once, at tick 14, to foes within 4.5 blocks
            // and 30 degrees.
            float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.5F;
            for (LivingEntity victim : inFront(4.5, 30.0)) {
                if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(this.m_20182_()), 0.2, 0.0)) {
                    DaoistMiPoisonEntity.poison(victim, this, 100);
                }
            }
        }
        // Ground patches follow the spray outward: one 2.4 ahead at tick 15, then two more 1.1 to
        // each side and 4.2 ahead at tick 19.
        if (t == 15) spillOnGround(level, bodyPoint(0.0, 0.0, 2.4), 1.6F, 520);
        if (t == 19) { // two more patches further out
            spillOnGround(level, bodyPoint(1.1, 0.0, 4.2), 1.4F, 480);
            spillOnGround(level, bodyPoint(-1.1, 0.0, 4.2), 1.4F, 480);
        }
    }

    /** Telegraphed charge that ends in a poison burst. */
    private void charge(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 12) {
            // Wind-up: keeps re-aiming until the charge starts.
            faceFoe(target);
            aimDash(target);
            still();
            // Ground cracks on ticks 0, 4 and 8 mark the coming charge.
            if (t % 4 == 0) groundCrack(level, this.m_20182_(), 0.4);
            if (t == 2) this.m_5496_(SoundEvents.f_12419_, 1.8F, 0.35F);
            return;
        }
        // Run on ticks 12 to 30: 0.55 per tick along dashDirection unless the gap is under 0.8;
        // the hit line runs 1.4 blocks from where he stood at the start of the tick.
        if (t <= 30) {
            Vec3 before = this.m_20182_();
            boolean near = target != null && gapTo(target) < 0.8;
            if (!near) {
                this.m_20334_(this.dashDirection.f_82479_ * 0.55, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.55);
                this.f_19812_ = true;
            } else {
                still();
            }
            this.m_21573_().m_26573_();
            Vec3 from = before.m_82520_(0.0, 1.0, 0.0);
            strikeLine(from, from.m_82549_(this.dashDirection.m_82490_(1.4)), 1.0, 0.6F, 0.5);
            if (t % 2 == 0) {
                level.m_8767_(DaoistMiPoisonEntity.MIST, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 4, 0.3, 0.2, 0.3, 0.01);
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 2, 0.2, 0.0, 0.2, 0.01);
            }
            if (t == 12) this.m_5496_(SoundEvents.f_12361_, 1.4F, 1.2F);
            // Trail patches at t = 15, 21 and 27, where (t - 12) % 6 == 3.
            if ((t - 12) % 6 == 3) spillOnGround(level, this.m_20182_(), 1.0F, 400); // poison trail
            // On reaching the target early, actionTicks is capped at 44 - 31 = 13 and stageTime
            // set to 31, and the burst fires now; if tick 31 still comes round, burstDone stops a
            // second burst.
            if (near && t < 30) {
                // Reached the target early: skip ahead to the burst.
                this.actionTicks = Math.min(this.actionTicks, LENGTH[CHARGE] - 31);
                this.stageTime = 31;
                poisonBurst(level);
            }
        } else {
            still();
            if (t == 31) poisonBurst(level);
            // After the burst, each later tick plays one more surge at the burst spot until
            // gushStep reaches 8; the burst itself played step 0.
            if (this.burstDone && this.gushStep < 8) gush(level, this.burstAt, 3.0, this.gushStep++);
        }
    }

    /** Geyser surges played after a burst; 8 means none pending. */
    private int gushStep = 8;
    /**
     * Centre for the follow-up surges, fixed where the burst went off even if he moves afterwards.
     */
    private Vec3 burstAt = Vec3.f_82478_;

    /** Whether the current charge's burst has gone off. */
    private boolean burstDone;

    /**
     * Acts once per charge; m_8119_ clears burstDone on each server tick when the action is not
     * CHARGE, so the next charge can burst again. Foes come from a box grown 4 sideways and 2
     * vertically, then are kept by flat distance within 3.6 plus half their width, compared as
     * squares: a foe 0.6 wide is caught up to 3.9 blocks. Damage is 1.1 times the attribute value,
     * with 120 passed to poison.
     */
    private void poisonBurst(ServerLevel level) {
        if (this.burstDone) return;
        this.burstDone = true;
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 1.1F;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(4.0, 2.0, 4.0),
                v -> isFoe(v) && v.m_20275_(this.m_20185_(), v.m_20186_(), this.m_20189_()) <= (3.6 + v.m_20205_() * 0.5) * (3.6 + v.m_20205_() * 0.5))) {
            if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(this.m_20182_()), 0.9, 0.25)) {
                DaoistMiPoisonEntity.poison(victim, this, 120);
            }
        }
        Vec3 c = this.m_20182_().m_82520_(0.0, 1.0, 0.0);
        level.m_8767_(DaoistMiPoisonEntity.MIST, c.f_82479_, c.f_82480_, c.f_82481_, 70, 1.4, 0.6, 1.4, 0.06);
        level.m_8767_(ParticleTypes.f_123753_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 1.0, 0.5, 1.0, 0.1);
        spillOnGround(level, this.m_20182_(), 2.3F, 600);
        // Start the geyser here; the rest of its surges follow on later ticks.
        this.burstAt = this.m_20182_();
        this.gushStep = 0;
        gush(level, this.burstAt, 3.0, this.gushStep++);
        this.m_5496_(SoundEvents.f_12389_, 2.0F, 0.5F);
        this.m_5496_(SoundEvents.f_11913_, 0.8F, 1.3F);
    }

    /** Two sweeping stings and a downward strike, each poisoning. */
    private void stinger(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Stings at 11 and 20 swap side and tilt; the downward strike at 31 is the strongest at
        // 1.1 times the attribute value.
        if (t < 30) faceFoe(target);
        boolean room = target == null || gapTo(target) > 0.8;
        if (room && (t == 10 || t == 19 || t == 29)) stepForward(0.20);
        else still();
        if (t == 3) this.m_5496_(SoundEvents.f_12419_, 1.4F, 0.5F);
        if (t == 11 || t == 20) {
            float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.8F;
            for (LivingEntity victim : inFront(3.4, 75.0)) {
                if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(this.m_20182_()), 0.5, 0.1)) {
                    DaoistMiPoisonEntity.poison(victim, this, 80);
                }
            }
            slashTrail(level, 2.9, 75.0, t == 11 ? -25.0 : 25.0, t == 11, 1.2);
            // The poisoned patch lies 1.6 to one side for the first sting and to the other for the
            // second, matching the side of the trail.
            spillOnGround(level, bodyPoint(t == 11 ? 1.6 : -1.6, 0.0, 1.8), 1.1F, 420);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
        }
        if (t == 31) {
            float damage = (float) this.m_21133_(Attributes.f_22281_) * 1.1F;
            for (LivingEntity victim : inFront(3.0, 40.0)) {
                if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(this.m_20182_()), 0.5, 0.2)) {
                    DaoistMiPoisonEntity.poison(victim, this, 100);
                }
            }
            // The sting site leaves a poisoned patch on the ground.
            Vec3 at = ground(bodyPoint(0.0, 0.0, 2.0));
            // The crack, mist and patch all use the point snapped to footing, so they sit on the
            // ground below the sting.
            groundCrack(level, at, 1.0);
            level.m_8767_(DaoistMiPoisonEntity.MIST, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 25, 0.6, 0.2, 0.6, 0.03);
            spillOnGround(level, at, 1.3F, 450);
            this.m_5496_(SoundEvents.f_12316_, 1.5F, 0.6F);
            this.m_5496_(SoundEvents.f_12388_, 1.4F, 0.5F);
        }
    }

    // ===================================================================
    // Combat helpers
    // ===================================================================

    private List<LivingEntity> inFront(double reach, double halfAngle) {
        // A foe counts as in front when its flat distance minus half its width is within reach,
        // its height offset lies between -2 and his height + 1, and its bearing lies within
        // halfAngle of the facing; the search box is reach + 1 wide so wide foes near the edge are
        // still examined.
        List<LivingEntity> found = new ArrayList<>();
        Vec3 f = facing();
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 1.0, 2.0, reach + 1.0), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach || to.f_82480_ > this.m_20206_() + 1.0 || to.f_82480_ < -2.0) {
                continue;
            }
            // Foes within about 0.71 blocks flat (squared 0.5) skip the angle test, so one right
            // on top of him is still hit; the clamp keeps rounding from pushing the dot product
            // past ±1 before acos.
            if (flat.m_82556_() > 0.5
                    && Math.toDegrees(Math.acos(Mth.m_14008_(f.m_82526_(flat.m_82541_()), -1.0, 1.0))) > halfAngle) {
                continue;
            }
            found.add(victim);
        }
        return found;
    }

    /** One slash: the hit sector and the drawn arc cover the same span. */
    private void slash(ServerLevel level, double reach, double halfAngle, float strength,
                       double tilt, boolean fromRight, double height) {
        // The hit sector and the drawn arc share the same angle; the arc radius is 0.85 of the
        // reach, so a 3.0 reach draws a 2.55 arc.
        strike(reach, halfAngle, strength, 0.3, 0.05);
        slashTrail(level, reach * 0.85, halfAngle, tilt, fromRight, height);
        this.m_5496_(SoundEvents.f_12317_, 1.4F, 1.05F + this.f_19796_.m_188501_() * 0.2F);
    }

    /** Draws a slash's light arc, with no damage. */
    private void slashTrail(ServerLevel level, double radius, double halfAngle,
                            double tilt, boolean fromRight, double height) {
        // With tilt 0, up is straight up and start lies halfAngle off the facing toward the chosen
        // side; the arc spans twice halfAngle. fromRight flips both the start side and the normal,
        // so the two sides mirror each other.
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        double h = Math.toRadians(halfAngle);
        // `tilt` rolls the slash plane about the facing axis.
        double tiltRad = Math.toRadians(tilt);
        Vec3 up = new Vec3(0.0, Math.cos(tiltRad), 0.0).m_82549_(left.m_82490_(Math.sin(tiltRad)));
        Vec3 side = fromRight ? left.m_82548_() : left;
        // side is projected onto the plane at right angles to up, so the start point stays in the
        // tilted slash plane.
        Vec3 sideInPlane = side.m_82546_(up.m_82490_(side.m_82526_(up))).m_82541_();
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_(sideInPlane.m_82490_(Math.sin(h)));
        Vec3 normal = fromRight ? up : up.m_82548_();
        // Green in worm form, so the stinger's trails are green and the human's slashes use the
        // other colour.
        int color = isWorm() ? POISON_GREEN : 0xE4F0FF;
        DivineLightEntity.arc(level,
                this.m_20182_().m_82520_(0.0, height, 0.0).m_82549_(f.m_82490_(0.3)),
                normal, start, 2.0 * h, radius, 0.3F, color, 6);
    }

    /** A Qi projectile hit; ignores the victim's hurt cooldown. */
    void qiHits(LivingEntity victim, Vec3 motion) {
        // With the hurt cooldown cleared, a Qi can land right after a melee blow; damage is 0.8
        // times the same attribute value the melee moves scale.
        victim.f_19802_ = 0;
        hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * 0.8F, motion, 0.6, 0.15);
    }

    /** A poison cloud touching a victim. */
    void poisonHits(LivingEntity victim, float part) {
        // Each victim is bitten at most once every 10 ticks, however many clouds overlap.
        long now = this.m_9236_().m_46467_();
        // Bite times are kept per entity id in game time: with a bite at 100, a touch at 105 is
        // ignored and one at 110 bites.
        Long last = this.cloudBites.get(victim.m_19879_());
        // A time that went backwards does not block the bite.
        if (last != null && now - last < 10L && now >= last) return;
        this.cloudBites.put(victim.m_19879_(), now);
        // Old entries are pruned only once more than 32 victims are tracked, and only those over
        // 40 ticks old go.
        if (this.cloudBites.size() > 32) {
            this.cloudBites.entrySet().removeIf(e -> now - e.getValue() > 40);
        }
        // No damage share: poison only.
        if (part <= 0.0F) {
            DaoistMiPoisonEntity.poison(victim, this, 60);
            return;
        }
        // A hurt cooldown left by one of his own blows is cleared so the cloud can still deal its
        // share; a cooldown from another source is kept.
        if (victim.f_19802_ > 0 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        // Damage is the attribute value times part; poison (60) is added only when the damage
        // lands.
        if (victim.m_6469_(this.blowSource(), (float) this.m_21133_(Attributes.f_22281_) * part)) {
            DaoistMiPoisonEntity.poison(victim, this, 60);
        }
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double knockback, double uplift) {
        // His own recent hits do not leave the victim a long invulnerable window.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        boolean hurt = super.hurtFoe(victim, damage, away, knockback, uplift);
        // A player who is no longer alive after his hit gets a victory line through mourn.
        if (hurt && victim instanceof Player player && !player.m_6084_()) {
            mourn(player);
        }
        return hurt;
    }

    // ===================================================================
    // Poison clouds
    // ===================================================================

    /** Spills a poison cloud on the ground below the given point. */
    private void spillOnGround(ServerLevel level, Vec3 at, float radius, int life) {
        // The point is snapped to footing first, so clouds aimed at a leg or mouth height land on
        // the ground.
        DaoistMiPoisonEntity.spill(level, this, ground(at), radius, life);
    }

    void addCloud(DaoistMiPoisonEntity cloud) {
        // Dead clouds are dropped before counting.
        this.clouds.removeIf(c -> !c.m_6084_());
        this.clouds.add(cloud);
        int thick = 0;
        // Walks newest to oldest counting unfaded clouds; from the 21st on, each is faded, so with
        // 22 unfaded after the add, the two oldest fade.
        for (int i = this.clouds.size() - 1; i >= 0; i--) {
            DaoistMiPoisonEntity c = this.clouds.get(i);
            if (c.isFading()) continue;
            thick++;
            // Over the cap, the oldest unfaded clouds fade early.
            if (thick > MAX_CLOUDS) c.fadeNow();
        }
    }

    public int liveClouds() {
        // Pruning first means the count covers only clouds still alive.
        this.clouds.removeIf(c -> !c.m_6084_());
        return this.clouds.size();
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // His clouds and Qi projectiles go with him.
        for (DaoistMiPoisonEntity cloud : level.m_6443_(DaoistMiPoisonEntity.class,
                this.m_20191_().m_82377_(64.0, 32.0, 64.0), c -> c.ownedBy(this))) {
            // Clouds and Qi are found in a box grown 64 sideways and 32 vertically and must be
            // owned by him; any outside that box are not removed here.
            cloud.m_146870_();
        }
        for (DaoistMiQiEntity qi : level.m_6443_(DaoistMiQiEntity.class,
                this.m_20191_().m_82377_(64.0, 32.0, 64.0), q -> q.ownedBy(this))) {
            qi.m_146870_();
        }
        // The local list is emptied whatever the search found.
        this.clouds.clear();
    }

    // ===================================================================
    // Survivable bodies + poise
    // ===================================================================

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // The human body is kept at 1 HP unless the damage bypasses invulnerability; the worm can die.
        boolean guarded = !isWorm() && !source.m_269533_(DamageTypeTags.f_268738_);
        // A lethal blow to the human leaves exactly 1 HP, which checkPhases and reactToBlow read
        // as the transform trigger; damage with the bypass tag can still kill him.
        super.m_6475_(source, amount);
        if (guarded && this.m_21223_() < 1.0F) this.m_21153_(1.0F);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // At 1 HP the transform takes priority over everything else.
        if (!isWorm() && this.m_21223_() <= 1.0F && getAction() != TRANSFORM) {
            beginTransform();
            return;
        }
        // The worm builds no poise and neither staggers nor counters.
        if (isWorm()) return;
        // The hit tick is logged for the corner counter; tickCooldowns drops it after 40 ticks.
        this.recentHits.addLast(this.f_19797_);
        this.poise += amount;
        int action = getAction();
        // A stagger comes from one blow at or over the configured threshold, or from 40 built-up
        // poise, which then resets; if each is under the threshold, hits of 15, 15 and 12 a tick
        // apart reach about 41 on the third, after a drain of 1.
        if ((amount >= DaoistMiConfig.staggerBlow() || this.poise >= 40.0F) && canStagger(action)) {
            this.poise = 0.0F;
            this.m_20242_(false);
            this.m_5496_(SoundEvents.f_12310_, 1.4F, 1.0F);
            start(STAGGER, LENGTH[STAGGER]);
            return;
        }
        // Corner rule: pressed by repeated close hits while idle or strafing, he answers with the slash-kick.
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
        // Two logged hits within 40 ticks while idle or strafing, from an attacker within 3.5
        // blocks, draw an instant slash-kick; clearing the log means the next counter needs two
        // fresh hits.
        if ((action == HUMAN || action == STRAFE) && this.recentHits.size() >= 2
                && attacker != null && this.m_20270_(attacker) < 3.5) {
            this.recentHits.clear();
            // The attacker becomes the target only when he has none.
            if (this.m_5448_() == null) this.m_6710_(attacker);
            this.setAction(HUMAN);
            startMove(SLASH_KICK);
        }
    }

    private static boolean canStagger(int action) {
        // Only the neutral stance, strafing and human attacks can be cut by a stagger; the intro,
        // transform, stagger itself and worm moves cannot.
        return switch (action) {
            case HUMAN, LEAP_SLASHES, SLASH_KICK, THRUST, SPIN, LOW_SWEEPS, QI, STRAFE -> true;
            default -> false;
        };
    }

    // ===================================================================
    // Speech
    // ===================================================================

    private void mourn(Player player) {
        // Only the last mourned player is remembered, by reference, so the line repeats only when
        // a different player is defeated in between.
        if (this.mourned == player) return;
        this.mourned = player;
        say(this.f_19796_.m_188499_() ? "message.wukong.daoist_mi.won_1" : "message.wukong.daoist_mi.won_2");
    }

    // ===================================================================
    // Tick and persistence
    // ===================================================================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only draws worm mist, on one tick in three on average, and returns before any
        // server logic.
        if (this.m_9236_().f_46443_) {
            // Client: the worm drips mist near its head.
            if (this.m_6084_() && isWorm() && this.f_19796_.m_188503_(3) == 0) {
                // The mist point is 0.6 along the angle read from f_20883_ and 1.5 up.
                Vec3 head = this.m_20182_().m_82549_(Vec3.m_82498_(0.0F, this.f_20883_).m_82490_(0.6)).m_82520_(0.0, 1.5, 0.0);
                this.m_9236_().m_7106_(DaoistMiPoisonEntity.MIST,
                        head.f_82479_ + this.f_19796_.m_188583_() * 0.3,
                        head.f_82480_ + this.f_19796_.m_188583_() * 0.2,
                        head.f_82481_ + this.f_19796_.m_188583_() * 0.3, 0.0, -0.01, 0.0);
            }
            return;
        }
        // A new charge may burst again.
        if (getAction() != CHARGE) this.burstDone = false;
        LivingEntity target = this.m_5448_();
        // Mourns a target player found dead at tick time, which also covers deaths from causes
        // other than his own blows.
        if (target instanceof Player player && !player.m_6084_()) mourn(player);
        // Remark on a ring of fire nearby, at most every 600 ticks and never during the intro or transform.
        if (this.f_19797_ % 10 == 0 && this.ringLineReady == 0 && getAction() != INTRO && getAction() != TRANSFORM
                && !this.m_9236_().m_45976_(RingOfFireEntity.class,
                        this.m_20191_().m_82377_(16.0, 6.0, 16.0)).isEmpty()) {
            // The 600-tick gate counts down in tickCooldowns; the nearby search runs only on ticks
            // divisible by 10.
            this.ringLineReady = 600;
            String[] lines = {"ring_1", "ring_2", "ring_3"};
            say("message.wukong.daoist_mi." + lines[this.f_19796_.m_188503_(lines.length)]);
        }
    }

    /**
     * Ticks left before another ring remark; 0 means one may be spoken.
     */
    private int ringLineReady;

    // ===================================================================
    // Sound — voiced by his form
    // ===================================================================

    @Override
    protected SoundEvent m_7515_() { return isWorm() ? SoundEvents.f_12419_ : null; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // The sound for a damage source changes with the form.
        return isWorm() ? SoundEvents.f_12421_ : SoundEvents.f_12310_;
    }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12420_; }

    /**
     * Pitch by form: 0.45 to 0.55 for the worm, 1.0 to 1.1 for the human.
     */
    @Override
    public float m_6100_() { return isWorm() ? 0.45F + this.f_19796_.m_188501_() * 0.1F : 1.0F + this.f_19796_.m_188501_() * 0.1F; }

    @Override
    public int m_8100_() { return 160; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // The worm adds a quiet low sound before the parent's own handling.
        if (isWorm()) this.m_5496_(SoundEvents.f_12470_, 0.3F, 0.6F);
        super.m_7355_(pos, state);
    }

    // ===================================================================
    // small helpers
    // ===================================================================

    private double gapTo(LivingEntity target) {
        // The same box gap as chooseMove: centre distance minus both half-widths, negative when
        // the boxes overlap.
        return this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5;
    }

    /** Snap to the first solid footing from two blocks above to four below. */
    private Vec3 ground(Vec3 at) {
        // The scan starts from the higher of the point and his own feet and tries dy from +2 down
        // to -4, returning the floor height of the first open cell over solid footing; if none of
        // the seven cells fits, the point comes back unchanged.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, Math.max(at.f_82480_, this.m_20186_()), at.f_82481_);
        for (int dy = 2; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return at;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // m_6518_ sets the flag only on fresh spawns, so clearing it after the parent load keeps a
        // reloaded boss from replaying the intro.
        super.m_7378_(tag);
        // A loaded boss does not replay the intro.
        this.introPending = false;
    }
}
