// Stand-in of another mod (com.github.alexthe666.iceandfire.misc.IafTagRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.misc;

import net.minecraft.resources.ResourceLocation;

public class IafTagRegistry {
    public static final ResourceLocation COCKATRICE_TARGETS = ResourceLocation.fromNamespaceAndPath("iceandfire", "cockatrice_targets");
    public static final ResourceLocation CYCLOPS_UNLIFTABLES = ResourceLocation.fromNamespaceAndPath("iceandfire", "cyclops_unliftables");
    public static final ResourceLocation SCARES_COCKATRICES = ResourceLocation.fromNamespaceAndPath("iceandfire", "scares_cockatrices");
}
