/*
 * The encase method creates an entity bound to one living victim. It stores a synced victim id,
 * life and size for clients. On the server it follows the victim, keeps their freeze ticks above
 * full and deals damage from its owning bat every ten ticks. When the victim is dead or removed,
 * or its life runs out, it shatters: this calls ApramanaBatChill.thaw and removes the entity.
 * Clients only copy the encased entity's position.
 */
package com.elneren.wukong.boss.apramanabat;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * The ice that encases a frozen victim.
 *
 * <p>While it holds a victim it follows them, keeps them frozen and, while the bat is around,
 * deals frost damage every half second. It shatters when the victim dies or is removed, or when
 * its life runs out, and thaws the victim.
 */
public class ApramanaBatIceEntity extends ApramanaBatEffectEntity {

    private static final EntityDataAccessor<Integer> DATA_VICTIM = SynchedEntityData
            .m_135353_(ApramanaBatIceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData
            .m_135353_(ApramanaBatIceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData
            .m_135353_(ApramanaBatIceEntity.class, EntityDataSerializers.f_135029_);

    @Nullable
    private LivingEntity victim;
    private float frostDamage;

    public ApramanaBatIceEntity(EntityType<? extends ApramanaBatIceEntity> type, Level level) {
        super(type, level);
    }

    @Nullable
    public static ApramanaBatIceEntity encase(ServerLevel level, ApramanaBatEntity bat, LivingEntity victim,
                                              int life, float frostDamage) {
        // The type factory may return null; then nothing spawns and the caller gets null.
        ApramanaBatIceEntity ice = ApramanaBatRegistry.ICE.get().m_20615_(level);
        if (ice == null) {
            return null;
        }
        ice.setOwner(bat);
        ice.victim = victim;
        ice.frostDamage = frostDamage;
        ice.f_19804_.m_135381_(DATA_VICTIM, victim.m_19879_());
        ice.f_19804_.m_135381_(DATA_LIFE, life);
        // The size is the larger of the victim's width and 45% of its height. For example, a
        // 0.6-by-1.8 victim gives max(0.6, 0.81) = 0.81.
        ice.f_19804_.m_135381_(DATA_SIZE, Math.max(victim.m_20205_(), victim.m_20206_() * 0.45F));
        ice.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), victim.m_146908_(), 0.0F);
        level.m_7967_(ice);
        return ice;
    }

    /**
     * The synced life, in ticks, is floored at 1. The server tick compares the entity's tick count
     * against it.
     */
    public int life() {
        return Math.max(1, f_19804_.m_135370_(DATA_LIFE));
    }

    public float size() {
        return f_19804_.m_135370_(DATA_SIZE);
    }

    /** The encased entity, resolved from the synced id (usable on clients). */
    @Nullable
    public Entity encased() {
        return m_9236_().m_6815_(f_19804_.m_135370_(DATA_VICTIM));
    }

    @Nullable
    public LivingEntity victim() {
        return victim;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_VICTIM, -1);
        // These defaults hold until encase overwrites them: no victim (id -1), 40 ticks of life,
        // size 0.6.
        f_19804_.m_135372_(DATA_LIFE, 40);
        f_19804_.m_135372_(DATA_SIZE, 0.6F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            // Clients never get the victim field, so they resolve the victim from the synced id
            // and snap to its position each tick.
            Entity held = encased();
            if (held != null) m_6034_(held.m_20185_(), held.m_20186_(), held.m_20189_());
            return;
        }
        // The victim field is set only by encase, so an ice entity without one shatters on its
        // first server tick.
        if (victim == null || !victim.m_6084_() || victim.m_213877_() || f_19797_ >= life()) {
            shatter(level);
            return;
        }
        m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
        // Keeps the victim's freeze ticks at least 20 past full on every tick, so the frost bar
        // cannot drain while encased even if something else lowers it.
        victim.m_146917_(Math.max(victim.m_146888_(), victim.m_146891_() + 20));

        ApramanaBatEntity bat = owner();
        // Hits land on ticks whose count ends in 9. With the default life of 40 that is ticks 9,
        // 19, 29 and 39, four hits in all. There is no hit when the owner cannot be resolved or
        // the damage is zero.
        if (bat != null && f_19797_ % 10 == 9 && frostDamage > 0.0F) {
            // clear the hurt cooldown so each frost tick lands
            victim.f_19802_ = 0;
            victim.m_6469_(bat.blowSource(), frostDamage);
        }

        // Frost particles appear every fourth tick, at 60% of the victim's height.
        if (f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + victim.m_20206_() * 0.6,
                    m_20189_(), 3, 0.4, 0.5, 0.4, 0.01);
        }
    }

    /** Breaks the ice with particles and sound, thaws the victim and removes this entity. */
    public void shatter(ServerLevel level) {
        // Guards against a second call, so the thaw, particles and sound run only once.
        if (m_213877_()) {
            return;
        }
        // Without a victim, the shatter effects use a default height of 1.8 blocks.
        double h = victim != null ? victim.m_20206_() : 1.8;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()), m_20185_(),
                m_20186_() + h * 0.5, m_20189_(), 40, 0.4, h * 0.3, 0.4, 0.15);
        level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + h * 0.5, m_20189_(),
                16, 0.5, h * 0.3, 0.5, 0.08);
        m_5496_(SoundEvents.f_11983_, 1.2F, 0.9F);
        if (victim != null) {
            ApramanaBatChill.thaw(victim);
        }
        m_146870_();
    }
}
