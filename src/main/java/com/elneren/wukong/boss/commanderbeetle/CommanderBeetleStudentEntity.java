/*
 * Runs a commander's student monster: the commander's orders (practise, engage, leave) and a
 * per-tick script that picks and plays attacks. Its state lives in three synced entries (action,
 * serial and form), which the server writes through setAction and practise. actionAge then
 * measures ticks since the serial last changed. The single goal calls tickStudent every tick. That
 * method finds the commander through a saved UUID and a cached reference, takes over the
 * commander's target, then holds a practice pose, advances the current timed action through act
 * and finish, or waits out restTicks before choosing a move by distance. Strikes go through
 * strikeAhead or strikeRound into blow, and the damage override reports hits back to the
 * commander.
 */
package com.elneren.wukong.boss.commanderbeetle;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A commander beetle's student. While the commander drills, the student holds still in one of its practice forms and
 * faces the commander; once engaged it fights the commander's target with scripted cuts, thrusts and leaps. Each attack
 * is a timed action synced to the client through an action id and serial. A student whose commander is gone leaves.
 */
public class CommanderBeetleStudentEntity extends Monster {

    /**
     * Action ids stored in DATA_ACTION; IDLE means engaged but between acts, and PRACTISE is the
     * only state that never counts down.
     */
    public static final int IDLE = 0;
    public static final int PRACTISE = 1;
    public static final int CUTS = 2;
    public static final int THRUST = 3;
    public static final int LEAP = 4;
    public static final int LEAVE = 5;
    public static final int ACTION_COUNT = 6;

    /**
     * Durations and key frames in ticks. A duration of N gives act calls with stage times 0 to N-2
     * and a finish call on the N-th tick, so CUTS_TICKS of 24 plays t 0..22 and both CUT_1 and
     * CUT_2 fall inside.
     */
    public static final int CUTS_TICKS = 24;
    public static final int CUT_1 = 7;
    public static final int CUT_2 = 14;
    public static final int THRUST_TICKS = 22;
    public static final int THRUST_AT = 10;
    public static final int LEAP_TICKS = 28;
    public static final int LEAP_AIR = 7;
    public static final int LEAP_LAND = 16;
    public static final int LEAVE_TICKS = 12;

