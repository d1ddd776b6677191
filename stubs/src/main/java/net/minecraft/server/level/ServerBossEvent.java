// Stand-in of Minecraft 1.20.1 (net.minecraft.server.level.ServerBossEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar on the server, shown to the players added to it while visible. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(java.util.UUID.randomUUID(), name, color, overlay); }

    /**
     * Adding or removing a player only changes this set and sends no packet, unlike Minecraft,
     * which updates that player's client.
     */
    public void m_6543_(ServerPlayer player) { players.add(player); }
    public void m_6539_(ServerPlayer player) { players.remove(player); }
    public void m_7706_() { players.clear(); }
    public boolean m_8323_() { return visible; }
    public void m_8321_(boolean visible) { this.visible = visible; }
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }
}
