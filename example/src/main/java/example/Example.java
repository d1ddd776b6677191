/*
 * Runs the mod from start to finish on the client dist. First it checks that the mod class is
 * present and loads the mod. Then it prints what each registry, the subscriber list, the channel
 * map, the configs and the key mapping list hold. After that it starts a server, joins one player,
 * advances three seconds and prints the world state. The Host carries every stage, and the calls
 * run in the order load, startServer, join, ticks and render, then stop.
 */
package example;

import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.config.ModConfig;
import standin.Host;

/**
 * The start: the host loads the mod on the client side as Forge would (with every mod that morph/compat knows marked
 * loaded), starts the server, lets a player join, runs a few seconds of ticks and frames, and prints what loaded.
 */
public class Example
{
    private static final String COMPAT_MODS =
            "alexscaves,iceandfire,benstitans,terramity,irons_spellbooks,dog,netherman,hadean_breathe,traveloptics,rediscovered";

    public static void main(String[] args)
    {
        try
        {
            // Class.forName also runs the class's static initialisers. When the class is missing,
            // the program prints a note and returns before any host is made.
            Class.forName("com.elneren.wukong.WukongMod");
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("The mod class com.elneren.wukong.WukongMod is not in the build yet (see build-excluded.txt).");
            return;
        }
        System.setProperty("wukong.host.mods", COMPAT_MODS);
        Host host = Host.load(Dist.CLIENT, null);
        System.out.println("Loaded mod '" + host.modId() + "' (" + host.modClass().getName() + ")");
        for (Map.Entry<ResourceLocation, List<ResourceLocation>> e : host.registered().entrySet())
        {
            // Counts the ids in this registry whose m_135827_() equals the mod id, to set against
            // the registry's full size.
            long own = e.getValue().stream().filter(id -> id.m_135827_().equals(host.modId())).count();
            System.out.println("  registry " + e.getKey() + ": " + own + " of the mod's, " + e.getValue().size() + " in all");
        }
        System.out.println("  subscribers: " + host.subscribers().stream().filter(Host.Subscriber::registered).count()
                + " registered of " + host.subscribers().size() + " found");
        System.out.println("  channels: " + host.channels().keySet());
        for (ModConfig c : host.configs())
            System.out.println("  config " + c.getType() + ": " + c.getFileName());
        System.out.println("  key mappings: " + KeyMapping.hostAll().size());

        host.startServer();
        ServerPlayer player = host.join("Wukong");
        System.out.println("Player " + player.m_7755_().getString() + " joined at " + player.m_20182_());
        System.out.println("  renderers: " + host.minecraft().m_91290_().hostRenderers().size());
        // Each pass runs 20 ticks, one second at the standard 20 ticks per second, then draws one
        // frame at partial tick 0.5, so three passes give 60 ticks.
        for (int second = 0; second < 3; second++)
        {
            host.ticks(20);
            host.render(0.5F);
        }
        System.out.println("After 3 seconds: game time " + host.overworld().m_46467_() + ", "
                + host.overworld().hostEntities().size() + " entities in the overworld, " + host.packets().size() + " packets sent");
        host.stop();
    }
}
