// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedRapierEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.summoned_weapons;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SummonedRapierEntity extends SummonedWeaponEntity {
    public SummonedRapierEntity(EntityType<? extends SummonedRapierEntity> type, Level level) {
        super(type, level);
    }

}
