// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.narration.NarrationElementOutput), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
    void hostAdd(String text); // host
}
