/*
 * The prince boss chooses a weighted move by how far his target is, plays it as a timed action
 * whose per-tick steps run in whileActing, and chains or ends it in finishAction. He is tied to a
 * father entity and a pillar ring through stored UUIDs, which are looked up again on each use. The
 * arena is raised on an early server tick. A hit on the father queues a defensive move. The
 * father's death is flagged, then answered by the GRIEF action, which turns the prince berserk
 * partway through. Poise, the last move and a move counter shape his staggers, repeats and rests.
 */
package com.elneren.wukong.boss.secondprince;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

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
 * The Second Prince of Flowing Sands: a boss who fights beside his father
 * inside a ring of pillars, and turns berserk after grieving when the father falls.
 */
public class SecondPrinceEntity extends ChapterBossEntity {
    public static final float WIDTH = 1.9f;
    public static final float HEIGHT = 3.4f;

    /**
     * Action ids index LENGTH and are passed to start(); 0 acts as idle, since startMove refuses
     * when getAction() is not 0 and canStagger lists 0. ACTION_COUNT sizes LENGTH, so it must stay
     * one above the highest id.
     */
    public static final int ARRIVE = 1, LEAP_WIND = 2, LEAP_AIR = 3, LEAP_SMASH = 4,
            THRUST_WIND = 5, THRUST = 6, COMBO = 7, SWEEP = 8, DOUBLE_SMASH = 9,
            WIND_SWING = 10, HEADBUTT = 11, SPIN_CHARGE = 12,
            THROW_WIND = 13, THROW = 14, WAVE_SLAM = 15, HEAD_HURT = 16,
            FLINCH = 17, GRIEF = 18, ACTION_COUNT = 19;

    /**
     * Ticks each action lasts, handed to start() with its id; slot 0 is never set and stays 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[ARRIVE] = 36;
        LENGTH[LEAP_WIND] = 22;
        LENGTH[LEAP_AIR] = 14;
        LENGTH[LEAP_SMASH] = 34;
        LENGTH[THRUST_WIND] = 16;
        LENGTH[THRUST] = 12;
        LENGTH[COMBO] = 34;
        LENGTH[SWEEP] = 24;
        LENGTH[DOUBLE_SMASH] = 50;
        LENGTH[WIND_SWING] = 28;
        LENGTH[HEADBUTT] = 40;
        LENGTH[SPIN_CHARGE] = 36;
        LENGTH[THROW_WIND] = 18;
        LENGTH[THROW] = 44;
        LENGTH[WAVE_SLAM] = 36;
        LENGTH[HEAD_HURT] = 40;
        LENGTH[FLINCH] = 16;
        LENGTH[GRIEF] = 60;
    }
    /** The standing moveset; the arrival and the grief are scripted. */
    public static final int[] MOVES = {
            LEAP_WIND, THRUST_WIND, COMBO, SWEEP, DOUBLE_SMASH, WIND_SWING,
            HEADBUTT, SPIN_CHARGE, THROW_WIND
    };

    /**
     * The tick of GRIEF at which grief() calls setForm(1); at 40 it lies inside the 60-tick GRIEF
     * length.
     */
    public static final int GRIEF_RED_AT = 40;
    /**
     * Ticks within COMBO at which the two swings land, each just after a short forward step in
     * combo().
     */
    public static final int COMBO_HIT_1 = 9, COMBO_HIT_2 = 22;
    public static final int SWEEP_HIT = 14;
    /**
     * Both DOUBLE_SMASH slams use the same slam() call, at ticks 12 and 30 of a 50-tick action.
     */
    public static final int SMASH_HIT_1 = 12, SMASH_HIT_2 = 30;
    public static final int WIND_HIT = 14;
    public static final int HEADBUTT_HIT = 14;
    public static final int WAVE_HIT = 12;

    /**
     * Colour for the swing arcs, spin arcs and impact bursts; package-private so other prince
     * classes can use it.
     */
    static final int SAND = 0xe8c890;

    /**
     * Red dust shown at the mouth every third client tick while berserk, and in one burst of 40 at
     * the eyes when grief turns him berserk.
     */
    private static final DustParticleOptions RED_BREATH =
            new DustParticleOptions(new Vector3f(0.900f, 0.080f, 0.060f), 1.1f);

    /**
     * Synced boolean so clients also know whether the mace is out; it is registered in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> DATA_MACE_THROWN =
            SynchedEntityData.m_135353_(SecondPrinceEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private UUID fatherId;
    private boolean arenaSet;     // pillars + father summoned?
    private boolean fatherFell;   // the father's death is still unanswered
    /**
     * -1 means no move yet. chooseMove drops this id from its menu, so a weighted pick never
     * repeats the previous move; the defend path in chooseMove can still repeat it.
     */
    private int lastMove = -1;
    /**
     * Counted up by startMove and reset by breather once it reaches 3, or 4 when berserk, and by
     * the end of GRIEF.
     */
    private int movesSinceBreather;
    /**
     * Damage taken piles up here and drains 0.4 per tickCooldowns call; reaching 60 can stagger
     * him. For example, 60 poise drains away after 150 calls.
     */
    private float poise;
    /**
     * Starts far in the past so the "pressing" test in chooseMove (within 40 ticks) is false until
     * he is really hit.
     */
    private int lastHitAt = -1000;
    /**
     * Set to 200 after a defence, and counted down in tickCooldowns; while above 0, fatherAttacked
     * ignores new attackers.
     */
    private int protectCooldown;
    /**
     * Read once and cleared in chooseMove, so one hit on the father gives at most one defensive
     * move.
     */
    @Nullable
    private LivingEntity protectFrom;
    /**
     * A zero vector means no throw point was recorded; the THROW_WIND finish then aims 10 blocks
     * straight ahead.
     */
    private Vec3 throwAt = Vec3.f_82478_;
    /**
     * Set in m_142687_ when the removal does not destroy him, so cleanUp leaves the arena alone.
     */
    private boolean unloading;

