// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.biome.Climate), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.biome;

public class Climate {
    public static Sampler m_207841_() { return new Sampler(); }

    public static class Sampler {
    }
}
