// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.NumericTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

/** A number tag; the id says which Java type it keeps. */
public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    public long m_7046_() {
        return value.longValue();
    }

    public int m_7047_() {
        return value.intValue();
    }

    public short m_7053_() {
        return value.shortValue();
    }

    public byte m_7063_() {
        return value.byteValue();
    }

    public double m_7061_() {
        return value.doubleValue();
    }

    public float m_7057_() {
        return value.floatValue();
    }

    public Number m_8103_() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            default -> value.toString();
        };
    }
}