    /**
     * Yellow boss bar, a 1.2 step-up height and an experience reward of 140.
     */
    public SecondPrinceEntity(EntityType<? extends SecondPrinceEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.2f);
        this.f_21364_ = 140;
    }

    /**
     * Base attribute values for the entity type; health and damage also have config hooks below.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 280.0)
                .m_22268_(Attributes.f_22281_, 13.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected double configuredHealth() {
        return SecondPrinceConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return SecondPrinceConfig.damage();
    }

    /**
     * super must run first so the parent's synced entries exist before the mace flag is added with
     * a default of false.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MACE_THROWN, false);
    }

    public boolean isMaceThrown() {
        return this.f_19804_.m_135370_(DATA_MACE_THROWN);
    }

    /**
     * Package-private: the throw code here and the mace-related callers set it. The tick and load
     * steps also clear it outside a throw.
     */
    void setMaceThrown(boolean thrown) {
        this.f_19804_.m_135381_(DATA_MACE_THROWN, thrown);
    }

    /**
     * Form 1 is the berserk form, set by goBerserk or by grief at GRIEF_RED_AT.
     */
    public boolean isBerserk() {
        return getForm() == 1;
    }

    /**
     * No numbered line in this method needs more than its own comment.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        // The scripted arrival and the grief can't be touched.
        return action == ARRIVE || action == GRIEF;
    }

    @Override
    protected double keepDistance() {
        return 3.0;
    }

    /**
     * Used while chasing; berserk raises it from 1.35 to 1.5.
     */
    @Override
    protected double runSpeed() {
        return isBerserk() ? 1.5 : 1.35;
    }

    // ---- The father ----------------------------------------------------------

    @Nullable
    public SecondPrinceKingEntity father() {
        // The lookup works only on the server. It returns null on the client, with no stored id,
        // when the entity is not loaded, is not a king, or is dead. Callers must handle null even
        // mid-fight.
        if (fatherId != null && m_9236_() instanceof ServerLevel serverLevel
                && serverLevel.m_8791_(fatherId) instanceof SecondPrinceKingEntity king && king.m_6084_()) {
            return king;
        }
        return null;
    }

    void setFather(SecondPrinceKingEntity king) {
        // The id is all that is kept; father() resolves it again each time.
        this.fatherId = king.m_20148_();
    }

    public boolean isSonOf(@Nullable UUID king) {
        // False when no father is stored or the argument is null, so an unlinked prince is
        // nobody's son.
        return king != null && king.equals(fatherId);
    }

    /** Marks the arena as set up without raising the father or the pillars. */
    public void skipArena() {
        this.arenaSet = true;
    }

    /**
     * Raises the father beside the prince and the ring of pillars, then plays
     * the arrival. With the father option off nothing is raised.
     */
    public void setUpArena(ServerLevel level) {
        // The flag is set before the config check, so turning the father option off still stops
        // the tick from retrying the setup.
        this.arenaSet = true;
        if (!SecondPrinceConfig.withFather()) {
            return;
        }
        // If creation gives null, nothing is placed, fatherId stays as it was, and the pillar and
        // arrival steps are also skipped because they sit inside this block.
        SecondPrinceKingEntity king = SecondPrinceRegistry.KING.get().m_20615_(level);
        if (king != null) {
            // Place the father beside and slightly behind the prince.
            Vec3 at = SecondPrincePillarEntity.groundNear(level, bodyPoint(2.4, 0, -0.8),
                    king.m_20205_(), king.m_20206_());
            // No ground found near the side point: the father is placed at the prince's own
            // position.
            if (at == null) {
                at = m_20182_();
            }
            // Yaw, body and head are all copied from the prince so both face the same way at
            // spawn.
            king.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, this.m_146908_(), 0f);
            king.f_20883_ = this.m_146908_();
            king.f_20885_ = this.m_146908_();
            king.setSon(this);
            // He is given the son's current target, which may be null this early.
            king.m_6710_(this.m_5448_()); // he shares the son's target
            this.fatherId = king.m_20148_();
            level.m_7967_(king);
        }
        // The pillar ring is centred three blocks in front of the prince.
        SecondPrincePillarEntity.raiseRound(level, m_20182_().m_82549_(facing().m_82490_(3.0)),
                facing(), SecondPrinceConfig.pillars(), m_20148_(), this.fatherId);
        // ARRIVE only plays when a father was created, so the untouchable arrival never runs in
        // the other cases.
        start(ARRIVE, LENGTH[ARRIVE]);
    }

    /** Test hook: wire a prepared chapter without the animated arrival or summons. */
    public void setUpForTests(SecondPrinceKingEntity king, SecondPrincePillarEntity... pillars) {
        // Sets the same links setUpArena makes, and sets arenaSet so the tick does not raise a
        // second arena.
        this.arenaSet = true;
        this.fatherId = king.m_20148_();
        king.setSon(this);
        for (SecondPrincePillarEntity p : pillars) {
            p.setOwners(m_20148_(), king.m_20148_());
        }
    }

    public List<SecondPrincePillarEntity> pillars() {
        // A fresh query each call: the bounding box grown 48 blocks sideways and 16 vertically,
        // kept to pillars owned by this prince's UUID. Callers such as thrust run it every tick.
        return m_9236_().m_6443_(SecondPrincePillarEntity.class,
                m_20191_().m_82377_(48, 16, 48), p -> p.belongsTo(m_20148_()));
    }

    /**
     * Pillars are tested as vertical cylinders. With radius 3 and a pillar 1 wide, a standing
     * pillar shatters if the centre is within 3.5 blocks horizontally and its height lies between
     * 2 below the pillar's base and the pillar's top.
     */
    private void smashPillars(Vec3 center, double radius) {
        for (SecondPrincePillarEntity pillar : pillars()) {
            if (!pillar.isStanding()) {
                continue;
            }
            double dist = Math.hypot(pillar.m_20185_() - center.f_82479_, pillar.m_20189_() - center.f_82481_);
            if (dist <= radius + pillar.m_20205_() * 0.5
                    && center.f_82480_ >= pillar.m_20186_() - 2.0
                    && center.f_82480_ <= pillar.m_20186_() + pillar.m_20206_()) {
                pillar.shatter();
            }
        }
    }

    /** Smash pillars inside a flat fan in front of the prince. */
    private void smashPillarsInFront(double length, double halfAngleDeg) {
        // Only the horizontal offset counts. A pillar is skipped when it is down, when its near
        // edge is beyond length, or when it is more than 3 blocks above or below him.
        Vec3 fwd = facing();
        for (SecondPrincePillarEntity pillar : pillars()) {
            Vec3 d = new Vec3(pillar.m_20185_() - m_20185_(), 0, pillar.m_20189_() - m_20189_());
            if (!pillar.isStanding()
                    || d.m_82553_() - pillar.m_20205_() * 0.5 > length
                    || Math.abs(pillar.m_20186_() - m_20186_()) > 3.0) {
                continue;
            }
            // A pillar almost on top of him (squared distance at most 0.5) always breaks. The
            // clamp keeps rounding from pushing the dot product outside acos's range. With a half
            // angle of 70°, a pillar straight to the side (90°) is spared.
            if (d.m_82556_() <= 0.5 || Math.toDegrees(Math.acos(
                    Mth.m_14008_(fwd.m_82526_(d.m_82541_()), -1.0, 1.0))) <= halfAngleDeg) {
                pillar.shatter();
            }
        }
    }

    /** The father was hit: remember the attacker so the prince can defend him. */
    void fatherAttacked(LivingEntity by) {
        // Ignored while the protect cooldown runs, for non-foes, and once berserk; a later hit
        // overwrites an unread attacker.
        if (protectCooldown == 0 && isFoe(by) && !isBerserk()) {
            protectFrom = by;
        }
    }

    void fatherDied() {
        // Only a flag: checkPhases turns it into the grief on the next phase check.
        this.fatherFell = true;
    }

    /** Hit by one of the father's stones: flinch if the current move allows it. */
    public void hitByFathersStone() {
        // Gravity is switched back on before the flinch so a stone cannot leave him floating. One
        // stone in three also brings a spoken line.
        if (canFlinch(getAction())) {
            m_20242_(false);
            m_5496_(SoundEvents.f_12360_, 1.2f, 1.1f);
            if (f_19796_.m_188503_(3) == 0) {
                say("message.wukong.second_prince_of_flowing_sands.pa_it_hurts");
            }
            start(FLINCH, LENGTH[FLINCH]);
        }
    }

    // ---- Posture and move choice -----------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Called once per cooldown step by the parent; both values are floored at 0.
        poise = Math.max(0, poise - 0.4f);
        protectCooldown = Math.max(0, protectCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Mourn the fallen father once, before turning berserk.
        if (fatherFell && !isBerserk()) {
            fatherFell = false;
            faceFoe(target);
            start(GRIEF, LENGTH[GRIEF]);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // Defending the father outranks the normal move choice.
        if (protectFrom != null) {
            LivingEntity foe = protectFrom;
            protectFrom = null;
            if (foe.m_6084_() && isFoe(foe) && m_20270_(foe) < 24.0) {
                m_6710_(foe);
                protectCooldown = 200;
                say("message.wukong.second_prince_of_flowing_sands.dont_hurt_pa");
                return startMove(gapTo(foe) > 5.0 ? LEAP_WIND : COMBO);
            }
        }

        // The gap is measured between body edges (see gapTo), so the bands below ignore the size
        // of the bodies.
        double gap = gapTo(target);
        boolean rage = isBerserk();
        // True if he was hit within the last 40 ticks; it doubles the headbutt weight at close
        // range.
        boolean pressing = f_19797_ - lastHitAt < 40;

        List<int[]> menu = new ArrayList<>();
        // Close range, gap under 3.2: the weights sum to 10, or 12 when pressing, before the last
        // move is removed.
        if (gap < 3.2) {
            add(menu, COMBO, 3);
            add(menu, DOUBLE_SMASH, 3);
            add(menu, HEADBUTT, pressing ? 4 : 2);
            add(menu, SWEEP, 1);
            add(menu, SPIN_CHARGE, 1);
        } else if (gap < 7.0) {
            add(menu, THRUST_WIND, 3);
            add(menu, SPIN_CHARGE, 3);
            add(menu, WIND_SWING, 2);
            // A weight of 0 adds the entry but removeIf drops it, so leaps only appear past a gap
            // of 5 here.
            add(menu, LEAP_WIND, gap > 5 ? 1 : 0);
            add(menu, THROW_WIND, rage ? 2 : 0);
            // Outside berserk he sometimes holds back at mid range.
            if (!rage && gap > 5 && f_19796_.m_188503_(3) == 0) {
                menu.clear();
            }
        } else {
            add(menu, LEAP_WIND, 4);
            add(menu, WIND_SWING, gap < 11 ? 1 : 0);
            add(menu, THROW_WIND, rage ? 3 : 0);
        }
        // Drops the previous move and every zero-weight entry; if nothing is left, total is 0 and
        // no move starts.
        menu.removeIf(m -> m[0] == lastMove || m[1] <= 0);

        int total = 0;
        for (int[] m : menu) {
            total += m[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick. For COMBO 3, DOUBLE_SMASH 3, HEADBUTT 2, SWEEP 1, SPIN_CHARGE 1 the total
        // is 10. With r = 7, subtracting gives 4, then 1, then -1, so HEADBUTT starts.
        int r = f_19796_.m_188503_(total);
        for (int[] m : menu) {
            r -= m[1];
            if (r < 0) {
                return startMove(m[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> menu, int action, int weight) {
        menu.add(new int[]{action, weight});
    }

    /** Starts a move if the prince is idle. */
    public boolean startMove(int action) {
        // Refuses while any action runs or on the client; a false result lets chooseMove report
        // that no move began.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // Recorded before start(), so even the defend path sets lastMove and counts toward the
        // next breather.
        lastMove = action;
        movesSinceBreather++;
        faceFoe(target);
        // The throw point is snapshotted at once and then refreshed during THROW_WIND until tick
        // 15.
        if (action == THROW_WIND && target != null) {
            throwAt = target.m_20182_();
        }
        start(action, LENGTH[action]);
        return true;
    }

    public void goBerserk() {
        setForm(1);
    }

    /** Delays the next move by at least the given ticks. */
    public void holdMoves(int ticks) {
        // Uses max, so a shorter hold never cuts an existing cooldown.
        this.moveCooldown = Math.max(moveCooldown, ticks);
    }

    /**
     * After 3 moves (4 berserk) he takes a long rest of 45 ticks (22 berserk) and resets the
     * count. Otherwise the rest is 20 to 32 ticks, or 6 to 12 when berserk, from the nextInt
     * bounds.
     */
    private void breather() {
        boolean rage = isBerserk();
        if (movesSinceBreather >= (rage ? 4 : 3)) {
            movesSinceBreather = 0;
            rest(rage ? 22 : 45);
            // Now and then he calls on the father when the father steps in.
            SecondPrinceKingEntity king = father();
            // coverSon() is called on every long rest with a living father, before the coin flip,
            // so the father's call does not depend on the spoken line.
            if (king != null && king.coverSon() && f_19796_.m_188503_(2) == 0) {
                say("message.wukong.second_prince_of_flowing_sands.pa_you_go");
            }
        } else {
            rest(rage ? 6 + f_19796_.m_188503_(7) : 20 + f_19796_.m_188503_(13));
        }
    }

    // ---- Choreography ---------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the current action. Cases either hold him still or step or dash
        // him, and hit frames compare t to the constants above.
        switch (action) {
            case ARRIVE -> {
                still();
                if (t == 8) {
                    m_5496_(SoundEvents.f_12363_, 2f, 0.75f);
                    m_5496_(SoundEvents.f_12419_, 1.5f, 0.4f);
                    dustBurst(level, m_20182_(), 2.2);
                }
            }
            case LEAP_WIND -> {
                still();
                // He tracks the target until tick 18, then the direction is kept for the launch in
                // finishAction.
                if (t < 18) {
                    faceFoe(target);
                }
                if (t == 3 || t == 9 || t == 15) {
                    m_5496_(SoundEvents.f_12317_, 1.6f, 0.55f);
                }
                if (t == 17) {
                    dustBurst(level, m_20182_(), 1.2);
                    m_5496_(SoundEvents.f_12356_, 1.6f, 0.8f);
                }
            }
            case LEAP_AIR -> {
                // Moves him along the arc begun in the LEAP_WIND finish, indexed by the action
                // tick.
                followArc(t);
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                            2, 0.4, 0.3, 0.4, 0.01);
                }
            }
            case THRUST_WIND -> {
                if (t < 12) {
                    faceFoe(target);
                }
                // He slides backwards for the first 6 ticks and stands for the rest, still turning
                // to the target until tick 12.
                if (t < 6) {
                    stepForward(-0.12); // haul back, winding up
                } else {
                    still();
                }
                if (t == 10) {
                    dustBurst(level, m_20182_(), 1.0);
                    m_5496_(SoundEvents.f_12361_, 1.5f, 0.7f);
                    m_5496_(SoundEvents.f_12356_, 1.2f, 0.9f);
                }
            }
            case THRUST -> thrust(level, t);
            case COMBO -> combo(level, target, t);
            case SWEEP -> {
                if (t < 12) {
                    faceFoe(target);
                }
                still();
                if (t == SWEEP_HIT) {
                    // A broad sweep: 4.4 long, a 100° half angle, starting on the right.
                    swing(level, 4.4, 100, 0.85f, 0.9, true, 0.9);
                }
            }
            case DOUBLE_SMASH -> doubleSmash(level, target, t);
            case WIND_SWING -> {
                if (t < 12) {
                    faceFoe(target);
                }
                still();
                if (t == 4) {
                    m_5496_(SoundEvents.f_12317_, 1.2f, 0.6f);
                }
                if (t == WIND_HIT) {
                    // The swing itself is short; the gust carries 0.7 of the attack attribute
                    // forward from 1.6 blocks in front.
                    swing(level, 3.6, 70, 0.7f, 0.7, true, 1.4);
                    SecondPrinceGustEntity.release(level, this,
                            bodyPoint(0, 0, 1.6), facing(), (float) m_21133_(Attributes.f_22281_) * 0.7f);
                    m_5496_(SoundEvents.f_11893_, 1.4f, 0.9f);
                }
            }
            case HEADBUTT -> headbutt(level, target, t);
            case SPIN_CHARGE -> spinCharge(level, target, t);
            case THROW_WIND -> {
                if (t < 15) {
                    faceFoe(target);
                    if (target != null) {
                        throwAt = target.m_20182_();
                    }
                }
                still();
                if (t == 6) {
                    m_5496_(SoundEvents.f_12356_, 1.4f, 0.7f);
                }
            }
            case THROW -> {
                still();
                // The mace is looked up every tick. Once it is gone after tick 4, actionTicks is
                // cut to 1 so THROW finishes at once. The first ticks are spared so a freshly
                // hurled mace is not missed.
                SecondPrinceMaceEntity mace = SecondPrinceMaceEntity.of(this);
                if (mace != null) {
                    faceTowards(mace.m_20182_()); // watch it fly
                } else if (t > 4) {
                    actionTicks = 1; // it's gone; close the window
                }
            }
            case WAVE_SLAM -> {
                if (t < 10) {
                    faceFoe(target);
                }
                still();
                if (t == 3) {
                    m_5496_(SoundEvents.f_12363_, 1.6f, 0.9f);
                }
                if (t == WAVE_HIT) {
                    // The slam hits close in front; the wave then starts 3.6 blocks ahead on the
                    // ground, at full attack damage.
                    slam(level, bodyPoint(0.4, 0, 3.0), 3.4, 35, 1.0f);
                    Vec3 base = groundOr(bodyPoint(0, 0, 3.6));
                    SecondPrinceWaveEntity.send(level, this, base, facing(),
                            (float) m_21133_(Attributes.f_22281_));
                }
            }
            case HEAD_HURT -> {
                if (t < 8) {
                    stepForward(-0.10);
                } else {
                    still();
                }
                if (t == 2) {
                    m_5496_(SoundEvents.f_12362_, 1.6f, 0.8f);
                }
                // Dizzy particles above the head on ticks 4, 12, 20 and 28.
                if (t % 8 == 4 && t < 30) {
                    level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 3.0, m_20189_(),
                            4, 0.5, 0.2, 0.5, 0.1);
                }
            }
            case FLINCH -> {
                // One short backward step, then he stands still.
                if (t < 4) {
                    stepForward(-0.08);
                } else {
                    still();
                }
            }
            case GRIEF -> grief(level, t);
            // Any action without a case, such as the idle id, just stands.
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains and rest lengths on the natural end of each action. LEAP_WIND leads to LEAP_AIR
        // and LEAP_SMASH; THRUST_WIND leads to THRUST and COMBO; THROW_WIND leads to THROW and
        // WAVE_SLAM.
        switch (action) {
            case ARRIVE -> rest(20);

            case LEAP_WIND -> {
                // Both points are raised by one block for openTowards and the result is lowered
                // back. The landing aims 2.4 blocks from the target.
                Vec3 apex = openTowards(m_20182_().m_82520_(0, 1.0, 0),
                        landingNear(target, 2.4).m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0);
                start(LEAP_AIR, LENGTH[LEAP_AIR]);
                // The arc spans LENGTH[LEAP_AIR] - 1 = 13 ticks with a height argument of 4.5.
                beginArc(apex, 4.5, LENGTH[LEAP_AIR] - 1);
                dustBurst(level, m_20182_(), 1.8);
                m_5496_(SoundEvents.f_12363_, 1.6f, 0.9f);
            }
            case LEAP_AIR -> {
                // The final arc tick is applied to snap him to the landing point; gravity comes
                // back before the strike lands.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 spot = groundOr(bodyPoint(0.3, 0, 2.6));
                // The strike and the pillar check share the 3-block radius around the ground point
                // just ahead of him.
                strikeAround(spot, 3.0, 1.35f, 0.8, 0.45);
                smashPillars(spot, 3.0);
                impact(level, spot, 3.0);
                start(LEAP_SMASH, LENGTH[LEAP_SMASH]);
            }
            case LEAP_SMASH -> breather();

            case THRUST_WIND -> {
                // Lock the dash direction before the thrust.
                aimDash(target);
                start(THRUST, LENGTH[THRUST]);
                m_5496_(SoundEvents.f_12363_, 1.2f, 1.0f);
            }
            case THRUST -> {
                faceFoe(target);
                // A thrust always flows into a combo, which may then flow into a sweep.
                start(COMBO, LENGTH[COMBO]);
            }

            case COMBO -> {
                // Half the combos end in a sweep; the rest go to a breather. The sweep's own end
                // falls to the default breather.
                if (f_19796_.m_188503_(2) == 0) {
                    faceFoe(target);
                    start(SWEEP, LENGTH[SWEEP]);
                } else {
                    breather();
                }
            }
            case DOUBLE_SMASH -> {
                // nextInt(5) < 3 holds for 0, 1 and 2, so 3 in 5 double smashes end in a sweep.
                if (f_19796_.m_188503_(5) < 3) {
                    faceFoe(target);
                    start(SWEEP, LENGTH[SWEEP]);
                } else {
                    breather();
                }
            }

            case THROW_WIND -> {
                // The mace leaves from a raised point to one side. Its flat distance to the target
                // is clamped to 6–15: a target 20 blocks away is aimed at 15 along that line, and
                // one 3 away at 6. Both are 1.4 above his feet.
                Vec3 from = bodyPoint(-1.2, 2.0, 0.6);
                Vec3 at = throwAt.m_82556_() < 1.0E-4
                        ? m_20182_().m_82549_(facing().m_82490_(10)) : throwAt;
                Vec3 flat = new Vec3(at.f_82479_ - m_20185_(), 0, at.f_82481_ - m_20189_());
                double dist = Mth.m_14008_(flat.m_82553_(), 6, 15);
                // A target straight above him gives no direction, so the aim falls back to his
                // facing from the release point.
                Vec3 down = flat.m_82556_() < 1.0E-4
                        ? from.m_82549_(facing().m_82490_(dist))
                        : m_20182_().m_82549_(flat.m_82541_().m_82490_(dist)).m_82520_(0, 1.4, 0);
                down = openTowards(from, down);
                SecondPrinceMaceEntity.hurl(level, this, from, down);
                // Set after the hurl so clients show the mace as out; the tick clears it again if
                // THROW is not running.
                setMaceThrown(true);
                m_5496_(SoundEvents.f_12317_, 2f, 0.5f);
                m_5496_(SoundEvents.f_12357_, 1.4f, 0.8f);
                start(THROW, LENGTH[THROW]);
            }
            case THROW -> {
                // A mace still out when THROW ends is removed; the wave slam follows either way.
                SecondPrinceMaceEntity caught = SecondPrinceMaceEntity.of(this);
                if (caught != null) {
                    caught.m_146870_(); // the throw is over; remove the mace
                }
                setMaceThrown(false);
                faceFoe(target);
                start(WAVE_SLAM, LENGTH[WAVE_SLAM]);
            }
            case WAVE_SLAM -> breather();

            case HEAD_HURT -> rest(12);
            // Berserk shortens the flinch rest from 10 to 4 ticks.
            case FLINCH -> rest(isBerserk() ? 4 : 10);
            case GRIEF -> {
                // The count is reset so the first berserk moves are not cut short by an early long
                // rest.
                movesSinceBreather = 0;
                rest(8);
            }
            default -> breather();
        }
    }

    /** The mace came back: end the throw early. */
    void caughtMace() {
        // Shortening to one tick lets THROW end through finishAction, so WAVE_SLAM still follows.
        setMaceThrown(false);
        if (getAction() == THROW) {
            actionTicks = 1;
        }
    }

    // ---- Client and server tick ------------------------------------------------

    @Override
    public void m_8119_() {
        // On the client it only draws the berserk breath, every third tick, while not dying, and
        // then returns. The server part follows.
        super.m_8119_();
        if (m_9236_().f_46443_) {
            if (isBerserk() && this.f_20919_ == 0 && f_19797_ % 3 == 0) {
                Vec3 mouth = bodyPoint(0, m_20206_() * 0.72, 1.9);
                m_9236_().m_7106_(RED_BREATH,
                        mouth.f_82479_ + f_19796_.m_188583_() * 0.15, mouth.f_82480_,
                        mouth.f_82481_ + f_19796_.m_188583_() * 0.15,
                        0, 0.02, 0);
            }
            return;
        }
        // The arena is raised once, no earlier than the entity's second tick, and not when its AI
        // is off.
        if (!arenaSet && f_19797_ >= 2 && !m_21525_() && m_9236_() instanceof ServerLevel serverLevel) {
            setUpArena(serverLevel);
        }
        // The mace flag only holds during the throw.
        if (isMaceThrown() && getAction() != THROW) {
            setMaceThrown(false);
        }

        LivingEntity target = m_5448_();
        // End the thrust early once it has reached the target.
        if (getAction() == THRUST && stageTime > 2 && target != null
                && gapTo(target) < 2.0) {
            actionTicks = Math.min(actionTicks, 2);
        }
        // A spin charge stops against a wall.
        if (getAction() == SPIN_CHARGE && stageTime > 6 && stageTime < 26
                && this.f_19862_) {
            m_20334_(0, m_20184_().f_82480_, 0);
        }
    }

    // --- Thrust ---------------------------------------------------------------

    private void thrust(ServerLevel level, int t) {
        if (t < 9) {
            faceTowards(m_20182_().m_82549_(dashDirection));
            m_20334_(dashDirection.f_82479_ * 0.62, m_20184_().f_82480_, dashDirection.f_82481_ * 0.62);
            this.f_19812_ = true;
            // The strike line runs forward from chest height.
            Vec3 from = m_20182_().m_82520_(0, 1.3, 0);
            Vec3 to = from.m_82549_(dashDirection.m_82490_(3.6));
            strikeLine(from, to, 2.0, 1.0f, 0.8);
            smashPillars(m_20182_().m_82549_(dashDirection.m_82490_(2.4)), 1.2);
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                        3, 0.5, 0.1, 0.5, 0.02);
                groundCrack(level, m_20182_(), 0.5);
            }
            if (t == 0) {
                m_5496_(SoundEvents.f_12317_, 1.6f, 0.7f);
            }
        } else {
            still();
        }
    }

    // --- Combo: two swings ----------------------------------------------------

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // He turns only during the wind-ups (ticks 0–5 and 13–17) and steps in on ticks 6–8 and
        // 19–21, so each hit lands right after a step.
        if (t < 6 || (t > 12 && t < 18)) {
            faceFoe(target);
        }
        if (t >= 6 && t < 9 || (t >= 19 && t < 22)) {
            stepForward(0.16);
        } else {
            still();
        }
        if (t == COMBO_HIT_1) {
            swing(level, 4.0, 70, 0.9f, 0.7, true, 1.6);
        } else if (t == COMBO_HIT_2) {
            swing(level, 4.0, 70, 0.95f, 0.8, false, 1.4);
        }
    }

    // --- Double smash -----------------------------------------------------------

    private void doubleSmash(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He tracks the target through the first wind-up and between the slams, then holds still
        // through each hit.
        if (t < 9 || (t > 14 && t < 27)) {
            faceFoe(target);
        }
        if (t == 3 || t == 19) {
            m_5496_(SoundEvents.f_12317_, 1.5f, 0.65f);
        }
        if (t == SMASH_HIT_1 || t == SMASH_HIT_2) {
            slam(level, bodyPoint(0.5, 0, 3.0), 4.2, 35, 1.15f);
        }
    }

    // --- Headbutt ------------------------------------------------------------------

    private void headbutt(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 11) {
            faceFoe(target);
        }
        if (t == 3) {
            m_5496_(SoundEvents.f_12356_, 1.8f, 0.6f);
        }
        // The heaviest single multiplier here, 1.6, over a 45° half angle 3.4 long, then a crater
        // 2.4 ahead.
        if (t == HEADBUTT_HIT) {
            strike(3.4, 45, 1.6f, 0.5, 0.3);
            Vec3 spot = groundOr(bodyPoint(0, 0, 2.4));
            smashPillars(spot, 1.6);
            impact(level, spot, 2.0);
            m_5496_(SoundEvents.f_12357_, 1.6f, 0.7f);
        }
        if (t > 16 && t < 30 && t % 6 == 0) {
            dustBurst(level, bodyPoint(0, 0, 2.2), 0.6);
        }
    }

    // --- Spinning charge ---------------------------------------------------------

    private void spinCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0–4 are the wind-up. On tick 3 he hops if standing on the ground, and on tick 4
        // the dash is aimed.
        if (t < 5) {
            faceFoe(target);
            still();
            if (t == 3 && m_20096_()) {
                m_20256_(m_20184_().m_82520_(0, 0.35, 0));
                this.f_19812_ = true;
            }
            if (t == 4) {
                aimDash(target);
            }
            return;
        }
        // Ticks 5–26 move him at 0.36 per tick while his yaw turns 60° per tick, one full turn
        // each 6 ticks.
        if (t <= 26) {
            m_20334_(dashDirection.f_82479_ * 0.36, m_20184_().f_82480_, dashDirection.f_82481_ * 0.36);
            this.f_19812_ = true;
            float roll = m_146908_() + 60f;
            m_146922_(roll);
            f_20883_ = roll;
            f_20885_ = roll;
            // On ticks 6, 12, 18 and 24 the struck set is cleared, so the same foe can be hit
            // again on each turn: up to four hits.
            if ((t - 6) % 6 == 0) {
                struck.clear();
                strikeAround(m_20182_(), 3.3, 0.55f, 0.6, 0.1);
                smashPillars(m_20182_(), 3.0);
                DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.4, 0), new Vec3(0, 1, 0), facing(),
                        Math.toRadians(300), 3.2, 0.5f, SAND, 6);
                m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                        6, 1.2, 0.1, 1.2, 0.03);
            }
        } else {
            still();
            if (t == 28) {
                faceFoe(target);
            }
        }
    }

    // --- Grief -------------------------------------------------------------------

    private void grief(ServerLevel level, int t) {
        // The line plays at tick 2, and sobs follow on ticks 9, 18 and 27.
        still();
        if (t == 2) {
            say("message.wukong.second_prince_of_flowing_sands.pa_daddy");
            m_5496_(SoundEvents.f_12360_, 2f, 0.6f);
        }
        if (t > 4 && t < 36 && t % 9 == 0) {
            m_5496_(SoundEvents.f_12421_, 1.6f, 0.45f);
        }
        // Turn berserk at the height of the grief.
        if (t == GRIEF_RED_AT) {
            setForm(1);
            Vec3 eyes = m_20182_().m_82520_(0, m_20206_() * 0.60, 0);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                    5, 0xff1e2e, 0.35f, 12);
            level.m_8767_(RED_BREATH, eyes.f_82479_, eyes.f_82480_, eyes.f_82481_, 40, 1.0, 1.0, 1.0, 0);
            dustBurst(level, m_20182_(), 3.0);
            m_5496_(SoundEvents.f_12363_, 2.5f, 0.6f);
            m_5496_(SoundEvents.f_12554_, 0.8f, 0.6f);
        }
    }

    // --- Shared mechanics ------------------------------------------------------

    /**
     * A swing: hits foes in a cone in front, breaks pillars there and draws a
     * sand-coloured arc of light across the cone.
     */
    private void swing(ServerLevel level, double length, double halfAngleDeg,
                       float mult, double push, boolean rightSide, double sweepHeight) {
        // The hit cone and the pillar fan share length and half angle. The arc starts at one edge
        // of the cone, using the horizontal perpendicular (z, 0, -x) of the facing, and sweeps 2a.
        // The axis sign flips its direction with rightSide. A 70° half angle gives a 140° arc.
        strike(length, halfAngleDeg, mult, push, 0.1);
        smashPillarsInFront(length, halfAngleDeg);
        Vec3 fwd = facing();
        Vec3 left = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
        double a = Math.toRadians(halfAngleDeg);
        Vec3 start = fwd.m_82490_(Math.cos(a)).m_82549_((rightSide ? left.m_82548_() : left).m_82490_(Math.sin(a)));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, sweepHeight, 0),
                new Vec3(0, rightSide ? 1 : -1, 0), start,
                2 * a, length * 0.85, 0.55f, SAND, 8);
        m_5496_(SoundEvents.f_12317_, 2f, 0.5f);
        m_5496_(SoundEvents.f_12357_, 1.2f, 0.9f);
    }

    private void slam(ServerLevel level, Vec3 around, double radius, double halfAngleDeg, float mult) {
        // The damage cone reaches the full radius, but pillars and crater effects only reach 1.8
        // around the ground point.
        strike(radius, halfAngleDeg, mult, 0.6, 0.2);
        Vec3 spot = groundOr(around);
        smashPillars(spot, 1.8);
        impact(level, spot, 1.8);
    }

    /** The crater: dust, cracks and a burst of light. */
    private void impact(ServerLevel level, Vec3 at, double radius) {
        // The burst reaches one block past the given radius, from just above the ground.
        dustBurst(level, at, radius);
        groundCrack(level, at, radius);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), radius + 1.0, SAND, 0.3f, 9);
        m_5496_(SoundEvents.f_11913_, 1.2f, 0.7f);
        m_5496_(SoundEvents.f_11668_, 0.8f, 0.5f);
        m_5496_(SoundEvents.f_12599_, 1.2f, 0.5f);
    }

    // --- Shared queries ----------------------------------------------------------

    double gapTo(LivingEntity target) {
        // Centre distance minus both half widths. At 5 blocks with widths 1.9 and 0.6 this gives 5
        // - 1.25 = 3.75; it goes negative when the bodies overlap.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    Vec3 groundOr(Vec3 at) {
        // The column is searched from 3 above to 4 below his own feet height, not the point's
        // height. It returns the first spot with a solid block below and an empty block at the
        // feet, else the point unchanged.
        BlockPos col = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = col.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return at;
    }

    void groundCrackAt(ServerLevel level, Vec3 at, double radius) {
        // Lets package classes such as the wave or mace use the parent's crack effect.
        groundCrack(level, at, radius);
    }

    /** A blow dealt on the prince's behalf by something he released. */
    boolean hitFromAfar(LivingEntity foe, float mult, Vec3 push, double out, double up) {
        // Non-foes are skipped. Damage is the attack attribute times mult, so config changes to
        // damage flow through.
        return isFoe(foe) && hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * mult, push, out, up);
    }

    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 push, double out, double up) {
        // While the foe still has more than 10 ticks of invulnerability left from his own earlier
        // blow, that time is zeroed so multi-hit moves land.
        if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == this) {
            foe.f_19802_ = 0; // his own earlier blow doesn't shield the foe from the next
        }
        return super.hurtFoe(foe, damage, push, out, up);
    }

    // ---- Reactions and end of life -----------------------------------------------

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Every blow adds its amount to poise. A single blow of at least the configured size, or
        // poise of 60 or more, staggers him, but only in actions canStagger allows. Hits of 25
        // then 40 within a short time do it.
        lastHitAt = f_19797_;
        poise += amount;
        if ((amount >= SecondPrinceConfig.staggerBlow() || poise >= 60f) && canStagger(getAction())) {
            poise = 0;
            // Gravity is restored so a stagger during any floating state ends on the ground.
            m_20242_(false);
            if (f_19796_.m_188503_(2) == 0) {
                say("message.wukong.second_prince_of_flowing_sands.my_head");
            }
            start(HEAD_HURT, LENGTH[HEAD_HURT]);
        }
    }

    /**
     * Unlisted actions cannot be staggered: ARRIVE, LEAP_AIR, THRUST, THROW, HEAD_HURT and GRIEF.
     * A stagger cannot restart itself mid-stagger.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, LEAP_WIND, LEAP_SMASH, THRUST_WIND, COMBO, SWEEP,
                    DOUBLE_SMASH, WIND_SWING, HEADBUTT, SPIN_CHARGE,
                    THROW_WIND, WAVE_SLAM, FLINCH -> true;
            default -> false; // the arrival, the arc, the thrust, the throw: he is committed
        };
    }

    /**
     * Compared with canStagger, HEADBUTT and FLINCH are also left out, so stones cannot chain
     * flinches.
     */
    private static boolean canFlinch(int action) {
        // A stone interrupts fewer moves than a stagger does.
        return switch (action) {
            case 0, LEAP_WIND, LEAP_SMASH, THRUST_WIND, COMBO, SWEEP,
                    DOUBLE_SMASH, WIND_SWING, SPIN_CHARGE,
                    THROW_WIND, WAVE_SLAM -> true;
            default -> false;
        };
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Only on the server; the father must be alive and loaded for flee() to be called.
        SecondPrinceKingEntity father = father();
        if (father != null && !m_9236_().f_46443_) {
            father.flee(); // the father flees when the son falls
        }
        super.m_6667_(source);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The reason decides whether cleanUp keeps the arena.
        unloading = !reason.m_146965_();
        super.m_142687_(reason);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // On unload or a move to another level the mace, father and pillars stay as they are.
        if (unloading) {
            return; // unloaded or changed dimension: leave the arena as it is
        }
        setMaceThrown(false);
        // Remove any thrown mace.
        for (SecondPrinceMaceEntity mace : level.m_6443_(SecondPrinceMaceEntity.class,
                m_20191_().m_82400_(40), m -> m.isOwnedBy(this))) {
            mace.m_146870_();
        }
        SecondPrinceKingEntity father = father();
        // A father who is not fleeing is removed with the son. Since the local variable still
        // holds him, the pillars below then stay standing.
        if (father != null && !father.isFleeing()) {
            father.m_146870_();
        }
        // The pillars crumble only when there is no father or he has fled.
        if (father == null || father.isFleeing()) {
            for (SecondPrincePillarEntity pillar : pillars()) {
                pillar.crumbleAway();
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // fatherFell is saved so a death not yet answered still leads to grief after reload; the
        // father id is written only when set.
        super.m_7380_(tag);
        tag.m_128379_("ArenaSet", arenaSet);
        tag.m_128379_("FatherFell", fatherFell);
        if (fatherId != null) {
            tag.m_128362_("Father", fatherId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.arenaSet = tag.m_128471_("ArenaSet");
        this.fatherFell = tag.m_128471_("FatherFell");
        // A missing key clears the link, so father() gives null.
        this.fatherId = tag.m_128403_("Father") ? tag.m_128342_("Father") : null;
        setMaceThrown(false); // no mace survives a reload
    }

    // ---- Sound --------------------------------------------------------------------

    @Override
    protected SoundEvent m_7515_() {
        // The same sound serves as the idle sound and the leap wind-up.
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
        // Voice pitch varies between 0.85 and 0.95.
        return 0.85f + f_19796_.m_188501_() * 0.1f;
    }

    @Override
    public int m_8100_() {
        // The idle sound comes rarely, on a 240-tick interval.
        return 240;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // One fixed sound per step, whatever the block.
        m_5496_(SoundEvents.f_12361_, 0.8f, 0.9f);
    }

    public AABB arenaBox() {
        // The bounding box grown by 16 blocks sideways and 8 vertically on each side.
        return m_20191_().m_82377_(16, 8, 16);
    }
}
