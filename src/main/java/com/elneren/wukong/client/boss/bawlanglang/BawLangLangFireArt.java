/*
 * Builds textured quads for the fire effects and writes them straight into vertex consumers taken
 * from the shared buffer source. Each instance reads the current camera orientation once, at
 * construction, and reuses it for every billboard, so a new instance is made for each render call.
 * The public shape methods (flame, sprite, decal, strip) work out four corners in the pose stack's
 * local space, and quad/vertex emit them with full-bright lighting. The glow variants fetch their
 * own buffer inside the call, so callers fetch a textured consumer only after their glow calls.
 * The static hash gives repeatable per-index randomness for layouts.
 */
package com.elneren.wukong.client.boss.bawlanglang;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Camera-facing and ground-level fire quads shared by the Baw Lang Lang fire effects.
 * Every quad is tinted through its vertex colour and drawn at full brightness.
 */
public final class BawLangLangFireArt {
    /**
     * Each texture resolves to wukong:textures/entity/baw_lang_lang/<name>.png; GLOW and HEAT are
     * reached only through the glow methods, and the others through the consumer getters below.
     */
    private static final ResourceLocation FLAME = art("flame");
    private static final ResourceLocation FIREBALL = art("fireball");
    private static final ResourceLocation SCORCH = art("scorch");
    private static final ResourceLocation CRACK = art("crack");
    private static final ResourceLocation GLOW = art("glow");
    private static final ResourceLocation MARK = art("mark");
    private static final ResourceLocation HEAT = art("heat");

    public static final int FULL_BRIGHT = 0xF000F0;

    private final MultiBufferSource buffers;
    private final PoseStack poseStack;
    /**
     * The camera's two in-plane axes, copied out of the camera's own vectors so later reads see
     * this frame's orientation only.
     */
    private final Vec3 left;
    private final Vec3 up;
    /**
     * Horizontal unit version of left, used so flames stay upright while still turning to face the
     * viewer.
     */
    private final Vec3 flatLeft;

    public BawLangLangFireArt(MultiBufferSource buffers, PoseStack poseStack) {
        this.buffers = buffers;
        this.poseStack = poseStack;
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f leftTemp = camera.m_252775_();
        Vector3f upTemp = camera.m_253028_();
        this.left = new Vec3(leftTemp.x(), leftTemp.y(), leftTemp.z());
        this.up = new Vec3(upTemp.x(), upTemp.y(), upTemp.z());
        Vec3 flatTemp = new Vec3(leftTemp.x(), 0.0D, leftTemp.z());
        // When the camera looks almost straight up or down, the flattened vector nearly vanishes
        // and cannot be normalised, so a fixed X axis is used instead.
        this.flatLeft = flatTemp.m_82556_() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : flatTemp.m_82541_();
    }

    private static ResourceLocation art(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/baw_lang_lang/" + name + ".png");
    }

    /**
     * Each getter asks the buffer source for that texture's render type; a consumer should be used
     * before another render type is fetched, which is why callers re-fetch after glow calls.
     */
    public VertexConsumer flames() {
        return buffers.m_6299_(RenderType.m_234338_(FLAME));
    }

    public VertexConsumer balls() {
        return buffers.m_6299_(RenderType.m_234338_(FIREBALL));
    }

    public VertexConsumer scorch() {
        return buffers.m_6299_(RenderType.m_234338_(SCORCH));
    }

    public VertexConsumer cracks() {
        return buffers.m_6299_(RenderType.m_234338_(CRACK));
    }

    public VertexConsumer marks() {
        return buffers.m_6299_(RenderType.m_234338_(MARK));
    }

