// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.PolarBear), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PolarBear extends Animal {
    public PolarBear(EntityType<? extends PolarBear> type, Level level) {
        super(type, level);
    }

    private boolean standing;

    public void m_29567_(boolean standing) {
        this.standing = standing;
    }
}
