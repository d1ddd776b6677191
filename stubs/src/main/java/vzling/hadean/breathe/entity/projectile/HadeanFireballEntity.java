// Stand-in of another mod (vzling.hadean.breathe.entity.projectile.HadeanFireballEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import vzling.hadean.breathe.init.ModEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;

public class HadeanFireballEntity extends ThrowableProjectile {
    public HadeanFireballEntity(EntityType<? extends HadeanFireballEntity> type, Level level) {
        super(type, level);
    }

    public HadeanFireballEntity(LivingEntity owner, Level level, boolean homing) {
        this(ModEntity.HADEAN_FIREBALL.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }

}
