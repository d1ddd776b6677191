// Stand-in of Forge (net.minecraftforge.fml.ModList), for building and running the mod without the real product.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * The loaded mods: forge, minecraft, the mods the host loaded, and the mod ids named in the system property
 * wukong.host.mods (comma-separated), which stand for the other mods the stand-in provides.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, Path> files = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modTarget) {
        return loadedIds().contains(modTarget);
    }

    public Set<String> loadedIds() {
        Set<String> ids = new LinkedHashSet<>(Arrays.asList("forge", "minecraft"));
        ids.addAll(files.keySet());
        for (String id : System.getProperty("wukong.host.mods", "").split(",")) {
            if (!id.isBlank()) ids.add(id.trim());
        }
        return ids;
    }

    /** The host records a loaded mod and the root its files are read from (a directory or an opened jar). */
    public void addMod(String modId, Path root) {
        files.put(modId, root);
    }

    public IModFileInfo getModFileById(String modId) {
        Path root = files.get(modId);
        // Only mods recorded through addMod have a file here, so forge, minecraft and ids from
        // wukong.host.mods count as loaded yet give null, while in Forge every loaded mod has its
        // file.
        if (root == null) return null;
        IModFile file = new IModFile() {
            @Override
            public Path findResource(String... pathName) {
                Path p = root;
                for (String part : pathName) p = p.resolve(part);
                return p;
            }

            @Override
            public Path getFilePath() {
                return root;
            }
        };
        return () -> file;
    }
}
