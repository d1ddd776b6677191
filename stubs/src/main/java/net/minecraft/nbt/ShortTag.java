// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.ShortTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) {
        super((byte) TAG_SHORT, value);
    }

    public static ShortTag m_129258_(short value) {
        return new ShortTag(value);
    }
}
