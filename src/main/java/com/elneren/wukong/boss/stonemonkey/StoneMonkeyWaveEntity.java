package com.elneren.wukong.boss.stonemonkey;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A finite wave a boss throws, in one of two styles: a {@code RING} expands radially out from
 * its centre, and a {@code BOLT} drives forward as one wide band. Each carries the owner's
 * element, which picks the particles it leaves, and strikes foes only, each at most once.
 *
 * <p>One synced age field drives the motion; one entity class does either style via a synced
 * STYLE field.
 */
public class StoneMonkeyWaveEntity extends Entity {

    /** Wave styles, set at spawn by the factory used. */
    public static final int RING = 0;
    public static final int BOLT = 1;

    /** Ring radial advance and bolt forward advance, blocks/tick. */
    public static final double RING_SPEED = 0.55;
    public static final double BOLT_SPEED = 0.9;
    /** Default bolt half-width, blocks. */
    public static final double BOLT_HALF = 1.3;
    /** Ticks to linger after the wave stops before discarding, so a client still plays it. */
    public static final int LINGER = 4;

    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(StoneMonkeyWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(StoneMonkeyWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ELEMENT =
            SynchedEntityData.m_135353_(StoneMonkeyWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_REACH =
            SynchedEntityData.m_135353_(StoneMonkeyWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(StoneMonkeyWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_DONE =
            SynchedEntityData.m_135353_(StoneMonkeyWaveEntity.class, EntityDataSerializers.f_135035_);
    /** Bolt half-width, synced so the client can match the server's sweep/hit area. */
    private static final EntityDataAccessor<Float> DATA_HALF =
            SynchedEntityData.m_135353_(StoneMonkeyWaveEntity.class, EntityDataSerializers.f_135029_);

    private @Nullable StoneMonkeyEntity owner;
    /** Server-only: the bolt's exact flat flight direction (preserves a diagonal aim). */
    private Vec3 direction = new Vec3(0, 0, 1);
    private float strength = 0.8f;
    /** Server-only: distance the bolt has travelled so the travel range is respected. */
    private double travel;
    private int doneTicks;
    /** Server-only: foes already struck, so each is hit at most once. */
    private final Set<UUID> struck = new HashSet<>();

    public StoneMonkeyWaveEntity(EntityType<? extends StoneMonkeyWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Spawns an outward ring from {@code centre}. {@code strength} is the owner's scaling. */
    public static @Nullable StoneMonkeyWaveEntity ring(ServerLevel level, StoneMonkeyEntity owner,
                                                       Vec3 centre, float reach, float strength) {
        StoneMonkeyWaveEntity wave = StoneMonkeyRegistry.WAVE.get().m_20615_(level);
        if (wave == null) {
            return null;
        }
        wave.owner = owner;
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_STYLE, RING);
        // The ring's particles match the caster's element.
        wave.f_19804_.m_135381_(DATA_ELEMENT, owner.element());
        wave.f_19804_.m_135381_(DATA_REACH, reach);
        wave.m_7678_(centre.m_7096_(), centre.m_7098_(), centre.m_7094_(), 0f, 0f);
        ChapterBossEntity.enlist(wave, owner);
        level.m_7967_(wave);
        return wave;
    }

    /** Spawns a forward bolt from {@code from} along {@code direction}, half-width {@code half}. */
    public static @Nullable StoneMonkeyWaveEntity bolt(ServerLevel level, StoneMonkeyEntity owner,
                                                       Vec3 from, Vec3 direction, float reach,
                                                       float strength, float half) {
        StoneMonkeyWaveEntity wave = StoneMonkeyRegistry.WAVE.get().m_20615_(level);
        if (wave == null) {
            return null;
        }
        // Set the width before adding the entity so the first client sync already carries it.
        wave.f_19804_.m_135381_(DATA_HALF, half);
        Vec3 dir = new Vec3(direction.m_7096_(), 0, direction.m_7094_());
        // A flat aim with squared length under 1.0e-4 (shorter than 0.01) has no usable direction,
        // so the owner's facing is used. Otherwise it is scaled to unit length, so a step moves
        // exactly that many blocks.
        wave.direction = dir.m_82556_() < 1.0e-4 ? owner.facing() : dir.m_82541_();
        wave.owner = owner;
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_STYLE, BOLT);
        // The bolt's particles match the caster's element.
        wave.f_19804_.m_135381_(DATA_ELEMENT, owner.element());
        wave.f_19804_.m_135381_(DATA_REACH, reach);
        // Yaw is the flat angle in degrees less 90. Aim (0,0,1) gives 90 - 90 = 0; aim (1,0,0)
        // gives 0 - 90 = -90.
        float yaw = (float) (Math.atan2(wave.direction.f_82481_, wave.direction.f_82479_)
                * (180.0 / Math.PI)) - 90f;
        wave.f_19804_.m_135381_(DATA_YAW, yaw);
        wave.m_7678_(from.m_7096_(), from.m_7098_(), from.m_7094_(), yaw, 0f);
        ChapterBossEntity.enlist(wave, owner);
        level.m_7967_(wave);
        level.m_6263_(null, from.m_7096_(), from.m_7098_(), from.m_7094_(),
                SoundEvents.f_11913_, owner.m_5720_(), 1.2f, 0.5f);
        return wave;
    }

    /** Whether {@code boss} threw this wave. */
    public boolean ownedBy(StoneMonkeyEntity boss) {
        return this.owner == boss;
    }

    public int age() {
        return this.f_19804_.m_135370_(DATA_AGE);
    }

    public int style() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    /** The owner's element, which picks the wave's particles. */
    public int element() {
        return this.f_19804_.m_135370_(DATA_ELEMENT);
    }

    public float reach() {
        return this.f_19804_.m_135370_(DATA_REACH);
    }

    public float flightYaw() {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    /** The bolt's half-width, so the client matches the server's sweep/hit lane. */
    public float half() {
        return this.f_19804_.m_135370_(DATA_HALF);
    }

    public boolean done() {
        return this.f_19804_.m_135370_(DATA_DONE);
    }

    /** Ring's radius at {@code age}, capped at the reach. */
    public float radius(float age) {
        // With RING_SPEED 0.55, age 10 gives 5.5; with reach 6 the cap holds from age 11 (6.05
        // becomes 6).
        return Math.min(reach(), (float) (age * RING_SPEED));
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_AGE, 0);
        this.f_19804_.m_135372_(DATA_STYLE, RING);
        this.f_19804_.m_135372_(DATA_ELEMENT, 0);
        this.f_19804_.m_135372_(DATA_REACH, 6.0f);
        this.f_19804_.m_135372_(DATA_YAW, 0f);
        this.f_19804_.m_135372_(DATA_DONE, false);
        this.f_19804_.m_135372_(DATA_HALF, (float) BOLT_HALF);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return; // the wave is entirely simulated server-side; the client only renders
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Strikes need the owner's foe test and strike, so a wave without a live owner removes
        // itself at once.
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        // Advance the single source of motion first, then finish after LINGER so the client has a
        // few ticks to play the final frame before the entity disappears.
        int age = this.age() + 1;
        this.f_19804_.m_135381_(DATA_AGE, age);
        if (this.done()) {
            if (++this.doneTicks > LINGER) {
                this.m_146870_();
            }
            return;
        }

        if (this.style() == RING) {
            this.tickRing(level, age);
        } else {
            this.tickBolt(level);
        }
    }

    private void tickRing(ServerLevel level, int age) {
        // At age 1 the previous radius is 0. The lower bound reaches 0.6 behind it so a foe the
        // ring passed between ticks is still caught.
        float prev = radius(age - 1);
        float r = radius(age);
        double fy = this.m_20186_();
        // Damage the newly-crossed annulus each tick: foes between [prev - band, r + 0.4].
        // The struck-set blocks re-hits anyway.
        double band = 0.6;
        // This box is only a coarse filter, padded 1 block past the radius. The exact annulus test
        // follows.
        AABB box = new AABB(this.m_20185_() - r - 1, fy - 1.5, this.m_20189_() - r - 1,
                this.m_20185_() + r + 1, fy + 3.0, this.m_20189_() + r + 1);
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, box, owner::isFoe)) {
            // The distance is taken at the foe's own height, so only the horizontal gap counts.
            // Half the foe's width is subtracted so the ring touches its edge, floored at 0 for a
            // foe standing on the centre.
            double ground = Math.max(0, Math.sqrt(foe.m_20275_(this.m_20185_(), foe.m_20186_(),
                    this.m_20189_())) - foe.m_20205_() * 0.5);
            // The struck-set add comes last so a foe is only marked once it is inside the band; a
            // foe tested earlier while still outside the ring stays eligible for a later tick.
            if (ground <= r + 0.4 && ground >= prev - band && struck.add(foe.m_20148_())) {
                // Push the foe straight out from the ring's centre.
                owner.effectStrike(foe, foe.m_20182_().m_82546_(this.m_20182_()),
                        strength, 0.9, 0.4);
            }
        }
        // Element particles along the current circumference.
        int pts = Math.max(6, (int) (r * 3));
        for (int i = 0; i < pts; i++) {
            // Each point is jittered randomly within its own slot, so the circle never repeats the
            // same pattern.
            double ang = (i + f_19796_.m_188500_()) * 2 * Math.PI / pts;
            Vec3 p = new Vec3(this.m_20185_() + Math.cos(ang) * r, fy,
                    this.m_20189_() + Math.sin(ang) * r);
            dust(level, p, 2);
        }
        // The 1.0e-3 tolerance absorbs float rounding in the capped radius. A reach of 0 or less
        // ends the ring on its first tick.
        if (r >= reach() - 1.0e-3f) {
            this.f_19804_.m_135381_(DATA_DONE, true);
        }
    }

    private void tickBolt(ServerLevel level) {
        Vec3 from = this.m_20182_();
        // The last step is cut to the remaining range so travel ends exactly at the reach. Reach 5
        // gives five steps of 0.9 (4.5 blocks), then one of 0.5.
        double step = Math.min(BOLT_SPEED, reach() - travel);
        Vec3 to = from.m_82549_(direction.m_82490_(step));
        Vec3 ground = groundAt(to);
        if (ground != null) {
            // Only the height changes; a missing ground is handled below as a stop.
            to = ground;
        }
        // Stop at a wall crossed along the body, or where no ground is found.
        Vec3 eye = from.m_82520_(0, 1.0, 0);
        HitResult wall = level.m_45547_(new ClipContext(eye,
                eye.m_82549_(direction.m_82490_(step + 0.4)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // A blocked bolt does not move or add travel this tick. It then finishes below with the
        // stop burst.
        boolean walled = wall.m_6662_() != HitResult.Type.MISS || ground == null;
        if (!walled) {
            this.m_146884_(to);
            travel += step;
        }

        // Strike foes along the crossed segment, swept because the bolt can outpace its own width.
        double half = this.half();
        // This vector lies flat and at right angles to the flight. Aim (0,0,1) gives (half,0,0).
        Vec3 side = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82490_(half);
        // Opposite corners, from plus side and to minus side, span the full lane between the two
        // positions. The box is grown 2.6 upward and padded a little so tall or edge foes are
        // included.
        AABB sweep = new AABB(from.m_82549_(side), to.m_82546_(side)).m_82363_(0, 2.6, 0).m_82377_(0.3, 0.5, 0.3);
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, sweep, owner::isFoe)) {
            if (struck.add(foe.m_20148_())) {
                // The push follows the flight direction, so every foe in the lane is driven the
                // same way.
                owner.effectStrike(foe, direction, strength, 1.1, 0.45);
            }
        }

        // Element particles across the bolt's width, and a burst when it stops.
        int across = Math.max(2, (int) (half * 1.5));
        for (int i = 0; i < across; i++) {
            // This maps each slot onto -1 to 1, so particles span the lane from one edge to the
            // other.
            double s = ((i + f_19796_.m_188500_()) / across) * 2 - 1;
            dust(level, this.m_20182_().m_82549_(side.m_82490_(s)), 1);
        }
        dust(level, this.m_20182_(), 2);
        if (walled || travel >= reach() - 1.0e-3) {
            dust(level, this.m_20182_(), 10);
            this.f_19804_.m_135381_(DATA_DONE, true);
        }
    }

    /** Wave particles: block dust from the ground below, plus flame, sparks or smoke by element. */
    private void dust(ServerLevel level, Vec3 at, int count) {
        // Ground blocks kicked up from the surface under the wave (visual only).
        BlockState below =
                level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!below.m_60795_()) {
            level.m_8767_(new BlockParticleOption(
                    ParticleTypes.f_123794_, below), at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                    count, 0.3, 0.2, 0.3, 0.25);
        }
        // Element 1 and 2 add their own particles; any other value takes the default puff.
        switch (element()) {
            // Fire: flames lick off the wave (visual only — no real fire).
            case 1 -> level.m_8767_(ParticleTypes.f_123744_,
                    at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, count, 0.3, 0.3, 0.3, 0.03);
            // Lightning: sparks kick up along the wave.
            case 2 -> level.m_8767_(ParticleTypes.f_175821_,
                    at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, count, 0.3, 0.3, 0.3, 0.03);
            // Otherwise: a lighter puff on top of the block dust.
            default -> level.m_8767_(ParticleTypes.f_123796_,
                    at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, Math.max(1, count / 2),
                    0.3, 0.1, 0.3, 0.02);
        }
    }

    /**
     * The first open spot standing on a solid block at {@code at}, scanning from one block above
     * to two below, else null.
     */
    private @Nullable Vec3 groundAt(Vec3 at) {
        BlockPos base = BlockPos.m_274446_(at);
        // Scanning top-down picks the highest open spot, so the bolt climbs at most one block and
        // drops at most two. The result keeps x and z and takes the block's base height.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos p = base.m_6630_(dy);
            if (!m_9236_().m_8055_(p.m_7495_()).m_60812_(m_9236_(), p.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()) {
                return new Vec3(at.f_82479_, p.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    // ---- entity contract -------------------------------------------------------------------

    @Override
    public boolean m_142391_() {
        return false;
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

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The threshold is compared against a squared distance, so it is 128 blocks.
        return distance < 128 * 128;
    }

    @Override
    public AABB m_6921_() {
        float r = reach();
        // The box is grown by the reach sideways and 3 up and down, so a ring at full radius or a
        // bolt's lane stays inside it.
        return m_20191_().m_82377_(r, 3.0, r);
    }

    @Override
    public Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }
}
