// Stand-in of Minecraft 1.20.1 (net.minecraft.core.Direction), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y, -1), UP(0, 1, 0, Axis.Y, -1), NORTH(0, 0, -1, Axis.Z, 2), SOUTH(0, 0, 1, Axis.Z, 0), WEST(-1, 0, 0, Axis.X, 1), EAST(1, 0, 0, Axis.X, 3);

    private final int dx, dy, dz, data2d;
    private final Axis axis;

    Direction(int dx, int dy, int dz, Axis axis, int data2d) { this.dx = dx; this.dy = dy; this.dz = dz; this.axis = axis; this.data2d = data2d; }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public Axis m_122434_() { return axis; }
    public Vec3i m_122436_() { return new Vec3i(dx, dy, dz); }
    public int m_122411_() { return ordinal(); }
    public int m_122416_() { return data2d; }
    public String m_122433_() { return name().toLowerCase(java.util.Locale.ROOT); }
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    public Direction m_122427_() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    public Direction m_122428_() {
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
    }
    public float m_122435_() { return (float) ((data2d & 3) * 90); }
    public static Direction m_122407_(int i) { return new Direction[] {SOUTH, WEST, NORTH, EAST}[Math.abs(i % 4)]; }
    public static Direction m_122364_(double yaw) { return m_122407_((int) Math.floor(yaw / 90.0 + 0.5) & 3); }
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float max = Float.MIN_VALUE;
        for (Direction d : values()) {
            float f = x * d.dx + y * d.dy + z * d.dz;
            if (f > max) { max = f; best = d; }
        }
        return best;
    }
    public static Direction m_122366_(double x, double y, double z) { return m_122372_((float) x, (float) y, (float) z); }
    public static Direction m_122376_(int i) { return values()[Math.abs(i % 6)]; }
    public static Direction m_235672_(RandomSource r) { return values()[r.m_188503_(6)]; }
    public static Direction m_122387_(Axis axis, AxisDirection dir) {
        for (Direction d : values()) if (d.axis == axis && d.m_122421_() == dir) return d;
        throw new IllegalArgumentException();
    }
    public AxisDirection m_122421_() { return dx + dy + dz > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }
    public Vec3 m_252813_() { return new Vec3(dx, dy, dz); }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
        public int m_122540_() { return step; }
    }

    public enum Axis implements Predicate<Direction> {
        X, Y, Z;
        public boolean m_122479_() { return this != Y; }
        public boolean m_122478_() { return this == Y; }
        public int m_7863_(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final List<Direction> faces;
        Plane(Direction... faces) { this.faces = List.of(faces); }
        public Direction m_235690_(RandomSource r) { return faces.get(r.m_188503_(faces.size())); }
        public java.util.stream.Stream<Direction> m_122557_() { return faces.stream(); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
        @Override public boolean test(Direction d) { return d != null && faces.contains(d); }
    }
}
