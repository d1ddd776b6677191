/*
 * Runs a stationary multipart stone boss that can only be hurt through six arm crystals. Hits on
 * the body or any non-crystal part glance off with sparks and sound, while hurtCrystal turns
 * non-elemental crystal damage into wear and a bounded share of health. On each m_8119_ call, on
 * both sides, a pose is sampled from GiantShigandangRig using the synced action, age, dormancy and
 * slam closeness, and all sixteen parts are moved onto it. On the server, chooseMove picks a
 * weighted attack from the target's distance and bearing, whileActing plays each action's per-tick
 * strikes and effects, and finishAction chains actions into whole attacks. Breaking the sixth
 * crystal drops him to one health and starts the scripted finale, which ends in defeat credited to
 * the last player who broke a crystal.
 */
package com.elneren.wukong.boss.giantshigandang;

import com.elneren.wukong.entity.SomersaultCloudEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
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
 * A stone giant fought through the six crystals on his arms. Each crystal
 * breaks after enough non-elemental damage; once all six are gone he rages
 * through his finale and dies.
 */
public class GiantShigandangEntity extends ChapterBossEntity {

    public static final float WIDTH = 5.0F;
    public static final float HEIGHT = 10.0F;

    // ----- actions -----
    public static final int AWAKEN = 1;
    /**
     * Action ids are what getAction returns, and they are also the key passed to
     * GiantShigandangRig.pose. They only need to be distinct: SWIPE_TO_POUND sits among the swipes
     * here but carries the highest number. finishAction moves from one id to the next.
     */
    public static final int TURN = 2;
    public static final int SLAM_RAISE_R = 3;
    public static final int SLAM_DOWN_R = 4;
    public static final int SLAM_LIE_R = 5;
    public static final int SLAM_RECOVER_R = 6;
    public static final int SLAM_RAISE_L = 7;
    public static final int SLAM_DOWN_L = 8;
    public static final int SLAM_LIE_L = 9;
    public static final int SLAM_RECOVER_L = 10;
    public static final int POUND_RAISE = 11;
    public static final int POUND_1 = 12;
    public static final int POUND_LIFT = 13;
    public static final int POUND_2 = 14;
    public static final int EXHAUSTED = 15;
    public static final int EXHAUSTED_RECOVER = 16;
    public static final int SWIPE_WIND_R = 17;
    public static final int SWIPE_R = 18;
    public static final int SWIPE_WIND_L = 19;
    public static final int SWIPE_L = 20;
    /**
     * A swipe pair ends in this step. It reuses POUND_RAISE's turning and rumble in whileActing
     * and then goes to POUND_1, which skips POUND_RAISE's reset of restTicks.
     */
    public static final int SWIPE_TO_POUND = 27;
    public static final int INHALE_REAR = 21;
    public static final int INHALE_SUCK = 22;
    public static final int INHALE_CLOSE = 23;
    public static final int FINAL_RAISE = 24;
    public static final int FINAL_SLAM = 25;
    public static final int FINAL_COLLAPSE = 26;

    /** The moves that start an attack. */
    public static final int[] MOVES = {SLAM_RAISE_R, SLAM_RAISE_L, POUND_RAISE, SWIPE_WIND_R, INHALE_REAR};

    // ----- crystals -----
    public static final int CRYSTALS = 6;
    /** Limb crystal bones, in crystal-id order. */
    public static final String[] CRYSTAL_BONES = {
            "crystal_knuckle_r", "crystal_hand_r", "crystal_forearm_r",
            "crystal_knuckle_l", "crystal_hand_l", "crystal_forearm_l"};
    /** A hit this close to an intact crystal is routed to it. */
    public static final double CRYSTAL_REACH = 4.5D;

    // ----- parts -----
    public static final int PART_TORSO = 0;
    /**
     * Part slots: torso 0 and head 1. Each arm has four consecutive slots from upper arm to fist,
     * 2..5 on the right and 6..9 on the left. placeParts relies on that run when it writes o + 1
     * to o + 3.
     */
    public static final int PART_HEAD = 1;
    public static final int PART_UPPER_R = 2;
    public static final int PART_ELBOW_R = 3;
    public static final int PART_FORE_R = 4;
    public static final int PART_FIST_R = 5;
    public static final int PART_UPPER_L = 6;
    public static final int PART_ELBOW_L = 7;
    public static final int PART_FORE_L = 8;
    public static final int PART_FIST_L = 9;
    /**
     * Crystal c occupies slot PART_CRYSTAL + c, so its part's box centre is where crystalNear and
     * openCrystalNearest measure from.
     */
    public static final int PART_CRYSTAL = 10;
    /**
     * 10 body slots plus 6 crystals; the constructor reserves PARTS + 1 entity ids so each part
     * can take the id right after his own.
     */
    public static final int PARTS = 16;

    // ----- client events -----
    public static final byte EVENT_QUAKE = 70;
    /**
     * Both quake ids go through m_7822_ on the client; the big one records strength 1.0, the plain
     * one 0.6.
     */
    public static final byte EVENT_QUAKE_BIG = 71;

    /** Exhausted-rest lengths after a pound. */
    public static final int LONG_REST = 400;
    /**
     * restTicks takes SHORT_REST only on the path through a swipe pair into a pound. Each
     * POUND_RAISE sets it back to LONG_REST, so a pound started directly by chooseMove gets the
     * long rest.
     */
    public static final int SHORT_REST = 100;
    /** Ticks of the death collapse before he is removed. */
    public static final int DEATH_TICKS = 70;

    /**
     * Sets the horizontal band for swipes and near-range choices in chooseMove, and how far the
     * box from m_6921_ is grown sideways.
     */
    public static final double ARM_REACH = 24.0D;
    /**
     * Sets the outer edge of chooseMove's farthest band and of the inhale pull. The pull box is
     * grown by this amount horizontally, and the distance check in inhaling also stops at it.
     */
    public static final double INHALE_REACH = 46.0D;

    /** Bitmask of shattered crystals. */
    private static final EntityDataAccessor<Integer> DATA_BROKEN = SynchedEntityData.m_135353_(
            GiantShigandangEntity.class, EntityDataSerializers.f_135028_);
    /** Asleep in stone until he wakes. */
    private static final EntityDataAccessor<Boolean> DATA_DORMANT = SynchedEntityData.m_135353_(
            GiantShigandangEntity.class, EntityDataSerializers.f_135035_);
    /** 0 = a slam at full reach, 1 = a slam at its nearest landing. */
    private static final EntityDataAccessor<Float> DATA_NEAR = SynchedEntityData.m_135353_(
            GiantShigandangEntity.class, EntityDataSerializers.f_135029_);

    /** The most recent quake (client only). */
    public static long clientQuakeTime = -100L;
    /**
     * These statics hold one value per client, not per giant, so the most recent quake event from
     * any giant overwrites them.
     */
    public static float clientQuakeStrength;
    public static Vec3 clientQuakeAt = Vec3.f_82478_;

    /**
     * Holds the parts in fixed slot order, and getParts hands out this same array.
     */
    private final GiantShigandangPart[] parts;

    /** Damage each crystal has absorbed. */
    private final float[] wear = new float[CRYSTALS];
    /** Boss health this crystal has already cost. */
    private final float[] dealt = new float[CRYSTALS];
    /** Per-crystal hit window: repeated hits within it only count their excess. */
    private final int[] hitAt = new int[CRYSTALS];
    /**
     * The largest amount seen on each crystal within its current 10-tick window, used to charge
     * later hits only their excess.
     */
    private final float[] hitAmount = new float[CRYSTALS];
    /**
     * Set on spawn and by setAsleep. The next chooseMove clears it and starts AWAKEN. It is saved
     * as "Awaken" and mirrored into DATA_DORMANT on load.
     */
    private boolean awakenPending;
    /** Consecutive repeats of one move family. */
    private int lastMove = -1;
    /**
     * When this reaches 2 for a family, chooseMove leaves that family out of its roll. Both slam
     * arms count as one family through sameKind.
     */
    private int sameMoveCount;
    /** Length of the next exhausted rest. */
    private int restTicks = LONG_REST;
    /** The pending turn's yaw endpoints, carried across its steps. */
    private float turnFrom;
    /**
     * Set together by the TURN case of startMove. turnTo is always within 75 degrees of turnFrom,
     * and whileActing blends between them.
     */
    private float turnTo;
    /**
     * Holds the UUID of the player whose hit most recently broke a crystal. defeat uses it to
     * credit the kill.
     */
    @Nullable
    private UUID lastBreaker;
    /** Set while the finale kills him, so the killing damage goes through. */
    private boolean finishing;
    /**
     * Starting values far in the past let the first glance and the first hint show at once, since
     * they need gaps of 4 and over 400 ticks.
     */
    private int lastGlance = -100;
    private int lastHint = -1000;
    /**
     * Counts server ticks toward the cloud check that m_8119_ runs every 10 ticks.
     */
    private int cloudCheck;

