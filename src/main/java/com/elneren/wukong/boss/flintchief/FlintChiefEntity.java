/*
 * Runs a multipart lava boss that sleeps until a foe comes near or hits it, then picks weighted
 * moves whose actions chain from begin through finishAction into follow-up actions. Each tick,
 * updateMotion blends the two hand positions from FlintChiefMotion toward the current action's
 * targets, and placeParts then moves the five hitbox parts onto the body, so a hit on a hand part
 * reaches hurtFromPart and wears that hand down. Hand wear, the broken-hand bits and the swinging
 * side are synced values; hand health lives only on the server and is saved to NBT. Breaking one
 * hand costs a share of health and narrows the move pool, while breaking both, or a break whose
 * cost would empty health, collapses the boss at once.
 */
package com.elneren.wukong.boss.flintchief;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import org.joml.Vector3f;

/**
 * 熔岩首领：由多个部件组成的 Boss，双手可被单独打断。
 */
public class FlintChiefEntity extends ChapterBossEntity {

    public static final float WIDTH = 4.0f, HEIGHT = 6.5f;
    /** 休眠时的唤醒距离。 */
    public static final double WAKE_DISTANCE = 14;
    /** 紧贴身下的判定距离。 */
    public static final double UNDER_BELLY = 2.6;
    /**
     * Number of ticks a live target must stay within UNDER_BELLY flat distance, counted in
     * tickCooldowns, before checkPhases may start a counter. At 20 ticks per second this is half a
     * second spent underneath.
     */
    public static final int UNDER_BELLY_TICKS = 10;

    /**
     * Indices into parts. The hand part indices sit one above the hand index 0/1 used by
     * handHealth, handBroken and the wear data, so PART_HAND_R + idx turns a hand index into its
     * part index.
     */
    public static final int PART_BODY = 0, PART_HAND_R = 1, PART_HAND_L = 2,
            PART_LEG_R = 3, PART_LEG_L = 4;
    /**
     * Length of parts. The constructor reserves this many entity IDs plus one, so the parts take
     * the IDs directly after the body's.
     */
    public static final int PARTS = 5;

    /** 可由 startMove 发起的招式编号。 */
    public static final int[] MOVES = {2, 4, 6, 11, 14, 17, 18, 21};

    /**
     * Choices for what afterSlap does when a slap ends. FOLLOW_OWN lets it roll its own pick. The
     * others force a leap (action 11), a lava fling (action 10) or a breather. Set through
     * forceFollow.
     */
    public static final int FOLLOW_OWN = 0, FOLLOW_LEAP = 1, FOLLOW_FLING = 2, FOLLOW_NONE = 3;

