// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.levelgen.RandomState), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.levelgen;

/** The seeded noise state of a generator: the stand-in keeps only the seed. */
public final class RandomState {
    private final long seed;

    public RandomState(long seed) { this.seed = seed; }

    public long hostSeed() { return seed; } // host
}