    /**
     * Builds every part before the id call at the end, so the m_20234_ override can number them.
     * The fourth part argument is the crystal index, or -1 for a plain body part.
     */
    public GiantShigandangEntity(EntityType<? extends GiantShigandangEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.f_21364_ = 400;
        this.m_274367_(0.0F);
        this.parts = new GiantShigandangPart[PARTS];
        this.parts[PART_TORSO] = new GiantShigandangPart(this, PART_TORSO, "torso", -1, 9.0F, 15.0F);
        this.parts[PART_HEAD] = new GiantShigandangPart(this, PART_HEAD, "head", -1, 6.5F, 5.5F);
        this.parts[PART_UPPER_R] = new GiantShigandangPart(this, PART_UPPER_R, "upper_arm_r", -1, 6.5F, 6.5F);
        this.parts[PART_ELBOW_R] = new GiantShigandangPart(this, PART_ELBOW_R, "elbow_r", -1, 5.0F, 5.0F);
        this.parts[PART_FORE_R] = new GiantShigandangPart(this, PART_FORE_R, "forearm_r", -1, 3.5F, 4.0F);
        this.parts[PART_FIST_R] = new GiantShigandangPart(this, PART_FIST_R, "fist_r", -1, 4.0F, 3.5F);
        this.parts[PART_UPPER_L] = new GiantShigandangPart(this, PART_UPPER_L, "upper_arm_l", -1, 6.5F, 6.5F);
        this.parts[PART_ELBOW_L] = new GiantShigandangPart(this, PART_ELBOW_L, "elbow_l", -1, 5.0F, 5.0F);
        this.parts[PART_FORE_L] = new GiantShigandangPart(this, PART_FORE_L, "forearm_l", -1, 3.5F, 4.0F);
        this.parts[PART_FIST_L] = new GiantShigandangPart(this, PART_FIST_L, "fist_l", -1, 4.0F, 3.5F);
        // Crystal part c gets bone CRYSTAL_BONES[c] and crystal index c. Slots 10..12 are the
        // right arm's crystals and 13..15 the left's.
        for (int c = 0; c < CRYSTALS; c++) {
            this.parts[PART_CRYSTAL + c] = new GiantShigandangPart(this, PART_CRYSTAL + c, CRYSTAL_BONES[c], c, 4.0F, 4.0F);
        }
        // getAndAdd reserves PARTS + 1 = 17 numbers from the shared counter f_19843_, and he takes
        // the first of them. The override below then gives part i the value id + i + 1. For
        // example, if the counter held 100, he gets 101 and the parts get 102 to 117.
        this.m_20234_(f_19843_.getAndAdd(this.parts.length + 1) + 1);
        // Starting each window at -100 means f_19797_ - hitAt is at least 10 on a first hit, so
        // that hit opens a fresh window.
        Arrays.fill(this.hitAt, -100);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 760.0D)
                .m_22268_(Attributes.f_22281_, 25.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    // ----- balance hooks -----

    @Override
    protected double configuredHealth() {
        // Health and damage come from GiantShigandangConfig on every call, not from the attribute
        // builder's values.
        return GiantShigandangConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return GiantShigandangConfig.damage();
    }

    /**
     * hurtCrystal asks this same hook, so crystal hits during waking and the finale glance off
     * just like body hits.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        // Waking and the finale (rage, rockfall, collapse) are scripted and
        // can't be hurt, unless the finale itself is killing him.
        return !finishing && (action == AWAKEN || action == FINAL_RAISE
                || action == FINAL_SLAM || action == FINAL_COLLAPSE);
    }

    // ----- synced state -----

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults: no crystal broken, awake, and slam closeness 0. The spawn hook and load may
        // change the dormant flag afterwards.
        this.f_19804_.m_135372_(DATA_BROKEN, 0);
        this.f_19804_.m_135372_(DATA_DORMANT, false);
        this.f_19804_.m_135372_(DATA_NEAR, 0.0F);
    }

    public boolean isDormant() {
        return this.f_19804_.m_135370_(DATA_DORMANT);
    }

    /** 0..1 closeness of the raised arm's landing. */
    public float slamNear() {
        return this.f_19804_.m_135370_(DATA_NEAR);
    }

    public int brokenCrystals() {
        return this.f_19804_.m_135370_(DATA_BROKEN);
    }

    /**
     * Tests bit c of the mask; a mask of 0b000101 means crystals 0 and 2 are gone.
     */
    public boolean isCrystalBroken(int crystal) {
        return (brokenCrystals() & (1 << crystal)) != 0;
    }

    public int brokenCount() {
        // Only the low six bits are counted, so a mask of 0b1000101 gives 2.
        return Integer.bitCount(brokenCrystals() & ((1 << CRYSTALS) - 1));
    }

    /**
     * hurtCrystal checks this so that a hit landing during the finale cannot start the rage again.
     */
    public boolean isRaging() {
        int action = getAction();
        return action == FINAL_RAISE || action == FINAL_SLAM || action == FINAL_COLLAPSE;
    }

    // ----- awakening -----

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Always spawns asleep; a summoned one steps back first.
        this.awakenPending = true;
        // The flag and the synced value are set together, so clients show the dormant pose at once
        // and the first chooseMove starts AWAKEN.
        this.f_19804_.m_135381_(DATA_DORMANT, true);
        if (reason == MobSpawnType.MOB_SUMMONED) {
            // Only the MOB_SUMMONED reason moves him, eight blocks back from his facing.
            stepBack(level, 8.0D);
        }
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** Moves him back against his facing onto the first standable spot within
     * four blocks up or down; stays put if there is none. */
    private void stepBack(ServerLevelAccessor level, double blocks) {
        // back is his position minus eight times facing(), which is the point behind him. The
        // search below keeps that x and z and only varies the height.
        Vec3 back = m_20182_().m_82546_(facing().m_82490_(blocks));
        // Heights are tried from four above his feet down to four below, so the highest spot that
        // fits wins.
        for (int dy = 4; dy >= -4; dy--) {
            BlockPos feet = BlockPos.m_274561_(back.f_82479_, m_20186_() + dy, back.f_82481_);
            BlockState below = level.m_8055_(feet.m_7495_());
            // The block under the candidate feet must pass m_60783_ for its upward face, or this
            // height is skipped.
            if (!below.m_60783_(level, feet.m_7495_(), Direction.UP)) {
                continue;
            }
            // The feet block itself must have an empty collision shape. He keeps his yaw and gets
            // pitch 0.
            if (level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
                this.m_7678_(back.f_82479_, feet.m_123342_(), back.f_82481_, this.m_146908_(), 0.0F);
                return;
            }
        }
    }

    // ----- parts -----

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        // Returns the live array, so any change made through it reaches the parts he places and
        // routes hits through.
        return this.parts;
    }

    public GiantShigandangPart[] parts() {
        return this.parts;
    }

