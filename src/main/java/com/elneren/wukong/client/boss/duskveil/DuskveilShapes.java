package com.elneren.wukong.client.boss.duskveil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DuskveilShapes {
	/** Texture sheet size the packer fills */
	public static final int TEX_W = 256;
	public static final int TEX_H = 256;
	public static final int PAINT = 4;

	public enum Kind {
		SKIN, SKIN_DARK, BONE,
		RIB, QUILL, QUILL_TIP, SKULL, SOCKET, BEAK, HORN, COMB, GOLD,
		FEATHER, FEATHER_DARK, TAIL_FEATHER, SCALE_LEG, TALON, CLAW,
		LEATHER, CORD, BLADE, BLADE_GRIP, SHAG, SHAG_HANG
	}

	public static final class Box {
		public final float x, y, z;
		public final int w, h, d;
		public final float grow;
		public final boolean mirror;
		public final Kind kind;
		/** Boxes with the same texture partner (same model part, mirrored side) share their atlas slot */
		public final String share;
		/** Texture offset, filled by pack() */
		public int u, v;

		Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
			this.x = x; this.y = y; this.z = z;
			this.w = w; this.h = h; this.d = d;
			this.grow = grow; this.mirror = mirror; this.kind = kind;
			this.share = share;
		}

		/**
		 * A cube's unfolded UV net: two rows of side faces, e.g. a 10x6x8 box needs 2*(10+8) = 36
		 * by 8+6 = 14 pixels.
		 */
		public int texWidth() { return 2 * (w + d); }

		public int texHeight() { return d + h; }
	}

	public static final class Bone {
		public final String name;
		public final String parent;
		public final float px, py, pz;
		public final float rx, ry, rz;
		public final List<Box> boxes = new ArrayList<>();

		Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
			this.name = name;
			this.parent = parent;
			this.px = px; this.py = py; this.pz = pz;
			this.rx = rx; this.ry = ry; this.rz = rz;
		}
	}

	private static final class Builder {
		final Map<String, Bone> bones = new LinkedHashMap<>();
		Bone current;
		/** Negative: right_ side; positive: left_ side; zero: unpaired part */
		int side;

		String sideName() {
			return side < 0 ? "right_" : side > 0 ? "left_" : "";
		}

		/** Creates a bone, giving its name (and its parent, if that exists on the same side) the current
		 * side prefix. Left side parts are mirrored across X. */
		Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
			String full = sideName() + name;
			// The side prefix goes onto the parent only when that prefixed bone already exists.
			// The right_thigh child of plain "pelvis" keeps "pelvis", while "shin" gets
			// right_thigh, so a sided parent must be built before its children.
			String fullParent = parent == null ? null
				: side == 0 || !bones.containsKey(sideName() + parent) ? parent : sideName() + parent;
			// Mirroring across X negates the X position and the Y and Z rotations; the X rotation
			// (pitch) is the same on both sides.
			float sx = side > 0 ? -1 : 1;
			current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
			bones.put(full, current);
			return this;
		}

		Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
			return box(x, y, z, w, h, d, 0, kind);
		}

		Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
			// Left bones map to their right_ name, so the nth box on a left bone shares its key
			// and atlas slot with the nth box on its right partner. Both sides must add the same
			// boxes in the same order or the slots pair up wrongly.
			String base = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
			String share = base + "#" + current.boxes.size();
			// The left box spans [-x-w, -x] instead of [x, x+w], e.g. x=-3, w=6 stays at [-3, 3].
			// The mirror flag marks it for flipped texturing.
			if (side > 0)
				current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
			else
				current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
			return this;
		}

		/** A tapering spike pointing along -Y: boxes that shrink toward the tip, then a thin one pixel tip. */
		Builder spike(String name, String parent, float x, float y, float z, float rx, float ry, float rz, int thick, int step, Kind topKind) {
			return spike(name, parent, x, y, z, rx, ry, rz, thick, step, topKind, topKind);
		}

		/** A spike whose tip is painted in its own kind, e.g.
		 * {@code spike("x", ..., 2, 5, QUILL, QUILL_TIP)} */
		Builder spike(String name, String parent, float x, float y, float z, float rx, float ry, float rz, int thick, int step, Kind topKind, Kind tipKind) {
			bone(name, parent, x, y, z, rx, ry, rz);
			float top = 0;
			for (int t = thick; t >= 1; t--) {
				// Each step is one pixel thinner than the last and one step long, then a 1-wide
				// tip. Example: thick 2, step 5 gives boxes at y -5..0, -10..-5 and -15..-10, 15
				// units in all.
				box(-t / 2f, top - step, -t / 2f, t, step, t, t == 1 ? -0.15f : 0, topKind);
				top -= step;
			}
			box(-0.5f, top - step, -0.5f, 1, step, 1, -0.32f, tipKind);
			return this;
		}
	}

	private static List<Bone> cached;

	/**
	 * pack() writes u and v into the boxes, so it runs once before the list is first handed out.
	 * Every caller gets the same list and the same Box objects.
	 */
	public static synchronized List<Bone> bones() {
		if (cached == null) {
			cached = build();
			pack(cached);
		}
		return cached;
	}

	private static List<Bone> build() {
		Builder b = new Builder();

		b.bone("whole", null, 0, -8.3f, 2.0f, 0, 0, 0);

		// --- Pelvis: hips, loincloth, shag and the tail fan ---
		b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0).box(-5, -3, -4, 10, 6, 8, Kind.SKIN_DARK).box(-5.5f, -3.5f, -4.5f, 11, 2, 9, Kind.LEATHER); // leather belt over the hips

		b.bone("loin_front", "pelvis", 0, -1.5f, -4.6f, -6, 0, 0).box(-3.5f, 0, 0, 7, 10, 0, Kind.LEATHER); // front leather flap of the loincloth

		b.bone("loin_back", "pelvis", 0, -1.5f, 4.6f, 6, 0, 0).box(-4, 0, 0, 8, 9, 0, Kind.LEATHER); // back leather flap of the loincloth

		b.bone("shag_front", "pelvis", 0, -3, -5.6f, -10, 0, 0).box(-9, 0, 0, 18, 13, 0, Kind.SHAG_HANG); // shag apron hanging in front of the hips

		b.bone("shag_back", "pelvis", 0, -3.5f, 5.4f, 14, 0, 0).box(-10, 0, 0, 20, 15, 0, Kind.SHAG_HANG);
		for (int side : new int[]{-1, 1}) {
			// Every sided loop must put side back to 0 afterwards, or later bones get a side
			// prefix and are mirrored.
			b.side = side; // long fringe off each hip

			b.bone("shag_side", "pelvis", -8.8f, -3f, 0, 0, 0, 14).box(0, 0, -5.5f, 0, 14, 11, Kind.SHAG_HANG);
		}

		b.side = 0;
		for (int i = 0; i < 5; i++) {
			// The five tail feathers fan out with yaw -32, -16, 0, 16, 32, and pitch 18, 28, 38,
			// 28, 18, so the middle feather stands highest.
			float spread = (i - 2) * 16;
			b.bone("tail" + i, "pelvis", (i - 2) * 1.3f, -2.5f, 3.8f, 38 - Math.abs(i - 2) * 10, spread, 0).box(0, -2, 0, 0, 4, 11, Kind.TAIL_FEATHER);
			b.bone("tail" + i + "_end", "tail" + i, 0, 0, 10.5f, -62, 0, 0).box(0, -2, 0, 0, 4, 13, Kind.TAIL_FEATHER);
		}

		for (int side : new int[]{-1, 1}) {
			b.side = side;

			// --- Legs: feathered thigh, shin and scaled tarsus down to a three-toed foot with one
			// small hind toe ---
			b.bone("thigh", "pelvis", -4.4f, 1, 0, -42, 0, 12).box(-2.5f, -1.5f, -2.5f, 5, 11, 5, Kind.SKIN_DARK).box(-3, -2, -1, 6, 6, 4, Kind.FEATHER_DARK); // feather trousers over the thigh

			b.bone("shin", "thigh", 0, 9.5f, 0, 88, 0, 0).box(-1.5f, -0.5f, -1.5f, 3, 14, 3, Kind.SKIN);

			b.bone("tarsus", "shin", 0, 13, 0, -60, 0, 0).box(-1, -0.5f, -1, 2, 12, 2, 0.2f, Kind.SCALE_LEG);

			b.spike("spur", "tarsus", 0, 6, 1, -105, 0, 0, 1, 2, Kind.TALON); // the spur behind the ankle
			b.bone("foot", "tarsus", 0, 11.5f, 0, 14, 0, -11).box(-1.5f, -0.5f, -1.5f, 3, 2, 3, 0.1f, Kind.SCALE_LEG);

			float[] toeYaw = {30, 0, -30}; // outer toes spread to the sides of the middle toe
			for (int t = 0; t < 3; t++) {
				b.bone("toe" + t, "foot", (t - 1) * 0.9f, 0.9f, -1, -88, toeYaw[t], 0).box(-0.5f, 0, -0.5f, 1, 6, 1, 0.2f, Kind.SCALE_LEG);

				b.bone("toe" + t + "_claw", "toe" + t, 0, 6, 0, 45, 0, 0).box(-0.5f, 0, -0.5f, 1, 3, 1, 0.08f, Kind.TALON);
			}

			b.bone("hind_toe", "foot", 0, 0.9f, 1, 84, 0, 0).box(-0.5f, 0, -0.5f, 1, 4, 1, 0.15f, Kind.SCALE_LEG);
		}
		b.side = 0;

		// --- Torso: abdomen, chest and the shag mantle ---
		b.bone("abdomen", "whole", 0, -2, 0, 34, 0, 0).box(-4.5f, -9, -3.5f, 9, 10, 7, Kind.SKIN).box(-5, -9.5f, 1, 10, 9, 4, Kind.SKIN_DARK) // darker back over the belly

			.box(-9, -10, -1.5f, 18, 10, 9, Kind.SHAG); // shag around the abdomen

		b.bone("chest", "abdomen", 0, -8.5f, 0, 24, 0, 0).box(-7, -11, -5, 14, 11, 10, Kind.SKIN).box(-6, -12.5f, -2, 12, 3, 8, Kind.SKIN_DARK); // darker top of the chest

		b.bone("mantle", "chest", 0, 0, 0, 0, 0, 0).box(-15, -13, -2.5f, 30, 13, 12, Kind.SHAG)

			.box(-12, -15, 3, 24, 14, 9, Kind.SHAG)
			.box(-8, -14, 9, 16, 10, 4, Kind.SHAG);

		for (int side : new int[]{-1, 1}) {
			b.side = side; // fringe hanging off each side of the mantle

			b.bone("mantle_fringe", "mantle", -14.6f, -2, 3, -20, 0, 6).box(0, 0, -5.5f, 0, 14, 12, Kind.SHAG_HANG);
		}
		b.side = 0;

		// --- Exposed ribcage ---
		for (int r = 0; r < 4; r++) {
			// Each rib row sits 2.5 lower and is one pixel narrower: 13, 12, 11, 10.
			b.bone("rib" + r, "chest", 0, -2 - r * 2.5f, -5.2f, 0, 0, 0).box(-6.5f + r * 0.4f, -0.5f, -0.6f, 13 - r, 1, 1, 0.05f, Kind.RIB);
		}
		b.bone("rib_spine", "chest", 0, -6, -5.6f, 0, 0, 0).box(-0.5f, -5, -0.4f, 1, 10, 1, 0.1f, Kind.RIB);

		// --- Quill crest: a middle quill on the mantle with mirrored quills on both sides ---
		float[][] quills = {{0, -14, 6, -40, 0},
			{-3.5f, -13.5f, 7, -48, -14},
			{-7, -12, 6, -40, -34},
			{-2, -10, 10, -62, -6},
			{-6, -8, 9, -64, -28}};
		// Row 0 of quills is the single middle quill; rows 1 to 4 are built once per side.
		b.spike("quill_mid", "mantle", quills[0][0], quills[0][1], quills[0][2], quills[0][3], 0, quills[0][4], 2, 5, Kind.QUILL, Kind.QUILL_TIP);
		for (int side : new int[]{-1, 1}) {
			b.side = side;
			for (int q = 1; q < quills.length; q++) {
				float[] p = quills[q];

				b.spike("quill" + q, "mantle", p[0], p[1], p[2], p[3], 0, p[4], 2, 5, Kind.QUILL, Kind.QUILL_TIP);
			}
		}
		b.side = 0;
		b.spike("quill_low", "abdomen", 0, -9, 7, -70, 0, 0, 2, 4, Kind.QUILL, Kind.QUILL_TIP); // a low quill on the abdomen

		// --- Wings: two-jointed wing bones carrying feather plumes ---
		for (int side : new int[]{-1, 1}) {
			b.side = side;

			b.bone("wing", "chest", -6.5f, -11, 4.5f, -38, -10, -16).box(-1, -1, -1, 2, 13, 2, Kind.SKIN_DARK);

			b.bone("wing_tip", "wing", 0, 12, 0, -26, 0, 0).box(-0.5f, -0.5f, -0.5f, 1, 12, 1, 0.1f, Kind.SKIN_DARK);

			// feather plumes fanning from the wing and the tip joint
			for (int f = 0; f < 3; f++) {
				b.bone("plume" + f, "wing", -0.5f, 1 + f * 4, 0.6f + f * 0.4f, 0, 0, 8 + f * 4).box(-10, 0, 0, 13, 21 - f * 2, 0, f == 1 ? Kind.FEATHER_DARK : Kind.FEATHER);
			}

			b.bone("plume_tip", "wing_tip", -0.5f, 1, 0.5f, 0, 0, 6).box(-9, 0, 0, 12, 20, 0, Kind.FEATHER);
		}
		b.side = 0;

		// --- Neck & head ---
		b.bone("neck1", "chest", 0, -10.5f, -3.5f, 22, 0, 0).box(-2.5f, -6, -2.5f, 5, 7, 5, Kind.SKIN)

			.box(-6, -6.5f, -4.5f, 12, 7, 10, Kind.SHAG); // shag collar over the neck root

		for (int i = 0; i < 8; i++) {
			// 22.5, 67.5 ... 337.5: the hackles sit between the axes rather than on them.
			float a = i * 45 + 22.5f; // ring of eight hackles around the neck

			b.bone("hackle" + i, "neck1", 0, -5.5f, 0, 0, a, 0);
			b.bone("hackle" + i + "_f", "hackle" + i, 0, 0, -4.6f, -30, 0, 0).box(-4, -1, 0, 8, 12, 0, i % 2 == 0 ? Kind.SHAG_HANG : Kind.FEATHER_DARK);
		}

		b.bone("neck2", "neck1", 0, -5.5f, 0, -34, 0, 0).box(-2, -6, -2f, 4, 7, 4, Kind.SKIN);

		b.bone("head", "neck2", 0, -5.5f, 0, -54, 0, 0)

			.box(-6, -10, -6.5f, 12, 10, 13, Kind.SKULL) // tall braincase
			.box(-5, -12.5f, -5.5f, 10, 3, 11, Kind.SKULL) // sagittal bone crest
			.box(-3.5f, -13.5f, -3.5f, 7, 1, 7, Kind.SKULL) // swollen crest mound
			.box(-6, -10.5f, -7.5f, 12, 3, 1, Kind.SKULL) // supraorbital brow bar
			.box(-4.5f, -1, -8.5f, 9, 4, 8, Kind.SKULL) // deep predator jaw
			.box(-5.3f, -7.3f, -6.9f, 2, 2, 1, Kind.SOCKET).box(3.3f, -7.3f, -6.9f, 2, 2, 1, Kind.SOCKET); // eye sockets
		for (int side : new int[]{-1, 1}) {
			b.side = side;
			b.bone("cheek", "head", -6, -5, -1, 0, 0, 0).box(-1.5f, -3.5f, -4.5f, 2, 7, 9, Kind.SKULL);
		}
		b.side = 0;

		b.bone("beak", "head", 0, -4.5f, -6.8f, 50, 0, 0).box(-3.5f, -3, -7, 7, 7, 7, Kind.BEAK) // wide raptor beak
		.bone("beak_hook", "beak", 0, 0.5f, -6.5f, 40, 0, 0).box(-2.5f, -2.5f, -6, 5, 5, 6, Kind.BEAK).bone("beak_point", "beak_hook", 0, 0.5f, -5.5f, 45, 0, 0).box(-1.5f, -1.5f, -4, 3, 3, 4, Kind.BEAK).bone("jaw", "head", 0, 2.6f, -6.5f, 34, 0, 0).box(-2.5f, 0, -5, 5, 2, 6, -0.05f, Kind.BEAK);
		float[][] comb = {{-4.5f, -16, 4}, {-1.5f, -2, 5}, {1.5f, 12, 5}, {4, 26, 4}};
		for (int i = 0; i < comb.length; i++) {
			// The third column is the spike step, cast to int; the outer comb spikes are shorter
			// (4) than the inner ones (5).
			b.spike("comb" + i, "head", 0, -13, comb[i][0], comb[i][1], 0, 0, 2, (int) comb[i][2], Kind.COMB, Kind.QUILL_TIP);
		}

		for (int side : new int[]{-1, 1}) {
			b.side = side;

			// temple horns curving out in three segments, with a barb
			b.bone("horn", "head", -5.6f, -7, 1, 0, 18, -84).box(-2, -9, -2, 4, 9, 4, Kind.HORN);
			b.bone("horn_mid", "horn", 0, -8.6f, 0, 0, 0, 6).box(-1.5f, -9, -1.5f, 3, 9, 3, 0.2f, Kind.HORN);
			b.bone("horn_tip", "horn_mid", 0, -8.8f, 0, 0, 0, 12).box(-1, -8, -1, 2, 8, 2, 0.2f, Kind.HORN);
			b.spike("horn_barb", "horn", 0, -4.5f, 1.8f, -70, 0, 0, 1, 2, Kind.HORN);

			// fan of quills bursting from the side of the head
			float[] burst = {-24, -48, -112, -138};
			for (int s = 0; s < burst.length; s++) {
				// X alternates -3.5 and -4.5, the first two quills sit higher, and the middle two
				// are longer (step 6).
				b.spike("burst" + s, "head", -3.5f - s % 2 * 1, s < 2 ? -9 : -3, 4.5f, 24, 0, burst[s], 2, s == 1 || s == 2 ? 6 : 5, Kind.QUILL, Kind.QUILL_TIP);
			}
			// gold ring with a hanging hoop on each side of the head
			b.bone("ring", "head", -6.3f, -3, -1, 0, 0, 0).box(-0.5f, 0, -0.5f, 1, 2, 1, -0.2f, Kind.GOLD);

			// Four thin bars form a square hoop: two along X at z -0.5 and 3.5, two along Z at x
			// -2.5 and 1.5.
			b.bone("hoop", "ring", 0, 2, 0, 0, 90, 45).box(-2.5f, -0.5f, -0.5f, 5, 1, 1, -0.1f, Kind.GOLD).box(-2.5f, -0.5f, 3.5f, 5, 1, 1, -0.1f, Kind.GOLD).box(-2.5f, -0.5f, 0.5f, 1, 1, 3, -0.1f, Kind.GOLD).box(1.5f, -0.5f, 0.5f, 1, 1, 3, -0.1f, Kind.GOLD);
		}
		b.side = 0;

		// === Arms: long shag-sleeved arms ending in four clawed fingers and a thumb ===
		for (int side : new int[]{-1, 1}) {
			b.side = side;

			b.bone("shoulder", "chest", -8.5f, -9, -0.5f, 0, 0, 0).box(-3.5f, -2.5f, -3, 5, 5, 6, Kind.SKIN_DARK) // shoulder joint

				.box(-5, -5, -4, 8, 8, 9, Kind.SHAG); // shag over the shoulder

			b.bone("arm", "shoulder", -1.5f, 1, 0, -52, 0, 30).box(-1.5f, -1, -1.5f, 3, 18, 3, Kind.SKIN).box(0, 2, 1, 0, 15, 6, Kind.SHAG_HANG) // shag sleeve hanging off the bare arm

				.box(-3, 3, 1.6f, 6, 13, 0, Kind.SHAG_HANG);

			b.bone("arm_tuft", "arm", 0, 14, 1.5f, 60, 0, 0).box(-1.5f, 0, 0, 3, 0, 7, Kind.FEATHER);

			b.bone("forearm", "arm", 0, 17, 0, -18, 0, -6).box(-1.5f, -0.5f, -1.5f, 3, 18, 3, Kind.SKIN).box(0, 1, 1, 0, 14, 6, Kind.SHAG_HANG) // shag sleeve hanging off the bare forearm

				.box(-3, 1, 1.6f, 6, 12, 0, Kind.SHAG_HANG);

			b.bone("hand", "forearm", 0, 17.5f, 0, 30, 0, 0).box(-2, -0.5f, -1.5f, 4, 4, 3, Kind.SKIN_DARK);

			// 4 long fingers + an opposed thumb claw, all curved inward to close like a hand
			float[] fingerX = {-1.5f, -0.5f, 0.5f, 1.5f};
			float[] fingerYaw = {-10, -3, 3, 10};
			for (int f = 0; f < 4; f++) {
				String n = "finger" + f;

				b.bone(n, "hand", fingerX[f], 3.2f, 0, 18, fingerYaw[f], (f - 1.5f) * 6).box(-0.5f, -0.5f, -0.5f, 1, 6, 1, 0.15f, Kind.SKIN_DARK);

				b.bone(n + "_claw", n, 0, 5.5f, 0, 34, 0, 0).box(-0.5f, -0.5f, -0.5f, 1, 4, 1, 0.08f, Kind.CLAW);
			}

			b.bone("thumb", "hand", 2, 1.5f, -1, 20, 0, -40).box(-0.5f, -0.5f, -0.5f, 1, 4, 1, 0.1f, Kind.CLAW);
		}
		b.side = 0;

		// Great sword held in the right hand. The whole blade group hangs off the right_hand bone, so
		// grip, hook, body and tip always move as one weapon.
		b.bone("blade", "right_hand", 0, 3, -0.5f, 180, 0, 0)
			.box(-1, -5, -1, 2, 10, 2, 0.1f, Kind.BLADE_GRIP)
			.box(-2.5f, -7, -3, 5, 2, 6, Kind.BONE);
		b.bone("blade_hook", "blade", 0, 4.6f, 0, -62, 0, 0)
			.box(-1, -0.5f, -1, 2, 4, 2, 0.05f, Kind.BONE);
		b.bone("blade_hook2", "blade_hook", 0, 3.4f, 0, -78, 0, 0)
			.box(-0.5f, -0.5f, -0.5f, 1, 3, 1, 0.1f, Kind.BONE);
		b.bone("blade_body", "blade", 0, -7, 0, 0, 0, 0)
			.box(-1, -18, -3.5f, 2, 18, 6, Kind.BLADE)
			.box(-0.5f, -16, 2.5f, 1, 14, 1, Kind.BLADE)
			.box(-0.5f, -4.5f, -4.5f, 1, 2, 1, Kind.BLADE).box(-0.5f, -9, -4.5f, 1, 2, 1, Kind.BLADE).box(-0.5f, -13.5f, -4.5f, 1, 2, 1, Kind.BLADE).box(-0.5f, -17.5f, -4.5f, 1, 2, 1, Kind.BLADE);
		b.bone("blade_far", "blade_body", 0, -18, 0, 8, 0, 0)
			.box(-1, -16, -3, 2, 16, 5, -0.05f, Kind.BLADE)
			.box(-0.5f, -14, 2, 1, 12, 1, Kind.BLADE)
			.box(-0.5f, -4, -4, 1, 2, 1, Kind.BLADE).box(-0.5f, -8.5f, -4, 1, 2, 1, Kind.BLADE).box(-0.5f, -13, -4, 1, 2, 1, Kind.BLADE);
		b.bone("blade_tip", "blade_far", 0, -16, 0, -12, 0, 0)
			.box(-0.5f, -7, -2.5f, 1, 7, 4, 0.1f, Kind.BLADE);

		// Insertion order is kept, and build() adds every parent before its children.
		return new ArrayList<>(b.bones.values());
	}

	/** Turns the texture partner groups into one UV job each, shelf packed into the shared atlas */
	private static void pack(List<Bone> bones) {
		Map<String, List<Box>> byShare = new LinkedHashMap<>();
		for (Bone bone : bones)
			for (Box box : bone.boxes)
				byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
		List<Box> order = new ArrayList<>();
		for (List<Box> group : byShare.values())
			order.add(group.get(0));
		// Shelf packing: tallest first, then widest, so each row's height is set by its first box.
		// The sort is stable, so ties keep bone order.
		order.sort(Comparator.comparingInt(Box::texHeight).reversed().thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

		// Box does not override equals or hashCode, so these keys match by identity.
		Map<Box, int[]> places = new HashMap<>();
		int x = 0, y = 0, rowHeight = 0;
		for (Box box : order) {
			// Each slot is one pixel larger than the net in both directions, so neighbouring nets
			// never touch.
			int w = box.texWidth() + 1, h = box.texHeight() + 1; // 1px guard band per cube
			// A box that does not fit the rest of the row opens a new shelf below the tallest box
			// of the current row.
			if (x + w > TEX_W) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (y + h > TEX_H)
				throw new IllegalStateException("The Duskveil's texture is full");

			places.put(box, new int[]{x, y});
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// Mirrored partners borrow the already-placed neighbour's UVs, so both sides cost atlas space once
		for (List<Box> group : byShare.values()) {
			// The first box of each group is the one that was placed; the rest of its group reuse
			// its UVs.
			int[] place = places.get(group.get(0));
			for (Box box : group) {
				box.u = place[0];
				box.v = place[1];
			}
		}
	}

	private DuskveilShapes() {
	}

	/** Names of the bones that make up the blade */
	public static final String[] BLADE = {"blade", "blade_hook", "blade_hook2", "blade_body", "blade_far", "blade_tip"};
}
