/*
 * Builds the cart's model, giving it poses. createLayer and the constructor both walk
 * FiveElementCartShapes.bones() in the same parent-before-child order, the first to define boxes
 * and rest poses, the second to find each baked part by name and place it in parts. Each pose pass
 * goes in a fixed order: reset, action keyframes from BossAnimator, idle walk or turn motion with
 * head yaw, then tilt, head pitch and wheel spin added on, and last the sway of decorative parts.
 * pointOn reads the resulting part poses back to turn a bone's local pixel coordinates into model
 * space, so it reflects whatever pose was last set.
 */
package com.elneren.wukong.client.boss.fiveelementcarts;

import com.elneren.wukong.boss.fiveelementcarts.FiveElementCartEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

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

/**
 * 五行车模型，骨骼层级由 {@link FiveElementCartShapes} 的数据拼出。
 *
 * <p>动画顺序：技动作关键帧 → 空闲时的行走/转向晃动与车头跟随 →
 * 整车倾斜、车头俯仰与车轮转动 → 装饰零件轻摆。
 */
public class FiveElementCartModel extends HierarchicalModel<FiveElementCartEntity> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("wukong", "five_element_cart"), "main");

	/**
	 * Scratch vector handed to the keyframe call; it is static, so every model instance shares it.
	 */
	private static final Vector3f CACHE = new Vector3f();

	private final ModelPart root;
	/**
	 * Maps each bone name to its baked part; filled once in the constructor and read by part,
	 * pointOn and the pose code.
	 */
	private final Map<String, ModelPart> parts = new HashMap<>();

	public final ModelPart cart;
	public final ModelPart neck;
	public final ModelPart head;
	private final ModelPart rightWheel;
	private final ModelPart leftWheel;
	// 轻摆的装饰零件（见 FiveElementCartShapes.swaying）
	private final ModelPart[] swaying;
	/**
	 * Parallel to swaying: depth[i] is the value from the swaying map for swaying[i], and it
	 * scales that part's sway.
	 */
	private final int[] depth;

	public FiveElementCartModel(ModelPart root) {
		this.root = root;
		// 父在子前，按分组数据拼层级
		for (FiveElementCartShapes.Bone bone : FiveElementCartShapes.bones()) {
			// Looking up a parent only works if bones() lists every parent before its children;
			// otherwise parts.get returns null here.
			ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
			parts.put(bone.name, parent.m_171324_(bone.name));
		}
		this.cart = part("cart");
		this.neck = part("neck");
		this.head = part("head");
		this.rightWheel = part("right_wheel");
		this.leftWheel = part("left_wheel");
		// Array order follows the map's iteration order, and since sway derives each part's phase
		// from its index, changing the order changes the motion.
		Map<String, Integer> sway = FiveElementCartShapes.swaying();
		this.swaying = new ModelPart[sway.size()];
		this.depth = new int[sway.size()];
		int i = 0;
		for (Map.Entry<String, Integer> entry : sway.entrySet()) {
			swaying[i] = part(entry.getKey());
			depth[i] = entry.getValue();
			i++;
		}
	}

	/**
	 * Returns null for a name that is not a bone.
	 */
	public ModelPart part(String name) {
		return parts.get(name);
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		Map<String, PartDefinition> defs = new HashMap<>();
		for (FiveElementCartShapes.Bone bone : FiveElementCartShapes.bones()) {
			PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
			CubeListBuilder cubes = CubeListBuilder.m_171558_();
			for (FiveElementCartShapes.Box box : bone.boxes) {
				cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
						.m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
								box.grow == 0.0F ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
			}
			// Bone rotations are stored in degrees and converted to radians by π/180; a grow of 0
			// uses the shared empty deformation, not a new one.
			defs.put(bone.name, parent.m_171599_(bone.name, cubes,
					PartPose.m_171423_(bone.px, bone.py, bone.pz,
							bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
		}
		// The texture is 256 wide, and its height comes from the shape data.
		return LayerDefinition.m_171565_(mesh, 256, FiveElementCartShapes.texHeight());
	}

	@Override
	public ModelPart m_142109_() {
		return root;
	}

	@Override
	public void m_6973_(FiveElementCartEntity cartEntity, float limbSwing, float limbSwingAmount, float ageInTicks,
	                    float netHeadYaw, float headPitch) {
		// The steps below add to rotations with += and -=, so each call has to start from this
		// per-part pass over every part, or the values would pile up across frames.
		root.m_171331_().forEach(ModelPart::m_233569_);
		// The remainder after the entity's f_19797_ serves as partialTick for every interpolation
		// below.
		float partialTick = ageInTicks - cartEntity.f_19797_;
		int side = cartEntity.sweepSide();
		// 技动作关键帧先定骨骼
		BossAnimator.animate(this, cartEntity, partialTick,
				action -> FiveElementCartAnimations.clip(action, side), 5.0F);
		// 空闲（无动作且未死亡）：行走或转向晃动 + 车头跟随视线
		boolean idle = cartEntity.getAction() == 0
				&& cartEntity.f_20919_ == 0;
		if (idle) {
			// 动作开始后 8 刻内从 0 渐入
			float blend = Mth.m_14036_(cartEntity.actionAge(partialTick) / 8.0F, 0.0F, 1.0F);
			float turning = Mth.m_14179_(partialTick, cartEntity.turnO, cartEntity.turnNow);
			// Movement takes priority over turning; the turn animation plays only when the cart is
			// almost still.
			if (limbSwingAmount > 0.02F) {
				m_267799_(FiveElementCartAnimations.WALK, limbSwing, limbSwingAmount, 1.0F, 2.0F);
			} else if (turning > 0.03F) {
				// 原地转向：按时间以 0.8 倍速播放 WALK，幅度随转向量
				KeyframeAnimations.m_232319_(this, FiveElementCartAnimations.WALK,
						(long) (ageInTicks * 50.0F * 0.8F), turning * blend, CACHE);
			}
			// Yaw is clamped to ±25 degrees: a netHeadYaw of 40 gives about 0.349 radians, then ×
			// 0.8 ≈ 0.279, scaled by blend.
			head.f_104204_ += Mth.m_14036_(netHeadYaw, -25.0F, 25.0F)
					* 0.017453292F * 0.8F * blend;
		}
		// 叠加整车倾斜、车头俯仰与车轮转动
		float tilt = Mth.m_14179_(partialTick, cartEntity.tiltO, cartEntity.tiltNow);
		float pitch = Mth.m_14179_(partialTick, cartEntity.headO, cartEntity.headNow);
		// Tilt is subtracted while head pitch is added, so a positive value rotates the two in
		// opposite senses around X.
		cart.f_104203_ -= tilt * 0.017453292F;
		head.f_104203_ += pitch * 0.017453292F;
		float wheel = Mth.m_14179_(partialTick, cartEntity.wheelO, cartEntity.wheelNow) * 0.017453292F;
		// Both wheels get the same angle, so they turn together.
		rightWheel.f_104203_ += wheel;
		leftWheel.f_104203_ += wheel;
		sway(cartEntity, ageInTicks, limbSwingAmount);
	}

	/** 装饰零件轻摆：层级越深摆幅越大，移动或动作时加强。 */
	private void sway(FiveElementCartEntity cartEntity, float age, float moving) {
		// stir grows from 1 when standing to 3 at full movement, and any action sets it to 2.5.
		float stir = 1.0F + Mth.m_14036_(moving, 0.0F, 1.0F) * 2.0F;
		if (cartEntity.getAction() != 0) {
			// 动作中固定加强摆幅
			stir = 2.5F;
		}
		for (int i = 0; i < swaying.length; i++) {
			ModelPart bone = swaying[i];
			// Frequencies repeat every four parts, and the i × 1.7 offset keeps neighbouring parts
			// out of step.
			float phase = age * (0.09F + (i % 4) * 0.013F) + i * 1.7F;
			// A depth of 0 gives 0.05 and a depth of 2 gives 0.13, times stir, so a depth-2 part
			// moving at full speed swings up to 0.39.
			float amount = (0.05F + 0.04F * depth[i]) * stir;
			bone.f_104203_ += Mth.m_14031_(phase) * amount;
			// Z uses a 0.83 frequency, a shifted phase and 70% of the amount, so the two axes
			// never move in lockstep.
			bone.f_104205_ += Mth.m_14031_(phase * 0.83F + 1.3F) * amount * 0.7F;
		}
	}

	/**
	 * 零件局部坐标（像素）沿父链变换到当前摆姿下的模型坐标。
	 */
	public Vector3f pointOn(String bone, float x, float y, float z) {
		// Starts from the identity each call, applies root, then each bone from the top of the
		// chain down, so the result follows the pose as it stands at call time.
		PoseStack stack = new PoseStack();
		root.m_104299_(stack);
		for (String name : chain(bone)) {
			parts.get(name).m_104299_(stack);
		}
		// Inputs are in model pixels; dividing by 16 converts them to block units before the
		// transform.
		return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
	}

	/**
	 * Lazily filled cache from bone name to its root-first ancestor chain, shared by all
	 * instances.
	 */
	private static final Map<String, String[]> CHAINS = new HashMap<>();

	private static String[] chain(String bone) {
		return CHAINS.computeIfAbsent(bone, name -> {
			Map<String, String> parents = new HashMap<>();
			for (FiveElementCartShapes.Bone shape : FiveElementCartShapes.bones()) {
				parents.put(shape.name, shape.parent);
			}
			ArrayDeque<String> names = new ArrayDeque<>();
			// Walks up the parents and adds each at the front, so the array runs from the topmost
			// ancestor down to the bone itself; a name with no entry gives a one-element chain.
			for (String cursor = name; cursor != null; cursor = parents.get(cursor)) {
				names.addFirst(cursor);
			}
			return names.toArray(new String[0]);
		});
	}
}
