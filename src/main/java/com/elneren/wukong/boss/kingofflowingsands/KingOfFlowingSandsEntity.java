/*
 * Runs a boss that fights from stone pillars. Two server ticks after spawning, unless the arena
 * was already set, he spawns a son beside himself and raises a round of pillars tied to both their
 * ids. In a fight he runs to the nearest standing pillar of his own, climbs it and throws single
 * stones or spread volleys from the top. Each move is an action whose length comes from LENGTH:
 * whileActing runs it tick by tick, and finishAction chains the next action or a rest, as in FALL,
 * DOWN, GETUP. perchId ties these together: climb sets it, the tick check knocks him off when that
 * pillar stops standing, and it is never saved.
 */
package com.elneren.wukong.boss.kingofflowingsands;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class KingOfFlowingSandsEntity extends ChapterBossEntity {

    public static final float WIDTH = 0.80f;
    public static final float HEIGHT = 1.45f;

    // ======== Actions ========

    public static final int CLIMB = 1;    // up to his own pillar
    public static final int PERCH = 2;    // stand on the pillar and roar
    public static final int THROW = 3;    // hurl one boulder from the pillar
    public static final int VOLLEY = 4;   // a volley of boulders from the pillar
    public static final int FALL = 5;     // knocked off, down onto the ground
    public static final int DOWN = 6;     // on the ground, helpless
    public static final int GETUP = 7;    // up again
    public static final int FLEE = 8;     // runs off and vanishes

    /**
     * Action ids 1 to 8 index LENGTH directly, so the size is one more than the highest id. Slot 0
     * is left unused because action 0 means idle: startMove only starts from 0, and perchOn resets
     * to it.
     */
    public static final int ACTION_COUNT = 9;
    /**
     * Action lengths in ticks, passed to start with each action. CLIMB's length must stay above
     * CLIMB_UP or the climb never reaches its over-the-lip phase.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[CLIMB] = 16;
        LENGTH[PERCH] = 40;
        LENGTH[THROW] = 26;
        LENGTH[VOLLEY] = 34;
        LENGTH[FALL] = 40;
        LENGTH[DOWN] = 50;
        LENGTH[GETUP] = 14;
        LENGTH[FLEE] = 50;
    }

    /**
     * Tick within THROW at which throwRock fires. He keeps turning to the foe only before this
     * tick, so his aim freezes at the release.
     */
    public static final int THROW_AT = 15;        // when the rock leaves the fingers
    /**
     * The volley throws one stone every other tick from here: with 6 stones they leave at ticks
     * 17, 19, 21, 23, 25 and 27, all within VOLLEY's 34 ticks.
     */
    public static final int VOLLEY_FROM = 17;     // when the first rock leaves
    public static final int VOLLEY_STONES = 6;
    /**
     * Splits the 16 climb ticks: ticks 0 to 11 go up the face and ticks 12 to 15 go over the lip.
     * climbShare uses the same value, so the model's share reaches 1 exactly when the face phase
     * ends.
     */
    private static final int CLIMB_UP = 12;       // ticks spent on the face before the lip

    // ======== Instance state ========

    @Nullable
    private UUID sonId;          // the son, his prince
    @Nullable
    private UUID perchId;        // the pillar under his feet
    /**
     * Set by coverSon and read only by chooseMove, which turns it into one forced volley.
     */
    private boolean coverWanted;
    /**
     * Set only by flee and never cleared or saved here. Once set, it blocks new moves and further
     * cover or knock-offs, and it stops the relic drop.
     */
    private boolean fleeing;
    /**
     * Saved with him, so a reloaded king does not spawn a second son and round of pillars.
     */
    private boolean arenaSet;
    /**
     * Where the climb began. climbing passes it to footFacing, so he climbs the face of the pillar
     * on the side he came from.
     */
    private Vec3 climbFrom = Vec3.f_82478_;
    private Vec3 fleeTo = Vec3.f_82478_;
    /**
     * Unit horizontal direction set by knockedOff; FALL pushes along it at 0.26 per tick.
     */
    private Vec3 fallAway = Vec3.f_82478_;
    /**
     * Earliest tick for the high-place line; after each use it moves 400 ticks ahead.
     */
    private int nextLine = 100;
    /**
     * Starts at -200 so the first chide is allowed at once: at tick 0, 0 - (-200) = 200, which
     * passes both the 160 check in approach and the 120 check in reactToBlow.
     */
    private int lastChide = -200;
    /**
     * Set in m_142687_ from the removal reason; when true, cleanUp leaves his stones in flight
     * alone.
     */
    private boolean unloading;

    public KingOfFlowingSandsEntity(EntityType<? extends KingOfFlowingSandsEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.f_21364_ = 140;   // experience reward
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 340d)
                .m_22268_(Attributes.f_22281_, 15d)
                .m_22268_(Attributes.f_22284_, 4d)
                .m_22268_(Attributes.f_22278_, 0.3d)
                .m_22268_(Attributes.f_22277_, 64d)
                .m_22268_(Attributes.f_22279_, 0.33d);
    }

    @Override
    protected double configuredHealth() {
        return KingOfFlowingSandsConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return KingOfFlowingSandsConfig.damage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == FLEE;
    }

    @Override
    protected double runSpeed() {
        return 1.4d;
    }

    @Override
    protected double walkSpeed() {
        return 1.25d;
    }

    /** Links this king to his son. */
    void setSon(KingOfFlowingSandsSonEntity son) {
        this.sonId = son.m_20148_();
    }

    /** Marks the arena as already set up. */
    public void skipArena() {
        this.arenaSet = true;
    }

    /** Spawns the son beside him and raises the round of pillars. */
    public void setUpArena(ServerLevel level) {
        this.arenaSet = true;

        KingOfFlowingSandsSonEntity son = KingOfFlowingSandsRegistry.SON.get().m_20615_(level);
        if (son != null) {
            Vec3 at = KingOfFlowingSandsPillarEntity.groundNear(level,
                    this.bodyPoint(-2.6d, 0d, 1.2d), son.m_20205_(), son.m_20206_());
            if (at == null) at = this.m_20182_();
            son.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, this.m_146908_(), 0f);
            son.f_20883_ = this.m_146908_();
            son.f_20885_ = this.m_146908_();
            son.setFather(this);
            son.m_6710_(this.m_5448_());
            this.sonId = son.m_20148_();
            level.m_7967_(son);
            son.arrive();
        }

        // The round is centred 3 blocks ahead of him along his facing.
        KingOfFlowingSandsPillarEntity.raiseRound(level,
                this.m_20182_().m_82549_(this.facing().m_82490_(3d)), this.facing(),
                KingOfFlowingSandsConfig.pillars(), this.m_20148_(), this.sonId);
    }

    /** Test setup: links the son and his pillars directly. */
    public void setUpForTests(KingOfFlowingSandsSonEntity son, KingOfFlowingSandsPillarEntity... pillars) {
        this.arenaSet = true;
        son.setUpForTests(this, pillars);
        this.sonId = son.m_20148_();
    }

    @Nullable
    public KingOfFlowingSandsSonEntity son() {
        if (this.sonId == null || !(this.m_9236_() instanceof ServerLevel level)) return null;
        if (!(level.m_8791_(this.sonId) instanceof KingOfFlowingSandsSonEntity prince) || !prince.m_6084_()) return null;
        return prince;
    }

    @Nullable
    public KingOfFlowingSandsPillarEntity perch() {
        if (this.perchId == null || !(this.m_9236_() instanceof ServerLevel level)) return null;
        if (!(level.m_8791_(this.perchId) instanceof KingOfFlowingSandsPillarEntity pillar) || !pillar.isStanding()) return null;
        return pillar;
    }

    public boolean isPerched() {
        // Reads perchId rather than perch(), so it stays true for a moment after the pillar falls,
        // until the tick check knocks him off. It is false during FALL and CLIMB.
        return this.perchId != null && this.getAction() != FALL && this.getAction() != CLIMB;
    }

    public boolean isFleeing() {
        return this.fleeing;
    }

    /** The nearest standing pillar of his own round. */
    @Nullable
    private KingOfFlowingSandsPillarEntity nearestPillar() {
        // Searches 40 blocks sideways and 12 up or down from his box, keeps only standing pillars
        // carrying his id, and picks the closest by m_20280_. It returns null when none qualify.
        return this.m_9236_().m_6443_(KingOfFlowingSandsPillarEntity.class,
                this.m_20191_().m_82377_(40d, 12d, 40d),
                pillar -> pillar.isStanding() && pillar.belongsTo(this.m_20148_())).stream()
                .min(Comparator.comparingDouble(this::m_20280_))
                .orElse(null);
    }

    /** The son asks for covering fire; refused while fleeing, falling or down. */
    boolean coverSon() {
        // A true result means the request was taken. The volley itself only comes on his next
        // chooseMove.
        if (this.fleeing || this.getAction() == FALL || this.getAction() == DOWN || this.getAction() == GETUP) {
            return false;
        }
        this.coverWanted = true;
        return true;
    }

    /** Knocked down from his pillar. */
    void knockedOff() {
        if (this.fleeing) return;

        // Unlike perch(), this lookup ignores whether the pillar stands, so a fallen pillar still
        // gives him a direction to fall away from.
        KingOfFlowingSandsPillarEntity pillar = this.perchId != null
                && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.perchId) instanceof KingOfFlowingSandsPillarEntity p ? p : null;

        // Fall away from the pillar, or toward the foe if that gives no direction.
        Vec3 away = pillar == null ? randomFlat() : new Vec3(this.m_20185_() - pillar.m_20185_(), 0d,
                this.m_20189_() - pillar.m_20189_());
        // A near-zero vector, for example when he stands right over the pillar's centre, would
        // give no direction to normalise.
        if (away.m_82556_() < 0.001d) {
            LivingEntity foe = this.m_5448_();
            away = foe == null ? randomFlat() : new Vec3(foe.m_20185_() - this.m_20185_(), 0d, foe.m_20189_() - this.m_20189_());
        }
        // Normalised so that FALL's 0.26 push is the same whatever the distance to the pillar was.
        this.fallAway = away.m_82556_() < 0.0001d ? randomFlat() : away.m_82541_();

        this.perchId = null;
        this.m_20242_(false);
        this.m_5496_(SoundEvents.f_12421_, 1.4f, 0.7f);
        this.start(FALL, LENGTH[FALL]);
    }

    /** Runs away from the foe and vanishes at the end of the flight. */
    void flee() {
        // Guarded so a second call cannot restart the flight or repeat the message.
        if (this.fleeing) return;
        this.fleeing = true;
        this.perchId = null;
        this.m_20242_(false);

        LivingEntity foe = this.m_5448_();
        Vec3 away = foe == null ? randomFlat() : new Vec3(this.m_20185_() - foe.m_20185_(), 0d,
                this.m_20189_() - foe.m_20189_());
        away = away.m_82556_() < 0.0001d ? randomFlat() : away.m_82541_();
        // The goal is fixed once, 24 blocks straight away from the foe. For a foe 5 blocks east it
        // lies 24 blocks west, and it does not follow the foe afterwards.
        this.fleeTo = this.m_20182_().m_82549_(away.m_82490_(24d));

        this.tellNearby("message.wukong.king_of_flowing_sands.king_flees", ChatFormatting.GOLD);
        this.start(FLEE, LENGTH[FLEE]);
    }

    // ======== The fight ========

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Uses perch(), so a perch whose pillar has fallen counts as not perched.
        boolean perched = this.perch() != null;
        // a pillar of his own is near: climb it first
        if (!perched && this.nearestPillar() != null) return false;
        if (!this.m_142582_(target)) return false;

        KingOfFlowingSandsSonEntity son = this.son();
        // Below 30% of full health: a son with 100 health is low at 29.
        boolean sonLow = son != null && son.m_21223_() < son.m_21233_() * 0.3f;

        // the son asked for cover, or is badly hurt: volley
        if (this.coverWanted || (sonLow && this.f_19796_.m_188503_(2) == 0)) {
            // The flag is cleared before startMove, so the request is spent even if startMove
            // refuses because another action is running.
            this.coverWanted = false;
            return this.startMove(VOLLEY);
        }

        // The cover check above comes first, so a requested volley can still fire from the ground
        // at close range.
        if (!perched && distance < 3.5d) return false;   // too close to throw from the ground

        // Perched odds: PERCH 1 in 4. Otherwise VOLLEY 1 in 5 of the rest, which is 15% overall,
        // and THROW 60%. From the ground it is 20% VOLLEY and 80% THROW.
        if (perched) {
            if (this.f_19796_.m_188503_(4) == 0) return this.startMove(PERCH);
            return this.startMove(this.f_19796_.m_188503_(5) == 0 ? VOLLEY : THROW);
        }
        // not on a pillar: throw from the ground
        return this.startMove(this.f_19796_.m_188503_(5) == 0 ? VOLLEY : THROW);
    }

    /**
     * Public entry point that refuses while any action runs, while fleeing or on the client. It
     * turns to the current target before starting, then says a line: a volley always speaks,
     * choosing the last-stand line when the son is below 30% health, and a throw speaks 1 time in
     * 4.
     */
    public boolean startMove(int move) {
        if (this.getAction() != 0 || this.fleeing || !(this.m_9236_() instanceof ServerLevel)) return false;
        this.faceFoe(this.m_5448_());
        this.start(move, LENGTH[move]);
        if (move == VOLLEY) {
            KingOfFlowingSandsSonEntity son = this.son();
            this.say(son != null && son.m_21223_() < son.m_21233_() * 0.3f
                    ? "message.wukong.king_of_flowing_sands.king_fight_to_death"
                    : "message.wukong.king_of_flowing_sands.king_behold");
        } else if (move == THROW && this.f_19796_.m_188503_(4) == 0) {
            this.say(this.f_19796_.m_188503_(2) == 0
                    ? "message.wukong.king_of_flowing_sands.king_pebble"
                    : "message.wukong.king_of_flowing_sands.king_crush");
        }
        return true;
    }

    /**
     * Can only lengthen moveCooldown. With 10 ticks left, holdMoves(5) keeps 10.
     */
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Puts him straight on top of a pillar. */
    public void perchOn(KingOfFlowingSandsPillarEntity pillar) {
        this.perchId = pillar.m_20148_();
        this.m_20242_(true);
        Vec3 top = pillar.top();
        this.m_7678_(top.f_82479_, top.f_82480_, top.f_82481_, this.m_146908_(), 0f);
        this.setAction(0);
    }

    @Override
    protected void approach(LivingEntity target, double distance) {
        if (this.perch() != null) {
            // perched: hold position
            this.m_21573_().m_26573_();
            return;
        }

        KingOfFlowingSandsPillarEntity pillar = this.nearestPillar();
        if (pillar != null) {
            Vec3 foot = pillar.footFacing(this.m_20182_());
            if (Math.hypot(foot.f_82479_ - this.m_20185_(), foot.f_82481_ - this.m_20189_()) < 1.0d
                    && Math.abs(pillar.m_20186_() - this.m_20186_()) < 2d) {
                this.climb(pillar);
            } else if (this.m_21573_().m_26571_() || this.f_19797_ % 10 == 0) {
                this.m_21573_().m_26519_(foot.f_82479_, foot.f_82480_, foot.f_82481_, this.runSpeed());
            }
            return;
        }

        // No pillar of his near: back away from the foe.
        if (distance < 7d) {
            Vec3 away = new Vec3(this.m_20185_() - target.m_20185_(), 0d, this.m_20189_() - target.m_20189_());
            away = away.m_82556_() < 0.0001d ? randomFlat() : away.m_82541_();
            Vec3 to = this.m_20182_().m_82549_(away.m_82490_(6d));
            if (this.m_21573_().m_26571_() || this.f_19797_ % 10 == 0) {
                this.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, this.runSpeed());
            }
            if (distance < 3.5d && this.f_19797_ - this.lastChide > 160) {
                this.lastChide = this.f_19797_;
                this.say("message.wukong.king_of_flowing_sands.king_touch_me");
            }
        } else {
            this.m_21573_().m_26573_();
        }
    }

    /** Start climbing the pillar at his feet. */
    private void climb(KingOfFlowingSandsPillarEntity pillar) {
        // perchId is set before the climb starts, so perch() already finds the pillar during
        // CLIMB. The tick check skips CLIMB, so he is not knocked off the pillar he is still
        // climbing.
        this.perchId = pillar.m_20148_();
        this.climbFrom = this.m_20182_();
        this.faceTowards(pillar.m_20182_());
        this.start(CLIMB, LENGTH[CLIMB]);
        this.m_5496_(SoundEvents.f_12435_, 1f, 1.4f);
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case CLIMB -> this.climbing(level, t);
            case PERCH -> {
                this.pinOnPerch();
                this.faceFoe(target);
                if (t == 4 && this.f_19796_.m_188503_(3) == 0) {
                    this.m_5496_(SoundEvents.f_12419_, 1.2f, 0.8f);
                }
            }
            case THROW -> {
                this.pinOnPerch();
                if (t < THROW_AT) this.faceFoe(target);
                if (t == 4) this.m_5496_(SoundEvents.f_12419_, 1f, 1f);
                if (t == THROW_AT) this.throwRock(level, target, 0d);
            }
            case VOLLEY -> {
                this.pinOnPerch();
                if (t < VOLLEY_FROM) this.faceFoe(target);
                if (t >= VOLLEY_FROM && t < VOLLEY_FROM + VOLLEY_STONES * 2 && (t - VOLLEY_FROM) % 2 == 0) {
                    int i = (t - VOLLEY_FROM) / 2;
                    // Maps stone index 0 to 5 onto -1 to 1: -1, -0.6, -0.2, 0.2, 0.6, 1, sweeping
                    // the volley from one side of the target to the other.
                    double spread = (i / (double) (VOLLEY_STONES - 1) - 0.5d) * 2d;
                    this.throwRock(level, target, spread);
                }
            }
            case FALL -> {
                // Only the first 8 ticks push him outward, and his vertical speed is kept so he
                // still drops.
                if (t < 8) {
                    this.m_20334_(this.fallAway.f_82479_ * 0.26d, this.m_20184_().f_82480_, this.fallAway.f_82481_ * 0.26d);
                    this.f_19812_ = true;
                }
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.6d, this.m_20189_(),
                            1, 0.2d, 0.2d, 0.2d, 0.01d);
                }
                if (t > 2 && this.m_20096_()) this.actionTicks = 1;   // landed: end the fall
            }
            case DOWN -> {
                this.still();
                // Dust and impact sounds play once, on the first DOWN tick, which follows right
                // after the landing.
                if (t == 0) {
                    this.dustBurst(level, this.m_20182_(), 1d);
                    this.m_5496_(SoundEvents.f_11678_, 1f, 0.6f);
                    this.m_5496_(SoundEvents.f_12421_, 1.4f, 0.6f);
                }
                if (t == 20 && this.f_19796_.m_188503_(2) == 0) {
                    this.say("message.wukong.king_of_flowing_sands.king_soils");
                }
            }
            case GETUP -> this.still();
            case FLEE -> {
                Vec3 away = new Vec3(this.fleeTo.f_82479_ - this.m_20185_(), 0d, this.fleeTo.f_82481_ - this.m_20189_());
                // Steering stops within 1 block of fleeTo, since the squared distance is compared
                // with 1. He then stands until FLEE's 50 ticks run out.
                if (away.m_82556_() > 1d) {
                    away = away.m_82541_();
                    this.faceTowards(this.m_20182_().m_82549_(away));
                    this.m_20334_(away.f_82479_ * 0.42d, this.m_20184_().f_82480_, away.f_82481_ * 0.42d);
                    this.f_19812_ = true;
                    if (this.f_19862_ && this.m_20096_()) this.m_20334_(this.m_20184_().f_82479_, 0.42d, this.m_20184_().f_82481_);
                }
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.1d, this.m_20189_(),
                            2, 0.2d, 0.05d, 0.2d, 0.01d);
                }
            }
            default -> this.still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case CLIMB -> {
                KingOfFlowingSandsPillarEntity pillar = this.perch();
                if (pillar != null) {
                    this.pinOnPerch();
                    this.m_5496_(SoundEvents.f_12419_, 1.4f, 0.9f);
                    // Limits the high-place line to once per 400 ticks across repeated climbs.
                    if (this.f_19797_ > this.nextLine) {
                        this.nextLine = this.f_19797_ + 400;
                        this.say("message.wukong.king_of_flowing_sands.king_high_place");
                    }
                    this.start(PERCH, 12);   // short perch before the next move
                } else {
                    this.perchId = null;
                    this.m_20242_(false);
                    this.rest(5);
                }
            }
            case PERCH -> this.rest(4);
            case THROW -> this.rest(18 + this.f_19796_.m_188503_(18));
            case VOLLEY -> this.rest(30 + this.f_19796_.m_188503_(15));
            case FALL -> this.start(DOWN, LENGTH[DOWN]);
            case DOWN -> this.start(GETUP, LENGTH[GETUP]);
            case GETUP -> this.rest(2);
            case FLEE -> {
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.6d, this.m_20189_(), 30, 0.5d, 0.5d, 0.5d, 0.05d);
                level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.6d, this.m_20189_(), 12, 0.4d, 0.4d, 0.4d, 0.05d);
                this.m_146870_();
            }
            default -> this.rest(10);
        }
    }

    // ======== Climbing, perching, throwing ========

    private void climbing(ServerLevel level, int t) {
        KingOfFlowingSandsPillarEntity pillar = this.perch();
        // The pillar is gone mid-climb. Setting actionTicks to 1 ends CLIMB, and finishAction then
        // finds no perch, clears perchId and rests.
        if (pillar == null) {
            this.actionTicks = 1;
            return;
        }
        this.m_20242_(true);
        this.m_21573_().m_26573_();

        // Up the face of the pillar, then over the lip onto the top.
        Vec3 top = pillar.top();
        Vec3 side = pillar.footFacing(this.climbFrom);
        Vec3 at;
        // Worked example for a pillar at y 60 with its top at 65. The face phase rises by (65 - 60
        // - 0.4) times f, so t 0 puts him at 60.38 and t 11 at 64.6, just under the lip. The lip
        // phase moves from there to the top over f 0.25, 0.5, 0.75, 1. The sine adds up to 0.4 of
        // height in mid-move and returns to 0 on the top.
        if (t < CLIMB_UP) {
            double f = (t + 1) / (double) CLIMB_UP;
            at = new Vec3(side.f_82479_, pillar.m_20186_() + (top.f_82480_ - pillar.m_20186_() - 0.4d) * f, side.f_82481_);
        } else {
            double f = (t - CLIMB_UP + 1) / (double) (LENGTH[CLIMB] - CLIMB_UP);
            Vec3 lip = new Vec3(side.f_82479_, top.f_82480_ - 0.4d, side.f_82481_);
            at = lip.m_165921_(top, Math.min(1d, f)).m_82520_(0d, Math.sin(Math.min(1d, f) * Math.PI) * 0.4d, 0d);
        }
        // Position is set directly each tick with motion zeroed, so physics cannot pull him off
        // the face.
        this.m_20256_(Vec3.f_82478_);
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        this.faceTowards(new Vec3(pillar.m_20185_(), this.m_20186_(), pillar.m_20189_()));

        if (t % 3 == 0) {
            this.m_5496_(SoundEvents.f_12435_, 0.8f, 1.5f);
            BlockState stone = Blocks.f_50062_.m_49966_();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, stone), at.f_82479_, at.f_82480_ + 0.3d,
                    at.f_82481_, 2, 0.1d, 0.1d, 0.1d, 0d);
        }
    }

    /** Keeps him fixed on top of his pillar; drops the perch if the pillar is gone. */
    private void pinOnPerch() {
        KingOfFlowingSandsPillarEntity pillar = this.perch();
        if (pillar == null) {
            if (this.perchId != null) {
                this.perchId = null;
                this.m_20242_(false);
            }
            this.still();
            return;
        }
        Vec3 top = pillar.top();
        this.m_20242_(true);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_6034_(top.f_82479_, top.f_82480_, top.f_82481_);
    }

    /** Throws a stone from his hand at the target, or straight ahead if there is none. */
    private void throwRock(ServerLevel level, @Nullable LivingEntity target, double spread) {
        // The stone leaves from a point near the top of his body, offset to one side.
        Vec3 hand = this.bodyPoint(-0.35d, this.m_20206_() * 0.95d, 0.3d);

        Vec3 aim;
        if (target != null) {
            // lead the target by its motion, aim at its middle
            aim = target.m_20182_().m_82549_(target.m_20184_().m_82542_(6d, 0d, 6d))
                    .m_82520_(0d, target.m_20206_() * 0.5d, 0d);
        } else {
            aim = this.m_20182_().m_82549_(this.facing().m_82490_(8d));
        }
        if (spread != 0d) {
            // the volley: spread sideways across the target, with some random depth
            Vec3 flat = new Vec3(aim.f_82479_ - hand.f_82479_, 0d, aim.f_82481_ - hand.f_82481_);
            // Turns the throw direction 90 degrees in the horizontal plane to get the sideways
            // axis.
            Vec3 side = new Vec3(-flat.f_82481_, 0d, flat.f_82479_).m_82541_();
            // The sideways width is the larger of 2.5 and 30% of the distance. At 20 blocks the
            // width is 6, so the outer stones land 6 blocks to each side. Each stone also shifts
            // up to 1.5 blocks nearer or farther at random.
            aim = aim.m_82549_(side.m_82490_(spread * Math.max(2.5d, flat.m_82553_() * 0.3d)))
                    .m_82549_(flat.m_82541_().m_82490_((this.f_19796_.m_188500_() - 0.5d) * 3d));
        }
        KingOfFlowingSandsStoneEntity.toss(level, this, hand, aim, KingOfFlowingSandsConfig.stoneDamage());
        this.m_5496_(SoundEvents.f_12473_, 1f, 0.5f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        // no living target of his own: take over the son's
        if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
            KingOfFlowingSandsSonEntity son = this.son();
            if (son != null && son.m_5448_() != null && son.m_5448_().m_6084_()) {
                this.m_6710_(son.m_5448_());
            }
        }

        // The pillar fell out from under him: down onto the ground.
        if (this.perchId != null && this.getAction() != CLIMB && this.getAction() != FALL) {
            if (this.perch() == null) {
                this.knockedOff();
            } else if (this.getAction() == 0) {
                this.pinOnPerch();
            }
        }

        // Runs only while the arena is unset and m_21525_() is false, from tick 2 onward. A fresh
        // king does this once; a king loaded with ArenaSet true never does.
        if (!this.arenaSet && this.f_19797_ >= 2 && !this.m_21525_()) {
            this.setUpArena((ServerLevel) this.m_9236_());
        }

        // Said only on tick 30 exactly, unless he is fleeing or m_21525_() holds.
        if (!this.fleeing && this.f_19797_ == 30 && !this.m_21525_()) {
            this.say("message.wukong.king_of_flowing_sands.king_only_hope");
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Records the reason before super, because super can reach cleanUp, which reads this flag.
        this.unloading = !reason.m_146965_();
        super.m_142687_(reason);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        if (source.m_7639_() instanceof LivingEntity foe) {
            KingOfFlowingSandsSonEntity son = this.son();
            if (son != null) son.fatherAttacked(foe);
            // hit while down: he chides the attacker
            if (this.getAction() == DOWN && this.f_19797_ - this.lastChide > 120) {
                this.lastChide = this.f_19797_;
                this.say("message.wukong.king_of_flowing_sands.king_touch_me");
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // No damage from his own side.
        if (source.m_7639_() != null && this.isBossSide(source.m_7639_())) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The son is looked up before super handles the death, and he is told of it only on the
        // server.
        KingOfFlowingSandsSonEntity son = this.son();
        super.m_6667_(source);
        if (son != null && !this.m_9236_().f_46443_) {
            son.fatherDied();
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Skipped when unloading, so stones are removed only when he is taken away for good. Only
        // stones within 48 blocks whose m_19749_() is this king are removed.
        if (this.unloading) return;
        // remove his stones still in flight
        for (KingOfFlowingSandsStoneEntity stone : level.m_6443_(KingOfFlowingSandsStoneEntity.class,
                this.m_20191_().m_82400_(48d), stone -> stone.m_19749_() == this)) {
            stone.m_146870_();
        }
    }

    @Override
    protected boolean dropsRelicNow() {
        return !this.fleeing;   // no relic when he fled
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;   // no fall damage
    }

    // ======== Save data ========

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("ArenaSet", this.arenaSet);
        if (this.sonId != null) tag.m_128362_("Son", this.sonId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.arenaSet = tag.m_128471_("ArenaSet");
        // A king saved without a son loads with sonId null, and son() then returns null.
        this.sonId = tag.m_128403_("Son") ? tag.m_128342_("Son") : null;
        this.perchId = null;   // the perch is not saved
    }

    // ======== Sounds ========

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12419_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12421_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12420_;
    }

    @Override
    public float m_6100_() {
        // A value from 0.65 up to, but not including, 0.75.
        return 0.65f + this.f_19796_.m_188501_() * 0.1f;
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12422_, 0.4f, 0.9f);
    }

    // ======== Model interface ========

    /** How far up the pillar face he is, 0 to 1, for the model. */
    public static float climbShare(float age) {
        return Mth.m_14036_(age / (float) CLIMB_UP, 0f, 1f);
    }
}
