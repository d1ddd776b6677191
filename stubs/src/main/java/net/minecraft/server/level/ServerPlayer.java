// Stand-in of Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    public ServerGamePacketListenerImpl f_8906_;
    private final PlayerAdvancements advancements;
    private boolean disconnected;

    /** A player named name at the level's shared spawn, with an in-memory connection (its sent packets are recorded there). */ // host
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, level.m_220360_(), 0.0F, name);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        new ServerGamePacketListenerImpl(new Connection(true), this);
        this.advancements = new PlayerAdvancements(server, this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    public boolean m_143403_(GameType type) { return f_8941_.m_143473_(type); }
    public PlayerAdvancements m_8960_() { return advancements; }
    public boolean m_9232_() { return disconnected; }
    public void hostDisconnect() { disconnected = true; } // host

    /** A player's tick, between Forge's PlayerTickEvent START and END. */
    @Override public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Killing an entity meets the player_killed_entity criteria that name its type. */
    @Override public boolean m_214076_(ServerLevel level, LivingEntity killed) {
        boolean r = super.m_214076_(level, killed);
        // The damage source is given as null here, where Minecraft passes the source that killed
        // the entity.
        CriteriaTriggers.f_10568_.m_48104_(this, killed, null);
        return r;
    }

    public void m_8999_(ServerLevel dest, double x, double y, double z, float yRot, float xRot) {
        if (dest == m_9236_()) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
            return;
        }
        moveTo(dest, new PortalInfo(new Vec3(x, y, z), Vec3.f_82478_, yRot, xRot));
    }

    /** Forge's dimension change: the teleporter says where the player lands; the same player object moves level. */
    @Override public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        // No EntityTravelToDimensionEvent is posted, so nothing can cancel the move, unlike
        // Forge's dimension change, which posts it first.
        ServerLevel from = m_284548_();
        PortalInfo info = teleporter.getPortalInfo(this, dest, l -> new PortalInfo(m_20182_(), m_20184_(), m_146908_(), m_146909_()));
        if (info == null) return null;
        return teleporter.placeEntity(this, from, dest, info.f_77678_, spawn -> {
            moveTo(dest, info);
            return this;
        });
    }

    private void moveTo(ServerLevel dest, PortalInfo info) {
        ServerLevel from = m_284548_();
        ResourceKey<Level> fromKey = from.m_46472_();
        from.hostRemovePlayer(this);
        m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
        m_20256_(info.f_77677_);
        dest.m_8834_(this);
        if (from != dest) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, dest.m_46472_()));
    }
}
