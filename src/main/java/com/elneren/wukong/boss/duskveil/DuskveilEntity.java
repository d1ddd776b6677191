/*
 * Drives a two-form boss fight on the server as a state machine of numbered actions. checkPhases
 * first plays the intro or starts the fall. chooseMove picks a weighted move for the edge-to-edge
 * gap, and startMove runs its launch and starts it. whileActing plays each tick of the running
 * action by its tick t, and finishAction chains the next action or ends the sequence with a
 * breather. The first form cannot drop below one health; reaching it runs actions 24, 25 and 26,
 * which raise the synced blood-moon flag and switch to the second form at full health. State
 * shared across these paths includes lastMove, movesSinceBreather, poise, the stake and its spot,
 * and the list of effect entities that cleanUp discards.
 */
package com.elneren.wukong.boss.duskveil;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Duskveil: a two-form chapter boss. Form one is held at one health until
 * it falls and draws its blade; form two fights with the blade and a stake.
 */
public class DuskveilEntity extends ChapterBossEntity {
    public static final float WIDTH = 3.0F;
    public static final float HEIGHT = 5.6F;

    /** Forms. */
    public static final int FIRST = 0;
    /**
     * Form values passed to setForm; isSecondPhase compares getForm against SECOND.
     */
    public static final int SECOND = 1;

    /**
     * Packed 0xRRGGBB colours for the light effects; the helpers below use bone white for
     * first-form trails and blood red for second-form trails.
     */
    public static final int BONE_WHITE = 0xF2EEE4;
    public static final int BLOOD_RED = 0xFF1E2E;

    /**
     * A synced flag, registered false in m_8097_. It is set true by the first cry of crow and by
     * becomeSecondPhase, re-applied on load, and read through bloodMoon().
     */
    private static final EntityDataAccessor<Boolean> DATA_BLOOD_MOON = SynchedEntityData
            .m_135353_(DuskveilEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Moves started since the last long rest; breather resets it once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * Runs made in the current charge sequence: reset when move 17 starts, incremented by each
     * beginChargeRun, and the sequence ends after the fourth run.
     */
    private int charges;
    /**
     * Ticks until the screech (move 28) may be offered again; set to 300 when it starts and
     * lowered by one per tick in tickCooldowns.
     */
    private int screechCooldown;

    /** Whether the double jab throws its second blow. */
    private boolean secondJab;

    /** Whether the diving leap follows the sword qi. */
    private boolean qiLeap;

    /**
     * The planted stake entity, or null when none is planted; removeStake discards it and clears
     * the field.
     */
    @Nullable
    private DuskveilBlade stake;
    /**
     * Ground point where the stake stands or will stand. It is set at tick 3 of move 42 and keeps
     * its value after the stake is removed, because actions 43 to 45 still read it.
     */
    private Vec3 stakeAt = Vec3.f_82478_;
    /** Effect entities spawned this life, cleaned up on death. */
    private final List<Entity> effects = new ArrayList<>();

    /**
     * Sets the maximum-health attribute from the phase-one config and fills health to it, on the
     * server only.
     */
    public DuskveilEntity(EntityType<? extends DuskveilEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.m_274367_(1.6F);
        this.f_21364_ = 300;
        if (!level.f_46443_) {
            this.m_21051_(Attributes.f_22276_).m_22100_(DuskveilConfig.phaseOneHealth());
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * Default attribute values for the type. power() reads the f_22281_ value (23 by default) as
     * its base for every blow.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 447.0D)
                .m_22268_(Attributes.f_22281_, 23.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /**
     * The super call must run first so the base data exists before the blood-moon flag is defined
     * with its false default.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_BLOOD_MOON, false);
    }

    /**
     * Base-class hook; it returns the same config value that the second form is raised to.
     */
    @Override
    protected double configuredHealth() { return DuskveilConfig.health(); }

    @Override
    protected double configuredDamage() { return DuskveilConfig.damage(); }

    /**
     * Gates the move menus, the 80% damage scale, the trail colours, the relic drop and the
     * one-health hold.
     */
    public boolean isSecondPhase() { return getForm() == SECOND; }

    /** Synced to clients. */
    public boolean bloodMoon() { return this.f_19804_.m_135370_(DATA_BLOOD_MOON); }

    /**
     * True only in the second form while DuskveilMoves reports that the current action holds the
     * blade.
     */
    public boolean holdsBladeNow() { return isSecondPhase() && DuskveilMoves.holdsBlade(getAction()); }

    /** The intro and the fall-to-blade ceremony take no blows. */
    @Override
    protected boolean isUntouchableAction(int action) {
        // Action 1 is the intro; 24, 25 and 26 are the fall, crow and draw-blade chain that
        // beginFall starts.
        return action == 1 || action == 24 || action == 25 || action == 26;
    }

    /** Only the second form drops the relic. */
    @Override
    protected boolean dropsRelicNow() { return isSecondPhase(); }

    /**
     * Spacing and speed values handed to the base-class movement.
     */
    @Override
    protected double keepDistance() { return 3.6D; }

    @Override
    protected double walkSpeed() { return 1.0D; }

    @Override
    protected double runSpeed() { return 1.45D; }

    /**
     * On spawn, flags the intro so the first checkPhases plays it, and starts health at a config
     * fraction of the maximum. For example, a maximum of 400 with a fraction of 0.5 gives 200.
     * Health is set before the super call runs.
     */
    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        this.introPending = true;
        this.m_21153_((float) (this.m_21233_() * DuskveilConfig.phaseOneStart()));
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ---- attack power ----

    private float power(float strength) {
        // Damage of one blow: the attack attribute times rel(strength). With the default 23 and
        // strength 0.9, the first form deals 23 × 0.72 = 16.56 and the second form deals 20.7.
        return (float) this.m_21133_(Attributes.f_22281_) * rel(strength);
    }

    /** The first form hits at 80%. */
    private float rel(float strength) {
        // Scales strength by 0.8 in the first form, so 1.0 becomes 0.8; in the second form it is
        // unchanged.
        return strength * (isSecondPhase() ? 1.0F : 0.8F);
    }

    // ================= CHOREOGRAPHY =================

    private boolean introPending;

    /**
     * Id of the last started move, which chooseMove excludes from its next pick; -1 excludes
     * nothing.
     */
    private int lastMove = -1;
    /**
     * Damage taken recently; reactToBlow adds to it, tickCooldowns drains 0.5 per tick, and a
     * stagger clears it.
     */
    private float poise;

    /**
     * Runs once per tick. Draining 75 poise takes 150 ticks.
     */
    @Override
    protected void tickCooldowns() {
        this.poise = Math.max(0.0F, this.poise - 0.5F);
        this.screechCooldown = Math.max(0, this.screechCooldown - 1);
    }

    /**
     * Returns true when it has started an action itself. The intro takes priority over the fall.
     */
    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (this.introPending) {
            this.introPending = false;
            faceFoe(target);
            start(1, DuskveilMoves.LENGTH[1]);
            return true;
        }
        // the first form ends at one health with the fall
        if (!isSecondPhase() && this.m_21223_() <= 1.0F) {
            beginFall();
            return true;
        }
        return false;
    }

    /**
     * A weighted pick from the range menu. A move is never the same twice
     * running (lastMove).
     */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Measured between the body edges, not the centres, so the range bands do not depend on
        // the two entities' widths.
        double gap = gapTo(target);
        List<int[]> options = movesFor(gap);
        // at mid range it sometimes picks nothing and closes in instead
        if (gap >= 9.0D && gap < 20.0D && this.f_19796_.m_188503_(4) == 0) options.clear();
        // In the second form, a 1-in-8 roll adds the screech with weight 2. At 9 to 20 blocks this
        // comes on top of the weight-3 entry movesFor already gives it.
        if (isSecondPhase() && this.screechCooldown == 0 && gap > 4.0D
                && this.f_19796_.m_188503_(8) == 0) add(options, 28, 2);
        // Drops every entry for the last move, including both screech entries, and drops zero
        // weights such as the screech while it is on cooldown.
        options.removeIf(o -> o[0] == this.lastMove || o[1] <= 0);
        int total = 0;
        for (int[] o : options) total += o[1];
        // A zero total means nothing to pick, for example at a gap of 20 or more where movesFor
        // returns an empty list; false leaves the boss moving instead.
        if (total == 0) return false;
        // Roulette pick. With options {9:2, 34:3, 27:2} the total is 7; a roll of 4 gives 4-2=2
        // and then 2-3=-1, so move 34 starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) return startMove(o[0]);
        }
        return false;
    }

