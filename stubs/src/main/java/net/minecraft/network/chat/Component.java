// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

public interface Component extends FormattedText, Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** The text of this component alone, without its siblings. */
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** Plain text of this component and all its siblings. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents());
        for (Component s : getSiblings()) sb.append(s.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent c = new MutableComponent(getContents());
        c.setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }
}
