/*
 * Spawns a feather burst as a stationary, short-lived entity that holds only display data. `burst`
 * creates it on the server, writes count, size, a random seed and a style into synced entity data,
 * places it and adds it to the level. The getters read those synced values back, so either side
 * can rebuild the same formation from the seed. Only the server counts its lifetime and removes
 * it. The owner reference is kept on the server alone and is only ever compared by `ownedBy`.
 */
package com.elneren.wukong.boss.macaquechief;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A burst of feathers. Count, size, style and a seed are synced, so the client can draw the
 * formation from the seed. One-shot: it lives out its {@link #LIFE} ticks and is gone, and is never
 * saved.
 */
public class MacaqueChiefFeatherEntity extends Entity {

    /** Feather styles synced to the client (where the renderer picks the look). */
    public static final int BLACK = 0;
    /**
     * A second style value next to BLACK (0). Only the number is synced, and the look is chosen
     * from it.
     */
    public static final int EMBERS = 1;

    /**
     * The server removes the burst on the first tick where `f_19797_` is above this value.
     */
    public static final int LIFE = 46;

    /**
     * The four accessors are written once by `burst` on the server and read through the getters
     * below.
     */
    private static final EntityDataAccessor<Integer> DATA_COUNT =
            SynchedEntityData.m_135353_(MacaqueChiefFeatherEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(MacaqueChiefFeatherEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_SEED =
            SynchedEntityData.m_135353_(MacaqueChiefFeatherEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(MacaqueChiefFeatherEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by `burst` and neither synced nor saved, so on the client it stays null.
     */
    @Nullable
    private MacaqueChiefEntity owner;

    public MacaqueChiefFeatherEntity(EntityType<? extends MacaqueChiefFeatherEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no physics, no gravity
        this.f_19811_ = true;
        m_20242_(true);
    }

    /** A burst at {@code at}; {@code owner} may be null. */
    @Nullable
    public static MacaqueChiefFeatherEntity burst(ServerLevel level, @Nullable MacaqueChiefEntity owner,
                                                  Vec3 at, int count, float size, int style) {
        // Returns null when the registry type yields no entity, so callers must handle a null
        // burst.
        MacaqueChiefFeatherEntity e = MacaqueChiefRegistry.FEATHERS.get().m_20615_(level);
        if (e == null) return null;
        e.owner = owner;
        e.f_19804_.m_135381_(DATA_COUNT, count);
        e.f_19804_.m_135381_(DATA_SIZE, size);
        // A fresh random seed makes each burst's formation differ, while both sides still draw the
        // same one from the synced value.
        e.f_19804_.m_135381_(DATA_SEED, level.f_46441_.m_188502_());
        e.f_19804_.m_135381_(DATA_STYLE, style);
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        level.m_7967_(e);
        return e;
    }

    /**
     * A reference comparison. A burst made with a null owner, as the clone's `vanish` does,
     * matches no non-null boss.
     */
    public boolean ownedBy(MacaqueChiefEntity boss) {
        return owner == boss;
    }

    public int count() {
        return this.f_19804_.m_135370_(DATA_COUNT);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public int seed() {
        return this.f_19804_.m_135370_(DATA_SEED);
    }

    public int style() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    @Override
    protected void m_8097_() {
        // Fallbacks in case `burst` does not overwrite them: 20 feathers, size 1, seed 0, style
        // BLACK.
        this.f_19804_.m_135372_(DATA_COUNT, 20);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_SEED, 0);
        this.f_19804_.m_135372_(DATA_STYLE, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server checks the lifetime, so removal follows server ticks and not the
        // client's own count.
        if (!m_9236_().f_46443_ && this.f_19797_ > LIFE) m_146870_();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Both tag methods are empty, so count, size, seed, style and owner are never written to or
     * read from a tag.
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
     * Returns false for any source and amount, so the burst takes no damage.
     */
    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 96 squared, so it is a squared distance. For example, at
        // 90 blocks 8100 < 9216 gives true.
        return distance < 96.0 * 96.0;
    }

    @Override
    public net.minecraft.world.entity.Entity.MovementEmission m_142319_() {
        return net.minecraft.world.entity.Entity.MovementEmission.NONE;
    }
}
