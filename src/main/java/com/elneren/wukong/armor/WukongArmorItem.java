/*
 * One item class serves every armour piece: the constructor builds a Material record from the
 * given ArmorPiece, so armour, toughness, knockback resistance, enchantability, equip sound and
 * material name all come from that piece. The item keeps the piece too, for the worn texture, the
 * coloured name and the tooltip, and all pieces share one set of client extensions.
 */
package com.elneren.wukong.armor;

import com.elneren.wukong.client.ClientInput;
import com.elneren.wukong.client.armor.ArmorClient;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

/**
 * One class for every piece: the material knows which {@link ArmorPiece} it is
 * dressing, and the item keeps a handle on the piece itself for tooltips and models.
 */
public class WukongArmorItem extends ArmorItem {
    private final ArmorPiece piece;

    public WukongArmorItem(ArmorPiece piece) {
        // The vanilla armour type comes from the piece's GameSlot, so an ARMS piece is built as
        // leggings and a LEGS piece as boots, and is worn in that type's equipment slot.
        super(new Material(piece), piece.slot.type, new Item.Properties().m_41486_());
        this.piece = piece;
    }

    public ArmorPiece piece() {
        return piece;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity,
            EquipmentSlot slot, String type) {
        // The texture depends only on the piece and the entity wearing it.
        return ArmorLooks.texture(piece, entity);
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The translated name takes the text colour of the piece's rarity.
        return Component.m_237115_(m_5671_(stack))
                .m_130938_(s -> s.m_131148_(piece.rarity.textColor()));
    }

    /** Hides the attribute modifier lines from the tooltip. */
    @Override
    public int getDefaultTooltipHideFlags(ItemStack stack) {
        // Only the MODIFIERS part's flag is returned, so the other default tooltip parts stay
        // shown.
        return ItemStack.TooltipPart.MODIFIERS.m_41809_();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
            List<Component> tooltip, TooltipFlag flag) {
        // The local player is fetched through DistExecutor only when a level is given and its
        // f_46443_ flag is set; otherwise ArmorTooltips gets a null viewer.
        var viewer = level != null && level.f_46443_
                ? DistExecutor.<Player>unsafeCallWhenOn(
                        Dist.CLIENT, () -> ClientInput::localPlayer)
                : null;

        ArmorTooltips.append(piece, viewer, tooltip);

        // Our lines come before the ones super adds.
        super.m_7373_(stack, level, tooltip, flag);
    }

    // -- client look --------------------------------------------------------------------------

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ArmorClient.EXTENSIONS);
    }

    /**
     * Each item gets its own Material holding its piece.
     */
    private record Material(ArmorPiece piece) implements ArmorMaterial {
        @Override public int m_266425_(ArmorItem.Type type) { return 0; }
        @Override public int m_7366_(ArmorItem.Type type) { return piece.armor(); }
        @Override public int m_6646_() { return piece.rarity.enchantability; }
        @Override public SoundEvent m_7344_() { return piece.sound.event; }
        @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }
        /**
         * A piece with id "x" gives the material name "wukong:x".
         */
        @Override public String m_6082_() { return "wukong:" + piece.id; }
        @Override public float m_6651_() { return piece.toughness(); }
        @Override public float m_6649_() { return piece.knockbackResistance; }
    }
}
