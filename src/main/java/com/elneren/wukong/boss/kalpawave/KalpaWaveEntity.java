package com.elneren.wukong.boss.kalpawave;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Kalpa Wave chapter boss: a towering fighter that kicks, stomps, leaps and
 * throws blood, and is empowered once at half health. Empowered stomps leave
 * blood pools that its great leap can burst.
 */
public class KalpaWaveEntity extends ChapterBossEntity {

    // — Hitbox size.
    public static final float WIDTH  = 2.6f;
    public static final float HEIGHT = 7.0f;

    // — Action ids.
    public static final int INTRO = 1;
    public static final int KICKS = 2, STOMPS = 3, LEAP = 4, ROAR = 5,
            JUMPS = 6, RETREAT = 7, KNEEL = 8, SHOWER = 9, STAGGER = 10,
            KNOCKDOWN = 11, DOWN = 12, RISE = 13;
    public static final int ACTION_COUNT = 14;

    /**
     * The table is indexed by action id. Index 0 stays 0, since action 0 means idle.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[INTRO] = 60;     LENGTH[KICKS] = 46;    LENGTH[STOMPS] = 72;
        LENGTH[LEAP]  = 56;     LENGTH[ROAR]  = 54;    LENGTH[JUMPS]  = 100;
        LENGTH[RETREAT] = 62;   LENGTH[KNEEL] = 58;    LENGTH[SHOWER] = 56;
        LENGTH[STAGGER] = 18;   LENGTH[KNOCKDOWN] = 16; LENGTH[DOWN] = 50;  LENGTH[RISE] = 22;
    }

    /** The moves the brain can start. */
    public static final int[] MOVES = {KICKS, STOMPS, LEAP, ROAR, JUMPS, RETREAT, KNEEL, SHOWER};

    // — Action tick timings.
    public static final int KICK_1 = 13, KICK_2 = 33;
    public static final int[] STOMP_AT = {12, 24, 48};        // third stomp may spray orbs
    public static final int LEAP_OFF = 16, LEAP_TICKS = 14, ROAR_AT = 16;
    /**
     * The landing ticks are offset plus duration: 22, 44 and 74.
     */
    public static final int[] JUMP_OFF = {8, 30, 52}, JUMP_TICKS = {14, 14, 22};
    public static final int RETREAT_OFF = 8, RETREAT_TICKS = 14;
    /**
     * All three volleys fall after the retreat lands on tick 22.
     */
    public static final int[] VOLLEY_AT = {26, 34, 42};
    public static final int[] SEED_AT = {16, 20, 24, 28, 32};
    public static final int INTRO_FORM = 12, INTRO_FORMED = 46;

    /** Dust colours for the empowered embers and the intro star. */
    public static final DustParticleOptions EMBER = new DustParticleOptions(
            new Vector3f(1.0f, 0.12f, 0.08f), 1.0f);
    public static final DustParticleOptions STAR = new DustParticleOptions(
            new Vector3f(1.0f, 0.55f, 0.15f), 1.6f);

    private static final EntityDataAccessor<Boolean> DATA_EMPOWERED =
            SynchedEntityData.m_135353_(KalpaWaveEntity.class, EntityDataSerializers.f_135035_);

    // — The pools it owns (capped, oldest trimmed) and the rolling memory of recent
    //   blows that arms the escape jump.
    private static final int MAX_POOLS = 16;
    private final List<KalpaWavePoolEntity> pools = new ArrayList<>();
    private final Deque<Integer> recentHits = new ArrayDeque<>();
    private int lastMove = -1;
    private int movesSinceBreather;

    // — Per-life state: the staggerbar (poise), leg wear, and the one-shot intro.
    private float poise, legDamage;
    private boolean introDone, thirdStompSpray;
    private int staggerGrace;

