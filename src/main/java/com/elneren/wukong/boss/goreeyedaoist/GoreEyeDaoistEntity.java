package com.elneren.wukong.boss.goreeyedaoist;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Gore-Eye Daoist: a chapter boss that fights with a staff and his own blood.
 *
 * Staff blows leave pools of blood on the ground; he throws drops, darts and a ball of
 * blood, and in the latter half of the fight he drains his pools back to heal, then bursts.
 *
 *   1 SLAM        staff slam with a shockwave ring; spills three pools
 *   2 RAIN        short strike, then blood drops rain around the foe
 *   3 SPRAY       a fan of blood from the staff tip; two pools ahead of him
 *   4 UPPERCUT    close-range sweep upward
 *   5 SWING       sweeping strike; may chain into THRUST
 *   6 THRUST      step in and lunge along a line
 *   7 DARTS       a volley of darts from the hump
 *   8 DANCE       three hops with darts, ending in DANCE_SMASH
 *   9 DANCE_SMASH slam with a shockwave; bursts nearby pools
 *  10 BALL        hurls a ball of blood at the foe
 *  11 SUCTION     latter half only: drains the pools to heal
 *  12 BURST       explosion after the drain
 *  13 SPENT       recovery after the burst
 *  14 STAGGER     poise broken by a heavy blow
 */
