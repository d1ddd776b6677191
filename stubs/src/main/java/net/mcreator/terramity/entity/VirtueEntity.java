// Stand-in of another mod (net.mcreator.terramity.entity.VirtueEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class VirtueEntity extends Monster {
    public VirtueEntity(EntityType<? extends VirtueEntity> type, Level level) {
        super(type, level);
    }

    private String animation = "";

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public String getSyncedAnimation() {
        return animation;
    }
}
