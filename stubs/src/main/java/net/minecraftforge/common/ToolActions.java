// Stand-in of Forge (net.minecraftforge.common.ToolActions), for building and running the mod without the real product.
package net.minecraftforge.common;

public class ToolActions {
    public static final ToolAction SHIELD_BLOCK = ToolAction.get("shield_block");
}
