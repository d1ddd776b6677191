// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.entity.JukeboxBlockEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack record = ItemStack.f_41583_;

    /**
     * Here a null type is passed up, where the game passes the jukebox type.
     */
    public JukeboxBlockEntity(BlockPos pos, BlockState state) { super(null, pos, state); }

    public ItemStack m_272036_() { return record; }
    public void m_272276_(ItemStack stack) { record = stack; }
    public boolean m_272025_() { return !record.m_41619_(); }
}
