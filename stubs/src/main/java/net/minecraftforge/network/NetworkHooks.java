// Stand-in of Forge (net.minecraftforge.network.NetworkHooks), for building and running the mod without the real product.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /** The spawn packet of an entity (the client makes its copy from it). */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // This is the vanilla packet; Forge's also carries extra spawn data.
        return new ClientboundAddEntityPacket(entity);
    }
}
