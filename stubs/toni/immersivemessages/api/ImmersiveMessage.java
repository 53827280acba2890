// Stand-in for Immersive Messages (toni.immersivemessages; not served by any registry we reach): a styled, animated on-screen message built fluently, sent in its CODEC, ticked and drawn.
package toni.immersivemessages.api;

import io.netty.buffer.ByteBuf;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import toni.immersivemessages.ImmersiveMessages;
import toni.immersivemessages.renderers.CaxtonRenderer;
import toni.immersivemessages.renderers.VanillaRenderer;
import toni.immersivemessages.util.ImmersiveColor;
import toni.lib.animation.AnimationTimeline;

public class ImmersiveMessage {
    /** How far (GUI pixels) a slide moves the message. */
    public static final float SLIDE_DISTANCE = 40f;

    /** Direction a slide moves the message in (slideUp moves it up into place, slideOutDown moves it down out). */
    public enum Slide {
        NONE(0, 0), UP(0, -1), DOWN(0, 1), LEFT(-1, 0), RIGHT(1, 0);
        public final int dx, dy;
        Slide(int dx, int dy) { this.dx = dx; this.dy = dy; }
    }

    public final String text;
    public Style style = Style.EMPTY;
    public int color = 0xFFFFFF;
    public float size = 1f;
    public int wrapMaxWidth; // 0: no wrapping
    public TextAnchor anchor = TextAnchor.CENTER_CENTER;
    public TextAnchor align = TextAnchor.CENTER_CENTER;
    public float xLevel, yLevel;
    public boolean shadow = true;
    public boolean background;
    public ImmersiveColor colorBackground = new ImmersiveColor(0xC0101010);
    public ImmersiveColor colorBorderTop, colorBorderBot; // null: none
    public boolean rainbow, wave, shake, typewriter;
    public float rainbowSpeed, waveSpeed, waveIntensity, shakeSpeed, shakeIntensity, typewriterSpeed;
    public boolean typewriterCenter;
    public ObfuscateMode obfuscateMode = ObfuscateMode.NONE;
    public float obfuscateSpeed;
    public Slide slideIn = Slide.NONE, slideOut = Slide.NONE;
    public final AnimationTimeline animation;
    public ImmersiveMessage subtext;
    public float subtextDelay, subtextOffset;

    protected ImmersiveMessage(float duration, String text) {
        this.text = text;
        this.animation = new AnimationTimeline(duration);
    }

    public static ImmersiveMessage builder(float duration, String text) { return new ImmersiveMessage(duration, text); }

    /** The text with the message's style (and colour). */
    public MutableComponent getRawText() { return Component.literal(text).setStyle(style.withColor(color)); }

    // ── Builder ───────────────────────────────────────────────────────────
    public ImmersiveMessage color(int rgb) { color = rgb & 0xFFFFFF; animation.rgb = color; return this; }
    public ImmersiveMessage size(float size) { this.size = size; return this; }
    public ImmersiveMessage wrap(int maxWidth) { wrapMaxWidth = maxWidth; return this; }
    public ImmersiveMessage anchor(TextAnchor anchor) { this.anchor = anchor; return this; }
    public ImmersiveMessage align(TextAnchor anchor) { this.align = anchor; return this; }
    public ImmersiveMessage x(float xlevel) { xLevel = xlevel; animation.baseX = xlevel; return this; }
    public ImmersiveMessage y(float ylevel) { yLevel = ylevel; animation.baseY = ylevel; return this; }
    public ImmersiveMessage shadow(boolean shadow) { this.shadow = shadow; return this; }
    public ImmersiveMessage style(Function<Style, Style> function) { style = function.apply(style); return this; }
    public ImmersiveMessage font(String font) {
        ResourceLocation id = ResourceLocation.tryParse(font);
        if (id != null) style = style.withFont(id);
        return this;
    }
    public ImmersiveMessage rainbow() { return rainbow(1f); }
    public ImmersiveMessage rainbow(float speed) { rainbow = true; rainbowSpeed = speed; return this; }
    public ImmersiveMessage wave() { return wave(2f, 1f); }
    public ImmersiveMessage wave(float speed, float intensity) { wave = true; waveSpeed = speed; waveIntensity = intensity; return this; }
    public ImmersiveMessage shake() { return shake(40f, 0.5f); }
    public ImmersiveMessage shake(float speed, float intensity) { shake = true; shakeSpeed = speed; shakeIntensity = intensity; return this; }
    public ImmersiveMessage typewriter(float speed, boolean centerAligned) {
        typewriter = true; typewriterSpeed = speed; typewriterCenter = centerAligned; return this;
    }
    public ImmersiveMessage obfuscate(ObfuscateMode mode, float speed) { obfuscateMode = mode; obfuscateSpeed = speed; return this; }
    public ImmersiveMessage fadeIn(float duration) { animation.fadeIn = duration; return this; }
    public ImmersiveMessage fadeOut(float duration) { animation.fadeOut = duration; return this; }
    public ImmersiveMessage slideUp(float duration) { return slideIn(Slide.UP, duration); }
    public ImmersiveMessage slideDown(float duration) { return slideIn(Slide.DOWN, duration); }
    public ImmersiveMessage slideLeft(float duration) { return slideIn(Slide.LEFT, duration); }
    public ImmersiveMessage slideRight(float duration) { return slideIn(Slide.RIGHT, duration); }
    public ImmersiveMessage slideOutUp(float duration) { return slideOut(Slide.UP, duration); }
    public ImmersiveMessage slideOutDown(float duration) { return slideOut(Slide.DOWN, duration); }
    public ImmersiveMessage slideOutLeft(float duration) { return slideOut(Slide.LEFT, duration); }
    public ImmersiveMessage slideOutRight(float duration) { return slideOut(Slide.RIGHT, duration); }

