/*
 * Colours a crafting material's name with its rarity colour and builds its tooltip from the
 * Materials entry it was created with. The tooltip has one rarity-and-kind line, then grey italic
 * lore lines, then gold source lines. The lore and source texts are looked up by the material id
 * and split into lines.
 */
package com.elneren.wukong.weapon;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 制作材料物品。
 *
 * <p>名称按材料稀有度着色；悬停显示稀有度、种类、说明与来源。</p>
 */
public class MaterialItem extends Item {

    /**
     * Set once per registered item. Its id, rarity and kind drive both the name colour and every
     * tooltip key.
     */
    private final Materials material;

    public MaterialItem(Materials material, Properties properties) {
        super(properties);
        this.material = material;
    }

    public Materials material() {
        return material;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Copies the parent's component with m_6881_ before restyling it, so the parent's
        // component is not changed. Only the text colour is replaced, taken from the rarity's
        // color() value.
        return super.m_7626_(stack).m_6881_()
                .m_130938_(s -> s.m_131148_(TextColor.m_131266_(material.rarity().color())));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // 稀有度 + 种类并排一行
        tooltip.add(material.rarity().label()
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(Component.m_237115_(material.kind().langKey()).m_130940_(ChatFormatting.DARK_GRAY)));
        // 说明文字，灰色斜体
        for (String line : StaffWeaponItem.wrap(
                Component.m_237115_("tooltip.wukong." + material.id() + ".lore").getString(), 42)) {
            // Each line returned by StaffWeaponItem.wrap becomes its own tooltip entry. For id
            // jade_fang the text comes from key tooltip.wukong.jade_fang.lore, and 42 is the width
            // passed to wrap.
            tooltip.add(Component.m_237113_(line).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        // 来源，单列一层
        for (String line : StaffWeaponItem.wrap(
                Component.m_237115_("tooltip.wukong." + material.id() + ".source").getString(), 42)) {
            // The source text uses the same per-id key scheme with a .source suffix, so each
            // material needs both keys.
            tooltip.add(Component.m_237113_(line).m_130940_(ChatFormatting.GOLD));
        }
    }
}
