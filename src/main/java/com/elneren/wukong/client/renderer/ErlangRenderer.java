package com.elneren.wukong.client.renderer;

import com.elneren.wukong.client.model.ErlangAnimations;
import com.elneren.wukong.client.model.ErlangModel;
import com.elneren.wukong.client.model.ErlangPose;
import com.elneren.wukong.entity.ErlangEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renderer for Erlang: the human form with its held weapons and glow effects;
 * the lion form is handed to ErlangLionRenderer.
 */
public class ErlangRenderer extends HumanoidMobRenderer<ErlangEntity, ErlangModel<ErlangEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/erlang.png");
    /** Self-lit pass for the forehead mark and eyes. */
    private static final RenderType THIRD_EYE = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/erlang_glow.png"));

    /** Body scale. */
    public static final float SCALE = 1.2F;
    private static final float SHADOW = 0.6F;

    /** Height of the point the root rotation turns around. */
    private static final float PIVOT = 1.05F;

    // ─── Polearm static configuration ──────────────────────────────────────────

    /**
     * Scale of the spear item.
     */
    public static final float SPEAR_SCALE = 0.8F;
    /**
     * Half length of the spear.
     */
    public static final float SPEAR_HALF = 1.2F;

    // ─── Weapon trail configuration ─────────────────────────────────────────

    /** How many historical sampled points does the trailing edge retain? */
    private static final int TRAIL_SAMPLES = 11;
    /** Time interval between two sampled points (in ticks). */
    private static final float TRAIL_STEP = 0.4F;

    /** Colour of the inner trail band. */
    private static final int TRAIL_WHITE = 0xEEF4FF;
    /** Colours cycled along the outer edge of the trail. */
    private static final int[] TRAIL_EDGE = {
            0xFFC8E6, 0xFFF0C0, 0xC8F6FF, 0xD8C8FF
    };
    private static final int GOLD = 0xFFC94A;

    // ────────────────────────────────────────────────────────────

    /**
     * Renderer used for the lion form.
     */
    private final ErlangLionRenderer lion;
    private final ItemRenderer itemRenderer;

    /**
     * Pose for the frame being rendered; HeldLayer reads the same pose through the model.
     */
    private ErlangPose current = new ErlangPose();
    /**
     * Foot correction for the current frame, shared by the body and the trail.
     */
    private float footLift;

    public ErlangRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ErlangModel<>(ctx.m_174023_(ErlangModel.LAYER)), SHADOW);
        // The vanilla ItemInHandLayer places held items with its own fixed transform,
        // so it is removed and HeldLayer draws them instead.
        this.f_115291_.removeIf(layer -> layer instanceof net.minecraft.client.renderer.entity.layers.ItemInHandLayer);
        this.m_115326_(new EyesLayer<>(this) {
            @Override public RenderType m_5708_() { return THIRD_EYE; }
        });
        this.m_115326_(new HeldLayer(this));
        this.lion = new ErlangLionRenderer(ctx);
        this.itemRenderer = ctx.m_174025_();
    }

    @Override
    public boolean m_5523_(ErlangEntity entity, Frustum frustum, double x, double y, double z) {
        // Stand-ins are never drawn.
        return !entity.isStandIn() && super.m_5523_(entity, frustum, x, y, z);
    }

    // ─── The actual work ──────────────────────────────────────────────────────

    @Override
    public void m_7392_(ErlangEntity entity, float entityYaw, float partialTick,
                      PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (entity.getForm() == 2) {
            // Lion form is drawn by its own renderer.
            this.f_114477_ = 1.2F;
            lion.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
            return;
        }
        // The lion branch overwrites the shared shadow radius, so it is reset every frame.
        this.f_114477_ = SHADOW;
        this.current = ErlangAnimations.pose(entity, partialTick);
        f_115290_.solveGrip(current);
        this.f_115290_.pose = this.current;
        this.footLift = footLift(current);
        // The pose, the grip solve, the model's pose field and footLift must all be set before the
        // super call, because m_7523_ and HeldLayer read them during it.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);

        // The free spear and the weapon trail are drawn in body space.
        float bodyYaw = net.minecraft.util.Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        poseStack.m_85836_();
        // The same yaw turn the living-entity renderer gives the body, so the free spear and trail
        // share body space with weaponMatrix.
        poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // A spear held in neither hand is placed from the root.
        if (current.spear == 2 && current.v[44] < 0.5F
                && !entity.m_21205_().m_41619_()) {
            poseStack.m_85836_();
            rootToSpear(poseStack, current);
            renderSpear(entity, entity.m_21205_(), false, poseStack, buffers, packedLight);
            glint(poseStack, buffers, entity, current);
            poseStack.m_85849_();
        }
        trail(entity, partialTick, poseStack.m_85850_().m_252922_(), buffers);
        poseStack.m_85849_();
    }

    // ─── Root posture: pivot, offset, foot on the ground ──────────────────────────

    @Override
    protected void m_7523_(ErlangEntity entity, PoseStack poseStack, float ageInTicks,
                           float rotationYaw, float partialTicks) {
        // Vanilla rotations come first, then the pose's root offset within that frame.
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        applyRoot(poseStack, current, footLift);
    }

    /**
     * Shared by the live body and by weaponMatrix for past poses, so both place the root
     * identically.
     */
    private static void applyRoot(PoseStack poseStack, ErlangPose p, float footLift) {
        float[] v = p.v;
        // Root offset, corrected by the foot lift
        poseStack.m_252880_(v[2], v[0] - footLift * SCALE * v[6], -v[1]);
        //Euler YXZ order (intrinsic ZXY): R = Ry · Rx · Rz
        poseStack.m_252880_(0F, PIVOT, 0F);
        poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-v[4]));
        poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-v[3]));
        poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(-v[5]));
        poseStack.m_252880_(0F, -PIVOT, 0F);
    }

    /**
     * Poses the model and measures the lowest boot point of both feet in model space;
     * returns how far that point sits above the ground line (y = 1.5), or 0.
     */
    private float footLift(ErlangPose p) {
        ((ErlangModel<ErlangEntity>) f_115290_).apply(p, 0F, 0F, 0F);
        // Start below any reachable value so the first sample always wins.
        float lowest = -10F;
        for (boolean mirror : new boolean[]{true, false}) {
            PoseStack ps = new PoseStack();
            ((ErlangModel<ErlangEntity>) f_115290_).translateToFoot(mirror, ps);
            Matrix4f m = ps.m_85850_().m_252922_();
            // Two points along each boot, front and back, so a tilted foot is caught at either
            // end.
            for (float bz : new float[]{-0.1625F, 0.1375F}) {
                Vector3f foot = m.transformPosition(new Vector3f(0F, 0F, bz)); // Model-space y points down.
                lowest = Math.max(lowest, foot.y);
            }
        }
        // Model-space y grows downward, so the largest y is the lowest point. If that point is
        // 1.4, the lift is 0.1. Feet at or below 1.5 give 0, so the body is only ever lowered.
        return Math.max(0F, 1.5F - lowest);
    }

    @Override
    protected void m_7546_(ErlangEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * While the fade value (v[44]) is above zero the visible body is drawn translucent.
     */
    @Nullable
    @Override
    protected RenderType m_7225_(ErlangEntity entity, boolean bodyVisible,
                                 boolean translucent, boolean glowing) {
        // Any fade above zero switches the whole body to a translucent type.
        if (bodyVisible && current.v[44] > 0F) {
            return RenderType.m_110473_(m_5478_(entity));
        }
        return super.m_7225_(entity, bodyVisible, translucent, glowing);
    }

    @Override
    public ResourceLocation m_5478_(ErlangEntity entity) {
        return entity.getForm() == 2 ? lion.m_5478_(entity) : TEXTURE;
    }

    // ─── Weapon placement ──────────────────────────────────

    /**
     * Moves from the model origin to the spear grip in the given hand.
     */
    private static void handToSpear(PoseStack poseStack, ErlangModel<ErlangEntity> model,
                                    ErlangPose p, boolean left) {
        float[] v = p.v;
        Vector3f fist = model.fist(left ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
        poseStack.m_252880_(fist.x, fist.y, fist.z);
        poseStack.m_252781_(ErlangModel.weaponTurn(v[29], v[30], v[31], v[33]));
        // v[32] slides the grip along the shaft.
        poseStack.m_252880_(0F, 0F, -v[32]);
    }

    /** The sword always sits in the right hand. */
    private static void handToSword(PoseStack poseStack, ErlangModel<ErlangEntity> model, ErlangPose p) {
        Vector3f fist = model.fist(HumanoidArm.RIGHT);
        poseStack.m_252880_(fist.x, fist.y, fist.z);
        poseStack.m_252781_(ErlangModel.weaponTurn(p.v[37], p.v[38], p.v[39], 0F));
    }

    /** Places the spear from the root: translation, rotations, then the body scale. */
    private static void rootToSpear(PoseStack poseStack, ErlangPose p) {
        float[] v = p.v;
        // Same axis mapping as applyRoot: x from the third value, z negated.
        poseStack.m_252880_(v[36], v[34], -v[35]);
        poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(v[33]));
        poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-v[30]));
        poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(v[29]));
        poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(v[31]));
        // This path bypasses the body's m_7546_ scale, so the spear gets it here.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    private void renderSpear(ErlangEntity entity, ItemStack spear, boolean leftHand,
                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // Lays the item along the local z axis, the axis the glint and grip offset use.
        poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-90F));
        poseStack.m_85841_(SPEAR_SCALE, SPEAR_SCALE, SPEAR_SCALE);
        itemRenderer.m_269491_(entity, spear, ItemDisplayContext.NONE, leftHand, poseStack,
                buffers, entity.m_9236_(), packedLight, OverlayTexture.f_118083_,
                entity.m_19879_());
        poseStack.m_85849_();
    }

    /**
     * Draws held weapons from the current pose in place of the vanilla ItemInHandLayer, plus the glow effects.
     */
    private class HeldLayer extends RenderLayer<ErlangEntity, ErlangModel<ErlangEntity>> {

        HeldLayer(RenderLayerParent<ErlangEntity, ErlangModel<ErlangEntity>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                            ErlangEntity entity, float limbSwing, float limbSwingAmount,
                            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            ErlangModel<ErlangEntity> model = m_117386_();
            ErlangPose p = model.pose;

            // Spear held in either hand, hidden once the body has mostly faded.
            ItemStack spear = entity.m_21205_();
            boolean spearHeld = p.spear == 0 || p.spear == 1;
            if (spearHeld && !spear.m_41619_() && p.v[44] < 0.5F) {
                boolean leftHand = p.spear == 1;
                poseStack.m_85836_();
                handToSpear(poseStack, model, p, leftHand);
                renderSpear(entity, spear, leftHand, poseStack, buffers, packedLight);
                glint(poseStack, buffers, entity, p);
                poseStack.m_85849_();
            }

            if (p.sword == 1) {
                poseStack.m_85836_();
                handToSword(poseStack, model, p);
                // Translucent while fading, matching the body in m_7225_.
                RenderType swordType = p.v[44] > 0F
                        ? RenderType.m_110473_(TEXTURE) : RenderType.m_110458_(TEXTURE);
                model.renderSword(poseStack, buffers.m_6299_(swordType), packedLight,
                        LivingEntityRenderer.m_115338_(entity, 0F));
                poseStack.m_85849_();
            }

            // Glow effects for the third eye, the left palm and the sword.
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
            // Oscillates between 0.7 and 1.0, with a period of about 3.7 ticks.
            float flutter = 0.85F + 0.15F * net.minecraft.util.Mth.m_14031_(ageInTicks * 1.7F);
            if (p.v[41] > 0.02F) {
                poseStack.m_85836_();
                model.translateToThirdEye(poseStack);
                float ready = p.v[41];
                Vec3 focal = new Vec3(0, 0, -0.02);
                // At full charge and peak flutter the radius is 0.04 + 0.07 = 0.11.
                star(poseStack.m_85850_().m_252922_(), glow, focal,
                        0.04F + 0.07F * ready * flutter, GOLD, 0.85F);
                // The streak only appears past half charge, and its length grows with it.
                if (ready > 0.5F) {
                    SwordArt.streak(poseStack.m_85850_().m_252922_(), glow,
                            focal.m_82520_(0, 0.06, 0),
                            focal.m_82520_(0, -0.4 * ready * flutter, 0),
                            0.09F * ready, GOLD, 0.75F, 0F);
                }
                poseStack.m_85849_();
            }
            if (p.v[42] > 0.02F) {
                poseStack.m_85836_();
                model.m_6002_(HumanoidArm.LEFT, poseStack);
                Vec3 palm = new Vec3(0, 0.25, 0);
                // A gold outer star with a smaller white one over it.
                star(poseStack.m_85850_().m_252922_(), glow, palm,
                        0.05F + 0.18F * p.v[42] * flutter, GOLD, 0.85F);
                star(poseStack.m_85850_().m_252922_(), glow, palm,
                        0.04F + 0.05F * p.v[42], 0xFFFFFF, 0.9F);
                poseStack.m_85849_();
            }
            if (p.sword == 1 && p.v[43] > 0.02F) {
                poseStack.m_85836_();
                handToSword(poseStack, model, p);
                float bloom = p.v[43];
                Matrix4f m = poseStack.m_85850_().m_252922_();
                // The guard sits at -0.1875. The tip moves from -0.9375 at bloom 0 to -1.5625 at
                // bloom 1.
                Vec3 guard = new Vec3(0, 0, -0.75 / 4);
                Vec3 tip = new Vec3(0, 0, -(15 + 10 * bloom) / 16.0);
                // A wide pale blade under a narrow white core, both scaled by bloom.
                DivineLightRenderer.blade(m, glow, guard, tip, 0.28F * bloom, 0xDDEBFF, 0.55F * bloom);
                DivineLightRenderer.blade(m, glow, guard, tip, 0.10F * bloom, 0xFFFFFF, 0.9F * bloom);
                poseStack.m_85849_();
            }
        }

    }

    /**
     * Glow running along the spear shaft while v[46] is raised.
     */
    private static void glint(PoseStack poseStack, MultiBufferSource buffers,
                              ErlangEntity entity, ErlangPose p) {
        float amt = p.v[46];
        if (amt <= 0.02F) {
            return;
        }
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // Cycles 0 to 0.9 every 10 ticks, so the spark runs from 25% to 92.5% of the way toward
        // the head.
        float t = (entity.f_19797_ % 10) / 10F;
        // The hand end is +z and the head -z, matching the weapon direction the trail samples.
        Vec3 hand = new Vec3(0, 0, SPEAR_HALF);
        Vec3 head = new Vec3(0, 0, -SPEAR_HALF);
        // Streak along the whole shaft.
        SwordArt.streak(m, glow, hand, head, 0.07F, GOLD, amt * 0.15F, amt * 0.55F);
        // A spark travelling along the shaft toward the tip.
        Vec3 core = hand.m_165921_(head, 0.25 + 0.75 * t);
        star(m, glow, core, 0.06F + 0.10F * amt, GOLD, amt * 0.7F);
        // Bright star at the tip.
        star(m, glow, head,  0.08F + 0.16F * amt, 0xFFE9A8, amt * 0.75F);
    }

    /** Three crossed beams around a point, with a short thick core. */
    private static void star(Matrix4f m, VertexConsumer vc, Vec3 c, float r, int tint, float a) {
        // Horizontal arms are 1.4 times longer than the vertical one.
        Vec3[] arms = {
                new Vec3(1, 0, 0).m_82490_(r * 1.4), new Vec3(0, 1, 0).m_82490_(r),
                new Vec3(0, 0, 1).m_82490_(r * 1.4)};
        for (int i = 0; i < arms.length; i++) {
            Vec3 d = arms[i];
            DivineLightRenderer.beam(m, vc, c.m_82546_(d), c.m_82549_(d), r * 0.12F, tint, a);
        }
        // Core
        DivineLightRenderer.beam(m, vc, c.m_82492_(0, r * 0.2, 0),
                c.m_82520_(0, r * 0.2, 0), r * 0.4F, tint, a * 0.6F);
    }

    // ─── Weapon trail ────────────────────────
    // The weapon's span is sampled from past poses and drawn as fading quads:
    // a pale inner band and a thin coloured outer edge.

    private void trail(ErlangEntity entity, float partialTick, Matrix4f pose,
                    MultiBufferSource buffers) {
        // Skipped only when the trail value is near zero now and throughout the 11 × 0.4 = 4.4
        // ticks the trail covers, so a fading trail still finishes.
        if (current.v[40] <= 0.02F
                && ErlangAnimations.maxTrail(entity, partialTick, TRAIL_SAMPLES * TRAIL_STEP) <= 0.02F) {
            return;
        }
        Vec3[] edge = new Vec3[TRAIL_SAMPLES], tip = new Vec3[TRAIL_SAMPLES];
        float[] fade = new float[TRAIL_SAMPLES];
        int n = 0;
        ErlangPose s = new ErlangPose();
        // Sampling stops at the first pose the history cannot supply, so edge, tip and fade stay
        // filled from index 0 with no gaps. k = 0 is now and k = 10 is 4 ticks back.
        for (int k = 0; k < TRAIL_SAMPLES && ErlangAnimations.poseAgo(entity, partialTick, k * TRAIL_STEP, s); k++) {
            Matrix4f spear = weaponMatrix(s);
            if (spear == null) {
                break;
            }
            // Span along the weapon covered by the trail.
            boolean sword = s.sword == 1 && s.v[43] > 0F;
            float rEdge = sword ? 0.25F : 0.54F;
            // Sword span runs from 0.25 to 1.0 at bloom 0, reaching 1.5 at bloom 1. Spear span is
            // fixed at 0.54 to 1.26.
            float rTip = sword ? (16F + 8F * s.v[43]) / 16F : 1.26F;
            Vector3f a = spear.transformPosition(new Vector3f(0, 0, -rEdge));
            Vector3f b = spear.transformPosition(new Vector3f(0, 0, -rTip));
            edge[k] = new Vec3(a.x, a.y, a.z);
            tip[k] = new Vec3(b.x, b.y, b.z);
            fade[k] = s.v[40];
            n = k + 1;
        }
        // Restore the model to the current pose.
        ((ErlangModel<ErlangEntity>) f_115290_).apply(current, 0F, 0F, entity.f_19797_ + partialTick);
        // A segment needs two samples.
        if (n < 2) {
            return;
        }
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        for (int i = 0; i + 1 < n; i++) {
            // Age weight runs from 1 at the newest sample to 0 at the oldest. With n = 11, segment
            // 0 spans 1.0 to 0.9.
            float u0 = 1F - (float) i / (n - 1), u1 = 1F - (float) (i + 1) / (n - 1);
            float a0 = u0 * fade[i];
            float a1 = u1 * fade[i + 1];
            if (a0 <= 0.01F && a1 <= 0.01F) {
                continue;
            }
            // Inner band.
            quad(pose, vc, edge[i], tip[i], tip[i + 1], edge[i + 1], TRAIL_WHITE, a0 * 0.08F, a0 * 0.42F, a1 * 0.42F, a1 * 0.08F);
            // Coloured outer edge, cycling through TRAIL_EDGE.
            Vec3 t0 = tip[i].m_82549_(tip[i].m_82546_(edge[i]).m_82541_().m_82490_(0.09));
            Vec3 t1 = tip[i + 1].m_82549_(tip[i + 1].m_82546_(edge[i + 1]).m_82541_().m_82490_(0.09));
            // Offsetting by entity id keeps neighbouring entities' colour cycles out of step.
            int color = TRAIL_EDGE[(i + entity.m_19879_()) % TRAIL_EDGE.length];
            // The outer edge fades to zero on its far side.
            quad(pose, vc, tip[i], t0, t1, tip[i + 1], color, a0 * 0.30F, 0, 0, a1 * 0.30F);
        }

    }

    /**
     * Weapon matrix for a pose in body space.
     * Returns null if no weapon is in hand.
     */
    @Nullable
    private Matrix4f weaponMatrix(ErlangPose s) {
        // The sword takes precedence over a held spear; a free spear (spear 2) gives no matrix.
        boolean swordForm = s.sword == 1 && s.v[43] > 0F;
        if (!swordForm && s.spear != 0 && s.spear != 1) {
            return null;
        }
        PoseStack ps = new PoseStack();
        applyRoot(ps, s, footLift(s));
        // The same flip, scale and -1.501 shift the living-entity renderer applies before the
        // model, so the matrix lands where the weapon is drawn.
        ps.m_85841_(-1, -1, 1); //"EntityModel space" (y is down)
        ps.m_85841_(SCALE, SCALE, SCALE);
        ps.m_252880_(0, -1.501F, 0); // model origin
        ((ErlangModel<ErlangEntity>) f_115290_).apply(s, 0F, 0F, 0F);
        if (swordForm) {
            handToSword(ps, f_115290_, s);
        } else {
            handToSpear(ps, f_115290_, s, s.spear == 1);
        }
        return ps.m_85850_().m_252922_();
    }

    /** A quadrilateral drawn with a separate alpha per vertex, which lets the trail fade. */
    private static void quad(Matrix4f pose, VertexConsumer vc, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                            int rgb, float a0, float a1, float a2, float a3) {
        float r = ((rgb >> 16) & 0xFF) / 255F, g = ((rgb >> 8) & 0xFF) / 255F, b = (rgb & 0xFF) / 255F;
        Vec3[] p = {p0, p1, p2, p3, p3, p2, p1, p0}; // Both windings, so the quad shows from either side
        float[] a = {a0, a1, a2, a3, a3, a2, a1, a0};
        for (int i = 0; i < p.length; i++) {
            vc.m_252986_(pose, (float) p[i].f_82479_, (float) p[i].f_82480_, (float) p[i].f_82481_)
                    .m_85950_(r, g, b, a[i]).m_5752_();
        }
    }
}
