/*
 * Poses the azure dome body each frame and maps points on that pose into model space. The
 * constructor walks the baked part tree by name into fields. The animation method resets every
 * part, lays the clip pose, then adds walk, shiver, frost visibility, cloth and tail sway on top.
 * The point helpers replay the parent chain of part transforms, so they reflect whatever pose the
 * last animation call left.
 */
package com.elneren.wukong.client.spell.azuredome;

import com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsMonkeyClips;
import com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsPoses;
import com.elneren.wukong.spell.form.azuredome.AzureDome;
import com.elneren.wukong.spell.form.azuredome.AzureDomeBody;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

import org.joml.Vector3f;

/**
 * The dome body model: clip-driven pose, swaying loin cloth and tail, and
 * forearm ice crystals shown while the ice flag is set.
 */
public class AzureDomeModel extends HierarchicalModel<Mob> {
    private final ModelPart root;
    final ModelPart whole, body, chest, head;
    private final ModelPart rightArm, rightForearm, rightHand, leftArm, leftForearm, leftHand;
    /** loin flaps ×5 (front right/left, side right/left, back). */
    private final ModelPart[] strips;
    private final ModelPart sashEnd;
    /**
     * Four slabs per arm, right arm first: three on the forearm and one on the hand, all shown or
     * hidden together by the frost flag.
     */
    private final List<ModelPart> ice = new ArrayList<>();
    /** tail links, each a child of the previous. */
    private final ModelPart[] tail = new ModelPart[6];

