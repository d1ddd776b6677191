/*
 * Draws the flint vanguard boss either as a scattered heap of boulders or as its full scaled
 * model. The render entry point picks the path with scattered(). The heap path draws each row of
 * PIECES through the boulder model and returns without the base render, so the body glow layer
 * never runs there. The full path hands the death time to the model through dyingTicks and hides
 * the death and hurt counters from the base renderer for the length of that call. GlowLayer then
 * reads dyingTicks to fade the heat glow, and each path sets the shadow radius again on every
 * call.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import com.elneren.wukong.boss.flintvanguard.FlintVanguardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class FlintVanguardRenderer extends MobRenderer<FlintVanguardEntity, FlintVanguardModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/flint_vanguard/flint_vanguard.png");
    public static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/flint_vanguard/glow.png");
    public static final ResourceLocation LAVA = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/flint_vanguard/lava.png");
    /**
     * Built once and reused by every glow pass of the full model; the boulder glow builds its
     * render type on each draw instead.
     */
    private static final RenderType GLOW = RenderType.m_110488_(GLOW_TEXTURE);

    /**
     * Applied in the scale step of the base render, so it enlarges only the full model; the
     * boulder heap path never reaches that step.
     */
    public static final float SCALE = 2.3F;

    /**
     * One row per boulder: start sideways, start ahead, end sideways, end height, end ahead, size.
     */
    private static final float[][] PIECES = {
            {-6.0F, 0.9F, 0.0F, 3.9F, 1.2F, 1.95F},
            {-4.1F, -0.7F, 0.0F, 4.5F, -0.5F, 1.6F},
            {-2.1F, 1.5F, -1.6F, 3.8F, 1.4F, 1.3F},
            {0.3F, -0.3F, 1.6F, 3.8F, 1.4F, 1.3F},
            {2.2F, 1.0F, -1.7F, 1.8F, 2.1F, 1.2F},
            {4.0F, -0.9F, 1.7F, 1.8F, 2.1F, 1.2F},
            {6.1F, 0.6F, -1.4F, 0.5F, 2.5F, 1.1F},
            {-7.6F, -1.1F, 1.4F, 0.5F, 2.5F, 1.1F},
            {7.7F, -0.5F, -1.0F, 1.8F, -1.0F, 1.3F},
            {-1.0F, 2.6F, 1.0F, 1.8F, -1.0F, 1.25F},
    };

    private final FlintVanguardBoulderModel boulder;

    public FlintVanguardRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius, which render sets again on every call.
        super(context, new FlintVanguardModel(context.m_174023_(FlintVanguardModel.LAYER)), 3.0F);
        this.boulder = new FlintVanguardBoulderModel(context.m_174023_(FlintVanguardBoulderModel.LAYER));
        // The layer runs inside the base render, so it draws only on the full-model path.
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(FlintVanguardEntity boss) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(FlintVanguardEntity boss, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected void m_7523_(FlintVanguardEntity boss, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick) {
        // The base rotation step is not called, so this yaw turn is the only rotation added to the
        // model.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
    }

    @Override
    protected float m_6441_(FlintVanguardEntity boss) {
        return 0.0F;
    }

    /**
     * Whether the vanguard is drawn as a heap of loose boulders: dormant while idle, or early in
     * the assembling action.
     */
    public static boolean scattered(FlintVanguardEntity boss, float partialTick) {
        // Action 0 counts only while dormant; action 1 stays scattered for its first 38 ticks,
        // just after the last boulder lands at 24.8 + 13 = 37.8 ticks in boulders().
        int action = boss.getAction();
        return (boss.isDormant() && action == 0)
                || (action == 1 && boss.actionAge(partialTick) < 38.0F);
    }

    @Override
    public void m_7392_(FlintVanguardEntity boss, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        boolean scattered = scattered(boss, partialTick);
        // A dying boss always takes the full-model path, even while scattered, so the model can
        // play its death.
        if (scattered && boss.f_20919_ == 0) {
            // Loose boulders cast no body shadow.
            this.f_114477_ = 0.0F;
            boulders(boss, partialTick, poseStack, buffers, packedLight);
            return;
        }
        // Restored every frame because the heap path sets it to zero.
        this.f_114477_ = 3.0F;
        // The model reads the death time itself, to play its own death.
        int deathTime = boss.f_20919_;
        int hurtTime = boss.f_20916_;
        // Set before the counters are zeroed, so the model and GlowLayer still see the real death
        // time during the base render.
        this.f_115290_.dyingTicks = deathTime;
        // A living boss that is not dying keeps its hurt time for the base renderer.
        if (deathTime > 0 || !boss.m_6084_()) {
            // Hide death and hurt state from vanilla, so it adds no death flip or red hurt tint.
            boss.f_20919_ = 0;
            boss.f_20916_ = 0;
        }
        // The finally block puts both counters back even if the base render throws, so the entity
        // ends each frame with the values it started with.
        try {
            super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight);
        } finally {
            boss.f_20919_ = deathTime;
            boss.f_20916_ = hurtTime;
        }
    }

    /**
     * Full-bright glow pass over the model, driven by the boss's heat and faded out while dying.
     */
    private static class GlowLayer extends RenderLayer<FlintVanguardEntity, FlintVanguardModel> {

        GlowLayer(RenderLayerParent<FlintVanguardEntity, FlintVanguardModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                           FlintVanguardEntity boss, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            int dying = this.m_117386_().dyingTicks;
            // Fades linearly over the first 16 death ticks: at dying 8 with partial tick 0 the
            // fade is 1 - 8/16 = 0.5, and near tick 16 it drops below 0.01 and the pass is
            // skipped.
            float fade = dying > 0 ? Math.max(0.0F, 1.0F - (dying + partialTick) / 16.0F) : 1.0F;
            if (fade <= 0.01F) {
                return;
            }
            // Two sines multiplied for an irregular flicker.
            float flicker = 0.88F + 0.12F * Mth.m_14031_(ageInTicks * 0.8F) * Mth.m_14031_(ageInTicks * 0.27F + 1.0F);
            // The product of the sines stays within -1 to 1, so the flicker lies between 0.76 and
            // 1.0; heat times flicker is clamped to 0..1 before the fade scales it.
            float f = Mth.m_14036_(boss.heat(partialTick) * flicker, 0.0F, 1.0F) * fade;
            // Packed light 15728880 draws at full brightness, and the single value f goes into all
            // three colour channels.
            this.m_117386_().m_7695_(poseStack, buffers.m_6299_(GLOW), 15728880,
                    OverlayTexture.f_118083_, f, f, f, 1.0F);
        }
    }

    /**
     * Draws the loose boulders. While assembling, each one arcs from its start place to its end
     * place with a spin, one after another; each has its own glow pass.
     */
    private void boulders(FlintVanguardEntity boss, float partialTick, PoseStack poseStack,
                          MultiBufferSource buffers, int light) {
        // Age counts only during the assembling action; while merely dormant it stays 0, so every
        // piece sits at its start place.
        float age = boss.getAction() == 1 ? boss.actionAge(partialTick) : 0.0F;
        // Running entity time, used for the shudder and the glow wobble in every state.
        float dormant = boss.f_19797_ + partialTick;
        // Interpolated body yaw in radians; fx,fz is the facing direction on the ground and lx,lz
        // the sideways one, so the PIECES offsets turn with the body.
        float yaw = Mth.m_14179_(partialTick, boss.f_20884_, boss.f_20883_) * Mth.f_14183_;
        float fx = -Mth.m_14031_(yaw);
        float fz = Mth.m_14089_(yaw);
        float lx = Mth.m_14089_(yaw);
        float lz = Mth.m_14031_(yaw);
        for (int i = 0; i < PIECES.length; i++) {
            float[] p = PIECES[i];
            // Pieces leave 1.2 ticks apart from tick 14 and each flies for 13 ticks: piece 0 moves
            // over ticks 14 to 27, piece 9 over 24.8 to 37.8.
            float start = 14.0F + i * 1.2F;
            float g = Mth.m_14036_((age - start) / 13.0F, 0.0F, 1.0F);
            // Smoothstep, so each piece starts and lands with zero speed.
            g = g * g * (3.0F - 2.0F * g);
            // Columns of p: 0 and 1 are start sideways and ahead, 2, 3 and 4 are end sideways,
            // height and ahead, and 5 is size.
            float size = p[5];
            float left = Mth.m_14179_(g, p[0], p[2]);
            float ahead = Mth.m_14179_(g, p[1], p[4]);
            // Height runs from a partly sunk start at -0.28 of the size to the end height minus
            // 0.4 of the size, plus a sine arc peaking mid-flight at 1.4, 1.9 or 2.4 for i modulo
            // 3.
            float up = Mth.m_14179_(g, -size * 0.28F, p[3] - size * 0.4F) + Mth.m_14031_(g * Mth.f_14143_) * (1.4F + (i % 3) * 0.5F);
            // Runs only between assembly start and tick 14, before the first piece lifts, and
            // shakes along world X by up to 0.05.
            float shudder = age > 0.0F && age < 14.0F ? Mth.m_14031_(dormant * 2.3F + i) * 0.05F : 0.0F;

            // Pushed and popped per piece, so one boulder's offset and spins do not carry into the
            // next.
            poseStack.m_85836_();
            poseStack.m_252880_(left * lx + ahead * fx + shudder, up, left * lz + ahead * fz);
            // Each piece has a fixed resting turn of i × 47 degrees about Y and an X tilt from -20
            // to 19 degrees (i = 3 gives 69 mod 40 - 20 = 9). A spin growing with g is added, in
            // opposite directions for even and odd i.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(i * 47.0F + g * 220.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_((i * 23 % 40 - 20) + g * (i % 2 == 0 ? 300.0F : -260.0F)));
            // Size 0.75 draws the boulder model at scale 1; negating X and Y flips the model into
            // world orientation.
            float s = size / 0.75F;
            poseStack.m_85841_(-s, -s, s);
            this.boulder.m_7695_(poseStack,
                    buffers.m_6299_(this.boulder.m_103119_(FlintVanguardBoulderModel.TEXTURE)),
                    light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            // Dormant glow wobbles between 0.25 and 0.65; during assembly up to 0.4 is added over
            // the first 20 ticks, and the sum is clamped to 1.
            float glow = Mth.m_14036_(0.45F + 0.2F * Mth.m_14031_(dormant * 0.1F + i)
                    + 0.4F * Mth.m_14036_(age / 20.0F, 0.0F, 1.0F), 0.0F, 1.0F);
            this.boulder.m_7695_(poseStack,
                    buffers.m_6299_(RenderType.m_110488_(FlintVanguardBoulderModel.GLOW)),
                    15728880, OverlayTexture.f_118083_, glow, glow, glow, 1.0F);
            poseStack.m_85849_();
        }
    }
}
