// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.horse.AbstractHorse), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.animal.Animal;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    private boolean standing;

    public void m_30665_(boolean standing) {
        this.standing = standing;
    }
}
