// Stand-in of Forge (net.minecraftforge.fml.loading.FMLEnvironment), for building and running the mod without the real product.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this program runs as; the host sets it before loading the mod (system property wukong.host.dist). */
    public static Dist dist = Dist.valueOf(System.getProperty("wukong.host.dist", "CLIENT"));
    /**
     * Always false here; Forge sets it true outside development.
     */
    public static final boolean production = false;
}
