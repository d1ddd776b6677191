// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.util.ShakesScreen), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.util;

import net.minecraft.world.entity.Entity;

public interface ShakesScreen {
    boolean canFeelShake(Entity entity);

    float getScreenShakeAmount(float partialTick);

    default double getShakeDistance() {
        return 20.0;
    }
}
