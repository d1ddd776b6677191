// Stand-in of Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.damagesource;

/**
 * Holds only the message id and the exhaustion. The game's record also carries the difficulty
 * scaling, the damage effects and the death-message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
