package dev.zendenex.nationsandwars.teleport;

import dev.zendenex.nationsandwars.nation.NationHome;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory registry of pending nation-home teleports. A player who requests a home
 * teleport starts a channel; an external tick loop calls
 * {@link #complete(UUID)} when the configured channel duration elapses (or cancels it
 * on movement / damage). Pure logic — no NeoForge types.
 *
 * "Moved more than ~0.1 block" (squared distance > 0.01) cancels the channel.
 */
public final class HomeTeleportChannel {

    /** Squared-distance threshold for movement cancellation. */
    public static final double MOVE_CANCEL_DISTANCE_SQ = 0.01;

    /**
     * One pending teleport.
     *
     * @param playerId        channeling player
     * @param dimension       dimension id at start (e.g. "minecraft:overworld")
     * @param startX          start X
     * @param startY          start Y
     * @param startZ          start Z
     * @param startTick       server tick at start (for duration check)
     * @param target          destination
     */
    public record Pending(
            UUID playerId,
            String dimension,
            double startX,
            double startY,
            double startZ,
            long startTick,
            NationHome target
    ) {}

    /**
     * One entry per player. ConcurrentHashMap rejects null keys and values, so a null playerId
     * throws.
     */
    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();

    /** Begin a channel. Subsequent calls overwrite the prior pending entry. */
    public void start(UUID playerId, String dimension, double x, double y, double z, long startTick, NationHome target) {
        // Overwriting also resets the start position and start tick, which restarts the countdown.
        pending.put(playerId, new Pending(playerId, dimension, x, y, z, startTick, target));
    }

    /** Pending entry, if any. */
    public Optional<Pending> get(UUID playerId) {
        return Optional.ofNullable(pending.get(playerId));
    }

    /** Whether {@code playerId} currently has an active channel. */
    public boolean isChanneling(UUID playerId) {
        return pending.containsKey(playerId);
    }

    /** Cancel any in-flight channel. No-op if none. */
    public void cancel(UUID playerId) {
        pending.remove(playerId);
    }

    /** Remove and return the pending entry — the caller then teleports the player. */
    public Optional<Pending> complete(UUID playerId) {
        // The removal is atomic, so when complete races with cancel only one caller gets the
        // entry.
        return Optional.ofNullable(pending.remove(playerId));
    }

    /** Snapshot of player ids currently channeling. */
    public Set<UUID> playerIds() {
        // A copy, so callers can cancel or complete entries while looping without changing the set
        // they iterate.
        return new HashSet<>(pending.keySet());
    }

    /** Number of pending channels. */
    public int size() {
        return pending.size();
    }

    /**
     * Returns true if the channel for {@code p} should complete given
     * {@code (currentTick - p.startTick) >= durationTicks}.
     */
    public boolean isDue(Pending p, long currentTick, int durationTicks) {
        // Example: startTick 100 and duration 60 make the channel due from tick 160. A duration of
        // 0 or less is due at once.
        return (currentTick - p.startTick()) >= durationTicks;
    }

    /**
     * Returns {@code (durationTicks - elapsedTicks)} or {@code 0} if past due. Useful for
     * action-bar countdown messages.
     */
    public long ticksRemaining(Pending p, long currentTick, int durationTicks) {
        long elapsed = currentTick - p.startTick();
        // Example: startTick 100, duration 60, tick 130 gives 30; tick 170 gives 0, not -10.
        return Math.max(0L, durationTicks - elapsed);
    }

    /**
     * Returns true if the player movement from {@code (startX,startY,startZ)} to
     * {@code (curX,curY,curZ)} on dimension {@code curDim} should cancel the channel.
     */
    public boolean movedTooFar(Pending p, String curDim, double curX, double curY, double curZ) {
        // Any different dimension string cancels, whatever the coordinates.
        if (!p.dimension().equals(curDim)) {
            return true; // dimension change = cancel
        }
        double dx = curX - p.startX();
        double dy = curY - p.startY();
        double dz = curZ - p.startZ();
        // 0.01 is 0.1 squared, so moving exactly 0.1 blocks does not cancel. Y counts too, so
        // jumping or falling cancels.
        return dx * dx + dy * dy + dz * dz > MOVE_CANCEL_DISTANCE_SQ;
    }
}
