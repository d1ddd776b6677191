/*
 * Base class for the boss's summoned effects. It disables physics, gravity, pushing, picking and
 * saving, and tracks an owning RedBoyEntity. setOwner stores the owner's UUID and a cached
 * reference and syncs its entity id. owner() uses the cache while it is live, otherwise looks up
 * the UUID on the server or the synced id on a client. foesIn limits area queries to entities the
 * owner's isFoe accepts.
 */
package com.elneren.wukong.boss.redboy;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Shared plumbing for the boss's summoned effects (clone, fire patch):
 * no physics, no gravity, no saving, and an owner the entity can find again.
 *
 * <p>On the server the owner is looked up by UUID; on the client by the
 * synced entity id.
 */
public abstract class RedBoyEffectEntity extends Entity {

    /**
     * Holds the owner's entity id for clients. -1 means no owner.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(RedBoyEffectEntity.class, EntityDataSerializers.f_135028_);

    /**
     * ownerId is set only by setOwner and is never saved.
     */
    @Nullable private UUID ownerId;
    @Nullable private RedBoyEntity ownerCache;

    protected RedBoyEffectEntity(EntityType<? extends RedBoyEffectEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity, subclasses move only through explicit position sets.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public void setOwner(RedBoyEntity owner) {
        this.ownerId = owner.m_20148_();
        this.ownerCache = owner;
        this.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
    }

    @Nullable
    public RedBoyEntity owner() {
        // A cached owner is used until it is removed.
        if (this.ownerCache != null && !this.ownerCache.m_213877_()) {
            return this.ownerCache;
        }
        if (this.m_9236_() instanceof ServerLevel server) {
            if (this.ownerId != null && server.m_8791_(this.ownerId) instanceof RedBoyEntity boss) {
                this.ownerCache = boss;
                return boss;
            }
            return null;
        }
        // On a client the owner is found by the synced entity id.
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER)) instanceof RedBoyEntity boss ? boss : null;
    }

    /** Whether this was summoned by the given boss. */
    public boolean isOwnedBy(RedBoyEntity boss) {
        // This returns false whenever ownerId is null, for example on an instance where setOwner
        // was never called.
        return boss.m_20148_().equals(this.ownerId);
    }

    protected List<LivingEntity> foesIn(RedBoyEntity owner, AABB box) {
        return this.m_9236_().m_6443_(LivingEntity.class, box, owner::isFoe);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, -1);
    }

    /**
     * The entity is not saved with the world, which matches the empty save and load methods below.
     */
    @Override
    public boolean m_142391_() {
        return false;
    }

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

    @Override
    public boolean m_6783_(double distance) {
        // The check uses squared distance, so the effect renders within 128 blocks.
        return distance < 128 * 128;
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
        // pushes nothing
    }
}
