// Stand-in of Minecraft 1.20.1 (net.minecraft.core.Vec3i), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    /**
     * Always builds a new Vec3i, even for a zero offset, where Minecraft returns this.
     */
    public Vec3i m_7918_(int dx, int dy, int dz) { return new Vec3i(x + dx, y + dy, z + dz); }
    public double m_123331_(Vec3i o) { return m_203202_(o.x, o.y, o.z); }
    public double m_203202_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_203193_(net.minecraft.world.phys.Vec3 v) { return m_203198_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_203198_(double px, double py, double pz) { return m_203202_(px - 0.5, py - 0.5, pz - 0.5); }
    public boolean m_203195_(net.minecraft.world.phys.Vec3 v, double d) { return m_203193_(v) < d * d; }

    @Override public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
