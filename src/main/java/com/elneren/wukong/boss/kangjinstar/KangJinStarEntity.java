/*
 * Drives a boss fight as a state machine of numbered actions, each lasting the ticks given in
 * LENGTH. The base class calls whileActing on each tick of the current action and finishAction
 * when it ends. finishAction either chains straight into the next step of a multi-part move or
 * rests before chooseMove picks a new one. checkPhases starts a turning point once health falls
 * past 80%, 60% and 30%: a dragon-form flight, an enchant rite that awakens him, and a spear
 * sweep. Several moves share state across their steps: hoverGround measures altitude, orbs and fan
 * hold summoned projectiles, anchor and circleAngle trace the flight path, and held is the grabbed
 * foe. The server also runs stagger through poise and shock stacks, while the client only tracks
 * form changes and the awakened sparks.
 */
package com.elneren.wukong.boss.kangjinstar;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KangJinStarEntity extends ChapterBossEntity {

    /* Human-form size. */
    public static final float WIDTH = 0.8F;
    public static final float HEIGHT = 2.2F;
    /** Hitbox edge while in dragon form. */
    public static final float DRAGON_SIZE = 2.0F;

    /* Forms. */
    public static final int HUMAN = 0;
    public static final int DRAGON = 1;

    /* Actions. */
    public static final int INTRO = 1;
    /**
     * Action ids start at 1 because 0 means idle: startMove refuses to begin unless getAction() is
     * 0, and canBreakOff lists 0 as interruptible.
     */
    public static final int SPEARS = 2;
    public static final int LEAP = 3;
    public static final int SWIPES = 4;
    public static final int GRAB_CHARGE = 5;
    public static final int GRAB_LUNGE = 6;
    public static final int GRAB_TOSS = 7;
    public static final int GRAB_PIERCE = 8;
    public static final int GRAB_MISS = 9;
    public static final int ORB_RISE = 10;
    public static final int ORB_SWELL = 11;
    public static final int ORB_BURST = 12;
    public static final int TRACK_RISE = 13;
    public static final int TRACK_CALL = 14;
    public static final int HOVER_LAND = 15;
    public static final int BALLS_SPEARS = 16;
    public static final int BALLS_ORBIT = 17;
    public static final int BALLS_FIRE = 18;
    public static final int DRAGON_RISE = 19;
    public static final int DRAGON_SOAR = 20;
    public static final int DRAGON_STORM = 21;
    public static final int DRAGON_DIVE = 22;
    public static final int DOWNED = 23;
    public static final int ENCHANT_RISE = 24;
    public static final int ENCHANT_SPEARS = 25;
    public static final int ENCHANT_BURST = 26;
    public static final int SWEEP_RISE = 27;
    public static final int SWEEP_FIRE = 28;
    public static final int SWEEP_BOLT = 29;
    public static final int SWEEP_LAND = 30;
    public static final int STAGGER = 31;
    /** Awakened swipe chain: four blows instead of three. */
    public static final int SWIPES4 = 32;
    /**
     * Sizes LENGTH, so every action id must stay below it. Slot 0 is never written and stays 0.
     */
    public static final int ACTION_COUNT = 33;

    /**
     * Durations in ticks, indexed by action id, are passed to start and compared against the tick
     * argument of the step methods. A new action left out of the static block keeps a length of 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[INTRO] = 56;
        LENGTH[SPEARS] = 62;
        LENGTH[LEAP] = 60;
        LENGTH[SWIPES] = 62;
        LENGTH[SWIPES4] = 86;
        LENGTH[GRAB_CHARGE] = 18;
        LENGTH[GRAB_LUNGE] = 12;
        LENGTH[GRAB_TOSS] = 32;
        LENGTH[GRAB_PIERCE] = 60;
        LENGTH[GRAB_MISS] = 20;
        LENGTH[ORB_RISE] = 20;
        LENGTH[ORB_SWELL] = 40;
        LENGTH[ORB_BURST] = 34;
        LENGTH[TRACK_RISE] = 14;
        LENGTH[TRACK_CALL] = 60;
        LENGTH[HOVER_LAND] = 16;
        LENGTH[BALLS_SPEARS] = 34;
        LENGTH[BALLS_ORBIT] = 22;
        LENGTH[BALLS_FIRE] = 66;
        LENGTH[DRAGON_RISE] = 36;
        LENGTH[DRAGON_SOAR] = 30;
        LENGTH[DRAGON_STORM] = 110;
        LENGTH[DRAGON_DIVE] = 44;
        LENGTH[DOWNED] = 70;
        LENGTH[ENCHANT_RISE] = 30;
        LENGTH[ENCHANT_SPEARS] = 46;
        LENGTH[ENCHANT_BURST] = 34;
        LENGTH[SWEEP_RISE] = 60;
        LENGTH[SWEEP_FIRE] = 36;
        LENGTH[SWEEP_BOLT] = 22;
        LENGTH[SWEEP_LAND] = 44;
        LENGTH[STAGGER] = 30;
    }

    /** Moves the boss chooses from on the ground. */
    public static final int[] MOVES = {SPEARS, LEAP, SWIPES, GRAB_CHARGE, ORB_RISE, TRACK_RISE, BALLS_SPEARS, SWEEP_RISE};

    /** Impact ticks of the three-blow swipe. */
    public static final int[] SWIPE_HITS = {14, 26, 40};
    /** Impact ticks of the four-blow swipe. */
    public static final int[] SWIPE4_HITS = {14, 24, 34, 46};
    /** Tick of the dragon rise at which he transforms. */
    public static final int DRAGON_FLASH = 26;
    /** Tick of the dive at which he swoops down. */
    public static final int DIVE_FROM = 14;
    /** Tick of the dive at which he lands. */
    public static final int DIVE_IMPACT = 28;
    /**
     * Ticks over which orbRadius grows to full size. orbSwell also uses it for its hit window,
     * testing foes on ticks 0 to ORB_GROW + 2 (22).
     */
    public static final int ORB_GROW = 20;
    /**
     * Full radius of the swelling sphere in blocks; orbRadius never exceeds it.
     */
    public static final float ORB_RADIUS = 6.5F;
    /**
     * The single ORB_BURST tick at which orbBurst fires its ring, bursts and bolts; every other
     * tick only moves him.
     */
    public static final int ORB_BURST_AT = 6;
    /** Spears in the sweep fan. */
    public static final int SWEEP_SPEARS = 14;
    public static final int SWEEP_THROW = 8;
    /** Ticks at which a grab ends in the toss, or in the throw after the pierce. */
    public static final int GRAB_TOSS_AT = 20;
    /**
     * In the 60-tick pierce the victim is held and pierced until tick 48, then thrown. That leaves
     * 12 ticks before finishAction releases and rests.
     */
    public static final int GRAB_THROW_AT = 48;
    /** Ticks at which spears strike the held foe during the pierce. */
    public static final int[] PIERCE_AT = {10, 18, 26, 34};

    // Orbit path: a circuit high over the field.
    private static final double CIRCLE_RADIUS = 9.0;
    /**
     * circlePoint adds this to the anchor's ground height plus a swing of 1.5 at twice the angular
     * rate. The dragon therefore flies between 10.5 and 13.5 blocks up.
     */
    private static final double CIRCLE_HEIGHT = 12.0;
    // Ticks per lap of the circuit.
    private static final double LAP_TICKS = 84;

    /**
     * Bit flags OR-ed into phasesDone, so each must be a distinct power of two. PHASE_SWEEP is 4
     * because 3 would overlap the other two bits.
     */
    private static final int PHASE_DRAGON = 1;     // dragon form
    private static final int PHASE_ENCHANT = 2;    // enchant rite
    private static final int PHASE_SWEEP = 4;      // spear sweep unlocked

    /** White lightning colour. */
    public static final int LIGHTNING = 0xF2F8FF;
    /** Blue lightning colour. */
    public static final int LIGHTNING_BLUE = 0x8CC4FF;

    /**
     * Synced flag the client reads for the awakened sparks in the tick method. It is also written
     * to the save as "Awakened", separately from phasesDone.
     */
    private static final EntityDataAccessor<Boolean> DATA_AWAKENED = SynchedEntityData.m_135353_(KangJinStarEntity.class, EntityDataSerializers.f_135035_);
    /** Id of the entity held by the grab, or -1: synced so every client draws the hold. */
    private static final EntityDataAccessor<Integer> DATA_HELD = SynchedEntityData.m_135353_(KangJinStarEntity.class, EntityDataSerializers.f_135028_);

    /** Segmented dragon body, ticked while in dragon form. */
    public final KangJinStarDragonBody body = new KangJinStarDragonBody();

    /**
     * The move picked last is struck from the next weighted draw, so no move repeats twice in a
     * row. Starting at -1 matches no action.
     */
    private int lastMove = -1;
    /**
     * Counts moves started through startMove. breather gives the long 28-tick rest once it reaches
     * 3 and resets it to 0.
     */
    private int movesSinceBreather;
    /**
     * Set only when the spawn-finalising hook runs, and not saved. A boss loaded from disk
     * therefore skips the intro unless the opener flag was stored.
     */
    private boolean introPending;
    /* Open the fight with the spears right after the intro. Saved with the entity. */
    private boolean opener;
    /* Try a grab right after a sweep that ended at low health. */
    private boolean afterSweep;
    /** Ticks until the spear sweep may be chosen again. */
    private int sweepCooldown;
    /**
     * Damage taken since the last stagger. It drains by 0.5 per tick in tickCooldowns and triggers
     * STAGGER in reactToBlow once it reaches 48.
     */
    private float poise;
    /** Ground height that hovering moves measure their altitude from. */
    private double hoverGround;
    /**
     * Server-side reference to the grabbed foe. DATA_HELD carries only its id to clients, and
     * releaseHeld keeps both in step.
     */
    private @Nullable LivingEntity held;

    /*
     * Dragon-form state: the centre of the circuit, the position along it, and the start
     * and end points of the soar and the dive.
     */
    private Vec3 anchor = Vec3.f_82478_;        // circuit centre
    /**
     * Position on the circuit in radians. It is randomised at the transformation and advanced by
     * dragonStorm and the first part of dragonDive.
     */
    private double circleAngle;
    /**
     * Start point of an interpolated flight. It is set when the soar begins, and during the dive
     * it is refreshed each tick until DIVE_FROM, so the dive begins wherever he actually is.
     */
    private Vec3 flightFrom = Vec3.f_82478_;
    /**
     * Landing spot fixed when the storm ends. impact falls back to groundBelow while it is still
     * the zero vector.
     */
    private Vec3 diveTo = Vec3.f_82478_;
    /**
     * Filled on tick 0 of BALLS_ORBIT, handed out one by one by nextOrb during BALLS_FIRE, and
     * emptied when BALLS_FIRE finishes.
     */
    private final List<KangJinStarOrbEntity> orbs = new ArrayList<>();
    /** The conjured fan: spawn order is the volley order, angle is derived from index. */
    private final List<KangJinStarSpearEntity> fan = new ArrayList<>();
    /** Direction toward the target when the sweep fires. */
    private Vec3 sweepAim = Vec3.f_82478_;
    /**
     * Forward distance of the sweep's landing line, clamped to 5 to 13 blocks when SWEEP_RISE
     * ends.
     */
    private double sweepDepth;
    /* Client-side form tracking for the transition animation. */
    private int lastForm = HUMAN;
    /**
     * Starts 100 ticks in the past, so sinceFormChange reports a long-finished transition until
     * the client first sees a form change.
     */
    private int formChangedAt = -100;
    /**
     * Key in the victim's persistent data for its running hit count. SHOCK_AT holds the game time
     * of its last hit.
     */
    private static final String SHOCK = "wukong.kangJinStarShock";
    private static final String SHOCK_AT = "wukong.kangJinStarShockAt";

    /**
     * Passes a blue boss bar colour to the chapter boss base.
     */
    public KangJinStarEntity(EntityType<? extends KangJinStarEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.m_274367_(1.1F);
        this.f_21364_ = 250;   // experience reward
    }

    /**
     * Base attribute values. power() multiplies the damage attribute, so at 19 a strength of 0.6
     * deals 11.4.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 580.0)
                .m_22268_(Attributes.f_22281_, 19.0)
                .m_22268_(Attributes.f_22284_, 7.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22282_, 0.4);
    }

    /**
     * Registers the synced defaults: not awakened, and -1 for nothing held.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_AWAKENED, false);
        this.f_19804_.m_135372_(DATA_HELD, -1);
    }

    /**
     * Health and damage come from KangJinStarConfig rather than only from createAttributes.
     */
    @Override protected double configuredHealth() { return KangJinStarConfig.health(); }
    @Override protected double configuredDamage() { return KangJinStarConfig.damage(); }

    // ========================================================================
    // States
    // ========================================================================

    public boolean isDragon() { return getForm() == DRAGON; }

    /**
     * Reads the synced value, so it gives the same answer on client and server.
     */
    public boolean isAwakened() { return this.f_19804_.m_135370_(DATA_AWAKENED); }
    private void setAwakened(boolean value) { this.f_19804_.m_135381_(DATA_AWAKENED, value); }

    /**
     * Client-readable id of the held entity, or -1 when nothing is held.
     */
    public int heldId() { return this.f_19804_.m_135370_(DATA_HELD); }

    /** Ticks since the form last changed, with the partial tick. */
    public float sinceFormChange(float partialTick) { return f_19797_ - formChangedAt + partialTick; }

    /**
     * Dragon form swaps to a square 2×2 box. Human form keeps the size the entity type gives.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return isDragon() ? EntityDimensions.m_20395_(DRAGON_SIZE, DRAGON_SIZE) : super.m_6972_(pose);
    }

    /**
     * Relies on ids 19 to 22 and 24 to 26 staying contiguous. Renumbering them changes which
     * actions count here and which actions the tick method treats as dragon actions.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return (action >= DRAGON_RISE && action <= DRAGON_DIVE)
                || (action >= ENCHANT_RISE && action <= ENCHANT_BURST);
    }

    /**
     * Distance the base class keeps from the target while idle.
     */
    @Override
    protected double keepDistance() { return 3.2D; }

    @Override
    protected double walkSpeed() { return 0.90D; }

    @Override
    protected double runSpeed() { return 1.25D; }

    /**
     * Turns a strength multiplier into damage from the current damage attribute, so config or
     * attribute changes scale every hit together.
     */
    private float power(float strength) {
        return (float) this.m_21133_(Attributes.f_22281_) * strength;
    }

    /**
     * Marks the intro to play on the first phase check after spawning.
     */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ========================================================================
    // Cooldowns
    // ========================================================================

    @Override
    protected void tickCooldowns() {
        // Poise drains 0.5 per tick, so a full 48 empties in 96 ticks. The sweep cooldown of 420
        // set at each sweep takes 420 ticks to reach 0.
        this.poise = Math.max(0, this.poise - 0.5F);
        this.sweepCooldown = Math.max(0, this.sweepCooldown - 1);
    }

    // ========================================================================
    // Phases
    // ========================================================================

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro always goes first and sets opener, so the first chosen move after it is the
        // spears.
        if (this.introPending) {
            this.introPending = false;
            this.opener = true;
            this.start(INTRO, LENGTH[INTRO]);
            return true;
        }
        // Dragon form only lasts through its own actions: land before choosing anything new.
        if (this.isDragon()) this.becomeHuman(this.m_20182_());

        // At most one turning point starts per call, checked from the highest threshold down.
        // beginTurningPoint returns false while an action other than STAGGER is running.
        if (crossed(0.80F, PHASE_DRAGON)) return beginTurningPoint(DRAGON_RISE);
        if (crossed(0.6F, PHASE_ENCHANT)) return beginTurningPoint(ENCHANT_RISE);
        if (crossed(0.3F, PHASE_SWEEP)) {
            return beginTurningPoint(SWEEP_RISE);
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Edge-to-edge distance: centre distance minus half of each width. At 5 blocks with widths
        // 0.8 and 0.6 the gap is 4.3, which picks the middle band.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5D;

        // Consumed once, so only the first move after the intro, or after a load with Opener
        // saved, is forced.
        if (this.opener) {
            this.opener = false;
            return this.startMove(SPEARS);
        }

        // After a sweep at low health: go for the grab if the foe is close enough.
        if (this.afterSweep) {
            this.afterSweep = false;
            if (gap < 7.0D) return this.startMove(GRAB_CHARGE);
        }

        // Each entry is {action, weight}. An entry with weight 0 is allowed here and removed
        // before the draw.
        List<int[]> weighted = new ArrayList<>();
        if (gap < 3.5D) {
            // Very close: the swipes and the grab lead.
            add(weighted, SWIPES, 3);
            add(weighted, GRAB_CHARGE, 3);
            add(weighted, ORB_RISE, 2);
            add(weighted, TRACK_RISE, 1);
        } else if (gap < 9.0D) {
            add(weighted, LEAP, 3);
            // The grab only counts in the middle band while the gap is under 6.
            add(weighted, GRAB_CHARGE, gap < 6.0D ? 2 : 0);
            add(weighted, ORB_RISE, 2);
            add(weighted, TRACK_RISE, 2);
            add(weighted, BALLS_SPEARS, 2);
            add(weighted, SPEARS, 2);
        } else {
            // Far: ranged moves, and the leap while still within reach.
            add(weighted, SPEARS, 3);
            add(weighted, BALLS_SPEARS, 3);
            add(weighted, TRACK_RISE, 3);
            add(weighted, LEAP, gap < 14.0D ? 2 : 0);
        }
        // Third phase: the spear sweep joins the choices whenever its cooldown has run out.
        if ((this.phasesDone & PHASE_SWEEP) != 0 && this.sweepCooldown == 0) {
            // Eligible only once PHASE_SWEEP is set and sweepCooldown has run down. startMove then
            // routes it through beginTurningPoint.
            add(weighted, SWEEP_RISE, 2);
        }

        // Worked draw: up close with lastMove SWIPES, the entries GRAB_CHARGE 3, ORB_RISE 2 and
        // TRACK_RISE 1 leave a total of 6. A roll of 0–2 picks the grab, 3–4 the orb and 5 the
        // track.
        weighted.removeIf(w -> w[0] == this.lastMove || w[1] <= 0);
        int total = 0;
        for (int[] w : weighted) total += w[1];
        // With nothing left to choose, no move starts this call.
        if (total == 0) return false;
        int roll = this.f_19796_.m_188503_(total);
        for (int[] w : weighted) {
            roll -= w[1];
            if (roll < 0) return this.startMove(w[0]);
        }
        return false;
    }

    /**
     * Packs one weighted option as {action, weight}.
     */
    private static void add(List<int[]> into, int action, int weight) {
        into.add(new int[]{action, weight});
    }

    /**
     * Starts a chosen ground move. It is public, so callers outside chooseMove pass through the
     * same guards.
     */
    public boolean startMove(int action) {
        // Refuses while another action runs, in dragon form, or on the client.
        if (this.getAction() != 0 || this.isDragon() || !(this.m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = this.m_5448_();
        // Recorded before SWIPES becomes SWIPES4, so lastMove matches the SWIPES entry in
        // chooseMove's list and the awakened chain is still kept from repeating.
        this.lastMove = action;
        this.movesSinceBreather++;
        this.faceFoe(target);

        // Once awakened, the three-blow chain is swapped for the four-blow one with its own
        // length.
        if (action == SWIPES && this.isAwakened()) action = SWIPES4;

        // The sweep starts through the turning point, which sets its cooldown and clears the fan.
        if (action == SWEEP_RISE) return beginTurningPoint(SWEEP_RISE);

        // Each move starts with its length from the table; hover moves also record their ground in
        // the start override.
        this.start(action, LENGTH[action]);
        return true;
    }

    /** Starts a phase move: only from idle or a stagger, and it lets go of anything held. */
    public boolean beginTurningPoint(int which) {
        // A turning point may cut into a stagger but nothing else.
        if (!(this.getAction() == 0 || this.getAction() == STAGGER) || !(this.m_9236_() instanceof ServerLevel)) return false;
        // Any hold is dropped before the phase move begins, so no victim stays pinned through it.
        this.releaseHeld();
        LivingEntity target = this.m_5448_();
        this.faceFoe(target);
        // Cleared so the blows taken before a phase move cannot stagger him at once; the
        // no-gravity flag left by hovering is cleared as well.
        this.poise = 0;
        this.m_20242_(false);
        switch (which) {
            case DRAGON_RISE -> {
                // Recorded before rising. dragonRise measures its lift from it, and the circuit
                // anchor takes its height from it.
                this.hoverGround = this.groundBelow().f_82480_;
                // Announce the transformation to nearby players.
                this.tellNearby("message.wukong.kang_jin_star.true_form", ChatFormatting.AQUA);
                this.m_5496_(SoundEvents.f_11736_, 2.0F, 0.6F);
                this.start(DRAGON_RISE, LENGTH[DRAGON_RISE]);
            }
            case ENCHANT_RISE -> {
                this.hoverGround = this.groundBelow().f_82480_;
                this.m_5496_(SoundEvents.f_11736_, 2.0F, 0.8F);
                this.start(ENCHANT_RISE, LENGTH[ENCHANT_RISE]);
            }
            case SWEEP_RISE -> {
                this.hoverGround = this.groundBelow().f_82480_;
                // Set here as well because this path can be entered from checkPhases, which never
                // passes through startMove.
                this.lastMove = SWEEP_RISE;
                // Blocks the sweep from chooseMove for 420 ticks.
                this.sweepCooldown = 420;
                // Emptied so the new fan's indices start at 0 and line up with sweepFire's
                // tick-to-index mapping.
                this.fan.clear();
                this.start(SWEEP_RISE, LENGTH[SWEEP_RISE]);
            }
            default -> { return false; }
        }
        return true;
    }

    /** Hold the next move further out (does not end the current move). */
    public void holdMoves(int ticks) {
        // Takes the larger value, so it can lengthen the wait before the next move but never
        // shorten it.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * Marking the dragon and enchant bits keeps checkPhases from starting those turning points
     * later.
     */
    public void awaken() {
        this.phasesDone |= PHASE_DRAGON | PHASE_ENCHANT;
        this.setAwakened(true);
    }

    /** Marks the dragon phase as already passed. */
    public void markDragonPast() {
        // Only the dragon bit is set; the enchant and sweep thresholds still fire when crossed.
        this.phasesDone |= PHASE_DRAGON;
    }

    /** Marks every phase up to the sweep as passed, and awakens him. */
    public void markSweepPhase() {
        // Sets all three bits, so no turning point remains and the sweep joins chooseMove.
        this.phasesDone |= PHASE_SWEEP | PHASE_ENCHANT | PHASE_DRAGON;
        this.setAwakened(true);
    }

    /** Skips the intro and the opening move. */
    public void skipIntro() {
        // Clears both flags, so neither the intro nor the forced spears opening runs.
        this.introPending = false;
        this.opener = false;
    }

    /** Rest after a move, with a longer pause after every third move. */
    private void breather() {
        // Worked rests: after the third move the pause is 28 ticks. Otherwise it is 8–15 ticks
        // awakened, or 12–21 ticks before awakening.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            this.rest(28);
        } else {
            this.rest(this.isAwakened() ? 8 + this.f_19796_.m_188503_(8) : 12 + this.f_19796_.m_188503_(10));
        }
    }

    // ========================================================================
    // Per-tick action logic
    // ========================================================================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int tick) {
        // Runs once per tick of the current action with the tick count within it. Multi-part moves
        // send their steps here in turn as finishAction starts each next part.
        switch (action) {
            case INTRO -> this.intro(level, target, tick);
            case SPEARS -> this.spears(level, target, tick);
            case LEAP -> this.leap(level, target, tick);
            case SWIPES, SWIPES4 -> this.swipes(level, target, tick, action == SWIPES4);

            // He stands and faces the foe. When the charge ends, finishAction fixes the dash
            // direction and starts the lunge.
            case GRAB_CHARGE -> {
                this.still();
                this.faceFoe(target);
                if (tick == 1) this.m_5496_(SoundEvents.f_11867_, 1.4F, 1.5F);
                if (tick % 3 == 0) this.handSparks(level);
            }
            case GRAB_LUNGE -> this.grabLunge(level, target, tick);
            case GRAB_TOSS -> this.grabToss(level, tick);
            case GRAB_PIERCE -> this.grabPierce(level, tick);
            // After a miss the dash slides to a stop; a stagger steps back.
            case GRAB_MISS, DOWNED, STAGGER -> {
                this.m_20242_(false);
                this.still();
                if (action == GRAB_MISS && tick < 6) this.stepForward(0.20D * (6 - tick) / 6.0D);
                if (action == STAGGER && tick < 6) this.stepForward(-0.12D);
            }

            // Climbs at 0.2 per tick toward 2.5 above hoverGround, which takes about 13 of the 20
            // ticks from ground level. Arcs play every third tick after tick 8.
            case ORB_RISE -> {
                this.faceFoe(target);
                this.riseTo(2.5D, 0.20D);
                if (tick == 1) this.m_5496_(SoundEvents.f_11736_, 1.6F, 1.4F);
                if (tick > 8 && tick % 3 == 0) this.bodyArcs(level, 2, 2.0D);
            }
            case ORB_SWELL -> this.orbSwell(level, tick);
            case ORB_BURST -> this.orbBurst(level, tick);

            case TRACK_RISE -> {
                this.faceFoe(target);
                this.riseTo(2.0D, 0.20D);
            }
            case TRACK_CALL -> this.trackCall(level, target, tick);

            case HOVER_LAND -> this.comeDown(0.35D);

            case BALLS_SPEARS -> this.ballsSpears(level, target, tick);
            case BALLS_ORBIT -> {
                this.hover();
                this.faceFoe(target);
                // The orbs are summoned once, at tick 0. There are 9 when awakened and 5
                // otherwise, matching the shot totals in ballsFire.
                if (tick == 0) {
                    this.orbs.clear();
                    int count = this.isAwakened() ? 9 : 5;
                    for (int i = 0; i < count; i++) {
                        this.orbs.add(KangJinStarOrbEntity.summon(this, i, count, 0.7F));
                    }
                    this.m_5496_(SoundEvents.f_11739_, 1.6F, 1.2F);
                    this.m_5496_(SoundEvents.f_12521_, 0.6F, 1.8F);
                }
            }
            case BALLS_FIRE -> this.ballsFire(target, tick);

            case DRAGON_RISE -> this.dragonRise(level, target, tick);
            case DRAGON_SOAR -> this.dragonSoar(tick);
            case DRAGON_STORM -> this.dragonStorm(level, target, tick);
            case DRAGON_DIVE -> this.dragonDive(level, target, tick);

            // Climbs 6 blocks at 0.25 per tick, which takes about 24 of the 30 ticks. A bolt
            // strikes his chest every fourth tick.
            case ENCHANT_RISE -> {
                this.faceFoe(target);
                this.riseTo(6.0D, 0.25D);
                if (tick % 4 == 0) {
                    Vec3 chest = this.bodyPoint(0.0D, 1.4D, 0.0D);
                    DivineLightEntity.bolt(level, chest.m_82520_(this.f_19796_.m_188583_() * 3.0D, 14.0D, this.f_19796_.m_188583_() * 3.0D),
                            chest, LIGHTNING, 0.25F, 5);
                    this.m_5496_(SoundEvents.f_12089_, 0.8F, 1.6F);
                }
            }
            case ENCHANT_SPEARS -> this.enchantSpears(level, target, tick);
            case ENCHANT_BURST -> this.enchantBurst(level, tick);

            case SWEEP_RISE -> this.sweepRise(level, target, tick);
            case SWEEP_FIRE -> this.sweepFire(target, tick);
            case SWEEP_BOLT -> {
                this.hover();
                this.faceFoe(target);
                // One large spear thrown after the fan.
                if (tick == 8) {
                    KangJinStarSpearEntity.conjure(this, 3, this.bodyPoint(-0.5D, 3.1D, 0.4D),
                            this.aimAt(target), 2, true, 3.0D, 1.2F);
                    this.m_5496_(SoundEvents.f_12521_, 2.0F, 1.0F);
                }
            }
            case SWEEP_LAND -> this.comeDown(0.35D);

            default -> this.still();
        }
    }

    /**
     * Runs when an action's length is used up. It chains the parts of multi-step moves or ends
     * with a rest.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> this.rest(4);
            // The dash direction is fixed once here, so the lunge keeps its line even if the foe
            // moves.
            case GRAB_CHARGE -> {
                this.aimDash(target);
                this.start(GRAB_LUNGE, LENGTH[GRAB_LUNGE]);
            }
            // A catch calls start from inside grabLunge, so this branch only runs when the lunge
            // ended without one.
            case GRAB_LUNGE -> this.start(GRAB_MISS, LENGTH[GRAB_MISS]);
            // The hold is dropped before the rest, so no victim stays pinned while he is idle.
            case GRAB_TOSS, GRAB_PIERCE -> {
                this.releaseHeld();
                this.breather();
            }
            case ORB_RISE -> this.start(ORB_SWELL, LENGTH[ORB_SWELL]);
            case ORB_SWELL -> this.start(ORB_BURST, LENGTH[ORB_BURST]);
            case TRACK_RISE -> this.start(TRACK_CALL, LENGTH[TRACK_CALL]);
            case TRACK_CALL, BALLS_FIRE -> {
                // Orbs still unlaunched at the end of the volley fall on the target (or below him).
                if (action == BALLS_FIRE) {
                    for (KangJinStarOrbEntity orb : this.orbs) {
                        if (orb.m_6084_() && !orb.launched()) {
                            // Orbs left over from the volley are sent to the target's standing
                            // spot, or below him when there is no target, with the same 22 the
                            // volley uses.
                            orb.launch(target != null ? this.groundAt(target.m_20182_()) : this.groundBelow(), 22);
                        }
                    }
                    this.orbs.clear();
                }
                this.start(HOVER_LAND, LENGTH[HOVER_LAND]);
            }
            case BALLS_SPEARS -> this.start(BALLS_ORBIT, LENGTH[BALLS_ORBIT]);
            case BALLS_ORBIT -> this.start(BALLS_FIRE, LENGTH[BALLS_FIRE]);

            // The soar interpolates from this point to the circuit.
            case DRAGON_RISE -> {
                this.flightFrom = this.m_20182_();
                this.start(DRAGON_SOAR, LENGTH[DRAGON_SOAR]);
            }
            case DRAGON_SOAR -> this.start(DRAGON_STORM, LENGTH[DRAGON_STORM]);
            // The mark is given DIVE_IMPACT, the same tick at which dragonDive lands.
            case DRAGON_STORM -> {
                // Fix the dive's landing spot under the target and mark it on the ground.
                this.diveTo = target != null ? this.groundAt(target.m_20182_()) : this.groundAt(this.anchor);
                KangJinStarBoltEntity.mark(this, 0, this.diveTo, DIVE_IMPACT, 4.5D, 0.0F);
                this.start(DRAGON_DIVE, LENGTH[DRAGON_DIVE]);
            }
            // dragonDive normally lands at DIVE_IMPACT and starts DOWNED itself. This branch
            // covers a dive that runs its full length, and the isDragon check stops impact from
            // firing twice.
            case DRAGON_DIVE -> {
                if (this.isDragon()) this.impact(level);
                this.start(DOWNED, LENGTH[DOWNED]);
            }
            case DOWNED -> this.rest(16);

            case ENCHANT_RISE -> this.start(ENCHANT_SPEARS, LENGTH[ENCHANT_SPEARS]);
            case ENCHANT_SPEARS -> this.start(ENCHANT_BURST, LENGTH[ENCHANT_BURST]);
            // Awakened is already set on tick 0 of ENCHANT_BURST; the rite ends with a 10-tick
            // rest.
            case ENCHANT_BURST -> {
                this.setAwakened(true);
                this.rest(10);
            }

            // Worked aim: a target 6 east and 8 north gives a flat vector of length 10, so the
            // depth is 10. A target 20 away clamps to 13, and one 2 away to 5.
            case SWEEP_RISE -> {
                // Aim the sweep along the flat line to the target, at its distance (clamped).
                Vec3 aim = target != null
                        ? new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_())
                        : this.facing();
                // A near-zero aim, with the target straight above or below, falls back to his
                // facing so the normalised vector stays defined.
                this.sweepAim = aim.m_82556_() < 1.0E-4D ? this.facing() : aim.m_82541_();
                this.sweepDepth = Mth.m_14008_(aim.m_82553_(), 5.0D, 13.0D);
                this.start(SWEEP_FIRE, LENGTH[SWEEP_FIRE]);
            }
            // sweepFire throws index 13 at tick 27, so this loop normally finds all spears
            // launched. launchFanSpear skips those and throws any still waiting.
            case SWEEP_FIRE -> {
                for (int i = 0; i < this.fan.size(); i++) this.launchFanSpear(i);
                this.fan.clear();
                this.start(SWEEP_BOLT, LENGTH[SWEEP_BOLT]);
            }
            case SWEEP_BOLT -> this.start(SWEEP_LAND, LENGTH[SWEEP_LAND]);
            // Health at or below 30% when the sweep lands sets up the forced grab in chooseMove.
            case SWEEP_LAND -> {
                this.afterSweep = this.m_21223_() <= this.m_21233_() * 0.3F;
                this.rest(8);
            }

            // The single-part moves (spears, leap, swipes, misses, landings, stagger) all end
            // here.
            default -> this.breather();
        }
    }

    // ========================================================================
    // Ground moves
    // ========================================================================

    private void intro(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // He holds still for the whole intro and only turns after tick 10.
        this.still();
        // Converts the atan2 angle to degrees and subtracts 90 for the game's yaw convention, then
        // turns at most 6 degrees per tick.
        if (target != null && tick > 10) {
            // Turn toward the target a few degrees per tick.
            float want = (float) (Mth.m_14136_(target.m_20189_() - this.m_20189_(), target.m_20185_() - this.m_20185_())
                    * 57.29577951308232D) - 90.0F;
            float yaw = Mth.m_14148_(this.m_146908_(), want, 6.0F);
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
        if (tick == 6) this.say("message.wukong.kang_jin_star.intro");
        if (tick == 40) {
            this.m_5496_(SoundEvents.f_12521_, 0.6F, 1.6F);
            this.handSparks(level);
        }
    }

    private void spears(ServerLevel level, @Nullable LivingEntity target, int tick) {
        this.still();
        this.faceFoe(target);
        // Fires on ticks 4, 6, …, 14, giving indices 0–5: three per row.
        if (tick >= 4 && tick <= 14 && (tick - 4) % 2 == 0) {
            int index = (tick - 4) / 2;
            // Two rows of three spears above him, the second row higher and shifted.
            double side = (index % 3 - 1) * 1.1D + (index < 3 ? -0.35D : 0.35D);
            double up = 2.6D + (index % 3 == 1 ? 0.6D : 0.0D) + (index < 3 ? 0.0D : 0.45D);
            Vec3 at = this.bodyPoint(side, up, -0.4D);
            // The first row launches at ticks 18-20, the second at 32-34.
            int order = index < 3 ? 18 + (index % 3) : 32 + (index % 3);
            KangJinStarSpearEntity.conjure(this, 0, at, this.aimAt(target),
                    order - tick, true, 1.3D, 0.55F);
            this.m_5496_(SoundEvents.f_144243_, 1.2F, 1.6F + index * 0.05F);
        }
        if (tick == 18 || tick == 32) this.m_5496_(SoundEvents.f_12317_, 0.8F, 1.6F);
    }

    /**
     * Crouches to tick 8, arcs through tick 39, then descends, and tracks the foe until tick 44.
     */
    private void leap(ServerLevel level, @Nullable LivingEntity target, int tick) {
        if (tick < 44) this.faceFoe(target);
        if (tick < 8) {
            // Crouch before the jump.
            this.still();
        } else if (tick == 8) {
            // Jump to a point 3.5 blocks up and one block back.
            this.hoverGround = this.groundBelow().f_82480_;
            // The jump point is one block behind and 3.5 up. openTowards is given points raised by
            // one block, and the result is lowered again.
            Vec3 up = this.m_20182_().m_82546_(this.facing().m_82490_(1.0D)).m_82520_(0.0D, 3.5D, 0.0D);
            this.beginArc(this.openTowards(this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    up.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 0.60D, 10);
            this.followArcOrHover(0);
            this.dustBurst(level, this.m_20182_(), 0.8D);
            this.m_5496_(SoundEvents.f_12317_, 1.0F, 1.3F);
        } else if (tick < 40) {
            this.followArcOrHover(tick - 8);
        } else {
            this.comeDown(0.30D);
        }
        // The bolt mark goes down at tick 12 with 18 for its timing, and a single spear follows at
        // tick 30.
        if (tick == 12 && target != null) {
            // Mark the target's spot for a bolt.
            KangJinStarBoltEntity.mark(this, 0, this.groundAt(target.m_20182_()), 18, 1.8D, 0.8F);
            this.m_5496_(SoundEvents.f_12521_, 0.8F, 1.7F);
        }
        if (tick == 30) {
            KangJinStarSpearEntity.conjure(this, 0, this.bodyPoint(-0.55D, 2.7D, 0.1D),
                    this.aimAt(target), 8, true, 1.3D, 0.7F);
            this.m_5496_(SoundEvents.f_144243_, 1.4F, 1.5F);
        }
    }

    /**
     * Steps forward in the 5 ticks before each blow. For the three-blow chain that is ticks 9–13,
     * 21–25 and 35–39.
     */
    private void swipes(ServerLevel level, @Nullable LivingEntity target, int tick, boolean four) {
        int[] beats = four ? SWIPE4_HITS : SWIPE_HITS;
        boolean lunging = false;
        for (int beat : beats) if (tick >= beat - 5 && tick < beat) lunging = true;
        // Stops turning two ticks after the last blow (tick 42, or 48 for four blows).
        if (tick < beats[beats.length - 1] + 2) this.faceFoe(target);
        // Closes in only while more than 1.3 away, so he never walks into the foe.
        if (lunging && this.gapTo(target) > 1.3D) this.stepForward(0.20D);
        else this.still();
        if (tick == 1) this.m_5496_(SoundEvents.f_11867_, 1.2F, 1.7F);
        if (tick < beats[0] && tick % 3 == 0) this.handSparks(level);

        for (int i = 0; i < beats.length; i++) {
            if (tick != beats[i]) continue;
            boolean closing = i == beats.length - 1;
            // The last blow of the chain passes the larger values to strike.
            this.strike(3.3D, 75.0D, closing ? 0.70F : 0.60F, 0.45D, closing ? 0.30D : 0.05D);
            this.swipeTrail(level, i, closing);
            // Each blow leaves a crack on the ground ahead of him.
            Vec3 swell = this.groundAt(this.bodyPoint(0.0D, 0.0D, closing ? 3.0D : 2.6D));
            KangJinStarBoltEntity.mark(this, 1, swell, 4,
                    closing ? 1.7D : 1.3D, 0.5F);
            this.m_5496_(SoundEvents.f_12317_, 1.3F, 1.2F + i * 0.08F);
            this.m_5496_(SoundEvents.f_12521_, 0.5F, 1.9F);
        }
        // The four-blow chain follows up with two cracks under the target.
        if (four && target != null && (tick == 54 || tick == 64)) {
            KangJinStarBoltEntity.mark(this, 1,
                    this.groundAt(target.m_20182_()), 10, 1.7D, 0.7F);
        }
    }

    /** A crescent of light along the swipe, alternating direction. */
    private void swipeTrail(ServerLevel level, int strike, boolean closing) {
        // The side vector is the facing rotated 90 degrees in the flat plane, so the arcs stay
        // level with his turn.
        Vec3 forward = this.facing();
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        Vec3 from = this.m_20182_().m_82520_(0.0D, 1.4D, 0.0D).m_82549_(forward.m_82490_(0.5D));
        if (closing) {
            // The closing blow cuts downward in front of him.
            DivineLightEntity.arc(level, from, right, new Vec3(0.0D, 1.0D, 0.0D).m_82549_(forward.m_82490_(-0.2D)),
                    Math.toRadians(150.0D), 2.4D, 0.50F, LIGHTNING, 9);
        } else {
            // Blows 0 and 2 start from one side and blow 1 from the other.
            boolean cleave = strike % 2 == 0; // alternate the side the swing starts from
            Vec3 from2 = new Vec3(0.0D, -0.7D, 0.0D).m_82549_((cleave ? right.m_82548_() : right).m_82490_(0.7D));
            DivineLightEntity.arc(level, from,
                    cleave ? forward : forward.m_82548_(),
                    from2, Math.toRadians(150.0D), 2.3D, 0.45F, LIGHTNING, 8);
        }
        // Sparks where the swipe passes.
        level.m_8767_(ParticleTypes.f_175830_, from.f_82479_ + forward.f_82479_ * 1.5D, from.f_82480_,
                from.f_82481_ + forward.f_82481_ * 1.5D, 16, 0.6D, 0.5D, 0.6D, 0.2D);
    }

    /**
     * The lunge moves at 0.62 per tick along the fixed dash line. It stops once within 0.8 of the
     * foe, but keeps testing for a catch every tick.
     */
    private void grabLunge(ServerLevel level, @Nullable LivingEntity target, int tick) {
        this.faceTowards(this.m_20182_().m_82549_(this.dashDirection));
        if (target != null && this.gapTo(target) > 0.8D) {
            this.m_20334_(this.dashDirection.f_82479_ * 0.62D, this.m_20184_().f_82480_,
                    this.dashDirection.f_82481_ * 0.62D);
        } else this.still();
        if (tick % 2 == 0) level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 1.2D,
                this.m_20189_(), 4, 0.3D, 0.4D, 0.3D, 0.05D);
        // Catch a foe that is close in front of the hands.
        if (target != null && tick >= 1) {
            Vec3 hands = this.bodyPoint(0.0D, 1.1D, 0.8D);
            Vec3 to = target.m_20191_().m_82399_().m_82546_(hands);
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            // The hands count as facing the foe when it is nearly on top (flat distance under 0.2)
            // or when its direction's dot product with his facing is over 0.3, about 72 degrees
            // off centre.
            boolean facing = flat.m_82556_() < 0.04D || flat.m_82541_().m_82526_(this.facing()) > 0.3D;
            // A catch needs a horizontal reach under 1.4 past the foe's half-width, a height
            // difference under 1.8, and a foe that FormLogic does not mark as immune to grabs.
            if (this.isFoe(target) && flat.m_82553_() - target.m_20205_() * 0.5D < 1.4D
                    && Math.abs(to.f_82480_) < 1.8D && facing && !FormLogic.grabImmune(target)) {
                // held and DATA_HELD are set together, so server logic and client rendering agree
                // on the victim.
                this.held = target;
                this.f_19804_.m_135381_(DATA_HELD, target.m_19879_());
                this.m_5496_(SoundEvents.f_12521_, 1.0F, 1.6F);
                level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20227_(0.5D),
                        target.m_20189_(), 30, 0.4D, 0.6D, 0.4D, 0.2D);
                // Switching action here ends the lunge early, so its finish never sends a caught
                // foe into GRAB_MISS.
                this.start(this.isAwakened() ? GRAB_PIERCE : GRAB_TOSS,
                        LENGTH[this.isAwakened() ? GRAB_PIERCE : GRAB_TOSS]);
            }
        }
    }

    /**
     * The victim is lifted 0.07 per tick for the first 8 ticks, from 0.9 to 1.46 above his base,
     * then held until GRAB_TOSS_AT.
     */
    private void grabToss(ServerLevel level, int tick) {
        this.still();
        LivingEntity victim = this.heldVictim();
        // With the victim gone or released, the rest of the toss only stands still.
        if (victim == null) return;
        if (tick < GRAB_TOSS_AT) {
            this.hold(victim, this.bodyPoint(0.0D, 0.9D + Math.min(tick, 8) * 0.07D, 1.25D));
            if (tick % 3 == 0) level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5D),
                    victim.m_20189_(), 6, 0.3D, 0.5D, 0.3D, 0.1D);
        } else if (tick == GRAB_TOSS_AT) {
            // Toss the victim sideways and a little forward.
            Vec3 left = new Vec3(this.facing().f_82481_, 0.0D, -this.facing().f_82479_);
            // Released first, so the hold is dropped and DATA_HELD cleared in the same tick the
            // knockback is applied.
            this.releaseHeld();
            this.hurtFoe(victim, this.power(1.0F), left.m_82549_(this.facing().m_82490_(0.4D)), 1.1D, 0.50D);
            // A bolt count of 0 means thunderFlash draws no sky bolts here, only the ground
            // crawls, burst and crack.
            this.thunderFlash(level, victim.m_20182_(), 1.2D, 0, false);
            this.m_5496_(SoundEvents.f_12314_, 1.4F, 0.8F);
        }
    }

    /**
     * The victim is lifted 0.1 per tick for 12 ticks (1.3 up to 2.5) and pierced at each PIERCE_AT
     * tick.
     */
    private void grabPierce(ServerLevel level, int tick) {
        this.still();
        LivingEntity victim = this.heldVictim();
        if (victim == null) return;
        if (tick == 2) this.say("message.wukong.kang_jin_star.as_you_wish");

        if (tick < GRAB_THROW_AT) {
            Vec3 at = this.bodyPoint(0.0D, 1.3D + Math.min(tick, 12) * 0.10D, 1.35D);
            this.hold(victim, at);
            for (int i = 0; i < PIERCE_AT.length; i++) {
                if (tick != PIERCE_AT[i]) continue;
                // Spears from around the victim, alternating high and low.
                double angle = i * 2.1D + this.f_19796_.m_188500_() * 0.6D;
                Vec3 center = victim.m_20191_().m_82399_();
                Vec3 from = center.m_82520_(Math.cos(angle) * 3.2D, (i % 2 == 0 ? 1.6D : -0.4D), Math.sin(angle) * 3.2D);
                KangJinStarSpearEntity.conjure(this, 4, from, center, 2, false, 0.9D, 0.35F);
                this.m_5496_(SoundEvents.f_144243_, 1.2F, 1.8F);
            }
            if (tick % 3 == 0) level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5D),
                    victim.m_20189_(), 6, 0.3D, 0.5D, 0.3D, 0.1D);
        } else if (tick == GRAB_THROW_AT) {
            this.releaseHeld();
            // Throw the victim forward.
            this.hurtFoe(victim, this.power(0.8F), this.facing(), 2.0D, 0.6D);
            this.thunderFlash(level, victim.m_20182_(), 1.5D, 1, false);
            this.m_5496_(SoundEvents.f_12314_, 1.6F, 0.7F);
        }
    }

    /**
     * Drops the hold when the victim is dead, removed, or more than 8 blocks away (squared
     * distance above 64), and then returns null.
     */
    private @Nullable LivingEntity heldVictim() {
        if (this.held != null && (!this.held.m_6084_() || this.held.m_213877_()
                || this.held.m_20280_(this) > 8 * 8)) this.releaseHeld();
        return this.held;
    }

    /**
     * Pins the victim: zeroes its motion, clears its accumulated fall value so being carried adds
     * nothing, and moves it to the point. Players go through the ServerPlayer override of the same
     * move.
     */
    private void hold(LivingEntity victim, Vec3 at) {
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0.0F;
        if (victim instanceof ServerPlayer player) player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        else victim.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        victim.f_19864_ = true;
    }

    /**
     * The synced id is only written off the client; the field itself is cleared on either side.
     */
    private void releaseHeld() {
        this.held = null;
        if (!this.m_9236_().f_46443_) this.f_19804_.m_135381_(DATA_HELD, -1);
    }

    // ========================================================================
    // Hovering moves
    // ========================================================================

    private void orbSwell(ServerLevel level, int tick) {
        // The sphere grows around his body: each foe is struck once as it reaches them,
        // then once more at tick 34.
        this.hover();
        // Worked radius: 1.0 at tick 5, 3.25 at tick 10, and the full 6.5 from tick 20.
        float radius = orbRadius(tick);
        Vec3 center = this.bodyPoint(0.0D, 1.1D, 0.0D);
        if (tick == 0) this.m_5496_(SoundEvents.f_12090_, 1.4F, 1.3F);
        // The struck set lets each foe be hit once while the sphere grows. Emptying it at tick 34
        // lets everyone inside be hit a second time.
        if (tick <= ORB_GROW + 2 || tick == 34) {
            if (tick == 34) this.struck.clear();
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius + 1.0D),
                    this::isFoe)) {
                // The box query with radius + 1 is only a coarse filter. A hit needs the victim's
                // box centre within the radius plus half its width.
                if (victim.m_20191_().m_82399_().m_82554_(center) <= radius + victim.m_20205_() * 0.5D
                        && this.struck.add(victim.m_20148_())) {
                    this.zapOne(victim, 0.9F, victim.m_20182_().m_82546_(center), 0.9D, 0.30D);
                }
            }
        }
        if (tick % 4 == 0) {
            this.m_5496_(SoundEvents.f_12521_, 0.5F, 1.8F + this.f_19796_.m_188501_() * 0.2F);
            for (int i = 0; i < 6; i++) {
                Vec3 direction = this.randomDirection(-0.6D).m_82490_(radius);
                level.m_8767_(ParticleTypes.f_175830_, center.f_82479_ + direction.f_82479_,
                        center.f_82480_ + direction.f_82480_, center.f_82481_ + direction.f_82481_, 2, 0.2D, 0.2D, 0.2D, 0.05D);
            }
        }
    }

    /** Radius of the growing sphere, easing up to ORB_RADIUS over ORB_GROW ticks. */
    public static float orbRadius(float tick) {
        // Clamps progress to 0–1 and applies smoothstep, so growth starts and ends slowly. It
        // takes a float so partial ticks can be passed in.
        float t = Mth.m_14036_(tick / (float) ORB_GROW, 0.0F, 1.0F);
        return ORB_RADIUS * (t * t * (3.0F - 2.0F * t)); // smoothstep
    }

    private void orbBurst(ServerLevel level, int tick) {
        // He hovers for the first ten ticks, so the burst at tick 6 goes off in the air, and then
        // descends.
        if (tick < 10) this.hover();
        else this.comeDown(0.30D);
        if (tick != ORB_BURST_AT) return;

        Vec3 ground = this.groundBelow();
        // A shock wave rolling out over the ground.
        KangJinStarWaveEntity.ring(this, ground, 16.0D, 0.75D, 0.70F);

        Vec3 center = this.bodyPoint(0.0D, 1.1D, 0.0D);
        DivineLightEntity.burst(level, center, new Vec3(0.0D, 1.0D, 0.0D), 7.0D, LIGHTNING_BLUE, 0.5F, 10);
        DivineLightEntity.burst(level, ground.m_82520_(0.0D, 0.2D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D), 5.0D, LIGHTNING, 0.4F, 9);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // Six bolts from the core down to the ground around him.
        for (int i = 0; i < 6; i++) {
            // Six bolts 60 degrees apart, each jittered by up to 0.5 radians, land 4 blocks from
            // the ground point.
            double angle = i * Math.PI / 3.0D + this.f_19796_.m_188500_() * 0.5D;
            DivineLightEntity.bolt(level, center, ground.m_82520_(Math.cos(angle) * 4.0D, 0.1D, Math.sin(angle) * 4.0D),
                    LIGHTNING, 0.2F, 6);
        }
        this.m_5496_(SoundEvents.f_12090_, 2.0F, 1.0F);
        this.m_5496_(SoundEvents.f_11913_, 1.0F, 1.5F);
    }

    /**
     * Marks fall on ticks 0, 9, …, 45; the cap of 60 − 15 gives six marks and leaves the last 15
     * ticks quiet.
     */
    private void trackCall(ServerLevel level, @Nullable LivingEntity target, int tick) {
        this.hover();
        this.faceFoe(target);
        // Every nine ticks a bolt mark lands at the target's feet, called down by his raised hand.
        if (tick % 9 == 0 && tick <= LENGTH[TRACK_CALL] - 15 && target != null) {
            KangJinStarBoltEntity.mark(this, 0,
                    this.groundAt(target.m_20182_()), 14, 1.6D, 0.7F);
            Vec3 hand = this.bodyPoint(-0.45D, 2.9D, 0.15D);
            DivineLightEntity.bolt(level, hand, hand.m_82520_(this.f_19796_.m_188583_() * 0.6D, 6.0D,
                    this.f_19796_.m_188583_() * 0.6D), LIGHTNING, 0.18F, 5);
            this.m_5496_(SoundEvents.f_12521_, 0.6F, 1.8F);
        }
    }

    private void ballsSpears(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Rising, he throws four spears before summoning the orbs.
        this.faceFoe(target);
        this.riseTo(2.0D, 0.25D);
        // tick / 5 is 2, 3, 4 and 5 on these ticks, so ticks 10 and 20 throw from one hand and 15
        // and 25 from the other.
        if (tick == 10 || tick == 15 || tick == 20 || tick == 25) {
            // Alternating hands.
            double side = (tick / 5) % 2 == 0 ? 0.55D : -0.55D;
            KangJinStarSpearEntity.conjure(this, 0, this.bodyPoint(side, 2.1D, 0.5D),
                    this.aimAt(target), 3, true, 1.2D, 0.50F);
            this.m_5496_(SoundEvents.f_144243_, 1.1F, 1.7F);
        }
    }

    private void ballsFire(@Nullable LivingEntity target, int tick) {
        this.hover();
        this.faceFoe(target);
        // Each shot is {tick, orbs launched}: awakened, three volleys of three; otherwise
        // single orbs and a final pair.
        int[][] shots = this.isAwakened()
                ? new int[][]{{4, 3}, {18, 3}, {32, 3}}
                : new int[][]{{4, 1}, {18, 1}, {32, 1}, {46, 2}};
        for (int[] shot : shots) {
            if (tick != shot[0]) continue;
            Vec3 spot = target != null ? target.m_20182_() : this.m_20182_().m_82549_(this.facing().m_82490_(6.0D));
            Vec3 toward = new Vec3(spot.f_82479_ - this.m_20185_(), 0.0D, spot.f_82481_ - this.m_20189_());
            // Straight above or below the spot the flat direction vanishes, so the x axis serves
            // as the side line.
            Vec3 side = toward.m_82556_() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(-toward.f_82481_, 0.0D, toward.f_82479_).m_82541_();
            // Orbs of one volley land side by side across the line to the target.
            for (int i = 0; i < shot[1]; i++) {
                // Worked offsets: a single orb lands on the line, a pair lands at ±1.6, and three
                // land at −2.4, 0 and 2.4.
                double offset = shot[1] == 1 ? 0.0D : shot[1] == 2 ? (i == 0 ? -1.6D : 1.6D) : (i - 1) * 2.4D;
                KangJinStarOrbEntity orb = this.nextOrb();
                if (orb != null) orb.launch(this.groundAt(spot.m_82549_(side.m_82490_(offset))), 22);
            }
            this.m_5496_(SoundEvents.f_12317_, 0.9F, 1.5F);
        }
    }

    /**
     * Returns the first orb still alive and unlaunched. It returns null once they are used up or
     * destroyed, and the shot is then skipped.
     */
    private @Nullable KangJinStarOrbEntity nextOrb() {
        for (KangJinStarOrbEntity orb : this.orbs) if (orb.m_6084_() && !orb.launched()) return orb;
        return null;
    }

    /** Whether his summoned orbs should stay: only while they orbit or are being fired. */
    public boolean keepsBalls() {
        // Public query for whether the summoned orbs should stay alive right now.
        return this.getAction() == BALLS_ORBIT || this.getAction() == BALLS_FIRE;
    }

    // ========================================================================
    // Dragon form
    // ========================================================================

    private void dragonRise(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Through tick 25 he rises 1.6 above hoverGround at 0.1 per tick while bolts hit his chest
        // every fourth tick.
        if (tick < 26) {
            // Prelude: he lifts slightly while bolts strike him from above.
            this.faceFoe(target);
            this.riseTo(1.6D, 0.10D);
            if (tick % 4 == 0) {
                Vec3 chest = this.bodyPoint(0.0D, 1.3D, 0.0D);
                DivineLightEntity.bolt(level, chest.m_82520_(this.f_19796_.m_188583_() * 2.0D, 12.0D,
                        this.f_19796_.m_188583_() * 2.0D), chest, LIGHTNING, 0.3F, 5);
                this.m_5496_(SoundEvents.f_12089_, 0.9F, 1.4F);
            }
            return;
        }
        // Tick 26 is the value DRAGON_FLASH holds; form, flight flags and circuit all change on
        // that one tick.
        if (tick == 26) {
            // The circuit is centred where he transforms, at ground height.
            this.anchor = new Vec3(this.m_20185_(), this.hoverGround, this.m_20189_());
            // A random start angle from 0 to 2π, so the soar enters the circuit at a different
            // point each fight.
            this.circleAngle = this.f_19796_.m_188500_() * 6.2831854820251465D;
            this.setForm(DRAGON);
            // Sets the same flags flyTo sets each tick, so the dragon passes through terrain for
            // the whole flight.
            this.f_19794_ = true;
            this.m_20242_(true);
            Vec3 core = this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
            // The transformation flash.
            level.m_8767_(ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 2, 0.2D, 0.2D, 0.2D, 0.0D);
            DivineLightEntity.burst(level, core, new Vec3(0.0D, 1.0D, 0.0D), 6.0D, LIGHTNING, 0.5F, 12);
            DivineLightEntity.burst(level, core, this.facing(), 4.0D, LIGHTNING_BLUE, 0.35F, 10);
            DivineLightEntity.bolt(level, core.m_82520_(0.0D, 18.0D, 0.0D), core, LIGHTNING, 0.6F, 8);
            this.m_5496_(SoundEvents.f_11894_, 2.5F, 1.35F);
            this.m_5496_(SoundEvents.f_12090_, 2.0F, 0.9F);
        }
        // Ticks 26–35 each climb 0.55, about 5.5 blocks in all before the soar.
        this.flyTo(this.m_20182_().m_82520_(0.0D, 0.55D, 0.0D)); // climb
    }

    private void dragonSoar(int tick) {
        Vec3 to = this.circlePoint(this.circleAngle);
        // f runs from 1/30 to exactly 1 over the 30 ticks. The smoothstep e eases the blend, and
        // the sine adds a bump that peaks 4 blocks up halfway.
        double f = (tick + 1) / (double) LENGTH[DRAGON_SOAR];
        double e = f * f * (3.0D - 2.0D * f);
        // The soar ends exactly on circlePoint(circleAngle), where the storm's first step
        // continues from.
        Vec3 point = this.flightFrom.m_165921_(to, e).m_82520_(0.0D, 4.0D * Math.sin(Math.PI * f), 0.0D); // arc up into the circuit
        this.flyTo(point);
        if (tick == 10) this.m_5496_(SoundEvents.f_11894_, 2.0F, 1.5F);
    }

    private void dragonStorm(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // 2π / 84 ≈ 0.0748 radians per tick; the 110-tick storm covers about 1.3 laps.
        this.circleAngle += 0.07479982716696602D; // one lap every LAP_TICKS
        this.flyTo(this.circlePoint(this.circleAngle));

        // Fires on ticks 6, 24, 42, 60, 78 and 96, six volleys of six marks each.
        if (tick % 18 == 6) {
            // Six bolt marks: two on and near the target, the rest scattered around the circuit.
            List<Vec3> spots = new ArrayList<>();
            if (target != null) {
                spots.add(this.groundAt(target.m_20182_()));
                spots.add(this.groundAt(target.m_20182_().m_82549_(this.randomFlat().m_82490_(2.5D + this.f_19796_.m_188500_()))));
            }
            // Starts from however many target spots were added, so there are always six marks: two
            // near the target plus four scattered, or six scattered 2–11 blocks from the anchor.
            for (int i = spots.size(); i < 6; i++) {
                spots.add(this.groundAt(this.anchor.m_82549_(this.randomFlat().m_82490_(2.0D + this.f_19796_.m_188500_() * 9.0D))));
            }
            for (Vec3 spot : spots) {
                KangJinStarBoltEntity.mark(this, 0, spot, 16 + this.f_19796_.m_188503_(4), 1.8D, 0.8F);
            }
            Vec3 head = this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
            DivineLightEntity.bolt(level, head, head.m_82520_(this.f_19796_.m_188583_() * 4.0D, 8.0D,
                    this.f_19796_.m_188583_() * 4.0D), LIGHTNING, 0.3F, 5);
            this.m_5496_(SoundEvents.f_12090_, 1.6F, 1.2F);
        }
        if (tick % 30 == 15) this.m_5496_(SoundEvents.f_11894_, 1.5F, 1.5F);
    }

    private void dragonDive(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Once he is human the dive has already landed, and the remaining ticks do nothing.
        if (!this.isDragon()) return;
        if (tick < 14) {
            // Climb while circling on, then dive from wherever he is at DIVE_FROM.
            this.circleAngle += 0.04487989630017961D;
            // Climbs 0.25 per tick while circling, up to 3.25 above the circuit by tick 13.
            this.flyTo(this.circlePoint(this.circleAngle).m_82520_(0.0D, tick * 0.25D, 0.0D));
            if (tick == 2) this.m_5496_(SoundEvents.f_11894_, 2.5F, 1.25F);
            this.flightFrom = this.m_20182_();
            return;
        }
        if (tick < DIVE_IMPACT) {
            // Accelerating dive onto the marked spot.
            double f = (tick - DIVE_FROM + 1) / (double) (DIVE_IMPACT - DIVE_FROM);
            this.flyTo(this.flightFrom.m_165921_(this.diveTo.m_82520_(0.0D, 0.2D, 0.0D), f * f));
            if (tick % 2 == 0) level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 1.0D,
                    this.m_20189_(), 10, 0.8D, 0.8D, 0.8D, 0.1D);
            return;
        }
        // Reached at tick 28 (DIVE_IMPACT). Starting DOWNED here ends the dive before its full 44
        // ticks.
        this.impact(level);
        this.start(DOWNED, LENGTH[DOWNED]);
    }

    private void impact(ServerLevel level) {
        // Strike at the marked spot, or below him if none was set.
        Vec3 at = this.diveTo.m_82556_() > 0 ? this.diveTo : this.groundBelow();
        // Hits foes within 4.5 blocks horizontally at 1.3× power, the strongest strength passed to
        // zap in this class.
        this.zap(at, 4.5D, 1.3F, 1.2D, 0.60D);
        KangJinStarWaveEntity.ring(this, at, 12.0D, 0.80D, 0.60F);

        this.thunderFlash(level, at, 4.5D, 4, true);
        this.dustBurst(level, at, 3.0D);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 1.0D, at.f_82481_, 2, 0.3D, 0.3D, 0.3D, 0.0D);
        this.m_5496_(SoundEvents.f_11913_, 2.0F, 0.9F);
        this.m_5496_(SoundEvents.f_12090_, 2.5F, 0.8F);
        // He takes human form at the impact point, so he lands where the damage hits.
        this.becomeHuman(at);
    }

    /** Back to human form, standing on the ground at the given point if there is room. */
    private void becomeHuman(Vec3 at) {
        // Clears form, flight flags and motion together so nothing from the flight carries over.
        this.setForm(HUMAN);
        this.f_19794_ = false;
        this.m_20242_(false);
        this.m_20256_(Vec3.f_82478_);
        Vec3 ground = this.groundAt(at);
        // Moves only to the ground spot when his box fits there without collision; otherwise he
        // stands half a block above the given point.
        if (this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(ground.m_82546_(this.m_20182_())))) {
            this.m_6034_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
        } else {
            this.m_6034_(at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_);
        }
        // Emptied so the segmented body does not keep stale segment positions for the next
        // transformation.
        this.body.clear();
    }

    /**
     * Worked: angle 0 gives anchor + (9, 12, 0); angle π/4 gives about (6.36, 13.5, 6.36).
     */
    private Vec3 circlePoint(double angle) {
        return this.anchor.m_82520_(Math.cos(angle) * CIRCLE_RADIUS,
                CIRCLE_HEIGHT + 1.5D * Math.sin(angle * 2.0), Math.sin(angle) * CIRCLE_RADIUS);
    }

    /** Move the dragon body to a point this tick and face along the motion. */
    private void flyTo(Vec3 point) {
        // Halts the navigator so pathing cannot fight the scripted flight.
        this.m_21573_().m_26573_();
        this.f_19794_ = true;
        this.m_20242_(true);
        Vec3 move = point.m_82546_(this.m_20182_());
        // The whole remaining offset becomes this tick's motion, so with no collision he reaches
        // the point in one tick.
        this.m_20256_(move);
        this.f_19812_ = true;
        if (move.m_82556_() > 1.0E-4D) {
            // Yaw comes from horizontal motion, with the same −90 conversion as the intro. Pitch
            // is the negative climb angle, so a straight 0.55 climb gives −90 degrees.
            float yaw = (float) (Mth.m_14136_(move.f_82481_, move.f_82479_) * 57.29577951308232D) - 90.0F;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
            this.m_146926_((float) -Math.toDegrees(Math.atan2(move.f_82480_,
                    Math.sqrt(move.f_82479_ * move.f_82479_ + move.f_82481_ * move.f_82481_))));
        }
    }

    // ========================================================================
    // Enchant rite
    // ========================================================================

    private void enchantSpears(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Eight spears, one every five ticks, each leaving a field where it lands.
        this.hover();
        this.faceFoe(target);
        // Fires on ticks 2, 7, …, 37, giving layers 0–7.
        if (tick < 2 || (tick - 2) % 5 != 0 || (tick - 2) / 5 >= 8) return;
        int layer = (tick - 2) / 5;
        // Spawn points step around an ellipse behind him.
        double angle = layer * 2.4D;
        // The layer angle advances 2.4 radians per layer, scattering the spawn points around the
        // ellipse rather than walking them in order.
        Vec3 at = this.bodyPoint(Math.cos(angle) * 1.8D, 2.2D + Math.sin(angle) * 0.8D, -0.3D);
        // Layers 0, 3 and 6 aim straight at the target's feet. The others land 1.5–3.5 blocks off
        // in a random flat direction.
        Vec3 aim = target != null ? target.m_20182_().m_82549_(this.randomFlat().m_82490_(
                layer % 3 == 0 ? 0.0D : 1.5D + this.f_19796_.m_188500_() * 2.0D))
                : this.m_20182_().m_82549_(this.facing().m_82490_(6.0D));
        KangJinStarSpearEntity.conjure(this, 1, at, aim, 4, false, 1.6D, 0.6F)
                .field(100, 0.3F);

        this.m_5496_(SoundEvents.f_144243_, 1.3F, 1.5F + this.f_19796_.m_188501_() * 0.3F);
    }

    private void enchantBurst(ServerLevel level, int tick) {
        // He awakens in a burst of light and bolts, then lands.
        if (tick < 6) this.hover();
        else this.comeDown(0.30D);
        // All effects fire on tick 0. He hovers until tick 6 and then descends.
        if (tick == 0) {
            this.setAwakened(true);
            this.say("message.wukong.kang_jin_star.white_hair");
            Vec3 core = this.bodyPoint(0.0D, 1.3D, 0.0D);
            level.m_8767_(ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 3, 0.3D, 0.3D, 0.3D, 0.0D);
            // Bursts upward, forward and sideways, and a star.
            DivineLightEntity.burst(level, core, new Vec3(0.0D, 1.0D, 0.0D), 9.0D, LIGHTNING, 0.6F, 14);
            DivineLightEntity.burst(level, core, this.facing(), 7.0D, LIGHTNING_BLUE, 0.45F, 12);
            DivineLightEntity.burst(level, core, new Vec3(this.facing().f_82481_, 0.0D, -this.facing().f_82479_),
                    7.0D, LIGHTNING_BLUE, 0.45F, 12);
            DivineLightEntity.star(level, core, this.facing(), 6.0D, LIGHTNING, 12);
            // Bolts down to the ground around him.
            Vec3 ground = this.groundBelow();
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4.0D + this.f_19796_.m_188500_() * 0.3D;
                // x and z use separate random radii, so the bolt ends scatter rather than sitting
                // on a circle.
                DivineLightEntity.bolt(level, core, ground.m_82520_(Math.cos(angle) * (2.0D + this.f_19796_.m_188500_()
                        * 4.0D), 0.1D, Math.sin(angle) * (2.0D + this.f_19796_.m_188500_() * 4.0D)), LIGHTNING, 0.25F, 8);
            }
            this.m_5496_(SoundEvents.f_12090_, 3.0F, 0.8F);
            this.m_5496_(SoundEvents.f_11739_, 2.0F, 0.6F);
        }
        if (tick == 8) this.m_5496_(SoundEvents.f_12090_, 2.0F, 1.1F);
    }

    // ========================================================================
    // Spear sweep
    // ========================================================================

    /** Rising, he conjures a fan of spears that wait until the sweep fires them. */
    private void sweepRise(ServerLevel level, @Nullable LivingEntity target, int tick) {
        this.faceFoe(target);
        this.riseTo(4.0D, 0.25D);
        if (tick == 8) this.say("message.wukong.kang_jin_star.sweep");
        // Spears appear on ticks 6, 8, …, 32, fourteen in all (index 0–13).
        if (tick >= 6 && (tick - 6) % 2 == 0 && (tick - 6) / 2 < SWEEP_SPEARS) {
            int i = (tick - 6) / 2;
            // The fan spreads from -80 to +80 degrees in an arc behind and above him.
            double theta = Math.toRadians(-80.0D + 160.0D * i / (SWEEP_SPEARS - 1));
            // Index 0 sits about 2.95 to one side and 2.05 up, and the middle of the fan reaches
            // about 4.2 up, one block behind him.
            Vec3 at = this.bodyPoint(Math.sin(theta) * 3.0D, 1.6D + Math.cos(theta) * 2.6D, -1.0D);
            Vec3 aim = target != null ? target.m_20182_()
                    : this.m_20182_().m_82549_(this.facing().m_82490_(8.0D));
            // Launch tick far off: the spear waits until launchFanSpear throws it.
            KangJinStarSpearEntity spear = KangJinStarSpearEntity.conjure(this, 2,
                    at, aim, 100000, false, 1.7D, 0.6F);
            // Appended in conjure order, so list index equals fan index, both in sweepFire's
            // volley and in launchFanSpear's line position.
            this.fan.add(spear);

            this.m_5496_(SoundEvents.f_144243_, 1.2F, 1.2F + i * 0.04F);
        }
        // Every sixth tick a bolt strikes his raised hand, with the crackle's pitch rising by
        // 0.005 per tick.
        if (tick % 6 == 0) {
            Vec3 hand = this.bodyPoint(-0.5D, 3.1D, 0.3D);
            DivineLightEntity.bolt(level, hand.m_82520_(this.f_19796_.m_188583_(), 9.0D, this.f_19796_.m_188583_()), hand,
                    LIGHTNING, 0.2F, 4);
            this.m_5496_(SoundEvents.f_12521_, 0.6F, 1.5F + tick * 0.005F);
        }
    }

    /** Fires one fan spear every other tick. */
    private void sweepFire(@Nullable LivingEntity target, int tick) {
        this.hover();
        // Odd ticks 1, 3, …, 27 throw indices 0–13. Later odd ticks find no spear left and return.
        if (tick < 1 || (tick - 1) % 2 != 0) return;
        this.launchFanSpear((tick - 1) / 2);
    }

    /** Throws one waiting fan spear at its spot in the line across the sweep's aim. */
    private void launchFanSpear(int index) {
        // Out-of-range indices are ignored, so an empty or short fan is harmless.
        if (index < 0 || index >= this.fan.size()) return;
        KangJinStarSpearEntity spear = this.fan.get(index);
        // Dead spears are skipped, and a spear counts as launched once its launchTick reads below
        // the 100000 that sweepRise gave it.
        if (!spear.m_6084_() || spear.launchTick() < 100000) return;
        // Spots run from one side to the other, alternately nearer and farther.
        Vec3 side = new Vec3(this.sweepAim.f_82481_, 0.0D, -this.sweepAim.f_82479_);
        // Sideways runs from +6 at index 0 to −6 at index 13, in steps of 12 / 13 ≈ 0.92.
        double sideways = 6.0D - 12.0D * index / Math.max(1, SWEEP_SPEARS - 1);
        // Worked: with depth 10, even indices land about 8.4 ahead and odd ones about 11.6, each
        // jittered by ±0.5.
        double forward = this.sweepDepth + ((index % 2 == 0) ? -1.6D : 1.6D) + (this.f_19796_.m_188500_() - 0.5D);
        // Measured from the point under him at hoverGround height, so his hovering altitude does
        // not shift the line.
        spear.launch(this.groundAt(new Vec3(this.m_20185_(), this.hoverGround, this.m_20189_())
                .m_82549_(this.sweepAim.m_82490_(forward)).m_82549_(side.m_82490_(sideways))));
    }

    // ========================================================================
    // Hits
    // ========================================================================

    private Vec3 aimAt(@Nullable LivingEntity target) {
        // Aims at 35% of the target's height. Without a target it aims 8 blocks ahead.
        return target != null ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D)
                : this.m_20182_().m_82549_(this.facing().m_82490_(8.0D));
    }

    /** Hits every foe within a radius of a point; returns how many were hurt. */
    public int zap(Vec3 center, double radius, float strength, double push, double lift) {
        // Zero or negative strength hits nothing and counts 0.
        if (strength <= 0.0F) return 0;
        int count = 0;
        // The coarse box reaches radius + 0.5 sideways and 3.5 vertically. The filter then uses
        // the foe's own Y, so only horizontal distance is tested. Worked: radius 4.5 and foe width
        // 0.6 give a reach of 4.8.
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5D, 3.5D, radius + 0.5D),
                foe -> this.isFoe(foe) && foe.m_20275_(center.f_82479_, foe.m_20186_(), center.f_82481_)
                        <= (radius + foe.m_20205_() * 0.5D) * (radius + foe.m_20205_() * 0.5D))) {
            if (this.zapOne(victim, strength, victim.m_20182_().m_82546_(center), push, lift)) count++;
        }
        return count;
    }

    /**
     * Same strength rule as zap, for a single victim with an explicit push direction.
     */
    public boolean zapOne(LivingEntity victim, float strength, Vec3 away, double push, double lift) {
        if (strength <= 0.0F) return false;
        return this.hurtFoe(victim, this.power(strength), away, push, lift);
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Hits in quick succession should all land: clear the invulnerability left by his own last hit.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) victim.f_19802_ = 0;
        boolean hurt = super.hurtFoe(victim, damage, away, push, lift);
        // Only hits that actually hurt add a shock stack.
        if (hurt) this.shock(victim);
        return hurt;
    }

    /** Three hits, each within ten seconds of the last, shock the victim. */
    private void shock(LivingEntity victim) {
        // Nothing is counted when shock is off in the config or the victim is thunder-immune.
        if (!KangJinStarConfig.shock() || FormLogic.thunderImmune(victim)) return;
        CompoundTag data = victim.getPersistentData();
        long now = this.m_9236_().m_46467_();
        // Hits more than 200 ticks apart restart the count at 1. Worked: hits at times 0, 150 and
        // 300 count 1, 2 and 3, which shocks.
        int count = now - data.m_128454_(SHOCK_AT) > 200 ? 1 : data.m_128451_(SHOCK) + 1;
        // Every counted hit refreshes the timestamp, so the 200-tick window is measured from the
        // previous hit, not the first.
        data.m_128356_(SHOCK_AT, now);
        if (count >= 3) {
            // Reset after a shock, so the next hit inside the window counts 1 again.
            count = 0;
            // Brief slowness and weakness.
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 80, 1), this);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 80, 0), this);
            if (this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5D),
                        victim.m_20189_(), 30, 0.4D, 0.6D, 0.4D, 0.2D);
            }
            if (victim instanceof ServerPlayer player) {
                // Sent as the overlay message rather than to chat.
                player.m_5661_(Component.m_237115_("message.wukong.kang_jin_star.shocked")
                        .m_130940_(ChatFormatting.AQUA), true);
            }
        }
        // Saved on the victim, so the stacks outlive this boss entity and any other boss using the
        // same keys.
        data.m_128405_(SHOCK, count);
    }

    /** Sky bolts around a point, with ground crawls; more of both when big. */
    public void thunderFlash(ServerLevel level, Vec3 at, double radius, int bolts, boolean crawl) {
        // The first bolt always strikes the point itself; the rest fall 0.4–1.0 × radius away. A
        // count of 0 draws no sky bolts.
        for (int i = 0; i < bolts; i++) {
            Vec3 struck = i == 0 ? at : at.m_82549_(this.randomFlat().m_82490_(radius * (0.4D + this.f_19796_.m_188500_() * 0.6D)));
            DivineLightEntity.bolt(level, struck.m_82520_(this.f_19796_.m_188583_() * 0.5D, 14.0D + radius,
                    this.f_19796_.m_188583_() * 0.5D), struck, LIGHTNING, i == 0 ? (crawl ? 0.75F : 0.45F) : 0.3F,
                    crawl ? 9 : 7);
        }
        // Short bolts crawling out over the ground from the impact point.
        int crawls = crawl ? 6 : 3;
        // Six crawls for a big flash and three for a small one, each reaching 0.6–1.1 × radius.
        for (int i = 0; i < crawls; i++) {
            Vec3 end = at.m_82549_(this.randomFlat().m_82490_(radius * (0.6D + this.f_19796_.m_188500_() * 0.5D)))
                    .m_82520_(0.0D, 0.1D, 0.0D);
            DivineLightEntity.bolt(level, at.m_82520_(0.0D, 0.15D, 0.0D), end, LIGHTNING, 0.12F, 5);
        }
        // A flash over the struck ground, sparks, and a crack.
        DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.12D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                radius * 1.2D, LIGHTNING_BLUE, crawl ? 0.4F : 0.25F, 8);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                crawl ? 60 : 20, radius * 0.4D, 0.4D, radius * 0.4D, 0.25D);
        if (crawl) level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 1.0D, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // The crack is half the radius but never smaller than 0.6.
        this.groundCrack(level, at, Math.max(0.6D, radius * 0.5D));
    }

    /** Lightning erupting upward from the ground, sized to the radius. */
    public void eruption(ServerLevel level, Vec3 at, double radius) {
        // Main bolt plus a couple of smaller ones.
        DivineLightEntity.bolt(level, at, at.m_82520_(this.f_19796_.m_188583_() * 0.2D, 4.5D,
                this.f_19796_.m_188583_() * 0.2D), LIGHTNING, 0.45F, 7);
        // Two small bolts rise from within half the radius of the main one.
        for (int i = 0; i < 2; i++) {
            Vec3 foot = at.m_82549_(this.randomFlat().m_82490_(radius * 0.5D));
            DivineLightEntity.bolt(level, foot, foot.m_82520_(this.f_19796_.m_188583_() * 0.4D,
                    2.0D + this.f_19796_.m_188500_() * 1.5D, this.f_19796_.m_188583_() * 0.4D), LIGHTNING, 0.2F, 5);
        }
        DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.12D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D), radius * 1.3D, LIGHTNING_BLUE, 0.3F, 8);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.8D, at.f_82481_,
                24, radius * 0.3D, 0.8D, radius * 0.3D, 0.2D);
        // The crack is sized to 60% of the radius.
        this.groundCrack(level, at, radius * 0.6D);
    }

    // ========================================================================
    // Effects
    // ========================================================================

    private void handSparks(ServerLevel level) {
        // Takes side −1 and +1, one burst per hand.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 hand = this.bodyPoint(side * 0.45D, 1.0D, 0.45D);
            level.m_8767_(ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.12D, 0.12D, 0.12D, 0.08D);
        }
    }

    /** A few short arcs snapping around the torso. */
    private void bodyArcs(ServerLevel level, int arcs, double radius) {
        // Arcs fan out from chest height, reaching 0.6–1.2 × radius.
        Vec3 center = this.bodyPoint(0.0D, 1.2D, 0.0D);
        for (int i = 0; i < arcs; i++) {
            DivineLightEntity.bolt(level, center, center.m_82549_(this.randomDirection(-0.5D)
                    .m_82490_(radius * (0.6D + this.f_19796_.m_188500_() * 0.6D))), LIGHTNING, 0.12F, 4);
        }
    }

    // ========================================================================
    // Movement helpers
    // ========================================================================

    /** Ease up or down to a height above the hover ground. */
    private void riseTo(double height, double speed) {
        // Halts the navigator, then moves vertically only.
        this.m_21573_().m_26573_();
        this.m_20242_(true);
        // Clamped both ways.
        double dy = Mth.m_14008_(this.hoverGround + height - this.m_20186_(), -speed, speed);
        this.m_20334_(0.0D, dy, 0.0D);
        this.f_19812_ = true;
    }

    private void comeDown(double speed) {
        this.m_21573_().m_26573_();
        // On the ground he only zeroes horizontal motion, keeping the vertical part as it is.
        if (this.m_20096_()) {
            this.m_20242_(false);
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        } else {
            this.m_20242_(true);
            this.m_20334_(0.0D, -speed, 0.0D);
            this.f_19812_ = true;
        }
    }

    /** Hover moves measure their height from the ground they start over. */
    @Override
    protected void start(int action, int length) {
        // Only three hover moves record their ground here. The turning points and the leap set
        // hoverGround themselves, and dragon form is skipped so the flight's ground stays fixed.
        super.start(action, length);
        if (!this.isDragon() && (action == ORB_RISE || action == TRACK_RISE || action == BALLS_SPEARS)) {
            this.hoverGround = this.groundBelow().f_82480_;
        }
    }

    private double gapTo(@Nullable LivingEntity target) {
        // With no target the gap reads 3.0, so swipes still step in (above 1.3) and the lunge
        // keeps moving (above 0.8).
        return target == null ? 3.0D : this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D;
    }

    /** Top of the first solid block below him, searched up to 24 blocks down. */
    private Vec3 groundBelow() {
        // Starts at the block containing his feet raised by 0.5, then checks up to 24 blocks below
        // it.
        BlockPos at = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_());
        for (int drop = 0; drop < 24; drop++) {
            BlockPos below = at.m_6625_(drop + 1);
            // The first block with a non-empty collision shape counts as ground. Its shape's top
            // is used, so slabs and similar blocks give their real height.
            if (!this.m_9236_().m_8055_(below).m_60812_(this.m_9236_(), below).m_83281_()) {
                return new Vec3(this.m_20185_(), below.m_123342_() + this.m_9236_().m_8055_(below)
                        .m_60812_(this.m_9236_(), below).m_83297_(Direction.Axis.Y), this.m_20189_());
            }
        }
        // With no ground found within 24 blocks, he uses a point 4 below himself.
        return this.m_20182_().m_82492_(0.0D, 4.0D, 0.0D);
    }

    /** Standing spot under a point: an empty block over a solid one, searched from 3 above to 9 below. */
    public Vec3 groundAt(Vec3 at) {
        // Starts 3 above the point and steps down through 13 positions, to 9 below.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 3.0D, at.f_82481_);
        for (int up = 0; up <= 12; up++) {
            BlockPos feet = base.m_6625_(up);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                // Returns the whole-block Y of the empty feet position, not the height of a
                // partial block top.
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        // With no standing spot in range, the point is returned unchanged.
        return at;
    }

    // ========================================================================
    // Stagger (poise)
    // ========================================================================

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Worked: three blows of 19 add up to 57, which crosses 48. The stagger only starts if the
        // current action can be broken off; otherwise poise stays high and keeps draining.
        this.poise += amount;
        if (this.poise >= 48.0F && canBreakOff(this.getAction())) {
            this.poise = 0.0F;
            // Releases any hold in case a stagger ever interrupts a grab.
            this.releaseHeld();
            this.m_20242_(false);
            this.m_5496_(SoundEvents.f_12323_, 1.4F, 1.2F);
            this.start(STAGGER, LENGTH[STAGGER]);
        }
    }

    /** Actions a stagger may interrupt; grabs, phase moves and the sweep are never broken off. */
    private static boolean canBreakOff(int action) {
        // Idle and the ordinary ground and hover moves can be interrupted.
        return switch (action) {
            case 0, INTRO, SPEARS, LEAP, SWIPES, GRAB_CHARGE, GRAB_MISS, ORB_RISE, TRACK_RISE, TRACK_CALL,
                    HOVER_LAND, BALLS_SPEARS, BALLS_ORBIT, SWIPES4 -> true;
            default -> false;
        };
    }

    // ========================================================================
    // Death, cleanup
    // ========================================================================

    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity killed) {
        // Speaks only when the victim is a player.
        if (killed instanceof Player) this.say("message.wukong.kang_jin_star.victory");
        return super.m_214076_(level, killed);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The dragon body is ticked on both sides.
        if (this.isDragon()) {
            // Forward is this tick's movement; when he has barely moved it falls back to his look
            // angles.
            Vec3 forward = this.m_20182_().m_82492_(this.f_19854_, this.f_19855_, this.f_19856_);
            if (forward.m_82556_() < 1.0E-4D) forward = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
            // The body is fed a point one block above his position.
            this.body.tick(this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), forward);
        }
        // The client branch returns early, so the hold release and dragon landing below run only
        // on the server.
        if (this.m_9236_().f_46443_) {
            // A form change seen here restarts the transition timer, and entering dragon form
            // clears the body's segment positions.
            if (this.getForm() != this.lastForm) {
                this.lastForm = this.getForm();
                this.formChangedAt = this.f_19797_;
                if (this.lastForm == DRAGON) this.body.clear();
            }
            // Sparks around the awakened human form.
            if (this.isAwakened() && this.m_6084_() && !this.isDragon() && this.f_19796_.m_188503_(4) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_175830_, this.m_20185_() + this.f_19796_.m_188583_() * 0.4D,
                        this.m_20186_() + 0.5D + this.f_19796_.m_188500_() * 1.6D, this.m_20189_() + this.f_19796_.m_188583_() * 0.4D,
                        0.0D, 0.02D, 0.0D);
            }
            return;
        }
        // Any hold outside the toss or pierce is dropped. A dragon form outliving the untouchable
        // actions, such as after an interruption, is landed at once.
        if (this.held != null && this.getAction() != GRAB_TOSS && this.getAction() != GRAB_PIERCE) this.releaseHeld();
        // Dragon form outside the dragon actions means the form outlived them: land.
        if (this.isDragon() && !this.isUntouchableAction(this.getAction())) this.becomeHuman(this.m_20182_());
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Releases the hold, then discards every spear, bolt, orb and wave he owns within 64
        // blocks of his block position.
        this.releaseHeld();
        AABB area = new AABB(this.m_20183_()).m_82400_(64.0D);
        level.m_6443_(KangJinStarSpearEntity.class, area, e -> e.ownedBy(this)).forEach(e -> e.m_146870_());
        level.m_6443_(KangJinStarBoltEntity.class, area, e -> e.ownedBy(this)).forEach(e -> e.m_146870_());
        level.m_6443_(KangJinStarOrbEntity.class, area, e -> e.ownedBy(this)).forEach(e -> e.m_146870_());
        level.m_6443_(KangJinStarWaveEntity.class, area, e -> e.ownedBy(this)).forEach(e -> e.m_146870_());
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // He dies in human form.
        if (this.isDragon()) this.becomeHuman(this.m_20182_());
        // Landing first means the base death handling sees the human form and its dimensions.
        super.m_6667_(cause);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12323_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12322_; }

    /**
     * The voice pitch is 1.3–1.4.
     */
    @Override
    public float m_6100_() { return 1.3F + this.f_19796_.m_188501_() * 0.1F; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Footsteps are fixed and quiet, whatever block state is passed in.
        this.m_5496_(SoundEvents.f_12591_, 0.25F, 1.2F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only opener, afterSweep and awakened are added here. Poise, sweepCooldown, introPending,
        // the hold and all dragon flight state are not saved.
        tag.m_128379_("Opener", this.opener);
        tag.m_128379_("AfterSweep", this.afterSweep);
        tag.m_128379_("Awakened", this.isAwakened());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // The base load has to run first, because the awakened fallback below reads phasesDone.
        super.m_7378_(tag);
        this.opener = tag.m_128471_("Opener");
        this.afterSweep = tag.m_128471_("AfterSweep");
        this.setAwakened(tag.m_128471_("Awakened")
                // Saves without the Awakened tag count the passed enchant phase as awakened.
                || ((this.phasesDone & PHASE_ENCHANT) != 0 && tag.m_128441_("Phases") && !tag.m_128441_("Awakened")));
        // He never loads in dragon form.
        if (this.getForm() == DRAGON) this.setForm(HUMAN);
        // Clears the no-collision flag the dragon flight may have left on.
        this.f_19794_ = false;
    }
}
