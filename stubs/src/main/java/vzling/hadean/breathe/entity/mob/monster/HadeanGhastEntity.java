// Stand-in of another mod (vzling.hadean.breathe.entity.mob.monster.HadeanGhastEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.mob.monster;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import vzling.hadean.breathe.init.ModEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class HadeanGhastEntity extends Monster {
    public HadeanGhastEntity(EntityType<? extends HadeanGhastEntity> type, Level level) {
        super(type, level);
    }

    @Nullable
    private LivingEntity summoner;

    public HadeanGhastEntity(Level level, LivingEntity summoner, boolean persistent) {
        this(ModEntity.HADEAN_GHAST.get(), level);
        this.summoner = summoner;
        m_146884_(summoner.m_20182_());
    }

    @Nullable
    public LivingEntity getSummoner() {
        return summoner;
    }
    private boolean charging;
    public boolean isCharging() {
        return charging;
    }
    public void setCharging(boolean value) {
        this.charging = value;
    }
    /** Removes the ghast from the world. */
    public void remove() {
        m_146870_();
    }
}
