// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.block.FissurePrimalMagmaBlock), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The real class is a block; here it only holds the property.
 */
public class FissurePrimalMagmaBlock {
    public static final IntegerProperty REGEN_HEIGHT = IntegerProperty.m_61631_("regen_height", 0, 4);
}
