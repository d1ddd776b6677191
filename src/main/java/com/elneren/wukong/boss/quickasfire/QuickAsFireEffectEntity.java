package com.elneren.wukong.boss.quickasfire;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared base for the non-physical effects the two heads leave behind. An
 * effect is tied to the head that made it and to that head's partner, hurts
 * only their foes, and is never saved.
 */
public abstract class QuickAsFireEffectEntity extends Entity {
    /**
     * Synced entity id for clients; -1 means no owner yet. Server logic uses the UUIDs instead.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(QuickAsFireEffectEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Neither UUID is saved.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private UUID partnerId;

    protected QuickAsFireEffectEntity(EntityType<? extends QuickAsFireEffectEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Tie this effect to the head that made it (and its twin, for shared foes). */
    public void setOwner(ChapterBossEntity head) {
        this.ownerId = head.m_20148_();
        // Null for any head other than the two twins, so belongsTo() then matches the owner alone.
        this.partnerId = head instanceof QuickAsFireEntity fire ? fire.windId()
                : head instanceof QuickAsFireWindEntity wind ? wind.fireId() : null;
        this.f_19804_.m_135381_(DATA_OWNER, head.m_19879_());
    }

    public int ownerEntityId() {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    public boolean belongsTo(UUID uuid) {
        // uuid must not be null. A null ownerId or partnerId simply fails to match.
        return uuid.equals(ownerId) || uuid.equals(partnerId);
    }

    public boolean madeBy(Entity head) {
        // Matches the maker only, never the partner.
        return head.m_20148_().equals(ownerId);
    }

    /** The owning head, else its living partner ({@code null} if neither is alive). */
    @Nullable
    public ChapterBossEntity livingHead() {
        // UUID lookup needs the server; on clients this always returns null.
        if (!(this.m_9236_() instanceof ServerLevel server)) return null;
        if (ownerId != null && server.m_8791_(ownerId) instanceof ChapterBossEntity head
                && head.m_6084_()) return head;
        if (partnerId != null && server.m_8791_(partnerId) instanceof ChapterBossEntity head
                && head.m_6084_()) return head;
        return null;
    }

    /** The living foes of {@code head} inside a box. */
    protected List<LivingEntity> foesIn(ChapterBossEntity head, AABB box) {
        return this.m_9236_().m_6443_(LivingEntity.class, box, head::isFoe);
    }

    /** Hurt {@code victim} in {@code head}'s voice (dispatch to its class). */
    protected boolean hit(ChapterBossEntity head, LivingEntity victim, float strength,
                          Vec3 away, double push, double lift, int fire) {
        if (head instanceof QuickAsFireEntity fireHead) {
            return fireHead.effectHit(victim, strength, away, push, lift, fire);
        }
        if (head instanceof QuickAsFireWindEntity windHead) {
            return windHead.effectHit(victim, strength, away, push, lift, fire);
        }
        // Any other head deals no damage.
        return false;
    }

    /**
     * The top of the first collision surface within {@code depth} blocks under
     * a point, or null if there is none.
     */
    @Nullable
    static Double groundUnder(Level level, Vec3 at, int depth) {
        // Starting half a block up puts a point just inside a surface top onto it. At y 63.6 the
        // base is 64 and the first test is block 63, giving 64.0 for a full block.
        final BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.5, at.f_82481_);
        for (int dy = 0; dy <= depth; dy++) {
            // depth + 1 blocks are tested, from one below the base downward.
            final BlockPos test = base.m_6625_(dy + 1);
            final VoxelShape shape = level.m_8055_(test).m_60812_(level, test);
            // Adds the shape's top, so a bottom slab in block 63 gives 63.5.
            if (!shape.m_83281_()) return test.m_123342_() + shape.m_83297_(Direction.Axis.Y);
        }
        return null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, -1);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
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
        return distance < 128.0 * 128.0;
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
    }
}
