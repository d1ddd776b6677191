/*
 * Renders each GuangmouSpellEntity as camera-facing discs, rings, arcs, bands and leaves, choosing
 * a drawing routine from the entity's kind value and its age in ticks. m_7392_ computes the age,
 * the camera's right and up axes, the pose matrix and an interpolated position, then hands them to
 * one routine. orb and venom share the tail map: each frame appends the position to a per-entity
 * trail and draws the stored points as fading discs, offset from the current position. bolt and
 * tornado switch from a charging phase to an active phase once age passes a fixed tick count.
 */
package com.elneren.wukong.client.boss.guangmou;

import com.elneren.wukong.boss.guangmou.GuangmouSpellEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws each spell entity according to its kind. Moving spells keep a short
 * trail of past positions that is drawn as fading ghosts behind them.
 */
public class GuangmouSpellRenderer extends EntityRenderer<GuangmouSpellEntity> {

    /**
     * Colours are packed 0xRRGGBB; the helpers split them into channels, so SPIRIT gives
     * r=191/255≈0.75, g=228/255≈0.89, b=1.0.
     */
    private static final int SPIRIT = 0xBFE4FF;
    private static final int SPIRIT_CORE = 0xF2FAFF;
    private static final int WIND_COLOR = 0xE6ECEA;
    private static final int DUST = 0xB8B09A;
    private static final int LEAF = 0x5E9A3A;
    private static final int VENOM_COLOR = 0x6CD43A;

    /**
     * Trail positions per live spell; being a WeakHashMap, an entry can be dropped once its entity
     * is no longer strongly referenced, so trails need no manual cleanup.
     */
    private final Map<GuangmouSpellEntity, ArrayDeque<Vec3>> tails = new WeakHashMap<>();

    public GuangmouSpellRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(GuangmouSpellEntity spell, float yaw, float partial,
                        PoseStack pose, MultiBufferSource buffers, int light) {
        // Adding partial keeps animations smooth between ticks; every routine below keys its
        // timing to this value.
        float age = spell.f_19797_ + partial;

        // right and up span a plane facing the camera, so discs drawn with them always face the
        // viewer.
        Quaternionf camera = f_114476_.m_253208_();
        Vector3f right = camera.transform(new Vector3f(1, 0, 0));
        Vector3f up = camera.transform(new Vector3f(0, 1, 0));

        // All geometry below is given relative to the entity's origin in this matrix's space.
        Matrix4f m = pose.m_85850_().m_252922_();

        // here is built from partial and both sets of coordinates; trail points are stored in the
        // same space, so subtracting it turns them into offsets from the origin.
        Vec3 here = new Vec3(Mth.m_14139_(partial, spell.f_19790_, spell.m_20185_()),
                Mth.m_14139_(partial, spell.f_19791_, spell.m_20186_()),
                Mth.m_14139_(partial, spell.f_19792_, spell.m_20189_()));

        // Kinds 0 to 4 are drawn; any other value draws nothing.
        switch (spell.getKind()) {
            case 0 -> orb(spell, age, here, m, buffers, right, up);
            case 1 -> bolt(age, m, buffers, right);
            case 2 -> wind(spell, age, m, buffers, right, up);
            case 3 -> tornado(spell, age, m, buffers);
            case 4 -> venom(spell, age, here, m, buffers, right, up);
            default -> {
            }
        }
    }

    /** A pulsing orb with a bright core, a soft glow and a fading trail. */
    private void orb(GuangmouSpellEntity spell, float age, Vec3 here, Matrix4f m,
                     MultiBufferSource buffers, Vector3f right, Vector3f up) {
        float grow = Mth.m_14036_(age / 5f, 0, 1);
        // Adding m_19879_ offsets the flicker per entity, so two orbs spawned together do not
        // pulse in step.
        float flicker = 0.85f + 0.15f * Mth.m_14031_(age * 0.9f + spell.m_19879_());

        VertexConsumer veil = buffers.m_6299_(GuangmouArt.VEIL);
        Vector3f origin = new Vector3f();

        // Called once per frame, so the trail only grows while the orb is rendered.
        ArrayDeque<Vec3> tail = tail(spell, here, 9);
        int i = 0;
        // Newest first: i=0 is the current position, offset zero; with nine points, fade runs 1.0,
        // 0.9 … 0.2, so older ghosts are smaller and dimmer.
        for (Iterator<Vec3> it = tail.descendingIterator(); it.hasNext(); i++) {
            Vec3 past = it.next().m_82546_(here);
            float fade = 1f - i / 10f;
            GuangmouArt.disc(m, veil, new Vector3f((float) past.f_82479_, (float) past.f_82480_, (float) past.f_82481_),
                    right, up, 0.2f * fade * grow, SPIRIT, 0.45f * fade, 0f);
        }

        GuangmouArt.disc(m, veil, origin, right, up, 0.26f * grow * flicker,
                SPIRIT_CORE, 0.95f, 0.5f);

        VertexConsumer glow = buffers.m_6299_(GuangmouArt.GLOW);
        GuangmouArt.disc(m, glow, origin, right, up, 0.7f * grow * flicker, SPIRIT, 0.6f, 0f);
        GuangmouArt.disc(m, glow, origin, right, up, 1.2f * grow, 0x6FA8FF, 0.25f, 0f);
    }

