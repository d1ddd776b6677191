/*
 * Runs a two-form boss fight as a tick-driven state machine of numbered actions, each lasting
 * LENGTH[action] ticks. chooseMove draws a weighted random opening move from the edge-to-edge gap
 * to the target, and startMove launches it. whileActing drives the current action tick by tick.
 * finishAction either chains the next step of a multi-part move (leap, ebb throw, slash volley,
 * serpent rise, dive) or ends the exchange with a rest from breather. Shared state covers the form
 * code, the synced spear-out flag with the thrown spear's UUID, poise (recent damage that triggers
 * staggers or dives) and cooldowns. In human form m_6475_ keeps health at 1 or more, and
 * reactToBlow or checkPhases then start TRANSFORM, which switches to the serpent at full health.
 */
package com.elneren.wukong.boss.whiteclad;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** White-Clad Noble: a spear-wielding human form that turns into a serpent once her first health bar is spent. */
public class WhitecladNobleEntity extends ChapterBossEntity {

    public static final float WIDTH = 0.8F;
    public static final float HEIGHT = 2.35F;

    /**
     * m_6972_ uses this box whenever the form is SERPENT; the human form takes its size from
     * super.m_6972_ instead.
     */
    public static final float SERPENT_WIDTH = 1.2F;
    public static final float SERPENT_HEIGHT = 2.7F;

    /**
     * Form codes compared against getForm(); setForm(SERPENT) is called only in transform and
     * becomeSerpent.
     */
    public static final int HUMAN = 0;
    public static final int SERPENT = 1;

    // -------- actions --------

    public static final int INTRO = 1;
    /**
     * Action ids index LENGTH and are passed to start(). 0 is left free as the idle value:
     * startMove refuses to begin while getAction() is nonzero, and canBreakOff treats 0 as idle.
     */
    public static final int LEAP_CROUCH = 2;
    public static final int LEAP_AIR = 3;
    public static final int LEAP_LAND = 4;
    public static final int SPEAR_COMBO = 5;
    public static final int SPIN_COMBO = 6;
    public static final int SWEEP_COMBO = 7;
    public static final int HOPS = 8;
    public static final int VAULT = 9;
    public static final int EBB_JABS = 10;
    public static final int EBB_THROW = 11;
    public static final int EBB_WAIT = 12;
    public static final int EBB_RECALL = 13;
    public static final int SLASH_TWIRL = 14;
    public static final int SLASH_FIRE = 15;
    public static final int SLASH_THRUST = 16;
    /** Stand still, gather water, and loose a water ring around her. */
    public static final int LOW_STANCE = 17;
    public static final int STAGGER = 18;
    /** Untouchable transformation into the serpent form. */
    public static final int TRANSFORM = 19;
    public static final int S_LUNGE = 20;
    public static final int S_ARC = 21;
    public static final int S_SWOOP = 22;
    public static final int S_CIRCLE = 23;
    public static final int S_RISE = 24;
    public static final int S_CRASH = 25;
    /** Stand still, gather water, and throw a fan of water forward. */
    public static final int S_HIGH = 26;
    /** Untouchable dive below the surface. */
    public static final int S_DIVE = 27;
    /** Untouchable travel underwater to a spot beside the target. */
    public static final int S_UNDER = 28;
    /** Burst up from the dive with a water column. */
    public static final int S_SURFACE = 29;
    /**
     * LENGTH is sized by this value, so it must stay one past the highest id (S_SURFACE = 29); a
     * new id at 30 or above would throw ArrayIndexOutOfBoundsException at LENGTH[id].
     */
    public static final int ACTION_COUNT = 30;

    /**
     * Tick length of each action, read at every start(action, LENGTH[action]) call. The per-tick
     * handlers fire their hits at fixed ticks inside these lengths, for example SPEAR_COMBO
     * thrusts at tick 42 of 64. Changing a length without moving those ticks can cut a hit off or
     * leave dead time.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[INTRO] = 50;
        // The leap chain LEAP_CROUCH, LEAP_AIR, LEAP_LAND runs 10 + 14 + 26 = 50 ticks before
        // breather is called.
        LENGTH[LEAP_CROUCH] = 10;
        LENGTH[LEAP_AIR] = 14;
        LENGTH[LEAP_LAND] = 26;
        LENGTH[SPEAR_COMBO] = 64;
        LENGTH[SPIN_COMBO] = 58;
        LENGTH[SWEEP_COMBO] = 60;
        LENGTH[HOPS] = 62;
        LENGTH[VAULT] = 56;
        // The ebb chain (jabs, throw, wait, recall) runs 32 + 18 + 18 + 24 = 92 ticks, and the
        // spear is out for most of it.
        LENGTH[EBB_JABS] = 32;
        LENGTH[EBB_THROW] = 18;
        LENGTH[EBB_WAIT] = 18;
        LENGTH[EBB_RECALL] = 24;
        // The slash chain (twirl, fire, thrust) runs 18 + 22 + 28 = 68 ticks; SLASH_FIRE's 22
        // ticks fit both volley timings in slashFire, whose last blade leaves at tick 18.
        LENGTH[SLASH_TWIRL] = 18;
        LENGTH[SLASH_FIRE] = 22;
        LENGTH[SLASH_THRUST] = 28;
        LENGTH[LOW_STANCE] = 58;
        LENGTH[STAGGER] = 22;
        // transform swaps the form at tick 40 of these 84 ticks. The remaining 44 ticks are still
        // untouchable flourish in the new form.
        LENGTH[TRANSFORM] = 84;
        LENGTH[S_LUNGE] = 38;
        LENGTH[S_ARC] = 24;
        LENGTH[S_SWOOP] = 30;
        LENGTH[S_CIRCLE] = 62;
        LENGTH[S_RISE] = 28;
        LENGTH[S_CRASH] = 34;
        LENGTH[S_HIGH] = 48;
        // The dive chain S_DIVE, S_UNDER, S_SURFACE runs 14 + 18 + 22 = 54 ticks, and the first
        // two steps are untouchable.
        LENGTH[S_DIVE] = 14;
        LENGTH[S_UNDER] = 18;
        LENGTH[S_SURFACE] = 22;
    }

    /** Moves that start a human-form exchange. */
    public static final int[] HUMAN_MOVES = {LEAP_CROUCH, SPEAR_COMBO, SPIN_COMBO, SWEEP_COMBO, HOPS, VAULT, EBB_JABS, SLASH_TWIRL, LOW_STANCE};
    /** Moves that start a serpent-form exchange. */
    public static final int[] SERPENT_MOVES = {S_LUNGE, S_ARC, S_CIRCLE, S_RISE, S_HIGH, SPEAR_COMBO, EBB_JABS, SLASH_TWIRL, LOW_STANCE, S_DIVE};

    /** Ticks into the transformation before the serpent form appears. */
    public static final int TRANSFORM_TURNS = 40;

    /** Light colours of her water effects. */
    public static final int WATER = 0x00BFE8FF;
    /**
     * Used only for one of the light bursts when the serpent form appears.
     */
    public static final int JADE = 0x005CE0A0;

    /**
     * The spear-out flag is kept in synced entity data rather than a plain field, so the value
     * read by isSpearOut follows server-side changes. It is registered in m_8097_ with a default
     * of false.
     */
    private static final EntityDataAccessor<Boolean> DATA_SPEAR_OUT = SynchedEntityData.m_135353_(WhitecladNobleEntity.class, EntityDataSerializers.f_135035_);

    // -------- runtime --------

    /** Last move chosen; never picked twice in a row. */
    private int lastMove = -1;
    /** Moves since the last long rest; every third move earns one. */
    private int movesSinceBreather;
    /**
     * Set in m_6518_ and cleared by the first checkPhases call, which starts INTRO. m_7380_ does
     * not write it, so it does not survive a save and reload.
     */
    private boolean introPending;

    /** Set after the intro; her first move from range is the leap. */
    private boolean opener;

    /** Damage taken recently; decays each tick and staggers her, or makes the serpent dive, past a threshold. */
    private float poise;
    /**
     * Armed to 160 whenever a dive starts, either from startMove or from reactToBlow, and lowered
     * by one in each tickCooldowns call. reactToBlow forces a dive only when it reads zero.
     */
    private int diveCooldown;

    /** UUID of the thrown spear while it is out; null once it is back. */
    @Nullable
    private UUID thrownSpear;

    // -------- ability scratch state --------

    private Vec3 plant = Vec3.f_82478_;
    /**
     * vault writes plant, vaultFrom and vaultSide at tick 16 and reads them on each tick of the
     * half circle that follows. They hold no meaning outside a VAULT.
     */
    private Vec3 vaultFrom = Vec3.f_82478_;
    /** Sideways direction the vault swings out to. */
    private Vec3 vaultSide = Vec3.f_82478_;
    /**
     * Set to +1 or -1 in startMove for each HOPS and multiplied into the 55-degree orbit turn, so
     * all three hops of one move circle the target the same way.
     */
    private int hopTurn = 1;
    public WhitecladNobleEntity(EntityType<? extends WhitecladNobleEntity> type, Level level) {
        // The boss bar colour is fixed at WHITE here and never changes with the form.
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.m_274367_(1.1F);
        this.f_21364_ = 160;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Monster.m_33035_() and overrides eight base values. power() scales whatever
        // value f_22281_ holds when it is called, starting from the 14.0 set here.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 320.0D)
                .m_22268_(Attributes.f_22281_, 14.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22285_, 1.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22282_, 0.5D);
    }

