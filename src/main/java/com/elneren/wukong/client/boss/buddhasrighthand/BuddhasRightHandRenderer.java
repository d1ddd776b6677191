/*
 * Draws a two-form boss: when getForm() is 1 it draws an insect model, and for any other form it
 * draws a hand model. The render entry point interpolates the entity position into origin, draws
 * the roof piece at the anchor when the entity is anchored, sets the shadow size and then calls
 * the routine for the current form. Each form routine builds an entity-space pose once with
 * toEntity. It uses that pose both to draw its model and, through apply, to turn model points into
 * offsets from origin for the effects attached to them: a curved forearm tail, a floating mirror
 * with sparks, a rope with a hand on its end, and a bile arc. The rope needs state that lasts
 * between frames, which is kept per entity in the static map TAILS. All glows are camera-facing
 * quads drawn by glowAt.
 */
package com.elneren.wukong.client.boss.buddhasrighthand;

import com.elneren.wukong.boss.buddhasrighthand.BuddhasRightHandEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BuddhasRightHandRenderer extends EntityRenderer<BuddhasRightHandEntity> {

    public static final ResourceLocation HAND_TEXTURE = texture("hand");
    public static final ResourceLocation INSECT_TEXTURE = texture("insect");
    private static final ResourceLocation BILE = texture("bile");
    private static final ResourceLocation GLOW = texture("glow");

    /**
     * Builds a texture location in the "wukong" namespace; for example "hand" gives
     * textures/entity/buddhas_right_hand/hand.png.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/buddhas_right_hand/" + name + ".png");
    }

    /** Model scale. */
    public static final float SCALE = 2.0F;

    /**
     * Holds one rope simulation per entity, with weak keys so an entity that is no longer
     * referenced does not keep its rope alive; the hand form removes the entry, so the insect form
     * later starts from a fresh rope that is not yet ready.
     */
    private static final Map<BuddhasRightHandEntity, BuddhasRightHandTail> TAILS = new WeakHashMap<>();

    private final BuddhasRightHandHandModel hand;
    private final BuddhasRightHandInsectModel insect;
    /**
     * One part is shared by the forearm tail and by every rope plate.
     */
    private final ModelPart segment;
    private final ModelPart mirror;

    public BuddhasRightHandRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.hand = new BuddhasRightHandHandModel(context.m_174023_(BuddhasRightHandLayers.HAND));
        this.insect = new BuddhasRightHandInsectModel(context.m_174023_(BuddhasRightHandLayers.INSECT));
        this.segment = context.m_174023_(BuddhasRightHandLayers.SEGMENT);
        this.mirror = context.m_174023_(BuddhasRightHandLayers.MIRROR);
        // A starting value only, because every render call overwrites it: 2.2 for the insect form,
        // and 1.6 or 0.9 for the hand form.
        this.f_114477_ = 1.2F;
    }

    @Override
    public ResourceLocation m_5478_(BuddhasRightHandEntity boss) {
        // Form 1 uses the insect texture and any other form value falls back to the hand texture.
        return boss.getForm() == 1 ? INSECT_TEXTURE : HAND_TEXTURE;
    }

    @Override
    public void m_7392_(BuddhasRightHandEntity boss, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float bodyYaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        // A continuous clock that keeps animations smooth between ticks; for example, tick 40 at
        // partialTick 0.25 gives 40.25.
        float ageInTicks = boss.f_19797_ + partialTick;
        int overlay = LivingEntityRenderer.m_115338_(boss, 0.0F);
        // The interpolated world position; world points such as the anchor are turned into offsets
        // from it, because all drawing happens relative to the entity.
        Vec3 origin = new Vec3(
                Mth.m_14139_(partialTick, boss.f_19854_, boss.m_20185_()),
                Mth.m_14139_(partialTick, boss.f_19855_, boss.m_20186_()),
                Mth.m_14139_(partialTick, boss.f_19856_, boss.m_20189_()));
        // An entity that is not anchored is drawn without a roof, and its forearm tail runs
        // straight up.
        boolean portrait = !boss.anchored();
        if (!portrait) {
            Vec3 hole = boss.anchor();
            BuddhasRightHandRoof.render(poseStack, buffers, hole.m_82546_(origin), hole, boss.m_9236_(), 1.0F);
        }
        if (boss.getForm() == 1) {
            this.f_114477_ = 2.2F;
            renderInsect(boss, bodyYaw, partialTick, ageInTicks, origin, poseStack, buffers, light, overlay);
        } else {
            // Some actions spread the hand wider; widen the shadow for them.
            int act = boss.getAction();
            this.f_114477_ = (act == 1 || act == 12) ? 1.6F : 0.9F;
            renderHand(boss, bodyYaw, partialTick, ageInTicks, origin, portrait, poseStack, buffers, light, overlay);
            // Dropping the rope here means that a later switch to the insect form lays the rope
            // out again instead of reusing stale node positions.
            TAILS.remove(boss);
        }
    }

    /** Entity space: body yaw, an optional flip about the torso's middle, the death tilt and the 2x scale. */
    private static PoseStack toEntity(BuddhasRightHandEntity boss, float bodyYaw, float partialTick, float flip) {
        // Starts from a fresh stack, so the result holds only the entity-local transform; callers
        // can multiply it onto their own pose or use it alone with apply.
        PoseStack stack = new PoseStack();
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        if (flip > 0.0F) {
            float middle = 2.375F; // roughly the torso's centre, scaled units
            // Translate, rotate, translate back, so the rotation pivots 2.375 up instead of at the
            // feet; a flip of 1 turns the body by -90 degrees, and 0.5 turns it by -45.
            stack.m_252880_(0.0F, middle, 0.0F);
            stack.m_252781_(Axis.f_252529_.m_252977_(-90.0F * flip));
            stack.m_252880_(0.0F, -middle, 0.0F);
        }
        if (boss.f_20919_ > 0) {
            // Death: tip over as the death timer runs.
            float lift = Mth.m_14116_((boss.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F);
            // The tilt is capped at 80 degrees, because lift is clamped to 1.
            stack.m_252781_(Axis.f_252403_.m_252977_(Math.min(1.0F, lift) * 80.0F));
        }
        stack.m_85841_(-SCALE, -SCALE, SCALE); // flip X/Y like vanilla mobs
        return stack;
    }

    private static Vec3 apply(PoseStack stack, Vector3f point) {
        // Only the position matrix is used, and on a copy, so the caller's point is unchanged;
        // since toEntity holds no world position, the result is an offset from origin.
        Vector3f p = stack.m_85850_().m_252922_().transformPosition(new Vector3f(point));
        return new Vec3(p.x, p.y, p.z);
    }

    // ---- Form 0: the hand ----

    private void renderHand(BuddhasRightHandEntity boss, float bodyYaw, float partialTick, float ageInTicks,
                            Vec3 origin, boolean portrait, PoseStack poseStack, MultiBufferSource buffers, int light,
                            int overlay) {
        // Only the age drives the hand pose; the limb and head arguments are passed as zero.
        this.hand.m_6973_(boss, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);
        PoseStack toEntity = toEntity(boss, bodyYaw, partialTick, 0.0F);
        poseStack.m_85836_();
        // Both the position and the normal matrix are multiplied, so lighting normals follow the
        // same rotation and mirrored scale as the vertices.
        poseStack.m_85850_().m_252922_().mul(toEntity.m_85850_().m_252922_());
        poseStack.m_85850_().m_252943_().mul(toEntity.m_85850_().m_252943_());
        this.hand.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(HAND_TEXTURE)), light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();

        // Curve the forearm tail from the wrist up to the roof hole, or straight up in portrait.
        Vec3 top = apply(toEntity, this.hand.pointOn("forearm", 0.0F, 0.0F, 0.0F));
        Vec3 up = apply(toEntity, this.hand.pointOn("forearm", 0.0F, -4.0F, 0.0F)).m_82546_(top);
        Vec3 side = apply(toEntity, this.hand.pointOn("forearm", 4.0F, 0.0F, 0.0F)).m_82546_(top);
        // In portrait the target sits 6 blocks above the wrist; otherwise it is the anchor
        // expressed relative to origin.
        Vec3 hole = portrait ? top.m_82520_(0.0, 6.0, 0.0) : boss.anchor().m_82546_(origin);
        Vec3 toHole = hole.m_82546_(top);
        // Lean the tail's start toward the hole, without letting it point much further down.
        Vec3 way = up.m_82541_().m_82549_(toHole.m_82541_().m_82490_(0.6));
        way = new Vec3(way.f_82479_, Math.max(way.f_82480_, -0.2), way.f_82481_);
        // If the blend cancels out to nearly zero length, world up is used, which avoids
        // normalizing a zero vector.
        up = way.m_82556_() < 0.0001 ? new Vec3(0.0, 1.0, 0.0) : way.m_82541_();
        BuddhasRightHandTail.curve(poseStack, buffers.m_6299_(RenderType.m_110458_(HAND_TEXTURE)), this.segment,
                boss.m_9236_(), origin, hole, top, up, side, SCALE, overlay, portrait ? 3 : 40);

        int action = boss.getAction();
        float age = boss.actionAge(partialTick);
        // && binds tighter than ||, so the mirror shows for all of action 1, and for action 2 only
        // during its first 8 ticks.
        if (action == 1
                || action == 2
                && age < 8.0F) {
            // During action 2 the mirror fades linearly; at age 4 fade is 0.5, and it reaches 0 at
            // age 8.
            float fade = action == 2
                    ? 1.0F - age / 8.0F : 1.0F;
            renderMirror(boss, bodyYaw, ageInTicks, fade, origin, poseStack, buffers);
        }
        // The fingertip light lasts from age 12 to age 30 of action 3.
        if (action == 3
                && age >= 12.0F
                && age < 30.0F) {
            // Light gathering at the middle fingertip.
            Vec3 tip = apply(toEntity, this.hand.pointOn("middle_3", 0.0F, 3.4F, 0.0F));
            // grow rises from 0 to 1 over ages 12 to 26, then falls back to 0 by age 30; for
            // example, age 19 and age 28 both give 0.5.
            float grow = age < 26.0F
                    ? (age - 12.0F) / 14.0F
                    : 1.0F - (age - 26.0F) / 4.0F;
            // pulse swings between 0.7 and 1.0.
            float pulse = 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 1.7F);
            // A warm outer glow that grows and pulses, then a smaller white core on top of it.
            glow(poseStack, buffers, tip, 0.3F + 0.9F * grow * pulse, 1.0F, 0.94F, 0.7F, grow);
            glow(poseStack, buffers, tip, 0.15F + 0.35F * grow, 1.0F, 1.0F, 1.0F, grow);
        }
    }

    private void renderMirror(BuddhasRightHandEntity boss, float bodyYaw, float ageInTicks, float fade, Vec3 origin,
                              PoseStack poseStack, MultiBufferSource buffers) {
        // Offset from m_20182_, bobbing up and down by up to 0.12 blocks.
        Vec3 at = boss.mirrorPoint().m_82546_(boss.m_20182_())
                .m_82520_(0.0, 0.12 * Mth.m_14031_(ageInTicks * 0.08F), 0.0);

        // The floating mirror, slowly swaying, surrounded by glows and rising sparks.
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The mirror faces the same way as the body, with a slow sway of up to 10 degrees either
        // side.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw + 10.0F * Mth.m_14031_(ageInTicks * 0.05F)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-12.0F));
        // The mirror shrinks together with fade, so at fade 0 it vanishes.
        float size = 2.1F * fade;
        poseStack.m_85841_(-size, -size, size); // flip X/Y like the entity models
        // A fixed light value 15728880 and the plain overlay are used instead of the entity's
        // light and overlay, so the mirror does not follow the world light around it.
        this.mirror.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110458_(HAND_TEXTURE)),
                15728880, OverlayTexture.f_118083_);
        poseStack.m_85849_();

        float pulse = 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 0.3F);
        // Three layers: the larger a layer, the fainter it is (sizes 3, 1.5 and 0.7 with alphas
        // 0.7, 0.95 and 1, all scaled by fade).
        glow(poseStack, buffers, at, 3.0F * fade * pulse, 1.0F, 0.84F, 0.42F, 0.7F * fade);
        glow(poseStack, buffers, at, 1.5F * fade * pulse, 1.0F, 0.9F, 0.55F, 0.95F * fade);
        glow(poseStack, buffers, at, 0.7F * fade, 1.0F, 1.0F, 0.88F, fade);
        // Sparks rising along helixes around the mirror, each with its own phase,
        // so the trail shimmers instead of blinking in unison.
        int sparks = 26;
        for (int i = 0; i < sparks; i++) {
            // The phases spread the 26 sparks evenly over 0 to 1, and the angle term wraps them
            // twice around the mirror.
            float phase = (float) i / sparks;
            // A climb lasts 1/0.012, about 83 ticks, before it wraps back to 0.
            float rise = (ageInTicks * 0.012F + phase) % 1.0F; // each spark climbs for a while, then restarts
            float angle = ageInTicks * 0.05F + phase * 6.2831855F * 2.0F + rise * 3.0F;
            // As a spark climbs from 0.7 below the mirror to 1.3 above it, its radius widens from
            // 0.55 to 2.05, and its alpha drops to 40 percent at the top.
            float r = 0.55F + rise * 1.5F;
            Vec3 p = at.m_82520_(Mth.m_14089_(angle) * r, -0.7F + rise * 2.0F, Mth.m_14031_(angle) * r);
            float twinkle = 0.5F + 0.5F * Mth.m_14031_(ageInTicks * 0.7F + i * 1.3F);
            glow(poseStack, buffers, p, (0.12F + 0.12F * twinkle) * fade, 1.0F, 0.8F, 0.3F,
                    (0.55F + 0.45F * twinkle) * fade * (1.0F - rise * 0.6F));
        }
    }

    // ---- Form 1: the insect ----

    private void renderInsect(BuddhasRightHandEntity boss, float bodyYaw, float partialTick, float ageInTicks,
                              Vec3 origin, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        int action = boss.getAction();
        float age = boss.actionAge(partialTick);
        // Action 15 holds the full flip, and action 16 undoes it over 9 ticks; at age 4.5 flip is
        // 0.5.
        float flip = action == 15 ? 1.0F
                : action == 16
                    ? 1.0F - Mth.m_14036_(age / 9.0F, 0.0F, 1.0F)
                    : 0.0F;
        float limb = boss.f_267362_.m_267590_(partialTick);
        float limbAmount = boss.f_267362_.m_267711_(partialTick);
        // The head yaw is taken relative to the body and wrapped before it reaches the model.
        float headYaw = Mth.m_14177_(Mth.m_14189_(partialTick, boss.f_20886_, boss.f_20885_) - bodyYaw);

        this.insect.m_6973_(boss, limb, limbAmount, ageInTicks, headYaw, 0.0F);
        if (action == 15) {
            // Sway the whole body.
            this.insect.part("root").f_104205_ += Mth.m_14031_(ageInTicks * 0.2F) * 6.0F * 0.017453292F;
        }

        PoseStack toEntity = toEntity(boss, bodyYaw, partialTick, flip);
        poseStack.m_85836_();
        poseStack.m_85850_().m_252922_().mul(toEntity.m_85850_().m_252922_());
        poseStack.m_85850_().m_252943_().mul(toEntity.m_85850_().m_252943_());
        // Wings are excluded from the opaque pass, drawn alone in a second pass at 0.85 alpha, and
        // then reset, so the next frame's first pass starts in the opaque mode again.
        this.insect.wingsOnly(false);
        this.insect.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(INSECT_TEXTURE)), light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        // The wings get a second, translucent pass.
        this.insect.wingsOnly(true);
        this.insect.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110473_(INSECT_TEXTURE)), light, overlay, 1.0F, 1.0F, 1.0F, 0.85F);
        this.insect.wingsOnly(false);
        poseStack.m_85849_();

        // A dying insect shows no rope and no bile.
        if (boss.f_20919_ > 0) {
            return;
        }
        renderRope(boss, bodyYaw, partialTick, ageInTicks, origin, toEntity, action, age, poseStack, buffers, light, overlay);

        // NaN means there is no bile in this action at this age; any other value is a yaw offset
        // for the stream.
        float sweep = BuddhasRightHandEntity.vomitSweep(action, age);
        if (!Float.isNaN(sweep)) {
            Vec3 mouth = apply(toEntity, this.insect.pointOn("jaw", 0.0F, -0.5F, -8.0F));
            renderBile(boss, bodyYaw, sweep, age, mouth, poseStack, buffers, light);
        }
    }

    private void renderRope(BuddhasRightHandEntity boss, float bodyYaw, float partialTick, float ageInTicks,
                            Vec3 origin, PoseStack toEntity, int action, float age, PoseStack poseStack,
                            MultiBufferSource buffers, int light, int overlay) {
        BuddhasRightHandTail tail = TAILS.computeIfAbsent(boss, b -> new BuddhasRightHandTail());
        // Unlike the other model points, this one has origin added, because the rope simulation
        // works in world positions.
        Vec3 base = origin.m_82549_(apply(toEntity, this.insect.pointOn("abdomen_tip", 0.0F, 0.4F, 6.0F)));
        // Points opposite the facing, so a new rope that is not hanging is laid out behind the
        // body.
        Vec3 back = Vec3.m_82498_(0.0F, bodyYaw).m_82548_();
        Vec3 hole = boss.anchor();
        // Actions 14 and 15 keep the rope hung from the roof hole.
        boolean hanging = action == 15
                || action == 14;

        // A new rope is placed in one shot; its tick is synced so that the catch-up loop below
        // runs no steps on this frame.
        if (!tail.ready) {
            if (hanging) {
                // Hang the rope up toward the roof hole.
                tail.hangUp(base, hole.m_82520_(0.0, 1.0, 0.0));
            } else {
                tail.layOut(boss.m_9236_(), base, back);
            }
            tail.tick = boss.f_19797_;
        }
        if (tail.tick != boss.f_19797_) {
            // The simulation advances once per entity tick, not once per frame, and at most 4
            // steps per frame; a gap of 10 ticks runs 4 steps, and a tick that went backwards
            // still runs 1.
            int steps = Mth.m_14045_(boss.f_19797_ - tail.tick, 1, 4);
            tail.tick = boss.f_19797_;
            for (int i = 0; i < steps; i++) {
                // A null end and via leave the rope free to follow its base.
                Vec3 end = null;
                Vec3 via = null;
                if (hanging) {
                    end = hole.m_82520_(0.0, 0.6, 0.0); // pull the end up to the hole
                } else if (action == 26) {
                    // Punch: the rope's end follows the fist forward.
                    double reach = BuddhasRightHandEntity.punchReach(age);
                    Vec3 ahead = Vec3.m_82498_(0.0F, bodyYaw);
                    // The fist lies 1.2 blocks plus the punch reach ahead and 0.9 blocks up; the
                    // rope's end is kept 2.4 blocks behind it, where the wrist sits.
                    Vec3 fist = origin.m_82549_(ahead.m_82490_(1.2 + reach)).m_82520_(0.0, 0.9, 0.0);
                    end = fist.m_82546_(ahead.m_82490_(2.4));
                    via = origin.m_82520_(0.0, 0.6, 0.0); // routed just above the body
                }
                tail.step(boss.m_9236_(), base, end, via);
            }
        }

        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(HAND_TEXTURE));
        Vec3 side = Vec3.m_82498_(0.0F, bodyYaw + 90.0F);
        Vec3 previous = base.m_82546_(origin);
        int last = 14;
        // Draws 14 plates from the abdomen tip through the nodes, each from the previous point to
        // the next one. The side vector returned by each plate is passed to the next plate, so
        // consecutive plates keep a matching orientation.
        for (int i = 1; i <= last; i++) {
            Vec3 point = tail.node(i, partialTick).m_82546_(origin);
            if (i == 1) {
                previous = base.m_82546_(origin);
            }
            // Thickness tapers linearly from 1.22 at the first plate to 0.92 at the fourteenth.
            double thick = 1.22 - 0.3 * (i - 1) / (last - 1);
            side = BuddhasRightHandTail.plate(poseStack, buffer, this.segment, previous, point, side, thick, SCALE,
                    BuddhasRightHandTail.lightAt(boss.m_9236_(), origin.m_82549_(previous)), overlay);
            previous = point;
        }

        Vec3 wrist = tail.node(last, partialTick).m_82546_(origin);
        // While the rope is hanging, a hand more than 0.5 above the anchor's height is not drawn.
        if (hanging && wrist.m_82549_(origin).f_82480_ > boss.anchor().f_82480_ - 0.5) {
            return; // hidden inside the roof hole
        }
        // The hand points along the last rope segment; when that segment has zero length, it
        // points along the facing.
        Vec3 fingers = wrist.m_82546_(tail.node(last - 1, partialTick).m_82546_(origin));
        fingers = fingers.m_82556_() < 0.0001 ? Vec3.m_82498_(0.0F, bodyYaw) : fingers.m_82541_();
        // The fist closes between ages 6 and 14 of the punch and opens again between ages 34 and
        // 44; ages 10 and 39 both give 0.5.
        float fist = action == 26
                ? Mth.m_14036_((age - 6.0F) / 8.0F, 0.0F, 1.0F)
                * (1.0F - Mth.m_14036_((age - 34.0F) / 10.0F, 0.0F, 1.0F))
                : 0.0F;
        renderHandOnTail(boss, wrist, fingers, ageInTicks, fist, poseStack, buffers,
                BuddhasRightHandTail.lightAt(boss.m_9236_(), origin.m_82549_(wrist)), overlay);
    }

    /** Pose the hand at the rope's end, fingers along the last segment. */
    private void renderHandOnTail(BuddhasRightHandEntity boss, Vec3 wrist, Vec3 fingers, float ageInTicks, float fist,
                                  PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        // Builds an orthonormal basis from the fingers direction, which is already unit length,
        // and world up; both conditions are needed, because setFromNormalized expects a pure
        // rotation.
        this.hand.poseOnTail(ageInTicks, fist);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 y = fingers;
        Vec3 z = up.m_82546_(y.m_82490_(up.m_82526_(y))); // world up, made perpendicular to the fingers
        // When the fingers point straight up or down, the projection vanishes, so the x axis is
        // used instead.
        z = z.m_82556_() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : z.m_82541_();
        Vec3 x = y.m_82537_(z); // other axis that completes the basis
        // The JOML constructor reads its arguments column by column, so the model's local x, y and
        // z axes map onto these three directions.
        Matrix3f basis = new Matrix3f(
                (float) x.f_82479_, (float) x.f_82480_, (float) x.f_82481_,
                (float) y.f_82479_, (float) y.f_82480_, (float) y.f_82481_,
                (float) z.f_82479_, (float) z.f_82480_, (float) z.f_82481_);

        poseStack.m_85836_();
        poseStack.m_85837_(wrist.f_82479_, wrist.f_82480_, wrist.f_82481_);
        poseStack.m_252781_(new Quaternionf().setFromNormalized(basis));
        poseStack.m_85841_(SCALE, SCALE, SCALE);
        // The offset is applied after the rotation and scale, so it moves along the fingers
        // direction.
        poseStack.m_252880_(0.0F, 2.625F, 0.0F); // wrist to palm, scaled units
        this.hand.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(HAND_TEXTURE)), light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    private void renderBile(BuddhasRightHandEntity boss, float bodyYaw, float sweep, float age, Vec3 mouth,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
        Vec3 dir = Vec3.m_82498_(0.0F, bodyYaw + sweep);
        // The stream lands 7.5 blocks out in the swept direction, at height 0.15 relative to the
        // entity.
        Vec3 ground = dir.m_82490_(7.5);
        ground = new Vec3(ground.f_82479_, 0.15, ground.f_82481_);
        // The stream fades in over ages 16 to 19 and out over ages 42 to 46; for example, age 17.5
        // gives 0.5, and at or below 0.02 nothing is drawn.
        float start = Mth.m_14036_((age - 16.0F) / 3.0F, 0.0F, 1.0F);
        float end = 1.0F - Mth.m_14036_((age - 46.0F + 4.0F) / 4.0F, 0.0F, 1.0F);
        float amount = Math.min(start, end);
        if (amount <= 0.02F) {
            return;
        }

        // A tube arcing from the mouth down to the ground, widening toward its end,
        // with a glow where it lands.
        int segments = 16;
        int sides = 8;
        Vec3[] points = new Vec3[segments + 1];
        for (int i = 0; i <= segments; i++) {
            double s = (double) i / segments;
            // Makes 17 points from the mouth to the ground, lifted by a sine arch that peaks at
            // 0.9 halfway along.
            Vec3 p = mouth.m_165921_(ground, s).m_82520_(0.0, Math.sin(s * Math.PI) * 0.9, 0.0);
            points[i] = p;
        }
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110473_(BILE));
        PoseStack.Pose last = poseStack.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        float scroll = age * 0.18F; // texture scrolls along the arc
        for (int i = 0; i < segments; i++) {
            Vec3 a = points[i];
            Vec3 b = points[i + 1];
            Vec3 t = b.m_82546_(a).m_82541_();
            // A frame for each segment: the side is perpendicular to the tangent and world up,
            // with the x axis as a fallback when the segment is vertical.
            Vec3 sideA = t.m_82537_(new Vec3(0.0, 1.0, 0.0));
            sideA = sideA.m_82556_() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : sideA.m_82541_();
            Vec3 upA = sideA.m_82537_(t).m_82541_();
            // The radius widens from 0.18 at the mouth to 0.68 at the ground, scaled by amount, so
            // the tube thins as it fades.
            double r0 = (0.18 + 0.5 * i / segments) * amount;
            double r1 = (0.18 + 0.5 * (i + 1) / segments) * amount;
            // Each segment gets 8 quads around the tube; u wraps 0 to 1 around it, and v runs 0 to
            // 2 along the whole arc, shifted by the scroll.
            for (int k = 0; k < sides; k++) {
                double a0 = k * 6.2831855F / sides;
                double a1 = (k + 1) * 6.2831855F / sides;
                Vec3 o00 = sideA.m_82490_(Math.cos(a0)).m_82549_(upA.m_82490_(Math.sin(a0)));
                Vec3 o01 = sideA.m_82490_(Math.cos(a1)).m_82549_(upA.m_82490_(Math.sin(a1)));
                float v0 = (float) i / segments * 2.0F - scroll;
                float v1 = (float) (i + 1) / segments * 2.0F - scroll;
                bileVertex(buffer, matrix, normal, a.m_82549_(o00.m_82490_(r0)), o00, (float) k / sides,
                        v0, light, amount);
                bileVertex(buffer, matrix, normal, a.m_82549_(o01.m_82490_(r0)), o01, (float) (k + 1) / sides,
                        v0, light, amount);
                bileVertex(buffer, matrix, normal, b.m_82549_(o01.m_82490_(r1)), o01, (float) (k + 1) / sides,
                        v1, light, amount);
                bileVertex(buffer, matrix, normal, b.m_82549_(o00.m_82490_(r1)), o00, (float) k / sides,
                        v1, light, amount);
            }
        }

        // A green glow 0.3 above the landing point.
        glow(poseStack, buffers, ground.m_82520_(0.0, 0.3, 0.0), 1.6F * amount, 0.55F, 1.0F, 0.25F, 0.5F * amount);
    }

    private static void bileVertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, Vec3 p, Vec3 n,
                                   float u, float v, int light, float alpha) {
        // The colour is white, and the opacity is 85 percent of the fade amount.
        buffer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(1.0F, 1.0F, 1.0F, 0.85F * alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
    }

    // ---- Camera-facing glow sprites ----

    private void glow(PoseStack poseStack, MultiBufferSource buffers, Vec3 at, float size, float r, float g, float b,
                      float alpha) {
        // Uses the orientation taken from this.f_114476_, so the sprite faces the viewer.
        glowAt(poseStack, buffers, this.f_114476_.m_253208_(), at, size, r, g, b, alpha);
    }

    private static void glowVertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, float x, float y, float u,
                                   float v, float r, float g, float b, float a) {
        // The vertices lie in the local z=0 plane, which the camera rotation turns toward the
        // viewer; the light value is fixed.
        buffer.m_252986_(matrix, x, y, 0.0F)
                .m_85950_(r * a, g * a, b * a, 1.0F) // alpha folded into the colour for additive blending
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /** Camera-facing additive glow sprite. */
    static void glowAt(PoseStack poseStack, MultiBufferSource buffers, Quaternionf camera, Vec3 at, float size,
                       float r, float g, float b, float alpha) {
        // Sprites that are nearly invisible or tiny are skipped before any buffer is requested.
        if (alpha <= 0.01F || size <= 0.01F) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        poseStack.m_252781_(camera);
        poseStack.m_85841_(size, size, size);
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110488_(GLOW));
        PoseStack.Pose last = poseStack.m_85850_();
        float a = Mth.m_14036_(alpha, 0.0F, 1.0F);
        // A unit square centred on the point, scaled by size, so size is the sprite's edge length;
        // v is 1 at the bottom, so the texture is upright.
        glowVertex(buffer, last.m_252922_(), last.m_252943_(), -0.5F, -0.5F, 0.0F, 1.0F, r, g, b, a);
        glowVertex(buffer, last.m_252922_(), last.m_252943_(), 0.5F, -0.5F, 1.0F, 1.0F, r, g, b, a);
        glowVertex(buffer, last.m_252922_(), last.m_252943_(), 0.5F, 0.5F, 1.0F, 0.0F, r, g, b, a);
        glowVertex(buffer, last.m_252922_(), last.m_252943_(), -0.5F, 0.5F, 0.0F, 0.0F, r, g, b, a);
        poseStack.m_85849_();
    }
}
