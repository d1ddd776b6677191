// Stand-in of another mod (com.github.L_Ender.cataclysm.entity.effect.ScreenShake_Entity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.L_Ender.cataclysm.entity.effect;

public class ScreenShake_Entity {
    public static class ScreenShake {
    }
}
