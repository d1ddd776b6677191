package com.elneren.wukong.boss.blackwind;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A fading black double of the king. Stands still where it was left and wisps away
 * once its life runs out.
 */
public class BlackWindAfterimageEntity extends BlackWindEffectEntity {

    /** Ticks until the double disperses. */
    public static final int LIFE = 26;

    public BlackWindAfterimageEntity(EntityType<? extends BlackWindAfterimageEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Leaves a double of {@code king} at {@code at}, facing {@code yaw}.
     */
    public static BlackWindAfterimageEntity leave(ServerLevel level, BlackWindKingEntity king, Vec3 at, float yaw) {
        // Creation can return null; then nothing is spawned and the caller gets null.
        BlackWindAfterimageEntity image = BlackWindRegistry.AFTERIMAGE.get().m_20615_(level);
        if (image == null) return null;
        image.setOwner(king);
        // Pitch is always zero; only the caller's yaw is kept.
        image.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        level.m_7967_(image);
        return image;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The double also disperses as soon as its king can no longer be found, even before LIFE
        // ticks.
        expire(LIFE);
    }
}