    @Override
    protected void m_8097_() {
        // Registers DATA_SPEAR_OUT after the parent's entries, starting at false so a fresh boss
        // holds her spear.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SPEAR_OUT, false);
    }

    @Override
    protected double configuredHealth() {
        // Health and damage come from WhitecladConfig through these two hooks rather than from the
        // attribute numbers in createAttributes.
        return WhitecladConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return WhitecladConfig.damage();
    }

    public boolean isSerpent() {
        return getForm() == SERPENT;
    }

    public boolean isSpearOut() {
        return this.f_19804_.m_135370_(DATA_SPEAR_OUT);
    }

    private void setSpearOut(boolean out) {
        this.f_19804_.m_135381_(DATA_SPEAR_OUT, out);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The serpent size ignores the pose; the human form passes the pose through to super.
        return isSerpent()
                ? EntityDimensions.m_20395_(SERPENT_WIDTH, SERPENT_HEIGHT)
                : super.m_6972_(pose);
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // These three ids are the transformation and the first two dive steps; S_SURFACE is not in
        // the list, so she can be hit as soon as she bursts up.
        return action == TRANSFORM || action == S_DIVE || action == S_UNDER;
    }

    @Override
    protected boolean dropsRelicNow() {
        // The relic is reported only once she is a serpent. A death in human form, which m_6475_
        // allows only for damage carrying the excluded tag, reports false.
        return isSerpent();
    }

    @Override
    protected double keepDistance() {
        // Preferred spacing widens from 2.6 to 3.0 in serpent form, in line with her wider serpent
        // box.
        return isSerpent() ? 3.0D : 2.6D;
    }

    @Override
    protected double runSpeed() {
        return 1.45D;
    }

    @Override
    protected double walkSpeed() {
        // Only the walk speed changes with form; runSpeed stays 1.45 in both forms.
        return isSerpent() ? 1.2D : 1.0D;
    }

