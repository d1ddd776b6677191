package com.elneren.wukong.client.boss.blackbear;

import com.elneren.wukong.boss.blackbear.BlackBearGuaiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renderer for the Black Bear Guai.
 *
 * <p>On top of the plain model it draws glowing eyes and, while he burns, embers
 * (see {@link GlowLayer}) and fire on his forearms and paws. During the vanish actions the
 * body fades out ({@link BlackBearModel#fade}) while a wind funnel fades in around him.</p>
 */
public class BlackBearRenderer extends MobRenderer<BlackBearGuaiEntity, BlackBearModel> {

    /**
     * Also handed to the translucent type in m_7225_, so the faded body samples the same texture
     * as the solid one.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/black_bear_guai/black_bear_guai.png");

    /** Emissive eye overlay, drawn with the body's UVs. */
    private static final RenderType EYES =
            RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
                    "wukong", "textures/entity/black_bear_guai/eyes.png"));

    /** Emissive ember overlay, drawn while he burns. */
    private static final RenderType EMBERS =
            RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
                    "wukong", "textures/entity/black_bear_guai/embers.png"));

    private static final ResourceLocation WIND =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/black_bear_guai/wind.png");

    /** Model scale factor. */
    public static final float SCALE = 1.8F;

    /** Shadow radius at full solidity. */
    private static final float SHADOW = 1.9F;

    public BlackBearRenderer(EntityRendererProvider.Context context) {
        // This shadow radius holds only until the first frame, since m_7392_ resets it from SHADOW
        // every frame.
        super(context, new BlackBearModel(context.m_174023_(BlackBearModel.LAYER)), SHADOW);
        // GlowLayer reads the model's fade, which m_7392_ sets before the body pass.
        this.f_115291_.add(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(BlackBearGuaiEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BlackBearGuaiEntity entity, PoseStack poseStack, float partialTick) {
        // armFlames builds its own basis with this same SCALE, so the flames stay on the limbs
        // only while both use this constant.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * Fades the body by {@link #solid}, shrinking the shadow with it, and draws the wind funnel
     * by {@link #windAmount}. Arm flames only show while he is burning, mostly solid and alive.
     */
    @Override
    public void m_7392_(BlackBearGuaiEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int light) {
        // The fade lives on the one model shared by every bear this renderer draws. It has to be
        // written before super.m_7392_, because m_7225_ and GlowLayer read it during that call.
        // Writing it later would show another bear's or the previous frame's value.
        float alpha = solid(entity, partialTick);
        ((BlackBearModel) this.f_115290_).fade = alpha;
        // The shadow never drops below a fifth. At alpha 0 it is 1.9 × 0.2 = 0.38.
        this.f_114477_ = SHADOW * Math.max(0.2F, alpha);

        // Skip the body pass once he is all but gone.
        // The in-between is handled at the RenderType level, not here: see m_7225_.
        if (alpha > 0.02F) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, light);
            // Arm flames need more than half solidity, and f_20919_ must be zero.
            if (entity.burning() && alpha > 0.5F && entity.f_20919_ == 0) {
                armFlames(entity, partialTick, poseStack, buffer);
            }
        }

        // The wind is drawn even when the body is skipped, so during actions 22 and 23 only the
        // funnel shows.
        float wind = windAmount(entity, partialTick);
        if (wind > 0.02F) {
            renderWind(entity, partialTick, poseStack, buffer, light, wind);
        }
    }

    /**
     * Uses the translucent entity type for the body while it is partly faded, so the model's
     * alpha takes effect.
     */
    @Override
    @Nullable
    protected RenderType m_7225_(BlackBearGuaiEntity entity, boolean visible, boolean bodyTranslucent,
            boolean glowing) {
        // A whole body keeps the default type. smooth returns exactly 1.0 for t ≥ 1, and the
        // default branch returns 1.0, so solid bears never switch.
        if (visible && this.f_115290_.fade < 0.999F) {
            return RenderType.m_110473_(TEXTURE);
        }
        return super.m_7225_(entity, visible, bodyTranslucent, glowing);
    }

    /**
     * How solid the body is, 0 gone to 1 whole, keyed to the current action and its age.
     */
    static float solid(BlackBearGuaiEntity entity, float partialTick) {
        // Action 21 fades the body out between ages 8 and 17. At age 12.5 the step is 0.5, so the
        // body is half solid. Actions 24, 26 and 27 bring it back over 3 ticks.
        float ta = entity.actionAge(partialTick);
        return switch (entity.getAction()) {
            case 21 -> 1.0F - smooth((ta - 8.0F) / 9.0F);
            case 22, 23 -> 0.0F;
            case 24, 26, 27 -> smooth(ta / 3.0F);
            default -> 1.0F;
        };
    }

    /** How much of the wind funnel is drawn, 0 to 1, keyed to the current action and its age. */
    static float windAmount(BlackBearGuaiEntity entity, float partialTick) {
        // The funnel starts at age 7, a tick before the body fades, and is whole at 17 just as the
        // body is gone. Coming back, it lingers 5 ticks against the body's 3.
        float ta = entity.actionAge(partialTick);
        return switch (entity.getAction()) {
            case 21 -> smooth((ta - 7.0F) / 10.0F);
            case 22, 23 -> 1.0F;
            case 24, 26, 27 -> 1.0F - smooth(ta / 5.0F);
            default -> 0.0F;
        };
    }

    /**
     * This is a clamped smoothstep, flat at 0 and 1, so fades ease in and out. t = 0.25 gives
     * 0.0625 × 2.5 = 0.15625, and t = 0.5 gives 0.5.
     */
    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    // === fire hands ====================================================================

    /**
     * Flames along both forearms and off both paws while he burns, placed on the model's
     * forearm and paw points in entity space.
     */
    private void armFlames(BlackBearGuaiEntity entity, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer) {

        float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        // A fresh stack, not poseStack, so limb points come out as offsets from the entity origin.
        // flameAt then places each flame in poseStack, which is back at that origin once
        // super.m_7392_ returns.
        PoseStack basis = new PoseStack();
        // Order matters here: the offset below is applied in the rotated, flipped and scaled
        // space.
        basis.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        basis.m_85841_(-SCALE, -SCALE, SCALE);
        basis.m_252880_(0, -1.501F, 0);

        Matrix4f base = basis.m_85850_().m_252922_();
        VertexConsumer fire = buffer.m_6299_(Sheets.m_110790_());

        float toCamera = this.f_114476_.f_114358_.m_90590_();
        float age = entity.f_19797_ + partialTick;
        // The sprite step advances every 2 ticks. Adding i and side × 3 per flame gives
        // neighbouring flames different sprite and mirror bits.
        int frame = (int) (age / 2.0F);

        for (int side = 0; side < 2; side++) {
            boolean right = side == 0;
            // Along the forearm.
            float[] along = {1.0F, 4.5F, 8.0F};
            for (int i = 0; i < along.length; i++) {
                Vector3f at = base.transformPosition(
                        this.f_115290_.forearmPoint(right, 0, along[i], 0));
                // flick runs 0.55 to 1.05, so forearm flames stand 0.69 to 1.31 tall. The phase
                // for each i and side keeps them out of step.
                float flick = 0.8F + 0.25F * Mth.m_14031_(age * 0.8F + i * 1.7F + side * 2.3F);
                float width = 1.05F;
                float height = 1.25F * flick;
                // Flames further down the arm sit slightly nearer the camera: 0.45, 0.47 and 0.49.
                flameAt(poseStack, fire, at, toCamera, width, height, frame + i + side * 3, 0.45F + i * 0.02F);
            }
            // And off the paw.
            Vector3f paw = base.transformPosition(this.f_115290_.pawPoint(right, 0, 2.0F, -1.5F));
            // flick here runs 0.6 to 1.1, so paw flames stand up to 1.76 tall.
            float flick = 0.85F + 0.25F * Mth.m_14031_(age * 0.9F + side);
            flameAt(poseStack, fire, paw, toCamera, 1.3F, 1.6F * flick, frame + 5 + side, 0.55F);
        }
    }

    private static void flameAt(PoseStack poseStack, VertexConsumer fire, Vector3f at,
            float toCamera, float width, float height, int frame, float inland) {
        poseStack.m_85836_();
        // Lowering by 30% of the height puts the limb point 30% of the way up the flame, not at
        // its base.
        poseStack.m_252880_(at.x, at.y - height * 0.3F, at.z);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-toCamera));
        // Nudge the sheet toward the camera so the body does not hide it.
        poseStack.m_252880_(0, 0, -inland);
        FireArt.sheet(poseStack.m_85850_(), fire, width, height, frame);
        poseStack.m_85849_();
    }

    // === wind ==========================================================================

    /**
     * A funnel of smoke puffs circling him, plus a glowing core and rising flames while he
     * burns or during action 27.
     */
    private void renderWind(BlackBearGuaiEntity entity, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int light, float amount) {

        float age = entity.f_19797_ + partialTick;
        // Tighter funnel while dashing.
        boolean dashing = entity.getAction() == 23;

        // --- the funnel: smoke puffs circling him --------------------------------------
        VertexConsumer smoke = buffer.m_6299_(FireArt.SMOKE);

        // Every per-puff value is derived from i by small modular steps. Each puff therefore keeps
        // the same radius, height and size every frame with no random state.
        int puffs = 16;
        for (int i = 0; i < puffs; i++) {
            float lane = i;
            float turn = 0.32F + 0.06F * (i % 3);
            // Each puff has its own speed, radius and height.
            float angle = age * turn + lane * 2.399F;
            // (i*37)%11 runs 0 to 10, so the radius spans 0.45 to about 1.22, times 0.8 while
            // dashing. For i = 1 it gives 4, and 0.45 + 0.31 = 0.76.
            float radius = (0.45F + 0.85F * ((i * 37) % 11) / 11.0F) * (dashing ? 0.8F : 1.0F);
            // Heights span 0.5 to about 2.72. For i = 1, 53 % 13 = 1 gives 0.5 + 0.18 = 0.68.
            float height = 0.5F + ((i * 53) % 13) / 13.0F * 2.4F;

            // Size varies per puff and grows with the amount.
            float grow = 1.3F + 0.9F * ((i * 13) % 7) / 7.0F;
            // At amount 0 a puff keeps 40% of its size, so the funnel fades more than it shrinks.
            float scale = grow * (0.4F + 0.6F * amount);
            float fade = 0.9F * amount;

            poseStack.m_85836_();
            poseStack.m_252880_(
                    Mth.m_14089_(angle) * radius,
                    height,
                    Mth.m_14031_(angle) * radius);
            // The puff faces the camera, then rolls with its orbit angle so it turns as it
            // circles.
            poseStack.m_252781_(this.f_114476_.m_253208_());
            poseStack.m_252781_(Axis.f_252403_.m_252961_(angle * 0.6F));
            poseStack.m_85841_(scale, scale, scale);
            billboard(poseStack.m_85850_(), smoke, fade, light);
            poseStack.m_85849_();
        }

        // --- fire around him, while burning or during action 27 ------------------------
        if (entity.burning() || entity.getAction() == 27) {
            VertexConsumer glow = buffer.m_6299_(FireArt.GLOW);

            // A camera-facing core of heat at body height.
            poseStack.m_85836_();
            // The core sits 1.6 up in unscaled entity space, independent of SCALE.
            poseStack.m_252880_(0, 1.6F, 0);
            poseStack.m_252781_(this.f_114476_.m_253208_());
            Matrix4f core = poseStack.m_85850_().m_252922_();
            float flare = 0.85F + 0.15F * Mth.m_14031_(age * 1.9F);
            // The wider disc goes first and the half-size one over it. flare swings 0.7 to 1.0 for
            // both.
            FireArt.glow(core, glow, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
                    1.6F * amount * flare, 0xFF6A10, 0.9F * amount);
            FireArt.glow(core, glow, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
                    0.8F * amount * flare, 0xFFD060, 0.9F * amount);
            poseStack.m_85849_();

            VertexConsumer fire = buffer.m_6299_(Sheets.m_110790_());
            // Three tongues sit 2.1 rad apart on a 0.4 circle and orbit at 0.4 rad per tick. Their
            // sprite changes every 3 ticks. They use poseStack back at the entity origin, after
            // the core's pose was undone.
            int tongues = 3;
            for (int i = 0; i < tongues; i++) {
                float angle = age * 0.4F + i * 2.1F;
                Vector3f base = new Vector3f(
                        Mth.m_14089_(angle) * 0.4F, 0.9F, Mth.m_14031_(angle) * 0.4F);
                FireArt.flame(poseStack.m_85850_(), fire, base,
                        new Vector3f(0, 1, 0), 0.9F * amount, 1.3F * amount * flare,
                        angle, 2, i + (int) (age / 3.0F));
            }
        }
    }

    /**
     * A quad spanning the local unit square, white with the given alpha.
     */
    private static void billboard(PoseStack.Pose pose, VertexConsumer vc, float alpha, int light) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Alpha is clamped before scaling, so values past 1 stay 255 and negatives give 0.
        int a = (int) (Mth.m_14036_(alpha, 0, 1) * 255);
        // V is 1 on the bottom edge, so the texture stands upright. The normal is fixed up
        // whatever way the quad faces.
        vc.m_252986_(m, -0.5F, -0.5F, 0).m_6122_(255, 255, 255, a).m_7421_(0, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, 0.5F, -0.5F, 0).m_6122_(255, 255, 255, a).m_7421_(1, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, 0.5F, 0.5F, 0).m_6122_(255, 255, 255, a).m_7421_(1, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, -0.5F, 0.5F, 0).m_6122_(255, 255, 255, a).m_7421_(0, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
    }

    // === layer ==========================================================================

    /** Emissive eyes, and embers while he burns, drawn at a fixed light level. */
    private static class GlowLayer extends RenderLayer<BlackBearGuaiEntity, BlackBearModel> {

        GlowLayer(RenderLayerParent<BlackBearGuaiEntity, BlackBearModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light,
                BlackBearGuaiEntity entity, float limbSwing, float limbSwingAmount,
                float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

            BlackBearModel model = this.m_117386_();
            // Skip the glow while he is mostly faded out.
            if (model.fade < 0.5F) {
                return;
            }

            // Fixed light, independent of the surroundings.
            model.m_7695_(poseStack, buffer.m_6299_(BlackBearRenderer.EYES),
                    15728640, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

            if (entity.burning()) {
                // Flickering, slightly warm tint.
                float flicker = 0.75F + 0.25F * Mth.m_14031_(ageInTicks * 0.9F)
                        * Mth.m_14031_(ageInTicks * 0.37F + 1.0F);
                model.m_7695_(poseStack, buffer.m_6299_(BlackBearRenderer.EMBERS),
                        15728640, OverlayTexture.f_118083_, flicker, flicker * 0.9F, flicker * 0.8F, 1.0F);
            }
        }
    }
}
