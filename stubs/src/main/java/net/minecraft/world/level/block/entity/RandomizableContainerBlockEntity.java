// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    protected ResourceLocation f_59605_;
    protected long f_59606_;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override protected void m_183515_(net.minecraft.nbt.CompoundTag tag) {
        if (f_59605_ != null) {
            tag.m_128359_("LootTable", f_59605_.toString());
            if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
        }
    }
    public void m_59626_(ResourceLocation lootTable, long seed) { this.f_59605_ = lootTable; this.f_59606_ = seed; }
}
