// Stand-in of another mod (com.legacy.rediscovered.registry.RediscoveredAttributes), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.registry;

import net.minecraft.server.level.ServerPlayer;

public class RediscoveredAttributes {
    public static final int CRIMSON_VEIL_DAMAGE_SCALING_RAW = 0;  // CONST?
    public static final int UNDEAD_DAMAGE_SCALING_RAW = 0;  // CONST?
    public static boolean hasActiveAttribute(ServerPlayer serverPlayer, int value1) {
        return false;
    }
}
