// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

/** A run of styled text pieces (one line of split text). */
public interface FormattedCharSequence {
    interface Sink {
        void accept(String text, Style style);
    }

    void accept(Sink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> sink.accept(text, style);
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> parts.forEach(p -> p.accept(sink));
    }

    /** Plain text of the sequence. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        accept((t, s) -> sb.append(t));
        return sb.toString();
    }
}
