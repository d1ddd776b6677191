// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.EnderMan), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.block.state.BlockState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.NeutralMob;

public class EnderMan extends Monster implements NeutralMob {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    @Nullable private BlockState carried;

    public void m_32521_(@Nullable BlockState state) { carried = state; }
}
