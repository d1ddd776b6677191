/*
 * Defines and animates a long, sixteen-segment creature model: a head with jaw, fins, mane and
 * whisker chains, a body of segments with mane or tufts, a front and a hind pair of limbs, and a
 * tail fin. createLayer builds the mesh by part name, and the constructor fetches the parts it
 * animates using those same names, so any renamed or re-parented part must change in both places.
 * Each frame, m_6973_ first resets every part, then applies a keyframe clip, then adds procedural
 * motion driven by age, speed and whether the entity is falling. headPart and segment expose parts
 * to other client code.
 */
package com.elneren.wukong.client.boss.kangjinloong;

import com.elneren.wukong.boss.kangjinloong.KangJinLoongBody;
import com.elneren.wukong.boss.kangjinloong.KangJinLoongEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public class KangJinLoongModel extends HierarchicalModel<KangJinLoongEntity> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("wukong", "kang_jin_loong"), "main");
	public static final float SCALE = 2.0F;

	private static final float DEG = 0.017453292F;

	/**
	 * Widths of the sixteen segments from head end to tail. createLayer derives each segment's
	 * height and its UV name from these values.
	 */
	static final int[] SEG_W = { 10, 11, 12, 13, 14, 14, 14, 14, 13, 12, 11, 10, 8, 7, 6, 4 };
	/**
	 * Index into segs of the segment that carries the arms. The constructor and createLayer both
	 * read it, so it must stay below 16.
	 */
	static final int FRONT_LEGS = 1;
	/**
	 * Index into segs of the segment that carries the hind legs, under the same rule as
	 * FRONT_LEGS.
	 */
	static final int HIND_LEGS = 8;

	private final ModelPart top;
	final ModelPart head;
	private final ModelPart jaw;
	private final ModelPart finL;
	private final ModelPart finR;
	private final ModelPart finTipL;
	private final ModelPart finTipR;
	private final ModelPart cfinL;
	private final ModelPart cfinR;
	private final ModelPart maneHead;
	/**
	 * Seven entries per side, left side first. Each side holds four joints of the main chain, then
	 * three of the side chain, and m_6973_ relies on this order.
	 */
	private final ModelPart[] whiskers = new ModelPart[14];
	/**
	 * Package-visible together with head so other client code can reach the body parts directly.
	 */
	final ModelPart[] segs = new ModelPart[16];
	private final ModelPart armL;
	private final ModelPart armR;
	private final ModelPart foreL;
	private final ModelPart foreR;
	private final ModelPart legL;
	private final ModelPart legR;
	private final ModelPart shinL;
	private final ModelPart shinR;
	private final ModelPart tailFin;

	public KangJinLoongModel(ModelPart top) {
		this.top = top;

		ModelPart root = top.m_171324_("root");

		this.head = root.m_171324_("head");
		this.jaw = head.m_171324_("jaw");
		this.finL = head.m_171324_("fin_l");
		this.finR = head.m_171324_("fin_r");
		this.finTipL = finL.m_171324_("fin_tip_l");
		this.finTipR = finR.m_171324_("fin_tip_r");
		this.cfinL = head.m_171324_("cfin_l");
		this.cfinR = head.m_171324_("cfin_r");
		this.maneHead = head.m_171324_("mane_head");

		// Running write index into whiskers. It must end at 14, because two sides each add 4 plus
		// 3 entries.
		int w = 0;
		for (String suffix : new String[] { "_l", "_r" }) {
			// Each later joint is looked up under the previous one, which mirrors the nesting in
			// createLayer.
			ModelPart chain = head.m_171324_("whisker" + suffix + "1");
			whiskers[w++] = chain;
			for (int i = 2; i <= 4; i++) {
				chain = chain.m_171324_("whisker" + suffix + i);
				whiskers[w++] = chain;
			}
			ModelPart side = head.m_171324_("whisker_s" + suffix + "1");
			whiskers[w++] = side;
			for (int i = 2; i <= 3; i++) {
				side = side.m_171324_("whisker_s" + suffix + i);
				whiskers[w++] = side;
			}
		}

		for (int i = 0; i < segs.length; i++) {
			segs[i] = root.m_171324_("seg" + i);
		}

		this.armL = segs[FRONT_LEGS].m_171324_("arm_l");
		this.armR = segs[FRONT_LEGS].m_171324_("arm_r");
		this.foreL = armL.m_171324_("fore_l");
		this.foreR = armR.m_171324_("fore_r");
		this.legL = segs[HIND_LEGS].m_171324_("leg_l");
		this.legR = segs[HIND_LEGS].m_171324_("leg_r");
		this.shinL = legL.m_171324_("shin_l");
		this.shinR = legR.m_171324_("shin_r");
		// The tail fin hangs from the last segment, index 15.
		this.tailFin = segs[segs.length - 1].m_171324_("tail_fin");
	}

	// Boxes come in groups of four: UV name followed by the x, y, z origin.
	private static CubeListBuilder cubes(Object... defs) {
		CubeListBuilder builder = CubeListBuilder.m_171558_();
		for (int i = 0; i < defs.length; i += 4) {
			KangJinLoongUv.box(builder, (String) defs[i],
					((Number) defs[i + 1]).floatValue(),
					((Number) defs[i + 2]).floatValue(),
					((Number) defs[i + 3]).floatValue(),
					CubeDeformation.f_171458_);
		}
		return builder;
	}

	/**
	 * Builds a single box with a custom grow amount. The whiskers use it with -0.28 to make each
	 * box thinner than its UV size.
	 */
	private static CubeListBuilder grown(String name, float x, float y, float z, float grow) {
		return KangJinLoongUv.box(CubeListBuilder.m_171558_(), name, x, y, z, new CubeDeformation(grow));
	}

	/**
	 * Angles are given in degrees and multiplied by DEG, which is pi over 180. For example, 90
	 * becomes about 1.5708.
	 */
	private static PartPose pose(float x, float y, float z, float pitchDeg, float yawDeg, float rollDeg) {
		return PartPose.m_171423_(x, y, z,
				pitchDeg * DEG, yawDeg * DEG, rollDeg * DEG);
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_().m_171599_("root", CubeListBuilder.m_171558_(), PartPose.f_171404_);

		PartDefinition head = root.m_171599_("head", cubes(
				"skull", -6, -6, -6,
				"snout_base", -4, -4, -12,
				"snout_tip", -3.5, -3, -16.5,
				"snout_ridge", -2, -4.8, -15.5,
				"nose", -2, -3.6, -17.2,
				"teeth_up", -3, 2, -16,
				"fang", 2.0, 2, -15.5,
				"fang", -3.0, 2, -15.5,
				"eye_l", 5.6, -4.5, -6.6,
				"eye_r", -6.6, -4.5, -6.6,
				"cheek_l", 5, -1, -6.5,
				"cheek_r", -7, -1, -6.5), PartPose.f_171404_);

		head.m_171599_("brow_l", cubes("brow_l", -1.5, -1.5, 0),
				pose(4.6F, -6.4F, -7.2F, 14, -6, 14));
		head.m_171599_("brow_r", cubes("brow_r", -2.5, -1.5, 0),
				pose(-4.6F, -6.4F, -7.2F, 14, 6, -14));

		PartDefinition jaw = head.m_171599_("jaw", cubes(
				"jaw", -3.5, 0, -11.5,
				"teeth_low", -3, -1, -11,
				"fang", 2, -2.5, -11,
				"fang", -3, -2.5, -11), PartPose.m_171419_(0, 2.5F, -5));
		jaw.m_171599_("beard", cubes("beard", -4, 0, 0),
				pose(0, 3, -4, -12, 0, 0));
		jaw.m_171599_("beard_side_l", cubes("beard_side", -0.5, 0, -3),
				pose(3.6F, 2.5F, -7, -10, 0, -14));
		jaw.m_171599_("beard_side_r", cubes("beard_side", -0.5, 0, -3),
				pose(-3.6F, 2.5F, -7, -10, 0, 14));

		PartDefinition horn = head.m_171599_("horn", cubes("horn_base", -1, -8, -1),
				pose(0, -5.5F, -4.5F, -12, 0, 0));
		horn.m_171599_("horn_tip", cubes("horn_tip", -0.5, -7, -0.5),
				pose(0, -7.6F, 0, -6, 0, 0));

		// s is 1 for the _l side and -1 for the _r side. Multiplying x offsets, yaw and roll by s
		// mirrors every paired part.
		for (int side = 0; side < 2; side++) {
			float s = side == 0 ? 1 : -1;
			String suffix = side == 0 ? "_l" : "_r";

			head.m_171599_("spike" + suffix + "1", cubes("spike", -0.5, -4, -0.5),
					pose(5 * s, -7.5F, -2, -50, 0, 25 * s));
			head.m_171599_("spike" + suffix + "2", cubes("spike", -0.5, -4, -0.5),
					pose(5.6F * s, -7.0F, 1, -68, 0, 42 * s));
			head.m_171599_("spike" + suffix + "3", cubes("spike", -0.5, -4, -0.5),
					pose(6 * s, -5.5F, 2.5F, -80, 0, 60 * s));

			PartDefinition fin = head.m_171599_("fin" + suffix, cubes("fin", -0.5, -16, -4),
					pose(4.6F * s, -6, 0, -18, 48 * s, 24 * s));
			fin.m_171599_("fin_tip" + suffix, cubes("fin_tip", -0.5, -10, -3),
					pose(0, -13, 5, -22, 0, 20 * s));

			head.m_171599_("cfin" + suffix, cubes("cfin", -0.5, 0, -2),
					pose(6.6F * s, 1, 0, 28, 0, -38 * s));
			// These mane_h_l and mane_h_r parts are not fetched by the constructor. Only the
			// centre mane_head added below is animated.
			head.m_171599_("mane_h" + suffix, cubes("mane_head", -0.5, -12, 0),
					pose(4 * s, -3.5F, 3, -40, 0, 38 * s));

			PartDefinition w1 = head.m_171599_("whisker" + suffix + "1",
					grown("whisker", -0.5F, -0.5F, 0, -0.28F), pose(3.2F * s, -1.5F, -15.5F, -3, 42 * s, 0));
			// Each whisker joint sits 7.6 units along z from its parent, so the chain trails back
			// from the snout.
			PartDefinition w2 = w1.m_171599_("whisker" + suffix + "2",
					grown("whisker", -0.5F, -0.5F, 0, -0.28F), pose(0, 0, 7.6F, -6, 6 * s, 0));
			PartDefinition w3 = w2.m_171599_("whisker" + suffix + "3",
					grown("whisker", -0.5F, -0.5F, 0, -0.28F), pose(0, 0, 7.6F, -4, -12 * s, 0));
			w3.m_171599_("whisker" + suffix + "4",
					grown("whisker", -0.5F, -0.5F, 0, -0.28F), pose(0, 0, 7.6F, 8, -18 * s, 0));

			PartDefinition s1 = head.m_171599_("whisker_s" + suffix + "1",
					grown("whisker_s", -0.5F, -0.5F, 0, -0.28F), pose(3 * s, 2.6F, -14, -18, 34 * s, 0));
			PartDefinition s2 = s1.m_171599_("whisker_s" + suffix + "2",
					grown("whisker_s", -0.5F, -0.5F, 0, -0.28F), pose(0, 0, 5.6F, -8, -8 * s, 0));
			s2.m_171599_("whisker_s" + suffix + "3",
					grown("whisker_s", -0.5F, -0.5F, 0, -0.28F), pose(0, 0, 5.6F, 6, -16 * s, 0));
		}

		head.m_171599_("mane_head", cubes("mane_head", -0.5, -12, 0),
				pose(0, -6, 3.5F, -38, 0, 0));

		// Builds all sixteen segments directly under root, not nested in each other. Their poses
		// here are zero, so placing them along the body is left to the code that uses segment().
		for (int i = 0; i < 16; i++) {
			int w = SEG_W[i];
			// Height is about 72% of width, rounded. For example, width 14 gives 10.08, which
			// rounds to 10, and width 4 gives 2.88, which rounds to 3.
			int h = Math.round(w * 0.72F);
			if (w == 13) {
				h = 9;
			}
			// Segments 0 and 1 use the UV names 10_10 and 11_11. The rest use the bare width, as
			// in sega_14.
			String uv = i == 0 ? "10_10" : i == 1 ? "11_11" : String.valueOf(w);

			// Two boxes of the same size, one w wide by h tall and the other h wide by w tall,
			// crossed to form the segment's cross-section.
			PartDefinition seg = root.m_171599_("seg" + i, cubes(
					"sega_" + uv, -w / 2.0F, -h / 2.0F, -1,
					"segb_" + uv, -h / 2.0F, -w / 2.0F, -1), PartPose.f_171404_);
			// Segment length scaled by 8. It places the tuft at 20% of the length and the tail
			// parts near its end.
			float len = (KangJinLoongBody.LENGTH[i] * 8.0F);

			// Segments 0 to 2 get a three-piece mane, segments 3 to 14 get a single tuft, and
			// segment 15 gets neither.
			if (i <= 2) {
				seg.m_171599_("mane" + i, cubes("mane_seg", -0.5, -11, 0),
						pose(0, -w / 2.0F + 1, -0.5F, -40 + i * 6, 0, 0));
				seg.m_171599_("mane_l" + i, cubes("mane_side", -0.5, -9, 0),
						pose(w / 2.0F - 1, -w / 4.0F, 0, -32, 0, 42));
				seg.m_171599_("mane_r" + i, cubes("mane_side", -0.5, -9, 0),
						pose(-w / 2.0F + 1, -w / 4.0F, 0, -32, 0, -42));
			} else if (i < 15) {
				seg.m_171599_("tuft" + i, cubes("tuft", -0.5, -5, 0),
						pose(0, -w / 2.0F + 0.5F, len * 0.2F, -28, 0, 0));
			}

			if (i == FRONT_LEGS || i == HIND_LEGS) {
				boolean front = i == FRONT_LEGS;
				for (int side = 0; side < 2; side++) {
					float s = side == 0 ? 1 : -1;
					String suffix = side == 0 ? "_l" : "_r";
					String up = front ? "arm" : "leg";
					String lo = front ? "fore" : "shin";
					String tip = front ? "hand" : "foot";

					// Limbs attach at the side edge of the segment, at (w/2 - 1.5) times s, and
					// just below its centre. Hind limbs sit further back at z 5 and are angled
					// more steeply.
					PartDefinition limb = seg.m_171599_(up + suffix,
							front
									? cubes("arm_up", -2, -1, -2)
									: cubes("leg_up", -2.5, -1, -2.5),
							pose((w / 2.0F - 1.5F) * s, h / 2.0F - 1, front ? 2.5F : 5, front ? 25 : 35, 0,
									-12 * s));
					PartDefinition lower = limb.m_171599_(lo + suffix,
							cubes("arm_fore", -1.5, 0, -1.5),
							pose(0, 8, 0, front ? -45 : -55, 0, 0));
					PartDefinition foot = lower.m_171599_(tip + suffix,
							cubes("hand", -2.5, 0, -3.5),
							pose(0, 7.6F, 0, 20, 0, 0));
					// The four talons fan out in yaw from -24 to 24 degrees. Their x positions run
					// -1.9, -0.65, 0.6 and 1.85.
					float[] ang = { -24, -8, 8, 24 };
					for (int f = 0; f < 4; f++) {
						foot.m_171599_(tip + suffix + "_talon" + f,
								cubes("talon", -0.5, -0.5, -5),
								pose(-1.9F + f * 1.25F, 1.4F, -3, 22, ang[f], 0));
					}
				}
			}

			if (i == 15) {
				seg.m_171599_("tail_fin", cubes("tail_fin", -0.5, -5, 0),
						PartPose.m_171419_(0, 0, len - 1));
				seg.m_171599_("tail_wisp_l", cubes("tail_wisp", -0.5, -3, 0),
						pose(1.2F, 0, len - 2, 0, 18, 50));
				seg.m_171599_("tail_wisp_r", cubes("tail_wisp", -0.5, -3, 0),
						pose(-1.2F, 0, len - 2, 0, -18, -50));
			}
		}

		return LayerDefinition.m_171565_(mesh, 256, 256);
	}

	@Override
	public ModelPart m_142109_() {
		return top;
	}

	@Override
	public void m_6973_(KangJinLoongEntity loong, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Every later step adds to part fields with += or -= rather than setting them. This pass
		// over all parts must therefore run first, or the offsets would pile up from frame to
		// frame.
		top.m_171331_().forEach(ModelPart::m_233569_);

		// partial is added to f_20919_. The sum is multiplied by 50 and truncated to a long time
		// for clip 26, so an elapsed value of 3.5 gives 175.
		float partial = ageInTicks - loong.f_19797_;
		if (loong.f_20919_ > 0) {
			float elapsed = loong.f_20919_ + partial;
			KeyframeAnimations.m_232319_(this, KangJinLoongAnimations.clip(26),
					(long) (elapsed * 50.0F), 1, new Vector3f());
		} else {
			// When f_20919_ is zero or less, the clip choice is delegated to BossAnimator, which
			// is given clip lookup and the value 5.
			BossAnimator.animate(this, loong, partial, KangJinLoongAnimations::clip, 5F);
		}

		int act = loong.getAction();
		boolean falling = loong.fallsNow();

		float breath = Mth.m_14031_(ageInTicks * 0.09F);
		jaw.f_104203_ += (breath + 1.0F) * 0.025F;

		double spd = loong.m_20184_().m_82553_();
		// gust grows with speed and caps at 1. For example, speed 0.5 gives 0.6, and any speed
		// above about 0.834 gives 1. Falling forces gust to 0.
		float gust = falling ? 0.0F : (float) Math.min(1.0, spd * 1.2);
		// While falling, flutter shrinks every idle wave below to a fifth of its size.
		float flutter = falling ? 0.2F : 1.0F;
		finL.f_104205_ += (Mth.m_14031_(ageInTicks * 0.13F) * 0.05F - gust * 0.15F) * flutter;
		// The right fin uses the same expression with a phase shift and subtracts it, so the two
		// fins move as mirror images rather than in lockstep.
		finR.f_104205_ -= (Mth.m_14031_(ageInTicks * 0.13F + 0.5F) * 0.05F - gust * 0.15F) * flutter;
		finL.f_104203_ -= gust * 0.35F;
		finR.f_104203_ -= gust * 0.35F;

		finTipL.f_104205_ += Mth.m_14031_(ageInTicks * 0.17F + 1.0F) * 0.08F * flutter;
		finTipR.f_104205_ -= Mth.m_14031_(ageInTicks * 0.17F + 1.6F) * 0.08F * flutter;

		cfinL.f_104203_ += Mth.m_14031_(ageInTicks * 0.11F) * 0.06F * flutter + gust * 0.4F;
		cfinR.f_104203_ += Mth.m_14031_(ageInTicks * 0.11F + 0.8F) * 0.06F * flutter + gust * 0.4F;

		maneHead.f_104203_ -= gust * 0.3F - Mth.m_14031_(ageInTicks * 0.10F) * 0.05F;

		for (int i = 0; i < whiskers.length; i++) {
			// With seven entries per side, i / 7 gives the side and i % 7 gives the joint. Joints
			// 0 and 4 are the roots of the two chains, which is why they take the larger gust
			// sweep.
			int side = i / 7;
			int joint = i % 7;
			float s = side == 0 ? 1 : -1;
			// The phase advances by 0.7 per joint, so a wave runs down each chain. The extra 1.3
			// for the right side keeps the two sides out of sync.
			float phase = ageInTicks * 0.08F + joint * 0.7F + side * 1.3F;
			whiskers[i].f_104203_ += Mth.m_14031_(phase) * 0.12F * flutter
					+ (falling ? 0.25F : 0.0F);
			whiskers[i].f_104204_ += s * (Mth.m_14089_(phase * 0.8F) * 0.1F * flutter
					- gust * (joint == 0 || joint == 4 ? 0.25F : 0.05F));
		}

		// The listed action values, 0, 18, 21, 22 and 23, are the only ones that get the paddling
		// limb motion, and only when the entity is not falling.
		boolean swimming = !falling && (act == 0
				|| act == 22
				|| act == 18
				|| act == 21
				|| act == 23);

		if (swimming) {
			float sw = ageInTicks * 0.12F;
			armL.f_104203_ += Mth.m_14031_(sw) * 0.3F;
			// A phase of pi puts each right limb half a cycle away from its left partner. The hind
			// pair lags the front pair by a further 1.2.
			armR.f_104203_ += Mth.m_14031_(sw + (float) Math.PI) * 0.3F;
			foreL.f_104203_ += Mth.m_14089_(sw) * 0.2F;
			foreR.f_104203_ += Mth.m_14089_(sw + (float) Math.PI) * 0.2F;
			legL.f_104203_ += Mth.m_14031_(sw + 1.2F) * 0.25F;
			legR.f_104203_ += Mth.m_14031_(sw + 1.2F + (float) Math.PI) * 0.25F;
			shinL.f_104203_ += Mth.m_14089_(sw + 1.2F) * 0.15F;
			shinR.f_104203_ += Mth.m_14089_(sw + 1.2F + (float) Math.PI) * 0.15F;
		}

		if (!falling) {
			// The tuck saturates quickly: gust 0.6 gives 0.78, and any gust above about 0.77 gives
			// 1. It is added on top of the swim stroke, so limbs fold back at speed.
			float tuck = Math.min(1.0F, gust * 1.3F);
			armL.f_104203_ += tuck * 0.9F;
			armR.f_104203_ += tuck * 0.9F;
			legL.f_104203_ += tuck * 0.8F;
			legR.f_104203_ += tuck * 0.8F;
		}

		tailFin.f_104204_ += Mth.m_14031_(ageInTicks * 0.15F) * 0.2F * flutter;
	}

	public ModelPart headPart() {
		return head;
	}

	/**
	 * i must lie between 0 and 15. Any other value throws an array index exception.
	 */
	public ModelPart segment(int i) {
		return segs[i];
	}
}
