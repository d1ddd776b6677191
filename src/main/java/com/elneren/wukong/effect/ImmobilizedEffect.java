/*
 * Declares a harmful mob effect with colour 0xF2C230 and no overrides.
 */
package com.elneren.wukong.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ImmobilizedEffect extends MobEffect {
    public ImmobilizedEffect() {
        super(MobEffectCategory.HARMFUL, 0xF2C230);
    }
}
