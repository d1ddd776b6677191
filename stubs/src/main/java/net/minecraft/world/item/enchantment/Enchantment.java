// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.enchantment.Enchantment), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

public class Enchantment {
    private final Rarity rarity;
    private final boolean curse;

    protected Enchantment(Rarity rarity, boolean curse) {
        this.rarity = rarity;
        this.curse = curse;
    }

    public Rarity m_44699_() {
        return rarity;
    }

    public boolean m_6589_() {
        return curse;
    }

    public float m_7335_(int level, MobType type) {
        return 0.0F;
    }

    /** "enchantment.<namespace>.<path>" from the registry name. */
    public String m_44704_() {
        ResourceLocation id = Enchantments.REGISTRY.m_7981_(this);
        // Slashes in the path are kept, where Minecraft turns them into dots.
        return id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    public enum Rarity {
        COMMON, UNCOMMON, RARE, VERY_RARE;
    }
}
