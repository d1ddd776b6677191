/*
 * A boss projectile that the CloudyMistEntity creates through gather and which starts out held:
 * while held it sits at the boss's casting hand with zero velocity, and charge grows its synced
 * size. release, or throwForTests, clears the held flag, sets the size to 1 and records the throw
 * tick. After that, each server update moves the orb one velocity step. Before moving, it checks
 * the swept segment first against the boss's foes and then against blocks, and bursts on the first
 * hit. The boss field is the shared link: it supplies the hand position, the foe filter and the
 * damage call, and an orb whose boss is null is removed.
 */
package com.elneren.wukong.boss.cloudymist;

import com.elneren.wukong.entity.DivineLightEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CloudyMistOrbEntity extends Projectile {
    /** Projectile speed, blocks per tick. */
    public static final double SPEED = 0.85;
    /** Radius of the damaging burst. */
    public static final double RADIUS = 2.6;
    /**
     * Passed unchanged to the boss's orbBurst as the burst strength, together with RADIUS.
     */
    private static final float STRENGTH = 1.2F;
    private static final EntityDataAccessor<Boolean> DATA_HELD = SynchedEntityData.m_135353_(CloudyMistOrbEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.m_135353_(CloudyMistOrbEntity.class, EntityDataSerializers.f_135029_);

    @Nullable
    private CloudyMistEntity boss;
    /**
     * A value of -1 means the orb has not been thrown yet, so the 60-tick timeout stays off until
     * release or throwForTests stores the current tick.
     */
    private int thrownAt = -1;

    public CloudyMistOrbEntity(EntityType<? extends CloudyMistOrbEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    /** Spawns a small orb at the boss's casting hand. It follows the hand and grows while charged,
     *  then is hurled at a target. */
    @Nullable
    public static CloudyMistOrbEntity gather(ServerLevel level, CloudyMistEntity owner) {
        // The factory may return null; gather then returns null without spawning anything.
        CloudyMistOrbEntity orb = CloudyMistRegistry.ORB.get().m_20615_(level);
        if (orb == null) return null;
        orb.boss = owner;
        // The owner is also passed to m_5602_, and deflected later compares m_19749_ against the
        // stored boss.
        orb.m_5602_(owner);
        Vec3 hand = owner.castingHand();
        orb.m_7678_(hand.f_82479_, hand.f_82480_, hand.f_82481_, 0.0F, 0.0F);
        orb.f_19804_.m_135381_(DATA_SIZE, 0.2F);
        level.m_7967_(orb);
        return orb;
    }

    public boolean held() {
        return this.f_19804_.m_135370_(DATA_HELD);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public boolean ownedBy(CloudyMistEntity owner) {
        return this.boss == owner;
    }

    /** True once the orb's owner is no longer the boss; a deflected orb deals no damage. */
    public boolean deflected() {
        // An orb whose boss is null never counts as deflected.
        return this.boss != null && this.m_19749_() != this.boss;
    }

    void charge(float charge) {
        // Maps a charge of 0 to 1 onto a size of 0.2 to 1.0, clamped. For example, 0.5 gives 0.2 +
        // 0.4 = 0.6, 2 gives 1.8 and is clamped to 1.0, and -1 is clamped to 0.2.
        this.f_19804_.m_135381_(DATA_SIZE, Mth.m_14036_(0.2F + 0.8F * charge, 0.2F, 1.0F));
    }

    void release(Vec3 target) {
        Vec3 dir = target.m_82546_(this.m_20182_());
        // If the target is within 0.01 blocks (squared length below 1e-4), normalizing the
        // difference gives no usable direction, so the code falls back to the boss's facing, or to
        // +Z when there is no boss.
        if (dir.m_82556_() < 1.0E-4) dir = this.boss == null ? new Vec3(0.0, 0.0, 1.0) : this.boss.facing();
        // The speed is fixed at 0.85 blocks per tick whatever the distance to the target.
        this.m_20256_(dir.m_82541_().m_82490_(SPEED));
        this.f_19804_.m_135381_(DATA_HELD, false);
        this.f_19804_.m_135381_(DATA_SIZE, 1.0F);
        this.thrownAt = this.f_19797_;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 1.6F, 0.6F);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12049_, SoundSource.HOSTILE, 1.4F, 0.8F);
    }

    /** For tests: puts the orb into free flight from the given position with the given velocity. */
    public void throwForTests(Vec3 from, Vec3 velocity) {
        this.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        this.m_20256_(velocity);
        this.f_19804_.m_135381_(DATA_HELD, false);
        this.f_19804_.m_135381_(DATA_SIZE, 1.0F);
        this.thrownAt = this.f_19797_;
    }

    @Override
    protected void m_8097_() {
        // A new orb starts held, so it follows the hand until release or throwForTests clears the
        // flag.
        this.f_19804_.m_135372_(DATA_HELD, true);
        this.f_19804_.m_135372_(DATA_SIZE, 0.2F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // When the level's f_46443_ flag is set, the orb only spawns particles scaled by its size
        // and returns, so all movement and hit logic below runs only on a ServerLevel.
        if (this.m_9236_().f_46443_) {
            float size = size();
            for (int i = 0; i < 2; ++i) {
                this.m_9236_().m_7106_(CloudyMistEntity.GHOST_FIRE,
                    this.m_20185_() + this.f_19796_.m_188583_() * 0.2 * size,
                    this.m_20186_() + this.f_19796_.m_188583_() * 0.2 * size,
                    this.m_20189_() + this.f_19796_.m_188583_() * 0.2 * size, 0.0, 0.02, 0.0);
            }
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    this.f_19796_.m_188583_() * 0.02, this.f_19796_.m_188583_() * 0.02, this.f_19796_.m_188583_() * 0.02);
            }
            return;
        }

        // Any orb not made by gather has a null boss and is removed here, and the empty save and
        // load hooks below never restore the boss.
        if (this.boss == null || !this.boss.m_6084_() || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            this.m_146870_();
            return;
        }

        if (this.held()) {
            // A held orb follows the casting hand and vanishes once the boss leaves its casting actions.
            int action = this.boss.getAction();
            if (action != 14 && action != 15) {
                this.m_146870_();
                return;
            }
            Vec3 hand = this.boss.castingHand();
            this.m_6034_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
            // Velocity is zeroed so that a held orb keeps no motion from before.
            this.m_20256_(Vec3.f_82478_);
            return;
        }

        // An orb that hits nothing bursts harmlessly 60 ticks after being thrown.
        if (this.thrownAt >= 0 && this.f_19797_ - this.thrownAt > 60) {
            burst(serverLevel, false);
            return;
        }

        Vec3 delta = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(delta);
        boolean friendly = this.deflected(); // Deflected orbs hurt no one.

        if (!friendly) {
            // The segment's box is padded by 0.6 and each candidate's box by 0.5, so a foe up to
            // about half a block beside the path still counts as hit.
            AABB sweep = new AABB(from, to).m_82400_(0.6);
            // Foes are checked before blocks, so a foe anywhere on this step's segment is hit even
            // when a wall lies nearer along the same step.
            for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, sweep, this.boss::isFoe)) {
                AABB hit = entity.m_20191_().m_82400_(0.5);
                if (hit.m_82371_(from, to).isPresent() || hit.m_82390_(to)) {
                    // Snap to the victim's centre before bursting.
                    this.m_6034_(entity.m_20185_(), entity.m_20227_(0.5), entity.m_20189_());
                    burst(serverLevel, true);
                    return;
                }
            }
        }

        HitResult block = this.m_9236_().m_45547_(new ClipContext(from, to,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) {
            this.m_6034_(block.m_82450_().f_82479_, block.m_82450_().f_82480_, block.m_82450_().f_82481_);
            // A block impact still damages nearby foes unless the orb has been deflected.
            burst(serverLevel, !friendly);
            return;
        }
        // The position is set directly to the end of the step, so the orb's path follows only the
        // velocity stored at release.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    private void burst(ServerLevel level, boolean hurts) {
        Vec3 at = this.m_20182_();
        // The visual burst uses a radius of RADIUS + 1 = 3.6, which is wider than the 2.6 passed
        // for damage.
        DivineLightEntity.burst(level, at, new Vec3(0.0, 1.0, 0.0), RADIUS + 1.0, 0xDDECFF, 0.5F, 10);
        DivineLightEntity.star(level, at, new Vec3(0.0, 0.0, 1.0), 2.5, 0xDDECFF, 8);
        level.m_8767_(CloudyMistEntity.GHOST_FIRE, at.f_82479_, at.f_82480_, at.f_82481_,
            40, RADIUS * 0.4, 0.6, RADIUS * 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.4, 0.4, 0.4, 0.25);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 16, RADIUS * 0.3, 0.4, RADIUS * 0.3, 0.04);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4F, 1.4F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12404_, SoundSource.HOSTILE, 1.6F, 0.6F);
        // Damage is handed to the boss's orbBurst, so the orb deals none itself.
        if (hurts && this.boss != null) {
            this.boss.orbBurst(level, at, RADIUS, STRENGTH);
        }
        // The orb is removed after every burst, whether or not it hurt anything.
        this.m_146870_();
    }

    // The orb cannot be damaged.
    @Override
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_142391_() { return false; }

    /**
     * Returns true only for values below 4096 (64 × 64).
     */
    @Override
    public boolean m_6783_(double distance) { return distance < 64.0 * 64.0; }

    @Override
    public MovementEmission m_142319_() { return MovementEmission.NONE; }
}
