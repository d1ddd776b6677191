// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ambient.Bat), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.Mob;

/**
 * Extends Mob directly; Minecraft's Bat goes through AmbientCreature.
 */
public class Bat extends Mob {
    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    private boolean resting;

    public void m_27456_(boolean resting) { this.resting = resting; }
}
