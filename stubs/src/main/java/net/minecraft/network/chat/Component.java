// Stand-in of Minecraft 1.20.1 (net.minecraft.network.chat.Component), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style m_7383_();
    List<Component> m_7360_();
    MutableComponent m_6881_();
    /** The text of this part alone, without siblings. */ // host
    String hostOwnText();

    @Override default String getString() {
        StringBuilder b = new StringBuilder(hostOwnText());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }
    @Override default <T> java.util.Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style) {
        Style mine = m_7383_().m_131146_(style);
        java.util.Optional<T> r = consumer.m_7164_(mine, hostOwnText());
        if (r.isPresent()) return r;
        for (Component c : m_7360_()) {
            r = c.m_7451_(consumer, mine);
            if (r.isPresent()) return r;
        }
        return java.util.Optional.empty();
    }
    /**
     * Puts the whole flattened string under this component's own style, so the styles of siblings
     * are lost. Minecraft's MutableComponent orders its text through Language and keeps each run's
     * style.
     */
    default FormattedCharSequence m_7532_() { return FormattedCharSequence.m_13714_(getString(), m_7383_()); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(MutableComponent.Kind.LITERAL, text == null ? "" : text, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, args); }
    static MutableComponent m_237117_(String key) { return new MutableComponent(MutableComponent.Kind.KEYBIND, key, new Object[0]); }
    static MutableComponent m_237119_() { return m_237113_(""); }
}
