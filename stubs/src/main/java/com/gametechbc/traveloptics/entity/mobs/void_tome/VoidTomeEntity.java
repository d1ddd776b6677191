// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.void_tome.VoidTomeEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.void_tome;

import com.gametechbc.traveloptics.init.TravelopticsEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class VoidTomeEntity extends Monster implements GeoEntity {
    public VoidTomeEntity(EntityType<? extends VoidTomeEntity> type, Level level) {
        super(type, level);
    }

    public VoidTomeEntity(Level level) {
        this(TravelopticsEntities.VOID_TOME.get(), level);

    }
    public void setIsSummoned() {
        this.summoned = true;
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private boolean summoned;

    public boolean isSummoned() {
        return summoned;
    }
}
