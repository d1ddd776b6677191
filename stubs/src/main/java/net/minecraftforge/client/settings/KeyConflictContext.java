// Stand-in of Forge (net.minecraftforge.client.settings.KeyConflictContext), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        @Override
        public boolean isActive() {
            return true;
        }
    },
    GUI {
        @Override
        public boolean isActive() {
            Minecraft mc = Minecraft.m_91087_();
            return mc != null && mc.f_91080_ != null;
        }
    },
    IN_GAME {
        @Override
        public boolean isActive() {
            Minecraft mc = Minecraft.m_91087_();
            return mc == null || mc.f_91080_ == null;
        }
    };

    /**
     * Symmetric here, so GUI.conflicts(UNIVERSAL) is true; Forge's GUI and IN_GAME conflict only
     * with themselves.
     */
    @Override
    public boolean conflicts(IKeyConflictContext other) {
        return this == other || this == UNIVERSAL || other == UNIVERSAL;
    }
}
