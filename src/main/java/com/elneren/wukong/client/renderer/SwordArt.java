package com.elneren.wukong.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws swords and streaks out of tinted planes: a glow pass and a solid core
 * pass.
 */
final class SwordArt {

    /**
     * Pass ids. Each sword or streak is drawn once per pass, into a buffer of the render type that
     * renderType returns for that pass.
     */
    static final int GLOW = 0;
    static final int CORE = 1;

    private SwordArt() {}

    /**
     * Colours of each sword part, plus how strongly the glow pass shines.
     */
    record Look(int glow, int blade, int edge, int hilt, int pommel,
                float shine) {
        /**
         * Short form: the edge and pommel reuse the blade colour, and the glow shines at full
         * strength.
         */
        Look(int glow, int blade, int hilt) {
            this(glow, blade, blade, hilt, blade, 1f);
        }
    }

    static final Look WHITE = new Look(0x8FBDFF, 0xF7FAFF, 0xC9D3E3);
    static final Look RED = new Look(0xFF1A30, 0xFFF0F0, 0xE8B8BC);
    /**
     * A shine of 0 makes sword end its glow pass without drawing, so steel swords have no glow.
     */
    static final Look STEEL = new Look(0x9FB4D0, 0x8C949E, 0xDCE2E9, 0x2B282C,
            0x3C373A, 0f);

    /** Sword length in units of scale, tip to pommel end. */
    static final double LENGTH = 1.95;

    /** Where the crossguard sits, measured back from the tip. */
    private static final double GUARD = 1.42;

    /**
     * Any pass other than GLOW gets the core render type.
     */
    static RenderType renderType(int pass) {
        return pass == GLOW ? RenderType.m_110502_() : RenderType.m_269166_();
    }

    static void sword(Matrix4f m, VertexConsumer c, int pass,
                      Vec3 tip, Vec3 direction, Vec3 flat, float scale, Look colors, float fade) {
        // Nearly invisible or directionless swords draw nothing; a zero direction could not be
        // normalised into an axis.
        if (fade <= 0.01f || direction.m_82556_() < 1.0e-6) return;
        Vec3 along = direction.m_82541_();
        // Drop the along-blade part of the flat hint; fall back to any perpendicular.
        Vec3 face = flat.m_82546_(along.m_82490_(flat.m_82526_(along)));
        face = face.m_82556_() < 1.0e-4 ? sides(along)[0] : face.m_82541_();
        // Edge completes a frame with along and face, all three unit length and mutually
        // perpendicular.
        Vec3 edge = along.m_82537_(face).m_82541_();

        // Stations are measured back from the tip in units of scale: 0.30, 1.42, 1.84 and 1.95. At
        // scale 2 the guard sits 2.84 back and the pommel ends 3.9 back.
        Vec3 shoulder = tip.m_82546_(along.m_82490_(0.30 * scale));
        Vec3 guard = tip.m_82546_(along.m_82490_(GUARD * scale));
        Vec3 gripEnd = tip.m_82546_(along.m_82490_(1.84 * scale));
        Vec3 end = tip.m_82546_(along.m_82490_(LENGTH * scale));

        if (pass == GLOW) {
            float a = fade * colors.shine();
            // A zero shine or a negative fade ends the glow pass here.
            if (a <= 0f) return;
            Vec3[] planes = {face, edge};
            for (Vec3 p : planes) {
                Vec3 half = p.m_82490_(0.15 * scale);
                // The glow starts 0.12 past the tip and is wider than the blade, with a half-width
                // of 0.15 against 0.085.
                quad(m, c, tip.m_82549_(along.m_82490_(0.12 * scale)),
                        shoulder.m_82549_(half), guard.m_82549_(half),
                        guard.m_82546_(half), colors.glow(), a * 0.35f);
                // The repeated corner turns this quad into a triangle that closes the glow's other
                // side back to the tip.
                quad(m, c, tip.m_82549_(along.m_82490_(0.12 * scale)),
                        guard.m_82546_(half), shoulder.m_82546_(half),
                        shoulder.m_82546_(half), colors.glow(), a * 0.35f);
                // A fainter, narrower glow covers the hilt from the guard to the pommel end.
                Vec3 gh = p.m_82490_(0.10 * scale);
                quad(m, c, guard.m_82549_(gh), end.m_82549_(gh),
                        end.m_82546_(gh), guard.m_82546_(gh), colors.glow(), a * 0.18f);
            }
            return;
        }

        bladePlane(m, c, tip, shoulder, guard, face.m_82490_(0.085 * scale), colors.blade(), fade);
        // The edge plane is thinner than the flat.
        bladePlane(m, c, tip, shoulder, guard, edge.m_82490_(0.025 * scale), colors.edge(), fade);

        // The crossguard is a bar across the blade's flat.
        Vec3 guardFront = guard.m_82549_(along.m_82490_(0.035 * scale));
        Vec3 guardBack = guard.m_82546_(along.m_82490_(0.035 * scale));
        Vec3 gWide = face.m_82490_(0.24 * scale);
        Vec3 gFat = edge.m_82490_(0.045 * scale);
        bar(m, c, guardFront, guardBack, gWide, gFat, colors.hilt(), fade);

        Vec3 pHalf = face.m_82490_(0.032 * scale);
        Vec3 gHalf = edge.m_82490_(0.032 * scale);
        bar(m, c, guardBack, gripEnd, pHalf, gHalf, colors.hilt(), fade);

        Vec3 pFlat = face.m_82490_(0.06 * scale);
        Vec3 pEdge = edge.m_82490_(0.06 * scale);
        bar(m, c, gripEnd, end, pFlat, pEdge, colors.pommel(), fade);
    }

