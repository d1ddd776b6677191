// Stand-in of another mod (com.github.L_Ender.cataclysm.entity.effect.ScreenShake_Entity), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.L_Ender.cataclysm.entity.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A shake of the screens of players near it, for its duration. */
public class ScreenShake_Entity extends Entity {
    public static final EntityType<ScreenShake_Entity> TYPE = EntityType.Builder.<ScreenShake_Entity>m_20704_(ScreenShake_Entity::new, MobCategory.MISC)
            .m_20699_(0.0F, 0.0F).m_20712_("cataclysm:screen_shake");

    /**
     * These are plain fields set on the server only, whereas the real entity keeps them in synced
     * entity data, so a client copy of this one reads zero.
     */
    private float radius;
    private float magnitude;
    private int duration;
    private int fadeDuration;

    public ScreenShake_Entity(EntityType<? extends ScreenShake_Entity> type, Level level) {
        super(type, level);
    }

    public static void ScreenShake(Level level, Vec3 pos, float radius, float magnitude, int duration, int fadeDuration) {
        if (!level.f_46443_) {
            ScreenShake_Entity shake = new ScreenShake_Entity(TYPE, level);
            shake.radius = radius;
            shake.magnitude = magnitude;
            shake.duration = duration;
            shake.fadeDuration = fadeDuration;
            shake.m_146884_(pos);
            level.m_7967_(shake);
        }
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
        if (f_19797_ > duration + fadeDuration) m_146870_();
    }
}
