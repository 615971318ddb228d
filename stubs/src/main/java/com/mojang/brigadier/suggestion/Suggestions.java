// Stand-in for Brigadier (not served here), written from this mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    /** Merged and sorted by text, duplicates dropped. */
    public static Suggestions merge(Collection<Suggestions> all) {
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        List<Suggestion> out = new ArrayList<>();
        for (Suggestions s : all)
            for (Suggestion x : s.list)
                if (seen.add(x.getStart() + ":" + x.getText())) out.add(x);
        // Each suggestion keeps its own start; Brigadier instead widens every merged suggestion to
        // one shared range.
        out.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(out);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
