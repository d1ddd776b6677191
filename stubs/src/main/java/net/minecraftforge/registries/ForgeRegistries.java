// Stand-in of Forge (net.minecraftforge.registries.ForgeRegistries), for building and running the mod without the real product.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    // The order RegisterEvent is fired in: the game's own registry order (blocks before items ...).
    private static final Set<ResourceKey<? extends Registry<?>>> ORDER = new LinkedHashSet<>();

    static {
        for (String name : new String[] {"sound_event", "fluid", "mob_effect", "block", "enchantment", "entity_type", "item",
                "potion", "particle_type", "block_entity_type", "menu", "recipe_type", "recipe_serializer", "attribute",
                "worldgen/biome_source", "worldgen/chunk_generator", "creative_mode_tab"}) {
            ORDER.add(ResourceKey.m_135788_(new ResourceLocation("minecraft", name)));
        }
    }

    /**
     * Only these seven registries are offered here; Forge's class has many more fields, such as
     * FLUIDS, BLOCK_ENTITY_TYPES and MENU_TYPES.
     */
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(Keys.BLOCKS);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Keys.ITEMS);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(Keys.ENTITY_TYPES);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>(Keys.MOB_EFFECTS);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(Keys.SOUND_EVENTS);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>(Keys.PARTICLE_TYPES);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>(Keys.ENCHANTMENTS);

    /** Registry keys in the order the loader fires RegisterEvent; keys first seen by a DeferredRegister come last. */
    public static synchronized List<ResourceKey<? extends Registry<?>>> registrationOrder() {
        return new ArrayList<>(ORDER);
    }

    static synchronized void noteKey(ResourceKey<? extends Registry<?>> key) {
        ORDER.add(key);
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = Registries.f_256747_;
        public static final ResourceKey<Registry<Item>> ITEMS = Registries.f_256913_;
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = Registries.f_256939_;
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = Registries.f_256929_;
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = Registries.f_256840_;
        public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = Registries.f_256890_;
        public static final ResourceKey<Registry<Enchantment>> ENCHANTMENTS = Registries.f_256762_;
    }
}
