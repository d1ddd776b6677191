// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundAddEntityPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Tells a client that an entity appeared: its id, UUID, type, position, rotation and motion. */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z;
    private final float xRot, yRot;
    private final double xa, ya, za;

    public ClientboundAddEntityPacket(Entity e) {
        this(e.m_19879_(), e.m_20148_(), e.m_6095_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146909_(), e.m_146908_(),
                e.m_20184_().f_82479_, e.m_20184_().f_82480_, e.m_20184_().f_82481_);
    }
    private ClientboundAddEntityPacket(int id, UUID uuid, EntityType<?> type, double x, double y, double z, float xRot, float yRot, double xa, double ya, double za) {
        this.id = id; this.uuid = uuid; this.type = type; this.x = x; this.y = y; this.z = z; this.xRot = xRot; this.yRot = yRot; this.xa = xa; this.ya = ya; this.za = za;
    }
    public ClientboundAddEntityPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130259_(), BuiltInRegistries.f_256780_.m_7942_(buf.m_130242_()), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * Writes plain floats and doubles throughout; the game packs the two angles into bytes and the
     * motion into shorts, and also sends a head yaw and an extra data int, which this stub neither
     * keeps nor writes.
     */
    @Override public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.m_130077_(uuid);
        buf.m_130130_(BuiltInRegistries.f_256780_.m_7447_(type));
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeFloat(xRot); buf.writeFloat(yRot);
        buf.writeDouble(xa); buf.writeDouble(ya); buf.writeDouble(za);
    }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.hostHandle(this); }

    public int m_131496_() { return id; }
    public UUID m_131499_() { return uuid; }
    public EntityType<?> m_131508_() { return type; }
    public double m_131500_() { return x; }
    public double m_131501_() { return y; }
    public double m_131502_() { return z; }
    public float m_237568_() { return xRot; }
    public float m_237569_() { return yRot; }
}
