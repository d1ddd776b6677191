// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.frog.Frog), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.animal.FrogVariant;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.animal.Animal;

public class Frog extends Animal {
    public Frog(EntityType<? extends Frog> type, Level level) {
        super(type, level);
    }

    private FrogVariant variant = FrogVariant.f_218186_;

    public FrogVariant m_28554_() {
        return variant;
    }
}
