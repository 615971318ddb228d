package dev.zendenex.nationsandwars.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Minimal typed event bus for nations-war. Other mods subscribe via:
 * <pre>{@code
 * WnEvents.subscribe(WnEvents.WarStarted.class, evt -> { ... });
 * }</pre>
 *
 * <p>Events are fired synchronously on the firing thread; handlers must not block.
 */
public final class WnEvents {

    private WnEvents() {}

    // ------------------------------------------------------------------------
    // Nation lifecycle
    // ------------------------------------------------------------------------

    public record NationCreated(UUID nationId, String name, UUID leader) {}

    public record NationDisbanded(UUID nationId) {}

    public record MemberJoined(UUID nationId, UUID playerId) {}

    public record MemberLeft(UUID nationId, UUID playerId) {}

    // ------------------------------------------------------------------------
    // War lifecycle
    // ------------------------------------------------------------------------

    /** Fired when a war declaration is submitted but awaits approval. */
    public record WarPendingApproval(UUID warId, UUID attacker, UUID defender, String model) {}

    public record WarStarted(UUID warId, UUID attacker, UUID defender, String model) {}

    public record WarEnded(UUID warId, UUID attacker, UUID defender, UUID winner, String model) {}

    /** A war's resolution: winner, loser, final scores and annexed chunks. */
    public record WarResolved(UUID warId, UUID attacker, UUID defender, UUID winner, UUID loser,
                              int attackerScore, int defenderScore, int chunksAnnexed,
                              String model, String endReason) {}

    /**
     * A chunk capture has just started or was just interrupted. {@code capturer} and
     * {@code defender} identify the two parties.
     */
    public record ChunkCaptureStarted(UUID warId, UUID capturer, UUID defender,
                                      String dimension, int chunkX, int chunkZ) {}

    /**
     * Unlike ChunkCaptureStarted, this record has no defender id.
     */
    public record ChunkCaptureInterrupted(UUID warId, UUID capturer,
                                          String dimension, int chunkX, int chunkZ) {}

    public record WarScoreChanged(UUID warId, UUID attacker, UUID defender,
                                  int attackerScore, int defenderScore) {}

    // ------------------------------------------------------------------------
    // Moderation / approval queue
    // ------------------------------------------------------------------------

    public record NationRenamed(UUID nationId, String oldName, String newName) {}

    /** A founder submitted a nation creation that is awaiting staff approval. */
    public record NationCreationPending(UUID founder, String name) {}

    /** A banner change is awaiting staff approval. {@code pixels} is a defensive copy. */
    public record BannerPending(UUID nationId, UUID submitter, int[] pixels, int nationColor) {
        /**
         * Copied on construction so the firer's later edits never reach subscribers. A null pixels
         * array throws NullPointerException here.
         */
        public BannerPending {
            pixels = pixels.clone();
        }
        /**
         * Each call returns a fresh copy, so one handler can't change the pixels another handler
         * sees.
         */
        @Override
        public int[] pixels() { return pixels.clone(); }
    }

    // ------------------------------------------------------------------------
    // Territory
    // ------------------------------------------------------------------------

    public record ClaimChanged(String dimension, int chunkX, int chunkZ, UUID owner) {}

    // ------------------------------------------------------------------------
    // Diplomacy
    // ------------------------------------------------------------------------

    public record RelationChanged(UUID nationA, UUID nationB, String relation) {}

    // ------------------------------------------------------------------------
    // Bus
    // ------------------------------------------------------------------------

    private static final Map<Class<?>, List<Consumer<?>>> HANDLERS = new ConcurrentHashMap<>();

    /**
     * Each exact class gets one handler list. CopyOnWriteArrayList lets fire iterate safely while
     * another thread subscribes.
     */
    @SuppressWarnings("unchecked")
    public static <T> void subscribe(Class<T> type, Consumer<T> handler) {
        HANDLERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    @SuppressWarnings("unchecked")
    public static void fire(Object event) {
        // Lookup uses the exact runtime class, so a handler subscribed to a supertype or interface
        // never receives subtype events. A null event throws NullPointerException here.
        List<Consumer<?>> list = HANDLERS.get(event.getClass());
        // An event with no subscribers is dropped silently.
        if (list == null) return;
        for (Consumer<?> h : list) {
            // Handlers run in subscription order on the caller's thread. Only Exception is
            // swallowed, so an Error thrown by a handler propagates and the remaining handlers are
            // skipped.
            try {
                ((Consumer<Object>) h).accept(event);
            } catch (Exception ignored) {
                // one bad handler must not break others
            }
        }
    }
}
