// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.platform.GlStateManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /**
     * Only two factors here, unlike Minecraft's full set that carries GL values.
     */
    public enum DestFactor {
        ZERO, ONE;
    }

    public enum SourceFactor {
        ONE, DST_COLOR;
    }
}
