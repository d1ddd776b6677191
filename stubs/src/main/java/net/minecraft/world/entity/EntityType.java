// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.EntityType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> implements net.minecraft.world.level.entity.EntityTypeTest<Entity, T> {
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = vanilla("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<FallingBlockEntity> f_20450_ = vanilla("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<Marker> f_147036_ = vanilla("marker", Marker::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<Vex> f_20491_ = vanilla("vex", Vex::new, MobCategory.MONSTER, 0.4F, 0.8F);
    public static final EntityType<WitherSkeleton> f_20497_ = vanilla("wither_skeleton", WitherSkeleton::new, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.animal.allay.Allay> f_217014_ = vanilla("allay", net.minecraft.world.entity.animal.allay.Allay::new, MobCategory.CREATURE, 0.35F, 0.6F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> f_20529_ = vanilla("armor_stand", net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F);
    public static final EntityType<net.minecraft.world.entity.animal.Cow> f_20557_ = vanilla("cow", net.minecraft.world.entity.animal.Cow::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<net.minecraft.world.entity.npc.Villager> f_20492_ = vanilla("villager", net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.monster.Drowned> f_20458_ = vanilla("drowned", net.minecraft.world.entity.monster.Drowned::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.animal.goat.Goat> f_147035_ = vanilla("goat", net.minecraft.world.entity.animal.goat.Goat::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Entity> f_147034_ = vanilla("glow_squid", null, MobCategory.WATER_AMBIENT, 0.8F, 0.8F);
    public static final EntityType<net.minecraft.world.entity.animal.sniffer.Sniffer> f_271264_ = vanilla("sniffer", net.minecraft.world.entity.animal.sniffer.Sniffer::new, MobCategory.CREATURE, 1.9F, 1.75F);

    // The stand-in's own handles on vanilla types the mod makes through constructors (it never names these fields).
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> ARROW = vanilla("arrow", net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownTrident> TRIDENT = vanilla("trident", net.minecraft.world.entity.projectile.ThrownTrident::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<net.minecraft.world.entity.projectile.SmallFireball> SMALL_FIREBALL = vanilla("small_fireball", net.minecraft.world.entity.projectile.SmallFireball::new, MobCategory.MISC, 0.3125F, 0.3125F);
    public static final EntityType<net.minecraft.world.entity.projectile.LargeFireball> FIREBALL = vanilla("fireball", net.minecraft.world.entity.projectile.LargeFireball::new, MobCategory.MISC, 1.0F, 1.0F);
    public static final EntityType<net.minecraft.world.entity.projectile.DragonFireball> DRAGON_FIREBALL = vanilla("dragon_fireball", net.minecraft.world.entity.projectile.DragonFireball::new, MobCategory.MISC, 1.0F, 1.0F);
    public static final EntityType<net.minecraft.world.entity.projectile.WitherSkull> WITHER_SKULL = vanilla("wither_skull", net.minecraft.world.entity.projectile.WitherSkull::new, MobCategory.MISC, 0.3125F, 0.3125F);
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownPotion> POTION = vanilla("potion", net.minecraft.world.entity.projectile.ThrownPotion::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<net.minecraft.world.entity.projectile.ShulkerBullet> SHULKER_BULLET = vanilla("shulker_bullet", net.minecraft.world.entity.projectile.ShulkerBullet::new, MobCategory.MISC, 0.3125F, 0.3125F);
    public static final EntityType<net.minecraft.world.entity.projectile.FireworkRocketEntity> FIREWORK_ROCKET = vanilla("firework_rocket", net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<net.minecraft.world.entity.projectile.EvokerFangs> EVOKER_FANGS = vanilla("evoker_fangs", net.minecraft.world.entity.projectile.EvokerFangs::new, MobCategory.MISC, 0.5F, 0.8F);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = vanilla("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC, 6.0F, 0.5F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune, serialize, summon;
    private final int clientTrackingRange, updateInterval;
    @Nullable private final String vanillaName;
    @Nullable private String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                       boolean serialize, boolean summon, int clientTrackingRange, int updateInterval, @Nullable String vanillaName) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.serialize = serialize;
        this.summon = summon;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.vanillaName = vanillaName;
    }

    /**
     * Every type registered here gets tracking range 8, update interval 3, saving on and no fire
     * immunity. The game sets these per type, so its wither skeleton is fire-immune and its item
     * entity tracks at range 6 every 20 ticks.
     */
    private static <T extends Entity> EntityType<T> vanilla(String name, @Nullable EntityFactory<T> factory, MobCategory category, float w, float h) {
        // Registered under minecraft:<name>, as the game's own types are.
        return net.minecraft.core.Registry.m_122961_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", name),
                new EntityType<>(factory, category, EntityDimensions.m_20395_(w, h), false, true, true, 8, 3, name));
    }

    @Nullable
    public static ResourceLocation m_20613_(EntityType<?> type) {
        // When the registry has no key, a type from this class's own fields falls back to its
        // minecraft name and any other type gives null; the game's entity registry is a defaulted
        // one and never answers null.
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
        if (key == null && type.vanillaName != null) key = ResourceLocation.withDefaultNamespace(type.vanillaName);
        return key;
    }

    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    @Nullable
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = m_262451_(level, null, null, pos, reason, true, false);
        if (entity == null) return null;
        level.m_47205_(entity);
        return entity;
    }

    @Nullable
    public T m_262451_(ServerLevel level, @Nullable net.minecraft.nbt.CompoundTag tag, @Nullable java.util.function.Consumer<T> setup,
                       BlockPos pos, MobSpawnType reason, boolean alignPosition, boolean invertY) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        // The two final flags are ignored here, so the entity stands at the block's base height;
        // the game can use them to lift it onto the collision shape at the spot.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, net.minecraft.util.Mth.m_14177_(level.f_46441_.m_188501_() * 360.0F), 0.0F);
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.m_146908_();
            mob.f_20883_ = mob.m_146908_();
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), reason, null, tag);
        }
        if (setup != null) setup.accept(entity);
        return entity;
    }

    /** As a type test: the entity when it is of this type. */
    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public T m_141992_(Entity entity) { return entity.m_6095_() == this ? (T) entity : null; }
    @Override
    public Class<? extends Entity> m_142225_() { return Entity.class; }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        ResourceLocation key = m_20613_(this);
        return net.minecraft.core.HolderTags.has(tag, this) || key != null && net.minecraft.core.HolderTags.hasLocation(tag, key);
    }

    public MobCategory m_20674_() { return category; }
    public boolean m_20672_() { return fireImmune; }
    public EntityDimensions m_20680_() { return dimensions; }
    public net.minecraft.world.phys.AABB m_20585_(double x, double y, double z) {
        float w = dimensions.f_20377_ / 2.0F;
        return new net.minecraft.world.phys.AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = m_20613_(this);
            descriptionId = key == null ? "entity.unregistered_sadface" : "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override public String toString() { ResourceLocation key = m_20613_(this); return key == null ? "EntityType[?]" : key.toString(); }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune, serialize = true, summon = true;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        public Builder<T> m_20698_() { summon = false; return this; }
        public Builder<T> m_20716_() { serialize = false; return this; }
        /** Natural spawning isn't run here, so spawning far from players changes nothing. */
        public Builder<T> m_20720_() { return this; }
        public Builder<T> m_20702_(int range) { clientTrackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        /**
         * The value is dropped here; Forge's builder keeps it for the type it builds.
         */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { return this; }

        public EntityType<T> m_20712_(String name) {
            // The name is neither kept nor checked here, unlike the game, which looks up the
            // type's data-fixer entry with it. With vanillaName null, m_20613_ of such a type
            // depends on the registry alone.
            return new EntityType<>(factory, category, dimensions, fireImmune, serialize, summon, clientTrackingRange, updateInterval, null);
        }
    }
}
