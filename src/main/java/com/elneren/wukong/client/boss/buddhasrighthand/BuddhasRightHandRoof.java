/*
 * Builds and draws a decorative block roof around a hole, centred on a render-space point and lit
 * from the matching world positions. The first call to pieces() generates the layout from a fixed
 * seed, then caches the piece list and the set of full-block keys in static fields; render()
 * reuses them every frame. For each piece, render emits baked-model quads per face, skipping faces
 * of full blocks that touch another full block.
 */
package com.elneren.wukong.client.boss.buddhasrighthand;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/** Block roof for the fight, generated once from a fixed seed and rendered around the hole. */
final class BuddhasRightHandRoof {
	/** One block placed on the roof: grid offset within the roof, its state and whether it is a full dome block. */
	private record Piece(int x, int y, int z, BlockState state, boolean full) {}

	/**
	 * Null until the first pieces() call; after it, holds the same layout on every call because
	 * the seed is fixed.
	 */
	private static List<Piece> pieces;
	/** Grid keys of every full (dome) block, for culling its interior faces. */
	private static Set<Long> solid;

	/**
	 * Packs offsets into one long: each coordinate is shifted by 512 so values from -512 to 511
	 * fit in 10 bits, e.g. key(0,0,0) = (512<<20)|(512<<10)|512; roof offsets stay within ±6, far
	 * inside that range.
	 */
	private static long key(int x, int y, int z) {
		return ((long) (x + 512) << 20) | ((long) (y + 512) << 10) | (z + 512);
	}

	/**
	 * Synchronized so only one thread builds the layout; solid is assigned together with pieces
	 * here, so callers must go through this method before reading solid.
	 */
	private static synchronized List<Piece> pieces() {
		if (pieces != null) {
			return pieces;
		}
		final List<Piece> list = new ArrayList<>();
		final Set<Long> full = new HashSet<>();
		final RandomSource random = RandomSource.m_216335_(4025L);
		final int reach = 6;
		// Noisy dome profile so the ceiling edge is irregular.
		final double[] wobble = new double[16];
		for (int i = 0; i < wobble.length; i++) {
			wobble[i] = 0.78 + random.m_188500_() * 0.26;
		}
		final List<int[]> undersides = new ArrayList<>();
		for (int x = -reach; x <= reach; x++) {
			for (int z = -reach; z <= reach; z++) {
				// Scaling x² by 0.85 stretches the dome slightly along x, e.g. (6,0) gives d ≈
				// 5.53 rather than 6.
				final double d = Math.sqrt((x * x) * 0.85 + z * z);
				final double angle = Math.atan2(z, x);
				// Maps the angle from [-π, π] onto 0..16 wobble slots; floorMod folds the value 16
				// (angle π) back to slot 0, e.g. (6,0) has angle 0 and lands in slot 8.
				final int slot = Math.floorMod((int) Math.floor((angle + Math.PI) / 6.2831854820251465 * wobble.length), wobble.length);
				final double edge = (reach + 0.4) * wobble[slot];
				if (d > edge) {
					continue;
				}
				// t falls from 1 at the centre to 0 at the edge, so columns get thicker toward the
				// middle.
				final double t = 1.0 - d / edge;
				int bottom = -(int) Math.floor(t * 1.8 + random.m_188500_() * 0.7);
				final int top = 1 + (int) Math.floor(t * 2.6 + random.m_188500_() * 0.9);
				// the centre 3x3 columns start higher, leaving a recess above the hole
				final boolean hole = Math.abs(x) <= 1 && Math.abs(z) <= 1;
				// The random draws for bottom and top still run for hole columns, so later rolls
				// stay in the same sequence.
				if (hole) {
					bottom = 1;
				}
				for (int y = bottom; y <= top; y++) {
					final BlockState state = stone(random, y == bottom);
					list.add(new Piece(x, y, z, state, true));
					full.add(key(x, y, z));
				}
				// Hole columns get no hanging blocks, which keeps the recess above the hole clear.
				if (!hole) {
					undersides.add(new int[]{x, bottom - 1, z});
				}
			}
		}
		// hang dripstone or another block below some of the underside columns
		for (final int[] under : undersides) {
			// About 17% of underside cells get dripstone, a further 7% get a single other block,
			// and the rest stay empty.
			final float roll = random.m_188501_();
			if (roll < 0.17F) {
				final int length = 1 + random.m_188503_(3);
				for (int i = 0; i < length; i++) {
					// length 1 gives TIP; length 2 gives FRUSTUM then TIP; length 3 gives BASE,
					// FRUSTUM, TIP from the top down.
					final DripstoneThickness thickness = (i == length - 1) ? DripstoneThickness.TIP
							: (i == 0 && length >= 3) ? DripstoneThickness.BASE
								: (i == length - 2) ? DripstoneThickness.FRUSTUM : DripstoneThickness.MIDDLE;
					final BlockState drip = Blocks.f_152588_.m_49966_()
							.m_61124_(PointedDripstoneBlock.f_154009_, Direction.DOWN)
							.m_61124_(PointedDripstoneBlock.f_154010_, thickness);
					list.add(new Piece(under[0], under[1] - i, under[2], drip, false));
				}
			} else if (roll < 0.24F) {
				list.add(new Piece(under[0], under[1], under[2], Blocks.f_50033_.m_49966_(), false));
			}
		}
		pieces = list;
		solid = full;
		return list;
	}

