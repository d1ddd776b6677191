// Stand-in of Minecraft 1.20.1 (net.minecraft.client.player.LocalPlayer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    public Input f_108618_ = new Input();
    protected final Minecraft f_108619_;
    private final ServerPlayer server;
    private boolean wasShiftKeyDown;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer server) {
        super(level, server.hostName());
        this.f_108619_ = minecraft;
        this.f_108617_ = connection;
        this.server = server;
        m_20234_(server.m_19879_());
        m_20084_(server.m_20148_());
        m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
    }

    /** The server player this client player stands for. */
    public ServerPlayer hostServerPlayer() { // host
        return server;
    }

    /**
     * The movement keys are read into the input, then MovementInputUpdateEvent lets the mod change it; the sneak key's
     * change reaches the server player (the shift player command), and so does the move input: the server player, which
     * does this stand-in's movement, walks by it, and a mount it rides steers by it (the input packet).
     */
    public void hostInput() { // host
        // Slows by a fixed 0.3 while the sneak key is down; Minecraft adds the swift sneak bonus
        // and slows when crouching or crawling.
        f_108618_.m_214106_(m_6144_(), 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        m_20260_(f_108618_.f_108573_);
        if (m_6144_() != wasShiftKeyDown) server.m_20260_(wasShiftKeyDown = m_6144_());
        server.f_20900_ = f_108618_.f_108566_;
        server.f_20902_ = f_108618_.f_108567_;
        server.m_6862_(f_108618_.f_108572_);
    }

    @Override
    public boolean m_5833_() {
        return server.m_5833_();
    }

    @Override
    public boolean m_7500_() {
        return server.m_7500_();
    }

    @Override
    public void m_6674_(InteractionHand hand) {
        super.m_6674_(hand);
        // Swings the server player at once, where Minecraft sends a swing packet.
        server.m_6674_(hand);
    }
}
