/*
 * Plays a timed scene on the server: a giant staff rises from the ground, stands, shrinks to a
 * needle and flies to its owner's hand, where WaterCurtain.give hands it over. The tick method
 * reads the entity's age and fires each sound, particle or dialogue step at a fixed age. It places
 * them with static curve functions that depend only on the foot position and the age. create
 * stores the owner both as a UUID, used for server lookups and the removal callback, and as a
 * synced entity id, read by owner().
 */
package com.elneren.wukong.weapon.jingubang;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Scene entity: a giant staff rises out of the ground, stands, shrinks to a needle and flies into
 * the owner's hand, where it is given.
 */
public class WaterCurtainStaffEntity extends Entity {

    /**
     * Phase boundaries in entity ages: rise over 0–40, stand over 40–72, shrink over 72–100, fly
     * over 100–118, then the entity lingers and removes itself at 160.
     */
    public static final int RISE_END = 40;
    public static final int STAND_END = 72;
    public static final int SHRINK_END = 100;
    public static final int FLY_END = 118;
    public static final int LIFE = 160;

    /**
     * Full and needle sizes are the two ends of the lerps in length and thickness; HOVER is the
     * height above the foot where the shrink ends and the flight starts.
     */
    public static final double LENGTH = 56.0;
    public static final float THICKNESS = 12.0F;
    public static final double NEEDLE_LENGTH = 0.55;
    public static final float NEEDLE_THICKNESS = 0.7F;
    public static final double HOVER = 2.4;

    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.2F), 1.8F);
    private static final DustParticleOptions PALE = new DustParticleOptions(new Vector3f(1.0F, 0.93F, 0.62F), 1.2F);

    /**
     * Holds the owner's entity id, so owner() can resolve the player from the synced value; it
     * stays at the default -1 until create sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(WaterCurtainStaffEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private UUID owner;

    /** Whether the staff has already been handed to the owner. */
    private boolean given;

    /**
     * The two flags follow their inline notes; they are set before anything else touches the
     * entity.
     */
    public WaterCurtainStaffEntity(EntityType<? extends WaterCurtainStaffEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;   // noPhysics
        this.f_19811_ = true;   // noCulling
        m_20242_(true);
    }

    /**
     * Returns null if the entity type yields nothing or the level refuses to add it, so callers
     * must check the result.
     */
    static @Nullable WaterCurtainStaffEntity create(ServerLevel level, ServerPlayer player, Vec3 spot) {
        WaterCurtainStaffEntity scene = JingubangRegistry.SCENE.get().m_20615_(level);
        if (scene == null) return null;
        scene.owner = player.m_20148_();
        scene.f_19804_.m_135381_(DATA_OWNER, player.m_19879_());
        scene.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 0.0F, 0.0F);
        return level.m_7967_(scene) ? scene : null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, -1);
    }

    /**
     * Looks up the synced id in this entity's level, so it yields null when the id is -1, unknown
     * or not a player.
     */
    public @Nullable Player owner() {
        Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER));
        return entity instanceof Player player ? player : null;
    }

    public boolean given() {
        return this.given;
    }

    // ---------------- the scene as functions of age ----------------

    private static double ease(double t) {
        t = Mth.m_14008_(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /** Rise progress, a cubic ease-out from 0 to 1. */
    public static double risen(float age) {
        // Example: age 20 gives t=0.5, so 1−0.5³=0.875; from age 40 on it stays 1.
        double t = Mth.m_14008_(age / (float) RISE_END, 0.0, 1.0);
        return 1.0 - (1.0 - t) * (1.0 - t) * (1.0 - t);
    }

    /** The shrink curve: 0 while standing, 1 once shrunk to needle size. */
    public static double shrunk(float age) {
        // Before age 72 the ratio is negative and ease clamps it to 0. Age 86 gives t=0.5, so 0.5.
        return ease((age - STAND_END) / (double) (SHRINK_END - STAND_END));
    }

    /** Lerps from the full length to the needle length along the squared shrink curve. */
    public static double length(float age) {
        double s = shrunk(age);
        // Squaring keeps the staff long early in the shrink: at age 86, s²=0.25 gives
        // 56+0.25·(0.55−56)≈42.14.
        return Mth.m_14139_(s * s, LENGTH, NEEDLE_LENGTH);
    }

    /**
     * Unlike length, this lerps on s directly: age 86 gives 12+0.5·(0.7−12)=6.35.
     */
    public static float thickness(float age) {
        double s = shrunk(age);
        return (float) Mth.m_14139_(s, THICKNESS, NEEDLE_THICKNESS);
    }

    /**
     * The staff's centre. While standing it rises out of the ground; as it shrinks it moves up to
     * the hover point above the foot.
     */
    public static Vec3 middle(Vec3 foot, float age) {
        double length = length(age);
        // At age 0 the centre is 28 below the foot, so the whole 56-long staff is underground. At
        // age 40 it is 28 above, with the bottom at the foot. The shrink curve then blends this
        // toward the hover height.
        double standing = foot.f_82480_ - LENGTH * (1.0 - risen(age)) + length / 2.0;
        double hover = foot.f_82480_ + HOVER;
        return new Vec3(foot.f_82479_, Mth.m_14139_(shrunk(age), standing, hover), foot.f_82481_);
    }

    /**
     * The needle's position: a quadratic curve from the hover point to the hand, bending 2.5 above
     * their midpoint.
     */
    public static Vec3 needle(Vec3 foot, Vec3 hand, float age) {
        // The flight is a quadratic Bezier built from three lerps. t stays 0 before age 100, so
        // the needle sits at the hover point, and after 118 it stays 1, so it sits at the hand.
        double t = ease((age - SHRINK_END) / (double) (FLY_END - SHRINK_END));
        Vec3 from = foot.m_82520_(0.0, HOVER, 0.0);
        Vec3 bend = from.m_82549_(hand).m_82490_(0.5).m_82520_(0.0, 2.5, 0.0);
        Vec3 a = from.m_165921_(bend, t);
        Vec3 b = bend.m_165921_(hand, t);
        return a.m_165921_(b, t);
    }

    /** The position of the player's main hand. */
    public static Vec3 hand(Player player, float partialTick) {
        // Yaw is blended from the two body-rotation fields by partialTick. The sideways vector is
        // negated for left-handed players. The result sits 1.05 up, 0.38 to the side and 0.3
        // forward.
        Vec3 at = player.m_20318_(partialTick);
        float yaw = Mth.m_14179_(partialTick, player.f_20884_, player.f_20883_) * Mth.f_14332_;
        Vec3 right = new Vec3(-Mth.m_14089_(yaw), 0.0, -Mth.m_14031_(yaw));
        if (player.m_5737_() == HumanoidArm.LEFT) right = right.m_82490_(-1.0);
        Vec3 forward = new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
        return at.m_82520_(0.0, 1.05, 0.0).m_82549_(right.m_82490_(0.38)).m_82549_(forward.m_82490_(0.3));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All scene logic runs only on a ServerLevel; on other levels only the super call happens.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        ServerPlayer player = this.owner == null ? null : (ServerPlayer) level.m_46003_(this.owner);
        // here requires the owner to be online, alive and in this level; every player-specific
        // step below also checks it.
        boolean here = player != null && player.m_6084_() && player.m_9236_() == level;
        // Vanish if the owner is gone before the staff was given.
        if (!here && !this.given) {
            this.m_146870_();
            return;
        }

        // Most steps test exact ages, so each one-off effect fires on a single age only.
        int age = this.f_19797_;
        Vec3 foot = this.m_20182_();

        if (age == 1) {
            sound(level, foot, SoundEvents.f_215781_, 2.5F, 1.25F);
            sound(level, foot, SoundEvents.f_11736_, 2.0F, 0.6F);
            DivineLightEntity.burst(level, foot.m_82520_(0.0, 0.15, 0.0), new Vec3(0, 1, 0), 7.0,
                    0xFFC23D, 1.0F, 24);
            DivineLightEntity.ring(level, foot.m_82520_(0.0, 0.1, 0.0), new Vec3(0, 1, 0), 3.2, 0xFFEDB0, 0.6F, 60);
        }

        // ---------------- rise ----------------
        if (age < RISE_END) {
            // The block under the foot supplies debris particles on even ages; they are skipped
            // when the state's m_60795_ check is true.
            BlockState ground = level.m_8055_(BlockPos.m_274446_(foot).m_7495_());
            if (age % 2 == 0 && !ground.m_60795_()) {
                show(level, new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        foot.f_82479_, foot.f_82480_ + 0.2, foot.f_82481_, 14, 1.4, 0.3, 1.4, 0.2);
            }
            if (age % 10 == 0) sound(level, foot, SoundEvents.f_144108_, 2.0F, 0.5F);
            show(level, GOLD, foot.f_82479_, foot.f_82480_ + 4.0, foot.f_82481_, 6, 1.2, 3.0, 1.2, 0.0);
            show(level, ParticleTypes.f_123810_, foot.f_82479_, foot.f_82480_ + 2.0, foot.f_82481_, 2, 1.5, 1.0, 1.5, 0.06);
        }
        if (age == RISE_END) {
            sound(level, foot, SoundEvents.f_11699_, 3.0F, 0.5F);
            sound(level, foot, SoundEvents.f_11739_, 2.0F, 0.8F);
            DivineLightEntity.burst(level, foot.m_82520_(0.0, 0.2, 0.0), new Vec3(0, 1, 0), 12.0, 0xFFC23D, 1.6F, 26);
            // The beam starts at 56 above the foot, the top of the fully risen staff, and reaches
            // 60 higher.
            DivineLightEntity.beam(level, foot.m_82520_(0.0, 56.0, 0.0), foot.m_82520_(0.0, 116.0, 0.0), 0xFFEDB0, 3.0F, 40);
        }

        // ---------------- it stands ----------------
        if (age >= RISE_END && age < STAND_END && age % 3 == 0) {
            show(level, PALE, foot.f_82479_, foot.f_82480_ + 10.0, foot.f_82481_, 8, 1.6, 8.0, 1.6, 0.0);
            show(level, ParticleTypes.f_123810_, foot.f_82479_, foot.f_82480_ + 1.0, foot.f_82481_, 3, 2.5, 0.4, 2.5, 0.02);
        }
        // Dialogue lines at ages 46 and 68 play only while the owner is present.
        if (age == 46 && here) WaterCurtain.bajie(player, "left_for");
        if (age == 68 && here) WaterCurtain.bajie(player, "try");

        // ---------------- shrink and fly ----------------
        if (age == STAND_END) {
            sound(level, foot, SoundEvents.f_11738_, 2.0F, 1.3F);
            sound(level, foot, SoundEvents.f_276532_, 2.0F, 0.7F);
        }
        // Gold particles spread vertically by 0.3 of the current length around the current centre,
        // following the staff as it shrinks and climbs.
        if (age > STAND_END && age < SHRINK_END && age % 2 == 0) {
            Vec3 mid = middle(foot, age);
            show(level, GOLD, mid.f_82479_, mid.f_82480_, mid.f_82481_, 8, 0.6, length(age) * 0.3, 0.6, 0.0);
        }
        if (age == SHRINK_END) {
            Vec3 hover = foot.m_82520_(0.0, HOVER, 0.0);
            DivineLightEntity.star(level, hover, new Vec3(0, 0, 1), 2.4, 0xFFEDB0, 14);
            sound(level, hover, SoundEvents.f_144243_, 2.0F, 1.6F);
        }
        // The hand is re-read on each age, so the needle's path bends toward where the player
        // stands now.
        if (age > SHRINK_END && age < FLY_END && here) {                     // the needle, on its way to the hand
            Vec3 at = needle(foot, hand(player, 1.0F), age);
            show(level, ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.05, 0.05, 0.05, 0.0);
            show(level, PALE, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.1, 0.1, 0.1, 0.0);
        }

        // ---------------- it is given ----------------
        if (age == FLY_END && here && !this.given) {
            this.given = true;
            Vec3 hand = hand(player, 1.0F);
            WaterCurtain.give(player);
            DivineLightEntity.burst(level, hand, player.m_20154_(), 1.6, 0xFFEDB0, 0.4F, 12);
            show(level, ParticleTypes.f_175828_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 14, 0.3, 0.3, 0.3, 0.4);
            sound(level, hand, SoundEvents.f_12275_, 1.0F, 1.2F);
            sound(level, hand, SoundEvents.f_12019_, 1.0F, 0.7F);
            WaterCurtain.bajie(player, "no_way_back");
        }
        // Age 148 falls before removal at 160, so this line can still play.
        if (age == FLY_END + 30 && here && WaterCurtain.wearsFourPieces(player)) {
            WaterCurtain.bajie(player, "like_him");
        }

        // The entity removes itself once age reaches 160.
        if (age >= LIFE) this.m_146870_();
    }

    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void show(ServerLevel level, ParticleOptions particle, double x, double y, double z,
                             int count, double dx, double dy, double dz, double speed) {
        // Particles are sent to each player in the level one by one, with the boolean argument set
        // to true.
        for (ServerPlayer player : level.m_6907_()) {
            level.m_8624_(player, particle, true, x, y, z, count, dx, dy, dz, speed);
        }
    }

    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        // Runs off the client on every removal, including the early vanish, so
        // WaterCurtain.finished learns of the scene ending whether or not the staff was given.
        if (this.owner != null && !this.m_9236_().f_46443_) WaterCurtain.finished(this.owner);
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compares against a squared distance, so the threshold is 512 blocks.
        return distance < 512.0 * 512.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
