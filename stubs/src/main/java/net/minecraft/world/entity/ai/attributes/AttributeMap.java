// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeMap), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** An entity's attributes: instances made on demand from its supplier; others are absent. */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public AttributeInstance m_22146_(Attribute attribute) {
        // The no-op callback means changes are never queued for syncing; vanilla records changed
        // syncable instances so they are sent to clients.
        return attributes.computeIfAbsent(attribute, a -> supplier.m_22250_(i -> { }, a));
    }

    public boolean m_22171_(Attribute attribute) {
        return attributes.get(attribute) != null || supplier.m_22258_(attribute);
    }

    public double m_22181_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.m_22135_() : supplier.m_22245_(attribute);
    }

    public double m_22185_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.m_22115_() : supplier.m_22253_(attribute);
    }

    public void m_22161_(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.asMap().forEach((attribute, list) -> {
            AttributeInstance instance = attributes.get(attribute);
            if (instance != null) list.forEach(instance::m_22130_);
        });
    }

    public void m_22178_(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = m_22146_(attribute);
            if (instance != null) {
                instance.m_22120_(modifier.m_22209_());
                instance.m_22118_(modifier);
            }
        });
    }

    /** Saves each instance under the attribute's description id. */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            CompoundTag tag = instance.m_22136_();
            // Vanilla writes the attribute's registry id as Name and reads it back by that id, not
            // by description id.
            tag.m_128359_("Name", instance.m_22099_().m_22087_());
            list.add(tag);
        }
        return list;
    }

    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            for (Attribute attribute : supplier.attributes()) {
                if (attribute.m_22087_().equals(tag.m_128461_("Name"))) m_22146_(attribute).m_22113_(tag);
            }
        }
    }
}
