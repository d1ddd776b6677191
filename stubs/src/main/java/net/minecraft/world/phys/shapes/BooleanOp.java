// Stand-in of Minecraft 1.20.1 (net.minecraft.world.phys.shapes.BooleanOp), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp f_82685_ = (a, b) -> a && !b;
    BooleanOp f_82689_ = (a, b) -> a && b;
    BooleanOp f_82695_ = (a, b) -> a || b;

    boolean m_82701_(boolean a, boolean b);
}
