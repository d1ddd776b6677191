// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.platform.Window), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854, height = 480;
    private double guiScale = 2.0;

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }

    public double m_85449_() {
        return guiScale;
    }

    public long m_85439_() {
        // Always 1 here, unlike Minecraft, which gives the GLFW window handle.
        return 1L;
    }

    public void hostResize(int width, int height, double guiScale) { // host
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }
}
