// Stand-in of Minecraft 1.20.1 (net.minecraft.server.network.ServerGamePacketListenerImpl), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

/** A player's connection on the server: packets sent to the client are recorded in order. */
public class ServerGamePacketListenerImpl implements net.minecraft.network.protocol.game.ServerGamePacketListener {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;
    public final List<Packet<?>> hostSent = Collections.synchronizedList(new ArrayList<>()); // host

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9829_(Packet<?> packet) { hostSent.add(packet); }
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { m_9780_(x, y, z, yRot, xRot, Set.of()); }
    public void m_9780_(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        double nx = relative.contains(RelativeMovement.X) ? f_9743_.m_20185_() + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? f_9743_.m_20186_() + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? f_9743_.m_20189_() + z : z;
        float ry = relative.contains(RelativeMovement.Y_ROT) ? f_9743_.m_146908_() + yRot : yRot;
        float rx = relative.contains(RelativeMovement.X_ROT) ? f_9743_.m_146909_() + xRot : xRot;
        // The player moves at once and no packet is sent; Minecraft sends a position packet and
        // awaits the client's confirmation.
        f_9743_.m_7678_(nx, ny, nz, ry, rx);
    }
    /** A move packet from the client puts the player where it says. */
    @Override public void hostHandle(Object packet) {
        if (packet instanceof net.minecraft.network.protocol.game.ServerboundMovePlayerPacket m) {
            // Applied without checks; Minecraft rejects moves that are too fast or come while a
            // teleport awaits confirmation.
            f_9743_.m_7678_(m.m_134129_(f_9743_.m_20185_()), m.m_134140_(f_9743_.m_20186_()), m.m_134146_(f_9743_.m_20189_()), m.m_134131_(f_9743_.m_146908_()), m.m_134142_(f_9743_.m_146909_()));
            f_9743_.m_6853_(m.m_134139_());
        }
    }
}
