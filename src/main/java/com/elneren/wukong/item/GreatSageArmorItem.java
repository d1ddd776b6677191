/*
 * Defines one armour piece whose material is the shared GreatSageArmorMaterial constant, whose
 * armour texture is one fixed path for every slot and layer, and whose client rendering comes from
 * GreatSageArmorClient.EXTENSIONS. Its tooltip is built from fixed translation keys plus entries
 * that appear only when the config allows them.
 */
package com.elneren.wukong.item;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.client.GreatSageArmorClient;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * A piece of the Great Sage armour set. Uses {@link GreatSageArmorMaterial},
 * renders through {@link GreatSageArmorClient} and lists the set bonuses in
 * its tooltip.
 */
public class GreatSageArmorItem extends ArmorItem {

    /**
     * Single texture path shared by every piece; getArmorTexture returns it regardless of stack,
     * entity, slot or layer type.
     */
    public static final String TEXTURE = "wukong:textures/models/armor/great_sage.png";

    public GreatSageArmorItem(ArmorItem.Type type, Item.Properties properties) {
        // The material is the same enum constant for every piece, so only the type passed in
        // decides which per-slot protection value applies.
        super(GreatSageArmorMaterial.INSTANCE, type, properties);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return TEXTURE;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        // Returns true for every stack without inspecting it.
        return true;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Hands exactly one shared extensions object to the consumer.
        consumer.accept(GreatSageArmorClient.EXTENSIONS);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The optional lines follow the current config values.
        tooltip.add(Component.m_237115_("tooltip.wukong.set_bonus").m_130940_(ChatFormatting.GOLD));
        // These four bonus lines are added on every call, with no config check.
        tooltip.add(Component.m_237115_("tooltip.wukong.set_bonus.might").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("tooltip.wukong.set_bonus.leap").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("tooltip.wukong.set_bonus.furnace").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("tooltip.wukong.set_bonus.eyes").m_130940_(ChatFormatting.YELLOW));
        if (WukongConfig.SET_INDESTRUCTIBLE.get()) {
            tooltip.add(Component.m_237115_("tooltip.wukong.set_bonus.indestructible")
                    .m_130940_(ChatFormatting.YELLOW));
        }
        // The value is passed as the translation argument, so 4 shows the golden-body line with 4,
        // while 0 or any negative value leaves the line out.
        int extraHearts = WukongConfig.SET_EXTRA_HEARTS.get();
        if (extraHearts > 0) {
            tooltip.add(Component.m_237110_("tooltip.wukong.set_bonus.golden_body",
                            extraHearts)
                    .m_130940_(ChatFormatting.YELLOW));
        }
        if (WukongConfig.SET_REGENERATION.get()) {
            tooltip.add(Component.m_237115_("tooltip.wukong.set_bonus.regeneration")
                    .m_130940_(ChatFormatting.YELLOW));
        }
        // Added after every bonus line, so it always closes the mod's own entries.
        tooltip.add(Component.m_237115_("tooltip.wukong.armor.unbreakable")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // Called last, so anything the superclass appends lands below the mod's lines.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
