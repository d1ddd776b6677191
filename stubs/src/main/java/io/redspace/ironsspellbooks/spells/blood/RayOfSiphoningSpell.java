// Stand-in of another mod (io.redspace.ironsspellbooks.spells.blood.RayOfSiphoningSpell), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.spells.blood;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class RayOfSiphoningSpell extends AbstractSpell {
    public RayOfSiphoningSpell() {
        super("ray_of_siphoning", SchoolRegistry.BLOOD, CastType.CONTINUOUS, 1, 10, 100, 2.0F, 0.5F);
    }

    public DamageSource getDamageSource(@Nullable Entity projectile, @Nullable Entity attacker) {
        LivingEntity living = attacker instanceof LivingEntity l ? l : null;
        return living == null ? projectile.m_269291_().m_269425_() : living.m_269291_().m_269104_(projectile == null ? living : projectile, living);
    }
}