    /**
     * A streak from one point to another whose alpha fades across its length,
     * drawn as two crossed planes.
     */
    static void streak(Matrix4f m, VertexConsumer c, Vec3 muzzle, Vec3 body,
                       float width, int color, float nearFade, float farFade) {
        Vec3 along = body.m_82546_(muzzle);
        if (along.m_82556_() < 1.0e-6) return;
        // The muzzle ends take nearFade and the body ends take farFade; width is the full width,
        // halved on each side.
        Vec3 hRight = sides(along.m_82541_())[0];
        Vec3 vUp = sides(along.m_82541_())[1];

        for (Vec3 cross : new Vec3[] {hRight, vUp}) {
            Vec3 off = cross.m_82490_(width * 0.5);
            gradientQuad(m, c,
                    muzzle.m_82546_(off), muzzle.m_82549_(off),
                    body.m_82549_(off), body.m_82546_(off),
                    color, nearFade, farFade);
        }
    }

    /** The tip triangle and the tapering blade body in one plane. */
    private static void bladePlane(Matrix4f m, VertexConsumer c, Vec3 tip,
                                   Vec3 shoulder, Vec3 guard, Vec3 half, int color, float fade) {
        // Repeating the tip as a corner makes this quad a triangle.
        quad(m, c, tip, shoulder.m_82549_(half), shoulder.m_82546_(half), tip, color, fade);
        // The blade narrows to 0.9 of its shoulder width at the guard.
        quad(m, c, shoulder.m_82549_(half), guard.m_82549_(half.m_82490_(0.9)),
                guard.m_82546_(half.m_82490_(0.9)), shoulder.m_82546_(half), color, fade);
    }

    /** A bar between two points along the blade, drawn as two crossed planes. */
    private static void bar(Matrix4f m, VertexConsumer c, Vec3 front, Vec3 back,
                            Vec3 wide, Vec3 fat, int color, float fade) {
        quad(m, c, front.m_82549_(wide), back.m_82549_(wide),
                back.m_82546_(wide), front.m_82546_(wide), color, fade);
        quad(m, c, front.m_82549_(fat), back.m_82549_(fat),
                back.m_82546_(fat), front.m_82546_(fat), color, fade);
    }

    /** Two perpendiculars of the given axis. */
    static Vec3[] sides(Vec3 axis) {
        // Switching the hint when the axis is near vertical keeps the cross product away from zero
        // length.
        Vec3 hint = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 h = axis.m_82537_(hint).m_82541_();
        // v is perpendicular to both axis and h.
        Vec3 v = axis.m_82537_(h).m_82541_();
        return new Vec3[] {h, v};
    }

    private static void quad(Matrix4f m, VertexConsumer c,
                             Vec3 a, Vec3 b, Vec3 d, Vec3 e, int color, float fade) {
        gradientQuad(m, c, a, b, d, e, color, fade, fade);
    }

    private static void gradientQuad(Matrix4f m, VertexConsumer c,
                                     Vec3 a, Vec3 b, Vec3 d, Vec3 e, int color,
                                     float fadeAB, float fadeDE) {
        // Only the low 24 bits are read as RGB, and alpha comes from the fades. For example
        // 0x8000FF gives r≈0.50, g=0 and b=1.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float bl = (color & 0xFF) / 255f;
        // Both windings, so the quad shows from either side.
        Vec3[] corners = {a, b, d, e, e, d, b, a};
        // Corners a and b take fadeAB, and d and e take fadeDE, in both windings.
        float[] fades = {fadeAB, fadeAB, fadeDE, fadeDE, fadeDE, fadeDE, fadeAB, fadeAB};
        for (int i = 0; i < corners.length; i++) {
            c.m_252986_(m, (float) corners[i].f_82479_,
                            (float) corners[i].f_82480_,
                            (float) corners[i].f_82481_)
                    .m_85950_(r, g, bl, fades[i]).m_5752_();
        }
    }
}
