package com.elneren.wukong.client.boss.quickasfire;

import com.elneren.wukong.boss.quickasfire.QuickAsFireEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the fire head: the model, an additive heat overlay, an ember crown and a procedural
 * field of flames, fireballs and the breath jet.
 */
public class QuickAsFireRenderer extends MobRenderer<QuickAsFireEntity, QuickAsFireModel> {

    public static final ResourceLocation TEXTURE = tex("fire_head");
    /** Additive self-lit overlay: internal heat glowing through the skin. */
    static final RenderType HOT = RenderType.m_110488_(tex("fire_head_hot"));
    /** Ember crown overlay, shown during actions 4, 5 and 10. */
    static final RenderType CROWN = RenderType.m_110488_(tex("fire_head_crown"));

    public static final float SCALE = 1.6F;

    public QuickAsFireRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new QuickAsFireModel(ctx.m_174023_(QuickAsFireModel.LAYER)), 1.4F);
        this.m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/quick_as_fire/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(QuickAsFireEntity e) { return TEXTURE; }

    @Override
    protected void m_7546_(QuickAsFireEntity e, PoseStack pose, float partial) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(QuickAsFireEntity e) {
        return 0.0F;
    }

    /** Not rendered once the head has left its husk. */
    @Override
    public boolean m_5523_(QuickAsFireEntity e, Frustum frustum, double cx, double cy, double cz) {
        return !e.leftHusk() && super.m_5523_(e, frustum, cx, cy, cz);
    }

    @Override
    public void m_7392_(QuickAsFireEntity e, float entityYaw, float pt, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        super.m_7392_(e, entityYaw, pt, pose, buffers, light);
        // The base model is drawn first; the effects are skipped while f_20919_ is positive.
        if (e.f_20919_ > 0) return;

        QuickAsFireArt art = new QuickAsFireArt();
        float time = e.f_19797_ + pt;
        float action = e.actionAge(pt);
        int a = e.getAction();
        float bodyYaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);

        Vec3 fwd = Vec3.m_82498_(0, bodyYaw);
        Vec3 right = Vec3.m_82498_(0, bodyYaw - 90);
        Vec3 center = new Vec3(0, 1.3F, 0); // the fire skin core

        float heat = e.heat(pt);

        // ---- burning fire-field wrapping the whole mask ----
        if (heat > 0.05F) {
            boolean big = a == 3 || a == 4;
            int flames = big ? 16 : 11;
            for (int i = 0; i < flames; i++) {
                double th = QuickAsFireArt.hash(e.m_19879_(), i) * 6.2831854820251465 + time * 0.05;
                double y = 0.10 + QuickAsFireArt.hash(e.m_19879_(), i + 40) * 0.85; // band around the mask
                // This keeps the base on a sphere of radius 1.2. The square root needs y to be at
                // most 1. For example, y = 0.6 gives r = 0.96 at height 0.72.
                double r = Math.sqrt(1 - y * y) * 1.2;
                Vec3 base = center.m_82520_(Math.cos(th) * r, y * 1.2, Math.sin(th) * r);
                double h = (big ? 0.9 : 0.6) + (big ? 0.8 : 0.5) * QuickAsFireArt.hash(e.m_19879_(), i + 80);
                art.flame(base, h, big ? 0.50 : 0.36, time, i * 1.7F, heat * 0.85F);
            }
            art.halo(center, 1.9, 0xFF6A12, 0.12F * heat);
        }

        // ---- the head spins: while the face points down, fireballs pour out of the mouth ----
        if (a == 3 || a == 4 || a == 10) {
            float sp = e.spin(pt);
            // A spin of 0 faces forward and a spin of π/2 faces straight down, because the
            // positive sine lowers y.
            Vec3 face = fwd.m_82490_(Math.cos(sp)).m_82520_(0, -Math.sin(sp), 0);
            // Fireballs pour only once the face has tipped well down. Action 10 spins without
            // pouring.
            if (face.f_82480_ < -0.45 && a != 10) {
                Vec3 mouth = center.m_82549_(face.m_82490_(1.05));
                // This ramps from 0 at y = -0.45 to 1 at y = -0.85. For example, y = -0.65 gives
                // 0.5.
                float breathe = (float) Mth.m_14008_((-face.f_82480_ - 0.45) / 0.40, 0, 1);
                // a short cone of fireballs out of the mouth, fading with distance
                for (int i = 0; i < 4; i++) {
                    double o = 0.3 + i * 0.35;
                    Vec3 p = mouth.m_82549_(face.m_82490_(o)).m_82549_(fwd.m_82490_(-o * 0.4));
                    // Each fireball is 0.18 fainter than the one before, so the fourth is drawn at
                    // 0.46 of breathe.
                    art.fireball(p, 0.35 + i * 0.12, time, i * 2.1F, breathe * (1.0F - i * 0.18F));
                }
            }
        }

        // ---- a small ember in the mouth when it's lit for a real blast ----
        Vec3 mouth = new Vec3(fwd.f_82479_ * 1.35, 0.85, fwd.f_82481_ * 1.35);
        if (a == 7) { // breath loading in the maw: a growing ember inside the mouth
            // The ember grows from nothing to full size across the length of action 7.
            float f = Mth.m_14036_(action / QuickAsFireEntity.LENGTH[7], 0, 1);
            art.halo(mouth, 0.4 + 0.5 * f, 0xFF6A12, 0.50F * f);
            art.fireball(mouth.m_82549_(fwd.m_82490_(-0.2)), 0.15 + 0.25 * f, time, 0, f);
        }

        // ---- breath jet: grows out during action 8, fades out during action 9 ----
        if (a == 8 || a == 9) {
            float life = a == 8 ? 1.0F : Mth.m_14036_(1 - action / 6.0F, 0, 1);
            // The jet reaches full length 5 action-age units into action 8, and fades over 6 units
            // in action 9. For example, action age 2.5 gives reach 4.25.
            float extend = a == 8 ? Mth.m_14036_(action / 5.0F, 0, 1) : 1.0F;
            Vec3 dir = Vec3.m_82498_(e.m_5686_(pt), bodyYaw); // look direction, incl. up/down
            // Early in action 8 the reach is below 0.2, so breathJet draws nothing.
            breathJet(art, mouth, dir, 8.5 * extend, time, life, e.m_19879_());
        }

        // ---- a pulsing glow beside the head during actions 4 and 5 ----
        if (a == 5 || a == 4) {
            float ring = 0.55F + 0.25F * Mth.m_14031_(time * 0.25F);
            art.halo(center.m_82549_(right.m_82490_(1.25)), 0.9, 0xFF6A12, 0.28F * ring);
        }

        // The flush uses the current pose matrix, so it is isolated between push and pop.
        pose.m_85836_();
        art.flush(buffers, pose.m_85850_().m_252922_());
        pose.m_85849_();
    }

    /** The breath jet. {@code reach} = how far it extends (below 0.2 nothing is drawn). */
    static void breathJet(QuickAsFireArt art, Vec3 mouth, Vec3 dir, double reach,
                           float time, float fade, int seed) {
        if (reach < 0.2 || fade <= 0.01F) return;
        // a basis ACROSS the jet — the spread of every flame and puff runs along it
        Vec3 up = dir.m_82537_(new Vec3(0, 1, 0));
        // The cross product with world up is zero when the jet points straight up or down, so the
        // x axis stands in rather than normalising a zero vector.
        up = up.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : up.m_82541_();
        // This is perpendicular to both dir and up, which completes the basis across the jet.
        Vec3 rt = up.m_82537_(dir).m_82541_();

        Vec3 fallAt = mouth.m_82549_(dir.m_82490_(reach));

        // bright core streak over the first half of the jet
        art.streak(mouth, mouth.m_82549_(dir.m_82490_(reach * 0.55)), 0.28, 0xFFF4B8, 0.75F * fade, 0.0F, true);

        // ---- the jet body: fireballs travelling out along a widening cone, growing and fading ----
        int puffs = 26;
        for (int i = 0; i < puffs; i++) {
            double span = (double) i / puffs + time * 0.09;
            // The integer part of span counts how often this puff has wrapped back to the mouth,
            // so each pass re-seeds its hashes and gets new offsets. For example, i = 13 at time
            // 20 gives span 0.5 + 1.8 = 2.3, so the puff is in cycle 2 and 30% of the way out.
            double f = span % 1.0;
            int cycle = (int) span;
            double arc = f * reach;
            double cone = 0.15 + f * 0.6;                                // the cone widens with reach
            double wx = (QuickAsFireArt.hash(seed, i * 3 + cycle * 101) - 0.5) * cone;
            double wy = (QuickAsFireArt.hash(seed, i * 5 + 1 + cycle * 103) - 0.5) * cone;
            Vec3 at = mouth.m_82549_(dir.m_82490_(arc)).m_82549_(up.m_82490_(wx)).m_82549_(rt.m_82490_(wy));
            // Puffs dim toward the tip but keep 20% of fade at f = 1.
            float life = fade * (float) Mth.m_14008_(1 - f * f * 0.8, 0, 1);  // dies with the fuel
            double sz = (0.2 + f * 0.7) * (0.8 + 0.4 * QuickAsFireArt.hash(seed, i * 7 + cycle * 107));
            art.fireball(at, sz, time, i * 1.3F, life);
            if (i % 3 == 0) { // licking flames
                Vec3 side = dir.m_82549_(rt.m_82490_(0.5 + 0.4 * QuickAsFireArt.hash(seed, i + cycle * 109))).m_82541_();
                art.flame(at, side, 0.4 + f * 0.9, 0.25 + f * 0.3, time, i * 2.1F, life * 0.9F);
            }
            if (i % 4 == 0) art.halo(at, sz * 2.0, 0xFF6A12, 0.12F * life);
        }

        // ---- a bright glow at the muzzle ----
        art.halo(mouth, 0.6, 0xFFF4B8, 0.35F * fade);

        // ---- a ring of flames where the jet ends ----
        for (int i = 0; i < 5; i++) {
            // Five flames sit 72° apart and rotate with time, on an ellipse 0.7 wide along up and
            // 0.3 along rt.
            double ang = i * 6.2831855F / 5.0F + time * 0.2;
            Vec3 at = fallAt.m_82549_(up.m_82490_(Math.cos(ang) * 0.7)).m_82549_(rt.m_82490_(Math.sin(ang) * 0.3));
            art.flame(at, 0.9, 0.45, time, i * 2.3F, fade * 0.8F);
        }
    }

    /** The heat overlay and ember crown are emissive; brightness varies via tint. */
    private static class GlowLayer extends RenderLayer<QuickAsFireEntity, QuickAsFireModel> {
        GlowLayer(RenderLayerParent<QuickAsFireEntity, QuickAsFireModel> p) { super(p); }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, QuickAsFireEntity e,
                            float limbSwing, float limbSwingAmount, float pt, float age, float netYaw, float pitch) {
            if (e.f_20919_ > 0) return;
            QuickAsFireModel model = this.m_117386_();
            // The tint is reset so that the overlay brightness comes only from the colour
            // arguments below.
            model.tint(1F, 1F, 1F);

            float heat = e.heat(pt);
            if (heat > 0.01F) {
                // Flicker swings between 0.59 and 0.85 of heat.
                float flicker = heat * (0.72F + 0.13F * Mth.m_14031_(age * 0.9F));
                model.m_7695_(pose, buffers.m_6299_(HOT), 0xF000F0, OverlayTexture.f_118083_,
                        flicker, flicker, flicker, 1.0F);
            }
            // ember crown: breathing during actions 4, 5 and 10, hidden otherwise
            int a = e.getAction();
            boolean ritual = a == 5 || a == 4 || a == 10;
            float crown = ritual ? 0.75F + 0.25F * Mth.m_14031_(age * 0.25F) : 0.0F;
            // At full heat, a crown at peak 1.0 drops to 0.5 and one at trough 0.5 vanishes.
            crown = Math.max(0F, crown - heat * 0.5F); // fades as the body lights up
            if (crown > 0.01F) {
                model.m_7695_(pose, buffers.m_6299_(CROWN), 0xF000F0, OverlayTexture.f_118083_,
                        crown, crown, crown, 1.0F);
            }
        }
    }
}
