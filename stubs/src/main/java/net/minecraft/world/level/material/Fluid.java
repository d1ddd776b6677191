// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.material.Fluid), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.material;

import net.minecraft.core.HolderTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private FluidState defaultState;

    public FluidState m_76145_() {
        if (defaultState == null) defaultState = new FluidState(this, 8, false);
        return defaultState;
    }
    public boolean m_6212_(Fluid other) { return other == this; }
    public boolean m_205067_(TagKey<Fluid> tag) { return HolderTags.has(tag, this); }
    public abstract BlockState hostBlock(); // host: the block a source of this fluid places
}
