// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.vertex.VertexFormat), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, String... elements) {
        this.name = name;
        this.elements = List.of(elements);
    }

    public List<String> m_86023_() {
        return elements;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Only three modes exist in this stub; Minecraft's enum also has line and triangle modes.
     */
    public enum Mode {
        TRIANGLE_STRIP, TRIANGLE_FAN, QUADS;
    }
}
