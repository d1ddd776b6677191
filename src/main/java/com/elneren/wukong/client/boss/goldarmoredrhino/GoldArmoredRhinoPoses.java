/*
 * Defines a sparse bone pose (rotation and position triples keyed by bone name) and builds the
 * rhino's named poses from it as static constants. The builder methods r, both and p change a pose
 * in place and return it for chaining. The combinators copy, with, plus and mirror always return a
 * new Pose with freshly allocated arrays. Constants are built when the class is initialised, in
 * declaration order, so a constant derived from another (PAW_UP from HEAD_LOW) must come after it.
 * all() finds the constants by reflection and returns them in a map keyed by field name.
 */
package com.elneren.wukong.client.boss.goldarmoredrhino;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Gold Armored Rhino's pose inventory: sparse per-bone rotations and
 * positions, plus the pose algebra (Pose.with / plus / mirror) used to
 * compose them from one another.
 */
public final class GoldArmoredRhinoPoses {

	/** Sparse bone pose: only the bones a pose actually set are present. */
	public static final class Pose {
		/**
		 * A bone absent from either map has no override; LinkedHashMap keeps the order in which
		 * bones were first set.
		 */
		public final Map<String, float[]> rot = new LinkedHashMap<>(); // bone -> [x,y,z] deg
		public final Map<String, float[]> pos = new LinkedHashMap<>(); // bone -> [x,y,z]

		/**
		 * Replaces any earlier rotation for the bone, including one set through both().
		 */
		public Pose r(String bone, float x, float y, float z) {
			this.rot.put(bone, new float[]{x, y, z});
			return this;
		}

		/** One mirrored call setting the right and left variant of a half-bone. */
		public Pose both(String half, float x, float y, float z) {
			this.rot.put("right_" + half, new float[]{x, y, z});
			// Example: both("ear", -4, 0, -3) stores right_ear [-4, 0, -3] and left_ear [-4, 0,
			// 3].
			this.rot.put("left_" + half, new float[]{x, -y, -z}); // left mirrors in y,z
			return this;
		}

		public Pose p(String bone, float x, float y, float z) {
			this.pos.put(bone, new float[]{x, y, z});
			return this;
		}

		/**
		 * Arrays are cloned, so writing into the copy's arrays leaves the source pose untouched.
		 */
		public Pose copy() {
			Pose n = new Pose();
			this.rot.forEach((k, v) -> n.rot.put(k, v.clone()));
			this.pos.forEach((k, v) -> n.pos.put(k, v.clone()));
			return n;
		}

		/** other overlays this pose; other's set values win per bone. */
		public Pose with(Pose other) {
			// Replacement is per bone, not per axis: a bone set in other takes all three of
			// other's values. In PAW_UP, right_fleg becomes [-32, 0, 0], while left_fleg keeps
			// HEAD_LOW's -5.
			Pose n = this.copy();
			other.rot.forEach((k, v) -> n.rot.put(k, v.clone()));
			other.pos.forEach((k, v) -> n.pos.put(k, v.clone()));
			return n;
		}

		/** Additive overlay: values ADD per bone (use small deltas). */
		public Pose plus(Pose other) {
			Pose n = this.copy();
			other.rot.forEach((k, v) -> {
				// A bone missing from this pose counts as zeros, so plus onto an empty pose just
				// copies other's values. In ROAR, hindsUnder(9) adds right_thigh [8.1, 0, 0] to
				// nothing.
				float[] cur = n.rot.getOrDefault(k, new float[3]);
				n.rot.put(k, new float[]{cur[0] + v[0], cur[1] + v[1], cur[2] + v[2]});
			});
			other.pos.forEach((k, v) -> {
				float[] cur = n.pos.getOrDefault(k, new float[3]);
				n.pos.put(k, new float[]{cur[0] + v[0], cur[1] + v[1], cur[2] + v[2]});
			});
			return n;
		}

