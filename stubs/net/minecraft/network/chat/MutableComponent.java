// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a component whose style and siblings can change.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    @Override public String contents() {
        if (key == null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = Language.getInstance().getOrDefault(key);
        try { return String.format(pattern, shown); } catch (java.util.IllegalFormatException e) { return pattern; }
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> modifyFunc) { return setStyle(modifyFunc.apply(style)); }
    public MutableComponent withStyle(Style style) { return setStyle(style.applyTo(this.style)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args).setStyle(style);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String toString() { return getString(); }
}
