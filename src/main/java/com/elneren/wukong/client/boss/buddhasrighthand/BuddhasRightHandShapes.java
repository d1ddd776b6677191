/*
 * Builds the box-and-bone models for the Buddha's Right Hand boss: a hand, a segment, a mirror and
 * an insect. Each is built once, on the first call to any accessor. A Builder records named bones
 * with their pivots, rotations and boxes, and a side setting can mirror bones and boxes onto the
 * left. pack then lays every box's texture patch onto a sheet and writes the resulting u and v
 * back into the boxes. The hand, segment and mirror share one 128x128 sheet, and the insect has
 * its own.
 */
package com.elneren.wukong.client.boss.buddhasrighthand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BuddhasRightHandShapes {
	public static final float FOREARM_TOP = 42.0f;
	/**
	 * Equals the hand bone's y offset and the forearm box height, both 8.
	 */
	public static final float FOREARM_LENGTH = 8.0f;
	public static final float SEGMENT_LENGTH = 9.0f;
	public static final float BODY_HEIGHT = 19.0f;

	/**
	 * Each set stays null until build succeeds, and hand is the flag build checks.
	 */
	private static Set hand;
	private static Set segment;
	private static Set mirror;
	private static Set insect;

	public static final int HAND_TEX_W = 128, HAND_TEX_H = 128;
	public static final int INSECT_TEX_W = 256, INSECT_TEX_H = 192;
	public static final int PAINT = 4;

	public enum Kind {
		FOREARM, PALM, THENAR, FINGER, KNUCKLE, NAIL,
		PLATE, RIM, HOOK, CORE,
		GILT, GLASS, TASSEL,
		THORAX, MANE, RIDGE, SPINE, SKULL, MASK, BROW,
		EYE, THIRD_EYE, NOSE, CHEEK, TEETH, JAW, FANG,
		SCALE, SCALE_TIP, ANTENNA, WING,
		THIGH, SHIN, FOOT, CLAW, ABDOMEN, ABDOMEN_RIM
	}

	/** A box in bone-local space. Mirrored boxes come from left-side bones and from pairs. */
	public static final class Box {
		/**
		 * x, y, z is the box's minimum corner and w, h, d its size. Boxes with equal share keys
		 * get the same u and v, which only pack assigns.
		 */
		public final float x, y, z, w, h, d, grow;
		public final boolean mirror;
		public final Kind kind;
		public final String share;
		public int u, v;

		Box(float x, float y, float z, float w, float h, float d,
			float grow, boolean mirror, Kind kind, String share) {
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

		public int texWidth() {
			// Width of the unwrapped box net, 2(w+d). The small epsilon keeps a float sum that
			// lands just above an integer from gaining a pixel. For example w=10 and d=7 give 34,
			// while w=3.6 and d=3.6 give 14.4 and round up to 15.
			return (int) Math.ceil(2 * (w + d) - 0.0001f);
		}

		public int texHeight() {
			// For example the forearm box gives 7 + 8 = 15.
			return (int) Math.ceil(d + h - 0.0001f);
		}
	}

	/**
	 * px, py, pz is the pivot relative to the parent bone, and rx, ry, rz are rotations. parent is
	 * a bone name, or null for a root.
	 */
	public static final class Bone {
		public final String name;
		public final String parent;
		public final float px, py, pz;
		public final float rx, ry, rz;
		public final List<Box> boxes = new ArrayList<Box>();

		Bone(String name, String parent, float px, float py, float pz,
			float rx, float ry, float rz) {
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

	public static final class Set {
		public final String name;
		public final int texW, texH;
		public final List<Bone> bones;

		Set(String name, int texW, int texH, List<Bone> bones) {
			this.name = name;
			this.texW = texW;
			this.texH = texH;
			this.bones = bones;
		}
	}

	/**
	 * synchronized so build runs only once even when several first calls race.
	 */
	public static synchronized Set hand() {
		build();
		return hand;
	}

	public static synchronized Set segment() {
		build();
		return segment;
	}

	public static synchronized Set mirror() {
		build();
		return mirror;
	}

	public static synchronized Set insect() {
		build();
		return insect;
	}

	private static void build() {
		// Packing order matters: hand, segment and mirror are stacked down the shared sheet, each
		// starting below the previous one's last row. If pack throws, the fields stay null and the
		// next call retries.
		if (hand != null) return;
		List<Bone> h = buildHand(), s = buildSegment(), m = buildMirror();
		int y = pack(h, HAND_TEX_W, HAND_TEX_H, 0, "hand");
		y = pack(s, HAND_TEX_W, HAND_TEX_H, y, "segment");
		pack(m, HAND_TEX_W, HAND_TEX_H, y, "mirror");
		hand = new Set("hand", HAND_TEX_W, HAND_TEX_H, h);
		segment = new Set("segment", HAND_TEX_W, HAND_TEX_H, s);
		mirror = new Set("mirror", HAND_TEX_W, HAND_TEX_H, m);
		List<Bone> insectBones = buildInsect();
		pack(insectBones, INSECT_TEX_W, INSECT_TEX_H, 0, "insect");
		insect = new Set("insect", INSECT_TEX_W, INSECT_TEX_H, insectBones);
	}

	/**
	 * bones keeps declaration order, current receives the following box calls, and side selects
	 * the name prefix and the mirroring.
	 */
	private static final class Builder {
		final Map<String, Bone> bones = new LinkedHashMap<String, Bone>();
		Bone current;
		int side;
		String sideName;

		Builder() {
			side = 0;
			sideName = "";
		}

		void side(int s) {
			side = s;
			// Callers reset the side to 0 after each sided loop, or later bones would inherit the
			// prefix.
			sideName = s < 0 ? "right_" : s > 0 ? "left_" : "";
		}

		Builder bone(String name, String parent,
			float px, float py, float pz, float rx, float ry, float rz) {
			// The parent gets a side prefix only if a bone with that prefixed name already exists.
			// So right_antenna_tip hangs under right_antenna, while right_antenna hangs under the
			// plain head.
			String full = sideName + name;
			String fullParent = parent == null ? null :
				(side == 0 || !bones.containsKey(sideName + parent))
					? parent : sideName + parent;
			// Left bones negate px, ry and rz to reflect across the x=0 plane. For example hook_a
			// at px -5.4 and ry -35 becomes 5.4 and 35.
			float sx = side > 0 ? -1f : 1f;
			current = new Bone(full, fullParent,
				px * sx, py, pz, rx, ry * sx, rz * sx);
			bones.put(full, current);
			return this;
		}

		Builder box(float x, float y, float z, float w, float h, float d, Kind k) {
			return box(x, y, z, w, h, d, 0, k);
		}

		Builder box(float x, float y, float z, float w, float h, float d, float grow, Kind k) {
			// The key is always built from the right_ name, so a left box and its right twin share
			// one texture patch. The index part means both sides must add boxes in the same order.
			String baseName = current.name.startsWith("left_")
				? "right_" + current.name.substring("left_".length())
				: current.name;
			String share = baseName + "#" + current.boxes.size();
			// A left box moves to -x-w. For example x=-4 with w=3.2 spans 0.8 to 4 instead of -4
			// to -0.8.
			if (side > 0) current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, k, share));
			else current.boxes.add(new Box(x, y, z, w, h, d, grow, false, k, share));
			return this;
		}

		Builder shared(float x, float y, float z, float w, float h, float d,
			float grow, Kind k, String share) {
			// The caller gives the key, and the box is never mirrored, whatever the side.
			current.boxes.add(new Box(x, y, z, w, h, d, grow, false, k, share));
			return this;
		}

		Builder pair(float x, float y, float z, float w, float h, float d, float grow, Kind k) {
			// Both halves sit in one bone and share one key taken from the bone name as it stands.
			String share = current.name + "#" + current.boxes.size();
			current.boxes.add(new Box(x, y, z, w, h, d, grow, false, k, share));
			current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, k, share));
			return this;
		}

		List<Bone> done() {
			// Parents come before children here as long as each parent was declared first.
			return new ArrayList<Bone>(bones.values());
		}
	}

	private static List<Bone> buildHand() {
		Builder b = new Builder();
		b.bone("root", null, 0, 0, 0, 0, 0, 0);
		b.bone("forearm", "root", 0, -FOREARM_TOP, 0, 0, 0, 0)
			.box(-5, 0, -3.5f, 10, 8, 7, Kind.FOREARM)
			.box(-5, 4.8f, -3.5f, 10, 2, 7, .35f, Kind.FOREARM);
		b.bone("hand", "forearm", 0, 8, 0, 0, 0, 0)
			.box(-7.5f, 0, -2, 15, 13, 4, Kind.PALM)
			.box(-7.4f, 1, -3.2f, 5, 7, 2, Kind.THENAR)
			.box(-7.0f, 10.5f, -2.4f, 14, 3, 5, Kind.KNUCKLE);
		b.bone("thumb", "hand", -6.2f, 3, -1, -22, 0, 9)
			.box(-1.8f, 0, -1.8f, 3.6f, 6, 3.6f, Kind.FINGER);
		b.bone("thumb_tip", "thumb", 0, 6, 0, -20, 0, 0)
			.box(-1.6f, 0, -1.6f, 3.2f, 4.6f, 3.2f, Kind.FINGER);
		claw(b, "thumb_nail", "thumb_tip", 4.6f, 3.2f);
		String[] names = {"index", "middle", "ring", "little"};
		float[] xs = {-4.9f, -1.65f, 1.65f, 4.8f};
		float[][] lengths = {{7.5f, 5.2f, 4.2f}, {8.2f, 5.8f, 4.5f},
			{7.8f, 5.4f, 4.2f}, {6.2f, 4.5f, 3.8f}};
		float[] widths = {2.4f, 2.5f, 2.4f, 2.2f};
		for (int i = 0; i < 4; i++) {
			String n = names[i];
			float w = widths[i];
			float[] l = lengths[i];
			// The z rotation (i - 1.5) * -2.5 splays the fingers from 3.75 for the index to -3.75
			// for the little finger. Each later phalanx narrows by 0.2, then 0.5, and stays
			// centred on the bone axis.
			b.bone(n + "_1", "hand", xs[i], 12.6f, 0, -16, 0, (i - 1.5f) * -2.5f)
				.box(-w / 2, 0, -w / 2, w, l[0], w, Kind.FINGER);
			b.bone(n + "_2", n + "_1", 0, l[0], 0, -20, 0, 0)
				.box(-w / 2 + .1f, 0, -w / 2 + .1f, w - .2f, l[1], w - .2f, Kind.FINGER);
			b.bone(n + "_3", n + "_2", 0, l[1], 0, -18, 0, 0)
				.box(-w / 2 + .25f, 0, -w / 2 + .25f, w - .5f, l[2], w - .5f, Kind.FINGER);
			claw(b, n + "_nail", n + "_3", l[2], w);
		}
		return b.done();
	}

	private static void claw(Builder b, String name, String parent,
		float tipLength, float w) {
		// The nail sits tipLength - 1.8 up the last phalanx and w/2 - 0.55 toward +z. For the
		// index, w=2.4 gives a nail 1.3 wide and a tip 0.5 wide.
		b.bone(name, parent, 0, tipLength - 1.8f, w / 2 - .55f, -10, 0, 0)
			.box(-(w - 1.1f) / 2, 0, -.5f, w - 1.1f, 4.6f, 1, Kind.NAIL);
		b.bone(name + "_tip", name, 0, 4.4f, 0, -22, 0, 0)
			.box(-(w - 1.9f) / 2, 0, -.45f, w - 1.9f, 3.4f, .9f, Kind.NAIL);
	}

	private static List<Bone> buildSegment() {
		Builder b = new Builder();
		b.bone("segment", null, 0, 0, 0, 0, 0, 0)
			.box(-5, -5, 0, 10, 10, 9, Kind.PLATE)
			.box(-5.6f, -5.6f, 0, 11, 11, 3, .15f, Kind.RIM)
			.box(-4.3f, -4.3f, -2.6f, 8.6f, 8.6f, 14.2f, Kind.CORE);
		for (int side : new int[]{-1, 1}) {
			b.side(side);
			// The parent "segment" has no sided version, so both hooks attach to it. The right
			// hook sits at x -5.4 and the left mirror at 5.4.
			b.bone("hook_a", "segment", -5.4f, -3, 1.6f, 30, -35, 0)
				.box(-.6f, -.6f, 0, 1.2f, 1.2f, 3.4f, Kind.HOOK);
			b.bone("hook_b", "segment", -5.4f, 2.2f, 1.8f, -25, -40, 0)
				.box(-.55f, -.55f, 0, 1.1f, 1.1f, 3, Kind.HOOK);
		}
		b.side(0);
		return b.done();
	}

	private static List<Bone> buildMirror() {
		Builder b = new Builder();
		b.bone("mirror", null, 0, 0, 0, 0, 0, 0)
			.box(-3.6f, -3.6f, -.4f, 7.2f, 7.2f, .8f, Kind.GLASS)
			.box(-1.8f, -4.6f, -.6f, 3.6f, 1, 1.2f, Kind.GILT)
			.box(-1.8f, 3.6f, -.6f, 3.6f, 1, 1.2f, Kind.GILT)
			.box(-4.6f, -1.8f, -.6f, 1, 3.6f, 1.2f, Kind.GILT)
			.box(3.6f, -1.8f, -.6f, 1, 3.6f, 1.2f, Kind.GILT)
			.box(-.9f, -5.8f, -.5f, 1.8f, 1.3f, 1, Kind.GILT)
			.box(-.55f, 4.5f, -.45f, 1.1f, 5.2f, .9f, Kind.GILT)
			.box(-.9f, 9.5f, -.7f, 1.8f, 1.2f, 1.4f, Kind.GILT);
		// Each entry is {px, py, rz}. The ±45 degree turn lays each gilt bar across one corner of
		// the glass.
		float[][] corners = {
			{-2.95f, -2.95f, 45f}, {2.95f, -2.95f, -45f},
			{-2.95f, 2.95f, -45f}, {2.95f, 2.95f, 45f}
		};
		for (int i = 0; i < corners.length; i++) {
			b.bone("frame_" + i, "mirror", corners[i][0], corners[i][1], 0, 0, 0, corners[i][2])
				.box(-1.9f, -.5f, -.6f, 3.8f, 1, 1.2f, Kind.GILT);
		}
		b.bone("tassel", "mirror", 0, 10.7f, 0, 0, 0, 0)
			.box(-.5f, 0, -.5f, 1, 4.5f, 1, Kind.TASSEL);
		return b.done();
	}

	private static List<Bone> buildInsect() {
		Builder b = new Builder();
		b.bone("root", null, 0, 0, 0, 0, 0, 0);
		b.bone("body", "root", 0, -BODY_HEIGHT, 0, 8, 0, 0)
			.box(-7.5f, -6, -8, 15, 12, 16, Kind.THORAX)
			.box(-6, -7.5f, -9.5f, 12, 4, 4, Kind.MANE)
			.box(-3, -7.6f, -5, 6, 2, 12, Kind.RIDGE);
		for (int i = 0; i < 5; i++) {
			// Spines alternate x -1.4/1.4 and tilt 12/-12, stepping z by 2.6 from -4 to 6.4.
			b.bone("spine_" + i, "body", i % 2 == 0 ? -1.4f : 1.4f, -7.4f, -4 + i * 2.6f,
				-25, 0, i % 2 == 0 ? 12 : -12)
				.box(-.5f, -2.6f, -.5f, 1, 3, 1, Kind.SPINE);
		}
		b.bone("head", "body", 0, 1.5f, -8, -4, 0, 0)
			.box(-6, -6, -10, 12, 11, 10, Kind.SKULL)
			.box(-5.5f, -5.5f, -11, 11, 10, 1, Kind.MASK)
			.box(-5.8f, -4, -12.2f, 11.6f, 1.8f, 1.8f, Kind.BROW)
			.pair(-4, -2.4f, -12.4f, 3.2f, 3.2f, 2, 0, Kind.EYE)
			.box(-2.2f, .2f, -12.6f, 4.4f, 2.6f, 2, Kind.NOSE)
			.pair(-6.6f, -.4f, -11.4f, 2.8f, 4, 2.8f, 0, Kind.CHEEK)
			.box(-4.6f, 2.8f, -11.6f, 9.2f, 1.6f, 1.4f, Kind.TEETH)
			.box(-.8f, -6.3f, -11.7f, 1.6f, 1.6f, 1.2f, Kind.THIRD_EYE)
			.pair(-6.9f, -2.4f, -11.9f, 1.3f, 1.3f, 1, 0, Kind.THIRD_EYE);
		b.bone("jaw", "head", 0, 4.6f, -2.5f, 0, 0, 0)
			.box(-5.2f, 0, -8.5f, 10.4f, 3, 8, Kind.JAW)
			.box(-4.4f, -1.2f, -8.6f, 8.8f, 1.2f, 1.2f, Kind.TEETH)
			.pair(-3.8f, -2.8f, -8.8f, 1, 2.2f, 1, 0, Kind.FANG);
		// Each row is {py, pz, rx, scale count}.
		float[][] rows = {
			{-6.6f, -10.4f, -40, 3}, {-9.2f, -9.2f, -24, 4}, {-11.2f, -7.4f, -8, 3},
			{-12, -5, 8, 4}, {-11.6f, -2.6f, 24, 3}, {-10.2f, -.4f, 42, 4},
			{-8, 1.2f, 62, 3}
		};
		for (int r = 0; r < rows.length; r++) {
			b.bone("crown_" + r, "head", 0, rows[r][0], rows[r][1], rows[r][2], 0, 0);
			int count = (int) rows[r][3];
			for (int i = 0; i < count; i++) {
				// across centres the row: a count of 3 gives -1, 0, 1, and a count of 4 gives
				// -1.5, -0.5, 0.5, 1.5.
				float across = i - (count - 1) / 2f;
				float x = across * 3.3f;
				// Outer scales hang lower: a count of 4 gives drops 2.2, 0.9, 0.9, 2.2, and a
				// count of 3 gives 0.9, 0, 0.9. All scales share one key and so one patch.
				float drop = Math.abs(across) > 1 ? 2.2f : Math.abs(across) > .4f ? .9f : 0;
				b.shared(x - 1.8f, -3.4f + drop, -1.8f, 3.6f, 3.4f, 3.6f,
					0, Kind.SCALE, "crown_scale");
				b.shared(x - 1, -5.2f + drop, -1, 2, 2, 2, -.15f, Kind.SCALE_TIP,
					"crown_scale_tip");
			}
		}
		for (int side : new int[]{-1, 1}) {
			b.side(side);
			b.bone("antenna", "head", -2.2f, -6.2f, -8, -38, 30, 0)
				.box(-.5f, -.5f, -11, 1, 1, 11, Kind.ANTENNA);
			b.bone("antenna_tip", "antenna", 0, 0, -11, 26, 10, 0)
				.box(-.4f, -.4f, -12, .8f, .8f, 12, Kind.ANTENNA);
		}
		b.side(0);
		for (int side : new int[]{-1, 1}) {
			b.side(side);
			b.bone("wing_front", "body", -3, -7, -3, 50, -26, 46)
				.box(-11, 0, 0, 11, .2f, 34, Kind.WING);
			b.bone("wing_hind", "body", -2.8f, -6.8f, 2, 40, -36, 58)
				.box(-10, 0, 0, 10, .2f, 28, Kind.WING);
		}
		float[] legZ = {-6, 0, 6};
		float[] legSwing = {-32, 0, 30};
		String[] legName = {"front", "mid", "hind"};
		for (int side : new int[]{-1, 1}) {
			b.side(side);
			for (int i = 0; i < 3; i++) {
				String n = legName[i];
				// Thigh 128 and shin -118 fold each leg down and out. On the left these flip to
				// -128, 118 and a foot of -36.
				b.bone(n + "_thigh", "body", -7, 3, legZ[i], legSwing[i], 0, 128)
					.box(-2.2f, 0, -2.2f, 4.4f, 15, 4.4f, Kind.THIGH);
				b.bone(n + "_shin", n + "_thigh", 0, 15, 0, 0, 0, -118)
					.box(-1.4f, 0, -1.4f, 2.8f, 22.5f, 2.8f, Kind.SHIN);
				b.bone(n + "_foot", n + "_shin", 0, 22.5f, 0, 0, 0, 36)
					.box(-1, 0, -1, 2, 5, 2, Kind.FOOT)
					.box(-.6f, 4.6f, -1.5f, 1.2f, 1.2f, 2.8f, Kind.CLAW);
			}
		}
		b.side(0);
		b.bone("abdomen", "body", 0, -1, 8, -8, 0, 0)
			.box(-6.5f, -5.5f, 0, 13, 11.5f, 11, Kind.ABDOMEN)
			.box(-6.9f, -5.9f, 3, 13.8f, 12.3f, 1.4f, Kind.ABDOMEN_RIM)
			.box(-6.9f, -5.9f, 7, 13.8f, 12.3f, 1.4f, Kind.ABDOMEN_RIM);
		b.bone("abdomen_tip", "abdomen", 0, .4f, 11, 10, 0, 0)
			.box(-5, -4.4f, 0, 10, 8.8f, 6, Kind.ABDOMEN);
		return b.done();
	}

	/**
	 * Shelf packing: patches fill rows left to right, and a new row starts when the next patch
	 * would pass texW.
	 */
	private static int pack(List<Bone> bones, int texW, int texH, int top, String what) {
		Map<String, List<Box>> byShare = new LinkedHashMap<String, List<Box>>();
		for (Bone bone : bones) {
			for (Box box : bone.boxes) {
				byShare.computeIfAbsent(box.share, ignored -> new ArrayList<Box>()).add(box);
			}
		}
		List<Box> order = new ArrayList<Box>();
		// Only the first box of each share group is placed, and groups keep first-seen order
		// before sorting. The sort puts the tallest first, then the widest.
		for (List<Box> group : byShare.values()) order.add(group.get(0));
		order.sort(Comparator
			.comparingInt(Box::texHeight).reversed()
			.thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

		Map<Box, int[]> places = new HashMap<Box, int[]>();
		int x = 0, y = top, rowHeight = 0;
		for (Box box : order) {
			// One extra pixel on each side keeps neighbouring patches apart.
			int w = box.texWidth() + 1, h = box.texHeight() + 1;
			if (x + w > texW) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			// Fails rather than writing patches past the sheet's bottom edge.
			if (y + h > texH) {
				throw new IllegalStateException("Buddha's Right Hand's " + what + " texture is full");
			}
			places.put(box, new int[]{x, y});
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// Every box in a group receives its representative's corner.
		for (List<Box> group : byShare.values()) {
			int[] place = places.get(group.get(0));
			for (Box box : group) {
				box.u = place[0];
				box.v = place[1];
			}
		}
		// The bottom of the last row, which build passes as top to the next pack on the same
		// sheet.
		return y + rowHeight;
	}

	private BuddhasRightHandShapes() {
	}
}
