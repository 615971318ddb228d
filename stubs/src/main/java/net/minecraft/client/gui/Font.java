// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Text measuring and wrapping over a real java.awt font; one GUI unit is one pixel of the font. */
public class Font {
    public final int lineHeight = 9;
    private final java.awt.Font awtFont;
    private final FontMetrics metrics;

    public Font() {
        // Widths and wrap points come from this 8-point java.awt font, so they differ from
        // Minecraft's, which measures each character with the glyphs of its own font resources.
        java.awt.Font f = new java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 8);
        if (!"DejaVu Sans".equals(f.getFamily())) f = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
        awtFont = f;
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        metrics = g.getFontMetrics(awtFont);
        g.dispose();
    }

    public java.awt.Font awtFont() {
        return awtFont;
    }

    /** Distance from the top of a line to the text baseline. */
    public int baseline() {
        return Math.min(7, metrics.getAscent());
    }

    public int width(String text) {
        if (text == null || text.isEmpty()) return 0;
        return (int) Math.ceil(awtFont.getStringBounds(text, metrics.getFontRenderContext()).getWidth());
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    /** Wraps text into lines no wider than maxWidth, breaking at spaces where it can; keeps the styles. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Run> runs = new ArrayList<>();
        if (text instanceof Component c) collect(c, Style.EMPTY, runs);
        else runs.add(new Run(text.getString(), Style.EMPTY));
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Run> line = new ArrayList<>();
        StringBuilder lineText = new StringBuilder();
        for (Run run : runs) {
            String s = run.text;
            int i = 0;
            while (i < s.length()) {
                char ch = s.charAt(i);
                if (ch == '\n') {
                    lines.add(seq(line));
                    line = new ArrayList<>();
                    lineText.setLength(0);
                    i++;
                    continue;
                }
                int end = i;
                while (end < s.length() && s.charAt(end) != ' ' && s.charAt(end) != '\n') end++;
                if (end < s.length() && s.charAt(end) == ' ') end++;
                String word = s.substring(i, end);
                if (lineText.length() > 0 && width(lineText + word.stripTrailing()) > maxWidth) {
                    lines.add(seq(line));
                    line = new ArrayList<>();
                    lineText.setLength(0);
                }
                while (lineText.length() == 0 && word.length() > 1 && width(word.stripTrailing()) > maxWidth) {
                    int cut = word.length() - 1;
                    while (cut > 1 && width(word.substring(0, cut)) > maxWidth) cut--;
                    lines.add(seq(List.of(new Run(word.substring(0, cut), run.style))));
                    word = word.substring(cut);
                }
                line.add(new Run(word, run.style));
                lineText.append(word);
                i = end;
            }
        }
        if (!line.isEmpty() || lines.isEmpty()) lines.add(seq(line));
        return lines;
    }

    private static void collect(Component c, Style parent, List<Run> out) {
        Style s = inherit(c.getStyle(), parent);
        if (!c.getContents().isEmpty()) out.add(new Run(c.getContents(), s));
        for (Component sib : c.getSiblings()) collect(sib, s, out);
    }

    /** A child's style with the parent's colour where the child sets none. */
    static Style inherit(Style child, Style parent) {
        // Only the colour passes down in this stub; Minecraft merges the whole parent style, bold
        // and italic included, into whatever the child leaves unset.
        return child.getColor() == null && parent.getColor() != null ? child.withColor(parent.getColor()) : child;
    }

    private static FormattedCharSequence seq(List<Run> runs) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        for (int i = 0; i < runs.size(); i++) {
            String t = i == runs.size() - 1 ? runs.get(i).text.stripTrailing() : runs.get(i).text;
            parts.add(FormattedCharSequence.forward(t, runs.get(i).style));
        }
        return FormattedCharSequence.composite(parts);
    }

    private record Run(String text, Style style) {}
}
