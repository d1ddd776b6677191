package com.elneren.wukong.client.boss.brokenshell;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The boss's shared sparks: each is a comet tail that shows its velocity, with a bright core at the head.
 *
 * Sparks are analytic: position = origin + v·(1-k^t)/(1-k) - ½·g·t², so every spark for every tick is a pure
 * function of the clock and of when it was thrown.
 */
final class BrokenShellSparks {

	/** Molten — the glow tint; {@link #HOT} is the core. */
	static final int GOLD = 0xFFB838;
	static final int HOT = 0xFFF2C8;

	interface Emitter {
		/** Launch point and initial velocity for one spark thrown at {@code born}. */
		Vec3[] emit(Random r, float born);
	}

	private BrokenShellSparks() {
	}

	/**
	 * Damped travel sums damp^k, capped at 1/(1-damp). Near 1 it becomes t, which avoids dividing
	 * by zero. For damp 0.86 and t 5, this gives about 3.78. Gravity is undamped.
	 */
	private static Vec3 at(Vec3 p0, Vec3 v, double t, double damp, double g) {
		double spent = damp >= 0.9999 ? t : (1.0 - Math.pow(damp, t)) / (1.0 - damp);
		return p0.m_82549_(v.m_82490_(spent)).m_82520_(0.0, -0.5 * g * t * t, 0.0);
	}

	/** One spark: the comet tail shows the velocity, the core is the only bright point. */
	static void spark(Matrix4f m, VertexConsumer vc, Vec3 eye, Vec3 tail, Vec3 head, float size, float a) {
		if (a <= 4e-3f) return;
		a *= Glow.lens(head, eye, 0.9, 2.2);
		if (a <= 4e-3f) return;
		// A zero-length tail would give the ribbon no direction, so one is hung below the head.
		if (head.m_82557_(tail) < 1e-6) tail = head.m_82492_(0.0, size * 0.6, 0.0);
		Glow.ribbon(m, vc, eye, tail, head, size * 0.4f, size * 3.2f, GOLD, 0f, 0.55f * a);
		Glow.ribbon(m, vc, eye, tail, head, 0f, size, HOT, 0f, a);
	}

	/** A persistent stream: spark i is thrown at {@code from + i/rate} over {@code [from, to)}. */
	static void stream(Matrix4f m, VertexConsumer vc, Vec3 eye, float age, float from, float to,
	                   float rate, float life, long seed, Emitter emitter, double damp, double g,
	                   float size, float brightness) {
		// rate must be above 0, because it is used as a divisor below.
		if (age < from || age >= to + life || rate <= 0f) return;
		// Sparks born before age-life are already dead. For example, from 0, rate 2, life 10 and
		// age 25 give first 30 and last 50.
		int first = (int) Math.max(0, Math.floor((age - life - from) * rate));
		int last = (int) Math.floor((Math.min(age, to) - from) * rate);
		for (int i = first; i <= last; i++) {
			float born = from + i / rate;
			float t = age - born;
			if (t < 0f || t >= life || born >= to) continue;
			// Seeding by index keeps each spark identical every frame. Draw order is emitter, then
			// life, then size; reordering reshuffles every spark.
			var r = new Random(seed * 31 + i * 7919L);
			Vec3[] launch = emitter.emit(r, born);
			float life1 = life * (0.6f + 0.4f * r.nextFloat());
			if (t >= life1) continue;
			// Starts at 30%, is full by t 1.05, and reaches zero at its own life.
			float a = brightness * (1f - t / life1) * Math.min(1f, t / 1.5f + 0.3f);
			Vec3 head = at(launch[0], launch[1], t, damp, g);
			// The tail is where the head was 1.6 ticks earlier, never before launch.
			Vec3 tail = at(launch[0], launch[1], Math.max(0.0, t - 1.6), damp, g);
			spark(m, vc, eye, tail, head, size * (0.7f + 0.6f * r.nextFloat()), a);
		}
	}

