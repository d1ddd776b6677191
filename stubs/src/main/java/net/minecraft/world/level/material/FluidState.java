// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.material.FluidState), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) { this.type = type; this.amount = amount; this.falling = falling; }

    public Fluid m_76152_() { return type; }
    public boolean m_76178_() { return type == Fluids.f_76191_; }
    public boolean m_76170_() { return type instanceof FlowingFluid.Simple s && s.hostSource(); }
    public int m_76186_() { return m_76178_() ? 0 : amount; }
    public float m_76182_() { return m_76186_() / 9.0F; }
    /** Forge's fluid type of this fluid (its still form stands for it: water and flowing water share one). */
    public Object getFluidType() { return type instanceof FlowingFluid f ? f.m_5615_() : type; }
    /**
     * Ignores level and pos, so it never gives 1 for a fluid with the same fluid above, as the
     * game does; it is always the own height.
     */
    public float m_76155_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return m_76182_(); }
    public boolean m_192917_(Fluid fluid) { return type == fluid; }
    public boolean m_205070_(TagKey<Fluid> tag) { return type.m_205067_(tag); }
    public BlockState m_76188_() { return type.hostBlock(); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> p) { return p == FlowingFluid.f_75947_ && type instanceof FlowingFluid; }
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        if (!m_61138_(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + type);
        return p.m_61709_().cast(falling);
    }
}
