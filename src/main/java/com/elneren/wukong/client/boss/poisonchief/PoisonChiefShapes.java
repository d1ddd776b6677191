package com.elneren.wukong.client.boss.poisonchief;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bones, boxes, pivots and angles of the Poison Chief's model, with every box
 * assigned a place on the shared texture.
 */
public final class PoisonChiefShapes {

	private PoisonChiefShapes() {}

	/** Texture size in texels. */
	public static final int TEX_W = 256, TEX_H = 256;
	/**
	 * Regions are PAINT·(w+d) wide and d+h tall. A 9×7×9 box takes 36×16 texels, or 37×17 with the
	 * packer's gap.
	 */
	public static final int PAINT = 2;

	public static final float DORMANT_DROP = 21f;

	/** What a box depicts. */
	public enum Kind { ROCK, ROCK_TOP, LEDGE, PELVIS, ROOT, TRUNK, BRANCH, TWIG, LIMB, KNOB, HAND, CLAW, SAC }

	/**
	 * One box of a bone. {@code x/y/z} is its corner, {@code w/h/d} its size,
	 * {@code grow} its inflation and {@code mirror} whether its texture is
	 * mirrored. Boxes with the same {@code share} use the same texture region,
	 * whose corner the packer writes to {@code u/v}.
	 */
	public static final class Box {
		public final float x, y, z;
		public final int w, h, d;
		public final float grow;
		public final boolean mirror;
		public final Kind kind;
		public final String share;
		/**
		 * These are set only by pack, so they read 0 on boxes not obtained through bones().
		 */
		public int u, v;

		Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror,
				Kind kind, String share) {
			this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
			this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
		}

