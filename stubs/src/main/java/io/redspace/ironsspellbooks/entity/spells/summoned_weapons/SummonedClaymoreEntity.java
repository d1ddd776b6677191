// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedClaymoreEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.summoned_weapons;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SummonedClaymoreEntity extends SummonedWeaponEntity {
    public SummonedClaymoreEntity(EntityType<? extends SummonedClaymoreEntity> type, Level level) {
        super(type, level);
    }

}
