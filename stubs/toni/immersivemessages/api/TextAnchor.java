// Stand-in for Immersive Messages (toni.immersivemessages; not served by any registry we reach): a point of the screen or of a text box.
package toni.immersivemessages.api;

public enum TextAnchor {
    TOP_LEFT(0f, 0f), TOP_CENTER(0.5f, 0f), TOP_RIGHT(1f, 0f),
    CENTER_LEFT(0f, 0.5f), CENTER_CENTER(0.5f, 0.5f), CENTER_RIGHT(1f, 0.5f),
    BOTTOM_LEFT(0f, 1f), BOTTOM_CENTER(0.5f, 1f), BOTTOM_RIGHT(1f, 1f);

    /** Fraction of the width (x) and height (y) where this point lies: 0, 0.5 or 1. */
    public final float xFactor, yFactor;

    TextAnchor(float xFactor, float yFactor) { this.xFactor = xFactor; this.yFactor = yFactor; }

    /** As a screen anchor: the point on a screen of the given size. */
    public float screenX(float width) { return width * xFactor; }
    public float screenY(float height) { return height * yFactor; }
}
