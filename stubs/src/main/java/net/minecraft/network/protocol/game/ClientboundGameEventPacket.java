// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundGameEventPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundGameEventPacket implements Packet<ClientGamePacketListener> {
    public static final Type f_132163_ = new Type(10);

    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) { this.event = event; this.param = param; }

    public Type m_132178_() { return event; }
    public float m_132180_() { return param; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeByte(event.id); buf.writeFloat(param); }
    /**
     * Sent to the catch-all hostHandle, not the game's handleGameEvent.
     */
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.hostHandle(this); }

    public static class Type {
        final int id;

        public Type(int id) { this.id = id; }
    }
}