    private float power(float strength) {
        // Multiplies the current f_22281_ attribute value by strength; with the base 14.0,
        // power(1.3F) gives 18.2 and power(0.7F) gives 9.8.
        return (float) this.m_21133_(Attributes.f_22281_) * strength;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Marks a freshly spawned boss for the intro before the parent finishes spawn setup.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // -------- state machine --------

    @Override
    protected void tickCooldowns() {
        // Poise drains 0.4 per call and never goes below zero, so a full human stagger threshold
        // of 60 would take 150 calls to empty. Only damage arriving close together can reach it.
        this.poise = Math.max(0.0F, this.poise - 0.4F);
        this.diveCooldown = Math.max(0, this.diveCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro takes priority over the health check. It also sets opener so the next
        // chooseMove may begin with a leap, and returning true reports that an action was started.
        if (this.introPending) {
            this.introPending = false;
            this.opener = true;
            faceFoe(target);
            start(INTRO, LENGTH[INTRO]);
            return true;
        }
        // Catches a human form that already sits at 1 health or less without reactToBlow having
        // begun the transformation.
        if (!isSerpent() && this.m_21223_() <= 1.0F) {
            beginTransform();
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Edge-to-edge gap: centre distance minus half the sum of both m_20205_ values. For a
        // distance of 5.0 with values 0.8 and 0.6, gap = 5.0 - 0.7 = 4.3.
        double gap = distance - (double) (this.m_20205_() + target.m_20205_()) * 0.5D;

        // The leap opener is used only on the first choice after the intro, and only in human form
        // with a gap between 1.5 and 12. Line-of-sight distance outside that range just clears the
        // flag.
        if (this.opener && gap > 1.5D && gap < 12.0D && !isSerpent()) {
            this.opener = false;
            return startMove(LEAP_CROUCH);
        }
        this.opener = false;

        // Each entry is {action, weight}, built fresh on every call.
        List<int[]> options = new ArrayList<>();
        if (!isSerpent()) {
            // Human bands: under 3.2 is melee, 3.2 up to 8 is mid range, and 8 or more is far. The
            // close band's weights total 12, so SPEAR_COMBO starts 3 times in 12.
            if (gap < 3.2D) {
                add(options, SPEAR_COMBO, 3);
                add(options, SPIN_COMBO, 2);
                add(options, SWEEP_COMBO, 2);
                add(options, EBB_JABS, 2);
                add(options, LOW_STANCE, 2);
                add(options, VAULT, 1);
            } else if (gap < 8.0D) {
                add(options, LEAP_CROUCH, 3);
                add(options, HOPS, 3);
                add(options, VAULT, 2);
                add(options, SLASH_TWIRL, 2);
                // A weight of 0 is removed below, so EBB_JABS can come from mid range only while
                // the gap is under 5.
                add(options, EBB_JABS, gap < 5.0D ? 1 : 0);
            } else {
                add(options, SLASH_TWIRL, 3);
                // At a gap of 12 or more only SLASH_TWIRL keeps a nonzero weight. If it was also
                // the last move, the list empties and chooseMove returns false.
                add(options, LEAP_CROUCH, gap < 12.0D ? 3 : 0);
                add(options, HOPS, gap < 11.0D ? 1 : 0);
            }
        } else {
            // Serpent bands are 3.4 and 9 wide. Human moves such as SPEAR_COMBO, EBB_JABS,
            // SLASH_TWIRL and LOW_STANCE stay in the pool beside the serpent moves.
            if (gap < 3.4D) {
                add(options, S_ARC, 3);
                add(options, S_CIRCLE, 3);
                add(options, SPEAR_COMBO, 2);
                add(options, LOW_STANCE, 2);
                add(options, EBB_JABS, 1);
                add(options, S_HIGH, 1);
            } else if (gap < 9.0D) {
                add(options, S_LUNGE, 4);
                add(options, S_HIGH, 3);
                add(options, S_RISE, 2);
                add(options, SLASH_TWIRL, 2);
                add(options, S_ARC, 1);
            } else {
                add(options, SLASH_TWIRL, 3);
                add(options, S_RISE, gap < 14.0D ? 2 : 0);
                add(options, S_LUNGE, gap < 12.0D ? 2 : 0);
            }
        }

        // Drops the previous starting move and every zero-weight entry, so no move can start twice
        // in a row.
        options.removeIf(o -> o[0] == this.lastMove || o[1] <= 0);
        int total = 0;
        for (int[] o : options) {
            total += o[1];
        }
        // An empty pool starts nothing; with the gap at 13 in human form right after SLASH_TWIRL,
        // this is where the call ends.
        if (total == 0) {
            return false;
        }
        // Weighted draw: pick falls in [0, total), and the weights are subtracted in list order
        // until it goes negative. For a close human after SPEAR_COMBO, the pool is SPIN 2, SWEEP
        // 2, EBB 2, LOW 2, VAULT 1 (total 9). A pick of 5 goes 3, 1, -1, so EBB_JABS starts.
        int pick = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            pick -= o[1];
            if (pick < 0) {
                return startMove(o[0]);
            }
        }
        // The draw is always below total, so the loop returns before this line whenever the pool
        // is non-empty.
        return false;
    }

    private static void add(List<int[]> options, int action, int weight) {
        options.add(new int[]{action, weight});
    }

    public boolean startMove(int action) {
        // Starts nothing while another action runs or off the server level. Chained steps begun
        // with start() in finishAction bypass this gate and do not touch lastMove or
        // movesSinceBreather.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        this.lastMove = action;
        // Every move started here counts toward breather's long rest after the third.
        this.movesSinceBreather++;
        faceFoe(target);
        if (action == HOPS) {
            this.hopTurn = this.f_19796_.m_188499_() ? 1 : -1;
        }
        start(action, LENGTH[action]);
        // A dive begun here arms the same 160-tick cooldown as the forced dive in reactToBlow.
        if (action == S_DIVE) {
            this.diveCooldown = 160;
        }
        // Plans S_RISE's climb: the aim point is 5.2 above her feet, checked with openTowards from
        // 1 block up, then shifted down by 1. It ends about 4.2 blocks up when openTowards returns
        // the aim unchanged. The arc has no extra height, lasts 14 ticks, and rise hovers for the
        // rest of its 28.
        if (action == S_RISE) {
            beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    m_20182_().m_82520_(0.0D, 5.2D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 0.0D, 14);
        }
        return true;
    }

    public void holdMoves(int ticks) {
        // Only ever lengthens the wait before the next move; a shorter request than the current
        // moveCooldown has no effect.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    public void becomeSerpent() {
        // Switches form straight away with a health refill and bit 1 of phasesDone set, without
        // the TRANSFORM sequence or its effects.
        setForm(SERPENT);
        this.phasesDone |= 1;
        this.m_21153_(this.m_21233_());
    }

    /** Rests between moves; a longer rest after every third move, shorter ones for the serpent. */
    private void breather() {
        // movesSinceBreather counts moves from startMove, so every third started move ends in a
        // fixed rest of 30 ticks (human) or 22 ticks (serpent). Other moves end with 10 +
        // m_188503_(10) or 6 + m_188503_(8) ticks, and the counter resets only on the long rest.
        boolean serpent = isSerpent();
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(serpent ? 22 : 30);
        } else {
            rest(serpent ? 6 + this.f_19796_.m_188503_(8) : 10 + this.f_19796_.m_188503_(10));
        }
    }

    // -------- actions --------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick count within the current action, starting at 0, as S_SURFACE's t == 0
        // check relies on. Each step of a chained move gets its own count from 0.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case LEAP_CROUCH -> {
                // The crouch only winds up; the jump itself is planned in finishAction when these
                // 10 ticks end.
                still();
                faceFoe(target);
                if (t == 6) {
                    m_5496_(SoundEvents.f_12317_, 0.8F, 1.6F);
                }
            }
            case LEAP_AIR -> {
                // Rides the arc that finishAction planned as LEAP_CROUCH ended.
                followArc(t);
                if (t % 2 == 0) {
                    trailMist(level, 1);
                }
            }
            // Shared hold for three unrelated steps. Only STAGGER slides her back, at 0.10 for its
            // first 5 ticks, and only EBB_WAIT keeps turning to the target, for its first 6 ticks.
            case LEAP_LAND, EBB_WAIT, STAGGER -> {
                still();
                if (action == STAGGER && t < 5) {
                    stepForward(-0.10D);
                }
                if (action == EBB_WAIT && t < 6) {
                    faceFoe(target);
                }
            }
            case SPEAR_COMBO -> spearCombo(level, target, t);
            case SPIN_COMBO, SWEEP_COMBO -> spinCombo(level, target, t, action == SWEEP_COMBO);
            case HOPS -> hops(level, target, t);
            case VAULT -> vault(level, target, t);
            case EBB_JABS -> ebbJabs(level, target, t);
            case EBB_THROW -> ebbThrow(level, target, t);
            case EBB_RECALL -> ebbRecall(level, target, t);
            // The twirl only charges water; the blades themselves leave in SLASH_FIRE.
            case SLASH_TWIRL -> {
                still();
                faceFoe(target);
                gatherWater(level, 1.2D, t);
                if (t % 6 == 0) {
                    m_5496_(SoundEvents.f_12517_, 0.9F, 1.4F);
                }
            }
            case SLASH_FIRE -> slashFire(level, target, t);
            case SLASH_THRUST -> slashThrust(level, target, t);
            case LOW_STANCE -> lowStance(level, target, t);
            case TRANSFORM -> transform(level, target, t);
            case S_LUNGE -> serpentLunge(level, target, t);
            case S_ARC -> serpentArc(level, target, t);
            case S_SWOOP -> serpentSwoop(level, target, t);
            case S_CIRCLE -> circleSweep(level, target, t);
            case S_RISE -> rise(level, target, t);
            case S_CRASH -> crash(level, target, t);
            case S_HIGH -> highStance(level, target, t);
            case S_DIVE -> {
                still();
                // The splash and sound fire once at tick 4; from tick 5 to the end of the 14
                // ticks, particles rise from her position every tick.
                if (t == 4) {
                    splash(level, m_20182_(), 2.0D);
                    m_5496_(SoundEvents.f_12278_, 1.4F, 0.8F);
                }
                if (t > 4) {
                    level.m_8767_(ParticleTypes.f_123772_, m_20185_(), m_20186_() + 0.2D, m_20189_(), 6, 0.7D, 0.10D, 0.70D, 0.02D);
                }
            }
            case S_UNDER -> {
                // Follows the underwater arc planned toward surfaceSpot as S_DIVE ended.
                followArc(t);
                wake(level);
            }
            case S_SURFACE -> {
                still();
                faceFoe(target);
                // The burst fires once, on the first tick of surfacing; the other 21 ticks only
                // hold still and face the target.
                if (t == 0) {
                    splash(level, m_20182_(), 2.6D);
                    WhitecladWaterEntity.column(level, this, m_20182_(), 1.4F, 16);
                    m_5496_(SoundEvents.f_12278_, 1.6F, 0.9F);
                    m_5496_(SoundEvents.f_11789_, 1.4F, 0.55F);
                }
            }
            // Idle (0) and any id without its own case simply hold still.
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when an action's ticks run out. Each case either starts the next step of a chain,
        // or falls through to the default rest.
        switch (action) {
            case LEAP_CROUCH -> {
                // The jump aims at a landing spot near the target (offset 1.0). The arc peaks 3.0
                // high and spans LENGTH[LEAP_AIR] - 1 = 13 ticks, so it completes one tick before
                // LEAP_AIR ends.
                Vec3 to = landingNear(target, 1.0D);
                start(LEAP_AIR, LENGTH[LEAP_AIR]);
                beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                        to.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 3.0D, LENGTH[LEAP_AIR] - 1);
                splash(level, m_20182_(), 0.8D);
                m_5496_(SoundEvents.f_12317_, 1.0F, 0.8F);
            }
            case LEAP_AIR -> {
                // Snaps to the last arc point before landing. m_20242_(false) is called at the end
                // of every arc in this file.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 at = bodyPoint(0.0D, 0.0D, 1.1D);
                // The landing hit is centred 1.1 ahead of her body, with a ring, splash and crack
                // at the same point.
                strikeAround(at, 2.6D, 0.90F, 0.5D, 0.30D);
                splash(level, at, 1.6D);
                WhitecladWaterEntity.ring(level, this, at, 3.2F, 0.0F, 10);
                groundCrack(level, at, 1.2D);
                m_5496_(SoundEvents.f_12515_, 1.6F, 0.7F);
                m_5496_(SoundEvents.f_11917_, 1.4F, 0.8F);
                start(LEAP_LAND, LENGTH[LEAP_LAND]);
            }
            // Each ebb step hands straight to the next one with no rest between; only EBB_RECALL's
            // end reaches breather.
            case EBB_JABS -> start(EBB_THROW, LENGTH[EBB_THROW]);
            case EBB_THROW -> start(EBB_WAIT, LENGTH[EBB_WAIT]);
            case EBB_WAIT -> start(EBB_RECALL, LENGTH[EBB_RECALL]);
            case SLASH_TWIRL -> start(SLASH_FIRE, LENGTH[SLASH_FIRE]);
            case SLASH_FIRE -> start(SLASH_THRUST, LENGTH[SLASH_THRUST]);
            case TRANSFORM -> {
                faceFoe(target);
                // The transformation ends with a fixed 10-tick rest instead of breather, so it
                // neither counts toward nor resets the three-move cycle.
                rest(10);
            }
            case S_ARC -> start(S_SWOOP, LENGTH[S_SWOOP]);
            case S_RISE -> {
                // Crash target is a landing spot 2.0 from the target. The 4-tick arc starts from
                // her raised position, is checked with openTowards 0.5 above the spot, then
                // shifted back down; crash follows it for ticks 0 to 3.
                Vec3 to = landingNear(target, 2.0D);
                start(S_CRASH, LENGTH[S_CRASH]);
                beginArc(openTowards(m_20182_(), to.m_82520_(0.0D, 0.5D, 0.0D)).m_82492_(0.0D, 0.5D, 0.0D), 0.0D, 4);
                m_5496_(SoundEvents.f_12519_, 1.6F, 0.8F);
            }
            case S_DIVE -> {
                // The underwater path runs over LENGTH[S_UNDER] - 2 = 16 of S_UNDER's 18 ticks. If
                // surfaceSpot finds no free spot, it ends where she dove.
                Vec3 to = surfaceSpot(target);
                start(S_UNDER, LENGTH[S_UNDER]);
                beginArc(to, 0.0D, LENGTH[S_UNDER] - 2);
            }
            case S_UNDER -> {
                // Float is switched off before surfacing, since the S_UNDER arc has ended.
                m_20242_(false);
                start(S_SURFACE, LENGTH[S_SURFACE]);
            }
            // Every action without a chain step, including STAGGER, S_SURFACE and the last step of
            // each chain, ends in breather.
            default -> breather();
        }
    }

    // -------- intro --------

    /** Opening flourish: a message, a few practice swings and a splash. */
    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Tracks the target for the first 30 of 50 ticks. The practice swings fall at t = 14, 20,
        // 26 and 32 (t % 6 == 2), with the pitch rising 0.01 per tick, from 1.64 to 1.82.
        still();
        if (t < 30) {
            faceFoe(target);
        }
        if (t == 4) {
            say("message.wukong.whiteclad_noble.intro");
        }
        if (t >= 14 && t <= 32 && (t % 6 == 2)) {
            m_5496_(SoundEvents.f_12317_, 0.7F, 1.5F + t * 0.01F);
            swingTrail(level, 1.6D, true, 1.25D);
        }
        if (t == 36) {
            splash(level, bodyPoint(-0.4D, 0.0D, 1.0D), 0.6D);
        }
    }

    // -------- human form --------

    /** Three swings while stepping in, a glint, then a lunging thrust. */
    private void spearCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She turns toward the target while closing in (ticks 0 to 7) and again from 29 to 39 to
        // aim the thrust. The three swings land with her heading locked.
        if (t < 8 || (t > 28 && t < 40)) {
            faceFoe(target);
        }
        // Approach speed is 0.12 for the first 8 ticks and 0.07 during the swings. The burst at
        // 0.55 over ticks 40 to 44 brackets the thrust at 42, and lunge stops her at a gap under
        // 1.2.
        if (t < 8) {
            lunge(target, 0.12D);
        } else if (t >= 8 && t <= 27) {
            lunge(target, 0.07D);
        } else if (t >= 40 && t <= 44) {
            lunge(target, 0.55D);
        } else {
            still();
        }

        // The swings at 10, 18 and 26 alternate trail side. The glint at 34 signals the thrust 8
        // ticks ahead.
        switch (t) {
            case 10 -> swing(level, 3.6D, 70.0D, 0.80F, true, 1.3D);
            case 18 -> swing(level, 3.6D, 70.0D, 0.80F, false, 1.2D);
            case 26 -> swing(level, 3.6D, 60.0D, 0.85F, true, 1.7D);
            case 34 -> glint(level, bodyPoint(-0.3D, 1.4D, 1.6D));
            case 42 -> thrust(level, 4.6D, 25.0D, 1.10F, 0.7D);
            default -> {
            }
        }
    }

    /** Leap-in slash and a full spin; the plain version leaps again for a rising slash, the sweep version ends in a wide spin with a water ring. */
    private void spinCombo(ServerLevel level, @Nullable LivingEntity target, int t, boolean sweep) {
        // The tracking windows cover the first leap's wind-up, the lead-in to the spin, and the
        // lead-in to the last strike of each variant. Outside them she keeps her heading
        // mid-swing.
        if (t < 4 || (t >= 16 && t < 22) || (!sweep && (t >= 28 && t < 32)) || (sweep && t >= 28 && t < 38)) {
            faceFoe(target);
        }

        if (t == 4) {
            // The leap length is min(2.6, gap - 0.6): a gap of 1.5 gives 0.9, a missing target
            // gives 2.4, and a gap under 0.6 makes the length negative, so she aims behind
            // herself.
            Vec3 to = m_20182_().m_82549_(facing().m_82490_(Math.min(2.6D, gapTo(target) - 0.6D)));
            beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    to.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 1.6D, 10);
            m_5496_(SoundEvents.f_12317_, 1.0F, 1.2F);
        }
        // Ticks 4 to 13 feed the first 10-tick arc, and ticks 32 to 41 feed the second, so the
        // index passed to followArc runs 0 to 9 in both.
        if (t >= 4 && t < 14) {
            followArc(t - 4);
        } else if (!sweep && t >= 32 && t < 42) {
            followArc(t - 32);
        } else {
            still();
        }
        if (t == 14 || (!sweep && t == 42)) {
            m_20242_(false);
        }

        // The vertical slash at tick 12 lands two ticks before the leap arc ends at 14. The light
        // arc is drawn around the horizontal perpendicular (f.z, 0, -f.x), so it stands upright
        // across her facing.
        if (t == 12) {
            // Vertical slash at the end of the leap.
            strike(3.4D, 60.0D, 0.90F, 0.4D, 0.0D);
            Vec3 f = facing();
            Vec3 center = m_20182_().m_82520_(0.0D, 1.4D, 0.0D).m_82549_(f.m_82490_(0.4D));
            com.elneren.wukong.entity.DivineLightEntity.arc(level, center,
                    new Vec3(f.f_82481_, 0.0D, -f.f_82479_), new Vec3(0.0D, 1.0D, 0.0D),
                    Math.toRadians(170.0D), 2.6D, 0.5F, WATER, 8);
            splash(level, bodyPoint(0.0D, 0.0D, 2.2D), 0.8D);
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.9F);
        } else if (t == 26) {
            // Full horizontal spin.
            strike(3.4D, 180.0D, 0.80F, 0.5D, 0.1D);
            com.elneren.wukong.entity.DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 1.2D, 0.0D),
                    new Vec3(0.0D, 1.0D, 0.0D), facing(), Math.toRadians(350.0D), 2.9D, 0.45F, WATER, 9);
            m_5496_(SoundEvents.f_12317_, 1.4F, 1.1F);
            m_5496_(SoundEvents.f_12517_, 1.0F, 1.3F);
        }

        // Only the plain version leaps a second time, 2.2 high over 10 ticks, with length min(1.6,
        // gap - 0.4). Its rising strike at 40 lands two ticks before touchdown at 42.
        if (!sweep) {
            if (t == 32) {
                Vec3 to = m_20182_().m_82549_(facing().m_82490_(Math.min(1.6D, gapTo(target) - 0.4D)));
                beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                        to.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 2.2D, 10);
            } else if (t == 40) {
                strike(3.6D, 60.0D, 1.0F, 0.6D, 0.0D);
                Vec3 f = facing();
                Vec3 side = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
                com.elneren.wukong.entity.DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 1.6D, 0.0D).m_82549_(f.m_82490_(0.5D)),
                        side.m_82549_(f.m_82490_(0.3D)), new Vec3(0.0D, 1.0D, 0.0D).m_82549_(side.m_82490_(-0.6D)),
                        Math.toRadians(160.0D), 2.8D, 0.55F, WATER, 9);
                splash(level, bodyPoint(0.0D, 0.0D, 2.4D), 1.0D);
                m_5496_(SoundEvents.f_12317_, 1.5F, 0.8F);
            }
        } else {
            // The sweep version stands still instead: glint at 36, then at 42 the widest human
            // strike (reach 4.2, full circle) with a 4.4 water ring.
            if (t == 36) {
                glint(level, bodyPoint(-0.6D, 0.5D, 1.0D));
            } else if (t == 42) {
                // Wide low spin with a water ring.
                strike(4.2D, 180.0D, 1.0F, 0.8D, 0.1D);
                com.elneren.wukong.entity.DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 0.5D, 0.0D),
                        new Vec3(0.0D, 1.0D, 0.0D), facing(), Math.toRadians(355.0D), 3.6D, 0.6F, WATER, 10);
                WhitecladWaterEntity.ring(level, this, m_20182_(), 4.4F, 0.0F, 10);
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F);
                m_5496_(SoundEvents.f_11917_, 1.2F, 1.0F);
            }
        }
    }

    /** Three quick hops that drift her around the target, then the spear stabs forward. */
    private void hops(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She faces the target on every tick while one exists; with no target she keeps her
        // current heading throughout.
        if (target != null) {
            faceFoe(target);
        }
        // During ticks 0 to 6 she only closes in, and only while the gap exceeds 3.4; the early
        // return skips the hop loop. Tick 7 falls through and just holds still.
        if (t < 7) {
            if (gapTo(target) > 3.4D) {
                stepForward(0.5D);
            } else {
                still();
            }
            return;
        }

        // Hops start at 8, 16 and 24, each on a 6-tick arc that lands at 14, 22 and 30. Returning
        // during an arc keeps the later checks and the stab from running on those ticks.
        int[] starts = {8, 16, 24};
        for (int start : starts) {
            if (t == start) {
                // Each hop moves her 55 degrees around the target, measured from her current
                // bearing and mirrored by hopTurn, at radius 3.1. The three hops sweep up to 165
                // degrees.
                Vec3 to = orbitPoint(target, 55.0D * this.hopTurn, 3.1D);
                beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                        to.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 0.9D, 6);
                splash(level, m_20182_(), 0.5D);
                m_5496_(SoundEvents.f_12277_, 0.6F, 1.6F);
            }
            if (t >= start && t < start + 6) {
                followArc(t - start);
                return;
            }
            if (t == start + 6) {
                m_20242_(false);
                splash(level, m_20182_(), 0.5D);
            }
        }

        // Ticks 31 to 37 hold still, with the glint at 34. She then lunges at 0.7 over ticks 38 to
        // 42 and stabs at 40.
        if (t >= 38 && t <= 42) {
            lunge(target, 0.7D);
        } else {
            still();
        }
        if (t == 34) {
            glint(level, bodyPoint(-0.4D, 1.3D, 1.4D));
        }
        if (t == 40) {
            thrust(level, 4.0D, 30.0D, 1.0F, 0.6D);
        }
    }

    /** Spins the spear while closing in, then plants it and swings around it with a kick. */
    private void vault(ServerLevel level, @Nullable LivingEntity target, int t) {
        // For the first 16 ticks she closes to a gap of 2.8 at 0.3 per tick, twirling the spear
        // with particles every 4 ticks and a light hit at tick 8.
        if (t < 16) {
            faceFoe(target);
            if (gapTo(target) > 2.8D) {
                stepForward(0.3D);
            } else {
                still();
            }
            if (t % 4 == 0) {
                m_5496_(SoundEvents.f_12317_, 0.9F, 1.4F);
                level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 1.2D, m_20189_(), 10, 0.8D, 0.4D, 0.8D, 0.1D);
            }
            if (t == 8) {
                strike(2.8D, 70.0D, 0.50F, 0.3D, 0.0D);
                com.elneren.wukong.entity.DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 1.3D, 0.0D).m_82549_(facing().m_82490_(0.8D)),
                        facing(), new Vec3(0.0D, 1.0D, 0.0D), Math.toRadians(340.0D), 1.5D, 0.35F, WATER, 6);
            }
            return;
        }

        if (t == 16) {
            // Flat direction to the target, falling back to facing() when there is no target or
            // the target is almost directly above or below her (squared length under 1e-4). This
            // keeps m_82541_ from working on a near-zero vector.
            Vec3 toward = target == null ? facing() : new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
            toward = toward.m_82556_() < 1.0E-4D ? facing() : toward.m_82541_();
            this.plant = m_20182_().m_82549_(toward.m_82490_(1.3D));
            this.vaultFrom = m_20182_();
            // The side vector is the horizontal perpendicular of toward, flipped at random by
            // hopTurnSide. This is a fresh draw, independent of hopTurn.
            this.vaultSide = new Vec3(toward.f_82481_, 0.0D, -toward.f_82479_).m_82490_(hopTurnSide());
            splash(level, this.plant, 1.0D);
            m_5496_(SoundEvents.f_12515_, 1.4F, 0.9F);
            m_20242_(true);
        }
        if (t >= 17 && t <= 30) {
            // f runs from 1/14 at t 17 to 1 at t 30, so a goes from about 0.22 to pi. The target
            // point is plant + back*cos(a) + side*|back|*sin(a), raised by 1.3*sin(a). At a = pi/2
            // (t 23) she is 1.3 to the side and 1.3 up; at a = pi she sits 1.3 past the spear on
            // the far side.
            double f = (t - 16) / 14.0D;
            // Half circle around the planted spear, sideways and up, ending on the far side.
            double a = Math.PI * f;
            Vec3 back = this.vaultFrom.m_82546_(this.plant);
            Vec3 point = this.plant.m_82549_(back.m_82490_(Math.cos(a)))
                    .m_82549_(this.vaultSide.m_82490_(back.m_82553_() * Math.sin(a)))
                    .m_82520_(0.0D, 1.3D * Math.sin(a), 0.0D);
            // Velocity is set to the full offset to this tick's point, so she reaches it in one
            // tick instead of drifting.
            m_20256_(point.m_82546_(m_20182_()));
            this.f_19812_ = true;
            // The look point is the mirror of her position through the plant, so she faces across
            // the spear all the way around.
            faceTowards(this.plant.m_82549_(this.plant.m_82546_(m_20182_())));
            if (t == 26) {
                // The kick lands at t 26, where a = pi*10/14, about 2.24 rad, past the top of the
                // swing and on the way down.
                strike(3.0D, 180.0D, 0.9F, 0.7D, 0.3D);
                level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 1.0D, m_20189_(), 20, 1.0D, 0.5D, 1.0D, 0.2D);
                m_5496_(SoundEvents.f_12314_, 1.4F, 0.8F);
            }
            return;
        }
        // Float ends and she turns back to the target at t 31. The last ticks of the 56 just hold
        // still.
        if (t == 31) {
            m_20242_(false);
            faceFoe(target);
            splash(level, m_20182_(), 0.8D);
        }
        still();
    }

    private double hopTurnSide() {
        // Returns a fresh random sign on each call; vault calls it once per move at tick 16.
        return this.f_19796_.m_188499_() ? 1.0D : -1.0D;
    }

    /** Three jabs, then two backward hops before the throw. */
    private void ebbJabs(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She stands facing the target for the first 20 ticks, and the jabs fall at 6, 12 and 18.
        // Each uses a narrow 30-degree cone with the spear tip 3.0 ahead.
        if (t < 20) {
            faceFoe(target);
            still();
        }
        if (t == 6 || t == 12 || t == 18) {
            strike(3.8D, 30.0D, 0.60F, 0.2D, 0.0D);
            Vec3 tip = bodyPoint(-0.3D, 1.4D, 3.0D);
            level.m_8767_(ParticleTypes.f_123769_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 8, 0.2D, 0.2D, 0.2D, 0.1D);
            com.elneren.wukong.entity.DivineLightEntity.beam(level, bodyPoint(-0.3D, 1.4D, 1.0D), tip, WATER, 0.18F, 4);
            m_5496_(SoundEvents.f_12316_, 1.0F, 1.5F);
        }

        // Two backward hops of 1.7, each a 5-tick arc 0.7 high, start at 20 and 26. Float ends at
        // 25 and 31, and tick 31 is the last one before EBB_THROW.
        if (t == 20 || t == 26) {
            Vec3 back = m_20182_().m_82546_(facing().m_82490_(1.7D));
            beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    back.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 0.7D, 5);
            splash(level, m_20182_(), 0.5D);
        }
        if (t >= 20 && t < 25) {
            followArc(t - 20);
        } else if (t >= 26 && t < 31) {
            followArc(t - 26);
        }
        if (t == 25 || t == 31) {
            m_20242_(false);
        }
    }

    /** Hops back and up, then throws the spear at the target. */
    private void ebbThrow(ServerLevel level, @Nullable LivingEntity target, int t) {
        // At tick 2 she hops 1.0 back and 2.4 up on a 7-tick arc ending at 8. She hovers from 9 to
        // 11, then drops, and the throw happens at tick 9, at the top.
        if (t < 9) {
            faceFoe(target);
        }
        if (t == 2) {
            Vec3 up = m_20182_().m_82546_(facing().m_82490_(1.0D)).m_82520_(0.0D, 2.4D, 0.0D);
            beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    up.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 0.6D, 7);
            splash(level, m_20182_(), 0.7D);
        }
        if (t >= 2 && t < 9) {
            followArc(t - 2);
        } else if (t >= 9 && t < 12) {
            hover();
        } else {
            m_20242_(false);
            still();
        }

        if (t == 9) {
            Vec3 from = bodyPoint(-0.5D, 2.2D, 0.2D);
            // With no target, the spear is aimed at a point 8.0 straight ahead.
            Vec3 to = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(8.0D));
            WhitecladSpearEntity spear = WhitecladSpearEntity.thrown(level, this, from, to, power(1.0F), power(0.8F));
            // The spear's UUID and the synced flag are set together; spear() uses the UUID to find
            // it again for the recall.
            this.thrownSpear = spear.m_20148_();
            setSpearOut(true);
            tellNearby("message.wukong.whiteclad_noble.ebb", ChatFormatting.AQUA);
            m_5496_(SoundEvents.f_12520_, 1.6F, 0.8F);
        }
    }

    /** Calls the thrown spear back and catches it; if it is gone, she simply has it again. */
    private void ebbRecall(ServerLevel level, @Nullable LivingEntity target, int t) {
        // At tick 2 she calls the spear back if it can still be found, or simply clears the flag
        // if not. At tick 18 she catches it if the flag is still set, so both paths end with the
        // spear back.
        still();
        if (t < 4) {
            faceFoe(target);
        }
        if (t == 2) {
            tellNearby("message.wukong.whiteclad_noble.flow", ChatFormatting.AQUA);
            WhitecladSpearEntity spear = spear(level);
            if (spear != null) {
                spear.recall();
            } else {
                setSpearOut(false);
            }
        }
        if (t == 18 && isSpearOut()) {
            catchSpear();
        }
    }

    /**
     * Resolves the stored UUID to a live spear. The result is null when no UUID is stored, when
     * the level has no entity with it, when the entity is another type, or when it fails m_6084_.
     */
    @Nullable
    private WhitecladSpearEntity spear(ServerLevel level) {
        if (this.thrownSpear == null) {
            return null;
        }
        return level.m_8791_(this.thrownSpear) instanceof WhitecladSpearEntity spear && spear.m_6084_() ? spear : null;
    }

    /**
     * Package access, so other classes in this package can also end the throw. The state is
     * cleared before the server-only effects, so the flag drops on any side that calls it.
     */
    void catchSpear() {
        setSpearOut(false);
        this.thrownSpear = null;
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 hand = bodyPoint(-0.5D, 1.2D, 0.4D);
            level.m_8767_(ParticleTypes.f_123769_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 12, 0.3D, 0.3D, 0.3D, 0.1D);
            m_5496_(SoundEvents.f_12516_, 1.4F, 1.0F);
        }
    }

    /** Her spear hand in world space. */
    Vec3 handPoint() {
        // Package access; returns a fixed body-relative offset, the same kind of point the throw
        // starts from.
        return bodyPoint(-0.45D, 1.3D, 0.35D);
    }

    /** Fires water blades in alternating directions: four as a human, five as the serpent. */
    private void slashFire(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Human timing fires every 5 ticks, 4 blades, at t = 2, 7, 12, 17; serpent timing fires
        // every 4 ticks, 5 blades, at t = 2, 6, 10, 14, 18.
        still();
        faceFoe(target);
        boolean serpent = isSerpent();
        int every = serpent ? 4 : 5;
        int count = serpent ? 5 : 4;
        if (t >= 2 && (t - 2) % every == 0 && (t - 2) / every < count) {
            int i = (t - 2) / every;
            Vec3 from = bodyPoint(0.0D, 0.15D, 1.0D);
            // Aim is flattened from the blade's own origin rather than her position. It falls back
            // to facing() when there is no target or the target is almost directly above or below.
            Vec3 toward = target != null
                    ? new Vec3(target.m_20185_() - from.f_82479_, 0.0D, target.m_20189_() - from.f_82481_)
                    : facing();
            toward = toward.m_82556_() < 1.0E-4D ? facing() : toward.m_82541_();
            // Slight horizontal fan so the set reads as a volley, not one blast.
            toward = toward.m_82524_((float) Math.toRadians(i % 2 == 0 ? 7.0D : -7.0D));
            WhitecladWaterEntity.blade(level, this, from, toward, i % 2 == 0,
                    serpent ? 2.4F : 2.0F, power(0.7F));
            swingTrail(level, 2.4D, i % 2 == 0, 1.2D);
            m_5496_(SoundEvents.f_12317_, 1.2F, 1.2F);
            m_5496_(SoundEvents.f_11917_, 0.8F, 1.4F);
        }
    }

    /** Glint, then a lunge with a single thrust. */
    private void slashThrust(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Glint at 3, lunge at 0.65 over ticks 5 to 12, thrust at 10, then 15 ticks of recovery
        // standing still.
        if (t < 5) {
            faceFoe(target);
            still();
        } else if (t <= 12) {
            lunge(target, 0.65D);
            if (t % 2 == 0) {
                trailMist(level, 2);
            }
        } else {
            still();
        }

        if (t == 3) {
            glint(level, bodyPoint(-0.3D, 1.3D, 1.4D));
        }
        if (t == 10) {
            thrust(level, 3.8D, 40.0D, 1.0F, 0.7D);
        }
    }

    /** Gathers water in place, then releases a water ring around her. */
    private void lowStance(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She stops turning at tick 26, so the ring's light arc at 30 uses a heading locked 4
        // ticks earlier. Water gathers from 10 to 29, with the pitch climbing 0.01 per tick.
        still();
        if (t < 26) {
            faceFoe(target);
        }
        if (t >= 10 && t < 30) {
            gatherWater(level, 1.6D, t);
            if (t % 5 == 0) {
                m_5496_(SoundEvents.f_12518_, 0.8F, 1.2F + t * 0.01F);
            }
        }

        if (t == 24) {
            glint(level, bodyPoint(0.6D, 0.5D, 1.4D));
        }
        if (t == 30) {
            // The serpent's ring is one block wider, 6.5 against 5.5, at the same power(1.30F).
            float radius = isSerpent() ? 6.5F : 5.5F;
            WhitecladWaterEntity.ring(level, this, m_20182_(), radius, power(1.30F), 14);
            com.elneren.wukong.entity.DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 0.6D, 0.0D),
                    new Vec3(0.0D, 1.0D, 0.0D), facing(), Math.toRadians(355.0D), 2.8D, 0.55F, WATER, 9);
            splash(level, m_20182_(), 2.4D);
            m_5496_(SoundEvents.f_12278_, 2.0F, 0.7F);
            m_5496_(SoundEvents.f_11913_, 0.8F, 1.4F);
        }
    }

    // -------- transformation --------

    private void beginTransform() {
        // Any thrown spear is discarded and the spear state cleared before the transformation, so
        // no spear is left in the world or expected back. Poise is zeroed so no stagger carries
        // over.
        if (m_9236_() instanceof ServerLevel level) {
            WhitecladSpearEntity spear = spear(level);
            if (spear != null) {
                spear.m_146870_();
            }
        }
        setSpearOut(false);
        this.thrownSpear = null;
        m_20242_(false);
        this.poise = 0.0F;
        start(TRANSFORM, LENGTH[TRANSFORM]);
    }

    /**
     * Speech, a water column and gathering water; at tick 40 she becomes the serpent at full health with a burst of
     * light and water.
     */
    private void transform(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She faces the target for the first 10 ticks and again after 50; in between she holds her
        // heading through the column and the change.
        still();
        if (t < 10 || t > 50) {
            faceFoe(target);
        }

        if (t == 2) {
            say("message.wukong.whiteclad_noble.true_form");
            m_5496_(SoundEvents.f_11868_, 1.2F, 0.7F);
        }
        if (t == 12) {
            WhitecladWaterEntity.column(level, this, m_20182_(), 2.2F, 36);
            m_5496_(SoundEvents.f_12519_, 2.0F, 0.7F);
        }

        // Water gathers from tick 13 to 39, with a sound every 8 ticks at a pitch that rises with
        // t.
        if (t > 12 && t < 40) {
            gatherWater(level, 2.0D, t);
            if (t % 8 == 0) {
                m_5496_(SoundEvents.f_12518_, 1.4F, 0.8F + t * 0.01F);
            }
        }

        // The form swap, full heal and boss bar set to 1.0F all happen on one tick; phasesDone is
        // not changed on this path.
        if (t == 40) {
            setForm(SERPENT);
            this.m_21153_(this.m_21233_());
            this.bossEvent.m_142711_(1.0F);
            tellNearby("message.wukong.whiteclad_noble.serpent", ChatFormatting.AQUA);
            Vec3 core = m_20182_().m_82520_(0.0D, 1.4D, 0.0D);
            com.elneren.wukong.entity.DivineLightEntity.burst(level, core, new Vec3(0.0D, 1.0D, 0.0D), 5.0D, WATER, 0.4F, 12);
            com.elneren.wukong.entity.DivineLightEntity.burst(level, core, facing(), 3.0D, JADE, 0.25F, 10);
            com.elneren.wukong.entity.DivineLightEntity.dome(level, m_20182_(), 3.5D, WATER, 12);
            WhitecladWaterEntity.ring(level, this, m_20182_(), 6.0F, 0.0F, 14);
            splash(level, m_20182_(), 3.0D);
            level.m_8767_(ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            m_5496_(SoundEvents.f_12278_, 2.0F, 0.6F);
            m_5496_(SoundEvents.f_11789_, 2.0F, 0.5F);
        }
        if (t == 58) {
            m_5496_(SoundEvents.f_11789_, 2.0F, 0.45F);
        }
    }

    // -------- serpent form --------

    /** Wind-up, then a fast lunge with a thrust. */
    private void serpentLunge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Winds up for 12 ticks, lunges at 0.85 from 12 to 18 with mist, thrusts at 16, then holds
        // for the rest of the 38.
        if (t < 12) {
            faceFoe(target);
            still();
            if (t == 2) {
                m_5496_(SoundEvents.f_11789_, 1.2F, 0.6F);
            }
        } else if (t <= 18) {
            lunge(target, 0.85D);
            trailMist(level, 2);
        } else {
            still();
        }
        if (t == 16) {
            thrust(level, 3.4D, 40.0D, 1.10F, 0.6D);
        }
    }

    /** A wide swing, then she slides back. */
    private void serpentArc(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The swing at 12 reaches 4.5 over 80 degrees, then she slides back at 0.38 from 14 to 22,
        // leaving space before S_SWOOP begins.
        if (t < 10) {
            faceFoe(target);
        }
        if (t >= 14 && t <= 22) {
            stepForward(-0.38D);
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.2D, m_20189_(), 6, 0.5D, 0.10D, 0.5D, 0.05D);
            }
        } else {
            still();
        }
        if (t == 12) {
            strike(4.5D, 80.0D, 0.90F, 0.5D, 0.0D);
            swingTrail(level, 3.6D, true, 1.4D);
            splash(level, bodyPoint(0.0D, 0.0D, 2.6D), 1.2D);
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.8F);
        }
    }

    /** Glint, then a lunging thrust. */
    private void serpentSwoop(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Glint at tick 1, then a lunge at 0.85 over ticks 7 to 14; the thrust at 12 is this
        // file's longest and strongest (reach 4.8, strength 1.30).
        if (t < 7) {
            faceFoe(target);
            still();
            if (t == 1) {
                glint(level, bodyPoint(-0.3D, 1.5D, 1.4D));
            }
        } else if (t <= 14) {
            lunge(target, 0.85D);
            trailMist(level, 2);
        } else {
            still();
        }
        if (t == 12) {
            thrust(level, 4.8D, 30.0D, 1.30F, 0.9D);
        }
    }

    /** Gathers water, then two water rings with spinning arcs, the second wider. */
    private void circleSweep(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Gathers water while facing the target for 12 ticks, then fires two rings. The first at
        // 16 is 5.0 wide at power 1.0; the second at 30 is 6.5 wide at power 0.8, with its light
        // arc's axis flipped.
        still();
        if (t < 12) {
            faceFoe(target);
            gatherWater(level, 1.4D, t);
        }
        if (t == 16 || t == 30) {
            boolean first = t == 16;
            WhitecladWaterEntity.ring(level, this, m_20182_(), first ? 5.0F : 6.5F,
                    power(first ? 1.0F : 0.8F), 12);
            com.elneren.wukong.entity.DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 0.7D, 0.0D),
                    new Vec3(0.0D, first ? 1.0D : -1.0D, 0.0D), facing(),
                    Math.toRadians(355.0D), 3.3D, 0.5F, WATER, 9);
            splash(level, m_20182_(), 2.0D);
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F);
            m_5496_(SoundEvents.f_12278_, 1.4F, 0.9F);
        }
    }

    /** Rises straight up on a water column before the crash. */
    private void rise(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The first 14 ticks ride the climb planned in startMove; followArcOrHover then keeps her
        // in the air until S_RISE's 28 ticks end.
        faceFoe(target);
        followArcOrHover(t);
        if (t % 2 == 0) {
            Vec3 ground = groundBelow();
            level.m_8767_(ParticleTypes.f_123769_, ground.f_82479_, ground.f_82480_ + 0.3D, ground.f_82481_, 14, 0.8D, 0.30D, 0.8D, 0.2D);
            level.m_8767_(ParticleTypes.f_123804_, m_20185_(), m_20186_(), m_20189_(), 6, 0.4D, 0.6D, 0.4D, 0.0D);
        }
        if (t == 1) {
            WhitecladWaterEntity.column(level, this, groundBelow(), 1.2F, 30);
        }
        if (t % 5 == 0) {
            m_5496_(SoundEvents.f_12317_, 0.9F, 1.6F);
        }
    }

    /** Drops onto the landing spot, strikes around it and sends a water wave forward. */
    private void crash(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 3 follow the drop arc planned as S_RISE ended; the return keeps her from
        // being held still during the drop.
        if (t < 4) {
            followArc(t);
            return;
        }
        still();
        if (t == 4) {
            m_20242_(false);
            Vec3 at = bodyPoint(0.0D, 0.0D, 1.4D);
            // The impact is centred 1.4 ahead. The wave starts from the ground found there, or
            // from that point itself when groundAt finds none.
            strikeAround(at, 2.5D, 1.20F, 0.6D, 0.5D);
            Vec3 ground = groundAt(at);
            Vec3 from = ground == null ? at : ground;
            WhitecladWaterEntity.wave(level, this, from, facing(), 12.0F, 3.2F, power(1.3F));
            splash(level, from, 2.6D);
            com.elneren.wukong.entity.DivineLightEntity.burst(level, from.m_82520_(0.0D, 0.3D, 0.0D),
                    new Vec3(0.0D, 1.0D, 0.0D), 3.0D, WATER, 0.35F, 9);
            groundCrack(level, from, 2.0D);
            m_5496_(SoundEvents.f_11913_, 1.2F, 1.2F);
            m_5496_(SoundEvents.f_12278_, 2.0F, 0.6F);
        }
    }

    /** Gathers water, glints overhead, then throws a fan of water forward. */
    private void highStance(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Gathers water and tracks the target for 16 ticks, glints 3.6 above her at 14, and throws
        // the fan along her locked heading at 20.
        still();
        if (t < 16) {
            faceFoe(target);
            gatherWater(level, 1.3D, t);
            if (t % 4 == 0) {
                m_5496_(SoundEvents.f_12317_, 0.9F, 1.5F);
            }
        }
        if (t == 14) {
            glint(level, m_20182_().m_82520_(0.0D, 3.6D, 0.0D));
        }
        if (t == 20) {
            WhitecladWaterEntity.fan(level, this, m_20182_(), facing(), 55.0F, 9.5F, power(1.2F));
            swingTrail(level, 3.4D, false, 2.2D);
            splash(level, bodyPoint(0.0D, 0.0D, 2.0D), 1.8D);
            m_5496_(SoundEvents.f_12278_, 1.8F, 0.8F);
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
        }
    }

    /** A free spot on the ground beside the target to surface at; her own position if none is found. */
    private Vec3 surfaceSpot(@Nullable LivingEntity target) {
        // With no target she surfaces 4 blocks away along randomFlat(), with no ground or space
        // check.
        if (target == null) {
            return m_20182_().m_82549_(randomFlat().m_82490_(4.0D));
        }
        Vec3 from = target.m_20182_();
        // Up to 8 tries. Each rotates the direction from the target toward her by 90 +
        // 120*m_188500_() degrees, with a random sign, placing the spot 3.5 away on the target's
        // flank or far side. A draw of 0.5 gives 150 degrees.
        for (int tries = 0; tries < 8; tries++) {
            Vec3 dir = new Vec3(m_20185_() - target.m_20185_(), 0.0D, m_20189_() - target.m_20189_());
            dir = dir.m_82556_() < 1.0E-4D ? facing().m_82548_() : dir.m_82541_();
            Vec3 spot = from.m_82549_(dir.m_82524_((float) Math.toRadians(90.0D + this.f_19796_.m_188500_() * 120.0D)
                    * (this.f_19796_.m_188499_() ? 1 : -1)).m_82490_(3.5D));
            Vec3 ground = groundAt(spot);
            // A spot is accepted only when groundAt finds footing and her bounding box moved there
            // passes m_45756_. After 8 failures she returns her own position and surfaces where
            // she dove.
            if (ground != null && m_9236_().m_45756_(this, m_20191_().m_82383_(ground.m_82546_(m_20182_())))) {
                return ground;
            }
        }
        return m_20182_();
    }

    // -------- attack vocabulary --------

    /** A spear swing with its light trail. */
    private void swing(ServerLevel level, double reach, double halfAngle, float strength, boolean fromRight, double height) {
        // Every swing uses push 0.4 and lift 0.05; only reach, cone, strength and trail vary
        // between callers. The sound pitch varies by up to 0.2.
        strike(reach, halfAngle, strength, 0.4D, 0.05D);
        swingTrail(level, reach, fromRight, height);
        m_5496_(SoundEvents.f_12317_, 1.3F, 1.0F + this.f_19796_.m_188501_() * 0.2F);
    }

    /**
     * The trail spans 150 degrees (2 x 75), starting 75 degrees to one side of facing and sweeping
     * across. Four particle puffs sit at 0.8 x reach, at -0.675, -0.225, 0.225 and 0.675 rad from
     * facing.
     */
    private void swingTrail(ServerLevel level, double reach, boolean fromRight, double height) {
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
        Vec3 center = m_20182_().m_82520_(0.0D, height, 0.0D).m_82549_(f.m_82490_(0.3D));
        double h = Math.toRadians(75.0D);
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        com.elneren.wukong.entity.DivineLightEntity.arc(level, center,
                new Vec3(0.0D, fromRight ? 1.0D : -1.0D, 0.0D), start, 2.0D * h, reach * 0.85D, 0.45F, WATER, 8);
        for (int i = 0; i < 4; i++) {
            Vec3 p = center.m_82549_(f.m_82524_((float) ((i - 1.5D) * 0.45D)).m_82490_(reach * 0.8D));
            level.m_8767_(ParticleTypes.f_123769_, p.f_82479_, p.f_82480_, p.f_82481_, 4, 0.2D, 0.2D, 0.2D, 0.1D);
        }
    }

    /**
     * The beam runs from 0.8 ahead to reach + 0.3 ahead, so the visual always ends just past the
     * strike's reach.
     */
    private void thrust(ServerLevel level, double reach, double halfAngle, float strength, double push) {
        strike(reach, halfAngle, strength, push, 0.1D);
        Vec3 from = bodyPoint(-0.2D, 1.4D, 0.8D);
        Vec3 to = bodyPoint(-0.2D, 1.4D, reach + 0.3D);
        com.elneren.wukong.entity.DivineLightEntity.beam(level, from, to, WATER, 0.16F, 4);
        level.m_8767_(ParticleTypes.f_123769_, to.f_82479_, to.f_82480_, to.f_82481_, 24, 0.3D, 0.3D, 0.3D, 0.2D);
        level.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_, to.f_82481_, 3, 0.15D, 0.15D, 0.15D, 0.02D);
        m_5496_(SoundEvents.f_12520_, 1.2F, 1.4F);
        m_5496_(SoundEvents.f_12316_, 1.2F, 0.9F);
    }

    /**
     * Every glint uses the same star size, colour and sound; callers choose only the position.
     */
    private void glint(ServerLevel level, Vec3 at) {
        com.elneren.wukong.entity.DivineLightEntity.star(level, at, facing(), 1.4D, 0x00E8FFF4, 6);
        m_5496_(SoundEvents.f_144243_, 1.4F, 1.6F);
    }

    /** Water particles circling her, climbing as the ticks pass. */
    private void gatherWater(ServerLevel level, double radius, int t) {
        // Three points 120 degrees apart turn 0.6 rad per tick around her. Their height climbs
        // 0.08 per tick and resets every 10 ticks, from 0.2 to 0.92 above her feet.
        for (int i = 0; i < 3; i++) {
            double a = t * 0.6D + i * ((float) Math.PI * 2.0F) / 3.0D;
            double x = m_20185_() + Math.cos(a) * radius;
            double z = m_20189_() + Math.sin(a) * radius;
            level.m_8767_(ParticleTypes.f_123769_, x, m_20186_() + 0.2D + (t % 10) * 0.08D, z, 3, 0.1D, 0.1D, 0.1D, 0.05D);
            level.m_8767_(ParticleTypes.f_123772_, x, m_20186_() + 0.3D, z, 1, 0.1D, 0.1D, 0.1D, 0.02D);
        }
    }

    /**
     * Particle counts scale with size and are truncated to int. A size of 2.6 gives 78, 26 and 15
     * particles; sizes under 1/6 give no third layer.
     */
    private void splash(ServerLevel level, Vec3 at, double size) {
        level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, (int) (30 * size), size * 0.5D, 0.3D, size * 0.5D, 0.25D);
        level.m_8767_(ParticleTypes.f_123772_, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, (int) (10 * size), size * 0.4D, 0.2D, size * 0.4D, 0.05D);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, (int) (6 * size), size * 0.4D, 0.2D, size * 0.4D, 0.03D);
    }

    /** Mist and splash particles at her body while she moves. */
    private void trailMist(ServerLevel level, int count) {
        // The splash layer uses four times the mist count.
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.8D, m_20189_(), count, 0.3D, 0.4D, 0.3D, 0.01D);
        level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.2D, m_20189_(), count * 4, 0.4D, 0.1D, 0.4D, 0.1D);
    }

    /** Particles and swim sounds while she travels underwater. */
    private void wake(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.15D, m_20189_(), 12, 0.6D, 0.05D, 0.6D, 0.15D);
        level.m_8767_(ParticleTypes.f_123772_, m_20185_(), m_20186_() + 0.2D, m_20189_(), 6, 0.6D, 0.05D, 0.6D, 0.02D);
        // The swim sound plays only on ticks where f_19797_ is a multiple of 4; the particles
        // appear every tick.
        if (this.f_19797_ % 4 == 0) {
            m_5496_(SoundEvents.f_12279_, 0.8F, 0.8F);
        }
    }

    /**
     * She stops short at an edge gap under 1.2, so lunges never push into the target; with no
     * target she keeps stepping forward.
     */
    private void lunge(@Nullable LivingEntity target, double speed) {
        if (target != null && gapTo(target) < 1.2D) {
            still();
        } else {
            stepForward(speed);
        }
    }

    /**
     * A missing target counts as a gap of 3.0. That is under hops' 3.4, so she holds, but over
     * vault's 2.8, so she still steps in.
     */
    private double gapTo(@Nullable LivingEntity target) {
        if (target == null) {
            return 3.0D;
        }
        return m_20270_(target) - (double) (this.m_20205_() + target.m_20205_()) * 0.5D;
    }

    /** A point on the ground turned around the target by the given angle, at the given radius. */
    private Vec3 orbitPoint(@Nullable LivingEntity target, double turn, double radius) {
        // With no target, the point is 1.5 ahead of her, turned by the angle. Otherwise it turns
        // her bearing from the target by the angle and keeps her height when groundAt finds
        // nothing.
        if (target == null) {
            return m_20182_().m_82549_(facing().m_82524_((float) Math.toRadians(turn)).m_82490_(1.5D));
        }
        Vec3 from = new Vec3(m_20185_() - target.m_20185_(), 0.0D, m_20189_() - target.m_20189_());
        from = from.m_82556_() < 1.0E-4D ? facing().m_82548_() : from.m_82541_();
        Vec3 spot = target.m_20182_().m_82549_(from.m_82524_((float) Math.toRadians(turn)).m_82490_(radius));
        Vec3 ground = groundAt(spot);
        return ground == null ? new Vec3(spot.f_82479_, m_20186_(), spot.f_82481_) : ground;
    }

    /** The floor up to eight blocks below her, or a point four blocks down if none is found. */
    private Vec3 groundBelow() {
        // Scans the 8 blocks below her block for the first one with a non-empty collision shape
        // and returns a point on its top. If none is found, it returns a point 4 below her.
        BlockPos pos = m_20183_();
        for (int dy = 0; dy < 8; dy++) {
            BlockPos below = pos.m_6625_(dy + 1);
            if (!m_9236_().m_8055_(below).m_60812_(m_9236_(), below).m_83281_()) {
                return new Vec3(m_20185_(), below.m_123342_() + 1.0D, m_20189_());
            }
        }
        return m_20182_().m_82492_(0.0D, 4.0D, 0.0D);
    }

    /**
     * Searches from 3 above to 5 below a base height of min(her y, at.y + 1) for a feet block with
     * an empty collision shape over a block with a non-empty one. Scanning from the top down means
     * the highest standing spot in that range wins.
     */
    @Nullable
    Vec3 groundAt(Vec3 at) {
        // Capping the base at her own height keeps a target point far above her from moving the
        // search window up.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, Math.min(m_20186_(), at.f_82480_ + 1.0D), at.f_82481_);
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /**
     * When the victim's f_19802_ is above 10 and its m_21225_ source points back at her, f_19802_
     * is zeroed before the parent applies the hit. Values set by other sources are left as they
     * are.
     */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 push, double swat, double lift) {
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, push, swat, lift);
    }

    /**
     * Reads form and damage tag before super runs, so a blow is judged by the form she had when it
     * landed. Only damage carrying the f_268738_ tag can take the human form below 1.
     */
    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // In human form, damage that does not bypass invulnerability cannot take her below 1 health.
        boolean human = !isSerpent() && !source.m_269533_(DamageTypeTags.f_268738_);
        super.m_6475_(source, amount);
        if (human && this.m_21223_() < 1.0F) {
            this.m_21153_(1.0F);
        }
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // At 1 health the human form transforms right away.
        if (!isSerpent() && this.m_21223_() <= 1.0F && getAction() != TRANSFORM) {
            beginTransform();
            return;
        }
        // Every blow adds its full amount to poise. If tickCooldowns runs each tick, three blows
        // of 21 landing 5 ticks apart read 21, 40 and 59, just short of the human threshold of 60.
        this.poise += amount;
        int action = getAction();
        if (isSerpent()) {
            // The serpent breaks off at 46 with a dive, but only when the 160-tick dive cooldown
            // has run out and the current action allows it. Poise above 46 simply keeps building
            // and decaying until then.
            if (this.poise >= 46.0F && this.diveCooldown == 0 && canBreakOff(action)) {
                this.poise = 0.0F;
                m_20242_(false);
                // lastMove is set to S_DIVE so chooseMove treats the dive as the previous move.
                this.lastMove = S_DIVE;
                this.diveCooldown = 160;
                start(S_DIVE, LENGTH[S_DIVE]);
            }
        } else if (this.poise >= 60.0F && canBreakOff(action)) {
            this.poise = 0.0F;
            m_20242_(false);
            m_5496_(SoundEvents.f_11866_, 1.4F, 0.8F);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    /**
     * Idle, the landing and the open melee or charging moves can be interrupted. Leaps, hops, the
     * vault, the throw chain's later steps, the slash volley and every untouchable step cannot.
     */
    private static boolean canBreakOff(int action) {
        return switch (action) {
            case 0, LEAP_LAND, SPEAR_COMBO, SPIN_COMBO, SWEEP_COMBO, EBB_JABS, SLASH_TWIRL,
                    LOW_STANCE, S_CIRCLE, S_HIGH, S_LUNGE, S_ARC -> true;
            default -> false;
        };
    }

    // -------- upkeep --------

    @Override
    public void m_8119_() {
        // The server-side steps run after super.m_8119_ every tick; the client only adds random
        // ambient particles.
        super.m_8119_();
        if (m_9236_() instanceof ServerLevel level) {
            // Outside the throw sequence, forget a thrown spear that no longer exists.
            if (isSpearOut() && getAction() != EBB_THROW && getAction() != EBB_WAIT && getAction() != EBB_RECALL
                    && spear(level) == null) {
                setSpearOut(false);
                this.thrownSpear = null;
            }
            double regen = WhitecladConfig.brocadeScaleRegen();
            // Regeneration needs the serpent form, a positive config value and health below half.
            // It heals the configured amount on ticks where f_19797_ is a multiple of 20, so a
            // value of 2.0 restores 2 health per 20 ticks.
            if (isSerpent() && m_6084_() && regen > 0.0D && this.m_21223_() < this.m_21233_() * 0.5F && this.f_19797_ % 20 == 0) {
                m_5634_((float) regen);
                if (this.f_19797_ % 40 == 0) {
                    level.m_8767_(ParticleTypes.f_175827_, m_20185_(), m_20186_() + 0.6D, m_20189_(), 3, 0.8D, 0.4D, 0.8D, 0.0D);
                }
            }
        } else if (isSerpent() && m_6084_() && this.f_19796_.m_188503_(12) == 0 && getAction() != S_UNDER) {
            m_9236_().m_7106_(ParticleTypes.f_123803_, m_20185_() + this.f_19796_.m_188583_() * 0.5D,
                    m_20186_() + 0.6D + this.f_19796_.m_188500_() * 1.4D, m_20189_() + this.f_19796_.m_188583_() * 0.5D,
                    0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Discards every water effect and spear she owns within 64 blocks of her block position.
        // Owned entities farther away are left in place.
        AABB box = new AABB(m_20183_()).m_82400_(64.0D);
        for (WhitecladWaterEntity water : level.m_6443_(WhitecladWaterEntity.class, box, w -> w.ownedBy(this))) {
            water.m_146870_();
        }
        for (WhitecladSpearEntity spear : level.m_6443_(WhitecladSpearEntity.class, box, s -> s.ownedBy(this))) {
            spear.m_146870_();
        }
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // Only the serpent has an ambient sound; the human form returns null here.
        return isSerpent() ? SoundEvents.f_11789_ : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return isSerpent() ? SoundEvents.f_11789_ : SoundEvents.f_11866_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11864_;
    }

    @Override
    public float m_6100_() {
        // The serpent's voice pitch sits half an octave lower (0.5 base against 1.0), with the
        // same random spread of up to 0.1.
        return isSerpent() ? 0.5F + this.f_19796_.m_188501_() * 0.1F : 1.0F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // The serpent replaces footsteps with a quiet swim sound; the human form keeps the block's
        // normal step.
        if (isSerpent()) {
            m_5496_(SoundEvents.f_12279_, 0.3F, 0.8F);
        } else {
            super.m_7355_(pos, state);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // opener is saved so a reload between the intro and the first choice keeps the leap
        // opener; introPending is not saved.
        tag.m_128379_("Opener", this.opener);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.opener = tag.m_128471_("Opener");
    }
}
