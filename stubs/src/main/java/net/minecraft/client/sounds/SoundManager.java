// Stand-in of Minecraft 1.20.1 (net.minecraft.client.sounds.SoundManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundManager {
    private final SoundEngine f_120349_;
    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();
    private ResourceManager resources;

    public SoundManager(Options options) {
        this.f_120349_ = new SoundEngine(this, options);
    }

    /** Known sound events: every registered SoundEvent, and each entry of the sounds.json of every namespace under assets/. */
    private Map<ResourceLocation, WeighedSoundEvents> registry() {
        if (registry.isEmpty()) {
            if (resources == null) resources = ResourceManager.hostClasspath("assets");
            // Every registered sound event is known here with weight 1 even without a sounds.json
            // entry; Minecraft knows only events defined in sounds.json.
            for (ResourceLocation key : ForgeRegistries.SOUND_EVENTS.getKeys()) registry.put(key, new WeighedSoundEvents(key, 1));
            for (String namespace : namespaces()) {
                // Only one sounds.json per namespace is read; Minecraft merges those of every
                // resource pack and honours their replace flag.
                Optional<Resource> file = resources.m_213713_(ResourceLocation.fromNamespaceAndPath(namespace, "sounds.json"));
                if (file.isEmpty()) continue;
                try (Reader reader = file.get().m_215508_()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        JsonElement sounds = entry.getValue().getAsJsonObject().get("sounds");
                        // Counts the entries of the sounds array; Minecraft sums each entry's own
                        // weight field, 1 when absent.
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

    /** The namespace folders under assets/ in every class path entry (directories and jars). */
    private static Set<String> namespaces() {
        Set<String> namespaces = new TreeSet<>();
        try {
            Enumeration<URL> roots = SoundManager.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File dir : dirs) namespaces.add(dir.getName());
                } else if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                            String name = entries.nextElement().getName();
                            int slash = name.indexOf('/', "assets/".length());
                            if (name.startsWith("assets/") && slash > 0) namespaces.add(name.substring("assets/".length(), slash));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            LogUtils.getLogger().warn("Can't list the asset namespaces", e);
        }
        return namespaces;
    }

    /** A resource reload: the sound list is read again from these resources. */
    public void hostReload(ResourceManager manager) { // host
        resources = manager;
        registry.clear();
        registry();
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
