// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.ArmorItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.EnumMap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * There is no use override, so right-clicking armour falls to Item's use, which passes for
 * non-food; Minecraft's armour equips itself.
 */
public class ArmorItem extends Item {
    private static final EnumMap<Type, UUID> ARMOR_MODIFIER_UUID_PER_TYPE = new EnumMap<>(java.util.Map.of(
            Type.BOOTS, UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B"),
            Type.LEGGINGS, UUID.fromString("D8499B04-0E66-4726-AB29-64469D734E0D"),
            Type.CHESTPLATE, UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"),
            Type.HELMET, UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150")));
    protected final Type f_265916_;
    protected final ArmorMaterial f_40379_;
    private final int defense;
    private final float toughness;
    protected final float f_40381_;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    /**
     * Registers no dispenser behaviour, unlike Minecraft's constructor, which lets dispensers put
     * the armour on.
     */
    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.f_40379_ = material;
        this.f_265916_ = type;
        this.defense = material.m_7366_(type);
        this.toughness = material.m_6651_();
        this.f_40381_ = material.m_6649_();
        UUID uuid = ARMOR_MODIFIER_UUID_PER_TYPE.get(type);
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22284_, new AttributeModifier(uuid, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22285_, new AttributeModifier(uuid, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (f_40381_ > 0) builder.put(Attributes.f_22278_, new AttributeModifier(uuid, "Armor knockback resistance", f_40381_, AttributeModifier.Operation.ADDITION));
        this.defaultModifiers = builder.build();
    }

    public EquipmentSlot m_40402_() {
        return f_265916_.m_266308_();
    }

    public ArmorMaterial m_40401_() {
        return f_40379_;
    }

    public int m_40404_() {
        return defense;
    }

    public float m_40405_() {
        return toughness;
    }

    @Override
    public int m_6473_() {
        return f_40379_.m_6646_();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == f_265916_.m_266308_() ? defaultModifiers : super.m_7167_(slot);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}