    public AzureDomeModel(ModelPart root) {
        this.root = root;
        whole = root.m_171324_("whole");
        body = whole.m_171324_("body");
        chest = body.m_171324_("chest");
        head = chest.m_171324_("head");
        rightArm = chest.m_171324_("right_arm");
        rightForearm = rightArm.m_171324_("right_forearm");
        rightHand = rightForearm.m_171324_("right_hand");
        leftArm = chest.m_171324_("left_arm");
        leftForearm = leftArm.m_171324_("left_forearm");
        leftHand = leftForearm.m_171324_("left_hand");
        strips = new ModelPart[]{body.m_171324_("loin_front_r"), body.m_171324_("loin_front_l"),
            body.m_171324_("loin_side_r"), body.m_171324_("loin_side_l"), body.m_171324_("loin_back")};
        sashEnd = body.m_171324_("sash_end");
        ModelPart k = body;
        // Each link is looked up under the previous one, so tail_0 hangs from the body and tail_5
        // is the tip, and a rotation on one link carries every link after it.
        for (int i = 0; i < tail.length; i++) tail[i] = k = k.m_171324_("tail_" + i);
        for (String side : new String[]{"right", "left"}) {
            ModelPart f = side.equals("right") ? rightForearm : leftForearm;
            ModelPart h = side.equals("right") ? rightHand : leftHand;
            ice.add(f.m_171324_(side + "_ice_a"));
            ice.add(f.m_171324_(side + "_ice_b"));
            ice.add(f.m_171324_(side + "_ice_c"));
            ice.add(h.m_171324_(side + "_ice_d"));
        }
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(Mob entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Every part goes back to its initial pose first, because all later steps add to rotations
        // with += and would otherwise build up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        if (!(entity instanceof AzureDomeBody dome)) return;
        // ageInTicks minus the whole tick count leaves the partial tick, which the dome uses to
        // get its smooth action age.
        float md = ageInTicks - entity.f_19797_;
        int act = dome.domeAction();
        float k = dome.domeAge(md);

        HeavenlyKingsPoses.animate(this, entity, dome.domeSerial(), act, k, AzureDomeClips::clip, 3f);

        // walk cycle while idle or during actions 2..6
        if (act == 0 || act >= 2 && act <= 6) {
            // The walk cycle plays only for action 0 and actions 2 to 6; action 1 and action 7 and
            // above keep the pure clip pose.
            m_267799_(HeavenlyKingsMonkeyClips.WALK, limbSwing, limbSwingAmount, 1.4f, 2.2f);
        }

        int flags = dome.domeFlags();
        if (act == 7) {
            // shiver scaled by the level in the flags
            float l = AzureDome.levelOf(flags);
            // Amplitude grows with the level: level 0 gives 0.012 rad, level 2 gives 0.036 rad.
            float t = (0.012f + 0.012f * l) * Mth.m_14031_(ageInTicks * 2.3f);
            chest.f_104203_ += t;
            chest.f_104205_ += (0.008f + 0.008f * l) * Mth.m_14031_(ageInTicks * 3.1f + 1f);
            rightArm.f_104205_ += t * 1.5f;
            leftArm.f_104205_ -= t * 1.5f;
            head.f_104203_ -= 0.02f * l;
        }
        boolean frost = (flags & 8) != 0;
        // Bit 8 of the flags is the ice flag; the slabs are hidden whenever it is clear.
        for (ModelPart slab : ice) slab.f_104207_ = frost;
        cloth(ageInTicks, limbSwingAmount);
        // Lean is read after the clip and walk have set the body and whole pitch, so the cloth and
        // tail react to the final lean.
        float lean = body.f_104203_ + whole.f_104203_;
        float wave = Mth.m_14031_(ageInTicks * 0.07f) * 0.12f
                + Mth.m_14031_(ageInTicks * 0.19f) * 0.04f;
        float swell = Mth.m_14031_(limbSwing * 0.5f)
                * Mth.m_14036_(limbSwingAmount, 0f, 1f) * 0.18f;
        for (int i = 0; i < tail.length; i++)
            tail[i].f_104204_ += wave * (0.4f + i * 0.25f) + swell;
        // the first link cancels most of the body's lean
        for (int i = 0; i < tail.length; i++)
            tail[i].f_104203_ -= lean * (i == 0 ? 0.8f : 0f);
    }

    /** Loin flaps and sash: hang against the body's lean, stirred by a slow wind and the walk. */
    private void cloth(float ageInTicks, float speed) {
        float lean = body.f_104203_ + whole.f_104203_;
        float wind = Mth.m_14031_(ageInTicks * 0.09f) * 0.04f
                + Mth.m_14031_(ageInTicks * 0.23f) * 0.015f;
        float beat = Mth.m_14036_(speed, 0f, 1f) * 0.3f;
        // Only lean beyond 0.08 pushes the flaps, clamped to -1.2..1.4; a lean of 0.3 gives out
        // 0.22, so the front right flap tips back by about 0.198 before wind and beat are added.
        float out = Mth.m_14036_(lean - 0.08f, -1.2f, 1.4f);
        float flutter = Mth.m_14031_(ageInTicks * 0.35f) * beat;
        strips[0].f_104203_ -= out * 0.9f - wind - beat * 0.6f;
        strips[1].f_104203_ -= out * 0.9f - wind * 0.8f - beat * 0.5f;
        strips[0].f_104205_ += flutter * 0.3f;
        strips[1].f_104205_ -= flutter * 0.3f;
        // The floor of -0.2 keeps the side flaps from sweeping inward by more than 0.02 when the
        // body leans back.
        float sweep = Math.max(-0.2f, out) * 0.1f;
        strips[2].f_104205_ += sweep + wind;
        strips[3].f_104205_ -= sweep + wind;
        strips[2].f_104203_ += flutter * 0.4f;
        strips[3].f_104203_ -= flutter * 0.4f;
        // The back flap uses at most 0.5 of out, so a deep forward lean does not swing it as far
        // as the front flaps.
        strips[4].f_104203_ -= Math.min(out, 0.5f) * 0.8f - beat * 0.7f - wind;
        sashEnd.f_104203_ -= out * 0.9f - wind * 1.2f;
        sashEnd.f_104205_ += flutter * 0.4f;
    }

    /** Applies the transforms from the root down to the given forearm. */
    private void toForearm(PoseStack ps, boolean right) {
        // Transforms go strictly from parent to child; skipping a level would leave its offset and
        // rotation out of the result.
        root.m_104299_(ps);
        whole.m_104299_(ps);
        body.m_104299_(ps);
        chest.m_104299_(ps);
        (right ? rightArm : leftArm).m_104299_(ps);
        (right ? rightForearm : leftForearm).m_104299_(ps);
    }

    /** A point on the posed forearm, given in pixels along and out from it (mirrored for the right arm). */
    public Vector3f forearmPoint(boolean right, float along, float out) {
        PoseStack ps = new PoseStack();
        toForearm(ps, right);
        // Pixel offsets are divided by 16 to get model units; the right arm negates the outward
        // offset so both arms use the same numbers.
        return ps.m_85850_().m_252922_().transformPosition(new Vector3f((right ? -out : out) / 16f, along / 16f, 0f));
    }

    /** A point on the posed chest, in pixels. */
    public Vector3f chestPoint(float x, float y, float z) {
        PoseStack ps = new PoseStack();
        root.m_104299_(ps);
        whole.m_104299_(ps);
        body.m_104299_(ps);
        chest.m_104299_(ps);
        return ps.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }

    /** A fixed point on the posed hand. */
    public Vector3f fistPoint(boolean right) {
        PoseStack ps = new PoseStack();
        toForearm(ps, right);
        (right ? rightHand : leftHand).m_104299_(ps);
        // This offset is already in model units, not pixels, and is the same for both hands.
        return ps.m_85850_().m_252922_().transformPosition(new Vector3f(0f, 0.1625f, -0.025f));
    }
}
