// Stand-in of another mod (vzling.hadean.breathe.entity.mob.monster.FlamedHuskEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.mob.monster;

import net.minecraft.world.entity.LivingEntity;
import vzling.hadean.breathe.init.ModEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class FlamedHuskEntity extends Monster {
    public FlamedHuskEntity(EntityType<? extends FlamedHuskEntity> type, Level level) {
        super(type, level);
    }

    public FlamedHuskEntity(Level level, LivingEntity owner) {
        this(ModEntity.FLAMED_HUSK.get(), level);
        m_146884_(owner.m_20182_());
    }

}
