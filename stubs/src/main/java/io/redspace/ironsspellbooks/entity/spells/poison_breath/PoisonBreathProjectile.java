// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.poison_breath.PoisonBreathProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.poison_breath;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PoisonBreathProjectile extends AbstractMagicProjectile {
    public PoisonBreathProjectile(EntityType<? extends PoisonBreathProjectile> type, Level level) {
        super(type, level);
    }

    public PoisonBreathProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.POISON_BREATH_PROJECTILE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }

}
