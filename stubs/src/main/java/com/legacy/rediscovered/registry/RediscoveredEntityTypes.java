// Stand-in of another mod (com.legacy.rediscovered.registry.RediscoveredEntityTypes), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.legacy.rediscovered.registry;

import com.legacy.rediscovered.entity.AbstractSteveEntity;
import com.legacy.rediscovered.entity.FishEntity;
import com.legacy.rediscovered.entity.RanaEntity;
import com.legacy.rediscovered.entity.ScarecrowEntity;
import com.legacy.rediscovered.entity.ZombiePigmanEntity;
import com.legacy.rediscovered.entity.dragon.BoltBallEntity;
import com.legacy.rediscovered.entity.dragon.DragonPylonEntity;
import com.legacy.rediscovered.entity.dragon.PylonBurstEntity;
import com.legacy.rediscovered.entity.dragon.RedDragonBossEntity;
import com.legacy.rediscovered.entity.dragon.RedDragonOffspringEntity;
import com.legacy.rediscovered.entity.dragon.ThunderCloudEntity;
import com.legacy.rediscovered.entity.pigman.GuardPigmanEntity;
import com.legacy.rediscovered.entity.pigman.PigmanEntity;
import com.legacy.rediscovered.entity.pigman.RangedPigmanEntity;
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

public class RediscoveredEntityTypes {
    public static final String MODID = "rediscovered";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final EntityType<ZombiePigmanEntity> ZOMBIE_PIGMAN = EntityType.Builder.<ZombiePigmanEntity>m_20704_(ZombiePigmanEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":zombie_pigman");
    static { ENTITY_TYPES.register("zombie_pigman", () -> ZOMBIE_PIGMAN); }
    public static final RegistryObject<EntityType<AbstractSteveEntity>> ABSTRACT_STEVE = ENTITY_TYPES.register("abstract_steve", () -> EntityType.Builder.<AbstractSteveEntity>m_20704_(AbstractSteveEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":abstract_steve"));
    public static final RegistryObject<EntityType<BoltBallEntity>> BOLT_BALL = ENTITY_TYPES.register("bolt_ball", () -> EntityType.Builder.<BoltBallEntity>m_20704_(BoltBallEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":bolt_ball"));
    public static final RegistryObject<EntityType<DragonPylonEntity>> DRAGON_PYLON = ENTITY_TYPES.register("dragon_pylon", () -> EntityType.Builder.<DragonPylonEntity>m_20704_(DragonPylonEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dragon_pylon"));
    public static final RegistryObject<EntityType<FishEntity>> FISH = ENTITY_TYPES.register("fish", () -> EntityType.Builder.<FishEntity>m_20704_(FishEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":fish"));
    public static final RegistryObject<EntityType<GuardPigmanEntity>> GUARD_PIGMAN = ENTITY_TYPES.register("guard_pigman", () -> EntityType.Builder.<GuardPigmanEntity>m_20704_(GuardPigmanEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":guard_pigman"));
    public static final RegistryObject<EntityType<PigmanEntity>> PIGMAN = ENTITY_TYPES.register("pigman", () -> EntityType.Builder.<PigmanEntity>m_20704_(PigmanEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":pigman"));
    public static final RegistryObject<EntityType<PylonBurstEntity>> PYLON_BURST = ENTITY_TYPES.register("pylon_burst", () -> EntityType.Builder.<PylonBurstEntity>m_20704_(PylonBurstEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":pylon_burst"));
    public static final RegistryObject<EntityType<RanaEntity>> RANA = ENTITY_TYPES.register("rana", () -> EntityType.Builder.<RanaEntity>m_20704_(RanaEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":rana"));
    public static final RegistryObject<EntityType<RangedPigmanEntity>> RANGED_PIGMAN = ENTITY_TYPES.register("ranged_pigman", () -> EntityType.Builder.<RangedPigmanEntity>m_20704_(RangedPigmanEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":ranged_pigman"));
    /**
     * Sized like the other mobs at 0.9 by 1.9, though the mod's red dragon is far larger.
     */
    public static final RegistryObject<EntityType<RedDragonBossEntity>> RED_DRAGON_BOSS = ENTITY_TYPES.register("red_dragon_boss", () -> EntityType.Builder.<RedDragonBossEntity>m_20704_(RedDragonBossEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":red_dragon_boss"));
    public static final RegistryObject<EntityType<RedDragonOffspringEntity>> RED_DRAGON_OFFSPRING = ENTITY_TYPES.register("red_dragon_offspring", () -> EntityType.Builder.<RedDragonOffspringEntity>m_20704_(RedDragonOffspringEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":red_dragon_offspring"));
    public static final RegistryObject<EntityType<ScarecrowEntity>> SCARECROW = ENTITY_TYPES.register("scarecrow", () -> EntityType.Builder.<ScarecrowEntity>m_20704_(ScarecrowEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":scarecrow"));
    public static final RegistryObject<EntityType<ThunderCloudEntity>> THUNDER_CLOUD = ENTITY_TYPES.register("thunder_cloud", () -> EntityType.Builder.<ThunderCloudEntity>m_20704_(ThunderCloudEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":thunder_cloud"));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        // Every living type gets the same plain Monster attribute set, so health and damage do not
        // differ per type as they do in the mod.
        AttributeSupplier.Builder builder = Monster.m_33035_();
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                ABSTRACT_STEVE, DRAGON_PYLON, FISH, GUARD_PIGMAN, PIGMAN, RANA, RANGED_PIGMAN, RED_DRAGON_BOSS,
                RED_DRAGON_OFFSPRING, SCARECROW)) {
            event.put(type.get(), attributes);
        }
    }
}
