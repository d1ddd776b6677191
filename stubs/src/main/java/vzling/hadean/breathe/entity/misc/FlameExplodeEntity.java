// Stand-in of another mod (vzling.hadean.breathe.entity.misc.FlameExplodeEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.misc;

import net.minecraft.world.entity.LivingEntity;
import vzling.hadean.breathe.init.ModEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class FlameExplodeEntity extends Projectile {
    public FlameExplodeEntity(EntityType<? extends FlameExplodeEntity> type, Level level) {
        super(type, level);
    }

    private int time;

    public FlameExplodeEntity(Level level, LivingEntity owner, int time) {
        this(ModEntity.FLAME_EXPLODE.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_20182_());
        this.time = time;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_19797_ > time) m_146870_();
    }

}
