// Stand-in of Mojang's libraries (com.mojang.brigadier.exceptions.CommandSyntaxException), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
