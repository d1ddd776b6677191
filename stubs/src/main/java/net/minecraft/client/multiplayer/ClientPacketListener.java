// Stand-in of Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientPacketListener), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection = new Connection(true);
    private final Map<UUID, PlayerInfo> players = new HashMap<>();
    private ServerGamePacketListenerImpl server;
    private int seen;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Connection m_104910_() {
        return connection;
    }

    public PlayerInfo m_104949_(UUID id) {
        if (minecraft.f_91073_ == null || minecraft.f_91073_.m_46003_(id) == null) return null;
        // Any player in the level gets an entry made on demand, while Minecraft's listener only
        // has entries the server has listed.
        return players.computeIfAbsent(id, PlayerInfo::new);
    }

    /** Hands a packet to the server player's side, as the memory connection does. */
    @SuppressWarnings("unchecked")
    public void m_104955_(Packet<?> packet) {
        // Applied at once on the server listener and dropped when none is set, where Minecraft's
        // listener sends it over the connection.
        if (server != null) ((Packet<ServerGamePacketListener>) packet).m_5797_(server);
    }

    /** Handles, in order, the vanilla packets the server sent to the player since the last call. */
    @SuppressWarnings("unchecked")
    public void hostReceive(ServerPlayer player) { // host
        if (player.f_8906_ != server) {
            server = player.f_8906_;
            seen = server == null ? 0 : server.hostSent.size();
        }
        if (server == null) return;
        List<Packet<?>> sent = server.hostSent;
        int size = sent.size();
        if (size < seen) seen = 0;
        for (int i = seen; i < size; i++) {
            Packet<?> packet = sent.get(i);
            // Only these packet kinds reach this listener, while Minecraft's handles every
            // clientbound packet.
            if (packet instanceof ClientboundSoundPacket || packet instanceof ClientboundSetTitleTextPacket
                    || packet instanceof ClientboundSetSubtitleTextPacket || packet instanceof ClientboundSetTitlesAnimationPacket
                    || packet instanceof ClientboundAnimatePacket) {
                ((Packet<ClientGamePacketListener>) packet).m_5797_(this);
            }
        }
        seen = size;
    }

    @Override
    public void hostHandle(Object packet) {
        if (packet instanceof ClientboundSoundPacket sound) {
            minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_263229_().m_203334_(), sound.m_133662_(), sound.m_133667_(),
                    sound.m_133668_(), RandomSource.m_216335_(sound.m_237592_()), sound.m_133664_(), sound.m_133665_(), sound.m_133666_()));
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            minecraft.f_91065_.m_93178_(title.m_179392_());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            minecraft.f_91065_.m_168711_(subtitle.m_179385_());
        } else if (packet instanceof ClientboundSetTitlesAnimationPacket times) {
            minecraft.f_91065_.m_168684_(times.m_179415_(), times.m_179416_(), times.m_179417_());
        } else if (packet instanceof ClientboundAnimatePacket animate && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_6815_(animate.m_132250_()) instanceof LivingEntity living) {
            if (animate.m_132251_() == 0) living.m_21011_(InteractionHand.MAIN_HAND, false);
            else if (animate.m_132251_() == 3) living.m_21011_(InteractionHand.OFF_HAND, false);
        }
    }
}
