/*
 * Checks the common config in two ways: the values loaded from TestHost's COMMON_TOML, with the
 * keys it left at their defaults, and a file with out-of-range values reloaded into the shared
 * spec and then restored.
 */
package com.elneren.wukong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.spell.SpellConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Host;

/** The common config: its defaults, what the config file sets, and the bounds a file can't cross. */
class WukongConfigTest {

    @Test
    void defaultsAndFileValues() {
        Host host = TestHost.host();
        assertTrue(WukongConfig.SPEC.isLoaded());
        List<String> defaulted = host.configDefaults().get("wukong-common.toml");
        // legacyKeys is in COMMON_TOML, so it is not in the list of defaulted keys. numberOfClones
        // is not in the file, so it is.
        assertFalse(defaulted.contains("spells.legacyKeys"));
        assertTrue(defaulted.contains("clones.numberOfClones"));
        assertTrue(SpellConfig.LEGACY_KEYS.get());
        assertEquals(6, WukongConfig.CLONE_COUNT.get());
        assertEquals(20.0, WukongConfig.staffDamage());
        assertTrue(WukongConfig.POWERS_NEED_PEACHES.get());
    }

    @Test
    void outOfBoundsValuesAreNotTaken() throws Exception {
        TestHost.host();
        Path file = Files.createTempFile("wukong-common", ".toml");
        // numberOfClones 99 and damage 0.5 are outside their bounds and fall back to 6 and 20.0,
        // while health 40.0 is within bounds and is taken.
        Files.writeString(file, "[clones]\nnumberOfClones = 99\nhealth = 40.0\n[staff]\ndamage = 0.5\n");
        try {
            List<String> defaulted = WukongConfig.SPEC.load(file);
            assertTrue(defaulted.contains("clones.numberOfClones"));
            assertTrue(defaulted.contains("staff.damage"));
            assertFalse(defaulted.contains("clones.health"));
            assertEquals(6, WukongConfig.CLONE_COUNT.get());
            assertEquals(40.0, WukongConfig.CLONE_HEALTH.get());
            assertEquals(20.0, WukongConfig.staffDamage());
        } finally {
            // The spec is shared by the whole JVM, so the file TestHost wrote is reloaded, even if
            // an assertion failed, to keep the other tests on their expected values.
            WukongConfig.SPEC.load(TestHost.configDir().resolve("wukong-common.toml"));
        }
    }
}
