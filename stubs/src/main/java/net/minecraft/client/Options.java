// Stand-in of Minecraft 1.20.1 (net.minecraft.client.Options), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * Unlike Minecraft's Options, nothing here is loaded from or saved to options.txt, so every value
 * starts at its default.
 */
public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", KeyConflictContext.UNIVERSAL, InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", KeyConflictContext.UNIVERSAL, InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping f_92101_ = new KeyMapping("key.socialInteractions", 80, "key.categories.multiplayer");
    /**
     * Holds only ten mappings plus those hostAddKeys appends, while Minecraft's array lists every
     * vanilla key, such as inventory and chat.
     */
    public KeyMapping[] f_92059_ = {f_92096_, f_92095_, f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_, f_92101_};
    public boolean f_92062_;
    public boolean f_92063_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        cameraType = type;
    }

    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    public OptionInstance<Double> m_231924_() {
        return screenEffectScale;
    }

    public OptionInstance<AttackIndicatorStatus> m_232120_() {
        return attackIndicator;
    }

    public float m_92147_(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }

    public void hostSetVolume(SoundSource source, float volume) { // host
        volumes.put(source, volume);
    }

    /** Adds the mod's registered key mappings, as Forge does after RegisterKeyMappingsEvent. */
    void hostAddKeys(List<KeyMapping> keys) {
        KeyMapping[] all = Arrays.copyOf(f_92059_, f_92059_.length + keys.size());
        for (int i = 0; i < keys.size(); i++) all[f_92059_.length + i] = keys.get(i);
        f_92059_ = all;
    }
}
