// Stand-in of Minecraft 1.20.1 (net.minecraft.util.GsonHelper), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
    }
    public static String m_13906_(JsonObject o, String key) {
        if (!o.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        // The game throws JsonSyntaxException for a value that is not a string; here getAsString
        // is called with no check.
        return o.get(key).getAsString();
    }
    public static String m_13851_(JsonObject o, String key, String def) { return o.has(key) ? o.get(key).getAsString() : def; }
    public static int m_13824_(JsonObject o, String key, int def) { return o.has(key) ? o.get(key).getAsInt() : def; }
    public static float m_13820_(JsonObject o, String key, float def) { return o.has(key) ? o.get(key).getAsFloat() : def; }
    public static boolean m_13855_(JsonObject o, String key, boolean def) { return o.has(key) ? o.get(key).getAsBoolean() : def; }
    public static JsonObject m_13841_(JsonObject o, String key, JsonObject def) { return o.has(key) ? m_13918_(o.get(key), key) : def; }
    /**
     * A present value that is not an array gives the default here, while the game throws.
     */
    public static JsonArray m_13832_(JsonObject o, String key, JsonArray def) { return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : def; }
}
