// Stand-in of another mod (com.github.alexthe666.iceandfire.api.event.GenericGriefEvent), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexthe666.iceandfire.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted before an Ice and Fire creature breaks blocks; cancelling it keeps the blocks. */
@Cancelable
public class GenericGriefEvent extends Event {
    private final LivingEntity stealer;
    private final double targetX;
    private final double targetY;
    private final double targetZ;

    public GenericGriefEvent(LivingEntity stealer, double targetX, double targetY, double targetZ) {
        this.stealer = stealer;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public LivingEntity getStealer() {
        return stealer;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }
}
