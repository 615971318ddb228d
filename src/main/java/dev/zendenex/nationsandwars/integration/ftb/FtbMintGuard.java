package dev.zendenex.nationsandwars.integration.ftb;

/**
 * Marks the span in which the mod itself creates the party team for a new nation, so the
 * team-created hook does not turn that team into a second nation. Team creation fires its event
 * on the same thread, inside the span.
 */
public final class FtbMintGuard {
	private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

	private FtbMintGuard() {}

	public static void begin() { DEPTH.set(DEPTH.get() + 1); }

	public static void end() { DEPTH.set(Math.max(0, DEPTH.get() - 1)); }

	public static boolean isActive() { return DEPTH.get() > 0; }
}
