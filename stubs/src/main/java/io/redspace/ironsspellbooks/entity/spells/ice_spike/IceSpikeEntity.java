// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.ice_spike.IceSpikeEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.ice_spike;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IceSpikeEntity extends AbstractMagicProjectile {
    public IceSpikeEntity(EntityType<? extends IceSpikeEntity> type, Level level) {
        super(type, level);
    }

    public IceSpikeEntity(Level level, LivingEntity shooter) {
        this(EntityRegistry.ICE_SPIKE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }
    /**
     * Both values are only stored and nothing in this stub reads them, unlike the mod's spike,
     * which uses them.
     */
    private float spikeSize;
    private int waitTime;
    public void setSpikeSize(float value) {
        this.spikeSize = value;
    }
    public void setWaitTime(int value) {
        this.waitTime = value;
    }
}
