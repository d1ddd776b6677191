// Stand-in of Mojang's libraries (com.mojang.brigadier.suggestion.Suggestions), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
