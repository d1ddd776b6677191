// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.misc.VoronoiGenerator), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.misc;

public class VoronoiGenerator {
    public enum DistanceType {
        ;
    }
    public static class VoronoiInfo {
    }
}
