package com.elneren.wukong.boss.lingzhiguai;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * LingzhiGuaiGrowthEntity is the red lingzhi springing up on a target the
 * spores took root on, growing for a few seconds, then bursting in a cloud of
 * spores. One per living target: re-sporing adds no second growth.
 * <p>
 * It follows its victim and goes when they die; the thrower's death does not
 * stop it from bursting.
 */
public class LingzhiGuaiGrowthEntity extends Entity {

    /**
     * BURST_AT is 3 × 30 = 90 ticks, 4.5 seconds after the growth spawns.
     */
    public static final int GROW = 30;
    /** Age in ticks at which it bursts. */
    public static final int BURST_AT = GROW * 3;

    /**
     * The victim is held as a synced entity id, so clients can follow it too. It is -1 until
     * infect sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_VICTIM =
            SynchedEntityData.m_135353_(LingzhiGuaiGrowthEntity.class, EntityDataSerializers.f_135028_);

    @Nullable private UUID fromId;

    public LingzhiGuaiGrowthEntity(EntityType<? extends LingzhiGuaiGrowthEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Spores take root on a target: poison and slowness, and a growth. */
    public static void infect(LingzhiGuaiEntity guai, LivingEntity victim) {
        // Does nothing on the client or for a dead victim.
        if (!(guai.m_9236_() instanceof ServerLevel level) || !victim.m_6084_()) {
            return;
        }
        // The effects are applied on every infection, even when a growth is already on the victim,
        // so re-sporing renews them.
        int ticks = LingzhiGuaiConfig.sporeTicks();
        victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, ticks, 0), guai);
        victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, ticks, 1), guai);

        // One growth per target: one already growing on it is enough.
        for (LingzhiGuaiGrowthEntity growth : level.m_45976_(LingzhiGuaiGrowthEntity.class,
                victim.m_20191_().m_82400_(3.0))) {
            if (growth.victimId() == victim.m_19879_() && growth.m_6084_()) {
                return;
            }
        }
        LingzhiGuaiGrowthEntity growth = LingzhiGuaiRegistry.GROWTH.get().m_20615_(level);
        if (growth == null) {
            return;
        }
        // fromId only decides whether the burst deals a blow; a growth whose guai is gone still
        // bursts.
        growth.fromId = guai.m_20148_();
        growth.f_19804_.m_135381_(DATA_VICTIM, victim.m_19879_());
        // Gives it a random yaw from 0 to 360.
        growth.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        level.m_7967_(growth);
    }

    public int victimId() {
        return this.f_19804_.m_135370_(DATA_VICTIM);
    }

    @Nullable
    public LivingEntity victim() {
        return this.m_9236_().m_6815_(victimId()) instanceof LivingEntity living ? living : null;
    }

    public boolean isFrom(LingzhiGuaiEntity guai) {
        return guai.m_20148_().equals(fromId);
    }

    @Override
    protected void m_8097_() {
        // A growth left at -1 finds no victim and goes on its first server tick.
        this.f_19804_.m_135372_(DATA_VICTIM, -1);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity victim = victim();
        // The position is set before the server-only check, so clients also keep it on the victim.
        if (victim != null) {
            // Rides along at the victim's feet.
            this.m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A dead or missing victim ends the growth before BURST_AT, with no burst.
        if (victim == null || !victim.m_6084_()) {
            // Its victim is gone; it just goes.
            this.m_146870_();
            return;
        }
        LingzhiGuaiEntity guai = fromId != null && level.m_8791_(fromId) instanceof LingzhiGuaiEntity g ? g : null;

        if (this.f_19797_ % 8 == 0) {
            level.m_8767_(ParticleTypes.f_123784_, victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(),
                    4, victim.m_20205_() * 0.5, victim.m_20206_() * 0.3, victim.m_20205_() * 0.5, 0.0);
        }
        if (this.f_19797_ < BURST_AT) {
            return;
        }

        // It bursts; the blow only lands while its guai still lives.
        Vec3 at = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.55, 0.0);
        // The blow here uses 0.5 against the cap's 0.7, with a zero vector and zeros where the cap
        // passes its velocity and two values.
        if (guai != null && guai.m_6084_()) {
            guai.sporeBlow(victim, 0.5F, Vec3.f_82478_, 0.0, 0.0);
        }
        level.m_8767_(LingzhiGuaiEntity.SPORE_RED, at.f_82479_, at.f_82480_, at.f_82481_,
                40, victim.m_20205_() * 0.6, victim.m_20206_() * 0.35, victim.m_20205_() * 0.6, 0.0);
        level.m_8767_(ParticleTypes.f_123784_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.6, 0.6, 0.6, 0.03);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.4, 0.4, 0.4, 0.03);
        this.m_5496_(SoundEvents.f_12291_, 1.0F, 0.7F);
        this.m_5496_(SoundEvents.f_12130_, 1.4F, 0.8F);
        // It bursts once and then goes.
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
}
