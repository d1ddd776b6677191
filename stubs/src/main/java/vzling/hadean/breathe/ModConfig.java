// Stand-in of another mod (vzling.hadean.breathe.ModConfig), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.hadean.breathe;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public static final Common COMMON_CONFIG;
    public static final ForgeConfigSpec COMMON_SPEC;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        COMMON_CONFIG = new Common(builder);
        COMMON_SPEC = builder.build();
    }

    public static class Common {
        public final ForgeConfigSpec.DoubleValue hadeanEnforcerDamageCap;
        public final ForgeConfigSpec.DoubleValue hadeanEnforcerDamageTime;
        public final ForgeConfigSpec.DoubleValue hadeanSmasherDamageCap;
        public final ForgeConfigSpec.DoubleValue hadeanSmasherDamageTime;

        Common(ForgeConfigSpec.Builder builder) {
            hadeanEnforcerDamageCap = builder.defineInRange("hadean_enforcer_damage_cap", 20.0, 0.0, Double.MAX_VALUE);
            hadeanEnforcerDamageTime = builder.defineInRange("hadean_enforcer_damage_time", 10.0, 0.0, Double.MAX_VALUE);
            hadeanSmasherDamageCap = builder.defineInRange("hadean_smasher_damage_cap", 20.0, 0.0, Double.MAX_VALUE);
            hadeanSmasherDamageTime = builder.defineInRange("hadean_smasher_damage_time", 10.0, 0.0, Double.MAX_VALUE);
        }
    }
}
