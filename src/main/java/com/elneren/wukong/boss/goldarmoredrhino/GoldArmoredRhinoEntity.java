/*
 * Runs a multipart boss by filling the overridden hooks checkPhases, chooseMove, whileActing and
 * finishAction with timed actions, where each finished action either starts the next link of its
 * chain or rests. After every tick placeParts moves three part hitboxes along a rear-up curve, so
 * damage through hurtFromPart can tell a head hit from a body hit. A heavy enough head blow sets
 * the synced DATA_BROKEN flag and starts the knockdown chain, and a REGROW action later clears it.
 * The lightningBlow flag is raised only around strike calls, so hurtFoe can add shock counts kept
 * in each victim's persistent data.
 */
package com.elneren.wukong.boss.goldarmoredrhino;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * The Gold-Armored Rhino boss.
 *
 * <p>Three hit parts (head, front, rear) follow the body and rear up with the
 * telegraphs. The horn can be shattered by a single heavy blow to the head,
 * which knocks the rhino down; after a while it regrows. Lightning blows build
 * up a shock count on foes, and every third shock slows and weakens them.</p>
 */
public class GoldArmoredRhinoEntity extends ChapterBossEntity {

    /**
     * WIDTH is also the front part's width in the constructor, so a change here widens that hitbox
     * too.
     */
    public static final float WIDTH = 3.4f;
    public static final float HEIGHT = 4.3f;

    // ── actions ───────────────────────────────────────────────────
    public static final int INTRO = 1;
    /**
     * Action ids start at 1 because startMove treats action 0 as idle, so no action may use 0.
     */
    public static final int STOMP_RISE = 2;
    public static final int STOMP_SLAM = 3;
    public static final int LSTOMP_RISE = 4;
    public static final int LSTOMP_SLAM = 5;
    public static final int SWIPE_TELL = 6;
    public static final int SWIPE = 7;
    public static final int SWIPE_BACK = 8;
    public static final int DIG = 9;
    public static final int TOSS = 10;
    public static final int CHARGE_TELL = 11;
    public static final int CHARGE_CIRCLE = 12;
    public static final int CHARGE_AIM = 13;
    public static final int CHARGE_RUN = 14;
    public static final int CHARGE_SKID = 15;
    public static final int CHARGE_END = 16;
    public static final int ARENA_RISE = 17;
    public static final int ARENA_STRIKE = 18;
    public static final int KICK_TELL = 19;
    public static final int KICK = 20;
    public static final int HORN_BREAK = 21;
    public static final int KNOCKED = 22;
    public static final int GET_UP = 23;
    public static final int REGROW = 24;
    /**
     * One past REGROW, the highest action id.
     */
    public static final int ACTION_COUNT = 25;

    /**
     * The seven openers that startMove accepts. Every other action is reached only through a
     * finishAction chain, checkPhases or a horn break.
     */
    public static final int[] MOVES = {STOMP_RISE, LSTOMP_RISE, SWIPE_TELL, DIG, CHARGE_TELL, ARENA_RISE, KICK_TELL};

    // ── tick timings ──────────────────────────────────────────────
    public static final int INTRO_TICKS = 50;
    /**
     * Durations in ticks passed to start. STOMP_RISE_AGAIN_TICKS is the shorter wind-up for the
     * enraged second stomp, which finishAction chains straight from STOMP_SLAM.
     */
    public static final int STOMP_RISE_TICKS = 16, STOMP_RISE_AGAIN_TICKS = 12,
            STOMP_SLAM_TICKS = 22, LSTOMP_RISE_TICKS = 20, LSTOMP_SLAM_TICKS = 44,
            SWIPE_TELL_TICKS = 16, SWIPE_TICKS = 14, SWIPE_BACK_TICKS = 16,
            DIG_TICKS = 26, TOSS_TICKS = 20, CHARGE_TELL_TICKS = 26,
            CHARGE_CIRCLE_TICKS = 30, CHARGE_AIM_TICKS = 7, CHARGE_RUN_TICKS = 30,
            CHARGE_SKID_TICKS = 14, CHARGE_END_TICKS = 18, ARENA_RISE_TICKS = 30,
            ARENA_STRIKE_TICKS = 66, KICK_TELL_TICKS = 10, KICK_TICKS = 18,
            HORN_BREAK_TICKS = 14, KNOCKED_TICKS = 100, GET_UP_TICKS = 26,
            REGROW_TICKS = 64;

    /**
     * Ticks into an action when whileActing fires its effect. GET_UP_BURST_AT also ends the lying
     * pose in placeParts, and REGROW_HORN_AT (44) falls inside the 64-tick REGROW.
     */
    public static final int SLAM_AT = 1, SWIPE_AT = 4, SWIPE_BACK_AT = 8, TOSS_AT = 4,
            KICK_AT = 3, GET_UP_BURST_AT = 12, REGROW_HORN_AT = 44;
    /**
     * Ticks within REGROW when regrow fires a bolt ring. The index w of each wave also sets that
     * ring's size and radius.
     */
    public static final int[] REGROW_WAVES = {8, 22, 36};

    /**
     * CHARGES is the number of runs in one charge move. The toss fan angle (i - 1) * 24 and its i
     * == 1 middle case assume BOULDERS is 3.
     */
    public static final int CHARGES = 3;
    public static final int BOULDERS = 3;

    /**
     * Cooldowns in ticks. startMove sets them (charge 260, arena 440, toss 120, kick 60),
     * tickCooldowns counts them down to 0, and chooseMove offers a move only at 0.
     */
    private int chargeCooldown, arenaCooldown, tossCooldown, kickCooldown;
    /**
     * Set to true only around strike calls, so hurtFoe knows whether the hit it is handling should
     * shock. It must be set back to false at once, or melee hits would shock too.
     */
    private boolean lightningBlow;

    /**
     * Keys in each victim's persistent data: the running shock count and the game time of the last
     * shock.
     */
    private static final String SHOCK = "wukong.goldArmoredRhinoShock";
    private static final String SHOCK_AT = "wukong.goldArmoredRhinoShockAt";

