package com.elneren.wukong.boss.blackwind;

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
 * Shared base for the Black Wind King's short-lived effect entities. Each one is bound
 * to the king that released it and, on the server, discards itself once he is gone or
 * its life runs out. They are never saved, pushed or picked.
 */
public abstract class BlackWindEffectEntity extends Entity {

    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(BlackWindEffectEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Why both fields: {@link #ownerId} identifies the king on the server even after the
     * cached reference goes stale; {@link #ownerCache} spares a lookup every tick.
     */
    @Nullable private UUID ownerId;
    @Nullable private BlackWindKingEntity ownerCache;

    protected BlackWindEffectEntity(EntityType<? extends BlackWindEffectEntity> type, Level level) {
        super(type, level);
        // No block collision and no gravity, so an effect stays exactly where its own code places
        // it.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Binds this effect to the king that released it. */
    public void setOwner(BlackWindKingEntity owner) {
        this.ownerId = owner.m_20148_();
        this.ownerCache = owner;
        // The client finds the king by this network id; -1 means no owner was set.
        this.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
    }

    /**
     * The releasing king: cached, otherwise looked up by UUID on the server or by the
     * synced entity id on the client. Null once he cannot be found.
     */
    @Nullable
    public BlackWindKingEntity owner() {
        // A removed king is dropped from use so that a reloaded one is looked up again by UUID.
        if (ownerCache != null && !ownerCache.m_213877_()) {
            return ownerCache;
        }
        if (m_9236_() instanceof ServerLevel server) {
            if (ownerId != null && server.m_8791_(ownerId) instanceof BlackWindKingEntity king) {
                ownerCache = king;
                return king;
            }
            // A null owner makes expire() discard the effect.
            return null;
        }
        return m_9236_().m_6815_(f_19804_.m_135370_(DATA_OWNER)) instanceof BlackWindKingEntity king ? king : null;
    }

    /** Whether {@code king} is this effect's owner, by UUID. */
    public boolean ownedBy(BlackWindKingEntity king) {
        // False when no owner was ever set, because ownerId is then null.
        return king.m_20148_().equals(ownerId);
    }

    /**
     * Server-side expiry shared by every effect: an effect whose owner is gone or
     * that has outlived {@code life} quietly discards itself.
     *
     * @return true when the effect just expired (callers should stop their tick)
     */
    protected boolean expire(int life) {
        // Client copies never discard themselves; removal comes from the server.
        if (m_9236_().f_46443_) {
            return false;
        }
        // The effect is removed on the first tick whose count exceeds life.
        if (owner() == null || f_19797_ > life) {
            m_146870_();
            return true;
        }
        return false;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_OWNER, -1);
    }

    @Override
    public boolean m_142391_() {
        return false; // effects are never saved
    }

    /**
     * Empty because effects are never saved.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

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
        // The argument is a squared distance, so effects render within 128 blocks.
        return distance < 128.0 * 128.0;
    }

    public boolean m_6060_() {
        return false; // never shown burning
    }

    /**
     * Pushes from other entities are ignored.
     */
    @Override
    public void m_7334_(Entity entity) {}
}
