// Stand-in of Minecraft 1.20.1 (net.minecraft.client.model.geom.builders.CubeDeformation), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);
    final float growX;
    final float growY;
    final float growZ;

    public CubeDeformation(float growX, float growY, float growZ) {
        this.growX = growX;
        this.growY = growY;
        this.growZ = growZ;
    }

    public CubeDeformation(float grow) {
        this(grow, grow, grow);
    }

    public CubeDeformation m_171469_(float grow) {
        return new CubeDeformation(growX + grow, growY + grow, growZ + grow);
    }
}