    private static final int HALF = 1;
    /**
     * Synced boolean, so isHornBroken reads the same value in client and server code.
     */
    private static final EntityDataAccessor<Boolean> DATA_BROKEN =
            SynchedEntityData.m_135353_(GoldArmoredRhinoEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Indexed by PART_HEAD, PART_FRONT and PART_REAR.
     */
    private final GoldArmoredRhinoPart[] parts;
    /**
     * Non-null only while hurtFromPart is running, so hitsTheHorn can tell which part took the
     * hit.
     */
    @Nullable
    private GoldArmoredRhinoPart partStruck;
    /**
     * Set when the rhino is finalized on spawn, and consumed by the first checkPhases to start
     * INTRO.
     */
    private boolean introPending;
    /**
     * The last opener chosen, or -1 before any. chooseMove lowers its weight to avoid repeats.
     */
    private int lastMove = -1;
    /**
     * Ticks since the horn broke. It grows in tickCooldowns while broken, checkPhases compares it
     * with the configured regrow time, and it is saved with the entity.
     */
    private int brokenTicks;
    /**
     * stompsLeft and chargesLeft count the loops left in the stomp and charge chains. circleSign
     * (+1 or -1) picks which way the rhino circles the foe.
     */
    private int stompsLeft, chargesLeft, circleSign = 1;
    /**
     * circleRadius is kept between 7 and 11 by beginCircle, and runLength between 8 and 20 by
     * beginRun.
     */
    private double circleRadius = 9, runLength;
    private int circleTicks = 20;
    /**
     * Where the current charge run began. run measures the horizontal distance covered from this
     * point.
     */
    private Vec3 runFrom = Vec3.f_82478_;

    public static final int PART_HEAD = 0;
    public static final int PART_FRONT = 1;
    public static final int PART_REAR = 2;
    public static final int PARTS = 3;

    /**
     * Builds the body and its three parts, then gives them one block of consecutive ids.
     */
    public GoldArmoredRhinoEntity(EntityType<? extends GoldArmoredRhinoEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.5f);
        this.f_21364_ = 300;
        this.parts = new GoldArmoredRhinoPart[3];
        this.parts[0] = new GoldArmoredRhinoPart(this, PART_HEAD, "head", 2.6f, 3.2f);
        this.parts[1] = new GoldArmoredRhinoPart(this, 1, "front", WIDTH, 3.9f);
        this.parts[2] = new GoldArmoredRhinoPart(this, 2, "rear", 3.0f, 3.6f);
        // Reserves parts.length + 1 ids from the shared counter and gives the body the first.
        // Example: the counter holds 100, getAndAdd(4) returns 100, the body gets 101 and the
        // override below gives the parts 102, 103 and 104.
        m_20234_(this.f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    /**
     * Returns the base monster attribute builder with eight base values set on top.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 700.0)
                .m_22268_(Attributes.f_22281_, 23.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    /**
     * Read from GoldArmoredRhinoConfig on each call, not cached here.
     */
    @Override protected double configuredHealth() { return GoldArmoredRhinoConfig.health(); }
    @Override protected double configuredDamage() { return GoldArmoredRhinoConfig.damage(); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the horn flag with a default of false after the parent's entries. It must
        // exist before isHornBroken is first read.
        this.f_19804_.m_135372_(DATA_BROKEN, false);
    }

    // ── accessors ─────────────────────────────────────────────────
    public boolean isHornBroken() {
        // Reads the synced flag, so its value holds on either side.
        return (Boolean) this.f_19804_.m_135370_(DATA_BROKEN);
    }

    public boolean isEnraged() {
        // Enraged when bit 1 of the inherited phasesDone mask is set. checkPhases passes that bit
        // to crossed with a 0.5 fraction.
        return (this.phasesDone & 1) != 0;
    }

    public int brokenTicks() {
        return brokenTicks;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Only INTRO counts here, and during it the damage override skips its horn logic.
        return action == INTRO;
    }

    @Override
    protected double keepDistance() {
        return 4.2;
    }

    @Override
    protected double walkSpeed() {
        return 1.0;
    }

    @Override
    protected double runSpeed() {
        return 1.5;
    }

    // ── spawn & sounds ────────────────────────────────────────────
    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Marks the intro before the parent's spawn setup, so the first checkPhases starts INTRO
        // instead of a move.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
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
        // Returns a value from 0.6 up to 0.7, adding up to 0.1 from the shared random source to
        // the base.
        return 0.6f + this.f_19796_.m_188501_() * 0.1f;
    }

    @Override
    protected float m_6121_() {
        return 2.0f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12361_, 1.0f, 0.6f);
    }

    // ── multipart ─────────────────────────────────────────────────
    public boolean isMultipartEntity() {
        return true;
    }

    public PartEntity<?>[] getParts() {
        return parts;
    }

    public GoldArmoredRhinoPart[] parts() {
        return parts;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // Guards any call made before the constructor has filled parts. The call at the end of the
        // constructor numbers them once the array exists.
        if (this.parts != null) {
            for (int i = 0; i < parts.length; i++) {
                // Parts get id + 1 to id + 3, the block reserved in the constructor.
                parts[i].m_20234_(id + i + 1);
            }
        }
    }

