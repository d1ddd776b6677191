// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ServerboundMovePlayerPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public abstract class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListener> {
    protected final double f_134118_, f_134119_, f_134120_;
    protected final float f_134121_, f_134122_;
    protected final boolean f_134123_;

    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        this.f_134118_ = x; this.f_134119_ = y; this.f_134120_ = z; this.f_134121_ = yRot; this.f_134122_ = xRot; this.f_134123_ = onGround;
    }

    /**
     * The otherwise argument is ignored here and in the other getters; the game returns it when
     * the packet carries no position, or for the rotation getters no rotation, as its Rot and
     * StatusOnly forms do.
     */
    public double m_134129_(double otherwise) { return f_134118_; }
    public double m_134140_(double otherwise) { return f_134119_; }
    public double m_134146_(double otherwise) { return f_134120_; }
    public float m_134131_(float otherwise) { return f_134121_; }
    public float m_134142_(float otherwise) { return f_134122_; }
    public boolean m_134139_() { return f_134123_; }
    @Override public void m_5797_(ServerGamePacketListener listener) { listener.hostHandle(this); }

    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround) { super(x, y, z, yRot, xRot, onGround); }

        @Override public void m_5779_(FriendlyByteBuf buf) {
            buf.writeDouble(f_134118_); buf.writeDouble(f_134119_); buf.writeDouble(f_134120_);
            buf.writeFloat(f_134121_); buf.writeFloat(f_134122_); buf.writeByte(f_134123_ ? 1 : 0);
        }
    }
}
