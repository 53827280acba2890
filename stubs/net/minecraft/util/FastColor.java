// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): packing and unpacking of ARGB colours.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    public static final class ARGB32 {
        private ARGB32() {}

        public static int alpha(int packedColor) { return packedColor >>> 24; }
        public static int red(int packedColor) { return packedColor >> 16 & 0xFF; }
        public static int green(int packedColor) { return packedColor >> 8 & 0xFF; }
        public static int blue(int packedColor) { return packedColor & 0xFF; }
        public static int color(int alpha, int red, int green, int blue) { return alpha << 24 | red << 16 | green << 8 | blue; }
        public static int color(int alpha, int rgb) { return alpha << 24 | rgb & 0xFFFFFF; }
    }
}
