// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.ByteArrayTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] m_128227_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public Tag m_6426_() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag a && java.util.Arrays.equals(a.data, data);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        // Elements go out bare, as [B;1,2]; Minecraft's SNBT writer puts a B after each, as
        // [B;1B,2B].
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]);
        return out.append("]").toString();
    }
}
