package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Cut-lines along the shell, drawn in each part's own box coordinates so they sit on its faces.
 *
 * Each line lights up at its own tick, then from tick 132 all of them grow to a blaze until the flash.
 *
 * Built deterministically from a fixed seed: a fixed number of straight steps per line, each wandering sideways
 * while marching toward the bottom, so every line is about the same length.
 */
final class BrokenShellSeams {

	/** One cut-line: points along the face (u) and down it (v). */
	private record Seam(String part, int face, float[] box, float[] points, float lights) {
	}

	// {part, {x0,y0,z0, x1,y1,z1}, faces to seam, light-up tick}.
	// Faces: 0 north(z0), 1 south, 2 west, 3 east.
	private static final Object[][] PARTS = {
			{"chest", new float[]{-4.4f, -10.5f, -3.0f, 4.4f, 0.0f, 3.2f}, new int[]{1, 2, 3}, 98f},
			{"right_arm", new float[]{-2.4f, -0.8f, -1.8f, 1.2f, 4.4f, 1.8f}, new int[]{0, 1, 2}, 104f},
			{"left_arm", new float[]{-1.2f, -0.8f, -1.8f, 2.4f, 4.4f, 1.8f}, new int[]{0, 1, 3}, 106f},
			{"right_forearm", new float[]{-1.86f, 0f, -1.86f, 1.86f, 5.6f, 1.86f}, new int[]{0, 1, 2}, 110f},
			{"left_forearm", new float[]{-1.86f, 0f, -1.86f, 1.86f, 5.6f, 1.86f}, new int[]{0, 1, 3}, 112f},
			{"head", new float[]{-3.6f, -6.8f, -3.3f, 3.6f, -0.2f, 3.3f}, new int[]{1, 2, 3}, 116f},
			{"right_leg", new float[]{-2.1f, 0f, -2.1f, 2.1f, 6.5f, 2.1f}, new int[]{0, 2}, 114f},
			{"left_leg", new float[]{-2.1f, 0f, -2.1f, 2.1f, 6.5f, 2.1f}, new int[]{0, 3}, 116f},
			{"right_shin", new float[]{-2.16f, 0f, -2.16f, 2.16f, 6.0f, 2.16f}, new int[]{0, 2}, 120f},
			{"left_shin", new float[]{-2.16f, 0f, -2.16f, 2.16f, 6.0f, 2.16f}, new int[]{0, 3}, 122f},
	};

	/**
	 * Built once, in PARTS order and face order, so reordering either changes every seam drawn.
	 */
	private static final List<Seam> SEAMS = build();
	private static final float LIFT = 0.07f;

	private BrokenShellSeams() {
	}

	private static List<Seam> build() {
		var r = new Random(387701L);
		var out = new ArrayList<Seam>();
		for (Object[] part : PARTS) {
			String name = (String) part[0];
			float[] b = (float[]) part[1];
			float litBase = (float) part[3];
			for (int face : (int[]) part[2]) {
				// North and south faces run u along x; west and east run it along z. v is always
				// y.
				float uMin = face < 2 ? b[0] : b[2], uMax = face < 2 ? b[3] : b[5];
				float vMin = b[1], vMax = b[4];
				// Faces larger than 30 square pixels get three lines. For example, the chest's
				// south face is 8.8 by 10.5, which is 92.4, so it gets 3; the right arm's north
				// face is 3.6 by 5.2, which is 18.7, so it gets 2.
				int seams = (uMax - uMin) * (vMax - vMin) > 30f ? 3 : 2;
				for (int s = 0; s < seams; s++) {
					float inset = 0.3f;
					float u = uMin + inset + r.nextFloat() * (uMax - uMin - 2 * inset);
					float v = vMin + inset;
					// There are 4 or 5 segments, stored as steps+1 interleaved (u, v) pairs.
					int steps = 4 + r.nextInt(2);
					float[] pts = new float[(steps + 1) * 2];
					pts[0] = u;
					pts[1] = v;
					// Each step descends 75–100% of an even share of the inset height. For the
					// chest with 4 steps, that is 9.9 / 4 × 0.75..1, which is 1.86..2.48.
					float goDown = (vMax - vMin - 2 * inset) / steps * (0.75f + 0.25f * r.nextFloat());
					for (int k = 1; k <= steps; k++) {
						// This wanders up to ±22.5% of the face width per step and stays 0.3
						// inside the edges.
						u = Mth.m_14036_(u + (r.nextFloat() - 0.5f) * (uMax - uMin) * 0.45f, uMin + inset, uMax - inset);
						v = Math.min(vMax - inset, v + goDown);
						pts[k * 2] = u;
						pts[k * 2 + 1] = v;
					}
					// The line lights at its part's tick plus up to 10 ticks.
					out.add(new Seam(name, face, b, pts, litBase + r.nextFloat() * 10f));
				}
			}
		}
		return out;
	}

