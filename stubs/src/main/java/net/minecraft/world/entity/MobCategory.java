// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.MobCategory), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Vanilla also has WATER_CREATURE, UNDERGROUND_WATER_CREATURE and AXOLOTLS, each with spawn
     * caps and despawn distances.
     */
    MONSTER, CREATURE, AMBIENT, WATER_AMBIENT, MISC;
}
