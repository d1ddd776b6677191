/*
 * Defines and drives a jointed soldier model: createLayer builds the named part tree and its
 * cubes, and the constructor looks up the parts it later adjusts by the same names. Keyframe clips
 * are declared as fixed tables of per-part rotations and offsets. Each frame, setupAnim first
 * resets every part, then applies either the entity's current action clip or the idle and walk
 * clips plus head tracking. Only after that does it read the resulting pitches to counter-rotate
 * the loincloths, gourd and back hair so they keep hanging down.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperSoldier;

import net.minecraft.client.animation.AnimationDefinition;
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

public class YinStrongmanModel extends HierarchicalModel<FlamingKeeperSoldier> {

    /**
     * The constructor's lookups only succeed on a root built from createLayer's tree, since every
     * name it asks for must exist there.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "yin_strongman"), "main");

    /**
     * One scratch vector shared by every instance and every frame, passed to the keyframe sampler
     * instead of allocating a new one per call.
     */
    private static final Vector3f CACHE = new Vector3f();

    /** 弓背幅度：上半身静态俯角，站姿拱背前倾。*/
    static final float HUNCH = 0.4f;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart hairBack;
    private final ModelPart flapFront;
    private final ModelPart flapBack;
    private final ModelPart gourd;
    private final ModelPart rightThigh;
    private final ModelPart leftThigh;
    private final ModelPart whole;
    private final ModelPart body;
    private final ModelPart chest;

    /**
     * The lookup chain has to follow createLayer's nesting exactly: head sits under chest under
     * body under whole, while the thighs hang from whole rather than body, so bending the body
     * does not carry the legs. Arms, shins and the blade are not stored and are reached only by
     * name from the clips.
     */
    public YinStrongmanModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.hairBack = head.m_171324_("hair_back");
        this.flapFront = body.m_171324_("flap_front");
        this.flapBack = body.m_171324_("flap_back");
        this.gourd = body.m_171324_("gourd");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Shorthand for the zero deformation, used on every cube that is not inflated or shrunk.
        CubeDeformation no = CubeDeformation.f_171458_;

        // 整体下移，让脚落回地面。
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 2.4f, 0f));

        // Body has no offset of its own, so its pivot sits on whole's origin, which is already
        // lowered by 2.4 to put the feet on the ground.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                        // 腹
                        .m_171514_(78, 16).m_171488_(-5f, -4f, -3.5f, 10f, 5f, 7f, no)
                        // 肚皮（亮色）
                        .m_171514_(74, 46).m_171488_(-5f, -3.4f, -3.5f, 10f, 2f, 7f, new CubeDeformation(0.35f)),
                PartPose.f_171404_);

        // 腰间葫芦
        body.m_171599_("gourd", CubeListBuilder.m_171558_()
                        .m_171514_(112, 16).m_171488_(-1.5f, 0f, -1.5f, 3f, 4f, 3f, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(3.6f, -1.8f, -3.6f, 0.1f, 0f, -0.15f));
        // 前后腰布
        body.m_171599_("flap_front", CubeListBuilder.m_171558_()
                        .m_171514_(0, 36).m_171488_(-3.5f, 0f, -0.5f, 7f, 9f, 1f, no),
                PartPose.m_171419_(0f, 0.3f, -3.7f));
        // Mirrors flap_front across the body at z = +3.7 and is two pixels wider, so it covers the
        // wider back of the belly.
        body.m_171599_("flap_back", CubeListBuilder.m_171558_()
                        .m_171514_(16, 36).m_171488_(-4f, 0f, -0.5f, 8f, 9f, 1f, no),
                PartPose.m_171419_(0f, 0.3f, 3.7f));

        // The chest is pitched by HUNCH at a pivot 4 above the body. The head below counters it
        // with -HUNCH - 0.15, so its net pitch relative to whole is 0.4 - 0.55 = -0.15, which
        // stops the face from following the hunch downward.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                        .m_171514_(44, 16).m_171488_(-5f, -6f, -3.5f, 10f, 6f, 7f, new CubeDeformation(0.2f))
                        // 胸
                        .m_171514_(0, 16).m_171488_(-6.5f, -16f, -4.5f, 13f, 10f, 9f, no)
                        // 上衣领（亮色）
                        .m_171514_(74, 0).m_171488_(-5f, -18f, -2f, 10f, 3f, 7f, new CubeDeformation(0.3f)),
                PartPose.m_171423_(0f, -4f, 0f, HUNCH, 0f, 0f));

        // 头
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3f, -5.5f, -5f, 6f, 6f, 6f, no),
                PartPose.m_171423_(0f, -15.5f, -3.2f, -HUNCH - 0.15f, 0f, 0f));
        // This pitch of 0.2 holds only until setupAnim assigns hair_back outright each frame.
        head.m_171599_("hair_back", CubeListBuilder.m_171558_()
                        .m_171514_(24, 0).m_171488_(-3.5f, 0f, -0.5f, 7f, 10f, 1f, new CubeDeformation(0.05f, 0f, 0f)),
                PartPose.m_171423_(0f, -5f, 1.2f, 0.2f, 0f, 0f));
        // 前刘海：4 根小条，左右各两根
        for (int i = 0; i < 4; i++) {
            // Traced per strand: i = 0 gives -3.1, i = 1 gives -2.0, i = 2 gives 2.0 and i = 3
            // gives 3.1. Depth alternates between -4.2 and -3.4 through i % 2, and the roll sign
            // follows the side of x, so each pair leans the same way.
            float x = i < 2 ? -3.1f + i * 1.1f : 2.0f + (i - 2) * 1.1f;
            head.m_171599_("strand" + i, CubeListBuilder.m_171558_()
                            .m_171514_(40, 0).m_171488_(-0.5f, 0f, -0.5f, 1f, 12f, 1f, new CubeDeformation(-0.15f)),
                    PartPose.m_171423_(x, -4.8f, -4.2f + (i % 2) * 0.8f, -0.05f, 0f, x < 0f ? 0.08f : -0.08f));
        }

        // 长刘海：两根左右镜像排布（x=±2.6）。
        head.m_171599_("right_long", CubeListBuilder.m_171558_()
                        .m_171514_(44, 0).m_171488_(-0.5f, -0.5f, 0f, 1f, 1f, 14f, new CubeDeformation(-0.2f)),
                PartPose.m_171423_(-2.6f, -4.6f, -4.6f, -0.3f, -2.06f, 0f));
        // Same cube as right_long, with the x offset and yaw sign flipped (+2.6, +2.06) to mirror
        // it.
        head.m_171599_("left_long", CubeListBuilder.m_171558_()
                        .m_171514_(44, 0).m_171488_(-0.5f, -0.5f, 0f, 1f, 1f, 14f, new CubeDeformation(-0.2f)),
                PartPose.m_171423_(2.6f, -4.6f, -4.6f, -0.3f, 2.06f, 0f));

        // 手臂
        arm(chest, "right", -1f);
        // The sign s picks the side: -1 places the arm at x = -7.6 as the right arm, and +1 places
        // it at +7.6 as the mirrored left arm.
        arm(chest, "left", 1f);

        // 腿：大腿挂在 whole 上，往下接小腿和脚；左腿镜像。
        for (int i = 0; i < 2; i++) {
            // With s = -1 for the right leg and +1 for the left, the thigh offset (±3.2) and roll
            // (±0.07) mirror each other. The mirror flag flips the texture only on the left leg.
            float s = i == 0 ? -1f : 1f;
            boolean mirror = i == 1;
            String n = mirror ? "left" : "right";
            PartDefinition thigh = whole.m_171599_(n + "_thigh", CubeListBuilder.m_171558_()
                            .m_171514_(0, 54).m_171555_(mirror).m_171488_(-2.5f, 0f, -2.5f, 5f, 10f, 5f, new CubeDeformation(0.2f)),
                    PartPose.m_171423_(3.2f * s, 0f, 0f, -0.25f, 0f, 0.07f * s));
            PartDefinition shin = thigh.m_171599_(n + "_shin", CubeListBuilder.m_171558_()
                            .m_171514_(20, 54).m_171555_(mirror).m_171488_(-2f, 0f, -2f, 4f, 10f, 4f, new CubeDeformation(0.25f)),
                    PartPose.m_171423_(0f, 9.5f, 0f, 0.35f, 0f, 0f));
            // 脚固定在小腿末端。
            shin.m_171599_(n + "_foot", CubeListBuilder.m_171558_()
                            .m_171514_(36, 54).m_171555_(mirror).m_171488_(-2.5f, 0f, -5f, 5f, 2f, 7f, no),
                    PartPose.m_171423_(0f, 9.6f, 0f, -0.1f, 0f, 0f));
        }
        // The texture is 128 by 128, matching the largest UV origins used above (such as 112 for
        // the gourd and 110 for the blade).
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Builds one three-segment arm under the chest. A positive s means the left side, which is
     * texture-mirrored and gets no blade.
     */
    private static void arm(PartDefinition chest, String side, float s) {
        boolean mirror = s > 0f;
        PartDefinition arm = chest.m_171599_(side + "_arm", CubeListBuilder.m_171558_()
                        .m_171514_(34, 36).m_171555_(mirror).m_171488_(-2.5f, -1.5f, -2.5f, 5f, 11f, 5f, new CubeDeformation(0.2f)),
                // 手外展下垂：往两侧展开并放下。
                PartPose.m_171423_(7.6f * s, -14f, -0.5f, -0.55f, 0f, -0.16f * s));
        // The forearm pivots 9.6 down the upper arm and the hand another 9.6 down the forearm,
        // near the ends of their 11- and 10-tall cubes, so the joints bend at the ends.
        PartDefinition forearm = arm.m_171599_(side + "_forearm", CubeListBuilder.m_171558_()
                        .m_171514_(54, 36).m_171555_(mirror).m_171488_(-2.5f, 0f, -2.5f, 5f, 10f, 5f, CubeDeformation.f_171458_)
                        // 臂甲（亮色）
                        .m_171514_(74, 36).m_171555_(mirror).m_171488_(-2.5f, 3.5f, -2.5f, 5f, 5f, 5f, new CubeDeformation(0.3f)),
                PartPose.m_171423_(0f, 9.6f, 0f, -0.3f, 0f, 0f));
        PartDefinition hand = forearm.m_171599_(side + "_hand", CubeListBuilder.m_171558_()
                        .m_171514_(94, 36).m_171555_(mirror).m_171488_(-2f, 0f, -2f, 4f, 4f, 4f, new CubeDeformation(0.1f)),
                PartPose.m_171419_(0f, 9.6f, 0f));
        // The blade exists only on the right hand. Its pitch of -HUNCH - 0.15 matches the head's
        // counter-tilt, so the chest hunch does not fully carry over to it.
        if (!mirror) {
            // 右手持刀：刀柄、护手、刀身。
            hand.m_171599_("blade", CubeListBuilder.m_171558_()
                            .m_171514_(60, 54).m_171488_(-1f, -2f, -1f, 2f, 6f, 2f, CubeDeformation.f_171458_) // 刀柄
                            .m_171514_(92, 56).m_171488_(-1f, 3.6f, -2f, 2f, 1f, 4f, new CubeDeformation(0.1f)) // 护手
                            .m_171514_(110, 54).m_171488_(-0.5f, 4.4f, -2.5f, 1f, 26f, 5f, CubeDeformation.f_171458_), // 刀身
                    PartPose.m_171423_(0f, 2.4f, 0f, -HUNCH - 0.15f, 0f, 0f));
        }
    }

    // ====== 动作关键帧 ======
    // 走/跑

    static final AnimationDefinition WALK = FKPose.clip(24f, true, 0,
            FKPose.pose().r("right_thigh", -22, 0, 0).r("left_thigh", 20, 0, 0)
                    .r("right_shin", 6, 0, 0).r("left_shin", 24, 0, 0)
                    .r("right_arm", 14, 0, 0).r("left_arm", -16, 0, 0)
                    .r("chest", 0, 6, -3).p("whole", 0, 0, 0), 6,
            FKPose.pose().r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 4, 0, 0).r("left_shin", 30, 0, 0).p("whole", 0, 0.6f, 0), 12,
            FKPose.pose().r("right_thigh", 20, 0, 0).r("left_thigh", -22, 0, 0)
                    .r("right_shin", 24, 0, 0).r("left_shin", 6, 0, 0)
                    .r("right_arm", -16, 0, 0).r("left_arm", 14, 0, 0)
                    .r("chest", 0, -6, 3).p("whole", 0, 0, 0), 18,
            FKPose.pose().r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 30, 0, 0).r("left_shin", 4, 0, 0).p("whole", 0, 0.6f, 0), 24,
            FKPose.pose().r("right_thigh", -22, 0, 0).r("left_thigh", 20, 0, 0)
                    .r("right_shin", 6, 0, 0).r("left_shin", 24, 0, 0)
                    .r("right_arm", 14, 0, 0).r("left_arm", -16, 0, 0)
                    .r("chest", 0, 6, -3).p("whole", 0, 0, 0));

    // 待机：缓慢呼吸
    static final AnimationDefinition IDLE = FKPose.clip(60f, true, 0,
            FKPose.pose().r("chest", 0, 0, 0).r("head", 0, 0, 0), 30,
            FKPose.pose().r("chest", 4, 0, 0).r("head", -3, 0, 0)
                    .r("right_arm", 3, 0, 0).r("left_arm", 3, 0, 2).p("whole", 0, 0.4f, 0), 60,
            FKPose.pose().r("chest", 0, 0, 0).r("head", 0, 0, 0));

    // 地下钻出：从地面下向上窜
    static final AnimationDefinition EMERGE = FKPose.clip(22f, false, 0,
            FKPose.pose().p("whole", 0, -34f, 0).r("chest", 30, 0, 0).r("head", 20, 0, 0)
                    .r("right_arm", 20, 0, 20).r("left_arm", 20, 0, -20), 14,
            FKPose.pose().p("whole", 0, -8f, 0).r("chest", 16, 0, 0).r("head", 8, 0, 0), 22,
            FKPose.pose());

    // 挥刀：抬刀蓄力 → 下劈 → 横向反手扫 → 收刀。
    static final AnimationDefinition SLASH = FKPose.clip(26f, false, 0,
            FKPose.pose(), 8,
            FKPose.pose().r("right_arm", -150, 30, 10).r("right_forearm", -30, 0, 0)
                    .r("blade", 70, 0, 0).r("chest", -14, 16, 0).r("head", 10, 0, 0)
                    .r("left_arm", -20, 0, -20).p("whole", 0, -0.6f, 0), 11,
            FKPose.pose().r("right_arm", -40, -20, 0).r("right_forearm", -10, 0, 0)
                    .r("blade", 10, 0, 0).r("chest", 22, -16, 0).r("head", -10, 0, 0)
                    .r("right_thigh", -24, 0, 0).r("right_shin", 26, 0, 0).p("whole", 0, 1.2f, -1.5f), 15,
            FKPose.pose().r("right_arm", -60, 70, 0).r("right_forearm", -20, 0, 0)
                    .r("blade", 30, 0, 0).r("chest", 10, 24, 0).p("whole", 0, 0.6f, -1f), 19,
            FKPose.pose().r("right_arm", -70, -70, -20).r("right_forearm", -6, 0, 0)
                    .r("blade", 20, 0, 0).r("chest", 12, -26, 0).r("head", 0, 10, 0)
                    .r("left_thigh", -20, 0, 0).r("left_shin", 22, 0, 0).p("whole", 0, 0.8f, -1f), 26,
            FKPose.pose());

    // ====== 驱动 ======

    @Override
    public ModelPart m_142109_() {
        // Returning this root lets the keyframe sampler find parts by name across the whole tree.
        return root;
    }

    /**
     * Rebuilds the pose from scratch every frame. Reset, then animation, then counter-rotation
     * must run in that order, because the later steps read pitches the earlier ones produce.
     */
    @Override
    public void m_6973_(FlamingKeeperSoldier entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Resetting every descendant to its createLayer pose is required because the head and flap
        // steps below use += and -=. Without it, those offsets would pile up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The fraction of a tick since the entity's last tick, which lets actAge interpolate
        // between ticks.
        float pt = ageInTicks - entity.f_19797_;
        float actAge = entity.actAge(pt);

        // 1 = 钻出，2 = 挥刀，其余走待机/行走
        AnimationDefinition anim = switch (entity.act()) {
            // Any act value other than 1 or 2 falls through to null, which selects the idle and
            // walk branch.
            case 1 -> EMERGE;
            case 2 -> SLASH;
            default -> null;
        };

        if (anim != null) {
            // Ticks are converted to milliseconds at 50 per tick, so an actAge of 11 samples SLASH
            // at 550 ms. The clip time comes from the action's own age, so each action starts at
            // its first keyframe.
            KeyframeAnimations.m_232319_(this, anim, (long) (actAge * 50f), 1f, CACHE);
        } else {
            // Idle is timed by ageInTicks instead, so its loop runs continuously and is never
            // restarted.
            KeyframeAnimations.m_232319_(this, IDLE, (long) (ageInTicks * 50f), 1f, CACHE);
            // WALK 按行走速度驱动，频率 2、幅度 2.5。
            this.m_267799_(WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
            // 头追视线
            this.head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292f;
            // Degrees are turned into radians (0.017453292 is π/180) and the pitch is halved. A
            // headPitch of 60 is clamped to 25 and becomes about 0.218 rad.
            this.head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292f * 0.5f;
        }

        // 腰布和葫芦抵消身体俯仰保持下垂；腿抬起时腰布再往外翻。
        // 身体总俯仰（walking 相位已带上）
        float bodyLean = this.whole.f_104203_ + this.body.f_104203_;
        // A sine in the range -1 to 1 with a period of about 2π / 0.08 ≈ 78.5 ticks, shared by the
        // back flap and the hair sway.
        float waveAge = Mth.m_14031_(ageInTicks * 0.08f);
        // At rest the thighs sit at -0.25, so -(-0.25) - 0.25 = 0 and the front flap gets no extra
        // swing. If one thigh swings to -0.6, it gets (0.6 - 0.25) × 0.8 = 0.28 on top of the
        // body-lean cancel.
        float lag = bodyLean + Math.max(0f, -Math.min(this.rightThigh.f_104203_, this.leftThigh.f_104203_) - 0.25f) * 0.8f;
        this.flapFront.f_104203_ -= lag;
        // Only a positive thigh pitch pushes the back flap outward, scaled by 0.7, with a small
        // added sway from waveAge.
        this.flapBack.f_104203_ -= bodyLean - Math.max(0f, Math.max(this.rightThigh.f_104203_, this.leftThigh.f_104203_)) * 0.7f
                - waveAge * 0.03f;
        // The gourd cancels only the body lean, so it stays upright against whole and body pitch.
        this.gourd.f_104203_ -= bodyLean;

        // 脑后的 hair_back 抵消头的世界俯仰，保持下垂并轻微摆动。
        float headTotal = bodyLean + this.chest.f_104203_ + this.head.f_104203_; // 头世界俯仰
        // Assigned rather than subtracted, so the hair ignores its createLayer pitch. At rest,
        // headTotal = 0 + 0 + 0.4 - 0.55 = -0.15, which gives 0.15 + 0.1 plus up to ±0.04 of sway.
        this.hairBack.f_104203_ = -headTotal + 0.1f + waveAge * 0.04f;
    }
}
