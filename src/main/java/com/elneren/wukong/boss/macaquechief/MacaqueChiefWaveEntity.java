/*
 * Drives a wave entity in three styles. Round waves (WHITE and RED) come from send: they slide
 * horizontally at SPEED for up to LIFE ticks, stop early when a block lies just ahead, and hit
 * each foe at most once through effectStrike. Their hit box is shaped by tilt and size. Phantom
 * waves come from phantom: they fly straight to a target point at PHANTOM_SPEED, ignore blocks,
 * and call owner.phantomStrike on arrival. Style, tilt, size, age, yaw and pitch live in synced
 * data so clients can read them. Owner, direction, travel, distance and the hit set exist only on
 * the server, are set only by the two factories, and are never saved. A wave with no owner is
 * discarded on its first server tick. Clients only add particles.
 */
package com.elneren.wukong.boss.macaquechief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A travelling wave — white, red or phantom — sent out by the macaque chief. */
public class MacaqueChiefWaveEntity extends Entity {

    /**
     * These are style codes stored in DATA_STYLE. Only PHANTOM changes the tick logic; WHITE and
     * RED take the same round path.
     */
    public static final int WHITE = 0;
    public static final int RED = 1;
    public static final int PHANTOM = 2;
    /** Ticks a round wave drives for. */
    public static final int LIFE = 22;
    /** Blocks per tick for the round styles. */
    public static final double SPEED = 0.95;
    /** Blocks per tick for the phantom style. */
    public static final double PHANTOM_SPEED = 1.5;
    /** Unscaled footprint. */
    public static final float WIDTH = 3.6f;
    public static final float HEIGHT = 1.1f;

