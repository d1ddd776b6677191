// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.LightTexture), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int f_115263_ = 0xF000F0;

    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int m_109883_(int packedLight) {
        return packedLight >> 4 & 0xFFFF;
    }

    public static int m_109894_(int packedLight) {
        return packedLight >> 20 & 0xFFFF;
    }

    public static int m_109904_(int packedLight, int emission) {
        if (emission == 0) return packedLight;
        int sky = Math.max(m_109894_(packedLight), emission);
        int block = Math.max(m_109883_(packedLight), emission);
        return m_109885_(block, sky);
    }
}
