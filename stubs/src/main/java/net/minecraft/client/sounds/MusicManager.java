// Stand-in of Minecraft 1.20.1 (net.minecraft.client.sounds.MusicManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;

public class MusicManager {
    private final RandomSource random = RandomSource.m_216327_();
    private final Minecraft minecraft;
    private SoundInstance f_120179_;
    private int f_120180_ = 100;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_120183_() {
        Music music = minecraft.m_91107_();
        // Unlike Minecraft, a playing track is never cut when the situational music changes and
        // asks to replace it.
        if (f_120179_ != null) {
            if (!minecraft.m_91106_().m_120403_(f_120179_)) {
                f_120179_ = null;
                f_120180_ = Math.min(f_120180_, music.m_11636_() + random.m_188503_(Math.max(1, music.m_11639_() - music.m_11636_() + 1)));
            }
        }
        f_120180_ = Math.min(f_120180_, music.m_11639_());
        if (f_120179_ == null && f_120180_-- <= 0) m_120184_(music);
    }

    public void m_120184_(Music music) {
        f_120179_ = SimpleSoundInstance.m_263171_(music.m_263193_().m_203334_());
        minecraft.m_91106_().m_120367_(f_120179_);
        f_120180_ = Integer.MAX_VALUE;
    }

    public void m_120186_() {
        if (f_120179_ != null) {
            minecraft.m_91106_().m_120399_(f_120179_);
            f_120179_ = null;
        }
        f_120180_ += 100;
    }
}
