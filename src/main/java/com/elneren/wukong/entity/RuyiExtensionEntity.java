package com.elneren.wukong.entity;

import com.elneren.wukong.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Short-lived, self-despawning entity for the staff's extension: it grows out to its length,
 * holds, shrinks back and then removes itself.
 *
 * <p>Lifetime: {@link #GROW_TICKS} grow + {@link #HOLD_TICKS} hold + {@link #SHRINK_TICKS}
 * shrink = 10 ticks total. The renderer reads {@link #extension} to interpolate the scale.
 */
public class RuyiExtensionEntity extends Entity {

    /** Synced: full length of the extension, in blocks. */
    private static final EntityDataAccessor<Float> LENGTH =
            SynchedEntityData.m_135353_(RuyiExtensionEntity.class, EntityDataSerializers.f_135029_);

    /** Synced: entity id of the caster. */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(RuyiExtensionEntity.class, EntityDataSerializers.f_135028_);

    /** Phase lengths, in ticks. */
    public static final int GROW_TICKS = 3;
    public static final int HOLD_TICKS = 3;
    public static final int SHRINK_TICKS = 4;
    /**
     * 3 + 3 + 4 = 10 ticks.
     */
    public static final int LIFETIME = GROW_TICKS + HOLD_TICKS + SHRINK_TICKS;

    public RuyiExtensionEntity(EntityType<? extends RuyiExtensionEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;   // noPhysics — passes through blocks
        this.m_20242_(true);
    }

    /** Spawns the extension at {@code from}, facing {@code yaw}/{@code pitch}, at least one block long. */
    public static void spawn(ServerLevel level, Entity owner, Vec3 from, float yaw, float pitch, float length) {
        RuyiExtensionEntity e = ModEntities.RUYI_EXTENSION.get().m_20615_(level);
        if (e == null) return;
        e.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, pitch);
        // Lengths under one block are raised to 1.
        e.f_19804_.m_135381_(LENGTH, Math.max(1.0F, length));
        e.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        level.m_7967_(e);
    }

    public float getLength() { return this.f_19804_.m_135370_(LENGTH); }
    public int getOwnerId() { return this.f_19804_.m_135370_(OWNER_ID); }

    /** How far the staff is extended, 0..1 (the renderer reads this to animate). */
    public float extension(float partialTick) {
        float age = this.f_19797_ + partialTick;
        // For example, age 1.5 gives 0.5. Ages 3 to 6 hold at 1. Age 8 gives 1 - 2 / 4 = 0.5, and
        // age 10 or more gives 0.
        if (age < GROW_TICKS) return age / (float) GROW_TICKS;
        if (age < GROW_TICKS + HOLD_TICKS) return 1F;
        float tShrink = age - GROW_TICKS - HOLD_TICKS;
        return Math.max(0F, 1F - tShrink / (float) SHRINK_TICKS);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // LIFETIME is the point where extension() has reached 0, so the staff has fully retracted
        // when the entity goes.
        if (this.f_19797_ >= LIFETIME) {
            this.m_146870_();
        }
    }

    @Override
    public AABB m_6921_() {
        // Culling box spans the whole extension, padded by half a block.
        Vec3 mid = this.m_20182_().m_82549_(this.m_20252_(1).m_82490_(this.getLength()));
        AABB ray = new AABB(this.m_20182_(), mid);
        return ray.m_82400_(0.5);
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 64 * 256;   // squared distance: 128 blocks
    }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }

    @Override
    protected void m_8097_() {
        // Defaults; spawn() overwrites both values before adding the entity.
        this.f_19804_.m_135372_(LENGTH, 1.0F);
        this.f_19804_.m_135372_(OWNER_ID, -1);
    }

    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
