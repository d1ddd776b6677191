// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.EvokerFangs), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private boolean sentSpikeEvent;
    private int lifeTicks = 22;
    @Nullable private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, @Nullable LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        m_146922_(yRot * (180F / (float) Math.PI));
        m_6034_(x, y, z);
    }

    public void m_36938_(@Nullable LivingEntity owner) { this.owner = owner; }
    /**
     * Gives the reference held, with no owner UUID kept, looked up or saved, unlike Minecraft,
     * which finds the owner again by UUID after a reload.
     */
    @Nullable public LivingEntity m_19749_() { return owner; }

    /** Bites the living things on it once its warm-up is over, then goes after 22 ticks. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (--warmupDelayTicks < 0) {
            if (warmupDelayTicks == -8) {
                for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(0.2, 0.0, 0.2))) {
                    if (living.m_6084_() && !living.m_20147_() && living != owner && (owner == null || !owner.m_7307_(living))) {
                        living.m_6469_(owner == null ? m_269291_().m_269425_() : m_269291_().m_269104_(this, owner), 6.0F);
                    }
                }
            }
            if (!sentSpikeEvent) { m_9236_().m_7605_(this, (byte) 4); sentSpikeEvent = true; }
            if (--lifeTicks < 0) m_146870_();
        }
    }
}
