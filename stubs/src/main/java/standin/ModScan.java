// Stand-in of Forge's mod discovery (the host's part), for building and running the mod without the real product.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Finds mods.toml on the classpath and the classes that carry an annotation, reading class files without loading them. */
final class ModScan {
    static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** A mods.toml found: its mod ids and the root (directory or opened jar) it sits in. */
    record ModFile(Path root, List<String> modIds) {
    }

    private ModScan() {
    }

    static List<ModFile> modFiles(ClassLoader loader) throws IOException {
        List<ModFile> out = new ArrayList<>();
        Enumeration<URL> urls = loader.getResources("META-INF/mods.toml");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            List<String> ids;
            try (InputStream in = url.openStream()) {
                ids = modIds(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            out.add(new ModFile(rootOf(url), ids));
        }
        return out;
    }

    /** The modId of each [[mods]] table (not of [[dependencies...]]). */
    static List<String> modIds(String toml) {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        for (String raw : toml.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                inMods = line.equals("[[mods]]");
                continue;
            }
            // Reads lines rather than parsing TOML: a modId line inside a [[mods]] table yields
            // the text between its first and last double quote, so single-quoted values or a
            // quoted trailing comment come out differently than in Forge, which parses mods.toml
            // as TOML.
            if (inMods && line.startsWith("modId")) {
                int a = line.indexOf('"'), b = line.lastIndexOf('"');
                if (a >= 0 && b > a) ids.add(line.substring(a + 1, b));
            }
        }
        return ids;
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                String s = uri.toString();
                URI jar = URI.create(s.substring(0, s.indexOf("!/")));
                return openJar(Path.of(URI.create(jar.toString().substring(4))));
            }
            return Path.of(uri).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static Path openJar(Path jar) throws IOException {
        URI uri = URI.create("jar:" + jar.toUri());
        try {
            return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
        } catch (FileSystemAlreadyExistsException e) {
            FileSystem fs = FileSystems.getFileSystem(uri);
            return fs.getPath("/");
        }
    }

    /** The directory or jar a class was loaded from. */
    static Path rootOf(Class<?> c) throws IOException {
        try {
            Path p = Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(p) ? p : openJar(p);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The classpath entries (directories and jars) as roots to scan. */
    static List<Path> classpathRoots() throws IOException {
        List<Path> out = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (entry.isBlank()) continue;
            Path p = Path.of(entry);
            if (Files.isDirectory(p)) out.add(p);
            else if (Files.isRegularFile(p) && entry.endsWith(".jar")) out.add(openJar(p));
        }
        return out;
    }

    /** Names of the classes under root whose class file mentions the annotation descriptor. */
    static List<String> classesMentioning(Path root, String descriptor) throws IOException {
        List<String> out = new ArrayList<>();
        byte[] needle = descriptor.getBytes(StandardCharsets.ISO_8859_1);
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String rel = root.relativize(f).toString().replace('\\', '/');
                if (!rel.endsWith(".class") || rel.endsWith("module-info.class") || rel.startsWith("META-INF")) continue;
                // This is a plain byte search over the whole class file, so any class whose
                // constant pool holds the descriptor is listed, even one that only refers to the
                // type without carrying the annotation; Forge instead reads the annotations
                // themselves.
                if (contains(Files.readAllBytes(f), needle)) {
                    out.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        return out;
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
