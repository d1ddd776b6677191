// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.guiding_bolt.GuidingBoltProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.guiding_bolt;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GuidingBoltProjectile extends AbstractMagicProjectile {
    public GuidingBoltProjectile(EntityType<? extends GuidingBoltProjectile> type, Level level) {
        super(type, level);
    }

    public GuidingBoltProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.GUIDING_BOLT_PROJECTILE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }

}
