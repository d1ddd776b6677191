// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSoundPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    /**
     * Full doubles here; the game stores each coordinate as an int of eight times the value, so
     * its getters give positions cut to an eighth of a block.
     */
    private final double x, y, z;
    private final float volume, pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound; this.source = source; this.x = x; this.y = y; this.z = z; this.volume = volume; this.pitch = pitch; this.seed = seed;
    }

    public Holder<SoundEvent> m_263229_() { return sound; }
    public SoundSource m_133662_() { return source; }
    public double m_133664_() { return x; }
    public double m_133665_() { return y; }
    public double m_133666_() { return z; }
    public float m_133667_() { return volume; }
    public float m_133668_() { return pitch; }
    public long m_237592_() { return seed; }
    @Override public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130085_(sound.m_203334_().m_11660_());
        buf.m_130068_(source);
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeFloat(volume); buf.writeFloat(pitch); buf.writeLong(seed);
    }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.hostHandle(this); }
}
