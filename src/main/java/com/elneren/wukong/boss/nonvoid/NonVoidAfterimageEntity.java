package com.elneren.wukong.boss.nonvoid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Non-Void's afterimage: the shadow he leaves where he stood. It carries his current action and
 * action tick, never strikes and never hurts, and is gone after {@link #LIFE} ticks.
 */
public class NonVoidAfterimageEntity extends Entity {

    /** Ticks the ghost stands before it dissolves. */
    public static final int LIFE = 14;

    /**
     * Both values are synced so the client can pose the ghost. leave() sets them before adding the
     * entity, so the first sync already carries them.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.m_135353_(NonVoidAfterimageEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(NonVoidAfterimageEntity.class, EntityDataSerializers.f_135028_);

    public NonVoidAfterimageEntity(EntityType<? extends NonVoidAfterimageEntity> type, Level level) {
        super(type, level);
        // These are the same two flags the page sets: the ghost stays where the boss stood instead
        // of colliding or falling.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Leave a shadow at the boss's body, wearing the stance he left. */
    public static void leave(ServerLevel level, NonVoidEntity boss) {
        NonVoidAfterimageEntity ghost = NonVoidRegistry.AFTERIMAGE.get().m_20615_(level);
        // The yaw is taken from the boss's body rotation, and the pitch is always 0.
        ghost.m_7678_(boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), boss.f_20883_, 0.0F);
        ghost.f_19804_.m_135381_(DATA_ACTION, boss.getAction());
        // DATA_AGE is a snapshot of how far the boss was into his action, not the ghost's own
        // lifetime. The ghost holds that frame.
        ghost.f_19804_.m_135381_(DATA_AGE, boss.actionTicksDone());
        level.m_7967_(ghost);
    }

    public int action() {
        return this.f_19804_.m_135370_(DATA_ACTION);
    }

    public int age() {
        return this.f_19804_.m_135370_(DATA_AGE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server decides removal. The entity goes on the first tick the counter exceeds
        // LIFE, so with LIFE 14 it lasts about 15 ticks.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > LIFE) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ACTION, 0);
        this.f_19804_.m_135372_(DATA_AGE, 0);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    // Pure FX: nothing is stored.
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
}
