// Stand-in of Minecraft 1.20.1 (net.minecraft.ChatFormatting), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft;

public enum ChatFormatting {
    AQUA, BLUE, BOLD, DARK_AQUA, DARK_GRAY, DARK_GREEN, DARK_PURPLE, DARK_RED, GOLD, GRAY, GREEN, ITALIC, LIGHT_PURPLE, RED, WHITE, YELLOW;
}
