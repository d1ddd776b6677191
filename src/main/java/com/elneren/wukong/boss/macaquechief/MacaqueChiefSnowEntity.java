/*
 * Runs a thrown snow projectile made by toss on the server. Each tick it moves under drag and a
 * downward pull and sweeps its path for the owner's foes. It hits the first foe found with the
 * owner's effectStrike plus an effect for targets that are not frost-immune, then bursts. It also
 * bursts when the post-move collision flags are set. Its size is kept in synced data, so clients
 * can read it, and it scales both the hit sweep and the burst. owner and strength are only ever
 * set by toss. Any instance created another way has no owner and is discarded on its first server
 * tick.
 */
package com.elneren.wukong.boss.macaquechief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A hurled lump of packed snow — bursts on impact, chilling whoever it strikes. */
public class MacaqueChiefSnowEntity extends Entity {

    /**
     * Synced size, with a default of 1.0 set in m_8097_. It is read back through size().
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(MacaqueChiefSnowEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by toss. A null owner means discard on the next server tick.
     */
    @Nullable
    private MacaqueChiefEntity owner;
    /**
     * Passed to effectStrike as the hit strength. The default is replaced by whatever toss is
     * given.
     */
    private float strength = 0.5f;

    public MacaqueChiefSnowEntity(EntityType<? extends MacaqueChiefSnowEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * Returns null if the type fails to create an instance. The aim is flattened to the horizontal
     * plane, and the vertical launch speed comes separately from `up`. For example, direction (3,
     * 5, 4) flattens to (3, 0, 4) and normalises to (0.6, 0, 0.8), so speed 2 gives horizontal
     * motion (1.2, 1.6).
     */
    @Nullable
    public static MacaqueChiefSnowEntity toss(ServerLevel level, MacaqueChiefEntity owner, Vec3 from, Vec3 direction,
                                              double speed, double up, float size, float strength) {
        MacaqueChiefSnowEntity snow = MacaqueChiefRegistry.SNOW.get().m_20615_(level);
        if (snow == null) {
            return null;
        }
        Vec3 flat = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        // A direction with almost no horizontal part (squared flat length under 1e-4, i.e. under
        // 0.01 blocks) falls back to owner.facing(), so normalising never divides by a near-zero
        // length.
        Vec3 dir = flat.m_82556_() < 1.0e-4 ? owner.facing() : flat.m_82541_();
        snow.owner = owner;
        snow.strength = strength;
        snow.f_19804_.m_135381_(DATA_SIZE, size);
        snow.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, owner.m_146908_(), 0);
        snow.m_20334_(dir.f_82479_ * speed, up, dir.f_82481_ * speed);
        ChapterBossEntity.enlist(snow, owner);
        level.m_7967_(snow);
        return snow;
    }

    public boolean ownedBy(MacaqueChiefEntity boss) {
        return this.owner == boss;
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SIZE, 1.0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // v is read once and used for both the move and the strike, so the knock direction is this
        // tick's motion before drag is applied.
        Vec3 v = this.m_20184_();
        // The client branch only draws a trail particle, on about half of ticks when m_188503_(2)
        // returns 0. All logic below runs server-side.
        if (this.m_9236_().f_46443_) {
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_175821_,
                        this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 0, 0, 0);
            }
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Discarded when there is no owner, when the owner fails its m_6084_ check, or once the
        // f_19797_ counter passes 60.
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > 60) {
            this.m_146870_();
            return;
        }
        // The start point is kept so the sweep box covers the whole segment travelled this tick,
        // not just the end point.
        Vec3 from = this.m_20182_();
        this.m_6478_(MoverType.SELF, v);
        // Per tick, the horizontal motion keeps 99% and the vertical motion loses 0.045. For
        // example, up = 0.3 becomes 0.255 after one tick and turns negative after seven ticks (0.3
        // − 7 × 0.045 = −0.015).
        this.m_20334_(v.f_82479_ * 0.99, v.f_82480_ - 0.045, v.f_82481_ * 0.99);
        this.f_19812_ = true;
        // The padding is 0.4 × size + 0.3 on every side. Size 1.0 gives 0.7 blocks around the
        // start-to-end segment, and size 2.0 gives 1.1.
        float width = 0.4f * size();
        AABB sweep = new AABB(from, this.m_20182_()).m_82400_(width + 0.3);
        // Only entities the owner's isFoe accepts are candidates.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class, sweep, this.owner::isFoe);
        boolean struck = false;
        // The loop breaks after the first victim, so one snowball strikes at most one entity. The
        // list order decides which one.
        for (LivingEntity victim : hit) {
            this.owner.effectStrike(victim, v, strength, 0.5, 0.1);
            if (!FormLogic.frostImmune(victim)) {
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 50, 1), this.owner);
            }
            struck = true;
            break;
        }
        // Without a strike, the snowball keeps flying until one of the three flags checked after
        // the move is set.
        if (struck || this.m_20096_() || this.f_19862_ || this.f_19863_) {
            burst(level);
        }
    }

    /**
     * Particle counts scale with size: size 1.5 gives 45 block particles and 24 of the second
     * kind. The spread widens the same way. A sound plays, then the entity is discarded.
     */
    private void burst(ServerLevel level) {
        float size = size();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50127_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), (int) (30 * size),
                0.4 * size, 0.3 * size, 0.4 * size, 0.1);
        level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), (int) (16 * size),
                0.5 * size, 0.3, 0.5 * size, 0.05);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12474_,
                this.owner == null ? this.m_5720_() : this.owner.m_5720_(), 1.6f, 0.6f);
        this.m_146870_();
    }

    /**
     * Nothing is written or read from saved data. Together with the owner-only-from-toss rule,
     * this means a snowball never outlives a reload.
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

    /**
     * Returns false for any damage source and amount.
     */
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
    public MovementEmission m_142319_() {
        return MovementEmission.NONE;
    }
}
