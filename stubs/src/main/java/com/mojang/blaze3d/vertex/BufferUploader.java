// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.vertex.BufferUploader), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static int drawnVertices;

    /**
     * Only adds the vertex count in this stub; nothing is drawn, unlike Minecraft, which uploads
     * and draws the buffer.
     */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawnVertices += buffer.vertexCount();
    }

    public static int hostDrawnVertices() { // host
        return drawnVertices;
    }
}
