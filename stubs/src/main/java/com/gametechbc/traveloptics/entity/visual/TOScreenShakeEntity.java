// Stand-in of another mod (com.gametechbc.traveloptics.entity.visual.TOScreenShakeEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.visual;

import com.gametechbc.traveloptics.init.TravelopticsEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A screen shake felt by players near it for its duration. */
public class TOScreenShakeEntity extends Entity {
    private float radius;
    private float magnitude;
    private int duration;
    private int fadeIn;
    private int fadeOut;
    private boolean ignoreDistance;

    public TOScreenShakeEntity(EntityType<? extends TOScreenShakeEntity> type, Level level) {
        super(type, level);
    }

    public static void createScreenShake(Level level, Vec3 pos, float radius, float magnitude, int duration, int fadeIn, int fadeOut, boolean ignoreDistance) {
        if (level.f_46443_) return;
        TOScreenShakeEntity shake = new TOScreenShakeEntity(TravelopticsEntities.T_O_SCREEN_SHAKE.get(), level);
        shake.radius = radius;
        shake.magnitude = magnitude;
        shake.duration = duration;
        shake.fadeIn = fadeIn;
        shake.fadeOut = fadeOut;
        shake.ignoreDistance = ignoreDistance;
        shake.m_146884_(pos);
        level.m_7967_(shake);
    }

    public float getRadius() {
        return radius;
    }

    public float getMagnitude() {
        return magnitude;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > fadeIn + duration + fadeOut) m_146870_();
    }
}
