// Stand-in of Minecraft 1.20.1 (net.minecraft.server.packs.resources.Resource), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** One file of a pack: here, a file on the classpath. */
public class Resource {
    private final String packId;
    private final URL url;

    public Resource(String packId, URL url) { this.packId = packId; this.url = url; }

    public String m_215506_() { return packId; }
    public InputStream m_215507_() throws IOException { return url.openStream(); }
    public BufferedReader m_215508_() throws IOException { return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8)); }
}
