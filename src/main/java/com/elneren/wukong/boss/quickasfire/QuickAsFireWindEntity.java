/*
 * Runs a flying boss that circles its foe and, when the director grants a move, performs an action
 * timeline: gusts, a gale cone, an inhale that pulls in the loose flames it owns and turns them
 * into a fire wall, and a rise, spin and dive that ends stuck in the ground. Each action is an id
 * with a tick length in LENGTH. whileActing drives it tick by tick, and finishAction picks the
 * action that follows, so a move is a chain such as DIVE_RISE, DIVE_SPIN, DIVE, STUCK, RISE. The
 * entity is linked to a fire brother by UUID, and their calls to each other drive the tired cue,
 * the enrage after the brother falls, and who clears the fight on death. Heavy blows from close
 * below, head hits and crashes drop him into FALL then DOWN, with downTicks setting how long he
 * stays down.
 */
package com.elneren.wukong.boss.quickasfire;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The wind brother of Quick as Fire: a flying boss that shoots gusts, blows a gale cone, inhales the loose
 * flames around him to breathe a wall of fire, and spins up to dive at his foe. A heavy blow from close by
 * knocks him out of the air.
 */
public class QuickAsFireWindEntity extends ChapterBossEntity {

    public static final float WIDTH = 2.2F;
    public static final float HEIGHT = 2.6F;

    /** Hover height above the ground under him. */
    public static final double HOVER = 2.6;

    /**
     * Action ids index LENGTH; 0 is kept for no action, which startMove and the idle hover in
     * m_8119_ test for.
     */
    public static final int ARRIVE = 1;
    public static final int SHOT_DRAW = 2;
    public static final int SHOT = 3;
    public static final int GALE_DRAW = 4;
    public static final int GALE = 5;
    public static final int INHALE = 6;
    public static final int FIRE_WALL = 7;
    /** Climb to the spin point above the foe before the dive. */
    public static final int DIVE_RISE = 8;
    public static final int DIVE_SPIN = 9;
    public static final int DIVE = 10;
    public static final int STUCK = 11;
    public static final int RISE = 12;
    public static final int FALL = 13;
    public static final int DOWN = 14;
    public static final int ENRAGE = 15;
    public static final int ACTION_COUNT = 16;

    /**
     * Natural length in ticks of each action, indexed by the ids above and sized by ACTION_COUNT
     * so the highest id fits.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[ARRIVE] = 30;
        LENGTH[SHOT_DRAW] = 14;
        LENGTH[SHOT] = 30;
        LENGTH[GALE_DRAW] = 16;
        LENGTH[GALE] = 54;
        LENGTH[INHALE] = 60;
        LENGTH[FIRE_WALL] = 60;
        LENGTH[DIVE_RISE] = 16;
        LENGTH[DIVE_SPIN] = 22;
        LENGTH[DIVE] = 18;
        LENGTH[STUCK] = 46;
        LENGTH[RISE] = 14;
        LENGTH[FALL] = 20;
        LENGTH[DOWN] = 60;   // natural length; the downed timer is authoritative
        LENGTH[ENRAGE] = 30;
    }

    public static final int[] MOVES = {SHOT_DRAW, GALE_DRAW, INHALE, DIVE_RISE};
    /**
     * Ticks within the SHOT action at which a gust is released; each must be below LENGTH[SHOT] or
     * that gust never fires.
     */
    public static final int[] SHOTS = {2, 12, 22};

    public static final double GALE_REACH = 7.5;
    public static final double GALE_HALF_ANGLE = 28.0;
    public static final double WALL_HALF_ANGLE = 42.0;
    public static final double DIVE_SPEED = 1.25;

    /**
     * Fractions of the attack value set to 18.0 in createAttributes; with that value a gale tick
     * deals 3.6, a fire wall tick 6.3 and a dive 27.
     */
    private static final float GALE_HIT = 0.2F;
    private static final float WALL_HIT = 0.35F;
    private static final float DIVE_HIT = 1.5F;
    /** How long a scattered fire stays lit. */
    private static final int FLAME_LIFE = 200;

    /**
     * Count of flames drawn in during the current inhale, held in synched data. It is reset when
     * INHALE starts and again when FIRE_WALL ends, and it sets the wall's reach.
     */
    private static final EntityDataAccessor<Integer> DATA_ABSORBED =
            SynchedEntityData.m_135353_(QuickAsFireWindEntity.class, EntityDataSerializers.f_135028_);

    /**
     * UUID of the linked fire brother; fire() resolves it to a live entity, so it can outlive the
     * brother it names.
     */
    @Nullable
    private UUID fireId;
    /**
     * Set by brotherFell and consumed once by checkPhases, which starts the enrage.
     */
    private boolean brotherFell;
    /** The husk the fire brother left behind, if any. */
    @Nullable
    private UUID huskId;
    /**
     * Tick count until which the inhale is wanted; -1 means no cue. brotherTired sets it and
     * chooseMove clears it once the inhale starts.
     */
    private int inhaleCueUntil = -1;
    /**
     * Both cooldowns start nonzero, so neither inhale nor dive is picked in the first seconds.
     * tickCooldowns counts them to zero and startMove resets each to 300.
     */
    private int inhaleCooldown = 100;
    private int diveCooldown = 200;
    /**
     * Extra dives to chain after RISE while enraged; knockDown clears it so a downed boss does not
     * resume the chain.
     */
    private int divesLeft;
    /**
     * Length handed to DOWN when FALL ends; knockDown sets it each time, for example 80 after a
     * head hit or 40 after the fire wall.
     */
    private int downTicks = LENGTH[DOWN];

    // Flight state.
    private double orbit;
    /**
     * Orbit direction, +1 or -1; approach flips it at random.
     */
    private int orbitTurn = 1;
    /**
     * spinCenter is set by beginDive. diveTo is updated each spin tick and diveFrom once when the
     * dive starts, so the dive line is fixed for the whole DIVE action.
     */
    private Vec3 spinCenter = Vec3.f_82478_;
    private Vec3 diveTo = Vec3.f_82478_;
    private Vec3 diveFrom = Vec3.f_82478_;
    /**
     * Angle of his position around spinCenter when the spin starts, so the circle begins where he
     * already is rather than snapping to angle zero.
     */
    private double spinStart;

    /**
     * Repeat tracking for chooseMove: sameMove counts how many times in a row lastMove was
     * started.
     */
    private int lastMove = -1;
    private int sameMove;
    /**
     * Starts far in the past so the first unforced line is not held back by the 160-tick throttle
     * in line().
     */
    private int lastLine = -400;
    /**
     * True when removal is an unload rather than a kill, read by cleanUp.
     */
    private boolean unloading;

    /**
     * Starts floating, with a random orbit angle so several instances do not circle in step.
     */
    public QuickAsFireWindEntity(EntityType<? extends QuickAsFireWindEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.f_21364_ = 120;
        this.m_20242_(true);   // he floats unless knocked down
        this.orbit = f_19796_.m_188500_() * 6.2831855F;
    }

