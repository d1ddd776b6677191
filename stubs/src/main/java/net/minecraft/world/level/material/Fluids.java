// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.material.Fluids), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.material;

import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Water and lava tags are filled here once, when the class loads, where the game fills fluid tags
 * from data packs on each reload.
 */
public class Fluids {
    public static final Fluid f_76191_ = reg("empty", new Fluid() {
        @Override public BlockState hostBlock() { return Blocks.f_50016_.m_49966_(); }
    });
    public static final FlowingFluid f_76192_ = reg("flowing_water", new FlowingFluid.Simple(false, () -> Fluids.f_76192_, () -> Fluids.f_76193_, () -> Blocks.f_49990_.m_49966_()));
    public static final FlowingFluid f_76193_ = reg("water", new FlowingFluid.Simple(true, () -> Fluids.f_76192_, () -> Fluids.f_76193_, () -> Blocks.f_49990_.m_49966_()));
    public static final FlowingFluid f_76194_ = reg("flowing_lava", new FlowingFluid.Simple(false, () -> Fluids.f_76194_, () -> Fluids.f_76195_, () -> Blocks.f_49991_.m_49966_()));
    public static final FlowingFluid f_76195_ = reg("lava", new FlowingFluid.Simple(true, () -> Fluids.f_76194_, () -> Fluids.f_76195_, () -> Blocks.f_49991_.m_49966_()));

    static {
        // vanilla's data/minecraft/tags/fluids/water.json and lava.json
        HolderTags.hostAdd(FluidTags.f_13131_, f_76193_);
        HolderTags.hostAdd(FluidTags.f_13131_, f_76192_);
        HolderTags.hostAdd(FluidTags.f_13132_, f_76195_);
        HolderTags.hostAdd(FluidTags.f_13132_, f_76194_);
    }

    private static <F extends Fluid> F reg(String name, F fluid) {
        BuiltInRegistries.f_257020_.register(new ResourceLocation("minecraft", name), fluid);
        return fluid;
    }
}
