// Stand-in of another mod (net.mcreator.benstitans.DagonzillaPulseEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.benstitans;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class DagonzillaPulseEntity extends Projectile {
    public DagonzillaPulseEntity(EntityType<? extends DagonzillaPulseEntity> type, Level level) {
        super(type, level);
    }

    public DagonzillaPulseEntity(EntityType<? extends DagonzillaPulseEntity> type, Level level, LivingEntity owner) {
        this(type, level);
        m_5602_(owner);
    }

}
