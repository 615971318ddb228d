/*
 * Per-thread flag that is set while an action runs through run; the previous value is restored
 * afterwards, so nested runs and thrown exceptions leave the caller's state intact.
 */
package dev.zendenex.nationsandwars.integration.ftb;

public final class WarCaptureGate {
	private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

	private WarCaptureGate() {}

	public static boolean isActive() { return ACTIVE.get(); }

	public static void run(Runnable action) {
		boolean wasActive = ACTIVE.get();
		ACTIVE.set(true);
		try { action.run(); } finally { ACTIVE.set(wasActive); }
	}
}
