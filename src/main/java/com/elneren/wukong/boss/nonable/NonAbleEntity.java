/*
 * Runs a chapter boss with a bound form and a free form, as overrides of ChapterBossEntity hooks.
 * checkPhases plays the intro rise and starts the break-free. chooseMove draws a weighted move by
 * gap and form. whileActing plays tick t of the current action, and finishAction either chains the
 * next stage or calls breather for a rest. The grab victim, poise and the ground wave are fields
 * shared across ticks. m_8119_ advances the wave and drops stale grabs each server tick, and
 * reactToBlow and m_6475_ enforce the bound form's 1-health floor and the stagger.
 */
package com.elneren.wukong.boss.nonable;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Nonable — a chapter boss fought in two forms.
 *
 * <ul>
 *   <li><b>Intro</b> — he rises from a kneel as the fight begins.</li>
 *   <li><b>Bound</b> — kicks, whirlwind, diving knee and stomp-flip. Damage can't
 *       take him below 1 health in this form.</li>
 *   <li><b>Break-free</b> — at 1 health he snaps his rope, heals to the free form's
 *       health and throws nearby foes back.</li>
 *   <li><b>Free</b> — adds fist combos, charged punches, chi orbs, the ground punch
 *       wave and the grab, which is always his first move after breaking free.</li>
 * </ul>
 */
public class NonAbleEntity extends ChapterBossEntity {

    // Dimensions; the free form is scaled up.
    public static final float WIDTH = 1.1F;
    /**
     * The free form's hitbox and grab hold point grow by FREE_SCALE. For example, a 1.1-wide
     * hitbox becomes 1.21 wide.
     */
    public static final float HEIGHT = 2.75F;
    public static final float FREE_SCALE = 1.1F;

    // Forms: bound until his health reaches 1, then free.
    public static final int BOUND = 0;
    public static final int FREE = 1;

    // --- Actions ------------------------------------------------------------

    public static final int KNEEL_RISE = 1;     // intro-only rise from the kneel

    /**
     * Action 0 is idle: startMove refuses to start while getAction() is nonzero, and canStagger
     * lists 0. New ids must stay below ACTION_COUNT so they index LENGTH.
     */
    public static final int SPIN_KICK = 2;      // close-range spin kick
    public static final int WHIRLWIND = 3;      // spinning leap, two strikes
    public static final int KNEE_WIND = 4;      // winds up the diving knee
    public static final int KNEE_DASH = 5;      // dives forward, knee first
    public static final int KNEE_FLIP = 6;      // arcs over toward the landing spot
    public static final int KNEE_CRASH = 7;     // recovery after the landing strike
    public static final int KICK_COMBO = 8;     // three stepping kicks
    public static final int STOMP_FLIP = 9;     // stomp, spinning leap, landing stomp

    /**
     * The ids from FK_WIND on are mostly stages of chains that finishAction links, such as FK_WIND
     * then FK_AIR then FK_LAND.
     */
    public static final int FK_WIND = 10;       // winds up the flying kick
    public static final int FK_AIR = 11;        // flying kick arc
    public static final int FK_LAND = 12;       // landing recovery
    public static final int BREAK_FREE = 13;    // snaps the rope, untouchable
    public static final int GRAB_RUSH = 14;     // rushes in to grab
    public static final int GRAB_HOLD = 15;     // holds, slams and throws the victim
    public static final int GRAB_MISS = 16;     // missed grab, skids to a stop
    public static final int CP_WIND = 17;       // winds up the charged punch
    public static final int CP_RUSH = 18;       // rushes at the foe
    public static final int CP_END = 19;        // recovery after the punch
    public static final int UPPER_KICK = 20;    // rising kick
    public static final int FIST_COMBO = 21;    // punch, punch, kick, finishing punch
    public static final int SH_WIND = 22;       // winds up the shoulder charge
    public static final int SH_RUSH = 23;       // shoulder charge
    public static final int SH_COMBO = 24;      // three-punch follow-up
    public static final int GROUND_PUNCH = 25;  // hop and ground punch with a spreading wave
    public static final int CHI_GATHER = 26;    // gathers chi in his hands
    public static final int CHI_RELEASE = 27;   // throws a chi orb
    public static final int STAGGER = 28;       // flinch after a heavy blow
    public static final int ACTION_COUNT = 29;

    /**
     * Per-action duration in ticks, indexed by action id and passed to start as the action's
     * length. Index 0 is never filled and stays 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[KNEEL_RISE] = 40;
        LENGTH[SPIN_KICK] = 34;
        LENGTH[WHIRLWIND] = 40;
        // The diving knee runs KNEE_WIND, KNEE_DASH, KNEE_FLIP and KNEE_CRASH back to back, so its
        // full length is 10 + 8 + 12 + 24 = 54 ticks.
        LENGTH[KNEE_WIND] = 10;
        LENGTH[KNEE_DASH] = 8;
        LENGTH[KNEE_FLIP] = 12;
        LENGTH[KNEE_CRASH] = 24;
        LENGTH[KICK_COMBO] = 50;
        LENGTH[STOMP_FLIP] = 48;
        LENGTH[FK_WIND] = 8;
        LENGTH[FK_AIR] = 10;
        LENGTH[FK_LAND] = 16;
        // The break-free must outlast SNAP_AT (56) so the rope snaps mid-action. The remaining 24
        // ticks are spent facing the foe while untouchable.
        LENGTH[BREAK_FREE] = 80;
        LENGTH[GRAB_RUSH] = 16;
        LENGTH[GRAB_HOLD] = 36;
        LENGTH[GRAB_MISS] = 18;
        LENGTH[CP_WIND] = 12;
        LENGTH[CP_RUSH] = 10;
        LENGTH[CP_END] = 18;
        LENGTH[UPPER_KICK] = 36;
        LENGTH[FIST_COMBO] = 60;
        LENGTH[SH_WIND] = 8;
        LENGTH[SH_RUSH] = 6;
        LENGTH[SH_COMBO] = 28;
        LENGTH[GROUND_PUNCH] = 36;
        LENGTH[CHI_GATHER] = 22;
        LENGTH[CHI_RELEASE] = 24;
        LENGTH[STAGGER] = 26;
    }

    // --- Timings (ticks into the action) ------------------------------------
    public static final int SPIN_KICK_AT = 13;
    /**
     * Both whirlwind strikes (ticks 14 and 22) fall between the leap at WHIRL_UP (10) and the
     * landing at WHIRL_DOWN (27), so they land while he is in the air.
     */
    public static final int[] WHIRL_TICKS = {14, 22};
    public static final int WHIRL_UP = 10;          // leap
    public static final int WHIRL_DOWN = 27;        // landing
    /**
     * Kick ticks 12, 23 and 35 sit inside KICK_COMBO's 50 ticks. kickCombo derives its facing and
     * stepping windows from these values, so moving one shifts those windows too.
     */
    public static final int[] KICK_TICKS = {12, 23, 35};
    // Stomp flip: first stomp, leap, landing stomp
    public static final int STOMP_ONE = 9;
    public static final int STOMP_UP = 12;
    public static final int STOMP_TWO = 31;
    // Rope snap and the swell before it
    public static final int SNAP_AT = 56;
    public static final int SWELL_FROM = 15;
    /**
     * The slam at 12 and the throw at 28 split GRAB_HOLD into lift (ticks 0–11), slam, pin (13–27)
     * and throw. Any ticks after 28 run with no victim.
     */
    public static final int[] GRAB_TICKS = {12, 28};   // slam, then throw
    public static final int UPPER_AT = 15;
    /**
     * Two punches, a kick at 24 and the finisher at 44. fistCombo uses index 2 as the kick and
     * index 3 as the finisher.
     */
    public static final int[] FIST_TICKS = {8, 14, 24, 44};
    public static final int VAPOUR_FROM = 30;
    public static final int[] SH_TICKS = {6, 12, 19};
    public static final int PUNCH_AT = 13;
    /**
     * CHI_AT is the tick within CHI_RELEASE when the orb is fired. Before it he keeps turning
     * toward the foe.
     */
    public static final int CHI_AT = 3;
    // Kneel rise: he starts facing the foe after this tick
    public static final int KNEEL_STILL = 10;

