// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int fadeIn, stay, fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) { this.fadeIn = fadeIn; this.stay = stay; this.fadeOut = fadeOut; }

    public int m_179415_() { return fadeIn; }
    public int m_179416_() { return stay; }
    public int m_179417_() { return fadeOut; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeInt(fadeIn); buf.writeInt(stay); buf.writeInt(fadeOut); }
    /**
     * Lands in the catch-all hostHandle instead of the game's setTitlesAnimation handler.
     */
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.hostHandle(this); }
}