public class GoreEyeDaoistEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.3f;
    public static final float HEIGHT = 2.5f;

    /**
     * Action 0 means idle: startMove starts only from 0, and the stagger chain sets 0 before
     * restarting. Ids therefore run from 1 to ACTION_COUNT - 1.
     */
    public static final int SLAM = 1, RAIN = 2, SPRAY = 3, UPPERCUT = 4, SWING = 5,
        THRUST = 6, DARTS = 7, DANCE = 8, DANCE_SMASH = 9, BALL = 10, SUCTION = 11,
        BURST = 12, SPENT = 13, STAGGER = 14, ACTION_COUNT = 15;

    /**
     * Indexed by action id; slot 0 is never set.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static { LENGTH[SLAM] = 46; LENGTH[RAIN] = 50; LENGTH[SPRAY] = 38; LENGTH[UPPERCUT] = 26;
        LENGTH[SWING] = 30; LENGTH[THRUST] = 26; LENGTH[DARTS] = 46; LENGTH[DANCE] = 64;
        LENGTH[DANCE_SMASH] = 34; LENGTH[BALL] = 30; LENGTH[SUCTION] = 60; LENGTH[BURST] = 16;
        LENGTH[SPENT] = 44; LENGTH[STAGGER] = 18; }

    /** Moves that may be started directly; Thrust only follows a Swing. */
    public static final int[] MOVES = { SLAM, RAIN, SPRAY, UPPERCUT, SWING, DARTS, DANCE, BALL, SUCTION };
    /** Hop keyframes (tick, over a DANCE of 64 ticks): airborne spans 6–18, 24–36, 42–54. */
    static final int[] HOPS = { 6, 24, 42 };
    /**
     * Each hop runs from its launch tick to launch + 11 and lands at launch + HOP_TICKS. With HOPS
     * 6, 24, 42 the last landing is at tick 54, inside DANCE's 64 ticks. If HOPS or HOP_TICKS push
     * a landing to 64 or beyond, the landing step never runs before DANCE_SMASH starts.
     */
    static final int HOP_TICKS = 12;
    /** Suction tick at which the pools start draining. */
    static final int DRAIN_AT = 8;
    /** Ticks each pool takes to drain. */
    static final int DRAIN_TICKS = 40;

    /**
     * The list may hold dead pools. It is pruned in addPool, livePools and danceSmash, not every
     * tick.
     */
    private final List<GoreEyeDaoistPoolEntity> pools = new ArrayList<>();
    /**
     * These are tick stamps of blows taken, oldest first. Stamps older than 40 ticks are dropped
     * in tickCooldowns.
     */
    private final Deque<Integer> recentHits = new ArrayDeque<>();

    /**
     * -1 matches no move, so nothing is excluded on the first choice.
     */
    private int lastMove = -1;
    private int movesSinceBreather;
    private float poise;
    /** Cooldown until another Suction may start. */
    private static final int SUCTION_COOLDOWN = 500;
    private int suctionReady;
    /** Amount healed by the current Suction — capped. */
    private int suctionHeal;
    /** Whether the current Swing chains into a Thrust; set once per swing. */
    private boolean thrustNext;
    /**
     * null means the Swing rolls its own chance. A value set through setThrustNext overrides
     * exactly one Swing.
     */
    @Nullable private Boolean forcedThrust;

    private static final int MAX_POOLS = 12;

    public GoreEyeDaoistEntity(EntityType<? extends GoreEyeDaoistEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        m_274367_(1.1F);
        this.f_21364_ = 90;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 310.0)
            .m_22268_(Attributes.f_22281_, 14.0)
            .m_22268_(Attributes.f_22284_, 6.0)
            .m_22268_(Attributes.f_22285_, 1.0)
            .m_22268_(Attributes.f_22278_, 0.6)
            .m_22268_(Attributes.f_22277_, 64.0)
            .m_22268_(Attributes.f_22279_, 0.27);
    }

    // ---- chapter-boss contract ----

    @Override protected double configuredHealth() { return GoreEyeDaoistConfig.health(); }
    @Override protected double configuredDamage() { return GoreEyeDaoistConfig.damage(); }
    /**
     * This value matches the 2.6 melee band in chooseMove.
     */
    @Override protected double keepDistance() { return 2.6; }
    @Override protected double runSpeed() { return 1.3; }

    /** Attack damage scaled by a move's strength. */
    private float power(float base) { return (float) this.m_21133_(Attributes.f_22281_) * base; }

    /** Glows while draining and bursting. */
    public boolean isGlowing() {
        int a = getAction();
        return a == SUCTION || a == BURST;
    }

    /** The drain opens once he falls to half health or below. */
    public boolean inLatterHalf() {
        // With 310 at full, this opens at 155 or less.
        return m_21223_() <= m_21233_() * 0.5f;
    }

    @Override
    protected void tickCooldowns() {
        poise = Math.max(0, poise - 0.5f);
        if (suctionReady > 0) suctionReady--;
        // recent-hit window for the melee brain's panic uppercut
        while (!recentHits.isEmpty() && this.f_19797_ - recentHits.peekFirst() > 40) recentHits.pollFirst();
    }

    // ---- the open-ground brain ----

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity foe, double dist) {
        // gap takes half of both m_20205_() values off dist. For example, dist 4.0 with values 1.3
        // and 0.6 gives a gap of 3.05, which falls in the middle band.
        double gap = dist - (this.m_20205_() + foe.m_20205_()) * 0.5;
        List<int[]> pool = new ArrayList<>();
        if (gap < 2.6) {
            // melee: sweep, spray, slam, or the uppercut, likelier when recently hit
            add(pool, SWING, 3);
            add(pool, SPRAY, 2);
            add(pool, SLAM, 2);
            add(pool, UPPERCUT, recentHits.size() >= 1 ? 2 : 1);
        } else if (gap < 7.0) {
            add(pool, SLAM, 3);
            add(pool, SPRAY, gap < 5.0 ? 2 : 0);
            add(pool, RAIN, 2);
            add(pool, BALL, 1);
            add(pool, DANCE, 1);
            add(pool, DARTS, 1);
        } else if (gap < 16.0) {
            add(pool, DARTS, 3);
            add(pool, BALL, 2);
            add(pool, RAIN, 2);
            add(pool, DANCE, 2);
        } else {
            return false; // too far: keep pacing toward the foe
        }
        // the drain: latter half and off cooldown, favoured while pools lie about
        if (inLatterHalf() && suctionReady == 0) add(pool, SUCTION, livePools() > 0 ? 6 : 3);

        // The previous move is excluded, so no move repeats back to back, and zero weights are
        // dropped. SPRAY beyond a gap of 5.0 carries weight 0, for example. If nothing remains,
        // the caller keeps pacing.
        pool.removeIf(w -> w[0] == lastMove || w[1] <= 0);
        int total = 0;
        for (int[] w : pool) total += w[1];
        if (total == 0) return false;
        // With the melee weights SWING 3, SPRAY 2, SLAM 2 and UPPERCUT 1, the total is 8. A roll
        // of 0–2 picks SWING, 3–4 SPRAY, 5–6 SLAM and 7 UPPERCUT.
        int roll = f_19796_.m_188503_(total);
        for (int[] w : pool) {
            roll -= w[1];
            if (roll < 0) return startMove(w[0]);
        }
        // This line is reached only if the roll is not below total.
        return false;
    }

    private static void add(List<int[]> pool, int move, int weight) { pool.add(new int[]{move, weight}); }

    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        // SUCTION is refused outside the latter half even when started from outside the chooser.
        if (move == SUCTION && !inLatterHalf()) return false;
        LivingEntity foe = m_5448_();
        // lastMove is recorded for every start, the panic uppercut included, and the chooser
        // excludes it next time.
        lastMove = move;
        movesSinceBreather++;
        faceFoe(foe);
        if (move == SWING) {
            // The chain is decided when the Swing starts, not when it ends. A forced choice is
            // used once and then cleared; otherwise the chain chance is 0.55.
            thrustNext = forcedThrust != null ? forcedThrust : f_19796_.m_188501_() < 0.55f;
            forcedThrust = null;
        }
        // suctionHeal is reset here, so the five-fold cap in absorb applies to each Suction
        // separately. The 500-tick cooldown drops by one in each tickCooldowns call.
        if (move == SUCTION) { suctionReady = SUCTION_COOLDOWN; suctionHeal = 0; }
        start(move, LENGTH[move]);
        return true;
    }

    // ---- external hooks ----

    /** Force the next Swing to chain its thrust (or not). */
    public void setThrustNext(boolean thrust) { forcedThrust = thrust; }

    /** Hold off any new move choice for at least {@code ticks}. */
    public void holdMoves(int ticks) { this.moveCooldown = Math.max(this.moveCooldown, ticks); }

    /** Every third move he takes a longer rest. */
    private void breather() {
        // After every third move since the last long rest, the rest is 36. Otherwise it is 14 plus
        // m_188503_(12).
        if (movesSinceBreather >= 3) { movesSinceBreather = 0; rest(36); }
        else rest(14 + f_19796_.m_188503_(12));
    }

    // ---- move bodies ----

    @Override
    protected void whileActing(ServerLevel level, int a, @Nullable LivingEntity foe, int tick) {
        switch (a) {
            case SLAM -> slam(level, foe, tick);
            case RAIN -> rain(level, foe, tick);
            case SPRAY -> spray(level, foe, tick);
            case UPPERCUT -> {
                still();
                if (tick < 7) faceFoe(foe);
                if (tick == 2) this.m_5496_(SoundEvents.f_12307_, 1.2F, 0.6F);
                if (tick == 9) {
                    strike(2.9, 80, 1.0f, 0.7, 0.75);
                    Vec3 toward = facing();
                    // side is facing turned a quarter turn in the horizontal plane; facing (0, 0,
                    // 1) gives side (1, 0, 0).
                    Vec3 side = new Vec3(toward.f_82481_, 0, -toward.f_82479_);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.3, 0).m_82549_(toward.m_82490_(0.5)),
                        side.m_82548_(), toward.m_82490_(0.3).m_82520_(0, -1.0, 0), Math.toRadians(150), 2.4, 0.4F, 0xFF1E2E, 8);
                    this.m_5496_(SoundEvents.f_12314_, 1.6F, 0.7F);
                }
            }
            case SWING -> {
                still();
                if (tick < 10) faceFoe(foe);
                if (tick == 12) swing(level, 3.3, 70, 1.0f);
            }
            case THRUST -> {
                if (tick < 8) { faceFoe(foe); still(); }
                else if (tick < 12) stepForward(0.18);
                else still();
                if (tick == 10) {
                    Vec3 from = m_20182_().m_82520_(0, 1.3, 0);
                    Vec3 to = from.m_82549_(facing().m_82490_(4.2));
                    strikeLine(from, to, 1.3, 1.1f, 0.5);
                    DivineLightEntity.beam(level, from.m_82549_(facing().m_82490_(0.8)), to, 0xFF1E2E, 0.12F, 6);
                    this.m_5496_(SoundEvents.f_12316_, 1.4F, 0.6F);
                }
            }
            case DARTS -> darts(level, foe, tick);
            case DANCE -> dance(level, foe, tick);
            case DANCE_SMASH -> danceSmash(level, foe, tick);
            case BALL -> {
                still();
                if (tick < 11) faceFoe(foe);
                if (tick == 4) this.m_5496_(SoundEvents.f_12548_, 1.2F, 0.7F);
                if (tick == 12) {
                    Vec3 aim = foe == null ? m_20182_().m_82549_(facing().m_82490_(6)) : foe.m_20182_();
                    GoreEyeDaoistBloodEntity.ball(level, this, staffTop(), aim, power(0.9f));
                    this.m_5496_(SoundEvents.f_12384_, 1.4F, 0.5F);
                }
            }
            case SUCTION -> suction(level, tick);
            case BURST -> {
                still();
                if (tick == 1) explode(level);
            }
            case SPENT -> {
                still();
                if (tick % 12 == 0) this.m_5496_(SoundEvents.f_12320_, 1.0f, 0.6f);
            }
            case STAGGER -> { if (tick < 5) stepForward(-0.15); else still(); }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int a, @Nullable LivingEntity foe) {
        switch (a) {
            case SWING -> {
                // THRUST is started directly, not through startMove. So lastMove stays SWING,
                // movesSinceBreather is not counted, and THRUST's own finish falls to the default
                // breather.
                if (thrustNext) { faceFoe(foe); start(THRUST, LENGTH[THRUST]); }
                else breather();
            }
            case DANCE -> { faceFoe(foe); start(DANCE_SMASH, LENGTH[DANCE_SMASH]); }
            // SUCTION, BURST and SPENT chain without breather, so movesSinceBreather is not reset
            // by them.
            case SUCTION -> start(BURST, LENGTH[BURST]);
            case BURST -> start(SPENT, LENGTH[SPENT]);
            case SPENT -> rest(20);
            case STAGGER -> {
                // shaken and someone still on his face: straight into the uppercut
                if (foe != null && recentHits.size() >= 2 && m_20270_(foe) < 4.0) {
                    // startMove refuses while getAction() is non-zero, and the action still reads
                    // STAGGER here. It has to be cleared first, or the uppercut silently never
                    // starts.
                    setAction(0);
                    recentHits.clear();
                    startMove(UPPERCUT);
                } else rest(10);
            }
            default -> breather();
        }
    }

    private void slam(ServerLevel level, @Nullable LivingEntity foe, int tick) {
        still();
        if (tick < 14) faceFoe(foe);
        if (tick == 4) scream(1.0f);
        if (tick == 18) {
            strike(2.8, 50, 1.3f, 0.6, 0.2);
            Vec3 at = ground(bodyPoint(0.3, 0, 2.2));
            ShockwaveEntity.ring(level, this, at, 6.0, power(0.8f));
            DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 6, 0xFF1E2E, 0.22F, 12);
            bloodBurst(level, at, 1.6);
            // three pools spill around the impact
            for (int i = 0; i < 3; i++) {
                // Pools fall at about -70°, 0° and 70° from facing, 1.6–3.0 out from the impact.
                Vec3 off = facing().m_82524_((float) Math.toRadians(-70 + i * 70 + f_19796_.m_188583_() * 12));
                GoreEyeDaoistPoolEntity.spill(level, this, at.m_82549_(off.m_82490_(1.6 + f_19796_.m_188500_() * 1.4)), 1.3f + f_19796_.m_188501_() * 0.5f);
            }
            this.m_5496_(SoundEvents.f_11913_, 0.9F, 0.8F);
            this.m_5496_(SoundEvents.f_12599_, 1.4F, 0.6F);
        }
    }

    private void rain(ServerLevel level, @Nullable LivingEntity foe, int tick) {
        still();
        if (tick < 14) faceFoe(foe);
        if (tick == 3) scream(1.1f);
        if (tick == 18) {
            strike(2.6, 50, 1.0f, 0.5, 0.15);
            Vec3 at = ground(bodyPoint(0.3, 0, 2.0));
            bloodBurst(level, at, 1.2);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 3, 0xFF1E2E, 0.18F, 10);
            this.m_5496_(SoundEvents.f_12599_, 1.2F, 0.7F);
            // blood gathers above the staff, then rains over the foe
            Vec3 staff = staffTop();
            level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, staff.f_82479_, staff.f_82480_ + 1, staff.f_82481_, 40, 0.3, 2.0, 0.3, 0.2);
            Vec3 over = foe == null ? m_20182_().m_82549_(facing().m_82490_(5.0)) : foe.m_20182_();
            int drops = 10;
            for (int i = 0; i < drops; i++) {
                Vec3 spot;
                // The first drop lands on the foe; the rest scatter 1.2–4.5 around.
                if (i == 0) {
                    spot = over;
                } else {
                    double angle = f_19796_.m_188500_() * (float) (Math.PI * 2);
                    double reach = 1.2 + f_19796_.m_188500_() * 3.3;
                    spot = over.m_82520_(Math.cos(angle) * reach, 0, Math.sin(angle) * reach);
                }
                Vec3 g = groundAt(spot);
                // The fourth argument steps through 8, 11, … 35 for drops 0–9.
                if (g != null) GoreEyeDaoistBloodEntity.drop(level, this, g, 8 + i * 3, power(0.5f));
            }
        }
        if (tick > 20 && tick % 10 == 0)
            this.m_5496_(SoundEvents.f_12549_, 0.9F, 0.6F);
    }

    private void spray(ServerLevel level, @Nullable LivingEntity foe, int tick) {
        if (tick < 12) { faceFoe(foe); still(); }
        else if (tick < 15) stepForward(0.12);
        else still();
        if (tick == 13) this.m_5496_(SoundEvents.f_12316_, 1.2F, 0.6F);
        // the spray itself: a fan of blood and embers from the staff tip
        if (tick >= 13 && tick <= 22) {
            Vec3 staff = staffTop();
            Vec3 out = facing();
            for (int i = 0; i < 6; i++) {
                Vec3 dir = out.m_82524_((float) Math.toRadians(f_19796_.m_188583_() * 18))
                    .m_82520_(0, -0.15 - f_19796_.m_188500_() * 0.25, 0).m_82541_();
                double speed = 0.5 + f_19796_.m_188500_() * 0.4;
                level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, staff.f_82479_, staff.f_82480_, staff.f_82481_,
                    0, dir.f_82479_, dir.f_82480_, dir.f_82481_, speed);
                if (i < 2) level.m_8767_(GoreEyeDaoistPoolEntity.EMBER, staff.f_82479_, staff.f_82480_, staff.f_82481_,
                    0, dir.f_82479_, dir.f_82480_, dir.f_82481_, speed * 0.9);
            }
            level.m_8767_(ParticleTypes.f_123801_, staff.f_82479_, staff.f_82480_, staff.f_82481_, 3, 0.6, 0.2, 0.6, 0);
            if (tick == 14) { this.m_5496_(SoundEvents.f_11917_, 1.2F, 0.5F); this.m_5496_(SoundEvents.f_12388_, 1.4F, 0.5F); }
        }
        // Damage lands once, on tick 15, although the fan shows from tick 13 to 22.
        if (tick == 15) strike(5.5, 32, 0.9f, 0.3, 0.1);
        // two pools ahead of him
        if (tick == 20) {
            GoreEyeDaoistPoolEntity.spill(level, this, bodyPoint(0.2, 0, 2.6), 1.4f);
            GoreEyeDaoistPoolEntity.spill(level, this, bodyPoint(-0.6 + f_19796_.m_188500_() * 1.2, 0, 4.6), 1.3f);
        }
    }

    private void swing(ServerLevel level, double range, double cone, float power) {
        strike(range, cone, power, 0.6, 0.1);
        // an arc of light along the sweep
        Vec3 toward = facing();
        Vec3 side = new Vec3(toward.f_82481_, 0, -toward.f_82479_);
        // cone is treated as a half-angle, so a cone of 70 draws a 140° sweep starting at one
        // edge.
        double half = Math.toRadians(cone);
        Vec3 first = toward.m_82490_(Math.cos(half)).m_82549_(side.m_82490_(Math.sin(half)));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.4, 0), new Vec3(0, -1, 0), first, 2 * half,
            range * 0.85, 0.4F, 0xFF1E2E, 8);
        this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
    }

    private void darts(ServerLevel level, @Nullable LivingEntity foe, int tick) {
        still();
        faceFoe(foe);
        if (tick == 2) laugh();
        // Volleys fire at ticks 16, 19, 22, 25, 28 and 31: six volleys numbered 0–5, all well
        // before tick 46.
        if (tick >= 16 && tick <= 31 && (tick - 16) % 3 == 0) {
            int volley = (tick - 16) / 3;
            launchDart(level, foe, volley);
        }
    }

    /** One dart from the hump, swaying to alternating sides — shared by DARTS and DANCE. */
    private void launchDart(ServerLevel level, @Nullable LivingEntity foe, int volley) {
        Vec3 hump = humpPoint();
        Vec3 right = Vec3.m_82498_(0, this.f_20883_ - 90);
        // Even volleys curl to one side and odd volleys to the other, by 0.4–0.9.
        double curl = (volley % 2 == 0 ? 1 : -1) * (0.4 + f_19796_.m_188500_() * 0.5);
        Vec3 out = new Vec3(0, 1, 0).m_82549_(right.m_82490_(curl)).m_82549_(facing().m_82490_(-0.3 + f_19796_.m_188500_() * 0.4));
        GoreEyeDaoistBloodEntity.dart(level, this, hump.m_82549_(out.m_82541_().m_82490_(0.6)), out, foe, power(0.45f));
        level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, hump.f_82479_, hump.f_82480_, hump.f_82481_, 8, 0.3, 0.3, 0.3, 0.08);
        this.m_5496_(SoundEvents.f_12387_, 1.0F, 0.6F + f_19796_.m_188501_() * 0.3f);
    }

    /** The dance: three hops, two darts in the middle of each. */
    private void dance(ServerLevel level, @Nullable LivingEntity foe, int tick) {
        if (tick == 1) laugh();
        for (int hop = 0; hop < HOPS.length; hop++) {
            int launch = HOPS[hop];
            if (tick == launch) {
                // diagonal hops around the foe
                Vec3 target = hopTarget(foe, hop);
                beginArc(target, 1.6, HOP_TICKS);
                level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, m_20185_(), m_20186_() + 0.2, m_20189_(), 16, 0.4, 0.1, 0.4, 0.1);
                this.m_5496_(SoundEvents.f_144167_, 1.0F, 0.7F);
            }
            if (tick >= launch && tick < launch + HOP_TICKS) {
                followArc(tick - launch);
                if (foe != null) faceFoe(foe);
                // two darts at the height of the hop
                if (tick == launch + HOP_TICKS / 2) {
                    launchDart(level, foe, hop * 2);
                    launchDart(level, foe, hop * 2 + 1);
                }
                Vec3 staff = staffTop();
                level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, staff.f_82479_, staff.f_82480_, staff.f_82481_, 3, 0.4, 0.4, 0.4, 0.05);
                // Returning here skips the grounded still() and faceFoe below while airborne. Only
                // one hop span can match a tick, because the spans do not overlap.
                return;
            }
            // launch + HOP_TICKS lies just past the airborne window, so this check runs on the
            // grounded tick after the hop.
            if (tick == launch + HOP_TICKS) {
                this.m_20242_(false);
                dustBurst(level, m_20182_(), 0.6);
            }
        }
        // grounded between hops
        still();
        faceFoe(foe);
        if (tick % 6 == 0) this.m_5496_(SoundEvents.f_12549_, 0.8F, 0.6F + f_19796_.m_188501_() * 0.2f);
    }

    /** Diagonal hop targets: at ±50° around the foe, 3.5–6.5m from it. */
    private Vec3 hopTarget(@Nullable LivingEntity foe, int hop) {
        // Without a foe, the hop goes 3 ahead, turned 1.4 to either side by hop parity.
        if (foe == null) return m_20182_().m_82549_(facing().m_82524_(hop % 2 == 0 ? 1.4f : -1.4f).m_82490_(3.0));
        Vec3 from = foe.m_20182_();
        Vec3 out = m_20182_().m_82546_(from);
        out = new Vec3(out.f_82479_, 0, out.f_82481_);
        double dist = out.m_82553_();
        // When he stands almost on the foe, out has no usable direction, so facing() is used
        // instead of normalising it.
        out = out.m_82556_() < 1e-4 ? facing().m_82548_() : out.m_82541_();
        // For example, 2.0 from the foe hops out to 3.5, and 9.0 is pulled in to 6.5.
        double radius = Mth.m_14008_(dist, 3.5, 6.5);
        Vec3 spot = from.m_82549_(out.m_82524_((float) Math.toRadians(hop % 2 == 0 ? 50 : -50)).m_82490_(radius));
        Vec3 safe = openTowards(m_20182_().m_82520_(0, 1, 0), spot.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        Vec3 g = groundAt(safe);
        // With no ground found, the hop keeps his own height.
        return g != null ? g : new Vec3(safe.f_82479_, m_20186_(), safe.f_82481_);
    }

    private void danceSmash(ServerLevel level, @Nullable LivingEntity foe, int tick) {
        still();
        if (tick < 8) faceFoe(foe);
        if (tick == 2) scream(1.0f);
        if (tick == 10) {
            strike(2.8, 60, 1.2f, 0.6, 0.25);
            Vec3 at = ground(bodyPoint(0.3, 0, 1.8));
            ShockwaveEntity.ring(level, this, at, 8.0, power(1.0f));
            DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 8, 0xFF1E2E, 0.3F, 14);
            DivineLightEntity.dome(level, at, 3.0, 0xFF1E2E, 10);
            bloodBurst(level, at, 2.2);
            this.m_5496_(SoundEvents.f_11913_, 1.4F, 0.7F);
            this.m_5496_(SoundEvents.f_12599_, 1.6F, 0.5F);
            // the smash bursts his nearby open pools
            for (GoreEyeDaoistPoolEntity p : new ArrayList<>(pools))
                if (p.m_6084_() && p.state() == 0 && p.m_20280_(this) < 110.25)
                    p.burst();
            pools.removeIf(p -> !p.m_6084_());
        }
    }

    private void suction(ServerLevel level, int tick) {
        still();
        if (tick == 2) {
            say("message.wukong.gore_eye_daoist.blood_i_gain");
            this.m_5496_(SoundEvents.f_215762_, 2.0F, 0.6F);
        }
        if (tick == 8) {
            // Only pools within 16 blocks (256 = 16 × 16) are drained, and only on this single
            // tick.
            for (GoreEyeDaoistPoolEntity p : pools)
                if (p.m_6084_() && p.m_20280_(this) < 256) p.drain(DRAIN_TICKS);
        }
        // the slurp grows louder and higher as it goes on
        if (tick % 10 == 0 && tick > 0)
            this.m_5496_(SoundEvents.f_215762_, 1.6F + tick / 40.0f, 0.6F + tick / 120.0f);
        Vec3 hump = humpPoint();
        level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, hump.f_82479_, hump.f_82480_, hump.f_82481_,
            2 + tick / 10, 0.8, 0.8, 0.8, 0.0);
        // an orb gathers at the hump before the burst
        if (tick == 38) {
            // The orb lasts LENGTH[SUCTION] - 38 + 3 = 60 - 38 + 3 = 25 ticks. That carries it
            // through the last 22 ticks of the Suction and 3 ticks into BURST, whose explosion
            // fires on tick 1.
            DivineLightEntity.orb(level, hump, 1.5, 0xFF1E2E, LENGTH[SUCTION] - 38 + 3);
            this.m_5496_(SoundEvents.f_11739_, 1.4F, 0.5F);
        }
        // embers at the hump in the last ticks of the drain
        if (tick > 44 && tick % 2 == 0)
            level.m_8767_(GoreEyeDaoistPoolEntity.EMBER, hump.f_82479_, hump.f_82480_, hump.f_82481_, 6, 1.0, 1.0, 1.0, 0.02);
    }

    private void explode(ServerLevel level) {
        Vec3 at = m_20182_();
        Vec3 centre = at.m_82520_(0, 1, 0);
        strikeAround(at, 4.6, 2.0f, 1.3, 0.6);
        DivineLightEntity.dome(level, at, 4.6, 0xFF1E2E, 14);
        DivineLightEntity.burst(level, centre, new Vec3(0, 1, 0), 5.5, 0xFF1E2E, 0.35F, 12);
        DivineLightEntity.burst(level, centre.m_82520_(0, 0.6, 0), facing(), 3.5, 0xFF1E2E, 0.25F, 10);
        level.m_8767_(ParticleTypes.f_123813_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 6, 1.4, 0.8, 1.4, 0);
        level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, centre.f_82479_, centre.f_82480_, centre.f_82481_, 120, 2.0, 1.0, 2.0, 0.3);
        level.m_8767_(GoreEyeDaoistPoolEntity.EMBER, centre.f_82479_, centre.f_82480_, centre.f_82481_, 60, 1.6, 1.0, 1.6, 0.3);
        groundCrack(level, at, 3.0);
        this.m_5496_(SoundEvents.f_11913_, 2.4F, 0.6F);
        this.m_5496_(SoundEvents.f_12385_, 1.6F, 0.5F);
        // pops four pools around the crater
        for (int i = 0; i < 4; i++) {
            // Pools fall at four quarter turns around the crater, 2.5–4.0 out.
            Vec3 off = facing().m_82524_((float) (i * Math.PI * 0.5 + f_19796_.m_188583_() * 0.3));
            GoreEyeDaoistPoolEntity.spill(level, this, at.m_82549_(off.m_82490_(2.5 + f_19796_.m_188500_() * 1.5)), 1.3f);
        }
    }

    // ---- assembly callbacks ----

    /** Heals by a pool drunk back, scaled by the pool's size. */
    void absorb(GoreEyeDaoistPoolEntity pool) {
        // A pool of radius 1.5 heals exactly the base amount. Radius 1.3 gives about 0.87 of it;
        // radius 0.6 is held at 0.5 and radius 2.4 at 1.4.
        float heal = this.m_21233_() * GoreEyeDaoistConfig.suctionHeal() * Mth.m_14036_(pool.radius() / 1.5f, 0.5f, 1.4f);
        // the total per Suction is capped at five times the base heal
        heal = Math.min(heal, Math.max(0, this.m_21233_() * GoreEyeDaoistConfig.suctionHeal() * 5 - suctionHeal));
        this.m_5634_(heal);
        // Only the whole part of each heal is added to the running total.
        suctionHeal += (int) heal;
        bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 hump = humpPoint();
            level.m_8767_(ParticleTypes.f_123750_, hump.f_82479_, hump.f_82480_ + 0.6, hump.f_82481_, 1, 0.3, 0.2, 0.3, 0);
            level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, hump.f_82479_, hump.f_82480_, hump.f_82481_, 20, 0.6, 0.6, 0.6, 0.05);
        }
        this.m_5496_(SoundEvents.f_11970_, 1.4F, 0.6F);
    }

    /** Health regained during the current Suction. */
    public int suctionHealed() { return suctionHeal; }

    void addPool(GoreEyeDaoistPoolEntity pool) {
        pools.removeIf(p -> !p.m_6084_());
        pools.add(pool);
        while (pools.size() > MAX_POOLS) pools.remove(0).m_146870_();
    }

    /** Pools still lying on the ground unburst. */
    public int livePools() {
        pools.removeIf(p -> !p.m_6084_());
        return (int) pools.stream().filter(p -> p.state() == 0).count();
    }

    /** A burst pool's parting breath. */
    void poolBurst(ServerLevel level, Vec3 at, double radius) {
        splashAround(level, at, radius, power(0.7f));
        DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), radius + 0.6, 0xFF1E2E, 0.18F, 9);
        bloodBurst(level, at, radius * 0.8);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 3, radius * 0.3, 0.1, radius * 0.3, 0);
    }

    void splashAround(ServerLevel level, Vec3 at, double radius, float damage) {
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
            new AABB(at, at).m_82377_(radius + 0.5, 2.0, radius + 0.5),
            this::isFoe)) {
            // Only horizontal distance is checked, widened by half the foe's m_20205_(). Height is
            // tested separately against the same 2.0 as the box.
            if (foe.m_20275_(at.f_82479_, foe.m_20186_(), at.f_82481_)
                > (radius + foe.m_20205_() * 0.5) * (radius + foe.m_20205_() * 0.5)) continue;
            if (Math.abs(foe.m_20186_() - at.f_82480_) >= 2.0) continue;
            // reset the hurt cooldown left by his own last hit, so his overlapping hits all land
            if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == this)
                foe.f_19802_ = 0;
            if (foe.m_6469_(blowSource(), damage)) {
                foe.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), this);
                foe.m_20254_(2);
            }
        }
    }

    private void bloodBurst(ServerLevel level, Vec3 at, double s) {
        // Counts scale with s: a burst of 1.6 gives 48 blood and 22 embers.
        level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (30 * s), s * 0.6, 0.4 * s, s * 0.6, 0.15);
        level.m_8767_(GoreEyeDaoistPoolEntity.EMBER, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (14 * s), s * 0.5, 0.3 * s, s * 0.5, 0.12);
        groundCrack(level, at, s);
    }

    private void scream(float pitch) {
        this.m_5496_(SoundEvents.f_12308_, 2.0F, 0.55F * pitch);
        this.m_5496_(SoundEvents.f_12552_, 1.4F, 0.5F * pitch);
    }

    private void laugh() {
        this.m_5496_(SoundEvents.f_12549_, 1.8F, 0.6F);
    }

    // ---- geometry ----

    /** The tip of the staff, depending on the current pose. */
    public Vec3 staffTop() {
        int a = getAction();
        if (a == SPRAY || a == THRUST || a == BALL) return bodyPoint(0.2, 1.4, 2.2); // held forward
        if (a == DARTS || a == DANCE || a == RAIN) return bodyPoint(0.0, 3.3, 0.0); // raised above the head
        return bodyPoint(0.55, 2.9, 0.5);  // tucked
    }

    /** The crown of the bent hump — the pool-drawing point. */
    public Vec3 humpPoint() {
        return bodyPoint(0.0, 1.95, -0.15);
    }

    @Nullable
    public Vec3 groundAt(Vec3 from) {
        // The search starts from whichever is higher, from or his own height. It scans from 3
        // above to 5 below, top first, so a ledge above wins over ground below. It returns null if
        // none of those nine positions qualifies.
        BlockPos p = BlockPos.m_274561_(from.f_82479_, Math.max(from.f_82480_, m_20186_()), from.f_82481_);
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos pos = p.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(pos.m_7495_());
            if (!below.m_60812_(m_9236_(), pos.m_7495_()).m_83281_()
                && m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_())
                return new Vec3(from.f_82479_, pos.m_123342_(), from.f_82481_);
        }
        return null;
    }

    /**
     * If no ground is found, the point is used as given.
     */
    private Vec3 ground(Vec3 from) { Vec3 g = groundAt(from); return g != null ? g : from; }

    // ---- hooks ----

    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 dir, double h, double v) {
        // Same reset as in splashAround, applied to every strike routed through hurtFoe.
        if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == this)
            foe.f_19802_ = 0;
        return super.hurtFoe(foe, damage, dir, h, v);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        recentHits.addLast(this.f_19797_);
        poise += amount;
        int a = getAction();
        // a heavy blow or enough built-up damage staggers him
        if ((amount >= GoreEyeDaoistConfig.staggerBlow() || poise >= 34) && canStagger(a)) {
            // Poise is emptied on a stagger, so the next stagger has to build from zero.
            poise = 0;
            this.m_20242_(false);
            this.m_5496_(SoundEvents.f_12310_, 1.6F, 0.6F);
            start(STAGGER, LENGTH[STAGGER]);
            return;
        }
        // the panic uppercut: shaken and someone is on his face
        LivingEntity foe = source.m_7639_() instanceof LivingEntity l ? l : null;
        // The panic uppercut needs three things: he is idle, at least 3 blows fell in the last 40
        // ticks, and the striker is within 4.0. Clearing the stamps makes the next panic need
        // fresh blows.
        if (a == 0 && recentHits.size() >= 3 && foe != null && m_20270_(foe) < 4.0) {
            recentHits.clear();
            // startMove faces whatever m_5448_() returns, so the striker is filled in first when
            // it is empty.
            if (m_5448_() == null) this.m_6710_(foe);
            startMove(UPPERCUT);
        }
    }

    private static boolean canStagger(int a) {
        return switch (a) {
            // STAGGER is not listed, so a stagger cannot restart itself. UPPERCUT, DANCE, SUCTION,
            // BURST and SPENT always run to their end.
            case 0, SLAM, RAIN, SPRAY, SWING, THRUST, DARTS, DANCE_SMASH, BALL -> true;
            default -> false; // committed beats are not interrupted by hit-flinch
        };
    }

    /** Removes the pools and blood he left around. */
    @Override
    protected void cleanUp(ServerLevel level) {
        // Only pools within 64 of him are removed; blood is searched 80 up and down.
        for (GoreEyeDaoistPoolEntity pool : level.m_6443_(GoreEyeDaoistPoolEntity.class, m_20191_().m_82400_(64), p -> p.ownedBy(this)))
            pool.m_146870_();
        for (GoreEyeDaoistBloodEntity blood : level.m_6443_(GoreEyeDaoistBloodEntity.class, m_20191_().m_82377_(64, 80, 64), b -> b.ownedBy(this)))
            blood.m_146870_();
        pools.clear();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ && m_6084_()) {
            int a = getAction();
            // blood drifts up around him while he drains
            if (a == SUCTION && f_19796_.m_188503_(2) == 0)
                m_9236_().m_7106_(GoreEyeDaoistPoolEntity.BLOOD,
                    m_20185_() + f_19796_.m_188583_() * 0.7, m_20186_() + f_19796_.m_188500_() * m_20206_(), m_20189_() + f_19796_.m_188583_() * 0.7,
                    0, 0.03, 0);
            else if (a == 0 && f_19796_.m_188503_(10) == 0) {
                Vec3 staff = bodyPoint(0.55, 2.85, 0.55);
                m_9236_().m_7106_(ParticleTypes.f_123800_, staff.f_82479_, staff.f_82480_, staff.f_82481_, 0, 0, 0);
            }
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12307_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12310_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12309_; }
    @Override public float m_6100_() { return 0.55f + f_19796_.m_188501_() * 0.1f; }
    @Override public int m_8100_() { return 200; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12470_, 0.4F, 0.6F);
        super.m_7355_(pos, state);
    }
}
