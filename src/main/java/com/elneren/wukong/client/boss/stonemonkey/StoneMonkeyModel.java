package com.elneren.wukong.client.boss.stonemonkey;

import com.elneren.wukong.boss.stonemonkey.StoneMonkeyEntity;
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

/**
 * The Stone Monkey: a squat, hunched ape with a big chest, heavy arms, a mane,
 * a loincloth tied with a sash and a three-segment tail. Texture boxes are laid
 * out by {@link StoneMonkeySkin}.
 *
 * <p>The loincloth panels and the tail hang from the pelvis and get extra motion
 * on top of the clips in {@link #m_6973_}.
 */
public class StoneMonkeyModel extends HierarchicalModel<StoneMonkeyEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "stone_monkey"), "main");

    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;

    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    private final ModelPart loinFront;
    private final ModelPart loinBack;
    private final ModelPart tail;
    private final ModelPart tail2;
    private final ModelPart tail3;

    public StoneMonkeyModel(ModelPart root) {
        this.root = root;
        // These lookups must match the names and nesting in createLayer; asking for a child that
        // is not there throws when the renderer is built.
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        // The side bands loin_r and loin_l are never looked up. They only follow the pelvis and
        // get no cloth motion.
        this.loinFront = body.m_171324_("loin_front");
        this.loinBack = body.m_171324_("loin_back");
        this.tail = body.m_171324_("tail");
        this.tail2 = tail.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
    }

    // ━━━ cubes at uv, deformed to their requested size ━━━

    static CubeListBuilder put(CubeListBuilder c, String name, float x, float y, float z,
            float sx, float sy, float sz) {
        return put(c, name, x, y, z, sx, sy, sz, false);
    }

    /**
     * Adds the named texture box as a cube at its packed UV. The cube keeps the box's
     * integer size for texturing and is deformed so it spans (sx, sy, sz) from (x, y, z).
     */
    static CubeListBuilder put(CubeListBuilder c, String name, float x, float y, float z,
            float sx, float sy, float sz, boolean mirrorUv) {
        StoneMonkeySkin.Box b = StoneMonkeySkin.box(name);
        int[] uv = StoneMonkeySkin.UV.get(name);
        // This is half the gap between the requested span and the box's texel size, added on each
        // side. For the pelvis, sy 5.5 against h 6 gives gy -0.25: the 6-tall cube starts at -5.25
        // and shrinks to cover -5 to 0.5.
        float gx = (sx - b.w()) * 0.5f;
        float gy = (sy - b.h()) * 0.5f;
        float gz = (sz - b.d()) * 0.5f;
        return c.m_171514_(uv[0], uv[1]).m_171555_(mirrorUv)
                .m_171488_(x + gx, y + gy, z + gz, b.w(), b.h(), b.d(), new CubeDeformation(gx, gy, gz));
    }

    static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    // ━━━ geometry ━━━

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The legs hang from whole rather than body, so the pelvis pitch and anything a clip adds
        // to body don't carry them.
        PartDefinition whole = root.m_171599_("whole", cubes(), PartPose.m_171419_(0, 10.6f, 0));

        // ── pelvis, loincloth and its sash ──
        CubeListBuilder pelvisCubes = cubes();
        put(pelvisCubes, "pelvis", -5, -5.0f, -3.5f, 10, 5.5f, 7);
        put(pelvisCubes, "sash", -5.6f, -1.6f, -4, 11.2f, 2.4f, 8);
        put(pelvisCubes, "knot", -1.5f, -1.2f, -4.8f, 3, 3, 1.6f);
        // The 0.12 rest pitch is the same value cloth() subtracts, so the panels get no lean swing
        // at rest.
        PartDefinition body = whole.m_171599_("body", pelvisCubes,
                PartPose.m_171423_(0, 0, 0, 0.12f, 0, 0));

        // Two loincloth panels and two side-bands — they inherit the pelvis pose, so they follow
        // every body movement; the panels' own swing lives in cloth() below.
        body.m_171599_("loin_front", put(cubes(), "loin_front", -3, 0, -0.5f, 6, 7, 1),
                PartPose.m_171423_(0, 0.6f, -3.6f, -0.08f, 0, 0));
        body.m_171599_("loin_back", put(cubes(), "loin_back", -4, 0, -0.5f, 8, 7, 1),
                PartPose.m_171423_(0, 0.4f, 3.6f, 0.10f, 0, 0));
        body.m_171599_("loin_r", put(cubes(), "loin_side", -0.5f, 0, -3, 1, 5, 6),
                PartPose.m_171423_(-5.0f, 0.4f, 0, 0, 0, 0.08f));
        body.m_171599_("loin_l", put(cubes(), "loin_side", -0.5f, 0, -3, 1, 5, 6, true),
                PartPose.m_171423_(5.0f, 0.4f, 0, 0, 0, -0.08f));

        // ── tail — three segments, each tilted a little so it curls ──
        PartDefinition tail = body.m_171599_("tail", put(cubes(), "tail", -1, -1, 0, 2, 2, 6),
                PartPose.m_171423_(0, -2.5f, 3.5f, -0.5f, 0, 0));
        PartDefinition tail2 = tail.m_171599_("tail2", put(cubes(), "tail", -0.85f, -0.85f, 0, 1.7f, 1.7f, 6),
                PartPose.m_171423_(0, 0, 5.8f, 0.50f, 0.15f, 0));
        tail2.m_171599_("tail3", put(cubes(), "tail_tip", -0.7f, -0.7f, 0, 1.4f, 1.4f, 5),
                PartPose.m_171423_(0, 0, 5.6f, 0.50f, 0.20f, 0));

        // ── chest: torso, hump and neck ──
        CubeListBuilder chestCubes = cubes();
        put(chestCubes, "chest", -6, -10.0f, -4, 12, 10, 8);
        put(chestCubes, "hump", -6.6f, -11.4f, -1.2f, 13.2f, 5, 5.6f);
        put(chestCubes, "neck", -2.5f, -11.6f, -3.2f, 5, 3, 5);
        PartDefinition chest = body.m_171599_("chest", chestCubes,
                PartPose.m_171423_(0, -4.6f, 0.4f, 0.42f, 0, 0));

        // ── head ──
        CubeListBuilder headCubes = cubes();
        put(headCubes, "skull", -3.5f, -6.5f, -3.5f, 7, 6.5f, 7);
        put(headCubes, "muzzle", -2.5f, -2.8f, -5.6f, 5, 2.8f, 2.4f);
        put(headCubes, "brow", -3.7f, -5.4f, -4.1f, 7.4f, 1.6f, 1.4f);
        put(headCubes, "mane", -4.5f, -8.0f, -2.5f, 9, 8.5f, 6.5f);
        put(headCubes, "cheek", -5.0f, -3.6f, -3.4f, 1.8f, 4, 3);
        put(headCubes, "cheek", 3.2f, -3.6f, -3.4f, 1.8f, 4, 3, true);
        put(headCubes, "ear", -4.6f, -5.2f, -0.6f, 1.2f, 2.6f, 1.2f);
        put(headCubes, "ear", 3.4f, -5.2f, -0.6f, 1.2f, 2.6f, 1.2f, true);
        PartDefinition head = chest.m_171599_("head", headCubes,
                PartPose.m_171423_(0, -10.5f, -1.5f, -0.5f, 0, 0));
        head.m_171599_("jaw", put(cubes(), "jaw", -2, 0, -2.4f, 4, 1.2f, 3),
                PartPose.m_171423_(0, -0.6f, -3.0f, 0.05f, 0, 0));

        // ── arms and legs ──
        arm(chest, "right", -1);
        arm(chest, "left", 1);
        leg(whole, "right", -1);
        leg(whole, "left", 1);

        return LayerDefinition.m_171565_(mesh, StoneMonkeySkin.TEX_W, StoneMonkeySkin.TEX_H);
    }

    /**
     * sx is -1 for the right side and 1 for the left. It flips the x offset and the side tilts,
     * and the left side mirrors its UVs.
     */
    private static void arm(PartDefinition chest, String side, float sx) {
        boolean mirror = sx > 0;
        PartDefinition shoulder = chest.m_171599_(side + "_arm",
                put(cubes(), "arm", -2.6f, -1.5f, -2.6f, 5.2f, 9.5f, 5.2f, mirror),
                PartPose.m_171423_(7.0f * sx, -8.8f, 0, -0.35f, 0, -0.12f * sx));
        PartDefinition forearm = shoulder.m_171599_(side + "_fore",
                put(cubes(), "fore", -2.5f, 0, -2.5f, 5, 9, 5, mirror),
                PartPose.m_171423_(0, 7.6f, 0, -0.25f, 0, 0));
        forearm.m_171599_(side + "_fist",
                put(cubes(), "fist", -2.8f, 0, -2.6f, 5.6f, 4.6f, 5.2f, mirror),
                PartPose.m_171419_(0, 8.6f, 0));
    }

    /**
     * This uses the same side sign as arm(). The foot also flips its y and z tilts.
     */
    private static void leg(PartDefinition whole, String side, float sx) {
        boolean mirror = sx > 0;
        PartDefinition hip = whole.m_171599_(side + "_thigh",
                put(cubes(), "thigh", -2.6f, -0.6f, -2.6f, 5.2f, 7.4f, 5.2f, mirror),
                PartPose.m_171423_(3.2f * sx, 0, 0.5f, -0.45f, 0.10f * sx, 0.15f * sx));
        PartDefinition shin = hip.m_171599_(side + "_shin",
                put(cubes(), "shin", -2.3f, -0.4f, -2.3f, 4.6f, 6.6f, 4.6f, mirror),
                PartPose.m_171423_(0, 6.6f, 0, 0.80f, 0, 0));
        CubeListBuilder foot = cubes();
        put(foot, "foot", -2.1f, 0, -4.4f, 4.2f, 1.6f, 6.2f, mirror);
        put(foot, "toes", -2.1f, 0.3f, -5.4f, 4.2f, 1.2f, 1.2f, mirror);
        shin.m_171599_(side + "_foot", foot, PartPose.m_171423_(0, 6.0f, 0.4f, -0.35f, -0.10f * sx, -0.15f * sx));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(StoneMonkeyEntity mob, float walkPos, float walkSpeed, float age,
            float yaw, float pitch) {
        // Every part goes back to its rest pose first. All later steps add onto rotations, so
        // without the reset they would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // This is the fraction of the current tick, from 0 up to 1.
        float partial = age - mob.f_19797_;

        // While dying only the petrify clip plays.
        if (mob.f_20919_ > 0) {
            // Death ticks are turned into milliseconds at 50 per tick. For example, death tick 3
            // halfway through gives (2 + 0.5) * 50 = 125 ms. The return skips the walk, look, spin
            // and cloth.
            KeyframeAnimations.m_232319_(this, StoneMonkeyClips.PETRIFY,
                    (long) (((mob.f_20919_ - 1) + partial) * 50f), 1f, CACHE);
            return;
        }

        BossAnimator.animate(this, mob, partial, StoneMonkeyClips::clip, 4);

        float t = mob.actionAge(partial);
        int action = mob.getAction();

        // Walk cycle and head look only outside of any action, blended in over the first ticks.
        if (action == 0) {
            // The ramp goes from 0 to 1 over the first 6 ticks of action age, so t = 3 gives half
            // strength.
            float amp = Mth.m_14036_(t / 6f, 0f, 1f);
            m_267799_(StoneMonkeyClips.WALK, walkPos, walkSpeed, 2.6f, 2f);
            // The look angles come in degrees and are clamped before being turned into radians. A
            // 60° yaw caps at 40°, which is about 0.70 rad at full strength.
            head.f_104204_ += Mth.m_14036_(yaw, -40, 40) * 0.017453292f * amp;
            head.f_104203_ += Mth.m_14036_(pitch, -20, 20) * 0.017453292f * 0.6f * amp;
        }

        // The body spin is added after the clips, so no clip can override it.
        whole.f_104204_ += StoneMonkeyClips.bodySpin(action, t);

        // Cloth runs last so it reads the pelvis pitch that the clips left.
        cloth(age, walkSpeed);
    }

    // ━━━ the cloth ━━━

    private void cloth(float ageInTicks, float speed) {
        // This sum includes the 0.12 rest pitch of body.
        float lean = body.f_104203_ + whole.f_104203_;
        float jiggle = Mth.m_14031_(ageInTicks * 0.09f) * 0.04f
                + Mth.m_14031_(ageInTicks * 0.23f) * 0.015f;    // idle fidget
        // Limb speed is capped at 1, so the gallop lift peaks at 0.25 rad.
        float gallop = Mth.m_14036_(speed, 0, 1) * 0.25f;
        // This is the lean beyond rest, which is 0 when nothing tilts the pelvis. It is clamped to
        // the range -1.2 to 1.4.
        float back = Mth.m_14036_(lean - 0.12f, -1.2f, 1.4f);

        // Panels hang against the body's lean.
        loinFront.f_104203_ -= back * 0.9f - jiggle - gallop * 0.5f;
        // The back panel's counter-swing stops growing past 0.4. At a lean of 0.5 the front panel
        // turns by 0.45 but the back one only by 0.32.
        loinBack.f_104203_ -= Math.min(back, 0.4f) * 0.8f - gallop * 0.6f - jiggle;

        // A slow twitch travelling down the tail.
        float swish = Mth.m_14031_(ageInTicks * 0.06f);
        tail.f_104204_ += swish * 0.12f;
        // Each segment lags the one before it by 0.6 rad and swings wider (0.12, 0.16, 0.20), so
        // the wave travels toward the tip.
        tail2.f_104204_ += Mth.m_14031_(ageInTicks * 0.06f - 0.6f) * 0.16f;
        tail3.f_104204_ += Mth.m_14031_(ageInTicks * 0.06f - 1.2f) * 0.20f;
        tail.f_104203_ += gallop * 0.3f;
    }
}