    /** Enters moving in {@code dir}: starts SLIDE_DISTANCE back along it and reaches its place after {@code duration} seconds. */
    public ImmersiveMessage slideIn(Slide dir, float duration) {
        slideIn = dir;
        animation.inTime = dir == Slide.NONE ? 0 : duration;
        animation.inX = -dir.dx * SLIDE_DISTANCE;
        animation.inY = -dir.dy * SLIDE_DISTANCE;
        return this;
    }

    /** Leaves moving in {@code dir} by SLIDE_DISTANCE over the last {@code duration} seconds. */
    public ImmersiveMessage slideOut(Slide dir, float duration) {
        slideOut = dir;
        animation.outTime = dir == Slide.NONE ? 0 : duration;
        animation.outX = dir.dx * SLIDE_DISTANCE;
        animation.outY = dir.dy * SLIDE_DISTANCE;
        return this;
    }

    public ImmersiveMessage background() { background = true; return this; }
    public ImmersiveMessage backgroundColor(int argb) { colorBackground = new ImmersiveColor(argb); return this; }
    public ImmersiveMessage borderTopColor(int argb) { colorBorderTop = new ImmersiveColor(argb); return this; }
    public ImmersiveMessage borderBottomColor(int argb) { colorBorderBot = new ImmersiveColor(argb); return this; }

    /**
     * A second message shown {@code delay} seconds after this one starts, {@code offset} pixels below it (same anchor,
     * alignment and x), ending together with this one; {@code builder} styles it further.
     */
    public ImmersiveMessage subtext(float delay, String subtext, float offset, Consumer<ImmersiveMessage> builder) {
        ImmersiveMessage sub = new ImmersiveMessage(Math.max(0f, animation.duration - delay), subtext);
        sub.anchor = anchor;
        sub.align = align;
        sub.x(xLevel).y(yLevel + offset);
        if (builder != null) builder.accept(sub);
        this.subtext = sub;
        subtextDelay = delay;
        subtextOffset = offset;
        return this;
    }

    // ── Animation ─────────────────────────────────────────────────────────
    /** Keeps the message and its subtext in step with their x/y levels (render() advances the animation). */
    public void tick(float delta) {
        syncBase();
        if (subtext != null) subtext.tick(delta);
    }

    /** Keeps the timeline's base position in step with the x/y levels (which callers may set directly). */
    private void syncBase() {
        animation.baseX = xLevel;
        animation.baseY = yLevel;
        animation.rgb = color;
    }

    private static VanillaRenderer vanillaRenderer;
    private static CaxtonRenderer caxtonRenderer;

    /**
     * Advances the animation by {@code deltaTicks} ticks (20 per second) and draws the message as it is then: through
     * CaxtonRenderer when Caxton is installed (ImmersiveMessages.CAXTON_LOADED), else VanillaRenderer; then the
     * subtext once its delay has passed (it starts then).
     */
    public void render(GuiGraphics graphics, float deltaTicks) {
        syncBase();
        float before = animation.getCurrent();
        animation.advance(deltaTicks / 20f);
        if (ImmersiveMessages.CAXTON_LOADED) {
            if (caxtonRenderer == null) caxtonRenderer = new CaxtonRenderer();
            caxtonRenderer.render(this, graphics, deltaTicks);
        } else {
            if (vanillaRenderer == null) vanillaRenderer = new VanillaRenderer();
            vanillaRenderer.render(this, graphics, deltaTicks);
        }
        float after = animation.getCurrent();
        if (subtext != null && after >= subtextDelay) subtext.render(graphics, (after - Math.max(before, subtextDelay)) * 20f);
    }

