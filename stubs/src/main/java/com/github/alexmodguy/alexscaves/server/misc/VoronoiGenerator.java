// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.misc.VoronoiGenerator), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.misc;

public class VoronoiGenerator {
    public enum DistanceType {
        euclidean, manhattan
    }

    /** The distances from a point to its nearest and second nearest cell centres. */
    public record VoronoiInfo(double distance, double distance1) {
    }

    private final long seed;
    private DistanceType distanceType = DistanceType.euclidean;

    public VoronoiGenerator(long seed) {
        this.seed = seed;
    }

    public void setDistanceType(DistanceType type) {
        this.distanceType = type;
    }
    private double offsetAmount;
    public VoronoiInfo get2(double x, double z) {
        int cx = (int) Math.floor(x);
        int cz = (int) Math.floor(z);
        double best = Double.MAX_VALUE;
        double second = Double.MAX_VALUE;
        for (int i = cx - 1; i <= cx + 1; i++) {
            for (int j = cz - 1; j <= cz + 1; j++) {
                long h = seed ^ (i * 341873128712L) ^ (j * 132897987541L);
                h = h * 6364136223846793005L + 1442695040888963407L;
                double px = i + 0.5 + (((h >>> 16) & 0xFFFF) / 65535.0 - 0.5) * offsetAmount;
                double pz = j + 0.5 + (((h >>> 32) & 0xFFFF) / 65535.0 - 0.5) * offsetAmount;
                double d = distanceType == DistanceType.euclidean ? Math.sqrt((px - x) * (px - x) + (pz - z) * (pz - z))
                        : Math.abs(px - x) + Math.abs(pz - z);
                if (d < best) {
                    second = best;
                    best = d;
                } else if (d < second) {
                    second = d;
                }
            }
        }
        return new VoronoiInfo(best, second);
    }
    public void setOffsetAmount(double value) {
        this.offsetAmount = value;
    }
}
