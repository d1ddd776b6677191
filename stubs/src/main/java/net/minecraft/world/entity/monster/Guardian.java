// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Guardian), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Guardian extends Monster {
    public Guardian(EntityType<? extends Guardian> type, Level level) {
        super(type, level);
    }

    private boolean moving;

    void m_32861_(boolean moving) { this.moving = moving; }
}
