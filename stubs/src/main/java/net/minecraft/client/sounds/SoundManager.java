// Stand-in of Minecraft 1.20.1 (net.minecraft.client.sounds.SoundManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundManager {
    private final SoundEngine f_120349_;
    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();

    public SoundManager(Options options) {
        this.f_120349_ = new SoundEngine(this, options);
    }

    /** Known sound events: every registered SoundEvent, and each entry of an assets/NAMESPACE/sounds.json on the class path. */
    private Map<ResourceLocation, WeighedSoundEvents> registry() {
        if (registry.isEmpty()) {
            Set<String> namespaces = new HashSet<>(Set.of("minecraft"));
            for (ResourceLocation key : ForgeRegistries.SOUND_EVENTS.getKeys()) {
                namespaces.add(key.m_135827_());
                registry.put(key, new WeighedSoundEvents(key, 1));
            }
            for (String namespace : namespaces) {
                InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/sounds.json");
                if (in == null) continue;
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        JsonElement sounds = entry.getValue().getAsJsonObject().get("sounds");
                        int weight = sounds == null ? 0 : sounds.getAsJsonArray().size();
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, entry.getKey());
                        registry.put(id, new WeighedSoundEvents(id, weight));
                    }
                } catch (IOException | RuntimeException e) {
                    LogUtils.getLogger().warn("Invalid sounds.json in namespace {}", namespace, e);
                }
            }
        }
        return registry;
    }

    public WeighedSoundEvents m_120384_(ResourceLocation location) {
        return registry().get(location);
    }

    public Collection<ResourceLocation> m_120354_() {
        return registry().keySet();
    }

    public void m_120367_(SoundInstance sound) {
        f_120349_.m_120312_(sound);
    }

    public void m_120369_(SoundInstance sound, int delay) {
        f_120349_.m_120327_(sound, delay);
    }

    public void m_120399_(SoundInstance sound) {
        f_120349_.m_120274_(sound);
    }

    public void m_120407_() {
        f_120349_.m_120407_();
    }

    public void m_120391_() {
        f_120349_.m_120389_();
    }

    public void m_120405_() {
        f_120349_.m_120314_();
    }

    public boolean m_120403_(SoundInstance sound) {
        return f_120349_.m_120305_(sound);
    }

    public void m_120389_(boolean paused) {
        f_120349_.m_120302_(paused);
    }

    public SoundEngine hostEngine() { // host
        return f_120349_;
    }
}
