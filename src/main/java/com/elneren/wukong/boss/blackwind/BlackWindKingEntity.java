/*
 * Runs one boss fight as a state machine of numbered actions, each with a tick count. When he is
 * idle, checkPhases can force the intro or the awakening, and otherwise chooseMove makes a
 * weighted pick that startMove launches. whileActing then runs the current action once per tick,
 * with t counting up from 0, and finishAction chains into the next action when the ticks run out.
 * For example, LEAP leads to LEAP_HANG, then LEAP_DIVE, then LEAP_STAB, and breather ends most
 * chains with a rest. The cooldowns, poise, lastMove and the wind and mist fields carry state
 * across these calls. The home point is written to the saved tag so the arena centre stays put
 * after a reload.
 */
package com.elneren.wukong.boss.blackwind;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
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
 * The Black Wind King boss: a halberd fighter who can turn into wind and vanish into mist,
 * and who awakens into a stronger form at half health.
 */
public class BlackWindKingEntity extends ChapterBossEntity {

    // ==================== dimensions & phases ====================

    public static final float WIDTH = 1.7F;
    public static final float HEIGHT = 3.0F;

    /**
     * Form values compared against getForm(). Action id 0 is also the same value as MAN, and
     * startMove and canStagger treat action 0 as idle.
     */
    public static final int MAN = 0;
    public static final int AWAKENED = 1;

    // ==================== abilities ====================

    public static final int INTRO = 1;
    /**
     * Action ids run from 1 to 32 with no gaps. The ones marked internal are started only by
     * finishAction or by another helper, never by startMove.
     */
    public static final int LEAP = 2;
    public static final int LEAP_HANG = 3;        // internal
    public static final int LEAP_DIVE = 4;        // internal
    public static final int LEAP_STAB = 5;
    public static final int SAVAGE_SWINGS = 6;
    public static final int SPINNING_STAFF = 7;
    public static final int THRUST = 8;
    public static final int THRUST_SPINS = 9;
    public static final int VAULT_PLANT = 10;
    public static final int VAULT_KICK = 11;      // internal
    public static final int VAULT_SPIN = 12;      // internal
    public static final int VAULT_LAND = 13;      // internal
    public static final int INFUSE = 14;
    public static final int BLADES = 15;
    public static final int DRINK = 16;
    public static final int BREATH = 17;
    public static final int WIND_CALL = 18;
    public static final int WIND_TELL = 19;       // internal
    public static final int WIND_DASH = 20;       // internal
    public static final int WIND_RISE = 21;       // internal
    public static final int WIND_DIVE = 22;       // internal
    public static final int WIND_VORTEX = 23;     // internal
    public static final int WIND_RECOVER = 24;    // internal
    public static final int WIND_BROKEN = 25;
    public static final int VANISH = 26;
    public static final int UNSEEN = 27;          // internal
    public static final int MIST_FALL = 28;       // internal
    public static final int MIST_LAND = 29;       // internal
    public static final int MIST_SLASHES = 30;    // internal
    public static final int STAGGER = 31;
    public static final int AWAKEN = 32;

    /**
     * One more than the highest id (AWAKEN = 32), so ids 0 through 32 fit an array of this length.
     */
    public static final int ACTION_COUNT = 33;

    /**
     * The nine moves startMove accepts besides INTRO. Each has its own case in startMove's switch.
     */
    public static final int[] MOVES = {
            LEAP, SAVAGE_SWINGS, SPINNING_STAFF, THRUST, VAULT_PLANT,
            INFUSE, DRINK, WIND_CALL, VANISH
    };

    // ==================== timings (server ticks) ====================

    public static final int INTRO_TICKS = 40;

    /**
     * LEAP winds up until LEAP_TAKEOFF and then flies for the remaining 14 ticks. The arc handed
     * to beginArc is 13 ticks long, so it is indexed 0 through 13.
     */
    public static final int LEAP_TICKS = 22;
    /**
     * The leap tick at which the wind-up ends and the arc is planned. leap passes t minus this
     * value to followArcOrHover.
     */
    public static final int LEAP_TAKEOFF = 8;
    public static final int LEAP_HANG_TICKS = 7;
    public static final int LEAP_DIVE_TICKS = 7;
    public static final int LEAP_STAB_TICKS = 44;

    /**
     * Swings land at ticks 12, 21 and 30, the jump starts at 44 and the smash at 52, which leaves
     * 20 ticks of recovery.
     */
    public static final int SAVAGE_TICKS = 72;
    public static final int SPINNING_TICKS = 58;
    public static final int THRUST_TICKS = 42;
    public static final int THRUST_SPINS_TICKS = 36;

    public static final int VAULT_PLANT_TICKS = 22;   // pole plant
    public static final int VAULT_KICK_TICKS = 12;    // flight
    public static final int VAULT_SPIN_TICKS = 14;    // spin in the air
    public static final int VAULT_LAND_TICKS = 32;

    public static final int INFUSE_TICKS = 24;
    public static final int BLADES_TICKS = 78;

    public static final int DRINK_TICKS = 38;
    public static final int BREATH_TICKS = 34;

    public static final int WIND_CALL_TICKS = 26;
    public static final int WIND_TELL_TICKS = 12;
    /**
     * Tick within the 12-tick WIND_TELL at which the blue lock-on flash fires, five ticks before
     * the dash starts.
     */
    public static final int WIND_FLASH = 7;
    /**
     * windDash reaches the end of its path at t = 7, because (7 + 1) / 8 = 1. The last three of
     * these ten ticks hold him at windTo.
     */
    public static final int WIND_DASH_TICKS = 10;
    public static final int WIND_RISE_TICKS = 30;
    public static final int WIND_DIVE_TICKS = 7;
    public static final int WIND_VORTEX_TICKS = 60;
    /**
     * Within the 60-tick vortex, damage pulses run on ticks 5, 15, 25, 35 and 45. The burst comes
     * at 50 and is followed by 10 quiet ticks.
     */
    public static final int WIND_BURST = 50;
    public static final int WIND_RECOVER_TICKS = 34;
    public static final int WIND_BROKEN_TICKS = 50;
    public static final int VANISH_TICKS = 14;
    public static final int UNSEEN_TICKS = 30;
    public static final int MIST_FALL_TICKS = 14;
    public static final int MIST_LAND_TICKS = 30;
    public static final int MIST_SLASHES_TICKS = 34;

    public static final int STAGGER_TICKS = 24;
    public static final int AWAKEN_TICKS = 36;

    /**
     * Vortex radius. The pulse check in windVortex compares squared distance with 25.0, which is
     * this radius squared, and the burst reaches 1.5 further.
     */
    public static final double CIRCLE_RADIUS = 5.0;

    /**
     * RGB colours handed to DivineLightEntity. PALE is used by default, WIND_GREY while the weapon
     * carries wind, and BLUE_FLASH for warnings.
     */
    public static final int PALE = 0xD8E2EA;
    public static final int WIND_GREY = 0x9AA8C0;
    public static final int BLUE_FLASH = 0x8CC8FF;       // the lock-on flash
    public static final int FLAME = 0xFF7A1E;

    // ==================== state ====================

    private int windDashesLeft;
    /**
     * Start and end of the current wind dash. windFrom is captured when WIND_TELL finishes, and
     * windTo is recomputed on every tell tick.
     */
    private Vec3 windFrom = Vec3.f_82478_;
    private Vec3 windTo = Vec3.f_82478_;
    /**
     * First the spot beginRise aims the dive at, then the actual landing point that windVortex
     * centres its damage on.
     */
    private Vec3 windCentre = Vec3.f_82478_;
    /**
     * Spawned by beginRise. removeVortex, knockOutOfWind and cleanUp drop it, windLand moves it
     * and sets stage 1, and the burst sets stage 2.
     */
    @Nullable
    private BlackWindVortexEntity vortex;

    /**
     * Each cooldown falls by one per tick in tickCooldowns. chooseMove offers the move only when
     * its cooldown is exactly 0, so wind cannot be picked in the first 160 ticks.
     */
    private int windCooldown = 160;
    private int vanishCooldown = 120;
    private int drinkCooldown = 100;
    private int mistEnding = -1;          // finisher chosen for the reappearance, if pre-planned

    /**
     * Set when LEAP_HANG ends and used only to aim the dive arc.
     */
    private Vec3 leapTarget = Vec3.f_82478_;

    /**
     * The breath entity created when DRINK finishes. breathe reads its yawAt and reach each tick.
     */
    @Nullable
    private BlackWindBreathEntity breath;

    /**
     * The last move started. chooseMove drops it from the options so no move is picked twice in a
     * row.
     */
    private int lastMove = -1;
    /**
     * Counted up by startMove and reset by breather once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * Damage absorbed since the last stagger. It decays by 0.5 per tick and never goes below 0.
     */
    private float poise;
    /**
     * Both flags are set only in the spawn hook. A boss restored from a saved tag starts with them
     * false, so it skips the intro and the opener.
     */
    private boolean introPending;
    private boolean openerPending;

    /**
     * The fight's anchor for arenaCentre. It is taken at spawn, from the saved tag, or on the
     * first tick where it is still null.
     */
    @Nullable
    private Vec3 home;

    public BlackWindKingEntity(EntityType<? extends BlackWindKingEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(1.2F);
        this.f_21364_ = 220;
    }

    /**
     * The f_22281_ value set here (16.0) is what damage() scales, so damage(0.5F) gives 8.0 unless
     * the attribute is changed elsewhere.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 420.0D)
                .m_22268_(Attributes.f_22281_, 16.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() {
        return BlackWindConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return BlackWindConfig.damage();
    }

    // ==================== queries ====================

    public boolean awakened() {
        return getForm() == AWAKENED;
    }

    /** True once the late-fight phase flag is set. */
    public boolean lateFight() {
        // Tests the bit with value 2, the same phase id that checkPhases passes to crossed at
        // quarter health.
        return (this.phasesDone & 2) != 0;
    }

