/*
 * Runs a summoned boss as a series of timed actions, each indexed into LENGTH and driven tick by
 * tick through whileActing until finishAction picks what comes next. He spawns inside EMERGE, and
 * from idle chooseMove picks SWEEP or BARGE_WIND by distance and by his last move. BARGE_WIND is
 * followed by BARGE_RUSH and then BARGE_WHIP, while SWEEP lands three hits at the SWEEP_AT ticks.
 * Blows add to poise, which drains each second and can force STAGGER. The keeper's UUID is kept
 * from callUp, stored in NBT under "Keeper", and used on death to tell that keeper he has fallen.
 */
package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 麻天八 (Ma Tianba) — called up by the flaming keeper. Barges at range and
 * sweeps up close, and staggers when he takes enough punishment.
 */
public class MaTianbaEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 3.1F;

    /** The emergence, during which he cannot be hurt. */
    public static final int EMERGE = 1;
    /** Wind-up of the barge. */
    public static final int BARGE_WIND = 2;
    /** Lurching charge that flows straight into the swing. */
    public static final int BARGE_RUSH = 3;
    public static final int BARGE_WHIP = 4;
    /** Three-swing sweep. */
    public static final int SWEEP = 5;
    /** Recoil from a hard enough blow. */
    public static final int STAGGER = 6;

    public static final int ACTION_COUNT = 7;

    /**
     * Duration in ticks of each action, indexed by the action ids above; index 0 is left at 0
     * because startMove treats action 0 as idle.
     */
    public static final int[] LENGTH;
    static {
        LENGTH = new int[ACTION_COUNT];
        LENGTH[EMERGE] = 36;
        LENGTH[BARGE_WIND] = 12;
        LENGTH[BARGE_RUSH] = 12;
        LENGTH[BARGE_WHIP] = 24;
        LENGTH[SWEEP] = 56;
        LENGTH[STAGGER] = 26;
    }

    /** Moves he can open with. */
    public static final int[] MOVES = {BARGE_WIND, SWEEP};

    /**
     * Tick within EMERGE at which the ink arc and sounds fire; at 26 of 36 ticks, ten ticks of the
     * emergence remain after it.
     */
    public static final int CRACK_AT = 26;
    /**
     * Tick within BARGE_WHIP at which the line strike lands; he stops turning to the foe from tick
     * 8 (WHIP_AT - 3), so the last few ticks give a fixed heading to dodge.
     */
    public static final int WHIP_AT = 11;

    /** Ticks at which the sweep's swings land. */
    public static final int[] SWEEP_AT = {14, 29, 46};

    /**
     * Length of the whip's line strike, measured from one block above his feet along his facing.
     */
    public static final double WHIP_REACH = 6.5;

    /** Reach of the sweep. */
    public static final double SWEEP_REACH = 6.0;

    @Nullable
    private UUID keeperId;

    /**
     * Move started last by begin, or -1 before any; chooseMove uses it to lower the odds of
     * repeating that move.
     */
    private int lastMove = -1;
    /**
     * Damage built up from recent blows; reactToBlow adds to it and the tick method drains 6 every
     * 20 ticks.
     */
    private float poise;
    /**
     * Ticks left during which tickCooldowns holds moveCooldown at no less than 2.
     */
    private int holdMoves;

    public MaTianbaEntity(EntityType<? extends MaTianbaEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.f_21364_ = 0; // no experience reward
        this.m_274367_(1.1F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 283.0)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    /** Spawns him for the keeper, facing the target and starting to emerge. */
    public static MaTianbaEntity callUp(ServerLevel level, FlamingKeeperEntity keeper,
                                        Vec3 at, @Nullable LivingEntity target) {
        // Yaw is atan2 of the z and x offsets in degrees minus 90, so a target straight along +Z
        // from the spawn point gives atan2(1, 0) = 90° and a yaw of 0; with no target he takes the
        // keeper's yaw.
        MaTianbaEntity ma = new MaTianbaEntity(FlamingKeeperRegistry.MA_TIANBA.get(), level);
        float yaw = target == null ? keeper.m_146908_()
                : (float) (Mth.m_14136_(target.m_20189_() - at.f_82481_, target.m_20185_() - at.f_82479_)
                * (180D / Math.PI)) - 90.0F;
        ma.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        ma.m_5616_(yaw);
        ma.m_5618_(yaw);
        // The keeper is kept only by UUID, so the death hook must look it up again in the level
        // and finds nothing once it is gone.
        ma.keeperId = keeper.m_20148_();
        ma.m_6710_(target);
        // The action starts before the entity is added, so from the first tick he is already in
        // EMERGE, which isUntouchableAction makes unhittable.
        ma.start(EMERGE, LENGTH[EMERGE]);
        level.m_7967_(ma);
        return ma;
    }

    // === ChapterBossEntity ===

    @Override
    protected double configuredHealth() {
        return FlamingKeeperConfig.maHealth();
    }

    @Override
    protected double configuredDamage() {
        return FlamingKeeperConfig.maDamage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == EMERGE;
    }

    @Override
    protected boolean dropsRelicNow() {
        return false;
    }

    @Override
    protected double keepDistance() {
        return 3.0;
    }

    @Override
    protected double runSpeed() {
        return 1.45;
    }

    @Nullable
    public UUID keeperId() {
        return keeperId;
    }

    /** Holds off picking new moves for the given number of ticks. */
    public void holdMoves(int ticks) {
        // moveCooldown is raised at once, and tickCooldowns then keeps it at least 2 for the rest
        // of the hold; a shorter hold never lowers a longer cooldown that is already running.
        this.holdMoves = ticks;
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Starts the given move if he is idle and alive. */
    public boolean startMove(int move) {
        // Refuses while any action, including the barge follow-ups or a stagger, is still running,
        // or if he is dead.
        if (getAction() == 0 && m_6084_()) {
            begin(move);
            return true;
        }
        return false;
    }

    private void begin(int move) {
        // Aim and facing are set before start so the first tick of the move already uses the
        // current target.
        lastMove = move;
        aimDash(m_5448_());
        faceFoe(m_5448_());
        start(move, LENGTH[move]);
        if (move == BARGE_WIND) {
            m_5496_(SoundEvents.f_11972_, 1.4F, 0.6F);
        } else if (move == SWEEP) {
            m_5496_(SoundEvents.f_11974_, 1.4F, 0.6F);
        }
    }

    @Override
    protected void tickCooldowns() {
        // Once holdMoves reaches 0, moveCooldown is left alone and drains as usual.
        if (holdMoves > 0) {
            holdMoves--;
            moveCooldown = Math.max(moveCooldown, 2);
        }
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Each move gets a weight and one is drawn in proportion. At distance 4 after a SWEEP,
        // sweep = 1 and barge = 2, so nextInt(3) gives SWEEP only on 0, a one-in-three chance. At
        // 8 blocks sweep is 0, so it is always the barge. At 2 blocks after a barge, barge drops
        // to 0, so it is always the sweep.
        if (distance > 10.0) return false; // too far for either move
        int sweep = distance <= SWEEP_REACH ? 2 : 0;
        int barge = distance >= 3.0 ? 2 : 1;
        if (lastMove == SWEEP) sweep = Math.max(0, sweep - 1);
        if (lastMove == BARGE_WIND) barge = Math.max(0, barge - 1);
        int total = sweep + barge;
        // Only reachable when the sweep is out of reach and the last move was a barge at under 3
        // blocks, which gives 0 + 0; no move starts this tick.
        if (total <= 0) return false;
        begin(f_19796_.m_188503_(total) < sweep ? SWEEP : BARGE_WIND);
        return true;
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case EMERGE -> {
                still();
                if (t % 3 == 0) {
                    // Every third tick the ink rises with t, starting 0.2 above the feet and
                    // climbing 0.05 per tick.
                    level.m_8767_(FlamingKeeperEffect.INK, m_20185_(), m_20186_() + 0.2 + t * 0.05,
                            m_20189_(), 10, 0.45, 0.5, 0.45, 0.0);
                    level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                            4, 0.5, 0.2, 0.5, 0.03);
                }
                if (t == 2) {
                    level.m_8767_(FlamingKeeperEffect.SPLASH, m_20185_(), m_20186_() + 0.1, m_20189_(),
                            40, 0.7, 0.1, 0.7, 0.3);
                    m_5496_(SoundEvents.f_11975_, 1.2F, 0.5F);
                }
                if (t == CRACK_AT) {
                    Vec3 up = m_20182_().m_82520_(0.0, 3.2, 0.0);
                    FlamingKeeperEffect.inkArc(level, up, new Vec3(0, 1, 0),
                            facing(), Math.PI * 1.6, 2.2, 10);
                    m_5496_(SoundEvents.f_12313_, 1.6F, 0.5F);
                    m_5496_(SoundEvents.f_11972_, 1.4F, 0.7F);
                }
            }
            case BARGE_WIND -> {
                still();
                faceFoe(target);
                aimDash(target); // keep re-aiming the dash until the rush
            }
            case BARGE_RUSH -> {
                // The rush keeps the dash direction fixed at the end of the wind-up and sets
                // horizontal speed to 0.55 of it each tick, keeping vertical speed so gravity
                // still applies.
                faceTowards(m_20182_().m_82549_(dashDirection));
                m_20334_(dashDirection.f_82479_ * 0.55, m_20184_().f_82480_, dashDirection.f_82481_ * 0.55);
                // Narrow 70° half-angle contact hit at 1.7 reach; through struck, a foe is hit at
                // most once per rush however many ticks it stays in contact.
                hitOnce(1.7, 70.0, 0.8F, 1.1, 0.25);
                if (t % 2 == 0) {
                    level.m_8767_(FlamingKeeperEffect.SPLASH, m_20185_(), m_20186_() + 0.1, m_20189_(),
                            10, 0.4, 0.05, 0.4, 0.2);
                    level.m_8767_(FlamingKeeperEffect.INK, m_20185_(), m_20186_() + 1.2, m_20189_(),
                            4, 0.3, 0.5, 0.3, 0.0);
                }
                if (t == 0) m_5496_(SoundEvents.f_11977_, 1.4F, 0.7F);
            }
            case BARGE_WHIP -> {
                still();
                if (t < WHIP_AT - 3) faceFoe(target);
                if (t == WHIP_AT) {
                    Vec3 from = m_20182_().m_82520_(0.0, 1.0, 0.0);
                    // The strike ends where openTowards returns, and the impact effects are placed
                    // there at his own height, not at the full reach.
                    Vec3 to = openTowards(from, from.m_82549_(facing().m_82490_(WHIP_REACH)));
                    strikeLine(from, to, 1.8, 1.3F, 0.9);
                    // ink arc traced along the swing
                    Vec3 side = new Vec3(-facing().f_82481_, 0, facing().f_82479_);
                    FlamingKeeperEffect.inkArc(level, m_20182_().m_82520_(0, 0.4, 0),
                            side, new Vec3(0, 1, 0).m_82549_(facing().m_82490_(-0.3)),
                            Math.PI * 0.62, 5.98, 9);
                    Vec3 end = new Vec3(to.f_82479_, m_20186_(), to.f_82481_);
                    level.m_8767_(FlamingKeeperEffect.INK, end.f_82479_, end.f_82480_ + 0.2, end.f_82481_,
                            30, 0.8, 0.1, 0.8, 0);
                    level.m_8767_(FlamingKeeperEffect.SPLASH, end.f_82479_, end.f_82480_ + 0.1, end.f_82481_,
                            40, 0.6, 0.1, 0.6, 0.3);
                    FlamingKeeperEffect.ripple(level, end, 2.6F, false, 14);
                    m_5496_(SoundEvents.f_12313_, 1.8F, 0.45F);
                    m_5496_(SoundEvents.f_11917_, 1.0F, 0.7F);
                }
            }
            case SWEEP -> {
                still();
                // He tracks the target at up to 14° per tick only between swings (ticks 0–9, 18–25
                // and 33–41) and holds still around each hit, so each swing's heading is fixed a
                // few ticks before it lands.
                if (target != null && (t < SWEEP_AT[0] - 4
                        || (t > SWEEP_AT[0] + 3 && t < SWEEP_AT[1] - 3)
                        || (t > SWEEP_AT[1] + 3 && t < SWEEP_AT[2] - 4))) {
                    turnToward(target, 14.0F);
                }
                for (int i = 0; i < SWEEP_AT.length; i++) {
                    if (t == SWEEP_AT[i]) {
                        struck.clear(); // each swing may hit the same foes again
                        boolean last = i == SWEEP_AT.length - 1;
                        // The first two swings use a 75° half-angle at 0.75 strength. The last
                        // uses 100° at full strength, a 200° arc, with more push; at 18 attack
                        // that is 13.5 versus 18 damage.
                        hitOnce(SWEEP_REACH, last ? 100 : 75, last ? 1.0F : 0.75F,
                                last ? 1.2 : 0.7, 0.15);
                        double halfSpan = Math.toRadians(last ? 100 : 75);
                        // Swings 0 and 2 start on one side and swing 1 on the other, so the sweep
                        // goes back and forth; the start direction is the facing turned by
                        // halfSpan toward that side.
                        boolean leftward = i != 1;
                        Vec3 right = new Vec3(-facing().f_82481_, 0.0, facing().f_82479_);
                        Vec3 startDir = rotateFlat(facing(), leftward
                                ? halfSpan : -halfSpan);
                        // the arc's normal sets which way the swing turns
                        Vec3 normal = new Vec3(0, leftward ? -1 : 1, 0);
                        FlamingKeeperEffect.inkArc(level, m_20182_().m_82520_(0, last ? 1.1 : 1.3, 0),
                                normal, startDir, halfSpan * 2, 5.4, 8);
                        level.m_8767_(ParticleTypes.f_123766_,
                                m_20185_() + facing().f_82479_ * 2.5 + right.f_82479_ * 0.1,
                                m_20186_() + 1.2, m_20189_() + facing().f_82481_ * 2.5, 3, 1.4, 0.1, 1.4, 0);
                        m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F + i * 0.08F);
                        m_5496_(SoundEvents.f_12313_, 0.9F, 0.6F);
                    }
                }
            }
            case STAGGER -> still();
            default -> {
            }
        }
    }

    /** Rotate a flat horizontal vector about the Y axis. */
    private static Vec3 rotateFlat(Vec3 dir, double radians) {
        // Standard rotation in the XZ plane; y is forced to 0, so a tilted input loses its
        // vertical part. Example: (1, 0, 0) by π/2 gives (0, 0, 1).
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(dir.f_82479_ * cos - dir.f_82481_ * sin, 0.0,
                dir.f_82479_ * sin + dir.f_82481_ * cos);
    }

    private void turnToward(LivingEntity target, float maxDegrees) {
        float want = (float) (Mth.m_14136_(
                target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_()) * (180D / Math.PI)) - 90.0F;
        // The yaw formula matches callUp's. The change is capped at maxDegrees per call, and body
        // and head yaw are set too, so the whole model turns together.
        float yaw = Mth.m_14148_(m_146908_(), want, maxDegrees);
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Hits every foe inside the reach and arc, each at most once until {@code struck} is cleared. */
    private void hitOnce(double reach, double halfAngle, float strength, double push, double lift) {
        Vec3 facing = facing();
        // Damage is his attack attribute times strength, read on each call so later changes to the
        // attribute apply.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        // The search box is reach + 1 wide and 2 tall around his hitbox; the checks below then cut
        // it down to the true circle and height band.
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.0, reach + 1.0), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            // Reach counts to the near side of the victim, so half its width is taken off the flat
            // distance. Anyone more than 1 block above his top or 2.5 blocks below his feet is
            // skipped.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach
                    || to.f_82480_ > m_20206_() + 1.0 || to.f_82480_ < -2.5) {
                continue;
            }
            // The angle test is skipped for full-circle hits (halfAngle 180 or more) and for foes
            // within about 0.7 blocks horizontally, where the direction is too unstable to trust.
            if (halfAngle < 180.0 && flat.m_82556_() > 0.5
                    && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1.0, 1.0)))
                    > halfAngle) {
                continue;
            }
            // struck.add returns false for a UUID already present, which is what limits each foe
            // to one hit until the set is cleared.
            if (struck.add(victim.m_20148_())) {
                hurtFoe(victim, damage, flat, push, lift);
            }
        }
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // let his follow-up hits land through the hurt invulnerability he caused
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        boolean hurt = super.hurtFoe(victim, damage, away, push, lift);
        // Arena building and ink only happen when super reports that the damage went through.
        if (hurt) {
            FlamingKeeperArena.build(m_9236_(), victim, 1, 40.0F);
            ((ServerLevel) m_9236_()).m_8767_(FlamingKeeperEffect.INK,
                    victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                    10, 0.25, 0.3, 0.25, 0.0);
        }
        return hurt;
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Only the barge chains. Whip and sweep end in a rest of 18–31 ticks (18 + nextInt(14)).
        switch (action) {
            case EMERGE -> rest(10);
            case BARGE_WIND -> start(BARGE_RUSH, LENGTH[BARGE_RUSH]);
            case BARGE_RUSH -> start(BARGE_WHIP, LENGTH[BARGE_WHIP]);
            case STAGGER -> rest(8);
            default -> rest(18 + f_19796_.m_188503_(14));
        }
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        int action = getAction();
        // While he is immobilized, blows neither build poise nor stagger him.
        if (m_21023_(ModEffects.IMMOBILIZED.get())) return;
        // A stagger cannot restart itself, and emergence cannot be interrupted.
        if (action == EMERGE || action == STAGGER) return;
        poise += amount;
        // Two ways to stagger: one blow at or above the configured threshold, or poise reaching
        // 30. For example, blows of 12, 12 and 12 inside one second total 36 and stagger him; the
        // same blows spread over several seconds lose 6 each second.
        if (amount >= FlamingKeeperConfig.maStaggerBlow() || poise >= 30.0F) {
            poise = 0.0F;
            m_5496_(SoundEvents.f_11978_, 1.4F, 0.6F);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    // === Life ===

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Poise decays only on the server, where reactToBlow changes it.
        if (!m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            poise = Math.max(0.0F, poise - 6.0F);
        }
        // The ambient ink drips on the client on about one tick in four, and only while the
        // counter used by the dying method is still 0.
        if (m_9236_().f_46443_ && f_19796_.m_188503_(4) == 0 && f_20919_ == 0) {
            m_9236_().m_7106_(FlamingKeeperEffect.INK,
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.8,
                    m_20186_() + f_19796_.m_188500_() * 2.4,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.8, 0.0, -0.02, 0.0);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // The keeper is told only if it is still loaded in a server level and is a
        // FlamingKeeperEntity; otherwise the death goes unreported.
        if (m_9236_() instanceof ServerLevel level
                && keeperId != null
                && level.m_8791_(keeperId) instanceof FlamingKeeperEntity keeper) {
            keeper.maFallen();
        }
    }

    @Override
    protected void m_6153_() {
        // The counter goes up every tick of dying; ink bursts come on even counts, and the server
        // removes him once it reaches 24.
        f_20919_++;
        if (m_9236_() instanceof ServerLevel level && f_20919_ % 2 == 0) {
            level.m_8767_(FlamingKeeperEffect.INK, m_20185_(), m_20227_(0.5), m_20189_(),
                    14, 0.4, 0.8, 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20227_(0.4), m_20189_(),
                    5, 0.3, 0.6, 0.3, 0.03);
        }
        if (f_20919_ >= 24 && !m_9236_().f_46443_ && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    public AABB m_6921_() {
        // The box returned is his hitbox grown by 4.5 horizontally and 2 vertically on each side.
        return m_20191_().m_82377_(4.5, 2.0, 4.5);
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11978_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_11975_;
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_11974_;
    }

    protected float m_6121_() {
        return 1.3F;
    }

    @Override
    public float m_6100_() {
        return 0.6F; // heavy
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Left out when null, so a loaded copy with no "Keeper" key keeps a null keeperId.
        if (keeperId != null) {
            tag.m_128362_("Keeper", keeperId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Keeper")) {
            this.keeperId = tag.m_128342_("Keeper");
        }
    }
}
