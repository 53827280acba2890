// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the alpha of a packed ARGB colour.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    public static final class ARGB32 {
        private ARGB32() {}

        public static int alpha(int packedColor) { return packedColor >>> 24; }
    }
}