    /** A ground marker while it charges, then a beam falling from above and a ring spreading out. */
    private void bolt(float age, Matrix4f m, MultiBufferSource buffers, Vector3f right) {
        // Flat vectors along X and Z lay the marker on the ground instead of facing the camera.
        VertexConsumer veil = buffers.m_6299_(GuangmouArt.VEIL);
        Vector3f rightDir = new Vector3f(1, 0, 0);
        Vector3f aheadDir = new Vector3f(0, 0, 1);
        // Lifted 0.06 above the origin, presumably so the marker does not sit exactly in the
        // ground plane.
        Vector3f stamp = new Vector3f(0, 0.06f, 0);

        float fall = 7f;
        float span = 7f;

        // First 7 ticks: the marker builds, open = age/7, so at age 3.5 the disc is half radius
        // (0.65) with half alpha.
        if (age < span) {
            float open = age / span;
            GuangmouArt.ring(m, veil, stamp, rightDir, aheadDir, 1.3f,
                    0.18f, SPIRIT, 0.8f * open);
            GuangmouArt.disc(m, veil, stamp, rightDir, aheadDir, 1.3f * open, SPIRIT, 0.35f * open, 0.05f);
            return;
        }

        float t = age - span;
        // thin is 1 when the strike begins and reaches 0 at t=9, narrowing and dimming the beam
        // and ring.
        float thin = Mth.m_14036_(1f - t / 9f, 0, 1);
        // The beam bottom falls from height 7 to the ground over 1.5 ticks: t=0 gives 7, t=0.75
        // gives 3.5, t≥1.5 gives 0.
        float drop = fall - Math.min(fall, t * fall / 1.5f);

        // Dropping the Y part keeps the beam upright while it turns about the vertical axis toward
        // the camera; half-width goes from 0.42 down to 0.1 as thin reaches 0.
        Vector3f side = new Vector3f(right.x, 0, right.z).normalize().mul(0.32f * thin + 0.1f);
        // Top alpha 0 makes the beam fade out toward height 7 while its falling end stays bright.
        quad(m, veil,
                new Vector3f(side).negate().add(0, drop, 0),
                new Vector3f(side).add(0, drop, 0),
                new Vector3f(side).add(0, fall, 0),
                new Vector3f(side).negate().add(0, fall, 0),
                SPIRIT_CORE, 0.9f * thin, 0f);

        VertexConsumer glow = buffers.m_6299_(GuangmouArt.GLOW);
        Vector3f wideSide = new Vector3f(side).mul(2.6f);
        quad(m, glow,
                new Vector3f(wideSide).negate().add(0, drop, 0),
                new Vector3f(wideSide).add(0, drop, 0),
                new Vector3f(wideSide).add(0, fall, 0),
                new Vector3f(wideSide).negate().add(0, fall, 0),
                SPIRIT, 0.5f * thin, 0f);

        VertexConsumer gone = buffers.m_6299_(GuangmouArt.VEIL);
        // The ring widens by 0.22 per tick, e.g. radius 1.7 at t=5.
        GuangmouArt.ring(m, gone, stamp, rightDir, aheadDir, 0.6f + t * 0.22f,
                0.25f, SPIRIT, 0.8f * thin);
    }

