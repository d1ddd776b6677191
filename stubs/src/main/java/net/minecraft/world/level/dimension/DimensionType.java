// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.dimension.DimensionType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;

/** The parts of a dimension type the stand-in uses (sky light, ceiling, heat, natural, build range), read from a dimension_type JSON. */
public record DimensionType(boolean f_63856_, boolean f_63857_, boolean f_63858_, boolean f_63859_, int f_156647_, int f_156648_) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false, false, true, -64, 384);

    public static DimensionType hostFromJson(JsonObject o) { // host
        // Missing keys take defaults here; Minecraft's dimension type codec requires these fields
        // and fails without them.
        return new DimensionType(!o.has("has_skylight") || o.get("has_skylight").getAsBoolean(), o.has("has_ceiling") && o.get("has_ceiling").getAsBoolean(),
                o.has("ultrawarm") && o.get("ultrawarm").getAsBoolean(), !o.has("natural") || o.get("natural").getAsBoolean(),
                o.has("min_y") ? o.get("min_y").getAsInt() : 0, o.has("height") ? o.get("height").getAsInt() : 256);
    }
}
