// Stand-in of Forge (net.minecraftforge.event.entity.player.CriticalHitEvent), for building and running the mod without the real product.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.HasResult;

/** ALLOW makes the hit critical, DENY stops it, DEFAULT leaves the vanilla rule. */
@HasResult
public class CriticalHitEvent extends PlayerEvent {
    private float damageModifier;
    private final float oldDamageModifier;
    private final Entity target;
    private final boolean vanillaCritical;

    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.damageModifier = this.oldDamageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() {
        return target;
    }

    public void setDamageModifier(float mod) {
        damageModifier = mod;
    }

    public float getDamageModifier() {
        return damageModifier;
    }

    public float getOldDamageModifier() {
        return oldDamageModifier;
    }

    public boolean isVanillaCritical() {
        return vanillaCritical;
    }
}
