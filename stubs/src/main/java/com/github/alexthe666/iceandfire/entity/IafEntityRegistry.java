// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.IafEntityRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexthe666.iceandfire.entity;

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

public class IafEntityRegistry {
    public static final String MODID = "iceandfire";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    /**
     * Every type in this stub gets one of two fixed sizes: 0.9 wide and 1.9 tall for mobs, or 0.5
     * by 0.5 for projectiles and the hydra head. Ice and Fire gives each type a size of its own,
     * so hitboxes, collisions and spawning space differ from the real mod.
     */
    public static final RegistryObject<EntityType<EntityDreadBeast>> DREAD_BEAST = ENTITY_TYPES.register("dread_beast", () -> EntityType.Builder.<EntityDreadBeast>m_20704_(EntityDreadBeast::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dread_beast"));
    public static final RegistryObject<EntityType<EntityDreadGhoul>> DREAD_GHOUL = ENTITY_TYPES.register("dread_ghoul", () -> EntityType.Builder.<EntityDreadGhoul>m_20704_(EntityDreadGhoul::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dread_ghoul"));
    public static final RegistryObject<EntityType<EntityDreadLichSkull>> DREAD_LICH_SKULL = ENTITY_TYPES.register("dread_lich_skull", () -> EntityType.Builder.<EntityDreadLichSkull>m_20704_(EntityDreadLichSkull::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":dread_lich_skull"));
    public static final RegistryObject<EntityType<EntityDreadScuttler>> DREAD_SCUTTLER = ENTITY_TYPES.register("dread_scuttler", () -> EntityType.Builder.<EntityDreadScuttler>m_20704_(EntityDreadScuttler::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dread_scuttler"));
    public static final RegistryObject<EntityType<EntityDreadThrall>> DREAD_THRALL = ENTITY_TYPES.register("dread_thrall", () -> EntityType.Builder.<EntityDreadThrall>m_20704_(EntityDreadThrall::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dread_thrall"));
    public static final RegistryObject<EntityType<EntityDragonFireCharge>> FIRE_DRAGON_CHARGE = ENTITY_TYPES.register("fire_dragon_charge", () -> EntityType.Builder.<EntityDragonFireCharge>m_20704_(EntityDragonFireCharge::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":fire_dragon_charge"));
    public static final RegistryObject<EntityType<EntityHydraBreath>> HYDRA_BREATH = ENTITY_TYPES.register("hydra_breath", () -> EntityType.Builder.<EntityHydraBreath>m_20704_(EntityHydraBreath::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":hydra_breath"));
    public static final RegistryObject<EntityType<EntityDragonIceCharge>> ICE_DRAGON_CHARGE = ENTITY_TYPES.register("ice_dragon_charge", () -> EntityType.Builder.<EntityDragonIceCharge>m_20704_(EntityDragonIceCharge::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":ice_dragon_charge"));
    public static final RegistryObject<EntityType<EntityDragonLightningCharge>> LIGHTNING_DRAGON_CHARGE = ENTITY_TYPES.register("lightning_dragon_charge", () -> EntityType.Builder.<EntityDragonLightningCharge>m_20704_(EntityDragonLightningCharge::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":lightning_dragon_charge"));
    public static final RegistryObject<EntityType<EntityMyrmexEgg>> MYRMEX_EGG = ENTITY_TYPES.register("myrmex_egg", () -> EntityType.Builder.<EntityMyrmexEgg>m_20704_(EntityMyrmexEgg::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":myrmex_egg"));
    public static final RegistryObject<EntityType<EntitySeaSerpentBubbles>> SEA_SERPENT_BUBBLES = ENTITY_TYPES.register("sea_serpent_bubbles", () -> EntityType.Builder.<EntitySeaSerpentBubbles>m_20704_(EntitySeaSerpentBubbles::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":sea_serpent_bubbles"));
    public static final RegistryObject<EntityType<EntityStymphalianFeather>> STYMPHALIAN_FEATHER = ENTITY_TYPES.register("stymphalian_feather", () -> EntityType.Builder.<EntityStymphalianFeather>m_20704_(EntityStymphalianFeather::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":stymphalian_feather"));
    public static final RegistryObject<EntityType<EntityAmphithere>> AMPHITHERE = ENTITY_TYPES.register("amphithere", () -> EntityType.Builder.<EntityAmphithere>m_20704_(EntityAmphithere::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":amphithere"));
    public static final RegistryObject<EntityType<EntityCockatrice>> COCKATRICE = ENTITY_TYPES.register("cockatrice", () -> EntityType.Builder.<EntityCockatrice>m_20704_(EntityCockatrice::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":cockatrice"));
    public static final RegistryObject<EntityType<EntityCyclops>> CYCLOPS = ENTITY_TYPES.register("cyclops", () -> EntityType.Builder.<EntityCyclops>m_20704_(EntityCyclops::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":cyclops"));
    public static final RegistryObject<EntityType<EntityDeathWorm>> DEATH_WORM = ENTITY_TYPES.register("death_worm", () -> EntityType.Builder.<EntityDeathWorm>m_20704_(EntityDeathWorm::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":death_worm"));
    public static final RegistryObject<EntityType<EntityDragonBase>> DRAGON_BASE = ENTITY_TYPES.register("dragon_base", () -> EntityType.Builder.<EntityDragonBase>m_20704_(EntityDragonBase::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dragon_base"));
    public static final RegistryObject<EntityType<EntityDreadHorse>> DREAD_HORSE = ENTITY_TYPES.register("dread_horse", () -> EntityType.Builder.<EntityDreadHorse>m_20704_(EntityDreadHorse::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dread_horse"));
    public static final RegistryObject<EntityType<EntityDreadKnight>> DREAD_KNIGHT = ENTITY_TYPES.register("dread_knight", () -> EntityType.Builder.<EntityDreadKnight>m_20704_(EntityDreadKnight::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dread_knight"));
    public static final RegistryObject<EntityType<EntityDreadLich>> DREAD_LICH = ENTITY_TYPES.register("dread_lich", () -> EntityType.Builder.<EntityDreadLich>m_20704_(EntityDreadLich::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dread_lich"));
    public static final RegistryObject<EntityType<EntityDreadMob>> DREAD_MOB = ENTITY_TYPES.register("dread_mob", () -> EntityType.Builder.<EntityDreadMob>m_20704_(EntityDreadMob::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dread_mob"));
    public static final RegistryObject<EntityType<EntityGhost>> GHOST = ENTITY_TYPES.register("ghost", () -> EntityType.Builder.<EntityGhost>m_20704_(EntityGhost::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":ghost"));
    public static final RegistryObject<EntityType<EntityGorgon>> GORGON = ENTITY_TYPES.register("gorgon", () -> EntityType.Builder.<EntityGorgon>m_20704_(EntityGorgon::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gorgon"));
    public static final RegistryObject<EntityType<EntityHippocampus>> HIPPOCAMPUS = ENTITY_TYPES.register("hippocampus", () -> EntityType.Builder.<EntityHippocampus>m_20704_(EntityHippocampus::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hippocampus"));
    public static final RegistryObject<EntityType<EntityHippogryph>> HIPPOGRYPH = ENTITY_TYPES.register("hippogryph", () -> EntityType.Builder.<EntityHippogryph>m_20704_(EntityHippogryph::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hippogryph"));
    public static final RegistryObject<EntityType<EntityHydra>> HYDRA = ENTITY_TYPES.register("hydra", () -> EntityType.Builder.<EntityHydra>m_20704_(EntityHydra::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hydra"));
    public static final RegistryObject<EntityType<EntityHydraHead>> HYDRA_HEAD = ENTITY_TYPES.register("hydra_head", () -> EntityType.Builder.<EntityHydraHead>m_20704_(EntityHydraHead::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":hydra_head"));
    public static final RegistryObject<EntityType<EntityLightningDragon>> LIGHTNING_DRAGON = ENTITY_TYPES.register("lightning_dragon", () -> EntityType.Builder.<EntityLightningDragon>m_20704_(EntityLightningDragon::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":lightning_dragon"));
    public static final RegistryObject<EntityType<EntityMyrmexQueen>> MYRMEX_QUEEN = ENTITY_TYPES.register("myrmex_queen", () -> EntityType.Builder.<EntityMyrmexQueen>m_20704_(EntityMyrmexQueen::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":myrmex_queen"));
    public static final RegistryObject<EntityType<EntityMyrmexRoyal>> MYRMEX_ROYAL = ENTITY_TYPES.register("myrmex_royal", () -> EntityType.Builder.<EntityMyrmexRoyal>m_20704_(EntityMyrmexRoyal::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":myrmex_royal"));
    public static final RegistryObject<EntityType<EntityMyrmexSentinel>> MYRMEX_SENTINEL = ENTITY_TYPES.register("myrmex_sentinel", () -> EntityType.Builder.<EntityMyrmexSentinel>m_20704_(EntityMyrmexSentinel::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":myrmex_sentinel"));
    public static final RegistryObject<EntityType<EntityMyrmexSoldier>> MYRMEX_SOLDIER = ENTITY_TYPES.register("myrmex_soldier", () -> EntityType.Builder.<EntityMyrmexSoldier>m_20704_(EntityMyrmexSoldier::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":myrmex_soldier"));
    public static final RegistryObject<EntityType<EntityMyrmexSwarmer>> MYRMEX_SWARMER = ENTITY_TYPES.register("myrmex_swarmer", () -> EntityType.Builder.<EntityMyrmexSwarmer>m_20704_(EntityMyrmexSwarmer::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":myrmex_swarmer"));
    public static final RegistryObject<EntityType<EntityMyrmexWorker>> MYRMEX_WORKER = ENTITY_TYPES.register("myrmex_worker", () -> EntityType.Builder.<EntityMyrmexWorker>m_20704_(EntityMyrmexWorker::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":myrmex_worker"));
    public static final RegistryObject<EntityType<EntityPixie>> PIXIE = ENTITY_TYPES.register("pixie", () -> EntityType.Builder.<EntityPixie>m_20704_(EntityPixie::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":pixie"));
    public static final RegistryObject<EntityType<EntitySeaSerpent>> SEA_SERPENT = ENTITY_TYPES.register("sea_serpent", () -> EntityType.Builder.<EntitySeaSerpent>m_20704_(EntitySeaSerpent::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":sea_serpent"));
    public static final RegistryObject<EntityType<EntitySiren>> SIREN = ENTITY_TYPES.register("siren", () -> EntityType.Builder.<EntitySiren>m_20704_(EntitySiren::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":siren"));
    public static final RegistryObject<EntityType<EntityStoneStatue>> STONE_STATUE = ENTITY_TYPES.register("stone_statue", () -> EntityType.Builder.<EntityStoneStatue>m_20704_(EntityStoneStatue::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":stone_statue"));
    public static final RegistryObject<EntityType<EntityStymphalianBird>> STYMPHALIAN_BIRD = ENTITY_TYPES.register("stymphalian_bird", () -> EntityType.Builder.<EntityStymphalianBird>m_20704_(EntityStymphalianBird::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":stymphalian_bird"));
    public static final RegistryObject<EntityType<EntityTroll>> TROLL = ENTITY_TYPES.register("troll", () -> EntityType.Builder.<EntityTroll>m_20704_(EntityTroll::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":troll"));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        // Every listed living type gets the same plain Monster attribute set, built once and
        // shared as one instance. Ice and Fire gives each of its mobs its own health, speed, armor
        // and attack values, so fights in this stub do not match the real mod. A living type
        // registered above but left out of this list has no attributes at all.
        AttributeSupplier.Builder builder = Monster.m_33035_();
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                DREAD_BEAST, DREAD_GHOUL, DREAD_SCUTTLER, DREAD_THRALL, MYRMEX_EGG, AMPHITHERE, COCKATRICE, CYCLOPS, DEATH_WORM,
                DRAGON_BASE, DREAD_HORSE, DREAD_KNIGHT, DREAD_LICH, DREAD_MOB, GHOST, GORGON, HIPPOCAMPUS, HIPPOGRYPH, HYDRA,
                LIGHTNING_DRAGON, MYRMEX_QUEEN, MYRMEX_ROYAL, MYRMEX_SENTINEL, MYRMEX_SOLDIER, MYRMEX_SWARMER, MYRMEX_WORKER,
                PIXIE, SEA_SERPENT, SIREN, STONE_STATUE, STYMPHALIAN_BIRD, TROLL)) {
            event.put(type.get(), attributes);
        }
    }
}
