/*
 * Checks that en_us.json holds every translation key the mod uses. Keys come from three places:
 * literal keys found by regex in the mod's Java sources, the key mappings and categories the
 * client registered apart from the vanilla ones, and the names built for the mod's registered
 * entity types, effects and items. All of them go into one sorted map from key to the place it was
 * found. The test then asserts that no key is missing from the language file, after dropping keys
 * that name one of the other mods.
 */
package com.elneren.wukong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Every translation key the mod uses, written in its sources or built for what it registers, is in en_us.json. */
class LangKeysTest {
    /** A whole literal key given to Component.translatable (m_237115_) or translatable-with-args (m_237110_). */
    private static final Pattern TRANSLATABLE = Pattern.compile("m_23711[05]_\\(\\s*\"([^\"\\\\]*)\"\\s*[,)]");
    /** A literal key name given to a KeyMapping. */
    private static final Pattern KEY_MAPPING = Pattern.compile("new KeyMapping\\(\\s*\"([^\"\\\\]*)\"");

    private static List<ResourceLocation> registered(Host host, String registry) {
        // Only ids in the mod's namespace are kept. A registry with no entries gives an empty list
        // instead of null.
        return host.registered().getOrDefault(new ResourceLocation("minecraft", registry), List.of()).stream()
                .filter(id -> id.m_135827_().equals(WukongMod.MODID)).toList();
    }

    private static String key(String kind, ResourceLocation id) {
        // Builds the key from the id's namespace and path, turning any slash in the path into a
        // dot: kind "item" with id wukong:staff/gold gives "item.wukong.staff.gold".
        return kind + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    @Test
    void everyKeyTheModUsesIsTranslated() throws IOException, IllegalAccessException {
        Host host = TestHost.host();
        Set<String> lang;
        try (Reader reader = new InputStreamReader(
                LangKeysTest.class.getResourceAsStream("/assets/wukong/lang/en_us.json"), StandardCharsets.UTF_8)) {
            lang = ((JsonObject) JsonParser.parseReader(reader)).keySet();
        }
        // The TreeMap keeps the missing-key report sorted. putIfAbsent keeps the first place a key
        // was seen, so a key found in several places names only one of them.
        Map<String, String> used = new TreeMap<>();

        // The literal keys in the sources (surefire runs in mod/, the sources are beside it).
        Path sources = Path.of("../src/main/java");
        List<Path> files;
        // The path is relative to the working directory, so this walk only finds the sources when
        // the test runs from the module folder beside src.
        try (Stream<Path> walk = Files.walk(sources.resolve("com/elneren/wukong"))) {
            files = walk.filter(p -> p.toString().endsWith(".java")).toList();
        }
        // Without this check, a wrong path that holds few files would find few keys, and the test
        // could pass without checking much.
        assertTrue(files.size() > 1000, "the mod's sources are at " + sources.toAbsolutePath());
        for (Path file : files) {
            String text = Files.readString(file);
            // TRANSLATABLE only matches a whole literal followed by a comma or a closing
            // parenthesis. A key put together as "a." + b is skipped here and is caught only if
            // the registration loops below build it.
            for (Pattern pattern : List.of(TRANSLATABLE, KEY_MAPPING)) {
                Matcher m = pattern.matcher(text);
                while (m.find()) used.putIfAbsent(m.group(1), file.getFileName().toString());
            }
        }

        // The key mappings registered with the game, names and categories (some are named through constants).
        Options options = host.minecraft().f_91066_;
        Set<Object> vanilla = new HashSet<>();
        // Reads every public KeyMapping field of Options on the live options object, which gives
        // the vanilla mappings to leave out.
        for (Field f : Options.class.getFields()) if (f.getType() == KeyMapping.class) vanilla.add(f.get(options));
        for (KeyMapping mapping : options.f_92059_) {
            // Each remaining mapping adds both its name key and its category key, which covers
            // names that the sources only pass through constants.
            if (vanilla.contains(mapping)) continue;
            used.putIfAbsent(mapping.m_90860_(), "key mapping");
            used.putIfAbsent(mapping.m_90858_(), "key category");
        }

        // The names the game builds for what the mod registers.
        for (ResourceLocation id : registered(host, "entity_type")) used.putIfAbsent(key("entity", id), "entity type");
        for (ResourceLocation id : registered(host, "mob_effect")) used.putIfAbsent(key("effect", id), "effect");
        for (ResourceLocation id : registered(host, "item")) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // A block item's translation comes from its block, so the key is built from the
            // block's registry id, which may differ from the item's id.
            if (item instanceof BlockItem block) {
                used.putIfAbsent(key("block", ForgeRegistries.BLOCKS.getKey(block.m_40614_())), "block item");
            } else {
                used.putIfAbsent(key("item", id), "item");
            }
        }

        // Keys of the other mods the compat code shows are theirs to translate.
        Set<String> others = Set.of(TestHost.MODS.split(","));
        // Each key is split on dots, and the key is dropped if any segment equals a mod id from
        // TestHost.MODS. So "entity.iceandfire.x" is dropped, and so is any key with a segment
        // such as "dog".
        List<String> missing = used.entrySet().stream()
                .filter(e -> !lang.contains(e.getKey()))
                .filter(e -> Arrays.stream(e.getKey().split("\\.")).noneMatch(others::contains))
                .map(e -> e.getKey() + " (" + e.getValue() + ")").toList();
        // Comparing against an empty list makes a failure print every missing key along with where
        // it was found.
        assertEquals(List.of(), missing, missing.size() + " keys missing from en_us.json");
    }
}
