// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.goat.Goat), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.goat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.animal.Animal;

public class Goat extends Animal {
    public Goat(EntityType<? extends Goat> type, Level level) {
        super(type, level);
    }

    private boolean screaming;

    public boolean m_149397_() {
        return screaming;
    }
}
