// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the game window, of a fixed GUI-scaled size.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;
    private final double guiScale;

    public Window(int guiScaledWidth, int guiScaledHeight, double guiScale) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
    public double getGuiScale() { return guiScale; }
}
