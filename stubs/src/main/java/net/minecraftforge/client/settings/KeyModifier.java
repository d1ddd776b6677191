// Stand-in of Forge (net.minecraftforge.client.settings.KeyModifier), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.settings;

import net.minecraft.client.KeyMapping;

public enum KeyModifier {
    /**
     * These codes are fixed on every platform; Forge's CONTROL checks the Command keys on macOS
     * instead.
     */
    CONTROL(341, 345), SHIFT(340, 344), ALT(342, 346), NONE;

    private final int[] keys;

    KeyModifier(int... keys) {
        this.keys = keys;
    }

    /** Whether the modifier is held; NONE is active in-game, elsewhere only when no other modifier is held. */
    public boolean isActive(IKeyConflictContext context) {
        if (this == NONE) return context.conflicts(KeyConflictContext.IN_GAME)
                || !CONTROL.isActive(context) && !SHIFT.isActive(context) && !ALT.isActive(context);
        for (int key : keys) if (KeyMapping.hostIsDown(key)) return true;
        return false;
    }

    public boolean matches(int glfwKey) {
        for (int key : keys) if (key == glfwKey) return true;
        return false;
    }
}
