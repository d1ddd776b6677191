package com.elneren.wukong.boss.fengtail;

/**
 * Tracks whether the grab key is held, across screens that hide the key state.
 *
 *  - while a screen is open, the last state before it opened is kept
 *  - when the screen closes, the hold goes on if it was held before or the key
 *    is physically down; if it was held but the key is no longer down, a grace
 *    window of {@link #GRACE} ticks starts
 *  - during the grace window, a physical press ends the window and holds; else
 *    the hold lasts until the window runs out
 *  - otherwise the key binding's state is used.
 */
public final class FengTailHold
{
    public static final int GRACE = 30;

    private boolean heldBefore;
    private boolean screenWasOpen;
    private int grace;

    /** Forgets every earlier state. */
    public void reset()
    {
        // Without this, a hold or grace window from an earlier ride would carry over.
        heldBefore = false;
        screenWasOpen = false;
        grace = 0;
    }

    /**
     * One client tick.
     *
     * @param screenOpen    a screen is open
     * @param keyDown       what the key binding reports
     * @param physicallyDown the grab key actually held
     * @return whether the grab counts as held this tick
     */
    public boolean tick(boolean screenOpen, boolean keyDown, boolean physicallyDown)
    {
        boolean hold;
        if (screenOpen)
        {
            // heldBefore is not updated while a screen is open (see the end of tick), so the hold
            // from before the screen stays.
            hold = heldBefore;
        }
        else if (screenWasOpen)
        {
            // the screen just closed: keep an earlier hold, and give a released
            // key a grace window to be pressed again
            hold = heldBefore || physicallyDown;
            // GRACE is 30 ticks. On the closing tick the hold still counts, then it lasts 29 more
            // ticks and ends on the 30th unless the key is pressed.
            grace = heldBefore && !physicallyDown ? GRACE : 0;
        }
        else if (grace > 0)
        {
            if (physicallyDown)
            {
                grace = 0;
                hold = true;
            }
            else
            {
                grace--;
                // The hold ends on the tick the count reaches 0.
                hold = grace > 0;
            }
        }
        else
        {
            hold = keyDown;
        }
        if (!screenOpen) heldBefore = hold;
        // Lets the next tick notice that the screen has just closed.
        screenWasOpen = screenOpen;
        return hold;
    }
}
