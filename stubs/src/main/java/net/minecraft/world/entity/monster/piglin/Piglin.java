// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.piglin.Piglin), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.monster.Monster;

public class Piglin extends Monster {
    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }

    /**
     * A plain field, where Minecraft keeps dancing in synced entity data.
     */
    private boolean dancing;

    public void m_34789_(boolean dancing) { this.dancing = dancing; }
}