    public static final int[] BOUND_MOVES = {SPIN_KICK, WHIRLWIND, KNEE_WIND,
            KICK_COMBO, STOMP_FLIP, FK_WIND};
    public static final int[] FREE_MOVES = {SPIN_KICK, WHIRLWIND, KNEE_WIND,
            KICK_COMBO, STOMP_FLIP, FK_WIND, GRAB_RUSH, CP_WIND, UPPER_KICK,
            FIST_COMBO, SH_WIND, GROUND_PUNCH, CHI_GATHER};

    /** Colour of his chi light. */
    public static final int CHI = 0xF4F0E0;

    /** The intro rise and the break-free can't be hit. */
    @Override
    protected boolean isUntouchableAction(int action) {
        // Only these two actions return true. Both are scripted transitions.
        return action == KNEEL_RISE || action == BREAK_FREE;
    }

    /** The relic only drops once he is free. */
    @Override
    protected boolean dropsRelicNow() {
        // Before the break-free this stays false, and becomeFree and snap make it true through the
        // form.
        return isFree();
    }

    // --- State ---------------------------------------------------------------

    private int lastMove = -1;
    /**
     * Counts moves started through startMove. Chained stages begin with start directly and don't
     * count, so a full diving knee adds 1.
     */
    private int movesSinceBreather;

    /** Damage taken recently; enough of it, or one heavy blow, staggers him. */
    private float poise;

    /**
     * Set on spawn and saved to NBT, so a boss reloaded before its first target still plays the
     * rise. checkPhases clears it when the rise starts.
     */
    private boolean introPending;
    /**
     * Set when BREAK_FREE finishes, and consumed by the next chooseMove while free.
     */
    private boolean grabNext;
    /** The foe he's holding right now, if any. */
    @Nullable
    private LivingEntity grabbed;
    private Vec3 dashFrom = Vec3.f_82478_;
    private Vec3 waveCenter = Vec3.f_82478_;
    /**
     * A negative waveRadius means no wave is running. groundPunch starts one at 0.8, and tickWave
     * grows it until it passes 7.0.
     */
    private double waveRadius = -1;
    /**
     * Holds the UUIDs of foes hit by the current wave so each is damaged once. groundPunch clears
     * it when a new wave starts.
     */
    private final Set<UUID> waveStruck = new HashSet<>();
    /** Rope item shown in the snap's particle burst. */
    private static final ItemStack ROPE = new ItemStack(Items.f_42401_);

    /**
     * The bound health setup runs only when f_46443_ is false, the same check m_8119_ makes before
     * casting its level to ServerLevel. The attribute base is set from NonAbleConfig.boundHealth()
     * first, and health is then filled to m_21233_().
     */
    public NonAbleEntity(EntityType<? extends NonAbleEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(1.0F);
        this.f_21364_ = 130;
        if (!level.f_46443_) {
            m_21051_(Attributes.f_22276_).m_22100_(NonAbleConfig.boundHealth());
            m_21153_(m_21233_());
        }
    }

    /**
     * Default attribute values. The constructor overrides the f_22276_ base with the bound health
     * from config.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 340.0)
                .m_22268_(Attributes.f_22281_, 15.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22282_, 0.5);
    }

    // --- Tuning surface ------------------------------------------------------

    @Override protected double configuredHealth() { return NonAbleConfig.health(); }
    /**
     * Stand-off distance and run speed passed to the base class's chase logic.
     */
    @Override protected double configuredDamage() { return NonAbleConfig.damage(); }
    @Override protected double keepDistance() { return 2.6; }
    @Override protected double runSpeed() { return 1.5; }

    /**
     * True only after snap or becomeFree has set the form to FREE.
     */
    public boolean isFree() {
        return getForm() == FREE;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The free form reports the base dimensions scaled by FREE_SCALE, and the bound form
        // reports them unchanged.
        return isFree() ? super.m_6972_(pose).m_20388_(FREE_SCALE) : super.m_6972_(pose);
    }

