// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.CrossbowAttackMob), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

/**
 * Minecraft's interface also declares crossbow shooting methods.
 */
public interface CrossbowAttackMob extends RangedAttackMob {
    void m_6136_(boolean charging);
}
