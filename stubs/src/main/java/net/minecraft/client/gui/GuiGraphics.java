// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Draws the GUI into a java.awt image. Coordinates are GUI units; each is guiScale image pixels,
 * moved and scaled further by {@link #pose()}. Colours are ARGB.
 */
public class GuiGraphics {
    private final Graphics2D g;
    private final int guiScale;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();

    /** A piece of text as drawn: its plain string and its box in GUI coordinates. */
    public record DrawnText(String text, int x, int y, int width, int color) {
        public int centerX() { return x + width / 2; }

        public int centerY() { return y + 4; }
    }

    public GuiGraphics(BufferedImage image, int guiScale) {
        this.guiScale = guiScale;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    public PoseStack pose() { return pose; }

    /** Every text drawn so far that was not wholly cut away by a scissor, in drawing order. */
    public List<DrawnText> texts() { return List.copyOf(texts); }

    private AffineTransform transform() {
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(pose.last());
        return t;
    }

    /** Sets the current transform and the clip of the innermost scissor on the java.awt surface. */
    private void prepare() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        g.setTransform(transform());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        prepare();
        g.setPaint(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        prepare();
        g.setPaint(new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Clips drawing to a rectangle (in the current pose) until {@link #disableScissor()}; nested ones intersect. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Shape s = transform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1));
        Rectangle r = s.getBounds();
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        return drawString(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        int end = x;
        for (FormattedCharSequence line : font.split(text, Integer.MAX_VALUE)) end = drawString(font, line, x, y, color, shadow);
        return end;
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** Draws styled text with its top-left at (x, y); returns the x where it ends. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int alpha = color & 0xFF000000;
        int base = color;
        int[] cx = {x};
        prepare();
        g.setFont(font.awtFont());
        text.accept((piece, style) -> {
            int c = style.getColor() != null ? alpha | style.getColor().getValue() : base;
            if (shadow) {
                int shade = (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2);
                g.setPaint(new Color(shade, true));
                g.drawString(piece, cx[0] + 1f, y + 1f + font.baseline());
            }
            g.setPaint(new Color(c, true));
            g.drawString(piece, (float) cx[0], (float) y + font.baseline());
            cx[0] += font.width(piece);
        });
        record(text.getString(), x, y, cx[0] - x, color);
        return cx[0] + (shadow ? 1 : 0);
    }

    private void record(String text, int x, int y, int width, int color) {
        if (text.isEmpty()) return;
        Rectangle box = transform().createTransformedShape(new Rectangle(x, y, Math.max(1, width), 8)).getBounds();
        if (!scissors.isEmpty() && !box.intersects(scissors.peek())) return;
        texts.add(new DrawnText(text, box.x / guiScale, box.y / guiScale, box.width / guiScale, color));
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, 0, u, v, width, height, textureWidth, textureHeight);
    }

    /**
     * Draws the part of a texture starting at (u, v) and width x height in size, where the whole
     * texture counts as textureWidth x textureHeight, into the rectangle at (x, y).
     */
    public void blit(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        BufferedImage tex = Minecraft.getInstance().getTextureManager().getImage(texture);
        int sx1 = Math.round(u / textureWidth * tex.getWidth());
        int sy1 = Math.round(v / textureHeight * tex.getHeight());
        int sx2 = Math.round((u + width) / textureWidth * tex.getWidth());
        int sy2 = Math.round((v + height) / textureHeight * tex.getHeight());
        prepare();
        g.drawImage(tex, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
    }

}
