/*
 * Runs a two-form boss fight as a state machine of numbered actions, each a fixed-length script
 * keyed by its tick. checkPhases starts the phase actions (intro, the half-health change to the
 * winged form, the two bursts) and a reactive dodge; otherwise chooseMove draws from a weighted
 * pool that addOptions fills by form and hitbox gap, and startMove starts the pick. whileActing
 * sends each tick to the running action's script, and finishAction picks what follows: a chained
 * strike, a flight landing, the next phase step (MERCY, SNEAK, ESCAPE, RISE, DIVE) or a rest from
 * breather. Fields such as blinkNext, chainCombo3, flyNext, the swoop points and the marks carry
 * choices from one action to the next. The burst flag is synced so the client tick can draw
 * ambient particles, and it is saved together with the ground burst timer.
 */
package com.elneren.wukong.boss.macaquechief;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Macaque Chief boss. Fought in two forms: on the ground first, then winged
 * once the ground form is brought to half health. The ground form can "burst"
 * after fighting long enough; the winged form bursts when it crosses a third.
 */
public class MacaqueChiefEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.1f;
    public static final float HEIGHT = 2.4f;

    /**
     * Form values compared against getForm(); appearAloft is the only place here that changes the
     * form, and it only ever sets WINGED, so the form moves from ground to winged and never back.
     */
    public static final int GROUND = 0, WINGED = 1;

    // --- actions ---------------------------------------------------------------------
    public static final int INTRO = 1;
    public static final int AMBUSH = 2;
    public static final int COMBO1 = 3;
    public static final int COMBO2 = 4;
    public static final int COMBO3 = 5;
    public static final int COMBO4 = 6;
    public static final int COMBO5 = 7;
    public static final int SNOW_KICK = 8;
    public static final int VOMIT = 9;
    public static final int SQUAT = 10;
    public static final int DODGE = 11;        // back-step arc
    public static final int TAUNT = 12;
    public static final int BURST = 13;
    public static final int MERCY = 14;        // ground form reaching half health
    public static final int SNEAK = 15;
    public static final int ESCAPE = 16;
    public static final int RISE = 17;
    public static final int DIVE = 18;
    public static final int WILD = 19;         // winged form's burst
    public static final int BLINK = 20;
    public static final int THREE_QI = 21;
    public static final int FLY_UP = 22;       // arc to a hover point before a flight move
    public static final int FLY_TRIPLE = 23;
    public static final int FLY_CHARGE = 24;
    public static final int ICE_SLAM = 25;
    public static final int FLY_LAND = 26;     // settle after any flight move
    public static final int CLONES = 27;
    public static final int STAGGER = 28;      // poise broken
    /**
     * One more than the highest id, STAGGER = 28. Id 0 is not an action: it is the idle state that
     * startMove requires and that canStagger accepts.
     */
    public static final int ACTION_COUNT = 29;

    // --- tick lengths ----------------------------------------------------------------
    public static final int INTRO_TICKS = 34;
    public static final int AMBUSH_TICKS = 26;
    /**
     * Each length is passed to start together with its action, and the per-tick script fires its
     * events inside that window; for example, the COMBO1 finisher lands at tick 64 of 80, and the
     * remaining ticks are recovery.
     */
    public static final int COMBO1_TICKS = 80;
    public static final int COMBO2_TICKS = 56;
    public static final int COMBO3_TICKS = 60;
    public static final int COMBO4_TICKS = 56;
    public static final int COMBO5_TICKS = 92;
    public static final int SNOW_KICK_TICKS = 46;
    public static final int VOMIT_TICKS = 52;
    public static final int SQUAT_TICKS = 60;
    /**
     * The back-step arc uses the first DODGE_TICKS - 4 = 10 ticks; in the last 4 ticks the boss
     * stands and turns to the foe.
     */
    public static final int DODGE_TICKS = 14;
    public static final int TAUNT_TICKS = 36;
    public static final int BURST_TICKS = 36;
    public static final int MERCY_TICKS = 54;
    public static final int SNEAK_TICKS = 26;
    public static final int ESCAPE_TICKS = 30;
    public static final int RISE_TICKS = 30;
    public static final int DIVE_TICKS = 24;
    public static final int WILD_TICKS = 32;
    /**
     * With BLINK_GONE = 2 and BLINK_BACK = 6, isVanished reports the boss hidden for ticks 2 to 5
     * of the blink, and the teleport happens at tick 5.
     */
    public static final int BLINK_TICKS = 10;
    public static final int THREE_QI_TICKS = 70;
    /**
     * The climb arc runs SWOOP_TICKS + 2 = 12 ticks, leaving 4 ticks of hovering before
     * finishAction starts the flight move.
     */
    public static final int FLY_UP_TICKS = 16;
    public static final int FLY_TRIPLE_TICKS = 54;
    /**
     * Matches the literal 18 that beginSwoop passes for any non-DIVE action: the swoop takes ticks
     * 0 to 9, the boss faces the foe at tick 12 and slashes at tick 14.
     */
    public static final int FLY_CHARGE_TICKS = 18;
    /**
     * Four ticks of hover, a six-tick drop over ticks 4 to 9, the slam at tick 10, then three idle
     * ticks.
     */
    public static final int ICE_SLAM_TICKS = 14;
    public static final int FLY_LAND_TICKS = 22;
    public static final int CLONES_TICKS = 42;
    public static final int STAGGER_TICKS = 20;

    /**
     * From this tick on, ESCAPE counts as vanished and releases its smoke; AMBUSH uses the same
     * tick to end its wait and begin its lunge.
     */
    public static final int MIST_AT = 6;
    public static final int BLINK_GONE = 2;
    public static final int BLINK_BACK = 6;
    /**
     * The number of ticks a swoop takes to go from swoopFrom to swoopTo; swoop reports the landing
     * on tick SWOOP_TICKS - 1.
     */
    public static final int SWOOP_TICKS = 10;

    public static final int[] GROUND_MOVES =
            {COMBO1, COMBO2, COMBO3, COMBO4, COMBO5, SNOW_KICK, VOMIT, SQUAT};
    public static final int[] WINGED_MOVES =
            {COMBO1, COMBO2, COMBO3, COMBO4, COMBO5, BLINK, THREE_QI, FLY_TRIPLE,
                    FLY_CHARGE, ICE_SLAM, CLONES};

    // Colours for the divine light effects.
    public static final int ICE = 0xD8F2FF;
    public static final int ICE_DEEP = 0x8CCBF2;
    public static final int RED = 0xE0242C;

    /**
     * Shared dust options. FROST marks ground-form and ice effects, EMBER marks the winged burst,
     * BILE and BILE_DARK make up the vomit cone, and BLACK trails behind swoops and the ice slam
     * drop.
     */
    public static final DustParticleOptions FROST =
            new DustParticleOptions(new Vector3f(0.85f, 0.95f, 1.0f), 1.3f);
    public static final DustParticleOptions BILE =
            new DustParticleOptions(new Vector3f(0.72f, 0.60f, 0.22f), 2.6f);
    public static final DustParticleOptions BILE_DARK =
            new DustParticleOptions(new Vector3f(0.50f, 0.42f, 0.15f), 2.0f);
    public static final DustParticleOptions EMBER =
            new DustParticleOptions(new Vector3f(1.0f, 0.12f, 0.10f), 1.0f);
    public static final DustParticleOptions BLACK =
            new DustParticleOptions(new Vector3f(0.06f, 0.05f, 0.05f), 1.6f);

    // synced burst state; the client reads it for the ambient particles
    private static final EntityDataAccessor<Boolean> DATA_BURST =
            SynchedEntityData.m_135353_(MacaqueChiefEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Set only by the spawn override and not written to the save tag, so a boss loaded from disk
     * does not replay its intro; checkPhases clears it when INTRO starts.
     */
    private boolean introPending;
    /**
     * Saved and loaded with the tag, so the countdown carries over a reload. Nothing here resets
     * it, so once it passes the limit, burstPending is set again on every tick until the burst
     * flag turns on.
     */
    private int phaseOneTicks;     // ground-form ticks with a live target; triggers the burst

    private boolean burstPending;  // set when the ground burst is due, started in checkPhases
    /**
     * Set to 200 by startDodge and counted down by 1 per tick, so all three ways into a dodge
     * share one wait of 200 ticks.
     */
    private int dodgeCooldown;

    /**
     * Set to 600 when CLONES starts; clonesAllowed also requires every earlier clone to be gone.
     */
    private int cloneCooldown;
    /**
     * Falls by 0.5 per tick. Above 30 it raises the COMBO3 weight up close; for example, a
     * 40-damage hit keeps it above 30 for 20 ticks.
     */
    private float recentDamage;    // decaying tally of damage taken
    // decaying damage that triggers a stagger once it builds up
    private float poise;

    private int lastMove = -1;     // never the same move twice running
    /**
     * Counts the moves started since the last long rest; breather gives a long rest and resets the
     * count once it reaches 3.
     */
    private int movesSinceBreather;
    private int blinkNext = COMBO1; // the strike a blink chains into
    private boolean chainCombo3;   // this COMBO2 flows into COMBO3

    // which flight move follows FLY_UP, and the swoop's path
    private int flyNext = FLY_TRIPLE;
    /**
     * The start and end of the current swoop or ice slam drop. beginSwoop or iceSlam fills both
     * before swoop or the drop moves between them.
     */
    private Vec3 swoopFrom = Vec3.f_82478_;
    private Vec3 swoopTo = Vec3.f_82478_;
    // the three ground marks of FLY_TRIPLE
    private final Vec3[] marks = new Vec3[3];
    /**
     * The spot of the last ice eruption on a charge. beginSwoop sets it to the starting point, and
     * flyCharge adds a new eruption only once the boss is more than 3.2 from it by m_82557_.
     */
    private Vec3 lastSpike = Vec3.f_82478_;
    // clones, tracked by identity
    private final List<UUID> clones = new ArrayList<>();

    /**
     * Hands the white boss bar colour to the chapter-boss base; form, burst flag and action state
     * begin at their defaults.
     */
    public MacaqueChiefEntity(EntityType<? extends MacaqueChiefEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(WIDTH);
        this.f_21364_ = 120;
    }

    /**
     * Default attributes on top of the monster base. The second entry, f_22281_ = 16.0, is the
     * value that vomit and effectStrike read and scale, so a 0.6 multiplier gives 9.6 unless
     * something changes the attribute.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 350.0)
                .m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22284_, 7.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.7)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22282_, 0.5);
    }

    @Override protected double configuredHealth() { return MacaqueChiefConfig.health(); }
    @Override protected double configuredDamage() { return MacaqueChiefConfig.damage(); }

    /**
     * Registers the synced burst flag, starting false, after the base registrations; isBurst,
     * setBurst and the client tick all go through it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_BURST, false);
    }

    public boolean isWinged() { return getForm() == WINGED; }
    public boolean isBurst() { return this.f_19804_.m_135370_(DATA_BURST); }
    protected void setBurst(boolean bursting) { this.f_19804_.m_135381_(DATA_BURST, bursting); }

    /**
     * Returns false for this class. Every clone check in this file goes through it: enhanced
     * effects, the relic drop, the death guard, the damage dodge, blink openers, the COMBO3 chain
     * and clone spawning.
     */
    public boolean isClone() { return false; }

    /** Whether attacks add the ice effects (never for clones). */
    public boolean enhanced() { return !isClone() && (isBurst() || isWinged()); }

    /**
     * Accepts a fractional age. It is true during ESCAPE from MIST_AT on, and during BLINK from 2
     * up to but not including 6; for example, a blink age of 5.5 is vanished and 6 is not.
     */
    public boolean isVanished(float age) {
        int a = getAction();
        return (a == ESCAPE && age >= MIST_AT)
                || (a == BLINK && age >= BLINK_GONE && age < BLINK_BACK);
    }

    /**
     * The scripted phase animations plus BLINK, whose teleport happens in the middle of the
     * action.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == INTRO || action == ESCAPE || action == RISE || action == WILD
                || action == BLINK;
    }

    @Override protected double keepDistance() { return 2.6; }
    @Override protected double runSpeed() { return 1.55; }
    @Override protected double walkSpeed() { return 1.05; }

    // -------------------------------------------------------------------------------
    //  PHASES
    // -------------------------------------------------------------------------------

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Queues the intro, so the first checkPhases call with a target plays INTRO before any
        // other check.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected void tickCooldowns() {
        // Poise falls by 0.6 per tick. For example, two 25-damage hits 10 ticks apart leave 25 - 6
        // + 25 = 44, which staggers the ground form (40) but not the winged form (50).
        poise = Math.max(0f, poise - 0.6f);
        recentDamage = Math.max(0f, recentDamage - 0.5f);
        dodgeCooldown = Math.max(0, dodgeCooldown - 1);
        cloneCooldown = Math.max(0, cloneCooldown - 1);

        // the burst timer only runs in the ground form, above half health
        if (!isWinged() && !isBurst() && this.m_5448_() != null && this.m_5448_().m_6084_()) {
            phaseOneTicks++;
            // A configured limit of 0 or less turns the timed burst off; the health check stops
            // the burst from being queued once the half-health change is due.
            int limit = MacaqueChiefConfig.burstTicks();
            if (limit > 0 && phaseOneTicks >= limit && this.m_21223_() > this.m_21233_() * 0.5f) {
                burstPending = true;
            }
        }
    }

    /**
     * The checks run in priority order: intro, the ground form's half-health change, the ground
     * burst, the winged burst at a third, then the bow dodge. Returning true means an action was
     * started.
     */
    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }

        // ground form at half health: the lead-in to the winged form
        if (!isWinged() && crossed(0.5f, 1)) {
            burstPending = false;
            faceFoe(target);
            start(MERCY, MERCY_TICKS);
            tellNearby("message.wukong.macaque_chief.mercy", ChatFormatting.GRAY);
            m_5496_(SoundEvents.f_11948_, 1.6f, 0.6f);
            return true;
        }

        // Checked only after the half-health test, so a boss that reaches half health on the same
        // tick goes to MERCY instead of bursting.
        if (!isWinged() && burstPending && !isBurst()) {
            burstPending = false;
            faceFoe(target);
            start(BURST, BURST_TICKS);
            return true;
        }

        // winged form at a third: its own burst
        if (isWinged() && crossed(1f / 3f, 2)) {
            faceFoe(target);
            start(WILD, WILD_TICKS);
            return true;
        }

        // dodge a player drawing a bow or similar nearby
        if (dodgeCooldown == 0 && target instanceof Player p
                && p.m_6117_() && p.m_21252_() > 6
                && m_20270_(target) < 7.0 && f_19796_.m_188503_(3) != 0) {
            startDodge(target);
            return true;
        }
        return false;
    }

    /** A back-step: an arc away from the facing. */
    private void startDodge(@Nullable LivingEntity target) {
        // The cooldown is set first, so the checkPhases, reactToBlow and startMove paths all share
        // it. The end point is 4.5 blocks behind the facing; openTowards gets both points one
        // block up, its result is lowered again, and the arc lasts DODGE_TICKS - 4 ticks to match
        // the followArc window in whileActing.
        dodgeCooldown = 200;
        faceFoe(target);
        start(DODGE, DODGE_TICKS);
        Vec3 dest = this.m_20182_().m_82546_(facing().m_82490_(4.5));
        beginArc(openTowards(this.m_20182_().m_82520_(0, 1.0, 0), dest.m_82520_(0, 1.0, 0))
                .m_82492_(0, 1.0, 0), 1.3, DODGE_TICKS - 4);
        m_5496_(SoundEvents.f_11949_, 1.2f, 1.3f);
    }

    @Override
    protected boolean dropsRelicNow() {
        // only the winged form's death drops the relic, and never from a clone
        return isWinged() && !isClone();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The ground form does not die: unless killed by a kill command or the void,
        // it is set back to half health so the phase change takes over.
        if (!isClone() && !isWinged() && !source.m_276093_(DamageTypes.f_286979_)
                && !source.m_276093_(DamageTypes.f_268724_) && !this.m_9236_().f_46443_) {
            // Only on the server and only for the ground form of a non-clone; kill-command and
            // void damage fall through to the normal death below.
            m_21153_(m_21233_() * 0.5f);
            return;
        }
        super.m_6667_(source);
    }

    // -------------------------------------------------------------------------------
    //  COMMAND
    // -------------------------------------------------------------------------------

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // The gap is the space between the two bodies: the centre distance minus half of both
        // widths. For example, centres 5.0 apart with widths 1.1 and 0.6 give 5.0 - 0.85 = 4.15.
        double gap = dist - (this.m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> pool = new ArrayList<>();
        addOptions(pool, gap);
        // Removes the previous move, so no move repeats back to back, and every zero weight, which
        // is how addOptions switches an option off.
        pool.removeIf(option -> option[0] == lastMove || option[1] <= 0);

        int total = 0;
        for (int[] option : pool) total += option[1];
        // An empty pool, such as the cleared mid-range ground pool, starts nothing this call.
        if (total == 0) return false;
        // A weighted roll. For example, with the close ground pool and COMBO1 as the last move,
        // COMBO2 3, COMBO3 2, SNOW_KICK 2 and VOMIT 1 total 8; a roll of 5 becomes 2, then 0, then
        // -2, and picks SNOW_KICK.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : pool) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    /** Move weights by range and form. */
    protected void addOptions(List<int[]> pool, double gap) {
        // after heavy damage COMBO3 becomes much more likely up close
        boolean reeling = recentDamage > 30f;
        if (!isWinged()) {
            // Under 3.4 blocks of gap: close strikes, with COMBO3 boosted while reeling.
            if (gap < 3.4) {
                add(pool, COMBO1, 3);
                add(pool, COMBO2, 3);
                add(pool, COMBO3, reeling ? 8 : 2);
                add(pool, SNOW_KICK, 2);
                add(pool, VOMIT, 1);
            } else if (gap < 9.0) {
                add(pool, COMBO4, 3);
                add(pool, COMBO5, 3);
                add(pool, COMBO1, 2);
                add(pool, SNOW_KICK, gap < 5.0 ? 2 : 0);
                add(pool, SQUAT, gap > 6.0 && !isBurst() ? 1 : 0);
                // sometimes pick nothing at this range
                if (gap > 6.0 && f_19796_.m_188503_(3) == 0) pool.clear();
            } else {
                add(pool, COMBO5, 3);
                add(pool, COMBO4, gap < 13.0 ? 2 : 0);
            }
        } else {
            if (gap < 3.4) {
                add(pool, COMBO1, 3);
                add(pool, COMBO2, 3);
                add(pool, COMBO3, reeling ? 7 : 1);
                // clonesAllowed also prunes dead clone ids, so a clone that has died frees the
                // option once the cooldown is over.
                add(pool, CLONES, clonesAllowed() ? 2 : 0);
                add(pool, ICE_SLAM, 1);
            } else if (gap < 10.0) {
                // Bursting raises the blink weight from 3 to 5.
                add(pool, BLINK, isBurst() ? 5 : 3);
                add(pool, THREE_QI, 2);
                add(pool, FLY_TRIPLE, 2);
                add(pool, FLY_CHARGE, 2);
                add(pool, ICE_SLAM, 2);
                add(pool, COMBO4, 2);
                add(pool, COMBO5, 2);
                add(pool, CLONES, clonesAllowed() ? 2 : 0);
            } else {
                add(pool, FLY_CHARGE, 3);
                add(pool, THREE_QI, 2);
                add(pool, FLY_TRIPLE, 2);
                add(pool, BLINK, 2);
                add(pool, COMBO5, 2);
            }
        }
    }

    /**
     * Each option is a pair of action id and weight.
     */
    protected static void add(List<int[]> pool, int a, int weight) { pool.add(new int[]{a, weight}); }

    /**
     * Refuses while any action is running or off the server. lastMove and the breather count are
     * updated before the switch, so they also change when the switch returns false.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = this.m_5448_();
        this.lastMove = move;
        movesSinceBreather++;
        faceFoe(target);
        // Cleared for each new move; only a COMBO2 roll or a blink into COMBO2 sets it again.
        chainCombo3 = false;

        // winged and bursting: COMBO1 and COMBO2 sometimes open with a blink
        if (isWinged() && isBurst() && !isClone()
                && (move == COMBO1 || move == COMBO2) && f_19796_.m_188503_(5) < 2)
            return startBlink(move);

        switch (move) {
            case COMBO1: start(COMBO1, COMBO1_TICKS); break;
            case COMBO2: // the winged form may chain into COMBO3
                // A coin flip for a winged non-clone; finishAction reads the flag when COMBO2
                // ends.
                chainCombo3 = isWinged() && !isClone() && f_19796_.m_188499_();
                start(COMBO2, COMBO2_TICKS); break;
            case COMBO3: start(COMBO3, COMBO3_TICKS); break;
            case COMBO4: start(COMBO4, COMBO4_TICKS); break;
            case COMBO5: start(COMBO5, COMBO5_TICKS); break;
            case SNOW_KICK: start(SNOW_KICK, SNOW_KICK_TICKS); break;
            case VOMIT:
                start(VOMIT, VOMIT_TICKS);
                m_5496_(SoundEvents.f_12321_, 1.6f, 0.5f);
                break;
            case SQUAT: start(SQUAT, SQUAT_TICKS); break;
            case DODGE: startDodge(target); break;
            case TAUNT: start(TAUNT, TAUNT_TICKS); break;
            // A chosen BLINK picks its follow-up strike at even odds.
            case BLINK: return startBlink(f_19796_.m_188499_() ? COMBO1 : COMBO2);
            case THREE_QI: start(THREE_QI, THREE_QI_TICKS); break;
            case FLY_TRIPLE:
            case FLY_CHARGE:
            case ICE_SLAM:
                // Flight moves begin with the FLY_UP climb, and flyNext tells finishAction which
                // move to start after it.
                startFlight(target, move);
                break;
            case CLONES:
                // Checked again because startMove is public, so a caller can bypass the weights in
                // addOptions.
                if (!clonesAllowed()) return false;
                cloneCooldown = 600;
                start(CLONES, CLONES_TICKS);
                break;
            default: return false;
        }
        return true;
    }

    /** Blink beside the foe, then start the given strike. */
    public boolean startBlink(int next) {
        // Unlike startMove, this does not check that the boss is idle. It stores the strike to
        // resume and, for COMBO2, a coin flip for the COMBO3 chain; finishAction reads both when
        // BLINK ends.
        if (!(m_9236_() instanceof ServerLevel)) return false;
        blinkNext = next;
        chainCombo3 = next == COMBO2 && f_19796_.m_188499_();
        start(BLINK, BLINK_TICKS);
        return true;
    }

    /**
     * Never shortens a wait already in place; for example, a current moveCooldown of 30 with ticks
     * = 20 stays 30.
     */
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    private void breather() {
        // bursting shortens every rest
        boolean bursting = isBurst();
        // After three moves comes a long rest of 34 ticks, or 22 while bursting. Otherwise the
        // rest is random: 10 to 17 ticks winged (6 to 11 bursting), or 14 to 23 on the ground (8
        // to 13 bursting).
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(bursting ? 22 : 34);
        } else if (isWinged()) {
            rest(bursting ? 6 + f_19796_.m_188503_(6) : 10 + f_19796_.m_188503_(8));
        } else {
            rest(bursting ? 8 + f_19796_.m_188503_(6) : 14 + f_19796_.m_188503_(10));
        }
    }

    // -------------------------------------------------------------------------------
    //  ACTIONS
    // -------------------------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int tick) {
        // Receives the running action and its tick, which the scripts test from 0 upward. Long
        // moves go to their own methods and short ones are handled inline.
        switch (action) {
            case INTRO: intro(level, target, tick); break;
            case AMBUSH: ambush(level, target, tick); break;
            case COMBO1: combo1(level, target, tick); break;
            case COMBO2: combo2(level, target, tick); break;
            case COMBO3: combo3(level, target, tick); break;
            case COMBO4: combo4(level, target, tick); break;
            case COMBO5: combo5(level, target, tick); break;
            case SNOW_KICK: snowKick(level, target, tick); break;
            case VOMIT: vomit(level, target, tick); break;
            case SQUAT:
                still();
                // The squat only plays dust, smoke and sounds; the boss stands still throughout
                // and deals no damage.
                if (tick == 22) {
                    Vec3 p = bodyPoint(0, 0.4, -0.6);
                    level.m_8767_(new DustParticleOptions(new Vector3f(0.36f, 0.24f, 0.12f), 1.6f),
                            p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.25, 0.1, 0.25, 0.0);
                    level.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_, p.f_82481_,
                            4, 0.2, 0.1, 0.2, 0.01);
                    m_5496_(SoundEvents.f_12470_, 1.4f, 0.6f);
                }
                if (tick == 40) m_5496_(SoundEvents.f_12241_, 1.4f, 1.3f);
                break;
            case DODGE:
                // follow the back-step arc, then face the foe
                if (tick < DODGE_TICKS - 4) {
                    followArc(tick);
                    if (tick == 0) dustBurst(level, m_20182_(), 0.8);
                } else {
                    still();
                    faceFoe(target);
                }
                break;
            case TAUNT:
                still();
                faceFoe(target);
                if (tick == 6 || tick == 18) m_5496_(SoundEvents.f_12241_, 1.6f, 1.35f);
                break;
            case BURST: burst(level, target, tick); break;
            case MERCY:
                still();
                faceFoe(target);
                if (tick == 14 || tick == 32) {
                    m_5496_(SoundEvents.f_11951_, 1.6f, 0.6f);
                    groundCrack(level, bodyPoint(0, 0, 1), 0.4);
                }
                break;
            case SNEAK: sneak(level, target, tick); break;
            case ESCAPE: escape(level, target, tick); break;
            case RISE: rise(level, target, tick); break;
            case DIVE: dive(level, target, tick); break;
            case WILD: wild(level, target, tick); break;
            case BLINK: blink(level, target, tick); break;
            case THREE_QI: threeQi(level, target, tick); break;
            case FLY_UP:
                // Follows the climb for the SWOOP_TICKS + 2 ticks that startFlight gave beginArc,
                // then hovers. flap makes no sound unless the boss is winged.
                if (tick < SWOOP_TICKS + 2) followArc(tick);
                else hover();
                faceFoe(target);
                if (tick % 5 == 0) flap(level);
                break;
            case FLY_TRIPLE: flyTriple(level, target, tick); break;
            case FLY_CHARGE: flyCharge(level, target, tick); break;
            case ICE_SLAM: iceSlam(level, target, tick); break;
            case FLY_LAND:
                // Clears the m_20242_ flag that swoop and the ice slam drop set while airborne, so
                // the boss settles back to the ground.
                this.m_20242_(false);
                still();
                if (tick > 4) faceFoe(target);
                break;
            case CLONES: clonesMove(level, target, tick); break;
            case STAGGER:
                // slide back a little, then stand exposed
                this.m_20242_(false);
                // A negative step moves the boss backward for 6 ticks.
                if (tick < 6) stepForward(-0.08);
                else still();
                break;
            default:
                still();
                break;
        }
    }

    /**
     * Phase actions chain into the next step (INTRO into AMBUSH, MERCY into SNEAK into ESCAPE,
     * then appearAloft into RISE, then the DIVE swoop). Flight moves go to FLY_LAND, and DIVE and
     * every other action fall to breather.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO: faceFoe(target); start(AMBUSH, AMBUSH_TICKS); break;
            case COMBO2:
                // Cleared before COMBO3 starts, so the end of COMBO3 falls through to breather
                // instead of chaining again.
                if (chainCombo3) {
                    chainCombo3 = false;
                    faceFoe(target);
                    start(COMBO3, COMBO3_TICKS);
                } else breather();
                break;
            case DODGE:
                // After a dodge, half the time the boss taunts and otherwise it rests 10 ticks.
                if (f_19796_.m_188499_()) start(TAUNT, TAUNT_TICKS);
                else rest(10);
                break;
            case MERCY: faceFoe(target); start(SNEAK, SNEAK_TICKS); break;
            case SNEAK: start(ESCAPE, ESCAPE_TICKS); break;
            case ESCAPE: appearAloft(level, target); break;
            case RISE: beginSwoop(level, target, DIVE, 3.0); break;
            case BLINK:
                faceFoe(target);
                // the blink resolves into the strike it was started for
                int resume = blinkNext;
                boolean keep = chainCombo3;
                start(resume, resume == COMBO1 ? COMBO1_TICKS : COMBO2_TICKS);
                chainCombo3 = keep && resume == COMBO2;
                break;
            case FLY_UP:
                // FLY_CHARGE goes through beginSwoop with an end point 4 blocks past the foe. Any
                // other value starts the ice slam, and startFlight only stores FLY_TRIPLE,
                // FLY_CHARGE or ICE_SLAM.
                switch (flyNext) {
                    case FLY_TRIPLE: start(FLY_TRIPLE, FLY_TRIPLE_TICKS); break;
                    case FLY_CHARGE: beginSwoop(level, target, FLY_CHARGE, 4.0); break;
                    default: start(ICE_SLAM, ICE_SLAM_TICKS); break;
                }
                break;
            case FLY_TRIPLE:
            case FLY_CHARGE:
            case ICE_SLAM:
                start(FLY_LAND, FLY_LAND_TICKS);
                break;
            // A stagger always ends in a 14-tick rest, not breather, so it does not add to the
            // long-rest count.
            case STAGGER: rest(14); break;
            default: breather();
        }
    }

    // -------------------------------------------------------------------------------
    //  GROUND MOVES
    // -------------------------------------------------------------------------------

    private void intro(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // A standing roar with sound and snow at ticks 2, 14 and 24; nothing here deals damage.
        still();
        faceFoe(target);
        if (tick == 2) { m_5496_(SoundEvents.f_11949_, 2.0f, 0.8f); dustBurst(level, m_20182_(), 1.0); }
        if (tick == 14) {
            m_5496_(SoundEvents.f_12317_, 1.4f, 0.6f);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    30, 0.8, 0.8, 0.8, 0.04);
        }
        if (tick == 24) m_5496_(SoundEvents.f_12241_, 1.6f, 1.3f);
    }

    /** A lunge through the snow into a slash and a wave. */
    private void ambush(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Waits MIST_AT ticks, lunges at speed 0.7 for ticks 6 to 11 (lunge stops early within 1.1
        // blocks of gap), then at tick 12 faces the foe, slashes and sends a wave skewed 90
        // degrees.
        if (tick < MIST_AT) {
            still();
            faceFoe(target);
        } else if (tick < 12) {
            lunge(target, 0.7);
            snowSpray(level, m_20182_(), 0.9);
        } else {
            still();
        }
        if (tick == MIST_AT) m_5496_(SoundEvents.f_12317_, 1.8f, 0.5f);
        if (tick == 12) {
            faceFoe(target);
            slash(level, 3.6, 70, 0.9f, 0.5, 0.1);
            wave(level, target, 90, 1.3f, 0.9f, 0);
        }
    }

    /** Slash, hop in with a ground strike, two jabs, two spins, and a heavy finisher. */
    private void combo1(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // The slash at tick 9 comes from a still, foe-facing windup.
        if (tick < 9) { still(); faceFoe(target); }
        if (tick == 9) slash(level, 3.8, 80, 0.8f, 0.3, 0.05);

        // hop to a spot near the foe, at most six blocks away
        if (tick == 11) {
            faceFoe(target);
            // With no target, the hop goes 3 blocks straight ahead.
            Vec3 out = target == null ? m_20182_().m_82549_(facing().m_82490_(3.0))
                    : landingNear(target, 1.8);
            // A landing more than 6 blocks away is pulled back along the same line to exactly 6;
            // for example, a spot 10 blocks off becomes the point 6 blocks toward it.
            if (out.m_82554_(m_20182_()) > 6.0)
                out = m_20182_().m_82549_(out.m_82546_(m_20182_()).m_82541_().m_82490_(6.0));
            // openTowards is given both points one block up and its result is lowered again. The
            // 10-tick arc matches the followArc window of ticks 12 to 21.
            beginArc(openTowards(m_20182_().m_82520_(0, 1.0, 0), out.m_82520_(0, 1.0, 0))
                    .m_82492_(0, 1.0, 0), 2.6, 10);
            m_5496_(SoundEvents.f_11949_, 1.2f, 1.1f);
        }
        // The return skips everything below while the boss is airborne, so no strike or turn fires
        // mid-hop.
        if (tick >= 12 && tick < 22) {
            followArc(tick - 12);
            return;
        }
        if (tick >= 22) still();
        // The landing clears the m_20242_ flag and hits all around a point 1.2 ahead; when
        // enhanced, it adds three ice eruptions spread -30, 0 and 30 degrees at 2.4 and 4.6
        // blocks.
        if (tick == 22) {
            this.m_20242_(false);
            Vec3 w = bodyPoint(0, 0, 1.2);
            strikeAround(w, 1.6, 0.7f, 0.3, 0.25);
            groundCrack(level, w, 1.0);
            snowSpray(level, w, 1.0);
            m_5496_(SoundEvents.f_12515_, 1.6f, 0.6f);
            if (enhanced()) iceFan(level, facing(), 3, 30, 2.4, 4.6, 1.0f, 0.7f, 4);
        }

        // two quick strikes
        if (tick == 25 || tick == 31) faceFoe(target);
        if (tick == 27 || tick == 33) {
            strike(3.0, 60, 0.5f, 0.2, 0);
            m_5496_(SoundEvents.f_12318_, 1.4f, 0.6f);
        }
        if (tick == 40) m_5496_(SoundEvents.f_12317_, 1.0f, 1.4f);

        // two spins hitting all around
        if (tick == 46 || tick == 53) {
            strikeAround(m_20182_(), 3.4, 0.7f, 0.6, 0.15);
            level.m_8767_(ParticleTypes.f_123766_, m_20185_(), m_20186_() + 0.8, m_20189_(),
                    4, 1.4, 0.1, 1.4, 0.0);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.6, m_20189_(),
                    20, 1.6, 0.2, 1.6, 0.05);
            m_5496_(SoundEvents.f_12317_, 1.8f, 0.7f);
        }
        if (tick >= 58 && tick < 63) faceFoe(target);
        // The heavy finisher: a long 4.6-reach strike with a narrow 35-degree half-angle, a crack
        // and a light beam 3 blocks ahead, and a four-eruption ice line when enhanced.
        if (tick == 64) {
            strike(4.6, 35, 1.2f, 0.8, 0.1);
            Vec3 w = bodyPoint(0, 0, 3.0);
            groundCrack(level, w, 1.2);
            snowSpray(level, w, 1.2);
            m_5496_(SoundEvents.f_11668_, 0.7f, 0.6f);
            m_5496_(SoundEvents.f_12316_, 1.6f, 0.6f);
            DivineLightEntity.beam(level, w, w.m_82520_(0, 4.5, 0), ICE, 0.5f, 6);
            if (enhanced()) iceLine(level, bodyPoint(0, 0, 2.0), facing(), 4, 1.8, 1.0f, 0.75f, 3, 2);
        }
    }

    /** Two advancing slashes, then a heavier slash with a wave. */
    private void combo2(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Facing is refreshed only in the windups before each hit, so during each lunge and slash
        // the direction stays fixed.
        if (tick < 8 || tick >= 12 && tick < 15
                || tick >= 20 && tick < 28) faceFoe(target);

        // Short lunges lead into the slashes at ticks 10 and 17 and the heavy one at tick 30.
        if (tick >= 6 && tick <= 10 || tick >= 14 && tick <= 17) {
            lunge(target, 0.16);
        } else if (tick >= 26 && tick <= 30) {
            lunge(target, 0.20);
        } else {
            still();
        }

        if (tick == 10 || tick == 17) slash(level, 3.8, 75, 0.75f, 0.25, 0);
        if (tick == 30) {
            slash(level, 4.0, 90, 1.0f, 0.6, 0.1);
            // The wave style is 1 only when winged and bursting.
            wave(level, target, -10, 1.1f, 0.8f, waveStyle());
            if (enhanced()) iceLine(level, bodyPoint(0, 0, 2.0), facing(), 5, 1.7, 0.9f, 0.7f, 4, 2);
        }
    }

    /** Two wide slashes, then a heavy one that cracks the ground. */
    private void combo3(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Same structure as COMBO2 but wider: two 110-degree slashes and a heavier 4.4-reach
        // finisher at tick 38 that cracks the ground 2.4 ahead.
        if (tick < 9 || tick >= 16 && tick < 19
                || tick >= 26 && tick < 35) faceFoe(target);

        if (tick >= 8 && tick <= 12 || tick >= 18 && tick <= 22) {
            lunge(target, 0.18);
        } else if (tick >= 34 && tick <= 38) {
            lunge(target, 0.25);
        } else {
            still();
        }

        if (tick == 12 || tick == 22) slash(level, 4.0, 110, 0.8f, 0.35, 0.05);
        if (tick == 30) m_5496_(SoundEvents.f_11949_, 1.2f, 0.9f);
        if (tick == 38) {
            slash(level, 4.4, 90, 1.15f, 1.0, 0.15);
            Vec3 d = bodyPoint(0, 0, 2.4);
            groundCrack(level, d, 1.0);
            snowSpray(level, d, 0.9);
        }
    }

    /** Leap to the foe, hitting along the path, and slam on landing. */
    private void combo4(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // A 14-tick still windup; the return keeps the leap code from running early.
        if (tick < 14) {
            still();
            faceFoe(target);
            if (tick == 4) m_5496_(SoundEvents.f_11949_, 1.2f, 0.8f);
            return;
        }

        // A landing more than 8 blocks away is pulled back along the line to 8, and with no target
        // the leap goes 4 ahead.
        if (tick == 14) {
            Vec3 to = target == null ? m_20182_().m_82549_(facing().m_82490_(4.0))
                    : landingNear(target, 1.4);
            if (to.m_82554_(m_20182_()) > 8.0)
                to = m_20182_().m_82549_(to.m_82546_(m_20182_()).m_82541_().m_82490_(8.0));
            faceTowards(to);
            beginArc(openTowards(m_20182_().m_82520_(0, 1.0, 0), to.m_82520_(0, 1.0, 0))
                    .m_82492_(0, 1.0, 0), 2.4, 12);
            m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f);
        }

        // before is captured ahead of followArc, so strikeLine covers the stretch from the old
        // position to the new one plus the current motion, hitting anything the leap passes.
        if (tick >= 14 && tick < 26) {
            Vec3 before = m_20182_();
            followArc(tick - 14);
            // hit whatever the leap passes through
            strikeLine(before.m_82520_(0, 1.0, 0),
                    m_20182_().m_82549_(m_20184_()).m_82520_(0, 1.0, 0), 1.6, 0.8f, 0.5);
            if (tick % 3 == 0) m_5496_(SoundEvents.f_12317_, 1.2f, 0.9f);
            // Winged or bursting, the leap also sends waves at ticks 17 and 21, skewed -25 and 25
            // degrees.
            if (isWinged() || isBurst()) {
                if (tick == 17 || tick == 21) wave(level, target, tick == 17 ? -25 : 25, 0.8f, 0.6f,
                        waveStyle());
            }
            return;
        }
        still();

        // The landing at tick 26 clears the flag, hits in a 2.8 radius around a point 1.4 ahead
        // and bursts light from it.
        if (tick == 26) {
            this.m_20242_(false);
            Vec3 w = bodyPoint(0, 0, 1.4);
            strikeAround(w, 2.8, 1.2f, 0.6, 0.3);
            DivineLightEntity.burst(level, w.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 3.6,
                    ICE, 0.5f, 10);
            groundCrack(level, w, 1.6);
            snowSpray(level, w, 1.4);
            m_5496_(SoundEvents.f_11913_, 0.8f, 1.3f);
            m_5496_(SoundEvents.f_12316_, 1.6f, 0.6f);
        }
    }

    /** Three slashes with waves, a slam tossing snow, and a lunging slash. */
    private void combo5(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Facing is refreshed before each of the three slashes and before the closing lunge.
        if (tick < 8 || tick >= 12 && tick < 18
                || tick >= 22 && tick < 28
                || tick >= 54 && tick < 60) faceFoe(target);

        if (tick >= 60 && tick <= 66) lunge(target, 0.45);
        else still();

        // Three slashes with waves skewed -15, 15 and 90 degrees at ticks 8, 18 and 28.
        if (tick == 8) {
            slash(level, 3.6, 80, 0.6f, 0.2, 0);
            wave(level, target, -15, 1.1f, 0.8f, waveStyle());
        } else if (tick == 18) {
            slash(level, 3.6, 80, 0.6f, 0.2, 0);
            wave(level, target, 15, 1.1f, 0.8f, waveStyle());
        } else if (tick == 28) {
            slash(level, 3.6, 60, 0.6f, 0.2, 0);
            wave(level, target, 90, 1.2f, 0.8f, waveStyle());
        }

        if (tick == 36) m_5496_(SoundEvents.f_11949_, 1.4f, 0.8f);

        // The slam at tick 46 hits in a 3.0 radius around a point 1.5 ahead, cracks the ground and
        // tosses snow.
        if (tick == 46) {
            Vec3 w = bodyPoint(0, 0, 1.5);
            strikeAround(w, 3.0, 1.0f, 0.6, 0.3);
            groundCrack(level, w, 1.8);
            snowSpray(level, w, 1.8);
            m_5496_(SoundEvents.f_11913_, 0.7f, 1.4f);
            m_5496_(SoundEvents.f_12474_, 2.0f, 0.6f);
            // three snow clumps, 20 degrees apart, toward the foe
            Vec3 toward = target == null ? facing()
                    : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            for (int side = -1; side <= 1; side++) {
                // Normalised, then turned by -20, 0 and +20 degrees around the vertical.
                Vec3 aim = toward.m_82541_().m_82524_((float) Math.toRadians(20 * side));
                MacaqueChiefSnowEntity.toss(level, this, w.m_82520_(0, 0.8, 0), aim,
                        0.95, 0.32, 1.0f, 0.6f);
            }
        }
        if (tick == 66) slash(level, 4.0, 80, 1.1f, 0.8, 0.10);
    }

    /** Throws a clump of snow, then hops forward into a kick. */
    private void snowKick(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Stands facing the foe through the windup, freeing the boss only on the throw tick and
        // from the hop on.
        if (tick < 13 || tick >= 14 && tick < 20) { still(); faceFoe(target); }

        if (tick >= 4 && tick < 12 && tick % 2 == 0) {
            Vec3 foot = bodyPoint(-0.6, 0.1, 0.9);
            level.m_8767_(ParticleTypes.f_175821_, foot.f_82479_, foot.f_82480_, foot.f_82481_,
                    4, 0.3, 0.1, 0.3, 0.02);
        }

        // The throw drops the vertical part of the aim from its direction and uses it to raise the
        // lift instead; for example, a foe 4 above the hand adds 4 × 0.05 = 0.2 to the base 0.12.
        if (tick == 13) {
            Vec3 hand = bodyPoint(-0.6, 1.6, 0.6);
            Vec3 aim = target == null ? facing()
                    : target.m_20182_().m_82520_(0, 1.0, 0).m_82546_(hand);
            MacaqueChiefSnowEntity.toss(level, this, hand,
                    new Vec3(aim.f_82479_, 0, aim.f_82481_), 1.1,
                    0.12 + Math.max(0, aim.f_82480_) * 0.05, 0.60f, 0.4f);
            m_5496_(SoundEvents.f_12473_, 1.6f, 0.5f);
            snowSpray(level, bodyPoint(0, 0.6, 1.2), 0.8);
        }

        // the hop
        if (tick == 20) {
            // The hop sets 0.5 forward speed and 0.32 upward.
            m_20334_(facing().f_82479_ * 0.5, 0.32, facing().f_82481_ * 0.5);
            this.f_19812_ = true;
            m_5496_(SoundEvents.f_11949_, 1.2f, 1.2f);
        }

        // Forward speed is kept only while the gap is above 1 block, so the hop does not carry
        // past a nearby foe.
        if (tick > 20 && tick < 28 && target != null
                && m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5 > 1.0) {
            Vec3 out = facing();
            m_20334_(out.f_82479_ * 0.5, m_20184_().f_82480_, out.f_82481_ * 0.5);
        }
        // The kick lands at tick 27 with strong knockback and lift, and the boss stands still from
        // tick 28.
        if (tick == 27) {
            strike(3.0, 60, 0.9f, 1.2, 0.25);
            m_5496_(SoundEvents.f_12314_, 1.6f, 0.6f);
        }
        if (tick >= 28) still();
    }

    /** A cone of bile that hurts and poisons foes in front of him. */
    private void vomit(ServerLevel level, @Nullable LivingEntity target, int tick) {
        still();
        // An 18-tick windup facing the foe, with gurgles at ticks 8 and 14.
        if (tick < 18) {
            faceFoe(target);
            if (tick == 8 || tick == 14) m_5496_(SoundEvents.f_12321_, 1.4f, 0.6f);
            return;
        }
        if (tick == 18) {
            m_5496_(SoundEvents.f_12098_, 2.0f, 0.4f);
            m_5496_(SoundEvents.f_11914_, 1.4f, 0.5f);
        }
        // For ticks 18 to 33, each tick sends 10 single particles (count 0) along dir at a random
        // speed, with a random yaw of up to ±0.45 radians. Every other tick adds a puddle cloud
        // that moves outward; by tick 32 it sits 2.5 + 14 × 0.12 = 4.18 out.
        if (tick < 34) {
            Vec3 mouth = bodyPoint(0, 1.6, 0.9);
            Vec3 out = facing();
            for (int i = 0; i < 10; i++) {
                double spread = (f_19796_.m_188500_() - 0.5) * 0.9;
                Vec3 dir = out.m_82524_((float) spread)
                        .m_82520_(0, (f_19796_.m_188500_() - 0.6) * 0.35, 0).m_82541_();
                double speed = 0.35 + f_19796_.m_188500_() * 0.35;
                level.m_8767_(i % 3 == 0 ? BILE_DARK : BILE, mouth.f_82479_, mouth.f_82480_,
                        mouth.f_82481_, 0, dir.f_82479_, dir.f_82480_, dir.f_82481_, speed);
            }
            if (tick % 2 == 0) {
                Vec3 puddle = mouth.m_82549_(out.m_82490_(2.5 + (tick - 18) * 0.12))
                        .m_82492_(0, 0.6, 0);
                level.m_8767_(BILE, puddle.f_82479_, puddle.f_82480_, puddle.f_82481_,
                        12, 1.0, 0.5, 1.0, 0);
            }
        }
        // The only damage check, at tick 20. The box reaches 6.5 out, but the distance test keeps
        // foes whose near edge is within 5.5. Foes within 0.5 of the centre (squared length 0.25)
        // skip the angle test and are always hit.
        if (tick == 20) {
            // foes within 5.5 blocks and 35 degrees of the facing
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(6.5, 2.5, 6.5), this::isFoe)) {
                Vec3 rel = e.m_20182_().m_82546_(m_20182_());
                Vec3 out = new Vec3(rel.f_82479_, 0, rel.f_82481_);
                if (out.m_82553_() - e.m_20205_() * 0.5 > 5.5) continue;
                if (out.m_82556_() > 0.25 && Math.toDegrees(Math.acos(Mth.m_14008_(
                        facing().m_82526_(out.m_82541_()), -1, 1))) > 35) continue;
                // The effect is applied for 80 ticks at amplifier 0, and only when hurtFoe reports
                // the hit landed.
                if (hurtFoe(e, (float) m_21133_(Attributes.f_22281_) * 0.6f, out,
                        1.4, 0.3)) {
                    e.m_147207_(new MobEffectInstance(MobEffects.f_19604_, 80, 0), this);
                }
            }
        }
    }

    // -------------------------------------------------------------------------------
    //  PHASE CHANGES
    // -------------------------------------------------------------------------------

    /** The ground burst: a star, a beam and a burst of ice light. */
    private void burst(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // The burst flag turns on at tick 14, and from then on the synced value drives the
        // client's frost particles and the enhanced attacks.
        still();
        faceFoe(target);
        if (tick == 4) m_5496_(SoundEvents.f_11949_, 1.8f, 0.7f);

        if (tick == 14) {
            setBurst(true);
            Vec3 hand = bodyPoint(0.4, 4.3, 0.2);
            DivineLightEntity.star(level, hand, new Vec3(0, 1, 0), 3.0, ICE, 10);
            DivineLightEntity.beam(level, hand, hand.m_82520_(0, 6.0, 0), ICE, 0.4f, 10);

            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.1, 0), new Vec3(0, 1, 0),
                    4.5, ICE, 0.5f, 12);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.4, m_20189_(),
                    60, 1.2, 1.0, 1.2, 0.08);
            level.m_8767_(FROST, m_20185_(), m_20186_() + 1.4, m_20189_(), 30, 1.0, 1.0, 1.0, 0);
            m_5496_(SoundEvents.f_276532_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_144205_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_11983_, 1.4f, 0.6f);
        }
    }

    /** A parting slash and wave before he vanishes. */
    private void sneak(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // A parting heavy slash and a 90-degree wave at tick 8, before finishAction moves on to
        // ESCAPE.
        still();
        if (tick < 7) faceFoe(target);
        if (tick == 2) m_5496_(SoundEvents.f_11949_, 2.0f, 0.9f);
        if (tick == 8) {
            slash(level, 4.2, 80, 1.2f, 0.9, 0.2);
            wave(level, target, 90, 1.6f, 1.1f, 0);
            m_5496_(SoundEvents.f_12316_, 1.8f, 0.5f);
        }
    }

    /** Vanishes in a cloud of snow and smoke. */
    private void escape(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // The boss stays in place. From MIST_AT, isVanished reports it hidden, and every third
        // tick after that more smoke keeps the spot covered.
        still();
        if (tick < MIST_AT) faceFoe(target);
        if (tick == MIST_AT) {
            Vec3 body = m_20182_().m_82520_(0, 1.2, 0);
            level.m_8767_(ParticleTypes.f_123796_, body.f_82479_, body.f_82480_, body.f_82481_,
                    70, 0.7, 1.0, 0.7, 0.05);
            level.m_8767_(ParticleTypes.f_123759_, body.f_82479_, body.f_82480_, body.f_82481_,
                    30, 0.6, 0.9, 0.6, 0.05);
            level.m_8767_(ParticleTypes.f_175821_, body.f_82479_, body.f_82480_, body.f_82481_,
                    30, 0.8, 1.0, 0.8, 0.05);
            m_5496_(SoundEvents.f_12052_, 2.0f, 0.7f);
            m_5496_(SoundEvents.f_11953_, 1.6f, 0.6f);
        }
        if (tick > MIST_AT && tick % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                    6, 1.0, 0.8, 1.0, 0.01);
        }
    }

    /** Reappears winged, above and behind the foe. */
    private void appearAloft(ServerLevel level, @Nullable LivingEntity target) {
        // Run when ESCAPE ends. It switches to the winged form with the burst cleared, so WILD can
        // set the burst again at a third. It then teleports 6 blocks out from the foe on the side
        // the boss stood and 7 up, pulled back by openTowards from the foe, and starts RISE.
        setForm(WINGED);
        setBurst(false); // the winged form starts without the burst
        Vec3 foe = target == null ? m_20182_() : target.m_20182_();
        Vec3 out = new Vec3(m_20185_() - foe.f_82479_, 0, m_20189_() - foe.f_82481_);
        // If the boss stands on the foe's spot, the side is taken from the reversed facing
        // instead.
        out = out.m_82556_() < 1.0E-4 ? facing().m_82490_(-1.0) : out.m_82541_();
        Vec3 want = foe.m_82549_(out.m_82490_(6.0)).m_82520_(0, 7.0, 0);
        Vec3 arrival = openTowards(foe.m_82520_(0, 1.0, 0), want);
        this.m_6021_(arrival.f_82479_, arrival.f_82480_, arrival.f_82481_);
        hover();
        faceFoe(target);
        start(RISE, RISE_TICKS);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // remove his own projectiles within 64 blocks
        AABB area = new AABB(m_20183_()).m_82400_(64.0);
        // Matches only the four projectile types that report this boss as owner; other entities in
        // the box are left alone.
        for (Entity e : level.m_6443_(Entity.class, area,
                e -> (e instanceof MacaqueChiefWaveEntity w && w.ownedBy(this))
                    || (e instanceof MacaqueChiefIceEntity i && i.ownedBy(this))
                    || (e instanceof MacaqueChiefSnowEntity s && s.ownedBy(this))
                    || (e instanceof MacaqueChiefFeatherEntity f && f.ownedBy(this)))) {
            e.m_146870_();
        }
        // his clones go with him
        if (!isClone()) {
            for (UUID id : clones) {
                if (level.m_8791_(id) instanceof MacaqueChiefCloneEntity clone)
                    clone.vanish();
            }
            // Every id is cleared after the vanish calls, including ids whose entity could not be
            // found.
            clones.clear();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the burst flag and the burst timer are written here; clone ids, cooldowns, poise
        // and introPending start fresh after a reload.
        tag.m_128379_("Burst", isBurst());
        tag.m_128405_("PhaseOneTicks", phaseOneTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setBurst(tag.m_128471_("Burst"));
        phaseOneTicks = tag.m_128451_("PhaseOneTicks");
    }

    @Override
    public void m_8119_() {
        // Particles are drawn only on the client for a living boss, and none while it is vanished,
        // so no effect marks a hidden boss's spot. While bursting, on about half the ticks one
        // ember (winged) or frost speck rises; otherwise about one tick in 14 drops a snow
        // particle.
        super.m_8119_();
        if (this.m_9236_().f_46443_ && m_6084_() && !isVanished(actionAge(0))) {
            if (isBurst() && f_19796_.m_188503_(2) == 0) {
                // embers when winged, frost on the ground
                Vec3 p = m_20182_().m_82520_(f_19796_.m_188583_() * 0.4,
                        0.6 + f_19796_.m_188500_() * 1.8, f_19796_.m_188583_() * 0.4);
                m_9236_().m_7106_(isWinged() ? EMBER : FROST,
                        p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.02, 0);
            } else if (f_19796_.m_188503_(14) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_175821_,
                        m_20185_() + f_19796_.m_188583_() * 0.4,
                        m_20186_() + 1.0 + f_19796_.m_188500_(),
                        m_20189_() + f_19796_.m_188583_() * 0.4,
                        0, -0.01, 0);
            }
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11949_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11948_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11946_; }
    @Override public float m_6100_() { return 0.6f + f_19796_.m_188501_() * 0.1f; }
    @Override protected float m_6121_() { return 1.5f; }
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12483_, 0.8f, 0.7f);
    }
    @Override public int m_8100_() { return 240; }

    // -------------------------------------------------------------------------------
    //  ATTACK HELPERS
    // -------------------------------------------------------------------------------

    /** Step forward, unless already close enough to the target. */
    protected void lunge(@Nullable LivingEntity target, double speed) {
        // Uses the same gap as chooseMove. For example, centres 2.0 apart with widths 1.1 and 0.6
        // leave a gap of 1.15, which still steps once more.
        if (target != null && m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5 < 1.1) {
            still();
            return;
        }
        stepForward(speed);
    }

    /** A cone strike with a sound, plus frost or embers when enhanced. */
    protected void slash(ServerLevel level, double reach, double halfAngle, float dmg, double knock, double lift) {
        strike(reach, halfAngle, dmg, knock, lift);
        m_5496_(SoundEvents.f_12317_, 1.8f, 0.6f + f_19796_.m_188501_() * 0.15f);
        // This is true when bursting, or when winged and not a clone. A bursting clone therefore
        // still shows particles, and the particles are embers only when winged and bursting.
        if (isBurst() || enhanced()) {
            Vec3 tip = bodyPoint(0, 1.2, reach * 0.6);
            level.m_8767_(isWinged() && isBurst() ? EMBER : FROST, tip.f_82479_, tip.f_82480_,
                    tip.f_82481_, 10, reach * 0.3, 0.3, reach * 0.3, 0);
        }
    }

    /** The wave style: 1 when winged and bursting, otherwise 0. */
    protected int waveStyle() {
        return isWinged() && isBurst() ? 1 : 0;
    }

    /** Sends a wave toward the target, tilted by the given angle. */
    protected void wave(ServerLevel level, @Nullable LivingEntity target, float skewDegrees,
                        float dmg, float speed, int style) {
        // Aims along the level line to the target, falling back to the facing with no target or
        // when directly above it; the wave starts 0.8 out along that line.
        Vec3 aim = target == null ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (aim.m_82556_() < 1.0E-4) aim = facing();
        MacaqueChiefWaveEntity.send(level, this,
                m_20182_().m_82549_(aim.m_82541_().m_82490_(0.8)), aim, style, skewDegrees, dmg, speed);
    }

    /** A fan of ice eruptions at a near and a far distance. */
    protected void iceFan(ServerLevel level, Vec3 dir, int count, double spread,
                          double near, double far, float dmg, float speed, int firstDelay) {
        // Angles are spread evenly from -spread to +spread; count 3 with spread 30 gives -30, 0
        // and 30, and count 1 fires straight. The inner loop visits only near and far: near at 0.9
        // × dmg, far at 1.15 × dmg and 3 ticks later. The 1.0E-3 slack lets far be reached despite
        // rounding, and the break ends the loop after one eruption when far equals near.
        for (int i = 0; i < count; i++) {
            double t = count == 1 ? 0 : (-spread + 2 * spread * i / (count - 1));
            Vec3 aim = dir.m_82524_((float) Math.toRadians(t));
            for (double d = near; d <= far + 1.0E-3; d += (far - near)) {
                Vec3 g = groundAt(m_20182_().m_82549_(aim.m_82490_(d)), m_20186_());
                if (g != null) MacaqueChiefIceEntity.erupt(level, this, g,
                        dmg * (d > near ? 1.15f : 0.9f), speed, firstDelay + (d > near ? 3 : 0));
                if (far <= near) break;
            }
        }
    }

    /** A line of ice from a point along a direction. */
    protected void iceLine(ServerLevel level, Vec3 from, Vec3 dir, int count,
                           double gap, float dmg, float speed, int firstDelay, int stagger) {
        // Damage grows by 6% of dmg per step and each step waits stagger ticks more; count 5 gives
        // 0.85, 0.91, 0.97, 1.03 and 1.09 × dmg.
        for (int i = 0; i < count; i++) {
            Vec3 g = groundAt(from.m_82549_(dir.m_82490_(gap * i)), m_20186_());
            if (g != null) MacaqueChiefIceEntity.erupt(level, this, g,
                    dmg * (0.85f + i * 0.06f), speed, firstDelay + i * stagger);
        }
    }

    /** A ring of ice around a point, starting at a random angle. */
    protected void iceRing(ServerLevel level, Vec3 center, double radius,
                           int count, float dmg, float speed, int firstDelay) {
        // A random start angle with evenly spaced points, each delayed by 0 to 2 extra ticks;
        // groundAt searches from the centre's height, and points with no ground are skipped.
        double off = f_19796_.m_188500_() * (float) (Math.PI * 2);
        for (int i = 0; i < count; i++) {
            double ang = off + i * (float) (Math.PI * 2) / count;
            Vec3 g = groundAt(center.m_82520_(Math.cos(ang) * radius, 0,
                    Math.sin(ang) * radius), center.f_82480_);
            if (g != null) MacaqueChiefIceEntity.erupt(level, this, g,
                    dmg, speed, firstDelay + f_19796_.m_188503_(3));
        }
    }

    /** Snow and cloud particles at a point. */
    protected void snowSpray(ServerLevel level, Vec3 at, double amount) {
        // Counts are scaled by amount and truncated; amount 0.9 gives 12 snow and 5 cloud
        // particles.
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (14 * amount), 0.6 * amount, 0.3, 0.6 * amount, 0.05);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                (int) (6 * amount), 0.5 * amount, 0.1, 0.5 * amount, 0.03);
    }

    private void flap(Level level) {
        if (isWinged()) m_5496_(SoundEvents.f_12230_, 1.4f, 0.6f + f_19796_.m_188501_() * 0.2f);
    }

    /** The first open spot on solid ground, from 3 blocks above to 5 below the given height. */
    @Nullable
    protected Vec3 groundAt(Vec3 at, double hintY) {
        // Scans 9 positions from 3 above to 5 below hintY and returns the first whose own space
        // has an empty collision shape and whose block below has a non-empty one. The result keeps
        // the input x and z and takes the block's whole y; if none qualifies it is null, and
        // callers fall back to their own point.
        net.minecraft.core.BlockPos base = net.minecraft.core.BlockPos.m_274561_(
                at.f_82479_, hintY, at.f_82481_);
        for (int dy = 3; dy >= -5; dy--) {
            net.minecraft.core.BlockPos feet = base.m_6630_(dy);
            net.minecraft.world.level.block.state.BlockState below =
                    m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /** A hit dealt on his behalf by one of his effects. */
    public void effectStrike(LivingEntity target, Vec3 dir, float multiplier,
                             double knockback, double lift) {
        // The attack attribute is scaled by the multiplier; for example, 0.9 × 16 = 14.4 with the
        // default attribute.
        hurtFoe(target, (float) m_21133_(Attributes.f_22281_) * multiplier,
                dir, knockback, lift);
    }

    /** Clears invulnerability left by his own earlier blows so combo hits land. */
    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 dir,
                              double knockback, double lift) {
        // The cooldown is cleared only when more than 10 ticks of it remain and the last damage
        // came from the same entity that blowSource reports, so cooldowns from other sources are
        // untouched.
        if (foe.f_19802_ > 10 && foe.m_21225_() != null
                && foe.m_21225_().m_7639_() == blowSource().m_7639_()) {
            foe.f_19802_ = 0;
        }
        return super.hurtFoe(foe, damage, dir, knockback, lift);
    }

    /** Builds poise damage into a stagger, or sometimes dodges a heavy hit. */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Both tallies rise by the full amount. The stagger threshold is 40 on the ground and 50
        // winged, and only canStagger actions can be interrupted. The poise reset and early return
        // mean a single blow never both staggers and dodges. A dodge needs an idle non-clone, a
        // hit of 14 or more, a ready cooldown and a 3-in-10 roll.
        recentDamage += amount;
        poise += amount;
        int act = getAction();
        if (poise >= (isWinged() ? 50 : 40) && canStagger(act)) {
            poise = 0;
            m_5496_(SoundEvents.f_11948_, 2.0f, 0.6f);
            start(STAGGER, STAGGER_TICKS);
            return;
        }
        if (act == 0 && amount >= 14 && dodgeCooldown == 0 && !isClone()
                && f_19796_.m_188503_(10) < 3) {
            startDodge(this.m_5448_());
        }
    }

    /**
     * Idle and the slower or recovering actions can be broken. COMBO1, COMBO4, COMBO5, the
     * flights, BLINK and the phase scripts are not listed, so they run to their end.
     */
    protected boolean canStagger(int action) {
        return switch (action) {
            case 0, COMBO2, COMBO3, SNOW_KICK,
                    VOMIT, SQUAT, TAUNT, FLY_LAND -> true;
            default -> false;
        };
    }

    // -------------------------------------------------------------------------------
    //  WINGED FORM
    // -------------------------------------------------------------------------------

    /** How many clones are still alive; dead or missing ones are dropped. */
    public int clonesAlive() {
        // Drops ids whose entity is missing, of another type or not alive, then counts the rest;
        // off the server it returns 0 and leaves the list untouched.
        if (m_9236_() instanceof ServerLevel sl) {
            clones.removeIf(id -> !(sl.m_8791_(id) instanceof MacaqueChiefCloneEntity c)
                    || !c.m_6084_());
            return clones.size();
        }
        return 0;
    }

    private boolean clonesAllowed() {
        return !isClone() && cloneCooldown == 0 && clonesAlive() == 0;
    }

    /** Fly up to the starting point of a flight move. */
    private void startFlight(@Nullable LivingEntity target, int arrival) {
        // flyNext records which move follows the climb. FLY_TRIPLE hovers 3 short of the foe and 6
        // up, FLY_CHARGE backs 5 away from the foe from the boss's own spot and 4.5 up, and
        // ICE_SLAM goes 6.5 above the foe. With no target the foe is taken as a point 5 ahead.
        flyNext = arrival;
        Vec3 foe = target == null
                ? m_20182_().m_82549_(facing().m_82490_(5.0)) : target.m_20182_();
        Vec3 out = foe.m_82546_(m_20182_());
        out = new Vec3(out.f_82479_, 0, out.f_82481_);
        out = out.m_82556_() < 1.0E-4 ? facing() : out.m_82541_();
        Vec3 dest = switch (arrival) {
            case FLY_TRIPLE -> foe.m_82546_(out.m_82490_(3.0)).m_82520_(0, 6.0, 0);
            case FLY_CHARGE -> m_20182_().m_82546_(out.m_82490_(5.0)).m_82520_(0, 4.5, 0);
            default -> foe.m_82520_(0, 6.5, 0); // above the foe for the ice slam
        };
        Vec3 climbTo = openTowards(m_20182_().m_82520_(0, 1.0, 0), dest.m_82520_(0, 1.0, 0));
        start(FLY_UP, FLY_UP_TICKS);
        // The climb arc lasts SWOOP_TICKS + 2 ticks, the window FLY_UP follows before it hovers.
        beginArc(climbTo.m_82492_(0, 1.0, 0), 1.0, SWOOP_TICKS + 2);
        flap(m_9236_());
        m_5496_(SoundEvents.f_11893_, 2.0f, 0.9f);
    }

    /** Moves along the swoop path, hitting what it passes; true on the landing tick. */
    private boolean swoop(ServerLevel level, int tick, float dmg) {
        // Ticks from SWOOP_TICKS on just clear the flag and stand still, so scripts longer than
        // the swoop can keep calling this.
        if (tick >= SWOOP_TICKS) {
            this.m_20242_(false);
            still();
            return false;
        }
        this.m_20242_(true);
        // The progress blends smoothstep 40% with linear 60%. At tick 0, f = 0.1 and eased =
        // 0.028, giving 0.0712; at tick 4, f = 0.5 gives 0.5; at tick 9, f = 1 reaches swoopTo.
        float f = (tick + 1f) / SWOOP_TICKS;
        float eased = 3 * f * f - 2 * f * f * f;
        Vec3 to = swoopFrom.m_165921_(swoopTo, eased * 0.4f + f * 0.6f);
        Vec3 prev = m_20182_();
        // Motion is set to the step from the current spot to the next point, and strikeLine hits
        // along that step.
        m_20256_(to.m_82546_(prev));
        this.f_19812_ = true;
        strikeLine(prev.m_82520_(0, 1.0, 0), to.m_82520_(0, 1.0, 0), 2.0, dmg, 0.8);
        level.m_8767_(BLACK, prev.f_82479_, prev.f_82480_ + 1.2, prev.f_82481_,
                6, 0.5, 0.5, 0.5, 0);
        if (tick % 3 == 0) m_5496_(SoundEvents.f_12317_, 1.3f, 0.7f);
        // On the last swoop tick the motion is zeroed and the flag cleared, and true tells the
        // caller to play its landing once.
        if (tick == SWOOP_TICKS - 1) {
            this.m_20242_(false);
            m_20256_(Vec3.f_82478_);
            return true;
        }
        return false;
    }

    /** Hovering in a burst of feathers after taking wing. */
    private void rise(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Hovers facing the foe, bursts feathers on tick 0 and flaps on ticks 3, 9, 15 and so on.
        hover();
        faceFoe(target);
        if (tick == 0) {
            MacaqueChiefFeatherEntity.burst(level, this,
                    m_20182_().m_82520_(0, 1.6, 0), 70, 1.3f, 0);
            m_5496_(SoundEvents.f_11893_, 2.5f, 0.8f);
            m_5496_(SoundEvents.f_12230_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_11949_, 2.0f, 0.7f);
        }
        if (tick % 6 == 3) flap(level);
    }

    /** Sets up a swoop to the ground past the foe and starts the given action. */
    private void beginSwoop(ServerLevel level, @Nullable LivingEntity target,
                            int action, double beyond) {
        // The end point lies `beyond` blocks past the foe along the line from the boss. With no
        // target, the foe is taken as 6 ahead and 5 down. Ground is searched from the foe's
        // height, and openTowards pulls the end back from the foe. lastSpike resets to the start
        // so flyCharge measures its ice spacing from there.
        Vec3 foe = target == null ? m_20182_().m_82549_(facing().m_82490_(6.0))
                .m_82492_(0, 5.0, 0) : target.m_20182_();
        Vec3 out = new Vec3(foe.f_82479_ - m_20185_(), 0, foe.f_82481_ - m_20189_());
        out = out.m_82556_() < 1.0E-4 ? facing() : out.m_82541_();
        Vec3 to = foe.m_82549_(out.m_82490_(beyond));
        swoopFrom = m_20182_();
        Vec3 land = groundAt(to, foe.f_82480_);
        swoopTo = openTowards(foe.m_82520_(0, 1.0, 0),
                (land == null ? to : land).m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0);
        lastSpike = m_20182_();
        faceTowards(foe);
        // DIVE uses DIVE_TICKS; any other action, FLY_CHARGE in practice, gets 18.
        start(action, action == DIVE ? DIVE_TICKS : 18);
        m_5496_(SoundEvents.f_12232_, 2.0f, 0.7f);
        m_5496_(SoundEvents.f_12317_, 1.6f, 0.5f);
    }

    private void dive(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // The landing strike fires once, on the tick swoop returns true; the boss then stands for
        // the remaining ticks and faces the foe from tick 15.
        if (swoop(level, tick, 1.1f)) {
            Vec3 at = m_20182_();
            strikeAround(at, 2.6, 0.9f, 0.7, 0.3);
            MacaqueChiefFeatherEntity.burst(level, this,
                    at.m_82520_(0, 1.0, 0), 40, 1.0f, 0);
            groundCrack(level, at, 1.6);
            snowSpray(level, at, 1.6);
            m_5496_(SoundEvents.f_11913_, 0.8f, 1.2f);
        }
        if (tick > DIVE_TICKS - 10) faceFoe(target);
    }

    /** The winged burst: feathers, embers and a red light burst. */
    private void wild(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // At tick 8 the burst flag turns on, and feathers, embers and a red light burst go out;
        // every third tick after that adds embers.
        still();
        faceFoe(target);
        if (tick == 2) m_5496_(SoundEvents.f_11949_, 2.2f, 0.6f);
        if (tick == 8) {
            setBurst(true);
            MacaqueChiefFeatherEntity.burst(level, this,
                    m_20182_().m_82520_(0, 1.6, 0), 110, 1.6f, 1);
            level.m_8767_(EMBER, m_20185_(), m_20186_() + 1.4, m_20189_(),
                    50, 0.8, 1.0, 0.8, 0);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 1.4, 0), new Vec3(0, 1, 0),
                    5.0, RED, 0.5f, 12);
            m_5496_(SoundEvents.f_11893_, 2.5f, 0.6f);
            m_5496_(SoundEvents.f_12363_, 1.2f, 1.4f);
        }
        if (tick > 8 && tick % 3 == 0) {
            level.m_8767_(EMBER, m_20185_(), m_20186_() + 1.4, m_20189_(), 6, 0.6, 0.8, 0.6, 0);
        }
    }

    /** Vanish in feathers and reappear beside the foe. */
    private void blink(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Feathers go out at the old spot at tick 2. At tick 5 the boss moves 2.6 from the foe,
        // turned 70 degrees left or right off the line from the foe back to the boss, pulled back
        // by openTowards and dropped to ground if groundAt finds any. With no target the boss
        // stays where it was.
        still();
        if (tick == BLINK_GONE) {
            MacaqueChiefFeatherEntity.burst(level, this,
                    m_20182_().m_82520_(0, 1.2, 0), 30, 1.0f,
                    isBurst() ? 1 : 0);
            m_5496_(SoundEvents.f_11852_, 1.4f, 0.7f);
            m_5496_(SoundEvents.f_12230_, 1.6f, 0.8f);
        }
        if (tick == 5 && target != null) {
            Vec3 foe = target.m_20182_();
            Vec3 out = new Vec3(m_20185_() - foe.f_82479_, 0, m_20189_() - foe.f_82481_);
            out = out.m_82556_() < 1.0E-4 ? facing().m_82490_(-1.0) : out.m_82541_();
            // 70 degrees to either side, 2.6 blocks from the foe
            Vec3 at = out.m_82524_((float) Math.toRadians(f_19796_.m_188499_() ? 70 : -70))
                    .m_82490_(2.6);
            Vec3 land = foe.m_82549_(at);
            land = openTowards(foe.m_82520_(0, 1.0, 0), land.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0);
            Vec3 floor = groundAt(land, foe.f_82480_);
            if (floor != null) land = floor;
            this.m_6021_(land.f_82479_, land.f_82480_, land.f_82481_);
            faceFoe(target);
            MacaqueChiefFeatherEntity.burst(level, this,
                    land.m_82520_(0, 1.2, 0), 30, 1.0f, isBurst() ? 1 : 0);
        }
    }

    /** Ground crack, a step back, then three slashes with waves. */
    private void threeQi(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // A crack at tick 8, a 2.5-block back-step arc over ticks 16 to 21, then slashes with
        // waves at 26, 36 and 46; the last slash is widened to 90 degrees with a wave skewed only
        // -5.
        if (tick < 8 || tick >= 22 && tick < 26
                || tick >= 30 && tick < 36 || tick >= 40 && tick < 46) faceFoe(target);
        if (tick == 8) {
            Vec3 at = m_20182_();
            groundCrack(level, at, 0.8);
            m_5496_(SoundEvents.f_12515_, 1.6f, 0.6f);
        }
        // step back
        if (tick == 16) {
            Vec3 back = m_20182_().m_82546_(facing().m_82490_(2.5));
            beginArc(openTowards(m_20182_().m_82520_(0, 1.0, 0), back.m_82520_(0, 1.0, 0))
                    .m_82492_(0, 1.0, 0), 1.6, 6);
            m_5496_(SoundEvents.f_12317_, 1.4f, 0.8f);
        }
        if (tick >= 16 && tick < 22) followArc(tick - 16);
        else still();
        // first slash and wave
        if (tick == 26) {
            slash(level, 3.4, 60, 0.6f, 0.2, 0);
            wave(level, target, 90, 1.2f, 0.85f, waveStyle());
        }
        // second slash, same as the first
        if (tick == 36) {
            slash(level, 3.4, 60, 0.6f, 0.2, 0);
            wave(level, target, 90, 1.2f, 0.85f, waveStyle());
        }
        // third slash, wider, with a flatter wave
        if (tick == 46) {
            slash(level, 3.4, 90, 0.6f, 0.2, 0);
            wave(level, target, -5, 1.35f, 0.85f, waveStyle());
        }
    }

    /** Marks the foe's position three times, then sends a phantom to each mark. */
    private void flyTriple(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Marks at ticks 4, 20 and 36 record where the foe stands on the ground, and a phantom is
        // sent to each mark 8 ticks later, at 12, 28 and 44; a foe that has left the mark is not
        // under the drop. The marks persist between uses but are rewritten before each drop reads
        // them.
        hover();
        faceFoe(target);
        if (tick % 6 == 0) flap(level);
        int mark = tick == 4 ? 0 : tick == 20 ? 1 : tick == 36 ? 2 : -1;
        if (mark >= 0) {
            Vec3 foe = target == null
                    ? m_20182_().m_82549_(facing().m_82490_(3.0)).m_82492_(0, 6.0, 0)
                    : target.m_20182_();
            Vec3 floor = groundAt(foe, foe.f_82480_);
            marks[mark] = floor == null ? foe : floor;
            DivineLightEntity.ring(level, marks[mark].m_82520_(0, 0.1, 0),
                    new Vec3(0, 1, 0), 2.0, RED, 0.18f, 10);
            m_5496_(SoundEvents.f_12232_, 1.4f, 1.3f);
        }
        int drop = tick == 12 ? 0 : tick == 28 ? 1 : tick == 44 ? 2 : -1;
        if (drop >= 0 && marks[drop] != null) {
            MacaqueChiefWaveEntity.phantom(level, this,
                    bodyPoint(0, 1.6, 0.6), marks[drop], 0.9f);
            m_5496_(SoundEvents.f_12317_, 1.8f, 0.5f);
        }
    }

    /** A phantom's landing strike at the given point. */
    void phantomStrike(Vec3 at) {
        // Does nothing off the server. The sounds play at the strike point, not at the boss, so
        // they come from where the phantom lands.
        if (!(m_9236_() instanceof ServerLevel level)) return;
        strikeAround(at, 2.0, 0.9f, 0.6, 0.3);
        groundCrack(level, at, 1.4);
        snowSpray(level, at, 1.2);
        MacaqueChiefFeatherEntity.burst(level, this,
                at.m_82520_(0, 0.6, 0), 18, 0.9f, isBurst() ? 1 : 0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12316_, m_5720_(), 1.6f, 0.5f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11668_, m_5720_(), 0.5f, 0.7f);
    }

    /** Swoop through the foe leaving ice behind, then slash with a wave. */
    private void flyCharge(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // swoop runs first, so the ice spacing and height checks use the new position.
        boolean landed = swoop(level, tick, 1.1f);
        // ice every few blocks while low enough over the ground
        if (tick < SWOOP_TICKS && m_20182_().m_82557_(lastSpike) > 3.2) {
            Vec3 floor = groundAt(m_20182_(), swoopTo.f_82480_);
            // Ice appears only when the ground found below is within 3.5 blocks, and lastSpike
            // moves only when an eruption is placed.
            if (floor != null && m_20186_() - floor.f_82480_ < 3.5) {
                lastSpike = m_20182_();
                MacaqueChiefIceEntity.erupt(level, this, floor, 0.9f, 0.6f, 4);
            }
        }
        if (landed) snowSpray(level, m_20182_(), 1.2);
        // The boss turns to the foe at tick 12 and slashes with a wave at tick 14, both after the
        // 10-tick swoop.
        if (tick == SWOOP_TICKS + 2) faceFoe(target);
        if (tick == SWOOP_TICKS + 4) {
            slash(level, 3.6, 80, 0.7f, 0.4, 0.05);
            wave(level, target, -8, 1.2f, 0.8f, waveStyle());
        }
    }

    /** Drop straight down and slam, raising two rings of ice. */
    private void iceSlam(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Ticks 0 to 3 hover. On tick 1 the drop is fixed: the floor is searched from the foe's
        // height, or 6 below with no target, and if none is found the drop goes 6 straight down.
        if (tick < 4) {
            hover();
            faceFoe(target);
            if (tick == 1) {
                swoopFrom = m_20182_();
                Vec3 floor = groundAt(m_20182_(),
                        target == null ? m_20186_() - 6 : target.m_20186_());
                swoopTo = floor == null ? m_20182_().m_82492_(0, 6.0, 0) : floor;
                m_5496_(SoundEvents.f_11949_, 1.6f, 0.7f);
            }
            return;
        }
        if (tick < 10) {
            m_20242_(true);
            // f = (tick - 3) / 6 runs from 1/6 at tick 4 to 1 at tick 9, and squaring it makes the
            // fall speed up; at tick 6 the boss is a quarter of the way down.
            float f = (tick - 3) / 6.0f;
            Vec3 to = swoopFrom.m_165921_(swoopTo, f * f);
            m_20256_(to.m_82546_(m_20182_()));
            this.f_19812_ = true;
            level.m_8767_(BLACK, m_20185_(), m_20186_() + 1.4, m_20189_(), 4, 0.4, 0.6, 0.4, 0);
            return;
        }
        m_20242_(false);
        still();
        if (tick == 10) {
            Vec3 at = m_20182_();
            strikeAround(at, 2.6, 1.1f, 0.8, 0.5);
            groundCrack(level, at, 2.0);
            snowSpray(level, at, 2.0);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0),
                    6.0, ICE, 0.5f, 12);
            m_5496_(SoundEvents.f_11913_, 1.0f, 1.1f);
            m_5496_(SoundEvents.f_11983_, 2.0f, 0.6f);
            // Two rings: 7 eruptions at 3 blocks starting 2 ticks later, then 11 at 5.5 blocks
            // starting 7 ticks later.
            iceRing(level, at, 3.0, 7, 1.0f, 0.75f, 2);
            iceRing(level, at, 5.5, 11, 1.1f, 0.75f, 7);
        }
    }

    /** Jump up and split off two clones, one to each side. */
    private void clonesMove(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Jumps at tick 2. Through tick 13, horizontal motion is zeroed while vertical motion is
        // kept, so the rise is straight up; the clones split off at tick 12.
        if (tick == 2) {
            m_20334_(0, 0.62, 0);
            this.f_19812_ = true;
            flap(level);
            m_5496_(SoundEvents.f_11949_, 1.6f, 1.0f);
        } else if (tick > 2 && tick < 14) {
            m_20334_(0, m_20184_().f_82480_, 0);
        } else {
            still();
        }
        faceFoe(target);
        if (tick == 12) {
            for (int side = -1; side <= 1; side += 2) {
                // three blocks to the side, on the ground
                Vec3 spot = bodyPoint(3.0 * side, 0, 0);
                spot = openTowards(m_20182_().m_82520_(0, 1.0, 0),
                        spot.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0);
                Vec3 floor = groundAt(spot, target == null ? m_20186_() : target.m_20186_());
                MacaqueChiefCloneEntity copy = MacaqueChiefCloneEntity.split(
                        level, this, floor == null ? spot : floor, target);
                // Only clones that split returns are tracked; their ids feed clonesAlive,
                // clonesAllowed and cleanUp.
                if (copy != null) clones.add(copy.m_20148_());
            }
            m_5496_(SoundEvents.f_12052_, 2.0f, 0.8f);
        }
    }
}
