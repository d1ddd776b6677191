package com.elneren.wukong.client.boss.firstprince;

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
 * Compact pose builder for the First Prince animation clips (rotations in degrees;
 * mirrored left side = {x, -y, -z}). Parts left out of a frame keyframe to zero.
 */
final class FPPose {

	/**
	 * Part name to {x, y, z} rotation in degrees; insertion order sets the order channels are
	 * added in clip.
	 */
	final Map<String, float[]> rot = new LinkedHashMap<>();
	final Map<String, float[]> pos = new LinkedHashMap<>();

	static FPPose pose() {
		return new FPPose();
	}

	/** Rotate a single part on all three axes. */
	FPPose r(String part, float x, float y, float z) {
		rot.put(part, new float[]{x, y, z});
		return this;
	}

	/** Same local pose on both sides, the left one mirrored (y/z negated). */
	FPPose both(String part, float x, float y, float z) {
		rot.put("right_" + part, new float[]{x, y, z});
		rot.put("left_" + part, new float[]{x, -y, -z});
		return this;
	}

	/** Local position offset (resting position is 0). */
	FPPose p(String part, float x, float y, float z) {
		pos.put(part, new float[]{x, y, z});
		return this;
	}

	/** Both legs at once: pitch of thigh, shin and foot for the right and the left leg. */
	FPPose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot) {
		rot.put("right_thigh", new float[]{rThigh, 0, 0});
		rot.put("right_shin", new float[]{rShin, 0, 0});
		rot.put("right_foot", new float[]{rFoot, 0, 0});
		rot.put("left_thigh", new float[]{lThigh, 0, 0});
		rot.put("left_shin", new float[]{lShin, 0, 0});
		rot.put("left_foot", new float[]{lFoot, 0, 0});
		return this;
	}

	/**
	 * Deep copy: arrays are cloned so a derived pose never writes into a shared base pose.
	 */
	FPPose copy() {
		FPPose pose = new FPPose();
		rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
		pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
		return pose;
	}

	/** Layer {@code other} on top, overriding its parts. */
	FPPose with(FPPose other) {
		// Copies first, so neither this pose nor other changes; other's entries win on shared
		// keys.
		FPPose pose = copy();
		other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
		other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
		return pose;
	}

	/**
	 * This pose with a shake: the chest yawed by {@code amount} and the head turned
	 * the other way and rolled. As a pose it composes with {@link #with(FPPose)}.
	 */
	FPPose shake(float amount) {
		// A part missing from this pose shakes from zero.
		float[] chest = rot.getOrDefault("chest", ZERO);
		float[] head = rot.getOrDefault("head", ZERO);
		// Example: amount 10 on a chest at yaw 5 gives chest yaw 15, head yaw -14 and head roll +5
		// added to the head's own.
		return with(pose()
				.r("chest", chest[0], chest[1] + amount, chest[2])
				.r("head", head[0], head[1] - amount * 1.4F, head[2] + amount * 0.5F));
	}

	/** Build a clip from durationTicks + (keyframeTick, pose) pairs (numbers boxed as Float/Integer). */
	static AnimationDefinition clip(float durationTicks, boolean loop, Object... keyframes) {
		// Durations and keyframe times are given in ticks and divided by 20 to get seconds.
		AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(durationTicks / 20F);
		if (loop) {
			builder.m_232274_();
		}
		List<Float> times = new ArrayList<>();
		List<FPPose> poses = new ArrayList<>();
		// Arguments must alternate number then pose; an odd count fails on the missing pose, and a
		// wrong type throws ClassCastException.
		for (int i = 0; i < keyframes.length; i += 2) {
			times.add(((Number) keyframes[i]).floatValue() / 20F);
			poses.add((FPPose) keyframes[i + 1]);
		}

		// Union of parts over all frames: each such part gets a keyframe at every time, zero where
		// a frame leaves it out, so no part keeps a value from an earlier frame.
		Set<String> rotParts = new LinkedHashSet<>();
		Set<String> posParts = new LinkedHashSet<>();
		for (FPPose pose : poses) {
			rotParts.addAll(pose.rot.keySet());
			posParts.addAll(pose.pos.keySet());
		}
		for (String part : rotParts) {
			Keyframe[] frames = new Keyframe[poses.size()];
			for (int i = 0; i < poses.size(); i++) {
				float[] v = poses.get(i).rot.getOrDefault(part, ZERO);
				frames[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
						AnimationChannel.Interpolations.f_232230_);
			}
			builder.m_232279_(part, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
		}
		for (String part : posParts) {
			Keyframe[] frames = new Keyframe[poses.size()];
			for (int i = 0; i < poses.size(); i++) {
				float[] v = poses.get(i).pos.getOrDefault(part, ZERO);
				frames[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
						AnimationChannel.Interpolations.f_232230_);
			}
			builder.m_232279_(part, new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
		}
		return builder.m_232282_();
	}

	/**
	 * Shared default for absent parts; only read here, never stored in a pose.
	 */
	private static final float[] ZERO = {0, 0, 0};
}
