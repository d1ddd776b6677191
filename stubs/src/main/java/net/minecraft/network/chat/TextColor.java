// Stand-in of Minecraft 1.20.1 (net.minecraft.network.chat.TextColor), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value & 0xFFFFFF; }

    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }
    public static TextColor m_131270_(ChatFormatting f) { Integer c = f.m_126665_(); return c == null ? null : new TextColor(c); }
    public int m_131265_() { return value; }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    /**
     * Always hex here; the game prints a named legacy colour by its name.
     */
    @Override public String toString() { return String.format("#%06X", value); }
}
