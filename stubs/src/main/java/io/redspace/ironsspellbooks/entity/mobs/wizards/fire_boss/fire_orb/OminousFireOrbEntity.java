// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.fire_orb.OminousFireOrbEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.fire_orb;

import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.server.level.ServerPlayer;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class OminousFireOrbEntity extends AbstractMagicProjectile {
    public OminousFireOrbEntity(EntityType<? extends OminousFireOrbEntity> type, Level level) {
        super(type, level);
    }

    public OminousFireOrbEntity(Level level) {
        this(EntityRegistry.OMINOUS_FIRE_ORB.get(), level);
    }
    private int chargeTime;
    private int fuse;
    private float health;
    private ServerPlayer owner;
    private float radius;
    public void setChargeTime(int value) {
        this.chargeTime = value;
    }
    public void setFuse(int value) {
        this.fuse = value;
    }
    public void setHealth(float value) {
        this.health = value;
    }
    public void setOwner(ServerPlayer serverPlayer) {
        this.owner = serverPlayer;
    }
    public void setRadius(float value) {
        this.radius = value;
    }
}
