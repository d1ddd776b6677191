package com.elneren.wukong.weapon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elneren.wukong.gourd.GourdRarity;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.GsonHelper;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

import org.slf4j.Logger;

/**
 * A staff's numbers, loaded from {@code data/wukong/staves/<id>.json}.
 *
 * <p>{@link #gameAttack} is the in-game attack rating shown in the tooltip;
 * {@link #attack} is the damage Minecraft applies, by default
 * {@link #GAME_TO_MINECRAFT} times the rating.
 */
public record StaffStats(
        String id,
        float gameAttack,
        float attack,
        float crit,
        float gameDefense,
        float reach,
        float attackSpeed,
        GourdRarity rarity,
        Map<String, Float> resistances,
        float mana,
        boolean hasEffect
) {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Ids whose data file was loaded. */
    public static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    /** In-game defense converted to Minecraft armor points. */
    public float armor() {
        // Example: a defense of 30 gives 2 armor points.
        return this.gameDefense / 15f;
    }

    /** Multiplier from in-game attack to the damage Minecraft applies. */
    public static final float GAME_TO_MINECRAFT = 0.14814815f;

    public static StaffStats defaults(String id) {
        // Same fallbacks as parse uses for an empty object: 30 × GAME_TO_MINECRAFT ≈ 4.44 damage.
        return new StaffStats(id, 30f, 30f * GAME_TO_MINECRAFT, 0f, 0f, 1.5f, -2.4f,
                GourdRarity.COMMON, Map.of(), 0f, false);
    }

    /**
     * Reads the staff's data file; falls back to defaults if it is missing or
     * unreadable.
     */
    public static StaffStats load(String id) {
        // The id goes into the path unchanged.
        String path = "data/wukong/staves/" + id + ".json";
        // A null reader is allowed in try-with-resources; closing is then skipped.
        try (Reader reader = open(path)) {
            if (reader == null) {
                LOGGER.error("Staff {}: no data file {}", id, path);
                return defaults(id);
            }
            StaffStats stats = parse(id, JsonParser.parseReader(reader));
            // Only a parsed file adds the id; a fallback to defaults never does.
            LOADED.add(id);
            return stats;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Staff {}: can't read {}", id, path, e);
            return defaults(id);
        }
    }

    public static StaffStats parse(String id, JsonElement raw) {
        JsonObject json = GsonHelper.m_13918_(raw, id);
        float gameAttack = GsonHelper.m_13820_(json, "game_attack", 30f);
        // With no "attack" field, damage follows the rating: game_attack 60 gives about 8.89.
        float attack = GsonHelper.m_13820_(json, "attack", gameAttack * GAME_TO_MINECRAFT);
        Map<String, Float> resistances = new LinkedHashMap<>();
        JsonObject resistJson = GsonHelper.m_13841_(json, "resistances", new JsonObject());
        for (Map.Entry<String, JsonElement> entry : resistJson.entrySet()) {
            // A non-numeric value throws here, which sends load to the defaults for the whole
            // staff.
            resistances.put(entry.getKey(), entry.getValue().getAsFloat());
        }
        GourdRarity rarity;
        try {
            // Locale.ROOT keeps uppercasing independent of the default locale; an unknown name
            // becomes COMMON instead of failing the load.
            rarity = GourdRarity.valueOf(GsonHelper.m_13851_(json, "rarity", "common").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            rarity = GourdRarity.COMMON;
        }
        return new StaffStats(
                id,
                gameAttack,
                attack,
                GsonHelper.m_13820_(json, "crit", 0f),
                GsonHelper.m_13820_(json, "defense", 0f),
                GsonHelper.m_13820_(json, "reach", 1.5f),
                GsonHelper.m_13820_(json, "attack_speed", -2.4f),
                rarity,
                Map.copyOf(resistances),
                GsonHelper.m_13820_(json, "mana", 0f),
                GsonHelper.m_13855_(json, "effect", false));
    }

    /** Opens the file from the mod's own jar, falling back to the classpath; null if neither has it. */
    private static Reader open(String path) throws IOException {
        IModFileInfo self = ModList.get() == null ? null : ModList.get().getModFileById("wukong");
        if (self != null) {
            // The path is passed as separate segments.
            Path file = self.getFile().findResource(path.split("/"));
            if (Files.exists(file)) {
                return Files.newBufferedReader(file, StandardCharsets.UTF_8);
            }
        }
        // The leading slash makes the lookup start at the classpath root rather than this class's
        // package.
        InputStream stream = StaffStats.class.getResourceAsStream("/" + path);
        return stream == null ? null : new InputStreamReader(stream, StandardCharsets.UTF_8);
    }

}
