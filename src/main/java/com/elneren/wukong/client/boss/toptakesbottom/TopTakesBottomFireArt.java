/*
 * Builds camera-facing quads for fire effects. The constructor captures the pose's current
 * matrices and the camera's left and up axes. flameSprite and glowSprite turn a point and a size
 * into four corners spanned by those axes and emit them through vertex. Flames go into a consumer
 * the caller fetches once with flames() and reuses for many sprites, while each glow fetches its
 * own buffer.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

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
 * Camera-facing fire sprites for the yaksha's fire, drawn in the space of the pose it is made
 * with: flickering flames from a four-frame strip, and soft coloured glows. Made per frame, since
 * it reads the camera.
 */
final class TopTakesBottomFireArt {

    private static final ResourceLocation FLAME = tex("flame");
    private static final ResourceLocation GLOW = tex("glow");
    /** Frames in the flame strip, stacked top to bottom. */
    private static final int FRAMES = 4;

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/top_takes_bottom/" + name + ".png");
    }

    private final MultiBufferSource buffers;
    private final Matrix4f matrix;
    private final Matrix3f normal;
    private final Vec3 left;
    private final Vec3 up;

    TopTakesBottomFireArt(MultiBufferSource buffers, PoseStack pose) {
        this.buffers = buffers;
        // Both matrices come from the pose's current entry at construction and every vertex goes
        // through them, so sprite positions are relative to that pose.
        this.matrix = pose.m_85850_().m_252922_();
        this.normal = pose.m_85850_().m_252943_();
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // The camera's left and up axes span the sprite plane, so each quad faces the viewer; they
        // are copied into Vec3 to use its vector arithmetic.
        Vector3f l = camera.m_252775_();
        Vector3f u = camera.m_253028_();
        this.left = new Vec3(l.x(), l.y(), l.z());
        this.up = new Vec3(u.x(), u.y(), u.z());
    }

    /** The buffer flame sprites go to. */
    VertexConsumer flames() {
        return buffers.m_6299_(RenderType.m_234338_(FLAME));
    }

    /**
     * One flame of the given height standing on {@code at}, its frame picked by {@code time};
     * {@code strength} fades and shrinks it.
     */
    void flameSprite(VertexConsumer consumer, Vec3 at, double size, float time, float strength) {
        if (strength <= 0.01F) return;
        // floorMod keeps the frame in 0..3 even for negative time; e.g. time 5.7 truncates to 5,
        // giving frame 1 and v from 0.25 to 0.5 of the strip.
        int frame = Math.floorMod((int) time, FRAMES);
        float v0 = frame / (float) FRAMES;
        float v1 = (frame + 1) / (float) FRAMES;
        double half = size * 0.5;
        // Height wobbles with the sine of time between 0.6 and 1.0 times size, while the width
        // stays size.
        double height = size * (0.8 + 0.2 * Mth.m_14031_(time * 1.3F));
        // a and b are the bottom corners, half the width to each side of at; c and d sit height
        // above them, so the flame's base rests on at.
        Vec3 a = at.m_82549_(left.m_82490_(half));
        Vec3 b = at.m_82546_(left.m_82490_(half));
        Vec3 c = b.m_82549_(up.m_82490_(height));
        Vec3 d = a.m_82549_(up.m_82490_(height));
        // Only the alpha depends on strength, and values above 1 are clamped.
        float alpha = Mth.m_14036_(strength, 0.0F, 1.0F);
        // Bottom corners take v1 and top ones v0, so the frame's lower edge is the flame's base; u
        // runs from 0 at a to 1 at b.
        vertex(consumer, a, 0, v1, 255, 255, 255, alpha);
        vertex(consumer, b, 1, v1, 255, 255, 255, alpha);
        vertex(consumer, c, 1, v0, 255, 255, 255, alpha);
        vertex(consumer, d, 0, v0, 255, 255, 255, alpha);
    }

    /** A soft glow of the given colour, {@code size} across, centred on {@code at}. */
    void glowSprite(Vec3 at, double size, int r, int g, int b, float alpha) {
        if (alpha <= 0.01F) return;
        // Unlike flames, which reuse the consumer passed in, each glow fetches the glow buffer
        // itself.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(GLOW));
        Vec3 l = left.m_82490_(size * 0.5);
        Vec3 u = up.m_82490_(size * 0.5);
        float a = Mth.m_14036_(alpha, 0.0F, 1.0F);
        // Corners sit at plus or minus size/2 along both camera axes, so the quad is size wide and
        // tall, centred on at, with v 1 on its lower edge.
        vertex(consumer, at.m_82549_(l).m_82546_(u), 0, 1, r, g, b, a);
        vertex(consumer, at.m_82546_(l).m_82546_(u), 1, 1, r, g, b, a);
        vertex(consumer, at.m_82546_(l).m_82549_(u), 1, 0, r, g, b, a);
        vertex(consumer, at.m_82549_(l).m_82549_(u), 0, 0, r, g, b, a);
    }

    private void vertex(VertexConsumer consumer, Vec3 p, float u, float v, int r, int g, int b, float alpha) {
        // Colour bytes 0..255 become 0..1 floats, the light is the same constant on every vertex
        // rather than any light passed in, and the normal points up through the pose's normal
        // matrix.
        consumer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(r / 255.0F, g / 255.0F, b / 255.0F, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
