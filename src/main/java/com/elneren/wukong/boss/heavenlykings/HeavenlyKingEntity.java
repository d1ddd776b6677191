/*
 * Drives one boss king whose moves are timed actions: descend spawns it above a post, chooseMove
 * picks an action from distance and cooldowns, whileActing runs that action tick by tick, and
 * finishAction sets the rest that follows. A director entity, found again each time from a stored
 * UUID, supplies the monkey to target and the arena centre, and is told when the king is brought
 * down or falls. Two kings share a seize through their partner fields: one keeps the monkey in
 * held while the other runs STRIKE_HELD against it. Incoming damage passes through a flooring step
 * that keeps health at one and reports the would-be kill to the director. After that,
 * beginExecuted and finishExecution end the king through the base damage path.
 */
package com.elneren.wukong.boss.heavenlykings;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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
 * One of the four Heavenly Kings, run by a {@link HeavenlyKingsEntity} director.
 * Dhritarashtra plays notes from afar, Virudhaka wields blades, Virupaksha summons
 * jiao, Vaishravana fights with an umbrella. A king that is brought down is handed
 * to the director, which decides its execution.
 */
public class HeavenlyKingEntity extends ChapterBossEntity implements HeavenlyKingsFighter {
    /**
     * Kind codes returned by kind(). They also choose the per-kind branches in keepDistance,
     * chooseMove, executed and waitingForVaishravana.
     */
    public static final int DHRITARASHTRA = 0;
    public static final int VIRUDHAKA = 1;
    public static final int VIRUPAKSHA = 2;
    public static final int VAISHRAVANA = 3;

    /**
     * Action ids passed to start and read back through getAction. Id 0 is absent here and is what
     * ready treats as idle. Every id indexes LENGTH.
     */
    public static final int ARRIVE = 1;
    public static final int NOTES = 2;
    public static final int STRUM = 3;
    public static final int BLINK = 4;
    public static final int SWORD_COMBO = 5;
    public static final int SWORD_CLEAVE = 6;
    public static final int LOONG_CHARGE = 7;
    public static final int LOONG_COIL = 8;
    public static final int UMBRELLA_JAB = 9;
    public static final int UMBRELLA_SWEEP = 10;
    public static final int UMBRELLA_SMASH = 11;
    public static final int SEIZE = 12;
    public static final int SEIZE_HOLD = 13;
    public static final int STRIKE_HELD = 14;
    /** Staggered after a deflection. */
    public static final int STAGGER = 15;
    public static final int FALL = 16;
    public static final int EXECUTED = 17;
    /**
     * One past the largest id (EXECUTED, 17), so LENGTH has a slot for every action id.
     */
    public static final int ACTION_COUNT = 18;

