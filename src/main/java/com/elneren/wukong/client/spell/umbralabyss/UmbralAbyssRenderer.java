/*
 * Draws the Macaque Chief body through the parent renderer, then adds at most one overlay. If the
 * boss reports itself vanished at its current action age, it adds a pulsing two-layer translucent
 * re-draw of the model. Otherwise, if the entity is an UmbralAbyssLook with its cold-hearted flag
 * set, it adds three orbiting white arcs. Nothing is added while f_20919_ is above zero. One
 * lazily built instance is shared through instance().
 */
package com.elneren.wukong.client.spell.umbralabyss;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefEntity;
import com.elneren.wukong.client.boss.macaquechief.MacaqueChiefModel;
import com.elneren.wukong.client.boss.macaquechief.MacaqueChiefRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Renders the Umbral Abyss look on top of the Macaque Chief renderer.
 *
 * <ul>
 *   <li><b>cloud</b>, while the body is hidden;</li>
 *   <li><b>streaks</b>, while the look is cold-hearted.</li>
 * </ul>
 */
public class UmbralAbyssRenderer extends MacaqueChiefRenderer {
    /**
     * Second cloud layer: this texture is tinted pale and drawn at 60% of the cloud's alpha.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/gui/spells/white.png");

    /**
     * Null until the first instance() call, then reused for every later call.
     */
    @Nullable
    private static UmbralAbyssRenderer instance;

    public UmbralAbyssRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Lazily built renderer instance, separate from the registered one.
     */
    public static UmbralAbyssRenderer instance() {
        // The renderer context is assembled from the running client's state, so this must run on
        // the client after it has started.
        if (instance == null) {
            Minecraft minecraft = Minecraft.m_91087_();
            EntityRenderDispatcher dispatcher = minecraft.m_91290_();
            instance = new UmbralAbyssRenderer(new EntityRendererProvider.Context(
                    dispatcher, minecraft.m_91291_(), minecraft.m_91289_(),
                    dispatcher.m_234586_(), minecraft.m_91098_(), minecraft.m_167973_(),
                    minecraft.f_91062_));
        }

        return instance;
    }

    @Override
    public void m_7392_(MacaqueChiefEntity boss, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        // Action age at this partial tick, used below to choose the overlay.
        float age = boss.actionAge(partialTick);
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, light);
        // While f_20919_ is positive, only the base body is drawn.
        if (boss.f_20919_ > 0) {
            return;
        }

