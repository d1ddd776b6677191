// Stand-in of Minecraft 1.20.1 (net.minecraft.client.resources.sounds.TickableSoundInstance), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
