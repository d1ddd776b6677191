/*
 * A two-brother boss fight's fire brother, run as a timed stage machine: chooseMove picks a roll
 * (HEAT) or a breath (BREATH_DRAW), startMove starts it, whileActing runs each stage tick by tick,
 * and finishAction chains the next stage. The roll path goes HEAT, one or more ROLL legs, SLOW,
 * TIRED, GET_UP and then a rest; the breath path goes BREATH_DRAW, BREATH, BREATH_END and then a
 * rest; a heavy blow during SLOW or TIRED jumps to KNOCKED and then a short TIRED. Stages share
 * body state in fields (rollDir, lastRollPos, rollSpin, knockDir) that one stage sets and the next
 * reads. The brother is held only as a UUID and looked up again on each use, so every brother
 * interaction tolerates him being gone. The client side only eases a spin angle from his movement
 * for the model.
 */
package com.elneren.wukong.boss.quickasfire;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The fire brother of the Quick as Fire pair.
 *
 * He heats up, rolls at the target in several legs while leaving flames behind him,
 * slows down and lies tired on his side, then gets up again.  His other move is a
 * long breath of fire in front of his mouth.  A heavy blow while he slows down or
 * rests knocks him away; tumbling into his brother knocks the brother down.
 */
public class QuickAsFireEntity extends ChapterBossEntity {

    public static final float WIDTH = 2.6f;
    public static final float HEIGHT = 2.6f;
    /** Radius of his round body, for rolling trigonometry. */
    public static final double RADIUS = 1.25;

    // ------------------------------------------------------------------ Actions --
    public static final int ARRIVE = 1;
    /**
     * Action ids index LENGTH directly; id 0 is left free because startMove treats getAction() ==
     * 0 as standing idle.
     */
    public static final int HEAT = 2;
    public static final int ROLL = 3;
    public static final int SLOW = 4;
    public static final int TIRED = 5;
    public static final int GET_UP = 6;
    public static final int BREATH_DRAW = 7;
    public static final int BREATH = 8;
    public static final int BREATH_END = 9;
    public static final int KNOCKED = 10;
    /**
     * One past the highest id, so LENGTH has a slot for every action and LENGTH[0] stays 0.
     */
    public static final int ACTION_COUNT = 11;