		/** Left<->right mirror: swaps sides, negates y/z rotation and x position. */
		public Pose mirror() {
			Pose n = new Pose();
			// Bones without a side prefix keep their name but are still negated: TILTED's neck
			// [-4, 26, 0] becomes [-4, -26, 0]. Because the rotation rule matches both(),
			// mirroring a pose built only with both() gives back the same values.
			this.rot.forEach((k, v) -> n.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
			this.pos.forEach((k, v) -> n.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
			return n;
		}

		private static String swap(String bone) {
			// The substring offsets 6 and 5 are the lengths of "right_" and "left_"; only a
			// leading prefix is swapped.
			if (bone.startsWith("right_")) return "left_" + bone.substring(6);
			if (bone.startsWith("left_")) return "right_" + bone.substring(5);
			return bone;
		}
	}

	public static Pose pose() {
		return new Pose();
	}

	// shared combinator: splits a crouch angle over both hind legs (90% thigh, 10% shin)
	public static Pose hindsUnder(float crouch) {
		// Example: crouch 38 gives thigh 34.2 and shin 3.8 on each side.
		return pose().both("thigh", crouch * 0.9f, 0, 0).both("shin", crouch * 0.1f, 0, 0);
	}

	// front legs folded: upper and lower leg angles, with the front feet flexed 10 degrees
	public static Pose frontsTucked(float upper, float lower) {
		// The ffoot value is fixed whatever the arguments. When applied with plus, it adds 10 to
		// any ffoot the base pose already has.
		return pose().both("fleg", upper, 0, 0).both("fshin", lower, 0, 0).both("ffoot", 10, 0, 0);
	}

	public static final Pose STAND = pose(); // rest pose: no bone overrides

	public static final Pose BREATHE = pose().p("whole", 0, 0.3f, 0)
			.r("neck", -1.5f, 0, 0).r("head", 1.0f, 0, 0).r("tail1", 4, 0, 6)
			.both("ear", -4, 0, -3);
	public static final Pose LOOK_UP = pose().r("neck", -9, 0, 0).r("head", -7, 0, 0)
			.both("ear", -8, 0, 0);
	public static final Pose HEAD_LOW = pose().p("whole", 0, -0.4f, 0).r("neck", 6, 0, 0)
			.r("head", 5, 0, 0).both("fleg", -5, 0, 0).both("fshin", 7, 0, 0)
			.both("ear", 10, 0, 0).r("tail1", -10, 0, 0);
	public static final Pose PAW_UP = HEAD_LOW.with(pose().r("right_fleg", -32, 0, 0)
			.r("right_fshin", 58, 0, 0).r("right_ffoot", -8, 0, 0));
	public static final Pose PAW_DOWN = HEAD_LOW.with(pose().r("right_fleg", 12, 0, 0)
			.r("right_fshin", 4, 0, 0).p("whole", 0, -0.7f, 0));

	public static final Pose ROAR = pose().r("whole", -9, 0, 0).p("whole", 0, 0.6f, 0)
			.plus(hindsUnder(9)).both("fleg", 4, 0, 0).r("neck", -22, 0, 0)
			.r("head", -22, 0, 0).r("jaw", 30, 0, 0).both("ear", -16, 0, -8)
			.r("tail1", -20, 0, 0);

	/**
	 * The base pose has no leg bones, so each plus leaves exactly the combinator's values. thigh
	 * is 34.2 and fleg is 12.
	 */
	public static final Pose REAR = pose().r("whole", -38, 0, 0).p("whole", 0, 1.0f, 1.0f)
			.plus(hindsUnder(38)).plus(frontsTucked(12, 52)).r("neck", -6, 0, 0)
			.r("head", -10, 0, 0).r("tail1", 18, 0, 0).r("tail2", 10, 0, 0);
	/**
	 * The overlay's leg values come from adding the combinators to an empty pose, and they then
	 * replace REAR's legs rather than adding to them. thigh becomes 37.8, not 34.2 + 37.8. whole
	 * is replaced too, while neck, head and both tail bones stay as in REAR.
	 */
	public static final Pose REAR_UP = REAR.with(pose().r("whole", -42, 0, 0)
			.p("whole", 0, 1.4f, 1.0f).plus(hindsUnder(42)).plus(frontsTucked(8, 58))
			.r("jaw", 12, 0, 0));
	/**
	 * Front legs are set per side with r, so the two sides differ here, unlike the both() calls
	 * elsewhere.
	 */
	public static final Pose REAR_HIGH = pose().r("whole", -52, 0, 0).p("whole", 0, 1.8f, 1.4f)
			.plus(hindsUnder(50)).r("right_fleg", -14, 0, 0).r("right_fshin", 46, 0, 0)
			.r("left_fleg", 22, 0, 0).r("left_fshin", 62, 0, 0).r("neck", -14, 0, 0)
			.r("head", -12, 0, 0).r("jaw", 22, 0, 0).r("tail1", 24, 0, 0)
			.both("ear", -16, 0, 0);

	public static final Pose SLAM = pose().r("whole", 5, 0, 0).p("whole", 0, -1.4f, 0)
			.both("fleg", -14, 0, 4).both("fshin", 14, 0, 0).both("thigh", -6, 0, 0)
			.both("shin", 8, 0, 0).r("neck", 6, 0, 0).r("head", 3, 0, 0).r("jaw", 10, 0, 0)
			.r("tail1", -14, 0, 0);
	public static final Pose TILTED = pose().r("whole", -14, 0, 0).p("whole", 0, 0.5f, 0.4f)
			.plus(hindsUnder(13)).plus(frontsTucked(4, 20)).r("neck", -4, 26, 0)
			.r("head", 14, 10, -38).r("tail1", 10, 0, 0);
	public static final Pose SWEPT = pose().r("whole", -6, 0, 0).p("whole", 0, 0.2f, 0)
			.plus(hindsUnder(6)).both("fleg", -6, 0, 0).r("neck", -14, -30, 0)
			.r("head", -18, -10, 30).r("jaw", 8, 0, 0).r("tail1", -6, 0, 0);
	public static final Pose DIGGING = pose().r("whole", 0, 0, 0).p("whole", 0, -0.5f, 0)
			.both("fleg", -4, 0, 0).both("fshin", 6, 0, 0).r("neck", -24, 0, 0)
			.r("head", 86, 0, 0).both("ear", 14, 0, 0).r("tail1", -12, 0, 0);
	/**
	 * Inherits DIGGING's ears, fleg, fshin and tail1, replaces whole, neck and head, and adds
	 * thigh and shin, which DIGGING leaves unset.
	 */
	public static final Pose DIGGING_2 = DIGGING.with(pose().r("whole", 2, 0, 0)
			.p("whole", 0, -0.4f, -0.6f).r("neck", -24, 0, 0).r("head", 92, 0, 0)
			.both("thigh", -8, 0, 0).both("shin", 10, 0, 0));

	public static final Pose TOSSING = pose().r("whole", -10, 0, 0).p("whole", 0, 0.6f, 0)
			.plus(hindsUnder(10)).both("fleg", 6, 0, 0).r("neck", -22, 0, 0)
			.r("head", -32, 0, 0).r("jaw", 12, 0, 0).r("tail1", 10, 0, 0);
	public static final Pose GALLOP_1 = pose().r("whole", -3, 0, 0).p("whole", 0, 0.7f, 0)
			.both("fleg", -30, 0, 0).both("fshin", 20, 0, 0).both("thigh", 26, 0, 0)
			.both("shin", -8, 0, 0).r("neck", 4, 0, 0).r("head", 5, 0, 0)
			.r("tail1", -30, 0, 0).r("tail2", -10, 0, 0);
	public static final Pose GALLOP_2 = pose().r("whole", 3, 0, 0).p("whole", 0, -0.3f, 0)
			.both("fleg", 4, 0, 0).both("fshin", 4, 0, 0).both("thigh", 4, 0, 0)
			.both("shin", 14, 0, 0).r("neck", 6, 0, 0).r("head", 4, 0, 0)
			.r("tail1", -26, 0, 0);
	public static final Pose GALLOP_3 = pose().r("whole", 0, 0, 0).p("whole", 0, 0.4f, 0)
			.both("fleg", 28, 0, 0).both("fshin", -4, 0, 0).both("thigh", -28, 0, 0)
			.both("shin", 26, 0, 0).r("neck", 3, 0, 0).r("head", 6, 0, 0)
			.r("tail1", -34, 0, 0);
	public static final Pose GALLOP_4 = pose().r("whole", -1, 0, 0).p("whole", 0, 0.1f, 0)
			.both("fleg", 10, 0, 0).both("fshin", 30, 0, 0).both("thigh", -8, 0, 0)
			.both("shin", 4, 0, 0).r("neck", 5, 0, 0).r("head", 5, 0, 0)
			.r("tail1", -28, 0, 0);
	public static final Pose SKID = pose().r("whole", -7, 0, 0).p("whole", 0, -0.6f, 0.8f)
			.both("fleg", -30, 0, 0).both("fshin", 6, 0, 0).both("thigh", -22, 0, 0)
			.both("shin", 30, 0, 0).r("neck", 2, 0, 0).r("head", 6, 0, 0)
			.r("tail1", -16, 0, 0);

	public static final Pose GATHERED = pose().r("whole", 6, 0, 0).p("whole", 0, -0.6f, 0)
			.both("thigh", -18, 0, 0).both("shin", 22, 0, 0).both("fleg", -6, 0, 0)
			.both("fshin", 6, 0, 0).r("neck", 6, 0, 0).r("head", 4, 0, 0)
			.r("tail1", -34, 0, 0);
	public static final Pose BUCKED = pose().r("whole", 16, 0, 0).p("whole", 0, 1.2f, 0)
			.both("thigh", 72, 0, 0).both("shin", -16, 0, 0).both("hfoot", -10, 0, 0)
			.both("fleg", -16, 0, 0).both("fshin", 12, 0, 0).r("neck", 2, 0, 0)
			.r("head", -4, 0, 0).r("tail1", -52, 0, 0).r("tail2", -10, 0, 0);
	public static final Pose FLINCH = pose().r("whole", -8, 0, -4).p("whole", 0, 0.4f, 0)
			.plus(hindsUnder(8)).both("fleg", 6, 0, 0).r("neck", -24, -10, 0)
			.r("head", -18, 0, 12).r("jaw", 22, 0, 0).both("ear", -14, 0, 0);

	/**
	 * whole is rolled 86 degrees about z and lowered 6.4. Each leg is set per side, and left_shin
	 * is left unset.
	 */
	public static final Pose KNOCKED_A = pose().r("whole", 0, 0, 86).p("whole", 0, -6.4f, 0)
			.r("right_fleg", -28, 0, 0).r("left_fleg", 10, 0, 0)
			.r("right_fshin", 20, 0, 0).r("left_fshin", 30, 0, 0)
			.r("right_thigh", 22, 0, 0).r("left_thigh", -18, 0, 0)
			.r("right_shin", 10, 0, 0).r("neck", 8, 0, 6).r("head", 6, 0, 0)
			.r("jaw", 10, 0, 0).r("tail1", 30, 0, 0);
	/**
	 * Overrides only the listed bones; fshin, right_shin, jaw, tail1 and the whole transform come
	 * from KNOCKED_A.
	 */
	public static final Pose KNOCKED_B = KNOCKED_A.with(pose().r("right_fleg", 6, 0, 0)
			.r("left_fleg", -24, 0, 0).r("right_thigh", -16, 0, 0)
			.r("left_thigh", 20, 0, 0).r("neck", 4, 0, 10).r("head", 10, 0, 0));

	/**
	 * whole roll 38 and drop 3.2 both lie between KNOCKED_A's 86 and -6.4 and STAND's zero values.
	 */
	public static final Pose GET_UP_1 = pose().r("whole", 4, 0, 38).p("whole", 0, -3.2f, 0)
			.both("fleg", -24, 0, 0).both("fshin", 40, 0, 0).both("thigh", -20, 0, 0)
			.both("shin", 30, 0, 0).r("neck", -6, 0, 0).r("head", -6, 0, 0);

	/** Every pose constant, keyed by field name. */
	public static Map<String, Pose> all() {
		// The map's values are the constant Pose objects themselves, not copies. Each call builds
		// a new map.
		Map<String, Pose> m = new LinkedHashMap<>();
		for (Field f : GoldArmoredRhinoPoses.class.getDeclaredFields()) {
			// Only static fields whose declared type is exactly Pose are included, so the static
			// pose() method and other members are skipped.
			if (!Modifier.isStatic(f.getModifiers()) || f.getType() != Pose.class) continue;
			try {
				// A null receiver is used because the fields are static.
				m.put(f.getName(), (Pose) f.get(null));
			} catch (IllegalAccessException e) {
				// Rethrown unchecked so callers need not handle reflection errors.
				throw new IllegalStateException(e);
			}
		}
		return m;
	}

	private GoldArmoredRhinoPoses() {
		// constants only
	}
}
