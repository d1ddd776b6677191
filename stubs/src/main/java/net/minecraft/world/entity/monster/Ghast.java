// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Ghast), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.FlyingMob;

public class Ghast extends FlyingMob implements Enemy {
    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
    }

    private boolean charging;

    public void m_32758_(boolean charging) { this.charging = charging; }
}
