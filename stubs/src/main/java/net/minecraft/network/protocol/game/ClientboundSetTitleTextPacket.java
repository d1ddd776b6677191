// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) { this.text = text; }

    public Component m_179392_() { return text; }
    /**
     * Plain string only; the game writes the full component with its style.
     */
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130070_(text.getString()); }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.hostHandle(this); }
}