    public KalpaWaveEntity(EntityType<? extends KalpaWaveEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        m_274367_(1.5f);
        this.f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 350.0)
                .m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.20);
    }

    @Override protected double configuredHealth() { return KalpaWaveConfig.health(); }
    @Override protected double configuredDamage() { return KalpaWaveConfig.damage(); }
    @Override protected double keepDistance() { return 3.4; }
    /** Pursuit speed. */
    @Override protected double runSpeed() { return 1.25; }
    /** Scales the attack damage attribute by a fraction. */
    private float power(float fraction) {
        // If the attribute holds the 16 from createAttributes, power(0.45f) gives 7.2.
        return (float) m_21133_(Attributes.f_22281_) * fraction;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The synched flag starts false. clientTick reads it for the embers, and saving copies it.
        this.f_19804_.m_135372_(DATA_EMPOWERED, false);
    }

    public boolean isEmpowered() { return this.f_19804_.m_135370_(DATA_EMPOWERED); }
    /** True while knocked down or lying down. */
    public boolean isDown() { int a = getAction(); return a == KNOCKDOWN || a == DOWN; }

    @Override protected boolean isUntouchableAction(int action) { return action == INTRO; }

    /** Empowers once at half health; there is no other phase. */
    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (crossed(0.50f, 1)) empower(level);
        // This always returns false.
        return false;
    }

    /** Test/debug lever: empower now, through the same half-health crossing check. */
    public void empowerNow() {
        // This goes through the same crossed(0.50f, 1) check as checkPhases rather than setting
        // the flag directly.
        if (this.m_9236_() instanceof ServerLevel level && crossed(0.50f, 1)) empower(level);
    }

    private void empower(ServerLevel level) {
        this.f_19804_.m_135381_(DATA_EMPOWERED, true);
        for (int side = -1; side <= 1; side += 2) {
            Vec3 mode = wingPoint(side);
            level.m_8767_(EMBER, mode.f_82479_, mode.f_82480_, mode.f_82481_,
                    40, 1.2, 1.2, 1.2, 0.05);
            level.m_8767_(KalpaWavePoolEntity.BLOOD, mode.f_82479_, mode.f_82480_, mode.f_82481_,
                    30, 1.0, 1.0, 1.0, 0.10);
        }
        m_5496_(SoundEvents.f_215762_, 3.0f, 0.6f);
        m_5496_(SoundEvents.f_12363_, 1.5f, 0.6f);
    }

    // ———————————————————————————————————————————————————————————— Intro —

    @Nullable @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor accessor, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(accessor, difficulty, reason, data, tag);
        // introDone lets the intro start at most once per entity. Loading a tag with "Phases" and
        // skipIntro also set it.
        if (!introDone) {
            introDone = true;
            start(INTRO, LENGTH[INTRO]);
        }
        return result;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client effects run only client side and only while m_6084_ is true.
        if (this.m_9236_().f_46443_ && m_6084_()) clientTick();
    }

    private void intro(ServerLevel level, int t) {
        still();
        Vec3 heart = this.m_20182_().m_82520_(0, 4.4, 0);
        // A star and an orb mark the heart on the first tick.
        if (t == 1) {
            DivineLightEntity.star(level, heart, facing(), 3.0, 0xFF8A2A, 30);
            DivineLightEntity.orb(level, heart, 1.0, 0xFF7A20, 44);
            m_5496_(SoundEvents.f_11736_, 2.0f, 0.5f);
        }
        // The body re-builds from the outside in: outer sparks flow in to the heart.
        if (t < INTRO_FORMED && t % 3 == 0) {
            for (int i = 0; i < 3; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2, r = 5 + f_19796_.m_188500_() * 4;
                Vec3 from = heart.m_82520_(Math.cos(a) * r, (f_19796_.m_188500_() - 0.4) * 4, Math.sin(a) * r);
                DivineLightEntity.bolt(level, from, heart, 0xFF1E2E, 0.08f, 6);
            }
            level.m_8767_(KalpaWavePoolEntity.BLOOD, heart.f_82479_, heart.f_82480_, heart.f_82481_,
                    12, 2.5, 2.0, 2.5, 0.0);     // blood, gathering
            level.m_8767_(STAR, heart.f_82479_, heart.f_82480_, heart.f_82481_,
                    4, 0.4, 0.4, 0.4, 0.02);
        }
        if (t == INTRO_FORM) m_5496_(SoundEvents.f_215762_, 3.0f, 0.5f);
        if (t == INTRO_FORMED) {
            // The formation flash: an upward burst and a gush of blood.
            DivineLightEntity.burst(level, heart, new Vec3(0, 1, 0), 5.0, 0xFF1E2E, 0.25f, 12);
            level.m_8767_(KalpaWavePoolEntity.BLOOD, heart.f_82479_, heart.f_82480_ - 1, heart.f_82481_,
                    80, 2.0, 2.0, 2.0, 0.2);
            m_5496_(SoundEvents.f_12363_, 2.5f, 0.55f);
            m_5496_(SoundEvents.f_12385_, 2.0f, 0.40f);
        }
    }

    // ———————————————————————————————————————————————————————————————— Brain —

    @Override
    protected void tickCooldowns() {
        // These decays run every cooldown tick. Leg wear fades 0.05 per tick, far slower than
        // poise.
        poise = Math.max(0, poise - 0.6f);
        staggerGrace = Math.max(0, staggerGrace - 1);
        legDamage = Math.max(0, legDamage - 0.05f);
        // The hit memory only keeps the last two seconds of blows.
        while (!recentHits.isEmpty() && this.f_19797_ - recentHits.peekFirst() > 40) {
            recentHits.pollFirst();
        }
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gap is the distance less half the sum of both m_20205_ values. A distance of 6 with
        // values 2.6 and 0.6 gives 4.4, which falls in the 3.5 to 9 band.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> pool = new ArrayList<>();
        // clinch means three or more blows are still in memory.
        boolean clinch = recentHits.size() >= 3;

        if (gap < 3.5) {
            // Close range: kicks and stomps first.
            add(pool, KICKS, 3); add(pool, STOMPS, 3); add(pool, ROAR, 2);
            add(pool, RETREAT, 1);
            // Jumping away is favoured while being hit often.
            add(pool, JUMPS, clinch ? 4 : 1);
        } else if (gap < 9) {
            add(pool, LEAP, 3); add(pool, KNEEL, 2); add(pool, SHOWER, 2);
            add(pool, ROAR, gap < 5 ? 1 : 0); add(pool, JUMPS, 1);
        } else if (gap < 22) {
            add(pool, LEAP, gap < 14 ? 2 : 0); add(pool, KNEEL, 2); add(pool, SHOWER, 3);
        } else {
            return false; // too far even for him; he just stalks
        }
        // Dropping the last move and every zero weight here means a band can end up empty, which
        // the total check below catches. Because lastMove starts at -1, the first pick is never
        // restricted.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0); // never the same move twice in a row
        int total = 0; for (int[] e : pool) total += e[1];
        if (total == 0) return false;
        int r = f_19796_.m_188503_(total);
        // r counts down through the weights in list order. With the close-range weights 3,3,2,1,1
        // and an r of 6, KICKS leaves 3, STOMPS leaves 0, and ROAR takes it to -2, so ROAR starts.
        for (int[] e : pool) { r -= e[1]; if (r < 0) return startMove(e[0]); }
        return false;
    }

    private static void add(List<int[]> pool, int id, int weight) { pool.add(new int[]{id, weight}); }

    public boolean startMove(int move) {
        // No move starts while any action runs or off the server. The false return lets both
        // callers fall through.
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        // lastMove is recorded here, so the brain and the escape jump both honour the no-repeat
        // rule.
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target); // every opener squares to the target
        // The spray is decided once when the move starts, so it is fixed for all three stomps.
        if (move == STOMPS) thirdStompSpray = f_19796_.m_188499_();
        start(move, LENGTH[move]);
        return true;
    }

    /** Sequence hook: pin the brain for a while. */
    public void holdMoves(int ticks) { this.moveCooldown = Math.max(this.moveCooldown, ticks); }

    /** Sequence hook: collapse the wake straight into stalking. */
    public void skipIntro() { introDone = true; if (getAction() == INTRO) rest(0); }

    private void breather() {
        // After three moves he rests longer, otherwise a short random pause.
        if (movesSinceBreather >= 3) { movesSinceBreather = 0; rest(34); }
        else rest(14 + f_19796_.m_188503_(12));
    }

    // ——————————————————————————————————————————————————————— Action ticks —

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case INTRO -> intro(level, t);
            case KICKS -> kicks(level, target, t);
            case STOMPS -> stomps(level, target, t);
            case LEAP -> leap(level, target, t);
            case ROAR -> roar(level, target, t);
            case JUMPS -> jumps(level, target, t);
            case RETREAT -> retreat(level, target, t);
            case KNEEL -> kneel(level, target, t);
            case SHOWER -> shower(level, target, t);
            // He steps backwards for the first 4 ticks, then stands.
            case STAGGER -> { if (t < 4) stepForward(-0.08); else still(); }
            case KNOCKDOWN -> {           // falls forward onto the floor
                still();
                if (t == 10) {
                    Vec3 face = bodyPoint(0, 0, 2.6);
                    dustBurst(level, face, 2.2);
                    m_5496_(SoundEvents.f_11913_, 1.0f, 0.5f);
                    m_5496_(SoundEvents.f_11668_, 0.8f, 0.4f);
                }
            }
            case DOWN -> {
                still();
                // The groan repeats every 16 ticks across the 50-tick DOWN.
                if (t % 16 == 0) m_5496_(SoundEvents.f_215762_, 1.4f, 0.6f);
            }
            case RISE -> still();
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> rest(16);
            // Knockdown chains through DOWN and then RISE, 16+50+22 = 88 ticks, before the 60-tick
            // stagger grace starts.
            case KNOCKDOWN -> start(DOWN, LENGTH[DOWN]);
            case DOWN -> start(RISE, LENGTH[RISE]);
            case RISE -> { staggerGrace = 60; rest(16); }
            // Blows during the grace after a stagger can still knock him down, but they cannot
            // stagger him again.
            case STAGGER -> { staggerGrace = 50; rest(10); }
            default -> breather();
        }
    }

    // ————————————————————————————————————————————————————————————— Moves —

    /** Two kicks, one from each side, each with a slash arc and a dust burst ahead. */
    private void kicks(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He tracks the target before each kick, on ticks below 10 and 20 to 29, then holds his
        // aim 3 or more ticks before impact.
        if (t < 10 || (t > 19 && t < KICK_2 - 3)) faceFoe(target);
        if (t == 4 || t == KICK_2 - 9) m_5496_(SoundEvents.f_12361_, 1.2f, 0.6f);
        if (t == KICK_1 || t == KICK_2) {
            double side = t == KICK_1 ? -0.8 : 0.8;
            int struck = strike(4.8, 45, 1.0f, 1.1, 0.25);
            Vec3 fwd = facing(), left = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
            // The slash follows the foot's arc.
            DivineLightEntity.arc(level, bodyPoint(side, 1.6, 0.6), left.m_82490_(side < 0 ? 1 : -1),
                    fwd.m_82520_(0, -0.8, 0), Math.toRadians(120), 3.2, 0.35f, 0xE4F0FF, 7);
            dustBurst(level, bodyPoint(side, 0, 3.2), 0.8);
            m_5496_(SoundEvents.f_12317_, 1.6f, 0.5f);
            m_5496_(struck > 0 ? SoundEvents.f_12314_ : SoundEvents.f_12357_, 1.4f, 0.6f);
        }
    }

    /** Three alternating stomps; the last is wider and sometimes sprays blood orbs. */
    private void stomps(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He stops turning at tick 42, six ticks before the third stomp. Its wind-up sound plays
        // at 34.
        if (t < STOMP_AT[2] - 6) faceFoe(target);
        if (t == STOMP_AT[2] - 14) m_5496_(SoundEvents.f_12356_, 1.6f, 0.5f);
        for (int i = 0; i < 3; i++) {
            if (t != STOMP_AT[i]) continue;
            // The feet go -1.3, then +1.3, then -1.3 again.
            double side = i == 1 ? 1.3 : -1.3;       // alternating feet
            Vec3 foot = ground(bodyPoint(side, 0, 0.9));
            boolean last = i == 2;
            strikeAround(foot, last ? 3.4 : 2.7, last ? 1.2f : 0.9f, 0.8, last ? 0.45 : 0.25);
            stompEffects(level, foot, last ? 1.6 : 1.0);
            if (last && thirdStompSpray) {      // a fan of four blood orbs from the last foot
                for (int k = 0; k < 4; k++) {
                    // The four orbs fan out at -60, -20, 20 and 60 degrees from facing.
                    Vec3 out = facing().m_82524_((float) Math.toRadians(-60 + k * 40)).m_82520_(0, 0.55, 0);
                    KalpaWaveBloodEntity.orb(level, this, foot.m_82520_(0, 0.8, 0), out, null, 0, power(0.45f));
                }
            }
        }
    }

    /** Squat, leap at the target, and land with a shockwave ring. */
    private void leap(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < LEAP_OFF) {
            still(); faceFoe(target);
            if (t == 6) m_5496_(SoundEvents.f_12356_, 1.6f, 0.55f);
            return;
        }
        if (t == LEAP_OFF) {
            faceFoe(target);
            Vec3 land = landingNear(target, 1.8);
            // The path is probed one block up and then lowered back, so the ground itself does not
            // block the line.
            Vec3 clear = openTowards(this.m_20182_().m_82520_(0, 1, 0), land.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            beginArc(ground(clear), 3.0, LEAP_TICKS);
            dustBurst(level, this.m_20182_(), 1.4);
            m_5496_(SoundEvents.f_12363_, 1.2f, 0.7f);
        }
        // The arc runs on ticks 16 to 29, and landing is tick 30.
        if (t >= LEAP_OFF && t < LEAP_OFF + LEAP_TICKS) { followArc(t - LEAP_OFF); return; }
        still();
        if (t == LEAP_OFF + LEAP_TICKS) {
            this.m_20242_(false);
            Vec3 at = this.m_20182_();
            strikeAround(at, 3.6, 1.5f, 1.0, 0.5);
            ShockwaveEntity.ring(level, this, at, 6.0, power(0.6f));
            stompEffects(level, at, 2.2);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 5.0, 0xFF1E2E, 0.22f, 10);
        }
    }

    /** Stomp and roar, then spit blood orbs from alternating wings and spill pools
     *  around the target. */
    private void roar(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < ROAR_AT) faceFoe(target);
        if (t == ROAR_AT) {
            // A stomp with the planted foot, then the roar itself.
            Vec3 foot = ground(bodyPoint(-1.3, 0, 0.6));
            stompEffects(level, foot, 1.2);
            strikeAround(this.m_20182_(), 4.6, 0.8f, 1.9, 0.4);
            Vec3 mouth = bodyPoint(0, 5.3, 0.9);
            DivineLightEntity.burst(level, mouth, facing(), 4.0, 0xFF1E2E, 0.30f, 10);
            DivineLightEntity.dome(level, this.m_20182_(), 4.6, 0xFF1E2E, 12);
            level.m_8767_(ParticleTypes.f_235902_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 1, 0, 0, 0, 0);
            m_5496_(SoundEvents.f_12363_, 3.0f, 0.5f);
            m_5496_(SoundEvents.f_215769_, 1.6f, 1.1f);
        }
        // Homing blood orbs from alternating wings, aimed forward and up.
        if (t > ROAR_AT && t < ROAR_AT + 18 && t % 3 == 0) {
            faceFoe(target);
            // Orbs go out on ticks 18, 21, 24, 27, 30 and 33, six in all, starting from side -1
            // and alternating.
            int side = (t / 3) % 2 == 0 ? -1 : 1;
            Vec3 throat = wingPoint(side);
            Vec3 out = facing().m_82520_(0, 0.5, 0).m_82549_(
                    new Vec3(facing().f_82481_, 0, -facing().f_82479_).m_82490_(side * -0.6));
            KalpaWaveBloodEntity.orb(level, this, throat, out, target, 0.06, power(0.45f));
            m_5496_(SoundEvents.f_12387_, 1.0f, 0.5f);
        }
        // Three pools spilled 1-3 blocks around the target.
        if (t == ROAR_AT + 8 && target != null) {
            for (int i = 0; i < 3; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                Vec3 spill = target.m_20182_().m_82520_(Math.cos(a) * (1 + f_19796_.m_188500_() * 2), 0,
                        Math.sin(a) * (1 + f_19796_.m_188500_() * 2));
                KalpaWavePoolEntity.spill(level, this, spill, 1.3f);
            }
        }
    }

    /** Three jumps: two short hops that close in without landing on the target, then
     *  a high leap in place whose landing sends out a wave and bursts nearby pools. */
    private void jumps(ServerLevel level, @Nullable LivingEntity target, int t) {
        for (int i = 0; i < 3; i++) {
            int off = JUMP_OFF[i], ticks = JUMP_TICKS[i];
            if (t == off) {
                faceFoe(target);
                Vec3 to = this.m_20182_();
                if (target != null && i < 2) {
                    // The short hops stop three blocks short of the target, moving at most two.
                    Vec3 toward = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    if (toward.m_82553_() > 3.0)
                        to = to.m_82549_(toward.m_82541_().m_82490_(Math.min(2.0, toward.m_82553_() - 3.0)));
                }
                Vec3 clear = openTowards(this.m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                // The third jump arcs more than twice as high as the hops.
                beginArc(ground(clear), i == 2 ? 5.5 : 2.6, ticks);
                dustBurst(level, this.m_20182_(), 1.0);
                m_5496_(SoundEvents.f_144167_, 1.6f, 0.5f);
                if (i == 2) m_5496_(SoundEvents.f_12363_, 2.0f, 0.6f);
            }
            // While any jump's arc is running, this returns early, so later jumps and still() are
            // skipped that tick.
            if (t >= off && t < off + ticks) { followArc(t - off); return; }
            // Landings fall on ticks 22, 44 and 74, all within the 100-tick action.
            if (t == off + ticks) { this.m_20242_(false); land(level, i == 2); }
        }
        still();
    }

    private void land(ServerLevel level, boolean gryphonLeap) {
        Vec3 at = this.m_20182_();
        strikeAround(at, gryphonLeap ? 3.0 : 3.0, 0.8f, 0.8, 0.3);
        stompEffects(level, at, gryphonLeap ? 2.4 : 1.3);
        if (gryphonLeap) {
            KalpaWaveWaveEntity.ring(level, this, at, 11.0, power(1.0f));
            DivineLightEntity.burst(level, at.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 9.0, 0xFF1E2E, 0.3f, 14);
            DivineLightEntity.dome(level, at, 3.5, 0xFF1E2E, 12);
            m_5496_(SoundEvents.f_11913_, 2.0f, 0.6f);
            // Every live pool within 20 blocks bursts at once.
            for (KalpaWavePoolEntity lift : new ArrayList<>(pools)) {
                if (lift.m_6084_() && lift.m_20280_(this) < 400.0) lift.burst();
            }
            // Pools that burst and died are pruned afterwards.
            pools.removeIf(p -> !p.m_6084_());
        } else {
            for (int i = 0; i < 5; i++) {
                // Five orbs are spaced at 72-degree steps, each with a small random twist.
                Vec3 out = facing().m_82524_((float) (Math.PI * 2 * i / 5 + f_19796_.m_188500_() * 0.4))
                        .m_82520_(0, 0.6, 0);
                KalpaWaveBloodEntity.orb(level, this, at.m_82520_(0, 1.2, 0), out, null, 0, power(0.45f));
            }
        }
    }

    /** Spring backwards, then fire three volleys of homing blood orbs from both wings. */
    private void retreat(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < RETREAT_OFF) { still(); faceFoe(target); return; }
        if (t == RETREAT_OFF) {
            faceFoe(target); // still facing the target; the spring goes backwards
            // Probe backwards from 6 down to 2 blocks and take the first landing
            // close to his own height; otherwise jump in place.
            Vec3 to = this.m_20182_();
            // Five probes are made at 6, 5, 4, 3 and 2 blocks back. The first that finds ground
            // within 2.5 of his height wins; otherwise he springs in place.
            for (double dist = 6; dist >= 2.0; dist--) {
                Vec3 test = this.m_20182_().m_82546_(facing().m_82490_(dist));
                Vec3 clear = openTowards(this.m_20182_().m_82520_(0, 1, 0), test.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                Vec3 gnd = groundAt(clear);
                if (gnd != null && Math.abs(gnd.f_82480_ - this.m_20186_()) < 2.5) { to = gnd; break; }
            }
            beginArc(to, 2.6, RETREAT_TICKS);
            dustBurst(level, this.m_20182_(), 1.2);
            m_5496_(SoundEvents.f_144167_, 1.6f, 0.5f);
        }
        if (t >= RETREAT_OFF && t < RETREAT_OFF + RETREAT_TICKS) { followArc(t - RETREAT_OFF); return; }
        still(); faceFoe(target);
        if (t == RETREAT_OFF + RETREAT_TICKS) {
            this.m_20242_(false);
            stompEffects(level, this.m_20182_(), 1.2);
            m_5496_(SoundEvents.f_11893_, 2.0f, 0.7f);
        }
        for (int i = 0; i < VOLLEY_AT.length; i++) {
            if (t != VOLLEY_AT[i]) continue;
            // Per volley: four orbs, two from each wing at two heights.
            for (int k = 0; k < 4; k++) {
                int side = k % 2 == 0 ? -1 : 1;
                // Orbs 0 and 1 leave at wing height and orbs 2 and 3 leave 0.9 higher, alternating
                // sides.
                Vec3 flank = wingPoint(side).m_82520_(0, (k / 2) * 0.9, 0);
                Vec3 out = facing().m_82549_(new Vec3(facing().f_82481_, 0, -facing().f_82479_)
                        .m_82490_(side * -0.5)).m_82520_(0, 0.15 + f_19796_.m_188500_() * 0.2, 0);
                KalpaWaveBloodEntity.orb(level, this, flank, out, target, 0.09, power(0.45f));
            }
            m_5496_(SoundEvents.f_11893_, 1.6f, 0.8f);
            m_5496_(SoundEvents.f_12387_, 1.2f, 0.5f);
        }
    }

    /** Kneel and lob blood seeds at and around the target, leading its movement. */
    private void kneel(ServerLevel level, @Nullable LivingEntity target, int t) {
        still(); faceFoe(target);
        if (t == 12) {
            dustBurst(level, bodyPoint(-1.2, 0, 0.4), 0.9);   // knee meeting ground
            m_5496_(SoundEvents.f_12361_, 1.6f, 0.4f);
        }
        // Seeds leave alternating wings, one per scheduled tick.
        for (int i = 0; i < SEED_AT.length; i++) {
            if (t != SEED_AT[i]) continue;
            Vec3 spot;
            // Without a target, the seeds step out 6 to 10 blocks ahead.
            if (target == null) spot = this.m_20182_().m_82549_(facing().m_82490_(6 + i));
            else if (i == 0) spot = target.m_20182_();        // the first seed lands right on the target
            else {
                // Lead the target: scatter around where its motion is taking it.
                Vec3 ahead = target.m_20182_().m_82549_(target.m_20184_().m_82542_(8, 0, 8));
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double d = 1.2 + f_19796_.m_188500_() * 2.4;
                spot = ahead.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
            }
            Vec3 gnd = groundAt(spot);
            if (gnd != null) {
                // A seed is thrown only when ground is found. Spots over a void are skipped
                // without sound.
                KalpaWaveBloodEntity.seed(level, this, wingPoint(i % 2 == 0 ? -1 : 1), gnd, power(0.80f));
                m_5496_(SoundEvents.f_12387_, 1.2f, 0.6f);
            }
        }
    }

    /** Raise blood over the head, then drop it on and around the target. */
    private void shower(ServerLevel level, @Nullable LivingEntity target, int t) {
        still(); faceFoe(target);
        if (t == 12 || t == 24) {
            m_5496_(SoundEvents.f_11893_, 2.4f, 0.6f);
            for (int side = -1; side <= 1; side += 2) {
                Vec3 wing = wingPoint(side);
                level.m_8767_(KalpaWavePoolEntity.BLOOD, wing.f_82479_, wing.f_82480_, wing.f_82481_,
                        30, 1.2, 1.0, 1.2, 0.1);
            }
        }
        // Blood gathering above the head.
        if (t >= 14 && t < 30 && t % 2 == 0) {
            Vec3 top = this.m_20182_().m_82520_(0, 7.5, 0);
            level.m_8767_(KalpaWavePoolEntity.BLOOD, top.f_82479_, top.f_82480_, top.f_82481_,
                    12, 1.5, 0.5, 1.5, 0.15);
        }
        // Drops: the first on the target, the rest scattered around it.
        if (t < 20 || t > 38 || t % 2 != 0) return;
        // Ticks 20 to 38 on even numbers give n from 0 to 9, ten drops. Only n 0 lands exactly on
        // the centre.
        int n = (t - 20) / 2;
        Vec3 centre = target == null ? this.m_20182_().m_82549_(facing().m_82490_(6)) : target.m_20182_();
        Vec3 spot;
        if (n == 0) spot = centre;
        else {
            double a = f_19796_.m_188500_() * Math.PI * 2, d = 1.2 + f_19796_.m_188500_() * 3.6;
            spot = centre.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
        }
        Vec3 gnd = groundAt(spot);
        if (gnd != null) KalpaWaveBloodEntity.drop(level, this, gnd, 12 + f_19796_.m_188503_(8), power(0.5f));
    }

    /** Dust, cracks, blood and sound for a foot hitting the ground; empowered stomps
     *  also spill a pool. */
    private void stompEffects(ServerLevel level, Vec3 foot, double reach) {
        dustBurst(level, foot, reach);
        groundCrack(level, foot, reach);
        level.m_8767_(KalpaWavePoolEntity.BLOOD, foot.f_82479_, foot.f_82480_ + 0.3, foot.f_82481_,
                (int) (10 * reach), reach * 0.5, 0.3, reach * 0.5, 0.12);
        m_5496_(SoundEvents.f_11913_, 0.6f + (float) reach * 0.25f, 0.6f);
        m_5496_(SoundEvents.f_12058_, 1.2f, 0.4f);
        // When empowered, every caller spills a pool: stomps, the roar foot, leap, jump and
        // retreat landings. Its size is 1 + reach/4, so a leap landing at reach 2.2 gives 1.55.
        if (isEmpowered()) KalpaWavePoolEntity.spill(level, this, foot, (float) (1.0 + reach * 0.25));
    }

    // ————————————————————————————————————————————————————————————— Pools —

    void addPool(KalpaWavePoolEntity pool) {
        // Dead pools are pruned before the cap check, so MAX_POOLS counts live pools only. Index 0
        // is always the oldest added.
        pools.removeIf(p -> !p.m_6084_());
        pools.add(pool);
        while (pools.size() > MAX_POOLS) pools.remove(0).m_146870_(); // the oldest is discarded
    }

    public int livePools() {
        pools.removeIf(p -> !p.m_6084_());
        return pools.size();
    }

    /** A bursting pool splashes everything around it. */
    void poolBurst(ServerLevel level, Vec3 at, double radius) {
        splashAround(level, at, radius, power(0.6f));
        DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), radius + 0.6, 0xFF1E2E, 0.18f, 9);
        level.m_8767_(KalpaWavePoolEntity.BLOOD, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                (int) (30 * radius), radius * 0.5, 0.5, radius * 0.5, 0.20);
    }

    /** Hurts every foe in a disc around a point, clearing invulnerability left by
     *  this boss's earlier hits, and applies a 3-second effect to those it hurts. */
    void splashAround(ServerLevel level, Vec3 at, double radius, float damage) {
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5, 2.0, radius + 0.5), this::isFoe)) {
            // This is a horizontal disc check, using the square of radius plus half the foe's
            // m_20205_. With radius 2 and a value of 0.6, that is 2.3 squared, 5.29.
            if (e.m_20275_(at.f_82479_, e.m_20186_(), at.f_82481_)
                    > (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5)) continue;
            if (Math.abs(e.m_20186_() - at.f_82480_) >= 2.0) continue;
            // The reset applies only when the last damage source came from this boss and the
            // counter is above 10. Counters set by other attackers are left alone.
            if (e.f_19802_ > 10 && e.m_21225_() != null && e.m_21225_().m_7639_() == this) e.f_19802_ = 0;
            // The effect is applied only when the hurt call returns true.
            if (e.m_6469_(blowSource(), damage))
                e.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), this);
        }
    }

    // ———————————————————————————————————————————————————————————— Stance —

    /** A point on the wing at a side; lower while kneeling. */
    public Vec3 wingPoint(int side) {
        return bodyPoint(side * 2.4, getAction() == KNEEL ? 3.6 : 5.2, -0.6);
    }

    @Nullable
    public Vec3 groundAt(Vec3 at) {
        // The scan starts from the higher of the spot and his own height and runs from 3 above to
        // 6 below. It returns the first level whose lower block fails the m_83281_ test and whose
        // own block passes it. It returns null if none does.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, Math.max(at.f_82480_, this.m_20186_()), at.f_82481_);
        for (int dy = 3; dy >= -6; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            if (below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()) continue;
            if (this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    private Vec3 ground(Vec3 at) {
        // If no ground is found, the point is used unchanged.
        Vec3 q = groundAt(at);
        return q == null ? at : q;
    }

    // ——————————————————————————————————————————————————————————— Damage —

    /** Clears invulnerability left by this boss's earlier hits so quick follow-ups land. */
    @Override
    protected boolean hurtFoe(LivingEntity e, float damage, Vec3 launch, double up, double flash) {
        if (e.f_19802_ > 10 && e.m_21225_() != null && e.m_21225_().m_7639_() == this) e.f_19802_ = 0;
        return super.hurtFoe(e, damage, launch, up, flash);
    }

    /** Takes scaled damage while knocked down. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The scaling applies only on the server and only in KNOCKDOWN or DOWN.
        if (isDown() && !this.m_9236_().f_46443_ && !isUntouchableAction(getAction())) {
            amount *= KalpaWaveConfig.downMultiplier();
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        recentHits.addLast(this.f_19797_);
        int action = getAction();
        // Blows while down, rising or in the intro still enter recentHits, but they add no poise
        // or leg wear.
        if (isDown() || action == RISE || action == INTRO) return;
        poise += amount;
        legDamage += amount;
        if (!canStagger(action)) return;
        // Knockdown ignores staggerGrace and can come from worn legs or from one blow of at least
        // 1.6 times staggerBlow(). If staggerBlow() were 20, a single 32 blow knocks him down.
        if (legDamage >= KalpaWaveConfig.knockdownDamage() || amount >= KalpaWaveConfig.staggerBlow() * 1.6f) {
            legDamage = 0;
            poise = 0;
            // This is the same m_20242_(false) call each arc landing makes, so a knockdown during
            // an arc ends in the same state as a landing.
            this.m_20242_(false);
            m_5496_(SoundEvents.f_12362_, 2.0f, 0.6f);
            start(KNOCKDOWN, LENGTH[KNOCKDOWN]);
            return;
        }
        // A plain stagger is blocked while staggerGrace counts down. poise reaching 45 also
        // triggers it, and poise drains 0.6 per tick, so 45 takes 75 ticks to empty.
        if (staggerGrace == 0 && (amount >= KalpaWaveConfig.staggerBlow() || poise >= 45)) {
            poise = 0;
            this.m_20242_(false);
            m_5496_(SoundEvents.f_12360_, 1.6f, 0.5f);
            start(STAGGER, LENGTH[STAGGER]);
            return;
        }
        // Escape jump: while idle, three blows within two seconds from an attacker
        // closer than five blocks make him start the jumps.
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity le ? le : null;
        // The escape jump needs all of these at once: idle, moveCooldown under 6, three remembered
        // blows, a living attacker within 5, and JUMPS not the last move. Clearing the memory
        // stops the next blow from firing it again.
        if (action == 0 && moveCooldown < 6 && recentHits.size() >= 3 && attacker != null
                && this.m_20270_(attacker) < 5 && lastMove != JUMPS) {
            recentHits.clear();
            // A target is set first so that startMove has someone to face.
            if (this.m_5448_() == null) this.m_6710_(attacker);
            startMove(JUMPS);
        }
    }

    private boolean canStagger(int action) {
        return switch (action) {
            case 0, KICKS, STOMPS, SHOWER, ROAR, KNEEL, STAGGER -> true;   // idle and rooted moves
            // A leap can only be staggered before takeoff or after the landing tick. From tick 16
            // through the landing at 30 it cannot.
            case LEAP -> stageTime < LEAP_OFF || stageTime > LEAP_OFF + LEAP_TICKS;
            // For the retreat this works the same way: it is protected from tick 8 through the
            // landing at 22.
            case RETREAT -> stageTime < RETREAT_OFF || stageTime > RETREAT_OFF + RETREAT_TICKS;
            default -> false;                                       // jumps and the rest
        };
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Everything the fight spawned goes with him: pools, blood, lotuses, waves.
        AABB area = this.m_20191_().m_82377_(64, 80, 64);
        // Everything owned by him within 64 blocks across and 80 up or down is discarded, then the
        // local list is emptied.
        for (KalpaWavePoolEntity pool : level.m_6443_(KalpaWavePoolEntity.class, area, p -> p.ownedBy(this))) pool.m_146870_();
        for (KalpaWaveBloodEntity blood : level.m_6443_(KalpaWaveBloodEntity.class, area, b -> b.ownedBy(this))) blood.m_146870_();
        for (KalpaWaveLotusEntity lotus : level.m_6443_(KalpaWaveLotusEntity.class, area, l -> l.ownedBy(this))) lotus.m_146870_();
        for (KalpaWaveWaveEntity wave : level.m_6443_(KalpaWaveWaveEntity.class, area, w -> w.ownedBy(this))) wave.m_146870_();
        pools.clear();
    }

    // ————————————————————————————————————————————————————— Client-side —

    private void clientTick() {
        int action = getAction();
        // Embers drift off both wings while empowered.
        if (isEmpowered() && this.f_20919_ == 0 && action != INTRO) {
            for (int i = 0; i < 2; i++) {
                int side = f_19796_.m_188499_() ? -1 : 1;
                Vec3 lamp = wingPoint(side).m_82520_(
                        f_19796_.m_188583_() * 1.2, f_19796_.m_188583_() * 1.0, f_19796_.m_188583_() * 0.4);
                this.m_9236_().m_7106_(EMBER, lamp.f_82479_, lamp.f_82480_, lamp.f_82481_, 0, 0.04, 0);
            }
        }
        // Occasional ambient particle at a knee while idle.
        if (action == 0 && f_19796_.m_188503_(12) == 0) {
            Vec3 knee = bodyPoint(f_19796_.m_188499_() ? -1.4 : 1.4, 1.4 + f_19796_.m_188500_(), 0);
            this.m_9236_().m_7106_(ParticleTypes.f_123800_, knee.f_82479_, knee.f_82480_, knee.f_82481_, 0, 0, 0);
        }
    }

    @Override
    public AABB m_6921_() { return this.m_20191_().m_82377_(5, 2.5, 5); }

    // ——————————————————————————————————————————————————————— Saving & sound —

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Empowered", isEmpowered());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_EMPOWERED, tag.m_128471_("Empowered"));
        // A saved tag carrying "Phases" sets introDone, so a later m_6518_ call does not replay
        // INTRO.
        if (tag.m_128441_("Phases")) introDone = true;
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12356_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12360_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }
    @Override public float m_6100_() { return 0.5f + f_19796_.m_188501_() * 0.1f; }
    @Override public int m_8100_() { return 220; }

    /** A heavy extra sound on every footstep. */
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12361_, 0.8f, 0.6f);
        super.m_7355_(pos, state);
    }
}
