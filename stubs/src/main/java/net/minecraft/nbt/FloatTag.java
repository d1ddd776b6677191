// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.FloatTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super((byte) TAG_FLOAT, value);
    }

    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
    }
}
