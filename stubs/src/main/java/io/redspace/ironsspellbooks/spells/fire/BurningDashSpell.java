// Stand-in of another mod (io.redspace.ironsspellbooks.spells.fire.BurningDashSpell), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.spells.fire;

import io.redspace.ironsspellbooks.api.magic.ICastData;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BurningDashSpell extends AbstractSpell {
    public BurningDashSpell() {
        super("burning_dash", SchoolRegistry.FIRE, CastType.INSTANT, 1, 5, 0, 5.0F, 1.0F);
    }

    /** Dashes the caster forward, along its look unless the cast data overrides the direction. */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData magicData) {
        Vec3 look = caster.m_20154_();
        Vec3 dir = magicData.getAdditionalCastData() instanceof BurningDashDirectionOverrideCastData
                ? new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_() : look;
        caster.m_20256_(dir.m_82490_(1.0 + spellLevel * 0.2));
        caster.f_19864_ = true;
        super.onCast(level, spellLevel, caster, castSource, magicData);
    }

    public static class BurningDashDirectionOverrideCastData implements ICastData {
    }
}
