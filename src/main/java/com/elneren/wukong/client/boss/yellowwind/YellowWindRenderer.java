/*
 * Draws the Yellow Wind Sage: each frame the render method works out a body alpha from the current
 * action and its age, stores it with a white tint on the renderer's model, and scales the ground
 * shadow by it before the base renderer runs. The render-type choice and both layers read that
 * stored alpha, so the tint must be set before the super call. Below 0.97 the body switches to the
 * sand texture. The head layer seats the Lingji head on the left hand, and the glow layer draws
 * timed glows at the trident head, left hand and right foot. A hidden sage is skipped entirely by
 * the culling check.
 */
package com.elneren.wukong.client.boss.yellowwind;

import com.elneren.wukong.boss.yellowwind.YellowWindSageEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The Yellow Wind Sage, drawn at {@link #SCALE}. During some actions the body fades and is drawn
 * with the sand texture; the Lingji head rides on its left hand and glows mark charged attacks.
 */
public class YellowWindRenderer extends MobRenderer<YellowWindSageEntity, YellowWindModel<YellowWindSageEntity>> {

    /**
     * The normal body texture, also used for the outline and as the reported texture.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/yellow_wind_sage/yellow_wind_sage.png");
    /**
     * Also read by the clone renderer as its only texture.
     */
    public static final ResourceLocation SAND_TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/yellow_wind_sage/yellow_wind_sage_sand.png");

    /** Render scale of the sage model. */
    public static final float SCALE = 0.66F;

    public YellowWindRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the base shadow radius, 1.2, which render rescales each frame.
        super(ctx, new YellowWindModel<>(ctx.m_174023_(YellowWindModel.LAYER)), 1.2F);
        // Layers run after the body in the order added, so the head is drawn before the glows.
        m_115326_(new HeadLayer<>(this, new LingjiHeadModel(ctx.m_174023_(LingjiHeadModel.LAYER))));
        m_115326_(new GlowLayer(this));
    }

    @Override
    protected void m_7546_(YellowWindSageEntity boss, PoseStack pose, float partialTick) {
        // This scale applies to the layers as well, so everything is drawn at 0.66 size.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public boolean m_5523_(YellowWindSageEntity boss, Frustum camera, double cx, double cy, double cz) {
        // Nothing is drawn while the sage is hidden.
        return !boss.isHidden() && super.m_5523_(boss, camera, cx, cy, cz);
    }

    @Override
    public void m_7392_(YellowWindSageEntity boss, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // The alpha is stored on the model so the render type and the layers can read it.
        float alpha = sandAlpha(boss, partialTick);
        YellowWindRenderer.tint(f_115290_, alpha);
        // The ground shadow shrinks with the body: radius 1.2 at full alpha, 0.6 at alpha 0.5,
        // none at 0.
        this.f_114477_ = 1.2F * alpha;
        super.m_7392_(boss, entityYaw, partialTick, pose, buffers, light);
    }

    /** Sets the model's colour to white at the given alpha. */
    static void tint(YellowWindModel<?> model, float alpha) {
        // The colour channels are reset to white each frame, so only the alpha changes the look.
        model.alpha = alpha;
        model.red = 1F;
        model.green = 1F;
        model.blue = 1F;
    }

    /** Below this alpha the body is drawn with the sand texture. */
    static boolean isSand(float alpha) {
        // E.g. in action 30 the alpha passes 0.97 at about age 12.9, and the body then swaps back
        // to the normal texture.
        return alpha < 0.97F;
    }

    /** The body alpha for the current action. */
    static float sandAlpha(YellowWindSageEntity boss, float partialTick) {
        int action = boss.getAction();
        float age = boss.actionAge(partialTick);
        // Action 25 holds 1 for 10 ticks and then fades over 18, e.g. 0.5 at age 19; 26 starts at
        // 0.7 and is gone by age 9; 27 to 29 rise to 0.62 over 4 ticks; 30 climbs from 0.62 to 1
        // over 14 ticks; 31 holds for 16 ticks and then fades over 12; 47 sits at 0.6 for 10 ticks
        // and reaches 1 by age 14. Any other action is opaque.
        return switch (action) {
            case 25 -> age < 10F ? 1F : Math.max(0F, 1F - (age - 10F) / 18F);
            case 26 -> Math.max(0F, 0.7F * (1F - age / 9F));
            case 27, 28, 29 -> 0.62F * Mth.m_14036_(age / 4F, 0F, 1F);
            case 30 -> Mth.m_14036_(0.62F + age / 14F * 0.38F, 0F, 1F);
            case 31 -> age < 16F ? 1F : Math.max(0F, 1F - (age - 16F) / 12F);
            case 47 -> age < 10F ? 0.6F : Mth.m_14036_(0.6F + (age - 10F) / 4F * 0.4F, 0F, 1F);
            default -> 1F;
        };
    }

    /**
     * Outline only when the body is hidden but glowing; the sand texture while the body is sand;
     * otherwise translucent or cutout by the vanilla flags.
     */
    @Nullable
    @Override
    protected RenderType m_7225_(YellowWindSageEntity boss,
                                       boolean visible, boolean translucent, boolean glowing) {
        // The base renderer sets these flags: visible is the normal case, and translucent is an
        // invisible sage that the player can still see.
        if (visible || translucent) {
            // Reads the alpha stored by render, so it depends on render having run first in the
            // same frame.
            if (isSand(f_115290_.alpha)) {
                return RenderType.m_110473_(SAND_TEXTURE);
            }
            return translucent ? RenderType.m_110473_(TEXTURE) : RenderType.m_110458_(TEXTURE);
        }
        if (glowing) {
            return RenderType.m_110491_(TEXTURE);
        }
        // Null means no body is drawn, but the layers still run.
        return null;
    }

    @Override
    public ResourceLocation m_5478_(YellowWindSageEntity boss) {
        return TEXTURE;
    }

    /** Draws the Lingji head held on the sage's left palm; skipped in form 1. */
    static class HeadLayer<T extends ChapterBossEntity> extends RenderLayer<T, YellowWindModel<T>> {

        /** Head offset from the palm, in model pixels. */
        static final float OFFSET_X = 11F;
        static final float OFFSET_Y = 13.2F;
        static final float OFFSET_Z = 12.5F;
        /**
         * Scale of the head relative to the sage model.
         */
        static final float HEAD_SCALE = 1.2F;

        /**
         * A separate model instance, baked from the Lingji head layer in the sage renderer's
         * constructor.
         */
        private final LingjiHeadModel head;

        HeadLayer(RenderLayerParent<T, YellowWindModel<T>> parent, LingjiHeadModel head) {
            super(parent);
            this.head = head;
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T boss, float limbSwing,
                           float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Form 1 shows no head in the hand.
            if (boss.getForm() == 1) {
                return;
            }
            // Seat the head on the left palm, turned with the body.
            YellowWindModel<T> body = m_117386_();
            // The seat comes from the body's left-hand transform, so the head follows the current
            // arm pose.
            Vector3f seat = YellowWindModel.point(body::translateToLeftHand);
            pose.m_85836_();
            pose.m_252880_(seat.x, seat.y, seat.z);
            // The body yaw is applied in radians, unlike the rotations in degrees below.
            pose.m_252781_(Axis.f_252436_.m_252961_(body.bodyYaw()));
            // 11, 13.2 and 12.5 pixels become 0.6875, 0.825 and 0.78125 model units, taken in the
            // frame already turned with the body.
            pose.m_252880_(OFFSET_X / 16F, OFFSET_Y / 16F, OFFSET_Z / 16F);
            pose.m_252781_(Axis.f_252436_.m_252977_(-12F));
            pose.m_252781_(Axis.f_252529_.m_252977_(8F));
            pose.m_85841_(HEAD_SCALE, HEAD_SCALE, HEAD_SCALE);
            float alpha = body.alpha;
            // Matches the body's fade: translucent only while the alpha is below full.
            RenderType headType = alpha < 0.999F
                    ? RenderType.m_110473_(LingjiHeadModel.TEXTURE)
                    : RenderType.m_110458_(LingjiHeadModel.TEXTURE);
            head.m_7695_(pose, buffers.m_6299_(headType), light,
                    LivingEntityRenderer.m_115338_(boss, 0F), body.red, body.green, body.blue, alpha);
            pose.m_85849_();
        }
    }

    /** Glows on the trident head, the left hand and the right foot during charged actions. */
    static class GlowLayer extends RenderLayer<YellowWindSageEntity, YellowWindModel<YellowWindSageEntity>> {

        GlowLayer(RenderLayerParent<YellowWindSageEntity, YellowWindModel<YellowWindSageEntity>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, YellowWindSageEntity boss,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            int action = boss.getAction();
            float age = boss.actionAge(partialTick);
            float tridentLight = 0F;
            float leftLight = 0F;
            float footLight = 0F;
            switch (action) {
                // Action 8 ramps the trident glow from age 4 to 14; action 9 fades it out over 6
                // ticks.
                case 8 -> tridentLight = Mth.m_14036_((age - 4F) / 10F, 0F, 1F);
                case 9 -> tridentLight = Math.max(0F, 1F - age / 6F);
                // Foot glow: none for 4 ticks, full by age 10, held until 18, gone by 23.
                case 13 -> footLight = age < 4F ? 0F
                        : age < 18F ? Mth.m_14036_((age - 4F) / 6F, 0F, 1F)
                        : Math.max(0F, 1F - (age - 18F) / 5F);
                // Left glow: full after 3 ticks, held until age 12, gone by 16.
                case 29 -> leftLight = age < 12F ? Mth.m_14036_(age / 3F, 0F, 1F)
                        : Math.max(0F, 1F - (age - 12F) / 4F);
                case 32 -> leftLight = Mth.m_14036_(age / 8F, 0F, 1F);
                case 33 -> leftLight = Math.max(0F, 1F - (age - 4F) / 6F);
                // Full after 4 ticks, held until age 10, gone by 15.
                case 34 -> leftLight = age < 10F ? Mth.m_14036_(age / 4F, 0F, 1F)
                        : Math.max(0F, 1F - (age - 10F) / 5F);
                default -> { }
            }
            // The largest of the three decides whether anything is drawn, so no buffer is fetched
            // while every glow is at or below 0.01.
            float peak = Math.max(tridentLight, Math.max(leftLight, footLight));
            if (peak <= 0.01F) {
                return;
            }
            YellowWindModel<YellowWindSageEntity> m = m_117386_();
            VertexConsumer fx = buffers.m_6299_(RenderType.m_110502_());
            // The flicker swings between 0.7 and 1.0 with the total age.
            float flicker = 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 1.9F);

            if (tridentLight > 0.01F) {
                // Charge orb at the trident head plus the blade and prong beams.
                pose.m_85836_();
                m.translateToTridentHead(pose);
                // Points are given in this matrix, so the zero vector is the part's own origin.
                Matrix4f tip = pose.m_85850_().m_252922_();
                // The size grows from 0.6 to 1.2 with the charge before the flicker applies.
                float orb = (0.6F + 0.6F * tridentLight) * flicker;
                Fx.star(tip, fx, Vec3.f_82478_, orb, 0xFFC94A, 0.8F * tridentLight);
                Fx.star(tip, fx, Vec3.f_82478_, 0.35F * tridentLight, 0xFFFFFF, 0.9F * tridentLight);
                // One long segment from 0.6 above to 0.9 below the head, and two narrower ones
                // starting 0.45 to each side and slanting outward.
                Fx.beam(tip, fx, new Vec3(0, 0.6, 0), new Vec3(0, -0.9, 0),
                        0.35F * tridentLight, 0xFFC94A, 0.5F * tridentLight);
                Fx.beam(tip, fx, new Vec3(0.45, 0.2, 0), new Vec3(0.75, -0.6, 0),
                        0.25F * tridentLight, 0xFFC94A, 0.4F * tridentLight);
                Fx.beam(tip, fx, new Vec3(-0.45, 0.2, 0), new Vec3(-0.75, -0.6, 0),
                        0.25F * tridentLight, 0xFFC94A, 0.4F * tridentLight);
                pose.m_85849_();
            }
            if (leftLight > 0.01F) {
                pose.m_85836_();
                m.translateToLeftHand(pose);
                Matrix4f lm = pose.m_85850_().m_252922_();
                // Same pattern as the trident orb, with a base size growing from 0.5 to 1.0.
                float f = (0.5F + 0.5F * leftLight) * flicker;
                Fx.star(lm, fx, Vec3.f_82478_, f, 0xFFC94A, 0.85F * leftLight);
                Fx.star(lm, fx, Vec3.f_82478_, 0.3F * leftLight, 0xFFFFFF, 0.9F * leftLight);
                pose.m_85849_();
            }
            if (footLight > 0.01F) {
                pose.m_85836_();
                m.translateToRightFoot(pose);
                Matrix4f fm = pose.m_85850_().m_252922_();
                // The foot glow's size grows from 0.6 to 1.0 before the flicker applies.
                float f = (0.6F + 0.4F * footLight) * flicker;
                Fx.star(fm, fx, Vec3.f_82478_, f, 0xFFC94A, 0.85F * footLight);
                Fx.star(fm, fx, Vec3.f_82478_, 0.3F * footLight, 0xFFFFFF, 0.9F * footLight);
                pose.m_85849_();
            }
        }
    }
}