	/** A one-shot radial burst, {@code age} after it was thrown, lasting {@code life}. */
	static void burst(Matrix4f m, VertexConsumer vc, Vec3 eye, Vec3 origin, float age, int count, long seed,
	                  double speed, float life, Vec3 flatten, float size, float brightness) {
		if (age < 0f || age >= life) return;
		for (int i = 0; i < count; i++) {
			var r = new Random(seed * 131 + i * 104729L);
			// Normalised gaussian components give a direction uniform on the sphere.
			Vec3 dir = new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian());
			// For a unit flatten, this removes 80% of the component along it.
			if (flatten != null) dir = dir.m_82546_(flatten.m_82490_(dir.m_82526_(flatten) * 0.8));
			if (dir.m_82556_() < 1e-6) continue;
			dir = dir.m_82541_();
			// Throws are staggered over the first 1.5 of the burst.
			float thrown = r.nextFloat() * 1.5f;
			float t = age - thrown;
			float life1 = life * (0.55f + 0.45f * r.nextFloat());
			if (t < 0f || t >= life1) continue;
			Vec3 v = dir.m_82490_(speed * (0.55 + 0.9 * r.nextDouble()));
			Vec3 head = at(origin, v, t, 0.86, 0.006);
			Vec3 tail = at(origin, v, Math.max(0.0, t - 1.4), 0.86, 0.006);
			float fade = 1f - t / life1;
			spark(m, vc, eye, tail, head, size * (0.7f + 0.6f * r.nextFloat()), brightness * fade * fade);
		}
	}

	/**
	 * Drifting dust motes in a box around {@code origin}. Each is a flare that fades as it wraps and near the box
	 * edge, and fades out close to the camera.
	 */
	static void dust(Matrix4f m, VertexConsumer core, Vec3 eye, Vec3 origin, float age, int count, long seed,
	                 double radius, double low, double high, int rgb, float brightness) {
		if (brightness <= 4e-3f) return;
		Vec3 wind = new Vec3(0.011, 0.0015, 0.006);
		for (int i = 0; i < count; i++) {
			var r = new Random(seed * 17 + i * 6151L);
			double x0 = (r.nextDouble() * 2 - 1) * radius;
			double y0 = low + r.nextDouble() * (high - low);
			double z0 = (r.nextDouble() * 2 - 1) * radius;
			double speed = 0.6 + r.nextDouble() * 0.8;
			double x = wrap(x0 + wind.f_82479_ * speed * age, radius);
			double z = wrap(z0 + wind.f_82481_ * speed * age, radius);
			double span = high - low;
			// Java % keeps the dividend's sign, so a negative drift is folded back into [0, span).
			double up = (y0 - low + wind.f_82480_ * speed * age) % span;
			if (up < 0) up += span;
			double y = low + up + 0.06 * Math.sin(age * 0.05 + i);
			double edge = Math.min(radius - Math.abs(x), radius - Math.abs(z));
			// Fading near the box walls and ends hides the jump when a mote wraps.
			float fade = Glow.smooth(0, 1.2, edge) * Glow.smooth(0, 0.4, Math.min(up, span - up));
			Vec3 p = origin.m_82520_(x, y, z);
			double dist = p.m_82554_(eye);
			float motion = (float) Mth.m_14008_(dist / 6.0, 0.45, 1.0);
			float size = (0.018f + r.nextFloat() * 0.03f) * motion;
			float a = brightness * fade * (0.5f + 0.5f * r.nextFloat()) * Glow.smooth(2.8, 5.5, dist);
			if (a > 4e-3f) Glow.flare(m, core, eye, p, size, rgb, a);
		}
	}

	/**
	 * Maps v into [-half, half). For half 2, -3 becomes 1.
	 */
	private static double wrap(double v, double half) {
		double w = (v + half) % (half * 2);
		if (w < 0) w += half * 2;
		return w - half;
	}
}
