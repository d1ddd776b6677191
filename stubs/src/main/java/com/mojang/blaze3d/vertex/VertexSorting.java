// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.vertex.VertexSorting), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.vertex;

/**
 * Has no sort method in this stub, unlike Minecraft.
 */
public interface VertexSorting {
    VertexSorting f_276450_ = new VertexSorting() {
    };
    VertexSorting f_276633_ = new VertexSorting() {
    };
}
