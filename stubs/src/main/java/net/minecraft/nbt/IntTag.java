// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.IntTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) {
        super((byte) TAG_INT, value);
    }

    public static IntTag m_128679_(int value) {
        return new IntTag(value);
    }
}
