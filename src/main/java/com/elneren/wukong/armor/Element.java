package com.elneren.wukong.armor;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * An element with its damage reduction: up to 60% less damage of this
 * element's type, {@link #PER_POINT} per point.
 *
 * <p>Matched by vanilla damage type and tags.
 */
public enum Element {
    BURN("burn"), POISON("poison"), CHILL("chill"), SHOCK("shock");

    /** 20 points reach the cap of 60%. */
    public static final double PER_POINT = 0.03;
    public static final double MAX = 0.60;

    public final String key;

    Element(String key) {
        this.key = key;
    }

    /** Whether {@code source}, hitting {@code victim}, belongs to this
     *  element. */
    public boolean matches(DamageSource source, LivingEntity victim) {
        return switch (this) {
            case BURN -> source.m_269533_(DamageTypeTags.f_268745_);
            // POISON needs both the damage type and the effect on the victim. The other elements
            // match by tag alone.
            case POISON -> source.m_276093_(DamageTypes.f_268515_) && victim.m_21023_(MobEffects.f_19614_);
            case CHILL -> source.m_269533_(DamageTypeTags.f_268419_);
            case SHOCK -> source.m_269533_(DamageTypeTags.f_268725_);
        };
    }

    /** The reduction factor (0.12 = take 12% less) of {@code points}
     *  points. */
    public static double reduction(double points) {
        // Clamped to the range 0 to MAX. For example, 4 points give 0.12, 30 points still give
        // 0.60, and negative points give 0.
        return Math.max(0, Math.min(MAX, points * PER_POINT));
    }
}
