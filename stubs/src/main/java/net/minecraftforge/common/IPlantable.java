// Stand-in of Forge (net.minecraftforge.common.IPlantable), for building and running the mod without the real product.
package net.minecraftforge.common;

/** Marks blocks that are plants. */
public interface IPlantable {
}
