package com.elneren.wukong.client.spell.azuredust;

import com.elneren.wukong.client.spell.group3.Group3Animator;
import com.elneren.wukong.client.spell.group3.Group3Mesh;
import com.elneren.wukong.client.spell.group3.Group3Shape;
import com.elneren.wukong.spell.form.group3.Group3Puppet;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Model of the Azure Dust form, built from {@link AzureDustShape}. On top of
 * the clips it rocks the rig while gathering and sways the roots on the rock.
 */
public class AzureDustModel extends HierarchicalModel<Group3Puppet> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("wukong", "azure_dust"), "main");

	static final Group3Shape SHAPE = AzureDustShape.create();

	private final ModelPart root;
	private final ModelPart whole;
	private final ModelPart body;
	private final ModelPart rock;
	private final List<ModelPart> roots = new ArrayList<>();
	private final List<ModelPart> knobs = new ArrayList<>();

	public AzureDustModel(ModelPart root) {
		this.root = root;
		// The shape must nest whole > body > rock, since every other part here is looked up under
		// those.
		this.whole = root.m_171324_("whole");
		this.body = whole.m_171324_("body");
		this.rock = body.m_171324_("rock");
		for (Group3Shape.Bone bone : SHAPE.bones) {
			// Bones named "root..." without a trailing "b" are the parents. Their "b" segments are
			// reached through them and skipped here, so no segment is added twice. The list
			// therefore alternates parent, child.
			if (bone.name.startsWith("root") && !bone.name.endsWith("b")) {
				// Each root and its "b" child segment both sway.
				ModelPart part = rock.m_171324_(bone.name);
				roots.add(part);
				roots.add(part.m_171324_(bone.name + "b"));
			} else if (bone.name.startsWith("knob")) {
				knobs.add(rock.m_171324_(bone.name));
			}
		}
	}

	public static LayerDefinition createLayer() {
		return Group3Mesh.layer(SHAPE);
	}

	@Override
	public ModelPart m_142109_() {
		return root;
	}

	@Override
	public void m_6973_(Group3Puppet self, float limbSwing, float limbSwingAmount,
			float ageInTicks, float netHeadYaw, float headPitch) {
		// Reset every part first so no bone keeps last frame's values.
		root.m_171331_().forEach(ModelPart::m_233569_);
		// Subtracting the whole tick count leaves only the partial tick for the animator.
		float partial = ageInTicks - self.f_19797_;
		Group3Animator.animate(this, self, partial, AzureDustClips::forAction, 3f);

		int action = self.action();
		// Only with no action does limb movement drive the walk cycle, so it never fights an
		// action clip.
		if (action == 0) {
			m_267799_(AzureDustClips.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
		}

		// While gathering, the rig rocks side to side, scaled by the mark tier.
		int mark = (self.lookFlags() >> 5) & 3;
		if (action == 5 && mark > 0) {
			// Added after the clips so the rocking rides on top of the held pose. At tier 2 the
			// swing reaches 0.06 on whole and 0.04 on rock.
			whole.f_104205_ += Mth.m_14031_(ageInTicks * 2.6f) * 0.03f * mark;
			rock.f_104203_ += Mth.m_14031_(ageInTicks * 3.1f) * 0.02f * mark;
		}

		// The roots sway slowly and swing with the stride.
		float stamp = Math.min(1.0f, limbSwingAmount) * Mth.m_14031_(limbSwing * 0.66f);
		for (int i = 0; i < roots.size(); i++) {
			// A per-index phase offset keeps neighbouring roots, and each root and its own
			// segment, from swaying in unison.
			float phase = i * 0.9f;
			ModelPart part = roots.get(i);
			part.f_104203_ += Mth.m_14031_(ageInTicks * 0.08f + phase) * 0.06f + stamp * 0.15f;
			part.f_104205_ += Mth.m_14089_(ageInTicks * 0.07f + i * 1.3f) * 0.05f;
		}
	}

	/** Renders only the knobs, under the transform chain from root down to rock. */
	public void renderKnobs(PoseStack pose, VertexConsumer consumer,
			int light, int overlay, float red, float green, float blue, float alpha) {
		// Push and pop leave the caller's pose stack as it was. The transforms apply parent first,
		// matching the rig's nesting, so the knobs sit where the full model draws them.
		pose.m_85836_();
		root.m_104299_(pose);
		whole.m_104299_(pose);
		body.m_104299_(pose);
		rock.m_104299_(pose);
		for (ModelPart knob : knobs) {
			knob.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
		}
		pose.m_85849_();
	}
}
