// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.ByteTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super((byte) TAG_BYTE, value);
    }

    public static ByteTag m_128266_(byte value) {
        return new ByteTag(value);
    }
}
