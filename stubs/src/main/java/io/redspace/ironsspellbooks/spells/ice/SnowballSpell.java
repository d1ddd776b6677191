// Stand-in of another mod (io.redspace.ironsspellbooks.spells.ice.SnowballSpell), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.spells.ice;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.spells.snowball.Snowball;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SnowballSpell extends AbstractSpell {
    public SnowballSpell() {
        super("snowball", SchoolRegistry.ICE, CastType.LONG, 1, 10, 20, 6.0F, 1.0F);
    }

    public int getDuration(int spellLevel, @Nullable LivingEntity caster) {
        return (int) (getSpellPower(spellLevel, caster) * 20);
    }

    public float getRadius(int spellLevel, @Nullable LivingEntity caster) {
        return 2.0F + spellLevel * 0.5F;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData magicData) {
        Snowball snowball = new Snowball(level, caster);
        snowball.setDamage(getSpellPower(spellLevel, caster));
        snowball.setExplosionRadius(getRadius(spellLevel, caster));
        snowball.shoot(caster.m_20154_());
        level.m_7967_(snowball);
        super.onCast(level, spellLevel, caster, castSource, magicData);
    }
}
