/*
 * Joins clients whose channel versions start from NetworkRegistry.localVersions(): first with the
 * wukong:main channel set to "13", then with that channel missing. Both joins must throw an
 * IllegalStateException whose message names wukong:main.
 */
package com.elneren.wukong.network;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The mod's main channel meets only a client of the same protocol: the server refuses another version or none. */
class WukongNetworkTest {

    @Test
    void serverRefusesAClientOfAnotherProtocol() {
        Host host = TestHost.host();
        ResourceLocation main = new ResourceLocation("wukong", "main");
        // The edits below are made on this LinkedHashMap copy, which is then passed to both joins.
        Map<ResourceLocation, String> versions = new LinkedHashMap<>(NetworkRegistry.localVersions());
        versions.put(main, "13");
        assertTrue(assertThrows(IllegalStateException.class, () -> host.join("old client", versions))
                .getMessage().contains("wukong:main"));
        // With the key removed, the second join has no entry at all for the mod's channel.
        versions.remove(main);
        assertTrue(assertThrows(IllegalStateException.class, () -> host.join("vanilla client", versions))
                .getMessage().contains("wukong:main"));
    }
}
