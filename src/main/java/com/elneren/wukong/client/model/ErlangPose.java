/*
 * Holds one skeleton snapshot as a fixed float array of COUNT channels, addressed by the index
 * constants, plus two int fields for where the spear hangs and whether the sword is out. Every
 * builder method copies the receiver and returns the changed copy, so shared poses such as the
 * stance constants can be chained from without being altered. copy() and set() move whole
 * snapshots, clear() restores the constructor's defaults, and lerp() and blend() mix two snapshots
 * into a caller-supplied output, blend() taking angle channels the short way round.
 */
package com.elneren.wukong.client.model;

import java.util.Arrays;

import net.minecraft.util.Mth;

/**
 * 骨骼快照 = 关节角集合。一帧里某块骨的旋转 / 平移，全塞这儿。
 * 各通道在内存里是独立 float，但 lerp() 能把每个一键插过。
 * 布局：0-6 根 · 7-9 躯干 · 10-12 头 · 13-16 右臂 · 17-20 左臂 · 21-24 右腿 · 25-28 左腿 · 29-40 武器 · 41 眼神 · 42 标志 · 43 剑光 · 44 渐隐 · 45-46 表情 · 47-48 持法。
 */
public final class ErlangPose {

    /* ---- 整体变换 ---- */
    public static final int UP = 0;
    public static final int FORWARD = 1;
    public static final int RIGHT = 2;
    public static final int PITCH = 3;
    public static final int SPIN = 4;
    public static final int ROLL = 5;
    public static final int GROUND = 6;

    /* ---- 躯干：前倾 / 转腰 / 侧倾 ---- */
    public static final int TORSO_X = 7;
    public static final int TORSO_Y = 8;
    public static final int TORSO_Z = 9;

    /* ---- 头：低头 / 转头 / 歪头 ---- */
    public static final int HEAD_X = 10;
    public static final int HEAD_Y = 11;
    public static final int HEAD_Z = 12;

    /* ---- 右臂：肩 / 手臂横出 / 肘 ---- */
    public static final int R_ARM_X = 13;
    public static final int R_ARM_Y = 14;
    public static final int R_ARM_OUT = 15;
    public static final int R_ELBOW = 16;

    /* ---- 左臂：同右边 ---- */
    public static final int L_ARM_X = 17;
    public static final int L_ARM_Y = 18;
    public static final int L_ARM_OUT = 19;
    public static final int L_ELBOW = 20;

    /* ---- 右腿：髋关节 / 腿横出 / 膝 ---- */
    public static final int R_LEG_X = 21;
    public static final int R_LEG_Y = 22;
    public static final int R_LEG_OUT = 23;
    public static final int R_KNEE = 24;

    /* ---- 左腿：同右边 ---- */
    public static final int L_LEG_X = 25;
    public static final int L_LEG_Y = 26;
    public static final int L_LEG_OUT = 27;
    public static final int L_KNEE = 28;

    /* ---- 武器 ---- */
    public static final int SPEAR_X = 29;
    public static final int SPEAR_Y = 30;
    public static final int SPEAR_Z = 31;
    /** 长棍沿手滑动的位置。 */
    public static final int SPEAR_SLIDE = 32;
    public static final int SPEAR_TWIRL = 33;
    public static final int SPEAR_UP = 34;
    public static final int SPEAR_FORWARD = 35;
    public static final int SPEAR_RIGHT = 36;
    public static final int SWORD_X = 37;
    public static final int SWORD_Y = 38;
    public static final int SWORD_Z = 39;
    /**
     * Swing trail strength; ErlangAnimations.maxTrail takes the largest value over recent ticks.
     */
    public static final int TRAIL = 40;

    /* ---- 眼神、标志、剑光 ---- */
    public static final int EYE = 41;
    public static final int SIGN = 42;
    public static final int SWORD_GLOW = 43;
    /** 渐隐程度。 */
    public static final int FADE = 44;

    /* ---- 表情：视线跟随、闪光 ---- */
    public static final int LOOK = 45;
    public static final int GLINT = 46;

    /* ---- 持法：0=一手 1=双手，GRIP_AT=沿长棍的托位 ---- */
    public static final int GRIP = 47;
    public static final int GRIP_AT = 48;

    /**
     * Size of v and the bound of every copy and mix loop, so any new channel needs an index below
     * it.
     */
    public static final int COUNT = 49;

    /* ---- 长棍挂在哪只手 ---- */
    public static final int SPEAR_RIGHT_HAND = 0;
    public static final int SPEAR_LEFT_HAND = 1;
    /**
     * Anchor set by spearAt, placing the spear relative to the root with SPEAR_UP, SPEAR_FORWARD
     * and SPEAR_RIGHT.
     */
    public static final int SPEAR_ROOT = 2;
    /** 不显示长棍。 */
    public static final int SPEAR_HIDDEN = 3;