    /** Upright flame quad rooted at base, turned to the camera about the vertical; phase picks one of four frames. */
    public void flame(VertexConsumer buffer, Vec3 base, double width, double height, float phase, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }
        // floorMod keeps the frame in 0..3 even for negative phase, e.g. phase 6.7 gives frame 2
        // (v 0.5 to 0.75) and phase -1.3 gives frame 3.
        int frame = Math.floorMod((int) phase, 4);
        float vTop = frame / 4.0F;
        float vBottom = (frame + 1) / 4.0F;
        // Corners sit half the width either side of base along flatLeft and the tip rises straight
        // up, so the quad turns only about the vertical.
        Vec3 side = flatLeft.m_82490_(width * 0.5D);
        Vec3 tip = new Vec3(0.0D, height, 0.0D);
        quad(buffer, base.m_82549_(side), base.m_82546_(side), base.m_82546_(side).m_82549_(tip), base.m_82549_(side).m_82549_(tip),
                0.0F, vBottom, 1.0F, vTop, 255, 255, 255, alpha);
    }

    /** Camera-facing sprite with a full texture, optionally spun in-plane. */
    public void ball(VertexConsumer buffer, Vec3 center, double size, float roll, float alpha) {
        sprite(buffer, center, size, roll, 255, 255, 255, alpha);
    }

    /**
     * Square billboard in the camera plane; strength-style tinting is done by the red, green and
     * blue arguments, and alpha at or below 0.01 draws nothing.
     */
    public void sprite(VertexConsumer buffer, Vec3 center, double size, float roll, int red, int green, int blue, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }
        double half = size * 0.5D;
        double cos = Math.cos(roll);
        double sin = Math.sin(roll);
        // Rotates the left/up basis by roll within the camera plane and scales it to half the
        // size; with roll 0 the quad is just center plus or minus half of left and up.
        Vec3 rightVec = left.m_82490_(cos).m_82549_(up.m_82490_(sin)).m_82490_(half);
        Vec3 upVec = up.m_82490_(cos).m_82546_(left.m_82490_(sin)).m_82490_(half);
        quad(buffer, center.m_82549_(rightVec).m_82546_(upVec), center.m_82546_(rightVec).m_82546_(upVec),
                center.m_82546_(rightVec).m_82549_(upVec), center.m_82549_(rightVec).m_82549_(upVec),
                0.0F, 1.0F, 1.0F, 0.0F, red, green, blue, alpha);
    }

    /** Horizontal ground decal centred on center, turned by spin about the vertical. */
    public void decal(VertexConsumer buffer, Vec3 center, double radius, float spin, float alpha) {
        decal(buffer, center, radius, spin, 255, 255, 255, alpha);
    }

    /**
     * Draws a square of side 2 times radius, not a circle; along and across are perpendicular
     * horizontal axes turned by spin.
     */
    private void decal(VertexConsumer buffer, Vec3 center, double radius, float spin, int red, int green, int blue, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }
        double cos = Math.cos(spin) * radius;
        double sin = Math.sin(spin) * radius;
        // Lifted 0.03 above center so the decal sits just over the ground surface.
        Vec3 origin = center.m_82520_(0.0D, 0.03D, 0.0D);
        Vec3 along = new Vec3(cos, 0.0D, sin);
        Vec3 across = new Vec3(-sin, 0.0D, cos);
        quad(buffer, origin.m_82546_(along).m_82546_(across), origin.m_82546_(along).m_82549_(across),
                origin.m_82549_(along).m_82549_(across), origin.m_82549_(along).m_82546_(across),
                0.0F, 0.0F, 1.0F, 1.0F, red, green, blue, alpha);
    }

    /** Ground strip covering the u0..u1 part of the segment from start to end. */
    public void strip(VertexConsumer buffer, Vec3 start, Vec3 end, double width, float u0, float u1, float uRepeat, float alpha) {
        strip(buffer, start, end, width, u0, u1, uRepeat, 255, 255, 255, alpha);
    }

    /**
     * Nothing is drawn for faded alpha or an empty range where u1 is not above u0.
     */
    private void strip(VertexConsumer buffer, Vec3 start, Vec3 end, double width, float u0, float u1, float uRepeat, int red, int green, int blue, float alpha) {
        if (alpha <= 0.01F || u1 <= u0) {
            return;
        }
        // The ends are points u0 and u1 of the way from start to end, raised 0.035, slightly above
        // decals so a strip shows over a scorch mark at the same spot.
        Vec3 a = start.m_165921_(end, u0).m_82520_(0.0D, 0.035D, 0.0D);
        Vec3 b = start.m_165921_(end, u1).m_82520_(0.0D, 0.035D, 0.0D);
        Vec3 delta = end.m_82546_(start);
        // Horizontal perpendicular to the segment, scaled to half the width; the UVs run
        // u0*uRepeat to u1*uRepeat, so the texture tiles uRepeat times over the full length
        // (uRepeat 3 and u1 0.5 gives u 0 to 1.5).
        Vec3 normal = new Vec3(-delta.f_82481_, 0.0D, delta.f_82479_);
        // When start and end share X and Z the perpendicular is zero, so a fixed X offset keeps
        // the strip a valid quad.
        normal = normal.m_82556_() < 1.0E-6D ? new Vec3(width * 0.5D, 0.0D, 0.0D) : normal.m_82541_().m_82490_(width * 0.5D);
        quad(buffer, a.m_82546_(normal), a.m_82549_(normal), b.m_82549_(normal), b.m_82546_(normal),
                u0 * uRepeat, 0.0F, u1 * uRepeat, 1.0F, red, green, blue, alpha);
    }

    /** Glow sprite whose colour is scaled by strength. */
    public void glowSprite(Vec3 center, double size, int red, int green, int blue, float strength) {
        // Written as a negated comparison so a NaN strength also returns early; strength dims the
        // colour, while alpha stays at 1.
        if (!(strength > 0.01F)) {
            return;
        }
        sprite(buffers.m_6299_(RenderType.m_110488_(GLOW)), center, size, 0.0F,
                scale(red, strength), scale(green, strength), scale(blue, strength), 1.0F);
    }

    public void glowDecal(Vec3 center, double radius, int red, int green, int blue, float strength) {
        if (!(strength > 0.01F)) {
            return;
        }
        decal(buffers.m_6299_(RenderType.m_110488_(GLOW)), center, radius, 0.0F,
                scale(red, strength), scale(green, strength), scale(blue, strength), 1.0F);
    }

    public void glowStrip(Vec3 start, Vec3 end, double width, float u0, float u1, float uRepeat,
                   int red, int green, int blue, float strength) {
        if (!(strength > 0.01F)) {
            return;
        }
        strip(buffers.m_6299_(RenderType.m_110488_(HEAT)), start, end, width, u0, u1, uRepeat,
                scale(red, strength), scale(green, strength), scale(blue, strength), 1.0F);
    }

    /**
     * Strength above 1 is capped, so a channel never brightens: 255 at strength 0.6 becomes 153.
     */
    private static int scale(int channel, float strength) {
        return Mth.m_14045_((int) (channel * Math.min(1.0F, strength)), 0, 255);
    }

    private void quad(VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                      float u1, float v1, float u2, float v2, int red, int green, int blue, float alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Alpha is converted once for all four corners, e.g. 0.5 becomes 127.
        int tint = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        // Corners take UVs (u1,v1), (u2,v1), (u2,v2), (u1,v2) in order, so the caller's corner
        // order decides which way the texture faces.
        vertex(buffer, matrix, normal, a, u1, v1, red, green, blue, tint);
        vertex(buffer, matrix, normal, b, u2, v1, red, green, blue, tint);
        vertex(buffer, matrix, normal, c, u2, v2, red, green, blue, tint);
        vertex(buffer, matrix, normal, d, u1, v2, red, green, blue, tint);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, Vec3 position,
                               float u, float v, int red, int green, int blue, int alpha) {
        // Every vertex also gets the same constant (0, 1, 0) normal together with the pose's
        // normal matrix.
        buffer.m_252986_(matrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                // Full brightness so the art ignores the surrounding world light.
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /** Deterministic hash in [0, 1) of a seed and an index. */
    public static double hash(long seed, int index) {
        // Mixes seed and index with multiplies and xor-shifts; the same pair always yields the
        // same value, which keeps per-entity layouts fixed from frame to frame.
        long value = seed * 0x9E3779B97F4A7C15L + index * 0xC2B2AE3D27D4EB4FL;
        value ^= value >>> 31;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 29;
        // Keeping the top 53 bits and dividing by 2^53 gives an evenly spaced double in [0, 1).
        return (value >>> 11) / (double) (1L << 53);
    }
}
