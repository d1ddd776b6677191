// Stand-in of another mod (com.github.alexthe666.iceandfire.misc.IafDamageRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.misc;

import net.minecraft.world.entity.player.Player;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import net.minecraft.server.level.ServerPlayer;

/**
 * Vanilla damage sources here, fire, ice and lightning alike; Ice and Fire gives each its own
 * damage type.
 */
public class IafDamageRegistry {
    public static DamageSource causeGorgonDamage(LivingEntity serverPlayer) {
        return serverPlayer instanceof Player player ? player.m_269291_().m_269075_(player) : serverPlayer.m_269291_().m_269333_(serverPlayer);
    }
    public static DamageSource causeIndirectDragonFireDamage(EntityDragonBase entityDragonBase, LivingEntity serverPlayer) {
        return serverPlayer.m_269291_().m_269104_(entityDragonBase, serverPlayer);
    }
    public static DamageSource causeIndirectDragonIceDamage(EntityDragonBase entityDragonBase, LivingEntity serverPlayer) {
        return serverPlayer.m_269291_().m_269104_(entityDragonBase, serverPlayer);
    }
    public static DamageSource causeIndirectDragonLightningDamage(EntityDragonBase entityDragonBase, LivingEntity serverPlayer) {
        return serverPlayer.m_269291_().m_269104_(entityDragonBase, serverPlayer);
    }
}
