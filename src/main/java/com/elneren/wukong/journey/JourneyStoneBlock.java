/*
 * A block that moves a player, on the server, into the journey level or back out of it, depending
 * on which level the block is used in.
 */
package com.elneren.wukong.journey;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The journey stone. Right-click it to travel to the journey, or home again from inside it.
 */
public class JourneyStoneBlock extends Block {

    /**
     * The block's properties are passed through unchanged to Block.
     */
    public JourneyStoneBlock(BlockBehaviour.Properties p) { super(p); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Travel happens on the server only; the client just takes the click.
        if (player instanceof ServerPlayer sp) {
            // The direction depends only on the level the clicked stone is in: inside
            // JourneyRegistry.LEVEL the player goes home, and anywhere else the player goes to the
            // journey.
            if (level.m_46472_() == JourneyRegistry.LEVEL) JourneyTravel.goHome(sp);
            else JourneyTravel.toJourney(sp);
        }
        // Both sides return this same call with the level's f_46443_ flag, so the result does not
        // depend on whether the travel branch ran.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
