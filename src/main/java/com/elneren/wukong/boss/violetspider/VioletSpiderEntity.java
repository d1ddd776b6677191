/*
 * Runs a spider boss as a chain of timed actions. chooseMove draws a weighted move from a pool
 * chosen by the edge-to-edge gap to the target, and whileActing then drives it tick by tick.
 * finishAction either starts the next stage of a chained move (CLAW_REAR → CLAW_FLIP → CLAW_SLAM,
 * RAIN_LEAP → RAIN_DIG → RAIN_BURST → RAIN_PULL, CHARGE_WIND → CHARGE_RUSH → CHARGE_STOP) or calls
 * breather to pick a rest or a skitter. Her shots, missiles and ground patches call back into
 * shotHits, shotLands, streakBurns and poolBurns, with an int kind saying which attack they came
 * from. lastMove, pendingMove, the struck set and the struckAt map are shared across moves to stop
 * repeats and double hits. On the client, tick only updates the gait values that rendering reads.
 */
package com.elneren.wukong.boss.violetspider;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.morph.Morph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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

/** The Violet Spider chapter boss: claw rakes, venom, webs that bind, and a gaze that pulls whoever
 *  looks at her onto a sticky web floor. */
public class VioletSpiderEntity extends ChapterBossEntity {

    public static final float WIDTH = 3.2f;
    public static final float HEIGHT = 3.0f;

    // ── Move ids ────────────────────────────────────────────────────────────────────────────────────
    public static final int INTRO = 1, TRIO = 2, CLAW_REAR = 3, CLAW_FLIP = 4, CLAW_SLAM = 5,
        SWING = 6, SWING_BACK = 7, SPIT = 8, BALLS = 9, RAIN_DIG = 10, RAIN_BURST = 11, RAIN_PULL = 12,
        WEB_CURL = 13, WEB_SPRAY = 14, VOLLEY = 15, PSPRAY = 16, FALL = 17, CHARGE_WIND = 18,
        CHARGE_RUSH = 19, CHARGE_STOP = 20, EYES = 21, EYES_BROKEN = 22, KNOCKDOWN = 23,
        CLAW_COMBO = 24, TAIL_SPRAY = 25, SKITTER = 26, TURN = 27, CLOSE_IN = 28, RAIN_LEAP = 29;
    /**
     * One past the highest move id (RAIN_LEAP = 29). Action 0 is the idle state, since every start
     * check here requires getAction() == 0.
     */
    public static final int ACTION_COUNT = 30;

    /**
     * Every id listed here is one that begin() starts directly. Follow-up stages such as
     * CLAW_FLIP, RAIN_BURST or CHARGE_RUSH are missing because only finishAction starts them, and
     * SWING and EYES are also left out.
     */
    public static final int[] MOVES = { TRIO, CLAW_COMBO, CLAW_REAR, SWING, SPIT, BALLS, RAIN_DIG,
        WEB_CURL, VOLLEY, PSPRAY, TAIL_SPRAY, FALL, CHARGE_WIND };

    // ── Timings (ticks) ─────────────────────────────────────────────────────────────────────────────
    public static final int INTRO_TICKS = 46;
    /**
     * Long enough for the rakes at TRIO_HIT_1 and TRIO_HIT_2 and the slam at TRIO_HIT_3 (tick 40),
     * followed by 16 ticks of recovery.
     */
    public static final int TRIO_TICKS = 56;
    public static final int CLAW_REAR_TICKS = 12;
    public static final int CLAW_FLIP_TICKS = 12;
    /**
     * Recovery after the slam, which lands the instant CLAW_FLIP ends.
     */
    public static final int CLAW_SLAM_TICKS = 24;
    /**
     * Covers the wind-up (ticks 10–15), the sweep (ticks 16–25) and 20 more ticks of standing
     * still.
     */
    public static final int SWING_TICKS = 46;
    public static final int SWING_BACK_TICKS = 14;
    public static final int SPIT_TICKS = 40;
    public static final int BALLS_TICKS = 36;
    public static final int RAIN_DIG_TICKS = 16;
    /**
     * Venom drops fall from RAIN_FROM to RAIN_TO (ticks 18–40) inside this 50-tick stage.
     */
    public static final int RAIN_BURST_TICKS = 50;
    public static final int RAIN_PULL_TICKS = 18;
    public static final int WEB_CURL_TICKS = 14;
    public static final int WEB_SPRAY_TICKS = 22;
    public static final int VOLLEY_TICKS = 40;
    public static final int PSPRAY_TICKS = 46;
    public static final int FALL_TICKS = 36;
    /**
     * The dash direction is re-aimed on every tick of the wind-up.
     */
    public static final int CHARGE_WIND_TICKS = 10;
    /**
     * At 0.7 blocks per tick the rush covers up to about 11 blocks, unless the collision check in
     * rush ends it early.
     */
    public static final int CHARGE_RUSH_TICKS = 16;
    /**
     * For the first 8 of these ticks she slides forward with shrinking steps.
     */
    public static final int CHARGE_STOP_TICKS = 16;
    /**
     * The gaze fires at EYES_LOOK (tick 40), which leaves four ticks afterward.
     */
    public static final int EYES_TICKS = 44;
    public static final int EYES_BROKEN_TICKS = 24;
    public static final int KNOCKDOWN_TICKS = 44;

    /**
     * Fits four rakes (ticks 9–27), the gleam at 32, the slash at 37 and the spray through tick
     * 51.
     */
    public static final int CLAW_COMBO_TICKS = 66;
    public static final int TAIL_SPRAY_TICKS = 42;
    /**
     * The hop arc takes the first 8 ticks, and she lands at tick 8.
     */
    public static final int SKITTER_TICKS = 10;
    /**
     * A cap, not a fixed length. TURN ends early once she is within 12 degrees of the foe.
     */
    public static final int TURN_TICKS = 14;
    /**
     * At 0.4 blocks per tick she can cover about 9.6 blocks before giving up and starting the
     * queued move anyway.
     */
    public static final int CLOSE_IN_TICKS = 24;
    /**
     * The leap arc lasts 11 ticks (RAIN_LEAP_TICKS - 3), and the landing impact comes at tick 11.
     */
    public static final int RAIN_LEAP_TICKS = 14;


    /**
     * Red mist spreads until this tick, red rays keep rising until 6 ticks after it, and the
     * shriek burst fires exactly on it.
     */
    public static final int INTRO_SHRIEK = 30;
    /**
     * The first rake comes from the right, the second from the left, and the third beat is the
     * two-claw slam.
     */
    public static final int TRIO_HIT_1 = 12;
    public static final int TRIO_HIT_2 = 20;
    public static final int TRIO_HIT_3 = 40;
    /**
     * The wind-up turns her SWING_WIND_ANGLE over SWING_FROM - SWING_WIND = 6 ticks, which is 5
     * degrees per tick against the sweep. The sweep then turns SWING_ANGLE over SWING_TURN_TICKS,
     * which is 23 degrees per tick.
     */
    public static final int SWING_WIND = 10, SWING_FROM = 16, SWING_TURN_TICKS = 10;
    public static final float SWING_WIND_ANGLE = 30f, SWING_ANGLE = 230f;
    /**
     * Compared against a foe's flat distance minus half its width, so wide foes are reached
     * slightly farther out.
     */
    public static final double SWING_REACH = 5.2;
    /**
     * Rake ticks in CLAW_COMBO. Even indices rake from the right and odd ones from the left.
     */
    public static final int[] COMBO_HITS = { 9, 15, 21, 27 };
    public static final int COMBO_FLASH = 32, COMBO_SLASH = 37, COMBO_SPRAY_FROM = 39, COMBO_SPRAY_TO = 51;
    /**
     * The jet fires at TAIL_AT, and the held-jet particles continue until TAIL_TO.
     */
    public static final int TAIL_AT = 14, TAIL_TO = 26;
    public static final double TAIL_LENGTH = 8.0;
    /**
     * Each value is a tick within the move's own action: SPIT and BALLS fire once, and drops fall
     * between RAIN_FROM and RAIN_TO.
     */
    public static final int SPIT_AT = 20, BALLS_AT = 16, RAIN_BURST_AT = 4, RAIN_FROM = 18, RAIN_TO = 40;
    public static final int RAIN_PULL_AT = 4, WEB_SPRAY_AT = 2;
    /**
     * Ticks at which VOLLEY releases one web shot each, six ticks apart.
     */
    public static final int[] VOLLEY_AT = { 10, 16, 22, 28 };
    public static final int PSPRAY_FROM = 14, PSPRAY_TO = 30;
    public static final int FALL_PALPS = 10, FALL_SLASH = 20;
    /**
     * The gaze resolves at this tick. Before it, the foe morphing breaks the stare.
     */
    public static final int EYES_LOOK = 40;
    public static final int FLOOR_WRAP_TICKS = 50;
    /**
     * Used both as the lifetime of the web floor patch and as the length of the two effects put on
     * each pulled foe.
     */
    public static final int FLOOR_TICKS = 160;
    public static final float FLOOR_RADIUS = 9f;
    /**
     * Damage she must take during EYES, summed in eyesDamage, before the gaze breaks.
     */
    public static final float EYES_BREAK_DAMAGE = 30f;
    /**
     * Counted down by one on each tickCooldowns call. chooseMove only offers EYES when it reaches
     * zero.
     */
    public static final int EYES_COOLDOWN = 600;

    // ── Colors ──────────────────────────────────────────────────────────────────────────────────────
    public static final int TRAIL = 0xF0E4E0;
    public static final int VENOM_GREEN = 0x7CFF4A;
    public static final int SILK = 0xF4F4FF;
    public static final int RED_SILK = 0xD0202A;
    /**
     * Dust colours are RGB in 0..1, followed by a particle size. Venom dust marks every venom
     * attack in this class.
     */
    public static final DustParticleOptions VENOM_DUST = new DustParticleOptions(new Vector3f(0.42f, 0.95f, 0.25f), 1.3f);
    public static final DustParticleOptions RED_MIST = new DustParticleOptions(new Vector3f(0.75f, 0.08f, 0.14f), 1.8f);

    // ── State ───────────────────────────────────────────────────────────────────────────────────────
    private int lastMove = -1;
    /** Moves chosen since the last long breather; every third one earns a longer rest. */
    private int movesSinceBreather;
    /**
     * Adds the damage of each blow in reactToBlow and drains 0.6 per cooldown tick. At 90 a
     * knockdown is allowed, and a full 90 takes 150 ticks to drain with no further hits.
     */
    private float poise;
    /**
     * Set by the spawn hook and saved with the entity. The first checkPhases call that sees it
     * starts INTRO and clears it.
     */
    private boolean introPending;
    /**
     * Damage taken since the current EYES began. beginEyes resets it.
     */
    private float eyesDamage;
    private int eyesCooldown;
    /**
     * Null until set by the spawn hook, by loading, or by the first tickCooldowns call.
     */
    @Nullable private Vec3 home;
    /**
     * Stays at the zero vector until the first gaze pulls someone onto a web floor.
     */
    private Vec3 lastPull = Vec3.f_82478_;
    /** Direction of the tail sweep. */
    private int swingWay = 1;
    /**
     * Yaw of the tail tip during the sweep. It is set to her body yaw + 180 at SWING_FROM and
     * advanced by the same step as her body on each sweep tick.
     */
    private float swingTailYaw;
    /** The move queued behind a turn, approach or skitter. */
    private int pendingMove = -1;
    /**
     * Entity tick counts of recent blows against her. tickCooldowns drops those older than 30
     * ticks, so the size counts blows in the last 30 ticks.
     */
    private final List<Integer> recentBlows = new ArrayList<>();
    /**
     * Whether the foe was already morphed when the gaze began. Only a morph that starts during the
     * stare breaks it.
     */
    private boolean eyesFoeTransformed;
    /** Tick at which each foe was last hurt by her. */
    private final Map<UUID, Integer> struckAt = new HashMap<>();