    /* ---- 剑：入鞘 / 拔出 ---- */
    public static final int SWORD_SHEATHED = 0;
    /**
     * swordHand in ErlangAnimations leaves a pose alone once sword holds this value.
     */
    public static final int SWORD_DRAWN = 1;

    /**
     * The array reference is fixed, but set, clear, lerp and blend write its contents in place.
     */
    public final float[] v = new float[COUNT];
    /** 长棍挂在哪只手。 */
    public int spear = SPEAR_RIGHT_HAND;
    /** 剑是否拔出。 */
    public int sword = SWORD_SHEATHED;

    /**
     * Every channel starts at 0 except LOOK and GROUND, which start at 1.
     */
    public ErlangPose() {
        this.v[LOOK] = 1;
        this.v[GROUND] = 1;
    }

    /**
     * Deep copy: the new pose gets its own array, so edits to either do not reach the other.
     */
    public ErlangPose copy() {
        ErlangPose out = new ErlangPose();
        System.arraycopy(this.v, 0, out.v, 0, COUNT);
        out.spear = this.spear;
        out.sword = this.sword;
        return out;
    }

    /**
     * Copies every channel and both int fields into this pose's own array; no reference to other
     * is kept.
     */
    public void set(ErlangPose other) {
        System.arraycopy(other.v, 0, this.v, 0, COUNT);
        this.spear = other.spear;
        this.sword = other.sword;
    }

    /**
     * Returns the pose to the same state a fresh constructor gives.
     */
    public void clear() {
        Arrays.fill(this.v, 0);
        this.v[LOOK] = 1;
        this.v[GROUND] = 1;
        this.spear = SPEAR_RIGHT_HAND;
        this.sword = SWORD_SHEATHED;
    }

    /* ---- 数学 ---- */

    /** out = 插值：t=0 全是 a，t=1 全是 b。 */
    public static ErlangPose lerp(ErlangPose a, ErlangPose b, float t, ErlangPose out) {
        for (int i = 0; i < COUNT; i++) {
            out.v[i] = Mth.m_14179_(t, a.v[i], b.v[i]);
        }
        // The int fields cannot be mixed, so they switch at the halfway point; t 0.4 keeps a's
        // spear anchor and sword state, t 0.5 takes b's.
        out.spear = t < 0.5f ? a.spear : b.spear;
        out.sword = t < 0.5f ? a.sword : b.sword;
        return out;
    }

    /** 这些通道是角度，混合时按最短路径插值，不绕远圈。 */
    private static final int[] TURNS = {
        PITCH, SPIN, ROLL, SPEAR_X, SPEAR_Y, SPEAR_Z, SPEAR_TWIRL, SWORD_X, SWORD_Y, SWORD_Z
    };

    /**
     * Runs the plain lerp first, then rewrites the TURNS channels along the shorter turn; example
     * SPEAR_Y from 170 to -170 at t 0.5: lerp gives 0, this gives 180.
     */
    public static ErlangPose blend(ErlangPose a, ErlangPose b, float t, ErlangPose out) {
        lerp(a, b, t, out);
        for (int i : TURNS) {
            out.v[i] = a.v[i] + Mth.m_14177_(b.v[i] - a.v[i]) * t;
        }
        return out;
    }

    /**
     * Base of the single-channel builders; the receiver is left unchanged.
     */
    public ErlangPose with(int channel, float value) {
        ErlangPose out = this.copy();
        out.v[channel] = value;
        return out;
    }

    /* ---- 帧设置 ---- */

    public ErlangPose root(float up, float forward, float pitch, float spin, float roll) {
        // Sets five root channels and leaves RIGHT and GROUND as they were.
        ErlangPose out = this.copy();
        out.v[UP] = up;
        out.v[FORWARD] = forward;
        out.v[PITCH] = pitch;
        out.v[SPIN] = spin;
        out.v[ROLL] = roll;
        return out;
    }

    public ErlangPose up(float v) {
        return this.with(UP, v);
    }

    public ErlangPose forward(float v) {
        return this.with(FORWARD, v);
    }

    public ErlangPose spin(float v) {
        return this.with(SPIN, v);
    }

    public ErlangPose pitch(float v) {
        return this.with(PITCH, v);
    }

    public ErlangPose roll(float v) {
        return this.with(ROLL, v);
    }

    public ErlangPose airborne() {
        return this.with(GROUND, 0);
    }

    public ErlangPose grounded() {
        return this.with(GROUND, 1);
    }

    public ErlangPose torso(float x, float y, float z) {
        ErlangPose out = this.copy();
        out.v[TORSO_X] = x;
        out.v[TORSO_Y] = y;
        out.v[TORSO_Z] = z;
        return out;
    }

    public ErlangPose head(float x, float y, float z) {
        ErlangPose out = this.copy();
        out.v[HEAD_X] = x;
        out.v[HEAD_Y] = y;
        out.v[HEAD_Z] = z;
        return out;
    }

