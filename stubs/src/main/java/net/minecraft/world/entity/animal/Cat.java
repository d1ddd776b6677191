// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.Cat), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.TamableAnimal;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    private boolean lying;

    /**
     * Only stored; unlike Minecraft, nothing reads it back.
     */
    public void m_28181_(boolean lying) {
        this.lying = lying;
    }
}
