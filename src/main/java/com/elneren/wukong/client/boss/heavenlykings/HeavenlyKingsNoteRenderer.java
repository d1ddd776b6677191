package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsNoteEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * A floating musical note drawn as glowing quads facing the camera, over a
 * soft disc of light, in one of four tints.
 */
public class HeavenlyKingsNoteRenderer extends EntityRenderer<HeavenlyKingsNoteEntity> {

    /** The note tints, picked by the entity's tint index. */
    private static final int[] TINTS = { 0xFFE7A0, 0xFFD060, 0xA8F0D8, 0xFFF4D0 };

    public HeavenlyKingsNoteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(HeavenlyKingsNoteEntity note, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Ticks plus the partial tick, so motion stays smooth between ticks.
        float age = note.f_19797_ + partial;
        // Fades in over the first three ticks; age 1.5 gives half alpha.
        float fade = Mth.m_14036_(age / 3f, 0f, 1f);
        // floorMod keeps any index in range, negatives too, so -1 picks TINTS[3].
        int tint = TINTS[Math.floorMod(note.getTint(), TINTS.length)];

        pose.m_85836_();
        pose.m_85837_(0, note.m_20206_() * 0.5, 0);
        // Face the camera, rocking gently around the view axis.
        pose.m_252781_(this.f_114476_.m_253208_());
        // Rocks up to 12 degrees either way.
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.4f) * 12f));
        // The scale pulses between 1.07 and 1.23.
        float s = 1.15f + 0.08f * Mth.m_14031_(age * 0.8f);
        pose.m_85841_(s, s, s);
        Matrix4f mat = pose.m_85850_().m_252922_();

        VertexConsumer glow = buffers.m_6299_(HeavenlyKingsGlow.GLOW);

        // A soft disc of light behind the note.
        for (int i = 0; i < 16; i++) {
            // Sixteen wedges; giving the quad two corners at the hub makes each one a triangle.
            double a0 = Math.PI * 2 * i / 16, a1 = Math.PI * 2 * (i + 1) / 16;
            Vec3 hub = new Vec3(0, 0, 0);
            HeavenlyKingsGlow.quad(mat, glow,
                    hub, hub,
                    new Vec3(Math.cos(a1) * 0.7, Math.sin(a1) * 0.7, 0),
                    new Vec3(Math.cos(a0) * 0.7, Math.sin(a0) * 0.7, 0),
                    tint, 0.35f * fade, 0.35f * fade, 0f, 0f);
        }

        // The note twice: a darker pass on the core layer, then the tint on the glow layer.
        glyph(mat, buffers.m_6299_(HeavenlyKingsGlow.CORE), shade(tint, 0.85f), 0.9f * fade);
        glyph(mat, buffers.m_6299_(HeavenlyKingsGlow.GLOW), tint, 0.95f * fade);

        pose.m_85849_();
        super.m_7392_(note, yaw, partial, pose, buffers, packedLight);
    }

    /**
     * Expects plain 0xRRGGBB and mul in [0, 1]; a larger mul can spill one channel into its
     * neighbour. Channels truncate, so 0xFFD060 at 0.85 gives 0xD8B051.
     */
    private static int shade(int color, float mul) {
        int r = (int) (((color >> 16) & 0xFF) * mul);
        int gr = (int) (((color >> 8) & 0xFF) * mul);
        int b = (int) ((color & 0xFF) * mul);
        return (r << 16) | (gr << 8) | b;
    }

    /** The note shape: a round head, a stem rising from it, and a flag. */
    private static void glyph(Matrix4f mat, VertexConsumer buf, int color, float alpha) {
        // Head: a tilted ellipse at the note's bottom.
        Vec3 centre = new Vec3(-0.12, -0.22, 0);
        // Twelve wedges from the centre fill the head.
        for (int i = 0; i < 12; i++) {
            double a0 = Math.PI * 2 * i / 12, a1 = Math.PI * 2 * (i + 1) / 12;
            Vec3 p0 = centre.m_82549_(ellipse(a0)), p1 = centre.m_82549_(ellipse(a1));
            HeavenlyKingsGlow.quad(mat, buf, centre, centre, p1, p0, color, alpha, alpha,
                    alpha * 0.85f, alpha * 0.85f);
        }
        // Stem: rising off the head's right side.
        HeavenlyKingsGlow.quad(mat, buf, new Vec3(0.04, -0.20, 0), new Vec3(0.11, -0.20, 0),
                new Vec3(0.11, 0.42, 0), new Vec3(0.04, 0.42, 0), color, alpha, alpha, alpha, alpha);
        // Flag: sweeping down and right from the stem's top.
        HeavenlyKingsGlow.quad(mat, buf, new Vec3(0.11, 0.42, 0), new Vec3(0.11, 0.28, 0),
                new Vec3(0.32, 0.12, 0), new Vec3(0.34, 0.22, 0), color, alpha, alpha,
                alpha * 0.75f, alpha * 0.75f);
    }

    private static Vec3 ellipse(double angle) {
        // Radii of 0.17 by 0.11, turned by -0.45 rad, about -26 degrees.
        double rx = 0.17, ry = 0.11, tilt = -0.45;
        double x = Math.cos(angle) * rx, y = Math.sin(angle) * ry;
        return new Vec3(x * Math.cos(tilt) - y * Math.sin(tilt), x * Math.sin(tilt) + y * Math.cos(tilt), 0);
    }

    @Override
    public ResourceLocation m_5478_(HeavenlyKingsNoteEntity note) {
        return TextureAtlas.f_118259_;
    }
}