    /** A ball of wind with crossing spinning arcs and leaves circling around it. */
    private void wind(GuangmouSpellEntity spell, float age, Matrix4f m,
                      MultiBufferSource buffers, Vector3f right, Vector3f up) {
        float open = Mth.m_14036_(age / 6f, 0, 1);

        VertexConsumer veil = buffers.m_6299_(GuangmouArt.VEIL);
        Vector3f origin = new Vector3f();

        GuangmouArt.disc(m, veil, origin, right, up, 1.25f * open, 0xA8B4AE, 0.45f, 0f);
        GuangmouArt.disc(m, veil, origin, right, up, 0.6f * open, WIND_COLOR, 0.5f, 0.1f);

        int arcs = 6;
        for (int a = 0; a < arcs; a++) {
            // Angles step by π/6, spreading the six arcs over half a turn (0° to 150°), each a
            // different plane through the ball.
            float angle = a * 3.1415927f / arcs;
            Vector3f base = new Vector3f(Mth.m_14089_(angle), 0, Mth.m_14031_(angle));
            // Even and odd arcs tilt in opposite directions and spin opposite ways, giving the
            // crossing look.
            Vector3f lift = new Vector3f(0, 1, 0).rotateAxis(0.6f * (a % 2 == 0 ? 1 : -1), base.x, base.y, base.z);
            Vector3f helix = new Vector3f(base).cross(lift).normalize();
            // Each arc spins a little faster than the previous: 0.5, 0.58, … 0.9 per tick.
            float phase = age * (0.5f + a * 0.08f) * (a % 2 == 0 ? 1f : -1f);
            arc(m, veil, base, helix, 1.05f * open, phase, 3.4557521f,
                    a % 2 == 0 ? WIND_COLOR : 0x8E9C96, 0.8f);
        }

        for (int i = 0; i < 7; i++) {
            // Seven leaves spaced a seventh of a full turn apart circle together; sway moves each
            // up and down on its own phase.
            float na = age * 0.6f + i * 6.2831855f / 7f;
            float nr = 0.95f;
            float sway = Mth.m_14031_(age * 0.3f + i * 1.7f) * 0.5f;
            Vector3f at = new Vector3f(Mth.m_14089_(na) * nr * open, sway, Mth.m_14031_(na) * nr * open);
            GuangmouArt.leaf(m, veil, at, na + 1.5707964f, 0.4f, 0.16f, LEAF, 0.95f);
        }
    }

    /** Dust swirling on the ground while it builds, then the funnel with leaves carried up it. */
    private void tornado(GuangmouSpellEntity spell, float age, Matrix4f m,
                         MultiBufferSource buffers) {
        VertexConsumer veil = buffers.m_6299_(GuangmouArt.VEIL);
        float rise = 16f;
        float stand = 30f;

        // Before tick 16 only three ground-level dust bands are drawn, their width growing from
        // 0.25 to 0.65 and alpha from 0 to 0.7.
        if (age < rise) {
            float t = age / rise;
            for (int i = 0; i < 3; i++) {
                GuangmouArt.band(m, veil, 0.02f, 1.6f - i * 0.35f, 0.25f + t * 0.4f,
                        age * 0.5f + i * 2f, 3.7699115f, DUST, 0.7f * t);
            }
            return;
        }

        float t = age - rise;
        // strength combines a rise over the first 5 ticks with a fall over the last 6; (30−t)/6
        // reaches 0 at t=30, after which the return below stops all drawing.
        float strength = Mth.m_14036_(t / 5f, 0, 1) * Mth.m_14036_((stand - t) / 6f, 0, 1);
        if (strength <= 0f) return;

        for (int i = 0; i < 10; i++) {
            // Ten levels stacked 0.48·strength apart reach 4.32 at full strength, widening from
            // 0.55 to 1.81 so the funnel opens upward.
            float y = i * 0.48f * strength;
            float radius = 0.55f + i * 0.14f;
            float spin = age * (0.9f - i * 0.03f) + i * 0.9f;
            GuangmouArt.band(m, veil, y, radius, 0.6f, spin, 3.926991f,
                    i < 3 ? DUST : WIND_COLOR, 0.6f * strength);
            // A second, narrower band half a turn behind thickens each level.
            GuangmouArt.band(m, veil, y + 0.2f, radius * 0.8f, 0.5f, spin + 3.1415927f, 2.8274333f,
                    WIND_COLOR, 0.45f * strength);
        }

        for (int i = 0; i < 12; i++) {
            float na = age * 0.7f + i * 6.2831855f / 12f;
            // Each leaf climbs from 0 to 4.5·strength and wraps to the bottom about every 8.3
            // ticks (1/0.12); i·0.37 staggers their heights.
            float y = ((age * 0.12f + i * 0.37f) % 1f) * 4.5f * strength;
            // The leaf orbit widens with height, from 0.6 at the base to 1.95 at 4.5, following
            // the funnel.
            float nr = 0.6f + y * 0.3f;
            GuangmouArt.leaf(m, veil, new Vector3f(Mth.m_14089_(na) * nr, y, Mth.m_14031_(na) * nr),
                    na + 1.5707964f, 0.5f, 0.17f, LEAF, 0.95f * strength);
        }
    }

