/*
 * Runs a small boss that climbs stone pillars it owns and throws stones at its foe from the top,
 * while staying linked to a separate son entity. The base class calls chooseMove to start an
 * action and approach to move between actions. It calls whileActing on each tick of the running
 * action and finishAction when the action ends, and finishAction chains some actions (CLIMB into
 * PERCH, FALL into DOWN into GETUP, FLEE into removal). The pillar is held in perchId from the
 * start of a climb, and the tick override re-checks each tick that it still stands, calling
 * knockedOff if it is gone. The son drives the king through coverSon, knockedOff and flee, and the
 * king reports back through fatherAttacked and fatherDied.
 */
package com.elneren.wukong.boss.secondprince;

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

public class SecondPrinceKingEntity extends ChapterBossEntity {

    public static final float WIDTH = 0.8F;
    public static final float HEIGHT = 1.45F;

    /**
     * Action ids start at 1 because 0 means idle; startMove only starts a move while getAction()
     * is 0.
     */
    public static final int CLIMB = 1;
    public static final int PERCH = 2;
    public static final int THROW = 3;
    public static final int VOLLEY = 4;
    public static final int FALL = 5;
    public static final int DOWN = 6;
    public static final int GETUP = 7;
    public static final int FLEE = 8;
    public static final int ACTION_COUNT = 9;

    /**
     * Tick lengths passed to start, indexed by action id; index 0 is never set and stays 0.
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

    /** 投掷动作中出手的 tick。 */
    public static final int THROW_AT = 15;
    /** 齐射动作中开始出石的 tick。 */
    public static final int VOLLEY_FROM = 17;
    /** 齐射总发数（每两 tick 出一发）。 */
    public static final int VOLLEY_STONES = 6;

    /**
     * The first 12 of the 16 CLIMB ticks go up the pillar side, and the last 4 are the hop onto
     * the top.
     */
    private static final int CLIMB_UP = 12;

    /** 儿子实体的 UUID。 */
    @Nullable
    private UUID sonId;
    /** 当前所在的石柱；null 即在地面。 */
    @Nullable
    private UUID perchId;
    /**
     * Set by coverSon and consumed by the next chooseMove call that gets past the line-of-sight
     * check.
     */
    private boolean coverWanted;
    /**
     * Only flee sets this and nothing in this class clears it, so once set it blocks startMove and
     * coverSon for good and also denies the relic.
     */
    private boolean fleeing;

    /**
     * climbFrom fixes which side of the pillar the climb uses, fleeTo is the run-away point, and
     * fallAway is the unit push used during FALL.
     */
    private Vec3 climbFrom = Vec3.f_82478_;
    private Vec3 fleeTo = Vec3.f_82478_;
    private Vec3 fallAway = Vec3.f_82478_;

    /** 下一次允许说登顶台词的时间。 */
    private int nextLine = 100;
    /** 上一次斥责触碰的时间。 */
    private int lastChide = -200;

    /**
     * Set on removal so that cleanUp can tell a plain unload apart from a real removal.
     */
    private boolean unloading;

