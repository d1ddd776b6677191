/*
 * Runs the Scorpionlord boss fight on top of ChapterBossEntity, which calls back into the hooks
 * overridden here. checkPhases starts the intro or the Daoma chain and chooseMove picks a weighted
 * move by distance. whileActing then plays each tick of the current numbered action, and
 * finishAction chains it into a follow-up or a rest. reactToBlow turns damage into poise,
 * staggers, a knock-down or a rear takedown. Puddles from ScorpionlordPoison call back into
 * poisonBurst, poisonSoak and addPoison, and cleanUp removes them. Per-chain state (held, thrusts,
 * harmlessArc, underWait, lineHits) is reset by startMove or beginDaoma and read across several
 * actions.
 */
package com.elneren.wukong.boss.scorpionlord;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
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

/**
 * Scorpionlord chapter boss. It fights with claw blows, tail lashes, stings and venom
 * puddles, can burrow and erupt under its foe, and past half health rears into Daoma.
 */
public class ScorpionlordEntity extends ChapterBossEntity {

    /** Model footprint (blocks). */
    public static final float WIDTH = 2.6F;
    public static final float HEIGHT = 4.2F;

    /** Particle colours for the {@link DivineLightEntity} effects. */
    public static final int CLAW_GOLD = 0xFFB838;
    public static final int VENOM_GREEN = 0x9CF25A;

    /** Last move, for {@link #chooseMove} to avoid repeats. */
    private int lastMove = -1;
    /** Moves chosen since the last long rest. */
    private int movesSinceBreather;
    /** Poise — how much hurt it has absorbed without reacting. */
    private float poise;
    /** The intro plays on the next phase check. */
    private boolean introPending;
    /** Ticks until the rear takedown is available again. */
    private int rearCooldown;
    /** The victim currently caught in its claws, if any. */
    @Nullable
    private LivingEntity held;
    /** Sting thrusts in the current chain. */
    private int thrusts;
    /** The sting's follow-up sweep deals no damage. */
    private boolean harmlessArc;
    /** A frontal stagger has already knocked it down once. */
    private boolean knockedDown;
    // ── underground ──
    /** Ticks spent waiting underground; -1 while still tunnelling. */
    private int underWait = -1;
    /** Every poison puddle this Scorpionlord owns, for {@link #cleanUp} to sweep. */
    private final List<ScorpionlordPoison> poisons = new ArrayList<>();
    /** Id of the latest venom line. */
    private int lineGroup;
    /** The venom line group each victim was last hit by. */
    private final Map<UUID, Integer> lineHits = new HashMap<>();

    /** Puddles per venom line, and their spacing. */
    private static final int LINE_PUDDLES = 5;
    /**
     * With a step of 1.5, venomLine places its five puddles 2.5, 4.0, 5.5, 7.0 and 8.5 blocks
     * ahead. The fifth spill argument grows by 3 per puddle (0, 3, 6, 9, 12).
     */
    private static final double LINE_STEP = 1.5;