    /**
     * Number of practice poses; practise wraps any form into 0..FORMS-1.
     */
    public static final int FORMS = 4;

    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.m_135353_(CommanderBeetleStudentEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Bumped on every setAction so a repeated action with the same id still reports a change and
     * restarts actionAge.
     */
    private static final EntityDataAccessor<Integer> DATA_SERIAL =
            SynchedEntityData.m_135353_(CommanderBeetleStudentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FORM =
            SynchedEntityData.m_135353_(CommanderBeetleStudentEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The UUID is what gets saved; the cache is only a shortcut and is refreshed by servedBy when
     * it is missing or removed.
     */
    @Nullable private UUID masterId;
    @Nullable private CommanderBeetleEntity masterCache;

    /**
     * actionTicks counts down the current action, stageTime counts up from 0 and is passed to act
     * as t.
     */
    private int actionTicks;
    private int stageTime;
    /**
     * Ticks to wait before choosing the next move; the starting 10 delays the first attack after
     * spawning.
     */
    private int restTicks = 10;
    private int orphanTicks;
    /**
     * Last chosen move, or -1 before any, used so THRUST and LEAP are never picked twice in a row.
     */
    private int lastMove = -1;

    /**
     * Start and end of the current leap's arc, fixed when a LEAP is chosen.
     */
    private Vec3 leapFrom = Vec3.f_82478_;
    private Vec3 leapTo = Vec3.f_82478_;
    /**
     * Tick count when the serial entry last reported an update; actionAge counts from here.
     */
    private int actionStart;

    public CommanderBeetleStudentEntity(EntityType<? extends CommanderBeetleStudentEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 3;
        // Only on the server are health and damage set from the config, and health is then filled
        // to the new maximum so the student spawns at full strength.
        if (!level.f_46443_) {
            // Health and damage come from the commander's config.
            this.m_21051_(Attributes.f_22276_).m_22100_(CommanderBeetleConfig.studentHealth());
            this.m_21051_(Attributes.f_22281_).m_22100_(CommanderBeetleConfig.studentDamage());
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * Base values for the type; health and attack damage are overwritten by the config in the
     * constructor.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D).m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22278_, 0.1D);
    }

    // ---- training-line wiring -----------------------------------------------------------------------------------

    public void servedBy(CommanderBeetleEntity master) {
        // Both the id and the live reference are kept so the link survives the commander being
        // unloaded or the student being reloaded.
        this.masterId = master.m_20148_();
        this.masterCache = master;
        ChapterBossEntity.enlist(this, master);
    }

    @Nullable
    public CommanderBeetleEntity servedBy() {
        // A cached commander is used while it has not been removed; otherwise the id is looked up
        // in the server level. On the client, or if the lookup fails, the result is null.
        if (masterCache != null && !masterCache.m_213877_()) return masterCache;
        if (masterId != null && m_9236_() instanceof ServerLevel server
                && server.m_8791_(masterId) instanceof CommanderBeetleEntity master) {
            this.masterCache = master;
            return master;
        }
        return null;
    }

    // ---- synced runtime ------------------------------------------------------------------------------------------

    @Override
    protected void m_8097_() {
        // Registers the three synced entries with IDLE, serial 0 and form 0 as starting values.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ACTION, IDLE);
        this.f_19804_.m_135372_(DATA_SERIAL, 0);
        this.f_19804_.m_135372_(DATA_FORM, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Only a serial change restarts the clock, so changing DATA_ACTION alone does not reset
        // the animation age.
        if (DATA_SERIAL.equals(key)) this.actionStart = this.f_19797_;
    }

    public int getAction() { return this.f_19804_.m_135370_(DATA_ACTION); }
    public int getActionSerial() { return this.f_19804_.m_135370_(DATA_SERIAL); }
    public int getForm() { return this.f_19804_.m_135370_(DATA_FORM); }
    /**
     * Ticks since the current action began plus the partial tick, clamped at zero so it never goes
     * negative.
     */
    public float actionAge(float partialTick) { return Math.max(0.0F, this.f_19797_ - this.actionStart + partialTick); }

    private void setAction(int action, int ticks) {
        // Action and serial are written together; actionTicks and stageTime are server-side
        // counters that act and finish rely on.
        this.f_19804_.m_135381_(DATA_ACTION, action);
        this.f_19804_.m_135381_(DATA_SERIAL, this.f_19804_.m_135370_(DATA_SERIAL) + 1);
        this.actionTicks = ticks;
        this.stageTime = 0;
    }

    // ---- orders from the commander's brain ----------------------------------------------------------------------

    /** Drill: switch to practising and take the given form, unless leaving. */
    public void practise(int form) {
        if (getAction() == LEAVE) return;
        // floorMod keeps negative forms in range, e.g. -1 becomes 3.
        int pose = Math.floorMod(form, FORMS);
        // Entering practice uses Integer.MAX_VALUE ticks, though tickStudent returns before the
        // countdown while practising.
        if (getAction() != PRACTISE) setAction(PRACTISE, Integer.MAX_VALUE);
        // The form is only rewritten, and the sound only played, when the pose actually changes,
        // so repeated orders for the same form are silent.
        if (getForm() != pose) {
            this.f_19804_.m_135381_(DATA_FORM, pose);
            this.m_5496_(SoundEvents.f_12315_, 0.6F, 1.2F + f_19796_.m_188501_() * 0.2F);
        }
    }

    public boolean isPractising() { return getAction() == PRACTISE; }

    /** Stop drilling and go on the offense, against the given foe if there is one. */
    public void engage(@Nullable LivingEntity foe) {
        // A leaving or dead student ignores the order, so a departure can't be cancelled.
        if (getAction() == LEAVE || !m_6084_()) return;
        if (foe != null) this.m_6710_(foe);
        setAction(IDLE, 0);
        // Rest after engaging is 6 to 29 ticks, which staggers the first attacks of several
        // students.
        this.restTicks = 6 + f_19796_.m_188503_(24);
    }

    /** Start the leaving act; the student vanishes when it ends. */
    public void leave() {
        // The guard keeps a repeated call from restarting the leave countdown.
        if (getAction() == LEAVE || !m_6084_()) return;
        setAction(LEAVE, LEAVE_TICKS);
    }

    // ---- brains --------------------------------------------------------------------------------------------------

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new StudentGoal());
        // No target-seeking goals of their own: targets come from the commander or from being hit.
    }

    private class StudentGoal extends Goal {
        /**
         * The goal claims move, look and jump, can always start and asks to be ticked every tick,
         * so tickStudent runs each server tick while the goal selector runs.
         */
        StudentGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP)); }
        @Override public boolean m_8036_() { return true; }
        @Override public boolean m_183429_() { return true; }
        @Override public void m_8037_() { tickStudent(); }
    }

    private void tickStudent() {
        // All behaviour is server-side; clients only see the synced action, serial and form.
        if (!(m_9236_() instanceof ServerLevel level)) return;

        // ---- commander link: without a living commander for a while, leave ----
        CommanderBeetleEntity master = servedBy();
        if (master == null || !master.m_6084_()) {
            // orphanTicks counts consecutive ticks without a living commander, so the student
            // leaves on the 21st such tick; one tick with the commander resets it.
            if (++orphanTicks > 20) leave();
        } else {
            orphanTicks = 0;
            // Take over the commander's target.
            LivingEntity foe = master.m_5448_();
            // The commander's target is not taken while practising, and is only reassigned when it
            // is alive, a foe of the commander and different from the current one.
            if (getAction() != PRACTISE && foe != null && foe.m_6084_() && master.isFoe(foe) && foe != m_5448_()) {
                this.m_6710_(foe);
            }
        }

        int action = getAction();
        LivingEntity target = m_5448_();
        // A dead target, or one that no longer counts as a foe, is dropped before any branch uses
        // it.
        if (target != null && (!target.m_6084_() || !isFoe(target))) {
            this.m_6710_(null);
            target = null;
        }

        // ---- practising: stand still facing the commander ----
        if (action == PRACTISE) {
            // Path and horizontal motion are cleared each tick so the student stays in place,
            // while vertical motion is kept so gravity still applies.
            this.m_21573_().m_26573_();
            this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
            if (master != null) {
                faceTowards(master.m_20182_());
                // the drill is over: join the commander's fight
                if (!master.isDrilling()) engage(master.m_5448_());
            }
            return;
        }

        // ---- mid-act: run the scripted action until its ticks run out ----
        if (action != IDLE) {
            // t is read before the increment, so the first act call of each action sees t = 0.
            int t = this.stageTime++;
            if (--this.actionTicks > 0) {
                act(level, action, target, t);
            } else {
                finish(level, action, target);
            }
            return;
        }

        // ---- engaged and resting between acts ----
        this.restTicks = Math.max(0, this.restTicks - 1);
        if (target == null) {
            this.m_21573_().m_26573_();
            return;
        }

        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // gap is the distance between the edges of the two hitboxes, found by subtracting half of
        // each width from the centre distance.
        double gap = this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5;
        if (restTicks == 0) {
            int move = -1;
            // Within 1.6 the student cuts, with a one-in-three chance of a thrust unless it just
            // thrusted. From 1.6 to 3.2 it thrusts. From 3.0 to 6.5 it may leap, one time in three
            // and not twice in a row. At a gap of 2.0 right after a thrust no move is picked, so
            // it walks in instead.
            if (gap < 1.6) move = f_19796_.m_188503_(3) == 0 && lastMove != THRUST ? THRUST : CUTS;
            else if (gap < 3.2 && lastMove != THRUST) move = THRUST;
            else if (gap > 3.0 && gap < 6.5 && lastMove != LEAP && f_19796_.m_188503_(3) == 0) move = LEAP;
            // With no move chosen the student keeps resting at zero and tries again next tick
            // while closing in.
            if (move >= 0) {
                this.lastMove = move;
                faceTowards(target.m_20182_());
                this.m_21573_().m_26573_();
                setAction(move, move == CUTS ? CUTS_TICKS : move == THRUST ? THRUST_TICKS : LEAP_TICKS);
                if (move == LEAP) {
                    this.leapFrom = this.m_20182_();
                    Vec3 flat = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    // Landing is capped at 6 blocks: with the target 10 blocks away horizontally
                    // it lands 6 blocks toward it, and at 5 blocks it lands 0.9 short of the
                    // target, 4.1 from the start.
                    Vec3 to = flat.m_82553_() > 6.0
                            ? this.m_20182_().m_82549_(flat.m_82541_().m_82490_(6.0))
                            : target.m_20182_().m_82546_(flat.m_82541_().m_82490_(0.9));
                    // The student's own height is kept for the landing point, so the arc starts
                    // and ends at the takeoff height.
                    this.leapTo = new Vec3(to.f_82479_, m_20186_(), to.f_82481_);
                }
                return;
            }
        }
        // close the distance
        if (gap > 1.2) this.m_21573_().m_5624_(target, 1.1);
        else this.m_21573_().m_26573_();
    }

    private void act(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case CUTS -> {
                this.m_21573_().m_26573_();
                // keep facing the target except around the swings; step in on each swing
                if ((t < 5 || (t > 8 && t < 12)) && target != null) faceTowards(target.m_20182_());
                // A small forward step on the tick before each cut; on every other tick horizontal
                // motion is cleared so the student does not slide.
                if (t == 6 || t == 13) stepAhead(0.18);
                else this.m_20334_(0, this.m_20184_().f_82480_, 0);
                if (t == CUT_1 || t == CUT_2) {
                    // Each cut reaches 2.4 blocks in a 120 degree arc at 0.7 times attack damage.
                    strikeAhead(2.4, 60.0, 0.7F, 0.3);
                    this.m_5496_(SoundEvents.f_12317_, 1.0F, 1.3F);
                }
            }
            case THRUST -> {
                this.m_21573_().m_26573_();
                // The thrust stops turning three ticks before it lands and lunges from t 8 to 11.
                // It then strikes a 50 degree cone 2.9 blocks long at 0.9 times damage.
                if (t < THRUST_AT - 3 && target != null) faceTowards(target.m_20182_());
                if (t >= THRUST_AT - 2 && t <= THRUST_AT + 1) stepAhead(0.42); else this.m_20334_(0, this.m_20184_().f_82480_, 0);
                if (t == THRUST_AT) {
                    strikeAhead(2.9, 25.0, 0.9F, 0.4);
                    this.m_5496_(SoundEvents.f_12520_, 0.9F, 1.4F);
                }
            }
            case LEAP -> {
                this.m_21573_().m_26573_();
                // Ticks 0..6 are the crouch, with the student rooted and turning to the target.
                if (t < LEAP_AIR) {
                    this.m_20334_(0, this.m_20184_().f_82480_, 0);
                    if (target != null) faceTowards(target.m_20182_());
                } else if (t < LEAP_LAND) {
                    // airborne: follow an arc from leapFrom to leapTo
                    if (t == LEAP_AIR) {
                        // Gravity is switched off at takeoff so the velocity set each tick follows
                        // the arc exactly; finish or landing turns it back on.
                        this.m_20242_(true);
                        this.m_5496_(SoundEvents.f_144167_, 0.8F, 1.3F);
                    }
                    // f runs from 1/9 at t = 7 to 1 at t = 15, so the last airborne tick reaches
                    // leapTo. The added height 5.6·f·(1−f) peaks near 1.38 blocks at f = 4/9 or
                    // 5/9.
                    double f = (t - LEAP_AIR + 1) / (double) (LEAP_LAND - LEAP_AIR);
                    Vec3 at = leapFrom.m_165921_(leapTo, f).m_82520_(0, 5.6 * f * (1.0 - f), 0);
                    // Velocity is set to the gap between the arc point and the current position,
                    // so each tick moves the student onto the curve.
                    this.m_20256_(at.m_82546_(this.m_20182_()));
                    this.f_19812_ = true;
                } else {
                    this.m_20242_(false);
                    // After landing, horizontal velocity is cut to a fifth each tick to stop the
                    // student skidding.
                    this.m_20256_(this.m_20184_().m_82542_(0.2, 1.0, 0.2));
                    if (t == LEAP_LAND) {
                        strikeRound(1.8, 1.0F, 0.5);
                        // Dust is taken from the block under a point 0.9 ahead of the student, and
                        // skipped if that block is air.
                        Vec3 tip = this.m_20182_().m_82549_(Vec3.m_82498_(0, this.m_146908_()).m_82490_(0.9));
                        BlockState ground = level.m_8055_(BlockPos.m_274561_(tip.f_82479_, tip.f_82480_ - 0.5, tip.f_82481_));
                        if (!ground.m_60795_()) level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                                tip.f_82479_, tip.f_82480_ + 0.1, tip.f_82481_, 12, 0.3, 0.05, 0.3, 0.1);
                        this.m_5496_(SoundEvents.f_12316_, 1.0F, 1.2F);
                    }
                }
            }
            case LEAVE -> {
                this.m_21573_().m_26573_();
                this.m_20334_(0, this.m_20184_().f_82480_, 0);
                if (t == 2) this.m_5496_(SoundEvents.f_12052_, 0.8F, 1.0F);
            }
            default -> {}
        }
    }

    private void finish(ServerLevel level, int action, @Nullable LivingEntity target) {
        if (action == LEAVE) {
            // The student is removed on the last tick of the leave act, after its particle burst,
            // so nothing runs after this return.
            level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 1.0, m_20189_(), 16, 0.3, 0.6, 0.3, 0.02);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.0, m_20189_(), 8, 0.3, 0.6, 0.3, 0.01);
            this.m_146870_();
            return;
        }
        // Gravity is restored here too, in case an action ends while it was off.
        this.m_20242_(false);
        setAction(IDLE, 0);
        // Rest after an act is 20 to 40 ticks, longer than the rest after engaging.
        this.restTicks = 20 + f_19796_.m_188503_(21);
    }

    // ---- helpers -------------------------------------------------------------------------------------------------

    private void faceTowards(Vec3 at) {
        // Height is ignored by comparing against a point at the target's own y; a target almost
        // straight above or below leaves the yaw unchanged.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) return;
        // atan2 of the horizontal offset, converted from radians to degrees, minus 90 gives the
        // entity yaw that faces the point.
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.29577951308232) - 90.0F;
        // The same yaw is written to the rotation and to both further rotation fields so they all
        // agree at once rather than turning over several ticks.
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private void stepAhead(double speed) {
        // Forward is taken from the current yaw only, so stepping follows whatever faceTowards
        // last set.
        Vec3 f = Vec3.m_82498_(0, this.m_146908_());
        this.m_20334_(f.f_82479_ * speed, this.m_20184_().f_82480_, f.f_82481_ * speed);
    }

    private boolean isFoe(LivingEntity entity) {
        CommanderBeetleEntity master = servedBy();
        // With a commander the commander decides who is a foe; without one, only players not in
        // creative or spectator mode count.
        if (master != null) return master.isFoe(entity);
        return entity instanceof Player player && !player.m_7500_() && !player.m_5833_();
    }

    private void strikeAhead(double reach, double halfAngle, float strength, double push) {
        Vec3 f = Vec3.m_82498_(0, this.m_146908_());
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach, 1.0, reach), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Reach is measured to the victim's edge, horizontally, so wide victims are hit
            // slightly farther away.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach) continue;
            // The angle test is skipped for victims within about 0.55 blocks horizontally, so
            // something standing inside the student is hit whatever its direction.
            if (flat.m_82556_() > 0.3 && Math.toDegrees(Math.acos(Mth.m_14008_(f.m_82526_(flat.m_82541_()), -1.0, 1.0))) > halfAngle)
                continue;
            blow(victim, strength, push, 0.05);
        }
        // One sweep particle is shown 1.2 ahead and 1.1 up, whether or not anything was hit.
        Vec3 p = this.m_20182_().m_82549_(f.m_82490_(1.2)).m_82520_(0, 1.1, 0);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
    }

    private void strikeRound(double radius, float strength, double push) {
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(radius, 1.0, radius), this::isFoe)) {
            // Distance is checked horizontally by using the victim's own y, so the box's one-block
            // vertical margin is the only height limit.
            if (victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()) <= (radius + victim.m_20205_() * 0.5) * (radius + victim.m_20205_() * 0.5))
                blow(victim, strength, push, 0.1);
        }
    }

    private boolean blow(LivingEntity victim, float strength, double push, double lift) {
        // Damage scales the attack damage attribute, e.g. 6 at 0.7 strength gives 4.2.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        // Clear the invulnerability window left by our own previous hit so quick successive blows all land.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        // When the hit is refused nothing is pushed or lifted and false is returned.
        if (!victim.m_6469_(m_269291_().m_269333_(this), damage)) return false;
        // Push the victim away horizontally, then lift it.
        Vec3 away = victim.m_20182_().m_82546_(this.m_20182_());
        Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
        if (push > 0 && flat.m_82556_() > 1.0E-4) {
            flat = flat.m_82541_();
            // Knockback is given the reversed direction to push the victim away from the student.
            victim.m_147240_(push, -flat.f_82479_, -flat.f_82481_);
        }
        if (lift > 0) {
            victim.m_20256_(victim.m_20184_().m_82520_(0, lift, 0));
            // The victim's motion is marked as changed so the extra lift is applied.
            victim.f_19864_ = true;
        }
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A leaving student only takes damage of the f_268738_ damage type tag.
        if (getAction() == LEAVE && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // Damage from the boss side is ignored.
        if (source.m_7639_() instanceof ChapterBossEntity || ChapterBossEntity.isBossSide(source.m_7639_())) return false;
        // Only a hit that went through, on the server and from a living attacker, triggers the
        // reactions below.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity by) {
            // A hit while the commander drills provokes the commander
            CommanderBeetleEntity master = servedBy();
            if (master != null && master.isDrilling()) master.provoke(by);
            // A student hit at drill fights back
            if (getAction() == PRACTISE) engage(by);
        }
        return hurt;
    }

    /**
     * Fall damage is always refused, which also covers landing from a leap.
     */
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override protected boolean m_6125_() { return false; }
    @Override public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Only the commander's id is saved; after loading, servedBy finds the commander again by
        // that id.
        if (masterId != null) compound.m_128362_("Master", masterId);
    }

    @Override public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // With no saved id the student has no commander and leaves once the orphan count passes 20
        // ticks.
        if (compound.m_128403_("Master")) this.masterId = compound.m_128342_("Master");
    }

    // ---- sounds & rules ------------------------------------------------------------------------------------------

    @Override protected SoundEvent m_7515_() { return getAction() == PRACTISE ? null : SoundEvents.f_12576_; }
    /**
     * Voice pitch varies between 1.05 and 1.2.
     */
    @Override public float m_6100_() { return 1.05F + f_19796_.m_188501_() * 0.15F; }
    @Override protected float m_6121_() { return 0.6F; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12579_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12578_; }
    @Override public int m_8100_() { return 240; }

    @Override
    public boolean m_7307_(Entity other) {
        // The commander and every student count as allies of this student, in addition to what the
        // parent rule allows.
        if (other instanceof CommanderBeetleEntity || other instanceof CommanderBeetleStudentEntity) return true;
        return super.m_7307_(other);
    }
}
