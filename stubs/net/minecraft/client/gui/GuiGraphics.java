// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): draws the GUI into an image of the GUI-scaled window (pose, scissor, shader colour and depth order applied).
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import org.joml.Matrix4f;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GuiGraphics {
    /** A text drawn: its plain characters, the top-left after the pose transform (GUI pixels) and its ARGB colour as shown. */
    public record Text(String text, int x, int y, int color) {}

    /** A blank placeholder drawn for an item ("item") or a texture ("texture", "sprite"); bounds after the pose transform. */
    public record Placeholder(String kind, String id, int x, int y, int width, int height, boolean missing) {}

    /** Host: every visible text drawn, in drawing order. */
    public final List<Text> texts = new ArrayList<>();
    /** Host: every visible item or texture placeholder drawn, in drawing order. */
    public final List<Placeholder> placeholders = new ArrayList<>();

    private final int guiWidth;
    private final int guiHeight;
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<Op> pending = new ArrayList<>();

    /** A drawing deferred to {@link #flush()}, which paints them by depth (z), in drawing order among equals. */
    private record Op(float z, AffineTransform transform, Rectangle clip, Consumer<Graphics2D> painter) {}

    public GuiGraphics(int guiWidth, int guiHeight) {
        System.setProperty("java.awt.headless", "true");
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
    }

    public PoseStack pose() { return pose; }

    /** Host: the painted frame (pending drawings are flushed first). */
    public BufferedImage image() { flush(); return image; }

    /** Paints what is pending; later drawings go over it whatever their depth (as the game clears depth between HUD and screen). */
    public void flush() {
        if (pending.isEmpty()) return;
        pending.sort(Comparator.comparingDouble(Op::z));
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        for (Op op : pending) {
            g.setTransform(new AffineTransform());
            g.setClip(op.clip);
            g.setTransform(op.transform);
            boolean rotated = (op.transform.getType() & (AffineTransform.TYPE_GENERAL_ROTATION | AffineTransform.TYPE_GENERAL_TRANSFORM)) != 0;
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, rotated ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
            op.painter.accept(g);
        }
        g.dispose();
        pending.clear();
    }

    // ── state ──

    private AffineTransform transform() {
        Matrix4f m = pose.last().pose();
        return new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31());
    }

    private float z() { return pose.last().pose().m32(); }

    private Rectangle clip() {
        Rectangle screen = new Rectangle(0, 0, guiWidth, guiHeight);
        return scissors.isEmpty() ? screen : scissors.peek().intersection(screen);
    }

    private static int tint(int argb) { return tinter().applyAsInt(argb); }

    /** Multiplies a colour by the shader colour as it is now (RenderSystem.setShaderColor). */
    private static IntUnaryOperator tinter() {
        float[] c = RenderSystem.getShaderColor();
        if (c[0] == 1f && c[1] == 1f && c[2] == 1f && c[3] == 1f) return argb -> argb;
        return argb -> Math.round((argb >>> 24) * clamp(c[3])) << 24 | Math.round((argb >> 16 & 0xFF) * clamp(c[0])) << 16
                | Math.round((argb >> 8 & 0xFF) * clamp(c[1])) << 8 | Math.round((argb & 0xFF) * clamp(c[2]));
    }

    private static float clamp(float f) { return Math.max(0f, Math.min(1f, f)); }

    /** Bounds of a GUI rectangle under the current pose, or null when nothing of it shows through the scissor. */
    private Rectangle visibleBounds(double x, double y, double w, double h) {
        Rectangle b = transform().createTransformedShape(new Rectangle2D.Double(x, y, w, h)).getBounds2D().getBounds();
        return b.intersects(clip()) ? b : null;
    }

    private void defer(float z, Consumer<Graphics2D> painter) { pending.add(new Op(z, transform(), clip(), painter)); }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Rectangle2D r = transform().createTransformedShape(new Rectangle(minX, minY, maxX - minX, maxY - minY)).getBounds2D();
        int x1 = (int) Math.round(r.getMinX()), y1 = (int) Math.round(r.getMinY());
        Rectangle rect = new Rectangle(x1, y1, (int) Math.round(r.getMaxX()) - x1, (int) Math.round(r.getMaxY()) - y1);
        if (!scissors.isEmpty()) {
            rect = rect.intersection(scissors.peek());
            if (rect.isEmpty()) rect = new Rectangle(0, 0, 0, 0);
        }
        scissors.push(rect);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) { return scissors.isEmpty() || scissors.peek().contains(x, y); }

    // ── fills ──

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int x1 = Math.min(minX, maxX), x2 = Math.max(minX, maxX), y1 = Math.min(minY, maxY), y2 = Math.max(minY, maxY);
        int c = tint(color);
        if ((c >>> 24) == 0 || x1 == x2 || y1 == y2) return;
        defer(z(), g -> { g.setColor(new Color(c, true)); g.fill(new Rectangle(x1, y1, x2 - x1, y2 - y1)); });
    }

    /** A vertical gradient, {@code colorFrom} at the top to {@code colorTo} at the bottom. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        int top = tint(colorFrom), bottom = tint(colorTo);
        if ((top >>> 24) == 0 && (bottom >>> 24) == 0 || x1 == x2 || y1 == y2) return;
        int ax = Math.min(x1, x2), bx = Math.max(x1, x2), ay = Math.min(y1, y2), by = Math.max(y1, y2);
        defer(z(), g -> {
            g.setPaint(new GradientPaint(ax, ay, new Color(top, true), ax, by, new Color(bottom, true)));
            g.fill(new Rectangle(ax, ay, bx - ax, by - ay));
        });
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    // ── text ──

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : drawString(font, font.sequence(text), (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, font.sequence(text), (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    /** Draws the text with its top-left at (x, y); returns the x where it ends (plus one with a shadow). */
    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        int c = Font.adjustColor(color);
        float end = font.endX(text, x);
        String plain = text.getString();
        int shown = tint(c);
        if (!plain.isBlank() && (shown >>> 24) != 0 && visibleBounds(x, y, end - x + (dropShadow ? 1 : 0), font.lineHeight) != null) {
            Point2D p = transform().transform(new Point2D.Float(x, y), null);
            texts.add(new Text(plain, (int) Math.round(p.getX()), (int) Math.round(p.getY()), shown));
            IntUnaryOperator tint = tinter();
            defer(z(), g -> font.paint(g, text, x, y, c, dropShadow, tint));
        }
        return (int) end + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    // ── items and textures (blank placeholders) ──

    /** An item: a plain grey 16x16 square, in front (z + 150) as the game draws items. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        placeholder("item", Items.REGISTRY.getKey(stack.getItem()).toString(), x, y, 16, 16, 150, false, 0xFF8B8B8B);
    }

    /** The item's name in a tooltip box near the mouse, in front of everything (z + 400). */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        Component name = stack.getHoverName();
        int w = font.width(name), h = 8;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w > guiWidth) x = Math.max(mouseX - 24 - w, 4);
        if (y + h + 3 > guiHeight) y = guiHeight - h - 3;
        pose.pushPose();
        pose.translate(0f, 0f, 400f);
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        fill(x - 4, y - 3, x - 3, y + h + 3, 0xF0100010);
        fill(x + w + 3, y - 3, x + w + 4, y + h + 3, 0xF0100010);
        fillGradient(x - 3, y - 3, x + w + 3, y + h + 3, 0x505000FF, 0x5028007F);
        fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
        drawString(font, name, x, y, 0xFFFFFFFF, true);
        pose.popPose();
    }

    /** A sprite of an atlas: a blank placeholder (the missing-texture pattern for the missing sprite). */
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {
        boolean missing = sprite.contents().name().equals(TextureAtlas.MISSING);
        placeholder("sprite", sprite.contents().name().toString(), x, y, width, height, blitOffset, missing, 0xFFA8A8A8);
    }

    /** A texture file: a blank placeholder (the missing-texture pattern when no resource has that id). */
    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {
        Minecraft mc = Minecraft.getInstance();
        boolean missing = mc != null && mc.getResourceManager().getResource(atlasLocation).isEmpty();
        placeholder("texture", atlasLocation.toString(), x, y, width, height, 0, missing, 0xFFA8A8A8);
    }

    private void placeholder(String kind, String id, int x, int y, int w, int h, float dz, boolean missing, int color) {
        if (w <= 0 || h <= 0) return;
        int c = tint(color), black = tint(0xFF000000), magenta = tint(0xFFF800F8);
        if ((c >>> 24) == 0) return;
        Rectangle b = visibleBounds(x, y, w, h);
        if (b == null) return;
        placeholders.add(new Placeholder(kind, id, b.x, b.y, b.width, b.height, missing));
        defer(z() + dz * pose.last().pose().m22(), g -> {
            if (!missing) {
                g.setColor(new Color(c, true));
                g.fill(new Rectangle(x, y, w, h));
                return;
            }
            float hw = w / 2f, hh = h / 2f;
            g.setColor(new Color(black, true));
            g.fill(new Rectangle2D.Float(x + hw, y, w - hw, hh));
            g.fill(new Rectangle2D.Float(x, y + hh, hw, h - hh));
            g.setColor(new Color(magenta, true));
            g.fill(new Rectangle2D.Float(x, y, hw, hh));
            g.fill(new Rectangle2D.Float(x + hw, y + hh, w - hw, h - hh));
        });
    }
}