	/**
	 * Converts box pixels to model units at /16, pushing the point LIFT outward off the face
	 * plane.
	 */
	private static Vec3 point(Seam seam, float u, float v) {
		float[] b = seam.box;
		return switch (seam.face) {
			case 0 -> new Vec3(u / 16f, v / 16f, (b[2] - LIFT) / 16f);
			case 1 -> new Vec3(u / 16f, v / 16f, (b[5] + LIFT) / 16f);
			case 2 -> new Vec3((b[0] - LIFT) / 16f, v / 16f, u / 16f);
			default -> new Vec3((b[3] + LIFT) / 16f, v / 16f, u / 16f);
		};
	}

	/**
	 * This is the outward normal, so it must match the side LIFT pushes to in point.
	 */
	private static Vec3 normal(int face) {
		return switch (face) {
			case 0 -> new Vec3(0, 0, -1);
			case 1 -> new Vec3(0, 0, 1);
			case 2 -> new Vec3(-1, 0, 0);
			default -> new Vec3(1, 0, 0);
		};
	}

	/** A flat ribbon lying on the face between two points. */
	private static void strip(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 n, float width, int rgb, float a2) {
		Vec3 along = b.m_82546_(a);
		if (along.m_82556_() < 1.0e-10) return; // clamping can make two neighbouring points coincide
		// width/32 is half of width pixels, so the ribbon's total width is width pixels.
		Vec3 side = along.m_82537_(n).m_82541_().m_82490_(width / 32.0);
		Glow.quad(m, vc, a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), rgb, a2, a2, a2, a2);
	}

	/** Brightness of a line: fades in after its own tick, then every line blazes from tick 132. */
	private static float lit(float cutTime, float age) {
		// This fades in over 10 ticks, and blazes over 132–148. Before 132 a lit line holds at
		// 0.6. At age 140 with cut 100, the value is max(0.8, 0.5), which is 0.8.
		float on = Mth.m_14036_((age - cutTime) / 10f, 0f, 1f);
		float all = Mth.m_14036_((age - 132f) / 16f, 0f, 1f);
		return Math.max(on * (0.6f + 0.4f * all), all);
	}

	/**
	 * Paints the cut-lines. Three passes over all of them — dark channel, gold glow, hot core — each pass
	 * fetching its own buffer once.
	 */
	static void draw(BrokenShellModel<BrokenShellEntity> model, PoseStack ms, MultiBufferSource buffers, float age) {
		// channel ramps in over 30–70, and fade drops to 0 over the last 3 ticks before 152.
		if (age < 30f || age >= 152f) return;
		float channel = Mth.m_14036_((age - 30f) / 40f, 0f, 1f);
		float fade = Mth.m_14036_((152f - age) / 3f, 0f, 1f);
		float pulse = 0.85f + 0.15f * Mth.m_14031_(age * 0.9f);

		for (int pass = 0; pass < 3; pass++) {
			// Passes 0 and 2 both use the CORE buffer; only pass 1 uses GLOW.
			VertexConsumer vc = buffers.m_6299_(pass == 1 ? Glow.GLOW : Glow.CORE);
			// SEAMS is grouped by part, so each part is pushed once per pass. Every push is popped
			// before the next part and after the loop.
			String mounted = null;
			for (Seam seam : SEAMS) {
				float cut = lit(seam.lights, age) * fade;
				// The dark channel draws even unlit lines, because it shows before they light.
				if (pass > 0 && cut <= 0.01f) continue; // an unlit line costs the glow and core passes nothing
				if (!seam.part.equals(mounted)) {
					if (mounted != null) ms.m_85849_();
					ms.m_85836_();
					model.toPart(ms, seam.part);
					mounted = seam.part;
				}
				Matrix4f m = ms.m_85850_().m_252922_();
				Vec3 n = normal(seam.face);
				float[] pts = seam.points;
				for (int i = 0; i + 3 < pts.length; i += 2) {
					Vec3 a = point(seam, pts[i], pts[i + 1]);
					Vec3 b = point(seam, pts[i + 2], pts[i + 3]);
					// The first segment is at full width. For 5 points, the last segment is at
					// 0.7.
					float taper = 1f - 0.5f * i / pts.length; // the line narrows toward its end
					if (pass == 0) {
						// The channel darkens less as the line lights up.
						strip(m, vc, a, b, n, 0.5f * taper, 0x170A05, 0.80f * channel * (1f - cut * 0.7f) * fade);
					} else if (pass == 1) {
						strip(m, vc, a, b, n, (1.2f + 2.6f * cut) * taper, 0xFFA428, 0.85f * cut * pulse);
					} else {
						strip(m, vc, a, b, n, (0.30f + 0.4f * cut) * taper, 0xFFEDB8, 0.95f * cut);
					}
				}
			}
			if (mounted != null) ms.m_85849_();
		}
	}
}
