// Stand-in of another mod (io.redspace.ironsspellbooks.config.ServerConfigs), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ServerConfigs {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.BooleanValue TYROS_OMINOUS_FIGHT = BUILDER.define("tyrosOminousFight", true);
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
