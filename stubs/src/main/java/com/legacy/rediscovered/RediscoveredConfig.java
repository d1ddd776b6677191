// Stand-in of another mod (com.legacy.rediscovered.RediscoveredConfig), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered;

import net.minecraftforge.common.ForgeConfigSpec;

public class RediscoveredConfig {
    public static final World WORLD;
    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        WORLD = new World(builder);
        SPEC = builder.build();
    }

    public static class World {
        private final ForgeConfigSpec.BooleanValue redDragonStamina;

        World(ForgeConfigSpec.Builder builder) {
            redDragonStamina = builder.define("red_dragon_stamina", true);
        }

        public boolean redDragonStamina() {
            return redDragonStamina.get();
        }
    }
}