    /** Stage lengths in ticks, indexed by action. */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        // Default stage lengths passed to start(); TIRED is overridden to 60 when he fights alone
        // and to 40 after a knockdown, so these are not the only lengths used.
        LENGTH[ARRIVE] = 30;
        LENGTH[HEAT] = 24;
        LENGTH[ROLL] = 20;
        LENGTH[SLOW] = 12;
        LENGTH[TIRED] = 90;
        LENGTH[GET_UP] = 16;
        LENGTH[BREATH_DRAW] = 18;
        LENGTH[BREATH] = 50;
        LENGTH[BREATH_END] = 12;
        LENGTH[KNOCKED] = 18;
    }

    /** The moves he chooses from. */
    public static final int[] MOVES = {HEAT, BREATH_DRAW};
    /** Heat tick at which he tips onto his side. */
    public static final int TIP_AT = 15;

    /** Roll speed in blocks per tick. */
    public static final double ROLL_SPEED = 0.62;
    /** How far his breath reaches. */
    public static final double BREATH_REACH = 8.5;
    /** Horizontal speed when a heavy blow knocks him away. */
    private static final double KNOCK_SPEED = 0.95;
    /**
     * Multipliers on his attack attribute: a roll hit deals the full value, while each breath
     * pulse deals 0.32 of it, and a 50-tick breath pulses on every fifth tick, about ten times.
     */
    private static final float ROLL_HIT = 1f;
    private static final float BREATH_HIT = 0.32f;
    /**
     * Base lifetime of spawned flames; every spawn during rolling adds 0 to 59 random ticks, so
     * those flames last 240 to 299 ticks.
     */
    private static final int FLAME_LIFE = 240;
    /**
     * Orange dust particle at scale 1.3, reused for embers in the pop, the roll trail and crown
     * hits.
     */
    static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(1f, 0.5f, 0.12f), 1.3f);

    /**
     * Synced so clients also know at death time that he left a husk and skip the death animation
     * in m_6153_; it starts false and is only set in m_6667_.
     */
    private static final EntityDataAccessor<Boolean> DATA_LEFT_HUSK =
            SynchedEntityData.m_135353_(QuickAsFireEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Brother's UUID; resolved through wind() on every use and written to the save tag.
     */
    @Nullable private UUID windId;
    /**
     * Once true, the tick never calls setUpPair again; it is saved, so a reloaded boss does not
     * look for or spawn a second brother.
     */
    private boolean pairSet;
    /**
     * Set through brotherFell() and consumed once by checkPhases, which switches him to form 1.
     */
    private boolean brotherFell;
    /**
     * Roll legs still to run; set to 3 to 5 in startMove and decremented at the end of each ROLL
     * stage.
     */
    private int legsLeft;

    // Runtime body-state shared between moves.
    private Vec3 rollDir = Vec3.f_82478_;
    /**
     * Position at the last trail tick; the horizontal distance from it feeds rollSpin, and it is
     * reset whenever a leg or a knockdown starts so a jump in position is not counted as rolling.
     */
    private Vec3 lastRollPos = Vec3.f_82478_;
    /**
     * Radians turned so far while rolling, grown by distance over RADIUS; its phase decides when
     * his mouth faces the ground.
     */
    private double rollSpin;
    private Vec3 knockDir = Vec3.f_82478_;
    /**
     * Who knocked him away, looked up again if he tumbles into his brother so the brother can
     * blame that attacker.
     */
    @Nullable private UUID knockerId;
    /**
     * lastMove and sameMove count repeats of the same move so chooseMove can lean to the other one
     * after two in a row.
     */
    private int lastMove = -1;
    private int sameMove;
    /**
     * Set at the end of setUpPair so the first choice after arriving is always a roll.
     */
    private boolean firstMove;
    /**
     * Starts at -400 so the first rate-limited line passes at once: at tick 0, 0 - (-400) = 400
     * exceeds the 160-tick gap.
     */
    private int lastLine = -400;
    /**
     * Recorded in m_142687_ from the removal reason and read by cleanUp to skip clearing the
     * fight.
     */
    private boolean unloading;

    // Client-side spin, eased toward the nearest whole turn.
    private float spin;
    /**
     * Previous-tick spin, kept so the model can interpolate between ticks.
     */
    private float spinO;

    public QuickAsFireEntity(EntityType<? extends QuickAsFireEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.f_21364_ = 120;
        m_274367_(1.1f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 504.0)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.25);
    }

    @Override
    protected double configuredHealth() {
        return QuickAsFireConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return QuickAsFireConfig.damage();
    }

    /**
     * Registers the husk flag with a false default, so leftHusk() reads false until death sets it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_LEFT_HUSK, false);
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == ARRIVE;
    }

    @Override
    protected double keepDistance() {
        return 64.0;
    }

    public boolean isAlone() {
        // Form 1 is set once by checkPhases after his brother falls; alone he rolls at 0.7 instead
        // of 0.62, rolls one more leg, tires for 60 ticks instead of 90 and rests about half as
        // long.
        return getForm() == 1;
    }

    /** Whether he died beside his living brother and left a husk behind. */
    public boolean leftHusk() {
        return this.f_19804_.m_135370_(DATA_LEFT_HUSK);
    }

    /** How heated up he is: 0 cold, 1 glowing. */
    public float heat(float partialTick) {
        // Example: in HEAT the glow ramps over 20 ticks (24 - 4), so at age 10 it is 0.5; SLOW
        // fades from 1 to 0.7; TIRED starts at 0.7 and reaches 0 at age 50; every other stage is
        // cold.
        int a = getAction();
        float age = actionAge(partialTick);
        return switch (a) {
            case HEAT -> Mth.m_14036_(age / (LENGTH[HEAT] - 4f), 0f, 1f);
            case ROLL -> 1f;
            case SLOW -> 1f - 0.3f * Mth.m_14036_(age / LENGTH[SLOW], 0f, 1f);
            case TIRED -> 0.7f * Mth.m_14036_(1f - age / 50f, 0f, 1f);
            default -> 0f;
        };
    }

    /** Lying on his side: rolling, slowing, tired, knocked, or tipped over while heating up. */
    public boolean isOnHisSide() {
        // The literal 15 matches TIP_AT and the tick at which heatUp plays the tipping sound;
        // actionAge(0f) uses no partial tick, so this is a per-tick test.
        int a = getAction();
        return a == ROLL || a == SLOW || a == TIRED || a == KNOCKED
                || (a == HEAT && actionAge(0f) >= 15f);
    }

    /** Interpolated spin angle around his rolling axis, for the model. */
    public float spin(float partialTick) {
        // Blends spinO and spin by the partial tick so the rolling turn looks smooth between
        // ticks.
        return Mth.m_14179_(partialTick, this.spinO, this.spin);
    }

    @Nullable
    public UUID windId() {
        return this.windId;
    }

    /**
     * Only resolves on the server; it returns null when no UUID is stored, when the entity is not
     * loaded, is of another type or is no longer alive, and every caller treats null as having no
     * brother.
     */
    @Nullable
    public QuickAsFireWindEntity wind() {
        if (this.windId != null && m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.windId) instanceof QuickAsFireWindEntity w && w.m_6084_()) {
            return w;
        }
        return null;
    }

    void setWind(QuickAsFireWindEntity wind) {
        this.windId = wind.m_20148_();
    }

    /** Marks the pair as set up, so no brother is looked for or spawned. */
    public void skipPair() {
        this.pairSet = true;
    }

    /** Links him to the given wind at once, for the tests. */
    public void setUpForTests(QuickAsFireWindEntity wind) {
        // Links both ways at once, unlike setUpPair, and skips the arrival stage.
        this.pairSet = true;
        this.windId = wind.m_20148_();
        wind.setFire(this);
    }

    /**
     * Rejoins a lone wind nearby, or spawns a new one beside him, then starts the
     * arrival of both.
     */
    public void setUpPair(ServerLevel level) {
        // pairSet is set first, so if creating the brother fails and this returns early, no
        // further attempt is made, windId stays null and he never starts arriving.
        this.pairSet = true;
        QuickAsFireWindEntity twin = null;
        // Looks within 96 blocks for a living brother that has no fire partner, and takes the
        // first one found.
        for (QuickAsFireWindEntity w : level.m_6443_(QuickAsFireWindEntity.class,
                m_20191_().m_82400_(96.0), e -> e.m_6084_() && e.fire() == null)) {
            twin = w;
            break; // the first lone one will do
        }
        if (twin != null) {
            twin.rejoin(this);
        } else {
            twin = QuickAsFireRegistry.WIND.get().m_20615_(level);
            if (twin == null) {
                return;
            }
            Vec3 spot = bodyPoint(-3.2, 3.0, -1.0); // behind him and up in the air
            twin.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, m_146908_(), 0f);
            twin.m_5618_(m_146908_());
            twin.m_5616_(m_146908_());
            twin.setFire(this); // linked before it spawns
            level.m_7967_(twin);
        }
        // Both brothers start arriving together and the brother is given the same target;
        // firstMove then forces a roll as his first move.
        this.windId = twin.m_20148_();
        twin.m_6710_(m_5448_());
        twin.arrive();
        start(ARRIVE, LENGTH[ARRIVE]);
        this.firstMove = true;
    }

    /**
     * Only records the fall; the switch to fighting alone happens in checkPhases on its next
     * evaluation.
     */
    void brotherFell() {
        this.brotherFell = true;
    }

    /**
     * Never reports a phase change to the caller; it only switches to form 1 once, when the flag
     * is set and he is not already alone.
     */
    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // His brother has fallen: he fights on alone.
        if (this.brotherFell && !isAlone()) {
            this.brotherFell = false;
            setForm(1);
            line("message.wukong.quick_as_fire.fire_alone", false);
        }
        return false;
    }

    /**
     * Weighted choice between HEAT and BREATH_DRAW, where gap is distance minus half of both
     * widths. Roll weighs 4 beyond a 9-block gap, else 3; breath weighs 3 up to 6, 1 up to 9, and
     * 0 beyond or when he faces more than 35 degrees away. Example: gap 5 facing gives 3 to 3, an
     * even chance; gap 8 gives 3 to 1, a roll three times in four; gap 12 always rolls. Roll is
     * only zeroed when breath is positive, so the random bound is never zero.
     */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        if (this.firstMove) {
            // He always opens with a roll.
            this.firstMove = false;
            return startMove(HEAT);
        }
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        float off = Math.abs(Mth.m_14177_(yawTo(target.m_20182_()) - m_146908_()));
        // Rolling weighs more when far away; breathing only when close and roughly facing the target.
        int roll = gap > 9 ? SLOW : ROLL;
        int breath = gap <= 6 ? ROLL : gap <= 9 ? 1 : 0;
        if (off > 35f) {
            breath = 0;
        }
        // After the same move twice in a row, lean to the other one.
        if (this.sameMove >= 2) {
            if (this.lastMove == HEAT && breath > 0) {
                roll = 0;
            } else if (this.lastMove == BREATH_DRAW) {
                breath = 0;
            }
        }
        return startMove(this.f_19796_.m_188503_(roll + breath) < roll ? HEAT : BREATH_DRAW);
    }

    /** Test hook: set the repeat-move bookkeeping (see {@link #chooseMove}). */
    public void rememberMovesForTests(int move, int times) {
        this.lastMove = move;
        this.sameMove = times;
    }

    /** Test hook: clear the move cooldown so the next evaluation chooses. */
    public void releaseMoves() {
        this.moveCooldown = 0;
    }

    /**
     * Refuses while any stage runs or off the server. The repeat count is updated before the move
     * is checked, so an unknown move still counts as a choice. Legs are 3 paired or 4 alone, plus
     * one on a 1-in-3 chance, giving 3 to 5.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        this.sameMove = move == this.lastMove ? this.sameMove + 1 : 1;
        this.lastMove = move;
        if (move == HEAT) {
            this.legsLeft = (isAlone() ? 4 : 3) + (this.f_19796_.m_188503_(3) == 0 ? 1 : 0);
            faceFoe(target);
            start(HEAT, LENGTH[HEAT]);
            // A speech line one time in four; otherwise, one time in three, the brother cheers, so
            // about a quarter of rolls each get a line or a cheer.
            if (this.f_19796_.m_188503_(4) == 0) {
                line("message.wukong.quick_as_fire.fire_mountain", false);
            } else if (this.f_19796_.m_188503_(3) == 0) {
                QuickAsFireWindEntity wind = wind();
                if (wind != null) {
                    wind.cheer();
                }
            }
            return true;
        }
        if (move == BREATH_DRAW) {
            faceFoe(target);
            start(BREATH_DRAW, LENGTH[BREATH_DRAW]);
            if (this.f_19796_.m_188503_(4) == 0) {
                line(this.f_19796_.m_188503_(2) == 0 ? "message.wukong.quick_as_fire.fire_fears_fire"
                        : "message.wukong.quick_as_fire.fire_orders", false);
            }
            return true;
        }
        return false;
    }

    /**
     * Only ever lengthens the current cooldown, never shortens it.
     */
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * He never walks toward the target: navigation is stopped and he only turns at up to 6 degrees
     * a tick; closing the distance is left to rolling.
     */
    @Override
    protected void approach(LivingEntity target, double distance) {
        this.m_21573_().m_26573_();
        still();
        turnToward(target.m_20182_(), 6f);
    }

    // =============================================================== Stages ========

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the current stage; each case is the per-tick body of one stage, and
        // the longer ones are split into helpers below.
        switch (action) {
            case ARRIVE -> {
                still();
                if (t == 9) { // the appearing pop
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.3, m_20189_(), 60, 1.6, 0.2, 1.6, 0.08);
                    level.m_8767_(EMBER, m_20185_(), m_20186_() + 0.5, m_20189_(), 30, 1.2, 0.4, 1.2, 0);
                    level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.0, m_20189_(), 20, 1.2, 0.6, 1.2, 0.02);
                    dustBurst(level, this.m_20182_(), 2.4);
                    m_5496_(SoundEvents.f_11913_, 1.2f, 0.7f);
                    m_5496_(SoundEvents.f_11874_, 1.6f, 0.6f);
                }
                if (t == 14) {
                    line("message.wukong.quick_as_fire.fire_arrive", true);
                }
            }
            case HEAT -> heatUp(level, target, t);
            case ROLL -> roll(level, target, t);
            case SLOW -> {
                // Linear taper from the roll speed to zero over the 12 ticks: paired, t = 0 gives
                // 0.62 × 11/12 ≈ 0.57 and t = 11 gives 0. The vertical motion is kept so he still
                // falls.
                double speed = (isAlone() ? 0.7 : ROLL_SPEED) * (1.0 - (t + 1) / (double) LENGTH[SLOW]);
                m_20334_(this.rollDir.f_82479_ * speed, m_20184_().f_82480_, this.rollDir.f_82481_ * speed);
                this.f_19812_ = true;
                // SLOW keeps adding to rollSpin, so the mouth-down timing carries on from the last
                // leg.
                spewAsHeRolls(level, t); // still leaving a line of fire as it slows
            }
            case TIRED -> tired(level, t);
            case GET_UP -> {
                still();
                if (t == 6) {
                    m_5496_(SoundEvents.f_12361_, 1.4f, 0.6f);
                    dustBurst(level, this.m_20182_(), 1.4);
                }
                // He lies still for the first ticks of getting up and only turns after tick 8,
                // toward the target or, without one, along his current facing.
                if (t > 8) {
                    turnToward(target == null ? m_20182_().m_82549_(facing()) : target.m_20182_(), 8f);
                }
            }
            case BREATH_DRAW -> breathDraw(level, target, t);
            case BREATH -> breath(level, target, t);
            case BREATH_END -> {
                still();
                // A puff of smoke from the mouth every third tick while the breath ends.
                if (t % 3 == 0) {
                    Vec3 m = mouth();
                    level.m_8767_(ParticleTypes.f_123755_, m.f_82479_, m.f_82480_, m.f_82481_, 2, 0.2, 0.1, 0.2, 0.02);
                }
            }
            case KNOCKED -> knocked(level, t);
            default -> still();
        }
    }

    /**
     * Picks the next stage when one runs out; stages that lead nowhere go to rest(), which hands
     * control back to move choosing.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case ARRIVE -> rest(20);
            case HEAT -> startLeg(level, target, true);
            case ROLL -> {
                // After the last leg he slows down instead of starting another leg.
                this.legsLeft--;
                if (this.legsLeft > 0) {
                    startLeg(level, target, false);
                } else {
                    start(SLOW, LENGTH[SLOW]);
                }
            }
            case SLOW -> {
                still();
                // He is stopped before lying down so no slowing motion is left over, then
                // announces his tiredness and tells the brother.
                start(TIRED, isAlone() ? 60 : LENGTH[TIRED]);
                tiredOut();
            }
            case TIRED -> start(GET_UP, LENGTH[GET_UP]);
            // Rest after getting up: 8 to 15 ticks alone, 16 to 27 paired.
            case GET_UP -> rest(this.isAlone() ? 8 + this.f_19796_.m_188503_(8) : 16 + this.f_19796_.m_188503_(12));
            case BREATH_DRAW -> {
                start(BREATH, LENGTH[BREATH]);
                m_5496_(SoundEvents.f_11705_, 2.0f, 0.5f);
                m_5496_(SoundEvents.f_11874_, 1.6f, 0.7f);
            }
            case BREATH -> {
                // Pitch is levelled here because the breath is the only stage that tilts him.
                m_146926_(0f);
                start(BREATH_END, LENGTH[BREATH_END]);
            }
            // Rest after the breath: 14 to 21 ticks alone, 28 to 43 paired.
            case BREATH_END -> rest(this.isAlone() ? 14 + this.f_19796_.m_188503_(8) : 28 + this.f_19796_.m_188503_(16));
            case KNOCKED -> start(TIRED, 40); // lies stunned where he landed
            default -> rest(10);
        }
    }

    // -------------------------------------------------------------- HEAT --

    private void heatUp(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Stands in place and keeps facing the target only until tick 15, so the direction is
        // fixed once he tips; smoke grows with 2 + t/6, from 2 at t = 0 to 5 at t = 18.
        still();
        if (t < 15) {
            faceFoe(target); // keeps facing the target until he tips over
        }
        Vec3 c = center();
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 0.4, c.f_82481_, 2 + t / 6, 1.0, 1.0, 1.0, 0.02);
        }
        if (t % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 1.2, c.f_82481_, 2, 0.8, 0.3, 0.8, 0.02);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_11701_, 2.0f, 0.5f);
        }
        if (t == 10) {
            m_5496_(SoundEvents.f_11936_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_12363_, 1.2f, 1.3f);
        }
        if (t == 15) {
            // Tipping onto his side.
            m_5496_(SoundEvents.f_12361_, 1.6f, 0.5f);
            groundCrack(level, m_20182_(), 1.2);
        }
    }

    /**
     * Aims at the target, or at a random spot 8 blocks away when there is none; if the aim point
     * is almost under him a random direction is used so normalising never meets a zero vector.
     */
    private void startLeg(ServerLevel level, @Nullable LivingEntity target, boolean first) {
        Vec3 to = target != null ? target.m_20182_() : m_20182_().m_82549_(randomFlat().m_82490_(8));
        Vec3 flat = new Vec3(to.f_82479_ - m_20185_(), 0, to.f_82481_ - m_20189_());
        if (flat.m_82556_() < 1.0E-3) {
            flat = randomFlat();
        }
        // Swerve angle is random within ±8 degrees on the first leg and ±15 on later ones; the
        // next line rotates the aim direction by that angle about the vertical axis.
        double swerve = Math.toRadians((this.f_19796_.m_188500_() - 0.5) * (first ? 16 : 30));
        Vec3 dir = flat.m_82541_();
        this.rollDir = new Vec3(dir.f_82479_ * Math.cos(swerve) - dir.f_82481_ * Math.sin(swerve), 0,
                dir.f_82479_ * Math.sin(swerve) + dir.f_82481_ * Math.cos(swerve)).m_82541_();
        faceTowards(m_20182_().m_82549_(this.rollDir));
        // Reset so the trail code measures only ground covered during this leg.
        this.lastRollPos = m_20182_();
        start(ROLL, LENGTH[ROLL]);
        // Later legs begin with a small upward hop, and only when he is on the ground.
        if (!first && m_20096_()) {
            m_20256_(m_20184_().m_82520_(0, 0.34, 0)); // a little hop between legs
            this.f_19812_ = true;
        }
        m_5496_(SoundEvents.f_12361_, 1.6f, 0.6f);
        m_5496_(SoundEvents.f_11705_, 1.2f, 0.6f);
        groundCrack(level, m_20182_(), 1.0);
    }

    /** One tick of a rolling leg: move, strike foes in the way, leave flames behind. */
    private void roll(ServerLevel level, @Nullable LivingEntity target, int t) {
        // At 0.62 blocks a tick over 20 ticks a paired leg covers at most 12.4 blocks; alone at
        // 0.7 it is 14.
        double speed = isAlone() ? 0.7 : ROLL_SPEED;
        faceTowards(m_20182_().m_82549_(this.rollDir));
        m_20334_(this.rollDir.f_82479_ * speed, m_20184_().f_82480_, this.rollDir.f_82481_ * speed);
        this.f_19812_ = true;

        // Foes in his box widened by 0.35 are hit; a UUID already in struck makes add return
        // false, so a foe is not hit again while recorded.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(0.35), this::isFoe)) {
            if (this.struck.add(e.m_20148_())) {
                Vec3 push = e.m_20182_().m_82546_(m_20182_());
                // Push is the roll direction plus 0.6 of the flat direction away from his centre,
                // so foes are thrown forward and to the side.
                push = this.rollDir.m_82549_(new Vec3(push.f_82479_, 0, push.f_82481_).m_82541_().m_82490_(0.6));
                if (hurtFoe(e, (float) m_21133_(Attributes.f_22281_) * ROLL_HIT, push, 1.2, 0.45)) {
                    e.m_20254_(4);
                    m_5496_(SoundEvents.f_12599_, 1.2f, 0.6f);
                }
            }
        }
        spewAsHeRolls(level, t);
        if (t % 4 == 0) {
            m_5496_(SoundEvents.f_11997_, 1.6f, 0.5f);
        }
        if (t % 7 == 3) {
            m_5496_(SoundEvents.f_11936_, 1.4f, 0.7f);
        }

        // The wall check waits until tick 3 so a leg starting against a wall still moves; cutting
        // actionTicks to 1 ends the leg early and runs the usual leg finish.
        if (t > 2 && this.f_19862_) {
            // Hitting a wall ends the leg.
            dustBurst(level, m_20182_().m_82549_(this.rollDir.m_82490_(1.3)), 1.2);
            m_5496_(SoundEvents.f_11668_, 0.6f, 0.5f);
            this.actionTicks = 1;
        } else if (t > 8 && target != null) {
            Vec3 toT = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // Dot of the flat offset with the unit roll direction is the distance along it; below
            // -4.5 the target lies more than 4.5 blocks behind him, checked only after tick 8.
            if (toT.m_82526_(this.rollDir) < -4.5) { // rolled well past the target
                this.actionTicks = 1;
            }
        }
    }

    /**
     * Turns real ground covered into radians (distance over RADIUS) and drops flames where his
     * mouth meets the floor.
     */
    private void spewAsHeRolls(ServerLevel level, int t) {
        // Accumulate real ground covered to know when his mouth is on the floor.
        Vec3 now = m_20182_();
        double moved = Math.hypot(now.f_82479_ - this.lastRollPos.f_82479_, now.f_82481_ - this.lastRollPos.f_82481_);
        this.lastRollPos = now;
        this.rollSpin += moved / RADIUS;
        double phase = Mth.m_14109_(this.rollSpin, Math.PI * 2);
        // The mouth counts as down within 1 radian of a quarter turn, about 32 percent of each
        // turn; at 0.62 blocks a tick he turns about 0.5 radians a tick, a full turn in about 12.7
        // ticks, so the window lasts about 4 ticks.
        boolean mouthDown = Math.abs(phase - Math.PI / 2) < 1.0;

        Vec3 c = center();
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 4, 1.0, 1.0, 1.0, 0.03);
            level.m_8767_(EMBER, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.9, 0.9, 0.9, 0);
        }
        if (mouthDown && t % 2 == 0) {
            // Mouth-down flames are scattered up to 1.2 blocks to either side of his path and 0.6
            // behind his feet.
            Vec3 side = new Vec3(-this.rollDir.f_82481_, 0, this.rollDir.f_82479_).m_82490_((this.f_19796_.m_188500_() - 0.5) * 2.4);
            Vec3 at = m_20182_().m_82546_(this.rollDir.m_82490_(0.6)).m_82549_(side);
            QuickAsFireFlameEntity.spawn(level, this, at, 1.2 + this.f_19796_.m_188500_() * 0.4, FLAME_LIFE + this.f_19796_.m_188503_(60));
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 8, 0.4, 0.2, 0.4, 0.05);
        } else if (t % 3 == 0 && this.f_19796_.m_188503_(5) != 0) {
            // A sparser trail of fire the rest of the time.
            Vec3 at = m_20182_().m_82546_(this.rollDir.m_82490_(1.0));
            QuickAsFireFlameEntity.spawn(level, this, at, 0.9 + this.f_19796_.m_188500_() * 0.25, FLAME_LIFE + this.f_19796_.m_188503_(60));
        }
    }

    // -------------------------------------------------------------- SLOW --

    /** Exhaustion line, and lets his brother know he is tired. */
    private void tiredOut() {
        // The speech line respects the rate limit, but the brother is told every time he tires.
        line(this.f_19796_.m_188503_(2) == 0 ? "message.wukong.quick_as_fire.fire_worn_out" : "message.wukong.quick_as_fire.fire_rest", false);
        QuickAsFireWindEntity wind = wind();
        if (wind != null) {
            wind.brotherTired();
        }
        m_5496_(SoundEvents.f_11974_, 2.0f, 0.4f);
    }

    /** Lying tired on his side. */
    private void tired(ServerLevel level, int t) {
        // Embers at the crown point every 9 ticks mark the weak spot, which lies sideways while he
        // is on his side.
        still();
        Vec3 c = center();
        if (t % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 0.8, c.f_82481_, 2, 0.7, 0.4, 0.7, 0.015);
        }
        if (t % 9 == 0) {
            Vec3 crown = crownPoint();
            level.m_8767_(ParticleTypes.f_123744_, crown.f_82479_, crown.f_82480_, crown.f_82481_, 2, 0.2, 0.3, 0.2, 0.01);
        }
        if (t % 20 == 10) {
            m_5496_(SoundEvents.f_11974_, 1.8f, 0.45f);
        }
    }

    // --------------------------------------------------------------- BREATH --

    private void breathDraw(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns at up to 6 degrees a tick so the breath starts aimed at the target.
        still();
        if (target != null) {
            turnToward(target.m_20182_(), 6f);
        }
        // Fire being sucked inward: motes flying toward the mouth.
        Vec3 mouth = mouth();
        if (t % 2 == 0) {
            Vec3 f = facing();
            for (int i = 0; i < 3; i++) {
                // Motes start 1.5 to 3 blocks in front of the mouth with random scatter; with a
                // particle count of zero the three offsets act as a velocity, here 0.12 of the way
                // back to the mouth each tick.
                Vec3 from = mouth.m_82549_(f.m_82490_(1.5 + this.f_19796_.m_188500_() * 1.5))
                        .m_82520_((this.f_19796_.m_188500_() - 0.5) * 2, (this.f_19796_.m_188500_() - 0.5) * 1.5,
                                (this.f_19796_.m_188500_() - 0.5) * 2);
                Vec3 v = mouth.m_82546_(from).m_82490_(0.12);
                level.m_8767_(ParticleTypes.f_123744_, from.f_82479_, from.f_82480_, from.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
            }
        }
        if (t == 3) {
            m_5496_(SoundEvents.f_11701_, 2.0f, 0.45f);
        }
        if (t == 11) {
            m_5496_(SoundEvents.f_11874_, 1.4f, 0.5f);
        }
    }

    /**
     * Tracks the target more slowly than while drawing breath: 2.5 degrees of yaw and 2 degrees of
     * pitch a tick.
     */
    private void breath(ServerLevel level, @Nullable LivingEntity target, int t) {
        // He turns and tilts slowly after the target while breathing.
        still();
        if (target != null) {
            turnToward(target.m_20182_(), 2.5f);
            Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.4, 0).m_82546_(mouth());
            // Pitch aims at 40 percent of the target's height and is clamped to -20..28 degrees.
            // Example: a point 4 blocks out and 2 below the mouth gives atan2(-2, 4) ≈ -26.6
            // degrees, negated to a downward pitch of about 26.6.
            float pitch = (float) Mth.m_14008_(-Math.toDegrees(Math.atan2(aim.f_82480_, Math.hypot(aim.f_82479_, aim.f_82481_))), -20, 28);
            m_146926_(Mth.m_14148_(m_146909_(), pitch, 2f));
        }
        Vec3 mouth = mouth();
        Vec3 dir = breathDirection();
        // The end point comes from openTowards on the segment to full reach, and every hit, flame
        // and particle below uses it.
        Vec3 end = openTowards(mouth, mouth.m_82549_(dir.m_82490_(BREATH_REACH)));

        if (t % 5 == 0) {
            // Damage pulses every fifth tick; the brother is singed separately when his box,
            // widened by 0.6, is crossed by the breath segment.
            burnAlong(mouth, end, 0.9, (float) m_21133_(Attributes.f_22281_) * BREATH_HIT, 5);
            QuickAsFireWindEntity wind = wind();
            if (wind != null && wind.m_20191_().m_82400_(0.6).m_82371_(mouth, end).isPresent()) {
                wind.singedBy(this, (float) m_21133_(Attributes.f_22281_) * BREATH_HIT);
            }
        }
        if (t % 6 == 3) {
            // A lasting flame is left 0.6 blocks short of the breath's end every sixth tick, at
            // ticks 3, 9, 15 and so on.
            QuickAsFireFlameEntity.spawn(level, this, end.m_82546_(dir.m_82490_(0.6)), 1.2, FLAME_LIFE);
        }
        // Three particles a tick at random points along the segment, each moving along the breath
        // at 0.3.
        for (int i = 0; i < 3; i++) { // a stream, not a sprinkle
            double d = this.f_19796_.m_188500_();
            Vec3 at = mouth.m_165921_(end, d);
            Vec3 v = dir.m_82490_(0.3);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
        }
        if (t % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, end.f_82479_, end.f_82480_ + 0.5, end.f_82481_, 2, 0.4, 0.4, 0.4, 0.02);
        }
        if (t % 8 == 0) {
            m_5496_(SoundEvents.f_11702_, 1.6f, 0.6f);
            m_5496_(SoundEvents.f_11936_, 1.6f, 0.6f);
        }
    }

    /**
     * Built from pitch and yaw, so it follows the tilt set during the breath.
     */
    public Vec3 breathDirection() {
        return Vec3.m_82498_(m_146909_(), m_146908_());
    }

    /** Where his breath leaves his body. */
    public Vec3 mouth() {
        return bodyPoint(0, 0.85, 1.35);
    }

    /** His body centre. */
    public Vec3 center() {
        // 1.3 blocks above his feet, half of his 2.6 height.
        return m_20182_().m_82520_(0, 1.3f, 0);
    }

    // ---------------------------------------------------------------- Crown ---

    /**
     * Direction of his weak spot, the crown of his head: straight up while upright,
     * sideways while he lies on his side or is still getting up.
     */
    public Vec3 crownDirection() {
        // The sideways crown direction is horizontal and 90 degrees off his yaw; it also holds for
        // the first 8 ticks of getting up, matching the still part of GET_UP.
        if (isOnHisSide() || (getAction() == GET_UP && stageTime < 8)) {
            return Vec3.m_82498_(0f, m_146908_() - 90f);
        }
        return new Vec3(0, 1, 0);
    }

    /**
     * 1.2 blocks from the centre along the crown direction, used for effects and particles.
     */
    public Vec3 crownPoint() {
        return center().m_82549_(crownDirection().m_82490_(1.2));
    }

    // ------------------------------------------------------------- Knockdown ----

    /** Sends him tumbling away from the attacker after a heavy blow. */
    public void knockAway(Entity attacker) {
        // The away direction is flattened; if the attacker stands on his spot, his facing is used
        // so normalising never meets a zero vector.
        Vec3 away = new Vec3(m_20185_() - attacker.m_20185_(), 0, m_20189_() - attacker.m_20189_());
        this.knockDir = away.m_82556_() < 1.0E-4 ? facing() : away.m_82541_();
        this.knockerId = attacker.m_20148_();
        faceTowards(m_20182_().m_82549_(this.knockDir));
        this.lastRollPos = m_20182_();
        start(KNOCKED, LENGTH[KNOCKED]);
        // Launches him at KNOCK_SPEED sideways with 0.55 upward; knocked() then sets the
        // horizontal speed again each tick.
        m_20334_(this.knockDir.f_82479_ * KNOCK_SPEED, 0.55, this.knockDir.f_82481_ * KNOCK_SPEED);
        this.f_19812_ = true;
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 c = center();
            level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 24, 0.8, 0.8, 0.8, 0.4);
            dustBurst(level, m_20182_(), 1.6);
        }
        m_5496_(SoundEvents.f_11668_, 1.0f, 0.6f);
        m_5496_(SoundEvents.f_12599_, 1.6f, 0.5f);
        line(this.f_19796_.m_188503_(2) == 0 ? "message.wukong.quick_as_fire.fire_heavy_staff" : "message.wukong.quick_as_fire.fire_head_hurts", false);
    }

    /**
     * Speed decays by 0.93 a tick: 0.95 at t = 0, about 0.46 at t = 10, about 0.32 at t = 15 and
     * under 0.3 from t = 16, so wall glances only happen through tick 15.
     */
    private void knocked(ServerLevel level, int t) {
        // Flung, rolling involuntarily and slowing down.
        double speed = KNOCK_SPEED * Math.pow(0.93, t);
        faceTowards(m_20182_().m_82549_(this.knockDir));
        m_20334_(this.knockDir.f_82479_ * speed, m_20184_().f_82480_, this.knockDir.f_82481_ * speed);
        this.f_19812_ = true;
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 2, 0.6, 0.1, 0.6, 0.01);
            if (m_20096_()) {
                groundCrack(level, m_20182_(), 0.5);
            }
        }
        // Tumbling into his brother hits the brother with his head.
        QuickAsFireWindEntity wind = wind();
        // Hitting the brother reverses the direction at 0.3 of its length and caps the tumble at 5
        // ticks; returning skips the wall check that tick.
        if (wind != null && !wind.isDowned() && m_20191_().m_82400_(0.6).m_82381_(wind.m_20191_())) {
            Entity knocker = this.knockerId == null ? null : level.m_8791_(this.knockerId);
            wind.hitByHead(this, knocker);
            // Bounce back a little and end the tumble soon.
            this.knockDir = this.knockDir.m_82490_(-0.3);
            this.actionTicks = Math.min(this.actionTicks, 5);
            return;
        }
        if (t > 1 && this.f_19862_ && speed > 0.3) {
            dustBurst(level, m_20182_().m_82549_(this.knockDir.m_82490_(1.3)), 1.6);
            m_5496_(SoundEvents.f_11668_, 1.0f, 0.4f);
            // Glance off the wall and slide a little back.
            this.knockDir = this.knockDir.m_82490_(-0.25);
            // The tumble is capped at 4 more ticks after glancing off a wall.
            this.actionTicks = Math.min(this.actionTicks, 4);
        }
    }

    // ----------------------------------------------------------------- Damage ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Clients pass straight through; the multipliers, crown effects and knockdown are only
        // decided on the server.
        if (this.m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }
        Entity attacker = source.m_7639_();
        if (attacker != null && attacker != this && isBossSide(attacker)) {
            return false; // his own side does not hurt him
        }
        int a = getAction();
        float raw = amount;
        boolean weak = false;
        // Rolling and crown multipliers never both apply: during ROLL and SLOW only the rolling
        // one counts, whatever the hit direction.
        if (a == ROLL || a == SLOW) { // curled up while rolling
            amount *= QuickAsFireConfig.rollingDamageTaken();
        } else if (attacker != null && hitsHisCrown(source)) {
            amount *= QuickAsFireConfig.weakSpot();
            weak = true;
        }
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && weak && m_9236_() instanceof ServerLevel level) {
            Vec3 crown = crownPoint();
            level.m_8767_(EMBER, crown.f_82479_, crown.f_82480_, crown.f_82481_, 14, 0.3, 0.3, 0.3, 0);
            level.m_8767_(ParticleTypes.f_123744_, crown.f_82479_, crown.f_82480_, crown.f_82481_, 16, 0.3, 0.3, 0.3, 0.12);
            m_5496_(SoundEvents.f_11704_, 1.4f, 0.5f);
        }
        // The heavy-blow test uses the raw amount, so the rolling multiplier does not decide it;
        // it only runs for SLOW or TIRED while he is still alive, and isHeavyBlow already ensures
        // attacker is a living entity, never null.
        if (hurt && m_6084_() && (a == TIRED || a == SLOW) && isHeavyBlow(source, raw)) {
            knockAway(attacker);
        }
        return hurt;
    }

    /** A direct hit from a living attacker outside the boss side, at least as strong as the configured heavy blow. */
    static boolean isHeavyBlow(DamageSource source, float amount) {
        // The direct source must be the attacker itself, so a projectile the attacker fired does
        // not count as a heavy blow.
        Entity attacker = source.m_7639_();
        return attacker instanceof LivingEntity && !isBossSide(attacker)
                && source.m_7640_() == attacker && amount >= QuickAsFireConfig.heavyBlow();
    }

    /** Whether the hit comes from the side his crown faces. */
    public boolean hitsHisCrown(DamageSource source) {
        // Measures from a living attacker's eyes, else from the source position; a dot above 0.5
        // means within 60 degrees of the crown. Example: upright, an eye 3 up and 1 out gives
        // about 0.95, a crown hit; an eye level with his centre gives 0.
        Entity attacker = source.m_7639_();
        Vec3 from = attacker instanceof LivingEntity l ? l.m_146892_() : source.m_7270_();
        if (from == null) {
            return false;
        }
        Vec3 to = from.m_82546_(center());
        if (to.m_82556_() < 1.0E-4) {
            return false;
        }
        return to.m_82541_().m_82526_(crownDirection()) > 0.5;
    }

    /** Foe-filtered damage with knockback and optional setting on fire. */
    boolean effectHit(LivingEntity e, float mult, Vec3 push, double kx, double ky, int fireSec) {
        // Fire is only set when the hit landed and fireSec is positive.
        if (!isFoe(e)) {
            return false;
        }
        boolean hit = hurtFoe(e, (float) m_21133_(Attributes.f_22281_) * mult, push, kx, ky);
        if (hit && fireSec > 0) {
            e.m_20254_(fireSec);
        }
        return hit;
    }

    // --------------------------------------------------------------- Helpers ----

    private float yawTo(Vec3 at) {
        // Converts the flat atan2 angle to degrees and subtracts 90 for yaw; a target due +Z gives
        // 90 - 90 = 0.
        return (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.29577951308232) - 90f;
    }

    private void turnToward(Vec3 at, float maxDeg) {
        // Skips when the point is directly above or below him, where no yaw can be derived; body
        // and head yaw are set too so the turn shows at once.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-3) {
            return;
        }
        float yaw = Mth.m_14148_(m_146908_(), yawTo(at), maxDeg);
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Rate-limited speech: at most one line every 160 ticks, unless always. */
    void line(String key, boolean always) {
        // The timer is reset by every spoken line, including those that bypass the gap.
        if (always || this.f_19797_ - this.lastLine > 160) {
            this.lastLine = this.f_19797_;
            say(key);
        }
    }

    // ------------------------------------------------------------ Tick & death ---

    @Override
    public void m_8119_() {
        // The client only updates spin; on the server pairing waits until tick 2 and is skipped
        // while m_21525_() is true.
        super.m_8119_();
        if (m_9236_().f_46443_) {
            clientSpin();
            return;
        }
        if (!this.pairSet && this.f_19797_ >= 2 && !m_21525_() && m_9236_() instanceof ServerLevel level) {
            setUpPair(level);
        }
        // Only the breath uses pitch; otherwise keep it level.
        if (getAction() != BREATH && getAction() != BREATH_DRAW && m_146909_() != 0f) {
            m_146926_(0f);
        }
    }

    /**
     * Adds distance moved along his facing since last tick, in radians, while rolling, slowing or
     * knocked; then eases spin toward a whole turn so he comes to rest upright in the model.
     */
    private void clientSpin() {
        this.spinO = this.spin;
        int a = getAction();
        if (a == ROLL || a == SLOW || a == KNOCKED) {
            Vec3 f = facing();
            double along = (m_20185_() - this.f_19854_) * f.f_82479_ + (m_20189_() - this.f_19856_) * f.f_82481_;
            this.spin += (float) (along / RADIUS);
        }
        if (a == SLOW || a == TIRED || a == GET_UP || (a == KNOCKED && actionAge(0f) > LENGTH[KNOCKED] - 8) || this.f_20919_ > 0) {
            // Ease toward the nearest whole turn.
            float target = Math.round(this.spin / 6.2831855f) * 6.2831855f;
            this.spin += (target - this.spin) * (a == GET_UP ? 0.5f : 0.16f);
        } else if (!isOnHisSide()) {
            // Upright: settle any leftover spin to a whole turn and reset it.
            float target = Math.round(this.spin / 6.2831855f) * 6.2831855f;
            this.spin += (target - this.spin) * 0.5f;
            // Within 0.01 of a whole turn spin is snapped to 0 so it does not keep growing over
            // many rolls.
            if (Math.abs(this.spin - target) < 0.01f) {
                this.spin = 0f;
                this.spinO = 0f;
            }
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The brother is looked up before super.m_6667_ and the husk flag set first, so the flag
        // is already true when death processing runs.
        QuickAsFireWindEntity wind = this.m_9236_().f_46443_ ? null : wind();
        if (wind != null) {
            this.f_19804_.m_135381_(DATA_LEFT_HUSK, true);
        }
        super.m_6667_(source);
        if (wind != null && m_9236_() instanceof ServerLevel level) {
            QuickAsFireHuskEntity husk = QuickAsFireHuskEntity.leave(level, this, wind);
            wind.brotherFell(husk);
            say("message.wukong.quick_as_fire.fire_last_words");
            Component duel = Component.m_237110_("message.wukong.quick_as_fire.fire_falls", m_5446_(), wind.m_5446_())
                    .m_130940_(ChatFormatting.GOLD);
            for (ServerPlayer player : level.m_6907_()) {
                // Only players within 64 blocks (4096 squared) get the message.
                if (player.m_20280_(this) < 64 * 64.0) {
                    player.m_5661_(duel, false);
                }
            }
        }
    }

    @Override
    protected void m_6153_() {
        // With a husk left, the death counter still ticks but he is removed at once on the server
        // instead of playing the death animation.
        if (leftHusk()) {
            // He left a husk beside his brother: no death animation, just remove him.
            this.f_20919_++;
            if (!this.m_9236_().m_5776_() && !m_213877_()) {
                m_142687_(RemovalReason.KILLED);
            }
            return;
        }
        super.m_6153_();
    }

    @Override
    protected boolean dropsRelicNow() {
        return wind() == null;
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        this.unloading = !reason.m_146965_();
        super.m_142687_(reason);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // The fight's leftovers are only cleared when he was not merely unloaded and his brother
        // is gone too.
        if (this.unloading || wind() != null) {
            return; // only unloading, or the brother lives on: the fight is not over
        }
        clearFight(level, m_20182_(), m_20148_());
    }

    /** Removes the fight's leftover effects and husks belonging to the given boss. */
    static void clearFight(ServerLevel level, Vec3 center, UUID boss) {
        // Searches 128 blocks each way horizontally and 64 vertically and discards effect entities
        // and husks tied to that boss UUID.
        AABB box = new AABB(center, center).m_82377_(128, 64, 128);
        for (Entity e : level.m_6443_(Entity.class, box, entity ->
                (entity instanceof QuickAsFireEffectEntity fe && fe.belongsTo(boss))
                        || (entity instanceof QuickAsFireHuskEntity husk && husk.belongsTo(boss)))) {
            e.m_146870_();
        }
    }

    // ----------------------------------------------------------------- Flags ----

    @Override
    public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
        // No fall damage.
        return false;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // No step sounds.
    }

    /**
     * Only pairing state is saved; legs, roll and knock state, spin and move repetition are not.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PairSet", this.pairSet);
        tag.m_128379_("BrotherFell", this.brotherFell);
        if (this.windId != null) {
            tag.m_128362_("Wind", this.windId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.pairSet = tag.m_128471_("PairSet");
        this.brotherFell = tag.m_128471_("BrotherFell");
        // Without a saved brother windId becomes null, and because pairSet is restored no new
        // brother is made.
        this.windId = tag.m_128403_("Wind") ? tag.m_128342_("Wind") : null;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        // Pitch between 1.15 and 1.25.
        return 1.15f + this.f_19796_.m_188501_() * 0.1f; // a high little voice
    }

    @Override
    public int m_8100_() {
        return 220;
    }
}
