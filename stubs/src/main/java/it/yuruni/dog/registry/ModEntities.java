// Stand-in of another mod (it.yuruni.dog.registry.ModEntities), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package it.yuruni.dog.registry;

import it.yuruni.dog.entity.boss.DevourerHeadEntity;
import it.yuruni.dog.entity.projectile.DogFireballEntity;
import it.yuruni.dog.entity.projectile.DogLaserVolleyEntity;
import it.yuruni.dog.entity.segment.DevourerSegmentEntity;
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

public class ModEntities {
    public static final String MODID = "dog";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<DogFireballEntity>> FIREBALL = ENTITY_TYPES.register("fireball", () -> EntityType.Builder.<DogFireballEntity>m_20704_(DogFireballEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":fireball"));
    public static final RegistryObject<EntityType<DevourerHeadEntity>> HEAD = ENTITY_TYPES.register("devourer_head", () -> EntityType.Builder.<DevourerHeadEntity>m_20704_(DevourerHeadEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":devourer_head"));
    public static final RegistryObject<EntityType<DevourerSegmentEntity>> SEGMENT = ENTITY_TYPES.register("segment", () -> EntityType.Builder.<DevourerSegmentEntity>m_20704_(DevourerSegmentEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":segment"));
    public static final RegistryObject<EntityType<DevourerSegmentEntity>> TAIL = ENTITY_TYPES.register("tail", () -> EntityType.Builder.<DevourerSegmentEntity>m_20704_(DevourerSegmentEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":tail"));
    public static final RegistryObject<EntityType<DogLaserVolleyEntity>> VOLLEY = ENTITY_TYPES.register("volley", () -> EntityType.Builder.<DogLaserVolleyEntity>m_20704_(DogLaserVolleyEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":volley"));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        AttributeSupplier.Builder builder = Monster.m_33035_();
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                HEAD, SEGMENT, TAIL)) {
            event.put(type.get(), attributes);
        }
    }
}
