// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.Gui), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    protected final Minecraft f_92986_;
    private Component overlayMessage;
    private int overlayMessageTime;
    private final List<Component> chat = new ArrayList<>();
    private Component title;
    private Component subtitle;
    private int titleTime;
    private int titleFadeIn = 10;
    private int titleStay = 70;
    private int titleFadeOut = 20;

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
    }

    /**
     * animateColor is ignored, while Minecraft keeps it to cycle the message's colour.
     */
    public void m_93063_(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public void m_93066_() {
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    public void m_93178_(Component title) {
        this.title = title;
        titleTime = titleFadeIn + titleStay + titleFadeOut;
    }

    public void m_168711_(Component subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Takes negative values as given and leaves a running title's timer alone, while Minecraft
     * skips negatives and restarts that timer.
     */
    public void m_168684_(int fadeIn, int stay, int fadeOut) {
        titleFadeIn = fadeIn;
        titleStay = stay;
        titleFadeOut = fadeOut;
    }

    public Component hostTitle() { // host: the title shown now, or null
        return titleTime > 0 ? title : null;
    }

    public Component hostSubtitle() { // host
        return titleTime > 0 ? subtitle : null;
    }

    public Component hostOverlayMessage() { // host
        return overlayMessage;
    }

    public void hostChat(Component message) { // host
        chat.add(message);
    }

    public List<Component> hostChatLines() { // host
        return chat;
    }
}
