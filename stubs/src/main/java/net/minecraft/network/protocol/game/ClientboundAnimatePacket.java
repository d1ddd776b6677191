// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundAnimatePacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAnimatePacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final int action;

    public ClientboundAnimatePacket(Entity entity, int action) { this.id = entity.m_19879_(); this.action = action; }

    public int m_132250_() { return id; }
    public int m_132251_() { return action; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130130_(id); buf.writeByte(action); }
    /**
     * Goes to the catch-all hostHandle rather than the game's handleAnimate.
     */
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.hostHandle(this); }
}
