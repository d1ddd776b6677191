/*
 * Draws the boss's model and adds glow passes and lightning, all placed off the same animated
 * pose. m_7392_ first renders the body, with GlowLayer adding up to four bright passes that fade
 * during death. Unless the boss is dying, it then draws the detached orb when it is out, and the
 * gathering orb and forearm lightning once orbCharge or pawCharge reach 0.05. Effect positions
 * come from modelPoint, which repeats the body yaw, flip, scale and offset on a point from
 * WiseVoiceModel.pointOn. That works only after the super call has posed the model this frame.
 * orbCharge and pawCharge map the current action and its age to the 0..1 intensities used by both.
 */
package com.elneren.wukong.client.boss.wisevoice;

import com.elneren.wukong.boss.wisevoice.WiseVoiceEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the wise voice's model.
 *
 * Glows are additive second passes (orb, eyes, arm, paws); the floating orb and
 * the lightning are drawn off the same model pose the player sees, so they line
 * up at every animation frame.
 */
public class WiseVoiceRenderer extends MobRenderer<WiseVoiceEntity, WiseVoiceModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/captain_wise_voice/body.png");

    private static final RenderType ORB = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/captain_wise_voice/glow_orb.png"));
    private static final RenderType EYES = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/captain_wise_voice/glow_eyes.png"));
    private static final RenderType ARM = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/captain_wise_voice/glow_arm.png"));
    private static final RenderType PAWS = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/captain_wise_voice/glow_paws.png"));

    /** Overall scale of the model. */
    public static final float SCALE = 2.25f;

    public WiseVoiceRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new WiseVoiceModel(context.m_174023_(WiseVoiceModel.LAYER)), 2.8f);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(WiseVoiceEntity captain) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(WiseVoiceEntity captain, PoseStack poseStack, float partialTick) {
        // modelPoint and drawFloatingOrb repeat SCALE by hand, so their effects line up only while
        // this scale stays the same.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(WiseVoiceEntity captain) {
        return 90f;
    }

    @Override
    public void m_7392_(WiseVoiceEntity captain, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Runs first so the model is posed for this frame before modelPoint reads points off it.
        super.m_7392_(captain, entityYaw, partialTick, poseStack, buffers, packedLight);
        if (captain.f_20919_ > 0) return; // no orb or lightning while dying

        if (captain.isOrbOut()) drawFloatingOrb(captain, partialTick, poseStack, buffers, packedLight);

        float charge = orbCharge(captain, partialTick);
        float paws = pawCharge(captain, partialTick);
        // With both intensities below the threshold there is nothing to draw, so the random source
        // and buffer are never set up.
        if (charge < 0.05f && paws < 0.05f) return;

        // Seeded from entity id, tick and partial tick times three (0, 1 or 2), so bolt shapes
        // hold for about a third of a tick and differ between entities, e.g. partial tick 0.5 adds
        // 1.
        RandomSource random = RandomSource.m_216335_(
                captain.m_19879_() * 31L + captain.f_19797_ * 7L + (long) (partialTick * 3));
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        // Taken before any push, so it is in entity-relative space, the same space that modelPoint
        // returns.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // the orb gathering in front of the head while it is still attached
        if (charge >= 0.05f && !captain.isOrbOut()) {
            // Ten pixels along the head bone's negative z axis.
            Vec3 front = modelPoint(captain, partialTick, "head", 0f, 0f, -10f);
            poseStack.m_85836_();
            poseStack.m_85837_(front.f_82479_, front.f_82480_, front.f_82481_);
            poseStack.m_252781_(f_114476_.m_253208_());
            // At full charge the base size is 1.05, wobbling by ±0.1; the outer glow is 2.2 times
            // that and the inner one 0.8 times.
            float size = 0.7f + 0.35f * charge + 0.1f * Mth.m_14031_((captain.f_19797_ + partialTick) * 1.3f);
            ThunderArt.glow(poseStack.m_85850_().m_252922_(), light, size * 2.2f, 0xFFB52E, 0.35f * charge);
            ThunderArt.glow(poseStack.m_85850_().m_252922_(), light, size * 0.8f, 0xFFF6D8, 0.8f * charge);
            poseStack.m_85849_();
        }

        // lightning streaming down the forearms
        if (paws >= 0.05f) {
            // Actions 17 and 18 charge both arms; every other charging action lights only the
            // right one.
            boolean both = captain.getAction() == 17
                    || captain.getAction() == 18;
            for (String side : both ? new String[]{"right_", "left_"} : new String[]{"right_"}) {
                Vec3 elbow = modelPoint(captain, partialTick, side + "forearm", 0f, 1f, 0f);
                Vec3 paw = modelPoint(captain, partialTick, side + "paw", 0f, 1f, -4f);
                // Draws 2 + floor(paws × 2) bolts, e.g. 3 at paws 0.5 and 4 only at exactly 1.
                for (int i = 0; i < 2 + (int) (paws * 2); i++) {
                    // The same offset is added at the elbow and subtracted at the paw, so each
                    // bolt crosses the straight elbow-to-paw line.
                    Vec3 jitter = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_()).m_82490_(0.25);
                    ThunderArt.drawBolt(matrix, light, random, elbow.m_82549_(jitter),
                            paw.m_82549_(jitter.m_82490_(-1)), 0.06f, paws);
                }
                // sparks leaping off the paw
                for (int i = 0; i < 2; i++) {
                    // Vertical spread is halved before normalising, which keeps sparks flatter;
                    // each one reaches 0.8 to 1.6 blocks from the paw.
                    Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_() * 0.5, random.m_188583_()).m_82541_();
                    ThunderArt.drawBolt(matrix, light, random, paw,
                            paw.m_82549_(dir.m_82490_(0.8 + random.m_188500_() * 0.8)), 0.04f, paws * 0.8f);
                }
            }
        }
    }

    /** 0..1: how gathered the orb is this frame. 0 when nothing is charging. */
    static float orbCharge(WiseVoiceEntity captain, float partialTick) {
        // t counts from the start of the current action, including the partial tick.
        float t = captain.actionAge(partialTick);
        return switch (captain.getAction()) {
            // Reaches 1 at t = 20, e.g. 0.5 at t = 10; action 4 below takes 30.
            case 2 -> Mth.m_14036_(t / 20f, 0f, 1f); // gathers ~1s
            case 4 -> Mth.m_14036_(t / 30f, 0f, 1f);
            case 5 -> 1f;
            case 10 -> WiseVoiceEntity.window(t, 0f, 10f, 13f, 18f);
            case 12 -> WiseVoiceEntity.window(t, 2f, 9f, 11f, 16f);
            case 21 -> WiseVoiceEntity.window(t, 3f, 8f, 10f, 16f);
            case 25,
                    26,
                    27 -> 1f;
            // Before t = 52 it oscillates between 0.6 and 1.0; after that it falls from 1 to 0
            // over 6 ticks, e.g. 0.5 at t = 55.
            case 3 -> t < 52f
                    ? 0.8f + 0.2f * Mth.m_14031_(t * 2f)
                    : Math.max(0f, 1f - (t - 48f - 4f) / 6f);
            default -> 0f;
        };
    }

    /** 0..1: how charged the paws are this frame. */
    static float pawCharge(WiseVoiceEntity captain, float partialTick) {
        // Uses the same action age as orbCharge.
        float t = captain.actionAge(partialTick);
        return switch (captain.getAction()) {
            // Holds at 0 for 4 ticks and then reaches 1 at t = 24, e.g. 0.5 at t = 14.
            case 8 -> Mth.m_14036_((t - 4f) / 20f, 0f, 1f);
            // Fades from 1 to 0 over the first 6 ticks of action 9.
            case 9 -> Math.max(0f, 1f - t / 6f);
            // Starts after 4 ticks and is full at t = 14.
            case 17 -> Mth.m_14036_((t - 4f) / 10f, 0f, 1f);
            case 18 -> 0.8f;
            default -> 0f;
        };
    }

    /** Point local to a bone, relative to the entity's position, off the model's current animated pose. */
    Vec3 modelPoint(WiseVoiceEntity captain, float partialTick, String bone, float x, float y, float z) {
        PoseStack toEntity = new PoseStack();
        // Interpolated body yaw, so points track the rotation drawn this frame.
        float bodyYaw = Mth.m_14189_(partialTick, captain.f_20884_, captain.f_20883_);
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        toEntity.m_85841_(-1, -1, 1);
        toEntity.m_85841_(SCALE, SCALE, SCALE);
        toEntity.m_252880_(0, -1.501f, 0); // into model space, as the living renderer does

        // Reads the renderer's model in its current pose, so it is valid only after that model has
        // been posed this frame.
        Vector3f local = f_115290_.pointOn(bone, x, y, z);
        Vector3f p = toEntity.m_85850_().m_252922_().transformPosition(local);
        return new Vec3(p.x, p.y, p.z);
    }

    /** The detached orb floating, spinning and throwing off electricity. */
    private void drawFloatingOrb(WiseVoiceEntity captain, float partialTick, PoseStack poseStack,
                                 MultiBufferSource buffers, int packedLight) {
        Vec3 now = captain.orbPosition();
        // An orbO of near-zero length is treated as unset, and the current position is used so the
        // lerp does not sweep in from the origin.
        Vec3 before = captain.orbO.m_82556_() < 1.0E-6 ? now : captain.orbO;
        Vec3 orb = before.m_165921_(now, partialTick);
        // Made relative to the interpolated entity position, because the pose stack is already at
        // the entity.
        Vec3 offset = orb.m_82546_(captain.m_20318_(partialTick));
        float age = captain.f_19797_ + partialTick;

        // the sphere, drawn as the rig's own detached head
        float bodyYaw = Mth.m_14189_(partialTick, captain.f_20884_, captain.f_20883_);
        ModelPart head = f_115290_.head;
        // The head's pose is saved here and restored below, because the same part is reused for
        // the body and for pointOn.
        float x = head.f_104200_, y = head.f_104201_, z = head.f_104202_;
        float xr = head.f_104203_, yr = head.f_104204_, zr = head.f_104205_;

        poseStack.m_85836_();
        poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        poseStack.m_85841_(-1, -1, 1);
        // The floating orb is drawn 1.25 times larger than the body.
        poseStack.m_85841_(SCALE * 1.25f, SCALE * 1.25f, SCALE * 1.25f);

        // m_6973_ hid the head because the orb is out; it is shown only for these two draws and
        // hidden again afterwards.
        head.f_104207_ = true;
        head.f_104200_ = 0f; head.f_104201_ = 0f; head.f_104202_ = 0f;
        head.f_104203_ = 0.15f * Mth.m_14031_(age * 0.08f);
        // Spins at 0.04 radians per tick, one full turn in about 157 ticks.
        head.f_104204_ = age * 0.04f;
        head.f_104205_ = 0.1f * Mth.m_14031_(age * 0.06f);
        // Drawn with a fixed packed light value rather than packedLight, and then again through
        // the ORB glow type.
        head.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110458_(TEXTURE)),
                15728880, OverlayTexture.f_118083_);
        head.m_104306_(poseStack, buffers.m_6299_(ORB),
                15728640, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        head.f_104200_ = x; head.f_104201_ = y; head.f_104202_ = z;
        head.f_104203_ = xr; head.f_104204_ = yr; head.f_104205_ = zr;
        head.f_104207_ = false;

        poseStack.m_85849_();

        // a pulsing halo, bolts inside the sphere, and two spinning rings
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        // Uses multipliers different from the seed in m_7392_, so the orb's bolts do not repeat
        // the arms' bolts.
        RandomSource random = RandomSource.m_216335_(
                captain.m_19879_() * 7L + captain.f_19797_ * 11L + (long) (partialTick * 3));

        poseStack.m_85836_();
        poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        poseStack.m_85836_();
        poseStack.m_252781_(f_114476_.m_253208_());
        // Varies between 0.7 and 1.0.
        float pulse = 0.85f + 0.15f * Mth.m_14031_(age * 0.9f);
        ThunderArt.glow(poseStack.m_85850_().m_252922_(), light, 3.6f * pulse, 0xFFB52E, 0.35f);
        ThunderArt.glow(poseStack.m_85850_().m_252922_(), light, 1.8f * pulse, 0xFFF6D8, 0.45f);
        poseStack.m_85849_();

        // Taken after moving to the orb's centre, so bolts and rings below are placed around the
        // orb.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // lightning sparking inside the sphere
        for (int i = 0; i < 6; i++) {
            Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_()).m_82541_();
            // Each bolt starts 1.4 blocks out and ends 2.6 to 3.8 blocks out along the same
            // direction.
            ThunderArt.drawBolt(matrix, light, random, dir.m_82490_(1.4),
                    dir.m_82490_(2.6 + random.m_188500_() * 1.2), 0.06f, 0.9f);
        }
        // two rings of beams around the sphere, spinning opposite ways
        for (int r = 0; r < 2; r++) {
            // Ring 0 turns at +0.05 and ring 1 at −0.07 radians per tick, starting 1.1 radians
            // apart.
            float spin = age * (r == 0 ? 0.05f : -0.07f) + r * 1.1f;
            Vec3 axisA = new Vec3(Math.cos(spin), 0, Math.sin(spin));
            // For ring 0 axisB is straight up, so that ring stands upright through axisA; for ring
            // 1, mixing in half of axisA tilts it.
            Vec3 axisB = new Vec3(0, 1, 0).m_82490_(r == 0 ? 1.0 : 0.8).m_82549_(
                    axisA.m_82490_(r == 0 ? 0.0 : 0.5)).m_82541_();
            Vec3 previous = null;
            double radius = 2.3 + r * 0.5;
            // 41 points, where i = 0 and i = 40 coincide, give 40 segments that close the loop.
            for (int i = 0; i <= 40; i++) {
                double a = i * Math.PI * 2 / 40;
                Vec3 point = axisA.m_82490_(Math.cos(a) * radius).m_82549_(axisB.m_82490_(Math.sin(a) * radius));
                if (previous != null) {
                    ThunderArt.beam(matrix, light, previous, point, 0.22f, 0xFFB52E, 0.35f);
                    ThunderArt.beam(matrix, light, previous, point, 0.06f, 0xFFF6D8, 0.8f);
                }
                previous = point;
            }
        }
        poseStack.m_85849_();
    }

    /**
     * Bright additive second passes over the same model: the orb, the eyes, the
     * arm and the paws.
     */
    private static class GlowLayer extends RenderLayer<WiseVoiceEntity, WiseVoiceModel> {
        GlowLayer(RenderLayerParent<WiseVoiceEntity, WiseVoiceModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            WiseVoiceEntity captain, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Equals 1 while alive; once f_20919_ is positive it drops by 1/20 per tick, e.g. 0.5
            // at 10, and the layer stops drawing at 20.
            float dying = captain.f_20919_ > 0 ? Math.max(0f, 1f - captain.f_20919_ / 20f) : 1f;
            if (dying <= 0f) return;
            WiseVoiceModel model = (WiseVoiceModel) m_117386_();
            float charge = WiseVoiceRenderer.orbCharge(captain, partialTick);

            // the orb: a steady glow, swelling as it charges
            float down = captain.getAction() == 23 ? 0.6f : 1f;
            // A 0.28 ± 0.08 idle glow plus 0.72 × charge, so at full charge it peaks at 1.08
            // before the action and death factors.
            float orb = (0.28f + 0.08f * Mth.m_14031_(ageInTicks * 0.15f) + 0.72f * charge) * down * dying;
            model.m_7695_(poseStack, buffers.m_6299_(ORB), 15728640,
                    OverlayTexture.f_118083_, orb, orb, orb, 1f);

            // the eyes: red while the voice is active, gold otherwise
            if (captain.voiceActive()) {
                // Pulses between 0.7 and 1.0 and is tinted red by the small green and blue factors
                // below.
                float eyes = (0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.5f)) * dying;
                model.m_7695_(poseStack, buffers.m_6299_(EYES), 15728640,
                        OverlayTexture.f_118083_, eyes, 0.08f * eyes, 0.06f * eyes, 1f);
            } else {
                // A steady gold tint that fades only with dying.
                model.m_7695_(poseStack, buffers.m_6299_(EYES), 15728640,
                        OverlayTexture.f_118083_, dying, 0.62f * dying, 0.28f * dying, 1f);
            }

            // the arm glow, held bright during action 23
            float arm = (captain.getAction() == 23
                    ? 0.9f : 0.45f + 0.25f * Mth.m_14031_(ageInTicks * 0.2f)) * dying;
            model.m_7695_(poseStack, buffers.m_6299_(ARM), 15728640,
                    OverlayTexture.f_118083_, arm, arm, arm, 1f);

            float paws = WiseVoiceRenderer.pawCharge(captain, partialTick);
            // The threshold is lower than the 0.05 used for bolts, so the paws start glowing
            // slightly before lightning appears.
            if (paws > 0.02f) {
                float pawGlow = paws * (0.8f + 0.2f * Mth.m_14031_(ageInTicks * 2.1f)) * dying;
                model.m_7695_(poseStack, buffers.m_6299_(PAWS), 15728640,
                        OverlayTexture.f_118083_, pawGlow, pawGlow, pawGlow, 1f);
            }
        }
    }
}
