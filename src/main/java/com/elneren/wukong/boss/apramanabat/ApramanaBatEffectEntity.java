package com.elneren.wukong.boss.apramanabat;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Shared non-living base for the bat's wind gusts and ice: no physics, no gravity, not pickable
 * or pushable, with the owning bat kept by UUID on the server and synced by entity id to clients.
 */
public abstract class ApramanaBatEffectEntity extends Entity {

    /**
     * Entity id of the owner for clients; -1 means no owner.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData
            .m_135353_(ApramanaBatEffectEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Server-side only. Neither save method stores it, so it does not survive a reload.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private ApramanaBatEntity ownerCache;

    protected ApramanaBatEffectEntity(EntityType<? extends ApramanaBatEffectEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no block collision
        this.m_20242_(true);
    }

    public void setOwner(ApramanaBatEntity owner) {
        this.ownerId = owner.m_20148_();
        this.ownerCache = owner;
        // Runtime entity ids are what clients can resolve, so the id is synced while the server
        // keeps the UUID.
        this.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
    }

    /** The summoning bat; cached UUID lookup on the server, synced-id lookup on the client. */
    @Nullable
    public ApramanaBatEntity owner() {
        // The cache holds until the bat is removed; a new lookup then runs.
        if (ownerCache != null && !ownerCache.m_213877_()) {
            return ownerCache;
        }
        if (m_9236_() instanceof ServerLevel server) {
            if (ownerId != null && server.m_8791_(ownerId) instanceof ApramanaBatEntity bat) {
                ownerCache = bat;
                return bat;
            }
            // Null when the owner is gone or not loaded.
            return null;
        }
        // An id of -1 or one the client doesn't know yields null.
        return m_9236_().m_6815_(f_19804_.m_135370_(DATA_OWNER)) instanceof ApramanaBatEntity bat ? bat : null;
    }

    /** True when {@code bat} is this effect's owner (server-side UUID check). */
    public boolean ownedBy(ApramanaBatEntity bat) {
        // On clients ownerId stays null, so this is always false there.
        return bat.m_20148_().equals(ownerId);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_OWNER, -1);
    }

    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * Distance is squared: renders out to 128 blocks (16384).
     */
    @Override public boolean m_6783_(double distance) { return distance < 128.0 * 128.0; }
    @Override public boolean m_6060_() { return false; }
    /**
     * Empty, so entities can't shove it.
     */
    @Override public void m_7334_(Entity entity) { }
}
