package com.elneren.wukong.spell.form.azuredome;

/**
 * What an azure dome body is rendered from: its current animation, the
 * serial of the moment it started (so replays always restart) and a set of
 * state flags.
 */
public interface AzureDomeBody {

    /** The animation to play. */
    int domeAction();

    /** Bumped every time {@link #domeAction()} should be replayed. */
    int domeSerial();

    /** Ticks into the current animation, including the partial tick. */
    float domeAge(float partialTick);

    /** A bit set of what the body is currently doing. */
    int domeFlags();

    /**
     * Answers false unless a body overrides it; the clone never does.
     */
    default boolean domePreview() {
        return false;
    }
}
