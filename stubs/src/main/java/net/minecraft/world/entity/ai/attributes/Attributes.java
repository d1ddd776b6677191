// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.Attributes), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;

public class Attributes {
    static final List<Attribute> ALL = new ArrayList<>();
    public static final Attribute f_22276_ = register(new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0));
    public static final Attribute f_22277_ = register(new RangedAttribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0));
    public static final Attribute f_22278_ = register(new RangedAttribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0));
    public static final Attribute f_22279_ = register(new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0));
    public static final Attribute f_22280_ = register(new RangedAttribute("attribute.name.generic.flying_speed", 0.4, 0.0, 1024.0));
    public static final Attribute f_22281_ = register(new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0));
    public static final Attribute f_22282_ = register(new RangedAttribute("attribute.name.generic.attack_knockback", 0.0, 0.0, 5.0));
    public static final Attribute f_22283_ = register(new RangedAttribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0));
    public static final Attribute f_22284_ = register(new RangedAttribute("attribute.name.generic.armor", 0.0, 0.0, 30.0));
    public static final Attribute f_22285_ = register(new RangedAttribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0));
    public static final Attribute f_22286_ = register(new RangedAttribute("attribute.name.generic.luck", 0.0, -1024.0, 1024.0));
    public static final Attribute f_22288_ = register(new RangedAttribute("attribute.name.horse.jump_strength", 0.7, 0.0, 2.0));

    /** The vanilla attribute saved under that name (its description id), or null. */
    public static Attribute byName(String name) {
        // Minecraft's Attributes has no such lookup, since its attributes live in the built-in
        // attribute registry.
        for (Attribute attribute : ALL) if (attribute.m_22087_().equals(name)) return attribute;
        return null;
    }

    private static Attribute register(Attribute attribute) {
        ALL.add(attribute);
        return attribute;
    }
}
