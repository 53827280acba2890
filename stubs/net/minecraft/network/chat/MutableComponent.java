// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a component whose style can change (it has no siblings here).
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key) { this.text = text; this.key = key; }

    @Override public String contents() { return key == null ? text : Language.getInstance().getOrDefault(key); }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return List.of(); }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> modifyFunc) { return setStyle(modifyFunc.apply(style)); }

    @Override public String toString() { return getString(); }
}
