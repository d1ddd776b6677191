/*
 * Renders the boss as a head plus a chain of 16 body segments, each placed between consecutive
 * spine points from the entity's body and turned by a frame carried down the spine. The main
 * render method draws head and body with world light, then again with a full-bright layer tinted
 * by the brightness at each part. It then adds eye, charge wash, lightning and frost glow layers
 * whose strengths come from the entity's current action and that action's age. Every helper
 * rebuilds yaw and pitch from the same interpolated rotations so all layers line up, and each pops
 * whatever it pushes on the pose stack.
 */
package com.elneren.wukong.client.boss.kangjinloong;

import com.elneren.wukong.boss.kangjinloong.KangJinLoongBody;
import com.elneren.wukong.boss.kangjinloong.KangJinLoongEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class KangJinLoongRenderer extends EntityRenderer<KangJinLoongEntity> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/kang_jin_loong/body.png");

    /** eye glow – unlit */
    private static final RenderType EYES = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/kang_jin_loong/glow.png"));

    /** full-brightness layer drawn over the body, scaled by how lit each part is */
    private static final RenderType SHEEN = RenderType.m_110488_(TEXTURE);
    /**
     * Upper bound on the sheen tint: at full brightness parts are tinted 0.24, and parts whose
     * tint would be 0.01 or less (brightness under about 0.042) are skipped.
     */
    private static final float SHEEN_STRENGTH = 0.24F;

    /** layer blended over the head while it is holding charge */
    private static final RenderType CHARGED = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/kang_jin_loong/charged.png"));

    /**
     * Used as the model scale for body segments and, times HEAD_SCALE, for the head (2.0 × 1.25 =
     * 2.5); the constructor also stores it in an inherited field.
     */
    private static final float SCALE = 2.0F;
    static final float HEAD_SCALE = 1.25F;

    private final KangJinLoongModel model;

    public KangJinLoongRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new KangJinLoongModel(context.m_174023_(KangJinLoongModel.LAYER));
        this.f_114477_ = SCALE;
        this.f_114478_ = 0.6F;
    }

    @Override
    public ResourceLocation m_5478_(KangJinLoongEntity loong) {
        return TEXTURE;
    }

    /**
     * Culls against the entity's culling box.
     */
    @Override
    public boolean m_5523_(KangJinLoongEntity loong, Frustum frustum, double camX, double camY, double camZ) {
        // The entity's own camera-distance check runs first, so the frustum test on the box from
        // m_6921_ only happens when it passes.
        if (!loong.m_6000_(camX, camY, camZ)) {
            return false;
        }
        return frustum.m_113029_(loong.m_6921_());
    }

    @Override
    public void m_7392_(KangJinLoongEntity loong, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Tick count plus partial tick gives a smooth time for the model animation and the charge
        // flicker.
        float animationTick = loong.f_19797_ + partialTick;

        // The model is posed once here; every later pass renders these same posed parts, so this
        // must come before any drawing.
        model.m_6973_(loong, 0, 0, animationTick, 0, 0);
        int packedOverlay = LivingEntityRenderer.m_115338_(loong, 0.0F);

        VertexConsumer body = buffer.m_6299_(RenderType.m_110473_(TEXTURE));

        // head
        poseStack.m_85836_();
        // The head transform is pushed and popped around each head draw so drawBody and the other
        // layers start from the entity-relative pose.
        headPose(loong, partialTick, poseStack);
        model.headPart().m_104306_(poseStack, body, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();

        drawBody(loong, partialTick, poseStack, body, packedOverlay, false);

        // sheen pass: drawn full-bright, its strength taken from the light at each part
        VertexConsumer sheen = buffer.m_6299_(SHEEN);
        // Example: full block light gives brightness 1 and a tint of 0.24; with no block light and
        // a fully faded sky the tint is 0 and the head sheen is skipped.
        float headSheen = SHEEN_STRENGTH * brightness(loong, packedLight, partialTick);
        if (headSheen > 0.01F) {
            poseStack.m_85836_();
            headPose(loong, partialTick, poseStack);
            model.headPart().m_104306_(poseStack, sheen, LightTexture.m_109904_(15, 15), packedOverlay,
                    headSheen, headSheen, headSheen, 1.0F);
            poseStack.m_85849_();
        }
        // The sheen flag makes drawBody use full-bright light and its own per-segment tint instead
        // of the sampled light.
        drawBody(loong, partialTick, poseStack, sheen, packedOverlay, true);

        float charge = charge(loong, partialTick);

        // eyes (and the charge wash over them)
        poseStack.m_85836_();
        headPose(loong, partialTick, poseStack);
        // Eyes stop drawing once f_20919_ reaches 10, while the crackle below needs it to be
        // exactly 0.
        if (loong.f_20919_ < 10) {
            model.headPart().m_104306_(poseStack, buffer.m_6299_(EYES), LightTexture.m_109904_(15, 15),
                    packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (charge > 0.02F) {
            // The sine swings between -1 and 1, so the wash ranges from 0.5 to 1.0 of charge; at
            // charge 0.8 it flickers between 0.4 and 0.8.
            float flicker = charge * (0.75F + 0.25F * Mth.m_14031_(animationTick * 1.9F));
            model.headPart().m_104306_(poseStack, buffer.m_6299_(CHARGED), LightTexture.m_109904_(15, 15),
                    packedOverlay, flicker, flicker, flicker, 1.0F);
        }
        poseStack.m_85849_();

        if (charge > 0.25F && loong.f_20919_ == 0) {
            crackle(loong, partialTick, poseStack, buffer, charge);
        }
        float frost = frostGather(loong, partialTick);
        if (frost > 0.02F) {
            frostGlow(loong, partialTick, poseStack, buffer, frost);
        }

        // The base renderer runs last, after all custom layers have been queued.
        super.m_7392_(loong, yaw, partialTick, poseStack, buffer, packedLight);
    }

    private void drawBody(KangJinLoongEntity loong, float partialTick, PoseStack poseStack,
                          VertexConsumer consumer, int packedOverlay, boolean sheen) {
        KangJinLoongBody segments = loong.body;
        // Until the body reports ready nothing is drawn, which affects both the normal and the
        // sheen passes.
        if (!segments.ready()) {
            return;
        }
        // Spine points are world positions, while the pose stack is relative to the entity, so
        // each segment is translated by its start minus this interpolated position.
        Vec3 origin = loong.m_20318_(partialTick);
        float yaw = Mth.m_14189_(partialTick, loong.f_20886_, loong.f_20885_);
        float pitch = Mth.m_14179_(partialTick, loong.f_19860_, loong.m_146909_());

        // frame carried along the spine, starting from the head's up vector
        Vec3 outward = Vec3.m_82498_(pitch - 90F, yaw);
        // Sixteen segments use the seventeen points 0 to 16.
        for (int i = 0; i < 16; i++) {
            Vec3 start = segments.point(i, partialTick);
            Vec3 end = segments.point(i + 1, partialTick);
            Vec3 span = end.m_82546_(start);
            double length = span.m_82553_();
            // Near-zero segments are skipped without touching the frame, so the previous outward
            // vector carries on to the next segment.
            if (length < 1.0E-4) {
                continue;
            }
            Vec3 direction = span.m_82490_(1.0 / length);

            // carry the frame by removing the component along the new tangent
            outward = outward.m_82546_(direction.m_82490_(outward.m_82526_(direction)));
            // If outward was nearly parallel to the tangent, rebuild it from world up, or from
            // world X when the tangent is within about 26 degrees of vertical (|y| of 0.9 or
            // more).
            if (outward.m_82556_() < 1.0E-4) {
                outward = Math.abs(direction.f_82480_) < 0.9
                        ? new Vec3(0, 1, 0).m_82546_(direction.m_82490_(direction.f_82480_))
                        : new Vec3(1, 0, 0).m_82546_(direction.m_82490_(direction.f_82479_));
            }
            outward = outward.m_82541_();

            // pull the up vector partly toward world up so the roll does not drift along the body
            Vec3 vertical = new Vec3(0, 1, 0).m_82546_(direction.m_82490_(direction.f_82480_));
            // Vertical's squared length is 1 − y², so the pull only happens when |y| of the
            // tangent is below about 0.954, where the projected up vector is long enough to trust.
            if (vertical.m_82556_() > 0.09) {
                outward = outward.m_165921_(vertical.m_82541_(), 0.3).m_82541_();
            }
            // Cross product completes the basis; the matrix columns are inward, outward and
            // direction, so the model's local Z runs along the segment.
            Vec3 inward = outward.m_82537_(direction);

            Quaternionf orientation = new Quaternionf().setFromNormalized(new Matrix3f(
                    (float) inward.f_82479_, (float) inward.f_82480_, (float) inward.f_82481_,
                    (float) outward.f_82479_, (float) outward.f_82480_, (float) outward.f_82481_,
                    (float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_));

            Vec3 mid = start.m_82549_(end).m_82490_(0.5);
            BlockPos lightPos = BlockPos.m_274561_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
            // Light is sampled at the block holding the segment midpoint, so a long body is lit
            // where each part actually is rather than by the entity's packed light.
            int light = LevelRenderer.m_109541_(loong.m_9236_(), lightPos);

            float sheenLight = sheen ? SHEEN_STRENGTH * brightness(loong, light, partialTick) : 1.0F;
            if (sheen && sheenLight <= 0.01F) {
                continue;
            }

            poseStack.m_85836_();
            poseStack.m_85837_(start.f_82479_ - origin.f_82479_,
                    start.f_82480_ - origin.f_82480_,
                    start.f_82481_ - origin.f_82481_);
            poseStack.m_252781_(orientation);
            // Stretches the segment to fit its actual span; e.g. a rest length of 1.5 and a span
            // of 1.8 give 1.2.
            float stretch = (float) (length / KangJinLoongBody.LENGTH[i]);
            // X and Y are negated, matching the head's flip, while Z also carries the stretch.
            poseStack.m_85841_(-SCALE, -SCALE, SCALE * stretch);
            model.segment(i).m_104306_(poseStack, consumer,
                    sheen ? LightTexture.m_109904_(15, 15) : light, packedOverlay,
                    sheenLight, sheenLight, sheenLight, 1.0F);
            poseStack.m_85849_();
        }
    }

    /**
     * The brighter of block light and sky light at the given packed light, with the sky part faded
     * by how dark the sky currently is.
     */
    private static float brightness(KangJinLoongEntity loong, int packedLight, float partialTick) {
        float sky = LightTexture.m_109894_(packedLight) / 15.0F;
        if (loong.m_9236_() instanceof ClientLevel level) {
            // Sky light is remapped so a value of 0.2 or below gives 0 and 1.0 gives full; e.g.
            // 0.6 gives 0.5. Levels that are not client levels skip this fade.
            sky *= Mth.m_14036_((level.m_104805_(partialTick) - 0.2F) / 0.8F, 0.0F, 1.0F);
        }
        return Math.max(LightTexture.m_109883_(packedLight) / 15.0F, sky);
    }

    private static void headPose(KangJinLoongEntity loong, float partialTick, PoseStack poseStack) {
        float yaw = Mth.m_14189_(partialTick, loong.f_20886_, loong.f_20885_);
        float pitch = Mth.m_14179_(partialTick, loong.f_19860_, loong.m_146909_());

        // Lifts one block, then turns by yaw before pitch so the pitch tilts about the
        // already-turned axis; the order matters for the head to face correctly.
        poseStack.m_85837_(0.0, 1.0, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        poseStack.m_85841_(-SCALE * HEAD_SCALE,
                -SCALE * HEAD_SCALE,
                SCALE * HEAD_SCALE);
    }

    /**
     * 0 normally, rising as an attack gathers and easing off when it lets go. Drives both the
     * charged wash and the crackling.
     */
    static float charge(KangJinLoongEntity loong, float partialTick) {
        // Each action reads its strength from a window over the action's age, scaled by a
        // constant; actions 5, 21 and 22 hold a fixed level regardless of age, and action 12 uses
        // a different window when phase2() is true.
        float age = loong.actionAge(partialTick);
        return switch (loong.getAction()) {
            case 1 -> KangJinLoongEntity.window(age, 52.0F, 56.0F, 68.0F, 78.0F);
            case 3 -> 0.8F * KangJinLoongEntity.window(age, 0.0F, 6.0F, 28.0F, 36.0F);
            case 4 -> KangJinLoongEntity.window(age, 0.0F, 6.0F, 18.0F, 26.0F);
            case 5 -> 0.7F;
            case 11 -> 0.6F * KangJinLoongEntity.window(age, 0.0F, 6.0F, 30.0F, 38.0F);
            case 12 -> loong.phase2()
                    ? 0.8F * KangJinLoongEntity.window(age, 6.0F, 10.0F, 16.0F, 22.0F)
                    : 0.5F * KangJinLoongEntity.window(age, 8.0F, 11.0F, 14.0F, 20.0F);
            case 13 -> 0.7F * KangJinLoongEntity.window(age, 4.0F, 8.0F, 24.0F, 28.0F);
            case 20 -> KangJinLoongEntity.window(age, 0.0F, 6.0F, 38.0F, 50.0F);
            case 21 -> 0.6F;
            case 22 -> 0.9F;
            case 24 -> KangJinLoongEntity.window(age, 10.0F, 20.0F, 44.0F, 50.0F);
            default -> 0.0F;
        };
    }

    /**
     * How much cold is gathering at the mouth. Kept apart from {@link #charge}.
     */
    static float frostGather(KangJinLoongEntity loong, float partialTick) {
        // Only actions 8 and 19 gather frost; the value gates frostGlow independently of the
        // charge layers.
        float age = loong.actionAge(partialTick);
        return switch (loong.getAction()) {
            case 8 -> KangJinLoongEntity.window(age, 0.0F, 8.0F, 26.0F, 30.0F);
            case 19 -> KangJinLoongEntity.window(age, 0.0F, 12.0F, 46.0F, 50.0F);
            default -> 0.0F;
        };
    }

    /**
     * Little flickering forks licking over the horns and brow while the charge builds.
     */
    private void crackle(KangJinLoongEntity loong, float partialTick, PoseStack poseStack,
                         MultiBufferSource buffer, float charge) {
        // The seed mixes entity id, tick and partial tick times three truncated (0 to 2), so bolt
        // shapes stay fixed within a third of a tick, change about three times per tick and differ
        // between entities.
        RandomSource random = RandomSource.m_216335_(loong.m_19879_() * 31L + loong.f_19797_ * 7L
                + (long) (partialTick * 3.0F));
        Vec3 origin = loong.m_20318_(partialTick);
        float yaw = Mth.m_14189_(partialTick, loong.f_20886_, loong.f_20885_);
        float pitch = Mth.m_14179_(partialTick, loong.f_19860_, loong.m_146909_());

        Vec3 forward = Vec3.m_82498_(pitch, yaw);
        Vec3 outward = Vec3.m_82498_(pitch - 90.0F, yaw);
        Vec3 head = new Vec3(0, 1, 0);
        // Horn tip sits 3 units (1.5 × SCALE) along the head's up vector and slightly behind its
        // centre.
        Vec3 tip = head.m_82549_(outward.m_82490_(1.5 * SCALE)).m_82549_(forward.m_82490_(-0.1 * SCALE));

        VertexConsumer lightning = buffer.m_6299_(RenderType.m_110502_());
        // Captured before the billboard push below, so bolts are drawn in entity-relative space,
        // not camera-facing.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Example: charge 0.3 gives 1 fork, 0.7 gives 3, 1.0 gives 4.
        int forks = 1 + (int) (charge * 3.0F);
        for (int i = 0; i < forks; i++) {
            // Each fork starts at the horn tip or a lower brow point with equal chance and heads
            // in a random normalised direction for 0.8 to 2.2 units.
            Vec3 from = random.m_188499_() ? tip
                    : head.m_82549_(outward.m_82490_(0.8)).m_82549_(forward.m_82490_(-0.2 * SCALE));
            Vec3 to = from.m_82549_(new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_())
                    .m_82541_().m_82490_(0.8 + random.m_188500_() * 1.4));
            KangJinLoongArt.drawBolt(pose, lightning, random, from, to, 0.05F, charge);
        }

        // camera-facing glow at the horn tip
        poseStack.m_85836_();
        poseStack.m_85837_(tip.f_82479_, tip.f_82480_, tip.f_82481_);
        // The rotation from f_114476_ turns the glow quads toward the camera; the pushed pose
        // keeps it from affecting later drawing.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        Matrix4f arc = poseStack.m_85850_().m_252922_();
        KangJinLoongArt.glow(arc, lightning, 0.9F * charge, 0x7FB8FF, 0.5F * charge);
        KangJinLoongArt.glow(arc, lightning, 0.35F * charge, 0xF2F8FF, 0.9F * charge);
        poseStack.m_85849_();

        // during action 22 current also licks from a random body segment
        if (loong.getAction() == 22 && loong.body.ready()) {
            // Picks a spine point from index 3 to 12 and shifts it into entity-relative space like
            // the body segments.
            Vec3 coil = loong.body.point(3 + random.m_188503_(10), partialTick)
                    .m_82546_(origin);
            KangJinLoongArt.drawBolt(pose, lightning, random, coil,
                    coil.m_82549_(new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_()).m_82490_(1.2)),
                    0.05F, charge);
        }
    }

    /**
     * The pale glow gathering between the jaws while frost builds.
     */
    private void frostGlow(KangJinLoongEntity loong, float partialTick, PoseStack poseStack,
                           MultiBufferSource buffer, float frost) {
        float yaw = Mth.m_14189_(partialTick, loong.f_20886_, loong.f_20885_);
        float pitch = Mth.m_14179_(partialTick, loong.f_19860_, loong.m_146909_());
        Vec3 forward = Vec3.m_82498_(pitch, yaw);
        Vec3 outward = Vec3.m_82498_(pitch - 90.0F, yaw);

        // in front of the head, slightly below its centre
        Vec3 tip = new Vec3(0, 1, 0).m_82549_(forward.m_82490_(2.2))
                .m_82549_(outward.m_82490_(-0.3));
        // gentle pulse on top of the gather strength
        float pulse = 0.85F + 0.15F * Mth.m_14031_((loong.f_19797_ + partialTick) * 1.3F);

        poseStack.m_85836_();
        poseStack.m_85837_(tip.f_82479_, tip.f_82480_, tip.f_82481_);
        poseStack.m_252781_(this.f_114476_.m_253208_());

        // A larger, softer additive glow is drawn first, then a smaller, brighter core in the
        // other layer; both scale with frost and the 0.7 to 1.0 pulse.
        VertexConsumer additive = buffer.m_6299_(RenderType.m_269166_());
        KangJinLoongArt.glow(poseStack.m_85850_().m_252922_(), additive,
                1.3F * frost * pulse, 0xDDF4FF, 0.45F * frost);
        VertexConsumer unlit = buffer.m_6299_(RenderType.m_110502_());
        KangJinLoongArt.glow(poseStack.m_85850_().m_252922_(), unlit,
                0.6F * frost * pulse, 0xF2F8FF, 0.8F * frost);
        poseStack.m_85849_();
    }
}
