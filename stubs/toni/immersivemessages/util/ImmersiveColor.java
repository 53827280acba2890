// Stand-in for Immersive Messages (toni.immersivemessages; not served by any registry we reach): an ARGB colour.
package toni.immersivemessages.util;

public class ImmersiveColor {
    private final int argb;

    public ImmersiveColor(int argb) { this.argb = argb; }

    /** The colour as ARGB. */
    public int getRGB() { return argb; }
    public int getAlpha() { return argb >>> 24; }

    /** This colour with its alpha multiplied by {@code factor} (0..1). */
    public int scaledAlpha(float factor) {
        int a = Math.round(getAlpha() * Math.max(0f, Math.min(1f, factor)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    @Override public String toString() { return String.format("#%08X", argb); }
}
