// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.util.DragonUtils), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity.util;

import net.minecraft.world.entity.LivingEntity;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

public class DragonUtils {
    public static boolean canGrief(EntityDragonBase entityDragonBase) {
        return false;
    }
    public static boolean isAlive(LivingEntity livingEntity) {
        return false;
    }
}
