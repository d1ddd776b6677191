/*
 * Runs a ring-wielding boss. Each tick it either picks a weighted move by its gap to the target or
 * plays the current timed action through whileActing, and when an action runs out finishAction
 * chains the next one or calls breather. The chains are combo → throw → catch, hop → wait → catch,
 * beam raise → fire → shards, vanish → gone → spin or combo, and wheel toss → roll → end.
 * checkPhases sets bits in phasesDone that unlock the wheel moves and the two-wheel variant and
 * set him ablaze. Two synced flags, ring out and ablaze, carry state to the client. Front blows
 * may be deflected into a guard that leads to a kick, and heavy blows stagger most actions.
 */
package com.elneren.wukong.boss.greencapped;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Chapter boss fighting with a flaming ring: combos, ring throws, a fire beam,
 * vanishing in smoke, and charging about as a wheel of fire.
 */
public class GreenCappedEntity extends ChapterBossEntity {

    public static final float WIDTH = 0.9F;
    public static final float HEIGHT = 2.3F;

    // ---- move ids ---------------------------------------------------------
    public static final int COMBO = 1;        // three-hit combo
    public static final int THROW = 2;        // throw the ring
    public static final int CATCH = 3;        // catch the ring back
    public static final int ROLL_HOP = 4;     // hop back and throw the ring
    public static final int ROLL_WAIT = 5;    // wait for the ring
    public static final int BEAM_RAISE = 6;   // charge the beam
    public static final int BEAM_FIRE = 7;    // fire the beam
    public static final int BEAM_SHARDS = 8;  // fling embers around the target
    public static final int VANISH = 9;       // vanish in smoke
    public static final int GONE = 10;        // hidden, then reappear near the target
    public static final int SPIN = 11;        // spinning blows after reappearing
    public static final int GUARD = 12;       // deflect a blow
    public static final int KICK = 13;        // kick after a guard
    public static final int STAGGER = 14;
    public static final int WHEEL_TOSS = 15;  // turn into the wheel of fire
    public static final int WHEEL_ROLL = 16;  // charge as a wheel of fire
    public static final int WHEEL_END = 17;
    /**
     * Sizes LENGTH; every action id above is below it. Id 0 is left unused because getAction()
     * returning 0 is the idle state that startMove, startWheel and deflects test for.
     */
    public static final int ACTION_COUNT = 18;

    // move ids that chain into the actions above
    public static final int COMBO_THROW = 100;  // combo, then throw the ring
    public static final int VANISH_COMBO = 101; // vanish, then reappear into the combo
    public static final int DOUBLE_WHEEL = 102; // wheel of fire with a second wheel

    /**
     * Total ticks for each action, indexed by action id and passed to start(); index 0 stays 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[COMBO] = 40;
        LENGTH[THROW] = 70;
        LENGTH[CATCH] = 12;
        LENGTH[ROLL_HOP] = 14;
        // This long length only caps the wait, since ROLL_WAIT ends itself as soon as the ring
        // lookup fails.
        LENGTH[ROLL_WAIT] = 220;
        LENGTH[BEAM_RAISE] = 24;
        LENGTH[BEAM_FIRE] = 30;
        LENGTH[BEAM_SHARDS] = 22;
        LENGTH[VANISH] = 14;
        LENGTH[GONE] = 20;
        LENGTH[SPIN] = 26;
        LENGTH[GUARD] = 12;
        LENGTH[KICK] = 18;
        LENGTH[STAGGER] = 30;
        LENGTH[WHEEL_TOSS] = 18;
        // A cap rather than the real duration, since wheelRoll ends the action after its last
        // charge. Four charges of at most about 23 ticks each (18 blocks at 0.8 a tick) plus three
        // 7-tick turns come to about 113 ticks, under 160.
        LENGTH[WHEEL_ROLL] = 160;
        LENGTH[WHEEL_END] = 20;
    }

    /** Tick offsets where the combo's blows land. */
    public static final int[] COMBO_HITS = {9, 18, 29};
    /** Tick offsets of the spin blows. */
    public static final int[] SPIN_HITS = {7, 15};

    // ---- rolling wheel of fire -------------------------------------------
    public static final int WHEEL_FORMS = 12; // toss tick at which he becomes the wheel
    /**
     * Horizontal blocks per tick while charging; beginCharge divides the run distance by it to get
     * chargeLength.
     */
    public static final double WHEEL_SPEED = 0.8;
    /**
     * Ticks spent braking and re-aiming between two charges before beginCharge runs again.
     */
    public static final int WHEEL_TURN = 7;
    /**
     * Farthest reach of the beam in blocks; beamEnd stops it short at the first block collider.
     */
    public static final double BEAM_LENGTH = 16.0;

    /** The moves the boss can start. */
    public static final int[] MOVES = {
            BEAM_RAISE, COMBO, COMBO_THROW,
            ROLL_HOP, VANISH, VANISH_COMBO,
            WHEEL_TOSS, DOUBLE_WHEEL};

