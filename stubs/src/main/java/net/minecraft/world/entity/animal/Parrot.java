// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.Parrot), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.TamableAnimal;

/**
 * Extends TamableAnimal directly; Minecraft goes through ShoulderRidingEntity.
 */
public class Parrot extends TamableAnimal implements FlyingAnimal {
    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    private BlockPos jukebox;
    private boolean partyParrot;

    public void m_6818_(BlockPos jukebox, boolean playing) {
        this.jukebox = jukebox;
        this.partyParrot = playing;
    }
}
