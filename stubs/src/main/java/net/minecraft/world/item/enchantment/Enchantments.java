// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.enchantment.Enchantments), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

public class Enchantments {
    /**
     * Only these eleven are registered, unlike Minecraft's full set, and each is a plain
     * Enchantment: the protection kinds override nothing, and their points are summed in
     * EnchantmentHelper rather than by each enchantment.
     */
    static final MappedRegistry<Enchantment> REGISTRY = BuiltInRegistries.hostRegistry(ResourceKey.<Enchantment>m_135788_(new ResourceLocation("minecraft", "enchantment")));
    static final Enchantment PROTECTION = register("protection", new Enchantment(Enchantment.Rarity.COMMON, false));
    public static final Enchantment f_44966_ = register("fire_protection", new Enchantment(Enchantment.Rarity.UNCOMMON, false));
    static final Enchantment FEATHER_FALLING = register("feather_falling", new Enchantment(Enchantment.Rarity.UNCOMMON, false));
    static final Enchantment BLAST_PROTECTION = register("blast_protection", new Enchantment(Enchantment.Rarity.RARE, false));
    static final Enchantment PROJECTILE_PROTECTION = register("projectile_protection", new Enchantment(Enchantment.Rarity.UNCOMMON, false));
    static final Enchantment SHARPNESS = register("sharpness", new Enchantment(Enchantment.Rarity.COMMON, false) {
        @Override
        public float m_7335_(int level, MobType type) {
            return 1.0F + Math.max(0, level - 1) * 0.5F;
        }
    });
    static final Enchantment SMITE = register("smite", new Enchantment(Enchantment.Rarity.UNCOMMON, false) {
        @Override
        public float m_7335_(int level, MobType type) {
            return type == MobType.f_21641_ ? level * 2.5F : 0.0F;
        }
    });
    public static final Enchantment f_44979_ = register("bane_of_arthropods", new Enchantment(Enchantment.Rarity.UNCOMMON, false) {
        @Override
        public float m_7335_(int level, MobType type) {
            return type == MobType.f_21642_ ? level * 2.5F : 0.0F;
        }
    });
    public static final Enchantment f_44981_ = register("fire_aspect", new Enchantment(Enchantment.Rarity.RARE, false));
    public static final Enchantment f_44952_ = register("infinity", new Enchantment(Enchantment.Rarity.VERY_RARE, false));
    static final Enchantment VANISHING_CURSE = register("vanishing_curse", new Enchantment(Enchantment.Rarity.VERY_RARE, true));

    private static Enchantment register(String name, Enchantment enchantment) {
        return Registry.m_122961_(REGISTRY, new ResourceLocation("minecraft", name), enchantment);
    }
}
