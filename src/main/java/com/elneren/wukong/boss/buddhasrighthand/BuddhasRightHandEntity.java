/*
 * Runs a two-form boss as a state machine keyed by an action id and its tick t: whileActing sends
 * each tick to a per-move method, and finishAction either chains into a follow-up action or falls
 * back to breather. The Hand floats with gravity off and moves only by glide, toward points that
 * hoverAt and leash keep within nine blocks horizontally of a synced roof anchor and at least
 * three below it. At half health checkPhases starts the descent chain into the walking Insect.
 * startMove fixes per-move rails that the move methods read later, while poise, cooldowns and
 * movesSinceRest gate flinches, move choice and rests.
 */
package com.elneren.wukong.boss.buddhasrighthand;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Chapter boss — Buddha's Right Hand.
 *
 * Two forms in one fight. {@link #getForm()} 0 is the Hand, which hovers
 * under its roof anchor. At half health it rises, hangs and drops down as
 * form 1, the Insect, which walks and fights on the ground.
 */
public class BuddhasRightHandEntity extends ChapterBossEntity {

    // ───────────────────────── constants ─────────────────────────

    /** Hand hitbox. */
    public static final float HAND_WIDTH = 2.2F;
    /**
     * m_6972_ returns the Insect box only in INSECT form and the hand box in any other form.
     */
    public static final float HAND_HEIGHT = 3.6F;
    /** Insect hitbox. */
    public static final float INSECT_WIDTH = 3.4F;
    public static final float INSECT_HEIGHT = 3.2F;

    /**
     * Form ids passed to setForm and compared against getForm throughout.
     */
    public static final int HAND = 0;
    public static final int INSECT = 1;

    /** Height of the roof anchor above the ground. */
    public static final double ROOST_HEIGHT = 10.0;
    /** Furthest horizontal distance from the anchor the hand may drift. */
    public static final double LEASH = 9.0;
    /** Radius of the area under the roof. */
    public static final double ROOF_RADIUS = 6.0;
    /** How far the Insect's fist travels at full reach. */
    public static final double PUNCH_REACH = 6.5;
    /** Where the fist starts, in front of the body. */
    public static final double PUNCH_FROM = 1.2;
    /** Height of the fist above the feet. */
    public static final double PUNCH_HEIGHT = 0.9;

    // ───────────────────────── actions ─────────────────────────

    public static final int MIRROR = 1;
    public static final int WAKE = 2;
    public static final int FLICK = 3;
    public static final int PALM = 4;
    public static final int SWIPE = 5;
    public static final int SWING = 6;
    public static final int SLAM_RISE = 7;
    public static final int SLAM_DOWN = 8;
    public static final int SLITHER = 9;
    public static final int DRAG = 10;
    public static final int WALLS = 11;
    public static final int WEARY = 12;
    public static final int HAND_FLINCH = 13;
    public static final int DESCEND_UP = 14;
    public static final int DESCEND_HANG = 15;
    public static final int DESCEND_DROP = 16;
    public static final int DESCEND_LAND = 17;
    public static final int VOMIT = 18;
    public static final int SCREECH = 19;
    public static final int BITE = 20;
    public static final int DASH_BACK = 21;
    public static final int DASH_RAKE = 22;
    public static final int DASH_RUN = 23;
    public static final int DASH_STOP = 24;
    public static final int STOMP = 25;
    public static final int PUNCH = 26;
    public static final int BUTTERFLIES = 27;
    public static final int TOPPLE = 28;
    /**
     * One past the last id, TOPPLE at 28; id 0 means no action, as the many checks of getAction()
     * against 0 show.
     */
    public static final int ACTION_COUNT = 29;

    /**
     * startMove accepts only ids in these lists, each list only in its own form; stages reached
     * only by chaining, such as SLAM_DOWN, the dash stages, the descent stages and WEARY, are
     * absent.
     */
    public static final int[] HAND_MOVES = {FLICK, PALM, SWIPE, SWING, SLAM_RISE, SLITHER, DRAG, WALLS};
    public static final int[] INSECT_MOVES = {VOMIT, SCREECH, BITE, DASH_BACK, STOMP, PUNCH, BUTTERFLIES};

    // ───────────────────────── timings ─────────────────────────

    public static final int MIRROR_TICKS = 100;
    public static final int WAKE_TICKS = 44;
    public static final int FLICK_TICKS = 44;
    /**
     * The *_AT and similar constants name the hit ticks inside each action; the move methods use
     * matching literals, such as 26 in flick, 20 in palm and 12 in swipe.
     */
    public static final int FLICK_AT = 26;
    public static final int PALM_TICKS = 40;
    public static final int PALM_AT = 20;
    public static final int SWIPE_TICKS = 30;
    public static final int SWIPE_AT = 12;
    public static final int SWING_TICKS = 62;
    public static final int SLAM_RISE_TICKS = 24;
    public static final int SLAM_DOWN_TICKS = 32;
    public static final int SLITHER_TICKS = 58;
    public static final int DRAG_TICKS = 62;
    /**
     * Slam ticks within the drag; drag rises during the eight ticks before each one, so the
     * windows 26–34, 36–44 and 46–54 never overlap.
     */
    public static final int[] DRAG_SLAMS = {34, 44, 54};
    public static final int WALLS_TICKS = 60;
    public static final int WALLS_FIRST = 14;
    public static final int WALLS_SECOND = 34;
    public static final int WEARY_TICKS = 54;
    /**
     * breather uses the short form after four Hand moves in a row; the full WEARY_TICKS follows
     * every drag and walls.
     */
    public static final int WEARY_SHORT = 34;
    public static final int HAND_FLINCH_TICKS = 20;
    public static final int DESCEND_UP_TICKS = 22;
    public static final int DESCEND_HANG_TICKS = 34;
    public static final int DESCEND_DROP_TICKS = 20;
    public static final int DESCEND_LAND_TICKS = 40;
    public static final int VOMIT_TICKS = 70;
    /**
     * vomitSweep hard-codes the same 16 and 46 as the bounds of its sweep window.
     */
    public static final int VOMIT_START = 16;
    public static final int VOMIT_END = 46;
    public static final int SCREECH_TICKS = 56;
    public static final int SCREECH_AT = 14;
    public static final int BITE_TICKS = 62;
    /**
     * Must stay ascending: bite takes the first entry not below t as the next bite.
     */
    public static final int[] BITE_SLAMS = {16, 28, 40};
    public static final int DASH_BACK_TICKS = 14;
    public static final int DASH_RAKE_TICKS = 18;
    public static final int DASH_RUN_TICKS = 18;
    public static final int DASH_STOP_TICKS = 22;
    public static final int STOMP_TICKS = 50;
    public static final int STOMP_RIGHT = 14;
    public static final int STOMP_LEFT = 28;
    public static final int PUNCH_TICKS = 48;
    /**
     * punchReach keeps the fist at rest until this tick and only then shoots it out.
     */
    public static final int PUNCH_OUT = 18;
    public static final int BUTTERFLIES_TICKS = 44;
    public static final int TOPPLE_TICKS = 46;

    private static final int GOLD = 16767082;
    private static final int PALE = 15920860;
    private static final int GREEN = 9166922;

    // ───────────────────────── synced ─────────────────────────

    private static final EntityDataAccessor<Vector3f> DATA_ANCHOR =
            SynchedEntityData.m_135353_(BuddhasRightHandEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Whether DATA_ANCHOR holds a real anchor; DATA_ANCHOR itself starts as the zero vector, so
     * anchor() reads it only when this flag is true.
     */
    private static final EntityDataAccessor<Boolean> DATA_ANCHORED =
            SynchedEntityData.m_135353_(BuddhasRightHandEntity.class, EntityDataSerializers.f_135035_);

    // ───────────────────────── state ─────────────────────────

    private int lastMove = -1;
    /** Moves since the last real pause — gates the breather. */
    private int movesSinceRest;
    /** Damage taken since the last flinch or topple; decays every tick. */
    private float poise;
    /**
     * Ticks until the screech or the vomit may be picked again; startMove sets 300 and 120,
     * tickCooldowns takes one off each per tick, and the choosers give these moves weight only at
     * zero.
     */
    private int screechCooldown;
    private int vomitCooldown;
    /** Set on spawn or load: go dormant on the next tick. */
    private boolean dormantPending;
    /** Whether the current slam or drop has already landed. */
    private boolean landed;
    /** The breath right after the descent reaches further. */
    private boolean bigBreath;
    /** Tick of the last mirror hint. */
    private int lastHint = -1000;

    // ─────────── per-move rails, locked at the moment the move is chosen ───────────

    private Vec3 locked = Vec3.f_82478_;
    /**
     * Rail ends for swing, drag, walls and slither; startMove fills them when the move is chosen
     * and slither rebuilds them mid-move.
     */
    private Vec3 pathFrom = Vec3.f_82478_;
    private Vec3 pathTo = Vec3.f_82478_;
    /** Last tick's fist point, for the sweep that joins them. */
    private Vec3 lastFist = Vec3.f_82478_;

    public BuddhasRightHandEntity(EntityType<? extends BuddhasRightHandEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.f_21364_ = 130;
        m_274367_(1.2F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 440.0)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected double configuredHealth() {
        // Health and damage are read from BuddhasRightHandConfig through these hooks instead of
        // being fixed here.
        return BuddhasRightHandConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return BuddhasRightHandConfig.damage();
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // The filter runs after super.m_8099_, so it can remove a WaterAvoidingRandomStrollGoal
        // added there.
        this.f_21345_.m_262460_(g -> g instanceof WaterAvoidingRandomStrollGoal);
    }

    @Override
    protected double keepDistance() {
        // Standoff used for the Hand's approach spot; the Insect keeps 3.4 instead.
        return getForm() == INSECT ? 3.4 : 3.0;
    }

    @Override
    protected double walkSpeed() {
        return 1.0;
    }

    @Override
    protected double runSpeed() {
        return 1.35;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the zero vector and false, so anchor() falls back to its guess until setAnchor
        // runs.
        this.f_19804_.m_135372_(DATA_ANCHOR, new Vector3f());
        this.f_19804_.m_135372_(DATA_ANCHORED, false);
    }

    // ───────────────────────── form & anchor ─────────────────────────

    public boolean anchored() {
        return this.f_19804_.m_135370_(DATA_ANCHORED);
    }

    /** The roof point the hand hangs from, or a guess at it until one is set. */
    public Vec3 anchor() {
        // Until an anchor is stored this returns a guess: ten blocks above the current position
        // and 1.6 back against facing(), the same offset settleAnchor uses in Hand form but
        // without any ground or ceiling search.
        if (!anchored()) {
            return m_20182_().m_82520_(0.0, ROOST_HEIGHT, 0.0)
                    .m_82546_(facing().m_82490_(1.6));
        }
        Vector3f a = this.f_19804_.m_135370_(DATA_ANCHOR);
        return new Vec3(a.x, a.y, a.z);
    }

    public void setAnchor(Vec3 at) {
        // The anchor travels as float components, so the doubles are rounded when stored; the flag
        // is set in the same call, so anchor() never reads the zero default once one is set.
        this.f_19804_.m_135381_(DATA_ANCHOR, new Vector3f((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_));
        this.f_19804_.m_135381_(DATA_ANCHORED, true);
    }

    /**
     * Derives the anchor from where the boss stands: above the ground, capped
     * by any ceiling in between, but never lower than six blocks up.
     */
    public void settleAnchor() {
        // In Hand form the column is taken 1.6 behind the facing direction, in Insect form
        // straight under the body; the ground search starts one block above the current height.
        Vec3 base = m_20182_().m_82546_(facing().m_82490_(getForm() == HAND ? 1.6 : 0.0));
        double ground = groundAt(base.f_82479_, base.f_82481_, m_20186_() + 1.0);
        double top = ground + ROOST_HEIGHT;
        BlockHitResult up = m_9236_().m_45547_(new ClipContext(
                new Vec3(base.f_82479_, ground + 1.5, base.f_82481_),
                new Vec3(base.f_82479_, top + 1.0, base.f_82481_),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The ray runs from 1.5 above the ground to one block past the ten-block roost; a hit
        // pulls the top down to 0.3 below the point it struck.
        if (up.m_6662_() != HitResult.Type.MISS) {
            top = Math.min(top, up.m_82450_().f_82480_ - 0.3);
        }
        // The six-block floor wins over a low ceiling: with ground 64, a ceiling hit at 72 gives
        // 71.7, but a hit at 68 gives 67.7, which is raised to 70.
        setAnchor(new Vec3(base.f_82479_, Math.max(top, ground + 6.0), base.f_82481_));
    }

    /** Standing height at a column, or three below fromY if none is found. */
    public double groundAt(double x, double z, double fromY) {
        Vec3 g = BuddhasRightHandEffect.groundBelow(m_9236_(), new Vec3(x, fromY, z), 32);
        // groundBelow is given a 32-block search; when it returns null the result is fromY minus
        // three, not a real floor.
        return g == null ? fromY - 3.0 : g.f_82480_;
    }

    /** True if the column lies within the roof radius around the anchor. */
    public boolean underRoof(double x, double z) {
        Vec3 a = anchor();
        // Squared distances avoid a root: with ROOF_RADIUS 6 the limit is 36, so an offset of (4,
        // 4) gives 32 and counts as under the roof, while (5, 4) gives 41 and does not.
        return (x - a.f_82479_) * (x - a.f_82479_) + (z - a.f_82481_) * (z - a.f_82481_) <= ROOF_RADIUS * ROOF_RADIUS;
    }

    /** Roof height over a column, or NaN if the sky is open there. */
    public double ceilingOver(double x, double z, double fromY) {
        if (underRoof(x, z)) {
            // Columns under the roof skip the ray and use the anchor height plus 0.2, so dropRocks
            // gets the roost line as its ceiling there.
            return anchor().f_82480_ + 0.2;
        }
        BlockHitResult up = m_9236_().m_45547_(new ClipContext(
                new Vec3(x, fromY + 1.0, z), new Vec3(x, fromY + 16.0, z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Outside the roof the ray covers one to sixteen blocks above fromY; a miss yields NaN,
        // which dropRocks checks to skip that rock.
        return up.m_6662_() == HitResult.Type.MISS ? Double.NaN : up.m_82450_().f_82480_;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The size depends on getForm; showInsect, showHand and beginHanging each call m_6210_
        // right after setForm.
        return getForm() == INSECT
                ? EntityDimensions.m_20395_(INSECT_WIDTH, INSECT_HEIGHT)
                : EntityDimensions.m_20395_(HAND_WIDTH, HAND_HEIGHT);
    }

    @Override
    public AABB m_6921_() {
        // Culling box: the inflated body box, limited to the area around the roof.
        Vec3 a = anchor();
        // The body box grown by three is intersected with a box reaching ROOF_RADIUS plus one
        // around the anchor horizontally and from two below to five above it.
        return m_20191_().m_82400_(3.0).m_82367_(new AABB(
                a.f_82479_ - ROOF_RADIUS - 1.0, a.f_82480_ - 2.0, a.f_82481_ - ROOF_RADIUS - 1.0,
                a.f_82479_ + ROOF_RADIUS + 1.0, a.f_82480_ + 5.0, a.f_82481_ + ROOF_RADIUS + 1.0));
    }

    @Override
    public boolean m_6783_(double distance) {
        // Rendered out to 128 blocks.
        return distance < 128.0 * 128.0;
    }

    // ─────────────────────────── sleep & wake ───────────────────────────

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The spawn does not sleep the boss itself; it only sets dormantPending from the config,
        // and the next server tick in m_8107_ calls lieInWait.
        data = super.m_6518_(level, difficulty, reason, data, tag);
        this.dormantPending = BuddhasRightHandConfig.waitsForMirror();
        return data;
    }

    /** Puts the hand to sleep on the ground until the mirror is used. */
    public void lieInWait() {
        // Cleared first so m_8107_ does not call this again on the next tick.
        this.dormantPending = false;
        setForm(HAND);
        // Never overwrite an anchor that is already set.
        if (!anchored()) {
            settleAnchor();
        }
        // The body is snapped onto the floor under it and stopped before MIRROR starts;
        // finishAction restarts MIRROR every time it runs out, so the wait has no end of its own.
        double ground = groundAt(m_20185_(), m_20189_(), m_20186_() + 1.0);
        m_6034_(m_20185_(), ground, m_20189_());
        m_20256_(Vec3.f_82478_);
        start(MIRROR, MIRROR_TICKS);
    }

    public boolean isWaiting() {
        return getAction() == MIRROR;
    }

    /** The mirror is used (or the sleeping hand is struck): the fight begins. */
    public void wake(@Nullable LivingEntity who) {
        // Does nothing unless the boss is in MIRROR on the server, so repeated clicks or hits
        // after waking are ignored.
        if (!(getAction() == MIRROR && m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The waker becomes the target only if isFoe accepts it; a null or rejected waker still
        // starts the fight, and faceFoe receives that same value.
        if (who != null && isFoe(who)) {
            m_6710_(who);
        }
        faceFoe(who);
        // WAKE starts before the light and sound effects, and finishAction turns its end into a
        // forced flick.
        start(WAKE, WAKE_TICKS);
        Vec3 eye = mirrorPoint();
        DivineLightEntity.burst(level, eye, new Vec3(0.0, 1.0, 0.0), 2.2, GOLD, 0.35F, 10);
        DivineLightEntity.star(level, eye, facing(), 2.6, 0xFFEDB0, 10);
        level.m_8767_(ParticleTypes.f_123810_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 30, 0.4, 0.4, 0.4, 0.12);
        m_5496_(SoundEvents.f_276532_, 3.0F, 0.6F);
        m_5496_(SoundEvents.f_11700_, 2.0F, 0.5F);
        tellNearby("message.wukong.buddhas_right_hand.wakes", ChatFormatting.GOLD);
    }

    /** Where the mirror sits: just in front of the body, above its base. */
    public Vec3 mirrorPoint() {
        return m_20182_().m_82549_(facing().m_82490_(0.2)).m_82520_(0.0, 1.75, 0.0);
    }

    // ───────────────────────── interaction & damage ─────────────────────────

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Using the sleeping hand is using the mirror.
        if (getAction() == MIRROR) {
            // Only the server wakes the boss, and only for the main hand; the returned result
            // comes from InteractionResult's sided form for whichever side runs this.
            if (!m_9236_().f_46443_ && hand == InteractionHand.MAIN_HAND) {
                wake(player);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While waiting it takes no damage from ordinary sources; an attacker wakes it.
        if (getAction() == MIRROR && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // Only a living m_7639_ other than the boss itself wakes it; every other ordinary hit
            // is refused, while sources in the checked tag skip this block and take the normal
            // path below.
            if (!m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
                wake(attacker);
            }
            return false;
        }
        // Either of the two checked tags raises damage by 10%, so 20 becomes 22; otherwise the one
        // checked damage type is halved while the boss carries the same effect its breath applies,
        // so 20 becomes 10.
        if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268419_)) {
            amount *= 1.1F;
        } else if (source.m_276093_(DamageTypes.f_268515_) && m_21023_(MobEffects.f_19614_)) {
            amount *= 0.5F;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Lists the sleep, the awakening and the descent up to the drop; DESCEND_LAND and every
        // attack are absent.
        return action == MIRROR || action == WAKE
                || action == DESCEND_UP || action == DESCEND_HANG || action == DESCEND_DROP;
    }

    // ───────────────────────── ticking ─────────────────────────

    @Override
    public void m_8107_() {
        // All of this is server-side and runs before the superclass call.
        if (!m_9236_().f_46443_) {
            // A fresh spawn, or a loaded boss with no saved anchor, settles one here on its first
            // server tick.
            if (!anchored()) {
                settleAnchor();
            }
            // dormantPending comes from spawn or load; lieInWait clears it, so this fires once per
            // setting.
            if (this.dormantPending) {
                lieInWait();
            }
            if (getForm() == HAND) {
                // The Hand is marked gravity-free and its navigation stopped on every tick, since
                // it moves only by glide.
                m_20242_(true);
                m_21573_().m_26573_();
                // With no target and no action running, the Hand drifts back toward its roost.
                if (m_5448_() == null && getAction() == 0) {
                    restUnderRoof();
                }
            }
        }
        super.m_8107_();
    }

    @Override
    protected void rest(int ticks) {
        // The gravity flag is set again after the superclass rest, so a resting Hand stays afloat.
        super.rest(ticks);
        if (getForm() == HAND) {
            m_20242_(true);
        }
    }

    @Override
    protected void tickCooldowns() {
        // Poise drains 0.4 per tick, so a 42-point Hand meter empties in 105 ticks; both cooldowns
        // fall by one and stop at zero.
        this.poise = Math.max(0.0F, this.poise - 0.4F);
        this.screechCooldown = Math.max(0, this.screechCooldown - 1);
        this.vomitCooldown = Math.max(0, this.vomitCooldown - 1);
    }

    // ─────────────────────────── moves in general ───────────────────────────

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // At half health the hand starts its descent into the second form.
        if (getForm() == HAND && (crossed(0.5F, 1) || (this.phasesDone & 1) != 0)) {
            // Fires while still in Hand form, either when crossed reports the half-health mark for
            // phase bit 1 or when that bit is already set; it returns true after starting
            // DESCEND_UP, whose finish leads to beginHanging.
            start(DESCEND_UP, DESCEND_UP_TICKS);
            m_5496_(SoundEvents.f_12421_, 3.0F, 0.4F);
            tellNearby("message.wukong.buddhas_right_hand.phase", ChatFormatting.GOLD);
            return true;
        }
        return false;
    }

    /** Moves toward a point, capped at maxSpeed per tick. */
    private void glide(Vec3 to, double maxSpeed) {
        // Velocity is the full offset if it is short, or scaled down to maxSpeed: a point 3 blocks
        // away with maxSpeed 0.5 gives a velocity of length 0.5 toward it, while a point 0.2 away
        // is reached in one tick.
        Vec3 d = to.m_82546_(m_20182_());
        double len = d.m_82553_();
        if (len > maxSpeed) {
            d = d.m_82490_(maxSpeed / len);
        }
        m_20256_(d);
        // This flag is set after the direct velocity changes in glide, stepGlide, slamDown and
        // dashRun.
        this.f_19812_ = true;
    }

    private void hold() {
        // Stops both path navigation and velocity; used for every still phase of the Hand's moves.
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
    }

    /**
     * Pins a point to the leash around the anchor and keeps it at least three
     * blocks below the roof.
     */
    private Vec3 leash(Vec3 p) {
        Vec3 a = anchor();
        Vec3 flat = new Vec3(p.f_82479_ - a.f_82479_, 0.0, p.f_82481_ - a.f_82481_);
        double len = flat.m_82553_();
        // Only the horizontal offset is capped: with the anchor at (0, 20, 0), a point at (12, 18,
        // 0) is pulled in to (9, 18, 0).
        if (len > LEASH) {
            flat = flat.m_82490_(LEASH / len);
            p = new Vec3(a.f_82479_ + flat.f_82479_, p.f_82480_, a.f_82481_ + flat.f_82481_);
        }
        // Height is then capped at three below the anchor, so that same point ends at (9, 17, 0);
        // lower points keep their height.
        return new Vec3(p.f_82479_, Math.min(p.f_82480_, a.f_82480_ - 3.0), p.f_82481_);
    }

    /** Hovers a point at a column's floor plus a lift, leashed, and below the roof. */
    private Vec3 hoverAt(Vec3 p, double lift) {
        Vec3 n = leash(p);
        // The ground search starts three above the higher of the point and the body, but never
        // above one block under the anchor.
        double ground = groundAt(n.f_82479_, n.f_82481_, Math.min(anchor().f_82480_ - 1.0, Math.max(n.f_82480_, m_20186_()) + 3.0));
        // The lift is added to the found floor and the result is leashed again, so a large lift is
        // still capped three blocks below the anchor.
        return leash(new Vec3(n.f_82479_, ground + lift, n.f_82481_));
    }

    private static Vec3 rightOf(float yaw) {
        // Turns the yaw by 90 degrees before making a horizontal unit vector; swing, drag, walls
        // and the approach sway use it as the sideways axis.
        return Vec3.m_82498_(0.0F, yaw + 90.0F);
    }

    // ─────────────────────── the reset outside the fight ───────────────────────

    /** Without a target the hand drifts back under its roof and bobs gently. */
    private void restUnderRoof() {
        Vec3 a = anchor();
        // The resting point is 1.5 ahead of the anchor column, at the body's own height, before
        // hoverAt finds the floor.
        Vec3 rest = new Vec3(a.f_82479_, m_20186_(), a.f_82481_).m_82549_(facing().m_82490_(1.5));
        // The lift bobs between 0.2 and 0.6 over about 105 ticks (2π / 0.06), and the low 0.12 cap
        // makes the return a slow drift.
        glide(hoverAt(rest, 0.4 + 0.2 * Math.sin(this.f_19797_ * 0.06)), 0.12);
    }

    // ─────────────────────── approach & choice ───────────────────────

    @Override
    protected void approach(LivingEntity target, double distance) {
        if (getForm() != HAND) {
            Vec3 a = anchor();
            // The Insect stops navigating once the target is more than 32 blocks horizontally from
            // the anchor column (1024 squared), and otherwise uses the superclass approach.
            if (target.m_20275_(a.f_82479_, target.m_20186_(), a.f_82481_) > 32.0 * 32.0) {
                // No chase once the target is far from the roof.
                m_21573_().m_26573_();
                return;
            }
            super.approach(target, distance);
            return;
        }
        // The hand is not pathed: it drifts near its target, swaying side to side.
        m_21573_().m_26573_();
        Vec3 t = target.m_20182_();
        // The spot lies keepDistance from the target on the side the boss already occupies; if
        // both share a column, the direction behind facing() is used instead of normalizing a zero
        // vector.
        Vec3 away = new Vec3(m_20185_() - t.f_82479_, 0.0, m_20189_() - t.f_82481_);
        away = away.m_82556_() < 1.0E-4 ? facing().m_82548_() : away.m_82541_();
        double bob = Math.sin(this.f_19797_ * 0.07);
        // A sideways sway of up to 0.6 along rightOf follows sin(tick × 0.07), a cycle of about 90
        // ticks.
        Vec3 spot = t.m_82549_(away.m_82490_(keepDistance())).m_82549_(rightOf(m_146908_()).m_82490_(bob * 0.6));
        // The lift sways between 0.1 and 0.6; the 0.22 cap keeps this tracking slower than the
        // attack lunges.
        glide(hoverAt(spot, 0.35 + 0.25 * Math.sin(this.f_19797_ * 0.09)), 0.22);
        faceFoe(target);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Each form draws from its own table; any form other than HAND uses the Insect table.
        return getForm() == HAND ? chooseHandMove(target) : chooseInsectMove(target);
    }

    /** The hand's weighting by gap; a target out of reach of the anchor only gets the flick. */
    private boolean chooseHandMove(LivingEntity target) {
        // Gap is the horizontal centre distance, measured at the boss's own height, minus half of
        // both widths from m_20205_: centres 6 apart with widths 2.2 and 0.6 give 4.6.
        double gap = Math.sqrt(m_20275_(target.m_20185_(), m_20186_(), target.m_20189_()))
                - (m_20205_() + target.m_20205_()) * 0.5;
        Vec3 a = anchor();
        // 132.25 is 11.5 squared: a target more than 11.5 blocks horizontally from the anchor
        // column gets only FLICK, which can still fail inside startMove.
        boolean reachable = target.m_20275_(a.f_82479_, target.m_20186_(), a.f_82481_) <= 132.25;
        List<int[]> pool = new ArrayList<>();
        if (!reachable) {
            return startMove(FLICK);
        }
        // Below a gap of 4 the pool favours close strikes, SWIPE and PALM weighing 3 each out of
        // 14; from 4 to 9 ranged and travelling moves lead; beyond 9 only FLICK and SLITHER
        // remain.
        if (gap < 4.0) {
            add(pool, SWIPE, 3);
            add(pool, PALM, 3);
            add(pool, SWING, 2);
            add(pool, SLITHER, 2);
            add(pool, SLAM_RISE, 2);
            add(pool, DRAG, 1);
            add(pool, WALLS, 1);
        } else if (gap < 9.0) {
            add(pool, FLICK, 3);
            add(pool, SLAM_RISE, 2);
            add(pool, SLITHER, 2);
            add(pool, DRAG, 2);
            add(pool, SWING, 1);
            add(pool, WALLS, 1);
            // Sometimes holds off instead of attacking.
            if (gap > 6.0 && this.f_19796_.m_188503_(4) == 0) {
                // Above a gap of 6, one roll in four empties the pool, and pick then returns false
                // so no move starts on this call.
                pool.clear();
            }
        } else {
            add(pool, FLICK, 3);
            add(pool, SLITHER, 1);
        }
        return pick(pool);
    }

    /** The Insect's weighting by gap, with the vomit and screech on cooldowns. */
    private boolean chooseInsectMove(LivingEntity target) {
        // Uses the full 3D distance from m_20270_, unlike the Hand's horizontal measure.
        double gap = m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> pool = new ArrayList<>();
        if (gap < 3.5) {
            add(pool, BITE, 3);
            add(pool, STOMP, 3);
            add(pool, PUNCH, 2);
            // Cooling moves get weight zero instead of being left out; pick drops zero weights
            // first.
            add(pool, VOMIT, vomitCooldown == 0 ? 1 : 0);
            add(pool, SCREECH, screechCooldown == 0 ? 1 : 0);
        } else if (gap < 8.0) {
            add(pool, VOMIT, vomitCooldown == 0 ? 3 : 0);
            add(pool, PUNCH, gap < 6.0 ? 2 : 0);
            add(pool, BUTTERFLIES, 2);
            add(pool, DASH_BACK, 2);
            add(pool, SCREECH, screechCooldown == 0 ? 1 : 0);
            // Sometimes holds off instead of attacking.
            if (gap > 5.5 && this.f_19796_.m_188503_(4) == 0) {
                pool.clear();
            }
        } else {
            // The dash is offered only below 18 and the vomit only below 10, so beyond 18 with the
            // vomit cooling only BUTTERFLIES remains.
            add(pool, DASH_BACK, gap < 18.0 ? 3 : 0);
            add(pool, BUTTERFLIES, 3);
            add(pool, VOMIT, vomitCooldown == 0 && gap < 10.0 ? 1 : 0);
        }
        return pick(pool);
    }

    /** Weighted pick: drops zero weights and avoids repeating the last move when possible. */
    private boolean pick(List<int[]> pool) {
        // Each entry is {action, weight}; zero and negative weights are dropped before anything
        // else.
        pool.removeIf(e -> e[1] <= 0);
        // The last move is removed only if something else is left: with SWIPE 3, PALM 3 and
        // lastMove SWIPE, only PALM stays; with SWIPE alone it is kept.
        if (pool.stream().anyMatch(e -> e[0] != this.lastMove)) {
            pool.removeIf(e -> e[0] == this.lastMove);
        }
        int total = 0;
        for (int[] e : pool) {
            total += e[1];
        }
        // An empty pool, including one cleared by a hold-off roll, returns false.
        if (total == 0) {
            return false;
        }
        // The roll walks the weights in list order: with weights 3 and 2, rolls 0 to 2 pick the
        // first entry and 3 to 4 the second.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) {
                return startMove(e[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> pool, int action, int weight) {
        pool.add(new int[]{action, weight});
    }

    public boolean startMove(int action) {
        // Returns false if any action is running or the level is client-side.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        boolean inHand = contains(HAND_MOVES, action);
        // The id must belong to the current form's list: Hand ids only in Hand form, Insect ids
        // only from INSECT_MOVES, so chained stages such as DASH_RAKE or SLAM_DOWN cannot be
        // started here.
        if (inHand != (getForm() == HAND) || (!inHand && !contains(INSECT_MOVES, action))) {
            return false;
        }
        LivingEntity target = m_5448_();
        // Every id that passes the check above has a case below, so these counters always match a
        // move that starts.
        this.lastMove = action;
        this.movesSinceRest++;
        // faceFoe runs before the rails are built, so facing() and the yaw read in the cases below
        // come after it; locked is the target's position, or four blocks ahead when there is no
        // target.
        faceFoe(target);
        this.locked = target == null ? m_20182_().m_82549_(facing().m_82490_(4.0)) : target.m_20182_();
        switch (action) {
            case FLICK -> start(FLICK, FLICK_TICKS);
            case PALM -> start(PALM, PALM_TICKS);
            case SWIPE -> start(SWIPE, SWIPE_TICKS);
            case SWING -> {
                start(SWING, SWING_TICKS);
                // Rails on either side of the locked target.
                Vec3 right = rightOf(m_146908_());
                Vec3 fwd = facing();
                // Both ends sit 4.2 to either side of the locked point and 0.4 back, hovered 0.45
                // up; swing travels between them in both directions.
                this.pathFrom = hoverAt(this.locked.m_82549_(right.m_82490_(4.2)).m_82546_(fwd.m_82490_(0.4)), 0.45);
                this.pathTo = hoverAt(this.locked.m_82546_(right.m_82490_(4.2)).m_82546_(fwd.m_82490_(0.4)), 0.45);
            }
            case SLAM_RISE -> start(SLAM_RISE, SLAM_RISE_TICKS);
            case SLITHER -> start(SLITHER, SLITHER_TICKS);
            case DRAG -> {
                start(DRAG, DRAG_TICKS);
                // A diagonal pass across the locked target, low to the ground.
                Vec3 right = rightOf(m_146908_());
                Vec3 fwd = facing();
                // The pass starts 3.6 to one side and 0.8 back and ends 3.4 to the other side and
                // 0.8 forward, hovered 0.1 up, so it crosses the locked point diagonally.
                this.pathFrom = hoverAt(this.locked.m_82549_(right.m_82490_(3.6)).m_82546_(fwd.m_82490_(0.8)), 0.1);
                this.pathTo = hoverAt(this.locked.m_82546_(right.m_82490_(3.4)).m_82549_(fwd.m_82490_(0.8)), 0.1);
            }
            case WALLS -> {
                start(WALLS, WALLS_TICKS);
                Vec3 right = rightOf(m_146908_());
                // Each wall spot comes from its own ray, so one side may sit against a wall while
                // the other uses the fixed offset.
                this.pathFrom = wallSpot(this.locked, right);
                this.pathTo = wallSpot(this.locked, right.m_82548_());
            }
            case VOMIT -> {
                start(VOMIT, VOMIT_TICKS);
                // Cooldowns are set only here, when the move is chosen; at one tick off per tick
                // the vomit returns after 120 ticks and the screech after 300.
                this.vomitCooldown = 120;
            }
            case SCREECH -> {
                start(SCREECH, SCREECH_TICKS);
                this.screechCooldown = 300;
            }
            case BITE -> start(BITE, BITE_TICKS);
            case DASH_BACK -> start(DASH_BACK, DASH_BACK_TICKS);
            case STOMP -> start(STOMP, STOMP_TICKS);
            case PUNCH -> {
                start(PUNCH, PUNCH_TICKS);
                // Seeds the previous fist position so the first swept band in punch starts at the
                // resting fist.
                this.lastFist = punchPoint(0.0);
            }
            case BUTTERFLIES -> start(BUTTERFLIES, BUTTERFLIES_TICKS);
            default -> {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(int[] list, int v) {
        for (int a : list) {
            if (a == v) {
                return true;
            }
        }
        return false;
    }

    // ─────────────────────── cue seams & form changes ───────────────────────

    /** Keeps the boss from starting moves for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Uses the larger value, so a hold never shortens a longer wait: with 30 ticks left,
        // holdMoves(10) leaves 30.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    public void releaseMoves() {
        // Clears the wait outright, including any wait the boss set on its own.
        this.moveCooldown = 0;
    }

    /** Switches straight to the Insect form. */
    public void showInsect() {
        // Marks phase bit 1, the bit checkPhases reads, and clears the action so the next move
        // comes from the Insect table.
        this.phasesDone |= 1;
        setForm(INSECT);
        m_6210_();
        m_20242_(false); // it has weight now
        setAction(0);
    }

    /** Switches straight back to the Hand form. */
    public void showHand() {
        // Clears bit 1 again and restores the floating Hand with no action running.
        this.phasesDone &= ~1;
        setForm(HAND);
        m_6210_();
        m_20242_(true);
        setAction(0);
    }

    public boolean inSecondPhase() {
        return getForm() == INSECT;
    }

    /** Clears move cooldowns and the last-move memory. */
    public void readyMoves() {
        // Zero cooldowns give both moves full weight on the next choice, and lastMove −1 matches
        // no id, so pick excludes nothing.
        this.screechCooldown = 0;
        this.vomitCooldown = 0;
        this.lastMove = -1;
    }

    // ─────────────────────── the breather ───────────────────────

    /**
     * The pause after a move: after enough moves in a row the Hand goes weary
     * and the Insect rests longer; otherwise a short random rest.
     */
    private void breather() {
        // Four Hand moves since the last reset turn the pause into a 34-tick WEARY; weary itself
        // resets the counter.
        if (getForm() == HAND && this.movesSinceRest >= 4) {
            weary(WEARY_SHORT);
        } else if (getForm() == INSECT && this.movesSinceRest >= 3) {
            // The Insect instead rests 30 ticks after three moves and resets its count here.
            this.movesSinceRest = 0;
            rest(30);
        } else {
            // Otherwise 12 to 21 ticks, since the random bound of 10 yields 0 to 9; the counter
            // keeps growing.
            rest(12 + this.f_19796_.m_188503_(10));
        }
    }

    private void weary(int ticks) {
        // Every weary start, short or long, resets the count, so a drag or walls also restarts the
        // run toward the next break.
        this.movesSinceRest = 0;
        start(WEARY, ticks);
    }

    // ─────────────────────── action dispatch ───────────────────────

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick count within the current action; each branch turns it into motion, hits
        // and effects.
        switch (action) {
            case MIRROR -> waiting(level, t);
            case WAKE -> waking(level, target, t);
            case FLICK -> flick(level, target, t);
            case PALM -> palm(level, target, t);
            case SWIPE -> swipe(level, target, t);
            case SWING -> swing(level, target, t);
            case SLAM_RISE -> slamRise(level, target, t);
            case SLAM_DOWN -> slamDown(level, t);
            case SLITHER -> slither(level, target, t);
            case DRAG -> drag(level, target, t);
            case WALLS -> walls(level, target, t);
            case WEARY -> wearyTick(level, t);
            case HAND_FLINCH -> {
                // For six ticks the Hand backs off 1 block behind facing, 0.8 up, at up to 0.2 per
                // tick, then holds for the rest of the 20-tick flinch.
                if (t < 6) {
                    glide(hoverAt(m_20182_().m_82546_(facing().m_82490_(1.0)), 0.8), 0.20);
                } else {
                    hold();
                }
            }
            case DESCEND_UP -> descendUp(level, t);
            case DESCEND_HANG -> descendHang(level, t);
            case DESCEND_DROP -> descendDrop(level, t);
            case DESCEND_LAND -> descendLand(level, target, t);
            case VOMIT -> vomit(level, target, t);
            case SCREECH -> screech(level, target, t);
            case BITE -> bite(level, target, t);
            case DASH_BACK -> dashBack(level, target, t);
            case DASH_RAKE -> dashRake(level, target, t);
            case DASH_RUN -> dashRun(level, t);
            case DASH_STOP -> {
                // Speed falls 0.06 per tick from 0.5 and is zero from tick 9; vertical speed is
                // kept unchanged.
                double s = Math.max(0.0, 0.5 - t * 0.06);
                m_20334_(this.dashDirection.f_82479_ * s, m_20184_().f_82480_, this.dashDirection.f_82481_ * s);
                // Dust comes on ticks 0, 2 and 4.
                if (t < 6 && t % 2 == 0) {
                    dustBurst(level, m_20182_(), 1.2);
                }
            }
            case STOMP -> stomp(level, target, t);
            case PUNCH -> punch(level, target, t);
            case BUTTERFLIES -> butterflies(level, target, t);
            case TOPPLE -> still();
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            // Restarting MIRROR when it runs out keeps the sleep going until wake changes the
            // action.
            case MIRROR -> start(MIRROR, MIRROR_TICKS); // keeps waiting
            case WAKE -> {
                // The wake chains straight into a flick without startMove, so lastMove and
                // movesSinceRest are set here directly.
                this.lastMove = FLICK;
                this.movesSinceRest = 0;
                faceFoe(target);
                start(FLICK, FLICK_TICKS);
            }
            case FLICK -> {
                // After a flick, a target within 7 blocks gets a follow-up palm two times in five
                // (rolls 0 and 1 of 0–4); otherwise the breather runs.
                if (target != null && m_20270_(target) < 7.0
                        && this.f_19796_.m_188503_(5) < 2) {
                    this.lastMove = PALM;
                    faceFoe(target);
                    start(PALM, PALM_TICKS);
                } else {
                    breather();
                }
            }
            case SLAM_RISE -> {
                // The rise turns into the fall; landed is cleared so slamDown strikes once.
                start(SLAM_DOWN, SLAM_DOWN_TICKS);
                this.landed = false;
                m_5496_(SoundEvents.f_12317_, 2.5F, 0.4F);
            }
            // The two longest Hand moves end in the full 54-tick WEARY instead of a breather.
            case DRAG, WALLS -> weary(WEARY_TICKS);
            case DESCEND_UP -> beginHanging(level);
            case DESCEND_HANG -> {
                // The hang ends with gravity back on and landed cleared for descendDrop.
                start(DESCEND_DROP, DESCEND_DROP_TICKS);
                m_20242_(false); // it falls now
                this.landed = false;
                m_5496_(SoundEvents.f_12230_, 3.0F, 0.5F);
            }
            case DESCEND_DROP -> {
                // If the body has not touched down within the drop's 20 ticks it lands anyway, so
                // the chain always reaches DESCEND_LAND.
                if (!this.landed) {
                    land(level);
                }
            }
            case DESCEND_LAND -> {
                // Straight off the landing comes the long breath.
                this.lastMove = VOMIT;
                // bigBreath lengthens this one breath's reach and pool rate; the VOMIT finish
                // clears it.
                this.bigBreath = true;
                faceFoe(target);
                start(VOMIT, VOMIT_TICKS);
            }
            case VOMIT -> {
                this.bigBreath = false;
                breather();
            }
            // The dash is four stages, each started from the previous stage's finish; only
            // DASH_BACK can be chosen.
            case DASH_BACK -> start(DASH_RAKE, DASH_RAKE_TICKS);
            case DASH_RAKE -> {
                // The dash direction is aimed once here, after the raking, and the run and stop
                // use it without re-aiming.
                aimDash(target);
                faceTowards(m_20182_().m_82549_(this.dashDirection));
                start(DASH_RUN, DASH_RUN_TICKS);
                m_5496_(SoundEvents.f_12363_, 2.0F, 1.5F);
            }
            case DASH_RUN -> start(DASH_STOP, DASH_STOP_TICKS);
            case DASH_STOP -> {
                // A living target after the stop gets a follow-up vomit on half of the random
                // booleans.
                if (target != null && target.m_6084_() && this.f_19796_.m_188499_()) {
                    this.lastMove = VOMIT;
                    faceFoe(target);
                    start(VOMIT, VOMIT_TICKS);
                } else {
                    breather();
                }
            }
            // Every other action, including the remaining Hand strikes, WEARY, the flinch, the
            // topple and the Insect's single-stage moves, ends in the breather.
            default -> breather();
        }
    }

    // ══════════════════════════ the Hand's moves ══════════════════════════

    /** Waiting for the mirror: a small glow, a chime, and a hint to nearby players. */
    private void waiting(ServerLevel level, int t) {
        // Every fourth tick a small glow shows at the mirror point, and a sound plays every 40
        // ticks.
        hold();
        if (t % 4 == 0) {
            Vec3 eye = mirrorPoint();
            level.m_8767_(ParticleTypes.f_123810_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 1, 0.35, 0.35, 0.35, 0.02);
            level.m_8767_(GOLD_SPARK, eye.f_82479_, eye.f_82480_ + 0.2, eye.f_82481_, 3, 0.7, 0.6, 0.7, 0.0);
        }
        if (t % 40 == 0) {
            m_5496_(SoundEvents.f_144243_, 1.2F, 0.7F);
        }
        // At most one hint per 200 ticks, sent to the player the search returns within 9 blocks;
        // lastHint starting at −1000 lets the first hint come at once.
        if (this.f_19797_ - this.lastHint > 200) {
            Player near = level.m_5788_(m_20185_(), m_20186_(), m_20189_(), 9.0,
                    e -> e instanceof Player pl && !pl.m_5833_());
            if (near != null) {
                this.lastHint = this.f_19797_;
                near.m_5661_(Component
                        .m_237115_("message.wukong.buddhas_right_hand.mirror").m_130940_(ChatFormatting.GOLD), true);
            }
        }
    }

    /** The awakening: hold, rise, then settle to hovering height. */
    private void waking(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        // Holds for 10 ticks, climbs 0.18 a tick for 14 ticks (about 2.5 blocks), then settles
        // toward hover height.
        if (t < 10) {
            hold();
        } else if (t < 24) {
            glide(m_20182_().m_82520_(0.0, 0.18, 0.0), 0.18);
        } else {
            // The settling lift is three, or less under a low roof: with the anchor 10 above the
            // floor under the body the cap is 10 − 4.5 = 5.5, so 3 applies; with 6 above it is
            // 1.5.
            glide(hoverAt(m_20182_().m_82520_(0.0, 2.0, 0.0), Math.min(3.0,
                    anchor().f_82480_ - groundAt(m_20185_(), m_20189_(), m_20186_() + 1.0) - 4.5)), 0.30);
        }
        if (t == 12) {
            m_5496_(SoundEvents.f_12419_, 2.5F, 0.4F);
        }
        if (t == 26) {
            m_5496_(SoundEvents.f_12232_, 2.0F, 0.5F);
            dropRocks(level, m_20182_(), 3.5, 2, 0.7F);
        }
    }

    /** The flick: back off, charge at the fingertip, then throw an orb. */
    private void flick(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        if (t < 12) {
            // For the first 12 ticks the Hand backs away from the target, aiming 1.6 out each tick
            // at up to 0.24, leashed and 0.9 up.
            glide(hoverAt(m_20182_().m_82549_(awayFrom(target).m_82490_(1.6)), 0.9), 0.24);
        } else {
            hold();
        }
        if (t == 12) {
            m_5496_(SoundEvents.f_276532_, 2.5F, 1.2F);
        }
        Vec3 tip = fingertip();
        // The fingertip glows on even ticks 12 to 24, the charge-up before the throw at 26.
        if (t >= 12 && t < 26 && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.25, 0.25, 0.25, 0.0);
            level.m_8767_(GOLD_SPARK, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.2, 0.2, 0.2, 0.0);
        }
        if (t == 26) {
            // The orb aims at 55% of the target's height, or ten blocks ahead along facing when
            // there is none.
            Vec3 aim = target != null ? target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0)
                    : tip.m_82549_(facing().m_82490_(10.0));
            // Orb damage is 0.7 of the attack value, 12.6 with the 18.0 set in createAttributes.
            BuddhasRightHandEffect.orb(level, this, tip, aim, 1.05, damage(0.7F));
            DivineLightEntity.star(level, tip, facing(), 1.4, 0xFFEDB0, 6);
            m_5496_(SoundEvents.f_12417_, 2.5F, 1.6F);
            m_5496_(SoundEvents.f_11687_, 2.0F, 0.6F);
        }
    }

    private Vec3 awayFrom(@Nullable LivingEntity target) {
        Vec3 away = target == null ? Vec3.f_82478_ : new Vec3(m_20185_() - target.m_20185_(), 0.0, m_20189_() - target.m_20189_());
        // Flat unit vector from target to boss; with no target or a shared column it falls back to
        // the direction behind facing().
        return away.m_82556_() < 1.0E-4 ? facing().m_82548_() : away.m_82541_();
    }

    /** Where the flick's orb is thrown from. */
    private Vec3 fingertip() {
        return m_20182_().m_82549_(facing().m_82490_(0.7)).m_82520_(0.0, 1.3, 0.0);
    }

    /** The palm: draw back, lunge in, then strike in a cone. */
    private void palm(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Thirteen ticks drawing back 0.8 behind facing at a slow 0.10, then six ticks lunging at
        // up to 0.75 to a point 1.6 short of the target.
        if (t < 13) {
            faceFoe(target);
            Vec3 back = m_20182_().m_82546_(facing().m_82490_(0.8));
            glide(hoverAt(back, 0.6), 0.10);
        } else if (t < 19) {
            Vec3 in = target != null ? target.m_20182_().m_82546_(facing().m_82490_(1.6))
                    : m_20182_().m_82549_(facing().m_82490_(3.0));
            glide(hoverAt(in, 0.6), 0.75);
        } else {
            hold();
        }
        if (t == 6) {
            m_5496_(SoundEvents.f_11739_, 1.6F, 0.7F);
        }
        if (t == 20) {
            float dmg = damage(1.1F);
            // The hit lands at tick 20 with 1.1 of attack; strikeWith turns it back into the 1.1
            // multiplier.
            strikeWith(level, 4.0, 55.0, dmg, 2.2, 0.35);
            Vec3 palmPoint = m_20182_().m_82549_(facing().m_82490_(1.4)).m_82520_(0.0, 1.6, 0.0);
            DivineLightEntity.burst(level, palmPoint, facing(), 2.6, 0xFFEDB0, 0.3F, 8);
            level.m_8767_(ParticleTypes.f_123796_, palmPoint.f_82479_, palmPoint.f_82480_, palmPoint.f_82481_, 18, 0.4, 0.6, 0.4, 0.12);
            m_5496_(SoundEvents.f_12314_, 2.5F, 0.5F);
            m_5496_(SoundEvents.f_11913_, 0.8F, 1.3F);
        }
    }

    /** The swipe: a short step forward and a wide sweeping strike. */
    private void swipe(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turns toward the target while still, steps forward at 0.3 for ticks 10 to 14, and
        // strikes at 12 in the middle of the step.
        if (t < 10) {
            faceFoe(target);
            hold();
        } else if (t < 15) {
            stepGlide(0.3);
        } else {
            hold();
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_12419_, 1.8F, 0.5F);
        }
        if (t == 12) {
            strikeWith(level, 4.4, 100.0, damage(0.85F), 1.3, 0.2);
            sweepTrail(level, false, 4.0);
            m_5496_(SoundEvents.f_12317_, 2.5F, 0.5F);
        }
    }

    /** Pushes forward at the given speed this tick. */
    private void stepGlide(double speed) {
        // Sets velocity to facing times speed on each call, replacing any drift, with no leash or
        // hover applied.
        m_20256_(facing().m_82490_(speed));
        this.f_19812_ = true;
    }

    /** The swing: in from the side, across, then back again. */
    private void swing(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Sixteen ticks to the first rail, eight across, ten holding, eight back, then a slow
        // settle until the 62-tick end.
        if (t < 16) {
            glide(this.pathFrom, 0.5);
            faceTowards(this.locked);
            if (t == 8) {
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.6F);
            }
        } else if (t < 24) {
            // Progress (t − 15) / 8 runs from 0.125 at tick 16 to 1.0 at tick 23, so the last tick
            // of the pass reaches pathTo.
            sweepAlong(level, this.pathFrom, this.pathTo, (t - 16 + 1) / 8.0, damage(1.0F));
        } else if (t < 34) {
            hold();
            if (t == 24) {
                // Clearing struck at tick 24 lets the return pass hit foes the first pass already
                // hit.
                this.struck.clear();
            }
        } else if (t < 42) {
            sweepAlong(level, this.pathTo, this.pathFrom, (t - 34 + 1) / 8.0, damage(1.0F));
        } else {
            faceFoe(target);
            glide(hoverAt(m_20182_(), 0.6), 0.10);
        }
    }

    /** One tick's worth of a sweep between two points. */
    private void sweepAlong(ServerLevel level, Vec3 from, Vec3 to, double progress, float dmg) {
        // Progress is clamped to the range 0 to 1 before interpolating.
        Vec3 point = from.m_165921_(to, Mth.m_14008_(progress, 0.0, 1.0));
        Vec3 before = m_20182_();
        // The 2.0 cap lets each point along the rail be reached in a single tick.
        glide(point, 2.0);
        faceTowards(this.locked);
        // The hit line runs from the last position to the new point, 0.9 up, so nothing between
        // successive points is skipped.
        strikeLinePath(level, before.m_82520_(0.0, 0.9, 0.0), point.m_82520_(0.0, 0.9, 0.0), 2.4, dmg, 1.4);
        // Only the first tick of a pass plays this sound: 0.125 is under 0.2, but 0.25 is not.
        if (progress < 0.2) {
            m_5496_(SoundEvents.f_12317_, 2.5F, 0.45F);
        }
        level.m_8767_(ParticleTypes.f_123796_, point.f_82479_, point.f_82480_ + 0.3, point.f_82481_, 3, 0.4, 0.1, 0.4, 0.02);
        groundCrack(level, new Vec3(point.f_82479_, groundAt(point.f_82479_, point.f_82481_, point.f_82480_ + 1.0), point.f_82481_), 0.6);
    }

    /** The slam, stage one: rise above the target. */
    private void slamRise(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The target is tracked for 20 of the 24 ticks; the last four keep locked fixed, and that
        // is where slamDown aims.
        if (target != null && t < 20) {
            this.locked = target.m_20182_();
        }
        faceTowards(this.locked);
        // Hovers 3.4 above the floor at 0.4 behind the locked point, still capped three below the
        // anchor by hoverAt.
        Vec3 over = hoverAt(this.locked.m_82546_(facing().m_82490_(0.4)), 3.4);
        glide(over, 0.45);
        if (t == 2) {
            m_5496_(SoundEvents.f_12230_, 2.0F, 0.5F);
        }
    }

    /** The slam, stage two: fall onto the locked spot and strike on landing. */
    private void slamDown(ServerLevel level, int t) {
        if (!this.landed) {
            double ground = groundAt(m_20185_(), m_20189_(), m_20186_() + 1.0);
            // Each tick covers 30% of the remaining horizontal gap to locked while falling 1.5.
            Vec3 fall = new Vec3((this.locked.f_82479_ - m_20185_()) * 0.3, -1.5, (this.locked.f_82481_ - m_20189_()) * 0.3);
            m_20256_(fall);
            this.f_19812_ = true;
            // Landing triggers on reaching the floor, on the f_19863_ flag, or after tick 8
            // regardless, so the strike always happens.
            if (m_20186_() + fall.f_82480_ <= ground + 0.05 || this.f_19863_ || t > 8) {
                this.landed = true;
                // The body is placed at the higher of the floor and its next height, so it never
                // ends below the found floor.
                m_6034_(m_20185_(), Math.max(ground, m_20186_() + fall.f_82480_), m_20189_());
                hold();
                Vec3 fist = new Vec3(m_20185_(), ground, m_20189_()).m_82549_(facing().m_82490_(0.6));
                // One strike only: landed stays true for the rest of the action.
                hitAround(fist, 2.7, damage(1.3F), 0.8, 0.4);
                dustBurst(level, fist, 2.4);
                groundCrack(level, fist, 2.0);
                level.m_8767_(ParticleTypes.f_123813_, fist.f_82479_, fist.f_82480_ + 0.3, fist.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                m_5496_(SoundEvents.f_11913_, 1.6F, 0.6F);
                m_5496_(SoundEvents.f_11668_, 1.0F, 0.4F);
                dropRocks(level, fist, 3.0, 2, 0.6F);
            }
        } else if (t < 18) {
            // Stays down until tick 18, then rises back toward hover height for the rest of the 32
            // ticks.
            hold();
        } else {
            glide(hoverAt(m_20182_(), 0.5), 0.12);
        }
    }

    /**
     * The slither: close in, strike, then weave low along a line toward the
     * target, hitting everything on the way.
     */
    private void slither(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The approach aims two blocks short of the target along facing, 0.5 up.
        if (t < 10) {
            faceFoe(target);
            Vec3 insideLeash = target == null ? m_20182_() : target.m_20182_().m_82546_(facing().m_82490_(2.0));
            glide(hoverAt(insideLeash, 0.5), 0.35);
        } else if (t == 10) {
            hold();
            // The opening cone strike at tick 10 reaches 3.8 over 120 degrees.
            strikeWith(level, 3.8, 120.0, damage(0.8F), 1.6, 0.2);
            sweepTrail(level, true, 3.4);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
        } else if (t < 18) {
            if (t == 14) {
                Vec3 aim = target != null ? target.m_20182_() : this.locked;
                Vec3 off = new Vec3(aim.f_82479_ - m_20185_(), 0.0, aim.f_82481_ - m_20189_());
                // The weave path runs two blocks past the target, nine at most: a target 5 away
                // gives 7, one 8 away gives 9.
                double len = Math.min(9.0, off.m_82553_() + 2.0);
                Vec3 dir = off.m_82556_() < 1.0E-4 ? facing() : off.m_82541_();
                this.pathFrom = hoverAt(m_20182_(), 0.05);
                this.pathTo = hoverAt(m_20182_().m_82549_(dir.m_82490_(len)), 0.05);
                // struck is cleared here, after the opening strike, so the weave can hit the same
                // foes again.
                this.struck.clear();
            }
            glide(hoverAt(m_20182_(), 0.05), 0.3);
        } else if (t < 38) {
            // p runs from 0.05 at tick 18 to 1.0 at tick 37.
            double p = (t - 18 + 1) / 20.0;
            Vec3 along = this.pathTo.m_82546_(this.pathFrom);
            // side is the path direction turned a quarter turn in the horizontal plane; it stays
            // zero if the path has no length.
            Vec3 side = new Vec3(-along.f_82481_, 0.0, along.f_82479_);
            side = side.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : side.m_82541_();
            // One full sine wave of 1.1 blocks: at p 0.25 the spot is 1.1 to one side, at 0.5 back
            // on the line, at 0.75 1.1 to the other side.
            Vec3 spot = this.pathFrom.m_82549_(along.m_82490_(p))
                    .m_82549_(side.m_82490_(Math.sin(p * Math.PI * 2.0) * 1.1));
            spot = hoverAt(spot, 0.05);
            Vec3 before = m_20182_();
            glide(spot, 1.2);
            // Faces along the direction of travel, projected one step beyond the new spot.
            faceTowards(spot.m_82549_(spot.m_82546_(before)));
            strikeLinePath(level, before.m_82520_(0.0, 0.5, 0.0), spot.m_82520_(0.0, 0.5, 0.0), 2.2, damage(1.0F), 1.2);
            if (t % 2 == 0) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundState(spot)),
                        spot.f_82479_, spot.f_82480_ + 0.2, spot.f_82481_, 6, 0.5, 0.1, 0.5, 0.1);
            }
            if (t % 5 == 0) {
                m_5496_(SoundEvents.f_12422_, 2.0F, 0.5F);
            }
        } else if (t < 46) {
            hold();
        } else {
            faceFoe(target);
            glide(hoverAt(m_20182_(), 0.5), 0.12);
        }
    }

    /**
     * The drag: scrape along the ground across the target, then three slams
     * in turn.
     */
    private void drag(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 10) {
            glide(this.pathFrom, 0.55);
            faceTowards(this.locked);
        } else if (t < 24) {
            // p runs from 1/14 at tick 10 to 1.0 at tick 23.
            double p = (t - 10 + 1) / 14.0;
            Vec3 spot = this.pathFrom.m_165921_(this.pathTo, p);
            Vec3 before = m_20182_();
            glide(spot, 1.2);
            faceTowards(this.locked);
            strikeLinePath(level, before.m_82520_(0.0, 0.6, 0.0), spot.m_82520_(0.0, 0.6, 0.0), 2.4, damage(0.9F), 1.2);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundState(spot)),
                    spot.f_82479_, spot.f_82480_ + 0.2, spot.f_82481_, 10, 0.6, 0.1, 0.6, 0.12);
            level.m_8767_(ParticleTypes.f_123797_, spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 4, 0.5, 0.1, 0.5, 0.2);
            if (t % 3 == 0) {
                m_5496_(SoundEvents.f_11998_, 1.4F, 0.5F);
            }
        } else {
            // Rise over the eight ticks before each slam, then come down.
            int strike = -1;
            // Picks the slam whose eight-tick window holds t, if any; outside all windows strike
            // stays −1 and the Hand holds.
            for (int s : DRAG_SLAMS) {
                if (t >= s - 8 && t <= s) {
                    strike = s;
                }
            }
            // Before the slam tick the body rises: the lift grows 0.3 per tick from 0.4, reaching
            // 2.5 on the tick before, while creeping 8% of the way toward the target.
            if (strike > 0 && t < strike) {
                faceFoe(target);
                Vec3 toward = target != null ? m_20182_().m_165921_(target.m_20182_(), 0.08) : m_20182_();
                glide(hoverAt(toward, 0.4 + (t - (strike - 8)) * 0.3), 0.35);
            } else if (strike > 0) {
                double ground = groundAt(m_20185_(), m_20189_(), m_20186_() + 1.0);
                // On the slam tick the body snaps to just above the floor.
                m_6034_(m_20185_(), ground + 0.05, m_20189_());
                hold();
                Vec3 slam = new Vec3(m_20185_(), ground, m_20189_()).m_82549_(facing().m_82490_(0.8));
                // Each slam clears struck, so all three slams can hit the same foe.
                this.struck.clear();
                hitAround(slam, 2.5, damage(1.0F), 0.6, 0.35);
                dustBurst(level, slam, 1.8);
                groundCrack(level, slam, 1.6);
                m_5496_(SoundEvents.f_11913_, 1.2F, 0.7F);
                dropRocks(level, target != null ? target.m_20182_() : slam, 4.0, 2, 0.5F);
            } else {
                hold();
            }
        }
    }

    /** The walls: smash down on one side of the target, then on the other. */
    private void walls(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 14) {
            glide(this.pathFrom, 0.6);
            // Faces away from locked, toward the wall side, by looking at the point mirrored past
            // pathFrom.
            faceTowards(this.pathFrom.m_82549_(this.pathFrom.m_82546_(this.locked)));
        } else if (t == 14) {
            smashSide(level, this.pathFrom, target);
        } else if (t < 30) {
            hold();
        } else if (t < 34) {
            // Four ticks at up to 1.6 per tick to cross to the second spot before the smash at 34.
            glide(this.pathTo, 1.6);
            faceTowards(this.pathTo.m_82549_(this.pathTo.m_82546_(this.locked)));
        } else if (t == 34) {
            smashSide(level, this.pathTo, target);
        } else {
            hold();
        }
    }

    /** A spot by the wall on one side of a point, or a fixed offset if there is no wall. */
    private Vec3 wallSpot(Vec3 around, Vec3 side) {
        Vec3 eye = around.m_82520_(0.0, 1.2, 0.0);
        // The ray is cast from 1.2 above the point, 3.6 along side.
        BlockHitResult wall = m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(side.m_82490_(3.6)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            // Against a wall the spot is pulled 1.2 back from the hit and hovered 0.4; with no
            // wall it is 2.8 out at 0.1.
            Vec3 back = wall.m_82450_().m_82546_(side.m_82490_(1.2));
            return hoverAt(back, 0.4);
        }
        return hoverAt(around.m_82549_(side.m_82490_(2.8)), 0.1);
    }

    private void smashSide(ServerLevel level, Vec3 spot, @Nullable LivingEntity target) {
        hold();
        // Each smash clears struck, so both smashes can hit the same foe.
        this.struck.clear();
        double ground = groundAt(spot.f_82479_, spot.f_82481_, spot.f_82480_ + 1.0);
        Vec3 fist = new Vec3(spot.f_82479_, ground, spot.f_82481_);
        hitAround(fist.m_82520_(0.0, 0.5, 0.0), 2.3, damage(1.1F), 1.2, 0.3);
        dustBurst(level, fist, 2.2);
        groundCrack(level, fist, 1.8);
        level.m_8767_(ParticleTypes.f_123813_, fist.f_82479_, fist.f_82480_ + 0.6, fist.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        m_5496_(SoundEvents.f_11913_, 1.5F, 0.6F);
        m_5496_(SoundEvents.f_12442_, 2.0F, 0.5F);
        dropRocks(level, target != null ? target.m_20182_() : this.locked, 5.0, 4, 0.7F);
    }

    private void wearyTick(ServerLevel level, int t) {
        // total is actionTicks plus t; the last ten ticks of that span rise back toward hover
        // height.
        int total = this.actionTicks + t;
        if (t < 8) {
            // The first eight ticks drop toward the floor at up to 0.45 per tick.
            double ground = groundAt(m_20185_(), m_20189_(), m_20186_() + 1.0);
            glide(new Vec3(m_20185_(), ground, m_20189_()), 0.45);
        } else if (t < total - 10) {
            hold();
            if (t == 8) {
                m_5496_(SoundEvents.f_12388_, 2.0F, 0.4F);
                dustBurst(level, m_20182_(), 1.4);
            }
        } else {
            glide(hoverAt(m_20182_(), 0.5), 0.12);
        }
    }

    // ══════════════════════════ the descent ══════════════════════════

    /** The descent, stage one: the hand rises up under its roof, shaking dust loose. */
    private void descendUp(ServerLevel level, int t) {
        Vec3 a = anchor();
        // The target point is 4.6 below the anchor.
        Vec3 rise = new Vec3(a.f_82479_, a.f_82480_ - 4.6, a.f_82481_);
        // The speed cap grows 0.03 per tick: 0.45 at tick 0, 1.05 at tick 20.
        glide(rise, 0.45 + t * 0.03);
        if (t % 4 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_152496_.m_49966_()),
                    a.f_82479_, a.f_82480_ - 0.2, a.f_82481_, 12, 2.5, 0.0, 2.5, 0.0);
        }
        if (t == 8) {
            m_5496_(SoundEvents.f_12419_, 3.0F, 0.3F);
            dropRocks(level, m_20182_(), 4.0, 2, 0.6F);
        }
    }

    /** Turns into the Insect, hanging beneath the anchor. */
    private void beginHanging(ServerLevel level) {
        setForm(INSECT);
        m_6210_();
        Vec3 a = anchor();
        double ground = groundAt(a.f_82479_, a.f_82481_, a.f_82480_ - 1.0);
        // The Insect hangs 6.4 below the anchor but never lower than 0.5 above the floor: anchor
        // 74 over ground 64 gives 67.6, anchor 69 over ground 64 gives 64.5.
        double bodyY = Math.max(ground + 0.5, a.f_82480_ - 6.4);
        m_6034_(a.f_82479_, bodyY, a.f_82481_);
        // Gravity stays off through the hang; descendHang sets the flag again each tick.
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        start(DESCEND_HANG, DESCEND_HANG_TICKS);
        m_5496_(SoundEvents.f_12363_, 3.0F, 1.6F);
        m_5496_(SoundEvents.f_12227_, 3.0F, 0.5F);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                a.f_82479_, a.f_82480_ - 0.3, a.f_82481_, 40, 1.5, 0.2, 1.5, 0.15);
    }

    private void descendHang(ServerLevel level, int t) {
        hold();
        m_20242_(true);
        LivingEntity target = m_5448_();
        if (target != null) {
            faceFoe(target);
        }
        if (t % 6 == 0) {
            m_5496_(SoundEvents.f_12230_, 2.5F, 0.6F + this.f_19796_.m_188501_() * 0.2F);
        }
        if (t == 14) {
            m_5496_(SoundEvents.f_12421_, 3.0F, 0.3F);
            dropRocks(level, target != null ? target.m_20182_() : m_20182_(), 4.0, 2, 0.6F);
        }
    }

    private void descendDrop(ServerLevel level, int t) {
        m_20242_(false);
        // Keeps at least 0.15 downward speed and removes all horizontal drift.
        m_20334_(0.0, Math.min(m_20184_().f_82480_, -0.15), 0.0);
        // Lands on the first tick touching ground, or on the f_19863_ flag after tick 2.
        if (!this.landed && (m_20096_() || (t > 2 && this.f_19863_))) {
            land(level);
        }
    }

    private void land(ServerLevel level) {
        // land starts DESCEND_LAND itself, which is why finishAction's DESCEND_DROP branch only
        // calls it while landed is still false.
        this.landed = true;
        m_20242_(false);
        start(DESCEND_LAND, DESCEND_LAND_TICKS);
        Vec3 at = m_20182_();
        // The landing hit deals 0.5 of attack within 2.5, and a mist of radius 6 follows.
        hitAround(at, 2.5, damage(0.5F), 0.8, 0.3);
        dustBurst(level, at, 3.0);
        groundCrack(level, at, 2.6);
        m_5496_(SoundEvents.f_11913_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12388_, 3.0F, 0.4F);
        BuddhasRightHandEffect.mist(level, this, at, 6.0F);
    }

    private void descendLand(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Holds still for the whole 40 ticks and only turns toward the target after tick 12.
        if (t > 12) {
            faceFoe(target);
        }
        if (t == 14) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 1.4F);
            m_5496_(SoundEvents.f_12421_, 3.0F, 0.35F);
        }
    }

    // ══════════════════════ the Insect's moves ══════════════════════

    /**
     * The breath's sweep as a pure function of tick, so other code can use the
     * same numbers. Degrees off the body's yaw; NaN outside the sweep.
     */
    public static float vomitSweep(int action, float t) {
        // Uses the same window as VOMIT_START and VOMIT_END; any other action, or a tick outside
        // the window, gives NaN.
        if (action != VOMIT || t < 16.0F || t > 46.0F) {
            return Float.NaN;
        }
        float s = (t - 16.0F) / 30.0F;
        s = s * s * (3.0F - 2.0F * s); // smoothstep
        // Smoothstep makes the sweep a slow-fast-slow swing from +40 to −40 degrees: tick 16 gives
        // 40, tick 31 gives 0, tick 46 gives −40.
        return 40.0F - 80.0F * s;
    }

    private Vec3 mouth() {
        return bodyPoint(0.0, 1.0, 2.6);
    }

    /** The vomit: a poisonous breath swept across a cone, leaving pools behind. */
    private void vomit(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 14) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_12229_, 2.5F, 0.6F);
            m_5496_(SoundEvents.f_12421_, 2.5F, 0.5F);
        }
        float sweep = vomitSweep(VOMIT, t);
        if (Float.isNaN(sweep)) {
            return;
        }
        if (t == 16) {
            m_5496_(SoundEvents.f_12388_, 3.0F, 0.3F);
            m_5496_(SoundEvents.f_12321_, 2.0F, 0.4F);
        }
        // Direction is a horizontal unit vector built from f_20883_ plus the sweep angle.
        Vec3 dir = Vec3.m_82498_(0.0F, this.f_20883_ + sweep);
        Vec3 mouth = mouth();
        // The breath right after the descent reaches 10 blocks, any other 7.5.
        double reach = this.bigBreath ? 10.0 : 7.5;
        Vec3 far = dir.m_82490_(reach);
        Vec3 tip = new Vec3(m_20185_(), m_20186_(), m_20189_()).m_82549_(far);
        // The tip is set onto the floor found from two above the feet, so the hit line slopes down
        // to the ground.
        tip = new Vec3(tip.f_82479_, groundAt(tip.f_82479_, tip.f_82481_, m_20186_() + 2.0), tip.f_82481_);
        // Each victim can be hit again every ten ticks.
        if ((t - 16) % 10 == 0) {
            // struck clears at ticks 16, 26, 36 and 46, so a foe in the breath for the whole sweep
            // can be hit four times.
            this.struck.clear();
        }
        int poison = BuddhasRightHandConfig.poisonTicks();
        float dmg = damage(0.5F);
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, new AABB(mouth, tip).m_82400_(1.6), this::isFoe)) {
            // The box query is coarse; a foe counts only if its box, grown by 0.8, is crossed by
            // the mouth-to-tip segment.
            if (foe.m_20191_().m_82400_(0.8).m_82371_(mouth, tip).isEmpty()) {
                continue;
            }
            if (!this.struck.add(foe.m_20148_())) {
                continue;
            }
            // The effect is applied only when hurtFoe reports a hit and the config gives a
            // positive duration.
            if (hurtFoe(foe, dmg, dir, 0.3, 0.0) && poison > 0) {
                foe.m_147207_(new MobEffectInstance(MobEffects.f_19614_, poison, 1), this);
            }
        }
        // Pools drop every two ticks for the big breath and every three otherwise, at a random
        // distance from 3 to reach − 0.5: 3 to 7 for a reach of 7.5.
        if ((t - 16) % (this.bigBreath ? 2 : 3) == 0) {
            double along = 3.0 + this.f_19796_.m_188500_() * (reach - 3.5);
            BuddhasRightHandEffect.pool(level, this, m_20182_().m_82549_(dir.m_82490_(along)), 1.1F + this.f_19796_.m_188501_() * 0.5F);
        }
        for (int i = 0; i < 4; i++) {
            Vec3 speck = mouth.m_165921_(tip, this.f_19796_.m_188500_());
            level.m_8767_(BuddhasRightHandEffect.POISON_DUST, speck.f_82479_, speck.f_82480_, speck.f_82481_, 2, 0.15, 0.15, 0.15, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123753_, tip.f_82479_, tip.f_82480_ + 0.2, tip.f_82481_, 4, 0.4, 0.1, 0.4, 0.08);
    }

    /**
     * The screech: pulls nearby foes in and slows them, then sends out rings
     * and shakes rocks loose from the roof.
     */
    private void screech(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 14) {
            faceFoe(target);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_12230_, 2.5F, 0.5F);
        }
        if (t == 14) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 1.5F);
            m_5496_(SoundEvents.f_12229_, 3.0F, 0.4F);
            tellNearby("message.wukong.buddhas_right_hand.screech", ChatFormatting.GOLD);
            // At tick 14 every foe in the body box grown 5 across and 3 up is shoved and slowed
            // for 40 ticks.
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.0, 3.0, 5.0), this::isFoe)) {
                Vec3 shove = foe.m_20182_().m_82546_(m_20182_());
                Vec3 flat = new Vec3(shove.f_82479_, 0.0, shove.f_82481_);
                if (flat.m_82556_() > 1.0E-4) {
                    flat = flat.m_82541_();
                    // The shove uses the flat direction between boss and foe; a foe straight above
                    // or below the centre is skipped for the shove but still slowed.
                    foe.m_147240_(1.4, flat.f_82479_, flat.f_82481_);
                    foe.f_19864_ = true;
                }
                foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), this);
            }
        }
        // Rings and rocks come at ticks 14, 18, 22, 26 and 30; the mouth ring grows from 1.0 to
        // 5.8, the floor ring from 2.0 to 8.4.
        if (t >= 14 && t <= 30 && (t - 14) % 4 == 0) {
            Vec3 ring = mouth();
            DivineLightEntity.ring(level, ring, facing(), 1.0 + (t - 14) * 0.3, PALE, 0.15F, 8);
            DivineLightEntity.ring(level, m_20182_().m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0), 2.0 + (t - 14) * 0.4, PALE, 0.18F, 7);
            dropRocks(level, target != null ? target.m_20182_() : m_20182_(), 6.0, 2, 0.7F);
            // On the first ring one extra rock falls within 0.4 of the target.
            if (t == 14 && target != null) {
                dropRocks(level, target.m_20182_(), 0.4, 1, 0.7F);
            }
        }
    }

    /** The bite: three bites, each with a short step forward. */
    private void bite(ServerLevel level, @Nullable LivingEntity target, int t) {
        // next is the first bite tick at or after t; after the last bite it stays at 40.
        int next = BITE_SLAMS[BITE_SLAMS.length - 1];
        for (int s : BITE_SLAMS) {
            if (t <= s) {
                next = s;
                break;
            }
        }
        // Turns until four ticks before each bite, then steps forward 0.22 on each of the three
        // ticks before it.
        if (t < next - 4) {
            faceFoe(target);
        }
        if (t >= next - 3 && t < next) {
            stepForward(0.22);
        } else {
            still();
        }
        // The warning sound comes nine ticks before each bite: ticks 7, 19 and 31.
        if (t == next - 9) {
            m_5496_(SoundEvents.f_12419_, 2.5F, 0.4F);
        }
        for (int s : BITE_SLAMS) {
            if (t == s) {
                // Each bite clears struck and hits 2.7 ahead with 1.2 of attack.
                this.struck.clear();
                Vec3 clap = bodyPoint(0.0, 0.0, 2.7);
                hitAround(clap, 2.2, damage(1.2F), 0.8, 0.3);
                groundCrack(level, clap, 1.4);
                dustBurst(level, clap, 1.2);
                m_5496_(SoundEvents.f_11913_, 1.0F, 0.8F);
                m_5496_(SoundEvents.f_12599_, 1.5F, 0.5F);
            }
        }
    }

    /** The backstep before the dash. */
    private void dashBack(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        Vec3 back = facing().m_82548_();
        // Fourteen ticks at 0.30 back the body off about 4.2 blocks, keeping its vertical speed.
        double s = 0.30;
        m_20334_(back.f_82479_ * s, m_20184_().f_82480_, back.f_82481_ * s);
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_12435_, 1.5F, 0.5F);
        }
    }

    /** The raking: claws scrape the ground left and right before the charge. */
    private void dashRake(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // Scrapes come on ticks where t mod 4 is 1 (1, 5, 9, 13, 17), alternating sides: −1.2 on
        // 1, 9 and 17, +1.2 on 5 and 13.
        if (t % 4 == 1) {
            double side = t % 8 == 1 ? -1.2 : 1.2;
            Vec3 claw = bodyPoint(side, 0.1, 2.2);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundState(claw)),
                    claw.f_82479_, claw.f_82480_ + 0.2, claw.f_82481_, 12, 0.3, 0.1, 0.3, 0.15);
            level.m_8767_(ParticleTypes.f_123797_, claw.f_82479_, claw.f_82480_ + 0.3, claw.f_82481_, 6, 0.2, 0.1, 0.2, 0.25);
            m_5496_(SoundEvents.f_11998_, 1.2F, 0.6F);
        }
    }

    /** The charge: a straight run along the dash direction, hitting along the way. */
    private void dashRun(ServerLevel level, int t) {
        // A zero dash direction falls back to facing().
        Vec3 fwd = this.dashDirection.m_82556_() < 1.0E-4 ? facing() : this.dashDirection;
        faceTowards(m_20182_().m_82549_(fwd));
        // Speed ramps 0.4, 0.55, 0.7 over the first three ticks, then holds at 0.85; after tick 3
        // the f_19862_ flag stops it dead.
        double speed = t < 3 ? 0.4 + t * 0.15 : 0.85;
        if (this.f_19862_ && t > 3) {
            speed = 0.0; // stopped by a wall
        }
        Vec3 prev = m_20182_();
        m_20334_(fwd.f_82479_ * speed, m_20184_().f_82480_, fwd.f_82481_ * speed);
        this.f_19812_ = true;
        // The hit band reaches two blocks beyond this tick's travel, 3.2 wide, so the charge hits
        // ahead of the body.
        Vec3 next = prev.m_82549_(fwd.m_82490_(speed + 2.0));
        strikeLinePath(level, prev.m_82520_(0.0, 0.9, 0.0), next.m_82520_(0.0, 0.9, 0.0), 3.2, damage(1.3F), 2.5);
        if (t % 2 == 0) {
            dustBurst(level, m_20182_(), 1.0);
        }
        if (t % 4 == 0) {
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
        }
    }

    /** The stomp: one foot, then the other — each a shockwave of its own. */
    private void stomp(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turns toward the target except in the few ticks around each stomp.
        if (t < 11 || (t > 16 && t < 25)) {
            faceFoe(target);
        }
        if (t == 6 || t == 20) {
            m_5496_(SoundEvents.f_12419_, 2.0F, 0.5F);
        }
        if (t == 14 || t == 28) {
            this.struck.clear();
            // The foot sits −1.5 to the side at tick 14 and +1.5 at tick 28, 1.9 ahead.
            Vec3 boot = bodyPoint(t == 14 ? -1.5 : 1.5, 0.0, 1.9);
            hitAround(boot, 2.4, damage(1.0F), 1.0, 0.35);
            groundCrack(level, boot, 1.5);
            dustBurst(level, boot, 1.3);
            m_5496_(SoundEvents.f_12361_, 2.5F, 0.4F);
            m_5496_(SoundEvents.f_11913_, 0.8F, 0.9F);
        }
    }

    /**
     * The punch as a pure function of tick: wind-up, a quick shot out, held at
     * full reach, then drawn back. Returns 0..PUNCH_REACH — how far ahead of
     * its start the fist is.
     */
    public static double punchReach(float t) {
        // Zero until tick 18, while the arm winds up.
        if (t < 18.0F) {
            return 0.0;
        }
        if (t < 22.0F) {
            float a = (t - 18.0F) / 4.0F;
            // Ease-out over four ticks: tick 19 gives about 2.84, tick 20 gives 4.875, tick 21
            // about 6.09.
            return PUNCH_REACH * (1.0 - (1.0 - a) * (1.0 - a));
        }
        if (t < 28.0F) {
            // Held at 6.5 for ticks 22 to 27.
            return PUNCH_REACH;
        }
        // Then drawn back by smoothstep over 14 ticks: tick 28 still gives 6.5, tick 35 gives
        // 3.25, and tick 42 on gives 0.
        float b = Mth.m_14036_((t - 18.0F - 10.0F) / 14.0F, 0.0F, 1.0F);
        return PUNCH_REACH * (1.0 - b * b * (3.0 - 2.0 * b));
    }

    private Vec3 punchPoint(double reach) {
        // The fist sits PUNCH_FROM plus the reach ahead of the body at PUNCH_HEIGHT, through
        // bodyPoint.
        return bodyPoint(0.0, PUNCH_HEIGHT, PUNCH_FROM + reach);
    }

    /** The punch: wind up, shoot the fist out, and hit along its path. */
    private void punch(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 15) {
            faceFoe(target);
        }
        if (t == 6) {
            m_5496_(SoundEvents.f_12419_, 2.0F, 0.6F);
        }
        Vec3 fist = punchPoint(punchReach(t));
        // The shot: a band between last tick's fist and this one, so fast
        // movement cannot skip over a target.
        if (t >= 18 && t <= 22) {
            // Bands run only for ticks 18 to 22; at tick 18 both ends are the resting fist.
            strikeLinePath(level, this.lastFist, fist, 2.0, damage(1.2F), 1.8);
            if (t == 19) {
                m_5496_(SoundEvents.f_12316_, 2.5F, 0.5F);
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.8F);
            }
            if (t == 22) {
                level.m_8767_(ParticleTypes.f_123796_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 10, 0.3, 0.3, 0.3, 0.08);
                DivineLightEntity.burst(level, fist, facing(), 1.4, PALE, 0.25F, 6);
            }
        }
        // Updated every tick, including outside the band window, so the next band always starts at
        // last tick's fist.
        this.lastFist = fist;
    }

    /** The butterflies: projectiles released from the mouth toward the target. */
    private void butterflies(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 4) {
            m_5496_(SoundEvents.f_12419_, 2.0F, 0.4F);
        }
        // Releases on ticks 14, 16, 18, 20, 22 and 24: six butterflies, one per release.
        if (t >= 14 && t <= 24 && t % 2 == 0) {
            Vec3 mouth = mouth();
            for (int i = 0; i < 1; i++) {
                Vec3 jitter = facing().m_82490_(0.25)
                        .m_82520_((this.f_19796_.m_188500_() - 0.5) * 0.35,
                                0.12 + this.f_19796_.m_188500_() * 0.15,
                                (this.f_19796_.m_188500_() - 0.5) * 0.35);
                BuddhasRightHandEffect.butterfly(level, this, mouth, jitter, target, damage(0.3F));
            }
            level.m_8767_(BuddhasRightHandEffect.POISON_DUST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 6, 0.3, 0.3, 0.3, 0.0);
            m_5496_(SoundEvents.f_12230_, 1.2F, 1.8F);
            if (t == 14) {
                m_5496_(SoundEvents.f_12321_, 2.0F, 0.5F);
            }
        }
    }

    // ─────────────────────── damage & effect helpers ───────────────────────

    private float damage(float fraction) {
        // Absolute damage as a share of attack: 18 × 1.2 = 21.6.
        return (float) m_21133_(Attributes.f_22281_) * fraction;
    }

    private void strikeWith(ServerLevel level, double length, double angleDegrees, float dmg, double knockback, double lift) {
        // This helper and the two below divide by the same attribute, so the base helpers receive
        // the multiplier back: 21.6 / 18 = 1.2.
        strike(length, angleDegrees, dmg / (float) m_21133_(Attributes.f_22281_), knockback, lift);
    }

    private void hitAround(Vec3 center, double radius, float dmg, double knockback, double lift) {
        strikeAround(center, radius, dmg / (float) m_21133_(Attributes.f_22281_), knockback, lift);
    }

    /** A swept line strike, given absolute damage instead of a multiplier. */
    private void strikeLinePath(ServerLevel level, Vec3 from, Vec3 to, double width, float dmg, double knockback) {
        strikeLine(from, to, width, dmg / (float) m_21133_(Attributes.f_22281_), knockback);
    }

    /** The light arc and sweep particles shown for the swipe and the slither. */
    private void sweepTrail(ServerLevel level, boolean reverse, double radius) {
        Vec3 f = facing();
        // left is facing turned a quarter turn in the horizontal plane; right is its opposite.
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        Vec3 right = left.m_82548_();
        double span = Math.toRadians(95.0);
        Vec3 center = m_20182_().m_82520_(0.0, 1.0, 0.0);
        // The arc starts 95 degrees off facing on one side and spans 190 degrees.
        Vec3 edge = f.m_82490_(Math.cos(span)).m_82549_((reverse ? left : right).m_82490_(Math.sin(span)));
        DivineLightEntity.arc(level, center, new Vec3(0.0, reverse ? -1.0 : 1.0, 0.0),
                edge, span * 2.0, radius * 0.85, 0.5F, PALE, 8);
        for (int i = 0; i < 3; i++) {
            // Three puffs at −0.6, 0 and +0.6 of the span, about −57, 0 and +57 degrees, 0.7 of
            // the radius out.
            Vec3 spot = f.m_82524_((float) ((i - 1) * span * 0.6));
            Vec3 at = center.m_82549_(spot.m_82490_(radius * 0.7));
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Drops rocks from the roof at random spots around a point; open sky drops nothing. */
    public void dropRocks(ServerLevel level, Vec3 near, double radius, int count, float strength) {
        // Rock damage scales so that strength 0.7 gives exactly attack × rockDamage; strength 0.35
        // gives half of that.
        float dmg = (float) (m_21133_(Attributes.f_22281_) * BuddhasRightHandConfig.rockDamage() * strength / 0.7);
        for (int i = 0; i < count; i++) {
            double ang = this.f_19796_.m_188500_() * Math.PI * 2.0;
            // The square root spreads spots evenly over the disc instead of crowding the centre.
            double d = Math.sqrt(this.f_19796_.m_188500_()) * radius;
            double x = near.f_82479_ + Math.cos(ang) * d;
            double z = near.f_82481_ + Math.sin(ang) * d;
            double ceiling = ceilingOver(x, z, near.f_82480_);
            // No ceiling means no rock, so fewer than count rocks may fall.
            if (!Double.isNaN(ceiling)) {
                BuddhasRightHandEffect.rock(level, this, new Vec3(x, near.f_82480_, z), ceiling,
                        0.6F + this.f_19796_.m_188501_() * 0.5F, dmg);
            }
        }
    }

    private BlockState groundState(Vec3 at) {
        BlockState st = m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        // The block half a block below the point is used, with a fixed fallback state when it is
        // air.
        return st.m_60795_() ? Blocks.f_50069_.m_49966_() : st;
    }

    // ─────────────────────── overrides ───────────────────────

    @Override
    protected boolean hurtFoe(LivingEntity foe, float dmg, Vec3 away, double sideways, double up) {
        // Follow-up hits from this boss ignore invulnerability left over from its own earlier hit.
        if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == this) {
            // Only when f_19802_ is above ten and the foe's last damage source traces to this boss
            // is it zeroed, so protection left by other sources stays.
            foe.f_19802_ = 0;
        }
        return super.hurtFoe(foe, dmg, away, sideways, up);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Every blow adds to poise in any action; only some actions can be interrupted.
        this.poise += amount;
        int a = getAction();
        // The Hand flinches at 42 while idle or in flick, palm or swipe; the Insect topples at 60
        // while idle or in its single-stage attacks; the meter resets only when one fires and
        // otherwise keeps building or draining.
        if (getForm() == HAND && this.poise >= 42.0F
                && (a == 0 || a == FLICK || a == PALM || a == SWIPE)) {
            this.poise = 0.0F;
            m_5496_(SoundEvents.f_12421_, 2.5F, 0.5F);
            start(HAND_FLINCH, 20);
        } else if (getForm() == INSECT && this.poise >= 60.0F
                && (a == 0 || a == BITE || a == STOMP || a == VOMIT || a == BUTTERFLIES || a == PUNCH)) {
            this.poise = 0.0F;
            m_5496_(SoundEvents.f_12420_, 2.5F, 0.4F);
            tellNearby("message.wukong.buddhas_right_hand.topple", ChatFormatting.GOLD);
            start(TOPPLE, 46);
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes the effects this boss left around the arena.
        AABB around = m_20191_().m_82400_(48.0);
        // Only effect entities whose ownedBy reports this boss, within 48 blocks of its box, are
        // removed.
        for (BuddhasRightHandEffect e : level.m_6443_(BuddhasRightHandEffect.class, around,
                e -> e.ownedBy(this))) {
            e.m_146870_();
        }
    }

    @Override
    public void m_6667_(DamageSource cause) {
        super.m_6667_(cause);
        // The collapse particles are placed around the anchor, not at the body.
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 a = anchor();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                    a.f_82479_, a.f_82480_ + 0.5, a.f_82481_, 80, 3.0, 0.5, 3.0, 0.1);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_152496_.m_49966_()),
                    a.f_82479_, a.f_82480_, a.f_82481_, 60, 3.5, 0.2, 3.5, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, a.f_82479_, a.f_82480_ + 0.5, a.f_82481_, 40, 3.0, 0.5, 3.0, 0.02);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Anchor fields are written only once one is set, and read back only when AnchorY exists.
        if (anchored()) {
            Vec3 a = anchor();
            tag.m_128347_("AnchorX", a.f_82479_);
            tag.m_128347_("AnchorY", a.f_82480_);
            tag.m_128347_("AnchorZ", a.f_82481_);
        }
        // Still asleep: it goes dormant again after loading.
        tag.m_128379_("Waiting", getAction() == MIRROR || this.dormantPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("AnchorY")) {
            setAnchor(new Vec3(tag.m_128459_("AnchorX"), tag.m_128459_("AnchorY"), tag.m_128459_("AnchorZ")));
        }
        // A saved Waiting makes the next server tick call lieInWait, which keeps the loaded anchor
        // because anchored() is already true.
        this.dormantPending = tag.m_128471_("Waiting");
    }

    // ───────────────────────── sounds ─────────────────────────

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        if (getAction() == MIRROR) {
            return null; // silent while asleep
        }
        // Only the Insect has an ambient sound.
        return getForm() == INSECT ? SoundEvents.f_12419_ : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // The hurt sound depends on the form.
        return getForm() == INSECT ? SoundEvents.f_12421_ : SoundEvents.f_12386_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12420_;
    }

    @Override
    public float m_6100_() {
        // Voice pitch falls between 0.35 and 0.45.
        return 0.35F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected float m_6121_() {
        return 2.5F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Only the Insect makes footstep sounds.
        if (getForm() == INSECT) {
            m_5496_(SoundEvents.f_12435_, 1.6F, 0.5F);
        }
    }

    @Override
    public int m_8100_() {
        return 180;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        // Only an idle Insect can be pushed; the Hand and any busy Insect cannot.
        return getForm() == INSECT && getAction() == 0 && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Players are skipped here; other entities go on to the superclass.
        if (entity instanceof Player) {
            return;
        }
        super.m_7324_(entity);
    }
}
