// Stand-in for Brigadier (not served here), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Parses a line against the registered trees (with backtracking over children) and runs the matched command. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Unlike Brigadier, execution ignores redirects and forks and runs just the one matched
     * command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        Object result = parseChildren(root, new StringReader(input), source, args, input);
        if (result instanceof CommandSyntaxException e) throw e;
        @SuppressWarnings("unchecked") Command<S> command = (Command<S>) result;
        return command.run(new CommandContext<>(source, input, args));
    }

    /** Returns the matched Command (its arguments put in {@code args}), else the error that got furthest. */
    private Object parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, String input) {
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getOrderedChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                // Every child is tried in order, literals included, whereas Brigadier tries only
                // the literal matching the next word when one exists.
                if (child instanceof LiteralCommandNode<S> lit) {
                    String word = reader.readUnquotedString();
                    if (!word.equals(lit.getLiteral())) continue;
                } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    childArgs.put(arg.getName(), arg.getType().parse(reader));
                }
                if (reader.canRead() && reader.peek() != ' ')
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
                continue;
            }
            Object result;
            if (!reader.canRead()) {
                result = child.getCommand() != null ? child.getCommand()
                        : new CommandSyntaxException("Unknown or incomplete command, see below for error", input, reader.getCursor());
            } else {
                reader.skip();
                result = parseChildren(child, reader, source, childArgs, input);
            }
            if (!(result instanceof CommandSyntaxException e)) {
                args.clear();
                args.putAll(childArgs);
                return result;
            }
            if (best == null || e.getCursor() > best.getCursor()) best = e;
        }
        return best != null ? best
                : new CommandSyntaxException("Unknown or incomplete command, see below for error", input, start);
    }

    /** Completions for the last (partial) word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<Suggestions> all = new ArrayList<>();
        suggest(root, new StringReader(input), source, new LinkedHashMap<>(), input, all);
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }

    private void suggest(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, String input, List<Suggestions> out) {
        int start = reader.getCursor();
        boolean lastWord = reader.getRemaining().indexOf(' ') < 0;
        for (CommandNode<S> child : node.getOrderedChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child instanceof LiteralCommandNode<S> lit) {
                if (lastWord) {
                    if (lit.getLiteral().startsWith(builder.getRemainingLowerCase())) out.add(builder.suggest(lit.getLiteral()).build());
                } else if (reader.readUnquotedString().equals(lit.getLiteral())) {
                    reader.skip();
                    suggest(child, reader, source, args, input, out);
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                if (lastWord || arg.getType().isGreedy()) {
                    CommandContext<S> ctx = new CommandContext<>(source, input, args);
                    try {
                        out.add((arg.getCustomSuggestions() != null
                                ? arg.getCustomSuggestions().getSuggestions(ctx, builder)
                                : arg.getType().listSuggestions(ctx, builder)).join());
                    } catch (CommandSyntaxException ignored) {
                        // no suggestions from this branch
                    }
                }
                if (!lastWord) {
                    Map<String, Object> childArgs = new LinkedHashMap<>(args);
                    try {
                        childArgs.put(arg.getName(), arg.getType().parse(reader));
                    } catch (CommandSyntaxException e) {
                        continue;
                    }
                    if (reader.canRead() && reader.peek() == ' ') {
                        reader.skip();
                        suggest(child, reader, source, childArgs, input, out);
                    }
                }
            }
        }
    }
}
