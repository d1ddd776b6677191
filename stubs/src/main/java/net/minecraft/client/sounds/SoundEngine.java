// Stand-in of Minecraft 1.20.1 (net.minecraft.client.sounds.SoundEngine), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundEngine {
    private final SoundManager soundManager;
    private final Options options;
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> f_120226_ = new LinkedHashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private final Map<SoundInstance, Integer> delayed = new HashMap<>();
    private final List<ResourceLocation> played = new ArrayList<>();

    public SoundEngine(SoundManager soundManager, Options options) {
        this.soundManager = soundManager;
        this.options = options;
    }

    public void m_120312_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(this, sound);
        MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null || !sound.m_7784_()) return;
        if (sound.m_6775_(soundManager) == null) return;
        float volume = volume(sound);
        // Tickable sounds start even at zero volume here; Minecraft skips any silent sound that
        // cannot start silent.
        if (volume <= 0.0F && !sound.m_7767_() && !(sound instanceof TickableSoundInstance)) return;
        if (f_120226_.containsKey(sound)) return;
        ChannelAccess.ChannelHandle handle = channelAccess.hostCreate();
        handle.m_120154_(channel -> {
            channel.m_83666_(volume);
            channel.m_83672_();
        });
        f_120226_.put(sound, handle);
        played.add(sound.m_7904_());
        if (sound instanceof TickableSoundInstance tickable) tickingSounds.add(tickable);
    }

    public void m_120327_(SoundInstance sound, int delay) {
        delayed.put(sound, delay);
    }

    private float volume(SoundInstance sound) {
        float category = sound.m_8070_() == SoundSource.MASTER ? 1.0F : options.m_92147_(sound.m_8070_());
        return Math.max(0.0F, Math.min(1.0F, sound.m_7769_() * category * options.m_92147_(SoundSource.MASTER)));
    }

    public void m_120274_(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = f_120226_.remove(sound);
        if (handle != null) handle.m_120154_(Channel::m_83669_);
        tickingSounds.remove(sound);
    }

    public void m_120314_() {
        for (SoundInstance sound : List.copyOf(f_120226_.keySet())) m_120274_(sound);
        delayed.clear();
    }

    public boolean m_120305_(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = f_120226_.get(sound);
        return handle != null && !handle.hostChannel().m_83680_() || delayed.containsKey(sound);
    }

    public void m_120389_() {
        for (ChannelAccess.ChannelHandle handle : f_120226_.values()) handle.m_120154_(Channel::m_83677_);
    }

    public void m_120407_() {
        for (ChannelAccess.ChannelHandle handle : f_120226_.values()) handle.m_120154_(Channel::m_83678_);
    }

    /** One client tick: tickable sounds tick and their volume goes to the channel; finished ones stop, paused ones stay. */
    public void m_120302_(boolean paused) {
        if (paused) return;
        for (TickableSoundInstance sound : List.copyOf(tickingSounds)) {
            if (!sound.m_7784_()) {
                m_120274_(sound);
                continue;
            }
            sound.m_7788_();
            if (sound.m_7801_()) {
                m_120274_(sound);
            } else {
                // Only the volume goes to the channel; Minecraft also passes the sound's pitch and
                // position each tick.
                float volume = volume(sound);
                ChannelAccess.ChannelHandle handle = f_120226_.get(sound);
                if (handle != null) handle.m_120154_(channel -> channel.m_83666_(volume));
            }
        }
        for (SoundInstance sound : List.copyOf(f_120226_.keySet())) {
            if (!sound.m_7775_() && !(sound instanceof TickableSoundInstance) && f_120226_.get(sound).hostChannel().m_83680_()) {
                m_120274_(sound);
            }
        }
        for (Map.Entry<SoundInstance, Integer> entry : List.copyOf(delayed.entrySet())) {
            if (entry.getValue() <= 1) {
                delayed.remove(entry.getKey());
                m_120312_(entry.getKey());
            } else {
                delayed.put(entry.getKey(), entry.getValue() - 1);
            }
        }
    }

    /** Every sound location started so far, in order. */
    public List<ResourceLocation> hostPlayed() { // host
        return played;
    }

    public float hostVolume(SoundInstance sound) { // host
        ChannelAccess.ChannelHandle handle = f_120226_.get(sound);
        return handle == null ? 0.0F : handle.hostChannel().hostVolume();
    }
}
