// Stand-in for Architectury (not served here), written from this mod's calls.
package dev.architectury.event;

import java.util.List;

/** Listeners of one kind; {@link #invoker()} calls every registered listener in order. */
public interface Event<T> {
    T invoker();

    void register(T listener);

    void unregister(T listener);

    boolean isRegistered(T listener);

    List<T> listeners();

    void clearListeners();
}
