// Stand-in of another mod (net.mcreator.benstitans.DagonzillaEvolvedRegistry), for building and running the mod without the real product: only what the Wukong mod uses.
package net.mcreator.benstitans;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers one pre-built projectile type and one harmful effect with no behaviour of its own
 * under the benstitans namespace, and register must get the mod event bus for either to reach
 * Forge.
 */
public class DagonzillaEvolvedRegistry {
    public static final EntityType<DagonzillaPulseEntity> DAGONZILLA_PULSE = EntityType.Builder.<DagonzillaPulseEntity>m_20704_(DagonzillaPulseEntity::new, MobCategory.MISC)
            .m_20699_(1.0F, 1.0F).m_20712_("benstitans:dagonzilla_pulse");
    public static final MobEffect OVERLOAD_EFFECT = new MobEffect(MobEffectCategory.HARMFUL, 0x7CFF4D) {};

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "benstitans");
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "benstitans");

    static {
        // The suppliers hand back objects built when the class loads, so DAGONZILLA_PULSE and
        // OVERLOAD_EFFECT exist before Forge registers them.
        ENTITY_TYPES.register("dagonzilla_pulse", () -> DAGONZILLA_PULSE);
        MOB_EFFECTS.register("overload", () -> OVERLOAD_EFFECT);
    }

    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
        MOB_EFFECTS.register(bus);
    }
}
