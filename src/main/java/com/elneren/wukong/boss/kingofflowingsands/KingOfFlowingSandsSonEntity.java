/*
 * Runs a boss that acts through timed actions: chooseMove picks a weighted move from the gap to
 * its target, whileActing drives each tick t of the running action, and finishAction either chains
 * a follow-up (LEAP_WIND to LEAP_AIR to LEAP_SMASH, THRUST_WIND to THRUST to COMBO, THROW_WIND to
 * THROW to WAVE_SLAM) or calls breather to rest. It is tied to a KingOfFlowingSandsEntity by a
 * stored UUID. The father's reports queue a protective strike through protectFrom, and his death
 * sets fatherFell, which checkPhases turns into a GRIEF action that switches to form 1 (berserk).
 * Blows build poise that can force HEAD_HURT, and attacks shatter pillars owned by this entity. On
 * removal, cleanUp discards maces, the father or the pillars unless the removal marked unloading.
 */
package com.elneren.wukong.boss.kingofflowingsands;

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

public class KingOfFlowingSandsSonEntity extends ChapterBossEntity {
    public static final float WIDTH = 1.9F;
    public static final float HEIGHT = 3.4F;

    /**
     * Action ids are used as indexes into LENGTH and passed to start. Id 0 has no constant here,
     * and startMove, canStagger and canFlinch all treat an action of 0 as idle.
     */
    public static final int ARRIVE = 1;
    public static final int LEAP_WIND = 2;
    public static final int LEAP_AIR = 3;
    public static final int LEAP_SMASH = 4;
    public static final int THRUST_WIND = 5;
    public static final int THRUST = 6;
    public static final int COMBO = 7;
    public static final int SWEEP = 8;
    public static final int DOUBLE_SMASH = 9;
    public static final int WIND_SWING = 10;
    public static final int HEADBUTT = 11;
    public static final int SPIN_CHARGE = 12;
    public static final int THROW_WIND = 13;
    public static final int THROW = 14;
    public static final int WAVE_SLAM = 15;
    public static final int HEAD_HURT = 16;
    public static final int FLINCH = 17;
    public static final int GRIEF = 18;
    /**
     * Sizes LENGTH so ids 1 to 18 are valid indexes. Slot 0 is never filled and stays 0.
     */
    public static final int ACTION_COUNT = 19;

    /**
     * Duration in ticks handed to start for each action. Each hit-tick constant below falls inside
     * its action's length, for example SMASH_HIT_2 = 30 against DOUBLE_SMASH's 50.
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

    /**
     * These are the same nine ids that chooseMove's weighted tables draw from. The follow-up
     * actions that finishAction chains, such as LEAP_AIR, THRUST, THROW and WAVE_SLAM, are not
     * among them.
     */
    public static final int[] MOVES = {LEAP_WIND, THRUST_WIND, COMBO, SWEEP, DOUBLE_SMASH, WIND_SWING, HEADBUTT,
            SPIN_CHARGE, THROW_WIND};
    /**
     * Tick within the 60-tick GRIEF action at which grief switches the entity to form 1.
     */
    public static final int GRIEF_RED_AT = 40;

    /**
     * Value of t at which each blow lands. In combo, each hit comes right after a three-tick
     * forward step (t 6 to 8, then t 19 to 21).
     */
    public static final int COMBO_HIT_1 = 9;
    public static final int COMBO_HIT_2 = 22;
    public static final int SWEEP_HIT = 14;
    public static final int SMASH_HIT_1 = 12;
    public static final int SMASH_HIT_2 = 30;
    public static final int WIND_HIT = 14;
    public static final int HEADBUTT_HIT = 14;
    public static final int WAVE_HIT = 12;

    /**
     * Passed to DivineLightEntity.arc and DivineLightEntity.burst for the swing, spin and impact
     * effects.
     */
    static final int SAND = 15255696;

    /**
     * Spawned client-side from the snout while berserk, and server-side as a 40-particle cloud
     * when grief turns the entity red.
     */
    private static final DustParticleOptions RED_BREATH =
            new DustParticleOptions(new Vector3f(0.9F, 0.08F, 0.06F), 1.1F);

