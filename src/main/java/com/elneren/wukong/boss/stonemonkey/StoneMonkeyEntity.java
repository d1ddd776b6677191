/*
 * Runs a large melee boss that fights alone until its health reaches a configured fraction, then
 * tears a clone free and continues as a fire twin with extra attacks. checkPhases can start the
 * intro or the split before any attack. Otherwise chooseMove measures the edge-to-edge gap, builds
 * weighted options, and hands one to startMove, which records it and starts the timed action.
 * whileActing sends each tick t of that action to one move method, and finishAction picks the rest
 * that follows. The move methods share the held foe, the burst mark, the cooldowns, poise, the
 * clone id list and the synced element. A custom dying tick petrifies the body over 70 ticks and
 * may leave a Broken Shell in its place.
 */
package com.elneren.wukong.boss.stonemonkey;

import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.boss.brokenshell.BrokenShellRegistry;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Stone Monkey chapter boss. Once its health drops to the split fraction
 * it tears a clone free, turns into the twin form and takes on an element.
 * A dying twin may petrify into a Broken Shell.
 */
public class StoneMonkeyEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.7F;
    public static final float HEIGHT = 3.4F;

    /** Twin-form state. */
    public static final int ALONE = 0;
    /**
     * Form values read through getForm and written through setForm. Only a non-clone boss in the
     * ALONE form can split into TWIN, and the TWIN form unlocks BURST, relic drops and the shell
     * on death.
     */
    public static final int TWIN = 1;

    /** Element carried by the boss; connected blows apply it to the victim. */
    public static final int NONE = 0;
    /**
     * Values kept in the synced DATA_ELEMENT. tearClone sets FIRE, and loading a saved twin with
     * no element also gives FIRE. applyElement turns FIRE into burning and ICE into slowness plus
     * freezing.
     */
    public static final int FIRE = 1;
    public static final int ICE = 2;

    /**
     * Action ids passed to start. NONE (0) doubles as "no action" in startMove and canStagger,
     * which is why the ids begin at 1.
     */
    public static final int INTRO = 1;
    public static final int PUNCHES = 2;
    public static final int ARM_SMASH = 3;
    public static final int CHARGE = 4;
    public static final int KICK = 5;
    public static final int SLAM = 6;
    public static final int LEAP_SLAM = 7;
    public static final int WAVE = 8;
    public static final int ROAR = 9;
    public static final int SPLIT = 10;
    public static final int STAGGER = 11;
    public static final int SWEEP = 12;
    public static final int GRAB = 13;
    public static final int BURST = 14;

    /**
     * One more than the highest action id, BURST (14).
     */
    public static final int ACTION_COUNT = 15;

    /**
     * Durations in ticks, each passed to start together with its id. Each move method keys its
     * events to the tick t, so every timed event has to fall before the duration ends. For
     * example, armSmash's finisher at 50 fits inside 58, and the sweep's second swing at 29 fits
     * inside 44.
     */
    public static final int INTRO_TICKS = 50;
    public static final int PUNCHES_TICKS = 50;
    public static final int ARM_SMASH_TICKS = 58;
    public static final int CHARGE_TICKS = 46;
    public static final int KICK_TICKS = 48;
    public static final int SLAM_TICKS = 56;
    public static final int LEAP_SLAM_TICKS = 56;
    public static final int WAVE_TICKS = 50;
    public static final int ROAR_TICKS = 40;
    public static final int SPLIT_TICKS = 70;
    public static final int STAGGER_TICKS = 18;
    public static final int SWEEP_TICKS = 44;
    public static final int GRAB_TICKS = 56;
    public static final int BURST_TICKS = 50;

    /** Tick the grab closes on a foe. */
    public static final int GRAB_AT = 10;
    /** Tick the held foe is slammed down and released. */
    public static final int GRAB_SLAM = 34;
    /** Tick the Tide Burst detonates on its mark. */
    public static final int BURST_AT = 26;
    public static final int SHELL_AT = 10;
    public static final int RISE_AT = 44;
    /** Dash window CHARGE_FROM..CHARGE_TO. */
    public static final int CHARGE_FROM = 12;
    public static final int CHARGE_TO = 28;
    /** Leap window LEAP_FROM..LEAP_TO. */
    public static final int LEAP_FROM = 10;
    public static final int LEAP_TO = 24;
    /**
     * The slam lands on this tick, and the boss stops turning four ticks earlier, at 18, so the
     * blow can be dodged sideways.
     */
    public static final int SLAM_AT = 22;

    /**
     * tearClone runs on this tick. The stone chips are drawn in only while t is below 30, so they
     * gather right up to the tear.
     */
    public static final int SPLIT_AT = 30;

    /** Death ticks before the body crumbles away. */
    public static final int PETRIFY_TICKS = 70;

    /** Moves the boss can pick from. */
    public static final int[] MOVES = {PUNCHES, ARM_SMASH, CHARGE, KICK, SLAM, LEAP_SLAM,
            WAVE, ROAR, SWEEP, GRAB, BURST};

    /**
     * RGB colors passed to DivineLightEntity for the fire and ice flashes. elementLight falls back
     * to a stone tint for NONE.
     */
    public static final int EMBER_LIGHT = 0xFF7A1E;
    public static final int FROST_LIGHT = 0xBEE8FF;

    /**
     * Dust particles with RGB components from 0 to 1 and a scale. EMBER and FROST follow the
     * element, and GRIT is used for stone debris.
     */
    public static final DustParticleOptions EMBER =
            new DustParticleOptions(new Vector3f(1.0F, 0.45F, 0.1F), 1.3F);
    public static final DustParticleOptions FROST =
            new DustParticleOptions(new Vector3f(0.78F, 0.92F, 1.0F), 1.3F);
    public static final DustParticleOptions GRIT =
            new DustParticleOptions(new Vector3f(0.45F, 0.38F, 0.32F), 1.5F);

    public static final float TIDE_HALF = 5.0F;

    /**
     * Synced integer so the client tick can draw element particles. It is registered with NONE as
     * its default in the synced-data setup below.
     */
    private static final EntityDataAccessor<Integer> DATA_ELEMENT =
            SynchedEntityData.m_135353_(StoneMonkeyEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only when the spawn is finalized. The save method below does not write it, so the intro
     * plays after a fresh spawn but not after a reload.
     */
    private boolean introPending;
    /**
     * Damage taken since the last stagger. reactToBlow adds each blow and tickCooldowns removes
     * 0.5 per call. A stagger needs 60, so 60 poise fully drains after 120 calls with no further
     * hits.
     */
    private float poise;
    /** Last move chosen — never the same move twice in a row. */
    private int lastMove = -1;
    /** Moves since the last long rest. */
    private int movesSinceBreather;
    /**
     * Ticks left before the move can be picked again. startMove sets 300 for roar, 90 for wave and
     * 120 for burst, and tickCooldowns counts each down to 0.
     */
    private int roarCooldown;
    private int waveCooldown;
    private int burstCooldown;
    /**
     * The foe caught at GRAB_AT. It is cleared by releaseHeld on the slam, when GRAB finishes, or
     * in cleanUp, and each of those paths also removes the immobilize effect.
     */
    @Nullable
    private LivingEntity held;
    /**
     * Ground point picked at tick BURST_AT - 14 and detonated at BURST_AT. It lives in a field
     * because the two events happen on separate whileActing calls.
     */
    private Vec3 burstMark = Vec3.f_82478_;
    /**
     * Ids of clones torn free by this boss rather than entity references. clonesAlive prunes dead
     * or missing ids, and cleanUp makes the remaining clones vanish.
     */
    private final List<UUID> clones = new ArrayList<>();

    /**
     * Public constructor used by the entity type; it gives the boss bar its white starting color.
     */
    public StoneMonkeyEntity(EntityType<? extends StoneMonkeyEntity> type, Level level) {
        this(type, level, BossEvent.BossBarColor.WHITE);
    }

    /**
     * Lets subclasses pick their own bar color while sharing the rest of the setup.
     */
    protected StoneMonkeyEntity(EntityType<? extends StoneMonkeyEntity> type, Level level, BossEvent.BossBarColor barColor) {
        super(type, level, barColor);
        this.m_274367_(1.1F); // step height
        this.f_21364_ = 0; // no experience reward
    }

    /**
     * Default attribute values on top of the base monster set. The damage attribute read in grab,
     * effectStrike and the squeezes is one of these, at 24.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 900.0D)
                .m_22268_(Attributes.f_22281_, 24.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /**
     * Config-driven health and damage values handed to the base class.
     */
    @Override protected double configuredHealth() { return StoneMonkeyConfig.health(); }
    @Override protected double configuredDamage() { return StoneMonkeyConfig.damage(); }

    /**
     * The super call runs first so the base class registers its own synced entries before the
     * element entry is added with NONE.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ELEMENT, NONE);
    }

    /**
     * Reads the synced value, so server logic and client particles see the same element.
     */
    public int element() {
        return this.f_19804_.m_135370_(DATA_ELEMENT);
    }

    /**
     * Only NONE, FIRE and ICE have effects in the switches below.
     */
    protected void setElement(int element) {
        this.f_19804_.m_135381_(DATA_ELEMENT, element);
    }

    public boolean isTwin() {
        return this.getForm() == TWIN;
    }

    /** Override point for {@link StoneMonkeyCloneEntity}; gates drops and petrification. */
    public boolean isClone() {
        return false;
    }

    /** Intro, split and grab are the actions during which the boss is untouchable. */
    @Override
    protected boolean isUntouchableAction(int action) {
        // Covers the intro, the split and the grab, which are the scripted sequences a hit could
        // otherwise disturb.
        return action == INTRO || action == SPLIT || action == GRAB;
    }

    /**
     * Tuning values the base class reads for spacing and for run and walk speed multipliers.
     */
    @Override protected double keepDistance() { return 3.0D; }
    @Override protected double runSpeed() { return 1.35D; }
    @Override protected double walkSpeed() { return 1.0D; }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        // Eye height is 88% of the given dimension height. For a 3.4-tall body that is about 2.99.
        return size.f_20378_ * 0.88F;
    }

    // ---------------------------------------------------------------
    // Spawning & timing
    // ---------------------------------------------------------------

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only spawns that go through this finalize path queue the intro; the boss then plays it
        // on its first phase check.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected void tickCooldowns() {
        // Each value is clamped at zero, so repeated calls never drive poise or a cooldown
        // negative.
        this.poise = Math.max(0.0F, this.poise - 0.5F);
        this.roarCooldown = Math.max(0, this.roarCooldown - 1);
        this.waveCooldown = Math.max(0, this.waveCooldown - 1);
        this.burstCooldown = Math.max(0, this.burstCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The flag is cleared before the intro starts, so the intro runs exactly once per spawn.
        if (this.introPending) {
            this.introPending = false;
            this.faceFoe(target);
            this.start(INTRO, INTRO_TICKS);
            return true;
        }
        // Twins and clones never spawn a twin of their own.
        if (!this.isClone() && !this.isTwin() && this.crossed(StoneMonkeyConfig.splitFraction(), 1)) {
            this.faceFoe(target);
            this.start(SPLIT, SPLIT_TICKS);
            return true;
        }
        return false;
    }

    @Override
    protected boolean dropsRelicNow() {
        // Only the non-clone twin, so killing the boss before it splits or killing a clone yields
        // no relic here.
        return this.isTwin() && !this.isClone();
    }

    /**
     * Before the split, a lethal blow (other than damage in the excluded tag)
     * sets health to the split threshold instead of killing the boss.
     */
    @Override
    public void m_6667_(DamageSource source) {
        // Applies only on the server, for the non-clone ALONE boss, and for damage outside the
        // excluded tag. Health is set to max health times the split fraction and super is skipped,
        // so no death happens. For example, 900 max health and a fraction of 0.5 leaves 450, and
        // checkPhases then starts the split. Any other case dies normally.
        if (!this.isClone() && !this.isTwin() && !this.m_9236_().f_46443_
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            this.m_21153_(this.m_21233_() * StoneMonkeyConfig.splitFraction());
            return;
        }
        super.m_6667_(source);
    }

    // ---------------------------------------------------------------
    // Move picking
    // ---------------------------------------------------------------

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Edge-to-edge gap: the center distance minus both half widths. For example, a distance of
        // 6 against a 0.6-wide foe gives 6 - (1.7 + 0.6) / 2 = 4.85. That is mid range and below
        // 5, so sweep and slam are offered.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5D;
        // Each option is a pair of move id and weight.
        List<int[]> options = new ArrayList<>();
        this.addOptions(options, gap);
        // Never the same attack twice in a row.
        options.removeIf(o -> o[0] == this.lastMove || o[1] <= 0);
        int total = 0;
        for (int[] o : options) {
            total += o[1];
        }
        // The list ends up empty when mid range clears it or when every option was filtered out.
        // No move starts on this call.
        if (total == 0) {
            return false;
        }
        // Weighted roll in [0, total). Say the last move was PUNCHES at close range. Then
        // ARM_SMASH 3, SWEEP 3, GRAB 2, KICK 2, SLAM 2 and ROAR 1 give a total of 13. A roll of 7
        // goes 7-3=4, 4-3=1, then 1-2=-1, so GRAB is picked.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) {
                return this.startMove(o[0]);
            }
        }
        // The roll is below the total, so the loop always returns before reaching here.
        return false;
    }

    /** Weighted move options for the current melee gap. */
    protected void addOptions(List<int[]> options, double gap) {
        // The twin's burst is offered only when its own cooldown is also zero.
        boolean twin = this.isTwin() && this.burstCooldown == 0;
        // Close range: an edge gap under 3.6 blocks.
        if (gap < 3.6D) { // close: brawl
            add(options, PUNCHES, 4);
            add(options, ARM_SMASH, 3);
            add(options, SWEEP, 3);
            add(options, GRAB, 2);
            add(options, KICK, 2);
            add(options, SLAM, 2);
            add(options, ROAR, this.roarCooldown == 0 ? 1 : 0);
        } else if (gap < 9.0D) { // mid range: gap closers and waves
            add(options, CHARGE, 3);
            add(options, LEAP_SLAM, 3);
            add(options, WAVE, this.waveCooldown == 0 ? 2 : 0);
            add(options, BURST, twin ? 3 : 0);
            add(options, SWEEP, gap < 5.0D ? 2 : 0);
            add(options, SLAM, gap < 5.0D ? 1 : 0);
            // Beyond a gap of 5, one call in three drops every option, so chooseMove returns false
            // and no attack starts this time.
            if (gap > 5.0D && this.f_19796_.m_188503_(3) == 0) {
                options.clear(); // sometimes pick nothing
            }
        } else { // far
            add(options, WAVE, this.waveCooldown == 0 ? 4 : 0);
            add(options, BURST, twin ? 3 : 0);
            add(options, CHARGE, 3);
            add(options, LEAP_SLAM, gap < 14.0D ? 2 : 0);
        }
    }

    /**
     * Zero weights are allowed here; chooseMove filters them out.
     */
    protected static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /**
     * Public entry that refuses while any action runs or on the client. lastMove and the breather
     * counter are updated before the switch, so a refused BURST or an id the switch does not list
     * still counts toward both.
     */
    public boolean startMove(int move) {
        if (this.getAction() != NONE || !(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        this.lastMove = move;
        this.movesSinceBreather++;
        this.faceFoe(target);
        switch (move) {
            case PUNCHES -> this.start(PUNCHES, PUNCHES_TICKS);
            case ARM_SMASH -> this.start(ARM_SMASH, ARM_SMASH_TICKS);
            case CHARGE -> this.start(CHARGE, CHARGE_TICKS);
            case KICK -> this.start(KICK, KICK_TICKS);
            case SLAM -> this.start(SLAM, SLAM_TICKS);
            case LEAP_SLAM -> this.start(LEAP_SLAM, LEAP_SLAM_TICKS);
            case WAVE -> {
                // The cooldown is set when the move starts, so it counts down in tickCooldowns
                // from here on.
                this.waveCooldown = 90;
                this.start(WAVE, WAVE_TICKS);
            }
            case ROAR -> {
                this.roarCooldown = 300;
                this.start(ROAR, ROAR_TICKS);
            }
            case SWEEP -> this.start(SWEEP, SWEEP_TICKS);
            case GRAB -> this.start(GRAB, GRAB_TICKS);
            case BURST -> {
                // A forced BURST from outside is refused unless the boss is in the twin form.
                if (!this.isTwin()) {
                    return false;
                }
                this.burstCooldown = 120;
                this.start(BURST, BURST_TICKS);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Delays the next move by at least the given number of ticks. */
    public void holdMoves(int ticks) {
        // Taking the larger value means a shorter hold never cuts an existing wait short.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Rest after a move; every third move earns a longer rest. */
    private void breather() {
        // Every third counted move earns a fixed 24-tick rest for the twin or 34 for the lone
        // boss. Other moves rest a random 8–15 ticks for the twin or 12–21 for the lone boss, so
        // the twin attacks faster.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            this.rest(this.isTwin() ? 24 : 34);
        } else {
            this.rest(this.isTwin() ? 8 + this.f_19796_.m_188503_(8) : 12 + this.f_19796_.m_188503_(10));
        }
    }

    // ---------------------------------------------------------------
    // Move sequencing
    // ---------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // The stagger is handled inline. It first makes the same gravity call the leap makes on
        // landing, then backs away for ticks 0–5 and stands still for the rest of its 18 ticks.
        switch (action) {
            case INTRO -> this.intro(level, target, t);
            case PUNCHES -> this.punches(level, target, t);
            case ARM_SMASH -> this.armSmash(level, target, t);
            case CHARGE -> this.charge(level, target, t);
            case KICK -> this.kick(level, target, t);
            case SLAM -> this.slam(level, target, t);
            case LEAP_SLAM -> this.leapSlam(level, target, t);
            case WAVE -> this.wave(level, target, t);
            case ROAR -> this.roar(level, target, t);
            case SPLIT -> this.split(level, target, t);
            case STAGGER -> {
                this.m_20242_(false);
                if (t < 6) {
                    this.stepForward(-0.10D);
                } else {
                    this.still();
                }
            }
            case SWEEP -> this.sweep(level, target, t);
            case GRAB -> this.grab(level, target, t);
            case BURST -> this.burst(level, target, t);
            default -> this.still();
        }
    }

    /**
     * Slam sets its own rest and skips breather, so it neither resets nor uses the
     * every-third-move rest. Intro, split and stagger also get fixed rests.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> this.rest(8);
            case SLAM -> this.rest(this.isTwin() ? 16 : 26);
            case SPLIT -> this.rest(10);
            case STAGGER -> this.rest(12);
            // Releasing here covers grabs that end before GRAB_SLAM, such as a missed or shortened
            // grab, so no foe stays immobilized.
            case GRAB -> { // let go of any held foe
                this.releaseHeld();
                this.breather();
            }
            default -> this.breather();
        }
    }

    // ---------------------------------------------------------------
    // Moves
    // ---------------------------------------------------------------

    /** Standing intro with chest beats; deals no damage. */
    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss stands and faces the foe throughout. Sounds and grit mark ticks 2 and 36, with
        // chest beats on 20 and 27.
        this.still();
        this.faceFoe(target);
        if (t == 2) {
            this.m_5496_(SoundEvents.f_12442_, 2.0F, 0.5F);
            dustBurst(level, this.m_20182_(), 1.6D);
        }
        if (t == 20 || t == 27) {
            this.chestBeat(level);
        }
        if (t == 36) {
            this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.55F);
            level.m_8767_(GRIT, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), 20, 0.8D, 1.0D, 0.8D, 0.0D);
        }
    }

    /** Two punches, then a third blow that cracks the ground. */
    private void punches(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turning stops a few ticks before each hit, and each lunge window ends on or near its
        // blow. The jabs land at 10 and 20 and the heavy third blow at 36.
        if (t < 10 || (t >= 14 && t < 20) || (t >= 24 && t < 32)) {
            this.faceFoe(target);
        }
        if ((t >= 6 && t <= 10) || (t >= 16 && t <= 20) || (t >= 30 && t <= 34)) {
            this.lunge(target, 0.18D);
        } else {
            this.still();
        }
        if (t == 10 || t == 20) {
            this.strike(3.6D, 55.0D, 0.6F, 0.4D, 0.05D);
            this.m_5496_(SoundEvents.f_12316_, 1.6F, 0.55F);
            // The first jab puffs on one side (+0.8) and the second on the other (-0.8).
            puff(level, this.bodyPoint(t == 10 ? 0.8D : -0.8D, 1.4D, 2.0D), 0.6D);
        }
        if (t == 30) {
            this.m_5496_(SoundEvents.f_12363_, 1.2F, 0.8F);
        }
        if (t == 36) {
            this.strike(4.0D, 65.0D, 1.0F, 1.0D, 0.3D);
            Vec3 fist = this.bodyPoint(-0.4D, 0.0D, 2.2D);
            groundCrack(level, fist, 1.2D);
            elementSpray(level, fist, 1.0D);
            this.m_5496_(SoundEvents.f_12316_, 1.8F, 0.45F);
            this.m_5496_(SoundEvents.f_11668_, 0.6F, 0.5F);
        }
    }

    /** A run of alternating arm smashes while advancing, then a heavy finishing blow with a ring. */
    private void armSmash(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8 || (t > 40 && t < 46)) {
            this.faceFoe(target);
        }
        // Swings land every 6 ticks from 8 to 38, which is six swings at 8, 14, 20, 26, 32 and 38.
        // The arm alternates with the swing index, starting with the right arm at 8.
        boolean swing = t >= 8 && t <= 38 && (t - 8) % 6 == 0;
        if (t >= 8 && t <= 40) {
            this.lunge(target, 0.10D);
            // Matches ticks 9, 15, 21 and so on, one tick after each swing, so the advance keeps
            // tracking a moving foe.
            if (t % 6 == 3) {
                this.faceFoe(target); // turn between the arm swings
            }
        } else {
            this.still();
        }
        if (swing) {
            this.strike(3.3D, 50.0D, 0.35F, 0.2D, 0.0D);
            boolean rightArm = ((t - 8) / 6) % 2 == 0;
            Vec3 fist = this.bodyPoint(rightArm ? 0.9D : -0.9D, 0.0D, 1.8D);
            groundCrack(level, fist, 0.6D);
            this.m_5496_(SoundEvents.f_12316_, 1.4F, 0.7F);
            this.m_5496_(SoundEvents.f_12446_, 1.6F, 0.6F);
        }
        // The finisher comes after the advance ends at 40 and the re-aim on ticks 41–45, so it
        // lands where the boss last faced.
        if (t == 50) {
            this.strike(3.6D, 70.0D, 0.9F, 0.9D, 0.35D);
            Vec3 drop = this.bodyPoint(0.0D, 0.0D, 2.0D);
            groundCrack(level, drop, 1.4D);
            elementSpray(level, drop, 1.0D);
            StoneMonkeyWaveEntity.ring(level, this, groundOr(drop), 3.5F, 0.45F);
            this.m_5496_(SoundEvents.f_11913_, 0.7F, 1.1F);
            this.m_5496_(SoundEvents.f_12316_, 1.8F, 0.45F);
        }
    }

    /** Shoulder charge: wind-up, a straight dash that hits along its path, then recovery. */
    private void charge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // During the wind-up the boss tracks the foe, and the dash direction is locked one tick
        // before the dash starts.
        if (t < CHARGE_FROM) {
            this.still();
            this.faceFoe(target);
            if (t == 4) {
                this.m_5496_(SoundEvents.f_12363_, 1.6F, 0.6F);
            }
            if (t == CHARGE_FROM - 1) {
                this.aimDash(target);
            }
            return;
        }
        // The dash covers ticks 12–27, sixteen ticks at 0.72 blocks per tick horizontally along
        // the locked direction. Vertical speed is kept so the boss still falls or climbs.
        if (t < CHARGE_TO) {
            Vec3 before = this.m_20182_();
            // A wall stop is possible only from tick 15 on. The dust burst plays on that first
            // tick, or while horizontal speed squared is still above 0.1.
            if (this.f_19862_ && t > CHARGE_FROM + 2) { // ran into a wall: stop
                this.still();
                if (t == CHARGE_FROM + 3 || this.m_20184_().m_165925_() > 0.1D) {
                    dustBurst(level, this.m_20182_().m_82549_(this.dashDirection), 1.2D);
                    this.m_5496_(SoundEvents.f_12442_, 1.6F, 0.6F);
                }
                return;
            }
            this.m_20334_(this.dashDirection.f_82479_ * 0.72D, this.m_20184_().f_82480_,
                    this.dashDirection.f_82481_ * 0.72D);
            this.f_19812_ = true;
            // Hits along the segment from the pre-move position to 1.2 blocks ahead, both at chest
            // height 1.2, so foes passed during the tick are caught.
            this.strikeLine(before.m_82520_(0.0D, 1.2D, 0.0D),
                    before.m_82549_(this.dashDirection.m_82490_(1.2D)).m_82520_(0.0D, 1.2D, 0.0D),
                    2.4D, 1.1F, 1.3D);
            if (t % 2 == 0) {
                groundCrack(level, before, 0.6D);
                level.m_8767_(ParticleTypes.f_123796_, before.f_82479_, before.f_82480_ + 0.3D, before.f_82481_,
                        3, 0.4D, 0.1D, 0.4D, 0.02D);
            }
            if (t % 4 == 0) {
                this.m_5496_(SoundEvents.f_12361_, 1.4F, 0.5F);
            }
            return;
        }
        // Recovery runs from tick 28 to the end. The boss resumes turning only after tick 34,
        // which leaves a window behind it.
        this.still(); // recovery after the dash
        if (t == CHARGE_TO) {
            dustBurst(level, this.m_20182_(), 1.0D);
            this.m_5496_(SoundEvents.f_12361_, 1.6F, 0.4F);
        }
        if (t > CHARGE_TO + 6) {
            this.faceFoe(target);
        }
    }

    /** A kick, then a heel stomp with a shockwave ring. */
    private void kick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // A short lunge on ticks 8–12 ends with the kick at 12. The heel stomp at 32 hits around a
        // point just ahead and to the side rather than in a cone.
        if (t < 12 || (t >= 18 && t < 28)) {
            this.faceFoe(target);
        }
        if (t >= 8 && t <= 12) {
            this.lunge(target, 0.20D);
        } else {
            this.still();
        }
        if (t == 12) {
            this.strike(3.8D, 50.0D, 0.9F, 1.4D, 0.35D);
            this.m_5496_(SoundEvents.f_12314_, 1.8F, 0.5F);
            puff(level, this.bodyPoint(0.0D, 1.0D, 2.2D), 0.8D);
        }
        if (t == 32) { // heel slam
            Vec3 heel = this.bodyPoint(0.3D, 0.0D, 1.3D);
            this.strikeAround(heel, 3.0D, 0.8F, 0.6D, 0.3D);
            groundCrack(level, heel, 1.6D);
            elementSpray(level, heel, 1.2D);
            StoneMonkeyWaveEntity.ring(level, this, groundOr(heel), 4.5F, 0.5F);
            this.m_5496_(SoundEvents.f_11913_, 0.8F, 1.0F);
            this.m_5496_(SoundEvents.f_12361_, 2.0F, 0.4F);
        }
    }

    /** Ground slam in front with a wide shockwave ring and a burst of light. */
    private void slam(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The slam ring radius of 9 is the largest of the shockwave rings; the leap uses 7, the
        // kick 4.5 and the arm smash 3.5.
        this.still();
        if (t < SLAM_AT - 4) {
            this.faceFoe(target);
        }
        if (t == 6) {
            this.m_5496_(SoundEvents.f_12363_, 1.8F, 0.5F);
        }
        if (t == SLAM_AT) {
            Vec3 foot = this.bodyPoint(0.0D, 0.0D, 1.8D);
            this.strikeAround(foot, 3.4D, 1.4F, 1.0D, 0.5D);
            groundCrack(level, foot, 2.2D);
            elementSpray(level, foot, 1.8D);
            level.m_8767_(GRIT, foot.f_82479_, foot.f_82480_ + 0.5D, foot.f_82481_, 30, 1.2D, 0.5D, 1.2D, 0.0D);
            StoneMonkeyWaveEntity.ring(level, this, groundOr(foot), 9.0F, 0.7F);
            DivineLightEntity.burst(level, foot.m_82520_(0.0D, 0.15D, 0.0D), new Vec3(0, 1, 0), 4.0D,
                    elementLight(), 0.5F, 8);
            this.m_5496_(SoundEvents.f_11913_, 1.2F, 0.7F);
            this.m_5496_(SoundEvents.f_11668_, 1.0F, 0.4F);
            elementSound();
        }
    }

    /** Arcing leap to a landing point near the target; slams on arrival. */
    private void leapSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        // During the crouch the boss stands still and tracks the foe until LEAP_FROM.
        if (t < LEAP_FROM) { // crouch before the jump
            this.still();
            this.faceFoe(target);
            if (t == 3) {
                this.m_5496_(SoundEvents.f_12363_, 1.4F, 0.7F);
            }
            return;
        }
        // With no target the boss lands 5 blocks ahead. Longer leaps are cut to 13 along the same
        // direction, so a foe 20 blocks away gets a landing 13 blocks toward it. The path is
        // checked at a height of 1.5 and then lowered back, and the arc spans 14 ticks.
        if (t == LEAP_FROM) {
            Vec3 landing = target == null ? this.m_20182_().m_82549_(this.facing().m_82490_(5.0D))
                    : this.landingNear(target, 1.8D);
            if (landing.m_82554_(this.m_20182_()) > 13.0D) { // leap capped at 13 blocks
                landing = this.m_20182_().m_82549_(landing.m_82546_(this.m_20182_()).m_82541_().m_82490_(13.0D));
            }
            this.faceTowards(landing);
            this.beginArc(openTowards(this.m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                            landing.m_82520_(0.0D, 1.5D, 0.0D))
                    .m_82492_(0.0D, 1.5D, 0.0D), 3.5D, LEAP_TO - LEAP_FROM);
            dustBurst(level, this.m_20182_(), 1.4D);
            this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.4F);
        }
        // On tick LEAP_FROM the branch above runs first and then this same call follows the arc at
        // step 0, so the arc steps run from 0 to 13.
        if (t < LEAP_TO) {
            this.followArc(t - LEAP_FROM);
            return;
        }
        this.still();
        // Gravity is restored on the landing tick, before the landing hit.
        if (t == LEAP_TO) {
            this.m_20242_(false);
            Vec3 foot = this.m_20182_();
            this.strikeAround(foot, 3.6D, 1.3F, 1.0D, 0.5D);
            groundCrack(level, foot, 2.0D);
            elementSpray(level, foot, 1.6D);
            StoneMonkeyWaveEntity.ring(level, this, groundOr(foot), 7.0F, 0.65F);
            DivineLightEntity.burst(level, foot.m_82520_(0.0D, 0.15D, 0.0D), new Vec3(0, 1, 0), 3.5D,
                    elementLight(), 0.5F, 8);
            this.m_5496_(SoundEvents.f_11913_, 1.1F, 0.8F);
            this.m_5496_(SoundEvents.f_11668_, 0.9F, 0.45F);
            elementSound();
        }
        if (t > LEAP_TO + 8) {
            this.faceFoe(target);
        }
    }

    /** Raised fist, then a ground wave sent toward the target; the twin's wave is wider. */
    private void wave(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss faces the foe only until 16, so the wave direction at 18 comes from the live
        // foe position rather than the last facing.
        this.still();
        if (t < 16) {
            this.faceFoe(target);
        }
        if (t == 4) {
            this.m_5496_(SoundEvents.f_12363_, 1.4F, 0.65F);
        }
        if (t >= 8 && t < 18 && t % 2 == 0) { // particles around the raised fist
            Vec3 under = this.bodyPoint(-0.9D, 3.2D, 0.4D);
            level.m_8767_(GRIT, under.f_82479_, under.f_82480_, under.f_82481_, 3, 0.3D, 0.3D, 0.3D, 0.0D);
            elementSpray(level, under, 0.3D);
        }
        if (t == 18) {
            Vec3 foot = groundOr(this.bodyPoint(-0.4D, 0.0D, 1.9D));
            // The direction is flat (y is zero) and points from the boss to the foe. With no foe
            // the current facing is used.
            Vec3 face = target == null ? this.facing()
                    : new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
            boolean twin = this.isTwin();
            // The twin passes larger values for all three bolt arguments and a bigger element
            // spray.
            StoneMonkeyWaveEntity.bolt(level, this, foot, face, twin ? 26.0F : 22.0F,
                    twin ? 1.0F : 0.9F, twin ? 5.0F : 1.3F);
            this.strikeAround(foot, 2.2D, 0.7F, 0.6D, 0.3D);
            groundCrack(level, foot, 1.6D);
            elementSpray(level, foot, twin ? 2.4D : 1.2D);
            this.m_5496_(SoundEvents.f_11668_, 0.9F, 0.45F);
            this.elementSound();
            if (twin) {
                this.m_5496_(SoundEvents.f_11913_, 1.6F, 0.4F);
            }
        }
    }

    /** Chest beats and a roar; deals no damage. */
    private void roar(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Beats on 6, 13 and 20, then the roar at 26. No damage is dealt, and startMove has
        // already set the 300-tick cooldown.
        this.still();
        this.faceFoe(target);
        if (t == 6 || t == 13 || t == 20) {
            this.chestBeat(level);
        }
        if (t == 26) {
            this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.5F);
            level.m_8767_(GRIT, this.m_20185_(), this.m_20186_() + 2.4D, this.m_20189_(), 14, 0.7D, 0.6D, 0.7D, 0.0D);
            elementSpray(level, this.m_20182_().m_82520_(0.0D, 1.5D, 0.0D), 1.2D);
        }
    }

    /** Two wide sweeping swings, one in each direction. */
    private void sweep(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The first swing lands at 13 and the second at 29, each right after its lunge window. The
        // second hits a little softer (0.85 against 1.0).
        if (t < 12 || (t >= 18 && t < 26)) {
            this.faceFoe(target);
        }
        if ((t >= 8 && t <= 12) || (t >= 24 && t <= 28)) {
            this.lunge(target, 0.16D);
        } else {
            this.still();
        }
        if (t == 4) {
            this.m_5496_(SoundEvents.f_12363_, 1.2F, 0.7F);
        }
        if (t == 13) {
            this.strike(4.4D, 100.0D, 1.0F, 1.6D, 0.3D);
            sweepDust(level, 1.0D);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.4F);
            this.m_5496_(SoundEvents.f_12316_, 1.6F, 0.5F);
        }
        if (t == 29) {
            this.strike(4.4D, 100.0D, 0.85F, 1.3D, 0.25D);
            sweepDust(level, -1.0D);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.45F);
            this.m_5496_(SoundEvents.f_12316_, 1.6F, 0.5F);
        }
    }

    /** A slash arc of dust along the swing path (side = +1 one way, -1 the other way). */
    private void sweepDust(ServerLevel level, double side) {
        // Nine points spaced 17.5 degrees apart on a 140-degree arc, 3.2 blocks out and 1.4 blocks
        // up. With side = 1 the angles run from -70 through 0 at i = 4 to +70; side = -1 reverses
        // the order. The element is sprayed on the even points only, five of them.
        for (int i = 0; i <= 8; i++) {
            double angle = -70.0D * side + 140.0D * side * i / 8.0D;
            Vec3 at = this.m_20182_().m_82549_(this.facing()
                    .m_82524_((float) Math.toRadians(angle)).m_82490_(3.2D)).m_82520_(0.0D, 1.4D, 0.0D);
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.2D, 0.3D, 0.2D, 0.02D);
            if (this.element() != NONE && i % 2 == 0) {
                elementSpray(level, at, 0.4D);
            }
        }
    }

    /** Grabs the nearest foe in front, squeezes it twice while holding it up, then slams it down. */
    private void grab(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss stands on ticks 0–5 and lunges on 6–9 while tracking the foe.
        if (t < GRAB_AT) { // lunge in
            this.faceFoe(target);
            if (t >= 6) {
                this.lunge(target, 0.20D);
            } else {
                this.still();
            }
            if (t == 2) {
                this.m_5496_(SoundEvents.f_12363_, 1.0F, 0.8F);
            }
            return;
        }
        this.still();
        // Candidates come from the box grown by 4, 2.5 and 4 and must be foes. The reach is the
        // flat distance minus the foe's half width. A foe counts as in front if it is almost on
        // top of the boss or within 60 degrees of the facing. For example, a 0.6-wide foe 3 blocks
        // off at 45 degrees has a reach of 2.7 and is caught. The dot product is clamped so
        // rounding can't push acos out of range.
        if (t == GRAB_AT) { // pick the closest foe within reach and in front
            LivingEntity caught = null;
            double best = 99.0D;
            for (LivingEntity knight : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(4.0D, 2.5D, 4.0D), this::isFoe)) {
                Vec3 to = knight.m_20182_().m_82546_(this.m_20182_());
                Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
                double d = flat.m_82553_() - knight.m_20205_() * 0.5D;
                boolean front = flat.m_82556_() < 0.5D
                        || Math.toDegrees(Math.acos(Math.max(-1.0D, Math.min(1.0D,
                        this.facing().m_82526_(flat.m_82541_()))))) <= 60.0D;
                if (d <= 3.6D && front && d < best) {
                    best = d;
                    caught = knight;
                }
            }
            if (caught == null) {
                groundCrack(level, this.bodyPoint(0.0D, 0.0D, 2.0D), 0.8D); // missed grab
                this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.5F);
                this.actionTicks = GRAB_AT; // cut the move short
                return;
            }
            this.held = caught;
            // Thirty ticks of immobilize from tick 10 outlasts the slam at 34. releaseHeld removes
            // the effect earlier.
            bind(level, caught, 30);
            this.m_5496_(SoundEvents.f_12446_, 1.6F, 0.5F);
            return;
        }
        if (this.held != null && this.held.m_6084_()) {
            this.faceTowards(this.held.m_20182_());
            Vec3 hand = this.bodyPoint(0.4D, 2.8D, 1.6D);
            // The foe is eased toward the hand with fraction (t - 9) / 6. Tick 11 moves it 2/6 of
            // the remaining way, and at 15 the fraction reaches 1, so it sits in the hand from
            // then until the slam.
            if (t < 16) { // lift them into the hand
                hold(this.held, this.held.m_20182_().m_165921_(hand, (t - GRAB_AT + 1) / 6.0D));
            } else if (t < GRAB_SLAM) {
                hold(this.held, hand);
            }
            // The hurt cooldown is cleared so both squeezes land. Each deals 0.4 times the attack
            // damage, which is 9.6 with the 24 set in createAttributes.
            if (t == 22 || t == 30) { // squeezes
                this.held.f_19802_ = 0;
                this.hurtFoe(this.held, (float) this.m_21133_(Attributes.f_22281_) * 0.4F,
                        this.facing(), 0.0D, 0.0D);
                Vec3 chest = this.held.m_20182_().m_82520_(0.0D, this.held.m_20206_() * 0.5D, 0.0D);
                level.m_8767_(ParticleTypes.f_123797_, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                        10, 0.2D, 0.2D, 0.2D, 0.3D);
                this.m_5496_(SoundEvents.f_12446_, 1.4F, 0.4F);
            }
            if (t == GRAB_SLAM) { // slam them into the ground and let go
                Vec3 aft = groundOr(this.bodyPoint(0.0D, 0.0D, 2.6D));
                hold(this.held, aft);
                this.held.f_19802_ = 0;
                // The foe is released before it is hurt, so the immobilize effect is gone when the
                // 1.3 times blow (31.2 at 24 damage) knocks it away.
                LivingEntity victim = releaseHeld();
                this.hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * 1.3F, this.facing(), 0.3D, 0.1D);
                this.strikeAround(aft, 2.4D, 0.6F, 0.6D, 0.3D);
                groundCrack(level, aft, 2.0D);
                elementSpray(level, aft, 1.4D);
                StoneMonkeyWaveEntity.ring(level, this, aft, 4.0F, 0.45F);
                this.m_5496_(SoundEvents.f_11913_, 1.0F, 0.8F);
                this.m_5496_(SoundEvents.f_11668_, 0.8F, 0.45F);
            }
            return;
        }
        // The held foe is gone, either dead or never set, so at most 8 ticks of the grab remain.
        if (t > GRAB_AT + 2) { // the held foe died or was already released
            this.actionTicks = Math.min(this.actionTicks, 8);
        }
    }

    /** Twin's Tide Burst: marks the ground under the target, then detonates a ring there. */
    private void burst(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss tracks the foe until 12, marks the ground under it at 12, and detonates there
        // at 26. Players get a 14-tick warning shown by the light ring.
        this.still();
        if (t < 12) {
            this.faceFoe(target);
        }
        if (t == 4) {
            this.m_5496_(SoundEvents.f_12363_, 1.4F, 0.6F);
        }
        if (t >= 6 && t < BURST_AT && t % 2 == 0) { // element gathering above the head
            elementSpray(level, this.m_20182_().m_82520_(0.0D, 3.0D, 0.0D), 0.6D);
        }
        if (t == BURST_AT - 14) { // mark the spot under the target
            // The foe's position is taken only once, here, so moving off the mark during the
            // warning avoids the detonation.
            Vec3 foe = target == null ? this.m_20182_().m_82549_(this.facing().m_82490_(5.0D)) : target.m_20182_();
            this.burstMark = groundOr(foe);
            DivineLightEntity.ring(level, this.burstMark.m_82520_(0.0D, 0.1D, 0.0D), new Vec3(0, 1, 0), 4.5D,
                    elementLight(), 0.2F, 16);
            elementSpray(level, this.burstMark, 1.0D);
            this.m_5496_(SoundEvents.f_11701_, 1.2F, 0.5F);
        }
        if (t == BURST_AT) {
            StoneMonkeyWaveEntity.ring(level, this, this.burstMark, 4.5F, 0.85F);
            DivineLightEntity.burst(level, this.burstMark.m_82520_(0.0D, 0.15D, 0.0D), new Vec3(0, 1, 0),
                    5.0D, elementLight(), 0.6F, 10);
            groundCrack(level, this.burstMark, 2.2D);
            elementSpray(level, this.burstMark, 2.6D);
            // Explosion pitch is 1.1 for ice and 0.6 otherwise, and a second sound follows by
            // element.
            level.m_6263_(null, this.burstMark.f_82479_, this.burstMark.f_82480_, this.burstMark.f_82481_,
                    SoundEvents.f_11913_, this.m_5720_(), 1.4F, this.element() == ICE ? 1.1F : 0.6F);
            if (this.element() == ICE) {
                level.m_6263_(null, this.burstMark.f_82479_, this.burstMark.f_82480_, this.burstMark.f_82481_,
                        SoundEvents.f_11983_, this.m_5720_(), 2.0F, 0.5F);
            } else {
                level.m_6263_(null, this.burstMark.f_82479_, this.burstMark.f_82480_, this.burstMark.f_82481_,
                        SoundEvents.f_11705_, this.m_5720_(), 1.6F, 0.5F);
            }
        }
    }

    /** Immobilizes the victim for the given ticks and stops its motion. */
    private void bind(ServerLevel level, LivingEntity victim, int ticks) {
        // The effect is neither ambient nor shown as particles but does show its icon. The zeroed
        // motion is marked for sync, and any item use is stopped so shields or food can't run
        // through the hold.
        victim.m_147207_(new MobEffectInstance(
                ModEffects.IMMOBILIZED.get(), ticks, 0, false, false, true), this);
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19864_ = true; // sync the zeroed motion
        if (victim.m_6117_()) {
            victim.m_5810_(); // interrupt item use
        }
        Vec3 chest = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D);
        level.m_8767_(GRIT, chest.f_82479_, chest.f_82480_, chest.f_82481_, 12, 0.4D, 0.5D, 0.4D, 0.0D);
    }

    /** Moves a held victim to a point with no motion or fall damage build-up. */
    private void hold(LivingEntity victim, Vec3 at) {
        // Fall distance is reset on every move so repeated lifts don't build up fall damage.
        victim.f_19789_ = 0.0F;
        victim.m_20256_(Vec3.f_82478_);
        victim.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    @Nullable
    private LivingEntity releaseHeld() {
        LivingEntity victim = this.held;
        this.held = null;
        if (victim != null) {
            victim.m_21195_(ModEffects.IMMOBILIZED.get());
            victim.f_19789_ = 0.0F;
        }
        return victim;
    }

    /** The foe currently held by the grab, if any. */
    @Nullable
    public LivingEntity held() {
        return this.held;
    }

    /**
     * Split: stone chips and element particles gather around the boss, then at
     * SPLIT_AT it tears a clone free and becomes the twin.
     */
    private void split(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Stone chips are drawn in on ticks 6–29, fire and ice flare on even ticks, the ground
        // cracks at 10, and the tear happens at SPLIT_AT. The boss is untouchable for the whole
        // action.
        this.still();
        this.faceFoe(target);
        if (t == 4) {
            this.m_5496_(SoundEvents.f_12360_, 2.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12442_, 1.6F, 0.5F);
        }
        if (t >= 6 && t < 30) {
            BlockParticleOption chips = new BlockParticleOption(ParticleTypes.f_123794_,
                    this.f_19796_.m_188499_() ? Blocks.f_50069_.m_49966_() : Blocks.f_50652_.m_49966_());
            Vec3 seat = this.m_20182_().m_82520_(0.0D, 1.8D, 0.0D);
            for (int i = 0; i < 6; i++) { // stone chips drawn in toward the body
                // The particle count is 0, so the three velocity values act as a direction scaled
                // by the speed argument. Each chip is therefore sent toward the seat from 3–5
                // blocks out.
                Vec3 from = seat.m_82549_(randomDirection(-0.3D).m_82490_(3.0D + this.f_19796_.m_188500_() * 2.0D));
                Vec3 vel = seat.m_82546_(from).m_82541_();
                level.m_8767_(chips, from.f_82479_, from.f_82480_, from.f_82481_,
                        0, vel.f_82479_, vel.f_82480_, vel.f_82481_, 0.35D + this.f_19796_.m_188500_() * 0.2D);
            }
            if (t % 2 == 0) { // fire and ice flaring around the body
                level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(),
                        2, 0.7D, 1.1D, 0.7D, 0.02D);
                level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(),
                        2, 0.7D, 1.1D, 0.7D, 0.02D);
            }
            if (t % 4 == 0) {
                this.m_5496_(SoundEvents.f_12447_, 1.4F, 0.4F + this.f_19796_.m_188501_() * 0.2F);
            }
        }
        if (t == 10) {
            this.m_5496_(SoundEvents.f_12442_, 1.8F, 0.4F);
            groundCrack(level, this.m_20182_(), 2.4D);
        }
        if (t == 18) {
            this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.45F);
        }
        if (t == SPLIT_AT) {
            this.tearClone(level, target);
        }
        if (t > SPLIT_AT && t % 2 == 0) {
            elementSpray(level, this.m_20182_().m_82520_(0.0D, 1.6D, 0.0D), 1.2D);
        }
    }

    /** Switch to the fire twin form and spawn the clone beside the boss. */
    private void tearClone(ServerLevel level, @Nullable LivingEntity target) {
        // Form, element and bar color change before the clone spawns, so everything after this
        // call already sees the twin.
        this.setForm(TWIN);
        this.setElement(FIRE);
        this.bossEvent.m_6451_(BossEvent.BossBarColor.RED);

        // The clone's spot is 3.2 blocks to the side, trimmed by openTowards at a height of 1.5.
        // It is dropped to ground found from the boss's own height, or left at that spot if none
        // is found.
        Vec3 want = this.bodyPoint(3.2D, 0.0D, 0.0D);
        Vec3 seat = openTowards(this.m_20182_().m_82520_(0.0D, 1.5D, 0.0D), want.m_82520_(0.0D, 1.5D, 0.0D))
                .m_82492_(0.0D, 1.5D, 0.0D);
        Vec3 plant = groundAt(seat, this.m_20186_());
        StoneMonkeyCloneEntity clone = StoneMonkeyCloneEntity.split(level, this, plant == null ? seat : plant, target);
        // A failed clone spawn is simply not recorded, and the boss still becomes the twin.
        if (clone != null) {
            this.clones.add(clone.m_20148_());
        }

        Vec3 bloom = this.m_20182_().m_82520_(0.0D, 1.8D, 0.0D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                bloom.f_82479_, bloom.f_82480_, bloom.f_82481_, 120, 0.8D, 1.4D, 0.8D, 0.3D);
        level.m_8767_(ParticleTypes.f_123744_, bloom.f_82479_, bloom.f_82480_, bloom.f_82481_,
                80, 0.9D, 1.4D, 0.9D, 0.08D);
        level.m_8767_(ParticleTypes.f_123756_, bloom.f_82479_, bloom.f_82480_, bloom.f_82481_, 20, 0.6D, 1.0D, 0.6D, 0.0D);
        DivineLightEntity.burst(level, this.m_20182_().m_82520_(0.0D, 0.2D, 0.0D), new Vec3(0, 1, 0),
                6.0D, EMBER_LIGHT, 0.6F, 12);
        this.m_5496_(SoundEvents.f_11913_, 1.5F, 0.6F);
        this.m_5496_(SoundEvents.f_12442_, 2.0F, 0.4F);
        this.m_5496_(SoundEvents.f_11705_, 1.6F, 0.6F);

        this.tellNearby("message.wukong.stone_monkey.split", ChatFormatting.GOLD);
    }

    // ---------------------------------------------------------------
    // Movement helpers
    // ---------------------------------------------------------------

    /** Step forward unless already close to the target. */
    protected void lunge(@Nullable LivingEntity target, double speed) {
        // The boss stops once the edge gap is under 1.2. For example, a distance of 2.5 against a
        // 0.6-wide foe leaves 2.5 - 1.15 = 1.35, so it still steps.
        if (target != null && this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D < 1.2D) {
            this.still();
        } else {
            this.stepForward(speed);
        }
    }

    // ---------------------------------------------------------------
    // Beats, bursts and the element
    // ---------------------------------------------------------------

    private void chestBeat(ServerLevel level) {
        // Shared by the intro and the roar: two sounds and a puff of particles at chest height in
        // front.
        this.m_5496_(SoundEvents.f_12361_, 1.8F, 0.5F);
        this.m_5496_(SoundEvents.f_12446_, 1.2F, 0.5F);
        Vec3 chest = this.bodyPoint(0.0D, 2.2D, 0.8D);
        level.m_8767_(ParticleTypes.f_123797_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 6, 0.3D, 0.3D, 0.2D, 0.1D);
    }

    /**
     * The count is truncated, so a size of 0.6 gives 3 particles and 0.8 gives 4.
     */
    private void puff(ServerLevel level, Vec3 at, double size) {
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_,
                (int) (6 * size), 0.3D * size, 0.3D * size, 0.3D * size, 0.03D);
    }

    /** Element particles at a point, scaled by size. */
    protected void elementSpray(ServerLevel level, Vec3 at, double size) {
        // Counts scale with size and are truncated. For example, a size of 1.2 under FIRE gives 19
        // flame and 7 ember particles, while NONE gives 6 grit.
        switch (this.element()) {
            case FIRE -> {
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                        (int) (16 * size), 0.5D * size, 0.3D, 0.5D * size, 0.06D);
                level.m_8767_(EMBER, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                        (int) (6 * size), 0.5D * size, 0.4D, 0.5D * size, 0.0D);
            }
            case ICE -> {
                level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                        (int) (16 * size), 0.5D * size, 0.3D, 0.5D * size, 0.06D);
                level.m_8767_(FROST, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                        (int) (6 * size), 0.5D * size, 0.4D, 0.5D * size, 0.0D);
            }
            default -> level.m_8767_(GRIT, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                    (int) (5 * size), 0.5D * size, 0.3D, 0.5D * size, 0.0D);
        }
    }

    /**
     * NONE plays nothing, so the element-free lone boss makes no element sound.
     */
    private void elementSound() {
        switch (this.element()) {
            case FIRE -> this.m_5496_(SoundEvents.f_11705_, 1.4F, 0.6F);
            case ICE -> this.m_5496_(SoundEvents.f_11983_, 1.4F, 0.6F);
            default -> {
            }
        }
    }

    /**
     * The fallback color is used by the lone boss, whose light bursts in slam and leap have no
     * element.
     */
    public int elementLight() {
        return switch (this.element()) {
            case FIRE -> EMBER_LIGHT;
            case ICE -> FROST_LIGHT;
            default -> 0xD8C090;
        };
    }

    /** The first standable spot from 3 blocks above to 5 below the given height, or null. */
    @Nullable
    protected Vec3 groundAt(Vec3 at, double y) {
        // Scans nine block positions from y+3 down to y-5 and returns the first one whose block
        // below has collision and which itself has none. The x and z stay exact and y snaps to the
        // block. For example, y = 64.7 checks 67 down to 59.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, y, at.f_82481_);
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos pos = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(pos.m_7495_());
            if (!below.m_60812_(this.m_9236_(), pos.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83281_()) {
                return new Vec3(at.f_82479_, pos.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /** {@link #groundAt} falling back to the given point when no ground is found. */
    protected Vec3 groundOr(Vec3 at) {
        // Uses the boss's own height rather than the point's as the scan origin, so points up in
        // the air still find the floor.
        Vec3 ground = groundAt(at, this.m_20186_());
        return ground == null ? at : ground;
    }

    // ---------------------------------------------------------------
    // Effects
    // ---------------------------------------------------------------

    /** Hits the victim for a multiple of the attack damage. */
    public void effectStrike(LivingEntity victim, Vec3 away, float strength, double push, double lift) {
        // Public hook that scales the attack damage attribute by strength, for example 0.5 at 24
        // gives 12, and runs it through hurtFoe so the element applies.
        this.hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * strength, away, push, lift);
    }

    /** {@inheritDoc} Applies the element on every connected hit. */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Clears the victim's hurt cooldown when it is above 10 and its last damage came from the
        // same entity as this boss's blow source. The boss's rapid multi-hit moves can then all
        // land.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this.blowSource().m_7639_()) {
            victim.f_19802_ = 0; // own earlier hits don't shield the victim from the next one
        }
        if (!super.hurtFoe(victim, damage, away, push, lift)) {
            return false; // no hit, no element
        }
        // Applied only after a blow the base reports as landed.
        this.applyElement(victim);
        return true;
    }

    public void applyElement(LivingEntity victim) {
        switch (this.element()) {
            // FIRE sets the victim burning for 4 seconds. ICE gives 60 ticks of slowness at
            // amplifier 1 and, on entities that can freeze, raises frozen ticks by 100, capped at
            // the freeze threshold plus 90.
            case FIRE -> victim.m_20254_(4);
            case ICE -> {
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 1), this);
                if (victim.m_142079_()) { // build up freezing on entities that can freeze
                    victim.m_146917_(Math.min(victim.m_146891_() + 100, victim.m_146888_() + 90));
                }
            }
            default -> {
            }
        }
    }

    /** Damage taken builds poise; enough of it staggers the boss out of an interruptible action. */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise is only reset after a stagger. During moves that can't be staggered it keeps
        // building, so the first eligible action after a heavy hit staggers at once.
        this.poise += amount;
        if (this.poise >= 60.0F && this.canStagger(this.getAction())) {
            this.poise = 0.0F;
            this.m_5496_(SoundEvents.f_12360_, 2.0F, 0.5F);
            this.start(STAGGER, STAGGER_TICKS);
        }
    }

    /** Actions that a stagger can interrupt. */
    protected boolean canStagger(int action) {
        // NONE is included, so an idle boss can be staggered. Charge, kick, slam, leap, grab,
        // intro, split and stagger itself are excluded, so a stagger can't chain into another.
        return switch (action) {
            case NONE, PUNCHES, ARM_SMASH, WAVE, ROAR, SWEEP, BURST -> true;
            default -> false;
        };
    }

    /** Living clones; drops dead or missing ones on each call. */
    public int clonesAlive() {
        // Returns 0 on the client. On the server, ids that resolve to nothing, to a different
        // entity type or to a dead clone are removed before counting.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return 0;
        }
        this.clones.removeIf(id -> {
            Entity entity = level.m_8791_(id);
            return !(entity instanceof StoneMonkeyCloneEntity clone) || !clone.m_6084_();
        });
        return this.clones.size();
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Lets go of any held foe, discards this boss's waves within 64 blocks, and makes tracked
        // clones vanish. Clones skip the clone step.
        this.releaseHeld();
        AABB area = new AABB(this.m_20183_()).m_82400_(64.0D);
        for (Entity wave : level.m_6443_(Entity.class, area,
                e -> e instanceof StoneMonkeyWaveEntity w && w.ownedBy(this))) {
            wave.m_146870_();
        }
        if (!this.isClone()) {
            for (UUID id : this.clones) {
                Entity clone = level.m_8791_(id);
                if (clone instanceof StoneMonkeyCloneEntity c) {
                    c.vanish();
                }
            }
            this.clones.clear();
        }
    }

    // ---------------------------------------------------------------
    // Death — the Shell variant
    // ---------------------------------------------------------------

    /**
     * Custom death: the body crumbles after PETRIFY_TICKS, and the twin form
     * may release a {@link BrokenShellEntity} as it does.
     */
    @Override
    protected void m_6153_() {
        // The death counter is advanced by hand on both sides, but the client returns right after.
        // Tick 1 shows the ring, even ticks below 44 send stone rising up the body, and ticks 10
        // and 30 sound. Ticks 44 and 56 add gold effects for a shell, and from 70 on the body
        // crumbles and is removed as killed.
        this.f_20919_++;
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (this.f_20919_ == 1) {
            this.m_5496_(SoundEvents.f_12359_, 2.0F, 0.45F);
            DivineLightEntity.ring(level, this.m_20182_().m_82520_(0.0D, 0.1D, 0.0D),
                    new Vec3(0, 1, 0), 6.0D, 0xF4F0E6, 0.5F, 70);
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20227_(0.3D), this.m_20189_(),
                    40, 3.0D, 0.2D, 3.0D, 0.0D);
            if (this.becomesShell()) {
                this.tellNearby("message.wukong.stone_monkey.petrify", ChatFormatting.GRAY);
            }
        }

        if (this.f_20919_ == 44 && this.becomesShell()) {
            this.m_5496_(SoundEvents.f_12363_, 2.2F, 0.4F);
            this.m_5496_(SoundEvents.f_12442_, 1.6F, 0.5F);
            level.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20227_(0.6D), this.m_20189_(),
                    40, 0.8D, 1.4D, 0.8D, 0.0D);
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0.0D, 1.8D, 0.0D),
                    new Vec3(0, 1, 0), 5.0D, 0xFFD24A, 0.5F, 16);
        }

        // Stone particles rising from the feet up.
        if (this.f_20919_ % 2 == 0 && this.f_20919_ < 44) {
            // The height fraction is deathTime/50, so on tick 20 particles rise 0.4 × 3.4 = 1.36
            // above the feet. They stop at tick 42, at 0.84 of the height.
            double frac = Math.min(1.0D, this.f_20919_ / 50.0D);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + frac * this.m_20206_(), this.m_20189_(),
                    6, 0.7D, 0.2D, 0.7D, 0.05D);
            level.m_8767_(GRIT, this.m_20185_(), this.m_20186_() + frac * this.m_20206_(), this.m_20189_(),
                    2, 0.7D, 0.2D, 0.7D, 0.0D);
        }
        if (this.f_20919_ == 10 || this.f_20919_ == 30) {
            this.m_5496_(SoundEvents.f_12447_, 2.0F, 0.4F);
        }
        if (this.f_20919_ == 56 && this.becomesShell()) {
            this.m_5496_(SoundEvents.f_12442_, 1.6F, 0.5F);
            level.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(),
                    30, 0.6D, 1.2D, 0.6D, 0.0D);
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0.0D, 0.2D, 0.0D),
                    new Vec3(0, 1, 0), 4.0D, 0xFFD24A, 0.5F, 14);
        }

        // The removed check stops the crumble from repeating if the dying tick runs again.
        if (this.f_20919_ >= 70 && !this.m_213877_()) {
            // the body crumbles away
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                    this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(), 160, 0.8D, 1.4D, 0.8D, 0.3D);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                    this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(), 60, 0.7D, 1.2D, 0.7D, 0.2D);
            level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(),
                    40, 0.6D, 0.8D, 0.6D, 0.04D);
            this.m_5496_(SoundEvents.f_12442_, 2.0F, 0.4F);
            this.m_5496_(SoundEvents.f_11913_, 1.0F, 0.6F);
            if (this.becomesShell()) {
                this.releaseShell(level);
            }
            level.m_7605_(this, (byte) 60);
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    /** True when this death should leave a Broken Shell: a non-clone twin, enabled in config, not peaceful. */
    private boolean becomesShell() {
        // Checked separately on ticks 1, 44, 56 and 70. A living shell that appears nearby partway
        // through cancels the later gold effects and the release.
        if (this.isClone() || !this.isTwin() || !StoneMonkeyConfig.becomesBrokenShell()
                || this.m_9236_().m_46791_() == Difficulty.PEACEFUL) {
            return false;
        }
        // only when no living shell is already nearby
        return this.m_9236_().m_6443_(BrokenShellEntity.class, this.m_20191_().m_82400_(96.0D),
                LivingEntity::m_6084_).isEmpty();
    }

    private void releaseShell(ServerLevel level) {
        // The shell may fail to be created, and then nothing else happens. It targets the boss's
        // target if alive, or else the last entity that hurt the boss. The player credited with
        // the kill also gets an advancement trigger.
        BrokenShellEntity shell = BrokenShellRegistry.BOSS.get().m_20615_(level);
        if (shell == null) {
            return;
        }
        float yaw = this.m_146908_();
        shell.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), yaw, 0.0F);
        shell.m_5616_(yaw);
        shell.m_5618_(yaw);
        shell.m_6518_(level, level.m_6436_(this.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        LivingEntity foe = this.m_5448_() != null && this.m_5448_().m_6084_() ? this.m_5448_() : this.m_21188_();
        if (foe != null && foe.m_6084_()) {
            shell.m_6710_(foe);
        }
        level.m_7967_(shell);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11700_, this.m_5720_(), 2.0F, 0.6F);
        this.tellNearby("message.wukong.stone_monkey.shell", ChatFormatting.GOLD);
        if (this.m_21232_() instanceof ServerPlayer player) {
            CriteriaTriggers.f_10580_.m_68256_(player, shell);
        }
    }

    // ---------------------------------------------------------------
    // Relations, persistence, sync
    // ---------------------------------------------------------------

    /** Other stone monkeys are never foes. */
    @Override
    public boolean isFoe(LivingEntity entity) {
        // Excludes every stone monkey, so twins and clones never pick each other as foes or grab
        // one another.
        return super.isFoe(entity) && !(entity instanceof StoneMonkeyEntity);
    }

    @Override
    public boolean m_7307_(Entity other) {
        // Every stone monkey counts as allied, in addition to whatever the base class allows.
        return other instanceof StoneMonkeyEntity || super.m_7307_(other);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the element is written here; form and health are left to super.
        super.m_7380_(tag);
        tag.m_128405_("Element", this.element());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // super loads first, so isTwin reflects the saved form. The red bar color is reapplied
        // because it isn't saved here.
        super.m_7378_(tag);
        this.setElement(tag.m_128451_("Element"));
        if (this.isTwin() && !this.isClone()) {
            if (this.element() == NONE) { // a twin without a saved element is fire
                this.setElement(FIRE);
            }
            this.bossEvent.m_6451_(BossEvent.BossBarColor.RED);
        }
    }

    @Override
    public void m_8119_() {
        // Client only, for a living boss. With an element, both fists emit a particle every tick
        // at random heights from 0.5 to 2.1, and a body particle appears one tick in three.
        // Without one, grit falls one tick in ten.
        super.m_8119_();
        if (!this.m_9236_().f_46443_ || !this.m_6084_()) {
            return;
        }
        int element = this.element();
        if (element != NONE) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 fist = this.bodyPoint(1.1D * side, 0.5D + this.f_19796_.m_188500_() * 1.6D, 0.9D)
                        .m_82520_(this.f_19796_.m_188583_() * 0.25D, 0.0D, this.f_19796_.m_188583_() * 0.25D);
                this.m_9236_().m_7106_(element == FIRE ? ParticleTypes.f_123744_ : ParticleTypes.f_175821_,
                        fist.f_82479_, fist.f_82480_, fist.f_82481_, 0.0D, 0.04D, 0.0D);
            }
            if (this.f_19796_.m_188503_(3) == 0) {
                Vec3 body = this.m_20182_().m_82520_(this.f_19796_.m_188583_() * 0.6D,
                        1.0D + this.f_19796_.m_188500_() * 2.4D, this.f_19796_.m_188583_() * 0.6D);
                this.m_9236_().m_7106_(element == FIRE ? ParticleTypes.f_175834_ : ParticleTypes.f_175821_,
                        body.f_82479_, body.f_82480_, body.f_82481_, 0.0D, 0.03D, 0.0D);
            }
        } else if (this.f_19796_.m_188503_(10) == 0) {
            this.m_9236_().m_7106_(GRIT,
                    this.m_20185_() + this.f_19796_.m_188583_() * 0.5D,
                    this.m_20186_() + 1.0D + this.f_19796_.m_188500_() * 2.0D,
                    this.m_20189_() + this.f_19796_.m_188583_() * 0.5D, 0.0D, -0.02D, 0.0D);
        }
    }

    // ---------------------------------------------------------------
    // Feel
    // ---------------------------------------------------------------

    protected SoundEvent m_7515_() {
        // Ambient sound; no override annotation, like the other sound methods here.
        return SoundEvents.f_12356_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Nullable
    protected SoundEvent m_5592_() {
        // The petrify sequence supplies the death sounds instead.
        return null; // no death sound
    }

    @Override
    public float m_6100_() {
        // Pitch from 0.5 to 0.6 for a deep voice.
        return 0.5F + this.f_19796_.m_188501_() * 0.1F;
    }

    protected float m_6121_() {
        // Volume of the boss's own sounds.
        return 1.6F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Every footstep plays the same heavy thud regardless of the block.
        this.m_5496_(SoundEvents.f_12361_, 1.0F, 0.5F);
    }

    @Override
    public int m_8100_() {
        // Ticks between ambient sounds.
        return 240;
    }

    public AABB m_6921_() {
        // The box is grown by 3, 2 and 3 for culling, so the boss isn't culled while its large
        // body is still partly on screen.
        return this.m_20191_().m_82377_(3.0D, 2.0D, 3.0D);
    }

    // ---------------------------------------------------------------
    // Hand-off targets
    // ---------------------------------------------------------------

    /** Health at which the boss splits. */
    public static float splitHealth(StoneMonkeyEntity boss) {
        // The same product that m_6667_ sets health to; 900 × 0.5 would give 450.
        return boss.m_21233_() * StoneMonkeyConfig.splitFraction();
    }
}
