// Stand-in of another mod (net.mcreator.terramity.entity.SuperSnifferEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SuperSnifferEntity extends Monster {
    public SuperSnifferEntity(EntityType<? extends SuperSnifferEntity> type, Level level) {
        super(type, level);
    }

    private String texture = "";

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    private String animation = "";

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public String getSyncedAnimation() {
        return animation;
    }
}
