/*
 * Runs a two-form boss as a server-side state machine. chooseMove picks a weighted move from the
 * gap to the target, and startMove opens it. whileActing then plays each action tick by tick, and
 * finishAction either chains the next stage or ends in a rest through breather. Multi-stage moves
 * pass state between stages through fields such as dashFrom/dashTo, rushFrom/rushTo, vaultsLeft
 * and the thrown blade, so each begin… method has to run before the stage that reads them. Landed
 * hits go through hurtFoe, which adds fading scorch stacks that ignite a victim at three. Damage
 * taken builds poise, which can force a stagger during exposed actions.
 */
package com.elneren.wukong.boss.guangzhi;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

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
 * Guangzhi, a glaive-wielding fire boss. He slashes, thrusts, vaults, throws
 * his glaive and recalls it, and leaves burning ground behind. Below half
 * health he turns Fierce: extra moves and shorter rests.
 */
public class GuangzhiEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.0F;
    public static final float HEIGHT = 2.8F;

    /* Forms. */
    public static final int CALM = 0, FIERCE = 1;

    /* Actions. */
    public static final int INTRO = 1;
    /**
     * Action ids run from 1 to 31, and 0 is the idle value: startMove refuses to start unless
     * getAction() is 0, and canStagger accepts 0. ACTION_COUNT is one past the highest id.
     */
    public static final int TRIPLE_SLASH = 2;
    public static final int FIVE_SLASH = 3;
    public static final int SPIN_DOUBLE = 4;
    public static final int CHARGE_WINDUP = 5;
    public static final int CHARGE_RUN = 6;
    public static final int CHARGE_LEAP = 7;
    public static final int CHARGE_SPIN = 8;
    public static final int BACKFLIP = 9;
    public static final int THROW_WINDUP = 10;
    public static final int THROW = 11;
    public static final int CATCH = 12;
    public static final int THRUST_AIM = 13;
    public static final int THRUST_DASH = 14;
    public static final int THRUST_TURN = 15;
    public static final int THRUST_BACK = 16;
    public static final int THRUST_END = 17;
    public static final int VAULT_PLANT = 18;
    public static final int VAULT_AIR = 19;
    public static final int VAULT_DISMOUNT = 20;
    public static final int SPIN_STEP = 21;
    public static final int SPIN_RUSH = 22;
    public static final int SPIN_FAKE = 23;
    public static final int AERIAL_LEAP = 24;
    public static final int AERIAL_DIVE = 25;
    public static final int AERIAL_LAND = 26;
    public static final int SWIPES = 27;
    public static final int SUDDEN_DASH = 28;
    public static final int SUDDEN_END = 29;
    public static final int STAGGER = 30;
    public static final int VAULT_FEINT = 31;
    public static final int ACTION_COUNT = 32;

    /** Calm move set. */
    public static final int[] MOVES = {
            TRIPLE_SLASH, FIVE_SLASH, SPIN_DOUBLE, CHARGE_WINDUP, BACKFLIP, THROW_WINDUP,
            THRUST_AIM, VAULT_PLANT, SPIN_STEP
    };
    /** Fierce additions. */
    public static final int[] FIERCE_MOVES = {AERIAL_LEAP, SWIPES};

    /* Timings. */
    public static final int INTRO_TICKS = 60;
    /**
     * Each value is the tick length handed to start along with its action. DASH_TICKS serves
     * THRUST_DASH, THRUST_BACK and SUDDEN_DASH alike. A VAULT_FEINT runs VAULT_AIR_TICKS plus
     * VAULT_FEINT_TICKS (14 + 9 = 23).
     */
    public static final int TRIPLE_TICKS = 48;
    public static final int FIVE_TICKS = 72;
    public static final int SPIN_DOUBLE_TICKS = 54;
    public static final int CHARGE_WINDUP_TICKS = 22;
    public static final int CHARGE_RUN_TICKS = 16;
    public static final int CHARGE_LEAP_TICKS = 18;
    public static final int CHARGE_SPIN_TICKS = 30;
    public static final int BACKFLIP_TICKS = 16;
    public static final int THROW_WINDUP_TICKS = 10;
    /**
     * Also the longest the glaive may stay out. If glaiveBack has not set glaiveHome within these
     * ticks, finishAction removes the blade and moves on to CATCH anyway.
     */
    public static final int THROW_TICKS = 70;
    public static final int CATCH_TICKS = 16;
    public static final int THRUST_AIM_TICKS = 22;
    /**
     * dash computes its progress as (time + 1) / 5, capped at 1, so it reaches dashTo from time 4
     * on, and any later tick of the six holds at the end point.
     */
    public static final int DASH_TICKS = 6;
    public static final int THRUST_TURN_TICKS = 10;
    public static final int THRUST_END_TICKS = 20;
    public static final int VAULT_PLANT_TICKS = 12;
    public static final int VAULT_AIR_TICKS = 14;
    public static final int VAULT_FEINT_TICKS = 9;
    public static final int VAULT_DISMOUNT_TICKS = 24;
    public static final int SPIN_STEP_TICKS = 14;
    public static final int SPIN_RUSH_TICKS = 20;
    public static final int SPIN_FAKE_TICKS = 28;
    public static final int AERIAL_LEAP_TICKS = 16;
    public static final int AERIAL_DIVE_TICKS = 12;
    public static final int AERIAL_LAND_TICKS = 20;
    public static final int SWIPES_TICKS = 30;
    public static final int SUDDEN_END_TICKS = 16;
    public static final int STAGGER_TICKS = 20;

    /** Tick of the intro at which the flare fires. */
    public static final int INTRO_FLARE = 36;

    /** Effect colours. */
    public static final int FLAME = 0xFF6A1A;
    public static final int EMBER = 0xFFB030;
    public static final int DEEP = 0xE0400F;

    /**
     * Stacks are floats so the age fade can take away fractions. record[1] holds f_19797_ at the
     * last touch, and the fade is worked out lazily on the next hit or read rather than every
     * tick.
     */
    private final Map<UUID, float[]> scorch = new HashMap<>();  // victim -> [count, lastTick]
    @Nullable
    private GuangzhiBladeEntity thrown;
    /**
     * Only the THROW branch of whileActing reads and clears it. throwGlaive resets it, so a stale
     * return cannot cut the next throw short.
     */
    private boolean glaiveHome;          // set by the blade's return; the catch follows

    /**
     * Shared by the thrust, the thrust's return run, the sudden dash and the aerial dive.
     * THRUST_AIM also stores its starting point here so THRUST_TURN can face back toward it.
     */
    private Vec3 dashFrom = Vec3.f_82478_, dashTo = Vec3.f_82478_;
    /**
     * Anchor for fire-trail spacing. Dash and turn starts reset it to the current spot, so a trail
     * patch drops only after real travel.
     */
    private Vec3 lastFire = Vec3.f_82478_;

    /**
     * startMove sets it to 3, or 4 when fierce, and vaultAir decrements it once per landing. The
     * landing that brings it to 0 also sets off fireBlast.
     */
    private int vaultsLeft;              // the dismount follows when none remain
    /**
     * vaultAir shifts its whole launch-and-land timeline by this many ticks. It is 0 for ordinary
     * vaults and VAULT_FEINT_TICKS for the feint.
     */
    private int vaultDelay;              // the fierce feint pauses before launching

    /**
     * Start and end of the current SPIN_RUSH. beginRush sets both, and spinRush eases between
     * them.
     */
    private Vec3 rushFrom = Vec3.f_82478_, rushTo = Vec3.f_82478_;
    /**
     * UUIDs already hit in the current rush. beginRush clears it, and spinRush hits a victim only
     * when add returns true, so each foe takes at most one rush hit.
     */
    private final Set<UUID> rushHit = new HashSet<>();

    /**
     * The action id of the latest startMove call. chooseMove drops it from the wheel so the same
     * opener never comes twice in a row; -1 excludes nothing.
     */
    private int lastMove = -1;
    /**
     * Counts startMove calls, so a chained move such as windup, run, leap and spin counts once.
     * breather resets it after a long rest.
     */
    private int movesSinceBreather;
    /**
     * Damage taken that has not yet drained. reactToBlow adds to it, and tickCooldowns lowers it
     * by 0.6 per call.
     */
    private float poise;
    /**
     * Set during spawn setup and consumed by the first checkPhases call, which starts the intro.
     */
    private boolean introPending;

    public GuangzhiEntity(EntityType<? extends GuangzhiEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.m_274367_(1.1F);   // steps up full blocks
        this.f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 230.0D)
                .m_22268_(Attributes.f_22281_, 11.0D)
                .m_22268_(Attributes.f_22284_, 7.0D)
                .m_22268_(Attributes.f_22285_, 1.0D)
                .m_22268_(Attributes.f_22278_, 0.8D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22282_, 0.5D);
    }

    /* ---------------- chapter-boss hooks ---------------- */

    @Override
    protected double configuredHealth() {
        return GuangzhiConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return GuangzhiConfig.damage();
    }

    /**
     * Nothing in this class sets the form back to CALM, so once checkPhases switches it, this
     * stays true here.
     */
    public boolean fierce() {
        return getForm() == FIERCE;
    }

    /** The glaive is out of his hand. */
    public boolean glaiveThrown() {
        // Follows the THROW action rather than the thrown field, so it turns false as soon as
        // CATCH starts, whether the blade returned or timed out.
        return getAction() == THROW;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Only the intro is untouchable; every other action, including the glaive throw, can be
        // hit.
        return action == INTRO;
    }

    @Override
    protected double keepDistance() {
        return 2.6D;   // engage with the blade's reach, not nose-to-nose
    }

    @Override
    protected double runSpeed() {
        return 1.5D;
    }

    /** A freshly spawned boss plays the intro first. */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // The flag must be set before super runs so that the first checkPhases sees it.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected void tickCooldowns() {
        // Clamped at zero. Draining a full calm threshold of 45 takes 75 calls (45 / 0.6).
        this.poise = Math.max(0.0F, this.poise - 0.6F);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro runs once. Returning true tells the caller this tick's phase check started an
        // action, and the form check below waits for a later tick.
        if (this.introPending) {
            this.introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // A one-way switch. crossed is asked with 0.5 and FIERCE only while still calm, so the
        // switch happens a single time.
        if (!fierce() && crossed(0.5F, FIERCE)) {
            setForm(FIERCE);
        }
        return false;
    }

    /* ---------------- the move wheel ---------------- */

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Turns centre distance into a gap by subtracting both half-widths. For example, a
        // distance of 5.0 with widths 1.0 and 0.6 gives 5.0 − 0.8 = 4.2, which lands in the middle
        // band.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5D;
        // Each entry is {action, weight}. A weight of 0 is a legal way to switch an option off;
        // such entries are removed before the roll.
        List<int[]> wheel = new ArrayList<>();
        // Close band, under 3.2: sword combos dominate. Backflip and sidestep are rare escapes,
        // and fierce adds SWIPES at weight 3.
        if (gap < 3.2D) {
            add(wheel, TRIPLE_SLASH, 3);
            add(wheel, FIVE_SLASH, 2);
            add(wheel, SPIN_DOUBLE, 3);
            add(wheel, BACKFLIP, 1);
            add(wheel, SPIN_STEP, 1);
            if (fierce()) add(wheel, SWIPES, 3);
        } else if (gap < 9.0D) {
            add(wheel, CHARGE_WINDUP, 3);
            add(wheel, THRUST_AIM, 3);
            add(wheel, VAULT_PLANT, 3);
            add(wheel, SPIN_STEP, 2);
            // The throw is offered in the middle band only past a gap of 6; at 6 or under its
            // weight is 0.
            add(wheel, THROW_WINDUP, gap > 6.0D ? 1 : 0);
            if (fierce()) {
                add(wheel, AERIAL_LEAP, 3);
                add(wheel, SWIPES, gap < 5.0D ? 1 : 0);
            }
            // When the foe is past 5.5, one roll in four empties the wheel. chooseMove then
            // returns false and starts nothing this time.
            if (gap > 5.5D && this.f_19796_.m_188503_(4) == 0) wheel.clear();  // close it first
        } else {
            add(wheel, THRUST_AIM, 3);     // gap-closer
            add(wheel, THROW_WINDUP, 3);   // answers his retreat
            add(wheel, CHARGE_WINDUP, 2);
            // Far band: the vault and the fierce aerial leap are offered only under a gap of 13,
            // because their landings are clamped to short reaches.
            add(wheel, VAULT_PLANT, gap < 13.0D ? 1 : 0);
            if (fierce()) add(wheel, AERIAL_LEAP, gap < 13.0D ? 2 : 0);
        }
        // Removes the previous move and any zero weights. If that empties the wheel, total stays 0
        // and nothing starts.
        wheel.removeIf(e -> e[0] == this.lastMove || e[1] <= 0);

        // Weighted pick. A calm close wheel after TRIPLE_SLASH holds FIVE 2, SPIN_DOUBLE 3,
        // BACKFLIP 1 and SPIN_STEP 1, so total is 7. A roll of 4 gives 4−2=2, then 2−3=−1, which
        // chooses SPIN_DOUBLE.
        int total = 0;
        for (int[] e : wheel) total += e[1];
        if (total == 0) return false;
        int roll = this.f_19796_.m_188503_(total);
        for (int[] e : wheel) {
            roll -= e[1];
            if (roll < 0) return startMove(e[0]);
        }
        return false;
    }

    private static void add(List<int[]> wheel, int action, int weight) {
        wheel.add(new int[]{action, weight});
    }

    /**
     * Starts a move only from idle (action 0) on the server. Multi-stage moves start just their
     * first stage here, and finishAction chains the rest.
     */
    public boolean startMove(int action) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        // Recorded before the switch, so they count as soon as the call passes the idle check.
        this.lastMove = action;
        this.movesSinceBreather++;
        faceFoe(target);

        switch (action) {
            default:
                return false;
            case TRIPLE_SLASH:
                start(TRIPLE_SLASH, TRIPLE_TICKS);
                break;
            case FIVE_SLASH:
                start(FIVE_SLASH, FIVE_TICKS);
                break;
            case SPIN_DOUBLE:
                start(SPIN_DOUBLE, SPIN_DOUBLE_TICKS);
                break;
            case CHARGE_WINDUP:
                start(CHARGE_WINDUP, CHARGE_WINDUP_TICKS);
                break;
            case BACKFLIP: {
                start(BACKFLIP, BACKFLIP_TICKS);
                // Aims five units back along facing() and arcs there over 11 ticks. finishAction
                // then chains BACKFLIP straight into THROW_WINDUP, so the retreat always ends in a
                // throw.
                Vec3 back = m_20182_().m_82546_(facing().m_82490_(5.0D));
                beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), back.m_82520_(0, 1.0D, 0))
                        .m_82492_(0, 1.0D, 0), 2.2D, 11);
                m_5496_(SoundEvents.f_12317_, 1.4F, 0.7F);
                break;
            }
            case THROW_WINDUP:
                start(THROW_WINDUP, THROW_WINDUP_TICKS);
                break;
            case THRUST_AIM:
                this.dashFrom = m_20182_();
                start(THRUST_AIM, THRUST_AIM_TICKS);
                break;
            case VAULT_PLANT:
                // Sets the number of hops before the dismount. The last hop of a fierce vault
                // becomes the delayed feint in finishAction.
                this.vaultsLeft = fierce() ? 4 : 3;
                start(VAULT_PLANT, VAULT_PLANT_TICKS);
                break;
            case SPIN_STEP: {
                start(SPIN_STEP, SPIN_STEP_TICKS);
                // Sidestep to one side before the rush.
                Vec3 side = Vec3.m_82498_(0.0F, m_146908_() + 90.0F);
                // A point 3.5 to one side of the current facing, reached over 10 ticks. The
                // SPIN_STEP branch of whileActing follows the arc for exactly those 10 ticks.
                Vec3 to = m_20182_().m_82549_(side.m_82490_(3.5D));
                beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), to.m_82520_(0, 1.0D, 0))
                        .m_82492_(0, 1.0D, 0), 1.6D, 10);
                break;
            }
            case AERIAL_LEAP: {
                start(AERIAL_LEAP, AERIAL_LEAP_TICKS);
                // Rises 5.5 above a point one unit ahead. beginDive later drives him from this
                // height down past the target.
                Vec3 up = m_20182_().m_82549_(facing().m_82490_(1.0D)).m_82520_(0, 5.5D, 0);
                beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), up.m_82520_(0, 1.0D, 0))
                        .m_82492_(0, 1.0D, 0), 0.8D, 11);
                m_5496_(SoundEvents.f_12361_, 1.2F, 1.3F);
                break;
            }
            case SWIPES:
                start(SWIPES, SWIPES_TICKS);
                break;
        }
        return true;
    }

    /** Holds off new moves for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Only ever lengthens the wait: a shorter request than the current moveCooldown leaves it
        // unchanged.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /* Rest between moves: longer after every third move. Fierce rests less. */
    private void breather() {
        // Every third counted move earns a long rest of 32 ticks, or 26 when fierce. Otherwise
        // calm rests 12 plus m_188503_(10) and fierce rests 8 plus m_188503_(8).
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(fierce() ? 26 : 32);
        } else {
            rest(fierce() ? 8 + this.f_19796_.m_188503_(8) : 12 + this.f_19796_.m_188503_(10));
        }
    }

    /* ---------------- the rigs ---------------- */

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int time) {
        // Called each tick of an action with its elapsed time. Per-tick timelines live in the
        // helper methods, and transitions to the next stage happen in finishAction.
        switch (action) {
            case INTRO:
                intro(level, target, time);
                break;
            case TRIPLE_SLASH:
                tripleSlash(level, target, time);
                break;
            case FIVE_SLASH:
                fiveSlash(level, target, time);
                break;
            case SPIN_DOUBLE:
                spinDouble(level, target, time);
                break;
            case CHARGE_WINDUP:
                still();
                faceFoe(target);
                // A whoosh every fifth tick with pitch rising 0.02 per tick (0.6 at 0, 1.0 at 20).
                // Flame particles start at tick 6, and a loud cue at tick 18 warns of the run.
                if (time % 5 == 0) m_5496_(SoundEvents.f_12317_, 1.0F, 0.6F + time * 0.02F);
                if (time >= 6 && time % 2 == 0) {
                    Vec3 hand = bodyPoint(0, 3.5D, 0);
                    level.m_8767_(ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                            2, 0.7D, 0.05D, 0.7D, 0.01D);
                }
                if (time == 18) m_5496_(SoundEvents.f_12619_, 2.0F, 0.6F);
                break;
            case CHARGE_RUN:
                chargeRun(level, target, time);
                break;
            case CHARGE_LEAP:
                chargeLeap(level, target, time);
                break;
            case CHARGE_SPIN: {
                // Braces for six ticks, then hops on tick 6 with 0.42 upward and a small forward
                // push. The spin blow lands at tick 11, during the hop.
                if (time < 6) {
                    faceFoe(target);
                    still();
                } else if (time == 6) {
                    m_20334_(facing().f_82479_ * 0.15D, 0.42D, facing().f_82481_ * 0.15D);
                    this.f_19812_ = true;
                }
                // A spin centred on himself with radius 3.6 and full damage strength.
                if (time == 11) spinBlow(level, m_20182_(), 3.6D, 1.0F, 0.6D, 0.2D);
                break;
            }
            case BACKFLIP:
                // Follows the 11-tick arc set in startMove, then stands facing the foe until
                // THROW_WINDUP takes over.
                if (time < 11) followArc(time);
                else {
                    still();
                    faceFoe(target);
                }
                break;
            case THROW_WINDUP:
                still();
                faceFoe(target);
                if (time == 2) m_5496_(SoundEvents.f_12619_, 1.5F, 0.8F);
                break;
            case THROW:
                still();
                // Keeps facing the flying blade while it is alive. The glaive is out of his hands,
                // so he does nothing else.
                if (this.thrown != null && this.thrown.m_6084_()) faceTowards(this.thrown.m_20182_());
                // glaiveBack sets this. Starting CATCH here, rather than waiting out THROW_TICKS,
                // ends the throw as soon as the blade returns.
                if (this.glaiveHome) {
                    this.glaiveHome = false;
                    start(CATCH, CATCH_TICKS);
                }
                break;
            case CATCH:
            case THRUST_END:
            case VAULT_DISMOUNT:
            case AERIAL_LAND:
            case SUDDEN_END:
                // Recovery stages share one method, which adds a late cut to THRUST_END and
                // VAULT_DISMOUNT and a flame puff to CATCH.
                recover(level, action, target, time);
                break;
            case THRUST_AIM:
                still();
                // Tracking stops at tick 16, so the star cue at 14 and the dash that follows point
                // where he last aimed.
                if (time < 16) faceFoe(target);
                // A visible warning two ticks after the aim stops, pointed at the target from the
                // tip, or along facing() when there is no target.
                if (time == 14) {
                    Vec3 tip = bodyPoint(0.5D, 3.6D, -0.5D);
                    DivineLightEntity.star(level, tip,
                            target == null ? facing() : target.m_20182_().m_82546_(tip),
                            2.2D, EMBER, 6);
                    m_5496_(SoundEvents.f_11874_, 1.6F, 1.2F);
                }
                break;
            case THRUST_DASH:
                dash(level, time, 1.2F, 0.7D);
                break;
            case THRUST_TURN: {
                still();
                // w passes 0.2 only from time 1 on (1/7 ≈ 0.14 at time 0, 2/7 ≈ 0.29 at time 1),
                // so he turns back toward dashFrom from the second tick on.
                float w = Mth.m_14036_((time + 1) / 7.0F, 0.0F, 1.0F);
                Vec3 want = this.dashFrom.m_82546_(m_20182_());
                if (want.m_165925_() > 0.0001D && w > 0.2F) faceTowards(this.dashFrom);
                if (time % 2 == 0) dustBurst(level, m_20182_(), 0.6D);   // dust from the hard turn
                break;
            }
            case THRUST_BACK:
                dash(level, time, 1.1F, 0.6D);
                break;
            case VAULT_PLANT:
                still();
                faceFoe(target);
                // Tick 8 is the plant: a sound and dust at a point one unit ahead of him.
                if (time == 8) {
                    m_5496_(SoundEvents.f_12515_, 1.5F, 0.6F);
                    dustBurst(level, bodyPoint(0, 0, 1.0D), 0.6D);
                }
                break;
            case VAULT_AIR:
            case VAULT_FEINT:
                // The feint shares vaultAir; it differs only by the vaultDelay set in
                // finishAction.
                vaultAir(level, target, time);
                break;
            case SPIN_STEP:
                // The sidestep arc lasts 10 ticks, and the remaining 4 of SPIN_STEP_TICKS hold
                // still and face the foe before beginRush.
                if (time < 10) followArc(time);
                else {
                    still();
                    faceFoe(target);
                }
                break;
            case SPIN_RUSH:
                spinRush(level, time);
                break;
            case SPIN_FAKE:
                spinFake(level, target, time);
                break;
            case AERIAL_LEAP:
                // Re-aims only from tick 10, so the dive direction picked in beginDive follows
                // where the foe is near the top of the leap.
                followArcOrHover(time);
                if (time >= 10) faceFoe(target);
                if (time % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.2D, m_20189_(),
                            3, 0.4D, 0.6D, 0.4D, 0.02D);
                }
                break;
            case AERIAL_DIVE:
                aerialDive(level, time);
                break;
            case SWIPES:
                swipes(level, target, time);
                break;
            case SUDDEN_DASH:
                dash(level, time, 1.3F, 1.6D);
                break;
            case STAGGER:
                if (time < 6) stepForward(-0.07D);   // staggering backward off the blow
                else still();
                break;
            default:
                still();
                break;
        }
    }

    /* ---------------- action completions ---------------- */

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains the stages of each combo: windup → run → leap → spin; backflip → throw windup →
        // throw → catch; aim → dash → turn → back → end; vault plant → hops → dismount; sidestep →
        // rush → fake; leap → dive → land; swipes → sudden dash → end. Any other finish rests
        // through breather.
        switch (action) {
            case CHARGE_WINDUP:
                start(CHARGE_RUN, CHARGE_RUN_TICKS);
                break;
            case CHARGE_RUN:
                beginChargeLeap(level, target);
                break;
            case CHARGE_LEAP:
                start(CHARGE_SPIN, CHARGE_SPIN_TICKS);
                break;
            case BACKFLIP:
                start(THROW_WINDUP, THROW_WINDUP_TICKS);
                break;
            case THROW_WINDUP:
                throwGlaive(level, target);
                break;
            case THROW:
                if (this.thrown != null) {     // the blade never came back in time
                    this.thrown.m_146870_();
                    this.thrown = null;
                }
                // CATCH runs even after a timeout, so the recovery beat and its breather come
                // every time.
                start(CATCH, CATCH_TICKS);
                break;
            case THRUST_AIM:
                beginDash(level, target, THRUST_DASH);
                break;
            case THRUST_DASH:
                start(THRUST_TURN, THRUST_TURN_TICKS);
                break;
            case THRUST_TURN:
                // Dash back to where the thrust started.
                this.dashTo = this.dashFrom;
                // Swaps the ends: dashTo becomes the thrust's start, and dashFrom becomes the
                // current spot, so dash interpolates back along the same line.
                this.dashFrom = m_20182_();
                this.lastFire = m_20182_();
                start(THRUST_BACK, DASH_TICKS);
                m_5496_(SoundEvents.f_11874_, 1.4F, 1.4F);
                break;
            case THRUST_BACK:
                m_20256_(Vec3.f_82478_);
                start(THRUST_END, THRUST_END_TICKS);
                break;
            case VAULT_PLANT:
            case VAULT_AIR:
            case VAULT_FEINT:
                if (this.vaultsLeft > 0) {
                    // Only the last hop of a fierce vault is a feint. For example, with 4 hops the
                    // plant chains to AIR at 4, 3 and 2 remaining, and to FEINT at 1.
                    boolean feint = fierce() && this.vaultsLeft == 1;
                    this.vaultDelay = feint ? VAULT_FEINT_TICKS : 0;
                    start(feint ? VAULT_FEINT : VAULT_AIR,
                            VAULT_AIR_TICKS + this.vaultDelay);
                } else {
                    // Reached once vaultsLeft is 0, after the landing that fired fireBlast.
                    // m_20242_(false) is called before the dismount.
                    m_20242_(false);
                    start(VAULT_DISMOUNT, VAULT_DISMOUNT_TICKS);
                }
                break;
            case SPIN_STEP:
                beginRush(level, target);
                break;
            case SPIN_RUSH:
                m_20256_(Vec3.f_82478_);
                start(SPIN_FAKE, SPIN_FAKE_TICKS);
                break;
            case AERIAL_LEAP:
                beginDive(level, target);
                break;
            case AERIAL_DIVE:
                // The dive set m_20242_(true) each tick; it is turned off here before the landing.
                m_20242_(false);
                m_20256_(Vec3.f_82478_);
                dustBurst(level, m_20182_(), 1.4D);
                m_5496_(SoundEvents.f_12037_, 1.4F, 0.9F);
                start(AERIAL_LAND, AERIAL_LAND_TICKS);
                break;
            case SWIPES:
                beginDash(level, target, SUDDEN_DASH);
                break;
            case SUDDEN_DASH:
                m_20256_(Vec3.f_82478_);
                start(SUDDEN_END, SUDDEN_END_TICKS);
                break;
            default:   // landings, recoveries, stagger
                // Single-stage moves and the ends of chains come here, including INTRO, STAGGER,
                // CHARGE_SPIN and the recovery stages.
                breather();
                break;
        }
    }

    /* =================== the movesets =================== */

    /* ---------------- intro ---------------- */

    private void intro(ServerLevel level, @Nullable LivingEntity target, int time) {
        // Stands and faces the foe throughout. The line comes at tick 2, whooshes build from 14,
        // and everything peaks at INTRO_FLARE.
        still();
        faceFoe(target);
        if (time == 2) {
            say("message.wukong.guangzhi.intro");
            m_5496_(SoundEvents.f_12619_, 2.0F, 0.6F);
        }
        // Rising whooshes leading up to the flare.
        if (time >= 14 && time < INTRO_FLARE && time % 4 == 0) {
            // Plays at ticks 16, 20, 24, 28 and 32, with pitch climbing from 0.76 to 0.92.
            m_5496_(SoundEvents.f_12317_, 1.0F, 0.6F + time * 0.01F);
        }
        if (time == INTRO_FLARE) {
            // The flare: sounds, a burst of light and flame particles.
            m_5496_(SoundEvents.f_11874_, 2.5F, 0.6F);
            m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12620_, 1.6F, 0.7F);
            Vec3 base = m_20182_().m_82520_(0, 0.15D, 0);
            DivineLightEntity.burst(level, base, new Vec3(0, 1.0D, 0), 6.0D, FLAME, 0.5F, 14);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.2D, m_20189_(),
                    70, 1.6D, 1.0D, 1.6D, 0.08D);
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.5D, m_20189_(),
                    12, 1.6D, 0.3D, 1.6D, 0.0D);
            // A ring of fire patches around him.
            for (int i = 0; i < 8; i++) {
                // Eight evenly spaced angles (45° apart), each nudged by up to 0.3 radians, at
                // radii from 2.0 to 3.4. A spot where groundAt finds no floor is skipped.
                double a = i * 6.2831855F / 8.0 + this.f_19796_.m_188500_() * 0.3D;
                double r = 2.0D + this.f_19796_.m_188500_() * 1.4D;
                Vec3 at = groundAt(m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
                if (at != null) {
                    GuangzhiFireEntity.patch(level, this, at, 0.9F + this.f_19796_.m_188501_() * 0.5F,
                            40 + this.f_19796_.m_188503_(20), true);
                }
            }
        }
    }

    /* ---------------- close swordwork ---------------- */

    private void tripleSlash(ServerLevel level, @Nullable LivingEntity target, int time) {
        // Two slashes, then a heavier cut.
        if (time < 9 || (time >= 20 && time < 25)) faceFoe(target);
        // Each step-in window ends on its strike tick (11, 18, 28). The last window steps faster
        // (0.16) to carry the heavy cut.
        if ((time >= 8 && time <= 11) || (time >= 15 && time <= 18)
                || (time >= 25 && time <= 28)) {
            lunge(target, time >= 25 && time <= 28 ? 0.16D : 0.13D);
        } else still();

        // Two equal 75-degree cuts, then a wider (110), longer (4.3) and stronger (1.0) finisher
        // with more knockback.
        switch (time) {
            case 11:
                slash(level, 3.9D, 75.0D, 0.75F, 0.3D, 0.05D, Swing.SPIN_FRONT);
                break;
            case 18:
                slash(level, 3.9D, 75.0D, 0.75F, 0.3D, 0.05D, Swing.SPIN_FRONT);
                break;
            case 28:   // the heavier finishing cut
                slash(level, 4.3D, 110.0D, 1.0F, 0.6D, 0.1D, Swing.FROM_LEFT);
                break;
            case 34:
                twirlSound();
                break;
        }
    }

    /**
     * Four cuts at ticks 10, 17, 24 and 32, a non-damaging flourish at 38, and a 5.4-reach thrust
     * at 45 after a hard step in from 42 to 46.
     */
    private void fiveSlash(ServerLevel level, @Nullable LivingEntity target, int time) {
        // Four slashes, a flourish, then a stepping thrust.
        if (time < 8 || (time >= 20 && time < 23) || (time >= 28 && time < 31)
                || (time >= 36 && time < 42)) {
            faceFoe(target);
        }
        // The step-in windows end on or just after each cut's tick, so the blade lands while he is
        // still moving forward.
        if ((time >= 8 && time <= 11) || (time >= 15 && time <= 18)
                || (time >= 22 && time <= 25) || (time >= 29 && time <= 33)) {
            lunge(target, 0.14D);
        } else if (time >= 42 && time <= 46) {
            lunge(target, 0.4D);   // the closing thrust steps in hard
        } else still();

        switch (time) {
            case 10:
                slash(level, 3.9D, 70.0D, 0.7F, 0.25D, 0.05D, Swing.FROM_LEFT);
                break;
            case 17:
                slash(level, 3.9D, 70.0D, 0.7F, 0.25D, 0.05D, Swing.FROM_RIGHT);
                break;
            case 24:
                slash(level, 3.9D, 70.0D, 0.7F, 0.25D, 0.05D, Swing.OVERHEAD);
                break;
            case 32:
                slash(level, 4.0D, 100.0D, 0.8F, 0.35D, 0.05D, Swing.SPIN_FRONT);
                break;
            case 38:   // a flourish, not an attack
                m_5496_(SoundEvents.f_12619_, 1.4F, 0.9F);
                break;
            case 45:
                thrust(level, 5.4D, 1.2F);
                break;
            case 52:
                twirlSound();
                break;
        }
    }

    /**
     * Two spin blows on the spot, then two stepping cuts from opposite sides.
     */
    private void spinDouble(ServerLevel level, @Nullable LivingEntity target, int time) {
        if (time < 6 || (time >= 18 && time < 24) || (time >= 29 && time < 33)) {
            faceFoe(target);
        }
        // Stands still for both spins, and steps in only for the two cuts at 26 and 35.
        if ((time >= 24 && time <= 27) || (time >= 33 && time <= 36)) {
            lunge(target, 0.15D);
        } else still();

        switch (time) {
            case 8:
            case 14:
                spinBlow(level, m_20182_(), 3.0D, 0.55F, 0.4D, 0.05D);
                break;
            case 26:
                slash(level, 4.2D, 100.0D, 0.95F, 0.5D, 0.05D, Swing.FROM_LEFT);
                break;
            case 35:
                slash(level, 4.2D, 100.0D, 0.95F, 0.5D, 0.05D, Swing.FROM_RIGHT);
                break;
            case 42:
                twirlSound();
                break;
        }
    }

    /** Runs at the foe, leaving fire behind, until close enough to leap. */
    private void chargeRun(ServerLevel level, @Nullable LivingEntity target, int time) {
        // Runs until close, so this stage can end early: beginChargeLeap replaces CHARGE_RUN
        // before its 16 ticks are up.
        faceFoe(target);
        // With no target, the gap defaults to 99, so he simply runs the full stage forward.
        double gap = target == null ? 99.0D
                : m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D;
        if (gap <= 3.4D) {   // close enough: leap
            beginChargeLeap(level, target);
            return;
        }
        stepForward(0.55D);
        if (time % 4 == 0) {
            m_5496_(SoundEvents.f_12624_, 1.2F, 0.7F);
            dustBurst(level, m_20182_(), 0.4D);
        }
        // Drops a fire patch after moving far enough from lastFire; fireTrail moves lastFire,
        // which spaces the patches out.
        if (m_20182_().m_82557_(this.lastFire) > 4.0D) fireTrail(level, m_20182_());
    }

    private void beginChargeLeap(ServerLevel level, @Nullable LivingEntity target) {
        // Called both mid-run and from finishAction when the run times out, so the leap starts the
        // same way in either case.
        start(CHARGE_LEAP, CHARGE_LEAP_TICKS);
        Vec3 land = target == null ? m_20182_().m_82549_(facing().m_82490_(3.0D))
                : landingNear(target, 1.4D);
        // Caps the leap at 5: a landing spot 8 away is pulled in along the same direction to 5.
        if (land.m_82554_(m_20182_()) > 5.0D) {
            land = m_20182_().m_82549_(land.m_82546_(m_20182_()).m_82541_().m_82490_(5.0D));
        }
        beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), land.m_82520_(0, 1.0D, 0))
                .m_82492_(0, 1.0D, 0), 2.4D, 12);
        m_5496_(SoundEvents.f_12361_, 1.4F, 1.2F);
        m_5496_(SoundEvents.f_11705_, 1.2F, 0.8F);
    }

    /**
     * Follows the 12-tick arc, then lands on tick 12. The rest of the 18 ticks is recovery time on
     * the spot.
     */
    private void chargeLeap(ServerLevel level, @Nullable LivingEntity target, int time) {
        if (time < 12) {
            followArc(time);
            return;
        }
        still();
        // The landing fires once: an overhead cut plus fire and a crack centred 2.2 ahead, where
        // the glaive meets the ground.
        if (time == 12) {
            m_20242_(false);
            // Landing blow with a burst of fire and a cracked ground.
            slash(level, 4.0D, 70.0D, 1.2F, 0.6D, 0.2D, Swing.OVERHEAD);
            Vec3 feet = bodyPoint(0, 0, 2.2D);
            fireBurst(level, feet, 1.6D);
            groundCrack(level, feet, 1.6D);
            m_5496_(SoundEvents.f_11913_, 1.0F, 1.2F);
        }
    }

    /* ---------------- the glaive ---------------- */

    private void throwGlaive(ServerLevel level, @Nullable LivingEntity target) {
        // The blade leaves from his hand, at a fixed height above m_20186_(), aimed at the
        // target's position or along facing() when there is none.
        Vec3 hand = handPoint();
        Vec3 dir = target == null ? facing() : target.m_20182_().m_82546_(m_20182_());
        this.thrown = GuangzhiBladeEntity.toss(level, this,
                new Vec3(hand.f_82479_, m_20186_() + 1.3D, hand.f_82481_), dir, 14.0D);
        this.glaiveHome = false;
        m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
        start(THROW, THROW_TICKS);
    }

    /** Hook for the blade entity returning to his grasp. */
    void glaiveBack(GuangzhiBladeEntity blade) {
        // Ignores any blade that is not the current throw, so a blade left from an earlier throw
        // cannot end this one.
        if (blade == this.thrown) {
            this.thrown = null;
            this.glaiveHome = true;
            m_5496_(SoundEvents.f_12516_, 1.6F, 0.7F);
        }
    }

    /** Where his hand is — the blade's launch point. */
    public Vec3 handPoint() {
        return bodyPoint(0.55D, 1.4D, 0.4D);
    }

    /** A victim was found by the glaive. */
    void glaiveHit(LivingEntity victim, float strength, Vec3 direction) {
        // Scales the attack attribute by the blade's strength; for example, 11 × 0.8 = 8.8.
        float amount = (float) m_21133_(Attributes.f_22281_) * strength;
        if (hurtFoe(victim, amount, direction, 0.5D, 0.1D)) {
            m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    SoundEvents.f_12316_, m_5720_(), 1.2F, 0.7F);
        }
    }

    /**
     * One timeline for every recovery stage. THRUST_END re-aims for five ticks and cuts at 6,
     * VAULT_DISMOUNT cuts at 6, and CATCH puffs flame at 1.
     */
    private void recover(ServerLevel level, int action, @Nullable LivingEntity target, int time) {
        still();
        if (action == THRUST_END) {
            if (time < 5) faceFoe(target);
            if (time == 6) slash(level, 3.4D, 90.0D, 0.6F, 0.3D, 0.0D, Swing.FROM_RIGHT);
        } else if (action == VAULT_DISMOUNT && time == 6) {
            faceFoe(target);
            slash(level, 3.8D, 120.0D, 0.8F, 0.5D, 0.05D, Swing.FROM_LEFT);
        } else if (action == CATCH && time == 1) {
            // Catching the glaive: a puff of flame at the hand.
            level.m_8767_(ParticleTypes.f_123744_, handPoint().f_82479_, handPoint().f_82480_,
                    handPoint().f_82481_, 12, 0.4D, 0.4D, 0.4D, 0.04D);
        }
        // The flourish sound closes each recovery: tick 4 for the catch, 10 for the thrust end and
        // 12 for the dismount.
        if ((action == CATCH && time == 4) || (action == THRUST_END && time == 10)
                || (action == VAULT_DISMOUNT && time == 12)) twirlSound();
    }

    /* ---------------- thrust / sudden dash ---------------- */

    private void beginDash(ServerLevel level, @Nullable LivingEntity target, int action) {
        // Flat direction to the target (y is ignored). If that is near zero length, facing() is
        // used so normalising never divides by zero.
        Vec3 side = target == null ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (side.m_82556_() < 1.0E-4D) side = facing();
        side = side.m_82541_();

        // Runs past the foe by 3.5, clamped to 6–14: a foe 4 away gives 7.5, and one 12 away gives
        // 15.5, clamped to 14.
        double through = target == null ? 9.0D
                : Math.min(14.0D, Math.max(6.0D, m_20270_(target) + 3.5D));
        // dashFrom and dashTo must be set before start, because dash reads them from the first
        // tick.
        this.dashFrom = m_20182_();
        this.dashTo = openTowards(m_20182_().m_82520_(0, 1.0D, 0),
                m_20182_().m_82549_(side.m_82490_(through)).m_82520_(0, 1.0D, 0))
                .m_82492_(0, 1.0D, 0);
        // Resets the trail anchor so the first fire patch drops only after about three units of
        // travel.
        this.lastFire = m_20182_();
        faceTowards(this.dashTo);
        start(action, DASH_TICKS);
        m_5496_(SoundEvents.f_11874_, 1.6F, 1.3F);
        m_5496_(SoundEvents.f_12317_, 1.6F, 0.5F);
    }

    private void dash(ServerLevel level, int time, float strength, double push) {
        m_20242_(false);
        // Linear progress of 0.2, 0.4, 0.6, 0.8 and then 1.0 from time 4 on.
        float t = Math.min(1.0F, (time + 1) / 5.0F);
        Vec3 to = this.dashFrom.m_165921_(this.dashTo, t);
        Vec3 from = m_20182_();
        // Sets horizontal motion to exactly the step to the next interpolated point, while the
        // vertical part of the current motion is kept.
        m_20334_(to.f_82479_ - from.f_82479_, m_20184_().f_82480_, to.f_82481_ - from.f_82481_);
        this.f_19812_ = true;
        Vec3 face = new Vec3(
                this.dashTo.f_82479_ - this.dashFrom.f_82479_, 0,
                this.dashTo.f_82481_ - this.dashFrom.f_82481_);
        if (face.m_82556_() > 0.0001D) faceTowards(m_20182_().m_82549_(face));
        // Hits along the segment swept this tick, 1.2 above the feet, so fast motion cannot skip a
        // foe between ticks.
        strikeLine(from.m_82520_(0, 1.2D, 0), to.m_82520_(0, 1.2D, 0), 1.8D, strength, push);
        level.m_8767_(ParticleTypes.f_123744_, from.f_82479_, from.f_82480_ + 1.2D, from.f_82481_,
                10, 0.3D, 0.5D, 0.3D, 0.03D);
        level.m_8767_(ParticleTypes.f_123755_, from.f_82479_, from.f_82480_ + 1.0D, from.f_82481_,
                2, 0.3D, 0.4D, 0.3D, 0.01D);
        // Same spacing rule as the charge run, with a slightly shorter threshold (3.0).
        if (from.m_82557_(this.lastFire) > 3.0D) fireTrail(level, from);
    }

    /* ---------------- the spear vault ---------------- */

    private void vaultAir(ServerLevel level, @Nullable LivingEntity target, int time) {
        // The timeline is shifted by vaultDelay: a feint stands and tracks for 9 ticks, then hops
        // exactly like a normal vault.
        int fall = this.vaultDelay;
        if (time < fall) {
            still();
            faceFoe(target);
            return;
        }
        // t is the hop's own clock: 0 launches, 0–9 follow the arc, 10 lands, and any later ticks
        // stand still.
        int t = time - fall;
        if (t == 0) {
            // Launch toward a spot near the foe, at most 6.5 blocks away.
            Vec3 land = target == null ? m_20182_().m_82549_(facing().m_82490_(3.0D))
                    : landingNear(target, 0.9D);
            // Same clamp as the charge leap, but with a reach of 6.5.
            if (land.m_82554_(m_20182_()) > 6.5D) {
                land = m_20182_().m_82549_(land.m_82546_(m_20182_()).m_82541_().m_82490_(6.5D));
            }
            faceTowards(land);
            beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), land.m_82520_(0, 1.0D, 0))
                    .m_82492_(0, 1.0D, 0), 3.2D, 10);
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.8F);
            dustBurst(level, m_20182_(), 0.6D);
        }
        // Matches the 10-tick arc started at t == 0.
        if (t < 10) {
            followArc(t);
        } else {
            still();
            if (t == 10) {
                m_20242_(false);
                // Counting down here, rather than at launch, means the finale check below sees 0
                // only on the last landing.
                this.vaultsLeft--;
                // Landing blow around the spot in front of him.
                Vec3 point = bodyPoint(0, 0, 1.0D);
                strikeAround(point, 2.0D, 1.0F, 0.3D, 0.25D);
                dustBurst(level, point, 0.5D);
                groundCrack(level, point, 1.2D);
                m_5496_(SoundEvents.f_12515_, 1.6F, 0.6F);
                m_5496_(SoundEvents.f_12599_, 1.0F, 0.8F);
                level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_ + 0.3D,
                        point.f_82481_, 14, 0.4D, 0.3D, 0.4D, 0.05D);
                // The final hop adds fireBlast. For example, 3 calm hops take vaultsLeft from 3 to
                // 0, and only the third landing blasts.
                if (this.vaultsLeft <= 0) fireBlast(level, m_20182_());   // the finale
            }
        }
    }

    /** The last vault's landing blast. */
    private void fireBlast(ServerLevel level, Vec3 origin) {
        // The biggest area hit in this class: radius 3.6, strength 1.2, with an outward shockwave
        // to 5.5 dealing 0.4 × the attack attribute.
        strikeAround(origin, 3.6D, 1.2F, 0.8D, 0.4D);
        fireBurst(level, origin, 3.2D);
        DivineLightEntity.burst(level, origin.m_82520_(0, 0.2D, 0), new Vec3(0, 1.0D, 0),
                5.0D, FLAME, 0.6F, 12);
        DivineLightEntity.dome(level, origin, 2.6D, EMBER, 9);
        ShockwaveEntity.ring(level, this, origin, 5.5D, (float) m_21133_(Attributes.f_22281_) * 0.4F);
        m_5496_(SoundEvents.f_11913_, 2.0F, 0.8F);
        m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
        // A ring of fire patches left behind.
        if (GuangzhiConfig.burningGround()) {
            for (int i = 0; i < 5; i++) {
                // Five patches 72° apart on a 2.2 ring, rotated together by a random offset below
                // one radian. They are only placed when burningGround is on.
                double a = i * 6.2831855F / 5.0 + this.f_19796_.m_188500_();
                Vec3 at = groundAt(origin.m_82520_(Math.cos(a) * 2.2D, 0, Math.sin(a) * 2.2D));
                if (at != null) GuangzhiFireEntity.patch(level, this, at, 0.9F, 60, false);
            }
        }
    }

    /* ---------------- the spin ---------------- */

    private void beginRush(ServerLevel level, @Nullable LivingEntity target) {
        // Fixes the start before the spot moves. spinRush interpolates from it on every tick of
        // the dash.
        this.rushFrom = m_20182_();
        Vec3 side = target == null ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (side.m_82556_() < 1.0E-4D) side = facing();
        side = side.m_82541_();
        // Overshoots the foe by 3 units, capped at 12; there is no lower bound, unlike beginDash.
        double through = target == null ? 8.0D : Math.min(12.0D, m_20270_(target) + 3.0D);
        this.rushTo = openTowards(m_20182_().m_82520_(0, 1.0D, 0),
                m_20182_().m_82549_(side.m_82490_(through)).m_82520_(0, 1.0D, 0))
                .m_82492_(0, 1.0D, 0);
        // Must be cleared per rush; otherwise foes hit in an earlier rush would be skipped.
        this.rushHit.clear();
        faceTowards(this.rushTo);
        start(SPIN_RUSH, SPIN_RUSH_TICKS);
        m_5496_(SoundEvents.f_11705_, 1.6F, 0.7F);
    }

    private void spinRush(ServerLevel level, int time) {
        // Eased dash in, then keep spinning in place; each foe is hit once.
        int dashTicks = 14;
        // Moves for the first 14 of the 20 ticks, then spins on the spot for the last 6.
        if (time < dashTicks) {
            float t = (time + 1) / (float) dashTicks;
            // Smoothstep easing: t = 0.5 stays 0.5, while t = 0.25 becomes 0.156, so he starts and
            // ends slowly.
            t = t * t * (3.0F - 2.0F * t);
            Vec3 to = this.rushFrom.m_165921_(this.rushTo, t);
            m_20334_(to.f_82479_ - m_20185_(), m_20184_().f_82480_, to.f_82481_ - m_20189_());
            this.f_19812_ = true;
        } else still();

        // The box query is widened by radius + 0.5, then a flat circle test adds the victim's
        // half-width. For example, radius 2.4 with a width of 0.6 gives 2.7.
        double radius = 2.4D;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(radius + 0.5D, 0.5D, radius + 0.5D), this::isFoe)) {
            double dx = victim.m_20185_() - m_20185_();
            double dz = victim.m_20189_() - m_20189_();
            if (dx * dx + dz * dz <= (radius + victim.m_20205_() * 0.5D)
                    * (radius + victim.m_20205_() * 0.5D)
                    && this.rushHit.add(victim.m_20148_())) {
                hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.9F,
                        victim.m_20182_().m_82546_(m_20182_()), 0.7D, 0.15D);
            }
        }
        // Flame and whooshes play only during the dash part. The spin-in-place tail still hits but
        // adds no effects.
        if (time < dashTicks && time % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.1D, m_20189_(),
                    12, radius * 0.5D, 0.1D, radius * 0.5D, 0.05D);
        }
        if (time % 3 == 0 && time < dashTicks) {
            m_5496_(SoundEvents.f_12317_, 1.2F, 0.7F + time * 0.02F);
        }
    }

    private void spinFake(ServerLevel level, @Nullable LivingEntity target, int time) {
        // A short creep forward for ten ticks, a re-aim from 12 to 16 with a cue at 12, then the
        // real cut at 18.
        if (time < 10) stepForward(0.05D);
        else still();
        if (time >= 12 && time < 17) faceFoe(target);
        if (time == 12) m_5496_(SoundEvents.f_12619_, 1.4F, 1.0F);
        if (time == 18) slash(level, 4.3D, 100.0D, 1.0F, 0.6D, 0.1D, Swing.FROM_RIGHT);
    }

    /* ---------------- aerial (fierce) ---------------- */

    private void beginDive(ServerLevel level, @Nullable LivingEntity target) {
        // Same flat direction fallback as beginDash.
        Vec3 side = target == null ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (side.m_82556_() < 1.0E-4D) side = facing();
        side = side.m_82541_();
        // The distance is measured flat and overshot by 4, capped at 13.
        double through = target == null ? 8.0D
                : Math.min(13.0D, new Vec3(target.m_20185_() - m_20185_(), 0,
                target.m_20189_() - m_20189_()).m_82553_() + 4.0D);
        // Aims the dive at the target's height, or 5 below his own height when there is none.
        double groundY = target == null ? m_20186_() - 5.0D : target.m_20186_();
        Vec3 down = new Vec3(m_20185_(), groundY, m_20189_()).m_82549_(side.m_82490_(through));
        this.dashFrom = m_20182_();
        this.dashTo = openTowards(new Vec3(m_20185_(), groundY + 1.0D, m_20189_()),
                down.m_82520_(0, 1.0D, 0)).m_82492_(0, 1.0D, 0);
        faceTowards(this.dashTo);
        start(AERIAL_DIVE, AERIAL_DIVE_TICKS);
        m_5496_(SoundEvents.f_11874_, 1.6F, 0.9F);
    }

    private void aerialDive(ServerLevel level, int time) {
        // Set every tick of the dive; finishAction turns it off on landing.
        m_20242_(true);
        int diveTicks = 10;
        float t = Math.min(1.0F, (time + 1) / (float) diveTicks);
        // The height drops faster than the flat travel.
        float fall = Math.min(1.0F, t * 2.2F);
        Vec3 flat = this.dashFrom.m_165921_(this.dashTo, t);
        // Ends 0.2 above dashTo's height, so the dive levels off just over the landing spot.
        double y = Mth.m_14139_(fall, this.dashFrom.f_82480_, this.dashTo.f_82480_ + 0.2D);
        Vec3 to = new Vec3(flat.f_82479_, y, flat.f_82481_);
        Vec3 from = m_20182_();
        m_20256_(to.m_82546_(from));
        this.f_19812_ = true;
        // The hit line is wider than the dashes (2.4 against 1.8).
        strikeLine(from.m_82520_(0, 1.0D, 0), to.m_82520_(0, 1.0D, 0), 2.4D, 1.1F, 0.7D);
        level.m_8767_(ParticleTypes.f_123744_, from.f_82479_, from.f_82480_ + 1.0D, from.f_82481_,
                8, 0.6D, 0.3D, 0.6D, 0.03D);
        if (time % 3 == 0) m_5496_(SoundEvents.f_12317_, 1.3F, 0.8F);
    }

    /* ---------------- sudden swipes (fierce) ---------------- */

    private void swipes(ServerLevel level, @Nullable LivingEntity target, int time) {
        // Two quick slashes, then a burst of light from the blade tip.
        if (time < 8 || (time >= 13 && time < 16) || time >= 20) faceFoe(target);
        // Steps in just before each cut at 10 and 18, and tracks the foe for the light burst from
        // tick 20.
        if ((time >= 8 && time <= 10) || (time >= 15 && time <= 18)) {
            lunge(target, 0.15D);
        } else still();

        // Two light 80-degree cuts with no lift, then a star of light from the blade tip along
        // facing().
        if (time == 10) slash(level, 3.9D, 80.0D, 0.75F, 0.25D, 0.0D, Swing.FROM_LEFT);
        else if (time == 18) slash(level, 3.9D, 80.0D, 0.75F, 0.25D, 0.0D, Swing.FROM_RIGHT);
        else if (time == 24) {
            Vec3 tip = bodyPoint(0, 1.4D, 1.2D);
            DivineLightEntity.star(level, tip, facing(), 1.8D, EMBER, 5);
            m_5496_(SoundEvents.f_11874_, 1.4F, 1.5F);
        }
    }

    /** Half-step in, or hold still at close range rather than walk through the foe. */
    private void lunge(@Nullable LivingEntity target, double speed) {
        // Stops stepping once the edge gap is under 1.2, so the combos' step-ins never push
        // through the foe.
        if (target != null
                && m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D < 1.2D) {
            still();
        } else {
            stepForward(speed);
        }
    }

    /* =================== strikes =================== */

    enum Swing {FROM_LEFT, FROM_RIGHT, OVERHEAD, SPIN_FRONT}

    /** An arc cut with a particle trail and swing sounds. */
    private void slash(ServerLevel level, double reach, double degrees, float damage,
                       double kx, double ky, Swing swing) {
        // The damage and the visuals are separate: strike applies the hit, and trail only draws
        // particles along the same reach and angle.
        strike(reach, degrees, damage, kx, ky);
        trail(level, reach, degrees, swing);
        m_5496_(SoundEvents.f_12317_, 1.8F, 0.6F + this.f_19796_.m_188501_() * 0.15F);
        m_5496_(SoundEvents.f_11705_, 0.7F, 1.3F);
    }

    /** A narrow, long thrust with flame along its path. */
    private void thrust(ServerLevel level, double range, float damage) {
        // Fixed at 22 degrees, a narrow cone. Particles mark four points, spaced by a quarter of
        // the range, starting 0.8 in front.
        strike(range, 22.0D, damage, 0.9D, 0.1D);
        Vec3 from = m_20182_().m_82520_(0, 1.3D, 0).m_82549_(facing().m_82490_(0.8D));
        for (int i = 1; i <= 4; i++) {
            Vec3 p = from.m_82549_(facing().m_82490_(range * i / 4.0D));
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_,
                    6, 0.15D, 0.15D, 0.15D, 0.04D);
        }
        m_5496_(SoundEvents.f_12520_, 1.6F, 0.6F);
        m_5496_(SoundEvents.f_11705_, 1.0F, 1.0F);
    }

    /** A spinning blow that hits all around a point. */
    private void spinBlow(ServerLevel level, Vec3 centre, double radius, float damage,
                          double kx, double ky) {
        // Particles spread over half the radius on each axis at 1.2 above the centre.
        strikeAround(centre, radius, damage, kx, ky);
        level.m_8767_(ParticleTypes.f_123744_, centre.f_82479_, centre.f_82480_ + 1.2D,
                centre.f_82481_, 24, radius * 0.5D, 0.1D, radius * 0.5D, 0.05D);
        m_5496_(SoundEvents.f_12317_, 1.8F, 0.7F);
        m_5496_(SoundEvents.f_11705_, 0.8F, 1.1F);
    }

    /** Particles along the arc of a cut. */
    private void trail(ServerLevel level, double reach, double degrees, Swing swing) {
        Vec3 f = facing();
        // Six points spaced from −degrees to +degrees in radians. For 75 they fall at −75, −45,
        // −15, 15, 45 and 75 degrees, placed at 0.8 of the reach.
        double half = Math.toRadians(degrees);
        // Overhead cuts draw lower (0.6) than side or spin cuts (1.3).
        double height = swing == Swing.OVERHEAD ? 0.6D : 1.3D;
        for (int i = 0; i <= 5; i++) {
            double a = -half + (2.0 * half) * i / 5.0;
            Vec3 p = m_20182_().m_82520_(0, height, 0)
                    .m_82549_(f.m_82524_((float) a).m_82490_(reach * 0.8D));
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_,
                    3, 0.15D, 0.15D, 0.15D, 0.03D);
            if (i % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123756_, p.f_82479_, p.f_82480_, p.f_82481_,
                        1, 0.1D, 0.1D, 0.1D, 0.0D);
            }
        }
    }

    /** Sound of a glaive flourish. */
    private void twirlSound() {
        m_5496_(SoundEvents.f_12317_, 1.0F, 1.2F);
    }

    /* =================== the ground fire =================== */

    /** A fire blast on the ground at a point. */
    private void fireBurst(ServerLevel level, Vec3 at, double radius) {
        // Falls back to the given point when no floor is found, so the blast always happens.
        Vec3 ground = groundAt(at);
        Vec3 point = ground == null ? at : ground;
        GuangzhiFireEntity.blast(level, this, point, (float) radius);
        level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_ + 0.4D, point.f_82481_,
                24, radius * 0.4D, 0.3D, radius * 0.4D, 0.08D);
        level.m_8767_(ParticleTypes.f_123756_, point.f_82479_, point.f_82480_ + 0.3D, point.f_82481_,
                3, radius * 0.3D, 0.1D, radius * 0.3D, 0.0D);
    }

    /** Drop a fire on the ground — throttled by spacing and a field budget. */
    private void fireTrail(ServerLevel level, Vec3 at) {
        // lastFire moves even when no patch is placed, so spacing still applies while the config
        // or the budget blocks fires.
        this.lastFire = at;
        // Budget: once more than 24 of his own patches exist within 48 of him, no new trail patch
        // is placed.
        if (!GuangzhiConfig.burningGround() || countFires(level) > 24) return;
        Vec3 ground = groundAt(at);
        if (ground != null) {
            GuangzhiFireEntity.patch(level, this, ground, 0.8F, 60 + this.f_19796_.m_188503_(20), false);
        }
    }

    private int countFires(ServerLevel level) {
        // Counts only fires whose ownedBy test matches this boss.
        return level.m_6443_(GuangzhiFireEntity.class, m_20191_().m_82400_(48.0D),
                fire -> fire.ownedBy(this)).size();
    }

    /** The solid floor under a point, searched a few blocks around his height. */
    @Nullable
    private Vec3 groundAt(Vec3 at) {
        // The search is anchored at his own height, not the point's, so targets far above or below
        // him find no floor.
        BlockPos column = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        // Scans eight levels from 3 above down to 4 below, each passing its own and the block
        // beneath it through the m_83281_ shape test. It returns the first match at the given x
        // and z, or null.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = column.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()) continue;
            if (m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /* ---------------- the fire field ---------------- */

    @Override
    protected boolean hurtFoe(LivingEntity victim, float amount, Vec3 away, double kx, double ky) {
        // Clear invulnerability left by his own earlier hit so follow-up blows can land.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) victim.f_19802_ = 0;
        // Scorch is added only when super reports the hit landed.
        boolean landed = super.hurtFoe(victim, amount, away, kx, ky);
        // A heavy hit (at least 1.15 × the attack attribute, so 12.65 when it is 11) adds 2
        // stacks; anything less adds 1.
        if (landed) addScorch(victim, amount >= m_21133_(Attributes.f_22281_) * 1.15D ? 2.0F : 1.0F);
        return landed;
    }

    /* Adds scorch to the victim; at 3 stacks the victim is set on fire. */
    public void addScorch(LivingEntity victim, float amount) {
        // A new victim starts at 0 stacks, stamped with the current f_19797_, so its first hit
        // sees no fade.
        float[] record = this.scorch.computeIfAbsent(victim.m_20148_(),
                id -> new float[]{0.0F, this.f_19797_});
        // Age-fade since the last touch (40-tick grace, then over 120 ticks).
        record[0] = Math.max(0.0F, record[0] - fade(this.f_19797_ - record[1])) + amount;
        // The stamp is renewed on every hit, so fading restarts its 40-tick grace after each
        // touch.
        record[1] = this.f_19797_;
        if (m_9236_() instanceof ServerLevel level) {
            // The particle count grows with the stack total (4 per stack) and is taken before any
            // reset below.
            level.m_8767_(ParticleTypes.f_175834_, victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.5D, victim.m_20189_(),
                    (int) (4 * record[0]), victim.m_20205_() * 0.4D,
                    victim.m_20206_() * 0.3D, victim.m_20205_() * 0.4D, 0.02D);
        }
        // At 3 or more stacks the victim ignites and the count goes back to 0. For example, 2
        // stacks at tick 100 plus a hit at 120 gives 3 and ignites, but the same hit at 220 fades
        // the 2 by 80/120 to about 1.33, for a total of 2.33 and no ignition.
        if (record[0] >= 3.0F) {
            record[0] = 0.0F;
            victim.m_20254_(5);
            m_5496_(SoundEvents.f_11874_, 1.0F, 1.4F);
        }
    }

    /** The victim's current (faded) scorch stacks. */
    public float scorchOf(LivingEntity victim) {
        float[] record = this.scorch.get(victim.m_20148_());
        // Same fade as addScorch, applied without changing the stored record.
        return record == null ? 0.0F : Math.max(0.0F, record[0] - fade(this.f_19797_ - record[1]));
    }

    private static float fade(float ticksSince) {
        // Zero for the first 40 ticks, then one stack lost per 120 ticks: 100 ticks gives 60/120 =
        // 0.5.
        return Math.max(0.0F, ticksSince - 40.0F) / 120.0F;
    }

    /* ---------------- interruptibility ---------------- */

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise is added on every blow, so a hit during hyper-armour still brings the next stagger
        // closer.
        this.poise += amount;
        // Staggers at 45 poise, or 55 when fierce, but only in the actions canStagger allows; the
        // poise then resets.
        if (this.poise >= (fierce() ? 55.0F : 45.0F) && canStagger(getAction())) {
            this.poise = 0.0F;
            m_5496_(SoundEvents.f_12621_, 2.0F, 0.6F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    private static boolean canStagger(int action) {
        // Only idle, the close combos, the swipes and the recovery or landing stages can be
        // interrupted.
        switch (action) {
            case 0:
            case TRIPLE_SLASH:
            case FIVE_SLASH:
            case SPIN_DOUBLE:
            case CATCH:
            case THRUST_END:
            case SUDDEN_END:
            case VAULT_DISMOUNT:
            case AERIAL_LAND:
            case SWIPES:
                return true;
            default:                // blade out, winding, leaping — hyper-armour
                return false;
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes every fire he owns within 64 of him, along with a blade still in flight.
        AABB area = new AABB(m_20183_()).m_82400_(64.0D);
        for (GuangzhiFireEntity fire : level.m_6443_(GuangzhiFireEntity.class, area,
                f -> f.ownedBy(this))) {
            fire.m_146870_();
        }
        // Clears the field as well as removing the blade, so a later glaiveBack from it finds no
        // match.
        if (this.thrown != null) {
            this.thrown.m_146870_();
            this.thrown = null;
        }
    }

    /* ---------------- presentation ---------------- */

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only where the level's f_46443_ flag is set and he is alive: a 1-in-3 (fierce) or 1-in-6
        // (calm) chance per tick of an ember near the hand, and none while the glaive is thrown.
        if (m_9236_().f_46443_ && m_6084_() && this.f_19796_.m_188503_(fierce() ? 3 : 6) == 0
                && !glaiveThrown()) {
            Vec3 hand = handPoint();   // embers along the held glaive
            m_9236_().m_7106_(ParticleTypes.f_175834_,
                    hand.f_82479_ + this.f_19796_.m_188583_() * 0.25D,
                    hand.f_82480_ + (this.f_19796_.m_188500_() - 0.5D) * 1.8D,
                    hand.f_82481_ + this.f_19796_.m_188583_() * 0.25D, 0.0D, 0.02D, 0.0D);
        }
    }

    /* ---------------- sound ---------------- */

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12619_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12621_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12618_;
    }

    @Override
    public float m_6100_() {
        // Varies between 0.6 and 0.7.
        return 0.6F + this.f_19796_.m_188501_() * 0.1F;
    }

    /* ---------------- movement ---------------- */

    @Override
    protected float m_6121_() {
        return 1.6F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState block) {
        // Replaces the per-block step sound with a single fixed sound for any block.
        m_5496_(SoundEvents.f_12624_, 0.8F, 0.7F);
    }

    @Override
    public int m_8100_() {
        return 220;
    }
}
