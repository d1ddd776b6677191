// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.Sheep), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    private boolean sheared;

    /**
     * There is no getter, so unlike Minecraft this flag is never read.
     */
    public void m_29878_(boolean sheared) {
        this.sheared = sheared;
    }

    private DyeColor color = DyeColor.WHITE;

    public DyeColor m_29874_() {
        return color;
    }

    public void m_29855_(DyeColor color) {
        this.color = color;
    }
}
