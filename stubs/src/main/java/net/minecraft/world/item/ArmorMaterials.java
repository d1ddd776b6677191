// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.ArmorMaterials), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

/** The vanilla armour materials the stand-in's armour items use. */
public enum ArmorMaterials implements ArmorMaterial {
    /**
     * There is no turtle material here, unlike Minecraft's list.
     */
    LEATHER("leather", 5, new int[]{1, 2, 3, 1}, 15, 0.0F),
    CHAIN("chainmail", 15, new int[]{1, 4, 5, 2}, 12, 0.0F),
    IRON("iron", 15, new int[]{2, 5, 6, 2}, 9, 0.0F),
    GOLD("gold", 7, new int[]{1, 3, 5, 2}, 25, 0.0F),
    DIAMOND("diamond", 33, new int[]{3, 6, 8, 3}, 10, 2.0F),
    NETHERITE("netherite", 37, new int[]{3, 6, 8, 3}, 15, 3.0F);

    private static final Map<ArmorItem.Type, Integer> HEALTH = Map.of(ArmorItem.Type.BOOTS, 13, ArmorItem.Type.LEGGINGS, 15, ArmorItem.Type.CHESTPLATE, 16, ArmorItem.Type.HELMET, 11);
    private final String name;
    private final int durabilityMultiplier;
    private final int[] protection;
    private final int enchantmentValue;
    private final float toughness;

    ArmorMaterials(String name, int durabilityMultiplier, int[] protection, int enchantmentValue, float toughness) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.protection = protection;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return HEALTH.get(type) * durabilityMultiplier;
    }

    /** Protection by type, boots first as vanilla lists it. */
    @Override
    public int m_7366_(ArmorItem.Type type) {
        return protection[3 - type.ordinal()];
    }

    @Override
    public int m_6646_() {
        return enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_() {
        // Every material gives the same sound here, while Minecraft gives each its own equip
        // sound.
        return SoundEvents.f_11912_;
    }

    @Override
    public Ingredient m_6230_() {
        // Every material gives the same ingredient here, while Minecraft gives each its own repair
        // item.
        return Ingredient.f_43901_;
    }

    @Override
    public String m_6082_() {
        return name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return this == NETHERITE ? 0.1F : 0.0F;
    }
}
