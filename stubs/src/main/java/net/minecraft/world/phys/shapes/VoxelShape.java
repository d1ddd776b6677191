// Stand-in of Minecraft 1.20.1 (net.minecraft.world.phys.shapes.VoxelShape), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape as a plain list of boxes in block-local coordinates. */
public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }
    /**
     * Returns the stored unmodifiable list, with the boxes exactly as they were built and never
     * merged, unlike Minecraft, which builds a new mutable list from its voxel grid on each call.
     */
    public List<AABB> m_83299_() { return boxes; }
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.m_82367_(o);
        return b;
    }
    public double m_83297_(Direction.Axis axis) { return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : axis.m_6150_(m_83215_().f_82291_, m_83215_().f_82292_, m_83215_().f_82293_); }
    public VoxelShape m_83216_(double x, double y, double z) { return new VoxelShape(boxes.stream().map(b -> b.m_82386_(x, y, z)).toList()); }

    /** The part of the shape lying on the given face of the block, flattened onto it. */
    public VoxelShape m_83263_(Direction face) {
        List<AABB> out = new java.util.ArrayList<>();
        boolean pos = face.m_122421_() == Direction.AxisDirection.POSITIVE;
        for (AABB b : boxes) {
            double edge = pos ? face.m_122434_().m_6150_(b.f_82291_, b.f_82292_, b.f_82293_) : face.m_122434_().m_6150_(b.f_82288_, b.f_82289_, b.f_82290_);
            if (pos ? edge < 1.0 - 1.0E-7 : edge > 1.0E-7) continue;
            out.add(switch (face.m_122434_()) {
                case X -> new AABB(0, b.f_82289_, b.f_82290_, 0, b.f_82292_, b.f_82293_);
                case Y -> new AABB(b.f_82288_, 0, b.f_82290_, b.f_82291_, 0, b.f_82293_);
                case Z -> new AABB(b.f_82288_, b.f_82289_, 0, b.f_82291_, b.f_82292_, 0);
            });
        }
        return new VoxelShape(out);
    }

    /** The nearest hit of the segment from-to with this shape placed at pos. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (AABB b : boxes) {
            AABB w = b.m_82338_(pos);
            Direction[] face = new Direction[1];
            double t = w.hostEntry(from, to, face);
            if (t >= 0 && t < bestT) {
                bestT = t;
                Direction f = face[0] != null ? face[0] : Direction.m_122366_(from.f_82479_ - to.f_82479_, from.f_82480_ - to.f_82480_, from.f_82481_ - to.f_82481_);
                best = new BlockHitResult(from.m_165921_(to, t), f, pos, face[0] == null);
            }
        }
        return best;
    }

    /** Whether the shape is the whole cube. */ // host
    public boolean hostIsFullBlock() { return boxes.size() == 1 && boxes.get(0).equals(new AABB(0, 0, 0, 1, 1, 1)); }
    /** Whether the shape's boxes reach the given face over its full square (the check of a sturdy face, for one box). */ // host
    public boolean hostCoversFace(Direction face) {
        for (AABB b : boxes) {
            boolean full2d = switch (face.m_122434_()) {
                case X -> b.f_82289_ <= 0 && b.f_82292_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                case Y -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                case Z -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
            };
            double edge = face.m_122421_() == Direction.AxisDirection.POSITIVE ? face.m_122434_().m_6150_(b.f_82291_, b.f_82292_, b.f_82293_)
                    : face.m_122434_().m_6150_(b.f_82288_, b.f_82289_, b.f_82290_);
            if (full2d && (face.m_122421_() == Direction.AxisDirection.POSITIVE ? edge >= 1 : edge <= 0)) return true;
        }
        return false;
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