    /** Action lengths (ticks). */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        // Pairs of action id and length in ticks. Ids not listed, such as 0, keep length 0.
        int[][] lengths = {{ARRIVE, 40}, {NOTES, 50}, {STRUM, 44}, {BLINK, 20},
                {SWORD_COMBO, 48}, {SWORD_CLEAVE, 50}, {LOONG_CHARGE, 60}, {LOONG_COIL, 80},
                {UMBRELLA_JAB, 40}, {UMBRELLA_SWEEP, 40}, {UMBRELLA_SMASH, 50},
                {SEIZE, 24}, {SEIZE_HOLD, 60}, {STRIKE_HELD, 36}, {STAGGER, 24},
                {FALL, 50}, {EXECUTED, 200}};
        // Fills LENGTH by id, so the order of the pairs does not matter. A repeated id would keep
        // its last length.
        for (int[] l : lengths) LENGTH[l[0]] = l[1];
    }

    /** Descent from the sky, in blocks. */
    public static final double DESCENT = 14.0;
    /**
     * Tick of SEIZE at which the catch is tried. The seizer closes in before it and stands still
     * from then on.
     */
    public static final int SEIZE_CATCH = 12;
    /**
     * Tick of SEIZE_HOLD at which the monkey is thrown. It is below the hold's length of 60, so
     * the throw normally happens before finishAction runs.
     */
    public static final int SEIZE_THROW = 50;
    /**
     * Tick of STRIKE_HELD at which the partner's blow lands. The swing sound plays two ticks
     * earlier.
     */
    public static final int STRIKE_AT = 20;
    /** Distance below which Dhritarashtra blinks away. */
    public static final double BLINK_RANGE = 7.0;
    /**
     * Tick of BLINK at which the teleport happens. isUntouchableAction covers stage ticks 4
     * through 10, ending on it.
     */
    public static final int BLINK_AT = 10;

    /**
     * Registered with default false in m_8097_, so every king starts unengaged until setEngaged is
     * called.
     */
    private static final EntityDataAccessor<Boolean> DATA_ENGAGED =
            SynchedEntityData.m_135353_(HeavenlyKingEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Only the UUID is stored. director() resolves it on every call, so a director that is gone
     * yields null instead of a stale reference.
     */
    @Nullable
    private UUID directorId;
    /**
     * Ground point the king holds while not engaged. descend sets it and blinking moves it to the
     * new spot.
     */
    private Vec3 post = Vec3.f_82478_;
    /**
     * Start of the ARRIVE glide: post raised by DESCENT.
     */
    private Vec3 descendFrom = Vec3.f_82478_;
    /**
     * Cooldowns in ticks. tickCooldowns counts them down to zero and hurry zeroes them. chooseMove
     * starts BLINK, NOTES or a jiao move only when the matching cooldown is zero.
     */
    private int notesCooldown, blinkCooldown, jiaoCooldown;
    /**
     * Last action begun, read by pick. The start value -1 matches no action id.
     */
    private int lastMove = -1;
    /** Monkey currently held up in a seize. */
    @Nullable
    private HeavenlyKingsMonkeyEntity held;
    /** The other king in a two-king seize. */
    @Nullable
    private HeavenlyKingEntity partner;
    /**
     * Counts m_6153_ calls after death. It times the fall effects and the removal at 40.
     */
    private int fallTicks;
    /** Set inside hurt, where health is floored at one; and whether that hurt brought us down. */
    private boolean flooring, broughtDown;
    /** Set once the execution blow has been dealt. */
    private boolean finishing;

    public HeavenlyKingEntity(EntityType<? extends HeavenlyKingEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    /** Descends from the sky onto {@code post} and engages {@code foe}. */
    public static HeavenlyKingEntity descend(ServerLevel level, EntityType<HeavenlyKingEntity> type,
                                             HeavenlyKingsEntity director, Vec3 post, LivingEntity foe) {
        // m_20615_ may give null, in which case nothing is placed and the caller gets null.
        HeavenlyKingEntity king = type.m_20615_(level);
        if (king == null) {
            return null;
        }
        // Yaw from the horizontal offset of the foe relative to post, minus 90, so the king starts
        // turned toward the foe.
        float yaw = (float) (Mth.m_14136_(foe.m_20189_() - post.f_82481_, foe.m_20185_() - post.f_82479_) * 57.2957763671875) - 90;
        // Placed DESCENT (14) blocks above post. arriving glides from here down to post.
        king.m_7678_(post.f_82479_, post.f_82480_ + DESCENT, post.f_82481_, yaw, 0);
        king.m_5616_(yaw);
        king.m_5618_(yaw);
        king.directorId = director.m_20148_();
        king.post = post;
        // Read after positioning, so descendFrom is exactly post raised by 14.
        king.descendFrom = king.m_20182_();
        king.m_6710_(foe);
        // ARRIVE lasts 40 ticks. The glide ends at tick 30 and the remaining ticks settle.
        king.start(ARRIVE, LENGTH[ARRIVE]);
        // Set true for the descent. arriving sets it back to false at tick 30, and finishAction
        // for ARRIVE does so again.
        king.m_20242_(true);
        king.notesCooldown = 60 + king.f_19796_.m_188503_(60);
        level.m_7967_(king);
        // The beam starts DESCENT + 20 = 34 blocks above post and ends at post.
        DivineLightEntity.beam(level, post.m_82520_(0, DESCENT + 20, 0), post, 0xFFC23D, 1.8f, 34);
        level.m_6263_(null, post.f_82479_, post.f_82480_, post.f_82481_, SoundEvents.f_11700_, SoundSource.HOSTILE, 2.0f, 0.7f);
        return king;
    }

    // ===
    // Goals
    // ===

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // This predicate accepts every goal, so f_21346_ is emptied after the base registration.
        this.f_21346_.m_262460_(g -> true);
        // No target goals; keep only the base boss's own goals.
        this.f_21345_.m_262460_(g -> g.getClass().getEnclosingClass() != ChapterBossEntity.class);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ENGAGED, false);
    }

    // ===
    // Identity
    // ===

    /** Which king: {@link #DHRITARASHTRA} etc., decided by our entity type. */
    public int kind() {
        // Any type other than the three checked falls through to DHRITARASHTRA, including
        // Dhritarashtra's own.
        EntityType<?> type = this.m_6095_();
        if (type == HeavenlyKingsRegistry.VIRUDHAKA.get()) {
            return VIRUDHAKA;
        } else if (type == HeavenlyKingsRegistry.VIRUPAKSHA.get()) {
            return VIRUPAKSHA;
        } else if (type == HeavenlyKingsRegistry.VAISHRAVANA.get()) {
            return VAISHRAVANA;
        }
        return DHRITARASHTRA;
    }

    /** Every king but Dhritarashtra fights up close. */
    public boolean isMelee() {
        return kind() != DHRITARASHTRA;
    }

    /** Whether this king has joined the fight in earnest. */
    public boolean isEngaged() {
        return this.f_19804_.m_135370_(DATA_ENGAGED);
    }

    public void setEngaged(boolean engaged) {
        // Kept in SynchedEntityData rather than a plain field, so the flag travels with the
        // entity's synched data. beginExecuted clears it.
        this.f_19804_.m_135381_(DATA_ENGAGED, engaged);
    }

    public Vec3 post() {
        return this.post;
    }

    public void setPost(Vec3 post) {
        // Also moved by blinking. approach walks back here whenever the king is not engaged.
        this.post = post;
    }

    @Nullable
    public HeavenlyKingsEntity director() {
        // Null on a non-server level, when no id is stored, or when the id resolves to nothing
        // that is a HeavenlyKingsEntity.
        if (this.directorId == null || !(this.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        return level.m_8791_(this.directorId) instanceof HeavenlyKingsEntity d ? d : null;
    }

    public void setDirector(HeavenlyKingsEntity director) {
        this.directorId = director.m_20148_();
    }

    @Nullable
    public HeavenlyKingsMonkeyEntity holding() {
        return this.held;
    }

    // ===
    // Director interface
    // ===

    /** Idle, alive and nearly off cooldown. */
    public boolean ready() {
        // A moveCooldown of up to 10 still counts, so a king only a few ticks from acting already
        // reports ready.
        return this.getAction() == 0 && this.m_6084_() && this.moveCooldown <= 10;
    }

    /**
     * Turns to the current target, then goes through begin, which arms that action's cooldown.
     * Neither ready nor the cooldowns are checked here.
     */
    public void startMove(int action) {
        LivingEntity target = this.m_5448_();
        this.faceFoe(target);
        begin(action);
    }

    /** Skip local pauses: the director wants us acting now. */
    public void hurry() {
        this.moveCooldown = 0;
        this.notesCooldown = 0;
        this.blinkCooldown = 0;
        this.jiaoCooldown = 0;
    }

    @Override
    public boolean isFoe(LivingEntity entity) {
        // Narrows the base test: anything whose m_20202_ is a HeavenlyKingsMonkeyEntity is
        // excluded, and so is any other king.
        return super.isFoe(entity)
                && !(entity.m_20202_() instanceof HeavenlyKingsMonkeyEntity)
                && !(entity instanceof HeavenlyKingEntity);
    }

    // ===
    // Knobs
    // ===

    @Override
    public boolean isGauntletFoe(LivingEntity entity) {
        return this.isFoe(entity);
    }

    @Override
    public DamageSource gauntletBlow() {
        return this.blowSource();
    }

    @Override
    public float gauntletDamage(float mult) {
        // Scales the attribute value by mult. For example, a value of 16.0, as the builder sets,
        // with mult 0.5 gives 8.0.
        return (float) this.m_21133_(Attributes.f_22281_) * mult;
    }

    @Override
    protected double configuredHealth() {
        return HeavenlyKingsConfig.kingHealth();
    }

    @Override
    protected double configuredDamage() {
        return HeavenlyKingsConfig.kingDamage();
    }

    @Override
    protected double keepDistance() {
        // Dhritarashtra keeps 14.0, Virupaksha 7.5, and the other two kings 4.4.
        return switch (this.kind()) {
            case DHRITARASHTRA -> 14.0;
            case VIRUPAKSHA -> 7.5;
            default -> 4.4;
        };
    }

    @Override
    protected double walkSpeed() {
        return 0.9;
    }

    @Override
    protected double runSpeed() {
        return 1.15;
    }

    @Override
    protected void tickCooldowns() {
        // Each call drops a cooldown by one, clamped at zero. BLINK's 70 therefore clears after 70
        // calls.
        this.notesCooldown = Math.max(0, this.notesCooldown - 1);
        this.blinkCooldown = Math.max(0, this.blinkCooldown - 1);
        this.jiaoCooldown = Math.max(0, this.jiaoCooldown - 1);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        HeavenlyKingsEntity director = this.director();
        if (director == null) {
            // Without a director, vanish rather than linger.
            if (this.f_19797_ > 5 && this.getAction() != FALL && !this.m_21525_()) {
                this.m_146870_();
            }
            return;
        }
        // Always target the director's monkey while it lives.
        HeavenlyKingsMonkeyEntity monkey = director.monkey();
        // Retargets only when the target differs. A dead or missing monkey leaves the current
        // target unchanged.
        if (monkey != null && monkey.m_6084_() && this.m_5448_() != monkey) {
            this.m_6710_(monkey);
        }
    }

    // ===
    // Behaviour
    // ===

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity foe, double dist) {
        // Any foe that is not a HeavenlyKingsMonkeyEntity counts as free. A monkey counts as free
        // unless its action is 15.
        boolean foeFree = !(foe instanceof HeavenlyKingsMonkeyEntity m) || m.getAction() != 15;
        // Dhritarashtra checks in order: blink when close, then notes while unengaged, then strum
        // or notes once engaged.
        if (this.kind() == DHRITARASHTRA) {
            // Too close: blink away.
            if (dist < BLINK_RANGE && this.blinkCooldown == 0) {
                return begin(BLINK);
            }
            // Before joining the fight, only play notes at a foe in sight.
            if (!this.isEngaged()) {
                // Thanks to short-circuiting, begin runs, and arms the NOTES cooldown, only after
                // every check passes. Line of sight is required only in this unengaged branch.
                return this.notesCooldown == 0 && dist < 30.0 && this.m_142582_(foe) && begin(NOTES);
            }
            // Engaged and under 11 blocks, a random roll may choose STRUM. Otherwise control falls
            // through to the NOTES check under 30 blocks.
            if (dist < 11.0 && this.f_19796_.m_188503_(2) == 0) {
                return begin(STRUM);
            }
            return this.notesCooldown == 0 && dist < 30.0 && begin(NOTES);
        }
        // Melee kings only attack once engaged, with the foe free and no seize underway.
        if (!this.isEngaged() || !foeFree || this.partner != null) {
            return false;
        }
        // A case whose distance rules all fail leaves the switch and returns false without
        // starting anything.
        switch (this.kind()) {
            case VIRUDHAKA -> {
                // Within 6.8 blocks pick chooses combo or cleave. From 6.8 to 10 blocks only the
                // cleave may start, on a one-in-three roll.
                if (dist <= 6.8) {
                    return begin(this.pick(SWORD_COMBO, SWORD_CLEAVE));
                } else if (dist <= 10.0 && this.f_19796_.m_188503_(3) == 0) {
                    return begin(SWORD_CLEAVE);
                }
            }
            case VIRUPAKSHA -> {
                // Both jiao moves need jiaoCooldown at zero. Within 9 blocks either may be picked;
                // out to 22 blocks only the charge.
                if (this.jiaoCooldown == 0 && dist <= 9.0) {
                    return begin(this.pick(LOONG_COIL, LOONG_CHARGE));
                } else if (this.jiaoCooldown == 0 && dist <= 22.0) {
                    return begin(LOONG_CHARGE);
                }
            }
            case VAISHRAVANA -> {
                // One roll picks among the three umbrella moves: 0 is jab, 1 is sweep, anything
                // else is smash.
                if (dist <= 6.6) {
                    int roll = this.f_19796_.m_188503_(3);
                    return begin(roll == 0 ? UMBRELLA_JAB : roll == 1 ? UMBRELLA_SWEEP : UMBRELLA_SMASH);
                }
            }
        }
        return false;
    }

    /**
     * Chooses a or b at random. If that equals lastMove, it swaps to the other unless a second
     * roll comes up zero. For example, with lastMove SWORD_COMBO and a first pick of SWORD_COMBO,
     * the result becomes SWORD_CLEAVE unless the second roll is 0.
     */
    private int pick(int a, int b) {
        int action = this.f_19796_.m_188499_() ? a : b;
        if (action == this.lastMove && this.f_19796_.m_188503_(3) != 0) {
            action = action == a ? b : a;
        }
        return action;
    }

    /**
     * Arms the cooldown for NOTES, BLINK or the jiao moves, records lastMove, and starts the
     * action for LENGTH[action] ticks. It always returns true, so chooseMove can return its result
     * directly.
     */
    private boolean begin(int action) {
        if (action == NOTES) {
            // Unengaged notes cool down from a base of 170 instead of 70, so volleys before the
            // fight come less often.
            this.notesCooldown = this.isEngaged() ? 70 + this.f_19796_.m_188503_(40) : 170 + this.f_19796_.m_188503_(80);
        } else if (action == BLINK) {
            this.blinkCooldown = 70;
        } else if (action == LOONG_CHARGE || action == LOONG_COIL) {
            // Both jiao moves set the same 50-tick cooldown, so each one also holds off the other.
            this.jiaoCooldown = 50;
        }
        this.lastMove = action;
        this.start(action, LENGTH[action]);
        return true;
    }

    @Override
    protected void approach(LivingEntity foe, double dist) {
        // Engaged with a foe that is not held: move as the base class says. Otherwise hold post.
        if (this.isEngaged() && (!(foe instanceof HeavenlyKingsMonkeyEntity m) || m.getAction() != 15)) {
            super.approach(foe, dist);
            return;
        }
        // post's own height is used for y, so only the horizontal offset counts. The bound is 2.5
        // * 2.5 = 6.25; standing 3 blocks off post gives 9, and the king walks back.
        if (this.post.m_82531_(this.m_20185_(), this.post.f_82480_, this.m_20189_()) > 2.5 * 2.5) {
            // Issues the path again only when m_26571_ is true or on every 20th tick, not every
            // tick.
            if (this.m_21573_().m_26571_() || this.f_19797_ % 20 == 0) {
                this.m_21573_().m_26519_(this.post.f_82479_, this.post.f_82480_, this.post.f_82481_, this.walkSpeed());
            }
        } else {
            this.m_21573_().m_26573_();
        }
        // Even while holding post, the king keeps looking at the foe.
        this.m_21563_().m_24960_(foe, 20, 20);
    }

    // ===
    // The seize
    // ===

    /** Opens a seize with {@code other} as the striker, if both kings are ready. */
    public boolean seize(HeavenlyKingEntity other) {
        // Needs both kings ready, this one melee, and a distinct other king; the other's kind is
        // not checked. The links are set both ways before SEIZE begins, so chooseMove's partner
        // check keeps a melee partner from starting its own attack in the meantime. The partner is
        // started only at the catch.
        if (this.ready() && this.isMelee() && other != this && other.ready()) {
            this.partner = other;
            other.partner = this;
            this.faceFoe(this.m_5448_());
            this.begin(SEIZE);
            return true;
        }
        return false;
    }

    // ===
    // Action behaviour
    // ===

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity foe, int time) {
        // time counts ticks into the current action. Each case fires its effects at fixed ticks
        // inside that action's LENGTH.
        switch (action) {
            case ARRIVE -> this.arriving(level, time);
            case NOTES -> {
                this.still();
                this.faceFoe(foe);
                // Plucks at ticks 14, 20, 26, 32 and 38: five notes in the 50-tick action. The
                // first sound's pitch rises as 0.5 + (time - 14) / 48: 0.5, 0.625, 0.75, 0.875,
                // 1.0.
                if (foe != null && time >= 14 && time <= 38 && (time - 14) % 6 == 0) {
                    Vec3 from = this.bodyPoint(0.5, 3.6, 1.2);
                    HeavenlyKingsNoteEntity.pluck(level, this, from, foe, 0.45f, 0.55 + this.f_19796_.m_188500_() * 0.15, this.f_19796_.m_188503_(24));
                    this.m_5496_(SoundEvents.f_12213_.m_203334_(), 2.0f, 0.5f + (time - 14) / 48.0f);
                    this.m_5496_(SoundEvents.f_12214_.m_203334_(), 1.4f, 0.6f + this.f_19796_.m_188501_() * 0.4f);
                }
            }
            case STRUM -> {
                this.still();
                this.faceFoe(foe);
                if (time == 14) {
                    this.m_5496_(SoundEvents.f_12213_.m_203334_(), 2.0f, 0.5f);
                }
                if (time == 22) {
                    HeavenlyKingsWaveEntity.spawn(level, this, this.m_20182_(), 1, 0, 1.5, 13.0, 0.55, 1.1, 0.6f);
                    this.m_5496_(SoundEvents.f_12209_.m_203334_(), 2.0f, 0.5f);
                    this.m_5496_(SoundEvents.f_215771_, 1.0f, 1.6f);
                }
            }
            case BLINK -> this.blinking(level, foe, time);
            case SWORD_COMBO -> {
                this.faceFoe(foe);
                // Steps in only while time % 12 is below 6. The king advances, then plants before
                // each sweep at 12, 24 and 36.
                this.stepIn(foe, time % 12 < 6 ? 0.12 : 0.0);
                // Each swing sound comes one tick before its sweep.
                if (time == 11 || time == 23 || time == 35) {
                    this.m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f);
                }
                if (time == 12 || time == 24 || time == 36) {
                    // Three sweeps, the last one hardest.
                    this.strike(6.6, 70.0, time == 36 ? 0.75f : 0.5f, 0.6, 0.1);
                    level.m_8767_(ParticleTypes.f_123766_, this.bodyPoint(0, 3.2, 3).f_82479_, this.bodyPoint(0, 3.2, 3).f_82480_,
                            this.bodyPoint(0, 3.2, 3).f_82481_, 3, 1.0, 0.6, 1.0, 0.0);
                }
            }
            case SWORD_CLEAVE -> {
                // Tracks the foe only until tick 22, so the blow at tick 30 keeps the facing it
                // had then.
                if (time < 22) this.faceFoe(foe);
                // Lunges at 0.18 from tick 18 through 27, just before the blow at tick 30.
                this.stepIn(foe, time >= 18 && time < 28 ? 0.18 : 0.0);
                if (time == 26) {
                    this.m_5496_(SoundEvents.f_12317_, 2.0f, 0.45f);
                }
                if (time == 30) {
                    // A narrow arc, plus a line of damage cracking the ground ahead.
                    this.strike(7.0, 35.0, 1.0f, 0.8, 0.2);
                    Vec3 from = this.bodyPoint(0, 0.1, 2.5);
                    Vec3 to = from.m_82549_(this.facing().m_82490_(9));
                    this.strikeLine(from, to, 1.6, 0.6f, 0.5);
                    // Cracks at whole-block steps 0 through 9 along the facing: ten points from
                    // from out to to.
                    for (int i = 0; i <= 9; i++) {
                        Vec3 at = from.m_82549_(this.facing().m_82490_(i));
                        this.groundCrack(level, at, 0.6);
                    }
                    DivineLightEntity.lance(level, from.m_82520_(0, 0.2, 0), to.m_82520_(0, 0.2, 0), 0xFFEDB0, 0.4f, 10);
                    this.m_5496_(SoundEvents.f_11913_, 1.2f, 0.8f);
                }
            }
            case LOONG_CHARGE -> {
                this.still();
                this.faceFoe(foe);
                if (time == 4) {
                    this.m_5496_(SoundEvents.f_11894_, 1.2f, 1.4f);
                }
                // Summons only if a foe exists. With none, the 60-tick action still runs, doing
                // nothing but sounds.
                if (time == 12 && foe != null) {
                    HeavenlyKingsJiaoEntity.summon(level, this, foe, 0);
                }
            }
            case LOONG_COIL -> {
                this.still();
                this.faceFoe(foe);
                if (time == 4) {
                    this.m_5496_(SoundEvents.f_11894_, 1.4f, 1.2f);
                }
                // Coil summons at tick 10, two ticks earlier than the charge, with 1 instead of 0
                // as the last argument.
                if (time == 10 && foe != null) {
                    HeavenlyKingsJiaoEntity.summon(level, this, foe, 1);
                }
            }
            case UMBRELLA_JAB -> {
                this.faceFoe(foe);
                // The step-ins fall on ticks 10 and 22, two ticks before each thrust at 12 and 24.
                // On every other tick stepIn stops the king.
                this.stepIn(foe, time == 10 || time == 22 ? 0.4 : 0.0);
                if (time == 12 || time == 24) {
                    // Two thrusts.
                    this.strike(6.8, 30.0, 0.55f, 0.9, 0.0);
                    this.m_5496_(SoundEvents.f_12520_, 1.6f, 0.5f);
                }
            }
            case UMBRELLA_SWEEP -> {
                // Stops tracking at tick 14, four ticks before the sweep at 18.
                if (time < 14) this.faceFoe(foe);
                this.still();
                if (time == 16) {
                    this.m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
                }
                if (time == 18) {
                    // Wide sweep.
                    this.strike(6.6, 110.0, 0.65f, 1.2, 0.1);
                }
            }
            case UMBRELLA_SMASH -> {
                // Tracks until tick 24, six ticks before the smash at 30.
                if (time < 24) this.faceFoe(foe);
                this.still();
                if (time == 26) {
                    this.m_5496_(SoundEvents.f_12317_, 2.0f, 0.4f);
                }
                if (time == 30) {
                    // Smash the ground ahead and send out a wave.
                    Vec3 at = this.bodyPoint(0, 0, 4);
                    this.strikeAround(at, 2.8, 1.0f, 0.6, 0.2);
                    HeavenlyKingsWaveEntity.spawn(level, this, at, 0, 0, 1.0, 8.0, 0.6, 0.9, 0.4f);
                    this.dustBurst(level, at, 2.5);
                    this.m_5496_(SoundEvents.f_11913_, 1.4f, 0.7f);
                }
            }
            case SEIZE -> this.seizing(level, foe, time);
            case SEIZE_HOLD -> this.holdingUp(level, time);
            case STRIKE_HELD -> this.strikingHeld(level, time);
            case STAGGER -> this.still();
            case EXECUTED -> this.executed(level, time);
            // Actions without a case, FALL among them, do nothing per tick.
            default -> {}
        }
    }

    /**
     * Vaishravana hovers and is pushed upward for the first 30 ticks, giving off sparks every
     * third tick. The other kings stand still.
     */
    private void executed(ServerLevel level, int time) {
        if (this.kind() == VAISHRAVANA) {
            this.hover();
            if (time < 30) {
                // Vaishravana rises during his execution.
                this.m_20334_(0, 0.18, 0);
                this.f_19812_ = true;
            }
            if (time % 3 == 0) {
                level.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20227_(0.9), this.m_20189_(), 4, 1.6, 0.4, 1.6, 0);
            }
        } else {
            this.still();
        }
        // LENGTH[EXECUTED] - 2 = 198, so the killing blow lands before the 200-tick action ends on
        // its own.
        if (time >= LENGTH[EXECUTED] - 2) {
            this.finishExecution();
        }
    }

    private void arriving(ServerLevel level, int time) {
        // t runs from 1/30 at time 0 up to 1 at time 29, and stays 1 after that.
        double t = Math.min(1.0, (time + 1) / 30.0);
        // Ease out: arriving fast and settling.
        t = 1 - (1 - t) * (1 - t);
        Vec3 pos = this.descendFrom.m_165921_(this.post, t);
        this.m_20256_(pos.m_82546_(this.m_20182_()));
        this.f_19812_ = true;
        if (time % 3 == 0 && time < 30) {
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 6, 0.8, 2.0, 0.8, 0.02);
            level.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20227_(0.3), this.m_20189_(), 6, 0.8, 1.6, 0.8, 0);
        }
        // At tick 30 the glide ends: m_20242_ is set back to false, movement is zeroed, and the
        // landing effects play once.
        if (time == 30) {
            this.m_20242_(false);
            this.m_20256_(Vec3.f_82478_);
            this.dustBurst(level, this.m_20182_(), 3.0);
            DivineLightEntity.ring(level, this.m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 4.0, 0xFFC23D, 0.3f, 12);
            this.m_5496_(SoundEvents.f_11668_, 1.4f, 0.5f);
            this.m_5496_(SoundEvents.f_11913_, 1.0f, 0.6f);
        }
    }

    /**
     * Effects play at tick 0 and at BLINK_AT, but the move happens only at BLINK_AT. If farSpot
     * finds nothing, the king stays where it is and still gets the 10-tick rest from finishAction.
     */
    private void blinking(ServerLevel level, @Nullable LivingEntity foe, int time) {
        this.still();
        if (time == 0 || time == BLINK_AT) {
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 60, 1.0, 2.4, 1.0, 0.04);
            level.m_8767_(ParticleTypes.f_123758_, this.m_20185_(), this.m_20227_(0.7), this.m_20189_(), 8, 1.0, 1.0, 1.0, 1);
            this.m_5496_(SoundEvents.f_12052_, 1.6f, 0.7f);
        }
        if (time == BLINK_AT) {
            Vec3 spot = this.farSpot(foe);
            if (spot != null) {
                this.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
                // post follows the new spot, so approach holds this ground instead of walking back
                // to the old one.
                this.post = spot;
                this.faceFoe(foe);
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 60, 1.0, 2.4, 1.0, 0.04);
            }
        }
    }

    /**
     * Tries 12 candidates around the director's centre, or the king's own position without a
     * director. Each uses angle baseAngle + (r - 0.5) * 2.2 and radius 13 + r * 5, for values r
     * from f_19796_. It returns the first ground spot from groundAt that is far enough from the
     * foe, or null if none qualifies.
     */
    @Nullable
    private Vec3 farSpot(@Nullable LivingEntity foe) {
        HeavenlyKingsEntity director = this.director();
        Vec3 center = director != null ? director.center() : this.m_20182_();
        // The flattened offset from foe to king. With no foe it comes from facing() instead.
        Vec3 away = foe == null ? this.facing().m_82548_() : this.m_20182_().m_82546_(foe.m_20182_()).m_82542_(1, 0, 1);
        // A near-zero offset, such as the king standing on the foe, has no direction, so the base
        // angle is drawn at random.
        double baseAngle = (away.m_82556_() < 1.0E-4)
                ? this.f_19796_.m_188500_() * (float) (Math.PI * 2) : Math.atan2(away.f_82481_, away.f_82479_);
        for (int i = 0; i < 12; i++) {
            double angle = baseAngle + (this.f_19796_.m_188500_() - 0.5) * 2.2;
            double radius = 13.0 + this.f_19796_.m_188500_() * 5.0;
            Vec3 spot = HeavenlyKingsEntity.groundAt(this.m_9236_(),
                    center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius), this);
            // Compared against 12 * 12 = 144, so a spot must be more than 12 blocks from the foe.
            if (spot != null && (foe == null || spot.m_82557_(foe.m_20182_()) > 12.0 * 12.0)) {
                return spot;
            }
        }
        return null;
    }

    private void seizing(ServerLevel level, @Nullable LivingEntity foe, int time) {
        // Closes in from tick 5 until the catch at tick 12, then stands still.
        if (time < SEIZE_CATCH) {
            this.faceFoe(foe);
            this.stepIn(foe, time > 4 ? 0.3 : 0.0);
        } else {
            this.still();
        }
        if (time == SEIZE_CATCH - 2) {
            this.m_5496_(SoundEvents.f_12357_, 1.4f, 0.6f);
        }
        // Everything below runs only on the catch tick.
        if (time != SEIZE_CATCH) {
            return;
        }
        // inReach with 6.0 and 50.0: the monkey must be within 6 blocks plus half its width, and
        // within 50 degrees of facing.
        if (foe instanceof HeavenlyKingsMonkeyEntity monkey && this.inReach(monkey, 6.0, 50.0)) {
            if (monkey.getAction() == 10) {
                // A monkey in action 10 only takes a light blow instead of being held.
                monkey.m_6469_(this.blowSource(), this.gauntletDamage(0.2f));
                return;
            }
            // A monkey in action 11, or busy, is not caught. SEIZE then runs out its 24 ticks, and
            // finishAction for SEIZE unlinks the partner.
            if (monkey.getAction() == 11 || monkey.busy()) {
                return;
            }
            monkey.hold();
            this.held = monkey;
            this.start(SEIZE_HOLD, LENGTH[SEIZE_HOLD]);
            this.m_5496_(SoundEvents.f_11669_, 1.2f, 0.5f);
            // The partner strikes the held monkey if it is free to.
            if (this.partner != null && this.partner.m_6084_() && this.partner.getAction() == 0) {
                this.partner.faceFoe(monkey);
                this.partner.begin(STRIKE_HELD);
            } else {
                // Clears the partner's link only if it still points back here, so a partner
                // already paired elsewhere keeps its own link.
                if (this.partner != null && this.partner.partner == this) {
                    this.partner.partner = null;
                }
                this.partner = null;
            }
        }
    }

    private void holdingUp(ServerLevel level, int time) {
        this.still();
        HeavenlyKingsMonkeyEntity monkey = this.held;
        // If the monkey is null, dead or out of action 15, the hold ends early: both links are cut
        // and the king rests 30.
        if (monkey == null || !monkey.m_6084_() || monkey.getAction() != 15) {
            this.held = null;
            if (this.partner != null) {
                this.partner.partner = null;
                this.partner = null;
            }
            this.rest(30);
            return;
        }
        // Lift the monkey, hold it, then raise it further before the throw.
        double lift = time < 10 ? (time / 10.0) * 2.0 : time < SEIZE_THROW - 4 ? 2.0 : 2.0 + (time - (SEIZE_THROW - 4)) * 0.8;
        // For example, lift is 1.0 at tick 5, 2.0 from tick 10 through 46, and 2.0 + 4 * 0.8 = 5.2
        // at the throw on tick 50.
        Vec3 pos = this.bodyPoint(0, lift, 3.4);
        // Position is forced and movement zeroed every tick, so the monkey stays at the lift
        // point.
        monkey.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        monkey.m_20256_(Vec3.f_82478_);
        if (this.partner == null && time == 26) {
            // Without a partner, hurt the held monkey ourselves.
            this.hurtFoe(monkey, this.gauntletDamage(0.5f), this.facing(), 0.0, 0.0);
            this.m_5496_(SoundEvents.f_12600_, 1.4f, 0.5f);
        }
        // The throw at tick 50 comes before the 60-tick hold ends. finishAction throws only if
        // held is still set by then.
        if (time == SEIZE_THROW) {
            this.throwHeld(level, 0.7f);
        }
    }

    private void strikingHeld(ServerLevel level, int time) {
        // Reads the monkey through the partner's held field, so the strike has a target only while
        // the seizer still holds it.
        HeavenlyKingsMonkeyEntity monkey = this.partner != null ? this.partner.held : null;
        if (monkey == null) {
            // With nothing held it stands still, and once past tick 4 it calls rest(20).
            if (time > 4) this.rest(20);
            this.still();
            return;
        }
        this.faceTowards(monkey.m_20182_());
        double dist = this.m_20270_(monkey);
        // Walks in only before tick 16, and only while more than 5 blocks away.
        if (time < 16 && dist > 5.0) {
            this.stepForward(0.32);
        } else {
            this.still();
        }
        if (time == STRIKE_AT - 2) {
            this.m_5496_(SoundEvents.f_12317_, 2.0f, 0.45f);
        }
        // The blow lands at STRIKE_AT (20) only within 8.5 blocks. From farther away it is not
        // dealt at all.
        if (time == STRIKE_AT && dist < 8.5) {
            // Health before the blow is kept, so the hit effects also play when m_6469_ returns
            // false but health still dropped.
            float before = monkey.m_21223_();
            monkey.f_19802_ = 0; // skip invulnerability ticks
            if (monkey.m_6469_(this.blowSource(), this.gauntletDamage(0.9f))
                    || monkey.m_21223_() < before) {
                level.m_8767_(ParticleTypes.f_123797_, monkey.m_20185_(), monkey.m_20227_(0.6), monkey.m_20189_(),
                        20, 0.6, 0.8, 0.6, 0.4);
                this.m_5496_(SoundEvents.f_12600_, 1.6f, 0.5f);
            }
        }
    }

    /**
     * held is cleared before anything else, so a second call finds null and returns. Both partner
     * links are cut after the throw.
     */
    private void throwHeld(ServerLevel level, float mult) {
        HeavenlyKingsMonkeyEntity monkey = this.held;
        this.held = null;
        if (monkey == null) {
            return;
        }
        monkey.letGo();
        // Skip invulnerability ticks so the throw always hurts.
        monkey.f_19802_ = 0;
        this.hurtFoe(monkey, this.gauntletDamage(mult), this.facing(), 0.0, 0.0);
        // Toss forward and low.
        Vec3 toss = this.facing().m_82490_(1.1);
        monkey.m_20334_(toss.f_82479_, 0.1, toss.f_82481_);
        monkey.f_19864_ = true;
        this.dustBurst(level, monkey.m_20182_(), 3.0);
        this.m_5496_(SoundEvents.f_11913_, 1.4f, 0.6f);
        if (this.partner != null) {
            this.partner.partner = null;
            this.partner = null;
        }
    }

    /** Lets go of any held monkey and breaks off a seize partnership. */
    private void dropHeld() {
        if (this.held != null) {
            this.held.letGo();
            this.held = null;
        }
        if (this.partner != null) {
            this.partner.partner = null;
            this.partner = null;
        }
    }

    /**
     * Reach is measured flat, minus half the foe's width. For example, reach 6, foe width 1,
     * centres 6.4 apart: 6.4 - 0.5 = 5.9, so it is in reach.
     */
    private boolean inReach(LivingEntity foe, double reach, double halfAngle) {
        Vec3 to = foe.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
        if (to.m_82553_() - foe.m_20205_() * 0.5 > reach) {
            return false;
        }
        // A very short offset skips the angle test, because it has no usable direction. The clamp
        // keeps the dot product inside acos's domain.
        return to.m_82556_() < 0.5 || Math.toDegrees(Math.acos(Mth.m_14008_(this.facing().m_82526_(to.m_82541_()), -1.0, 1.0))) <= halfAngle;
    }

    private void stepIn(@Nullable LivingEntity foe, double speed) {
        // Stops instead when speed is zero, when there is no foe, or when already within 4.6
        // blocks, so lunges halt at 4.6 blocks.
        if (speed <= 0.0 || foe == null || this.m_20270_(foe) <= 4.6) {
            this.still();
            return;
        }
        this.stepForward(speed);
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity foe) {
        // Sets the rest after each action. The default branch covers the sword and umbrella moves
        // and any action without its own case.
        switch (action) {
            case ARRIVE -> {
                this.m_20242_(false);
                this.rest(20);
            }
            // Notes and strum rest 30 before engagement, and 20 plus a random amount once engaged.
            case NOTES, STRUM -> this.rest(this.isEngaged() ? 20 + this.f_19796_.m_188503_(20) : 30);
            case BLINK -> this.rest(10);
            case LOONG_CHARGE, LOONG_COIL -> this.rest(30 + this.f_19796_.m_188503_(20));
            case SEIZE -> {
                // Release a partner that never started its strike.
                if (this.partner != null && this.partner.getAction() != STRIKE_HELD) {
                    this.partner.partner = null;
                }
                this.partner = null;
                this.rest(30);
            }
            case SEIZE_HOLD -> {
                // Throws only if held survived to here; normally the throw at SEIZE_THROW has
                // already cleared it.
                if (this.held != null) {
                    this.throwHeld(level, 0.7f);
                }
                this.rest(40);
            }
            case STRIKE_HELD -> {
                // Clears only this side. The seizer's link to this king is cut by its own
                // throwHeld or by the early exit in holdingUp.
                this.partner = null;
                this.rest(30);
            }
            case STAGGER -> this.rest(10);
            // A no-op when executed already called finishExecution two ticks earlier, because of
            // the finishing guard.
            case EXECUTED -> this.finishExecution();
            default -> this.rest(18 + this.f_19796_.m_188503_(18));
        }
    }

    // ===
    // Deflection, exposure, knock-down
    // ===

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Health is floored at one here; a blow that would kill hands the king to the director instead.
        if (!this.m_9236_().f_46443_ && !source.m_269533_(DamageTypeTags.f_268738_) && this.getAction() != EXECUTED) {
            // The clamp in m_21153_ applies only while flooring is set, and broughtDown is cleared
            // so only a clamp during this call counts. The finally block keeps an exception in the
            // base path from leaving later health changes clamped.
            this.flooring = true;
            this.broughtDown = false;
            boolean hurt;
            try {
                hurt = super.m_6469_(source, amount);
            } finally {
                this.flooring = false;
            }
            // The director is told only after the base call returns, so health already reads 1.
            // With no director the king is executed at once.
            if (this.broughtDown) {
                HeavenlyKingsEntity director = this.director();
                if (director != null) {
                    director.broughtDown(this);
                } else {
                    this.finishExecution();
                }
            }
            return hurt;
        }
        // During EXECUTED, damage outside the tag is refused. finishExecution is not affected,
        // because it calls super directly.
        if (this.getAction() == EXECUTED && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_21153_(float health) {
        // Only while flooring: any value below 1.0 becomes 1.0. For example, a blow that would
        // take 5 health to -3 leaves it at 1.
        if (this.flooring && health < 1.0f) {
            health = 1.0f;
            // Virupaksha is not brought down while Vaishravana still stands.
            this.broughtDown = this.getAction() != EXECUTED && !this.waitingForVaishravana();
        }
        super.m_21153_(health);
    }

    /** This is Virupaksha, and Vaishravana is still standing. */
    public boolean waitingForVaishravana() {
        // False when the director has no Vaishravana, so Virupaksha can be brought down once
        // Vaishravana is missing as well as fallen.
        HeavenlyKingsEntity director = this.director();
        return this.kind() == VIRUPAKSHA && director != null
                && !director.hasFallen(VAISHRAVANA)
                && director.king(VAISHRAVANA) != null;
    }

    /** Starts the execution, facing {@code monkey} if given. */
    public void beginExecuted(@Nullable HeavenlyKingsMonkeyEntity monkey) {
        // Releases any seize first, so no monkey stays held through the execution.
        this.dropHeld();
        this.setEngaged(false);
        // True only for Vaishravana, matching his hover in executed.
        this.m_20242_(this.kind() == VAISHRAVANA);
        if (monkey != null) {
            this.faceTowards(monkey.m_20182_());
        }
        this.start(EXECUTED, LENGTH[EXECUTED]);
        if (this.kind() == VAISHRAVANA && this.m_9236_() instanceof ServerLevel level) {
            HeavenlyKingsEntity director = this.director();
            HeavenlyKingEntity virupaksha = director == null ? null : director.king(VIRUPAKSHA);
            if (virupaksha != null) {
                HeavenlyKingsJiaoEntity.escort(level, virupaksha, this);
            }
            this.m_5496_(SoundEvents.f_11886_, 1.4f, 0.6f);
        }
    }

    /** Kills this king outright through the base damage path, once. */
    public void finishExecution() {
        // Guarded by finishing, removal and being alive, so the blow is dealt once. Going straight
        // to super with Float.MAX_VALUE skips the flooring, because flooring is not set on this
        // path.
        if (this.finishing || this.m_213877_() || !this.m_6084_()) {
            return;
        }
        this.finishing = true;
        this.m_20242_(false);
        super.m_6469_(this.m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    /** A deflected attack or seize staggers us and lets go of any hold. */
    public void deflected() {
        int action = this.getAction();
        // Only the melee attacks and the two active seize roles stagger; SEIZE_HOLD, notes, jiao
        // moves and the rest do not. dropHeld runs first, so the partner's link back to this king
        // is cut as well.
        if (action == SWORD_COMBO || action == SWORD_CLEAVE || action == UMBRELLA_JAB
                || action == UMBRELLA_SWEEP || action == UMBRELLA_SMASH
                || action == SEIZE || action == STRIKE_HELD) {
            this.dropHeld();
            this.start(STAGGER, LENGTH[STAGGER]);
            this.m_5496_(SoundEvents.f_12346_, 1.4f, 0.6f);
        }
    }

    /** Tells the director this king was provoked. */
    public void provoked() {
        HeavenlyKingsEntity director = this.director();
        if (director != null) {
            director.provoked(this);
        }
    }

    // ===
    // Bookkeeping
    // ===

    @Override
    protected boolean isUntouchableAction(int action) {
        // BLINK is untouchable from stage tick 4 through 10, the window ending on the teleport at
        // BLINK_AT.
        return action == ARRIVE || action == FALL || action == EXECUTED
                || (action == BLINK && this.stageTime >= 4 && this.stageTime <= 10);
    }

    @Override
    protected boolean dropsRelicNow() {
        return false;
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // dropHeld runs before the base step, so a held monkey is released even when the king
        // dies.
        this.dropHeld();
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel level) {
            // FALL is set and the director notified via kingFell only on a server level.
            this.setAction(FALL);
            HeavenlyKingsEntity director = this.director();
            if (director != null) {
                director.kingFell(this);
            }
            this.m_5496_(SoundEvents.f_11700_, 2.0f, 0.5f);
            level.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 40, 1.0, 2.0, 1.0, 0);
        }
    }

    @Override
    protected void m_6153_() {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The spark height climbs by 0.08 per tick, for example 3.2 higher by tick 40.
        this.fallTicks++;
        if (this.fallTicks % 2 == 0) {
            level.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20227_(0.2) + this.fallTicks * 0.08, this.m_20189_(), 6, 0.8, 1.2, 0.8, 0);
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 2, 0.6, 1.6, 0.6, 0.04);
        }
        if (this.fallTicks == 10) {
            this.dustBurst(level, this.m_20182_(), 2.0);
            this.m_5496_(SoundEvents.f_11668_, 1.0f, 0.5f);
        }
        if (this.fallTicks == 30) {
            DivineLightEntity.beam(level, this.m_20182_(), this.m_20182_().m_82520_(0, 30, 0), 0xFFC23D, 1.6f, 20);
            this.m_5496_(SoundEvents.f_11738_, 2.0f, 0.6f);
        }
        // Removed at 40 ticks. The m_213877_ guard keeps the final burst and removal from
        // repeating.
        if (this.fallTicks >= 40 && !this.m_213877_()) {
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 60, 1.0, 2.4, 1.0, 0.12);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    public int fallTicks() {
        return this.fallTicks;
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Besides releasing any hold, discards every jiao within 48 blocks of the bounding box for
        // which ownedBy reports this king.
        this.dropHeld();
        for (HeavenlyKingsJiaoEntity jiao : level.m_6443_(HeavenlyKingsJiaoEntity.class,
                this.m_20191_().m_82400_(48.0), j -> j.ownedBy(this))) {
            jiao.m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    public AABB m_6921_() {
        // Wider culling box for the large model.
        return this.m_20191_().m_82377_(4, 2, 4);
    }

    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    @Override
    public float m_6100_() {
        return 0.55f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12010_, 1.0f, 0.5f);
    }
}
