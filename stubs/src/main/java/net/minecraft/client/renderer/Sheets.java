// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.Sheets), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    public static RenderType m_110790_() {
        return RenderType.m_110467_(TextureAtlas.f_118259_);
    }

    public static RenderType m_110791_() {
        return RenderType.m_110452_(TextureAtlas.f_118259_);
    }

    public static RenderType m_110792_() {
        return RenderType.m_110473_(TextureAtlas.f_118259_);
    }
}
