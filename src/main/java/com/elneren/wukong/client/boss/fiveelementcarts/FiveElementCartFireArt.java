/*
 * Builds a boss's procedural fire and glow effects by writing raw vertices straight into a
 * caller-supplied VertexConsumer, with no state kept between calls. flame draws one textured
 * cross-plane fire, and stream strings several flames along a line to make a jet. glow, ball, ring
 * and cracks draw untextured colour-and-alpha shapes meant for the GLOW render type, which draws
 * in QUADS mode. The textured paths send every vertex through vertex, while the glow shapes write
 * position and colour themselves; sideways, point and hash are the shared geometry and
 * pseudo-random helpers.
 */
package com.elneren.wukong.client.boss.fiveelementcarts;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 火车胜法相的程序化特效：
 * – {@link #flame}：多面交叉的交叉面火焰（火焰贴图，逐帧翻转）。
 * – {@link #ball}/{@link #ring}/{@link #cracks}：蓄力光团、光环、地表裂缝（自发光无贴图）。
 */
final class FiveElementCartFireArt {
	/**
	 * Packed light value written on every flame vertex, so flames are lit the same whatever the
	 * world light is.
	 */
	static final int FULL_BRIGHT = 0xF000F0;

	private FiveElementCartFireArt() {
	}

	// ===== 交叉面火焰 =====

	/**
	 * 沿 {@code up} 的交叉面火焰。{@code yaw} 为起始转角，由 {@code planes} 个面交叉拼出立体火焰；
	 * {@code frame} 决定所用的火焰贴图，并让 UV 在帧间来回翻转。
	 */
	static void flame(PoseStack.Pose pose, VertexConsumer consumer, Vector3f base, Vector3f up,
	                  float width, float height, float yaw, int planes, int frame) {
		// Zero or negative size writes no vertices; a planes value of zero or less also writes
		// nothing, because the loop never runs.
		if (width <= 0.0F || height <= 0.0F) {
			return;
		}
		// The low bit of frame chooses between two sprites, so consecutive frames alternate
		// textures.
		TextureAtlasSprite upright = ((frame & 1) == 0 ? ModelBakery.f_119219_ : ModelBakery.f_119220_).m_119204_();
		float su = upright.m_118409_();
		float eu = upright.m_118410_();
		float sv = upright.m_118411_();
		float ev = upright.m_118412_();
		Matrix4f matrix = pose.m_252922_();
		Matrix3f normal = pose.m_252943_();
		Vector3f top = new Vector3f(up).mul(height).add(base);
		for (int i = 0; i < planes; i++) {
			// The planes share the half turn around up, because each plane already reaches both
			// ways from the axis; with planes = 3 and yaw = 0 they sit at 0, 60 and 120 degrees.
			float angle = yaw + i * (float) Math.PI / planes;
			Vector3f side = sideways(up, angle).mul(width * 0.5F);
			Vector3f v0 = new Vector3f(base).sub(side);
			Vector3f v1 = new Vector3f(base).add(side);
			Vector3f v2 = new Vector3f(top).add(side);
			Vector3f v3 = new Vector3f(top).sub(side);
			// The horizontal UV is mirrored on alternate planes and alternate frames: with i = 0
			// and frame = 0 the base-left corner gets su, and with frame = 1 it gets eu.
			float uA = ((i + frame) & 1) == 1 ? eu : su;
			float uB = uA == su ? eu : su;
			// Each quad is written once and then again in reverse order, so it can be seen from
			// both sides whatever face culling is in use.
			vertex(consumer, matrix, normal, v0, uA, ev);
			vertex(consumer, matrix, normal, v1, uB, ev);
			vertex(consumer, matrix, normal, v2, uB, sv);
			vertex(consumer, matrix, normal, v3, uA, sv);
			vertex(consumer, matrix, normal, v3, uA, sv);
			vertex(consumer, matrix, normal, v2, uB, sv);
			vertex(consumer, matrix, normal, v1, uB, ev);
			vertex(consumer, matrix, normal, v0, uA, ev);
		}
	}

	/** 喷流火柱：从 {@code from} 到 {@code to}，逐段交叉面火焰，幅度随 {@code age} 起伏。 */
	static void stream(PoseStack.Pose pose, VertexConsumer flames, Vector3f from, Vector3f to,
	                   float widthStart, float widthEnd, float age, int seed) {
		Vector3f delta = new Vector3f(to).sub(from);
		float length = delta.length();
		if (length < 0.05F) {
			return;
		}
		Vector3f axis = new Vector3f(delta).div(length);
		// At least three segments, otherwise about one every 0.7 blocks: a length of 3.5 gives 5
		// segments with step 0.7.
		int segments = Math.max(3, (int) (length / 0.7F));
		float step = length / segments;
		for (int i = 0; i < segments; i++) {
			float f = (i + 0.5F) / segments;
			float width = Mth.m_14179_(f, widthStart, widthEnd)
					* (0.85F + 0.25F * Mth.m_14031_(age * 1.7F + i * 1.3F + seed));
			// Each flame starts 0.3 step before its slot and is 1.9 steps tall, so it reaches 1.6
			// steps past its start and neighbouring segments overlap with no gaps.
			Vector3f base = new Vector3f(axis).mul(step * i - step * 0.3F).add(from);
			// Three planes per segment; the frame index changes along the jet and advances once
			// every 2 units of age, so textures flicker both in space and in time.
			flame(pose, flames, base, axis, width, step * 1.9F, age * 0.3F + i * 0.9F + seed, 3, i + (int) (age / 2.0F));
		}
	}

	static Vector3f sideways(Vector3f up, float angle) {
		// The helper axis must not be close to parallel with up, or the cross product would shrink
		// toward zero; the X axis is used when up is nearly vertical.
		Vector3f tangent = Math.abs(up.y) > 0.9F ? new Vector3f(1.0F, 0.0F, 0.0F) : new Vector3f(0.0F, 1.0F, 0.0F);
		Vector3f a = new Vector3f(up).cross(tangent).normalize();
		// a and b are both perpendicular to up and to each other, so angle picks a direction
		// within the plane that crosses up.
		Vector3f b = new Vector3f(up).cross(a).normalize();
		return a.mul(Mth.m_14089_(angle)).add(b.mul(Mth.m_14031_(angle)));
	}

	/**
	 * White, opaque, full-bright, with a fixed (0,1,0) normal taken through the pose's normal
	 * matrix, so every plane shades the same.
	 */
	private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, Vector3f p, float u, float v) {
		consumer.m_252986_(matrix, p.x, p.y, p.z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
	}

	/** 自发光特效所用的渲染类型。 */
	static final RenderType GLOW = GlowType.GLOW;

	/**
	 * Subclassing lets the GLOW builder below refer to RenderType's inherited factory and fields
	 * without qualification; the constructor itself is never called.
	 */
	private static final class GlowType extends RenderType {
		/**
		 * Untextured position-and-colour quads with a 4096 buffer size and the sort flag set to
		 * true.
		 */
		static final RenderType GLOW = m_173215_("wukong_five_element_cart_glow", DefaultVertexFormat.f_85815_,
				VertexFormat.Mode.QUADS, 4096, false, true, RenderType.CompositeState.m_110628_()
						.m_173292_(f_173091_).m_110687_(f_110115_).m_110685_(f_110136_)
						.m_110661_(f_110110_).m_110691_(false));

		private GlowType(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
		                 boolean sort, Runnable setup, Runnable clear) {
			super(name, format, mode, size, crumbling, sort, setup, clear);
		}
	}

	/**
	 * 圆盘光晕：中心为 {@code alpha}，向边缘淡出到 0，正反两面都绘制。
	 */
	static void glow(Matrix4f matrix, VertexConsumer consumer, Vector3f center, Vector3f horizontal,
	                 Vector3f vertical, float radius, int argb, float alpha) {
		// Nothing is drawn when it would be invisible or have no size.
		if (alpha <= 0.0F || radius <= 0.0F) {
			return;
		}
		// The alpha byte of argb is ignored; opacity comes only from alpha. For example,
		// 0xFFAA3300 gives r ≈ 0.667, g = 0.2, b = 0.
		float r = ((argb >> 16) & 0xFF) / 255.0F;
		float g = ((argb >> 8) & 0xFF) / 255.0F;
		float b = (argb & 0xFF) / 255.0F;
		int points = 16;
		for (int i = 0; i < points; i++) {
			float a0 = 6.2831855F * i / points;
			float a1 = 6.2831855F * (i + 1) / points;
			Vector3f p0 = new Vector3f(horizontal).mul(Mth.m_14089_(a0) * radius).add(new Vector3f(vertical).mul(Mth.m_14031_(a0) * radius)).add(center);
			Vector3f p1 = new Vector3f(horizontal).mul(Mth.m_14089_(a1) * radius).add(new Vector3f(vertical).mul(Mth.m_14031_(a1) * radius)).add(center);
			// QUADS mode takes four vertices, so each 22.5-degree wedge repeats the centre to form
			// a triangle; opacity runs from alpha at the centre to 0 at the rim, then the wedge is
			// written again reversed so its back face shows.
			consumer.m_252986_(matrix, center.x, center.y, center.z).m_85950_(r, g, b, alpha).m_5752_();
			consumer.m_252986_(matrix, p0.x, p0.y, p0.z).m_85950_(r, g, b, 0.0F).m_5752_();
			consumer.m_252986_(matrix, p1.x, p1.y, p1.z).m_85950_(r, g, b, 0.0F).m_5752_();
			consumer.m_252986_(matrix, center.x, center.y, center.z).m_85950_(r, g, b, alpha).m_5752_();
			consumer.m_252986_(matrix, center.x, center.y, center.z).m_85950_(r, g, b, alpha).m_5752_();
			consumer.m_252986_(matrix, p1.x, p1.y, p1.z).m_85950_(r, g, b, 0.0F).m_5752_();
			consumer.m_252986_(matrix, p0.x, p0.y, p0.z).m_85950_(r, g, b, 0.0F).m_5752_();
			consumer.m_252986_(matrix, center.x, center.y, center.z).m_85950_(r, g, b, alpha).m_5752_();
		}
	}

	/** 蓄力球：以 {@code center} 为中心、朝向镜头的光晕。 */
	static void ball(PoseStack poseStack, VertexConsumer consumer, Vector3f center,
	                 Quaternionf camera, float radius, int argb, float alpha) {
		// The push here must match the pop at the end, or later rendering would inherit this
		// translation and camera rotation.
		poseStack.m_85836_();
		poseStack.m_252880_(center.x, center.y, center.z);
		poseStack.m_252781_(camera);
		Matrix4f m = poseStack.m_85850_().m_252922_();
		// After the camera rotation, the local X and Y axes face the viewer, so the disc is drawn
		// in that plane around the local origin.
		glow(m, consumer, new Vector3f(), new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f(0.0F, 1.0F, 0.0F),
				radius, argb, alpha);
		poseStack.m_85849_();
	}

	/**
	 * Draws a band spanning 32 segments in the plane of e1 and e2; unlike glow, it does not check
	 * radius.
	 */
	static void ring(Matrix4f matrix, VertexConsumer consumer, Vector3f center, Vector3f e1, Vector3f e2,
	                 float radius, float thickness, int argb, float alpha) {
		if (alpha <= 0.0F) {
			return;
		}
		float r = ((argb >> 16) & 0xFF) / 255.0F;
		float g = ((argb >> 8) & 0xFF) / 255.0F;
		float b = (argb & 0xFF) / 255.0F;
		int segments = 32;
		for (int i = 0; i < segments; i++) {
			float a0 = 6.2831855F * i / segments;
			float a1 = 6.2831855F * (i + 1) / segments;
			for (int side = 0; side < 2; side++) {
				float r0 = radius;
				// One band fades inward and the other outward from the opaque edge at radius:
				// radius 2 with thickness 0.5 gives 1.5 to 2 and 2 to 2.5, and the inner edge is
				// clamped at 0 when thickness is larger than radius.
				float r1 = side == 0 ? Math.max(0.0F, radius - thickness) : radius + thickness;
				Vector3f i0 = point(center, e1, e2, a0, r0);
				Vector3f o0 = point(center, e1, e2, a1, r0);
				Vector3f o1 = point(center, e1, e2, a1, r1);
				Vector3f i1 = point(center, e1, e2, a0, r1);
				// The quad is opaque along the radius edge and transparent along the r1 edge, and
				// it is written in both windings.
				consumer.m_252986_(matrix, i0.x, i0.y, i0.z).m_85950_(r, g, b, alpha).m_5752_();
				consumer.m_252986_(matrix, o0.x, o0.y, o0.z).m_85950_(r, g, b, alpha).m_5752_();
				consumer.m_252986_(matrix, o1.x, o1.y, o1.z).m_85950_(r, g, b, 0.0F).m_5752_();
				consumer.m_252986_(matrix, i1.x, i1.y, i1.z).m_85950_(r, g, b, 0.0F).m_5752_();
				consumer.m_252986_(matrix, i1.x, i1.y, i1.z).m_85950_(r, g, b, 0.0F).m_5752_();
				consumer.m_252986_(matrix, o1.x, o1.y, o1.z).m_85950_(r, g, b, 0.0F).m_5752_();
				consumer.m_252986_(matrix, o0.x, o0.y, o0.z).m_85950_(r, g, b, alpha).m_5752_();
				consumer.m_252986_(matrix, i0.x, i0.y, i0.z).m_85950_(r, g, b, alpha).m_5752_();
			}
		}
	}

	/** 地表发光裂缝：无贴图带状线，由 {@code seed} 决定分岔走向。 */
	static void cracks(Matrix4f matrix, VertexConsumer consumer, float maxRadius, int seed, int argb, float alpha) {
		if (alpha <= 0.0F) {
			return;
		}
		float r = ((argb >> 16) & 0xFF) / 255.0F;
		float g = ((argb >> 8) & 0xFF) / 255.0F;
		float b = (argb & 0xFF) / 255.0F;
		int lines = 7;
		for (int line = 0; line < lines; line++) {
			// The lines are spread evenly at 2π/7 intervals, each pushed by a hashed extra of up
			// to 0.6 radians.
			float base = line * 6.2831855F / lines + hash(seed + line) * 0.6F;
			float px = 0.0F;
			float pz = 0.0F;
			int segments = 4;
			for (int s = 0; s < segments; s++) {
				// Each segment is between 0.8 and 1.3 times a quarter of maxRadius, so a line can
				// end short of maxRadius or go past it.
				float segment = maxRadius / segments * (0.8F + hash(seed + line * 7 + s) * 0.5F);
				// The bend is measured from base, not from the previous segment, so a line zigzags
				// around its base direction instead of curving away: the offset lies within ±0.55
				// radians.
				float bend = (hash(seed + line * 13 + s * 3) - 0.5F) * 1.1F;
				float nx = px + Mth.m_14089_(base + bend) * segment;
				float nz = pz + Mth.m_14031_(base + bend) * segment;
				// Half-width tapers down the line: 0.21 at the first segment and 0.09 at the last.
				float half = 0.16F * (1.0F - (float) s / segments) + 0.05F;
				// (-dz, dx) is perpendicular to the segment; scaled by half / segment, it sets the
				// band's side offset.
				float ox = -(nz - pz) / segment * half;
				float oz = (nx - px) / segment * half;
				consumer.m_252986_(matrix, px - ox, 0.04F, pz - oz).m_85950_(r, g, b, alpha).m_5752_();
				consumer.m_252986_(matrix, px + ox, 0.04F, pz + oz).m_85950_(r, g, b, alpha).m_5752_();
				// The far end is narrowed to 0.6 of the width and alpha × 0.8, so each segment
				// tapers; these quads are written one-sided only.
				consumer.m_252986_(matrix, nx + ox * 0.6F, 0.04F, nz + oz * 0.6F).m_85950_(r, g, b, alpha * 0.8F).m_5752_();
				consumer.m_252986_(matrix, nx - ox * 0.6F, 0.04F, nz - oz * 0.6F).m_85950_(r, g, b, alpha * 0.8F).m_5752_();
				px = nx;
				pz = nz;
			}
		}
	}

	/**
	 * Point at the given angle and radius on the circle that e1 and e2 span around center; the
	 * results are new vectors, so the inputs are left unchanged.
	 */
	private static Vector3f point(Vector3f center, Vector3f e1, Vector3f e2, float angle, float radius) {
		return new Vector3f(e1).mul(Mth.m_14089_(angle) * radius).add(new Vector3f(e2).mul(Mth.m_14031_(angle) * radius)).add(center);
	}

	/**
	 * A deterministic integer hash: int overflow wraps under Java rules and mixes the bits, and
	 * masking off the sign bit keeps the result between 0 and 1.
	 */
	static float hash(int value) {
		int x = value;
		x = (x << 13) ^ x;
		x = x * (x * x * 15731 + 789221) + 1376312589;
		return (x & 0x7FFFFFFF) / 2147483648.0F;
	}
}
