package com.elneren.wukong.client.boss.monkfromthesea;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Tentacle posing for the Monk from the Sea.
 *
 * <p>Each action id has a list of {@link Key}s — timestamped tentacle shapes —
 * that are interpolated by the action's age and written straight onto the
 * tentacle parts ({@link #pose}). When the action changes, the tentacles blend
 * from their last shape over {@value #BLEND} ticks, so attacks never snap.
 */
final class MonkFromTheSeaTentacles {

    /** One tentacle shape: root angles (degrees), segment curl and side bend, reach and wave strength. */
    record Shape(float pitch, float yaw, float roll, float curl, float side, float stretch, float wave) {

        /**
         * Mirroring negates yaw, roll and side bend; pitch, curl, stretch and wave carry over
         * unchanged.
         */
        Shape mirror() {
            return new Shape(pitch, -yaw, -roll, curl, -side, stretch, wave);
        }

        Shape lerp(Shape to, float t) {
            return new Shape(Mth.m_14179_(t, pitch, to.pitch), Mth.m_14179_(t, yaw, to.yaw),
                    Mth.m_14179_(t, roll, to.roll), Mth.m_14179_(t, curl, to.curl),
                    Mth.m_14179_(t, side, to.side), Mth.m_14179_(t, stretch, to.stretch),
                    Mth.m_14179_(t, wave, to.wave));
        }

        /**
         * Like {@link #lerp}, but pitch, yaw and roll turn toward {@code to}
         * along the shortest arc.
         */
        Shape turnTo(Shape to, float t) {
            // Only the three root angles wrap. For example, turning from yaw 350 to 10 covers 20°,
            // not 340°.
            return new Shape(
                    Mth.m_14189_(t, pitch, to.pitch),
                    Mth.m_14189_(t, yaw, to.yaw),
                    Mth.m_14189_(t, roll, to.roll),
                    Mth.m_14179_(t, curl, to.curl),
                    Mth.m_14179_(t, side, to.side),
                    Mth.m_14179_(t, stretch, to.stretch),
                    Mth.m_14179_(t, wave, to.wave));
        }
    }

    /** One phrase point: tick → right shape (left derived on the fly if unset). */
    private record Key(float tick, Shape right, Shape left) {

        /**
         * Side 0 is the right tentacle. Any other value reads the left shape, or the right one
         * mirrored when none was authored.
         */
        Shape of(int side) {
            return side == 0 ? right : left != null ? left : right.mirror();
        }
    }

    private static Shape s(float pitch, float yaw, float roll, float curl, float side, float stretch, float wave) {
        return new Shape(pitch, yaw, roll, curl, side, stretch, wave);
    }

    private static Key k(float tick, Shape right) {
        return new Key(tick, right, null);
    }

    private static Key k(float tick, Shape right, Shape left) {
        return new Key(tick, right, left);
    }

    // =========================================================================
    // Shapes (right-side; the left mirrors unless explicitly authored).
    // =========================================================================

    /** Resting shape of the right tentacle. */
    static final Shape REST = new Shape(170.0f, 0f, -10.0f, 5f, -24f, 1.0f, 1.00f);

    /**
     * Blend window in ticks, a quarter second at 20 ticks per second.
     */
    private static final float BLEND = 5.0f;

    /** Keys per action id. */
    private static final Key[][] KEYS = new Key[16][];

    /** Actions whose keys are interpolated linearly, without smoothstep easing. */
    private static final boolean[] STEADY = new boolean[16];

    /** Per-boss blend bookkeeping; entries vanish with the entity. */
    private static final Map<MonkFromTheSeaEntity, State> STATES = new WeakHashMap<>();

    private MonkFromTheSeaTentacles() {
    }

    private static final class State {
        /**
         * MIN_VALUE marks a boss not seen yet, so its first action starts without a blend.
         */
        int serial = Integer.MIN_VALUE;
        Shape fromR;
        Shape fromL;
        /**
         * Before any frame is posed, the held shapes are the resting pair, mirrored on the left.
         */
        Shape lastR = REST;
        Shape lastL = REST.mirror();
    }

    /** Pose both tentacles for the running action, blending action changes in. */
    static void pose(MonkFromTheSeaModel model, MonkFromTheSeaEntity monk, float partialTick, float idleTime) {
        State state = STATES.computeIfAbsent(monk, m -> new State());
        int serial = monk.getActionSerial();
        // Blending keys on the serial rather than the action id, so a change of serial alone
        // starts a blend.
        if (serial != state.serial) {
            // Change the action and the arrays leave from where they stood.
            if (state.serial != Integer.MIN_VALUE) {
                // The blend starts from the shapes last written, which may themselves be
                // mid-blend, so a change during a blend carries on from where the tentacles are.
                state.fromR = state.lastR;
                state.fromL = state.lastL;
            }
            state.serial = serial;
        }

        int action = monk.getAction();
        float age = monk.actionAge(partialTick);
        Shape right = shapeAt(action, age, 0);
        Shape left = shapeAt(action, age, 1);
        // fromR stays set after the window ends, and the age check alone ends the blend. Example:
        // age 1 gives t 0.2, eased to 0.104.
        if (state.fromR != null && age < BLEND) {
            // Smoothstep from the shapes held when the action changed.
            float t = age / BLEND;
            t = t * t * (3 - 2 * t);
            right = state.fromR.turnTo(right, t);
            left = state.fromL.turnTo(left, t);
        }
        // Stored after blending so the next change leaves from the blended shape.
        state.lastR = right;
        state.lastL = left;

        apply(model.tentacles[0], right, idleTime, 0f);
        // The left tentacle's wave is offset by a phase of 1.7 so the two don't sway in step.
        apply(model.tentacles[1], left, idleTime, 1.7f);
    }

    /** The base shape an action holds at {@code age} ticks (before wave/blend). */
    static Shape shapeAt(int action, float age, int side) {
        // Unknown or unset action ids fall back to the rest phrase.
        Key[] phrase = action >= 0 && action < KEYS.length && KEYS[action] != null
                ? KEYS[action] : KEYS[0];
        // Before the first key, or with a single key, the first shape is held. Past the last key,
        // the last one is held.
        if (age <= phrase[0].tick || phrase.length == 1) {
            return phrase[0].of(side);
        }
        for (int i = 1; i < phrase.length; i++) {
            if (age <= phrase[i].tick) {
                // The 0.01-tick floor keeps two keys at the same tick from dividing by zero. Keys
                // must rise in tick order for this search to find the right span.
                float t = (age - phrase[i - 1].tick) / Math.max(0.01f, phrase[i].tick - phrase[i - 1].tick);
                if (action >= STEADY.length || !STEADY[action]) {
                    t = t * t * (3 - 2 * t);
                }
                // Keys use plain lerp, so angles such as action 13's yaw past 360 are followed as
                // written rather than wrapped.
                return phrase[i - 1].of(side).lerp(phrase[i].of(side), t);
            }
        }
        return phrase[phrase.length - 1].of(side);
    }

    /** Writes {@code shape} onto the segments, with a travelling wave along the chain. */
    private static void apply(ModelPart[] bag, Shape shape, float t, float phase) {
        ModelPart r = bag[0];
        // 0.017453292 is π/180, turning degrees into radians. Only the root takes the shape's
        // angles and stretch.
        r.f_104203_ = shape.pitch * 0.017453292f;
        r.f_104204_ = shape.yaw * 0.017453292f;
        r.f_104205_ = shape.roll * 0.017453292f;
        r.f_233554_ = shape.stretch;
        for (int i = 1; i < bag.length; i++) {
            float wave = shape.wave;
            // Each segment's phase steps by 0.75 and 0.90, so the sway travels down the chain. At
            // wave 1 it reaches 4° on curl and 2.5° on side bend; wave 0 leaves both fixed.
            float sway = Mth.m_14031_(t * 0.17f + i * 0.75f + phase) * 4f * wave;
            float roll = Mth.m_14089_(t * 0.13f + i * 0.90f + phase) * 2.5f * wave;
            bag[i].f_104203_ = (shape.curl + sway) * 0.017453292f;
            bag[i].f_104205_ = (shape.side + roll) * 0.017453292f;
            // Only the root segment carries yaw.
            bag[i].f_104204_ = 0f;
        }
    }

    static {
        // ---- 0: at rest ----
        KEYS[0] = new Key[]{k(0, REST)};

        // ---- 1: the right tentacle winds up and lashes out ----
        Shape cross = s(242, 25, -2, 0, 0, 2.6508875f, 0f);
        // The left tentacle stays at rest while the right one lashes.
        KEYS[1] = new Key[]{
                k(0, REST, REST.mirror()),
                k(6, s(130, 0, -24, 30, -3, 1f, 0.5f), REST.mirror()),
                k(12, s(118, 0, -30, 34, -4, 1f, 0.3f), REST.mirror()),
                k(14, cross, REST.mirror()),
                k(21, cross, REST.mirror()),
                k(28, s(140, 0, -20, 18, -10, 1.2f, 0.6f), REST.mirror()),
                k(36, REST)};

        // ---- 2: both reach out wide and hold ----
        Shape crush = s(147, 0, -88, 0, -3, 1.6f, 0.25f);
        // No left shapes are given, so every key is mirrored and both tentacles move together.
        KEYS[2] = new Key[]{
                k(0, REST),
                k(10, s(150, 0, -60, 8, -6, 1.3f, 0.3f)),
                k(14, crush),
                k(40, crush),
                k(48, s(160, 0, -30, 10, -14, 1.1f, 0.6f)),
                k(54, REST)};

        // ---- 3: tense up ----
        KEYS[3] = new Key[]{k(0, REST), k(12, s(140, 0, -22, 8, -10, 1.0f, 0.3f))};

        // ---- 4: from the tense shape, swing down and forward ----
        KEYS[4] = new Key[]{
                k(0, s(140, 0, -22, 8, -10, 1.0f, 0.3f)),
                k(8, s(170, 0, -26, 6, -6, 1.1f, 0.2f)),
                k(14, s(250, 0, -30, 4, 0, 1.2f, 0.0f))};

        // ---- 5: slap held, then back to rest ----
        Shape slap = s(272, 40, 0, -4, 0, 1.3f, 0f);
        KEYS[5] = new Key[]{k(0, slap), k(12, slap), k(26, REST)};

        // ---- 6–8: planted stilts, held, then set down ----
        Shape stilts = s(5, 0, 26, 0, 0, 2.2f, 0.15f);
        // Actions 6, 7 and 8 chain: 7 and 8 open on the stilts shape that 6 ends on, so the blend
        // between them has nothing to cover. Likewise 4 opens on 3's last shape.
        KEYS[6] = new Key[]{k(0, s(5, 0, 30, 0, 0, 1.0f, 0f)), k(16, stilts)};
        KEYS[7] = new Key[]{k(0, stilts), k(30, stilts)};
        KEYS[8] = new Key[]{k(0, stilts), k(6, s(5, 0, 40, 0, 0, 1.0f, 0f))};

        // ---- 9: thrust forward, then back to rest ----
        KEYS[9] = new Key[]{
                k(0, s(270, 35, 0, 4, 0, 1.0f, 0.2f)),
                k(12, s(220, 20, 0, 10, -10, 1.0f, 0.5f)),
                k(28, REST)};

        // ---- 10: reach down, then pull up and hold ----
        Shape orbit = s(268, 0, -6, 3, 0, 1.15f, 0f);
        Shape cocked = s(186, 0, 12, 26, 0, 1.0f, 0.1f);
        // cocked ends this phrase and opens action 11, so moving from 10 to 11 starts without a
        // jump.
        KEYS[10] = new Key[]{
                k(0, REST),
                k(8, orbit),
                k(11, orbit),
                k(18, cocked),
                k(24, cocked)};
        // ---- 11: from the held shape, wind up and strike ----
        KEYS[11] = new Key[]{
                k(0, cocked),
                k(6, s(150, 0, 10, 32, 0, 1.0f, 0f)),
                k(8, s(258, 0, 4, 6, 0, 1.3f, 0f)),
                k(14, s(280, 0, -10, 10, -6, 1.10f, 0.3f)),
                k(20, REST)};

        // ---- 12: wait at rest, then a right-side strike ----
        KEYS[12] = new Key[]{
                k(0, REST),
                k(22, REST),
                k(27, s(200, 0, -12, 26, 0, 1.0f, 0.2f), REST.mirror()),
                k(31, s(267, 0, -6, 2, 0, 1.55f, 0f), REST.mirror()),
                k(37, s(240, 0, -12, 14, -8, 1.15f, 0.4f), REST.mirror()),
                k(44, REST)};

        // ---- 13: both tentacles sweep round in yaw, then settle ----
        Shape fan = s(262, 0, 0, 4, 0, 1.45f, 0.3f);
        // From tick 4 to 28 each key adds 90° of yaw: the right goes from 0 to 540 and the left
        // from 180 to 720. Both end at 720 with REST's other values, so the shortest-arc blend
        // into the next action finds no yaw to undo.
        KEYS[13] = new Key[]{
                k(0, REST),
                k(4, fan, s(262, 180, 0, 4, 0, 1.45f, 0.3f)),
                k(8, s(262, 90, 0, 4, 0, 1.45f, 0.3f), s(262, 270, 0, 4, 0, 1.45f, 0.3f)),
                k(12, s(262, 180, 0, 4, 0, 1.45f, 0.3f), s(262, 360, 0, 4, 0, 1.45f, 0.3f)),
                k(16, s(262, 270, 0, 4, 0, 1.45f, 0.3f), s(262, 450, 0, 4, 0, 1.45f, 0.3f)),
                k(20, s(262, 360, 0, 4, 0, 1.45f, 0.3f), s(262, 540, 0, 4, 0, 1.45f, 0.3f)),
                k(24, s(262, 450, 0, 4, 0, 1.45f, 0.3f), s(262, 630, 0, 4, 0, 1.45f, 0.3f)),
                k(28, s(262, 540, 0, 4, 0, 1.45f, 0.3f), s(262, 720, 0, 4, 0, 1.45f, 0.3f)),
                // lift out of the sweep, then back to the resting shape
                k(34, s(200, 540, -30, 16, -10, 1.10f, 0.6f), s(200, 720, 30, 16, 10, 1.10f, 0.6f)),
                k(40, s(170, 720, -10, 5, -24, 1.0f, 1.0f), s(170, 720, 10, 5, 24, 1.0f, 1.0f))};
        // Linear keys keep the sweep at an even pace.
        STEADY[13] = true;

        // ---- 14: rest shape with a growing wave ----
        KEYS[14] = new Key[]{
                k(0, REST), k(30, s(170, 0, -10, 5, -24, 1.0f, 1.6f))};

        // ---- 15: coil up, hold, release ----
        KEYS[15] = new Key[]{
                k(0, REST),
                k(4, s(130, 0, -45, 22, -18, 1.0f, 2.0f)),
                k(16, s(150, 0, -30, 12, -20, 1.0f, 1.5f)),
                k(28, REST)};
    }
}
