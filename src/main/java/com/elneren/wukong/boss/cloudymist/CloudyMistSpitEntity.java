/*
 * A boss globule that travels on a hand-computed arc. spit() sets its launch velocity, and each
 * server tick then applies its own gravity, checks foes along the step, clips against blocks and
 * moves. On a foe hit it calls the boss's effectHit and lands, and on a block it lands. land()
 * plays the burst effects and, unless the globule was deflected, starts a fire patch through
 * CloudyMistFlameEntity. The client branch only draws trail particles.
 */
package com.elneren.wukong.boss.cloudymist;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ranged globule. A small arcing missile lobbed at a target; if it reaches a foe it
 *  lands an effect hit and leaves a ghost-fire patch. While deflected (owner swapped)
 *  it passes through creatures and lands without fire. Server-driven, client interpolates. */
public class CloudyMistSpitEntity extends Projectile {

    /** Per-tick gravity it arcs over. */
    public static final double GRAVITY = 0.06;

    @Nullable
    private CloudyMistEntity boss;
    private float strength;

    public CloudyMistSpitEntity(EntityType<? extends CloudyMistSpitEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Lob a globule from {@code from} toward {@code aim}, arriving after about {@code flight} ticks
     *  (at least 4). The extra upward lift offsets the gravity applied each tick so it reads as a lob. */
    @Nullable
    public static CloudyMistSpitEntity spit(ServerLevel level, CloudyMistEntity owner, Vec3 from, Vec3 aim,
                                            int flight, float strength) {
        // Creation can yield null; in that case nothing is spawned and the caller receives null.
        CloudyMistSpitEntity gob = CloudyMistRegistry.SPIT.get().m_20615_(level);
        if (gob == null) {
            return null;
        }
        // Worked example: flight 10 gives t = 10 and hang = 3. With aim level with from, vy starts
        // at 0.3. Since each tick subtracts 0.06 before moving, after 10 ticks y has changed by 3
        // - 0.06·55 = -0.3. It lands horizontally on target, 0.03·t below aim height.
        double t = Math.max(4, flight);
        Vec3 d = aim.m_82546_(from);
        double hang = 0.03 * t * t;
        gob.boss = owner;
        // The owner is set to the boss as well, so deflected() is false at spawn and turns true
        // only once something replaces the owner.
        gob.m_5602_(owner);
        gob.strength = strength;
        gob.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0f, 0.0f);
        gob.m_20256_(new Vec3(d.f_82479_ / t, (d.f_82480_ + hang) / t, d.f_82481_ / t));
        level.m_7967_(gob);
        return gob;
    }

    public boolean ownedBy(CloudyMistEntity owner) {
        return this.boss == owner;
    }

    public boolean deflected() {
        // With no boss recorded, it never counts as deflected.
        return this.boss != null && this.m_19749_() != this.boss;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client branch it only adds particles and returns; all movement and hits are
        // decided on the server.
        if (this.m_9236_().f_46443_) {
            // Ghost-fire trail.
            for (int i = 0; i < 2; i++) {
                this.m_9236_().m_7106_(CloudyMistEntity.GHOST_FIRE,
                        this.m_20185_() + this.f_19796_.m_188583_() * 0.12,
                        this.m_20186_() + 0.2 + this.f_19796_.m_188583_() * 0.12,
                        this.m_20189_() + this.f_19796_.m_188583_() * 0.12, 0.0, 0.01, 0.0);
            }
            if (this.f_19796_.m_188503_(3) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123790_, this.m_20185_(), this.m_20186_() + 0.2,
                        this.m_20189_(), 0.0, 0.0, 0.0);
            }
            return;
        }
        // Also enforces an 80-tick lifetime, so a flight longer than that is discarded before it
        // lands.
        if (this.boss == null || !this.boss.m_6084_() || this.f_19797_ > 80) {
            this.m_146870_();
            return;
        }
        boolean deflected = this.deflected();
        // Gravity is applied before the step, which is the order the lift in spit() is computed
        // against.
        Vec3 v = this.m_20184_().m_82520_(0.0, -GRAVITY, 0.0);
        this.m_20256_(v);
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(v);
        // Living hit, only while not deflected. A deflected one passes through creatures
        // without detonating.
        if (!deflected) {
            // Searches the box swept by this tick's step, widened by 0.45, for entities the boss
            // counts as foes.
            for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(from, to).m_82400_(0.45), this.boss::isFoe)) {
                // A candidate is skipped unless the step segment crosses its box grown by 0.4, or
                // ends inside it.
                if (!victim.m_20191_().m_82400_(0.4).m_82371_(from, to).isPresent()
                        && !victim.m_20191_().m_82400_(0.4).m_82390_(to)) {
                    continue;
                }
                this.boss.effectHit(victim, this.strength, 3, v, 0.5);
                // Returns after the first qualifying victim, so each globule hits at most one
                // creature.
                this.land(victim.m_20182_(), true);
                return;
            }
        }
        // Fluid.ANY makes it land on a water or lava surface too, not only on solid blocks.
        HitResult hit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // Blocks still stop a deflected globule, but it lands without fire.
            this.land(hit.m_82450_(), !deflected);
            return;
        }
        // No hit this tick, so it moves the full step.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Effects and fire are placed at the point boss.groundOr returns for the landing spot; with no
     * boss, it is only discarded.
     */
    private void land(Vec3 at, boolean burning) {
        if (this.m_9236_() instanceof ServerLevel server && this.boss != null) {
            Vec3 ground = this.boss.groundOr(at);
            server.m_8767_(CloudyMistEntity.GHOST_FIRE, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_, 30,
                    0.6, 0.3, 0.6, 0.06);
            server.m_8767_(ParticleTypes.f_123810_, ground.f_82479_, ground.f_82480_ + 0.4, ground.f_82481_, 8,
                    0.4, 0.2, 0.4, 0.08);
            server.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_12404_,
                    SoundSource.HOSTILE, 1.6f, 0.7f);
            server.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_11874_,
                    SoundSource.HOSTILE, 1.0f, 0.6f);
            // A lob that lands without being deflected makes a real patch of fire.
            if (burning) {
                CloudyMistFlameEntity.ignite(server, this.boss, ground, 2.2f, 60);
            }
        }
        // Runs on every path, so a landing always ends the globule.
        this.m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_142391_() {
        return false;
    }

    @Override
    public Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 96 squared, so it is treated as a squared distance of 96
        // blocks.
        return distance < 96.0 * 96.0;
    }

    /**
     * Neither tag hook writes or reads anything, so boss and strength are not stored; a copy
     * restored from a tag starts with a null boss and is discarded by the first server tick.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