    public SecondPrinceKingEntity(EntityType<? extends SecondPrinceKingEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.f_21364_ = 30;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22278_, 0.3D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.33D);
    }

    @Override
    protected double configuredHealth() {
        return SecondPrinceConfig.kingHealth();
    }

    @Override
    protected double configuredDamage() {
        // Damage dealt by the thrown stones.
        return SecondPrinceConfig.stoneDamage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Cannot be hurt while fleeing.
        return action == FLEE;
    }

    @Override
    protected double runSpeed() {
        return 1.4;
    }

    @Override
    protected double walkSpeed() {
        return 1.25;
    }

    void setSon(SecondPrinceEntity son) {
        this.sonId = son.m_20148_();
    }

    /**
     * Returns null unless the id is set, the level is a server level, and the looked-up entity is
     * a SecondPrinceEntity for which m_6084_ holds.
     */
    @Nullable
    public SecondPrinceEntity son() {
        if (sonId != null && m_9236_() instanceof ServerLevel level
                && level.m_8791_(sonId) instanceof SecondPrinceEntity son && son.m_6084_()) {
            return son;
        }
        return null;
    }

    /**
     * Returns null when the pillar no longer resolves or is no longer standing, which is how the
     * other methods detect a destroyed pillar.
     */
    @Nullable
    public SecondPrincePillarEntity perch() {
        if (perchId != null && m_9236_() instanceof ServerLevel level
                && level.m_8791_(perchId) instanceof SecondPrincePillarEntity p && p.isStanding()) {
            return p;
        }
        return null;
    }

    /**
     * Only checks the stored id, not the pillar entity, so it is true during PERCH, THROW and
     * VOLLEY and false mid-climb or mid-fall.
     */
    public boolean isPerched() {
        return perchId != null && getAction() != FALL && getAction() != CLIMB;
    }

    public boolean isFleeing() {
        return fleeing;
    }

    /**
     * Searches the bounding box grown by 40 horizontally and 12 vertically for standing pillars
     * that belong to this entity's UUID, then takes the closest one.
     */
    @Nullable
    private SecondPrincePillarEntity nearestPillar() {
        return m_9236_().m_6443_(SecondPrincePillarEntity.class, m_20191_().m_82377_(40, 12, 40),
                p -> p.isStanding() && p.belongsTo(m_20148_())).stream()
                .min(Comparator.comparingDouble(this::m_20280_))
                .orElse(null);
    }

    /** Asks for a covering volley; refused while fleeing, falling or down. */
    boolean coverSon() {
        // A true result only queues the request, and the volley starts on a later chooseMove.
        if (fleeing || getAction() == FALL || getAction() == DOWN || getAction() == GETUP) {
            return false;
        }
        coverWanted = true;
        return true;
    }

    /** The pillar went down under him. */
    void knockedOff() {
        if (fleeing) {
            return;
        }
        // The fall direction points away from the pillar's centre. For example, the king at x 10.2
        // above a pillar at x 10 gives (0.2, 0, 0), whose squared length 0.04 passes the 0.001
        // test and normalises to (1, 0, 0).
        SecondPrincePillarEntity gone = perchId != null && m_9236_() instanceof ServerLevel level
                && level.m_8791_(perchId) instanceof SecondPrincePillarEntity p ? p : null;
        Vec3 away = gone == null ? randomFlat() : new Vec3(m_20185_() - gone.m_20185_(), 0, m_20189_() - gone.m_20189_());
        // When standing almost exactly over the centre, he falls toward the foe instead, or in a
        // random direction if there is no foe.
        if (away.m_82556_() < 0.001) {
            LivingEntity foe = m_5448_();
            away = foe == null ? randomFlat() : new Vec3(foe.m_20185_() - m_20185_(), 0, foe.m_20189_() - m_20189_());
        }
        this.fallAway = away.m_82556_() < 0.0001 ? randomFlat() : away.m_82541_();
        this.perchId = null;
        m_20242_(false);
        m_5496_(SoundEvents.f_12421_, 1.4F, 0.7F);
        // FALL is given 40 ticks, but whileActing cuts it short once he is on the ground.
        start(FALL, LENGTH[FALL]);
    }

    /** Runs away from the target and vanishes at the end. */
    void flee() {
        if (fleeing) {
            return;
        }
        fleeing = true;
        this.perchId = null;
        m_20242_(false);
        LivingEntity foe = m_5448_();
        // Example: the foe at (0, 0) and the king at (3, 4) give the unit vector (0.6, 0, 0.8), so
        // fleeTo lies 24 blocks off at (17.4, 23.2).
        Vec3 away = foe == null ? randomFlat() : new Vec3(m_20185_() - foe.m_20185_(), 0, m_20189_() - foe.m_20189_());
        away = away.m_82556_() < 0.0001 ? randomFlat() : away.m_82541_();
        this.fleeTo = m_20182_().m_82549_(away.m_82490_(24));
        tellNearby("message.wukong.second_prince_of_flowing_sands.king_flees", ChatFormatting.GOLD);
        // FLEE is untouchable and lasts 50 ticks, after which finishAction removes the entity.
        start(FLEE, LENGTH[FLEE]);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        boolean perched = perch() != null;
        // Returning false starts nothing and leaves approach to walk him to the pillar.
        if (!perched && nearestPillar() != null) {
            // Climb a pillar before throwing.
            return false;
        }
        if (!m_142582_(target)) {
            return false;
        }
        SecondPrinceEntity son = son();
        // The son counts as hurt when it is below 30% of its m_21233_ value.
        boolean sonHurt = son != null && son.m_21223_() < son.m_21233_() * 0.3F;

        // The && binds first, so a queued cover request always wins, while a hurt son triggers a
        // volley half the time.
        if (coverWanted || sonHurt && f_19796_.m_188503_(2) == 0) {
            coverWanted = false;
            return startMove(VOLLEY);
        }
        if (perched) {
            // When perched, the odds are PERCH 1 in 4, otherwise VOLLEY 1 in 5, which works out to
            // 25% pause, 15% volley and 60% throw.
            if (f_19796_.m_188503_(4) == 0) {
                return startMove(PERCH);
            }
            return startMove(f_19796_.m_188503_(5) == 0 ? VOLLEY : THROW);
        }
        if (distance < 3.5) {
            return false; // Too close on the ground; keep backing away.
        }
        return startMove(f_19796_.m_188503_(5) == 0 ? VOLLEY : THROW);
    }

    public boolean startMove(int move) {
        // Moves start only when idle, not fleeing and on the server, so a busy action is never
        // replaced.
        if (getAction() != 0 || fleeing || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        faceFoe(m_5448_());
        start(move, LENGTH[move]);
        if (move == VOLLEY) {
            SecondPrinceEntity son = son();
            say(son != null && son.m_21223_() < son.m_21233_() * 0.3F
                    ? "message.wukong.second_prince_of_flowing_sands.king_fight_to_death"
                    : "message.wukong.second_prince_of_flowing_sands.king_behold");
        } else if (move == THROW && f_19796_.m_188503_(4) == 0) {
            say(f_19796_.m_188503_(2) == 0
                    ? "message.wukong.second_prince_of_flowing_sands.king_pebble"
                    : "message.wukong.second_prince_of_flowing_sands.king_crush");
        }
        return true;
    }

    /** Places him on top of the given pillar. */
    public void perchOn(SecondPrincePillarEntity pillar) {
        this.perchId = pillar.m_20148_();
        m_20242_(true);
        Vec3 top = pillar.top();
        m_7678_(top.f_82479_, top.f_82480_, top.f_82481_, m_146908_(), 0);
        setAction(0);
    }

    @Override
    protected void approach(LivingEntity target, double distance) {
        // While perched, navigation is stopped and pinOnPerch keeps him in place.
        if (perch() != null) {
            m_21573_().m_26573_();
            return;
        }
        SecondPrincePillarEntity nearest = nearestPillar();
        if (nearest != null) {
            Vec3 base = nearest.footFacing(m_20182_());
            double side = Math.hypot(base.f_82479_ - m_20185_(), base.f_82481_ - m_20189_());
            // The climb starts within 1 block horizontally of the pillar foot and under 2 blocks
            // of height difference from the pillar.
            if (side < 1.0 && Math.abs(nearest.m_20186_() - m_20186_()) < 2) {
                climb(nearest);
            } else if (m_21573_().m_26571_() || f_19797_ % 10 == 0) {
                m_21573_().m_26519_(base.f_82479_, base.f_82480_, base.f_82481_, runSpeed());
            }
            return;
        }
        if (distance < 7) {
            // No pillar to climb: back away from the target and scold when too close.
            Vec3 away = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
            away = away.m_82556_() < 0.0001 ? randomFlat() : away.m_82541_();
            // Targets a point 6 blocks directly away from the target, re-aimed on the same 10-tick
            // rhythm.
            Vec3 spot = m_20182_().m_82549_(away.m_82490_(6));
            if (m_21573_().m_26571_() || f_19797_ % 10 == 0) {
                m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, runSpeed());
            }
            // The scolding line is limited to once every 160 ticks, and lastChide is shared with
            // reactToBlow.
            if (distance < 3.5 && f_19797_ - lastChide > 160) {
                lastChide = f_19797_;
                say("message.wukong.second_prince_of_flowing_sands.king_touch_me");
            }
            return;
        }
        m_21573_().m_26573_();
    }

    private void climb(SecondPrincePillarEntity pillar) {
        // perchId is set before the climb finishes, so climbing and finishAction can detect the
        // pillar vanishing mid-climb through perch().
        this.perchId = pillar.m_20148_();
        this.climbFrom = m_20182_();
        faceTowards(pillar.m_20182_());
        start(CLIMB, LENGTH[CLIMB]);
        m_5496_(SoundEvents.f_12435_, 1.0F, 1.4F);
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case CLIMB -> climbing(level, t);
            case PERCH -> {
                pinOnPerch();
                faceFoe(target);
                // The PERCH sound plays on tick 4 in one of three pauses.
                if (t == 4 && f_19796_.m_188503_(3) == 0) {
                    m_5496_(SoundEvents.f_12419_, 1.2F, 0.8F);
                }
            }
            case THROW -> {
                pinOnPerch();
                // He tracks the foe until the release tick, so the aim is locked at tick 15.
                if (t < THROW_AT) {
                    faceFoe(target);
                }
                if (t == 4) {
                    m_5496_(SoundEvents.f_12419_, 1.0F, 1.0F);
                }
                if (t == THROW_AT) {
                    throwRock(level, target, 0);
                }
            }
            case VOLLEY -> {
                pinOnPerch();
                if (t < VOLLEY_FROM) {
                    faceFoe(target);
                }
                // One stone goes out every second tick from tick 17 to 27, which is six stones.
                // Stone n gets fan (n/5 - 0.5) * 2, giving -1, -0.6, -0.2, 0.2, 0.6 and 1; for
                // example n = 2 gives (0.4 - 0.5) * 2 = -0.2.
                if (t >= VOLLEY_FROM && t < VOLLEY_FROM + VOLLEY_STONES * 2 && (t - VOLLEY_FROM) % 2 == 0) {
                    int n = (t - VOLLEY_FROM) / 2;
                    double fan = (n / (double) (VOLLEY_STONES - 1) - 0.5) * 2;
                    throwRock(level, target, fan);
                }
            }
            case FALL -> {
                if (t < 8) {
                    // For the first 8 ticks he is pushed 0.26 per tick along fallAway while his
                    // vertical speed is kept.
                    m_20334_(fallAway.f_82479_ * 0.26, m_20184_().f_82480_, fallAway.f_82481_ * 0.26);
                    this.f_19812_ = true;
                }
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.6, m_20189_(), 1, 0.2, 0.2, 0.2, 0.01);
                }
                // Setting actionTicks to 1 ends FALL early once he is grounded after tick 2, which
                // moves him on to DOWN.
                if (t > 2 && m_20096_()) {
                    this.actionTicks = 1;
                }
            }
            case DOWN -> {
                still();
                if (t == 0) {
                    dustBurst(level, m_20182_(), 1.0);
                    m_5496_(SoundEvents.f_11678_, 1.0F, 0.6F);
                    m_5496_(SoundEvents.f_12421_, 1.4F, 0.6F);
                }
                if (t == 20 && f_19796_.m_188503_(2) == 0) {
                    say("message.wukong.second_prince_of_flowing_sands.king_soils");
                }
            }
            case FLEE -> {
                Vec3 go = new Vec3(fleeTo.f_82479_ - m_20185_(), 0, fleeTo.f_82481_ - m_20189_());
                // He moves only while more than 1 block (squared length above 1) from fleeTo, then
                // waits in place until the 50 ticks run out.
                if (go.m_82556_() > 1.0) {
                    go = go.m_82541_();
                    faceTowards(m_20182_().m_82549_(go));
                    m_20334_(go.f_82479_ * 0.42, m_20184_().f_82480_, go.f_82481_ * 0.42);
                    this.f_19812_ = true;
                    // When both checks hold, an upward speed of 0.42 is added while the horizontal
                    // speed is kept.
                    if (this.f_19862_ && m_20096_()) {
                        m_20334_(m_20184_().f_82479_, 0.42, m_20184_().f_82481_);
                    }
                }
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1, m_20189_(), 2, 0.2, 0.05, 0.2, 0.01);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case CLIMB -> {
                SecondPrincePillarEntity pillar = perch();
                // If the pillar fell during the climb, he drops back to the ground state and rests
                // 5 ticks.
                if (pillar == null) {
                    this.perchId = null;
                    m_20242_(false);
                    rest(5);
                    return;
                }
                pinOnPerch();
                m_5496_(SoundEvents.f_12419_, 1.4F, 0.9F);
                // The summit line is gated to at most once every 400 ticks.
                if (f_19797_ > nextLine) {
                    nextLine = f_19797_ + 400;
                    say("message.wukong.second_prince_of_flowing_sands.king_high_place");
                }
                // This PERCH lasts 12 ticks rather than its usual 40, so the first attack comes
                // soon after arriving.
                start(PERCH, 12);
            }
            case PERCH -> rest(4);
            // The rest after a THROW is 18 to 35 ticks, and after a VOLLEY 30 to 44 ticks.
            case THROW -> rest(18 + f_19796_.m_188503_(18));
            case VOLLEY -> rest(30 + f_19796_.m_188503_(15));
            case FALL -> start(DOWN, LENGTH[DOWN]);
            case DOWN -> start(GETUP, LENGTH[GETUP]);
            case GETUP -> rest(2);
            case FLEE -> {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.6, m_20189_(), 30, 0.5, 0.5, 0.5, 0.05);
                level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.6, m_20189_(), 12, 0.4, 0.4, 0.4, 0.05);
                // The two particle bursts mark the vanish; the entity is removed in place of
                // dying.
                this.m_146870_();
            }
            default -> rest(10);
        }
    }

    private void climbing(ServerLevel level, int t) {
        SecondPrincePillarEntity pillar = perch();
        if (pillar == null) {
            this.actionTicks = 1; // pillar gone during the climb
            return;
        }
        m_20242_(true);
        m_21573_().m_26573_();
        Vec3 top = pillar.top();
        Vec3 base = pillar.footFacing(climbFrom);
        Vec3 at;
        if (t < CLIMB_UP) {
            // Example: at t = 5 the share is 6/12 = 0.5, so he sits halfway between the pillar's y
            // and 0.4 below the top.
            double share = (t + 1) / (double) CLIMB_UP;
            at = new Vec3(base.f_82479_, pillar.m_20186_() + (top.f_82480_ - pillar.m_20186_() - 0.4) * share,
                    base.f_82481_);
        } else {
            // Final hop over the lip up onto the platform.
            double share = (t - CLIMB_UP + 1) / (double) (LENGTH[CLIMB] - CLIMB_UP);
            Vec3 lip = new Vec3(base.f_82479_, top.f_82480_ - 0.4, base.f_82481_);
            at = lip.m_165921_(top, Math.min(1, share)).m_82520_(0,
                    Math.sin(Math.min(1, share) * Math.PI) * 0.4, 0);
        }
        // Velocity is reset and the position set directly on each tick, so the path is fully
        // scripted and ignores physics.
        m_20256_(Vec3.f_82478_);
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        faceTowards(new Vec3(pillar.m_20185_(), m_20186_(), pillar.m_20189_()));
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_12435_, 0.8F, 1.5F);
            BlockState sand = Blocks.f_50062_.m_49966_();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, sand), at.f_82479_,
                    at.f_82480_ + 0.3, at.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        }
    }

    private void pinOnPerch() {
        SecondPrincePillarEntity pillar = perch();
        // When the pillar is gone, he stands still on the ground and the stale id and flag are
        // cleared once.
        if (pillar == null) {
            if (perchId != null) {
                this.perchId = null;
                m_20242_(false);
            }
            still();
            return;
        }
        Vec3 top = pillar.top();
        m_20242_(true);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        // Re-snaps him to the pillar top on every call, so he rides a pillar that moves.
        m_6034_(top.f_82479_, top.f_82480_, top.f_82481_);
    }

    private void throwRock(ServerLevel level, @Nullable LivingEntity target, double fan) {
        // Thrown from the shoulder, leading a moving target.
        Vec3 from = bodyPoint(-0.35, m_20206_() * 0.95, 0.3);
        Vec3 to;
        if (target != null) {
            // The aim leads by six ticks of the target's horizontal velocity (the vertical part is
            // dropped) and points at half the target's height.
            Vec3 lead = target.m_20184_().m_82542_(6, 0, 6);
            to = target.m_20182_().m_82549_(lead).m_82520_(0, target.m_20206_() * 0.5, 0);
        } else {
            to = m_20182_().m_82549_(facing().m_82490_(8));
        }
        if (fan != 0) {
            Vec3 across = new Vec3(to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
            Vec3 side = new Vec3(-across.f_82481_, 0, across.f_82479_).m_82541_();
            // The side offset is fan times the larger of 2.5 and 0.3 times the horizontal
            // distance. At 20 blocks, fan 1 shifts the aim 6 blocks; at 5 blocks it shifts 2.5. A
            // random shift of up to 1.5 along the line is also added.
            to = to.m_82549_(side.m_82490_(fan * Math.max(2.5, across.m_82553_() * 0.3)))
                    .m_82549_(across.m_82541_().m_82490_((f_19796_.m_188500_() - 0.5) * 3));
        }
        SecondPrinceStoneEntity.toss(level, this, from, to, SecondPrinceConfig.stoneDamage());
        m_5496_(SoundEvents.f_12473_, 1.0F, 0.5F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        // With no live target of his own, he takes the son's live target.
        if (m_5448_() == null || !m_5448_().m_6084_()) {
            SecondPrinceEntity son = son();
            if (son != null && son.m_5448_() != null && son.m_5448_().m_6084_()) {
                m_6710_(son.m_5448_());
            }
        }
        // CLIMB and FALL are skipped because they handle the pillar themselves, and at idle he is
        // pinned on top.
        if (perchId != null && getAction() != CLIMB && getAction() != FALL) {
            if (perch() == null) {
                knockedOff();
            } else if (getAction() == 0) {
                pinOnPerch();
            }
        }
        // The opening line is spoken once, on tick 30, unless m_21525_ holds.
        if (!fleeing && f_19797_ == 30 && !m_21525_()) {
            say("message.wukong.second_prince_of_flowing_sands.king_only_hope");
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        this.unloading = !reason.m_146965_();
        super.m_142687_(reason);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        if (source.m_7639_() instanceof LivingEntity foe) {
            SecondPrinceEntity son = son();
            if (son != null) {
                son.fatherAttacked(foe);
            }
            // A hit while DOWN triggers the scolding line at most once every 120 ticks.
            if (getAction() == DOWN && f_19797_ - lastChide > 120) {
                this.lastChide = f_19797_;
                say("message.wukong.second_prince_of_flowing_sands.king_touch_me");
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_7639_() != null && isBossSide(source.m_7639_())) {
            // His own side does not harm him.
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The son is resolved before super runs, and it is told of the death only on the server.
        SecondPrinceEntity son = son();
        super.m_6667_(source);
        if (son != null && !m_9236_().f_46443_) {
            son.fatherDied();
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes his thrown stones, except when the chunk is only unloading.
        if (unloading) {
            return;
        }
        // Removes his own stones within 48 blocks of his bounding box.
        for (SecondPrinceStoneEntity stone : level.m_6443_(SecondPrinceStoneEntity.class,
                m_20191_().m_82400_(48), s -> s.m_19749_() == this)) {
            stone.m_146870_();
        }
    }

    @Override
    protected boolean dropsRelicNow() {
        // No relic when he got away.
        return !fleeing;
    }

    /**
     * Returns false for every distance and source.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (sonId != null) {
            tag.m_128362_("Son", sonId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.sonId = tag.m_128403_("Son") ? tag.m_128342_("Son") : null;
        // perchId is not saved, so after loading he starts on the ground and has to find and climb
        // a pillar again.
        this.perchId = null;
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_12419_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12421_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12420_;
    }

    @Override
    public float m_6100_() {
        // The pitch falls between 0.65 and 0.75.
        return 0.65F + f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12422_, 0.4F, 0.9F);
    }

    /** Climb progress 0..1 for the given age in ticks. */
    public static float climbShare(float age) {
        return Mth.m_14036_(age / CLIMB_UP, 0.0F, 1.0F);
    }
}
