package com.elneren.wukong.client.boss.elderamourworm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bone and box geometry of the Elder Amourworm, with each box's texture
 * position packed into a {@value #TEX_W}x{@value #TEX_H} atlas.
 */
public final class ElderAmourwormShapes {

	/**
	 * Holds only static geometry and the packer; never instantiated.
	 */
	private ElderAmourwormShapes() {
	}

	/**
	 * Atlas size in texels; pack throws once the boxes no longer fit within it.
	 */
	public static final int TEX_W = 256;
	public static final int TEX_H = 160;
	public static final int PAINT = 4;

	/**
	 * One cube of a bone. {@code u}/{@code v} are the cube's top-left texel
	 * in the atlas, assigned by the packer.
	 */
	public static final class Box {
		public final float x;
		public final float y;
		public final float z;
		public final int w;
		public final int h;
		public final int d;
		/** Cuboid inflation in model units (0 = exact box). */
		public final float grow;
		/** Whether the box's texture is mirrored. */
		public final boolean mirror;
		/** What part of the worm the box forms. */
		public final Kind kind;
		/** Texture key: a mirrored box shares its twin's key, so both get the
		 * same atlas area. */
		public final String share;
		/**
		 * Written by pack for every box; they stay 0 until worm() has packed the list.
		 */
		public int u;
		public int v;

		Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.w = w;
			this.h = h;
			this.d = d;
			this.grow = grow;
			this.mirror = mirror;
			this.kind = kind;
			this.share = share;
		}

		/**
		 * Width of the cube's unfolded net: two sides and two faces side by side. A 16x9x13 box
		 * needs 2*(16+13) = 58 texels; a flat 0x12x12 bristle needs 24.
		 */
		public int texWidth() {
			return 2 * (w + d);
		}

		/**
		 * Net height: the d-tall top strip over the h-tall side strip, so 13+9 = 22 for the
		 * 16x9x13 box.
		 */
		public int texHeight() {
			return d + h;
		}
	}

	/** What part of the worm a box forms. */
	public enum Kind {
		BULGE,
		SKIN,
		FOLD,
		TAIL,
		BUMP,
		HOOD,
		FACE,
		NOSE,
		KNOT,
		BEARD,
		MANE,
		CLAW,
		PROLEG,
		BRISTLE,
		SPINE,
	}

	/** One part: a transform plus the cubes parented to it. */
	public static final class Bone {
		public final String name;
		public final String parent; // null for the root bone
		public final float px;
		public final float py;
		public final float pz;
		public final float rx;
		public final float ry;
		public final float rz;
		public final List<Box> boxes = new ArrayList<>();

		Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
			this.name = name;
			this.parent = parent;
			this.px = px;
			this.py = py;
			this.pz = pz;
			this.rx = rx;
			this.ry = ry;
			this.rz = rz;
		}
	}

	public static final float BODY3_REST = 5f;
	public static final float HOOD_REST = 7f;

	private static List<Bone> worm;

	/**
	 * Built and packed once under the class lock, so no caller sees boxes before u/v are set.
	 * Every call returns the same mutable list.
	 */
	public static synchronized List<Bone> worm() {
		if (worm == null) {
			worm = build();
			pack(worm, TEX_W, TEX_H);
		}
		return worm;
	}

	private static final class Builder {
		final Map<String, Bone> bones = new LinkedHashMap<>();
		Bone current;
		int side; // 0 = centre, -1 = right, +1 = left (mirrored geometry)
		String sideName = "";

		void side(int s) {
			this.side = s;
			// The prefix keeps both sides' bones apart in the map, e.g. right_leg1 and left_leg1.
			this.sideName = s < 0 ? "right_" : (s > 0 ? "left_" : "");
		}

		Builder bone(String name, String parent, float px, float py, float pz,
					 float rx, float ry, float rz) {
			String full = sideName + name;
			// A sided bone attaches to its own side's copy of the parent when
			// one exists, otherwise to the shared parent.
			String fullParent = parent == null ? null
					: bones.containsKey(sideName + parent) && side != 0 ? sideName + parent : parent;
			// Left bones are the right ones mirrored across x.
			float sx = side > 0 ? -1f : 1f;
			// Mirroring across x flips the pivot's x and the y and z rotations; x rotation stays
			// the same on both sides.
			current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
			// Reusing a name replaces the earlier bone but keeps its place in the order.
			bones.put(full, current);
			return this;
		}

		Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
			return box(x, y, z, w, h, d, 0f, kind);
		}

		Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
			// A left box is the mirrored right box and shares its texture key.
			String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
			// The key counts boxes per bone, so twins match only while both sides add their boxes
			// in the same order. A box before any bone() call fails on a null current.
			String share = baseName + "#" + current.boxes.size();
			if (side > 0) {
				// Flips the span [x, x+w] to [-x-w, -x]: x=-2.5, w=3 gives -0.5, so -2.5..0.5
				// becomes -0.5..2.5.
				current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
			} else {
				current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
			}
			return this;
		}
	}

	/**
	 * A sided bone finds its own side's parent only if that parent was added first. In this order
	 * every bone comes after its parent in the returned list.
	 */
	private static List<Bone> build() {
		Builder b = new Builder();

		// --- spine ---------------------------------------------------------------
		b.bone("whole", null, 0, 24, 0, 0, 0, 0); // root anchor
		b.bone("base", "whole", 0, 0, 0, 0, 0, 0)
				.box(-8, -9, -6.5f, 16, 9, 13, Kind.BULGE)
				.box(-6, -9.5f, -7.5f, 12, 9, 15, Kind.BULGE)
				.box(-8.5f, -6, -7, 17, 3, 14, Kind.FOLD)
				.box(-6.5f, -6, -8, 13, 3, 16, Kind.FOLD);
		b.bone("body1", "base", 0, -8.5f, -0.5f, -4, 0, 0)
				.box(-7.5f, -7, -6, 15, 7, 12, Kind.SKIN)
				.box(-5.5f, -7, -7, 11, 7, 14, Kind.SKIN)
				.box(-8, -3.5f, -6.5f, 16, 2, 13, Kind.FOLD)
				.box(-6, -3.5f, -7.5f, 12, 2, 15, Kind.FOLD);
		b.bone("body2", "body1", 0, -6.5f, 0, 3, 0, 0)
				.box(-7, -6, -5.5f, 14, 6, 11, Kind.SKIN)
				.box(-5, -6, -6.5f, 10, 6, 13, Kind.SKIN)
				.box(-7.5f, -3, -6, 15, 2, 12, Kind.FOLD)
				.box(-5.5f, -3, -7, 11, 2, 14, Kind.FOLD);
		b.bone("body3", "body2", 0, -5.5f, 0, BODY3_REST, 0, 0)
				.box(-6.5f, -5, -5, 13, 5, 10, Kind.SKIN)
				.box(-4.5f, -5, -6, 9, 5, 12, Kind.SKIN);

		// --- hood ------------------------------------------------------------------
		b.bone("hood", "body3", 0, -4.5f, 0.5f, HOOD_REST, 0, 0)
				.box(-7.5f, -10, -6, 15, 10, 11, Kind.HOOD)
				.box(-6.5f, -13, -5.5f, 13, 3, 10, Kind.HOOD)
				.box(-5, -15, -4.5f, 10, 2, 8, Kind.HOOD)
				.box(-3.5f, -17, -3.5f, 7, 2, 7, Kind.HOOD)
				.box(-5, -13.5f, -6.6f, 10, 10, 1, Kind.FACE)
				.box(-2.5f, -19, -2.5f, 5, 2, 5, Kind.KNOT)
				.box(-6, -4, -6.9f, 12, 9, 2, Kind.BEARD);
		for (int side : new int[]{-1, 1}) { // -1 = right, +1 = left: see Builder.side
			b.side(side);
			b.bone("bulge", "hood", -7, -8, 0, 0, 0, 4)
					.box(-2.5f, -3, -4, 3, 6, 8, Kind.MANE);
			b.bone("mane", "hood", -7.6f, -9, 0.5f, 0, 0, 6)
					.box(-1.5f, 0, -5, 2, 17, 10, Kind.MANE);
			b.bone("bristles", "hood", -7, -11, 1.5f, -15, 0, -45)
					.box(0, -12, -6, 0, 12, 12, Kind.BRISTLE);
			b.bone("bristles_low", "hood", -8.5f, -5, -1, 0, 0, -70)
					.box(0, -12, -6, 0, 12, 12, Kind.BRISTLE);
		}
		// Back to centre; otherwise later bones would get the left_ prefix and mirrored geometry.
		b.side(0);
		b.bone("mane_back", "hood", 0, -10, 4.5f, -8, 0, 0)
				.box(-7, 0, -1, 14, 19, 3, Kind.MANE);
		b.bone("bristles_back", "body2", 0, -3, 6, -50, 0, 0)
				.box(-5, -8, 0, 10, 8, 0, Kind.BRISTLE);

		// --- legs: three jointed legs per side, one on each body segment --------------
		String[] legHosts = {"body3", "body2", "body1"};
		float[][] legAt = {
				{-3.6f, -1f, -5.8f},
				{-4f, -2f, -6.3f},
				{-4.4f, -3f, -6.8f}};
		for (int side : new int[]{-1, 1}) {
			b.side(side);
			for (int i = 0; i < 3; i++) {
				// Hosts are centre bones, so both sides' legs share one segment, while claw and
				// hook attach to their own side's leg.
				b.bone("leg" + (i + 1), legHosts[i], legAt[i][0], legAt[i][1], legAt[i][2],
						-35, 0, 18)
						.box(-1, 0, -1, 2, 3, 2, Kind.CLAW);
				b.bone("claw" + (i + 1), "leg" + (i + 1), 0, 2.8f, 0, -40, 0, -10)
						.box(-1, 0, -1, 2, 3, 2, Kind.CLAW);
				b.bone("hook" + (i + 1), "claw" + (i + 1), 0, 2.8f, 0, -60, 0, 0)
						.box(-0.5f, 0, -0.5f, 1, 3, 1, Kind.CLAW);
			}
		}
		b.side(0);

		// --- tail ------------------------------------------------------------------
		b.bone("tail1", "base", 0, -4.5f, 5.5f, 0, 0, 0)
				.box(-7, -4.5f, 0, 14, 9, 8, Kind.TAIL)
				.box(0, -9, 0, 0, 5, 8, Kind.BRISTLE);
		b.bone("tail2", "tail1", 0, 0.5f, 7.5f, 0, 0, 0)
				.box(-6, -4, 0, 12, 8, 7, Kind.TAIL)
				.box(0, -8, 0, 0, 4, 7, Kind.BRISTLE);
		b.bone("tail3", "tail2", 0, 0.5f, 6.5f, 0, 0, 0)
				.box(-5, -3.5f, 0, 10, 7, 6, Kind.TAIL);
		b.bone("tail4", "tail3", 0, 0.5f, 5.5f, 0, 0, 0)
				.box(-4, -3, 0, 8, 6, 5, Kind.TAIL);
		b.bone("tip", "tail4", 0, 0.5f, 4.5f, 0, 0, 0)
				.box(-3, -2.5f, 0, 6, 5, 4, Kind.TAIL)
				.box(-2, -2, 3.5f, 4, 3, 3, Kind.TAIL);
		// Per side: the tip's horn, the bumps on the tail segments and the prolegs.
		for (int side : new int[]{-1, 1}) {
			b.side(side);
			b.bone("horn", "tip", -1.5f, -2, 4.5f, 35, 0, 12)
					.box(-0.5f, -5, -0.5f, 1, 5, 1, Kind.SPINE);
			b.bone("bumps1", "tail1", -4, -4.5f, 1.5f, 0, 0, 0)
					.box(-1.5f, -1.5f, 0, 3, 2, 3, Kind.BUMP)
					.box(-1, -1.2f, 4, 3, 2, 3, Kind.BUMP);
			b.bone("bumps2", "tail2", -3.5f, -4, 1.5f, 0, 0, 0)
					.box(-1.5f, -1.5f, 0, 3, 2, 3, Kind.BUMP);
			b.bone("bumps3", "tail3", -3, -3.5f, 1.5f, 0, 0, 0)
					.box(-1, -1.2f, 0, 2, 2, 2, Kind.BUMP);
			b.bone("proleg_front", "base", -5, -1.5f, -5.5f, -20, 0, 0)
					.box(-2, 0, -2, 4, 2, 4, Kind.PROLEG);
			b.bone("proleg1", "tail1", -5, 3, 4, 0, 0, 0)
					.box(-1.5f, 0, -1.5f, 3, 2, 3, Kind.PROLEG);
			b.bone("proleg2", "tail2", -4.2f, 2.6f, 3.5f, 0, 0, 0)
					.box(-1.5f, 0, -1.5f, 3, 2, 3, Kind.PROLEG);
			b.bone("proleg3", "tail3", -3.5f, 2.2f, 3, 0, 0, 0)
					.box(-1f, 0, -1f, 2, 2, 2, Kind.PROLEG);
		}
		b.side(0);
		return new ArrayList<>(b.bones.values());
	}

	/**
	 * Assigns atlas positions, row by row from the tallest boxes down. Boxes of
	 * the same {@link Box#share} key are placed once and all get that position.
	 */
	private static void pack(List<Bone> bones, int texW, int texH) {
		// Insertion order keeps groups, and so the layout, the same on every build.
		Map<String, List<Box>> byShare = new LinkedHashMap<>();
		for (Bone bone : bones) {
			for (Box box : bone.boxes) {
				byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
			}
		}
		List<Box> order = new ArrayList<>();
		for (List<Box> group : byShare.values()) {
			// Only the first box of each key takes atlas space.
			order.add(group.get(0));
		}
		// Tallest first keeps row heights close; the sort is stable, so ties keep build order.
		order.sort(Comparator.comparingInt(Box::texHeight).reversed()
				.thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

		Map<Box, int[]> places = new HashMap<>();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (Box box : order) {
			int w = box.texWidth() + 1; // 1px of padding between boxes
			int h = box.texHeight() + 1;
			// A box that overruns the width starts a new row below the tallest box so far.
			if (x + w > texW) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (y + h > texH) {
				throw new IllegalStateException("The Elder Amourworm's texture is full");
			}
			places.put(box, new int[]{x, y});
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// Twins copy the one position, so a mirrored box paints from its right twin's area.
		for (List<Box> group : byShare.values()) {
			int[] place = places.get(group.get(0));
			for (Box box : group) {
				box.u = place[0];
				box.v = place[1];
			}
		}
	}
}
