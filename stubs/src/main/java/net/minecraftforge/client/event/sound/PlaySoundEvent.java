// Stand-in of Forge (net.minecraftforge.client.event.sound.PlaySoundEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private final SoundEngine engine;
    private final SoundInstance originalSound;
    private SoundInstance sound;

    public PlaySoundEvent(SoundEngine engine, SoundInstance sound) {
        this.engine = engine;
        this.originalSound = sound;
        this.sound = sound;
    }

    public SoundEngine getEngine() {
        return engine;
    }

    public SoundInstance getOriginalSound() {
        return originalSound;
    }

    public SoundInstance getSound() {
        return sound;
    }

    public void setSound(SoundInstance sound) {
        this.sound = sound;
    }

    public String getName() {
        return originalSound.m_7904_().m_135815_();
    }
}
