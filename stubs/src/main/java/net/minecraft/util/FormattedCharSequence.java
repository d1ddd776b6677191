// Stand-in of Minecraft 1.20.1 (net.minecraft.util.FormattedCharSequence), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = () -> "";

    /** The plain text of the sequence. */ // host
    String hostText();

    /**
     * The style is dropped here, while the game keeps it with each character.
     */
    static FormattedCharSequence m_13714_(String text, Style style) { return () -> text; }
    static FormattedCharSequence m_13696_(FormattedCharSequence... parts) {
        StringBuilder b = new StringBuilder();
        for (FormattedCharSequence p : parts) b.append(p.hostText());
        String s = b.toString();
        return () -> s;
    }
}
