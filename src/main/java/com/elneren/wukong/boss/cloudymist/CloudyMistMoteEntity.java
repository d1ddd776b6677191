/*
 * Implements a hovering mote that charges, locks onto a point and then fires a short beam. Until
 * its synced flash tick the server bobs it around its anchor. At the flash tick it records a lock
 * point with a burst and sound. FIRE_DELAY ticks later it creates a CloudyMistBeamEntity and, for
 * BURN ticks, re-aims it and asks the owner for hits along it, sharing one struck set. Two ticks
 * after the burn it removes the beam and itself, while the client only shows charge particles
 * until the fire tick.
 */
package com.elneren.wukong.boss.cloudymist;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** 悬停蓄势后锁定目标位置并射出光束的火种。 */
public class CloudyMistMoteEntity extends Entity {
    public static final int FIRE_DELAY = 6; // 定锁起至出光
    /**
     * Beam duration: with flash 30 the beam burns at ages 36 through 43 and the mote is removed at
     * age 46.
     */
    public static final int BURN = 8;
    /**
     * Strength for beam hits, also handed to the beam when it is cast.
     */
    private static final float STRENGTH = 0.45F;

    /**
     * Flash tick, synced so the client knows when to stop charge particles.
     */
    private static final EntityDataAccessor<Integer> DATA_FLASH =
            SynchedEntityData.m_135353_(CloudyMistMoteEntity.class,
                    EntityDataSerializers.f_135028_);

    @Nullable private CloudyMistEntity owner;
    @Nullable private LivingEntity target;
    /**
     * Hover center set by `conjure`.
     */
    private Vec3 anchor = Vec3.f_82478_;
    /**
     * Aim point fixed at the flash tick; later target movement does not change it.
     */
    private Vec3 lockAt = Vec3.f_82478_;
    /**
     * Passed to `lightHits` on every burn tick, so one entity is hit at most once per mote.
     */
    private final Set<UUID> struck = new HashSet<>();
    /**
     * Null until the fire tick; the null checks below let hits and removal proceed without it.
     */
    @Nullable private CloudyMistBeamEntity beam;

    public CloudyMistMoteEntity(EntityType<? extends CloudyMistMoteEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** flashIn：悬停蓄势的闪烁刻数（至少 2）。 */
    @Nullable
    public static CloudyMistMoteEntity conjure(ServerLevel level, CloudyMistEntity owner,
            @Nullable LivingEntity target, Vec3 at, int flashIn) {
        CloudyMistMoteEntity m = CloudyMistRegistry.MOTE.get().m_20615_(level);
        // Null when the type yields no instance.
        if (m == null) return null;
        m.owner = owner;
        m.target = target;
        m.anchor = at;
        m.f_19804_.m_135381_(DATA_FLASH, Math.max(2, flashIn));
        m.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        level.m_7967_(m);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_,
                8, 0.15, 0.15, 0.15, 0.05);
        return m;
    }

    /** 出光刻 = flashAt + FIRE_DELAY。 */
    public int flashAt() { return this.f_19804_.m_135370_(DATA_FLASH); }

    /**
     * Reference comparison, so a null owner matches only a null argument.
     */
    public boolean ownedBy(CloudyMistEntity boss) { return owner == boss; }

    /** 是否已到出光刻。 */
    public boolean fired() { return this.f_19797_ >= flashAt() + FIRE_DELAY; }

    @Override
    protected void m_8097_() {
        // Default flash tick 30, replaced by `conjure`.
        this.f_19804_.m_135372_(DATA_FLASH, 30);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int flash = flashAt();
        int t = this.f_19797_;
        // 客户端：出光前的蓄势火光
        if (this.m_9236_().f_46443_) {
            // About one update in three shows a charge particle, stopping at the fire tick.
            if (this.f_19796_.m_188503_(3) == 0 && t < flash + FIRE_DELAY) {
                this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        this.m_20185_() + this.f_19796_.m_188583_() * 0.1,
                        this.m_20186_() + this.f_19796_.m_188583_() * 0.1,
                        this.m_20189_() + this.f_19796_.m_188583_() * 0.1,
                        0, 0, 0);
            }
            return;
        }
        // A missing or dead owner removes the mote before any hover, lock or fire step.
        if (owner == null || !owner.m_6084_()
                || !(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }
        if (t < flash) {
            // Bobs up to 0.12 blocks by sin(t·0.25 + m_19879_()), so motes with different m_19879_
            // values bob out of step.
            this.m_6034_(anchor.f_82479_, anchor.f_82480_ + Mth.m_14031_(t * 0.25f + this.m_19879_()) * 0.12,
                    anchor.f_82481_);
            return;
        }
        // Runs on exactly one tick: the lock point is chosen and announced, but nothing fires yet.
        if (t == flash) {
            // A live target gives its position raised 45% of its height (0.81 for a 1.8-tall
            // target); otherwise a point 3 blocks straight below the mote.
            lockAt = target != null && target.m_6084_()
                    ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.45, 0)
                    : this.m_20182_().m_82520_(0, -3, 0);
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    24, 0.1, 0.1, 0.1, 0.18);
            level.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1, 0.0, 0.0, 0.0, 0.0);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.HOSTILE, 2.0F, 1.6F);
            return;
        }
        // From here on, the only ticks that act are the fire tick, the burn window and removal.
        int fireAt = flash + FIRE_DELAY;
        Vec3 s = this.m_20182_();
        Vec3 dir = lockAt.m_82546_(s);
        // A lock point on top of the mote falls back to aiming straight down.
        if (dir.m_82556_() < 1.0E-4) dir = new Vec3(0, -1, 0);
        // 光束终点：朝锁定点最远 20 格
        Vec3 e = owner.openFrom(s, s.m_82549_(dir.m_82541_().m_82490_(20)));
        // The beam is cast once, on the exact fire tick.
        if (t == fireAt) {
            beam = CloudyMistBeamEntity.cast(level, owner, -1, s, e, 0, STRENGTH, 10);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.HOSTILE, 1.4F, 2.0F);
        }
        // Burn window [fireAt, fireAt + BURN): the beam is re-aimed to the current s and e on each
        // tick.
        if (t >= fireAt && t < fireAt + BURN) {
            if (beam != null) beam.aim(s, e);
            // 光束持续期间的命中判定
            owner.lightHits(level, s, e, 0.3, STRENGTH, struck);
            // 终端落火星
            level.m_8767_(ParticleTypes.f_123810_, e.f_82479_, e.f_82480_ + 0.1, e.f_82481_,
                    2, 0.15, 0.05, 0.15, 0.05);
        }
        // Removal comes two ticks after the burn window, taking the beam with the mote.
        if (t >= fireAt + BURN + 2) {
            if (beam != null) beam.m_146870_();
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Always returns false, so incoming damage has no effect on the mote.
        return false;
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return false; }
    /**
     * True for d below 9216, which is 96 squared.
     */
    @Override public boolean m_6783_(double d) { return d < 96 * 96; }
    /**
     * Nothing is saved or loaded, so target, anchor, lock point and beam exist only in memory.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public MovementEmission m_142319_() { return MovementEmission.NONE; }
}
