/*
 * Draws a wind blade as layered translucent ribbons of quads, turned to the blade's flight yaw:
 * upright crescents for ground blades and horizontal slices for air blades. Every ribbon is
 * SEGMENTS quads whose outer edge carries the alpha and whose inner or trailing edge has alpha 0,
 * so edges feather out. Age with partial tick drives growth over the first ticks, a fade near the
 * end of life and a sine flicker. Layers go first into the tint buffer and then into the glow
 * buffer.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleWindBladeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * 风刃渲染：普通风刃画成竖立的新月片，空中风刃画成扁平切片。
 */
public class CommanderBeetleWindBladeRenderer extends EntityRenderer<CommanderBeetleWindBladeEntity> {
    private static final int SEGMENTS = 18;

    public CommanderBeetleWindBladeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The blade casts no shadow.
        f_114477_ = 0f;
    }

    @Override
    public void m_7392_(CommanderBeetleWindBladeEntity e, float yaw, float pt, PoseStack pose,
                        MultiBufferSource buffer, int light) {
        float age = e.age() + pt;
        // Growth climbs from 0.3 to 1 over three ticks; at age 1.5 it is 0.5.
        float growth = Mth.m_14036_(age / 3f, 0.3f, 1f);
        // Fade stays 1 until five ticks before life + 1 and reaches 0 there; with life 20, age 18
        // gives 0.6.
        float fade = Mth.m_14036_((e.life() + 1 - age) / 5f, 0f, 1f);
        // Flicker swings between 0.8 and 1.0.
        float flicker = 0.9f + 0.1f * Mth.m_14031_(age * 2.3f);

        pose.m_85836_();
        // Turns the local axes about the vertical axis to match the heading; the matrix taken next
        // carries that turn into every vertex.
        pose.m_252781_(Axis.f_252436_.m_252977_(-e.flightYaw()));
        Matrix4f m = pose.m_85850_().m_252922_();

        if (e.isAir()) {
            // Air blades grow from 0.275 to 0.55 over two ticks, a separate curve from growth.
            float size = 0.55f * Mth.m_14036_(age / 2f, 0.5f, 1f);
            VertexConsumer tint = buffer.m_6299_(CommanderBeetleArt.TINT);
            flat(m, tint, size * 0.95f, -0.05f, 0.45f, 14277842, 0.30f * fade);
            VertexConsumer glow = buffer.m_6299_(CommanderBeetleArt.GLOW);
            flat(m, glow, size, 0.0f, 0.50f, 15328456, 0.55f * fade * flicker);
            flat(m, glow, size * 1.02f, 0.05f, 0.12f, 16777215, 0.95f * fade * flicker);
            // The pose is popped before the base render so that call sees the untouched pose.
            pose.m_85849_();
            super.m_7392_(e, yaw, pt, pose, buffer, light);
            return;
        }

        float h = 1.25f * growth;
        float w = 0.99f * growth;
        VertexConsumer tint = buffer.m_6299_(CommanderBeetleArt.TINT);
        crescent(m, tint, w, h, 0.0f, 0.55f, 14277842, 0.42f * fade * flicker);
        VertexConsumer glow = buffer.m_6299_(CommanderBeetleArt.GLOW);
        crescent(m, glow, w, h, 0.0f, 0.50f, 12568768, 0.50f * fade * flicker);
        crescent(m, glow, w * 1.02f, h * 1.03f, 0.08f, 0.14f, 16777215, 0.90f * fade * flicker);
        // This inner layer is smaller, set 0.35 back, and skips the flicker.
        crescent(m, glow, w * 0.9f, h * 0.85f, -0.35f, 0.4f, 15262408, 0.28f * fade);
        pose.m_85849_();
        super.m_7392_(e, yaw, pt, pose, buffer, light);
    }

    /** XY 新月片：外缘带 alpha，内缘 alpha 为 0。 */
    private static void crescent(Matrix4f m, VertexConsumer vc, float half, float height, float zBack,
                                 float depth, int color, float alpha) {
        // Each quad runs from two outer arc points (inset 0) to the two matching inner points
        // (inset depth), the inner pair with alpha 0.
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS, t1 = (i + 1) / (float) SEGMENTS;
            float[] o0 = point(t0, half, height, zBack, 0f), o1 = point(t1, half, height, zBack, 0f);
            float[] n0 = point(t0, half, height, zBack, depth), n1 = point(t1, half, height, zBack, depth);
            CommanderBeetleArt.vertex(vc, m, o0[0], o0[1], o0[2], color, alpha);
            CommanderBeetleArt.vertex(vc, m, o1[0], o1[1], o1[2], color, alpha);
            CommanderBeetleArt.vertex(vc, m, n1[0], n1[1], n1[2], color, 0f);
            CommanderBeetleArt.vertex(vc, m, n0[0], n0[1], n0[2], color, 0f);
        }
    }

    /** 空中风刃的扁平切片；后缘 alpha 为 0。 */
    private static void flat(Matrix4f m, VertexConsumer vc, float half, float zBack, float depth,
                             int color, float alpha) {
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS, t1 = (i + 1) / (float) SEGMENTS;
            // s is sin(πt): 0 at both ends and 1 at the middle, so alpha and the 0.45 forward
            // bulge peak at the center and the tips fade to nothing.
            float s0 = Mth.m_14031_(t0 * (float) Math.PI), s1 = Mth.m_14031_(t1 * (float) Math.PI);
            float x0 = (t0 * 2f - 1f) * half, x1 = (t1 * 2f - 1f) * half;
            float z0 = zBack + s0 * 0.45f, z1 = zBack + s1 * 0.45f;
            CommanderBeetleArt.vertex(vc, m, x0, 0f, z0, color, alpha * s0);
            CommanderBeetleArt.vertex(vc, m, x1, 0f, z1, color, alpha * s1);
            // The trailing edge sits back by depth times s, so the slice is widest at the middle.
            CommanderBeetleArt.vertex(vc, m, x1, 0f, z1 - depth * s1, color, 0f);
            CommanderBeetleArt.vertex(vc, m, x0, 0f, z0 - depth * s0, color, 0f);
        }
    }

    /** 新月弧上 t 处的点；inset 越大，点越向内收、越靠后。 */
    private static float[] point(float t, float half, float height, float zBack, float inset) {
        // With t 0.5, half 0.99, height 1.25, zBack 0: inset 0 gives (0, 1.0, 0.55) and inset 0.55
        // gives (0, 0.45, 0.22).
        float span = t * 2f - 1f;
        float x = span * half;
        float arc = Mth.m_14031_(t * (float) Math.PI);
        float y = (-0.25f + arc * height) * (1f - inset);
        float depth = zBack + arc * 0.55f - inset * 0.6f * arc;
        return new float[]{x, y, depth};
    }

    @Override
    public ResourceLocation m_5478_(CommanderBeetleWindBladeEntity entity) {
        // The blade reuses the boss texture; the quads above are drawn without reading it.
        return CommanderBeetleRenderer.TEXTURE;
    }
}
