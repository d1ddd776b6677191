// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.alchemy.PotionUtils), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

/** A potion stack's effects: its "Potion" id plus its "CustomPotionEffects". */
public class PotionUtils {
    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        List<MobEffectInstance> out = new ArrayList<>();
        if (tag == null) return out;
        out.addAll(m_43577_(tag).m_43488_());
        ListTag custom = tag.m_128437_("CustomPotionEffects", 10);
        for (int i = 0; i < custom.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.m_19560_(custom.m_128728_(i));
            if (effect != null) out.add(effect);
        }
        return out;
    }

    /**
     * A null tag throws here, where Minecraft returns the empty potion.
     */
    public static Potion m_43577_(CompoundTag tag) {
        Potion potion = Potions.REGISTRY.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("Potion")));
        return potion == null ? Potions.EMPTY : potion;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation id = Potions.REGISTRY.m_7981_(potion);
        if (potion == Potions.EMPTY || id == null) stack.m_41749_("Potion");
        else stack.m_41784_().m_128359_("Potion", id.toString());
        return stack;
    }

    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return stack;
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128437_("CustomPotionEffects", 10);
        for (MobEffectInstance effect : effects) list.add(effect.m_19555_(new CompoundTag()));
        tag.m_128365_("CustomPotionEffects", list);
        return stack;
    }
}
