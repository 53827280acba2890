// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): colour, bold, italic and font of text.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null, null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean obfuscated;
    private final ResourceLocation font;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean obfuscated, ResourceLocation font) {
        this.color = color; this.bold = bold; this.italic = italic; this.obfuscated = obfuscated; this.font = font;
    }

    public Style withColor(int rgb) { return new Style(rgb & 0xFFFFFF, bold, italic, obfuscated, font); }
    public Style withBold(Boolean b) { return new Style(color, b, italic, obfuscated, font); }
    public Style withItalic(Boolean b) { return new Style(color, bold, b, obfuscated, font); }
    public Style withObfuscated(Boolean b) { return new Style(color, bold, italic, b, font); }
    public Style withFont(ResourceLocation f) { return new Style(color, bold, italic, obfuscated, f); }

    /** This style, with every unset property taken from {@code parent}. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, obfuscated != null ? obfuscated : parent.obfuscated,
                font != null ? font : parent.font);
    }

    /**
     * The colour comes back as a bare RGB Integer, null when unset, where the game returns a
     * TextColor.
     */
    public Integer getColor() { return color; }
    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isItalic() { return Boolean.TRUE.equals(italic); }
    public boolean isObfuscated() { return Boolean.TRUE.equals(obfuscated); }
    public ResourceLocation getFont() { return font != null ? font : DEFAULT_FONT; }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        if (color != null) sb.append("color=#").append(String.format("%06X", color)).append(' ');
        if (bold != null) sb.append("bold=").append(bold).append(' ');
        if (italic != null) sb.append("italic=").append(italic).append(' ');
        if (obfuscated != null) sb.append("obfuscated=").append(obfuscated).append(' ');
        if (font != null) sb.append("font=").append(font).append(' ');
        return sb.toString().trim() + "}";
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(bold, s.bold)
                && java.util.Objects.equals(italic, s.italic) && java.util.Objects.equals(obfuscated, s.obfuscated)
                && java.util.Objects.equals(font, s.font);
    }
    @Override public int hashCode() { return java.util.Objects.hash(color, bold, italic, obfuscated, font); }
}
