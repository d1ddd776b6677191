/*
 * Draws the gold armored rhino at three times model size, then adds lightning arcs and glow passes
 * whose strength follows the entity's current action. The static lightning method maps an action
 * id and its age in ticks to a power from 0 to 1. Both the arc drawing and the glow layer read
 * that same curve, so the arcs and the glow rise and fade together. The point helper turns
 * model-part offsets into entity-relative world positions. A fresh GoldArmoredRhinoArt gathers the
 * arcs for each frame and flushes them in one call.
 */
package com.elneren.wukong.client.boss.goldarmoredrhino;

import com.elneren.wukong.boss.goldarmoredrhino.GoldArmoredRhinoEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class GoldArmoredRhinoRenderer extends MobRenderer<GoldArmoredRhinoEntity, GoldArmoredRhinoModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/gold_armored_rhino/rhino.png");
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/gold_armored_rhino/glow.png");
    private static final ResourceLocation SPARK = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/gold_armored_rhino/spark.png");

    /** Uniform render scale applied to the model. */
    public static final float SCALE = 3f;

    public GoldArmoredRhinoRenderer(EntityRendererProvider.Context context) {
        // The model is built from the baked layer for GoldArmoredRhinoModel.LAYER, and 2.8f is
        // passed to the superclass alongside it; the glow layer is handed in right after
        // construction.
        super(context, new GoldArmoredRhinoModel(context.m_174023_(GoldArmoredRhinoModel.LAYER)), 2.8f);
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(GoldArmoredRhinoEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(GoldArmoredRhinoEntity entity, PoseStack pPoseStack, float partialTickTime) {
        // Scales x, y and z by SCALE alike, so the point helper must multiply its offsets by the
        // same SCALE to match.
        pPoseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /** Angle the body rolls over to when dying. */
    @Override
    protected float m_6441_(GoldArmoredRhinoEntity entity) {
        return 90f;
    }

    /** Lightning discharge envelope 0..1 for the action the rhino is in and how far into it the
     * render time is. */
    static float lightning(GoldArmoredRhinoEntity e, int action, float t) {
        // Each case is a ramp or a hold over the action's ticks. For example, action 18 at t=47
        // gives 1-(47-40)/14=0.5. Action 23 at t=6 gives 0.4+0.6*6/12=0.7, and at t=15 it gives
        // 1-(15-12)/6=0.5. Unknown actions give 0, which turns off every effect.
        return switch (action) {
            case 1 -> (t < 4f || t > 46f) ? 0.2f : 0.6f;
            case 4 -> Mth.m_14036_(t / 8f, 0f, 1f);
            case 5 -> Math.max(0f, 1f - t / 16f);
            case 11 -> 0.4f + 0.5f * Mth.m_14036_(t / 10f, 0f, 1f);
            case 12, 13, 14 -> 0.9f;
            case 15 -> 0.6f;
            case 17 -> 0.4f + 0.6f * Mth.m_14036_(t / 12f, 0f, 1f);
            case 18 -> t < 40f ? 1f : Math.max(0f, 1f - (t - 40f) / 14f);
            case 23 -> t < 12f ? 0.4f + 0.6f * t / 12f : Math.max(0f, 1f - (t - 12f) / 6f);
            case 24 -> t < 50f ? 1f : Math.max(0f, 1f - (t - 50f) / 10f);
            default -> 0f;
        };
    }

    @Override
    public void m_7392_(GoldArmoredRhinoEntity entity, float yaw, float partialTick, PoseStack pose,
                      MultiBufferSource buffer, int packedLight) {
        // The body is drawn first, and the arcs are drawn on top of it.
        super.m_7392_(entity, yaw, partialTick, pose, buffer, packedLight);
        if (entity.f_20919_ > 0) return; // no arcs while dying

        int action = entity.getAction();
        float t = entity.actionAge(partialTick);
        float power = lightning(entity, action, t);
        if (power <= 0f) return; // idle — no discharge

        // interpolated body yaw, used to turn model-space points into the entity's facing
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        // Halving this tick in the seeds below holds each arc's shape for two ticks before it
        // changes.
        int tick = entity.f_19797_ + (int) (partialTick * 2f);
        PoseStack.Pose last = pose.m_85850_();
        GoldArmoredRhinoArt art = new GoldArmoredRhinoArt();

        // During action 24 after t=40 the horn counts as whole again, so the arcs leave the full
        // horn even when it is broken.
        boolean broken = entity.isHornBroken() && !(action == 24 && t > 40f);
        // arcs from the horn (or its stump when broken) out past the tip
        Vec3 root = point(entity, bodyYaw, broken ? "stump" : "horn1", 0f, -1f, 0f);
        Vec3 tip = broken ? point(entity, bodyYaw, "stump", 0f, -6f, 0f) : point(entity, bodyYaw, "horn5", 0f, -4.5f, 0f);
        // Power 0 to just under 1/3 gives one arc, and power 1 gives four. For example, power 0.9
        // gives 1+2=3 arcs.
        int arcs = 1 + (int) (power * 3f);
        for (int i = 0; i < arcs; i++) {
            // The seed mixes the tick, the arc index and the entity id, so arcs on the same frame
            // differ from each other and two rhinos never show the same arcs.
            int seed = tick / 2 * 31 + i * 7 + entity.m_19879_();
            // Each arc starts somewhere in the first half of the root-to-tip span, as set by the
            // hash.
            Vec3 p0 = root.m_165921_(tip, GoldArmoredRhinoArt.hash(seed, 1) * 0.5);
            // The end is scattered up to ±0.8 sideways around the tip and biased upward, from
            // -0.24 to +0.96.
            Vec3 p1 = tip.m_82520_((GoldArmoredRhinoArt.hash(seed, 2) - 0.5) * 1.6,
                    (GoldArmoredRhinoArt.hash(seed, 3) - 0.2) * 1.2,
                    (GoldArmoredRhinoArt.hash(seed, 4) - 0.5) * 1.6);
            art.arc(p0, p1, 5, 0.25, 0.09, 0xFFC23D, 0.85f * power, seed);
        }

        // during these actions, extra arcs drop from the chest flanks towards the ground
        if (power > 0.55f && (action == 17
                || action == 18
                || action == 24
                || action == 23
                || action == 4)) {
            // The side hash picks left or right. The start sits ±6 model units out on the chest
            // and from 0 to -8 along z, and the end drops 2.6 to 3.6 lower and 0.6 to 1.6 further
            // outward.
            for (int i = 0; i < 3; i++) {
                int seed = tick / 2 * 17 + i * 13 + entity.m_19879_() * 3;
                double side = GoldArmoredRhinoArt.hash(seed, 5) < 0.5 ? -1 : 1;
                Vec3 up = point(entity, bodyYaw, "chest", (float) (side * 6), -6f, (float) (-8f * GoldArmoredRhinoArt.hash(seed, 6)));
                Vec3 grip = up.m_82520_(side * (0.6 + GoldArmoredRhinoArt.hash(seed, 7)),
                        -2.6 - GoldArmoredRhinoArt.hash(seed, 8),
                        (GoldArmoredRhinoArt.hash(seed, 9) - 0.5) * 2);
                art.arc(up, grip, 6, 0.35, 0.08, 0xFFC23D, 0.7f * power, seed);
            }
        }

        // The flush is skipped when no arc was added. The arcs use the pose matrix taken after the
        // superclass pass.
        if (!art.isEmpty()) art.flush(buffer, last.m_252922_());
    }

    /** Entity-relative position of a point on a model part (x/y/z offset in model units),
     * scaled like the model and turned by the body yaw. */
    private Vec3 point(GoldArmoredRhinoEntity entity, float bodyYaw, String partName, float x, float y, float z) {
        // Negating x and y and subtracting 1.501 from y turns model space, where y points down
        // from that origin, into entity-relative space with y up.
        Vector3f p = this.m_7200_().pointOn(partName, x, y, z);
        // flip model axes into world orientation, shifting Y by the model's 1.501 origin offset
        Vec3 local = new Vec3(-p.x() * SCALE, -(p.y() - 1.501f) * SCALE, p.z() * SCALE);
        // The turning angle is 180 minus body yaw, converted to radians. For example, a body yaw
        // of 90 gives 90 degrees, or π/2.
        return local.m_82524_((180f - bodyYaw) * ((float) Math.PI / 180f));
    }

    /** Emissive glow pass, plus a flickering spark pass while the discharge is strong. */
    private static class GlowLayer extends RenderLayer<GoldArmoredRhinoEntity, GoldArmoredRhinoModel> {
        GlowLayer(RenderLayerParent<GoldArmoredRhinoEntity, GoldArmoredRhinoModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, GoldArmoredRhinoEntity entity,
                          float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                          float netHeadYaw, float headPitch) {
            // While dying, the glow fades linearly: at counter 10 it is at 0.5, and from 20 on it
            // is 0.
            float corpse = entity.f_20919_ > 0 ? Math.max(0f, 1f - entity.f_20919_ / 20f) : 1f;
            int action = entity.getAction();
            float power = lightning(entity, action, entity.actionAge(partialTick));
            // The pulse swings by ±0.1 around 0.75, plus up to 0.25 from power, so it can reach
            // 1.1 at full discharge.
            float pulse = 0.75f + 0.1f * Mth.m_14031_(ageInTicks * 0.2f) + 0.25f * power;

            float g = pulse * corpse;
            this.m_117386_().m_7695_(pose, buffer.m_6299_(RenderType.m_110488_(GLOW)),
                    0xF00000, OverlayTexture.f_118083_, g, g, g, 1f);

            // spark pass only once the discharge is strong enough
            if (power > 0.3f) {
                // Two sines multiply here: the first gives 0 to 1, and the second gives 0.4 to 1.
                float flicker = (0.5f + 0.5f * Mth.m_14031_(ageInTicks * 2.3f))
                        * (0.7f + 0.3f * Mth.m_14031_(ageInTicks * 0.9f + 1f));
                // Sparks start at power 0.3 and reach full strength near 1.0. For example, power
                // 0.9 gives (0.6)(1.4)=0.84 before flicker and the corpse fade.
                float s = Mth.m_14036_((power - 0.3f) * 1.4f, 0f, 1f) * flicker * corpse;
                this.m_117386_().m_7695_(pose, buffer.m_6299_(RenderType.m_110488_(SPARK)),
                        0xF00000, OverlayTexture.f_118083_, s, s, s, 1f);
            }
        }
    }
}
