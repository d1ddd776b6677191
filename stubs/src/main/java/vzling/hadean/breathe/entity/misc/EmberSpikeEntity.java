// Stand-in of another mod (vzling.hadean.breathe.entity.misc.EmberSpikeEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.misc;

import net.minecraft.world.entity.LivingEntity;
import vzling.hadean.breathe.init.ModEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EmberSpikeEntity extends Projectile {
    public EmberSpikeEntity(EntityType<? extends EmberSpikeEntity> type, Level level) {
        super(type, level);
    }

    public EmberSpikeEntity(Level level, LivingEntity owner) {
        this(ModEntity.EMBER_SPIKE.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_20182_());
    }

}
