package com.elneren.wukong.client.boss.motherofstones;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Box models of the Mother of Stones and her two smaller companions, with their places on the texture sheets.
 * <p>
 * Each model is built once. Boxes that share a texture (such as the mirrored halves of a pair) also share a
 * place on the sheet.
 */
public final class MotherOfStonesShapes {
  /** Width of the Mother's texture sheet. */
  public static final int TEX_W = 256;
  /** Height of the Mother's texture sheet. */
  public static final int TEX_H = 256;
  /**
   * skip
   */
  public static final int PAINT = 4;
  /** Width of the texture sheet of the smaller models. */
  public static final int GUARD_TEX_W = 128;
  /** Height of the texture sheet of the smaller models. */
  public static final int GUARD_TEX_H = 128;

  /** The material a box is made of: this is what the texture is painted with. */
  public enum Kind { STONE, STONE_DARK, STONE_TOP, HEAD, CLAW, CRYSTAL, CRYSTAL_BASE, PALE_ROCK, PALE_QUARTZ, PALE_LEG, PALE_FOOT, WHISKER, POISE_RIND, POISE_QUARTZ, POISE_LEG, POISE_FOOT }

  /** A part: it turns around its point and drags every part under it in its motion. */
  public static final class Bone {
    /**
     * Bones made inside Builder.sides carry a right_ or left_ prefix. parent is null only for the
     * root bone "whole".
     */
    public final String name;
    public final String parent;
    /**
     * Pivot point and rotations in degrees. For left-side bones px, ry and rz are already negated.
     */
    public final float px, py, pz, rx, ry, rz;
    public final List<Box> boxes = new ArrayList<>();

    Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
      this.name = name; this.parent = parent;
      this.px = px; this.py = py; this.pz = pz;
      this.rx = rx; this.ry = ry; this.rz = rz;
    }
  }

  public static final class Box {
    /**
     * The box spans x to x + w, y to y + h and z to z + d from the bone's pivot. share is a bone
     * name (in its right_ form for left bones made in sides) plus the box index, e.g. right_thigh#1.
     */
    public final float x, y, z; public final int w, h, d; public final float grow; public final boolean mirror;
    public final Kind kind; public final String share;
    /** This box's place on the sheet, assigned together with those of the boxes that share its texture. */
    public int u, v;

    Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
      this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
      this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
    }

    /** Width of the area the unfolded box takes on the sheet. */
    public int texWidth() { return 2 * (w + d); }
    /** Height of the area the unfolded box takes on the sheet. */
    public int texHeight() { return d + h; }
  }

  /**
   * Each is built on first request and kept, so every caller gets the same list.
   */
  private static List<Bone> mother;
  private static List<Bone> pale;
  private static List<Bone> poise;

  /**
   * Synchronized so the model is built and packed only once, and u and v are filled before any
   * caller sees the list.
   */
  public static synchronized List<Bone> bones() {
    if (mother == null) { mother = buildMother(); pack(mother, TEX_W, TEX_H); }
    return mother;
  }

  public static synchronized List<Bone> paleBones() {
    if (pale == null) { pale = buildPale(); pack(pale, GUARD_TEX_W, GUARD_TEX_H); }
    return pale;
  }

  public static synchronized List<Bone> poiseBones() {
    if (poise == null) { poise = buildPoise(); pack(poise, GUARD_TEX_W, GUARD_TEX_H); }
    return poise;
  }

  // ================= builder =================

  /**
   * Collects the bones in order. Parts written inside {@link #sides(Runnable)} are created once per side,
   * mirrored for the left one.
   */
  static final class Builder {
    /**
     * Insertion order is build order, and pack sees boxes in this order. A name used twice keeps
     * its first position but holds the later bone.
     */
    final Map<String, Bone> bones = new LinkedHashMap<>();
    Bone current;
    /**
     * 0 outside sides, -1 while writing the right side, 1 for the left.
     */
    int side = 0;
    String sideName = "";

    Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
      String full = side == 0 ? name : sideName + name;
      // Inside sides a parent is looked up with the side prefix first. If no such bone exists yet,
      // it falls back to the plain name, so right_thigh hangs from hips.
      String fullParent = parent == null ? null : side == 0 || !bones.containsKey(sideName + parent) ? parent : sideName + parent;
      // Left bones are mirrored in the x = 0 plane: px, ry and rz change sign, rx does not.
      float sx = side > 0 ? -1 : 1;
      current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
      bones.put(full, current);
      return this;
    }

    Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
      return box(x, y, z, w, h, d, 0, kind);
    }

    Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
      // Left boxes made inside sides share their texture place with the matching right boxes.
      String baseName = side > 0 && current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
      // The key depends only on the bone name and the box index, so the second box of left_thigh
      // gets right_thigh#1. The index is taken before adding, so a bone's first box is #0.
      String share = baseName + "#" + current.boxes.size();
      // The range x .. x + w becomes -x - w .. -x, so x = -2.5, w = 1 turns into 1.5. A box needs
      // a bone written first, because current is null until then.
      if (side > 0) current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
      else current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
      return this;
    }

    /** Writes what follows for the right side and then for the left. */
    void sides(Runnable each) {
      // Right goes first, so its boxes lead each shared group, and left bones find the left_
      // parents made earlier in the same pass.
      for (int s : new int[]{-1, 1}) {
        side = s;
        sideName = s < 0 ? "right_" : "left_";
        each.run();
      }
      side = 0;
      sideName = "";
    }
  }

  // ================= mother of stones =================

  /** The boss itself. Rotations are in degrees; the head points along -z. */
  private static List<Bone> buildMother() {
    Builder b = new Builder();

    b.bone("whole", null, 0, 24, 12, 0, 0, 0);

    b.bone("body", "whole", 0, -11, 6, -6, 0, 0)
        .box(-13, -11, -12, 26, 21, 26, Kind.STONE)
        .box(-11, -15, -9, 22, 5, 20, Kind.STONE_TOP)
        .box(-7, -17, -5, 14, 3, 13, Kind.STONE_TOP)
        .box(-14.5F, -6, -10, 29, 14, 22, Kind.STONE);             // the belly, hung low

    b.bone("rump", "body", 0, 0, 13, 10, 0, 0)
        .box(-12, -9, -2, 24, 17, 11, Kind.STONE)
        .box(-9, -12, 0, 18, 4, 8, Kind.STONE_TOP);

    // Written once and made twice: right_haunch at x -12.5 with rz 6, and left_haunch at 12.5 with
    // rz -6.
    b.sides(() -> b.bone("haunch", "body", -12.5F, 3, 8, 0, 0, 6)
        .box(-4, -6, -8, 8, 13, 16, Kind.STONE)
        .box(-3.5F, 5, -12, 7, 3, 10, Kind.STONE_DARK));

    // The neck bows down and forward: that carries the head over the front of the body.

    b.bone("neck", "body", 0, -6, -11, 40, 0, 0)
        .box(-8, -7, -11, 16, 13, 13, Kind.STONE);

    b.bone("head", "neck", 0, 2, -10, -32, 0, 0)
        .box(-9, -8, -16, 18, 15, 16, Kind.HEAD)
        .box(-10, -6, -15, 20, 11, 14, Kind.HEAD)
        .box(-7, -10, -14, 14, 3, 12, Kind.HEAD)
        .box(-7.5F, -6.5F, -17, 15, 10, 2, Kind.HEAD);             // the face

    b.bone("jaw", "head", 0, 6, -3, 4, 0, 0)
        .box(-7.5F, -1, -13.5F, 15, 4, 13, Kind.STONE_DARK);       // a low jaw

    // Quartz clusters on both sides of the head and under the jaw.

    crystals(b, "crown_right", "head", -6.5F, -8.5F, -9, -20, 0, 28, 1.0F);
    // crown_left is not made inside sides, so it is not mirrored, and its shards get texture
    // places of their own.
    crystals(b, "crown_left", "head", 6.5F, -8.5F, -8, -14, 0, -32, 1.1F);
    crystals(b, "chin", "jaw", 0.5F, 1.5F, -12, 112, 0, 6, 0.9F);

    // The left arm reaches forward and down to the ground.

    b.bone("left_arm", "body", 13, -4, -8, -35, 0, -16)
        .box(-5, -3, -5, 10, 16, 10, Kind.STONE);
    b.bone("left_forearm", "left_arm", 0, 14, 0, -38, 0, 12)
        .box(-4.5F, -1, -4.5F, 9, 15, 9, Kind.STONE);

    b.bone("left_hand", "left_forearm", 0, 14, 0, 70, 0, 0)
        .box(-6, -1.5F, -8, 12, 4, 10, Kind.STONE);

    // Four fingers with claws, fanned out across the hand.
    for (int i = 0; i < 4; i++) {
      // Fingers sit at x -4.5, -1.5, 1.5 and 4.5, turned by 12, 4, -4 and -12 degrees about y.
      float x = -4.5F + i * 3;
      float spread = (i - 1.5F) * 8;
      b.bone("left_finger" + i, "left_hand", x, 0.5F, -7, 18, -spread, 0)
          .box(-1.25F, -1.25F, -6.5F, 3, 3, 7, Kind.STONE);
      b.bone("left_claw" + i, "left_finger" + i, 0.25F, 0, -6, 38, 0, 0)
          .box(-1, -1, -4, 2, 2, 4, Kind.CLAW);
    }

    // The right arm is shorter, has no hand and a darker forearm.
    b.bone("right_arm", "body", -13, -2, -6, -20, 0, 22)
        .box(-5, -3, -5, 10, 14, 10, Kind.STONE);
    b.bone("right_forearm", "right_arm", 0, 12, 0, -60, 0, -10)
        .box(-4.5F, -1, -4.5F, 9, 13, 9, Kind.STONE_DARK);
    // Bones come out in build order. In these models each parent is made before the bones under
    // it.
    return new ArrayList<>(b.bones.values());
  }

  // ================= crystals

  /** A crystal cluster: a base with seven shards on it, their lengths scaled by {@code size}. */
  private static void crystals(Builder b, String name, String parent, float x, float y, float z, float rx, float ry, float rz, float size) {
    b.bone(name, parent, x, y, z, rx, ry, rz)
        .box(-3.5F, -2, -3.5F, 7, 3, 7, Kind.CRYSTAL_BASE);        // the base

    // Each shard: x offset, x rotation, z rotation, length.
    float[][] points = {
        {0, 0, 0, 9},
        {-2.2F, 18, 25, 7}, {2.2F, -20, -22, 7},
        {0.5F, 30, -40, 6},
        {-1, -32, 45, 6},
        {1.5F, 8, 60, 5},
        {-2, -10, -65, 5}
    };
    for (int i = 0; i < points.length; i++) {
      float[] p = points[i];
      // The scaled length is rounded to whole units: 9 at size 1.1 gives 10, and 7 at size 0.9
      // gives 6.
      int len = Math.round(p[3] * size);
      // The first shard is the central one, and it is thicker.
      int thick = i == 0 ? 3 : 2;
      // The z offset cycles -1.2, 0, 1.2. Each shard box grows from the pivot along -y, centred on
      // x and z.
      b.bone(name + "_p" + i, name, p[0], -1, (i % 3 - 1) * 1.2F, p[1], 0, p[2])
          .box(-thick / 2F, -len, -thick / 2F, thick, len, thick, Kind.CRYSTAL);
    }
  }

  // ================= pale rock =================

  /** The pale one: two legs, a rock body with a quartz crown, and whiskers. */
  private static List<Bone> buildPale() {
    Builder b = new Builder();

    b.bone("whole", null, 0, 13, 0, 0, 0, 0);

    b.bone("hips", "whole", 0, 0, 0, 0, 0, 0)
        .box(-5, -3, -3.5F, 10, 5, 7, Kind.PALE_LEG);

    b.sides(() -> {
      b.bone("thigh", "hips", -3, 1, 0, -18, 0, 8)
          .box(-2.5F, -1, -2.5F, 5, 7, 5, Kind.PALE_LEG)
          .box(-3, 4, -3, 6, 3, 5, Kind.PALE_QUARTZ);             // a band of quartz at the knee

      b.bone("shin", "thigh", 0, 6, 0, 30, 0, -8)
          .box(-2, -0.5F, -2, 4, 6, 4, Kind.PALE_LEG);

      b.bone("foot", "shin", 0, 5, 0, -12, 0, 0)
          .box(-2.5F, -0.5F, -4, 5, 2, 6, Kind.PALE_FOOT)         // the sole
          .box(-2.5F, 0.5F, -5.5F, 1, 1, 2, Kind.PALE_FOOT)
          .box(-0.5F, 0.5F, -6, 1, 1, 2, Kind.PALE_FOOT)
          .box(1.5F, 0.5F, -5.5F, 1, 1, 2, Kind.PALE_FOOT);
    });

    b.bone("body", "hips", 0, -3, 0.5F, 8, 0, 0)                    // it leans forward
        .box(-8, -15, -7, 16, 15, 14, Kind.PALE_ROCK)
        .box(-9, -12, -6, 18, 9, 12, Kind.PALE_ROCK)
        .box(-6, -17, -5, 12, 3, 11, Kind.PALE_ROCK);

    b.bone("crown", "body", -1, -14, -3, -20, 0, -6)
        .box(-5, -3, -4, 10, 4, 8, Kind.PALE_QUARTZ);

    // Quartz shards on the crown: x offset, x rotation, z rotation, length.
    float[][] points = {
        {0, 0, 0, 8},
        {-3.5F, 10, 22, 6}, {3.5F, -8, -24, 6},
        {-1.5F, 35, -10, 5},
        {2, -30, 12, 5},
        {-4, -15, 40, 5},
        {4, 20, -42, 4},
        {0.5F, 50, 5, 4}
    };
    for (int i = 0; i < points.length; i++) {
      float[] p = points[i];
      // These lengths are already whole, so rounding changes nothing.
      int len = Math.round(p[3]);
      int thick = i < 3 ? 3 : 2;
      b.bone("quartz" + i, "crown", p[0], -2, (i % 3 - 1) * 1.5F, p[1], 0, p[2])
          .box(-thick / 2F, -len, -thick / 2F, thick, len, thick, Kind.PALE_QUARTZ);
    }

    whiskers(b, 16);

    return new ArrayList<>(b.bones.values());
  }

  // ================= the whiskers

  /** Three flat, crossed whisker planes on the body, reaching {@code span} to each side. */
  private static void whiskers(Builder b, float span) {
    // A depth of 0 makes a flat plane that takes 4 * span by 12 on the sheet, so 64 by 12 for span
    // 16. The width is truncated if span has a fraction.
    b.bone("whiskers_a", "body", 0, -8, 0, 0, 25, 8).box(-span, -6, 0, (int) (span * 2), 12, 0, Kind.WHISKER);
    b.bone("whiskers_c", "body", 0, -9, 0, 70, 80, 0).box(-span, -6, 0, (int) (span * 2), 12, 0, Kind.WHISKER);
    b.bone("whiskers_b", "body", 0, -8, 0, 0, -40, -10).box(-span, -6, 0, (int) (span * 2), 12, 0, Kind.WHISKER);
  }

  // ================= poise

  private static List<Bone> buildPoise() {
    Builder b = new Builder();

    b.bone("whole", null, 0, 6, 0, 0, 0, 0);

    b.bone("hips", "whole", 0, 0, 0, 0, 0, 0)
        .box(-3.5F, -2, -2.5F, 7, 4, 5, Kind.POISE_LEG);

    b.sides(() -> {
      b.bone("thigh", "hips", -2, 1, 0, -6, 0, 4)
          .box(-1.5F, -0.5F, -1.5F, 3, 10, 3, Kind.POISE_LEG);
      b.bone("shin", "thigh", 0, 9, 0, 12, 0, -4)
          .box(-1, -0.5F, -1, 2, 10, 2, Kind.POISE_LEG);
      b.bone("foot", "shin", 0, 9, 0, -6, 0, 0)
          .box(-1.5F, -0.5F, -3.5F, 3, 1, 5, Kind.POISE_FOOT);
    });

    b.bone("body", "hips", 0, -2, 0, 6, 0, 0)
        .box(-6, -12, -5, 12, 12, 11, Kind.POISE_RIND)
        .box(-5, -13, -4, 10, 2, 9, Kind.POISE_RIND)
        .box(-5, -10, -6, 10, 7, 2, Kind.POISE_QUARTZ);

    // Small quartz points sticking out of the front: x, y, extra x rotation, y rotation.
    float[][] geode = {{-3, -8, 10, -20}, {0, -6, -5, 5}, {3, -8.5F, -15, -25}, {-2, -4, 20, 15}, {2.5F, -4.5F, 25, -10}};
    for (int i = 0; i < geode.length; i++) {
      float[] g = geode[i];
      // Each point is turned 90 degrees in x plus its own extra.
      b.bone("geode" + i, "body", g[0], g[1], -6, 90 + g[2], g[3], 0)
          .box(-1, -4 + (i % 2), -1, 2, 4 - (i % 2), 2, Kind.POISE_QUARTZ);
    }

    b.bone("crown", "body", 0, -11, -2, -25, 0, 0)
        .box(-4, -3, -3, 8, 4, 6, Kind.POISE_QUARTZ);

    float[][] points = {
        {0, 0, 0, 6},
        {-2.5F, 10, 25, 5}, {2.5F, -8, -25, 5},
        {-1, 40, -8, 4},
        {1.5F, -35, 10, 4},
        {-3, -15, 45, 4},
        {3, 20, -45, 3}
    };
    for (int i = 0; i < points.length; i++) {
      float[] p = points[i];
      int len = Math.round(p[3]);
      int thick = i < 3 ? 3 : 2;
      b.bone("quartz" + i, "crown", p[0], -2, (i % 3 - 1) * 1.2F, p[1], 0, p[2])
          .box(-thick / 2F, -len, -thick / 2F, thick, len, thick, Kind.POISE_QUARTZ);
    }

    whiskers(b, 12);
    return new ArrayList<>(b.bones.values());
  }

  // ================= packing =================

  /**
   * Lays the boxes out in rows on a {@code texW} x {@code texH} sheet, tallest first, and gives every box its
   * place. Boxes with the same share key get one common place.
   */
  static void pack(List<Bone> bones, int texW, int texH) {
    // LinkedHashMap keeps the groups in build order, so the stable sort below leaves boxes of
    // equal size in that order.
    Map<String, List<Box>> byShare = new LinkedHashMap<>();
    for (Bone bone : bones) for (Box box : bone.boxes) byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);

    List<Box> order = new ArrayList<>();
    // Only the first box of a group is measured, which is the right one of a mirrored pair. The
    // whole group gets its place, whatever their own sizes.
    for (List<Box> group : byShare.values()) order.add(group.get(0));
    // Tallest first, then widest, so after a row break the first box sets the row's height.
    order.sort(Comparator.comparingInt(Box::texHeight).reversed().thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

    // Keyed by the Box object itself, since Box has no equals of its own.
    Map<Box, int[]> places = new HashMap<>();
    int x = 0, y = 0, rowHeight = 0;
    for (Box box : order) {
      // One spare column and row are left between areas. The body's 26 x 21 x 26 box takes 105 by
      // 48.
      int w = box.texWidth() + 1;
      int h = box.texHeight() + 1;
      if (x + w > texW) {
        x = 0;
        y += rowHeight;
        rowHeight = 0;
      }
      // Throws rather than placing a box below the bottom of the sheet.
      if (y + h > texH) throw new IllegalStateException("The texture is full");
      places.put(box, new int[]{x, y});
      x += w;
      rowHeight = Math.max(rowHeight, h);
    }

    for (List<Box> group : byShare.values()) {
      int[] place = places.get(group.get(0));
      for (Box box : group) { box.u = place[0]; box.v = place[1]; }
    }
  }

  private MotherOfStonesShapes() {
  }
}
