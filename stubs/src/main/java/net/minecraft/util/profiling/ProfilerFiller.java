// Stand-in of Minecraft 1.20.1 (net.minecraft.util.profiling.ProfilerFiller), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.util.profiling;

/**
 * Declares no methods, unlike the game's ProfilerFiller, which declares push, pop and the other
 * profiling calls.
 */
public interface ProfilerFiller {
    ProfilerFiller f_18554_ = new ProfilerFiller() {};

}
