// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.axolotl.Axolotl), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.animal.Animal;

public class Axolotl extends Animal {
    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }

    private boolean playingDead;

    public void m_149198_(boolean playingDead) {
        this.playingDead = playingDead;
    }
}