    /**
     * Age sits in synced data so clients see the same counter. It is incremented once per server
     * tick.
     */
    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(MacaqueChiefWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(MacaqueChiefWaveEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Tilt is in degrees. Values beyond ±45 make the hit box upright, and phantom forces 90.
     */
    private static final EntityDataAccessor<Float> DATA_TILT =
            SynchedEntityData.m_135353_(MacaqueChiefWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(MacaqueChiefWaveEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Yaw and pitch are written only by aim(). The direction does not change after the factories,
     * so these stay fixed.
     */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(MacaqueChiefWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PITCH =
            SynchedEntityData.m_135353_(MacaqueChiefWaveEntity.class, EntityDataSerializers.f_135029_);

    @Nullable
    private MacaqueChiefEntity owner;
    /**
     * A unit vector. Round waves keep it horizontal, while a phantom wave may point anywhere,
     * including straight down.
     */
    private Vec3 direction = new Vec3(0, 0, 1);
    private float strength = 0.8f;
    /** Blocks travelled so far. */
    private double travel;
    /**
     * This is only read for phantom waves, as the straight-line length to the target. Round waves
     * never consult it.
     */
    private double distance = 99;
    /**
     * UUIDs already hit. HashSet.add returns false for a repeat, so a foe caught on several ticks
     * is struck once per wave.
     */
    private final Set<UUID> struck = new HashSet<>();

    public MacaqueChiefWaveEntity(EntityType<? extends MacaqueChiefWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.f_19811_ = true;
    }

    /**
     * Flattens the direction the same way snow is tossed, falling back to owner.facing() when it
     * is nearly vertical. Returns null if creation fails, and plays a launch sound at the start
     * point.
     */
    @Nullable
    public static MacaqueChiefWaveEntity send(ServerLevel level, MacaqueChiefEntity owner, Vec3 from, Vec3 direction,
                                              int style, float tilt, float size, float strength) {
        MacaqueChiefWaveEntity wave = MacaqueChiefRegistry.WAVE.get().m_20615_(level);
        if (wave == null) {
            return null;
        }
        Vec3 flat = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        wave.direction = flat.m_82556_() < 1.0e-4 ? owner.facing() : flat.m_82541_();
        wave.owner = owner;
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_STYLE, style);
        wave.f_19804_.m_135381_(DATA_TILT, tilt);
        wave.f_19804_.m_135381_(DATA_SIZE, size);
        // aim must run after the direction is set and before m_7678_ reads DATA_YAW, otherwise the
        // wave would start at the default yaw of 0.
        wave.aim();
        wave.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, wave.f_19804_.m_135370_(DATA_YAW), 0);
        ChapterBossEntity.enlist(wave, owner);
        level.m_7967_(wave);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12317_,
                owner.m_5720_(), 1.4f, 1.2f);
        return wave;
    }

    /**
     * A phantom wave that travels straight to a point and strikes where it lands.
     */
    @Nullable
    public static MacaqueChiefWaveEntity phantom(ServerLevel level, MacaqueChiefEntity owner, Vec3 from, Vec3 to,
                                                 float strength) {
        MacaqueChiefWaveEntity wave = MacaqueChiefRegistry.WAVE.get().m_20615_(level);
        if (wave == null) {
            return null;
        }
        // A target within 0.01 blocks gives a straight-down direction and a distance near zero, so
        // the wave strikes on its first tick. From (0, 10, 0) to (3, 10, 4), the distance is 5.
        Vec3 d = to.m_82546_(from);
        wave.direction = d.m_82556_() < 1.0e-4 ? new Vec3(0, -1, 0) : d.m_82541_();
        wave.distance = d.m_82553_();
        wave.owner = owner;
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_STYLE, PHANTOM);
        wave.f_19804_.m_135381_(DATA_TILT, 90.0f);
        wave.f_19804_.m_135381_(DATA_SIZE, 1.2f);
        wave.aim();
        // The wave starts 1.1 below `from`, and the strike adds 1.1 back. Since the travel equals
        // the full offset, the strike lands exactly on `to`.
        wave.m_7678_(from.f_82479_, from.f_82480_ - 1.1f, from.f_82481_, wave.f_19804_.m_135370_(DATA_YAW), 0);
        ChapterBossEntity.enlist(wave, owner);
        level.m_7967_(wave);
        return wave;
    }

    /**
     * Yaw is atan2(z, x) in degrees minus 90, so direction (0, 0, 1) gives 90 − 90 = 0 and (1, 0,
     * 0) gives −90. Pitch is the negated elevation angle, so straight down (0, −1, 0) gives 90.
     */
    private void aim() {
        // Yaw and pitch in degrees, taken from the flight direction.
        this.f_19804_.m_135381_(DATA_YAW, (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * (180.0 / Math.PI)) - 90.0f);
        double flat = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        this.f_19804_.m_135381_(DATA_PITCH, (float) -(Math.atan2(direction.f_82480_, flat) * (180.0 / Math.PI)));
    }

    public boolean ownedBy(MacaqueChiefEntity boss) {
        return this.owner == boss;
    }

    public int age() {
        return this.f_19804_.m_135370_(DATA_AGE);
    }

    public int style() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    /**
     * Tilt in degrees; beyond 45 either way the wave counts as upright.
     */
    public float tilt() {
        return this.f_19804_.m_135370_(DATA_TILT);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public float flightYaw() {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    public float flightPitch() {
        return this.f_19804_.m_135370_(DATA_PITCH);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_AGE, 0);
        this.f_19804_.m_135372_(DATA_STYLE, WHITE);
        this.f_19804_.m_135372_(DATA_TILT, 0.0f);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0f);
        this.f_19804_.m_135372_(DATA_YAW, 0.0f);
        this.f_19804_.m_135372_(DATA_PITCH, 0.0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // For non-phantom styles, a particle is added on about half of client ticks. It lands
            // within ±1 block horizontally and 0.3 to 1.3 above the base.
            if (style() != PHANTOM && this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_175821_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 2,
                        this.m_20186_() + 0.3 + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 2, 0, 0.02, 0);
            }
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        // Age is raised before moving, so the first server tick sees age 1.
        int age = age() + 1;
        this.f_19804_.m_135381_(DATA_AGE, age);
        boolean phantom = style() == PHANTOM;
        double speed = phantom ? PHANTOM_SPEED : SPEED;
        Vec3 from = this.m_20182_();
        // A phantom's last step is clipped to the remaining distance, so it never overshoots. A
        // distance of 5 is covered in steps of 1.5, 1.5, 1.5 and 0.5.
        double step = phantom ? Math.min(speed, this.distance - this.travel) : speed;
        Vec3 to = from.m_82549_(direction.m_82490_(step));

        // Walls are checked from 1.1 blocks above the base.
        Vec3 mid = from.m_82520_(0, 1.1f, 0);
        boolean shield = false;
        if (!phantom) {
            // Round waves can be halted mid-flight; there is no wall to stop a phantom.
            HitResult block = level.m_45547_(new ClipContext(mid, mid.m_82549_(direction.m_82490_(speed + 0.3)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // The ray reaches speed + 0.3, which is 1.25 blocks ahead. Any collider block in that
            // range sets shield.
            shield = block.m_6662_() != HitResult.Type.MISS;
        }
        // A shielded wave stays put this tick. The hit sweep below still reaches to the planned
        // position `to`, and the wave ends at the LIFE check in the same tick.
        if (!shield) {
            this.m_146884_(to);
            this.travel += step;
        }

        if (phantom) {
            // The 0.001 tolerance absorbs rounding in the summed steps. Forty ticks is a cap: at
            // 1.5 blocks per tick, it allows a path of up to 60 blocks.
            if (travel >= distance - 0.001 || age > 40) {
                owner.phantomStrike(this.m_20182_().m_82520_(0, 1.1f, 0));
                this.m_146870_();
            }
            return;
        }

        // An upright wave is narrow but tall; a flat one is wide but low.
        float half = WIDTH * size() * 0.5f;
        // Upright waves are 0.7 to each side and 1.2 + half tall (3.0 at size 1). Flat waves are
        // half to each side (1.8) and 1.4 tall.
        boolean upright = Math.abs(tilt()) > 45;
        double across = upright ? 0.7 : half;
        double tall = upright ? 1.2 + half : 1.4;
        // (z, 0, −x) is the horizontal perpendicular to the path. With direction (0, 0, 1) and
        // across 1.8, the corners are offset by ±1.8 on x, so the box spans 3.6 across and the
        // tick's travel along z. It is then grown by `tall` on y and by 0.3 on x and z.
        Vec3 side = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82490_(across);
        AABB sweep = new AABB(from.m_82549_(side), to.m_82546_(side))
                .m_82363_(0, tall, 0).m_82377_(0.3, 0, 0.3);
        for (LivingEntity hit : level.m_6443_(LivingEntity.class, sweep, owner::isFoe)) {
            if (struck.add(hit.m_20148_())) {
                owner.effectStrike(hit, direction, strength, 0.7, 0.15);
            }
        }

        // An unblocked round wave lasts 22 ticks and covers 22 × 0.95 = 20.9 blocks. The closing
        // particle spread scales with half.
        if (shield || age >= LIFE) {
            level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 1.1f, this.m_20189_(),
                    20, half * 0.5, 0.5, half * 0.5, 0.04);
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.1f, this.m_20189_(),
                    8, half * 0.4, 0.4, half * 0.4, 0.02);
            this.m_146870_();
        }
    }

    /**
     * No state is saved or loaded, so a reloaded wave has no owner and is discarded.
     */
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

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Accepts any passed distance value below 16384, which is 128 squared.
        return distance < 128 * 128;
    }

    @Override
    public MovementEmission m_142319_() {
        return MovementEmission.NONE;
    }
}
