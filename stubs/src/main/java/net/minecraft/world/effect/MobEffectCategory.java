// Stand-in of Minecraft 1.20.1 (net.minecraft.world.effect.MobEffectCategory), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL;
}
