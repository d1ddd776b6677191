package com.elneren.wukong.client.boss.bullguard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * A pose: per-bone rotations and positions in degrees and model units,
 * built up fluently and turned into animation clips by {@link #clip}.
 */
final class BullPose {

/**
 * Insertion order decides the order clip adds channels.
 */
final Map<String, float[]> rot = new LinkedHashMap<>();
final Map<String, float[]> pos = new LinkedHashMap<>();

static BullPose pose() {
	return new BullPose();
}

BullPose r(final String bone, final float x, final float y, final float z) {
	// A fresh array each call, so poses never share value arrays.
	this.rot.put(bone, new float[] { x, y, z });
	return this;
}

/** Sets both sides, mirrored — the right side is canonical, the left
 * reflects it: pitch shared, yaw and roll flip sign. */
BullPose both(final String bone, final float x, final float y, final float z) {
	this.rot.put("right_" + bone, new float[] { x, y, z });
	this.rot.put("left_" + bone, new float[] { x, -y, -z });
	return this;
}

BullPose p(final String bone, final float x, final float y, final float z) {
	this.pos.put(bone, new float[] { x, y, z });
	return this;
}

/** Sets the pitch of thigh, shin and foot on the right leg, then the left. */
BullPose legs(final float fl, final float fs, final float ff, final float bl, final float bs, final float bf) {
	this.rot.put("right_thigh", new float[] { fl, 0, 0 });
	this.rot.put("right_shin", new float[] { fs, 0, 0 });
	this.rot.put("right_foot", new float[] { ff, 0, 0 });
	this.rot.put("left_thigh", new float[] { bl, 0, 0 });
	this.rot.put("left_shin", new float[] { bs, 0, 0 });
	this.rot.put("left_foot", new float[] { bf, 0, 0 });
	return this;
}

/** A deep copy, so editing it leaves this pose untouched. */
BullPose copy() {
	final BullPose copy = new BullPose();
	// Arrays are cloned; sharing them would let edits to the copy reach this pose.
	this.rot.forEach((bone, v) -> copy.rot.put(bone, v.clone()));
	this.pos.forEach((bone, v) -> copy.pos.put(bone, v.clone()));
	return copy;
}

/** A copy of this pose with every bone of {@code other} laid over it. */
BullPose with(final BullPose other) {
	final BullPose copy = copy();
	// other wins where both set a bone; bones set only here keep their values.
	other.rot.forEach((bone, v) -> copy.rot.put(bone, v.clone()));
	other.pos.forEach((bone, v) -> copy.pos.put(bone, v.clone()));
	return copy;
}

/**
 * Shared default for unset bones; it is only read, never written.
 */
private static final float[] ZERO = { 0, 0, 0 };

/** A copy with the chest and head turned sideways by {@code deg}, on top of their own rotation. */
BullPose shake(final float deg) {
	// With deg 10 the chest yaw gains 10 and the head gets yaw -14 and roll +5 on top of its own.
	final float[] c = this.rot.getOrDefault("chest", ZERO);
	final float[] h = this.rot.getOrDefault("head", ZERO);
	return with(pose()
			.r("chest", c[0], c[1] + deg, c[2])
			.r("head", h[0], h[1] - deg * 1.4f, h[2] + deg * 0.5f));
}

/** {@code frames} are tick, pose pairs; a bone missing from a frame is
 *  keyed at zero there, so every channel has a key in every frame. */
static AnimationDefinition clip(final float len, final boolean loop, final Object... frames) {
	// len is in ticks at 20 per second, so 40 gives a 2-second clip.
	final AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(len / 20f);
	if (loop) {
		b.m_232274_();
	}
	final List<Float> ts = new ArrayList<>();
	final List<BullPose> poses = new ArrayList<>();
	// frames must alternate Number and BullPose; an odd count or a wrong type throws.
	for (int i = 0; i < frames.length; i += 2) {
		ts.add(((Number) frames[i]).floatValue() / 20f);
		poses.add((BullPose) frames[i + 1]);
	}
	final Set<String> rots = new LinkedHashSet<>();
	final Set<String> poss = new LinkedHashSet<>();
	for (final BullPose p : poses) {
		rots.addAll(p.rot.keySet());
		poss.addAll(p.pos.keySet());
	}
	for (final String bone : rots) {
		// Keys follow the order frames were passed in.
		final Keyframe[] keys = new Keyframe[poses.size()];
		for (int i = 0; i < poses.size(); i++) {
			final float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
			keys[i] = new Keyframe(ts.get(i),
					KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
					AnimationChannel.Interpolations.f_232230_);
		}
		b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
	}
	for (final String bone : poss) {
		final Keyframe[] keys = new Keyframe[poses.size()];
		for (int i = 0; i < poses.size(); i++) {
			final float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
			keys[i] = new Keyframe(ts.get(i),
					KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
					AnimationChannel.Interpolations.f_232230_);
		}
		b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
	}
	return b.m_232282_();
}
}
