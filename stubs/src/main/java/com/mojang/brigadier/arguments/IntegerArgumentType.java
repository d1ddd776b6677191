// Stand-in of Mojang's libraries (com.mojang.brigadier.arguments.IntegerArgumentType), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() {
        return new IntegerArgumentType(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String[] words, int from, int[] used) throws CommandSyntaxException {
        used[0] = 1;
        int value;
        try {
            value = Integer.parseInt(words[from]);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer: " + words[from]);
        }
        if (value < min || value > max) throw new CommandSyntaxException("Integer out of range: " + value);
        return value;
    }
}
