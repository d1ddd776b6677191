// Stand-in of another mod (com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorRadiusEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.visual.attack_indicator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AttackIndicatorRadiusEntity extends Entity {
    public AttackIndicatorRadiusEntity(EntityType<? extends AttackIndicatorRadiusEntity> type, Level level) {
        super(type, level);
    }
    private int color;
    private int duration;
    private float radius;
    private boolean reverse;
    public void setColor(int value) {
        this.color = value;
    }
    public void setDuration(int value) {
        this.duration = value;
    }
    public void setFading(boolean fadeIn, boolean fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }
    public void setRadius(float value) {
        this.radius = value;
    }
    public void setReverse(boolean value) {
        this.reverse = value;
    }

    private boolean fadeIn;
    private boolean fadeOut;

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_19797_ > duration) m_146870_();
    }
}