    // --- Lifecycle -----------------------------------------------------------

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level,
            DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData data,
            @Nullable CompoundTag tag) {
        // Fires on spawn setup, so freshly spawned bosses open with the rise. Spawns that skip
        // this hook keep introPending false unless NBT sets it.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected void tickCooldowns() {
        // Drains 0.4 per call and clamps at zero. Poise of 10 is gone after 25 calls.
        poise = Math.max(0.0F, poise - 0.4F);
    }

    // --- Phase flow ----------------------------------------------------------

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro comes first, so a boss spawned at low health still rises before any break-free
        // check.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(KNEEL_RISE, LENGTH[KNEEL_RISE]);
            return true;
        }
        // Catches the 1-health state when no blow reached reactToBlow. The isFree check keeps it
        // from firing again after the snap.
        if (!isFree() && m_21223_() <= 1.0F) {
            beginBreakFree();
            return true;
        }
        return false;
    }

    // --- Move selection ------------------------------------------------------

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Edge-to-edge gap: distance between centres minus half of both widths. For example, at
        // 4.0 apart with widths 1.1 and 0.6, the gap is 4.0 - 0.85 = 3.15.
        double gap = gapTo(target);

        // After breaking free, his first move is always the grab.
        if (grabNext && isFree()) {
            // grabNext is cleared before startMove, so the forced grab is tried only once even if
            // startMove returns false.
            grabNext = false;
            return startMove(GRAB_RUSH);
        }

        // Each entry is {move, weight}. Weights of 0 are added and then removed below, which lets
        // the gap thresholds switch moves off.
        List<int[]> pool = new ArrayList<>();
        if (!isFree()) {
            // Bound, close range: for example at gap 2 the weights total 3 + 3 + 2 + 2 + 1 = 11
            // before lastMove is removed.
            if (gap < 3) {
                add(pool, SPIN_KICK, 3);
                add(pool, KICK_COMBO, 3);
                add(pool, WHIRLWIND, 2);
                add(pool, STOMP_FLIP, 2);
                add(pool, KNEE_WIND, 1);
            } else if (gap < 8) {
                add(pool, KNEE_WIND, 3);
                add(pool, FK_WIND, 3);
                // STOMP_FLIP only counts below a gap of 4.5, so between 4.5 and 8 the bound
                // mid-range pool is knee and flying kick only.
                add(pool, STOMP_FLIP, gap < 4.5 ? 1 : 0);
                // A draw of 0 from m_188503_(5) empties the pool, so this call returns false and
                // no move starts.
                if (f_19796_.m_188503_(5) == 0) pool.clear();
            } else {
                // Bound and 12 or more away, both weights are 0, so chooseMove returns false and
                // no move is chosen.
                add(pool, FK_WIND, gap < 12 ? 3 : 0);
                add(pool, KNEE_WIND, gap < 10 ? 1 : 0);
            }
        } else {
            // The free close-range pool keeps every bound close-range move except KNEE_WIND, at
            // weight 1, behind the new fist moves.
            if (gap < 3) {
                add(pool, FIST_COMBO, 3);
                add(pool, SH_WIND, 2);
                add(pool, UPPER_KICK, 2);
                add(pool, GROUND_PUNCH, 2);
                add(pool, KICK_COMBO, 1);
                add(pool, SPIN_KICK, 1);
                add(pool, WHIRLWIND, 1);
                add(pool, STOMP_FLIP, 1);
            } else if (gap < 8) {
                add(pool, CP_WIND, 3);
                add(pool, GRAB_RUSH, 2);
                add(pool, CHI_GATHER, 2);
                add(pool, FK_WIND, 2);
                add(pool, SH_WIND, gap < 4.5 ? 2 : 0);
                add(pool, KNEE_WIND, 1);
                // Same pool-emptying draw as the bound form, with m_188503_(6) in place of
                // m_188503_(5).
                if (f_19796_.m_188503_(6) == 0) pool.clear();
            } else {
                // At 12 or more away only CHI_GATHER stays. If it was the last move, the pool
                // empties and nothing starts.
                add(pool, CHI_GATHER, 3);
                add(pool, CP_WIND, gap < 11 ? 2 : 0);
                add(pool, GRAB_RUSH, gap < 12 ? 1 : 0);
                add(pool, FK_WIND, gap < 12 ? 1 : 0);
            }
        }

        // Removing lastMove after the thresholds can empty a one-entry pool, which ends in the
        // total == 0 return.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        int total = 0;
        for (int[] e : pool) total += e[1];
        if (total == 0) return false;

        // Walks the pool, subtracting weights until roll drops below 0. Example: after SPIN_KICK
        // is removed from the bound close pool, the order is KICK_COMBO 3, WHIRLWIND 2, STOMP_FLIP
        // 2, KNEE_WIND 1. A roll of 5 goes 5, 2, 0, then -2, which picks STOMP_FLIP.
        int roll = f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) return startMove(e[0]);
        }
        return false;
    }

    private static void add(List<int[]> pool, int kind, int weight) {
        pool.add(new int[]{kind, weight});
    }

    /** Starts a move if he is idle on the server; returns whether it started. */
    public boolean startMove(int move) {
        // Refuses while any action runs, including rests if the base class tracks them as an
        // action, and on a non-server level. In either case lastMove and the counter stay
        // unchanged.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target);
        // Aims the dash before start, so a move that uses dashDirection on its first tick already
        // points at the foe.
        aimDash(target);
        start(move, LENGTH[move]);
        return true;
    }

    /** Keeps him from choosing a move for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Only ever lengthens the cooldown. A shorter value leaves a longer existing one in place.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /** Clears the move cooldown. */
    public void freeMoves() {
        moveCooldown = 0;
    }

    /** Skips the intro rise. */
    public void skipIntro() {
        introPending = false;
    }

    /** Switches straight to the free form at full free health, without the snap. */
    public void becomeFree() {
        // Mirrors snap's form, phase-bit and health changes, with no particles, message or
        // knockback.
        setForm(FREE);
        // Bit 0 of phasesDone marks the break-free as done. becomeBoundForFilm clears it again.
        phasesDone |= 1;
        m_21051_(Attributes.f_22276_).m_22100_(NonAbleConfig.health());
        m_21153_(m_21233_());
    }

    /** Switches back to the bound form at full bound health. */
    public void becomeBoundForFilm() {
        setForm(BOUND);
        phasesDone &= ~1;
        m_21051_(Attributes.f_22276_).m_22100_(NonAbleConfig.boundHealth());
        m_21153_(m_21233_());
    }

    /**
     * Exposes the inherited stageTime counter.
     */
    public int stageTimeForTests() { return stageTime; }

    /** Rests after a move — a longer rest after every third move. */
    private void breather() {
        // Every third counted move gives a rest of STAGGER, which passes the value 28. Other moves
        // rest KNEEL_STILL plus a draw from m_188503_(10). The counter is reset only here.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(STAGGER);
        } else {
            rest(KNEEL_STILL + f_19796_.m_188503_(10));
        }
    }

    private void beginBreakFree() {
        // Clears the m_20242_ flag, as the arc landings and stagger also do, and drops any grab
        // before the untouchable action begins.
        m_20242_(false);
        release();
        start(BREAK_FREE, LENGTH[BREAK_FREE]);
    }

    // --- Action frames -------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int kind, @Nullable LivingEntity target, int t) {
        switch (kind) {
            // t is the tick within the current action. In the rise he stands still, only turns
            // after tick 10, and gets a burst at tick SPIN_KICK_AT + 1 = 14.
            case KNEEL_RISE -> {
                still();
                if (t > KNEEL_STILL) faceFoe(target);
                if (t == SPIN_KICK_AT + 1) {
                    level.m_8767_(ParticleTypes.f_175821_, m_20185_(),
                            m_20186_() + 0.5, m_20189_(), 20, 0.8, 0.3, 0.8, 0.02);
                    m_5496_(SoundEvents.f_12474_, 1.4F, 0.7F);
                }
                if (t == 30) {
                    m_5496_(SoundEvents.f_12576_, 1.2F, 0.8F);
                }
            }
            case SPIN_KICK -> {
                still();
                // He turns only in the first 6 ticks, so the kick at tick 13 commits to that
                // facing and can be sidestepped.
                if (t < 6) faceFoe(target);
                if (t == 2) m_5496_(SoundEvents.f_12317_, 0.8F, 0.6F);
                if (t == SPIN_KICK_AT) {
                    stepForward(0.3);
                    kick(level, 3.6, 75, 1.0F, 0.9, 0.15, 1.0);
                }
            }
            case WHIRLWIND -> {
                if (t < WHIRL_UP) {
                    still();
                    faceFoe(target);
                } else if (t == WHIRL_UP) {
                    // At tick 10 he launches with a small forward push along dashDirection (0.25)
                    // and upward 0.55. The ticks between 10 and 27 leave motion alone, apart from
                    // particles.
                    m_20334_(dashDirection.f_82479_ * 0.25, 0.55,
                            dashDirection.f_82481_ * 0.25);
                    f_19812_ = true;
                    dustBurst(level, m_20182_(), 0.8);
                    m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F);
                } else if (t < WHIRL_DOWN) {
                    if (t % 3 == 0) level.m_8767_(ParticleTypes.f_123796_,
                            m_20185_(), m_20186_() + 1.0, m_20189_(), 3, 0.8, 0.3, 0.8, 0.02);
                } else {
                    still();
                }
                for (int pulse : WHIRL_TICKS) {
                    if (t == pulse) {
                        // Both pulses use a 180-degree, 3.0-reach strike. The arc effect spans 340
                        // degrees around the vertical axis.
                        strike(3.0, 180, 0.75F, 0.8, 0.2);
                        DivineLightEntity.arc(level,
                                m_20182_().m_82520_(0, 1, 0), new Vec3(0, 1, 0), facing(),
                                Math.toRadians(340), 2.8, 0.45F, CHI, 7);
                        m_5496_(SoundEvents.f_12317_, 2.0F, 0.8F);
                        m_5496_(SoundEvents.f_12314_, 1.2F, 0.8F);
                    }
                }
                if (t == WHIRL_DOWN) {
                    dustBurst(level, m_20182_(), 1.0);
                    m_5496_(SoundEvents.f_12361_, 1.4F, 0.8F);
                }
            }
            case KNEE_WIND -> {
                still();
                // Re-aiming every wind-up tick means the dash takes the foe's position at the
                // wind-up's end, not its start.
                faceFoe(target);
                aimDash(target);
                if (t == 3) m_5496_(SoundEvents.f_12576_, 1.0F, 1.0F);
            }
            case KNEE_DASH -> {
                // Fast for ticks 0–5, then slow for 6–7, so he nearly stops before finishAction
                // starts the flip.
                double speed = t < 6 ? 0.62 : 0.1;
                m_20334_(dashDirection.f_82479_ * speed, m_20184_().f_82480_,
                        dashDirection.f_82481_ * speed);
                f_19812_ = true;
                Vec3 knee = m_20182_().m_82520_(0, 1.1, 0);
                // The hit line runs 2.2 ahead of the knee point and is checked every tick of the
                // dash. Repeat hits depend on strikeLine and the victim's invulnerability.
                strikeLine(knee, knee.m_82549_(dashDirection.m_82490_(2.2)), 1.6, 1.0F, 0.6);
                if (t == 0) m_5496_(SoundEvents.f_12316_, 1.4F, 0.7F);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2,
                        m_20189_(), 1, 0.2, 0.05, 0.2, 0.01);
            }
            case KNEE_FLIP -> {
                // Follows the arc that finishAction set with beginArc when the dash ended.
                followArc(t);
            }
            case KNEE_CRASH -> {
                still();
                if (t == 14) m_5496_(SoundEvents.f_12576_, 1.0F, 0.9F);
            }
            case KICK_COMBO -> kickCombo(level, target, t);
            case STOMP_FLIP -> stompFlip(level, target, t);
            case FK_WIND -> {
                still();
                faceFoe(target);
                if (t == 2) m_5496_(SoundEvents.f_12576_, 1.0F, 1.1F);
            }
            case FK_AIR -> {
                // The foot line is taken from the position before this tick's arc step, so the
                // sweep starts where he was.
                Vec3 before = m_20182_();
                followArc(t);
                Vec3 foot = before.m_82520_(0, 1, 0);
                strikeLine(foot, foot.m_82549_(dashDirection.m_82490_(2.4)), 1.8, 1.2F, 1.0);
                if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123796_,
                        m_20185_(), m_20186_() + 1.0, m_20189_(), 2, 0.3, 0.3, 0.3, 0.02);
            }
            case FK_LAND, GRAB_MISS, CP_END -> {
                if (kind == GRAB_MISS && t < 8) {
                    // The skid shrinks by 0.035 per tick, from 0.3 at t = 0 to 0.055 at t = 7.
                    // Cracks appear on ticks 0, 2, 4 and 6.
                    stepForward(0.3 - t * 0.035); // skids to a stop
                    if (t % 2 == 0) groundCrack(level, m_20182_(), 0.4);
                } else {
                    still();
                }
            }
            case BREAK_FREE -> breakFree(level, target, t);
            case GRAB_RUSH -> {
                // Four ticks of stand-still aiming before the rush begins.
                if (t < 4) {
                    still();
                    faceFoe(target);
                    aimDash(target);
                    if (t == 0) m_5496_(SoundEvents.f_12577_, 1.0F, 1.2F);
                } else {
                    // Keeps steering at the target through the rush.
                    if (target != null) {
                        aimDash(target);
                        faceTowards(m_20182_().m_82549_(dashDirection));
                    }
                    m_20334_(dashDirection.f_82479_ * 0.62, m_20184_().f_82480_,
                            dashDirection.f_82481_ * 0.62);
                    f_19812_ = true;
                    if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123796_,
                            m_20185_(), m_20186_() + 0.2, m_20189_(), 2, 0.3, 0.05, 0.3, 0.02);
                    // catchFoe runs on every rush tick, so the first tick with someone in range
                    // ends the rush.
                    LivingEntity caught = catchFoe(target);
                    if (caught != null) {
                        grabbed = caught;
                        still();
                        actionTicks = 1; // end the rush now
                    }
                }
            }
            case GRAB_HOLD -> grabHold(level, t);
            case CP_WIND -> {
                still();
                faceFoe(target);
                aimDash(target);
                if (t == 4) {
                    Vec3 fist = bodyPoint(1.0, 1.9, -0.6);
                    level.m_8767_(ParticleTypes.f_123796_, fist.f_82479_, fist.f_82480_,
                            fist.f_82481_, 6, 0.15, 0.15, 0.15, 0.01);
                    m_5496_(SoundEvents.f_12576_, 1.0F, 1.0F);
                }
            }
            case CP_RUSH -> {
                // Rushes until close, then ends so the punch lands.
                double gap = target == null ? 9 : gapTo(target);
                // Rushes while the gap is over 2.0 and t is below 8, so at most ticks 0–7 move.
                // With no target the gap is taken as 9, so he runs out the full window.
                if (gap > 2.0 && t < LENGTH[CP_RUSH] - 2) {
                    m_20334_(dashDirection.f_82479_ * 0.66, m_20184_().f_82480_,
                            dashDirection.f_82481_ * 0.66);
                    f_19812_ = true;
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2,
                            m_20189_(), 1, 0.2, 0.05, 0.2, 0.01);
                } else {
                    still();
                    actionTicks = 1;
                }
            }
            case UPPER_KICK -> {
                still();
                if (t < 5) faceFoe(target);
                if (t == UPPER_AT) {
                    stepForward(0.3);
                    // Same shape as a kick but with lift 0.75 against knockback 0.4, so it throws
                    // upward more than away.
                    kick(level, 3.4, 70, 1.1F, 0.4, 0.75, 1.6);
                }
            }
            case FIST_COMBO -> fistCombo(level, target, t);
            case SH_WIND -> {
                still();
                faceFoe(target);
                aimDash(target);
            }
            case SH_RUSH -> {
                m_20334_(dashDirection.f_82479_ * 0.58, m_20184_().f_82480_,
                        dashDirection.f_82481_ * 0.58);
                f_19812_ = true;
                Vec3 shoulder = m_20182_().m_82520_(0, 1.7, 0);
                strikeLine(shoulder, shoulder.m_82549_(dashDirection.m_82490_(1.9)),
                        1.8, 0.8F, 0.5);
                if (t == 0) m_5496_(SoundEvents.f_12314_, 1.6F, 0.6F);
            }
            case SH_COMBO -> {
                // Turns only on ticks 0, 1, 6, 7, 12, 13, 18 and 19 (t % 6 < 2 and t < 21), giving
                // short corrections between punches.
                if (t < SH_TICKS[2] + 2 && t % 6 < 2) faceFoe(target);
                // Steps forward around each punch.
                boolean stepping = false;
                // Steps during ticks 5–7, 11–13 and 18–20, one tick either side of each punch.
                for (int tick : SH_TICKS) if (Math.abs(t - tick) <= 1) stepping = true;
                if (stepping) stepForward(0.12); else still();
                for (int i = 0; i < SH_TICKS.length; i++) {
                    if (t == SH_TICKS[i]) {
                        // The third punch hits hardest (power 0.7, knockback 0.9). The second is
                        // thrown lower, at height 1.5 instead of 1.8.
                        punch(level, 2.9, 55, i == 2 ? 0.7F : 0.5F, i == 2 ? 0.9 : 0.25,
                                0.05, i == 1 ? 1.5 : 1.8);
                    }
                }
            }
            case GROUND_PUNCH -> {
                if (t < 4) {
                    still();
                    faceFoe(target);
                } else if (t == 4) {
                    // A hop at tick 4 and no still() until tick 14, so the punch at tick 13 comes
                    // at the end of the hop.
                    m_20334_(0, 0.5, 0); // hop
                    f_19812_ = true;
                    m_5496_(SoundEvents.f_12577_, 1.2F, 1.1F);
                } else if (t > 13) {
                    still();
                }
                if (t == PUNCH_AT) groundPunch(level);
            }
            case CHI_GATHER -> {
                still();
                faceFoe(target);
                // bodyPoint offsets are relative to his body. The same helper places the fist,
                // palm and stomp spots elsewhere.
                Vec3 hand = bodyPoint(0.5, 2.2, 0.6);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, hand.f_82479_,
                            hand.f_82480_, hand.f_82481_, 2, 0.3, 0.3, 0.3, 0.01);
                    level.m_8767_(ParticleTypes.f_123810_, hand.f_82479_,
                            hand.f_82480_, hand.f_82481_, 1, 0.3, 0.3, 0.3, 0.02);
                }
                if (t == 6) m_5496_(SoundEvents.f_11736_, 1.0F, 1.6F);
                // The star at tick 16 comes 6 ticks before CHI_GATHER ends and finishAction starts
                // CHI_RELEASE.
                if (t == 16) {
                    DivineLightEntity.star(level, bodyPoint(0.4, 2.0, 0.9),
                            facing(), 1.2, CHI, 6);
                }
            }
            case CHI_RELEASE -> {
                still();
                if (t < CHI_AT) faceFoe(target);
                if (t == CHI_AT) {
                    Vec3 palm = bodyPoint(-0.4, 1.8, 1.3);
                    // Aims from the palm at the target's mid-height. With no target it fires along
                    // facing().
                    Vec3 aim = target != null
                            ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                            .m_82546_(palm) : facing();
                    NonAbleChiEntity.fire(level, this, palm, aim);
                    DivineLightEntity.burst(level, palm, facing(), 1.6, CHI, 0.3F, 7);
                    level.m_8767_(ParticleTypes.f_123796_, palm.f_82479_,
                            palm.f_82480_, palm.f_82481_, 12, 0.3, 0.3, 0.3, 0.05);
                    m_5496_(SoundEvents.f_12316_, 1.8F, 0.6F);
                    m_5496_(SoundEvents.f_12049_, 1.4F, 0.8F);
                }
            }
            case STAGGER -> {
                // Backs off for the first 6 ticks of the flinch, then stands.
                if (t < 6) stepForward(-0.2);
                else still();
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int kind, @Nullable LivingEntity target) {
        switch (kind) {
            case KNEEL_RISE -> rest(8);
            // The wind-up's last aimDash fixes the dash direction.
            case KNEE_WIND -> start(KNEE_DASH, LENGTH[KNEE_DASH]);
            case KNEE_DASH -> {
                // The default landing is 2.6 along the dash. If the target is within 4.0,
                // landingNear(target, 0.4) is used instead. groundAt then snaps it to standing
                // height, or leaves it as is when no spot is found.
                Vec3 landing = m_20182_().m_82549_(dashDirection.m_82490_(2.6));
                if (target != null && m_20270_(target) < 4.0) {
                    landing = landingNear(target, 0.4);
                }
                Vec3 ground = groundAt(landing);
                landing = ground == null ? landing : ground;
                start(KNEE_FLIP, LENGTH[KNEE_FLIP]);
                // The arc runs from one block above him to one above the landing, shifted down
                // one, with height parameter 2.2, spread over LENGTH[KNEE_FLIP] - 1 = 11 ticks.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                        landing.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 2.2,
                        LENGTH[KNEE_FLIP] - 1);
                m_5496_(SoundEvents.f_12317_, 1.4F, 0.6F);
            }
            case KNEE_FLIP -> {
                // Applies the arc's final point so he lands exactly at its end before the landing
                // strike.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 spot = bodyPoint(0, 0, 0.6);
                // The landing hits around a spot 0.6 ahead, radius 2.4.
                strikeAround(spot, 2.4, 1.2F, 0.7, 0.3);
                dustBurst(level, spot, 1.8);
                groundCrack(level, spot, 1.4);
                m_5496_(SoundEvents.f_11913_, 0.6F, 1.2F);
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
                start(KNEE_CRASH, LENGTH[KNEE_CRASH]);
            }
            case FK_WIND -> {
                // landingNear uses an offset of 1.0 here, against 0.4 for the knee, so the flying
                // kick lands a little farther from the foe.
                Vec3 landing = landingNear(target, 1.0);
                Vec3 ground = groundAt(landing);
                landing = ground == null ? landing : ground;
                aimDash(target);
                start(FK_AIR, LENGTH[FK_AIR]);
                // A lower arc (1.6) over 9 ticks, one less than FK_AIR's 10.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                        landing.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 1.6,
                        LENGTH[FK_AIR] - 1);
                dustBurst(level, m_20182_(), 0.8);
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.8F);
            }
            case FK_AIR -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                dustBurst(level, m_20182_(), 1.0);
                m_5496_(SoundEvents.f_12361_, 1.6F, 0.8F);
                start(FK_LAND, LENGTH[FK_LAND]);
            }
            case FK_LAND -> breather();
            case BREAK_FREE -> {
                // snap normally ran at SNAP_AT. This covers the case where the form is still bound
                // when the action ends.
                if (!isFree()) snap(level); // usually already snapped mid-action
                // Forces the grab as the first free move, through chooseMove.
                grabNext = true;
                rest(4);
            }
            case GRAB_RUSH -> {
                // grabbed is non-null here only if catchFoe succeeded and no stagger or m_8119_
                // release cleared it in between.
                if (grabbed != null) {
                    m_5496_(SoundEvents.f_12577_, 1.6F, 0.9F);
                    start(GRAB_HOLD, LENGTH[GRAB_HOLD]);
                } else {
                    start(GRAB_MISS, LENGTH[GRAB_MISS]);
                }
            }
            case GRAB_HOLD -> {
                // grabHold usually released the victim at the throw already. This also covers
                // holds that ended early.
                release();
                breather();
            }
            case CHI_GATHER -> start(CHI_RELEASE, LENGTH[CHI_RELEASE]);
            case CP_WIND -> start(CP_RUSH, LENGTH[CP_RUSH]);
            // The punch is thrown in the finish step, so it hits wherever the rush stopped,
            // whether it ran out or ended early by closeness or a wall.
            case CP_RUSH -> {
                // The charged punch lands at the end of the rush.
                still();
                punch(level, 3.0, 60, 1.3F, 1.3, 0.2, 1.7);
                DivineLightEntity.burst(level, bodyPoint(0, 1.7, 1.6),
                        facing(), 1.8, CHI, 0.3F, 7);
                start(CP_END, LENGTH[CP_END]);
            }
            // Routes through the default case to breather.
            case GROUND_PUNCH -> finishAction(level, -1, target);
            case FIST_COMBO -> breather();
            case UPPER_KICK -> breather();
            case SH_WIND -> start(SH_RUSH, LENGTH[SH_RUSH]);
            case SH_RUSH -> {
                // Faces the foe again before the follow-up, since the rush ran in a fixed
                // dashDirection.
                faceFoe(target);
                start(SH_COMBO, LENGTH[SH_COMBO]);
            }
            case SH_COMBO -> breather();
            case CHI_RELEASE -> breather();
            // Every action not listed here, such as the kicks, recoveries and STAGGER, ends in
            // breather.
            default -> breather();
        }
    }

    // --- Strikes -------------------------------------------------------------

    private void kick(ServerLevel level, double reach, double angle, float power,
                      double knockback, double lift, double height) {
        strike(reach, angle, power, knockback, lift);
        Vec3 f = facing();
        // Horizontal perpendicular of the facing, (z, 0, -x). A facing of (1, 0, 0) gives (0, 0,
        // -1).
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        // The arc is tilted by leaning its axis 0.3 along left, and spans 140 degrees at 85% of
        // the reach.
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, height, 0),
                new Vec3(0, 1, 0).m_82549_(left.m_82490_(0.3)),
                left.m_82548_().m_82549_(f.m_82490_(0.3)),
                Math.toRadians(140), reach * 0.85, 0.35F, CHI, 6);
        // The impact particles sit at 70% of the reach, at the given height.
        Vec3 hit = m_20182_().m_82520_(0, height, 0).m_82549_(f.m_82490_(reach * 0.7));
        level.m_8767_(ParticleTypes.f_123796_, hit.f_82479_, hit.f_82480_,
                hit.f_82481_, 4, 0.2, 0.2, 0.2, 0.03);
        m_5496_(SoundEvents.f_12317_, 1.8F, 0.7F);
        m_5496_(SoundEvents.f_12314_, 1.2F, 0.8F);
    }

    private void punch(ServerLevel level, double reach, double angle, float power,
                       double knockback, double lift, double height) {
        strike(reach, angle, power, knockback, lift);
        Vec3 hit = m_20182_().m_82520_(0, height, 0).m_82549_(facing().m_82490_(reach * 0.75));
        level.m_8767_(ParticleTypes.f_123796_, hit.f_82479_, hit.f_82480_,
                hit.f_82481_, 5, 0.15, 0.15, 0.15, 0.04);
        level.m_8767_(ParticleTypes.f_123797_, hit.f_82479_, hit.f_82480_,
                hit.f_82481_, 4, 0.2, 0.2, 0.2, 0.1);
        // Pitch rises with power. The finisher's 1.4 gives 0.84, and a 0.55 jab gives 0.755.
        m_5496_(SoundEvents.f_12316_, 1.6F, 0.7F + power * 0.1F);
    }

    /** Three stepping kicks, each stronger than the last. */
    private void kickCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Lead-in: steps back and reads the foe.
        if (t < 6) {
            // Ticks 0–5 back off and return early, so no kick logic runs then.
            stepForward(-0.1);
            faceFoe(target);
            return;
        }
        // Tracks the foe between kicks, but not in the run-up to each one.
        if (t < KICK_TICKS[0] - 2
                || (t > KICK_TICKS[0] + 2 && t < KICK_TICKS[1] - 5)
                || (t > KICK_TICKS[1] + 2 && t < KICK_TICKS[2] - 5)) {
            faceFoe(target);
        }
        // Steps forward around each kick.
        boolean stepping = false;
        // Steps forward during ticks 11–13, 22–24 and 34–36.
        for (int tick : KICK_TICKS) if (Math.abs(t - tick) <= 1) stepping = true;
        if (stepping) stepForward(0.16); else still();
        // The three kicks grow in reach (3.3 to 3.6), arc (50 to 75 degrees), power and knockback.
        if (t == KICK_TICKS[0]) {
            kick(level, 3.3, 50, 0.7F, 0.4, 0.05, 1.4);
        } else if (t == KICK_TICKS[1]) {
            kick(level, 3.5, 70, 0.8F, 0.5, 0.1, 1.6);
        } else if (t == KICK_TICKS[2]) {
            kick(level, 3.6, 75, 1.0F, 1.0, 0.15, 1.8);
        }
    }

    /** A stomp ahead, then a spinning leap that lands with a second, wider stomp. */
    private void stompFlip(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Faces for ticks 0–6. Ticks 7, 8, 10 and 11 match no branch and leave his motion alone.
        if (t < STOMP_ONE - 2) {
            still();
            faceFoe(target);
        } else if (t == STOMP_ONE) {
            still();
            Vec3 spot = bodyPoint(0, 0, 1.4);
            strikeAround(spot, 2.2, 0.8F, 0.4, 0.2);
            groundCrack(level, spot, 1.2);
            dustBurst(level, spot, 1.0);
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
        } else if (t == STOMP_UP) {
            // Re-aims at the leap so the small forward push (0.12) goes toward the foe.
            aimDash(target);
            m_20334_(dashDirection.f_82479_ * 0.12, 0.62,
                    dashDirection.f_82481_ * 0.12);
            f_19812_ = true;
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.6F);
        } else if (t > STOMP_UP && t < STOMP_TWO) {
            // One and a half turns over the leap
            float swing = 540F / (STOMP_TWO - STOMP_UP);
            m_146922_(m_146908_() + swing);
            f_20883_ = m_146908_();
            f_20885_ = m_146908_();
        } else if (t == STOMP_TWO) {
            // Lands where he actually is, with a wider ring (2.6) and more power than the first
            // stomp.
            Vec3 spot = m_20182_();
            strikeAround(spot, 2.6, 1.1F, 0.8, 0.35);
            groundCrack(level, spot, 1.6);
            dustBurst(level, spot, 1.6);
            DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0),
                    new Vec3(0, 1, 0), 3.0, CHI, 0.25F, 8);
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_11913_, 0.5F, 1.4F);
        } else if (t > STOMP_TWO) {
            still();
            // He turns back toward the foe only in the last 7 ticks, 41–47.
            if (t > LENGTH[STOMP_FLIP] - 8) faceFoe(target);
        }
    }

    /** Punch, punch, kick, then a charged finishing punch. */
    private void fistCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Tracks the foe except around the kick and just before the finisher.
        if (t < FIST_TICKS[3] - 3
                && (t < FIST_TICKS[2] - 2 || t > FIST_TICKS[2] + 2)) faceFoe(target);
        // Steps forward around each strike, longer after the kick
        boolean stepping = false;
        for (int tick : FIST_TICKS) if (Math.abs(t - tick) <= 1) stepping = true;
        // Step length is 0.3 after the kick (ticks 25 and 43–45) and 0.14 before it.
        if (stepping) stepForward(t > FIST_TICKS[2] ? 0.3 : 0.14); else still();
        if (t == FIST_TICKS[0]) {
            punch(level, 2.8, 50, 0.55F, 0.2, 0.0, 1.9);
        } else if (t == FIST_TICKS[1]) {
            punch(level, 2.8, 50, 0.55F, 0.2, 0.0, 1.9);
        } else if (t == FIST_TICKS[2]) {
            kick(level, 3.2, 50, 0.7F, 0.4, 0.05, 1.3);
        } else if (t == FIST_TICKS[3]) {
            // The finisher is the heaviest strike in the combo: power 1.4 and knockback 1.4.
            punch(level, 3.2, 55, 1.4F, 1.4, 0.25, 1.7);
            Vec3 fist = bodyPoint(0, 1.7, 1.8);
            DivineLightEntity.burst(level, fist, facing(), 2.2, CHI, 0.35F, 8);
            level.m_8767_(ParticleTypes.f_123796_, fist.f_82479_, fist.f_82480_,
                    fist.f_82481_, 20, 0.4, 0.4, 0.4, 0.12);
            m_5496_(SoundEvents.f_11913_, 0.5F, 1.6F);
        }
        // Vapour builds around him while charging the finisher.
        if (t >= VAPOUR_FROM && t < FIST_TICKS[3] && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(),
                    m_20186_() + 1.6, m_20189_(), 4, 0.5, 0.6, 0.5, 0.02);
            level.m_8767_(ParticleTypes.f_123759_, m_20185_(),
                    m_20186_() + 2.2, m_20189_(), 2, 0.3, 0.2, 0.3, 0.01);
            if (t == VAPOUR_FROM) m_5496_(SoundEvents.f_11937_, 1.2F, 0.6F);
        }
    }

    /** Punches the ground ahead of him and starts the spreading wave. */
    private void groundPunch(ServerLevel level) {
        Vec3 point = bodyPoint(0, 0, 1.3);
        // The spot is 1.3 ahead and dropped to standing height when groundAt finds one. The wave
        // below is centred on the same spot.
        Vec3 ground = groundAt(point);
        Vec3 spot = ground == null ? point : ground;
        strikeAround(spot, 2.0, 1.0F, 0.8, 0.4);
        dustBurst(level, spot, 2.0);
        groundCrack(level, spot, 1.8);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0),
                new Vec3(0, 1, 0), 6.5, CHI, 0.3F, 10);
        DivineLightEntity.dome(level, spot, 2.2, CHI, 8);
        m_5496_(SoundEvents.f_11913_, 1.0F, 0.8F);
        m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
        waveCenter = spot;
        // Starting at 0.8 and growing 0.6 per tick, the first ring is radius 1.4, covering
        // distances 0.6 to 2.2.
        waveRadius = 0.8;
        waveStruck.clear();
    }

    /** Grows the ground wave each tick; each foe in its ring near ground level is
     *  hit once per wave. */
    private void tickWave(ServerLevel level) {
        // Runs every server tick from m_8119_ and does nothing while no wave is active.
        if (waveRadius < 0) return;
        waveRadius += 0.6;
        // Growth reaches 6.8 on the tenth tick. The eleventh reaches 7.4, which ends the wave.
        if (waveRadius > 7.0) {
            waveRadius = -1;
            return;
        }
        double inner = waveRadius - 0.8;
        double outer = waveRadius + 0.8;
        // Damage is 70% of the f_22281_ attribute, which is 10.5 at the createAttributes default
        // of 15.0.
        float damage = (float) m_21133_(Attributes.f_22281_) * 0.7F;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(waveCenter, waveCenter)
                        .m_82377_(outer, 3.0, outer), this::isFoe)) {
            // Distance is horizontal only, because the victim's own y is passed in, and it must
            // fall within the 1.6-wide band.
            double d = Math.sqrt(victim.m_20275_(waveCenter.f_82479_,
                    victim.m_20186_(), waveCenter.f_82481_));
            double above = victim.m_20186_() - waveCenter.f_82480_;
            // Only foes from 1.5 below to 0.9 above the centre's height count, so jumping over the
            // ring avoids it.
            if (d < inner || d > outer || above <= -1.5 || above >= 0.9) continue;
            // Set.add returns false for a UUID already hit, so each foe takes one hit per wave
            // however many ticks the band covers them.
            if (!waveStruck.add(victim.m_20148_())) continue;
            victim.f_19802_ = 0;
            hurtFoe(victim, damage, victim.m_20182_().m_82546_(waveCenter), 1.2, 0.5);
        }
        // The visible ring: block dust where there is ground, and scattered light.
        int points = Math.max(8, Mth.m_14165_(waveRadius * (float) (Math.PI * 2) * 1.4));
        for (int i = 0; i < points; i++) {
            double angle = i * (float) (Math.PI * 2) / points;
            double x = waveCenter.f_82479_ + Math.cos(angle) * waveRadius;
            double z = waveCenter.f_82481_ + Math.sin(angle) * waveRadius;
            // Samples the block half a block below the centre's height at each ring point. Points
            // over an air-like block (m_60795_ true) get no dust.
            BlockPos col = BlockPos.m_274561_(x, waveCenter.f_82480_ - 0.5, z);
            BlockState block = level.m_8055_(col);
            if (!block.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, block),
                        x, waveCenter.f_82480_ + 0.1, z, 2, 0.1, 0.1, 0.1, 0.15);
            }
            if (f_19796_.m_188503_(3) == 0) {
                level.m_8767_(ParticleTypes.f_123796_, x,
                        waveCenter.f_82480_ + 0.2, z, 1, 0.05, 0.05, 0.05, 0.02);
            }
        }
    }

    /** The break-free: he strains against the rope, then snaps it. */
    private void breakFree(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();

        if (t == 0) m_5496_(SoundEvents.f_12579_, 1.6F, 0.6F);

        // Straining, with rising pitch.
        if (t > 15 && t < SNAP_AT) {
            if (t % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.4,
                        m_20189_(), 4, 0.6, 0.6, 0.6, 0.02);
                m_5496_(SoundEvents.f_11678_, 1.2F, 0.5F + (t - 15) * 0.01F);
            }
            if (t == 40) m_5496_(SoundEvents.f_12576_, 1.6F, 0.6F);
        }

        if (t == SNAP_AT) snap(level);

        // Once the rope snaps he tracks the foe for the rest of the untouchable action.
        if (t > SNAP_AT) faceFoe(target);

        if (t == SNAP_AT + 6) m_5496_(SoundEvents.f_12577_, 2.0F, 0.8F);
    }

    /** Turns him free at full health, with the rope burst, and pushes nearby foes away. */
    private void snap(ServerLevel level) {
        // The form switches before the health change, so m_6475_ and reactToBlow see him as free
        // from here on.
        setForm(FREE);
        m_21051_(Attributes.f_22276_).m_22100_(NonAbleConfig.health());
        m_21153_(m_21233_());
        phasesDone |= 1;
        Vec3 chest = m_20182_().m_82520_(0, 1.8, 0);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, ROPE),
                chest.f_82479_, chest.f_82480_, chest.f_82481_, 40, 0.6, 0.6, 0.6, 0.25);
        level.m_8767_(ParticleTypes.f_123796_, chest.f_82479_, chest.f_82480_,
                chest.f_82481_, 40, 0.8, 0.8, 0.8, 0.12);
        DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 3.6, CHI, 0.4F, 10);
        DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.2, 0),
                new Vec3(0, 1, 0), 5.0, CHI, 0.3F, 12);
        dustBurst(level, m_20182_(), 2.0);
        m_5496_(SoundEvents.f_12033_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_11678_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_11913_, 0.6F, 1.5F);
        tellNearby("message.wukong.non_able.breaks_free", ChatFormatting.GOLD);
        // Foes within 3 horizontally and 1 vertically of his box are knocked back at 1.2, with the
        // negated flat direction passed so the push points away from him.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(3, 1, 3), this::isFoe)) {
            Vec3 away = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
            // A foe directly above or below has no horizontal direction and is skipped rather than
            // normalising a zero vector.
            if (flat.m_82556_() > 1.0E-4) {
                flat = flat.m_82541_();
                victim.m_147240_(1.2, -flat.f_82479_, -flat.f_82481_);
                victim.f_19864_ = true;
            }
        }
    }

    /** The nearest grabbable foe in front of him within reach; the current target
     *  wins over anyone else. */
    @Nullable
    private LivingEntity catchFoe(@Nullable LivingEntity target) {
        Vec3 f = facing();
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(2.5, 1.5, 2.5), this::isFoe)) {
            Vec3 to = new Vec3(victim.m_20185_() - m_20185_(), 0,
                    victim.m_20189_() - m_20189_());
            // Edge-to-edge horizontal gap. Foes more than 1.3 beyond touching are skipped, even
            // inside the 2.5 search box.
            double gap = to.m_82553_() - (m_20205_() + victim.m_20205_()) * 0.5;
            if (gap > 1.3) continue;
            // Too tall to grab.
            if (victim.m_20206_() > 3.2F) continue;
            // Requires the direction to the victim to be within about 66 degrees of facing (dot
            // product at least 0.4). A victim at his exact centre skips this check.
            if (to.m_82556_() > 1.0E-4 && f.m_82526_(to.m_82541_()) < 0.4) continue;
            if (FormLogic.grabImmune(victim)) continue;
            // Scoring the target at -1 puts it ahead of anyone, since real distances are never
            // negative.
            double d = victim == target ? -1 : to.m_82553_();
            if (d < bestD) {
                bestD = d;
                best = victim;
            }
        }
        return best;
    }

    @Nullable
    public LivingEntity grabbed() {
        return grabbed;
    }

    /** Lifts the victim, slams them into the ground, pins them, then throws them. */
    private void grabHold(ServerLevel level, int t) {
        still();
        LivingEntity victim = grabbed;
        // A dead or removed victim before the throw cuts the hold short. After the throw, grabbed
        // is null, so the remaining ticks come here and the hold just runs out.
        if (victim == null || !victim.m_6084_() || victim.m_213877_()) {
            release();
            // Lost the victim before the throw: end the hold.
            if (t < GRAB_TICKS[1]) actionTicks = 1;
            return;
        }

        if (t < GRAB_TICKS[0]) {
            // Lifting.
            Vec3 hold = bodyPoint(0, 1.4 + t * 0.06, 1.3 * scaleNow());
            moveVictim(victim, hold.m_82492_(0, victim.m_20206_() * 0.6, 0));
        } else if (t == GRAB_TICKS[0]) {
            // The slam.
            Vec3 down = bodyPoint(0, 0, 1.5);
            Vec3 ground = groundAt(down);
            Vec3 spot = ground == null ? down : ground;
            moveVictim(victim, spot);
            // The invulnerability counter is zeroed before each grab hit so the slam and the throw
            // both land.
            victim.f_19802_ = 0;
            // The slam deals 1.1 times the attack attribute (16.5 at default) with no push, so the
            // victim stays pinned.
            hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 1.1F, Vec3.f_82478_, 0, 0);
            moveVictim(victim, spot); // the hurt can nudge; pin them back
            dustBurst(level, spot, 1.8);
            groundCrack(level, spot, 1.6);
            m_5496_(SoundEvents.f_11913_, 0.8F, 1.0F);
            m_5496_(SoundEvents.f_12316_, 1.6F, 0.6F);
        } else if (t < GRAB_TICKS[1]) {
            // Pinned to the ground until the throw.
            Vec3 down = bodyPoint(0, 0, 1.5);
            Vec3 ground = groundAt(down);
            moveVictim(victim, ground == null ? down : ground);
        } else if (t == GRAB_TICKS[1]) {
            victim.f_19802_ = 0;
            // The throw deals the attribute's full value and pushes 1.8 along his facing with lift
            // 0.55, then lets go.
            hurtFoe(victim, (float) m_21133_(Attributes.f_22281_), facing(), 1.8, 0.55);
            Vec3 at = victim.m_20182_().m_82520_(0, 0.5, 0);
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_,
                    at.f_82481_, 12, 0.3, 0.3, 0.3, 0.1);
            m_5496_(SoundEvents.f_12314_, 2.0F, 0.6F);
            m_5496_(SoundEvents.f_12316_, 1.6F, 0.7F);
            release();
        }
    }

    /** Moves a held victim to a position, stopping their motion and fall. */
    private static void moveVictim(LivingEntity victim, Vec3 to) {
        // Velocity and f_19789_ are zeroed on every call, so a held victim carries no motion
        // between ticks.
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0;
        if (victim instanceof ServerPlayer p) {
            p.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        } else {
            victim.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        victim.f_19864_ = true;
    }

    private void release() {
        grabbed = null;
    }

    /** A chi orb connecting. */
    void chiHits(LivingEntity victim, Vec3 motion) {
        // Damage is 1.5 times the f_22281_ attribute (22.5 at default), pushed along the orb's
        // motion.
        victim.f_19802_ = 0;
        hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 1.5F, motion, 1.6, 0.3);
    }

    // --- Damage while bound --------------------------------------------------

    /**
     * While bound, damage can't take him below 1 health, except damage carrying
     * the checked damage-type tag.
     */
    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // The bound check is taken before the damage applies, using the form the blow arrived in.
        // Damage with the checked tag bypasses the floor.
        boolean bound = !isFree()
                && !source.m_269533_(DamageTypeTags.f_268738_);
        super.m_6475_(source, amount);
        // Example: at 5 health while bound, a 20-point hit leaves him below 1, and health is reset
        // to exactly 1.
        if (bound && m_21223_() < 1.0F) m_21153_(1.0F);
    }

    // --- Poise ---------------------------------------------------------------

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // While bound, a blow that leaves him at 1 health starts the break-free.
        if (!isFree() && m_21223_() <= 1.0F && getAction() != BREAK_FREE) {
            // The break-free replaces any stagger, so the blow that brings him to 1 health never
            // adds to poise.
            beginBreakFree();
            return;
        }
        // Poise grows even when a stagger isn't allowed. A blocked stagger keeps the total, and
        // the next allowed moment may trigger it.
        poise += amount;
        // Two 30-point blows close together give 60 poise, which passes 55 and staggers him if his
        // current action allows it.
        if (amount >= NonAbleConfig.staggerBlow() || poise >= 55) {
            if (canStagger(getAction())) {
                poise = 0;
                m_20242_(false);
                release(); // drops a held victim
                m_5496_(SoundEvents.f_12579_, 1.6F, 0.7F);
                start(STAGGER, LENGTH[STAGGER]);
            }
        }
    }

    private static boolean canStagger(int action) {
        // Idle, wind-ups, recoveries and the grounded combos can be staggered;
        // rushes, leaps and the grab can't.
        return switch (action) {
            // Actions not listed, such as the rushes, leaps, arcs, grab stages, BREAK_FREE and
            // STAGGER itself, can't be interrupted this way.
            case 0, SPIN_KICK, KNEE_WIND, KNEE_CRASH, KICK_COMBO, FK_WIND, FK_LAND,
                 GRAB_MISS, CP_WIND, CP_END, UPPER_KICK,
                 FIST_COMBO, SH_COMBO, CHI_GATHER -> true;
            default -> false;
        };
    }

    // --- Hitting foes --------------------------------------------------------

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push,
                              double lift) {
        // If his own recent hit left the victim invulnerable, reset that so the
        // next strike of a combo lands.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    public float scaleNow() {
        // Used for the grab hold distance.
        return isFree() ? FREE_SCALE : 1.0F;
    }

    // --- Senses --------------------------------------------------------------

    private double gapTo(LivingEntity target) {
        // Distance between centres minus half of both widths.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /** The nearest standing spot at the given column: solid below, free at the feet. */
    @Nullable
    private Vec3 groundAt(Vec3 at) {
        // The search starts from the higher of the point's y and his own y, so a point on low
        // ground still gets searched from his height.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, Math.max(at.f_82480_, m_20186_()), at.f_82481_);
        // Scans from 3 above to 6 below and returns the first spot with collision under it and
        // none at the feet. If none is found it returns null, and callers then keep the raw point.
        for (int dy = 3; dy >= -6; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    // --- Tick and persistence ------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below is server-only, as the ServerLevel cast requires.
        if (m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) m_9236_();
        tickWave(level);

        // Let go of a held victim once the grab actions are over.
        int action = getAction();
        // Any action change, such as a stagger, a new move or a rest, drops a grab left over from
        // the grab stages.
        if (grabbed != null && action != GRAB_RUSH && action != GRAB_HOLD) release();

        // A rush that runs into a wall ends early.
        if ((action == CP_RUSH || action == GRAB_RUSH || action == KNEE_DASH)
                && stageTime > 4 && f_19862_) {
            actionTicks = 1;
        }
    }

    @Override
    public boolean m_142079_() {
        // Always returns false.
        return false;
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Drops the grab and stops the wave. Orbs within 48 by 24 by 48 are removed only when
        // ownedBy reports this boss.
        release();
        waveRadius = -1;
        for (NonAbleChiEntity ball : level.m_45976_(NonAbleChiEntity.class,
                m_20191_().m_82377_(48, 24, 48))) {
            if (ball.ownedBy(this)) ball.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only introPending is added to the saved data. Other fields here, such as poise and the
        // wave, are not saved.
        tag.m_128379_("IntroPending", introPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the key gives false, so it skips the intro.
        introPending = tag.m_128471_("IntroPending");
    }

    // --- Voice ---------------------------------------------------------------

    @Override
    protected SoundEvent m_7515_() {
        // Ambient, hurt and death sounds for the voice hooks.
        return SoundEvents.f_12576_;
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
        // Voice pitch varies between 0.55 and 0.63.
        return 0.55F + f_19796_.m_188501_() * 0.08F;
    }

    @Override
    public int m_8100_() {
        // Returns 300.
        return 300;
    }
}
