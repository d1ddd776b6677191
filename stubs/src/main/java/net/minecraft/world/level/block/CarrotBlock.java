// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.CarrotBlock), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block;

public class CarrotBlock extends CropBlock {
    public CarrotBlock(Properties properties) { super(properties); }
}
