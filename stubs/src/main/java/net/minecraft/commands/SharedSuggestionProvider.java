// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String prefix = builder.getRemainingLowerCase();
        // A candidate matches only when it starts with the typed text; the game also matches typed
        // text that follows an underscore in the candidate.
        for (String c : candidates) if (c.toLowerCase(Locale.ROOT).startsWith(prefix)) builder.suggest(c);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates::iterator, builder);
    }
}
