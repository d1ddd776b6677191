// Stand-in of another mod (vzling.hadean.breathe.entity.projectile.SoulFlashEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import vzling.hadean.breathe.init.ModEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class SoulFlashEntity extends Projectile {
    public SoulFlashEntity(EntityType<? extends SoulFlashEntity> type, Level level) {
        super(type, level);
    }

    public SoulFlashEntity(Level level, LivingEntity owner) {
        this(ModEntity.SOUL_FLASH.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_20182_());
    }

}
