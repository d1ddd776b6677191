/*
 * Runs one boss fight on the server through hooks the base class calls. checkPhases can force the
 * intro, the phase-two grab or the wheel summon. Otherwise chooseMove rolls a weighted attack from
 * movesFor, keyed on the edge-to-edge gap to the foe. A started action is driven tick by tick in
 * whileActing, and finishAction either chains the next action of the same attack or lands and
 * rests through breather. Fields such as marked, dashDirection, held, swoops, rides and ringCenter
 * carry points, counters and the grabbed foe from one action of a chain to the next. All damage
 * goes through effectHit, which adds shock build-up or burning, and adding to the struck set first
 * keeps most hits to one per foe.
 */
package com.elneren.wukong.boss.supremeinspector;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Supreme Inspector: a winged chapter boss who fights from the air with feathers, a whip and
 * lightning, gains a fire wheel below {@link #WHEEL_AT} health and, below {@link #PHASE_TWO_AT},
 * grabs his foe, slams them down and raises a ring of fire around the arena.
 */
public class SupremeInspectorEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.5F;
    public static final float HEIGHT = 3.3F;

    /**
     * Form values used with setForm and getForm; isPhaseTwo compares the form with PHASE_TWO, and
     * loading a save restores PHASE_TWO when the phase-two bit is already set.
     */
    public static final int PHASE_ONE = 0;
    public static final int PHASE_TWO = 1;
    /**
     * Element codes for effectHit: SHOCK counts toward the shock effect and FIRE sets the victim
     * burning. STEEL has the value 0, which most hits pass as a plain literal, and adds nothing
     * beyond the damage.
     */
    public static final int STEEL = 0;
    public static final int FIRE = 1;
    public static final int SHOCK = 2;

    /**
     * Fractions of max health. At 910 max health the wheel threshold is 500.5 and the grab that
     * opens phase two triggers at 273 or below.
     */
    public static final float WHEEL_AT = 0.55F;
    public static final float PHASE_TWO_AT = 0.30F;

    /** {@link #phasesDone} bits. */
    private static final int BIT_WHEEL = 1;
    /**
     * Every place in this class that sets BIT_PHASE_TWO sets BIT_WHEEL with it, and no code here
     * clears either bit. So hasWheel stays true once phase two has begun, even apart from the form
     * check.
     */
    private static final int BIT_PHASE_TWO = 2;

    public static final int FEATHER_WHITE = 0xE8EEF8;
    public static final int FIRE_ORANGE = 0xFF5A14;
    /**
     * Shared dust options reused by the telegraph sparks of crackle, whipSwing, effectHit, shock,
     * thunderCall and the lightning charge of action 17.
     */
    public static final DustParticleOptions RED_SPARKS =
            new DustParticleOptions(new Vector3f(0.95F, 0.12F, 0.08F), 1.2F);

    /**
     * Action of the last attack started; chooseMove drops it from the pool, so the roll never
     * repeats an attack back to back. Chains set it to the action they resemble: 2 after the intro
     * and the pounce, and 6 before the hop-back that ends in a feather burst. -1 means none yet.
     */
    private int lastMove = -1;
    /**
     * Moves started through startMove since the last long rest; breather resets it at three and
     * picks the longer pause.
     */
    private int movesSinceBreather;
    /**
     * Damage taken toward a stagger, added in reactToBlow and drained by 0.5 per tickCooldowns
     * call. Reaching 85, or 110 in phase two, during a staggerable action starts action 45. A full
     * 85 drains away in 170 calls.
     */
    private float poise;
    /**
     * Set when the entity is finalized on spawn and saved with it; checkPhases consumes it once to
     * start the intro action 1.
     */
    private boolean introPending;
    private int swoops;               // swoops done in the current swoop combo
    private int rides;                // passes done on the fire wheel
    private int guardCooldown;        // ticks until he may guard again
    private int flyOutCooldown;       // ticks until he may take wing again
    private int forced = -1;          // test hook: >=0 forces the branch after a dive landing or a soar
    private int counterPending;       // counter move queued by a blocked blow

    private Vec3 marked = Vec3.f_82478_;          // a strike point (dive, thunder, axe, slam)
    private Vec3 swoopFrom = Vec3.f_82478_;       // swoop curve: start, control and end points
    private Vec3 swoopBow = Vec3.f_82478_;
    private Vec3 swoopTo = Vec3.f_82478_;
    private double diveSpeed = 1.0;               // speed toward {@link #marked} during a dive
    @Nullable private LivingEntity held;          // carried by the grab
    @Nullable private Vec3 ringCenter;            // where the fire ring burns
    /**
     * Radius for the ring, its runner wheel, the landing clamp after the ring raise and the
     * fly-out point. It is replaced from config when the ring is raised after the slam or by
     * becomePhaseTwo, and from the save on load.
     */
    private float ringRadius = 11.0F;
    /**
     * The live ring entity; ring() reports null once it stops being alive, which is what lets
     * m_8107_ raise a new one.
     */
    @Nullable private SupremeInspectorFireRing ring;

    /**
     * Extra entities handed to keepEffect, discarded together in cleanUp.
     */
    private final List<Entity> effects = new ArrayList<>();

    public SupremeInspectorEntity(EntityType<? extends SupremeInspectorEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.2F);
        f_21364_ = 300;
    }

    /**
     * Base attribute values for the entity type; 910 is the max health the phase fractions scale
     * from here, and 24 is the attribute power multiplies.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 910.0D)
                .m_22268_(Attributes.f_22281_, 24.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() { return SupremeInspectorConfig.health(); }

    @Override
    protected double configuredDamage() { return SupremeInspectorConfig.damage(); }

    /**
     * Phase two is decided by the form alone; phasesDone only records that it was reached.
     */
    public boolean isPhaseTwo() { return getForm() == PHASE_TWO; }

    /** The fire wheel (phase two always has one). */
    public boolean hasWheel() { return (phasesDone & BIT_WHEEL) != 0 || isPhaseTwo(); }

    /**
     * The whip glows for the whole of phase two, and in phase one only during actions the move
     * table marks as whip-charged.
     */
    public boolean whipsGlow() { return isPhaseTwo() || SupremeInspectorMoves.whipCharged(getAction()); }
    public boolean wingsGold() { return getAction() == 7; }
    /**
     * Red wings cover the wheel-kick chain 30 to 33, the ring raise 38 and the phase-two attacks
     * 40 and 41.
     */
    public boolean wingsRed() {
        int s = getAction();
        return s == 41 || s == 40 || s == 38 || s == 30 || s == 31 || s == 32 || s == 33;
    }

    /**
     * Null both before any ring exists and after the ring dies, so movesFor and startMove treat a
     * dead ring as no ring and never offer the fly-out 43.
     */
    @Nullable public SupremeInspectorFireRing ring() {
        return ring != null && ring.m_6084_() ? ring : null;
    }

    /** TESTS ONLY: who he is carrying */
    @Nullable public LivingEntity heldForTests() { return held; }

    /**
     * Marks the intro, the wheel summon and the whole grab chain from the dash 34 to the landing
     * 39.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == 1
                || action == 25
                || action == 34
                || action == 35
                || action == 36
                || action == 37
                || action == 38
                || action == 39;
    }

    @Override
    protected double keepDistance() { return 3.2D; }

    @Override
    protected double runSpeed() { return 1.45D; }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only spawn finalization arms the intro; a loaded entity reads the flag from its save, so
        // an intro that has already run does not replay.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /**
     * The attack attribute times the move's multiplier, with a tenth more in phase two. With 24
     * attack, a whip swing at 0.70 deals 16.8, or 18.48 in phase two.
     */
    float power(float multiplier) {
        return (float) m_21133_(Attributes.f_22281_) * multiplier * (isPhaseTwo() ? 1.1F : 1.0F);
    }

    // ==================== AI ====================

    @Override
    protected void tickCooldowns() {
        // Each counter drops by one step per call and stops at zero. The 100 and 160 tick
        // cooldowns set in startMove therefore gate the guard and the fly-out for that many calls.
        poise = Math.max(0.0F, poise - 0.5F);
        guardCooldown = Math.max(0, guardCooldown - 1);
        flyOutCooldown = Math.max(0, flyOutCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro outranks every phase change and runs at most once per armed flag.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(1, SupremeInspectorMoves.LENGTH[1]);
            return true;
        }
        // Phase two opens with the grab.
        if ((phasesDone & BIT_PHASE_TWO) == 0 && m_21223_() <= m_21233_() * PHASE_TWO_AT) {
            phasesDone |= BIT_WHEEL | BIT_PHASE_TWO;
            beginGrab(target);
            return true;
        }
        // The wheel summon starts when crossed reports the wheel threshold with its bit, and
        // tellNearby sends the gold wheel message.
        if (crossed(WHEEL_AT, BIT_WHEEL)) {
            lastMove = 25;
            faceFoe(target);
            start(25, SupremeInspectorMoves.LENGTH[25]);
            tellNearby("message.wukong.supreme_inspector.wheel", ChatFormatting.GOLD);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Picks one move by weight from the pool for the current gap. It returns false when no
        // option is left, such as a gap of 26 or more, which yields an empty pool.
        double gap = gapTo(target);
        List<int[]> candidates = movesFor(gap);
        // Drops the last move and any option weighted 0. Zero weights come from the guard
        // cooldown, the fly-out cooldown or a missing ring.
        candidates.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : candidates) total += option[1];
        if (total == 0) return false;
        // Walks the pool, subtracting weights until the roll goes negative. With weights 3, 2 and
        // 1 the total is 6; a roll of 4 gives 4−3=1 and then 1−2=−1, so the second option starts.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : candidates) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    /** The weighted move pool for a gap, as {@code [action, weight]} pairs. */
    public List<int[]> movesFor(double gap) {
        List<int[]> list = new ArrayList<>();
        boolean fire = hasWheel();
        boolean god = isPhaseTwo();
        if (gap < 3.5D) {
            // The guard is offered only while its cooldown is 0; otherwise it enters with weight 0
            // and chooseMove removes it.
            add(list, 7, guardCooldown == 0 ? 2 : 0);
            add(list, 10, 3);
            add(list, 14, god ? 1 : 3);
            add(list, 2, 1);
            add(list, 21, 1);
            add(list, 46, 1);
            if (fire) {
                add(list, 30, 2);
                add(list, 26, 1);
            }
            if (god) {
                add(list, 40, 4);
                // The fly-out needs a live ring and an expired cooldown; startMove rejects 43
                // without a ring as well.
                add(list, 43, ring() != null && flyOutCooldown == 0 ? 2 : 0);
            }
        } else if (gap < 10.0D) {
            add(list, 2, 3);
            add(list, 6, 2);
            add(list, 11, 2);
            add(list, 21, 2);
            add(list, 18, 1);
            add(list, 46, 2);
            if (fire) {
                add(list, 26, 3);
                add(list, 29, 2);
                add(list, 30, 2);
            }
            if (god) {
                add(list, 41, 3);
                add(list, 40, 1);
                add(list, 43, ring() != null && flyOutCooldown == 0 ? 3 : 0);
            }
        } else if (gap < 26.0D) {
            add(list, 2, 3);
            add(list, 6, 3);
            add(list, 11, 2);
            add(list, 18, 3);
            add(list, 46, 2);
            if (fire) {
                add(list, 29, 3);
                add(list, 26, 2);
            }
            if (god) {
                add(list, 41, 3);
                add(list, 43, ring() != null && flyOutCooldown == 0 ? 3 : 0);
            }
        }
        return list;
    }

    /**
     * Sums the weights an action has in the pool for a gap, before chooseMove removes the last
     * move. It returns 0 when the action is absent. For example, in phase two at gap 2, action 14
     * gives 1 and action 40 gives 4.
     */
    public int weightFor(int action, double gap) {
        int total = 0;
        for (int[] option : movesFor(gap)) {
            if (option[0] == action) total += option[1];
        }
        return total;
    }

    private static void add(List<int[]> list, int action, int weight) {
        list.add(new int[]{action, weight});
    }

    /**
     * Groups of the same action ids movesFor hands out: the base set, the wheel set and the
     * phase-two set; startMove checks the last two groups by their own literal ids.
     */
    public static final int[] PHASE_ONE_MOVES = {2, 6, 7, 10, 11, 14, 18, 21, 46};
    public static final int[] WHEEL_MOVES = {26, 29, 30};
    public static final int[] PHASE_TWO_MOVES = {40, 41, 43};
    /**
     * Keys in the victim's persistent data: the running shock count and the game time of the
     * latest counted shock.
     */
    private static final String SHOCK_COUNT = "wukong.supremeInspectorShock";
    private static final String SHOCK_AT = "wukong.supremeInspectorShockAt";

    // ==================== MOVES ====================

    public boolean startMove(int action) {
        // Refuses while any action is running or off the server. So a guard attempt from
        // reactToBlow or a test call cannot cut into a move in progress.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        // Wheel moves need the wheel, phase-two moves need phase two, and the fly-out needs a ring.
        boolean wheelMove = action == 26
                || action == 29
                || action == 30;
        boolean godMove = action == 40
                || action == 41
                || action == 43;
        // Gating repeated here, since tests and reactToBlow call startMove directly without going
        // through movesFor.
        if ((wheelMove && !hasWheel()) || (godMove && !isPhaseTwo())
                || action == 43 && ring() == null) return false;
        LivingEntity target = m_5448_();
        // Records the move for the no-repeat rule and the breather count, then faces the foe and
        // calls aimDash so dash-based moves begin with a direction.
        lastMove = action;
        movesSinceBreather++;
        faceFoe(target);
        aimDash(target);
        // Per-move setup: the guard's 100-tick cooldown, fresh swoop and ride counters for their
        // chains, and the fly-out's 160-tick cooldown.
        switch (action) {
            case 7 -> guardCooldown = 100;
            case 11 -> swoops = 0;
            case 26 -> rides = 0;
            case 43 -> flyOutCooldown = 160;
            default -> { }
        }
        start(action, SupremeInspectorMoves.LENGTH[action]);
        return true;
    }

    // ==================== TEST HOOKS ====================

    /** No new move for at least {@code ticks}. */
    public void holdMoves(int ticks) { moveCooldown = Math.max(moveCooldown, ticks); }

    /** TESTS ONLY: force the branch taken after a dive landing (1 = hop back) or a soar (0 = pounce) */
    public void forceForTests(int value) { forced = value; }

    /** Skips the opening descent. */
    public void skipIntro() { introPending = false; }

    public int stageTimeForTests() { return stageTime; }

    /** Unlocks the wheel moves. */
    public void giveWheel() { phasesDone |= BIT_WHEEL; }

    /** Enters phase two at once, optionally raising the ring around {@code ringAt}. */
    public void becomePhaseTwo(@Nullable Vec3 ringAt) {
        phasesDone |= BIT_PHASE_TWO | BIT_WHEEL;
        setForm(PHASE_TWO);
        if (ringAt != null && m_9236_() instanceof ServerLevel level) {
            ringCenter = ringAt;
            ringRadius = (float) SupremeInspectorConfig.ringRadius();
            raiseRing(level, 1);
        }
    }

    /** TESTS ONLY: start the grab directly */
    public boolean beginGrabForTests() {
        // Same entry as the health trigger: both phase bits are set, then the grab dash starts. It
        // needs an idle boss and a target.
        if (getAction() != 0 || m_5448_() == null) return false;
        phasesDone |= BIT_WHEEL | BIT_PHASE_TWO;
        beginGrab(m_5448_());
        return true;
    }

    /**
     * In phase one a normal rest is 10 to 21 ticks, and every third move earns 26 to 37. Phase two
     * scales by 0.7, so 37 becomes 25.9 and rounds to 26, and 10 becomes 7.
     */
    private void breather() {
        // Short pauses between moves, a longer one after every third; shorter in phase two.
        double f = isPhaseTwo() ? 0.7D : 1.0D;
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest((int) Math.round((26 + f_19796_.m_188503_(12)) * f));
        } else {
            rest((int) Math.round((10 + f_19796_.m_188503_(12)) * f));
        }
    }

    /**
     * Centre distance minus half of both widths. Centres 5 apart with widths 1.5 and 0.6 give 5 −
     * 1.05 = 3.95, which falls in the mid band.
     */
    private double gapTo(LivingEntity target) {
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5D;
    }

    // ==================== MOVE FRAMES ====================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Per-tick body of each action; t is the tick within the current action, and t == 0 marks
        // its first tick in the cases below.
        switch (action) {
            case 1 -> intro(level, target, t);
            // Pounce take-off: four ticks of wind-up facing the foe, then an arc over the rest of
            // the move. The forward drift is the gap minus 11, at least 1: a gap of 15 drifts 4
            // blocks.
            case 2 -> {
                if (t < 4) {
                    still();
                    faceFoe(target);
                } else if (t == 4) {
                    double drift = target == null ? 1.0D : Math.max(1.0D, gapTo(target) - 11.0D);
                    takeOff(level, 3.5D, drift, SupremeInspectorMoves.LENGTH[2] - 4 - 1);
                } else followArcOrHover(t - 4);
            }
            // Hover before the dive. Four ticks before the end it marks a ground point one block
            // short of the foe on his own side, which finishAction passes to beginDive.
            case 3 -> {
                hover();
                faceFoe(target);
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12230_, 1.6F, 0.7F);
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0D, m_20189_(), 4, 1.2D, 0.3D, 1.2D, 0.03D);
                }
                if (t == 2) {
                    m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
                }
                if (t == SupremeInspectorMoves.LENGTH[3] - 4) {
                    marked = target == null ? groundOr(m_20182_().m_82549_(facing().m_82490_(6.0D)))
                            : groundOr(target.m_20182_().m_82546_(dirTo(target).m_82490_(1.0D)));
                }
            }
            // Action 4 is the pounce dive and 44 the fly-out dive; both use the speed and
            // direction set in beginDive.
            case 4, 44 -> dive(level, target, t);
            // Recovery holds after landings: dive 5, smash 24, wheel kick 33 and stagger 45.
            case 5, 24, 33, 45 -> still();
            // The aim stops following the foe at tick 12, so the burst at tick 14 goes where he
            // faced two ticks earlier.
            case 6 -> {
                still();
                if (t < 12) faceFoe(target);
                if (t == 6) m_5496_(SoundEvents.f_12230_, 2.0F, 0.6F);
                if (t == 14) featherBurst(level, target, 6, 0.30F);
            }
            // Clearing counterPending before start keeps the same counter from being started
            // twice.
            case 7 -> {
                // Guard: a blocked blow queues a counter, started as soon as it is set.
                still();
                faceFoe(target);
                if (t == 6) {
                    m_5496_(SoundEvents.f_11676_, 2.0F, 0.7F);
                    m_5496_(SoundEvents.f_12230_, 1.6F, 0.8F);
                }
                if (counterPending != 0) {
                    int counter = counterPending;
                    counterPending = 0;
                    start(counter, SupremeInspectorMoves.LENGTH[counter]);
                }
            }
            // Wing counter: he tracks the foe except around each sweep. Each hit is heralded by a
            // wing sound four ticks earlier, and the first sweep runs the opposite way to the
            // second.
            case 8 -> {
                still();
                if (t < SupremeInspectorMoves.WING_COUNTER_HITS[0] - 2
                        || (t > SupremeInspectorMoves.WING_COUNTER_HITS[0] + 2
                        && t < SupremeInspectorMoves.WING_COUNTER_HITS[1] - 2)) faceFoe(target);
                for (int i = 0; i < SupremeInspectorMoves.WING_COUNTER_HITS.length; i++) {
                    if (t == SupremeInspectorMoves.WING_COUNTER_HITS[i] - 4) {
                        m_5496_(SoundEvents.f_12230_, 1.8F, 0.7F);
                    }
                    if (t == SupremeInspectorMoves.WING_COUNTER_HITS[i]) wingSweep(level, i == 0);
                }
            }
            // The ranged counter for attackers five or more blocks away: three feathers at tick
            // 10.
            case 9 -> {
                still();
                faceFoe(target);
                if (t == 10) featherBurst(level, target, 3, 0.30F);
            }
            // Aim locks at tick 11; ticks 12 to 14 step in at 0.32, stopping at a one-block gap,
            // and the thrust lands on tick 14.
            case 10 -> {
                if (t < 11) faceFoe(target);
                if (t >= 12 && t <= 14) lunge(target, 0.32D, 1.0D);
                else still();
                if (t == 10) m_5496_(SoundEvents.f_11674_, 2.0F, 0.6F);
                if (t == 14) wingThrust(level);
            }
            // The swoop opener rises 5 blocks and drifts one block back, dropping three bolts
            // around him as he leaves; finishAction then runs the swoops.
            case 11 -> {
                if (t < 4) {
                    still();
                    faceFoe(target);
                } else if (t == 4) {
                    takeOff(level, 5.0D, -1.0D, SupremeInspectorMoves.LENGTH[11] - 4 - 1);
                    takeOffBolts(level);
                } else {
                    followArcOrHover(t - 4);
                    faceFoe(target);
                }
            }
            case 12 -> swoop(level, target, t);
            case 13 -> swoopKick(level, target, t);
            // Each step-in lasts the three ticks before its swing, at 0.28 speed and stopping at a
            // 1.8 gap; the first swing comes from above, the second from below.
            case 14 -> {
                // Two whip swings, each with a short step in just before it lands.
                if (t < SupremeInspectorMoves.WHIP_SWING_HITS[0] - 3
                        || (t > SupremeInspectorMoves.WHIP_SWING_HITS[0] + 2
                        && t < SupremeInspectorMoves.WHIP_SWING_HITS[1] - 3)) faceFoe(target);
                boolean stabbing = (t >= SupremeInspectorMoves.WHIP_SWING_HITS[0] - 3
                        && t < SupremeInspectorMoves.WHIP_SWING_HITS[0])
                        || (t >= SupremeInspectorMoves.WHIP_SWING_HITS[1] - 3
                        && t < SupremeInspectorMoves.WHIP_SWING_HITS[1]);
                if (stabbing) lunge(target, 0.28D, 1.8D);
                else still();
                if (t == 4) crackle(level);
                if (t == SupremeInspectorMoves.WHIP_SWING_HITS[0]) whipSwing(level, 4.0D, 75.0D, 0.70F, true);
                if (t == SupremeInspectorMoves.WHIP_SWING_HITS[1]) whipSwing(level, 4.0D, 75.0D, 0.70F, false);
            }
            // At tick 2 he arcs over 5 ticks to a perch 3.2 blocks above a spot 1.8 from the foe.
            // Each air kick gets a last aim two ticks before and a small push one tick before.
            case 15 -> {
                if (t == 2) {
                    faceFoe(target);
                    Vec3 perch = target == null ? m_20182_().m_82549_(facing().m_82490_(1.5D))
                            : landingNear(target, 1.8D);
                    beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                            perch.m_82520_(0.0D, 3.2D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D),
                            0.8D, 5);
                    m_5496_(SoundEvents.f_12230_, 1.8F, 0.7F);
                    dustBurst(level, m_20182_(), 1.0D);
                }
                if (t < 2) {
                    still();
                } else if (t < 8) {
                    followArcOrHover(t - 2);
                } else {
                    hover();
                }
                for (int hit : SupremeInspectorMoves.AIR_KICK_HITS) {
                    if (t == hit - 2) faceFoe(target);
                    if (t == hit - 1) m_20256_(facing().m_82490_(0.35D));
                    if (t == hit) airKick(level);
                }
            }
            // Arcs 5 blocks back and 2.5 up over all but two ticks of the move, still facing the
            // foe.
            case 16 -> {
                // Rise up and back, away from the foe.
                if (t == 0) {
                    Vec3 rise = m_20182_().m_82549_(facing().m_82490_(-5.0D)).m_82520_(0.0D, 2.5D, 0.0D);
                    beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                            rise.m_82520_(0.0D, 1.5D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D),
                            0.5D, SupremeInspectorMoves.LENGTH[16] - 2);
                    m_5496_(SoundEvents.f_12230_, 2.0F, 0.6F);
                }
                followArcOrHover(t);
                faceFoe(target);
            }
            // The bolt is scheduled 18 ticks out at the marked point. From tick 22 he arcs down to
            // the ground over the remaining length less 23.
            case 17 -> {
                // A marked lightning strike from the air, then the drop back to the ground.
                if (t == 0) {
                    marked = target == null ? groundOr(m_20182_().m_82549_(facing().m_82490_(5.0D)))
                            : groundOr(target.m_20182_());
                    SupremeInspectorLightning.strike(level, this, marked, 18, 4.0F, 1.1F, true);
                    m_5496_(SoundEvents.f_12521_, 1.6F, 0.8F);
                }
                if (t == 22) beginArc(groundOr(m_20182_()), 0.0D, SupremeInspectorMoves.LENGTH[17] - 23);
                if (t < 22) {
                    hover();
                    faceTowards(marked);
                } else {
                    followArc(t - 22);
                }
                if (t % 3 == 0 && t < 18) {
                    Vec3 point = bodyPoint(-0.6D, 5.0D, 0.0D);
                    level.m_8767_(RED_SPARKS, point.f_82479_, point.f_82480_, point.f_82481_, 6, 0.2D, 0.4D, 0.2D, 0.15D);
                }
            }
            // Rises 3.5 blocks straight up, since the forward drift is 0; then 19 throws waves and
            // 20 brings him down.
            case 18 -> {
                if (t < 3) {
                    still();
                    faceFoe(target);
                } else if (t == 3) {
                    takeOff(level, 3.5D, 0.0D, SupremeInspectorMoves.LENGTH[18] - 4);
                    crackle(level);
                } else {
                    followArcOrHover(t - 3);
                }
            }
            // Three-way lightning waves at each tick listed in WAVE_SWINGS. The aim holds still
            // around the first swing and after the lead-in to the second.
            case 19 -> {
                hover();
                if (t < SupremeInspectorMoves.WAVE_SWINGS[0] - 2
                        || (t > SupremeInspectorMoves.WAVE_SWINGS[0] + 2
                        && t < SupremeInspectorMoves.WAVE_SWINGS[1] - 2)) faceFoe(target);
                if (t % 6 == 0) m_5496_(SoundEvents.f_12230_, 1.4F, 0.7F);
                for (int hit : SupremeInspectorMoves.WAVE_SWINGS) {
                    if (t == hit) lightningWaves(level, target);
                }
            }
            // Descent after the waves: a 9-tick arc to the ground, landing on tick 9.
            case 20 -> {
                if (t == 0) beginArc(groundOr(m_20182_()), 0.0D, 9);
                if (t < 10) followArc(t);
                else still();
                if (t == 9) {
                    land();
                    dustBurst(level, m_20182_(), 1.2D);
                }
            }
            // Marks the foe's ground point at tick 6 and arcs to 7.5 blocks above it, watching
            // that point.
            case 21 -> {
                // Leap high above the marked spot.
                if (t < 6) {
                    still();
                    faceFoe(target);
                } else if (t == 6) {
                    marked = target == null ? groundOr(m_20182_().m_82549_(facing().m_82490_(4.0D)))
                            : groundOr(target.m_20182_());
                    beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                            marked.m_82520_(0.0D, 7.5D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D), 1.0D,
                            SupremeInspectorMoves.LENGTH[21] - 6 - 1);
                    m_5496_(SoundEvents.f_12230_, 2.2F, 0.5F);
                    dustBurst(level, m_20182_(), 1.6D);
                    crackle(level);
                } else {
                    followArcOrHover(t - 6);
                    faceTowards(marked);
                }
            }
            // The bolt's delay is the full length of this hover plus the drop of action 23, so it
            // lands as he comes down on the marked point.
            case 22 -> {
                hover();
                faceTowards(marked);
                if (t == 0) {
                    SupremeInspectorLightning.strike(level, this, marked,
                            SupremeInspectorMoves.LENGTH[22]
                            + SupremeInspectorMoves.LENGTH[23], 5.0F, 0.6F, true);
                }
            }
            // Both follow an arc started in finishAction: 22 sets the smash drop and 31 the
            // wheel-kick drop.
            case 23, 32 -> followArc(t);
            case 25 -> wheelSummon(level, target, t);
            // Wind-up for the wheel rides: flames build at his right foot.
            case 26 -> {
                still();
                faceFoe(target);
                if (t == 4) m_5496_(SoundEvents.f_11874_, 1.6F, 0.6F);
                wheelFlames(level, rightFoot(), 3);
            }
            case 27 -> ride(level, target, t);
            // After the third ride, flames until tick 8 and a boomerang wheel at tick 10, aimed at
            // the foe's body 0.8 above their feet.
            case 28 -> {
                still();
                if (t < 8) {
                    faceFoe(target);
                    wheelFlames(level, rightFoot(), 2);
                }
                if (t == 10) {
                    Vec3 hand = bodyPoint(-0.4D, 1.2D, 1.2D);
                    Vec3 toward = target == null ? facing() : target.m_20182_().m_82520_(0.0D, 0.8D, 0.0D).m_82546_(hand);
                    SupremeInspectorWheel.boomerang(level, this, hand, toward, 0.9D, 14, 0.70F);
                    m_5496_(SoundEvents.f_11705_, 1.8F, 0.6F);
                    m_5496_(SoundEvents.f_12314_, 1.4F, 0.7F);
                }
            }
            // Circling wheels thrown at tick 12 after a 10-tick build-up of flames.
            case 29 -> {
                still();
                if (t < 10) {
                    faceFoe(target);
                    wheelFlames(level, bodyPoint(1.0D, 3.0D, 0.2D), 2);
                }
                if (t == 12) throwWheels(level, target);
            }
            // Leaps at tick 4 to 4.5 blocks above a landing spot 1.4 from the foe. Then 31 hangs,
            // 32 drops onto marked and 33 recovers.
            case 30 -> {
                if (t < 4) {
                    still();
                    faceFoe(target);
                } else if (t == 4) {
                    marked = target == null ? groundOr(m_20182_().m_82549_(facing().m_82490_(3.0D)))
                            : groundOr(landingNear(target, 1.4D));
                    beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                            marked.m_82520_(0.0D, 4.5D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D),
                            0.8D, SupremeInspectorMoves.LENGTH[30] - 4 - 1);
                    m_5496_(SoundEvents.f_12230_, 2.0F, 0.6F);
                    m_5496_(SoundEvents.f_11874_, 1.6F, 0.5F);
                    dustBurst(level, m_20182_(), 1.2D);
                } else {
                    followArcOrHover(t - 4);
                    faceTowards(marked);
                }
                if (t >= 4) wheelFlames(level, rightFoot(), 2);
            }
            // The small upward velocity offsets any sink during the hang.
            case 31 -> {
                hover();
                m_20334_(0.0D, 0.03D, 0.0D);
                faceTowards(marked);
                wheelFlames(level, rightFoot(), 3);
                if (t == 4) m_5496_(SoundEvents.f_11705_, 1.4F, 0.5F);
            }
            // The grab chain runs 34 dash, 35 hold on the ground, 36 carry up, 37 slam, 38 ring
            // raise and 39 landing; finishAction links each step.
            case 34 -> grabDash(level, target, t);
            case 35 -> {
                still();
                // heldVictim drops the foe if they became invalid. While held, the foe is pinned
                // at a point in front of him every tick.
                LivingEntity victim = heldVictim();
                if (victim != null) {
                    faceTowards(victim.m_20182_());
                    hold(victim, bodyPoint(0.0D, 1.3D, 1.5D));
                    if (t % 3 == 0) {
                        Vec3 middle = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D);
                        level.m_8767_(ParticleTypes.f_123744_, middle.f_82479_, middle.f_82480_, middle.f_82481_, 6, 0.3D, 0.3D, 0.3D, 0.05D);
                        level.m_8767_(ParticleTypes.f_123756_, middle.f_82479_, middle.f_82480_, middle.f_82481_, 2, 0.2D, 0.2D, 0.2D, 0.0D);
                        level.m_8767_(ParticleTypes.f_123797_, middle.f_82479_, middle.f_82480_, middle.f_82481_, 8, 0.3D, 0.3D, 0.3D, 0.3D);
                    }
                    if (t % 6 == 0) {
                        m_5496_(SoundEvents.f_11998_, 1.6F, 0.6F);
                        m_5496_(SoundEvents.f_11936_, 1.6F, 0.6F);
                    }
                }
            }
            // The foe is carried close in front during the 8.5-block rise set in finishAction 35.
            case 36 -> {
                followArcOrHover(t);
                LivingEntity victim = heldVictim();
                if (victim != null) hold(victim, bodyPoint(0.0D, 0.6D, 1.4D));
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12230_, 2.2F, 0.5F);
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 6, 1.2D, 0.2D, 1.2D, 0.05D);
                }
            }
            case 37 -> grabSlam(level, t);
            // Tick 36 matches the 36-tick sweep passed to raiseRing in finishAction 37, so the
            // sounds and the red message come as the ring closes.
            case 38 -> {
                if (t == 0 && ringCenter != null) {
                    beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                            ringCenter.m_82520_(0.0D, 6.0D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D), 0.0D, 10);
                }
                followArcOrHover(t);
                if (t % 5 == 0) m_5496_(SoundEvents.f_12230_, 1.8F, 0.6F);
                if (t == 36) {
                    m_5496_(SoundEvents.f_11705_, 2.4F, 0.4F);
                    m_5496_(SoundEvents.f_11874_, 2.4F, 0.5F);
                    tellNearby("message.wukong.supreme_inspector.ring", ChatFormatting.RED);
                }
            }
            // Lands on tick 10 of the arc set in finishAction 38; the form switches to phase two
            // here and again when the action ends.
            case 39 -> {
                if (t < 10) followArc(t);
                else still();
                if (t == 10) {
                    land();
                    dustBurst(level, m_20182_(), 1.6D);
                    setForm(PHASE_TWO);
                    Vec3 hand = bodyPoint(1.4D, 1.6D, 0.6D);
                    DivineLightEntity.burst(level, hand, new Vec3(0, 1, 0), 1.6D, 0xFF1E2E, 0.30F, 8);
                    level.m_8767_(RED_SPARKS, hand.f_82479_, hand.f_82480_, hand.f_82481_, 20, 0.3D, 0.5D, 0.3D, 0.2D);
                    m_5496_(SoundEvents.f_12516_, 2.0F, 0.6F);
                    m_5496_(SoundEvents.f_12521_, 1.4F, 1.0F);
                }
                faceFoe(target);
            }
            case 40 -> sixCombo(level, target, t);
            case 41 -> thunderCall(level, target, t);
            // Follows the thunder call 41: three rolling wheels at tick 12.
            case 42 -> {
                still();
                if (t < 10) {
                    faceFoe(target);
                    wheelFlames(level, bodyPoint(1.0D, 2.6D, 0.4D), 2);
                }
                if (t == 12) splitWheels(level, target);
            }
            case 43 -> flyOut(level, target, t);
            case 46 -> soar(level, target, t);
            // Hovers and throws feathers at tick 10, then starts the arc to the ground at tick 14.
            case 47 -> {
                if (t < 14) {
                    hover();
                    faceFoe(target);
                } else if (t == 14) {
                    beginArc(groundOr(m_20182_()), 0.5D, SupremeInspectorMoves.LENGTH[47] - 10 - 7);
                } else {
                    followArcOrHover(t - 10 - 4);
                }
                if (t == 10) featherBurst(level, target, 6, 0.30F);
            }
            // Hops 4.5 blocks back in 10 ticks, lands, and finishAction turns it into the feather
            // burst 6.
            case 48 -> {
                // Hop back from the foe.
                if (t == 0) {
                    faceFoe(target);
                    Vec3 deep = m_20182_().m_82549_(facing().m_82490_(-4.5D));
                    beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                            deep.m_82520_(0.0D, 1.5D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D), 1.8D, 10);
                    m_5496_(SoundEvents.f_12230_, 2.0F, 0.7F);
                    dustBurst(level, m_20182_(), 1.0D);
                }
                if (t < 10) {
                    followArc(t);
                } else {
                    still();
                    faceFoe(target);
                }
                if (t == 10) {
                    land();
                    dustBurst(level, m_20182_(), 1.0D);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            // The intro runs into the pounce, with lastMove set to 2 so the first roll cannot
            // repeat it.
            case 1 -> {
                lastMove = 2;
                land();
                faceFoe(target);
                start(2, SupremeInspectorMoves.LENGTH[2]);
            }
            case 2 -> start(3, SupremeInspectorMoves.LENGTH[3]);
            // The pounce dive heads for the point marked in action 3, at up to 3 blocks per tick.
            case 3 -> beginDive(4, marked, 3.0D);
            case 4, 44 -> {
                diveLanding(level);
                start(5, SupremeInspectorMoves.LENGTH[5]);
            }
            // A forced value of 1 hops; any other non-negative value lands.
            case 5 -> {
                // Two times in five he hops back and follows with a feather burst; tests may force it.
                boolean punish = forced >= 0 ? forced == 1 : f_19796_.m_188503_(5) < 2;
                if (punish) {
                    lastMove = 6;
                    start(48, SupremeInspectorMoves.LENGTH[48]);
                } else {
                    land();
                    breather();
                }
            }
            // A guard that ends without a block rests only 8 ticks and skips breather.
            case 7 -> rest(8);
            case 11 -> start(12, SupremeInspectorMoves.LENGTH[12]);
            // Counts completed swoops: the first finish gives swoops 1 and a second swoop, the
            // second gives 2 and the kick.
            case 12 -> {
                swoops++;
                if (swoops < 2) start(12, SupremeInspectorMoves.LENGTH[12]);
                else start(13, SupremeInspectorMoves.LENGTH[13]);
            }
            case 14 -> start(15, SupremeInspectorMoves.LENGTH[15]);
            case 15 -> start(16, SupremeInspectorMoves.LENGTH[16]);
            case 16 -> start(17, SupremeInspectorMoves.LENGTH[17]);
            case 17 -> {
                land();
                breather();
            }
            case 18 -> start(19, SupremeInspectorMoves.LENGTH[19]);
            case 19 -> start(20, SupremeInspectorMoves.LENGTH[20]);
            case 21 -> start(22, SupremeInspectorMoves.LENGTH[22]);
            // The drop to the marked point takes the whole of action 23, ending on its last tick.
            case 22 -> {
                start(23, SupremeInspectorMoves.LENGTH[23]);
                beginArc(marked, 0.0D, SupremeInspectorMoves.LENGTH[23] - 1);
                m_5496_(SoundEvents.f_12232_, 2.4F, 0.6F);
            }
            case 23 -> {
                land();
                smashImpact(level);
                start(24, SupremeInspectorMoves.LENGTH[24]);
            }
            // Summon, then windup 26 and three rides: rides goes 1, 2, 3 as they finish, and at 3
            // the boomerang 28 follows.
            case 25 -> {
                lastMove = 26;
                rides = 0;
                start(26, SupremeInspectorMoves.LENGTH[26]);
            }
            case 26 -> start(27, SupremeInspectorMoves.LENGTH[27]);
            case 27 -> {
                rides++;
                if (rides < 3) start(27, SupremeInspectorMoves.LENGTH[27]);
                else start(28, SupremeInspectorMoves.LENGTH[28]);
            }
            case 30 -> start(31, SupremeInspectorMoves.LENGTH[31]);
            case 31 -> {
                start(32, SupremeInspectorMoves.LENGTH[32]);
                beginArc(marked, 0.0D, SupremeInspectorMoves.LENGTH[32] - 1);
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.7F);
            }
            case 32 -> {
                land();
                axeImpact(level);
                start(33, SupremeInspectorMoves.LENGTH[33]);
            }
            // If the dash ended without contact but the foe is still alive, he moves 1.5 blocks
            // short of them on his side and takes hold anyway.
            case 34 -> {
                if (held == null && target != null && target.m_6084_()) {
                    Vec3 side = groundOr(target.m_20182_().m_82546_(dirTo(target).m_82490_(1.5D)));
                    m_6021_(side.f_82479_, side.f_82480_, side.f_82481_);
                    held = target;
                }
                land();
                start(35, SupremeInspectorMoves.LENGTH[35]);
            }
            // Rises 8.5 blocks with the foe over the carry's length less two.
            case 35 -> {
                start(36, SupremeInspectorMoves.LENGTH[36]);
                beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D), m_20182_().m_82520_(0.0D, 8.5D, 0.0D))
                        .m_82492_(0.0D, 1.5D, 0.0D), 0.0D, SupremeInspectorMoves.LENGTH[36] - 2);
            }
            // Slams toward a point 1.5 ahead. The arc ends 1.4 short of it and one block up over 5
            // ticks, and grabSlam later centres the ring on that point.
            case 36 -> {
                start(37, SupremeInspectorMoves.LENGTH[37]);
                marked = groundOr(m_20182_().m_82549_(facing().m_82490_(1.5D)));
                beginArc(marked.m_82549_(facing().m_82490_(-1.4D)).m_82520_(0.0D, 1.0D, 0.0D), 0.0D, 5);
                m_5496_(SoundEvents.f_12232_, 2.4F, 0.5F);
            }
            // The slam is where the ring rises; the 36-tick sweep also sends a runner wheel around
            // it.
            case 37 -> {
                start(38, SupremeInspectorMoves.LENGTH[38]);
                if (ringCenter == null) ringCenter = groundOr(m_20182_());
                ringRadius = (float) SupremeInspectorConfig.ringRadius();
                raiseRing(level, 36);
            }
            // Lands 4 blocks from a living foe, otherwise at the ring centre, or where he stands
            // without a ring.
            case 38 -> {
                start(39, SupremeInspectorMoves.LENGTH[39]);
                Vec3 back = target != null && target.m_6084_() ? landingNear(target, 4.0D)
                        : (ringCenter == null ? m_20182_() : ringCenter);
                // Keep the landing well inside the ring.
                if (ringCenter != null && back.m_82531_(ringCenter.f_82479_, back.f_82480_, ringCenter.f_82481_)
                        > (ringRadius - 2.0D) * (ringRadius - 2.0D)) {
                    back = ringCenter;
                }
                beginArc(groundOr(back), 1.0D, 9);
            }
            // Phase two begins: lastMove 39 keeps nothing out of the first roll, and a 14-tick
            // rest follows.
            case 39 -> {
                setForm(PHASE_TWO);
                lastMove = 39;
                rest(14);
            }
            case 41 -> start(42, SupremeInspectorMoves.LENGTH[42]);
            // After the fly-out he dives at the foe's ground point at up to 1.8 blocks per tick.
            case 43 -> {
                Vec3 to = target == null ? groundOr(m_20182_().m_82549_(facing().m_82490_(8.0D)))
                        : groundOr(target.m_20182_());
                beginDive(44, to, 1.8D);
            }
            case 45 -> {
                land();
                breather();
            }
            // Distance is measured at his own height, so far means centres over 5.5 blocks apart
            // horizontally. A far foe is pounced two times in three; a forced 0 always pounces and
            // any other forced value never does.
            case 46 -> {
                // After soaring he usually pounces on a far foe, otherwise he throws feathers and drops.
                boolean far = target != null
                        && Math.sqrt(m_20275_(target.m_20185_(), m_20186_(), target.m_20189_())) - 1.0D > 4.5D;
                boolean pounce = forced >= 0 ? forced == 0 : far && f_19796_.m_188503_(3) > 0;
                if (pounce) {
                    lastMove = 2;
                    start(3, SupremeInspectorMoves.LENGTH[3]);
                } else {
                    start(47, SupremeInspectorMoves.LENGTH[47]);
                }
            }
            // The hop-back ends in the feather burst promised by lastMove 6.
            case 48 -> {
                land();
                faceFoe(target);
                start(6, SupremeInspectorMoves.LENGTH[6]);
            }
            default -> {
                land();
                breather();
            }
        }
    }

    // ==================== DIRECTING HELPERS ====================

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        if (t == 0) {
            // Start high above his spawn spot and descend back onto it.
            Vec3 ground = m_20182_();
            Vec3 top = openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                    m_20182_().m_82520_(0.0D, 8.5D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D);
            m_6021_(top.f_82479_, top.f_82480_, top.f_82481_);
            beginArc(ground, 0.0D, 28);
        }
        if (t < 28) {
            followArc(t);
            if (t % 6 == 0) {
                m_5496_(SoundEvents.f_12230_, 2.4F, 0.5F);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 6, 1.4D, 0.2D, 1.4D, 0.04D);
            }
        } else still();
        if (t == 28) {
            land();
            dustBurst(level, m_20182_(), 2.4D);
            m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        }
        if (t == 44) {
            Vec3 hand = bodyPoint(0.0D, 3.3D, 0.2D);
            DivineLightEntity.burst(level, hand, facing(), 2.4D, 0xFFC23D, 0.35F, 12);
            DivineLightEntity.star(level, hand, facing(), 1.6D, 0xFFEDB0, 12);
            m_5496_(SoundEvents.f_11700_, 2.0F, 0.8F);
            m_5496_(SoundEvents.f_11736_, 1.6F, 1.2F);
        }
    }

    /** Lift off toward a point {@code toward} blocks ahead and {@code up} blocks higher. */
    private void takeOff(ServerLevel level, double up, double toward, int ticks) {
        Vec3 sky = m_20182_().m_82549_(facing().m_82490_(toward)).m_82520_(0.0D, up, 0.0D);
        beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                sky.m_82520_(0.0D, 1.5D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D), 0.6D, Math.max(2, ticks));
        m_5496_(SoundEvents.f_12230_, 2.2F, 0.5F);
        m_5496_(SoundEvents.f_11893_, 1.0F, 1.4F);
        dustBurst(level, m_20182_(), 1.4D);
    }

    /** Starts a straight dive toward {@code to}, at a speed that covers the path within the move, capped at {@code maxSpeed}. */
    private void beginDive(int action, Vec3 to, double maxSpeed) {
        // Speed covers the path in the move's length less two ticks, clamped from 0.6 to maxSpeed.
        // For a 14-tick move, 12 blocks gives 1.0, 3 blocks gives 0.25 and clamps to 0.6, and 60
        // blocks clamps to the cap. A point at his feet dives along his facing.
        start(action, SupremeInspectorMoves.LENGTH[action]);
        marked = to;
        Vec3 path = to.m_82546_(m_20182_());
        dashDirection = path.m_82556_() < 1.0E-4D ? facing() : path.m_82541_();
        diveSpeed = Mth.m_14008_(path.m_82553_() / (SupremeInspectorMoves.LENGTH[action] - 2.0D), 0.6D, maxSpeed);
        faceTowards(to);
        m_20242_(true);
        m_5496_(SoundEvents.f_12232_, 2.4F, 0.7F);
    }

    /** Flies toward {@link #marked}, hitting each foe on the way once; ends on arrival, on a wall or on the ground. */
    private void dive(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ends when the point is within one step plus 0.2, by moving exactly the rest of the way.
        // It also ends when blocked or on the ground, but only after tick 1, so ground contact at
        // launch does not stop it.
        Vec3 path = marked.m_82546_(m_20182_());
        boolean reached = path.m_82553_() <= diveSpeed + 0.2D;
        boolean spent = t > 1 && (f_19863_ || f_19862_);
        boolean landed = t > 1 && m_20096_();
        if (reached || spent || landed) {
            m_20256_(reached ? path : Vec3.f_82478_);
            actionTicks = 1;
        } else {
            m_20256_(dashDirection.m_82490_(diveSpeed));
        }
        f_19812_ = true;
        Vec3 point = m_20182_().m_82520_(0.0D, 0.6D, 0.0D);
        for (LivingEntity found : level.m_6443_(LivingEntity.class,
                new AABB(point, point).m_82377_(1.5D, 1.4D, 1.5D), this::isFoe)) {
            // struck.add succeeds only for a foe not yet recorded, so each foe is hit at most once
            // on the way.
            if (struck.add(found.m_20148_())) {
                effectHit(found, 1.0F, dashDirection, 1.0D, 0.30D, 0);
                m_5496_(SoundEvents.f_12314_, 1.6F, 0.6F);
            }
        }
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0D, m_20189_(), 3, 0.4D, 0.4D, 0.4D, 0.02D);
        }
    }

    /** The dive's landing: a blast around him, dust and cracks. */
    private void diveLanding(ServerLevel level) {
        // The blast is once-only, so foes already hit in flight are spared it.
        land();
        blowAround(m_20182_(), 2.2D, 0.6F, 0.8D, 0.30D, 0, true);
        dustBurst(level, m_20182_(), 1.8D);
        groundCrack(level, m_20182_(), 1.4D);
        m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_11668_, 0.5F, 0.6F);
    }

    /** Launches {@code count} feathers from his wings in a fan. */
    private void featherBurst(ServerLevel level, @Nullable LivingEntity target, int count, float strength) {
        // Spreads feathers across slots from −1 to 1; six feathers use −1, −0.6, −0.2, 0.2, 0.6
        // and 1. A single feather takes slot 0, avoiding division by zero.
        for (int i = 0; i < count; i++) {
            double slot = count == 1 ? 0.0D : -1.0D + 2.0D * i / (count - 1);
            Vec3 from = bodyPoint(slot * 2.4D, 3.0D + Math.abs(slot) * 0.4D, -0.6D);
            // Each feather is turned by 0.9 radians per slot and pushed sideways by 0.18 per slot.
            // It gets an upward kick of 0.42 to 0.50, so outer feathers fan wider than the turn
            // alone.
            Vec3 outward = facing().m_82524_((float) (slot * 0.9D));
            Vec3 velocity = outward.m_82490_(0.16D)
                    .m_82549_(new Vec3(-facing().f_82481_, 0.0D, facing().f_82479_).m_82490_(slot * 0.18D))
                    .m_82520_(0.0D, 0.42D + f_19796_.m_188500_() * 0.08D, 0.0D);
            SupremeInspectorFeather.launch(level, this, from, velocity, target, strength);
        }
        m_5496_(SoundEvents.f_12230_, 2.4F, 0.7F);
        m_5496_(SoundEvents.f_12520_, 1.6F, 1.3F);
        Vec3 tail = bodyPoint(0.0D, 3.0D, -0.6D);
        level.m_8767_(ParticleTypes.f_123796_, tail.f_82479_, tail.f_82480_, tail.f_82481_, 14, 1.6D, 0.4D, 1.6D, 0.06D);
        DivineLightEntity.burst(level, tail, new Vec3(0, 1, 0), 3.0D, FEATHER_WHITE, 0.25F, 8);
    }

    /** A wide wing sweep in front of him, from the right or from the left. */
    private void wingSweep(ServerLevel level, boolean withTheGrain) {
        // Cone of 4.2 blocks and 85 degrees either side of his facing; the light arc's start and
        // turn direction flip with withTheGrain.
        blowFront(4.2D, 85.0D, 0.80F, 0.9D, 0.20D, 0);
        Vec3 center = m_20182_().m_82520_(0.0D, 2.2D, 0.0D);
        Vec3 side = new Vec3(-facing().f_82481_, 0.0D, facing().f_82479_);
        Vec3 start = facing().m_82490_(0.2D).m_82549_(withTheGrain ? side.m_82548_() : side);
        DivineLightEntity.arc(level, center, new Vec3(0, withTheGrain ? 1 : -1, 0), start,
                Math.toRadians(150.0D), 3.6D, 0.60F, FEATHER_WHITE, 8);
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_ + facing().f_82479_ * 2.0D, center.f_82480_,
                center.f_82481_ + facing().f_82481_ * 2.0D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_ + facing().f_82479_ * 1.5D, center.f_82480_,
                center.f_82481_ + facing().f_82481_ * 1.5D, 8, 1.2D, 0.6D, 1.2D, 0.05D);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12230_, 2.0F, 1.0F);
    }

    /** A straight thrust along his facing. */
    private void wingThrust(ServerLevel level) {
        Vec3 from = m_20182_().m_82520_(0.0D, 2.0D, 0.0D);
        Vec3 to = from.m_82549_(facing().m_82490_(4.8D));
        strikeLineElement(from, to, 1.4D, 0.90F, 1.1D, 0);
        DivineLightEntity.beam(level, from.m_82549_(facing().m_82490_(0.8D)), to, FEATHER_WHITE, 0.35F, 6);
        level.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_, to.f_82481_, 10, 0.4D, 0.4D, 0.4D, 0.08D);
        m_5496_(SoundEvents.f_12520_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12230_, 2.0F, 1.2F);
    }

    /** Three bolts at random spots around him as he takes off. */
    private void takeOffBolts(ServerLevel level) {
        // Bolts land 1.8 to 3.4 blocks out at random angles, one tick apart from a delay of 1 to
        // 3.
        for (int i = 0; i < 3; i++) {
            double angle = f_19796_.m_188500_() * 6.2831855F;
            double dist = 1.8D + f_19796_.m_188500_() * 1.6D;
            Vec3 at = groundOr(m_20182_().m_82520_(Math.cos(angle) * dist, 0.0D, Math.sin(angle) * dist));
            SupremeInspectorLightning.strike(level, this, at, 1 + i, 1.2F, 0.50F, false);
        }
        m_5496_(SoundEvents.f_12089_, 1.6F, 1.1F);
    }

    /** A curved swoop down through the foe and back up beyond them. */
    private void swoop(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 4) {
            hover();
            faceFoe(target);
            return;
        }
        // The curve lasts 16 ticks, starting on tick 4.
        int rise = 16;
        if (t == 4) {
            swoopFrom = m_20182_();
            Vec3 foe = target == null ? groundOr(m_20182_().m_82549_(facing().m_82490_(6.0D))) : target.m_20182_();
            // Horizontal approach direction, falling back to his facing when the foe is directly
            // under him.
            Vec3 flat = new Vec3(foe.f_82479_ - m_20185_(), 0.0D, foe.f_82481_ - m_20189_());
            flat = flat.m_82556_() < 1.0E-4D ? facing() : flat.m_82541_();
            Vec3 under = foe.m_82520_(0.0D, 0.3D, 0.0D);
            // The curve ends 6 blocks past the foe along the approach and 6.5 up, opened from the
            // point just above the foe.
            swoopTo = openTowards(under.m_82520_(0.0D, 1.5D, 0.0D),
                    foe.m_82549_(flat.m_82490_(6.0D)).m_82520_(0.0D, 6.5D, 0.0D))
                    .m_82492_(0.0D, 1.5D, 0.0D);
            // Control point chosen so the curve passes through the low point at its middle.
            swoopBow = under.m_82490_(2.0D).m_82546_(swoopFrom.m_82549_(swoopTo).m_82490_(0.5D));
            faceTowards(foe);
            m_20242_(true);
            m_5496_(SoundEvents.f_12232_, 2.4F, 0.7F);
        }
        if (t <= 4 + rise) {
            // f runs (t−3)/16: 1/16 on tick 4, 0.5 on tick 11 when he passes the low point, and 1
            // from tick 19. This is a quadratic Bézier through swoopFrom, swoopBow and swoopTo.
            double f = Math.min(1.0D, (t - 4 + 1) / (double) rise);
            Vec3 mid = swoopFrom.m_82490_((1.0D - f) * (1.0D - f))
                    .m_82549_(swoopBow.m_82490_(2.0D * f * (1.0D - f)))
                    .m_82549_(swoopTo.m_82490_(f * f));
            // Velocity is the gap to this tick's curve point, so each step aims to land on the
            // curve.
            m_20256_(mid.m_82546_(m_20182_()));
            f_19812_ = true;
            Vec3 body = m_20182_().m_82520_(0.0D, 1.5D, 0.0D);
            for (LivingEntity found : level.m_6443_(LivingEntity.class,
                    new AABB(body, body).m_82377_(1.6D, 2.0D, 1.6D), this::isFoe)) {
                if (struck.add(found.m_20148_())) {
                    effectHit(found, 0.80F, m_20184_(), 1.0D, 0.35D, 0);
                    m_5496_(SoundEvents.f_12316_, 1.6F, 0.7F);
                }
            }
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.4D, m_20189_(), 3, 0.8D, 0.3D, 0.8D, 0.02D);
            }
        } else {
            hover();
            faceFoe(target);
        }
    }

    /** Drops near the foe, then charges along the ground. */
    private void swoopKick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Timeline: an arc to ground 5 blocks from the foe over ticks 0 to 6, landing on tick 7,
        // aiming on 8 and 9, and charging on 10 to 19.
        if (t == 0) {
            Vec3 spot = target == null ? groundOr(m_20182_()) : groundOr(landingNear(target, 5.0D));
            beginArc(groundOr(new Vec3(spot.f_82479_, spot.f_82480_, spot.f_82481_)), 0.5D, 6);
        }
        if (t < 7) {
            followArc(t);
            faceFoe(target);
        } else if (t == 7) {
            land();
            dustBurst(level, m_20182_(), 1.4D);
        } else if (t < 10) {
            still();
            faceFoe(target);
            aimDash(target);
        } else if (t < 20) {
            faceTowards(m_20182_().m_82549_(dashDirection));
            // Stop once well past the foe or against a wall.
            boolean alongside = target != null && t > 12
                    && new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_())
                    .m_82526_(dashDirection) < -2.5D;
            // A wall stops the charge only after tick 11, giving it a tick to get moving.
            if (!((f_19862_ && t > 11) || alongside)) {
                m_20334_(dashDirection.f_82479_ * 0.85D, m_20184_().f_82480_, dashDirection.f_82481_ * 0.85D);
                for (LivingEntity found : level.m_6443_(LivingEntity.class,
                        m_20191_().m_82377_(0.8D, 0.0D, 0.8D), this::isFoe)) {
                    if (struck.add(found.m_20148_())) {
                        effectHit(found, 1.0F, dashDirection, 1.3D, 0.40D, 0);
                        m_5496_(SoundEvents.f_12314_, 1.6F, 0.6F);
                    }
                }
                if (t % 2 == 0) dustBurst(level, m_20182_(), 0.8D);
            } else {
                still();
            }
            if (t == 10) m_5496_(SoundEvents.f_12317_, 1.8F, 0.6F);
        } else {
            still();
        }
    }

    /** Red sparks at his hand as a telegraph. */
    private void crackle(ServerLevel level) {
        Vec3 hand = bodyPoint(-1.2D, 1.4D, 0.8D);
        level.m_8767_(RED_SPARKS, hand.f_82479_, hand.f_82480_, hand.f_82481_, 16, 0.4D, 0.6D, 0.4D, 0.2D);
        m_5496_(SoundEvents.f_12521_, 1.0F, 1.6F);
    }

    /** A shocking whip swing through a cone in front of him. */
    private void whipSwing(ServerLevel level, double reach, double degrees, float strength, boolean high) {
        // Shock damage over the cone. In phase two the visible arc is wider, longer and thicker
        // than in phase one, while the hit cone stays the same.
        blowFront(reach, degrees, strength, 0.7D, 0.10D, SHOCK);
        Vec3 center = m_20182_().m_82520_(0.0D, 2.2D, 0.0D);
        Vec3 side = new Vec3(-facing().f_82481_, 0.0D, facing().f_82479_);
        Vec3 start = high ? side.m_82548_().m_82490_(0.8D).m_82520_(0.0D, 0.6D, 0.0D)
                : side.m_82490_(0.8D).m_82520_(0.0D, -0.5D, 0.0D);
        Vec3 normal = high ? facing().m_82490_(0.3D).m_82520_(0.0D, 1.0D, 0.0D)
                : facing().m_82490_(-0.3D).m_82520_(0.0D, -1.0D, 0.0D);
        boolean god = isPhaseTwo();
        DivineLightEntity.arc(level, center, normal, start, Math.toRadians(god ? 190.0D : 170.0D),
                reach * (god ? 1.15D : 0.85D), god ? 0.75F : 0.55F, 0xFF1E2E, god ? 10 : 8);
        Vec3 tip = center.m_82549_(facing().m_82490_(reach * 0.6D));
        level.m_8767_(RED_SPARKS, tip.f_82479_, tip.f_82480_, tip.f_82481_, 16, 0.8D, 0.5D, 0.8D, 0.3D);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.55F);
        m_5496_(SoundEvents.f_12521_, 1.0F, 1.5F);
    }

    /** A kick in the air in front of him. */
    private void airKick(ServerLevel level) {
        blowFront(3.2D, 60.0D, 0.50F, 0.6D, 0.15D, 0);
        Vec3 foot = m_20182_().m_82520_(0.0D, 1.4D, 0.0D).m_82549_(facing().m_82490_(1.8D));
        level.m_8767_(ParticleTypes.f_123766_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123796_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 4, 0.3D, 0.3D, 0.3D, 0.04D);
        m_5496_(SoundEvents.f_12316_, 1.6F, 0.8F);
    }

    /** Three lightning waves crawling outward toward the foe, 22 degrees apart. */
    private void lightningWaves(ServerLevel level, @Nullable LivingEntity target) {
        // Horizontal aim at the foe, falling back to his facing without a foe or when they stand
        // on his spot.
        Vec3 forward = target == null ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
        forward = forward.m_82556_() < 1.0E-4D ? facing() : forward.m_82541_();
        Vec3 from = groundOr(m_20182_()).m_82549_(forward.m_82490_(1.0D));
        // Waves leave one block ahead, turned −22, 0 and +22 degrees.
        for (int i = -1; i <= 1; i++) {
            SupremeInspectorLightning.wave(level, this, from,
                    forward.m_82524_((float) Math.toRadians(i * 22.0D)), 26.0F, 1.10F, 8, 0.60F);
        }
        DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 2.4D, 0.0D),
                new Vec3(-facing().f_82481_, 0.0D, facing().f_82479_), new Vec3(0, 1, 0),
                Math.toRadians(160.0D), 2.6D, 0.5F, 0xFF1E2E, 8);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12090_, 1.0F, 1.4F);
    }

    /** The landing of the leap smash. */
    private void smashImpact(ServerLevel level) {
        // Not once-only: foes already struck this move are still hit, and recorded.
        blowAround(m_20182_(), 2.5D, 1.2F, 1.0D, 0.4D, SHOCK, false);
        dustBurst(level, m_20182_(), 2.4D);
        groundCrack(level, m_20182_(), 2.0D);
        DivineLightEntity.burst(level, m_20182_().m_82520_(0.0D, 0.2D, 0.0D), new Vec3(0, 1, 0), 3.0D, 0xFF1E2E, 0.5F, 10);
        m_5496_(SoundEvents.f_12037_, 2.4F, 0.5F);
        m_5496_(SoundEvents.f_11913_, 1.2F, 0.8F);
    }

    /** Flames spiral in to his foot and the wheel appears at tick 20. */
    private void wheelSummon(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Flames spiral inward to his right foot for 20 ticks; the wheel flares on tick 20 and
        // burns after.
        still();
        faceFoe(target);
        Vec3 foot = rightFoot().m_82520_(0.0D, 0.6D, 0.0D);
        if (t < 20) {
            // The angle advances 0.7 radians a tick while the radius shrinks from 1.8 to 0.47 by
            // tick 19; the two flames sit opposite each other.
            double angle = t * 0.7D;
            double radius = 1.8D - t * 0.07D;
            level.m_8767_(ParticleTypes.f_123744_, foot.f_82479_ + Math.cos(angle) * radius, foot.f_82480_ + 0.3D,
                    foot.f_82481_ + Math.sin(angle) * radius, 3, 0.05D, 0.05D, 0.05D, 0.01D);
            level.m_8767_(ParticleTypes.f_123744_, foot.f_82479_ - Math.cos(angle) * radius, foot.f_82480_ + 0.3D,
                    foot.f_82481_ - Math.sin(angle) * radius, 3, 0.05D, 0.05D, 0.05D, 0.01D);
            if (t % 5 == 0) {
                m_5496_(SoundEvents.f_11936_, 1.6F, 0.6F);
            }
        }
        if (t == 20) {
            DivineLightEntity.burst(level, foot, facing(), 2.2D, FIRE_ORANGE, 0.4F, 10);
            DivineLightEntity.burst(level, foot, new Vec3(0, 1, 0), 3.2D, 0xFF1E2E, 0.35F, 12);
            level.m_8767_(ParticleTypes.f_123744_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 40, 0.6D, 0.6D, 0.6D, 0.1D);
            level.m_8767_(ParticleTypes.f_123756_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 10, 0.4D, 0.4D, 0.4D, 0.0D);
            m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_11874_, 2.0F, 0.6F);
        }
        if (t > 20) {
            wheelFlames(level, rightFoot(), 2);
        }
    }

    private void wheelFlames(ServerLevel level, Vec3 at, int count) {
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.6D, at.f_82481_, count, 0.45D, 0.45D, 0.45D,
                0.02D);
    }

    /**
     * A fixed body point used as the wheel's spot and the source of its flames.
     */
    private Vec3 rightFoot() {
        return bodyPoint(-0.35D, 0.1D, 0.2D);
    }

    /** One charge on the fire wheel along the dash direction. */
    private void ride(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The first three ticks aim the ride; from tick 3 he rolls along the fixed dash direction.
        if (t < 3) {
            still();
            faceFoe(target);
            aimDash(target);
            if (t == 0) {
                m_5496_(SoundEvents.f_11874_, 1.6F, 0.7F);
            }
            return;
        }
        faceTowards(m_20182_().m_82549_(dashDirection));
        // The foe counts as passed once they are more than 3 blocks behind along the dash, checked
        // from tick 7.
        boolean past = target != null && t > 6
                && new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_())
                .m_82526_(dashDirection) < -3.0D;
        // Rolls until three ticks before the end. A wall stops him only after tick 4, and passing
        // the foe also stops him.
        if (t < SupremeInspectorMoves.LENGTH[27] - 3 && (!f_19862_ || t <= 4) && !past) {
            m_20334_(dashDirection.f_82479_ * 0.95D, m_20184_().f_82480_, dashDirection.f_82481_ * 0.95D);
            for (LivingEntity found : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(0.7D, 0.0D, 0.7D), this::isFoe)) {
                if (struck.add(found.m_20148_())) {
                    effectHit(found, 0.80F, dashDirection, 1.1D, 0.35D, FIRE);
                    m_5496_(SoundEvents.f_12316_, 1.6F, 0.7F);
                }
            }
            Vec3 foot = rightFoot();
            level.m_8767_(ParticleTypes.f_123744_, foot.f_82479_, foot.f_82480_ + 0.3D, foot.f_82481_, 5, 0.3D, 0.2D, 0.3D,
                    0.02D);
            if (t % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123756_, foot.f_82479_, foot.f_82480_ + 0.2D, foot.f_82481_, 1, 0.2D, 0.1D,
                        0.2D, 0.0D);
                m_5496_(SoundEvents.f_11874_, 0.8F, 0.8F);
            }
        } else {
            still();
        }
        if (t == 12) {
            Vec3 center = m_20182_().m_82520_(0.0D, 2.2D, 0.0D);
            Vec3 side = new Vec3(-facing().f_82481_, 0.0D, facing().f_82479_);
            DivineLightEntity.arc(level, center, new Vec3(0, 1, 0), side.m_82548_(), Math.toRadians(160.0D), 3.2D,
                    0.5F, FIRE_ORANGE, 7);
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.6F);
        }
    }

    /** Wheels that circle around him, spread evenly starting behind the foe. */
    private void throwWheels(ServerLevel level, @Nullable LivingEntity target) {
        // Phase two throws five wheels 72 degrees apart; phase one throws 2 or 3. The first starts
        // opposite the foe's direction from him, and each later wheel lasts 6 ticks longer, from
        // 60.
        Vec3 hand = bodyPoint(1.0D, 2.4D, 0.8D);
        if (target != null) {
            int count = isPhaseTwo() ? 5 : 2 + f_19796_.m_188503_(2);
            Vec3 center = m_20182_();
            double start = Math.atan2(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_()) + Math.PI;
            for (int i = 0; i < count; i++) {
                SupremeInspectorWheel.circling(level, this, hand, center, target, 8.5D, start + i * 6.2831855F / count,
                        60 + i * 6, 0.7F);
            }
        }
        m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F);
    }

    /** The wheel kick's landing: a fiery blast in front and a burning line ahead. */
    private void axeImpact(ServerLevel level) {
        // A fire blast 1.5 blocks ahead, a 5.5-block burning line and five flame spots 1.1 apart
        // along it.
        Vec3 front = bodyPoint(0.0D, 0.0D, 1.5D);
        blowAround(front, 2.6D, 1.4F, 1.2D, 0.5D, FIRE, false);
        Vec3 from = m_20182_().m_82520_(0.0D, 0.5D, 0.0D);
        Vec3 to = from.m_82549_(facing().m_82490_(5.5D));
        strikeLineElement(from, to, 1.2D, 0.6F, 0.6D, FIRE);
        for (int i = 1; i <= 5; i++) {
            Vec3 at = groundOr(m_20182_().m_82549_(facing().m_82490_(i * 1.1D)));
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, 10, 0.3D, 0.4D, 0.3D, 0.05D);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, 1, 0.2D, 0.1D, 0.2D, 0.0D);
        }
        DivineLightEntity.burst(level, front.m_82520_(0.0D, 0.3D, 0.0D), new Vec3(0, 1, 0), 3.0D, FIRE_ORANGE, 0.5F, 10);
        dustBurst(level, front, 2.0D);
        groundCrack(level, front, 1.8D);
        m_5496_(SoundEvents.f_11913_, 1.6F, 0.7F);
        m_5496_(SoundEvents.f_11705_, 1.6F, 0.5F);
    }

    /**
     * Clearing held lets finishAction 34 tell whether the dash caught the foe. The form revert and
     * gravity reset run before the dash starts.
     */
    private void beginGrab(@Nullable LivingEntity target) {
        FormLogic.forceRevert(target);
        held = null;
        lastMove = 34;
        m_20242_(false);
        faceFoe(target);
        start(34, SupremeInspectorMoves.LENGTH[34]);
        tellNearby("message.wukong.supreme_inspector.grab", ChatFormatting.RED);
        m_5496_(SoundEvents.f_12232_, 2.4F, 0.5F);
        m_5496_(SoundEvents.f_12521_, 1.6F, 0.7F);
    }

    /** Flies at the foe and takes hold once close enough. */
    private void grabDash(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Aims at a point 1.4 blocks short of the foe and 0.4 up. He catches them when within 1.2
        // of it, otherwise flies at most 1.6 per tick.
        if (target != null && target.m_6084_() && held == null) {
            faceFoe(target);
            Vec3 to = target.m_20182_().m_82546_(dirTo(target).m_82490_(1.4D)).m_82520_(0.0D, 0.4D, 0.0D);
            Vec3 path = to.m_82546_(m_20182_());
            m_20242_(true);
            if (path.m_82553_() < 1.2D) {
                held = target;
                m_20256_(Vec3.f_82478_);
                actionTicks = 1;
                m_5496_(SoundEvents.f_12314_, 1.8F, 0.5F);
            } else {
                m_20256_(path.m_82541_().m_82490_(Math.min(path.m_82553_(), 1.6D)));
                f_19812_ = true;
            }
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.2D, m_20189_(), 3, 0.5D, 0.5D, 0.5D, 0.02D);
            }
            return;
        }
        // Without a valid foe he hangs in place until the action ends.
        hover();
    }

    /** Carries the held foe down and releases them at tick 6 with a blast where the ring will stand. */
    private void grabSlam(ServerLevel level, int t) {
        // The foe stays just below and ahead of him during the 5-tick slam arc.
        LivingEntity victim = heldVictim();
        if (t < 6) {
            followArc(t);
            if (victim != null) {
                hold(victim, bodyPoint(0.0D, -0.4D, 1.4D));
            }
            return;
        }
        // Release: the foe is set on the ground, fall distance cleared, and thrown lightly away
        // from him.
        if (t == 6) {
            if (victim != null) {
                Vec3 spot = groundOr(victim.m_20182_());
                hold(victim, spot);
                victim.f_19789_ = 0.0F;
                Vec3 away = dirTo(victim);
                victim.m_20334_(away.f_82479_ * 0.4D, 0.3D, away.f_82481_ * 0.4D);
                victim.f_19864_ = true;
                held = null;
            }
            // The ring centre is fixed at the slam point marked in finishAction 36, so the ring
            // raised next surrounds it.
            ringCenter = groundOr(marked);
            Vec3 at = ringCenter;
            DivineLightEntity.dome(level, at, 4.5D, 0xFF1E2E, 14);
            DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.2D, 0.0D), new Vec3(0, 1, 0), 7.0D, FIRE_ORANGE, 0.6F, 14);
            DivineLightEntity.burst(level, at.m_82520_(0.0D, 1.2D, 0.0D), new Vec3(0, 1, 0), 4.0D, 0xFF1E2E, 0.5F, 12);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 80, 2.0D, 0.8D, 2.0D, 0.15D);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 20, 1.6D, 0.4D, 1.6D, 0.0D);
            level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.8D, at.f_82481_, 4, 1.2D, 0.4D, 1.2D, 0.0D);
            dustBurst(level, at, 3.0D);
            groundCrack(level, at, 2.5D);
            m_5496_(SoundEvents.f_11913_, 2.4F, 0.6F);
            m_5496_(SoundEvents.f_11705_, 2.4F, 0.4F);
        }
        hover();
    }

    /** Replaces any ring with a new one around {@link #ringCenter}, starting at his side; a slow raise also sends a wheel running around it. */
    private void raiseRing(ServerLevel level, int sweepTicks) {
        // No centre, no ring; any old ring is discarded first, so only one exists.
        if (ringCenter == null) {
            return;
        }
        if (ring != null) {
            ring.m_146870_();
        }
        // Start angle from the centre toward him: 0 when he stands due east of it in +x, so the
        // ring begins at his side.
        float start = (float) Math.atan2(m_20189_() - ringCenter.f_82481_, m_20185_() - ringCenter.f_82479_);
        ring = SupremeInspectorFireRing.raise(level, this, ringCenter, ringRadius, start, sweepTicks, 0.25F);
        if (sweepTicks > 1) {
            SupremeInspectorWheel.runner(level, this, ringCenter, ringRadius, start, sweepTicks, 0.5F);
        }
    }

    /** The held foe, or null once they died, left, drifted away or stopped being a foe. */
    @Nullable
    private LivingEntity heldVictim() {
        // The distance limit is squared: over 100 means more than 10 blocks away.
        if (held != null && (!held.m_6084_() || held.m_213877_() || held.m_20280_(this) > 100.0D || !isFoe(held))) {
            held = null;
        }
        return held;
    }

    /**
     * Pins the victim: zero velocity and fall distance, then a move to the point.
     */
    private static void hold(LivingEntity victim, Vec3 at) {
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0.0F;
        if (victim instanceof ServerPlayer player) {
            player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        } else {
            victim.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
        victim.f_19864_ = true;
    }

    /** Five alternating whip swings and a closing wheel kick. */
    private void sixCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // For each hit he takes a last aim 4 ticks before and lunges during the 3 ticks before.
        // Swings 0 to 4 alternate high and low; the sixth hit is the wheel kick.
        boolean lunging = false;
        for (int i = 0; i < SupremeInspectorMoves.SIX_HITS.length; i++) {
            int at = SupremeInspectorMoves.SIX_HITS[i];
            if (t >= at - 3 && t < at) {
                lunging = true;
            }
            if (t == at - 4) {
                faceFoe(target);
            }
            if (t == at) {
                if (i < 5) {
                    whipSwing(level, 4.2D, 75.0D, 0.55F, i % 2 == 0);
                } else {
                    wheelKick(level);
                }
            }
        }
        // Before the first aim point he keeps tracking the foe freely.
        if (t < SupremeInspectorMoves.SIX_HITS[0] - 4) {
            faceFoe(target);
        }
        if (lunging) {
            lunge(target, 0.26D, 1.6D);
        } else {
            still();
        }
        // Flames gather from six ticks before the third swing and thicken in the last 12 ticks
        // before the kick.
        if (t >= SupremeInspectorMoves.SIX_HITS[2] - 6 && t < SupremeInspectorMoves.SIX_HITS[5]) {
            wheelFlames(level, rightFoot(), t >= SupremeInspectorMoves.SIX_HITS[5] - 12 ? 3 : 1);
        }
        if (t == 2) {
            crackle(level);
        }
    }

    /**
     * Two blasts: an inner one that always hits, and a wider once-only one for foes the inner one
     * missed.
     */
    private void wheelKick(ServerLevel level) {
        Vec3 front = bodyPoint(0.0D, 0.0D, 1.8D);
        blowAround(front, 2.8D, 1.3F, 1.3D, 0.5D, FIRE, false);
        blowAround(front, 3.8D, 0.8F, 1.0D, 0.4D, FIRE, true);
        DivineLightEntity.dome(level, front, 3.5D, FIRE_ORANGE, 12);
        DivineLightEntity.burst(level, front.m_82520_(0.0D, 0.3D, 0.0D), new Vec3(0, 1, 0), 4.5D, 0xFF1E2E, 0.6F, 12);
        level.m_8767_(ParticleTypes.f_123744_, front.f_82479_, front.f_82480_ + 0.5D, front.f_82481_, 60, 1.5D, 0.8D, 1.5D,
                0.12D);
        level.m_8767_(ParticleTypes.f_123813_, front.f_82479_, front.f_82480_ + 0.6D, front.f_82481_, 3, 1.0D, 0.3D, 1.0D,
                0.0D);
        dustBurst(level, front, 2.2D);
        m_5496_(SoundEvents.f_11913_, 2.2F, 0.7F);
        m_5496_(SoundEvents.f_11705_, 1.8F, 0.5F);
    }

    /** Five bolts around the foe: two to the sides, two in line, then one on them. */
    private void thunderCall(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Every bolt shares the delay from the first strike tick less two. Strikes placed at ticks
        // 2, 8 and 14 therefore land six ticks apart in the same order.
        still();
        faceFoe(target);
        Vec3 at = target == null ? groundOr(m_20182_().m_82549_(facing().m_82490_(6.0D))) : target.m_20182_();
        // Side and forward directions come from the foe's bearing; without a foe the side is +x
        // and the centre is 6 blocks ahead.
        Vec3 side = target == null ? new Vec3(1.0D, 0.0D, 0.0D)
                : new Vec3(-dirTo(target).f_82481_, 0.0D, dirTo(target).f_82479_);
        int lead = SupremeInspectorMoves.THUNDER_STRIKES[0] - 2;
        if (t == 2) {
            SupremeInspectorLightning.strike(level, this, at.m_82549_(side.m_82490_(2.6D)), lead, 1.8F, 0.8F, false);
            SupremeInspectorLightning.strike(level, this, at.m_82549_(side.m_82490_(-2.6D)), lead, 1.8F, 0.8F, false);
            m_5496_(SoundEvents.f_12521_, 1.6F, 0.8F);
        }
        if (t == 8) {
            Vec3 fwd = target == null ? facing() : dirTo(target);
            SupremeInspectorLightning.strike(level, this, at.m_82549_(fwd.m_82490_(1.8D)), lead, 1.8F, 0.8F, false);
            SupremeInspectorLightning.strike(level, this, at.m_82549_(fwd.m_82490_(-1.8D)), lead, 1.8F, 0.8F, false);
        }
        if (t == 14) {
            SupremeInspectorLightning.strike(level, this, at, lead, 2.0F, 0.8F, false);
        }
        if (t % 4 == 0 && t < SupremeInspectorMoves.THUNDER_STRIKES[2]) {
            Vec3 tip = bodyPoint(-0.5D, 5.0D, 0.0D);
            level.m_8767_(RED_SPARKS, tip.f_82479_, tip.f_82480_, tip.f_82481_, 8, 0.2D, 0.5D, 0.2D, 0.2D);
        }
    }

    /** Three wheels rolling out toward the foe, 20 degrees apart. */
    private void splitWheels(ServerLevel level, @Nullable LivingEntity target) {
        // Wheels start on the ground 1.6 blocks toward the foe, turned −20, 0 and +20 degrees.
        Vec3 aim = target == null ? facing() : dirTo(target);
        Vec3 from = groundOr(m_20182_().m_82549_(aim.m_82490_(1.6D)));
        for (int i = -1; i <= 1; i++) {
            SupremeInspectorWheel.rolling(level, this, from.m_82520_(0.0D, 0.6D, 0.0D),
                    aim.m_82524_((float) Math.toRadians(i * 20.0D)), 0.7D, 36, 0.6F);
        }
        DivineLightEntity.burst(level, from.m_82520_(0.0D, 0.6D, 0.0D), aim, 1.6D, FIRE_ORANGE, 0.35F, 8);
        level.m_8767_(ParticleTypes.f_123744_, from.f_82479_, from.f_82480_ + 0.6D, from.f_82481_, 24, 0.4D, 0.4D, 0.4D,
                0.08D);
        m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_11874_, 1.6F, 0.5F);
    }

    /** Flies out past the ring, then feathers, lightning and a boomerang wheel from outside it. */
    private void flyOut(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Timeline: a take-off at tick 4 over an 18-tick arc, feathers at 30, three bolts at 52
        // and a boomerang at 78.
        if (t < 4) {
            still();
            faceFoe(target);
        } else if (t == 4) {
            Vec3 away = target == null ? facing().m_82548_() : dirTo(target).m_82548_();
            Vec3 center = ringCenter == null ? m_20182_() : ringCenter;
            // The point is ringRadius plus 4.5 from the ring centre, on the far side from the foe,
            // and 5.5 up; radius 11 gives 15.5 blocks.
            Vec3 out = center.m_82549_(away.m_82490_(ringRadius + 4.5D)).m_82520_(0.0D, 5.5D, 0.0D);
            takeOff(level, 0.0D, 0.0D, 2);
            beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D), out.m_82520_(0.0D, 1.5D, 0.0D))
                    .m_82492_(0.0D, 1.5D, 0.0D), 3.0D, 18);
        } else {
            followArcOrHover(t - 4);
            faceFoe(target);
            if (t % 7 == 0) {
                m_5496_(SoundEvents.f_12230_, 2.0F, 0.6F);
            }
        }
        if (t == 30) {
            featherBurst(level, target, 6, 0.30F);
        }
        if (t == 52 && target != null) {
            Vec3 at = target.m_20182_();
            Vec3 side = new Vec3(-dirTo(target).f_82481_, 0.0D, dirTo(target).f_82479_);
            SupremeInspectorLightning.strike(level, this, at, 16, 2.0F, 0.8F, false);
            SupremeInspectorLightning.strike(level, this, at.m_82549_(side.m_82490_(3.0D)), 22, 1.8F, 0.8F, false);
            SupremeInspectorLightning.strike(level, this, at.m_82549_(side.m_82490_(-3.0D)), 28, 1.8F, 0.8F, false);
            m_5496_(SoundEvents.f_12521_, 2.0F, 0.8F);
        }
        if (t == 78 && target != null) {
            Vec3 hand = bodyPoint(1.0D, 2.4D, 0.8D);
            SupremeInspectorWheel.boomerang(level, this, hand, target.m_20182_().m_82520_(0.0D, 0.8D, 0.0D).m_82546_(hand),
                    0.9D, 16, 0.7F);
            m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
        }
    }

    /** Flies up to a spot beside and above the foe, 50 degrees to a random side. */
    private void soar(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Takes off at tick 4 and arcs over 16 ticks while tracking the foe.
        if (t < 4) {
            still();
            faceFoe(target);
            return;
        }
        if (t == 4) {
            Vec3 foe = target == null ? m_20182_().m_82549_(facing().m_82490_(6.0D)) : target.m_20182_();
            Vec3 from = new Vec3(m_20185_() - foe.f_82479_, 0.0D, m_20189_() - foe.f_82481_);
            from = from.m_82556_() < 1.0E-4D ? facing().m_82548_() : from.m_82541_();
            // The spot is 6.5 blocks from the foe along the line back to him, turned 50 degrees
            // one way or the other, and 4.5 up.
            Vec3 spot = foe.m_82549_(from.m_82524_((float) Math.toRadians(f_19796_.m_188499_() ? 50.0D : -50.0D))
                    .m_82490_(6.5D)).m_82520_(0.0D, 4.5D, 0.0D);
            takeOff(level, 0.0D, 0.0D, 2);
            beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D), spot.m_82520_(0.0D, 1.5D, 0.0D))
                    .m_82492_(0.0D, 1.5D, 0.0D), 1.5D, 16);
        }
        followArcOrHover(t - 4);
        faceFoe(target);
        if (t % 6 == 0) {
            m_5496_(SoundEvents.f_12230_, 2.0F, 0.6F);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 3, 1.0D, 0.2D, 1.0D, 0.03D);
        }
    }

    // ==================== HITS ====================

    /** Hurts a foe with the element's extra effect: a shock build-up or setting them on fire. */
    public boolean effectHit(LivingEntity victim, float strength, Vec3 away, double push, double lift, int element) {
        // His own earlier hit does not grant long invulnerability against the next one.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        // Extra effects apply only when the hurt succeeds.
        boolean hurt = hurtFoe(victim, power(strength), away, push, lift);
        if (hurt) {
            if (element == SHOCK) {
                shock(victim);
                if (m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(RED_SPARKS, victim.m_20185_(), victim.m_20227_(0.5D), victim.m_20189_(), 10, 0.3D, 0.5D,
                            0.3D, 0.2D);
                }
            } else if (element == FIRE) {
                // At least 3 seconds; a longer current burn, divided by 20, is kept.
                victim.m_20254_(Math.max(3, victim.m_20094_() / 20));
            }
        }
        return hurt;
    }

    /** Hits every foe within {@code reach} and {@code halfAngle} degrees of his facing. */
    private void blowFront(double reach, double halfAngle, float strength, double push, double lift, int element) {
        // The box search is padded by one block, then each foe is checked exactly by flat
        // distance, height and angle.
        Vec3 facing = facing();
        for (LivingEntity victim : m_9236_()
                .m_6443_(LivingEntity.class, m_20191_().m_82377_(reach + 1.0D, 2.5D, reach + 1.0D), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            // Edge distance over reach, more than one block above his top, or more than 2.5 below
            // him excludes the foe.
            if (flat.m_82553_() - victim.m_20205_() * 0.5D > reach || to.f_82480_ > m_20206_() + 1.0D
                    || to.f_82480_ < -2.5D) continue;
            // Foes within about 0.7 blocks skip the angle test, since their direction is
            // unreliable that close.
            if (flat.m_82556_() > 0.5D
                    && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1.0D, 1.0D)))
                    > halfAngle) continue;
            effectHit(victim, strength, flat, push, lift, element);
        }
    }

    /** Hits every foe within {@code radius} of {@code center}; with {@code once}, only those not yet struck in this move. */
    private void blowAround(Vec3 center, double radius, float strength, double push, double lift, int element,
                            boolean once) {
        // Flat distance from the centre to the foe's edge decides the hit, checked within 3 blocks
        // up or down.
        for (LivingEntity victim : m_9236_()
                .m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius + 0.5D, 3.0D, radius + 0.5D),
                        this::isFoe)) {
            double flat = Math.sqrt(victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_))
                    - victim.m_20205_() * 0.5D;
            if (flat > radius) continue;
            // With once, an already struck foe is skipped; without it, every foe in range is hit
            // and recorded.
            if (once && !struck.add(victim.m_20148_())) continue;
            if (!once) {
                struck.add(victim.m_20148_());
            }
            effectHit(victim, strength, victim.m_20182_().m_82546_(center), push, lift, element);
        }
    }

    /** Hits each foe touched by the line from {@code from} to {@code to} once. */
    private void strikeLineElement(Vec3 from, Vec3 to, double width, float strength, double push, int element) {
        // Each foe's box grows by half the width and is hit if the segment crosses it or the end
        // point lies inside.
        Vec3 path = to.m_82546_(from);
        for (LivingEntity victim : m_9236_()
                .m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(width + 1.0D), this::isFoe)) {
            AABB box = victim.m_20191_().m_82400_(width * 0.5D);
            if ((box.m_82371_(from, to).isPresent() || box.m_82390_(to)) && struck.add(victim.m_20148_())) {
                effectHit(victim, strength, path, push, 0.15D, element);
            }
        }
    }

    /** Counts shocks; the third within 200 ticks of each other slows and weakens the victim. */
    private void shock(LivingEntity victim) {
        // Off in config, or for a thunder-immune victim, nothing is counted.
        if (!SupremeInspectorConfig.shock() || FormLogic.thunderImmune(victim)) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        long now = m_9236_().m_46467_();
        // A shock more than 200 ticks after the last restarts the count at 1. Shocks at ticks 0,
        // 150 and 300 count 1, 2 and 3, and the third applies both effects for 80 ticks and resets
        // to 0. With no stored time it reads as 0, so the count starts at 1.
        int count = now - data.m_128454_(SHOCK_AT) > 200L ? 1 : data.m_128451_(SHOCK_COUNT) + 1;
        data.m_128356_(SHOCK_AT, now);
        if (count >= 3) {
            count = 0;
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 80, 1), this);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 80, 0), this);
            if (m_9236_() instanceof ServerLevel level) {
                level.m_8767_(RED_SPARKS, victim.m_20185_(), victim.m_20227_(0.5D), victim.m_20189_(), 30, 0.4D, 0.6D,
                        0.4D, 0.2D);
            }
            if (victim instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237115_("message.wukong.supreme_inspector.shocked")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
        data.m_128405_(SHOCK_COUNT, count);
    }

    /** Tracks an effect entity so it is removed on clean-up. */
    void keepEffect(Entity entity) {
        effects.removeIf(e -> !e.m_6084_());
        effects.add(entity);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        for (Entity entity : effects) {
            entity.m_146870_();
        }
        effects.clear();
        if (ring != null) {
            ring.m_146870_();
            ring = null;
        }
        held = null;
        AABB around = m_20191_().m_82400_(64.0D);
        level.m_6443_(SupremeInspectorFeather.class, around, f -> f.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(SupremeInspectorWheel.class, around, w -> w.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(SupremeInspectorLightning.class, around, l -> l.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(SupremeInspectorFireRing.class, around, r -> r.ownedBy(this)).forEach(Entity::m_146870_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While guarding, attacks from others are blocked unless they bypass invulnerability.
        if (!m_9236_().f_46443_ && getAction() == 7 && stageTime >= 6 && !source.m_269533_(DamageTypeTags.f_268738_)
                && source.m_7639_() != null && source.m_7639_() != this) {
            guardBlock(source);
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /** Shows the block and queues a counter: the wing sweep for a close attacker, feathers otherwise. */
    private void guardBlock(DamageSource source) {
        if (m_9236_() instanceof ServerLevel level) {
            Entity attacker = source.m_7639_();
            Vec3 at = m_20182_().m_82520_(0.0D, 2.0D, 0.0D).m_82549_(facing().m_82490_(0.9D));
            DivineLightEntity.star(level, at, facing(), 1.6D, 0xFFC23D, 8);
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.4D, 0.5D, 0.4D, 0.3D);
            m_5496_(SoundEvents.f_11668_, 0.8F, 1.4F);
            m_5496_(SoundEvents.f_12346_, 1.6F, 0.8F);
            if (counterPending == 0) {
                counterPending = attacker != null && attacker.m_20270_(this) < 5.0D ? 8 : 9;
            }
        }
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        poise += amount;
        if (poise >= (isPhaseTwo() ? 110.0F : 85.0F) && canStagger(getAction())) {
            poise = 0.0F;
            m_20242_(false);
            m_5496_(SoundEvents.f_12058_, 1.6F, 0.8F);
            start(45, SupremeInspectorMoves.LENGTH[45]);
            return;
        }
        // Sometimes raises his guard against a close attacker.
        if (getAction() == 0 && guardCooldown == 0 && source.m_7639_() instanceof LivingEntity attacker
                && attacker.m_20270_(this) < 5.0D && f_19796_.m_188503_(3) == 0) {
            startMove(7);
        }
    }

    /**
     * Actions where a stagger may interrupt; idle 0 is included, while the grab chain and most
     * mid-air phases are left out.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, 5, 6, 10, 13, 14, 15, 17, 19, 24, 27, 33, 43, 46, 47 -> true;
            default -> false;
        };
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Keeps the ring burning in phase two.
        if (m_9236_() instanceof ServerLevel level
                && m_6084_() && isPhaseTwo() && ringCenter != null && getAction() != 38 && ring() == null) {
            raiseRing(level, 1);
        }
    }

    /**
     * Steps forward unless the foe is already within stopGap; without a foe he always steps.
     */
    private void lunge(@Nullable LivingEntity target, double speed, double stopGap) {
        if (target != null && gapTo(target) < stopGap) {
            still();
        } else {
            stepForward(speed);
        }
    }

    /**
     * Flat direction to the target; his facing when they share his spot.
     */
    private Vec3 dirTo(LivingEntity target) {
        Vec3 flat = new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
        return flat.m_82556_() < 1.0E-4D ? facing() : flat.m_82541_();
    }

    /**
     * Clears no-gravity and keeps only vertical velocity, ending arcs and dashes.
     */
    private void land() {
        m_20242_(false);
        m_20256_(m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
    }

    /** The first standable spot from 3 blocks above down to 12 below, or null. */
    @Nullable
    Vec3 groundAt(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        for (int dy = 3; dy >= -12; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /**
     * Falls back to the point itself when no ground lies in range.
     */
    private Vec3 groundOr(Vec3 at) {
        Vec3 ground = groundAt(at);
        return ground == null ? at : ground;
    }

    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12229_;
    }

    /**
     * Voice pitch from 0.6 to 0.7.
     */
    @Override
    public float m_6100_() {
        return 0.6F + f_19796_.m_188501_() * 0.1F;
    }

    protected float m_6121_() {
        return 1.8F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_11754_, 1.2F, 0.45F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("IntroPending", introPending);
        if (ringCenter != null) {
            tag.m_128347_("RingX", ringCenter.f_82479_);
            tag.m_128347_("RingY", ringCenter.f_82480_);
            tag.m_128347_("RingZ", ringCenter.f_82481_);
            tag.m_128350_("RingRadius", ringRadius);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Restores the intro flag and, when saved, the ring centre and radius.
        super.m_7378_(tag);
        introPending = tag.m_128471_("IntroPending");
        if (tag.m_128441_("RingX")) {
            ringCenter = new Vec3(tag.m_128459_("RingX"), tag.m_128459_("RingY"), tag.m_128459_("RingZ"));
            ringRadius = tag.m_128457_("RingRadius");
        }
        // A save taken past the phase-two mark resumes in phase two with a ring.
        if ((phasesDone & BIT_PHASE_TWO) != 0 && getForm() != PHASE_TWO) {
            setForm(PHASE_TWO);
            if (ringCenter == null) {
                ringCenter = m_20182_();
                ringRadius = (float) SupremeInspectorConfig.ringRadius();
            }
        }
    }
}