	private static BlockState stone(final RandomSource random, final boolean underside) {
		final float roll = random.m_188501_();
		// Only underside blocks can take the first state, and for them rolls below 0.22 never
		// reach the later thresholds.
		if (underside && roll < 0.22F) {
			return Blocks.f_152537_.m_49966_();
		}
		if (roll < 0.40F) {
			return Blocks.f_152550_.m_49966_();
		}
		if (roll < 0.58F) {
			return Blocks.f_152551_.m_49966_();
		}
		if (roll < 0.84F) {
			return Blocks.f_152496_.m_49966_();
		}
		if (roll < 0.94F) {
			return Blocks.f_50069_.m_49966_();
		}
		return Blocks.f_50334_.m_49966_();
	}

	/**
	 * @param hole      render-space position the roof is drawn around
	 * @param worldHole world position of the hole, used to look up the light for each block
	 */
	static void render(final PoseStack poseStack, final MultiBufferSource buffers, final Vec3 hole,
			final Vec3 worldHole, final Level level, final float alpha) {
		final List<Piece> list = pieces();
		final BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
		final VertexConsumer buffer = buffers.m_6299_(Sheets.m_110790_());
		final RandomSource random = RandomSource.m_216327_();
		for (final Piece piece : list) {
			// Adding 0.5 to y puts the lookup inside the piece's block cell, so the light comes
			// from that cell.
			final BlockPos at = BlockPos.m_274561_(worldHole.f_82479_ + piece.x, worldHole.f_82480_ + piece.y + 0.5,
					worldHole.f_82481_ + piece.z);
			final int light = LevelRenderer.m_109541_(level, at);
			final BakedModel model = dispatcher.m_110910_(piece.state);
			poseStack.m_85836_();
			// Shifting x and z back by 0.5 centres each block cell on the hole point.
			poseStack.m_85837_(hole.f_82479_ + piece.x - 0.5, hole.f_82480_ + piece.y, hole.f_82481_ + piece.z - 0.5);
			final PoseStack.Pose last = poseStack.m_85850_();
			// The seed depends only on the grid position, so a piece draws the same model variant
			// every frame.
			final long seed = Mth.m_14130_(piece.x, piece.y, piece.z);
			for (final Direction direction : Direction.values()) {
				// Only full pieces are culled; dripstone and other hanging blocks always draw
				// every face.
				if (piece.full
						&& solid.contains(key(piece.x + direction.m_122429_(), piece.y + direction.m_122430_(),
								piece.z + direction.m_122431_()))) {
					continue;
				}
				// Reseeded before each face so every face query sees the same random state.
				random.m_188584_(seed);
				final float shade = shade(direction) * alpha;
				for (final BakedQuad quad : model.m_213637_(piece.state, direction, random)) {
					buffer.m_85987_(last, quad, shade, shade, shade, light, OverlayTexture.f_118083_);
				}
			}
			random.m_188584_(seed);
			for (final BakedQuad quad : model.m_213637_(piece.state, null, random)) {
				// Quads with no direction get a fixed 0.8 shade; alpha scales every shade value
				// passed in.
				final float shade = (quad.m_111306_() == null ? 0.8F : shade(quad.m_111306_())) * alpha;
				buffer.m_85987_(last, quad, shade, shade, shade, light, OverlayTexture.f_118083_);
			}
			poseStack.m_85849_();
		}
	}

	/**
	 * Fixed per-face brightness factors, brightest on top and darkest underneath.
	 */
	private static float shade(final Direction direction) {
		return switch (direction) {
			case UP -> 1.0F;
			case NORTH, SOUTH -> 0.72F;
			case EAST, WEST -> 0.6F;
			case DOWN -> 0.42F;
		};
	}

	private BuddhasRightHandRoof() {}
}
