// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.LongArrayTag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] m_128851_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag m_6426_() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag a && java.util.Arrays.equals(a.data, data);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        // Elements go out bare, as [L;1,2]; Minecraft's SNBT writer puts an L after each, as
        // [L;1L,2L].
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]);
        return out.append("]").toString();
    }
}
