// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.Structure), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.levelgen.structure;

/** A structure type: the stand-in generates none, so it carries only its identity in the structure registry. */
public abstract class Structure {
}
