// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.LongTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) {
        super((byte) TAG_LONG, value);
    }

    public static LongTag m_128882_(long value) {
        return new LongTag(value);
    }
}
