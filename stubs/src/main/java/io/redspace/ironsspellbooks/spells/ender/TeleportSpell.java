// Stand-in of another mod (io.redspace.ironsspellbooks.spells.ender.TeleportSpell), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.spells.ender;

import io.redspace.ironsspellbooks.api.magic.ICastData;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TeleportSpell extends AbstractSpell {
    public TeleportSpell() {
        super("teleport", SchoolRegistry.ENDER, CastType.INSTANT, 1, 10, 0, 1.0F, 1.0F);
    }

    /** Moves the caster to the destination its cast data holds. */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData magicData) {
        if (magicData.getAdditionalCastData() instanceof TeleportData data) {
            Vec3 to = data.getTeleportTargetPosition();
            caster.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        super.onCast(level, spellLevel, caster, castSource, magicData);
    }

    public static class TeleportData implements ICastData {
        private Vec3 teleportTargetPosition;

        public TeleportData(Vec3 teleportTargetPosition) {
            this.teleportTargetPosition = teleportTargetPosition;
        }

        public Vec3 getTeleportTargetPosition() {
            return teleportTargetPosition;
        }

        public void setTeleportTargetPosition(Vec3 teleportTargetPosition) {
            this.teleportTargetPosition = teleportTargetPosition;
        }
    }
}
