// Stand-in of Minecraft 1.20.1 (net.minecraft.resources.ResourceLocation), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException with one message for either part; the game throws
        // ResourceLocationException and names which part, namespace or path, is bad.
        if (!valid(namespace, "_-.") || !valid(path, "_-./")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }
    public ResourceLocation(String location) { this(split(location)[0], split(location)[1]); }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }
    public static ResourceLocation tryParse(String location) { return m_135820_(location); }
    public static ResourceLocation m_135820_(String location) {
        try { return new ResourceLocation(location); } catch (IllegalArgumentException e) { return null; }
    }

    private static String[] split(String location) {
        int i = location.indexOf(':');
        return i < 0 ? new String[] {"minecraft", location} : new String[] {i == 0 ? "minecraft" : location.substring(0, i), location.substring(i + 1)};
    }
    private static boolean valid(String s, String extra) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) return false;
        }
        return true;
    }

    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }

    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
