// Stand-in of another mod (io.redspace.ironsspellbooks.spells.fire.FireArrowSpell), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.spells.fire;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FireArrowSpell extends AbstractSpell {
    public FireArrowSpell() {
        super("fire_arrow", SchoolRegistry.FIRE, CastType.LONG, 1, 10, 25, 5.0F, 1.0F);
    }

    public float getDamage(int spellLevel, @Nullable LivingEntity caster) {
        return getSpellPower(spellLevel, caster);
    }

    public float getRadius(int spellLevel, @Nullable LivingEntity caster) {
        return 1.0F + spellLevel * 0.25F;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData magicData) {
        FireArrowProjectile arrow = new FireArrowProjectile(level, caster);
        arrow.setDamage(getDamage(spellLevel, caster));
        arrow.setExplosionRadius(getRadius(spellLevel, caster));
        arrow.shoot(caster.m_20154_());
        level.m_7967_(arrow);
        super.onCast(level, spellLevel, caster, castSource, magicData);
    }
}
