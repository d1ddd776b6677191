// Stand-in of another mod (io.redspace.ironsspellbooks.spells.fire.FireballSpell), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.spells.fire;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.spells.fireball.MagicFireball;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FireballSpell extends AbstractSpell {
    public FireballSpell() {
        super("fireball", SchoolRegistry.FIRE, CastType.LONG, 1, 5, 60, 8.0F, 1.0F);
    }

    public float getDamage(int spellLevel, @Nullable LivingEntity caster) {
        return getSpellPower(spellLevel, caster);
    }

    public int getRadius(int spellLevel, @Nullable LivingEntity caster) {
        return 2 + spellLevel;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData magicData) {
        MagicFireball fireball = new MagicFireball(level, caster);
        fireball.setDamage(getDamage(spellLevel, caster));
        fireball.setExplosionRadius(getRadius(spellLevel, caster));
        fireball.shoot(caster.m_20154_());
        level.m_7967_(fireball);
        super.onCast(level, spellLevel, caster, castSource, magicData);
    }
}
