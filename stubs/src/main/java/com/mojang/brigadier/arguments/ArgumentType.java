// Stand-in of Mojang's libraries (com.mojang.brigadier.arguments.ArgumentType), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses an argument from the words left of a command line; returns the value and how many words it used. */
public interface ArgumentType<T> {
    /**
     * Works on pre-split words, unlike brigadier, which parses from a StringReader.
     */
    T parse(String[] words, int from, int[] used) throws CommandSyntaxException;
}
