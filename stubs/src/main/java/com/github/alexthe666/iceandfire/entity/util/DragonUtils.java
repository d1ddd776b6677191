// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.util.DragonUtils), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity.util;

import com.github.alexthe666.iceandfire.entity.EntityStoneStatue;
import net.minecraft.world.level.GameRules;

import net.minecraft.world.entity.LivingEntity;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

public class DragonUtils {
    /** Dragons may break blocks while the game rule lets mobs grief. */
    public static boolean canGrief(EntityDragonBase dragon) {
        return dragon.m_9236_().m_46469_().m_46207_(GameRules.f_46132_);
    }
    /** Alive, and not a stone statue. */
    public static boolean isAlive(LivingEntity entity) {
        return entity.m_6084_() && !(entity instanceof EntityStoneStatue);
    }
}