    /** Weighted menus by range band. */
    public List<int[]> movesFor(double gap) {
        List<int[]> o = new ArrayList<>();
        boolean p2 = isSecondPhase();
        if (gap < 3.2D) {
            add(o, 15, 3);
            add(o, 14, 3);
            add(o, 13, 2);
            add(o, 16, 2);
            add(o, 23, 2);
            add(o, 7, 1);
            add(o, 20, 1);
            if (p2) {
                add(o, 41, 3);
                add(o, 32, 2);
                add(o, 38, 2);
                add(o, 37, 1);
            } else {
                add(o, 6, 2);
                add(o, 3, 1);
            }
        } else if (gap < 9.0D) {
            add(o, 9, 2);
            add(o, 8, 2);
            add(o, 20, 2);
            add(o, 13, 1);
            if (p2) {
                add(o, 34, 3);
                add(o, 27, 2);
                add(o, 38, 2);
                add(o, 41, 2);
                add(o, 32, 1);
            } else {
                add(o, 2, 3);
                add(o, 3, 2);
                add(o, 6, 1);
            }
        } else if (gap < 20.0D) {
            add(o, 9, 2);
            if (p2) {
                add(o, 34, 3);
                add(o, 27, 2);
                // The screech gets weight 0 while on cooldown, and chooseMove then removes it.
                add(o, 28, this.screechCooldown == 0 ? 3 : 0);
            } else {
                // The charge sequence weighs 5 instead of 2 once health is below 40% of the
                // maximum.
                add(o, 17, this.m_21223_() < this.m_21233_() * 0.4F ? 5 : 2);
                add(o, 2, 3);
                add(o, 3, 1);
                add(o, 8, 1);
            }
        }
        return o;
    }

