/*
 * Runs a homing projectile that a heavenly king launches at a target and that strikes the first
 * foe it sweeps into. pluck builds the note with the king as owner, stores the mark, strength and
 * speed, gives it its first velocity, syncs a tint and adds it to the level. On the server, each
 * m_8119_ call checks in turn for expiry, steering, a foe hit and a block hit, and the expiry and
 * hit checks end the note through burst. Clients only draw a tinted trail. Position is advanced by
 * hand from the motion vector at the end of each call.
 */
package com.elneren.wukong.boss.heavenlykings;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A note fired by a heavenly king — steers toward its mark for a while and strikes on contact. */
public class HeavenlyKingsNoteEntity extends Projectile {
    /**
     * Age limit in ticks, compared with f_19797_. Steering stops at age 40, so the last 30 ticks
     * are flown straight.
     */
    public static final int LIFE = 70;
    /**
     * Synced so clients can colour trail particles, which they do from tint % 24.
     */
    private static final EntityDataAccessor<Integer> DATA_TINT = SynchedEntityData.m_135353_(
            HeavenlyKingsNoteEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Target that the note steers toward. It is set only by pluck and is not saved.
     */
    @Nullable
    private LivingEntity mark;
    /**
     * Not the damage itself: it is passed to king.gauntletDamage when a foe is struck.
     */
    private float strength;
    /**
     * Length that the motion vector is rescaled to after each steering step. The position moves by
     * this much per tick.
     */
    private double speed;

    public HeavenlyKingsNoteEntity(EntityType<? extends HeavenlyKingsNoteEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    /**
     * The mark must be non-null because it is dereferenced to aim. The returned note has already
     * been added to the level.
     */
    public static HeavenlyKingsNoteEntity pluck(ServerLevel level, HeavenlyKingEntity king, Vec3 from,
            LivingEntity mark, float strength, double speed, int tint) {
        HeavenlyKingsNoteEntity note = new HeavenlyKingsNoteEntity(HeavenlyKingsRegistry.NOTE.get(), level);
        note.m_5602_(king);
        note.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        note.mark = mark;
        note.strength = strength;
        note.speed = speed;
        // Initial aim at the mark's upper body.
        Vec3 aim = mark.m_20182_().m_82520_(0.0, mark.m_20206_() * 0.6, 0.0).m_82546_(from);
        // The first velocity points from the spawn point to the mark's aim point, with its length
        // set to speed.
        note.m_20256_(aim.m_82541_().m_82490_(speed));
        // The tint is set before the entity is added, so it goes out with the initial sync.
        note.f_19804_.m_135381_(DATA_TINT, tint);
        level.m_7967_(note);
        return note;
    }

    public int getTint() {
        return this.f_19804_.m_135370_(DATA_TINT);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = this.m_20184_();
        // The server branch. It casts the level to ServerLevel for burst.
        if (!this.m_9236_().f_46443_) {
            // The note ends once it is older than LIFE, or when the owner is null or fails
            // m_6084_.
            if (this.f_19797_ > LIFE || this.m_19749_() == null || !this.m_19749_().m_6084_()) {
                burst((ServerLevel) this.m_9236_());
                return;
            }
            // Steering happens only while the mark exists, passes m_6084_ and the age is under 40.
            if (this.mark != null && this.mark.m_6084_() && this.f_19797_ < 40) {
                Vec3 want = this.mark.m_20182_().m_82520_(0.0, this.mark.m_20206_() * 0.6, 0.0)
                        .m_82546_(this.m_20182_()).m_82541_().m_82490_(speed);
                // Blends 90% of the current heading with 10% of the wanted one, then restores the
                // length to speed. For a target at a right angle, (s,0,0) becomes (0.9s,0,0.1s),
                // which is a turn of about 6.3° per tick.
                motion = motion.m_82490_(0.9).m_82549_(want.m_82490_(0.1)).m_82541_().m_82490_(speed);
                this.m_20256_(motion);
            }
            // Foe hits happen only when the owner is a HeavenlyKingEntity. Any other owner skips
            // straight to the block check.
            if (this.m_19749_() instanceof HeavenlyKingEntity king) {
                // The current box stretched along this tick's motion and grown by 0.3, so a fast
                // note cannot pass a target between ticks.
                AABB swept = this.m_20191_().m_82369_(motion).m_82400_(0.3);
                for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, swept,
                        king::isGauntletFoe)) {
                    // The note bursts after the first foe in the list whether or not m_6469_
                    // accepts the damage. Knockback is applied only when it does.
                    if (victim.m_6469_(king.gauntletBlow(), king.gauntletDamage(strength))) {
                        Vec3 push = motion.m_82542_(1.0, 0.0, 1.0);
                        // Skips normalizing a near-zero horizontal vector, such as for a note
                        // moving straight up or down.
                        if (push.m_82556_() > 1.0E-4) {
                            push = push.m_82541_();
                            victim.m_147240_(0.3, -push.f_82479_, -push.f_82481_);
                        }
                    }
                    burst((ServerLevel) this.m_9236_());
                    return;
                }
            }
            // A note with no foe hit still bursts if either collision flag is set, or if m_45756_
            // rejects the box shifted by this tick's motion.
            if (this.f_19862_ || this.f_19863_ || !this.m_9236_()
                    .m_45756_(this, this.m_20191_().m_82383_(motion))) {
                burst((ServerLevel) this.m_9236_());
                return;
            }
        } else if (this.f_19797_ % 2 == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123758_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                    (getTint() % 24) / 24.0, 0.0, 0.0);
        }
        // Runs on both sides after the checks. Any tick that bursts returns first, so the note
        // never moves on its final tick.
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_,
                this.m_20189_() + motion.f_82481_);
    }

    /**
     * Sends particles and a sound at the current position before m_146870_. The pitch is 0.5 plus
     * up to 0.6 at random.
     */
    private void burst(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123758_, m_20185_(), m_20186_(), m_20189_(), 6, 0.4, 0.4, 0.4, 1.0);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 8, 0.2, 0.2, 0.2, 0.06);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12211_.m_203334_(),
                SoundSource.HOSTILE, 1.2F, 0.5F + this.f_19796_.m_188501_() * 0.6F);
        this.m_146870_();
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        return false; // hits are resolved by sweep in tick()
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
    protected void m_8097_() {
        // Default tint 0 until pluck overwrites it.
        this.f_19804_.m_135372_(DATA_TINT, 0);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        /* transient */
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        /* transient */
    }
}
