// Stand-in of Minecraft 1.20.1 (net.minecraft.server.PlayerAdvancements), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) { this.player = player; }

    /**
     * Progress is kept only in this map, so it is never loaded or saved, unlike Minecraft, which
     * keeps each player's progress in a file.
     */
    public AdvancementProgress m_135996_(Advancement a) { return progress.computeIfAbsent(a, k -> new AdvancementProgress(k.m_138329_())); }

    /** Meets a criterion; when that completes the advancement, AdvancementEarnEvent is posted. */
    public boolean m_135988_(Advancement a, String criterion) {
        AdvancementProgress p = m_135996_(a);
        boolean wasDone = p.m_8193_();
        if (!p.m_8196_(criterion)) return false;
        // Only the event is posted here; Minecraft also gives the advancement's rewards and can
        // announce it in chat.
        if (!wasDone && p.m_8193_()) MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, a));
        return true;
    }
}