    /** Total weight one move has at a range. */
    public int weightFor(int move, double gap) {
        int weight = 0;
        for (int[] o : movesFor(gap)) if (o[0] == move) weight += o[1];
        return weight;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[] { move, weight });
    }

    // ================= MOVE STARTS =================

    public static final int[] PHASE_ONE_MOVES = { 2, 3, 6, 7, 8, 9, 13, 14, 15, 16, 17, 20, 23 };

    /**
     * The ids movesFor adds only in the second form; the shared ids in PHASE_ONE_MOVES stay in the
     * second form's menus too.
     */
    public static final int[] PHASE_TWO_MOVES = { 27, 28, 32, 34, 37, 38, 41 };

    /** Height of the perch above the planted stake. */
    public static final double STAKE_HEIGHT = 4.2D;

    /**
     * Starts a menu move. It records lastMove, counts the move toward a breather, faces and aims
     * the dash at the target, runs any launch the move needs, then starts the action with its
     * length from DuskveilMoves. For a multi-step sequence only the first action starts here;
     * finishAction chains the rest.
     */
    public boolean startMove(int move) {
        // Refuses while another action is running or on the client, so a move never interrupts one
        // already playing.
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel level)) return false;
        LivingEntity target = this.m_5448_();
        this.lastMove = move;
        this.movesSinceBreather++;
        faceFoe(target);
        aimDash(target);
        switch (move) {
            // Hops 6 blocks back on an arc three ticks shorter than the move, so the landing at t
            // == arcTicks() in whileActing falls inside the move.
            case 7 -> hop(-6.0D, 2.2D, DuskveilMoves.LENGTH[7] - 3);
            // A coin flip decides the second jab, which whileActing checks at tick 20.
            case 13 -> this.secondJab = this.f_19796_.m_188499_();
            case 17 -> this.charges = 0;
            case 28 -> {
                // The 12-tick hop back matches the landing at tick 12 in the screech's tick code.
                this.screechCooldown = 300;
                tellNearby("message.wukong.the_duskveil.screech", ChatFormatting.RED);
                hop(-6.0D, 2.0D, 12);
            }
            // A coin flip decides whether the sword qi chains into the diving leap when action 35
            // finishes.
            case 34 -> this.qiLeap = this.f_19796_.m_188499_();
            case 37 -> {
                // Hops 5 blocks back and leaves a kind-0 mist 1.5 blocks ahead of where the boss
                // stood.
                hop(-5.0D, 1.8D, DuskveilMoves.LENGTH[37] - 6);
                DuskveilMist.spew(level, this, bodyPoint(0.0D, 0.0D, 1.5D), 0, 4.0F);
            }
            default -> { /* in-place moves have no launch */ }
        }
        start(move, DuskveilMoves.LENGTH[move]);
        return true;
    }

    /** Timing hooks, for tests. */
    public void holdMoves(int ticks) { this.moveCooldown = Math.max(this.moveCooldown, ticks); }

    public void skipIntro() { this.introPending = false; }

    public int stageTimeForTests() { return this.stageTime; }

    /**
     * Spews the same kind of mist as move 32, at a chosen spot; it does nothing on the client.
     */
    public void mistForTests(Vec3 at) {
        if (this.m_9236_() instanceof ServerLevel level) {
            DuskveilMist.spew(level, this, at, 0, 4.5F);
        }
    }

    /**
     * Switches straight to the second form without the ceremony. It does nothing once the boss is
     * dead; otherwise it raises the blood moon and refills health to the second-form maximum.
     */
    public void becomeSecondPhase() {
        if (!m_6084_()) return;
        this.f_19804_.m_135381_(DATA_BLOOD_MOON, true);
        setForm(SECOND);
        this.m_21051_(Attributes.f_22276_).m_22100_(DuskveilConfig.health());
        this.m_21153_(this.m_21233_());
    }

    /**
     * Sets the synced flag directly, leaving the form and health alone.
     */
    public void bloodMoonForFilm(boolean up) {
        this.f_19804_.m_135381_(DATA_BLOOD_MOON, up);
    }

    /**
     * Returns to the first form at the full phase-one maximum, with the blood moon cleared.
     */
    public void becomeFirstPhaseForFilm() {
        this.f_19804_.m_135381_(DATA_BLOOD_MOON, false);
        setForm(FIRST);
        this.m_21051_(Attributes.f_22276_).m_22100_(DuskveilConfig.phaseOneHealth());
        this.m_21153_(this.m_21233_());
    }

    /** A longer rest after every third move; the second form rests less. */
    private void breather() {
        // The second form's rests are 70% as long.
        double f = isSecondPhase() ? 0.7D : 1.0D;
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            // A long rest follows every third move. For example, a roll of 5 gives 28+5 = 33
            // ticks, which the second form shortens to round(23.1) = 23. Short rests run 12 to 25
            // ticks before scaling.
            rest((int) Math.round((28 + this.f_19796_.m_188503_(12)) * f));
        } else {
            rest((int) Math.round((12 + this.f_19796_.m_188503_(14)) * f));
        }
    }

    /** Distance between the two bodies' edges. */
    private double gapTo(LivingEntity target) {
        // Centre distance minus half of each width. A distance of 10 with widths 3 and 0.6 gives
        // 10 - 1.8 = 8.2, in the 3.2-to-9 band; overlapping bodies give a negative gap.
        return this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D;
    }

    // ================= FRAME TICKING =================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Plays tick t of the running action. Most cases stand still and turn to the target during
        // a wind-up, then fire their blow, arc landing or effect on one exact tick.
        switch (action) {
            case 1 -> intro(level, target, t);
            // A feather fan: it tracks the target until tick 16 and flings at tick 20.
            case 2 -> {
                still();
                if (t < 17) faceFoe(target);
                if (t == 8) m_5496_(SoundEvents.f_12230_, 2.0F, 0.5F);
                if (t == 20) featherFan(level, target, 8, 140.0D, 0.5F);
            }
            // Winds up for 10 ticks while re-aiming, then jumps 2.5 blocks along the dash in an
            // 8-tick arc; finishAction turns it into roll 4 and then recovery 5.
            case 3 -> {
                if (t < 10) {
                    still();
                    faceFoe(target);
                    aimDash(target);
                }
                if (t == 10) {
                    beginArc(groundedTowards(m_20182_().m_82549_(this.dashDirection.m_82490_(2.5D))), 2.5D, 8);
                    m_5496_(SoundEvents.f_12230_, 1.8F, 0.6F);
                }
                if (t >= 10) followArc(t - 10);
            }
            case 4 -> roll(level, target, t);
            // Standing recoveries. Action 45 also pulls the stake at tick 12, so the later
            // pullStake call in finishAction finds it gone and does nothing.
            case 5, 12, 45, 46 -> {
                still();
                if (action == 45 && t == 12) pullStake(level);
            }
            case 6 -> spit(level, target, t);
            // Follows the hop arc that startMove began, then lands once with a dust burst when the
            // arc ends.
            case 7, 37 -> {
                if (t < arcTicks()) {
                    followArc(t);
                } else {
                    still();
                }
                if (t == arcTicks()) {
                    land();
                    dustBurst(level, m_20182_(), 1.2D);
                }
            }
            // Leaps at tick 6 toward a spot 2.4 from the target on a 10-tick arc, then lands and
            // hits around itself at tick 16.
            case 8 -> {
                if (t < 6) {
                    still();
                    faceFoe(target);
                } else if (t == 6) {
                    beginArc(groundedTowards(landingNear(target, 2.4D)), 3.5D, 10);
                    m_5496_(SoundEvents.f_12230_, 2.0F, 0.5F);
                    dustBurst(level, m_20182_(), 1.2D);
                }
                if (t >= 6 && t < 16) {
                    followArc(t - 6);
                } else if (t == 16) {
                    land();
                    strikeAround(m_20182_(), 3.2D, rel(0.9F), 0.8D, 0.3D);
                    impact(level, m_20182_(), 1.8D, 0.0D, 0.0F);
                } else if (t > 16) {
                    still();
                }
            }
            // Wind-up before the rise; finishAction chains it into 10 (the rise), 11 (the drop)
            // and 12 (the recovery).
            case 9 -> {
                still();
                faceFoe(target);
            }
            case 10 -> {
                followArcOrHover(t);
                faceFoe(target);
                if (t == 0) {
                    m_5496_(SoundEvents.f_12230_, 2.4F, 0.4F);
                    dustBurst(level, m_20182_(), 1.8D);
                }
            }
            case 11 -> followArc(t);
            // Jabs lunge at ticks 13 and 25 and land one tick later. Without the second jab, the
            // code at tick 20 cuts the remaining ticks to at most 4.
            case 13 -> {
                if (t < 11 || t > 17 && t < 23) faceFoe(target);
                if (t == 13 || t == 25) lunge(target, 0.4D, 2.0D); else still();
                if (t == 14 || t == 26) clawBlow(level, 6.5D, 25.0D, 0.9F, 0.8D, 0.1D, false);
                // without the second jab the move ends early
                if (t == 20 && !this.secondJab) this.actionTicks = Math.min(this.actionTicks, 4);
            }
            // A single wide swipe (70° half-angle) at tick 17, after turning until tick 12.
            case 14 -> {
                if (t < 13) faceFoe(target);
                still();
                if (t == 17) clawBlow(level, 6.5D, 70.0D, 1.0F, 1.0D, 0.2D, true);
            }
            case 15 -> stomp(level, target, t);
            // Lunges from tick 8 to 13, with two rakes at the ticks in KICK_RAKES; the boss
            // re-faces the target before the second rake.
            case 16 -> {
                if (t < 8) {
                    still();
                    faceFoe(target);
                } else if (t < 14) {
                    lunge(target, 0.5D, 1.0D);
                } else {
                    still();
                }
                if (t == 8) {
                    dustBurst(level, m_20182_(), 1.2D);
                    m_5496_(SoundEvents.f_12361_, 1.6F, 0.7F);
                }
                if (t == DuskveilMoves.KICK_RAKES[0]) clawBlow(level, 5.2D, 70.0D, 0.8F, 0.5D, 0.1D, true);
                if (t == DuskveilMoves.KICK_RAKES[1]) {
                    faceFoe(target);
                    clawBlow(level, 5.2D, 70.0D, 0.9F, 0.7D, 0.15D, false);
                }
            }
            // Charge wind-up. finishAction sends it into a run, and each finished run loops back
            // here with an 8-tick wind-up until four runs are done.
            case 17 -> {
                still();
                faceFoe(target);
                aimDash(target);
                if (t == 4) m_5496_(SoundEvents.f_12363_, 1.6F, 1.3F);
            }
            case 18 -> chargeRun(level, target, t);
            // The step slows by 0.05 each tick, from 0.3 at t=0 to 0.05 at t=5, then the crater
            // impact lands 2 blocks ahead at t=6.
            case 19 -> {
                if (t < 6) {
                    stepForward(0.3D - t * 0.05D);
                } else {
                    still();
                }
                if (t == 6) impact(level, bodyPoint(0.0D, 0.0D, 2.0D), 2.4D, 0.0D, 0.0F);
            }
            // Leaps at tick 8 to a point 3 blocks above a spot 1.5 from the target, ready for the
            // spinning descent in 21.
            case 20 -> {
                if (t < 8) {
                    still();
                    faceFoe(target);
                }
                if (t == 8) {
                    beginArc(groundedTowards(landingNear(target, 1.5D)).m_82520_(0.0D, 3.0D, 0.0D), 2.0D, 6);
                    m_5496_(SoundEvents.f_12230_, 2.0F, 0.6F);
                }
                if (t >= 8) followArcOrHover(t - 8);
            }
            // Hangs without gravity and sinks 0.06 per tick. Each tick in SPIN_HITS hits around a
            // point 1 below the body and draws an arc turned t × 0.7 radians, so the trails spread
            // around.
            case 21 -> {
                // spinning slowly down from the air
                hover();
                this.m_20334_(0.0D, -0.06D, 0.0D);
                for (int at : DuskveilMoves.SPIN_HITS) {
                    if (t == at) {
                        strikeAround(m_20182_().m_82520_(0.0D, -1.0D, 0.0D), 4.6D, rel(0.6F), 0.6D, 0.2D);
                        DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                                new Vec3(0.0D, 1.0D, 0.0D), facing().m_82524_((float) (t * 0.7D)),
                                Math.toRadians(300.0D), 4.4D, 0.5F, BONE_WHITE, 7);
                        m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
                    }
                }
            }
            // Finishes the 4-tick drop that finishAction 21 aimed at the ground, then lands and
            // hits.
            case 22 -> {
                if (t < 4) {
                    followArc(t);
                } else {
                    still();
                }
                if (t == 4) {
                    land();
                    strikeAround(m_20182_(), 3.2D, rel(0.8F), 0.8D, 0.3D);
                    impact(level, m_20182_(), 2.0D, 0.0D, 0.0F);
                }
            }
            // Lunges over ticks 12 to 14 and strikes at 14. The extra sound plays only when strike
            // reports at least one hit.
            case 23 -> {
                if (t < 11) faceFoe(target);
                if (t >= 12 && t <= 14) lunge(target, 0.45D, 0.8D); else still();
                if (t == 14) {
                    if (strike(5.0D, 35.0D, rel(1.0F), 1.3D, 0.3D) > 0) m_5496_(SoundEvents.f_11668_, 0.6F, 0.5F);
                    m_5496_(SoundEvents.f_12599_, 1.6F, 0.5F);
                }
            }
            // First step of the fall ceremony, which cannot be hit; the ground shakes at tick 14.
            case 24 -> {
                still();
                if (t == 14) impact(level, m_20182_(), 2.0D, 0.0D, 0.0F);
            }
            case 25 -> crow(level, target, t);
            case 26 -> drawBlade(level, target, t);
            // Turns until three ticks before the second fling, then throws a fan at each tick in
            // FEATHERS2_FLINGS.
            case 27 -> {
                still();
                if (t < DuskveilMoves.FEATHERS2_FLINGS[1] - 3) faceFoe(target);
                for (int at : DuskveilMoves.FEATHERS2_FLINGS) {
                    if (t == at) featherFan(level, target, 7, 90.0D, 0.55F);
                }
            }
            // Lands the 12-tick hop from startMove, screeches at tick 14 and throws a fan at tick
            // 19; finishAction then lifts into the rain.
            case 28 -> {
                if (t < 12) {
                    followArc(t);
                } else {
                    still();
                    faceFoe(target);
                }
                if (t == 12) {
                    land();
                    dustBurst(level, m_20182_(), 1.6D);
                }
                if (t == 14) {
                    screechSound();
                    DivineLightEntity.burst(level, bodyPoint(0.0D, 5.2D, 2.0D), facing(), 5.0D, BLOOD_RED, 0.4F, 12);
                }
                if (t == 19) featherFan(level, target, 8, 110.0D, 0.55F);
            }
            // Rises on the arc finishAction 28 set, with sound and particles every 4 ticks.
            case 29 -> {
                followArcOrHover(t);
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12230_, 2.4F, 0.4F);
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 6, 1.5D, 0.2D, 1.5D, 0.05D);
                }
            }
            case 30 -> rain(level, target, t);
            // Lands one tick before the arc's end, with a blow and a 6-block shockwave ring.
            case 31 -> {
                followArc(t);
                if (t == arcTicks() - 1) {
                    land();
                    strikeAround(m_20182_(), 3.5D, rel(1.1F), 0.9D, 0.4D);
                    impact(level, m_20182_(), 2.6D, 6.0D, 0.5F);
                }
            }
            // Spews mist at tick 14 and sprays blood every other tick from 14 to 26, seven bursts
            // in all; finishAction then chains the blade blow 33.
            case 32 -> {
                still();
                if (t < 12) faceFoe(target);
                if (t == 14) {
                    DuskveilMist.spew(level, this, bodyPoint(0.0D, 0.0D, 2.5D), 0, 4.5F);
                    m_5496_(SoundEvents.f_11896_, 1.6F, 0.5F);
                }
                // Four particles per burst, spread sideways by random Gaussian offsets.
                if (t >= 14 && t < 28 && t % 2 == 0) {
                    Vec3 mouth = bodyPoint(0.0D, 4.6D, 3.0D);
                    Vec3 v = facing().m_82490_(0.35D).m_82520_(0.0D, -0.15D, 0.0D);
                    for (int i = 0; i < 4; i++) {
                        level.m_8767_(DuskveilBlade.BLOOD, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                                0, v.f_82479_ + this.f_19796_.m_188583_() * 0.08D, v.f_82480_,
                                v.f_82481_ + this.f_19796_.m_188583_() * 0.08D, 1.0D);
                    }
                }
            }
            case 33 -> {
                if (t < 5) faceFoe(target);
                if (t >= 5 && t < 8) lunge(target, 0.5D, 1.0D); else still();
                if (t == 8) bladeBlow(level, 6.5D, 80.0D, 1.1F, 0.8D, 0.2D);
            }
            // Wind-up before the sword qi (35).
            case 34 -> {
                still();
                faceFoe(target);
                if (t == 6) m_5496_(SoundEvents.f_12518_, 1.6F, 0.5F);
            }
            // Fires one qi at each tick in QI_AT and re-faces three ticks before each. The qi at
            // index 1 tilts -35°, and every other index tilts +35°.
            case 35 -> {
                still();
                for (int i = 0; i < DuskveilMoves.QI_AT.length; i++) {
                    if (t == DuskveilMoves.QI_AT[i] - 3) faceFoe(target);
                    if (t == DuskveilMoves.QI_AT[i]) swordQi(level, target, i == 1 ? -35.0F : 35.0F);
                }
            }
            // Leaps at tick 2 to a spot 2 from the target on a 12-tick arc, lands at 14 with a
            // strong blow, and sends one more qi with no tilt.
            case 36 -> {
                if (t == 2) {
                    faceFoe(target);
                    beginArc(groundedTowards(landingNear(target, 2.0D)), 3.0D, 12);
                    m_5496_(SoundEvents.f_12230_, 1.8F, 0.6F);
                }
                if (t >= 2 && t < 14) {
                    followArc(t - 2);
                } else {
                    still();
                }
                if (t == 14) {
                    land();
                    strikeAround(bodyPoint(0.0D, 0.0D, 2.0D), 3.2D, rel(1.3F), 0.9D, 0.3D);
                    impact(level, bodyPoint(0.0D, 0.0D, 2.0D), 1.8D, 0.0D, 0.0F);
                    swordQi(level, target, 0.0F);
                }
            }
            // Short hop toward the target. Action 38 leaves an arc trail and action 39 a straight
            // beam, and finishAction runs 38, then 39, then 40.
            case 38, 39 -> {
                if (t == 2) {
                    faceFoe(target);
                    // The hop length is the gap minus 1, clamped to 0.5 to 4. A gap of 2.2 gives
                    // 1.2, a gap of 6 gives 4, and a missing target gives 3.
                    double reach = target == null ? 3.0D : Mth.m_14008_(gapTo(target) - 1.0D, 0.5D, 4.0D);
                    beginArc(groundedTowards(m_20182_().m_82549_(facing().m_82490_(reach))), 2.0D, 10);
                    m_5496_(SoundEvents.f_12230_, 1.6F, 0.7F);
                }
                if (t >= 2 && t < 12) {
                    followArc(t - 2);
                } else if (t == 12) {
                    land();
                } else {
                    still();
                }
                if (t == 8) clawBlow(level, 4.6D, 60.0D, 0.8F, 1.0D, 0.25D, action == 38);
            }
            // Creeps forward until tick 40, re-faces two ticks before each tick in DANCE_HITS, and
            // spins the blade on it.
            case 40 -> {
                if (t < 40) lunge(target, 0.12D, 1.5D);
                else still();
                for (int at : DuskveilMoves.DANCE_HITS) {
                    if (t == at - 2) faceFoe(target);
                    if (t == at) bladeSpin(level, 5.6D, 0.9F);
                }
            }
            // Creeps until the second sweep hit, then the chain continues: 42 leaps, 43 perches,
            // 44 blasts and 45 steps down.
            case 41 -> {
                if (t < DuskveilMoves.BLADE_SWEEP_HITS[1]) lunge(target, 0.15D, 1.5D);
                else still();
                for (int at : DuskveilMoves.BLADE_SWEEP_HITS) if (t == at) bladeSpin(level, 5.8D, 1.0F);
            }
            case 42 -> stabLeap(level, target, t);
            // Stays pinned on top of the stake, leaking blood and sound every 6 ticks.
            case 43 -> {
                perchOnStake();
                faceFoe(target);
                if (t % 6 == 0) {
                    level.m_8767_(DuskveilBlade.BLOOD, this.stakeAt.f_82479_, this.stakeAt.f_82480_ + 0.3D,
                            this.stakeAt.f_82481_, 12, 1.5D, 0.1D, 1.5D, 0.02D);
                    m_5496_(SoundEvents.f_11737_, 1.6F, 0.6F);
                }
                if (t == 20) m_5496_(SoundEvents.f_215772_, 2.0F, 0.8F);
            }
            case 44 -> {
                perchOnStake();
                if (t == 3) stabBlast(level);
            }
            // Any action without its own case just stands.
            default -> still();
        }
    }

    // ---- AI events ----

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Decides what follows a finished action. Sequence steps start their successor directly;
        // standalone moves and sequence ends fall back to breather.
        switch (action) {
            // Sets lastMove to 2 so the first menu pick after the opening fan cannot repeat it.
            case 1 -> {
                this.lastMove = 2;
                faceFoe(target);
                start(2, DuskveilMoves.LENGTH[2]);
            }
            // Lands the jump, re-aims the dash, and rolls.
            case 3 -> {
                land();
                aimDash(target);
                start(4, DuskveilMoves.LENGTH[4]);
            }
            case 4 -> start(5, DuskveilMoves.LENGTH[5]);
            // Rises to 8.5 above a spot 1 from the target. The path is probed 1.5 above the feet
            // and shifted back, so openTowards stops short of ceilings.
            case 9 -> {
                start(10, DuskveilMoves.LENGTH[10]);
                Vec3 over = target == null ? m_20182_().m_82549_(facing().m_82490_(3.0D))
                        : landingNear(target, 1.0D);
                beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D), over.m_82520_(0.0D, 8.5D, 0.0D))
                        .m_82492_(0.0D, 1.5D, 0.0D), 2.0D, 9);
            }
            // The drop keeps the target spot's x and z but searches for ground from the boss's
            // current height; groundAt scans 3 above to 12 below it. An apex of 0 makes it a
            // straight drop.
            case 10 -> {
                start(11, DuskveilMoves.LENGTH[11]);
                Vec3 down = target == null ? groundOr(m_20182_()) : groundedTowards(landingNear(target, 1.0D));
                down = groundOr(new Vec3(down.f_82479_, m_20186_(), down.f_82481_));
                beginArc(down, 0.0D, DuskveilMoves.LENGTH[11] - 1);
                m_5496_(SoundEvents.f_12232_, 2.4F, 0.6F);
            }
            // Lands the drop with a heavy blow and a 7-block shockwave, then recovers.
            case 11 -> {
                land();
                strikeAround(m_20182_(), 3.6D, rel(1.3F), 0.8D, 0.4D);
                impact(level, m_20182_(), 3.0D, 7.0D, 0.6F);
                start(12, DuskveilMoves.LENGTH[12]);
            }
            case 17 -> beginChargeRun(level, target);
            // The loop runs 17, 18, 17, 18 and so on. beginChargeRun raises charges on each run,
            // so the fourth run (charges 4) ends in the crater step 19.
            case 18 -> {
                if (this.charges < 4) {
                    // wind up again for the next run
                    start(17, 8);
                } else {
                    start(19, DuskveilMoves.LENGTH[19]);
                    m_5496_(SoundEvents.f_12362_, 2.0F, 0.6F);
                }
            }
            case 20 -> start(21, DuskveilMoves.LENGTH[21]);
            // Aims a 4-tick drop at the ground below, which whileActing 22 follows and lands.
            case 21 -> {
                start(22, DuskveilMoves.LENGTH[22]);
                beginArc(groundOr(m_20182_()), 0.0D, 4);
            }
            case 24 -> start(25, DuskveilMoves.LENGTH[25]);
            case 25 -> start(26, DuskveilMoves.LENGTH[26]);
            // Ends the fall ceremony with a short 8-tick rest; 26 is in no menu, so no menu move
            // is excluded next.
            case 26 -> {
                this.lastMove = 26;
                rest(8);
            }
            // Rises straight up 10.5 blocks where open, over two ticks less than the rise action
            // lasts.
            case 28 -> {
                start(29, DuskveilMoves.LENGTH[29]);
                Vec3 up = openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D), m_20182_().m_82520_(0.0D, 10.5D, 0.0D))
                        .m_82492_(0.0D, 1.5D, 0.0D);
                beginArc(up, 0.0D, DuskveilMoves.LENGTH[29] - 2);
            }
            case 29 -> start(30, DuskveilMoves.LENGTH[30]);
            // The dive aims at a spot 1.5 from the target, raised to the boss's own height so the
            // ground search starts from there, and arrives two ticks before the dive ends.
            case 30 -> {
                start(31, DuskveilMoves.LENGTH[31]);
                faceFoe(target);
                Vec3 down = target == null ? groundOr(m_20182_())
                        : groundOr(landingNear(target, 1.5D).m_82520_(0.0D, m_20186_() - target.m_20186_(), 0.0D));
                beginArc(groundedTowards(down), 1.0D, DuskveilMoves.LENGTH[31] - 2);
                m_5496_(SoundEvents.f_12232_, 2.4F, 0.5F);
            }
            case 32 -> start(33, DuskveilMoves.LENGTH[33]);
            case 34 -> start(35, DuskveilMoves.LENGTH[35]);
            // The coin flip from startMove decides between the qi leap and a rest.
            case 35 -> {
                if (this.qiLeap) {
                    start(36, DuskveilMoves.LENGTH[36]);
                } else {
                    breather();
                }
            }
            case 38 -> start(39, DuskveilMoves.LENGTH[39]);
            case 39 -> start(40, DuskveilMoves.LENGTH[40]);
            case 41 -> start(42, DuskveilMoves.LENGTH[42]);
            // Plants the stake and hits around it before the perch begins, so the perch and blast
            // read a fresh stakeAt.
            case 42 -> {
                plantStake(level);
                start(43, DuskveilMoves.LENGTH[43]);
            }
            case 43 -> start(44, DuskveilMoves.LENGTH[44]);
            // Restores gravity and moves the boss straight to the ground 1.8 behind its facing
            // from the stake.
            case 44 -> {
                // step down beside the stake
                Vec3 beside = groundOr(this.stakeAt.m_82549_(facing().m_82490_(-1.8D)));
                this.m_20242_(false);
                this.m_6021_(beside.f_82479_, beside.f_82480_, beside.f_82481_);
                start(45, DuskveilMoves.LENGTH[45]);
            }
            case 45 -> {
                pullStake(level);
                breather();
            }
            default -> breather();
        }
    }

    // ================= INTRO =================

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns to the target throughout, growls at tick 2, and screeches with dust at tick 28.
        still();
        faceFoe(target);
        if (t == 2) m_5496_(SoundEvents.f_11750_, 2.0F, 0.4F);
        if (t == 28) {
            screechSound();
            dustBurst(level, m_20182_(), 3.0D);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3D, m_20189_(), 30, 2.5D, 0.1D, 2.5D, 0.08D);
        }
    }

    // ================= EFFECTS =================

    private void screechSound() {
        // Three layered sounds shared by the intro and the screech move.
        m_5496_(SoundEvents.f_12229_, 3.0F, 0.5F);
        m_5496_(SoundEvents.f_12363_, 2.4F, 1.3F);
        m_5496_(SoundEvents.f_11753_, 3.0F, 0.4F);
    }

    /** Flings a fan of blades toward the target, spread degrees wide. */
    private void featherFan(ServerLevel level, @Nullable LivingEntity target, int count, double spread, float strength) {
        // Aims horizontally at the target. With no target, or a target straight above, it falls
        // back to facing.
        Vec3 aim = target == null ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
        aim = aim.m_82556_() < 1.0E-4D ? facing() : aim.m_82541_();
        Vec3 from = bodyPoint(0.0D, 1.5D, 1.0D);
        for (int i = 0; i < count; i++) {
            // Spreads count blades evenly across the arc. Count 8 over 140° gives -70° at i=0,
            // +70° at i=7, and 20° between blades.
            double a = Math.toRadians(-spread / 2.0D + spread * i / (count - 1));
            Vec3 dir = aim.m_82524_((float) a);
            DuskveilBlade.fling(level, this, from.m_82549_(dir.m_82490_(1.2D)), dir, 1.0D, power(strength));
        }
        m_5496_(SoundEvents.f_12520_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12230_, 2.0F, 0.7F);
        level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_ + 1.0D, from.f_82481_, 12, 1.0D, 0.6D, 1.0D,
                0.05D);
    }

    // ================= IN-PLACE PHASE-ONE MOVES =================

    private void roll(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Rolls along the fixed dash direction, keeping its vertical speed.
        faceTowards(m_20182_().m_82549_(this.dashDirection));
        // The roll stops early when blocked by a wall after tick 2, or when the target lies more
        // than 2.5 blocks behind along the dash. Setting actionTicks to 1 lets it finish next
        // tick.
        boolean blocked = this.f_19862_ && t > 2;
        boolean past = target != null && t > 6
                && new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_()).m_82526_(this.dashDirection) < -2.5D;
        if (blocked || past) {
            still();
            this.actionTicks = 1;
            return;
        }
        this.m_20334_(this.dashDirection.f_82479_ * 0.7D, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.7D);
        float damage = power(1.0F);
        for (LivingEntity scythed : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(0.6D, 0.0D, 0.6D), this::isFoe)) {
            // A foe whose UUID is already in struck is not hit again, so each foe takes at most
            // one roll hit.
            if (this.struck.add(scythed.m_20148_())) {
                hurtFoe(scythed, damage, scythed.m_20182_().m_82546_(m_20182_()), 1.1D, 0.4D);
            }
        }
        if (t % 2 == 0) dustBurst(level, m_20182_(), 1.0D);
        if (t % 5 == 0) m_5496_(SoundEvents.f_12361_, 1.6F, 0.6F);
    }

    /**
     * Faces the target until tick 13, leaves a kind-1 mist 4 ahead at tick 16, and sprays through
     * tick 26.
     */
    private void spit(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 14) faceFoe(target);
        if (t == 16) {
            m_5496_(SoundEvents.f_11911_, 2.0F, 0.4F);
            m_5496_(SoundEvents.f_12363_, 1.6F, 0.8F);
            DuskveilMist.spew(level, this, bodyPoint(0.0D, 0.0D, 4.0D), 1, 2.8F);
        }
        // a cone of spray out to 6 blocks in front
        if (t >= 16 && t <= 26) {
            Vec3 mouth = bodyPoint(0.0D, 4.4D, 3.2D);
            Vec3 v = facing().m_82490_(0.45D).m_82520_(0.0D, -0.3D, 0.0D);
            for (int i = 0; i < 5; i++) {
                level.m_8767_(DuskveilBlade.BLOOD, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                        0, v.f_82479_ + this.f_19796_.m_188583_() * 0.1D, v.f_82480_,
                        v.f_82481_ + this.f_19796_.m_188583_() * 0.1D, 1.0D);
            }
            // Hurts at ticks 16, 20 and 24. A foe is hit within 6 blocks horizontally when its
            // direction's dot product with facing exceeds 0.75, about 41° either side. Clearing
            // invulnerability first lets each pulse land.
            if ((t - 16) % 4 == 0) {
                for (LivingEntity in : level.m_6443_(LivingEntity.class,
                        this.m_20191_().m_82377_(6.0D, 2.0D, 6.0D), this::isFoe)) {
                    Vec3 to = new Vec3(in.m_20185_() - m_20185_(), 0.0D, in.m_20189_() - m_20189_());
                    if (to.m_82553_() < 6.0D && to.m_82556_() > 1.0E-4D
                            && facing().m_82526_(to.m_82541_()) > 0.75D) {
                        in.f_19802_ = 0;
                        hurtFoe(in, power(0.3F), to, 0.3D, 0.0D);
                    }
                }
            }
        }
    }

    /**
     * Turns during the lead-up to each stomp and stands still while it lands.
     */
    private void stomp(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < DuskveilMoves.STOMPS[0] - 6 || t > DuskveilMoves.STOMPS[0] + 2
                && t < DuskveilMoves.STOMPS[1] - 6) faceFoe(target);
        for (int i = 0; i < DuskveilMoves.STOMPS.length; i++) {
            // Warns with a sound 8 ticks before each stomp.
            if (t == DuskveilMoves.STOMPS[i] - 8) {
                m_5496_(SoundEvents.f_11750_, 1.6F, 0.4F);
            }
            if (t == DuskveilMoves.STOMPS[i]) {
                // The first foot lands offset one way and the second the other, 2 blocks forward,
                // snapped to the ground.
                Vec3 foot = groundOr(bodyPoint(i == 0 ? -0.7D : 0.7D, 0.0D, 2.0D));
                strikeAround(foot, 3.0D, rel(0.9F), 0.7D, 0.3D);
                impact(level, foot, 2.2D, 4.5D, 0.4F);
            }
        }
    }

    /** One run of the charge; four runs end in a crater. */
    private void beginChargeRun(ServerLevel level, @Nullable LivingEntity target) {
        // Counts the run before it starts, so finishAction 18 sees 4 after the fourth.
        this.charges++;
        aimDash(target);
        faceTowards(m_20182_().m_82549_(this.dashDirection));
        start(18, DuskveilMoves.LENGTH[18]);
        m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
        dustBurst(level, m_20182_(), 1.4D);
    }

    /**
     * Like the roll, but faster (0.85), and the target may be 3 blocks behind before it stops.
     */
    private void chargeRun(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceTowards(m_20182_().m_82549_(this.dashDirection));
        boolean blocked = this.f_19862_ && t > 2;
        boolean past = target != null && t > 3
                && new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_()).m_82526_(this.dashDirection) < -3.0D;
        if (blocked || past) {
            still();
            this.actionTicks = 1;
            return;
        }
        this.m_20334_(this.dashDirection.f_82479_ * 0.85D, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.85D);
        for (LivingEntity in : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(0.8D, 0.0D, 0.8D), this::isFoe)) {
            if (this.struck.add(in.m_20148_())) hurtFoe(in, power(1.0F), in.m_20182_().m_82546_(m_20182_()), 1.3D, 0.4D);
        }
        if (t % 2 == 0) dustBurst(level, m_20182_(), 0.9D);
        if (t % 3 == 0) m_5496_(SoundEvents.f_12361_, 1.4F, 0.9F);
    }

    // ================= PHASE CEREMONIES =================

    /** The first form reached one health: begin the fall. */
    private void beginFall() {
        // Restores gravity, drops any planted stake, and sets lastMove to the ceremony's first
        // step.
        this.m_20242_(false);
        this.lastMove = 24;
        removeStake();
        start(24, DuskveilMoves.LENGTH[24]);
        m_5496_(SoundEvents.f_12360_, 2.4F, 0.5F);
        m_5496_(SoundEvents.f_11753_, 2.4F, 0.4F);
    }

    /** Two cries that push foes away; the first raises the blood moon. */
    private void crow(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Cries at ticks 22 and 44. Each cry shows light effects and pushes foes within 4
        // horizontally away from the boss; a foe exactly at the centre has no direction and is not
        // pushed.
        still();
        faceFoe(target);
        if (t == 22 || t == 44) {
            m_5496_(SoundEvents.f_11894_, 2.4F, 1.5F);
            m_5496_(SoundEvents.f_11750_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_12229_, 2.4F, 0.4F);
            Vec3 head = bodyPoint(0.0D, 6.0D, 1.6D);
            DivineLightEntity.burst(level, head, new Vec3(0.0D, 1.0D, 0.0D), 6.0D, BLOOD_RED, 0.5F, 14);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0.0D, 0.2D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D), 10.0D,
                    BLOOD_RED, 0.4F, 16);
            DivineLightEntity.dome(level, m_20182_(), 7.0D, BLOOD_RED, 14);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3D, m_20189_(), 40, 4.0D, 0.1D, 4.0D, 0.1D);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(4.0D, 2.0D, 4.0D), this::isFoe)) {
                Vec3 away = new Vec3(victim.m_20185_() - m_20185_(), 0.0D, victim.m_20189_() - m_20189_());
                if (away.m_82556_() > 1.0E-4D) {
                    away = away.m_82541_();
                    victim.m_147240_(1.2D, -away.f_82479_, -away.f_82481_);
                    victim.f_19864_ = true;
                }
            }
        }
        // Only the first cry raises the blood moon and announces it.
        if (t == 22) {
            this.f_19804_.m_135381_(DATA_BLOOD_MOON, true);
            tellNearby("message.wukong.the_duskveil.blood_moon", ChatFormatting.DARK_RED);
        }
    }

    /**
     * Turns to the target throughout. The form switch and full heal come at tick 30, and the blade
     * arc at tick 42.
     */
    private void drawBlade(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 14) m_5496_(SoundEvents.f_11753_, 2.0F, 0.4F);
        if (t == 30) {
            // the second form begins at full health
            setForm(SECOND);
            this.m_21051_(Attributes.f_22276_).m_22100_(DuskveilConfig.health());
            this.m_21153_(this.m_21233_());
            Vec3 beak = bodyPoint(0.0D, 5.4D, 2.4D);
            DivineLightEntity.burst(level, beak, facing(), 3.0D, BLOOD_RED, 0.5F, 10);
            level.m_8767_(DuskveilBlade.BLOOD, beak.f_82479_, beak.f_82480_, beak.f_82481_, 30, 0.6D, 0.6D, 0.6D, 0.1D);
            m_5496_(SoundEvents.f_12516_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12381_, 2.0F, 0.5F);
            tellNearby("message.wukong.the_duskveil.blade", ChatFormatting.RED);
        }
        if (t == 42) {
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 2.2D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                    facing(), Math.toRadians(160.0D), 5.0D, 0.6F, BLOOD_RED, 9);
        }
    }

    // ================= PHASE-TWO MOVES =================

    /** Blades rain on and around the target, six volleys from the air. */
    private void rain(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Hovers in place and tracks the target.
        hover();
        faceFoe(target);
        if (t % 6 == 0) m_5496_(SoundEvents.f_12230_, 2.4F, 0.4F);
        // A volley every 12 ticks, at t = 0, 12 … 60, six in all, and only while there is a
        // target.
        if (t % 12 == 0 && t / 12 < 6 && target != null) {
            Vec3 at = target.m_20182_();
            List<Vec3> spots = new ArrayList<>();
            spots.add(at);
            for (int i = 0; i < 4; i++) {
                // A random angle in 0 to 2π and a distance of 1.8 to 4.0 place four spots around
                // the target; the target's own spot makes five.
                double a = this.f_19796_.m_188500_() * 6.2831854820251465D;
                double d = 1.8D + this.f_19796_.m_188500_() * 2.2D;
                spots.add(at.m_82520_(Math.cos(a) * d, 0.0D, Math.sin(a) * d));
            }
            for (Vec3 spot : spots) {
                // Spots with no ground within the groundAt scan get no blade.
                Vec3 ground = groundAt(spot);
                if (ground != null) DuskveilBlade.rain(level, this, ground, 12, power(0.6F));
            }
            m_5496_(SoundEvents.f_12517_, 2.0F, 0.7F);
        }
    }

    /**
     * Sends the qi flat toward the target from the ground 2 blocks ahead, with a blood-red arc at
     * the shoulder.
     */
    private void swordQi(ServerLevel level, @Nullable LivingEntity target, float tilt) {
        Vec3 dir = target == null ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
        dir = dir.m_82556_() < 1.0E-4D ? facing() : dir.m_82541_();
        Vec3 from = groundOr(m_20182_().m_82549_(dir.m_82490_(2.0D)));
        DuskveilQi.send(level, this, from, dir, 4.2F, tilt, power(0.9F));
        DivineLightEntity.arc(level, bodyPoint(0.0D, 2.6D, 1.2D), sideways().m_82548_(),
                new Vec3(0.0D, 1.0D, 0.0D).m_82549_(facing().m_82490_(-0.2D)), Math.toRadians(170.0D), 3.6D, 0.6F,
                BLOOD_RED, 8);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12519_, 1.4F, 0.8F);
    }

    /** Leaps up to land atop the stake it is about to plant at the target. */
    private void stabLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
        // At tick 3 it fixes the stake spot on the ground under the target, or 4 ahead with no
        // target, and arcs to 4.2 above it. The arc ends 5 ticks before the action does, and it
        // hovers after landing.
        if (t == 3) {
            faceFoe(target);
            this.stakeAt = target == null ? groundOr(m_20182_().m_82549_(facing().m_82490_(4.0D)))
                    : groundOr(target.m_20182_());
            Vec3 top = this.stakeAt.m_82520_(0.0D, 4.2D, 0.0D);
            beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D), top.m_82520_(0.0D, 1.5D, 0.0D))
                    .m_82492_(0.0D, 1.5D, 0.0D), 4.0D, DuskveilMoves.LENGTH[42] - 5);
            m_5496_(SoundEvents.f_12230_, 2.4F, 0.5F);
            dustBurst(level, m_20182_(), 1.6D);
        }
        if (t >= 3) {
            followArcOrHover(t - 3);
        } else {
            still();
        }
        if (t == 12) m_5496_(SoundEvents.f_12520_, 2.4F, 0.4F);
    }

    /**
     * Removes any previous stake first, so at most one stands. Foes within 1.6 horizontally and 3
     * vertically of the spot take the impact.
     */
    private void plantStake(ServerLevel level) {
        removeStake();
        this.stake = DuskveilBlade.stake(level, this, this.stakeAt, this.m_146908_());
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(this.stakeAt, this.stakeAt).m_82377_(1.6D, 3.0D, 1.6D), this::isFoe)) {
            hurtFoe(victim, power(0.9F), victim.m_20182_().m_82546_(this.stakeAt), 0.8D, 0.2D);
        }
        impact(level, this.stakeAt, 2.2D, 0.0D, 0.0F);
        m_5496_(SoundEvents.f_12515_, 2.4F, 0.4F);
        perchOnStake();
    }

    /** Holds the body still on top of the stake. */
    private void perchOnStake() {
        // Turns gravity off, zeroes velocity and stops navigation every tick. It snaps back to the
        // top when more than 0.1 blocks away (squared distance 0.01).
        Vec3 top = this.stakeAt.m_82520_(0.0D, 4.2D, 0.0D);
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
        this.m_21573_().m_26573_();
        if (m_20182_().m_82557_(top) > 0.01D) {
            this.m_6021_(top.f_82479_, top.f_82480_, top.f_82481_);
        }
    }

    /**
     * The strongest blow of the sequence: 7.5 blocks around the stake, plus an 11-block shockwave
     * ring.
     */
    private void stabBlast(ServerLevel level) {
        strikeAround(this.stakeAt, 7.5D, rel(1.5F), 1.6D, 0.6D);
        ShockwaveEntity.ring(level, this, this.stakeAt, 11.0D, power(0.6F));
        DivineLightEntity.dome(level, this.stakeAt, 8.0D, BLOOD_RED, 16);
        DivineLightEntity.burst(level, this.stakeAt.m_82520_(0.0D, 0.3D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D), 9.0D,
                BLOOD_RED, 0.7F, 14);
        DivineLightEntity.burst(level, this.stakeAt.m_82520_(0.0D, 2.0D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D), 6.0D,
                BONE_WHITE, 0.4F, 12);
        level.m_8767_(DuskveilBlade.BLOOD, this.stakeAt.f_82479_, this.stakeAt.f_82480_ + 1.0D, this.stakeAt.f_82481_,
                80, 4.0D, 1.0D, 4.0D, 0.2D);
        level.m_8767_(ParticleTypes.f_123813_, this.stakeAt.f_82479_, this.stakeAt.f_82480_ + 1.0D, this.stakeAt.f_82481_,
                4, 2.0D, 0.5D, 2.0D, 0.0D);
        dustBurst(level, this.stakeAt, 4.0D);
        m_5496_(SoundEvents.f_11913_, 2.4F, 0.6F);
        m_5496_(SoundEvents.f_215771_, 1.6F, 0.8F);
    }

    /**
     * The pull effects play only while the stake entity is alive; the removal happens either way.
     */
    private void pullStake(ServerLevel level) {
        if (this.stake != null && this.stake.m_6084_()) {
            level.m_8767_(ParticleTypes.f_123797_, this.stakeAt.f_82479_, this.stakeAt.f_82480_ + 1.0D,
                    this.stakeAt.f_82481_, 10, 0.4D, 0.6D, 0.4D, 0.1D);
            m_5496_(SoundEvents.f_11993_, 2.0F, 0.6F);
        }
        removeStake();
    }

    /**
     * Discards the stake and clears the field; safe to call with no stake.
     */
    private void removeStake() {
        if (this.stake != null) {
            this.stake.m_146870_();
            this.stake = null;
        }
    }

    // ================= DAMAGE HELPERS =================

    /** A cone strike with an arc (across) or a straight beam for its trail. */
    private void clawBlow(ServerLevel level, double reach, double halfAngle, float strength, double push, double lift,
            boolean across) {
        // Runs the cone hit first, then draws the trail at 2.4 height, 0.8 ahead.
        strike(reach, halfAngle, rel(strength), push, lift);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.55F);
        m_5496_(SoundEvents.f_12357_, 1.4F, 1.0F);
        Vec3 f = facing();
        Vec3 left = sideways();
        Vec3 center = m_20182_().m_82520_(0.0D, 2.4D, 0.0D).m_82549_(f.m_82490_(0.8D));
        int color = isSecondPhase() ? BLOOD_RED : BONE_WHITE;
        if (across) {
            double h = Math.toRadians(halfAngle);
            // The arc starts halfAngle to one side of facing and sweeps 2 × halfAngle. A halfAngle
            // of 70 sweeps 140° at 0.85 × reach.
            Vec3 start = f.m_82490_(Math.cos(h)).m_82549_(left.m_82548_().m_82490_(Math.sin(h)));
            DivineLightEntity.arc(level, center, new Vec3(0.0D, 1.0D, 0.0D), start, 2.0D * h, reach * 0.85D, 0.5F,
                    color, 8);
        } else {
            // The straight trail runs reach blocks ahead and ends 0.6 lower.
            DivineLightEntity.beam(level, center, center.m_82549_(f.m_82490_(reach)).m_82492_(0.0D, 0.6D, 0.0D), color,
                    0.35F, 6);
        }
        Vec3 mid = center.m_82549_(f.m_82490_(reach * 0.6D));
        level.m_8767_(ParticleTypes.f_123766_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private void bladeBlow(ServerLevel level, double reach, double halfAngle, float strength, double push, double lift) {
        clawBlow(level, reach, halfAngle, strength, push, lift, true);
        m_5496_(SoundEvents.f_12517_, 1.4F, 0.7F);
    }

    /**
     * Hits everything within reach around the boss and draws two nested 340° arcs.
     */
    private void bladeSpin(ServerLevel level, double reach, float strength) {
        strikeAround(m_20182_(), reach, rel(strength), 0.9D, 0.2D);
        Vec3 c = m_20182_().m_82520_(0.0D, 2.0D, 0.0D);
        DivineLightEntity.arc(level, c, new Vec3(0.0D, 1.0D, 0.0D), facing(), Math.toRadians(340.0D), reach * 0.9D,
                0.6F, BLOOD_RED, 8);
        DivineLightEntity.arc(level, c.m_82520_(0.0D, 0.3D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D), facing(),
                Math.toRadians(340.0D), reach * 0.7D, 0.35F, BONE_WHITE, 7);
        m_5496_(SoundEvents.f_12317_, 2.2F, 0.5F);
        m_5496_(SoundEvents.f_12518_, 1.4F, 0.8F);
    }

    /**
     * Zeroing invulnerability lets every blade in a volley land. Near-zero motion falls back to
     * pushing away from the boss.
     */
    void bladeHits(LivingEntity victim, float damage, Vec3 motion) {
        victim.f_19802_ = 0;
        hurtFoe(victim, damage, motion.m_82556_() < 1.0E-4D ? victim.m_20182_().m_82546_(m_20182_()) : motion,
                0.4D, 0.1D);
    }

    /**
     * Like bladeHits, but with a harder push and no fallback for zero motion.
     */
    void qiHits(LivingEntity victim, float damage, Vec3 motion) {
        victim.f_19802_ = 0;
        hurtFoe(victim, damage, motion, 0.9D, 0.25D);
    }

    /** Damages foes standing in a mist; kind 0 also poisons. */
    void mistSoaks(ServerLevel level, DuskveilMist mist) {
        // The effective radius is the mist radius times strength(0). Radius 4 at strength 0.5
        // gives 2, and a box reaching 2.5 sideways. Below 0.3 the mist does nothing.
        float r = mist.radius() * mist.strength(0.0F);
        if (r < 0.3F) return;
        boolean isMist = mist.kind() == 0;
        // Kind 0 hits slightly harder and reaches 3 blocks up; other kinds only 0.6.
        float damage = power(isMist ? 0.12F : 0.1F);
        double high = isMist ? 3.0D : 0.6D;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(mist.m_20182_(), mist.m_20182_()).m_82377_(r + 0.5D, high, r + 0.5D), this::isFoe)) {
            double above = victim.m_20186_() - mist.m_20186_();
            // A foe must stand inside the horizontal circle and between 0.6 below and high above
            // the mist.
            if (victim.m_20275_(mist.m_20185_(), victim.m_20186_(), mist.m_20189_()) <= r * r && above > -0.6D
                    && above < high) {
                victim.f_19802_ = 0;
                // Poison follows only when the damage was accepted, the mist is kind 0, and the
                // configured length is above zero.
                if (victim.m_6469_(blowSource(), damage) && isMist) {
                    int poison = DuskveilConfig.poisonTicks();
                    if (poison > 0) {
                        victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, poison, 0), this);
                    }
                }
            }
        }
    }

    /**
     * Prunes dead entries before adding, so the list holds only live effects plus the new one.
     */
    void addEffectEntity(Entity entity) {
        this.effects.removeIf(e -> !e.m_6084_());
        this.effects.add(entity);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        for (Entity entity : this.effects) {
            entity.m_146870_();
        }
        this.effects.clear();
        this.stake = null;
        AABB around = this.m_20191_().m_82400_(48.0D);
        level.m_6443_(DuskveilBlade.class, around, b -> b.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(DuskveilQi.class, around, q -> q.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(DuskveilMist.class, around, m -> m.ownedBy(this)).forEach(Entity::m_146870_);
    }

    /** Its own follow-up blows skip the long invulnerability its earlier blows left. */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Clears invulnerability only when more than 10 ticks remain and the victim's last damage
        // came from this boss. Others' blows keep their protection.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    /**
     * Stands still once the gap is below stopGap, so lunges stop at the target instead of pushing
     * through.
     */
    private void lunge(@Nullable LivingEntity target, double speed, double stopGap) {
        if (target != null && gapTo(target) < stopGap) still();
        else stepForward(speed);
    }

    /** A hop this many blocks along the facing (negative hops back). */
    private void hop(double distance, double apex, int ticks) {
        // Negative distances hop backward. The landing is clipped by groundedTowards so it stops
        // before obstacles.
        Vec3 to = m_20182_().m_82549_(facing().m_82490_(distance));
        beginArc(groundedTowards(to), apex, ticks);
        m_5496_(SoundEvents.f_12230_, 1.6F, 0.6F);
    }

    /** The farthest open point toward the target, checked 1.5 blocks above the ground. */
    private Vec3 groundedTowards(Vec3 to) {
        // Probes the path 1.5 above the feet and shifts the result back down by 1.5.
        return openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D), to.m_82520_(0.0D, 1.5D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D);
    }

    /**
     * Restores gravity and zeroes horizontal speed, keeping only vertical motion.
     */
    private void land() {
        this.m_20242_(false);
        this.m_20256_(this.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
    }

    /**
     * Horizontal perpendicular to facing. Facing (1,0,0) gives (0,0,-1).
     */
    private Vec3 sideways() {
        Vec3 f = facing();
        return new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
    }

    /** The first standable spot from 3 above down to 12 below, or null. */
    @Nullable
    Vec3 groundAt(Vec3 at) {
        // Scans 16 block heights, from 3 above down to 12 below. It returns the first one whose
        // own block has empty collision and whose block below has collision, keeping the input x
        // and z.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        for (int dy = 3; dy >= -12; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /**
     * Falls back to the given point when no ground is found.
     */
    private Vec3 groundOr(Vec3 at) {
        Vec3 ground = groundAt(at);
        return ground == null ? at : ground;
    }

    /** Dust and cracks at a spot, with a shockwave ring when ring is above zero. */
    private void impact(ServerLevel level, Vec3 at, double size, double ring, float ringStrength) {
        // Snaps to ground, then adds dust, cracks and a sound. A shockwave ring and burst are
        // added only for a positive ring size, coloured by form.
        Vec3 spot = groundOr(at);
        dustBurst(level, spot, size);
        groundCrack(level, spot, size);
        m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        if (ring > 0.0D) {
            ShockwaveEntity.ring(level, this, spot, ring, power(ringStrength));
            DivineLightEntity.burst(level, spot.m_82520_(0.0D, 0.2D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D), ring * 0.8D,
                    isSecondPhase() ? BLOOD_RED : BONE_WHITE, 0.4F, 10);
            m_5496_(SoundEvents.f_11913_, 1.2F, 0.7F);
        }
    }

    /** The first form can't be killed by ordinary damage: it holds at one health. */
    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // Decided before damage applies. The first form is held at one health, except for damage
        // in the f_268738_ tag, which may take it lower.
        boolean first = !isSecondPhase() && !source.m_269533_(DamageTypeTags.f_268738_);
        super.m_6475_(source, amount);
        // Clamps below one back to one, so the first form can only reach the fall.
        if (first && this.m_21223_() < 1.0F) {
            this.m_21153_(1.0F);
        }
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // At one health in the first form, any blow outside the untouchable actions starts the
        // fall instead of counting toward poise.
        if (!isSecondPhase() && this.m_21223_() <= 1.0F && !isUntouchableAction(getAction())) {
            beginFall();
            return;
        }
        this.poise += amount;
        // Staggers at 75 accumulated poise in the first form and 90 in the second, only from the
        // actions canStagger lists. Three quick 30-damage blows reach 90.
        if (this.poise >= (isSecondPhase() ? 90.0F : 75.0F) && canStagger(getAction())) {
            this.poise = 0.0F;
            this.m_20242_(false);
            m_5496_(SoundEvents.f_12360_, 2.0F, 0.6F);
            start(46, DuskveilMoves.LENGTH[46]);
        }
    }

    /**
     * The idle state (0) and a fixed list of recoveries and close blows can be staggered; leaps,
     * runs and ceremonies cannot.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, 5, 6, 12, 13, 14, 22, 23, 33, 45 -> true;
            default -> false;
        };
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_11750_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12381_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12229_;
    }

    @Override
    public float m_6100_() {
        // A random value from 0.4 up to 0.5.
        return 0.4F + this.f_19796_.m_188501_() * 0.1F;
    }

    protected float m_6121_() {
        return 2.2F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12383_, 1.2F, 0.6F);
    }

    @Override
    public int m_8100_() {
        return 200;
    }

    /**
     * Saves the intro flag and the blood moon with the base data.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("IntroPending", this.introPending);
        tag.m_128379_("BloodMoon", bloodMoon());
    }

    /**
     * Loads the flags. The second form always has the blood moon, and a first form held at one
     * health skips the intro so checkPhases goes straight to the fall.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.introPending = tag.m_128471_("IntroPending");
        this.f_19804_.m_135381_(DATA_BLOOD_MOON, tag.m_128471_("BloodMoon") || isSecondPhase());
        if (!isSecondPhase() && this.m_21223_() <= 1.0F) {
            this.introPending = false;
        }
    }
}
