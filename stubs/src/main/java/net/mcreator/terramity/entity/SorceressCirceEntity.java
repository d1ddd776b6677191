// Stand-in of another mod (net.mcreator.terramity.entity.SorceressCirceEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SorceressCirceEntity extends Monster {
    public SorceressCirceEntity(EntityType<? extends SorceressCirceEntity> type, Level level) {
        super(type, level);
    }
    public static final EntityDataAccessor<Boolean> DATA_bothDead = SynchedEntityData.m_135353_(SorceressCirceEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> DATA_dead = SynchedEntityData.m_135353_(SorceressCirceEntity.class, EntityDataSerializers.f_135035_);

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both flags start false, and nothing in this stub ever sets either of them.
        f_19804_.m_135372_(DATA_bothDead, false);
        f_19804_.m_135372_(DATA_dead, false);
    }

    private String animation = "";

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public String getSyncedAnimation() {
        return animation;
    }
}
