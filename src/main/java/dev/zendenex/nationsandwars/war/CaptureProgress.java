package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.nation.NationId;

/**
 * Immutable progress of one chunk capture. advance() returns a new value; ticks may run past
 * ticksRequired while a capturer that cannot complete it holds the chunk.
 */
public record CaptureProgress(NationId capturer, int ticks, int ticksRequired) {

    public CaptureProgress advance() {
        return new CaptureProgress(capturer, ticks + 1, ticksRequired);
    }

    public boolean isComplete() {
        return ticks >= ticksRequired;
    }

    /** Share done, in [0, 1]; a requirement of zero or less counts as done. */
    public float fraction() {
        if (ticksRequired <= 0) return 1f;
        return Math.min(1f, Math.max(0f, ticks / (float) ticksRequired));
    }
}
