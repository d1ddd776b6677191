// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.RenderBuffers), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    /**
     * No render types get fixed builders here, unlike the game's main source.
     */
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));
    private final MultiBufferSource.BufferSource crumblingBufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));

    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }

    public MultiBufferSource.BufferSource m_110108_() {
        return crumblingBufferSource;
    }
}
