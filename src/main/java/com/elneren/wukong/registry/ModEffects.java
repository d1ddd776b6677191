/*
 * Declares the deferred mob-effect register for the "wukong" namespace with one entry, the
 * immobilized effect, built from ImmobilizedEffect's constructor when Forge fires registration.
 */
package com.elneren.wukong.registry;

import com.elneren.wukong.effect.ImmobilizedEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "wukong");

    public static final RegistryObject<MobEffect> IMMOBILIZED = EFFECTS.register("immobilized", ImmobilizedEffect::new);

    /**
     * Blocks instantiation of this static holder.
     */
    private ModEffects() {}
}
