package com.elneren.wukong.boss.blackwind;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The gourd's vortex of black wind: a mark that becomes a circle of the given radius
 * and then bursts.
 * <p>
 * This entity holds the place and the stage and draws the swirl around it; it discards
 * itself once the burst has run.
 */
public class BlackWindVortexEntity extends BlackWindEffectEntity {

    /**
     * Stages are synced as ints and advanced only through setStage.
     */
    public static final int MARK = 0;
    public static final int CIRCLE = 1;
    public static final int BURST = 2;

    /** Ticks the burst lasts before the vortex is gone. */
    public static final int BURST_TICKS = 16;

    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(BlackWindVortexEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(BlackWindVortexEntity.class, EntityDataSerializers.f_135029_);

    /** The tick the current stage began, kept on both sides. */
    private int stageStart;

    public BlackWindVortexEntity(EntityType<? extends BlackWindVortexEntity> type, Level level) {
        super(type, level);
    }

    /** Places a vortex mark at {@code at} whose circle will have {@code radius}. */
    public static BlackWindVortexEntity mark(ServerLevel level, BlackWindKingEntity king, Vec3 at, float radius) {
        BlackWindVortexEntity vortex = BlackWindRegistry.VORTEX.get().m_20615_(level);
        if (vortex == null) return null;
        vortex.setOwner(king);
        vortex.f_19804_.m_135381_(DATA_RADIUS, radius);
        vortex.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        level.m_7967_(vortex);
        return vortex;
    }

    public int stage() {
        return f_19804_.m_135370_(DATA_STAGE);
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    public void setStage(int stage) {
        f_19804_.m_135381_(DATA_STAGE, stage);
        // The server records the tick of the change here. The client records its own when the
        // stage arrives, so the two counts can differ.
        stageStart = f_19797_;
    }

    /** Ticks since the current stage began (continuous, may be fractional client side). */
    public float stageAge(float partialTick) {
        // Never negative.
        return Math.max(0.0F, f_19797_ - stageStart + partialTick);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_STAGE, MARK);
        // The default radius holds only until mark() sets the real one.
        f_19804_.m_135372_(DATA_RADIUS, 5.0F);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_STAGE.equals(key)) {
            stageStart = f_19797_; // client mirror of setStage()
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // 260 ticks is a hard cap in any stage, so an abandoned mark or circle still goes.
        if (expire(260)) return;
        if (!(m_9236_() instanceof ServerLevel server)) return;
        // Wisps ride the ring's radius only while CIRCLE; in MARK and BURST they circle 2.2 blocks
        // out.
        float cue = stage() == CIRCLE ? radius() : 2.2F;
        // The burst ends 16 ticks after the stage changed to BURST, not after spawn.
        if (stage() == BURST && stageAge(0.0F) > BURST_TICKS) {
            m_146870_(); // the burst has run its course
            return;
        }
        // Three wisps circling the vortex: at the ring's radius while it circles,
        // close in otherwise.
        for (int i = 0; i < 3; i++) {
            // The wisps turn 0.5 radians a tick and sit a third of a turn apart.
            double a = f_19797_ * 0.5 + i * 6.2831855F / 3.0;
            server.m_8767_(ParticleTypes.f_123755_,
                    m_20185_() + Math.cos(a) * cue,
                    m_20186_() + 0.3 + f_19796_.m_188500_() * 1.4,
                    m_20189_() + Math.sin(a) * cue,
                    1, 0.1, 0.1, 0.1, 0.02);
        }
    }
}
