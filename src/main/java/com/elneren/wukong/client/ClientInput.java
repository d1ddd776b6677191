package com.elneren.wukong.client;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Client-only accessors for the local player and its controls.
 */
public final class ClientInput {

    private ClientInput() {}

    /** Whether the jump key is currently held. */
    public static boolean isJumpHeld() {
        return Minecraft.m_91087_().f_91066_.f_92089_.m_90857_();
    }

    /** The local player, or null when not in a world. */
    @Nullable
    public static Player localPlayer() {
        return Minecraft.m_91087_().f_91074_;
    }

    /** Whether {@code id} is the UUID of the local player. */
    public static boolean isLocalPlayer(@Nullable UUID id) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        // A null id is never the local player, and no id matches when there is no player, so
        // callers need no null checks.
        return id != null && local != null && id.equals(local.m_20148_());
    }
}