		/** Width of the box's unfolded texture region. */
		public int texWidth() { return PAINT * (w + d); }
		public int texHeight() { return d + h; }
	}

	/** A bone: name, parent name, pivot and rotation in degrees. */
	public static final class Bone {
		public final String name, parent;
		public final float px, py, pz, rx, ry, rz;
		public final List<Box> boxes = new ArrayList<>();

		Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
			this.name = name; this.parent = parent;
			this.px = px; this.py = py; this.pz = pz; this.rx = rx; this.ry = ry; this.rz = rz;
		}
	}

	private static List<Bone> cached;

	/** The model, built once with its boxes packed into the texture. */
	public static synchronized List<Bone> bones() {
		if (cached == null) {
			cached = build();
			pack(cached);
		}
		return cached;
	}

	// --- the builder ----------------------------------------------------

	/** Bone names of the sacs on the rock and on each wrist. */
	public static final String[] TOP_SACS =
			{ "sac_top_0", "sac_top_1", "sac_top_2", "sac_top_3", "sac_top_4", "sac_top_5" };
	public static final String[] WRIST_SACS = { "sac_wrist_0", "sac_wrist_1", "sac_wrist_2" };

	/**
	 * Collects bones in order. On a side, bone names get a {@code right_} or
	 * {@code left_} prefix; the left side is the right side mirrored about x,
	 * pivots, y/z rotations and boxes alike, and shares the right side's texture.
	 */
	private static final class Builder {
		final Map<String, Bone> bones = new LinkedHashMap<>();
		Bone current;
		int side = 0; // 0 centre | 1 left | -1 right
		String sideName = "";

		void side(int s) {
			side = s;
			sideName = s < 0 ? "right_" : (s > 0 ? "left_" : "");
		}

		Builder bone(String name, String parent, float px, float py, float pz,
				float rx, float ry, float rz) {
			// On a side, the parent is the same-side bone if one exists already.
			String full = sideName + name;
			// A parent must be added before its child to be found here. On the left, "arm"
			// resolves to "left_arm", while "pelvis" has no left copy and stays "pelvis".
			String fullParent = parent == null ? null
					: (side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent);
			// Mirroring about x negates the pivot x and the y and z rotations. The arm's pivot x
			// of -8.5 becomes 8.5 on the left.
			float sx = side > 0 ? -1 : 1;
			current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
			bones.put(full, current);
			return this;
		}

		Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
			return box(x, y, z, w, h, d, 0, kind);
		}

		Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
			// A left bone's box k takes the share key of the right bone's box k, for example
			// "right_arm#2". The two sides must therefore add the same boxes in the same order.
			String base = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
			String share = base + "#" + current.boxes.size();
			if (side > 0) { // left side: mirrored about x
				// Only the corner moves, so the span stays the same width. With x = -3 and w = 7,
				// the span -3..4 becomes -4..3.
				current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
			} else {
				current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
			}
			return this;
		}

		/** A box that is never mirrored and has a texture region of its own. */
		Builder own(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
			// Keyed by the bone's own name, so this box never shares a region and is never
			// mirrored, even on a side.
			current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind,
					current.name + "#" + current.boxes.size()));
			return this;
		}
	}

	private static List<Bone> build() {
		Builder b = new Builder();

		b.bone("whole", null, 0, 4f, 0, 0, 0, 0);

		// pelvis and the rock it carries
		b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
				.own(-8, -1, -7, 16, 5, 14, 0, Kind.PELVIS)
				.own(-6, 3.5f, -5, 12, 3, 10, 0, Kind.PELVIS)
				.own(-10, -1, -3, 3, 5, 7, 0, Kind.KNOB)
				.own(7, -1.5f, -2, 3, 5, 6, 0, Kind.KNOB);
		b.bone("rock", "pelvis", 0, -1, 0, 0, 0, 0)
				.own(-10.5f, -34, -9.5f, 21, 34, 19, 0, Kind.ROCK)
				.own(-11.5f, -11, -10.5f, 23, 10, 21, 0, Kind.ROCK)
				.own(1, -26, -11.5f, 9, 11, 2, 0, Kind.ROCK)
				.own(-12.5f, -24, -6, 2, 13, 11, 0, Kind.ROCK)
				.own(-8, -31, 9.5f, 15, 20, 2, 0, Kind.ROCK)
				.own(-11.2f, -18, -10.2f, 22, 2, 20, 0, Kind.LEDGE)
				.own(-9.5f, -37, -8.5f, 18, 3, 16, 0, Kind.ROCK_TOP)
				.own(-6, -39, -6, 11, 2, 10, 0, Kind.ROCK_TOP)
				.own(0, -40.5f, -4, 6, 2, 6, 0, Kind.ROCK_TOP);
		b.bone("slab_front", "rock", -2.5f, -21, -9.5f, -5, 0, 4)
				.own(-5.5f, -8, -1.5f, 10, 15, 2, 0, Kind.ROCK);
		b.bone("slab_right", "rock", -10.5f, -18, 0, 0, 0, -6)
				.own(-2, -8, -5, 2, 14, 10, 0, Kind.ROCK);
		b.bone("slab_left", "rock", 10.5f, -28, 0, 0, 0, 7)
				.own(-0.5f, -6, -4.5f, 2, 12, 9, 0, Kind.ROCK);
		b.bone("slab_left_low", "rock", 11.5f, -7, 0, 3, 0, -4)
				.own(-0.5f, -3, -6, 2, 6, 11, 0, Kind.ROCK);

		// roots running over the rock
		b.bone("root_f1", "rock", 5, -37.5f, -9.6f, 0, 0, -6)
				.own(-1.5f, 0, -1, 3, 27, 1, 0.3f, Kind.ROOT);
		b.bone("root_f2", "rock", 3, -20, -11.8f, -5, 0, 24)
				.own(-0.5f, 0, -0.6f, 1, 17, 1, 0.15f, Kind.ROOT);
		b.bone("root_f3", "rock", 6, -15, -11.9f, -5, 0, -30)
				.own(-1, 0, -0.6f, 2, 13, 1, 0.1f, Kind.ROOT);
		b.bone("root_r", "rock", -10.6f, -34, -3, 18, 0, 0)
				.own(-0.6f, 0, -1, 1, 23, 2, 0.2f, Kind.ROOT);
		b.bone("root_l", "rock", 10.6f, -30, -1, -16, 0, 0)
				.own(-0.4f, 0, -1, 1, 19, 2, 0.15f, Kind.ROOT);
		b.bone("root_b", "rock", -5, -28, 9.6f, 0, 0, -30)
				.own(-1, 0, -0.4f, 2, 20, 1, 0.15f, Kind.ROOT);
		b.bone("root_wrap", "rock", 0, -6, 0, 0, 0, 6)
				.own(-11.8f, -1, -10.8f, 23, 2, 21, 0.2f, Kind.ROOT);
		b.bone("root_wrap2", "rock", 0, -14, 0, 5, 0, -4)
				.own(-10.8f, -0.5f, -9.8f, 21, 1, 19, 0.2f, Kind.ROOT);

		b.bone("trunk", "rock", 4, -38.5f, -2.5f, -6, 0, 12)
				.own(-3.5f, -1.5f, -3.5f, 7, 3, 7, 0, Kind.TRUNK)
				.own(-2.5f, -7, -2.5f, 5, 7, 5, 0, Kind.TRUNK);
		b.bone("trunk2", "trunk", 0, -6.5f, 0, 8, 25, -26)
				.own(-2, -6, -2, 4, 6, 4, 0, Kind.TRUNK);

		// branches off the trunk: x, y, z rotation and length
		float[][] limbs = {{0, 0, 98, 11}, {0, 0, -80, 11}, {-92, 0, 14, 7}, {86, 0, -14, 7}};
		for (int i = 0; i < limbs.length; i++) {
			// Branches are named branch_a to branch_d. Their twigs are named twig_a0 to twig_d6.
			String node = "branch_" + (char) ('a' + i);
			float len = limbs[i][3];
			// Rows 0 and 1 hang from trunk2, the others from trunk.
			b.bone(node, i < 2 ? "trunk2" : "trunk", 0, i < 2 ? -5.5f : -6, 0,
					limbs[i][0], limbs[i][1], limbs[i][2])
					.own(-1, -len, -1, 2, (int) len, 2, -0.05f, Kind.BRANCH);
			// twigs: position along the branch, y and z rotation and length
			float[][] twigs = {
					{0.40f, -40, 30, 5}, {0.55f, 50, -28, 4}, {0.70f, 160, 34, 5},
					{0.85f, -120, -30, 4}, {1.00f, 0, 22, 5}, {1.00f, 90, -24, 4}, {1.00f, -90, 26, 4}
			};
			for (int j = 0; j < twigs.length; j++) {
				float[] t = twigs[j];
				// The twig's pivot lies a fraction t[0] along the branch, measured upward as
				// negative y. With len 11 and t[0] = 0.40, it sits at -3.9.
				b.bone("twig_" + (char) ('a' + i) + j, node, 0, -len * t[0] + 0.5f, 0, 18, t[1], t[2])
						.own(-0.5f, -t[3], -0.5f, 1, (int) t[3], 1, -0.05f, Kind.TWIG);
			}
		}

		// sacs on the rock: position and size
		float[][] topSacs = {
				{-5, -38.5f, -2, 4}, {3.5f, -41, -1.5f, 3}, {-1, -39.5f, 4, 3},
				{7.5f, -35, -8, 3}, {-11, -30, 3, 3}, {1.5f, -37, -8.8f, 3}
		};
		for (int i = 0; i < topSacs.length; i++) {
			float[] s = topSacs[i];
			int n = (int) s[3];
			// Turning each sac by 23° more than the last keeps their texture from lining up.
			b.bone(TOP_SACS[i], "rock", s[0], s[1], s[2], 0, i * 23f, 0)
					.own(-n / 2f, -n / 2f, -n / 2f, n, n, n, 0, Kind.SAC);
		}

		// arms, right then left
		for (int side : new int[] { -1, 1 }) {
			b.side(side);
			b.bone("arm", "pelvis", -8.5f, 0, -6.5f, ARM[0], ARM[1], ARM[2])
					.box(-4.5f, -3.5f, -4.5f, 9, 7, 9, Kind.KNOB)
					.box(-4, 2, -4, 8, 5, 8, Kind.LIMB)
					.box(-3, 6.5f, -3.5f, 7, 5, 7, Kind.LIMB)
					.box(-4.5f, 11, -4.5f, 9, 5, 9, Kind.KNOB);
			b.bone("forearm", "arm", 0, 13.5f, 0, FOREARM, 0, 0)
					.box(-3.5f, 0, -3.5f, 7, 5, 7, Kind.LIMB)
					.box(-4, 4.5f, -3, 7, 5, 7, Kind.LIMB)
					.box(-3, 9, -3.5f, 6, 4, 7, Kind.LIMB)
					.box(-4, 12, -4, 8, 3, 8, Kind.KNOB);
			// sacs on the wrist: position and size
			float[][] wristSacs = {
					{-3.8f, 10.5f, -1.0f, 3}, {3.2f, 9.5f, 1.2f, 3}, {0.2f, 12.0f, -4.2f, 3}
			};
			for (int i = 0; i < wristSacs.length; i++) {
				float[] s = wristSacs[i];
				int n = (int) s[3];
				// The side prefix makes these names right_sac_wrist_0 and left_sac_wrist_0, and so
				// on.
				b.bone(WRIST_SACS[i], "forearm", s[0], s[1], s[2], 0, i * 31f, 0)
						.box(-n / 2f, -n / 2f, -n / 2f, n, n, n, Kind.SAC);
			}
			// hand with four clawed fingers and a clawed thumb
			b.bone("hand", "forearm", 0, 14.5f, 0, HAND[0], HAND[1], HAND[2])
					.box(-5, -0.5f, -6.5f, 10, 2, 9, Kind.HAND);
			float[][] finger = {{-3.6f, -22}, {-1.2f, -7}, {1.2f, 7}, {3.6f, 22}};
			for (int i = 0; i < finger.length; i++) {
				b.bone("finger_" + i, "hand", finger[i][0], 0.6f, -6, 3, finger[i][1], 0)
						.box(-1, -1, -7, 2, 2, 7, Kind.LIMB);
				b.bone("claw_" + i, "finger_" + i, 0, 0.2f, -6.6f, 10, 0, 0)
						.box(-0.5f, -0.5f, -3.5f, 1, 1, 4, 0.12f, Kind.CLAW);
			}
			b.bone("thumb", "hand", -4.5f, 0.6f, -1, 6, 62, 0)
					.box(-1, -1, -5, 2, 2, 5, Kind.LIMB);
			b.bone("thumb_claw", "thumb", 0, 0.2f, -4.8f, 12, 0, 0)
					.box(-0.5f, -0.5f, -3, 1, 1, 3, 0.12f, Kind.CLAW);
		}

		// legs, right then left, with clawed toes
		for (int side : new int[] { -1, 1 }) {
			b.side(side);
			b.bone("leg", "pelvis", -7.5f, 1.5f, 6.5f, LEG[0], LEG[1], LEG[2])
					.box(-4.5f, -3.5f, -4.5f, 9, 7, 9, Kind.KNOB)
					.box(-4, 2, -4, 8, 5, 8, Kind.LIMB)
					.box(-3.5f, 6.5f, -3, 7, 5, 7, Kind.LIMB)
					.box(-4.5f, 11, -4.5f, 9, 5, 9, Kind.KNOB);
			b.bone("shin", "leg", 0, 13.5f, 0, SHIN, 0, 0)
					.box(-3.5f, 0, -3.5f, 7, 5, 7, Kind.LIMB)
					.box(-3, 4.5f, -4, 7, 5, 7, Kind.LIMB)
					.box(-4, 9.5f, -4, 8, 3, 8, Kind.KNOB);
			b.bone("foot", "shin", 0, 12, 0, FOOT[0], FOOT[1], FOOT[2])
					.box(-4, -0.5f, -7, 8, 2, 10, Kind.HAND);
			float[][] toe = {{-2.5f, -20}, {0, 0}, {2.5f, 20}};
			for (int i = 0; i < toe.length; i++) {
				b.bone("toe_" + i, "foot", toe[i][0], 0.6f, -6.6f, 2, toe[i][1], 0)
						.box(-1, -1, -6, 2, 2, 6, Kind.LIMB);
				b.bone("toe_claw_" + i, "toe_" + i, 0, 0.2f, -5.6f, 8, 0, 0)
						.box(-0.5f, -0.5f, -3, 1, 1, 3, 0.12f, Kind.CLAW);
			}
		}

		// Restores the unprefixed, unmirrored state.
		b.side(0);
		// The order follows insertion, so every parent comes before its children. A repeated name
		// would replace the earlier bone but keep its position.
		return new ArrayList<>(b.bones.values());
	}

	// Joint rotations in degrees (x, y, z).
	static final float[] ARM = {157.9f, 23.6f, -162.2f};
	static final float FOREARM = 88.2f;
	static final float[] HAND = {-108.4f, -30.1f, 152.9f};
	static final float[] LEG = {-15.4f, 25.9f, 19.8f};
	static final float SHIN = 86.8f;
	static final float[] FOOT = {-100.8f, 30.7f, -145.1f};

	// --- the atlas packer -----------------------------------------------

	private static void pack(List<Bone> bones) {
		// Boxes with the same share get one region; regions are laid out in
		// rows, tallest first, with a one-texel gap.
		Map<String, List<Box>> group = new LinkedHashMap<>();
		for (Bone bo : bones) for (Box box : bo.boxes) group.computeIfAbsent(box.share, s -> new ArrayList<>()).add(box);
		List<Box> order = new ArrayList<>();
		for (List<Box> g : group.values()) order.add(g.get(0));
		// Tallest regions first, then widest, keeps shelves tightly filled.
		order.sort(Comparator.comparingInt(Box::texHeight).reversed()
				.thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
		// Box does not override equals, so each entry is keyed by the object itself.
		Map<Box, int[]> placed = new HashMap<>();
		int x = 0, y = 0, shelf = 0;
		for (Box box : order) {
			// The extra texel leaves a gap between neighbouring regions.
			int w = box.texWidth() + 1, h = box.texHeight() + 1;
			// When a row overflows, the next shelf starts below the tallest region placed in the
			// row so far.
			if (x + w > TEX_W) { x = 0; y += shelf; shelf = 0; }
			if (y + h > TEX_H) throw new IllegalStateException("The Poison Chief's texture is full");
			placed.put(box, new int[] { x, y });
			x += w;
			shelf = Math.max(shelf, h);
		}
		for (List<Box> g : group.values()) {
			int[] at = placed.get(g.get(0));
			// Every box in a share group gets the corner placed for its first box.
			for (Box box : g) { box.u = at[0]; box.v = at[1]; }
		}
	}
}