    /** True while he travels as wind. */
    public boolean isWind() {
        // WIND_CALL, WIND_VORTEX and WIND_RECOVER are left out, so he counts as visible while
        // summoning and while standing in the vortex.
        int action = getAction();
        return action == WIND_TELL || action == WIND_DASH
                || action == WIND_RISE || action == WIND_DIVE;
    }

    public boolean isHidden() {
        // isWind's four actions plus UNSEEN.
        return isWind() || getAction() == UNSEEN;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // The same five actions that isHidden covers.
        return action == WIND_TELL || action == WIND_DASH || action == WIND_RISE
                || action == WIND_DIVE || action == UNSEEN;
    }

    @Override
    protected double keepDistance() {
        return 3.0;
    }

    @Override
    protected double runSpeed() {
        return 1.4;
    }

    // ==================== fight control ====================

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                   MobSpawnType reason, @Nullable SpawnGroupData data,
                                   @Nullable CompoundTag tag) {
        // Flags the intro and the opening leap, and records the spawn position as home, before the
        // superclass finishes spawning.
        this.introPending = true;
        this.openerPending = true;
        this.home = m_20182_();
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected void tickCooldowns() {
        // Each value is clamped at 0 so it stays at 0 instead of going negative. A zero cooldown
        // is what makes a move eligible.
        this.windCooldown = Math.max(0, this.windCooldown - 1);
        this.vanishCooldown = Math.max(0, this.vanishCooldown - 1);
        this.drinkCooldown = Math.max(0, this.drinkCooldown - 1);
        this.poise = Math.max(0.0F, this.poise - 0.5F);
        // Covers a boss that got neither the spawn hook nor a saved home.
        if (this.home == null) {
            this.home = m_20182_();
        }
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Checked in order: the intro first, then the half-health awakening. Returning true means
        // an action was started here, so no move is chosen this time.
        if (this.introPending) {
            this.introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // AWAKENED (1) doubles as the phase id handed to crossed. The awakened check keeps the
        // awakening from starting again once the form has changed.
        if (!awakened() && crossed(0.5F, AWAKENED)) {
            faceFoe(target);
            start(AWAKEN, AWAKEN_TICKS);
            return true;
        }
        // Returns false even when this fires, so a move can still be chosen on the same call.
        if (crossed(0.25F, 2)) {
            // At a quarter health the vanish comes back soon.
            this.vanishCooldown = Math.min(this.vanishCooldown, 20);
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The centre distance minus half the sum of both m_20205_ values. With values 1.7 and 0.6,
        // a distance of 6.0 gives 6.0 - 1.15 = 4.85, which is mid range and close enough for
        // VAULT_PLANT.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;

        // The first move from mid range is a leap.
        if (this.openerPending) {
            // The flag is cleared before the range test, so the opener is spent even when the
            // target is outside 4 to 16.
            this.openerPending = false;
            if (gap > 4.0 && gap < 16.0) {
                return startMove(LEAP);
            }
        }

        // Each entry is {move, weight}. A weight of 0 is allowed here and removed further down.
        List<int[]> options = new ArrayList<>();
        boolean late = lateFight();

        // Outside cooldowns, the close-range weights sum to 12 (3 + 3 + 2 + 2 + 2). Drink adds 1
        // when ready, and vanish adds 1, or 4 in the late fight.
        if (gap < 3.5) {
            // Point-blank.
            add(options, SAVAGE_SWINGS, 3);
            add(options, SPINNING_STAFF, 3);
            add(options, THRUST, 2);
            add(options, VAULT_PLANT, 2);
            add(options, INFUSE, 2);
            add(options, DRINK, this.drinkCooldown == 0 ? 1 : 0);
            add(options, VANISH, this.vanishCooldown == 0 ? (late ? 4 : 1) : 0);
        } else if (gap < 9.0) {
            add(options, THRUST, 3);
            add(options, LEAP, 2);
            add(options, INFUSE, 2);
            add(options, DRINK, this.drinkCooldown == 0 ? 2 : 0);
            add(options, VAULT_PLANT, gap < 5.0 ? 2 : 0);
            // The wind call gets a weight of 3 once awakened and 2 before, and is offered only at
            // zero cooldown.
            add(options, WIND_CALL, this.windCooldown == 0 ? (awakened() ? 3 : 2) : 0);
            add(options, VANISH, this.vanishCooldown == 0 ? (late ? 4 : 1) : 0);
            // At the far end of mid range he sometimes just keeps closing in.
            if (gap > 5.5 && this.f_19796_.m_188503_(3) == 0) {
                options.clear();
            }
        } else {
            // A leap is offered only under 16. Beyond that, only the cooldown-gated wind call and
            // vanish remain, and with both on cooldown nothing is picked.
            add(options, LEAP, gap < 16.0 ? 3 : 0);
            add(options, WIND_CALL, this.windCooldown == 0 ? 4 : 0);
            add(options, VANISH, this.vanishCooldown == 0 ? 2 : 0);
        }

        // Drops the move just used and every zero-weight entry.
        options.removeIf(o -> o[0] == this.lastMove || o[1] <= 0);

        // A weighted pick. With THRUST 3, LEAP 2 and INFUSE 2 the total is 7: rolls 0 to 2 pick
        // THRUST, 3 to 4 pick LEAP, and 5 to 6 pick INFUSE.
        int total = 0;
        for (int[] o : options) {
            total += o[1];
        }
        // No eligible move: report failure and start nothing.
        if (total == 0) {
            return false;
        }
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) {
                return startMove(o[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Only starts a move from the idle action and on the server. Otherwise nothing changes and
        // false is returned.
        if (getAction() != MAN || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // lastMove and the breather count are updated before the switch, so they are already set
        // if the default case returns false.
        this.lastMove = move;
        this.movesSinceBreather++;

        switch (move) {
            case INTRO -> start(INTRO, INTRO_TICKS);
            case LEAP -> start(LEAP, LEAP_TICKS);
            case SAVAGE_SWINGS -> start(SAVAGE_SWINGS, SAVAGE_TICKS);
            case SPINNING_STAFF -> start(SPINNING_STAFF, SPINNING_TICKS);
            case THRUST -> start(THRUST, THRUST_TICKS);
            case VAULT_PLANT -> start(VAULT_PLANT, VAULT_PLANT_TICKS);
            case INFUSE -> {
                start(INFUSE, INFUSE_TICKS);
                // Played once at the start of the infusion, with volume 1.6 and pitch 0.5.
                m_5496_(SoundEvents.f_12230_, 1.6F, 0.5F);
            }
            case DRINK -> {
                start(DRINK, DRINK_TICKS);
                // Set here rather than when the drink finishes, so the 200-tick cooldown runs
                // during the drink itself.
                this.drinkCooldown = 200;
            }
            // The ServerLevel check at the top of the method makes both casts hold.
            case WIND_CALL -> beginWind((ServerLevel) m_9236_());
            case VANISH -> beginVanish((ServerLevel) m_9236_());
            default -> {
                return false;
            }
        }
        // Faces the target for every started move, including the wind call and the vanish.
        faceFoe(target);
        return true;
    }

    /**
     * Vanish into the mist with a chosen ending: a negative value picks one at random,
     * MIST_FALL drops from above, MIST_SLASHES cuts from behind, THRUST comes out thrusting,
     * anything else spins the staff.
     */
    public boolean startMist(int finisher) {
        // Goes through startMove, so the idle and server checks apply. beginVanish resets
        // mistEnding to -1, so the chosen finisher must be stored afterwards, as it is here.
        if (!startMove(VANISH)) {
            return false;
        }
        this.mistEnding = finisher;
        return true;
    }

    public void holdMoves(int ticks) {
        // Only lengthens the hold, never shortens one already running.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** A long rest after every third move, otherwise a short random pause. */
    private void breather() {
        // On the third move, the rest is 34 ticks, or 26 once awakened. Otherwise it is a random
        // 12 to 19 ticks, or 8 to 15 once awakened.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(awakened() ? BREATH_TICKS - 8 : BREATH_TICKS);
        } else {
            rest(awakened() ? 8 + this.f_19796_.m_188503_(8) : 12 + this.f_19796_.m_188503_(8));
        }
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Called every tick of the current action, with t counting ticks since it started.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case LEAP -> leap(level, target, t);
            // Hangs at the top of the leap and keeps turning towards the target before the dive.
            case LEAP_HANG -> { hover(); faceFoe(target); spearWind(level, 3); }
            case LEAP_DIVE -> {
                // If followArc reports a landing, leapImpact fires early. Otherwise finishAction
                // calls it when the 7 ticks end. Either way leapImpact starts LEAP_STAB itself.
                if (followArc(t)) {
                    leapImpact(level);
                }
            }
            case LEAP_STAB -> leapStab(level, target, t);
            case SAVAGE_SWINGS -> savageSwings(level, target, t);
            case SPINNING_STAFF -> spinningStaff(level, target, t);
            case THRUST -> thrust(level, target, t);
            case THRUST_SPINS -> thrustSpins(level, target, t);
            case VAULT_PLANT -> vaultPlant(level, target, t);
            case VAULT_KICK -> vaultKick(level, t);
            case VAULT_SPIN -> vaultSpin(level, t);
            case VAULT_LAND -> still();
            case INFUSE -> { still(); faceFoe(target); spearWind(level, 4); }
            case BLADES -> blades(level, target, t);
            case DRINK -> drink(level, target, t);
            case BREATH -> breathe(level, t);
            case WIND_CALL -> windCall(level, t);
            case WIND_TELL -> windTell(level, target, t);
            case WIND_DASH -> windDash(level, t);
            case WIND_RISE -> windRise(level, t);
            case WIND_DIVE -> {
                if (followArc(t)) {
                    windLand(level);
                }
            }
            case WIND_VORTEX -> windVortex(level, t);
            case WIND_RECOVER, WIND_BROKEN, MIST_LAND -> still();
            case VANISH -> vanish(level, target, t);
            case UNSEEN -> unseen(level, target, t);
            // Pushes him straight down by 1.3 every tick. The t > 0 test skips tick 0, right after
            // reappear has placed him up high.
            case MIST_FALL -> {
                m_20242_(false);
                m_20334_(0.0, -1.3, 0.0);
                this.f_19812_ = true;
                faceFoe(target);
                if (t > 0 && m_20096_()) {
                    mistImpact(level);
                }
            }
            case MIST_SLASHES -> mistSlashes(level, target, t);
            // Slides slightly backwards for the first 6 of the 24 stagger ticks, then stands.
            case STAGGER -> {
                still();
                if (t < 6) {
                    stepForward(-0.08);
                }
            }
            case AWAKEN -> awaken(level, target, t);
            default -> still();
        }
    }

    /**
     * Runs when an action's ticks run out and decides what follows.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> {
                // A missing target counts as a gap of 0, so no leap. The window here starts at
                // 3.5, a little closer than chooseMove's 4.0.
                double gap = target == null ? 0.0 : m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
                if (this.openerPending && gap > 3.5 && gap < 16.0) {
                    this.openerPending = false;
                    // Clears the rest before startMove, which requires the idle action.
                    rest(0);
                    startMove(LEAP);
                } else {
                    breather();
                }
            }
            case LEAP -> start(LEAP_HANG, LEAP_HANG_TICKS);
            case LEAP_HANG -> {
                // Dive towards a landing spot beside the target.
                this.leapTarget = landingNear(target, 1.6);
                start(LEAP_DIVE, LEAP_DIVE_TICKS);
                // The landing point is raised 0.1 for openTowards and the result lowered by 0.1
                // again. The dive arc starts with 0.0 height and lasts 5 ticks.
                beginArc(openTowards(m_20182_(), this.leapTarget.m_82520_(0.0, 0.1, 0.0)).m_82492_(0.0, 0.1, 0.0), 0.0, 5);
                m_5496_(SoundEvents.f_12232_, 1.6F, 0.7F);
            }
            case LEAP_DIVE -> leapImpact(level);
            case LEAP_STAB, SAVAGE_SWINGS, SPINNING_STAFF -> breather();
            case THRUST -> start(THRUST_SPINS, THRUST_SPINS_TICKS);
            case THRUST_SPINS -> breather();
            case VAULT_PLANT -> {
                // Vault over the target and come down beyond it.
                aimDash(target);
                // Aims 1.2 past the target along dashDirection. Without a target, the aim is 6
                // ahead of him.
                Vec3 past = target != null
                        ? target.m_20182_().m_82549_(this.dashDirection.m_82490_(1.2))
                        : m_20182_().m_82549_(this.dashDirection.m_82490_(6.0));
                start(VAULT_KICK, VAULT_KICK_TICKS);
                // Flies at his own height plus one, over 11 ticks with a 2.2 arc height. Taking
                // the ends one block up for openTowards keeps the path test clear of the floor.
                beginArc(
                        openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), new Vec3(past.f_82479_, m_20186_() + 1.0, past.f_82481_))
                                .m_82492_(0.0, 1.0, 0.0),
                        2.2, 11);
                m_5496_(SoundEvents.f_12357_, 1.6F, 0.9F);
            }
            case VAULT_KICK -> {
                start(VAULT_SPIN, VAULT_SPIN_TICKS);
                // A short 12-tick hop of 1.2 along his facing, which carries the spin.
                beginArc(
                        openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                                m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(facing().m_82490_(1.2)))
                                .m_82492_(0.0, 1.0, 0.0),
                        1.8, 12);
            }
            case VAULT_SPIN -> vaultLand(level);
            case VAULT_LAND -> breather();
            // The infusion always leads straight into the blades combo.
            case INFUSE -> start(BLADES, BLADES_TICKS);
            case DRINK -> {
                start(BREATH, BREATH_TICKS);
                // The breath starts at the mouth point. The yaw minus 50 and the 100 go to
                // BlackWindBreathEntity.breathe, and breathe reads the path back from the returned
                // entity each tick.
                final Vec3 mouth = bodyPoint(0.0, 2.55, 0.55);
                this.breath = BlackWindBreathEntity.breathe(level, this, mouth, m_146908_() - 50.0F, 100.0F);
                m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
                m_5496_(SoundEvents.f_11874_, 2.0F, 0.6F);
            }
            case BREATH -> breather();
            // The first tell. The dash count was already set in beginWind.
            case WIND_CALL -> windTellNext(level, target);
            case WIND_TELL -> {
                start(WIND_DASH, WIND_DASH_TICKS);
                // Captured at the moment the dash begins, so windDash interpolates from exactly
                // here.
                this.windFrom = m_20182_();
                m_5496_(SoundEvents.f_11886_, 1.0F, 2.0F);
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.6F);
            }
            case WIND_DASH -> {
                // Counts down after each dash. With 3 dashes left: tell, dash, tell, dash, tell,
                // dash, and then the count reaches 0 and the rise begins.
                this.windDashesLeft--;
                if (this.windDashesLeft > 0) {
                    windTellNext(level, target);
                } else {
                    beginRise(level, target);
                }
            }
            case WIND_RISE -> {
                start(WIND_DIVE, WIND_DIVE_TICKS);
                // The dive aims at windCentre, fixed in beginRise, over 5 ticks.
                beginArc(this.windCentre, 0.0, 5);
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.5F);
            }
            case WIND_DIVE -> windLand(level);
            case WIND_VORTEX -> start(WIND_RECOVER, WIND_RECOVER_TICKS);
            // These three actions only hold still, and then he rests.
            case WIND_RECOVER, WIND_BROKEN, MIST_LAND -> breather();
            case VANISH -> beginUnseen(level);
            case UNSEEN -> reappear(level, target);
            case MIST_FALL -> mistImpact(level);
            // Covers the actions without a case above: BLADES, MIST_SLASHES, STAGGER and AWAKEN.
            default -> breather();
        }
    }

    // ==================== intro ====================

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Stays in place for all 40 ticks, faces the target until tick 30, and thumps the ground
        // at tick 30.
        still();
        if (t < 30) {
            faceFoe(target);
        }
        if (t == 6 || t == 14) {
            m_5496_(SoundEvents.f_12520_, 1.4F, 0.6F);
        }
        if (t == 30) {
            Vec3 base = bodyPoint(-1.0, 0.0, 0.5);
            dustBurst(level, base, 0.8);
            m_5496_(SoundEvents.f_12515_, 2.0F, 0.6F);
        }
    }

    // ==================== leap ====================

    private void leap(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Until takeoff he only turns to face the target. Any movement stops.
        if (t < LEAP_TAKEOFF) {
            still();
            faceFoe(target);
            return;
        }
        if (t == LEAP_TAKEOFF) {
            Vec3 land = landingNear(target, 1.6);
            // The arc's top sits 6 above the landing spot beside the target. As elsewhere, both
            // ends are lifted one block for openTowards and the result lowered again.
            Vec3 apex = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), land.m_82520_(0.0, 6.0, 0.0))
                    .m_82492_(0.0, 1.0, 0.0);
            beginArc(apex, 1.5, 13);
            dustBurst(level, m_20182_(), 1.4);
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.7F);
            m_5496_(SoundEvents.f_12230_, 1.4F, 0.6F);
        }
        // Arc ticks count from 0 at takeoff. On the takeoff tick the arc has just been set up, so
        // it is followed the same tick.
        followArcOrHover(t - LEAP_TAKEOFF);
        faceFoe(target);
    }

    private void leapImpact(ServerLevel level) {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        // The impact lands just in front of him.
        Vec3 point = groundOr(bodyPoint(0.0, 0.0, 1.6));
        // A 2.4 radius at 1.3 times damage, centred where the halberd strikes rather than on his
        // feet.
        strikeAround(point, 2.4, 1.3F, 0.6, 0.2);
        windBurst(level, point, 2.6);
        groundCrack(level, point, 2.0);
        // The shockwave spreads to 4.5 and deals half the attack damage.
        ShockwaveEntity.ring(level, this, point, 4.5, damage(0.5F));
        m_5496_(SoundEvents.f_12515_, 2.5F, 0.5F);
        m_5496_(SoundEvents.f_11913_, 1.2F, 0.8F);
        start(LEAP_STAB, LEAP_STAB_TICKS);
    }

    private void leapStab(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He turns only in the gaps before each cut, so each swing is committed once it starts.
        if (t >= 8 && t < 16 || t >= 21 && t < 27) {
            faceFoe(target);
        }
        if (t == 18) {
            // The same cut twice: first from the right at 18, then from the left at 29.
            swing(level, 4.4, 80.0, 0.9F, 0.5, 0.1, true, false);
        } else if (t == 29) {
            swing(level, 4.4, 80.0, 0.9F, 0.5, 0.1, false, false);
        }
    }

    // ==================== savage swings ====================

    private void savageSwings(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turning windows sit between the swings and before the jump.
        if (t < 10 || (t >= 15 && t < 19) || (t >= 24 && t < 28) || (t >= 34 && t < 44)) {
            faceFoe(target);
        }
        // During 44 to 51 neither branch runs, so the arc alone moves him there.
        if (t >= 11 && t <= 13 || t >= 20 && t <= 22 || t >= 29 && t <= 31) {
            stepForward(0.15);
        } else if (t < 44 || t > 51) {
            still();
        }
        switch (t) {
            case 12 -> swing(level, 4.4, 75.0, 0.85F, 0.4, 0.1, true, false);
            case 21 -> swing(level, 4.4, 75.0, 0.85F, 0.4, 0.1, false, false);
            case 30 -> swing(level, 4.4, 75.0, 0.85F, 0.4, 0.1, true, false);
            case 44 -> {
                // Jumps to a spot 2.2 from the target over 7 ticks with arc height 1.6. followArc
                // runs it from tick 44 to 51.
                beginArc(
                        openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                                landingNear(target, 2.2).m_82520_(0.0, 1.0, 0.0))
                                .m_82492_(0.0, 1.0, 0.0),
                        1.6, 7);
                m_5496_(SoundEvents.f_12361_, 1.4F, 0.8F);
            }
            case 52 -> {
                m_20242_(false);
                // A 4.0 ringRadius adds a shockwave to this landing smash.
                smash(level, bodyPoint(0.0, 0.0, 2.4), 2.6, 1.25F, 4.0);
                if (awakened()) {
                    windBlade(level, 0.0F);
                }
            }
            default -> { }
        }
        // Arc index 0 to 7 for the 8 jump ticks.
        if (t >= 44 && t < 52) {
            followArc(t - 44);
        }
    }

    // ==================== spinning the staff ====================

    private void spinningStaff(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 12 || t >= 18 && t < 23 || t >= 28 && t < 35) {
            faceFoe(target);
        }
        if (t == 2 || t == 7) {
            m_5496_(SoundEvents.f_12520_, 1.2F, 0.8F);
        }
        if (t >= 13 && t <= 16 || t >= 35 && t <= 37) {
            stepForward(0.2);
        } else {
            still();
        }
        switch (t) {
            case 15 -> {
                // A half-angle of 180 makes this first hit cover the full circle around him.
                strike(4.2, 180.0, 0.85F, 0.5, 0.1);
                ringTrail(level, 4.0, 1.6);
                m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
                m_5496_(SoundEvents.f_12520_, 1.6F, 0.6F);
            }
            case 25 -> swing(level, 4.4, 70.0, 0.85F, 0.4, 0.2, true, false);
            case 38 -> {
                // A ringRadius of 0.0 means no shockwave, and the smash also gets the larger 0.3
                // upward push.
                smash(level, bodyPoint(0.0, 0.0, 2.4), 2.4, 1.1F, 0.0);
                if (awakened()) {
                    windBlade(level, 0.0F);
                }
            }
            default -> { }
        }
    }

    // ==================== thrust ====================

    private void thrust(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns before the lunge and between the thrust and the ground slam.
        if (t < 3 || t >= 15 && t < 21) {
            faceFoe(target);
        }
        if (t >= 3 && t <= 11) {
            // Lunges from ticks 3 to 11, stopping early once within 1.6 of the target.
            lunge(target, 0.55);
        } else {
            still();
        }
        if (t == 3) {
            m_5496_(SoundEvents.f_12361_, 1.4F, 0.8F);
        } else if (t == 12) {
            strike(4.0, 180.0, 0.8F, 0.4, 0.1);
            ringTrail(level, 3.8, 1.5);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        } else if (t == 23) {
            // The slam at 23 lands 2.2 ahead, on ground found at his own height.
            Vec3 point = groundOr(bodyPoint(0.0, 0.0, 2.2));
            strikeAround(point, 2.2, 1.2F, 0.3, 0.2);
            dustBurst(level, point, 1.4);
            groundCrack(level, point, 1.6);
            m_5496_(SoundEvents.f_12515_, 2.5F, 0.5F);
        } else if (t > 23 && t % 5 == 0) {
            Vec3 at = bodyPoint(0.0, 0.0, 2.2);
            level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_,
                    1, 0.2, 0.0, 0.2, 0.01);
        }
    }

    // ==================== thrust spins ====================

    private void thrustSpins(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He turns only between the hits, which land at 10, 18 and 27.
        if (t >= 6 && t < 9 || t >= 13 && t < 17 || t >= 21 && t < 25) {
            faceFoe(target);
        }
        if (t == 4) {
            dustBurst(level, bodyPoint(0.0, 0.0, 2.2), 0.8);
            m_5496_(SoundEvents.f_12516_, 1.4F, 0.6F);
        } else if (t == 10 || t == 18) {
            // Two full-circle spins. The second trail is drawn higher (1.8) than the first (1.4).
            strike(4.2, 180.0, 0.8F, 0.5, 0.1);
            ringTrail(level, 4.0, t == 10 ? 1.4 : 1.8);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.7F);
            m_5496_(SoundEvents.f_12520_, 1.4F, 0.7F);
        } else if (t == 27) {
            // A narrow rising slash: a 60 half-angle with a large 0.85 upward push.
            strike(4.4, 60.0, 1.0F, 0.4, 0.85);
            swingTrail(level, 4.4, 50.0, true, true, true);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.6F);
            if (awakened()) {
                windBlade(level, 0.0F);
            }
        }
    }

    // ==================== vault ====================

    private void vaultPlant(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Faces the target until the plant at tick 12 and again afterwards; on the plant tick
        // itself he does not turn.
        if (t < 12) {
            faceFoe(target);
        }
        if (t == 12) {
            Vec3 point = groundOr(bodyPoint(0.0, 0.0, 1.3));
            dustBurst(level, point, 1.0);
            m_5496_(SoundEvents.f_12515_, 2.0F, 0.7F);
        }
        if (t > 12) {
            faceFoe(target);
        }
    }

    private void vaultKick(ServerLevel level, int t) {
        // Damages along the stretch from where he stood before followArc to his new position plus
        // m_20184_(), one block up, so fast flight leaves no gaps.
        Vec3 from = m_20182_();
        followArc(t);
        Vec3 to = m_20182_().m_82549_(m_20184_());
        strikeLine(from.m_82520_(0.0, 1.0, 0.0), to.m_82520_(0.0, 1.0, 0.0), 2.2, 1.3F, 1.4);
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    2, 0.3, 0.3, 0.3, 0.02);
        }
    }

    private void vaultSpin(ServerLevel level, int t) {
        // Follows the arc through tick 11. From 12 on he drops and lands as soon as he touches
        // ground.
        if (t < 12) {
            followArc(t);
        } else {
            m_20242_(false);
            still();
        }
        // One full-circle strike in mid-air.
        if (t == 5) {
            strike(4.5, 180.0, 0.9F, 0.6, 0.2);
            ringTrail(level, 4.3, 1.6);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        }
        // Lands early if he reaches the ground. Otherwise finishAction calls vaultLand after 14
        // ticks. vaultLand starts VAULT_LAND, so it runs only once.
        if (t >= 12 && m_20096_()) {
            vaultLand(level);
        }
    }

    /**
     * Shared by both landing paths. It resets flight and motion, deals damage over a 3.0 radius,
     * sends a 5.0 shockwave, and starts the 32-tick recovery.
     */
    private void vaultLand(ServerLevel level) {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        Vec3 point = groundOr(m_20182_());
        strikeAround(point, 3.0, 1.1F, 0.6, 0.15);
        windBurst(level, point, 3.0);
        dustBurst(level, point, 2.0);
        ShockwaveEntity.ring(level, this, point, 5.0, damage(0.5F));
        m_5496_(SoundEvents.f_11913_, 1.4F, 0.8F);
        start(VAULT_LAND, VAULT_LAND_TICKS);
    }

    // ==================== infuse weapon ====================

    /** A wisp of wind at the spear head every fourth tick; the spread is not used. */
    private void spearWind(ServerLevel level, int spread) {
        // Gated on f_19797_ rather than on the action's own t, so callers can invoke it every
        // tick.
        if (this.f_19797_ % 4 != 0) {
            return;
        }
        Vec3 head = bodyPoint(-0.9, 3.3, 0.6);
        level.m_8767_(ParticleTypes.f_123755_, head.f_82479_, head.f_82480_, head.f_82481_,
                1, 0.3, 0.3, 0.3, 0.01);
    }

    /**
     * The wind-infused combo (clip 15): right and left sweeps at 6 and 13, an overhead chop at 30
     * and three rising cuts at 44, 52 and 60, each sending a wind blade along the ground.
     */
    private void blades(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turning windows fall between the six hits, so each hit commits to its direction.
        if (t < 4 || t >= 7 && t < 10 || t >= 16 && t < 27 || t >= 36 && t < 42 || t >= 45 && t < 50
                || t >= 53 && t < 58) {
            faceFoe(target);
        }
        if (t >= 4 && t <= 5 || t >= 10 && t <= 12 || t >= 27 && t <= 29) {
            stepForward(0.15);
        } else {
            still();
        }
        // Keeps the spear wisps going for the whole combo.
        spearWind(level, 4);
        switch (t) {
            case 6 -> { swing(level, 4.4, 75.0, 0.85F, 0.4, 0.1, true, false); windBlade(level, 0.0F); }
            case 13 -> { swing(level, 4.4, 75.0, 0.85F, 0.4, 0.1, false, false); windBlade(level, 0.0F); }
            case 30 -> { smash(level, bodyPoint(0.0, 0.0, 2.4), 2.4, 1.1F, 0.0); windBlade(level, 0.0F); }
            case 44, 52, 60 -> {
                strike(4.4, 60.0, 0.9F, 0.4, 0.6);
                // All three use the vertical rising-slash trail. 44 and 60 are drawn on the right
                // and 52 on the left.
                swingTrail(level, 4.4, 50.0, t != 52, true, true);
                m_5496_(SoundEvents.f_12316_, 2.0F, 0.7F);
                windBlade(level, 0.0F);
            }
            default -> { }
        }
    }

    private void lunge(@Nullable LivingEntity target, double speed) {
        // Stops pushing once the gap to the target is under 1.6, so the thrust does not carry him
        // into or through the target.
        if (target != null && m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5 < 1.6) {
            still();
        } else {
            stepForward(speed);
        }
    }

    /** Lets his own hits in quick succession land through the victim's hurt cooldown. */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double power, double upward) {
        // The reset applies only when this boss was the victim's last source and the counter is
        // above 10. Other attackers' cooldowns are left alone.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, power, upward);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Every blow adds to poise. The threshold is 22 while drinking, 85 when awakened, and 70
        // otherwise. During DRINK, blows of 16 and 8 reach 24 and stagger him.
        this.poise += amount;
        int action = getAction();
        float threshold = action == DRINK ? 22.0F : awakened() ? 85.0F : 70.0F;
        // Poise is reset only on a stagger. During actions that cannot be staggered it keeps
        // building and only decays, so a blow just after such an action can stagger at once.
        if (this.poise >= threshold && canStagger(action)) {
            this.poise = 0.0F;
            m_5496_(SoundEvents.f_12579_, 2.0F, 0.5F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    private static boolean canStagger(int action) {
        // MAN is the idle action. Leaps, vaults, thrusts, the wind actions and the mist travel
        // cannot be interrupted.
        return switch (action) {
            case MAN, SAVAGE_SWINGS, SPINNING_STAFF, THRUST_SPINS,
                    INFUSE, BLADES, DRINK, MIST_SLASHES -> true;
            default -> false;
        };
    }

    // ==================== ground helpers ====================

    /** First standable spot in the column, from three blocks above down to four below. */
    @Nullable
    private Vec3 groundAt(Vec3 at) {
        // Scans eight heights from dy = 3 down to -4 and keeps the first block whose own shape
        // test and the one below differ as required. X and z come back unchanged, with y set to
        // that block's height.
        BlockPos column = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos pos = column.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(pos.m_7495_());
            if (!below.m_60812_(m_9236_(), pos.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()) {
                return new Vec3(at.f_82479_, pos.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    private Vec3 groundOr(Vec3 at) {
        // The input's y is replaced by his own height before scanning, so a point floating in the
        // air still finds the floor near his level. If no floor is found, the input comes back
        // unchanged.
        Vec3 ground = groundAt(new Vec3(at.f_82479_, m_20186_(), at.f_82481_));
        return ground == null ? at : ground;
    }

    // ==================== drink ====================

    private void drink(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Faces the target while lifting the gourd and after drinking, but not during the gulps at
        // 10, 15 and 20.
        if (t < 8 || t >= 30) {
            faceFoe(target);
        }
        if (t == 10 || t == 15 || t == 20) {
            m_5496_(SoundEvents.f_11911_, 1.6F, 0.6F);
        }
        // Particles at the mouth every other tick from 32, just before the breath begins.
        if (t >= 32 && t % 2 == 0) {
            Vec3 mouth = bodyPoint(0.0, 2.55, 0.6);
            level.m_8767_(ParticleTypes.f_175834_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                    2, 0.1, 0.08, 0.1, 0.01);
            level.m_8767_(ParticleTypes.f_123762_, mouth.f_82479_, mouth.f_82480_ + 0.1, mouth.f_82481_,
                    1, 0.05, 0.05, 0.05, 0.01);
        }
    }

    // ==================== breath ====================

    private void breathe(ServerLevel level, int t) {
        still();
        // Does nothing if the breath entity was never made or has since gone.
        if (this.breath == null || this.breath.m_213877_()) {
            return;
        }
        // Active from ticks 2 to 26 of the 34, following the sweep that breath reports for each
        // tick.
        if (t >= 2 && t <= 26) {
            float yaw = this.breath.yawAt(t);
            Vec3 direction = Vec3.m_82498_(0.0F, yaw);
            double reach = this.breath.reach(t);

            // Hits on every third tick (3, 6, up to 24), eight pulses at 0.32 times damage. That
            // is 5.12 each at the base 16.
            if (t % 3 == 0) {
                float hit = damage(0.32F);
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        m_20191_().m_82377_(reach + 1.0, 2.0, reach + 1.0), this::isFoe)) {
                    Vec3 to = new Vec3(victim.m_20185_() - m_20185_(), 0.0, victim.m_20189_() - m_20189_());
                    double d = to.m_82553_();
                    // Skips targets beyond reach plus half their m_20205_, and targets under 0.3
                    // away, whose direction cannot be normalized reliably.
                    if (d > reach + victim.m_20205_() * 0.5 || d < 0.3) {
                        continue;
                    }
                    // The dot product is clamped to the range -1 to 1 before acos so rounding
                    // cannot produce NaN. A target within 24 degrees of the breath direction is
                    // inside a 48-degree cone.
                    double angle = Math.toDegrees(Math.acos(Mth.m_14008_(direction.m_82526_(to.m_82541_()), -1.0, 1.0)));
                    if (angle < 24.0 && hurtFoe(victim, hit, to, 0.2, 0.0)) {
                        // m_20254_(4) is applied only when hurtFoe reports that the hit landed.
                        victim.m_20254_(4);
                    }
                }
            }

            // The flame tip sits at reach along the current direction, 2 below the breath entity's
            // position.
            Vec3 tip = this.breath.m_20182_().m_82549_(direction.m_82490_(reach)).m_82492_(0.0, 2.0, 0.0);
            level.m_8767_(ParticleTypes.f_123744_, tip.f_82479_, tip.f_82480_ + 0.3, tip.f_82481_,
                    6, 0.6, 0.2, 0.6, 0.04);
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123755_, tip.f_82479_, tip.f_82480_ + 1.0, tip.f_82481_,
                        2, 0.5, 0.3, 0.5, 0.02);
            }
        }
    }

    // ==================== wind ====================

    private void beginWind(ServerLevel level) {
        // Three dashes, or four once awakened. The cooldown is 320 ticks, or 220 once awakened,
        // and is counted from the start of the call.
        this.windDashesLeft = awakened() ? 4 : 3;
        this.windCooldown = awakened() ? 220 : 320;
        start(WIND_CALL, WIND_CALL_TICKS);
        say("message.wukong.black_wind_king.i_am_the_black_wind");
    }

    private void windCall(ServerLevel level, int t) {
        still();
        faceFoe(m_5448_());
        if (t == 6) {
            m_5496_(SoundEvents.f_12230_, 2.0F, 0.4F);
            m_5496_(SoundEvents.f_11886_, 0.6F, 1.6F);
        }
        if (t >= 6) {
            // The ring tightens as it rises: at t = 6 the radius is 1.22, and at t = 25 it is
            // 0.65.
            double r = 1.4 - t * 0.03;
            for (int i = 0; i < 4; i++) {
                double a = t * 0.6 + i * ((float) Math.PI / 2.0F);
                if (i == 0) {
                    level.m_8767_(ParticleTypes.f_123765_, m_20185_() + Math.cos(a) * r, m_20186_() + 0.3 + (t - 6) * 0.12,
                            m_20189_() + Math.sin(a) * r, 1, 0.1, 0.2, 0.1, 0.02);
                }
            }
            // Adds a loose cloud around his body from tick 14 until the call ends at 26.
            if (t >= 14) {
                level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.5, m_20189_(),
                        1, 0.6, 0.8, 0.6, 0.01);
            }
        }
    }

    private void windTellNext(ServerLevel level, @Nullable LivingEntity target) {
        start(WIND_TELL, WIND_TELL_TICKS);
        // Each tell begins with m_20242_(true) and zero motion. windLand, vaultLand, mistImpact
        // and knockOutOfWind pass false again.
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
    }

    /** Hovers while aiming the next dash to end past the target. */
    private void windTell(ServerLevel level, @Nullable LivingEntity target, int t) {
        hover();
        faceFoe(target);
        swirl(level, 0.9);
        if (target != null) {
            // Aims 4 past the target, along the line from him to the target. If he is right on top
            // of the target, he uses his facing instead.
            Vec3 out = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
            Vec3 dir = out.m_82556_() < 1.0E-4 ? facing() : out.m_82541_();
            Vec3 past = target.m_20182_().m_82549_(dir.m_82490_(4.0));
            // Recomputed every tell tick, so the dash tracks the target until the tell ends and is
            // then fixed.
            this.windTo = openTowards(
                    m_20182_().m_82520_(0.0, 1.0, 0.0),
                    new Vec3(past.f_82479_, target.m_20186_() + 1.0, past.f_82481_))
                    .m_82492_(0.0, 1.0, 0.0);
        } else {
            this.windTo = m_20182_().m_82549_(facing().m_82490_(10.0));
        }
        // The only warning before the dash comes: five ticks ahead of it.
        if (t == WIND_FLASH) {
            // The lock-on flash that warns of the dash.
            Vec3 eye = m_20182_().m_82520_(0.0, 1.5, 0.0);
            DivineLightEntity.star(level, eye, target == null ? facing() : target.m_20182_().m_82546_(eye),
                    2.6, BLUE_FLASH, 6);
            level.m_8767_(ParticleTypes.f_175830_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    24, 0.6, 0.6, 0.6, 0.2);
            m_5496_(SoundEvents.f_11928_, 2.5F, 1.5F);
        }
    }

    private void windDash(ServerLevel level, int t) {
        m_20242_(true);
        // Progress along the dash: t = 0 gives 0.125, t = 3 gives 0.5, and from t = 7 it stays at
        // 1.
        float p = Math.min(1.0F, (t + 1) / 8.0F);
        Vec3 at = this.windFrom.m_165921_(this.windTo, p);
        Vec3 from = m_20182_();
        // Motion is set to the gap between the interpolated point and his current position.
        m_20256_(at.m_82546_(from));
        this.f_19812_ = true;
        // He faces along the flat dash direction, and a zero-length path leaves his facing alone.
        Vec3 want = new Vec3(this.windTo.f_82479_ - this.windFrom.f_82479_, 0.0,
                this.windTo.f_82481_ - this.windFrom.f_82481_);
        if (want.m_82556_() > 1.0E-4) {
            faceTowards(m_20182_().m_82549_(want));
        }
        // Damages along the stretch covered this tick, at chest height, with a 2.4 width and 0.8
        // times damage.
        strikeLine(from.m_82520_(0.0, 1.2, 0.0), at.m_82520_(0.0, 1.2, 0.0), 2.4, 0.8F, 0.8);
        swirl(level, 0.6);
        level.m_8767_(ParticleTypes.f_123765_, from.f_82479_, from.f_82480_ + 1.3, from.f_82481_,
                3, 0.5, 0.5, 0.5, 0.03);
        level.m_8767_(ParticleTypes.f_123766_, from.f_82479_, from.f_82480_ + 1.3, from.f_82481_,
                1, 0.2, 0.3, 0.2, 0.0);
    }

    private void swirl(ServerLevel level, double radius) {
        for (int i = 0; i < 4; i++) {
            // Four puffs a quarter turn apart, rotating with the entity tick counter rather than
            // the action's t.
            double a = this.f_19797_ * 0.7 + i * ((float) Math.PI / 2.0F);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_() + Math.cos(a) * radius,
                    m_20186_() + 1.0 + this.f_19796_.m_188500_(), m_20189_() + Math.sin(a) * radius,
                    1, 0.1, 0.2, 0.1, 0.01);
        }
    }

    private void beginRise(ServerLevel level, @Nullable LivingEntity target) {
        // The centre is fixed before the rise. Any earlier vortex is removed first, so only one
        // marker exists at a time.
        this.windCentre = arenaCentre(target);
        removeVortex();
        this.vortex = BlackWindVortexEntity.mark(level, this, this.windCentre, 5.0F);
        start(WIND_RISE, WIND_RISE_TICKS);
        // Rises to 8 above the centre over 14 ticks with arc height 2.0, using the same one-block
        // lift for openTowards.
        Vec3 apex = openTowards(this.windCentre.m_82520_(0.0, 1.0, 0.0),
                this.windCentre.m_82520_(0.0, 8.0, 0.0)).m_82492_(0.0, 1.0, 0.0);
        beginArc(apex, 2.0, 14);
        m_5496_(SoundEvents.f_11886_, 1.4F, 0.8F);
    }

    private void windRise(ServerLevel level, int t) {
        followArcOrHover(t);
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    2, 0.5, 0.6, 0.5, 0.02);
        }
        // A downward flash at tick 24 warns of the dive, 6 ticks before it starts.
        if (t == 24) {
            m_5496_(SoundEvents.f_11928_, 2.5F, 1.2F);
            Vec3 eye = m_20182_().m_82520_(0.0, 1.5, 0.0);
            DivineLightEntity.star(level, eye, new Vec3(0.0, -1.0, 0.0), 3.0, BLUE_FLASH, 6);
        }
    }

    private void windLand(ServerLevel level) {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        Vec3 point = groundOr(m_20182_());
        strikeAround(point, 3.2, 1.2F, 0.6, 0.15);
        dustBurst(level, point, 3.0);
        ShockwaveEntity.ring(level, this, point, 6.0, damage(0.5F));
        m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        // The marker moves to where he actually landed and enters stage 1.
        if (this.vortex != null && !this.vortex.m_213877_()) {
            this.vortex.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
            this.vortex.setStage(1);
        }
        // Moves the damage centre to the landing point, so the pulses and the burst follow it.
        this.windCentre = point;
        for (int i = 0; i < 6; i++) {
            // Six blades spaced 2π/6 apart (0, 60, 120 degrees and so on) at radius 1.6, each told
            // 48 and half damage.
            BlackWindBladeEntity.orbit(level, this, point, i * ((float) Math.PI * 2.0F) / 6.0, 1.6, 0.085, 0.075,
                    48, damage(0.5F));
        }
        start(WIND_VORTEX, WIND_VORTEX_TICKS);
    }

    private void windVortex(ServerLevel level, int t) {
        still();
        faceFoe(m_5448_());

        // Five pulses at 0.25 times damage: ticks 5, 15, 25, 35 and 45.
        if (t < WIND_BURST && t % 10 == 5) {
            float hit = damage(0.25F);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(this.windCentre, this.windCentre).m_82377_(CIRCLE_RADIUS + 0.5, 3.0, CIRCLE_RADIUS + 0.5),
                    this::isFoe)) {
                // The distance uses the victim's own height, so only horizontal distance counts:
                // inside 5 blocks flat, within the box's 3 up or down.
                if (victim.m_20275_(this.windCentre.f_82479_, victim.m_20186_(), this.windCentre.f_82481_) < 25.0) {
                    hurtFoe(victim, hit, victim.m_20182_().m_82546_(this.windCentre), 0.0, 0.0);
                }
            }
            m_5496_(SoundEvents.f_11886_, 0.5F, 1.4F);
        }

        if (t == WIND_BURST) {
            // The burst reaches 6.5, past the pulse circle, with a strong outward 1.4 push and
            // 0.35 upward.
            strikeAround(this.windCentre, CIRCLE_RADIUS + 1.5, 1.0F, 1.4, 0.35);
            Vec3 eye = this.windCentre.m_82520_(0.0, 1.2, 0.0);
            DivineLightEntity.burst(level, eye, new Vec3(0.0, 1.0, 0.0), CIRCLE_RADIUS + 2.0, PALE, 0.5F, 12);
            DivineLightEntity.burst(level, eye.m_82520_(0.0, 0.8, 0.0), new Vec3(0.0, 1.0, 0.0),
                    CIRCLE_RADIUS, BLUE_FLASH, 0.35F, 10);
            DivineLightEntity.dome(level, this.windCentre, CIRCLE_RADIUS - 0.5, WIND_GREY, 10);
            level.m_8767_(ParticleTypes.f_123765_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    24, 2.5, 0.6, 2.5, 0.1);
            level.m_8767_(ParticleTypes.f_123813_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    4, 2.0, 0.5, 2.0, 0.0);
            m_5496_(SoundEvents.f_11913_, 2.5F, 0.7F);
            if (this.vortex != null && !this.vortex.m_213877_()) {
                this.vortex.setStage(2);
            }
        }
    }

    public Vec3 arenaCentre(@Nullable LivingEntity target) {
        // Centred on his home point, unless the target is more than 14 blocks from it;
        // then it is placed 5 blocks from the target towards home.
        Vec3 centre = this.home != null ? this.home : m_20182_();
        // For example, with home at (0, 64, 0) and the target at (20, 64, 0), the distance of 20
        // exceeds 14. The direction to home is (-1, 0, 0), so the centre becomes (15, 64, 0).
        if (target != null && centre.m_82554_(target.m_20182_()) > 14.0) {
            Vec3 from = new Vec3(centre.f_82479_ - target.m_20185_(), 0.0, centre.f_82481_ - target.m_20189_());
            from = from.m_82556_() < 1.0E-4 ? facing() : from.m_82541_();
            centre = target.m_20182_().m_82549_(from.m_82490_(5.0));
        }
        Vec3 ground = groundAt(centre);
        // If no ground is found at the centre, the target's position is used instead, or his own
        // without a target.
        return ground == null ? (target != null ? target.m_20182_() : m_20182_()) : ground;
    }

    // ==================== wind broken ====================

    /** Immobilizing him while he calls or travels as wind knocks him out of it. */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Only the IMMOBILIZED effect, and only during the call, tell, dash or rise. Once diving,
        // he cannot be knocked out of the wind.
        if (effect.m_19544_() == ModEffects.IMMOBILIZED.get() && m_9236_() instanceof ServerLevel level) {
            int action = getAction();
            if (action == WIND_CALL || action == WIND_TELL || action == WIND_DASH || action == WIND_RISE) {
                knockOutOfWind(level);
                // Returns true without handing the effect to the superclass.
                return true;
            }
        }
        return super.m_147207_(effect, source);
    }

    private void knockOutOfWind(ServerLevel level) {
        // Clearing the dash count and the vortex ends the wind sequence. The 50 broken ticks then
        // end in a breather.
        this.windDashesLeft = 0;
        removeVortex();
        m_20242_(false);
        m_20334_(0.0, -0.4, 0.0);
        Vec3 eye = m_20182_().m_82520_(0.0, 1.5, 0.0);
        DivineLightEntity.burst(level, eye, new Vec3(0.0, 1.0, 0.0), 3.5, 0xFFC23D, 0.35F, 10);
        level.m_8767_(ParticleTypes.f_123765_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                18, 1.0, 1.0, 1.0, 0.1);
        m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
        m_5496_(SoundEvents.f_12579_, 2.0F, 0.5F);
        tellNearby("message.wukong.black_wind_king.wind_broken", ChatFormatting.GOLD);
        start(WIND_BROKEN, WIND_BROKEN_TICKS);
    }

    private void removeVortex() {
        if (this.vortex != null) {
            // Calls m_146870_ on the marker and drops the reference, so a second call does
            // nothing.
            this.vortex.m_146870_();
            this.vortex = null;
        }
    }

    // ==================== vanish & unseen ====================

    private void beginVanish(ServerLevel level) {
        start(VANISH, VANISH_TICKS);
        // The cooldown is 70 in the late fight and 180 otherwise. mistEnding is cleared so a plain
        // vanish picks its finisher at random.
        this.vanishCooldown = lateFight() ? 70 : 180;
        this.mistEnding = -1;
    }

    private void vanish(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // The afterimage is left at tick 4, where he stands, and the fading particles run from
        // then until the vanish ends.
        if (t == 4) {
            BlackWindAfterimageEntity.leave(level, this, m_20182_(), m_146908_());
            m_5496_(SoundEvents.f_12052_, 2.0F, 0.6F);
        }
        if (t >= 4) {
            level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.4, m_20189_(),
                    3, 0.6, 0.9, 0.6, 0.04);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                    3, 0.5, 0.8, 0.5, 0.02);
        }
    }

    /** Hides up to nine blocks overhead. */
    private void beginUnseen(ServerLevel level) {
        start(UNSEEN, UNSEEN_TICKS);
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        // openTowards limits the climb to open space, so a low ceiling keeps him lower than 9.
        Vec3 up = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), m_20182_().m_82520_(0.0, 9.0, 0.0))
                .m_82492_(0.0, 1.0, 0.0);
        m_6021_(up.f_82479_, up.f_82480_, up.f_82481_);
    }

    private void unseen(ServerLevel level, @Nullable LivingEntity target, int t) {
        hover();
        // Without a target he just hangs in place until the unseen ticks run out.
        if (target == null) {
            return;
        }
        // Every third tick, one puff circles the target at radius 3, stepping 0.4 radians each
        // time.
        if (t % 3 == 0) {
            double a = t * 0.4;
            level.m_8767_(ParticleTypes.f_123765_, target.m_20185_() + Math.cos(a) * 3.0,
                    target.m_20186_() + 1.2, target.m_20189_() + Math.sin(a) * 3.0,
                    1, 0.2, 0.3, 0.2, 0.01);
        }
    }

    private void reappear(ServerLevel level, @Nullable LivingEntity target) {
        // The finisher is used once and then cleared.
        int ending = this.mistEnding;
        this.mistEnding = -1;
        if (ending < 0) {
            // Random endings: rolls 0 to 39 give MIST_FALL (40%), 40 to 74 give MIST_SLASHES
            // (35%), and the last 25% is split evenly between SPINNING_STAFF and THRUST.
            int r = this.f_19796_.m_188503_(100);
            ending = r < 40 ? MIST_FALL : r < 75 ? MIST_SLASHES : this.f_19796_.m_188499_() ? SPINNING_STAFF : THRUST;
        }

        // He reappears 1.2 behind for the drop, 2.2 for the slashes, and 2.8 for the rest.
        Vec3 at = behind(target, ending == MIST_FALL ? 1.2 : ending == MIST_SLASHES ? 2.2 : 2.8);
        m_20242_(false);
        if (ending == MIST_FALL) {
            // The drop starts up to 6 above the spot behind the target, again limited by
            // openTowards.
            Vec3 high = openTowards(at.m_82520_(0.0, 1.0, 0.0), at.m_82520_(0.0, 6.0, 0.0))
                    .m_82492_(0.0, 1.0, 0.0);
            m_6021_(high.f_82479_, high.f_82480_, high.f_82481_);
        } else {
            m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
        m_20256_(Vec3.f_82478_);
        faceFoe(target);

        Vec3 eye = m_20182_().m_82520_(0.0, 1.5, 0.0);
        level.m_8767_(ParticleTypes.f_123765_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                14, 0.7, 1.0, 0.7, 0.08);
        m_5496_(SoundEvents.f_12052_, 2.0F, 0.8F);

        // THRUST and SPINNING_STAFF run their normal actions, so THRUST still chains into
        // THRUST_SPINS. Any other finisher given to startMist ends up spinning the staff.
        switch (ending) {
            case MIST_FALL -> start(MIST_FALL, MIST_FALL_TICKS);
            case MIST_SLASHES -> start(MIST_SLASHES, MIST_SLASHES_TICKS);
            case THRUST -> start(THRUST, THRUST_TICKS);
            default -> start(SPINNING_STAFF, SPINNING_TICKS);
        }
    }

    /** Behind the target — or solid tile if there is no target. */
    private Vec3 behind(@Nullable LivingEntity target, double distance) {
        if (target == null) {
            Vec3 ground = groundAt(m_20182_());
            return ground == null ? m_20182_() : ground;
        }
        // The target's look direction from m_146908_. It is reversed in the loop to point behind
        // it.
        Vec3 behind = Vec3.m_82498_(0.0F, target.m_146908_());
        for (int i = 0; i < 8; i++) {
            // Tries eight turns away from straight behind, in this order: 0, -45, 45, -90, 90,
            // -135, 135 and -180 degrees.
            float turn = (i % 2 == 0 ? 1 : -1) * 45.0F * ((i + 1) / 2);
            Vec3 dir = behind.m_82548_().m_82524_((float) Math.toRadians(turn));
            Vec3 guess = openTowards(target.m_20182_().m_82520_(0.0, 1.0, 0.0),
                    target.m_20182_().m_82549_(dir.m_82490_(distance)).m_82520_(0.0, 1.0, 0.0))
                    .m_82492_(0.0, 1.0, 0.0);
            Vec3 ground = groundAt(guess);
            // A spot is accepted only if groundAt finds footing and the level's m_45756_ test
            // passes for the box that m_6095_().m_20585_ builds there.
            if (ground != null && m_9236_().m_45756_(this, m_6095_().m_20585_(ground.f_82479_, ground.f_82480_, ground.f_82481_))) {
                return ground;
            }
        }
        // If all eight fail, he uses the ground at the target's own position.
        Vec3 fallback = groundAt(target.m_20182_());
        return fallback == null ? target.m_20182_() : fallback;
    }

    // ==================== mist endings ====================

    private void mistImpact(ServerLevel level) {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        // The impact is centred 1.0 ahead of him, on ground found at his own height.
        Vec3 point = groundOr(bodyPoint(0.0, 0.0, 1.0));
        strikeAround(point, 3.2, 1.3F, 0.6, 0.15);
        windBurst(level, point, 2.6);
        dustBurst(level, point, 2.2);
        ShockwaveEntity.ring(level, this, point, 4.5, damage(0.5F));
        m_5496_(SoundEvents.f_12515_, 2.5F, 0.5F);
        m_5496_(SoundEvents.f_11913_, 1.4F, 0.8F);
        start(MIST_LAND, MIST_LAND_TICKS);
    }

    private void mistSlashes(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Three slashes at 8, 15 and 22, stepping forward just before each. They come from the
        // right, the left and the right.
        if (t < 6 || t >= 10 && t < 13 || t >= 17 && t < 20) {
            faceFoe(target);
        }
        if (t >= 7 && t <= 8 || t >= 14 && t <= 15 || t >= 21 && t <= 22) {
            stepForward(0.18);
        } else {
            still();
        }
        if (t == 8 || t == 15 || t == 22) {
            swing(level, 4.0, 70.0, 0.7F, 0.3, 0.1, t != 15, false);
        }
    }

    // ==================== awaken ====================

    private void awaken(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The change of form happens mid-action at tick 20, and the spear wisps start at 6.
        if (t < 10) {
            faceFoe(target);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_12577_, 2.5F, 0.5F);
            m_5496_(SoundEvents.f_12230_, 2.0F, 0.4F);
        }
        if (t >= 6) {
            spearWind(level, 5);
        }
        if (t == 20) {
            setForm(AWAKENED);
            tellNearby("message.wukong.black_wind_king.awaken", ChatFormatting.DARK_AQUA);
            Vec3 eye = m_20182_().m_82520_(0.0, 1.6, 0.0);
            DivineLightEntity.burst(level, eye, new Vec3(0.0, 1.0, 0.0), 5.0, PALE, 0.45F, 12);
            level.m_8767_(ParticleTypes.f_123765_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    20, 1.2, 1.0, 1.2, 0.1);
            m_5496_(SoundEvents.f_11886_, 1.0F, 1.2F);
            // The wind call comes up soon after awakening.
            this.windCooldown = Math.min(this.windCooldown, 60);
        }
    }

    // ==================== shared strike helpers ====================

    private float damage(float mult) {
        // Scales the current f_22281_ value, so anything that changes that attribute changes every
        // hit.
        return (float) m_21133_(Attributes.f_22281_) * mult;
    }

    /** A single cut: the damage, its trail and its sound. */
    private void swing(ServerLevel level, double reach, double halfAngle, float mult,
                       double power, double upward, boolean right, boolean vault) {
        strike(reach, halfAngle, mult, power, upward);
        swingTrail(level, reach, halfAngle, right, vault, false);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12520_, 1.4F, 0.7F);
    }

    /**
     * The light left by a swing: a flat sweep by default, a vertical arc for an overhead
     * chop or a rising slash, with wind wisps along the sweep while the wind is in the weapon.
     */
    private void swingTrail(ServerLevel level, double reach, double halfAngle,
                            boolean right, boolean vault, boolean thrust) {
        Vec3 f = facing();
        // A horizontal perpendicular to the facing. Facing (0, 0, 1) gives left (1, 0, 0) and
        // rightAxis (-1, 0, 0).
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        Vec3 rightAxis = left.m_82548_();
        // Wind styling is used once awakened, or during BLADES before that.
        boolean wind = awakened() || getAction() == BLADES;
        int color = wind ? WIND_GREY : PALE;
        double h = Math.toRadians(halfAngle);

        if (vault || thrust) {
            // A vertical arc: an overhead chop or a rising slash.
            Vec3 centre = m_20182_().m_82520_(0.0, 1.9, 0.0).m_82549_(f.m_82490_(0.6)).m_82549_((right ? rightAxis : left).m_82490_(0.5));
            // A thrust edge points mostly down and tilts 20 degrees forward, turning about
            // rightAxis. An overhead edge points mostly up, tips 25 degrees back, and turns about
            // left. Both sweep 140 degrees.
            Vec3 edge = thrust
                    ? f.m_82490_(Math.sin(Math.toRadians(20.0))).m_82492_(0.0, Math.cos(Math.toRadians(20.0)), 0.0)
                    : new Vec3(0.0, 1.0, 0.0).m_82490_(Math.cos(Math.toRadians(25.0))).m_82546_(f.m_82490_(Math.sin(Math.toRadians(25.0))));
            Vec3 normal = thrust ? rightAxis : left;
            DivineLightEntity.arc(level, centre, normal, edge, Math.toRadians(140.0), reach * 0.8, 0.5F, color, 8);
        } else {
            Vec3 centre = m_20182_().m_82520_(0.0, 1.7, 0.0).m_82549_(f.m_82490_(0.4));
            // The flat sweep starts at angle h on the chosen side and spans 2h. The normal's sign
            // sets which way it turns.
            Vec3 start = f.m_82490_(Math.cos(h)).m_82549_((right ? rightAxis : left).m_82490_(Math.sin(h)));
            Vec3 normal = new Vec3(0.0, right ? 1.0 : -1.0, 0.0);
            DivineLightEntity.arc(level, centre, normal, start, 2.0 * h, reach * 0.9, 0.5F, color, 8);
            // Three sparks along the sweep.
            for (int i = 0; i < 3; i++) {
                // Three sparks at -0.6h, 0 and +0.6h from the facing, at three quarters of the
                // reach.
                Vec3 edge = centre.m_82549_(f.m_82524_((float) ((i - 1) * h * 0.6)).m_82490_(reach * 0.75));
                level.m_8767_(ParticleTypes.f_123766_, edge.f_82479_, edge.f_82480_, edge.f_82481_,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        if (wind) {
            // Wind wisps along the swept arc.
            for (int i = 0; i <= 6; i++) {
                // Seven wisps spaced evenly from -h to +h. With the halfAngle of 0 that smash
                // passes, all seven fall at one point straight ahead.
                double a = -h + 2.0 * h * i / 6.0;
                Vec3 blow = m_20182_().m_82520_(0.0, 1.6, 0.0)
                        .m_82549_(f.m_82524_((float) a).m_82490_(reach * 0.85));
                level.m_8767_(ParticleTypes.f_123765_, blow.f_82479_, blow.f_82480_, blow.f_82481_,
                        1, 0.15, 0.15, 0.15, 0.02);
            }
        }
    }

    /** A near-full circle of light around him for spinning strikes. */
    private void ringTrail(ServerLevel level, double reach, double height) {
        boolean wind = awakened() || getAction() == BLADES;
        Vec3 centre = m_20182_().m_82520_(0.0, height, 0.0);
        // A 340-degree arc, almost a full ring, starting from his facing.
        DivineLightEntity.arc(level, centre, new Vec3(0.0, 1.0, 0.0), facing(),
                Math.toRadians(340.0), reach * 0.9, 0.5F, wind ? WIND_GREY : PALE, 9);
        if (wind) {
            for (int i = 0; i < 10; i++) {
                double a = i * ((float) Math.PI * 2.0F) / 10.0;
                level.m_8767_(ParticleTypes.f_123765_, centre.f_82479_ + Math.cos(a) * reach * 0.85,
                        centre.f_82480_, centre.f_82481_ + Math.sin(a) * reach * 0.85,
                        1, 0.1, 0.1, 0.1, 0.02);
            }
        }
    }

    /** A ground impact: the white light, the dust, the crack. */
    private void smash(ServerLevel level, Vec3 point, double radius, float mult,
                       double ringRadius) {
        Vec3 ground = groundOr(point);
        // Without a shockwave the hit pushes upward 0.3 instead of 0.15.
        strikeAround(ground, radius, mult, 0.6, ringRadius > 0.0 ? 0.15 : 0.3);
        dustBurst(level, ground, radius * 0.7);
        groundCrack(level, ground, radius);
        // Every smash draws the overhead vertical trail at a fixed 3.6 reach, whatever its radius.
        swingTrail(level, 3.6, 0.0, false, true, false);
        m_5496_(SoundEvents.f_12515_, 2.5F, 0.5F);
        m_5496_(SoundEvents.f_11913_, 1.0F, 0.9F);
        if (ringRadius > 0.0) {
            ShockwaveEntity.ring(level, this, ground, ringRadius, damage(0.5F));
        }
        if (awakened()) {
            windBurst(level, ground, radius);
        }
    }

    private void windBurst(ServerLevel level, Vec3 point, double radius) {
        DivineLightEntity.burst(level, point.m_82520_(0.0, 0.25, 0.0), new Vec3(0.0, 1.0, 0.0),
                radius * 1.4, PALE, 0.4F, 9);
        level.m_8767_(ParticleTypes.f_123765_, point.f_82479_, point.f_82480_ + 0.4, point.f_82481_,
                12, radius * 0.4, 0.3, radius * 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_123755_, point.f_82479_, point.f_82480_ + 0.3, point.f_82481_,
                8, radius * 0.4, 0.2, radius * 0.4, 0.04);
        m_5496_(SoundEvents.f_12230_, 1.4F, 0.5F);
    }

    /** Sends a wind blade rushing along the ground ahead of him, turned by the given angle. */
    private void windBlade(ServerLevel level, float turn) {
        // The blade starts on the ground 1.4 ahead of him, heading along his yaw plus the turn, at
        // 0.6 times damage.
        Vec3 at = groundOr(bodyPoint(0.0, 0.0, 1.4));
        BlackWindBladeEntity.rush(level, this, at, m_146908_() + turn, damage(0.6F));
        m_5496_(SoundEvents.f_12232_, 1.4F, 1.1F);
    }

    // ==================== cleanup ====================

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes every BlackWindEffectEntity within 64 of his block that reports him as owner. It
        // then drops the vortex and breath references without removing those two directly.
        AABB all = new AABB(m_20183_()).m_82400_(64.0);
        for (BlackWindEffectEntity effect : level.m_6443_(BlackWindEffectEntity.class, all,
                e -> e.ownedBy(this))) {
            effect.m_146870_();
        }
        this.vortex = null;
        this.breath = null;
    }

    // ==================== posture ====================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Sets home on the server only, and only when spawn and load have left it null.
        if (!this.m_9236_().f_46443_ && this.home == null) {
            this.home = m_20182_();
        }
    }

    @Override
    protected float m_5632_(float yRot, float xRot) {
        // Keeps f_20883_ equal to m_146908_() here, as approach does after each turn.
        this.f_20883_ = m_146908_();
        return xRot;
    }

    /** Once the path is done, turns towards the target by at most 14 degrees a tick. */
    @Override
    protected void approach(LivingEntity target, double speed) {
        super.approach(target, speed);
        // Only once m_21573_().m_26571_() is true. A target due +x gives atan2(0, 1) = 0, so want
        // is -90.
        if (m_21573_().m_26571_()) {
            float want = (float) (Mth.m_14136_(target.m_20189_() - m_20189_(),
                    target.m_20185_() - m_20185_()) * 57.29577951308232) - 90.0F;
            float turn = Mth.m_14177_(want - m_146908_());
            // The wrapped difference is clamped to plus or minus 14, so a 90-degree turn takes
            // seven ticks.
            float yaw = m_146908_() + Mth.m_14036_(turn, -14.0F, 14.0F);
            m_146922_(yaw);
            this.f_20883_ = yaw;
        }
    }

    @Override
    protected void m_6153_() {
        // Runs the death count itself. Particles rise 0.05 per tick from tick 17 on even ticks, a
        // sound plays at 22, and at 40 he is removed with RemovalReason.KILLED.
        this.f_20919_++;
        m_20242_(false);
        if (m_9236_() instanceof ServerLevel level) {
            if (this.f_20919_ > 16 && this.f_20919_ % 2 == 0) {
                Vec3 eye = m_20182_().m_82520_(0.0, 1.2 + (this.f_20919_ - 16) * 0.05, 0.0);
                level.m_8767_(ParticleTypes.f_123765_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                        3, 0.6, 0.8, 0.6, 0.04);
                level.m_8767_(ParticleTypes.f_123755_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                        4, 0.5, 0.8, 0.5, 0.03);
            }
            if (this.f_20919_ == 22) {
                m_5496_(SoundEvents.f_12230_, 2.0F, 0.4F);
                m_5496_(SoundEvents.f_11886_, 0.8F, 1.4F);
            }
            // The m_213877_ check stops the removal from repeating once he is already gone.
            if (this.f_20919_ >= 40 && !m_213877_()) {
                level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 2.0, m_20189_(),
                        16, 0.8, 1.0, 0.8, 0.1);
                level.m_7605_(this, (byte) 60);
                m_142687_(RemovalReason.KILLED);
            }
        }
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12579_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12578_;
    }

    @Override
    public float m_6100_() {
        // The voice pitch is random between 0.50 and 0.58.
        return 0.50F + this.f_19796_.m_188501_() * 0.08F;
    }

    @Override
    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    protected void m_7355_(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        m_5496_(SoundEvents.f_12361_, 0.5F, 0.9F);
    }

    // ==================== save data ====================

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only windCooldown and home are written. The other cooldowns, poise, lastMove and the
        // pending flags take their field defaults after a load.
        super.m_7380_(tag);
        tag.m_128405_("WindCooldown", this.windCooldown);
        if (this.home != null) {
            tag.m_128347_("HomeX", this.home.f_82479_);
            tag.m_128347_("HomeY", this.home.f_82480_);
            tag.m_128347_("HomeZ", this.home.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.windCooldown = tag.m_128451_("WindCooldown");
        // Home is restored only if HomeX was saved. Otherwise the first tick sets it from his
        // current position.
        if (tag.m_128441_("HomeX")) {
            this.home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
        }
    }
}
