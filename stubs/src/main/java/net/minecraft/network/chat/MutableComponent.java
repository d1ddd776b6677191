// Stand-in of Minecraft 1.20.1 (net.minecraft.network.chat.MutableComponent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    public enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(Kind kind, String text, Object[] args) { this.kind = kind; this.text = text; this.args = args; }

    public Kind hostKind() { return kind; } // host
    /** The literal text, translation key or key mapping name. */ // host
    public String hostKey() { return text; }
    public Object[] hostArgs() { return args; } // host

    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(kind, text, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }
    @Override public String hostOwnText() {
        if (kind == Kind.LITERAL) return text;
        // Returns the key mapping name as it stands, whereas Minecraft resolves it to a component,
        // such as the bound key's name on a client.
        if (kind == Kind.KEYBIND) return text;
        return Language.m_128107_().format(text, args);
    }

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }
    public MutableComponent m_6270_(Style s) { style = s; return this; }
    public MutableComponent m_130948_(Style s) { style = s.m_131146_(style); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> f) { style = f.apply(style); return this; }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.m_131157_(f); return this; }
    public MutableComponent m_130944_(ChatFormatting... fs) { style = style.m_131152_(fs); return this; }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.kind == kind && m.text.equals(text) && java.util.Arrays.deepEquals(m.args, args)
                && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(kind, text, style, siblings); }
    /**
     * Returns the displayed text, unlike Minecraft, whose toString is a debug form listing
     * contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
