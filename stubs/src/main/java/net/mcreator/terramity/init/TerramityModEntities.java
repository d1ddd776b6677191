// Stand-in of another mod (net.mcreator.terramity.init.TerramityModEntities), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package net.mcreator.terramity.init;

import net.mcreator.terramity.entity.AntiGravityRoundProjectileProjectileEntity;
import net.mcreator.terramity.entity.ApparitionEntity;
import net.mcreator.terramity.entity.BlueFairyEntity;
import net.mcreator.terramity.entity.ConjurlingEntity;
import net.mcreator.terramity.entity.DungeonEffigyEntity;
import net.mcreator.terramity.entity.DungeonSentryEntity;
import net.mcreator.terramity.entity.DuskrokEntity;
import net.mcreator.terramity.entity.EchoBugEntity;
import net.mcreator.terramity.entity.EliteSkeletonEntity;
import net.mcreator.terramity.entity.EnchanterMerlinEntity;
import net.mcreator.terramity.entity.FinalKamehamehaEntity;
import net.mcreator.terramity.entity.FireballProjectileProjectileEntity;
import net.mcreator.terramity.entity.GalickGunEntity;
import net.mcreator.terramity.entity.GatmancerEntity;
import net.mcreator.terramity.entity.GnomeEntity;
import net.mcreator.terramity.entity.GobEntity;
import net.mcreator.terramity.entity.GoldRoundProjectileProjectileEntity;
import net.mcreator.terramity.entity.GreenFairyEntity;
import net.mcreator.terramity.entity.GundalfEntity;
import net.mcreator.terramity.entity.HellrokEntity;
import net.mcreator.terramity.entity.HolyRoundProjectileNoGravityEntity;
import net.mcreator.terramity.entity.HolyRoundProjectileProjectileEntity;
import net.mcreator.terramity.entity.MegabiteEntity;
import net.mcreator.terramity.entity.OnyxBlastProjectileProjectileEntity;
import net.mcreator.terramity.entity.PinkFairyEntity;
import net.mcreator.terramity.entity.RoyalGnomeEntity;
import net.mcreator.terramity.entity.ShockBoltEntity;
import net.mcreator.terramity.entity.SnifferKamehamehaEntity;
import net.mcreator.terramity.entity.SorceressCirceEntity;
import net.mcreator.terramity.entity.SoulLaserProjectileEntity;
import net.mcreator.terramity.entity.SoulshotProjectileProjectileEntity;
import net.mcreator.terramity.entity.StygianSoulEntity;
import net.mcreator.terramity.entity.SuperSnifferEntity;
import net.mcreator.terramity.entity.ThunkerEntity;
import net.mcreator.terramity.entity.TrialGuardianEntity;
import net.mcreator.terramity.entity.UltraSnifferEntity;
import net.mcreator.terramity.entity.UvogreEntity;
import net.mcreator.terramity.entity.VirtueEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

