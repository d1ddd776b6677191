// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.platform.Lighting), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.platform;

public class Lighting {
    /**
     * Empty in this stub, while Minecraft sets the shader light directions.
     */
    public static void m_84931_() {
    }

    public static void m_166384_() {
    }
}
