// Stand-in of Minecraft 1.20.1 (net.minecraft.client.StringSplitter), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final WidthProvider widthProvider;

    public StringSplitter(WidthProvider widthProvider) {
        this.widthProvider = widthProvider;
    }

    /**
     * Sums each char and counts § formatting codes as glyphs, unlike Minecraft, which skips them.
     */
    public float m_92353_(String text) {
        float width = 0;
        for (int i = 0; i < text.length(); i++) width += widthProvider.m_92515_(text.charAt(i));
        return width;
    }

    public String m_92410_(String text, int maxWidth) {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += widthProvider.m_92515_(text.charAt(i));
            if (width > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** Breaks at spaces (or mid-word when a word alone is too wide) and at newlines. */
    public List<String> lines(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (m_92353_(rest) > maxWidth) {
                String fit = m_92410_(rest, maxWidth);
                int space = fit.lastIndexOf(' ');
                int cut = space > 0 ? space : Math.max(1, fit.length());
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(rest);
        }
        return lines;
    }

    /**
     * The style argument is ignored and the lines come out plain, while Minecraft applies it to
     * each line.
     */
    public List<FormattedText> m_92414_(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : lines(text.getString(), maxWidth)) out.add(FormattedText.m_130775_(line));
        return out;
    }

    @FunctionalInterface
    public interface WidthProvider {
        float m_92515_(int codePoint);
    }
}
