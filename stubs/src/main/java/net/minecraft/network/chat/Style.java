// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, null, null);

    private final TextColor color;
    private final boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, boolean underlined, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    public TextColor getColor() { return color; }

    public Style withColor(TextColor c) {
        return new Style(c, underlined, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting f) {
        return withColor(TextColor.fromRgb(f.getColor()));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    /**
     * Null becomes false here, while Minecraft keeps null, meaning the underline is inherited from
     * the parent.
     */
    public Style withUnderlined(Boolean u) {
        return new Style(color, Boolean.TRUE.equals(u), clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent e) {
        return new Style(color, underlined, e, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent e) {
        return new Style(color, underlined, clickEvent, e);
    }
}
