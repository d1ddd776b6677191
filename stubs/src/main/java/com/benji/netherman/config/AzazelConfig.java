// Stand-in of another mod (com.benji.netherman.config.AzazelConfig), for building and running the mod without the real product: only what the Wukong mod uses.
package com.benji.netherman.config;

import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;

public class AzazelConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.DoubleValue HUMAN_CHARGE_KNOCKBACK = BUILDER.defineInRange("human_charge_knockback", 1.5, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_MOVEMENT_STOP_RADIUS = BUILDER.defineInRange("human_movement_stop_radius", 3.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_PROJECTILE_SPIKE_DAMAGE = BUILDER.defineInRange("human_projectile_spike_damage", 8.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SCYTHE_1_DAMAGE = BUILDER.defineInRange("human_scythe_1_damage", 14.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SCYTHE_1_KNOCKBACK = BUILDER.defineInRange("human_scythe_1_knockback", 1.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SCYTHE_2_DAMAGE = BUILDER.defineInRange("human_scythe_2_damage", 16.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SCYTHE_2_KNOCKBACK = BUILDER.defineInRange("human_scythe_2_knockback", 1.2, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SPEAR_MELEE_DAMAGE = BUILDER.defineInRange("human_spear_melee_damage", 12.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SPEAR_MELEE_KNOCKBACK = BUILDER.defineInRange("human_spear_melee_knockback", 0.8, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SPEAR_MID_PULL_DAMAGE = BUILDER.defineInRange("human_spear_mid_pull_damage", 10.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SPEAR_MID_PULL_KNOCKBACK = BUILDER.defineInRange("human_spear_mid_pull_knockback", 1.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SPEAR_MID_PUSH_DAMAGE = BUILDER.defineInRange("human_spear_mid_push_damage", 10.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_SPEAR_MID_PUSH_KNOCKBACK = BUILDER.defineInRange("human_spear_mid_push_knockback", 1.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_STOMP_DAMAGE = BUILDER.defineInRange("human_stomp_damage", 12.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue HUMAN_STOMP_KNOCKBACK = BUILDER.defineInRange("human_stomp_knockback", 1.5, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue LAUNCH_ATTACK_DAMAGE = BUILDER.defineInRange("launch_attack_damage", 14.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue MIDAS_FIRE_DAMAGE = BUILDER.defineInRange("midas_fire_damage", 6.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.IntValue PASSIVE_SUMMON_CHANCE = BUILDER.defineInRange("passive_summon_chance", 10, 0, 100);
    public static final ForgeConfigSpec.DoubleValue PULL_ATTACK_DAMAGE = BUILDER.defineInRange("pull_attack_damage", 10.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue WHEEL_ATTACK_DAMAGE = BUILDER.defineInRange("wheel_attack_damage", 12.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.DoubleValue WIND_ATTACK_DAMAGE = BUILDER.defineInRange("wind_attack_damage", 10.0, 0.0, 10000.0);
    public static final ForgeConfigSpec.IntValue HUMAN_PROJECTILE_SPIKE_WITHER_DURATION = BUILDER.defineInRange("human_projectile_spike_wither_duration", 100, 0, 100000);
    public static final ForgeConfigSpec.IntValue MIDAS_BOSSUNIT_COUNT = BUILDER.defineInRange("midas_bossunit_count", 3, 0, 100000);
    public static final ForgeConfigSpec.IntValue MIDAS_GOLD_TIME = BUILDER.defineInRange("midas_gold_time", 200, 0, 100000);
    public static final ForgeConfigSpec.IntValue MIDAS_GUARDIAN_COUNT = BUILDER.defineInRange("midas_guardian_count", 2, 0, 100000);
    public static final ForgeConfigSpec.IntValue PRISON_DURATION = BUILDER.defineInRange("prison_duration", 200, 0, 100000);
    public static final ForgeConfigSpec.IntValue PRISON_MAX_HEIGHT = BUILDER.defineInRange("prison_max_height", 6, 0, 100000);
    public static final ForgeConfigSpec.IntValue PRISON_RADIUS = BUILDER.defineInRange("prison_radius", 4, 0, 100000);
    public static final ForgeConfigSpec.IntValue SHIELD_HITS_MAX = BUILDER.defineInRange("shield_hits_max", 8, 0, 100000);
    public static final ForgeConfigSpec.IntValue SHIELD_HITS_MIN = BUILDER.defineInRange("shield_hits_min", 4, 0, 100000);
    public static final ForgeConfigSpec.BooleanValue DOCTOR_VANILLA_POTIONS_ONLY = BUILDER.define("doctor_vanilla_potions_only", false);
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DOCTOR_ALLOWED_MOD_NAMESPACES = BUILDER.defineList("doctor_allowed_mod_namespaces", List.of("minecraft"), o -> o instanceof String);
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
