// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Creeper), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    private int swellDir = -1;
    private boolean powered;

    public void m_32283_(int dir) { swellDir = dir; }
    public boolean m_32311_() { return powered; }
}
