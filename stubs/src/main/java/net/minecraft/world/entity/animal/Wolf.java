// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.Wolf), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.TamableAnimal;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    private boolean wet;

    /**
     * Always false here; Minecraft sets it when the wolf gets wet.
     */
    public boolean m_30426_() {
        return wet;
    }
}
