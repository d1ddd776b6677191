// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.confluct.ConfluctAcidEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.confluct;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ConfluctAcidEntity extends Monster implements GeoEntity {
    public ConfluctAcidEntity(EntityType<? extends ConfluctAcidEntity> type, Level level) {
        super(type, level);
    }
    public enum Element {
        NATURE, FIRE, AQUA
    }

    private Element element = Element.NATURE;

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }
    public void playAnimForConflucid(String animationId, int ticks) {
        this.animation = animationId;
        this.animationTicks = ticks;
    }
    public void playAnimation(String animationId) {
        this.animation = animationId;
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private String animation = "";
    private int animationTicks;

    public String getAnimation() {
        return animation;
    }
}