    /**
     * Base stats; the 18.0 entry is the attack value read back through m_21133_ for every damage
     * fraction in this class.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 353.0)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22280_, 0.4);
    }

    @Override
    protected double configuredHealth() {
        return QuickAsFireConfig.windHealth();
    }

    @Override
    protected double configuredDamage() {
        return QuickAsFireConfig.windDamage();
    }

    @Override
    protected void m_8097_() {
        // super registers the base data first; this adds the absorbed counter starting at 0.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ABSORBED, 0);
    }

    @Override
    protected void m_8099_() {
        // super adds the base goals first, so the WaterAvoidingRandomStrollGoal it may add exists
        // to be removed; a strolling goal would fight the orbit flight in approach.
        super.m_8099_();
        this.f_21345_.m_262460_(goal -> goal instanceof WaterAvoidingRandomStrollGoal);
    }

    /**
     * Only the arrival action is untouchable.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == ARRIVE;
    }

    @Override
    protected double keepDistance() {
        return 64.0;
    }

    public boolean isEnraged() {
        return getForm() == 1;
    }

    /**
     * Same three actions that m_8119_ treats as grounded, where floating is not restored.
     */
    public boolean isDowned() {
        int a = getAction();
        return a == FALL || a == DOWN || a == STUCK;
    }

    public int absorbed() {
        return this.f_19804_.m_135370_(DATA_ABSORBED);
    }

    private void setAbsorbed(int v) {
        this.f_19804_.m_135381_(DATA_ABSORBED, v);
    }

    @Nullable
    public UUID fireId() {
        return fireId;
    }

    @Nullable
    public QuickAsFireEntity fire() {
        // Returns null on the client, when no brother is linked, or when the linked entity is
        // missing, is not a QuickAsFireEntity, or fails m_6084_.
        if (fireId == null || !(m_9236_() instanceof ServerLevel sl)) return null;
        return sl.m_8791_(fireId) instanceof QuickAsFireEntity f && f.m_6084_() ? f : null;
    }

    // ------------------------------------------------------------------ links

    void setFire(QuickAsFireEntity fire) {
        // Only stores the link; rejoin is the path that also resets state and links the brother
        // back.
        this.fireId = fire.m_20148_();
    }

    /** Pair with a new fire brother, clearing the old fight first. */
    void rejoin(QuickAsFireEntity fire) {
        // The old fight is cleared under the old brother's UUID before fireId is overwritten;
        // after that the id is lost. Form 0 drops any enrage from the earlier pairing.
        if (m_9236_() instanceof ServerLevel sl && fireId != null) {
            QuickAsFireEntity.clearFight(sl, m_20182_(), fireId);
        }
        this.fireId = fire.m_20148_();
        this.huskId = null;
        this.brotherFell = false;
        setForm(0);
        fire.setWind(this);
    }

    void arrive() {
        // ARRIVE is untouchable, and finishAction follows it with a 30-tick rest.
        start(ARRIVE, LENGTH[ARRIVE]);
    }

    /** The brother is tiring: inhaling his flames is wanted for a while. */
    void brotherTired() {
        // Opens a 140-tick window in which chooseMove prefers INHALE when enough flames are
        // around; the quip plays one time in three, subject to the line throttle.
        this.inhaleCueUntil = f_19797_ + 140;
        if (f_19796_.m_188503_(3) == 0) line("message.wukong.quick_as_fire.wind_lazy", false);
    }

    void cheer() {
        line("message.wukong.quick_as_fire.wind_keep_rolling", false);
    }

    /**
     * The fire brother fell.
     *
     * @param husk the husk he left behind, if any
     */
    void brotherFell(@Nullable QuickAsFireHuskEntity husk) {
        // Only the flag is set here; the enrage itself starts on the next checkPhases call.
        this.brotherFell = true;
        this.huskId = husk == null ? null : husk.m_20148_();
    }

    /** Singed by his brother's fire. */
    void singedBy(QuickAsFireEntity fire, float damage) {
        // The quip needs both a landed hit and a one-in-two roll.
        this.m_20254_(3);
        if (this.m_6469_(this.m_269291_().m_269549_(), damage) && f_19796_.m_188503_(2) == 0) {
            line("message.wukong.quick_as_fire.wind_singed", false);
        }
    }

