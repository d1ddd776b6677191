// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.Font), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;
    private final StringSplitter splitter = new StringSplitter(Font::charWidth);

    /**
     * A fixed width table replaces glyph metrics, while Minecraft reads each width from the loaded
     * font's glyphs.
     */
    static float charWidth(int codePoint) {
        return switch (codePoint) {
            case ' ', 'I', 't', '[', ']', '"', '*' -> 4;
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 'f', 'k', '<', '>', '(', ')', '{', '}' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    public int m_92895_(String text) {
        return (int) Math.ceil(splitter.m_92353_(text));
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.hostText());
    }

    public String m_92834_(String text, int width) {
        return splitter.m_92410_(text, width);
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Line styles from the input are dropped, unlike Minecraft.
        for (String line : splitter.lines(text.getString(), width)) lines.add(FormattedCharSequence.m_13714_(line, Style.f_131099_));
        return lines;
    }

    public StringSplitter m_92865_() {
        return splitter;
    }
}
