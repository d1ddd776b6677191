// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.Packet), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void m_5779_(FriendlyByteBuf buf);
    void m_5797_(T listener);
}
