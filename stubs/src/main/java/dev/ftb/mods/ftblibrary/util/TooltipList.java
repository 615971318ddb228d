// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The lines of a hover tooltip, filled by the widget under the mouse. */
public class TooltipList {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component line) {
        lines.add(line);
    }

    public void string(String line) {
        lines.add(Component.literal(line));
    }

    public List<Component> getLines() {
        return lines;
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }
}
