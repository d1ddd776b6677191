// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexmodguy.alexscaves.server.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.CrushedBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.FallingTreeBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.GumballEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.InkBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearExplosionEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SpinningPeppermintEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SugarStaffHexEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.TephraEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.ThrownWasteDrumEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaterBoltEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaveEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LanternfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TripodfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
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

public class ACEntityRegistry {
    public static final String MODID = "alexscaves";
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    /**
     * The non-living types here all get the same 0.5 by 0.5 box, while the real ones differ in
     * size.
     */
    public static final RegistryObject<EntityType<CrushedBlockEntity>> CRUSHED_BLOCK = ENTITY_TYPES.register("crushed_block", () -> EntityType.Builder.<CrushedBlockEntity>m_20704_(CrushedBlockEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":crushed_block"));
    public static final RegistryObject<EntityType<FallingTreeBlockEntity>> FALLING_TREE_BLOCK = ENTITY_TYPES.register("falling_tree_block", () -> EntityType.Builder.<FallingTreeBlockEntity>m_20704_(FallingTreeBlockEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":falling_tree_block"));
    /**
     * Every living type here gets the same 0.9 by 1.9 box and the MONSTER category. In the real
     * registry the sizes differ widely, and some types belong to other spawn categories. So
     * hitboxes and spawn caps come from these values, not from the real types.
     */
    public static final RegistryObject<EntityType<LuxtructosaurusEntity>> LUXTRUCTOSAURUS = ENTITY_TYPES.register("luxtructosaurus", () -> EntityType.Builder.<LuxtructosaurusEntity>m_20704_(LuxtructosaurusEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":luxtructosaurus"));
    public static final RegistryObject<EntityType<NuclearBombEntity>> NUCLEAR_BOMB = ENTITY_TYPES.register("nuclear_bomb", () -> EntityType.Builder.<NuclearBombEntity>m_20704_(NuclearBombEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":nuclear_bomb"));
    public static final RegistryObject<EntityType<NuclearExplosionEntity>> NUCLEAR_EXPLOSION = ENTITY_TYPES.register("nuclear_explosion", () -> EntityType.Builder.<NuclearExplosionEntity>m_20704_(NuclearExplosionEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":nuclear_explosion"));
    public static final RegistryObject<EntityType<NucleeperEntity>> NUCLEEPER = ENTITY_TYPES.register("nucleeper", () -> EntityType.Builder.<NucleeperEntity>m_20704_(NucleeperEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":nucleeper"));
    public static final RegistryObject<EntityType<RadgillEntity>> RADGILL = ENTITY_TYPES.register("radgill", () -> EntityType.Builder.<RadgillEntity>m_20704_(RadgillEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":radgill"));
    public static final RegistryObject<EntityType<RaycatEntity>> RAYCAT = ENTITY_TYPES.register("raycat", () -> EntityType.Builder.<RaycatEntity>m_20704_(RaycatEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":raycat"));
    public static final RegistryObject<EntityType<SpinningPeppermintEntity>> SPINNING_PEPPERMINT = ENTITY_TYPES.register("spinning_peppermint", () -> EntityType.Builder.<SpinningPeppermintEntity>m_20704_(SpinningPeppermintEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":spinning_peppermint"));
    public static final RegistryObject<EntityType<SugarStaffHexEntity>> SUGAR_STAFF_HEX = ENTITY_TYPES.register("sugar_staff_hex", () -> EntityType.Builder.<SugarStaffHexEntity>m_20704_(SugarStaffHexEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":sugar_staff_hex"));
    public static final RegistryObject<EntityType<ThrownWasteDrumEntity>> THROWN_WASTE_DRUM = ENTITY_TYPES.register("thrown_waste_drum", () -> EntityType.Builder.<ThrownWasteDrumEntity>m_20704_(ThrownWasteDrumEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":thrown_waste_drum"));
    public static final RegistryObject<EntityType<TremorzillaEntity>> TREMORZILLA = ENTITY_TYPES.register("tremorzilla", () -> EntityType.Builder.<TremorzillaEntity>m_20704_(TremorzillaEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":tremorzilla"));
    public static final RegistryObject<EntityType<TrilocarisEntity>> TRILOCARIS = ENTITY_TYPES.register("trilocaris", () -> EntityType.Builder.<TrilocarisEntity>m_20704_(TrilocarisEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":trilocaris"));
    public static final RegistryObject<EntityType<AtlatitanEntity>> ATLATITAN = ENTITY_TYPES.register("atlatitan", () -> EntityType.Builder.<AtlatitanEntity>m_20704_(AtlatitanEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":atlatitan"));
    public static final RegistryObject<EntityType<BoundroidEntity>> BOUNDROID = ENTITY_TYPES.register("boundroid", () -> EntityType.Builder.<BoundroidEntity>m_20704_(BoundroidEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":boundroid"));
    public static final RegistryObject<EntityType<BoundroidWinchEntity>> BOUNDROID_WINCH = ENTITY_TYPES.register("boundroid_winch", () -> EntityType.Builder.<BoundroidWinchEntity>m_20704_(BoundroidWinchEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":boundroid_winch"));
    public static final RegistryObject<EntityType<BrainiacEntity>> BRAINIAC = ENTITY_TYPES.register("brainiac", () -> EntityType.Builder.<BrainiacEntity>m_20704_(BrainiacEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":brainiac"));
    public static final RegistryObject<EntityType<CandicornEntity>> CANDICORN = ENTITY_TYPES.register("candicorn", () -> EntityType.Builder.<CandicornEntity>m_20704_(CandicornEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":candicorn"));
    public static final RegistryObject<EntityType<CaniacEntity>> CANIAC = ENTITY_TYPES.register("caniac", () -> EntityType.Builder.<CaniacEntity>m_20704_(CaniacEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":caniac"));
    public static final RegistryObject<EntityType<CaramelCubeEntity>> CARAMEL_CUBE = ENTITY_TYPES.register("caramel_cube", () -> EntityType.Builder.<CaramelCubeEntity>m_20704_(CaramelCubeEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":caramel_cube"));
    public static final RegistryObject<EntityType<CorrodentEntity>> CORRODENT = ENTITY_TYPES.register("corrodent", () -> EntityType.Builder.<CorrodentEntity>m_20704_(CorrodentEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":corrodent"));
    public static final RegistryObject<EntityType<DeepOneEntity>> DEEP_ONE = ENTITY_TYPES.register("deep_one", () -> EntityType.Builder.<DeepOneEntity>m_20704_(DeepOneEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":deep_one"));
    public static final RegistryObject<EntityType<DeepOneKnightEntity>> DEEP_ONE_KNIGHT = ENTITY_TYPES.register("deep_one_knight", () -> EntityType.Builder.<DeepOneKnightEntity>m_20704_(DeepOneKnightEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":deep_one_knight"));
    public static final RegistryObject<EntityType<DeepOneMageEntity>> DEEP_ONE_MAGE = ENTITY_TYPES.register("deep_one_mage", () -> EntityType.Builder.<DeepOneMageEntity>m_20704_(DeepOneMageEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":deep_one_mage"));
    public static final RegistryObject<EntityType<FerrouslimeEntity>> FERROUSLIME = ENTITY_TYPES.register("ferrouslime", () -> EntityType.Builder.<FerrouslimeEntity>m_20704_(FerrouslimeEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":ferrouslime"));
    public static final RegistryObject<EntityType<ForsakenEntity>> FORSAKEN = ENTITY_TYPES.register("forsaken", () -> EntityType.Builder.<ForsakenEntity>m_20704_(ForsakenEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":forsaken"));
    public static final RegistryObject<EntityType<GammaroachEntity>> GAMMAROACH = ENTITY_TYPES.register("gammaroach", () -> EntityType.Builder.<GammaroachEntity>m_20704_(GammaroachEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gammaroach"));
    public static final RegistryObject<EntityType<GingerbreadManEntity>> GINGERBREAD_MAN = ENTITY_TYPES.register("gingerbread_man", () -> EntityType.Builder.<GingerbreadManEntity>m_20704_(GingerbreadManEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gingerbread_man"));
    public static final RegistryObject<EntityType<GloomothEntity>> GLOOMOTH = ENTITY_TYPES.register("gloomoth", () -> EntityType.Builder.<GloomothEntity>m_20704_(GloomothEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gloomoth"));
    public static final RegistryObject<EntityType<GossamerWormEntity>> GOSSAMER_WORM = ENTITY_TYPES.register("gossamer_worm", () -> EntityType.Builder.<GossamerWormEntity>m_20704_(GossamerWormEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gossamer_worm"));
    public static final RegistryObject<EntityType<GrottoceratopsEntity>> GROTTOCERATOPS = ENTITY_TYPES.register("grottoceratops", () -> EntityType.Builder.<GrottoceratopsEntity>m_20704_(GrottoceratopsEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":grottoceratops"));
    public static final RegistryObject<EntityType<GumWormEntity>> GUM_WORM = ENTITY_TYPES.register("gum_worm", () -> EntityType.Builder.<GumWormEntity>m_20704_(GumWormEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gum_worm"));
    public static final RegistryObject<EntityType<GumballEntity>> GUMBALL = ENTITY_TYPES.register("gumball", () -> EntityType.Builder.<GumballEntity>m_20704_(GumballEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":gumball"));
    public static final RegistryObject<EntityType<GumbeeperEntity>> GUMBEEPER = ENTITY_TYPES.register("gumbeeper", () -> EntityType.Builder.<GumbeeperEntity>m_20704_(GumbeeperEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gumbeeper"));
    public static final RegistryObject<EntityType<GummyBearEntity>> GUMMY_BEAR = ENTITY_TYPES.register("gummy_bear", () -> EntityType.Builder.<GummyBearEntity>m_20704_(GummyBearEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gummy_bear"));
    public static final RegistryObject<EntityType<HullbreakerEntity>> HULLBREAKER = ENTITY_TYPES.register("hullbreaker", () -> EntityType.Builder.<HullbreakerEntity>m_20704_(HullbreakerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hullbreaker"));
    public static final RegistryObject<EntityType<InkBombEntity>> INK_BOMB = ENTITY_TYPES.register("ink_bomb", () -> EntityType.Builder.<InkBombEntity>m_20704_(InkBombEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":ink_bomb"));
    public static final RegistryObject<EntityType<LanternfishEntity>> LANTERNFISH = ENTITY_TYPES.register("lanternfish", () -> EntityType.Builder.<LanternfishEntity>m_20704_(LanternfishEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":lanternfish"));
    public static final RegistryObject<EntityType<LicowitchEntity>> LICOWITCH = ENTITY_TYPES.register("licowitch", () -> EntityType.Builder.<LicowitchEntity>m_20704_(LicowitchEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":licowitch"));
    public static final RegistryObject<EntityType<MagnetronEntity>> MAGNETRON = ENTITY_TYPES.register("magnetron", () -> EntityType.Builder.<MagnetronEntity>m_20704_(MagnetronEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":magnetron"));
    public static final RegistryObject<EntityType<MineGuardianEntity>> MINE_GUARDIAN = ENTITY_TYPES.register("mine_guardian", () -> EntityType.Builder.<MineGuardianEntity>m_20704_(MineGuardianEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":mine_guardian"));
    public static final RegistryObject<EntityType<NotorEntity>> NOTOR = ENTITY_TYPES.register("notor", () -> EntityType.Builder.<NotorEntity>m_20704_(NotorEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":notor"));
    public static final RegistryObject<EntityType<RelicheirusEntity>> RELICHEIRUS = ENTITY_TYPES.register("relicheirus", () -> EntityType.Builder.<RelicheirusEntity>m_20704_(RelicheirusEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":relicheirus"));
    public static final RegistryObject<EntityType<SeaPigEntity>> SEA_PIG = ENTITY_TYPES.register("sea_pig", () -> EntityType.Builder.<SeaPigEntity>m_20704_(SeaPigEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":sea_pig"));
    public static final RegistryObject<EntityType<SubterranodonEntity>> SUBTERRANODON = ENTITY_TYPES.register("subterranodon", () -> EntityType.Builder.<SubterranodonEntity>m_20704_(SubterranodonEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":subterranodon"));
    public static final RegistryObject<EntityType<SweetishFishEntity>> SWEETISH_FISH = ENTITY_TYPES.register("sweetish_fish", () -> EntityType.Builder.<SweetishFishEntity>m_20704_(SweetishFishEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":sweetish_fish"));
    public static final RegistryObject<EntityType<TeletorEntity>> TELETOR = ENTITY_TYPES.register("teletor", () -> EntityType.Builder.<TeletorEntity>m_20704_(TeletorEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":teletor"));
    public static final RegistryObject<EntityType<TephraEntity>> TEPHRA = ENTITY_TYPES.register("tephra", () -> EntityType.Builder.<TephraEntity>m_20704_(TephraEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":tephra"));
    public static final RegistryObject<EntityType<TremorsaurusEntity>> TREMORSAURUS = ENTITY_TYPES.register("tremorsaurus", () -> EntityType.Builder.<TremorsaurusEntity>m_20704_(TremorsaurusEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":tremorsaurus"));
    public static final RegistryObject<EntityType<TripodfishEntity>> TRIPODFISH = ENTITY_TYPES.register("tripodfish", () -> EntityType.Builder.<TripodfishEntity>m_20704_(TripodfishEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":tripodfish"));
    public static final RegistryObject<EntityType<UnderzealotEntity>> UNDERZEALOT = ENTITY_TYPES.register("underzealot", () -> EntityType.Builder.<UnderzealotEntity>m_20704_(UnderzealotEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":underzealot"));
    public static final RegistryObject<EntityType<VallumraptorEntity>> VALLUMRAPTOR = ENTITY_TYPES.register("vallumraptor", () -> EntityType.Builder.<VallumraptorEntity>m_20704_(VallumraptorEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":vallumraptor"));
    public static final RegistryObject<EntityType<VesperEntity>> VESPER = ENTITY_TYPES.register("vesper", () -> EntityType.Builder.<VesperEntity>m_20704_(VesperEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":vesper"));
    public static final RegistryObject<EntityType<WatcherEntity>> WATCHER = ENTITY_TYPES.register("watcher", () -> EntityType.Builder.<WatcherEntity>m_20704_(WatcherEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":watcher"));
    public static final RegistryObject<EntityType<WaterBoltEntity>> WATER_BOLT = ENTITY_TYPES.register("water_bolt", () -> EntityType.Builder.<WaterBoltEntity>m_20704_(WaterBoltEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":water_bolt"));
    public static final RegistryObject<EntityType<WaveEntity>> WAVE = ENTITY_TYPES.register("wave", () -> EntityType.Builder.<WaveEntity>m_20704_(WaveEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":wave"));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        // One attribute set is built once from Monster's default builder and shared by every
        // living type listed below. The real registry gives each mob its own health, speed and
        // damage, so code that reads these attributes sees only the monster defaults here.
        AttributeSupplier.Builder builder = Monster.m_33035_();
        AttributeSupplier attributes = builder.m_22265_();
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                LUXTRUCTOSAURUS, NUCLEEPER, RADGILL, RAYCAT, TREMORZILLA, TRILOCARIS, ATLATITAN, BOUNDROID, BOUNDROID_WINCH,
                BRAINIAC, CANDICORN, CANIAC, CARAMEL_CUBE, CORRODENT, DEEP_ONE, DEEP_ONE_KNIGHT, DEEP_ONE_MAGE, FERROUSLIME,
                FORSAKEN, GAMMAROACH, GINGERBREAD_MAN, GLOOMOTH, GOSSAMER_WORM, GROTTOCERATOPS, GUM_WORM, GUMBEEPER, GUMMY_BEAR,
                HULLBREAKER, LANTERNFISH, LICOWITCH, MAGNETRON, MINE_GUARDIAN, NOTOR, RELICHEIRUS, SEA_PIG, SUBTERRANODON,
                SWEETISH_FISH, TELETOR, TREMORSAURUS, TRIPODFISH, UNDERZEALOT, VALLUMRAPTOR, VESPER, WATCHER)) {
            event.put(type.get(), attributes);
        }
    }
}
