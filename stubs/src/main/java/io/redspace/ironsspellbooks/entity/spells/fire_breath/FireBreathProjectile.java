// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.fire_breath.FireBreathProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.fire_breath;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FireBreathProjectile extends AbstractMagicProjectile {
    public FireBreathProjectile(EntityType<? extends FireBreathProjectile> type, Level level) {
        super(type, level);
    }

    public FireBreathProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.FIRE_BREATH_PROJECTILE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }

}
