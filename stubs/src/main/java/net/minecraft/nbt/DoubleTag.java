// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.DoubleTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super((byte) TAG_DOUBLE, value);
    }

    public static DoubleTag m_128500_(double value) {
        return new DoubleTag(value);
    }
}
