// Stand-in of Minecraft 1.20.1 (net.minecraft.server.packs.resources.ResourceManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The files under <root>/<namespace>/<path> on the classpath whose location passes the filter; keys are namespace:path/... */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
    Optional<Resource> m_213713_(ResourceLocation location);

    /** The server's data (root "data") or the client's assets (root "assets"), read from the classpath. */ // host
    static ResourceManager hostClasspath(String root) {
        return new ResourceManager() {
            @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>();
                try {
                    Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
                    while (roots.hasMoreElements()) scan(roots.nextElement(), path, filter, out);
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                return out;
            }
            private void scan(URL rootUrl, String path, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) throws IOException {
                if (rootUrl.getProtocol().equals("file")) {
                    Path base;
                    try { base = Paths.get(rootUrl.toURI()); } catch (URISyntaxException e) { return; }
                    File[] namespaces = base.toFile().listFiles(File::isDirectory);
                    if (namespaces == null) return;
                    for (File ns : namespaces) {
                        Path dir = ns.toPath().resolve(path);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                                String rel = ns.toPath().relativize(f).toString().replace(File.separatorChar, '/');
                                add(ns.getName(), rel, f.toUri().toURL(), filter, out);
                            }
                        }
                    }
                } else if (rootUrl.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) rootUrl.openConnection();
                    try (JarFile jar = c.getJarFile()) {
                        for (Enumeration<JarEntry> es = jar.entries(); es.hasMoreElements(); ) {
                            JarEntry e = es.nextElement();
                            String name = e.getName();
                            if (e.isDirectory() || !name.startsWith(root + "/")) continue;
                            String rest = name.substring(root.length() + 1);
                            int slash = rest.indexOf('/');
                            if (slash < 0 || !rest.startsWith(path + "/", slash + 1)) continue;
                            add(rest.substring(0, slash), rest.substring(slash + 1), new URL("jar:" + c.getJarFileURL() + "!/" + name), filter, out);
                        }
                    }
                }
            }
            private void add(String ns, String rel, URL url, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) {
                ResourceLocation id = ResourceLocation.tryParse(ns + ":" + rel);
                // When several classpath roots hold one id, the first root listed wins; in
                // Minecraft the highest pack overrides lower ones.
                if (id != null && filter.test(id)) out.putIfAbsent(id, new Resource(ns, url));
            }
            @Override public Optional<Resource> m_213713_(ResourceLocation location) {
                // Only the class loader's first match is returned, not the top pack's as in
                // Minecraft.
                URL url = ResourceManager.class.getClassLoader().getResource(root + "/" + location.m_135827_() + "/" + location.m_135815_());
                return url == null ? Optional.empty() : Optional.of(new Resource(location.m_135827_(), url));
            }
        };
    }
}