    // ── Gait data ───────────────────────────────────────────────────────────────────────────────────
    private float gaitCycle, gaitCycleO;
    private float gaitAmount, gaitAmountO;
    /**
     * Smoothed direction of travel in body space, starting at (0, -1). stepLegs only updates it
     * while she moves more than 0.01 blocks per tick.
     */
    private float gaitDirX, gaitDirZ = -1f;
    /**
     * Turn rate in radians per tick, smoothed. It is only fed while she is nearly standing still,
     * so it drives turning in place.
     */
    private float gaitTurn;
    /** 0 grounded .. 1 airborne. */
    private float airBlend, airBlendO;

    /**
     * Hands the base class a purple boss bar.
     */
    public VioletSpiderEntity(EntityType<? extends VioletSpiderEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.m_274367_(1.5f);
        this.f_21364_ = 240;
    }

    /**
     * The attribute read as f_22281_ starts at 21.0 here. Every damage figure in this class is a
     * multiple of its current value, so at that base a 1.2 factor gives 25.2.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 650.0)
            .m_22268_(Attributes.f_22281_, 21.0)
            .m_22268_(Attributes.f_22284_, 9.0)
            .m_22268_(Attributes.f_22285_, 3.0)
            .m_22268_(Attributes.f_22278_, 1.0)
            .m_22268_(Attributes.f_22277_, 64.0)
            .m_22268_(Attributes.f_22279_, 0.3)
            .m_22268_(Attributes.f_22282_, 0.8);
    }

    @Override protected double configuredHealth() { return VioletSpiderConfig.health(); }
    @Override protected double configuredDamage() { return VioletSpiderConfig.damage(); }

    /**
     * Only INTRO reports itself as untouchable to the base class.
     */
    @Override protected boolean isUntouchableAction(int action) { return action == INTRO; }
    @Override protected double keepDistance() { return 4.2; }
    @Override protected double walkSpeed() { return 1.05; }
    @Override protected double runSpeed() { return 1.5; }

    /** Whether the half-health phase has been spent. */
    public boolean halfSpent() { return (phasesDone & 1) != 0; }

    static int webBindTicks() { return VioletSpiderConfig.webTicks(); }
    /**
     * Three quarters of the web bind time, rounded. For example, 30 ticks gives 22.5, which rounds
     * to 23.
     */
    static int trapBindTicks() { return Math.round(VioletSpiderConfig.webTicks() * 0.75f); }