    // ── Network ───────────────────────────────────────────────────────────
    public static final StreamCodec<ByteBuf, ImmersiveMessage> CODEC = StreamCodec.of(ImmersiveMessage::write, ImmersiveMessage::read);

    private static void write(ByteBuf buf, ImmersiveMessage m) {
        FriendlyByteBuf.writeUtf(buf, m.text);
        buf.writeFloat(m.animation.duration);
        // style: colour, bold, italic, obfuscated (each unset/false/true) and font
        Style s = m.style;
        buf.writeBoolean(s.getColor() != null);
        if (s.getColor() != null) buf.writeInt(s.getColor());
        buf.writeByte(s.equals(s.withBold(null)) ? 0 : s.isBold() ? 2 : 1);
        buf.writeByte(s.equals(s.withItalic(null)) ? 0 : s.isItalic() ? 2 : 1);
        buf.writeByte(s.equals(s.withObfuscated(null)) ? 0 : s.isObfuscated() ? 2 : 1);
        boolean font = !s.equals(s.withFont(null));
        buf.writeBoolean(font);
        if (font) FriendlyByteBuf.writeUtf(buf, s.getFont().toString());
        buf.writeInt(m.color);
        buf.writeFloat(m.size);
        FriendlyByteBuf.writeVarInt(buf, m.wrapMaxWidth);
        FriendlyByteBuf.writeVarInt(buf, m.anchor.ordinal());
        FriendlyByteBuf.writeVarInt(buf, m.align.ordinal());
        buf.writeFloat(m.xLevel);
        buf.writeFloat(m.yLevel);
        buf.writeBoolean(m.shadow);
        buf.writeBoolean(m.background);
        buf.writeInt(m.colorBackground.getRGB());
        writeColor(buf, m.colorBorderTop);
        writeColor(buf, m.colorBorderBot);
        buf.writeBoolean(m.rainbow);
        buf.writeFloat(m.rainbowSpeed);
        buf.writeBoolean(m.wave);
        buf.writeFloat(m.waveSpeed);
        buf.writeFloat(m.waveIntensity);
        buf.writeBoolean(m.shake);
        buf.writeFloat(m.shakeSpeed);
        buf.writeFloat(m.shakeIntensity);
        buf.writeBoolean(m.typewriter);
        buf.writeFloat(m.typewriterSpeed);
        buf.writeBoolean(m.typewriterCenter);
        FriendlyByteBuf.writeVarInt(buf, m.obfuscateMode.ordinal());
        buf.writeFloat(m.obfuscateSpeed);
        buf.writeFloat(m.animation.fadeIn);
        buf.writeFloat(m.animation.fadeOut);
        FriendlyByteBuf.writeVarInt(buf, m.slideIn.ordinal());
        buf.writeFloat(m.animation.inTime);
        FriendlyByteBuf.writeVarInt(buf, m.slideOut.ordinal());
        buf.writeFloat(m.animation.outTime);
        buf.writeBoolean(m.subtext != null);
        if (m.subtext != null) {
            buf.writeFloat(m.subtextDelay);
            buf.writeFloat(m.subtextOffset);
            write(buf, m.subtext);
        }
    }

