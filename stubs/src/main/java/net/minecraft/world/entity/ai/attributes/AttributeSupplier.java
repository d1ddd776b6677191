// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeSupplier), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    private AttributeInstance instance(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return instance;
    }

    public double m_22245_(Attribute attribute) {
        return instance(attribute).m_22135_();
    }

    public double m_22253_(Attribute attribute) {
        return instance(attribute).m_22115_();
    }

    /** A fresh instance with this supplier's base value, or null when the attribute isn't in it. */
    public AttributeInstance m_22250_(java.util.function.Consumer<AttributeInstance> onDirty, Attribute attribute) {
        AttributeInstance template = instances.get(attribute);
        if (template == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        // Only the base value is copied here, while Minecraft's version also copies the template's
        // modifiers.
        instance.m_22100_(template.m_22115_());
        return instance;
    }

    java.util.Set<Attribute> attributes() {
        return instances.keySet();
    }

    public boolean m_22258_(Attribute attribute) {
        return instances.containsKey(attribute);
    }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new HashMap<>();

        public Builder m_22268_(Attribute attribute, double value) {
            AttributeInstance instance = new AttributeInstance(attribute, i -> { });
            instance.m_22100_(value);
            builder.put(attribute, instance);
            return this;
        }

        /**
         * Minecraft marks its builder as built so that later adds throw, but this stub's builder
         * stays open.
         */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(builder);
        }
    }
}