    /**
     * Synced flag that is true from the moment finishAction hurls the mace. It is cleared when
     * THROW finishes, when caughtMace runs, when the server tick sees the action is no longer
     * THROW, or on load.
     */
    private static final EntityDataAccessor<Boolean> DATA_MACE_THROWN =
            SynchedEntityData.m_135353_(KingOfFlowingSandsSonEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Only the UUID is kept. father() resolves it again on every call, so a despawned or dead king
     * simply yields null.
     */
    @Nullable
    private UUID fatherId;
    /**
     * Set by fatherDied and saved with the entity. checkPhases consumes it only while not berserk,
     * so it stays set once the entity is already berserk.
     */
    private boolean fatherFell;
    /**
     * Set by startMove. chooseMove filters this id out of its weighted table, so a roll never
     * repeats the previous move; the protect path skips that filter.
     */
    private int lastMove = -1;
    /**
     * Counts startMove calls. breather resets it after 3 moves (4 when berserk), and finishing
     * GRIEF also resets it.
     */
    private int movesSinceBreather;
    /**
     * Sum of damage taken, drained by 0.4 on each tickCooldowns call. Reaching 60 lets reactToBlow
     * stagger the entity.
     */
    private float poise;
    /**
     * Starts at -1000 so that pressed in chooseMove is false until the first blow lands.
     */
    private int lastHitAt = -1000;
    /**
     * Set to 200 after a protective strike. fatherAttacked ignores new reports until tickCooldowns
     * brings it back to 0.
     */
    private int protectCooldown;
    @Nullable
    private LivingEntity protectFrom;
    /**
     * Aim point for the mace. The zero vector means no aim was captured, and finishAction then
     * throws 10 blocks ahead instead.
     */
    private Vec3 throwAt = Vec3.f_82478_;
    /**
     * Set in the removal override so that cleanUp leaves the mace, father and pillars alone.
     */
    private boolean unloading;

    public KingOfFlowingSandsSonEntity(EntityType<? extends KingOfFlowingSandsSonEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.2F);
        this.f_21364_ = 140;
    }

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
        return KingOfFlowingSandsConfig.sonHealth();
    }

    @Override
    protected double configuredDamage() {
        return KingOfFlowingSandsConfig.sonDamage();
    }

    /**
     * Registers the mace flag with a default of false alongside the parent's synced data.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MACE_THROWN, false);
    }

    public boolean isMaceThrown() {
        return (Boolean) this.f_19804_.m_135370_(DATA_MACE_THROWN);
    }

    void setMaceThrown(boolean thrown) {
        this.f_19804_.m_135381_(DATA_MACE_THROWN, thrown);
    }

    /**
     * Form 1 is set by goBerserk or by grief at tick GRIEF_RED_AT. No code shown here sets any
     * other form value.
     */
    public boolean isBerserk() {
        return getForm() == 1;
    }

    /**
     * ARRIVE and GRIEF are reported to the base class as untouchable actions.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == ARRIVE || action == GRIEF;
    }

    @Override
    protected double keepDistance() {
        return 3.0;
    }

    @Override
    protected double runSpeed() {
        // Berserk raises the run speed multiplier from 1.35 to 1.5.
        return isBerserk() ? 1.5 : 1.35;
    }

    /**
     * Returns the king only when the level is a ServerLevel, the id resolves to a
     * KingOfFlowingSandsEntity and that entity passes m_6084_. It returns null on the client, when
     * no id is stored, when the id is unknown, or when that check fails.
     */
    @Nullable
    public KingOfFlowingSandsEntity father() {
        if (this.fatherId != null && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.fatherId) instanceof KingOfFlowingSandsEntity king && king.m_6084_()) {
            return king;
        }
        return null;
    }

    void setFather(KingOfFlowingSandsEntity king) {
        this.fatherId = king.m_20148_();
    }

    /**
     * False when either id is null, because the null check on king comes first and equals never
     * matches a null fatherId.
     */
    public boolean isSonOf(@Nullable UUID king) {
        return king != null && king.equals(this.fatherId);
    }

    void arrive() {
        start(ARRIVE, LENGTH[ARRIVE]);
    }

    /**
     * Links both directions at once, the son to the king and the king to the son, and gives each
     * pillar this son's and the king's ids as owners.
     */
    public void setUpForTests(KingOfFlowingSandsEntity king, KingOfFlowingSandsPillarEntity... pillars) {
        this.fatherId = king.m_20148_();
        king.setSon(this);
        for (KingOfFlowingSandsPillarEntity pillar : pillars) {
            pillar.setOwners(m_20148_(), king.m_20148_());
        }
    }

    /**
     * Searches a box around this entity grown by 48 blocks horizontally and 16 vertically. Pillars
     * outside that box are never shattered or crumbled by this class.
     */
    public List<KingOfFlowingSandsPillarEntity> pillars() {
        return this.m_9236_().m_6443_(KingOfFlowingSandsPillarEntity.class, m_20191_().m_82377_(48.0, 16.0, 48.0),
                pillar -> pillar.belongsTo(this.m_20148_()));
    }

    /**
     * Breaks standing pillars within radius plus half the pillar's width horizontally, and only
     * when the center's height lies between 2 blocks below the pillar base and its top. For
     * example, with radius 3 and pillar width 2, pillar centers up to 4 blocks away are broken.
     */
    private void smashPillars(Vec3 center, double radius) {
        for (KingOfFlowingSandsPillarEntity pillar : pillars()) {
            if (pillar.isStanding()
                    && Math.hypot(pillar.m_20185_() - center.f_82479_, pillar.m_20189_() - center.f_82481_)
                    <= radius + pillar.m_20205_() * 0.5
                    && center.f_82480_ >= pillar.m_20186_() - 2.0
                    && center.f_82480_ <= pillar.m_20186_() + pillar.m_20206_()) {
                pillar.shatter();
            }
        }
    }

    /**
     * Cone version for swings: the pillar's near edge must be within reach, its base within 3
     * blocks of this entity's height, and its direction within halfAngle of facing(). For example,
     * with halfAngle 70, a pillar straight to the side at 90 degrees is skipped.
     */
    private void smashPillarsInFront(double reach, double halfAngle) {
        Vec3 facing = facing();
        for (KingOfFlowingSandsPillarEntity pillar : pillars()) {
            Vec3 to = new Vec3(pillar.m_20185_() - m_20185_(), 0.0, pillar.m_20189_() - m_20189_());
            if (!pillar.isStanding() || to.m_82553_() - pillar.m_20205_() * 0.5 > reach
                    || Math.abs(pillar.m_20186_() - m_20186_()) > 3.0) {
                continue;
            }
            // A pillar whose squared flat distance is 0.5 or less skips the angle test, so one
            // standing almost inside the body always breaks. The clamp keeps acos from returning
            // NaN when the dot product drifts just past -1 or 1.
            if (to.m_82556_() > 0.5 && Math.toDegrees(Math.acos(
                    Mth.m_14008_(facing.m_82526_(to.m_82541_()), -1.0, 1.0))) > halfAngle) {
                continue;
            }
            pillar.shatter();
        }
    }

    /**
     * Queues the foe only when protectCooldown is 0, isFoe accepts the foe and the entity is not
     * berserk. The strike itself waits for the next chooseMove.
     */
    void fatherAttacked(LivingEntity foe) {
        if (this.protectCooldown == 0 && isFoe(foe) && !isBerserk()) {
            this.protectFrom = foe;
        }
    }

    void fatherDied() {
        this.fatherFell = true;
    }

    /**
     * Does nothing in actions that canFlinch rejects, such as HEADBUTT, THRUST or an ongoing
     * FLINCH. Otherwise it flinches, and one time in three it also speaks.
     */
    public void hitByFathersStone() {
        if (canFlinch(getAction())) {
            m_20242_(false);
            m_5496_(SoundEvents.f_12360_, 1.2F, 1.1F);
            if (this.f_19796_.m_188503_(3) == 0) {
                say("message.wukong.king_of_flowing_sands.pa_it_hurts");
            }
            start(FLINCH, LENGTH[FLINCH]);
        }
    }

    @Override
    protected void tickCooldowns() {
        // For example, a full 60 points of poise drains to 0 after 150 calls.
        this.poise = Math.max(0.0F, this.poise - 0.4F);
        this.protectCooldown = Math.max(0, this.protectCooldown - 1);
    }

    /**
     * Starting GRIEF here returns true, and a fallen father is noticed only at this check. While
     * berserk, the flag is left untouched and false is returned.
     */
    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (this.fatherFell && !isBerserk()) {
            this.fatherFell = false;
            faceFoe(target);
            start(GRIEF, LENGTH[GRIEF]);
            return true;
        }
        return false;
    }

    /**
     * The protect path runs first. It needs the queued foe to pass m_6084_, be a foe and be closer
     * than 24 blocks; it then targets that foe, starts the 200-tick cooldown and picks LEAP_WIND
     * when the gap is over 5, otherwise COMBO, without the lastMove filter.
     */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        if (this.protectFrom != null) {
            LivingEntity foe = this.protectFrom;
            this.protectFrom = null;
            if (foe.m_6084_() && isFoe(foe) && m_20270_(foe) < 24.0) {
                m_6710_(foe);
                this.protectCooldown = 200;
                say("message.wukong.king_of_flowing_sands.dont_hurt_pa");
                return startMove(gapTo(foe) > 5.0 ? LEAP_WIND : COMBO);
            }
        }
        double gap = gapTo(target);
        boolean berserk = isBerserk();
        // A blow taken within the last 40 ticks raises HEADBUTT's weight at close range from 2 to
        // 4.
        boolean pressed = f_19797_ - this.lastHitAt < 40;
        List<int[]> options = new ArrayList<>();
        // The weight tables are split into three gap bands: under 3.2, from 3.2 up to 7, and 7 or
        // more. Weights of 0 mark moves that do not apply in the current case and are removed
        // below.
        if (gap < 3.2) {
            add(options, COMBO, 3);
            add(options, DOUBLE_SMASH, 3);
            add(options, HEADBUTT, pressed ? 4 : 2);
            add(options, SWEEP, 1);
            add(options, SPIN_CHARGE, 1);
        } else if (gap < 7.0) {
            add(options, THRUST_WIND, 3);
            add(options, SPIN_CHARGE, 3);
            add(options, WIND_SWING, 2);
            add(options, LEAP_WIND, gap > 5.0 ? 1 : 0);
            add(options, THROW_WIND, berserk ? 2 : 0);
            // When not berserk and the gap is over 5, there is a one-in-three chance the table is
            // emptied. total then becomes 0 and the method returns false without starting a move.
            if (!berserk && gap > 5.0 && this.f_19796_.m_188503_(3) == 0) {
                options.clear();
            }
        } else {
            add(options, LEAP_WIND, 4);
            add(options, WIND_SWING, gap < 11.0 ? 1 : 0);
            add(options, THROW_WIND, berserk ? 3 : 0);
        }
        // Drops the previous move and every zero-weight entry before the weights are summed.
        options.removeIf(option -> option[0] == this.lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Walks the cumulative weights. For example, with a gap of 2, no recent blow and a last
        // move of COMBO, the table holds DOUBLE_SMASH 3, HEADBUTT 2, SWEEP 1 and SPIN_CHARGE 1,
        // for a total of 7; a roll of 4 leaves 1 after DOUBLE_SMASH and -1 after HEADBUTT, so
        // HEADBUTT starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /**
     * Refuses while any action is running or off the server. move must be a valid LENGTH index.
     * For THROW_WIND the target's position is captured at once, and whileActing keeps refreshing
     * it.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        this.lastMove = move;
        this.movesSinceBreather++;
        faceFoe(target);
        if (move == THROW_WIND && target != null) {
            this.throwAt = target.m_20182_();
        }
        start(move, LENGTH[move]);
        return true;
    }

    public void goBerserk() {
        setForm(1);
    }

    /**
     * Can only lengthen the current move cooldown, never shorten it.
     */
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * After 3 moves (4 when berserk) it resets the count and takes a long rest of 45 ticks (22
     * when berserk). Otherwise it rests 20 to 32 ticks, or 6 to 12 when berserk, since nextInt(13)
     * and nextInt(7) return 0 to 12 and 0 to 6.
     */
    private void breather() {
        boolean berserk = isBerserk();
        if (this.movesSinceBreather >= (berserk ? 4 : 3)) {
            this.movesSinceBreather = 0;
            rest(berserk ? 22 : 45);
            KingOfFlowingSandsEntity king = father();
            // Speaks only when a living father exists, his coverSon returns true and a one-in-two
            // roll succeeds.
            if (king != null && king.coverSon() && this.f_19796_.m_188503_(2) == 0) {
                say("message.wukong.king_of_flowing_sands.pa_you_go");
            }
        } else {
            rest(berserk ? 6 + this.f_19796_.m_188503_(7) : 20 + this.f_19796_.m_188503_(13));
        }
    }

    /**
     * t is the tick within the current action. Each case times its sounds, facing and hits against
     * it, and the end of each action is handled by finishAction.
     */
    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case ARRIVE -> {
                still();
                if (t == 8) {
                    m_5496_(SoundEvents.f_12363_, 2.0F, 0.75F);
                    m_5496_(SoundEvents.f_12419_, 1.5F, 0.4F);
                    dustBurst(level, m_20182_(), 2.2);
                }
            }
            case LEAP_WIND -> {
                still();
                // Keeps turning toward the foe until tick 17, then stops so the leap direction
                // settled in finishAction matches the final facing.
                if (t < 18) {
                    faceFoe(target);
                }
                if (t == 3 || t == 9 || t == 15) {
                    m_5496_(SoundEvents.f_12317_, 1.6F, 0.55F);
                }
                if (t == 17) {
                    dustBurst(level, m_20182_(), 1.2);
                    m_5496_(SoundEvents.f_12356_, 1.6F, 0.8F);
                }
            }
            case LEAP_AIR -> {
                // Moves the body along the arc set up by beginArc when LEAP_WIND finished.
                followArc(t);
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(), 2, 0.4, 0.3,
                            0.4, 0.01);
                }
            }
            case THRUST_WIND -> {
                if (t < 12) {
                    faceFoe(target);
                }
                // Backs off slightly for the first 6 ticks as a wind-up before the dash.
                if (t < 6) {
                    stepForward(-0.12);
                } else {
                    still();
                }
                if (t == 10) {
                    dustBurst(level, m_20182_(), 1.0);
                    m_5496_(SoundEvents.f_12361_, 1.5F, 0.7F);
                    m_5496_(SoundEvents.f_12356_, 1.2F, 0.9F);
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
                    swing(level, 4.4, 100.0, 0.85F, 0.9, true, 0.9);
                }
            }
            case DOUBLE_SMASH -> doubleSmash(level, target, t);
            case WIND_SWING -> {
                if (t < 12) {
                    faceFoe(target);
                }
                still();
                if (t == 4) {
                    m_5496_(SoundEvents.f_12317_, 1.2F, 0.6F);
                }
                if (t == WIND_HIT) {
                    // The swing and the gust are released on the same tick. The gust's strength is
                    // 0.7 times the attribute value read by m_21133_.
                    swing(level, 3.6, 70.0, 0.7F, 0.7, true, 1.4);
                    KingOfFlowingSandsGustEntity.release(level, this, bodyPoint(0.0, 0.0, 1.6),
                            facing(), (float) m_21133_(Attributes.f_22281_) * 0.7F);
                    m_5496_(SoundEvents.f_11893_, 1.4F, 0.9F);
                }
            }
            case HEADBUTT -> headbutt(level, target, t);
            case SPIN_CHARGE -> spinCharge(level, target, t);
            case THROW_WIND -> {
                // Keeps refreshing throwAt until tick 15, so the mace aims at where the target
                // stood late in the wind-up.
                if (t < 15) {
                    faceFoe(target);
                    if (target != null) {
                        this.throwAt = target.m_20182_();
                    }
                }
                still();
                if (t == 6) {
                    m_5496_(SoundEvents.f_12356_, 1.4F, 0.7F);
                }
            }
            case THROW -> {
                still();
                // If the mace no longer exists after tick 4, actionTicks is cut to 1 so THROW ends
                // early instead of waiting out its 44 ticks.
                KingOfFlowingSandsMaceEntity mace = KingOfFlowingSandsMaceEntity.of(this);
                if (mace != null) {
                    faceTowards(mace.m_20182_());
                } else if (t > 4) {
                    this.actionTicks = 1;
                }
            }
            case WAVE_SLAM -> {
                if (t < 10) {
                    faceFoe(target);
                }
                still();
                if (t == 3) {
                    m_5496_(SoundEvents.f_12363_, 1.6F, 0.9F);
                }
                // The slam point and the wave's start are both moved onto the ground through
                // groundOr. The wave carries the full attribute value.
                if (t == WAVE_HIT) {
                    slam(level, bodyPoint(0.4, 0.0, 3.0), 3.4, 35.0, 1.0F);
                    Vec3 start = groundOr(bodyPoint(0.0, 0.0, 3.6));
                    KingOfFlowingSandsWaveEntity.send(level, this, start, facing(),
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
                    m_5496_(SoundEvents.f_12362_, 1.6F, 0.8F);
                }
                // Particles appear above the head at t 4, 12, 20 and 28.
                if (t % 8 == 4 && t < 30) {
                    level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 3.0, m_20189_(), 4, 0.5, 0.2,
                            0.5, 0.1);
                }
            }
            case FLINCH -> {
                if (t < 4) {
                    stepForward(-0.08);
                } else {
                    still();
                }
            }
            case GRIEF -> grief(level, t);
            default -> still();
        }
    }

    /**
     * Most cases chain straight into the next action. The default case covers SWEEP, WIND_SWING,
     * HEADBUTT, SPIN_CHARGE, LEAP_SMASH and WAVE_SLAM, which all end in breather.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case ARRIVE -> rest(20);
            case LEAP_WIND -> {
                Vec3 landing = landingNear(target, 2.4);
                start(LEAP_AIR, LENGTH[LEAP_AIR]);
                // Runs openTowards from points 1 block above the ground and then lowers the result
                // by 1. The arc reaches its end in LENGTH[LEAP_AIR] - 1 = 13 ticks.
                beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), landing.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0),
                        4.5, LENGTH[LEAP_AIR] - 1);
                dustBurst(level, m_20182_(), 1.8);
                m_5496_(SoundEvents.f_12363_, 1.6F, 0.9F);
            }
            case LEAP_AIR -> {
                // Snaps to the end of the arc before landing, so the landing strike, pillar smash
                // and impact happen at the final spot.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 spot = groundOr(bodyPoint(0.3, 0.0, 2.6));
                strikeAround(spot, 3.0, 1.35F, 0.8, 0.45);
                smashPillars(spot, 3.0);
                impact(level, spot, 3.0);
                start(LEAP_SMASH, LENGTH[LEAP_SMASH]);
            }
            case THRUST_WIND -> {
                // Fixes dashDirection once. thrust and the server tick then read it for every dash
                // tick.
                aimDash(target);
                start(THRUST, LENGTH[THRUST]);
                m_5496_(SoundEvents.f_12363_, 1.2F, 1.0F);
            }
            case THRUST -> {
                faceFoe(target);
                start(COMBO, LENGTH[COMBO]);
            }
            case COMBO -> {
                // One time in two, COMBO continues into a SWEEP; otherwise it rests.
                if (this.f_19796_.m_188503_(2) == 0) {
                    faceFoe(target);
                    start(SWEEP, LENGTH[SWEEP]);
                } else {
                    breather();
                }
            }
            case DOUBLE_SMASH -> {
                // nextInt(5) < 3 succeeds for 0, 1 and 2, so DOUBLE_SMASH continues into a SWEEP
                // three times in five.
                if (this.f_19796_.m_188503_(5) < 3) {
                    faceFoe(target);
                    start(SWEEP, LENGTH[SWEEP]);
                } else {
                    breather();
                }
            }
            case THROW_WIND -> {
                Vec3 from = bodyPoint(-1.2, 2.0, 0.6);
                // Flat distance is clamped to 6 to 15 blocks. For example, a target 20 blocks away
                // is aimed at 15 blocks, and one 3 blocks away at 6, both 1.4 above this entity's
                // feet. If throwAt points straight up from here, the flat distance is zero and the
                // throw falls back to facing() from the hand point.
                Vec3 to = this.throwAt.m_82556_() < 0.0001 ? m_20182_().m_82549_(facing().m_82490_(10.0))
                        : this.throwAt;
                Vec3 flat = new Vec3(to.f_82479_ - m_20185_(), 0.0, to.f_82481_ - m_20189_());
                double reach = Mth.m_14008_(flat.m_82553_(), 6.0, 15.0);
                Vec3 end = flat.m_82556_() < 0.0001 ? from.m_82549_(facing().m_82490_(reach))
                        : m_20182_().m_82549_(flat.m_82541_().m_82490_(reach)).m_82520_(0.0, 1.4, 0.0);
                end = openTowards(from, end);
                KingOfFlowingSandsMaceEntity.hurl(level, this, from, end);
                setMaceThrown(true);
                m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
                m_5496_(SoundEvents.f_12357_, 1.4F, 0.8F);
                start(THROW, LENGTH[THROW]);
            }
            // Discards any mace left over, then always goes into WAVE_SLAM, whether or not the
            // mace was caught.
            case THROW -> {
                KingOfFlowingSandsMaceEntity mace = KingOfFlowingSandsMaceEntity.of(this);
                if (mace != null) {
                    mace.m_146870_();
                }
                setMaceThrown(false);
                faceFoe(target);
                start(WAVE_SLAM, LENGTH[WAVE_SLAM]);
            }
            case HEAD_HURT -> rest(12);
            case FLINCH -> rest(isBerserk() ? 4 : 10);
            case GRIEF -> {
                // Resets the count so the first moves after grieving do not trigger an early long
                // rest.
                this.movesSinceBreather = 0;
                rest(8);
            }
            default -> breather();
        }
    }

    /**
     * Ends THROW on the next countdown step by cutting actionTicks to 1.
     */
    void caughtMace() {
        setMaceThrown(false);
        if (getAction() == THROW) {
            this.actionTicks = 1;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client side only emits the red breath, every third tick while berserk and while f_20919_
        // is 0, then returns before any server logic.
        if (this.m_9236_().f_46443_) {
            if (isBerserk() && this.f_20919_ == 0 && this.f_19797_ % 3 == 0) {
                Vec3 snout = bodyPoint(0.0, m_20206_() * 0.72, 1.9);
                this.m_9236_().m_7106_(RED_BREATH,
                        snout.f_82479_ + this.f_19796_.m_188583_() * 0.15, snout.f_82480_,
                        snout.f_82481_ + this.f_19796_.m_188583_() * 0.15,
                        0.0, 0.02, 0.0);
            }
            return;
        }
        // Clears the flag if it is still set after the entity has left THROW by any route.
        if (isMaceThrown() && getAction() != THROW) {
            setMaceThrown(false);
        }
        LivingEntity target = this.m_5448_();
        // Ends the dash early, with at most 2 ticks left, once it has run over 2 stage ticks and
        // the gap to the target is under 2.
        if (getAction() == THRUST && this.stageTime > 2
                && target != null && gapTo(target) < 2.0) {
            this.actionTicks = Math.min(this.actionTicks, 2);
        }
        // During the spinning stretch, horizontal motion is zeroed whenever f_19862_ is set, while
        // vertical motion is kept.
        if (getAction() == SPIN_CHARGE && this.stageTime > 6 && this.stageTime < 26 && this.f_19862_) {
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
        }
    }

    /**
     * For ticks 0 to 8 it moves 0.62 per tick along dashDirection, hits a 3.6-block line at height
     * 1.3 and shatters pillars 2.4 ahead. Dust and cracks appear on even ticks. Ticks 9 to 11
     * stand still.
     */
    private void thrust(ServerLevel level, int t) {
        if (t < 9) {
            faceTowards(m_20182_().m_82549_(this.dashDirection));
            m_20334_(this.dashDirection.f_82479_ * 0.62, m_20184_().f_82480_,
                    this.dashDirection.f_82481_ * 0.62);
            this.f_19812_ = true;
            Vec3 from = m_20182_().m_82520_(0.0, 1.3, 0.0);
            Vec3 to = from.m_82549_(this.dashDirection.m_82490_(3.6));
            strikeLine(from, to, 2.0, 1.0F, 0.8);
            smashPillars(m_20182_().m_82549_(this.dashDirection.m_82490_(2.4)), 1.2);
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(), 3,
                        0.5, 0.1, 0.5, 0.02);
                groundCrack(level, m_20182_(), 0.5);
            }
            if (t == 0) {
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F);
            }
        } else {
            still();
        }
    }

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns toward the foe only between swings, at t 0 to 5 and 13 to 17, so each swing keeps
        // the facing it had during its forward step.
        if (t < 6 || (t > 12 && t < 18)) {
            faceFoe(target);
        }
        if ((t >= 6 && t < 9) || (t >= 19 && t < 22)) {
            stepForward(0.16);
        } else {
            still();
        }
        if (t == COMBO_HIT_1) {
            swing(level, 4.0, 70.0, 0.9F, 0.7, true, 1.6);
        } else if (t == COMBO_HIT_2) {
            swing(level, 4.0, 70.0, 0.95F, 0.8, false, 1.4);
        }
    }

    private void doubleSmash(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Facing is held still from tick 9 to 14 and from tick 27 on, so each slam lands where the
        // body faced just before it.
        if (t < 9 || (t > 14 && t < 27)) {
            faceFoe(target);
        }
        if (t == 3 || t == 19) {
            m_5496_(SoundEvents.f_12317_, 1.5F, 0.65F);
        }
        // Both slams use the same offset point and cone, so the second hit differs only by the
        // facing at tick 30.
        if (t == SMASH_HIT_1 || t == SMASH_HIT_2) {
            slam(level, bodyPoint(0.5, 0.0, 3.0), 4.2, 35.0, 1.15F);
        }
    }

    private void headbutt(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 11) {
            faceFoe(target);
        }
        if (t == 3) {
            m_5496_(SoundEvents.f_12356_, 1.8F, 0.6F);
        }
        if (t == HEADBUTT_HIT) {
            strike(3.4, 45.0, 1.6F, 0.5, 0.3);
            Vec3 spot = groundOr(bodyPoint(0.0, 0.0, 2.4));
            smashPillars(spot, 1.6);
            impact(level, spot, 2.0);
            m_5496_(SoundEvents.f_12357_, 1.6F, 0.7F);
        }
        // Dust puffs at t 18 and 24 while the head rests on the ground.
        if (t > 16 && t < 30 && t % 6 == 0) {
            dustBurst(level, bodyPoint(0.0, 0.0, 2.2), 0.6);
        }
    }

    /**
     * Wind-up runs for t 0 to 4, with a hop at t 3 if m_20096_ holds and the dash aimed at t 4.
     * The spin runs for t 5 to 26, moving 0.36 per tick and turning 60 degrees per tick. From t 27
     * it stands still and faces the foe again at t 28.
     */
    private void spinCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 5) {
            faceFoe(target);
            still();
            if (t == 3 && m_20096_()) {
                m_20256_(m_20184_().m_82520_(0.0, 0.35, 0.0));
                this.f_19812_ = true;
            }
            if (t == 4) {
                aimDash(target);
            }
        } else if (t <= 26) {
            m_20334_(this.dashDirection.f_82479_ * 0.36, m_20184_().f_82480_,
                    this.dashDirection.f_82481_ * 0.36);
            this.f_19812_ = true;
            float yaw = m_146908_() + 60.0F;
            m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
            // Pulses at t 6, 12, 18 and 24. Clearing struck before each pulse lets the same foe be
            // hit up to four times in one spin.
            if ((t - 6) % 6 == 0) {
                this.struck.clear();
                strikeAround(m_20182_(), 3.3, 0.55F, 0.6, 0.1);
                smashPillars(m_20182_(), 3.0);
                DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.4, 0.0), new Vec3(0.0, 1.0, 0.0),
                        facing(), Math.toRadians(300.0), 3.2, 0.5F, SAND, 6);
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 6,
                        1.2, 0.1, 1.2, 0.03);
            }
        } else {
            still();
            if (t == 28) {
                faceFoe(target);
            }
        }
    }

    private void grief(ServerLevel level, int t) {
        still();
        if (t == 2) {
            say("message.wukong.king_of_flowing_sands.pa_daddy");
            m_5496_(SoundEvents.f_12360_, 2.0F, 0.6F);
        }
        // Sobbing sounds play at t 9, 18 and 27.
        if (t > 4 && t < 36 && t % 9 == 0) {
            m_5496_(SoundEvents.f_12421_, 1.6F, 0.45F);
        }
        if (t == GRIEF_RED_AT) {
            setForm(1);
            Vec3 core = m_20182_().m_82520_(0.0, m_20206_() * 0.6, 0.0);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0.0, 0.3, 0.0), new Vec3(0.0, 1.0, 0.0),
                    5.0, 16719406, 0.35F, 12);
            level.m_8767_(RED_BREATH, core.f_82479_, core.f_82480_, core.f_82481_, 40, 1.0, 1.0, 1.0, 0.0);
            dustBurst(level, m_20182_(), 3.0);
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.6F);
            m_5496_(SoundEvents.f_12554_, 0.8F, 0.6F);
        }
    }

    /**
     * Applies the cone hit and pillar smash, then draws an arc that starts at one edge of the cone
     * and sweeps 2 times halfAngle. The start is facing() rotated halfAngle toward the
     * perpendicular named left, or its negation when fromRight is true. The arc's axis is up or
     * down depending on fromRight, which sets the sweep direction.
     */
    private void swing(ServerLevel level, double reach, double halfAngle, float strength, double push,
                       boolean fromRight, double height) {
        strike(reach, halfAngle, strength, push, 0.1);
        smashPillarsInFront(reach, halfAngle);
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        double h = Math.toRadians(halfAngle);
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, height, 0.0),
                new Vec3(0.0, fromRight ? 1.0 : -1.0, 0.0), start, 2.0 * h, reach * 0.85,
                0.55F, SAND, 8);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12357_, 1.2F, 0.9F);
    }

    /**
     * The strike cone is measured from this entity, while the pillar smash and impact are placed
     * on the ground under spot.
     */
    private void slam(ServerLevel level, Vec3 spot, double reach, double halfAngle, float strength) {
        strike(reach, halfAngle, strength, 0.6, 0.2);
        Vec3 ground = groundOr(spot);
        smashPillars(ground, 1.8);
        impact(level, ground, 1.8);
    }

    private void impact(ServerLevel level, Vec3 spot, double size) {
        dustBurst(level, spot, size);
        groundCrack(level, spot, size);
        DivineLightEntity.burst(level, spot.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0),
                size + 1.0, SAND, 0.3F, 9);
        m_5496_(SoundEvents.f_11913_, 1.2F, 0.7F);
        m_5496_(SoundEvents.f_11668_, 0.8F, 0.5F);
        m_5496_(SoundEvents.f_12599_, 1.2F, 0.5F);
    }

    /**
     * Gap between the two bodies, found as center distance minus half of both widths. For example,
     * a distance of 5.0 with widths 1.9 and 0.6 gives 5.0 - 1.25 = 3.75.
     */
    double gapTo(LivingEntity target) {
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /**
     * Scans from 3 blocks above down to 4 below this entity's feet level, at spot's x and z. It
     * returns the first cell whose own shape is empty and whose block below has a non-empty shape,
     * at that cell's whole-block height, or returns spot unchanged when none is found.
     */
    Vec3 groundOr(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return at;
    }

    /**
     * Gives the package's other classes access to the groundCrack effect with this entity as the
     * source.
     */
    void groundCrackAt(ServerLevel level, Vec3 at, double size) {
        groundCrack(level, at, size);
    }

    /**
     * Ignores anything isFoe rejects. Damage is the attribute value read by m_21133_ times
     * strength.
     */
    boolean hitFromAfar(LivingEntity victim, float strength, Vec3 away, double push, double lift) {
        return isFoe(victim) && hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * strength, away,
                push, lift);
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Sets the victim's f_19802_ to 0 when it is above 10 and the victim's last recorded
        // source came from this entity, so this entity's quick follow-up hits are not held back by
        // that counter.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    /**
     * Every blow counts toward poise and updates lastHitAt. For example, two 25-point blows 20
     * ticks apart leave 25 - 8 + 25 = 42 poise, and a third soon after passes 60. A single blow at
     * or above the configured staggerBlow value staggers at once, but only in actions that
     * canStagger allows.
     */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        this.lastHitAt = this.f_19797_;
        this.poise += amount;
        if ((amount >= KingOfFlowingSandsConfig.staggerBlow() || this.poise >= 60.0F)
                && canStagger(getAction())) {
            this.poise = 0.0F;
            m_20242_(false);
            if (this.f_19796_.m_188503_(2) == 0) {
                say("message.wukong.king_of_flowing_sands.my_head");
            }
            start(HEAD_HURT, LENGTH[HEAD_HURT]);
        }
    }

    /**
     * Covers idle and the standard attacks, plus FLINCH so a flinch can become a full stagger. The
     * leap's airborne part, the thrust dash, THROW, HEAD_HURT, GRIEF and ARRIVE cannot be
     * staggered.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, LEAP_WIND, LEAP_SMASH, THRUST_WIND, COMBO, SWEEP, DOUBLE_SMASH,
                    WIND_SWING, HEADBUTT, SPIN_CHARGE, THROW_WIND, WAVE_SLAM, FLINCH -> true;
            default -> false;
        };
    }

    /**
     * Matches canStagger except that HEADBUTT and an ongoing FLINCH are also excluded.
     */
    private static boolean canFlinch(int action) {
        return switch (action) {
            case 0, LEAP_WIND, LEAP_SMASH, THRUST_WIND, COMBO, SWEEP, DOUBLE_SMASH,
                    WIND_SWING, SPIN_CHARGE, THROW_WIND, WAVE_SLAM -> true;
            default -> false;
        };
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Tells a living father to flee before the parent's death handling runs, and only on the
        // server.
        KingOfFlowingSandsEntity king = father();
        if (king != null && !this.m_9236_().f_46443_) {
            king.flee();
        }
        super.m_6667_(source);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // unloading is true exactly when the removal reason fails m_146965_.
        this.unloading = !reason.m_146965_();
        super.m_142687_(reason);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Returns at once when the removal marked unloading.
        if (this.unloading) {
            return;
        }
        setMaceThrown(false);
        for (KingOfFlowingSandsMaceEntity mace : level.m_6443_(KingOfFlowingSandsMaceEntity.class,
                m_20191_().m_82400_(40.0), candidate -> candidate.isOwnedBy(this))) {
            mace.m_146870_();
        }
        // A present father that is not fleeing is discarded, and pillars then stay in place.
        // Pillars crumble only when there is no father or he is fleeing.
        KingOfFlowingSandsEntity king = father();
        if (king != null && !king.isFleeing()) {
            king.m_146870_();
        }
        if (king == null || king.isFleeing()) {
            for (KingOfFlowingSandsPillarEntity pillar : pillars()) {
                pillar.crumbleAway();
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves only the father link and the pending-grief flag. Poise, cooldowns and lastMove
        // start fresh after loading.
        tag.m_128379_("FatherFell", this.fatherFell);
        if (this.fatherId != null) {
            tag.m_128362_("Father", this.fatherId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.fatherFell = tag.m_128471_("FatherFell");
        this.fatherId = tag.m_128403_("Father") ? tag.m_128342_("Father") : null;
        // Any mace thrown before saving is not tracked after loading, so the flag always starts
        // false.
        setMaceThrown(false);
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
        // Pitch varies between 0.85 and 0.95.
        return 0.85F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12361_, 0.8F, 0.9F);
    }

    /**
     * This entity's current box grown by 16 blocks horizontally and 8 vertically, so the arena
     * moves with the entity.
     */
    public AABB arenaBox() {
        return m_20191_().m_82377_(16.0, 8.0, 16.0);
    }
}
