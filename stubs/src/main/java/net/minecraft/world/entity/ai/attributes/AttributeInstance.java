// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.attributes.AttributeInstance), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
    }

    public Attribute m_22099_() {
        return attribute;
    }

    public double m_22115_() {
        return baseValue;
    }

    public void m_22100_(double value) {
        if (value == baseValue) return;
        baseValue = value;
        setDirty();
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        setDirty();
    }

    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
        permanent.add(modifier.m_22209_());
    }

    public void m_22130_(AttributeModifier modifier) {
        m_22120_(modifier.m_22209_());
    }

    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) {
            permanent.remove(id);
            setDirty();
        }
    }

    private void setDirty() {
        dirty = true;
        if (onDirty != null) onDirty.accept(this);
    }

    /** Base plus additions, then each MULTIPLY_BASE adds base*amount, then each MULTIPLY_TOTAL multiplies; clamped by the attribute. */
    public double m_22135_() {
        if (dirty) {
            double base = baseValue;
            for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
            double value = base;
            for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
            for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
            cachedValue = attribute.m_6740_(value);
            dirty = false;
        }
        return cachedValue;
    }

    /** The base value and permanent modifiers, as the entity saves them. */
    public CompoundTag m_22136_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (UUID id : permanent) {
            AttributeModifier m = modifiers.get(id);
            CompoundTag mt = new CompoundTag();
            mt.m_128362_("UUID", id);
            mt.m_128359_("Name", m.m_22214_());
            mt.m_128347_("Amount", m.m_22218_());
            mt.m_128405_("Operation", m.m_22217_().m_22235_());
            list.add(mt);
        }
        // Written even when there are no permanent modifiers; vanilla omits the Modifiers key
        // then.
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    /** Takes the saved base and permanent modifiers in place of the ones it has (transient ones stay). */
    public void m_22113_(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        for (UUID id : permanent) modifiers.remove(id);
        permanent.clear();
        ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag mt = list.m_128728_(i);
            // An unknown operation number or bad UUID throws here and aborts the load; vanilla
            // logs a warning and skips that modifier.
            AttributeModifier m = new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"), mt.m_128459_("Amount"), AttributeModifier.Operation.m_22236_(mt.m_128451_("Operation")));
            modifiers.put(m.m_22209_(), m);
            permanent.add(m.m_22209_());
        }
        setDirty();
    }
}
