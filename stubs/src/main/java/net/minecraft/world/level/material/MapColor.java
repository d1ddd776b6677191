// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.material.MapColor), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.material;

/**
 * Only three of the game's colors are defined.
 */
public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    public static final MapColor f_283832_ = new MapColor(15, 0x7F3FB2);

    public final int f_283757_;
    public final int f_283805_;

    private MapColor(int id, int col) { this.f_283805_ = id; this.f_283757_ = col; }
}
