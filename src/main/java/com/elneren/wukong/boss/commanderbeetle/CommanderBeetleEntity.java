/*
 * Runs a chapter boss as a tick-driven action machine in which each action is a number with a tick
 * length. The boss starts in a looping drill beside spawned students and leaves it once a foe
 * comes near or it is provoked. It then picks weighted moves by the distance to its target, plays
 * each one tick by tick through whileActing, and chains the next step in finishAction. Incoming
 * damage first passes the guard check, then feeds the pressure, poise and bait triggers that can
 * cut into the script. Cooldown fields fall by one each tick in tickCooldowns and gate which moves
 * may be chosen.
 */
package com.elneren.wukong.boss.commanderbeetle;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** <b>Commander Beetle</b> – a chapter boss that drills its students until a foe comes near or it is
 *  provoked, then fights with slashes and combos, wind blades, a dart volley, a guard that answers
 *  blocked blows with a counter, and a bait drop that answers blows or a lingering foe. */
public class CommanderBeetleEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 3.3F;

    // ---- the choreography ----------------------------------------------------------------------
    public static final int DRILL = 1, ENGAGE = 2, SWING = 3, DOUBLE_SPIN = 4, COMBO = 5, RUN_START = 6, RUN = 7,
            RUN_LEAP = 8, BLADE_SMASH = 9, WHIRL = 10, DARTS = 11, GUARD_HOP = 12, GUARD = 13, COUNTER = 14,
            BAIT_DROP = 15, HEADBUTT = 16, GROUND_SPIN = 17, COMBO_B = 18, SPIN_SLAM = 19,
            GUARD_BROKEN = 20, STAGGER = 21;
    /**
     * Action 0 means idle in startMove, m_6094_ and staggerable, so 21 named actions plus that
     * idle slot make 22.
     */
    public static final int ACTION_COUNT = 22;
    /** The moves startMove accepts. */
    public static final int[] MOVES = {SWING, DOUBLE_SPIN, COMBO, COMBO_B, SPIN_SLAM, RUN_START,
            BLADE_SMASH, WHIRL, DARTS, GUARD_HOP, BAIT_DROP};

    // drill
    public static final int DRILL_TICKS = 160;
    /**
     * Drill calls fall where t % 40 == 8, which is ticks 8, 48, 88 and 128 of each 160-tick drill.
     */
    public static final int DRILL_CALL = 40;
    /**
     * Forms are indexed 0 to 18; both the random start in beginDrill and the advance in drill wrap
     * modulo this count.
     */
    public static final int DRILL_FORMS = 19;
    /**
     * Upper bounds for random message indices, so the opening keys run .0 to .2 and the taunt keys
     * .0 to .3.
     */
    public static final int OPENING_LINES = 3, TAUNTS = 4;
    // engagement, the swing, the spin
    public static final int ENGAGE_TICKS = 24, SWING_TICKS = 32, SWING_AT = 14;
    /**
     * The double spin hits at ticks 13 and 22 and creeps forward from tick 9 to tick 26.
     */
    public static final int SPIN_TICKS = 36, SPIN_1 = 13, SPIN_2 = 22;
    // the combo: three slashes, a spin, a hop and a slam
    public static final int COMBO_TICKS = 68, COMBO_1 = 9, COMBO_2 = 16, COMBO_3 = 23, COMBO_SPIN = 30,
            COMBO_HOP = 34, COMBO_SLAM = 45;
    // combo B: four slashes, a draw, then a lunge that fans out four wind blades
    public static final int COMBO_B_TICKS = 66, COMBO_B_1 = 8, COMBO_B_2 = 14, COMBO_B_3 = 20, COMBO_B_4 = 26,
            COMBO_B_DRAW = 28, COMBO_B_LUNGE = 43;
    // the spin slam: a spin, a hop forward, then an overhand slam
    public static final int SPIN_SLAM_TICKS = 46, SPIN_SLAM_SPIN = 9, SPIN_SLAM_HOP = 13, SPIN_SLAM_AT = 24;
    // guard_broken / stagger
    public static final int GUARD_BROKEN_TICKS = 16, STAGGER_TICKS = 12;
    // bait drop: drop down, then answer a blow or a foe staying close
    public static final int BAIT_TICKS = 50;
    /**
     * The bait window runs while t is above 12 and below 44. A foe must stay close for 6
     * consecutive ticks inside it to set off the ground spin.
     */
    public static final int BAIT_DOWN = 8, BAIT_NEAR_TICKS = 6;
    public static final double BAIT_NEAR = 3.0D;
    // how far the guard turns toward the target each tick
    public static final float GUARD_TURN = 9.0F;
    // guard/counter timing and the number of blocks that force a counter
    public static final int GUARD_LAST = 20, BLOCKS_BEFORE_COUNTER = 3;
    // cooldowns after a bait drop, a stagger and a guard
    public static final int BAIT_COOLDOWN = 200, STAGGER_COOLDOWN = 70, GUARD_COOLDOWN = 180;
    // poise damage that staggers the boss
    public static final float POISE = 18.0F;
    /**
     * In the leap, forward speed is held until tick 7, when the slash lands.
     */
    public static final int RUN_START_TICKS = 8, RUN_TICKS = 20, RUN_LEAP_TICKS = 18, RUN_LEAP_HIT = 7;
    /**
     * The blade smash lands at tick 18 of 38; the boss turns toward the target only until tick 13.
     */
    public static final int SMASH_TICKS = 38, SMASH_AT = 18;
    /**
     * Whirl timeline: lunge slash at 9, gathering streaks from 11 to 30, full burst at 31 and a
     * weaker ring at 34.
     */
    public static final int WHIRL_TICKS = 56, WHIRL_LUNGE = 9, WHIRL_FREEZE = 11, WHIRL_BURST = 31;
    /**
     * Darts leave on ticks 15 to 24, one per tick, so the 46-tick move spends its last 21 ticks
     * standing.
     */
    public static final int DARTS_TICKS = 46, DARTS_FROM = 15, DARTS_COUNT = 10;
    /**
     * The hop-back lasts 12 ticks with its arc spread over 10 of them; the guard then holds for 60
     * ticks unless a blow ends it.
     */
    public static final int HOP_TICKS = 12, GUARD_TICKS = 60;
    /**
     * The counter slash lands 5 ticks in, after a short step from tick 2.
     */
    public static final int COUNTER_TICKS = 22, COUNTER_AT = 5;
    /**
     * The headbutt grunts at tick 4, steps from 6 to 9 and strikes at 8.
     */
    public static final int HEADBUTT_TICKS = 20, HEADBUTT_AT = 8;
    /**
     * The two low strikes of the ground spin land at ticks 8 and 15.
     */
    public static final int GROUND_SPIN_TICKS = 22, GROUND_SPIN_1 = 8, GROUND_SPIN_2 = 15;
    /**
     * Block radius in which a foe player ends the drill, measured from the boss; also the reach
     * within which the current target counts.
     */
    public static final double ENGAGE_RANGE = 5.5;
    /**
     * A player within this many blocks of any student ends the drill, even when far from the boss.
     */
    public static final double STUDENT_RANGE = 2.0;
    public static final double WHIRL_RADIUS = 4.6;
    // colours
    public static final int WIND = 16771504, WIND_WHITE = 15922414;
    private static final int DUST = 13616814;
    /**
     * Mist colour given as red, green and blue fractions with a particle scale of 1.2. It appears
     * during the dart wind-up and at each launch point.
     */
    static final DustParticleOptions POISON_MIST = new DustParticleOptions(new Vector3f(0.55F, 0.82F, 0.22F), 1.2F);

    // ---- state ---------------------------------------------------------------------------------
    private int lastMove = -1;
    /**
     * Counts moves started through startMove; breather turns the third one into a long rest and
     * then resets the count.
     */
    private int movesSinceBreather;
    /**
     * The three cooldowns are tick counts that tickCooldowns lowers to a floor of 0. A move gated
     * by one is offered only once it reaches 0.
     */
    private int guardCooldown;
    /**
     * Starts at 120 in the constructor and is reset to 200 each time a bait drop begins.
     */
    private int baitCooldown;
    /**
     * Set to 70 after each stagger; while above 0, enough poise still cannot stagger the boss.
     */
    private int staggerCooldown;
    /**
     * Grows by each blow's dealt damage and falls by 0.4 per tick; reaching 18 can cause a
     * stagger, after which it returns to 0.
     */
    private float poise;
    /**
     * Blows caught by the current guard. Reset when a hop starts, when the guard breaks and when a
     * counter fires.
     */
    private int blockedHits;
    /**
     * Consecutive ticks in the bait window with a foe close; any tick without one sets it back to
     * 0.
     */
    private int foeNearWhileDown;
    /**
     * Set on spawn and on load, and consumed on the next server tick, when the level can be used
     * as a ServerLevel.
     */
    private boolean studentsPending;
    /**
     * Also set on spawn and on load; it restarts the drill on the next server tick.
     */
    private boolean drillPending;
    /**
     * Set by provoke, cleared by beginDrill and engage, and read by drill to end the drill even
     * when no foe is near.
     */
    private boolean provoked;
    /**
     * Set by m_6469_ when a blow lands during BAIT_DROP, even before the bait window opens, and
     * checked once the window is open.
     */
    private boolean struckWhileDown;
    /**
     * Index of the drill form the students currently practise; kept in the range 0 to 18.
     */
    private int drillForm;

    /**
     * The guard and bait cooldowns start at 60 and 120 ticks, so neither move can be picked in the
     * first moments of a fight.
     */
    public CommanderBeetleEntity(EntityType<? extends CommanderBeetleEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.m_274367_(1.1F);
        this.f_21364_ = 150;
        this.guardCooldown = 60;
        this.baitCooldown = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Builds on the Monster base attributes and adds eight values. The 18.0 entry is the
        // attribute that effectStrike multiplies by a move's strength.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 440.0D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.95D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.26D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /**
     * Overrides of superclass hooks; health and damage come from CommanderBeetleConfig rather than
     * from the attribute table.
     */
    @Override protected double configuredHealth() { return CommanderBeetleConfig.health(); }
    @Override protected double configuredDamage() { return CommanderBeetleConfig.damage(); }
    @Override protected double keepDistance() { return 2.6D; }
    @Override protected double walkSpeed() { return 1.0D; }
    @Override protected double runSpeed() { return 1.35D; }

    // ---- the approach: the drill -------------------------------------------------------------

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The superclass result is returned unchanged. The two flags defer the drill and the
        // students to the next server tick in m_8107_.
        SpawnGroupData spawn = super.m_6518_(level, difficulty, reason, data, tag);
        this.drillPending = true;
        this.studentsPending = true;
        return spawn;
    }

    /** Starts the drill: the boss leads its students until a foe comes near or it is provoked. */
    public void beginDrill() {
        // Clearing provoked here stops an earlier provocation from ending the new drill on its
        // first tick.
        this.drillPending = false;
        this.provoked = false;
        // Picks a random form from 0 to 18 and starts it before callStudents runs, so newly
        // spawned students practise the current form.
        this.drillForm = this.f_19796_.m_188503_(DRILL_FORMS);
        start(DRILL, DRILL_TICKS);
    }

    @Override
    public void m_8107_() {
        // Server side only. beginDrill runs before callStudents in the same tick, so drillForm is
        // already set when the students are told to practise it.
        if (!this.m_9236_().f_46443_) {
            if (this.drillPending) {
                beginDrill();
            }
            // The pending flag is cleared before spawning, so the students are called at most once
            // per trigger even if no free spot is found.
            if (this.studentsPending && this.m_9236_() instanceof ServerLevel sl) {
                this.studentsPending = false;
                callStudents(sl);
            }
        }
        // The boss's own per-tick work runs before the superclass tick, so a drill started here is
        // already the current action when that tick runs.
        super.m_8107_();
    }

    /** Spawns the missing students in rows of three in front of the boss. */
    public void callStudents(ServerLevel level) {
        // Only students that are alive, within 48 blocks and served by this boss count. With a
        // full band, missing is 0 or less and the loop places nobody.
        int missing = CommanderBeetleConfig.students() - students().size();
        Vec3 away = facing();
        // A horizontal perpendicular to the facing; for a facing of (0,0,1) it is (-1,0,0), so
        // columns spread to the boss's side.
        Vec3 side = new Vec3(-away.f_82481_, 0.0D, away.f_82479_);
        int placed = 0;
        // Walks every slot in the configured band rather than only the missing count. A slot with
        // no valid spot is skipped and a later slot can fill its place, until placed reaches
        // missing.
        for (int i = 0; i < CommanderBeetleConfig.students() && placed < missing; i++) {
            int rank = i / 3;
            int column = i % 3;
            // Slot 4 gives rank 1 and column 1, so depth 2.3 + 1.5 = 3.8 and sway 0: straight
            // ahead in the second row.
            double depth = 2.3D + rank * 1.5D;
            double sway = (column - 1) * 1.7D;
            // try a few offsets along the row until one is free, stands on solid ground and has no
            // player close by
            Vec3 direct = null;
            // Each nudge lengthens or shortens the depth along the facing, by up to 1.2 blocks,
            // before the point is dropped onto a floor by groundOr.
            for (double nudge : new double[] {0.0D, 0.6D, -0.6D, 1.2D}) {
                Vec3 post = groundOr(this.m_20182_().m_82549_(away.m_82490_(depth + nudge)).m_82549_(side.m_82490_(sway)));
                // Three checks in turn: the student type's box at the point hits nothing, the
                // block half a block below has a non-empty collision shape, and no player is found
                // within 1.5 blocks.
                if (level.m_45772_(CommanderBeetleRegistry.STUDENT.get().m_20585_(post.f_82479_, post.f_82480_, post.f_82481_))
                        && !level.m_8055_(BlockPos.m_274561_(post.f_82479_, post.f_82480_ - 0.5D, post.f_82481_))
                                .m_60812_(level, BlockPos.m_274561_(post.f_82479_, post.f_82480_ - 0.5D, post.f_82481_)).m_83281_()
                        && level.m_45924_(post.f_82479_, post.f_82480_, post.f_82481_, 1.5D, false) == null) {
                    direct = post;
                    break;
                }
            }
            // If all four nudges fail, this slot spawns nothing and placed does not grow.
            if (direct != null) {
                // A null result also skips the slot without counting it.
                CommanderBeetleStudentEntity student = CommanderBeetleRegistry.STUDENT.get().m_20615_(level);
                if (student != null) {
                    // The yaw that faces the boss: atan2 of the offset to the boss in degrees,
                    // minus 90. A student due south of the boss gets atan2(-d, 0) = -90, giving
                    // -180.
                    float facingTo = (float) (Mth.m_14136_(this.m_20189_() - direct.f_82481_, this.m_20185_() - direct.f_82479_)
                            * (180.0D / Math.PI)) - 90.0F;
                    student.m_7678_(direct.f_82479_, direct.f_82480_, direct.f_82481_, facingTo, 0.0F);
                    student.m_5616_(facingTo);
                    student.m_5618_(facingTo);
                    // Links the student to this boss, which is how students() and cleanUp find it
                    // again.
                    student.servedBy(this);
                    // Sets the practised form before the entity is added, so it enters the world
                    // already doing the current form.
                    student.practise(this.drillForm);
                    level.m_7967_(student);
                    level.m_8767_(ParticleTypes.f_123796_, direct.f_82479_, direct.f_82480_ + 0.8D, direct.f_82481_,
                            6, 0.3D, 0.5D, 0.3D, 0.01D);
                    placed++;
                }
            }
        }
    }

    public List<CommanderBeetleStudentEntity> students() {
        // Scans a box grown by 48 blocks on every call; drill, engage and callStudents each run a
        // fresh scan.
        return this.m_9236_().m_6443_(CommanderBeetleStudentEntity.class, this.m_20191_().m_82400_(48.0D),
                s -> s.m_6084_() && s.servedBy() == this);
    }

    /** Marks the boss as provoked so the drill ends; takes the attacker as target if it has none. */
    public void provoke(@Nullable LivingEntity by) {
        // An existing live target is kept. provoked is set even when the attacker is null or not a
        // foe.
        if (by != null && isFoe(by) && (this.m_5448_() == null || !this.m_5448_().m_6084_())) {
            this.m_6710_(by);
        }
        this.provoked = true;
    }

    public boolean isDrilling() {
        return getAction() == DRILL;
    }

    private void drill(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Horizontal velocity is zeroed and vertical velocity kept, so the boss can still fall
        // while drilling.
        still();
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        if (t % DRILL_CALL == 8) {
            // Moves the form 1 to 3 steps on, modulo 19, so each call changes it; form 17 plus 3
            // gives 20 % 19 = 1.
            this.drillForm = (this.drillForm + 1 + this.f_19796_.m_188503_(3)) % DRILL_FORMS;
            Component call = Component.m_237110_("message.wukong.commander_beetle.drill",
                    this.m_5446_(), Component.m_237115_("message.wukong.commander_beetle.form." + this.drillForm))
                    .m_130940_(ChatFormatting.GRAY);
            // Sent to players within 32 blocks (a squared distance under 1024).
            level.m_6907_().stream().filter(p -> p.m_20280_(this) < 1024.0D).forEach(p -> p.m_5661_(call, true));
            this.m_5496_(SoundEvents.f_12577_, 1.6F, 0.55F);
            // Each call re-syncs every current student to the new form.
            for (CommanderBeetleStudentEntity student : students()) {
                student.practise(this.drillForm);
            }
        }
        // Checked every tick, so the drill can end long before its 160 ticks run out.
        LivingEntity foe = nearestFoeToTheDrill(level);
        if (foe != null || this.provoked) {
            // A live target is kept, so a provoker set in provoke is not replaced by a nearer
            // player.
            if (foe != null && (this.m_5448_() == null || !this.m_5448_().m_6084_())) {
                this.m_6710_(foe);
            }
            // engage replaces the DRILL action, so the drill's finishAction branch does not run
            // for this ending.
            engage(level);
        }
    }

    /** The foe that ends the drill: a player within engage range, the current target if close, or a
     *  player right next to a student. */
    @Nullable
    private LivingEntity nearestFoeToTheDrill(ServerLevel level) {
        // Checks in order of priority; the first hit wins. First comes any foe player within 5.5
        // blocks of the boss.
        Player approach = level.m_5788_(this.m_20185_(), this.m_20186_(), this.m_20189_(), ENGAGE_RANGE,
                p -> p instanceof Player pl && isFoe(pl));
        if (approach != null) {
            return approach;
        }
        LivingEntity attacker = this.m_5448_();
        // Second, the current target if alive and within 5.5 blocks, which need not be a player.
        if (attacker != null && attacker.m_6084_() && attacker.m_20270_(this) <= ENGAGE_RANGE) {
            return attacker;
        }
        // Last, a foe player within 2 blocks of any student, taken in the order students() returns
        // them.
        for (CommanderBeetleStudentEntity student : students()) {
            Player struck = level.m_5788_(student.m_20185_(), student.m_20186_(), student.m_20189_(), STUDENT_RANGE,
                    p -> p instanceof Player pl && isFoe(pl));
            if (struck != null) {
                return struck;
            }
        }
        return null;
    }

    private void engage(ServerLevel level) {
        // Clears provoked so a later return to the drill starts unprovoked.
        this.provoked = false;
        start(ENGAGE, ENGAGE_TICKS);
        // The target may be null here when the engagement came from provoke with no attacker;
        // faceFoe and each student receive it as is.
        LivingEntity foe = this.m_5448_();
        faceFoe(foe);
        say("message.wukong.commander_beetle.opening." + this.f_19796_.m_188503_(OPENING_LINES));
        this.m_5496_(SoundEvents.f_12576_, 2.0F, 0.5F);
        this.m_5496_(SoundEvents.f_12432_, 1.6F, 0.5F);
        for (CommanderBeetleStudentEntity student : students()) {
            student.engage(foe);
        }
    }

    // ---- decisions -----------------------------------------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Each counter stops at 0. Poise loses 0.4 per tick, so a full 18 drains in 45 ticks;
        // pressure loses 0.6, so 40 drains in about 67.
        this.guardCooldown = Math.max(0, this.guardCooldown - 1);
        this.baitCooldown = Math.max(0, this.baitCooldown - 1);
        this.staggerCooldown = Math.max(0, this.staggerCooldown - 1);
        this.poise = Math.max(0.0F, this.poise - 0.40F);
        this.pressure = Math.max(0.0F, this.pressure - 0.6F);
        // forget blows older than three seconds
        this.recentBlows.removeIf(at -> this.f_19797_ - at > 60);
    }
    /**
     * Tick stamps of recent blows added by reactToBlow and pruned in tickCooldowns; pressured()
     * reads its size.
     */
    private final java.util.List<Integer> recentBlows = new java.util.ArrayList<>();
    /**
     * Sum of recent dealt damage; at 40 or more, pressured() is true.
     */
    private float pressure;
    @Nullable
    private LivingEntity counterAt;

    /** True once three recent blows or enough damage have piled up. */
    public boolean pressured() {
        // Either three blows still in the list or 40 accumulated damage is enough on its own.
        return this.recentBlows.size() >= 3 || this.pressure >= 40.0F;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity foe, double gap) {
        // Subtracts half of each width from the centre distance to get the surface gap; a gap of
        // 4.0 with widths 1.4 and 0.6 gives a reach of 3.0.
        double reach = gap - (this.m_20205_() + foe.m_20205_()) * 0.5D;
        // Pressure at close range forces a double spin unless that was the last move. Both
        // counters are cleared first, so the same pressure cannot force it again.
        if (pressured() && reach < 3.0D && this.lastMove != DOUBLE_SPIN) {
            this.recentBlows.clear();
            this.pressure = 0.0F;
            return startMove(DOUBLE_SPIN);
        }
        // Each entry is {move, weight}; entries with weight 0 stay in the list until the filter
        // below removes them.
        java.util.List<int[]> pool = new java.util.ArrayList<>();
        boolean canGuard = this.guardCooldown == 0;
        boolean canBait = this.baitCooldown == 0;
        // Three reach bands; at a reach of 16 or more the pool stays empty and the method returns
        // false.
        if (reach < 3.2D) {
            add(pool, SWING, 3);
            add(pool, COMBO, 2);
            add(pool, COMBO_B, 2);
            add(pool, SPIN_SLAM, 2);
            add(pool, WHIRL, 2);
            add(pool, DOUBLE_SPIN, 1);
            add(pool, DARTS, 1);
            // Guard and bait get weight 0 while their cooldowns run, which takes them out of the
            // draw.
            add(pool, GUARD_HOP, canGuard ? 2 : 0);
            add(pool, BAIT_DROP, canBait ? 1 : 0);
        } else if (reach < 7.0D) {
            add(pool, DARTS, 3);
            add(pool, WHIRL, 2);
            add(pool, BLADE_SMASH, 2);
            add(pool, COMBO, reach < 4.5D ? 1 : 0);
            add(pool, COMBO_B, reach < 4.5D ? 1 : 0);
            add(pool, GUARD_HOP, canGuard ? 1 : 0);
            // sometimes hold back at mid range
            if (this.f_19796_.m_188503_(5) < 2) {
                pool.clear();
            }
        } else if (reach < 16.0D) {
            add(pool, RUN_START, 3);
            add(pool, BLADE_SMASH, 3);
            add(pool, DARTS, reach < 10.0D ? 1 : 0);
        }
        // Dropping lastMove stops any move from being chosen twice in a row by this draw.
        pool.removeIf(m -> m[0] == this.lastMove || m[1] <= 0);
        int total = 0;
        for (int[] m : pool) {
            total += m[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick: close range with guard and bait ready and last move SWING gives
        // 2+2+2+2+1+1+2+1 = 13. A pick of 5 falls to 3, then 1, then -1 on SPIN_SLAM.
        int pick = this.f_19796_.m_188503_(total);
        for (int[] m : pool) {
            pick -= m[1];
            if (pick < 0) {
                return startMove(m[0]);
            }
        }
        // Only reached if the loop ends without a pick, which cannot happen while pick is below
        // total.
        return false;
    }

    private static void add(java.util.List<int[]> pool, int action, int weight) {
        pool.add(new int[] {action, weight});
    }


    /** Starts one of the MOVES if idle; returns false while busy or for an unknown move. */
    public boolean startMove(int move) {
        // Only an idle boss on a server level can start a move; a busy boss keeps its current
        // script.
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        this.lastMove = move;
        this.movesSinceBreather++;
        switch (move) {
            case SWING -> start(SWING, SWING_TICKS);
            case DOUBLE_SPIN -> start(DOUBLE_SPIN, SPIN_TICKS);
            case COMBO -> start(COMBO, COMBO_TICKS);
            case COMBO_B -> start(COMBO_B, COMBO_B_TICKS);
            case SPIN_SLAM -> start(SPIN_SLAM, SPIN_SLAM_TICKS);
            // Aiming at once sets dashDirection before the wind-up, and the wind-up keeps
            // re-aiming every tick.
            case RUN_START -> { start(RUN_START, RUN_START_TICKS); aimDash(target); }
            case BLADE_SMASH -> start(BLADE_SMASH, SMASH_TICKS);
            case WHIRL -> start(WHIRL, WHIRL_TICKS);
            case DARTS -> start(DARTS, DARTS_TICKS);
            case GUARD_HOP -> {
                start(GUARD_HOP, HOP_TICKS);
                // hop back away from the target before taking the guard
                this.guardCooldown = GUARD_COOLDOWN;
                this.blockedHits = 0;
                // Points away from the target horizontally. With no target, or a target at the
                // boss's own x and z, it uses the reverse of the facing.
                Vec3 behind = target == null ? facing().m_82548_()
                        : new Vec3(this.m_20185_() - target.m_20185_(), 0.0D, this.m_20189_() - target.m_20189_());
                behind = behind.m_82556_() < 1.0E-4D ? facing().m_82548_() : behind.m_82541_();
                // openTowards runs one block above the feet toward a point 3.5 blocks back. The
                // result is set at the boss's height, dropped onto a floor and flown as a 1.0-high
                // arc over 10 ticks.
                Vec3 hop = openTowards(this.m_20182_().m_82520_(0, 1, 0),
                        this.m_20182_().m_82549_(behind.m_82490_(3.5D)).m_82520_(0, 1, 0));
                beginArc(groundOr(new Vec3(hop.f_82479_, this.m_20186_(), hop.f_82481_)), 1.0D, HOP_TICKS - 2);
            }
            case BAIT_DROP -> {
                start(BAIT_DROP, BAIT_TICKS);
                // The bait cooldown starts at the drop, and both trigger records start clear so
                // nothing carries over from an earlier drop.
                this.baitCooldown = BAIT_COOLDOWN;
                this.struckWhileDown = false;
                this.foeNearWhileDown = 0;
            }
            default -> { return false; }
        }
        // Reached only for accepted moves; the default branch returns before it.
        faceFoe(target);
        return true;
    }
    /** Keeps the boss from starting a move for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Taking the larger value means a short hold can never cut an existing cooldown.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }


    public void readyGuard() {
        // clears the guard, bait and stagger cooldowns
        this.guardCooldown = 0;
        this.baitCooldown = 0;
        this.staggerCooldown = 0;
    }

    /** Rests briefly after a move; every third move rests longer. */
    private void breather() {
        // Every third move started gets a 34-tick rest; the others rest 14 to 22 ticks, since the
        // random part is 0 to 8.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(34);
        } else {
            rest(14 + this.f_19796_.m_188503_(9));
        }
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t counts ticks into the current action. Each case runs one tick of its script, and
        // finishAction decides what follows.
        switch (action) {
            case DRILL -> drill(level, target, t);
            // The boss turns toward the target only for the first 10 of the 24 engage ticks.
            case ENGAGE -> { still(); if (t < 10) faceFoe(target); }

            case SWING -> swing(level, target, t);
            case DOUBLE_SPIN -> doubleSpin(level, target, t);
            case COMBO -> combo(level, target, t);
            case COMBO_B -> comboB(level, target, t);
            case SPIN_SLAM -> spinSlam(level, target, t);

            case RUN_START -> {
                // wind-up: stand and aim the dash
                still();
                faceFoe(target);
                aimDash(target);
                // The sound plays once, on the first tick after the start.
                if (t == 1) this.m_5496_(SoundEvents.f_12576_, 1.8F, 0.6F);
            }
            case RUN -> run(level, target, t);
            case RUN_LEAP -> runLeap(level, target, t);
            case BLADE_SMASH -> bladeSmash(level, target, t);
            case WHIRL -> whirl(level, target, t);
            case DARTS -> darts(level, target, t);

            case GUARD_HOP -> {
                // Follows the arc set up in startMove while still turning to the target.
                followArc(t);
                faceFoe(target);
            }

            case GUARD -> guard(level, target, t);
            case COUNTER -> counter(level, t);
            case GUARD_BROKEN -> {
                // A broken guard slides back 0.16 per tick for 6 ticks; a stagger slides 0.08 for
                // 4.
                if (t < 6) { stepForward(-0.16D); } else still();
            }
            case STAGGER -> {
                if (t < 4) stepForward(-0.08D); else still();
            }
            case BAIT_DROP -> baitDrop(level, target, t);
            case HEADBUTT -> headbutt(level, target, t);
            case GROUND_SPIN -> groundSpin(level, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains actions together. Several moves continue into a follow-up action, and the rest
        // end with a rest or breather.
        switch (action) {
            case DRILL -> {
                // A drill that runs its full length with a live target engages; otherwise it
                // starts again with the same form, since beginDrill is not called.
                if (target != null && target.m_6084_()) engage(level);
                else start(DRILL, DRILL_TICKS);
            }
            case ENGAGE -> rest(10);
            case RUN_START -> start(RUN, RUN_TICKS);
            // The run normally ends early by leaping when close; reaching its 20-tick end still
            // leads to the leap.
            case RUN -> start(RUN_LEAP, RUN_LEAP_TICKS);
            case RUN_LEAP, DOUBLE_SPIN, COMBO, COMBO_B, SPIN_SLAM, BLADE_SMASH, WHIRL, DARTS -> breather();
            case GUARD_HOP -> {
                // The same m_20242_(false) call is made when a slam lands; both end an arc-based
                // movement.
                this.m_20242_(false);
                // The taunt and sound mark the start of the 60-tick guard.
                start(GUARD, GUARD_TICKS);
                say("message.wukong.commander_beetle.taunt." + this.f_19796_.m_188503_(TAUNTS));
                this.m_5496_(SoundEvents.f_12576_, 1.8F, 0.55F);
            }
            case GUARD -> {
                // A guard that blocked one or two blows without countering still counters at its
                // end, aimed at the target rather than at the striker.
                if (this.blockedHits > 0) {
                    this.counterAt = target;
                    start(COUNTER, COUNTER_TICKS);
                    faceFoe(target);
                } else {
                    rest(16);   // no blow was blocked
                }
            }
            case COUNTER -> breather();
            // A bait drop always ends in a headbutt: directly after timing out, or after the
            // ground spin when triggered.
            case BAIT_DROP, GROUND_SPIN -> {
                // both end in a headbutt
                start(HEADBUTT, HEADBUTT_TICKS);
                faceFoe(target);
            }
            case HEADBUTT -> breather();
            case GUARD_BROKEN, STAGGER -> rest(10);
            // Covers SWING and any action not listed above.
            default -> breather();
        }
    }

    // ---- moves ---------------------------------------------------------------------------------

    private void swing(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns and stands until tick 9, steps 0.16 per tick from 10 to 15, and lands the slash at
        // 14.
        if (t < SWING_AT - 4) {
            faceFoe(target);
            still();
        } else if (t <= SWING_AT + 1) {
            stepForward(0.16D);
        } else {
            still();
        }
        if (t == 2) grunt(0.6F);
        if (t == SWING_AT) {
            // Reach 4.3 and half-angle 70 with strength 1.15.
            slash(level, 4.3D, 70.0D, 1.15F, 0.7D, 0.1D, true, true, 0.8D);
        }
    }

    private void doubleSpin(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns only before tick 6, so a foe that sidesteps after that escapes the facing.
        if (t < SPIN_1 - 7) faceFoe(target);
        if (t >= SPIN_1 - 4 && t <= SPIN_2 + 4) stepForward(0.04D);
        else still();
        if (t == 2) grunt(0.7F);
        if (t == SPIN_1 || t == SPIN_2) {
            strikeAround(this.m_20182_(), 3.8D, 0.8F, 1.1D, 0.15D);
            // Phase 1 turns the second ring's start by half a turn, so the two trails do not
            // overlap.
            spinTrail(level, 1.5D, 3.3D, t == SPIN_1 ? 0.0F : 1.0F);
            this.m_5496_(SoundEvents.f_12317_, 2.2F, 0.6F);
            this.m_5496_(SoundEvents.f_12316_, 1.4F, 0.7F);
        }
    }

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turning windows: ticks 0 to 5, 12 and 13, 19 and 20, 26 and 27. During each strike the
        // boss is locked to its heading.
        if (t < COMBO_1 - 3 || (t >= COMBO_1 + 3 && t < COMBO_2 - 2) || (t >= COMBO_2 + 3 && t < COMBO_3 - 2)
                || (t >= COMBO_3 + 3 && t < COMBO_SPIN - 2)) faceFoe(target);
        // Steps 0.13 on ticks 7 to 10, 14 to 17 and 21 to 24, and 0.05 on 28 to 31. Ticks 34 to 44
        // follow the hop arc.
        if (t >= COMBO_HOP && t < COMBO_SLAM) followArc(t - COMBO_HOP);
        else if ((t >= COMBO_1 - 2 && t <= COMBO_1 + 1) || (t >= COMBO_2 - 2 && t <= COMBO_2 + 1)
                || (t >= COMBO_3 - 2 && t <= COMBO_3 + 1)) stepForward(0.13D);
        else if (t >= COMBO_SPIN - 2 && t <= COMBO_SPIN + 1) stepForward(0.05D);
        else still();
        if (t == 2) grunt(0.65F);
        if (t == COMBO_1) {
            slash(level, 3.6D, 60.0D, 0.6F, 0.3D, 0.05D, false, false, 0.3D);
        } else if (t == COMBO_2) {
            slash(level, 3.8D, 60.0D, 0.7F, 0.3D, 0.05D, true, true, 0.2D);
        } else if (t == COMBO_3) {
            slash(level, 3.8D, 60.0D, 0.7F, 0.3D, 0.05D, true, false, -0.3D);
        } else if (t == COMBO_SPIN) {
            strikeAround(this.m_20182_(), 3.4D, 0.8F, 0.6D, 0.1D);
            spinTrail(level, 1.4D, 3.0D, 0.5F);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.7F);
        } else if (t == COMBO_HOP - 1) {
            hopToSlam(target, COMBO_SLAM - COMBO_HOP);
        } else if (t == COMBO_SLAM) {
            overhandSlam(level);
        }
    }

    /** Combo B: four slashes, a draw, then a lunge that fans out four wind blades. */
    private void comboB(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns on ticks 0 to 4 and in the gaps between slashes. It then keeps turning from 28 to
        // 39, just before the lunge.
        if (t < COMBO_B_1 - 3 || (t >= COMBO_B_1 + 2 && t < COMBO_B_2 - 2) || (t >= COMBO_B_2 + 2 && t < COMBO_B_3 - 2)
                || (t >= COMBO_B_3 + 2 && t < COMBO_B_4 - 2) || (t >= COMBO_B_4 + 2 && t < COMBO_B_DRAW + 12)) faceFoe(target);
        if (t >= COMBO_B_1 - 2 && t <= COMBO_B_1 + 1) {
            stepForward(0.12D);
        } else if (t >= COMBO_B_2 - 2 && t <= COMBO_B_2 + 1) {
            stepForward(0.12D);
        } else if (t >= COMBO_B_3 - 2 && t <= COMBO_B_3 + 1) {
            stepForward(0.12D);
        } else if (t >= COMBO_B_4 - 2 && t <= COMBO_B_4 + 1) {
            stepForward(0.12D);
        } else if (t >= COMBO_B_LUNGE - 1 && t <= COMBO_B_LUNGE + 2) {
            stepForward(0.55D);
        } else {
            still();
        }
        if (t == 2) grunt(0.7F);
        if (t == COMBO_B_1) {
            slash(level, 3.7D, 60.0D, 0.55F, 0.25D, 0.05D, true, true, 0.3D);
        } else if (t == COMBO_B_2) {
            slash(level, 3.7D, 60.0D, 0.55F, 0.25D, 0.05D, true, false, -0.3D);
        } else if (t == COMBO_B_3) {
            slash(level, 3.5D, 60.0D, 0.5F, 0.25D, 0.05D, false, false, 0.2D);
        } else if (t == COMBO_B_4) {
            slash(level, 3.8D, 65.0D, 0.65F, 0.3D, 0.05D, true, true, 0.9D);
        } else if (t == COMBO_B_DRAW + 1) {
            this.m_5496_(SoundEvents.f_12516_, 1.6F, 0.7F);
            this.m_5496_(SoundEvents.f_12576_, 1.6F, 0.5F);
        } else if (t == COMBO_B_LUNGE) {
            // A narrow 30-degree half-angle with reach 4.4, so the lunge hits only what lies
            // nearly straight ahead.
            strike(4.4D, 30.0D, 1.1F, 0.9D, 0.1D);
            slashTrail(level, 3.4D, 18.0D, true, true, 0.1D, WIND_WHITE);
            this.m_5496_(SoundEvents.f_12316_, 1.8F, 0.6F);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.9F);
        } else if (t == COMBO_B_LUNGE + 1) {
            // The blades leave one tick after the lunge strike, from a point 2.6 ahead and 1.25
            // up.
            Vec3 tip = bodyPoint(0.35D, 1.25D, 2.6D);
            Vec3 aim = facing();
            if (target != null) {
                Vec3 toTarget = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
                // Aims horizontally at the target when it is more than a hair away; otherwise it
                // keeps the facing.
                if (toTarget.m_82556_() > 1.0E-3D) aim = toTarget.m_82541_();
            }
            // The same set is handed to all four loose calls.
            Set<UUID> volley = new HashSet<>();
            // Rotates the aim about the vertical axis by each offset, fanning the four blades at 7
            // and 22 degrees to either side.
            for (double offset : new double[] {-22.0D, -7.0D, 7.0D, 22.0D}) {
                CommanderBeetleWindBladeEntity.loose(level, this, tip, aim.m_82524_((float) Math.toRadians(offset)), 0.45F, volley);
            }
            this.m_5496_(SoundEvents.f_11886_, 1.0F, 1.8F);
        }
    }

    /** The spin slam: a spin, a hop forward, then an overhand slam. */
    private void spinSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns on ticks 0 to 5 and 10 and 11; steps 0.08 from 6 to 10 around the spin at 9.
        if (t < SPIN_SLAM_SPIN - 3 || (t >= SPIN_SLAM_SPIN + 1 && t < SPIN_SLAM_HOP - 1)) faceFoe(target);
        if (t >= SPIN_SLAM_HOP && t < SPIN_SLAM_AT) {
            followArc(t - SPIN_SLAM_HOP);
        } else if (t >= SPIN_SLAM_SPIN - 3 && t <= SPIN_SLAM_SPIN + 1) {
            stepForward(0.08D);
        } else {
            still();
        }
        if (t == 2) grunt(0.6F);
        if (t == SPIN_SLAM_SPIN) {
            strikeAround(this.m_20182_(), 3.4D, 0.75F, 0.5D, 0.1D);
            spinTrail(level, 1.4D, 3.0D, 0.0F);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.7F);
        } else if (t == SPIN_SLAM_HOP - 1) {
            // The hop is set on tick 12 with an 11-tick arc, played as ticks 13 to 23 before the
            // slam at 24.
            hopToSlam(target, SPIN_SLAM_AT - SPIN_SLAM_HOP);
        } else if (t == SPIN_SLAM_AT) {
            overhandSlam(level);
        }
    }

    /** Hops toward the target so the slam lands just in front of it. */
    private void hopToSlam(@Nullable LivingEntity target, int ticks) {
        // Default hop length of 1.2 when there is no target.
        double gap = 1.2D;
        if (target != null) {
            // Surface gap minus 1.4, clamped to 0.6 to 2.6. A centre distance of 5 with widths 1.4
            // and 0.6 gives 5 - 1.0 - 1.4 = 2.6.
            gap = Mth.m_14008_(this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D - 1.4D, 0.6D, 2.6D);
        }
        // openTowards is run one block up toward the landing, the result lowered again and placed
        // on a floor by groundOr.
        Vec3 landing = groundOr(openTowards(this.m_20182_().m_82520_(0, 1, 0),
                this.m_20182_().m_82549_(facing().m_82490_(gap)).m_82520_(0, 1, 0)).m_82492_(0, 1, 0));
        beginArc(landing, 0.9D, ticks);
        this.m_5496_(SoundEvents.f_12577_, 1.8F, 0.55F);
    }

    /** Lands the slam: hits everything around a point in front and bursts the ground there. */
    private void overhandSlam(ServerLevel level) {
        // Runs before the strike, so the landing happens before the hit is dealt.
        this.m_20242_(false);
        // The slam point is 2.2 ahead on the floor, so the hit centres in front of the boss rather
        // than on it.
        Vec3 point = groundOr(bodyPoint(0.0D, 0.0D, 2.2D));
        strikeAround(point, 2.8D, 1.45F, 0.9D, 0.35D);
        groundBurst(level, point, 2.4D);
        this.m_5496_(SoundEvents.f_11913_, 1.3F, 0.7F);
        this.m_5496_(SoundEvents.f_11668_, 1.2F, 0.6F);
    }

    /** Runs at the target, turning only gradually, and leaps once close. */
    private void run(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (target != null) {
            Vec3 toTarget = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
            if (toTarget.m_82556_() > 1.0E-4D) {
                // Blends a quarter of the way toward the target each tick, so a foe that sidesteps
                // is followed only gradually.
                this.dashDirection = this.dashDirection.m_165921_(toTarget.m_82541_(), 0.25D).m_82541_();
            }
        }
        faceTowards(this.m_20182_().m_82549_(this.dashDirection));
        // Navigation is stopped each tick so that only the velocity set below drives the dash.
        this.m_21573_().m_26573_();
        // Horizontal speed is 0.55 per tick along the dash; vertical velocity is kept.
        this.m_20334_(this.dashDirection.f_82479_ * 0.55D, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.55D);
        if (t % 2 == 0) {
            BlockState ground = groundBlock(this.m_20182_());
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), this.m_20185_(),
                    this.m_20186_() + 0.1D, this.m_20189_(), 6, 0.4D, 0.05D, 0.4D, 0.1D);
        }
        // Ground particles every second tick and a step sound every fifth.
        if (t % 5 == 0) this.m_5496_(SoundEvents.f_12361_, 1.2F, 0.9F);
        // Switches to the leap as soon as the surface gap is under 3 blocks, whatever tick the run
        // has reached.
        if (target != null && this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D < 3.0D) {
            start(RUN_LEAP, RUN_LEAP_TICKS);
        }
    }

    /** Leaps forward along the dash and slashes on landing. */
    private void runLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 0) {
            // The first tick launches the leap with 0.42 upward and 0.35 along the dash.
            this.m_20334_(this.dashDirection.f_82479_ * 0.35D, 0.42D, this.dashDirection.f_82481_ * 0.35D);
            this.f_19812_ = true;
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.8F);
        } else if (t < RUN_LEAP_HIT) {
            this.m_20334_(this.dashDirection.f_82479_ * 0.30D, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.30D);
        } else {
            still();
        }
        if (t == RUN_LEAP_HIT) {
            // A wide 100-degree half-angle, so a target that dodged sideways during the leap can
            // still be caught.
            slash(level, 3.8D, 100.0D, 1.25F, 0.9D, 0.2D, true, true, 0.4D);
            slashTrail(level, 3.0D, 80.0D, false, false, 0.4D, WIND);
            this.m_5496_(SoundEvents.f_12316_, 1.8F, 0.6F);
        }
    }

    /** Smashes the blade into the ground in front and sends a wind blade from there. */
    private void bladeSmash(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SMASH_AT - 4) faceFoe(target);
        if (t == 3) grunt(0.55F);
        if (t == SMASH_AT) {
            // The impact point is 2.2 ahead and 0.4 to one side, set on the floor.
            Vec3 point = groundOr(bodyPoint(-0.4D, 0.0D, 2.2D));
            groundBurst(level, point, 1.4D);
            // one wind blade sent toward the target
            Vec3 to = target == null ? facing() : new Vec3(target.m_20185_() - point.f_82479_, 0.0D, target.m_20189_() - point.f_82481_);
            CommanderBeetleWindBladeEntity.send(level, this, point, to.m_82556_() < 1.0E-3D ? facing() : to, 1.0F);
            this.m_5496_(SoundEvents.f_11913_, 0.9F, 0.9F);
            this.m_5496_(SoundEvents.f_11668_, 1.0F, 0.7F);
        }
    }

    /** The whirl: a lunging slash, a gathering wind, then a burst that hits all around. */
    private void whirl(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turning stops after tick 6, so the boss commits to its heading before the gathering
        // begins.
        if (t < WHIRL_FREEZE - 4) faceFoe(target);
        // Steps 0.42 per tick on ticks 8 to 10; every other tick also zeroes horizontal velocity,
        // so the boss does not drift while winding up.
        if (t >= WHIRL_LUNGE - 1 && t <= WHIRL_LUNGE + 1) stepForward(0.42D);
        else {
            still();
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        }
        if (t == 2) grunt(0.6F);
        if (t == WHIRL_LUNGE) {
            slash(level, 3.8D, 75.0D, 0.8F, 0.4D, 0.05D, true, true, 0.6D);
            slashTrail(level, 3.0D, 70.0D, false, false, 0.6D, WIND);
        }
        if (t >= WHIRL_FREEZE && t < WHIRL_BURST) {
            if (t == WHIRL_FREEZE) this.m_5496_(SoundEvents.f_11886_, 1.4F, 1.3F);
            // Every even tick from 12 to 30 spawns six streaks at a random angle, 3 to 5 blocks
            // out and 0.3 to 2.3 up.
            if (t % 2 == 0) for (int i = 0; i < 6; i++) {   // inward streaks, three-five blocks out
                double a = this.f_19796_.m_188500_() * 6.2831855F;
                double r = 3.0D + this.f_19796_.m_188500_() * 2.0D;
                Vec3 start = this.m_20182_().m_82520_(Math.cos(a) * r, 0.3D + this.f_19796_.m_188500_() * 2.0D, Math.sin(a) * r);
                // Unit vector toward a point 1.2 above the feet, scaled to 0.25.
                Vec3 inward = this.m_20182_().m_82520_(0, 1.2D, 0).m_82546_(start).m_82541_().m_82490_(0.25D);
                // pull toward the centre plus a tangent: a gentle spiral
                Vec3 swirl = new Vec3(-inward.f_82481_, 0.0D, inward.f_82479_).m_82490_(0.8D);
                // A count of 0 makes the three offset values the particle's motion, scaled by the
                // final 1.0.
                level.m_8767_(ParticleTypes.f_123796_, start.f_82479_, start.f_82480_, start.f_82481_, 0,
                        inward.f_82479_ + swirl.f_82479_, inward.f_82480_, inward.f_82481_ + swirl.f_82481_, 1.0D);
            }
        }
        if (t == WHIRL_BURST) {
            // The burst has a radius of 4.6 and strength 1.7, the strongest area hit here.
            strikeAround(this.m_20182_(), 4.6D, 1.7F, 1.3D, 0.3D);
            whirlwind(level, 1.0F);
            this.m_5496_(SoundEvents.f_12317_, 3.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12317_, 3.0F, 0.8F);
            this.m_5496_(SoundEvents.f_11913_, 0.8F, 1.2F);
        } else if (t == WHIRL_BURST + 3) {
            // a weaker second ring
            whirlwind(level, 0.55F);
        }
    }

    /** Rings of wind arcs around the body; a strong gust also bursts dust from the ground. */
    private void whirlwind(ServerLevel level, float gust) {
        // A strong gust gives 9 arcs tilted up to about 0.55 radians off vertical; a weak one
        // gives 4 tilted up to about 0.3.
        int arcs = gust > 0.8F ? 9 : 4;
        for (int i = 0; i < arcs; i++) {
            double tiltX = (this.f_19796_.m_188500_() - 0.5D) * (gust > 0.8F ? 1.1D : 0.6D);
            double tiltZ = (this.f_19796_.m_188500_() - 0.5D) * (gust > 0.8F ? 1.1D : 0.6D);
            Vec3 axis = new Vec3(Math.sin(tiltX), 1.0D, Math.sin(tiltZ)).m_82541_();
            Vec3 base = new Vec3(1, 0, 0).m_82524_((float) (this.f_19796_.m_188500_() * 6.2831855F));
            // Takes away the start vector's part along the axis, so the arc starts in the ring's
            // own plane.
            base = base.m_82546_(axis.m_82490_(base.m_82526_(axis))).m_82541_();
            // Radius 2.4 to 4.8 scaled by 0.7 + 0.3 * gust; gust 0.55 gives a factor of 0.865.
            double radius = (2.4D + this.f_19796_.m_188500_() * (4.8D - 2.4D)) * (0.7D + 0.3D * gust);
            Vec3 anchor = this.m_20182_().m_82520_(0, 0.7D + this.f_19796_.m_188500_() * 1.6D, 0);
            // Spans 3.2 to 5.6 radians; every third arc (i % 3 == 2) uses the white colour.
            DivineLightEntity.arc(level, anchor, axis, base, 3.2D + this.f_19796_.m_188500_() * 2.4D, radius,
                    0.32F + this.f_19796_.m_188501_() * 0.25F, i % 3 == 2 ? WIND_WHITE : WIND, 7 + this.f_19796_.m_188503_(4));
        }
        // Only the full gust adds the ground effects; the weaker second ring of the whirl draws
        // arcs only.
        if (gust > 0.8F) {
            // a dust burst at foot level, puffs around the ring and ground debris
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0.0D, 0.15D, 0.0D),
                    new Vec3(0.0D, 1.0D, 0.0D), 5.0D, DUST, 0.45F, 9);
            for (int i = 0; i < 16; i++) {
                double a = i * 6.2831855F / 16.0D;
                // Sixteen puffs evenly spaced at radius 3.2 and 1.2 up.
                Vec3 puff = this.m_20182_().m_82520_(Math.cos(a) * 3.2D, 1.2D, Math.sin(a) * 3.2D);
                level.m_8767_(ParticleTypes.f_123766_, puff.f_82479_, puff.f_82480_, puff.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            BlockState mat = groundBlock(this.m_20182_());
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, mat), this.m_20185_(), this.m_20186_() + 0.2D,
                    this.m_20189_(), 50, 2.3D, 0.2D, 2.3D, 0.30D);
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(), 30, 2.07D, 0.2D, 2.07D, 0.12D);
        }
    }

    /** The dart volley: poison mist gathers, then ten darts are launched upward one per tick,
     *  alternating sides. */
    private void darts(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turns until tick 14 and holds its heading from the first dart on.
        if (t < 15) faceFoe(target);
        if (t == 2) {
            this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.45F);
            this.m_5496_(SoundEvents.f_11672_, 1.6F, 0.5F);
        }
        // poison mist gathers at the launch points before the volley
        if (t >= 5 && t < DARTS_FROM && t % 2 == 0) {
            // Mist shows on even ticks 6 to 14 at random launch points, before any dart leaves.
            Vec3 line = launchPoint(this.f_19796_.m_188503_(DARTS_COUNT));
            level.m_8767_(POISON_MIST, line.f_82479_, line.f_82480_, line.f_82481_, 2, 0.2D, 0.12D, 0.2D, 0.0D);
        }
        // Dart i leaves on tick 15 + i.
        int i = t - DARTS_FROM;
        if (i >= 0 && i < DARTS_COUNT) {
            Vec3 tip = launchPoint(i);
            Vec3 forward = facing();
            Vec3 left = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
            // alternate sides, fanning wider with each pair
            double spread = (i % 2 == 0 ? 1.0D : -1.0D) * (0.25D + 0.7D * (i / 2) / 5.0D)
                    + (this.f_19796_.m_188500_() - 0.5D) * 0.2D;
            // Mostly upward: one unit up, the side spread, and 0.15 to 0.4 forward, normalised and
            // launched at 0.62.
            Vec3 dir = left.m_82490_(spread).m_82520_(0, 1, 0)
                    .m_82549_(forward.m_82490_(0.15D + this.f_19796_.m_188500_() * 0.25D)).m_82541_();
            CommanderBeetleDartEntity.launch(level, this, tip, dir.m_82490_(0.62D), target, 0.15F);
            level.m_8767_(POISON_MIST, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.08D, 0.08D, 0.08D, 0.0D);
            // The sound plays on even darts only.
            if (i % 2 == 0) this.m_5496_(SoundEvents.f_11687_, 1.2F, 0.5F + this.f_19796_.m_188501_() * 0.2F);
        }
    }

    /** Where the given dart is launched from: alternating sides, in three rising rows on the back. */
    public Vec3 launchPoint(int index) {
        // Row (index / 2) % 3 cycles 0, 1, 2, 0, 1. Index 5 is pair 2, row 2: side -0.6, rise 2.8,
        // 0.4 behind the body.
        double side = (index % 2 == 0 ? 1.0D : -1.0D) * (0.2D + 0.4D * ((index / 2) % 3) / 2.0D);
        double rise = 2.2D + 0.6D * ((index / 2) % 3) / 2.0D;
        return bodyPoint(side, rise, -0.4D);
    }

    /** The guard: stands still and turns toward the target at a limited rate. */
    private void guard(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        if (target != null) {
            float to = (float) (Mth.m_14136_(target.m_20189_() - this.m_20189_(), target.m_20185_() - this.m_20185_())
                    * (180.0D / Math.PI)) - 90.0F;
            // Turns at most 9 degrees per tick, so a foe that circles faster can get behind the
            // guard, where fromTheFront lets blows through.
            float yaw = Mth.m_14148_(this.m_146908_(), to, GUARD_TURN);
            this.m_146922_(yaw);
            // Body and head yaw match the turned yaw, so the facing used by fromTheFront follows
            // the guard.
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
        // The sound plays at ticks 10, 30 and 50.
        if (t % 20 == 10) this.m_5496_(SoundEvents.f_12432_, 1.0F, 0.6F);
    }

    /** The counter: a heavy slash at whoever struck the guard, or else the current target. */
    private void counter(ServerLevel level, int t) {
        // The striker that set off the counter is preferred while alive.
        LivingEntity foe = this.counterAt != null && this.counterAt.m_6084_() ? this.counterAt : this.m_5448_();
        if (t < COUNTER_AT - 1) faceFoe(foe);
        // Steps 0.24 per tick from tick 2 to 5, so the counter closes distance before the slash at
        // 5.
        if (t >= COUNTER_AT - 3 && t <= COUNTER_AT) stepForward(0.24D);
        else still();
        if (t == COUNTER_AT) {
            // Reach 4.4, half-angle 85 and strength 1.5: wider and stronger than the opening
            // swing.
            slash(level, 4.4D, 85.0D, 1.5F, 1.2D, 0.25D, true, false, -0.7D);
            this.m_5496_(SoundEvents.f_12313_, 2.0F, 0.6F);
        }
    }

    /** The bait drop: the boss drops low and waits; a blow or a foe staying close sets off a
     *  ground spin. */
    private void baitDrop(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 3) faceFoe(target);
        if (t == 1) this.m_5496_(SoundEvents.f_12434_, 1.6F, 0.5F);
        if (t == BAIT_DOWN) {
            dustBurst(level, this.m_20182_(), 1.6D);
            this.m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
            this.m_5496_(SoundEvents.f_11677_, 1.5F, 0.6F);
        }
        // The window opens at tick 13 and closes after 43, so triggers in the first or last few
        // ticks wait or are ignored.
        if (t > BAIT_DOWN + 4 && t < BAIT_TICKS - 6) {
            // Counts any foe in a box grown 3 blocks across and 1.5 up whose surface gap is under
            // 3, not only players.
            boolean foeNear = level.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(3.0D, 1.5D, 3.0D),
                    e -> isFoe(e) && e.m_20270_(this) - (this.m_20205_() + e.m_20205_()) * 0.5D < 3.0D).size() > 0;
            this.foeNearWhileDown = foeNear ? this.foeNearWhileDown + 1 : 0;
            // A blow taken before the window opened is still on record and fires on tick 13.
            if (this.struckWhileDown || this.foeNearWhileDown >= BAIT_NEAR_TICKS) {
                this.struckWhileDown = false;
                this.foeNearWhileDown = 0;
                // a blow or a foe lingering close: spin, then headbutt
                start(GROUND_SPIN, GROUND_SPIN_TICKS);
            }
        }
    }

    /** The headbutt: a short lunge that follows the bait drop and the ground spin. */
    private void headbutt(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns and stands until tick 5, steps 0.35 per tick from 6 to 9, and strikes at 8.
        if (t < HEADBUTT_AT - 2) {
            faceFoe(target);
            still();
        } else if (t <= HEADBUTT_AT + 1) {
            stepForward(0.35D);
        } else {
            still();
        }
        if (t == HEADBUTT_AT - 4) this.grunt(0.7F);
        if (t == HEADBUTT_AT) {
            // Reach 3 and half-angle 50 with strength 0.9.
            strike(3.0D, 50.0D, 0.9F, 0.9D, 0.2D);
            Vec3 face = bodyPoint(0.0D, 2.4D, 1.4D);
            level.m_8767_(ParticleTypes.f_123797_, face.f_82479_, face.f_82480_, face.f_82481_, 10, 0.3D, 0.3D, 0.3D, 0.2D);
            this.m_5496_(SoundEvents.f_12599_, 1.4F, 0.6F);
        }
    }

    /** The ground spin: two low spinning strikes around the feet. */
    private void groundSpin(ServerLevel level, int t) {
        // The boss stays put; the trails sit 0.5 up, the second one turned half a turn.
        still();
        if (t == GROUND_SPIN_1 || t == GROUND_SPIN_2) {
            strikeAround(this.m_20182_(), 3.4D, 0.8F, 0.9D, 0.1D);
            spinTrail(level, 0.5D, 3.0D, t == GROUND_SPIN_1 ? 0.0F : 1.0F);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.7F);
        }
    }

    // ---- shared strikes and effects --------------------------------------------------------------

    /** A frontal strike with its light trail, a sweep particle and a swing sound. */
    private void slash(ServerLevel level, double reach, double halfAngle, float strength, double push, double lift,
                       boolean big, boolean fromLeft, double rise) {
        // Deals the hit, then draws the trail at 85 percent of the reach and a sweep particle at
        // 60 percent, 1.6 up.
        strike(reach, halfAngle, strength, push, lift);
        slashTrail(level, reach * 0.85D, halfAngle, big, fromLeft, rise, WIND_WHITE);
        Vec3 sweep = this.m_20182_().m_82520_(0.0D, 1.6D, 0.0D).m_82549_(facing().m_82490_(reach * 0.6D));
        level.m_8767_(ParticleTypes.f_123766_, sweep.f_82479_, sweep.f_82480_, sweep.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // Big slashes sound lower: pitch 0.55 against 0.75.
        this.m_5496_(SoundEvents.f_12317_, 2.0F, big ? 0.55F : 0.75F);
    }

    /** A light arc across the front, from one side to the other, tilted by {@code rise}. */
    private void slashTrail(ServerLevel level, double radius, double halfAngle, boolean big, boolean fromLeft,
                            double rise, int color) {
        Vec3 forward = facing();
        Vec3 left = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        Vec3 side = fromLeft ? left : left.m_82548_();
        double half = Math.toRadians(halfAngle);
        // Unit vectors halfAngle to either side of the facing. from is raised by rise and to is
        // lowered by 0.6 * rise, which tilts the arc.
        Vec3 from = forward.m_82490_(Math.cos(half)).m_82549_(side.m_82490_(Math.sin(half))).m_82520_(0.0D, rise, 0.0D).m_82541_();
        Vec3 to = forward.m_82490_(Math.cos(half)).m_82546_(side.m_82490_(Math.sin(half))).m_82520_(0.0D, -rise * 0.6D, 0.0D)
                .m_82541_();
        Vec3 normal = from.m_82537_(to);
        // When from and to are parallel there is no plane, and nothing is drawn. With halfAngle 90
        // and rise 0 they point exactly apart, so nothing shows.
        if (normal.m_82556_() < 1.0E-6D) {
            return;
        }
        // The clamp keeps rounding from pushing the dot product past 1 into NaN; at halfAngle 60
        // with no rise the span is about 2.09 radians.
        double span = Math.acos(Mth.m_14008_(from.m_82526_(to), -1.0D, 1.0D));
        DivineLightEntity.arc(level, this.m_20182_().m_82520_(0.0D, 1.6D, 0.0D), normal, from, span, radius,
                big ? 0.55F : 0.4F, color, 7);
    }

    /** A near-full light ring around the body, with sweep particles along it. */
    private void spinTrail(ServerLevel level, double height, double radius, float phase) {
        // Phase 0 or 1 turns the start by 0 or half a turn. The 5.78-radian span leaves a gap of
        // about half a radian in the ring.
        Vec3 start = facing().m_82524_(phase * 3.1415927F);
        DivineLightEntity.arc(level, this.m_20182_().m_82520_(0.0D, height, 0.0D), new Vec3(0.0D, -1.0D, 0.0D), start,
                5.780530643463135D, radius, 0.45F, WIND_WHITE, 7);
        // Eight sweep particles at 80 percent of the radius, evenly spaced.
        for (int i = 0; i < 8; i++) {
            double a = i * 6.2831855F / 8.0D;
            Vec3 at = this.m_20182_().m_82520_(Math.cos(a) * radius * 0.8D, height, Math.sin(a) * radius * 0.8D);
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void groundBurst(ServerLevel level, Vec3 at, double size) {
        // The crack, then the dust, then a light burst 1.3 times the size, all at the same point.
        groundCrack(level, at, size);
        dustBurst(level, at, size);
        DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.15D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D), size * 1.3D, DUST,
                0.32F, 8);
    }

    /** The block under the given point, or dirt if that is air. */
    private BlockState groundBlock(Vec3 at) {
        // Looks half a block below the point, and substitutes a fixed block state for air so block
        // particles always have a non-air state.
        BlockState ground = this.m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        return ground.m_60795_() ? Blocks.f_50493_.m_49966_() : ground;
    }

    /** Moves the point onto the nearest floor from two blocks above to three below, or leaves it. */
    Vec3 groundOr(Vec3 at) {
        // The small lift keeps a y a hair below a block top from being floored into the block
        // beneath.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.01D, at.f_82481_);
        // Scans from the top down, so a floor up to 2 blocks above wins over one below. A point
        // beside a one-block step lands on top of the step.
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos feet = base.m_6630_(dy);
            if (!this.m_9236_().m_8055_(feet.m_7495_()).m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                // Returns the block y of the feet position, so the result always sits on a
                // whole-number height.
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        // With no floor in range, the point comes back at its own height as a new vector.
        return new Vec3(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    private void grunt(float pitch) {
        this.m_5496_(SoundEvents.f_12576_, 1.6F, pitch);
        this.m_5496_(SoundEvents.f_12435_, 1.2F, 0.6F);
    }

    // ---- taking and dealing damage ---------------------------------------------------------------

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // lets its own quick follow-up hits land through the victim's invulnerability time
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            // Only a hit whose last damage source was this boss qualifies, so windows opened by
            // other attackers stay. Below 11 ticks left, nothing is reset.
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    boolean effectStrike(LivingEntity victim, float strength, Vec3 away, double push, double lift) {
        // Damage scales the attack attribute by strength; with the base 18 and strength 0.5 it is
        // 9.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        return hurtFoe(victim, damage, away, push, lift);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }
        // Any blow from a living source during the drill provokes, even one caught by a guard
        // later in the same call.
        if (getAction() == DRILL && source.m_7639_() instanceof LivingEntity by) {
            provoke(by);
        }
        // blows from the front are caught by the guard
        if (getAction() == GUARD && !source.m_269533_(DamageTypeTags.f_268738_) && fromTheFront(source)) {
            guardStruck(source, amount);
            // Returning false without calling super means a caught blow changes no health.
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            // A source with this tag hurts a quarter more: 10 becomes 12.5.
            amount *= 1.25F;
        }
        // Halved only for a source with no causing entity, of this one damage type, while this
        // effect is active.
        if (source.m_7639_() == null && source.m_276093_(DamageTypes.f_268515_) && this.m_21023_(MobEffects.f_19614_)) {
            amount *= 0.5F;
        }
        boolean hurt = super.m_6469_(source, amount);
        // Only a blow that actually hurt sets the bait trigger.
        if (hurt && getAction() == BAIT_DROP) {
            this.struckWhileDown = true;
        }
        return hurt;
    }

    /** Whether the blow came from within 100 degrees of where the boss faces. */
    private boolean fromTheFront(DamageSource source) {
        // Uses the source position, or else the causing entity's position.
        Vec3 from = source.m_7270_();
        if (from == null && source.m_7639_() != null) {
            from = source.m_7639_().m_20182_();
        }
        if (from == null) {
            // A blow with no position at all counts as from behind and is not guarded.
            return false;
        }
        Vec3 to = new Vec3(from.f_82479_ - this.m_20185_(), 0.0D, from.f_82481_ - this.m_20189_());
        if (to.m_82556_() < 1.0E-4D) {
            // A source standing at the boss's own x and z counts as from the front.
            return true;
        }
        // The guarded front spans 200 degrees, so only a 160-degree cone behind is open.
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0D, 1.0D))) <= 100.0D;
    }

    /** A blocked blow: a heavy one breaks the guard, otherwise enough blocks set off the counter. */
    private void guardStruck(DamageSource source, float amount) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 spark = bodyPoint(0.0D, 1.7D, 0.9D);
        // A single heavy blow breaks the guard however many blocks came before.
        if (amount >= CommanderBeetleConfig.guardBreak()) {
            level.m_8767_(ParticleTypes.f_123797_, spark.f_82479_, spark.f_82480_, spark.f_82481_, 30, 0.4D, 0.5D, 0.4D,
                    0.4D);
            DivineLightEntity.star(level, spark, facing(), 2.6D, 15003903, 8);
            this.m_5496_(SoundEvents.f_12347_, 2.0F, 0.6F);
            this.m_5496_(SoundEvents.f_11668_, 1.4F, 0.5F);
            tellNearby("message.wukong.commander_beetle.guard_broken", ChatFormatting.YELLOW);
            this.blockedHits = 0;
            start(GUARD_BROKEN, GUARD_BROKEN_TICKS);
            return;
        }
        level.m_8767_(ParticleTypes.f_123797_, spark.f_82479_, spark.f_82480_, spark.f_82481_, 14, 0.25D, 0.3D, 0.25D,
                0.3D);
        DivineLightEntity.star(level, spark, facing(), 1.6D, 15003903, 6);
        this.m_5496_(SoundEvents.f_12346_, 2.0F, 0.6F);
        this.m_5496_(SoundEvents.f_11669_, 1.0F, 1.6F);
        this.blockedHits++;
        // Counters on the third block, or when actionTicks is at most GUARD_LAST.
        if (this.blockedHits >= BLOCKS_BEFORE_COUNTER || this.actionTicks <= GUARD_LAST) {
            this.blockedHits = 0;
            // The counter goes at the striker when it is a living foe, otherwise at the current
            // target.
            this.counterAt = source.m_7639_() instanceof LivingEntity by && isFoe(by) ? by : this.m_5448_();
            faceFoe(this.counterAt);
            start(COUNTER, COUNTER_TICKS);
        }
    }

    public int blockedHits() {
        return this.blockedHits;
    }

    @Override
    protected void reactToBlow(DamageSource source, float dealt) {
        // Every blow updates the blow list, pressure and poise at once, whatever the boss is
        // doing.
        this.recentBlows.add(this.f_19797_);
        this.pressure += dealt;
        this.poise += dealt;
        // enough poise damage staggers the boss during an interruptible moment
        if (this.poise >= POISE && this.staggerCooldown == 0 && staggerable(getAction(), this.stageTime)) {
            this.poise = 0.0F;
            // The 70-tick cooldown stops staggers from chaining back to back.
            this.staggerCooldown = STAGGER_COOLDOWN;
            Vec3 were = this.m_20182_().m_82520_(0, this.m_20206_() * 0.6D, 0);
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123797_, were.f_82479_, were.f_82480_, were.f_82481_,
                    10, 0.3D, 0.4D, 0.3D, 0.2D);
            this.m_5496_(SoundEvents.f_12434_, 1.6F, 0.4F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    /** Which moments a stagger may interrupt: idle, the dash wind-up, and the early part of some
     *  attacks. */
    private static boolean staggerable(int action, int ticks) {
        // Each window closes just before the move's first hit. SWING opens until 12 with its hit
        // at 14, COMBO_B until 7 with its first slash at 8, and DARTS until 14 with the first dart
        // at 15. Any action not listed is never staggered.
        return switch (action) {
            case 0, RUN_START -> true;
            case SWING -> ticks < 12;
            case COMBO -> ticks < COMBO_1 - 1;
            case BLADE_SMASH -> ticks < 16;
            case DARTS -> ticks < 14;
            case COMBO_B -> ticks < COMBO_B_1 - 1;
            case SPIN_SLAM -> ticks < 7;
            default -> false;
        };
    }


    @Override
    public void m_6667_(DamageSource source) {
        // The defeat line is said only when dropsRelicNow allows it, and only on the server.
        if (!this.m_9236_().f_46443_ && dropsRelicNow()) {
            say("message.wukong.commander_beetle.defeated");
        }
        super.m_6667_(source);
    }

    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity target) {
        // Only a killed player brings a victory line, chosen from two keys.
        if (target instanceof Player) {
            say("message.wukong.commander_beetle.victory." + this.f_19796_.m_188503_(2));
        }
        return super.m_214076_(level, target);
    }

    // ---- cleanup ----------------------------------------------------------------------------------

    @Override
    protected void cleanUp(ServerLevel level) {
        // Students within 64 blocks that are served by this boss are told to leave; students
        // beyond that range are not reached.
        for (CommanderBeetleStudentEntity student : level.m_6443_(CommanderBeetleStudentEntity.class,
                this.m_20191_().m_82400_(64.0D), s -> s.servedBy() == this)) {
            student.leave();
        }
        for (CommanderBeetleWindBladeEntity blade : level.m_6443_(CommanderBeetleWindBladeEntity.class,
                this.m_20191_().m_82400_(64.0D), b -> b.ownedBy(this))) {
            // Blades and darts owned by this boss within the same range are removed with
            // m_146870_.
            blade.m_146870_();
        }
        for (CommanderBeetleDartEntity dart : level.m_6443_(CommanderBeetleDartEntity.class,
                this.m_20191_().m_82400_(64.0D), d -> d.ownedBy(this))) {
            dart.m_146870_();
        }
    }

    // ---- NBT ----------------------------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only this one flag is saved. Cooldowns, poise and the current action are not stored by
        // this class.
        tag.m_128379_("Drilling", getAction() == DRILL || this.drillPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A saved drill re-arms both pending flags, so the next server tick starts a new drill
        // with a fresh random form.
        if (tag.m_128471_("Drilling")) {
            this.drillPending = true;
            // callStudents spawns only the missing count, so students still present after the load
            // are not doubled.
            this.studentsPending = true;   // a restored drill re-calls its band
        }
    }

    // ---- sounds ------------------------------------------------------------------------------------

    @Override protected SoundEvent m_7515_() { return getAction() == DRILL ? null : SoundEvents.f_12432_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12434_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12433_; }

    /** A low voice. */
    @Override public float m_6100_() { return 0.45F + this.f_19796_.m_188501_() * 0.10F; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 0.7F, 1.1F);
        this.m_5496_(SoundEvents.f_12435_, 0.8F, 0.6F);
    }

    // ---- behaviour flags ----------------------------------------------------------------------------

    @Override
    public int m_8100_() { return 220; }

    /**
     * Pushable only when idle, so a move's stepping and dashes are not thrown off by outside
     * pushes.
     */
    @Override
    public boolean m_6094_() {
        // only pushable while idle
        return getAction() == 0 && super.m_6094_();
    }
    /** Does not push players or its students. */
    @Override protected void m_7324_(net.minecraft.world.entity.Entity e) {
        // Players and students are skipped here; other entities go to the superclass.
        if (e instanceof Player || e instanceof CommanderBeetleStudentEntity) return;
        super.m_7324_(e);
    }
    @Override public boolean m_6063_() { return false; }

    /** Its students count as allies. */
    @Override
    public boolean m_7307_(Entity other) {
        // Students are added to whatever the superclass already counts as allied.
        return other instanceof CommanderBeetleStudentEntity || super.m_7307_(other);
    }
}
