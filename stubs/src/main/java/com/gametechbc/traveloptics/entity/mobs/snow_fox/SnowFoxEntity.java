// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.snow_fox.SnowFoxEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.snow_fox;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SnowFoxEntity extends Monster implements GeoEntity {
    public SnowFoxEntity(EntityType<? extends SnowFoxEntity> type, Level level) {
        super(type, level);
    }
    private boolean triggered;
    public void setTriggered(boolean value) {
        this.triggered = value;
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private boolean playingPet;
    private boolean playingPetB;
    private boolean playingPetC;

    private void setPlayingPet(boolean playing) {
        this.playingPet = playing;
    }

    private void setPlayingPetB(boolean playing) {
        this.playingPetB = playing;
    }

    private void setPlayingPetC(boolean playing) {
        this.playingPetC = playing;
    }
}
