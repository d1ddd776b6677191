// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.ShaderInstance), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    /**
     * Loads nothing, unlike the game, which compiles the named program.
     */
    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