public class TerramityModEntities {
    public static final String MODID = "terramity";
    /**
     * Each entry's id is MODID plus its registry name, for example "terramity:gundalf". Sizes are
     * fixed by kind: 0.5 by 0.5 for the arrow types, 0.6 by 0.6 for Plain, and 0.9 by 1.9 for the
     * monsters. These sizes say nothing about the real mod's entities.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final RegistryObject<EntityType<AntiGravityRoundProjectileProjectileEntity>> ANTI_GRAVITY_ROUND_PROJECTILE_PROJECTILE = ENTITY_TYPES.register("anti_gravity_round_projectile_projectile", () -> EntityType.Builder.<AntiGravityRoundProjectileProjectileEntity>m_20704_(AntiGravityRoundProjectileProjectileEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":anti_gravity_round_projectile_projectile"));
    /**
     * Entries typed Plain get only a bare PathfinderMob in this stub. They have no movement, goals
     * or projectile behaviour, whatever their name.
     */
    public static final RegistryObject<EntityType<Plain>> BOMB_FLOWER_GUNDALF = ENTITY_TYPES.register("bomb_flower_gundalf", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":bomb_flower_gundalf"));
    public static final RegistryObject<EntityType<ConjurlingEntity>> CONJURLING = ENTITY_TYPES.register("conjurling", () -> EntityType.Builder.<ConjurlingEntity>m_20704_(ConjurlingEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":conjurling"));
    public static final RegistryObject<EntityType<Plain>> DAEMONIUM_SHOTSHELL_PROJECTILE_PROJECTILE = ENTITY_TYPES.register("daemonium_shotshell_projectile_projectile", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":daemonium_shotshell_projectile_projectile"));
    public static final RegistryObject<EntityType<Plain>> DART = ENTITY_TYPES.register("dart", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":dart"));
    public static final RegistryObject<EntityType<DungeonEffigyEntity>> DUNGEON_EFFIGY = ENTITY_TYPES.register("dungeon_effigy", () -> EntityType.Builder.<DungeonEffigyEntity>m_20704_(DungeonEffigyEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dungeon_effigy"));
    public static final RegistryObject<EntityType<EnchanterMerlinEntity>> ENCHANTER_MERLIN = ENTITY_TYPES.register("enchanter_merlin", () -> EntityType.Builder.<EnchanterMerlinEntity>m_20704_(EnchanterMerlinEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":enchanter_merlin"));
    public static final RegistryObject<EntityType<Plain>> ENDERSWAP_PROJECTILE_PROJECTILE = ENTITY_TYPES.register("enderswap_projectile_projectile", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":enderswap_projectile_projectile"));
    public static final RegistryObject<EntityType<FinalKamehamehaEntity>> FINAL_KAMEHAMEHA = ENTITY_TYPES.register("final_kamehameha", () -> EntityType.Builder.<FinalKamehamehaEntity>m_20704_(FinalKamehamehaEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":final_kamehameha"));
    public static final RegistryObject<EntityType<FireballProjectileProjectileEntity>> FIREBALL_PROJECTILE_PROJECTILE = ENTITY_TYPES.register("fireball_projectile_projectile", () -> EntityType.Builder.<FireballProjectileProjectileEntity>m_20704_(FireballProjectileProjectileEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":fireball_projectile_projectile"));
    public static final RegistryObject<EntityType<GalickGunEntity>> GALICK_GUN = ENTITY_TYPES.register("galick_gun", () -> EntityType.Builder.<GalickGunEntity>m_20704_(GalickGunEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":galick_gun"));
    public static final RegistryObject<EntityType<GatmancerEntity>> GATMANCER = ENTITY_TYPES.register("gatmancer", () -> EntityType.Builder.<GatmancerEntity>m_20704_(GatmancerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gatmancer"));
    public static final RegistryObject<EntityType<GoldRoundProjectileProjectileEntity>> GOLD_ROUND_PROJECTILE_PROJECTILE = ENTITY_TYPES.register("gold_round_projectile_projectile", () -> EntityType.Builder.<GoldRoundProjectileProjectileEntity>m_20704_(GoldRoundProjectileProjectileEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":gold_round_projectile_projectile"));
    public static final RegistryObject<EntityType<GundalfEntity>> GUNDALF = ENTITY_TYPES.register("gundalf", () -> EntityType.Builder.<GundalfEntity>m_20704_(GundalfEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gundalf"));
    public static final RegistryObject<EntityType<Plain>> HOLY_BEAM = ENTITY_TYPES.register("holy_beam", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":holy_beam"));
    public static final RegistryObject<EntityType<HolyRoundProjectileNoGravityEntity>> HOLY_ROUND_PROJECTILE_NO_GRAVITY = ENTITY_TYPES.register("holy_round_projectile_no_gravity", () -> EntityType.Builder.<HolyRoundProjectileNoGravityEntity>m_20704_(HolyRoundProjectileNoGravityEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":holy_round_projectile_no_gravity"));
    public static final RegistryObject<EntityType<HolyRoundProjectileProjectileEntity>> HOLY_ROUND_PROJECTILE_PROJECTILE = ENTITY_TYPES.register("holy_round_projectile_projectile", () -> EntityType.Builder.<HolyRoundProjectileProjectileEntity>m_20704_(HolyRoundProjectileProjectileEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":holy_round_projectile_projectile"));
    public static final RegistryObject<EntityType<Plain>> ICE_CUBE = ENTITY_TYPES.register("ice_cube", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":ice_cube"));
    public static final RegistryObject<EntityType<Plain>> LIGHTNING_BOLT = ENTITY_TYPES.register("lightning_bolt", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":lightning_bolt"));
    public static final RegistryObject<EntityType<OnyxBlastProjectileProjectileEntity>> ONYX_BLAST_PROJECTILE_PROJECTILE = ENTITY_TYPES.register("onyx_blast_projectile_projectile", () -> EntityType.Builder.<OnyxBlastProjectileProjectileEntity>m_20704_(OnyxBlastProjectileProjectileEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":onyx_blast_projectile_projectile"));
    public static final RegistryObject<EntityType<RoyalGnomeEntity>> ROYAL_GNOME = ENTITY_TYPES.register("royal_gnome", () -> EntityType.Builder.<RoyalGnomeEntity>m_20704_(RoyalGnomeEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":royal_gnome"));
    public static final RegistryObject<EntityType<Plain>> SHADOWFLAME_BULLET_PROJECTILE = ENTITY_TYPES.register("shadowflame_bullet_projectile", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":shadowflame_bullet_projectile"));
    public static final RegistryObject<EntityType<ShockBoltEntity>> SHOCK_BOLT = ENTITY_TYPES.register("shock_bolt", () -> EntityType.Builder.<ShockBoltEntity>m_20704_(ShockBoltEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":shock_bolt"));
    public static final RegistryObject<EntityType<SnifferKamehamehaEntity>> SNIFFER_KAMEHAMEHA = ENTITY_TYPES.register("sniffer_kamehameha", () -> EntityType.Builder.<SnifferKamehamehaEntity>m_20704_(SnifferKamehamehaEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":sniffer_kamehameha"));
    public static final RegistryObject<EntityType<SorceressCirceEntity>> SORCERESS_CIRCE = ENTITY_TYPES.register("sorceress_circe", () -> EntityType.Builder.<SorceressCirceEntity>m_20704_(SorceressCirceEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":sorceress_circe"));
    public static final RegistryObject<EntityType<SoulshotProjectileProjectileEntity>> SOULSHOT_PROJECTILE_PROJECTILE = ENTITY_TYPES.register("soulshot_projectile_projectile", () -> EntityType.Builder.<SoulshotProjectileProjectileEntity>m_20704_(SoulshotProjectileProjectileEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":soulshot_projectile_projectile"));
    public static final RegistryObject<EntityType<SoulLaserProjectileEntity>> SOUL_LASER_PROJECTILE = ENTITY_TYPES.register("soul_laser_projectile", () -> EntityType.Builder.<SoulLaserProjectileEntity>m_20704_(SoulLaserProjectileEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20712_(MODID + ":soul_laser_projectile"));
    public static final RegistryObject<EntityType<Plain>> SPIRIT_BOMB = ENTITY_TYPES.register("spirit_bomb", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":spirit_bomb"));
    public static final RegistryObject<EntityType<StygianSoulEntity>> STYGIAN_SOUL = ENTITY_TYPES.register("stygian_soul", () -> EntityType.Builder.<StygianSoulEntity>m_20704_(StygianSoulEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":stygian_soul"));
    public static final RegistryObject<EntityType<SuperSnifferEntity>> SUPER_SNIFFER = ENTITY_TYPES.register("super_sniffer", () -> EntityType.Builder.<SuperSnifferEntity>m_20704_(SuperSnifferEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":super_sniffer"));
    public static final RegistryObject<EntityType<ThunkerEntity>> THUNKER = ENTITY_TYPES.register("thunker", () -> EntityType.Builder.<ThunkerEntity>m_20704_(ThunkerEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":thunker"));
    public static final RegistryObject<EntityType<UltraSnifferEntity>> ULTRA_SNIFFER = ENTITY_TYPES.register("ultra_sniffer", () -> EntityType.Builder.<UltraSnifferEntity>m_20704_(UltraSnifferEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":ultra_sniffer"));
    public static final RegistryObject<EntityType<Plain>> UNHOLY_BEAM = ENTITY_TYPES.register("unholy_beam", () -> EntityType.Builder.<Plain>m_20704_(Plain::new, MobCategory.MISC).m_20699_(0.6f, 0.6f).m_20712_(MODID + ":unholy_beam"));
    public static final RegistryObject<EntityType<ApparitionEntity>> APPARITION = ENTITY_TYPES.register("apparition", () -> EntityType.Builder.<ApparitionEntity>m_20704_(ApparitionEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":apparition"));
    public static final RegistryObject<EntityType<BlueFairyEntity>> BLUE_FAIRY = ENTITY_TYPES.register("blue_fairy", () -> EntityType.Builder.<BlueFairyEntity>m_20704_(BlueFairyEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":blue_fairy"));
    public static final RegistryObject<EntityType<DungeonSentryEntity>> DUNGEON_SENTRY = ENTITY_TYPES.register("dungeon_sentry", () -> EntityType.Builder.<DungeonSentryEntity>m_20704_(DungeonSentryEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":dungeon_sentry"));
    public static final RegistryObject<EntityType<DuskrokEntity>> DUSKROK = ENTITY_TYPES.register("duskrok", () -> EntityType.Builder.<DuskrokEntity>m_20704_(DuskrokEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":duskrok"));
    public static final RegistryObject<EntityType<EchoBugEntity>> ECHO_BUG = ENTITY_TYPES.register("echo_bug", () -> EntityType.Builder.<EchoBugEntity>m_20704_(EchoBugEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":echo_bug"));
    public static final RegistryObject<EntityType<EliteSkeletonEntity>> ELITE_SKELETON = ENTITY_TYPES.register("elite_skeleton", () -> EntityType.Builder.<EliteSkeletonEntity>m_20704_(EliteSkeletonEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":elite_skeleton"));
    public static final RegistryObject<EntityType<GnomeEntity>> GNOME = ENTITY_TYPES.register("gnome", () -> EntityType.Builder.<GnomeEntity>m_20704_(GnomeEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gnome"));
    public static final RegistryObject<EntityType<GobEntity>> GOB = ENTITY_TYPES.register("gob", () -> EntityType.Builder.<GobEntity>m_20704_(GobEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":gob"));
    public static final RegistryObject<EntityType<GreenFairyEntity>> GREEN_FAIRY = ENTITY_TYPES.register("green_fairy", () -> EntityType.Builder.<GreenFairyEntity>m_20704_(GreenFairyEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":green_fairy"));
    public static final RegistryObject<EntityType<HellrokEntity>> HELLROK = ENTITY_TYPES.register("hellrok", () -> EntityType.Builder.<HellrokEntity>m_20704_(HellrokEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":hellrok"));
    public static final RegistryObject<EntityType<MegabiteEntity>> MEGABITE = ENTITY_TYPES.register("megabite", () -> EntityType.Builder.<MegabiteEntity>m_20704_(MegabiteEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":megabite"));
    public static final RegistryObject<EntityType<PinkFairyEntity>> PINK_FAIRY = ENTITY_TYPES.register("pink_fairy", () -> EntityType.Builder.<PinkFairyEntity>m_20704_(PinkFairyEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":pink_fairy"));
    public static final RegistryObject<EntityType<TrialGuardianEntity>> TRIAL_GUARDIAN = ENTITY_TYPES.register("trial_guardian", () -> EntityType.Builder.<TrialGuardianEntity>m_20704_(TrialGuardianEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":trial_guardian"));
    public static final RegistryObject<EntityType<UvogreEntity>> UVOGRE = ENTITY_TYPES.register("uvogre", () -> EntityType.Builder.<UvogreEntity>m_20704_(UvogreEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":uvogre"));
    public static final RegistryObject<EntityType<VirtueEntity>> VIRTUE = ENTITY_TYPES.register("virtue", () -> EntityType.Builder.<VirtueEntity>m_20704_(VirtueEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.9f).m_20712_(MODID + ":virtue"));

    /** A creature of the mod that the Wukong mod names only by its registry entry. */
    public static class Plain extends PathfinderMob {
        /**
         * Plain adds nothing to PathfinderMob, so every Plain entry behaves like an idle mob. It
         * still counts as living, so it needs an attribute set.
         */
        public Plain(EntityType<? extends Plain> type, Level level) {
            super(type, level);
        }
    }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        // The entity types exist only after this call has been made on the mod event bus.
        ENTITY_TYPES.register(bus);
    }

    /** The attribute sets of the mod's living types, given on the mod bus in EntityAttributeCreationEvent. */
    public static void attributes(EntityAttributeCreationEvent event) {
        // A single default monster attribute set is built once and shared by every listed type. In
        // this stub no type gets its own health, damage or speed.
        AttributeSupplier.Builder builder = Monster.m_33035_();
        AttributeSupplier attributes = builder.m_22265_();
        // The list holds every type whose entity is a LivingEntity, which the generic bound
        // enforces. It leaves out the arrow types, which are not living and need no attributes. In
        // Minecraft, a living type without attributes fails when an entity of that type is
        // created.
        for (RegistryObject<? extends EntityType<? extends LivingEntity>> type : List.<RegistryObject<? extends EntityType<? extends LivingEntity>>>of(
                BOMB_FLOWER_GUNDALF, CONJURLING, DAEMONIUM_SHOTSHELL_PROJECTILE_PROJECTILE, DART, DUNGEON_EFFIGY,
                ENCHANTER_MERLIN, ENDERSWAP_PROJECTILE_PROJECTILE, FINAL_KAMEHAMEHA, GALICK_GUN, GATMANCER, GUNDALF, HOLY_BEAM,
                ICE_CUBE, LIGHTNING_BOLT, ROYAL_GNOME, SHADOWFLAME_BULLET_PROJECTILE, SNIFFER_KAMEHAMEHA, SORCERESS_CIRCE,
                SPIRIT_BOMB, STYGIAN_SOUL, SUPER_SNIFFER, THUNKER, ULTRA_SNIFFER, UNHOLY_BEAM, APPARITION, BLUE_FAIRY,
                DUNGEON_SENTRY, DUSKROK, ECHO_BUG, ELITE_SKELETON, GNOME, GOB, GREEN_FAIRY, HELLROK, MEGABITE, PINK_FAIRY,
                TRIAL_GUARDIAN, UVOGRE, VIRTUE)) {
            // type.get() works only after registration, which holds when the game fires this
            // event.
            event.put(type.get(), attributes);
        }
    }
}
