// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.CaveVines), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public interface CaveVines {
    BooleanProperty f_152949_ = BooleanProperty.m_61465_("berries");

    static boolean m_152951_(BlockState state) { return state.m_61138_(f_152949_) && state.m_61143_(f_152949_); }
    static InteractionResult m_269473_(Entity entity, BlockState state, Level level, BlockPos pos) {
        if (!m_152951_(state)) return InteractionResult.PASS;
        // Here this only clears the berries; the game also drops a glow berry and plays the
        // picking sound.
        level.m_7731_(pos, state.m_61124_(f_152949_, false), 2);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