    /**
     * parts is still null until the constructor assigns it, so a call before then numbers only
     * him. The constructor's own call at its end then numbers the parts as id + i + 1.
     */
    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++) {
                this.parts[i].m_20234_(id + i + 1);
            }
        }
    }

    @Override
    public boolean m_6087_() {
        // On the client this always answers false; on the server it defers to super.
        return !this.m_9236_().f_46443_ && super.m_6087_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
        // Never pushes other entities.
    }

    @Override
    public void m_7334_(Entity entity) {
        // Can't be pushed.
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
        // Takes no knockback.
    }

    @Override
    protected BodyRotationControl m_7560_() {
        // The replacement control does nothing, so the only code that changes his body yaw is
        // m_8119_, turnToward and the TURN case.
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                // Yaw is set only by the actions.
            }
        };
    }

    @Override
    public void m_7023_(Vec3 input) {
        // Never walks; only vertical motion is kept.
        super.m_7023_(Vec3.f_82478_);
        // super is given a zero input, and then the horizontal velocity is cleared while the
        // vertical part is kept, so he can still fall but never drift sideways.
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
    }

    @Override
    protected void approach(LivingEntity target, double distance) {
        // He never closes in on a target; any navigation is stopped, and chooseMove's distance
        // bands decide what he does instead.
        this.m_21573_().m_26573_();
    }

    // ----- ticking -----

    @Override
    public void m_8119_() {
        // Body and head yaw are copied from his yaw after super runs, and then the parts are
        // placed, so their boxes match the pose for this tick.
        super.m_8119_();
        // Body and head always follow the yaw.
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
        placeParts();
        // The cloud check runs only on the server, while alive and enabled in config, and once per
        // 10 calls. It also needs a target and is skipped during AWAKEN, whose roar calls
        // shakeOffClouds(true).
        if (!this.m_9236_().f_46443_ && this.m_6084_() && GiantShigandangConfig.shakeOffCloud()) {
            if (++this.cloudCheck >= 10) {
                this.cloudCheck = 0;
                // While awakening, the roar does the shaking.
                if (this.m_5448_() != null && getAction() != AWAKEN) {
                    shakeOffClouds(false);
                }
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // Grown by ARM_REACH on both horizontal axes, 24 blocks upward and 3 downward, so the box
        // covers his arms at full reach.
        return this.m_20191_().m_82377_(ARM_REACH, 0.0D, ARM_REACH)
                .m_82363_(0.0D, 24.0D, 0.0D)
                .m_82363_(0.0D, -3.0D, 0.0D);
    }

    /** Age of the current stage: interpolated on the client, stage time on the server. */
    public float moveAge() {
        // The client reads actionAge with 0 partial ticks, and the server reads stageTime, so both
        // sides pass the same kind of age to the rig.
        return this.m_9236_().f_46443_ ? actionAge(0.0F) : stageTime;
    }

    // ----- animation -----

    private double[][] pose() {
        // Once the counter f_20919_ used by m_6153_ is above zero, any action other than
        // FINAL_COLLAPSE shows the collapse pose held at age 40. While dormant he holds AWAKEN's
        // first frame, and otherwise the current action and slamNear choose the pose.
        int action = getAction();
        if (this.f_20919_ > 0 && action != FINAL_COLLAPSE) {
            return GiantShigandangRig.pose(FINAL_COLLAPSE, 40.0F);
        }
        return this.isDormant()
                ? GiantShigandangRig.pose(AWAKEN, 0.0F)
                : GiantShigandangRig.pose(action, moveAge(), slamNear());
    }

    /**
     * Looks up the bone's transform in the pose and applies it to the local offset. The result is
     * turned into block units with toBlocks, and bodyPoint then places it relative to him.
     */
    private Vec3 at(double[][] pose, String bone, double x, double y, double z) {
        double[] b = GiantShigandangRig.toBlocks(
                GiantShigandangRig.apply(pose[GiantShigandangRig.bone(bone).index()], x, y, z));
        return bodyPoint(b[0], b[1], b[2]);
    }

    public Vec3 bonePoint(String bone, double x, double y, double z) {
        return at(pose(), bone, x, y, z);
    }

    /**
     * Sits two units in front of the crystal bone on its z axis; placeParts puts the crystal part
     * three units in.
     */
    public Vec3 crystalPoint(int crystal) {
        return bonePoint(CRYSTAL_BONES[crystal], 0.0D, 0.0D, -2.0D);
    }

    public Vec3 fistPoint(boolean left) {
        return bonePoint(left ? "fist_l" : "fist_r", 0.0D, 9.0D, -1.0D);
    }

    /**
     * Its position sets where the roar's sounds and particles appear, where rocks fly to during
     * the inhale, and what the dust streams aim at.
     */
    public Vec3 mouthPoint() {
        return bonePoint("jaw", 0.0D, 2.0D, -8.0D);
    }

    private void placeParts() {
        // The pose is computed once and shared by all sixteen placements, so every part sees the
        // same frame.
        double[][] pose = pose();
        this.parts[PART_TORSO].placeAt(at(pose, "chest", 0.0D, -2.0D, -2.0D));
        this.parts[PART_HEAD].placeAt(at(pose, "head", 0.0D, -5.0D, -4.0D));
        for (int s = 0; s < 2; s++) {
            String n = s == 0 ? "_r" : "_l";
            int o = s == 0 ? PART_UPPER_R : PART_UPPER_L;
            // The upper-arm part sits 20 units along its bone and the elbow part at the forearm's
            // origin. The forearm part is 16 units along the forearm, and the fist part 9 units
            // along the fist.
            this.parts[o].placeAt(at(pose, "upper_arm" + n, 0.0D, 20.0D, 0.0D));
            this.parts[o + 1].placeAt(at(pose, "forearm" + n, 0.0D, 0.0D, 0.0D));
            this.parts[o + 2].placeAt(at(pose, "forearm" + n, 0.0D, 16.0D, 0.0D));
            this.parts[o + 3].placeAt(at(pose, "fist" + n, 0.0D, 9.0D, 0.0D));
        }
        for (int c = 0; c < CRYSTALS; c++) {
            this.parts[PART_CRYSTAL + c].placeAt(at(pose, CRYSTAL_BONES[c], 0.0D, 0.0D, -3.0D));
        }
    }

    // ----- damage routing -----

    /** A hit on one of his parts: crystals take it, anything else glances off. */
    public boolean hurtFromPart(GiantShigandangPart part, DamageSource source, float amount) {
        // On the client a part hit does nothing and returns false, so the server alone decides
        // crystal wear.
        if (this.m_9236_().f_46443_) {
            return false;
        }
        if (part.isCrystal()) {
            return hurtCrystal(part.crystal(), source, amount);
        }
        // A plain part always returns false after glancing. The glance is placed at the part's
        // mid-height and sized by its width.
        glance(part.m_20182_().m_82520_(0.0D, part.m_20206_() * 0.5D, 0.0D), part.m_20205_(), source);
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage while finishing, or damage tagged f_268738_, goes straight to super. This is how
        // defeat's killing damage lands without being routed to a crystal.
        if (this.finishing || source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        // A hit nowhere near a crystal is still charged to one while any crystal lies open, so an
        // exhausted giant can be hit anywhere on him.
        if (this.m_9236_().f_46443_ || source.m_276093_(DamageTypes.f_268612_)) {
            return false;
        }
        // A hit near an intact crystal, or any hit while one lies open, goes
        // to that crystal.
        int crystal = crystalNear(source.m_7270_());
        if (crystal < 0) {
            crystal = openCrystalNearest(source.m_7270_());
        }
        if (crystal >= 0) {
            return hurtCrystal(crystal, source, amount);
        }
        Vec3 from = source.m_7270_();
        // Body hits always return false. The glance is placed at a point found from his upper body
        // and the source, or 6 blocks above his feet when the source has no position.
        glance(from != null
                        ? this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.6D, 0.0D).m_165921_(from, 0.3D)
                        : this.m_20182_().m_82520_(0.0D, 6.0D, 0.0D),
                2.0D, source);
        return false;
    }

    /** Whether this crystal lies open: all of them while he is exhausted, one
     * arm's while that arm's slam lies on the ground. */
    public boolean crystalLiesOpen(int crystal) {
        // Crystals 0 to 2 are the right arm's, following CRYSTAL_BONES. For example, crystal 4 is
        // open during SLAM_LIE_L and during EXHAUSTED, but not during SLAM_LIE_R.
        int action = getAction();
        boolean right = crystal < 3;
        return action == EXHAUSTED
                || (action == SLAM_LIE_R && right)
                || (action == SLAM_LIE_L && !right);
    }

    /** The open intact crystal nearest to {@code from} (or to him), or -1. */
    public int openCrystalNearest(@Nullable Vec3 from) {
        // Unlike crystalNear this has no reach limit: during EXHAUSTED, a hit from any distance
        // picks the closest open crystal. Ties go to the lower index because the comparison is
        // strict.
        Vec3 at = from != null ? from : this.m_20182_();
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int c = 0; c < CRYSTALS; c++) {
            if (isCrystalBroken(c) || !crystalLiesOpen(c)) {
                continue;
            }
            double d = this.parts[PART_CRYSTAL + c].m_20191_().m_82399_().m_82557_(at);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    /** Nearest intact crystal within striking reach of {@code from}. */
    public int crystalNear(@Nullable Vec3 from) {
        if (from == null) {
            return -1;
        }
        int best = -1;
        // The search starts at the squared reach, 20.25, and compares squared distances to box
        // centres, so only crystals closer than 4.5 blocks can win.
        double bestDistance = CRYSTAL_REACH * CRYSTAL_REACH;
        for (int c = 0; c < CRYSTALS; c++) {
            if (isCrystalBroken(c)) {
                continue;
            }
            double d = this.parts[PART_CRYSTAL + c].m_20191_().m_82399_().m_82557_(from);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    public boolean isElemental(DamageSource source) {
        // Three damage-type tags and three single damage types count as elemental; any of them
        // makes a crystal hit glance in hurtCrystal.
        return source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268419_)
                || source.m_269533_(DamageTypeTags.f_268725_)
                || source.m_276093_(DamageTypes.f_268515_)
                || source.m_276093_(DamageTypes.f_268530_)
                || source.m_276093_(DamageTypes.f_268493_);
    }

    /** Routes a crystal hit: elemental hits glance off without damage. */
    public boolean hurtCrystal(int crystal, DamageSource source, float amount) {
        // Nothing happens on the client, when not alive, or once the death counter has started. In
        // those cases there is no glance either.
        if (this.m_9236_().f_46443_ || !this.m_6084_() || this.f_20919_ > 0) {
            return false;
        }
        Vec3 at = this.parts[PART_CRYSTAL + crystal].m_20191_().m_82399_();
        if (isUntouchableAction(getAction())) {
            glance(at, 1.5D, source);
            return false;
        }
        // A crystal that is already broken, a hit of zero or less, and an elemental hit all glance
        // and return false.
        if (isCrystalBroken(crystal) || amount <= 0.0F || isElemental(source)) {
            glance(at, 1.5D, source);
            return false;
        }
        float effective = amount;
        // Within 10 ticks of a window's start, only the amount above the window's largest hit
        // counts. Hits of 6 at tick 100 and 9 at tick 105 count 6 and then 3. A further 8 at tick
        // 108 is ignored with no glance, and a hit at tick 110 opens a new window.
        if (this.f_19797_ - this.hitAt[crystal] < 10) {
            if (amount <= this.hitAmount[crystal]) {
                return false;
            }
            effective = amount - this.hitAmount[crystal];
            this.hitAmount[crystal] = amount;
        } else {
            this.hitAt[crystal] = this.f_19797_;
            this.hitAmount[crystal] = amount;
        }
        // Each crystal owns one sixth of max health; a max health of 600 gives each a share of
        // 100.
        float share = m_21233_() / CRYSTALS;
        this.wear[crystal] += effective;
        // Only part of each hit reaches his health before the crystal breaks.
        float take = (float) (effective * GiantShigandangConfig.crystalHitShare());
        // Keep at least one point of this crystal's share for the break.
        take = Math.min(take, Math.max(0.0F, share - this.dealt[crystal] - 1.0F));
        this.dealt[crystal] += take;
        // Wear counts whole effective hits, not the health taken; with share 100 and toughness 1.5
        // the crystal breaks once wear reaches 150.
        boolean breaks = this.wear[crystal] >= share * GiantShigandangConfig.crystalToughness();
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (breaks) {
            // The shatter pays out the rest of the crystal's share.
            take += Math.max(0.0F, share - this.dealt[crystal]);
            this.dealt[crystal] = share;
            // The bit is set before brokenCount is read below, so the hit that breaks the last
            // crystal sees all six gone.
            this.f_19804_.m_135381_(DATA_BROKEN, brokenCrystals() | (1 << crystal));
            shatter(level, at);
        } else {
            farParticles(level, new DustParticleOptions(new Vector3f(0.45F, 0.8F, 1.0F), 1.2F),
                    at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.5D, 0.5D, 0.5D, 0.1D);
            farParticles(level, ParticleTypes.f_123797_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.4D, 0.4D, 0.4D, 0.3D);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144245_,
                    SoundSource.HOSTILE, 2.0F, 0.6F + this.f_19796_.m_188501_() * 0.2F);
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof Player player) {
            m_6598_(player);
            if (breaks) {
                // lastBreaker changes only on a breaking hit by a player, so plain wear never
                // moves the kill credit.
                this.lastBreaker = player.m_20148_();
            }
        }
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
        }
        boolean allBroken = brokenCount() >= CRYSTALS;
        // Health never drops below 1 here, so crystal damage alone never kills him; only defeat
        // does.
        m_21153_(Math.max(1.0F, m_21223_() - take));
        this.bossEvent.m_142711_(m_21223_() / m_21233_());
        // With every crystal gone he goes into his finale.
        if (allBroken && this.m_6084_() && !isRaging()) {
            rage();
        }
        return true;
    }

    private void shatter(ServerLevel level, Vec3 at) {
        // Shows the break to players up to 128 blocks away, plays two sounds, and sends the
        // crystal message through tellNearby.
        farParticles(level, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50203_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, 70, 1.0D, 1.0D, 1.0D, 0.3D);
        farParticles(level, new DustParticleOptions(new Vector3f(0.55F, 0.85F, 1.0F), 2.0F),
                at.f_82479_, at.f_82480_, at.f_82481_, 40, 1.2D, 1.2D, 1.2D, 0.2D);
        farParticles(level, ParticleTypes.f_123810_,
                at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.6D, 0.6D, 0.6D, 0.25D);
        farParticles(level, ParticleTypes.f_123747_,
                at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144050_,
                SoundSource.HOSTILE, 4.0F, 0.5F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_,
                SoundSource.HOSTILE, 3.0F, 0.6F);
        tellNearby("message.wukong.giant_shigandang.crystal", ChatFormatting.AQUA);
    }

    /** Never a damage number: sparks and a clink, with a rate-limited hint. */
    private void glance(Vec3 at, double size, DamageSource source) {
        // One 4-tick limit covers every glance, from parts and from the body alike; skipped
        // glances also skip the hint.
        if (this.f_19797_ - this.lastGlance < 4) {
            return;
        }
        this.lastGlance = this.f_19797_;
        Vec3 from = source.m_7270_();
        if (from != null) {
            Vec3 toward = from.m_82546_(at);
            // The point moves toward the source by half the size, but not past the source. With
            // size 2 and a source 10 blocks off it moves 1 block; with a source 0.5 off it moves
            // 0.5. A near-zero gap leaves the point where it is.
            if (toward.m_82556_() > 1.0E-4D) {
                at = at.m_82549_(toward.m_82541_().m_82490_(Math.min(size * 0.5D, toward.m_82553_())));
            }
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        farParticles(level, ParticleTypes.f_123797_,
                at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.2D, 0.3D, 0.2D, 0.3D);
        farParticles(level, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2D, 0.2D, 0.2D, 0.1D);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12446_,
                SoundSource.HOSTILE, 1.5F, 0.6F);
        // The hint appears at most once per 400 ticks, and only when a player caused the glance.
        if (this.f_19797_ - this.lastHint > 400 && source.m_7639_() instanceof Player) {
            this.lastHint = this.f_19797_;
            tellNearby("message.wukong.giant_shigandang.glance", ChatFormatting.GRAY);
        }
    }

    // ----- effects -----

    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // These three effects are refused with false before super is asked; every other effect
        // goes on to super.
        if (effect.m_19544_() == MobEffects.f_19614_
                || effect.m_19544_() == MobEffects.f_19615_
                || effect.m_19544_() == MobEffects.f_19597_) {
            return false;
        }
        return super.m_147207_(effect, source);
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    // ----- impact effects -----

    /** Damage from one of his shockwaves. */
    void waveStrike(LivingEntity victim, float strength, Vec3 away) {
        // Damage is his f_22281_ attribute scaled by strength. It is package-private so the wave
        // entity in this package can call it.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        hurtFoe(victim, damage, away, 0.9D, 0.45D);
    }

    /** Sends particles to every player within 128 blocks, past the usual
     * particle range. */
    static void farParticles(ServerLevel level, ParticleOptions type, double x, double y, double z,
                             int count, double dx, double dy, double dz, double speed) {
        // Goes through the level's players one by one and sends to those within a squared distance
        // of 16384 (128 squared). The true flag passed to each send is what lets the particles
        // reach that far. With a count of 0, the three offsets become a direction scaled by speed,
        // which inhaling uses for its streams.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(x, y, z) < 16384.0D) {
                level.m_8624_(player, type, true, x, y, z, count, dx, dy, dz, speed);
            }
        }
    }

    private void bigDust(ServerLevel level, Vec3 at, double size) {
        // Counts grow with size and are truncated. A size of 2.5 gives 35 smoke, 15 of the second
        // kind and 55 debris.
        GiantShigandangEntity.farParticles(level, ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                (int) (14 * size), size * 0.6D, 0.4D * size, size * 0.6D, 0.07D);
        GiantShigandangEntity.farParticles(level, ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                (int) (6 * size), size * 0.5D, 0.3D * size, size * 0.5D, 0.09D);
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        // The debris uses the block state half a block below the point, and it is skipped when
        // m_60795_ is true for that state.
        if (!ground.m_60795_()) {
            GiantShigandangEntity.farParticles(level, new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, (int) (22 * size), size * 0.7D, 0.3D, size * 0.7D, 0.25D);
        }
    }

    private void farCrack(ServerLevel level, Vec3 at, double size) {
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        if (!ground.m_60795_()) {
            // Sends 30 × size debris particles from the ground block, spread by size on x and z; a
            // size of 1.2 sends 36.
            GiantShigandangEntity.farParticles(level, new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, (int) (30 * size), size, 0.2D, size, 0.2D);
        }
    }

    /** The floor height at a point, searched a few blocks around his feet;
     * his own height if none is found. */
    private double groundAt(double x, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The search always starts from his own feet height, not the point's, so floors more than
        // 4 below or 3 above him are not found. The first match wins: a block with a non-empty
        // collision shape under an empty one. If he stands at y 64.0 on a floor whose top block is
        // at 62, it returns 63.
        for (int dy = 3; dy >= -4; dy--) {
            pos.m_122178_(Mth.m_14107_(x), Mth.m_14107_(this.m_20186_()) + dy, Mth.m_14107_(z));
            BlockState state = this.m_9236_().m_8055_(pos.m_7495_());
            if (!state.m_60812_(this.m_9236_(), pos.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83281_()) {
                return pos.m_123342_();
            }
        }
        return this.m_20186_();
    }

    /**
     * A fist hitting the ground: area damage, dust, debris, sound and a quake;
     * {@code big} adds a bigger blast and {@code waves} sends shockwaves out.
     */
    private void fistImpact(ServerLevel level, boolean left, double radius, float strength,
                            boolean waves, boolean big) {
        Vec3 fist = fistPoint(left);
        // The fist is projected straight down onto the floor found by groundAt, and all damage and
        // effects are centred there.
        Vec3 ground = new Vec3(fist.f_82479_, groundAt(fist.f_82479_, fist.f_82481_), fist.f_82481_);
        strikeAround(ground, radius, strength, 1.3D, 0.55D);
        bigDust(level, ground, big ? 5.0D : 3.5D);
        if (big) {
            GiantShigandangEntity.farParticles(level, ParticleTypes.f_123812_,
                    ground.f_82479_, ground.f_82480_ + 1.0D, ground.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        GiantShigandangEntity.farParticles(level, ParticleTypes.f_123813_,
                ground.f_82479_, ground.f_82480_ + 0.8D, ground.f_82481_, big ? 6 : 4, 2.4D, 0.5D, 2.4D, 0.0D);
        GiantShigandangEntity.farParticles(level, ParticleTypes.f_123777_,
                ground.f_82479_, ground.f_82480_ + 0.5D, ground.f_82481_, big ? 12 : 7, 2.4D, 0.5D, 2.4D, 0.015D);
        BlockState earth = level.m_8055_(BlockPos.m_274561_(ground.f_82479_, ground.f_82480_ - 0.5D, ground.f_82481_));
        if (!earth.m_60795_()) {
            GiantShigandangEntity.farParticles(level, new BlockParticleOption(ParticleTypes.f_123794_, earth),
                    ground.f_82479_, ground.f_82480_ + 0.5D, ground.f_82481_, big ? 110 : 70, 2.6D, 0.8D, 2.6D, 0.5D);
        }
        level.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 4.0F, 0.45F + this.f_19796_.m_188501_() * 0.1F);
        level.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_11668_,
                SoundSource.HOSTILE, 2.0F, 0.4F);
        // Every impact sends a quake event; m_7822_ records it on clients.
        level.m_7605_(this, big ? EVENT_QUAKE_BIG : EVENT_QUAKE);
        if (waves) {
            // The wave is started at the ground point with the configured reach;
            // GiantShigandangWave handles the spread.
            GiantShigandangWave.spawn(this, ground, GiantShigandangConfig.shockwaveReach(), 0.6F);
        }
    }

    /** Damage along one arm, from the shoulder to past the fist. */
    private void armStrike(boolean left, float strength, double width) {
        // The shoulder point is 6 units along the upper arm and the elbow is the forearm's origin.
        // The fist end is 18 units along the fist bone, 2 in front, so the strike reaches past the
        // fist. The lower segment uses a multiplier of 1.6 and the upper 1.2.
        double[][] pose = pose();
        String n = left ? "_l" : "_r";
        Vec3 shoulder = at(pose, "upper_arm" + n, 0.0D, 6.0D, 0.0D);
        Vec3 elbow = at(pose, "forearm" + n, 0.0D, 0.0D, 0.0D);
        Vec3 fistEnd = at(pose, "fist" + n, 0.0D, 18.0D, -2.0D);
        // Forearm and fist first, then the upper arm.
        strikeLine(elbow, fistEnd, width, strength, 1.6D);
        strikeLine(shoulder, elbow, width, strength, 1.2D);
    }

    // ----- scripted-runner hooks -----

    public void holdMoves(int ticks) {
        // Writes moveCooldown directly; a value set here is overwritten only by code outside this
        // class.
        this.moveCooldown = ticks;
    }

    public void skipArrival() {
        // Wakes him at once, without the awakening.
        setAsleep(false);
    }

    public void setAsleep(boolean asleep) {
        // The flag and the synced value are changed together. Passing true makes the next
        // chooseMove start AWAKEN, just as a fresh spawn does.
        this.awakenPending = asleep;
        this.f_19804_.m_135381_(DATA_DORMANT, asleep);
    }

    // ----- AI core -----

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // A pending awakening comes before any attack, and it is cleared before AWAKEN starts.
        if (this.awakenPending) {
            this.awakenPending = false;
            return startMove(AWAKEN);
        }
        // The distance is horizontal, since it is measured to his x and z at the target's own
        // height.
        double flat = Math.sqrt(target.m_20275_(this.m_20185_(), target.m_20186_(), this.m_20189_()));
        // off is wrapped into the range -180 to 180. Its sign also decides which arm slams in
        // slamFor.
        float off = Mth.m_14177_(yawTo(target.m_20182_()) - this.m_146908_());
        // More than 50 degrees off and more than 3 blocks away, he swipes or turns instead of
        // choosing an attack.
        if (Math.abs(off) > 50.0F && flat > 3.0D) {
            // A target to the side is sometimes swiped; otherwise he turns.
            if (Math.abs(off) <= 125.0F && flat >= 8.0D && flat <= ARM_REACH
                    && !(this.sameMoveCount >= 2 && this.lastMove == SWIPE_WIND_R)
                    && this.f_19796_.m_188503_(5) < 3) {
                return startMove(SWIPE_WIND_R);
            }
            return startMove(TURN);
        }
        List<int[]> options = new ArrayList<>();
        // Each option holds a move and its weight. At 15 blocks with no repeats, the weights are
        // slam 4, inhale 1, swipe 3 and pound 2, for a total of 10.
        if (flat <= ARM_REACH) {
            // Slams and the inhale only from 11 blocks out.
            if (flat >= 11.0D) {
                options.add(new int[]{slamFor(target), 4});
                options.add(new int[]{INHALE_REAR, 1});
            }
            options.add(new int[]{SWIPE_WIND_R, 3});
            options.add(new int[]{POUND_RAISE, flat < 11.0D ? 3 : 2});
        } else if (flat <= GiantShigandangConfig.shockwaveReach() + 4.0D) {
            options.add(new int[]{POUND_RAISE, 4});
            options.add(new int[]{INHALE_REAR, 3});
        } else if (flat <= INHALE_REACH) {
            options.add(new int[]{INHALE_REAR, 1});
        } else {
            // Beyond INHALE_REACH nothing starts and false is returned.
            return false;
        }
        int total = 0;
        for (int[] o : options) {
            // A family that has already started twice in a row gives no weight, so a third pick of
            // it cannot happen.
            if (this.sameMoveCount >= 2 && sameKind(o[0], this.lastMove)) {
                continue;
            }
            total += o[1];
        }
        // If every option is excluded, for instance a far target whose only option, the inhale,
        // has already repeated twice, no move starts.
        if (total == 0) {
            return false;
        }
        // The roll walks the same filtered list. In the 10-weight case, rolls 0 to 3 slam, 4
        // inhales, 5 to 7 swipe and 8 to 9 pound.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            if (this.sameMoveCount >= 2 && sameKind(o[0], this.lastMove)) {
                continue;
            }
            roll -= o[1];
            if (roll < 0) {
                return startMove(o[0]);
            }
        }
        return false;
    }

    /** The arm that slams: the right one for a target on the positive side. */
    public int slamFor(LivingEntity target) {
        float off = Mth.m_14177_(yawTo(target.m_20182_()) - this.m_146908_());
        // An off of exactly 0 counts as negative and picks the left slam.
        return off > 0.0F ? SLAM_RAISE_R : SLAM_RAISE_L;
    }

    private static boolean sameKind(int move, int other) {
        // The two slam arms form one family, so alternating arms still adds to the repeat count.
        boolean slamMove = move == SLAM_RAISE_L || move == SLAM_RAISE_R;
        boolean slamOther = other == SLAM_RAISE_L || other == SLAM_RAISE_R;
        return move == other || (slamMove && slamOther);
    }

    public boolean startMove(int move) {
        LivingEntity target = this.m_5448_();
        switch (move) {
            // AWAKEN and TURN return early, so they do not touch lastMove or sameMoveCount, and a
            // turn between two swipes does not break their run.
            case AWAKEN -> {
                this.awakenPending = false;
                this.f_19804_.m_135381_(DATA_DORMANT, false);
                start(AWAKEN, 90);
                return true;
            }
            case TURN -> {
                this.turnFrom = this.m_146908_();
                float wanted = target != null ? yawTo(target.m_20182_()) : this.m_146908_();
                // The turn is clamped to 75 degrees each way: with 120 degrees wanted, turnTo is
                // turnFrom plus 75. Without a target turnTo equals turnFrom.
                this.turnTo = this.turnFrom + Mth.m_14036_(Mth.m_14177_(wanted - this.turnFrom), -75.0F, 75.0F);
                start(TURN, 30);
                return true;
            }
            case SLAM_RAISE_R, SLAM_RAISE_L -> start(move, 96);
            case POUND_RAISE -> {
                // A directly chosen pound always gets the long rest, undoing any SHORT_REST left
                // over from a swipe pair.
                this.restTicks = LONG_REST;
                start(POUND_RAISE, 28);
            }
            case INHALE_REAR -> start(INHALE_REAR, 26);
            case SWIPE_WIND_R -> start(SWIPE_WIND_R, 18);
            // Unknown moves start nothing and leave the repeat counters alone.
            default -> {
                return false;
            }
        }
        // sameKind already covers equality, so this counts up for any move in the last move's
        // family and starts again at 1 for a new family. For example, swipe then swipe gives 2.
        if (move != this.lastMove && !sameKind(move, this.lastMove)) {
            this.sameMoveCount = 1;
        } else {
            this.sameMoveCount++;
        }
        this.lastMove = move;
        return true;
    }

    private float yawTo(Vec3 at) {
        // atan2 of the z and x gaps, converted to degrees, minus 90. A target straight along +z
        // gives 0 and one along +x gives -90.
        return (float) (Mth.m_14136_(at.f_82481_ - this.m_20189_(), at.f_82479_ - this.m_20185_()) * 57.29577951308232D) - 90.0F;
    }

    private void turnToward(float yaw, float step) {
        float now = this.m_146908_();
        // Moves at most step degrees along the shorter way; at 2 degrees per tick, a 30-degree gap
        // takes 15 ticks to close.
        float next = now + Mth.m_14036_(Mth.m_14177_(yaw - now), -step, step);
        this.m_146922_(next);
        this.f_20883_ = next;
        this.f_20885_ = next;
    }

    /** The yaw that brings the slamming fist down on the target, blending the
     * far and near landing points by {@code near}. */
    private float slamAim(LivingEntity target, boolean left, float near) {
        double[] far = left ? SLAM_LAND_L : SLAM_LAND_R;
        double[] close = left ? SLAM_LAND_NEAR_L : SLAM_LAND_NEAR_R;
        // The landing offset is blended between the far and near points by near. The angle of that
        // offset, atan2 of its x over its z, is added to the bearing toward the target, so the
        // fist rather than his centre lines up. An offset of 6 by 6 gives 45 degrees.
        double l = far[0] + (close[0] - far[0]) * near;
        double f = far[2] + (close[2] - far[2]) * near;
        float lean = (float) Math.toDegrees(Math.atan2(l, f));
        return yawTo(target.m_20182_()) + lean;
    }

    /** The slam's closeness: 0 with the target at the far landing distance,
     * 1 at the near one, clamped between. */
    private float slamNearFor(LivingEntity target, boolean left) {
        double[] far = left ? SLAM_LAND_L : SLAM_LAND_R;
        double[] close = left ? SLAM_LAND_NEAR_L : SLAM_LAND_NEAR_R;
        double farDistance = Math.sqrt(far[0] * far[0] + far[2] * far[2]);
        double nearDistance = Math.sqrt(close[0] * close[0] + close[2] * close[2]);
        double d = Math.sqrt(target.m_20275_(this.m_20185_(), target.m_20186_(), this.m_20189_()));
        // This is how far the target's horizontal distance falls between the far and near landing
        // distances. With far 20, near 12 and the target at 16 it gives 0.5. Anything nearer than
        // 12 clamps to 1, and anything beyond 20 clamps to 0.
        return (float) Mth.m_14008_((farDistance - d) / (farDistance - nearDistance), 0.0D, 1.0D);
    }

    // Where the slamming fist lands, at full reach and at its nearest.
    public static final double[] SLAM_LAND_R =
            GiantShigandangRig.point(SLAM_DOWN_R, 8.0F, "fist_r", 0.0D, 9.0D, -1.0D);
    /**
     * These are computed once at class load from the rig's SLAM_DOWN pose at age 8. The near pair
     * passes an extra 1.0F to the rig. slamAim and slamNearFor read only indices 0 and 2.
     */
    public static final double[] SLAM_LAND_L =
            GiantShigandangRig.point(SLAM_DOWN_L, 8.0F, "fist_l", 0.0D, 9.0D, -1.0D);
    public static final double[] SLAM_LAND_NEAR_R =
            GiantShigandangRig.point(SLAM_DOWN_R, 8.0F, 1.0F, "fist_r", 0.0D, 9.0D, -1.0D);
    public static final double[] SLAM_LAND_NEAR_L =
            GiantShigandangRig.point(SLAM_DOWN_L, 8.0F, 1.0F, "fist_l", 0.0D, 9.0D, -1.0D);

    // ----- per-tick acting -----

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // still() runs before each action's per-tick work.
        still();
        switch (action) {
            case AWAKEN -> awakening(level, t);
            case TURN -> {
                // Ticks 6 to 24 map onto 0 to 1 and are then smoothed. At tick 15, f is 0.5 and
                // the yaw is halfway. The yaw is held at turnTo from tick 24 to the end of the
                // 30-tick turn.
                float f = Mth.m_14036_((t - 6) / 18.0F, 0.0F, 1.0F);
                f = f * f * (3.0F - 2.0F * f);
                float yaw = Mth.m_14189_(f, this.turnFrom, this.turnTo);
                this.m_146922_(yaw);
                this.f_20883_ = yaw;
                this.f_20885_ = yaw;
                if (t == 10 || t == 20) {
                    rumble(level, 0.6F);
                }
                // Near the end of the turn, dust rises under both fists and a quake is sent, as if
                // he had set his weight down.
                if (t == 26) {
                    for (boolean left : new boolean[]{false, true}) {
                        Vec3 fist = fistPoint(left);
                        bigDust(level, new Vec3(fist.f_82479_, groundAt(fist.f_82479_, fist.f_82481_), fist.f_82481_), 2.5D);
                    }
                    level.m_7605_(this, EVENT_QUAKE);
                }
            }
            case SLAM_RAISE_R, SLAM_RAISE_L -> {
                // The aim and DATA_NEAR follow the target for the first 70 of the raise's 96
                // ticks. After that they stay fixed for the rest of the raise and the whole fall.
                if (target != null && t < 70) {
                    boolean left = action == SLAM_RAISE_L;
                    // The landing point follows the target while the arm is raised.
                    float near = slamNearFor(target, left);
                    this.f_19804_.m_135381_(DATA_NEAR, near);
                    turnToward(slamAim(target, left, near), 1.5F);
                }
                if (t == 0) {
                    rumble(level, 0.8F);
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 10.0D, this.m_20189_(), SoundEvents.f_12363_,
                            SoundSource.HOSTILE, 3.0F, 0.35F);
                }
                if (t == 10) {
                    Vec3 fist = fistPoint(action == SLAM_RAISE_L);
                    bigDust(level, new Vec3(fist.f_82479_, groundAt(fist.f_82479_, fist.f_82481_), fist.f_82481_), 2.5D);
                }
            }
            case SLAM_DOWN_R, SLAM_DOWN_L -> {
                // The arm strikes along its path for the rest of the descent.
                if (t >= 3) {
                    armStrike(action == SLAM_DOWN_L, 1.0F, 4.5D);
                }
                if (t == 1) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 12.0D, this.m_20189_(), SoundEvents.f_12317_,
                            SoundSource.HOSTILE, 4.0F, 0.3F);
                }
            }
            case SLAM_LIE_R, SLAM_LIE_L -> {
                // Dust rises from the resting fist at ticks 10, 30, 50 and so on while the arm
                // lies on the ground.
                if (t % 20 == 10) {
                    Vec3 fist = fistPoint(action == SLAM_LIE_L);
                    GiantShigandangEntity.farParticles(level, ParticleTypes.f_123777_,
                            fist.f_82479_, fist.f_82480_, fist.f_82481_, 2, 1.5D, 0.5D, 1.5D, 0.01D);
                }
            }
            case POUND_RAISE, SWIPE_TO_POUND -> {
                if (target != null) {
                    turnToward(yawTo(target.m_20182_()), 2.0F);
                }
                if (t == 0) {
                    rumble(level, 0.8F);
                }
                // SWIPE_TO_POUND turns and rumbles like POUND_RAISE but raises no dust at tick 8.
                if (t == 8 && action == POUND_RAISE) {
                    for (boolean left : new boolean[]{false, true}) {
                        Vec3 fist = fistPoint(left);
                        bigDust(level, new Vec3(fist.f_82479_, groundAt(fist.f_82479_, fist.f_82481_), fist.f_82481_), 2.5D);
                    }
                }
            }
            case POUND_1, POUND_2 -> {
                // Both arms strike on each tick from tick 4 of each 8-tick pound.
                if (t >= 4) {
                    armStrike(false, 1.0F, 4.0D);
                    armStrike(true, 1.0F, 4.0D);
                }
            }
            case EXHAUSTED -> {
                // A sound plays at ticks 15, 45, 75 and so on for as long as the rest lasts.
                if (t % 30 == 15) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 8.0D, this.m_20189_(), SoundEvents.f_12362_,
                            SoundSource.HOSTILE, 2.0F, 0.35F);
                }
            }
            case SWIPE_WIND_R, SWIPE_WIND_L -> {
                if (target != null) {
                    turnToward(yawTo(target.m_20182_()), 2.0F);
                }
                if (t == 2) {
                    rumble(level, 0.6F);
                }
            }
            case SWIPE_R, SWIPE_L -> {
                boolean left = action == SWIPE_L;
                // The swiping arm strikes and cracks the ground on ticks 3 to 12 of its 14.
                if (t >= 3 && t <= 12) {
                    armStrike(left, 1.0F, 5.0D);
                    // The ground cracks under the sweeping fist.
                    Vec3 fist = fistPoint(left);
                    farCrack(level, new Vec3(fist.f_82479_, groundAt(fist.f_82479_, fist.f_82481_), fist.f_82481_), 1.5D);
                    GiantShigandangEntity.farParticles(level, ParticleTypes.f_123796_,
                            fist.f_82479_, fist.f_82480_ - 1.5D, fist.f_82481_, 4, 1.0D, 0.3D, 1.0D, 0.03D);
                }
                if (t == 2) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 8.0D, this.m_20189_(), SoundEvents.f_12317_,
                            SoundSource.HOSTILE, 4.0F, 0.35F);
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 8.0D, this.m_20189_(), SoundEvents.f_12357_,
                            SoundSource.HOSTILE, 3.0F, 0.4F);
                }
            }
            case INHALE_REAR -> {
                if (target != null) {
                    turnToward(yawTo(target.m_20182_()), 2.0F);
                }
                if (t == 6) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 12.0D, this.m_20189_(), SoundEvents.f_215772_,
                            SoundSource.HOSTILE, 4.0F, 0.4F);
                }
            }
            // The whole pull, the dust streams and the flying rocks are handled by inhaling.
            case INHALE_SUCK -> inhaling(level, t);
            case FINAL_RAISE -> {
                if (t == 0) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_() + 12.0D, this.m_20189_(), SoundEvents.f_12363_,
                            SoundSource.HOSTILE, 5.0F, 0.3F);
                    level.m_7605_(this, EVENT_QUAKE_BIG);
                }
            }
            case FINAL_SLAM -> {
                // Over the 120-tick slam this fires at ticks 21, 51, 81 and 111. Each time both
                // fists land with waves and rocks fall.
                if (t % 30 == 21) {
                    fistImpact(level, false, 4.5D, 1.0F, true, true);
                    fistImpact(level, true, 4.5D, 1.0F, true, true);
                    fallingRocks(level, 8);
                }
            }
            case FINAL_COLLAPSE -> {
                if (t == 7) {
                    for (boolean left : new boolean[]{false, true}) {
                        Vec3 fist = fistPoint(left);
                        bigDust(level, new Vec3(fist.f_82479_, groundAt(fist.f_82479_, fist.f_82481_), fist.f_82481_), 4.0D);
                    }
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_,
                            SoundSource.HOSTILE, 4.0F, 0.35F);
                    level.m_7605_(this, EVENT_QUAKE_BIG);
                }
                // Rocks fall every 4 ticks through the 40-tick collapse, and the dust and quake
                // come at tick 7.
                if (t % 4 == 0) {
                    fallingRocks(level, 3);
                }
            }
        }
    }

    // ----- finish / follow -----

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains: a slam goes raise 96, down 8, lie 130, recover 24, then rest 22. A pound goes
        // raise 28, pound 8, lift 14, pound 8, then EXHAUSTED for restTicks, recover 30, rest 26.
        // A swipe goes wind 18, swipe 14, wind 14, swipe 14, then SWIPE_TO_POUND 20 into the
        // pound. The inhale goes rear 26, suck 80, close 20, rest 20. The finale goes raise 24,
        // slam 120, collapse 40, then defeat.
        switch (action) {
            case AWAKEN -> rest(20);
            case TURN -> rest(4);
            case SLAM_RAISE_R -> start(SLAM_DOWN_R, 8);
            case SLAM_DOWN_R, SLAM_DOWN_L -> {
                boolean left = action == SLAM_DOWN_L;
                // The landing strikes along the arm once more and then makes a big impact without
                // shockwaves, before the arm lies open for 130 ticks.
                armStrike(left, 1.0F, 4.5D);
                fistImpact(level, left, 5.0D, 1.2F, false, true);
                start(left ? SLAM_LIE_L : SLAM_LIE_R, 130);
            }
            case SLAM_LIE_R -> start(SLAM_RECOVER_R, 24);
            case SLAM_LIE_L -> start(SLAM_RECOVER_L, 24);
            case SLAM_RECOVER_R, SLAM_RECOVER_L -> rest(22);
            case SLAM_RAISE_L -> start(SLAM_DOWN_L, 8);
            case POUND_RAISE -> start(POUND_1, 8);
            case SWIPE_TO_POUND -> start(POUND_1, 8);
            case POUND_1 -> {
                // Each pound ends with both fists landing and sending shockwaves, but without the
                // big blast.
                fistImpact(level, false, 4.5D, 1.0F, true, false);
                fistImpact(level, true, 4.5D, 1.0F, true, false);
                start(POUND_LIFT, 14);
            }
            case POUND_LIFT -> start(POUND_2, 8);
            case POUND_2 -> {
                fistImpact(level, false, 4.5D, 1.0F, true, false);
                fistImpact(level, true, 4.5D, 1.0F, true, false);
                start(EXHAUSTED, this.restTicks);
                // The message depends on which rest was chosen, so players learn whether the long
                // or short opening follows.
                tellNearby(this.restTicks >= LONG_REST
                        ? "message.wukong.giant_shigandang.worn_out"
                        : "message.wukong.giant_shigandang.rests", ChatFormatting.AQUA);
            }
            case EXHAUSTED -> start(EXHAUSTED_RECOVER, 30);
            case EXHAUSTED_RECOVER -> rest(26);
            case SWIPE_WIND_R -> start(SWIPE_R, 14);
            case SWIPE_R -> start(SWIPE_WIND_L, 14);
            case SWIPE_WIND_L -> start(SWIPE_L, 14);
            case SWIPE_L -> {
                // The swipe pair flows straight into a pound, with a short rest after it.
                this.restTicks = SHORT_REST;
                start(SWIPE_TO_POUND, 20);
            }
            case INHALE_REAR -> start(INHALE_SUCK, 80);
            case INHALE_SUCK -> start(INHALE_CLOSE, 20);
            case INHALE_CLOSE -> rest(20);
            case FINAL_RAISE -> start(FINAL_SLAM, 120);
            case FINAL_SLAM -> start(FINAL_COLLAPSE, 40);
            // Collapse ends in defeat, which kills him through the finishing path.
            case FINAL_COLLAPSE -> defeat(level);
            default -> rest(20);
        }
    }

    // ----- awakening -----

    private void awakening(ServerLevel level, int t) {
        // AWAKEN lasts 90 ticks. For ticks 0 to 55, rocks fall every 3 ticks, and every 8 ticks
        // the ground rumbles, cracks under both fists and his feet, and a quake is sent. The roar
        // comes at tick 62.
        if (t == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_215781_,
                    SoundSource.HOSTILE, 5.0F, 0.5F);
        }
        // Rocks fall and the ground cracks while he wakes.
        if (t < 56) {
            if (t % 3 == 0) {
                fallingRocks(level, 2);
            }
            if (t % 8 == 0) {
                rumble(level, 0.7F);
                for (boolean left : new boolean[]{false, true}) {
                    Vec3 fist = fistPoint(left);
                    farCrack(level, new Vec3(fist.f_82479_, groundAt(fist.f_82479_, fist.f_82481_), fist.f_82481_), 2.5D);
                }
                farCrack(level, this.m_20182_(), 4.0D);
                level.m_7605_(this, EVENT_QUAKE);
            }
        }
        if (t == 62) {
            roar(level);
        }
    }

    private void roar(ServerLevel level) {
        // The sounds and particles come from the mouth point. The roar also sends a big quake and
        // shakes foes off their clouds with the roar message.
        Vec3 mouth = mouthPoint();
        level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, SoundEvents.f_12363_,
                SoundSource.HOSTILE, 6.0F, 0.3F);
        level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, SoundEvents.f_215769_,
                SoundSource.HOSTILE, 4.0F, 0.5F);
        farParticles(level, ParticleTypes.f_235902_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        GiantShigandangEntity.farParticles(level, ParticleTypes.f_123796_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                30, 1.5D, 1.0D, 1.5D, 0.15D);
        level.m_7605_(this, EVENT_QUAKE_BIG);
        shakeOffClouds(true);
    }

    /** Makes the somersault clouds of nearby foes vanish, telling riding
     * players why; does nothing when the config turns it off. */
    private void shakeOffClouds(boolean roar) {
        if (!GiantShigandangConfig.shakeOffCloud()) {
            return;
        }
        // Searches 48 blocks to each side and 32 up and down. Clouds with no rider, or whose rider
        // isFoe rejects, are left alone.
        for (SomersaultCloudEntity cloud : this.m_9236_().m_45976_(
                SomersaultCloudEntity.class, this.m_20191_().m_82377_(48.0D, 32.0D, 48.0D))) {
            LivingEntity rider = cloud.m_6688_();
            if (rider == null || !isFoe(rider)) {
                continue;
            }
            cloud.vanish();
            if (rider instanceof ServerPlayer player) {
                // Riding players get the message through m_5661_ with true. The roar and the
                // periodic check use different message keys.
                player.m_5661_(Component.m_237115_(roar
                        ? "message.wukong.giant_shigandang.cloud_roar"
                        : "message.wukong.giant_shigandang.cloud").m_130940_(ChatFormatting.GRAY), true);
            }
        }
    }

    private void rumble(ServerLevel level, float volume) {
        // The volume argument scales loudness as 3 × volume, and the dust ring around his feet
        // stays the same size.
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_215780_,
                SoundSource.HOSTILE, 3.0F * volume, 0.5F);
        GiantShigandangEntity.farParticles(level, ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(),
                12, 4.0D, 0.2D, 4.0D, 0.02D);
    }

    private void fallingRocks(ServerLevel level, int count) {
        BlockState stone = Blocks.f_152496_.m_49966_();
        for (int i = 0; i < count; i++) {
            // Each rock is placed at a random point in bodyPoint's frame: ±15 on the first axis,
            // 12 to 20 on the second and ±4 on the third.
            Vec3 from = bodyPoint((this.f_19796_.m_188500_() - 0.5D) * 30.0D,
                    12.0D + this.f_19796_.m_188500_() * 8.0D,
                    (this.f_19796_.m_188500_() - 0.5D) * 8.0D);
            GiantShigandangEntity.farParticles(level, new BlockParticleOption(ParticleTypes.f_123814_, stone),
                    from.f_82479_, from.f_82480_, from.f_82481_, 4, 1.0D, 0.5D, 1.0D, 0.0D);
            GiantShigandangEntity.farParticles(level, new BlockParticleOption(ParticleTypes.f_123794_, stone),
                    from.f_82479_, from.f_82480_, from.f_82481_, 3, 0.6D, 0.4D, 0.6D, 0.05D);
        }
    }

    // ----- the inhale -----

    private void inhaling(ServerLevel level, int t) {
        Vec3 mouth = mouthPoint();
        // Foes are pulled toward a point 8 units along bodyPoint's third axis, not toward the
        // mouth. Only the horizontal gap counts.
        Vec3 pullTo = bodyPoint(0.0D, 0.0D, 8.0D);
        // Foes between 9 and 46 blocks out are pulled in, harder the closer they are.
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(INHALE_REACH, 12.0D, INHALE_REACH), this::isFoe)) {
            Vec3 to = new Vec3(pullTo.f_82479_ - foe.m_20185_(), 0.0D, pullTo.f_82481_ - foe.m_20189_());
            double distance = to.m_82553_();
            if (distance < 9.0D || distance > INHALE_REACH) {
                continue;
            }
            // The pull falls off linearly from 0.085 at 9 blocks to 0.05 at 46. At 27.5 blocks,
            // (27.5 - 9) / 37 = 0.5, so the pull is 0.0675. Each pulled foe also gets 0.004 upward
            // and has f_19864_ set after its motion changes.
            double strength = 0.085D - 0.035D * Mth.m_14008_((distance - 9.0D) / 37.0D, 0.0D, 1.0D);
            Vec3 pull = to.m_82541_().m_82490_(strength);
            foe.m_20256_(foe.m_20184_().m_82520_(pull.f_82479_, 0.004D, pull.f_82481_));
            foe.f_19864_ = true;
        }
        // Twenty dust streams per tick start within 110 degrees either side of his yaw, 7 to 45
        // blocks out at ground height. Each is aimed at the mouth with a count of 0, so it travels
        // along that direction.
        for (int i = 0; i < 20; i++) {
            double angle = Math.toRadians(this.m_146908_() + (this.f_19796_.m_188500_() - 0.5D) * 220.0D);
            double r = 7.0D + this.f_19796_.m_188500_() * 38.0D;
            double x = this.m_20185_() - Math.sin(angle) * r;
            double z = this.m_20189_() + Math.cos(angle) * r;
            // Dust streams from the ground toward his mouth.
            double ground = groundAt(x, z);
            double y = ground + 0.2D + this.f_19796_.m_188500_() * 1.8D;
            Vec3 d = mouth.m_82492_(x, y, z).m_82541_();
            double speed = 0.9D + this.f_19796_.m_188500_() * 0.9D;
            farParticles(level, ParticleTypes.f_123796_, x, y, z, 0, d.f_82479_, d.f_82480_, d.f_82481_, speed);
            if (i % 2 == 0) {
                farParticles(level, ParticleTypes.f_123777_, x, y, z, 0, d.f_82479_, d.f_82480_, d.f_82481_, 0.45D);
            }
            if (i % 3 == 0) {
                BlockState grit = level.m_8055_(BlockPos.m_274561_(x, ground - 0.5D, z));
                if (!grit.m_60795_()) {
                    farParticles(level, new BlockParticleOption(ParticleTypes.f_123794_, grit),
                            x, ground + 0.2D, z, 0, d.f_82479_, d.f_82480_ + 0.15D, d.f_82481_, speed * 0.8D);
                }
            }
        }
        farParticles(level, ParticleTypes.f_123796_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                6, 1.6D, 1.2D, 1.6D, 0.02D);
        farParticles(level, ParticleTypes.f_123777_, mouth.f_82479_, mouth.f_82480_ - 1.0D, mouth.f_82481_,
                3, 1.2D, 0.8D, 1.2D, 0.01D);
        // Rocks torn from the ground fly into his mouth.
        if (t % 2 == 0 && t < 62) {
            double angle = Math.toRadians(this.m_146908_() + (this.f_19796_.m_188500_() - 0.5D) * 170.0D);
            double r = 9.0D + this.f_19796_.m_188500_() * 30.0D;
            double x = this.m_20185_() - Math.sin(angle) * r;
            double z = this.m_20189_() + Math.cos(angle) * r;
            Vec3 from = new Vec3(x, groundAt(x, z) + 0.2D, z);
            farCrack(level, from, 1.2D);
            farParticles(level, ParticleTypes.f_123796_, from.f_82479_, from.f_82480_ + 0.3D, from.f_82481_,
                    6, 0.6D, 0.2D, 0.6D, 0.04D);
            GiantShigandangRock.spawn(level, from, mouth,
                    20 + this.f_19796_.m_188503_(18), 0.6F + this.f_19796_.m_188501_() * 1.3F);
        }
        if (t % 20 == 0) {
            level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, SoundEvents.f_11886_,
                    SoundSource.HOSTILE, 4.0F, 0.5F);
        }
    }

    // ----- rage and death -----

    private void rage() {
        // Health drops straight to 1 and the bar is updated before the finale starts. With the
        // finale running, isUntouchableAction blocks all damage until defeat sets finishing.
        m_21153_(1.0F);
        this.bossEvent.m_142711_(m_21223_() / m_21233_());
        start(FINAL_RAISE, 24);
        tellNearby("message.wukong.giant_shigandang.rage", ChatFormatting.RED);
    }

    private void defeat(ServerLevel level) {
        // Credit goes to the breaker only if that UUID is found as a player in this level;
        // otherwise the other damage source is used.
        Player breaker = this.lastBreaker == null ? null : level.m_46003_(this.lastBreaker);
        DamageSource source = breaker != null ? m_269291_().m_269075_(breaker) : m_269291_().m_287172_();
        if (breaker != null) {
            m_6598_(breaker);
        }
        // finishing lets the killing blow past m_6469_ and isUntouchableAction. The finally block
        // clears it even if the death handling throws.
        this.finishing = true;
        try {
            m_21153_(0.0F);
            m_6667_(source);
        } finally {
            this.finishing = false;
        }
    }

    @Override
    protected void m_6153_() {
        // The counter is raised on both sides before the side check, so pose() on clients also
        // switches to the collapse frame.
        this.f_20919_++;
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Rocks fall every 3 ticks, and every 10 ticks there is a rumble with a wide ring of
        // particles.
        if (this.f_20919_ % 3 == 0) {
            fallingRocks(level, 4);
        }
        if (this.f_20919_ % 10 == 0) {
            rumble(level, 0.8F);
            farParticles(level, ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                    12, 10.0D, 1.0D, 6.0D, 0.01D);
        }
        // At DEATH_TICKS (70), with m_213877_ false, a last burst of particles and a sound play
        // and he is removed with KILLED.
        if (this.f_20919_ >= DEATH_TICKS && !m_213877_()) {
            farParticles(level, ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 6.0D, this.m_20189_(),
                    80, 12.0D, 6.0D, 6.0D, 0.05D);
            farParticles(level, ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                    60, 14.0D, 1.0D, 8.0D, 0.03D);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_,
                    SoundSource.HOSTILE, 3.0F, 0.4F);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // ----- events -----

    @Override
    public void m_7822_(byte id) {
        if (id == EVENT_QUAKE || id == EVENT_QUAKE_BIG) {
            // The level's game time, strength and his position are stored in the shared client
            // statics. Other event ids go to super.
            clientQuakeTime = this.m_9236_().m_46467_();
            clientQuakeStrength = id == EVENT_QUAKE_BIG ? 1.0F : 0.6F;
            clientQuakeAt = this.m_20182_();
            return;
        }
        super.m_7822_(id);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Every rock inside his reach box is removed, but only waves whose owner is him.
        AABB area = this.m_20191_().m_82377_(GiantShigandangConfig.shockwaveReach() + 8.0D, 24.0D,
                GiantShigandangConfig.shockwaveReach() + 8.0D);
        level.m_45976_(GiantShigandangRock.class, area).forEach(Entity::m_146870_);
        for (GiantShigandangWave wave : level.m_45976_(GiantShigandangWave.class, area)) {
            if (wave.owner() == this) {
                wave.m_146870_();
            }
        }
    }

    // ----- persistence -----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The broken mask, each crystal's wear and paid-out health, the pending awakening and the
        // last breaker are written. The lists are in crystal order.
        tag.m_128405_("Broken", brokenCrystals());
        ListTag wears = new ListTag();
        ListTag dealts = new ListTag();
        for (int i = 0; i < CRYSTALS; i++) {
            wears.add(FloatTag.m_128566_(this.wear[i]));
            dealts.add(FloatTag.m_128566_(this.dealt[i]));
        }
        tag.m_128365_("CrystalWear", wears);
        tag.m_128365_("CrystalDealt", dealts);
        tag.m_128379_("Awaken", this.awakenPending);
        if (this.lastBreaker != null) {
            tag.m_128362_("LastBreaker", this.lastBreaker);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_BROKEN, tag.m_128451_("Broken"));
        // A short or missing list leaves the remaining crystals at zero.
        ListTag wears = tag.m_128437_("CrystalWear", 5);
        ListTag dealts = tag.m_128437_("CrystalDealt", 5);
        for (int i = 0; i < CRYSTALS; i++) {
            this.wear[i] = i < wears.size() ? wears.m_128775_(i) : 0.0F;
            this.dealt[i] = i < dealts.size() ? dealts.m_128775_(i) : 0.0F;
        }
        this.awakenPending = tag.m_128471_("Awaken");
        // Dormancy is rebuilt from the saved awakening flag, so a giant saved before waking sleeps
        // again until chooseMove.
        this.f_19804_.m_135381_(DATA_DORMANT, this.awakenPending);
        this.lastBreaker = tag.m_128403_("LastBreaker") ? tag.m_128342_("LastBreaker") : null;
        // With every crystal broken he resumes his finale.
        if (brokenCount() >= CRYSTALS && m_6084_()) {
            this.awakenPending = false;
            this.f_19804_.m_135381_(DATA_DORMANT, false);
            start(FINAL_RAISE, 24);
        }
    }

    // ----- accessors -----

    public float crystalWear(int crystal) {
        // Raw totals in the units hurtCrystal accumulates; wear is compared to share × toughness,
        // and dealt never exceeds share.
        return this.wear[crystal];
    }

    public float crystalDealt(int crystal) {
        return this.dealt[crystal];
    }

}
