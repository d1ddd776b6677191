/*
 * Runs a boss through timed actions: chooseMove picks a weighted move from the distance to the
 * target, startMove begins it with its LENGTH, whileActing plays its per-tick effects, and
 * finishAction either chains into the next phase (crouch, air, land; rise, hold, slam, recover;
 * grab, hurl) or schedules a rest through breather. Damage goes through iceBurst, the strike
 * helpers and hurtFoe, and chill adds freezing to struck victims. The boss holds at most one frost
 * field and one ice chunk, removing the old one before spawning another and discarding both in
 * cleanUp. Blows received build poise, which decays each cooldown tick and can force a stagger.
 */
package com.elneren.wukong.boss.monkfromthesea;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Chapter boss wielding ice: tentacle thrust, double spin, leaping stomp, stilt stomp,
 * a grabbed and hurled ice chunk, snowballs, a three-hit combo and a frost field.
 * Hits build up freezing on the victims.
 */
public class MonkFromTheSeaEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.1f;
    public static final float HEIGHT = 2.8f;

    /**
     * Action ids index LENGTH; 0 is not an id here and stands for no action in startMove's
     * getAction() check and in canStagger.
     */
    public static final int TENTACLE_THRUST = 1;
    public static final int DOUBLE_SPIN = 2;
    public static final int STOMP_CROUCH = 3;
    public static final int STOMP_AIR = 4;
    public static final int STOMP_LAND = 5;
    public static final int STILT_RISE = 6;
    public static final int STILT_HOLD = 7;
    public static final int STILT_SLAM = 8;
    public static final int STILT_RECOVER = 9;
    public static final int ICE_GRAB = 10;
    public static final int ICE_HURL = 11;
    public static final int COMBO = 12;
    public static final int FROST_FIELD = 13;
    public static final int SNOWBALLS = 14;
    public static final int STAGGER = 15;
    public static final int ACTION_COUNT = 16;

    /**
     * Duration in ticks of each action, passed to start; slot 0 keeps its default 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[TENTACLE_THRUST] = 36;
        LENGTH[DOUBLE_SPIN] = 54;
        LENGTH[STOMP_CROUCH] = 12;
        // Also sets the leap's arc, which finishAction runs for this length minus one, 13 ticks.
        LENGTH[STOMP_AIR] = 14;
        LENGTH[STOMP_LAND] = 26;
        LENGTH[STILT_RISE] = 16;
        LENGTH[STILT_HOLD] = 30;
        // The slam arc lasts this minus one, 5 ticks, so the fall is fast.
        LENGTH[STILT_SLAM] = 6;
        LENGTH[STILT_RECOVER] = 28;
        LENGTH[ICE_GRAB] = 24;
        LENGTH[ICE_HURL] = 20;
        LENGTH[COMBO] = 44;
        LENGTH[FROST_FIELD] = 40;
        LENGTH[SNOWBALLS] = 30;
        LENGTH[STAGGER] = 28;
    }

    /**
     * Holds the actions that open a sequence; follow-up phases such as STOMP_AIR or ICE_HURL are
     * not in it because finishAction starts them.
     */
    public static final int[] MOVES = {TENTACLE_THRUST, DOUBLE_SPIN, STOMP_CROUCH, STILT_RISE, ICE_GRAB, COMBO, FROST_FIELD, SNOWBALLS};

    /**
     * Length of the thrust line from its base point, and the fallback aim distance when there is
     * no target.
     */
    public static final double THRUST_REACH = 7.0;
    /**
     * Height above the start position the rise aims for, and the drop groundBelow falls back to
     * when it finds no floor within eight blocks.
     */
    public static final double STILT_HEIGHT = 3.2;

    /**
     * Colour value passed to DivineLightEntity arcs, beams and bursts.
     */
    public static final int SEA = 0xBFE9F2;

    /**
     * Move started last; chooseMove drops it from the pool so a chosen move is not repeated
     * straight away. -1 matches no action id.
     */
    private int lastMove = -1;
    /**
     * Counts moves begun through startMove; breather gives a long rest once it reaches 3 and
     * resets it.
     */
    private int movesSinceBreather;
    /**
     * Damage taken recently; drains 0.35 per cooldown tick, so a full 55 takes about 157 ticks to
     * empty.
     */
    private float poise;
    /**
     * Set to the field lifetime plus 160 when a field spreads; while above 0, chooseMove offers no
     * FROST_FIELD.
     */
    private int fieldCooldown;
    /**
     * False until a move starts; the first chooseMove call with the cooldown clear opens with
     * FROST_FIELD.
     */
    private boolean opened;
    /**
     * Aim captured at thrust tick 12 and used at tick 14, so the thrust goes where the target was
     * two ticks before.
     */
    private Vec3 thrustDir = Vec3.f_82478_;

    /**
     * Current frost field, replaced at FROST_FIELD tick 20 and discarded in cleanUp.
     */
    @Nullable
    private MonkFromTheSeaFrostEntity field;
    /**
     * Ice held from ICE_GRAB tick 10 until ICE_HURL tick 8; cleared when hurled, in cleanUp, or by
     * the tick override.
     */
    @Nullable
    private MonkFromTheSeaIceEntity chunk;

    public MonkFromTheSeaEntity(EntityType<? extends MonkFromTheSeaEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.m_274367_(1.2f);
        this.f_21364_ = 120;
    }

    /**
     * The f_22281_ value set here is read later as the base for every hit's damage in this class,
     * such as iceBurst, the hurl and the snowballs.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 360.0D)
                .m_22268_(Attributes.f_22281_, 16.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() {
        return MonkFromTheSeaConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return MonkFromTheSeaConfig.damage();
    }

    /**
     * Fails the same check chill makes on its victims, so chill does nothing to the boss itself.
     */
    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    protected double keepDistance() {
        return 2.6;
    }

    @Override
    protected double walkSpeed() {
        return 0.85;
    }

    @Override
    protected double runSpeed() {
        return 1.0;
    }

    /**
     * True only while the stored field exists and passes m_6084_; a removed field counts as none.
     */
    public boolean hasField() {
        return field != null && field.m_6084_();
    }

    // Builds up freezing on a victim that can freeze; slows it while fully frozen.
    public static void chill(LivingEntity victim, int amount) {
        // Victims failing m_142079_, or immune per FormLogic.frostImmune, get nothing.
        if (!victim.m_142079_() || FormLogic.frostImmune(victim)) {
            return;
        }
        // The new value is capped at m_146891_ plus 40; with 150 added to by 60 and a cap of 180,
        // it becomes min(180, 210) = 180.
        int max = victim.m_146891_() + 40;
        victim.m_146917_(Math.min(max, victim.m_146888_() + amount));
        // Checked after the addition, so the hit that crosses the threshold already applies
        // f_19597_ (30 ticks, amplifier 2), renewed by every later hit.
        if (victim.m_146890_()) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, false, true));
        }
    }

    public void iceBurst(ServerLevel level, Vec3 at, double radius, float strength, int frost) {
        // Damage is f_22281_ times strength, e.g. 16 × 1.2 = 19.2 for the leap landing at the base
        // attribute.
        float amount = (float) this.m_21133_(Attributes.f_22281_) * strength;
        // The box is a coarse pre-filter; the predicate keeps foes whose distance from the centre,
        // measured at the victim's own height so only horizontal offset counts, is within radius
        // plus half the victim's width, compared squared.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5, 2.5, radius + 0.5),
                v -> isFoe(v) && v.m_20275_(at.f_82479_, v.m_20186_(), at.f_82481_)
                        <= (radius + v.m_20205_() * 0.5) * (radius + v.m_20205_() * 0.5))) {
            // Knockback points away from the centre; freezing is added only when hurtFoe reports
            // the hit landed.
            if (hurtFoe(victim, amount, victim.m_20182_().m_82546_(at), 0.6, 0.25)) {
                chill(victim, frost);
            }
        }
        // The visuals play even when nobody was hit.
        frostBurst(level, at, radius);
    }

    /**
     * Particle counts scale with radius: radius 3.2 gives 96 chips, 80, 32 item particles and 25.
     */
    private void frostBurst(ServerLevel level, Vec3 at, double radius) {
        BlockParticleOption chip = new BlockParticleOption(ParticleTypes.f_123794_,
                Blocks.f_50354_.m_49966_());
        level.m_8767_(chip, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (30.0 * radius),
                radius * 0.4, 0.3, radius * 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, (int) (25.0 * radius),
                radius * 0.45, 0.4, radius * 0.45, 0.05);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42452_)),
                at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, (int) (10.0 * radius), radius * 0.3, 0.2, radius * 0.3, 0.15);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, (int) (8.0 * radius),
                radius * 0.4, 0.1, radius * 0.4, 0.04);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0),
                radius * 1.1, 0xE4F0FF, 0.22f, 9);
        this.m_5496_(SoundEvents.f_11983_, 1.4f, 0.6f);
        this.m_5496_(SoundEvents.f_144200_, 1.6f, 0.7f);
    }

    @Override
    protected void tickCooldowns() {
        poise = Math.max(0.0f, poise - 0.35f);
        fieldCooldown = Math.max(0, fieldCooldown - 1);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double gap) {
        // startMove also sets opened, so a move started from outside before this call skips the
        // opener.
        if (!opened && fieldCooldown == 0) {
            opened = true;
            return startMove(FROST_FIELD);                             // freezes the floor first thing
        }
        // Uses the edge-to-edge gap from gapTo, not the gap argument.
        double reach = gapTo(target);
        // FROST_FIELD is offered only with no live field and a clear cooldown.
        boolean can = !hasField() && fieldCooldown == 0;
        List<int[]> pool = new ArrayList<>();
        if (reach < 3.0) {
            add(pool, COMBO, 3);
            add(pool, DOUBLE_SPIN, 2);
            add(pool, TENTACLE_THRUST, 1);
            add(pool, ICE_GRAB, 1);
            add(pool, FROST_FIELD, can ? 2 : 0);
        } else if (reach < 8.0) {
            // The thrust is withheld from 6.5 to 8 blocks, near THRUST_REACH.
            add(pool, TENTACLE_THRUST, reach < 6.5 ? 3 : 0);
            add(pool, STOMP_CROUCH, 2);
            add(pool, STILT_RISE, 2);
            add(pool, ICE_GRAB, 2);
            add(pool, FROST_FIELD, can ? 2 : 0);
            add(pool, SNOWBALLS, 1);
        } else {
            add(pool, SNOWBALLS, 3);
            add(pool, ICE_GRAB, 2);
            // The leap is offered only under 12 blocks.
            add(pool, STOMP_CROUCH, reach < 12.0 ? 2 : 0);
            add(pool, FROST_FIELD, can ? 2 : 0);
            // One time in four at long range the pool is emptied, so no move is started this call.
            if (this.f_19796_.m_188503_(4) == 0) {
                pool.clear();
            }
        }
        // Drops the previous move and entries switched off with weight 0.
        pool.removeIf(m -> m[0] == lastMove || m[1] <= 0);
        int total = 0;
        for (int[] m : pool) {
            total += m[1];
        }
        if (total == 0) {
            return false;
        }
        // Picks by walking cumulative weights: close range after COMBO with no field allowed
        // leaves spin 2, thrust 1, grab 1, total 4; r 0 or 1 gives the spin, 2 the thrust, 3 the
        // grab.
        int r = this.f_19796_.m_188503_(total);
        for (int[] m : pool) {
            r -= m[1];
            if (r < 0) {
                return startMove(m[0]);
            }
        }
        // Not reached while total is positive, since r is below total.
        return false;
    }

    /**
     * Each pool entry is {move, weight}.
     */
    private static void add(List<int[]> pool, int move, int weight) {
        pool.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Refuses while any action runs, and off a server level.
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        lastMove = move;
        movesSinceBreather++;
        opened = true;
        faceFoe(target);
        start(move, LENGTH[move]);
        // The rise targets a point 0.8 ahead and STILT_HEIGHT up; openTowards is given head-level
        // points and the height is subtracted again, so the arc ends at the returned point at foot
        // level.
        if (move == STILT_RISE) {
            Vec3 rest = this.m_20182_().m_82549_(facing().m_82490_(0.8)).m_82520_(0, STILT_HEIGHT, 0);
            Vec3 peak = openTowards(this.m_20182_().m_82520_(0, this.m_20206_(), 0), rest.m_82520_(0, this.m_20206_(), 0))
                    .m_82492_(0, this.m_20206_(), 0);
            // The arc spans 15 ticks of the 16-tick action.
            beginArc(peak, 0.3, LENGTH[STILT_RISE] - 1);
        }
        return true;
    }

    public void holdMoves(int ticks) {
        // Only raises moveCooldown; a longer wait already set is kept.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * After every third chosen move the rest is 36 ticks; otherwise 16 to 27.
     */
    private void breather() {
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(36);
        } else {
            rest(16 + this.f_19796_.m_188503_(12));
        }
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int tick) {
        switch (action) {
            case TENTACLE_THRUST -> thrust(level, target, tick);
            case DOUBLE_SPIN -> {
                still();
                // Tracks the target before each swing, but not while the swings at ticks 18 and 34
                // land.
                if (tick < 14 || (tick > 22 && tick < 30)) {
                    faceFoe(target);
                }
                if (tick == 2) {
                    voice(1.2f);
                }
                if (tick == 15 || tick == 31) {
                    this.m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
                }
                if (tick == 18 || tick == 34) {
                    // Hits all around within 4.8 blocks at 0.85 of the damage.
                    strikeAround(this.m_20182_(), 4.8, 0.85f, 0.8, 0.15);
                    DivineLightEntity.arc(level, this.m_20182_().m_82520_(0, 2.0, 0), new Vec3(0, 1, 0),
                            this.facing(), 2 * Math.PI, 4.3, 0.55F, SEA, 8);
                    level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(),
                            30, 2.5, 0.5, 2.5, 0.03);
                }
            }
            case ICE_GRAB -> {
                still();
                if (tick < 8) {
                    faceFoe(target);
                }
                if (tick == 2) {
                    this.m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f);
                }
                if (tick == 10) {
                    Vec3 ice = bodyPoint(0, 0.0, 1.4);
                    groundCrack(level, ice, 1.6);
                    BlockParticleOption chip = new BlockParticleOption(ParticleTypes.f_123794_,
                            Blocks.f_50354_.m_49966_());
                    level.m_8767_(chip, ice.f_82479_, ice.f_82480_ + 0.3, ice.f_82481_, 30, 0.5, 0.3, 0.5, 0.15);
                    // Removes any older chunk first so only one is held.
                    if (chunk != null) {
                        chunk.m_146870_();
                    }
                    chunk = MonkFromTheSeaIceEntity.hold(level, this);
                    this.m_5496_(SoundEvents.f_11983_, 1.4f, 0.5f);
                    this.m_5496_(SoundEvents.f_12442_, 1.4f, 0.6f);
                }
            }
            case ICE_HURL -> {
                still();
                if (tick < 7) {
                    faceFoe(target);
                }
                if (tick == 8) {
                    // A chunk that died before tick 8 is not thrown; with no target it is aimed 6
                    // blocks ahead, for 1.3 times f_22281_, 20.8 at 16.
                    if (chunk != null && chunk.m_6084_()) {
                        Vec3 to = target != null ? target.m_20182_()
                                : this.m_20182_().m_82549_(facing().m_82490_(6.0));
                        chunk.hurl(to, (float) this.m_21133_(Attributes.f_22281_) * 1.3f);
                        // Cleared so the tick override does not crumble the thrown chunk.
                        chunk = null;
                    }
                    this.m_5496_(SoundEvents.f_12317_, 1.8f, 0.5f);
                    voice(1.2f);
                }
            }
            case STOMP_CROUCH -> {
                still();
                faceFoe(target);
                if (tick == 2) {
                    voice(1.0f);
                }
            }
            case STOMP_AIR -> followArc(tick);
            // STAGGER backs off for its first 6 ticks; the landing and recovery phases stand
            // still.
            case STOMP_LAND, STILT_RECOVER, STAGGER -> {
                if (action == STAGGER && tick < 6) {
                    stepForward(-0.2);
                } else {
                    still();
                }
            }
            case STILT_RISE -> {
                followArcOrHover(tick);
                if (tick == 0) {
                    // Cracks the ground on both sides as he rises.
                    for (double side : new double[]{-1.7, 1.7}) {
                        Vec3 base = bodyPoint(side, 0.0, 0.3);
                        groundCrack(level, base, 1.0);
                        dustBurst(level, base, 0.8);
                    }
                    this.m_5496_(SoundEvents.f_12599_, 1.4f, 0.6f);
                    voice(1.3f);
                }
            }
            case STILT_HOLD -> {
                faceFoe(target);
                // Repeated every tick of the hold; the landing, slam and stagger paths call it
                // with false.
                this.m_20242_(true);
                Vec3 drift = Vec3.f_82478_;
                // Drifts toward the target at 0.07 per tick while more than 1.2 blocks away
                // horizontally, otherwise holds still.
                if (target != null) {
                    Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
                    if (to.m_82553_() > 1.2) {
                        drift = to.m_82541_().m_82490_(0.07);
                    }
                }
                this.m_20256_(drift);
                this.f_19812_ = true;
                if (tick % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() - 1.0, this.m_20189_(),
                            6, 0.6, 1.0, 0.6, 0.02);
                    // Pitch rises with the tick, from 0.6 at tick 0 to 1.16 at tick 28.
                    this.m_5496_(SoundEvents.f_144204_, 1.0f, 0.6f + tick * 0.02f);
                }
            }
            case STILT_SLAM -> followArc(tick);
            case COMBO -> {
                combo(level, target, tick);
            }
            case FROST_FIELD -> {
                still();
                faceFoe(target);
                if (tick % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(),
                            14, 2.0, 0.6, 2.0, 0.04);
                    this.m_5496_(SoundEvents.f_12317_, 0.9f, 0.8f + tick * 0.01f);
                }
                // The field is replaced midway through the 40-tick cast, and the cooldown keeps
                // the next cast 160 ticks past this field's lifetime.
                if (tick == 20) {
                    if (field != null) {
                        field.m_146870_();
                    }
                    field = MonkFromTheSeaFrostEntity.spread(level, this, MonkFromTheSeaConfig.fieldRadius(),
                            MonkFromTheSeaConfig.fieldTicks());
                    fieldCooldown = MonkFromTheSeaConfig.fieldTicks() + 160;
                    DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.1, 0), new Vec3(0, 1, 0),
                            MonkFromTheSeaConfig.fieldRadius(), 0xE4F0FF, 0.3F, 16);
                    this.m_5496_(SoundEvents.f_144203_, 2.0f, 0.6f);
                    this.m_5496_(SoundEvents.f_144243_, 1.6f, 0.5f);
                    voice(1.4f);
                }
            }
            case SNOWBALLS -> {
                still();
                faceFoe(target);
                // Three throws, from the left, right, then left again, each for 0.3 times
                // f_22281_, 4.8 at 16.
                if (tick == 10 || tick == 15 || tick == 20) {
                    Vec3 from = bodyPoint(tick == 15 ? 0.6 : -0.6, 2.2, 0.5);
                    MonkFromTheSeaIceEntity.snowball(level, this, from, target,
                            (float) this.m_21133_(Attributes.f_22281_) * 0.3f);
                    this.m_5496_(SoundEvents.f_12473_, 1.4f, 0.6f);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when an action's length runs out; chained phases call start directly, so they do
        // not count toward movesSinceBreather.
        switch (action) {
            case STOMP_CROUCH -> {
                faceFoe(target);
                // He leaps to his prey and slams down hard.
                Vec3 landAt = landingNear(target, 1.2);
                // Same head-height pattern as the rise: openTowards is checked one block up and
                // the result lowered back.
                Vec3 cap = openTowards(this.m_20182_().m_82520_(0, 1.0, 0), landAt.m_82520_(0, 1.0, 0))
                        .m_82492_(0, 1.0, 0);
                start(STOMP_AIR, LENGTH[STOMP_AIR]);
                beginArc(cap, 4.5, LENGTH[STOMP_AIR] - 1);
                dustBurst(level, this.m_20182_(), 1.2);
                this.m_5496_(SoundEvents.f_12361_, 1.4f, 0.8f);
            }
            case STOMP_AIR -> {
                // Applies the arc's last step so the burst is centred where the leap ends.
                followArc(arcTicks() - 1);
                this.m_20242_(false);
                // Radius 3.2, 1.2 times damage and 60 freezing.
                iceBurst(level, this.m_20182_(), 3.2, 1.2f, 60);
                dustBurst(level, this.m_20182_(), 2.0);
                this.m_5496_(SoundEvents.f_11913_, 1.0f, 0.8f);
                start(STOMP_LAND, LENGTH[STOMP_LAND]);
            }
            case STILT_RISE -> {
                hover();
                start(STILT_HOLD, LENGTH[STILT_HOLD]);
            }
            case STILT_HOLD -> {
                // The slam aims at the floor found under the hovering boss.
                Vec3 landAt = groundBelow();
                start(STILT_SLAM, LENGTH[STILT_SLAM]);
                beginArc(landAt, 0.0, LENGTH[STILT_SLAM] - 1);
                voice(1.4f);
            }
            case STILT_SLAM -> {
                followArc(arcTicks() - 1);
                this.m_20242_(false);
                // The slam is the strongest burst here: radius 4.4, 1.5 times damage, 24 at 16,
                // and 70 freezing.
                iceBurst(level, this.m_20182_(), 4.4, 1.5f, 70);
                dustBurst(level, this.m_20182_(), 2.8);
                groundCrack(level, this.m_20182_(), 3.0);
                DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0),
                        5.5, SEA, 0.3F, 10);
                this.m_5496_(SoundEvents.f_11913_, 1.4f, 0.6f);
                start(STILT_RECOVER, LENGTH[STILT_RECOVER]);
            }
            case ICE_GRAB -> start(ICE_HURL, LENGTH[ICE_HURL]);
            // Every action without a follow-up, including landings, recoveries, the stagger and
            // the hurl, ends in a rest.
            default -> breather();
        }
    }

    // ---------- Thrust ----------

    private void thrust(ServerLevel level, @Nullable LivingEntity target, int tick) {
        still();
        // Tracks the target during the 12-tick wind-up, then stays fixed.
        if (tick < 12) {
            faceFoe(target);
        }
        if (tick == 2) {
            voice(1.0f);
            this.m_5496_(SoundEvents.f_12441_, 1.2f, 0.6f);
        }
        if (tick == 12) {
            Vec3 base = bodyPoint(0, 2.3, -0.2);
            // Aims at the target's mid-height; without a target, straight ahead at full reach.
            Vec3 aim = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                    : base.m_82549_(facing().m_82490_(THRUST_REACH));
            thrustDir = aim.m_82546_(base).m_82541_();
        }
        if (tick == 14) {
            Vec3 base = bodyPoint(0, 2.3, -0.2);
            // Falls back to facing when the aim point sits on the base and the direction has no
            // length.
            Vec3 dir = thrustDir.m_82556_() < 1.0E-4 ? facing() : thrustDir;
            // The end point passes through openTowards before strikeLine uses it as the far end of
            // the hit line.
            Vec3 end = openTowards(base, base.m_82549_(dir.m_82490_(THRUST_REACH)));
            strikeLine(base, end, 1.2, 1.0f, 0.9);
            DivineLightEntity.beam(level, base, end, SEA, 0.14F, 5);
            level.m_8767_(ParticleTypes.f_123769_, end.f_82479_, end.f_82480_, end.f_82481_, 20, 0.3, 0.3, 0.3, 0.1);
            level.m_8767_(ParticleTypes.f_175821_, end.f_82479_, end.f_82480_, end.f_82481_, 8, 0.3, 0.3, 0.3, 0.03);
            this.m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
            this.m_5496_(SoundEvents.f_12316_, 1.4f, 0.7f);
        }
    }

    // ---------- Three-hit combo ----------

    private void combo(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Ticks 9, 19 and 31 are the hits; facing is frozen only on those ticks.
        boolean lead = tick == 9 || tick == 19 || tick == 31;
        if (!lead) {
            faceFoe(target);
        }
        // Closes in at 0.12 per tick during the wind-ups, ticks 3 to 8 and 13 to 18, stopping once
        // within 1.6 blocks.
        if ((tick >= 3 && tick < 9) || (tick >= 13 && tick < 19)) {
            if (target == null || gapTo(target) > 1.6) {
                stepForward(0.12);
            } else {
                still();
            }
        } else {
            still();
        }
        // Tentacle whips.
        if (tick == 9 || tick == 19) {
            strike(3.2, 60.0, 0.7f, 0.4, 0.05);
            Vec3 f = facing();
            // Horizontal vector at right angles to facing, (z, 0, -x).
            Vec3 right = new Vec3(f.f_82481_, 0, -f.f_82479_);
            boolean left = tick == 9;
            // The first whip tilts to one side and the second to the other, each leaning up with a
            // 0.8 sideways offset.
            Vec3 wing = new Vec3(0, 1, 0).m_82549_((left ? right.m_82548_() : right).m_82490_(0.8));
            DivineLightEntity.arc(level, this.m_20182_().m_82520_(0, 1.6, 0), wing.m_82537_(f).m_82541_(),
                    wing, Math.toRadians(140), 2.4, 0.4F, SEA, 6);
            this.m_5496_(SoundEvents.f_12317_, 1.4f, 0.9f);
        }
        if (tick == 31) {
            // The finishing hit reaches farther than the whips, 4.4 against 3.2.
            strike(4.4, 45.0, 0.9f, 0.7, 0.1);
            DivineLightEntity.arc(level, this.m_20182_().m_82520_(0, 2.4, 0),
                    new Vec3(facing().f_82481_, 0, -facing().f_82479_), new Vec3(0, 1, 0),
                    Math.toRadians(130), 3.8, 0.5F, SEA, 7);
            this.m_5496_(SoundEvents.f_12316_, 1.4f, 0.6f);
            voice(1.0f);
        }
    }

    // ---------- Helpers ----------

    private Vec3 groundBelow() {
        BlockPos pos = this.m_20183_();
        // Scans downward at most eight blocks for the first position that passes m_83281_ while
        // the block under it fails it, and lands at that block's y.
        for (int drop = 0; drop < 8; drop++) {
            BlockPos foot = pos.m_6625_(drop);
            if (!this.m_9236_().m_8055_(foot.m_7495_()).m_60812_(this.m_9236_(), foot.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(foot).m_60812_(this.m_9236_(), foot).m_83281_()) {
                return new Vec3(this.m_20185_(), foot.m_123342_(), this.m_20189_());
            }
        }
        // With no such floor found, drops STILT_HEIGHT straight down.
        return this.m_20182_().m_82492_(0, STILT_HEIGHT, 0);
    }

    private void voice(float volume) {
        // Pitch varies between 0.55 and 0.65.
        this.m_5496_(SoundEvents.f_11815_, volume, 0.55f + this.f_19796_.m_188501_() * 0.1f);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        poise += amount;
        // Staggers on one heavy blow or on built-up poise: poise at 40 plus a 20 blow reaches 60,
        // over 55, if the current action allows it.
        if ((amount >= MonkFromTheSeaConfig.staggerBlow() || poise >= 55.0f) && canStagger(getAction())) {
            poise = 0;
            this.m_20242_(false);
            this.m_5496_(SoundEvents.f_11819_, 1.6f, 0.6f);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    private static boolean canStagger(int action) {
        // Wind-ups, landings, recoveries and no action can be interrupted; airborne phases, the
        // grab and hurl, the field cast and STAGGER itself cannot.
        return switch (action) {
            case 0, TENTACLE_THRUST, DOUBLE_SPIN, STOMP_CROUCH, STOMP_LAND,
                    STILT_RECOVER, COMBO, SNOWBALLS -> true;
            default -> false;
        };
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float amount, Vec3 push, double kb, double lift) {
        // When the victim was last hurt by this boss and f_19802_ is above 10, zeroes it before
        // delegating; victims last hurt by others keep their value.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, amount, push, kb, lift);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        if (field != null) {
            field.m_146870_();
            field = null;
        }
        if (chunk != null) {
            chunk.m_146870_();
            chunk = null;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server side only: a chunk still held once neither ICE_GRAB nor ICE_HURL is running
        // crumbles, and a dead one is simply forgotten.
        if (!this.m_9236_().f_46443_ && chunk != null) {
            if (!chunk.m_6084_() || (getAction() != ICE_GRAB && getAction() != ICE_HURL)) {
                if (chunk.m_6084_()) {
                    chunk.crumble();
                }
                chunk = null;
            }
        }
    }

    private double gapTo(LivingEntity target) {
        // Distance between centres minus half of both widths: 4.0 apart with widths 1.1 and 0.6
        // gives 3.15, which lands in chooseMove's middle band.
        return this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5;
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11815_;
    }

    @Nullable
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11819_;
    }

    @Nullable
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11817_;
    }

    @Override
    public float m_6100_() {
        // Same pitch range as voice.
        return 0.55f + this.f_19796_.m_188501_() * 0.1f;
    }

    @Override
    public int m_8100_() {
        return 220;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState block) {
        this.m_5496_(SoundEvents.f_11875_, 0.7f, 0.7f);
    }
}
