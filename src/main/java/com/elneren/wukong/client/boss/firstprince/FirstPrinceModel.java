package com.elneren.wukong.client.boss.firstprince;

import com.elneren.wukong.boss.firstprince.FirstPrinceEntity;
import com.elneren.wukong.client.boss.BossAnimator;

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

/**
 * First Prince of Flowing Sands: a broad, forward-leaning body with a long tail,
 * big ears and legs folded under the hips.
 */
public class FirstPrinceModel extends HierarchicalModel<FirstPrinceEntity> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("wukong", "first_prince_of_flowing_sands"), "main");

	/** Forward pitch of the body at rest. */
	static final float BODY_LEAN = 0.5F;
	/** Extra forward pitch of the chest on top of the body. */
	static final float CHEST_LEAN = 0.35F;
	/**
	 * Total forward pitch of body plus chest: 0.5 + 0.35.
	 */
	static final float LEAN = 0.85F;

	private final ModelPart root;
	public final ModelPart whole;
	public final ModelPart body;
	public final ModelPart chest;
	public final ModelPart head;
	public final ModelPart jaw;
	private final ModelPart beard;
	private final ModelPart rightEar;
	private final ModelPart leftEar;
	private final ModelPart loin;
	private final ModelPart tail;
	private final ModelPart tail2;
	private final ModelPart tail3;
	private final ModelPart tail4;

	/**
	 * Child names must match those created in createLayer, with the same nesting.
	 */
	public FirstPrinceModel(ModelPart root) {
		this.root = root;
		this.whole = root.m_171324_("whole");
		this.body = whole.m_171324_("body");
		this.chest = body.m_171324_("chest");
		this.head = chest.m_171324_("head");
		this.jaw = head.m_171324_("jaw");
		this.beard = jaw.m_171324_("beard");
		this.rightEar = head.m_171324_("right_ear");
		this.leftEar = head.m_171324_("left_ear");
		this.loin = body.m_171324_("loin");
		this.tail = body.m_171324_("tail");
		this.tail2 = tail.m_171324_("tail2");
		this.tail3 = tail2.m_171324_("tail3");
		this.tail4 = tail3.m_171324_("tail4");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		CubeDeformation _d = CubeDeformation.f_171458_;

		PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
				PartPose.m_171419_(0.0F, 7.0F, 10.0F));

		// ---------- hips + belly: a single broad torso volume, leaned forward ----------
		PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
				// base torso
				.m_171514_(0, 72).m_171488_(-13.0F, -16.0F, -10.0F, 26.0F, 16.0F, 20.0F, _d)
				// slightly inflated band around the lower torso
				.m_171514_(92, 72).m_171488_(-13.0F, -6.5F, -10.0F, 26.0F, 6.0F, 20.0F,
						new CubeDeformation(0.6F)),
				PartPose.m_171423_(0.0F, 0.0F, 0.0F, BODY_LEAN, 0.0F, 0.0F));

		// short loin cloth hanging at the front of the hips
		body.m_171599_("loin", CubeListBuilder.m_171558_()
				.m_171514_(188, 72).m_171488_(-6.0F, 0.0F, -0.5F, 12.0F, 10.0F, 1.0F, _d),
				PartPose.m_171423_(0.0F, -1.5F, -11.0F, -0.5F, 0.0F, 0.0F));

		// tail: four tapering segments
		PartDefinition tail = body.m_171599_("tail", CubeListBuilder.m_171558_()
				.m_171514_(148, 140).m_171488_(-2.5F, -2.5F, 0.0F, 5.0F, 5.0F, 14.0F, _d),
				PartPose.m_171423_(0.0F, -4.0F, 9.0F, -0.95F, 0.0F, 0.0F));
		// Each segment is 14 deep and the next starts at 13.5, so neighbours overlap by 0.5 and
		// show no gap when bent.
		PartDefinition tail2 = tail.m_171599_("tail2", CubeListBuilder.m_171558_()
				.m_171514_(186, 140).m_171488_(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 14.0F, _d),
				PartPose.m_171423_(0.0F, 0.0F, 13.5F, 0.35F, 0.0F, 0.0F));
		PartDefinition tail3 = tail2.m_171599_("tail3", CubeListBuilder.m_171558_()
				.m_171514_(0, 164).m_171488_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 14.0F, _d),
				PartPose.m_171423_(0.0F, 0.0F, 13.5F, 0.4F, 0.0F, 0.0F));
		tail3.m_171599_("tail4", CubeListBuilder.m_171558_()
				.m_171514_(34, 164).m_171488_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 14.0F, _d),
				PartPose.m_171423_(0.0F, 0.0F, 13.5F, -0.6F, 0.0F, 0.0F));

		// ---------- chest ----------
		PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
				.m_171514_(0, 28).m_171488_(-17.0F, -20.0F, -12.0F, 34.0F, 20.0F, 24.0F, _d)
				// upper chest / shoulder mass
				.m_171514_(116, 28).m_171488_(-15.0F, -27.0F, -10.0F, 30.0F, 10.0F, 26.0F, _d)
				// collar across the front
				.m_171514_(70, 164).m_171488_(-16.0F, -22.0F, -13.5F, 32.0F, 7.0F, 5.0F, _d),
				PartPose.m_171423_(0.0F, -15.0F, 0.0F, CHEST_LEAN, 0.0F, 0.0F));

		chest.m_171599_("strap", CubeListBuilder.m_171558_()
				.m_171514_(214, 72).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 30.0F, 4.0F, _d),
				PartPose.m_171423_(13.0F, -19.0F, -11.0F, 0.0F, 0.0F, 0.8F));

		// ---------- head ----------
		PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
				// skull
				.m_171514_(0, 0).m_171488_(-8.0F, -12.0F, -12.0F, 16.0F, 14.0F, 14.0F, _d)
				// muzzle
				.m_171514_(60, 0).m_171488_(-4.5F, -6.0F, -16.0F, 9.0F, 7.0F, 4.0F, _d)
				// nose at the front of the muzzle
				.m_171514_(112, 14).m_171488_(-3.5F, -5.5F, -19.0F, 7.0F, 5.0F, 3.0F, _d)
				// nostrils set into the nose face
				.m_171514_(90, 0).m_171488_(-2.0F, -6.1F, -19.6F, 4.0F, 2.0F, 1.0F, _d)
				// lower front of the face
				.m_171514_(90, 6).m_171488_(-2.0F, -0.8F, -18.6F, 4.0F, 3.0F, 1.0F, _d)
				// eye band: one wide flat plane
				.m_171514_(100, 24).m_171488_(-10.0F, -4.5F, -17.0F, 20.0F, 4.0F, 0.0F, _d)
				// rear head block
				.m_171514_(160, 0).m_171488_(-9.0F, -14.0F, -6.0F, 18.0F, 10.0F, 16.0F, _d),
				PartPose.m_171423_(0.0F, -14.0F, -12.0F, -0.65000004F, 0.0F, 0.0F));

		PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
				.m_171514_(102, 0).m_171488_(-5.0F, 0.0F, -11.0F, 10.0F, 3.0F, 10.0F, _d),
				PartPose.m_171423_(0.0F, 1.0F, -6.0F, 0.05F, 0.0F, 0.0F));

		jaw.m_171599_("beard", CubeListBuilder.m_171558_()
				.m_171514_(60, 14).m_171488_(-7.0F, 0.0F, -3.0F, 14.0F, 8.0F, 5.0F, _d),
				PartPose.m_171423_(0.0F, 2.0F, -4.0F, 0.15F, 0.0F, 0.0F));

		// ---------- ears: wide flat ears splayed out from the head ----------
		head.m_171599_("right_ear", CubeListBuilder.m_171558_()
				.m_171514_(142, 0).m_171488_(-4.0F, -12.0F, -0.5F, 8.0F, 12.0F, 1.0F, _d),
				PartPose.m_171423_(-8.0F, -11.0F, -4.0F, -0.15F, 0.5F, -0.8F));
		// Mirror of the right ear: x position, yaw and roll negated, texture flipped.
		head.m_171599_("left_ear", CubeListBuilder.m_171558_()
				.m_171514_(142, 0).m_171480_().m_171488_(-4.0F, -12.0F, -0.5F, 8.0F, 12.0F, 1.0F, _d),
				PartPose.m_171423_(8.0F, -11.0F, -4.0F, -0.15F, -0.5F, 0.8F));

		// sign -1 places the right limbs at negative x and +1 the left; sign also flips roll and
		// picks the mirrored texture.
		arm(chest, "right", -1.0F);
		arm(chest, "left", 1.0F);
		leg(whole, "right", -1.0F);
		leg(whole, "left", 1.0F);

		return LayerDefinition.m_171565_(mesh, 256, 256);
	}

	private static void arm(PartDefinition chest, String side, float sign) {
		// Only the left side (sign +1) gets mirrored UVs.
		boolean mirror = sign > 0;
		CubeDeformation _d = CubeDeformation.f_171458_;

		PartDefinition upper = chest.m_171599_(side + "_arm", CubeListBuilder.m_171558_()
				// upper arm
				.m_171514_(0, 108).m_171555_(mirror).m_171488_(-5.0F, -3.0F, -5.0F, 10.0F, 20.0F, 10.0F, _d)
				// shoulder block over the top of the upper arm
				.m_171514_(136, 108).m_171555_(mirror).m_171488_(-6.0F, -6.0F, -6.0F, 12.0F, 8.0F, 12.0F, _d),
				PartPose.m_171423_(19.0F * sign, -14.0F, -2.0F, -1.25F, 0.0F, -0.12F * sign));

		PartDefinition forearm = upper.m_171599_(side + "_forearm", CubeListBuilder.m_171558_()
				// forearm
				.m_171514_(40, 108).m_171555_(mirror).m_171488_(-4.5F, 0.0F, -4.5F, 9.0F, 20.0F, 9.0F, _d),
				// elbow joint with minimal pitch
				PartPose.m_171423_(0.0F, 16.5F, 0.0F, 0.05F, 0.0F, 0.0F));

		// hand: palm plus four fingers, pitched forward at the wrist
		forearm.m_171599_(side + "_hand", CubeListBuilder.m_171558_()
				// palm block
				.m_171514_(76, 108).m_171555_(mirror).m_171488_(-6.0F, 0.0F, -5.0F, 12.0F, 5.0F, 10.0F, _d)
				// four fingers
				.m_171514_(120, 108).m_171488_(-5.5F, 3.0F, -9.0F, 2.0F, 2.0F, 6.0F, _d)
				.m_171514_(120, 108).m_171488_(-2.5F, 3.0F, -10.0F, 2.0F, 2.0F, 6.0F, _d)
				.m_171514_(120, 108).m_171488_(0.5F, 3.0F, -10.0F, 2.0F, 2.0F, 6.0F, _d)
				.m_171514_(120, 108).m_171488_(3.5F, 3.0F, -9.0F, 2.0F, 2.0F, 6.0F, _d),
				PartPose.m_171423_(0.0F, 19.5F, 0.0F, 1.05F, 0.0F, 0.0F));
	}

	private static void leg(PartDefinition whole, String side, float sign) {
		boolean mirror = sign > 0;
		CubeDeformation _d = CubeDeformation.f_171458_;
		// thigh pitched back, shin bent forward, foot pitched back again
		// (-0.9 + 1.3 - 0.4 = 0 rad), so the foot sits flat under the folded leg
		PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
				.m_171514_(0, 140).m_171555_(mirror).m_171488_(-6.0F, -2.0F, -6.0F, 12.0F, 12.0F, 12.0F, _d),
				PartPose.m_171423_(9.5F * sign, -2.0F, 3.0F, -0.9F, 0.0F, -0.15F * sign));
		PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
								.m_171514_(48, 140).m_171555_(mirror).m_171488_(-4.5F, 0.0F, -4.5F, 9.0F, 10.0F, 9.0F, _d),
						PartPose.m_171423_(0.0F, 9.5F, 0.0F, 1.3F, 0.0F, 0.0F));
		shin.m_171599_(side + "_foot", CubeListBuilder.m_171558_()
								// boot
								.m_171514_(84, 140).m_171555_(mirror).m_171488_(-5.0F, 0.0F, -11.0F, 10.0F, 4.0F, 16.0F, _d)
								// toes: 3 small boxes
								.m_171514_(136, 140).m_171488_(-4.5F, 2.0F, -14.0F, 2.0F, 2.0F, 4.0F, _d)
								.m_171514_(136, 140).m_171488_(-1.0F, 2.0F, -14.5F, 2.0F, 2.0F, 4.0F, _d)
								.m_171514_(136, 140).m_171488_(2.5F, 2.0F, -14.0F, 2.0F, 2.0F, 4.0F, _d),
						PartPose.m_171423_(0.0F, 9.0F, 0.0F, -0.4F, 0.0F, 0.15F * sign));
	}

	@Override
	public ModelPart m_142109_() {
		return root;
	}

	@Override
	public void m_6973_(FirstPrinceEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch) {
		// reset every part to its rest pose before layering this frame
		root.m_171331_().forEach(ModelPart::m_233569_);

		// ageInTicks minus f_19797_; the same value goes to the animator and to actionAge.
		float partial = ageInTicks - entity.f_19797_;

		// Runs right after the reset and before everything below, since the later steps add onto
		// the angles it sets.
		BossAnimator.animate(this, entity, partial, FirstPrinceAnimations::forAction, 4F);

		// idle and alive: walk cycle plus head tracking, faded in after the action starts
		if (entity.getAction() == 0 && entity.f_20919_ == 0) {
			m_267799_(FirstPrinceAnimations.WALK, limbSwing, limbSwingAmount, 1.4F, 2.5F);
			// Ramps from 0 to 1 over 6 ticks of action age, e.g. 3 ticks gives 0.5.
			float fadeIn = Mth.m_14036_(entity.actionAge(partial) / 6F, 0F, 1F);
			// 0.017453292 turns degrees into radians: a yaw of 60 is clamped to 40 and adds about
			// 0.70 at full fade; pitch stays within -20..25 and is used at 60%.
			head.f_104204_ += Mth.m_14036_(netHeadYaw, -40F, 40F) * 0.017453292F * fadeIn;
			head.f_104203_ += Mth.m_14036_(headPitch, -20F, 25F) * 0.017453292F * 0.6F * fadeIn;
		}

		// tail: slow sway, swing while walking; each segment lags behind the previous one
		float age = ageInTicks * 0.07F;
		float sway = Mth.m_14031_(age);
		float run = limbSwingAmount * 0.3F * Mth.m_14031_(limbSwing * 0.7F);
		tail.f_104204_ += sway * 0.2F + run;
		tail2.f_104204_ += sway * 0.25F;
		// Phase offsets of 0.7 and 1.4 delay the third and fourth segments by 10 and 20 ticks.
		tail3.f_104204_ += Mth.m_14031_(age - 0.7F) * 0.3F;
		tail4.f_104204_ += Mth.m_14031_(age - 1.4F) * 0.35F;
		// Separate pitch bob on the tip, period about 126 ticks.
		tail4.f_104203_ += Mth.m_14031_(ageInTicks * 0.05F) * 0.12F;

		// ears: rare twitch
		float twitch = Mth.m_14031_(ageInTicks * 0.8F + 0.6F) > 0.97F ? 0.2F : 0.0F;
		rightEar.f_104205_ -= twitch;
		// The left ear moves the opposite way at 60%, so the twitch is not symmetric.
		leftEar.f_104205_ += twitch * 0.6F;

		// beard: cancels half the jaw swing
		beard.f_104203_ -= jaw.f_104203_ * 0.5F;

		// loin cloth counters the torso lean (skipped while the whole body is rolled far
		// sideways), with a slight flutter and a lift while walking
		float lean = body.f_104203_ + whole.f_104203_ - BODY_LEAN;
		// The roll test uses 0.6 rad; lean is clamped to -0.8..1.2.
		float tilt = Math.abs(whole.f_104205_) < 0.6F ? Mth.m_14036_(lean, -0.8F, 1.2F) : 0F;
		loin.f_104203_ -= tilt * 0.9F;
		// Flutter of 0.03 plus a lift on the positive half of the stride sine only; the max with
		// zero keeps the other half from pushing it down.
		loin.f_104203_ += Mth.m_14031_(ageInTicks * 0.1F) * 0.03F
				- limbSwingAmount * 0.2F * Math.max(0F, Mth.m_14031_(limbSwing * 0.7F));
	}
}