    // ── Hooks ───────────────────────────────────────────────────────────────────────────────────────

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        if (effect.m_19544_() == MobEffects.f_19614_) return false; // immune to poison
        return super.m_7301_(effect);
    }

    /**
     * Damage with either of the two damage-type tags is raised by 10% before the base handling, so
     * 20 becomes 22.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268419_)) {
            amount *= 1.1f;
        }
        return super.m_6469_(source, amount);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // The spawn hook is where the intro is queued and home is fixed to the spawn point.
        introPending = true;
        home = m_20182_();
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** Where she spawned; her current position if unset. */
    public Vec3 home() { return this.home == null ? this.m_20182_() : this.home; }

    // ── Choreography hooks ──────────────────────────────────────────────────────────────────────────

    @Override
    protected void tickCooldowns() {
        poise = Math.max(0, poise - 0.6f);
        eyesCooldown = Math.max(0, eyesCooldown - 1);
        // Keeps only blows from the last 30 ticks, which the three-blow skitter check in
        // reactToBlow relies on.
        recentBlows.removeIf(at -> this.f_19797_ - at > 30);
        // Covers a boss that never went through the spawn hook and has no saved home: her current
        // spot becomes home on the first cooldown tick.
        if (home == null) home = m_20182_();
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro takes priority over the phase check. Returning true tells the caller an action
        // was started this tick.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // Uses the same mask 1 that halfSpent tests, and it starts the gaze directly without going
        // through chooseMove.
        if (crossed(0.5f, 1)) {
            beginEyes();
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Edge-to-edge gap: centre distance minus half of each width. With a distance of 6, her
        // width of 3.2 and a foe width of 0.6, the gap is 6 - 1.9 = 4.1. That picks the close pool
        // only if the foe is behind her, and the middle pool otherwise.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> pool = new ArrayList<>();
        // A foe more than 120 degrees off her facing still counts as close out to a 5-block gap,
        // so she answers with melee rather than shots. At a gap of 18 or more no band matches.
        if (gap < 3.0 || (gap < 5.0 && behind(target))) {
            add(pool, TRIO, 3);
            add(pool, CLAW_COMBO, 3);
            add(pool, FALL, 3);
            // The tail sweep is only offered when the foe is more than 60 degrees off her facing.
            if (offAngle(target) > 60.0) add(pool, SWING, 2);
            add(pool, CLAW_REAR, 2);
            add(pool, PSPRAY, 1);
            add(pool, TAIL_SPRAY, 1);
            add(pool, RAIN_DIG, 1);
        } else if (gap < 8.0) {
            add(pool, CLAW_REAR, 3);
            add(pool, SPIT, 3);
            add(pool, BALLS, 2);
            add(pool, WEB_CURL, 2);
            add(pool, VOLLEY, 2);
            add(pool, CHARGE_WIND, 2);
            add(pool, RAIN_DIG, 2);
            add(pool, PSPRAY, 1);
            add(pool, TAIL_SPRAY, 1);
            add(pool, CLAW_COMBO, 1);
        } else if (gap < 18.0) {
            add(pool, VOLLEY, 3);
            add(pool, SPIT, 3);
            add(pool, BALLS, 2);
            add(pool, WEB_CURL, 2);
            add(pool, CHARGE_WIND, 2);
        }
        // The gaze joins whichever band applies, but only after the half phase is spent, the
        // cooldown is over, and the gap is under 18.
        if (halfSpent() && eyesCooldown == 0 && gap < 18.0) add(pool, EYES, 2);
        // Dropping lastMove keeps her from choosing the same move twice in a row.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        int total = 0;
        for (int[] e : pool) total += e[1];
        // An empty pool (gap of 18 or more, with nothing left after filtering) returns false so
        // the caller knows no move began.
        if (total == 0) return false;
        // A weighted draw. The close pool with SWING totals 16; a roll of 7 leaves 4 after TRIO, 1
        // after CLAW_COMBO and -2 after FALL, so FALL is chosen.
        int roll = f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) return startMove(e[0]);
        }
        return false;
    }

    private static void add(List<int[]> pool, int move, int weight) { pool.add(new int[]{ move, weight }); }

    private boolean behind(LivingEntity target) {
        // Unsigned angle over 120 degrees, meaning the foe is in the rear third of her view.
        return offAngle(target) > 120.0;
    }

    /** Target relative to her facing, signed -180..180. */
    private float bearingOff(LivingEntity target) {
        // atan2 of dz over dx, converted to degrees, minus 90 gives the yaw that faces the target.
        // A target straight along +z gives 90 - 90 = 0. The difference from her own yaw is then
        // wrapped into -180..180.
        float bearing = (float) (Mth.m_14136_(target.m_20189_() - m_20189_(),
            target.m_20185_() - m_20185_()) * 57.29577951308232) - 90f;
        return Mth.m_14177_(bearing - m_146908_());
    }

    /** Degrees between her facing and the direction to the target. */
    private double offAngle(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        // A target on her own centre gives 0 degrees, so it never counts as off to the side or
        // behind.
        if (to.m_82556_() < 1.0E-4) return 0;
        // The dot product is clamped to -1..1 so that rounding can't push acos out of its domain.
        // The result runs from 0 to 180.
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }

    // ── Move start / finish ─────────────────────────────────────────────────────────────────────────

    public boolean startMove(int move) {
        // Refuses while any action runs, off the server, or once she is no longer alive. Breather,
        // skitter and begin all count on those same conditions.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel) || !this.m_6084_()) return false;
        LivingEntity target = m_5448_();
        lastMove = move;
        // The move is recorded and counted before any turn, so the one later started through
        // pendingMove is not counted a second time.
        movesSinceBreather++;
        // Turn to the foe first when it is well off to the side; the sweep and the gaze don't need it.
        if (move != SWING && move != EYES && target != null && offAngle(target) > 100) {
            pendingMove = move;
            start(TURN, TURN_TICKS);
            return true;
        }
        return begin(move, target);
    }

    /** Start a move right away; false if the move is not one she starts directly. */
    private boolean begin(int move, @Nullable LivingEntity target) {
        // Moves that use the shared facing step below leave the switch. SWING, RAIN_DIG and EYES
        // return early because they set their own facing or direction.
        switch (move) {
            case TRIO -> start(TRIO, TRIO_TICKS);
            case CLAW_REAR -> start(CLAW_REAR, CLAW_REAR_TICKS);
            case SWING -> {
                // Swing away from the side the foe is on; straight behind picks a way at random.
                float side = target == null ? 180f : bearingOff(target);
                // Swings away from the foe's side: a bearing of +40 gives -1 and -40 gives +1.
                // Within 20 degrees of straight behind, or with no target (which counts as 180),
                // the way is random.
                this.swingWay = Math.abs(side) > 160f
                    ? (this.f_19796_.m_188499_() ? 1 : -1) : (side > 0 ? -1 : 1);
                start(SWING, SWING_TICKS);
                return true;
            }
            case SPIT -> start(SPIT, SPIT_TICKS);
            case BALLS -> start(BALLS, BALLS_TICKS);
            case RAIN_DIG -> { beginRainLeap(target); return true; }
            case WEB_CURL -> start(WEB_CURL, WEB_CURL_TICKS);
            case VOLLEY -> start(VOLLEY, VOLLEY_TICKS);
            case PSPRAY -> start(PSPRAY, PSPRAY_TICKS);
            case FALL -> start(FALL, FALL_TICKS);
            case CHARGE_WIND -> start(CHARGE_WIND, CHARGE_WIND_TICKS);
            case EYES -> { beginEyes(); return true; }
            case CLAW_COMBO -> start(CLAW_COMBO, CLAW_COMBO_TICKS);
            case TAIL_SPRAY -> start(TAIL_SPRAY, TAIL_SPRAY_TICKS);
            default -> { return false; }
        }
        faceFoe(target);
        return true;
    }

    /** Marks the half-health phase as spent. */
    public void spendHalf() { phasesDone |= 1; }

    /** Delays her next move by at least the given ticks. */
    public void holdMoves(int ticks) { this.moveCooldown = Math.max(this.moveCooldown, ticks); }

    /** Skitter away and then fire the given shot, if she is idle. */
    public boolean startSkitter(int shot) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel) || !this.m_6084_()) return false;
        // Can still return false when skitter finds less than 3 blocks of room.
        return skitter(shot);
    }

    private void beginEyes() {
        // Marks EYES as the last move so that the next chooseMove can't pick it again, even when
        // it was started by checkPhases.
        lastMove = EYES;
        eyesDamage = 0f;
        eyesCooldown = EYES_COOLDOWN;
        LivingEntity target = m_5448_();
        // The morph state at the start of the stare is what eyes() later compares against.
        eyesFoeTransformed = target instanceof Player p && Morph.isMorphed(p);
        faceFoe(target);
        start(EYES, EYES_TICKS);
        tellNearby("message.wukong.violet_spider.eyes", ChatFormatting.LIGHT_PURPLE);
    }

    /** Leap back to her home if it is in range, otherwise next to the foe. */
    private void beginRainLeap(@Nullable LivingEntity target) {
        Vec3 nest = home();
        double away = nest.m_82554_(m_20182_());
        // Home is used only when it lies between 4 and 20 blocks away. Otherwise she lands 3
        // blocks from the foe.
        Vec3 to = (away > 4.0 && away < 20.0) ? nest : landingNear(target, 3.0);
        Vec3 landing = groundedTowards(to);
        Vec3 flat = new Vec3(landing.f_82479_ - m_20185_(), 0, landing.f_82481_ - m_20189_());
        // Faces one block past the landing along the flat direction of travel. This is skipped
        // when the landing is almost under her and the direction would be undefined.
        if (flat.m_82556_() > 1.0E-4) faceTowards(landing.m_82549_(flat.m_82541_()));
        start(RAIN_LEAP, RAIN_LEAP_TICKS);
        // The arc lasts 11 ticks, matching the tick at which whileActing lands her.
        beginArc(landing, 2.8, RAIN_LEAP_TICKS - 3);
        // The cast holds because both callers are on the server: startMove checks it, and
        // finishAction passes a ServerLevel.
        dustBurst((ServerLevel) m_9236_(), m_20182_(), 1.8);
        m_5496_(SoundEvents.f_12432_, 2.5f, 0.45f);
    }

    /** After a melee move she sometimes skitters off to shoot; otherwise she rests, longer every third move. */
    private void breather() {
        // After a claw or palp move there is a 20% chance to hop away and shoot. A failed skitter
        // falls through to an ordinary rest.
        boolean melee = lastMove == TRIO || lastMove == CLAW_COMBO || lastMove == FALL || lastMove == CLAW_REAR;
        if (melee && this.f_19796_.m_188503_(100) < 20 && skitter(randomShot())) return;
        // Every third counted move resets the counter and takes the longer rest. Otherwise she
        // rests 10 to 20 ticks.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(CLOSE_IN);
        } else {
            rest(10 + this.f_19796_.m_188503_(11));
        }
    }

    private int randomShot() {
        int[] shots = { SPIT, BALLS, VOLLEY, WEB_CURL };
        int pick = shots[this.f_19796_.m_188503_(shots.length)];
        // If the draw repeats lastMove, the next shot in list order is taken instead: VOLLEY moves
        // on to WEB_CURL, and WEB_CURL wraps round to SPIT.
        return pick == lastMove ? shots[(Arrays.asList(SPIT, BALLS, VOLLEY, WEB_CURL).indexOf(pick) + 1) % shots.length] : pick;
    }

    /** Hop away from whoever is on her, then fire the chosen shot. */
    private boolean skitter(int shot) {
        LivingEntity target = m_5448_();
        // The direction points from the foe to her. With no foe, or a foe on top of her, she hops
        // straight backward.
        Vec3 away = target == null ? facing().m_82548_() :
            new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
        away = away.m_82556_() < 1.0E-4 ? facing().m_82548_() : away.m_82541_();
        // Aims 5.5 blocks away, shortened where blocks are in the way.
        Vec3 to = groundedTowards(m_20182_().m_82549_(away.m_82490_(5.5)));
        // A blocked hop shorter than 3 blocks returns false. Callers then rest, or in reactToBlow
        // do nothing.
        if (to.m_82554_(m_20182_()) < 3.0) return false;
        this.lastMove = shot;
        // finishAction(SKITTER) takes pendingMove and begins the shot. lastMove is set here
        // because begin() does not set it.
        this.pendingMove = shot;
        faceFoe(target);
        start(SKITTER, SKITTER_TICKS);
        // Arc over 8 ticks, landing on tick 8, as in the SKITTER case of whileActing.
        beginArc(to, 0.7, SKITTER_TICKS - 2);
        m_5496_(SoundEvents.f_12435_, 2.0f, 1.4f);
        return true;
    }

    // ── Per-move behaviour ──────────────────────────────────────────────────────────────────────────

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Called with t counting up from 0 within the current action. Helpers such as still,
        // stepForward and faceFoe set her motion and facing for this tick only.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case TRIO -> trio(level, target, t);
            case CLAW_REAR -> {
                still();
                faceFoe(target);
                if (t == TRIO_HIT_1 - 10) m_5496_(SoundEvents.f_12432_, 2.5f, 0.5f);
            }
            case CLAW_FLIP -> {
                // Only moves her along the arc set up in finishAction(CLAW_REAR). The landing and
                // slam happen when the flip ends.
                followArc(t);
                if (t == 0) m_5496_(SoundEvents.f_12230_, 1.8f, 0.55f);
            }
            // Shared hold for recovery states, where only CHARGE_STOP moves.
            case CLAW_SLAM, CHARGE_STOP, KNOCKDOWN, EYES_BROKEN -> {
                still();
                if (action == CHARGE_STOP && t < 8) {
                    // The slide shrinks linearly: 0.30 at t = 0, 0.15 at t = 4, and about 0.04 at
                    // t = 7.
                    stepForward(0.30 * (1 - t / 8.0));
                    if (t % 2 == 0) dustBurst(level, m_20182_(), 1.0);
                }
            }
            case SWING -> swing(level, target, t);
            case SWING_BACK -> {
                still();
                // Turns back toward the foe at up to 16 degrees per tick after the sweep.
                if (target != null) turnToward(target.m_20182_(), 16f);
            }
            case SPIT -> spit(level, target, t);
            case BALLS -> balls(level, target, t);
            case RAIN_DIG -> {
                still();
                if (t < 6) faceFoe(target);
                // The crack and sounds come at tick 10, 3 blocks ahead of her.
                if (t == RAIN_DIG_TICKS - 6) {
                    Vec3 head = bodyPoint(0, 0, 3.0);
                    groundCrack(level, head, 1.4);
                    dustBurst(level, head, 1.2);
                    m_5496_(SoundEvents.f_12037_, 2.0f, 0.6f);
                    m_5496_(SoundEvents.f_144206_, 2.0f, 0.6f);
                }
            }
            case RAIN_BURST -> rain(level, target, t);
            case RAIN_PULL -> {
                still();
                if (t == RAIN_PULL_AT) {
                    Vec3 head = bodyPoint(0, 0, 3.0);
                    // The pull hits everything within 3 blocks of the ground under a point 3
                    // blocks ahead of her.
                    strikeAround(groundOr(head), 3.0, 1.0f, 0.6, 0.4);
                    dustBurst(level, head, 1.6);
                    groundCrack(level, head, 1.6);
                    m_5496_(SoundEvents.f_144206_, 2.0f, 0.5f);
                    m_5496_(SoundEvents.f_12432_, 2.5f, 0.5f);
                }
            }
            case WEB_CURL -> {
                still();
                faceFoe(target);
                if (t == 3) m_5496_(SoundEvents.f_12432_, 2.0f, 0.8f);
            }
            case WEB_SPRAY -> webSpray(level, target, t);
            case VOLLEY -> volley(level, target, t);
            case PSPRAY -> poisonSpray(level, target, t);
            case FALL -> fall(level, target, t);
            case CHARGE_WIND -> {
                still();
                faceFoe(target);
                // Re-aimed on every wind-up tick, so rush uses the direction from the last one.
                aimDash(target);
                if (t % 2 == 0) m_5496_(SoundEvents.f_12435_, 1.5f, 1.6f);
            }
            case CHARGE_RUSH -> rush(level, target, t);
            case EYES -> eyes(level, target, t);
            case CLAW_COMBO -> clawCombo(level, target, t);
            case TAIL_SPRAY -> tailSpray(level, target, t);
            case SKITTER -> {
                if (t < SKITTER_TICKS - 2) {
                    followArc(t);
                    if (t % 2 == 0) dustBurst(level, m_20182_(), 0.8);
                } else {
                    // Snaps to the ground exactly once, on the first tick after the arc.
                    if (t == SKITTER_TICKS - 2) land();
                    still();
                    faceFoe(target);
                }
            }
            case TURN -> {
                still();
                if (target != null) {
                    turnToward(target.m_20182_(), 24f);
                    // Cuts the turn short by setting the remaining ticks to one, but only after 3
                    // ticks and within 12 degrees. A foe 60 degrees off leaves 36, then 12, then 0
                    // degrees, and the turn ends at t = 3.
                    if (offAngle(target) < 12 && t >= 3) this.actionTicks = 1;
                }
                if (t % 3 == 0) m_5496_(SoundEvents.f_12435_, 1.2f, 0.7f);
            }
            case CLOSE_IN -> {
                faceFoe(target);
                // Same gap formula as chooseMove. At 2.4 or less she stops and the action ends, so
                // finishAction begins the queued move.
                if (target != null && m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5 <= 2.4) {
                    still();
                    this.actionTicks = 1;
                } else {
                    stepForward(0.4);
                }
                if (t % 3 == 0) {
                    dustBurst(level, m_20182_(), 0.7);
                    m_5496_(SoundEvents.f_12435_, 1.4f, 1.1f);
                }
            }
            case RAIN_LEAP -> {
                if (t < RAIN_LEAP_TICKS - 3) {
                    followArc(t);
                } else {
                    // Lands and hits the ground once at tick 11, then stands until the leap's last
                    // tick.
                    if (t == RAIN_LEAP_TICKS - 3) {
                        land();
                        impact(level, m_20182_(), 2.0);
                    }
                    still();
                }
            }
            // Any action id not listed here just stands still.
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // The final stage of every chain, and every single-stage move, falls through to breather.
        switch (action) {
            case INTRO -> {
                // The TRIO started here counts as the last move, so chooseMove can't open with it
                // again.
                this.lastMove = TRIO;
                faceFoe(target);
                // Too far for the opening claws: close in first.
                if (target != null && m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5 > 2.8) {
                    this.pendingMove = TRIO;
                    start(CLOSE_IN, CLOSE_IN_TICKS);
                    return;
                }
                start(TRIO, TRIO_TICKS);
            }
            case CLAW_REAR -> {
                faceFoe(target);
                // Leap in to land right next to the foe.
                start(CLAW_FLIP, CLAW_FLIP_TICKS);
                // The flip aims to land 1.8 blocks from the foe, shortened by blocks, over 11
                // ticks.
                beginArc(groundedTowards(landingNear(target, 1.8)), 2.5, CLAW_FLIP_TICKS - 1);
                dustBurst(level, m_20182_(), 1.8);
            }
            case CLAW_FLIP -> {
                // The landing is the slam.
                land();
                crossedSlam(level);
                start(CLAW_SLAM, CLAW_SLAM_TICKS);
            }
            case SWING -> start(SWING_BACK, SWING_BACK_TICKS);
            case RAIN_DIG -> start(RAIN_BURST, RAIN_BURST_TICKS);
            case RAIN_BURST -> start(RAIN_PULL, RAIN_PULL_TICKS);
            case WEB_CURL -> start(WEB_SPRAY, WEB_SPRAY_TICKS);
            case CHARGE_WIND -> {
                // Clears the per-move hit set so that rush can hit each foe once.
                this.struck.clear();
                start(CHARGE_RUSH, CHARGE_RUSH_TICKS);
                m_5496_(SoundEvents.f_12363_, 1.2f, 1.5f);
            }
            case CHARGE_RUSH -> start(CHARGE_STOP, CHARGE_STOP_TICKS);
            case EYES -> breather();
            case SKITTER, TURN, CLOSE_IN -> {
                // The pending move is cleared before it starts, so a failed begin leaves nothing
                // stale. An empty or unknown move goes to breather.
                int move = this.pendingMove;
                this.pendingMove = -1;
                if (action == SKITTER) land();
                if (move >= 0 && begin(move, target)) return;
                breather();
            }
            case RAIN_LEAP -> start(RAIN_DIG, RAIN_DIG_TICKS);
            default -> breather();
        }
    }

    /** Opening roar with red mist and rising red rays. */
    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        Vec3 c = m_20182_().m_82520_(0, 1.6, 0);
        if (t == 0) {
            m_5496_(SoundEvents.f_12432_, 3.0f, 0.4f);
            m_5496_(SoundEvents.f_12548_, 2.0f, 0.6f);
        }
        // Red mist from the chest on each tick before the shriek.
        if (t < INTRO_SHRIEK) {
            level.m_8767_(RED_MIST, c.f_82479_, c.f_82480_, c.f_82481_, 6,
                2.2, 1.2, 2.2, 0.0);
        }
        // Two rays every 4 ticks from t = 1 up to t = 33: 9 rounds and 18 rays.
        if (t % 4 == 1 && t < INTRO_SHRIEK + 6) {
            for (int i = 0; i < 2; i++) {
                double ang = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
                // Each ray starts 1 to 3 blocks out and 0.5 to 2.5 blocks up, at a random angle,
                // and runs outward another 2 to 5 blocks while rising 4 to 8.
                Vec3 from = m_20182_().m_82520_(Math.cos(ang) * (1 + this.f_19796_.m_188500_() * 2),
                    0.5 + this.f_19796_.m_188500_() * 2, Math.sin(ang) * (1 + this.f_19796_.m_188500_() * 2));
                Vec3 to = from.m_82520_(Math.cos(ang) * (2 + this.f_19796_.m_188500_() * 3),
                    4 + this.f_19796_.m_188500_() * 4, Math.sin(ang) * (2 + this.f_19796_.m_188500_() * 3));
                DivineLightEntity.beam(level, from, to, RED_SILK, 0.06f, 30);
            }
        }
        if (t == INTRO_SHRIEK) {
            m_5496_(SoundEvents.f_11850_, 2.5f, 0.6f);
            m_5496_(SoundEvents.f_12432_, 3.0f, 0.45f);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                6.0, RED_SILK, 0.4f, 14);
            dustBurst(level, m_20182_(), 2.6);
        }
    }

    /** Two claw rakes, then both claws crash down ahead of her. */
    private void trio(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She tracks the foe until 2 ticks before the first rake, and again between ticks 26 and
        // 35 ahead of the slam. She holds her aim during the rakes.
        if (t < TRIO_HIT_1 - 2 || (t >= TRIO_HIT_2 + 6 && t < TRIO_HIT_3 - 4)) faceFoe(target);
        // She steps 0.12 blocks on the 3 ticks leading into each blow.
        if ((t >= TRIO_HIT_1 - 2 && t <= TRIO_HIT_1) || (t >= TRIO_HIT_2 - 2 && t <= TRIO_HIT_2) || (t >= TRIO_HIT_3 - 2 && t <= TRIO_HIT_3)) {
            stepForward(0.12);
        } else {
            still();
        }
        if (t == TRIO_HIT_1 - 9) m_5496_(SoundEvents.f_12432_, 2.4f, 0.6f);
        // Both rakes reach 4.8 blocks with an 80-degree half angle. The first sweeps from the
        // right and the second from the left.
        if (t == TRIO_HIT_1) rake(level, 4.8, 80, 0.80f, 0.35, 0.05, true);
        else if (t == TRIO_HIT_2) rake(level, 4.8, 80, 0.80f, 0.35, 0.05, false);
        else if (t == TRIO_HIT_3 - 12) m_5496_(SoundEvents.f_12432_, 2.4f, 0.45f);
        else if (t == TRIO_HIT_3) {
            Vec3 down = bodyPoint(0, 0, 3.2);
            // The slam sums a 45-degree cone hit and a 2.2-block ring around the ground ahead. One
            // grunt plays if either hits anyone.
            int hit = strike(5.0, 45, 1.25f, 0.6, 0.30);
            hit += strikeAround(groundOr(down), 2.2, 0.6f, 0.30, 0.20);
            impact(level, down, 2.0);
            groundCrack(level, bodyPoint(1.1, 0, 3.8), 0.9);
            groundCrack(level, bodyPoint(-1.1, 0, 3.8), 0.9);
            clawArcs(level, 2.4);
            if (hit > 0) m_5496_(SoundEvents.f_12313_, 1.5f, 0.6f);
        }
    }

    /**
     * Called once, as CLAW_FLIP ends. It is the same hit pattern as the trio's slam, slightly
     * stronger.
     */
    private void crossedSlam(ServerLevel level) {
        Vec3 down = bodyPoint(0, 0, 3.0);
        int hit = strike(5.0, 50, 1.30f, 0.6, 0.25);
        hit += strikeAround(groundOr(down), 2.4, 0.6f, 0.30, 0.20);
        impact(level, down, 2.2);
        // Crossed scars: two bows of light where the claws came together.
        Vec3 f = facing();
        // Horizontal perpendicular to her facing: facing (0, 0, 1) gives (1, 0, 0). sideways()
        // builds the same vector.
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        Vec3 c0 = m_20182_().m_82520_(0, 2.2, 0).m_82549_(f.m_82490_(2.2));
        // Two mirrored 150-degree bows. Each is drawn around a normal built from her facing and
        // one raised side, so the bows cross in front of her chest.
        DivineLightEntity.arc(level, c0, f.m_82537_(left.m_82520_(0, 1, 0).m_82541_()).m_82541_(),
            left.m_82520_(0, 1, 0), Math.toRadians(150), 2.2, 0.35f, TRAIL, 8);
        DivineLightEntity.arc(level, c0, f.m_82537_(left.m_82548_().m_82520_(0, 1, 0).m_82541_()).m_82541_().m_82548_(),
            left.m_82548_().m_82520_(0, 1, 0), Math.toRadians(150), 2.2, 0.35f, TRAIL, 8);
        if (hit > 0) m_5496_(SoundEvents.f_12313_, 1.5f, 0.55f);
    }

    /** Tail sweep: a short wind-up the other way, then the tail swings through a wide arc around her. */
    private void swing(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Wind-up particles and sounds come every 3 ticks before the turn begins.
        if (t < SWING_WIND && t % 3 == 0) {
            m_5496_(SoundEvents.f_12435_, 1.5f, 1.3f);
            Vec3 tail = bodyPoint(0, 2.8, -3.4);
            level.m_8767_(ParticleTypes.f_123759_, tail.f_82479_, tail.f_82480_, tail.f_82481_, 2,
                0.8, 0.5, 0.8, 0.01);
        }
        if (t >= SWING_WIND && t < SWING_FROM) {
            // Turns against the sweep: 30 degrees over ticks 10 to 15, at 5 degrees per tick.
            turnBy(-this.swingWay * SWING_WIND_ANGLE / (SWING_FROM - SWING_WIND));
        }
        if (t == SWING_FROM) {
            // The tail starts directly behind her.
            this.swingTailYaw = m_146908_() + 180f;
            m_5496_(SoundEvents.f_12357_, 2.0f, 0.6f);
        }
        if (t >= SWING_FROM && t < SWING_FROM + SWING_TURN_TICKS) {
            // 23 degrees per tick in the sweep direction. With swingWay 1 she turns -30 and then
            // +230, ending 200 degrees from where she began.
            float step = this.swingWay * SWING_ANGLE / SWING_TURN_TICKS;
            turnBy(step);
            float from = this.swingTailYaw;
            float to = from + step;
            this.swingTailYaw = to;
            sweepTail(from, step);
            // Unit horizontal vector at the tail's starting yaw for this tick. The arc is widened
            // by 4 degrees so the slices of successive ticks overlap on screen.
            Vec3 start = Vec3.m_82498_(0, from);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.0, 0),
                new Vec3(0, this.swingWay > 0 ? -1 : 1, 0), start,
                Math.toRadians(Math.abs(step) + 4), SWING_REACH * 0.85, 0.45f, TRAIL, 6);
            groundCrack(level, m_20182_().m_82549_(Vec3.m_82498_(0, to).m_82490_(SWING_REACH * 0.75)), 0.5);
            if (t % 3 == 0) m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
        }
        // Dust behind her on the tick the sweep ends.
        if (t == SWING_FROM + SWING_TURN_TICKS) {
            dustBurst(level, bodyPoint(0, 0, -3.0), 1.8);
        }
    }

    /** Turn body and head by the given degrees. */
    private void turnBy(float degrees) {
        // Adds without wrapping, and writes the same value to the body and head fields so neither
        // lags behind the turn.
        float yaw = m_146908_() + degrees;
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Hit foes in the slice of the circle the tail crossed this tick, each once per swing. */
    private void sweepTail(float from, float step) {
        // At the base attack of 21 the tail deals 25.2.
        float damage = (float) m_21133_(Attributes.f_22281_) * 1.2f;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
            this.m_20191_().m_82377_(SWING_REACH + 1, 2, SWING_REACH + 1), this::isFoe)) {
            Vec3 to = e.m_20182_().m_82546_(m_20182_());
            double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
            double reach = flat - e.m_20205_() * 0.5;
            // Skips foes beyond reach, within 0.8 blocks of her centre, or more than 1.5 below or
            // 3 above her feet.
            if (reach > SWING_REACH || flat < 0.8 || to.f_82480_ < -1.5 || to.f_82480_ > 3.0) continue;
            // A foe already in the struck set is passed over, so each foe is hit once per swing.
            if (this.struck.contains(e.m_20148_())) continue;
            float bearing = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.29577951308232) - 90f;
            float off = Mth.m_14177_(bearing - from);
            // Angular half-width of the foe plus 0.4, with distance floored at 0.5. A foe 0.6 wide
            // at 4 blocks gives atan2(0.7, 4), about 9.9 degrees.
            float slack = (float) Math.toDegrees(Math.atan2(e.m_20205_() * 0.5 + 0.4, Math.max(0.5, flat)));
            // For a step of +23 the foe's bearing from the tail's start must lie between -9.9 and
            // 32.9 degrees. A negative step mirrors the test.
            boolean passed = step > 0 ? (off >= -slack && off <= step + slack)
                : (off <= slack && off >= step - slack);
            if (!passed) continue;
            if (!this.struck.add(e.m_20148_())) continue;
            if (hurtFoe(e, damage, to, 1.0, 0.30)) m_5496_(SoundEvents.f_12313_, 1.5f, 0.5f);
        }
    }

    /** Four claw rakes, a gleam at the claw tips, a crushing slash, then a venom spray. */
    private void clawCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She tracks the foe until the gleam, pausing on the 4 ticks up to each rake.
        boolean aim = t < COMBO_FLASH + 2;
        for (int hit : COMBO_HITS) if (t >= hit - 3 && t <= hit) aim = false;
        if (aim) faceFoe(target);
        boolean stepping = (t >= COMBO_SLASH - 2 && t <= COMBO_SLASH);
        // She steps on the 3 ticks leading into each rake and into the slash.
        for (int hit : COMBO_HITS) stepping |= t >= hit - 2 && t <= hit;
        if (stepping) stepForward(0.13); else still();
        if (t == 1) {
            m_5496_(SoundEvents.f_12432_, 2.4f, 0.65f);
            m_5496_(SoundEvents.f_11772_, 1.2f, 0.7f);
        }
        // Venom drips from the claws every 3 ticks until the slash.
        if (t < COMBO_SLASH && t % 3 == 0) venomAtClaws(level, 1);
        for (int i = 0; i < COMBO_HITS.length; i++) {
            // Rakes of 4.6 blocks with a 70-degree half angle alternate right, left, right, left.
            if (t == COMBO_HITS[i]) rake(level, 4.6, 70, 0.70f, 0.30, 0.05, i % 2 == 0);
        }
        if (t == COMBO_FLASH) {
            // A gleam at each claw tip before the slash.
            for (double side : new double[] { 1.8, -1.8 }) {
                Vec3 tip = bodyPoint(side, 3.4, 2.6);
                DivineLightEntity.star(level, tip, facing(), 1.8, 0xFFFFFF, 8);
            }
            m_5496_(SoundEvents.f_144243_, 2.5f, 0.8f);
            m_5496_(SoundEvents.f_12432_, 2.4f, 0.5f);
        }
        if (t == COMBO_SLASH) {
            Vec3 down = bodyPoint(0, 0, 3.0);
            // The slash uses the same cone plus ground ring as the trio's slam, with a 55-degree
            // half angle.
            int hit = strike(5.0, 55, 1.25f, 0.70, 0.20);
            hit += strikeAround(groundOr(down), 2.2, 0.6f, 0.30, 0.20);
            impact(level, down, 1.8);
            clawArcs(level, 2.6);
            if (hit > 0) m_5496_(SoundEvents.f_12313_, 1.5f, 0.55f);
        }
        if (t == COMBO_SLASH + 1) m_5496_(SoundEvents.f_12098_, 2.5f, 0.45f);
        // On odd ticks from 39 to 51 (7 bursts): particles, dust and a 5.5-block, 34-degree cone
        // at 0.3 attack.
        if (t >= COMBO_SPRAY_FROM && t <= COMBO_SPRAY_TO && t % 2 == 1) {
            Vec3 mouth = bodyPoint(0, 1.5, 3.0);
            Vec3 f = facing();
            for (int i = 0; i < 10; i++) {
                // With a particle count of 0, the three offsets act as a direction scaled by the
                // last argument. Each particle flies within ±32 degrees of her facing, tipped
                // downward.
                Vec3 dir = f.m_82524_((float) ((this.f_19796_.m_188500_() - 0.5) * Math.toRadians(64))).m_82520_(0, -0.22 + this.f_19796_.m_188500_() * 0.12, 0);
                level.m_8767_(ParticleTypes.f_123763_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 0,
                    dir.f_82479_, dir.f_82480_, dir.f_82481_, 0.4 + this.f_19796_.m_188500_() * 0.3);
            }
            level.m_8767_(VENOM_DUST, mouth.f_82479_ + f.f_82479_ * 2.5, mouth.f_82480_ - 0.6,
                mouth.f_82481_ + f.f_82481_ * 2.5, 6, 1.1, 0.3, 1.1, 0);
            cone(level, mouth, f, 5.5, 34, 0.30f);
            // Two venom pools, at ticks 41 and 47, 3.5 to 5 blocks ahead and within ±20 degrees.
            if (t == 41 || t == 47) {
                double a = (this.f_19796_.m_188500_() - 0.5) * Math.toRadians(40);
                Vec3 stain = groundOr(m_20182_().m_82549_(f.m_82524_((float) a).m_82490_(3.5 + this.f_19796_.m_188500_() * 1.5)));
                VioletSpiderPatchEntity.spawn(level, this, 0, stain, 1.2f, 140);
            }
        }
    }

    /** A jet of venom along her facing, leaving venom pools on the ground it reaches. */
    private void tailSpray(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Her aim locks 3 ticks before the jet so it can be dodged.
        if (t < TAIL_AT - 3) faceFoe(target);
        Vec3 spout = bodyPoint(0, 1.0, 1.4);
        if (t == 2) m_5496_(SoundEvents.f_12432_, 2.2f, 0.8f);
        if (t > 4 && t < TAIL_AT && t % 2 == 0) {
            level.m_8767_(VENOM_DUST, spout.f_82479_, spout.f_82480_, spout.f_82481_, 2, 0.3, 0.2, 0.3, 0);
        }
        if (t == TAIL_AT) {
            // The jet: a line of venom down the reach, stopped by blocks.
            Vec3 f = facing();
            Vec3 end = groundOr(m_20182_().m_82549_(f.m_82490_(TAIL_LENGTH))).m_82520_(0, 0.3, 0);
            // openTowards shortens the jet where blocks are in the way, so both the hits and the
            // pools stop there.
            end = openTowards(spout, end);
            DivineLightEntity.beam(level, spout, end, VENOM_GREEN, 0.35f, 10);
            float damage = (float) m_21133_(Attributes.f_22281_) * 0.9f;
            AABB hose = new AABB(spout, end).m_82400_(1.6);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, hose, this::isFoe)) {
                AABB box = e.m_20191_().m_82400_(0.6);
                // A foe counts when the jet segment crosses its box grown by 0.6, or when the box
                // holds the jet's end point.
                if (!(box.m_82371_(spout, end).isPresent() || box.m_82390_(end))) continue;
                if (!this.struck.add(e.m_20148_())) continue;
                if (hurtFoe(e, damage, end.m_82546_(spout), 0.4, 0.10)) poison(e, 1);
            }
            // Pools at 3, 5.5 and 8 blocks, kept only up to 0.5 past the jet's end. A jet stopped
            // at 4 blocks leaves just the pool at 3.
            for (double along : new double[] { 3.0, 5.5, 8.0 }) {
                Vec3 spot = groundOr(m_20182_().m_82549_(f.m_82490_(along)));
                if (spot.m_82554_(m_20182_()) <= end.m_82554_(m_20182_()) + 0.5) {
                    VioletSpiderPatchEntity.spawn(level, this, 0, spot, 1.1f, 140);
                }
            }
            m_5496_(SoundEvents.f_12098_, 2.5f, 0.4f);
            m_5496_(SoundEvents.f_12388_, 2.0f, 0.5f);
        }
        if (t > TAIL_AT && t <= TAIL_TO) {
            Vec3 f = facing();
            for (int i = 0; i < 4; i++) { // the held jet, drifting down the reach
                double along = this.f_19796_.m_188500_() * TAIL_LENGTH;
                // Particles are placed at random fractions along the line from the spout to the
                // unblocked ground end. They are only a visual and don't follow the clipped jet.
                Vec3 p = spout.m_165921_(groundOr(m_20182_().m_82549_(f.m_82490_(TAIL_LENGTH))), along / TAIL_LENGTH);
                level.m_8767_(VENOM_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.15, 0.1, 0.15, 0);
            }
            level.m_8767_(ParticleTypes.f_123763_, spout.f_82479_, spout.f_82480_, spout.f_82481_, 0,
                f.f_82479_, -0.1, f.f_82481_, 0.6);
        }
    }

    /** Lob one venom glob at the foe. */
    private void spit(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SPIT_AT - 2) faceFoe(target);
        if (t == 2) {
            m_5496_(SoundEvents.f_12432_, 2.2f, 0.7f);
            m_5496_(SoundEvents.f_11772_, 1.5f, 0.6f);
        }
        // Claw drips every 3 ticks from tick 3 to tick 23.
        if (t > 2 && t < SPIT_AT + 4 && t % 3 == 0) venomAtClaws(level, 2);
        if (t == SPIT_AT) {
            Vec3 mouth = bodyPoint(0, 1.6, 3.0);
            // Aims at the foe's feet, or 8 blocks ahead if there is no foe.
            Vec3 at = target != null ? target.m_20182_() : mouth.m_82549_(facing().m_82490_(8.0));
            Vec3 lob = lob(mouth, at, 0.9, 0.05);
            // A kind 0 shot: shotHits and shotLands turn it into spitBursts.
            VioletSpiderShotEntity.shoot(level, this, 0, mouth, lob, null, 0);
            level.m_8767_(VENOM_DUST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 14, 0.4, 0.3, 0.4, 0);
            m_5496_(SoundEvents.f_12098_, 2.5f, 0.45f);
        }
    }

    /** A fan of five venom balls that follow the foe. */
    private void balls(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < BALLS_AT - 2) faceFoe(target);
        Vec3 mouth = bodyPoint(0, 1.6, 3.0);
        if (t < BALLS_AT && t % 2 == 0) {
            level.m_8767_(VENOM_DUST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 3, 0.3, 0.3, 0.3, 0);
        }
        if (t == BALLS_AT - 12) m_5496_(SoundEvents.f_12432_, 2.2f, 0.85f);
        if (t == BALLS_AT) {
            // Aims at the foe's mid-height. A zero-length aim falls back to her facing.
            Vec3 aim = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(mouth) : facing();
            aim = aim.m_82556_() < 1.0E-4 ? facing() : aim.m_82541_();
            double speed = 0.6;
            for (int i = 0; i < 5; i++) {
                // Offsets of -32, -16, 0, 16 and 32 degrees, each tilted up 0.12 and normalised,
                // then launched at 0.6.
                float spread = (float) Math.toRadians(-32 + i * 16); // one throat, a fan of five
                Vec3 dir = aim.m_82524_(spread).m_82520_(0, 0.12, 0).m_82541_();
                // Kind 2, so shotHits applies 0.55 attack and level 0 poison.
                VioletSpiderMissileEntity.shoot(level, this, 2, mouth, dir.m_82490_(speed), target, 12);
            }
            m_5496_(SoundEvents.f_12098_, 2.2f, 0.7f);
            m_5496_(SoundEvents.f_12388_, 1.5f, 0.6f);
        }
    }

    /** A venom burst at her tail throws streaks outward, then venom drops rain down around her. */
    private void rain(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        Vec3 tail = bodyPoint(0, 3.2, -2.6);
        // Venom gathers at the tail for the first 4 ticks.
        if (t < RAIN_BURST_AT) {
            level.m_8767_(VENOM_DUST, tail.f_82479_, tail.f_82480_, tail.f_82481_, 6, 0.8, 0.6, 0.8, 0);
        }
        if (t == RAIN_BURST_AT) {
            m_5496_(SoundEvents.f_11913_, 1.5f, 1.2f);
            m_5496_(SoundEvents.f_12388_, 2.5f, 0.4f);
            DivineLightEntity.burst(level, tail, new Vec3(0, 1, 0), 4.0, VENOM_GREEN, 0.5f, 12);
            DivineLightEntity.dome(level, tail.m_82492_(0, 1, 0), 2.5, VENOM_GREEN, 10);
            level.m_8767_(VENOM_DUST, tail.f_82479_, tail.f_82480_, tail.f_82481_, 60, 1.5, 1.2, 1.5, 0);
            level.m_8767_(ParticleTypes.f_123763_, tail.f_82479_, tail.f_82480_, tail.f_82481_, 30, 1.0, 1.0, 1.0, 0.15);
            // Seven streaks fanned around the direction to the foe (her facing if there is none).
            Vec3 toFoe = target == null ? this.facing() : new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
            // A foe straight above her has no flat direction, so her facing is used.
            toFoe = toFoe.m_82556_() < 1.0E-4 ? this.facing() : toFoe.m_82541_();
            for (int i = 0; i < 7; i++) {
                // Streak headings run from -132 to 132 in steps of 44. Only the middle one (i = 3)
                // points exactly at the foe; the others get ±5 degrees of jitter.
                float deg = -132 + i * 44 + (i == 3 ? 0 : this.f_19796_.m_188501_() * 10 - 5);
                Vec3 dir = toFoe.m_82524_((float) Math.toRadians(deg));
                // Each streak starts 2.4 blocks out. Its hits go to streakBurns.
                VioletSpiderShotEntity.streak(level, this, m_20182_().m_82549_(dir.m_82490_(2.4)), dir, 0.6, 18);
            }
        }
        // Venom drops fall on random ground in a ring around her.
        if (t >= RAIN_FROM && t <= RAIN_TO && t % 2 == 0) {
            for (int i = 0; i < 2; i++) {
                double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
                double r = 6 + this.f_19796_.m_188500_() * 5;
                Vec3 spot = groundOr(m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
                VioletSpiderShotEntity.shoot(level, this, 1, spot.m_82520_(0, 9, 0),
                    new Vec3(0, -0.5, 0), null, 0);
            }
            if (t % 6 == 0) m_5496_(SoundEvents.f_12541_, 1.0f, 0.6f);
        }
    }

    /** A fan of web globs across her facing, plus one at the foe. */
    private void webSpray(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == WEB_SPRAY_AT) {
            Vec3 from = bodyPoint(0, 1.0, 1.8);
            Vec3 f = facing();
            // Nine globs at -72 to 72 degrees in 18-degree steps, with ±4 degrees of jitter, each
            // lobbed to ground 4 to 11 blocks out.
            for (int i = 0; i < 9; i++) {
                float deg = -72 + i * 18 + (this.f_19796_.m_188501_() - 0.5f) * 8;
                Vec3 dir = f.m_82524_((float) Math.toRadians(deg));
                Vec3 spot = groundOr(m_20182_().m_82549_(dir.m_82490_(4 + this.f_19796_.m_188500_() * 7)));
                Vec3 lob = lob(from, spot, 0.55, 0.035);
                // Kind 3 globs bind foes they hit and leave web traps where they land on the
                // ground.
                VioletSpiderMissileEntity.shoot(level, this, 3, from, lob, null, 0);
            }
            // One extra glob is thrown straight at the foe, faster than the fan.
            if (target != null) {
                Vec3 at = target.m_20182_();
                Vec3 lob = lob(from, at, 0.8, 0.035);
                VioletSpiderMissileEntity.shoot(level, this, 3, from, lob, null, 0);
            }
            level.m_8767_(ParticleTypes.f_123754_, from.f_82479_, from.f_82480_, from.f_82481_, 20, 0.6, 0.4, 0.6, 0.1);
            m_5496_(SoundEvents.f_12098_, 2.0f, 1.2f);
            m_5496_(SoundEvents.f_12642_, 2.0f, 0.5f);
        }
    }

    /** Four aimed web shots, one at a time, that follow the foe. */
    private void volley(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // She tracks the foe through tick 29, which covers all four shots.
        if (t < 30) faceFoe(target);
        if (t == 4) m_5496_(SoundEvents.f_12432_, 2.0f, 0.9f);
        for (int at : VOLLEY_AT) {
            if (t == at) {
                Vec3 from = bodyPoint(0, 1.5, 3.0);
                Vec3 aim = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(from) : facing();
                aim = aim.m_82556_() < 1.0E-4 ? facing() : aim.m_82541_();
                // Each shot is turned by a random angle within ±15 degrees and tipped up 0.15
                // before normalising.
                float spread = (float) Math.toRadians((this.f_19796_.m_188500_() - 0.5) * 30);
                Vec3 dir = aim.m_82524_(spread).m_82520_(0, 0.15, 0).m_82541_();
                // Kind 4 routes hits to the same web bind as kind 3.
                VioletSpiderMissileEntity.shoot(level, this, 4, from, dir.m_82490_(0.7),
                    target, 30);
                m_5496_(SoundEvents.f_12098_, 1.6f, 1.4f);
            }
        }
    }

    /** A held cone of venom from her mouth, staining the ground ahead. */
    private void poisonSpray(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < PSPRAY_FROM - 2) faceFoe(target);
        if (t == 4) m_5496_(SoundEvents.f_12432_, 2.2f, 0.8f);
        if (t == PSPRAY_FROM - 2) m_5496_(SoundEvents.f_12098_, 2.5f, 0.4f);
        // Even ticks from 14 to 30: 9 bursts of a 6-block, 40-degree cone.
        if (t >= PSPRAY_FROM && t <= PSPRAY_TO && t % 2 == 0) {
            Vec3 mouth = bodyPoint(0, 1.6, 3.0);
            Vec3 f = facing();
            for (int i = 0; i < 12; i++) {
                Vec3 dir = f.m_82524_((float) ((this.f_19796_.m_188500_() - 0.5) * Math.toRadians(80)))
                    .m_82520_(0, -0.2 + this.f_19796_.m_188500_() * 0.12, 0);
                level.m_8767_(ParticleTypes.f_123763_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 0,
                    dir.f_82479_, dir.f_82480_, dir.f_82481_, 0.4 + this.f_19796_.m_188500_() * 0.35);
            }
            level.m_8767_(VENOM_DUST, mouth.f_82479_ + f.f_82479_ * 3, mouth.f_82480_ - 0.6,
                mouth.f_82481_ + f.f_82481_ * 3, 8, 1.4, 0.3, 1.4, 0);
            if (t % 4 == 0) m_5496_(SoundEvents.f_12470_, 1.5f, 0.5f);
            cone(level, mouth, f, 6, 40, 0.30f);
            // Venom pools at ticks 16, 22 and 28, 3.5 to 6 blocks ahead and within ±30 degrees,
            // lasting 160 ticks.
            if (t == PSPRAY_FROM + 2 || t == PSPRAY_FROM + 8 || t == PSPRAY_FROM + 14) {
                double a = (this.f_19796_.m_188500_() - 0.5) * Math.toRadians(60);
                Vec3 stain = groundOr(m_20182_().m_82549_(f.m_82524_((float) a).m_82490_(3.5 + this.f_19796_.m_188500_() * 2.5)));
                VioletSpiderPatchEntity.spawn(level, this, 0, stain, 1.2f, 160);
            }
        }
    }

    /** Hit and poison every foe in a forward cone, at most once every 8 ticks each. */
    private void cone(ServerLevel level, Vec3 mouth, Vec3 f, double reach, double halfAngle, float strength) {
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 2, 2, reach + 2), this::isFoe)) {
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(mouth);
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Range is measured flat to the foe's near edge, and its mid-body must sit between 3.5
            // below and 2.5 above the mouth.
            if (flat.m_82553_() - e.m_20205_() * 0.5 > reach) continue;
            if (to.f_82480_ < -3.5 || to.f_82480_ > 2.5) continue;
            // A foe whose flat distance is 0.5 or less skips the angle test, so one right at the
            // mouth is always inside.
            if (flat.m_82556_() > 0.25 && Math.toDegrees(Math.acos(Mth.m_14008_(f.m_82526_(flat.m_82541_()), -1, 1))) > halfAngle) continue;
            Integer last = this.struckAt.get(e.m_20148_());
            // Any landed hit by her in the last 8 ticks shields the foe. In poisonSpray a foe who
            // stays put is hit at ticks 14, 22 and 30.
            if (last != null && this.f_19797_ - last < 8) continue;
            if (!this.hurtFoe(e, damage, flat, 0.15, 0)) continue;
            poison(e, 1);
        }
    }

    /** A short palp jab, then a step forward into a claw rake. */
    private void fall(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She tracks the foe until 2 ticks before the jab, and again from tick 14 to tick 17.
        if (t < FALL_PALPS - 2 || (t >= FALL_PALPS + 4 && t < FALL_SLASH - 2)) faceFoe(target);
        if (t >= FALL_PALPS + 8 && t <= FALL_PALPS + 10) stepForward(0.15); else still();
        if (t == FALL_PALPS - 4) m_5496_(SoundEvents.f_12432_, 2.0f, 0.75f);
        if (t == FALL_PALPS) {
            // A short 3.4-block jab with a 70-degree half angle and no lift.
            if (strike(3.4, 70, 0.70f, 0.30, 0) > 0) m_5496_(SoundEvents.f_12313_, 1.2f, 0.8f);
            m_5496_(SoundEvents.f_12317_, 1.6f, 1.1f);
            Vec3 mouth = bodyPoint(0, 0.7, 3.0);
            level.m_8767_(ParticleTypes.f_123766_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 1, 0, 0, 0, 0);
        }
        if (t == FALL_SLASH) {
            // A full-strength rake from a random side.
            rake(level, 4.8, 75, 1.0f, 0.5, 0.1, this.f_19796_.m_188499_());
        }
    }

    /** The dash itself: she rushes forward, hitting everything in her path once. */
    private void rush(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The horizontal speed is fixed at 0.7 along dashDirection and the vertical speed is kept,
        // so she still falls. Navigation is stopped so it can't steer her.
        Vec3 v = this.dashDirection.m_82490_(0.7);
        m_20334_(v.f_82479_, m_20184_().f_82480_, v.f_82481_);
        m_21573_().m_26573_();
        if (t % 2 == 0) {
            dustBurst(level, m_20182_(), 0.9);
            m_5496_(SoundEvents.f_12435_, 1.5f, 0.8f);
        }
        float damage = (float) m_21133_(Attributes.f_22281_) * 1.2f;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(1.4, 0.5, 1.4), this::isFoe)) {
            // struck was cleared when the rush began, so each foe is hit at most once per dash.
            if (this.struck.add(e.m_20148_()) && hurtFoe(e, damage, this.dashDirection, 1.4, 0.4)) {
                m_5496_(SoundEvents.f_12314_, 2.0f, 0.6f);
            }
        }
        // After the first two ticks, the collision flag cuts the rush short by leaving one tick.
        // CHARGE_STOP follows either way.
        if (this.f_19862_ && t > 2) this.actionTicks = 1;
    }

    /** The gaze: light gathers at her eyes, then anyone looking at her is pulled onto a web floor. */
    private void eyes(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Facing locks at tick 30, 10 ticks before the gaze.
        if (t < 30) faceFoe(target);
        // The foe morphing during the stare breaks it, unless it was already morphed when she began.
        if (t < EYES_LOOK && target instanceof Player morphed && !this.eyesFoeTransformed
            && Morph.isMorphed(morphed)) {
            breakEyes();
            return;
        }
        Vec3 eyes = bodyPoint(0, 1.9, 3.1);
        if (t == 2) m_5496_(SoundEvents.f_12053_, 2.5f, 0.6f);
        if (t == EYES_LOOK - 30 || t == EYES_LOOK - 18 || t == EYES_LOOK - 6) {
            // Three pulses at ticks 10, 22 and 34, with pitch rising from 0.60 to 0.66 to 0.72.
            m_5496_(SoundEvents.f_11850_, 2.5f, 0.55f + t * 0.005f);
            m_5496_(SoundEvents.f_11922_, 1.2f, 1.4f);
        }
        if (t > 4 && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, eyes.f_82479_, eyes.f_82480_, eyes.f_82481_, 3, 0.7, 0.5, 0.7, 0.04);
        }
        // The light at her eyes grows as the stare goes on.
        if (t >= 4 && t < EYES_LOOK && t % 6 == 4) {
            DivineLightEntity.star(level, eyes, facing(), 2.0 + t * 0.07, 0xFFFFFF, 8);
            DivineLightEntity.burst(level, eyes, facing(), 2.4 + t * 0.06, 0xFFFFFF, 0.3f, 8);
        }
        if (t == EYES_LOOK) look(level, eyes);
    }

    /** The gaze is broken and she is left reeling. */
    private void breakEyes() {
        m_5496_(SoundEvents.f_12434_, 2.5f, 0.5f);
        m_5496_(SoundEvents.f_11983_, 1.5f, 0.6f);
        tellNearby("message.wukong.violet_spider.eyes_broken", ChatFormatting.GOLD);
        start(EYES_BROKEN, EYES_BROKEN_TICKS);
    }

    /** Pull every foe looking at her onto a sticky web floor and bind them there. */
    private void look(ServerLevel level, Vec3 eyes) {
        DivineLightEntity.star(level, eyes, facing(), 4.0, 0xFFFFFF, 12);
        DivineLightEntity.burst(level, eyes, facing(), 6.0, 0xF4FFF4, 0.5f, 12);
        m_5496_(SoundEvents.f_12049_, 2.5f, 0.6f);
        List<LivingEntity> charmed = new ArrayList<>();
        // Searches 32 blocks out and 12 up or down. Only foes facing her eyes are pulled.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(32, 12, 32), this::isFoe)) {
            if (looksAtHer(e, eyes)) charmed.add(e);
        }
        // If nobody looked, no floor appears and she only announces it.
        if (charmed.isEmpty()) {
            tellNearby("message.wukong.violet_spider.eyes_avoided", ChatFormatting.GRAY);
            return;
        }
        Vec3 middle = nestMiddle(level);
        VioletSpiderPatchEntity.spawn(level, this, 2, middle, FLOOR_RADIUS, FLOOR_TICKS);
        level.m_8767_(ParticleTypes.f_123754_, middle.f_82479_, middle.f_82480_ + 0.3, middle.f_82481_,
            120, FLOOR_RADIUS * 0.6, 0.2, FLOOR_RADIUS * 0.6, 0.05);
        m_5496_(SoundEvents.f_12642_, 3.0f, 0.4f);
        for (LivingEntity e : charmed) {
            Vec3 was = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            // Each foe lands within ±0.75 blocks of the floor centre, so pulled foes don't stack
            // on one point.
            Vec3 to = middle.m_82520_((this.f_19796_.m_188500_() - 0.5) * 1.5, 0,
                (this.f_19796_.m_188500_() - 0.5) * 1.5);
            DivineLightEntity.beam(level, eyes, was, SILK, 0.12f, 10);
            // Moved directly and stopped dead, then bound for trapBindTicks. Both effects last
            // FLOOR_TICKS at amplifier 1.
            e.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            e.m_20256_(Vec3.f_82478_);
            DivineLightEntity.beam(level, eyes, to.m_82520_(0, e.m_20206_() * 0.5, 0), SILK, 0.12f, 14);
            VioletSpiderPatchEntity.bind(level, this, e, trapBindTicks());
            e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, FLOOR_TICKS, 1, false, true), this);
            e.m_147207_(new MobEffectInstance(MobEffects.f_19599_, FLOOR_TICKS, 1, false, true), this);
        }
        tellNearby("message.wukong.violet_spider.charmed", ChatFormatting.LIGHT_PURPLE);
    }

    /** Whether the foe is looking within 50 degrees of her eyes. */
    boolean looksAtHer(LivingEntity e, Vec3 eyes) {
        Vec3 view = e.m_20252_(1.0F);
        Vec3 to = eyes.m_82546_(e.m_146892_());
        // A foe whose eyes sit on her eye point counts as looking.
        if (to.m_82556_() < 1.0E-4) return true;
        // The look direction's dot product with the unit vector to her eyes must exceed cos 50°,
        // about 0.643.
        return view.m_82526_(to.m_82541_()) > Math.cos(Math.toRadians(50));
    }

    /** Centre of the web floor: her home if it is within reach, otherwise just ahead of her. */
    private Vec3 nestMiddle(ServerLevel level) {
        Vec3 middle = home();
        double away = middle.m_82554_(m_20182_());
        // Home is used when 5 to 20 blocks away. Otherwise the centre is 5.5 blocks ahead,
        // shortened by blocks.
        if (away > 20 || away < 5) {
            middle = groundedTowards(m_20182_().m_82549_(facing().m_82490_(5.5)));
        }
        // The grounded centre is also saved for lastPull.
        this.lastPull = groundOr(middle);
        return this.lastPull;
    }

    /** Centre of the last web floor she pulled foes onto. */
    public Vec3 lastPull() { return this.lastPull; }

    /* ── Projectile hooks (hit / impact / streak) ──────────────────────────────────────────────── */

    /** A projectile of the given kind hit a foe. */
    void shotHits(int kind, LivingEntity victim, Vec3 motion) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        float attack = (float) m_21133_(Attributes.f_22281_);
        Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
        // The kinds follow the spawning calls: 0 spit glob, 1 rain drop, 2 venom ball, 3 web spray
        // glob, 4 volley shot. Any other kind does nothing.
        switch (kind) {
            // The pool goes on the ground under the foe, while the blast is centred at its
            // mid-height.
            case 0 -> spitBursts(level, groundOr(victim.m_20182_()), at);
            case 1 -> dropSplashes(level, groundOr(victim.m_20182_()));
            case 2 -> {
                if (hurtFoe(victim, attack * 0.55f, motion, 0.3, 0)) poison(victim, 0);
                level.m_8767_(VENOM_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.3, 0.3, 0.3, 0);
                m_5496_(SoundEvents.f_12388_, 1.2f, 0.8f);
            }
            case 3, 4 -> { // webs stick the foe fast
                // The bind needs a hit that counted, so a second hit in the same tick does not
                // bind again.
                if (hurtFoe(victim, attack * 0.2f, motion, 0, 0)) {
                    VioletSpiderPatchEntity.bind(level, this, victim, webBindTicks());
                }
            }
        }
    }

    /** A projectile of the given kind landed without hitting a foe. */
    void shotLands(int kind, Vec3 at, boolean ground) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        switch (kind) {
            case 0 -> spitBursts(level, groundOr(at), at);
            case 1 -> dropSplashes(level, groundOr(at));
            case 2 -> {
                level.m_8767_(VENOM_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.2, 0.3, 0);
                level.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.2, 0.1, 0.2, 0.05);
            }
            case 3, 4 -> {
                // Only a landing on the ground leaves a trap. Other landings just show particles.
                if (ground) {
                    // Webs on the ground leave a trap; the oldest traps go past the cap.
                    trimTraps(level);
                    VioletSpiderPatchEntity.spawn(level, this, 1, at, 1.3f, 240);
                }
                level.m_8767_(ParticleTypes.f_123754_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 8, 0.4, 0.1, 0.4, 0.05);
            }
        }
    }

    /** Keep at most 12 live web traps: remove the oldest so that the new one is the 12th. */
    private void trimTraps(ServerLevel level) {
        // Counts only her own kind 1 patches within 48 blocks of her box.
        List<VioletSpiderPatchEntity> traps = level.m_6443_(VioletSpiderPatchEntity.class,
            this.m_20191_().m_82400_(48), p -> p.ownedBy(this) && p.kind() == 1);
        if (traps.size() < 12) return;
        // Sorting by negated age puts the oldest first. With 14 traps, 3 are removed, leaving 11
        // before the new one.
        traps.sort(Comparator.comparingInt(p -> -p.f_19797_)); // oldest first
        for (int i = 0; i < traps.size() - 11; i++) traps.get(i).m_146870_();
    }

    /** A venom glob bursts: hurts and poisons foes nearby and leaves a venom pool. */
    private void spitBursts(ServerLevel level, Vec3 ground, Vec3 at) {
        float attack = (float) m_21133_(Attributes.f_22281_);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(2.2), this::isFoe)) {
            // The box catches candidates, then a sphere of radius 2.2 around the burst is tested
            // from each foe's feet. Hits deal 1.3 attack with level 1 poison.
            if (e.m_20238_(at) < 2.2 * 2.2 && hurtFoe(e, attack * 1.3f, e.m_20182_().m_82546_(at), 0.4, 0.1)) poison(e, 1);
        }
        VioletSpiderPatchEntity.spawn(level, this, 0, ground, 2.2f, 140);
        level.m_8767_(VENOM_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.9, 0.4, 0.9, 0);
        level.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.5, 0.3, 0.5, 0.1);
        DivineLightEntity.burst(level, ground.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 2.4, VENOM_GREEN, 0.3f, 8);
        // With no player argument, the sound is sent to everyone in range.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12388_, SoundSource.HOSTILE, 2.0f, 0.5f);
    }

    /** A falling venom drop splashes: a small sting and poison at the landing point. */
    private void dropSplashes(ServerLevel level, Vec3 ground) {
        float attack = (float) m_21133_(Attributes.f_22281_);
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(ground, ground).m_82377_(1.6, 2.0, 1.6), this::isFoe)) {
            // Horizontal distance only, using the foe's own height, so standing on a step does not
            // dodge a splash within 1.4 blocks.
            if (e.m_20275_(ground.f_82479_, e.m_20186_(), ground.f_82481_) < 1.4 * 1.4
                && hurtFoe(e, attack * 0.5f, e.m_20182_().m_82546_(ground), 0.2, 0)) poison(e, 0);
        }
        level.m_8767_(VENOM_DUST, ground.f_82479_, ground.f_82480_ + 0.2, ground.f_82481_, 10, 0.5, 0.2, 0.5, 0);
        level.m_8767_(ParticleTypes.f_123753_, ground.f_82479_, ground.f_82480_ + 0.2, ground.f_82481_, 4, 0.3, 0.2, 0.3, 0.05);
    }

    /** A venom streak hit a foe. */
    void streakBurns(LivingEntity victim, Vec3 motion) {
        if (hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.9f, motion, 0.4, 0.2)) poison(victim, 1);
    }

    /** Walking a venom pool burns. */
    void poolBurns(LivingEntity victim) {
        // Hurts the foe directly instead of through hurtFoe, so pool ticks are not recorded in
        // struckAt and don't block her other blows.
        if (victim.m_6469_(blowSource(), (float) m_21133_(Attributes.f_22281_) * 0.15f)) poison(victim, 0);
    }

    /**
     * The level is the effect amplifier, with 0 as the base strength. A configured duration of 0
     * or less turns poison off.
     */
    private void poison(LivingEntity victim, int level) {
        int ticks = VioletSpiderConfig.poisonTicks();
        if (ticks > 0) victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, ticks, level), this);
    }

    /** Venom dripping off both claw tips. */
    private void venomAtClaws(ServerLevel level, int count) {
        for (double side : new double[] { 1.8, -1.8 }) {
            Vec3 tip = bodyPoint(side, 3.6, 2.8);
            level.m_8767_(VENOM_DUST, tip.f_82479_, tip.f_82480_, tip.f_82481_, count,
                0.25, 0.3, 0.25, 0);
        }
    }

    /** Launch velocity that carries a shot from one point to another under the given gravity. */
    private static Vec3 lob(Vec3 from, Vec3 at, double speed, double gravity) {
        Vec3 flat = new Vec3(at.f_82479_ - from.f_82479_, 0, at.f_82481_ - from.f_82481_);
        // The distance is floored at 1 and the time at 4 ticks, so very close targets get a
        // slower, higher lob instead of a near-infinite vertical speed.
        double distance = Math.max(1, flat.m_82553_());
        double time = Math.max(4, distance / speed);
        double vy = (at.f_82480_ - from.f_82480_ + 0.5 * gravity * time * time) / time;
        Vec3 across = flat.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : flat.m_82541_().m_82490_(distance / time);
        return new Vec3(across.f_82479_, vy, across.f_82481_);
    }

    /** Turn her body toward a point by at most the given degrees. */
    private void turnToward(Vec3 at, float step) {
        Vec3 to = new Vec3(at.f_82479_ - m_20185_(), 0, at.f_82481_ - m_20189_());
        if (to.m_82556_() < 1.0E-4) return;
        float want = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.29577951308232) - 90f;
        // Rotates by at most step degrees the short way round. The body and head fields get the
        // same value.
        float yaw = Mth.m_14148_(m_146908_(), want, step);
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** The open point toward a target, at feet level, stopped where blocks are in the way. */
    private Vec3 groundedTowards(Vec3 to) {
        // The cast runs 1.5 blocks up so that low steps don't stop it, then drops back to feet
        // level.
        Vec3 start = m_20182_().m_82520_(0, 1.5, 0);
        return openTowards(start, to.m_82520_(0, 1.5, 0)).m_82492_(0, 1.5, 0);
    }

    /** Snap onto the ground where a leap lands. */
    private void land() {
        // Snaps to the arc's final point, turns gravity back on, and keeps only vertical speed so
        // she doesn't slide on landing.
        followArc(arcTicks() - 1);
        this.m_20242_(false);
        m_20256_(m_20184_().m_82542_(0, 1, 0));
    }

    /** The first standing spot at a point, searched from 3 blocks above to 5 below; the point itself if none. */
    Vec3 groundOr(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Searches from the top down: a ledge 3 above is chosen ahead of the floor at her own
        // level. The returned height is the whole block y, while x and z stay as given.
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            // A spot counts when the block below has collision and the block at the feet has none.
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return at;
    }

    /* ── Shared combat helpers ───────────────────────────────────────────────────────────────────── */

    private Vec3 sideways() { Vec3 f = facing(); return new Vec3(f.f_82481_, 0, -f.f_82479_); }

    /** One raking slash in front of her, drawn as arcs of light sweeping from the given side. */
    private void rake(ServerLevel level, double reach, double halfAngle, float strength,
                      double push, double lift, boolean fromRight) {
        // The hit count only decides whether a grunt plays. The arcs are drawn whether or not
        // anything was hit.
        int hit = strike(reach, halfAngle, strength, push, lift);
        m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
        m_5496_(SoundEvents.f_12435_, 1.6f, 0.5f);
        if (hit > 0) m_5496_(SoundEvents.f_12313_, 1.2f, 0.6f);
        Vec3 f = facing(), left = sideways();
        Vec3 side = fromRight ? left.m_82548_() : left;
        double h = Math.toRadians(halfAngle);
        Vec3 center = m_20182_().m_82520_(0, 1.9, 0).m_82549_(f.m_82490_(0.6));
        // The arc starts halfAngle away from her facing on the chosen side and sweeps 2·halfAngle,
        // so an 80-degree rake draws 160 degrees. The flipped normal reverses the sweep direction.
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_(side.m_82490_(Math.sin(h))).m_82520_(0, 0.35, 0);
        Vec3 normal = new Vec3(0, fromRight ? 1 : -1, 0);
        DivineLightEntity.arc(level, center, normal, start, 2 * h, reach * 0.85, 0.45f, TRAIL, 8);
        DivineLightEntity.arc(level, center.m_82520_(0, -0.3, 0), normal, start, 2 * h, reach * 0.78, 0.30f, TRAIL, 7);
        Vec3 mid = center.m_82549_(f.m_82490_(reach * 0.6));
        level.m_8767_(ParticleTypes.f_123766_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 1, 0, 0, 0, 0);
    }

    /** A pair of downward claw arcs ahead of her chest. */
    private void clawArcs(ServerLevel level, double radius) {
        Vec3 f = facing(), left = sideways();
        for (double side : new double[] { 0.9, -0.9 }) {
            // Two arcs, 0.9 blocks either side of centre, 1.6 ahead and 2.8 up, each sweeping 110
            // degrees downward.
            Vec3 center = m_20182_().m_82520_(0, 2.8, 0).m_82549_(f.m_82490_(1.6)).m_82549_(left.m_82490_(side));
            Vec3 start = new Vec3(0, 1, 0).m_82549_(f.m_82490_(0.3));
            DivineLightEntity.arc(level, center, side > 0 ? left.m_82548_() : left, start,
                Math.toRadians(110), radius, 0.3f, TRAIL, 7);
        }
    }

    private void impact(ServerLevel level, Vec3 at, double size) {
        // Dust and crack both sit on the ground under the given point.
        Vec3 spot = groundOr(at);
        dustBurst(level, spot, size);
        groundCrack(level, spot, size);
        m_5496_(SoundEvents.f_12037_, 2.0f, 0.55f);
        m_5496_(SoundEvents.f_11913_, 0.9f, 0.75f);
    }

    /** At most one hit per foe per tick; claw moves also poison. */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        Integer at = this.struckAt.get(victim.m_20148_());
        // A second hit on the same foe in the same tick returns false without dealing damage.
        if (at != null && at == this.f_19797_) return false;
        // Her own earlier hit's invulnerability window does not block her next blow.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        boolean hurt = super.hurtFoe(victim, damage, away, push, lift);
        // Only a hit that landed is recorded.
        if (hurt) {
            this.struckAt.put(victim.m_20148_(), this.f_19797_);
            // Once more than 32 foes are tracked, entries older than 40 ticks are pruned.
            if (this.struckAt.size() > 32) this.struckAt.entrySet().removeIf(e -> this.f_19797_ - e.getValue() > 40);
            // Claw moves add level 0 poison on top of their damage.
            if (clawsPoison(getAction())) poison(victim, 0);
        }
        return hurt;
    }

    /** Moves whose hits also poison. */
    public static boolean clawsPoison(int action) {
        return switch (action) {
            case TRIO, CLAW_REAR, CLAW_FLIP, CLAW_SLAM, FALL, CLAW_COMBO -> true;
            default -> false;
        };
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise grows on every blow, even during moves that can't be knocked down, so the next
        // blow in an allowed move can floor her at once.
        this.poise += amount;
        this.recentBlows.add(this.f_19797_);
        int action = getAction();
        if (action == EYES) {
            this.eyesDamage += amount;
            // While gazing, 30 total damage breaks the stare before the knockdown check.
            if (this.eyesDamage >= EYES_BREAK_DAMAGE) {
                breakEyes();
                return;
            }
        }
        if (this.poise >= 90 && canBeKnockedDown(action)) {
            this.poise = 0;
            // Gravity is turned back on so a knockdown in mid-leap or mid-hop brings her down.
            this.m_20242_(false);
            m_5496_(SoundEvents.f_12434_, 2.5f, 0.45f);
            start(KNOCKDOWN, KNOCKDOWN_TICKS);
            return;
        }
        // Hit three times in a short span while idle, she may skitter away and shoot.
        if (action == 0 && this.recentBlows.size() >= 3 && this.f_19796_.m_188503_(100) < 40) {
            this.recentBlows.clear();
            skitter(randomShot());
        }
    }


    private static boolean canBeKnockedDown(int action) {
        return switch (action) {
            // Leaps, hops, the sweep, the rush, the gaze, intro and knockdown itself are left out,
            // along with their wind-ups.
            case 0, TRIO, CLAW_REAR, CLAW_SLAM, SWING_BACK, SPIT, BALLS, RAIN_PULL, WEB_CURL, VOLLEY,
                PSPRAY, FALL, CHARGE_STOP, CLAW_COMBO, TAIL_SPRAY, TURN -> true;
            default -> false;
        };
    }

    // ── Gait ────────────────────────────────────────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Gait values are only stepped on the client side.
        if (!m_9236_().f_46443_) return;
        stepLegs();
    }

    private void stepLegs() {
        this.gaitCycleO = this.gaitCycle;
        this.gaitAmountO = this.gaitAmount;
        this.airBlendO = this.airBlend;
        // Movement since the previous tick, projected onto her body axes: forward along (-sin yaw,
        // cos yaw) and right along (-cos yaw, -sin yaw).
        double dx = m_20185_() - this.f_19854_;
        double dz = m_20189_() - this.f_19856_;
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        float turn = Mth.m_14177_(this.f_20883_ - this.f_20884_) * 0.017453292f;
        if (moved > 0.01f) {
            double forward = dx * -Math.sin(this.f_20883_ * 0.017453292f) + dz * Math.cos(this.f_20883_ * 0.017453292f);
            double right = dx * -Math.cos(this.f_20883_ * 0.017453292f) + dz * -Math.sin(this.f_20883_ * 0.017453292f);
            float mx = (float) -right;
            float mz = (float) -forward;
            float ml = Mth.m_14116_(mx * mx + mz * mz);
            // Each update moves the direction halfway toward the new one. ml can't be zero,
            // because moving over 0.01 makes mx² + mz² greater than zero.
            this.gaitDirX += (mx / ml - this.gaitDirX) * 0.5f;
            this.gaitDirZ += (mz / ml - this.gaitDirZ) * 0.5f;
        }
        // She steps when she moves or turns in place.
        float stride = moved + Math.abs(turn) * 3.2f;
        this.gaitTurn += ((moved > 0.02f ? 0 : turn) - this.gaitTurn) * 0.5f;
        float want = Mth.m_14036_(stride * 6.0f, 0, 1);
        // Leg motion rises quickly (factor 0.5) and fades slowly (factor 0.2). A stride of 0.1
        // targets 0.6.
        this.gaitAmount += (want - this.gaitAmount) * (want > this.gaitAmount ? 0.5f : 0.2f);
        // The cycle speed is capped, so fast leaps don't spin the legs.
        this.gaitCycle += Math.min(stride, 1.2f) / 1.3f;
        boolean ground = this.m_20096_() || m_20159_();
        this.airBlend += ((ground ? 0.0f : 1.0f) - this.airBlend) * 0.35f;
    }

    public float gaitCycle(float partialTick) {
        // Linear interpolation from the previous to the current tick for the render frame.
        return Mth.m_14179_(partialTick, this.gaitCycleO, this.gaitCycle);
    }

    public float gaitAmount(float partialTick) {
        return Mth.m_14179_(partialTick, this.gaitAmountO, this.gaitAmount);
    }

    public float gaitDirX() { return this.gaitDirX; }

    public float gaitDirZ() { return this.gaitDirZ; }

    public float gaitTurn() { return this.gaitTurn; }

    /** 0 grounded .. 1 airborne, interpolated for rendering. */
    public float airBlend(float partialTick) {
        return Mth.m_14179_(partialTick, this.airBlendO, this.airBlend);
    }

    // ── Sounds / effects ────────────────────────────────────────────────────────────────────────────

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12432_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12434_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12433_; }
    /**
     * Voice pitch between 0.45 and 0.55.
     */
    @Override public float m_6100_() { return 0.45f + this.f_19796_.m_188501_() * 0.1f; }
    @Override protected float m_6121_() { return 2.2f; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12435_, 0.9f, 0.5f);
    }

    @Override
    public int m_8100_() { return 160; }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes her shots, missiles and patches within 96 blocks of her box, picked out by
        // ownership.
        for (VioletSpiderShotEntity s : level.m_6443_(VioletSpiderShotEntity.class,
                this.m_20191_().m_82400_(96), s -> s.ownedBy(this))) {
            s.m_146870_();
        }
        for (VioletSpiderMissileEntity m : level.m_6443_(VioletSpiderMissileEntity.class,
                this.m_20191_().m_82400_(96), m -> m.ownedBy(this))) {
            m.m_146870_();
        }
        for (VioletSpiderPatchEntity patch : level.m_6443_(VioletSpiderPatchEntity.class,
                this.m_20191_().m_82400_(96), p -> p.ownedBy(this))) {
            patch.m_146870_();
        }
    }

    // ── Persistence ─────────────────────────────────────────────────────────────────────────────────

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("IntroPending", this.introPending);
        tag.m_128405_("EyesCooldown", this.eyesCooldown);
        // Home is only written when set. On load, a missing home stays null until tickCooldowns
        // fills it in.
        if (this.home != null) {
            tag.m_128347_("HomeX", this.home.f_82479_);
            tag.m_128347_("HomeY", this.home.f_82480_);
            tag.m_128347_("HomeZ", this.home.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key reads as false or 0, so older saves skip the intro and have no gaze
        // cooldown.
        this.introPending = tag.m_128471_("IntroPending");
        this.eyesCooldown = tag.m_128451_("EyesCooldown");
        if (tag.m_128441_("HomeX")) {
            this.home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
        }
    }
}
