// Stand-in of Forge (net.minecraftforge.entity.PartEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.entity;

public class PartEntity<T> {
}
