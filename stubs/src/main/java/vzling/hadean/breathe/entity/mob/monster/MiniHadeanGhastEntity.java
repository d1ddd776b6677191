// Stand-in of another mod (vzling.hadean.breathe.entity.mob.monster.MiniHadeanGhastEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.mob.monster;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import vzling.hadean.breathe.init.ModEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class MiniHadeanGhastEntity extends Monster {
    public MiniHadeanGhastEntity(EntityType<? extends MiniHadeanGhastEntity> type, Level level) {
        super(type, level);
    }

    @Nullable
    private LivingEntity summoner;

    public MiniHadeanGhastEntity(Level level, LivingEntity summoner, boolean persistent) {
        this(ModEntity.MINI_HADEAN_GHAST.get(), level);
        this.summoner = summoner;
        m_146884_(summoner.m_20182_());
    }

    @Nullable
    public LivingEntity getSummoner() {
        return summoner;
    }
    private boolean charging;
    public void setCharging(boolean value) {
        this.charging = value;
    }
}
