/*
 * A poison shot with a synced kind, DART or GLOB, and a fixed velocity set by shoot. The client
 * only moves it along that velocity and draws trail particles. On the server the boss is looked up
 * by id each update, and the shot is removed if the boss is gone or if f_19797_ exceeds LIFE.
 * Otherwise this update's segment is clipped against blocks, the owner's foes whose grown boxes
 * cross it are tested, and the one nearest the start receives poisonHits. A hit or a wall ends the
 * shot in splash; otherwise it moves to the segment end and turns to face its motion.
 */
package com.elneren.wukong.boss.nonwhite;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The boss's poison shot: a dart or a heavier glob. It flies straight for a short while, hits the
 * nearest foe along its path or splashes on a wall, and vanishes once its owner is gone.
 */
public class NonWhiteProjectileEntity extends Entity {
    /**
     * Kind values kept in DATA_KIND; GLOB widens the hit test and makes larger splashes with a
     * different sound.
     */
    public static final int DART = 0;
    public static final int GLOB = 1;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(NonWhiteProjectileEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Server updates allowed before removal; at speed 1 a shot covers about 50 blocks.
     */
    private static final int LIFE = 50;

    private int ownerId = -1;

    public NonWhiteProjectileEntity(EntityType<? extends NonWhiteProjectileEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * direction is normalized, so speed alone sets the distance moved per update.
     */
    public static void shoot(ServerLevel level, NonWhiteEntity owner, int kind, Vec3 from, Vec3 direction, double speed) {
        NonWhiteProjectileEntity shot = NonWhiteRegistry.POISON.get().m_20615_(level);
        if (shot == null) {
            return;
        }
        Vec3 motion = direction.m_82541_().m_82490_(speed);
        shot.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        shot.ownerId = owner.m_19879_();
        shot.f_19804_.m_135381_(DATA_KIND, kind);
        shot.m_20256_(motion);
        shot.faceMotion(motion);
        level.m_7967_(shot);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, DART);
    }

    public int getKind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    boolean ownedBy(NonWhiteEntity boss) {
        return ownerId == boss.m_19879_();
    }

    /**
     * Yaw comes from atan2(x, z) and pitch from atan2(y, horizontal length), both in degrees; for
     * example, motion (1, 0, 0) gives yaw 90. The new angles are also copied into f_19859_ and
     * f_19860_.
     */
    private void faceMotion(Vec3 motion) {
        double flat = motion.m_165924_();
        this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180.0 / Math.PI)));
        this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, flat) * (180.0 / Math.PI)));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);

        if (this.m_9236_().f_46443_) {
            // The client moves by the same velocity with no collision check; only the server
            // decides hits and removal.
            this.m_146884_(to);
            faceMotion(motion);
            this.m_9236_().m_7106_(NonWhiteEntity.VENOM_DUST, from.f_82479_, from.f_82480_, from.f_82481_, 0.0, 0.0, 0.0);
            if (getKind() == GLOB && this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123753_, from.f_82479_, from.f_82480_, from.f_82481_,
                        0.0, -0.05, 0.0);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        Entity owner = ownerId >= 0 ? level.m_6815_(ownerId) : null;
        NonWhiteEntity boss = owner instanceof NonWhiteEntity b && b.m_6084_() ? b : null;
        // The shot depends on its living owner, since both the foe test and the damage come from
        // it.
        if (boss == null || this.f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }

        BlockHitResult wall = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // end is where a wall was struck, or the full step when nothing blocks; foes are searched
        // only up to it, so the shot cannot hit through a wall.
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? to : wall.m_82450_();

        double grow = getKind() == GLOB ? 0.35 : 0.2;
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(from, end).m_82400_(1.0), boss::isFoe)) {
            Optional<Vec3> clip = victim.m_20191_().m_82400_(grow).m_82371_(from, end);
            if (clip.isPresent()) {
                // Squared distance from the start; keeping the smallest picks the first foe along
                // the path.
                double d = clip.get().m_82557_(from);
                if (d < nearest) {
                    nearest = d;
                    hit = victim;
                }
            }
        }

        if (hit != null) {
            boss.poisonHits(hit, getKind(), motion);
            // The splash is centred at half the victim's height.
            splash(level, hit.m_20182_().m_82520_(0.0, hit.m_20206_() * 0.5, 0.0));
            return;
        }
        if (wall.m_6662_() != HitResult.Type.MISS) {
            splash(level, end);
            return;
        }
        // With no hit and no wall, the shot advances by the full step.
        this.m_146884_(to);
        faceMotion(motion);
    }

    private void splash(ServerLevel level, Vec3 at) {
        // GLOB gives 18 dust and 8 drip particles against 8 and 3 for a DART; the shot is removed
        // after the effects.
        level.m_8767_(NonWhiteEntity.VENOM_DUST, at.f_82479_, at.f_82480_, at.f_82481_,
                getKind() == GLOB ? 18 : 8, 0.3, 0.3, 0.3, 0.0);
        level.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_, at.f_82481_,
                getKind() == GLOB ? 8 : 3, 0.2, 0.2, 0.2, 0.05);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                getKind() == GLOB ? SoundEvents.f_12470_ : SoundEvents.f_11685_,
                SoundSource.HOSTILE, 1.0F, 1.2F);
        this.m_146870_();
    }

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
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
