package com.elneren.wukong.boss.elderamourworm;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * A glob of the worm's pus in flight: a ballistic lob toward a spot. It pops on
 * the first foe or surface it touches, poisoning whoever it struck and those
 * near it, and may leave a puddle on the ground under it; a glob that reaches
 * nothing in time, or loses its worm, simply vanishes.
 *
 * <p>The server steps it by hand; its pus trail and splash are emitted
 * server-side as particles.</p>
 */
public class ElderAmourwormGlobEntity extends Entity {

    /** Downward pull added to the glob's speed each tick. */
    public static final double GRAVITY = 0.06;

    public static final DustParticleOptions PUS = new DustParticleOptions(new Vector3f(0.66F, 0.62F, 0.22F), 1.3F);
    public static final DustParticleOptions PUS_GREEN = new DustParticleOptions(new Vector3f(0.55F, 0.66F, 0.18F), 1.0F);

    /**
     * Synced so that clients draw the glob at the size the server chose. 0.5 is used until
     * throwGlob sets it.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(ElderAmourwormGlobEntity.class, EntityDataSerializers.f_135029_);

    @Nullable private ElderAmourwormEntity owner;
    @Nullable private UUID ownerId;
    private float strength = 0.5F;
    private float poolRadius;
    private int poolLife;
    private int age;
    private int maxAge = 60;

    public ElderAmourwormGlobEntity(EntityType<? extends ElderAmourwormGlobEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Throws a glob from {@code from}, timed so it arrives at {@code to} after
     * {@code ticks}. {@code size} is the visible diameter in blocks (and the hit
     * size); {@code strength} scales the worm's attack into its damage;
     * {@code poolRadius} (&gt; 0) leaves a puddle of that radius under it for
     * {@code poolLife} ticks.
     */
    public static ElderAmourwormGlobEntity throwGlob(ServerLevel level, ElderAmourwormEntity worm,
                                                     Vec3 from, Vec3 to, int ticks, float size,
                                                     float strength, float poolRadius, int poolLife) {
        ElderAmourwormGlobEntity glob = new ElderAmourwormGlobEntity(ElderAmourwormRegistry.GLOB.get(), level);
        // At least 2 ticks, so the 1/t below never divides by zero.
        int t = Math.max(2, ticks);
        // velocity so that after t ticks it lands on target while the constant
        // gravity curves it: gravity drops it GRAVITY * t * (t-1) / 2 over the flight
        // and the 1% horizontal slowdown per tick covers (1 - 0.99^t) / 0.01 ticks' worth of speed
        Vec3 d = to.m_82546_(from);
        double h = 0.01 / (1.0 - Math.pow(0.99, t));
        Vec3 v = new Vec3(d.f_82479_ * h, (d.f_82480_ + GRAVITY * t * (t - 1) * 0.5) / t, d.f_82481_ * h);
        glob.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        glob.m_20256_(v);
        glob.owner = worm;
        // The UUID lets owner() find the worm again when the direct reference is stale or absent.
        glob.ownerId = worm.m_20148_();
        glob.strength = strength;
        glob.poolRadius = poolRadius;
        glob.poolLife = poolLife;
        // a glob that misses everything is dropped 40 ticks after its mark
        glob.maxAge = t + 40;
        glob.f_19804_.m_135381_(DATA_SIZE, size);
        level.m_7967_(glob);
        return glob;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SIZE, 0.5F);
    }

    /** Visible diameter in blocks (synced to clients). */
    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    /** Whether {@code worm} threw this. */
    public boolean ownedBy(ElderAmourwormEntity worm) {
        return worm.m_20148_().equals(this.ownerId);
    }

    @Nullable
    private ElderAmourwormEntity owner() {
        // The cached worm is reused while it is valid. Otherwise ownerId is looked up in the
        // server level and re-cached. Outside a server level there is only the cache.
        if (this.owner != null && !this.owner.m_213877_()) return this.owner;
        if (this.ownerId != null && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.ownerId) instanceof ElderAmourwormEntity worm) {
            this.owner = worm;
            return worm;
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.age++;
        // The step is worked out before moving, so this tick's whole path is tested for hits
        // first.
        Vec3 from = this.m_20182_();
        Vec3 vel = this.m_20184_();
        Vec3 to = from.m_82549_(vel);
        if (this.m_9236_() instanceof ServerLevel level) {
            ElderAmourwormEntity worm = this.owner();
            // A glob without its worm, or past maxAge, is removed without splashing.
            if (worm == null || !worm.m_6084_() || this.age > this.maxAge) {
                this.m_146870_();
                return;
            }
            // Foes are tested before blocks.
            LivingEntity hit = this.firstFoe(worm, from, to);
            if (hit != null) {
                this.splash(level, worm, hit.m_20182_().m_82520_(0.0, hit.m_20206_() * 0.5, 0.0), hit);
                return;
            }
            BlockHitResult ray = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY, this));
            if (ray.m_6662_() != HitResult.Type.MISS) {
                this.splash(level, worm, ray.m_82450_(), null);
                return;
            }
            // The trail is emitted every other tick to halve the particles.
            if (this.age % 2 == 0) {
                level.m_8767_(PUS, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.05, 0.05, 0.05, 0.0);
            }
        }
        // The move runs on both sides, so clients advance along the same arc.
        this.m_146884_(to);
        // Horizontal speed keeps 99% each tick, and vertical speed loses GRAVITY.
        this.m_20334_(vel.f_82479_ * 0.99, vel.f_82480_ - GRAVITY, vel.f_82481_ * 0.99);
    }

    /** First foe whose hitbox the path from {@code from} to {@code to} touches (swept, so a fast glob can't tunnel). */
    @Nullable
    private LivingEntity firstFoe(ElderAmourwormEntity worm, Vec3 from, Vec3 to) {
        // Each foe's box is grown by the glob's radius, so testing the centre line stands in for
        // the glob's full width. The query box adds a further block of margin.
        float r = this.size() * 0.5F;
        for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(1.0 + r), worm::isFoe)) {
            AABB box = living.m_20191_().m_82400_(r);
            // The second test catches a path that starts inside the box, which the swept test
            // alone would not report.
            if (box.m_82371_(from, to).isPresent() || box.m_82390_(from)) return living;
        }
        return null;
    }

    /**
     * Pops the glob at {@code at}: the splash hits everyone near it for diminished
     * damage (the lob's victim in full), all of them soak the worm's pus poison,
     * pus mist, a pop, and, if it carries one, the puddle — all server-side so it
     * shows to everyone.
     */
    private void splash(ServerLevel level, ElderAmourwormEntity worm, Vec3 at, @Nullable LivingEntity lob) {
        // For example, attack 17 with strength 0.5 gives 8.5. Bystanders take 60% of that, 5.1.
        float dmg = (float) worm.m_21133_(Attributes.f_22281_) * this.strength;
        // The struck foe gets full damage and poison amplifier 1, one level above the splash's 0.
        if (lob != null) poison(worm, lob, dmg, 1);
        // For example, size 0.5 gives radius 1.3. The query box adds 0.5 horizontally and reaches
        // 1.2 up and down.
        double radius = 0.6 + this.size() * 1.4;
        for (LivingEntity living : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5, 1.2, radius + 0.5), worm::isFoe)) {
            // The struck foe was already hit above, so it is not hit twice.
            if (living == lob) continue;
            // Squared distances are compared, using each foe's own y, so only horizontal distance
            // counts. The foe's half width extends the reach.
            if (living.m_20275_(at.f_82479_, living.m_20186_(), at.f_82481_)
                    > (radius + living.m_20205_() * 0.5) * (radius + living.m_20205_() * 0.5)) continue;
            poison(worm, living, dmg * 0.6F, 0);
        }
        level.m_8767_(PUS, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 14, 0.35, 0.15, 0.35, 0.05);
        level.m_8767_(PUS_GREEN, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 8, 0.3, 0.2, 0.3, 0.05);
        level.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 6, 0.3, 0.15, 0.3, 0.08);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12388_,
                SoundSource.HOSTILE, 0.9F, 0.5F + this.f_19796_.m_188501_() * 0.2F);
        // A puddle appears only if poolRadius > 0 and groundUnder finds a floor. Otherwise the
        // glob just pops.
        if (this.poolRadius > 0.0F) {
            Vec3 ground = groundUnder(level, at);
            if (ground != null) {
                ElderAmourwormPoolEntity.spread(level, worm, ground, this.poolRadius, this.poolLife);
            }
        }
        this.m_146870_();
    }

    /**
     * Pus poison: direct damage plus the poison effect. A victim still shielded
     * by the worm's own last hit loses that shield so this hit lands.
     */
    static void poison(ElderAmourwormEntity worm, LivingEntity target, float damage, int fuseBonus) {
        // Only a shield left by this worm's own hit is cleared. Shields from other sources are
        // left alone.
        if (target.f_19802_ > 10 && target.m_21225_() != null && target.m_21225_().m_7639_() == worm) {
            target.f_19802_ = 0;
        }
        // With zero damage the hit is skipped, but the poison can still apply.
        if (damage > 0.0F) target.m_6469_(worm.blowSource(), damage);
        int pTicks = ElderAmourwormConfig.poisonTicks();
        if (pTicks > 0 && target.m_6084_()) {
            target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, pTicks, fuseBonus), worm);
        }
    }

    /**
     * The floor a puddle gets laid on, under {@code at}: the first solid cell at
     * or below it, searching a few blocks down. Null when there is no ground
     * close enough.
     */
    @Nullable
    static Vec3 groundUnder(Level level, Vec3 at) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // y0 rounds the height, so a splash in the upper half of a cell starts one cell higher.
        // Five cells, y0 down to y0 - 4, are scanned.
        int y0 = (int) Math.floor(at.f_82480_ + 0.5);
        for (int y = y0; y >= y0 - 4; y--) {
            cursor.m_122169_(Math.floor(at.f_82479_), y, Math.floor(at.f_82481_));
            BlockState state = level.m_8055_(cursor);
            VoxelShape shape = state.m_60812_(level, cursor);
            // Cells with an empty shape are passed over.
            if (shape.m_83281_()) continue;
            double top = y + shape.m_83297_(Direction.Axis.Y);
            // A top more than 0.6 above the splash is passed over. For example, at y 64.3 the full
            // block at 64 (top 65) is skipped and the one at 63 (top 64) is used.
            if (top <= at.f_82480_ + 0.6) return new Vec3(at.f_82479_, top, at.f_82481_);
        }
        return null;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_142391_() {
        return false;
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
    public boolean m_6783_(double distance) {
        // Squared comparison, so the limit is 96 blocks.
        return distance < 96.0 * 96.0;
    }
}
