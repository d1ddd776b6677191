/*
 * Loads armor geometry from a classpath JSON resource named after the piece id and parses it into
 * immutable records. parse reads the parts array in order and keeps a set of known names that
 * starts with the seven standard parts, so every parent must be standard or defined earlier, and
 * no name may repeat. Missing pivot, rotation or inflate values become zeros. path then follows
 * parent links from a part back to its standard root.
 */
package com.elneren.wukong.armor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * 从 JSON 读出的盔甲几何：贴图尺寸与散件列表。
 *
 * <p>散件须挂在 7 个标准件或先定义的散件之下；{@link #path} 给出散件到标准件的父子链。
 */
public record ArmorGeometry(int textureWidth, int textureHeight, List<Part> parts) {

    /**
     * The roots every part chain ends at. These names seed parse's known set, so a part cannot
     * reuse one of them.
     */
    public static final Set<String> STANDARD =
            Set.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg");

    /** 散件可用的姿态规则，空串表示无。 */
    public static final Set<String> POSES = Set.of("", "skirt_front", "skirt_back", "skirt_side", "sway");

    /** 一个方盒：uv 起点、起点坐标、尺寸与各轴膨胀量。 */
    public record Box(int u, int v, float x, float y, float z,
                      float w, float h, float d, float gx, float gy, float gz) {}

    /** 散件：名与父名，pivot/rotation/pose（pose ∈ {@link #POSES}，缺省 ""）与方盒。 */
    public record Part(String name, String parent,
                       float px, float py, float pz, float rx, float ry, float rz,
                       String pose, List<Box> boxes) {}

    /** 资源不存在时为 null。 */
    @Nullable
    public static ArmorGeometry load(ArmorPiece piece) {
        // Returns null only when the resource is absent; an IOException is rethrown as
        // IllegalStateException naming the path.
        try (InputStream in = ArmorGeometry.class.getResourceAsStream(piece.geometryPath())) {
            if (in == null) return null;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return parse(JsonParser.parseReader(reader).getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + piece.geometryPath(), e);
        }
    }

    public static ArmorGeometry parse(JsonObject json) {
        JsonArray tex = json.getAsJsonArray("texture");
        var parts = new ArrayList<Part>();
        // A parent must already be known when its child is read, so a parent defined later in the
        // file fails, and cycles cannot form.
        var known = new HashSet<>(STANDARD);
        for (JsonElement e : json.getAsJsonArray("parts")) {
            var p = e.getAsJsonObject();
            String name = p.get("name").getAsString();
            String parent = p.get("parent").getAsString();
            if (!known.contains(parent))
                throw new IllegalArgumentException("part " + name + ": parent " + parent + " not defined before it");
            // add returns false for a repeated name, including any standard name.
            if (!known.add(name))
                throw new IllegalArgumentException("part " + name + " defined twice");
            // Present arrays must hold at least three numbers, because indices 0–2 are read; extra
            // entries are ignored.
            var pivot = floats(p, "pivot");
            var rot = floats(p, "rotation");
            String pose = p.has("pose") ? p.get("pose").getAsString() : "";
            if (!POSES.contains(pose))
                throw new IllegalArgumentException("part " + name + ": unknown pose rule " + pose);
            var boxes = new ArrayList<Box>();
            for (JsonElement be : p.getAsJsonArray("boxes")) {
                var b = be.getAsJsonObject();
                var uv = b.getAsJsonArray("uv");
                var from = floats(b, "from");
                var size = floats(b, "size");
                var g = b.has("inflate") ? floats(b, "inflate") : new float[3];
                boxes.add(new Box(uv.get(0).getAsInt(), uv.get(1).getAsInt(),
                        from[0], from[1], from[2], size[0], size[1], size[2], g[0], g[1], g[2]));
            }
            parts.add(new Part(name, parent, pivot[0], pivot[1], pivot[2], rot[0], rot[1], rot[2], pose, List.copyOf(boxes)));
        }
        // texture must list width first, then height.
        return new ArmorGeometry(tex.get(0).getAsInt(), tex.get(1).getAsInt(), List.copyOf(parts));
    }

    /** 缺省键时为三个 0。 */
    private static float[] floats(JsonObject o, String key) {
        // A missing key gives a zero triple; a present array is copied at its own length.
        if (!o.has(key)) return new float[3];
        var a = o.getAsJsonArray(key);
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }

    /** 自顶向下的祖先链，首为某标准件；标准件自身只含其名。 */
    public List<String> path(String partName) {
        // Walks upward by a linear search over parts, putting each name at the front. It stops at
        // a standard name, which is added first, or at a name it cannot find. Example: lower_skirt
        // under skirt under body gives [body, skirt, lower_skirt]; an unknown name x gives just
        // [x].
        var chain = new ArrayList<String>();
        String name = partName;
        while (name != null && !STANDARD.contains(name)) {
            chain.add(0, name);
            String n = name;
            name = parts.stream().filter(p -> p.name().equals(n)).map(Part::parent).findFirst().orElse(null);
        }
        if (name != null) chain.add(0, name);
        return chain;
    }
}
