// Stand-in of Minecraft 1.20.1 (net.minecraft.locale.Language), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

/** en_us strings of every assets/<namespace>/lang/en_us.json the classpath holds for the namespaces asked about. */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new HashMap<>();
    private final java.util.Set<String> loaded = new java.util.HashSet<>();

    public static Language m_128107_() { return INSTANCE; }

    /**
     * Unlike the game's own default language, which holds just Minecraft's en_us file, this loads
     * the files of a key's namespace on first use, taken as its second dot segment:
     * "item.mymod.sword" gives mymod.
     */
    public synchronized String m_6834_(String key) {
        int dot = key.indexOf('.');
        String ns = dot < 0 ? "minecraft" : key.substring(dot + 1, Math.max(dot + 1, key.indexOf('.', dot + 1)));
        load("minecraft");
        if (!ns.isEmpty()) load(ns);
        return strings.getOrDefault(key, key);
    }

    public String format(String key, Object[] args) {
        String pattern = m_6834_(key);
        if (args.length == 0 || !strings.containsKey(key)) return pattern;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try { return String.format(pattern, plain); } catch (java.util.IllegalFormatException e) { return pattern; }
    }

    private void load(String ns) {
        if (!ns.matches("[a-z0-9_.-]+") || !loaded.add(ns)) return;
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) strings.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception ignored) {
        }
    }
}
