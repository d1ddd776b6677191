// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.enchantment.EnchantmentHelper), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

/** Enchantments as kept in a stack's "Enchantments" list ({id, lvl}). */
public class EnchantmentHelper {
    /**
     * Unlike Minecraft, which reads an enchanted book's stored-enchantments list, this reads every
     * stack, books included, the same way.
     */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Enchantment e = Enchantments.REGISTRY.m_7745_(ResourceLocation.m_135820_(entry.m_128461_("id")));
            if (e != null) out.put(e, entry.m_128451_("lvl"));
        }
        return out;
    }

    /**
     * Every stack gets the Enchantments list here; Minecraft treats an enchanted book apart,
     * adding the entries to its StoredEnchantments list and never writing Enchantments on it.
     */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((e, level) -> {
            if (e == null) return;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", String.valueOf(Enchantments.REGISTRY.m_7981_(e)));
            entry.m_128376_("lvl", (short) (int) level);
            list.add(entry);
        });
        if (list.isEmpty()) stack.m_41749_("Enchantments");
        else stack.m_41784_().m_128365_("Enchantments", list);
    }

    /** The enchantment's registry name. */
    public static ResourceLocation idOf(Enchantment enchantment) {
        return Enchantments.REGISTRY.m_7981_(enchantment);
    }

    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        Integer level = m_44831_(stack).get(enchantment);
        return level == null ? 0 : level;
    }

    public static float m_44833_(ItemStack stack, MobType type) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : m_44831_(stack).entrySet()) bonus += e.getKey().m_7335_(e.getValue(), type);
        return bonus;
    }

    public static int m_44914_(LivingEntity entity) {
        return m_44843_(Enchantments.f_44981_, entity.m_21205_());
    }

    /** Protection points the armour's enchantments give against a source. */
    public static int m_44856_(Iterable<ItemStack> armor, DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) return 0;
        int total = 0;
        for (ItemStack piece : armor) {
            total += m_44843_(Enchantments.PROTECTION, piece);
            if (source.m_269533_(DamageTypeTags.f_268745_)) total += 2 * m_44843_(Enchantments.f_44966_, piece);
            if (source.m_269533_(DamageTypeTags.f_268549_)) total += 3 * m_44843_(Enchantments.FEATHER_FALLING, piece);
            if (source.m_269533_(DamageTypeTags.f_268415_)) total += 2 * m_44843_(Enchantments.BLAST_PROTECTION, piece);
            if (source.m_269533_(DamageTypeTags.f_268524_)) total += 2 * m_44843_(Enchantments.PROJECTILE_PROTECTION, piece);
        }
        return total;
    }
}
