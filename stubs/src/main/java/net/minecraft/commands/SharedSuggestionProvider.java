// Stand-in of Minecraft 1.20.1 (net.minecraft.commands.SharedSuggestionProvider), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> names, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Only a name that starts with the typed text is suggested here. Minecraft also matches
        // text typed after an underscore in the name, so typing "block" finds "note_block" there
        // but not here.
        for (String name : names) if (name.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(name);
        return builder.buildFuture();
    }
}
