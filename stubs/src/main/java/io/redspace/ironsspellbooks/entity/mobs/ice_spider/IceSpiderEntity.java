// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.ice_spider.IceSpiderEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.ice_spider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class IceSpiderEntity extends Monster {
    public IceSpiderEntity(EntityType<? extends IceSpiderEntity> type, Level level) {
        super(type, level);
    }

}
