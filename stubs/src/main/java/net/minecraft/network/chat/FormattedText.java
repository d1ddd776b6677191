// Stand-in of Minecraft 1.20.1 (net.minecraft.network.chat.FormattedText), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /**
     * Visiting this passes the consumer one empty run, whereas Minecraft's empty text never calls
     * the consumer.
     */
    FormattedText f_130760_ = () -> "";

    String getString();

    /** Hands each styled run of text to the consumer, stopping at the first that returns a value. */
    default <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style) { return consumer.m_7164_(style, getString()); }

    static FormattedText m_130775_(String text) { return () -> text; }

    interface StyledContentConsumer<T> {
        Optional<T> m_7164_(Style style, String text);
    }
}
