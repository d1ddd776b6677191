// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.material.FlowingFluid), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty f_75947_ = BooleanProperty.m_61465_("falling");

    /** Water and lava: one class for the source and the flowing form. */
    static final class Simple extends FlowingFluid {
        private final boolean source;
        private final Supplier<FlowingFluid> flowing, still;
        private final Supplier<BlockState> block;

        Simple(boolean source, Supplier<FlowingFluid> flowing, Supplier<FlowingFluid> still, Supplier<BlockState> block) {
            this.source = source; this.flowing = flowing; this.still = still; this.block = block;
        }
        @Override boolean hostSource() { return source; }
        @Override public FlowingFluid m_5615_() { return still.get(); }
        @Override public FlowingFluid m_5613_() { return flowing.get(); }
        @Override public boolean m_6212_(Fluid other) { return other == still.get() || other == flowing.get(); }
        @Override public BlockState hostBlock() { return block.get(); }
    }

    abstract boolean hostSource();
    public abstract FlowingFluid m_5615_();
    public abstract FlowingFluid m_5613_();
    /**
     * Makes a new FluidState on every call, where Minecraft returns the fluid's canonical state,
     * so equal arguments don't give the same object.
     */
    public FluidState m_75953_(int amount, boolean falling) { return new FluidState(m_5613_(), amount, falling); }
}