    /** A knocked head (the fire brother or his husk) struck him; it hurts and knocks him down. */
    public void hitByHead(Entity head, @Nullable Entity by) {
        // The damage source is credited to the player or living entity that knocked the head,
        // falling back to a generic source when neither is given.
        DamageSource src = by instanceof Player p ? m_269291_().m_269075_(p)
                : by instanceof LivingEntity l ? m_269291_().m_269333_(l)
                : m_269291_().m_269264_();
        this.f_19802_ = 0;
        this.m_6469_(src, QuickAsFireConfig.knockAwayDamage());
        // He is knocked down only if he survives the hit; the particles and sound play either way.
        if (m_6084_()) {
            line(head instanceof QuickAsFireHuskEntity ? "message.wukong.quick_as_fire.wind_dead_harm"
                    : "message.wukong.quick_as_fire.wind_watch_it", true);
            knockDown(Vec3.f_82478_, 80);
        }
        if (m_9236_() instanceof ServerLevel sl) {
            Vec3 c = center();
            sl.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 30, 0.8, 0.8, 0.8, 0.5);
            sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.8, 0.8, 0.8, 0.1);
        }
        this.m_5496_(SoundEvents.f_11668_, 1.2F, 0.7F);
    }

    // ------------------------------------------------------------------ director hooks

    @Override
    protected void tickCooldowns() {
        // Counted down once per call and clamped at 0, which chooseMove and chooseMove's INHALE
        // check read as ready.
        inhaleCooldown = Math.max(0, inhaleCooldown - 1);
        diveCooldown = Math.max(0, diveCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Runs before chooseMove; returning true spends this decision on the enrage, and the
        // enraged check stops a second ENRAGE once form 1 is set.
        if (brotherFell && !isEnraged()) {
            brotherFell = false;
            faceFoe(target);
            start(ENRAGE, LENGTH[ENRAGE]);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // The inhale is wanted while the cue is open or when no live brother exists; it also needs
        // the cooldown at 0 and at least three drawable flames, otherwise he falls through to the
        // weighted pick.
        boolean wants = f_19797_ < inhaleCueUntil || fire() == null;
        if (inhaleCooldown == 0 && wants && flamesToDraw(level).size() >= 3) {
            inhaleCueUntil = -1;
            return startMove(INHALE);
        }
        boolean enraged = isEnraged();
        // Weights by distance and form. Not enraged at distance 10 with the dive ready gives shot
        // 4, gale 2 and dive 1, total 7. At distance 25 only the shot has weight (1), and dive too
        // if ready and enraged.
        int shot = dist > 4 && dist < 22 ? (enraged ? 2 : 4) : 1;
        int gale = dist < 12 ? (enraged ? 1 : 2) : 0;
        int dive = enraged ? 5 : (diveCooldown == 0 && dist < 18 ? 1 : 0);
        // After the same move twice in a row its weight drops to 0 for this pick. The enraged dive
        // is exempt, so an enraged boss can dive repeatedly.
        if (sameMove >= 2) {
            if (lastMove == SHOT_DRAW) shot = 0;
            else if (lastMove == GALE_DRAW) gale = 0;
            else if (lastMove == DIVE_RISE && !enraged) dive = 0;
        }
        int total = shot + gale + dive;
        if (total == 0) return false;
        // r in [0, total) falls in the shot band first, then gale, then dive: with weights 4, 2,
        // 1, r 0 to 3 shoots, 4 to 5 gales and 6 dives.
        int r = f_19796_.m_188503_(total);
        return startMove(r < shot ? SHOT_DRAW : (r < shot + gale ? GALE_DRAW : DIVE_RISE));
    }

    public boolean startMove(int move) {
        // Refused while any action runs or off the server; the repeat counter is updated only
        // after this check passes.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        // Counts consecutive starts of the same move: SHOT_DRAW, SHOT_DRAW gives 2, and any other
        // move resets it to 1.
        sameMove = move == lastMove ? sameMove + 1 : 1;
        lastMove = move;
        faceFoe(target);
        switch (move) {
            case SHOT_DRAW -> {
                start(SHOT_DRAW, LENGTH[SHOT_DRAW]);
            }
            case GALE_DRAW -> {
                start(GALE_DRAW, LENGTH[GALE_DRAW]);
                if (f_19796_.m_188503_(3) == 0) line(f_19796_.m_188503_(2) == 0
                        ? "message.wukong.quick_as_fire.wind_blow" : "message.wukong.quick_as_fire.wind_your_head", false);
            }
            case INHALE -> {
                setAbsorbed(0);
                inhaleCooldown = 300;
                start(INHALE, LENGTH[INHALE]);
            }
            case DIVE_RISE -> {
                // Enraged, 1 or 2 extra dives are queued for RISE to chain; otherwise none.
                divesLeft = isEnraged() ? 1 + f_19796_.m_188503_(2) : 0;
                diveCooldown = 300;
                beginDive(target);
                if (f_19796_.m_188503_(3) == 0) line(f_19796_.m_188503_(2) == 0
                        ? "message.wukong.quick_as_fire.wind_bite" : "message.wukong.quick_as_fire.wind_skinny_monkey", false);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    public void holdMoves(int ticks) {
        // Only lengthens moveCooldown, never shortens it, so overlapping holds keep the longest.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    private void breather() {
        // Enraged rests last 10 to 18 ticks, otherwise 28 to 49.
        rest(isEnraged() ? 10 + f_19796_.m_188503_(9) : 28 + f_19796_.m_188503_(22));
    }

    @Override
    protected void approach(LivingEntity target, double dist) {
        // Flight is steered by velocity in glideTo, so the navigation is stopped first.
        m_21573_().m_26573_();
        // Circle the foe, now and then reversing direction.
        if (f_19796_.m_188503_(240) == 0) this.orbitTurn = -this.orbitTurn;
        orbit += 0.012 * this.orbitTurn;
        double radius = isEnraged() ? 5.0 : 6.5;
        // Radius wobbles by up to 1.6 over time, with the entity id offsetting the phase; not
        // enraged it ranges 4.9 to 8.1.
        radius += Math.sin(f_19797_ * 0.013 + this.m_19879_()) * 1.6;
        Vec3 p = new Vec3(target.m_20185_() + Math.cos(orbit) * radius, target.m_20186_(),
                target.m_20189_() + Math.sin(orbit) * radius);
        // The orbit point uses the foe's height only to find the ground; he then hovers HOVER
        // above that ground with a 0.25 bob.
        double floor = groundUnder(p);
        Vec3 want = new Vec3(p.f_82479_, floor + HOVER + Math.sin(f_19797_ * 0.08) * 0.25, p.f_82481_);
        glideTo(want, 0.3, 0.06);
        lookAtFoe(target, 8.0F);
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Called each tick of the running action with t counting up from 0; the single-tick cues
        // below fire only at their exact t.
        switch (action) {
            case ARRIVE -> {
                hold();
                if (target != null) lookAtFoe(target, 10.0F);
                // The burst at t 6 and the line at t 24 both fall inside ARRIVE's 30 ticks.
                if (t == 6) {
                    Vec3 c = center();
                    level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 1.4, 1.0, 1.4, 0.12);
                    this.m_5496_(SoundEvents.f_11893_, 2.0F, 0.7F);
                    this.m_5496_(SoundEvents.f_11886_, 0.8F, 1.2F);
                }
                if (t == 24) line("message.wukong.quick_as_fire.wind_arrive", true);
            }
            case SHOT_DRAW -> {
                hold();
                if (target != null) lookAtFoe(target, 8.0F);
                drawInAir(level, t);
                if (t == 2) this.m_5496_(SoundEvents.f_12227_, 1.4F, 0.6F);
            }
            case SHOT -> shoot(level, target, t);
            case GALE_DRAW -> {
                // Aiming 0.6 above himself at 0.1 per tick makes him drift upward while drawing
                // breath.
                glideTo(m_20182_().m_82520_(0, 0.6, 0), 0.1, 0.2);
                if (target != null) lookAtFoe(target, 8.0F);
                drawInAir(level, t);
            }
            case GALE -> gale(level, target, t);
            case INHALE -> inhale(level, target, t);
            case FIRE_WALL -> fireWall(level, target, t);
            case DIVE_RISE -> {
                // Climbs toward the spin point at up to 0.5 per tick; whatever distance is left
                // when the 16 ticks end is covered by the spin's velocity steps.
                glideTo(spinCenter, 0.5, 0.25);
                if (target != null) lookAtFoe(target, 10.0F);
                if (t % 2 == 0) level.m_8767_(ParticleTypes.f_123796_,
                        m_20185_(), m_20186_() + 0.3, m_20189_(), 2, 0.5, 0.2, 0.5, 0.02);
            }
            case DIVE_SPIN -> diveSpin(level, target, t);
            case DIVE -> dive(level, t);
            case STUCK -> {
                still();
                if (t % 6 == 0) {
                    Vec3 at = bodyPoint(0, 0.4, 1.0);
                    groundCrack(level, at, 0.5);
                    level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + HEIGHT, m_20189_(), 3, 0.5, 0.2, 0.5, 0.1);
                }
                if (t == 4) line("message.wukong.quick_as_fire.wind_stuck", false);
                if (t % 10 == 5) this.m_5496_(SoundEvents.f_11866_, 0.8F, 0.7F);
            }
            case RISE -> {
                Vec3 want = new Vec3(m_20185_(), groundUnder(m_20182_()) + HOVER, m_20189_());
                glideTo(want, 0.3, 0.2);
                if (target != null) lookAtFoe(target, 8.0F);
                if (t == 0) {
                    dustBurst(level, m_20182_(), 1.4);
                    this.m_5496_(SoundEvents.f_11893_, 1.4F, 1.0F);
                }
            }
            case FALL -> {
                // Landing ends FALL early. t above 1 skips the first ticks, so the small upward
                // push from knockDown can lift him clear first.
                if (t > 1 && m_20096_()) actionTicks = 1;
            }
            case DOWN -> {
                still();
                if (t == 0) {
                    dustBurst(level, m_20182_(), 1.8);
                    this.m_5496_(SoundEvents.f_11668_, 0.7F, 0.5F);
                    this.m_5496_(SoundEvents.f_11866_, 1.4F, 0.6F);
                }
                if (t == 5) line("message.wukong.quick_as_fire.wind_fall_hurt", false);
                if (t % 8 == 0) level.m_8767_(ParticleTypes.f_123797_,
                        m_20185_(), m_20186_() + 1.6, m_20189_(), 4, 0.6, 0.2, 0.6, 0.1);
            }
            case ENRAGE -> {
                hold();
                if (target != null) lookAtFoe(target, 10.0F);
                if (t == 2) line("message.wukong.quick_as_fire.wind_free", true);
                // The visual burst at t 10 comes before the form change at t 12, which is when
                // isEnraged turns true.
                if (t == 10) {
                    Vec3 c = center();
                    DivineLightEntity.ring(level, c, new Vec3(0, 1, 0), 3.0, 0xE4F0FF, 0.35F, 12);
                    level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_, c.f_82481_, 50, 1.6, 1.0, 1.6, 0.2);
                    this.m_5496_(SoundEvents.f_12363_, 1.8F, 1.3F);
                    this.m_5496_(SoundEvents.f_11893_, 2.0F, 0.6F);
                }
                if (t == 12) setForm(1);
            }
            default -> hold();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when an action's time runs out and chooses what follows; chained actions start here
        // instead of through startMove, so they skip the busy check and the repeat counter.
        switch (action) {
            case ARRIVE -> rest(30);
            // The draw-up actions each hand on to their attack, so SHOT_DRAW then SHOT spans 44
            // ticks.
            case SHOT_DRAW -> start(SHOT, LENGTH[SHOT]);
            case GALE_DRAW -> {
                start(GALE, LENGTH[GALE]);
                this.m_5496_(SoundEvents.f_11886_, 1.2F, 0.8F);
            }
            case INHALE -> {
                // With nothing absorbed the inhale ends in a plain rest and no wall.
                if (absorbed() > 0) {
                    start(FIRE_WALL, LENGTH[FIRE_WALL]);
                    line(f_19796_.m_188503_(2) == 0
                            ? "message.wukong.quick_as_fire.wind_scatter" : "message.wukong.quick_as_fire.wind_fire_rides", true);
                    this.m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
                    this.m_5496_(SoundEvents.f_11894_, 0.6F, 1.6F);
                } else {
                    breather();
                }
            }
            case FIRE_WALL -> {
                setAbsorbed(0);
                knockDown(Vec3.f_82478_, 40);   // a small stagger
            }
            case DIVE_RISE -> {
                // Angle from spinCenter to his current position, in the same x and z order
                // diveSpin uses with cos and sin, so the circle starts at his position.
                this.spinStart = Math.atan2(m_20189_() - spinCenter.f_82481_, m_20185_() - spinCenter.f_82479_);
                start(DIVE_SPIN, LENGTH[DIVE_SPIN]);
                this.m_5496_(SoundEvents.f_12232_, 2.0F, 0.8F);
            }
            case DIVE_SPIN -> {
                // The dive line is fixed here, from his centre now toward diveTo as last set by
                // the spin.
                diveFrom = center();
                start(DIVE, LENGTH[DIVE]);
                this.m_5496_(SoundEvents.f_12232_, 2.0F, 0.6F);
                this.m_5496_(SoundEvents.f_11893_, 1.6F, 0.9F);
            }
            case DIVE -> impact(level);
            // STUCK always leads to RISE; RISE then chains another dive or rests.
            case STUCK -> start(RISE, LENGTH[RISE]);
            case RISE -> {
                m_146926_(0);
                // Enraged, he chains the dives he has left.
                if (divesLeft > 0 && isEnraged() && target != null) {
                    divesLeft--;
                    beginDive(target);
                } else {
                    breather();
                }
            }
            case ENRAGE -> rest(10);
            // FALL gives way to DOWN for downTicks rather than LENGTH[DOWN], so the cause of the
            // knockdown sets how long he lies.
            case FALL -> start(DOWN, downTicks);
            case DOWN -> {
                // He gets up by himself.
                start(RISE, LENGTH[RISE]);
            }
            default -> breather();
        }
    }

    /** Three gusts at the foe, aimed where it is heading. */
    private void shoot(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (target != null) lookAtFoe(target, 8.0F);
        hold();
        // Checks each entry of SHOTS, so exactly one gust goes out on each listed tick.
        for (int i = 0; i < SHOTS.length; i++) {
            if (t != SHOTS[i]) continue;
            Vec3 from = mouth();
            Vec3 to;
            if (target == null) {
                to = from.m_82549_(facing().m_82490_(10)).m_82492_(0, 3, 0);
            } else {
                // Leads the foe by four ticks of its horizontal speed and aims at half its height;
                // vertical speed is ignored.
                Vec3 lead = target.m_20184_().m_82542_(4, 0, 4);
                to = target.m_20182_().m_82549_(lead).m_82520_(0, target.m_20206_() * 0.5, 0);
            }
            QuickAsFireGustEntity.blow(level, this, from, target, to, 0.7);
            // Recoil: a small push back from the shot.
            this.m_20256_(facing().m_82490_(-0.08));
            level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_, 8, 0.2, 0.2, 0.2, 0.06);
            if (i == 0 && f_19796_.m_188503_(3) == 0) {
                line(f_19796_.m_188503_(3) == 0 ? "message.wukong.quick_as_fire.wind_more_wind"
                        : (f_19796_.m_188503_(2) == 0 ? "message.wukong.quick_as_fire.wind_boom"
                        : "message.wukong.quick_as_fire.wind_gale_blast"), false);
            }
        }
    }

    /**
     * Gale: he hovers close to the foe and blows a cone of wind from his mouth that hurts, pushes and slows
     * whatever is in it.
     */
    private void gale(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (target != null) {
            // Places himself 3.6 blocks from the foe on his own side, 1.2 above the ground there,
            // so the cone from his mouth covers it.
            Vec3 out = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
            // When he is right above the foe the flat offset vanishes and the reverse of his
            // facing is used, avoiding a zero-length normalise.
            out = out.m_82556_() < 1.0E-4 ? facing().m_82548_() : out.m_82541_();
            Vec3 want = target.m_20182_().m_82549_(out.m_82490_(3.6));
            glideTo(new Vec3(want.f_82479_, groundUnder(want) + 1.2, want.f_82481_), 0.22, 0.06);
            lookAtFoe(target, 4.0F);
        } else {
            hold();
        }
        Vec3 from = mouth();
        Vec3 dir = lookDirection();

        // Every 6 ticks, hit the foes inside the cone, measured from the mouth.
        if (t % 6 == 0) {
            // With the attack at 18.0 each gale hit deals 3.6, every 6 ticks.
            float dmg = (float) m_21133_(Attributes.f_22281_) * GALE_HIT;
            for (LivingEntity foe : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(GALE_REACH + 1),
                    this::isFoe)) {
                Vec3 d = foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.5, 0).m_82546_(from);
                double dist = d.m_82553_();
                // Reach is measured from the mouth to the foe's middle plus half its width. A foe
                // at the mouth itself is skipped because the direction would divide by near zero.
                if (dist > GALE_REACH + foe.m_20205_() * 0.5 || dist < 1.0E-3) continue;
                double angle = Math.toDegrees(Math.acos(Mth.m_14008_(d.m_82490_(1 / dist).m_82526_(dir), -1, 1)));
                // Angle between the gale direction and the line to the foe, clamped into acos
                // range; foes wider than 36 degrees off it are missed.
                if (angle > 36.0) continue;
                // Pushed along the direction of the gale.
                if (hurtFoe(foe, dmg, dir, 0.55, 0.12)) {
                    foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 25, 1), this);
                }
            }
        }

        // Particles down the whole length of the gale.
        for (int i = 0; i < 2; i++) {
            // Particles spread wider the farther along the gale they appear, giving the cone its
            // shape; count 0 makes the three offsets act as their velocity.
            double dist = 1 + f_19796_.m_188500_() * GALE_REACH;
            Vec3 at = from.m_82549_(dir.m_82490_(dist)).m_82520_(
                    (f_19796_.m_188500_() - 0.5) * dist * 0.6,
                    (f_19796_.m_188500_() - 0.5) * dist * 0.4,
                    (f_19796_.m_188500_() - 0.5) * dist * 0.6);
            Vec3 v = dir.m_82490_(0.6);
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 0,
                    v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
        }
        if (t % 12 == 0) {
            this.m_5496_(SoundEvents.f_11886_, 0.7F, 1.1F + f_19796_.m_188501_() * 0.2F);
            this.m_5496_(SoundEvents.f_11893_, 0.8F, 1.3F);
        }
    }

    /** Inhale: settle low and draw in the loose flames around him. */
    private void inhale(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Sinks to 1.8 above the ground under him, more slowly than his usual glide.
        Vec3 want = new Vec3(m_20185_(), groundUnder(m_20182_()) + 1.8, m_20189_());
        glideTo(want, 0.15, 0.1);
        if (target != null) lookAtFoe(target, 4.0F);
        if (t == 4) line("message.wukong.quick_as_fire.wind_inhale", true);
        if (t == 6) {
            List<QuickAsFireFlameEntity> flames = flamesToDraw(level);
            // sweep matches the 26-block search radius of flamesToDraw, so the farthest flames
            // wait up to about 18 ticks.
            double sweep = 26;
            Vec3 hole = mouth();
            for (QuickAsFireFlameEntity f : flames) {
                double dist = f.m_20182_().m_82554_(hole);
                // Farther flames wait longer before they start toward him.
                int delay = (int) ((dist / sweep) * 18.0) + f_19796_.m_188503_(4);
                // A flame 13 blocks off waits 9 to 12 ticks and is given 10 + 10 = 20 for the
                // draw.
                f.drawInto(this, delay, 10 + (int) (dist * 0.8));
            }
            this.m_5496_(SoundEvents.f_11886_, 1.4F, 0.7F);
        }
        // A ring of particles circling him.
        Vec3 c = center();
        // Three particles evenly spaced around a 2.4-block circle, turning by 0.5 radians every
        // tick.
        if (t % 2 == 0) {
            for (int i = 0; i < 3; i++) {
                double a = t * 0.5 + i * 6.2831855F / 3.0;
                double r = 2.4;
                double y = Math.sin(t * 0.21 + i) * 1.2;
                level.m_8767_(ParticleTypes.f_123796_, c.f_82479_ + Math.cos(a) * r, c.f_82480_ + y,
                        c.f_82481_ + Math.sin(a) * r, 1, 0.05, 0.05, 0.05, 0.01);
            }
        }
        if (t % 12 == 6) {
            this.m_5496_(SoundEvents.f_11936_, 1.6F, 0.6F);
            this.m_5496_(SoundEvents.f_11702_, 1.0F, 0.7F);
        }
    }

    /**
     * Fire Wall: a cone of fire in front of him whose front edge grows over the action. It burns foes near
     * the ground inside it and leaves lingering flames behind.
     */
    private void fireWall(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (target != null) {
            // Creeps toward the foe at most 0.13 a tick, aiming a little past his own position, so
            // the wall sweeps slowly forward.
            Vec3 out = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // If the foe is straight below, he aims at his own position instead of normalising a
            // zero vector.
            Vec3 want = out.m_82556_() < 1.0E-4 ? m_20182_() : m_20182_().m_82549_(out.m_82541_().m_82490_(1.04));
            glideTo(new Vec3(want.f_82479_, groundUnder(want) + 1.4, want.f_82481_), 0.13, 0.12);
            lookAtFoe(target, 2.5F);
        } else {
            hold();
        }
        double reach = wallReach();
        double front = wallFront(reach, t);
        Vec3 facing = facing();

        // Every 5 ticks foes in a box as wide as the current front edge are checked; with the
        // attack at 18.0 each hit deals 6.3 and sets fire for 6.
        if (t % 5 == 0) {
            float dmg = (float) m_21133_(Attributes.f_22281_) * WALL_HIT;
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(front + 1, 4, front + 1), this::isFoe)) {
                Vec3 dd = new Vec3(foe.m_20185_() - m_20185_(), 0, foe.m_20189_() - m_20189_());
                double dist = dd.m_82553_();
                // Only foes close to the ground under them, and not far below him, are caught.
                double rise = foe.m_20186_() - groundUnder(foe.m_20182_());
                // A foe is skipped if it is past the front edge plus half its width, more than 3.5
                // above its own ground, or over 4 below him.
                if (dist > front + foe.m_20205_() * 0.5 || rise > 3.5 || foe.m_20186_() < m_20186_() - 4) continue;
                // Foes within 0.8 skip the angle test, so one right beside him is caught even
                // behind him.
                if (dist > 0.8 && Math.toDegrees(Math.acos(Mth.m_14008_(dd.m_82490_(1 / dist)
                        .m_82526_(facing), -1, 1))) > WALL_HALF_ANGLE) continue;
                if (hurtFoe(foe, dmg, dd, 0.4, 0.15)) {
                    foe.m_20254_(6);
                }
            }
        }

        // Every 8 ticks a flame is left at a random angle inside the wall, 50 to 95 percent of the
        // way to the front edge; these are flames a later inhale can draw.
        if (t % 8 == 4) {
            // Leave a lingering flame somewhere inside the wall.
            double a = Math.toRadians((f_19796_.m_188500_() * 2 - 1) * WALL_HALF_ANGLE);
            Vec3 dir = new Vec3(facing.f_82479_ * Math.cos(a) - facing.f_82481_ * Math.sin(a), 0,
                    facing.f_82479_ * Math.sin(a) + facing.f_82481_ * Math.cos(a));
            // Rotates his flat facing by the random angle in the horizontal plane before stepping
            // along it.
            QuickAsFireFlameEntity.spawn(level, this, m_20182_().m_82549_(dir.m_82490_(front * (0.5 + f_19796_.m_188500_() * 0.45))), 1.1, FLAME_LIFE);
        }

        // Five flame particles each tick, raised from the ground under each point so they follow
        // slopes.
        for (int i = 0; i < 5; i++) {
            double a = Math.toRadians((f_19796_.m_188500_() * 2 - 1) * WALL_HALF_ANGLE);
            double dist = 1 + f_19796_.m_188500_() * front;
            Vec3 dir = new Vec3(facing.f_82479_ * Math.cos(a) - facing.f_82481_ * Math.sin(a), 0,
                    facing.f_82479_ * Math.sin(a) + facing.f_82481_ * Math.cos(a));
            Vec3 at = m_20182_().m_82549_(dir.m_82490_(dist));
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_,
                    groundUnder(at) + 0.3 + f_19796_.m_188500_() * 1.5, at.f_82481_,
                    1, 0.1, 0.2, 0.1, 0.02);
        }
        if (t % 7 == 0) {
            this.m_5496_(SoundEvents.f_11705_, 1.2F, 0.6F);
            this.m_5496_(SoundEvents.f_11936_, 1.8F, 0.5F);
        }
    }

    /** Full reach. It grows with the flames he absorbed, counting up to 14 of them. */
    public double wallReach() {
        // 14 flames absorbed gives the most, 6 + 3.5 = 9.5 blocks; 8 gives 8.0 and 0 gives 6.0.
        return 6.0 + Math.min(absorbed(), 14) * 0.25;
    }

    /** The wall's front edge at {@code age} ticks: from 1.6 blocks, growing 0.35 a tick up to {@code reach}. */
    public static double wallFront(double reach, float age) {
        // With reach 9.5: age 10 gives 1.6 + 3.5 = 5.1, and from about age 23 the edge stays at
        // 9.5.
        return Math.min(reach, 1.6 + age * 0.35);
    }

    // ------------------------------------------------------------------ dive

    private void beginDive(@Nullable LivingEntity target) {
        // Without a target he dives at a point 6 blocks ahead of himself.
        Vec3 at = target == null ? m_20182_().m_82549_(facing().m_82490_(6)) : target.m_20182_();
        Vec3 out = new Vec3(m_20185_() - at.f_82479_, 0, m_20189_() - at.f_82481_);
        out = out.m_82556_() < 1.0E-4 ? randomFlat() : out.m_82541_();
        // The spin point is 5 blocks past the target on his own side, or in a random flat
        // direction if he is right above it, and 7.5 above the ground there.
        Vec3 over = at.m_82549_(out.m_82490_(5));
        double ground = groundUnder(over);
        spinCenter = new Vec3(over.f_82479_, ground + 7.5, over.f_82481_);
        start(DIVE_RISE, LENGTH[DIVE_RISE]);
        this.m_5496_(SoundEvents.f_11893_, 1.6F, 0.8F);
    }

    /** One full circle around the spin point while he marks where the foe is heading. */
    private void diveSpin(ServerLevel level, @Nullable LivingEntity target, int t) {
        // f runs from 1/22 to 1 over the spin, so the last tick brings him back to spinStart after
        // one circle of radius 2.
        double f = (t + 1) / (double) LENGTH[DIVE_SPIN];
        double a = spinStart + f * 6.2831855F;
        Vec3 p = spinCenter.m_82520_(Math.cos(a) * 2.0, Math.sin(t * 0.3) * 0.3, Math.sin(a) * 2.0);
        m_20256_(p.m_82546_(m_20182_()));
        this.f_19812_ = true;
        if (target != null) {
            lookAtFoe(target, 20.0F);
            // Re-aimed every spin tick at where the foe will be after three ticks of its
            // horizontal motion, so the last spin tick sets the dive target.
            diveTo = target.m_20182_().m_82549_(target.m_20184_().m_82542_(3, 0, 3));
        }
        if (t % 2 == 0) {
            Vec3 c = center();
            level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.6, 0.6, 0.6, 0.03);
        }
    }

    private void dive(ServerLevel level, int t) {
        Vec3 from = center();
        // Aims 0.6 above the target from the fixed start, so the direction stays the same each
        // tick; a near-zero aim falls back to straight down.
        Vec3 aim = diveTo.m_82520_(0, 0.6, 0).m_82546_(diveFrom);
        Vec3 dir = aim.m_82556_() < 1.0E-4 ? new Vec3(0, -1, 0) : aim.m_82541_();
        m_20256_(dir.m_82490_(DIVE_SPEED));
        this.f_19812_ = true;
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180.0 / Math.PI)) - 90;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
        m_146926_((float) Mth.m_14008_(-Math.toDegrees(Math.atan2(dir.f_82480_, Math.hypot(dir.f_82479_, dir.f_82481_))), -10, 80));
        level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_, 3, 0.4, 0.4, 0.4, 0.02);

        // Diving into the fire brother or his husk ends the dive in a crash.
        List<Entity> heads = level.m_6443_(Entity.class, m_20191_().m_82400_(0.3), e ->
                (e instanceof QuickAsFireEntity f && f.m_6084_()) || (e instanceof QuickAsFireHuskEntity h && h.isBesides(this)));
        // Touching a live fire brother, or a husk for which isBesides(this) is true, ends the dive
        // before any foe is hit.
        if (!heads.isEmpty()) {
            crashInto(level, heads.get(0));
            return;
        }

        // swept is where he was one step back; the foe check covers the segment from there to now,
        // so a fast dive cannot skip past a foe between ticks.
        Vec3 swept = from.m_82546_(dir.m_82490_(DIVE_SPEED));
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(1.2), this::isFoe)) {
            if (foe.m_20191_().m_82400_(1.0).m_82371_(swept, from).isPresent() || foe.m_20191_().m_82400_(1.0).m_82381_(m_20191_())) {
                // A player standing rock solid stops the dive.
                if (foe instanceof Player p && RockSolidEntity.of(p) != null) {
                    line("message.wukong.quick_as_fire.wind_ran_into_it", true);
                    crashInto(level, foe);
                    return;
                }
                // struck.add is true only the first time a UUID is added, so each foe takes the
                // dive damage once per set; with the attack at 18.0 that is 27.
                if (struck.add(foe.m_20148_())) hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * DIVE_HIT, dir, 1.3, 0.35);
            }
        }

        // Stop once he lands, hits a wall, or reaches the aim point.
        if (t > 1 && (m_20096_() || f_19863_ || f_19862_ || from.m_82554_(diveTo.m_82520_(0, 1.3, 0)) < 1.2)) {
            // Leaving one tick ends the dive early; reaching within 1.2 of the point 1.3 above
            // diveTo also counts as arrival.
            actionTicks = 1;
        }
    }

    /** The dive hits the ground and leaves him stuck there for a while. */
    private void impact(ServerLevel level) {
        m_146926_(0);
        // Floating is dropped so he settles on the ground while STUCK; m_8119_ restores it once
        // the action is no longer grounded.
        this.m_20242_(false);
        Vec3 at = m_20182_();
        dustBurst(level, at, 2.4);
        groundCrack(level, at, 2.0);
        strikeAround(at, 2.6, 0.6F, 1.0, 0.25);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 3.2, 0xE4F0FF, 0.3F, 9);
        this.m_5496_(SoundEvents.f_11913_, 1.4F, 0.8F);
        this.m_5496_(SoundEvents.f_11668_, 0.8F, 0.5F);
        // Enraged he stays stuck 30 ticks instead of 46.
        start(STUCK, isEnraged() ? 30 : LENGTH[STUCK]);
    }

    /** He crashed into something solid: he is hurt and knocked down, away from it. */
    private void crashInto(ServerLevel level, Entity what) {
        m_146926_(0);
        Vec3 at = center();
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.8, 0.8, 0.8, 0.4);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.8, 0.8, 0.8, 0.1);
        this.m_5496_(SoundEvents.f_11668_, 1.2F, 0.6F);
        this.m_5496_(SoundEvents.f_12599_, 1.6F, 0.5F);
        // The remark depends on what he hit; a foe standing rock solid gets no line here because
        // dive already spoke for that case.
        if (what instanceof QuickAsFireHuskEntity) {
            line("message.wukong.quick_as_fire.wind_dead_block", true);
        } else if (what instanceof QuickAsFireEntity brother) {
            line("message.wukong.quick_as_fire.wind_watch_it", true);
            brother.line("message.wukong.quick_as_fire.fire_serves_you_right", false);
        }
        this.f_19802_ = 0;
        this.m_6469_(this.m_269291_().m_269515_(), 8.0F);
        Vec3 dir = new Vec3(m_20185_() - what.m_20185_(), 0, m_20189_() - what.m_20189_());
        // Pushed 0.3 away from what he hit, in the flat plane, and down for 80 ticks.
        knockDown(dir.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : dir.m_82541_().m_82490_(0.3), 80);
    }

    public void knockDown(Vec3 momentum, int beats) {
        // A dead boss is not knocked down, so a fatal hit leaves his action alone.
        if (!m_6084_()) return;
        m_146926_(0);
        this.m_20242_(false);
        // Stored for DOWN, which starts only when FALL ends.
        downTicks = beats;
        divesLeft = 0;
        start(FALL, LENGTH[FALL]);
        // Keeps the given horizontal push and sets a small 0.1 upward speed, which FALL's t above
        // 1 check allows for.
        m_20334_(momentum.f_82479_, 0.1, momentum.f_82481_);
        this.f_19812_ = true;
    }

    // ------------------------------------------------------------------ maths

    private void drawInAir(ServerLevel level, int t) {
        // Every other tick two particles start 1.8 to 3.2 blocks in front of the mouth and travel
        // toward it.
        if (t % 2 == 0) {
            Vec3 hole = mouth();
            Vec3 f = lookDirection();
            // Air drawn in toward his mouth from in front of him.
            for (int i = 0; i < 2; i++) {
                Vec3 from = hole.m_82549_(f.m_82490_(1.8 + f_19796_.m_188500_() * 1.4))
                        .m_82520_((f_19796_.m_188500_() - 0.5) * 2.4,
                                (f_19796_.m_188500_() - 0.5) * 2.0,
                                (f_19796_.m_188500_() - 0.5) * 2.4);
                Vec3 v = hole.m_82546_(from).m_82490_(0.14);
                level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_, 0,
                        v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
            }
        }
    }

    private void glideTo(Vec3 to, double step, double ease) {
        // Velocity is the gap times ease, capped at step: 10 blocks off with ease 0.06 gives 0.6,
        // cut to 0.3 when step is 0.3. Near the target the speed shrinks, so he settles instead of
        // overshooting.
        Vec3 v = to.m_82546_(m_20182_()).m_82490_(ease);
        // The cap keeps the direction and only shortens the length.
        if (v.m_82553_() > step) v = v.m_82541_().m_82490_(step);
        m_20256_(v);
        this.f_19812_ = true;
    }

    private void hold() {
        // Cancels horizontal motion and leaves a vertical bob of at most 0.01.
        m_20334_(0, Math.sin(f_19797_ * 0.1) * 0.01, 0);
    }

    private void lookAtFoe(LivingEntity target, float step) {
        Vec3 c = center();
        Vec3 d = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0).m_82546_(c);
        // Yaw toward a point at 60 percent of the foe's height, using the minus 90 offset that
        // converts atan2 output to this yaw.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180.0 / Math.PI)) - 90;
        // Turns at most step degrees per call, so a larger step tracks the foe faster.
        yaw = Mth.m_14148_(m_146908_(), yaw, step);
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
        // Pitch is clamped between -30 and 55 and also turned at most 4 degrees per call.
        float pitch = (float) Mth.m_14008_(-Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))), -30, 55);
        m_146926_(Mth.m_14148_(m_146909_(), pitch, 4.0F));
    }

    public Vec3 lookDirection() {
        return Vec3.m_82498_(m_146909_(), m_146908_());
    }

    public Vec3 mouth() {
        // 0.25 below the centre and 0.95 along the look direction; gusts, gale, inhale and
        // absorbed-flame particles all start here.
        return center().m_82520_(0, -0.25, 0).m_82549_(lookDirection().m_82490_(0.95));
    }

    public Vec3 center() {
        // 60 percent of HEIGHT, which is 1.56 above his feet.
        return m_20182_().m_82520_(0, HEIGHT * 0.6F, 0);
    }

    /** The y of the highest solid block under {@code p}, or {@link #HOVER} below {@code p} if there is none. */
    double groundUnder(Vec3 p) {
        // The ray starts one block above the higher of the point and his own feet and runs 24
        // blocks down, so it can still find ground below a point inside a block. Fluids stop it
        // too, so he hovers over water surfaces.
        Vec3 from = new Vec3(p.f_82479_, Math.max(p.f_82480_, m_20186_()) + 1, p.f_82481_);
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, from.m_82520_(0, -24, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        // On a miss the result is HOVER below the point, so a caller adding HOVER keeps the
        // point's own height instead of dropping.
        return hit.m_6662_() == HitResult.Type.MISS
                ? p.f_82480_ - HOVER : hit.m_82450_().f_82480_;
    }

    /** Every un-drawn loose flame that is ours. */
    List<QuickAsFireFlameEntity> flamesToDraw(ServerLevel level) {
        // Searches 26 blocks out and 10 up or down for flames this boss owns that are not already
        // being drawn.
        UUID mine = m_20148_();
        return level.m_6443_(QuickAsFireFlameEntity.class,
                m_20191_().m_82377_(26, 10, 26),
                f -> !f.isDrawn() && f.belongsTo(mine));
    }

    void absorbFlame() {
        // Each call adds one to the synched count; the sound plays on the 1st, 4th, 7th and later
        // every third flame.
        setAbsorbed(absorbed() + 1);
        if (m_9236_() instanceof ServerLevel sl) {
            Vec3 hole = mouth();
            sl.m_8767_(ParticleTypes.f_123744_, hole.f_82479_, hole.f_82480_, hole.f_82481_, 6, 0.2, 0.2, 0.2, 0.04);
        }
        if (absorbed() % 3 == 1) this.m_5496_(SoundEvents.f_11874_, 0.8F, 0.7F + f_19796_.m_188501_() * 0.3F);
    }

    // ------------------------------------------------------------------ damage & ai

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The client side passes straight to super; the checks and knockdown below run only on the
        // server.
        if (m_9236_().f_46443_) return super.m_6469_(source, amount);
        Entity by = source.m_7639_();
        // Hits credited to the boss's own side, other than himself, are refused outright.
        if (by != null && by != this && isBossSide(by)) return false;
        // Damage with this tag is scaled up by a quarter before anything else, so it also counts
        // toward a heavy blow.
        if (source.m_269533_(DamageTypeTags.f_268745_)) amount *= 1.25F;
        // The action is read before super applies the hit, so the knockdown test uses the action
        // he was in when struck.
        int action = getAction();
        float raw = amount;
        boolean hurt = super.m_6469_(source, amount);
        // Compared after the 1.25 scaling, so a hit a little under the threshold can become heavy.
        boolean heavy = raw >= QuickAsFireConfig.heavyBlow();
        if (hurt && m_6084_() && heavy && canBeKnockedDown(action) && by instanceof LivingEntity le
                && (le.m_20270_(this) < 7.0 && le.m_20188_() < center().f_82480_ + 0.6)) {
            // A heavy blow from close by and below knocks him out of the air.
            Vec3 dir = new Vec3(m_20185_() - le.m_20185_(), 0, m_20189_() - le.m_20189_());
            // The attacker must be within 7 and have m_20188_ below his centre plus 0.6; with the
            // centre 1.56 up that line is 2.16 above his feet. The push is 0.25 away from the
            // attacker and the downed time is LENGTH[DOWN].
            knockDown(dir.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : dir.m_82541_().m_82490_(0.25), LENGTH[DOWN]);
        }
        return hurt;
    }

    /** The actions during which a heavy blow can knock him down. */
    private static boolean canBeKnockedDown(int action) {
        // No action (0) counts too; ARRIVE, ENRAGE, FIRE_WALL, the spin, the dive and the
        // already-downed actions cannot be interrupted this way.
        return action == 0 || action == SHOT_DRAW || action == SHOT || action == GALE_DRAW
                || action == GALE || action == INHALE || action == DIVE_RISE || action == RISE;
    }

    // ------------------------------------------------------------------ called by the projectiles

    /** One of his effects reached a foe. Returns whether it landed. */
    boolean effectHit(LivingEntity foe, float fraction, Vec3 from, double knockback, double lift, int fireTicks) {
        // Non-foes are rejected first. Damage is the attack times fraction, and fire is set only
        // when the hit landed and fireTicks is positive.
        if (!isFoe(foe)) return false;
        boolean hit = hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * fraction, from, knockback, lift);
        if (hit && fireTicks > 0) foe.m_20254_(fireTicks);
        return hit;
    }

    // ------------------------------------------------------------------ plumbing

    void line(String key, boolean force) {
        // Forced lines always play and reset the throttle; unforced ones need more than 160 ticks
        // since the last line.
        if (force || f_19797_ - lastLine > 160) {
            lastLine = f_19797_;
            say(key);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        int action = getAction();
        // While grounded his floating is left off so he can fall and stay down; every other tick
        // restores it.
        boolean grounded = action == FALL || action == DOWN || action == STUCK;
        // m_6084_ keeps a dying boss from being set floating again.
        if (!grounded && m_6084_()) this.m_20242_(true);
        this.f_19789_ = 0;
        // Without a target he hovers in place.
        if (action == 0 && m_5448_() == null) hold();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // On the server his death either tells the live brother or, if the brother is gone but was
        // linked, ends the fight.
        super.m_6667_(source);
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // A linked brother that is missing or fails m_6084_ gives null here, so the defeat branch
        // runs.
        QuickAsFireEntity brother = fire();
        if (brother != null) {
            brother.brotherFell();
            brother.line("message.wukong.quick_as_fire.fire_brother_falls", true);
        } else if (fireId != null) {
            // The brother is already gone: the fight is won.
            for (ServerPlayer p : sl.m_6907_()) {
                // Only players with m_20280_ to him under 4096 get the defeat recorded.
                if (p.m_20280_(this) < 4096) {
                    BossJournal.recordDefeat(p, QuickAsFireRegistry.BOSS.get());
                }
            }
        }
    }

    /** An unload is not a death: remember it so {@link #cleanUp} leaves the fight alone. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // m_146965_ decides which removals are treated as deaths; the rest mark unloading, so
        // cleanUp leaves the fight alone when the chunk goes away.
        this.unloading = !reason.m_146965_();
        super.m_142687_(reason);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Unloading keeps every effect in place.
        if (unloading) return;
        // With no live brother the whole fight tied to his own UUID is cleared, and nothing else
        // is done.
        if (fire() == null) { QuickAsFireEntity.clearFight(level, m_20182_(), m_20148_()); return; }
        // The brother fights on: only remove our own gusts and tornadoes.
        for (QuickAsFireEffectEntity effect : level.m_6443_(QuickAsFireEffectEntity.class,
                m_20191_().m_82400_(96), e -> (e instanceof QuickAsFireGustEntity
                        || e instanceof QuickAsFireTornadoEntity) && e.madeBy(this))) {
            // Only gusts and tornadoes he made within 96 blocks are removed; flames stay for the
            // living brother.
            effect.m_146870_();
        }
    }

    // No fall damage, and no fall or step sounds.
    @Override public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) { return false; }
    @Override protected void m_7840_(double dx, boolean onGround, BlockState state, BlockPos pos) {}
    @Override protected void m_7355_(BlockPos pos, BlockState state) {}

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the fall flag and the brother link are written; other counters restart from their
        // initial values after a load.
        super.m_7380_(tag);
        tag.m_128379_("BrotherFell", brotherFell);
        if (fireId != null) tag.m_128362_("Fire", fireId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        brotherFell = tag.m_128471_("BrotherFell");
        // A missing key leaves no link, so fire() returns null until rejoin sets one.
        fireId = tag.m_128403_("Fire") ? tag.m_128342_("Fire") : null;
        // Floating is restored on load, since the downed state does not outlive a save.
        this.m_20242_(true);
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11861_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_11866_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11864_; }
    @Override public float m_6100_() { return 0.75F + f_19796_.m_188501_() * 0.1F; }
    @Override public int m_8100_() { return 200; }
}
