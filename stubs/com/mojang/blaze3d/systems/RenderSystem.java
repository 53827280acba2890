// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the render state; its shader colour tints what GuiGraphics paints.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    /**
     * Minecraft returns this array itself, not a copy.
     */
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    /** The current multiplier (red, green, blue, alpha); a copy. */
    public static float[] getShaderColor() { return shaderColor.clone(); }
}
