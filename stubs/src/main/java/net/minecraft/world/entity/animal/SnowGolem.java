// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.SnowGolem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Extends PathfinderMob directly; Minecraft's goes through AbstractGolem.
 */
public class SnowGolem extends PathfinderMob {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) {
        super(type, level);
    }

    private boolean pumpkin;

    public void m_29936_(boolean pumpkin) {
        this.pumpkin = pumpkin;
    }
}
