// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the mouse position, in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    /** Host: the cursor moved to these window pixels (GUI coordinates times the GUI scale). */
    public void setPos(double x, double y) { xpos = x; ypos = y; }
}
