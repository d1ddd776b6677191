/*
 * Defines the shared base for effect entities that belong to one boss, keeping the owner in two
 * forms: a UUID plus a cached reference used on the server, and the owner's numeric entity ID held
 * in synced data for clients. A spawn helper calls setOwner and setElement, after which owner()
 * finds the boss again on either side. Subclasses use foesIn to pick targets through the boss's
 * own isFoe filter. Nothing is written to or read from tags, so an effect restored from a tag has
 * no owner on the server.
 */
package com.elneren.wukong.boss.bishuibeast;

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
 * 金瞳双生兽（碧水兽）效果实体（{@link BishuiBeastFloorEntity} / {@link BishuiBeastProjectileEntity} 等）的基类。
 *
 * 这些效果都"属于"一头BOSS，同步到客户端的只有所属BOSS的实体ID与元素类型。
 */
public abstract class BishuiBeastEffectEntity extends Entity {

    /**
     * 火属性。
     */
    public static final int FIRE = 0;
    /**
     * 冰属性。
     */
    public static final int ICE = 1;

    /**
     * Server-side key for finding the owner again. Only setOwner assigns it, and isOwnedBy
     * compares against it.
     */
    @Nullable private UUID ownerId;
    /**
     * The last resolved owner. owner() reuses it until that entity is flagged removed, then looks
     * the boss up again by ownerId.
     */
    @Nullable private BishuiBeastEntity ownerCache;
    /** 同步到客户端的所属BOSS实体ID。 */
    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData.m_135353_(BishuiBeastEffectEntity.class, EntityDataSerializers.f_135028_);
    /** 元素类型（见上面 FIRE / ICE 两个常量）。 */
    private static final EntityDataAccessor<Integer> DATA_ELEMENT = SynchedEntityData.m_135353_(BishuiBeastEffectEntity.class, EntityDataSerializers.f_135028_);

    protected BishuiBeastEffectEntity(EntityType<? extends BishuiBeastEffectEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // 不参与方块碰撞
        this.m_20242_(true);
    }

    /**
     * Records the owner in all three forms at once. Until this is called, owner() on the server
     * returns null, so the subclasses' ticks discard the effect.
     */
    public void setOwner(BishuiBeastEntity owner) {
        this.ownerId = owner.m_20148_();
        this.ownerCache = owner;
        this.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
    }

    /** 所属BOSS；找不到则返回null。 */
    @Nullable
    public BishuiBeastEntity owner() {
        // Fast path: the cached owner is returned only while it is not marked removed, so a dead
        // boss's stale reference is never handed out.
        if (this.ownerCache != null && !this.ownerCache.m_213877_()) return this.ownerCache;
        // On the server the UUID lookup is the only fallback, and a miss returns null without
        // trying the synced ID. A hit refreshes the cache.
        if (this.m_9236_() instanceof ServerLevel sl) {
            if (this.ownerId != null && sl.m_8791_(this.ownerId) instanceof BishuiBeastEntity beast) {
                this.ownerCache = beast;
                return beast;
            }
            return null;
        }
        // 客户端：按同步下来的实体ID查找
        if (this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER)) instanceof BishuiBeastEntity beast) {
            return beast;
        }
        return null;
    }

    /** 是不是这头BOSS的效果。 */
    public boolean isOwnedBy(BishuiBeastEntity beast) {
        // Only setOwner sets ownerId. An instance where setOwner was never called has a null
        // ownerId and reports false for every beast.
        return beast.m_20148_().equals(this.ownerId);
    }

    public int element() {
        return this.f_19804_.m_135370_(DATA_ELEMENT);
    }

    public boolean isIce() {
        return this.element() == ICE;
    }

    /**
     * Any int is stored. isIce treats only 1 as ice, and anything else counts as not ice.
     */
    public void setElement(int element) {
        this.f_19804_.m_135381_(DATA_ELEMENT, element);
    }

    /** 范围内被BOSS视为敌人的生物（见 {@link BishuiBeastEntity#isFoe}）。 */
    protected List<LivingEntity> foesIn(BishuiBeastEntity owner, AABB box) {
        // Filters the box with the owner's isFoe, so which entities count as targets depends on
        // the owner passed in, not on this effect.
        return this.m_9236_().m_6443_(LivingEntity.class, box, owner::isFoe);
    }

    @Override
    protected void m_8097_() {
        // Subclasses that add synced fields call this first (the floor effect does), so owner and
        // element are always defined.
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_ELEMENT, FIRE);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // 效果不做存盘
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
        // The threshold 16384 is 128 × 128.
        return distance < 16384.0D;
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
        // 不会被推动
    }
}
