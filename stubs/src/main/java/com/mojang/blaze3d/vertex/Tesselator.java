// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.vertex.Tesselator), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(1 << 21);

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public void m_85914_() {
        BufferUploader.m_231202_(builder.m_231175_());
    }
}
