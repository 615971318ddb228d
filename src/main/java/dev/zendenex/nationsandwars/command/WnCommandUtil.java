package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.nation.Nation;

import java.util.Optional;

/** Helpers shared by the player and admin commands. */
public final class WnCommandUtil {

    private WnCommandUtil() {}

    /**
     * The first nation whose name matches {@code name}, ignoring case and surrounding spaces. This
     * is the same test the create guard uses for a taken name.
     */
    public static Optional<Nation> findNation(WnWorldState ws, String name) {
        if (ws == null || name == null) return Optional.empty();
        String wanted = name.trim();
        return ws.nations().all().stream()
                .filter(n -> n.name().trim().equalsIgnoreCase(wanted))
                .findFirst();
    }

    /**
     * An elapsed time in milliseconds as "just now", "Nm ago", "Nh ago" or "Nd ago". Each unit is
     * floored; a zero or negative age gives "just now".
     */
    public static String formatAgo(long millis) {
        long min = millis / 60_000;
        if (min < 1) return "just now";
        if (min < 60) return min + "m ago";
        long hr = min / 60;
        if (hr < 24) return hr + "h ago";
        return (hr / 24) + "d ago";
    }
}
