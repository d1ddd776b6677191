package com.elneren.wukong.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;

/**
 * Purely visual, client-only effects.
 */
public final class ClientEffects {

    /**
     * Occasional sparks drifting up around a Great Sage player. Hidden
     * while the player is invisible, and from the player's own
     * first-person view.
     */
    public static void greatSageMotes(Player player) {
        // A random draw of 5 must come out 0, so only about one call in five spawns a spark.
        Minecraft mc = Minecraft.m_91087_();
        if (player.m_20145_()
                || player.m_217043_().m_188503_(5) != 0
                || (player == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_())) {
            return;
        }
        // Spawn height is 0.3 plus a random share of 1.4 above the player, with a small upward
        // drift of 0.02.
        player.m_9236_().m_7106_(
                ParticleTypes.f_175829_,
                player.m_20208_(0.6),
                player.m_20186_() + 0.3 + player.m_217043_().m_188500_() * 1.4,
                player.m_20262_(0.6),
                0.0, 0.02, 0.0);
    }

    private ClientEffects() {
    }
}
