// Stand-in of another mod (com.legacy.rediscovered.event.SkyTransitionTeleporter), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered.event;

import net.minecraftforge.common.util.ITeleporter;

/** Moves an entity into or out of the Skylands, at the top or the bottom of the sky. */
public class SkyTransitionTeleporter implements ITeleporter {
    public static final SkyTransitionTeleporter AT_BOTTOM = new SkyTransitionTeleporter(false);
    public static final SkyTransitionTeleporter AT_TOP = new SkyTransitionTeleporter(true);

    /**
     * Only stored: no ITeleporter method is overridden, so the default placement applies.
     */
    private final boolean top;

    public SkyTransitionTeleporter(boolean top) {
        this.top = top;
    }

    public boolean atTop() {
        return top;
    }
}
