/*
 * Builds a fixed table of 28 keyframed animation clips once, in a static initializer, and returns
 * them by integer index through the public clip(int) lookup. Each clip starts from a builder given
 * its length, gets one rotation channel per named model part through m_232279_, and is finished by
 * m_232282_. The helpers k, s and rot wrap keyframe and channel construction, while roar and
 * tucked add shared multi-part poses at times the caller supplies. CLIPS is private and written
 * only in the static block, so callers get either a built clip or null for an index outside 0–27.
 */
package com.elneren.wukong.client.boss.kangjinloong;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Rotation-only animation clips for the boss model, indexed by action id.
 */
public final class KangJinLoongAnimations {

    /**
     * Indexed by action id; the static block fills every one of the 28 slots, and clip(int)
     * bounds-checks against this length, so a new action id needs this size raised as well as its
     * own assignment.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[28];

    static {
        // Only clip 0 and clip 26 call m_232274_ on their builder, and in both every channel ends
        // on the angles it starts with, e.g. here the jaw goes 2 → 9 at 1.2 s → 2 at 3 s.
        CLIPS[0] = clip(3f).m_232274_()
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0),
                        k(1.5f, 4, 0, 0),
                        k(3f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 2, 0, 0),
                        k(1.2f, 9, 0, 0),
                        k(3f, 2, 0, 0)))
                .m_232279_("fin_l", rot(
                        k(0f, 0, 0, 0),
                        k(1.5f, 4, 0, 5),
                        k(3f, 0, 0, 0)))
                .m_232279_("fin_r", rot(
                        k(0f, 0, 0, 0),
                        k(1.5f, 4, 0, -5),
                        k(3f, 0, 0, 0)))
                .m_232282_();

        // The tuck is held to 2.4 s, and the roar's keys come at 2.6, 2.95, 3.5 and 4 s, so the
        // roar's head and jaw movement fills the last 1.4 s of the 4 s clip.
        CLIPS[1] = roar(
                tucked(clip(4f), 2.4f), 2.6f, 2.95f, 3.5f, 4f).m_232282_();
        // Limbs stay tucked for the full 1.3 s while head and jaw rise to 12 and 14 by 0.4–0.5 s
        // and settle at 10, so the clip ends with both still raised rather than at 0.
        CLIPS[2] = tucked(clip(1.3f), 1.3f)
                .m_232279_("head", rot(k(0f, 0, 0, 0), k(0.4f, 12, 0, 0), k(1.3f, 10, 0, 0)))
                .m_232279_("jaw", rot(k(0f, 0, 0, 0), k(0.5f, 14, 0, 0), k(1.3f, 10, 0, 0)))
                .m_232282_();
        // The left arm reaches -115/-118 at 0.55–0.60 s and falls to -20 by 0.70 s, while the
        // right arm stays at 0 until 0.75 s, peaks at -150/-152 at 1.25–1.32 s and falls to 5 by
        // 1.42 s. The head and jaw s keys at 0.68 and 1.42 s sit just after each fall, and fore_l
        // and fore_r reach 0 at 1.20 and 2.00 s, before the 2.5 s clip length.
        CLIPS[3] = clip(2.5f)
                .m_232279_("arm_l", rot(
                        k(0f, 0, 0, 0),
                        k(0.55f, -115, 10, -30),
                        s(0.60f, -118, 12, -32),
                        s(0.70f, -20, -45, 15),
                        k(0.95f, -10, -30, 5),
                        k(1.60f, 0, 0, 0),
                        k(2.50f, 0, 0, 0)))
                .m_232279_("fore_l", rot(
                        k(0f, 0, 0, 0),
                        k(0.55f, 40, 0, 0),
                        s(0.70f, -10, 0, 0),
                        k(1.20f, 0, 0, 0)))
                .m_232279_("arm_r", rot(
                        k(0f, 0, 0, 0),
                        k(0.75f, 0, 0, 0),
                        k(1.25f, -150, 0, 20),
                        s(1.32f, -152, 0, 22),
                        s(1.42f, 5, 0, 5),
                        k(1.80f, 0, 0, 0),
                        k(2.50f, 0, 0, 0)))
                .m_232279_("fore_r", rot(
                        k(0f, 0, 0, 0),
                        k(1.25f, 50, 0, 0),
                        s(1.42f, -25, 0, 0),
                        k(2.00f, 0, 0, 0)))
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0),
                        k(0.55f, -10, 12, 0),
                        s(0.68f, 12, -15, 0),
                        k(1.20f, -12, 0, 0),
                        s(1.42f, 18, 0, 0),
                        k(2.00f, 8, 0, 0),
                        k(2.50f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0),
                        k(0.55f, 10, 0, 0),
                        s(0.68f, 32, 0, 0),
                        k(1.00f, 6, 0, 0),
                        k(1.30f, 12, 0, 0),
                        s(1.42f, 40, 0, 0),
                        k(1.90f, 8, 0, 0),
                        k(2.50f, 2, 0, 0)))
                .m_232282_();
        // The right arm climbs to -160 by 0.70 s, an s key keeps it near there at 0.78 s, and by
        // 0.85 s it is at -60; head and jaw turn on that same 0.85 s key (head -15 → 15, jaw 15 →
        // 42).
        CLIPS[4] = clip(1.7f)
                .m_232279_("arm_r", rot(
                        k(0f, 0, 0, 0),
                        k(0.70f, -160, 0, 25),
                        s(0.78f, -162, 0, 25),
                        s(0.85f, -60, 0, -10),
                        k(1.20f, -40, 0, 0),
                        k(1.70f, 0, 0, 0)))
                .m_232279_("fore_r", rot(
                        k(0f, 0, 0, 0),
                        k(0.70f, 30, 0, 0),
                        s(0.85f, -20, 0, 0),
                        k(1.70f, 0, 0, 0)))
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0),
                        k(0.70f, -15, 0, 0),
                        s(0.85f, 15, 0, 0),
                        k(1.70f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0),
                        k(0.70f, 15, 0, 0),
                        s(0.85f, 42, 0, 0),
                        k(1.70f, 4, 0, 0)))
                .m_232282_();
        // With the limbs tucked, the head pulls back to -25 at 0.4 s, pitches to 20 at 0.9 s and
        // returns to 0 at 1.2 s.
        CLIPS[5] = tucked(clip(1.2f), 1.2f)
                .m_232279_("head", rot(k(0f, 0, 0, 0), k(0.4f, -25, 0, 0), k(0.9f, 20, 0, 0), k(1.2f, 0, 0, 0)))
                .m_232279_("jaw", rot(k(0f, 0, 0, 0), k(0.5f, 30, 0, 0), k(1.2f, 10, 0, 0)))
                .m_232282_();
        // Head and jaw place their s keys at 1.0 s, the same time the fins reach their extremes;
        // left and right arms differ only in the sign of z (-25 and 25).
        CLIPS[6] = clip(2.8f)
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0), k(0.6f, -12, 0, 0), s(1.0f, 14, 0, 0), k(1.4f, 8, 0, 0), k(2.8f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0), k(0.6f, 20, 0, 0), s(1.0f, 44, 0, 0), k(1.5f, 10, 0, 0), k(2.8f, 2, 0, 0)))
                .m_232279_("arm_l", rot(
                        k(0f, 0, 0, 0), k(0.8f, -40, 0, -25), k(1.1f, -20, 0, -20), k(2.8f, 0, 0, 0)))
                .m_232279_("arm_r", rot(
                        k(0f, 0, 0, 0), k(0.8f, -40, 0, 25), k(1.1f, -20, 0, 20), k(2.8f, 0, 0, 0)))
                .m_232279_("fin_l", rot(k(0f, 0, 0, 0), k(1.0f, -8, 0, 14), k(2.8f, 0, 0, 0)))
                .m_232279_("fin_r", rot(k(0f, 0, 0, 0), k(1.0f, -8, 0, -14), k(2.8f, 0, 0, 0)))
                .m_232282_();
        // The arms never return to 0 here: at 1.5 s they are still at -20 with z of ±20, and the
        // head ends at 6.
        CLIPS[7] = clip(1.5f)
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0), k(0.4f, -10, 0, 0), k(0.6f, 10, 0, 0), k(1.5f, 6, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0), k(0.4f, 26, 0, 0), k(1.0f, 12, 0, 0), k(1.5f, 6, 0, 0)))
                .m_232279_("arm_l", rot(k(0f, 0, 0, 0), k(0.4f, -30, 0, -30), k(1.5f, -20, 0, -20)))
                .m_232279_("arm_r", rot(k(0f, 0, 0, 0), k(0.4f, -30, 0, 30), k(1.5f, -20, 0, 20)))
                .m_232282_();
        // Uses the cfin parts instead of fin; the jaw goes from 6 to 48 between the k key at 0.45
        // s and the s key at 0.55 s, stays near 45 until 1.3 s, then closes to 4.
        CLIPS[8] = clip(1.6f)
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0), k(0.45f, -22, 0, 0), s(0.55f, 6, 0, 0), k(1.3f, 4, 0, 0), k(1.6f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0), k(0.45f, 6, 0, 0), s(0.55f, 48, 0, 0), k(1.3f, 45, 0, 0), k(1.6f, 4, 0, 0)))
                .m_232279_("cfin_l", rot(k(0f, 0, 0, 0), k(0.55f, -25, 0, -20), k(1.6f, 0, 0, 0)))
                .m_232279_("cfin_r", rot(k(0f, 0, 0, 0), k(0.55f, -25, 0, 20), k(1.6f, 0, 0, 0)))
                .m_232282_();
        // The fins hold -25 from 0.5 to 1.3 s, the same window in which the jaw stays open between
        // 30 and 26.
        CLIPS[9] = tucked(clip(2f), 2f)
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0), k(0.35f, -22, 0, 0), s(0.45f, 8, 0, 0), k(1.3f, 6, 0, 0), k(2.0f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0), k(0.35f, 30, 0, 0), k(1.3f, 26, 0, 0), k(2.0f, 4, 0, 0)))
                .m_232279_("fin_l", rot(k(0f, 0, 0, 0), k(0.5f, -25, 0, -8), k(1.3f, -25, 0, -8), k(2.0f, 0, 0, 0)))
                .m_232279_("fin_r", rot(k(0f, 0, 0, 0), k(0.5f, -25, 0, 8), k(1.3f, -25, 0, 8), k(2.0f, 0, 0, 0)))
                .m_232282_();
        // Head 6 and jaw 14 are reached at 0.5 s and held to the end, so both finish off 0 while
        // the limbs stay tucked.
        CLIPS[10] = tucked(clip(2f), 2f)
                .m_232279_("head", rot(k(0f, 0, 0, 0), k(0.5f, 6, 0, 0), k(2.0f, 6, 0, 0)))
                .m_232279_("jaw", rot(k(0f, 0, 0, 0), k(0.5f, 14, 0, 0), k(2.0f, 14, 0, 0)))
                .m_232282_();
        // Roar that starts almost at once: rise at 0.15 s, peak at 0.40 s, hold until 1.40 s, back
        // to 0 at 2.00 s, leaving the last 0.3 s of the 2.3 s clip without further keys.
        CLIPS[11] = roar(
                clip(2.3f), 0.15f, 0.40f, 1.40f, 2.00f).m_232282_();
        // Two s keys 0.07 s apart (0.55 and 0.62 s) take the jaw from 52 to -2 and the head from 6
        // to 16 within that short window.
        CLIPS[12] = clip(1.3f)
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0),
                        k(0.4f, -16, 0, 0),
                        s(0.55f, 6, 0, 0),
                        s(0.62f, 16, 0, 0),
                        k(0.9f, 4, 0, 0),
                        k(1.3f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0),
                        k(0.4f, 48, 0, 0),
                        s(0.55f, 52, 0, 0),
                        s(0.62f, -2, 0, 0),
                        k(0.9f, 8, 0, 0),
                        k(1.3f, 4, 0, 0)))
                .m_232279_("arm_l", rot(k(0f, 0, 0, 0), k(0.5f, 40, 0, 0), k(1.3f, 0, 0, 0)))
                .m_232279_("arm_r", rot(k(0f, 0, 0, 0), k(0.5f, 40, 0, 0), k(1.3f, 0, 0, 0)))
                .m_232282_();
        // Compressed roar whose end key falls exactly on the 1.2 s clip length.
        CLIPS[13] = roar(
                clip(1.2f), 0.10f, 0.35f, 1.00f, 1.20f).m_232282_();
        // Ends on head 12 and jaw 24, the angles clip 15 starts from; the arms end at 30 and clip
        // 15's tuck starts them from 0 instead.
        CLIPS[14] = clip(0.7f)
                .m_232279_("head", rot(k(0f, 0, 0, 0), k(0.7f, 12, 0, 0)))
                .m_232279_("jaw", rot(k(0f, 4, 0, 0), k(0.7f, 24, 0, 0)))
                .m_232279_("arm_l", rot(k(0f, 0, 0, 0), k(0.7f, 30, 0, 0)))
                .m_232279_("arm_r", rot(k(0f, 0, 0, 0), k(0.7f, 30, 0, 0)))
                .m_232282_();
        // The jaw opens from 24 to 56 by 0.2 s and the head drops from 12 to 4 by 0.3 s, both held
        // to 0.8 s; head 4 and jaw 56 are the angles clip 17 starts from.
        CLIPS[15] = tucked(clip(0.8f), 0.8f)
                .m_232279_("head", rot(k(0f, 12, 0, 0), k(0.3f, 4, 0, 0), k(0.8f, 4, 0, 0)))
                .m_232279_("jaw", rot(k(0f, 24, 0, 0), k(0.2f, 56, 0, 0), k(0.8f, 56, 0, 0)))
                .m_232279_("fin_l", rot(k(0f, 0, 0, 0), k(0.3f, -30, 0, -10), k(0.8f, -30, 0, -10)))
                .m_232279_("fin_r", rot(k(0f, 0, 0, 0), k(0.3f, -30, 0, 10), k(0.8f, -30, 0, 10)))
                .m_232282_();
        // The jaw starts already at 50 and an s key brings it to 14 by 0.10 s; it then alternates
        // between about 10 and 18 while the head's z swings between 14 and -14, and a second s key
        // at 1.62 s reopens the jaw to 50.
        CLIPS[16] = clip(2f)
                .m_232279_("jaw", rot(
                        k(0f, 50, 0, 0), s(0.10f, 14, 0, 0), k(0.5f, 16, 0, 0), k(0.8f, 10, 0, 0),
                        k(1.1f, 18, 0, 0), k(1.4f, 10, 0, 0), k(1.55f, 16, 0, 0),
                        s(1.62f, 50, 0, 0), k(2.0f, 8, 0, 0)))
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0), k(0.5f, 10, 0, 14), k(0.8f, 10, 0, -14), k(1.1f, 10, 0, 14),
                        k(1.4f, 10, 0, -10), s(1.62f, -15, 0, 0), k(2.0f, 0, 0, 0)))
                .m_232279_("arm_l", rot(k(0f, 0, 0, 0), k(0.3f, -40, 0, -10), k(1.5f, -40, 0, -10), k(2f, 0, 0, 0)))
                .m_232279_("arm_r", rot(k(0f, 0, 0, 0), k(0.3f, -40, 0, 10), k(1.5f, -40, 0, 10), k(2f, 0, 0, 0)))
                .m_232282_();
        // Starts at jaw 56 and head 4, the final angles of clip 15, and an s key closes the jaw to
        // 0 by 0.15 s.
        CLIPS[17] = clip(0.9f)
                .m_232279_("jaw", rot(k(0f, 56, 0, 0), s(0.15f, 0, 0, 0), k(0.9f, 6, 0, 0)))
                .m_232279_("head", rot(k(0f, 4, 0, 0), k(0.4f, -10, 0, 0), k(0.9f, 0, 0, 0)))
                .m_232282_();
        // Ends on head 8 and jaw 6, the angles clip 19 starts from.
        CLIPS[18] = clip(0.8f)
                .m_232279_("head", rot(k(0f, 0, 0, 0), k(0.8f, 8, 0, 0)))
                .m_232279_("jaw", rot(k(0f, 0, 0, 0), k(0.8f, 6, 0, 0)))
                .m_232282_();
        // Between the k key at 0.6 s and the s key at 0.7 s the jaw goes 16 → 52 and the head -24
        // → 4; the jaw then stays near 50 until 2.3 s before closing to 4.
        CLIPS[19] = clip(2.7f)
                .m_232279_("head", rot(
                        k(0f, 8, 0, 0), k(0.6f, -24, 0, 0), s(0.7f, 4, 0, 0), k(2.3f, 6, 0, 0), k(2.7f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 6, 0, 0), k(0.6f, 16, 0, 0), s(0.7f, 52, 0, 0), k(2.3f, 50, 0, 0), k(2.7f, 4, 0, 0)))
                .m_232279_("fin_l", rot(k(0f, 0, 0, 0), k(0.6f, -12, 0, 18), k(2.3f, -12, 0, 16), k(2.7f, 0, 0, 0)))
                .m_232279_("fin_r", rot(k(0f, 0, 0, 0), k(0.6f, -12, 0, -18), k(2.3f, -12, 0, -16), k(2.7f, 0, 0, 0)))
                .m_232279_("cfin_l", rot(k(0f, 0, 0, 0), k(0.7f, -30, 0, -20), k(2.3f, -30, 0, -20), k(2.7f, 0, 0, 0)))
                .m_232279_("cfin_r", rot(k(0f, 0, 0, 0), k(0.7f, -30, 0, 20), k(2.3f, -30, 0, 20), k(2.7f, 0, 0, 0)))
                .m_232282_();
        // After a -30 pull at 0.3 s the head alternates between 10 and -10 every 0.25 s up to 1.5
        // s; every channel here uses plain k keys.
        CLIPS[20] = clip(2.5f)
                .m_232279_("head", rot(
                        k(0f, 0, 0, 0),
                        k(0.3f, -30, 0, 0),
                        k(0.5f, 10, 0, 0),
                        k(0.75f, -10, 0, 0),
                        k(1.0f, 10, 0, 0),
                        k(1.25f, -10, 0, 0),
                        k(1.5f, 10, 0, 0),
                        k(1.8f, -6, 0, 0),
                        k(2.5f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0),
                        k(0.3f, 44, 0, 0),
                        k(0.6f, 18, 0, 0),
                        k(1.5f, 22, 0, 0),
                        k(2.5f, 4, 0, 0)))
                .m_232279_("fin_l", rot(
                        k(0f, 0, 0, 0),
                        k(0.3f, -10, 0, 16),
                        k(2.0f, -8, 0, 12),
                        k(2.5f, 0, 0, 0)))
                .m_232279_("fin_r", rot(
                        k(0f, 0, 0, 0),
                        k(0.3f, -10, 0, -16),
                        k(2.0f, -8, 0, -12),
                        k(2.5f, 0, 0, 0)))
                .m_232282_();
        // Adds only a slow head drop to -12, held as the end angle; clip 22 starts its head from
        // that same -12.
        CLIPS[21] = tucked(clip(1.2f), 1.2f)
                .m_232279_("head", rot(k(0f, 0, 0, 0), k(1.2f, -12, 0, 0)))
                .m_232282_();
        // Head alternates -26/-10 and jaw 40/14 on keys 0.8 s apart (0.6, 1.4, 2.2, 3.0, 3.8 s);
        // the arms hold their pose from 0.5 s, and the fins keep their z of ±14 for all 4.5 s.
        CLIPS[22] = clip(4.5f)
                .m_232279_("head", rot(
                        k(0f, -12, 0, 0),
                        k(0.6f, -26, 0, 0),
                        k(1.4f, -10, 0, 0),
                        k(2.2f, -26, 0, 0),
                        k(3.0f, -10, 0, 0),
                        k(3.8f, -26, 0, 0),
                        k(4.5f, -10, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 10, 0, 0),
                        k(0.6f, 40, 0, 0),
                        k(1.4f, 14, 0, 0),
                        k(2.2f, 40, 0, 0),
                        k(3.0f, 14, 0, 0),
                        k(3.8f, 40, 0, 0),
                        k(4.5f, 10, 0, 0)))
                .m_232279_("arm_l", rot(
                        k(0f, 0, 0, 0),
                        k(0.5f, -40, 0, -30),
                        k(4.5f, -40, 0, -30)))
                .m_232279_("arm_r", rot(
                        k(0f, 0, 0, 0),
                        k(0.5f, -40, 0, 30),
                        k(4.5f, -40, 0, 30)))
                .m_232279_("fin_l", rot(k(0f, 0, 0, 14), k(4.5f, 0, 0, 14)))
                .m_232279_("fin_r", rot(k(0f, 0, 0, -14), k(4.5f, 0, 0, -14)))
                .m_232282_();
        // Starts from the head angle -10 that clip 22 ends on and rises to 4 over 1.2 s while the
        // limbs tuck.
        CLIPS[23] = tucked(clip(1.2f), 1.2f)
                .m_232279_("head", rot(k(0f, -10, 0, 0), k(1.2f, 4, 0, 0)))
                .m_232282_();
        // Roar delayed to 0.85 s: peak at 1.05 s, hold until 2.10 s, back to 0 at 2.50 s, the clip
        // length.
        CLIPS[24] = roar(
                clip(2.5f), 0.85f, 1.05f, 2.10f, 2.50f).m_232282_();
        // Every channel ends on the angles clip 26 holds and clip 27 starts from, e.g. head (12,
        // 0, 28) and arm_l (-60, 0, -50).
        CLIPS[25] = clip(1f)
                .m_232279_("head", rot(k(0f, 0, 0, 0), k(0.4f, -15, 0, -10), k(1f, 12, 0, 28)))
                .m_232279_("jaw", rot(k(0f, 0, 0, 0), k(0.4f, 40, 0, 0), k(1f, 22, 0, 0)))
                .m_232279_("arm_l", rot(k(0f, 0, 0, 0), k(1f, -60, 0, -50)))
                .m_232279_("arm_r", rot(k(0f, 0, 0, 0), k(1f, -30, 0, 60)))
                .m_232279_("leg_l", rot(k(0f, 0, 0, 0), k(1f, -30, 0, -45)))
                .m_232279_("leg_r", rot(k(0f, 0, 0, 0), k(1f, 10, 0, 50)))
                .m_232279_("fin_l", rot(k(0f, 0, 0, 0), k(1f, -20, 0, -10)))
                .m_232279_("fin_r", rot(k(0f, 0, 0, 0), k(1f, -20, 0, 20)))
                .m_232282_();
        // Holds clip 25's end pose with small drifts, such as head z 28 → 30 at 2 s and arm_r
        // (-35, 0, 55) at 3 s, each back to its start value by 4 s.
        CLIPS[26] = clip(4f).m_232274_()
                .m_232279_("head", rot(
                        k(0f, 12, 0, 28),
                        k(2f, 14, 0, 30),
                        k(4f, 12, 0, 28)))
                .m_232279_("jaw", rot(
                        k(0f, 22, 0, 0),
                        k(1f, 26, 0, 0),
                        k(2.6f, 18, 0, 0),
                        k(4f, 22, 0, 0)))
                .m_232279_("arm_l", rot(
                        k(0f, -60, 0, -50),
                        k(2f, -55, 0, -48),
                        k(4f, -60, 0, -50)))
                .m_232279_("arm_r", rot(
                        k(0f, -30, 0, 60),
                        k(3f, -35, 0, 55),
                        k(4f, -30, 0, 60)))
                .m_232279_("leg_l", rot(
                        k(0f, -30, 0, -45),
                        k(4f, -30, 0, -45)))
                .m_232279_("leg_r", rot(
                        k(0f, 10, 0, 50),
                        k(4f, 10, 0, 50)))
                .m_232279_("fin_l", rot(
                        k(0f, -20, 0, -10),
                        k(4f, -20, 0, -10)))
                .m_232279_("fin_r", rot(
                        k(0f, -20, 0, 20),
                        k(4f, -20, 0, 20)))
                .m_232282_();
        // Starts from that same pose and brings every part to 0 by 1.2 s except the jaw, which
        // ends at 4; on the way the head pulls to -30 at 0.3 s.
        CLIPS[27] = clip(1.2f)
                .m_232279_("head", rot(
                        k(0f, 12, 0, 28),
                        k(0.3f, -30, 0, 0),
                        k(0.7f, -24, 0, 0),
                        k(1.2f, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 22, 0, 0),
                        k(0.3f, 48, 0, 0),
                        k(0.7f, 40, 0, 0),
                        k(1.2f, 4, 0, 0)))
                .m_232279_("arm_l", rot(
                        k(0f, -60, 0, -50),
                        k(0.5f, -40, 0, -30),
                        k(1.2f, 0, 0, 0)))
                .m_232279_("arm_r", rot(
                        k(0f, -30, 0, 60),
                        k(0.5f, -40, 0, 30),
                        k(1.2f, 0, 0, 0)))
                .m_232279_("leg_l", rot(
                        k(0f, -30, 0, -45),
                        k(1.2f, 0, 0, 0)))
                .m_232279_("leg_r", rot(
                        k(0f, 10, 0, 50),
                        k(1.2f, 0, 0, 0)))
                .m_232279_("fin_l", rot(
                        k(0f, -20, 0, -10),
                        k(0.3f, -10, 0, 18),
                        k(1.2f, 0, 0, 0)))
                .m_232279_("fin_r", rot(
                        k(0f, -20, 0, 20),
                        k(0.3f, -10, 0, -18),
                        k(1.2f, 0, 0, 0)))
                .m_232282_();
    }

    // ----- helpers -----

    private static Keyframe k(float t, float x, float y, float z) {
        // k and s differ only in the interpolation constant given to Keyframe; the three angles
        // pass through KeyframeAnimations.m_253186_, and t is the key time in the same units as
        // the clip length.
        return new Keyframe(t,
                KeyframeAnimations.m_253186_(x, y, z),
                AnimationChannel.Interpolations.f_232230_);
    }

    private static Keyframe s(float t, float x, float y, float z) {
        // Only clips 3, 4, 6, 8, 9, 12, 16, 17 and 19 use s keys; roar and tucked build theirs
        // with k alone.
        return new Keyframe(t,
                KeyframeAnimations.m_253186_(x, y, z),
                AnimationChannel.Interpolations.f_232229_);
    }

    private static AnimationChannel rot(Keyframe... keys) {
        // Every channel in this class uses this one target constant, which is what makes the clips
        // rotation-only as the class comment says.
        return new AnimationChannel(AnimationChannel.Targets.f_232251_, keys);
    }

    private static AnimationDefinition.Builder clip(float seconds) {
        // Takes a float so that calls with float literals such as clip(2f) resolve here; an int
        // argument such as clip(2) would select the public clip(int) lookup instead, which returns
        // a finished definition, not a builder.
        return AnimationDefinition.Builder.m_232275_(seconds);
    }

    private static AnimationDefinition.Builder roar(AnimationDefinition.Builder b,
                                                    float from, float peak, float hold, float end) {
        // Keys are placed at the caller's times, and each caller passes from < peak < hold < end
        // so every channel stays in time order. The head goes 0 → 8 at from → -32 at peak → -28 at
        // hold → 0 at end, and the jaw stays 0 until from, opens to 50 at peak and ends at 4. The
        // fin, cfin and arm channels have no from key and move straight from 0 at time 0 toward
        // their peak values, e.g. in clip 24 the arms take 1.05 s to reach (-50, 0, ±35).
        return b.m_232279_("head", rot(
                        k(0f, 0, 0, 0),
                        k(from, 8, 0, 0),
                        k(peak, -32, 0, 0),
                        k(hold, -28, 0, 0),
                        k(end, 0, 0, 0)))
                .m_232279_("jaw", rot(
                        k(0f, 0, 0, 0),
                        k(from, 0, 0, 0),
                        k(peak, 50, 0, 0),
                        k(hold, 46, 0, 0),
                        k(end, 4, 0, 0)))
                .m_232279_("fin_l", rot(k(0f, 0, 0, 0), k(peak, -10, 0, 18), k(hold, -10, 0, 16), k(end, 0, 0, 0)))
                .m_232279_("fin_r", rot(k(0f, 0, 0, 0), k(peak, -10, 0, -18), k(hold, -10, 0, -16), k(end, 0, 0, 0)))
                .m_232279_("cfin_l", rot(k(0f, 0, 0, 0), k(peak, -20, 0, -20), k(end, 0, 0, 0)))
                .m_232279_("cfin_r", rot(k(0f, 0, 0, 0), k(peak, -20, 0, 20), k(end, 0, 0, 0)))
                .m_232279_("arm_l", rot(
                        k(0f, 0, 0, 0),
                        k(peak, -50, 0, -35),
                        k(hold, -45, 0, -30),
                        k(end, 0, 0, 0)))
                .m_232279_("arm_r", rot(
                        k(0f, 0, 0, 0),
                        k(peak, -50, 0, 35),
                        k(hold, -45, 0, 30),
                        k(end, 0, 0, 0)));
    }

    private static AnimationDefinition.Builder tucked(AnimationDefinition.Builder b, float seconds) {
        // Arms go to (55, 0, ±8) and legs to 45 by 0.3 s and hold until seconds. Every caller
        // passes 0.8 s or more, so the held key stays after the 0.3 s key.
        return b.m_232279_("arm_l", rot(
                        k(0f, 0, 0, 0),
                        k(0.3f, 55, 0, 8),
                        k(seconds, 55, 0, 8)))
                .m_232279_("arm_r", rot(
                        k(0f, 0, 0, 0),
                        k(0.3f, 55, 0, -8),
                        k(seconds, 55, 0, -8)))
                .m_232279_("leg_l", rot(
                        k(0f, 0, 0, 0),
                        k(0.3f, 45, 0, 0),
                        k(seconds, 45, 0, 0)))
                .m_232279_("leg_r", rot(
                        k(0f, 0, 0, 0),
                        k(0.3f, 45, 0, 0),
                        k(seconds, 45, 0, 0)));
    }

    public static AnimationDefinition clip(int action) {
        // Negative or too-large ids give null instead of throwing, so callers must check the
        // result before playing it.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Private and empty so no instance is made from outside; every member is static.
     */
    private KangJinLoongAnimations() {
    }
}
