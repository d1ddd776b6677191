// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.texture.AbstractTexture), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    protected boolean f_117950_;
    protected boolean f_117951_;

    /**
     * Only the flags are stored in this stub; Minecraft also sets the GL min and mag filter
     * parameters on the bound texture.
     */
    public void m_117960_(boolean blur, boolean mipmap) {
        f_117950_ = blur;
        f_117951_ = mipmap;
    }
}