    /**
     * Passes the yellow boss-bar colour up to ChapterBossEntity, then sets two inherited values to
     * fixed numbers (1.5 and 240) for every instance.
     */
    public ScorpionlordEntity(EntityType<? extends ScorpionlordEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.5F);
        this.f_21364_ = 240;
    }

    /**
     * Static attribute table built from Monster's base builder with eight attributes set to fixed
     * numbers. The config-driven health and damage come separately through configuredHealth and
     * configuredDamage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 700.0D)
                .m_22268_(Attributes.f_22281_, 22.0D)
                .m_22268_(Attributes.f_22284_, 9.0D)
                .m_22268_(Attributes.f_22285_, 3.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() {
        // Read from ScorpionlordConfig on each call rather than cached here, as is
        // configuredDamage below.
        return ScorpionlordConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return ScorpionlordConfig.damage();
    }

    /** Untouchable during the intro and while underground. */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == 1 || action == 24;
    }

    public boolean isUnderground() {
        // Action 24 is the tunnel-and-wait action run by underground(). The overrides below test
        // it to switch off the superclass answers while the boss is beneath the surface.
        return getAction() == 24;
    }

    /** Can't be picked while underground. */
    @Override
    public boolean m_6087_() {
        return !isUnderground() && super.m_6087_();
    }

    @Override
    public boolean m_6094_() {
        // Same gate as the one above: while underground this returns false without asking the
        // superclass.
        return !isUnderground() && super.m_6094_();
    }

    /** Doesn't push others while underground. */
    @Override
    protected void m_6138_() {
        if (!isUnderground()) super.m_6138_();
    }

    /** Claws stop before striking range. */
    @Override
    protected double keepDistance() {
        return 3.2D;
    }

    @Override
    protected double walkSpeed() {
        // Returned to ChapterBossEntity as the walking multiplier; runSpeed below gives the faster
        // one.
        return 1.05D;
    }

    @Override
    protected double runSpeed() {
        return 1.5D;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only a fresh spawn arms the intro. The flag is also written to the saved tag, so a boss
        // reloaded before its first phase check still plays it.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** Has the plea at 40% health been spoken? */
    public boolean hasPleaded() { return (phasesDone & 1) != 0; }

    /** Rest multiplier; shrinks as its health drops. */
    public double aggression() {
        // Health fraction clamped to 0..1, then mapped onto 0.55..1.0. Full health gives 1.0, half
        // health gives 0.55 + 0.225 = 0.775, and near death gives about 0.55, so breather rests
        // shrink by up to 45% as it weakens.
        return 0.55D + 0.45D * Mth.m_14036_(this.m_21223_() / this.m_21233_(), 0.0F, 1.0F);
    }

    @Override
    protected void tickCooldowns() {
        // Poise drains by 0.45 per tick and never drops below zero. A boss sitting at 9 poise is
        // back to zero after 20 quiet ticks, so only steady damage reaches the 70 stagger
        // threshold in reactToBlow.
        poise = Math.max(0.0F, poise - 0.45F);
        // Counts the rear-takedown lockout down to zero. startMove(7) and reactToBlow set it to
        // 50.
        rearCooldown = Math.max(0, rearCooldown - 1);
        // A held victim drops outside the grabbing moves.
        int action = getAction();
        // Actions 10, 28 and 29 are the only ones that carry a victim (catch overhead, clamp and
        // lift-and-slam). In any other action the reference is dropped, so a stale victim is never
        // moved by a later move.
        if (held != null && action != 10 && action != 28 && action != 29) {
            held = null;
        }
        // When crossed reports the 40% mark for bit 1, a random suffix from m_188503_(3) picks one
        // of three plea message keys, and a loud low-pitched sound plays with it.
        if (crossed(0.40F, 1)) {
            say("message.wukong.scorpionlord.plea" + f_19796_.m_188503_(3));
            m_5496_(SoundEvents.f_12356_, 2.5F, 0.6F);
        }
    }

    /** Has it passed half health and begun Daoma? */
    public boolean pastHalf() { return (phasesDone & 2) != 0; }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro is tested before the half-health check, so a boss spawned already below half
        // still plays the intro first. Returning true tells the caller an action was started this
        // tick.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(1, ScorpionlordMoves.LENGTH[1]);
            return true;
        }
        // Crossing half health for bit 2 launches the Daoma chain (34, 35, 36, 37) instead of a
        // normal move.
        if (crossed(0.50F, 2)) {
            beginDaoma(target);
            return true;
        }
        return false;
    }

    /**
     * Shared by the automatic half-health trigger and startDaoma. Setting lastMove to 34 keeps the
     * next chooseMove from treating the previous move as fresh. The chain state is cleared and any
     * held victim dropped, so nothing from an interrupted move leaks into the coil.
     */
    private void beginDaoma(@Nullable LivingEntity target) {
        lastMove = 34;
        thrusts = 0;
        harmlessArc = false;
        release();
        this.m_20242_(false);
        faceFoe(target);
        aimDash(target);
        start(34, ScorpionlordMoves.LENGTH[34]);
    }

    /**
     * Rise into the Daoma coil on demand. Returns false if it is mid-move.
     */
    public boolean startDaoma() {
        // Works only from idle (action 0) on the server. Setting bit 2 makes pastHalf() true and
        // stops reactToBlow's half-health wait from blocking reactions afterwards.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        phasesDone |= 2;
        beginDaoma(m_5448_());
        return true;
    }

    /**
     * Distance-gated, weighted move table. A foe close behind it gets the rear takedown.
     */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gap is the edge-to-edge distance, not the centre distance. At a centre distance of 5.0
        // with widths 2.6 and 0.6 it is 5.0 − 1.6 = 3.4, which falls in the 3–8 band below.
        double gap = gapTo(target);

        // The rear takedown is checked before the table and skips the no-repeat filter. A foe
        // close behind always gets move 7 whenever its 50-tick cooldown has run out.
        if (behind(target) && gap < 3.5D && rearCooldown == 0) return startMove(7);

        List<int[]> options = new ArrayList<>();
        // Close band (gap under 3): claw, sting-chain and grab moves with a total weight of 18.
        if (gap < 3.0D) {
            add(options, 2, 3);
            add(options, 18, 3);
            add(options, 3, 2);
            add(options, 27, 2);
            add(options, 15, 2);
            add(options, 12, 2);
            add(options, 9, 2);
            add(options, 11, 1);
            add(options, 16, 1);
        } else if (gap < 8.0D) {
            add(options, 4, 3);
            add(options, 17, 3);
            add(options, 14, 2);
            add(options, 13, 2);
            add(options, 9, 1);
            add(options, 19, 2);
            add(options, 22, 1);
            add(options, 12, 1);
        } else if (gap < 15.0D) {
            add(options, 4, gap < 12.0D ? 3 : 1);
            add(options, 22, 3);
            add(options, 19, 1);
            // Sometimes it just keeps approaching instead.
            if (f_19796_.m_188503_(3) == 0) options.clear();
        }

        // Never repeat the previous move.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        // Weighted pick. With weights 3, 3, 2 (total 8) and a roll of 4, the first pass leaves 1
        // and the second leaves −2, so the second option starts. A move's chance is its weight
        // over the total of what survived the filter.
        int total = 0;
        for (int[] option : options) total += option[1];
        // Returns false when the band was empty, was cleared, or held only the last move, so
        // nothing starts this tick.
        if (total == 0) return false;
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        // Each option is a two-element array: the move number, then its weight.
        options.add(new int[]{move, weight});
    }

    /** All moves the picker can reach. */
    public static final int[] MOVES = {2, 3, 4, 7, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 22, 27};

    private static final int ARC_DOWN_LEFT = 0;
    private static final int ARC_DOWN_RIGHT = 1;
    private static final int ARC_ACROSS_LEFT = 2;
    private static final int ARC_ACROSS_RIGHT = 3;
    private static final int ARC_UP = 4;
    private static final int ARC_BACKHAND = 5;

    /**
     * Only starts from idle on the server; otherwise it returns false and changes nothing. Every
     * player-facing move begins here. It records the move for the no-repeat rule, counts it
     * towards the next long rest, clears the per-chain state and aims before the per-move setup.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        thrusts = 0;
        harmlessArc = false;
        held = null;
        faceFoe(target);
        aimDash(target);
        switch (move) {
            // Move 7 locks itself out for 50 ticks, counted down in tickCooldowns.
            case 7 -> rearCooldown = 50;
            // The back-hops of moves 9 and 16 set up their arc here, before start, and whileActing
            // then follows it each tick.
            case 9 -> hopBack(3.6D);
            case 16 -> hopBack(3.0D);
            case 19 -> tellNearby("message.wukong.scorpionlord.pool", ChatFormatting.DARK_GREEN);
            case 22 -> tellNearby("message.wukong.scorpionlord.burrow", ChatFormatting.GRAY);
            default -> {}
        }
        start(move, ScorpionlordMoves.LENGTH[move]);
        return true;
    }

    // ── test and presentation hooks ─────────────────────────────

    /** Stand idle for at least {@code ticks} instead of picking a move. */
    public void holdMoves(int ticks) {
        // Uses max, so it can lengthen an existing cooldown but never shorten one.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /** Skip the intro — for tests. */
    public void skipIntro() { introPending = false; }

    /** Schedule the intro on the next phase check — for tests. */
    public void arriveForTests() { introPending = true; }

    /** Mark half health as passed — for tests. */
    public void passHalfForTests() { phasesDone |= 2; }

    /** Whether a frontal stagger has knocked it down. */
    public boolean wasKnockedDown() { return knockedDown; }

    /** What it is holding, if anything — for tests and presentation. */
    @Nullable
    public LivingEntity held() { return held; }

    /** Spill a puddle of the given kind — for tests and presentation. */
    public void spillForTests(Vec3 at, int kind) {
        // Does nothing off the server, as the other spills here do.
        if (m_9236_() instanceof ServerLevel level) ScorpionlordPoison.spill(level, this, at, kind);
    }

    public int stageTimeForTests() { return stageTime; }

    /**
     * After three counted moves the long rest applies: with aggression 0.55 and a roll of 9 it
     * lasts round(35 × 0.55) = 19 ticks. Otherwise the short rest applies: with aggression 0.55
     * and a roll of 0 it lasts round(10 × 0.55) = round(5.5) = 6 ticks.
     */
    private void breather() {
        double f = aggression();
        // movesSinceBreather is bumped by startMove and by the intro's chain into the tail spin,
        // and reset only here.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest((int) Math.round((26 + f_19796_.m_188503_(10)) * f));
        } else {
            rest((int) Math.round((10 + f_19796_.m_188503_(12)) * f));
        }
    }

    private double gapTo(LivingEntity target) {
        // Can go negative when the two bodies overlap. The callers compare it against small
        // thresholds such as 1.0 and 1.6.
        return this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D;
    }

    private boolean behind(LivingEntity target) {
        // Horizontal only. The 1e-4 guard skips normalising a zero vector when both stand on the
        // same spot. A dot below −0.5 means more than 120° away from facing; a foe straight behind
        // gives −1.
        Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
        return to.m_82556_() > 1.0E-4D && facing().m_82526_(to.m_82541_()) < -0.5D;
    }

    // ── per-tick moves ──────────────────────────────────────────

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the current action, starting at 0. Each case either calls a move
        // method or inlines a short timeline. Actions with no case, and 0, just stand still.
        switch (action) {
            case 1 -> intro(level, target, t);
            case 2 -> kasaya(level, target, t);
            case 3 -> seven(level, target, t);
            // Rush wind-up: it tracks and re-aims the dash for the first 10 ticks, then cracks the
            // ground at tick 12. finishAction chains it into the charge (5) and the claw finisher
            // (6).
            case 4 -> {
                still();
                if (t < 10) { faceFoe(target); aimDash(target); }
                if (t == 2) m_5496_(SoundEvents.f_12363_, 1.4F, 1.3F);
                if (t == 12) {
                    Vec3 claw = clawTip();
                    dustBurst(level, groundOr(claw), 1.2D);
                    m_5496_(SoundEvents.f_144206_, 2.0F, 0.5F);
                    m_5496_(SoundEvents.f_11668_, 0.6F, 0.6F);
                }
            }
            case 5 -> rushRun(level, target, t);
            // The rush finisher: a 70° half-angle claw blow at tick 4. canStagger only allows a
            // stagger after tick 10.
            case 6 -> {
                still();
                if (t == 4) {
                    clawBlow(level, 4.4D, 70.0D, 1.0F, 0.3D, 1.0D, 4);
                    dustBurst(level, groundOr(clawTip()), 1.6D);
                    m_5496_(SoundEvents.f_144206_, 2.0F, 0.6F);
                }
            }
            // The rear takedown: a wide 110° half-angle sweep at tick 9. finishAction rolls what
            // follows.
            case 7 -> {
                still();
                if (t == 9) clawBlow(level, 4.8D, 110.0D, 0.9F, 0.7D, 0.15D, 5);
            }
            // Follow-up to the takedown: the left blow at 6, then the tail whip at 15. Facing is
            // only tracked during the first 4 ticks.
            case 8 -> {
                still();
                if (t < 4) faceFoe(target);
                if (t == 6) leftBlow(level);
                if (t == 15) tailWhip(level, 5.6D, 120.0D, 0.8F);
            }
            // The back-hops started in startMove or after the takedown. The arc moves the body
            // while it keeps turning to the foe.
            case 9, 16 -> {
                followArc(t);
                faceFoe(target);
            }
            case 10 -> catchOverhead(level, target, t);
            case 11 -> lashes(level, target, t, ScorpionlordMoves.WHIP1_LASHES);
            case 12 -> lashes(level, target, t, ScorpionlordMoves.WHIP2_LASHES);
            case 13 -> whip4(level, target, t);
            case 14 -> whipLeap(level, target, t);
            case 15 -> tailspin(level, target, t);
            case 17 -> sting(level, target, t);
            // Two single-tick lunges (7–9) that stop at a gap of 1.0, then two claw blows at 9 and
            // 19 with a re-face at 16. finishAction chains into the sting (17).
            case 18 -> {
                if (t < 6) faceFoe(target);
                if (t >= 7 && t <= 9) lunge(target, 0.25D, 1.0D); else still();
                if (t == 9) clawBlow(level, 4.6D, 90.0D, 0.8F, 0.5D, 0.1D, 2);
                if (t == 16) faceFoe(target);
                if (t == 19) clawBlow(level, 4.2D, 70.0D, 0.9F, 0.2D, 0.7D, 4);
            }
            // The pool roar. finishAction then runs the back-off (20) and the planting (21).
            case 19 -> {
                still();
                if (t == 8) m_5496_(SoundEvents.f_12432_, 2.0F, 0.5F);
            }
            // Backs away 0.32 per tick while facing the foe, cracking the ground every third tick.
            case 20 -> {
                faceFoe(target);
                stepForward(-0.32D);
                if (t % 3 == 0) {
                    m_5496_(SoundEvents.f_12435_, 1.6F, 0.6F);
                    groundCrack(level, m_20182_(), 0.6D);
                }
            }
            case 21 -> poolPlant(level, target, t);
            // The burrow approach: it stands for the first 5 ticks, then creeps forward 0.2 per
            // tick. finishAction starts the leap into the ground.
            case 22 -> {
                faceFoe(target);
                if (t > 4) stepForward(0.2D); else still();
                if (t % 4 == 0) m_5496_(SoundEvents.f_12435_, 1.6F, 0.6F);
            }
            // The dive arc set by beginBurrowLeap. Dust and sound play once, at take-off.
            case 23 -> {
                followArc(t);
                if (t == 0) {
                    dustBurst(level, m_20182_(), 1.6D);
                    m_5496_(SoundEvents.f_12230_, 1.6F, 0.5F);
                }
            }
            case 24 -> underground(level, target, t);
            // The eruption hop set up by erupt(): it follows the 10-tick arc, then stands and
            // clears the same flag land() clears.
            case 25 -> {
                if (t < 10) {
                    followArc(t);
                } else {
                    still();
                    this.m_20242_(false);
                }
            }
            // The sweep after surfacing: 150° half-angle at tick 12, aimed during the first 7
            // ticks.
            case 26 -> {
                still();
                if (t < 7) faceFoe(target);
                if (t == 12) tailSweep(level, 6.5D, 150.0D, 0.8F, 0.9D, 0.2D);
            }
            // Grab wind-up. finishAction moves on to the clamp (28).
            case 27 -> {
                still();
                if (t < 14) faceFoe(target);
                if (t == 6) m_5496_(SoundEvents.f_12363_, 1.6F, 1.1F);
            }
            // Four ticks of lunging at 0.45 that stop at a gap of 0.6, then the clamp at tick 4.
            // After that a caught foe is pinned to the ground 2.6 ahead every tick.
            case 28 -> {
                if (t < 4) lunge(target, 0.45D, 0.6D); else still();
                if (t == 4) clampDown(level, target);
                if (t > 4 && held != null) moveVictim(held, groundOr(bodyPoint(0.0D, 0.0D, 2.6D)));
            }
            case 29 -> grabHold(level, t);
            // Recovery after a clamp that caught nothing. Both 29 and 30 end in the knockback
            // sweep (31).
            case 30 -> still();
            // The grab finisher: 150° half-angle with a strong push of 2.0. Strength 1.0 makes
            // tailSweep apply poison level 1.
            case 31 -> {
                still();
                if (t < 7) faceFoe(target);
                if (t == 11) tailSweep(level, 6.0D, 150.0D, 1.0F, 2.0D, 0.6D);
            }
            // The flinch: a slight step back for 6 ticks. canStagger refuses to stagger it again
            // during this action.
            case 32 -> { still(); if (t < 6) stepForward(-0.08D); }
            case 33 -> spinSlam(level, target, t);
            case 34 -> daomaCoil(level, target, t);
            // Daoma leap: it follows the arc set when the coil finished, trailing venom from the
            // tail height every other tick.
            case 35 -> {
                followArc(t);
                if (t % 2 == 0) {
                    Vec3 tail = bodyPoint(0.0D, 3.0D, 0.0D);
                    level.m_8767_(ScorpionlordPoison.VENOM, tail.f_82479_, tail.f_82480_, tail.f_82481_,
                            8, 0.9D, 0.9D, 0.9D, 0.02D);
                }
            }
            // Daoma sweep: a 160° half-angle tail sweep at tick 10, announced by a sound at tick
            // 6.
            case 36 -> {
                still();
                if (t < 6) faceFoe(target);
                if (t == 6) m_5496_(SoundEvents.f_12517_, 1.4F, 0.5F);
                if (t == 10) tailSweep(level, 6.0D, 160.0D, 0.8F, 0.8D, 0.15D);
            }
            // Daoma closer: a full-strength sting thrust with poison level 1. With no finishAction
            // case, it ends in a breather.
            case 37 -> {
                still();
                if (t < 9) faceFoe(target);
                if (t == 3) m_5496_(SoundEvents.f_12432_, 2.2F, 0.5F);
                if (t == 12) stingThrust(level, 1.0F, 1);
            }
            // The knock-down from a frontal stagger: it slides back for 5 ticks, then slams and
            // roars. finishAction chains into risePlant (39).
            case 38 -> {
                if (t < 5) stepForward(-0.12D); else still();
                if (t == 4) {
                    dustBurst(level, m_20182_(), 2.4D);
                    m_5496_(SoundEvents.f_12037_, 2.4F, 0.5F);
                    m_5496_(SoundEvents.f_12362_, 1.8F, 0.7F);
                }
                if (t == 22) m_5496_(SoundEvents.f_12432_, 1.4F, 0.4F);
            }
            case 39 -> risePlant(level, target, t);
            default -> still();
        }
    }

    /**
     * Chains actions into their follow-ups. Any action without a case here, such as 2, 3, 6, 8,
     * 11–14, 21, 26, 31, 32, 33, 37 and 39, ends in a breather.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case 1 -> {
                // The intro runs straight into a tail spin.
                lastMove = 15;
                movesSinceBreather++;
                faceFoe(target);
                start(15, ScorpionlordMoves.LENGTH[15]);
            }
            case 4 -> {
                aimDash(target);
                start(5, ScorpionlordMoves.LENGTH[5]);
            }
            case 5 -> start(6, ScorpionlordMoves.LENGTH[6]);
            case 7 -> {
                // With a roll r from m_188503_(100): r below 45 leads to the follow-up blows (8);
                // 45–74 leads to a hop back and then the sting with a harmless sweep; anything
                // else rests. A roll of 60, for example, takes the hop.
                int roll = f_19796_.m_188503_(100);
                if (roll < 45) {
                    start(8, ScorpionlordMoves.LENGTH[8]);
                } else if (roll < 75) {
                    lastMove = 16;
                    harmlessArc = true;
                    faceFoe(target);
                    hopBack(3.0D);
                    start(16, ScorpionlordMoves.LENGTH[16]);
                } else {
                    breather();
                }
            }
            case 9 -> {
                land();
                faceFoe(target);
                start(10, ScorpionlordMoves.LENGTH[10]);
            }
            case 10 -> {
                release();
                breather();
            }
            case 15 -> {
                // Past half health the tail spin chains into the leaping lash (33) instead of
                // resting.
                if (pastHalf()) {
                    faceFoe(target);
                    start(33, ScorpionlordMoves.LENGTH[33]);
                } else {
                    breather();
                }
            }
            case 16 -> {
                land();
                faceFoe(target);
                start(17, ScorpionlordMoves.LENGTH[17]);
            }
            case 17 -> {
                // thrusts counts the stings of the chain. startMove(18) and startMove(7) reset it,
                // so after the first sting (1) it may repeat on a roll under 35, and after the
                // second (2) it always rests. A chain therefore has at most two stings.
                if (thrusts < 2 && f_19796_.m_188503_(100) < 35) {
                    faceFoe(target);
                    start(17, ScorpionlordMoves.LENGTH[17]);
                } else {
                    harmlessArc = false;
                    breather();
                }
            }
            case 18 -> {
                faceFoe(target);
                start(17, ScorpionlordMoves.LENGTH[17]);
            }
            case 19 -> start(20, ScorpionlordMoves.LENGTH[20]);
            case 20 -> {
                faceFoe(target);
                start(21, ScorpionlordMoves.LENGTH[21]);
            }
            case 22 -> beginBurrowLeap(level, target);
            case 23 -> {
                land();
                // The landing of the dive hits anything within 2.8. Resetting underWait to −1
                // makes action 24 start in its tunnelling phase.
                strikeAround(m_20182_(), 2.8D, 1.0F, 0.6D, 0.3D);
                earthBurst(level, m_20182_(), 2.2D);
                underWait = -1;
                start(24, ScorpionlordMoves.LENGTH[24]);
            }
            case 24 -> erupt(level, target);
            case 25 -> {
                land();
                faceFoe(target);
                start(26, ScorpionlordMoves.LENGTH[26]);
            }
            case 27 -> start(28, ScorpionlordMoves.LENGTH[28]);
            // Branches on whether the clamp caught anything: 29 lifts and slams, 30 only recovers.
            case 28 -> start(held != null ? 29 : 30,
                    held != null ? ScorpionlordMoves.LENGTH[29] : ScorpionlordMoves.LENGTH[30]);
            case 29, 30 -> {
                release();
                faceFoe(target);
                start(31, ScorpionlordMoves.LENGTH[31]);
            }
            case 34 -> {
                faceFoe(target);
                // The landing spot is kept within 9 blocks horizontally. A foe 15 blocks away
                // gives a point 9 blocks along the same bearing, keeping the landing height from
                // landingNear.
                Vec3 to = landingNear(target, 2.4D);
                Vec3 flat = new Vec3(to.f_82479_ - this.m_20185_(), 0.0D, to.f_82481_ - this.m_20189_());
                if (flat.m_82553_() > 9.0D) to = new Vec3(this.m_20185_(), to.f_82480_, this.m_20189_())
                        .m_82549_(flat.m_82541_().m_82490_(9.0D));
                start(35, ScorpionlordMoves.LENGTH[35]);
                // The arc lasts one tick less than action 35, so followArc has finished before
                // finishAction lands it.
                beginArc(groundedTowards(to), 3.4D, ScorpionlordMoves.LENGTH[35] - 1);
                dustBurst(level, m_20182_(), 1.6D);
                m_5496_(SoundEvents.f_12230_, 1.8F, 0.5F);
            }
            case 35 -> {
                land();
                faceFoe(target);
                // The slam lands 2.6 ahead at strength 1.2 with poison level 1, and leaves a
                // kind-0 puddle at the same spot.
                Vec3 at = groundOr(bodyPoint(0.0D, 0.0D, 2.6D));
                stingerSlam(level, at, 2.6D, 1.2F, 1);
                ScorpionlordPoison.spill(level, this, at, 0);
                start(36, ScorpionlordMoves.LENGTH[36]);
            }
            case 36 -> {
                faceFoe(target);
                start(37, ScorpionlordMoves.LENGTH[37]);
            }
            case 38 -> {
                faceFoe(target);
                start(39, ScorpionlordMoves.LENGTH[39]);
            }
            default -> breather();
        }
    }

    // ── moves ───────────────────────────────────────────────────

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Three beats: dust at tick 1, a roar at 12, and at 24 a ground burst plus a golden burst
        // from the claw. It faces the foe throughout and never moves.
        still();
        faceFoe(target);
        if (t == 1) {
            dustBurst(level, m_20182_(), 2.0D);
            m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        }
        if (t == 12) m_5496_(SoundEvents.f_12432_, 2.5F, 0.45F);
        if (t == 24) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.7F);
            m_5496_(SoundEvents.f_12432_, 3.0F, 0.5F);
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.3D,
                    this.m_20189_(), 30, 2.0D, 0.1D, 2.0D, 0.06D);
            Vec3 claw = clawPoint();
            DivineLightEntity.burst(level, claw, new Vec3(0, 1, 0), 1.6D, CLAW_GOLD, 0.3F, 10);
        }
    }

    private void kasaya(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Facing is tracked until tick 10 and again from 18 to 22, so the second blow is re-aimed
        // while each blow itself stays committed.
        if (t < 11 || (t > 17 && t < 23)) faceFoe(target);
        // Each lunge is a single tick at speed 0.35 that stops at a gap of 1.2, just before the
        // matching blow.
        boolean lunge = t == 13 || t == 25;
        if (lunge) lunge(target, 0.35D, 1.2D); else still();
        if (t == 4) m_5496_(SoundEvents.f_12432_, 1.8F, 0.6F);
        // Styles 0 and 1 draw the light trail from the right and then the left, 75° half-angle
        // each.
        if (t == 14) clawBlow(level, 4.8D, 75.0D, 0.9F, 0.5D, 0.1D, 0);
        if (t == 26) clawBlow(level, 4.8D, 75.0D, 0.9F, 0.6D, 0.1D, 1);
    }

    private void seven(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Aimed during the 15-tick wind-up and again for 52–61, ahead of the later hits.
        if (t < 15 || (t >= 52 && t < 62)) faceFoe(target);
        still();
        if (t == 4) m_5496_(SoundEvents.f_11739_, 1.2F, 0.5F);
        // Gold sparks at the claw on even ticks 4 to 14, six bursts in all.
        if (t > 3 && t < 16 && t % 2 == 0) {
            Vec3 claw = clawPoint();
            level.m_8767_(GOLD_SPARK, claw.f_82479_, claw.f_82480_, claw.f_82481_, 3,
                    0.4D, 0.4D, 0.4D, 0.0D);
        }

        // Each SEVEN_HITS entry is a tick. Indices 0–1 are ground strikes 3 ahead and 0.6 to the
        // side, 2–5 are claw blows alternating styles 2 and 3, and 6 onward is the final slam.
        // canStagger reads index 6 to allow staggers from the slam onward.
        for (int i = 0; i < ScorpionlordMoves.SEVEN_HITS.length; i++) {
            if (t != ScorpionlordMoves.SEVEN_HITS[i]) continue;
            if (i < 2) {
                // The two opening ground strikes.
                Vec3 at = groundOr(bodyPoint(-0.6D, 0.0D, 3.0D));
                strikeAround(at, 2.4D, 0.6F, 0.3D, 0.2D);
                slamEffect(level, at, 1.2D);
                DivineLightEntity.arc(level, at.m_82520_(0, 1.6D, 0), sideways(),
                        facing().m_82490_(-0.3D).m_82520_(0, 1.0D, 0),
                        Math.toRadians(120.0D), 2.2D, 0.55F, CLAW_GOLD, 8);
            } else if (i < 6) {
                // Alternating claw blows.
                clawBlow(level, 4.6D, 90.0D, 0.4F, 0.3D, 0.05D, i % 2 == 0 ? 2 : 3);
            } else {
                // The final slam.
                Vec3 at = groundOr(bodyPoint(-0.4D, 0.0D, 3.0D));
                strikeAround(at, 3.2D, 1.3F, 0.8D, 0.35D);
                slamEffect(level, at, 2.2D);
                DivineLightEntity.burst(level, at.m_82520_(0, 0.2D, 0), new Vec3(0, 1, 0),
                        3.6D, CLAW_GOLD, 0.45F, 12);
                m_5496_(SoundEvents.f_11913_, 1.4F, 0.6F);
            }
        }
    }

    private void rushRun(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The charge keeps the bearing fixed by aimDash when action 4 ended. It does not steer
        // towards the foe.
        faceTowards(m_20182_().m_82549_(dashDirection));
        Vec3 claw = groundOr(clawTip());
        // A wall or reaching the foe ends the charge.
        if ((f_19862_ && t > 2) || (target != null && gapTo(target) < 1.6D && t > 1)) {
            still();
            actionTicks = 1;
        } else {
            this.m_20334_(dashDirection.f_82479_ * 0.55D, this.m_20184_().f_82480_, dashDirection.f_82481_ * 0.55D);
        }
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.9F;
        // The hit box sits at the ground claw tip, 2.2 wide and 2.5 high. struck.add returns false
        // for a UUID already in the set, so each foe takes the charge damage at most once while
        // the set holds it.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(claw, claw).m_82377_(2.2D, 2.5D, 2.2D), this::isFoe)) {
            if (struck.add(victim.m_20148_())) {
                hurtFoe(victim, damage, victim.m_20182_().m_82546_(m_20182_()), 0.9D, 0.25D);
            }
        }
        groundCrack(level, claw, 0.5D);
        level.m_8767_(GOLD_SPARK, claw.f_82479_, claw.f_82480_ + 0.3D, claw.f_82481_, 4, 0.3D, 0.2D, 0.3D, 0.0D);
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123797_, claw.f_82479_, claw.f_82480_ + 0.2D, claw.f_82481_, 4, 0.3D, 0.1D, 0.3D, 0.2D);
            dustBurst(level, m_20182_(), 0.6D);
        }
        if (t % 4 == 0) {
            m_5496_(SoundEvents.f_11998_, 1.2F, 0.5F);
            m_5496_(SoundEvents.f_12361_, 1.4F, 0.8F);
        }
    }

    /** Leap in, claw, tail whip, then catch a foe, crush it and throw it. */
    private void catchOverhead(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Timeline: a 6-tick leap to 2.6 from the foe, landing at 6, left blow at 7, tail whip at
        // 16, lunges at 24–26, the grab at 27, holding for 28–39 with a crush at 34, and the throw
        // at 40.
        if (t == 0) {
            faceFoe(target);
            beginArc(groundedTowards(landingNear(target, 2.6D)), 1.2D, 6);
            m_5496_(SoundEvents.f_12230_, 1.2F, 0.6F);
        }
        if (t < 6) {
            followArc(t);
        } else if (t == 6) {
            land();
            dustBurst(level, m_20182_(), 1.0D);
        } else if (t < 24) {
            still();
            if (t == 18) faceFoe(target);
        } else if (t < 27) {
            lunge(target, 0.3D, 0.5D);
        } else {
            still();
        }
        if (t == 7) leftBlow(level);
        if (t == 16) tailWhip(level, 5.6D, 120.0D, 0.8F);
        if (t == 27) {
            held = catchFoe(3.2D);
            m_5496_(SoundEvents.f_12316_, 1.6F, 0.6F);
            Vec3 claw = clawPoint();
            level.m_8767_(ParticleTypes.f_123797_, claw.f_82479_, claw.f_82480_, claw.f_82481_,
                    10, 0.3D, 0.3D, 0.3D, 0.3D);
            // Nothing caught — cut the move short.
            if (held == null) actionTicks = Math.min(actionTicks, 10);
        }
        if (held != null && t > 27 && t < 40) {
            // A victim that died or was removed mid-hold is dropped at once, and the throw is
            // skipped.
            if (held.m_6084_() && !held.m_213877_()) {
                moveVictim(held, clawPoint().m_82492_(0, held.m_20206_() * 0.75D, 0));
                if (t == 34) {
                    // The victim's f_19802_ is zeroed before the crush, as grabHold does, so the
                    // blow lands even right after the tail whip.
                    held.f_19802_ = 0;
                    hurtFoe(held, (float) this.m_21133_(Attributes.f_22281_) * 1.2F, Vec3.f_82478_, 0.0D, 0.0D);
                    m_5496_(SoundEvents.f_12313_, 1.6F, 0.6F);
                }
            } else release();
        }
        if (t == 40 && held != null) {
            // The throw.
            LivingEntity victim = held;
            release();
            victim.f_19802_ = 0;
            // Zero damage takes the knockback-only path of hurtFoe. The direct velocity set then
            // throws the victim 1.0 forward and 0.45 up.
            hurtFoe(victim, 0.0F, facing(), 1.4D, 0.4D);
            victim.m_20334_(facing().f_82479_ * 1.0D, 0.45D, facing().f_82481_ * 1.0D);
            victim.f_19864_ = true;
        }
    }

    /**
     * Tail lashes, one at each tick in {@code at}, alternating sides when there are several.
     */
    private void lashes(ServerLevel level, @Nullable LivingEntity target, int t, int[] at) {
        // For each lash tick a, it faces the foe from a−6 to a−3, plays a cue at a−4 and strikes
        // at a. With at = {20, 35} the first lash falls on the left (side 0.9, along sideways())
        // and the second on the right. A single lash is centred.
        still();
        for (int i = 0; i < at.length; i++) {
            if (t > at[i] - 7 && t < at[i] - 2) faceFoe(target);
            if (t == at[i] - 4) m_5496_(SoundEvents.f_12517_, 1.2F, 0.6F);
            if (t == at[i]) {
                double side = at.length == 1 ? 0.0D : (i % 2 == 0 ? 0.9D : -0.9D);
                lashDown(level, target, side, 0.85F);
            }
        }
        if (t == 0) m_5496_(SoundEvents.f_12432_, 1.8F, 0.6F);
    }

    /**
     * A tail scoop, a lash, a full tail sweep and a closing sting thrust.
     */
    private void whip4(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Aimed before the scoop, before the lash, and before the final thrust, but held during
        // the sweep.
        if (t < 11 || (t > 18 && t < 28) || (t > 56 && t < 65)) faceFoe(target);
        if (t == 0) m_5496_(SoundEvents.f_12432_, 1.8F, 0.6F);
        // The swoosh cues come 4 ticks before the scoop and the thrust, and at 26 ahead of the
        // lash at 30.
        if (t == 10 || t == 26 || t == 64) m_5496_(SoundEvents.f_12517_, 1.2F, 0.6F);
        if (t == 14) tailScoop(level);
        if (t == 30) lashDown(level, target, 0.0D, 0.85F);
        // Sounds at 40, 44, 48, 52 and 56 build around the sweep at 48.
        if (t >= 40 && t <= 56 && (t - 40) % 4 == 0) m_5496_(SoundEvents.f_12317_, 1.6F, 0.55F);
        if (t == 48) {
            // With a 180° half-angle the angle test passes everything, so this sweep hits all
            // around within 6 blocks.
            tailSweep(level, 6.0D, 180.0D, 0.75F, 0.9D, 0.2D);
            DivineLightEntity.ring(level, m_20182_().m_82520_(0, 1.2D, 0),
                    new Vec3(0, 1, 0), 5.4D, VENOM_GREEN, 0.5F, 8);
        }
        if (t == 68) stingThrust(level, 0.9F, 0);
    }

    /** The first beat of whip4: a low sweep that lifts the foe. */
    private void tailScoop(ServerLevel level) {
        // The scoop is a 50° half-angle cone reaching 5.2 blocks from the foe's outer edge,
        // ignoring foes more than 3.5 above. Foes closer than about 0.71 skip the angle test. The
        // high lift of 0.6 against a push of 0.3 makes it lift rather than shove.
        Vec3 f = facing();
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.7F;
        double cos = Math.cos(Math.toRadians(50.0D));
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(6.0D, 3.0D, 6.0D), this::isFoe)) {
            Vec3 to = new Vec3(victim.m_20185_() - this.m_20185_(), 0.0D, victim.m_20189_() - this.m_20189_());
            if (to.m_82553_() - victim.m_20205_() * 0.5D > 5.2D) continue;
            if (victim.m_20186_() > this.m_20186_() + 3.5D) continue;
            if (to.m_82556_() > 0.5D && f.m_82526_(to.m_82541_()) < cos) continue;
            if (hurtFoe(victim, damage, to, 0.3D, 0.6D)) poison(victim, 0);
        }
        Vec3 low = groundOr(bodyPoint(0.0D, 0.0D, 3.8D));
        // Rising sweep from low in front up overhead.
        Vec3 start = new Vec3(0, -1, 0).m_82549_(f.m_82490_(0.3D)).m_82541_();
        DivineLightEntity.arc(level, bodyPoint(0.0D, 2.4D, 1.6D), sideways().m_82548_(),
                start, Math.toRadians(165.0D), 3.4D, 0.65F, VENOM_GREEN, 9);
        level.m_8767_(ScorpionlordPoison.VENOM, low.f_82479_, low.f_82480_ + 0.3D, low.f_82481_,
                16, 0.6D, 0.3D, 0.6D, 0.12D);
        dustBurst(level, low, 0.9D);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12520_, 1.6F, 0.7F);
    }

    /** Hops toward the foe, lashing down after each landing. */
    private void whipLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
        // For each hop tick h: face the foe and start a 7-tick arc at h, follow it during h..h+6,
        // then land and lash at h+7. The airborne flag keeps the final still() from cancelling the
        // arc's motion.
        boolean airborne = false;
        for (int hop : ScorpionlordMoves.LEAP_HOPS) {
            if (t == hop) {
                faceFoe(target);
                // Hop toward the foe, stopping short of it.
                Vec3 to = target == null ? m_20182_().m_82549_(facing().m_82490_(1.5D))
                        : m_20182_().m_82549_(new Vec3(target.m_20185_() - this.m_20185_(), 0.0D,
                                target.m_20189_() - this.m_20189_()).m_82541_()
                                .m_82490_(Mth.m_14008_(gapTo(target) - 2.5D, 0.0D, 2.5D)));
                beginArc(groundedTowards(to), 2.2D, 7);
                m_5496_(SoundEvents.f_12230_, 1.4F, 0.6F);
                dustBurst(level, m_20182_(), 0.9D);
            }
            if (t >= hop && t < hop + 7) { followArc(t - hop); airborne = true; }
            if (t == hop + 7) {
                land();
                lashDown(level, target, 0.0D, 0.9F);
            }
        }
        if (!airborne) still();
    }

    /** Spins its tail around itself, sweeping everyone near, then leaves a ring of puddles. */
    private void tailspin(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 14) faceFoe(target);
        if (t == 2) m_5496_(SoundEvents.f_12432_, 2.0F, 0.55F);
        // Every 4 ticks from 16 to 40 (seven times) a ring of 12 venom specks is drawn at radius
        // 5. It is offset by t radians, so the ring turns between draws.
        if (t >= 16 && t <= 40 && (t - 16) % 4 == 0) {
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.5F);
            Vec3 c = m_20182_().m_82520_(0.0D, 1.3D, 0.0D);
            for (int i = 0; i < 12; i++) {
                double a = i * (float) (Math.PI * 2) / 12.0D + t;
                level.m_8767_(ScorpionlordPoison.VENOM, c.f_82479_ + Math.cos(a) * 5.0D,
                        c.f_82480_, c.f_82481_ + Math.sin(a) * 5.0D, 1, 0.2D, 0.1D, 0.2D, 0.0D);
            }
        }
        for (int at : ScorpionlordMoves.TAILSPIN_SWEEPS) {
            if (t != at) continue;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(6.5D, 2.0D, 6.5D), this::isFoe)) {
                // The squared distance is taken to a point at the victim's own height, so only the
                // horizontal offset counts. A foe is hit within 6.2 plus half its width and below
                // 3 above the boss.
                double d = Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()));
                if (d > 6.2D + victim.m_20205_() * 0.5D || victim.m_20186_() >= m_20186_() + 3.0D) continue;
                if (hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.65F,
                        victim.m_20182_().m_82546_(m_20182_()), 0.8D, 0.2D)) poison(victim, 0);
            }
            DivineLightEntity.ring(level, m_20182_().m_82520_(0.0D, 1.3D, 0.0D),
                    new Vec3(0, 1, 0), 5.6D, VENOM_GREEN, 0.5F, 8);
        }
        // Three kind-0 puddles 4.5 blocks out, 120° apart, starting 0.6 rad from the current yaw.
        if (t == 40) {
            for (int i = 0; i < 3; i++) {
                double a = Math.toRadians(m_146908_()) + i * (float) (Math.PI * 2) / 3.0D + 0.6D;
                ScorpionlordPoison.spill(level, this, m_20182_().m_82520_(
                        -Math.sin(a) * 4.5D, 0.0D, Math.cos(a) * 4.5D), 0);
            }
        }
    }

    /** A short leap at the foe ending in a lash. */
    private void spinSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The leap is capped at 5 blocks horizontally and lasts 9 ticks. followArc receives t−2 so
        // the arc index starts at 0 on the first airborne tick.
        if (t == 2) {
            faceFoe(target);
            Vec3 to = landingNear(target, 3.4D);
            Vec3 flat = new Vec3(to.f_82479_ - this.m_20185_(), 0.0D, to.f_82481_ - this.m_20189_());
            if (flat.m_82553_() > 5.0D) to = new Vec3(this.m_20185_(), to.f_82480_, this.m_20189_())
                    .m_82549_(flat.m_82541_().m_82490_(5.0D));
            beginArc(groundedTowards(to), 2.4D, 9);
            dustBurst(level, m_20182_(), 1.0D);
            m_5496_(SoundEvents.f_12230_, 1.4F, 0.55F);
            m_5496_(SoundEvents.f_12432_, 2.0F, 0.5F);
        }
        if (t < 2) {
            still();
            faceFoe(target);
        } else if (t < 11) {
            followArc(t - 2);
        } else if (t == 11) {
            land();
            lashDown(level, target, 0.0D, 0.9F);
        } else {
            still();
        }
    }

    private void sting(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The thrust at 12 bumps thrusts, which finishAction 17 reads to cap the chain. The poison
        // level is 1 here, against 0 in the whip4 closer.
        if (t < 10) faceFoe(target);
        still();
        if (t == 2) m_5496_(SoundEvents.f_12432_, 2.0F, 0.6F);
        if (t == 12) {                                             // the thrust
            thrusts++;
            stingThrust(level, 1.2F, 1);
        }
        if (t == 20) {                                             // the sweep
            Vec3 c = bodyPoint(0.0D, 3.0D, 1.5D);
            DivineLightEntity.arc(level, c, sideways().m_82548_(),
                    facing().m_82490_(1.0D).m_82520_(0, -0.4D, 0),
                    Math.toRadians(150.0D), 4.0D, 0.7F, VENOM_GREEN, 9);
            // The sweep is a 60° half-angle cone within 5 blocks. When harmlessArc is set the
            // light arc and sound still play but nothing is hurt.
            if (!harmlessArc) {
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        this.m_20191_().m_82377_(5.0D, 3.0D, 5.0D), this::isFoe)) {
                    Vec3 to = new Vec3(victim.m_20185_() - this.m_20185_(), 0.0D, victim.m_20189_() - this.m_20189_());
                    if (to.m_82553_() < 5.0D && to.m_82556_() > 1.0E-4D && facing().m_82526_(to.m_82541_()) > 0.5D) {
                        if (hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * 0.6F, to, 0.6D, 0.2D)) {
                            poison(victim, 0);
                        }
                    }
                }
            }
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.8F);
        }
    }

    /**
     * Spills a line of {@link #LINE_PUDDLES} growing venom puddles ahead of it, all in one
     * fresh hit group.
     */
    private void venomLine(ServerLevel level) {
        // Bumping lineGroup first gives every puddle of this line the same fresh id. poisonBurst
        // uses that id so one line hits a victim once and not five times. A spill that returns
        // null is just skipped.
        lineGroup++;
        for (int i = 0; i < LINE_PUDDLES; i++) {
            ScorpionlordPoison puddle = ScorpionlordPoison.spill(level, this,
                    bodyPoint(0.0D, 0.0D, 2.5D + i * LINE_STEP), 2, i * 3);
            if (puddle != null) puddle.group(lineGroup);
        }
    }

    /**
     * Drives the stinger down along a line ahead, hurting and poisoning foes on it, then
     * spills a venom line.
     */
    private void stingThrust(ServerLevel level, float strength, int poisonLevel) {
        // The thrust runs from 3.6 up and 1 ahead down to ground level 8.5 ahead. The box query
        // spans that segment plus 1.5, and the finer tests below decide who is actually on the
        // line.
        Vec3 from = bodyPoint(0.0D, 3.6D, 1.0D);
        Vec3 tip = groundOr(bodyPoint(0.0D, 0.0D, 8.5D));

        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(from, tip).m_82400_(1.5D), this::isFoe)) {
            // The first test accepts a foe whose 0.8-inflated box the segment passes through (the
            // Optional from m_82371_ is present) or, via m_82390_, the tip.
            boolean crossed = victim.m_20191_().m_82400_(0.8D)
                    .m_82371_(from, tip.m_82520_(0, 0.3D, 0)).isPresent()
                    || victim.m_20191_().m_82400_(0.8D).m_82390_(tip);
            Vec3 low = from.m_165921_(tip, 0.55D);
            // The fallback accepts a foe within 1 block horizontally of the point 55% down the
            // segment, or within about 1.41 (squared 2.0) of the tip.
            boolean nearLine = victim.m_20275_(low.f_82479_, victim.m_20186_(), low.f_82481_) < 1.0D
                    || victim.m_20275_(tip.f_82479_, victim.m_20186_(), tip.f_82481_) < 2.0D;
            if (!crossed && !nearLine) continue;
            // struck allows one thrust hit per foe while the set holds its UUID, even if several
            // tests match.
            if (!struck.add(victim.m_20148_())) continue;
            if (hurtFoe(victim, damage, facing(), 0.8D, 0.2D)) poison(victim, poisonLevel);
        }
        DivineLightEntity.beam(level, from, tip.m_82520_(0, 0.3D, 0), VENOM_GREEN, 0.45F, 7);
        level.m_8767_(ScorpionlordPoison.VENOM, tip.f_82479_, tip.f_82480_ + 0.4D, tip.f_82481_,
                24, 0.5D, 0.4D, 0.5D, 0.12D);
        groundCrack(level, tip, 1.0D);
        venomLine(level);
        m_5496_(SoundEvents.f_12514_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12520_, 2.0F, 0.5F);
    }

    /** Slams the stinger down at {@code at}, hurting and poisoning foes within {@code radius}. */
    private void stingerSlam(ServerLevel level, Vec3 at, double radius, float strength, int poisonLevel) {
        // Circular, horizontal reach of radius plus half the foe's width: radius 2.6 with width
        // 0.6 gives 2.9, compared as 8.41 squared. Foes 3 or more above the impact point are
        // skipped.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5D, 3.0D, radius + 0.5D), this::isFoe)) {
            double reach = radius + victim.m_20205_() * 0.5D;
            if (victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_) <= reach * reach
                    && victim.m_20186_() < at.f_82480_ + 3.0D
                    && hurtFoe(victim, damage, victim.m_20182_().m_82546_(at), 0.6D, 0.35D)) {
                poison(victim, poisonLevel);
            }
        }
        slamEffect(level, at, 1.6D);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.2D, 0), new Vec3(0, 1, 0), radius + 0.6D,
                VENOM_GREEN, 0.5F, 12);
        level.m_8767_(ScorpionlordPoison.VENOM, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                30, 0.8D, 0.4D, 0.8D, 0.12D);
        m_5496_(SoundEvents.f_12515_, 2.2F, 0.45F);
        m_5496_(SoundEvents.f_11913_, 1.0F, 0.8F);
    }

    /** The Daoma wind-up: it coils in place while venom gathers at its tail. */
    private void daomaCoil(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Stands facing the foe for the whole coil. Venom gathers every other tick at 4.6 up, the
        // message and roar come at tick 2, and the dark venom burst and crack come at 12.
        still();
        faceFoe(target);
        if (t == 2) {
            say("message.wukong.scorpionlord.daoma");
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.55F);
            m_5496_(SoundEvents.f_12432_, 3.0F, 0.45F);
        }
        if (t % 2 == 0) {
            Vec3 tail = bodyPoint(0.0D, 4.6D, 0.2D);
            level.m_8767_(ScorpionlordPoison.VENOM, tail.f_82479_, tail.f_82480_, tail.f_82481_,
                    6, 0.6D, 0.6D, 0.6D, 0.02D);
        }
        if (t == 12) {
            level.m_8767_(ScorpionlordPoison.DARK_VENOM, this.m_20185_(), this.m_20186_() + 0.2D,
                    this.m_20189_(), 30, 1.6D, 0.1D, 1.6D, 0.04D);
            groundCrack(level, m_20182_(), 1.2D);
            m_5496_(SoundEvents.f_144206_, 2.0F, 0.5F);
        }
    }

    /** Rising from the knock-down: a stinger slam and four delayed puddles around it. */
    private void risePlant(ServerLevel level, @Nullable LivingEntity target, int t) {
        // At tick 12 a small slam (radius 1.8, strength 0.6) with a central puddle, plus four
        // puddles 3.6 out at 45°, 135°, 225° and 315° from the current yaw. Their fifth spill
        // argument is 3, 6, 9 and 12.
        still();
        if (t < 9) faceFoe(target);
        if (t == 4) m_5496_(SoundEvents.f_12363_, 2.0F, 0.6F);
        if (t == 12) {
            Vec3 at = groundOr(bodyPoint(0.0D, 0.0D, 2.8D));
            stingerSlam(level, at, 1.8D, 0.6F, 0);
            ScorpionlordPoison.spill(level, this, at, 0);
            for (int i = 0; i < 4; i++) {
                double a = Math.toRadians(m_146908_()) + Math.PI / 4.0D + i * Math.PI / 2.0D;
                ScorpionlordPoison.spill(level, this, m_20182_().m_82520_(
                        -Math.sin(a) * 3.6D, 0.0D, Math.cos(a) * 3.6D), 0, 3 + i * 3);
            }
            m_5496_(SoundEvents.f_12388_, 2.0F, 0.4F);
        }
    }

    /** Plants a large poison pool in front of it. */
    private void poolPlant(ServerLevel level, @Nullable LivingEntity target, int t) {
        // A kind-1 puddle is planted 2.8 ahead at tick 8. The bubbling cues fall on ticks 14, 20,
        // 26 and 32, where t % 6 == 2 inside 9..33.
        still();
        if (t < 6) faceFoe(target);
        if (t == 8) {
            Vec3 at = groundOr(bodyPoint(0.0D, 0.0D, 2.8D));
            ScorpionlordPoison.spill(level, this, at, 1);
            groundCrack(level, at, 1.6D);
            level.m_8767_(ScorpionlordPoison.VENOM, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_,
                    40, 1.2D, 0.6D, 1.2D, 0.1D);
            m_5496_(SoundEvents.f_12515_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12388_, 2.0F, 0.4F);
        }
        if (t > 8 && t < 34 && t % 6 == 2) m_5496_(SoundEvents.f_11774_, 1.6F, 0.6F);
    }

    private void beginBurrowLeap(ServerLevel level, @Nullable LivingEntity target) {
        faceFoe(target);
        // The leap covers half the gap, clamped to 2..5: a gap of 6 gives 3 and a gap of 14 gives
        // 5. With no target it leaps 4 forward.
        double reach = target == null ? 4.0D : Mth.m_14008_(gapTo(target) * 0.5D, 2.0D, 5.0D);
        Vec3 to = m_20182_().m_82549_(facing().m_82490_(reach));
        start(23, ScorpionlordMoves.LENGTH[23]);
        // As in the Daoma leap, the arc lasts one tick less than the action so it is finished when
        // finishAction lands it.
        beginArc(groundedTowards(to), 4.5D, ScorpionlordMoves.LENGTH[23] - 1);
    }

    /** Tunnels toward the foe, then waits a moment before erupting. */
    private void underground(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Tunnelling phase (underWait −1): it heads for the foe's current position at 0.32 per
        // tick. Wait phase: a 9-tick tremor, then erupt via finishAction 24.
        this.m_20242_(false);
        // Dirt particles use the material underfoot.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.5D, this.m_20189_()));
        // Falls back to Blocks.f_50493_'s default state when m_60795_ is true for the block below.
        BlockParticleOption dirt = new BlockParticleOption(ParticleTypes.f_123794_,
                ground.m_60795_() ? Blocks.f_50493_.m_49966_() : ground);

        if (underWait < 0) {
            // Tunnelling toward the target.
            Vec3 to = target == null ? m_20182_().m_82549_(facing()) : target.m_20182_();
            Vec3 flat = new Vec3(to.f_82479_ - m_20185_(), 0.0D, to.f_82481_ - m_20189_());
            // It stops within 0.8 of the target or once t reaches 12 ticks short of the action
            // length. The t cap guarantees the waiting phase begins even if the foe keeps moving
            // away.
            if (flat.m_82553_() < 0.8D || t >= ScorpionlordMoves.LENGTH[24] - 12) {
                underWait = 0;
                still();
            } else {
                Vec3 step = flat.m_82541_().m_82490_(0.32D);
                faceTowards(to);
                this.m_20334_(step.f_82479_, this.m_20184_().f_82480_, step.f_82481_);
            }
            level.m_8767_(dirt, m_20185_(), this.m_20186_() + 0.2D, m_20189_(), 10, 0.6D, 0.15D, 0.6D, 0.1D);
            if (t % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123759_, m_20185_(), this.m_20186_() + 0.2D, m_20189_(), 2, 0.4D, 0.1D, 0.4D, 0.02D);
                m_5496_(SoundEvents.f_144210_, 1.6F, 0.5F);
            }
            // Keep the action alive while it tunnels.
            actionTicks = Math.max(actionTicks, 10);
        } else {
            still();
            underWait++;
            // Waiting underground: dust tremors sell where it is.
            level.m_8767_(dirt, m_20185_(), this.m_20186_() + 0.3D, m_20189_(), 16, 0.9D, 0.3D, 0.9D, 0.15D);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), this.m_20186_() + 0.2D, m_20189_(), 4, 1.0D, 0.1D, 1.0D, 0.04D);
            // Rumbles on wait ticks 1, 4 and 7. At 9, actionTicks drops to 1 and the action ends.
            if (underWait % 3 == 1) m_5496_(SoundEvents.f_144206_, 1.6F, 0.4F);
            if (underWait >= 9) actionTicks = 1;    // erupt
        }
    }

    private void erupt(ServerLevel level, @Nullable LivingEntity target) {
        // Resetting underWait here as well as at the dive landing means no path leaves action 24
        // half-way between phases.
        underWait = -1;
        start(25, ScorpionlordMoves.LENGTH[25]);
        // Hits everything within 2.8 with a lift of 1.0, stronger upward than the dive landing's
        // 0.3.
        strikeAround(m_20182_(), 2.8D, 1.1F, 0.4D, 1.0D);
        earthBurst(level, m_20182_(), 2.8D);
        m_5496_(SoundEvents.f_11913_, 1.4F, 0.7F);
        // The arc goes to its own position, so the eruption is a 1.8-high hop in place, followed
        // by action 25 for its first 10 ticks.
        beginArc(m_20182_(), 1.8D, 10);
        faceFoe(target);
    }

    /** Clamps onto a foe in front. */
    private void clampDown(ServerLevel level, @Nullable LivingEntity target) {
        // Reach 3.0 against 3.2 in catchOverhead. catchFoe subtracts 1, so a foe must be within an
        // edge gap of 2.0 to be caught.
        held = catchFoe(3.0D);
        m_5496_(SoundEvents.f_12316_, 1.8F, 0.55F);
        Vec3 at = groundOr(bodyPoint(0.0D, 0.0D, 2.6D));
        dustBurst(level, at, 1.2D);
        if (held == null) {
            // Nothing caught — the claws hit the ground.
            groundCrack(level, at, 1.4D);
            m_5496_(SoundEvents.f_11668_, 0.5F, 0.6F);
        }
    }

    /** Lifts the held foe, then slams it down in front. */
    private void grabHold(ServerLevel level, int t) {
        // While the victim is alive and present, it is raised, slammed at tick 14, and pinned
        // afterwards. Otherwise it is released and finishAction 29 still runs the closing sweep.
        still();
        LivingEntity victim = held;
        if (victim != null && victim.m_6084_() && !victim.m_213877_()) {
            if (t < 14) {
                // The hold point rises 0.12 per tick: at t = 10 it is 3.4 up, 2 ahead. The victim
                // is lowered by half its height so its middle sits there.
                Vec3 hold = bodyPoint(0.0D, 2.2D + t * 0.12D, 2.0D);
                moveVictim(victim, hold.m_82492_(0, victim.m_20206_() * 0.5D, 0));
            } else if (t == 14) {
                Vec3 down = groundOr(bodyPoint(0.0D, 0.0D, 2.6D));
                moveVictim(victim, down);
                victim.f_19802_ = 0;
                // The slam deals 1.4× damage with no push. The victim is moved to the same ground
                // spot again after the hit so it stays pinned.
                hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * 1.4F, Vec3.f_82478_, 0.0D, 0.0D);
                moveVictim(victim, down);
                slamEffect(level, down, 1.8D);
                m_5496_(SoundEvents.f_11913_, 1.0F, 0.9F);
            } else {
                moveVictim(victim, groundOr(bodyPoint(0.0D, 0.0D, 2.6D)));
            }
            return;
        }
        release();
    }

    /** A claw blow; {@code style} picks the shape of the light trail. */
    private void clawBlow(ServerLevel level, double reach, double halfAngle, float strength, double push,
                          double lift, int style) {
        // strike (inherited) deals the hit. style only picks the light trail: 0/1 are rising
        // diagonals from the right or left, 4 is an upward scoop, 5 is a 220° backhand from
        // behind, and any other style is a flat sweep across the full 2 × halfAngle.
        strike(reach, halfAngle, strength, push, lift);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.55F);
        m_5496_(SoundEvents.f_12357_, 1.5F, 0.8F);
        Vec3 f = facing();
        Vec3 left = sideways();
        Vec3 right = left.m_82548_();
        Vec3 center = m_20182_().m_82520_(0, 2.0D, 0).m_82549_(f.m_82490_(0.8D));
        double h = Math.toRadians(halfAngle);
        switch (style) {
            case 0, 1 -> {
                Vec3 from = style == 0 ? right : left;
                Vec3 start = from.m_82490_(0.6D).m_82520_(0, 0.8D, 0).m_82541_();
                Vec3 normal = start.m_82537_(f).m_82541_();
                DivineLightEntity.arc(level, center, normal, start, Math.toRadians(150.0D), reach * 0.75D,
                        0.65F, CLAW_GOLD, 9);
                DivineLightEntity.arc(level, center.m_82549_(f.m_82490_(0.3D)), normal, start,
                        Math.toRadians(135.0D), reach * 0.62D, 0.4F, CLAW_GOLD, 8);
            }
            case 4 -> {
                Vec3 start = new Vec3(0, -1, 0).m_82549_(f.m_82490_(0.3D));
                DivineLightEntity.arc(level, center.m_82549_(right.m_82490_(0.5D)), right, start,
                        Math.toRadians(160.0D), reach * 0.7D, 0.7F, CLAW_GOLD, 9);
            }
            case 5 -> {
                Vec3 start = f.m_82548_();
                DivineLightEntity.arc(level, center.m_82546_(f.m_82490_(0.8D)), new Vec3(0, 1, 0), start,
                        Math.toRadians(220.0D), reach * 0.85D, 0.6F, CLAW_GOLD, 9);
            }
            default -> {
                boolean toLeft = style == 2;
                // Style 2 starts on the right and turns through the upward normal, and style 3
                // mirrors it. At 90° half-angle the start is straight to the side and the trail
                // covers 180°.
                Vec3 start = f.m_82490_(Math.cos(h)).m_82549_((toLeft ? right : left).m_82490_(Math.sin(h)));
                Vec3 normal = new Vec3(0, toLeft ? 1.0D : -1.0D, 0);
                DivineLightEntity.arc(level, center.m_82492_(0, 0.3D, 0), normal, start, 2.0D * h,
                        reach * 0.85D, 0.55F, CLAW_GOLD, 8);
            }
        }
        Vec3 mid = center.m_82549_(f.m_82490_(reach * 0.6D));
        level.m_8767_(ParticleTypes.f_123766_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private void leftBlow(ServerLevel level) {
        // A fixed 80° half-angle blow at reach 4.2 and strength 0.7, trailing from front-left.
        strike(4.2D, 80.0D, 0.7F, 0.5D, 0.1D);
        m_5496_(SoundEvents.f_12317_, 1.8F, 0.7F);
        Vec3 f = facing();
        Vec3 left = sideways();
        Vec3 center = m_20182_().m_82520_(0, 1.8D, 0).m_82549_(f.m_82490_(0.6D));
        Vec3 start = f.m_82490_(0.3D).m_82549_(left.m_82490_(0.9D));
        DivineLightEntity.arc(level, center, new Vec3(0, -1, 0), start,
                Math.toRadians(140.0D), 3.6D, 0.4F, 0xE8D6A0, 8);
    }

    private void tailWhip(ServerLevel level, double reach, double halfAngle, float strength) {
        // A tailSweep with fixed knockback 0.8 and lift 0.25. The shared poison rule applies, so
        // strengths under 1.0 give level 0.
        tailSweep(level, reach, halfAngle, strength, 0.8D, 0.25D);
    }

    private void tailSweep(ServerLevel level, double reach, double halfAngle, float strength,
                           double knockback, double y) {
        // Hits by reach measured from the foe's outer edge, a height cap of 3, and the angle to
        // facing. The clamp before acos keeps a dot product just past ±1 from giving NaN. Foes
        // within about 0.71 skip the angle test.
        Vec3 f = facing();
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 1.0D, 2.5D, reach + 1.0D), this::isFoe)) {
            Vec3 to = new Vec3(victim.m_20185_() - this.m_20185_(), 0.0D, victim.m_20189_() - this.m_20189_());
            // Reach is gated on the foe's outer body, not its centre.
            if (to.m_82553_() - victim.m_20205_() * 0.5D > reach) continue;
            // A sweep is a ground arc: a foe high above rides it out.
            if (victim.m_20186_() > this.m_20186_() + 3.0D) continue;
            if (to.m_82556_() > 0.5D) {
                double ang = Math.toDegrees(Math.acos(Mth.m_14008_(f.m_82526_(to.m_82541_()), -1.0D, 1.0D)));
                if (ang > halfAngle) continue;
            }
            if (hurtFoe(victim, damage, to, knockback, y)) {
                // Only full-strength sweeps (strength 1.0 or more, as in action 31) poison at
                // level 1. All the others poison at level 0.
                poison(victim, strength >= 1.0F ? 1 : 0);
            }
        }
        Vec3 c = m_20182_().m_82520_(0.0D, 1.1D, 0.0D);
        Vec3 left = sideways();
        // The drawn trail is capped at 170° half-angle, so a 180° sweep draws a 340° ring instead
        // of overlapping itself.
        double h = Math.toRadians(Math.min(halfAngle, 170.0D));
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_(left.m_82548_().m_82490_(Math.sin(h)));
        DivineLightEntity.arc(level, c, new Vec3(0, 1, 0), start.m_82541_(),
                2.0D * h, reach * 0.9D, 0.6F, VENOM_GREEN, 9);
        DivineLightEntity.arc(level, c.m_82520_(0, 0.3D, 0), new Vec3(0, 1, 0), start.m_82541_(),
                2.0D * h, reach * 0.7D, 0.35F, 0xE8D6A0, 8);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.45F);
        m_5496_(SoundEvents.f_12520_, 1.6F, 0.6F);

        // Venom along the swept arc.
        for (int i = 0; i < 10; i++) {
            // Ten venom points spaced evenly from −halfAngle to +halfAngle in 9 steps. For 150°
            // they fall at −150°, about −116.7°, and so on up to +150°.
            double a = -Math.toRadians(halfAngle) + i * Math.toRadians(halfAngle * 2.0D) / 9.0D;
            Vec3 dir = f.m_82524_((float) a);
            Vec3 p = c.m_82549_(dir.m_82490_(reach * 0.8D));
            level.m_8767_(ScorpionlordPoison.VENOM, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.2D, 0.2D, 0.2D, 0.0D);
        }
    }

    /**
     * A tail lash straight down, offset by {@code side}; it leaves a venom puddle where it lands.
     */
    private void lashDown(ServerLevel level, @Nullable LivingEntity target, double side, float strength) {
        // The default impact is 4.2 ahead, shifted by side. A foe between 2 and 6.5 blocks away
        // and within about 53° of facing (dot above 0.6) pulls the impact onto itself, at the
        // boss's own height before grounding.
        Vec3 point = bodyPoint(side, 0.0D, 4.2D);
        // Land on the foe if it is in front and within reach.
        if (target != null) {
            Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
            double d = to.m_82553_();
            if (d > 2.0D && d < 6.5D && facing().m_82526_(to.m_82541_()) > 0.6D) {
                point = new Vec3(target.m_20185_(), this.m_20186_(), target.m_20189_());
            }
        }
        Vec3 at = groundOr(point);

        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(2.2D, 3.0D, 2.2D), this::isFoe)) {
            // The existing comment means a 2-block horizontal radius: 4.0 is its square. Damage
            // only reaches a foe whose centre is within that radius.
            if (victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_) > 4.0D) continue;  // r=2
            if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(m_20182_()), 0.4D, 0.3D)) {
                poison(victim, 0);
            }
        }
        // The blade: over the top and down hard.
        Vec3 over = bodyPoint(side * 0.5D, 4.5D, 1.0D);
        DivineLightEntity.arc(level, over.m_165921_(at, 0.5D), sideways(),
                over.m_82546_(at).m_82541_(), Math.toRadians(110.0D), over.m_82554_(at) * 0.5D, 0.5F, VENOM_GREEN, 8);
        slamEffect(level, at, 1.0D);
        level.m_8767_(ScorpionlordPoison.VENOM, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_, 16, 0.5D, 0.3D, 0.5D, 0.1D);
        // Every lash leaves a kind-0 puddle at the impact, so whip and leap chains spread puddles
        // as they go.
        ScorpionlordPoison.spill(level, this, at, 0);
        m_5496_(SoundEvents.f_12515_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12316_, 1.4F, 0.6F);
    }

    /** Poisons a living victim for the configured time. */
    void poison(LivingEntity victim, int strength) {
        // A configured duration of zero or less switches poison off. strength becomes the effect
        // amplifier of MobEffects.f_19614_, and the boss is passed as the effect's source.
        int ticks = ScorpionlordConfig.poisonTicks();
        if (ticks <= 0 || !victim.m_6084_()) return;
        victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, ticks, strength), this);
    }

    /**
     * Contact damage from a puddle. Puddles of one venom line ({@code group} non-zero) hit
     * each victim only once in a row.
     */
    void poisonBurst(ServerLevel level, Vec3 center, double radius, float strength, int group) {
        // Reach is radius plus half the foe's width, with a 2.5 height cap. A non-zero group is
        // always recorded, even when the hit is skipped. Groups 3, 3, 4, 3 in turn therefore hit
        // on the first, third and fourth burst.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5D, 2.5D, radius + 0.5D), this::isFoe)) {
            if (victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_) > (radius + victim.m_20205_() * 0.5D) * (radius + victim.m_20205_() * 0.5D)
                    || victim.m_20186_() >= center.f_82480_ + 2.5D) continue;
            if (group != 0) {
                Integer last = lineHits.put(victim.m_20148_(), group);
                if (last != null && last == group) continue;
            }
            // Caps the victim's f_19802_ at 0 so each puddle pulse can land.
            victim.f_19802_ = Math.min(victim.f_19802_, 0);
            if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(center), 0.5D, 0.3D)) poison(victim, 0);
        }
    }

    /**
     * Weak damage to foes standing in a settled puddle.
     */
    void poisonSoak(ServerLevel level, Vec3 center, double radius) {
        // 0.12× damage within the bare radius, ignoring width. The vertical window of −0.6 to 0.5
        // only catches foes standing at the puddle's level. It calls m_6469_ with blowSource()
        // directly instead of hurtFoe, so there is no knockback, and poison and the spatter follow
        // only when that call returns true.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.12F;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5D, 1.2D, radius + 0.5D), this::isFoe)) {
            double above = victim.m_20186_() - center.f_82480_;
            if (victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_) > radius * radius
                    || above <= -0.6D || above >= 0.5D) continue;
            victim.f_19802_ = 0;
            if (victim.m_6469_(blowSource(), damage)) {
                poison(victim, 0);
                level.m_8767_(ScorpionlordPoison.VENOM, victim.m_20185_(), victim.m_20186_() + 0.3D,
                        victim.m_20189_(), 6, 0.3D, 0.2D, 0.3D, 0.02D);
            }
        }
    }

    /** A puddle reports for duty. */
    void addPoison(ScorpionlordPoison poison) {
        // Entries whose m_6084_ is false are pruned first, so the list does not grow with expired
        // puddles over a long fight.
        poisons.removeIf(p -> !p.m_6084_());
        poisons.add(poison);
    }

    /**
     * The list is not part of the saved tag. The second pass, within 40 blocks and filtered by
     * ownedBy, also reaches puddles the list does not hold. Releasing last drops any grabbed
     * victim.
     */
    @Override
    protected void cleanUp(ServerLevel level) {
        // The owner's puddles never outlive it.
        for (ScorpionlordPoison poison : poisons) poison.m_146870_();
        poisons.clear();
        for (ScorpionlordPoison poison : level.m_6443_(ScorpionlordPoison.class,
                this.m_20191_().m_82400_(40.0D), p -> p.ownedBy(this))) {
            poison.m_146870_();
        }
        release();
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Its own earlier hit's immunity doesn't swallow the next blow.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        // Zero or negative damage only pushes the foe, along the flattened away vector, and
        // returns false so callers skip poison. It does nothing when push is zero or away has no
        // horizontal part.
        if (damage <= 0.0F) {
            // Knockback only.
            Vec3 flat = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
            if (push > 0.0D && flat.m_82556_() > 1.0E-4D) {
                flat = flat.m_82541_();
                victim.m_147240_(push, -flat.f_82479_, -flat.f_82481_);
            }
            return false;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    /** The foe in front within {@code reach} to grab, preferring the current target. */
    @Nullable
    private LivingEntity catchFoe(double reach) {
        // Filters: an edge gap of at most reach − 1, a height of at most 3.5, a dot of at least
        // 0.35 with facing, and not FormLogic.grabImmune. The current target scores −1 and wins
        // whenever it qualifies; otherwise the nearest centre wins.
        Vec3 f = facing();
        LivingEntity target = m_5448_();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 1.0D, 2.0D, reach + 1.0D), this::isFoe)) {
            Vec3 to = new Vec3(victim.m_20185_() - this.m_20185_(), 0.0D, victim.m_20189_() - this.m_20189_());
            double gap = to.m_82553_() - (this.m_20205_() + victim.m_20205_()) * 0.5D;
            if (gap > reach - 1.0D) continue;
            if (victim.m_20206_() > 3.5F) continue;
            if (to.m_82556_() > 1.0E-4D && f.m_82526_(to.m_82541_()) < 0.35D) continue;
            if (FormLogic.grabImmune(victim)) continue;
            double score = victim == target ? -1.0D : to.m_82553_();
            if (score < bestScore) {
                bestScore = score;
                best = victim;
            }
        }
        return best;
    }

    private static void moveVictim(LivingEntity victim, Vec3 to) {
        // Velocity and f_19789_ are reset before the move, and f_19864_ is raised after it, on
        // every call.
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0.0F;
        if (victim instanceof ServerPlayer player) {
            player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        } else {
            victim.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        victim.f_19864_ = true;
    }

    private void release() {
        // Only forgets the reference. The victim stays wherever it was last moved.
        held = null;
    }

    private void lunge(@Nullable LivingEntity target, double speed, double stopGap) {
        // Stands still once the edge gap is under stopGap, so repeated lunges stop at the foe
        // instead of pushing into it.
        if (target != null && gapTo(target) < stopGap) {
            still();
        } else {
            stepForward(speed);
        }
    }

    private void hopBack(double distance) {
        // The spot is distance blocks straight back along facing, made reachable by
        // groundedTowards, for a 1.4-high, 10-tick arc.
        Vec3 back = m_20182_().m_82546_(facing().m_82490_(distance));
        beginArc(groundedTowards(back), 1.4D, 10);
        m_5496_(SoundEvents.f_12230_, 1.2F, 0.7F);
    }

    private Vec3 groundedTowards(Vec3 to) {
        // The probe runs from 1.5 above the feet to 1.5 above the goal, and the result is lowered
        // by the same 1.5 back to foot level.
        return openTowards(m_20182_().m_82520_(0, 1.5D, 0), to.m_82520_(0, 1.5D, 0)).m_82492_(0, 1.5D, 0);
    }

    private void land() {
        this.m_20242_(false);
        // Keeps only the vertical velocity, so horizontal arc motion stops on landing.
        this.m_20256_(this.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
    }

    private Vec3 sideways() {
        Vec3 f = facing();
        // A horizontal perpendicular to facing; callers treat it as left. Facing (0, 0, 1) gives
        // (1, 0, 0).
        return new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
    }

    public Vec3 clawPoint() {
        // Offsets follow the side, height, forward order the other bodyPoint calls use: 1.3 to the
        // right side, 2 up, 2.4 ahead.
        return bodyPoint(-1.3D, 2.0D, 2.4D);
    }

    private Vec3 clawTip() {
        return bodyPoint(-1.1D, 0.2D, 3.0D);
    }

    /** The nearest standing spot at {@code at}, searched from 3 above to 5 below its feet. */
    @Nullable
    Vec3 groundAt(Vec3 at) {
        // The scan uses the boss's own feet height, not at's y. It takes the highest level from 3
        // above to 5 below whose block below has a non-empty collision shape and whose feet block
        // has an empty one. It returns null if none of the nine levels fits.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, this.m_20186_(), at.f_82481_);
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    private Vec3 groundOr(Vec3 at) {
        Vec3 ground = groundAt(at);
        // groundOr falls back to the raw point when groundAt finds nothing, so effects still play
        // in mid-air.
        return ground == null ? at : ground;
    }

    private void slamEffect(ServerLevel level, Vec3 at, double size) {
        dustBurst(level, at, size);
        groundCrack(level, at, size);
        m_5496_(SoundEvents.f_12037_, 1.8F, 0.6F);
    }

    private void earthBurst(ServerLevel level, Vec3 at, double size) {
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        if (ground.m_60795_()) ground = Blocks.f_50493_.m_49966_();
        // Particle counts scale with size: 2.2 gives 154 block particles and 44 of the second
        // kind.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), at.f_82479_, at.f_82480_ + 0.6D,
                at.f_82481_, (int) (70.0D * size), size * 0.6D, 0.8D, size * 0.6D, 0.3D);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, (int) (20.0D * size),
                size * 0.5D, 0.6D, size * 0.5D, 0.08D);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 2, 0.6D, 0.3D, 0.6D, 0.0D);
        m_5496_(SoundEvents.f_144206_, 2.5F, 0.5F);
        m_5496_(SoundEvents.f_11993_, 2.5F, 0.5F);
    }

    /**
     * Checks run in order: wait at half health, rear takedown, then poise.
     */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Half health crossed but Daoma not begun yet: the phase check takes over.
        if (getAction() == 0 && (phasesDone & 2) == 0 && this.m_21223_() <= this.m_21233_() * 0.5F) return;
        // Hit from behind while idle: turn on the attacker with the rear takedown.
        if (getAction() == 0 && rearCooldown == 0 && source.m_7639_() instanceof LivingEntity attacker
                && attacker.m_20270_(this) < 6.0D && behind(attacker)) {
            // A blow from behind within 6 blocks while idle retargets the attacker and starts the
            // takedown, also adding no poise.
            this.m_6710_(attacker);
            lastMove = 7;
            rearCooldown = 50;
            faceFoe(attacker);
            start(7, ScorpionlordMoves.LENGTH[7]);
            return;
        }
        poise += amount;
        // Reaching 70 poise only staggers when canStagger allows the current action and tick.
        // Otherwise poise keeps accumulating and decays in tickCooldowns.
        if (poise >= 70.0F && canStagger(getAction(), stageTime)) {
            poise = 0.0F;
            release();
            this.m_20242_(false);
            m_5496_(SoundEvents.f_12360_, 2.0F, 0.6F);
            // The first frontal stagger knocks it down; later ones are a short flinch.
            if (!knockedDown && inFront(source)) {
                knockedDown = true;
                start(38, ScorpionlordMoves.LENGTH[38]);
            } else {
                start(32, ScorpionlordMoves.LENGTH[32]);
            }
        }
    }

    private boolean inFront(DamageSource source) {
        // A source with no position counts as not in front. A source on the boss's own spot counts
        // as in front. Otherwise a dot above 0.3 with facing (about 72°) is required.
        Vec3 from = source.m_7270_();
        if (from == null) return false;
        Vec3 to = new Vec3(from.f_82479_ - this.m_20185_(), 0.0D, from.f_82481_ - this.m_20189_());
        return to.m_82556_() < 1.0E-4D || facing().m_82526_(to.m_82541_()) > 0.3D;
    }

    private static boolean canStagger(int action, int t) {
        // Windows: idle and a few open moves always; the flinch itself never; the seven-hit combo
        // from its final slam; the rush finisher after tick 10; the sting after its sweep at 20.
        return switch (action) {
            case 0, 2, 18, 21, 30 -> true;
            case 32 -> false;
            case 3 -> t >= ScorpionlordMoves.SEVEN_HITS[6];
            case 6 -> t > 10;
            case 17 -> t > 20;
            default -> false;
        };
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12432_;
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
        // Varies the pitch between 0.55 and 0.65 per call.
        return 0.55F + f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected float m_6121_() {
        return 2.2F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12010_, 0.9F, 0.8F);
        m_5496_(SoundEvents.f_12435_, 0.6F, 0.6F);
    }

    @Override
    public int m_8100_() {
        return 180;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only these two flags are saved beyond the superclass. Poise, cooldowns, the held victim,
        // underWait and lineHits start from their field defaults after a reload.
        super.m_7380_(tag);
        tag.m_128379_("IntroPending", introPending);
        tag.m_128379_("KnockedDown", knockedDown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        introPending = tag.m_128471_("IntroPending");
        knockedDown = tag.m_128471_("KnockedDown");
    }
}
