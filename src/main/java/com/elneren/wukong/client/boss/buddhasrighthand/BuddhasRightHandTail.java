package com.elneren.wukong.client.boss.buddhasrighthand;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

/**
 * Verlet chain for the hand's tail, plus helpers that draw a tail as plates
 * laid along a curve.
 */
final class BuddhasRightHandTail {

/** Number of chain nodes and the distance kept between neighbours. */
static final int NODES = 15;
static final double SPACING = 1.1;

/** Model length of one plate; plates are stretched by segment length over this. */
private static final double PLATE = 0.5625;

/** Node positions this tick and the tick before. */
final Vec3[] now = new Vec3[this.NODES];
final Vec3[] before = new Vec3[this.NODES];
int tick = Integer.MIN_VALUE;
boolean ready;

// ─── laying out ───

/** Lays the nodes in a line from {@code shoulder} along {@code target}, kept above the ground. */
void layOut(final Level level, final Vec3 shoulder, final Vec3 target) {
	// A target shorter than 0.01 has no usable direction, so the chain is laid along +Z instead.
	final Vec3 toward = target.m_82556_() < 1e-4 ? new Vec3(0, 0, 1)
			: target.m_82541_();
	for (int i = 0; i < this.NODES; i++) {
		// Node i starts i * SPACING out, so node 14 lands 15.4 from the shoulder.
		Vec3 p = shoulder.m_82549_(toward.m_82490_(i * SPACING));
		// rest on the ground, but never above the shoulder
		p = new Vec3(p.f_82479_,
				Math.max(groundY(level, p) + radius(i),
						Math.min(p.f_82480_, shoulder.f_82480_)),
				p.f_82481_);
		this.now[i] = p;
		this.before[i] = p;
	}
	this.ready = true;
}

/** Lays the chain straight from {@code shoulder} toward {@code toward}; nodes
 *  that would pass that point are bunched up just beyond it. */
void hangUp(final Vec3 shoulder, final Vec3 toward) {
	final double dist = toward.m_82554_(shoulder);
	final Vec3 dir = dist < 1e-4 ? new Vec3(0, 1, 0)
			: toward.m_82546_(shoulder).m_82490_(1 / dist);
	for (int i = 0; i < this.NODES; i++) {
		// Up to dist each node keeps full spacing; beyond it the overshoot is scaled by 0.05. With
		// dist 5.5, node 10 sits at 5.5 + 5.5 * 0.05 = 5.775 rather than 11.
		final double along = Math.min(i * SPACING, dist + (i * SPACING - dist) * 0.05);
		this.now[i] = shoulder.m_82549_(dir.m_82490_(along));
		this.before[i] = this.now[i];
	}
	this.ready = true;
}

// ─── Verlet ───

/**
 * One physics tick. {@code grip} pins the end node; {@code null} lets it hang
 * free. {@code toward}, if set, pulls the middle node halfway to it.
 */
void step(final Level level, final Vec3 shoulder, final Vec3 grip, final Vec3 toward) {
	// damped Verlet integration with gravity
	final Vec3[] next = new Vec3[this.NODES];
	next[0] = shoulder;
	for (int i = 1; i < this.NODES; i++) {
		// Keeps 0.55 of last tick's movement as velocity, then drops 0.090 for gravity.
		final Vec3 vel = this.now[i].m_82546_(this.before[i]).m_82490_(0.55);
		next[i] = this.now[i].m_82549_(vel).m_82520_(0, -0.090, 0);
	}
	constrain(next, level);

	// pin both ends and relax the links from each side in turn
	if (grip != null) {
		// Each round pulls links back from the grip, then restores exact spacing from the
		// shoulder, so the tip can end short of the grip.
		for (int it = 0; it < 4; it++) {
			if (toward != null) {
				// Node 6 is dragged halfway to toward at the start of every round, before spacing
				// is restored.
				next[6] = next[6].m_165921_(toward, 0.5);
			}
			next[this.NODES - 1] = grip;
			for (int i = this.NODES - 2; i >= 1; i--) {
				next[i] = keep(next[i + 1], next[i]);
			}
			next[0] = shoulder;
			for (int i = 1; i < this.NODES; i++) {
				next[i] = keep(next[i - 1], next[i]);
			}
		}
	}

	// before must take now's values first; copying next in first would wipe out the velocity next
	// tick.
	System.arraycopy(this.now, 0, this.before, 0, this.NODES);
	System.arraycopy(next, 0, this.now, 0, this.NODES);
}

/** Keeps each link at {@link #SPACING} and each node above the ground. */
private void constrain(final Vec3[] n, final Level level) {
	for (int i = 1; i < this.NODES; i++) {
		Vec3 p = keep(n[i - 1], n[i]);
		final double floor = groundY(level, p) + radius(i);
		if (p.f_82480_ < floor) {
			p = new Vec3(p.f_82479_, floor, p.f_82481_);
		}
		n[i] = p;
	}
}

/**
 * Moves p along the anchor-to-p line to exactly SPACING from anchor.
 */
private static Vec3 keep(final Vec3 anchor, final Vec3 p) {
	final Vec3 d = p.m_82546_(anchor);
	final double len = d.m_82553_();
	if (len < 1e-5) {
		return anchor.m_82520_(0, -SPACING, 0); // no direction: hang straight down
	}
	return anchor.m_82549_(d.m_82490_(SPACING / len));
}

/** Node radius — thickest at the base, thinnest at the tip. */
static double radius(final int i) {
	// Node 0 gets 0.66 and node 14 gets 0.42, linear between.
	return 0.42 + 0.24 * (1 - i / (double) (NODES - 1));
}

/** Top of the first solid shape found going down 8 blocks from one block above {@code at}. */
static double groundY(final Level level, final Vec3 at) {
	// Starting one block above lets a node sunk into a block find that block's top.
	final BlockPos.MutableBlockPos cur = BlockPos
			.m_274561_(at.f_82479_, at.f_82480_ + 1, at.f_82481_).m_122032_();
	for (int i = 0; i < 8; i++) {
		final BlockState st = level.m_8055_(cur);
		final VoxelShape shape = st.m_60812_(level, cur);
		if (!shape.m_83281_()) {
			return cur.m_123342_() + shape.m_83297_(Direction.Axis.Y);
		}
		cur.m_122184_(0, -1, 0);
	}
	// With nothing in range the floor is 8 below the point, so the node is not lifted.
	return at.f_82480_ - 8;
}

/** Node position between the last two ticks. */
Vec3 node(final int i, final float partial) {
	return this.before[i].m_165921_(this.now[i], partial);
}

/**
 * Draws one plate from {@code a} to {@code b}, keeping its side axis as close
 * to {@code side} as possible so the band twists smoothly instead of flipping.
 * Returns the side axis used, for the next plate.
 */
static Vec3 plate(final PoseStack pose, final VertexConsumer buf, final ModelPart part, final Vec3 a, final Vec3 b, Vec3 side, final double run,
		final float seg, final int light, final int overlay) {
	final Vec3 dir0 = b.m_82546_(a);
	final double len = dir0.m_82553_();
	if (len < 1e-4) {
		// A zero-length segment draws nothing and hands the side axis on unchanged.
		return side;
	}
	final Vec3 dir = dir0.m_82490_(1 / len);
	// carried axis made perpendicular to this plate's direction
	side = side.m_82546_(dir.m_82490_(side.m_82526_(dir)));
	if (side.m_82556_() < 1e-6) {
		// carried axis parallel to dir — pick a fresh one
		side = Math.abs(dir.f_82480_) < 0.9 ? new Vec3(0, 1, 0).m_82537_(dir)
				: new Vec3(1, 0, 0);
	}
	side = side.m_82541_();
	final Vec3 right = dir.m_82537_(side);

	// basis vectors go in as columns; built directly, no Euler angles
	final Matrix3f rot = new Matrix3f((float) side.f_82479_, (float) side.f_82480_, (float) side.f_82481_,
			(float) right.f_82479_, (float) right.f_82480_, (float) right.f_82481_,
			(float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_);

	pose.m_85836_();
	pose.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
	pose.m_252781_(new Quaternionf().setFromNormalized(rot));
	// scale across by thickness, along so the plate spans the segment
	final float across = (float) (seg * run);
	// Model Z runs along the segment; a 1.1 segment scales it by 1.1 / 0.5625, about 1.96.
	pose.m_85841_(across, across, (float) (len / PLATE));
	part.m_104301_(pose, buf, light, overlay);
	pose.m_85849_();
	return side;
}

/** Brighter of the light at the block and the block above, per channel. */
static int lightAt(final Level level, final Vec3 pos) {
	final BlockPos bp = BlockPos.m_274446_(pos);
	final int lit = LevelRenderer.m_109541_(level, bp);
	final int above = LevelRenderer.m_109541_(level, bp.m_7494_());
	return LightTexture.m_109885_(
			Math.max(LightTexture.m_109883_(lit), LightTexture.m_109883_(above)),
			Math.max(LightTexture.m_109894_(lit), LightTexture.m_109894_(above)));
}

/**
 * Lays the whole string as plates along a cubic Bézier arc rather than the
 * chord, sampled at constant arc length starting from the grip end.
 */
static void curve(final PoseStack pose, final VertexConsumer buf, final ModelPart part, final Level level, final Vec3 origin, final Vec3 shoulder, final Vec3 grip,
		final Vec3 held, Vec3 side, final float seg, final int overlay, final int nodes) {
	// Bow is 0.42 of the shoulder-grip distance, never below 1; 10 apart gives 4.2.
	final double bow = Math.max(1, shoulder.m_82554_(grip) * 0.42);
	// sags below the shoulder and leaves the grip along {@code held}
	final Vec3 p0 = shoulder;
	final Vec3 p1 = shoulder.m_82520_(0, -bow, 0);
	final Vec3 p2 = grip.m_82549_(held.m_82541_().m_82490_(bow));
	final Vec3 p3 = grip;

	// arc-length table over the sampled curve
	final int samples = 48;
	final Vec3[] s = new Vec3[samples + 1];
	final double[] acc = new double[samples + 1];
	for (int i = 0; i <= samples; i++) {
		final double t = i / (double) samples;
		// Control points go in reversed, so t = 0 is the grip and samples run grip to shoulder.
		s[i] = bezier(p3, p2, p1, p0, t);
		acc[i] = i == 0 ? 0 : acc[i - 1] + s[i].m_82554_(s[i - 1]);
	}
	final double len = acc[samples];
	final double step = SPACING;
	for (int i = 0; i < nodes && i * step < len; i++) {
		final Vec3 a = at(s, acc, i * step);
		// past the end of the curve, continue straight up from the shoulder
		final Vec3 b = (i + 1) * step <= len ? at(s, acc, (i + 1) * step)
				: shoulder.m_82520_(0, (i + 1) * step - len, 0);
		// Thickness factor grows from 0.9 at the grip to 1.22 from the tenth plate on.
		final double run = 0.9 + 0.32 * Math.min(1, i / 9.0);
		// Points are relative to origin, so light is sampled at origin + b.
		side = plate(pose, buf, part, b, a, side, run, seg,
				lightAt(level, origin.m_82549_(b)), overlay);
	}
}

private static Vec3 bezier(final Vec3 p0, final Vec3 p1, final Vec3 p2, final Vec3 p3, final double t) {
	final double u = 1 - t;
	return p0.m_82490_(u * u * u)
			.m_82549_(p1.m_82490_(3 * u * u * t))
			.m_82549_(p2.m_82490_(3 * u * t * t))
			.m_82549_(p3.m_82490_(t * t * t));
}

/** Point at arc length {@code a} on the sampled curve. */
private static Vec3 at(final Vec3[] s, final double[] acc, final double a) {
	for (int i = 1; i < s.length; i++) {
		if (acc[i] >= a) {
			final double span = acc[i] - acc[i - 1];
			final double f = span < 1e-6 ? 0 : (a - acc[i - 1]) / span;
			return s[i - 1].m_165921_(s[i], f);
		}
	}
	return s[s.length - 1];
}
}