    /** Effect colours. */
    public static final int FLAME = 0xFF8A1C;
    public static final int HOT = 0xFFE08A;
    /** Used in place of FLAME once he is ablaze. */
    public static final int EMBER_RED = 0xE8420E;
    /**
     * Grey dust used by smoke(); FIRE_DUST below is sprayed on a foe each time hurtFoe lands.
     */
    private static final DustParticleOptions SMOKE_DUST = new DustParticleOptions(new Vector3f(0.22f, 0.24f, 0.28f), 2.2f);
    private static final DustParticleOptions FIRE_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.45f, 0.1f), 1.3f);

    /**
     * Set only when throwRing gets a ring back from launch, and cleared by recallRing; deflects
     * reads it, so he cannot guard while the ring is out.
     */
    private static final EntityDataAccessor<Boolean> DATA_RING_OUT = SynchedEntityData.m_135353_(GreenCappedEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set at the half-health phase and written to and read from NBT, so it survives a reload.
     */
    private static final EntityDataAccessor<Boolean> DATA_ABLAZE = SynchedEntityData.m_135353_(GreenCappedEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The move id last started, chained ids included. chooseMove drops it from the options so no
     * move runs twice in a row; -1 matches none.
     */
    private int lastMove = -1;
    /**
     * Raised by startMove, cleared by startWheel and by breather; at 3 or more, breather gives the
     * long rest.
     */
    private int movesSinceBreather;
    /**
     * False until the first chooseMove, which may open with the beam; it is saved so a reload does
     * not repeat the opener.
     */
    private boolean opened;
    private boolean greeted;
    /**
     * comboThrow makes COMBO chain into THROW, intoCombo makes GONE reappear into COMBO instead of
     * SPIN, and doubleWheel picks three charges and a second wheel.
     */
    private boolean comboThrow;
    private boolean intoCombo;
    private boolean doubleWheel;
    /** Set while he is invisible. */
    private boolean hidden;
    /**
     * Ticks until another wheel may start: startWheel sets it to 300 and tickCooldowns lowers it
     * by one each tick down to 0.
     */
    private int wheelCooldown;
    /**
     * Set to 100 when a deflect starts a fresh GUARD, so idle guards cannot follow each other
     * quickly.
     */
    private int guardCooldown;
    /**
     * Tick of the last blow seen by reactToBlow. Starting at -1000 keeps deflects' 30-tick window
     * closed until he is first struck.
     */
    private int lastStruck = -1000;
    @Nullable
    private UUID ringId;
    @Nullable
    private UUID secondWheelId;

    // wheel roll
    private int charges;
    private int chargeIndex;
    private int chargeTicks;
    private int chargeLength;
    private int turnTicks;
    private boolean turning;
    /**
     * Horizontal unit direction of the current dash, fixed by beginCharge.
     */
    private Vec3 chargeDir = Vec3.f_82478_;
    /**
     * Where the last ground flame was placed; a new one is lit once he is more than a block from
     * it.
     */
    private Vec3 lastFlame = Vec3.f_82478_;

    /**
     * Spin angle advanced only in the f_46443_ branch of the tick, with wheelSpinO holding the
     * previous tick's value.
     */
    public float wheelSpin;
    public float wheelSpinO;

    public GreenCappedEntity(EntityType<? extends GreenCappedEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.0F);
        f_21364_ = 140;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 400.0)
                .m_22268_(Attributes.f_22281_, 17.0)
                .m_22268_(Attributes.f_22284_, 7.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22282_, 0.4);
    }

    @Override
    protected double configuredHealth() {
        return GreenCappedConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return GreenCappedConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 2.6;
    }

    @Override
    protected double runSpeed() {
        return 1.4;
    }

    /**
     * Calls super first, then registers both synced flags with a default of false.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_RING_OUT, false);
        f_19804_.m_135372_(DATA_ABLAZE, false);
    }

    public boolean isRingOut() {
        return f_19804_.m_135370_(DATA_RING_OUT);
    }

    private void setRingOut(boolean value) {
        f_19804_.m_135381_(DATA_RING_OUT, value);
    }

    public boolean isAblaze() {
        return f_19804_.m_135370_(DATA_ABLAZE);
    }

    private void setAblaze(boolean value) {
        f_19804_.m_135381_(DATA_ABLAZE, value);
    }

    /**
     * The && binds first: true for the whole roll, and during the toss only from tick WHEEL_FORMS
     * on. A toss at age 11 gives false and at age 12 gives true.
     */
    public boolean isWheel() {
        int action = getAction();
        return action == WHEEL_ROLL || action == WHEEL_TOSS && stageOrAge() >= WHEEL_FORMS;
    }

    /**
     * The age source depends on the level's f_46443_ flag: actionAge(0) on one side and stageTime
     * on the other.
     */
    private float stageOrAge() {
        return m_9236_().f_46443_ ? actionAge(0) : stageTime;
    }

    // ---- phases -----------------------------------------------------------

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Checked before the 0.7 branch, so when both report true on one tick only this one runs.
        // It sets bit 1 itself (chooseMove reads that bit to offer wheel moves), turns him ablaze
        // and starts the two-wheel roll.
        if (crossed(0.5f, 2)) {
            phasesDone |= 1;
            setAblaze(true);
            tellNearby("message.wukong.green_capped_martialist.two_wheels", ChatFormatting.GOLD);
            m_5496_(SoundEvents.f_11701_, 2.0F, 0.6F);
            return startWheel(true);
        }
        if (crossed(0.7f, 1)) {
            tellNearby("message.wukong.green_capped_martialist.wheel", ChatFormatting.GOLD);
            // Starts a single wheel; startWheel may refuse if another action is running, and the
            // refusal is returned as false.
            return startWheel(false);
        }
        return false;
    }

    @Override
    protected void tickCooldowns() {
        wheelCooldown = Math.max(0, wheelCooldown - 1);
        guardCooldown = Math.max(0, guardCooldown - 1);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // Edge-to-edge gap, not centre distance. With a centre distance of 4, his 0.9 width and a
        // target 0.6 wide, the gap is 4 − 0.75 = 3.25, which falls in the middle band.
        double gap = dist - (m_20205_() + target.m_20205_()) * 0.5;

        // Two or more clones nearby force a wheel as soon as the cooldown allows, even before the
        // phase bits unlock it; bit 2 decides whether it is the double form. Setting opened skips
        // the beam opener.
        if (wheelCooldown == 0 && clonesNear() >= 2) {
            opened = true;
            return startWheel((phasesDone & 2) != 0);
        }
        // Only on the first pick: a far target gets the beam as an opener, and a near one falls
        // through to the weighted draw.
        if (!opened) {
            opened = true;
            if (gap > 2.5) {
                return startMove(BEAM_RAISE);
            }
        }

        List<int[]> opts = new ArrayList<>(); // {move, weight}
        if (gap < 3.0) {
            add(opts, COMBO, 3);
            add(opts, COMBO_THROW, 2);
            add(opts, VANISH, 1);
            add(opts, ROLL_HOP, 1);
            add(opts, BEAM_RAISE, 1);
        } else if (gap < 8.0) {
            add(opts, BEAM_RAISE, 3);
            add(opts, ROLL_HOP, 3);
            add(opts, VANISH, 2);
            add(opts, VANISH_COMBO, 2);
            // One draw in four empties the middle band's list. Unless a wheel option is added
            // after this, total is 0 and no move starts this tick.
            if (f_19796_.m_188503_(4) == 0) {
                opts.clear();
            }
        } else {
            add(opts, BEAM_RAISE, 3);
            add(opts, ROLL_HOP, 3);
            add(opts, VANISH, 2);
            add(opts, VANISH_COMBO, 1);
        }
        // Added after the possible clear, so an unlocked wheel survives it.
        if ((phasesDone & 1) != 0 && wheelCooldown == 0) {
            add(opts, (phasesDone & 2) != 0 ? DOUBLE_WHEEL : WHEEL_TOSS, 3);
        }

        // Chained moves are stored under their own ids, so COMBO is still allowed right after
        // COMBO_THROW. A wheel started by startWheel stores DOUBLE_WHEEL or WHEEL_TOSS, which
        // blocks the same wheel option next time.
        opts.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : opts) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick. With the close band's weights 3, 2, 1, 1, 1 (total 8) and a roll of 4: 4
        // − 3 = 1, then 1 − 2 = −1, so COMBO_THROW starts.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : opts) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> opts, int move, int weight) {
        opts.add(new int[]{move, weight});
    }

    /**
     * Counts HairCloneEntity instances in his box grown by 14 blocks each way that pass the
     * m_6084_ filter.
     */
    private int clonesNear() {
        return m_9236_().m_6443_(HairCloneEntity.class, m_20191_().m_82400_(14.0), Entity::m_6084_).size();
    }

    /**
     * Public entry that refuses while any action runs or off a ServerLevel. It records lastMove
     * and bumps movesSinceBreather before the switch; the wheel cases then overwrite both inside
     * startWheel.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target);

        switch (move) {
            case COMBO_THROW:
            case COMBO:
                comboThrow = move == COMBO_THROW;
                start(COMBO, LENGTH[COMBO]);
                break;
            case VANISH_COMBO:
            case VANISH:
                intoCombo = move == VANISH_COMBO;
                start(VANISH, LENGTH[VANISH]);
                m_5496_(SoundEvents.f_12054_, 1.4F, 0.8F);
                break;
            case ROLL_HOP: {
                start(ROLL_HOP, LENGTH[ROLL_HOP]);
                Vec3 src = m_20182_().m_82520_(0, 0.5, 0);
                // Hops back about 2.5 blocks against facing(). The landing point comes from
                // openTowards, called half a block up and lowered again, and whileActing plays the
                // arc with followArc for arcTicks() ticks.
                beginArc(openTowards(src, src.m_82546_(facing().m_82490_(2.5))).m_82492_(0, 0.5, 0), 1.1, 10);
                m_5496_(SoundEvents.f_12317_, 1.2F, 0.6F);
                break;
            }
            case DOUBLE_WHEEL:
            case WHEEL_TOSS:
                return startWheel(move == DOUBLE_WHEEL);
            default:
                // BEAM_RAISE is the only listed move that reaches here.
                start(move, LENGTH[move]);
                break;
        }
        return true;
    }

    /**
     * Unlike startMove it may cut into a GUARD, and it does not check the level type. It is
     * reached from checkPhases, chooseMove and startMove, and resets movesSinceBreather so a wheel
     * never counts toward the long rest.
     */
    private boolean startWheel(boolean two) {
        if (getAction() != 0 && getAction() != GUARD) {
            return false;
        }
        lastMove = two ? DOUBLE_WHEEL : WHEEL_TOSS;
        doubleWheel = two;
        wheelCooldown = 300;
        movesSinceBreather = 0;
        faceFoe(m_5448_());
        start(WHEEL_TOSS, LENGTH[WHEEL_TOSS]);
        m_5496_(SoundEvents.f_11874_, 1.6F, 0.7F);
        return true;
    }

    /**
     * Only ever raises moveCooldown, never shortens a longer pause already set.
     */
    public void holdMoves(int ticks) {
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /**
     * After three or more moves he rests 30 ticks and the count resets; otherwise he takes a
     * shorter rest of 12 ticks plus a random extra.
     */
    private void breather() {
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(30);
        } else {
            rest(12 + f_19796_.m_188503_(12));
        }
    }

    // ---- action playback ----------------------------------------------------

    @Override
    protected boolean isUntouchableAction(int action) {
        // The actions in which he is hidden or turning into the wheel.
        return action == GONE || action == WHEEL_TOSS || action == WHEEL_ROLL;
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case COMBO -> combo(level, target, t);
            case THROW -> {
                still();
                // Turns with the target only for the first 6 ticks, then holds still until the
                // throw at tick 7. The throw direction is horizontal and not normalised here.
                if (t < 6) {
                    faceFoe(target);
                }
                if (t == 7) {
                    Vec3 dir = target == null ? facing() : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    throwRing(level, 0, dir);
                    m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F);
                } else if (t > 9 && ring() == null) {
                    actionTicks = 1; // the ring's gone — nothing left to snatch
                }
            }
            case CATCH -> {
                still();
                if (t == 1) {
                    m_5496_(SoundEvents.f_11677_, 1.2F, 0.7F);
                }
            }
            case ROLL_HOP -> {
                if (t < arcTicks()) {
                    followArc(t);
                } else {
                    still();
                }
                faceFoe(target);
                if (t == 8) {
                    Vec3 dir = target == null ? facing() : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    // Mode 1 marks the ring thrown from the hop; the plain throw uses mode 0.
                    throwRing(level, 1, dir);
                    m_5496_(SoundEvents.f_12520_, 1.6F, 0.6F);
                }
            }
            case ROLL_WAIT -> {
                still();
                // Watches the ring while it flies; finishAction then recalls it and starts CATCH,
                // whether the wait ran out or was cut short.
                GreenCappedRingEntity ring = ring();
                if (ring != null) {
                    faceTowards(ring.m_20182_());
                } else if (t > 2) {
                    actionTicks = 1; // no ring to call — end it
                }
            }
            case BEAM_RAISE -> beamRaise(level, target, t);
            case BEAM_FIRE -> beamFire(level, target, t);
            case BEAM_SHARDS -> {
                still();
                // Ticks 3 to 10 fling eight embers with indices 0 to 7; index 0 goes straight at
                // the target.
                if (t >= 3 && t < 11) {
                    flingEmber(level, target, t - 3);
                }
                if (t == 3) {
                    m_5496_(SoundEvents.f_11705_, 1.8F, 0.6F);
                    DivineLightEntity.burst(level, beamOrigin().m_82520_(0, 0.6, 0), new Vec3(0, 1, 0), 1.6, FLAME, 0.3F, 8);
                }
            }
            case VANISH -> {
                still();
                // Smoke every other tick until finishAction hides him at the end of the 14 ticks.
                if (t % 2 == 0) {
                    smoke(level, m_20182_(), 0.6, 6);
                }
                if (t == 10) {
                    m_5496_(SoundEvents.f_12052_, 1.4F, 0.8F);
                }
            }
            case GONE -> {
                still();
                // Moves at tick 12 but stays hidden until GONE finishes at tick 20. With no target
                // he does not move and reappears where he vanished.
                if (t == 12 && target != null) {
                    reappearNear(level, target);
                }
            }
            case SPIN -> {
                // Drives forward until tick 17, covering both SPIN_HITS at 7 and 15. struck is
                // cleared before each blow, so the record of foes already hit starts over for the
                // second spin.
                if (t < 17) {
                    stepForward(0.22);
                } else {
                    still();
                }
                for (int hit : SPIN_HITS) {
                    if (t == hit) {
                        struck.clear();
                        spinBlow(level);
                    }
                }
            }
            case GUARD -> {
                // While GUARD lasts, deflects accepts any blow from the front.
                still();
                faceFoe(target);
            }
            case KICK -> {
                // Aims for the first 4 ticks, lunges on ticks 4 to 7, and the kick lands on tick
                // 7.
                if (t >= 4 && t < 8) {
                    stepForward(0.2);
                } else {
                    still();
                }
                if (t < 4) {
                    faceFoe(target);
                }
                if (t == 7) {
                    strike(2.7, 50, 0.8F, 1.3, 0.25);
                    m_5496_(SoundEvents.f_12314_, 1.6F, 0.8F);
                    Vec3 c = bodyPoint(0, 0.8, 1.4);
                    level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
                }
            }
            case STAGGER -> {
                // Slides backwards for the first 6 of the 30 ticks.
                if (t < 6) {
                    stepForward(-0.2);
                } else {
                    still();
                }
            }
            case WHEEL_TOSS -> wheelToss(level, target, t);
            case WHEEL_ROLL -> wheelRoll(level, target, t);
            case WHEEL_END -> {
                still();
                if (t == 8) {
                    m_5496_(SoundEvents.f_11677_, 1.2F, 0.6F);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case BEAM_FIRE -> start(BEAM_SHARDS, LENGTH[BEAM_SHARDS]);
            case ROLL_HOP -> start(ROLL_WAIT, LENGTH[ROLL_WAIT]);
            case ROLL_WAIT -> {
                // The ring is removed before CATCH starts, so the catch only plays the pose.
                recallRing();
                start(CATCH, LENGTH[CATCH]);
            }
            case COMBO -> {
                if (comboThrow) {
                    // Cleared before THROW so the next plain combo ends in a breather instead of
                    // another throw.
                    comboThrow = false;
                    faceFoe(target);
                    start(THROW, LENGTH[THROW]);
                } else {
                    breather();
                }
            }
            case THROW -> {
                recallRing();
                start(CATCH, LENGTH[CATCH]);
            }
            case BEAM_RAISE -> {
                faceFoe(target);
                start(BEAM_FIRE, LENGTH[BEAM_FIRE]);
                m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
                m_5496_(SoundEvents.f_11874_, 2.0F, 0.6F);
            }
            case VANISH -> {
                // Hides him only after the last VANISH tick and covers the moment with a larger
                // puff.
                hide(true);
                smoke(level, m_20182_().m_82520_(0, 0.4, 0), 1.0, 30);
                start(GONE, LENGTH[GONE]);
            }
            case GONE -> {
                // Also clears comboThrow, so the combo after reappearing always ends in a
                // breather, never in a throw.
                hide(false);
                faceFoe(target);
                smoke(level, m_20182_().m_82520_(0, 0.4, 0), 0.9, 24);
                m_5496_(SoundEvents.f_12052_, 1.4F, 1.1F);
                if (intoCombo) {
                    intoCombo = false;
                    comboThrow = false;
                    start(COMBO, LENGTH[COMBO]);
                } else {
                    start(SPIN, LENGTH[SPIN]);
                    m_5496_(SoundEvents.f_12317_, 1.6F, 0.8F);
                }
            }
            case KICK -> rest(10 + f_19796_.m_188503_(8));
            case GUARD -> {
                faceFoe(target);
                start(KICK, LENGTH[KICK]);
            }
            // Each wheel stage starts its successor from inside the helper it calls: beginWheel
            // starts WHEEL_ROLL and endWheel starts WHEEL_END.
            case WHEEL_TOSS -> beginWheel(level, target);
            case WHEEL_ROLL -> endWheel(level);
            default -> breather();
        }
    }

    // ---- moves --------------------------------------------------------------

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // He turns with the target except in the windows 7–11, 16–21 and 27 on, so each blow at 9,
        // 18 and 29 lands where he faced just before it.
        boolean swing = (t < 7) || (t > 11 && t < 16) || (t > 21 && t < 27);
        if (swing) {
            faceFoe(target);
        }
        boolean step = false;
        for (int hit : COMBO_HITS) {
            // Steps during the four ticks from hit − 2 to hit + 1; for the blow at 9 that is ticks
            // 7 to 10.
            if (t >= hit - 2 && t <= hit + 1) {
                step = true;
            }
        }
        if (step) {
            stepForward(0.17);
        } else {
            still();
        }
        Vec3 f = facing();
        // Horizontal perpendicular to facing; a facing of (0, 0, 1) gives side (1, 0, 0).
        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
        if (t == COMBO_HITS[0] || t == COMBO_HITS[1]) {
            // ring arcs in across his body
            boolean right = t == COMBO_HITS[0];
            strike(3.4, 80, 1.0F, 0.5, 0.05);
            double ang = Math.toRadians(80);
            Vec3 start = f.m_82490_(Math.cos(ang)).m_82549_((right ? side.m_82548_() : side).m_82490_(Math.sin(ang)));
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.2, 0), new Vec3(0, right ? 1 : -1, 0),
                    start, 2 * ang, 3.0, 0.55F, isAblaze() ? EMBER_RED : FLAME, 7);
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.8F);
            if (isAblaze()) {
                m_5496_(SoundEvents.f_11874_, 0.8F, 1.2F);
            }
        } else if (t == COMBO_HITS[2]) {
            // The third blow is a low 170° cleave on a tilted axis, and adds a ground crack ahead
            // of him.
            strike(3.5, 60, 1.1F, 0.6, 0.35);
            // the cleave: a low sweep across his front
            Vec3 normal = side.m_82490_(-0.7).m_82520_(0, 0.7, 0);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.3, 0).m_82549_(f.m_82490_(0.3)), normal,
                    side.m_82548_().m_82490_(0.6).m_82520_(0, -0.8, 0), Math.toRadians(170), 3.1, 0.6F,
                    isAblaze() ? EMBER_RED : FLAME, 8);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
            m_5496_(SoundEvents.f_12316_, 1.3F, 0.8F);
            groundCrack(level, bodyPoint(0.4, 0, 2.2), 0.6);
        }
    }

    private void spinBlow(ServerLevel level) {
        strike(3.2, 180, 0.9F, 0.6, 0.1);
        Vec3 f = facing();
        // A near-full 330° ring of flame around him, starting from facing().
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.1, 0), new Vec3(0, 1, 0), f,
                Math.toRadians(330), 2.9, 0.5F, isAblaze() ? EMBER_RED : FLAME, 7);
        m_5496_(SoundEvents.f_12317_, 1.8F, 1.0F);
    }

    // ---- the wheels ---------------------------------------------------------

    private void throwRing(ServerLevel level, int mode, Vec3 dir) {
        // Removes any earlier ring first, so only one thrown ring is tracked. If launch returns
        // null, the ring-out flag stays false.
        recallRing();
        Vec3 spawn = bodyPoint(-0.5, 0.8, 0.9);
        GreenCappedRingEntity ring = GreenCappedRingEntity.launch(level, this, mode, spawn, dir, isAblaze(), 0);
        if (ring != null) {
            ringId = ring.m_20148_();
            setRingOut(true);
        }
    }

    @Nullable
    public GreenCappedRingEntity ring() {
        if (ringId != null && m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(ringId) instanceof GreenCappedRingEntity ring && ring.m_6084_()) {
            return ring;
        }
        return null;
    }

    /**
     * Always clears the id and the flag, even when no ring is found, so calling it with nothing
     * out only resets state.
     */
    private void recallRing() {
        GreenCappedRingEntity ring = ring();
        if (ring != null) {
            ring.m_146870_();
        }
        ringId = null;
        setRingOut(false);
    }

    // ---- beam ---------------------------------------------------------------

    /** Where the beam starts. */
    public Vec3 beamOrigin() {
        // Point fixed relative to his body; the embers launch from 0.7 above it and the shard
        // burst is drawn 0.6 above it.
        return bodyPoint(0.1, 1.55, 1.05);
    }

    public Vec3 beamEnd() {
        Vec3 origin = beamOrigin();
        Vec3 end = origin.m_82549_(facing().m_82490_(BEAM_LENGTH));
        // Traces block colliders only, ignoring fluids, and gives the hit point or the full
        // 16-block end.
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(origin, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    private void beamRaise(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        Vec3 origin = beamOrigin();
        if (t == 2) {
            m_5496_(SoundEvents.f_11874_, 1.4F, 0.5F);
        }
        // flames drawn in towards the beam origin
        if (t >= 4 && t % 2 == 0) {
            for (int i = 0; i < 4; i++) {
                Vec3 out = randomDirection(-1.0).m_82490_(1.6 + f_19796_.m_188500_());
                Vec3 p = origin.m_82549_(out);
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 0, -out.f_82479_, -out.f_82480_, -out.f_82481_, 0.09);
            }
        }
        if (t == 10) {
            DivineLightEntity.ring(level, origin, facing(), 1.1, FLAME, 0.12F, 14);
            m_5496_(SoundEvents.f_11701_, 1.4F, 0.7F);
        }
        if (t == 20) {
            DivineLightEntity.star(level, origin, facing(), 1.8, HOT, 6);
        }
    }

    private void beamFire(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // turn slowly after the target, at most 2.5 degrees a tick
        if (target != null) {
            // want is the yaw that faces the target. The step toward it is clamped per tick, so a
            // foe 30° off takes 12 ticks to line up, and the 30-tick beam can sweep at most 75°.
            float want = (float) (Mth.m_14136_(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_()) * (180.0 / Math.PI)) - 90.0f;
            float diff = Mth.m_14177_(want - m_146908_());
            float step = Mth.m_14036_(diff, -2.5f, 2.5f);
            float yaw = m_146908_() + step;
            m_146922_(yaw);
            f_20883_ = yaw;
            f_20885_ = yaw;
        }
        Vec3 from = beamOrigin();
        Vec3 endPt = beamEnd();
        // Each tick burns along the segment for 0.45 of his attack damage.
        burnAlong(from, endPt, 0.55, (float) m_21133_(Attributes.f_22281_) * 0.45F, 4);
        Vec3 path = endPt.m_82546_(from);
        double len = path.m_82553_();
        // the line of flame
        for (int i = 0; i < 6; i++) {
            Vec3 p = from.m_82549_(path.m_82490_(f_19796_.m_188500_()));
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.15, 0.15, 0.15, 0.02);
        }
        if (t % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123756_, endPt.f_82479_, endPt.f_82480_, endPt.f_82481_, 1, 0.2, 0.2, 0.2, 0);
            level.m_8767_(ParticleTypes.f_123755_, endPt.f_82479_, endPt.f_82480_, endPt.f_82481_, 2, 0.3, 0.3, 0.3, 0.02);
        }
        // Cracks appear only when a block stopped the beam at least half a block short of full
        // length, and then only every fourth tick.
        if (len < BEAM_LENGTH - 0.5 && t % 4 == 0) {
            groundCrack(level, endPt, 0.4);
        }
        if (t % 8 == 0) {
            m_5496_(SoundEvents.f_11702_, 1.4F, 0.6F);
        }
    }

    /** Flings an ember at the target, or around it after the first. */
    private void flingEmber(ServerLevel level, @Nullable LivingEntity target, int index) {
        // With no target, the embers aim at a point 6 blocks ahead.
        Vec3 center = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(6));
        Vec3 point;
        if (index == 0) {
            point = center;
        } else {
            // Each index after the first is spread by 2.4 radians plus jitter, landing 1.4 to 3.8
            // blocks from the centre; index 1 lands between 2.4 and 3.0 radians. Without a ground
            // spot the raw point is used.
            double ang = index * 2.4 + f_19796_.m_188500_() * 0.6;
            double dist = 1.4 + f_19796_.m_188500_() * 2.4;
            point = center.m_82520_(Math.cos(ang) * dist, 0, Math.sin(ang) * dist);
        }
        Vec3 ground = groundAt(point);
        GreenCappedEmberEntity.fling(level, this, beamOrigin().m_82520_(0, 0.7, 0), ground != null ? ground : point, 14 + f_19796_.m_188503_(6));
    }

    // ---- vanish -------------------------------------------------------------

    private void hide(boolean on) {
        // Keeps hidden in step with m_6842_; the tick reads hidden to show him again once an
        // action that hides him is over.
        hidden = on;
        m_6842_(on);
    }

    private void reappearNear(ServerLevel level, LivingEntity target) {
        // Horizontal look direction of the target. If it is near zero, his own reversed facing is
        // used instead.
        Vec3 back = Vec3.m_82498_(0, target.m_146908_()).m_82542_(1, 0, 1);
        if (back.m_82556_() < 1.0e-4) {
            back = facing().m_82548_();
        }
        back = back.m_82541_();
        Vec3 side = new Vec3(back.f_82481_, 0, -back.f_82479_);
        // Candidates, tried in order: behind the target, to each side, diagonally behind, then his
        // own side of the target. A coin flip mirrors the order so he does not always favour one
        // side.
        Vec3[] options = f_19796_.m_188499_() ? new Vec3[]{
                back.m_82548_(), side, side.m_82548_(),
                back.m_82548_().m_82549_(side).m_82541_(),
                m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1)}
                : new Vec3[]{
                side.m_82548_(), back.m_82548_(), side,
                back.m_82548_().m_82546_(side).m_82541_(),
                m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1)};
        for (Vec3 dir : options) {
            if (dir.m_82556_() < 1.0e-4) {
                continue;
            }
            // Each candidate lies 2.4 blocks from the target and is dropped to ground. The first
            // spot whose moved bounding box the level reports as free is used; if none fits he
            // stays put.
            Vec3 wantAt = target.m_20182_().m_82549_(dir.m_82541_().m_82490_(2.4));
            Vec3 ground = groundAt(wantAt);
            if (ground == null) {
                continue;
            }
            AABB box = m_20191_().m_82383_(ground.m_82546_(m_20182_()));
            if (level.m_45756_(this, box)) {
                m_6021_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
                faceFoe(target);
                return;
            }
        }
    }

    private void smoke(ServerLevel level, Vec3 at, double spread, int count) {
        // Layer counts use integer division: a count of 6 gives 3, 6 and 2 particles.
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
                count / 2, spread * 0.5, 0.6, spread * 0.5, 0.02);
        level.m_8767_(SMOKE_DUST, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_,
                count, spread * 0.6, 0.8, spread * 0.6, 0);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                count / 3, spread * 0.4, 0.4, spread * 0.4, 0.03);
    }

    // ---- the rolling wheel of fire ------------------------------------------

    private void wheelToss(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 4) {
            m_5496_(SoundEvents.f_11705_, 1.6F, 0.6F);
        }
        // Tick 12 must match WHEEL_FORMS. The tick shows him again during a toss younger than
        // that, and isWheel starts reporting the wheel from it.
        if (t == 12) {
            // the flare in which he turns into the wheel
            Vec3 at = m_20182_().m_82520_(0, 1.4, 0);
            DivineLightEntity.burst(level, at, facing(), 2.4, FLAME, 0.35F, 9);
            DivineLightEntity.star(level, at, facing(), 2.6, HOT, 6);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 40, 0.6, 0.9, 0.6, 0.12);
            m_5496_(SoundEvents.f_11874_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_11701_, 1.6F, 0.5F);
            hide(true); // behind the flare
        }
    }

    private void beginWheel(ServerLevel level, @Nullable LivingEntity target) {
        hide(true);
        // The double wheel makes one dash fewer, since the second wheel also rolls at the target.
        charges = doubleWheel ? 3 : 4;
        chargeIndex = 0;
        lastFlame = m_20182_();
        start(WHEEL_ROLL, LENGTH[WHEEL_ROLL]);
        beginCharge(target);
        if (doubleWheel) {
            // the second wheel starts beyond the target, off to one side
            Vec3 center = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(6));
            Vec3 fwd = center.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            fwd = fwd.m_82556_() < 1.0e-4 ? facing() : fwd.m_82541_();
            Vec3 side = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
            // The second wheel starts 6 blocks past the target and 3 to a random side. It is
            // placed through openTowards from the centre, grounded where possible, and launched in
            // mode 2 aimed back at the centre.
            Vec3 wantAt = center.m_82549_(fwd.m_82490_(6)).m_82549_(side.m_82490_(f_19796_.m_188499_() ? 3 : -3));
            Vec3 src = openTowards(center.m_82520_(0, 1, 0), wantAt.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            Vec3 ground = groundAt(src);
            GreenCappedRingEntity second = GreenCappedRingEntity.launch(level, this, 2,
                    ground != null ? ground : src, center.m_82546_(src), true, 10);
            if (second != null) {
                secondWheelId = second.m_20148_();
            }
        }
    }

    private void beginCharge(@Nullable LivingEntity target) {
        Vec3 toward = target == null ? facing()
                : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        double dist = toward.m_82553_();
        chargeDir = dist < 1.0e-3 ? facing() : toward.m_82541_();
        // The run overshoots the target by 4 blocks, bounded to 6 to 18. At a distance of 10 the
        // run is 14, which at WHEEL_SPEED gives 17.5 ticks, made whole.
        double run = Mth.m_14008_(dist + 4, 6, 18);
        chargeLength = Mth.m_14165_(run / WHEEL_SPEED);
        chargeTicks = 0;
        turning = false;
        // Clearing struck lets each dash hit the same foe once more.
        struck.clear();
        faceTowards(m_20182_().m_82549_(chargeDir));
        m_5496_(SoundEvents.f_11705_, 1.6F, 0.5F + f_19796_.m_188501_() * 0.2F);
    }

    private void wheelRoll(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Hides every tick, so he stays hidden even if something made him visible mid-roll.
        hide(true);
        Vec3 at = m_20182_().m_82520_(0, 1.4, 0);
        // the wheel of fire
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 5, 0.35, 1.0, 0.35, 0.03);
        if (t % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 1, 0.3, 0.4, 0.3, 0.01);
        }
        // Between dashes, horizontal speed shrinks to 45% each tick and the yaw closes 35% of its
        // gap to the target. After WHEEL_TURN ticks the next dash aims afresh.
        if (turning) {
            turnTicks++;
            m_20256_(m_20184_().m_82542_(0.45, 1.0, 0.45));
            if (target != null) {
                float want = (float) (Mth.m_14136_(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_()) * (180.0 / Math.PI)) - 90.0f;
                float yaw = m_146908_() + Mth.m_14177_(want - m_146908_()) * 0.35F;
                m_146922_(yaw);
                f_20883_ = yaw;
                f_20885_ = yaw;
            }
            if (turnTicks >= WHEEL_TURN) {
                beginCharge(target);
            }
            return;
        }

        chargeTicks++;
        m_21573_().m_26573_();
        // Sets horizontal velocity directly along chargeDir and keeps the vertical part, so he
        // still falls and climbs.
        m_20334_(chargeDir.f_82479_ * WHEEL_SPEED, m_20184_().f_82480_, chargeDir.f_82481_ * WHEEL_SPEED);
        f_19812_ = true;
        float hit = (float) m_21133_(Attributes.f_22281_) * 1.1F;
        // Each foe in the slightly grown box is hurt once per dash for 1.1 times his attack damage
        // and set on fire when the hit lands.
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(1, 0.6, 1), this::isFoe)) {
            if (struck.add(foe.m_20148_()) && hurtFoe(foe, hit, chargeDir, 1.0, 0.45)) {
                foe.m_20254_(4);
            }
        }
        // leave a trail of flames on the ground
        if (m_20182_().m_82557_(lastFlame) > 1.0) {
            lastFlame = m_20182_();
            GreenCappedFlameEntity.light(level, this, m_20182_(), 70);
        }
        if (t % 5 == 0) {
            m_5496_(SoundEvents.f_11936_, 1.4F, 0.6F);
        }
        // A dash ends at its planned length, or on the f_19862_ flag once more than 2 ticks have
        // passed. The grace ticks stop a dash that starts against something from ending at once.
        boolean dashEnd = chargeTicks >= chargeLength || chargeTicks > 2 && f_19862_;
        if (dashEnd) {
            chargeIndex++;
            if (f_19862_) {
                groundCrack(level, m_20182_().m_82549_(chargeDir.m_82490_(0.8)), 0.8);
                m_5496_(SoundEvents.f_11913_, 0.6F, 1.4F);
            }
            // After the last dash the action is cut short, so finishAction runs endWheel.
            if (chargeIndex >= charges) {
                actionTicks = 1;
            } else {
                turning = true;
                turnTicks = 0;
            }
        }
    }

    private void endWheel(ServerLevel level) {
        // Stops horizontal motion but keeps vertical speed. The second wheel gets its own recall
        // here, whereas cleanUp discards it outright.
        m_20334_(0, m_20184_().f_82480_, 0);
        if (secondWheelId != null && level.m_8791_(secondWheelId) instanceof GreenCappedRingEntity wheel) {
            wheel.recall();
        }
        secondWheelId = null;
        hide(false);
        Vec3 at = m_20182_().m_82520_(0, 1.2, 0);
        DivineLightEntity.burst(level, at, new Vec3(0, 1, 0), 2.0, FLAME, 0.3F, 8);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.5, 0.8, 0.5, 0.08);
        smoke(level, m_20182_(), 1.0, 16);
        m_5496_(SoundEvents.f_11937_, 1.2F, 0.7F);
        start(WHEEL_END, LENGTH[WHEEL_END]);
    }

    // ---- blows & fire -------------------------------------------------------

    /** Hurts a foe by a share of his attack damage, setting it on fire when the blow lands. */
    public boolean burn(LivingEntity foe, float mult, Vec3 direction, double push, double lift, int fireSeconds) {
        if (!isFoe(foe)) {
            return false;
        }
        boolean landed = hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * mult, direction, push, lift);
        if (landed && fireSeconds > 0) {
            foe.m_20254_(fireSeconds);
        }
        return landed;
    }

    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 direction, double push, double lift) {
        // his blows land through the invulnerability window his own last hit left
        if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == this) {
            foe.f_19802_ = 0;
        }
        boolean landed = super.hurtFoe(foe, damage, direction, push, lift);
        if (landed && m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(FIRE_DUST, foe.m_20185_(), foe.m_20227_(0.6), foe.m_20189_(), 8, 0.25, 0.3, 0.25, 0);
            // Once ablaze, every landed blow also sets 3 seconds of fire.
            if (isAblaze()) {
                foe.m_20254_(3);
            }
        }
        return landed;
    }

    // ---- guard --------------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Deflection is judged only where f_46443_ is false. A deflected blow returns false before
        // the parent's damage handling runs.
        if (!m_9236_().f_46443_ && m_6084_() && deflects(source, amount)) {
            deflect(source);
            return false;
        }
        return super.m_6469_(source, amount);
    }

    private boolean deflects(DamageSource source, float amount) {
        // A blow carrying the f_268738_ tag, one at or above the stagger threshold, or any blow
        // while the ring is out is never deflected.
        if (source.m_269533_(DamageTypeTags.f_268738_) || amount >= GreenCappedConfig.staggerBlow() || isRingOut()) {
            return false;
        }
        // Only a direct hit from a living attacker within 5 blocks, where the damage source is the
        // attacker itself, qualifies.
        if (!(source.m_7639_() instanceof LivingEntity attacker) || source.m_7640_() != attacker
                || m_20270_(attacker) > 5) {
            return false;
        }
        Vec3 to = new Vec3(attacker.m_20185_() - m_20185_(), 0, attacker.m_20189_() - m_20189_());
        // A dot product of at least 0.2 means within about 78° either side of his facing.
        if (to.m_82556_() > 1.0e-4 && facing().m_82526_(to.m_82541_()) < 0.2) {
            return false; // only blows from the front
        }
        int action = getAction();
        if (action == GUARD) {
            return true; // a held guard catches anything from the front
        }
        // Outside a guard, he deflects only when idle and off cooldown, with the f_19802_ window
        // at 10 or less. He must also have been struck within the last 30 ticks: struck at tick
        // 100, a swing at tick 120 is caught, while the first blow of an exchange lands.
        return action == 0 && guardCooldown == 0 && f_19802_ <= 10 && f_19797_ - lastStruck <= 30;
    }

    private void deflect(DamageSource source) {
        ServerLevel level = (ServerLevel) m_9236_();
        // Only an idle deflect starts a new GUARD and its 100-tick cooldown. A deflect during a
        // held guard only plays the effects.
        if (getAction() == 0) {
            if (source.m_7639_() != null) {
                faceTowards(source.m_7639_().m_20182_());
            }
            guardCooldown = 100;
            start(GUARD, LENGTH[GUARD]);
        }
        Vec3 c = bodyPoint(0, 1.3, 0.85);
        DivineLightEntity.ring(level, c, facing(), 1.0, FLAME, 0.14F, 8);
        DivineLightEntity.star(level, c, facing(), 1.3, HOT, 5);
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.3, 0.3, 0.3, 0.3);
        level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 8, 0.4, 0.4, 0.4, 0.05);
        m_5496_(SoundEvents.f_12346_, 1.4F, 0.7F);
        m_5496_(SoundEvents.f_11874_, 0.8F, 1.3F);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Recorded for every blow, heavy or not, which is what opens deflects' 30-tick window.
        lastStruck = f_19797_;
        if (amount >= GreenCappedConfig.staggerBlow() && canStagger(getAction())) {
            m_20242_(false);
            // A stagger drops the thrown ring and cancels any pending combo or vanish chain before
            // STAGGER starts.
            recallRing();
            comboThrow = false;
            intoCombo = false;
            m_5496_(SoundEvents.f_12579_, 1.6F, 0.6F);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    /**
     * GONE, WHEEL_TOSS, WHEEL_ROLL and STAGGER itself are excluded, so a stagger never restarts
     * itself and never breaks a vanish or a wheel.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, COMBO, THROW, CATCH, ROLL_HOP, ROLL_WAIT, BEAM_RAISE, BEAM_FIRE, BEAM_SHARDS,
                    VANISH, SPIN, GUARD, KICK, WHEEL_END -> true;
            default -> false;
        };
    }

    // ---- tick ---------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            wheelSpinO = wheelSpin;
            if (isWheel()) {
                // Spin grows with horizontal distance from f_19854_ and f_19856_ plus a constant.
                // A wheel moving 0.8 blocks a tick adds about 0.59 + 0.12 = 0.71.
                double moved = Math.hypot(m_20185_() - f_19854_, m_20189_() - f_19856_);
                wheelSpin += (float) (moved / 1.35) + 0.12F;
            }
            return;
        }
        int action = getAction();
        // Mirrors the hiding rules: he stays hidden only in GONE, WHEEL_ROLL and a toss past
        // WHEEL_FORMS. Any other action, a stagger included, shows him again.
        if (hidden && action != GONE && action != WHEEL_ROLL && (action != WHEEL_TOSS || stageTime < WHEEL_FORMS)) {
            hide(false);
        }
        // Removes the ring whenever the current action is not one that waits on it, such as after
        // CATCH starts.
        if (isRingOut() && action != THROW && action != ROLL_WAIT && action != ROLL_HOP) {
            recallRing();
        }
        // Every fourth tick, except while rolling or under the m_20145_ check, one flame rises
        // from his body.
        if (isAblaze() && action != WHEEL_ROLL && f_19797_ % 4 == 0 && !m_20145_()) {
            Vec3 c = bodyPoint(-0.55, 0.9, -0.2);
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.2, 0.5, 0.4, 0.01);
        }
        LivingEntity target = m_5448_();
        // greeted is not saved, so he greets again after a reload.
        if (!greeted && target instanceof Player && target.m_6084_() && m_20270_(target) < 24) {
            greeted = true;
            say("message.wukong.green_capped_martialist.destined_one");
        }
    }

    /**
     * The standing spot near a point: scanning from three blocks above down to
     * six below, the first block with a solid block under it and room at the
     * feet, or null when there is none.
     */
    @Nullable
    Vec3 groundAt(Vec3 point) {
        // The scan starts from the higher of the point and his own feet. A point at y 64.3 with
        // him standing at 70 is searched from 73 down to 64, and the point's own x and z are kept.
        BlockPos base = BlockPos.m_274561_(point.f_82479_, Math.max(point.f_82480_, m_20186_()), point.f_82481_);
        for (int dy = 3; dy >= -6; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            boolean solid = !below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_();
            boolean clear = m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_();
            if (solid && clear) {
                return new Vec3(point.f_82479_, feet.m_123342_(), point.f_82481_);
            }
        }
        return null;
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Beyond the tracked ring and second wheel, every flame, ember or ring within 48 blocks
        // that he owns is discarded.
        recallRing();
        if (secondWheelId != null && level.m_8791_(secondWheelId) instanceof GreenCappedRingEntity wheel) {
            wheel.m_146870_();
        }
        secondWheelId = null;
        // remove the flames, embers and rings he left behind
        for (Entity e : level.m_6443_(Entity.class, m_20191_().m_82400_(48),
                e -> e instanceof GreenCappedFlameEntity || e instanceof GreenCappedEmberEntity
                        || e instanceof GreenCappedRingEntity)) {
            if (e instanceof GreenCappedFlameEntity flame && flame.isOwnedBy(this)
                    || e instanceof GreenCappedEmberEntity ember && ember.isOwnedBy(this)
                    || e instanceof GreenCappedRingEntity ring && ring.isOwnedBy(this)) {
                e.m_146870_();
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag pTag) {
        super.m_7380_(pTag);
        // Only opened and ablaze persist; cooldowns, ring ids, chain flags and the hidden state do
        // not.
        pTag.m_128379_("Opened", opened);
        pTag.m_128379_("Ablaze", isAblaze());
    }

    @Override
    public void m_7378_(CompoundTag pTag) {
        super.m_7378_(pTag);
        opened = pTag.m_128471_("Opened");
        setAblaze(pTag.m_128471_("Ablaze"));
        m_6842_(false); // a save never keeps him hidden
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_12576_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12579_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12578_;
    }

    @Override
    public float m_6100_() {
        return 0.72F + f_19796_.m_188501_() * 0.08F;
    }

    @Override
    public int m_8100_() {
        return 300;
    }
}
