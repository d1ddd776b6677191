// Stand-in of Forge (net.minecraftforge.network.NetworkRegistry), for building and running the mod without the real product.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a side reports for a channel it does not have. */
    public static final String ABSENT = "ABSENT \uD83E\uDD14";
    public static final String ACCEPTVANILLA = "ALLOWVANILLA \uD83D\uDC93\uD83D\uDC93\uD83D\uDC93";
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static Predicate<String> acceptMissingOr(String protocolVersion) {
        return acceptMissingOr(protocolVersion::equals);
    }

    public static Predicate<String> acceptMissingOr(Predicate<String> versionCheck) {
        return versionCheck.or(ABSENT::equals).or(ACCEPTVANILLA::equals);
    }

    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("NetworkDirection channel " + name + " already registered.");
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** The channels made so far, by name. */
    public static synchronized Map<ResourceLocation, SimpleChannel> channels() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(CHANNELS));
    }

    /**
     * The login handshake between this process's server and a client with the given channel versions (absent from the map:
     * the client lacks the channel): the channels either side refuses. Empty means the client may join.
     */
    public static synchronized List<ResourceLocation> refusedChannels(Map<ResourceLocation, String> clientVersions) {
        List<ResourceLocation> refused = new ArrayList<>();
        for (SimpleChannel c : CHANNELS.values()) {
            String clientVersion = clientVersions.getOrDefault(c.getName(), ABSENT);
            // Both predicates are tested here in one place, because both ends of the handshake run
            // in this process and share one channel object, so the server's version is this
            // channel's own version; in Forge the server and the client each test the other side's
            // announced version on their own side.
            if (!c.serverAccepts(clientVersion) || !c.clientAccepts(c.getVersion())) refused.add(c.getName());
        }
        return refused;
    }

    /** The versions this process's client has, one per channel. */
    public static synchronized Map<ResourceLocation, String> localVersions() {
        Map<ResourceLocation, String> out = new LinkedHashMap<>();
        for (SimpleChannel c : CHANNELS.values()) out.put(c.getName(), c.getVersion());
        return out;
    }
}