    @Override
    public boolean m_6094_() {
        // Returns false, and the three empty overrides below turn off the parent behavior for
        // their hooks, so calls with another entity or a velocity vector have no effect here.
        return false;
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    public void m_7334_(Entity entity) {
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    public AABB m_6921_() {
        // Grows the box by 5 sideways and 3 up, since the parts reach up to 7.6 ahead of the body.
        return m_20191_().m_82377_(5, 3, 5);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs after the parent's tick so the parts follow this tick's pose and position.
        placeParts();
    }

    // ── rear-up ───────────────────────────────────────────────────
    /** How far the front end rears up for an action at the given age in ticks. */
    public float rear(int action, float age) {
        return switch (action) {
            case STOMP_RISE, LSTOMP_RISE -> smooth(age / (action == STOMP_RISE ? 13f : 17f));
            case STOMP_SLAM, LSTOMP_SLAM -> 1f - smooth(age / 3f);
            case SWIPE_TELL -> 0.4f * smooth(age / 10f);
            case SWIPE -> 0.4f * (1f - smooth(age / 10f));
            case ARENA_RISE -> 1.2f * smooth(age / 18f);
            case ARENA_STRIKE -> 1.2f * (1f - smooth(age / 4f));
            case REGROW -> {
                float up = smooth(age / 10f);
                float down = smooth((age - 50f) / 10f);
                yield 0.3f * up * (1f - down);
            }
            default -> 0f;
        };
    }

    /**
     * Clamps p to 0..1, then applies the cubic 3c² − 2c³, which is flat at both ends. Examples:
     * 0.25 gives 0.156, 0.5 gives 0.5, and 1 or more gives 1.
     */
    private static float smooth(float p) {
        float c = Mth.m_14036_(p, 0f, 1f);
        return c * c * (3f - 2f * c);
    }

    /**
     * Moves the three part hitboxes to the current pose. Part of the pose comes from rear and part
     * from the knockdown state.
     */
    private void placeParts() {
        int action = getAction();
        // When the level's f_46443_ flag is set, the interpolated actionAge(0f) is used so part
        // positions change smoothly. Otherwise the whole-tick stageTime is used.
        float t = m_9236_().f_46443_ ? actionAge(0f) : this.stageTime;
        float tilt = rear(action, t);
        // && binds tighter than ||. The rhino lies down after tick 8 of HORN_BREAK, for all of
        // KNOCKED, and until the burst at tick 12 of GET_UP.
        boolean supine = action == KNOCKED || action == HORN_BREAK && t > 8 || action == GET_UP && t < GET_UP_BURST_AT;
        if (supine) {
            // When lying down, the parts shift to one side and sit lower, and the head stays 4.8
            // ahead.
            this.parts[PART_HEAD].placeAt(bodyPoint(1.4, 0.9, 4.8));
            this.parts[1].placeAt(bodyPoint(1.2, 1.4, 1.8));
            this.parts[2].placeAt(bodyPoint(1.2, 1.4, -2.0));
            return;
        }
        // DIG, CHARGE_AIM and CHARGE_RUN drop the head by 0.5.
        double headLag = action == DIG || action == CHARGE_RUN || action == CHARGE_AIM ? 0.5 : 0.0;
        // With tilt 0 the head sits 1.6 up and 6.0 ahead. At full stomp tilt 1 it sits 5.0 up and
        // 4.4 ahead, so the head hitbox rises with the telegraph while the rear part never moves.
        this.parts[PART_HEAD].placeAt(bodyPoint(0, 1.6 + tilt * 3.4 - headLag, 6.0 - tilt * 1.6));
        this.parts[1].placeAt(bodyPoint(0, 2.2 + tilt * 1.4, 2.2 - tilt * 0.4));
        this.parts[2].placeAt(bodyPoint(0, 2.0, -2.1));
    }

    // ── cadence ───────────────────────────────────────────────────
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
        if (ticks == 0) this.moveCooldown = 0;
    }

    @Override
    protected void tickCooldowns() {
        // Each cooldown stops at 0 instead of going negative.
        this.chargeCooldown = Math.max(0, chargeCooldown - 1);
        this.arenaCooldown = Math.max(0, arenaCooldown - 1);
        this.tossCooldown = Math.max(0, tossCooldown - 1);
        this.kickCooldown = Math.max(0, kickCooldown - 1);
        // brokenTicks has no upper bound here. It only stops growing when regrow or a load resets
        // it.
        if (isHornBroken()) brokenTicks++;
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (this.introPending) {
            this.introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // The result is ignored, so crossing the phase line never blocks the regrow check or a
        // normal move.
        crossed(0.5f, 1);
        // Regrow starts as soon as the broken time reaches the configured ticks. regrow clears
        // brokenTicks at REGROW_HORN_AT, which stops this from firing again.
        if (isHornBroken() && brokenTicks >= GoldArmoredRhinoConfig.regrowTicks()) {
            startRegrow();
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // More than 115° off the facing counts as behind. This both unlocks the kick and cuts the
        // swipe weight to 1.
        boolean behind = angleTo(target.m_20182_()) > 115;
        List<int[]> kit = new ArrayList<>();
        if (behind && distance < 5.5 && kickCooldown == 0)
            kit.add(new int[]{KICK_TELL, 6});
        // With the horn broken, only close-range stomp and swipe are offered, plus the kick from
        // behind. Beyond 6.5 blocks nothing is added, so chooseMove returns false.
        if (isHornBroken()) {
            if (distance < 6.5) {
                kit.add(new int[]{STOMP_RISE, 3});
                kit.add(new int[]{SWIPE_TELL, behind ? 1 : 3});
            }
        } else if (distance < 6.5) {
            kit.add(new int[]{SWIPE_TELL, behind ? 1 : 4});
            kit.add(new int[]{STOMP_RISE, 3});
            kit.add(new int[]{LSTOMP_RISE, 3});
            if (arenaCooldown == 0) kit.add(new int[]{ARENA_RISE, 1});
        } else if (distance < 13) {
            if (chargeCooldown == 0) kit.add(new int[]{CHARGE_TELL, 3});
            if (tossCooldown == 0) kit.add(new int[]{DIG, 3});
            if (distance < 9) kit.add(new int[]{LSTOMP_RISE, 1});
            if (arenaCooldown == 0) kit.add(new int[]{ARENA_RISE, 2});
        } else {
            if (chargeCooldown == 0) kit.add(new int[]{CHARGE_TELL, 4});
            if (tossCooldown == 0) kit.add(new int[]{DIG, 2});
        }
        int total = 0;
        for (int[] k : kit) {
            // The repeat penalty applies only when there is another option, and weights stop at 0.
            // A lone move keeps its full weight.
            if (k[0] == lastMove && kit.size() > 1) k[1] = Math.max(0, k[1] - 2);
            total += k[1];
        }
        // An empty list, or one whose weights all dropped to 0, starts nothing.
        if (total <= 0) return false;
        int roll = this.f_19796_.m_188503_(total);
        for (int[] k : kit) {
            roll -= k[1];
            if (roll < 0) return startMove(k[0]);
        }
        return false;
    }

    /**
     * Refuses while any action runs or outside a ServerLevel. Otherwise it sets the per-move state
     * and cooldown before start.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        this.lastMove = move;
        // The kick keeps its current heading, since it hits what is behind the rhino.
        if (move != KICK_TELL) faceFoe(target);
        switch (move) {
            case STOMP_RISE -> {
                // Enraged stomps loop twice: finishAction counts stompsLeft down after each slam.
                this.stompsLeft = isEnraged() ? 2 : 1;
                start(STOMP_RISE, STOMP_RISE_TICKS);
            }
            case LSTOMP_RISE -> {
                start(LSTOMP_RISE, LSTOMP_RISE_TICKS);
                m_5496_(SoundEvents.f_11736_, 1.5f, 1.6f);
            }
            case SWIPE_TELL -> start(SWIPE_TELL, SWIPE_TELL_TICKS);
            case DIG -> {
                this.tossCooldown = 120;
                start(DIG, DIG_TICKS);
            }
            case CHARGE_TELL -> {
                this.chargeCooldown = 260;
                this.chargesLeft = CHARGES;
                start(CHARGE_TELL, CHARGE_TELL_TICKS);
            }
            case ARENA_RISE -> {
                this.arenaCooldown = 440;
                start(ARENA_RISE, ARENA_RISE_TICKS);
                m_5496_(SoundEvents.f_12363_, 3.0f, 0.55f); // the thunder arena opens
            }
            case KICK_TELL -> { this.kickCooldown = 60; start(KICK_TELL, KICK_TELL_TICKS); }
            default -> { return false; }
        }
        return true;
    }

    // ── acts ──────────────────────────────────────────────────────
    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case INTRO -> intro(level, target, t);
            case STOMP_RISE, LSTOMP_RISE -> {
                still();
                // Turning stops at tick 10 (stomp) or 14 (lightning stomp), so the last ticks of
                // the wind-up keep a fixed heading.
                if (t < (action == STOMP_RISE ? 10 : 14)) faceFoe(target);
                if (action == LSTOMP_RISE && t % 3 == 0) crackle(level, 4);
            }
            case STOMP_SLAM, LSTOMP_SLAM -> {
                still();
                if (t == SLAM_AT) slam(level, action == LSTOMP_SLAM);
            }
            case SWIPE_TELL -> {
                still();
                if (t < 12) faceFoe(target);
            }
            case SWIPE -> {
                still();
                if (t == SWIPE_AT) swipe(level, 1);
            }
            case SWIPE_BACK -> {
                still();
                if (t < 5) faceFoe(target); // sweep back the other way
                if (t == SWIPE_BACK_AT) swipe(level, -1);
            }
            case DIG -> dig(level, target, t);
            case TOSS -> {
                still();
                if (t == TOSS_AT) toss(level, target);
            }
            case CHARGE_TELL -> chargeTell(level, target, t);
            case CHARGE_CIRCLE -> circle(level, target, t);
            // Halves horizontal speed each tick while turning to the foe, so the run starts from
            // almost a standstill.
            case CHARGE_AIM -> { m_20256_(m_20184_().m_82542_(0.5, 1, 0.5)); faceFoe(target); crackle(level, 2); }
            case CHARGE_RUN -> run(level, t);
            case CHARGE_SKID -> skid(level, target, t);
            // Damps horizontal speed by 0.6 per tick and starts turning back to the foe only after
            // tick 6.
            case CHARGE_END -> { m_20256_(m_20184_().m_82542_(0.6, 1, 0.6)); if (t > 6) faceFoe(target); }
            case ARENA_RISE -> {
                still();
                if (t < 20) faceFoe(target);
                if (t % 2 == 0) crackle(level, 6);
                if (t == 12) m_5496_(SoundEvents.f_12090_, 2.5f, 0.7f);
            }
            case ARENA_STRIKE -> arenaStrike(level, target, t);
            case KICK_TELL -> still();
            case KICK -> { still(); if (t == KICK_AT) kick(level); }
            case HORN_BREAK, KNOCKED -> still();
            case GET_UP -> {
                still();
                // Sparks on even ticks until the burst at GET_UP_BURST_AT, the same tick
                // placeParts stands the body back up.
                if (t < GET_UP_BURST_AT && t % 2 == 0) crackle(level, 5);
                if (t == GET_UP_BURST_AT) getUpBurst(level);
            }
            case REGROW -> regrow(level, t);
            default -> { }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> {
                // With a target, the intro runs straight into one aimed charge: chargesLeft 1
                // sends CHARGE_SKID to CHARGE_END. With no target it only rests.
                if (target != null) { this.chargesLeft = 1; start(CHARGE_AIM, CHARGE_AIM_TICKS); }
                else rest(10);
            }
            // Enraged trace: RISE 16, SLAM, stompsLeft 1, RISE 12, SLAM, stompsLeft 0, rest 26.
            // Otherwise there is one rise and one slam.
            case STOMP_RISE -> start(STOMP_SLAM, STOMP_SLAM_TICKS);
            case STOMP_SLAM -> {
                this.stompsLeft--;
                if (this.stompsLeft > 0) {
                    faceFoe(target);
                    start(STOMP_RISE, STOMP_RISE_AGAIN_TICKS);
                } else rest(26);
            }
            case LSTOMP_RISE -> start(LSTOMP_SLAM, LSTOMP_SLAM_TICKS);
            case LSTOMP_SLAM -> rest(30);
            case SWIPE_TELL -> start(SWIPE, SWIPE_TICKS);
            // Only an enraged rhino sweeps back the other way.
            case SWIPE -> { if (isEnraged()) start(SWIPE_BACK, SWIPE_BACK_TICKS); else rest(22); }
            case SWIPE_BACK -> rest(24);
            case DIG -> start(TOSS, TOSS_TICKS);
            case TOSS -> rest(26);
            // The charge loop runs TELL, CIRCLE, AIM, RUN, SKID, with SKID looping back to a
            // shorter circle until the CHARGES runs are spent.
            case CHARGE_TELL -> beginCircle(target, true);
            case CHARGE_CIRCLE -> start(CHARGE_AIM, CHARGE_AIM_TICKS);
            case CHARGE_AIM -> beginRun(target);
            case CHARGE_RUN -> start(CHARGE_SKID, CHARGE_SKID_TICKS);
            case CHARGE_SKID -> {
                this.chargesLeft--;
                if (this.chargesLeft > 0) beginCircle(target, false);
                else start(CHARGE_END, CHARGE_END_TICKS);
            }
            case CHARGE_END -> rest(34);
            case ARENA_RISE -> start(ARENA_STRIKE, ARENA_STRIKE_TICKS);
            case ARENA_STRIKE -> rest(40);
            case KICK_TELL -> start(KICK, KICK_TICKS);
            case KICK -> rest(20);
            // Knockdown chain: HORN_BREAK 14, KNOCKED 100, GET_UP 26, then rest 20, for 140 ticks
            // before rest.
            case HORN_BREAK -> start(KNOCKED, KNOCKED_TICKS);
            case KNOCKED -> start(GET_UP, GET_UP_TICKS);
            case GET_UP -> rest(20);
            case REGROW -> rest(30);
            default -> rest(20);
        }
    }

    // ── INTRO / STOMP / LSTOMP ────────────────────────────────────
    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 8 || t == 20) {
            dustBurst(level, bodyPoint(-1.1, 0, 2.8), 1.2);
            m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
        }
        if (t % 3 == 0) crackle(level, 3);
        if (t == 32) m_5496_(SoundEvents.f_12363_, 3.0f, 0.55f);
        if (t == 36) {
            GoldArmoredRhinoBoltEntity.flourish(this,
                    ground(bodyPoint(4.0, 0, -1.0)));
            GoldArmoredRhinoBoltEntity.flourish(this,
                    ground(bodyPoint(-4.5, 0, 1.5)));
        }
    }

    /**
     * Front-hoof slam. The lightning variant also flashes light, shocks those
     * it hits and calls a ring of bolts (two rings when enraged).
     */
    private void slam(ServerLevel level, boolean everywhere) {
        Vec3 foot = bodyPoint(0, 0, 3.0);
        lightningBlow = everywhere;
        strikeAround(foot, 3.6, 1.0f, 1.0, 0.35);
        lightningBlow = false;
        dustBurst(level, foot, 2.4);
        groundCrack(level, foot, 2.0);
        m_5496_(SoundEvents.f_11913_, 2.0f, 0.55f);
        m_5496_(SoundEvents.f_12362_, 1.5f, 0.6f);
        if (!everywhere) return;
        DivineLightEntity.burst(level,
                foot.m_82520_(0, 0.15, 0),
                new Vec3(0, 1, 0), 4.5, 16756766, 0.7f, 12);
        DivineLightEntity.star(level,
                foot.m_82520_(0, 1.0, 0),
                facing(), 3.0, 16761405, 8);
        level.m_8767_(ParticleTypes.f_175830_, foot.f_82479_, foot.f_82480_ + 0.5,
                foot.f_82481_, 40, 1.5, 0.6, 1.5, 0.5);
        m_5496_(SoundEvents.f_12089_, 2.0f, 0.8f);
        // First ring: 5 bolts 3 to 5.2 blocks out with base delay 14, plus one on the target if it
        // is within 7.2. The enraged outer ring adds 7 bolts 5.5 to 8 out at delay 24, with no
        // aimed bolt.
        ringOfBolts(level, m_20182_(), 5, 3.0, 5.2, 14, 1.6, 0.8f, m_5448_());
        if (isEnraged())
            ringOfBolts(level, m_20182_(), 7, 5.5, 8.0, 24, 1.6, 0.8f, null);
    }

    // ── SWIPE / DIG / TOSS ────────────────────────────────────────
    /** Horn sweep to one side ({@code way} 1 or -1), drawn as an arc of light. */
    private void swipe(ServerLevel level, int way) {
        strike(6.8, 85.0, 1.1f, 1.4, 0.55);
        Vec3 center = bodyPoint(0, 2.6, 3.0);
        Vec3 from = Vec3.m_82498_(0f, this.f_20883_ + 70f * way);
        DivineLightEntity.arc(level, center, new Vec3(0, way, 0), from, Math.toRadians(150), 4.6, 0.55f,
                isHornBroken() ? 16772528 : 16761405, 8);
        m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
        m_5496_(SoundEvents.f_12357_, 1.5f, 0.7f);
    }

    /**
     * Facing locks after tick 17. From tick 6, every even tick throws debris at the horn tip, and
     * a sound plays every sixth tick.
     */
    private void dig(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 18) faceFoe(target);
        if (t >= 6 && t % 2 == 0) {
            Vec3 tip = bodyPoint(0, 0.2, 7.0);
            BlockState floor = level.m_8055_(BlockPos.m_274561_(tip.f_82479_, tip.f_82480_ - 0.5, tip.f_82481_));
            // air under the horn still throws stone debris
            BlockState rock = floor.m_60795_() ? Blocks.f_50546_.m_49966_() : floor;
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, rock), tip.f_82479_, tip.f_82480_ + 0.3,
                    tip.f_82481_, 10, 0.5, 0.3, 0.5, 0.15);
            level.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_ + 0.3, tip.f_82481_,
                    3, 0.4, 0.2, 0.4, 0.2);
            if (t % 6 == 0) m_5496_(SoundEvents.f_144206_, 1.5f, 0.5f);
        }
    }

    /**
     * Flings boulders in a shallow fan toward where the foe is heading (or
     * straight ahead without a target).
     */
    private void toss(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 hand = bodyPoint(0, 2.6, 6.5);
        Vec3 aim = target != null
                ? target.m_20182_().m_82549_(target.m_20184_().m_82542_(6, 0, 6))
                : m_20182_().m_82549_(facing().m_82490_(9));
        Vec3 flat = new Vec3(aim.f_82479_ - m_20185_(), 0, aim.f_82481_ - m_20189_());
        double dist = Mth.m_14008_(flat.m_82553_(), 5.0, 15.0);
        // A landing point almost under the rhino has no usable direction, so it falls back to the
        // facing.
        Vec3 dir = flat.m_82556_() < 1.0E-4 ? facing() : flat.m_82541_();
        // three boulders in a shallow fan
        for (int i = 0; i < BOULDERS; i++) {
            // i of 0, 1 and 2 gives −24°, 0° and +24°. The middle boulder flies the full distance,
            // and the sides fly 0.85 to 1.1 of it.
            double ang = (i - 1.0) * 24.0;
            Vec3 straight = dir.m_82524_((float) Math.toRadians(ang));
            double spread = dist * (i == 1 ? 1.0 : 0.85 + this.f_19796_.m_188500_() * 0.25);
            Vec3 landing = ground(m_20182_().m_82549_(straight.m_82490_(spread)));
            int ticks = 14 + (int) (spread * 0.6);
            GoldArmoredRhinoBoulderEntity.fling(this, hand, landing, ticks, 3.0 + spread * 0.18, 0.9f);
        }
        dustBurst(level, bodyPoint(0, 0.2, 6.8), 1.8);
        m_5496_(SoundEvents.f_12363_, 2.0f, 0.8f);
        m_5496_(SoundEvents.f_144206_, 2.0f, 0.4f);
    }

    // ── CHARGE: telegraph → circle pressure → aimed run ───────────
    private void chargeTell(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 6 || t == 16) {
            dustBurst(level, bodyPoint(-1.1, 0, 2.8), 1.0);
            m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
        }
        if (t % 2 == 0) crackle(level, 3);
        if (t == 10) m_5496_(SoundEvents.f_11739_, 1.5f, 1.4f);
    }

    /**
     * Picks a side, locks the radius to the current distance clamped to 7 to 11, and sets a
     * duration. The first circle after the tell starts from a base of 16 ticks, and later ones
     * from 10, each plus a drawn extra.
     */
    private void beginCircle(@Nullable LivingEntity target, boolean fromTell) {
        this.circleSign = this.f_19796_.m_188499_() ? 1 : -1;
        double d = target == null ? 9.0 : m_20270_(target);
        this.circleRadius = Mth.m_14008_(d, 7.0, 11.0);
        this.circleTicks = fromTell ? 16 + this.f_19796_.m_188503_(9) : 10 + this.f_19796_.m_188503_(8);
        start(CHARGE_CIRCLE, circleTicks);
    }

    /**
     * Moves 0.55 per tick along the tangent, with a radial push of (circleRadius − d) × 0.15
     * clamped to ±0.3. Example: radius 9 at d 7 pushes 0.3 outward, and at d 10 it pulls 0.15
     * inward. Vertical speed is kept.
     */
    private void circle(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (target == null) { stepForward(0.5); return; }
        Vec3 m = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
        // If the rhino stands on the foe's spot, behind the facing stands in for the outward
        // direction.
        if (m.m_82556_() < 1.0E-4) m = facing().m_82490_(-1);
        double d = m.m_82553_();
        Vec3 out = m.m_82541_();
        // Turning out by 90° gives the tangent, and circleSign flips the direction of travel.
        Vec3 tangent = new Vec3(-out.f_82481_ * this.circleSign, 0, out.f_82479_ * this.circleSign);
        Vec3 move = tangent.m_82490_(0.55)
                .m_82549_(out.m_82490_(Mth.m_14008_((this.circleRadius - d) * 0.15, -0.3, 0.3)));
        m_20334_(move.f_82479_, m_20184_().f_82480_, move.f_82481_);
        faceTowards(m_20182_().m_82549_(move.m_82490_(4)));
        trail(level, t);
    }

    /**
     * aimDash fixes dashDirection before runFrom is taken. The run length is the distance plus 5
     * clamped to 8 to 20, so it overshoots the foe. Examples: d 9 gives 14, d 2 gives 8, and d 18
     * gives 20.
     */
    private void beginRun(@Nullable LivingEntity target) {
        aimDash(target);
        this.runFrom = m_20182_();
        double d = target == null ? 8.0 : m_20270_(target);
        this.runLength = Mth.m_14008_(d + 5.0, 8.0, 20.0);
        start(CHARGE_RUN, CHARGE_RUN_TICKS);
        m_5496_(SoundEvents.f_12363_, 2.5f, 0.75f);
    }

    /**
     * The charge itself: runs along the dash direction, shocking whatever the
     * horn line passes through, until the run length is covered or it hits a wall.
     */
    private void run(ServerLevel level, int t) {
        Vec3 aim = this.dashDirection;
        m_20334_(aim.f_82479_ * 0.95, m_20184_().f_82480_, aim.f_82481_ * 0.95);
        faceTowards(m_20182_().m_82549_(aim.m_82490_(4)));
        Vec3 from = bodyPoint(0, 1.3, 1.5);
        Vec3 to = bodyPoint(0, 1.3, 6.6);
        lightningBlow = true;
        strikeLine(from, to, 2.8, 1.3f, 1.8);
        lightningBlow = false;
        trail(level, t);
        if (t % 4 == 0) m_5496_(SoundEvents.f_12361_, 2.0f, 0.6f);
        double covered = new Vec3(m_20185_() - this.runFrom.f_82479_, 0,
                m_20189_() - this.runFrom.f_82481_).m_82553_();
        // Setting actionTicks to 1 cuts the run short. The t > 2 check keeps f_19862_ from ending
        // it in the first two ticks.
        if (covered >= this.runLength || f_19862_ && t > 2) this.actionTicks = 1;
    }

    /**
     * Speed falls by 0.72 per tick, so over the 14 skid ticks 0.95 drops to about 0.01.
     */
    private void skid(ServerLevel level, @Nullable LivingEntity target, int t) {
        m_20256_(m_20184_().m_82542_(0.72, 1, 0.72));
        if (t > 5) faceFoe(target);
        if (t % 3 == 0) dustBurst(level, bodyPoint(0, 0, 2.4), 1.0);
    }

    private void trail(ServerLevel level, int t) {
        Vec3 tip = bodyPoint(0, 3.2, 7.6);
        level.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                3, 0.4, 0.8, 0.4, 0.15);
        if (t % 2 == 0) {
            Vec3 hoof = bodyPoint(0, 0, -2.0);
            level.m_8767_(ParticleTypes.f_123796_, hoof.f_82479_, hoof.f_82480_ + 0.2,
                    hoof.f_82481_, 3, 0.8, 0.1, 0.8, 0.02);
        }
    }

    // ── ARENA ─────────────────────────────────────────────────────
    /**
     * A dome and a ring of bolts around the rhino, then a scattering of
     * delayed bolts across the ground, with two aimed at the foe.
     */
    private void arenaStrike(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 1) {
            Vec3 foot = bodyPoint(0, 0, 3.0);
            dustBurst(level, foot, 2.0);
            m_5496_(SoundEvents.f_11913_, 1.5f, 0.6f);
            DivineLightEntity.dome(level, m_20182_(), 5.0, 16761405, 14);
            ringOfBolts(level, m_20182_(), isEnraged() ? 10 : 8, 2.4, 5.2, 12, 1.7, 0.85f, null);
        }
        if (t == 16) {
            int bolts = isEnraged() ? 24 : 16;
            for (int i = 0; i < bolts; i++) {
                // 6.2831855f is 2π as a float, so ang spans a full turn.
                double ang = this.f_19796_.m_188500_() * 6.2831855f;
                double rad = 5.5 + this.f_19796_.m_188500_() * 11.0;
                Vec3 spot = ground(m_20182_().m_82520_(Math.cos(ang) * rad, 0, Math.sin(ang) * rad));
                GoldArmoredRhinoBoltEntity.strike(this, spot, 16 + this.f_19796_.m_188503_(22), 1.8, 0.85f);
            }
            if (target != null) {
                // One bolt lands on the target's current spot after 18 ticks. The other lands 14
                // velocity steps ahead after 30, covering a foe that keeps moving.
                GoldArmoredRhinoBoltEntity.strike(this, ground(target.m_20182_()), 18, 1.8, 0.85f);
                GoldArmoredRhinoBoltEntity.strike(this,
                        ground(target.m_20182_().m_82549_(target.m_20184_().m_82490_(14))), 30, 1.8, 0.85f);
            }
            m_5496_(SoundEvents.f_12090_, 3.0f, 0.6f);
        }
        if (t < 40 && t % 3 == 0) crackle(level, 4);
    }

    // ── KICK ──────────────────────────────────────────────────────
    /** Hoof kick at foes behind the rhino, knocking them away. */
    private void kick(ServerLevel level) {
        float amount = (float) m_21133_(Attributes.f_22281_) * 0.9f;
        Vec3 hoof = bodyPoint(0, 1.0, -4.0);
        for (LivingEntity v : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(5.5, 2, 5.5),
                this::isFoe)) {
            if (angleTo(v.m_20182_()) > 110 && v.m_20270_(this) < 6.2)
                hurtFoe(v, amount, v.m_20182_().m_82546_(m_20182_()), 2.2, 0.4);
        }
        dustBurst(level, hoof.m_82492_(0, 1, 0), 1.4);
        m_5496_(SoundEvents.f_12357_, 2.0f, 0.6f);
        m_5496_(SoundEvents.f_12599_, 1.2f, 0.5f);
    }

    // ── KNOCKED / GET UP / REGROW ─────────────────────────────────
    /** Shock burst around the rhino as it gets back up, wider when enraged. */
    private void getUpBurst(ServerLevel level) {
        double inner = isEnraged() ? 6.0 : 4.6;
        lightningBlow = true;
        strikeAround(m_20182_(), inner, 0.7f, 1.2, 0.3);
        lightningBlow = false;
        DivineLightEntity.burst(level,
                m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0),
                inner + 0.6, 16756766, 0.7f, 12);
        for (int i = 0; i < 6; i++) {
            double ang = i * 6.2831855f / 6.0 + this.f_19796_.m_188500_() * 0.4;
            Vec3 spot = ground(m_20182_().m_82520_(Math.cos(ang) * inner * 0.75, 0,
                    Math.sin(ang) * inner * 0.75));
            DivineLightEntity.bolt(level, spot.m_82520_(0, 12, 0), spot, 16756766, 0.25f, 8);
        }
        level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.5, m_20189_(),
                60, inner * 0.5, 1.0, inner * 0.5, 0.5);
        m_5496_(SoundEvents.f_12090_, 2.5f, 0.9f);
        m_5496_(SoundEvents.f_12363_, 2.0f, 0.7f);
    }

    /**
     * Waves w 0, 1 and 2 fire 6, 8 and 10 bolts with outer radii 4.5, 6.1 and 7.7. Only the last
     * also aims at the foe. The horn returns at tick 44, and the flag is cleared on the server.
     */
    private void regrow(ServerLevel level, int t) {
        still();
        if (t == 2) m_5496_(SoundEvents.f_12363_, 3.0f, 0.5f);
        for (int w = 0; w < REGROW_WAVES.length; w++) {
            if (t == REGROW_WAVES[w]) {
                ringOfBolts(level, m_20182_(), 6 + w * 2, 2.5 + w * 1.2, 4.5 + w * 1.6, 10,
                        1.6, 0.8f, w == 2 ? m_5448_() : null);
                m_5496_(SoundEvents.f_12090_, 2.0f, 0.8f + w * 0.1f);
            }
        }
        if (t % 2 == 0) crackle(level, 5);
        if (t == REGROW_HORN_AT) {
            // Clearing brokenTicks as well as the flag keeps checkPhases from starting another
            // regrow.
            f_19804_.m_135381_(DATA_BROKEN, false);
            brokenTicks = 0;
            Vec3 horn = bodyPoint(0, 3.8, 7.6);
            DivineLightEntity.burst(level, horn, new Vec3(0, 1, 0), 3.0, 16761405, 0.6f, 12);
            DivineLightEntity.star(level, horn, facing(), 4.0, 16761405, 12);
            level.m_8767_(ParticleTypes.f_175830_, horn.f_82479_, horn.f_82480_, horn.f_82481_,
                    30, 0.6, 1.2, 0.6, 0.3);
            m_5496_(SoundEvents.f_144243_, 3.0f, 0.5f);
            m_5496_(SoundEvents.f_11739_, 2.0f, 0.8f);
        }
    }

    /**
     * Starts REGROW without checking the current action.
     */
    public void startRegrow() {
        start(REGROW, REGROW_TICKS);
    }

    // ── bolt fields ───────────────────────────────────────────────
    /**
     * A ring of delayed bolts between {@code minR} and {@code maxR} around the
     * center, each on its own ground spot; when a foe is given and close
     * enough, one more bolt lands on it.
     */
    private void ringOfBolts(ServerLevel level, Vec3 center, int bolts, double minR, double maxR,
                             int baseDelay, double radius, float power, @Nullable LivingEntity around) {
        double start = this.f_19796_.m_188500_() * 6.2831855f;
        for (int i = 0; i < bolts; i++) {
            double ang = start + i * 6.2831855f / bolts + (this.f_19796_.m_188500_() - 0.5) * 0.5;
            double r = minR + this.f_19796_.m_188500_() * (maxR - minR);
            Vec3 spot = ground(center.m_82520_(Math.cos(ang) * r, 0, Math.sin(ang) * r));
            GoldArmoredRhinoBoltEntity.strike(this, spot, baseDelay + this.f_19796_.m_188503_(4),
                    radius, power);
        }
        if (around != null && around.m_20270_(this) < maxR + 2) {
            GoldArmoredRhinoBoltEntity.strike(this, ground(around.m_20182_()), baseDelay + 2,
                    radius, power);
        }
    }

    // ── lightning blows ───────────────────────────────────────────
    /** A bolt lands: hits around the point and counts as a lightning blow. */
    void zapAt(Vec3 point, double radius, float power) {
        lightningBlow = true;
        try {
            strikeAround(point, radius, power, 0.6, 0.25);
        } finally {
            lightningBlow = false;
        }
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float amount, Vec3 fromDir, double radius, double lift) {
        boolean hit = super.hurtFoe(victim, amount, fromDir, radius, lift);
        if (hit && lightningBlow) shock(victim);
        return hit;
    }

    /**
     * Counts shocks per victim. A shock more than 200 ticks after the last restarts at 1, and
     * every third inside that window applies the effects and resets to 0. Example: shocks at times
     * 1000, 1100 and 1250 give 1, 2, then 3, which fires. Shocks at 1000 and 1300 give 1 and 1.
     */
    private void shock(LivingEntity victim) {
        if (!GoldArmoredRhinoConfig.shock() || FormLogic.thunderImmune(victim)) return;
        CompoundTag data = victim.getPersistentData();
        // a shock more than 200 ticks after the last one starts the count over
        long gt = m_9236_().m_46467_();
        int count = gt - data.m_128454_(SHOCK_AT) > 200
                ? 1
                : data.m_128451_(SHOCK) + 1;
        // The time is updated on every shock, including the one that fires.
        data.m_128356_(SHOCK_AT, gt);
        if (count >= 3) {
            count = 0;
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 80, 0), this); // Slowness I, 4s
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 80, 0), this); // Weakness I, 4s
            if (m_9236_() instanceof ServerLevel slevel) {
                slevel.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                        30, 0.4, 0.6, 0.4, 0.2);
            }
            if (victim instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237115_("message.wukong.gold_armored_rhino.shocked")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
        }
        // Stored after any reset, so the saved count stays between 0 and 2.
        data.m_128405_(SHOCK, count);
    }

    /** Current shock count stored on a foe. */
    public static int shockCount(LivingEntity victim) {
        return victim.getPersistentData().m_128451_(SHOCK);
    }

    /** A tossed boulder lands: a small blast around the landing spot. */
    void boulderLands(Vec3 at, float power) {
        strikeAround(at, 1.9, power, 1.0, 0.3);
    }

    // ── sparks ────────────────────────────────────────────────────
    private void crackle(ServerLevel level, int count) {
        for (int i = 0; i < count; i++) {
            double py = this.f_19796_.m_188500_();
            Vec3 p = this.f_19796_.m_188503_(3) == 0
                    ? bodyPoint((this.f_19796_.m_188500_() - 0.5) * 0.8, 2.4 + py * 3.4, 6.1 + py * 2.9)
                    : bodyPoint((this.f_19796_.m_188500_() - 0.5) * 3, 1.2 + this.f_19796_.m_188500_() * 3,
                    (this.f_19796_.m_188500_() - 0.5) * 6);
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1, 0.1, 0.1, 0.1);
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        AABB area = m_20191_().m_82377_(48, 24, 48);
        level.m_6443_(GoldArmoredRhinoBoltEntity.class, area, b -> b.ownedBy(this))
                .forEach(Entity::m_146870_);
        level.m_6443_(GoldArmoredRhinoBoulderEntity.class, area, b -> b.ownedBy(this))
                .forEach(Entity::m_146870_);
    }

    /**
     * Scans from 3 blocks above the point down 9 blocks (to 5 below) and returns 1.0 above the
     * first block with a non-empty shape. Example: y 64.2 checks 67 down to 59. With no hit it
     * uses the rhino's own height.
     */
    private Vec3 ground(Vec3 near) {
        BlockPos feet = BlockPos.m_274561_(near.f_82479_, near.f_82480_ + 3, near.f_82481_);
        for (int i = 0; i < 9; i++) {
            BlockPos p = feet.m_6625_(i);
            if (!m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()) {
                return new Vec3(near.f_82479_, p.m_123342_() + 1.0, near.f_82481_);
            }
        }
        return new Vec3(near.f_82479_, m_20186_(), near.f_82481_);
    }

    // ── hurt routing ──────────────────────────────────────────────
    /** Damage taken by a part goes to the boss, remembering which part was hit. */
    public boolean hurtFromPart(GoldArmoredRhinoPart part, DamageSource source, float amount) {
        if (m_9236_().f_46443_) return false;
        this.partStruck = part;
        try {
            return m_6469_(source, amount);
        } finally {
            this.partStruck = null;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || source.m_269533_(DamageTypeTags.f_268738_)
                || isUntouchableAction(getAction())) {
            return super.m_6469_(source, amount);
        }
        float taken = elementScale(source);
        // Whether the horn was hit is worked out before the parent handles the damage, while the
        // horn state is still the one the blow met.
        boolean hornHit = !isHornBroken() && hitsTheHorn(source);
        // The raw amount, not the scaled one, is compared with heavyBlow, so a resisted element
        // can still break the horn. It must also be alive with f_20919_ at 0.
        boolean blitz = hornHit && amount >= GoldArmoredRhinoConfig.heavyBlow()
                && m_6084_() && this.f_20919_ == 0;
        boolean hurt = super.m_6469_(source, amount * taken);
        // A killing blow neither breaks the horn nor glances.
        if (!m_6084_() || m_9236_().f_46443_) return hurt;
        if (blitz) shatterHorn();
        else if (hornHit && source.m_7639_() != null) glance(source);
        return hurt;
    }

    @Override
    protected float m_6515_(DamageSource source, float amount) {
        // While the horn stands, damage is scaled by the configured horn factor.
        amount = super.m_6515_(source, amount);
        // After the parent's reduction, the amount is multiplied by hornTaken while the horn
        // stands, unless the source carries the f_268738_ tag.
        if (!isHornBroken() && !source.m_269533_(DamageTypeTags.f_268738_))
            amount *= GoldArmoredRhinoConfig.hornTaken();
        return amount;
    }

    /** Damage scale by damage type tag; matching factors multiply. */
    public static float elementScale(DamageSource source) {
        float scale = 1.0f;
        if (source.m_269533_(DamageTypeTags.f_268725_)) scale *= 0.5f;
        if (source.m_269533_(DamageTypeTags.f_268419_)) scale *= 0.8f;
        if (source.m_269533_(DamageTypeTags.f_268745_)) scale *= 1.25f;
        return scale;
    }

    /** Test seam: set the horn-broken state directly. */
    public void brokenForTest(int ticks) {
        f_19804_.m_135381_(DATA_BROKEN, true);
        brokenTicks = ticks;
    }

    /**
     * A part hit decides it by index alone. Otherwise the causing entity's position, or the source
     * position, must lie within 55° of the facing. With neither, it returns false.
     */
    private boolean hitsTheHorn(DamageSource source) {
        if (this.partStruck != null) return this.partStruck.index() == PART_HEAD;
        Vec3 from = source.m_7639_() != null ? source.m_7639_().m_20182_() : source.m_7270_();
        return from != null && angleTo(from) < 55;
    }

    /** A blow glances off the horn: sparks, a clang, and a close attacker is knocked back and slowed. */
    private void glance(DamageSource source) {
        Vec3 tip = bodyPoint(0, 3.8, 7.6);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                10, 0.3, 0.6, 0.3, 0.3);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                8, 0.3, 0.6, 0.3, 0.3);
        m_5496_(SoundEvents.f_11668_, 0.6f, 1.6f);
        if (source.m_7640_() instanceof LivingEntity attacker && attacker == source.m_7639_()
                && attacker.m_6084_() && attacker.m_20182_().m_82554_(tip) < 6) {
            attacker.m_147240_(0.9, m_20185_() - attacker.m_20185_(), m_20189_() - attacker.m_20189_());
            attacker.f_19864_ = true;
            attacker.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 8, 3), this);
        }
    }

    /** The horn breaks: debris and light at the horn, then the rhino goes down. */
    public void shatterHorn() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        this.f_19804_.m_135381_(DATA_BROKEN, true);
        this.brokenTicks = 0;
        m_20242_(false);
        Vec3 horn = bodyPoint(0, 3.0, 6.9);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42587_)),
                horn.f_82479_, horn.f_82480_, horn.f_82481_, 40, 0.5, 1.2, 0.5, 0.25);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_151053_)),
                horn.f_82479_, horn.f_82480_, horn.f_82481_, 16, 0.4, 0.8, 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_175830_, horn.f_82479_, horn.f_82480_, horn.f_82481_,
                40, 0.5, 1.0, 0.5, 0.5);
        level.m_8767_(ParticleTypes.f_123747_, horn.f_82479_, horn.f_82480_, horn.f_82481_, 1, 0, 0, 0, 0);
        DivineLightEntity.burst(level, horn, facing(), 3.0, 16761405, 0.6f, 10);
        m_5496_(SoundEvents.f_11665_, 2.0f, 0.7f);
        m_5496_(SoundEvents.f_11983_, 2.0f, 0.5f);
        m_5496_(SoundEvents.f_12362_, 2.0f, 0.5f);
        tellNearby("message.wukong.gold_armored_rhino.horn_broken", ChatFormatting.GOLD);
        start(HORN_BREAK, HORN_BREAK_TICKS);
    }

    /**
     * Unsigned horizontal angle in degrees, 0 to 180, between the facing and the point. Example:
     * straight ahead gives 0, to one side 90 and straight behind 180. A point on the rhino's own
     * spot gives 0. The dot product is clamped so rounding cannot take acos out of its domain.
     */
    public double angleTo(Vec3 point) {
        Vec3 to = new Vec3(point.f_82479_ - m_20185_(), 0, point.f_82481_ - m_20189_());
        if (to.m_82556_() < 1.0E-4) return 0;
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }

    // ── presentation ──────────────────────────────────────────────
    @Override
    public void m_8107_() {
        super.m_8107_();
        // Only when the f_46443_ flag is set and f_20919_ is above 0 does it spawn three rising
        // particles per tick over the body box, plus a spark on about half of the draws.
        if (m_9236_().f_46443_ && this.f_20919_ > 0) {
            for (int i = 0; i < 3; i++) {
                Vec3 p = bodyPoint((this.f_19796_.m_188500_() - 0.5) * 3, this.f_19796_.m_188500_() * 3.5,
                        (this.f_19796_.m_188500_() - 0.5) * 6);
                m_9236_().m_7106_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_,
                        0, 0.04 + this.f_19796_.m_188500_() * 0.05, 0);
            }
            if (this.f_19796_.m_188503_(2) == 0) { // and now and then a spark
                Vec3 p = bodyPoint((this.f_19796_.m_188500_() - 0.5) * 3, 1.0 + this.f_19796_.m_188500_() * 3,
                        (this.f_19796_.m_188500_() - 0.5) * 6);
                m_9236_().m_7106_(ParticleTypes.f_175829_, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.1, 0);
            }
        }
    }

    // ── save ──────────────────────────────────────────────────────
    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the horn state and brokenTicks are saved. Cooldowns, chain counters and the current
        // charge are not.
        super.m_7380_(tag);
        tag.m_128379_("HornBroken", isHornBroken());
        tag.m_128405_("BrokenTicks", brokenTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading writes into the synced data, so the broken state reaches isHornBroken on both
        // sides.
        f_19804_.m_135381_(DATA_BROKEN, tag.m_128471_("HornBroken"));
        brokenTicks = tag.m_128451_("BrokenTicks");
    }
}