    /**
     * Shared value passed to DivineLightEntity.burst by slam, flameBurst and breakHand.
     */
    public static final int MOLTEN = 0xFF8A26;
    /**
     * Orange dust of scale 1.5, used for sparks from cracks, hand stumps, slams and pebbles.
     */
    public static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(1f, 0.5f, 0.12f), 1.5f);
    public static final DustParticleOptions ASH = new DustParticleOptions(new Vector3f(0.22f, 0.17f, 0.16f), 2f);

    /**
     * Hand used by the current one-handed move: 0 is right and 1 is left. Written by setSide and
     * read through side() by the motion table and the hit tests.
     */
    private static final EntityDataAccessor<Integer> DATA_SIDE =
            SynchedEntityData.m_135353_(FlintChiefEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Bit mask of broken hands: bit 0 is the right hand and bit 1 the left, so 3 means both are
     * broken. breakHand only ORs bits in. Loading a tag replaces the whole mask.
     */
    private static final EntityDataAccessor<Integer> DATA_BROKEN =
            SynchedEntityData.m_135353_(FlintChiefEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Right-hand wear, stored as 1 − health/max and clamped to 0..1. For example, 120 health left
     * of a 300 maximum gives 0.6. A broken hand is pinned to 1.
     */
    private static final EntityDataAccessor<Float> DATA_WEAR_R =
            SynchedEntityData.m_135353_(FlintChiefEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Left-hand counterpart of DATA_WEAR_R, chosen by handWear for any index other than 0.
     */
    private static final EntityDataAccessor<Float> DATA_WEAR_L =
            SynchedEntityData.m_135353_(FlintChiefEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Fixed five-element array indexed by the PART_ constants and filled in the constructor.
     * m_20234_ checks it for null so that a call made before the assignment does not fail.
     */
    private final FlintChiefPart[] parts;

    /** 双手耐久。 */
    private final double[] handHealth = new double[2];

    // -------------------------------------------------------------- motion ----

    private final double[] handNow = new double[6];
    /**
     * Hand positions from the previous tick, stored as right x,y,z then left x,y,z in the local
     * frame that bodyPoint converts. handLocal interpolates from these to handNow.
     */
    private final double[] handPrev = new double[6];
    /**
     * Hand positions at the moment the current action began. The blend in updateMotion runs from
     * here to the action's targets, so a new action eases out of wherever the hands were.
     */
    private final double[] handFrom = new double[6];
    /**
     * A change in the action serial, not in the action number, marks a new action. Restarting the
     * same action therefore also restarts the blend.
     */
    private int motionSerial = Integer.MIN_VALUE;
    /**
     * Action being blended toward. Together with motionPrevAction it picks the blend length
     * through FlintChiefMotion.blendTicks.
     */
    private int motionAction = 0;
    /**
     * Action that was running before motionAction. It matters only for choosing how long the
     * transition takes.
     */
    private int motionPrevAction = 0;
    private int motionAge;
    /**
     * False until the first updateMotion. That first call snaps the hands straight onto their
     * targets instead of sweeping them out from all-zero coordinates.
     */
    private boolean motionReady;

    // ------------------------------------------------------------ counters ----

    private int lastMove = -1, sameMove, movesSinceBreather;
    /** 横扫结束后是否接回扫。 */
    private boolean swipeBack;
    /** 休眠时被敌人打中，下次 checkPhases 时苏醒。 */
    private boolean wakeNow;

    // ----------------------------------------------------------- contacts ----

    private int closeTicks;
    /**
     * Set by reactToBlow when a living attacker hits from within 3 flat blocks. Cleared when the
     * target leaves belly range or when a counter begins.
     */
    private boolean struckClose;
    /**
     * Ticks left before another counter may fire through checkPhases. begin sets it to 60 for
     * actions 17 and 18, and tickCooldowns lowers it by one down to zero.
     */
    private int counterCooldown;

    // --------------------------------------------------------------- run -----

    private Vec3 ramDirection = Vec3.f_82478_;
    /**
     * Yaw that the ram windup turns toward from age 10 to 17, and that finishAction snaps to
     * before the slide. The slide itself moves along ramDirection whatever the yaw is.
     */
    private float ramYaw;
    /**
     * Makes dropDebris spawn its falling debris only once, even if the death hook runs again.
     */
    private boolean debrisFallen;

    // ---------------------------------------------------- designer hooks ----

    private int forcedBack;
    /**
     * -1 leaves the hand choice to chooseSide or to chance. 0 or 1 forces that hand for moves 2, 6
     * and 21, except that a single broken hand makes those moves use the good hand.
     */
    private int forcedSide = -1;
    /**
     * Stays in force for every later slap until changed. Unlike forcedBack, nothing clears it
     * after use.
     */
    private int forcedFollow = FOLLOW_OWN;
    /** 强制反击方式：0=随机 / 1=原地喷火 / 2=后跳。 */
    private int forcedCounter;

    /**
     * Builds the parts before reserving IDs, because the m_20234_ call below numbers parts through
     * the override and needs the array filled.
     */
    public FlintChiefEntity(EntityType<? extends FlintChiefEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.m_274367_(1.5f);
        this.f_21364_ = 200;

        this.parts = new FlintChiefPart[PARTS];
        parts[PART_BODY] = new FlintChiefPart(this, PART_BODY, "body", 4.8f, 3.6f);
        parts[PART_HAND_R] = new FlintChiefPart(this, PART_HAND_R, "right_hand", 1.9f, 1.3f);
        parts[PART_HAND_L] = new FlintChiefPart(this, PART_HAND_L, "left_hand", 1.9f, 1.3f);
        parts[PART_LEG_R] = new FlintChiefPart(this, PART_LEG_R, "right_leg", 1.2f, 3.0f);
        parts[PART_LEG_L] = new FlintChiefPart(this, PART_LEG_L, "left_leg", 1.2f, 3.0f);
        // getAndAdd reserves six consecutive IDs in one atomic step. If the counter holds 100, the
        // body gets 101, the parts get 102 to 106, and the counter is left at 106.
        this.m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);

        // Both hands start at the configured hand health, which is also the divisor when wear is
        // computed.
        handHealth[0] = FlintChiefConfig.handHealth();
        handHealth[1] = FlintChiefConfig.handHealth();
    }

    /**
     * Base attribute values layered onto the Monster defaults. Each m_22268_ call sets one
     * attribute's base value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 540.0)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.17)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override protected double configuredHealth() { return FlintChiefConfig.health(); }
    @Override protected double configuredDamage() { return FlintChiefConfig.damage(); }

    /**
     * Gives each synced accessor declared above its starting value after the base class sets up
     * its own: side 0, no broken-hand bits, and zero wear on both hands.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SIDE, 0);
        this.f_19804_.m_135372_(DATA_BROKEN, 0);
        this.f_19804_.m_135372_(DATA_WEAR_R, 0f);
        this.f_19804_.m_135372_(DATA_WEAR_L, 0f);
    }

    // ------------------------------------------------------------- state -----

    /** 休眠由形态决定，而非动作。 */
    public boolean isDormant() {
        // Form 1 is the sleeping form. Spawning and becomeDormant set it, and checkPhases clears
        // it to 0 when the boss wakes.
        return getForm() == 1;
    }

    public int side() { return this.f_19804_.m_135370_(DATA_SIDE); }

    /**
     * Tests bit idx of the mask. For example, mask 2 means only the left hand (idx 1) is broken.
     */
    public boolean handBroken(int idx) {
        return (this.f_19804_.m_135370_(DATA_BROKEN) & (1 << idx)) != 0;
    }

    public boolean bothHandsBroken() { return handBroken(0) && handBroken(1); }

    /**
     * True only when exactly one bit is set, so it is false when both hands are broken. Callers
     * check bothHandsBroken separately where that case matters.
     */
    public boolean oneHandBroken() { return handBroken(0) != handBroken(1); }

    /**
     * Returns 1 when the right hand is broken, else 0. The result is meaningful only while
     * oneHandBroken holds.
     */
    public int goodHand() { return handBroken(0) ? 1 : 0; }

    /** 手的磨损度，0~1。 */
    public float handWear(int idx) {
        // Any index other than 0 reads the left hand's wear.
        return this.f_19804_.m_135370_(idx == 0 ? DATA_WEAR_R : DATA_WEAR_L);
    }

    /**
     * Only wearHand lowers this value, and it returns early off the server, so clients keep the
     * starting value.
     */
    public double handHealth(int idx) { return handHealth[idx]; }

    /** 起身（1）或休眠时不可触碰。 */
    @Override
    protected boolean isUntouchableAction(int action) {
        // Action 1 is the rising action started by checkPhases. breakHand consults this check
        // before interrupting with stagger action 9.
        return action == 1 || isDormant();
    }

    @Override public boolean m_7301_(MobEffectInstance effect) {
        // Refuses the one effect compared here and otherwise defers to the base rule.
        return effect.m_19544_() != MobEffects.f_19614_ && super.m_7301_(effect);
    }

    @Override protected double keepDistance() { return 5.0; }
    @Override protected double walkSpeed() { return 0.8; }
    @Override protected double runSpeed() { return 0.95; }

    @Override public int m_8085_() { return 0; }

    @Override public int m_8132_() { return 0; }

    // ---------------------------------------------------------- render ------

    /** 发光热度 0~1，随当前动作变化。 */
    public float heat(float pt) {
        // Age includes the partial tick, so the glow eases smoothly between ticks rather than
        // stepping.
        float t = actionAge(pt);
        return switch (getAction()) {
            case 12, 15 -> 1f;
            // Rising brightens from 0.45 to 0.85 between ages 30 and 46. At age 38, (38−30)/16 =
            // 0.5, smooth gives 0.5, and heat is 0.65.
            case 1 -> 0.45f + 0.4f * smooth((t - 30f) / 16f);
            case 3, 5 -> 0.85f + 0.15f * (1f - smooth((t - 4f) / 12f));
            case 13 -> 0.85f + 0.15f * (1f - smooth((t - 2f) / 14f));
            // The fire counter climbs to full heat by age 9, holds there until age 17, then fades
            // back to 0.85 by age 29. At age 23, (23−17)/12 = 0.5 and heat is 1 − 0.075 = 0.925.
            case 17 ->
                    t < 9f ? 0.85f + 0.15f * smooth(t / 9f) : 1f - 0.15f * smooth((t - 9f - 8f) / 12f);
            // Multiplication binds before the addition, so the extra 0.15 rises from age 6 to 14
            // and falls away again from age 22 to 34, ending at 0.85.
            case 23 -> 0.85f + 0.15f * smooth((t - 6f) / 8f)
                    * (1f - smooth((t - 22f) / 12f));
            default -> isDormant() ? 0.5f : 0.85f;
        };
    }

    /**
     * Clamps to 0..1, then applies 3t² − 2t³, so the curve is flat at both ends. smooth(0.5) is
     * 0.5 and smooth(0.25) is 0.15625.
     */
    static float smooth(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    // ------------------------------------------------------------ spawn ------

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The sleeping form is set before the base spawn setup runs.
        setForm(1); // 生成时默认休眠
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /**
     * Public hook that puts the boss back to sleep. checkPhases then wakes it through action 1
     * once a foe comes within WAKE_DISTANCE or a foe's hit sets wakeNow.
     */
    public void becomeDormant() {
        setForm(1);
        rest(0);
    }

    // ------------------------------------------------------ multipart ------

    @Override public boolean isMultipartEntity() { return true; }

    /**
     * Returns the live array itself, whose order matches the PART_ constants.
     */
    @Override public PartEntity<?>[] getParts() { return parts; }

    public FlintChiefPart[] parts() { return parts; }

    /** 部件的 ID 紧随本体之后。 */
    @Override
    public void m_20234_(int entityId) {
        // Numbers the parts consecutively after the given ID, matching the block the constructor
        // reserved. Body ID 101 gives the parts 102 to 106 in PART_ order.
        super.m_20234_(entityId);
        // Null while the parts array has not been assigned yet. In that case only the body takes
        // the ID.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].m_20234_(entityId + i + 1);
            }
        }
    }

    /** 打断的手不再作为部件存在。 */
    boolean partIsThere(int idx) {
        // A part counts as absent while the body is not alive, while f_20919_ is above zero, or
        // while dormant. A hand also counts as absent once its bit is set. Body and legs are
        // otherwise always present.
        if (!m_6084_() || this.f_20919_ > 0 || isDormant()) return false;
        return switch (idx) {
            case PART_HAND_R -> !handBroken(0);
            case PART_HAND_L -> !handBroken(1);
            default -> true;
        };
    }

    /**
     * Returns false whenever the level's f_46443_ flag is set, and otherwise gives the base
     * answer.
     */
    @Override public boolean m_6087_() { return !this.m_9236_().f_46443_ && super.m_6087_(); }

    @Override public boolean m_6094_() { return false; }

    @Override protected void m_6138_() {} // 不推挤其他实体

    @Override public void m_7334_(Entity pushed) {} // 不被其他实体推动

    /**
     * Widens its own box by 5.5 horizontally and 3.5 vertically so that it spans the parts placed
     * out from the body.
     */
    @Override
    public AABB m_6921_() { return m_20191_().m_82377_(5.5, 3.5, 5.5); }

    // ------------------------------------------------------------- tick ------

    @Override
    public void m_8119_() {
        // Motion is updated before the parts are placed, so each part sits where this tick's hand
        // positions put it.
        super.m_8119_();
        updateMotion();
        placeParts();

        // The effects run only on the server, only while alive, and only every fifth tick.
        if (this.m_9236_() instanceof ServerLevel sl && m_6084_() && this.f_19797_ % 5 == 0) {
            // 断手的残端冒火星和烟。
            for (int idx = 0; idx < 2; idx++) {
                if (handBroken(idx)) {
                    // Sparks rise 0.6 above the broken hand's last computed position, which still
                    // follows the motion table.
                    Vec3 c = handPoint(idx).m_82520_(0, 0.6, 0);
                    sl.m_8767_(EMBER, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.2, 0.2, 0);
                    sl.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_,
                            2, 0.15, 0.1, 0.15, 0.02);
                    // One time in three on average, a dripping particle is added below the stump.
                    if (this.f_19796_.m_188503_(3) == 0) {
                        sl.m_8767_(ParticleTypes.f_123800_, c.f_82479_, c.f_82480_ - 0.2, c.f_82481_,
                                1, 0.15, 0, 0.15, 0);
                    }
                }
            }
            // 身上的裂缝偶尔溢出火星。
            if (!isDormant() && this.f_19796_.m_188503_(3) == 0) {
                // Picks a random point on the body: x within ±0.8, height 3.2 to 5.4, and 2.2
                // along the local z axis.
                Vec3 c = bodyPoint((this.f_19796_.m_188500_() - 0.5) * 1.6,
                        3.2 + this.f_19796_.m_188500_() * 2.2, 2.2);
                sl.m_8767_(EMBER, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.2, 0.2, 0.1, 0);
            }
        }
    }

    // ----------------------------------------------------- multipart math ----

    private void updateMotion() {
        // Last tick's positions are saved first so that handLocal can interpolate across this
        // tick.
        System.arraycopy(handNow, 0, handPrev, 0, 6);
        int serial = getActionSerial();
        // A new action starts its blend from the current hand positions and remembers the old
        // action for the blend length.
        if (serial != motionSerial) {
            motionSerial = serial;
            motionPrevAction = motionAction;
            motionAction = getAction();
            motionAge = 0;
            System.arraycopy(handNow, 0, handFrom, 0, 6);
        } else {
            motionAge++;
        }
        double[] target = new double[6];
        // Targets are recomputed every tick from the action, its age, the side, two values from
        // f_267362_, the tick count and the dormant state. This lets the hands keep moving after
        // the blend ends.
        FlintChiefMotion.targets(motionAction, motionAge, side(), f_267362_.m_267756_(), f_267362_.m_267731_(),
                this.f_19797_, isDormant(), target);
        float span = FlintChiefMotion.blendTicks(motionAction, motionPrevAction);
        // t eases from 0 to 1 over span ticks. With span 8 at age 4, smooth(0.5) = 0.5 puts the
        // hands halfway. Past the span t stays 1, so the hands track their targets exactly.
        float t = motionReady ? smooth(motionAge / span) : 1f;
        for (int i = 0; i < 6; i++) {
            handNow[i] = handFrom[i] + (target[i] - handFrom[i]) * t;
        }
        // On the first call t was forced to 1. Copying the result into handPrev and handFrom makes
        // the next tick start from the targets with no jump.
        if (!motionReady) {
            motionReady = true;
            System.arraycopy(handNow, 0, handPrev, 0, 6);
            System.arraycopy(handNow, 0, handFrom, 0, 6);
        }
    }

    /** 按 partialTick 插值的手部局部坐标，供渲染使用。 */
    public Vec3 handLocal(int idx, float pt) {
        // o is 0 for the right hand and 3 for the left. pt 0 gives last tick's position and pt 1
        // gives this tick's.
        int o = idx * 3;
        return new Vec3(Mth.m_14139_(pt, handPrev[o], handNow[o]),
                Mth.m_14139_(pt, handPrev[o + 1], handNow[o + 1]),
                Mth.m_14139_(pt, handPrev[o + 2], handNow[o + 2]));
    }

    /** 手的当前世界坐标。 */
    public Vec3 handPoint(int idx) {
        // Uses this tick's position with no interpolation, for server effects and hit tests.
        int o = idx * 3;
        return bodyPoint(handNow[o], handNow[o + 1], handNow[o + 2]);
    }

    /** 某个动作某一时刻某只手的世界坐标。 */
    private Vec3 motionPoint(int action, float age, int idx) {
        // Reads the motion table directly, ignoring the blend, so it gives where a hand is meant
        // to be at that age. It passes 0 for the two walk values and false for dormant.
        double[] out = new double[6];
        FlintChiefMotion.targets(action, age, side(), 0, 0, this.f_19797_, false, out);
        int o = idx * 3;
        return bodyPoint(out[o], out[o + 1], out[o + 2]);
    }

    private void placeParts() {
        // The body part is fixed 4.3 above the origin, and the legs below are fixed too. Only the
        // hand parts follow the motion.
        parts[PART_BODY].placeAt(bodyPoint(0, 4.3, 0));
        for (int idx = 0; idx < 2; idx++) {
            int o = idx * 3;
            // depth is 0 when the hand is at height 3 or above and 1 at height 1 or below. A hand
            // at height 2 gives 0.5, so its hitbox is pushed 0.3 further along local z.
            double depth = Mth.m_14008_((3.0 - handNow[o + 1]) / 2.0, 0, 1);
            parts[PART_HAND_R + idx].placeAt(bodyPoint(
                    handNow[o], handNow[o + 1] + 0.35, handNow[o + 2] + 0.6 * depth));
        }
        parts[PART_LEG_R].placeAt(bodyPoint(-2.4, 1.6, -1.4));
        parts[PART_LEG_L].placeAt(bodyPoint(2.4, 1.6, -1.4));
    }

    // ------------------------------------------------------ AI overrides -----

    @Override
    protected void m_8024_() {
        // While dormant, after the base AI has run, this cancels the path and pins the move target
        // to the current spot. Scaling velocity by (0,1,0) keeps only the vertical part, so the
        // boss can still settle onto the ground.
        super.m_8024_();
        if (isDormant()) {
            this.m_21573_().m_26573_();
            this.m_21566_().m_6849_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0);
            this.m_20256_(this.m_20184_().m_82542_(0, 1, 0));
        }
    }

    @Override
    protected void tickCooldowns() {
        // The counter cooldown only counts down and stops at zero.
        counterCooldown = Math.max(0, counterCooldown - 1);
        LivingEntity t = m_5448_();
        // The belly count grows only while a live target stays within 2.6 flat blocks of an awake
        // boss. Any tick outside that range resets both the count and struckClose, so an earlier
        // close hit does not carry over.
        if (t != null && t.m_6084_() && !isDormant() && flatDistanceTo(t) < UNDER_BELLY) {
            closeTicks++;
        } else {
            closeTicks = 0;
            struckClose = false;
        }
    }

    /** 贴身（<3 格）挨打即可触发反击。 */
    @Override
    protected void reactToBlow(DamageSource source, float dealt) {
        // This only flags the blow, and checkPhases decides later whether to counter. The 3-block
        // test here is wider than UNDER_BELLY, but the counter still needs the target under 2.6.
        if (source.m_7639_() instanceof LivingEntity a && flatDistanceTo(a) < 3.0) {
            struckClose = true;
        }
    }

    /**
     * Horizontal distance only, ignoring height. A foe 2 blocks along x and 1.5 along z is 2.5
     * away wherever it stands vertically.
     */
    double flatDistanceTo(Entity other) {
        double dx = other.m_20185_() - m_20185_();
        double dz = other.m_20189_() - m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    protected boolean checkPhases(ServerLevel sl, LivingEntity t) {
        // Every dormant call returns true, whether or not the boss wakes.
        if (isDormant()) {
            // 目标靠近或被打中就苏醒起身。
            if (wakeNow || m_20270_(t) < WAKE_DISTANCE) {
                // Clears the flag so that a later sleep needs a fresh hit or approach to wake.
                wakeNow = false;
                faceFoe(t);
                setForm(0);
                start(1, 84);
            }
            return true;
        }

        // 贴身过久或被近身打中时反击。
        if (counterCooldown == 0 && moveCooldown < 200 && flatDistanceTo(t) < UNDER_BELLY
                && (closeTicks >= UNDER_BELLY_TICKS || struckClose)) {
            // All four tests must pass: zero counter cooldown, moveCooldown under 200, target
            // under 2.6 flat blocks, and either 10 ticks spent close or a close hit.
            return beginCounter(t);
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel sl, LivingEntity t, double distance) {
        // A target underneath always gets a counter here, without the counterCooldown test that
        // checkPhases applies.
        if (flatDistanceTo(t) < UNDER_BELLY) return beginCounter(t);
        double ang = angleTo(t);
        // Subtracts half the sum of both m_20205_ values from the distance. With values 4 and 0.6,
        // a distance of 9 gives a surface of 6.7.
        double surface = distance - (m_20205_() + t.m_20205_()) * 0.5;

        // 目标在侧后方时先转身。
        if (ang > 75 && surface < 10) {
            // Turns at most 4 degrees and returns true, so no move starts this tick. At a surface
            // of 10 or more the boss picks normally even with the target behind.
            this.m_21573_().m_26573_();
            turnToward(t.m_20182_(), 4f);
            return true;
        }

        // Entries are {action, weight}. Weights of 0 are removed below, so a conditional weight of
        // 0 simply leaves that move out.
        List<int[]> pool = new ArrayList<>();
        if (oneHandBroken()) {
            // 只剩一只手时可用的招式。
            if (surface < 4.6) {
                // With one hand, slap, swipe and the one-handed charge are the close options.
                // Beyond 9 there is no pool and the call returns false.
                add(pool, 2, 3);
                add(pool, 6, 2);
                add(pool, 21, 2);
            } else if (surface < 9.0) {
                add(pool, 21, 3);
                add(pool, 6, surface < 7 ? 1 : 0);
            }
        } else {
            if (surface < 4.6) {
                // Close band with both hands. The double slam (4) is available only here and in
                // the next band.
                add(pool, 2, 3);
                add(pool, 4, 2);
                add(pool, 6, 2);
                add(pool, 14, surface >= 3 ? 1 : 0);
            } else if (surface < 8) {
                // At surface 6.7 this band gives swipe 3, double slam 0, ram 2 and leap 2, for a
                // sum of 7.
                add(pool, 6, 3);
                add(pool, 4, surface < 5.5 ? 1 : 0);
                add(pool, 14, 2);
                add(pool, 11, surface >= 6 ? 2 : 0);
            } else if (surface < 16) {
                // From 8 up to 16 the leap dominates. One time in four the whole pool is emptied,
                // and at 16 or beyond nothing is picked.
                add(pool, 11, 3);
                add(pool, 14, surface < 10 ? 2 : 0);
                // 远距离时偶尔不出招。
                if (this.f_19796_.m_188503_(4) == 0) pool.clear();
            }
        }

        // 避免同一招连出三次。
        if (sameMove >= 1) {
            // sameMove counts repeats after the first use, so a value of 1 means the last move has
            // already run twice in a row. Counters and startMove calls go through begin and count
            // too.
            pool.removeIf(e -> e[0] == lastMove);
        }
        pool.removeIf(e -> e[1] <= 0);
        int sum = 0;
        for (int[] e : pool) sum += e[1];
        if (sum == 0) return false;
        // Weighted roll. With weights 3, 2 and 2 (sum 7) and a roll of 4: 4 − 3 = 1, then 1 − 2 =
        // −1, so the second entry is chosen.
        int pick = this.f_19796_.m_188503_(sum);
        for (int[] e : pool) {
            pick -= e[1];
            if (pick < 0) return begin(e[0], t);
        }
        return false;
    }

    private static void add(List<int[]> pool, int action, int weight) {
        pool.add(new int[]{action, weight});
    }

    private boolean beginCounter(@Nullable LivingEntity t) {
        // A forced value of 2 gives the back jump (18) and any other forced value gives the fire
        // counter (17). Unforced, the back jump is taken one time in three, and only if at least 4
        // blocks are open behind.
        int pick = forcedCounter != 0 ? forcedCounter
                : (this.f_19796_.m_188503_(3) == 0 && backJumpRoom() >= 4) ? 2 : 1;
        return begin(pick == 2 ? 18 : 17, t);
    }

    private double backJumpRoom() {
        // Casts from 2 blocks up to 7 blocks backward along facing(). The result is how far
        // openTowards lets the line get before stopping.
        Vec3 start = m_20182_().m_82520_(0, 2, 0);
        Vec3 end = start.m_82549_(facing().m_82490_(-7));
        return openTowards(start, end).m_82554_(start);
    }

    /** 目标与正前方的水平夹角（度）。 */
    double angleTo(LivingEntity t) {
        // Only the horizontal offset is used, so the result ranges from 0 to 180 degrees. A foe
        // directly to one side gives 90.
        Vec3 dir = new Vec3(t.m_20185_() - m_20185_(), 0, t.m_20189_() - m_20189_());
        // A target standing on the centre is treated as straight ahead.
        if (dir.m_82556_() < 1.0E-4) return 0;
        // The clamp keeps acos from receiving values pushed past ±1 by rounding.
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(dir.m_82541_()), -1, 1)));
    }

    /** 以限定的角度转向目标点。 */
    private void turnToward(Vec3 target, float maxTurnDeg) {
        // Skips the turn when the target shares this x/z position (height is ignored), where no
        // direction exists.
        if (target.m_82531_(m_20185_(), target.f_82480_, m_20189_()) < 1.0E-4) return;
        // Converts atan2 to degrees and subtracts 90. A target straight along +z gives atan2(1,0)
        // = 90°, which becomes yaw 0.
        float desired = (float) (Mth.m_14136_(target.f_82481_ - m_20189_(),
                target.f_82479_ - m_20185_()) * 57.29577951308232) - 90f;
        float cur = m_146908_();
        // The difference, after m_14177_, is clamped to ±maxTurnDeg. With the current yaw at 10
        // and the desired yaw at 30, a 4-degree limit moves it to 14.
        float step = Mth.m_14036_(Mth.m_14177_(desired - cur), -maxTurnDeg, maxTurnDeg);
        m_146922_(cur + step);
        // f_20883_ and f_20885_ are set to the same yaw so that all three angle fields agree after
        // the turn.
        this.f_20883_ = cur + step;
        this.f_20885_ = cur + step;
    }

    private void turnToYaw(float yaw, float maxTurnDeg) {
        // Same limited turn toward a fixed yaw. A limit of 360 completes any turn in one call.
        float cur = m_146908_();
        float step = Mth.m_14036_(Mth.m_14177_(yaw - cur), -maxTurnDeg, maxTurnDeg);
        m_146922_(cur + step);
        this.f_20883_ = cur + step;
        this.f_20885_ = cur + step;
    }

    private static float yawAlong(Vec3 dir) {
        // Same yaw formula as turnToward, applied to a direction vector.
        return (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.29577951308232) - 90f;
    }

    private Vec3 flatToward(@Nullable LivingEntity t) {
        // Falls back to facing() when there is no target or the target stands on the centre.
        if (t == null) return facing();
        Vec3 d = new Vec3(t.m_20185_() - m_20185_(), 0, t.m_20189_() - m_20189_());
        return d.m_82556_() < 1.0E-4 ? facing() : d.m_82541_();
    }

    // ------------------------------------------------------------- moves -----

    /** 从外部发起招式；仅在空闲且未休眠时有效。 */
    public boolean startMove(int idx) {
        LivingEntity t = m_5448_();
        // Refuses unless the action is 0, the boss is awake and the level is a ServerLevel. Moves
        // outside begin's cases return false.
        if (getAction() != 0 || isDormant() || !(m_9236_() instanceof ServerLevel)) return false;
        return begin(idx, t);
    }

    /** 发起横扫并指定是否回扫。 */
    public boolean startSwipe(boolean andBack) {
        // forcedBack 1 forces the back-swing and 2 forbids it. It is cleared when the start fails
        // so that it cannot carry into a later AI swipe.
        forcedBack = andBack ? 1 : 2;
        boolean ok = startMove(6);
        if (!ok) forcedBack = 0;
        return ok;
    }

    /** 指定出手的那只手（0右/1左/-1不指定）。 */
    public void forceSide(int s) { this.forcedSide = s; }

    /**
     * Takes one of the FOLLOW_ constants. Any other value reaches afterSlap's default branch, a
     * breather.
     */
    public void forceFollow(int follow) { this.forcedFollow = follow; }

    /**
     * 0 restores the random pick. See beginCounter for how other values map to actions.
     */
    public void forceCounter(int mode) { this.forcedCounter = mode; }

    private boolean begin(int action, @Nullable LivingEntity t) {
        // Repeat tracking and movesSinceBreather are updated before the action is started. Later
        // actions in each chain come from finishAction.
        if (action == lastMove) sameMove++;
        else sameMove = 0;
        lastMove = action;
        movesSinceBreather++;

        switch (action) {
            case 2 -> {
                // The slap hand comes from chooseSide, which can aim at the side where the target
                // stands.
                setSide(chooseSide(t));
                start(2, 26);
            }
            case 4 -> start(4, 30);
            case 6 -> {
                // Priority order: the good hand if one is broken, then the forced side, then a
                // coin flip.
                setSide(oneHandBroken() ? goodHand() : forcedSide >= 0 ? forcedSide : this.f_19796_.m_188503_(2));
                // Decides now whether action 7 will be followed by the back-swing 8. The forced
                // choice is used once and then cleared.
                this.swipeBack = forcedBack != 0 ? forcedBack == 1 : this.f_19796_.m_188499_();
                forcedBack = 0;
                start(6, 22);
            }
            case 11 -> start(11, 20);
            case 14 -> start(14, 20);
            case 17 -> {
                // Both counters set the 60-tick cooldown and reset the contact tracking, so the
                // same contact cannot trigger another counter right away.
                counterCooldown = 60;
                closeTicks = 0; struckClose = false;
                start(17, 30);
            }
            case 18 -> {
                counterCooldown = 60;
                closeTicks = 0; struckClose = false;
                start(18, 8);
            }
            case 21 -> {
                // With two hands and no forced side, the one-handed charge uses the right hand
                // (0).
                setSide(oneHandBroken() ? goodHand() : forcedSide >= 0 ? forcedSide : 0);
                start(21, 16);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** 挥哪只手：断了一只只能用好手；否则看目标偏向哪一侧。 */
    private int chooseSide(@Nullable LivingEntity t) {
        // A forced side is honoured only while both hands are intact.
        if (oneHandBroken()) return goodHand();
        if (forcedSide >= 0) return forcedSide;
        if (t == null) return this.f_19796_.m_188503_(2);
        // 目标接近正前方时随机选手。
        Vec3 left = Vec3.m_82498_(0, this.f_20883_ - 90f);
        double t2 = left.m_82526_(new Vec3(t.m_20185_() - m_20185_(), 0, t.m_20189_() - m_20189_()));
        // Under 0.6 blocks either way the target counts as centred and the hand is random. A value
        // of 2 picks hand 1 and −2 picks hand 0.
        if (Math.abs(t2) < 0.6) return this.f_19796_.m_188503_(2);
        return t2 > 0 ? 1 : 0;
    }

    private void setSide(int idx) {
        this.f_19804_.m_135381_(DATA_SIDE, idx);
    }

    /** 至少在 ticks 内不出新招。 */
    public void holdMoves(int ticks) {
        // Only lengthens the cooldown, never shortens it. A cooldown of 30 with ticks 20 stays at
        // 30.
        this.moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        // Every third move since the last long rest earns a fixed rest of 40. Otherwise the rest
        // is random between 22 and 34.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(40);
        } else {
            rest(22 + this.f_19796_.m_188503_(13));
        }
    }

    // ------------------------------------------------------ action ticks -----

    @Override
    protected void whileActing(ServerLevel sl, int action, @Nullable LivingEntity t, int age) {
        // Server work for one tick of the running action, given its age. Each case is one stage of
        // a chain begun by begin and advanced by finishAction.
        switch (action) {
            case 1 -> rise(sl, t, age);
            // Slap windup: tracks the target until age 18 and sheds pebbles from the raised hand
            // every third tick after age 8.
            case 2 -> {
                still();
                if (age < 18 && t != null) turnToward(t.m_20182_(), 3f);
                if (age == 3) m_5496_(SoundEvents.f_11998_, 1.6f, 0.4f);
                if (age == 12) m_5496_(SoundEvents.f_12363_, 1.4f, 0.35f);
                if (age > 8 && age % 3 == 0) shedPebbles(sl, handPoint(side()), 2);
            }
            // Slap impact at age 3. The hit lands where the motion table puts the hand at that
            // age, not at the possibly still-blending handNow.
            case 3 -> {
                still();
                int s = side();
                if (age == 3) slam(sl, groundOr(motionPoint(3, 3, s)), 2.2, 1.0f, null);
                if (age > 3 && age < 26 && age % 4 == 0) smoulder(sl, handPoint(s));
            }
            // Double slam windup with both hands, tracking the target until age 22.
            case 4 -> {
                still();
                if (age < 22 && t != null) turnToward(t.m_20182_(), 3f);
                if (age == 3) m_5496_(SoundEvents.f_11998_, 1.8f, 0.35f);
                if (age == 14) m_5496_(SoundEvents.f_12363_, 1.6f, 0.3f);
                if (age > 10 && age % 3 == 0) {
                    shedPebbles(sl, handPoint(0), 1);
                    shedPebbles(sl, handPoint(1), 1);
                }
            }
            // Both slam circles share one struck set, so a foe standing in the overlap is damaged
            // once.
            case 5 -> {
                still();
                if (age == 3) {
                    Set<UUID> struck = new HashSet<>();
                    slam(sl, groundOr(motionPoint(5, 3, 0)), 2.4, 1.25f, struck);
                    slam(sl, groundOr(motionPoint(5, 3, 1)), 2.4, 1.25f, struck);
                    m_5496_(SoundEvents.f_11913_, 2.2f, 0.45f);
                }
                if (age > 3 && age < 30 && age % 4 == 0) {
                    smoulder(sl, handPoint(0));
                    smoulder(sl, handPoint(1));
                }
            }
            // Swipe windup, tracking the target until age 16.
            case 6 -> {
                still();
                if (age < 16 && t != null) turnToward(t.m_20182_(), 3f);
                if (age == 4) m_5496_(SoundEvents.f_11998_, 1.6f, 0.45f);
                if (age == 16) m_5496_(SoundEvents.f_12363_, 1.2f, 0.4f);
            }
            // The swipe hits from age 2 to 12, and the back-swing 8 hits from age 6 to 16.
            case 7 -> sweep(sl, age, 2, 12);
            case 8 -> sweep(sl, age, 6, 16);
            // Stagger started by breakHand, which first sets the side to the broken hand, so
            // sparks come from the stump.
            case 9 -> {
                still();
                if (age % 3 == 0 && age < 15) {
                    Vec3 c = handPoint(side());
                    sl.m_8767_(EMBER, c.f_82479_, c.f_82480_ + 0.4, c.f_82481_, 4, 0.3, 0.3, 0.3, 0);
                    sl.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 0.6, c.f_82481_, 2, 0.2, 0.2, 0.2, 0.02);
                }
            }
            case 10 -> armFling(sl, t, age);
            // Leap windup, tracking the target at up to 4 degrees per tick.
            case 11 -> {
                still();
                if (age < 16 && t != null) turnToward(t.m_20182_(), 4f);
                if (age == 2) m_5496_(SoundEvents.f_11998_, 1.8f, 0.35f);
                if (age == 10) m_5496_(SoundEvents.f_12363_, 1.8f, 0.32f);
                if (age > 8 && age % 3 == 0) dustBurst(sl, m_20182_(), 1.6);
            }
            case 12 -> {
                // Airborne leap: followArc moves along the arc prepared by beginArc in leapOff.
                followArc(age);
                if (age % 2 == 0) {
                    Vec3 c = m_20182_().m_82520_(0, 2, 0);
                    sl.m_8767_(EMBER, c.f_82479_, c.f_82480_, c.f_82481_, 4, 1.2, 1, 1.2, 0);
                    sl.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 1, 0.8, 0.4, 0.8, 0.01);
                }
            }
            case 13 -> leapLand(sl, t, age);
            case 14 -> ramWind(sl, t, age);
            case 15 -> ramSlide(sl, age);
            // Recovery after the ram. It stands still until age 6, then turns toward the target at
            // up to 7 degrees per tick.
            case 16 -> {
                still();
                if (age > 6 && t != null) turnToward(t.m_20182_(), 7f);
                if (age == 4) m_5496_(SoundEvents.f_11998_, 1.6f, 0.4f);
            }
            case 17 -> fireCounter(sl, age);
            // Back-jump windup. finishAction then computes the landing and starts the flight 19.
            case 18 -> {
                still();
                if (age == 1) m_5496_(SoundEvents.f_11998_, 1.6f, 0.5f);
            }
            case 19 -> {
                // Back-jump flight. At age 0, still at the launch spot, it burns and bursts flame
                // 0.8 forward of the body.
                followArc(age);
                if (age == 0) {
                    Vec3 land = groundOr(m_20182_().m_82549_(facing().m_82490_(0.8)));
                    burnAround(sl, land, 2.8, 0.6f, 3, 0.6, 0.2, null);
                    flameBurst(sl, land, 2.6);
                    m_5496_(SoundEvents.f_11874_, 2, 0.5f);
                    m_5496_(SoundEvents.f_11913_, 1.2f, 0.7f);
                }
            }
            case 20 -> {
                still();
                if (age == 0) {
                    dustBurst(sl, m_20182_(), 3);
                    m_5496_(SoundEvents.f_11668_, 1.2f, 0.35f);
                    m_5496_(SoundEvents.f_11726_, 2, 0.45f);
                }
            }
            // One-handed charge windup, tracking the target the whole time.
            case 21 -> {
                still();
                if (t != null) turnToward(t.m_20182_(), 3f);
                if (age == 2) m_5496_(SoundEvents.f_11998_, 1.8f, 0.4f);
                if (age == 8) {
                    shedPebbles(sl, handPoint(side()), 4);
                    m_5496_(SoundEvents.f_11726_, 1.8f, 0.5f);
                }
            }
            case 22 -> chargeLurch(sl, age);
            case 23 -> chargeSlam(sl, t, age);
            default -> still();
        }
    }

    // ---------------------------------------------------- action done --------

    @Override
    protected void finishAction(ServerLevel sl, int action, @Nullable LivingEntity t) {
        // Moves each action to the next stage of its chain: 2→3→afterSlap, 4→5, 6→7→optional 8,
        // 11→12→13, 14→15→16, 18→19→20, 21→22→23. Counters and ends of chains fall back to rests.
        switch (action) {
            case 1 -> rest(16);
            case 2 -> start(3, 38);
            case 3 -> afterSlap(t);
            case 4 -> start(5, 42);
            case 6 -> start(7, 26);
            case 7 -> {
                if (swipeBack) {
                    swipeBack = false;
                    start(8, 30);
                } else breather();
            }
            case 11 -> leapOff(t);
            case 12 -> {
                // Snaps to the arc's final point so the landing stage starts exactly on the target
                // spot.
                followArc(arcTicks() - 1);
                start(13, 34);
            }
            case 14 -> {
                // A limit of 360 snaps straight to ramYaw, even if the windup's turning fell
                // short.
                turnToYaw(ramYaw, 360);
                start(15, 14);
            }
            case 15 -> {
                still();
                start(16, 28);
            }
            case 17 -> rest(14);
            case 18 -> {
                Vec3 start = m_20182_().m_82520_(0, 2, 0);
                // Casts 7 blocks backward from 2 blocks up and stops at any obstruction, then
                // drops the end back down 2 to get the landing spot.
                Vec3 land = openTowards(start, start.m_82549_(facing().m_82490_(-7))).m_82492_(0, 2, 0);
                beginArc(groundOr(land), 2.6, 14);
                start(19, 14);
            }
            case 19 -> {
                // Lands exactly on the arc's end before the recovery stage.
                followArc(arcTicks() - 1);
                start(20, 16);
            }
            case 20 -> rest(12);
            case 21 -> start(22, 14);
            case 22 -> {
                still();
                start(23, 36);
            }
            default -> breather();
        }
    }

    // ----------------------------------------------------------------------

    private void rise(ServerLevel sl, @Nullable LivingEntity t, int age) {
        // Wake-up action: ground eruptions until age 16, embers drawn in from age 30 to 43, a
        // burst at 44, and pebbles from 60 to 73.
        still();
        if (t != null && age < 52) turnToward(t.m_20182_(), 2f);
        Vec3 self = m_20182_();
        // 地面冒出熔岩与烟
        if (age < 16 && age % 3 == 0) {
            Vec3 c = self.m_82549_(randomFlat().m_82490_(0.5 + this.f_19796_.m_188500_() * 2.6));
            sl.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + 0.1, c.f_82481_, 1, 0.2, 0, 0.2, 0);
            sl.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 4, 0.3, 0.1, 0.3, 0.02);
            m_5496_(SoundEvents.f_12032_, 1.4f, 0.6f + this.f_19796_.m_188501_() * 0.2f);
        }
        if (age == 4 || age == 10) m_5496_(SoundEvents.f_11993_, 2, 0.45f);
        if (age == 16) {
            m_5496_(SoundEvents.f_12442_, 2.2f, 0.45f);
            dustBurst(sl, self, 3);
            // leg is −1 then 1, giving one puff under each side of the body.
            for (int leg = -1; leg <= 1; leg += 2) {
                Vec3 b = bodyPoint(leg * 2.6, 0.2, -1.6);
                sl.m_8767_(ParticleTypes.f_123756_, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.4, 0.1, 0.4, 0);
            }
        }
        // 起身时火星与碎石向身体聚拢
        if (age >= 30 && age < 44 && age % 2 == 0) {
            // The gathering point climbs 0.2 per tick, from 1.5 at age 30 to 3.9 at age 42.
            Vec3 top = m_20182_().m_82520_(0, 1.5 + (age - 30) * 0.2, 0);
            for (int i = 0; i < 3; i++) {
                Vec3 from = top.m_82549_(randomFlat().m_82490_(2.5 + this.f_19796_.m_188500_() * 2))
                        .m_82520_(0, -1, 0);
                // With a count of 0 the three spread values act as a velocity, here 18% of the way
                // toward the gathering point, scaled by the final 1.
                Vec3 motion = top.m_82546_(from).m_82490_(0.18);
                sl.m_8767_(EMBER, from.f_82479_, from.f_82480_, from.f_82481_, 0,
                        motion.f_82479_, motion.f_82480_, motion.f_82481_, 1);
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50730_.m_49966_()),
                        from.f_82479_, from.f_82480_, from.f_82481_, 3, 0.2, 0.2, 0.2, 0.1);
            }
            if (age % 4 == 0) m_5496_(SoundEvents.f_11726_, 1.8f, 0.5f + this.f_19796_.m_188501_() * 0.2f);
        }
        if (age == 44) {
            m_5496_(SoundEvents.f_11668_, 1.4f, 0.35f);
            m_5496_(SoundEvents.f_11913_, 1.4f, 0.5f);
            // The burst sits 4.6 up, near where placeParts puts the body part at 4.3.
            Vec3 body = m_20182_().m_82520_(0, 4.6, 0);
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50450_.m_49966_()),
                    body.f_82479_, body.f_82480_, body.f_82481_, 40, 1.4, 1, 1.4, 0.2);
            sl.m_8767_(EMBER, body.f_82479_, body.f_82480_, body.f_82481_, 30, 1.6, 1.2, 1.6, 0);
        }
        if (age == 52) m_5496_(SoundEvents.f_12009_, 2, 0.4f);
        if (age == 60) {
            m_5496_(SoundEvents.f_12363_, 3, 0.32f);
            m_5496_(SoundEvents.f_11726_, 2, 0.4f);
        }
        // Ages 60, 63, 66, 69 and 72 shed pebbles from both hands.
        if (age >= 60 && age < 74 && age % 3 == 0) {
            shedPebbles(sl, handPoint(0), 2);
            shedPebbles(sl, handPoint(1), 2);
        }
    }

    // --------------------------------------------------- follow-up logic -----

    private void afterSlap(@Nullable LivingEntity t) {
        // With two hands the split is 40% leap, 35% fling and 25% nothing. With one hand it is 45%
        // fling and 55% nothing.
        int pick = forcedFollow;
        if (pick == FOLLOW_OWN) {
            float r = this.f_19796_.m_188501_();
            pick = oneHandBroken() ? (r < 0.45f ? FOLLOW_FLING : FOLLOW_NONE)
                    : r < 0.40f ? FOLLOW_LEAP : r < 0.75f ? FOLLOW_FLING : FOLLOW_NONE;
        }
        // A leap needs a target and both hands intact. A forced leap without them becomes a plain
        // breather.
        if (pick == FOLLOW_LEAP && (t == null || oneHandBroken() || bothHandsBroken())) pick = FOLLOW_NONE;
        switch (pick) {
            case FOLLOW_LEAP -> start(11, 20);
            case FOLLOW_FLING -> start(10, 28);
            default -> breather();
        }
    }

    private void armFling(ServerLevel sl, @Nullable LivingEntity t, int age) {
        still();
        if (age < 12 && t != null) turnToward(t.m_20182_(), 3f);
        if (age == 6) m_5496_(SoundEvents.f_11998_, 1.4f, 0.5f);
        // Even ages 6 to 14 drip particles from the throwing hand before the release.
        if (age > 4 && age < 15 && age % 2 == 0) {
            Vec3 c = handPoint(side());
            sl.m_8767_(ParticleTypes.f_123800_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.3, 0.2, 0.3, 0);
        }
        // Release at age 15: three globs thrown from 0.8 above the hand.
        if (age == 15) {
            Vec3 from = handPoint(side()).m_82520_(0, 0.8, 0);
            // Without a target the aim point is 9 blocks along local z from the base.
            Vec3 aim = t != null ? t.m_20182_() : bodyPoint(0, 0, 9);
            Vec3 flat = flatToward(t);
            // perp lies flat and at right angles to the throw direction, so the side globs spread
            // to the left and right of the aim.
            Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
            float dmg = (float) m_21133_(Attributes.f_22281_) * 0.5f;
            // 三团熔岩：一团瞄准目标，另两团落在两侧。
            for (int i = -1; i <= 1; i++) {
                // i of −1 and 1 places the side globs 2.0 to 2.8 blocks to either side, with up to
                // ±0.5 of jitter along the throw. i of 0 aims straight at the target.
                Vec3 target = i == 0 ? aim
                        : aim.m_82549_(perp.m_82490_(i * (2.0 + this.f_19796_.m_188500_() * 0.8)))
                        .m_82549_(flat.m_82490_(this.f_19796_.m_188500_() - 0.5));
                FlintChiefLavaGlob.fling(sl, this, from, lob(from, target), dmg);
            }
            m_5496_(SoundEvents.f_11705_, 1.8f, 0.5f);
            m_5496_(SoundEvents.f_12032_, 1.8f, 0.6f);
            sl.m_8767_(ParticleTypes.f_123756_, from.f_82479_, from.f_82480_, from.f_82481_, 6, 0.4, 0.3, 0.4, 0);
        }
    }

    /** 从起点到落点的投掷初速（空气阻力 0.99，重力 0.05）。 */
    private static Vec3 lob(Vec3 from, Vec3 to) {
        // Solves for a launch velocity. After n ticks of 0.99 drag a speed v covers v·sumH, so the
        // horizontal velocity is the offset divided by sumH. vy is chosen so that vy·sumH minus
        // 0.05·n(n−1)/2 equals the height change.
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Flight time grows with distance and is kept between 14 and 30 ticks. At 10 blocks, 12 +
        // 12 gives 24 ticks.
        int ticks = (int) Mth.m_14008_(12 + horiz * 1.2, 14, 30);
        // For 24 ticks, (1 − 0.99²⁴)/0.01 ≈ 21.4. A 10-block throw then needs about 0.47 per tick
        // horizontally, and at equal height vy ≈ 13.8/21.4 ≈ 0.64.
        double sumH = (1.0 - Math.pow(0.99, ticks)) / 0.01;
        double vy = (to.f_82480_ - from.f_82480_ + 0.05 * ticks * (ticks - 1) * 0.5) / sumH;
        return new Vec3(dx / sumH, vy, dz / sumH);
    }

    // ---------------------------------------------- sweep / smash logic ------

    /** 沿手的轨迹逐 tick 判定命中。 */
    private void sweep(ServerLevel sl, int age, int from, int to) {
        // Hits are tested along the path the motion table gives the swinging hand, not along the
        // blended handNow.
        still();
        int s = side();
        if (age == from) {
            m_5496_(SoundEvents.f_12317_, 2.2f, 0.4f);
            m_5496_(SoundEvents.f_12357_, 1.8f, 0.45f);
        }
        if (age >= from && age <= to) {
            double[] prevT = new double[6];
            double[] curT = new double[6];
            // Evaluating ages age−1 and age lets the hit line cover the whole distance the hand
            // travelled this tick, so fast swings leave no gaps.
            FlintChiefMotion.targets(getAction(), age - 1, s, 0, 0, this.f_19797_, false, prevT);
            FlintChiefMotion.targets(getAction(), age, s, 0, 0, this.f_19797_, false, curT);
            int o = s * 3;
            Vec3 a = bodyPoint(prevT[o], prevT[o + 1], prevT[o + 2]).m_82520_(0, 0.5, 0);
            Vec3 b = bodyPoint(curT[o], curT[o + 1], curT[o + 2]).m_82520_(0, 0.5, 0);
            strikeLine(a, b, 1.9, 0.9f, 0.8);
            groundCrack(sl, groundOr(b), 1.0);
            sl.m_8767_(ParticleTypes.f_123744_, b.f_82479_, b.f_82480_ - 0.3, b.f_82481_, 6, 0.4, 0.2, 0.4, 0.03);
            if (age % 2 == 0) {
                m_5496_(SoundEvents.f_11993_, 1.6f, 0.5f);
                // Every even tick an eruption is placed 1.2 blocks further out from the centre,
                // past the hand. When the hand is over the centre, facing() is used instead.
                Vec3 outward = new Vec3(b.f_82479_ - m_20185_(), 0, b.f_82481_ - m_20189_());
                outward = outward.m_82556_() < 1.0E-4 ? facing() : outward.m_82541_();
                erupt(sl, b.m_82549_(outward.m_82490_(1.2)), 3, 1.1f, 0.4f, 3);
            }
        }
    }

    // ------------------------------------------------------- jump logic ------

    private void leapOff(@Nullable LivingEntity t) {
        // Clamps the jump to 14 horizontal blocks and keeps the landing's height. A landing 20
        // blocks away is pulled in to 14 along the same direction.
        Vec3 landing = landingNear(t, 3.5);
        // 跳跃距离最多 14 格。
        Vec3 flat = new Vec3(landing.f_82479_ - m_20185_(), 0, landing.f_82481_ - m_20189_());
        if (flat.m_82553_() > 14) {
            landing = m_20182_().m_82549_(flat.m_82541_().m_82490_(14))
                    .m_82520_(0, landing.f_82480_ - m_20186_(), 0);
        }
        // Both ends are raised 2 blocks before the obstruction check, so low ground does not stop
        // the line, and the result is lowered again afterward.
        Vec3 apex = new Vec3(0, 2, 0);
        Vec3 from = m_20182_().m_82549_(apex);
        Vec3 to = landing.m_82549_(apex);
        Vec3 clear = openTowards(from, to).m_82546_(apex); // 落点不穿墙
        if (t != null) faceTowards(t.m_20182_());
        // The arc lasts 16 ticks, the same length given to action 12.
        beginArc(groundOr(clear), 6.0, 16);
        start(12, 16);

        // Takeoff effects are played at the launch spot after the arc has been set up.
        Vec3 k = m_20182_();
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123755_, k.f_82479_, k.f_82480_ + 0.5, k.f_82481_,
                12, 1.4, 0.3, 1.4, 0.02);
        dustBurst((ServerLevel) m_9236_(), k, 3);
        m_5496_(SoundEvents.f_12363_, 2.2f, 0.3f);
        m_5496_(SoundEvents.f_11913_, 1, 0.6f);
    }

    /**
     * Leap landing: at age 0, slams from both hands and a body burn, then eruptions under the
     * target.
     */
    private void leapLand(ServerLevel sl, @Nullable LivingEntity t, int age) {
        still();
        if (age == 0) {
            Set<UUID> struck = new HashSet<>();
            slam(sl, groundOr(motionPoint(13, 0, 0)), 2.4, 1.3f, struck);
            slam(sl, groundOr(motionPoint(13, 0, 1)), 2.4, 1.3f, struck);
            // The body burn reuses the hand slams' struck set, so no foe is damaged twice by one
            // landing.
            burnAround(sl, m_20182_(), 2.6, 1.0f, 0, 0.9, 0.4, struck);
            dustBurst(sl, m_20182_(), 4);
            m_5496_(SoundEvents.f_11913_, 2.6f, 0.4f);
            m_5496_(SoundEvents.f_11668_, 1.6f, 0.3f);

            // Eruptions centre on the target if it is within 16 blocks (compared as a squared
            // distance, 256). Otherwise they centre 4 blocks along local z.
            Vec3 beneath = t != null && t.m_20280_(this) < 16 * 16 ? t.m_20182_() : bodyPoint(0, 0, 4);
            // 3 or 4 seams. Their windups are staggered at 10, 14, 18 and 22, so they open one
            // after another.
            int seams = 3 + this.f_19796_.m_188503_(2);
            for (int i = 0; i < seams; i++) {
                Vec3 c = i == 0 ? beneath : beneath.m_82549_(randomFlat().m_82490_(1.6 + this.f_19796_.m_188500_() * 1.4));
                erupt(sl, c, 10 + i * 4, 1.4f, 0.6f, 3);
            }
        }
        if (age > 2 && age < 20 && age % 4 == 0) {
            smoulder(sl, handPoint(0));
            smoulder(sl, handPoint(1));
        }
    }

    // ------------------------------------------------------- ram logic -------

    private void ramWind(ServerLevel sl, @Nullable LivingEntity t, int age) {
        // Ram windup: slams the ground at age 8, locks the direction at age 9, then turns its back
        // until age 17.
        still();
        if (age < 8 && t != null) turnToward(t.m_20182_(), 3f);
        if (age == 2) m_5496_(SoundEvents.f_11998_, 1.6f, 0.45f);
        // 双手砸地
        if (age == 8) {
            // Both small slams share one struck set, so a foe standing in the overlap is damaged
            // once.
            Set<UUID> struck = new HashSet<>();
            slam(sl, groundOr(motionPoint(14, 8, 0)), 1.8, 0.8f, struck);
            slam(sl, groundOr(motionPoint(14, 8, 1)), 1.8, 0.8f, struck);
        }
        if (age == 9) {
            // The direction is fixed here and does not follow the target during the slide.
            ramDirection = flatToward(t);
            ramYaw = yawAlong(ramDirection.m_82548_());
            m_5496_(SoundEvents.f_11726_, 2, 0.4f);
        }
        // Eight ticks at up to 23.5 degrees each allow 188 degrees, enough for a full half-turn.
        if (age > 9 && age <= 17) turnToYaw(ramYaw, 23.5f); // 转身背对冲撞方向
        if (age > 17) {
            sl.m_8767_(EMBER, m_20185_(), m_20186_() + 3, m_20189_(), 3, 1.4, 1, 1.4, 0);
        }
    }

    private void ramSlide(ServerLevel sl, int age) {
        // The slide sets velocity directly, so any path is cancelled every tick.
        this.m_21573_().m_26573_();
        // After the first two ticks, a set f_19862_ flag ends the slide and jumps straight to
        // recovery 16.
        if (age > 1 && this.f_19862_) {
            still();
            dustBurst(sl, m_20182_().m_82549_(ramDirection.m_82490_(2)), 2);
            m_5496_(SoundEvents.f_11668_, 1.2f, 0.4f);
            start(16, 28); // 撞墙即停
            return;
        }
        // Moves 0.5 per tick along the locked direction and keeps the current vertical speed.
        this.m_20334_(ramDirection.f_82479_ * 0.5, m_20184_().f_82480_, ramDirection.f_82481_ * 0.5);
        this.f_19812_ = true;
        // The hit line runs from 1 block behind to 2.4 ahead at waist height, covering the whole
        // sliding body.
        Vec3 head = m_20182_().m_82549_(ramDirection.m_82490_(2.4)).m_82520_(0, 1, 0);
        Vec3 tail = m_20182_().m_82546_(ramDirection.m_82490_(1)).m_82520_(0, 1, 0);
        strikeLine(tail, head, 3.6, 1.2f, 1.0);
        groundCrack(sl, m_20182_().m_82549_(ramDirection.m_82490_(1.5)), 1.6);
        sl.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.3, m_20189_(), 8, 1.4, 0.2, 1.4, 0.04);
        if (age % 2 == 0) {
            erupt(sl, m_20182_(), 4, 1.3f, 0.4f, 3);
            m_5496_(SoundEvents.f_11993_, 2, 0.45f);
        }
        if (age == 0) m_5496_(SoundEvents.f_12357_, 2, 0.4f);
    }

    // ------------------------------------------------ counter/charge logic -----

    private void fireCounter(ServerLevel sl, int age) {
        // Fire counter: smoke builds up until age 8, the ground blast comes at age 9, and smoke
        // lingers through age 16.
        still();
        if (age == 0) m_5496_(SoundEvents.f_11701_, 2, 0.4f);
        if (age < 9) {
            // 蓄力：周身冒烟
            for (int i = 0; i < 3; i++) {
                Vec3 c = bodyPoint((this.f_19796_.m_188500_() - 0.5) * 3.6,
                        2.6 + this.f_19796_.m_188500_() * 3.0,
                        (this.f_19796_.m_188500_() - 0.5) * 3.6);
                sl.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);
            }
            // Ages 0, 3 and 6 play a rising hiss, with pitch 0.6, 0.72 and 0.84.
            if (age % 3 == 0) m_5496_(SoundEvents.f_11936_, 2, 0.6f + age * 0.04f);
        }
        // The blast centres on the ground under the body's origin and sets burning foes alight for
        // 3.
        if (age == 9) {
            Vec3 ground = groundOr(m_20182_());
            burnAround(sl, ground, 3.2, 0.7f, 3, 0.9, 0.3, null);
            flameBurst(sl, ground, 3.2);
            // 身体四角喷烟
            for (int i = 0; i < 4; i++) {
                // i from 0 to 3 gives (across, along) of (−1.6, 1.6), (−1.6, −1.4), (1.6, 1.6) and
                // (1.6, −1.4), one puff per corner.
                double along = i % 2 == 0 ? 1.6 : -1.4;
                double across = i < 2 ? -1.6 : 1.6;
                Vec3 b = bodyPoint(across, 0.4, along);
                // A count of 0 turns (0, 0.6, 0) into a straight upward jet at speed 0.3.
                sl.m_8767_(ParticleTypes.f_123744_, b.f_82479_, b.f_82480_, b.f_82481_, 0,
                        0, 0.6, 0, 0.3);
                sl.m_8767_(ParticleTypes.f_123744_, b.f_82479_, b.f_82480_, b.f_82481_,
                        10, 0.4, 0.8, 0.4, 0.08);
            }
            m_5496_(SoundEvents.f_11874_, 2.4f, 0.4f);
            m_5496_(SoundEvents.f_11705_, 2, 0.4f);
        }
        if (age > 9 && age < 17) {
            Vec3 c = m_20182_();
            sl.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_,
                    10, 2, 0.6, 2, 0.04);
        }
    }

    /**
     * Charge lurch: slides 0.36 per tick along facing(). After age 1, f_19862_ cuts it short into
     * the slam 23.
     */
    private void chargeLurch(ServerLevel sl, int age) {
        this.m_21573_().m_26573_();
        if (age > 1 && this.f_19862_) {
            still();
            start(23, 36); // 撞墙即砸
            return;
        }
        Vec3 dir = facing();
        this.m_20334_(dir.f_82479_ * 0.36, m_20184_().f_82480_, dir.f_82481_ * 0.36);
        this.f_19812_ = true;
        // The hit line runs from 1.2 to 3.6 along local z at height 1, just ahead of the body.
        strikeLine(bodyPoint(0, 1, 1.2), bodyPoint(0, 1, 3.6), 3.4, 1.0f, 0.8);
        groundCrack(sl, bodyPoint(0, 0, 1.5), 1.4);
        if (age % 3 == 0) m_5496_(SoundEvents.f_11993_, 2, 0.45f);
    }

    /**
     * The charge slam deals all of its damage on age 14 and plays only a sound before that.
     */
    private void chargeSlam(ServerLevel sl, @Nullable LivingEntity t, int age) {
        still();
        if (age == 2) m_5496_(SoundEvents.f_12363_, 1.8f, 0.35f);
        if (age != 14) return;
        Vec3 ground = groundOr(bodyPoint(0, 0, 0.6));
        burnAround(sl, ground, 3.5, 1.2f, 3, 1.0, 0.45, null);
        flameBurst(sl, ground, 3.4);
        dustBurst(sl, ground, 4);
        m_5496_(SoundEvents.f_11913_, 2.4f, 0.45f);
        m_5496_(SoundEvents.f_11668_, 1.6f, 0.3f);
        // Eruptions centre on the target within 14 blocks (squared distance 196), otherwise 5
        // along local z.
        Vec3 beneath = t != null && t.m_20280_(this) < 14 * 14 ? t.m_20182_() : bodyPoint(0, 0, 5);
        // 2 or 3 seams, with windups 10, 14 and 18.
        int seams = 2 + this.f_19796_.m_188503_(2);
        for (int i = 0; i < seams; i++) {
            Vec3 c = i == 0 ? beneath : beneath.m_82549_(randomFlat().m_82490_(1.8 + this.f_19796_.m_188500_() * 1.2));
            erupt(sl, c, 10 + i * 4, 1.4f, 0.6f, 3);
        }
    }

    // ------------------------------------------------------ primitives -------

    private void erupt(ServerLevel sl, Vec3 at, int windup, float reach, float frac, int fireSeconds) {
        // Snaps the point to the ground and turns the fraction into damage from the m_21133_
        // attribute value.
        FlintChiefEruption.erupt(sl, this, groundOr(at), windup, reach,
                (float) m_21133_(Attributes.f_22281_) * frac, fireSeconds);
    }

    /**
     * Damage comes first, then dust, cracks, a light burst and sounds. The struck set passes
     * through so shared slams hit each foe once.
     */
    private void slam(ServerLevel sl, Vec3 at, double radius, float frac, @Nullable Set<UUID> struck) {
        burnAround(sl, at, radius, frac, 0, 0.7, 0.4, struck);
        dustBurst(sl, at, radius * 0.9);
        groundCrack(sl, at, radius);
        DivineLightEntity.burst(sl, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), radius * 1.15, MOLTEN, 0.45f, 9);
        sl.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                6, radius * 0.4, 0.1, radius * 0.4, 0);
        sl.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                24, radius * 0.5, 0.2, radius * 0.5, 0.05);
        sl.m_8767_(EMBER, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                16, radius * 0.4, 0.4, radius * 0.4, 0);
        m_5496_(SoundEvents.f_11913_, 1.6f, 0.5f);
        m_5496_(SoundEvents.f_12057_, 2.2f, 0.45f);
        m_5496_(SoundEvents.f_11726_, 2, 0.5f);
    }

    private int burnAround(ServerLevel sl, Vec3 at, double radius, float dmgFrac, int fire,
                           double knockH, double knockV, @Nullable Set<UUID> struck) {
        // Damage is the m_21133_ value times dmgFrac. Returns how many foes took damage.
        float dmg = (float) m_21133_(Attributes.f_22281_) * dmgFrac;
        int hit = 0;
        // The box pre-filters candidates: radius + 0.5 sideways and 3.5 up and down, limited to
        // entities that isFoe accepts.
        for (LivingEntity v : sl.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5, 3.5, radius + 0.5), this::isFoe)) {
            // The circle test adds half of the victim's m_20205_. For radius 2.4 and a value of
            // 0.6, the reach is 2.7.
            double reach = radius + v.m_20205_() * 0.5;
            // The distance is measured at the victim's own height, so this is a flat circle test.
            if (v.m_20275_(at.f_82479_, v.m_20186_(), at.f_82481_) > reach * reach) continue;
            // Only foes between 2 below and 3 above the impact height are hit.
            if (v.m_20186_() > at.f_82480_ + 3 || v.m_20186_() < at.f_82480_ - 2) continue;
            // add returns false for a UUID already in the set, which skips a foe hit earlier in
            // the same attack.
            if (struck != null && !struck.add(v.m_20148_())) continue;
            // Fire is set only when hurtFoe reports success, so a blocked hit does not ignite.
            if (hurtFoe(v, dmg, v.m_20182_().m_82546_(at), knockH, knockV)) {
                if (fire > 0) v.m_20254_(fire);
                hit++;
            }
        }
        return hit;
    }

    /**
     * Visual only: it deals no damage, so callers pair it with burnAround.
     */
    private void flameBurst(ServerLevel sl, Vec3 at, double radius) {
        DivineLightEntity.burst(sl, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), radius * 1.1, MOLTEN, 0.6f, 10);
        DivineLightEntity.burst(sl, at.m_82520_(0, 0.9, 0), new Vec3(0, 1, 0), radius * 0.8, 0xFFC050, 0.5f, 8);
        sl.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                60, radius * 0.5, 0.5, radius * 0.5, 0.08);
        sl.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                8, radius * 0.4, 0.2, radius * 0.4, 0);
        sl.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                10, radius * 0.4, 0.5, radius * 0.4, 0.02);
    }

    private void shedPebbles(ServerLevel sl, Vec3 at, int count) {
        sl.m_8767_(EMBER, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, count, 0.4, 0.3, 0.4, 0);
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50730_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, count, 0.3, 0.3, 0.3, 0.05);
    }

    private void smoulder(ServerLevel sl, Vec3 at) {
        sl.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 2, 0.3, 0.1, 0.3, 0.01);
        sl.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 1, 0.4, 0, 0.4, 0);
    }

    // ------------------------------------------------------ arm / death ------

    /** 部件受击转给本体；服务端上完好的手受击时额外磨损。 */
    public boolean hurtFromPart(FlintChiefPart part, DamageSource source, float dealt) {
        // Non-hand parts, and any hit where the level's f_46443_ flag is set, pass the damage
        // straight to the body.
        int i = part.index();
        if (i != PART_HAND_R && i != PART_HAND_L || m_9236_().f_46443_) {
            return m_6469_(source, dealt);
        }
        int idx = i == PART_HAND_R ? 0 : 1;
        // A broken hand still forwards damage to the body but is not worn further.
        if (handBroken(idx)) return m_6469_(source, dealt);

        // Wear is applied only if the body accepted the hit and is still alive, so a killing blow
        // does not also break a hand.
        boolean applied = m_6469_(source, dealt);
        if (applied && m_6084_()) wearHand(idx, dealt, source);
        return applied;
    }

    /**
     * Also public, for callers that wear a hand without going through a part hit. It does nothing
     * off the server or on a broken hand.
     */
    public void wearHand(int idx, float amount, DamageSource source) {
        if (handBroken(idx) || !(m_9236_() instanceof ServerLevel sl)) return;
        // With a maximum of 300 and a hit of 90, health drops to 210 and the synced wear becomes 1
        // − 210/300 = 0.3.
        handHealth[idx] -= amount;
        float maxH = (float) FlintChiefConfig.handHealth();
        this.f_19804_.m_135381_(idx == 0 ? DATA_WEAR_R : DATA_WEAR_L,
                Mth.m_14036_(1.0f - (float) handHealth[idx] / maxH, 0, 1));

        Vec3 c = handPoint(idx).m_82520_(0, 0.5, 0);
        sl.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 8, 0.3, 0.3, 0.3, 0.25);
        sl.m_8767_(EMBER, c.f_82479_, c.f_82480_, c.f_82481_, 5, 0.3, 0.3, 0.3, 0);
        m_5496_(SoundEvents.f_11729_, 1.6f, 0.6f);
        // The hand breaks at zero or below. Negative health left by an overshooting hit is not
        // clamped.
        if (handHealth[idx] <= 0) breakHand(idx, source);
    }

    private void breakHand(int idx, DamageSource source) {
        ServerLevel sl = (ServerLevel) m_9236_();
        // ORs the bit in, so breaking the same hand twice leaves the mask unchanged.
        this.f_19804_.m_135381_(DATA_BROKEN, this.f_19804_.m_135370_(DATA_BROKEN) | (1 << idx));
        this.f_19804_.m_135381_(idx == 0 ? DATA_WEAR_R : DATA_WEAR_L, 1f);

        Vec3 c = handPoint(idx).m_82520_(0, 0.5, 0);
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50730_.m_49966_()),
                c.f_82479_, c.f_82480_, c.f_82481_, 60, 0.6, 0.5, 0.6, 0.25);
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50450_.m_49966_()),
                c.f_82479_, c.f_82480_, c.f_82481_, 30, 0.5, 0.5, 0.5, 0.2);
        sl.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 8, 0.4, 0.3, 0.4, 0);
        sl.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
        DivineLightEntity.orb(sl, c, 1.4, 0xFFB050, 6);
        DivineLightEntity.burst(sl, c, new Vec3(0, 1, 0), 2.2, MOLTEN, 0.4f, 8);
        m_5496_(SoundEvents.f_11665_, 1.6f, 0.5f);
        m_5496_(SoundEvents.f_12442_, 2.4f, 0.4f);
        m_5496_(SoundEvents.f_11913_, 1.4f, 0.8f);

        // A player who caused the break is passed to m_6598_.
        if (source.m_7639_() instanceof Player p) m_6598_(p);

        // 双手俱断直接倒下；断一只手扣除一定比例的生命。
        if (bothHandsBroken()) {
            // A second broken hand ends the fight at once, with no health cost applied.
            collapse();
            return;
        }
        tellNearby("message.wukong.flint_chief.hand_breaks", ChatFormatting.GOLD);
        // The cost is a percentage of the m_21233_ value. With 540 and 20 percent the cost is 108.
        float tax = (float) (m_21233_() * FlintChiefConfig.handBreakPercent() / 100.0);
        // If the cost would bring health to zero or below, the boss collapses rather than being
        // set to a non-positive value.
        if (m_21223_() - tax <= 0) {
            collapse();
            return;
        }
        m_21153_(m_21223_() - tax);
        // The boss bar is updated by hand because health was set directly rather than through
        // damage.
        bossEvent.m_142711_(m_21223_() / m_21233_());
        // The stagger does not interrupt rising or sleep, when isUntouchableAction holds.
        if (!isUntouchableAction(getAction())) {
            setSide(idx);
            start(9, 26);
        }
    }

    /** 立即倒下。 */
    private void collapse() {
        // Clears the action with rest(0), then deals Float.MAX_VALUE through m_6469_ so the normal
        // death path runs.
        rest(0);
        this.m_20242_(false);
        this.m_6469_(this.m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    /** 最近的地面；找不到时返回原点。 */
    Vec3 groundOr(Vec3 pos) {
        // Returns pos unchanged when no ground is found in the searched column.
        Vec3 g = groundAt(pos);
        return g != null ? g : pos;
    }

    @Nullable
    Vec3 groundAt(Vec3 pos) {
        // Searches the column at pos's x/z but at the boss's own height, not pos's. From own y 64
        // it checks cells 67 down to 60. It returns the first cell that passes m_83281_ while the
        // block below fails it, using that cell's floor y.
        BlockPos column = BlockPos.m_274561_(pos.f_82479_, this.m_20186_(), pos.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos empty = column.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(empty.m_7495_());
            if (below.m_60812_(this.m_9236_(), empty.m_7495_()).m_83281_()) continue;
            if (!this.m_9236_().m_8055_(empty).m_60812_(this.m_9236_(), empty).m_83281_()) continue;
            return new Vec3(pos.f_82479_, empty.m_123342_(), pos.f_82481_);
        }
        return null;
    }

    // -------------------------------------------------------- damage / hooks -

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 休眠时被敌人打中即苏醒。
        if (isDormant() && !m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity a && isFoe(a)) {
            // Wakes on any hit from a foe on the server, before the base damage runs. A hit the
            // base refuses still targets the attacker and sets wakeNow.
            m_6710_(a);
            wakeNow = true;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 from, double outward, double up) {
        // 自身的连续打击不受受击无敌时间限制。
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, from, outward, up);
    }

    @Override
    protected void cleanUp(ServerLevel sl) {
        // Removes the globs, pools and style-0 eruptions owned by this boss within 64 blocks of
        // its block position.
        AABB area = new AABB(this.m_20183_()).m_82400_(64);
        for (FlintChiefLavaGlob shell : sl.m_6443_(FlintChiefLavaGlob.class, area, e -> e.m_19749_() == this)) {
            shell.m_146870_();
        }
        for (FlintChiefLavaPool pool : sl.m_6443_(FlintChiefLavaPool.class, area, p -> p.ownedBy(this))) {
            pool.m_146870_();
        }
        for (FlintChiefEruption seam : sl.m_6443_(FlintChiefEruption.class, area,
                e -> e.ownedBy(this) && e.style() == 0)) { // 只清除样式 0 的喷发
            seam.m_146870_();
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Effects run only on the server and only when m_21224_ is true after the base death
        // handling.
        if (!(m_9236_() instanceof ServerLevel sl) || !m_21224_()) return;
        Vec3 c = m_20182_().m_82520_(0, 4, 0);
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50730_.m_49966_()),
                c.f_82479_, c.f_82480_, c.f_82481_, 140, 1.8, 1.8, 1.8, 0.2);
        sl.m_8767_(EMBER, c.f_82479_, c.f_82480_, c.f_82481_, 40, 1.8, 1.6, 1.8, 0);
        dustBurst(sl, m_20182_(), 4);
        m_5496_(SoundEvents.f_12442_, 2.5f, 0.4f);
        m_5496_(SoundEvents.f_11726_, 2.5f, 0.4f);
        dropDebris(sl);
    }

    /** 死后碎石陆续落下，只触发一次。 */
    private void dropDebris(ServerLevel sl) {
        // debrisFallen is not saved, so the guard holds only for this instance's lifetime.
        if (debrisFallen) return;
        debrisFallen = true;
        float dmg = (float) m_21133_(Attributes.f_22281_) * 0.5f;
        // Between 6 and 10 pieces land between 1.5 and 5 blocks away.
        int count = 6 + this.f_19796_.m_188503_(5);
        for (int i = 0; i < count; i++) {
            Vec3 c = m_20182_().m_82549_(randomFlat().m_82490_(1.5 + this.f_19796_.m_188500_() * 3.5));
            // Delays spread across about 44 ticks plus up to 3 of jitter. With 8 pieces, the first
            // falls at 4 to 7 and the last at 42 to 45.
            int delay = 4 + i * 44 / count + this.f_19796_.m_188503_(4);
            FlintChiefEruption.debris(sl, this, groundOr(c), delay, dmg);
        }
    }

    // ---------------------------------------------------------- NBT ----------

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the broken mask and hand health are saved. Wear is derived again from health when
        // the tag is read.
        super.m_7380_(tag);
        tag.m_128405_("BrokenHands", this.f_19804_.m_135370_(DATA_BROKEN));
        tag.m_128347_("RightHand", handHealth[0]);
        tag.m_128347_("LeftHand", handHealth[1]);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the key reads as 0, which restores both hands as intact.
        this.f_19804_.m_135381_(DATA_BROKEN, tag.m_128451_("BrokenHands"));
        // Tags without hand health keep the constructor's config values and the default zero wear.
        if (tag.m_128441_("RightHand")) {
            handHealth[0] = tag.m_128459_("RightHand");
            handHealth[1] = tag.m_128459_("LeftHand");
            // Wear is rebuilt the same way wearHand computes it, so a broken hand with negative
            // health reads as 1.
            float maxH = (float) FlintChiefConfig.handHealth();
            this.f_19804_.m_135381_(DATA_WEAR_R, Mth.m_14036_(1.0f - (float) handHealth[0] / maxH, 0, 1));
            this.f_19804_.m_135381_(DATA_WEAR_L, Mth.m_14036_(1.0f - (float) handHealth[1] / maxH, 0, 1));
        }
    }

    // --------------------------------------------------------- sounds --------

    @Nullable @Override
    protected SoundEvent m_7515_() {
        // Silent while asleep.
        return isDormant() ? null : SoundEvents.f_11727_;
    }

    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11729_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }
    @Override public float m_6100_() { return 0.4f + this.f_19796_.m_188501_() * 0.1f; }
    @Override protected float m_6121_() { return 2.2f; }

    /**
     * Replaces the step sound with two louder, low-pitched sounds.
     */
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12010_, 1.2f, 0.5f);
        this.m_5496_(SoundEvents.f_11727_, 1, 0.6f);
    }

    @Override public int m_8100_() { return 200; }

}
