// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.IronGolem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;

public class IronGolem extends PathfinderMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    private boolean offeringFlower;

    /**
     * Only stores a flag; Minecraft starts a flower-offering timer.
     */
    public void m_28885_(boolean offeringFlower) {
        this.offeringFlower = offeringFlower;
    }
}
