// Stand-in of Minecraft 1.20.1 (net.minecraft.world.phys.shapes.Shapes), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 >= x2 || y1 >= y2 || z1 >= z2 ? EMPTY : new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }
    public static VoxelShape m_83064_(AABB box) { return m_83048_(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_); }
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.boxes);
        for (VoxelShape o : others) all.addAll(o.boxes);
        return new VoxelShape(all);
    }
    /** Joins two shapes box by box: AND keeps the overlaps, OR both, ONLY_FIRST the first when they do not overlap. */
    public static VoxelShape m_83113_(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op == BooleanOp.f_82695_) return m_83124_(a, b);
        if (op == BooleanOp.f_82689_) {
            List<AABB> out = new ArrayList<>();
            for (AABB x : a.boxes) for (AABB y : b.boxes) if (x.m_82381_(y)) out.add(x.m_82323_(y));
            return new VoxelShape(out);
        }
        // A box of the first shape that overlaps any box of the second is dropped whole here,
        // while Minecraft cuts away only the overlapping part and keeps the rest.
        if (op == BooleanOp.f_82685_) return m_83113_(a, b, BooleanOp.f_82689_).m_83281_() ? a : new VoxelShape(a.boxes.stream().filter(x -> b.boxes.stream().noneMatch(x::m_82381_)).toList());
        throw new UnsupportedOperationException("Boolean op " + op);
    }
    public static boolean m_83157_(VoxelShape a, VoxelShape b, BooleanOp op) { return !m_83113_(a, b, op).m_83281_(); }
}