    private static ImmersiveMessage read(ByteBuf buf) {
        String text = FriendlyByteBuf.readUtf(buf);
        ImmersiveMessage m = new ImmersiveMessage(buf.readFloat(), text);
        Style s = Style.EMPTY;
        if (buf.readBoolean()) s = s.withColor(buf.readInt());
        s = s.withBold(triState(buf.readByte()));
        s = s.withItalic(triState(buf.readByte()));
        s = s.withObfuscated(triState(buf.readByte()));
        if (buf.readBoolean()) s = s.withFont(ResourceLocation.parse(FriendlyByteBuf.readUtf(buf)));
        m.style = s;
        m.color(buf.readInt());
        m.size = buf.readFloat();
        m.wrapMaxWidth = FriendlyByteBuf.readVarInt(buf);
        m.anchor = TextAnchor.values()[FriendlyByteBuf.readVarInt(buf)];
        m.align = TextAnchor.values()[FriendlyByteBuf.readVarInt(buf)];
        m.x(buf.readFloat()).y(buf.readFloat());
        m.shadow = buf.readBoolean();
        m.background = buf.readBoolean();
        m.colorBackground = new ImmersiveColor(buf.readInt());
        m.colorBorderTop = readColor(buf);
        m.colorBorderBot = readColor(buf);
        m.rainbow = buf.readBoolean();
        m.rainbowSpeed = buf.readFloat();
        m.wave = buf.readBoolean();
        m.waveSpeed = buf.readFloat();
        m.waveIntensity = buf.readFloat();
        m.shake = buf.readBoolean();
        m.shakeSpeed = buf.readFloat();
        m.shakeIntensity = buf.readFloat();
        m.typewriter = buf.readBoolean();
        m.typewriterSpeed = buf.readFloat();
        m.typewriterCenter = buf.readBoolean();
        m.obfuscateMode = ObfuscateMode.values()[FriendlyByteBuf.readVarInt(buf)];
        m.obfuscateSpeed = buf.readFloat();
        m.fadeIn(buf.readFloat()).fadeOut(buf.readFloat());
        Slide in = Slide.values()[FriendlyByteBuf.readVarInt(buf)];
        m.slideIn(in, buf.readFloat());
        Slide out = Slide.values()[FriendlyByteBuf.readVarInt(buf)];
        m.slideOut(out, buf.readFloat());
        if (buf.readBoolean()) {
            m.subtextDelay = buf.readFloat();
            m.subtextOffset = buf.readFloat();
            m.subtext = read(buf);
        }
        return m;
    }

    private static Boolean triState(byte b) { return b == 0 ? null : b == 2; }

    private static void writeColor(ByteBuf buf, ImmersiveColor c) {
        buf.writeBoolean(c != null);
        if (c != null) buf.writeInt(c.getRGB());
    }

    private static ImmersiveColor readColor(ByteBuf buf) { return buf.readBoolean() ? new ImmersiveColor(buf.readInt()) : null; }

    // ── Printing ──────────────────────────────────────────────────────────
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ImmersiveMessage{text=\"").append(escape(text)).append('"');
        sb.append(String.format(", color=#%06X", color));
        sb.append(", size=").append(size).append(", anchor=").append(anchor).append(", align=").append(align);
        sb.append(", x=").append(xLevel).append(", y=").append(yLevel);
        if (wrapMaxWidth > 0) sb.append(", wrap=").append(wrapMaxWidth);
        if (!style.equals(style.withFont(null))) sb.append(", font=").append(style.getFont());
        if (style.getColor() != null) sb.append(String.format(", styleColor=#%06X", style.getColor()));
        if (style.isBold()) sb.append(", bold");
        if (style.isItalic()) sb.append(", italic");
        if (style.isObfuscated()) sb.append(", obfuscated");
        if (!shadow) sb.append(", noShadow");
        if (rainbow) sb.append(", rainbow(").append(rainbowSpeed).append(')');
        if (wave) sb.append(", wave(").append(waveSpeed).append(',').append(waveIntensity).append(')');
        if (shake) sb.append(", shake(").append(shakeSpeed).append(',').append(shakeIntensity).append(')');
        if (typewriter) sb.append(", typewriter(").append(typewriterSpeed).append(',').append(typewriterCenter ? "center" : "left").append(')');
        if (obfuscateMode != ObfuscateMode.NONE) sb.append(", obfuscate(").append(obfuscateMode).append(',').append(obfuscateSpeed).append(')');
        if (background) sb.append(", background=").append(colorBackground);
        if (colorBorderTop != null) sb.append(", borderTop=").append(colorBorderTop);
        if (colorBorderBot != null) sb.append(", borderBottom=").append(colorBorderBot);
        if (animation.fadeIn > 0) sb.append(", fadeIn=").append(animation.fadeIn);
        if (animation.fadeOut > 0) sb.append(", fadeOut=").append(animation.fadeOut);
        if (slideIn != Slide.NONE) sb.append(", slide").append(name(slideIn)).append('=').append(animation.inTime);
        if (slideOut != Slide.NONE) sb.append(", slideOut").append(name(slideOut)).append('=').append(animation.outTime);
        sb.append(", duration=").append(animation.duration);
        if (subtext != null) {
            sb.append(", subtextDelay=").append(subtextDelay).append(", subtextOffset=").append(subtextOffset);
            sb.append(", subtext=").append(subtext);
        }
        return sb.append('}').toString();
    }

    private static String name(Slide s) { return s.name().charAt(0) + s.name().substring(1).toLowerCase(); }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }
}
