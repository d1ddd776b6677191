package com.elneren.wukong.client.gourd;

import com.elneren.wukong.gourd.Gourd;
import com.elneren.wukong.gourd.GourdNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * The gourd's hotkeys, on the client tick.
 *
 * QUICK DRINK (default P): a press or a hold asks the server for a quick
 * drink, at most once every {@link #REPEAT} ticks, while no screen is open,
 * the player is not using an item and the server knows the gourd channel.
 *
 * DRINK-LOCK: while a gourd sip is in progress the use key is held down; once
 * it ends the use key is set back to whether it is physically held.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class GourdKeys {

    private static final int REPEAT = 5;
    private static boolean holdingUse;
    /**
     * Starts at REPEAT so the first press fires at once.
     */
    private static int sinceRequest = REPEAT;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;

        if (event.phase == TickEvent.Phase.START) {
            // When the drink key shares this vanilla key's binding, drain the
            // vanilla key's queued clicks so only the drink fires.
            if (GourdClient.DRINK_KEY.m_90850_(minecraft.f_91066_.f_92101_)) {
                // The empty body is deliberate: each call takes one queued click until none are
                // left.
                while (minecraft.f_91066_.f_92101_.m_90859_()) {}
            }
            // Only a gourd sip holds the use key; other items are left to vanilla.
            boolean sipping = player != null && player.m_6117_() && Gourd.of(player.m_21211_()) != null;
            if (sipping) {
                // Forced down on every START tick, so vanilla sees the key held for the whole sip
                // even if it is released.
                minecraft.f_91066_.f_92095_.m_7249_(true);
                holdingUse = true;
            } else if (holdingUse) {
                // The sip is over: release the lock, keeping a physical press.
                minecraft.f_91066_.f_92095_.m_7249_(physicallyDown(minecraft, minecraft.f_91066_.f_92095_));
                // Released once after the sip, so normal use-key handling is never overridden
                // otherwise.
                holdingUse = false;
            }
            return;
        }

        // Counts every END tick even without a player: a held key sends at most 4 requests per
        // second at 20 ticks.
        sinceRequest++;
        boolean pressed = false;
        // All clicks are drained every tick, so presses made behind a screen never fire later.
        while (GourdClient.DRINK_KEY.m_90859_()) {
            pressed = true;
        }
        if (player == null || minecraft.f_91080_ != null || player.m_5833_()) {
            return;
        }
        if (!((pressed || GourdClient.DRINK_KEY.m_90857_())
                && !player.m_6117_()
                && sinceRequest >= REPEAT
                && serverHasGourds(minecraft))) {
            return;
        }
        GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.QuickDrink());
        // Reset only after a request is actually sent.
        sinceRequest = 0;
    }

    /**
     * Whether the mapping's mouse button or key is physically held at this
     * instant, read straight from GLFW; an unbound key counts as not held.
     */
    private static boolean physicallyDown(Minecraft minecraft, KeyMapping mapping) {
        InputConstants.Key key = mapping.getKey();
        long window = minecraft.m_91268_().m_85439_();
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_()) == GLFW.GLFW_PRESS;
        }
        return key.m_84868_() == InputConstants.Type.KEYSYM
                && key.m_84873_() != InputConstants.f_84822_.m_84873_()
                && InputConstants.m_84830_(window, key.m_84873_());
    }

    private static boolean serverHasGourds(Minecraft minecraft) {
        ClientPacketListener listener = minecraft.m_91403_();
        // Without a connection no request is sent.
        if (listener == null) {
            return false;
        }
        // A remote server must have registered the channel, so nothing is sent to servers without
        // it.
        return listener.m_104910_().m_129531_() // integrated server
                || GourdNetwork.CHANNEL.isRemotePresent(listener.m_104910_());
    }

    private GourdKeys() {}
}
