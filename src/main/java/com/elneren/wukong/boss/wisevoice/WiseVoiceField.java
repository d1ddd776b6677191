/*
 * Runs a delayed ground strike for Captain Wise-Voice. spawn places the field at the captain's
 * position with its radius and timings in synced data. The server tick scatters sparks until the
 * strike tick, shocks foes in range through the owner at that tick, and removes the field AFTER
 * ticks later. Owner and strength stay in server memory only, and a missing or dead owner ends the
 * field at once.
 */
package com.elneren.wukong.boss.wisevoice;

import java.util.List;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A circular ground field around the captain that, at its strike tick, shocks every foe
 * standing inside its radius and near its floor level.
 */
public class WiseVoiceField extends Entity {

    /**
     * Synced so the client side can read radius and timings; spawn overwrites the defaults set in
     * m_8097_.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(WiseVoiceField.class,
            EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_RED = SynchedEntityData.m_135353_(WiseVoiceField.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STRIKE = SynchedEntityData.m_135353_(WiseVoiceField.class,
            EntityDataSerializers.f_135028_);

    /** Ticks the field lingers after striking before it is removed. */
    public static final int AFTER = 10;
    /** Foes this far or more above the field's floor are not hit. */
    public static final double CLEARANCE = 0.6;

    @Nullable
    private WiseVoiceEntity owner;
    private float strength;

    public WiseVoiceField(EntityType<? extends WiseVoiceField> type, Level level) {
        super(type, level);
        // No physics and no gravity keep the field fixed where spawn puts it.
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Returns null if the registered type makes no entity, so callers must check. The data is set
     * before the level adds the entity, so its first sync carries the real values.
     */
    public static WiseVoiceField spawn(WiseVoiceEntity owner, double radius, int red, int strike, float strength) {
        WiseVoiceField field = WiseVoiceRegistry.FIELD.get().m_20615_(owner.m_9236_());
        if (field == null) {
            return null;
        }
        field.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 0, 0);
        field.owner = owner;
        field.strength = strength;
        field.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        field.f_19804_.m_135381_(DATA_RED, red);
        field.f_19804_.m_135381_(DATA_STRIKE, strike);
        owner.m_9236_().m_7967_(field);
        return field;
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    @Nullable
    public WiseVoiceEntity owner() {
        return owner;
    }

    public int redAt() {
        return f_19804_.m_135370_(DATA_RED);
    }

    /** Tick at which the field strikes. */
    public int strikeAt() {
        return f_19804_.m_135370_(DATA_STRIKE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }

        int strike = strikeAt();
        // Taking the square root of a uniform roll spreads points evenly over the disc's area. A
        // roll of 0.25 lands at 0.5 × 14 = 7 blocks for the default radius, not 3.5.
        if (f_19797_ < strike && f_19797_ % 3 == 0) {
            double dist = radius() * Math.sqrt(f_19796_.m_188500_());
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            serverLevel.m_8767_(ParticleTypes.f_175830_, m_20185_() + Math.cos(angle) * dist, m_20186_() + 0.1,
                    m_20189_() + Math.sin(angle) * dist, 3, 0.3, 0.05, 0.3, 0.05);
        }
        if (f_19797_ == strike) {
            float reach = radius();
            // The box is padded by one block and spans 4 up and down. The filter then measures
            // horizontal distance only, because it uses the candidate's own height, so a foe 10
            // blocks out at radius 14 passes (100 ≤ 196).
            for (LivingEntity victim : serverLevel.m_6443_(LivingEntity.class,
                    new AABB(m_20182_(), m_20182_()).m_82377_(reach + 1.0, 4.0, reach + 1.0),
                    candidate -> owner.isFoe(candidate)
                            && candidate.m_20275_(m_20185_(), candidate.m_20186_(), m_20189_()) <= reach * reach)) {
                // Only height above the floor is limited: a foe 0.5 above is shocked, one at 0.6
                // or higher is spared, and foes below the floor but inside the box still pass.
                if (victim.m_20186_() - m_20186_() < CLEARANCE) {
                    owner.shockFoe(victim, strength, victim.m_20182_().m_82546_(m_20182_()),
                            0.4, 0.5);
                }
            }
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE,
                    3.0F, 0.8F);
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12089_, SoundSource.HOSTILE,
                    3.0F, 0.6F);
            for (int i = 0; i < 40; i++) {
                double dist = reach * Math.sqrt(f_19796_.m_188500_());
                double angle = f_19796_.m_188500_() * Math.PI * 2;
                serverLevel.m_8767_(ParticleTypes.f_175830_, m_20185_() + Math.cos(angle) * dist,
                        m_20186_() + 0.2, m_20189_() + Math.sin(angle) * dist, 2, 0.1, 0.4, 0.1, 0.2);
            }
        }

        // With the default strike tick of 38, the field is removed at tick 48.
        if (f_19797_ >= strike + AFTER) {
            m_146870_();
        }
    }

    @Override
    public AABB m_6921_() {
        double reach = radius() + 1.0;
        return m_20191_().m_82377_(reach, 3.0, reach);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance arrives squared, so this renders the field within 96 blocks.
        return distance < 96.0 * 96.0;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_RADIUS, 14f);
        f_19804_.m_135372_(DATA_RED, 24);
        f_19804_.m_135372_(DATA_STRIKE, 38);
    }

    /**
     * Nothing is written or read, and m_142391_ returns false, so fields are not kept in saves.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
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
}
