/*
 * Poses the Ashen Slumber mesh each frame in a fixed order. It first resets the parts, then
 * Group3Animator applies the clip from AshenSlumberClips.forAction. On top of that it adds, using
 * += and -=, the walk cycle and head turn (action 0 only), tail sway, second-head sway and ear
 * twitch. The constructor resolves the needed parts once by name, so those names must keep
 * existing in the part tree. The layer comes from the shared SHAPE.
 */
package com.elneren.wukong.client.spell.ashenslumber;

import com.elneren.wukong.client.spell.group3.Group3Animator;
import com.elneren.wukong.client.spell.group3.Group3Mesh;
import com.elneren.wukong.client.spell.group3.Group3Shape;
import com.elneren.wukong.spell.form.group3.Group3Puppet;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Model for {@link AshenSlumberLook}: built from the shape of {@link AshenSlumberShape}, plays the
 * puppet's current action clip, the walk cycle while idle, and procedural head, tail, second head
 * and ear motion.
 */
public class AshenSlumberModel extends HierarchicalModel<Group3Puppet> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "ashen_slumber"), "main");

    static final Group3Shape SHAPE = AshenSlumberShape.create();

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart head2;
    private final ModelPart earR;
    private final ModelPart earL;
    /**
     * Ordered from the base outward; each segment is a child of the previous, so sway added to
     * earlier segments carries through the later ones.
     */
    private final ModelPart[] tail = new ModelPart[4];

    public AshenSlumberModel(ModelPart root) {
        this.root = root;
        ModelPart whole = root.m_171324_("whole");
        ModelPart body = whole.m_171324_("body");
        ModelPart chest = body.m_171324_("chest");
        head = chest.m_171324_("neck").m_171324_("head");
        head2 = chest.m_171324_("head2");
        earR = head.m_171324_("ear_r");
        earL = head.m_171324_("ear_l");
        tail[0] = body.m_171324_("tail");
        tail[1] = tail[0].m_171324_("tail2");
        tail[2] = tail[1].m_171324_("tail3");
        tail[3] = tail[2].m_171324_("tail4");
    }

    public static LayerDefinition createLayer() {
        return Group3Mesh.layer(SHAPE);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(Group3Puppet puppet, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // The steps below add to angles rather than set them, so every part has to start each
        // frame from its base pose or the offsets would build up.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Taking the whole tick count away from ageInTicks leaves the fraction of the current tick
        // that Group3Animator receives.
        float partialTicks = ageInTicks - puppet.f_19797_;

        // 1. current action clip, 2. walk cycle while idle, 3. head turn while idle
        Group3Animator.animate(this, puppet, partialTicks, AshenSlumberClips::forAction, 2.5f);
        int action = puppet.action();
        if (action == 0) {
            m_267799_(AshenSlumberClips.WALK, limbSwing, limbSwingAmount, 2.0f, 2.5f);
            // Limits the look yaw to ±35 degrees, converts it to radians and scales it by 0.6, so
            // the head turns at most 21 degrees.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * 0.6f;
        }

        // 4. tail sway, stronger while walking
        float moving = Math.min(1f, limbSwingAmount);
        for (int i = 0; i < tail.length; i++) {
            // Amplitude grows per segment (0.07, 0.12, 0.17, 0.22) and the phase lags 0.7 per
            // segment, so the wave travels toward the tip; the second term adds up to 0.12 more,
            // scaled by walking speed capped at 1.
            tail[i].f_104205_ += Mth.m_14031_(ageInTicks * 0.09f - i * 0.7f) * (0.07f + 0.05f * i)
                    + Mth.m_14031_(limbSwing * 0.66f - i) * moving * 0.12f;
            tail[i].f_104203_ += Mth.m_14089_(ageInTicks * 0.07f - i * 0.5f) * 0.04f;
        }

        // 5. slow sway of the second head
        head2.f_104203_ += Mth.m_14031_(ageInTicks * 0.05f) * 0.06f;
        // A phase offset of 1 keeps the roll out of step with the pitch.
        head2.f_104205_ += Mth.m_14031_(ageInTicks * 0.05f + 1f) * 0.03f;

        // 6. periodic ear twitch
        float flick = Mth.m_14031_(ageInTicks * 0.31f) > 0.97f ? 0.25f : 0.0f;
        earR.f_104205_ -= flick;
        // The left ear moves opposite to the right and at 0.6 of its amount.
        earL.f_104205_ += flick * 0.6f;
    }
}