        // The vanished check wins: a hidden body gets the cloud and never streaks. Streaks need
        // both a visible body and an UmbralAbyssLook, so other MacaqueChiefEntity instances never
        // get them.
        if (boss.isVanished(age)) {
            this.cloud(boss, partialTick, poseStack, buffers, light);
        } else if (boss instanceof UmbralAbyssLook look && look.coldHearted()) {
            // Ticks plus the partial tick, so the arcs move smoothly between ticks.
            streaks(poseStack, buffers, boss.f_19797_ + partialTick);
        }
    }

    /**
     * Re-draws the model as a pulsing translucent cloud in two tones.
     */
    private void cloud(MacaqueChiefEntity boss, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        // Interpolated body yaw plus the rotate-and-flip below set up the same frame the body is
        // drawn in, so the cloud lines up with it.
        float bodyYaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        float time = boss.f_19797_ + partialTick;
        // The alpha pulses between 0.26 × 0.7 = 0.182 and 0.26 × 1.0 = 0.26 as the sine swings
        // from -1 to 1.
        float alpha = 0.26F * (0.85F + 0.15F * Mth.m_14031_(time * 0.8F));

        // Paired with the pop at the end, so none of the cloud's transforms leak into later
        // rendering.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);

        // Slightly offset and stretched along z so it sits over the body.
        this.m_7546_(boss, poseStack, partialTick);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        poseStack.m_85841_(1.0F, 1.0F, 1.25F);

        ((MacaqueChiefModel) this.f_115290_).f_102608_ = 0.0F;
        ((MacaqueChiefModel) this.f_115290_).f_102609_ = false;
        ((MacaqueChiefModel) this.f_115290_).f_102610_ = false;
        ((MacaqueChiefModel) this.f_115290_).m_6839_(boss, 0.0F, 0.0F, partialTick);
        ((MacaqueChiefModel) this.f_115290_).m_6973_(boss, 0.0F, 0.0F, time, 0.0F, 0.0F);

        ((MacaqueChiefModel) this.f_115290_).m_7695_(poseStack,
                buffers.m_6299_(RenderType.m_110473_(TEXTURE)), light,
                OverlayTexture.f_118083_, 0.82F, 0.90F, 1.0F, alpha);
        ((MacaqueChiefModel) this.f_115290_).m_7695_(poseStack,
                buffers.m_6299_(RenderType.m_110473_(WHITE)), light,
                OverlayTexture.f_118083_, 0.90F, 0.95F, 1.0F, alpha * 0.6F);

        // Undoes the push above.
        poseStack.m_85849_();
    }

    /**
     * Three short white arcs circling the body at different heights.
     */
    private static void streaks(PoseStack poseStack, MultiBufferSource buffers, float time) {
        // One consumer serves all three arcs. Each segment writes eight vertices.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_269166_());
        // Arcs use the pose as it stands after the base render, not the yaw-rotated frame the
        // cloud builds for itself.
        Matrix4f m = poseStack.m_85850_().m_252922_();

        // Each arc covers only part of the orbit.
        for (int k = 0; k < 3; k++) {
            // For k = 0, 1, 2: heights 1.0, 1.5, 2.0, each bobbing by up to 0.1; radii 1.4, 1.6,
            // 1.8; start angles 2.1 radians apart, all advancing 0.16 radians per tick.
            float y = 1.0F + k * 0.5F + 0.1F * Mth.m_14031_(time * 0.15F + k);
            float r = 1.4F + k * 0.2F;
            float start = time * 0.16F + k * 2.1F;
            // Ten steps over 1.3 radians give segments of 0.13 radians. The band is 2 × h = 0.09
            // tall.
            float span = 1.3F;
            int steps = 10;
            float h = 0.045F;
            float prevX = 0.0F;
            float prevZ = 0.0F;

            for (int i = 0; i <= steps; i++) {
                // t runs from 0 to 1 along the arc.
                float t = (float) i / steps;
                float a = start + t * span;
                float x = Mth.m_14089_(a) * r;
                float z = Mth.m_14031_(a) * r;

                // The first point only seeds prevX and prevZ, so each arc draws 10 segments.
                if (i > 0) {
                    // Fades in and out along the arc.
                    float fade = Mth.m_14031_(t * 3.1415927F) * 0.35F;
                    // Fade is taken at the segment's end. For example, i = 5 gives t = 0.5 and
                    // full 0.35 alpha, while i = 10 gives t = 1 and about zero, so the arc thins
                    // out at its tips.
                    consumer.m_252986_(m, prevX, y - h, prevZ).m_85950_(1.0F, 1.0F, 1.0F, fade).m_5752_();
                    consumer.m_252986_(m, x, y - h, z).m_85950_(1.0F, 1.0F, 1.0F, fade).m_5752_();
                    consumer.m_252986_(m, x, y + h, z).m_85950_(1.0F, 1.0F, 1.0F, fade).m_5752_();
                    consumer.m_252986_(m, prevX, y + h, prevZ).m_85950_(1.0F, 1.0F, 1.0F, fade).m_5752_();

                    // Same quad with reversed winding so it shows from both sides.
                    consumer.m_252986_(m, prevX, y + h, prevZ).m_85950_(1.0F, 1.0F, 1.0F, fade).m_5752_();
                    consumer.m_252986_(m, x, y + h, z).m_85950_(1.0F, 1.0F, 1.0F, fade).m_5752_();
                    consumer.m_252986_(m, x, y - h, z).m_85950_(1.0F, 1.0F, 1.0F, fade).m_5752_();
                    consumer.m_252986_(m, prevX, y - h, prevZ).m_85950_(1.0F, 1.0F, 1.0F, fade).m_5752_();
                }

                // Carried into the next step as the segment's start.
                prevX = x;
                prevZ = z;
            }
        }
    }
}