    /**
     * A glob with a brighter fleck and a short trail of five points, fade stepping 1, 5/6 … 1/3
     * from newest to oldest.
     */
    private void venom(GuangmouSpellEntity spell, float age, Vec3 here, Matrix4f m,
                       MultiBufferSource buffers, Vector3f right, Vector3f up) {
        VertexConsumer veil = buffers.m_6299_(GuangmouArt.VEIL);
        ArrayDeque<Vec3> tail = tail(spell, here, 5);
        int i = 0;
        for (Iterator<Vec3> it = tail.descendingIterator(); it.hasNext(); i++) {
            Vec3 past = it.next().m_82546_(here);
            float fade = 1f - i / 6f;
            GuangmouArt.disc(m, veil, new Vector3f((float) past.f_82479_, (float) past.f_82480_, (float) past.f_82481_),
                    right, up, 0.12f * fade, VENOM_COLOR, 0.6f * fade, 0.1f);
        }
        GuangmouArt.disc(m, veil, new Vector3f(), right, up, 0.32f, VENOM_COLOR, 0.95f, 0.7f);
        GuangmouArt.disc(m, veil, new Vector3f(0, 0.04f, 0), right, up, 0.1f, 0xC8F870, 0.9f, 0.4f);
    }

    /**
     * Appends here only when it has moved more than 0.01 from the newest stored point by the
     * m_82557_ measure, so a still spell keeps one point; oldest points drop from the front past
     * length.
     */
    private ArrayDeque<Vec3> tail(GuangmouSpellEntity spell, Vec3 here, int length) {
        ArrayDeque<Vec3> tail = tails.computeIfAbsent(spell, id -> new ArrayDeque<>());
        Vec3 last = tail.peekLast();
        if (last == null || last.m_82557_(here) > 0.01) {
            tail.addLast(here);
            while (tail.size() > length) tail.removeFirst();
        }
        return tail;
    }

    /** A soft-edged arc swung around an axis, bright in the middle fading at the tips. */
    private static void arc(Matrix4f m, VertexConsumer consumer, Vector3f center, Vector3f axis,
                            float radius, float from, float sweep, int color, float alpha) {
        // Splits the packed colour into 0..1 channels for the vertex calls.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        // Ten segments, each a quad between the outer curve and the same points scaled by 0.78
        // toward the local origin; the inner edge has alpha 0, giving a soft border.
        int parts = 10;
        for (int i = 0; i < parts; i++) {
            float t0 = (float) i / parts;
            float t1 = (float) (i + 1) / parts;
            // Alpha is scaled by m_14031_(t·π) at both ends of each segment, per the doc comment
            // bright mid-arc and fading toward the tips.
            float a0 = alpha * Mth.m_14031_(t0 * 3.1415927f);
            float a1 = alpha * Mth.m_14031_(t1 * 3.1415927f);

            Vector3f p0 = GuangmouArt.point(new Vector3f(), center, axis, from + t0 * sweep, radius);
            Vector3f p1 = GuangmouArt.point(new Vector3f(), center, axis, from + t1 * sweep, radius);
            Vector3f i0 = new Vector3f(p0).mul(0.78f);
            Vector3f i1 = new Vector3f(p1).mul(0.78f);

            consumer.m_252986_(m, p0.x, p0.y, p0.z).m_85950_(r, g, b, a0).m_5752_();
            consumer.m_252986_(m, p1.x, p1.y, p1.z).m_85950_(r, g, b, a1).m_5752_();
            consumer.m_252986_(m, i1.x, i1.y, i1.z).m_85950_(r, g, b, 0f).m_5752_();
            consumer.m_252986_(m, i0.x, i0.y, i0.z).m_85950_(r, g, b, 0f).m_5752_();
        }
    }

    /**
     * Four corners in order a, b, c, d; bottomAlpha colours a and b, topAlpha c and d, so a
     * vertical gradient needs a, b at one end.
     */
    private static void quad(Matrix4f m, VertexConsumer consumer, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                             int color, float bottomAlpha, float topAlpha) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float bl = (color & 0xFF) / 255f;
        consumer.m_252986_(m, a.x, a.y, a.z).m_85950_(r, g, bl, bottomAlpha).m_5752_();
        consumer.m_252986_(m, b.x, b.y, b.z).m_85950_(r, g, bl, bottomAlpha).m_5752_();
        consumer.m_252986_(m, c.x, c.y, c.z).m_85950_(r, g, bl, topAlpha).m_5752_();
        consumer.m_252986_(m, d.x, d.y, d.z).m_85950_(r, g, bl, topAlpha).m_5752_();
    }

    /**
     * The spell geometry carries only positions and colours, so this atlas location is what is
     * returned as the texture.
     */
    @Override
    public ResourceLocation m_5478_(GuangmouSpellEntity spell) {
        return TextureAtlas.f_118259_;
    }
}
