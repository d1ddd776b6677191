/*
 * Defines a shrine block that, when right-clicked on the server, sends the clicking player a
 * packet with the block position and their defeated-boss count, which drives the shrine screen.
 * Its outline is a stack of three boxes. On display ticks it spawns incense sparks and an
 * occasional glow, and its item tooltip adds one gold translated line.
 */
package com.elneren.wukong.block;

import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.network.WukongNetwork;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

/**
 * The keeper's shrine. Right-click it to open the shrine screen.
 */
public class KeeperShrineBlock extends Block {

    /** Interaction reach (blocks). */
    public static final double REACH = 8.0;
    /** Interaction box: a low plinth, a narrower neck and a small top. */
    private static final VoxelShape SHAPE = Shapes.m_83124_(Block.m_49796_(1, 0, 1, 15, 4, 15),
            Block.m_49796_(3, 4, 3, 13, 8, 13), Block.m_49796_(4, 8, 4, 12, 12, 12));
    /** X offsets (in sixteenths) of the incense sticks. */
    private static final double[] INCENSE_OX = {6.5, 8.0, 9.5};
    public KeeperShrineBlock(BlockBehaviour.Properties p) { super(p); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Only a server player passes this check, so the packet is sent once, from the server, to
        // that one player. The client-side call sends nothing.
        if (player instanceof ServerPlayer sp) {
            // Send the player's defeated-boss count along with the open request.
            WukongNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new WukongNetwork.ShrineOpen(pos, BossJournal.defeated(sp)));
        }
        // Reports success on the client and consumption on the server, so the hand swings once
        // client-side and the click is not passed on to the held item.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * The boxes, in sixteenths, are a 14-wide plinth from 0 to 4, a 10-wide neck from 4 to 8 and
     * an 8-wide top from 8 to 12, so the outline stops three quarters of the way up the block.
     */
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }

    /**
     * A soft spark floats over each incense stick, with an occasional glow above the shrine.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        for (double ox : INCENSE_OX) {
            // Each of the three sticks has its own one-in-three chance per display tick, so on
            // average one spark appears per tick. Sparks start at 15.8/16 of the block height and
            // drift slowly upward.
            if (rng.m_188503_(3) == 0) level.m_7106_(ParticleTypes.f_123762_,
                    pos.m_123341_() + ox / 16.0, pos.m_123342_() + 15.8 / 16.0, pos.m_123343_() + 0.5, 0, 0.015, 0);
        }
        // The glow has a one-in-eight chance per display tick; it is centred at 0.8 of the block
        // height and has no motion.
        if (rng.m_188503_(8) == 0) level.m_7106_(ParticleTypes.f_175834_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, 0, 0, 0);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.wukong.keeper_shrine").m_130940_(ChatFormatting.GOLD));
    }
}
