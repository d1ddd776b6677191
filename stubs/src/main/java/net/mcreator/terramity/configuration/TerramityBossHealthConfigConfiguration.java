// Stand-in of another mod (net.mcreator.terramity.configuration.TerramityBossHealthConfigConfiguration), for building and running the mod without the real product: only what the Wukong mod uses.
package net.mcreator.terramity.configuration;

import net.minecraftforge.common.ForgeConfigSpec;

public class TerramityBossHealthConfigConfiguration {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.ConfigValue<Boolean> MOB_GRIEFING = BUILDER.define("mob_griefing", true);
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
