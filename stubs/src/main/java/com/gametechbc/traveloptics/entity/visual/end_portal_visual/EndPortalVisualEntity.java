// Stand-in of another mod (com.gametechbc.traveloptics.entity.visual.end_portal_visual.EndPortalVisualEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.visual.end_portal_visual;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndPortalVisualEntity extends Entity {
    public EndPortalVisualEntity(EntityType<? extends EndPortalVisualEntity> type, Level level) {
        super(type, level);
    }
    private int color;
    private int duration;
    private LivingEntity owner;
    private float radius;
    public void setColor(int value) {
        this.color = value;
    }
    public void setDuration(int value) {
        this.duration = value;
    }
    public void setOwner(LivingEntity livingEntity) {
        this.owner = livingEntity;
    }
    public void setRadius(float value) {
        this.radius = value;
    }
}
