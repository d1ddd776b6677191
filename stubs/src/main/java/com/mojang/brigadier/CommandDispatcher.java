// Stand-in of Mojang's libraries (com.mojang.brigadier.CommandDispatcher), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Walks the tree word by word (literals first, then arguments) and runs the command of the node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.startsWith("/") ? input.substring(1) : input;
        String[] words = line.trim().isEmpty() ? new String[0] : line.trim().split(" +");
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        int i = 0;
        while (i < words.length) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null && child.getName().equals(words[i]) && child.canUse(source)) {
                    next = child;
                    i++;
                    break;
                }
            }
            if (next == null) {
                // Takes the first usable argument child and never backtracks, unlike brigadier,
                // which tries every candidate node and picks among the resulting parses.
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.getType() == null || !child.canUse(source)) continue;
                    int[] used = new int[1];
                    arguments.put(child.getName(), child.getType().parse(words, i, used));
                    next = child;
                    i += used[0];
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
