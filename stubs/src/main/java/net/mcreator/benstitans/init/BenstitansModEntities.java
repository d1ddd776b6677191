// Stand-in of another mod (net.mcreator.benstitans.init.BenstitansModEntities), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package net.mcreator.benstitans.init;

import net.mcreator.benstitans.DagonzillaEntity;
import net.mcreator.benstitans.DagonzillaEvolvedEntity;
import net.mcreator.benstitans.Titan01Entity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

/**
 * Every type here is a 0.9 by 1.9 monster, and all share one attribute set.
 */
public class BenstitansModEntities {
    public static final String MODID = "benstitans";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<DagonzillaEntity>> DAGONZILLA = ENTITY_TYPES.register("dagonzilla", () -> EntityType.Builder.<DagonzillaEntity>m_20704_(DagonzillaEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dagonzilla"));
    public static final RegistryObject<EntityType<DagonzillaEvolvedEntity>> DAGONZILLA_EVOLVED = ENTITY_TYPES.register("dagonzilla_evolved", () -> EntityType.Builder.<DagonzillaEvolvedEntity>m_20704_(DagonzillaEvolvedEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dagonzilla_evolved"));
    public static final RegistryObject<EntityType<Titan01Entity>> TITAN01 = ENTITY_TYPES.register("titan01", () -> EntityType.Builder.<Titan01Entity>m_20704_(Titan01Entity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":titan01"));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        // One set is built from the plain Monster defaults and given to all three types, so none
        // has its own health or damage values.
        AttributeSupplier.Builder builder = Monster.m_33035_();
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                DAGONZILLA, DAGONZILLA_EVOLVED, TITAN01)) {
            event.put(type.get(), attributes);
        }
    }
}