    /**
     * The local is named p because the parameter out holds the arm's outward angle.
     */
    public ErlangPose armR(float x, float y, float out, float elbow) {
        ErlangPose p = this.copy();
        p.v[R_ARM_X] = x;
        p.v[R_ARM_Y] = y;
        p.v[R_ARM_OUT] = out;
        p.v[R_ELBOW] = elbow;
        return p;
    }

    public ErlangPose armL(float x, float y, float out, float elbow) {
        ErlangPose p = this.copy();
        p.v[L_ARM_X] = x;
        p.v[L_ARM_Y] = y;
        p.v[L_ARM_OUT] = out;
        p.v[L_ELBOW] = elbow;
        return p;
    }

    public ErlangPose legR(float x, float y, float out, float knee) {
        ErlangPose p = this.copy();
        p.v[R_LEG_X] = x;
        p.v[R_LEG_Y] = y;
        p.v[R_LEG_OUT] = out;
        p.v[R_KNEE] = knee;
        return p;
    }

    public ErlangPose legL(float x, float y, float out, float knee) {
        ErlangPose p = this.copy();
        p.v[L_LEG_X] = x;
        p.v[L_LEG_Y] = y;
        p.v[L_LEG_OUT] = out;
        p.v[L_KNEE] = knee;
        return p;
    }

    /** 长棍挂在手里的姿态（右手 / 左手）。 */
    public ErlangPose spear(int anchor, float x, float y, float z, float slide) {
        ErlangPose p = this.copy();
        p.spear = anchor;
        p.v[SPEAR_X] = x;
        p.v[SPEAR_Y] = y;
        p.v[SPEAR_Z] = z;
        p.v[SPEAR_SLIDE] = slide;
        return p;
    }

    /** 长棍直接给相对根的位置和角度。 */
    public ErlangPose spearAt(float up, float forward, float right, float x, float y, float z) {
        // Leaves SPEAR_SLIDE as it was; only the root anchor, its offsets and its angles change.
        ErlangPose p = this.copy();
        p.spear = SPEAR_ROOT;
        p.v[SPEAR_UP] = up;
        p.v[SPEAR_FORWARD] = forward;
        p.v[SPEAR_RIGHT] = right;
        p.v[SPEAR_X] = x;
        p.v[SPEAR_Y] = y;
        p.v[SPEAR_Z] = z;
        return p;
    }

    /** 不显示长棍。 */
    public ErlangPose noSpear() {
        // Spear channels are kept, so mixing to or from a hidden spear only flips the anchor at
        // the halfway point.
        ErlangPose p = this.copy();
        p.spear = SPEAR_HIDDEN;
        return p;
    }

    /** 双手持法。 */
    public ErlangPose grip(float at) {
        // GRIP 1 stops the left-arm swing in ErlangAnimations.stride, which applies it only while
        // GRIP is below 0.5.
        ErlangPose p = this.copy();
        p.v[GRIP] = 1;
        p.v[GRIP_AT] = at;
        return p;
    }

    /** 一手持法。 */
    public ErlangPose oneHand() {
        // Leaves GRIP_AT as it was.
        return this.with(GRIP, 0);
    }

    public ErlangPose twirl(float degrees) {
        return this.with(SPEAR_TWIRL, degrees);
    }

    /** 剑从鞘里抽出来。 */
    public ErlangPose sword(float x, float y, float z) {
        // A pose drawn this way keeps its own sword angles, since swordHand skips poses that are
        // already drawn.
        ErlangPose p = this.copy();
        p.sword = SWORD_DRAWN;
        p.v[SWORD_X] = x;
        p.v[SWORD_Y] = y;
        p.v[SWORD_Z] = z;
        return p;
    }

    /** 收剑入鞘。 */
    public ErlangPose sheathed() {
        // Only the state flips; the sword angles stay in the channels.
        ErlangPose p = this.copy();
        p.sword = SWORD_SHEATHED;
        return p;
    }

    /** 挥动拖影强度。 */
    public ErlangPose trail(float v) {
        return this.with(TRAIL, v);
    }

    /** 眼神强度。 */
    public ErlangPose eye(float v) {
        return this.with(EYE, v);
    }

    /** 标志强度。 */
    public ErlangPose sign(float v) {
        return this.with(SIGN, v);
    }

    /** 闪光强度。 */
    public ErlangPose glint(float v) {
        return this.with(GLINT, v);
    }

    /** 视线跟随程度。 */
    public ErlangPose look(float v) {
        return this.with(LOOK, v);
    }

    /** 渐隐程度。 */
    public ErlangPose fade(float v) {
        return this.with(FADE, v);
    }

    /** 剑刃光强度。 */
    public ErlangPose swordGlow(float v) {
        return this.with(SWORD_GLOW, v);
    }
}
