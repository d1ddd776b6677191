// Stand-in of Mojang's libraries (com.mojang.brigadier.arguments.StringArgumentType), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String[] words, int from, int[] used) {
        // Any word is accepted, unlike brigadier's word(), which allows only unquoted-string
        // characters.
        used[0] = greedy ? words.length - from : 1;
        return String.join(" ", java.util.Arrays.copyOfRange(words, from, from + used[0]));
    }
}
