// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.audio.Channel), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.audio;

public class Channel {
}
