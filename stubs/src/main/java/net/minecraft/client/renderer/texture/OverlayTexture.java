// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.texture.OverlayTexture), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.texture;

/**
 * Only the overlay packing helpers; unlike Minecraft, no overlay texture is created or uploaded.
 */
public class OverlayTexture {
    public static final int f_118083_ = m_118093_(0, 10);
    public static final int NO_OVERLAY = f_118083_;

    public static int m_118088_(float u) {
        return (int) (u * 15.0F);
    }

    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }

    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

}
