/*
 * Builds the boss's keyframe animations out of reusable key poses and stores them in a table
 * indexed by action number. A Pose is a set of per-bone rotation and offset triples made with
 * chained setters; arch() turns absolute segment pitches into keyframe additions plus a seg0
 * offset, and with() layers one pose over another. The static key poses are built first, then
 * clip(float, boolean, Object...) converts lists of tick/Pose pairs into animation definitions
 * during static initialisation. Callers read the finished table only through clip(int).
 */
package com.elneren.wukong.client.boss.centipedeguai;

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
 * 妖虫怪的动作库：由若干关键姿态拼出各动作编号对应的关键帧动画。
 * <p>
 * 身体弓形用 {@link #arch(int, float...)} 按各节绝对俯仰角构造，
 * 并平移 seg0 使前 anchor 节的末端位置与静止姿态保持一致。
 */
public final class CentipedeGuaiAnimations {

	/** 单个姿态：各部件欧拉角（度）+ 各部件位置偏移 */
	static final class Pose {
		/**
		 * Bone name to rotation triple in degrees; insertion order is kept so channels are added
		 * in a stable order.
		 */
		final Map<String, float[]> rot = new LinkedHashMap<>();
		/**
		 * Bone name to position offset triple; clip reads this map alongside rot.
		 */
		final Map<String, float[]> pos = new LinkedHashMap<>();
		/** 各部件缩放 */
		final Map<String, float[]> scale = new LinkedHashMap<>();

		/**
		 * Replaces any earlier rotation for the bone rather than adding to it.
		 */
		Pose r(String bone, float x, float y, float z) {
			rot.put(bone, new float[]{x, y, z});
			return this;
		}

		/** 对称设置左右部件（左侧 Y、Z 取反，两侧镜像） */
		Pose both(String bone, float x, float y, float z) {
			// Mirrors across the body, e.g. both("arm", -30, 0, 25) gives right_arm (-30, 0, 25)
			// and left_arm (-30, 0, -25).
			rot.put("right_" + bone, new float[]{x, y, z});
			rot.put("left_" + bone, new float[]{x, -y, -z});
			return this;
		}

		/** 按顺序批量设置各节的 X 旋转（最多 9 节） */
		Pose segs(float... abs) {
			// Only X is set and any earlier rotation for that segment is replaced; values past the
			// ninth are ignored.
			for (int i = 0; i < abs.length && i < 9; i++) {
				rot.put("seg" + i, new float[]{abs[i], 0f, 0f});
			}
			return this;
		}

		/** 设置 seg0 的位置偏移：up 为 Y，back 为 Z */
		Pose front(float up, float back) {
			// Replaces the whole seg0 offset, so it must be the last call that sets seg0's
			// position.
			pos.put("seg0", new float[]{0f, up, back});
			return this;
		}

		/** 在某部件已有旋转上叠加绕 Y 的偏航 */
		Pose yaw(String bone, float yaw) {
			// Missing bones start from zero, and the array is cloned so the stored triple is not
			// changed in place; the map entry itself is replaced, so call this on a copy when the
			// pose is shared.
			float[] r = this.rot.getOrDefault(bone, new float[3]).clone();
			r[1] += yaw;
			rot.put(bone, r);
			return this;
		}

		/** 第 1~8 对腿统一设姿 */
		Pose legs(float hip, float abd, float shin) {
			// Covers pairs 1 to 8 only; the hip goes to X, the spread to Z, and the shin angle is
			// negated, so the right shin gets -shin in Z and the mirrored left one gets +shin.
			for (int i = 1; i < 9; i++) {
				both("leg" + i, hip, 0f, abd);
				both("shin" + i, 0f, 0f, -shin);
			}
			return this;
		}

		Pose p(String bone, float x, float y, float z) {
			pos.put(bone, new float[]{x, y, z});
			return this;
		}

		/**
		 * Deep copy: each triple is cloned, so edits to the copy never reach the source pose.
		 */
		Pose copy() {
			Pose c = new Pose();
			rot.forEach((k, v) -> c.rot.put(k, v.clone()));
			pos.forEach((k, v) -> c.pos.put(k, v.clone()));
			scale.forEach((k, v) -> c.scale.put(k, v.clone()));
			return c;
		}

		/** 合并：other 的部件覆盖本 Pose（用于「在基础姿态上叠加臂/爪」） */
		Pose with(Pose o) {
			// Each bone in o replaces the whole entry, not a sum, so TALL_B's head (34, -8, 0)
			// replaces TALL's (30, 0, 0); neither input is changed.
			Pose c = copy();
			o.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
			o.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
			o.scale.forEach((k, v) -> c.scale.put(k, v.clone()));
			return c;
		}
	}

	/**
	 * Starts an empty pose, which clip treats as zero for every bone, the rest pose.
	 */
	static Pose pose() {
		return new Pose();
	}

	/** 由各节绝对俯仰角构造 Pose：只记录与静止姿态不同的节，并按前 anchor 节的位移补偿 seg0 位置。 */
	static Pose arch(int anchor, float... absPitches) {
		// 目标绝对角：未给出的节沿用静止姿态
		float[] abs = CentipedeGuaiShapes.ABS_PITCH.clone();
		// ABS_PITCH must hold at least nine entries, because the loops below index segments 0 to
		// 8.
		for (int i = 0; i < absPitches.length && i < 9; i++) {
			abs[i] = absPitches[i];
		}
		Pose pose = pose();
		// 绝对角转为相对前一节的角度，再减去静止时的相对角，得到关键帧附加量
		for (int i = 0; i < 9; i++) {
			// Segment 0's pitch is already absolute; each later segment is stored relative to the
			// one before it.
			float relAdd = (i == 0) ? abs[0] : (abs[i] - abs[i - 1]);
			float addAdd = relAdd - CentipedeGuaiShapes.restPitch(i);
			// Segments within 0.01 degrees of rest get no entry, so with() overlays cannot reset
			// them by accident.
			if (Math.abs(addAdd) > 0.01f) {
				pose.rot.put("seg" + i, new float[]{addAdd, 0f, 0f});
			}
		}
		// 每节长 7.5，累加前 anchor 节在静止与目标姿态下的水平/竖直位移
		double zNatAnchor = 0, zRestAnchor = 0, zNat = 0, zNew = 0;
		// anchor must not exceed ABS_PITCH's length; anchor 0 leaves all sums at zero and seg0
		// gets offset (0, 0, 0).
		for (int i = 0; i < anchor; i++) {
			// The cosine sums give the horizontal reach and the sine sums the vertical rise, e.g.
			// one segment pitched 90 degrees adds 0 to the cosine sum and 7.5 to the sine sum.
			zNatAnchor += 7.5 * Math.cos(Math.toRadians(CentipedeGuaiShapes.ABS_PITCH[i]));
			zRestAnchor += 7.5 * Math.sin(Math.toRadians(CentipedeGuaiShapes.ABS_PITCH[i]));
			zNat += 7.5 * Math.cos(Math.toRadians(abs[i]));
			zNew += 7.5 * Math.sin(Math.toRadians(abs[i]));
		}
		// The offset is rest minus target on each axis, which moves seg0 so the end of the first
		// anchor segments stays where it is at rest.
		return pose.front((float) (zRestAnchor - zNew), (float) (zNatAnchor - zNat));
	}

	// ===== 关键姿态库 =====
	// 休息
	static final Pose STAND = pose();

	// 呼吸
	static final Pose BREATHE_A = pose().front(0.4f, 0f).segs(-1f, 0.6f, 0.4f).r("head", 3f, 0f, 0f)
			.both("fang", 0f, 6f, 0f).both("arm", -3f, 0f, 0f);
	/**
	 * Mirror image of BREATHE_A; the idle loop moves between the two.
	 */
	static final Pose BREATHE_B = pose().front(-0.3f, 0f).segs(0.8f, -0.4f, -0.4f).r("head", -2f, 0f, 0f)
			.both("fang", 0f, -4f, 0f).both("arm", 2f, 0f, 0f);

	// 蓄力、跃起、落地
	static final Pose CROUCH = CentipedeGuaiAnimations.arch(4, 22f, 12f, 4f, 0f)
			.with(CentipedeGuaiAnimations.pose().p("whole", 0f, -2.5f, 0f).legs(0f, 10f, -8f).both("arm", -10f, 0f, 10f)
					.both("forearm", 30f, 0f, 0f));
	/**
	 * Same anchor as CROUCH, so the interpolated seg0 offset keeps the first four segments' tip in
	 * place.
	 */
	static final Pose LEAP = CentipedeGuaiAnimations.arch(4, 6f, 4f, 1f, -1f)
			.with(CentipedeGuaiAnimations.pose().legs(-28f, -12f, -18f).both("arm", -55f, 0f, 10f)
					.both("forearm", -20f, 0f, 0f).both("fang", 0f, 20f, 0f));
	static final Pose LANDED = CentipedeGuaiAnimations.pose().p("whole", 0f, -2.5f, 0f)
			.legs(0f, -22f, -16f).both("arm", -35f, 0f, 25f).both("forearm", 25f, 0f, 0f);

	// 人立：各人立姿态共用的腿、臂、头设置
	private static Pose rearExtras(float liftBias) {
		// A larger liftBias raises the arms more, e.g. 15 gives right_arm (-45, 0, 32.5).
		return CentipedeGuaiAnimations.pose().legs(-8f, 8f, 8f).both("arm", -30f - liftBias, 0f, 25f + liftBias * 0.5f)
				.both("forearm", 30f, 0f, 0f).both("fang", 0f, 24f, 0f).r("head", 20f, 0f, 0f);
	}

	/**
	 * REAR and REAR_TOP differ only in pitches and arm lift, so they can alternate before each
	 * slam.
	 */
	static final Pose REAR = CentipedeGuaiAnimations.arch(4, -72f, -62f, -42f, -14f).with(rearExtras(0f));
	static final Pose REAR_TOP = CentipedeGuaiAnimations.arch(4, -80f, -68f, -46f, -15f).with(rearExtras(15f));
	static final Pose REAR_HIGH = CentipedeGuaiAnimations.arch(5, -86f, -82f, -66f, -40f, -12f)
			.with(CentipedeGuaiAnimations.pose().legs(-6f, 14f, 14f).both("arm", -40f, 0f, 45f)
					.both("forearm", 30f, 0f, 0f).both("fang", 0f, 28f, 0f).r("head", 25f, 0f, 0f));

	// 砸地
	static final Pose SLAM = CentipedeGuaiAnimations.arch(4, 28f, 22f, 13f, 5f)
			.with(CentipedeGuaiAnimations.pose().p("whole", 0f, -1f, 0f).legs(-6f, -14f, -12f)
					.both("arm", -55f, 0f, 40f).both("forearm", 35f, 0f, 0f).both("fang", 0f, 10f, 0f)
					.r("head", -10f, 0f, 0f));
	static final Pose SLAM_SAG = CentipedeGuaiAnimations.arch(4, 30f, 24f, 14f, 5f)
			.with(CentipedeGuaiAnimations.pose().p("whole", 0f, -1.5f, 0f).legs(-6f, -16f, -14f)
					.both("arm", -55f, 0f, 42f).both("forearm", 35f, 0f, 0f));

	// 翻倒、仰躺、翻身
	static final Pose TWIST = CentipedeGuaiAnimations.pose().r("whole", 0f, 0f, 100f).p("whole", -19.7f, 18.5f, 0f)
			.legs(-10f, 0f, 0f).both("arm", -60f, 0f, 0f);
	/**
	 * Flipped half a turn around Z and raised 33 so the upside-down body stays above ground.
	 */
	static final Pose ON_BACK_POSE = CentipedeGuaiAnimations.pose().r("whole", 0f, 0f, 180f)
			.p("whole", 0f, 33f, 0f).legs(0f, -20f, 30f).both("arm", -40f, 0f, 20f).r("head", -20f, 0f, 0f);
	static final Pose RIGHTING = CentipedeGuaiAnimations.pose().r("whole", 0f, 0f, 80f).p("whole", -19.7f, 11.4f, 0f)
			.legs(0f, 10f, 0f);

	// 低姿喷吐（B/C 左右偏转）
	static final Pose SPRAY_LOW = CentipedeGuaiAnimations.arch(4, 24f, 14f, 6f, 1f)
			.with(CentipedeGuaiAnimations.pose().r("head", 18f, 0f, 0f).both("fang", 0f, 30f, 0f)
					.both("arm", -20f, 0f, 14f));
	/**
	 * The copy shields SPRAY_LOW from yaw's in-place edit; the later head overlay replaces
	 * SPRAY_LOW's head entry completely.
	 */
	static final Pose SPRAY_LOW_B = SPRAY_LOW.copy().yaw("seg0", 6f).with(CentipedeGuaiAnimations.pose().r("head", 20f, 6f, 0f));
	static final Pose SPRAY_LOW_C = SPRAY_LOW.copy().yaw("seg0", -6f).with(CentipedeGuaiAnimations.pose().r("head", 20f, -6f, 0f));

	// 高姿喷吐（B/C 左右转头）
	static final Pose TALL = CentipedeGuaiAnimations.pose().p("whole", 0f, 7f, 0f).legs(0f, -12f, -22f).r("head", 30f, 0f, 0f)
			.both("fang", 0f, 30f, 0f).both("arm", 10f, 0f, -10f).both("forearm", -20f, 0f, 0f);
	/**
	 * with() returns a new pose, so TALL stays unchanged for later frames.
	 */
	static final Pose TALL_B = TALL.with(CentipedeGuaiAnimations.pose().r("head", 34f, -8f, 0f).p("whole", 0f, 7.5f, 0f));
	static final Pose TALL_C = TALL.with(CentipedeGuaiAnimations.pose().r("head", 34f, 8f, 0f).p("whole", 0f, 7.5f, 0f));

	// 冲刺弓形与坠落
	static final Pose ARCH = CentipedeGuaiAnimations
			.arch(0, 34f, 28f, 14f, -6f, -22f, -30f, -34f, -40f, -48f).with(CentipedeGuaiAnimations.pose().legs(10f, 4f, 0f).both("arm", -10f, 0f, 10f));
	static final Pose DASH = CentipedeGuaiAnimations
			.arch(0, 10f, 6f, 2f, -1f, -5f, -10f, -16f, -24f, -32f).with(CentipedeGuaiAnimations.pose().p("whole", 0f, -2f, 0f).both("arm", -45f, 0f, 16f).both("fang", 0f, 20f, 0f).r("head", -10f, 0f, 0f));
	static final Pose FALL = CentipedeGuaiAnimations
			.arch(4, 10f, 6f, 2f, 0f, -3f, -8f, -14f, -20f, -26f).with(CentipedeGuaiAnimations.pose().legs(-10f, -40f, -30f).both("arm", -60f, 0f, 30f)
					.both("forearm", -10f, 0f, 0f));

	// 着地压低
	static final Pose CRASH = CentipedeGuaiAnimations.pose().p("whole", 0f, -2.5f, 0f).legs(0f, -24f, -20f).both("arm", -40f, 0f, 34f);

	// 抬身后左右举臂横扫
	static final Pose LIFT = CentipedeGuaiAnimations.arch(4, -28f, -18f, -7f, -2f).with(CentipedeGuaiAnimations.pose().r("head", 10f, 0f, 0f).both("fang", 0f, 18f, 0f));
	/**
	 * Overlay entries name single bones, so only one side's arm is raised.
	 */
	static final Pose RAISE_R = LIFT.with(CentipedeGuaiAnimations.pose().r("right_arm", -85f, 0f, 35f).r("right_forearm", 45f, 0f, 20f).r("left_arm", -10f, 0f, 0f));
	/**
	 * yaw acts on the fresh pose returned by with(), so RAISE_R is not changed.
	 */
	static final Pose DRAW_R = RAISE_R.with(CentipedeGuaiAnimations.pose().r("right_arm", -95f, 20f, 50f)).yaw("seg0", -8f);
	static final Pose SWEPT_R = LIFT.with(CentipedeGuaiAnimations.pose().r("right_arm", -55f, -45f, -45f).r("right_forearm", 15f, 0f, 0f)
			.r("left_arm", -20f, 0f, -10f)).yaw("seg0", 10f);
	static final Pose RAISE_L = LIFT.with(CentipedeGuaiAnimations.pose().r("left_arm", -85f, 0f, -35f).r("left_forearm", 45f, 0f, -20f).r("right_arm", -30f, -20f, -20f));
	static final Pose DRAW_L = RAISE_L.with(CentipedeGuaiAnimations.pose().r("left_arm", -95f, -20f, -50f)).yaw("seg0", 8f);
	static final Pose SWEPT_L = LIFT.with(CentipedeGuaiAnimations.pose().r("left_arm", -55f, 45f, 45f).r("left_forearm", 15f, 0f, 0f)
			.r("right_arm", -20f, 0f, 10f)).yaw("seg0", -10f);

	// 蜷缩：尾足来回摆动
	static final Pose CURLED_A = CentipedeGuaiAnimations.pose().both("tail_leg", 6f, 0f, 0f);
	static final Pose CURLED_B = CentipedeGuaiAnimations.pose().both("tail_leg", -6f, 0f, 0f);

	// 跳起
	static final Pose HOP = CentipedeGuaiAnimations.pose().p("whole", 0f, 4f, 0f).legs(-10f, -20f, -20f);

	/**
	 * 构造关键帧动画（线性插值），时长与帧时间以 tick 计。
	 * frames：{tick, Pose, tick, Pose, ...}；某帧未设置的骨骼取零值。
	 */
	static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
		// Ticks are converted to seconds at 20 per second, e.g. 40 ticks become 2 seconds.
		AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
		if (loop) {
			// Called only when loop is true.
			b.m_232274_();
		}
		List<Float> times = new ArrayList<>();
		List<Pose> poses = new ArrayList<>();
		// frames must alternate a Number tick and a Pose; an odd count or a wrong type throws
		// here.
		for (int i = 0; i < frames.length; i += 2) {
			times.add(((Number) frames[i]).floatValue() / 20f);
			poses.add((Pose) frames[i + 1]);
		}
		// Every bone used in any frame gets one channel with a keyframe for every frame, so each
		// channel has the same length.
		Set<String> rotBones = new LinkedHashSet<>();
		Set<String> posBones = new LinkedHashSet<>();
		for (Pose p : poses) {
			rotBones.addAll(p.rot.keySet());
			posBones.addAll(p.pos.keySet());
		}
		for (String bone : rotBones) {
			Keyframe[] kfs = new Keyframe[poses.size()];
			for (int i = 0; i < poses.size(); i++) {
				// A frame that omits the bone falls back to zero, so an empty frame like STAND
				// pulls every animated bone back to rest.
				float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
				// Rotation and position values come from different factory calls and go to
				// different channel targets.
				kfs[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
						AnimationChannel.Interpolations.f_232230_);
			}
			b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kfs));
		}
		for (String bone : posBones) {
			Keyframe[] kfs = new Keyframe[poses.size()];
			for (int i = 0; i < poses.size(); i++) {
				float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
				kfs[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
						AnimationChannel.Interpolations.f_232230_);
			}
			b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kfs));
		}
		return b.m_232282_();
	}

	/**
	 * Declared before the clip fields and the static block, so it is set before clip first reads
	 * it; a clip field placed above this line would meet a null value.
	 */
	private static final float[] ZERO = {0f, 0f, 0f};

	/** 在基础姿态上叠加 seg0 偏航，头部反向偏航 1.5 倍 */
	static Pose shake(Pose base, float yaw) {
		// shake(REAR_HIGH, 4) adds 4 to seg0's Y and subtracts 6 from the head's Y, turning (25,
		// 0, 0) into (25, -6, 0).
		return base.copy().yaw("seg0", yaw).yaw("head", -yaw * 1.5f);
	}

	/** 循环待机（40t） */
	static final AnimationDefinition IDLE_CLIP = clip(40f, true, 0, BREATHE_A, 20, BREATHE_B, 40, BREATHE_A);

	/**
	 * The static block fills all nineteen slots; indexes 15 to 18 are not assigned in numeric
	 * order.
	 */
	private static final AnimationDefinition[] CLIPS = new AnimationDefinition[19];

	static {
		// The idle loop ends on the same pose it starts with, so the wrap at 40 ticks has no jump.
		CLIPS[0] = IDLE_CLIP;
		// Two FALL keyframes hold the pose still from tick 0 to 32 before the impact.
		CLIPS[1] = clip(60f, false, 0, FALL, 32, FALL, 36, CRASH, 48, CRASH.with(pose().p("whole", 0f, -1.5f, 0f)), 60, STAND);
		CLIPS[2] = clip(50f, false, 0, STAND, 8, CROUCH, 12, CROUCH.with(pose().p("whole", 0f, -3f, 0f)), 16, LEAP,
				28, LEAP.with(pose().both("arm", -70f, 0f, 20f)), 30, LANDED.with(pose().p("whole", 0f, -3f, 0f)), 35, LANDED, 50, STAND);
		CLIPS[3] = clip(44f, false, 0, STAND, 10, REAR, 14, REAR_TOP, 16, SLAM, 19, SLAM_SAG, 25, REAR, 30, REAR_TOP,
				32, SLAM, 36, SLAM_SAG, 44, arch(4, -40f, -32f, -20f, -8f).with(rearExtras(0f)));
		CLIPS[4] = clip(44f, false, 0, arch(4, -30f, -22f, -12f, -4f).with(rearExtras(0f)), 10, REAR_HIGH, 20, shake(REAR_HIGH, 4f), 26, TWIST,
				30, ON_BACK_POSE.with(pose().p("whole", 0f, 31f, 0f)), 34, ON_BACK_POSE, 44, ON_BACK_POSE);
		CLIPS[5] = clip(46f, false, 0, ON_BACK_POSE, 12, ON_BACK_POSE.with(pose().r("whole", 0f, 4f, 176f)),
				24, ON_BACK_POSE.with(pose().r("whole", 0f, -4f, 184f)), 36, ON_BACK_POSE.with(pose().r("whole", 0f, 3f, 178f)), 46, ON_BACK_POSE);
		CLIPS[6] = clip(20f, false, 0, ON_BACK_POSE, 8, RIGHTING, 14, CRASH.with(pose().p("whole", 0f, -1.5f, 0f)), 20, STAND);
		CLIPS[17] = clip(40f, false, 0, STAND, 8, RAISE_R, 11, DRAW_R, 13, SWEPT_R, 16, SWEPT_R.with(pose().r("left_arm", -60f, 0f, -25f)), 20, DRAW_L,
				22, SWEPT_L, 28, LIFT, 40, STAND);
		CLIPS[7] = clip(56f, false, 0, STAND, 10, SPRAY_LOW, 20, SPRAY_LOW_B, 28, SPRAY_LOW, 36, SPRAY_LOW_C, 44, SPRAY_LOW, 56, STAND);
		CLIPS[8] = clip(50f, false, 0, STAND, 10, TALL, 17, TALL_B, 22, TALL_C, 30, TALL, 38, TALL_B, 50, STAND);
		CLIPS[9] = clip(18f, false, 0, STAND, 5, HOP, 10, CURLED_A, 18, CURLED_A);
		// Slots 10 to 13 hold the same 8-tick looping tail-leg wiggle.
		CLIPS[10] = clip(8f, true, 0, CURLED_A, 4, CURLED_B, 8, CURLED_A);
		CLIPS[11] = clip(8f, true, 0, CURLED_A, 4, CURLED_B, 8, CURLED_A);
		CLIPS[12] = clip(8f, true, 0, CURLED_A, 4, CURLED_B, 8, CURLED_A);
		CLIPS[13] = clip(8f, true, 0, CURLED_A, 4, CURLED_B, 8, CURLED_A);
		CLIPS[14] = clip(20f, false, 0, CURLED_A, 10, CURLED_B, 16, CRASH.with(pose().p("whole", 0f, -1.5f, 0f)), 20, STAND);
		CLIPS[18] = clip(14f, false, 0, CURLED_A, 6, CURLED_B, 11, CRASH.with(pose().p("whole", 0f, -1.5f, 0f)), 14, STAND);

		// 拱身后冲刺，落地回到站立
		CLIPS[15] = clip(64f, false, 0, STAND, 10, ARCH, 14, DASH, 24, DASH, 27,
				arch(0, 26f, 20f, 8f, -6f, -18f, -26f, -30f, -36f, -46f).with(pose().legs(8f, 3f, 0f)), 30, DASH, 46, DASH, 52, LANDED, 64, STAND);
		// 高立后左右摇摆，幅度逐渐减小，最后砸下回到站立
		CLIPS[16] = clip(72f, false, 0, STAND, 12, REAR_HIGH, 16, shake(REAR_HIGH, 6f), 21, shake(REAR_HIGH, -6f), 26, shake(REAR_HIGH, 6f),
				31, shake(REAR_HIGH, -6f), 36, shake(REAR_HIGH, 5f), 41, shake(REAR_HIGH, -5f), 46, shake(REAR_HIGH, 5f), 51,
				shake(REAR_HIGH, -5f), 56, shake(REAR_HIGH, 4f), 62, REAR, 69, SLAM_SAG, 72, STAND);
	}

	/** 按动作编号取动画定义（编号越界时返回 null） */
	public static AnimationDefinition clip(int action) {
		// Negative or too-large action numbers return null, so callers must handle a missing clip.
		return (action < 0 || action >= CLIPS.length) ? null : CLIPS[action];
	}

	private CentipedeGuaiAnimations() {
	}
}
