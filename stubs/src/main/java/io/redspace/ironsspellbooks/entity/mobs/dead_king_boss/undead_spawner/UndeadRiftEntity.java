// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.undead_spawner.UndeadRiftEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.undead_spawner;

import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class UndeadRiftEntity extends Projectile {
    public UndeadRiftEntity(EntityType<? extends UndeadRiftEntity> type, Level level) {
        super(type, level);
    }

    public UndeadRiftEntity(Level level) {
        this(EntityRegistry.UNDEAD_RIFT.get(), level);
    }
    /**
     * Only stored: this stub never spawns anything, while the mod's rift summons undead after its
     * delay.
     */
    private int delay;
    private LivingEntity forcedTarget;
    private int summonsToSpawn;
    public void setDelay(int value) {
        this.delay = value;
    }
    public void setForcedTarget(LivingEntity livingEntity) {
        this.forcedTarget = livingEntity;
    }
    public void setSummonsToSpawn(int value) {
        this.summonsToSpawn = value;
    }
}
